/*
 * A Swing dialog that lists one of two kinds of records, chosen by a mode string given to the
 * constructor: assembly articles (Artikal rows with garnitura = 2) or the logged-in user's
 * unarchived internal documents of type DOSTAVNICA. Toolbar icons route through actionPerformed by
 * action command to create, open, edit or delete the selected record, and hand the table, the mode
 * and the selected entity to child dialogs through session parameters. shouldBeShown must run
 * before the dialog is made visible, because it sets the gradient and title and loads the table
 * through initializeTable. getSastavnica wraps the whole sequence, showing the dialog modally and
 * returning the article picked with Enter through a static field.
 */
package rs.evvinor.proizvodnja.gui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.sql.Date;
import java.util.List;

import javax.persistence.EntityManager;
import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

import org.jdesktop.application.Application;

import rs.evvinor.db.PzDokumentManager;
import rs.evvinor.db.PzEntity;
import rs.evvinor.db.PzEntityFilter;
import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.commons.PzParameter;
import rs.evvinor.db.entity.Artikal;
import rs.evvinor.db.entity.Artikalinterniracun;
import rs.evvinor.db.entity.Interniracun;
import rs.evvinor.db.entity.Radnajedinica;
import rs.evvinor.db.entity.Stanje;
import rs.evvinor.db.entity.StanjePK;
import rs.evvinor.proizvodnja.PzExtensionLoader;
import rs.evvinor.proizvodnja.gui.sastavnice.OtvaranjeSklopa;
import rs.evvinor.proizvodnja.gui.sastavnice.SastavSklopa;
import rs.evvinor.proizvodnja.util.ProizvodnjaGradientUtil;
import rs.evvinor.sifarnici.gui.PzDialogRJ;
import rs.evvinor.swing.PzButton;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.PzStatusBar;
import rs.evvinor.swing.PzTable;
import rs.evvinor.swing.PzToolBarIcon;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;
import rs.evvinor.swing.util.PzSwingUtility;

/**
 * The dialog is its own action listener for the three toolbar icons, and the mode held in
 * parameter decides the meaning of every icon, the table columns and the query used to fill the
 * table.
 */
public class PzDialogSastavnicaDostavnica extends PzDialog {

    private static final long serialVersionUID = 1974975635245933005L;
    /**
     * Mode values compared with parameter; DOSTAVNICA is also used as a session key for the
     * document passed to SastavSklopa.
     */
    private static final String SASTAVNICA = "sastavnica";
    private static final String DOSTAVNICA = "dostavnica";
    private PzPanel mainPanel;
    private JToolBar toolbar;
    private PzToolBarIcon icnDodavanje;
    private PzTable tabela;
    private PzToolBarIcon icnIzmena;
    private PzToolBarIcon icnBrisi;
    private JScrollPane scrollPane;
    /**
     * Most checks test only for SASTAVNICA, so any other value behaves like the dostavnica mode in
     * initGUI, shouldBeShown and initializeTable.
     */
    private final String parameter;
    /**
     * Warehouses picked during the last dodavanje action; they are fields, so each pick stays
     * until the next one overwrites it.
     */
    private Radnajedinica rjIzdavanja = null;
    private Radnajedinica rjPrijema = null;
    private PzStatusBar statusBar;
    private final JLabel jlStatusBar = new JLabel();
    private final JLabel brDok = new JLabel();
    /**
     * The document created by the last dodavanje action, placed in the session before SastavSklopa
     * opens.
     */
    private Interniracun dostavnica;
    private String tableID;
    /**
     * Static, so it is shared by every instance; it carries the Enter selection from the table
     * action back to getSastavnica and is reset to null there after being read.
     */
    private static Artikal sastavnica;

    /**
     * A mode string matching neither constant leaves tableID null and the dialog id unset, but the
     * GUI is still built.
     */
    public PzDialogSastavnicaDostavnica(JFrame frame, String parameter) {
        super(frame);
        this.parameter = parameter;
        if (parameter.equals(SASTAVNICA)) {
            tableID = "TABLE_SASTAVNICa";
            setId("SASTAVNICA");
        } else if (parameter.equals(DOSTAVNICA)) {
            tableID = "TABLE_DOSTAVNICA";
            setId("DOSTAVNICA");
        }
        initGUI();
    }

    /**
     * Same mode handling as the frame constructor, with a dialog as owner.
     */
    public PzDialogSastavnicaDostavnica(PzDialog dialog, String parameter) {

        super(dialog);
        this.parameter = parameter;
        if (parameter.equals(SASTAVNICA)) {
            tableID = "TABLE_SASTAVNICa";
            setId("SASTAVNICA");
        } else if (parameter.equals(DOSTAVNICA)) {
            tableID = "TABLE_DOSTAVNICA";
            setId("DOSTAVNICA");
        }

        initGUI();
    }

    /**
     * Fixes the mode to sastavnica without assigning tableID or calling setId.
     */
    public PzDialogSastavnicaDostavnica(PzDialog dialog) {
        super(dialog);
        parameter = "sastavnica";
        initGUI();
    }

    /**
     * Builds a four-column grid with the toolbar in row 0 and the scroll pane spanning rows 1 to
     * 3, plus a status bar at the south edge; any exception is passed to the handler, which can
     * leave the dialog partly built.
     */
    private void initGUI() {
        try {
            {
                BorderLayout thisLayout = new BorderLayout();
                this.getContentPane().setLayout(thisLayout);
                mainPanel = new PzPanel();
                GridBagLayout mainPanelLayout = new GridBagLayout();
                getContentPane().add(mainPanel, BorderLayout.CENTER);
                mainPanel.setPreferredSize(new java.awt.Dimension(626, 378));
                // The two top rows get zero weight, so extra height goes to rows 2 and 3, which
                // the scroll pane covers.
                mainPanelLayout.rowWeights = new double[] { 0.0, 0.0, 0.1, 0.1 };
                mainPanelLayout.rowHeights = new int[] { 98, 49, 7, 7 };
                mainPanelLayout.columnWeights = new double[] { 0.1, 0.1, 0.1,
                        0.1 };
                mainPanelLayout.columnWidths = new int[] { 7, 7, 7, 7 };
                mainPanel.setLayout(mainPanelLayout);
                {
                    toolbar = new JToolBar();
                    toolbar.setFloatable(false);
                    mainPanel.add(toolbar, new GridBagConstraints(0, 0, 4, 1,
                            0.0, 0.0, GridBagConstraints.CENTER,
                            GridBagConstraints.BOTH, new Insets(0, 0, 0,
                                    0), 0, 0));
                    FlowLayout toolbarLayout = new FlowLayout();
                    toolbarLayout.setAlignment(FlowLayout.LEFT);
                    toolbar.setLayout(toolbarLayout);
                    toolbar.setOpaque(false);
                    {
                        icnDodavanje = new PzToolBarIcon();
                        toolbar.add(icnDodavanje);
                        icnDodavanje.setText("Dodavanje|(INSERT)");
                        icnDodavanje
                                .setIcon(new ImageIcon(getClass()
                                        .getClassLoader()
                                        .getResource(
                                                "rs/evvinor/proizvodnja/resource/img/product_add.png")));
                        icnDodavanje.setActionCommand("dodavanje");
                        // The command string set above is what actionPerformed matches on, not the
                        // icon text.
                        icnDodavanje.addActionListener(this);
                        icnDodavanje.setShortcut("Insert");
                    }
                    {
                        icnIzmena = new PzToolBarIcon();
                        toolbar.add(icnIzmena);
                        // In sastavnica mode the F3 icon sends "ulaz", which opens the assembly;
                        // in the other mode it sends "izmena", which edits the selected document.
                        if (parameter.equals(SASTAVNICA)) {
                            icnIzmena.setText("Ulaz u sklop|(F3)");
                            icnIzmena
                                    .setIcon(new ImageIcon(getClass()
                                            .getClassLoader()
                                            .getResource(
                                                    "rs/evvinor/proizvodnja/resource/img/product_view.png")));
                            icnIzmena.setActionCommand("ulaz");
                        } else {
                            icnIzmena.setText("Izmena|(F3)");
                            icnIzmena
                                    .setIcon(new ImageIcon(getClass()
                                            .getClassLoader()
                                            .getResource(
                                                    "rs/evvinor/proizvodnja/resource/img/product_edit.png")));
                            icnIzmena.setActionCommand("izmena");
                        }
                        icnIzmena.setShortcut("F3");
                        icnIzmena.addActionListener(this);
                    }
                    {
                        icnBrisi = new PzToolBarIcon();
                        toolbar.add(icnBrisi);
                        icnBrisi.setText("Brisanje|(DELETE)");
                        icnBrisi.setIcon(new ImageIcon(getClass()
                                .getClassLoader()
                                .getResource(
                                        "rs/evvinor/proizvodnja/resource/img/product_delete.png")));
                        icnBrisi.setActionCommand("brisanje");
                        icnBrisi.setShortcut("Delete");
                        icnBrisi.addActionListener(this);
                    }
                }
                {
                    scrollPane = new JScrollPane();
                    mainPanel.add(scrollPane, new GridBagConstraints(0, 1, 4,
                            3, 0.0, 0.0, GridBagConstraints.CENTER,
                            GridBagConstraints.BOTH, new Insets(10, 10,
                                    10, 10), 0, 0));
                    {
                        tabela = new PzTable();
                        scrollPane.setViewportView(tabela);
                        // The filter turns each entity into a row; the casts depend on
                        // initializeTable loading the entity type that fits the same mode, and the
                        // value order must match getColumnNames.
                        tabela.setFilter(new PzEntityFilter() {

                            @Override
                            public Object[] getValues(PzEntity entity) {
                                if (parameter.equals(SASTAVNICA)) {
                                    Artikal dok = (Artikal) entity;
                                    return new Object[] { dok.getSfrProizvod(),
                                            dok.getNaziv() };
                                } else {
                                    // Both warehouse references are dereferenced, so every listed
                                    // document needs an outgoing and an incoming RJ; the dodavanje
                                    // branch sets both before saving.
                                    Interniracun dok = (Interniracun) entity;
                                    return new Object[] {
                                            dok.getrBroj(),
                                            dok.getDatum(),
                                            dok.getVredNaIzlazu(),
                                            dok.getVredNaUlazu(),
                                            dok.getIzlaznaRJ().getPunNaziv(),
                                            dok.getUlaznaRJ().getPunNaziv(),
                                            dok.getIdDok() };
                                }
                            }

                            @Override
                            public String[] getColumnNames() {
                                if (parameter.equals(SASTAVNICA)) {
                                    return new String[] { "Šifra", "Naziv" };
                                } else {
                                    // Seven names for the seven values above, the last carrying
                                    // the document id.
                                    return new String[] { "Dokument", "Datum",
                                            "Magacin izlaza", "Magacin ulaza",
                                            "Izlazna RJ", "Ulazna RJ", "iddok" };
                                }
                            }
                        });

                    }

                }
                {
                    statusBar = new PzStatusBar();
                    getContentPane().add(statusBar, BorderLayout.SOUTH);
                    statusBar.add(jlStatusBar);
                    // The count beside this label is filled by refresh.
                    jlStatusBar.setText("  Broj dokumenata");
                    statusBar.add(brDok);
                    brDok.setFocusable(false);
                    brDok.setOpaque(false);
                }
            }
            // The fixed size set after pack replaces the packed size, and the minimum is the same
            // 930 by 755.
            pack();
            this.setSize(930, 755);
            this.setMinimumSize(new java.awt.Dimension(930, 755));
            // Resources are injected only after every component exists, so the whole content pane
            // is covered.
            Application.getInstance().getContext()
                    .getResourceMap(getClass()).injectComponents(
                            this.getContentPane());
        } catch (Exception e) {
            PzMysqlExceptionHandler.handle(this, e);
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        PzButton button = (PzButton) e.getSource();
        String actionCommand = button.getActionCommand();
        EntityManager em = PzEntityManager.getEm();
        try {
            if (actionCommand.equals("dodavanje")) {
                // The table goes into the session before either branch, so the child dialog opened
                // next can reach it.
                getSession().putParameter("tabela", tabela);
                if (parameter.equals(SASTAVNICA)) {
                    showDialog(OtvaranjeSklopa.class);
                    // Only the count label is updated here; the table data is not reloaded.
                    refresh();
                } else {
                    // The issuing warehouse may be of type V, S or G; cancelling returns before
                    // any transaction starts.
                    rjIzdavanja = PzDialogRJ
                            .getRJ(
                                    this,
                                    "Magacin IZDAVANJA",
                                    new Character[] { 'V', 'S', 'G' });
                    if (rjIzdavanja == null)
                        return;
                    // The receiving types depend on the issuing type: V allows only S, S allows V
                    // or S, and G allows only G. For example, issuing from an S warehouse offers
                    // both V and S warehouses as receivers. A type outside these three leaves
                    // rjPrijema with its earlier value.
                    if (rjIzdavanja.getgTip().equals("V")) {
                        rjPrijema = PzDialogRJ.getRJ(this, "Magacin PRIJEMA",
                                new Character[] { 'S' });
                    } else if (rjIzdavanja.getgTip().equals("S")) {
                        rjPrijema = PzDialogRJ
                                .getRJ(this, "Magacin PRIJEMA", new Character[] {
                                        'V', 'S' });
                    } else if (rjIzdavanja.getgTip().equals("G")) {
                        rjPrijema = PzDialogRJ.getRJ(this, "Magacin PRIJEMA",
                                new Character[] { 'G' });
                    }
                    if (rjPrijema == null)
                        return;
                    // Warehouses are compared by their OznRj key, so the same warehouse cannot be
                    // both source and target.
                    if (rjIzdavanja.getId().getOznRj()
                            .equals(rjPrijema.getId().getOznRj())) {
                        PzSwingUtility
                                .showErrorMessage(this,
                                        "Isti magacin ne moze da bude i ulaz i izlaz!");
                        return;
                    }
                    // The transaction covers only saving the new header and is committed before
                    // SastavSklopa opens, so the document stays saved even if no items are added
                    // afterwards.
                    em.getTransaction().begin();
                    dostavnica = new Interniracun();
                    dostavnica.setStorno(0);
                    dostavnica.setArhiviran((short) 0);
                    dostavnica.setTip("DOSTAVNICA");
                    dostavnica.setIzlaznaRJ(rjIzdavanja);
                    dostavnica.setUlaznaRJ(rjPrijema);
                    // Today's date, built from the current time in milliseconds as a
                    // java.sql.Date.
                    dostavnica.setDatum(new Date(new java.util.Date().getTime()));
                    dostavnica.setProknjizen((short) 0);
                    dostavnica.setProcRabata(0.0);
                    dostavnica.setRjIzlaz(rjIzdavanja.getPunNaziv());
                    dostavnica.setRjUlaz(rjPrijema.getPunNaziv());
                    dostavnica.setUserPoc(PzExtensionLoader.getLoggedUser());
                    dostavnica.setUserKraj(PzExtensionLoader.getLoggedUser());

                    PzDokumentManager.getInstance().snimiDokument(dostavnica,
                            true, null, em);

                    em.getTransaction().commit();
                    // The "parameter" key tells SastavSklopa which mode it is in, and the
                    // DOSTAVNICA key carries the document.
                    getSession().putParameter("parameter", DOSTAVNICA);
                    getSession().putParameter(DOSTAVNICA, dostavnica);

                    showDialog(SastavSklopa.class);
                    // The table is reloaded once the modal child dialog returns, so the new
                    // document shows up.
                    initializeTable();
                }

            } else if (actionCommand.equals("ulaz")) {
                ulaz();
            } else if (actionCommand.equals("izmena")) {
                // Nothing happens on an empty table; otherwise the selected document and the mode
                // go to SastavSklopa, and the table is reloaded afterwards.
                if (tabela.getRowCount() != 0) {
                    getSession().putParameter("parameter", DOSTAVNICA);
                    getSession().putParameter(DOSTAVNICA,
                            tabela.getSelectedEntity());
                    showDialog(SastavSklopa.class);
                    
                     initializeTable();
                }
            } else if (actionCommand.equals("brisanje")) {
                if (tabela.getRowCount() != 0) {
                    if (parameter.equals(SASTAVNICA)) {
                        Artikal gar = (Artikal) tabela.getSelectedEntity();
                        // An article with defined parts is refused before any confirmation is
                        // asked.
                        if(gar.getDeloviGarniture().size()!=0){
                            PzSwingUtility.showErrorMessage(this, "Sklop ima definisanu strukturu. BRISANJE NEMOGU\u010AE");
                            return;
                        }

                        // Only YES_OPTION from the yes/no dialog goes on to delete.
                        int rez = PzSwingUtility.daNeDijalog(this,
                                "Da li ste sigurni?!", "Brisanje",
                                null, false);
                        if (rez == JOptionPane.YES_OPTION) {
                            em.getTransaction().begin();
                            // Nothing is removed from the database; the garnitura flag is set to
                            // 0, so the garnitura = 2 query in initializeTable no longer returns
                            // the article.
                            gar.setGarnitura((short) 0);
                            em.merge(gar);
                            em.getTransaction().commit();
                            // Only the visible row is removed, without reloading the data, and
                            // then the count is refreshed.
                            tabela.removeGUI(tabela.getSelectedRow());
                            refresh();
                        }
                    } else {
                        Interniracun dostavnicaBrisanje = (Interniracun) tabela
                                .getSelectedEntity();
                        if (dostavnicaBrisanje == null)
                            return;
                        int rez = PzSwingUtility.daNeDijalog(SwingUtilities
                                .getRoot(null), "Da li ste sigurni?", "Brisanje",
                                null, false);
                        if (rez != JOptionPane.YES_OPTION)
                            return;
                        // Stock corrections and the removal of the document share one transaction,
                        // so a failure in the loop rolls back everything in the catch block.
                        em.getTransaction().begin();
                        Stanje stanje;
                        // Each item's stock row is looked up by product and the document's issuing
                        // RJ. When INT_NAL_FORM_ALOC is "true" the allocated quantity is reduced
                        // by the item quantity, for example 10 allocated less 3 on the item leaves
                        // 7; the row is merged either way.
                        for (Artikalinterniracun aintrac : dostavnicaBrisanje
                                .getArtikalinterniracuns()) {
                            stanje = em
                                    .find(
                                            Stanje.class,
                                            new StanjePK(aintrac.getId()
                                                    .getSfrProizvod(),
                                                    dostavnicaBrisanje
                                                            .getIzlaznaRJ()));
                            if (PzParameter.getParameterValue("INT_NAL_FORM_ALOC").equals("true"))
                            	stanje.setAlocKolicina(stanje.getAlocKolicina()
                                    - aintrac.getKolicina());
                            em.merge(stanje);
                        }
                        // The document is found again by id in this EntityManager so that the
                        // managed instance is the one removed.
                        em.remove(em.find(Interniracun.class,
                                dostavnicaBrisanje.getIdDok()));
                        em.getTransaction().commit();
                        tabela.removeSelectedEntity(false, false);
                        refresh();
                    }
                }
            }
        } catch (Exception e1) {
            if (em.getTransaction().isActive())
                em.getTransaction().rollback();
            PzMysqlExceptionHandler.handle(this, e1);
        } finally {
            em.close();
        }
    }

    /**
     * Public, so it can be triggered outside the toolbar; it passes the selected article under the
     * "artikal" key and does not reload the table afterwards.
     */
    public void ulaz() {
        if (tabela.getRowCount() != 0) {
            getSession().putParameter("parameter", SASTAVNICA);
            getSession().putParameter("artikal",
                    tabela.getSelectedEntity());
            showDialog(SastavSklopa.class);
        }
    }

    /**
     * Runs on the event thread later, so the label shows the row count as it stands when the
     * runnable executes.
     */
    private void refresh() {
        SwingUtilities.invokeLater(new Runnable() {

            @Override
            public void run() {
                brDok.setText(tabela.getRowCount() + "");
            }

        });
    }

    /**
     * Returns false only when something fails outside initializeTable, which handles its own
     * exceptions; the EntityManager opened here is used only for the rollback check and is closed
     * in finally.
     */
    public boolean shouldBeShown() {
        EntityManager em = PzEntityManager.getEm();
        try {
            mainPanel.setPaintGradient(true);
            mainPanel
                    .setGradient(ProizvodnjaGradientUtil.PROIZVODNJA_GRADIENT);
            getSession().putParameter("gradient",
                    ProizvodnjaGradientUtil.PROIZVODNJA_GRADIENT);
            if (parameter.equals(SASTAVNICA))
                setTitle("SASTAVNICE");
            else
                setTitle("Dostavnice u pripremi");
            initializeTable();
        } catch (Exception e1) {
            if (em.getTransaction().isActive())
                em.getTransaction().rollback();
            PzMysqlExceptionHandler.handle(this, e1);
            return false;
        } finally {
            em.close();
        }
        return true;
    }

    /**
     * Returns null when setup fails or when the dialog is closed without pressing Enter. The cast
     * in the Enter action expects the table to hold articles, so the mode passed in must be
     * sastavnica for a pick to work.
     */
    public static Artikal getSastavnica(PzDialog parent, String parameter) {
        PzDialogSastavnicaDostavnica dlg = new PzDialogSastavnicaDostavnica(
                parent, parameter);
        if (!dlg.shouldBeShown())
            return null;
        // Enter (or a double click) on a row picks its article and closes the dialog.
        dlg.tabela.setEnterAction(new AbstractAction() {
            private static final long serialVersionUID = 1L;

            @Override
            public void actionPerformed(ActionEvent e) {
                // Stores the pick in the static field before dispose, because setVisible below
                // blocks until the modal dialog closes.
                sastavnica = (Artikal) dlg.tabela.getSelectedEntity();
                dlg.dispose();
            }
        });
        // The parent link is kept only while the modal dialog is open and is cleared once it
        // returns.
        dlg.setParentDialog(parent);
        parent.setChildDialog(dlg);
        dlg.setModal(true);
        dlg.setLocationRelativeTo(parent);
        dlg.restoreSize();
        dlg.setVisible(true);
        // The static value is copied and then cleared so that a later call does not return a stale
        // pick.
        Artikal izabrana = sastavnica;
        sastavnica = null;
        parent.setChildDialog(null);
        return izabrana;
    }

    /**
     * Replaces the whole table data with a fresh query result for the current mode and then
     * updates the count label; errors go to the handler and leave the previous data in place.
     */
    public void initializeTable() {
        try {
            if (parameter.equals(SASTAVNICA)) {
                List<PzEntity> data = PzEntityManager
                        .getList("SELECT a FROM Artikal a where a.garnitura=2 Order by a.sfrSort");
                tabela.setData(data, Artikal.class);
            } else {
                // apostrophes are doubled so the user name stays inside the JPQL literal
                String upit = "Select d From Interniracun d where d.arhiviran = 0"
                        + " and d.userPoc.pzusername='"
                        + PzExtensionLoader.getLoggedUser().getPzusername().replace("'", "''")
                        + "' and d.tip='" + "DOSTAVNICA" + "'";
                // Only the logged-in user's unarchived documents of type DOSTAVNICA are returned.
                List<Interniracun> data = PzEntityManager.getList(upit);
                tabela.setData(data, Interniracun.class);
                // Focus is requested only in dostavnica mode, so keyboard actions go to the table
                // right after a reload.
                tabela.requestFocusInWindow();
            }
            refresh();
        } catch (Exception e) {
            PzMysqlExceptionHandler.handle(this, e);
        }
    }
}

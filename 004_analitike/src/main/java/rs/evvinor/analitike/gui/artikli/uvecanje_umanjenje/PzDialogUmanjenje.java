/*
 * A Swing dialog for editing one stock-decrease document (an Opstidokument of type
 * UMANJENJE_LAGERA) and its item lines. It is opened from a document list dialog, which passes its
 * own table and an edit flag through the session. The constructor picks either the selected
 * document or a blank one and builds the form. For a blank document, shouldBeShown asks for a
 * unit, rejects unsuitable unit types, and saves the header before the dialog appears. Toolbar
 * actions hand the document and item table to the Dodavanje and Arhiviranje dialogs through the
 * session, or delete a line in place while keeping the totals in step. Every action uses its own
 * EntityManager, closed when the action ends, and the shared PzEntityUtil.currentType is set on
 * construction and cleared when the window closes.
 */
package rs.evvinor.analitike.gui.artikli.uvecanje_umanjenje;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.math.BigDecimal;
import java.sql.Date;
import java.util.List;

import javax.persistence.EntityManager;
import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

import org.eclipse.persistence.indirection.IndirectList;

import rs.evvinor.analitike.gui.artikli.uvecanje_umanjenje.umanjenje.Arhiviranje;
import rs.evvinor.analitike.gui.artikli.uvecanje_umanjenje.umanjenje.Dodavanje;
import rs.evvinor.core.format.BDConverter;
import rs.evvinor.db.PzDokumentManager;
import rs.evvinor.db.PzEntity;
import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.PzEntityUtil;
import rs.evvinor.db.entity.Artikalopstidokument;
import rs.evvinor.db.entity.Brojacrj;
import rs.evvinor.db.entity.Opstidokument;
import rs.evvinor.db.entity.Radnajedinica;
import rs.evvinor.db.entity.Stanje;
import rs.evvinor.sifarnici.gui.PzDialogRJ;
import rs.evvinor.swing.PzButton;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.PzStatusBar;
import rs.evvinor.swing.PzTable;
import rs.evvinor.swing.PzToolBarIcon;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;
import rs.evvinor.swing.fields.PzDoubleField;

public class PzDialogUmanjenje extends PzDialog {

    private PzPanel pzPanelN;
    private JScrollPane jScrollPane;
    private PzPanel mainPanel;
    private PzToolBarIcon icnArhiva;
    private PzToolBarIcon icnDodavanje;
    private PzToolBarIcon icnIzmena;
    private PzDoubleField vrednostSaPorezom;
    private JLabel jLabel2;
    private PzDoubleField vrednostBezPoreza;
    private JLabel jLabel1;
    private PzPanel pzPanelC;
    private JToolBar jToolBar;
    /**
     * Table of documents owned by the parent dialog; a newly saved document is inserted into it so
     * the list shows it at once.
     */
    private PzTable tableInterni;
    /**
     * The document being edited; its item list is the data source of table and its totals feed the
     * two read-only amount fields.
     */
    private Opstidokument umanjenje;
    /**
     * True when an existing document is opened for editing, false when a new one is created; read
     * once from the session in the constructor.
     */
    private boolean izmena;
    private PzToolBarIcon icnBrisanje;
    /**
     * Unit chosen by the user in shouldBeShown for a new document; it stays null in edit mode.
     */
    private Radnajedinica ulaznaRJ;
    private PzTable table;
    private Stanje stanjeIzlaz;
    /**
     * Working reference to the document's item list during a deletion, used again by the rollback
     * to put the line back.
     */
    private List<Artikalopstidokument> artumanjenjes;
    /**
     * Owning list dialog, whose finish is called when this dialog finishes.
     */
    private PzDialogDokumentiUmanjenje parent;
    private Brojacrj brojac;
    private PzStatusBar statusBar;
    private final JLabel jlStatusBar = new JLabel();
    /**
     * Shows the number of item rows in the status bar; written only through refresh.
     */
    private final JLabel brDok = new JLabel();

    /**
     * The parent must be a PzDialogDokumentiUmanjenje and the session must hold "tabela" and
     * "update", otherwise the casts or the Boolean unboxing throw during construction.
     */
    public PzDialogUmanjenje(PzDialog dialog) {
        super(dialog);
        parent = (PzDialogDokumentiUmanjenje) getParent();
        tableInterni = (PzTable) getSession().getParameter("tabela");
        izmena = (Boolean) getSession().getParameter("update");
        // In edit mode the document is the row selected in the parent's table (with none selected
        // the dialog is neither built nor shown). Otherwise a blank document is created here and
        // filled in by shouldBeShown.
        if (izmena) {
            umanjenje = (Opstidokument) tableInterni.getSelectedEntity();
        } else {
            umanjenje = new Opstidokument();
        }
        // Global marker of the document kind being worked on; thisWindowClosing resets it to null.
        PzEntityUtil.currentType = "UMANJENJE";
        // The null check matters only in edit mode, when no row is selected; a new document is
        // never null here.
        if (umanjenje != null) {
            initGUI();
            refresh();
        }
    }

    /**
     * Builds the form top to bottom: a toolbar in row 0, a panel with the totals in row 1, and the
     * item table spanning rows 2 and 3. Any exception is shown through the MySQL exception handler
     * rather than propagated.
     */
    protected void initGUI() {
        try {
            setPreferredSize(new Dimension(1024, 786));
            // The title is set here only in edit mode, because a new document has no unit yet;
            // shouldBeShown sets it after the user picks one.
            if (izmena) {
                this.setTitle("UMANJENJE LAGERA " + umanjenje.getRadnajedinica().getId().getOznRj() + "(" + umanjenje.getRadnajedinica().getgTip() + ") " + umanjenje.getRadnajedinica().getNaziv());
            }
            {
                mainPanel = new PzPanel();
                mainPanel.setPaintGradient(true);
                GridBagLayout mainPanelLayout = new GridBagLayout();
                getContentPane().add(mainPanel, BorderLayout.CENTER);
                // Only the last row has weight, so extra height goes to the item table and the
                // toolbar and totals keep their size.
                mainPanelLayout.rowWeights = new double[]{0.0, 0.0, 0.0, 0.1};
                mainPanelLayout.rowHeights = new int[]{102, 47, 7, 7};
                mainPanelLayout.columnWeights = new double[]{0.0, 0.0, 0.1, 0.1};
                mainPanelLayout.columnWidths = new int[]{306, 261, 258, 20};
                mainPanel.setLayout(mainPanelLayout);
                {
                    pzPanelN = new PzPanel();
                    mainPanel.add(pzPanelN, new GridBagConstraints(0, 1, 4, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                    GridBagLayout pzPanelNLayout = new GridBagLayout();
                    pzPanelNLayout.rowWeights = new double[]{14.0, 0.0, 14.0};
                    pzPanelNLayout.rowHeights = new int[]{7, 25, 7};
                    pzPanelNLayout.columnWeights = new double[]{0.0, 0.0, 0.0, 0.0, 0.0, 0.1};
                    pzPanelNLayout.columnWidths = new int[]{111, 120, 50, 107, 120, 324};
                    pzPanelN.setLayout(pzPanelNLayout);
                    pzPanelN.setOpaque(false);
                    {
                        jLabel1 = new JLabel();
                        pzPanelN.add(jLabel1, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 10, 0, 0), 0, 0));
                        jLabel1.setText("Iznos bez poreza");
                    }
                    {
                        vrednostBezPoreza = new PzDoubleField();
                        pzPanelN.add(vrednostBezPoreza, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                        // Both amount fields are read-only and unfocusable; their values change
                        // only through setVal calls in actionPerformed after the document totals
                        // change.
                        vrednostBezPoreza.setEditable(false);
                        vrednostBezPoreza.setVal(umanjenje.getIznosBezPoreza());
                        vrednostBezPoreza.setFocusable(false);
                    }
                    {
                        jLabel2 = new JLabel();
                        pzPanelN.add(jLabel2, new GridBagConstraints(3, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                        jLabel2.setText("Iznos sa porezom");
                    }
                    {
                        vrednostSaPorezom = new PzDoubleField();
                        pzPanelN.add(vrednostSaPorezom, new GridBagConstraints(4, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                        vrednostSaPorezom.setEditable(false);
                        vrednostSaPorezom.setVal(umanjenje.getIznosSaPorezom());
                        vrednostSaPorezom.setFocusable(false);
                    }
                }
                {
                    jToolBar = new JToolBar();
                    FlowLayout jToolBarLayout = new FlowLayout() ;
                    mainPanel.add(jToolBar, new GridBagConstraints(0, 0, 4, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                    jToolBar.setLayout(jToolBarLayout);
                    jToolBarLayout.setAlignment(FlowLayout.LEFT);
                    jToolBar.setOpaque(false);
                    {
                        icnDodavanje = new PzToolBarIcon();
                        jToolBar.add(icnDodavanje);
                        icnDodavanje.setText("Dodavanje|(ins)");
                        // Icons are loaded from the classpath; a missing resource makes
                        // getResource return null and ImageIcon throw, which the outer catch
                        // reports.
                        icnDodavanje.setIcon(new ImageIcon(this.getClass().getClassLoader().getResource("rs/evvinor/analitike/resource/img/product_add.png")));
                        // The action command strings set on the four buttons are the keys that
                        // actionPerformed compares against.
                        icnDodavanje.setActionCommand("Dodavanje");
                        icnDodavanje.addActionListener(this);
                        icnDodavanje.setShortcut("insert");
                    }
                    {
                        icnIzmena = new PzToolBarIcon();
                        jToolBar.add(icnIzmena);
                        icnIzmena.setText("Izmena|(F3)");
                        icnIzmena.setIcon(new ImageIcon(this.getClass().getClassLoader().getResource("rs/evvinor/analitike/resource/img/product_edit.png")));
                        icnIzmena.setActionCommand("Izmena");
                        icnIzmena.addActionListener(this);
                        icnIzmena.setShortcut("f3");
                    }
                    {
                        icnBrisanje = new PzToolBarIcon();
                        jToolBar.add(icnBrisanje);
                        icnBrisanje.setText("Brisanje|(del)");
                        icnBrisanje.setIcon(new ImageIcon(this.getClass().getClassLoader().getResource("rs/evvinor/analitike/resource/img/box_delete.png")));
                        icnBrisanje.setActionCommand("Brisanje");
                        icnBrisanje.addActionListener(this);
                        icnBrisanje.setShortcut("delete");
                    }
                    {
                        icnArhiva = new PzToolBarIcon();
                        jToolBar.add(icnArhiva);
                        icnArhiva.setText("Arhiva|(ctrl+W)");
                        icnArhiva.setIcon(new ImageIcon(this.getClass().getClassLoader().getResource("rs/evvinor/analitike/resource/img/address_book.png")));
                        icnArhiva.setActionCommand("Arhiviranje");
                        icnArhiva.addActionListener(this);
                        icnArhiva.setShortcut("ctrl+w");
                    }
                }
                {
                    pzPanelC = new PzPanel();
                    GridBagLayout pzPanelCLayout = new GridBagLayout();
                    mainPanel.add(pzPanelC, new GridBagConstraints(0, 2, 4, 2, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                    pzPanelCLayout.rowWeights = new double[]{0.1, 0.1, 0.1, 0.1};
                    pzPanelCLayout.rowHeights = new int[]{7, 7, 7, 7};
                    pzPanelCLayout.columnWeights = new double[]{0.1, 0.1, 0.1, 0.1};
                    pzPanelCLayout.columnWidths = new int[]{7, 7, 7, 7};
                    pzPanelC.setLayout(pzPanelCLayout);
                    pzPanelC.setOpaque(false);
                    {
                        jScrollPane = new JScrollPane();
                        pzPanelC.add(jScrollPane, new GridBagConstraints(0, 0, 4, 4, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 10, 10, 10), 0, 0));
                        {
                            // The table needs a list to bind to, so a document with no items gets
                            // an empty EclipseLink IndirectList. That list is the same object the
                            // table displays and the delete action edits.
                            if (umanjenje.getArtikalopstidokuments() == null) {
                                umanjenje.setArtikalopstidokuments(new IndirectList());
                            }
                            table = new PzTable(umanjenje.getArtikalopstidokuments(), Artikalopstidokument.class);
                            // Pressing Enter in the table behaves like the Dodavanje button,
                            // opening the item dialog for a new line.
                            table.setEnterAction(new AbstractAction() {
                                @Override
                                public void actionPerformed(ActionEvent e) {
                                    icnDodavanje.doClick();
                                }
                            });
                            jScrollPane.setViewportView(table);
                        }
                    }
                }
            }
            {
                statusBar = new PzStatusBar();
                getContentPane().add(statusBar, BorderLayout.SOUTH);
                statusBar.add(jlStatusBar);
                jlStatusBar.setText("  Broj stavki");
                statusBar.add(brDok);
                brDok.setFocusable(false);
                brDok.setOpaque(false);
            }
            // The size and the minimum size are fixed at 985x665, which overrides the larger
            // preferred size set at the start.
            setSize(985, 665);
            this.setMinimumSize(new java.awt.Dimension(985, 665));
        } catch (Exception e) {
            PzMysqlExceptionHandler.handle(this, e);
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // A fresh EntityManager is taken for each action and closed in the finally block, even on
        // the branches that use no database.
        EntityManager em = PzEntityManager.getEm();
        try {
            // The cast expects the event source to be a PzButton; any other source throws
            // ClassCastException, which the catch below passes to the exception handler.
            String actionCommand = ((PzButton) e.getSource()).getActionCommand();
            if (actionCommand.equals("Dodavanje")) {
                // Dodavanje gets update=false plus the item table and the document through the
                // session, so the same child dialog serves both adding and editing.
                getSession().putParameter("update", false);
                getSession().putParameter("table", table);
                getSession().putParameter("umanjenje", umanjenje);
                showDialog(Dodavanje.class);
            } else if (actionCommand.equals("Izmena")) {
                // Editing is silently ignored when the table has no rows.
                if (table.getRowCount() != 0) {
                    getSession().putParameter("update", true);
                    getSession().putParameter("table", table);
                    getSession().putParameter("umanjenje", umanjenje);

                    showDialog(Dodavanje.class);
                }
            } else if (actionCommand.equals("Brisanje")) {
                if (table.getSelectedEntity() == null) {
                    JOptionPane.showMessageDialog(SwingUtilities.getRoot(this), "Niste odabrali stavku za brisanje.", "Obavestenje", JOptionPane.INFORMATION_MESSAGE);
                    return;
                } else {
                    boolean result = JOptionPane.showConfirmDialog(this, "Da li ste sigurni?", "Brisanje", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION;
                    if (!result) {
                        return;
                    }
                }
                // The previous totals and the line's index are saved before anything changes, so a
                // failed commit can restore the document exactly.
                Artikalopstidokument artumanjenje = (Artikalopstidokument) table.getSelectedEntity();
                BigDecimal staroBezPoreza = umanjenje.getIznosBezPoreza();
                BigDecimal staroSaPorezom = umanjenje.getIznosSaPorezom();
                BigDecimal staroPdv = umanjenje.getPdvIznos();
                int staraPozicija = umanjenje.getArtikalopstidokuments().indexOf(artumanjenje);
                // Each total drops by unit price times quantity, passed through
                // BDConverter.getIznos, and VAT is then recomputed as gross minus net. For
                // example, totals of 1000 net and 1200 gross with a line of 100 net, 120 gross and
                // quantity 2 become 800 and 960, with VAT 160.
                umanjenje.setIznosBezPoreza(BDConverter.getIznos(umanjenje.getIznosBezPoreza().subtract(BDConverter.getIznos(artumanjenje.getCenaBezPoreza() * artumanjenje.getKolicina()))));
                umanjenje.setIznosSaPorezom(BDConverter.getIznos(umanjenje.getIznosSaPorezom().subtract(BDConverter.getIznos(artumanjenje.getCenaSaPorezom() * artumanjenje.getKolicina()))));
                umanjenje.setPdvIznos(BDConverter.getIznos(umanjenje.getIznosSaPorezom().subtract(umanjenje.getIznosBezPoreza())));
                artumanjenjes = umanjenje.getArtikalopstidokuments();
                // The line leaves the in-memory list before the database delete, so the table and
                // the totals fields already show the result while the transaction runs.
                artumanjenjes.remove(artumanjenje);
                umanjenje.setArtikalopstidokuments(artumanjenjes);
                vrednostBezPoreza.setVal(umanjenje.getIznosBezPoreza());
                vrednostSaPorezom.setVal(umanjenje.getIznosSaPorezom());

                try {
                    em.getTransaction().begin();
                    // The line is deleted through a managed copy found by id, and merging the
                    // document then saves the new totals and the shortened list in the same
                    // transaction.
                    em.remove(em.find(Artikalopstidokument.class, artumanjenje.getId()));
                    em.merge(umanjenje);
                    em.getTransaction().commit();
                } catch (Exception ex) {
                    umanjenje.setIznosBezPoreza(staroBezPoreza);
                    umanjenje.setIznosSaPorezom(staroSaPorezom);
                    umanjenje.setPdvIznos(staroPdv);
                    if (staraPozicija >= 0) {
                        artumanjenjes.add(staraPozicija, artumanjenje);
                    }
                    vrednostBezPoreza.setVal(umanjenje.getIznosBezPoreza());
                    vrednostSaPorezom.setVal(umanjenje.getIznosSaPorezom());
                    table.refreshData();
                    throw ex;
                }
                // After a successful delete the first row is selected and focused, so Delete can
                // be pressed again right away.
                table.refreshData();
                if (table.getRowCount() != 0) {
                    table.setRowSelectionInterval(0, 0);
                    table.requestFocusInWindow();
                }
                return;
            } else if (actionCommand.equals("Arhiviranje")) {
                // A document with no lines cannot be archived; the user is told and nothing opens.
                if (table.getRowCount() == 0) {
                    JOptionPane.showMessageDialog(SwingUtilities.getRoot(this), "Nije uneta nijedna stavka na umanjenje.", "Obaveštenje", JOptionPane.INFORMATION_MESSAGE);
                    return;
                }
                getSession().putParameter("umanjenje", umanjenje);
                showDialog(Arhiviranje.class);

            }
            // The remaining branches reach this point after their child dialog returns. The totals
            // are re-read from the document they received, and the row count is refreshed.
            vrednostBezPoreza.setVal(umanjenje.getIznosBezPoreza());
            vrednostSaPorezom.setVal(umanjenje.getIznosSaPorezom());
            refresh();
        } catch (Exception e1) {
            if (em.getTransaction().isActive()) {
                em.getTransaction().rollback();
            }
            PzMysqlExceptionHandler.handle(this, e1);
        } finally {
            em.close();
        }
    }

    /**
     * Decides whether the dialog is displayed. For a new document it also picks the unit and saves
     * the blank header, so returning true means a document row already exists in the database and
     * in the parent's table.
     */
    @Override
    public boolean shouldBeShown() {
        // Edit mode opens straight away if a document was selected, with no unit chosen and no new
        // document saved.
        if (izmena) {
            return umanjenje != null;
        }

        boolean result = false;
        // Asks the user for a unit; a null result, for example a cancelled choice, leaves result
        // false and the dialog is not shown.
        ulaznaRJ = PzDialogRJ.getRJ(this);
        if (ulaznaRJ != null) {
            // Unit types are checked in order and the first match rejects with its own message:
            // gTip E with pTip P, then K or N, then G, then P.
            if (ulaznaRJ.getgTip().equals("E") && ulaznaRJ.getpTip().equals("P")) {
                JOptionPane.showMessageDialog(SwingUtilities.getRoot(this), "Uvećanje zaliha se NE RADI na prodavnici iz proizvodnje", "Obaveštenje", JOptionPane.INFORMATION_MESSAGE);
                return false;
            }
            if (ulaznaRJ.getgTip().equals("K") || ulaznaRJ.getgTip().equals("N")) {
                JOptionPane.showMessageDialog(SwingUtilities.getRoot(this), "Uvećanje zaliha se NE RADI na konsignaciji tipa \"NAŠA ROBA\"", "Obaveštenje", JOptionPane.INFORMATION_MESSAGE);
                return false;
            }
            if (ulaznaRJ.getgTip().equals("G")) {
                JOptionPane.showMessageDialog(SwingUtilities.getRoot(this), "Uvećanje zaliha se NE RADI na magacinu gotovih proizvoda", "Obaveštenje", JOptionPane.INFORMATION_MESSAGE);
                return false;
            }
            if (ulaznaRJ.getgTip().equals("P")) {
                JOptionPane.showMessageDialog(SwingUtilities.getRoot(this), "Uvećanje zaliha se NE RADI na magacinu poluproizvoda", "Obaveštenje", JOptionPane.INFORMATION_MESSAGE);
                return false;
            }

            try {
                // This check runs in its own try because getNacinVodjenja may be null. Any
                // exception here is only printed, and the unit is then accepted.
                if (ulaznaRJ.getgTip().equals("V") && ulaznaRJ.getNacinVodjenja().equals("PRNC")) {
                    JOptionPane.showMessageDialog(SwingUtilities.getRoot(this), "Uvećanje zaliha se NE RADI na magacinu koji se vodi po PRNC", "Obaveštenje", JOptionPane.INFORMATION_MESSAGE);
                    return false;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            result = true;
            this.setTitle("UMANJENJE LAGERA " + ulaznaRJ.getId().getOznRj() + "(" + ulaznaRJ.getgTip() + ") " + ulaznaRJ.getNaziv());
            EntityManager em = PzEntityManager.getEm();
            try {
                // Header defaults for a new document: not cancelled, not archived, not posted, no
                // discount, today's date and zero totals, so later line edits start from zero.
                if (umanjenje == null) {
                    umanjenje = new Opstidokument();
                }
                umanjenje.setStorno(0);
                umanjenje.setArhiviran((short) 0);
                umanjenje.setTip("UMANJENJE_LAGERA");
                // The transaction opens before the unit and the remaining fields are set;
                // snimiDokument receives this EntityManager, so its writes commit or roll back
                // together with the header.
                em.getTransaction().begin();
                umanjenje.setRadnajedinica(ulaznaRJ);
                umanjenje.setDatum(new Date((new java.util.Date()).getTime()));
                umanjenje.setProknjizen((short) 0);
                umanjenje.setProcRabata(0.0);
                umanjenje.setIznosBezPoreza(new BigDecimal(0));
                umanjenje.setIznosSaPorezom(new BigDecimal(0));
                umanjenje.setPdvIznos(new BigDecimal(0));
                umanjenje.setRjUlaz(ulaznaRJ.getPunNaziv());
                PzDokumentManager.getInstance().snimiDokument(umanjenje, true, null, em);
                em.getTransaction().commit();
                // The parent's table gets the new document only after a successful commit; on
                // failure result becomes false, the dialog stays hidden and the error is shown.
                tableInterni.insert(umanjenje, false);
            } catch (Exception e) {
                if (em.getTransaction().isActive()) {
                    em.getTransaction().rollback();
                }
                result = false;
                PzMysqlExceptionHandler.handle(this, e);
            } finally {
                em.close();
            }
        }
        return result;
    }

    /**
     * Left empty; this dialog takes no entity pushed from another component.
     */
    public void setEntity(PzEntity entity, Component source) {
    }

    /**
     * Returns an instance made through the Boolean constructor, which builds no GUI, reads no
     * session and leaves every field unset.
     */
    public static Object getGUIBuilderInstance() {
        return new PzDialogUmanjenje(false);
    }

    /**
     * Runs only the superclass no-argument constructor; the flag is ignored.
     */
    public PzDialogUmanjenje(Boolean initGUI) {
    }

    /**
     * Finishing closes the owning list dialog first, then disposes this one.
     */
    public void finish() {
        parent.finish();
        dispose();
    }

    /**
     * Clears the global document kind set by the constructor when the window is closed by the
     * user.
     */
    @Override
    protected void thisWindowClosing(WindowEvent evt) {
        super.thisWindowClosing(evt);
        PzEntityUtil.currentType = null;
    }

    /**
     * The row count label is updated later on the event thread, after events already queued, such
     * as pending table updates, have run; the text is the row count plus a trailing space.
     */
    private void refresh() {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                brDok.setText(table.getRowCount() + " ");
            }
        });
    }

}

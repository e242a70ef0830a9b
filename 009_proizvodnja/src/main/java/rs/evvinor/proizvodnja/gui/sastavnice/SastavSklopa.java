/*
 * Shows and edits one list of rows in one of two modes, chosen by the session "parameter". For
 * "sastavnica" it lists the components of a finished product (Artikalgarnitura rows of the session
 * "artikal"); otherwise the items of an internal delivery note (Artikalinterniracun rows of the
 * session "dostavnica"). The constructor reads the mode and its object and builds the toolbar,
 * table and status bar; postInit then loads the rows and, for a delivery note, adds two read-only
 * total fields. Toolbar commands put the table and current object into the session and open the
 * add/edit or archive dialog, or delete the selected row in a transaction. refresh keeps the row
 * count and totals current, and closing makes the parent reload its table.
 */
package rs.evvinor.proizvodnja.gui.sastavnice;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.util.List;

import javax.persistence.EntityManager;
import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

import org.jdesktop.application.Application;

import rs.evvinor.core.format.BDConverter;
import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.commons.PzParameter;
import rs.evvinor.db.entity.Artikal;
import rs.evvinor.db.entity.Artikalgarnitura;
import rs.evvinor.db.entity.Artikalinterniracun;
import rs.evvinor.db.entity.Interniracun;
import rs.evvinor.db.entity.Stanje;
import rs.evvinor.db.entity.StanjePK;
import rs.evvinor.proizvodnja.gui.PzDialogSastavnicaDostavnica;
import rs.evvinor.proizvodnja.gui.dostavnica.Arhiviranje;
import rs.evvinor.proizvodnja.gui.dostavnica.Dodavanje;
import rs.evvinor.swing.PzButton;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.PzStatusBar;
import rs.evvinor.swing.PzTable;
import rs.evvinor.swing.PzToolBarIcon;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;
import rs.evvinor.swing.fields.PzDoubleField;
import rs.evvinor.swing.util.PzGradient;

/**
 * Dijalog sastavnice sklopa ili dostavnice.
 */
public class SastavSklopa extends PzDialog {
    //~ Static fields/initializers -----------------------------------------------------------------

    private static final String SASTAVNICA = "sastavnica";

    private static final long serialVersionUID = 2020718806330562548L;

    //~ Instance fields ----------------------------------------------------------------------------

    private JToolBar toolbar;
    /**
     * Also clicked by the table's Enter action, so Enter and INSERT share the same path.
     */
    private PzToolBarIcon icnDodavanje;
    private PzDoubleField dfIzlaz;
    private PzDoubleField dfUlaz;
    private JLabel lblUlaz;
    private JLabel lblIzlaz;
    private PzTable tabelaArtikli;
    private JScrollPane scrollPane;
    private PzPanel pnlGlavni;
    private PzToolBarIcon icnBrisi;
    private Artikal sklop;
    private PzStatusBar statusBar;
    private final JLabel jlStatusBar = new JLabel();
    /**
     * Shows the current row count, written by refresh.
     */
    private final JLabel brDok = new JLabel();
    private PzToolBarIcon icnIzmena;
    private PzToolBarIcon icnArhiva;
    private PzToolBarIcon icnBrisiSve;

    /**
     * Read in a field initializer, which runs right after super(dialog) and before the constructor
     * body, so the session must already hold it then; every mode test compares it with SASTAVNICA.
     */
    private final String parameter = (String) getSession().getParameter
            ("parameter");
    /**
     * After each delivery-note deletion this is replaced by the managed copy, so the next deletion
     * starts from the reduced totals.
     */
    private Interniracun dostavnica;

    //~ Constructors -------------------------------------------------------------------------------

    /**
     * Konstruktor za sastavnicu gotovog proizvoda ili za dostavnicu, prema parametru sesije.
     */
    public SastavSklopa(PzDialog dialog) {
        super(dialog);

        // Only one of sklop and dostavnica is set and the other stays null. Every later branch
        // tests parameter the same way, so the two never mix.
        if (parameter.equals(SASTAVNICA)) {
            sklop = (Artikal) getSession().getParameter("artikal");
        } else {
            dostavnica = (Interniracun) getSession().getParameter("dostavnica");
        }

        // initGUI must come before postInit, which fills tabelaArtikli and adds fields to
        // pnlGlavni, and before paintPanel.
        initGUI();

        postInit();

        paintPanel();
    }

    //~ Methods ------------------------------------------------------------------------------------

    private void paintPanel() {
        // Uses the session gradient when one is stored, otherwise the default gradient.
        pnlGlavni.setPaintGradient(true);

        if (getSession().getParameter("gradient") != null) {
            pnlGlavni.setGradient((PzGradient) getSession().getParameter("gradient"));
        } else {
            pnlGlavni.setGradient(PzGradient.DEFAULT_GRADIENT);
        }
    }

    /**
     * Puni tabelu i naslov; za dostavnicu dodaje polja izlazne i ulazne vrednosti.
     */
    private void postInit() {
        if (parameter.equals(SASTAVNICA)) {
            tabelaArtikli.setData((List) sklop.getDeloviGarniture(), Artikalgarnitura.class);
            setTitle("NORMATIV ZA IZGRADNJU GOTOVOG PROIZVODA [" + sklop.getSfrProizvod()
                        + " ] " + sklop.getNaziv());

            // Hiding the archive icon in product mode leaves the "arhiva" command reachable only
            // for delivery notes.
            icnArhiva.setVisible(false);
        } else {
            tabelaArtikli.setData((List) dostavnica.getArtikalinterniracuns(),
                Artikalinterniracun.class);
            setTitle("DOSTAVNICA iz magacina "
                        + dostavnica.getIzlaznaRJ().getPunNaziv() + " u magacin "
                        + dostavnica.getUlaznaRJ().getPunNaziv());
            // The total fields go in grid rows 3 and 4, below the table that fills rows 1 and 2.
            lblIzlaz = new JLabel();
            pnlGlavni.add(lblIzlaz, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 10, 5, 0), 0, 0));
            lblIzlaz.setText("Izlazna vrednost:");

            // The table builds this field from an expression; in this mode refresh calls
            // calculateFields on the table.
            dfIzlaz = tabelaArtikli.createExpresionField("$6$");
            pnlGlavni.add(dfIzlaz, new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 5, 0), 0, 0));
            // Disabled and not focusable because the value is computed, not typed.
            dfIzlaz.setFocusable(false);
            dfIzlaz.setEnabled(false);
            lblUlaz = new JLabel();
            pnlGlavni.add(lblUlaz, new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 10, 5, 0), 0, 0));
            lblUlaz.setText("Ulazna vrednost:");

            dfUlaz = tabelaArtikli.createExpresionField("$7$");
            pnlGlavni.add(dfUlaz, new GridBagConstraints(1, 4, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 5, 0), 0, 0));
            dfUlaz.setFocusable(false);
            dfUlaz.setEnabled(false);
        }
        // Runs in both modes so the initial row count is shown.
        refresh();
    }

    private void initGUI() {
        try {
            BorderLayout thisLayout = new BorderLayout();
            this.getContentPane().setLayout(thisLayout);
            {
                pnlGlavni = new PzPanel();
                GridBagLayout pnlGlavniLayout = new GridBagLayout();
                getContentPane().add(pnlGlavni, BorderLayout.CENTER);
                // Row 0 holds the toolbar and rows 1 and 2 the table; rows 3 and 4 are left for
                // the delivery-note total fields.
                pnlGlavniLayout.rowWeights = new double[] {
                        0.0,
                        0.1,
                        0.1,
                        0.0,
                        0.0
                    };
                pnlGlavniLayout.rowHeights = new int[] {
                        100,
                        7,
                        7,
                        20,
                        7
                    };
                pnlGlavniLayout.columnWeights = new double[] {
                        0.0,
                        0.0,
                        0.1,
                        0.1
                    };
                pnlGlavniLayout.columnWidths = new int[] {
                        108,
                        140,
                        7,
                        7
                    };
                pnlGlavni.setLayout(pnlGlavniLayout);
                {
                    scrollPane = new JScrollPane();
                    pnlGlavni.add(scrollPane, new GridBagConstraints(0, 1, 4, 2, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 10, 10, 10), 0, 0));
                    {
                        tabelaArtikli = new PzTable();
                        scrollPane.setViewportView(tabelaArtikli);
                        // Enter in the table clicks the add icon, so it goes through
                        // actionPerformed just like the toolbar.
                        tabelaArtikli.setEnterAction(new AbstractAction() {

                            @Override
                            public void actionPerformed(ActionEvent e) {
                                icnDodavanje.doClick();
                            }
                        });
                    }
                }
                {
                    toolbar = new JToolBar();
                    pnlGlavni.add(toolbar, new GridBagConstraints(0, 0, 4, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                    FlowLayout toolbarLayout = new FlowLayout();
                    toolbarLayout.setAlignment(FlowLayout.LEFT);
                    toolbarLayout.setHgap(10);
                    toolbar.setLayout(toolbarLayout);
                    toolbar.setOpaque(false);
                    {
                        icnDodavanje = new PzToolBarIcon();
                        toolbar.add(icnDodavanje);
                        icnDodavanje.setText("Dodavanje|(INS)");
                        icnDodavanje.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/proizvodnja/resource/img/product_add.png")));
                        icnDodavanje.setActionCommand("dodavanje");
                        icnDodavanje.addActionListener(this);
                        icnDodavanje.setShortcut("INSERT");
                    }
                    {
                        icnIzmena = new PzToolBarIcon();
                        toolbar.add(icnIzmena);
                        icnIzmena.setText("Izmena|(F3)");
                        icnIzmena.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/proizvodnja/resource/img/product_edit.png")));
                        icnIzmena.setActionCommand("izmena");
                        icnIzmena.addActionListener(this);
                        icnIzmena.setShortcut("F3");
                    }
                    {
                        icnBrisi = new PzToolBarIcon();
                        toolbar.add(icnBrisi);
                        icnBrisi.setText("Brisanje|(Del)");
                        icnBrisi.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/proizvodnja/resource/img/product_delete.png")));
                        icnBrisi.setActionCommand("brisanje");
                        icnBrisi.addActionListener(this);
                        icnBrisi.setShortcut("Delete");
                    }
                    {
                        icnArhiva = new PzToolBarIcon();
                        toolbar.add(icnArhiva);
                        icnArhiva.setText("Arhiviranje|(CTRL+W)");
                        icnArhiva.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/proizvodnja/resource/img/printer_preferences.png")));
                        icnArhiva.setActionCommand("arhiva");
                        icnArhiva.addActionListener(this);
                        icnArhiva.setShortcut("CTRL+W");
                    }
                }
            }
            {
                statusBar = new PzStatusBar();
                getContentPane().add(statusBar, BorderLayout.SOUTH);
                statusBar.add(jlStatusBar);
                jlStatusBar.setText("  Broj artikala");
                statusBar.add(brDok);
                brDok.setFocusable(false);
                brDok.setOpaque(false);
            }
            pack();
            this.setSize(688, 557);
            // The minimum size equals the initial size, so the dialog can grow but not shrink.
            this.setMinimumSize(new Dimension(688, 557));
            Application.getInstance().getContext().getResourceMap(getClass()).injectComponents(getContentPane());
        } catch (Exception e) {
            // Unlike in actionPerformed, build errors are only printed and not shown to the user.
            e.printStackTrace();
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        PzButton button = (PzButton) e.getSource();
        final String actionCommand = button.getActionCommand();
        // An EntityManager is opened for every command, though only deletion uses it, and it is
        // closed in finally on every path.
        final EntityManager em = PzEntityManager.getEm();

        try {
            // The table goes into the session before every command so the dialog that opens can
            // work on it; OtvaranjeSklopa, for one, reads it under the same "tabela" key.
            getSession().putParameter("tabela", tabelaArtikli);

            if (actionCommand.equals("dodavanje")) {
                if (parameter.equals(SASTAVNICA)) {
                    getSession().putParameter("artikal", sklop);
                    // update false asks the child dialog for a new row; the edit branch passes
                    // true under the same keys.
                    getSession().putParameter("update", false);
                    showDialog(DodavanjeKomponente.class);
                } else {
                    getSession().putParameter("dostavnica", dostavnica);
                    getSession().putParameter("update", false);
                    showDialog(Dodavanje.class);
                }
                // refresh runs once showDialog returns, updating the count and totals.
                refresh();
            } else if (actionCommand.equals("izmena")) {
                // Edit does nothing on an empty table, and neither do delete or archive.
                if (tabelaArtikli.getRowCount() != 0) {
                    if (parameter.equals(SASTAVNICA)) {
                        getSession().putParameter("artikal", sklop);
                        getSession().putParameter("update", true);
                        showDialog(DodavanjeKomponente.class);
                    } else {
                        getSession().putParameter("dostavnica", dostavnica);
                        getSession().putParameter("update", true);
                        showDialog(Dodavanje.class);
                    }
                    refresh();
                }
            } else if (actionCommand.equals("brisanje")) {
                if (tabelaArtikli.getRowCount() != 0) {
                    // The whole deletion is one transaction. For a delivery note the totals and
                    // allocated stock change first, then the row is removed with the same
                    // EntityManager.
                    em.getTransaction().begin();
                    if (!parameter.equals(SASTAVNICA)) {
                        Artikalinterniracun art =
                            (Artikalinterniracun) tabelaArtikli.getSelectedEntity();
                        Interniracun racun =
                            em.find(Interniracun.class, dostavnica.getIdDok());
                        // Each total drops by quantity times price of the deleted row; for
                        // example, quantity 3 at izlCena 10.0 takes 30 off the output value. The
                        // base is the dostavnica field, and the result is set on the managed copy.
                        racun.setVredNaIzlazu(dostavnica.getVredNaIzlazu()
                                        .subtract(BDConverter.getIznos(art.getKolicina()
                                                    * art.getIzlCena())));
                        racun.setVredNaUlazu(dostavnica.getVredNaUlazu()
                                        .subtract(BDConverter.getIznos(art.getKolicina()
                                                    * art.getUlCena())));

                        // This is the stock row for the product in the issuing unit. When
                        // parameter INT_NAL_FORM_ALOC is "true", its allocated quantity drops by
                        // the deleted quantity, so 10 allocated minus 3 leaves 7.
                        Stanje stanjeIzlaz = em.find(Stanje.class,
                                new StanjePK(art.getId().getSfrProizvod(),
                                    dostavnica.getIzlaznaRJ()));

                        if (PzParameter.getParameterValue("INT_NAL_FORM_ALOC").equals("true")) {
                            stanjeIzlaz.setAlocKolicina(stanjeIzlaz.getAlocKolicina()
                                        - art.getKolicina());
                        }

                        // Keeps the managed copy with the new totals, so a later deletion
                        // subtracts from them and not from stale values.
                        dostavnica = racun;
                    }
                    tabelaArtikli.removeSelectedEntity(true, em);
                    em.getTransaction().commit();
                    // Runs only after a successful commit; if commit throws, the catch rolls back
                    // and commitRemove is skipped.
                    tabelaArtikli.commitRemove();
                    refresh();
                }
            } else if (actionCommand.equals("arhiva")) {

                if (tabelaArtikli.getRowCount() != 0) {
                    getSession().putParameter("dostavnica", dostavnica);
                    // Archiving receives the current delivery note through the session.
                    showDialog(Arhiviranje.class);
                }
            }
        } catch (Exception e1) {
            // Only the delete branch begins a transaction, so rollback is needed only for failures
            // there.
            if (em.getTransaction().isActive()) {
                em.getTransaction().rollback();
            }
            
            PzMysqlExceptionHandler.handle(this, e1);
        } finally {
            em.close();
        }
    }

    /**
     * Osvezava broj artikala u statusnoj liniji; za dostavnicu preracunava zbirna polja.
     */
    private void refresh() {
        // invokeLater runs this on the event thread after the current event finishes. Totals are
        // recalculated only for delivery notes, the only mode that has total fields.
        SwingUtilities.invokeLater(new Runnable() {

                public void run() {
                    brDok.setText(String.valueOf(tabelaArtikli.getRowCount()));
                    if (!parameter.equals(SASTAVNICA)) {

                        tabelaArtikli.calculateFields();
                    }
                }
            });
    }

    @Override
    protected void thisWindowClosing(WindowEvent evt) {
        ((PzDialogSastavnicaDostavnica) getParent()).initializeTable();
        super.thisWindowClosing(evt);

    }
}

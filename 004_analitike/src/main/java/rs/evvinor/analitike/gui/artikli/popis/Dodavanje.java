/*
 * Shows a dialog that adds one article line to a Popis document, or edits the line selected in its
 * table, and keeps the Popis totals visak, manjak and vrednostPopisa in step with the line. The
 * parent dialog shares the Popis, an update flag and the line table through session parameters
 * "popis", "update" and "table". The lookup field resolves an article either by code or by bar
 * code, depending on the POPIS_NACIN parameter. setEntity then fills the book values and the
 * counted values. onInsert or onUpdate sets the OK button's action command, and actionPerformed
 * dispatches on that command. Each save first removes the line's old contribution to the totals,
 * then adds the new one, all in a single transaction, and copies the totals back to the session
 * Popis before control returns to the parent.
 */
package rs.evvinor.analitike.gui.artikli.popis;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.math.BigDecimal;
import java.util.List;
import java.util.Vector;

import javax.persistence.EntityManager;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import rs.evvinor.db.PzEntity;
import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.PzEntityUtil;
import rs.evvinor.db.commons.PzParameter;
import rs.evvinor.db.entity.Artikal;
import rs.evvinor.db.entity.Artikalopstidokument;
import rs.evvinor.db.entity.Popis;
import rs.evvinor.db.entity.Stanje;
import rs.evvinor.db.entity.StanjePK;
import rs.evvinor.db.entity.Stanjeartikal;
import rs.evvinor.sifarnici.gui.PzArtikliBrowser;
import rs.evvinor.swing.PzButton;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzDialogInsert;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.PzPanelHeader;
import rs.evvinor.swing.PzScrollableTableEntity;
import rs.evvinor.swing.event.PzEntityChecker;
import rs.evvinor.swing.event.PzStanjeartikalChecker;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;
import rs.evvinor.swing.fields.PzDoubleField;
import rs.evvinor.swing.fields.PzFieldImpl;
import rs.evvinor.swing.fields.PzTextField;
import rs.evvinor.swing.util.PzSwingUtility;
import rs.evvinor.util.PzBarcodeParser;
import rs.evvinor.util.PzMathUtility;

public class Dodavanje extends PzDialogInsert {

    private PzPanel mainPanel;
    private PzPanel pnlNorth;
    private JLabel tgSA;
    private JLabel nazivSA;
    private JLabel tgNA;
    private JLabel nazivNA;
    private PzTextField sifraArtikla;
    private PzTextField txtNaziv;
    private JLabel jLabel7;
    private PzButton btnOk;
    private PzDoubleField knjigovodstvenaKol;
    private PzDoubleField knjigovodstvenaCena;
    private PzDoubleField kolicinaPopis;
    private PzDoubleField cenaPopis;
    private JLabel jLabel8;
    private JLabel jLabel9;
    private JLabel jLabel1;
    private JLabel jLabel10;
    private PzPanel pnlButtons;
    private PzPanelHeader header;
    private Popis popis;
    private Artikalopstidokument artpopis, artpopisStari;
    /**
     * Article last resolved by the lookup field in setEntity; the insert branch reads its
     * sfrProizvod and its radnajedinica key from here.
     */
    private Stanjeartikal artikal;
    private Stanje stanjeIzlaz;
    private double prethodnaKolicina;
    private double prethodnaUlCena;
    private double prethodniPDV;
    private boolean izmena;
    private Artikal art;
    /**
     * Unit of measure copied from the resolved article; it is stored on the new line at insert
     * time.
     */
    private String jedMere;
    /**
     * Value of the POPIS_NACIN parameter, read in initGUI; it decides how the lookup field finds
     * articles and what onUpdate shows in it.
     */
    private String nacin;
    private PzBarcodeParser barcodeParser;
    /** The quantity of the scale bar code read last (null for any other code). */
    private Object tezina;
    /**
     * Parameter name and its two recognised values; any other stored value leaves the lookup field
     * without a checker and the label with its initial text.
     */
    private final static String POPIS_NACIN = "POPIS_NACIN";
    private final static String POPIS_NACIN_SIFRA = "SIFRA";
    private final static String POPIS_NACIN_BARKOD = "BARKOD";

    /**
     * Auto-generated main method to display this JDialog
     */
    public static void main(String[] args) {
        // Builds the dialog on the Swing event thread with a bare frame; this constructor only
        // builds the GUI and reads no session parameters.
        SwingUtilities.invokeLater(new Runnable() {

            public void run() {
                JFrame frame = new JFrame();
                Dodavanje inst = new Dodavanje(frame);
                inst.setVisible(true);
            }
        });
    }

    public Dodavanje(JFrame frame) {
        super(frame);
        initGUI();
    }

    /**
     * Constructor used when a parent dialog opens this one; it reads the Popis and the update flag
     * from the session shared with that parent.
     */
    public Dodavanje(PzDialog dialog) {
        super(dialog);
        popis = ((Popis) getSession().getParameter("popis"));
        // Passes the Popis's radnajedinica to the lookup field so that article lookups are scoped
        // to that unit.
        sifraArtikla.setParamToPass(popis.getRadnajedinica());
        // Unboxes the session's "update" value, so the session must hold a non-null Boolean under
        // that key.
        izmena = (Boolean) getSession().getParameter("update");
        //ako je vodjenje po VP i prosnac moze samo prodajna na popisu
        try {
            // For a unit with gTip "V" and nacinVodjenja "PRNC", the counted price cannot be
            // edited and keeps the value filled by setEntity or onUpdate; a failure here is only
            // reported, and the dialog is still built.
            if (popis.getRadnajedinica().getgTip().equals("V") && popis.getRadnajedinica().getNacinVodjenja().equals("PRNC")) {
                cenaPopis.setEnabled(false);
            }
        } catch (Exception e) {
            PzMysqlExceptionHandler.handle(this, e);
        }
    }

    /**
     * Lays out the header, the field grid and the OK button, then reads nacin, loads the bar code
     * parser settings and installs the lookup checker; nacin must be read before
     * setDependentEntityChecker runs because that method switches on it, and any exception is only
     * printed.
     */
    protected void initGUI() {
        try {
            setTitle("DODAVANJE");
            {
                mainPanel = new PzPanel();
                mainPanel.setPaintGradient(true);

                GridBagLayout pnlMainLayout = new GridBagLayout();
                pnlMainLayout.columnWidths = new int[]{7};
                pnlMainLayout.rowHeights = new int[]{7, 264, 3};
                pnlMainLayout.columnWeights = new double[]{0.1};
                pnlMainLayout.rowWeights = new double[]{0.0, 0.0, 0.0};

                getContentPane().add(mainPanel, BorderLayout.CENTER);
                mainPanel.setLayout(pnlMainLayout);
                mainPanel.setPreferredSize(new java.awt.Dimension(439, 371));
                {
                    header = new PzPanelHeader();
                    header.setIcon(getHeaderIcon());
                    header.setTitle(getHeaderTitle());
                    mainPanel.add(header, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
                    header.setPreferredSize(new java.awt.Dimension(341, 70));
                    header.setOpaque(false);
                }
                {
                    pnlNorth = new PzPanel();
                    GridBagLayout pnlNorthLayout = new GridBagLayout();
                    mainPanel.add(pnlNorth, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
                    pnlNorthLayout.rowWeights = new double[]{0.0, 0.1, 0.0, 0.0, 0.0, 0.0};
                    pnlNorthLayout.columnWeights = new double[]{0.0, 0.0, 0.0, 0.1};
                    pnlNorthLayout.columnWidths = new int[]{0, 0, 9, 20};
                    pnlNorthLayout.rowHeights = new int[]{7, 7, 7, 7, 7, 7};
                    pnlNorth.setLayout(pnlNorthLayout);
                    pnlNorth.setOpaque(false);
                    pnlNorth.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
                    {
                        tgSA = new JLabel();
                        // A gridy of -1 is GridBagConstraints.RELATIVE, so these four empty labels
                        // take their rows from the components added before them rather than from
                        // fixed rows.
                        pnlNorth.add(tgSA, new GridBagConstraints(2, -1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 10), 0, 0));
                        tgSA.setText("");
                    }
                    {
                        nazivSA = new JLabel();
                        pnlNorth.add(nazivSA, new GridBagConstraints(2, -1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
                        nazivSA.setText("");
                    }
                    {
                        nazivNA = new JLabel();
                        pnlNorth.add(nazivNA, new GridBagConstraints(2, -1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
                        nazivNA.setText("");
                    }
                    {
                        tgNA = new JLabel();
                        pnlNorth.add(tgNA, new GridBagConstraints(2, -1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 10), 0, 0));
                        tgNA.setText("");
                    }
                    {
                        jLabel10 = new JLabel();
                        pnlNorth.add(jLabel10, new GridBagConstraints(1, 5, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 10), 0, 0));
                        jLabel10.setText("Cena na popisu");
                    }
                    {
                        knjigovodstvenaKol = new PzDoubleField();
                        pnlNorth.add(knjigovodstvenaKol, new GridBagConstraints(2, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 3, 0), 0, 0));
                        knjigovodstvenaKol.setPreferredSize(new java.awt.Dimension(100, 24));
                        // The book quantity and book price are display-only and skipped by focus
                        // traversal, so the keyboard moves from the lookup field to the counted
                        // fields.
                        knjigovodstvenaKol.setEditable(false);
                        knjigovodstvenaKol.setFocusable(false);
                    }
                    {
                        knjigovodstvenaCena = new PzDoubleField();
                        pnlNorth.add(knjigovodstvenaCena, new GridBagConstraints(2, 3, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 3, 0), 0, 0));
                        knjigovodstvenaCena.setPreferredSize(new java.awt.Dimension(100, 24));
                        knjigovodstvenaCena.setEditable(false);
                        knjigovodstvenaCena.setFocusable(false);
                    }
                    {
                        kolicinaPopis = new PzDoubleField();
                        pnlNorth.add(kolicinaPopis, new GridBagConstraints(2, 4, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 3, 0), 0, 0));
                        kolicinaPopis.setPreferredSize(new java.awt.Dimension(100, 24));
                    }
                    {
                        cenaPopis = new PzDoubleField();
                        pnlNorth.add(cenaPopis, new GridBagConstraints(2, 5, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 3, 0), 0, 0));
                        cenaPopis.setPreferredSize(new java.awt.Dimension(100, 24));
                    }
                    {
                        jLabel7 = new JLabel();
                        pnlNorth.add(jLabel7, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 10), 0, 0));
                        jLabel7.setText("Šifra");
                    }
                    {
                        sifraArtikla = new PzTextField();
                        pnlNorth.add(sifraArtikla, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 3, 0), 0, 0));
                        sifraArtikla.setPreferredSize(new java.awt.Dimension(60, 24));
                        sifraArtikla.setFKField(Stanjeartikal.class, PzArtikliBrowser.class, true, null);
                    }
                    {
                        jLabel1 = new JLabel();
                        pnlNorth.add(jLabel1, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 10), 0, 0));
                        jLabel1.setText("Knjigovodstvena količina");
                    }
                    {
                        jLabel8 = new JLabel();
                        pnlNorth.add(jLabel8, new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 10), 0, 0));
                        jLabel8.setText("Knjigovodstvena cena");
                    }
                    {
                        jLabel9 = new JLabel();
                        pnlNorth.add(jLabel9, new GridBagConstraints(1, 4, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 10), 0, 0));
                        jLabel9.setText("Količina na popisu");
                    }
                    {
                        txtNaziv = new PzTextField();
                        txtNaziv.setEditable(false);
                        txtNaziv.setFocusable(false);
                        // The article name spans two columns, so it also covers the stretching
                        // fourth column.
                        pnlNorth.add(txtNaziv, new GridBagConstraints(2, 1, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 3, 0), 0, 0));
                    }
                }
                {
                    pnlButtons = new PzPanel();
                    GridBagLayout pnlButtonsLayout = new GridBagLayout();
                    // The negative top inset pulls the button panel up into the fixed-height
                    // 264-pixel row above it.
                    mainPanel.add(pnlButtons, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.NORTH, GridBagConstraints.NONE, new Insets(-60, 0, 0, 0), 0, 0));
                    pnlButtons.setLayout(pnlButtonsLayout);
                    pnlButtons.setOpaque(false);
                    {
                        btnOk = new PzButton();
                        pnlButtons.add(btnOk, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
                        btnOk.setText("OK");
                        btnOk.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/analitike/resource/img/check.png")));
                        btnOk.setSize(100, 40);
                        btnOk.setPreferredSize(new java.awt.Dimension(130, 33));
                        // The dialog itself handles the click; which branch of actionPerformed
                        // runs depends on the command set by onInsert or onUpdate.
                        btnOk.addActionListener(this);
                    }
                    pnlButtonsLayout.rowWeights = new double[]{0.1};
                    pnlButtonsLayout.rowHeights = new int[]{7};
                    pnlButtonsLayout.columnWeights = new double[]{0.0};
                    pnlButtonsLayout.columnWidths = new int[]{439};
                }

            }
            // Falls back to SIFRA, meaning lookup by article code, when the parameter has no
            // stored value.
            nacin = PzParameter.getParameterValue(POPIS_NACIN, POPIS_NACIN_SIFRA);
            barcodeParser = new PzBarcodeParser();
            // Scale bar code rules must be loaded here, before the bar code checker calls
            // isTezinskiBarkod.
            barcodeParser.loadSettingsFromDB();
            setDependentEntityChecker();
            pack();
            setRestorable(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens one EntityManager per click; each branch closes it in its finally block and rolls back
     * any transaction still active after a failure.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        PzEntityUtil.currentType = "POPIS";
        EntityManager em = PzEntityManager.getEm();
        String actionCommand = ((PzButton) e.getSource()).getActionCommand();
        if (actionCommand.equals("insert")) {
            try {
                // Checks again at save time that this sfrProizvod has no line yet in this Popis,
                // so the insert branch never adds a second line for the same article.
                List<?> vd = artikliNaPopisu(em, artikal.getId().getSfrProizvod());
                // potrebno je proveriti da li artikal vec postoji na popisu
                if (vd.size() > 0) {
                    PzSwingUtility.showErrorMessage(SwingUtilities.getRoot(this), "Artikal već postoji na popisu");
                    return;
                }

                // Book state is keyed by article code and the Popis's radnajedinica.
                stanjeIzlaz = PzEntityManager.find(Stanje.class, new StanjePK(artikal.getId().getSfrProizvod(), popis.getRadnajedinica()));

                // For a "V"/"PRNC" unit, the save is refused when no Stanje exists or when its
                // prosNabCena is zero. For any other unit a missing Stanje is accepted.
                if (stanjeIzlaz == null) {
                    if (popis.getRadnajedinica().getgTip().equals("V") && popis.getRadnajedinica().getNacinVodjenja().equals("PRNC")) {
                        PzSwingUtility.showErrorMessage(SwingUtilities.getRoot(this), "Za traženi artikal nije definisana prosečna nabavna cena.");
                        return;
                    }
                } else if (stanjeIzlaz.getProsNabCena().doubleValue() == 0 && popis.getRadnajedinica().getgTip().equals("V") && popis.getRadnajedinica().getNacinVodjenja().equals("PRNC")) {
                    PzSwingUtility.showErrorMessage(SwingUtilities.getRoot(this), "Traženi artikal NEMA DEFINISANU prosečnu nabavnu cenu.");
                    return;
                }

                // A single transaction covers both the table insert of the line and the changes to
                // the Popis totals, so they commit or roll back together.
                em.getTransaction().begin();

                // Works on the managed Popis loaded by this EntityManager; the session copy popis
                // is only brought up to date after the commit.
                Popis p = em.find(Popis.class, popis.getIdDok());
                Artikalopstidokument artpopis = new Artikalopstidokument();
                // kolicina holds the counted quantity and kolicinaBaza the book quantity;
                // cenaBezPoreza takes the book price and cenaSaPorezom the counted price, and only
                // the counted price is used in the totals below.
                artpopis.init(artikal, popis);
                artpopis.setArtikal(em.find(Artikal.class, artikal.getId().getSfrProizvod()));
                artpopis.setKolicina(kolicinaPopis.getVal());
                artpopis.setKolicinaBaza(knjigovodstvenaKol.getVal());
                artpopis.setJm(jedMere);
                artpopis.setProcRabata(0.0);
                artpopis.setCenaBezPoreza(knjigovodstvenaCena.getVal());
                artpopis.setCenaSaPorezom(cenaPopis.getVal());

                ((PzScrollableTableEntity) getSession().getParameter("table")).insert(artpopis, em);
                // Example: book quantity 10, counted 12, price 50 adds 100 to visak and 600 to
                // vrednostPopisa. Counted 7 instead adds 150 to manjak and 350 to the value. Equal
                // quantities fall into the manjak branch and add zero.
                if (artpopis.getKolicina() - artpopis.getKolicinaBaza() > 0) {
                    p.setVisak(p.getVisak().add(PzMathUtility.roundToBigDecimal((artpopis.getKolicina() - artpopis.getKolicinaBaza()) * artpopis.getCenaSaPorezom())));
                } else {
                    p.setManjak(p.getManjak().add(PzMathUtility.roundToBigDecimal((artpopis.getKolicinaBaza() - artpopis.getKolicina()) * artpopis.getCenaSaPorezom())));
                }
                p.setVrednostPopisa(p.getVrednostPopisa().add(PzMathUtility.roundToBigDecimal(artpopis.getKolicina() * artpopis.getCenaSaPorezom())));

                em.getTransaction().commit();

                ((PzScrollableTableEntity) getSession().getParameter("table")).commitInsert();
                // Copies the new totals into the session Popis so the parent dialog sees them
                // without reloading.
                popis.setVisak(p.getVisak());
                popis.setManjak(p.getManjak());
                popis.setVrednostPopisa(p.getVrednostPopisa());
                // Closes this dialog first and then hands control back to the parent through
                // runDodavanje.
                dispose();
                ((PzDialogPopis) getParentDialog()).runDodavanje();
            } catch (Exception ex) {
                // Rolls back only a transaction that is still open; a failure before begin or
                // after commit has nothing to undo.
                if (em.getTransaction().isActive()) {
                    em.getTransaction().rollback();
                }
                PzMysqlExceptionHandler.handle(this, ex);
            } finally {
                em.close();
            }
        } else if (actionCommand.equals("update")) {
            // The old quantity and price are kept outside the try block so the catch block can put
            // them back on the table's entity.
            Artikalopstidokument at = null;
            double staraKolicina = 0;
            double staraCena = 0;
            boolean sacuvano = false;
            try {
                // Edits the very line object held by the table, in place, so its fields are
                // changed before the transaction begins.
                at = (Artikalopstidokument) ((PzScrollableTableEntity) getSession().getParameter("table")).getSelectedEntity();
                staraKolicina = at.getKolicina();
                staraCena = at.getCenaSaPorezom();
                // Recomputes the line's old contribution with the same formulas used at insert
                // time, so that subtracting it leaves the totals as if the line were absent.
                BigDecimal prethodniVisak = new BigDecimal(0);
                BigDecimal prethodniManjak = new BigDecimal(0);
                BigDecimal prethodnaVrednost = new BigDecimal(0);
                if (at.getKolicina() - at.getKolicinaBaza() > 0) {
                    prethodniVisak = PzMathUtility.roundToBigDecimal((at.getKolicina() - at.getKolicinaBaza()) * at.getCenaSaPorezom());
                } else {
                    prethodniManjak = PzMathUtility.roundToBigDecimal((at.getKolicinaBaza() - at.getKolicina()) * at.getCenaSaPorezom());
                }
                prethodnaVrednost = PzMathUtility.roundToBigDecimal(at.getKolicina() * at.getCenaSaPorezom());
                at.setCenaSaPorezom(cenaPopis.getVal());
                at.setKolicina(kolicinaPopis.getVal());

                em.getTransaction().begin();
                Popis p = em.find(Popis.class, popis.getIdDok());
                // Example: an old line with book 10, counted 12, price 50 takes 100 off visak and
                // 600 off the value. Changed to counted 8, it then adds 100 to manjak and 400 to
                // the value.
                p.setVisak(p.getVisak().subtract(prethodniVisak));
                p.setManjak(p.getManjak().subtract(prethodniManjak));
                p.setVrednostPopisa(p.getVrednostPopisa().subtract(prethodnaVrednost));

                at.setCenaSaPorezom(cenaPopis.getVal());
                at.setKolicina(kolicinaPopis.getVal());
                
                ((PzScrollableTableEntity) getSession().getParameter("table")).updateSelectedEntity(at, em);
                if (at.getKolicina() - at.getKolicinaBaza() > 0) {
                    p.setVisak(p.getVisak().add(PzMathUtility.roundToBigDecimal((at.getKolicina() - at.getKolicinaBaza()) * at.getCenaSaPorezom())));
                } else {
                    p.setManjak(p.getManjak().add(PzMathUtility.roundToBigDecimal((at.getKolicinaBaza() - at.getKolicina()) * at.getCenaSaPorezom())));
                }
                p.setVrednostPopisa(p.getVrednostPopisa().add(PzMathUtility.roundToBigDecimal(at.getKolicina() * at.getCenaSaPorezom())));
                
                em.getTransaction().commit();

                // Set only after the commit, so the catch block reverts the in-memory values only
                // when nothing was saved.
                sacuvano = true;
                ((PzScrollableTableEntity) getSession().getParameter("table")).commitUpdate();
                popis.setVisak(p.getVisak());
                popis.setManjak(p.getManjak());
                popis.setVrednostPopisa(p.getVrednostPopisa());
                dispose();
                ((PzDialogPopis) getParentDialog()).runDodavanje();

            } catch (Exception ex) {
                // Puts the entity shown in the table back to its old quantity and price, because
                // they were overwritten before the save failed.
                if (at != null && !sacuvano) {
                    at.setKolicina(staraKolicina);
                    at.setCenaSaPorezom(staraCena);
                }
                if(em.getTransaction().isActive()) {
                    em.getTransaction().rollback();
                }
                PzMysqlExceptionHandler.handle(this, ex);
            } finally {
                em.close();
            }

        }
    }

    /**
     * Makes the OK button run the insert branch of actionPerformed.
     */
    @Override
    protected void onInsert() {
        btnOk.setActionCommand("insert");
    }

    /**
     * Makes OK run the update branch and fills the fields from the selected line; the lookup field
     * is disabled so the line's article cannot be changed.
     */
    @Override
    protected void onUpdate() {
        btnOk.setActionCommand("update");
        Artikalopstidokument at = (Artikalopstidokument) ((PzScrollableTableEntity) getSession().getParameter("table")).getSelectedEntity();
        sifraArtikla.setEnabled(false);
        // Shows the line's code or its article's bar code, matching the lookup mode set by nacin.
        if (nacin.equals(POPIS_NACIN_SIFRA)) {
            sifraArtikla.setVal(at.getSifra());
        } else if (nacin.equals(POPIS_NACIN_BARKOD)) {
            sifraArtikla.setVal(at.getArtikal().getBarKod());
        }
        txtNaziv.setVal(at.getNaziv());
        kolicinaPopis.setVal(at.getKolicina());
        kolicinaPopis.requestFocus();
        knjigovodstvenaCena.setVal(at.getCenaBezPoreza());
        knjigovodstvenaKol.setVal(at.getKolicinaBaza());
        cenaPopis.setVal(at.getCenaSaPorezom());
        kolicinaPopis.setVal(at.getKolicina());
    }

    /**
     * Receives the article resolved by the lookup field; a null entity is ignored and leaves the
     * fields as they are.
     */
    @Override
    public void setEntity(PzEntity entity, Component component) {
        if (entity == null) {
            return;
        }

        // Stored before the duplicate check, so artikal holds the new article even when the method
        // returns early.
        artikal = (Stanjeartikal) entity;

        EntityManager em = null;
        try {
            // ako je artikal vec na popisu, selektuje se u tabeli i otvara izmena
            em = PzEntityManager.getEm();
            // If the article already has a line in this Popis, that line is selected and scrolled
            // into view. When the row is found, this dialog closes and the parent opens its edit
            // dialog; when it is not found, the dialog stays open with its fields unchanged.
            List<?> v = artikliNaPopisu(em, artikal.getId().getSfrProizvod());
            if (v.size() > 0) {
                PzSwingUtility.showErrorMessage(SwingUtilities.getRoot(this), "Artikal već postoji na popisu");
                PzScrollableTableEntity tbl = (PzScrollableTableEntity) getSession().getParameter("table");
                boolean found = false;
                for (int i = 0; i < tbl.getRowCount() && !found; i++) {
                    // Compares each table row with the first existing line returned by the query,
                    // by sfrProizvod.
                    if (((Artikalopstidokument) v.get(0)).getId().getSfrProizvod().equals(((Artikalopstidokument) tbl.getEntity(i)).getId().getSfrProizvod())) {
                        tbl.setRowSelectionInterval(i, i);
                        tbl.scrollRowToVisible(i);
                        found = true;
                        break;
                    }
                }
                if (found) {
                    dispose();
                    ((PzDialogPopis) getParentDialog()).runIzmena();
                }
                return;
            }

        } catch (Exception ex) {
            PzMysqlExceptionHandler.handle(ex);
        } finally {
            if (em != null) {
                em.close();
            }
        }

        // The component is expected to be the lookup field itself; it is rewritten so it shows the
        // resolved code or bar code.
        PzFieldImpl sfrField = (PzFieldImpl) component;
        if (nacin.equals(POPIS_NACIN_SIFRA)) {
            sfrField.setVal(artikal.getId().getSfrProizvod());
        } else if (nacin.equals(POPIS_NACIN_BARKOD)) {
            // In bar code mode, an article without a bar code is rejected before any value field
            // is filled, so those fields keep their earlier values.
            if (artikal.getBarKod() == null || "".equals(artikal.getBarKod())) {
                PzSwingUtility.showErrorMessage(this, "Izabrani artikal ne možete dodati na popis pošto nema podešen bar kod. Podesite mu bar kod.");
                return;
            }
            sfrField.setVal(artikal.getBarKod());
        }

        // Counted quantity and price start at the book values (the quantity at a scale bar code's
        // weight), so confirming without changes gives zero excess or shortage.
        jedMere = artikal.getJedMere();
        knjigovodstvenaKol.setVal(artikal.getKolicina());
        knjigovodstvenaCena.setVal(artikal.getProdCena());
        kolicinaPopis.setVal(tezina != null ? tezina : artikal.getKolicina());
        cenaPopis.setVal(artikal.getProdCena());
        
        txtNaziv.setVal(artikal.getNaziv());
    }

    @Override
    protected void setHeaderOnInsert() {
        setHeaderTitle("Dodavanje artikla");
        setHeaderIcon("rs/evvinor/analitike/resource/img/product_add.png");
    }

    @Override
    protected void setHeaderOnUpdate() {
        setHeaderTitle("Ispravka na artiklu");
        setHeaderIcon("rs/evvinor/analitike/resource/img/product_edit.png");
    }

    /**
     * Installs the lookup for the current nacin: a query by bar code in BARKOD mode, or a
     * PzStanjeartikalChecker scoped to the Popis's radnajedinica in SIFRA mode.
     */
    void setDependentEntityChecker() {
        if (nacin.equals(POPIS_NACIN_BARKOD)) {
            jLabel7.setText("Bar kod:");
            sifraArtikla.setEntityChecker(new PzEntityChecker() {

                @Override
                public PzEntity getEntity() {
                    EntityManager em = null;
                    try {
                        // odvjanje količine od barkoda vagom
                        tezina = null;
                        // For a scale bar code, the field text is replaced by the code part and
                        // the quantity part is saved in tezina. The query below then matches
                        // barKod against that code part.
                        if (barcodeParser.isTezinskiBarkod(sifraArtikla.getText())) {
                            String sfr = sifraArtikla.getText();
                            sifraArtikla.setText((String) barcodeParser.getValue(sfr, PzBarcodeParser.SIFRA));
                            tezina = barcodeParser.getValue(sfr, PzBarcodeParser.KOLICINA);
                        }

                        em = PzEntityManager.getEm();
                        // Limits the match to the Popis's unit through oznRj and takes the first
                        // row when several articles share a bar code.
                        List<?> rezultat = em.createQuery(
                                "SELECT a FROM Stanjeartikal a WHERE a.barKod = :barKod AND a.id.oznRj = :oznRj")
                                .setParameter("barKod", String.valueOf(sifraArtikla.getVal()))
                                .setParameter("oznRj", popis.getRadnajedinica().getId().getOznRj())
                                .getResultList();
                        if (rezultat.isEmpty()) {
                            return null;
                        }
                        return (Stanjeartikal) rezultat.get(0);
                    } catch (ArrayIndexOutOfBoundsException e) {
                        // do nothing
                    } catch (Exception e) {
                        PzMysqlExceptionHandler.handle(Dodavanje.this, e);
                    } finally {
                        if (em != null) {
                            em.close();
                        }
                    }

                    return null;
                }
            });
        } else if (nacin.equals(POPIS_NACIN_SIFRA)) {
            jLabel7.setText("Šifra:");
            sifraArtikla.setEntityChecker(new PzStanjeartikalChecker(sifraArtikla, ((Popis) getSession().getParameter("popis")).getRadnajedinica()));
        }
    }

    /**
     * Returns the lines of this Popis (its idDok) for the given product code, or an empty list;
     * both setEntity and the insert branch use it as the duplicate check.
     */
    private List<?> artikliNaPopisu(EntityManager em, Object sfrProizvod) {
        return em.createQuery("Select a from Artikalopstidokument a where a.id.sfrProizvod = :sfrProizvod and a.id.idDok = :idDok")
                .setParameter("sfrProizvod", sfrProizvod)
                .setParameter("idDok", popis.getIdDok())
                .getResultList();
    }

    /**
     * Returns instance of this dialog needed for GUI builder.
     */
    public static Object getGUIBuilderInstance() {
        // Uses the Boolean constructor, which builds no GUI and reads no session parameters.
        return new Dodavanje(Boolean.FALSE);
    }

    /**
     * Needed for GUI builder
     */
    public Dodavanje(Boolean initGUI) {
    }

    /**
     * The dialog is always allowed to be shown.
     */
    @Override
    public boolean shouldBeShown() {
        return true;
    }
}

/*
 * A dialog for entering a debit or credit entry (a Zapisnik) against a supplier, tied to one
 * archived, non-cancelled Kalkulacija of that supplier. Session parameters set the mode:
 * "parameter" picks debit or credit wording and subtype, and "update" picks a new entry or an
 * edit. setEntity takes the chosen Komitent or Kalkulacija and fills the amount fields, while
 * onUpdate loads an existing Zapisnik instead. The OK button validates the form, builds the
 * Zapisnik with tax rows copied from tablePorez, archives it through ZaduzenjeOdobrenjeEngine and
 * removes it from tableDialogZaduzenje. Closing the window any other way can keep the unfinished
 * entry in that table as a draft, and two marker flags stop this from happening twice.
 */
package rs.evvinor.analitike.gui.knjiznoZaduzenjeRazduzenje;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.WindowEvent;
import java.util.Vector;

import javax.persistence.EntityManager;
import javax.persistence.Query;
import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import org.eclipse.persistence.indirection.IndirectList;
import org.jdesktop.application.Application;

import rs.evvinor.db.PzEntity;
import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.entity.Faktura;
import rs.evvinor.db.entity.Kalkulacija;
import rs.evvinor.db.entity.Komitent;
import rs.evvinor.db.entity.Taksaopstidokument;
import rs.evvinor.db.entity.Zapisnik;
import rs.evvinor.globals.TipDokumentConfig;
import rs.evvinor.sifarnici.gui.PzDialogKomintenti;
import rs.evvinor.swing.PzButton;
import rs.evvinor.swing.PzButtonPanel;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzDialogInsert;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.PzPanelHeader;
import rs.evvinor.swing.PzTable;
import rs.evvinor.swing.custom.PzTablePorez;
import rs.evvinor.swing.event.PzButtonPanelSelectionListener;
import rs.evvinor.swing.event.PzEntityChecker;
import rs.evvinor.swing.fields.PzDateField;
import rs.evvinor.swing.fields.PzDoubleField;
import rs.evvinor.swing.fields.PzFieldIndikator;
import rs.evvinor.swing.fields.PzTextArea;
import rs.evvinor.swing.fields.PzTextField;
import rs.evvinor.swing.util.PzSwingUtility;

/**
 * Insert/update dialog whose fields split into Swing components and working state: komitent, k and
 * opstiDokZapisnik are filled from lookups or the session and read by both the OK handler and
 * thisWindowClosing.
 */
public class DodavanjeDobavljaci extends PzDialogInsert {
    private PzPanelHeader pzPanelHeader1;
    private PzPanel pnlButton;
    private PzPanel pnlPorez;
    private JScrollPane jScrollPane1;
    private JLabel jLabel4;
    private JLabel jLabel5;
    private JRadioButton rbtnSaPravomNaOdbitak;
    private JRadioButton rbtnOslobodjen;
    private JRadioButton rbtnBezPrava;
    private PzButtonPanel pnlRbtn;
    private PzDoubleField txtIznos;
    private PzDoubleField txtOstajeZaUplatu;
    private PzDoubleField txtDoSadaPlaceno;
    private PzDoubleField txtIznosFakture;
    private PzTextField txtOznFakture;
    private JLabel jLabel6;
    private JLabel jLabel3;
    private JLabel jLabel2;
    private PzPanel pnlLevi;
    private PzDoubleField txtObracunato;
    private JLabel jLabel1;
    private PzTablePorez tablePorez;
    private PzButton btnCancel;
    private PzButton btnOK;
    private PzPanel pnlGlavni;
    private ButtonGroup btnGroupPorez;
    private Faktura f;
    /**
     * Scratch list, rebuilt from tablePorez.getPorezi() on every save before its rows are copied
     * into the Zapisnik.
     */
    private IndirectList lista;
    private PzFieldIndikator indIznos;
    private PzFieldIndikator indOznFakture;
    /**
     * Null until a supplier is chosen in setEntity or loaded in onUpdate; the OK handler and the
     * document entity checker both test it for null.
     */
    private Komitent komitent;
    /**
     * Set by setEntity for any non-Komitent entity and by onUpdate from the stored kalkulacija id;
     * the insert branch requires it to be non-null.
     */
    private Kalkulacija k;
    private PzTable tableDialogSadrzaj;
    /**
     * Record being built; created empty in the dialog constructor for new entries and replaced by
     * the session's record in onUpdate.
     */
    private Zapisnik opstiDokZapisnik;
    /**
     * Loop variable for the tax row being attached to the Zapisnik.
     */
    private Taksaopstidokument taksaO;
    private JLabel lblObveznikPDV;
    private PzTextArea txtKomentar;
    private JScrollPane jScrollPane2;
    private PzTextField txtNazivKomitenta;
    private PzFieldIndikator indSfrKomitenta;
    private JLabel jLabel7;
    private JLabel lblSifra;
    private PzDateField txtDate;
    private PzTextField txtSfrKomitenta;
    private PzPanel panelKomentar;
    /**
     * Copy of the session's "update" parameter; it is unboxed when compared with false, so the
     * session has to supply it.
     */
    private Boolean izmena;
    /**
     * Becomes true only after a successful archive, so thisWindowClosing does not offer to store a
     * draft afterwards.
     */
    private boolean markerArhiviraj;
    /**
     * "Zaduzenje" in any letter case means a debit; every other value is treated as a credit
     * (odobrenje).
     */
    private String parameter;
    /**
     * Owner table that receives drafts via insert/updateSelectedEntity and loses the entry via
     * removeSelectedEntity once archived.
     */
    private PzTable tableDialogZaduzenje;
    /**
     * Set at the end of thisWindowClosing, so a later closing event skips all saving.
     */
    private boolean markerDialogClose;

    /**
     * Standalone launch on the Swing event thread with a bare JFrame owner.
     */
    public static void main(String[] args) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                JFrame frame = new JFrame();
                DodavanjeDobavljaci inst = new DodavanjeDobavljaci(frame);
                inst.setVisible(true);
            }
        });
    }

    /**
     * Passes straight to the superclass and reads no session data, so izmena and opstiDokZapisnik
     * stay unset here.
     */
    public DodavanjeDobavljaci(JFrame frame) {
        super(frame);
    }

    /**
     * Constructor used when opened from another dialog; it reads the update flag from the session
     * before the GUI is built.
     */
    public DodavanjeDobavljaci(PzDialog dialog) {
        super(dialog);
        izmena = (Boolean) getSession().getParameter("update");
        markerArhiviraj = false;
        // Only a new entry gets an empty Zapisnik here; in update mode onUpdate supplies the
        // record.
        if (izmena == false) {
            opstiDokZapisnik = new Zapisnik();
        }
        tableDialogSadrzaj = (PzTable) getSession().getParameter("tableDialogSadrzaj");
    }

    /**
     * Runs first in initGUI, because the title choice below needs parameter, and it must be
     * non-null there.
     */
    private void init() {
        parameter = (String) getSession().getParameter("parameter");
        izmena = (Boolean) getSession().getParameter("update");
        tableDialogZaduzenje = (PzTable) getSession().getParameter("tableDialogZaduzenje");
    }

    /**
     * Builds the header, button row, a left panel of document fields, a right tax panel and a
     * comment area. Any exception is only printed, so the dialog can open half built.
     */
    protected void initGUI() {
        try {
            init();
            {
                pzPanelHeader1 = new PzPanelHeader();
                getContentPane().add(pzPanelHeader1, BorderLayout.NORTH);
                // "Zaduzenje" in any case gives the debit titles; any other value gives the credit
                // titles.
                if (parameter.equalsIgnoreCase("Zaduzenje")) {
                    pzPanelHeader1.setTitle("Unos zaduženja za dobavljača");
                    setTitle("Zaduženje dobavljača");
                } else {
                    pzPanelHeader1.setTitle("Unos odobrenja za dobavljača");
                    setTitle("Odobrenje dobavljača");
                }
            }
            {
                pnlButton = new PzPanel();
                getContentPane().add(pnlButton, BorderLayout.SOUTH);
                pnlButton.setPreferredSize(new java.awt.Dimension(694, 56));
                btnOK = new PzButton();
                pnlButton.add(btnOK);
                btnOK.setName("btnOK");
                btnOK.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/analitike/resource/img/check.png")));
                btnOK.addActionListener(this);
                // The "insert" command routes the OK button to the save branch of actionPerformed;
                // onInsert sets it again.
                btnOK.setActionCommand("insert");
                btnOK.setText("Kraj");
            }
            {
                btnCancel = new PzButton();
                pnlButton.add(btnCancel);
                btnCancel.setName("btnCancel");
                btnCancel.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/analitike/resource/img/forbidden.png")));
                btnCancel.addActionListener(this);
                // "nazad" makes actionPerformed dispose the dialog without saving.
                btnCancel.setActionCommand("nazad");
            }
            {
                pnlGlavni = new PzPanel();
                GridBagLayout pnlGlavniLayout = new GridBagLayout();
                getContentPane().add(pnlGlavni, BorderLayout.CENTER);
                // Row 0 and column 0 are fixed at 331 and 478 pixels with weight 0, while row 1
                // (comments) and column 1 (taxes) carry weight 0.1 and take any extra space.
                pnlGlavniLayout.rowWeights = new double[]{0.0, 0.1};
                pnlGlavniLayout.rowHeights = new int[]{331, 7};
                pnlGlavniLayout.columnWeights = new double[]{0.0, 0.1};
                pnlGlavniLayout.columnWidths = new int[]{478, 7};
                pnlGlavni.setLayout(pnlGlavniLayout);

                {
                    pnlPorez = new PzPanel();
                    pnlGlavni.add(pnlPorez, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                    // With a null layout the GridBagConstraints passed to add below are ignored;
                    // setBounds alone places the children.
                    pnlPorez.setLayout(null);
                    {
                        jScrollPane1 = new JScrollPane();
                        pnlPorez.add(jScrollPane1, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 5), 0, 0));
                        jScrollPane1.setBounds(0, 0, 396, 254);
                        {
                            // Tax table of Taksaopstidokument rows, edited through PzDialogPorez;
                            // its rows become the Zapisnik's tax entries on save.
                            tablePorez = new PzTablePorez(Taksaopstidokument.class, PzDialogPorez.class, true);
                            jScrollPane1.setViewportView(tablePorez);
                            tablePorez.setPreferredSize(new java.awt.Dimension(378, 214));
                            tablePorez.init();
                        }
                    }
                    {
                        jLabel1 = new JLabel();
                        pnlPorez.add(jLabel1);
                        jLabel1.setName("jLabel1");
                        jLabel1.setBounds(0, 264, 66, 16);
                    }
                    // Read-only total that the tax table computes from the expression "$2$+$3$".
                    // The OK handler compares it with txtIznos, and setObracunato adds to it.
                    txtObracunato = tablePorez.createExpresionField("$2$+$3$");
                    pnlPorez.add(txtObracunato, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.NORTH, GridBagConstraints.NONE, new Insets(12, 0, 0, 0), 0, 0));
                    txtObracunato.setEditable(false);
                    txtObracunato.setFocusable(false);
                    txtObracunato.setBounds(68, 260, 121, 26);
                }
            }
            {
                pnlLevi = new PzPanel();
                pnlGlavni.add(pnlLevi, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                pnlLevi.setLayout(null);
                {
                    jLabel2 = new JLabel();
                    pnlLevi.add(jLabel2);
                    jLabel2.setBounds(9, 79, 106, 16);
                    jLabel2.setName("jLabel2");
                }
                {
                    jLabel3 = new JLabel();
                    pnlLevi.add(jLabel3);
                    jLabel3.setBounds(9, 113, 106, 16);
                    jLabel3.setName("jLabel3");
                }
                {
                    jLabel4 = new JLabel();
                    pnlLevi.add(jLabel4);
                    jLabel4.setBounds(8, 148, 90, 16);
                    jLabel4.setName("jLabel4");
                }
                {
                    jLabel5 = new JLabel();
                    pnlLevi.add(jLabel5);
                    jLabel5.setBounds(8, 183, 87, 16);
                    jLabel5.setName("jLabel5");
                }
                {
                    jLabel6 = new JLabel();
                    pnlLevi.add(jLabel6);
                    jLabel6.setBounds(8, 218, 160, 16);
                    jLabel6.setName("jLabel6");
                }
                {
                    txtOznFakture = new PzTextField();
                    // Resolves the typed document mark to an entity. Without a chosen supplier it
                    // returns null.
                    txtOznFakture.setEntityChecker(new PzEntityChecker() {
                        @Override
                        public PzEntity getEntity() {
                            if (komitent == null) {
                                return null;
                            }
                            // Matches an archived (arhiviran = 1), non-cancelled (storno = 0)
                            // document of this supplier with the typed mark, either a Kalkulacija
                            // of the faktura subtype or a shipment record (ZAPISNIK_OTPREMNICE).
                            String query = "SELECT k FROM Kalkulacija k " + "WHERE k.arhiviran = 1 " + "AND " + "k.storno = 0 " + "AND " + "((k.tip=:kalk AND k.podTip=:kalkFakt) " + "OR k.tip=:zapOtp) " + "AND k.oznDokumenta= :oznDok AND k.komitent.sfrKomitent= :sfrKom";
                            EntityManager em = PzEntityManager.getEm();
                            Query q = em.createQuery(query).
                                    setParameter("oznDok", txtOznFakture.getVal()).
                                    setParameter("kalk", TipDokumentConfig.get().KALKULACIJA).
                                    setParameter("kalkFakt", TipDokumentConfig.get().PODTIP_KALKULACIJA_FAKTURA).
                                    setParameter("zapOtp", TipDokumentConfig.get().ZAPISNIK_OTPREMNICE).
                                    setParameter("sfrKom", komitent.getSfrKomitent());
                            // getSingleResult throws on zero rows and on more than one row; either
                            // case, or any other failure, returns null, so an ambiguous mark
                            // counts as not found.
                            try {
                                PzEntity ent = (PzEntity) q.getSingleResult();
                            } catch (Exception ex) {
                                return null;
                            }
                            // The query runs a second time to return the single row the probe
                            // above found.
                            return (PzEntity) q.getSingleResult();
                        }
                    });
                    pnlLevi.add(txtOznFakture);
                    txtOznFakture.setBounds(118, 74, 166, 26);
                    // Lookup over Kalkulacija through PzDialogIzborDokumenata.
                    txtOznFakture.setFKField(Kalkulacija.class, PzDialogIzborDokumenata.class, true, null);
                }
                {
                    // Read-only amounts (invoice total, paid so far, still due) are filled only by
                    // setEntity and onUpdate.
                    txtIznosFakture = new PzDoubleField();
                    pnlLevi.add(txtIznosFakture);
                    txtIznosFakture.setBounds(118, 108, 107, 26);
                    txtIznosFakture.setEditable(false);
                    txtIznosFakture.setFocusable(false);
                }
                {
                    txtDoSadaPlaceno = new PzDoubleField();
                    pnlLevi.add(txtDoSadaPlaceno);
                    txtDoSadaPlaceno.setBounds(118, 143, 107, 26);
                    txtDoSadaPlaceno.setName("txtDoSadaPlaceno");
                    txtDoSadaPlaceno.setEditable(false);
                    txtDoSadaPlaceno.setFocusable(false);
                }
                {
                    txtOstajeZaUplatu = new PzDoubleField();
                    pnlLevi.add(txtOstajeZaUplatu);
                    txtOstajeZaUplatu.setBounds(118, 178, 107, 26);
                    txtOstajeZaUplatu.setName("txtOstajeZaUplatu");
                    txtOstajeZaUplatu.setEditable(false);
                    txtOstajeZaUplatu.setFocusable(false);
                }
                {
                    // Amount the user enters; it is stored as the Zapisnik's amount with tax.
                    txtIznos = new PzDoubleField();
                    pnlLevi.add(txtIznos);
                    txtIznos.setBounds(166, 213, 118, 26);
                    txtIznos.setName("txtIznos");
                    txtIznos.setVerifyInput(true);
                    txtIznos.addFocusListener(new FocusListener() {
                        @Override
                        public void focusLost(FocusEvent e) {
                            // For a foreign supplier (domaci 0) or a non VAT payer (obveznik 0),
                            // leaving this field passes setFirstComponentInFocus to tablePorez.
                            if (komitent != null && (komitent.getDomaciKomitent() == 0 || komitent.getObveznikPDV()==0)) {

                                setFirstComponentInFocus(tablePorez);
                            }

                        }

                        @Override
                        public void focusGained(FocusEvent e) {
                        }
                    });
                    
                }
                {
                    pnlRbtn = new PzButtonPanel();
                    pnlLevi.add(pnlRbtn);
                    pnlRbtn.setBounds(12, 251, 332, 80);
                    pnlRbtn.setLayout(null);
                    {
                        // Grouping makes the three VAT options exclusive, and "sa pravom" starts
                        // selected. Saving reads isSelected, not these action commands.
                        btnGroupPorez = new ButtonGroup();
                        {
                            rbtnSaPravomNaOdbitak = new JRadioButton();
                            pnlRbtn.add(rbtnSaPravomNaOdbitak);
                            rbtnSaPravomNaOdbitak.setName("rbtnSaPorezom");
                            rbtnSaPravomNaOdbitak.setBounds(0, -4, 187, 20);
                            rbtnSaPravomNaOdbitak.setSelected(true);
                            rbtnSaPravomNaOdbitak.setActionCommand("sa_pravom");
                        }
                        {
                            rbtnBezPrava = new JRadioButton();
                            pnlRbtn.add(rbtnBezPrava);
                            rbtnBezPrava.setBounds(0, 17, 170, 20);
                            rbtnBezPrava.setName("rbtnBezPoreza");
                            rbtnBezPrava.setActionCommand("bez_prava");
                        }
                        {
                            rbtnOslobodjen = new JRadioButton();
                            pnlRbtn.add(rbtnOslobodjen);
                            rbtnOslobodjen.setBounds(0, 38, 147, 20);
                            rbtnOslobodjen.setName("rbtnSaPravom");
                            rbtnOslobodjen.setActionCommand("oslobodjeno");
                        }
                        btnGroupPorez.add(rbtnBezPrava);
                        btnGroupPorez.add(rbtnSaPravomNaOdbitak);
                        btnGroupPorez.add(rbtnOslobodjen);
                    }
                    {
                        // Shares the radios' position and is shown instead of them when the
                        // supplier is not a domestic VAT payer.
                        lblObveznikPDV = new JLabel();
                        pnlRbtn.add(lblObveznikPDV);
                        lblObveznikPDV.setBounds(0, 0, 284, 16);
                        lblObveznikPDV.setName("lblObveznikPDV");
                        lblObveznikPDV.setVisible(false);
                        lblObveznikPDV.setFocusable(false);                        
                    }
                }

                {
                    indOznFakture = new PzFieldIndikator();
                    pnlLevi.add(indOznFakture);
                    indOznFakture.setBounds(293, 79, 16, 16);
                }
                {
                    indIznos = new PzFieldIndikator();
                    pnlLevi.add(indIznos);
                    indIznos.setBounds(292, 218, 16, 16);
                }
                {
                    txtSfrKomitenta = new PzTextField();
                    pnlLevi.add(txtSfrKomitenta);
                    txtSfrKomitenta.setBounds(119, 43, 106, 26);
                    txtSfrKomitenta.setFKField(Komitent.class, PzDialogKomintenti.class, true, null);
                }
                {
                    txtDate = new PzDateField();
                    pnlLevi.add(txtDate);
                    txtDate.setBounds(118, 9, 107, 26);
                }
                {
                    lblSifra = new JLabel();
                    pnlLevi.add(lblSifra);
                    lblSifra.setBounds(12, 48, 83, 16);
                    lblSifra.setName("lblSifra");
                }
                {
                    jLabel7 = new JLabel();
                    pnlLevi.add(jLabel7);
                    jLabel7.setBounds(12, 14, 73, 16);
                    jLabel7.setName("jLabel7");
                }
                {
                    indSfrKomitenta = new PzFieldIndikator();
                    pnlLevi.add(indSfrKomitenta);
                    indSfrKomitenta.setBounds(237, 46, 16, 16);
                }
                {
                    txtNazivKomitenta = new PzTextField();
                    pnlLevi.add(txtNazivKomitenta);
                    txtNazivKomitenta.setBounds(265, 43, 208, 26);
                    txtNazivKomitenta.setEnabled(false);
                    txtNazivKomitenta.setFocusable(false);
                }
            }
            {
                panelKomentar = new PzPanel();
                BorderLayout panelKomentarLayout = new BorderLayout();
                pnlGlavni.add(panelKomentar, new GridBagConstraints(0, 1, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 0, 5), 0, 0));
                panelKomentar.setBorder(BorderFactory.createTitledBorder("Komentar"));
                panelKomentar.setLayout(panelKomentarLayout);
                {
                    jScrollPane2 = new JScrollPane();
                    panelKomentar.add(jScrollPane2, BorderLayout.CENTER);
                    {
                        txtKomentar = new PzTextArea();
                        jScrollPane2.setViewportView(txtKomentar);
                    }
                }
            }
            // Indicators are tied to their fields only after all of them exist.
            txtOznFakture.setStateIndikator(indOznFakture);
            txtIznos.setStateIndikator(indIznos);
            txtSfrKomitenta.setStateIndikator(indSfrKomitenta);
            // Texts such as the label captions are injected from the class resource map by
            // component name, so the setName calls above serve as the keys.
            Application.getInstance().getContext().getResourceMap(getClass()).injectComponents(getContentPane());
            pack();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the command from the source, cast to PzButton. An exception is only printed, leaving
     * the dialog open with nothing archived.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        try {
            String actionCommand = ((PzButton) e.getSource()).getActionCommand();
            // "nazad" does not return, but it cannot also match "insert", so only the dispose
            // runs.
            if (actionCommand.equalsIgnoreCase("nazad")) {
                dispose();
            }
            if (actionCommand.equalsIgnoreCase("insert")) {
                // Both a supplier and a document must be chosen before any field is written.
                if (komitent == null || k == null) {
                    PzSwingUtility.showErrorMessage(this, "Morate izabrati komitenta i dokument.");
                    return;
                }

                // Only for a domestic VAT payer with "sa pravom" selected, the entered amount must
                // equal the computed total exactly: with a total of 1200.00, an amount of 1200.00
                // passes and 1199.99 is rejected.
                if (rbtnSaPravomNaOdbitak.isSelected() && txtIznos.getVal().doubleValue() != txtObracunato.getVal().doubleValue() && komitent.getDomaciKomitent() != 0&& komitent.getObveznikPDV()!=0 ) {
                    PzSwingUtility.showErrorMessage(this, "Iznos dokumenta se NE slaže sa obračunatim iznosom.");
                    return;
                }
                // Covers a dialog whose constructor created no record.
                if (opstiDokZapisnik == null) {
                    opstiDokZapisnik = new Zapisnik();
                }
                    // Subtype follows the same parameter test as the title, but here "zaduzenje"
                    // is compared ignoring case.
                    if (parameter.equalsIgnoreCase("zaduzenje")) {
                        opstiDokZapisnik.setPodTip("zaduzenje");
                    } else {
                        opstiDokZapisnik.setPodTip("odobrenje");
                    }
                    opstiDokZapisnik.setOznKomitenta("Dobavljac");
                    opstiDokZapisnik.setDatum(txtDate.getVal());
                    opstiDokZapisnik.setKomitent(komitent);
                    opstiDokZapisnik.setTip("ZADUZENJE_ODOBRENJE");
                    // A domestic VAT payer needs at least one tax row.
                    if (komitent.getDomaciKomitent() == 1 && komitent.getObveznikPDV()==1 && tablePorez.getPorezi().size() == 0) {
                        PzSwingUtility.showErrorMessage(this, "Morate uneti PDV.");
                        return;
                    }
                    // Kept ahead of the tax loop below, which keys each tax row with getIdDok().
                    // The tax table is checked before the record enters tableDialogZaduzenje.
                    tableDialogZaduzenje.insert(opstiDokZapisnik, true);
                    // k is set only by setEntity for a chosen document or by onUpdate, and it is
                    // checked at the start of the insert branch.
                    opstiDokZapisnik.setKalkulacijaId(k.getIdDok());
                    opstiDokZapisnik.setOznDokumenta(k.getOznDokumenta());
                    // Amount with tax comes from the entered value, not from the computed total.
                    opstiDokZapisnik.setIznosSaPorezom(txtIznos.getBigDecimal());
                    opstiDokZapisnik.setPoruka(txtKomentar.getVal().toString());
                    // Tax rows and the VAT option are written only for domestic VAT payers; the
                    // stored rows are cleared first, so the table's current rows replace them
                    // rather than adding to them.
                    if (komitent.getDomaciKomitent() == 1 && komitent.getObveznikPDV()==1) {
                        if (opstiDokZapisnik.getTaksaopstidokuments() != null) {
                            opstiDokZapisnik.getTaksaopstidokuments().clear();
                        }
                        if (opstiDokZapisnik.getTaksaopstidokuments() == null) {
                            opstiDokZapisnik.setTaksaopstidokuments(new IndirectList());
                        }
                        lista = new IndirectList();
                        lista.addAll(tablePorez.getPorezi());
                        if (lista.size() == 0) {
                            PzSwingUtility.showErrorMessage(this, "Morate uneti PDV.");
                            return;
                        }
                        for (int i = 0; i < lista.size(); i++) {
                            taksaO = (Taksaopstidokument) lista.elementAt(i);
                            // Each row is keyed by the record's getIdDok plus its tariff group
                            // mark and linked back to the record. Two rows with the same tariff
                            // group therefore get the same key.
                            taksaO.setId(opstiDokZapisnik.getIdDok(), taksaO.getTarifnagrupa().getOznTarGr());
                            taksaO.setOpstidokument(opstiDokZapisnik);
                            opstiDokZapisnik.getTaksaopstidokuments().add(taksaO);
                        }
                        // bez_prava is tested first, then sa_pravom; if neither is selected the
                        // value is "oslobodjeno".
                        if (rbtnBezPrava.isSelected()==true) {
                            opstiDokZapisnik.setPdv("bez_prava");
                        } else if (rbtnSaPravomNaOdbitak.isSelected()==true) {
                            opstiDokZapisnik.setPdv("sa_pravom");
                        } else {
                            opstiDokZapisnik.setPdv("oslobodjeno");
                        }

                    }

                // Archives the record as a supplier ("Dobavljac") entry with the debit/credit
                // parameter; if this throws, the catch below prevents the removal and the marker.
                ZaduzenjeOdobrenjeEngine.arhivirajZaduzenjeOdobrenje(opstiDokZapisnik,true,parameter,"Dobavljac");
                // Takes the entry out of the owner table once it is archived.
                tableDialogZaduzenje.removeSelectedEntity(false,false);
                // Tells thisWindowClosing not to store a draft if it runs after this point.
                markerArhiviraj = true;
                dispose();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns a listener that ignores every selection.
     */
    private PzButtonPanelSelectionListener getSelectionListener() {
        return new PzButtonPanelSelectionListener() {
            @Override
            public void buttonSelected(AbstractButton selectedButton) {
            }
        };
    }

    /**
     * Insert mode marks the session's party kind as "Dobavljac" and points OK at the save branch.
     */
    @Override
    protected void onInsert() {
        getSession().putParameter("oznKomitenta", "Dobavljac");
        btnOK.setActionCommand("insert");
    }

    /**
     * Loads the stored record and its Kalkulacija and fills the form. Supplier and document fields
     * are locked, so an edit can change only the date, amount, comment, taxes and VAT option.
     */
    @Override
    protected void onUpdate() {
        opstiDokZapisnik = (Zapisnik) getSession().getParameter("OpstiDokZapisnik");
        k = ZaduzenjeOdobrenjeEngine.findKalkulacija(opstiDokZapisnik.getKalkulacijaId());
        komitent = opstiDokZapisnik.getKomitent();
        txtDate.setVal(opstiDokZapisnik.getDatum());
        txtSfrKomitenta.setVal(opstiDokZapisnik.getKomitent().getSfrKomitent());
        txtSfrKomitenta.setEnabled(false);
        txtNazivKomitenta.setVal(opstiDokZapisnik.getKomitent().getNaziv());
        indSfrKomitenta.setState(PzFieldIndikator.STATE_VALID);
        txtOznFakture.setVal(k.getOznDokumenta());
        txtOznFakture.setEnabled(false);
        indOznFakture.setState(PzFieldIndikator.STATE_VALID);
        // Invoice total is amount minus cancelled amount, and still due subtracts payments too:
        // 1000 with 100 cancelled and 300 paid shows 900 and 600.
        txtIznosFakture.setVal(k.getIznos().subtract(k.getStornoIznos()));
        txtDoSadaPlaceno.setVal(k.getUplata());
        txtOstajeZaUplatu.setVal(k.getIznos().subtract(k.getStornoIznos()).subtract(k.getUplata()));
        txtKomentar.setVal(opstiDokZapisnik.getPoruka());
        if (opstiDokZapisnik.getKomitent().getDomaciKomitent() != 0&&opstiDokZapisnik.getKomitent().getObveznikPDV()!=0) {
            // Maps the stored VAT text back to a radio; any value other than sa_pravom or
            // bez_prava selects "oslobodjen".
            if (opstiDokZapisnik.getPdv().equalsIgnoreCase("sa_pravom")) {
                rbtnSaPravomNaOdbitak.setSelected(true);
             } else if (opstiDokZapisnik.getPdv().equalsIgnoreCase("bez_prava")) {
                rbtnBezPrava.setSelected(true);
            } else {
                rbtnOslobodjen.setSelected(true);
            }
        } else {
            // A supplier that is not a domestic VAT payer sees the label instead of the options.
            rbtnSaPravomNaOdbitak.setVisible(false);
            rbtnBezPrava.setVisible(false);
            rbtnOslobodjen.setVisible(false);
            lblObveznikPDV.setVisible(true);
        }
        if (opstiDokZapisnik.getTaksaopstidokuments() != null) {
            // Stored tax rows go back into the table, so a save replaces them with the edited set.
            tablePorez.setPorezi((Vector)opstiDokZapisnik.getTaksaopstidokuments(),false);
        }
        txtIznos.setVal(opstiDokZapisnik.getIznosSaPorezom());

        
        setFirstComponentInFocus(txtDate);

    }

    /**
     * Null is ignored. A Komitent sets the supplier, and any other entity is cast to Kalkulacija,
     * so a different type would throw here.
     */
    @Override
    public void setEntity(PzEntity en, Component relatedComponent) {
        if (en != null) {
            if (en instanceof Komitent) {
                komitent = (Komitent) en;
                ((PzTextField) relatedComponent).setVal(((Komitent) en).getSfrKomitent());
                txtNazivKomitenta.setVal(((Komitent) en).getNaziv());
                // The chosen supplier is also placed in the session under "komitent".
                getSession().putParameter("komitent", komitent);
                // Domestic VAT payers get the three VAT options and an enabled tax table; everyone
                // else sees only the label.
                if (komitent.getDomaciKomitent() != 0&&komitent.getObveznikPDV()!=0) {
                    pnlRbtn.setEnabled(true);
                    rbtnSaPravomNaOdbitak.setVisible(true);
                    rbtnBezPrava.setVisible(true);
                    rbtnOslobodjen.setVisible(true);
                    tablePorez.setEnabled(true);
                    lblObveznikPDV.setVisible(false);
                } else {
                    rbtnSaPravomNaOdbitak.setVisible(false);
                    rbtnBezPrava.setVisible(false);
                    rbtnOslobodjen.setVisible(false);
                    lblObveznikPDV.setVisible(true);
                }

            } else {
                k = (Kalkulacija) en;
                ((PzTextField) relatedComponent).setVal(k.getOznDokumenta());
                txtIznosFakture.setVal(((Kalkulacija) en).getIznos().subtract(((Kalkulacija) en).getStornoIznos()));
                txtDoSadaPlaceno.setVal(((Kalkulacija) en).getUplata());
                // Still due subtracts the value just placed in txtDoSadaPlaceno: 500 with 0
                // cancelled and 200 paid shows 300.
                txtOstajeZaUplatu.setVal(((Kalkulacija) en).getIznos().subtract(((Kalkulacija) en).getStornoIznos()).subtract(txtDoSadaPlaceno.getBigDecimal()));
            }
        }
    }

    /**
     * Three paths: after an archive or an earlier close nothing is saved; a new entry with a
     * supplier, a document mark and a resolved document can be stored as a draft after
     * confirmation; an edit is written back without asking.
     */
    @Override
    protected void thisWindowClosing(WindowEvent evt) {
        // An unfinished document is kept in the table (as a draft) when the dialog is closed
        if (!markerArhiviraj && !markerDialogClose) {
            if (izmena == false ) {
                // Both text fields must be non-empty and the document must have resolved to k.
                if (!txtSfrKomitenta.getVal().equals("") && !txtOznFakture.getVal().equals("") && k != null){
                    int priprema = confirmDialog();
                    if (priprema == JOptionPane.YES_OPTION) {  
                        if (opstiDokZapisnik == null) {
                            opstiDokZapisnik = new Zapisnik();
                        }
                            if (parameter.equalsIgnoreCase("zaduzenje")) {
                                opstiDokZapisnik.setPodTip("zaduzenje");
                            } else {
                                opstiDokZapisnik.setPodTip("odobrenje");
                            }
                            opstiDokZapisnik.setOznKomitenta("Dobavljac");
                            opstiDokZapisnik.setDatum(txtDate.getVal());
                            opstiDokZapisnik.setKomitent(komitent);
                            opstiDokZapisnik.setTip("ZADUZENJE_ODOBRENJE");
                            opstiDokZapisnik.setKalkulacijaId(k.getIdDok());
                            opstiDokZapisnik.setIznosSaPorezom(txtIznos.getBigDecimal());
                            opstiDokZapisnik.setPoruka(txtKomentar.getVal().toString());
                            // Draft is inserted first so its getIdDok is available when the tax
                            // rows are keyed below.
                            tableDialogZaduzenje.insert(opstiDokZapisnik, true);
                            
                            if(opstiDokZapisnik.getTaksaopstidokuments() == null)
                                opstiDokZapisnik.setTaksaopstidokuments(new IndirectList());
                            opstiDokZapisnik.getTaksaopstidokuments().clear();
                            lista = new IndirectList();
                            lista.addAll(tablePorez.getPorezi());
                            // Unlike the OK path, tax rows are copied for every supplier and an
                            // empty table is accepted.
                            if(lista.size()!=0) {
                                for(int i=0;i<lista.size();i++) {
                                    taksaO = (Taksaopstidokument)lista.elementAt(i);
                                    taksaO.setId(opstiDokZapisnik.getIdDok(),taksaO.getTarifnagrupa().getOznTarGr());
                                    taksaO.setOpstidokument(opstiDokZapisnik);
                                    opstiDokZapisnik.getTaksaopstidokuments().add(taksaO);
                                }
                            }
                            if (komitent.getDomaciKomitent() == 1&&komitent.getObveznikPDV()==1) {
                                if(rbtnSaPravomNaOdbitak.isSelected() == true)
                                    opstiDokZapisnik.setPdv("sa_pravom");
                                else if(rbtnBezPrava.isSelected() == true )
                                    opstiDokZapisnik.setPdv("bez_prava");
                                else
                                    opstiDokZapisnik.setPdv("oslobodjeno");

                            }
                        // The selected table entry is refreshed once the tax rows and VAT option
                        // are attached.
                        tableDialogZaduzenje.updateSelectedEntity(opstiDokZapisnik,true);
                        markerDialogClose = true;
                    }
                }
            } else {
                // Edit path: only fields that onUpdate left enabled are written back; supplier and
                // document stay as loaded.
                opstiDokZapisnik.setDatum(txtDate.getVal());
                opstiDokZapisnik.setIznosSaPorezom(txtIznos.getBigDecimal());
                opstiDokZapisnik.setPoruka(txtKomentar.getVal().toString());
                if (komitent.getDomaciKomitent() == 1&&komitent.getObveznikPDV()==1) {
                    if(opstiDokZapisnik.getTaksaopstidokuments() == null)
                        opstiDokZapisnik.setTaksadokuments(new IndirectList());
                    opstiDokZapisnik.getTaksaopstidokuments().clear();
                    lista = new IndirectList();
                    lista.addAll(tablePorez.getPorezi());
                    if(lista.size()!=0) {
                        for(int i=0;i<lista.size();i++) {
                            taksaO = (Taksaopstidokument)lista.elementAt(i);
                            taksaO.setId(opstiDokZapisnik.getIdDok(),taksaO.getTarifnagrupa().getOznTarGr());
                            taksaO.setOpstidokument(opstiDokZapisnik);
                            opstiDokZapisnik.getTaksaopstidokuments().add(taksaO);
                        }
                    }

                    // Same VAT text mapping as the draft path, but sa_pravom is tested before
                    // bez_prava.
                    if(rbtnSaPravomNaOdbitak.isSelected() == true)
                        opstiDokZapisnik.setPdv("sa_pravom");
                    else if(rbtnBezPrava.isSelected() == true )
                        opstiDokZapisnik.setPdv("bez_prava");
                    else
                        opstiDokZapisnik.setPdv("oslobodjeno");
                }

                tableDialogZaduzenje.updateSelectedEntity(opstiDokZapisnik,true);


            }
        }
        // Set on every path so any further closing event skips saving.
        markerDialogClose = true;
        super.thisWindowClosing(evt);
    }

    /**
     * Yes/No prompt; closing it without choosing returns CLOSED_OPTION, which the caller treats
     * like No.
     */
    private int confirmDialog() {
        return JOptionPane.showConfirmDialog(this, "Želite li da smestite dokument u pripremu?", "Dokument u pripremi", JOptionPane.YES_NO_OPTION);
    }


    /**
     * Header hooks left empty; initGUI sets the header title from parameter.
     */
    protected void setHeaderOnInsert() {
    }

    protected void setHeaderOnUpdate() {
    }

    /**
     * Adds to the current total instead of replacing it: 100 plus a call with 20 gives 120.
     */
    public void setObracunato(double val) {
        txtObracunato.setVal(txtObracunato.getVal()+val);
    }

    /**
     * Built through the Boolean constructor, which reads no session and builds no components.
     */
    public static Object getGUIBuilderInstance() {
        return new DodavanjeDobavljaci(Boolean.FALSE);
    }

    public DodavanjeDobavljaci(Boolean initGUI) {
    }
}

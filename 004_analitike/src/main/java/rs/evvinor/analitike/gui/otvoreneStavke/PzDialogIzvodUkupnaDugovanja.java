/*
 * Shows a dialog that lists unpaid documents as of a chosen cutoff date and prints them as a
 * Jasper report. shouldBeShown asks first whether to work on customers or suppliers and stores the
 * answer in izbor. The query and showReports both read izbor, so that choice must come before the
 * confirm button is pressed. On confirm, a SwingWorker runs a native SQL query in the background.
 * For customers it reads Faktura rows and for suppliers Kalkulacija rows, and it keeps only
 * archived, non-reversed documents whose net amount minus payments up to the cutoff is not zero.
 * The rows stay in an EclipseLink scrollable cursor held in a field, which done() then hands to
 * showReports. A standard message stored as a Standardnaporuka row is loaded into the message area
 * at construction, can be saved back with the save button, and is created on confirm if no such
 * row exists yet.
 */
package rs.evvinor.analitike.gui.otvoreneStavke;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.persistence.EntityManager;
import javax.persistence.Query;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingWorker;

import org.eclipse.persistence.queries.ScrollableCursor;
import org.jdesktop.application.Application;

import rs.evvinor.db.PzEntity;
import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.PzEntityManagerFactory;
import rs.evvinor.db.commons.PzFirma;
import rs.evvinor.db.entity.Komitent;
import rs.evvinor.db.entity.Standardnaporuka;
import rs.evvinor.exceptions.PzInfoException;
import rs.evvinor.globals.TipDokumentConfig;
import rs.evvinor.reports.PzReportManager;
import rs.evvinor.reports.engine.standard.PzDataSourceExtended;
import rs.evvinor.reports.engine.standard.PzResultSetDataSourceAdapter;
import rs.evvinor.sifarnici.gui.PzDialogKomintenti;
import rs.evvinor.sifarnici.gui.PzDialogRJ;
import rs.evvinor.swing.PzButton;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzDialogChoice;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.PzRadioGroup;
import rs.evvinor.swing.PzWorkerDialog;
import rs.evvinor.swing.event.PzRadioGroupEvent;
import rs.evvinor.swing.event.PzRadioGroupListener;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;
import rs.evvinor.swing.fields.PzDateField;
import rs.evvinor.swing.fields.PzFieldIndikator;
import rs.evvinor.swing.fields.PzTextAreaPanel;
import rs.evvinor.swing.fields.PzTextField;
import rs.evvinor.util.PzDateUtility;

/**
 * The two public constructors build the widgets and then load the stored message. The Boolean
 * constructor does neither, so its fields stay null.
 */
public class PzDialogIzvodUkupnaDugovanja extends PzDialog {

    /**
     * These five labels are shown as radio button values and are also compared with equals in the
     * listener, actionPerformed and showReports. Changing the text of one changes the logic that
     * depends on it.
     */
    private static final String KONKRETAN_KOMITENT = "Konkretan komitent";
    private static final String SVI_KOMITENTI = "Svi komitenti";
    private static final String DATUM_VALUTE = "Datum valute";
    private static final String DATUM_DPO = "Datum DPO";
    private static final String DATUM_FAKTURE = "Datum fakture";
    /**
     * This is the tipDokumenta key of the Standardnaporuka row that holds the extra message. The
     * same key is used to look the row up in postInit and to create it in both the confirm and
     * save paths.
     */
    private static final String UKUPNO_DUGOVANJE = "UKUPNO_DUGOVANJE";
    private PzPanel pnlGlavni;
    private JPanel pnlRadioButton;
    private PzRadioGroup<String> panelRBs1;
    private PzPanel pnlKomitent;
    private PzButton btnSave;
    private PzDateField tfDatum;
    private JLabel lblDatum;
    private PzPanel pnlDatum;
    private JPanel pnlButton;
    private PzTextAreaPanel pnlPoruka;
    private PzTextField tfNazivKomitenta;
    private PzFieldIndikator indNazivKomitenta;
    private PzTextField tfKomitent;
    private JLabel lblKomitent;
    private PzRadioGroup<String> panelRBs2;
    private PzButton btnPotvrdi;
    /**
     * Holds "Kupci" or "Dobavljači" as chosen in shouldBeShown, and stays null until then. The
     * worker and showReports call izbor.equals, so shouldBeShown must have returned true before
     * the confirm button is used.
     */
    private String izbor;
    /**
     * This is the cursor from the last confirm query. The worker sets it, done() checks its size,
     * and showReports wraps it in the report data source. An existing cursor is closed before the
     * next query replaces it.
     */
    private ScrollableCursor cursor;
    /**
     * This is the cached message row, and it stays null when postInit found none. Once it is set,
     * the save button merges it instead of persisting a new row.
     */
    private Standardnaporuka sp = null;

    public PzDialogIzvodUkupnaDugovanja(JFrame frame) {
        super(frame);
        // initGUI must run first because postInit writes into pnlPoruka, which initGUI creates.
        initGUI();
        postInit();
    }

    public PzDialogIzvodUkupnaDugovanja(PzDialog dialog) {
        super(dialog);
        initGUI();
        postInit();
    }

    /**
     * Reads the first Standardnaporuka with the UKUPNO_DUGOVANJE type into sp and copies its
     * content into the message area. When no row exists, get(0) throws IndexOutOfBoundsException,
     * which the empty catch absorbs, leaving sp null and the area empty.
     */
    private void postInit() {
        try {
            sp = (Standardnaporuka) PzEntityManager.getList("SELECT sp FROM Standardnaporuka sp WHERE sp.tipDokumenta='" + UKUPNO_DUGOVANJE + "'").get(0);
            if (sp != null) {
                pnlPoruka.setVal(sp.getSadrzaj());
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Builds a main GridBag panel with three rows: a selection strip, the message area and the
     * buttons. The strip has four columns, holding the client radio group, the client code panel,
     * the date-type radio group and the cutoff date panel. Any exception is printed and the dialog
     * may be left partly built.
     */
    private void initGUI() {
        try {
            {
                this.setTitle("I U D");
                BorderLayout thisLayout = new BorderLayout();
                this.getContentPane().setLayout(thisLayout);
                {
                    pnlGlavni = new PzPanel();
                    pnlGlavni.setPaintGradient(true);
                    GridBagLayout pnlGlavniLayout = new GridBagLayout();
                    this.getContentPane().add(pnlGlavni, BorderLayout.CENTER);
                    // Only the middle row has a nonzero weight, so extra height goes to the
                    // message area.
                    pnlGlavniLayout.rowWeights = new double[]{0.0, 0.1, 0.0};
                    pnlGlavniLayout.rowHeights = new int[]{13, 272, 7};
                    pnlGlavniLayout.columnWeights = new double[]{0.1};
                    pnlGlavniLayout.columnWidths = new int[]{7};
                    pnlGlavni.setLayout(pnlGlavniLayout);
                    {
                        pnlRadioButton = new JPanel();
                        GridBagLayout pnlRadioButtonLayout = new GridBagLayout();
                        pnlGlavni.add(pnlRadioButton, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                        pnlRadioButtonLayout.rowWeights = new double[]{0.0};
                        pnlRadioButtonLayout.rowHeights = new int[]{7};
                        // Only the fourth column, the date panel, takes extra width.
                        pnlRadioButtonLayout.columnWeights = new double[]{0.0, 0.0, 0.0, 0.1};
                        pnlRadioButtonLayout.columnWidths = new int[]{135, 203, 135, 20};
                        pnlRadioButton.setLayout(pnlRadioButtonLayout);
                        pnlRadioButton.setOpaque(false);
                        {
                            panelRBs1 = new PzRadioGroup(new String[]{KONKRETAN_KOMITENT, SVI_KOMITENTI});
                            BoxLayout panelRBs1Layout = new BoxLayout(panelRBs1, javax.swing.BoxLayout.Y_AXIS);
                            panelRBs1.setLayout(panelRBs1Layout);
                            pnlRadioButton.add(panelRBs1, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 0, 0), 0, 0));
                            panelRBs1.setBorder(BorderFactory.createTitledBorder("Komitenti"));
                            // The dialog starts in single-client mode, so the client code field is
                            // active and must be filled before confirming.
                            panelRBs1.setSelectedValue(KONKRETAN_KOMITENT);
                            panelRBs1.setOpaque(false);
                            // Switching to all clients disables and clears the client fields, and
                            // switching back re-enables them; see setFocusableKomitnt.
                            panelRBs1.addRadioGroupListener(new PzRadioGroupListener() {

                                @Override
                                public void selectionChanged(PzRadioGroupEvent evt) {
                                    if (evt.getValue().equals(KONKRETAN_KOMITENT)) {
                                        setFocusableKomitnt(true);
                                    } else if (evt.getValue().equals(SVI_KOMITENTI)) {
                                        setFocusableKomitnt(false);
                                    }
                                }
                            });
                        }
                        {
                            pnlKomitent = new PzPanel();
                            GridBagLayout pnlKomitentLayout = new GridBagLayout();
                            pnlRadioButton.add(pnlKomitent, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                            pnlKomitentLayout.rowWeights = new double[]{0.0, 0.0, 0.0, 0.1};
                            pnlKomitentLayout.rowHeights = new int[]{10, 26, 25, 7};
                            pnlKomitentLayout.columnWeights = new double[]{0.0, 0.0, 0.0, 0.0};
                            pnlKomitentLayout.columnWidths = new int[]{-2, 51, 26, 37};
                            pnlKomitent.setLayout(pnlKomitentLayout);
                            pnlKomitent.setBorder(BorderFactory.createTitledBorder("Izbor komitenta"));
                            pnlKomitent.setOpaque(false);
                            {
                                lblKomitent = new JLabel();
                                pnlKomitent.add(lblKomitent, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.VERTICAL, new Insets(0, 10, 0, 2), 0, 0));
                                lblKomitent.setText("Šifra komitenta");
                            }
                            {
                                tfKomitent = new PzTextField();
                                tfKomitent.setFont(new Font("Tahoma", Font.PLAIN, 14));
                                pnlKomitent.add(tfKomitent, new GridBagConstraints(1, 1, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 3, 1, 0), 0, 0));
                                // Links the code field to the Komitent entity and the
                                // PzDialogKomintenti dialog class. setEntity fills the code and
                                // the name when a Komitent is delivered to this dialog.
                                tfKomitent.setFKField(Komitent.class, PzDialogKomintenti.class, true, null);
                            }
                            {
                                indNazivKomitenta = new PzFieldIndikator();
                                pnlKomitent.add(indNazivKomitenta, new GridBagConstraints(3, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
                            }
                            {
                                tfNazivKomitenta = new PzTextField();
                                pnlKomitent.add(tfNazivKomitenta, new GridBagConstraints(0, 2, 4, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(1, 10, 3, 10), 0, 0));
                                tfNazivKomitenta.setFont(new Font("Tahoma", Font.PLAIN, 14));
                                // The name field cannot take focus, so it is filled only through
                                // setEntity and cleared in setFocusableKomitnt.
                                tfNazivKomitenta.setFocusable(false);
                            }
                        }
                        {
                            // This choice is read only in showReports and becomes the tipDatum
                            // report parameter. DATUM_FAKTURE maps to an empty string there.
                            panelRBs2 = new PzRadioGroup(new String[]{DATUM_VALUTE, DATUM_DPO, DATUM_FAKTURE});
                            BoxLayout panelRBs2Layout = new BoxLayout(panelRBs2, javax.swing.BoxLayout.Y_AXIS);
                            panelRBs2.setLayout(panelRBs2Layout);
                            pnlRadioButton.add(panelRBs2, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                            panelRBs2.setBorder(BorderFactory.createTitledBorder("Datum štampanja"));
                            panelRBs2.setSelectedValue(DATUM_VALUTE);
                            panelRBs2.setOpaque(false);
                        }
                        {
                            pnlDatum = new PzPanel();
                            GridBagLayout pnlDatumLayout = new GridBagLayout();
                            pnlRadioButton.add(pnlDatum, new GridBagConstraints(3, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 5), 0, 0));
                            pnlDatum.setBorder(BorderFactory.createTitledBorder("Datum pretrage"));
                            pnlDatumLayout.rowWeights = new double[]{0.1, 0.0, 0.1};
                            pnlDatumLayout.rowHeights = new int[]{7, 7, 7};
                            pnlDatumLayout.columnWeights = new double[]{0.0, 0.1};
                            pnlDatumLayout.columnWidths = new int[]{82, 7};
                            pnlDatum.setLayout(pnlDatumLayout);
                            pnlDatum.setOpaque(false);
                            {
                                lblDatum = new JLabel();
                                pnlDatum.add(lblDatum, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 0, 0), 0, 0));
                                lblDatum.setText("Zaključni datum");
                            }
                            {
                                // Its value is the cutoff date. It limits both the document dates
                                // and the payment dates in the query, and it also appears in the
                                // report title and the datum parameter.
                                tfDatum = new PzDateField();
                                pnlDatum.add(tfDatum, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 5), 0, 0));
                            }
                        }
                    }
                    {
                        pnlPoruka = new PzTextAreaPanel();
                        // Placed in row 1, the only row with weight, so it fills the free height
                        // of the dialog.
                        pnlGlavni.add(pnlPoruka, new GridBagConstraints(GridBagConstraints.RELATIVE, 1, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 0, 5), 0, 0));
                        pnlPoruka.setBorder(BorderFactory.createTitledBorder("Dodatna poruka"));
                        pnlPoruka.setOpaque(false);
                    }
                    {
                        pnlButton = new JPanel();
                        GridBagLayout pnlButtonLayout = new GridBagLayout();
                        pnlGlavni.add(pnlButton, new GridBagConstraints(GridBagConstraints.RELATIVE, 2, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                        pnlButton.setOpaque(false);
                        pnlButtonLayout.rowWeights = new double[]{0.0, 0.0, 0.0};
                        pnlButtonLayout.rowHeights = new int[]{12, 7, 20};
                        pnlButtonLayout.columnWeights = new double[]{0.1, 0.0, 0.0, 0.1};
                        pnlButtonLayout.columnWidths = new int[]{7, 150, 150, 7};
                        pnlButton.setLayout(pnlButtonLayout);
                        {
                            btnPotvrdi = new PzButton();
                            pnlButton.add(btnPotvrdi, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 5), 0, 0));
                            btnPotvrdi.setText("Potvrdi");
                            btnPotvrdi.setBounds(195, 12, 133, 30);
                            btnPotvrdi.setFont(new Font("Tahoma", Font.BOLD, 12));
                            btnPotvrdi.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/analitike/resource/img/check.png")));
                            // actionPerformed tells the two buttons apart by these action command
                            // strings ("potvrdi" and "save"), not by the object that fired the
                            // event.
                            btnPotvrdi.setActionCommand("potvrdi");
                            btnPotvrdi.addActionListener(this);
                            btnPotvrdi.setShortcut("Ctrl+W");
                        }
                        {
                            btnSave = new PzButton();
                            pnlButton.add(btnSave, new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 0, 0), 0, 0));
                            btnSave.setFont(new Font("Tahoma", Font.BOLD, 12));
                            btnSave.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/analitike/resource/img/disk_blue.png")));
                            btnSave.setBounds(195, 12, 133, 30);
                            btnSave.setText("Snimi poruku");
                            btnSave.addActionListener(this);
                            btnSave.setActionCommand("save");
                        }
                    }
                }
            }
            // Links the indicator to the code field so the field's validity state is shown on it.
            tfKomitent.setStateIndikator(indNazivKomitenta);
            pack();
            // Called after pack(), so this fixed 705x474 size replaces the packed size. The dialog
            // is then made non-resizable.
            this.setSize(705, 474);
            this.setResizable(false);
            this.setRestorable(false);
            // Applies the component properties from the resource map that Application keeps for
            // this class.
            org.jdesktop.application.ResourceMap resourceMap = Application.getInstance().getContext().getResourceMap(getClass());
            resourceMap.injectComponents(this.getContentPane());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns the client code field and its indicator on or off. When turning them off it also
     * clears the code and the name and sets the indicator to invalid. As a result, switching back
     * to single-client mode starts with an empty code, and the confirm check then asks for a
     * client again.
     */
    private void setFocusableKomitnt(Boolean focusable) {
        tfKomitent.setFocusable(focusable);
        indNazivKomitenta.setEnabled(focusable);
        if (!focusable) {
            tfKomitent.setText("");
            tfNazivKomitenta.setText("");
            indNazivKomitenta.setState(PzFieldIndikator.STATE_INVALID);
        }

    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // The cast holds because the only listeners registered here are on btnPotvrdi and btnSave.
        PzButton button = (PzButton) e.getSource();
        String actionCommand = button.getActionCommand();
        if (actionCommand.equals("potvrdi")) {
            // In single-client mode an empty code shows a message and returns before any database
            // work or status dialog.
            if (panelRBs1.getSelectedValue().equals(KONKRETAN_KOMITENT) && tfKomitent.getVal().equals("")) {
                JOptionPane.showMessageDialog(this.getParent(), "Niste izabrali komitenta", "Informacija", JOptionPane.INFORMATION_MESSAGE);
                return;
            }

            // The worker captures this EntityManager and closes it in done()'s finally block, so
            // the background task owns it from here on. The status dialog is hidden on each exit
            // path of done().
            final EntityManager em = PzEntityManager.getEm();
            PzWorkerDialog.showStatus("Molim, sačekajte...", this);
            SwingWorker<Object, Object> worker = new SwingWorker<Object, Object>() {

                @Override
                protected Object doInBackground() throws Exception {
                    // The transaction covers the creation of a missing message row, so a failure
                    // before commit leaves that row unsaved; done() then rolls the transaction
                    // back.
                    em.getTransaction().begin();
                    if (sp == null) {
                        sp = new Standardnaporuka();
                        // The new oznPoruka is the current maximum plus one, or 1 when the table
                        // is empty and MAX returns null. For example, a maximum of 7 gives 8.
                        Integer id = ((Integer) PzEntityManager.getList("SELECT MAX(p.oznPoruka) FROM Standardnaporuka p").get(0));
                        sp.setOznPoruka((id == null ? 0 : id) + 1);
                        sp.setTipDokumenta(UKUPNO_DUGOVANJE);
                        sp.setNaziv("Ukupno dugovanje");
                        sp.setSadrzaj(pnlPoruka.getVal());
                        em.persist(sp);
                    }

                    if (cursor != null) {
                        cursor.close();
                    }
                    String upit = "", uplata = "";
                    Query q = null;

                    // "Kupci" selects the customer query on Faktura. Any other value, in practice
                    // "Dobavljači", selects the supplier query on Kalkulacija.
                    if (izbor.equals("Kupci")) {
                        // Sums iznossaporezom over Opstidokument rows for the same client linked
                        // to invoice f. A row is linked by int1 = iddok for UPLATA and
                        // OTPIS_POTRAZIVANJA, by int2 = iddok for PRENOS_NOVCA, or by the same
                        // oznDokumenta when both links are null. Only rows dated on or before the
                        // cutoff count. Refund and transfer-from types count as negative, and
                        // COALESCE turns "no rows" into 0. For example, a payment of 600 and a
                        // refund of 100 give 500.
                        uplata = "(COALESCE((SELECT SUM(CASE WHEN (u.tip IN ('UPLATA_KUPCA_POVRACAJ','PRENOS_SA_FAK_K')) THEN -1*u.iznossaporezom  ELSE u.iznossaporezom END) FROM Opstidokument u "
                                + "WHERE ((u.sfrKomitent = f.sfrKomitent and u.int1 = f.iddok and u.discriminator IN ('UPLATA', 'OTPIS_POTRAZIVANJA')) or (u.sfrKomitent = f.sfrKomitent and u.int2 = f.iddok and discriminator ='PRENOS_NOVCA') or "
                                + "(u.sfrKomitent = f.sfrKomitent and u.oznDokumenta = f.oznDokumenta and u.int1 is null and u.int2 is null and u.discriminator IN ('UPLATA', 'OTPIS_POTRAZIVANJA', 'PRENOS_NOVCA'))) and u.datum<='" + tfDatum.getVal().toString() + "'),0))";
                        // The subquery is placed twice: once as column 11 (amount paid) and once
                        // in the WHERE filter. With a net amount (iznos minus stornoIznos) of 1000
                        // and 500 paid, the row is kept with 500 still open. With 1000 paid the
                        // difference is 0 and the row is dropped, while an overpaid invoice is
                        // kept. %listaRj% is a placeholder that is replaced after the ORDER BY is
                        // appended.
                        upit = "SELECT k.sfrKomitent, k.naziv, k.adresa, k.postBroj, k.grad, f.oznDokumenta, f.datum, f.datValute, f.datPrometa, f.iznos-f.stornoIznos, "
                                + uplata + ", " + "f.rbrDok "
                                + "FROM Faktura f, Komitent k, Radnajedinica rj "
                                + "WHERE f.sfrKomitent=k.sfrKomitent and f.arhiviran=1 and f.storno=0 and f.iznos-f.stornoIznos - " + uplata + " <> 0 and "
                                + "rj.oznRj = f.oznRj and f.oznOgranak = rj.oznOgranak and rj.oznRj IN (%listaRj%) and f.datum<='" + tfDatum.getVal().toString() + " 'and "
                                + "(f.tip='FAKTURA' or f.tip='FAKTURA_IZ_SERVISA' or f.tip='FAKTURA_USLUGA')";
                    } else {
                        // Same shape as the customer subquery, except that supplier refund and
                        // transfer-from types are negated instead.
                        uplata = "(COALESCE((SELECT SUM(CASE WHEN (u.tip IN ('UPLATA_DOBAVLJACU_POVRACAJ', 'PRENOS_SA_FAK_D')) THEN -1*u.iznossaporezom  ELSE u.iznossaporezom END) FROM Opstidokument u "
                                + "WHERE ((u.sfrKomitent = f.sfrKomitent and u.int1 = f.iddok and u.discriminator IN ('UPLATA', 'OTPIS_POTRAZIVANJA')) or (u.sfrKomitent = f.sfrKomitent and u.int2 = f.iddok and discriminator ='PRENOS_NOVCA') or "
                                + "(u.sfrKomitent = f.sfrKomitent and u.oznDokumenta = f.oznDokumenta and u.int1 is null and u.int2 is null and u.discriminator IN ('UPLATA', 'OTPIS_POTRAZIVANJA', 'PRENOS_NOVCA'))) and u.datum<='" + tfDatum.getVal().toString() + "'),0))";
                        // Unlike the customer query, there is no join to Radnajedinica and no
                        // %listaRj% filter, and column 9 is datDPO instead of datPrometa. Allowed
                        // types are KALKULACIJA or the configured PRIJEMNICA_REPRO with podtip
                        // FAKTURA or POCETNO, plus TROSAK, RACUN_DOBAVLJACA and
                        // ZAPISNIK_OTPREMNICE.
                        upit = "SELECT k.sfrKomitent, k.naziv, k.adresa, k.postBroj, k.grad, f.oznDokumenta, f.datum, f.datValute, f.datDPO, f.iznos-f.stornoIznos, "
                                + uplata + ", " + "f.rbrDok "
                                + "FROM Kalkulacija f, Komitent k "
                                + "WHERE f.sfrKomitent=k.sfrKomitent and f.arhiviran=1 and f.storno= 0 and f.iznos - f.stornoIznos - " + uplata + " <> 0 and f.datum<='" + tfDatum.getVal().toString() + "' and "
                                + "(( (f.tip='KALKULACIJA' OR f.tip='" + TipDokumentConfig.get().PRIJEMNICA_REPRO + "' ) and (f.podtip='FAKTURA' or f.podtip='POCETNO')) or "
                                + "f.tip='TROSAK' or f.tip='RACUN_DOBAVLJACA' or f.tip='ZAPISNIK_OTPREMNICE')";
                    }

                    boolean konkretanKomitent = panelRBs1.getSelectedValue().equals(KONKRETAN_KOMITENT);
                    if (konkretanKomitent) {
                        // Added after the last WHERE condition and before ORDER BY. The client
                        // code is bound to positional parameter ?1 further down.
                        upit += " and k.sfrKomitent=?1";
                    }
                    // The client code is cast to a number so that code 10 sorts after code 9, not
                    // after code 1.
                    upit += " ORDER BY CAST(f.sfrKomitent as NUMERIC), f.rbrDok ASC";

                    // An empty list of available units aborts both kinds of query with a
                    // PzInfoException, which done() passes to the exception handler. For the
                    // supplier query the later replace finds no placeholder and changes nothing.
                    if (PzDialogRJ.getAvaliableRjString().equals("")) {
                        throw new PzInfoException("Informacija! Došlo je do greške prilikom dobavljanja liste dostupnih radnih jedinica! Pokušajte ponovo!");
                    }
                    upit = upit.replace("%listaRj%", PzDialogRJ.getAvaliableRjString());

                    q = em.createNativeQuery(upit);
                    if (konkretanKomitent) {
                        // Bound as a string because the client code column is compared as text
                        // here. The numeric cast is used only in ORDER BY.
                        q.setParameter(1, tfKomitent.getVal().toString());
                    }
                    // rezultat se cita kroz skrolabilni kursor umesto kao lista
                    q.setHint("eclipselink.cursor.scrollable", "True");
                    // With the scrollable hint set, getSingleResult returns the ScrollableCursor
                    // itself rather than one row. The cursor is kept in the field so done() and
                    // showReports can read it after the commit.
                    cursor = (ScrollableCursor) q.getSingleResult();
                    System.out.println("Kursor je nasao faktura" + cursor.size());
                    em.getTransaction().commit();
                    return null;
                }

                @Override
                protected void done() {
                    try {
                        get();
                        // get() rethrows any failure from doInBackground, so this size check runs
                        // only after a successful query. An empty cursor shows a message and skips
                        // the report.
                        if (cursor.size() == 0) {
                            JOptionPane.showMessageDialog(PzDialogIzvodUkupnaDugovanja.this.getParent(), "Za traženi kriterijum nama neplaćenih faktura", "Informacija", JOptionPane.INFORMATION_MESSAGE);
                            PzWorkerDialog.hideStatus();
                            return;
                        }
                        showReports();
                        PzWorkerDialog.hideStatus();
                    } catch (Exception ex) {
                        PzWorkerDialog.hideStatus();
                        PzMysqlExceptionHandler.handle(PzDialogIzvodUkupnaDugovanja.this, ex);
                    } finally {
                        // The transaction is still active only if doInBackground failed before its
                        // commit. Rolling back here also discards a message row created in that
                        // run. The EntityManager is then closed on every path.
                        if (em.getTransaction().isActive()) {
                            em.getTransaction().rollback();
                        }
                        em.close();

                    }
                }
            };
            worker.execute();
        } else if (actionCommand.equals("save")) {
            // The save branch runs synchronously on the event thread with its own EntityManager
            // from the factory. It does not use the shared one.
            EntityManager em = PzEntityManagerFactory.getInstance().createEm();
            try {
                em.getTransaction().begin();
                // An existing row is merged with the current text of the message area. Otherwise a
                // new row gets oznPoruka = MAX + 1 (or 1 on an empty table) and is persisted, so
                // later saves take the merge path.
                if (sp != null) {
                    sp.setSadrzaj(pnlPoruka.getVal());
                    em.merge(sp);
                } else {
                    sp = new Standardnaporuka();
                    Integer id = ((Integer) PzEntityManager.getList("SELECT MAX(p.oznPoruka) FROM Standardnaporuka p").get(0));
                    sp.setOznPoruka((id == null ? 0 : id) + 1);
                    sp.setTipDokumenta(UKUPNO_DUGOVANJE);
                    sp.setNaziv("Ukupno dugovanje");
                    sp.setSadrzaj(pnlPoruka.getVal());
                    em.persist(sp);
                }
                // If the commit throws, the exception goes to the handler, and the finally block
                // rolls back whatever is still active before closing.
                if (em.getTransaction().isActive()) {
                    em.getTransaction().commit();
                }
            } catch (Exception ex) {
                PzMysqlExceptionHandler.handle(this, ex);
            } finally {
                if (em.getTransaction().isActive()) {
                    em.getTransaction().rollback();
                }
                em.close();
            }
        }
    }

    /**
     * Turns the dialog's choices into report parameters. tip is "faktura" for customers and
     * "kalkulacija" for suppliers. tipDatum is "valuta", "DPO", or "" for the invoice-date option.
     * The cursor rows and a list holding the company record from PzFirma.getFirma() are combined
     * into one PzDataSourceExtended, and the compiled IUD report is filled and shown from the
     * classpath.
     */
    private void showReports() throws Exception {
        String tipDatuma = "";
        String tipFakture;
        if (izbor.equals("Kupci")) {
            tipFakture = "faktura";
        } else {
            tipFakture = "kalkulacija";
        }
        if (panelRBs2.getSelectedValue().equals(DATUM_VALUTE)) {
            tipDatuma = "valuta";
        } else if (panelRBs2.getSelectedValue().equals(DATUM_DPO)) {
            tipDatuma = "DPO";
        }
        List<Object> data = new Vector<>();
        PzDataSourceExtended ds = new PzDataSourceExtended(data, cursor);
        ds.setAdapter(new PzResultSetDataSourceAdapter());
        Map<String, Object> params = new HashMap<>();

        // The cutoff date is formatted once for the title and again for the separate datum
        // parameter.
        String title = "Dugovanja na dan " + PzDateUtility.formatDate(tfDatum.getVal());
        params.put("title", title);
        params.put("tipDatum", tipDatuma);
        params.put("tip", tipFakture);
        params.put("reklama", "");
        params.put("datum", PzDateUtility.formatDate(tfDatum.getVal()));
        // Reads the live text of the area, so unsaved edits to the message appear in the report
        // even if they were never stored.
        params.put("poruke", this.pnlPoruka.getArea().getText());
        data.add(PzFirma.getFirma());
        PzReportManager.createAndShowReport(PzDialogIzvodUkupnaDugovanja.this, ds, getClass().getClassLoader().getResource("rs/evvinor/analitike/resource/reports/compiled/otvorene.stavke.IUD.jasper"), params, title, PzReportManager.REPORT_TYPE_JASPER);
    }

    /**
     * Runs before the dialog is shown. It asks whether to work on customers or suppliers, and
     * returning false keeps the dialog hidden.
     */
    @Override
    public boolean shouldBeShown() {
        Vector<String> skupZaIzbor = new Vector<>();
        String kupci = new String("Kupci");
        String dobavljaci = new String("Dobavljači");
        skupZaIzbor.add(kupci);
        skupZaIzbor.add(dobavljaci);
        try {
            String izborKartice = PzDialogChoice.showPzDialogChoice(this, skupZaIzbor);
            // A null answer (the choice dialog was cancelled) returns false without setting izbor.
            if (izborKartice == null) {
                return false;
            }
            // Compared with equals, so the separate String instances do not matter. Any answer
            // other than "Dobavljači" falls back to "Kupci".
            if (izborKartice.equals(dobavljaci)) {
                izbor = dobavljaci;
            } else {
                izbor = kupci;
            }
            // Refreshes the state of the fields in the client panel before the dialog appears.
            pnlKomitent.updateAllFieldsState();
            return true;
        } catch (Exception e) {
            System.out.println(e.getMessage());
            PzMysqlExceptionHandler.handle(PzDialogIzvodUkupnaDugovanja.this, e);
        }
        return false;
    }

    /**
     * Fills the client code and name when a Komitent is passed in. Other entity types are ignored.
     */
    public void setEntity(PzEntity entity, Component component) {
        if (entity instanceof Komitent) {
            tfKomitent.setVal(((Komitent) entity).getSfrKomitent());
            tfNazivKomitenta.setVal(((Komitent) entity).getNaziv());
        }

    }

    public static Object getGUIBuilderInstance() {
        return new PzDialogIzvodOtvoreneStavke(Boolean.FALSE);
    }

    /**
     * Builds nothing and loads no message, so every widget field stays null.
     */
    public PzDialogIzvodUkupnaDugovanja(Boolean initGUI) {
    }
}

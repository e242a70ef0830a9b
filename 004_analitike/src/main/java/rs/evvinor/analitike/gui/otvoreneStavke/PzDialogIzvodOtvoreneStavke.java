/*
 * Builds and prints an open-items statement ("IOS") for customers or suppliers as of a chosen
 * date. shouldBeShown first asks for Kupci or Dobavljači and stores the answer in izbor, and the
 * confirm button later reads it to pick the query. On confirm, a SwingWorker builds a native SQL
 * query that keeps only documents whose net amount minus linked payments is not zero. It opens the
 * result as an EclipseLink scrollable cursor held in a field, and done() then passes that cursor,
 * with company data and user-entered parameters, to a compiled Jasper report. The background
 * thread opens a transaction on the entity manager, and done() rolls it back if still active and
 * closes the manager.
 */
package rs.evvinor.analitike.gui.otvoreneStavke;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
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
import rs.evvinor.db.commons.PzFirma;
import rs.evvinor.db.entity.Komitent;
import rs.evvinor.exceptions.PzInfoException;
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
 * Dialog that collects the statement criteria: one partner or all, the date basis printed on the
 * report, the cut-off date and an extra message. The partner side (Kupci or Dobavljači) is not
 * chosen here but in shouldBeShown before the dialog opens.
 */
public class PzDialogIzvodOtvoreneStavke extends PzDialog {
    /**
     * These labels are both the radio-button captions and the values compared in the listener, the
     * confirm check and showReports, so renaming one changes every comparison.
     */
    private static final String KONKRETAN_KOMITENT = "Konkretan komitent";
    private static final String SVI_KOMITENTI = "Svi komitenti";
    private static final String DATUM_VALUTE = "Datum valute";
    private static final String DATUM_DPO = "Datum DPO";
    private static final String DATUM_FAKTURE = "Datum fakture";
    private PzPanel pnlGlavni;
    private JPanel pnlRadioButton;
    private PzRadioGroup<String> panelRBs1;
    private PzPanel pnlKomitent;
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
     * Holds either "Kupci" or "Dobavljači", set only in shouldBeShown; the worker and showReports
     * test it against "Kupci" and treat anything else as suppliers, and a null value makes those
     * equals calls throw.
     */
    private String izbor;
    /**
     * Result of the last query run; it is shared between the background thread that opens it,
     * done() which checks its size, and the next run which closes it first.
     */
    private ScrollableCursor cursor;

    public PzDialogIzvodOtvoreneStavke(JFrame frame) {
        super(frame);
        initGUI();
    }

    public PzDialogIzvodOtvoreneStavke(PzDialog dialog) {
        super(dialog);
        initGUI();
    }

    /**
     * Builds the whole component tree in one pass, then links the partner field to its indicator,
     * fixes the window size and injects resources; any exception is printed and not rethrown, so
     * the constructor returns with whatever had been built.
     */
    private void initGUI() {
        try {
            setTitle("I O S");
            BorderLayout thisLayout = new BorderLayout();
            this.getContentPane().setLayout(thisLayout);
            {
                pnlGlavni = new PzPanel();
                pnlGlavni.setPaintGradient(true);
                GridBagLayout pnlGlavniLayout = new GridBagLayout();
                this.getContentPane().add(pnlGlavni, BorderLayout.CENTER);
                // Three rows: the strip of criteria panels, the message area, which alone takes
                // extra height, and the button row.
                pnlGlavniLayout.rowWeights = new double[] {0.0, 0.1, 0.0};
                pnlGlavniLayout.rowHeights = new int[] {13, 210, 7};
                pnlGlavniLayout.columnWeights = new double[] {0.1};
                pnlGlavniLayout.columnWidths = new int[] {7};
                pnlGlavni.setLayout(pnlGlavniLayout);
                {
                    pnlRadioButton = new JPanel();
                    GridBagLayout pnlRadioButtonLayout = new GridBagLayout();
                    pnlGlavni.add(pnlRadioButton, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
                            GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                            new Insets(0, 0, 0, 0), 0, 0));
                    pnlRadioButtonLayout.rowWeights = new double[] {0.1};
                    pnlRadioButtonLayout.rowHeights = new int[] {7};
                    // Four columns hold, left to right, the partner choice, the partner fields,
                    // the date basis and the cut-off date; only the last column grows with spare
                    // width.
                    pnlRadioButtonLayout.columnWeights = new double[] {0.0, 0.0, 0.0, 0.1};
                    pnlRadioButtonLayout.columnWidths = new int[] {135, 203, 135, 20};
                    pnlRadioButton.setLayout(pnlRadioButtonLayout);
                    pnlRadioButton.setOpaque(false);
                    {
                        // First radio group: when KONKRETAN_KOMITENT is selected, confirm requires
                        // a partner code and the query adds a partner filter.
                        panelRBs1 = new PzRadioGroup<String>(new String[] {KONKRETAN_KOMITENT, SVI_KOMITENTI});
                        BoxLayout panelRBs1Layout = new BoxLayout(panelRBs1, javax.swing.BoxLayout.Y_AXIS);
                        panelRBs1.setLayout(panelRBs1Layout);
                        pnlRadioButton.add(panelRBs1, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
                                GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                                new Insets(0, 5, 0, 0), 0, 0));
                        panelRBs1.setBorder(BorderFactory.createTitledBorder("Komitenti"));
                        // Starting on a single partner means the partner field is enabled at open,
                        // matching setFocusableKomitnt(true).
                        panelRBs1.setSelectedValue(KONKRETAN_KOMITENT);
                        panelRBs1.setOpaque(false);
                        // Switching to all partners disables and clears the partner fields, and
                        // switching back enables them; values other than the two labels are
                        // ignored.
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
                        pnlRadioButton.add(pnlKomitent, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0,
                                GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                                new Insets(0, 0, 0, 0), 0, 0));
                        pnlKomitentLayout.rowWeights = new double[] {0.0, 0.0, 0.0, 0.1};
                        pnlKomitentLayout.rowHeights = new int[] {10, 26, 25, 7};
                        pnlKomitentLayout.columnWeights = new double[] {0.0, 0.0, 0.0, 0.0};
                        pnlKomitentLayout.columnWidths = new int[] {-2, 51, 26, 37};
                        pnlKomitent.setLayout(pnlKomitentLayout);
                        pnlKomitent.setBorder(BorderFactory.createTitledBorder("Izbor komitenta"));
                        pnlKomitent.setOpaque(false);
                        {
                            lblKomitent = new JLabel();
                            lblKomitent.setText("Šifra komitenta");
                            pnlKomitent.add(lblKomitent, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
                                    GridBagConstraints.WEST, GridBagConstraints.VERTICAL,
                                    new Insets(0, 10, 0, 2), 0, 0));
                        }
                        {
                            tfKomitent = new PzTextField();
                            tfKomitent.setFont(new Font("Tahoma", Font.PLAIN, 14));
                            pnlKomitent.add(tfKomitent, new GridBagConstraints(1, 1, 2, 1, 0.0, 0.0,
                                    GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                                    new Insets(0, 3, 1, 0), 0, 0));
                            // Binds the code field to the Komitent entity and the
                            // PzDialogKomintenti dialog; setEntity below is where a chosen
                            // Komitent fills both code and name.
                            tfKomitent.setFKField(Komitent.class, PzDialogKomintenti.class, true, null);
                        }
                        {
                            indNazivKomitenta = new PzFieldIndikator();
                            pnlKomitent.add(indNazivKomitenta, new GridBagConstraints(3, 1, 1, 1, 0.0,
                                    0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
                                    new Insets(0, 5, 0, 0), 0, 0));
                        }
                        {
                            tfNazivKomitenta = new PzTextField();
                            pnlKomitent.add(tfNazivKomitenta, new GridBagConstraints(0, 2, 4, 1, 0.0,
                                    0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                                    new Insets(1, 10, 0, 10), 0, 0));
                            tfNazivKomitenta.setFont(new Font("Tahoma", Font.PLAIN, 14));
                            // The name field cannot take focus, so it changes only through
                            // setEntity or the clearing in setFocusableKomitnt.
                            tfNazivKomitenta.setFocusable(false);
                        }
                    }
                    {
                        // Second radio group: it does not affect the query, only the tipDatum
                        // report parameter set in showReports.
                        panelRBs2 = new PzRadioGroup<String>(new String[] {DATUM_VALUTE, DATUM_DPO, DATUM_FAKTURE});
                        BoxLayout panelRBs2Layout = new BoxLayout(panelRBs2, javax.swing.BoxLayout.Y_AXIS);
                        panelRBs2.setLayout(panelRBs2Layout);
                        pnlRadioButton.add(panelRBs2, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0,
                                GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                                new Insets(0, 0, 0, 0), 0, 0));
                        panelRBs2.setBorder(BorderFactory.createTitledBorder("Datum štampanja"));
                        panelRBs2.setSelectedValue(DATUM_VALUTE);
                        panelRBs2.setOpaque(false);
                    }
                    {
                        pnlDatum = new PzPanel();
                        GridBagLayout pnlDatumLayout = new GridBagLayout();
                        pnlRadioButton.add(pnlDatum, new GridBagConstraints(3, 0, 1, 1, 0.0, 0.0,
                                GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                                new Insets(0, 0, 0, 5), 0, 0));
                        pnlDatum.setBorder(BorderFactory.createTitledBorder("Datum pretrage"));
                        pnlDatumLayout.rowWeights = new double[] {0.1, 0.0, 0.1};
                        pnlDatumLayout.rowHeights = new int[] {7, 7, 7};
                        pnlDatumLayout.columnWeights = new double[] {0.0, 0.1};
                        pnlDatumLayout.columnWidths = new int[] {82, 7};
                        pnlDatum.setLayout(pnlDatumLayout);
                        pnlDatum.setOpaque(false);
                        {
                            lblDatum = new JLabel();
                            pnlDatum.add(lblDatum, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
                                    GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                                    new Insets(0, 5, 0, 0), 0, 0));
                            // No text is set for this label in code; its name lets the resource
                            // injection at the end of initGUI set its properties.
                            lblDatum.setName("lblDatum");
                        }
                        {
                            tfDatum = new PzDateField();
                            pnlDatum.add(tfDatum, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0,
                                    GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                                    new Insets(0, 0, 0, 5), 0, 0));
                        }
                    }
                }
                {
                    pnlPoruka = new PzTextAreaPanel();
                    // A gridx of -1 is GridBagConstraints.RELATIVE, so the component goes after
                    // the previous one in its row.
                    pnlGlavni.add(pnlPoruka, new GridBagConstraints(-1, 1, 2, 1, 0.0, 0.0,
                            GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                            new Insets(0, 5, 0, 5), 0, 0));
                    pnlPoruka.setBorder(BorderFactory.createTitledBorder("Dodatna poruka"));
                    pnlPoruka.setOpaque(false);
                }
                {
                    // The button panel keeps JPanel's default FlowLayout, so the button is sized
                    // by its preferred size rather than by the constraints or bounds given below.
                    pnlButton = new JPanel();
                    pnlGlavni.add(pnlButton, new GridBagConstraints(-1, 2, 2, 1, 0.0, 0.0,
                            GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                            new Insets(0, 0, 0, 0), 0, 0));
                    pnlButton.setOpaque(false);
                    {
                        btnPotvrdi = new PzButton();
                        pnlButton.add(btnPotvrdi, new GridBagConstraints(1, 7, 2, 1, 0.0, 0.0,
                                GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                                new Insets(0, 25, 0, 25), 0, 0));
                        btnPotvrdi.setText("Potvrdi");
                        btnPotvrdi.setBounds(195, 12, 133, 30);
                        btnPotvrdi.setFont(new Font("Tahoma", Font.BOLD, 12));
                        btnPotvrdi.setIcon(new ImageIcon(getClass().getClassLoader()
                                .getResource("rs/evvinor/analitike/resource/img/check.png")));
                        btnPotvrdi.setPreferredSize(new java.awt.Dimension(144, 36));
                        btnPotvrdi.setActionCommand("potvrdi");
                        // The dialog itself handles the click; actionPerformed matches the
                        // "potvrdi" command set just above.
                        btnPotvrdi.addActionListener(this);
                        btnPotvrdi.setShortcut("Ctrl+W");
                    }
                }
            }
            // Done after both components exist so the code field can report lookup state to the
            // indicator next to it.
            tfKomitent.setStateIndikator(indNazivKomitenta);
            pack();
            // Overrides the size computed by pack with a fixed 701 by 387 window that the next
            // line keeps from being resized.
            this.setSize(701, 387);
            this.setResizable(false);
            // Injects values from the application's resource map for this class into named
            // components under the content pane.
            org.jdesktop.application.Application.getInstance().getContext()
                    .getResourceMap(getClass()).injectComponents(getContentPane());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * When disabling, both partner texts are cleared and the indicator set invalid, so a code left
     * from an earlier choice cannot go into the query; enabling leaves the texts unchanged.
     */
    private void setFocusableKomitnt(Boolean focusable) {
        tfKomitent.setFocusable(focusable);
        indNazivKomitenta.setEnabled(focusable);
        if (focusable == false) {
            tfKomitent.setText("");
            tfNazivKomitenta.setText("");
            indNazivKomitenta.setState(PzFieldIndikator.STATE_INVALID);
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // The source is cast to PzButton; in this dialog only btnPotvrdi registers this listener.
        final PzButton button = (PzButton) e.getSource();
        final String actionCommand = button.getActionCommand();
        if (actionCommand.equals("potvrdi")) {
            // Checked on the event thread before any entity manager is obtained or status shown,
            // so a missing partner just shows a message and returns.
            if (panelRBs1.getSelectedValue().equals(KONKRETAN_KOMITENT)
                    && tfKomitent.getVal().equals("")) {
                JOptionPane.showMessageDialog(getParent(), "Niste izabrali komitenta",
                        "Informacija", JOptionPane.INFORMATION_MESSAGE);
                return;
            }
            // The entity manager is taken here and captured by the worker; it is used on the
            // background thread and closed in done() on every path.
            final EntityManager em = PzEntityManager.getEm();
            PzWorkerDialog.showStatus("Molim, sačekajte...", this);
            // Runs the query off the event thread; the status window shown just before stays up
            // until done() hides it.
            SwingWorker<Object, Object> worker = new SwingWorker<Object, Object>() {

                @Override
                protected Object doInBackground() throws Exception {
                    // A transaction is begun before opening the cursor; if anything throws before
                    // the commit below, done() finds it active and rolls it back.
                    em.getTransaction().begin();
                    // A cursor left from a previous confirm is closed before the field is
                    // replaced.
                    if (cursor != null) {
                        cursor.close();
                    }
                    String upit = "";
                    String uplata = "";
                    Query q = null;
                    // uplata: sum of payments tied to the document up to the chosen date
                    if (izbor.equals("Kupci")) {
                        // Payments are linked to invoice f in three ways: UPLATA or
                        // OTPIS_POTRAZIVANJA through int1 = iddok, PRENOS_NOVCA through int2 =
                        // iddok, or any of those three by matching oznDokumenta when int1 and int2
                        // are both null. Types UPLATA_KUPCA_POVRACAJ and PRENOS_SA_FAK_K count
                        // negatively, and COALESCE turns no matching rows into 0.
                        uplata = "(COALESCE((SELECT SUM(CASE WHEN (u.tip IN ('"
                                + "UPLATA_KUPCA_POVRACAJ"
                                + "','"
                                + "PRENOS_SA_FAK_K"
                                + "')) THEN -1*u.iznossaporezom "
                                + " ELSE u.iznossaporezom END) FROM Opstidokument u WHERE "
                                + "((u.sfrKomitent = f.sfrKomitent and u.int1 = f.iddok and u.discriminator IN ('UPLATA', 'OTPIS_POTRAZIVANJA')) or "
                                + "(u.sfrKomitent = f.sfrKomitent and u.int2 = f.iddok and discriminator ='PRENOS_NOVCA') or "
                                + "(u.sfrKomitent = f.sfrKomitent and u.oznDokumenta = f.oznDokumenta and u.int1 is null and u.int2 is null and u.discriminator IN "
                                + "('UPLATA', 'OTPIS_POTRAZIVANJA', 'PRENOS_NOVCA'))) and u.arhiviran=1 and u.datum<=?"
                                + "),0))";
                        // Each row has twelve columns: partner code, name, address, postal code,
                        // city, document mark, date, due date, turnover date, net amount, paid
                        // amount and rbrDok. The uplata text appears twice, in the select list and
                        // the filter, giving two of the three date placeholders. Example: amount
                        // 1000, storno 100, payments 600 and a return of 50 give 900 - 550 = 350,
                        // so the row stays; 900 paid gives 0 and the row drops.
                        upit = "SELECT k.sfrKomitent, k.naziv, k.adresa, k.postBroj, k.grad, f.oznDokumenta, f.datum, f.datValute, f.datPrometa, f.iznos-f.stornoIznos, "
                                + uplata
                                + ", "
                                + "f.rbrDok "
                                + "FROM Faktura f, Komitent k, Radnajedinica rj "
                                + "WHERE f.sfrKomitent=k.sfrKomitent and f.arhiviran=1 and f.storno=0 and f.iznos-f.stornoIznos - "
                                + uplata
                                + " <> 0 and "
                                + "rj.oznRj = f.oznRj and f.oznOgranak = rj.oznOgranak and rj.oznRj IN (%listaRj%) and f.datum<=?"
                                + " and "
                                + "(f.tip='"
                                + "FAKTURA"
                                + "' or f.tip='"
                                + "FAKTURA_IZ_SERVISA"
                                + "' or f.tip='" + "FAKTURA_USLUGA" + "')";
                    } else {

                        // Same payment rule as for customers, but UPLATA_DOBAVLJACU_POVRACAJ and
                        // PRENOS_SA_FAK_D are the negative types. The ninth column of the supplier
                        // query is datDPO instead of datPrometa, and only the listed Kalkulacija
                        // tip and podtip values are taken.
                        uplata = "(COALESCE((SELECT SUM(CASE WHEN (u.tip IN ('"
                                + "UPLATA_DOBAVLJACU_POVRACAJ" + "', '"
                                + "PRENOS_SA_FAK_D"
                                + "')) THEN -1*u.iznossaporezom "
                                + " ELSE u.iznossaporezom END) FROM Opstidokument u WHERE "
                                + "((u.sfrKomitent = f.sfrKomitent and u.int1 = f.iddok and u.discriminator IN ('UPLATA', 'OTPIS_POTRAZIVANJA')) or "
                                + "(u.sfrKomitent = f.sfrKomitent and u.int2 = f.iddok and discriminator ='PRENOS_NOVCA') or "
                                + "(u.sfrKomitent = f.sfrKomitent and u.oznDokumenta = f.oznDokumenta and u.int1 is null and u.int2 is null and u.discriminator IN "
                                + "('UPLATA', 'OTPIS_POTRAZIVANJA', 'PRENOS_NOVCA'))) and u.arhiviran=1 and u.datum<=?"
                                + "),0))";
                        // Suppliers are read from Kalkulacija with no Radnajedinica join. This
                        // query has no %listaRj% placeholder, and its ORDER BY is appended below.
                        upit = "SELECT k.sfrKomitent, k.naziv, k.adresa, k.postBroj, k.grad, f.oznDokumenta, f.datum, f.datValute, f.datDPO, f.iznos-f.stornoIznos, "
                                + uplata
                                + ", "
                                + "f.rbrDok "
                                + "FROM Kalkulacija f, Komitent k "
                                + "WHERE f.sfrKomitent=k.sfrKomitent and f.arhiviran=1 and f.storno= 0 and f.iznos - f.stornoIznos - "
                                + uplata
                                + " <> 0 and f.datum<=?"
                                + " and "
                                + "((f.tip='"
                                + "KALKULACIJA"
                                + "' and (f.podtip='"
                                + "FAKTURA"
                                + "' or f.podtip='"
                                + "POCETNO"
                                + "')) or "
                                + "f.tip='"
                                + "TROSAK"
                                + "' or "
                                + "f.tip='"
                                + "RACUN_DOBAVLJACA"
                                + "' or "
                                + "f.tip='"
                                + "ZAPISNIK_OTPREMNICE" + "')";
                    }
                    // Read again here, on the worker thread, so the filter follows the radio
                    // button state at run time; the same flag decides below whether parameter 4 is
                    // bound.
                    boolean konkretanKomitent = panelRBs1.getSelectedValue().equals(KONKRETAN_KOMITENT);
                    if (konkretanKomitent) {
                        upit += " and k.sfrKomitent=?";
                    }
                    // Casting the partner code to NUMERIC sorts codes as numbers, so "9" comes
                    // before "10", and rbrDok orders documents within each partner.
                    upit += " ORDER BY CAST(f.sfrKomitent as NUMERIC), f.rbrDok ASC";
                    // This check runs for both branches, so an empty list of available units stops
                    // the supplier query too; the exception reaches done() through get().
                    if (PzDialogRJ.getAvaliableRjString().equals("")) {
                        throw new PzInfoException(
                                "Informacija! Došlo je do greške prilikom dobavljanja liste dostupnih radnih jedinica"
                                        + "! Pokušajte ponovo!");
                    }
                    // The unit list is pasted into the SQL text rather than bound as a parameter;
                    // in the supplier query the placeholder is absent and replace changes nothing.
                    upit = upit.replace("%listaRj%", PzDialogRJ.getAvaliableRjString());
                    q = em.createNativeQuery(upit);
                    // One date string serves all three placeholders: the select-list payment sum,
                    // the filter payment sum and the document date limit, in that positional
                    // order.
                    String datum = tfDatum.getVal().toString();
                    q.setParameter(1, datum);
                    q.setParameter(2, datum);
                    q.setParameter(3, datum);
                    // Parameter 4 exists only when the partner filter was appended, which comes
                    // last among the placeholders.
                    if (konkretanKomitent) {
                        q.setParameter(4, tfKomitent.getVal().toString());
                    }
                    // With this EclipseLink hint, getSingleResult returns a ScrollableCursor over
                    // the rows instead of a single row.
                    q.setHint("eclipselink.cursor.scrollable", "True");
                    cursor = (ScrollableCursor) q.getSingleResult();
                    System.out.println("Kursor je nasao faktura" + cursor.size());
                    // Commits only after the cursor is opened and its size logged; a failure
                    // before this leaves the transaction for done() to roll back.
                    em.getTransaction().commit();
                    return null;
                }


                @Override
                protected void done() {
                    try {
                        get();
                        // get() on the line above rethrows any failure from doInBackground into
                        // the catch below. An empty cursor shows an information message and skips
                        // the report.
                        if (cursor.size() == 0) {
                            JOptionPane.showMessageDialog(getParent(),
                                    "Za traženi kriterijum nama neplaćenih faktura",
                                    "Informacija", JOptionPane.INFORMATION_MESSAGE);
                            PzWorkerDialog.hideStatus();
                            return;
                        }
                        // The report is built inside the try, before the finally closes the entity
                        // manager that produced the cursor.
                        showReports();
                        PzWorkerDialog.hideStatus();
                    } catch (Exception e) {
                        PzWorkerDialog.hideStatus();
                        PzMysqlExceptionHandler.handle(PzDialogIzvodOtvoreneStavke.this, e);
                    } finally {
                        // Rolls back only when doInBackground failed before its commit; after a
                        // normal run the transaction is already inactive.
                        if (em.getTransaction().isActive()) {
                            em.getTransaction().rollback();
                        }
                        em.close();
                    }
                }
            };
            worker.execute();
        }
    }

    /**
     * Maps the dialog state to report parameters: the side becomes "faktura" or "kalkulacija", and
     * the date basis becomes "valuta" or "DPO", with DATUM_FAKTURE leaving tipDatum as an empty
     * string.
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
        // The data source gets this list together with the cursor; the company record is added to
        // the same list further down, before the report is created.
        List<Object> data = new Vector<Object>();
        PzDataSourceExtended ds = new PzDataSourceExtended(data, this.cursor);
        ds.setAdapter(new PzResultSetDataSourceAdapter());
        Map<String, Object> params = new HashMap<String, Object>();
        // The title combines fixed text with the formatted cut-off date and serves both as the
        // title parameter and as the report window title.
        String title = "Izvod otvorenih stavki na dan " + PzDateUtility.formatDate(tfDatum.getVal());
        params.put("title", title);
        params.put("tipDatum", tipDatuma);
        params.put("tip", tipFakture);
        params.put("reklama", "");
        params.put("poruke", pnlPoruka.getArea().getText());
        data.add(PzFirma.getFirma());
        // The compiled report is loaded from the class path; the user's message goes in as poruke
        // and the reklama parameter is always empty.
        PzReportManager.createAndShowReport(this, ds,
                getClass().getClassLoader().getResource(
                        "rs/evvinor/analitike/resource/reports/compiled/"
                                + "otvorene.stavke.IOS.jasper"), params, title);

    }

    /**
     * Runs before the dialog is shown and asks the user to choose customers or suppliers. It
     * returns false, so the dialog stays hidden, when the choice is cancelled or an exception
     * occurs.
     */
    @Override
    public boolean shouldBeShown() {
        Vector<String> skupZaIzbor = new Vector<String>();
        String kupci = new String("Kupci");
        String dobavljaci = new String("Dobavljači");
        skupZaIzbor.add(kupci);
        skupZaIzbor.add(dobavljaci);
        String izborKartice;
        try {
            izborKartice = PzDialogChoice.showPzDialogChoice(this, skupZaIzbor);
            // A null choice means the choice dialog was dismissed; izbor is left as it was.
            if (izborKartice == null)
                return false;
            // Any choice other than "Dobavljači" is treated as customers; equals is used, so the
            // separate String instances only matter through their text.
            if (izborKartice.equals(dobavljaci)) {
                izbor = dobavljaci;
            } else {
                izbor = kupci;
            }
            // Refreshes field states for the partner panel once the side is known.
            pnlKomitent.updateAllFieldsState();
            return true;
        } catch (Exception e1) {
            System.out.println(e1.getMessage());
            PzMysqlExceptionHandler.handle(this, e1);
            return false;
        }
    }


    /**
     * Fills the partner code and name from a selected Komitent; entities of any other type leave
     * both fields unchanged.
     */
    public void setEntity(PzEntity entity, Component feed) {
        if (entity instanceof Komitent) {
            tfKomitent.setVal(((Komitent) entity).getSfrKomitent());
            tfNazivKomitenta.setVal(((Komitent) entity).getNaziv());
        }
    }

    /**
     * Uses the constructor that never calls initGUI, so the returned instance has no components
     * and all its fields are null.
     */
    public static Object getGUIBuilderInstance() {
        return new PzDialogIzvodOtvoreneStavke(Boolean.FALSE);
    }

    /**
     * Calls the superclass no-argument constructor implicitly and builds no components; the
     * argument is not read.
     */
    public PzDialogIzvodOtvoreneStavke(Boolean initGUI) {
    }

}

/*
 * Collects a date range, an optional work unit, an optional goods group and an optional foreign
 * currency, then builds a native SQL query that sums sold quantity, value and discount per product
 * within each goods group. The query runs in a SwingWorker, and its rows are kept as an
 * EclipseLink scrollable cursor that is handed to a compiled report. Radio-group listeners keep
 * the work-unit and goods-group fields in step with the selected option, and setEntity stores the
 * goods group picked through the lookup field. The cursor field is shared by the worker,
 * showReports and dispose: each run closes the previous cursor, and dispose closes the last one.
 */
package rs.evvinor.analitike.gui.pregledi.analizaNabavkeProdajeArtikala;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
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
import javax.swing.SwingWorker;

import org.eclipse.persistence.queries.ScrollableCursor;
import org.jdesktop.application.Application;

import rs.evvinor.db.PzEntity;
import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.commons.PzFirma;
import rs.evvinor.db.entity.Radnajedinica;
import rs.evvinor.db.entity.Robnagrupa;
import rs.evvinor.db.entity.Valuta;
import rs.evvinor.exceptions.PzInfoException;
import rs.evvinor.globals.TipDokumentConfig;
import rs.evvinor.reports.PzReportManager;
import rs.evvinor.reports.engine.standard.PzDataSourceExtended;
import rs.evvinor.reports.engine.standard.PzResultSetDataSourceAdapter;
import rs.evvinor.sifarnici.gui.PzDialogRJ;
import rs.evvinor.sifarnici.gui.PzDialogRobneGrupe;
import rs.evvinor.swing.PzButton;
import rs.evvinor.swing.PzChoice;
import rs.evvinor.swing.PzComboBox;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.PzRadioGroup;
import rs.evvinor.swing.PzWorkerDialog;
import rs.evvinor.swing.event.PzRadioGroupEvent;
import rs.evvinor.swing.event.PzRadioGroupListener;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;
import rs.evvinor.swing.fields.PzDateField;
import rs.evvinor.swing.fields.PzFieldIndikator;
import rs.evvinor.swing.fields.PzTextField;
import rs.evvinor.swing.util.PzSwingUtility;
import rs.evvinor.util.PzDateUtility;

/**
 * The dialog is the action listener of btnPotvrdi, so confirm clicks reach actionPerformed below.
 */
public class PzDialogKumulativProdajePoRg extends PzDialog {

    private PzTextField tfOznakaRj;
    private PzTextField tfNazivRg;
    private PzTextField tfOznakaRg;
    private JLabel lblRobnaGrupa;
    private PzTextField tfNazivRj;
    private JLabel lblRadnaJedinica;
    private PzPanel pnlFields;
    private PzPanel pnlGlavni;
    private PzPanel pnlInfo;
    private JLabel lblPocetniDatum;
    private JLabel lblInfo;
    private JLabel lblKrajnjiDatum;
    private PzRadioGroup<String> panelRBs1;
    private PzRadioGroup<String> panelRBs2;
    private PzDateField dfKrajnjiDatum;
    private PzDateField dfPocetniDatum;
    private PzButton btnPotvrdi;
    /**
     * The work unit chosen through PzDialogRJ, or null when all units are selected or the picker
     * returns nothing. It is read both for the query parameters and for the report subtitle.
     */
    private Radnajedinica rj;
    /**
     * Lets the anonymous radio listener pass the dialog as the picker's owner, because inside the
     * listener `this` is the listener. It is assigned right after initGUI, before any user event
     * can fire.
     */
    private PzDialog thisDialog;
    /**
     * These four strings are both the radio button labels and the values compared in the
     * listeners, in actionPerformed and in showReports, so changing one text changes every one of
     * those checks.
     */
    public static final String SVE_RADNE_JEDINICE = "Sve radne jedinice";
    public static final String ODREDJENA_RADNA_JEDINICA = "Određena radna jedinica";
    public static final String SVE_ROBNE_GRUPE = "Sve robne grupe";
    public static final String ODREDJENA_ROBNA_GRUPA = "Određena robna grupa";
    /**
     * Set only in setEntity and cleared by setEnabledRobnaGrupa(false). actionPerformed refuses to
     * run while a specific group is selected and this is still null.
     */
    private Robnagrupa entRobnaGrupa;
    private PzFieldIndikator indRobnaGrupa;
    /**
     * Holds the rows of the last run. It stays open after the worker ends because the report data
     * source reads from it. It is closed at the start of the next run and in dispose.
     */
    private ScrollableCursor cursor = null;
    private PzComboBox cbValuta;
    private PzPanel pnlValuta;

    /**
     * Order matters: initGUI creates cbValuta, which postInit then fills from the database.
     */
    public PzDialogKumulativProdajePoRg(JFrame frame) {
        super(frame);
        initGUI();
        thisDialog = this;
        postInit();
    }

    /**
     * Loads every Valuta entity into the combo as a choice of name and currency code. The query
     * has no ORDER BY, so the items appear in whatever order the result list comes back.
     */
    private void postInit() {
        Query q = PzEntityManager.getEm().createQuery("Select v from Valuta v");
        Iterator<Valuta> i = q.getResultList().iterator();
        // The empty choice, with value "", is added first so that it is the default. The worker
        // and showReports read an empty value as "no conversion, amounts in dinars".
        cbValuta.addItem(new PzChoice("", ""));
        while (i.hasNext()) {
            Valuta v = i.next();
            cbValuta.addItem(new PzChoice(v.getNaziv(), v.getOznValuta()));
        }
    }

    /**
     * Initializes the GUI.
     */
    private void initGUI() {
        // Any exception while building is passed to PzMysqlExceptionHandler, and the dialog is
        // left with whatever was built before the failure.
        try {
            BorderLayout thisLayout = new BorderLayout();
            getContentPane().setLayout(thisLayout);
            setTitle("Kumulativ prodaje");
            {
                pnlGlavni = new PzPanel();
                pnlGlavni.setPaintGradient(true);
                GridBagLayout pnlGlavniLayout1 = new GridBagLayout();
                GridBagLayout pnlGlavniLayout = new GridBagLayout();
                getContentPane().add(pnlGlavni, BorderLayout.CENTER);
                pnlGlavniLayout.rowWeights = new double[] {0.0, 0.1, 0.1, 0.1};
                pnlGlavniLayout.rowHeights = new int[] {59, 7, 7, 7};
                pnlGlavniLayout.columnWeights = new double[] {0.1, 0.1, 0.1, 0.1};
                pnlGlavniLayout.columnWidths = new int[] {7, 7, 7, 7};
                pnlGlavniLayout1.rowWeights = new double[] {0.0, 0.0, 0.0, 0.1};
                pnlGlavniLayout1.rowHeights = new int[] {79, 103, 135, 7};
                pnlGlavniLayout1.columnWeights = new double[] {0.1, 0.1, 0.1, 0.1};
                pnlGlavniLayout1.columnWidths = new int[] {7, 7, 7, 7};
                pnlGlavni.setLayout(pnlGlavniLayout1);
                {
                    pnlInfo = new PzPanel();
                    GridBagLayout pnlInfoLayout = new GridBagLayout();
                    // pnlInfo spans all four rows and columns of the main grid, so it carries
                    // every visible control.
                    pnlGlavni.add(pnlInfo, new GridBagConstraints(0, 0, 4, 4, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                    pnlInfoLayout.rowWeights = new double[] {0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.1};
                    pnlInfoLayout.rowHeights = new int[] {10, 64, 5, 25, 27, 35, 35, 35, 35, 20};
                    pnlInfoLayout.columnWeights = new double[] {0.0, 0.0, 0.0, 0.0, 0.0, 0.1};
                    pnlInfoLayout.columnWidths = new int[] {10, 88, 99, 98, 96, 7};
                    pnlInfo.setLayout(pnlInfoLayout);
                    pnlInfo.setOpaque(false);
                    {
                        lblInfo = new JLabel();
                        pnlInfo.add(lblInfo, new GridBagConstraints(1, 1, 5, 1, 0.0, 0.0, GridBagConstraints.NORTH, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                        lblInfo.setFont(new Font("Tahoma",Font.BOLD,12));
                        lblInfo.setForeground(new Color(0,0,255));
                        lblInfo.setText("<html>OBJAŠNJENJE<br>Modul daje pregled prodaje artikala iz VALIKOPRODAJA I MALOPRODAJA<br>po sledećim dokumentima: RAČUN, RAČUN MALOPRODAJE I FISKALNI IZVEŠTAJ</html>");
                        lblInfo.setOpaque(false);
                    }
                    {
                        lblPocetniDatum = new JLabel();
                        pnlInfo.add(lblPocetniDatum, new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 10, 0, 0), 0, 0));
                        lblPocetniDatum.setText("Početni datum");
                    }
                    {
                        dfPocetniDatum = new PzDateField();
                        pnlInfo.add(dfPocetniDatum, new GridBagConstraints(2, 3, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 2, 0), 0, 0));
                    }
                    {
                        lblKrajnjiDatum = new JLabel();
                        pnlInfo.add(lblKrajnjiDatum, new GridBagConstraints(1, 4, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 10, 0, 0), 0, 0));
                        lblKrajnjiDatum.setText("Krajnji datum");
                    }
                    {
                        dfKrajnjiDatum = new PzDateField();
                        pnlInfo.add(dfKrajnjiDatum, new GridBagConstraints(2, 4, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 2, 0), 0, 0));
                    }
                    {
                        pnlFields = new PzPanel();
                        GridBagLayout pnlFieldsLayout = new GridBagLayout();
                        pnlFields.setLayout(pnlFieldsLayout);
                        pnlInfo.add(pnlFields, new GridBagConstraints(1, 5, 5, 4, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 5), 0, 0));
                        pnlFieldsLayout.rowWeights = new double[] {0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0};
                        pnlFieldsLayout.rowHeights = new int[] {12, 25, 25, 10, 10, 25, 25, 10};
                        pnlFieldsLayout.columnWeights = new double[] {0.0, 0.0, 0.0, 0.1, 0.1};
                        pnlFieldsLayout.columnWidths = new int[] {189, 94, 97, 7, 7};
                        pnlFields.setOpaque(false);
                        {
                            panelRBs1 = new PzRadioGroup(new String[]{SVE_RADNE_JEDINICE,ODREDJENA_RADNA_JEDINICA});
                            BoxLayout panelRBs1Layout = new BoxLayout(panelRBs1, javax.swing.BoxLayout.Y_AXIS);
                            panelRBs1.setLayout(panelRBs1Layout);
                            pnlFields.add(panelRBs1, new GridBagConstraints(0, 0, 1, 4, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                            panelRBs1.setBorder(BorderFactory.createTitledBorder("Izbor radne jedinice"));
                            // Starting on "all units" matches rj being null and the unit fields
                            // being empty.
                            panelRBs1.setSelectedValue(SVE_RADNE_JEDINICE);
                            panelRBs1.setOpaque(false);
                            panelRBs1.addRadioGroupListener(new PzRadioGroupListener() {

                                public void selectionChanged(PzRadioGroupEvent evt) {
                                    // Only selections (SELECTED) are handled; any other state
                                    // change is ignored.
                                    if (evt.getStateChange() == ItemEvent.SELECTED) {
                                        if (evt.getValue().equals(ODREDJENA_RADNA_JEDINICA)) {
                                            // Opens the work-unit picker, filtered by the two
                                            // character codes passed in. The result replaces rj
                                            // even when it is null.
                                            rj = PzDialogRJ.getRJ(thisDialog, new Character[]{Character.valueOf("V".charAt(0)), Character.valueOf("E".charAt(0))});
                                            // A null pick switches the radio back to "all units"
                                            // and clears the fields, so the radio selection and rj
                                            // never disagree.
                                            if (rj != null) {
                                                setRadnaJedinica(rj);
                                            } else if (rj == null) {
                                                panelRBs1.setSelectedValue(SVE_RADNE_JEDINICE);
                                                setRadnaJedinica(null);
                                            }
                                        } else if (evt.getValue().equals(SVE_RADNE_JEDINICE)) {
                                            setRadnaJedinica(null);
                                        }
                                    }
                                }
                            });
                        }
                        {
                            panelRBs2 = new PzRadioGroup(new String[]{SVE_ROBNE_GRUPE,ODREDJENA_ROBNA_GRUPA});
                            BoxLayout panelRBs2Layout = new BoxLayout(panelRBs2, javax.swing.BoxLayout.Y_AXIS);
                            panelRBs2.setLayout(panelRBs2Layout);
                            pnlFields.add(panelRBs2, new GridBagConstraints(0, 4, 1, 4, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                            panelRBs2.setBorder(BorderFactory.createTitledBorder("Izbor rogne grupe"));
                            // Starting on "all groups" matches the group code field being created
                            // non-editable below.
                            panelRBs2.setSelectedValue(SVE_ROBNE_GRUPE);
                            panelRBs2.setOpaque(false);
                            panelRBs2.addRadioGroupListener(new PzRadioGroupListener() {

                                public void selectionChanged(PzRadioGroupEvent evt) {
                                    if (evt.getStateChange() == ItemEvent.SELECTED) {
                                        if (evt.getValue().equals(SVE_ROBNE_GRUPE)) {
                                            setEnabledRobnaGrupa(false);
                                        } else if (evt.getValue().equals(ODREDJENA_ROBNA_GRUPA)) {
                                            setEnabledRobnaGrupa(true);
                                        }
                                    }
                                }
                            });
                        }
                        {
                            lblRadnaJedinica = new JLabel();
                            pnlFields.add(lblRadnaJedinica, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.VERTICAL, new Insets(0, 10, 0, 0), 0, 0));
                            lblRadnaJedinica.setText("Radna jedinica");
                            // Disabled until setRadnaJedinica receives a unit.
                            lblRadnaJedinica.setEnabled(false);
                        }
                        {
                            tfOznakaRj = new PzTextField();
                            pnlFields.add(tfOznakaRj, new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                            // The unit fields are display-only and are filled only by
                            // setRadnaJedinica.
                            tfOznakaRj.setEditable(false);
                            tfOznakaRj.setFocusable(false);
                        }
                        {
                            tfNazivRj = new PzTextField();
                            pnlFields.add(tfNazivRj, new GridBagConstraints(2, 2, 3, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                            tfNazivRj.setEditable(false);
                            tfNazivRj.setFocusable(false);
                        }
                        {
                            lblRobnaGrupa = new JLabel();
                            pnlFields.add(lblRobnaGrupa, new GridBagConstraints(1, 5, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.VERTICAL, new Insets(0, 10, 0, 0), 0, 0));
                            lblRobnaGrupa.setText("Robna grupa");
                            lblRobnaGrupa.setEnabled(false);
                        }
                        {
                            tfOznakaRg = new PzTextField();
                            pnlFields.add(tfOznakaRg, new GridBagConstraints(2, 5, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                            // Binds the code field to the Robnagrupa entity and the
                            // PzDialogRobneGrupe picker. setEntity below is what stores a
                            // Robnagrupa into entRobnaGrupa.
                            tfOznakaRg.setFKField(Robnagrupa.class, PzDialogRobneGrupe.class, true, null);
                            tfOznakaRg.setEditable(false);
                            tfOznakaRg.setFocusable(false);
                        }
                        {
                            tfNazivRg = new PzTextField();
                            pnlFields.add(tfNazivRg, new GridBagConstraints(2, 6, 3, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                            tfNazivRg.setEditable(false);
                            tfNazivRg.setFocusable(false);
                        }
                        {
                            // Shows the validity state of the group code field. It is linked to
                            // that field after the whole layout is built.
                            indRobnaGrupa = new PzFieldIndikator();
                            pnlFields.add(indRobnaGrupa, new GridBagConstraints(3, 5, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.VERTICAL, new Insets(0, 5, 0, 0), 0, 0));
                        }
                    }
                    {
                        btnPotvrdi = new PzButton();
                        pnlInfo.add(btnPotvrdi, new GridBagConstraints(3, 9, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
                        btnPotvrdi.setBounds(195, 12, 133, 30);
                        btnPotvrdi.setText("Potvrdi");
                        btnPotvrdi.setFont(new Font("Tahoma",Font.BOLD,12));
                        btnPotvrdi.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/analitike/resource/img/check.png")));
                        btnPotvrdi.setPreferredSize(new java.awt.Dimension(115, 33));
                        // "potvrdi" is the command actionPerformed checks before it starts the
                        // query.
                        btnPotvrdi.setActionCommand("potvrdi");
                        btnPotvrdi.addActionListener(this);
                    }
                    {
                        pnlValuta = new PzPanel();
                        GridBagLayout pnlValutaLayout = new GridBagLayout();
                        pnlInfo.add(pnlValuta, new GridBagConstraints(3, 2, 2, 3, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 10, 0, 0), 0, 0));
                        pnlValutaLayout.rowWeights = new double[] {0.0, 0.0};
                        pnlValutaLayout.rowHeights = new int[] {2, 28};
                        pnlValutaLayout.columnWeights = new double[] {0.0, 0.0, 0.1};
                        pnlValutaLayout.columnWidths = new int[] {16, 135, 7};
                        pnlValuta.setLayout(pnlValutaLayout);
                        pnlValuta.setBorder(BorderFactory.createTitledBorder("Izbor strane valute"));
                        pnlValuta.setOpaque(false);
                        {
                            cbValuta = new PzComboBox();
                            pnlValuta.add(cbValuta, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 5, 0), 0, 0));
                        }
                    }
                }
            }
            // Done after both components exist, because indRobnaGrupa is created after tfOznakaRg.
            tfOznakaRg.setStateIndikator(indRobnaGrupa); 
            pack();
            // The fixed size overrides the size just computed by pack, and the dialog cannot be
            // resized.
            this.setSize(606, 391);
            this.setResizable(false);
            // Runs last, so resource-map values for named components are applied after the values
            // set in code above.
            Application.getInstance().getContext().getResourceMap(getClass()).injectComponents(getContentPane());
        } catch (Exception e) {
            PzMysqlExceptionHandler.handle(this, e);
        }
    }

    /**
     * Does not change rj itself; callers assign rj first. Null disables the label and blanks both
     * fields. Otherwise the code is taken from the unit's composite id and the name from the
     * entity.
     */
    private void setRadnaJedinica(Radnajedinica radnajedinica) {
        if (radnajedinica != null) {
            lblRadnaJedinica.setEnabled(true);
            tfOznakaRj.setVal(radnajedinica.getId().getOznRj());
            tfNazivRj.setVal(radnajedinica.getNaziv());
        } else {
            lblRadnaJedinica.setEnabled(false);
            tfOznakaRj.setVal("");
            tfNazivRj.setVal("");
        }
    }

    /**
     * Disabling also drops the chosen group and marks the indicator invalid, so a group picked
     * earlier cannot filter a later run. Enabling leaves the fields empty until a group is picked.
     * tfNazivRg stays non-editable in both cases.
     */
    private void setEnabledRobnaGrupa(boolean enabled) {
        if (!enabled) {
            tfOznakaRg.setVal("");
            tfNazivRg.setVal("");
            indRobnaGrupa.setState(PzFieldIndikator.STATE_INVALID);
            entRobnaGrupa = null;
        }
        lblRobnaGrupa.setEnabled(enabled);
        tfOznakaRg.setEditable(enabled);
        tfOznakaRg.setFocusable(enabled);
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        // This check runs before the action command is read. It stops the run when a specific
        // group is selected but none has been picked, and flags the field.
        if (panelRBs2.getSelectedValue().equals(ODREDJENA_ROBNA_GRUPA) && entRobnaGrupa == null) {
            PzSwingUtility.showInformationMessage(this, "Ne možete nastaviti dalje dok ne popunite sva neophodna polja.");
            indRobnaGrupa.setState(PzFieldIndikator.STATE_INVALID);
            return;
        }
        // The cast relies on the event source being a PzButton. The only listener registration
        // shown here is btnPotvrdi's.
        final PzButton button = (PzButton) e.getSource();
        final String actionCommand = button.getActionCommand();
        if (actionCommand.equals("potvrdi")) {
            // A manager is obtained per click, used inside the worker and closed in done, whatever
            // the outcome.
            final javax.persistence.EntityManager em = PzEntityManager.getEm();
            // The status window is hidden in done on the empty-result and error paths.
            PzWorkerDialog.showStatus("Molim, sačekajte...", this);
            final SwingWorker<Object, Object> worker = new SwingWorker<Object, Object>() {

                @Override
                protected Object doInBackground() throws Exception {
                    // The transaction wraps the cursor query. It is committed after the rows are
                    // counted; if anything throws first, done rolls it back.
                    em.getTransaction().begin();
                    // The previous run's cursor is closed before this run replaces it.
                    if (cursor != null) {
                        cursor.close();
                    }
                    String upit = "";
                    // An empty value selects no conversion; otherwise this is the currency code
                    // that is bound as the first parameter.
                    String valuta = cbValuta.getSelectedChoice().getValue().toString();
                    Query q = null;

                    // Column order is fixed and the compiled report reads it by position: code,
                    // name, group code, group name, summed quantity and value of each line, summed
                    // quantity and value of linked lines, then two CASE sums. The linked lines are
                    // summed per original, product and price before the join, so several linked
                    // documents meet a line once. A line with no linked document leaves the ad2
                    // sums NULL rather than 0, because SUM skips the NULLs from the LEFT JOIN.
                    upit = "SELECT ad1.sfrProizvod, ad1.naziv, rg.oznRobGr,rg.naziv, sum(ad1.kolicina), sum(ad2.kolicina), sum((ad1.kolicina*ad1.prodCena)%valuta%), sum((ad2.iznos)%valuta%), "
                            + "sum(CASE WHEN (d1.tip = '%tipF%' or  d1.tip = '%tipFR%') THEN ((ad1.prodCena*ad1.procRabata/100)*ad1.kolicina)%valuta% WHEN (d1.tip = '%tipFS%' or d1.tip = '%tipFI%') THEN (ad1.prodCena*ad1.kolicina)%valuta% ELSE 0 END), "
                            + "sum(coalesce(ad2.rabat, 0)%valuta%) "
                            + "FROM RobnaGrupa rg, Artikal a, Radnajedinica rj,  "
                            + "(Dokument d1 "
                            + "INNER JOIN ArtikalDokument ad1 ON d1.idDok = ad1.idDok "
                            + "%valutaF%) "
                            + "LEFT JOIN (SELECT d2.original, ad2.sfrProizvod, ad2.prodCena, sum(ad2.kolicina) AS kolicina, sum(ad2.kolicina*ad2.prodCena) AS iznos, "
                            + "sum(CASE WHEN (d2.tip = '%tipF%'  or d2.tip = '%tipFR%') THEN (ad2.prodCena*ad2.procRabata/100)*ad2.kolicina WHEN (d2.tip = '%tipFS%' or d2.tip = '%tipFI%') THEN ad2.prodCena*ad2.kolicina ELSE 0 END) AS rabat FROM Dokument d2 "
                            + "INNER JOIN ArtikalDokument ad2 ON d2.idDok = ad2.idDok GROUP BY d2.original, ad2.sfrProizvod, ad2.prodCena) ad2 "
                            + "ON d1.idDok = ad2.original AND ad1.sfrProizvod = ad2.sfrProizvod AND ad1.prodCena = ad2.prodCena "
                            + "Where "
                            + "%valutaW% "
                            + "ad1.sfrProizvod = a.sfrProizvod "
                            + "AND a.oznRobGr = rg.oznRobGr "
                            + "AND d1.storno = 0 "
                            + "and d1.arhiviran = 1 "
                            + "AND d1.datum >= ? "
                            + "AND d1.datum <= ? "
                            + "AND d1.oznRj = rj.oznRj "
                            + "AND d1.oznOgranak = rj.oznOgranak "
                            + "AND rj.oznRj IN (%listaRj%) " //uslov provere za rolu po radnoj jedinici
                            + "and d1.tip IN ('%tipF%', '%tipFI%', '%tipFS%', '%tipFR%') ";

                    // The optional filters are appended after the fixed WHERE text and before
                    // GROUP BY. Their order must match the binding order below: currency, start
                    // date, end date, then unit code and branch.
                    if (panelRBs1.getSelectedValue().equals(ODREDJENA_RADNA_JEDINICA)) {
                        upit += " and rj.oznRj=? AND rj.oznOgranak=? ";
                    }
                    if (panelRBs2.getSelectedValue().equals(ODREDJENA_ROBNA_GRUPA)) {
                        // The group filter is inserted as a literal list from the entity, not as a
                        // ? parameter, so it takes no binding.
                        upit += " AND rg.oznRobGr IN " + entRobnaGrupa.getRobnaGrupaListAsString();
                    }
                    // sfrSort is grouped as well so it can drive ORDER BY. Rows come out goods
                    // group by goods group and, within a group, in sort-code order.
                    upit += " GROUP BY rg.oznRobGr, rg.naziv, ad1.sfrProizvod, ad1.sfrSort, ad1.naziv ORDER BY rg.oznRobGr, ad1.sfrSort";
                    // With no currency, %valuta% becomes a space and the sums stay in the stored
                    // amounts. With a currency, every amount is multiplied by
                    // kurs.jedinica/kurs.srednji, Kurs is joined on d1.datPrometa, and
                    // "kurs.oznValuta=? and" opens the WHERE clause. Example: a line of 2 × 250 =
                    // 500 with jedinica 1 and srednji 100 gives 5.
                    upit = upit.replace("%valuta%", (valuta.equals("") ? " " : "*kurs.jedinica/kurs.srednji"));
                    upit = upit.replace("%valutaF%", (valuta.equals("") ? " " : " INNER JOIN Kurs kurs ON kurs.datum = d1.datPrometa"));
                    upit = upit.replace("%valutaW%", (valuta.equals("") ? " " : " kurs.oznValuta=? and"));
                    // An empty list of available units aborts the run with PzInfoException, which
                    // reaches done through get() and goes to the exception handler.
                    if (PzDialogRJ.getAvaliableRjString().equals("")) {
                        throw new PzInfoException("Informacija! Došlo je do greške prilikom dobavljanja liste dostupnih radnih jedinica! Pokušajte ponovo!");
                    } else {
                        // The list is pasted verbatim into IN(...), limiting the rows to the units
                        // it names.
                        upit = upit.replace("%listaRj%", PzDialogRJ.getAvaliableRjString());
                    }
                    // Each placeholder ends in %, so %tipF% does not match inside %tipFI%, %tipFR%
                    // or %tipFS%. That makes the replace order irrelevant, and each replace covers
                    // both the outer query and the subquery.
                    upit = upit.replace("%tipF%", TipDokumentConfig.get().FAKTURA);
                    upit = upit.replace("%tipFI%", TipDokumentConfig.get().FISKALNI_IZVESTAJ);
                    upit = upit.replace("%tipFR%", TipDokumentConfig.get().FISKALNI_RACUN);
                    upit = upit.replace("%tipFS%", TipDokumentConfig.get().FAKTURA_SERVISA);
                    q = em.createNativeQuery(upit);
                    // Positional parameters are 1-based and follow their order in the text. With a
                    // currency and a specific unit they are 1 currency, 2 start, 3 end, 4 unit
                    // code, 5 branch; with neither, only 1 start and 2 end.
                    int paramIndex = 1;
                    if (!valuta.equals("")) {
                        q.setParameter(paramIndex++, valuta);
                    }
                    // Each date is bound in its string form.
                    q.setParameter(paramIndex++, dfPocetniDatum.getVal().toString());
                    q.setParameter(paramIndex++, dfKrajnjiDatum.getVal().toString());
                    if (panelRBs1.getSelectedValue().equals(ODREDJENA_RADNA_JEDINICA)) {
                        q.setParameter(paramIndex++, rj.getId().getOznRj());
                        q.setParameter(paramIndex++, rj.getId().getOznOgranak());
                    }
                    // The EclipseLink scrollable-cursor hint makes getSingleResult return a
                    // ScrollableCursor over the rows instead of a list.
                    q.setHint("eclipselink.cursor.scrollable", "True");
                    cursor = (ScrollableCursor) q.getSingleResult();
                    System.out.println("Kursor je nasao faktura" + cursor.size());
                    // The commit happens after the cursor is created, yet the cursor is still read
                    // later by showReports.
                    em.getTransaction().commit();
                    return null;
                }

                @Override
                protected void done() {
                    try {
                        get();
                        // With no rows, only a message is shown. The empty cursor stays open until
                        // the next run or dispose.
                        if (cursor.size() == 0) {
                            JOptionPane.showMessageDialog(PzDialogKumulativProdajePoRg.this.getParent(), "Nema podataka za prikazivanje", "Informacija", JOptionPane.INFORMATION_MESSAGE);
                            PzWorkerDialog.hideStatus();
                        } else {
                            showReports();
                        }
                    } catch (Exception e) {
                        PzMysqlExceptionHandler.handle(PzDialogKumulativProdajePoRg.this, e);
                        PzWorkerDialog.hideStatus();
                    } finally {
                        // The rollback only happens when the worker failed before its commit. The
                        // manager is closed on every path.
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
     * Pairs a one-element list holding the company with the open cursor as the report source, and
     * reads the rows through a result-set adapter. The title and subtitle depend on the unit
     * radio, and the parameter keys must match the names the compiled report expects.
     */
    private void showReports() throws Exception {
        List<Object> data = new Vector<Object>();
        data.add(PzFirma.getFirma());
        PzDataSourceExtended ds = new PzDataSourceExtended(data, cursor);
        ds.setAdapter(new PzResultSetDataSourceAdapter());
        String title = "";
        String subtitle = "";
        // For example, the empty choice gives "…valuti: Dinar", while a chosen currency gives its
        // display text.
        String valuta = "Vrednosti su izražene u valuti: "+(cbValuta.getSelectedChoice().getValue().equals("") ? "Dinar" : cbValuta.getSelectedChoice().getText());
        if (panelRBs1.getSelectedValue().equals(SVE_RADNE_JEDINICE)) {
            title = "KUMULATIV PRODAJE NA NIVOU FIRME ";
            subtitle = "u periodu od " + PzDateUtility.formatDate(dfPocetniDatum.getVal()) + " do " + PzDateUtility.formatDate(dfKrajnjiDatum.getVal());
        } else if (panelRBs1.getSelectedValue().equals(ODREDJENA_RADNA_JEDINICA)) {
            title = "KUMULATIV PRODAJE u periodu od " + PzDateUtility.formatDate(dfPocetniDatum.getVal()) + " do " + PzDateUtility.formatDate(dfKrajnjiDatum.getVal());
            // rj is non-null here, because the unit listener never leaves "specific unit" selected
            // with rj null.
            subtitle = "Radna jedinica: [ " + rj.getId().getOznRj() + " ] " + rj.getNaziv();
        }
        Map<String, Object> params = new HashMap<String, Object>();

        Date today = PzDateUtility.getCurrentDate();
        params.put("title", title);
        params.put("datum", today);
        params.put("subtitle", subtitle);
        // The report receives an empty text for this parameter.
        params.put("reklama", ""); //poruka za reklamu
        params.put("valuta", valuta);
        // The report title doubles as the window title passed to the report manager.
        PzReportManager.createAndShowReport(this, ds, getClass().getClassLoader().getResource("rs/evvinor/analitike/resource/reports/compiled/kumulativ.prodaje.jasper"), params, title);
    }

    /**
     * Only a Robnagrupa is stored; it fills the code and name fields. It does not check which
     * group radio is selected. Any other entity type only triggers the field-state refresh.
     */
    public void setEntity(PzEntity entity, Component component) {
        if (entity instanceof Robnagrupa) {
            this.entRobnaGrupa = (Robnagrupa) entity;
            tfOznakaRg.setVal(entRobnaGrupa.getOznRobGr());
            tfNazivRg.setVal(entRobnaGrupa.getNaziv());
        }
        pnlFields.updateAllFieldsState();
    }

    /**
     * Returns an instance built through the empty Boolean constructor, so no components are
     * created and no database reads are made.
     */
    public static Object getGUIBuilderInstance() {
        return new PzDialogKumulativProdajePoRg(Boolean.FALSE);
    }

    /**
     * Builds nothing and leaves every field null. The superclass no-argument constructor runs
     * implicitly.
     */
    public PzDialogKumulativProdajePoRg(Boolean initGUI) {
    }

    @Override
    public void dispose() {
        // Closing here releases the cursor the report was reading once the dialog goes away.
        // Nulling it keeps a second dispose from closing it again.
        if (cursor != null) {
            cursor.close();
            cursor = null;
        }
        super.dispose();
    }
}

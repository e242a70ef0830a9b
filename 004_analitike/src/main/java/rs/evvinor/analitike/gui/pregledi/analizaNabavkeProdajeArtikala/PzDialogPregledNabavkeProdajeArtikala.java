/*
 * Collects criteria for an article purchase and sales report, turns them into one native SQL
 * query, and shows the rows through a compiled report. The mode string given to the constructor
 * selects the branch: "GALH" spans every available unit, while "GALD" and "NPRJ" work on one unit
 * chosen in shouldBeShown. Lookup fields hand their picks to setEntity, which stores them in
 * entRobnaGrupa or entKomitent. actionPerformed checks those picks and fills the query template's
 * placeholders on a SwingWorker thread, opening a scrollable cursor. done then passes that cursor
 * to showReports. The cursor field is shared by the worker, showReports and dispose, and it is
 * closed before each new query and when the dialog closes.
 */
package rs.evvinor.analitike.gui.pregledi.analizaNabavkeProdajeArtikala;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.persistence.EntityManager;
import javax.persistence.Query;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingWorker;

import org.eclipse.persistence.queries.ScrollableCursor;
import org.jdesktop.application.Application;

import rs.evvinor.db.PzEntity;
import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.commons.PzFirma;
import rs.evvinor.db.entity.Komitent;
import rs.evvinor.db.entity.Radnajedinica;
import rs.evvinor.db.entity.Robnagrupa;
import rs.evvinor.db.entity.Valuta;
import rs.evvinor.exceptions.PzInfoException;
import rs.evvinor.globals.TipDokumentConfig;
import rs.evvinor.reports.PzReportManager;
import rs.evvinor.reports.engine.standard.PzDataSourceExtended;
import rs.evvinor.reports.engine.standard.PzResultSetDataSourceAdapter;
import rs.evvinor.sifarnici.gui.PzDialogKomintenti;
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
 * Report dialog whose enabled options, query, title and report file all depend on the parameter
 * string compared against "GALH", "GALD" and "NPRJ".
 */
public class PzDialogPregledNabavkeProdajeArtikala extends PzDialog {

    private static final long serialVersionUID = 458924928835972378L;
    /**
     * The four filter labels are also the values of panelRBs1, and the listener, actionPerformed
     * and showReports all compare against them with equals, so renaming a label changes what every
     * branch test sees.
     */
    private static final String SVI_ARTIKLI = "Svi artikli";
    private static final String PO_ROBNOJ_GRUPI = "Po robnoj grupi";
    private static final String PO_PROIZVODJACU = "Po proizvođaču";
    private static final String PO_DOBAVLJACU = "Po dobavljaču";
    /**
     * Values of panelRBs2. Only the "GALD" branches of actionPerformed and showReports read them
     * to choose between the per-line and per-article query and report.
     */
    private static final String DETALJNO = "Detaljno";
    private static final String ZBIRNO = "Zbirno";
    private PzPanel pnlGlavni;
    private PzPanel pnlRadioButton;
    private JLabel lblKrajnjuDatum;
    private PzFieldIndikator indRobnaGrupa;
    private PzFieldIndikator indDobavljac;
    private PzFieldIndikator indProizvodjac;
    private PzDateField dfKrajnjiDatum;
    private PzDateField dfPocetni;
    private JLabel lblPocetniDatum;
    private PzTextField tfDobavljac;
    private JLabel lblDobavljac;
    private PzTextField tfProizvodjac;
    private JLabel lblProizvodjac;
    private PzTextField tfRobnaGrupa;
    private JLabel lblRobnaGrupa;
    /**
     * Article filter: all articles, by unit group, by producer or by supplier. postInit disables
     * the producer and supplier buttons for every mode except "GALH".
     */
    private PzRadioGroup<String> panelRBs1;
    private PzButton btnPotvrdi;
    /**
     * Unit group picked through setEntity. It is required when the unit-group filter is selected
     * and is cleared on every filter change.
     */
    private Robnagrupa entRobnaGrupa;
    /**
     * Shared by both the producer and the supplier filter. setEntity decides which text field
     * shows it from the filter selected at that moment.
     */
    private Komitent entKomitent;
    /**
     * Detailed or summary view. It stays enabled only when the mode is neither "GALH" nor "NPRJ".
     */
    private PzRadioGroup<String> panelRBs2;
    /**
     * Mode string. It is tested in postInit, actionPerformed, shouldBeShown and showReports.
     */
    private String parameter;
    /**
     * Unit returned by PzDialogRJ.getRJ in shouldBeShown. It stays null in "GALH" mode, yet
     * showReports still adds it to the report data, and parameters 5 and 6 read it in the other
     * modes.
     */
    private Radnajedinica rj;
    /**
     * Holds the dialog so the anonymous SwingWorker, where this means the worker, can pass it to
     * the exception handler.
     */
    private PzDialog thisDialog;
    /**
     * Rows of the last run. The worker closes it before a new query, done and showReports read it,
     * and dispose closes it.
     */
    private ScrollableCursor cursor = null;
    private PzPanel pnlStranaValuta;
    /**
     * Currency choices. The first entry has an empty value, which means amounts stay in the base
     * currency. Any other value is the currency code bound as query parameter 4.
     */
    private PzComboBox cbValute;
    private PzPanel panelFields;

    /**
     * initGUI must run before postInit, because postInit enables and disables buttons of panelRBs1
     * and panelRBs2 and fills cbValute, all created in initGUI.
     */
    public PzDialogPregledNabavkeProdajeArtikala(JFrame frame, String parameter) {

        super(frame);
        this.parameter = parameter;
        thisDialog = this;

        initGUI();
        postInit();

    }

    /**
     * Inicijalizuje property-je prozora nakon kreiranja GUI komponenti.
     */
    private void postInit() {

        // "GALH" offers all four article filters but no view choice, since its branches never read
        // panelRBs2.
        if (parameter.equals("GALH")) {

            panelRBs2.setEnabled(false);
        } else if (parameter.equals("NPRJ")) {

            panelRBs1.getChildButton(PO_PROIZVODJACU).setEnabled(false);
            panelRBs1.getChildButton(PO_DOBAVLJACU).setEnabled(false);
            panelRBs2.setEnabled(false);
        } else {

            panelRBs1.getChildButton(PO_PROIZVODJACU).setEnabled(false);
            panelRBs1.getChildButton(PO_DOBAVLJACU).setEnabled(false);
        }

        // dohvata valute

        Query q = PzEntityManager.getEm().createQuery("Select v from Valuta v");
        // Loads every Valuta row through JPQL. The empty choice is added before them so it comes
        // first.
        Iterator<Valuta> i = q.getResultList().iterator();
        cbValute.addItem(new PzChoice("", ""));

        while (i.hasNext()) {

            Valuta v = i.next();
            // Each choice shows the currency name and carries oznValuta as its value, which is
            // what the query binds as parameter 4.
            cbValute.addItem(new PzChoice(v.getNaziv(), v.getOznValuta()));
        }

    }

    /**
     * Builds nested GridBag panels: panelRBs1, the lookup fields panel, the dates, the view group,
     * the currency box and the confirm button. Any exception goes to PzMysqlExceptionHandler
     * instead of leaving the constructor.
     */
    private void initGUI() {
        try {
            BorderLayout thisLayout = new BorderLayout();
            this.getContentPane().setLayout(thisLayout);
            {
                pnlGlavni = new PzPanel();
                pnlGlavni.setPaintGradient(true);
                GridBagLayout pnlGlavniLayout = new GridBagLayout();
                this.getContentPane().add(pnlGlavni, BorderLayout.CENTER);
                pnlGlavni.setPreferredSize(new java.awt.Dimension(598, 327));
                pnlGlavniLayout.rowWeights = new double[]{0.0, 0.0, 0.0, 0.1};
                pnlGlavniLayout.rowHeights = new int[]{67, 68, 135, 7};
                pnlGlavniLayout.columnWeights = new double[]{0.1, 0.1, 0.1, 0.1};
                pnlGlavniLayout.columnWidths = new int[]{7, 7, 7, 7};
                pnlGlavni.setLayout(pnlGlavniLayout);
                {
                    pnlRadioButton = new PzPanel();
                    GridBagLayout pnlRadioButtonLayout = new GridBagLayout();
                    // pnlRadioButton spans all four columns and rows of pnlGlavni and holds every
                    // other control, so pnlGlavni only adds the gradient background.
                    pnlGlavni.add(pnlRadioButton, new GridBagConstraints(0, 0, 4, 4, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new java.awt.Insets(0, 0, 0, 0), 0, 0));
                    pnlRadioButtonLayout.rowWeights = new double[]{0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.1};
                    pnlRadioButtonLayout.rowHeights = new int[]{19, 45, 25, 27, 27, 6, 75, 7};
                    pnlRadioButtonLayout.columnWeights = new double[]{0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.1};
                    pnlRadioButtonLayout.columnWidths = new int[]{13, 138, 93, 115, 23, 92, 107, 7};
                    pnlRadioButton.setLayout(pnlRadioButtonLayout);
                    pnlRadioButton.setOpaque(false);
                    {
                        panelRBs1 = new PzRadioGroup<String>(new String[]{SVI_ARTIKLI, PO_ROBNOJ_GRUPI, PO_PROIZVODJACU, PO_DOBAVLJACU});
                        BoxLayout panelRBs1Layout = new BoxLayout(panelRBs1, javax.swing.BoxLayout.Y_AXIS);
                        panelRBs1.setLayout(panelRBs1Layout);
                        pnlRadioButton.add(panelRBs1, new GridBagConstraints(1, 1, 1, 5, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new java.awt.Insets(0, 0, 0, 0), 0, 0));
                        panelRBs1.setBorder(BorderFactory.createTitledBorder("Izbor"));
                        // Starting on all articles matches the locked state of all three lookup
                        // fields set below, so no field is open before the user picks a filter.
                        panelRBs1.setSelectedValue(SVI_ARTIKLI);
                        panelRBs1.setOpaque(false);
                        panelRBs1.addRadioGroupListener(new PzRadioGroupListener() {
                            @Override
                            public void selectionChanged(PzRadioGroupEvent evt) {

                                // Only SELECTED events are forwarded. The event for the button
                                // being left is ignored, so radioGroupChanged runs for the newly
                                // chosen value.
                                if (evt.getStateChange() == ItemEvent.SELECTED) {

                                    if (evt.getValue().equals(SVI_ARTIKLI)) {

                                        radioGroupChanged(SVI_ARTIKLI);
                                    } else if (evt.getValue().equals(PO_ROBNOJ_GRUPI)) {

                                        radioGroupChanged(PO_ROBNOJ_GRUPI);
                                    } else if (evt.getValue().equals(PO_PROIZVODJACU)) {

                                        radioGroupChanged(PO_PROIZVODJACU);
                                    } else if (evt.getValue().equals(PO_DOBAVLJACU)) {

                                        radioGroupChanged(PO_DOBAVLJACU);
                                    }
                                }
                            }
                        });
                    }
                    {
                        panelRBs2 = new PzRadioGroup<String>(new String[]{DETALJNO, ZBIRNO});
                        BoxLayout panelRBs2Layout = new BoxLayout(panelRBs2, javax.swing.BoxLayout.Y_AXIS);
                        panelRBs2.setLayout(panelRBs2Layout);
                        pnlRadioButton.add(panelRBs2, new GridBagConstraints(1, 6, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new java.awt.Insets(0, 0, 0, 0), 0, 0));
                        panelRBs2.setBorder(BorderFactory.createTitledBorder("Pregled"));
                        // The detailed view is the default, so "GALD" uses its per-line query
                        // unless summary is chosen.
                        panelRBs2.setSelectedValue(DETALJNO);
                        panelRBs2.setOpaque(false);

                    }
                    {
                        // The label gets no text here; its name lets the resource map injected at
                        // the end of initGUI supply the text. The same holds for every named label
                        // below.
                        lblPocetniDatum = new JLabel();
                        pnlRadioButton.add(lblPocetniDatum, new GridBagConstraints(5, 3, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new java.awt.Insets(0, 10, 0, 0), 0, 0));
                        lblPocetniDatum.setName("lblPocetniDatum");
                    }
                    {
                        dfPocetni = new PzDateField();
                        pnlRadioButton.add(dfPocetni, new GridBagConstraints(6, 3, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new java.awt.Insets(0, 0, 2, 0), 0, 0));

                    }
                    {
                        lblKrajnjuDatum = new JLabel();
                        pnlRadioButton.add(lblKrajnjuDatum, new GridBagConstraints(5, 4, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new java.awt.Insets(0, 10, 0, 0), 0, 0));
                        lblKrajnjuDatum.setName("lblKrajnjuDatum");
                    }
                    {
                        dfKrajnjiDatum = new PzDateField();
                        pnlRadioButton.add(dfKrajnjiDatum, new GridBagConstraints(6, 4, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new java.awt.Insets(0, 0, 2, 0), 0, 0));
                    }
                    {
                        panelFields = new PzPanel();
                        GridBagLayout jPanel1Layout = new GridBagLayout();
                        pnlRadioButton.add(panelFields, new GridBagConstraints(2, 1, 3, 5, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new java.awt.Insets(0, 0, 0, 0), 0, 0));
                        jPanel1Layout.rowWeights = new double[]{0.0, 0.0, 0.0, 0.0, 0.1};
                        jPanel1Layout.rowHeights = new int[]{44, 27, 27, 27, 7};
                        jPanel1Layout.columnWeights = new double[]{0.0, 0.0, 0.0, 0.1};
                        jPanel1Layout.columnWidths = new int[]{92, 45, 62, 7};
                        panelFields.setLayout(jPanel1Layout);
                        {
                            lblRobnaGrupa = new JLabel();
                            panelFields.add(lblRobnaGrupa, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new java.awt.Insets(0, 10, 0, 0), 0, 0));
                            lblRobnaGrupa.setName("lblRobnaGrupa");
                        }
                        {
                            // The field starts non-focusable and non-editable; radioGroupChanged
                            // opens it only when the unit-group filter is selected. setFKField
                            // ties it to Robnagrupa and the PzDialogRobneGrupe lookup.
                            tfRobnaGrupa = new PzTextField();
                            panelFields.add(tfRobnaGrupa, new GridBagConstraints(1, 1, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new java.awt.Insets(0, 0, 2, 0), 0, 0));
                            tfRobnaGrupa.setFocusable(false);
                            tfRobnaGrupa.setEditable(false);
                            tfRobnaGrupa.setFKField(Robnagrupa.class, PzDialogRobneGrupe.class, true, null);
                            tfRobnaGrupa.setVerifyInput(true);
                        }
                        {
                            indRobnaGrupa = new PzFieldIndikator();
                            panelFields.add(indRobnaGrupa, new GridBagConstraints(3, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new java.awt.Insets(0, 0, 0, 0), 0, 0));
                            indRobnaGrupa.setFocusable(false);
                            indRobnaGrupa.setEnabled(false);
                        }
                        {
                            lblProizvodjac = new JLabel();
                            panelFields.add(lblProizvodjac, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new java.awt.Insets(0, 10, 0, 0), 0, 0));
                            lblProizvodjac.setName("lblProizvodjac");
                        }
                        {
                            // The producer and supplier fields both look up Komitent through
                            // PzDialogKomintenti. The two therefore share the single entKomitent
                            // field, and setEntity tells them apart by the selected filter.
                            tfProizvodjac = new PzTextField();
                            panelFields.add(tfProizvodjac, new GridBagConstraints(1, 2, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new java.awt.Insets(0, 0, 2, 0), 0, 0));
                            tfProizvodjac.setFKField(Komitent.class, PzDialogKomintenti.class, true, null);
                            tfProizvodjac.setFocusable(false);
                            tfProizvodjac.setEditable(false);
                            tfProizvodjac.setVerifyInput(true);
                        }
                        {
                            indProizvodjac = new PzFieldIndikator();
                            panelFields.add(indProizvodjac, new GridBagConstraints(3, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new java.awt.Insets(0, 0, 0, 0), 0, 0));
                            indProizvodjac.setFocusable(false);
                            indProizvodjac.setEnabled(false);
                        }
                        {
                            lblDobavljac = new JLabel();
                            panelFields.add(lblDobavljac, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new java.awt.Insets(0, 10, 0, 0), 0, 0));
                            lblDobavljac.setName("lblDobavljac");
                        }
                        {
                            tfDobavljac = new PzTextField();
                            panelFields.add(tfDobavljac, new GridBagConstraints(1, 3, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new java.awt.Insets(0, 0, 2, 0), 0, 0));
                            tfDobavljac.setFKField(Komitent.class, PzDialogKomintenti.class, true, null);
                            tfDobavljac.setFocusable(false);
                            tfDobavljac.setEditable(false);
                            tfDobavljac.setVerifyInput(true);
                        }
                        {
                            indDobavljac = new PzFieldIndikator();
                            panelFields.add(indDobavljac, new GridBagConstraints(3, 3, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new java.awt.Insets(0, 0, 0, 0), 0, 0));
                            indDobavljac.setFocusable(false);
                            indDobavljac.setEnabled(false);
                        }
                    }
                    {
                        // The dialog itself is the listener, and actionPerformed runs the report
                        // only for the "potvrdi" command set below.
                        btnPotvrdi = new PzButton();
                        pnlRadioButton.add(btnPotvrdi, new GridBagConstraints(3, 7, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new java.awt.Insets(0, 0, 0, 0), 0, 0));
                        btnPotvrdi.setText("Potvrdi");
                        btnPotvrdi.setBounds(195, 12, 133, 30);
                        btnPotvrdi.setFont(new java.awt.Font("Tahoma", java.awt.Font.BOLD, 12));
                        btnPotvrdi.setIcon(new javax.swing.ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/analitike/resource/img/check.png")));
                        btnPotvrdi.setPreferredSize(new java.awt.Dimension(130, 35));
                        btnPotvrdi.setActionCommand("potvrdi");
                        btnPotvrdi.addActionListener(this);
                    }
                    {
                        pnlStranaValuta = new PzPanel();
                        GridBagLayout pnlStranaValutaLayout = new GridBagLayout();
                        pnlRadioButton.add(pnlStranaValuta, new GridBagConstraints(2, 6, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new java.awt.Insets(0, 0, 0, 0), 0, 0));
                        pnlStranaValuta.setBorder(BorderFactory.createTitledBorder("Izbor strane valute"));
                        pnlStranaValutaLayout.rowWeights = new double[]{0.1, 0.0, 0.1};
                        pnlStranaValutaLayout.rowHeights = new int[]{7, 25, 7};
                        pnlStranaValutaLayout.columnWeights = new double[]{0.0, 0.0, 0.1};
                        pnlStranaValutaLayout.columnWidths = new int[]{22, 156, 7};
                        pnlStranaValuta.setLayout(pnlStranaValutaLayout);
                        {
                            cbValute = new PzComboBox();
                            pnlStranaValuta.add(cbValute, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new java.awt.Insets(0, 0, 0, 0), 0, 0));

                        }
                    }

                }
            }
            // Each lookup field is linked to its indicator only after both exist. actionPerformed
            // and radioGroupChanged set those indicators directly.
            tfRobnaGrupa.setStateIndikator(indRobnaGrupa);
            tfProizvodjac.setStateIndikator(indProizvodjac);
            tfDobavljac.setStateIndikator(indDobavljac);
            pack();
            // Calling setSize after pack replaces the packed size, and together with
            // setResizable(false) this keeps the window at this fixed size.
            this.setSize(607, 368);
            this.setResizable(false);
            // Applies resource-map properties to components by their names, which is where the
            // named labels get their text.
            Application.getInstance().getContext().getResourceMap(getClass()).injectComponents(getContentPane());
        } catch (Exception e) {

            PzMysqlExceptionHandler.handle(this, e);
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {

        // validacija

        if (panelRBs1.getSelectedValue().equals(PO_ROBNOJ_GRUPI) && entRobnaGrupa == null) {

            PzSwingUtility.showInformationMessage(this, "Ne možete nastaviti dalje dok ne popunite sva neophodna polja.");
            indRobnaGrupa.setState(PzFieldIndikator.STATE_INVALID);
            return;
        } else if (panelRBs1.getSelectedValue().equals(PO_PROIZVODJACU) && entKomitent == null) {

            PzSwingUtility.showInformationMessage(this, "Ne možete nastaviti dalje dok ne popunite sva neophodna polja.");
            indProizvodjac.setState(PzFieldIndikator.STATE_INVALID);
            return;
        } else if (panelRBs1.getSelectedValue().equals(PO_DOBAVLJACU) && entKomitent == null) {

            PzSwingUtility.showInformationMessage(this, "Ne možete nastaviti dalje dok ne popunite sva neophodna polja.");
            indDobavljac.setState(PzFieldIndikator.STATE_INVALID);
            return;
        }

        // The cast assumes the source is a PzButton; btnPotvrdi is the only component this dialog
        // registers itself on.
        PzButton button = (PzButton) e.getSource();
        String actionCommand = button.getActionCommand();

        if (actionCommand.equals("potvrdi")) {

            // The same EntityManager is used by the background query and then closed in done's
            // finally block.
            final EntityManager em = PzEntityManager.getEm();

            // The wait dialog is hidden in done only on the empty-result and error paths.
            PzWorkerDialog.showStatus("Molim, sačekajte...", this);

            SwingWorker<Object, Object> worker = new SwingWorker<Object, Object>() {
                @Override
                protected Object doInBackground() throws Exception {

                    // The transaction is opened on the worker thread and committed once the cursor
                    // is open. done rolls it back if a failure left it active.
                    em.getTransaction().begin();

                    // Closing the previous cursor first keeps at most one result open per dialog.
                    // The field still points at the closed cursor until it is reassigned below.
                    if (cursor != null) {

                        cursor.close();
                    }

                    String upit = "";
                    Query q = null;

                    // An empty value means no currency was chosen. It decides how the currency
                    // placeholders are replaced and whether parameter 4 is bound.
                    String valuta = cbValute.getSelectedChoice().getValue().toString();
                    // The value stays null unless "GALH" filters by producer or supplier, and
                    // parameter 3 is bound only when it is set.
                    String komitent = null;

                    // "GALH" covers every unit in the available list at once. It groups by unit as
                    // well as product and uses documents of the five configured types that are not
                    // storno, are archived and fall in the date range.
                    if (parameter.equals("GALH")) {

                        // The LEFT JOIN pairs each non-storno document d1 with the lines of the
                        // documents d2 whose original is d1, summed per product and price (nabCena
                        // for a kalkulacija and prodCena otherwise), so several such documents meet
                        // each line once. The ad2 sums are therefore the reversed part of each d1
                        // sum. Where nothing is reversed, they are null and coalesce yields 0.
                        upit = "SELECT a.sfrProizvod, a.naziv, rj.oznRj, rj.naziv, " + // indeksi 0,1,2,3
                                "sum(CASE WHEN (d1.tip = '%tipK%' ) THEN ad1.kolicina ELSE 0 END), " + // 4 (ukupna kolicina nabavke)
                                " sum(coalesce(ad2.kolicinaK, 0)), " + // 5 (storniran kolicina nabavke)
                                "sum(CASE WHEN (d1.tip = '%tipK%' ) THEN (ad1.kolicina*ad1.nabCena)%valuta1% ELSE 0 END), " + // 6 (ukupna vrednost nabavke)
                                "sum(coalesce(ad2.vrednostK, 0)%valuta1%), " + // 7 (storniran vrednost nabavke)
                                "sum(CASE WHEN (d1.tip = '%tipF%' or d1.tip = '%tipFI%' or d1.tip = '%tipFS%' or d1.tip = '%tipFR%' ) THEN ad1.kolicina ELSE 0 END), " + // 8 (ukupna prodata kolicina)
                                "sum(coalesce(ad2.kolicinaF, 0)), " + // 9 (storniran prodata kolicina)
                                "sum(CASE WHEN (d1.tip = '%tipF%' or d1.tip = '%tipFS%' or d1.tip = '%tipFI%' or d1.tip = '%tipFR%' ) THEN (ad1.kolicina*ad1.prodCena)%valuta1% ELSE 0 END), " + // 10 (ukupna prodata vrednost)
                                "sum(coalesce(ad2.vrednostF, 0)%valuta1%), " + // 11 (storniran prodata vrednost)
                                "s.kolicina-s.alocKolicina" + // 12
                                " FROM RobnaGrupa rg, Artikal a, Radnajedinica rj, Stanjeartikal s, " +
                                "(Dokument d1 INNER JOIN ArtikalDokument ad1 ON d1.idDok = ad1.idDok %valutaF%) LEFT JOIN " +
                                "(SELECT d2.original, ad2.sfrProizvod, CASE WHEN (d0.tip = '%tipK%' ) THEN ad2.nabCena ELSE ad2.prodCena END AS cenaVeze, " +
                                "sum(CASE WHEN (d2.tip = '%tipK%' ) THEN ad2.kolicina ELSE 0 END) AS kolicinaK, sum(CASE WHEN (d2.tip = '%tipK%' ) THEN ad2.kolicina*ad2.nabCena ELSE 0 END) AS vrednostK, " +
                                "sum(CASE WHEN (d2.tip = '%tipF%' or d2.tip = '%tipFI%' or d2.tip = '%tipFS%' or d2.tip = '%tipFR%' ) THEN ad2.kolicina ELSE 0 END) AS kolicinaF, " +
                                "sum(CASE WHEN (d2.tip = '%tipF%' or d2.tip = '%tipFS%' or d2.tip = '%tipFI%' or d2.tip = '%tipFR%' ) THEN ad2.kolicina*ad2.prodCena ELSE 0 END) AS vrednostF " +
                                "FROM Dokument d0 INNER JOIN Dokument d2 ON d0.idDok = d2.original INNER JOIN ArtikalDokument ad2 ON d2.idDok = ad2.idDok GROUP BY d2.original, ad2.sfrProizvod, cenaVeze) ad2 " +
                                "ON d1.idDok = ad2.original AND " +
                                "ad1.sfrProizvod = ad2.sfrProizvod AND " +
                                "CASE WHEN (d1.tip = '%tipK%' ) THEN ad1.nabCena ELSE ad1.prodCena END = ad2.cenaVeze " +
                                "WHERE a.sfrProizvod = ad1.sfrProizvod %valutaW% and " +
                                "s.sfrProizvod = a.sfrProizvod and " +
                                "s.oznRj = rj.oznRj and s.oznOgranak = rj.oznOgranak and " +
                                "d1.oznRj = rj.oznRj AND d1.oznOgranak = rj.oznOgranak AND " +
                                "a.oznRobGr = rg.oznRobGr AND " +
                                "rj.oznRj IN (%listaRj%) and " +
                                "d1.tip IN ('%tipF%', '%tipFI%','%tipFS%', '%tipFR%','%tipK%') AND " +
                                "d1.datum>=':datumOd'  AND " +
                                "d1.datum<=':datumDo' AND " +
                                "d1.storno = 0 and " +
                                "d1.arhiviran = 1 ";

                        // The unit-group list is spliced into the SQL as text from
                        // getRobnaGrupaListAsString and is not bound. The producer and supplier
                        // filters instead use the positional parameter ?3.
                        if (panelRBs1.getSelectedValue().equals(PO_ROBNOJ_GRUPI)) {

                            upit += " and rg.oznRobGr IN :robGrupa";
                            upit = upit.replace(":robGrupa", entRobnaGrupa.getRobnaGrupaListAsString());
                        } else if (panelRBs1.getSelectedValue().equals(PO_PROIZVODJACU)) {

                            upit += " and a.proizvodjac=?3";
                            komitent = tfProizvodjac.getVal().toString();
                        } else if (panelRBs1.getSelectedValue().equals(PO_DOBAVLJACU)) {

                            upit += " and a.dobavljac=?3 ";
                            komitent = tfDobavljac.getVal().toString();
                        }

                        // GROUP BY is appended after the optional filter so that the filter stays
                        // inside the WHERE clause. It includes s.kolicina and s.alocKolicina
                        // because column 12 uses them without aggregation.
                        upit += "GROUP BY  ad1.sfrSort, rj.oznRj, a.sfrProizvod, a.naziv, rj.naziv, rj.oznOgranak, s.kolicina, s.alocKolicina " +
                                "ORDER BY ad1.sfrSort";

                        // The template writes the dates as quoted placeholders. Replacing the
                        // whole quoted text with ?1 and ?2 turns them into positional parameters
                        // bound from the date fields.
                        upit = upit.replace("':datumOd'", "?1");
                        upit = upit.replace("':datumDo'", "?2");

                        // With no currency chosen, the three currency placeholders collapse to
                        // blanks and amounts stay in the base currency. With a currency, every
                        // amount is multiplied by k.jedinica and divided by k.srednji of the Kurs row
                        // for the document's datPrometa. For example, 1000 * 100 / 50 = 2000.
                        upit = upit.replace("%valuta1%", valuta.equals("") ? " " : "*k.jedinica/k.srednji");
                        upit = upit.replace("%valutaF%", valuta.equals("") ? " " : " INNER JOIN Kurs k ON k.datum = d1.datPrometa");
                        upit = upit.replace("%valutaW%", valuta.equals("") ? " " : " and k.oznValuta=?4");

                        // An empty unit list aborts the run with PzInfoException. It reaches done
                        // through get() and is passed to the exception handler there.
                        if (PzDialogRJ.getAvaliableRjString().equals("")) {

                            throw new PzInfoException("Informacija! Došlo je do greške prilikom dobavljanja liste dostupnih radnih jedinica! Pokušajte ponovo!");
                        }

                        upit = upit.replace("%listaRj%", PzDialogRJ.getAvaliableRjString());

                        // The type tokens never overlap, since %tipF% does not occur inside
                        // %tipFI%, %tipFR% or %tipFS%, so the order of these replacements does not
                        // change the result.
                        upit = upit.replace("%tipK%", TipDokumentConfig.get().KALKULACIJA);
                        upit = upit.replace("%tipF%", TipDokumentConfig.get().FAKTURA);
                        upit = upit.replace("%tipFI%", TipDokumentConfig.get().FISKALNI_IZVESTAJ);
                        upit = upit.replace("%tipFR%", TipDokumentConfig.get().FISKALNI_RACUN);
                        upit = upit.replace("%tipFS%", TipDokumentConfig.get().FAKTURA_SERVISA);

                        // The query is native SQL, so table and column names must match the
                        // database as written, including the plain fiskalniracun table used in the
                        // "GALD" queries.
                        q = em.createNativeQuery(upit);

                    } else if (parameter.equals("GALD") && panelRBs2.getSelectedValue().equals(DETALJNO)) {

                        upit = "SELECT ad1.sfrProizvod, ad1.naziv, sum(ad1.kolicina), sum(ad2.kolicina)," +
                                "ad1.prodCena%valuta%, ad1.procRabata, d1.oznDokumenta, d1.sfrKomitent" +
                                " FROM RobnaGrupa rg, Artikal a, Radnajedinica rj, " +
                                "(Dokument d1 INNER JOIN ArtikalDokument ad1 ON d1.idDok = ad1.idDok %valutaF%) LEFT JOIN " +
                                "(SELECT d2.original, ad2.sfrProizvod, ad2.prodCena, sum(ad2.kolicina) AS kolicina FROM Dokument d2 INNER JOIN ArtikalDokument ad2 ON d2.idDok = ad2.idDok GROUP BY d2.original, ad2.sfrProizvod, ad2.prodCena) ad2 " +
                                "ON d1.idDok = ad2.original AND " +
                                "ad1.sfrProizvod = ad2.sfrProizvod AND ad1.prodCena = ad2.prodCena " +
                                "WHERE a.sfrProizvod = ad1.sfrProizvod  %valutaW% and " +
                                "d1.oznRj = rj.oznRj AND d1.oznOgranak = rj.oznOgranak AND rj.oznRj=':rj' AND rj.oznOgranak=':ogranak' AND a.oznRobGr = rg.oznRobGr AND " +
                                "d1.storno = 0 and d1.arhiviran = 1 AND " +
                                "d1.datum>=':datumOd' " +
                                "AND d1.datum<=':datumDo' AND " +
                                "rj.oznRj IN (%listaRj%) and " +
                                "(d1.tip IN ('%tipFI%', '%tipFS%', '%tipFR%') OR (d1.tip = '%tipF%' AND not exists (SELECT * FROM fiskalniracun WHERE idfakture = d1.iddok) ) ) ";

                        if (panelRBs1.getSelectedValue().equals(PO_ROBNOJ_GRUPI)) {

                            upit += " and rg.oznRobGr IN :robGrupa";
                            upit = upit.replace(":robGrupa", entRobnaGrupa.getRobnaGrupaListAsString());
                        }

                        // The chosen unit and branch become ?5 and ?6, bound from rj. The unit
                        // must also appear in the available list joined below.
                        upit = upit.replace("':rj'", "?5");
                        upit = upit.replace("':ogranak'", "?6");
                        upit = upit.replace("':datumOd'", "?1");
                        upit = upit.replace("':datumDo'", "?2");

                        // The grouping includes ad1.kolicina and d1.rBroj so each line keeps its
                        // own row. When a currency is chosen, %valutaG% adds k.srednji and
                        // k.jedinica because the selected price is converted with them outside any
                        // sum.
                        upit += "GROUP BY ad1.sfrSort, ad1.sfrProizvod, ad1.naziv, d1.oznDokumenta, " +
                                "d1.sfrKomitent, ad1.kolicina, " +
                                "ad1.prodCena, d1.rBroj, ad1.procRabata " +
                                "%valutaG% ORDER BY ad1.sfrSort, ad1.sfrProizvod ";

                        upit = upit.replace("%valuta%", valuta.equals("") ? " " : "*k.jedinica/k.srednji ");
                        upit = upit.replace("%valutaG%", valuta.equals("") ? " " : ",k.srednji, k.jedinica ");
                        upit = upit.replace("%valutaF%", valuta.equals("") ? " " : " INNER JOIN Kurs k ON k.datum = d1.datPrometa");
                        upit = upit.replace("%valutaW%", valuta.equals("") ? " " : "and k.oznValuta=?4");
                        upit = upit.replace("%listaRj%", PzDialogRJ.getAvaliableRjString());

                        upit = upit.replace("%tipF%", TipDokumentConfig.get().FAKTURA);
                        upit = upit.replace("%tipFI%", TipDokumentConfig.get().FISKALNI_IZVESTAJ);
                        upit = upit.replace("%tipFR%", TipDokumentConfig.get().FISKALNI_RACUN);
                        upit = upit.replace("%tipFS%", TipDokumentConfig.get().FAKTURA_SERVISA);

                        q = em.createNativeQuery(upit);

                    } else if (parameter.equals("GALD") && panelRBs2.getSelectedValue().equals(ZBIRNO)) {

                        upit = "SELECT ad1.sfrProizvod, ad1.naziv, s.kolicina-s.alocKolicina, sum(ad1.kolicina), " +
                                "sum(ad2.kolicina), " +
                                "sum(CASE WHEN (ad2.kolicina is null) THEN (ad1.kolicina*ad1.prodCena)%valuta% ELSE ((ad1.kolicina-ad2.kolicina)*ad1.prodCena)%valuta% END), " +
                                "sum(CASE WHEN (d1.tip = '%tipF%' or d1.tip = '%tipFR%') THEN ((ad1.kolicina*ad1.prodCena)*ad1.procRabata/100)%valuta% ELSE 0 END), " +
                                "sum(coalesce(ad2.rabat, 0)%valuta%) " +
                                " FROM RobnaGrupa rg, Artikal a, Radnajedinica rj, Stanje s, " +
                                "(Dokument d1 INNER JOIN ArtikalDokument ad1 ON d1.idDok = ad1.idDok %valutaF%) LEFT JOIN " +
                                "(SELECT d2.original, ad2.sfrProizvod, ad2.prodCena, sum(ad2.kolicina) AS kolicina, " +
                                "sum(CASE WHEN (d2.tip = '%tipF%' or d2.tip = '%tipFR%') THEN (ad2.kolicina*ad2.prodCena)*ad2.procRabata/100 ELSE 0 END) AS rabat " +
                                "FROM Dokument d2 INNER JOIN ArtikalDokument ad2 ON d2.idDok = ad2.idDok GROUP BY d2.original, ad2.sfrProizvod, ad2.prodCena) ad2 " +
                                "ON d1.idDok = ad2.original AND " +
                                "ad1.sfrProizvod = ad2.sfrProizvod AND ad1.prodCena = ad2.prodCena " +
                                "WHERE a.sfrProizvod = ad1.sfrProizvod %valutaW% and a.sfrProizvod = s.sfrProizvod and " +
                                "s.oznRj = rj.oznRj and s.oznOgranak = rj.oznOgranak and " +
                                "d1.oznRj = rj.oznRj AND d1.oznOgranak = rj.oznOgranak AND " +
                                "rj.oznRj=':rj' AND rj.oznOgranak=':ogranak' AND a.oznRobGr = rg.oznRobGr AND " +
                                "d1.storno = 0 and d1.arhiviran = 1 AND " +
                                "d1.datum>=':datumOd' " +
                                "AND d1.datum<=':datumDo' AND " +
                                "rj.oznRj IN (%listaRj%) and " +
                                "(d1.tip IN ('%tipFI%', '%tipFS%', '%tipFR%') OR (d1.tip = '%tipF%' AND not exists (SELECT * FROM fiskalniracun WHERE idfakture = d1.iddok) ) )";

                        if (panelRBs1.getSelectedValue().equals(PO_ROBNOJ_GRUPI)) {

                            upit += " and rg.oznRobGr IN :robGrupa";
                            upit = upit.replace(":robGrupa", entRobnaGrupa.getRobnaGrupaListAsString());
                        }

                        upit = upit.replace("':rj'", "?5");
                        upit = upit.replace("':ogranak'", "?6");
                        upit = upit.replace("':datumOd'", "?1");
                        upit = upit.replace("':datumDo'", "?2");

                        // The grouping keeps the stock columns because column 2 uses them outside
                        // any sum.
                        upit += " GROUP BY ad1.sfrProizvod, ad1.sfrSort, ad1.naziv, s.kolicina, s.alocKolicina " +
                                "ORDER BY ad1.sfrSort";
                        upit = upit.replace("%valuta%", valuta.equals("") ? " " : "*k.jedinica/k.srednji");
                        upit = upit.replace("%valutaG%", valuta.equals("") ? " " : ",k.srednji, k.jedinica ");
                        upit = upit.replace("%valutaF%", valuta.equals("") ? " " : " INNER JOIN Kurs k ON k.datum = d1.datPrometa");
                        upit = upit.replace("%valutaW%", valuta.equals("") ? " " : " and k.oznValuta=?4");
                        if (PzDialogRJ.getAvaliableRjString().equals("")) {

                            throw new PzInfoException("Informacija! Došlo je do greške prilikom dobavljanja liste dostupnih radnih jedinica! Pokušajte ponovo!");
                        }
                        upit = upit.replace("%listaRj%", PzDialogRJ.getAvaliableRjString());

                        upit = upit.replace("%tipF%", TipDokumentConfig.get().FAKTURA);
                        upit = upit.replace("%tipFI%", TipDokumentConfig.get().FISKALNI_IZVESTAJ);
                        upit = upit.replace("%tipFR%", TipDokumentConfig.get().FISKALNI_RACUN);
                        upit = upit.replace("%tipFS%", TipDokumentConfig.get().FAKTURA_SERVISA);

                        q = em.createNativeQuery(upit);

                    } else if (parameter.equals("NPRJ")) {

                        upit = "SELECT a.sfrProizvod, a.naziv, d1.sfrKomitent, d1.oznDokumenta, d1.datum, ad1.procRabata, ad1.nabCena%valuta%, ad1.prodCena%valuta%, " +
                                "sum(CASE WHEN (d1.tip = '%tipK%' ) THEN ad1.kolicina ELSE 0 END), " +
                                " sum(coalesce(ad2.kolicinaK, 0)), " +
                                "sum(CASE WHEN (d1.tip = '%tipK%' ) THEN (ad1.kolicina*ad1.nabCena)%valuta% ELSE 0 END), " +
                                "sum(coalesce(ad2.vrednostK, 0)%valuta%), " +
                                "sum(CASE WHEN (d1.tip = '%tipF%' or d1.tip = '%tipFI%' or d1.tip = '%tipFS%' or d1.tip = '%tipFR%' ) THEN ad1.kolicina ELSE 0 END), " +
                                "sum(coalesce(ad2.kolicinaF, 0)), " +
                                "sum(CASE WHEN (d1.tip = '%tipF%' or d1.tip = '%tipFS%' or d1.tip = '%tipFI%' or d1.tip = '%tipFR%' ) THEN (ad1.kolicina*ad1.prodCena)%valuta% ELSE 0 END), " +
                                "sum(coalesce(ad2.vrednostF, 0)%valuta%) " +
                                "FROM RobnaGrupa rg, Artikal a, Radnajedinica rj, " +
                                "(Dokument d1 INNER JOIN ArtikalDokument ad1 ON d1.idDok = ad1.idDok %valutaF%) LEFT JOIN " +
                                "(SELECT d2.original, ad2.sfrProizvod, CASE WHEN (d0.tip = '%tipK%' ) THEN ad2.nabCena ELSE ad2.prodCena END AS cenaVeze, " +
                                "sum(CASE WHEN (d2.tip = '%tipK%' ) THEN ad2.kolicina ELSE 0 END) AS kolicinaK, sum(CASE WHEN (d2.tip = '%tipK%' ) THEN ad2.kolicina*ad2.nabCena ELSE 0 END) AS vrednostK, " +
                                "sum(CASE WHEN (d2.tip = '%tipF%' or d2.tip = '%tipFI%' or d2.tip = '%tipFS%' or d2.tip = '%tipFR%' ) THEN ad2.kolicina ELSE 0 END) AS kolicinaF, " +
                                "sum(CASE WHEN (d2.tip = '%tipF%' or d2.tip = '%tipFS%' or d2.tip = '%tipFI%' or d2.tip = '%tipFR%' ) THEN ad2.kolicina*ad2.prodCena ELSE 0 END) AS vrednostF " +
                                "FROM Dokument d0 INNER JOIN Dokument d2 ON d0.idDok = d2.original INNER JOIN ArtikalDokument ad2 ON d2.idDok = ad2.idDok GROUP BY d2.original, ad2.sfrProizvod, cenaVeze) ad2 " +
                                "ON d1.idDok = ad2.original AND ad1.sfrProizvod = ad2.sfrProizvod AND " +
                                "CASE WHEN (d1.tip = '%tipK%' ) THEN ad1.nabCena ELSE ad1.prodCena END = ad2.cenaVeze " +
                                "WHERE a.sfrProizvod = ad1.sfrProizvod %valutaW% and d1.oznRj = rj.oznRj AND d1.oznOgranak = rj.oznOgranak AND a.oznRobGr = rg.oznRobGr AND " +
                                "rj.oznRj =?5 and rj.oznOgranak=?6 and rj.oznRj IN (%listaRj%) and " +
                                "d1.tip IN ('%tipF%', '%tipFI%','%tipFS%', '%tipFR%','%tipK%') AND " +
                                "d1.datum>=':datumOd'  AND d1.datum<=':datumDo' AND d1.storno = 0 and d1.arhiviran = 1 ";

                        if (panelRBs1.getSelectedValue().equals(PO_ROBNOJ_GRUPI)) {

                            upit += " and rg.oznRobGr IN :robGrupa";
                            upit = upit.replace(":robGrupa", entRobnaGrupa.getRobnaGrupaListAsString());
                        }

                        // Grouping by nabCena, prodCena and procRabata keeps rows with different
                        // prices apart. %valutaG% adds the rate columns because both prices are
                        // converted outside any sum.
                        upit += "GROUP BY  ad1.sfrSort, a.sfrProizvod, a.naziv, d1.oznDokumenta, d1.sfrKomitent, d1.datum, " +
                                "ad1.procRabata, ad1.nabCena, ad1.prodCena %valutaG%" +
                                "ORDER BY ad1.sfrSort";

                        upit = upit.replace("':datumOd'", "?1");
                        upit = upit.replace("':datumDo'", "?2");

                        upit = upit.replace("%valuta%", valuta.equals("") ? " " : "*k.jedinica/k.srednji");
                        upit = upit.replace("%valutaG%", valuta.equals("") ? " " : ",k.srednji, k.jedinica ");
                        upit = upit.replace("%valutaF%", valuta.equals("") ? " " : " INNER JOIN Kurs k ON k.datum = d1.datPrometa");
                        upit = upit.replace("%valutaW%", valuta.equals("") ? " " : " and k.oznValuta=?4");

                        if (PzDialogRJ.getAvaliableRjString().equals("")) {

                            throw new PzInfoException("Informacija! Došlo je do greške prilikom dobavljanja liste dostupnih radnih jedinica! Pokušajte ponovo!");
                        }

                        upit = upit.replace("%listaRj%", PzDialogRJ.getAvaliableRjString());

                        upit = upit.replace("%tipK%", TipDokumentConfig.get().KALKULACIJA);
                        upit = upit.replace("%tipF%", TipDokumentConfig.get().FAKTURA);
                        upit = upit.replace("%tipFI%", TipDokumentConfig.get().FISKALNI_IZVESTAJ);
                        upit = upit.replace("%tipFR%", TipDokumentConfig.get().FISKALNI_RACUN);
                        upit = upit.replace("%tipFS%", TipDokumentConfig.get().FAKTURA_SERVISA);

                        q = em.createNativeQuery(upit);
                    }

                    // The dates are bound as the text of the field values. Parameters 1 and 2 are
                    // set in every mode, 3 only for a producer or supplier, and 4 only when a
                    // currency is chosen.
                    q.setParameter(1, dfPocetni.getVal().toString());
                    q.setParameter(2, dfKrajnjiDatum.getVal().toString());

                    if (komitent != null) {

                        q.setParameter(3, komitent);
                    }

                    if (!valuta.equals("")) {

                        q.setParameter(4, valuta);
                    }

                    // "GALH" has no unit placeholders, so parameters 5 and 6 are bound only in the
                    // other modes, from the rj chosen in shouldBeShown.
                    if (!parameter.equals("GALH")) {

                        q.setParameter(5, rj.getId().getOznRj());
                        q.setParameter(6, rj.getId().getOznOgranak());
                    }

                    // With this EclipseLink hint, getSingleResult returns a ScrollableCursor over
                    // the rows instead of a list. The cursor is stored in the field for done and
                    // showReports.
                    q.setHint("eclipselink.cursor.scrollable", "True");
                    cursor = (ScrollableCursor) q.getSingleResult();

                    System.out.println("Kursor je nasao faktura" + cursor.size());
                    // The commit happens after the cursor is opened, and the cursor stays in the
                    // field for use on the event thread.
                    em.getTransaction().commit();

                    return null;
                }

                @Override
                protected void done() {
                    try {

                        get();

                        if (cursor.size() == 0) {

                            JOptionPane.showMessageDialog(getParent(), "Nema podataka za prikazivanje", "Informacija", JOptionPane.INFORMATION_MESSAGE);
                            PzWorkerDialog.hideStatus();
                            return;
                        }

                        showReports();
                    } catch (Exception e) {

                        PzMysqlExceptionHandler.handle(thisDialog, e);
                        PzWorkerDialog.hideStatus();
                    } finally {

                        // The transaction is still active only if the background work failed
                        // before its commit, so only then is it rolled back. The EntityManager is
                        // closed in every case.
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
     * All three lookup fields, their indicators and both stored entities are first cleared and
     * disabled. Only the field matching the new choice is re-enabled. For all articles, no field
     * is re-enabled.
     */
    private void radioGroupChanged(String selectionChanged) {

        tfRobnaGrupa.setFocusable(false);
        tfRobnaGrupa.setEditable(false);
        tfRobnaGrupa.setText("");
        tfProizvodjac.setFocusable(false);
        tfProizvodjac.setEditable(false);
        tfProizvodjac.setText("");
        tfDobavljac.setFocusable(false);
        tfDobavljac.setEditable(false);
        tfDobavljac.setText("");
        indRobnaGrupa.setFocusable(false);
        indRobnaGrupa.setEnabled(false);
        indRobnaGrupa.setState(0);
        indProizvodjac.setFocusable(false);
        indProizvodjac.setEnabled(false);
        indProizvodjac.setState(0);
        indDobavljac.setFocusable(false);
        indDobavljac.setEnabled(false);
        indDobavljac.setState(0);
        // Dropping both entities on every switch means validation in actionPerformed cannot accept
        // a pick made under the previous filter.
        entRobnaGrupa = null;
        entKomitent = null;

        if (selectionChanged.equals(PO_ROBNOJ_GRUPI)) {

            tfRobnaGrupa.setFocusable(true);
            tfRobnaGrupa.setEditable(true);
            indRobnaGrupa.setFocusable(true);
            indRobnaGrupa.setEnabled(true);

            // Choosing a unit group drops the stored komitent, and choosing producer or supplier
            // drops the unit group. Switching between producer and supplier also drops
            // entKomitent, so the newly shown field must be filled.
            entKomitent = null;
        } else if (selectionChanged.equals(PO_PROIZVODJACU)) {

            tfProizvodjac.setFocusable(true);
            tfProizvodjac.setEditable(true);
            indProizvodjac.setFocusable(true);
            indProizvodjac.setEnabled(true);

            entRobnaGrupa = null;
        } else if (selectionChanged.equals(PO_DOBAVLJACU)) {

            tfDobavljac.setFocusable(true);
            tfDobavljac.setEditable(true);
            indDobavljac.setFocusable(true);
            indDobavljac.setEnabled(true);

            entRobnaGrupa = null;
        }
    }

    /**
     * A Robnagrupa fills the unit-group field. A Komitent goes to the producer field when that
     * filter is selected and to the supplier field otherwise. Any other entity is ignored, but
     * field states are still refreshed.
     */
    public void setEntity(PzEntity entity, Component component) {

        if (entity instanceof Robnagrupa) {

            entRobnaGrupa = (Robnagrupa) entity;
            tfRobnaGrupa.setVal(entRobnaGrupa.getOznRobGr());
        } else if (entity instanceof Komitent) {

            entKomitent = (Komitent) entity;

            if (panelRBs1.getSelectedValue().equals(PO_PROIZVODJACU)) {

                tfProizvodjac.setVal(entKomitent.getSfrKomitent());
            } else {

                tfDobavljac.setVal(entKomitent.getSfrKomitent());
            }
        }

        panelFields.updateAllFieldsState();

    }

    @Override
    public boolean shouldBeShown() {

        try {

            if (parameter.equals("GALH")) {

                this.setTitle("Uporedni pregled nabavke i prodaje");

                return true;
            }
            // The unit picker receives these two character codes as given. The result is kept in
            // rj for parameters 5 and 6 and for the report data.
            rj = PzDialogRJ.getRJ(this, new Character[]{"V".charAt(0), "E".charAt(0)});

            if (rj != null) {

                this.setTitle(parameter.equals("GALD") ? "Pregled prodaje artikala" : "Pregled prodaje i nabavke artikala");

                return true;
            }

            return false;
        } catch (Exception e) {

            PzMysqlExceptionHandler.handle(this, e);
            return false;
        }
    }

    /**
     * Generise podatke i prikazuje izvestaj.
     *
     * @throws Exception
     */
    private void showReports() throws Exception {

        List<Object> data = new Vector<Object>();

        data.add(PzFirma.getFirma());
        data.add(rj);

        PzDataSourceExtended ds = new PzDataSourceExtended(data, cursor);

        ds.setAdapter(new PzResultSetDataSourceAdapter());

        String title = "";
        String subtitle = "u periodu od " + PzDateUtility.formatDate(dfPocetni.getVal()) + " do " + PzDateUtility.formatDate(dfKrajnjiDatum.getVal());
        String fname = "";
        String krit = "";

        if (parameter.equals("GALH")) {

            title = "PREGLED NABAVKE I PRODAJE ARTIKALA";
            fname = "rs/evvinor/analitike/resource/reports/compiled/pregled.nabavke.i.prodaje.jasper";

            // In "GALH" all four filters are possible, so the criteria text names the unit group,
            // producer or supplier along with its code and name.
            if (panelRBs1.getSelectedValue().equals(SVI_ARTIKLI)) {

                krit = SVI_ARTIKLI;
            } else if (panelRBs1.getSelectedValue().equals(PO_ROBNOJ_GRUPI)) {

                krit = "Robna grupa: [ " + entRobnaGrupa.getOznRobGr() + " ] " + entRobnaGrupa.getNaziv();
            } else if (panelRBs1.getSelectedValue().equals(PO_PROIZVODJACU)) {

                krit = "Proizvođač: [ " + entKomitent.getSfrKomitent() + " ] " + entKomitent.getNaziv();
            } else if (panelRBs1.getSelectedValue().equals(PO_DOBAVLJACU)) {

                krit = "Dobavljač: [ " + entKomitent.getSfrKomitent() + " ] " + entKomitent.getNaziv();
            }
        } else if (parameter.equals("GALD") && panelRBs2.getSelectedValue().equals(DETALJNO)) {

            title = "PREGLED PRODAJE ARTIKALA";
            fname = "rs/evvinor/analitike/resource/reports/compiled/pregled.prodaje.jasper";

            if (panelRBs1.getSelectedValue().equals(SVI_ARTIKLI)) {

                krit = SVI_ARTIKLI;
            } else {

                krit = "Robna grupa: [ " + entRobnaGrupa.getOznRobGr() + " ] " + entRobnaGrupa.getNaziv();
            }
        } else if (parameter.equals("GALD") && panelRBs2.getSelectedValue().equals(ZBIRNO)) {
            title = "PREGLED PRODAJE ARTIKALA";
            fname = "rs/evvinor/analitike/resource/reports/compiled/pregled.prodaje.zbirno.jasper";

            if (panelRBs1.getSelectedValue().equals(SVI_ARTIKLI)) {

                krit = SVI_ARTIKLI;

            } else {

                krit = "Robna grupa: [ " + entRobnaGrupa.getOznRobGr() + " ] " + entRobnaGrupa.getNaziv();
            }


        } else if (parameter.equals("NPRJ")) {

            title = "PREGLED NABAVKE I PRODAJE ARTIKALA";
            fname = "rs/evvinor/analitike/resource/reports/compiled/pregled.nabavke.prodaje.rj.jasper";

            if (panelRBs1.getSelectedValue().equals(SVI_ARTIKLI)) {

                krit = SVI_ARTIKLI;
            } else {
                krit = "Robna grupa: [ " + entRobnaGrupa.getOznRobGr() + " ] " + entRobnaGrupa.getNaziv();
            }
        }

        // An empty currency value is labelled "Dinar". Otherwise the chosen currency's display
        // text is used.
        String valuta = "Vrednosti su izražene u valuti: " + (cbValute.getSelectedChoice().getValue().equals("") ? "Dinar" : cbValute.getSelectedChoice().getText());

        Map<String, Object> params = new HashMap<String, Object>();

        java.util.Date today = PzDateUtility.getCurrentDate();

        params.put("title", title);
        params.put("datum", today);
        params.put("subtitle", subtitle);
        // The report receives an empty reklama value.
        params.put("reklama", "");
        params.put("valuta", valuta);
        params.put("krit", krit);

        if (parameter.equals("GALH")) {

            // Only the "GALH" report receives the dobavljac flag, which is true when the supplier
            // filter is selected.
            params.put("dobavljac", panelRBs1.getSelectedValue().equals(PO_DOBAVLJACU));
        }

        // The compiled report file is loaded from the classpath by the path chosen above.
        PzReportManager.createAndShowReport(this, ds, getClass().getClassLoader().getResource(fname), params, title);
    }

    /**
     * The returned instance comes from the constructor that builds no GUI, so every component
     * field stays null.
     */
    public static Object getGUIBuilderInstance() {
        return new PzDialogPregledNabavkeProdajeArtikala(Boolean.FALSE);
    }

    /**
     * Builds nothing: parameter stays null and neither initGUI nor postInit runs.
     */
    public PzDialogPregledNabavkeProdajeArtikala(Boolean initGUI) {
    }

    /**
     * Closes the last cursor before the window goes away, and sets the field to null so a second
     * dispose does not close it again.
     */
    @Override
    public void dispose() {
        if (cursor != null) {
            cursor.close();
            cursor = null;
        }
        super.dispose();
    }
}

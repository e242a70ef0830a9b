/*
 * Lists documents whose remaining amount, net of cancellations and payments, is not zero, for
 * customers or suppliers, filtered by due date, and shows them in a report. Radio groups pick the
 * side, all partners or one, detailed or summary form and a due-date criterion, and their
 * listeners enable only the inputs that criterion reads. On confirm, actionPerformed fills
 * placeholders in a native SQL string, runs it on a SwingWorker and keeps the EclipseLink
 * scrollable cursor in a field. The worker's done step checks for an empty result and then calls
 * showReport, which picks the report file, title and parameters. The cursor is closed before each
 * new run and when the window closes.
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
import java.awt.event.WindowEvent;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.persistence.EntityManager;
import javax.persistence.Query;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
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
import rs.evvinor.globals.TipDokumentConfig;
import rs.evvinor.reports.PzReportManager;
import rs.evvinor.reports.engine.standard.PzDataSourceExtended;
import rs.evvinor.reports.engine.standard.PzResultSetDataSourceAdapter;
import rs.evvinor.sifarnici.gui.PzDialogKomintenti;
import rs.evvinor.sifarnici.gui.PzDialogRJ;
import rs.evvinor.swing.PzButton;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.PzRadioGroup;
import rs.evvinor.swing.PzWorkerDialog;
import rs.evvinor.swing.event.PzRadioGroupEvent;
import rs.evvinor.swing.event.PzRadioGroupListener;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;
import rs.evvinor.swing.fields.PzDateField;
import rs.evvinor.swing.fields.PzFieldIndikator;
import rs.evvinor.swing.fields.PzNumericOnlyTextField;
import rs.evvinor.swing.fields.PzTextField;
import rs.evvinor.util.PzDateUtility;

/**
 * The JFrame and PzDialog constructors both build the whole component tree, while the Boolean one
 * builds none. The dialog is itself the action listener of the confirm button.
 */
public class PzDialogOtvoreneStavkePoValuti extends PzDialog {

    /**
     * Each of these labels is also the radio value that the listeners, the query builder and
     * showReport compare with equals, so the caption is the key. The date in this one is computed
     * once, when the class is initialized, and stays that day's date for as long as the class
     * stays loaded.
     */
    private static final String ISTEKLA_VALUTA_DO_DANAS = "Istekla valuta do danas " + PzDateUtility.formatDate(PzDateUtility.getCurrentDate());
    /**
     * Its date is also fixed at class initialization. The query for this criterion matches only
     * documents whose due date equals today.
     */
    private static final String STIZU_ZA_NAPLATU_DANAS = "Stižu za naplatu danas " + PzDateUtility.formatDate(PzDateUtility.getCurrentDate());
    /**
     * This is the only criterion that reads the date field. Its chosen date replaces every :datum
     * in the query text, including the split point of the summary subqueries.
     */
    private static final String STIZU_ZA_NAPLATU_DO_DATUMA = "Stižu za naplatu do datuma";
    /**
     * Reads the day-count field. The cutoff is today minus that many days, and documents due on or
     * before the cutoff are listed.
     */
    private static final String KASNE_SA_PLACANJE_VISE_OD = "Kasne sa plaćanjem više od";
    /**
     * Its five overdue buckets exist only in the summary queries.
     */
    private static final String KASNE_SA_PLACANJEM_PO_PERIODIMA = "Kasne sa plaćanjem(po periodima)";
    /**
     * Adds no due-date filter to the outer query. In the summary form it is the one criterion
     * whose query includes the not-yet-due and overdue subquery columns.
     */
    private static final String UKUPAN_DUG = "Ukupan dug";
    //
    private static final String KUPCI = "Kupci";
    private static final String DOBAVLJACI = "Dobavljači";
    //
    private static final String SVI_KOIMTENTI = "Svi";
    private static final String KONKRETAN_KOMITENT = "Konkretan";
    //
    private static final String DETALJNO = "Detaljno";
    private static final String ZBIRNO = "Zbirno";
    private PzPanel pnlGlavni;
    private PzPanel pnlRadionButton;
    private PzFieldIndikator indNazivKomitenta;
    private javax.swing.JPanel pnlButton;
    private PzNumericOnlyTextField tfBrojDana;
    private javax.swing.JLabel lblBrojDana;
    private PzDateField tfDatum;
    private javax.swing.JLabel lblDatum;
    private PzPanel pnlIzbor;
    private PzTextField tfNazivKomitenta;
    private PzTextField tfKomitent;
    private javax.swing.JLabel lblKomitent;
    private PzRadioGroup<String> panelRBs1;
    private PzRadioGroup<String> panelRBs4;
    private PzPanel pnlKomitent;
    private PzRadioGroup<String> panelRBs3;
    private PzRadioGroup<String> panelRBs2;
    private PzButton btnPotvrdi;
    /**
     * Written on the worker thread in doInBackground, and read on the event thread in done,
     * showReport and thisWindowClosing. A previous cursor is closed before a new query replaces
     * it.
     */
    private ScrollableCursor cursor;
    /**
     * Holds the entered day count negated, so adding it to today moves the cutoff back in time. It
     * is set and read only inside the query builder.
     */
    private int val;
    /**
     * Its grouping columns and joins are used only when it is both selected and enabled. The
     * criteria listener enables it only for the period and total-debt choices.
     */
    private JCheckBox cbGrupaKom;

    /**
     * postInit runs after initGUI because it switches off fields that initGUI creates. This
     * matches the default selections Svi and Istekla valuta.
     */
    public PzDialogOtvoreneStavkePoValuti(JFrame frame) {
        super(frame);
        initGUI();
        postInit();
    }

    /**
     * Unlike the JFrame constructor, this one does not call postInit. The partner, date and
     * day-count fields therefore keep whatever state initGUI left them in until a radio listener
     * changes them.
     */
    public PzDialogOtvoreneStavkePoValuti(PzDialog dialog) {
        super(dialog);
        initGUI();
    }

    /**
     * Brings the inputs in line with the default radio choices. In initGUI, setSelectedValue is
     * called before each listener is added, so those defaults never reach the listeners.
     * updateAllFieldsState then refreshes the panel's field states.
     */
    private void postInit() {
        setFocusableKomitent(false);
        setFocusableDatum(false);
        setFocusableBrojDana(false);
        pnlGlavni.updateAllFieldsState();
    }

    /**
     * Creates and lays out every component. Any exception is printed and not rethrown, so a
     * failure here leaves a partly built dialog rather than a failed constructor.
     */
    private void initGUI() {
        try {
            setTitle("PREGLED NEPLAĆENIH FAKTURA");

            BorderLayout thisLayout = new BorderLayout();
            getContentPane().setLayout(thisLayout);
            pnlGlavni = new PzPanel();
            pnlGlavni.setPaintGradient(true);

            GridBagLayout pnlGlavniSpacingLayout = new GridBagLayout();
            GridBagLayout pnlGlavniLayoutSpare = new GridBagLayout();
            pnlGlavniLayoutSpare.columnWidths = new int[]{7, 7, 7, 7};
            pnlGlavniLayoutSpare.rowHeights = new int[]{7, 7, 7, 7};
            pnlGlavniLayoutSpare.columnWeights = new double[]{0.1, 0.1, 0.1, 0.1};
            pnlGlavniLayoutSpare.rowWeights = new double[]{0.1, 0.1, 0.1, 0.1};
            getContentPane().add(pnlGlavni, BorderLayout.CENTER);
            pnlGlavniSpacingLayout.rowWeights = new double[]{0.1, 0.0, 0.0, 0.1};
            pnlGlavniSpacingLayout.rowHeights = new int[]{7, 142, 60, 7};
            pnlGlavniSpacingLayout.columnWeights = new double[]{0.1, 0.1, 0.1, 0.1};
            pnlGlavniSpacingLayout.columnWidths = new int[]{7, 7, 7, 7};
            pnlGlavni.setLayout(pnlGlavniSpacingLayout);
            pnlGlavni.setPreferredSize(new java.awt.Dimension(541, 341));

            pnlRadionButton = new PzPanel();
            GridBagLayout pnlRadionButtonLayout = new GridBagLayout();
            pnlGlavni.add(pnlRadionButton, new GridBagConstraints(0, 0, 4, 2, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
            pnlRadionButtonLayout.rowWeights = new double[]{0.0, 0.0, 0.0, 0.0, 0.0, 0.1};
            pnlRadionButtonLayout.rowHeights = new int[]{16, 72, 10, 118, 22, 7};
            pnlRadionButtonLayout.columnWeights = new double[]{0.0, 0.0, 0.0, 0.0, 0.0, 0.1};
            pnlRadionButtonLayout.columnWidths = new int[]{14, 95, 95, 95, 123, 20};
            pnlRadionButton.setLayout(pnlRadionButtonLayout);
            pnlRadionButton.setOpaque(false);
            panelRBs1 = new PzRadioGroup(new String[]{KUPCI, DOBAVLJACI});
            BoxLayout panelRBs1Layout = new BoxLayout(panelRBs1, javax.swing.BoxLayout.Y_AXIS);
            panelRBs1.setLayout(panelRBs1Layout);
            pnlRadionButton.add(panelRBs1, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
            panelRBs1.setBorder(BorderFactory.createTitledBorder("Grupa"));
            // Kupci is the default side, so a first confirm queries customer invoices.
            panelRBs1.setSelectedValue(KUPCI);
            panelRBs1.setOpaque(false);
            panelRBs2 = new PzRadioGroup(new String[]{SVI_KOIMTENTI, KONKRETAN_KOMITENT});
            BoxLayout panelRBs2Layout = new BoxLayout(panelRBs2, javax.swing.BoxLayout.Y_AXIS);
            panelRBs2.setLayout(panelRBs2Layout);
            pnlRadionButton.add(panelRBs2, new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
            panelRBs2.setBorder(BorderFactory.createTitledBorder("Komitenti"));
            // Svi is the default, which matches postInit turning the partner field off.
            panelRBs2.setSelectedValue(SVI_KOIMTENTI);
            panelRBs2.setOpaque(false);
            // Selecting Konkretan enables the partner field and clears it. Selecting Svi disables
            // it and leaves its text, which the query ignores in that case.
            panelRBs2.addRadioGroupListener(new PzRadioGroupListener() {

                public void selectionChanged(PzRadioGroupEvent evt) {
                    if (evt.getValue().equals(SVI_KOIMTENTI)) {
                        setFocusableKomitent(false);
                    } else {// if equals konkretan komitent
                        setFocusableKomitent(true);
                    }
                }
            });
            // Oblik chooses between the per-document query and the grouped per-partner query.
            panelRBs3 = new PzRadioGroup(new String[]{DETALJNO, ZBIRNO});
            BoxLayout panelRBs3Layout = new BoxLayout(panelRBs3, javax.swing.BoxLayout.Y_AXIS);
            panelRBs3.setLayout(panelRBs3Layout);
            pnlRadionButton.add(panelRBs3, new GridBagConstraints(3, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
            panelRBs3.setBorder(BorderFactory.createTitledBorder("Oblik"));
            panelRBs3.setSelectedValue(DETALJNO);
            panelRBs3.setOpaque(false);
            pnlKomitent = new PzPanel();
            GridBagLayout pnlKomitentLayout = new GridBagLayout();
            pnlRadionButton.add(pnlKomitent, new GridBagConstraints(4, 1, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
            pnlKomitentLayout.rowWeights = new double[]{0.0, 0.0, 0.0, 0.1};
            pnlKomitentLayout.rowHeights = new int[]{14, 25, 25, 7};
            pnlKomitentLayout.columnWeights = new double[]{0.0, 0.1, 0.1, 0.1};
            pnlKomitentLayout.columnWidths = new int[]{63, 7, 7, 7};
            pnlKomitent.setLayout(pnlKomitentLayout);
            pnlKomitent.setOpaque(false);
            lblKomitent = new javax.swing.JLabel();
            pnlKomitent.add(lblKomitent, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.VERTICAL, new Insets(0, 10, 0, 0), 0, 0));
            // The name is the key by which the resource-map injection at the end of initGUI sets
            // this label's text, since the code sets no text itself. The same holds for the other
            // named labels and the checkbox.
            lblKomitent.setName("lblKomitent");
            tfKomitent = new PzTextField();
            pnlKomitent.add(tfKomitent, new GridBagConstraints(1, 1, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 1, 0), 0, 0));
            tfKomitent.setFont(new java.awt.Font("Tahoma", java.awt.Font.PLAIN, 14));
            // Binds the code field to Komitent and the PzDialogKomintenti lookup. setEntity fills
            // this field and the name field when a Komitent is supplied.
            tfKomitent.setFKField(Komitent.class, PzDialogKomintenti.class, true, null);
            tfNazivKomitenta = new PzTextField();
            tfKomitent.setFont(new java.awt.Font("Tahoma", java.awt.Font.PLAIN, 14));
            pnlKomitent.add(tfNazivKomitenta, new GridBagConstraints(0, 2, 4, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(1, 10, 0, 10), 0, 0));
            // Display only: it shows the partner name that setEntity puts in and never takes
            // focus.
            tfNazivKomitenta.setFocusable(false);
            indNazivKomitenta = new PzFieldIndikator();
            pnlKomitent.add(indNazivKomitenta, new GridBagConstraints(3, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 10, 0, 0), 0, 0));
            // Six criteria. Each value is compared with equals in the listener below, in
            // actionPerformed and in showReport, so all three places must handle a new option.
            panelRBs4 = new PzRadioGroup(new String[]{ISTEKLA_VALUTA_DO_DANAS, STIZU_ZA_NAPLATU_DANAS, STIZU_ZA_NAPLATU_DO_DATUMA, KASNE_SA_PLACANJE_VISE_OD, KASNE_SA_PLACANJEM_PO_PERIODIMA, UKUPAN_DUG});
            BoxLayout panelRBs4Layout = new BoxLayout(panelRBs4, javax.swing.BoxLayout.Y_AXIS);
            panelRBs4.setLayout(panelRBs4Layout);
            pnlRadionButton.add(panelRBs4, new GridBagConstraints(1, 3, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
            panelRBs4.setBorder(BorderFactory.createTitledBorder("Izbor"));
            // Istekla valuta is the default, matching postInit disabling the date and day-count
            // fields and the grouping checkbox starting disabled.
            panelRBs4.setSelectedValue(ISTEKLA_VALUTA_DO_DANAS);
            panelRBs4.setOpaque(false);
            // Enables only the input each criterion reads: the date field for the until-date
            // option, the day count for the more-than option, and the grouping checkbox for the
            // period and total-debt options.
            panelRBs4.addRadioGroupListener(new PzRadioGroupListener() {

                public void selectionChanged(PzRadioGroupEvent evt) {
                    if (evt.getValue().equals(ISTEKLA_VALUTA_DO_DANAS)) {
                        setFocusableBrojDana(false);
                        setFocusableDatum(false);
                        cbGrupaKom.setEnabled(false);
                    } else if (evt.getValue().equals(STIZU_ZA_NAPLATU_DANAS)) {
                        setFocusableBrojDana(false);
                        setFocusableDatum(false);
                        cbGrupaKom.setEnabled(false);
                    } else if (evt.getValue().equals(STIZU_ZA_NAPLATU_DO_DATUMA)) {
                        setFocusableBrojDana(false);
                        setFocusableDatum(true);
                        cbGrupaKom.setEnabled(false);
                    } else if (evt.getValue().equals(KASNE_SA_PLACANJE_VISE_OD)) {
                        setFocusableBrojDana(true);
                        setFocusableDatum(false);
                        cbGrupaKom.setEnabled(false);
                    } else if (evt.getValue().equals(KASNE_SA_PLACANJEM_PO_PERIODIMA)) {
                        setFocusableBrojDana(false);
                        setFocusableDatum(false);
                        // Forces the summary form, whose queries hold the five overdue buckets.
                        panelRBs3.setSelectedValue(ZBIRNO);
                        cbGrupaKom.setEnabled(true);
                    } else if (evt.getValue().equals(UKUPAN_DUG)) {
                        setFocusableBrojDana(false);
                        setFocusableDatum(false);
                        cbGrupaKom.setEnabled(true);
                    }
                }
            });
            pnlIzbor = new PzPanel();
            GridBagLayout pnlIzborLayout = new GridBagLayout();
            pnlRadionButton.add(pnlIzbor, new GridBagConstraints(3, 3, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
            pnlIzborLayout.rowWeights = new double[]{0.1, 0.0, 0.0, 0.0, 0.0, 0.0};
            pnlIzborLayout.rowHeights = new int[]{7, 31, 25, 25, 23, 12};
            pnlIzborLayout.columnWeights = new double[]{0.0, 0.1, 0.1, 0.1};
            pnlIzborLayout.columnWidths = new int[]{64, 7, 7, 7};
            pnlIzbor.setLayout(pnlIzborLayout);
            pnlIzbor.setOpaque(false);
            lblDatum = new javax.swing.JLabel();
            pnlIzbor.add(lblDatum, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.VERTICAL, new Insets(0, 10, 0, 0), 0, 0));
            lblDatum.setName("lblDatum");
            tfDatum = new PzDateField();
            tfDatum.setFont(new java.awt.Font("Tahoma", java.awt.Font.PLAIN, 14));
            pnlIzbor.add(tfDatum, new GridBagConstraints(1, 2, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
            lblBrojDana = new javax.swing.JLabel();
            pnlIzbor.add(lblBrojDana, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.VERTICAL, new Insets(0, 10, 0, 0), 0, 0));
            lblBrojDana.setName("lblBrojDana");
            tfBrojDana = new PzNumericOnlyTextField();
            tfBrojDana.setFont(new java.awt.Font("Tahoma", java.awt.Font.PLAIN, 14));
            pnlIzbor.add(tfBrojDana, new GridBagConstraints(1, 3, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
            cbGrupaKom = new JCheckBox();
            pnlIzbor.add(cbGrupaKom, new GridBagConstraints(0, 4, 2, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 7, 0, 0), 0, 0));
            cbGrupaKom.setName("cbGrupaKom");
            cbGrupaKom.setOpaque(false);
            // Starts disabled to match the default criterion, which does not use grouping.
            cbGrupaKom.setEnabled(false);
            pnlButton = new javax.swing.JPanel();
            pnlGlavni.add(pnlButton, new GridBagConstraints(0, 2, 4, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
            pnlButton.setOpaque(false);
            btnPotvrdi = new PzButton();
            pnlButton.add(btnPotvrdi, new GridBagConstraints(1, 7, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 25, 0, 25), 0, 0));
            btnPotvrdi.setText("Potvrdi");
            btnPotvrdi.setBounds(195, 12, 133, 30);
            btnPotvrdi.setFont(new java.awt.Font("Tahoma", java.awt.Font.BOLD, 12));
            btnPotvrdi.setIcon(new javax.swing.ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/analitike/resource/img/check.png")));
            btnPotvrdi.setPreferredSize(new java.awt.Dimension(144, 36));
            // actionPerformed handles only this command and casts every event source to PzButton.
            btnPotvrdi.setActionCommand("potvrdi");
            btnPotvrdi.addActionListener(this);

            // The indicator beside the code shows the field's validity. setFocusableKomitent sets
            // it to invalid when the field is switched on.
            tfKomitent.setStateIndikator(indNazivKomitenta);
            pack();
            // The size is set after pack, so the fixed 541 by 341 pixels replace the packed size.
            setSize(541, 341);
            setResizable(false);
            // Injects resource values into the named components, which is where the label and
            // checkbox texts come from.
            Application.getInstance().getContext().getResourceMap(getClass()).injectComponents(getContentPane());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Switching on clears the code and the name and marks the indicator invalid, so a partner has
     * to be chosen anew. Switching off only changes focus and the indicator.
     */
    private void setFocusableKomitent(Boolean status) {
        tfKomitent.setFocusable(status);
        indNazivKomitenta.setEnabled(status);
        if (status) {
            tfKomitent.setText("");
            tfNazivKomitenta.setText("");
            indNazivKomitenta.setState(PzFieldIndikator.STATE_INVALID);
        }
    }

    /**
     * Enables or disables the date field. Its value is read only for the until-date criterion,
     * both in the query and in the report title.
     */
    private void setFocusableDatum(Boolean status) {
        tfDatum.setEnabled(status);
    }

    /**
     * Enables or disables the day-count field. Its integer value is read only for the
     * more-than-days criterion, both in the query and in the report title.
     */
    private void setFocusableBrojDana(Boolean status) {
        tfBrojDana.setEnabled(status);
    }

    /**
     * Closes any open cursor so its database result is released when the dialog closes.
     */
    @Override
    protected void thisWindowClosing(WindowEvent evt) {
        super.thisWindowClosing(evt);
        if (cursor != null) {
            this.cursor.close();
        }

    }

    /**
     * Builds and runs the report query off the event thread. All radio and field values are read
     * inside doInBackground, on the worker thread.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        PzButton button = (PzButton) e.getSource();
        String actionCommand = button.getActionCommand();
        if (actionCommand.equals("potvrdi")) {
            // Obtained here on the event thread, used in doInBackground and closed in done, so
            // each confirm owns one entity manager.
            final EntityManager em = PzEntityManager.getEm();
            // The wait dialog is hidden in done when the result is empty or the run fails.
            PzWorkerDialog.showStatus("Molim, sačekajte...", this);
            SwingWorker<Object, Object> worker = new SwingWorker<Object, Object>() {

                @Override
                protected Object doInBackground() throws Exception {
                    // The transaction spans query creation and cursor opening. It is committed
                    // once the cursor is obtained, and done rolls it back if an exception left it
                    // active.
                    em.getTransaction().begin();
                    // Closes the cursor from the previous run before the field is overwritten.
                    if (cursor != null) {
                        cursor.close();
                    }
                    String upit = null;
                    String dugUValuti = "";
                    String dugVanValute = "";
                    Query q = null;

                    //detaljno
                    if (panelRBs3.getSelectedValue().equals(DETALJNO)) {
                        // Detaljno returns one row per open document: partner code and name,
                        // document mark, date, due date, amount net of the cancelled part,
                        // payments and document number. Open means archived, not cancelled and
                        // with a remaining amount other than zero. For customers the invoice is
                        // joined to its work unit on both oznRj and oznOgranak, so the %listaRj%
                        // filter applies.
                        if (panelRBs1.getSelectedValue().equals(KUPCI)) {
                            upit = "SELECT k.sfrKomitent, k.naziv, f.oznDokumenta, f.datum, f.datValute, f.iznos-f.stornoIznos, f.uplata, f.rbrdok "
                                    + "FROM Faktura f, Komitent k, Radnajedinica rj "
                                    + "WHERE f.sfrKomitent=k.sfrKomitent and "
                                    + "f.arhiviran=1 and "
                                    + "f.storno=0 and "
                                    + "f.iznos - f.stornoIznos - f.uplata <> 0 and "
                                    + "f.oznRj = rj.oznRj and "
                                    + "f.oznOgranak = rj.oznOgranak and "
                                    + "rj.oznRj IN (%listaRj%) and (f.tip='" + "FAKTURA" + "' or f.tip='" + "FAKTURA_IZ_SERVISA" + "' or f.tip='" + "FAKTURA_USLUGA" + "')";
                        } else {//kalkulacija
                            // For suppliers, Kalkulacija and the configured PRIJEMNICA_REPRO type
                            // count only with subtype FAKTURA or POCETNO. TROSAK, RACUN_DOBAVLJACA
                            // and ZAPISNIK_OTPREMNICE count with any subtype. No work-unit join is
                            // made, so this text has no %listaRj% placeholder.
                            upit = "SELECT k.sfrKomitent, k.naziv, f.oznDokumenta, f.datum, f.datValute, f.iznos-f.stornoIznos, f.uplata, f.rbrdok "
                                    + "FROM Kalkulacija f, Komitent k "
                                    + "WHERE f.sfrKomitent=k.sfrKomitent and "
                                    + "f.arhiviran=1 and "
                                    + "f.storno= 0 and "
                                    + "f.iznos - f.stornoIznos - f.uplata <> 0 and "
                                    + "(( (f.tip='" + "KALKULACIJA" + "'" + " OR f.tip='" + TipDokumentConfig.get().PRIJEMNICA_REPRO + "' ) and "
                                    + "(f.podtip='" + "FAKTURA" + "' or f.podtip='" + "POCETNO" + "')) "
                                    + "or " + "f.tip='" + "TROSAK" + "' or "
                                    + "f.tip='" + "RACUN_DOBAVLJACA" + "' or "
                                    + "f.tip='" + "ZAPISNIK_OTPREMNICE" + "')";
                        }
                    } else {//zbirno
                        // In the Zbirno form, two correlated subqueries split a partner's
                        // remaining debt at :datum. dugUValuti sums due dates on or after it and
                        // dugVanValute sums earlier ones. They refer to the outer aliases k and f,
                        // so they are valid only inside an outer query that declares them, and
                        // only the total-debt queries embed them.
                        if (panelRBs1.getSelectedValue().equals(KUPCI)) {
                            dugUValuti = "SELECT SUM(fS.iznos-fS.stornoIznos-fS.uplata) FROM Faktura fS, Komitent kS, "
                                    + "Radnajedinica rjS "
                                    + "WHERE fS.sfrKomitent=kS.sfrKomitent and k.sfrKomitent=kS.sfrKomitent and fS.arhiviran=1 and fS.storno=0 and fS.iznos - fS.stornoIznos - fS.uplata <> 0 and "
                                    + "fS.oznRj = rjS.oznRj and "
                                    + "fS.oznOgranak = rjS.oznOgranak and "
                                    + "rjS.oznRj IN (%listaRj%) and "
                                    + "fS.datValute>=':datum' and "
                                    + "(fS.tip='" + "FAKTURA" + "' or fS.tip='" + "FAKTURA_IZ_SERVISA" + "' or fS.tip='" + "FAKTURA_USLUGA" + "')";
                            dugVanValute = "SELECT SUM(fS.iznos-fS.stornoIznos-fS.uplata) FROM Faktura fS, Komitent kS, "
                                    + "Radnajedinica rjS "
                                    + "WHERE fS.sfrKomitent=kS.sfrKomitent and k.sfrKomitent=kS.sfrKomitent and fS.arhiviran=1 and fS.storno=0 and fS.iznos - fS.stornoIznos - fS.uplata <> 0 and "
                                    + "fS.oznRj = rjS.oznRj and "
                                    + "fS.oznOgranak = rjS.oznOgranak and "
                                    + "rjS.oznRj IN (%listaRj%) and "
                                    + "fS.datValute<':datum' and (fS.tip='" + "FAKTURA" + "' or fS.tip='" + "FAKTURA_IZ_SERVISA" + "' or fS.tip='" + "FAKTURA_USLUGA" + "' )";
                        } else {
                            // The supplier subqueries repeat the Kalkulacija type rules of the
                            // detailed query, without a work-unit join.
                            dugUValuti = "SELECT SUM(fS.iznos-fS.stornoIznos-fS.uplata) FROM Kalkulacija fS, Komitent kS "
                                    + "WHERE fS.sfrKomitent=kS.sfrKomitent and "
                                    + "k.sfrKomitent=kS.sfrKomitent and "
                                    + "fS.arhiviran=1 and fS.storno= 0 and "
                                    + "fS.iznos - fS.stornoIznos - fS.uplata <> 0 and "
                                    + "fS.datValute>=':datum' and (((fS.tip='" + "KALKULACIJA" + "' OR fS.tip='" + TipDokumentConfig.get().PRIJEMNICA_REPRO + "') and "
                                    + "(fS.podtip='" + "FAKTURA" + "' or fS.podtip='" + "POCETNO" + "'))"
                                    + " or fS.tip='" + "TROSAK" + "' or fS.tip='" + "RACUN_DOBAVLJACA" + "' or fS.tip='" + "ZAPISNIK_OTPREMNICE" + "')";
                            // Its type condition is written out case by case but accepts the same
                            // combinations as dugUValuti: Kalkulacija or PRIJEMNICA_REPRO with
                            // subtype FAKTURA or POCETNO, or the three subtype-free types.
                            dugVanValute = "SELECT SUM(fS.iznos-fS.stornoIznos-fS.uplata) FROM Kalkulacija fS, Komitent kS "
                                    + "WHERE fS.sfrKomitent=kS.sfrKomitent and "
                                    + "k.sfrKomitent=kS.sfrKomitent and fS.arhiviran=1 and fS.storno= 0 and "
                                    + "fS.iznos - fS.stornoIznos - fS.uplata <> 0 and "
                                    + "fS.datValute<':datum' and ((fS.tip='" + "KALKULACIJA" + "' and "
                                    + "fS.podtip='" + "FAKTURA" + "') or "
                                    + "(fS.tip='" + "KALKULACIJA" + "' and fS.podtip='" + "POCETNO" + "') "
                                    + "or (fS.tip='" + TipDokumentConfig.get().PRIJEMNICA_REPRO + "' and (fS.podtip='" + "FAKTURA" + "' or fS.podtip='" + "POCETNO" + "')) "
                                    + "or fS.tip='" + "TROSAK" + "' or fS.tip='" + "RACUN_DOBAVLJACA" + "' or fS.tip='" + "ZAPISNIK_OTPREMNICE" + "')";
                        }


                        // Limits the subquery sums to the chosen partner as well. The outer query
                        // gets the same condition further down.
                        if (panelRBs2.getSelectedValue().equals(KONKRETAN_KOMITENT)) {
                            dugUValuti += " and k.sfrKomitent=?1";
                            dugVanValute += " and k.sfrKomitent=?1";
                        }


                        // Each criterion appends an outer due-date condition to both subqueries,
                        // then replaces every :datum, which also sets the split point inside them.
                        // For Istekla valuta both the cutoff and the split point become today.
                        if (panelRBs4.getSelectedValue().equals(ISTEKLA_VALUTA_DO_DANAS)) {
                            dugUValuti += " and f.datValute<=':datum'";
                            dugUValuti = dugUValuti.replace(":datum", PzDateUtility.getCurrentDate().toString());
                            dugVanValute += " and f.datValute<=':datum'";
                            dugVanValute = dugVanValute.replace(":datum", PzDateUtility.getCurrentDate().toString());
                        }
                        if (panelRBs4.getSelectedValue().equals(STIZU_ZA_NAPLATU_DANAS)) {
                            dugUValuti += " and f.datValute=':datum'";
                            dugUValuti = dugUValuti.replace(":datum", PzDateUtility.getCurrentDate().toString());
                            dugVanValute += " and f.datValute=':datum'";
                            dugVanValute = dugVanValute.replace(":datum", PzDateUtility.getCurrentDate().toString());
                        } else if (panelRBs4.getSelectedValue().equals(STIZU_ZA_NAPLATU_DO_DATUMA)) {
                            // The date picked in the date field becomes both the cutoff and the
                            // split point.
                            dugUValuti += " and f.datValute<=':datum'";
                            dugUValuti = dugUValuti.replace(":datum", tfDatum.getVal().toString());
                            dugVanValute += " and f.datValute<=':datum'";
                            dugVanValute = dugVanValute.replace(":datum", tfDatum.getVal().toString());
                        } else if (panelRBs4.getSelectedValue().equals(KASNE_SA_PLACANJE_VISE_OD)) {
                            // Example: entering 30 gives val = -30, so both the cutoff and the
                            // split point become today minus 30 days. Only documents due on or
                            // before that day are then summed.
                            val = -tfBrojDana.getIntVal();
                            dugUValuti += " and f.datValute<=':datum'";
                            dugUValuti = dugUValuti.replace(":datum", PzDateUtility.add(PzDateUtility.getCurrentDate(), val).toString());
                            dugVanValute += " and f.datValute<=':datum'";
                            dugVanValute = dugVanValute.replace(":datum", PzDateUtility.add(PzDateUtility.getCurrentDate(), val).toString());
                        }
                        // Handles the criteria that replaced nothing above, total debt and the
                        // period buckets, so their split point is today. After one of the branches
                        // above has run, no :datum remains and this does nothing.
                        dugUValuti = dugUValuti.replace(":datum", PzDateUtility.getCurrentDate().toString());
                        dugVanValute = dugVanValute.replace(":datum", PzDateUtility.getCurrentDate().toString());


                        // Bucket boundaries for the period queries: today, and 10, 30 and 60 days
                        // back. They are inlined into the SQL as toString text.
                        String datum = PzDateUtility.getCurrentDate().toString();
                        String datum60 = PzDateUtility.add(PzDateUtility.getCurrentDate(), -60).toString();
                        String datum30 = PzDateUtility.add(PzDateUtility.getCurrentDate(), -30).toString();
                        String datum10 = PzDateUtility.add(PzDateUtility.getCurrentDate(), -10).toString();

                        if (panelRBs1.getSelectedValue().equals(KUPCI)) {
                            if (panelRBs4.getSelectedValue().equals(UKUPAN_DUG)) {
                                // Total debt for customers gives, per partner, the amount net of
                                // cancellations, the payments, then the not-yet-due and overdue
                                // subquery sums split at today. The %kGrupaS% and %kGrupaF%
                                // placeholders are filled after this choice with group columns and
                                // joins.
                                upit = "SELECT CAST(k.sfrKomitent AS INT), k. naziv, SUM(f.iznos-f.stornoIznos), SUM(f.uplata), ("
                                        + dugUValuti + "), "
                                        + "(" + dugVanValute + ") "
                                        + "%kGrupaS%"
                                        + "FROM Faktura f, Radnajedinica rj, %kGrupaF%"
                                        + "WHERE f.sfrKomitent=k.sfrKomitent and "
                                        + "f.arhiviran=1 and "
                                        + "f.storno=0 and "
                                        + "f.iznos - f.stornoIznos - f.uplata <> 0 and "
                                        + "f.oznRj = rj.oznRj and "
                                        + "f.oznOgranak = rj.oznOgranak and "
                                        + "rj.oznRj IN (%listaRj%) and "
                                        + "(f.tip='" + "FAKTURA" + "' or f.tip='" + "FAKTURA_IZ_SERVISA" + "' or f.tip='" + "FAKTURA_USLUGA" + "')";
                            } else if (panelRBs4.getSelectedValue().equals(KASNE_SA_PLACANJEM_PO_PERIODIMA)) {
                                // Five buckets of remaining debt by due date: not yet due (on or
                                // after today), overdue 1 to 10 days, 11 to 30, 31 to 60 and more
                                // than 60, then the total. Each row with a due date falls in
                                // exactly one bucket. For example, a document due 15 days ago
                                // lands in the 11 to 30 bucket, because its date is before today
                                // minus 10 but not before today minus 30.
                                upit = "SELECT CAST(k.sfrKomitent AS INT), k. naziv, "
                                        + "sum(CASE WHEN (f.datValute >='" + datum + "') THEN f.iznos-f.stornoIznos-f.uplata ELSE 0 END), "
                                        + " sum(CASE WHEN (f.datValute <'" + datum + "' and f.datValute >='" + datum10 + "') THEN f.iznos-f.stornoIznos-f.uplata ELSE 0 END), "
                                        + " sum(CASE WHEN (f.datValute <'" + datum10 + "' and f.datValute >='" + datum30 + "') THEN f.iznos-f.stornoIznos-f.uplata ELSE 0 END), "
                                        + " sum(CASE WHEN (f.datValute <'" + datum30 + "' and f.datValute >='" + datum60 + "') THEN f.iznos-f.stornoIznos-f.uplata ELSE 0 END), "
                                        + " sum(CASE WHEN (f.datValute <'" + datum60 + "') THEN f.iznos-f.stornoIznos-f.uplata ELSE 0 END), "
                                        + " SUM(f.iznos-f.stornoIznos-f.uplata) "
                                        + "%kGrupaS%"
                                        + "FROM Faktura f, Radnajedinica rj, %kGrupaF%"
                                        + "WHERE f.sfrKomitent=k.sfrKomitent and "
                                        + "f.arhiviran=1 and "
                                        + "f.storno=0 and "
                                        + "f.iznos - f.stornoIznos - f.uplata <> 0 and "
                                        + "f.oznRj = rj.oznRj and "
                                        + "f.oznOgranak = rj.oznOgranak and "
                                        + "rj.oznRj IN (%listaRj%) and "
                                        + "(f.tip='" + "FAKTURA" + "' or f.tip='" + "FAKTURA_IZ_SERVISA" + "' or f.tip='" + "FAKTURA_USLUGA" + "')";
                            } else {
                                // The remaining criteria give net amount, payments and remaining
                                // debt per partner. Their due-date filter is appended further
                                // down.
                                upit = "SELECT CAST(k.sfrKomitent AS INT), k. naziv, SUM(f.iznos-f.stornoIznos), SUM(f.uplata), SUM(f.iznos-f.stornoIznos-f.uplata) "
                                        + "%kGrupaS%"
                                        + "FROM Faktura f, Radnajedinica rj, %kGrupaF%"
                                        + "WHERE f.sfrKomitent=k.sfrKomitent and "
                                        + "f.arhiviran=1 and "
                                        + "f.storno=0 and "
                                        + "f.iznos - f.stornoIznos - f.uplata <> 0 and "
                                        + "f.oznRj = rj.oznRj and "
                                        + "f.oznOgranak = rj.oznOgranak and "
                                        + "rj.oznRj IN (%listaRj%) and "
                                        + "(f.tip='" + "FAKTURA" + "' or f.tip='" + "FAKTURA_IZ_SERVISA" + "' or f.tip='" + "FAKTURA_USLUGA" + "')";
                            }
                        } else {//kalkulacije
                            if (panelRBs4.getSelectedValue().equals(UKUPAN_DUG)) {
                                // Supplier version of total debt, with no work-unit join and the
                                // supplier subqueries embedded.
                                upit = "SELECT CAST(k.sfrKomitent AS INT), k. naziv, SUM(f.iznos-f.stornoIznos), SUM(f.uplata), ("
                                        + dugUValuti + "), "
                                        + "(" + dugVanValute + ") "
                                        + "%kGrupaS%"
                                        + "FROM Kalkulacija f, %kGrupaF%"
                                        + "WHERE f.sfrKomitent=k.sfrKomitent and "
                                        + "f.arhiviran=1 and "
                                        + "f.storno= 0 and "
                                        + "f.iznos - f.stornoIznos - f.uplata <> 0 and "
                                        + "(((f.tip='" + "KALKULACIJA" + "' OR f.tip='" + TipDokumentConfig.get().PRIJEMNICA_REPRO + "') and "
                                        + "(f.podtip='" + "FAKTURA" + "' or f.podtip='" + "POCETNO" + "')) or "
                                        + "f.tip='" + "TROSAK" + "' or f.tip='" + "RACUN_DOBAVLJACA" + "' or f.tip='" + "ZAPISNIK_OTPREMNICE" + "')";
                            } else if (panelRBs4.getSelectedValue().equals(KASNE_SA_PLACANJEM_PO_PERIODIMA)) {
                                // Supplier version of the period buckets, with the same boundaries
                                // and the supplier type rules.
                                upit = "SELECT CAST(k.sfrKomitent AS INT), k. naziv, "
                                        + "sum(CASE WHEN (f.datValute >='" + datum + "') THEN f.iznos-f.stornoIznos-f.uplata ELSE 0 END), "
                                        + " sum(CASE WHEN (f.datValute <'" + datum + "' and f.datValute >='" + datum10 + "') THEN f.iznos-f.stornoIznos-f.uplata ELSE 0 END), "
                                        + " sum(CASE WHEN (f.datValute <'" + datum10 + "' and f.datValute >='" + datum30 + "') THEN f.iznos-f.stornoIznos-f.uplata ELSE 0 END), "
                                        + " sum(CASE WHEN (f.datValute <'" + datum30 + "' and f.datValute >='" + datum60 + "') THEN f.iznos-f.stornoIznos-f.uplata ELSE 0 END), "
                                        + " sum(CASE WHEN (f.datValute <'" + datum60 + "') THEN f.iznos-f.stornoIznos-f.uplata ELSE 0 END), "
                                        + " SUM(f.iznos-f.stornoIznos-f.uplata) "
                                        + "%kGrupaS%"
                                        + "FROM Kalkulacija f, %kGrupaF%"
                                        + "WHERE f.sfrKomitent=k.sfrKomitent and "
                                        + "f.arhiviran=1 and "
                                        + "f.storno= 0 and "
                                        + "f.iznos - f.stornoIznos - f.uplata <> 0 and "
                                        + "(((f.tip='" + "KALKULACIJA" + "' OR f.tip='" + TipDokumentConfig.get().PRIJEMNICA_REPRO + "') and "
                                        + "(f.podtip='" + "FAKTURA" + "' or f.podtip='" + "POCETNO" + "')) or "
                                        + "f.tip='" + "TROSAK" + "' or f.tip='" + "RACUN_DOBAVLJACA" + "' or f.tip='" + "ZAPISNIK_OTPREMNICE" + "')";
                            } else {
                                // Supplier version of the per-partner totals for the remaining
                                // criteria.
                                upit = "SELECT CAST(k.sfrKomitent AS INT), k. naziv, SUM(f.iznos-f.stornoIznos),SUM(f.uplata), SUM(f.iznos-f.stornoIznos-f.uplata) "
                                        + "%kGrupaS%"
                                        + "FROM Kalkulacija f, %kGrupaF% WHERE "
                                        + "f.sfrKomitent=k.sfrKomitent and "
                                        + "f.arhiviran=1 and "
                                        + "f.storno= 0 and f.iznos - f.stornoIznos "
                                        + "- f.uplata <> 0 and "
                                        + "(((f.tip='" + "KALKULACIJA" + "' OR f.tip='" + TipDokumentConfig.get().PRIJEMNICA_REPRO + "') and "
                                        + "(f.podtip='" + "FAKTURA" + "' or f.podtip='" + "POCETNO" + "')) or f.tip='" + "TROSAK" + "' or f.tip='" + "RACUN_DOBAVLJACA" + "' or f.tip='" + "ZAPISNIK_OTPREMNICE" + "')";
                            }
                        }
                        // Grouping is applied only when the checkbox is both selected and enabled,
                        // so a tick left over from the period or total-debt choice is ignored for
                        // other criteria. With grouping, the group id and name are selected after
                        // the totals.
                        upit = upit.replace("%kGrupaS%", cbGrupaKom.isSelected() && cbGrupaKom.isEnabled() ? ", kGrupa.idKomitentGrupa, kGrupa.naziv " : " ");
                        // The left joins keep partners without a group link in the result, with a
                        // null group. Either way, k comes last in the FROM list.
                        upit = upit.replace("%kGrupaF%", cbGrupaKom.isSelected() && cbGrupaKom.isEnabled() ? " Komitent k LEFT JOIN  KomitentGrupaLink kGrupaLink ON k.sfrKomitent = kGrupaLink.sfrKomitent LEFT JOIN  Komitentgrupa kGrupa ON kGrupaLink.idKomitentGrupa = kGrupa.idKomitentGrupa " : " Komitent k  ");
                    }
                    // Applies to both forms. This condition and the due-date ones below extend the
                    // WHERE clause by concatenation, so they must be appended before GROUP BY and
                    // ORDER BY.
                    if (panelRBs2.getSelectedValue().equals(KONKRETAN_KOMITENT)) {
                        upit += " and k.sfrKomitent=?1";
                    }

                    // In the detailed form this is the only date filter. In the summary form the
                    // subqueries already had :datum replaced, so the replace here affects only the
                    // condition just appended.
                    if (panelRBs4.getSelectedValue().equals(ISTEKLA_VALUTA_DO_DANAS)) {
                        upit += " and f.datValute<=':datum'";
                        upit = upit.replace(":datum", PzDateUtility.getCurrentDate().toString());
                    }
                    if (panelRBs4.getSelectedValue().equals(STIZU_ZA_NAPLATU_DANAS)) {
                        upit += " and f.datValute=':datum'";
                        upit = upit.replace(":datum", PzDateUtility.getCurrentDate().toString());
                    } else if (panelRBs4.getSelectedValue().equals(STIZU_ZA_NAPLATU_DO_DATUMA)) {
                        upit += " and f.datValute<=':datum'";
                        upit = upit.replace(":datum", tfDatum.getVal().toString());
                    } else if (panelRBs4.getSelectedValue().equals(KASNE_SA_PLACANJE_VISE_OD)) {
                        // Uses the same cutoff as the subqueries: today plus the negated day
                        // count.
                        upit += " and f.datValute<=':datum'";
                        val = -tfBrojDana.getIntVal();
                        upit = upit.replace(":datum", PzDateUtility.add(PzDateUtility.getCurrentDate(), val).toString());
                        val = -tfBrojDana.getIntVal();
                    }
                    // Detaljno sorts by the numeric partner code, then by document number.
                    if (panelRBs3.getSelectedValue().equals(DETALJNO)) {
                        upit += " ORDER BY CAST(f.sfrKomitent as NUMERIC), f.rbrDok";
                    } else if (panelRBs3.getSelectedValue().equals(ZBIRNO)) {
                        // With grouping, rows are grouped by group and partner and sorted by group
                        // id. Otherwise they are grouped by partner and sorted by numeric code.
                        if (cbGrupaKom.isSelected() && cbGrupaKom.isEnabled()) {
                            upit += " GROUP BY kGrupa.idKomitentGrupa, kGrupa.naziv, k.sfrKomitent, k.naziv ORDER BY kGrupa.idKomitentGrupa ";

                        } else {
                            upit += " GROUP BY k.sfrKomitent, k.naziv ORDER BY CAST(k.sfrKomitent as NUMERIC)";

                        }
                    }
                    // Stops before a query with an empty IN list is sent. The PzInfoException
                    // reaches done through get and is passed to PzMysqlExceptionHandler. The check
                    // runs for supplier queries too, even though they hold no %listaRj%.
                    if (PzDialogRJ.getAvaliableRjString().equals("")) {
                        throw new PzInfoException("Informacija! Došlo je do greške prilikom dobavljanja liste dostupnih radnih jedinica! Pokušajte ponovo!");
                    }
                    // Replaced last, because the placeholder occurs in the main text and in the
                    // customer subqueries.
                    upit = upit.replace("%listaRj%", PzDialogRJ.getAvaliableRjString());
                    // Native SQL, so table and column names are those of the database, not of the
                    // JPA entities.
                    q = em.createNativeQuery(upit);
                    if (panelRBs2.getSelectedValue().equals(KONKRETAN_KOMITENT)) {
                        // Binds the partner code, as text, to positional parameter 1.
                        q.setParameter(1, tfKomitent.getVal().toString());
                    }
                    // With this EclipseLink hint, getSingleResult returns a ScrollableCursor
                    // rather than a single row, which is why the result is cast.
                    q.setHint("eclipselink.cursor.scrollable", "True");
                    cursor = (ScrollableCursor) q.getSingleResult();
                    System.out.println("Kursor je nasao faktura" + cursor.size());
                    em.getTransaction().commit();
                    return null;
                }

                @Override
                protected void done() {
                    try {
                        get();
                        // An empty cursor shows a message and returns without a report. The
                        // finally block still rolls back if needed and closes the entity manager.
                        if (cursor.size() == 0) {
                            JOptionPane.showMessageDialog(getParent(),
                                    "Za traženi kriterijum nama neplaćenih faktura",
                                    "Informacija",
                                    JOptionPane.INFORMATION_MESSAGE);
                            PzWorkerDialog.hideStatus();
                            return;
                        }
                        // Hands the cursor to the report before finally closes the entity manager.
                        showReport();
                    } catch (Exception e) {
                        PzWorkerDialog.hideStatus();
                        PzMysqlExceptionHandler.handle(PzDialogOtvoreneStavkePoValuti.this, e);
                    } finally {
                        // The transaction is still active only when doInBackground failed before
                        // commit, and the rollback then undoes the transaction it began.
                        if (em.getTransaction().isActive()) {
                            em.getTransaction().rollback();
                        }
                        // Closed on every path, so each confirm needs a fresh entity manager from
                        // PzEntityManager.
                        em.close();
                    }
                }
            };
            worker.execute();
        }
    }

    /**
     * Chooses the report file and title from the same radio values the query was built from, and
     * passes the cursor through PzDataSourceExtended with a result-set adapter. It reads the
     * cursor field, so it must run only after a successful query.
     */
    private void showReport() throws Exception {
        String fname;
        String title;
        String tip;
        // tip is sent to the report only for the detailed form.
        if (panelRBs1.getSelectedValue().equals(KUPCI)) {
            tip = "faktura";
        } else {
            tip = "kalkulacija";
        }
        // The list goes into the data source together with the cursor, and the firm record from
        // PzFirma is added to it further down.
        List<Object> data = new Vector<Object>();
        Date today = PzDateUtility.getCurrentDate();

        PzDataSourceExtended ds = new PzDataSourceExtended(data, this.cursor);
        ds.setAdapter(new PzResultSetDataSourceAdapter());
        title = "";

        // Default files by form; the total-debt and period criteria override them below.
        if (panelRBs3.getSelectedValue().equals(DETALJNO)) {
            fname = "rs/evvinor/analitike/resource/reports/compiled/otvorene.stavke.valuta.jasper";
        } else {
            fname = "rs/evvinor/analitike/resource/reports/compiled/otvorene.stavke.zbirno.jasper";
        }

        // Each criterion gets its own title. The until-date and more-than-days titles read the
        // date and day-count fields again.
        if (panelRBs4.getSelectedValue().equals(ISTEKLA_VALUTA_DO_DANAS)) {
            title = "PREGLED DUGA SA ISTEKLOM VALUTOM DO DANAS: " + PzDateUtility.formatDate(PzDateUtility.getCurrentDate());
        } else if (panelRBs4.getSelectedValue().equals(STIZU_ZA_NAPLATU_DANAS)) {
            title = "PREGLED FAKTURA KOJE STIŽU ZA NAPLATU DANAS: " + PzDateUtility.formatDate(PzDateUtility.getCurrentDate());
        } else if (panelRBs4.getSelectedValue().equals(STIZU_ZA_NAPLATU_DO_DATUMA)) {
            title = "PREGLED FAKTURA KOJE STIŽU ZA NAPLATU DO: " + PzDateUtility.formatDate((Date) tfDatum.getVal());
        } else if (panelRBs4.getSelectedValue().equals(KASNE_SA_PLACANJE_VISE_OD)) {
            title = "PREGLED FAKTURA KOJE KASNE SA UPLATOM VIŠE OD " + tfBrojDana.getIntVal() + " DANA";
        } else if (panelRBs4.getSelectedValue().equals(UKUPAN_DUG)) {
            // Total debt uses its own files for both forms. The summary file switches to a grouped
            // layout when the checkbox is selected.
            title = "PREGLED NEPLAĆENIH FAKTURA";
            if (panelRBs3.getSelectedValue().equals(DETALJNO)) {
                fname = "rs/evvinor/analitike/resource/reports/compiled/otvorene.stavke.valutaUkupanDug.jasper";
            } else {
                fname = cbGrupaKom.isSelected() ? "rs/evvinor/analitike/resource/reports/compiled/otvorene.stavke.dug.zbirno.grupa.jasper" : "rs/evvinor/analitike/resource/reports/compiled/otvorene.stavke.dug.zbirno.jasper";

            }
        } else if (panelRBs4.getSelectedValue().equals(KASNE_SA_PLACANJEM_PO_PERIODIMA)) {
            // Only the Zbirno form has the period columns (see 230), so only it uses the period files.
            title = "PREGLED NEPLAĆENIH FAKTURA PO PERIODIMA";
            // With Detaljno, this criterion keeps the default detailed file chosen above.
            if (panelRBs3.getSelectedValue().equals(ZBIRNO)) {
                fname = cbGrupaKom.isSelected() ? "rs/evvinor/analitike/resource/reports/compiled/otvorene.stavke.valuta.period.grupa.jasper" : "rs/evvinor/analitike/resource/reports/compiled/otvorene.stavke.valuta.period.jasper";
            }
        }
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("title", title);
        params.put("datum", today);
        // Detailed reports receive faktura or kalkulacija according to the chosen side; summary
        // reports receive poValuti.
        if (panelRBs3.getSelectedValue().equals(DETALJNO)) {
            params.put("tip", tip);
        } else {
            params.put("tip", "poValuti");
        }
        params.put("reklama", "");
        // The firm record is added to data after the data source was created from that list.
        data.add(PzFirma.getFirma());

        // Loads the compiled report from the classpath and shows it with the parameters. The title
        // is passed both as a parameter and as a separate argument.
        PzReportManager.createAndShowReport(this, ds, this.getClass().getClassLoader().getResource(fname), params, title);

    }

    /**
     * Fills the partner code and name when a Komitent arrives. Any other entity type is ignored,
     * and so is the component argument.
     */
    public void setEntity(PzEntity entity, Component component) {
        if (entity instanceof Komitent) {
            tfKomitent.setVal(((Komitent) entity).getSfrKomitent());
            tfNazivKomitenta.setVal(((Komitent) entity).getNaziv());
        }
    }

    /**
     * Returns an instance made by the Boolean constructor, which creates no components.
     */
    public static Object getGUIBuilderInstance() {
        return new PzDialogOtvoreneStavkePoValuti(Boolean.FALSE);
    }

    /**
     * Runs only the implicit no-argument PzDialog constructor, with no initGUI and no postInit, so
     * every component field stays null.
     */
    public PzDialogOtvoreneStavkePoValuti(Boolean initGUI) {
    }
}

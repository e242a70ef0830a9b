/*
 * Shows what one customer bought, either as a twelve-month table for the current calendar year or
 * as a Jasper report over a chosen date range, optionally limited to one business unit and
 * converted to a foreign currency. The constructor builds the Swing layout, sets the month
 * boundary strings through setDatum and fills the currency combo. The Ok button builds native SQL
 * text on a SwingWorker thread and stores the result in the shared cursor field. done then runs on
 * the event thread and either loads the table and the calculated month fields, or passes the
 * cursor to the report. Selecting a table row copies that row's twelve value columns into the left
 * month panel, Detalji hands the selected product to another dialog through the session, and
 * dispose closes the cursor.
 */
package rs.evvinor.analitike.gui.pregledi.analizaNabavkeProdajeArtikala;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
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
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.eclipse.persistence.queries.ScrollableCursor;
import org.jdesktop.application.Application;

import rs.evvinor.analitike.gui.pregledi.analizaProdajeNaplateDugovanja.uvidUSadrzaj;
import rs.evvinor.db.PzEntity;
import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.commons.PzFirma;
import rs.evvinor.db.entity.Komitent;
import rs.evvinor.db.entity.Radnajedinica;
import rs.evvinor.db.entity.Valuta;
import rs.evvinor.exceptions.PzInfoException;
import rs.evvinor.globals.TipDokumentConfig;
import rs.evvinor.reports.PzReportManager;
import rs.evvinor.reports.engine.standard.PzDataSourceExtended;
import rs.evvinor.reports.engine.standard.PzResultSetDataSourceAdapter;
import rs.evvinor.sifarnici.gui.PzDialogKomintenti;
import rs.evvinor.sifarnici.gui.PzDialogRJ;
import rs.evvinor.swing.PzButton;
import rs.evvinor.swing.PzChoice;
import rs.evvinor.swing.PzComboBox;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.PzRadioGroup;
import rs.evvinor.swing.PzScrollableTable;
import rs.evvinor.swing.PzStatusBar;
import rs.evvinor.swing.PzWorkerDialog;
import rs.evvinor.swing.event.PzRadioGroupEvent;
import rs.evvinor.swing.event.PzRadioGroupListener;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;
import rs.evvinor.swing.fields.PzCalculatedField;
import rs.evvinor.swing.fields.PzDateField;
import rs.evvinor.swing.fields.PzDoubleField;
import rs.evvinor.swing.fields.PzFieldIndikator;
import rs.evvinor.swing.fields.PzTextField;
import rs.evvinor.util.PzDateUtility;

public class PzDialogProdajaKupcu extends PzDialog {

    /**
     * These six strings are both the radio-button captions and the values that the listeners,
     * actionPerformed and showReports compare against. Changing a caption therefore changes what
     * those comparisons match. Two checks compare the literal text "Određeni magacin" instead of
     * ODREDJENI_MAGACINI, so the constant and those literals must stay equal.
     */
    private static final String U_PERIODU = "U periodu";
    private static final String PO_MESECIMA = "Po mesecima";
    private static final String SVI_MAGACINI = "Svi magacini";
    private static final String ODREDJENI_MAGACINI = "Određeni magacin";
    private static final String DETALJNI_PREGLED = "Detaljni pregled";
    private static final String ZBIRNI_PREGLED = "Zbrini pregled";
    /**
     * Bottom panel that holds two month grids, the total and the currency note. The fields ending
     * in A show the selected table row, and the fields ending in U are calculated from the whole
     * table.
     */
    private PzPanel pnlKalendar;
    /**
     * Each ...U field is created by tblTabela.createExpresionField with a column expression from
     * $14$ to $25$, which are the twelve value columns V-I to V-XII. The fields are refreshed by
     * tblTabela.calculateFields after a monthly query and zeroed by clean.
     */
    private PzCalculatedField dfMartU;
    private JLabel lblMartU;
    private PzCalculatedField dfFebruarU;
    private JLabel lblFebruarU;
    private PzCalculatedField dfJanuarU;
    private JLabel lblJanuarU;
    /**
     * Each ...A field is a plain read-only double field that SelectionListener fills from columns
     * 14 to 25 of the selected row.
     */
    private PzDoubleField dfDecembarA;
    private JLabel lblDecembarA;
    private PzDoubleField dfNovembarA;
    private JLabel lblNovembarA;
    private PzDoubleField dfOktobarA;
    private JLabel lblOktobarA;
    private PzDoubleField dfSeptembarA;
    private JLabel lblSeptembarA;
    private PzDoubleField dfAvgustA;
    private PzCalculatedField dfOktobarU;
    private JLabel lblTextNapomene;
    private JLabel lblNapomena;
    /**
     * The first entry is the blank choice added by postInit, whose value "" means amounts stay in
     * the base currency. Any other entry's value is bound as ?6 against kurs.oznValuta.
     */
    private PzComboBox cbValute;
    private PzPanel pnlValuta;
    private PzTextField tfNazivRj;
    private PzTextField tfOznakaRj;
    private JLabel lblRadnajedinica;
    /**
     * Holds the sum of the twelve ...U fields, written by setUkupno after each monthly query and
     * zeroed by clean.
     */
    private PzDoubleField dfUkupno;
    private JLabel lblUkupno;
    /**
     * Status indicator for tfSifra, linked to it by setStateIndikator at the end of initGUI.
     */
    private PzFieldIndikator indSifraKupca;
    private PzTextField tfNazivKupca;
    private JSeparator jSeparator1;
    private PzPanel pnlTabela;
    private PzCalculatedField dfDecembarU;
    private JLabel lblDecembarU;
    private PzCalculatedField dfNovembarU;
    private JLabel lblNovembarU;
    private JLabel lblOktobarU;
    private PzCalculatedField dfSeptembarU;
    private JLabel lblSeptembarU;
    private PzCalculatedField dfAvgustU;
    private JLabel lblAvgustU;
    private PzCalculatedField dfJulU;
    private JLabel lblJulU;
    private PzCalculatedField dfJunU;
    private JLabel lblJunU;
    private PzCalculatedField dfMajU;
    private JLabel lblMajU;
    private PzCalculatedField dfAprilU;
    private JLabel lblAprilU;
    private JLabel lblAvgustA;
    private PzDoubleField dfJulA;
    private JLabel lblJulA;
    private PzDoubleField dfJunA;
    private JLabel lblJunA;
    private PzDoubleField dfMajA;
    private JLabel lblMajA;
    private PzDoubleField dfAprilA;
    private JLabel lblAprilA;
    private PzDoubleField dfMartA;
    private JLabel lblMartA;
    private PzDoubleField dfFebruarA;
    private JLabel lblFebruarA;
    private PzDoubleField dfJanuarA;
    private JLabel lblJanuarA;
    private JLabel lblUkunaVrednost;
    private JLabel lblVrednostArtikal;
    private PzButton btnDetalji;
    private PzButton btnOk;
    private JLabel lblSifra;
    private JLabel lblKrajnjuDatum;
    private JLabel lblPocetniDatum;
    private PzDateField dfKrajnjiDatum;
    private PzDateField dfPocetniDatum;
    private PzPanel pnlGlavni;
    private PzPanel pnlFields;
    private PzPanel pnlDatum;
    private PzTextField tfSifra;
    /**
     * The table is created early in initGUI because the twelve ...U fields are built from it
     * through createExpresionField. Its selection drives SelectionListener.
     */
    private PzScrollableTable tblTabela;
    /**
     * panelRBs1 picks the range (one period or months of the current year), panelRBs2 picks all
     * units or one chosen unit, and panelRBs3 picks the detailed or summary report layout.
     */
    private PzRadioGroup<String> panelRBs1;
    private PzRadioGroup<String> panelRBs3;
    private PzRadioGroup<String> panelRBs2;
    private JScrollPane scrollPane;
    /**
     * The customer every query filters on as ?1. It is assigned only in setEntity, and it stays
     * null until a Komitent entity arrives there.
     */
    private Komitent komitent;
    /**
     * Set only when the user picks a unit after choosing ODREDJENI_MAGACINI, and reset to null for
     * SVI_MAGACINI. The query branches and Detalji read it only while ODREDJENI_MAGACINI is
     * selected.
     */
    private Radnajedinica rj = null;
    /**
     * Shared between the worker's background thread, done and dispose. A previous cursor is closed
     * before a new query replaces it, and dispose closes it for good.
     */
    private ScrollableCursor cursor;
    /**
     * Inclusive first and last day of each month of the current year as year-MM-dd text, filled by
     * setDatum. They are spliced as literals into the monthly query. They stay empty until
     * setDatum runs, which the constructor does before any query can be started.
     */
    private String pocJan = "", krajJan = "",
            pocFeb = "", krajFeb = "",
            pocMart = "", krajMart = "",
            pocApr = "", krajApr = "",
            pocMaj = "", krajMaj = "",
            pocJun = "", krajJun = "",
            pocJul = "", krajJul = "",
            pocAvg = "", krajAvg = "",
            pocSep = "", krajSep = "",
            pocOkt = "", krajOkt = "",
            pocNov = "", krajNov = "",
            pocDec = "", krajDec = "";
    private PzStatusBar statusBar;
    private final JLabel jlStatusBar = new JLabel();
    /**
     * Shows the number of rows returned by the last monthly query, next to the "Broj stavki" label
     * in the status bar.
     */
    private final JLabel brDok = new JLabel();

    /**
     * The order matters. initGUI must run first because setEnabledAndFokusabled touches labels it
     * creates, and postInit fills cbValute, which also exists only after initGUI. initGUI catches
     * and prints its own exceptions, so a failure there leaves later calls working on partly built
     * components.
     */
    public PzDialogProdajaKupcu(JFrame frame) {
        super(frame);
        initGUI();
        // Starts in the period view, so the month labels are greyed out, matching the U_PERIODU
        // default of panelRBs1.
        setEnabledAndFokusabled(false);
        // The monthly columns always describe the current calendar year. Nothing else calls
        // setDatum, so the year is fixed for the life of the dialog.
        setDatum(PzDateUtility.getCurrentYear());
        postInit();
    }

    /**
     * Loads every Valuta row with a JPQL query and adds one choice per currency after a blank
     * first choice. The blank choice is the initial selection, so by default no conversion is
     * applied.
     */
    private void postInit() {
        Query q = PzEntityManager.getEm().createQuery("Select v from Valuta v");
        Iterator<Valuta> i = q.getResultList().iterator();
        // Must be added before the real currencies. actionPerformed and done treat the value "" as
        // no currency, and done shows "Dinar" for it.
        cbValute.addItem(new PzChoice("", ""));
        while (i.hasNext()) {
            Valuta v = i.next();
            // The naziv is the shown text and oznValuta the value. done and showReports print
            // getText for the note, while the query binds getValue.
            cbValute.addItem(new PzChoice(v.getNaziv(), v.getOznValuta()));
        }
    }

    /**
     * Builds the whole component tree: a field panel at the top with customer, unit, currency,
     * range options and buttons, the table in the centre, and the month panel at the bottom, then
     * the status bar. The block order is significant where later blocks use earlier components,
     * for example createExpresionField on tblTabela and the radio listeners that refer to
     * panelRBs3.
     */
    private void initGUI() {
        try {
            BorderLayout thisLayout = new BorderLayout();
            getContentPane().setLayout(thisLayout);
            setTitle("Pregled prodaje kupcu");
            // This preferred size is effectively replaced by the explicit setSize after pack at
            // the end of this method.
            setPreferredSize(new Dimension(951, 771));
            {
                pnlGlavni = new PzPanel();
                pnlGlavni.setPaintGradient(true);
                BorderLayout pnlGlavniLayout = new BorderLayout();
                getContentPane().add(pnlGlavni, BorderLayout.CENTER);
                pnlGlavni.setPreferredSize(new Dimension(370, 176));
                pnlGlavni.setLayout(pnlGlavniLayout);
                {
                    pnlFields = new PzPanel();
                    GridBagLayout pnlFieldsLayout = new GridBagLayout();
                    pnlGlavni.add(pnlFields, BorderLayout.NORTH);
                    {
                        // Only the last row and the last column carry weight, so extra space goes
                        // there and the named rows keep their fixed heights.
                        pnlFieldsLayout.rowWeights = new double[]{0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.1};
                        pnlFieldsLayout.rowHeights = new int[]{9, 25, 25, 6, 32, 26, 28, 6, 7};
                        pnlFieldsLayout.columnWeights = new double[]{0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.1};
                        pnlFieldsLayout.columnWidths = new int[]{15, 106, 181, 128, 124, 129, 7};
                        pnlFields.setLayout(pnlFieldsLayout);
                        {
                            lblSifra = new JLabel();
                            pnlFields.add(lblSifra, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 10, 0, 0), 0, 0));
                            lblSifra.setText("Šifra kupca");
                        }
                        {
                            tfSifra = new PzTextField();
                            // tfSifra, tfNazivKupca and indSifraKupca all share grid cell (2,1)
                            // and are kept apart only by insets. tfSifra stops 70 pixels from the
                            // right edge of its cell, the indicator sits east with a 50-pixel
                            // inset, and the name field starts 140 pixels in and spans three
                            // columns. Changing one inset can make them overlap.
                            pnlFields.add(tfSifra, new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 2, 70), 0, 0));
                            // Ties the field to the Komitent entity with PzDialogKomintenti as its
                            // lookup dialog. The komitent field itself is only set when setEntity
                            // receives a Komitent.
                            tfSifra.setFKField(Komitent.class, PzDialogKomintenti.class, true, null);
                        }
                        {
                            tfNazivKupca = new PzTextField();
                            pnlFields.add(tfNazivKupca, new GridBagConstraints(2, 1, 3, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 140, 2, 5), 0, 0));
                            // Read-only display of the customer name, written by setEntity. The
                            // white background keeps it looking like a normal field even though it
                            // cannot be edited.
                            tfNazivKupca.setEditable(false);
                            tfNazivKupca.setFocusable(false);
                            tfNazivKupca.setBackground(new java.awt.Color(255, 255, 255));
                        }
                        {
                            indSifraKupca = new PzFieldIndikator();
                            pnlFields.add(indSifraKupca, new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.VERTICAL, new Insets(0, 0, 0, 50), 0, 0));
                        }
                        {
                            // Although built inside the field-panel block, this panel is added to
                            // pnlGlavni CENTER, so the table takes the space that grows when the
                            // dialog is resized.
                            pnlTabela = new PzPanel();
                            GridBagLayout pnlTabelaLayout = new GridBagLayout();
                            pnlGlavni.add(pnlTabela, BorderLayout.CENTER);
                            pnlTabelaLayout.rowWeights = new double[]{0.1, 0.1, 0.1, 0.1};
                            pnlTabelaLayout.rowHeights = new int[]{7, 7, 7, 7};
                            pnlTabelaLayout.columnWeights = new double[]{0.1, 0.1, 0.1, 0.1};
                            pnlTabelaLayout.columnWidths = new int[]{7, 7, 7, 7};
                            pnlTabela.setLayout(pnlTabelaLayout);
                            {
                                scrollPane = new JScrollPane();
                                scrollPane.setBackground(new java.awt.Color(255, 255, 255));
                                // The scroll pane spans all four weighted cells of its panel with
                                // 15-pixel side insets, so it fills the table area.
                                pnlTabela.add(scrollPane, new GridBagConstraints(0, 0, 4, 4, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 15, 0, 15), 0, 0));
                                {
                                    tblTabela = new PzScrollableTable();
                                    scrollPane.setViewportView(tblTabela);
                                    // Registered once here, so each selection change in the table,
                                    // including the automatic first-row selection in done, reaches
                                    // SelectionListener.
                                    tblTabela.getSelectionModel().addListSelectionListener(getSelectionListener());
                                }
                            }
                        }
                        {
                            // Raw PzRadioGroup built from the two range captions, which are also
                            // the values later compared with getSelectedValue.
                            panelRBs1 = new PzRadioGroup(new String[]{U_PERIODU, PO_MESECIMA});
                            BoxLayout panelRBs1Layout = new BoxLayout(panelRBs1, javax.swing.BoxLayout.Y_AXIS);
                            panelRBs1.setLayout(panelRBs1Layout);
                            pnlFields.add(panelRBs1, new GridBagConstraints(1, 4, 1, 3, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                            panelRBs1.setBorder(BorderFactory.createTitledBorder("Opseg pregleda"));
                            // The default is set before the listener is added. The listener refers
                            // to panelRBs3, which is only created further down, so a listener call
                            // during construction would hit a null field.
                            panelRBs1.setSelectedValue(U_PERIODU);
                            panelRBs1.setOpaque(false);
                            // Switches the dialog between the period mode and the monthly mode. It
                            // changes which inputs are usable, and in period mode it zeroes the
                            // month panel.
                            panelRBs1.addRadioGroupListener(new PzRadioGroupListener() {
                                @Override
                                public void selectionChanged(PzRadioGroupEvent evt) {
                                    // Reacts only to the newly selected button, so the deselection
                                    // event of the other button does not run a branch.
                                    if (evt.getStateChange() == ItemEvent.SELECTED) {
                                        if (evt.getValue().equals(U_PERIODU)) {
                                            // Period mode: month labels greyed, both dates
                                            // editable and focusable, and the detailed/summary
                                            // choice enabled. clean then zeroes the month panel so
                                            // stale monthly figures are not shown next to a period
                                            // report.
                                            setEnabledAndFokusabled(false);
                                            lblPocetniDatum.setEnabled(true);
                                            dfPocetniDatum.setEditable(true);
                                            dfPocetniDatum.setFocusable(true);
                                            lblKrajnjuDatum.setEnabled(true);
                                            dfKrajnjiDatum.setEditable(true);
                                            dfKrajnjiDatum.setFocusable(true);
                                            panelRBs3.setEnabled(true);
                                            clean();
                                        } else if (evt.getValue().equals(PO_MESECIMA)) {
                                            // Monthly mode: month labels active, both dates reset
                                            // to today and locked, and panelRBs3 disabled. The
                                            // monthly query ignores the date fields and uses the
                                            // setDatum strings, and the detailed/summary choice
                                            // applies only to period reports.
                                            setEnabledAndFokusabled(true);
                                            lblPocetniDatum.setEnabled(false);
                                            dfPocetniDatum.setEditable(false);
                                            dfPocetniDatum.setFocusable(false);
                                            dfPocetniDatum.setVal(PzDateUtility.getCurrentDate());
                                            lblKrajnjuDatum.setEnabled(false);
                                            dfKrajnjiDatum.setEditable(false);
                                            dfKrajnjiDatum.setFocusable(false);
                                            dfKrajnjiDatum.setVal(PzDateUtility.getCurrentDate());
                                            panelRBs3.setEnabled(false);
                                        }
                                    }
                                }
                            });
                        }
                        {
                            // Chooses between all available units and one unit picked from a
                            // dialog. The chosen unit is stored in rj.
                            panelRBs2 = new PzRadioGroup(new String[]{SVI_MAGACINI, ODREDJENI_MAGACINI});
                            BoxLayout panelRBs2Layout = new BoxLayout(panelRBs2, javax.swing.BoxLayout.Y_AXIS);
                            panelRBs2.setLayout(panelRBs2Layout);
                            pnlFields.add(panelRBs2, new GridBagConstraints(3, 4, 1, 3, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                            panelRBs2.setBorder(BorderFactory.createTitledBorder("Poreklo podataka"));
                            // As with panelRBs1, the default is set before the listener is
                            // attached, so construction does not open the unit chooser.
                            panelRBs2.setSelectedValue(SVI_MAGACINI);
                            panelRBs2.setOpaque(false);
                            panelRBs2.addRadioGroupListener(new PzRadioGroupListener() {
                                @Override
                                public void selectionChanged(PzRadioGroupEvent evt) {
                                    if (evt.getStateChange() == ItemEvent.SELECTED) {
                                        if (evt.getValue().equals(ODREDJENI_MAGACINI)) {
                                            // Opens the unit chooser with this dialog as parent
                                            // and returns null when nothing is chosen.
                                            rj = PzDialogRJ.getRJ(PzDialogProdajaKupcu.this);
                                            if (rj != null) {
                                                tfOznakaRj.setVal(rj.getId().getOznRj());
                                                tfNazivRj.setVal(rj.getNaziv());
                                            } else {
                                                // With no unit chosen, the selection falls back to
                                                // all units and the unit fields are cleared. This
                                                // keeps the rule that ODREDJENI_MAGACINI is selected
                                                // only while rj holds a unit, which the query
                                                // branches rely on when they read rj.getId().
                                                panelRBs2.setSelectedValue(SVI_MAGACINI);
                                                tfOznakaRj.setText("");
                                                tfNazivRj.setText("");
                                            }
                                        } else if (evt.getValue().equals(SVI_MAGACINI)) {
                                            // Dropping rj here means Detalji and later queries
                                            // cannot use a unit that is no longer selected.
                                            rj = null;
                                            tfOznakaRj.setText("");
                                            tfNazivRj.setText("");
                                        }
                                    }
                                }
                            });
                        }
                        {
                            // No listener is attached. Its value is read only when Ok is pressed
                            // in period mode and again in showReports to pick the report file.
                            panelRBs3 = new PzRadioGroup(new String[]{DETALJNI_PREGLED, ZBIRNI_PREGLED});
                            BoxLayout panelRBs3Layout = new BoxLayout(panelRBs3, javax.swing.BoxLayout.Y_AXIS);
                            panelRBs3.setLayout(panelRBs3Layout);
                            pnlFields.add(panelRBs3, new GridBagConstraints(4, 4, 1, 3, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 5), 0, 0));
                            panelRBs3.setBorder(BorderFactory.createTitledBorder("Izgled informacije"));
                            panelRBs3.setSelectedValue(DETALJNI_PREGLED);
                            panelRBs3.setOpaque(false);
                        }
                        {
                            pnlDatum = new PzPanel();
                            GridBagLayout pnlDatumLayout = new GridBagLayout();
                            pnlFields.add(pnlDatum, new GridBagConstraints(2, 4, 1, 3, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                            pnlDatumLayout.rowWeights = new double[]{0.0, 0.0};
                            pnlDatumLayout.rowHeights = new int[]{25, 25};
                            pnlDatumLayout.columnWeights = new double[]{0.0, 0.1, 0.1};
                            pnlDatumLayout.columnWidths = new int[]{71, 7, 7};
                            pnlDatum.setLayout(pnlDatumLayout);
                            // The start and end dates used as ?2 and ?3 in both period queries and
                            // in the report subtitle.
                            pnlDatum.setBorder(BorderFactory.createTitledBorder("Period pregleda"));
                            {
                                lblPocetniDatum = new JLabel();
                                pnlDatum.add(lblPocetniDatum, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.VERTICAL, new Insets(0, 0, 0, 0), 0, 0));
                                lblPocetniDatum.setText("Početni datum");
                            }
                            {
                                lblKrajnjuDatum = new JLabel();
                                pnlDatum.add(lblKrajnjuDatum, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.VERTICAL, new Insets(0, 0, 0, 0), 0, 0));
                                lblKrajnjuDatum.setText("Krajnji datum");
                            }
                            {
                                dfPocetniDatum = new PzDateField();
                                pnlDatum.add(dfPocetniDatum, new GridBagConstraints(1, 0, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 2, 0), 0, 0));
                            }
                            {
                                dfKrajnjiDatum = new PzDateField();
                                pnlDatum.add(dfKrajnjiDatum, new GridBagConstraints(1, 1, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 2, 0), 0, 0));
                            }
                        }
                        {
                            // The "ok" action command is what actionPerformed dispatches on to run
                            // the query.
                            btnOk = new PzButton();
                            pnlFields.add(btnOk, new GridBagConstraints(5, 4, 1, 2, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 7, 0), 0, 0));
                            btnOk.setFont(new java.awt.Font("Tahoma", java.awt.Font.BOLD, 12));
                            btnOk.setText("Ok");
                            // Icons are loaded from the classpath through this class's class
                            // loader.
                            btnOk.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/analitike/resource/img/check.png")));
                            btnOk.setPreferredSize(new java.awt.Dimension(144, 36));
                            btnOk.setActionCommand("ok");
                            btnOk.addActionListener(this);
                        }
                        {
                            // Disabled at start. Only done enables it, after a monthly query that
                            // returned at least one row, so Detalji always finds a selected row
                            // from that query.
                            btnDetalji = new PzButton();
                            pnlFields.add(btnDetalji, new GridBagConstraints(5, 5, 1, 2, 0.0, 0.0, GridBagConstraints.SOUTH, GridBagConstraints.HORIZONTAL, new Insets(7, 0, 2, 0), 0, 0));
                            btnDetalji.setFont(new java.awt.Font("Tahoma", java.awt.Font.BOLD, 12));
                            btnDetalji.setText("Detalji/F2");
                            btnDetalji.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/analitike/resource/img/document_info.png")));
                            btnDetalji.setPreferredSize(new java.awt.Dimension(144, 36));
                            btnDetalji.setActionCommand("detalji");
                            btnDetalji.addActionListener(this);
                            // F2 triggers the same "detalji" action as a click.
                            btnDetalji.setShortcut("F2");
                            btnDetalji.setFocusable(false);
                            btnDetalji.setEnabled(false);
                        }
                        {
                            // No text is set here. The component name lets the resource injection
                            // at the end of initGUI supply its text.
                            lblRadnajedinica = new JLabel();
                            pnlFields.add(lblRadnajedinica, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 10, 0, 0), 0, 0));
                            lblRadnajedinica.setName("lblRadnajedinica");
                        }
                        {
                            // Not focusable. Its value is written only by the panelRBs2 listener
                            // from the chosen rj.
                            tfOznakaRj = new PzTextField();
                            pnlFields.add(tfOznakaRj, new GridBagConstraints(2, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 2, 70), 0, 0));
                            tfOznakaRj.setFocusable(false);
                        }
                        {
                            // Shares cell (2,2) with tfOznakaRj, separated by insets in the same
                            // way as the customer fields in row 1.
                            tfNazivRj = new PzTextField();
                            pnlFields.add(tfNazivRj, new GridBagConstraints(2, 2, 3, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 140, 2, 5), 0, 0));
                            tfNazivRj.setFocusable(false);
                        }
                        {
                            // Holds the currency combo in column 5, rows 0 to 2, above the Ok and
                            // Detalji buttons.
                            pnlValuta = new PzPanel();
                            GridBagLayout pnlValutaLayout = new GridBagLayout();
                            pnlFields.add(pnlValuta, new GridBagConstraints(5, 0, 1, 3, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                            pnlValuta.setBorder(BorderFactory.createTitledBorder("Izbor strane valute"));
                            pnlValutaLayout.rowWeights = new double[]{0.1, 0.0, 0.1};
                            pnlValutaLayout.rowHeights = new int[]{7, 17, 7};
                            pnlValutaLayout.columnWeights = new double[]{0.1, 0.1, 0.1};
                            pnlValutaLayout.columnWidths = new int[]{7, 7, 7};
                            pnlValuta.setLayout(pnlValutaLayout);
                            pnlValuta.setOpaque(false);
                            {
                                cbValute = new PzComboBox();
                                pnlValuta.add(cbValute, new GridBagConstraints(0, 0, 3, 3, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 0, 5, 0), 0, 0));
                            }
                        }

                    }
                }
                {
                    // Columns 1–2 and 3–4 hold January–June and July–December of the selected-row
                    // figures, column 5 is a separator, and columns 6–7 and 8–9 repeat the months
                    // for the calculated totals. Row 9 holds the currency note on the left and the
                    // overall total on the right.
                    pnlKalendar = new PzPanel();
                    GridBagLayout pnlKalendarLayout = new GridBagLayout();
                    pnlGlavni.add(pnlKalendar, BorderLayout.SOUTH);
                    pnlKalendarLayout.rowWeights = new double[]{0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0};
                    pnlKalendarLayout.rowHeights = new int[]{6, 20, 6, 25, 25, 25, 25, 25, 25, 25, 6};
                    pnlKalendarLayout.columnWeights = new double[]{0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.1};
                    pnlKalendarLayout.columnWidths = new int[]{5, 70, 119, 70, 120, 17, 70, 120, 70, 120, 7};
                    pnlKalendar.setLayout(pnlKalendarLayout);
                    {
                        lblVrednostArtikal = new JLabel();
                        pnlKalendar.add(lblVrednostArtikal, new GridBagConstraints(2, 1, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.VERTICAL, new Insets(0, 0, 2, 2), 0, 0));
                        lblVrednostArtikal.setText("Vrednost na artiklu");
                        lblVrednostArtikal.setFont(new java.awt.Font("Tahoma", java.awt.Font.BOLD, 14));
                    }
                    {
                        lblUkunaVrednost = new JLabel();
                        pnlKalendar.add(lblUkunaVrednost, new GridBagConstraints(7, 1, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.VERTICAL, new Insets(0, 0, 2, 2), 0, 0));
                        lblUkunaVrednost.setText("Ukupna vrednost");
                        lblUkunaVrednost.setFont(new java.awt.Font("Tahoma", java.awt.Font.BOLD, 14));
                    }
                    {
                        lblJanuarA = new JLabel();
                        pnlKalendar.add(lblJanuarA, new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 10, 2, 2), 0, 0));
                        lblJanuarA.setText("Januar");
                    }
                    {
                        // Every ...A field is read-only and unfocusable. Its value comes only from
                        // SelectionListener (column 14 for January) or from clean.
                        dfJanuarA = new PzDoubleField();
                        pnlKalendar.add(dfJanuarA, new GridBagConstraints(2, 3, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 2, 2), 0, 0));
                        dfJanuarA.setEditable(false);
                        dfJanuarA.setFocusable(false);
                        dfJanuarA.setFont(new java.awt.Font("Tahoma", java.awt.Font.BOLD, 12));
                        dfJanuarA.setBackground(new java.awt.Color(255, 255, 255));
                    }
                    {
                        lblFebruarA = new JLabel();
                        pnlKalendar.add(lblFebruarA, new GridBagConstraints(1, 4, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 10, 2, 2), 0, 0));
                        lblFebruarA.setText("Februar");
                    }
                    {
                        dfFebruarA = new PzDoubleField();
                        pnlKalendar.add(dfFebruarA, new GridBagConstraints(2, 4, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 2, 2), 0, 0));
                        dfFebruarA.setEditable(false);
                        dfFebruarA.setFocusable(false);
                        dfFebruarA.setBackground(new java.awt.Color(255, 255, 255));
                        dfFebruarA.setFont(new java.awt.Font("Tahoma", java.awt.Font.BOLD, 12));
                    }
                    {
                        lblMartA = new JLabel();
                        pnlKalendar.add(lblMartA, new GridBagConstraints(1, 5, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 10, 2, 2), 0, 0));
                        lblMartA.setText("Mart");
                    }
                    {
                        dfMartA = new PzDoubleField();
                        pnlKalendar.add(dfMartA, new GridBagConstraints(2, 5, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 2, 2), 0, 0));
                        dfMartA.setEditable(false);
                        dfMartA.setFocusable(false);
                        dfMartA.setBackground(new java.awt.Color(255, 255, 255));
                        dfMartA.setFont(new java.awt.Font("Tahoma", java.awt.Font.BOLD, 12));
                    }
                    {
                        lblAprilA = new JLabel();
                        pnlKalendar.add(lblAprilA, new GridBagConstraints(1, 6, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 10, 2, 2), 0, 0));
                        lblAprilA.setText("April");
                    }
                    {
                        dfAprilA = new PzDoubleField();
                        pnlKalendar.add(dfAprilA, new GridBagConstraints(2, 6, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 2, 2), 0, 0));
                        dfAprilA.setEditable(false);
                        dfAprilA.setFocusable(false);
                        dfAprilA.setBackground(new java.awt.Color(255, 255, 255));
                        dfAprilA.setFont(new java.awt.Font("Tahoma", java.awt.Font.BOLD, 12));
                    }
                    {
                        lblMajA = new JLabel();
                        pnlKalendar.add(lblMajA, new GridBagConstraints(1, 7, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 10, 2, 2), 0, 0));
                        lblMajA.setText("Maj");
                    }
                    {
                        dfMajA = new PzDoubleField();
                        pnlKalendar.add(dfMajA, new GridBagConstraints(2, 7, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 2, 2), 0, 0));
                        dfMajA.setEditable(false);
                        dfMajA.setFocusable(false);
                        dfMajA.setBackground(new java.awt.Color(255, 255, 255));
                        dfMajA.setFont(new java.awt.Font("Tahoma", java.awt.Font.BOLD, 12));
                    }
                    {
                        lblJunA = new JLabel();
                        pnlKalendar.add(lblJunA, new GridBagConstraints(1, 8, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 10, 2, 2), 0, 0));
                        lblJunA.setText("Jun");
                    }
                    {
                        dfJunA = new PzDoubleField();
                        pnlKalendar.add(dfJunA, new GridBagConstraints(2, 8, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 2, 2), 0, 0));
                        dfJunA.setEditable(false);
                        dfJunA.setFocusable(false);
                        dfJunA.setBackground(new java.awt.Color(255, 255, 255));
                        dfJunA.setFont(new java.awt.Font("Tahoma", java.awt.Font.BOLD, 12));
                    }
                    {
                        lblJulA = new JLabel();
                        pnlKalendar.add(lblJulA, new GridBagConstraints(3, 3, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 2, 2), 0, 0));
                        lblJulA.setText("Jul");
                    }
                    {
                        dfJulA = new PzDoubleField();
                        pnlKalendar.add(dfJulA, new GridBagConstraints(4, 3, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 2, 2), 0, 0));
                        dfJulA.setEditable(false);
                        dfJulA.setFocusable(false);
                        dfJulA.setBackground(new java.awt.Color(255, 255, 255));
                        dfJulA.setFont(new java.awt.Font("Tahoma", java.awt.Font.BOLD, 12));
                    }
                    {
                        lblAvgustA = new JLabel();
                        pnlKalendar.add(lblAvgustA, new GridBagConstraints(3, 4, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 2, 2), 0, 0));
                        lblAvgustA.setText("Avgust");
                    }
                    {
                        dfAvgustA = new PzDoubleField();
                        pnlKalendar.add(dfAvgustA, new GridBagConstraints(4, 4, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 2, 2), 0, 0));
                        dfAvgustA.setEditable(false);
                        dfAvgustA.setFocusable(false);
                        dfAvgustA.setBackground(new java.awt.Color(255, 255, 255));
                        dfAvgustA.setFont(new java.awt.Font("Tahoma", java.awt.Font.BOLD, 12));
                    }
                    {
                        lblSeptembarA = new JLabel();
                        pnlKalendar.add(lblSeptembarA, new GridBagConstraints(3, 5, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 2, 2), 0, 0));
                        lblSeptembarA.setText("Septembar");
                    }
                    {
                        dfSeptembarA = new PzDoubleField();
                        pnlKalendar.add(dfSeptembarA, new GridBagConstraints(4, 5, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 2, 2), 0, 0));
                        dfSeptembarA.setEditable(false);
                        dfSeptembarA.setFocusable(false);
                        dfSeptembarA.setBackground(new java.awt.Color(255, 255, 255));
                        dfSeptembarA.setFont(new java.awt.Font("Tahoma", java.awt.Font.BOLD, 12));
                    }
                    {
                        lblOktobarA = new JLabel();
                        pnlKalendar.add(lblOktobarA, new GridBagConstraints(3, 6, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 2, 2), 0, 0));
                        lblOktobarA.setText("Oktobar");
                    }
                    {
                        dfOktobarA = new PzDoubleField();
                        pnlKalendar.add(dfOktobarA, new GridBagConstraints(4, 6, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 2, 2), 0, 0));
                        dfOktobarA.setEditable(false);
                        dfOktobarA.setFocusable(false);
                        dfOktobarA.setBackground(new java.awt.Color(255, 255, 255));
                        dfOktobarA.setFont(new java.awt.Font("Tahoma", java.awt.Font.BOLD, 12));
                    }
                    {
                        lblNovembarA = new JLabel();
                        pnlKalendar.add(lblNovembarA, new GridBagConstraints(3, 7, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 2, 2), 0, 0));
                        lblNovembarA.setText("Novembar");
                    }
                    {
                        dfNovembarA = new PzDoubleField();
                        pnlKalendar.add(dfNovembarA, new GridBagConstraints(4, 7, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 2, 2), 0, 0));
                        dfNovembarA.setEditable(false);
                        dfNovembarA.setFocusable(false);
                        dfNovembarA.setBackground(new java.awt.Color(255, 255, 255));
                        dfNovembarA.setFont(new java.awt.Font("Tahoma", java.awt.Font.BOLD, 12));
                    }
                    {
                        lblDecembarA = new JLabel();
                        pnlKalendar.add(lblDecembarA, new GridBagConstraints(3, 8, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 2, 2), 0, 0));
                        lblDecembarA.setText("Decembar");
                    }
                    {
                        dfDecembarA = new PzDoubleField();
                        pnlKalendar.add(dfDecembarA, new GridBagConstraints(4, 8, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 2, 2), 0, 0));
                        dfDecembarA.setEditable(false);
                        dfDecembarA.setFocusable(false);
                        dfDecembarA.setBackground(new java.awt.Color(255, 255, 255));
                        dfDecembarA.setFont(new java.awt.Font("Tahoma", java.awt.Font.BOLD, 12));
                    }
                    {
                        lblJanuarU = new JLabel();
                        pnlKalendar.add(lblJanuarU, new GridBagConstraints(6, 3, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 2, 2), 0, 0));
                        lblJanuarU.setText("Januar");
                    }
                    {
                        // createExpresionField needs tblTabela to exist, which is why the table
                        // block runs earlier in initGUI. The expression refers to column 14, the
                        // January value column V-I in getColumnNames.
                        dfJanuarU = tblTabela.createExpresionField("$14$");
                        pnlKalendar.add(dfJanuarU, new GridBagConstraints(7, 3, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 2, 2), 0, 0));
                        dfJanuarU.setEditable(false);
                        dfJanuarU.setFocusable(false);
                        dfJanuarU.setBackground(new java.awt.Color(255, 255, 255));
                        dfJanuarU.setFont(new java.awt.Font("Tahoma", java.awt.Font.BOLD, 12));
                        dfJanuarU.setForeground(new java.awt.Color(0, 0, 255));
                    }
                    {
                        lblFebruarU = new JLabel();
                        pnlKalendar.add(lblFebruarU, new GridBagConstraints(6, 4, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 2, 2), 0, 0));
                        lblFebruarU.setText("Februar");
                    }
                    {
                        dfFebruarU = tblTabela.createExpresionField("$15$");
                        pnlKalendar.add(dfFebruarU, new GridBagConstraints(7, 4, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 2, 2), 0, 0));
                        dfFebruarU.setEditable(false);
                        dfFebruarU.setFocusable(false);
                        dfFebruarU.setBackground(new java.awt.Color(255, 255, 255));
                        dfFebruarU.setFont(new java.awt.Font("Tahoma", java.awt.Font.BOLD, 12));
                        dfFebruarU.setForeground(new java.awt.Color(0, 0, 255));
                    }
                    {
                        lblMartU = new JLabel();
                        pnlKalendar.add(lblMartU, new GridBagConstraints(6, 5, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 2, 2), 0, 0));
                        lblMartU.setText("Mart");
                    }
                    {
                        dfMartU = tblTabela.createExpresionField("$16$");
                        pnlKalendar.add(dfMartU, new GridBagConstraints(7, 5, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 2, 2), 0, 0));
                        dfMartU.setEditable(false);
                        dfMartU.setFocusable(false);
                        dfMartU.setBackground(new java.awt.Color(255, 255, 255));
                        dfMartU.setFont(new java.awt.Font("Tahoma", java.awt.Font.BOLD, 12));
                        dfMartU.setForeground(new java.awt.Color(0, 0, 255));
                    }
                    {
                        lblAprilU = new JLabel();
                        pnlKalendar.add(lblAprilU, new GridBagConstraints(6, 6, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 2, 2), 0, 0));
                        lblAprilU.setText("April");
                    }
                    {
                        dfAprilU = tblTabela.createExpresionField("$17$");
                        pnlKalendar.add(dfAprilU, new GridBagConstraints(7, 6, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 2, 2), 0, 0));
                        dfAprilU.setEditable(false);
                        dfAprilU.setFocusable(false);
                        dfAprilU.setBackground(new java.awt.Color(255, 255, 255));
                        dfAprilU.setFont(new java.awt.Font("Tahoma", java.awt.Font.BOLD, 12));
                        dfAprilU.setForeground(new java.awt.Color(0, 0, 255));
                    }
                    {
                        lblMajU = new JLabel();
                        pnlKalendar.add(lblMajU, new GridBagConstraints(6, 7, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 2, 2), 0, 0));
                        lblMajU.setText("Maj");
                    }
                    {
                        dfMajU = tblTabela.createExpresionField("$18$");
                        pnlKalendar.add(dfMajU, new GridBagConstraints(7, 7, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 2, 2), 0, 0));
                        dfMajU.setEditable(false);
                        dfMajU.setFocusable(false);
                        dfMajU.setBackground(new java.awt.Color(255, 255, 255));
                        dfMajU.setFont(new java.awt.Font("Tahoma", java.awt.Font.BOLD, 12));
                        dfMajU.setForeground(new java.awt.Color(0, 0, 255));
                    }
                    {
                        lblJunU = new JLabel();
                        pnlKalendar.add(lblJunU, new GridBagConstraints(6, 8, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 2, 2), 0, 0));
                        lblJunU.setText("Jun");
                    }
                    {
                        dfJunU = tblTabela.createExpresionField("$19$");
                        pnlKalendar.add(dfJunU, new GridBagConstraints(7, 8, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 2, 2), 0, 0));
                        dfJunU.setEditable(false);
                        dfJunU.setFocusable(false);
                        dfJunU.setBackground(new java.awt.Color(255, 255, 255));
                        dfJunU.setFont(new java.awt.Font("Tahoma", java.awt.Font.BOLD, 12));
                        dfJunU.setForeground(new java.awt.Color(0, 0, 255));
                    }
                    {
                        lblJulU = new JLabel();
                        pnlKalendar.add(lblJulU, new GridBagConstraints(8, 3, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 2, 2), 0, 0));
                        lblJulU.setText("Jul");
                    }
                    {
                        // Column 20 is V-VII, the July value column. Each ...U field's number is
                        // 13 plus its month number.
                        dfJulU = tblTabela.createExpresionField("$20$");
                        pnlKalendar.add(dfJulU, new GridBagConstraints(9, 3, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 2, 2), 0, 0));
                        dfJulU.setName("dfJulU");
                        dfJulU.setEditable(false);
                        dfJulU.setFocusable(false);
                        dfJulU.setBackground(new java.awt.Color(255, 255, 255));
                        dfJulU.setFont(new java.awt.Font("Tahoma", java.awt.Font.BOLD, 12));
                        dfJulU.setForeground(new java.awt.Color(0, 0, 255));
                    }
                    {
                        lblAvgustU = new JLabel();
                        pnlKalendar.add(lblAvgustU, new GridBagConstraints(8, 4, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 2, 2), 0, 0));
                        lblAvgustU.setText("Avgust");
                    }
                    {
                        dfAvgustU = tblTabela.createExpresionField("$21$");
                        pnlKalendar.add(dfAvgustU, new GridBagConstraints(9, 4, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 2, 2), 0, 0));
                        dfAvgustU.setEditable(false);
                        dfAvgustU.setFocusable(false);
                        dfAvgustU.setBackground(new java.awt.Color(255, 255, 255));
                        dfAvgustU.setFont(new java.awt.Font("Tahoma", java.awt.Font.BOLD, 12));
                        dfAvgustU.setForeground(new java.awt.Color(0, 0, 255));
                    }
                    {
                        lblSeptembarU = new JLabel();
                        pnlKalendar.add(lblSeptembarU, new GridBagConstraints(8, 5, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 2, 2), 0, 0));
                        lblSeptembarU.setText("Septembar");
                    }
                    {
                        dfSeptembarU = tblTabela.createExpresionField("$22$");
                        pnlKalendar.add(dfSeptembarU, new GridBagConstraints(9, 5, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 2, 2), 0, 0));
                        dfSeptembarU.setEditable(false);
                        dfSeptembarU.setFocusable(false);
                        dfSeptembarU.setBackground(new java.awt.Color(255, 255, 255));
                        dfSeptembarU.setFont(new java.awt.Font("Tahoma", java.awt.Font.BOLD, 12));
                        dfSeptembarU.setForeground(new java.awt.Color(0, 0, 255));
                    }
                    {
                        lblOktobarU = new JLabel();
                        pnlKalendar.add(lblOktobarU, new GridBagConstraints(8, 6, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 2, 2), 0, 0));
                        lblOktobarU.setText("Oktobar");
                    }
                    {
                        dfOktobarU = tblTabela.createExpresionField("$23$");
                        pnlKalendar.add(dfOktobarU, new GridBagConstraints(9, 6, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 2, 2), 0, 0));
                        dfOktobarU.setEditable(false);
                        dfOktobarU.setFocusable(false);
                        dfOktobarU.setBackground(new java.awt.Color(255, 255, 255));
                        dfOktobarU.setFont(new java.awt.Font("Tahoma", java.awt.Font.BOLD, 12));
                        dfOktobarU.setForeground(new java.awt.Color(0, 0, 255));
                    }
                    {
                        lblNovembarU = new JLabel();
                        pnlKalendar.add(lblNovembarU, new GridBagConstraints(8, 7, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 2, 2), 0, 0));
                        lblNovembarU.setText("Novembar");
                    }
                    {
                        dfNovembarU = tblTabela.createExpresionField("$24$");
                        pnlKalendar.add(dfNovembarU, new GridBagConstraints(9, 7, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 2, 2), 0, 0));
                        dfNovembarU.setEditable(false);
                        dfNovembarU.setFocusable(false);
                        dfNovembarU.setBackground(new java.awt.Color(255, 255, 255));
                        dfNovembarU.setFont(new java.awt.Font("Tahoma", java.awt.Font.BOLD, 12));
                        dfNovembarU.setForeground(new java.awt.Color(0, 0, 255));
                    }
                    {
                        lblDecembarU = new JLabel();
                        pnlKalendar.add(lblDecembarU, new GridBagConstraints(8, 8, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 2, 2), 0, 0));
                        lblDecembarU.setText("Decembar");
                    }
                    {
                        dfDecembarU = tblTabela.createExpresionField("$25$");
                        pnlKalendar.add(dfDecembarU, new GridBagConstraints(9, 8, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 2, 2), 0, 0));
                        dfDecembarU.setEditable(false);
                        dfDecembarU.setFocusable(false);
                        dfDecembarU.setBackground(new java.awt.Color(255, 255, 255));
                        dfDecembarU.setFont(new java.awt.Font("Tahoma", java.awt.Font.BOLD, 12));
                        dfDecembarU.setForeground(new java.awt.Color(0, 0, 255));

                    }
                    {
                        // Vertical line spanning rows 1 to 8 between the selected-row grid and the
                        // totals grid.
                        jSeparator1 = new JSeparator();
                        jSeparator1.setOrientation(SwingConstants.VERTICAL);
                        pnlKalendar.add(jSeparator1, new GridBagConstraints(5, 1, 1, 8, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.VERTICAL, new Insets(0, 0, 0, 0), 0, 0));
                    }
                    {
                        lblUkupno = new JLabel();
                        pnlKalendar.add(lblUkupno, new GridBagConstraints(8, 9, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 2, 2), 0, 0));
                        lblUkupno.setText("Ukupno");
                        lblUkupno.setFont(new java.awt.Font("Tahoma", java.awt.Font.BOLD, 14));
                    }
                    {
                        // Red read-only field for the year total, written only by setUkupno and
                        // clean.
                        dfUkupno = new PzDoubleField();
                        pnlKalendar.add(dfUkupno, new GridBagConstraints(9, 9, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 2, 2), 0, 0));
                        dfUkupno.setEditable(false);
                        dfUkupno.setFocusable(false);
                        dfUkupno.setBackground(new java.awt.Color(255, 255, 255));
                        dfUkupno.setFont(new java.awt.Font("Tahoma", java.awt.Font.BOLD, 12));
                        dfUkupno.setForeground(new java.awt.Color(255, 0, 0));
                    }
                    {
                        lblNapomena = new JLabel();
                        pnlKalendar.add(lblNapomena, new GridBagConstraints(1, 9, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 5, 0, 0), 0, 0));
                        // Named so that the resource injection below can give it its text.
                        lblNapomena.setName("lblNapomena");
                        lblNapomena.setFont(new java.awt.Font("Tahoma", java.awt.Font.BOLD, 12));
                    }
                    {
                        // Filled in done after a monthly query with the currency the values are
                        // shown in.
                        lblTextNapomene = new JLabel();
                        pnlKalendar.add(lblTextNapomene, new GridBagConstraints(2, 9, 5, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                        lblTextNapomene.setFont(new java.awt.Font("Tahoma", java.awt.Font.BOLD, 12));
                        lblTextNapomene.setForeground(new java.awt.Color(255, 0, 0));
                    }
                }
            }
            {
                // The status bar shows a fixed caption and, in brDok, the row count of the last
                // monthly query.
                statusBar = new PzStatusBar();
                getContentPane().add(statusBar, BorderLayout.SOUTH);
                statusBar.add(jlStatusBar);
                jlStatusBar.setText(" Broj stavki");
                statusBar.add(brDok);
                brDok.setFocusable(false);
                brDok.setOpaque(false);
            }
            // Must come after both tfSifra and indSifraKupca exist, which is why it sits after the
            // layout blocks.
            tfSifra.setStateIndikator(indSifraKupca);
            // pack lays out the tree, then setSize and setMinimumSize override the packed size
            // with fixed dimensions.
            pack();
            this.setSize(951, 771);
            this.setMinimumSize(new Dimension(908, 771));
            // Applies this class's resource map to the named components in the content pane. This
            // is where the texts for components such as lblRadnajedinica and lblNapomena come
            // from.
            Application.getInstance().getContext().getResourceMap(getClass()).injectComponents(getContentPane());
        } catch (Exception e) {
            // Errors during construction are only printed. The dialog is still returned, possibly
            // with some components missing.
            e.printStackTrace();
        }
    }

    /**
     * Handles the two buttons that register this dialog as their listener and dispatches on the
     * action command, "ok" for the query and "detalji" for the drill-down.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        // The cast assumes the source is a PzButton, which holds for btnOk and btnDetalji, the two
        // buttons that add this listener here.
        PzButton button = (PzButton) e.getSource();
        String actionCommand = button.getActionCommand();        
        if (actionCommand.equals("ok")) {
            // The same EntityManager is used by the background query and is closed in done's
            // finally block, so each Ok press works with one manager from start to close.
            final EntityManager em = PzEntityManager.getEm();
            // Reads the currency choice and the range option once on the event thread. "" is the
            // blank first entry added by postInit and means no conversion.
            final String valuta = cbValute.getSelectedChoice().getValue().toString();
            // Captured before the worker starts so the background thread does not read the radio
            // group. done reads panelRBs1 again itself when it picks how to show the result.
            final boolean poMesecima = panelRBs1.getSelectedValue().equals(PO_MESECIMA);
            if (poMesecima) {
                // Zeroes the month panel before a new monthly query, so figures from an earlier
                // customer or currency are not shown while the new query runs.
                clean();
            }
            // Status dialog shown before the worker starts. It is hidden in done's finally block
            // whether the query succeeds or fails.
            PzWorkerDialog.showStatus("Molim, sačekajte...", this);
            SwingWorker<Object, Object> worker = new SwingWorker<Object, Object>() {

                @Override
                protected Object doInBackground() throws Exception {
                    // The transaction is committed only after the cursor is obtained. If any step
                    // before that throws, it is still active in done, and the finally block there
                    // rolls it back.
                    em.getTransaction().begin();
                    // Closes the cursor from the previous query before the field is overwritten,
                    // so only the newest cursor is kept open.
                    if (cursor != null) {
                        cursor.close();
                    }
                    String upit = "";
                    Query q = null;
                    // Positional parameters keyed by their ?n number: 1 customer, 2 and 3 start
                    // and end date, 4 and 5 unit and branch codes, 6 currency. Only the numbers
                    // whose clauses are actually in the text are added, and they are bound in one
                    // loop after the text is final.
                    final Map<Integer, Object> parametri = new HashMap<Integer, Object>();
                    if (poMesecima) {
                        // Builds the monthly query. Each product row has 26 columns: sfrProizvod,
                        // naziv, twelve net quantities and twelve values, in calendar order. This
                        // layout must match getColumnNames(), the $14$..$25$ expression fields and
                        // the indices 14..25 read by SelectionListener. Each month is one sum(CASE
                        // ...) bounded by the pocX/krajX literals from setDatum, so a document
                        // line counts only in the month that holds its datum and adds 0 to the
                        // other eleven. Quantity columns take all three document types alike. For
                        // ad1.kolicina 10 and a linked ad2.kolicina 3 the month gets 7; with no
                        // linked ad2 row it gets 10. Value columns take the discount only for
                        // '%tipF%' and '%tipFR%': kolicina 10, prodCena 50, procRabata 20 gives
                        // 10*50*(1-20/100) = 400. '%tipFS%' uses kolicina*prodCena with no
                        // discount, here 500. The ad2 row sums, through the LEFT JOIN, the lines of
                        // the documents whose original is d1.idDok per sfrProizvod and prodCena, so
                        // several such documents meet each line once. All %...% tokens are left in
                        // the text and replaced further down.
                        upit = new StringBuilder("SELECT ad1.sfrProizvod, ad1.naziv, sum(CASE WHEN(( d1.tip = '%tipF%' or d1.tip = '%tipFS%' or d1.tip = '%tipFR%' ) AND d1.datum>='")
                                .append(pocJan)
                                .append("' AND d1.datum<='").append(krajJan)
                                .append("' AND ad2.kolicina is null) THEN ad1.kolicina ")
                                .append("WHEN((").append(" d1.tip = '%tipF%' or d1.tip = '%tipFS%' or d1.tip = '%tipFR%' ").append(") AND d1.datum>='").append(pocJan)
                                .append("' AND d1.datum<='").append(krajJan)
                                .append("' AND ad2.kolicina is not null) THEN ad1.kolicina-ad2.kolicina ")
                                .append("ELSE 0 END), ")
                                .append("sum(CASE ")
                                .append("WHEN((").append(" d1.tip = '%tipF%' or d1.tip = '%tipFS%' or d1.tip = '%tipFR%' ").append(") AND d1.datum>='").append(pocFeb)
                                .append("' AND d1.datum<='").append(krajFeb)
                                .append("' AND ad2.kolicina is null) THEN ad1.kolicina ")
                                .append("WHEN((").append(" d1.tip = '%tipF%' or d1.tip = '%tipFS%' or d1.tip = '%tipFR%' ").append(") AND d1.datum>='").append(pocFeb)
                                .append("' AND d1.datum<='").append(krajFeb)
                                .append("' AND ad2.kolicina is not null) THEN ad1.kolicina-ad2.kolicina ")
                                .append("ELSE 0 END), ")
                                .append("sum(CASE ")
                                .append("WHEN((").append(" d1.tip = '%tipF%' or d1.tip = '%tipFS%' or d1.tip = '%tipFR%' ").append(") AND d1.datum>='").append(pocMart)
                                .append("' AND d1.datum<='").append(krajMart)
                                .append("' AND ad2.kolicina is null) THEN ad1.kolicina ")
                                .append("WHEN((").append(" d1.tip = '%tipF%' or d1.tip = '%tipFS%' or d1.tip = '%tipFR%' ").append(") AND d1.datum>='").append(pocMart)
                                .append("' AND d1.datum<='").append(krajMart)
                                .append("' AND ad2.kolicina is not null) THEN ad1.kolicina-ad2.kolicina ")
                                .append("ELSE 0 END), ")
                                .append("sum(CASE ")
                                .append("WHEN((").append(" d1.tip = '%tipF%' or d1.tip = '%tipFS%' or d1.tip = '%tipFR%' ").append(") AND d1.datum>='").append(pocApr)
                                .append("' AND d1.datum<='").append(krajApr)
                                .append("' AND ad2.kolicina is null) THEN ad1.kolicina ")
                                .append("WHEN((").append(" d1.tip = '%tipF%' or d1.tip = '%tipFS%' or d1.tip = '%tipFR%' ").append(") AND d1.datum>='").append(pocApr)
                                .append("' AND d1.datum<='").append(krajApr)
                                .append("' AND ad2.kolicina is not null) THEN ad1.kolicina-ad2.kolicina ")
                                .append("ELSE 0 END), ")
                                .append("sum(CASE ")
                                .append("WHEN((").append(" d1.tip = '%tipF%' or d1.tip = '%tipFS%' or d1.tip = '%tipFR%' ").append(") AND d1.datum>='").append(pocMaj)
                                .append("' AND d1.datum<='").append(krajMaj)
                                .append("' AND ad2.kolicina is null) THEN ad1.kolicina ")
                                .append("WHEN((").append(" d1.tip = '%tipF%' or d1.tip = '%tipFS%' or d1.tip = '%tipFR%' ").append(") AND d1.datum>='").append(pocMaj)
                                .append("' AND d1.datum<='").append(krajMaj)
                                .append("' AND ad2.kolicina is not null) THEN ad1.kolicina-ad2.kolicina ")
                                .append("ELSE 0 END), ")
                                .append("sum(CASE ")
                                .append("WHEN((").append(" d1.tip = '%tipF%' or d1.tip = '%tipFS%' or d1.tip = '%tipFR%' ").append(") AND d1.datum>='").append(pocJun)
                                .append("' AND d1.datum<='").append(krajJun)
                                .append("' AND ad2.kolicina is null) THEN ad1.kolicina ")
                                .append("WHEN((").append(" d1.tip = '%tipF%' or d1.tip = '%tipFS%' or d1.tip = '%tipFR%' ").append(") AND d1.datum>='").append(pocJun)
                                .append("' AND d1.datum<='").append(krajJun)
                                .append("' AND ad2.kolicina is not null) THEN ad1.kolicina-ad2.kolicina ")
                                .append("ELSE 0 END), ")
                                .append("sum(CASE ")
                                .append("WHEN((").append(" d1.tip = '%tipF%' or d1.tip = '%tipFS%' or d1.tip = '%tipFR%' ").append(") AND d1.datum>='").append(pocJul)
                                .append("' AND d1.datum<='").append(krajJul)
                                .append("' AND ad2.kolicina is null) THEN ad1.kolicina ")
                                .append("WHEN((").append(" d1.tip = '%tipF%' or d1.tip = '%tipFS%' or d1.tip = '%tipFR%' ").append(") AND d1.datum>='").append(pocJul)
                                .append("' AND d1.datum<='").append(krajJul)
                                .append("' AND ad2.kolicina is not null) THEN ad1.kolicina-ad2.kolicina ")
                                .append("ELSE 0 END), ")
                                .append("sum(CASE ")
                                .append("WHEN((").append(" d1.tip = '%tipF%' or d1.tip = '%tipFS%' or d1.tip = '%tipFR%' ").append(") AND d1.datum>='").append(pocAvg)
                                .append("' AND d1.datum<='").append(krajAvg)
                                .append("' AND ad2.kolicina is null) THEN ad1.kolicina ")
                                .append("WHEN((").append(" d1.tip = '%tipF%' or d1.tip = '%tipFS%' or d1.tip = '%tipFR%' ").append(") AND d1.datum>='").append(pocAvg)
                                .append("' AND d1.datum<='").append(krajAvg)
                                .append("' AND ad2.kolicina is not null) THEN ad1.kolicina-ad2.kolicina ")
                                .append("ELSE 0 END), ")
                                .append("sum(CASE ")
                                .append("WHEN((").append(" d1.tip = '%tipF%' or d1.tip = '%tipFS%' or d1.tip = '%tipFR%' ").append(") AND d1.datum>='").append(pocSep)
                                .append("' AND d1.datum<='").append(krajSep)
                                .append("' AND ad2.kolicina is null) THEN ad1.kolicina ")
                                .append("WHEN((").append(" d1.tip = '%tipF%' or d1.tip = '%tipFS%' or d1.tip = '%tipFR%' ").append(") AND d1.datum>='").append(pocSep)
                                .append("' AND d1.datum<='").append(krajSep)
                                .append("' AND ad2.kolicina is not null) THEN ad1.kolicina-ad2.kolicina ")
                                .append("ELSE 0 END), ")
                                .append("sum(CASE ")
                                .append("WHEN((").append(" d1.tip = '%tipF%' or d1.tip = '%tipFS%' or d1.tip = '%tipFR%' ").append(") AND d1.datum>='").append(pocOkt)
                                .append("' AND d1.datum<='").append(krajOkt)
                                .append("' AND ad2.kolicina is null) THEN ad1.kolicina ")
                                .append("WHEN((").append(" d1.tip = '%tipF%' or d1.tip = '%tipFS%' or d1.tip = '%tipFR%' ").append(") AND d1.datum>='").append(pocOkt)
                                .append("' AND d1.datum<='").append(krajOkt)
                                .append("' AND ad2.kolicina is not null) THEN ad1.kolicina-ad2.kolicina ")
                                .append("ELSE 0 END), ")
                                .append("sum(CASE ")
                                .append("WHEN((").append(" d1.tip = '%tipF%' or d1.tip = '%tipFS%' or d1.tip = '%tipFR%' ").append(") AND d1.datum>='").append(pocNov)
                                .append("' AND d1.datum<='").append(krajNov)
                                .append("' AND ad2.kolicina is null) THEN ad1.kolicina ")
                                .append("WHEN((").append(" d1.tip = '%tipF%' or d1.tip = '%tipFS%' or d1.tip = '%tipFR%' ").append(") AND d1.datum>='").append(pocNov)
                                .append("' AND d1.datum<='").append(krajNov)
                                .append("' AND ad2.kolicina is not null) THEN ad1.kolicina-ad2.kolicina ")
                                .append("ELSE 0 END), ")
                                .append("sum(CASE ")
                                .append("WHEN((").append(" d1.tip = '%tipF%' or d1.tip = '%tipFS%' or d1.tip = '%tipFR%' ").append(") AND d1.datum>='").append(pocDec)
                                .append("' AND d1.datum<='").append(krajDec)
                                .append("' AND ad2.kolicina is null) THEN ad1.kolicina ")
                                .append("WHEN((").append(" d1.tip = '%tipF%' or d1.tip = '%tipFS%' or d1.tip = '%tipFR%' ").append(") AND d1.datum>='").append(pocDec)
                                .append("' AND d1.datum<='").append(krajDec)
                                .append("' AND ad2.kolicina is not null) THEN ad1.kolicina-ad2.kolicina ")
                                .append("ELSE 0 END), ")
                                .append("sum(CASE ")
                                .append("WHEN((").append(" d1.tip = '%tipF%' or d1.tip = '%tipFR%' ").append(") AND d1.datum>='").append(pocJan)
                                .append("' AND d1.datum<='").append(krajJan)
                                .append("' AND ad2.kolicina is null) THEN (ad1.kolicina*ad1.prodCena*(1-ad1.procRabata/100))%valuta% ")
                                .append("WHEN((").append(" d1.tip = '%tipF%' or d1.tip = '%tipFR%' ").append(") AND d1.datum>='").append(pocJan)
                                .append("' AND d1.datum<='").append(krajJan)
                                .append("' AND ad2.kolicina is not null) THEN ((ad1.kolicina-ad2.kolicina)*ad1.prodCena*(1-ad1.procRabata/100))%valuta% ")
                                .append("WHEN((").append(" d1.tip = '%tipFS%' ").append(") AND d1.datum>='").append(pocJan)
                                .append("' AND d1.datum<='").append(krajJan)
                                .append("' AND ad2.kolicina is null) THEN (ad1.kolicina*ad1.prodCena)%valuta% ")
                                .append("WHEN((").append(" d1.tip = '%tipFS%' ").append(") AND d1.datum>='").append(pocJan)
                                .append("' AND d1.datum<='").append(krajJan)
                                .append("' AND ad2.kolicina is not null) THEN ((ad1.kolicina-ad2.kolicina)*ad1.prodCena)%valuta% ")
                                .append("ELSE 0 END), ")
                                .append("sum(CASE ")
                                .append("WHEN((").append(" d1.tip = '%tipF%' or d1.tip = '%tipFR%' ").append(") AND d1.datum>='").append(pocFeb)
                                .append("' AND d1.datum<='").append(krajFeb)
                                .append("' AND ad2.kolicina is null) THEN (ad1.kolicina*ad1.prodCena*(1-ad1.procRabata/100))%valuta% ")
                                .append("WHEN((").append(" d1.tip = '%tipF%' or d1.tip = '%tipFR%' ").append(") AND d1.datum>='").append(pocFeb)
                                .append("' AND d1.datum<='").append(krajFeb)
                                .append("' AND ad2.kolicina is not null) THEN ((ad1.kolicina-ad2.kolicina)*ad1.prodCena*(1-ad1.procRabata/100))%valuta% ")
                                .append("WHEN((").append(" d1.tip = '%tipFS%' ").append(") AND d1.datum>='").append(pocFeb)
                                .append("' AND d1.datum<='").append(krajFeb)
                                .append("' AND ad2.kolicina is null) THEN (ad1.kolicina*ad1.prodCena)%valuta% ")
                                .append("WHEN((").append(" d1.tip = '%tipFS%' ").append(") AND d1.datum>='").append(pocFeb)
                                .append("' AND d1.datum<='").append(krajFeb)
                                .append("' AND ad2.kolicina is not null) THEN ((ad1.kolicina-ad2.kolicina)*ad1.prodCena)%valuta% ")
                                .append("ELSE 0 END), ")
                                .append("sum(CASE ")
                                .append("WHEN((").append(" d1.tip = '%tipF%' or d1.tip = '%tipFR%' ").append(") AND d1.datum>='").append(pocMart)
                                .append("' AND d1.datum<='").append(krajMart)
                                .append("' AND ad2.kolicina is null) THEN (ad1.kolicina*ad1.prodCena*(1-ad1.procRabata/100))%valuta% ")
                                .append("WHEN((").append(" d1.tip = '%tipF%' or d1.tip = '%tipFR%' ").append(") AND d1.datum>='").append(pocMart)
                                .append("' AND d1.datum<='").append(krajMart)
                                .append("' AND ad2.kolicina is not null) THEN ((ad1.kolicina-ad2.kolicina)*ad1.prodCena*(1-ad1.procRabata/100))%valuta% ")
                                .append("WHEN((").append(" d1.tip = '%tipFS%' ").append(") AND d1.datum>='").append(pocMart)
                                .append("' AND d1.datum<='").append(krajMart)
                                .append("' AND ad2.kolicina is null) THEN (ad1.kolicina*ad1.prodCena)%valuta% ")
                                .append("WHEN((").append(" d1.tip = '%tipFS%' ").append(") AND d1.datum>='").append(pocMart)
                                .append("' AND d1.datum<='").append(krajMart)
                                .append("' AND ad2.kolicina is not null) THEN ((ad1.kolicina-ad2.kolicina)*ad1.prodCena)%valuta% ")
                                .append("ELSE 0 END), ")
                                .append("sum(CASE ")
                                .append("WHEN((").append(" d1.tip = '%tipF%' or d1.tip = '%tipFR%' ").append(") AND d1.datum>='").append(pocApr)
                                .append("' AND d1.datum<='").append(krajApr)
                                .append("' AND ad2.kolicina is null) THEN (ad1.kolicina*ad1.prodCena*(1-ad1.procRabata/100))%valuta% ")
                                .append("WHEN((").append(" d1.tip = '%tipF%' or d1.tip = '%tipFR%' ").append(") AND d1.datum>='").append(pocApr)
                                .append("' AND d1.datum<='").append(krajApr)
                                .append("' AND ad2.kolicina is not null) THEN ((ad1.kolicina-ad2.kolicina)*ad1.prodCena*(1-ad1.procRabata/100))%valuta% ")
                                .append("WHEN((").append(" d1.tip = '%tipFS%' ").append(") AND d1.datum>='").append(pocApr)
                                .append("' AND d1.datum<='").append(krajApr)
                                .append("' AND ad2.kolicina is null) THEN (ad1.kolicina*ad1.prodCena)%valuta% ")
                                .append("WHEN((").append(" d1.tip = '%tipFS%' ").append(") AND d1.datum>='").append(pocApr)
                                .append("' AND d1.datum<='").append(krajApr)
                                .append("' AND ad2.kolicina is not null) THEN ((ad1.kolicina-ad2.kolicina)*ad1.prodCena)%valuta% ")
                                .append("ELSE 0 END), ")
                                .append("sum(CASE ")
                                .append("WHEN((").append(" d1.tip = '%tipF%' or d1.tip = '%tipFR%' ").append(") AND d1.datum>='").append(pocMaj)
                                .append("' AND d1.datum<='").append(krajMaj)
                                .append("' AND ad2.kolicina is null) THEN (ad1.kolicina*ad1.prodCena*(1-ad1.procRabata/100))%valuta% ")
                                .append("WHEN((").append(" d1.tip = '%tipF%' or d1.tip = '%tipFR%' ").append(") AND d1.datum>='").append(pocMaj)
                                .append("' AND d1.datum<='").append(krajMaj)
                                .append("' AND ad2.kolicina is not null) THEN ((ad1.kolicina-ad2.kolicina)*ad1.prodCena*(1-ad1.procRabata/100))%valuta% ")
                                .append("WHEN((").append(" d1.tip = '%tipFS%' ").append(") AND d1.datum>='").append(pocMaj)
                                .append("' AND d1.datum<='").append(krajMaj)
                                .append("' AND ad2.kolicina is null) THEN (ad1.kolicina*ad1.prodCena)%valuta% ")
                                .append("WHEN((").append(" d1.tip = '%tipFS%' ").append(") AND d1.datum>='").append(pocMaj)
                                .append("' AND d1.datum<='").append(krajMaj)
                                .append("' AND ad2.kolicina is not null) THEN ((ad1.kolicina-ad2.kolicina)*ad1.prodCena)%valuta% ")
                                .append("ELSE 0 END), ")
                                .append("sum(CASE ")
                                .append("WHEN((").append(" d1.tip = '%tipF%' or d1.tip = '%tipFR%' ").append(") AND d1.datum>='").append(pocJun)
                                .append("' AND d1.datum<='").append(krajJun)
                                .append("' AND ad2.kolicina is null) THEN (ad1.kolicina*ad1.prodCena*(1-ad1.procRabata/100))%valuta% ")
                                .append("WHEN((").append(" d1.tip = '%tipF%' or d1.tip = '%tipFR%' ").append(") AND d1.datum>='").append(pocJun)
                                .append("' AND d1.datum<='").append(krajJun)
                                .append("' AND ad2.kolicina is not null) THEN ((ad1.kolicina-ad2.kolicina)*ad1.prodCena*(1-ad1.procRabata/100))%valuta% ")
                                .append("WHEN((").append(" d1.tip = '%tipFS%' ").append(") AND d1.datum>='").append(pocJun)
                                .append("' AND d1.datum<='").append(krajJun)
                                .append("' AND ad2.kolicina is null) THEN (ad1.kolicina*ad1.prodCena)%valuta%  ")
                                .append("WHEN((").append(" d1.tip = '%tipFS%' ").append(") AND d1.datum>='").append(pocJun)
                                .append("' AND d1.datum<='").append(krajJun)
                                .append("' AND ad2.kolicina is not null) THEN ((ad1.kolicina-ad2.kolicina)*ad1.prodCena)%valuta% ")
                                .append("ELSE 0 END), ")
                                .append("sum(CASE ")
                                .append("WHEN((").append(" d1.tip = '%tipF%' or d1.tip = '%tipFR%' ").append(") AND d1.datum>='").append(pocJul)
                                .append("' AND d1.datum<='").append(krajJul)
                                .append("' AND ad2.kolicina is null) THEN (ad1.kolicina*ad1.prodCena*(1-ad1.procRabata/100))%valuta% ")
                                .append("WHEN((").append(" d1.tip = '%tipF%' or d1.tip = '%tipFR%' ").append(") AND d1.datum>='").append(pocJul)
                                .append("' AND d1.datum<='").append(krajJul)
                                .append("' AND ad2.kolicina is not null) THEN ((ad1.kolicina-ad2.kolicina)*ad1.prodCena*(1-ad1.procRabata/100))%valuta% ")
                                .append("WHEN((").append(" d1.tip = '%tipFS%' ").append(") AND d1.datum>='").append(pocJul)
                                .append("' AND d1.datum<='").append(krajJul)
                                .append("' AND ad2.kolicina is null) THEN (ad1.kolicina*ad1.prodCena)%valuta% ")
                                .append("WHEN((").append(" d1.tip = '%tipFS%' ").append(") AND d1.datum>='").append(pocJul)
                                .append("' AND d1.datum<='").append(krajJul)
                                .append("' AND ad2.kolicina is not null) THEN ((ad1.kolicina-ad2.kolicina)*ad1.prodCena)%valuta% ")
                                .append("ELSE 0 END), ")
                                .append("sum(CASE ")
                                .append("WHEN((").append(" d1.tip = '%tipF%' or d1.tip = '%tipFR%' ").append(") AND d1.datum>='").append(pocAvg)
                                .append("' AND d1.datum<='").append(krajAvg)
                                .append("' AND ad2.kolicina is null) THEN (ad1.kolicina*ad1.prodCena*(1-ad1.procRabata/100))%valuta% ")
                                .append("WHEN((").append(" d1.tip = '%tipF%' or d1.tip = '%tipFR%' ").append(") AND d1.datum>='").append(pocAvg)
                                .append("' AND d1.datum<='").append(krajAvg)
                                .append("' AND ad2.kolicina is not null) THEN ((ad1.kolicina-ad2.kolicina)*ad1.prodCena*(1-ad1.procRabata/100))%valuta% ")
                                .append("WHEN((").append(" d1.tip = '%tipFS%' ").append(") AND d1.datum>='").append(pocAvg)
                                .append("' AND d1.datum<='").append(krajAvg)
                                .append("' AND ad2.kolicina is null) THEN (ad1.kolicina*ad1.prodCena)%valuta% ")
                                .append("WHEN((").append(" d1.tip = '%tipFS%' ").append(") AND d1.datum>='").append(pocAvg)
                                .append("' AND d1.datum<='").append(krajAvg)
                                .append("' AND ad2.kolicina is not null) THEN ((ad1.kolicina-ad2.kolicina)*ad1.prodCena)%valuta% ")
                                .append("ELSE 0 END), ")
                                .append("sum(CASE ")
                                .append("WHEN((").append(" d1.tip = '%tipF%' or d1.tip = '%tipFR%' ").append(") AND d1.datum>='").append(pocSep)
                                .append("' AND d1.datum<='").append(krajSep)
                                .append("' AND ad2.kolicina is null) THEN (ad1.kolicina*ad1.prodCena*(1-ad1.procRabata/100))%valuta% ")
                                .append("WHEN((").append(" d1.tip = '%tipF%' or d1.tip = '%tipFR%' ").append(") AND d1.datum>='").append(pocSep)
                                .append("' AND d1.datum<='").append(krajSep)
                                .append("' AND ad2.kolicina is not null) THEN ((ad1.kolicina-ad2.kolicina)*ad1.prodCena*(1-ad1.procRabata/100))%valuta% ")
                                .append("WHEN((").append(" d1.tip = '%tipFS%' ").append(") AND d1.datum>='").append(pocSep)
                                .append("' AND d1.datum<='").append(krajSep)
                                .append("' AND ad2.kolicina is null) THEN (ad1.kolicina*ad1.prodCena)%valuta% ")
                                .append("WHEN((").append(" d1.tip = '%tipFS%' ").append(") AND d1.datum>='").append(pocSep)
                                .append("' AND d1.datum<='").append(krajSep)
                                .append("' AND ad2.kolicina is not null) THEN ((ad1.kolicina-ad2.kolicina)*ad1.prodCena)%valuta% ")
                                .append("ELSE 0 END), ")
                                .append("sum(CASE ")
                                .append("WHEN((").append(" d1.tip = '%tipF%' or d1.tip = '%tipFR%' ").append(") AND d1.datum>='").append(pocOkt)
                                .append("' AND d1.datum<='").append(krajOkt)
                                .append("' AND ad2.kolicina is null) THEN (ad1.kolicina*ad1.prodCena*(1-ad1.procRabata/100))%valuta% ")
                                .append("WHEN((").append(" d1.tip = '%tipF%' or d1.tip = '%tipFR%' ").append(") AND d1.datum>='").append(pocOkt)
                                .append("' AND d1.datum<='").append(krajOkt)
                                .append("' AND ad2.kolicina is not null) THEN ((ad1.kolicina-ad2.kolicina)*ad1.prodCena*(1-ad1.procRabata/100))%valuta% ")
                                .append("WHEN((").append(" d1.tip = '%tipFS%' ").append(") AND d1.datum>='").append(pocOkt)
                                .append("' AND d1.datum<='").append(krajOkt)
                                .append("' AND ad2.kolicina is null) THEN (ad1.kolicina*ad1.prodCena)%valuta% ")
                                .append("WHEN((").append(" d1.tip = '%tipFS%' ").append(") AND d1.datum>='").append(pocOkt)
                                .append("' AND d1.datum<='").append(krajOkt)
                                .append("' AND ad2.kolicina is not null) THEN ((ad1.kolicina-ad2.kolicina)*ad1.prodCena)%valuta% ")
                                .append("ELSE 0 END), ")
                                .append("sum(CASE ")
                                .append("WHEN((").append(" d1.tip = '%tipF%' or d1.tip = '%tipFR%' ").append(") AND d1.datum>='").append(pocNov)
                                .append("' AND d1.datum<='").append(krajNov)
                                .append("' AND ad2.kolicina is null) THEN (ad1.kolicina*ad1.prodCena*(1-ad1.procRabata/100))%valuta% ")
                                .append("WHEN((").append(" d1.tip = '%tipF%' or d1.tip = '%tipFR%' ").append(") AND d1.datum>='").append(pocNov)
                                .append("' AND d1.datum<='").append(krajNov)
                                .append("' AND ad2.kolicina is not null) THEN ((ad1.kolicina-ad2.kolicina)*ad1.prodCena*(1-ad1.procRabata/100))%valuta% ")
                                .append("WHEN((").append(" d1.tip = '%tipFS%' ").append(") AND d1.datum>='").append(pocNov)
                                .append("' AND d1.datum<='").append(krajNov)
                                .append("' AND ad2.kolicina is null) THEN (ad1.kolicina*ad1.prodCena)%valuta% ")
                                .append("WHEN((").append(" d1.tip = '%tipFS%' ").append(") AND d1.datum>='").append(pocNov)
                                .append("' AND d1.datum<='").append(krajNov)
                                .append("' AND ad2.kolicina is not null) THEN ((ad1.kolicina-ad2.kolicina)*ad1.prodCena)%valuta% ")
                                .append("ELSE 0 END), ")
                                .append("sum(CASE ")
                                .append("WHEN((").append(" d1.tip = '%tipF%' or d1.tip = '%tipFR%' ").append(") AND d1.datum>='").append(pocDec)
                                .append("' AND d1.datum<='").append(krajDec)
                                .append("' AND ad2.kolicina is null) THEN (ad1.kolicina*ad1.prodCena*(1-ad1.procRabata/100))%valuta% ")
                                .append("WHEN((").append(" d1.tip = '%tipF%' or d1.tip = '%tipFR%' ").append(") AND d1.datum>='").append(pocDec)
                                .append("' AND d1.datum<='").append(krajDec)
                                .append("' AND ad2.kolicina is not null) THEN ((ad1.kolicina-ad2.kolicina)*ad1.prodCena*(1-ad1.procRabata/100))%valuta% ")
                                .append("WHEN((").append(" d1.tip = '%tipFS%' ").append(") AND d1.datum>='").append(pocDec)
                                .append("' AND d1.datum<='").append(krajDec)
                                .append("' AND ad2.kolicina is null) THEN (ad1.kolicina*ad1.prodCena)%valuta% ")
                                .append("WHEN((").append(" d1.tip = '%tipFS%' ").append(") AND d1.datum>='").append(pocDec)
                                .append("' AND d1.datum<='").append(krajDec)
                                .append("' AND ad2.kolicina is not null) THEN ((ad1.kolicina-ad2.kolicina)*ad1.prodCena)%valuta% ")
                                .append("ELSE 0 END) ")
                                .append("FROM Radnajedinica rj,  ")
                                .append("(Dokument d1 INNER JOIN ArtikalDokument ad1 ON d1.idDok = ad1.idDok %valutaF%) LEFT JOIN ")
                                .append("(SELECT d2.original, ad2.sfrProizvod, ad2.prodCena, sum(ad2.kolicina) AS kolicina FROM Dokument d2 INNER JOIN ArtikalDokument ad2 ON d2.idDok = ad2.idDok GROUP BY d2.original, ad2.sfrProizvod, ad2.prodCena) ad2 ON ")
                                .append("d1.idDok = ad2.original AND ad1.sfrProizvod = ad2.sfrProizvod AND ad1.prodCena = ad2.prodCena ")
                                .append("WHERE %valutaW%")
                                .append("d1.oznRj = rj.oznRj AND d1.oznOgranak = rj.oznOgranak AND d1.datum>=':datum' and ")
                                .append("d1.tip IN ('%tipF%', '%tipFS%', '%tipFR%') AND rj.oznRj IN (%listaRj%) and ")
                                .append("d1.storno = 0 and d1.arhiviran = 1 AND d1.sfrKomitent =?1 ").toString();
                        // Adds the unit filter after the fixed WHERE conditions and before GROUP
                        // BY. rj.getId() is safe to call here because the panelRBs2 listener never
                        // leaves this option selected with rj null.
                        if (panelRBs2.getSelectedValue().equals(ODREDJENI_MAGACINI)) {
                            upit += " and rj.oznRj=?4 and rj.oznOgranak=?5 ";
                            parametri.put(4, rj.getId().getOznRj());
                            parametri.put(5, rj.getId().getOznOgranak());
                        }                        
                        // If no customer was chosen, komitent is null and this call throws. The
                        // exception reaches done through get() and goes to
                        // PzMysqlExceptionHandler.
                        parametri.put(1, komitent.getSfrKomitent());
                        // The :datum marker sits inside quotes in the text, so the toString of the
                        // first day of the current year becomes a string literal, not a bound
                        // parameter. It restricts the scanned lines to the current year onward,
                        // and the month windows then split them further.
                        upit = upit.replace(":datum", PzDateUtility.getFirstDayOfCurrentYear().toString());
                        // ad1.sfrSort is grouped as well as selected keys so that ORDER BY
                        // ad1.sfrSort is allowed. The result is one row per product and sort key,
                        // ordered by that key.
                        upit += " GROUP BY ad1.sfrProizvod, ad1.sfrSort, ad1.naziv ORDER BY ad1.sfrSort";
                        // No currency selected (value "") leaves every amount in the base
                        // currency. Otherwise each amount is multiplied by kurs.jedinica and divided by
                        // kurs.srednji: 11700 with srednji 117.0 and jedinica 1 gives 100. None
                        // of the tokens "%valuta%", "%valutaF%", "%valutaW%" or "%valutaG%"
                        // contains another, so the order of these replacements does not matter.
                        // Any new token has to keep that property.
                        upit = upit.replace("%valuta%", valuta.equals("") ? " " : "*kurs.jedinica/kurs.srednji");
                        // With a currency, each document line is joined to the Kurs row whose
                        // datum equals the document's datPrometa. Together with the kurs.oznValuta
                        // condition, lines whose datPrometa has no rate for that currency drop out
                        // of all totals.
                        upit = upit.replace("%valutaF%", valuta.equals("") ? " " : " INNER JOIN Kurs kurs ON kurs.datum = d1.datPrometa");
                        // The inserted condition ends with "and ", so it prefixes the fixed WHERE
                        // conditions. The blank replacement leaves "WHERE " directly followed by
                        // them.
                        upit = upit.replace("%valutaW%", valuta.equals("") ? " " : " kurs.oznValuta=?6 and ");
                        if (!valuta.equals("")) {
                            parametri.put(6, valuta);
                        }
                        // An empty list of units would leave "IN ()" in the SQL. Instead a
                        // PzInfoException is thrown on the background thread, reaches done through
                        // get() and is shown by the exception handler.
                        if (PzDialogRJ.getAvaliableRjString().equals("")) {
                            throw new PzInfoException(new StringBuilder("Informacija! Došlo je do greške prilikom dobavljanja liste dostupnih radnih jedinica! Pokušajte ponovo!").toString());                            
                        }
                        // The unit list is spliced into the text exactly as PzDialogRJ returns it,
                        // so it must already be in a form valid inside IN (...).
                        upit = upit.replace("%listaRj%", PzDialogRJ.getAvaliableRjString());
                        // Type codes go in last. '%tipF%' is not contained in '%tipFR%' or
                        // '%tipFS%' because of the closing %, so these three replacements can run
                        // in any order.
                        upit = upit.replace("%tipF%", TipDokumentConfig.get().FAKTURA);
                        upit = upit.replace("%tipFR%", TipDokumentConfig.get().FISKALNI_RACUN);
                        upit = upit.replace("%tipFS%", TipDokumentConfig.get().FAKTURA_SERVISA);
                    } else if (panelRBs3.getSelectedValue().equals(DETALJNI_PREGLED)) {
                        // Unlike the summary query, the price is selected without aggregation.
                        // With a currency this makes the kurs columns part of the row, which is
                        // why %valutaG% adds them to GROUP BY.
                        upit = "SELECT ad1.sfrProizvod, ad1.naziv, sum(ad1.kolicina), sum(ad2.kolicina),ad1.prodCena%valuta%, "
                                + "ad1.procRabata, d1.oznDokumenta "
                                + "FROM Radnajedinica rj,  "
                                + "(Dokument d1 INNER JOIN ArtikalDokument ad1 ON d1.idDok = ad1.idDok %valutaF%) LEFT JOIN "
                                + "(SELECT d2.original, ad2.sfrProizvod, ad2.prodCena, sum(ad2.kolicina) AS kolicina FROM Dokument d2 INNER JOIN ArtikalDokument ad2 ON d2.idDok = ad2.idDok GROUP BY d2.original, ad2.sfrProizvod, ad2.prodCena) ad2 ON "
                                + "d1.idDok = ad2.original AND ad1.sfrProizvod = ad2.sfrProizvod AND ad1.prodCena = ad2.prodCena "
                                + "WHERE %valutaW% d1.oznRj = rj.oznRj AND d1.oznOgranak = rj.oznOgranak AND d1.tip IN ('%tipF%', '%tipFS%', '%tipFR%') AND "
                                + "rj.oznRj IN (%listaRj%) "
                                + "and d1.storno = 0 and d1.arhiviran = 1 "
                                + "AND d1.sfrKomitent =?1 "
                                + "AND d1.datum >= ?2 AND d1.datum<= ?3 ";
                        // Same unit filter as in the monthly branch, relying on rj being set
                        // whenever ODREDJENI_MAGACINI is selected.
                        if (panelRBs2.getSelectedValue().equals(ODREDJENI_MAGACINI)) {
                            upit += " and rj.oznRj=?4 and rj.oznOgranak=?5 ";
                            parametri.put(4, rj.getId().getOznRj());
                            parametri.put(5, rj.getId().getOznOgranak());
                        }                        
                        // Start and end dates are bound as the text of the date field values. Both
                        // bounds are inclusive because the query uses >= and <=.
                        parametri.put(2, dfPocetniDatum.getVal().toString());
                        parametri.put(3, dfKrajnjiDatum.getVal().toString());
                        parametri.put(1, komitent.getSfrKomitent());
                        // %valutaG% is replaced with ", kurs.srednji, kurs.jedinica" when a
                        // currency is chosen and with a blank otherwise. Only this branch uses
                        // that token.
                        upit += " GROUP BY ad1.sfrProizvod, ad1.sfrSort, ad1.naziv, ad1.kolicina, ad1.prodCena, "
                                + "ad1.procRabata, d1.oznDokumenta %valutaG% "
                                + " ORDER BY ad1.sfrSort";
                        upit = upit.replace("%valuta%", valuta.equals("") ? " " : "*kurs.jedinica/kurs.srednji");
                        upit = upit.replace("%valutaG%", valuta.equals("") ? " " : ", kurs.srednji, kurs.jedinica");
                        upit = upit.replace("%valutaF%", valuta.equals("") ? " " : " INNER JOIN Kurs kurs ON kurs.datum = d1.datPrometa");
                        upit = upit.replace("%valutaW%", valuta.equals("") ? " " : " kurs.oznValuta=?6 and ");
                        if (!valuta.equals("")) {
                            parametri.put(6, valuta);
                        }
                        // Same empty-unit-list check as in the monthly branch, thrown before the
                        // list is spliced into the text.
                        if (PzDialogRJ.getAvaliableRjString().equals("")) {
                            throw new PzInfoException(new StringBuilder("Informacija! Došlo je do greške prilikom dobavljanja liste dostupnih radnih jedinica! Pokušajte ponovo!").toString());                            
                        }
                        upit = upit.replace("%listaRj%", PzDialogRJ.getAvaliableRjString());
                        upit = upit.replace("%tipF%", TipDokumentConfig.get().FAKTURA);
                        upit = upit.replace("%tipFR%", TipDokumentConfig.get().FISKALNI_RACUN);
                        upit = upit.replace("%tipFS%", TipDokumentConfig.get().FAKTURA_SERVISA);
                    } else if (panelRBs3.getSelectedValue().equals(ZBIRNI_PREGLED)) {
                        // Summary period query with one row per product. It returns total original
                        // quantity, total linked ad2 quantity, the value of the original lines
                        // and, separately, the value of the linked ad2 lines. The ad2 value uses
                        // d2.tip and ad2.procRabata, so its discount rule follows the linked
                        // document's own type; the linked lines are summed per original, product
                        // and price first, so several linked documents meet each line once.
                        upit = "SELECT ad1.sfrProizvod, ad1.naziv, "
                                + "sum(ad1.kolicina), sum(ad2.kolicina), "
                                + "sum(CASE "
                                + "WHEN (d1.tip = '%tipF%' or d1.tip = '%tipFR%') THEN ((ad1.prodCena*ad1.kolicina)*(1-ad1.procRabata/100))%valuta% "
                                + "WHEN (d1.tip = '%tipFS%') THEN (ad1.prodCena*ad1.kolicina)%valuta% "
                                + "ELSE 0 END),"
                                + " sum(coalesce(ad2.vrednost, 0)%valuta%) "
                                + "FROM Radnajedinica rj,  "
                                + "(Dokument d1 INNER JOIN ArtikalDokument ad1 ON d1.idDok = ad1.idDok %valutaF%) LEFT JOIN "
                                + "(SELECT d2.original, ad2.sfrProizvod, ad2.prodCena, sum(ad2.kolicina) AS kolicina, sum(CASE "
                                + "WHEN (d2.tip = '%tipF%' or d2.tip = '%tipFR%') THEN (ad2.prodCena*ad2.kolicina)*(1-ad2.procRabata/100) "
                                + "WHEN (d2.tip = '%tipFS%') THEN ad2.prodCena*ad2.kolicina "
                                + "ELSE 0 END) AS vrednost FROM Dokument d2 INNER JOIN ArtikalDokument ad2 ON d2.idDok = ad2.idDok GROUP BY d2.original, ad2.sfrProizvod, ad2.prodCena) ad2 "
                                + "ON d1.idDok = ad2.original AND ad1.sfrProizvod = ad2.sfrProizvod AND ad1.prodCena = ad2.prodCena "
                                + "WHERE %valutaW% d1.oznRj = rj.oznRj AND d1.oznOgranak = rj.oznOgranak AND "
                                + "d1.tip IN ('%tipF%', '%tipFS%', '%tipFR%') AND rj.oznRj IN (%listaRj%) "
                                + "and d1.storno = 0 and d1.arhiviran = 1 "
                                + "AND d1.datum>=?2  AND d1.datum<=?3 "
                                + "AND d1.sfrKomitent = ?1";
                        // This check compares the literal caption rather than ODREDJENI_MAGACINI.
                        // It matches only while the constant's text is "Određeni magacin".
                        if (panelRBs2.getSelectedValue().equals("Određeni magacin")) {
                            upit += " and rj.oznRj=?4 and rj.oznOgranak=?5 ";
                            parametri.put(4, rj.getId().getOznRj());
                            parametri.put(5, rj.getId().getOznOgranak());
                        }                        
                        // The same inclusive date bounds as the detailed branch. The summary
                        // report's subtitle in showReports is built from these same two fields.
                        parametri.put(2, dfPocetniDatum.getVal().toString());
                        parametri.put(3, dfKrajnjiDatum.getVal().toString());
                        parametri.put(1, komitent.getSfrKomitent());
                        // One row per product. Example: an invoice line with kolicina 10, prodCena
                        // 50 and procRabata 20, whose linked document line is a '%tipFS%' line
                        // with kolicina 3 at the same price, gives the row 10, 3, 400, 150. A
                        // product with no linked lines gets a null linked quantity and 0 as linked
                        // value, because of coalesce.
                        upit += " GROUP BY ad1.sfrProizvod, ad1.sfrSort, ad1.naziv ORDER BY ad1.sfrSort";
                        // The linked value ad2.vrednost is converted with the same kurs row as the
                        // original line, which is joined through d1.datPrometa, so both value
                        // columns use one rate per original document.
                        upit = upit.replace("%valuta%", valuta.equals("") ? " " : "*kurs.jedinica/kurs.srednji");
                        upit = upit.replace("%valutaF%", valuta.equals("") ? " " : " INNER JOIN Kurs kurs ON kurs.datum = d1.datPrometa");
                        upit = upit.replace("%valutaW%", valuta.equals("") ? " " : " kurs.oznValuta=?6 and ");
                        if (!valuta.equals("")) {
                            parametri.put(6, valuta);
                        }
                        // Same empty-unit-list check as the other two branches.
                        if (PzDialogRJ.getAvaliableRjString().equals("")) {
                            throw new PzInfoException(new StringBuilder("Informacija! Došlo je do greške prilikom dobavljanja liste dostupnih radnih jedinica! Pokušajte ponovo!").toString());                            
                        }
                        upit = upit.replace("%listaRj%", PzDialogRJ.getAvaliableRjString());
                        upit = upit.replace("%tipF%", TipDokumentConfig.get().FAKTURA);
                        upit = upit.replace("%tipFR%", TipDokumentConfig.get().FISKALNI_RACUN);
                        upit = upit.replace("%tipFS%", TipDokumentConfig.get().FAKTURA_SERVISA);
                    }
                    // The text is native SQL, so table and column names are passed to the database
                    // as written. The positional parameters collected above are bound in the loop
                    // below.
                    q = em.createNativeQuery(upit);
                    for (Map.Entry<Integer, Object> parametar : parametri.entrySet()) {
                        q.setParameter(parametar.getKey(), parametar.getValue());
                    }
                    // With this EclipseLink hint, getSingleResult returns a ScrollableCursor over
                    // the result instead of a list, which is what the cast on the next line
                    // expects.
                    q.setHint("eclipselink.cursor.scrollable", "True");
                    cursor = (ScrollableCursor) q.getSingleResult();
                    // Prints the row count to standard output.
                    System.out.println("Kursor je nasao faktura" + cursor.size());
                    // Committed only after the cursor has been obtained. An exception before this
                    // point leaves the transaction for done to roll back.
                    em.getTransaction().commit();
                    return null;
                }

                @Override
                protected void done() {
                    try {
                        get();
                        // The branch is chosen by panelRBs1's current selection. In monthly mode
                        // the cursor fills the table, and otherwise it feeds a report.
                        if (panelRBs1.getSelectedValue().equals(PO_MESECIMA)) {
                            // The 26 column names must line up with the 26 columns of the monthly
                            // query.
                            tblTabela.read(cursor, getColumnNames());
                            brDok.setText(Integer.toString(cursor.size()));
                            if (tblTabela.getRowCount() > 0) {
                                // Selecting the first row fires SelectionListener, which fills the
                                // ...A fields for that row. Focus then moves to the table.
                                tblTabela.setRowSelectionInterval(0, 0);
                                tblTabela.requestFocusInWindow();
                                btnDetalji.setFocusable(true);
                                btnDetalji.setEnabled(true);
                            } else {
                                // With no rows Detalji stays disabled, because its handler reads
                                // the selected row's code and name.
                                btnDetalji.setFocusable(false);
                                btnDetalji.setEnabled(false);
                            }
                            //Azuriranje tabele
                            tblTabela.calculateFields();
                            // Runs after calculateFields so that the total sums the freshly
                            // calculated ...U fields.
                            setUkupno();
                            // A blank currency value is shown as "Dinar", and any other choice by
                            // its displayed text.
                            lblTextNapomene.setText(" Vrednosti su izražene u valuti: " + 
                                    (cbValute.getSelectedChoice().getValue().equals("") ? "Dinar" : cbValute.getSelectedChoice().getText()));
                        } else {
                            // Period mode shows a report only when the cursor has rows. Otherwise
                            // it shows a message, parented to this dialog's parent.
                            if (cursor.size() != 0) {
                                showReports();
                            } else {
                                JOptionPane.showMessageDialog(PzDialogProdajaKupcu.this.getParent(),
                                        "Nema podataka za prikazivanje", "Informacija", JOptionPane.INFORMATION_MESSAGE);
                            }
                        }
                    } catch (Exception e) {
                        // Exceptions from get() and from loading the table or report all go to the
                        // shared handler with this dialog as owner.
                        PzMysqlExceptionHandler.handle(PzDialogProdajaKupcu.this, e);
                    } finally {
                        // Runs on success and on failure. It rolls back a transaction still left
                        // open by a failed background step, closes the manager used for this query
                        // and hides the status dialog.
                        if (em.getTransaction().isActive()) {
                            em.getTransaction().rollback();
                        }
                        em.close();
                        PzWorkerDialog.hideStatus();
                    }
                }
            };
            // Starts the background query. actionPerformed returns at once and the dialog stays
            // responsive while the status dialog is shown.
            worker.execute();
        } else if (actionCommand.equals("detalji")) {
            getSession().putParameter("komitent", komitent.getSfrKomitent());
            getSession().putParameter("parameter", "prodaja");
            // Columns 0 and 1 are the product code and name of the selected row, in the
            // getColumnNames order.
            getSession().putParameter("sifraA", tblTabela.getValueAt(tblTabela.getSelectedRow(), 0));
            getSession().putParameter("nazivA", tblTabela.getValueAt(tblTabela.getSelectedRow(), 1));
            // The whole PzChoice is passed, not just its value, so the receiver gets both the
            // currency text and its code.
            getSession().putParameter("valuta", cbValute.getSelectedChoice());
            // rj is passed only when one unit is selected, so the receiver treats an absent rj as
            // all units. This is another literal-caption comparison that must match
            // ODREDJENI_MAGACINI.
            if (panelRBs2.getSelectedValue().equals("Određeni magacin")) {
                getSession().putParameter("rj", rj);
            }
            showDialog(uvidUSadrzaj.class);
        }
    }

    public String[] getColumnNames() {
        return new String[]{"Šifra", "Naziv", "Kol-I", "Kol-II", "Kol-III", "Kol-IV", "Kol-V", "Kol-VI", "Kol-VII", "Kol-VIII", "Kol-IX", "Kol-X", "Kol-XI", "Kol-XII",
                "V-I", "V-II", "V-III", "V-IV", "V-V", "V-VI", "V-VII", "V-VIII", "V-IX", "V-X", "V-XI", "V-XII"};
    }

    /**
     * Adds the twelve calculated ...U fields into dfUkupno. For example, January 1000, March 250.5
     * and every other month 0 gives 1250.5. It is queued with invokeLater, so it runs after the
     * current event finishes and sums whatever the fields hold at that moment.
     */
    private void setUkupno() {
        SwingUtilities.invokeLater(new Runnable() {

            @Override
            public void run() {
                dfUkupno.setVal(dfJanuarU.getVal()
                        + dfFebruarU.getVal()
                        + dfMartU.getVal()
                        + dfAprilU.getVal()
                        + dfMajU.getVal()
                        + dfJunU.getVal()
                        + dfJulU.getVal()
                        + dfAvgustU.getVal()
                        + dfSeptembarU.getVal()
                        + dfOktobarU.getVal()
                        + dfNovembarU.getVal()
                        + dfDecembarU.getVal());
            }
        });
    }

    /**
     * Builds the period report from the open cursor. A list holding the company object, together
     * with the cursor, forms the data source. The report file is chosen by panelRBs3, and the
     * title, subtitle, date, currency note and an empty "reklama" are passed as report parameters.
     */
    private void showReports() throws Exception {
        List<Object> data = new Vector<Object>();
        Date today = PzDateUtility.getCurrentDate();
        // The same data list is filled with PzFirma.getFirma() further down, after the data source
        // has been built around it.
        PzDataSourceExtended ds = new PzDataSourceExtended(data, cursor);

        ds.setAdapter(new PzResultSetDataSourceAdapter());

        // The title shows the customer code in brackets followed by the customer name. It is also
        // passed to createAndShowReport as its last argument.
        String title = new StringBuilder("PREGLED PRODAJE ARTIKALA KUPCU: [  ").
                append(komitent.getSfrKomitent()).
                append(" ] ").
                append(komitent.getNaziv()).toString();
        // The subtitle comes from the date fields at report time. These are the same fields that
        // supplied ?2 and ?3 to the query just run.
        String subtitle = new StringBuilder("u periodu od ").
                append(PzDateUtility.formatDate(dfPocetniDatum.getVal())).
                append(" do ").
                append(PzDateUtility.formatDate(dfKrajnjiDatum.getVal())).toString();

        String fname = "";
        String valuta = new StringBuilder("Vrednosti su izražene u valuti: ").
                append(cbValute.getSelectedChoice().getValue().equals("") ? "Dinar" : cbValute.getSelectedChoice().getText()).toString();
        
        // The detailed report file matches the seven-column detailed query, and the summary file
        // matches the six-column summary query.
        if (panelRBs3.getSelectedValue().equals(DETALJNI_PREGLED)) {
            fname = "rs/evvinor/analitike/resource/reports/compiled/prodaja.kupcu.detaljno.jasper";
        } else {
            fname = "rs/evvinor/analitike/resource/reports/compiled/prodaja.kupcu.zbirno.jasper";
        }
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("title", title);
        params.put("subtitle", subtitle);
        params.put("datum", today);
        params.put("reklama", "");
        params.put("valuta", valuta);
        data.add(PzFirma.getFirma());
        
        // The compiled report is located through the class loader from the chosen fname.
        PzReportManager.createAndShowReport(this, ds, getClass().getClassLoader().getResource(fname), params, title);
    }

    /**
     * The only place komitent is assigned. Entities of other types are ignored, and a Komitent
     * also fills the code and name fields.
     */
    @Override
    public void setEntity(PzEntity entity, Component component) {
        if (entity instanceof Komitent) {
            komitent = (Komitent) entity;
            if (komitent != null) {
                tfSifra.setVal(komitent.getSfrKomitent());
                tfNazivKupca.setVal(komitent.getNaziv());
            }
        }
    }

    /**
     * A new listener instance is created on each call. initGUI calls this once.
     */
    private SelectionListener getSelectionListener() {
        return new SelectionListener();
    }

    /**
     * Copies the twelve value columns of the newly selected row into the ...A fields.
     */
    private class SelectionListener implements ListSelectionListener {

        @Override
        public void valueChanged(ListSelectionEvent e) {
            // Skips intermediate events while a selection is still changing, and skips events with
            // no selected row, so getValueAt is never called with row -1.
            if (e.getValueIsAdjusting() || tblTabela.getSelectedRow() < 0) {
                return;
            }
            // Column 14 is V-I. For a row whose V-III column holds 300, the step three lines below
            // puts 300 into dfMartA.
            dfJanuarA.setVal(tblTabela.getValueAt(tblTabela.getSelectedRow(), 14));
            dfFebruarA.setVal(tblTabela.getValueAt(tblTabela.getSelectedRow(), 15));
            dfMartA.setVal(tblTabela.getValueAt(tblTabela.getSelectedRow(), 16));
            dfAprilA.setVal(tblTabela.getValueAt(tblTabela.getSelectedRow(), 17));
            dfMajA.setVal(tblTabela.getValueAt(tblTabela.getSelectedRow(), 18));
            dfJunA.setVal(tblTabela.getValueAt(tblTabela.getSelectedRow(), 19));
            dfJulA.setVal(tblTabela.getValueAt(tblTabela.getSelectedRow(), 20));
            dfAvgustA.setVal(tblTabela.getValueAt(tblTabela.getSelectedRow(), 21));
            dfSeptembarA.setVal(tblTabela.getValueAt(tblTabela.getSelectedRow(), 22));
            dfOktobarA.setVal(tblTabela.getValueAt(tblTabela.getSelectedRow(), 23));
            dfNovembarA.setVal(tblTabela.getValueAt(tblTabela.getSelectedRow(), 24));
            dfDecembarA.setVal(tblTabela.getValueAt(tblTabela.getSelectedRow(), 25));
        }
    }

    /**
     * Sets all 25 month-panel figures to 0.0: twelve ...A fields, twelve ...U fields and dfUkupno.
     * It is called when switching to period mode and before each monthly query.
     */
    private void clean() {
        dfJanuarA.setVal(0.0);
        dfJanuarU.setVal(0.0);
        dfFebruarA.setVal(0.0);
        dfFebruarU.setVal(0.0);
        dfMartA.setVal(0.0);
        dfMartU.setVal(0.0);
        dfAprilA.setVal(0.0);
        dfAprilU.setVal(0.0);
        dfMajA.setVal(0.0);
        dfMajU.setVal(0.0);
        dfJunA.setVal(0.0);
        dfJunU.setVal(0.0);
        dfJulA.setVal(0.0);
        dfJulU.setVal(0.0);
        dfAvgustA.setVal(0.0);
        dfAvgustU.setVal(0.0);
        dfSeptembarA.setVal(0.0);
        dfSeptembarU.setVal(0.0);
        dfOktobarA.setVal(0.0);
        dfOktobarU.setVal(0.0);
        dfNovembarA.setVal(0.0);
        dfNovembarU.setVal(0.0);
        dfDecembarA.setVal(0.0);
        dfDecembarU.setVal(0.0);
        dfUkupno.setVal(0.0);
    }

    /**
     * Changes only the enabled look of the 24 month labels and lblUkupno. The figure fields
     * themselves stay read-only and unfocusable as set in initGUI. It is called with false at
     * construction and in period mode, and with true in monthly mode.
     */
    public void setEnabledAndFokusabled(boolean enabled) {
        lblJanuarA.setEnabled(enabled);
        lblJanuarU.setEnabled(enabled);
        lblFebruarA.setEnabled(enabled);
        lblFebruarU.setEnabled(enabled);
        lblMartA.setEnabled(enabled);
        lblMartU.setEnabled(enabled);
        lblAprilA.setEnabled(enabled);
        lblAprilU.setEnabled(enabled);
        lblMajA.setEnabled(enabled);
        lblMajU.setEnabled(enabled);
        lblJunA.setEnabled(enabled);
        lblJunU.setEnabled(enabled);
        lblJulA.setEnabled(enabled);
        lblJulU.setEnabled(enabled);
        lblAvgustA.setEnabled(enabled);
        lblAvgustU.setEnabled(enabled);
        lblSeptembarA.setEnabled(enabled);
        lblSeptembarU.setEnabled(enabled);
        lblOktobarA.setEnabled(enabled);
        lblOktobarU.setEnabled(enabled);
        lblNovembarA.setEnabled(enabled);
        lblNovembarU.setEnabled(enabled);
        lblDecembarA.setEnabled(enabled);
        lblDecembarU.setEnabled(enabled);
        lblUkupno.setEnabled(enabled);
    }

    /**
     * Fills the pocX and krajX strings with the inclusive first and last day of each month of
     * godina, in year-MM-dd form. February ends on the 29th when godina is divisible by 4 and on
     * the 28th otherwise. Because the monthly query uses >= and <= on these bounds, a line dated
     * on the last day of a month counts only in that month.
     */
    private void setDatum(int godina) {
        // The year text is the same for all 24 strings, so each month differs only in its -MM-dd
        // suffix.
        String god = Integer.toString(godina);
        pocJan = god + "-01-01";
        krajJan = god + "-01-31";
        pocFeb = god + "-02-01";
        if (godina % 4 == 0) {
            krajFeb = god + "-02-29";
        } else {
            krajFeb = god + "-02-28";
        }
        pocMart = god + "-03-01";
        krajMart = god + "-03-31";
        pocApr = god + "-04-01";
        krajApr = god + "-04-30";
        pocMaj = god + "-05-01";
        krajMaj = god + "-05-31";
        pocJun = god + "-06-01";
        krajJun = god + "-06-30";
        pocJul = god + "-07-01";
        krajJul = god + "-07-31";
        pocAvg = god + "-08-01";
        krajAvg = god + "-08-31";
        pocSep = god + "-09-01";
        krajSep = god + "-09-30";
        pocOkt = god + "-10-01";
        krajOkt = god + "-10-31";
        pocNov = god + "-11-01";
        krajNov = god + "-11-30";
        pocDec = god + "-12-01";
        krajDec = god + "-12-31";
    }

    /**
     * Returns an instance made with the no-op constructor below. That instance has no components
     * and no month strings.
     */
    public static Object getGUIBuilderInstance() {
        return new PzDialogProdajaKupcu(Boolean.FALSE);
    }

    /**
     * Calls only the implicit super constructor. None of initGUI, setDatum or postInit runs, so
     * every component field stays null and no method that touches them may be called on such an
     * instance.
     */
    public PzDialogProdajaKupcu(Boolean initGUI) {
    }

    /**
     * Closes the cursor from the last query before the window goes away. Setting it to null means
     * a second dispose does not close it again.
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

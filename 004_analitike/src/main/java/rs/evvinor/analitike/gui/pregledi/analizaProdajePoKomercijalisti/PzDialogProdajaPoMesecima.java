/*
 * Builds a monthly sales report per client and product for clients linked to a 'KOMERC' client
 * group, and shows it through a compiled report. The dialog collects a period, a quantity or value
 * mode, an optional foreign currency and either all products or one product. Pressing the confirm
 * button runs a SwingWorker whose background step fills a native SQL template with these choices
 * and opens an EclipseLink scrollable cursor; its done step then either reports that nothing was
 * found or passes the cursor to showReports. The twelve month-bound fields are shared state:
 * setDatum must fill them before the query string is concatenated. The cursor field is shared by
 * the worker, showReports and window closing.
 */
package rs.evvinor.analitike.gui.pregledi.analizaProdajePoKomercijalisti;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.WindowEvent;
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
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingWorker;

import org.eclipse.persistence.queries.ScrollableCursor;
import org.jdesktop.application.Application;

import rs.evvinor.db.PzEntity;
import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.commons.PzFirma;
import rs.evvinor.db.entity.Artikal;
import rs.evvinor.db.entity.Valuta;
import rs.evvinor.exceptions.PzInfoException;
import rs.evvinor.globals.TipDokumentConfig;
import rs.evvinor.reports.PzReportManager;
import rs.evvinor.reports.engine.standard.PzDataSourceExtended;
import rs.evvinor.reports.engine.standard.PzResultSetDataSourceAdapter;
import rs.evvinor.sifarnici.gui.PzDialogArtikliExtended;
import rs.evvinor.sifarnici.gui.PzDialogRJ;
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
import rs.evvinor.util.PzDateUtility;

/**
 * Extends PzDialog and registers itself as the action listener of the confirm button, so
 * actionPerformed receives that button's events. It keeps the last fetched cursor open between
 * runs and closes it only when a new run starts or the window closes. It keeps the last product
 * handed to setEntity so that the report title can name it.
 */
public class PzDialogProdajaPoMesecima extends PzDialog {

    // <editor-fold defaultstate="collapsed" desc="Constants">
    private static final String KOLICINSKI = "Količinski";
    /**
     * Label of the value mode. The code only tests the mode against KOLICINSKI, so any other
     * selection, this one included, takes the value-mode query and report.
     */
    private static final String VREDONOSNO = "Vredonosno";
    /**
     * The product radio group holds these two values. The group's listener, the worker and
     * showReports compare its selection against them by equals, so changing the text here changes
     * every comparison at once.
     */
    private static final String SVI_PROIZVODI = "Svi proizvodi";
    /**
     * When this option is selected, the query gets an a.sfrProizvod = ?1 filter bound to the code
     * field, and the report title is built from entArt.
     */
    private static final String IZABRANI_PRO = "Izabrani proizvod";
    // </editor-fold>
    // <editor-fold defaultstate="collapsed" desc="Fields">
    private PzPanel mainPanel;
    /**
     * Titled panel that holds the start and end date fields in a two-by-two grid of labels and
     * fields.
     */
    private PzPanel pnlPeriod;
    /**
     * Mode selector. Its value picks both the SQL template in doInBackground and the compiled
     * report file in showReports, so the two always follow the same mode.
     */
    private PzRadioGroup<String> pnlNacin;
    private JButton btnPotvrdi;
    /**
     * Shows the name of the chosen product. Only setEntity writes it, because the field is neither
     * editable nor focusable.
     */
    private PzTextField tfNaziv;
    /**
     * State indicator bound to tfSifra in initGUI. It is enabled only while the single-product
     * option is selected.
     */
    private PzFieldIndikator indSifra;
    /**
     * Product code field tied to Artikal. Its value is bound to the ?1 query parameter when a
     * single product is chosen.
     */
    private PzTextField tfSifra;
    private JLabel lblSifra;
    private PzPanel pnlFields;
    /**
     * Selects between all products and one product. Its listener turns the code field and the
     * indicator on and off.
     */
    private PzRadioGroup<String> pnlProizvod;
    /**
     * End of the period. Its toString value is pasted into the query as the upper date limit, and
     * the formatted value appears in the report subtitle.
     */
    private PzDateField dfKrajnji;
    private JLabel lblKrajnji;
    /**
     * Start of the period. Besides giving the lower date limit, its first four characters give the
     * year from which setDatum builds the twelve month columns.
     */
    private PzDateField dfPocetni;
    private JLabel lblPocetni;
    private PzPanel pnlValuta;
    /**
     * Currency choice. The first entry has an empty value and means no conversion. Any other value
     * is an oznValuta code that is pasted into the query's kurs filter.
     */
    private PzComboBox cbValuta;

    /**
     * Last Artikal passed to setEntity, or null if none was passed. showReports reads its code and
     * name for the title when a single product is selected.
     */
    private Artikal entArt;

    /**
     * Scrollable result of the latest run. It is closed before a new run replaces it and when the
     * window closes. Between those points showReports reads it through the report data source.
     */
    private ScrollableCursor cursor;

    /**
     * Start and end bounds of each month as yyyy-MM-dd text, for example 2023-01-01 and
     * 2023-01-31. They are empty only until the constructor's setDatum call, and each run rewrites
     * them for the start date's year before the query concatenates them.
     */
    private String pocJan = "", krajJan = "";
    /**
     * February's end bound is the only bound that depends on the year. setDatum picks day 29 or 28
     * by the divisibility rule it applies.
     */
    private String pocFeb = "", krajFeb = "";
    private String pocMart = "", krajMart = "";
    private String pocApr = "", krajApr = "";
    private String pocMaj = "", krajMaj = "";
    private String pocJun = "", krajJun = "";
    private String pocJul = "", krajJul = "";
    private String pocAvg = "", krajAvg = "";
    private String pocSep = "", krajSep = "";
    private String pocOkt = "", krajOkt = "";
    private String pocNov = "", krajNov = "";
    private String pocDec = "", krajDec = "";
    // </editor-fold>

    public PzDialogProdajaPoMesecima(JFrame frame) {
        // The parent frame goes to PzDialog before any component exists.
        super(frame);
        // Creates every component, cbValuta included. postInit fills that combo, so this call has
        // to come first.
        initGUI();
        // Gives the month bounds a value for the current year right away. Each run sets them again
        // from the start date, so these values only hold until the first confirmation.
        setDatum(PzDateUtility.getCurrentYear());
        // Runs after initGUI because it adds items to cbValuta, which initGUI creates.
        postInit();
    }

    /**
     * Loads every Valuta entity with a JPQL query and adds one choice per currency, after an empty
     * first entry. Each choice shows naziv and carries oznValuta as its value. The worker reads
     * that value to decide whether to convert amounts, and showReports reads it to label the
     * currency.
     */
    private void postInit() {
        // A plain JPQL select over the Valuta entity with no filter or ordering, so the combo
        // lists currencies in whatever order the result list returns them.
        Query q = PzEntityManager.getEm()
                .createQuery("Select v from Valuta v");
        Iterator<Valuta> i = q.getResultList().iterator();
        // The empty choice comes first, so it is the default. Its value "" makes the worker
        // replace the three currency tokens with blanks and makes showReports label the values as
        // "Dinar".
        cbValuta.addItem(new PzChoice("", ""));
        while (i.hasNext()) {
            Valuta v = i.next();
            // Text is the currency name shown to the user, and value is the code used in
            // kurs.oznValuta='...'. Both are read from the selected choice later.
            cbValuta.addItem(new PzChoice(v.getNaziv(), v.getOznValuta()));
        }
    }

    /**
     * Builds the whole layout inside one try. An exception anywhere goes to
     * PzMysqlExceptionHandler instead of escaping the constructor, so setDatum and postInit still
     * run afterwards.
     */
    private void initGUI() {
        try {
            BorderLayout bLayout = new BorderLayout();
            setLayout(bLayout);
            this.setTitle("Pregled prodaje po mesecima");
            {
                
                // Root panel with gradient painting. The child panels below are made non-opaque so
                // this background shows through them.
                mainPanel = new PzPanel();
                mainPanel.setPaintGradient(true);
                GridBagLayout mainPanelLayout = new GridBagLayout();
                getContentPane().add(mainPanel, BorderLayout.CENTER);
                // The main grid has three rows (period, mode and currency; product choice and
                // fields; button) and three columns. The 0.1 weight on the last row and column
                // takes any extra space, which keeps the other cells at their set sizes.
                mainPanelLayout.rowWeights = new double[] {0.0, 0.0, 0.1};
                mainPanelLayout.rowHeights = new int[] {7, 74, 7};
                mainPanelLayout.columnWeights = new double[] {0.0, 0.0, 0.1};
                // Widths 228 and 130 fix the first two columns. The 7-pixel third column holds the
                // currency panel and the right-hand side of the product fields.
                mainPanelLayout.columnWidths = new int[] {228, 130, 7};
                mainPanel.setLayout(mainPanelLayout);
                {
                    pnlPeriod = new PzPanel();
                    GridBagLayout pnlPeriodLayout = new GridBagLayout();
                    // Period panel at cell (0,0). Its 10-pixel top and left insets set it off from
                    // the dialog edge.
                    mainPanel.add(pnlPeriod, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(10, 10, 0, 0), 0, 0));
                    pnlPeriod.setBorder(BorderFactory.createTitledBorder("Period pregleda"));
                    // Two rows, one for the start date and one for the end date. Column 0 holds
                    // labels 81 pixels wide and column 1 holds the fields.
                    pnlPeriodLayout.rowWeights = new double[] {0.0, 0.1};
                    pnlPeriodLayout.rowHeights = new int[] {7, 7};
                    pnlPeriodLayout.columnWeights = new double[] {0.0, 0.1};
                    pnlPeriodLayout.columnWidths = new int[] {81, 7};
                    pnlPeriod.setLayout(pnlPeriodLayout);
                    {
                        lblPocetni = new JLabel();
                        pnlPeriod.add(lblPocetni, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 3, 0), 0, 0));
                        // The name is the key through which the resource map injection at the end
                        // of initGUI supplies this label's text. Renaming it breaks that lookup.
                        lblPocetni.setName("lblPocetni");
                    }
                    {
                        dfPocetni = new PzDateField();
                        pnlPeriod.add(dfPocetni, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 3, 10), 0, 0));
                        // The start date defaults to January 1 of the current year. No default is
                        // set for the end date here.
                        dfPocetni.setVal(PzDateUtility.getFirstDayOfCurrentYear());
                    }
                    {
                        lblKrajnji = new JLabel();
                        pnlPeriod.add(lblKrajnji, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 3, 0), 0, 0));
                        // Named for resource injection in the same way as lblPocetni.
                        lblKrajnji.setName("lblKrajnji");
                    }
                    {
                        dfKrajnji = new PzDateField();
                        pnlPeriod.add(dfKrajnji, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 10), 0, 0));
                    }
                }
                {
                    // Two options stacked vertically by a Y_AXIS BoxLayout. The group is placed in
                    // cell (1,0), next to the period panel.
                    pnlNacin = new PzRadioGroup<String>(new String[] {KOLICINSKI, VREDONOSNO});
                    BoxLayout panelRBs1Layout = new BoxLayout(pnlNacin, javax.swing.BoxLayout.Y_AXIS);
                    pnlNacin.setLayout(panelRBs1Layout);
                    mainPanel.add(pnlNacin, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(10, 0, 0, 0), 0, 0));
                    pnlNacin.setBorder(BorderFactory.createTitledBorder("Način pregleda"));
                    // Quantity mode is the default, so confirming without a change runs the
                    // quantity query and the quantity report.
                    pnlNacin.setSelectedValue(KOLICINSKI);
                    // Non-opaque, so the root panel's gradient shows behind the radio buttons.
                    pnlNacin.setOpaque(false);
                }
                {
                    // Currency panel in cell (2,0), the top-right cell. Its combo sits in the
                    // middle row and spans all three columns.
                    pnlValuta = new PzPanel();
                    mainPanel.add(pnlValuta, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(10, 0, 0, 10), 0, 0));
                    GridBagLayout pnlValutaLayout = new GridBagLayout();
                    pnlValuta.setBorder(BorderFactory.createTitledBorder("Izbor strane valute"));
                    pnlValutaLayout.rowWeights = new double[] {0.0, 0.0, 0.0};
                    pnlValutaLayout.rowHeights = new int[] {7, 17, 7};
                    pnlValutaLayout.columnWeights = new double[] {0.1, 0.1, 0.1};
                    pnlValutaLayout.columnWidths = new int[] {7, 7, 7};
                    // Equal 0.1 column weights share the width among the three columns. The combo
                    // spans all of them, so it fills the panel across.
                    pnlValuta.setLayout(pnlValutaLayout);
                    pnlValuta.setOpaque(false);
                    {
                        cbValuta = new PzComboBox();
                        pnlValuta.add(cbValuta, new GridBagConstraints(0, 1, 3, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                    }
                }
                {
                    // Product choice in cell (0,1) below the period panel. It defaults to all
                    // products, which matches the disabled code field set up below.
                    pnlProizvod = new PzRadioGroup<String>(new String[] {SVI_PROIZVODI, IZABRANI_PRO});
                    BoxLayout panelRBs1Layout = new BoxLayout(pnlProizvod, javax.swing.BoxLayout.Y_AXIS);
                    pnlProizvod.setLayout(panelRBs1Layout);
                    mainPanel.add(pnlProizvod, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 10, 0, 0), 0, 0));
                    pnlProizvod.setBorder(BorderFactory.createTitledBorder("Izbor proizvoda"));
                    pnlProizvod.setSelectedValue(SVI_PROIZVODI);
                    pnlProizvod.setOpaque(false);
                    // The listener keeps the code field's editability in line with the selection.
                    // Entering a code is only possible while a single product is chosen.
                    pnlProizvod.addRadioGroupListener(new PzRadioGroupListener() {

                        @Override
                        public void selectionChanged(PzRadioGroupEvent evt) {
                            // Only SELECTED events act. A radio group also reports the deselection
                            // of the other option, and handling that event too would toggle the
                            // field twice.
                            if (evt.getStateChange() == ItemEvent.SELECTED) {
                                if (evt.getValue().equals(SVI_PROIZVODI)) {
                                    // All products: the code field can be neither focused nor
                                    // edited, and the indicator is disabled. Any value already
                                    // entered stays in the field but is not used, because the
                                    // query filter is added only for IZABRANI_PRO.
                                    tfSifra.setFocusable(false);
                                    tfSifra.setEditable(false);
                                    indSifra.setEnabled(false);
                                } else if (evt.getValue().equals(IZABRANI_PRO)) {
                                    // Single product: the code field becomes focusable and
                                    // editable, and the indicator is enabled, so a product can be
                                    // entered.
                                    tfSifra.setFocusable(true);
                                    tfSifra.setEditable(true);
                                    indSifra.setEnabled(true);
                                }
                            }
                        }
                    });
                }
                {
                    // Fields panel in cell (1,1), spanning two columns under the mode and currency
                    // panels. Code label, code field and indicator sit in row 1, and the name
                    // field fills row 2 across three columns.
                    pnlFields = new PzPanel();
                    GridBagLayout pnlFieldsLayout = new GridBagLayout();
                    mainPanel.add(pnlFields, new GridBagConstraints(1, 1, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 10), 0, 0));
                    pnlFieldsLayout.rowWeights = new double[] {0.0, 0.0, 0.0, 0.1};
                    pnlFieldsLayout.rowHeights = new int[] {11, 7, 20, 7};
                    pnlFieldsLayout.columnWeights = new double[] {0.0, 0.0, 0.1, 0.0};
                    // A 17-pixel spacer column comes first, then 72 pixels for the label. The
                    // 187-pixel field column carries the only weight, and the last column is for
                    // the indicator.
                    pnlFieldsLayout.columnWidths = new int[] {17, 72, 187, 7};
                    pnlFields.setLayout(pnlFieldsLayout);
                    {
                        lblSifra = new JLabel();
                        pnlFields.add(lblSifra, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                        // Named so that resource injection can supply the label text.
                        lblSifra.setName("lblSifra");
                    }
                    {
                        tfSifra = new PzTextField();
                        pnlFields.add(tfSifra, new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 3, 0), 0, 0));
                        // Ties the field to the Artikal entity and to PzDialogArtikliExtended
                        // through the PzTextField foreign-key setup. Its value is what the worker
                        // later binds as ?1.
                        tfSifra.setFKField(Artikal.class, PzDialogArtikliExtended.class, true, null);
                        // Starts not focusable and not editable, to match the default
                        // SVI_PROIZVODI selection. Only the radio group listener changes these two
                        // flags.
                        tfSifra.setFocusable(false);
                        tfSifra.setEditable(false);
                    }
                    {
                        indSifra = new PzFieldIndikator();
                        pnlFields.add(indSifra, new GridBagConstraints(3, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.VERTICAL, new Insets(0, 5, 0, 0), 0, 0));
                        // Disabled at the start for the same reason as tfSifra. The listener
                        // enables it together with the field.
                        indSifra.setEnabled(false);
                    }
                    {
                        tfNaziv = new PzTextField();
                        pnlFields.add(tfNaziv, new GridBagConstraints(1, 2, 3, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 3, 0), 0, 0));
                        // The name field is for display only. setEntity fills it with the name of
                        // the chosen Artikal.
                        tfNaziv.setFocusable(false);
                        tfNaziv.setEditable(false);
                    }
                }
                {
                    // Confirm button in cell (2) of column 0, anchored east, with a fixed 144x36
                    // preferred size.
                    btnPotvrdi = new PzButton();
                    mainPanel.add(btnPotvrdi, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
                    btnPotvrdi.setFont(new Font("Tahoma",Font.BOLD,12));
                    btnPotvrdi.setText("Potvrdi");
                    // The icon is loaded from the classpath through the class loader, so the path
                    // is given without a leading slash.
                    btnPotvrdi.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/analitike/resource/img/check.png")));
                    btnPotvrdi.setPreferredSize(new Dimension(144, 36));
                    // actionPerformed starts a report run only for the command "ok".
                    btnPotvrdi.setActionCommand("ok");
                    // The dialog is its own listener, so the cast to PzButton in actionPerformed
                    // holds for this button.
                    btnPotvrdi.addActionListener(this);
                }
            }
            // Links the indicator to the code field. This runs after both are created, because
            // each is built in its own block above.
            tfSifra.setStateIndikator(indSifra);
            // pack lays out the components. setSize further down then replaces the packed size
            // with a fixed 500 by 259.
            pack();
            this.setResizable(false);
            // Together with setResizable(false), this keeps the dialog at its fixed size.
            this.setRestorable(false);
            this.setSize(500, 259);
            // Uses the application's ResourceMap for this class to inject properties into named
            // components in the content pane. This is how the three labels named above get their
            // text.
            Application.getInstance().getContext().getResourceMap(getClass()).injectComponents(getContentPane());
        } catch (Exception e) {
            // A layout or resource failure is reported with this dialog as parent, and
            // construction continues.
            PzMysqlExceptionHandler.handle(this, e);
        }
    }

    /**
     * Handles the confirm button. It takes an EntityManager, shows a wait dialog, and starts a
     * SwingWorker. The worker builds and runs the query off the event thread, then checks the
     * result on the event thread and shows the report. The wait dialog is shown before execute, so
     * it is up while the query runs. done hides it on the empty and the error paths.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        // Casts without checking. Only btnPotvrdi registers this dialog as a listener, and it is a
        // PzButton.
        final PzButton button = (PzButton)e.getSource();
        String actionCommand = button.getActionCommand();
        if (actionCommand.equals("ok")) {
            // One EntityManager per click, shared by both worker steps. done closes it in its
            // finally block, so the next click takes a fresh one.
            final EntityManager em = PzEntityManager.getEm();
            // Realizacija pregleda u novom threadu
            final SwingWorker<Object, Object> worker1 = new SwingWorker<Object, Object>() {

                // Runs on the worker thread. It opens a transaction, closes the previous cursor,
                // assembles the SQL text, runs it as a native query with a scrollable-cursor hint,
                // and commits. Any exception thrown here is held by the SwingWorker and comes back
                // out of get() in done.
                @Override
                protected Object doInBackground() throws Exception {
                    // The transaction is committed only after the cursor is open. If a step before
                    // the commit throws, the transaction stays active and done rolls it back.
                    em.getTransaction().begin();
                    // Closes the previous run's cursor before the field is overwritten. Otherwise
                    // the old cursor would stay open with no reference left to close it.
                    if (cursor != null) {
                        cursor.close();
                    }
                    String upit = "";
                    Query q = null;
                    // The selected currency code, or "" for the empty first entry. It decides
                    // below whether the three currency tokens get conversion text or blanks.
                    String valuta = cbValuta.getSelectedChoice().getValue().toString();
                    // Reads the year from the first four characters of the start date's toString
                    // and rebuilds the month bounds before the query text concatenates them. For a
                    // start date of 2023-03-15 the columns run from 2023-01-01 to 2023-12-31. If
                    // those four characters are not digits, parseInt throws and done reports the
                    // error.
                    setDatum(Integer.parseInt(dfPocetni.getVal().toString().substring(0, 4)));
                    // Quantity mode builds twelve SUM(CASE) columns, one per month. A line counts
                    // only for document types F, FS, FR and FI, and only when d1.datum lies inside
                    // that month's bounds. ad2 sums the lines of documents whose original is d1,
                    // with the same product and price, and that kolicina is subtracted. When no such
                    // line exists, ad2.kolicina is null and the full quantity counts: sold 10 with
                    // a linked 3 gives 7 in that month, and with no link it gives 10. Rows outside
                    // the month add 0. The %...% tokens and the ':datumOd'/':datumDo' markers are
                    // text placeholders replaced below, not JPA parameters.
                    if (pnlNacin.getSelectedValue().equals(KOLICINSKI)) {
                        //izvodi selekt za kolicinsko
                        upit = "SELECT kGrupa.naziv, k.sfrKomitent, k.naziv, a.jedMere, sum(CASE WHEN(( d1.tip = '%tipF%' or d1.tip = '%tipFS%' or d1.tip = '%tipFR%' or d1.tip = '%tipFI%' ) AND d1.datum>='" + pocJan + "' AND d1.datum<='" + krajJan + "' AND ad2.kolicina is null) THEN ad1.kolicina " +
                                "WHEN((" + " d1.tip = '%tipF%' or d1.tip = '%tipFS%' or d1.tip = '%tipFR%' or d1.tip = '%tipFI%' " + ") AND d1.datum>='" + pocJan + "' AND d1.datum<='" + krajJan + "' AND ad2.kolicina is not null) THEN ad1.kolicina-ad2.kolicina " +
                                "ELSE 0 END), sum(CASE " +
                                "WHEN((" + " d1.tip = '%tipF%' or d1.tip = '%tipFS%' or d1.tip = '%tipFR%' or d1.tip = '%tipFI%' " + ") AND d1.datum>='" + pocFeb + "' AND d1.datum<='" + krajFeb + "' AND ad2.kolicina is null) THEN ad1.kolicina " +
                                "WHEN((" + " d1.tip = '%tipF%' or d1.tip = '%tipFS%' or d1.tip = '%tipFR%' or d1.tip = '%tipFI%' " + ") AND d1.datum>='" + pocFeb + "' AND d1.datum<='" + krajFeb + "' AND ad2.kolicina is not null) THEN ad1.kolicina-ad2.kolicina " +
                                "ELSE 0 END), sum(CASE " +
                                "WHEN((" + " d1.tip = '%tipF%' or d1.tip = '%tipFS%' or d1.tip = '%tipFR%' or d1.tip = '%tipFI%' " + ") AND d1.datum>='" + pocMart + "' AND d1.datum<='" + krajMart + "' AND ad2.kolicina is null) THEN ad1.kolicina " +
                                "WHEN((" + " d1.tip = '%tipF%' or d1.tip = '%tipFS%' or d1.tip = '%tipFR%' or d1.tip = '%tipFI%' " + ") AND d1.datum>='" + pocMart + "' AND d1.datum<='" + krajMart + "' AND ad2.kolicina is not null) THEN ad1.kolicina-ad2.kolicina " +
                                "ELSE 0 END), sum(CASE " +
                                "WHEN((" + " d1.tip = '%tipF%' or d1.tip = '%tipFS%' or d1.tip = '%tipFR%' or d1.tip = '%tipFI%' " + ") AND d1.datum>='" + pocApr + "' AND d1.datum<='" + krajApr + "' AND ad2.kolicina is null) THEN ad1.kolicina " +
                                "WHEN((" + " d1.tip = '%tipF%' or d1.tip = '%tipFS%' or d1.tip = '%tipFR%' or d1.tip = '%tipFI%' " + ") AND d1.datum>='" + pocApr + "' AND d1.datum<='" + krajApr + "' AND ad2.kolicina is not null) THEN ad1.kolicina-ad2.kolicina " +
                                "ELSE 0 END), sum(CASE " +
                                "WHEN((" + " d1.tip = '%tipF%' or d1.tip = '%tipFS%' or d1.tip = '%tipFR%' or d1.tip = '%tipFI%' " + ") AND d1.datum>='" + pocMaj + "' AND d1.datum<='" + krajMaj + "' AND ad2.kolicina is null) THEN ad1.kolicina " +
                                "WHEN((" + " d1.tip = '%tipF%' or d1.tip = '%tipFS%' or d1.tip = '%tipFR%' or d1.tip = '%tipFI%' " + ") AND d1.datum>='" + pocMaj + "' AND d1.datum<='" + krajMaj + "' AND ad2.kolicina is not null) THEN ad1.kolicina-ad2.kolicina " +
                                "ELSE 0 END), sum(CASE " +
                                "WHEN((" + " d1.tip = '%tipF%' or d1.tip = '%tipFS%' or d1.tip = '%tipFR%' or d1.tip = '%tipFI%' " + ") AND d1.datum>='" + pocJun + "' AND d1.datum<='" + krajJun + "' AND ad2.kolicina is null) THEN ad1.kolicina " +
                                "WHEN((" + " d1.tip = '%tipF%' or d1.tip = '%tipFS%' or d1.tip = '%tipFR%' or d1.tip = '%tipFI%' " + ") AND d1.datum>='" + pocJun + "' AND d1.datum<='" + krajJun + "' AND ad2.kolicina is not null) THEN ad1.kolicina-ad2.kolicina " +
                                "ELSE 0 END), sum(CASE " +
                                "WHEN((" + " d1.tip = '%tipF%' or d1.tip = '%tipFS%' or d1.tip = '%tipFR%' or d1.tip = '%tipFI%' " + ") AND d1.datum>='" + pocJul + "' AND d1.datum<='" + krajJul + "' AND ad2.kolicina is null) THEN ad1.kolicina " +
                                "WHEN((" + " d1.tip = '%tipF%' or d1.tip = '%tipFS%' or d1.tip = '%tipFR%' or d1.tip = '%tipFI%' " + ") AND d1.datum>='" + pocJul + "' AND d1.datum<='" + krajJul + "' AND ad2.kolicina is not null) THEN ad1.kolicina-ad2.kolicina " +
                                "ELSE 0 END), sum(CASE " +
                                "WHEN((" + " d1.tip = '%tipF%' or d1.tip = '%tipFS%' or d1.tip = '%tipFR%' or d1.tip = '%tipFI%' " + ") AND d1.datum>='" + pocAvg + "' AND d1.datum<='" + krajAvg + "' AND ad2.kolicina is null) THEN ad1.kolicina " +
                                "WHEN((" + " d1.tip = '%tipF%' or d1.tip = '%tipFS%' or d1.tip = '%tipFR%' or d1.tip = '%tipFI%' " + ") AND d1.datum>='" + pocAvg + "' AND d1.datum<='" + krajAvg + "' AND ad2.kolicina is not null) THEN ad1.kolicina-ad2.kolicina " +
                                "ELSE 0 END), sum(CASE " +
                                "WHEN((" + " d1.tip = '%tipF%' or d1.tip = '%tipFS%' or d1.tip = '%tipFR%' or d1.tip = '%tipFI%' " + ") AND d1.datum>='" + pocSep + "' AND d1.datum<='" + krajSep + "' AND ad2.kolicina is null) THEN ad1.kolicina " +
                                "WHEN((" + " d1.tip = '%tipF%' or d1.tip = '%tipFS%' or d1.tip = '%tipFR%' or d1.tip = '%tipFI%' " + ") AND d1.datum>='" + pocSep + "' AND d1.datum<='" + krajSep + "' AND ad2.kolicina is not null) THEN ad1.kolicina-ad2.kolicina " +
                                "ELSE 0 END), sum(CASE " +
                                "WHEN((" + " d1.tip = '%tipF%' or d1.tip = '%tipFS%' or d1.tip = '%tipFR%' or d1.tip = '%tipFI%' " + ") AND d1.datum>='" + pocOkt + "' AND d1.datum<='" + krajOkt + "' AND ad2.kolicina is null) THEN ad1.kolicina " +
                                "WHEN((" + " d1.tip = '%tipF%' or d1.tip = '%tipFS%' or d1.tip = '%tipFR%' or d1.tip = '%tipFI%' " + ") AND d1.datum>='" + pocOkt + "' AND d1.datum<='" + krajOkt + "' AND ad2.kolicina is not null) THEN ad1.kolicina-ad2.kolicina " +
                                "ELSE 0 END), sum(CASE " +
                                "WHEN((" + " d1.tip = '%tipF%' or d1.tip = '%tipFS%' or d1.tip = '%tipFR%' or d1.tip = '%tipFI%' " + ") AND d1.datum>='" + pocNov + "' AND d1.datum<='" + krajNov + "' AND ad2.kolicina is null) THEN ad1.kolicina " +
                                "WHEN((" + " d1.tip = '%tipF%' or d1.tip = '%tipFS%' or d1.tip = '%tipFR%' or d1.tip = '%tipFI%' " + ") AND d1.datum>='" + pocNov + "' AND d1.datum<='" + krajNov + "' AND ad2.kolicina is not null) THEN ad1.kolicina-ad2.kolicina " +
                                "ELSE 0 END), sum(CASE " +
                                "WHEN((" + " d1.tip = '%tipF%' or d1.tip = '%tipFS%' or d1.tip = '%tipFR%' or d1.tip = '%tipFI%' " + ") AND d1.datum>='" + pocDec + "' AND d1.datum<='" + krajDec + "' AND ad2.kolicina is null) THEN ad1.kolicina " +
                                "WHEN((" + " d1.tip = '%tipF%' or d1.tip = '%tipFS%' or d1.tip = '%tipFR%' or d1.tip = '%tipFI%' " + ") AND d1.datum>='" + pocDec + "' AND d1.datum<='" + krajDec + "' AND ad2.kolicina is not null) THEN ad1.kolicina-ad2.kolicina " +
                                "ELSE 0 END), a.sfrProizvod, a.naziv, a.tezina " +
                                "FROM Radnajedinica rj, Komitentgrupa kGrupa, KomitentGrupaLink kGrupaLink, Artikal a, " +
                                "(Dokument d1 INNER JOIN ArtikalDokument ad1 ON d1.idDok = ad1.idDok LEFT JOIN Faktura f ON f.iddok = d1.iddok LEFT JOIN Komitent k ON d1.sfrKomitent = k.sfrKomitent %valutaF%) LEFT JOIN " +//valuta, komitent i fakura
                                "(SELECT d2.original, ad2.sfrProizvod, ad2.prodCena, SUM(ad2.kolicina) AS kolicina FROM Dokument d2 INNER JOIN ArtikalDokument ad2 ON d2.idDok = ad2.idDok GROUP BY d2.original, ad2.sfrProizvod, ad2.prodCena) ad2 ON " +
                                "d1.idDok = ad2.original AND ad1.sfrProizvod = ad2.sfrProizvod AND ad1.prodCena = ad2.prodCena " +
                                "WHERE %valutaW% d1.sfrKomitent = k.sfrKomitent and ad1.sfrProizvod = a.sfrProizvod and " +//valuta i komitent
                                "d1.datum >=':datumOd' AND d1.datum <=':datumDo' and %proizvod% " +
                                "d1.oznRj = rj.oznRj AND d1.oznOgranak = rj.oznOgranak and " +
                                "d1.tip IN ('%tipF%', '%tipFS%', '%tipFR%', '%tipFI%' ) AND rj.oznRj IN (%listaRj%) and " +
                                "k.sfrKomitent = kGrupaLink.sfrKomitent and kGrupaLink.idKomitentGrupa = kGrupa.idKomitentGrupa and kGrupa.tip= 'KOMERC' and " +
                                "d1.storno = 0 and d1.arhiviran = 1 ";
                    } else {// za vrednosno
                        // Value mode uses the same twelve columns, filled with amounts. Types F
                        // and FR use kolicina*prodCena*(1-procRabata/100). FS and FI ignore
                        // procRabata. Example: kolicina 10, prodCena 200, procRabata 5 gives
                        // 10*200*0.95 = 1900; with 2 on a linked document it gives 8*200*0.95 =
                        // 1520. %valuta% appends the currency conversion to each amount.
                        upit = "SELECT kGrupa.naziv, k.sfrKomitent, k.naziv, sum(CASE WHEN(( d1.tip = '%tipF%' or d1.tip = '%tipFR%' ) AND d1.datum>='" + pocJan + "' AND d1.datum<='" + krajJan + "' AND ad2.kolicina is null) THEN (ad1.kolicina*ad1.prodCena*(1-ad1.procRabata/100))%valuta% " +
                                "WHEN((" + " d1.tip = '%tipF%' or d1.tip = '%tipFR%' " + ") AND d1.datum>='" + pocJan + "' AND d1.datum<='" + krajJan + "' AND ad2.kolicina is not null) THEN ((ad1.kolicina-ad2.kolicina)*ad1.prodCena*(1-ad1.procRabata/100))%valuta% " +
                                "WHEN((" + " d1.tip = '%tipFS%' or d1.tip = '%tipFI%' " + ") AND d1.datum>='" + pocJan + "' AND d1.datum<='" + krajJan + "' AND ad2.kolicina is null) THEN (ad1.kolicina*ad1.prodCena)%valuta% " +
                                "WHEN((" + " d1.tip = '%tipFS%' or d1.tip = '%tipFI%' " + ") AND d1.datum>='" + pocJan + "' AND d1.datum<='" + krajJan + "' AND ad2.kolicina is not null) THEN ((ad1.kolicina-ad2.kolicina)*ad1.prodCena)%valuta% " +
                                "ELSE 0 END), sum(CASE " +
                                "WHEN((" + " d1.tip = '%tipF%' or d1.tip = '%tipFR%' " + ") AND d1.datum>='" + pocFeb + "' AND d1.datum<='" + krajFeb + "' AND ad2.kolicina is null) THEN (ad1.kolicina*ad1.prodCena*(1-ad1.procRabata/100))%valuta% " +
                                "WHEN((" + " d1.tip = '%tipF%' or d1.tip = '%tipFR%' " + ") AND d1.datum>='" + pocFeb + "' AND d1.datum<='" + krajFeb + "' AND ad2.kolicina is not null) THEN ((ad1.kolicina-ad2.kolicina)*ad1.prodCena*(1-ad1.procRabata/100))%valuta% " +
                                "WHEN((" + " d1.tip = '%tipFS%' or d1.tip = '%tipFI%' " + ") AND d1.datum>='" + pocFeb + "' AND d1.datum<='" + krajFeb + "' AND ad2.kolicina is null) THEN (ad1.kolicina*ad1.prodCena)%valuta% " +
                                "WHEN((" + " d1.tip = '%tipFS%' or d1.tip = '%tipFI%' " + ") AND d1.datum>='" + pocFeb + "' AND d1.datum<='" + krajFeb + "' AND ad2.kolicina is not null) THEN ((ad1.kolicina-ad2.kolicina)*ad1.prodCena)%valuta% " +
                                "ELSE 0 END), sum(CASE " +
                                "WHEN((" + " d1.tip = '%tipF%' or d1.tip = '%tipFR%' " + ") AND d1.datum>='" + pocMart + "' AND d1.datum<='" + krajMart + "' AND ad2.kolicina is null) THEN (ad1.kolicina*ad1.prodCena*(1-ad1.procRabata/100))%valuta% " +
                                "WHEN((" + " d1.tip = '%tipF%' or d1.tip = '%tipFR%' " + ") AND d1.datum>='" + pocMart + "' AND d1.datum<='" + krajMart + "' AND ad2.kolicina is not null) THEN ((ad1.kolicina-ad2.kolicina)*ad1.prodCena*(1-ad1.procRabata/100))%valuta% " +
                                "WHEN((" + " d1.tip = '%tipFS%' or d1.tip = '%tipFI%' " + ") AND d1.datum>='" + pocMart + "' AND d1.datum<='" + krajMart + "' AND ad2.kolicina is null) THEN (ad1.kolicina*ad1.prodCena)%valuta% " +
                                "WHEN((" + " d1.tip = '%tipFS%' or d1.tip = '%tipFI%' " + ") AND d1.datum>='" + pocMart + "' AND d1.datum<='" + krajMart + "' AND ad2.kolicina is not null) THEN ((ad1.kolicina-ad2.kolicina)*ad1.prodCena)%valuta% " +
                                "ELSE 0 END), sum(CASE " +
                                "WHEN((" + " d1.tip = '%tipF%' or d1.tip = '%tipFR%' " + ") AND d1.datum>='" + pocApr + "' AND d1.datum<='" + krajApr + "' AND ad2.kolicina is null) THEN (ad1.kolicina*ad1.prodCena*(1-ad1.procRabata/100))%valuta% " +
                                "WHEN((" + " d1.tip = '%tipF%' or d1.tip = '%tipFR%' " + ") AND d1.datum>='" + pocApr + "' AND d1.datum<='" + krajApr + "' AND ad2.kolicina is not null) THEN ((ad1.kolicina-ad2.kolicina)*ad1.prodCena*(1-ad1.procRabata/100))%valuta% " +
                                "WHEN((" + " d1.tip = '%tipFS%' or d1.tip = '%tipFI%' " + ") AND d1.datum>='" + pocApr + "' AND d1.datum<='" + krajApr + "' AND ad2.kolicina is null) THEN (ad1.kolicina*ad1.prodCena)%valuta% " +
                                "WHEN((" + " d1.tip = '%tipFS%' or d1.tip = '%tipFI%' " + ") AND d1.datum>='" + pocApr + "' AND d1.datum<='" + krajApr + "' AND ad2.kolicina is not null) THEN ((ad1.kolicina-ad2.kolicina)*ad1.prodCena)%valuta% " +
                                "ELSE 0 END), sum(CASE " +
                                "WHEN((" + " d1.tip = '%tipF%' or d1.tip = '%tipFR%' " + ") AND d1.datum>='" + pocMaj + "' AND d1.datum<='" + krajMaj + "' AND ad2.kolicina is null) THEN (ad1.kolicina*ad1.prodCena*(1-ad1.procRabata/100))%valuta% " +
                                "WHEN((" + " d1.tip = '%tipF%' or d1.tip = '%tipFR%' " + ") AND d1.datum>='" + pocMaj + "' AND d1.datum<='" + krajMaj + "' AND ad2.kolicina is not null) THEN ((ad1.kolicina-ad2.kolicina)*ad1.prodCena*(1-ad1.procRabata/100))%valuta% " +
                                "WHEN((" + " d1.tip = '%tipFS%' or d1.tip = '%tipFI%' " + ") AND d1.datum>='" + pocMaj + "' AND d1.datum<='" + krajMaj + "' AND ad2.kolicina is null) THEN (ad1.kolicina*ad1.prodCena)%valuta% " +
                                "WHEN((" + " d1.tip = '%tipFS%' or d1.tip = '%tipFI%' " + ") AND d1.datum>='" + pocMaj + "' AND d1.datum<='" + krajMaj + "' AND ad2.kolicina is not null) THEN ((ad1.kolicina-ad2.kolicina)*ad1.prodCena)%valuta% " +
                                "ELSE 0 END), sum(CASE " +
                                "WHEN((" + " d1.tip = '%tipF%' or d1.tip = '%tipFR%' " + ") AND d1.datum>='" + pocJun + "' AND d1.datum<='" + krajJun + "' AND ad2.kolicina is null) THEN (ad1.kolicina*ad1.prodCena*(1-ad1.procRabata/100))%valuta% " +
                                "WHEN((" + " d1.tip = '%tipF%' or d1.tip = '%tipFR%' " + ") AND d1.datum>='" + pocJun + "' AND d1.datum<='" + krajJun + "' AND ad2.kolicina is not null) THEN ((ad1.kolicina-ad2.kolicina)*ad1.prodCena*(1-ad1.procRabata/100))%valuta% " +
                                "WHEN((" + " d1.tip = '%tipFS%' or d1.tip = '%tipFI%' " + ") AND d1.datum>='" + pocJun + "' AND d1.datum<='" + krajJun + "' AND ad2.kolicina is null) THEN (ad1.kolicina*ad1.prodCena)%valuta%  " +
                                "WHEN((" + " d1.tip = '%tipFS%' or d1.tip = '%tipFI%' " + ") AND d1.datum>='" + pocJun + "' AND d1.datum<='" + krajJun + "' AND ad2.kolicina is not null) THEN ((ad1.kolicina-ad2.kolicina)*ad1.prodCena)%valuta% " +
                                "ELSE 0 END), sum(CASE " +
                                "WHEN((" + " d1.tip = '%tipF%' or d1.tip = '%tipFR%' " + ") AND d1.datum>='" + pocJul + "' AND d1.datum<='" + krajJul + "' AND ad2.kolicina is null) THEN (ad1.kolicina*ad1.prodCena*(1-ad1.procRabata/100))%valuta% " +
                                "WHEN((" + " d1.tip = '%tipF%' or d1.tip = '%tipFR%' " + ") AND d1.datum>='" + pocJul + "' AND d1.datum<='" + krajJul + "' AND ad2.kolicina is not null) THEN ((ad1.kolicina-ad2.kolicina)*ad1.prodCena*(1-ad1.procRabata/100))%valuta% " +
                                "WHEN((" + " d1.tip = '%tipFS%' or d1.tip = '%tipFI%' " + ") AND d1.datum>='" + pocJul + "' AND d1.datum<='" + krajJul + "' AND ad2.kolicina is null) THEN (ad1.kolicina*ad1.prodCena)%valuta% " +
                                "WHEN((" + " d1.tip = '%tipFS%' or d1.tip = '%tipFI%' " + ") AND d1.datum>='" + pocJul + "' AND d1.datum<='" + krajJul + "' AND ad2.kolicina is not null) THEN ((ad1.kolicina-ad2.kolicina)*ad1.prodCena)%valuta% " +
                                "ELSE 0 END), sum(CASE " +
                                "WHEN((" + " d1.tip = '%tipF%' or d1.tip = '%tipFR%' " + ") AND d1.datum>='" + pocAvg + "' AND d1.datum<='" + krajAvg + "' AND ad2.kolicina is null) THEN (ad1.kolicina*ad1.prodCena*(1-ad1.procRabata/100))%valuta% " +
                                "WHEN((" + " d1.tip = '%tipF%' or d1.tip = '%tipFR%' " + ") AND d1.datum>='" + pocAvg + "' AND d1.datum<='" + krajAvg + "' AND ad2.kolicina is not null) THEN ((ad1.kolicina-ad2.kolicina)*ad1.prodCena*(1-ad1.procRabata/100))%valuta% " +
                                "WHEN((" + " d1.tip = '%tipFS%' or d1.tip = '%tipFI%' " + ") AND d1.datum>='" + pocAvg + "' AND d1.datum<='" + krajAvg + "' AND ad2.kolicina is null) THEN (ad1.kolicina*ad1.prodCena)%valuta% " +
                                "WHEN((" + " d1.tip = '%tipFS%' or d1.tip = '%tipFI%' " + ") AND d1.datum>='" + pocAvg + "' AND d1.datum<='" + krajAvg + "' AND ad2.kolicina is not null) THEN ((ad1.kolicina-ad2.kolicina)*ad1.prodCena)%valuta% " +
                                "ELSE 0 END), sum(CASE " +
                                "WHEN((" + " d1.tip = '%tipF%' or d1.tip = '%tipFR%' " + ") AND d1.datum>='" + pocSep + "' AND d1.datum<='" + krajSep + "' AND ad2.kolicina is null) THEN (ad1.kolicina*ad1.prodCena*(1-ad1.procRabata/100))%valuta% " +
                                "WHEN((" + " d1.tip = '%tipF%' or d1.tip = '%tipFR%' " + ") AND d1.datum>='" + pocSep + "' AND d1.datum<='" + krajSep + "' AND ad2.kolicina is not null) THEN ((ad1.kolicina-ad2.kolicina)*ad1.prodCena*(1-ad1.procRabata/100))%valuta% " +
                                "WHEN((" + " d1.tip = '%tipFS%' or d1.tip = '%tipFI%' " + ") AND d1.datum>='" + pocSep + "' AND d1.datum<='" + krajSep + "' AND ad2.kolicina is null) THEN (ad1.kolicina*ad1.prodCena)%valuta% " +
                                "WHEN((" + " d1.tip = '%tipFS%' or d1.tip = '%tipFI%' " + ") AND d1.datum>='" + pocSep + "' AND d1.datum<='" + krajSep + "' AND ad2.kolicina is not null) THEN ((ad1.kolicina-ad2.kolicina)*ad1.prodCena)%valuta% " +
                                "ELSE 0 END), sum(CASE " +
                                "WHEN((" + " d1.tip = '%tipF%' or d1.tip = '%tipFR%' " + ") AND d1.datum>='" + pocOkt + "' AND d1.datum<='" + krajOkt + "' AND ad2.kolicina is null) THEN (ad1.kolicina*ad1.prodCena*(1-ad1.procRabata/100))%valuta% " +
                                "WHEN((" + " d1.tip = '%tipF%' or d1.tip = '%tipFR%' " + ") AND d1.datum>='" + pocOkt + "' AND d1.datum<='" + krajOkt + "' AND ad2.kolicina is not null) THEN ((ad1.kolicina-ad2.kolicina)*ad1.prodCena*(1-ad1.procRabata/100))%valuta% " +
                                "WHEN((" + " d1.tip = '%tipFS%' or d1.tip = '%tipFI%' " + ") AND d1.datum>='" + pocOkt + "' AND d1.datum<='" + krajOkt + "' AND ad2.kolicina is null) THEN (ad1.kolicina*ad1.prodCena)%valuta% " +
                                "WHEN((" + " d1.tip = '%tipFS%' or d1.tip = '%tipFI%' " + ") AND d1.datum>='" + pocOkt + "' AND d1.datum<='" + krajOkt + "' AND ad2.kolicina is not null) THEN ((ad1.kolicina-ad2.kolicina)*ad1.prodCena)%valuta% " +
                                "ELSE 0 END), sum(CASE " +
                                "WHEN((" + " d1.tip = '%tipF%' or d1.tip = '%tipFR%' " + ") AND d1.datum>='" + pocNov + "' AND d1.datum<='" + krajNov + "' AND ad2.kolicina is null) THEN (ad1.kolicina*ad1.prodCena*(1-ad1.procRabata/100))%valuta% " +
                                "WHEN((" + " d1.tip = '%tipF%' or d1.tip = '%tipFR%' " + ") AND d1.datum>='" + pocNov + "' AND d1.datum<='" + krajNov + "' AND ad2.kolicina is not null) THEN ((ad1.kolicina-ad2.kolicina)*ad1.prodCena*(1-ad1.procRabata/100))%valuta% " +
                                "WHEN((" + " d1.tip = '%tipFS%' or d1.tip = '%tipFI%' " + ") AND d1.datum>='" + pocNov + "' AND d1.datum<='" + krajNov + "' AND ad2.kolicina is null) THEN (ad1.kolicina*ad1.prodCena)%valuta% " +
                                "WHEN((" + " d1.tip = '%tipFS%' or d1.tip = '%tipFI%' " + ") AND d1.datum>='" + pocNov + "' AND d1.datum<='" + krajNov + "' AND ad2.kolicina is not null) THEN ((ad1.kolicina-ad2.kolicina)*ad1.prodCena)%valuta% " +
                                "ELSE 0 END), sum(CASE " +
                                "WHEN((" + " d1.tip = '%tipF%' or d1.tip = '%tipFR%' " + ") AND d1.datum>='" + pocDec + "' AND d1.datum<='" + krajDec + "' AND ad2.kolicina is null) THEN (ad1.kolicina*ad1.prodCena*(1-ad1.procRabata/100))%valuta% " +
                                "WHEN((" + " d1.tip = '%tipF%' or d1.tip = '%tipFR%' " + ") AND d1.datum>='" + pocDec + "' AND d1.datum<='" + krajDec + "' AND ad2.kolicina is not null) THEN ((ad1.kolicina-ad2.kolicina)*ad1.prodCena*(1-ad1.procRabata/100))%valuta% " +
                                "WHEN((" + " d1.tip = '%tipFS%' or d1.tip = '%tipFI%' " + ") AND d1.datum>='" + pocDec + "' AND d1.datum<='" + krajDec + "' AND ad2.kolicina is null) THEN (ad1.kolicina*ad1.prodCena)%valuta% " +
                                "WHEN((" + " d1.tip = '%tipFS%' or d1.tip = '%tipFI%' " + ") AND d1.datum>='" + pocDec + "' AND d1.datum<='" + krajDec + "' AND ad2.kolicina is not null) THEN ((ad1.kolicina-ad2.kolicina)*ad1.prodCena)%valuta% " +
                                "ELSE 0 END), a.sfrProizvod, a.naziv " +
                                "FROM Radnajedinica rj, Komitentgrupa kGrupa, KomitentGrupaLink kGrupaLink, Artikal a, " +
                                "(Dokument d1 INNER JOIN ArtikalDokument ad1 ON d1.idDok = ad1.idDok LEFT JOIN Faktura f ON f.iddok = d1.iddok LEFT JOIN Komitent k ON d1.sfrKomitent = k.sfrKomitent  %valutaF%) LEFT JOIN " +
                                "(SELECT d2.original, ad2.sfrProizvod, ad2.prodCena, SUM(ad2.kolicina) AS kolicina FROM Dokument d2 INNER JOIN ArtikalDokument ad2 ON d2.idDok = ad2.idDok GROUP BY d2.original, ad2.sfrProizvod, ad2.prodCena) ad2 ON " +
                                "d1.idDok = ad2.original AND ad1.sfrProizvod = ad2.sfrProizvod AND ad1.prodCena = ad2.prodCena " +
                                "WHERE %valutaW% d1.sfrKomitent = k.sfrKomitent and ad1.sfrProizvod = a.sfrProizvod and " +
                                "d1.datum >=':datumOd' AND d1.datum <=':datumDo' and %proizvod% " +
                                "d1.oznRj = rj.oznRj AND d1.oznOgranak = rj.oznOgranak and " +
                                "d1.tip IN ('%tipF%', '%tipFS%', '%tipFR%', '%tipFI%' ) AND rj.oznRj IN (%listaRj%) and " +
                                "k.sfrKomitent = kGrupaLink.sfrKomitent and kGrupaLink.idKomitentGrupa = kGrupa.idKomitentGrupa and kGrupa.tip= 'KOMERC' and " +
                                "d1.storno = 0 and d1.arhiviran = 1 ";
                    }
                    // The GROUP BY and ORDER BY are shared by both modes. Rows come out per client
                    // group, client and product, and also split by the line's sfrSort and naziv,
                    // so one product can appear on several rows. They are sorted by group name,
                    // client code and sort key.
                    upit += " GROUP BY kGrupa.naziv, k.sfrKomitent, k.naziv, a.sfrProizvod, a.naziv, a.jedMere, ad1.sfrSort, ad1.naziv ORDER BY kGrupa.naziv, k.sfrKomitent, ad1.sfrSort";
                    // Computed once and used twice: to pick the %proizvod% text here and to decide
                    // below whether ?1 gets bound.
                    boolean izabraniProizvod = pnlProizvod.getSelectedValue().equals(IZABRANI_PRO);
                    if (izabraniProizvod) {
                        // The inserted filter ends in "and", so it joins the next condition,
                        // d1.oznRj = rj.oznRj. The positional ?1 is bound after the native query
                        // is created.
                        upit = upit.replace("%proizvod%", " a.sfrProizvod = ?1 and ");
                    } else {
                        // With all products, the token becomes a single space and the WHERE goes
                        // straight on to the org-unit join condition.
                        upit = upit.replace("%proizvod%", " ");
                    }
                    // The chosen period is inlined as text between the quotes already in the
                    // query, so toString of the field values must give a form the database can
                    // compare with d1.datum. The month columns use the start date's year, set above. A
                    // line inside the period but outside that year's bounds passes the WHERE and
                    // adds 0 to every month.
                    upit = upit.replace(":datumOd", dfPocetni.getVal().toString());
                    // The end date is pasted between quotes in the same way as the start date. An
                    // end date earlier than the start date leaves no line in range, and done then
                    // shows the no-data message.
                    upit = upit.replace(":datumDo", dfKrajnji.getVal().toString());

                    // Every token ends in %, so "%valuta%" does not match inside "%valutaF%" or
                    // "%valutaW%", and "%tipF%" does not match inside "%tipFR%", "%tipFS%" or
                    // "%tipFI%". The order of these replace calls therefore does not matter. The
                    // appended conversion multiplies by kurs.jedinica and then divides by
                    // kurs.srednji: 1900 with srednji 100 and jedinica 1 gives 19.
                    upit = upit.replace("%valuta%", valuta.equals("") ? " " : "*kurs.jedinica/kurs.srednji");
                    // The Kurs join is on datum only, so each line meets every rate quoted on its
                    // datPrometa. The kurs.oznValuta filter from the next token cuts this down to
                    // the chosen currency. Because the join is INNER, lines with no rate on that
                    // day drop out of a converted report.
                    upit = upit.replace("%valutaF%", valuta.equals("") ? " " : " INNER JOIN Kurs kurs ON kurs.datum = d1.datPrometa");
                    // The currency code is quoted inside the filter, and the filter ends in "and"
                    // so that d1.sfrKomitent = k.sfrKomitent follows. With no currency, the token
                    // becomes a space and the WHERE starts with that condition.
                    upit = upit.replace("%valutaW%", valuta.equals("") ? " " : " kurs.oznValuta='" + valuta + "' and ");

                    // The list of available org units fills IN (...). An empty list would leave IN
                    // () in the SQL, so the run stops with a PzInfoException that done shows
                    // through the exception handler after rolling back.
                    if(PzDialogRJ.getAvaliableRjString().equals("")) {
                        throw new PzInfoException("Informacija! Došlo je do greške prilikom dobavljanja liste dostupnih radnih jedinica! Pokušajte ponovo!");
                    }
                    // The org-unit list is inserted as it is returned, so it must already be in
                    // SQL list form, ready for the parentheses.
                    upit = upit.replace("%listaRj%", PzDialogRJ.getAvaliableRjString());
                    // Fills the four document-type placeholders with codes from TipDokumentConfig.
                    // The same tokens appear in the month CASE expressions and in the WHERE type
                    // filter, so both always use the same codes.
                    upit = upit.replace("%tipF%", TipDokumentConfig.get().FAKTURA);
                    upit = upit.replace("%tipFR%", TipDokumentConfig.get().FISKALNI_RACUN);
                    upit = upit.replace("%tipFS%", TipDokumentConfig.get().FAKTURA_SERVISA);
                    upit = upit.replace("%tipFI%", TipDokumentConfig.get().FISKALNI_IZVESTAJ);
                    // A native query, so ?1 is a positional JDBC parameter. After the replacements
                    // above, the SQL holds no other placeholders.
                    q = em.createNativeQuery(upit);
                    // String.valueOf turns the field's value into text. A field with no value
                    // gives the text "null" as the parameter.
                    if (izabraniProizvod) {
                        // sifra proizvoda se prosledjuje kao parametar upita
                        q.setParameter(1, String.valueOf(tfSifra.getVal()));
                    }
                    // This EclipseLink hint makes getSingleResult return a ScrollableCursor over
                    // the rows, not a materialised list.
                    q.setHint("eclipselink.cursor.scrollable", "True");
                    // The new cursor is stored in the field, where done, showReports and window
                    // closing can reach it.
                    cursor = (ScrollableCursor) q.getSingleResult();
                    // cursor.size() is the row count. done tests the same count to decide between
                    // the no-data message and the report.
                    System.out.println("Kursor je nasao faktura" + cursor.size());

                    // The commit ends the transaction. The cursor stays open, and showReports
                    // reads it later on the event thread.
                    em.getTransaction().commit();
                    // No result value is needed. The return only completes the future, so that
                    // get() in done either returns or rethrows.
                    return null;
                }

                // Runs on the event thread after doInBackground. get() rethrows any background
                // failure, wrapped as an ExecutionException, into the catch below. With no
                // failure, an empty cursor gives a message and a non-empty cursor gives the
                // report. The finally block rolls back a transaction left open and closes the
                // EntityManager on every path.
                @Override
                protected void done() {
                    try {
                        get();
                        //Provera da li ima slogova
                        if (cursor.size() == 0) {
                            // The message is parented to this dialog's parent window. The wait
                            // dialog is hidden right after it.
                            JOptionPane.showMessageDialog(PzDialogProdajaPoMesecima.this.getParent(), "Nema podataka za prikazivanje", "Informacija", JOptionPane.INFORMATION_MESSAGE);
                            PzWorkerDialog.hideStatus();
                        } else {
                            // Any exception from building or showing the report is caught by the
                            // same catch as a query failure.
                            showReports();
                        }
                    } catch(Exception e) {
                        // Handles query failures, the missing org-unit list and report errors
                        // alike, with this dialog as parent.
                        PzMysqlExceptionHandler.handle(PzDialogProdajaPoMesecima.this, e);
                        // Hides the wait dialog on the error path, since it was shown before the
                        // worker started.
                        PzWorkerDialog.hideStatus();
                    } finally {
                        // After a successful commit the transaction is no longer active. It stays
                        // active only when doInBackground threw between begin and commit, and then
                        // the partial work is rolled back.
                        if (em.getTransaction().isActive()) {
                            em.getTransaction().rollback();
                        }
                        // The EntityManager is closed on every path, after showReports has already
                        // used the cursor.
                        em.close();
                    }
                }
            };
            // Shown on the event thread before the worker starts. done hides it on the no-data and
            // error paths.
            PzWorkerDialog.showStatus("Molim, sačekajte...", this);
            // Starts doInBackground on a worker thread. actionPerformed returns at once, so the
            // event thread stays responsive.
            worker1.execute();
        }
    }

    /**
     * Wraps the open cursor and a list holding company data in a data source, builds the title,
     * subtitle and currency label from the current dialog state, picks the compiled report that
     * matches the mode, and hands everything to PzReportManager. It reads the same controls the
     * worker used, so the labels describe that query.
     */
    private void showReports() throws Exception {
        List<Object> data = new Vector<Object>();
        Date today = PzDateUtility.getCurrentDate();
        // The data source takes both the data list and the cursor. PzResultSetDataSourceAdapter is
        // set on it to read the rows.
        PzDataSourceExtended ds = new PzDataSourceExtended(data, cursor);
        ds.setAdapter(new PzResultSetDataSourceAdapter());

        String title = "";

        // A single-product title uses entArt's code and name, so it depends on setEntity having
        // stored an Artikal.
        if(pnlProizvod.getSelectedValue().equals(IZABRANI_PRO)) {
            title = "PREGLED PRODAJE PO KOMERCIJALISTIMA ZA PROIZVOD: [" + entArt.getSfrProizvod() + "], " + entArt.getNaziv();
        } else {
            title = "PREGLED PRODAJE PO KOMERCIJALISTIMA";
        }


        // The subtitle shows both period ends formatted by PzDateUtility.formatDate, not the raw
        // toString values pasted into the SQL.
        String subtitle = "Period: " + PzDateUtility.formatDate(dfPocetni.getVal()) + " do " + PzDateUtility.formatDate(dfKrajnji.getVal());

        String fname = "";
        // The empty currency value is labeled "Dinar". Any other choice uses the combo's display
        // text, the currency name loaded in postInit.
        String valuta = "Vrednosti su izražene u valuti: " + (cbValuta.getSelectedChoice().getValue().equals("") ? "Dinar" : cbValuta.getSelectedChoice().getText());
        // The report file must match the query's columns. The quantity query adds a.jedMere and,
        // at the end, a.tezina, while the value query has neither, so each template expects its
        // own column layout.
        if (pnlNacin.getSelectedValue().equals(KOLICINSKI)) {
            fname = "rs/evvinor/analitike/resource/reports/compiled/pregled.prodaje.po.mesecima.kolicina.jasper";
        } else {
            fname = "rs/evvinor/analitike/resource/reports/compiled/pregled.prodaje.po.mesecima.vrednost.jasper";
        }


        // Parameters passed to the report: title, subtitle, today's date, an empty reklama, and
        // the currency label.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("title", title);
        params.put("subtitle", subtitle);
        params.put("datum", today);
        params.put("reklama", "");
        params.put("valuta", valuta);
        // Company data goes into the list given to the data source just before the report is
        // created.
        data.add(PzFirma.getFirma());
        // The report file is resolved through the class loader, and the title is passed a second
        // time as the report window's title.
        PzReportManager.createAndShowReport(this, ds, getClass().getClassLoader().getResource(fname),
                                            params, title);
    }

    /**
     * Closes the last cursor when the window closes, after the superclass has handled the event.
     * The field is null until the first run, hence the check.
     */
    @Override
    protected void thisWindowClosing(WindowEvent evt) {
        super.thisWindowClosing(evt);
        if(cursor != null) {
            cursor.close();
        }
    }

    /**
     * Accepts an entity from outside and shows it in the product fields. null returns at once, and
     * types other than Artikal are ignored. An Artikal is stored in entArt for the report title,
     * and its code and name go into the two fields.
     */
    public void setEntity(PzEntity entity, Component component) {
        if (entity == null) {
            return;
        }
        if (entity instanceof Artikal) {
            entArt = (Artikal) entity;
            // Putting the code into tfSifra is what later gives ?1 its value when a single product
            // is selected.
            tfSifra.setVal(entArt.getSfrProizvod());
            tfNaziv.setVal(entArt.getNaziv());
        }
    }

    /**
     * Sets the twelve month bounds for one year as yyyy-MM-dd text. Each start is the first of the
     * month, and each end is the month's last day under a fixed table. The query compares d1.datum
     * against these bounds to place a line in a month column.
     */
    private void setDatum(int godina) {
        // The year is written with Integer.toString, with no padding, so the four-digit form comes
        // only from a four-digit year.
        String god = Integer.toString(godina);
        pocJan = god + "-" + "01-01";
        krajJan = god + "-" + "01-31";
        pocFeb = god + "-" + "02-01";
        // Only divisibility by 4 is tested. 2024 gives a February end of 2024-02-29, and 2023
        // gives 2023-02-28.
        if (godina % 4 == 0) {
            krajFeb = god + "-" + "02-29";
        } else {
            krajFeb = god + "-" + "02-28";
        }
        pocMart = god + "-" + "03-01";
        // Months with 31 days end on day 31, and April, June, September and November end on day
        // 30, as set in the lines below.
        krajMart = god + "-" + "03-31";
        pocApr = god + "-" + "04-01";
        krajApr = god + "-" + "04-30";
        pocMaj = god + "-" + "05-01";
        krajMaj = god + "-" + "05-31";
        pocJun = god + "-" + "06-01";
        krajJun = god + "-" + "06-30";
        pocJul = god + "-" + "07-01";
        krajJul = god + "-" + "07-31";
        pocAvg = god + "-" + "08-01";
        krajAvg = god + "-" + "08-31";
        pocSep = god + "-" + "09-01";
        krajSep = god + "-" + "09-30";
        pocOkt = god + "-" + "10-01";
        krajOkt = god + "-" + "10-31";
        pocNov = god + "-" + "11-01";
        krajNov = god + "-" + "11-30";
        pocDec = god + "-" + "12-01";
        // December 31 closes the year. A line dated in another year lies outside every month's
        // bounds and adds 0 to all twelve columns.
        krajDec = god + "-" + "12-31";
    }

}

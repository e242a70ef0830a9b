/*
 * Lists archived documents of one work unit in a scrollable table and lets the user act on the
 * selected one. The constructors fix parameter ("trebovanje", "predajnica" or "restoran") and
 * build the widgets through initGUI. shouldBeShown must then run to choose the work unit rj, which
 * every search binds into its query. The "trazi" action loads a date-filtered result into an
 * EclipseLink scrollable cursor, which stays open in a field until the next search or until the
 * window closes. The other actions reload the selected row's Opstidokument by the hidden id column
 * and pass it to a reversal dialog, a report, or the service registered as "NZK_SERVICE"; one more
 * action prints the table.
 */
package rs.evvinor.proizvodnja.gui;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.WindowEvent;
import java.util.Date;
import java.util.HashMap;
import java.util.Vector;

import javax.persistence.EntityManager;
import javax.persistence.Query;
import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;

import org.eclipse.persistence.queries.ScrollableCursor;
import org.jdesktop.application.Application;

import rs.evvinor.core.PzApplication;
import rs.evvinor.core.PzGenericService;
import rs.evvinor.db.PzEntity;
import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.commons.PzFirma;
import rs.evvinor.db.entity.Artikalopstidokument;
import rs.evvinor.db.entity.Opstidokument;
import rs.evvinor.db.entity.Radnajedinica;
import rs.evvinor.proizvodnja.util.ProizvodnjaGradientUtil;
import rs.evvinor.reports.PzReportManager;
import rs.evvinor.reports.PzTableDataSource;
import rs.evvinor.sifarnici.gui.PzDialogRJ;
import rs.evvinor.swing.PzButton;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.PzRadioGroup;
import rs.evvinor.swing.PzScrollableTable;
import rs.evvinor.swing.PzStatusBar;
import rs.evvinor.swing.PzToolBarIcon;
import rs.evvinor.swing.data.models.PzScrollableTableModel;
import rs.evvinor.swing.event.PzRadioGroupEvent;
import rs.evvinor.swing.event.PzRadioGroupListener;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;
import rs.evvinor.swing.fields.PzCalculatedField;
import rs.evvinor.swing.fields.PzDateField;
import rs.evvinor.swing.fields.PzTextField;
import rs.evvinor.swing.util.PzGradient;
import rs.evvinor.util.PzDateUtility;

/**
 * Acts as its own ActionListener: every toolbar icon and the search button register this dialog,
 * and actionPerformed picks a branch by their action commands.
 */
public class PzDialogTrebovanjeArhiva extends PzDialog {

    private static final long serialVersionUID = -7745443644331406254L;
    private PzTextField oznDokument;
    private JLabel jLabel2;
    private PzPanel pnlPretraga;
    private PzPanel jPanel2;
    private JPanel jPanel1;
    private JLabel jLabel4;
    private JLabel jLabel5;
    private JSeparator jSeparator1;
    private PzPanel rightPanel;
    private PzPanel leftPanel;
    private PzRadioGroup<String> panelIzbor;
    private PzToolBarIcon icnStorniraj;
    private PzToolBarIcon icnArhiva;
    private PzToolBarIcon icnStampa;
    private PzDateField datumDO;
    private PzDateField datumOD;
    private PzScrollableTable table;
    private JScrollPane scpKomintenti;
    private JToolBar toolbar;
    /**
     * Work unit chosen in shouldBeShown and null until then. It is bound to the :rj parameter of
     * every search and added to the printed report's data.
     */
    private Radnajedinica rj;
    /**
     * Set by the radio group: 0 lists only non-reversed documents (storno=0), 1 only reversed ones
     * (storno=1), 2 both. actionPerformed picks its query text from this value.
     */
    private int izbor = 0;
    private String op = "=";
    private Opstidokument prazanDokument = null;
    /**
     * Result of the last search, which the table reads from. It is closed before a new search
     * replaces it and when the window closes.
     */
    private ScrollableCursor cursor = null;
    private JLabel lblUkupanIznos;
    private PzCalculatedField pzcalcUkupnoIznos;
    private PzStatusBar statusBar;
    private final JLabel jlStatusBar = new JLabel();
    private final JLabel brDok = new JLabel();
    private JSeparator jSeparator2;
    /**
     * Selects the document kind. "trebovanje" and "restoran" query tip TREBOVANJE and "predajnica"
     * queries PREDAJNICA. It also decides the radio labels, allowed work-unit codes, gradient and
     * title.
     */
    private String parameter;
    /**
     * Read only in "trebovanje" mode: when true, the gradient comes from the session instead of
     * the production gradient.
     */
    private boolean gradjevinarstvo = false;
    /**
     * Position of the hidden "iddok" column, set after each search. getSelectedEntity reads the
     * document id from it, so no row can be resolved before the first search.
     */
    private int idDokColumnIndex;
    private PzToolBarIcon icnUpitNZK;

    /**
     * Opened from another dialog, always in "trebovanje" mode. parameter must be set before
     * initGUI runs, because initGUI builds the radio group from it.
     */
    public PzDialogTrebovanjeArhiva(PzDialog dialog) {
        super(dialog);
        parameter = "trebovanje";
        // A missing session value counts as false: no "gradjevinarstvo" entry gives false, and
        // Boolean.TRUE gives true.
        gradjevinarstvo = (Boolean) getSession().getParameter("gradjevinarstvo") != null ? ((Boolean) getSession().getParameter("gradjevinarstvo")).booleanValue() : false;
        initGUI();

    }

    /**
     * Unlike the dialog-owned constructor, this one leaves gradjevinarstvo false, so "trebovanje"
     * mode opened here always paints the production gradient.
     */
    public PzDialogTrebovanjeArhiva(JFrame frame, String parameter) {
        super(frame);
        this.parameter = parameter;
        initGUI();
    }

    @Override
    protected void thisWindowClosing(WindowEvent evt) {
        // The cursor is closed after the base handling, so the last search's result is released
        // with the window; a null cursor means no search ran.
        super.thisWindowClosing(evt);
        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * Onemogucava storniranje i izbor vrste dokumenta.
     */
    public void disableStorno() {
        // Locking the radio group also freezes izbor at its current value, so later searches keep
        // the chosen storno filter.
        icnStorniraj.setEnabled(false);
        panelIzbor.setEnabled(false);
        this.jSeparator1.setEnabled(false);
        setFirstComponentInFocus(this.datumOD);
    }

    /**
     * Builds the widget tree once. Any exception goes to the exception handler and is printed, and
     * the widgets already added stay in place.
     */
    private void initGUI() {
        try {

            jPanel2 = new PzPanel();
            GridBagLayout jPanel2Layout = new GridBagLayout();
            // Rows of jPanel2: 0 is the toolbar, 1 the search panel, 2–3 the table panel and 4 the
            // total. Only rows 3 and 4 take extra height when the dialog grows.
            jPanel2Layout.rowWeights = new double[]{0.0, 0.0, 0.0, 1.0, 1.0};
            jPanel2Layout.rowHeights = new int[]{109, 7, 7, 214, 20};
            jPanel2Layout.columnWeights = new double[]{0.1, 0.1, 0.1, 0.1, 0.1};
            jPanel2Layout.columnWidths = new int[]{7, 7, 7, 7, 7};
            jPanel2.setLayout(jPanel2Layout);
            getContentPane().add(jPanel2, BorderLayout.CENTER);
            {
                toolbar = new JToolBar();
                jPanel2.add(
                        toolbar,
                        new GridBagConstraints(
                        0,
                        0,
                        5,
                        1,
                        0.0,
                        0.0,
                        GridBagConstraints.CENTER,
                        GridBagConstraints.BOTH,
                        new Insets(0, 0, 0, 0),
                        0,
                        0));
                FlowLayout toolbarLayout = new FlowLayout();
                toolbar.setLayout(toolbarLayout);
                toolbar.setPreferredSize(new java.awt.Dimension(830, 103));
                toolbarLayout.setAlignment(FlowLayout.LEFT);
                toolbarLayout.setHgap(10);
                toolbar.setOpaque(false);
                {
                    icnArhiva = new PzToolBarIcon();
                    toolbar.add(icnArhiva);
                    icnArhiva.setText("Slika iz|arhive (F2)");
                    // getResource returns null when the image is not on the classpath; ImageIcon
                    // then throws, and the catch at the end of initGUI handles it.
                    icnArhiva.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/proizvodnja/resource/img/presentation_chart.png")));
                    icnArhiva.setActionCommand("slika");
                    // Each icon's action command selects its branch in actionPerformed, and
                    // setShortcut is given the key that the label shows.
                    icnArhiva.addActionListener(this);
                    icnArhiva.setShortcut("F2");
                }
                {
                    icnStampa = new PzToolBarIcon();
                    toolbar.add(icnStampa);
                    icnStampa.setText("Priprema za|štampu (Alt+S)");
                    icnStampa.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/proizvodnja/resource/img/printer_view.png")));
                    icnStampa.setActionCommand("stampa");
                    icnStampa.addActionListener(this);
                    icnStampa.setShortcut("alt+s");
                }
                {
                    icnUpitNZK = new PzToolBarIcon();
                    toolbar.add(icnUpitNZK);
                    icnUpitNZK.setText("Upit|u NZK|(F5)");
                    icnUpitNZK.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/proizvodnja/resource/img/nzk.png")));
                    icnUpitNZK.setActionCommand("nzk");
                    icnUpitNZK.setBounds(-30, 0, 58, 84);
                    icnUpitNZK.addActionListener(this);
                    icnUpitNZK.setShortcut("f5");
                }
                {
                    jSeparator2 = new JSeparator();
                    toolbar.add(jSeparator2);
                    jSeparator2.setOrientation(SwingConstants.VERTICAL);
                    jSeparator2.setPreferredSize(new java.awt.Dimension(8, 75));
                }
                {
                    icnStorniraj = new PzToolBarIcon();
                    toolbar.add(icnStorniraj);
                    icnStorniraj.setText("Storniraj| (F10)");
                    icnStorniraj.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/proizvodnja/resource/img/document_edit.png")));
                    // Storno starts enabled because the radio group starts on its first choice,
                    // which matches izbor 0.
                    icnStorniraj.setActionCommand("storno");
                    icnStorniraj.addActionListener(this);
                    icnStorniraj.setShortcut("f10");
                }
            }
            {
                jPanel1 = new JPanel();
                // gridy 2 with gridheight 2 places the table panel over rows 2 and 3, so it gets
                // row 3's weight and absorbs added height.
                jPanel2.add(jPanel1, new GridBagConstraints(0, 2, 5, 2, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                GridBagLayout jPanel1Layout = new GridBagLayout();
                jPanel1Layout.rowWeights = new double[]{0.1, 0.1, 0.1, 0.1};
                jPanel1Layout.rowHeights = new int[]{7, 7, 7, 7};
                jPanel1Layout.columnWeights = new double[]{0.1, 0.1, 0.1, 0.1};
                jPanel1Layout.columnWidths = new int[]{7, 7, 7, 7};
                jPanel1.setLayout(jPanel1Layout);
                jPanel1.setOpaque(false);
                {
                    scpKomintenti = new JScrollPane();
                    // The scroll pane fills all four cells of jPanel1, with 10-pixel margins at
                    // the sides and bottom.
                    jPanel1.add(scpKomintenti, new GridBagConstraints(0, 0, 4, 4, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 10, 10, 10), 0, 0));
                    scpKomintenti.setBackground(new java.awt.Color(211, 242, 210));
                    {
                        table = new PzScrollableTable();
                        // The table starts empty; each search fills it from the cursor.
                        scpKomintenti.setViewportView(table);
                    }
                }
            }
            {
                pnlPretraga = new PzPanel();
                jPanel2.add(pnlPretraga, new GridBagConstraints(0, 1, 5, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                GridBagLayout panelPretragaLayout = new GridBagLayout();
                pnlPretraga.setBorder(BorderFactory.createTitledBorder(null, "Pretraga", TitledBorder.LEADING, TitledBorder.DEFAULT_JUSTIFICATION));
                panelPretragaLayout.rowWeights = new double[]{0.0, 0.0};
                panelPretragaLayout.rowHeights = new int[]{25, 25};
                panelPretragaLayout.columnWeights = new double[]{0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.1, 0.1};
                panelPretragaLayout.columnWidths = new int[]{20, 87, 97, 50, 120, 100, 100, 20, 7};
                pnlPretraga.setLayout(panelPretragaLayout);
                pnlPretraga.setVerifyInputWhenFocusTarget(false);
                pnlPretraga.setTransferFocusOnEnter(true);
                pnlPretraga.setOpaque(false);
                {
                    rightPanel = new PzPanel();
                    GridBagLayout rightPanelLayout = new GridBagLayout();
                    // Search panel grid: leftPanel (radio group and dates) sits in columns 1–2 of
                    // row 0, rightPanel (document mark) starts at column 4, and the search button
                    // is in column 2 of row 1.
                    pnlPretraga.add(rightPanel, new GridBagConstraints(4, 0, 5, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 5), 0, 0));
                    rightPanelLayout.rowWeights = new double[]{0.1, 0.0, 0.0};
                    rightPanelLayout.rowHeights = new int[]{7, 25, 25};
                    rightPanelLayout.columnWeights = new double[]{0.0, 0.0, 0.0, 0.1, 0.1};
                    rightPanelLayout.columnWidths = new int[]{82, 84, 79, 7, 7};
                    rightPanel.setLayout(rightPanelLayout);
                    rightPanel.setOpaque(false);
                    {
                        jLabel2 = new JLabel();
                        rightPanel.add(jLabel2, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 2), 0, 0));
                        jLabel2.setText("Dokument:");
                    }
                    {
                        oznDokument = new PzTextField();
                        rightPanel.add(oznDokument, new GridBagConstraints(1, 2, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 1, 0), 0, 0));
                        oznDokument.setFont(new java.awt.Font("Tahoma", java.awt.Font.PLAIN, 14));
                        // Limits the typed mark to 15 characters. A non-empty value adds an
                        // exact-match condition on oznDokumenta to the search.
                        oznDokument.setMaxLength(15);
                    }
                }
                {
                    leftPanel = new PzPanel();
                    GridBagLayout leftPanelLayout = new GridBagLayout();
                    pnlPretraga.add(leftPanel, new GridBagConstraints(1, 0, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 5), 0, 0));
                    leftPanelLayout.rowWeights = new double[]{0.1, 0.0, 0.0};
                    leftPanelLayout.rowHeights = new int[]{7, 25, 25};
                    leftPanelLayout.columnWeights = new double[]{0.0, 0.1};
                    leftPanelLayout.columnWidths = new int[]{90, 7};
                    leftPanel.setLayout(leftPanelLayout);
                    leftPanel.setOpaque(false);
                    {
                        jLabel4 = new JLabel();
                        leftPanel.add(jLabel4, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 2), 0, 0));
                        jLabel4.setText("Početni datum:");
                    }
                    {
                        jLabel5 = new JLabel();
                        leftPanel.add(jLabel5, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 2), 0, 0));
                        jLabel5.setText("Krajnji datum:");
                    }
                    {
                        datumOD = new PzDateField();
                        leftPanel.add(datumOD, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 1, 0), 0, 0));
                        datumOD.setFont(new java.awt.Font("Tahoma", java.awt.Font.PLAIN, 14));
                        // The default range runs from the first day of the current year to today.
                        datumOD.setVal(PzDateUtility.getFirstDayOfCurrentYear());
                    }
                    {
                        datumDO = new PzDateField();
                        leftPanel.add(datumDO, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 1, 0), 0, 0));
                        datumDO.setFont(new java.awt.Font("Tahoma", java.awt.Font.PLAIN, 14));
                        datumDO.setDefaultDate(PzDateUtility.getCurrentDate());
                    }
                    // "restoran" reuses the trebovanje choices; only "predajnica" gets its own
                    // first label.
                    if (parameter.equals("trebovanje") || parameter.equals("restoran")) {
                        panelIzbor = new PzRadioGroup<String>(new String[]{"Trebovanje", "Storno", "Sve"});
                        panelIzbor.setSelectedValue("Trebovanje");

                        panelIzbor.addRadioGroupListener(new PzRadioGroupListener() {
                            @Override
                            public void selectionChanged(PzRadioGroupEvent evt) {
                                // Only SELECTED events are handled, so the deselection event from
                                // the previous button changes nothing.
                                if (evt.getStateChange() == ItemEvent.SELECTED) {
                                    if (evt.getValue().equals("Trebovanje")) {
                                        // Reversal is offered only while non-reversed documents
                                        // are listed; the other two choices disable it.
                                        icnStorniraj.setEnabled(true);
                                        op = "=";
                                        izbor = 0;
                                    } else if (evt.getValue().equals("Storno")) {
                                        icnStorniraj.setEnabled(false);
                                        op = "=";
                                        izbor = 1;
                                    } else {
                                        // Any other value, "Sve" here, drops the storno filter
                                        // from the query.
                                        icnStorniraj.setEnabled(false);
                                        op = "<";
                                        izbor = 2;
                                    }
                                }
                            }
                        });

                    } else if (parameter.equals("predajnica")) {
                        // Same mapping as the trebovanje group: first choice 0, "Storno" 1, "Sve"
                        // 2.
                        panelIzbor = new PzRadioGroup<String>(new String[]{"Predajnice", "Storno", "Sve"});
                        panelIzbor.setSelectedValue("Predajnice");

                        panelIzbor.addRadioGroupListener(new PzRadioGroupListener() {
                            @Override
                            public void selectionChanged(PzRadioGroupEvent evt) {
                                if (evt.getStateChange() == ItemEvent.SELECTED) {
                                    if (evt.getValue().equals("Predajnice")) {
                                        icnStorniraj.setEnabled(true);
                                        op = "=";
                                        izbor = 0;
                                    } else if (evt.getValue().equals("Storno")) {
                                        icnStorniraj.setEnabled(false);
                                        op = "=";
                                        izbor = 1;
                                    } else {
                                        icnStorniraj.setEnabled(false);
                                        op = "<";
                                        izbor = 2;
                                    }
                                }
                            }
                        });

                    }
                    // The radio group spans both columns of row 0, above the date fields.
                    leftPanel.add(panelIzbor, new GridBagConstraints(0, 0, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
                    panelIzbor.setOpaque(false);

                }
                {
                    PzButton bntTrazi = new PzButton();
                    // The search button shares the "trazi" command branch with nothing else;
                    // pressing it reruns the query with the current field values.
                    pnlPretraga.add(bntTrazi, new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 4, 0, 5), 0, 0));
                    bntTrazi.setText("Traži");
                    bntTrazi.setBounds(90, 3, 126, 33);
                    bntTrazi.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/proizvodnja/resource/img/find.png")));
                    bntTrazi.addActionListener(this);
                    bntTrazi.setActionCommand("trazi");
                }
            }
            {
                // The expression is evaluated against this table. Index 2 of the column names
                // passed to table.read is "Iznos", which is the selected e.iznosBezPoreza. The
                // field is read-only and not focusable, so it only shows the value.
                pzcalcUkupnoIznos = table.createExpresionField("$2$");
                jPanel2.add(pzcalcUkupnoIznos, new GridBagConstraints(1, 4, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
                pzcalcUkupnoIznos.setFocusable(false);
                pzcalcUkupnoIznos.setEditable(false);
            }
            {
                lblUkupanIznos = new JLabel();
                jPanel2.add(lblUkupanIznos, new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 10, 0, 0), 0, 0));
                lblUkupanIznos.setName("lblUkupanIznos");
                lblUkupanIznos.setText("Ukupan Iznos");
            }
            {
                // brDok shows the row count of the last search, set from cursor.size().
                statusBar = new PzStatusBar();
                getContentPane().add(statusBar, BorderLayout.SOUTH);
                statusBar.add(jlStatusBar);
                jlStatusBar.setText("Broj stavki");
                statusBar.add(brDok);
                brDok.setFocusable(false);
                brDok.setOpaque(false);
            }
            pack();
            // setSize after pack replaces the packed size, and the minimum size keeps the dialog
            // from shrinking below it.
            this.setSize(935, 568);
            this.setMinimumSize(new java.awt.Dimension(935, 568));
            // The resource map injects resource values into named components, such as
            // lblUkupanIznos.
            Application.getInstance().getContext().getResourceMap(getClass()).injectComponents(getContentPane());
        } catch (Exception e) {
            PzMysqlExceptionHandler.handle(this, e);
            e.printStackTrace();
        }

    }

    @Override
    public void actionPerformed(ActionEvent evt) {
        // The source is cast before the try, so a source that is not an AbstractButton throws out
        // of this method without passing through the exception handler.
        AbstractButton button = (AbstractButton) evt.getSource();
        String actionCommand = button.getActionCommand();
        // One EntityManager serves the whole action. It is closed in finally, which also runs on
        // every early return.
        EntityManager em = PzEntityManager.getEm();
        try {
            if (actionCommand.startsWith("trazi")) {
                // The previous cursor is closed before the new search overwrites the field.
                if (cursor != null) {
                    cursor.close();
                }
                Query q = null;
                String upit = "";
                // The three query texts differ only in the storno condition: izbor 0 adds
                // storno=0, 1 adds storno=1 and 2 adds none. All of them keep arhiviran=1, the
                // work unit and an inclusive date range.
                if (izbor == 0) {
                    upit = "SELECT e.oznDokumenta, e.datum, e.iznosBezPoreza, e.userKraj.pzusername, e.idDok FROM Opstidokument e WHERE  e.tip=:tip and e.arhiviran =1 and e.radnajedinica=:rj and e.datum>=:datumOD and e.datum<=:datumDO AND e.storno=0";
                } else if (izbor == 1) {
                    upit = "SELECT e.oznDokumenta, e.datum, e.iznosBezPoreza, e.userKraj.pzusername, e.idDok FROM Opstidokument e WHERE  e.tip=:tip and e.arhiviran =1 and e.radnajedinica=:rj and e.datum>=:datumOD and e.datum<=:datumDO AND e.storno=1";
                } else if (izbor == 2) {
                    upit = "SELECT e.oznDokumenta, e.datum, e.iznosBezPoreza, e.userKraj.pzusername, e.idDok FROM Opstidokument e WHERE  e.tip=:tip and e.arhiviran =1 and e.radnajedinica=:rj and e.datum>=:datumOD and e.datum<=:datumDO";
                }
                System.out.println("Oznaka dokumenata  je: " + oznDokument.getVal());

                // The condition is appended before ORDER BY, and :broj is bound only in the same
                // case, so the text and its bindings stay in step. For example, the mark "T-12"
                // ends the query with "and e.oznDokumenta=:broj ORDER BY e.datum".
                if (!oznDokument.getVal().equals("")) {
                    upit += " and e.oznDokumenta=:broj";
                }
                upit += " ORDER BY e.datum";
                q = em.createQuery(upit);
                if (!oznDokument.getVal().equals("")) {
                    q.setParameter("broj", oznDokument.getVal());
                }
                // "restoran" shares the TREBOVANJE tip with "trebovanje".
                if (parameter.equals("trebovanje") || parameter.equals("restoran")) {
                    q.setParameter("tip", "TREBOVANJE");
                } else if (parameter.equals("predajnica")) {
                    q.setParameter("tip", "PREDAJNICA");
                }
                q.setParameter("datumOD", datumOD.getVal());
                q.setParameter("datumDO", datumDO.getVal());
                q.setParameter("rj", rj);
                // With this EclipseLink hint, getSingleResult returns a ScrollableCursor over all
                // matching rows instead of a single row.
                q.setHint("eclipselink.cursor.scrollable", "True");
                cursor = (ScrollableCursor) q.getSingleResult();
                // cursor.size() gives the number of matching rows, which is shown in the status
                // bar.
                brDok.setText(Integer.toString(cursor.size()));
                prazanDokument = new Opstidokument();
                // The five names label the five selected values in order, so "iddok" is the column
                // holding e.idDok.
                table.read(cursor, new String[]{"Dokumenat", "Datum", "Iznos", "Dokument arhivirao", "iddok"});
                // The viewport is pointed at the table after every read.
                scpKomintenti.setViewportView(table);
                // Selecting row 0 when there are rows lets storno, slika and nzk act without a
                // click.
                if (cursor.size() > 0) {
                    table.setRowSelectionInterval(0, 0);
                    table.requestFocusInWindow();
                }
                // The "iddok" column is looked up by name and then hidden. Its index is kept for
                // getSelectedEntity.
                idDokColumnIndex = table.convertColumnIndexToView(((PzScrollableTableModel) table.getModel()).getColumnIndexByName("iddok"));
                if (table.convertColumnIndexToView(idDokColumnIndex) != -1) {
                    table.getColumnExt(idDokColumnIndex).setVisible(false);
                }
                if (cursor.size() > 0) {
                    table.setRowSelectionInterval(0, 0);
                    table.requestFocusInWindow();
                }
                return;
            }

            if (actionCommand.startsWith("storno")) {
                // Storno needs both a selected row and a resolvable document; otherwise it does
                // nothing.
                if (table.getSelectedRow() == -1) {
                    return;
                }
                if (getSelectedEntity() == null) {
                    return;
                }

                Opstidokument treb = getSelectedEntity();
                // The reversal is loaded by the same id and gets its own item list, which the loop
                // below fills.
                Opstidokument storno = PzEntityManager.find(Opstidokument.class, treb.getIdDok());
                // the reversal of treb: archived as a document of its own (PzDokumentManager.arhivirajStorno)
                storno.setOriginal(treb);
                storno.setArtikalopstidokuments(new Vector<Artikalopstidokument>());
                // Only the quantity not yet counted in kolicinaBaza is carried over. For example,
                // kolicina 10 and kolicinaBaza 4 give an item of 6, while 5 and 5 give 0 and the
                // item is left out. The item objects come from treb's list, and their kolicina is
                // changed in place.
                for (Artikalopstidokument art : treb.getArtikalopstidokuments()) {
                    if (art.getKolicina() - art.getKolicinaBaza() > 0) {
                        art.setKolicina(art.getKolicina() - art.getKolicinaBaza());
                        storno.getArtikalopstidokuments().add(art);
                    }
                }
                // An empty list means every item was already reversed, so the user gets a message
                // instead of the dialog.
                if (storno.getArtikalopstidokuments().size() != 0) {
                    // The reversal dialog receives both documents through the session under
                    // "original" and "storno".
                    getSession().putParameter("original", treb);
                    getSession().putParameter("storno", storno);
                    showDialog(PzDialogStornoTrebovanja.class);
                } else {
                    JOptionPane.showMessageDialog(SwingUtilities.getRoot(this), "Izabrani dokument je već u potpunosti storniran.", "Obavestenje", JOptionPane.INFORMATION_MESSAGE);
                }
                return;
            }
            if (actionCommand.equals("slika")) {
                Opstidokument t = null;
                // Without a selected row, nothing is shown.
                if (table.getSelectedRow() != -1) {
                    t = getSelectedEntity();
                }
                if (t != null) {
                    PzReportManager.createAndShowReport(this, t);
                }
                return;
            }
            if (actionCommand.equals("nzk")) {
                // An empty table or no selection ends the action before the service is looked up.
                if (table.getRowCount() == 0 || table.getSelectedRow() == -1) {
                    return;
                }
                // The service receives a map holding the selected document under NZK_DOKUMENT and
                // this dialog as its parent under NZK_PARENT_DIALOG.
                PzGenericService gs = PzApplication.getApplication().getGenericServiceRegistry().getService("NZK_SERVICE");
                HashMap<Object, Object> params = new HashMap<Object, Object>();
                params.put("NZK_DOKUMENT", getSelectedEntity());
                params.put("NZK_PARENT_DIALOG", this);
                gs.run(params);
                return;
            }
            if (actionCommand.equals("stampa")) {
                showReport();
                return;
            }

        } catch (Exception e) {
            // Rolls back only when a transaction is still active, then reports the error through
            // the handler.
            if (em.getTransaction().isActive()) {
                em.getTransaction().rollback();
            }
            PzMysqlExceptionHandler.handle(this, e);
        } finally {
            em.close();
        }
    }

    /**
     * Returns an instance made by the Boolean constructor, which leaves the widgets unbuilt.
     */
    public static Object getGUIBuilderInstance() {
        return new PzDialogTrebovanjeArhiva(Boolean.FALSE);
    }

    public boolean shouldBeShown() {
        // Gradient painting is switched on for every mode, but "restoran" sets no gradient of its
        // own.
        jPanel2.setPaintGradient(true);
        boolean result = false;
        if (parameter.equals("trebovanje")) {
            // In gradjevinarstvo mode, a gradient already stored in the session is used, or the
            // default one when none is stored. Otherwise the production gradient is used and also
            // stored in the session.
            if (gradjevinarstvo) {
                if (getSession().getParameter("gradient") != null) {
                    jPanel2.setGradient((PzGradient) getSession().getParameter("gradient"));
                } else {
                    jPanel2.setGradient(PzGradient.DEFAULT_GRADIENT);
                }
            } else {
                jPanel2.setGradient(ProizvodnjaGradientUtil.PROIZVODNJA_GRADIENT);
                getSession().putParameter("gradient", ProizvodnjaGradientUtil.PROIZVODNJA_GRADIENT);
            }
            // getRJ receives the work-unit codes allowed for each mode: "trebovanje" allows S, SR
            // and P, "predajnica" G and P, and "restoran" only SR.
            rj = PzDialogRJ.getRJ(this, new String[]{"S", "SR", "P"});
        } else if (parameter.equals("predajnica")) {
            jPanel2.setGradient(ProizvodnjaGradientUtil.PROIZVODNJA_GRADIENT);
            getSession().putParameter("gradient", ProizvodnjaGradientUtil.PROIZVODNJA_GRADIENT);
            rj = PzDialogRJ.getRJ(this, new String[]{"G", "P"});
        } else if (parameter.equals("restoran")) {
            rj = PzDialogRJ.getRJ(this, new String[]{"SR"});
        }
        // The result is true only when a work unit was chosen; rj then backs every later search.
        if (rj != null) {
            result = true;
            try {
                // The table of initGUI stays: the total's field sums its rows.
                // The title is "Pregled trebovanja" for both "trebovanje" and "restoran".
                this.setTitle("Pregled trebovanja");
                if (parameter.equals("predajnica")) {
                    this.setTitle("Pregled predajnica");
                }
            } catch (Exception e) {
                PzMysqlExceptionHandler.handle(this, e);
            }

        }
        return result;
    }

    /**
     * Builds no widgets and leaves parameter null and gradjevinarstvo false.
     */
    public PzDialogTrebovanjeArhiva(Boolean initGUI) {
    }

    /**
     * Reads the id from the model row behind the selected view row, so a sorted view still loads
     * the right document. It reloads the document in its own EntityManager, which is closed before
     * returning. getSingleResult throws when no document has that id.
     */
    private Opstidokument getSelectedEntity() {
        Integer idDok = (Integer) table.getModel().getValueAt(table.convertRowIndexToModel(table.getSelectedRow()), idDokColumnIndex);
        EntityManager em = PzEntityManager.getEm();
        try {
            return (Opstidokument) em.createQuery("select k from Opstidokument k where k.idDok=" + idDok).getSingleResult();
        } finally {
            em.close();
        }
    }

    public void showReport() {
        try {
            // The report's data list holds the company first and then the work unit. The raw cast
            // lets rj be added without the compiler checking it against PzEntity.
            Vector<PzEntity> data = new Vector<PzEntity>();
            data.add(PzFirma.getFirma());
            ((Vector) data).add(rj);
            // The data source is built from the table as it stands, so the printout follows the
            // last search.
            PzTableDataSource ds = new PzTableDataSource(table, data);
            java.util.Map<String, Object> params = new HashMap<String, Object>();
            params.put("datumOd", datumOD.getVal());
            params.put("datumDo", datumDO.getVal());
            // datum is today's date as a java.sql.Date, while datumOd and datumDo pass the search
            // range as entered.
            params.put("datum", new java.sql.Date(new Date().getTime()));
            String title = null;
            String fname = null;
            // The title and the compiled report are the same for every parameter value,
            // "predajnica" included.
            title = "PREGLED TREBOVANJA";
            fname = "rs/evvinor/reports/compiled/trebovanje.stampa.jasper";
            params.put("title", title);
            PzReportManager.createAndShowReport(this, ds, fname, params, title);
        } catch (Exception e) {
            PzMysqlExceptionHandler.handle(this, e);
        }
    }

}

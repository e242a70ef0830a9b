/*
 * Shows a book of archived documents of five configured document types, with a carried-over
 * balance, the balance of the listed rows and their sum. Pressing Potvrdi calls fillInTheInfo. It
 * runs native queries on a SwingWorker and then, in done(), puts a PzTableModelKPO over a
 * scrollable cursor into the table, closes the previous cursor and fills the total fields. Toolbar
 * actions read the document id from column 0 of the selected row. They preview that document,
 * delete or edit it only when it is a KPO document, open DodavanjeKPO through session parameters,
 * or print the table as a Jasper report. The cursor field is shared across reloads, and dispose()
 * closes the last one.
 */
package rs.evvinor.analitike.gui.knjigaPausalnihObveznika;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Vector;
import java.util.concurrent.ExecutionException;

import javax.persistence.EntityManager;
import javax.persistence.Query;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

import org.eclipse.persistence.queries.ScrollableCursor;
import org.jdesktop.application.Application;
import org.jdesktop.jxlayer.JXLayer;

import rs.evvinor.analitike.tableModels.PzTableModelKPO;
import rs.evvinor.db.PzDokument;
import rs.evvinor.db.PzEntity;
import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.commons.PzFirma;
import rs.evvinor.db.entity.Dokument;
import rs.evvinor.db.entity.Firma;
import rs.evvinor.db.entity.Knjigapausalnihobveznika;
import rs.evvinor.db.entity.Opstidokument;
import rs.evvinor.globals.TipDokumentConfig;
import rs.evvinor.reports.PzReportManager;
import rs.evvinor.reports.PzTableDataSource;
import rs.evvinor.swing.PzBusyPainterUI;
import rs.evvinor.swing.PzButton;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.PzRadioGroup;
import rs.evvinor.swing.PzScrollableTable;
import rs.evvinor.swing.PzStatusBar;
import rs.evvinor.swing.PzToolBarIcon;
import rs.evvinor.swing.event.PzRadioGroupEvent;
import rs.evvinor.swing.event.PzRadioGroupListener;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;
import rs.evvinor.swing.fields.PzCalculatedField;
import rs.evvinor.swing.fields.PzDateField;
import rs.evvinor.swing.fields.PzDoubleField;
import rs.evvinor.swing.util.PzSwingUtility;
import rs.evvinor.util.PzDateUtility;

/**
 * Acts as the action listener for every toolbar icon and for the Potvrdi button. Each one
 * registers with addActionListener(this), and actionPerformed picks the action by its action
 * command.
 */
public class PzDialogKnjigaPausalnihObveznika extends PzDialog {
    /**
     * The two labels of the period radio group. The listener, fillInTheInfo and showReport compare
     * the selected value against these constants, so a label must change here and nowhere else.
     */
    private static final String BEZ_OGRANICENJE = "Bez ograničenje";
    private static final String U_PERIODU = "U periodu";

    private PzPanel mainPanel;
    private JToolBar toolbar;
    private PzToolBarIcon icnDodavanje;
    private PzDoubleField dfPrenetoStanje; //preneto stanje, ako ima
    private JLabel lblPrenetiSaldo;
    private PzPanel pnlDatum;
    private PzButton btnPotvrdi;
    private PzPanel pnlScrollPane;
    private PzCalculatedField dfSaldo;
    private PzPanel pnlSaldo;
    private JLabel lblSaldo;
    private PzScrollableTable tblTable;
    private JScrollPane scrollPane;
    private PzToolBarIcon icnIzmena;
    private PzToolBarIcon icnBrisanje;
    private PzDateField dfKrajnjiDatum;
    private JLabel lblKrajnjiDatum;
    private JLabel lblPocetniDatum;
    private PzDateField dfPocetniDatum;
    private PzRadioGroup panelRbs;
    private PzPanel pnlOgranicenje;
    private PzToolBarIcon icnStampa;
    private PzTableModelKPO model;
    private PzDoubleField dfUkupno;
    private JLabel lblUkupno;
    private PzStatusBar statusBar;
    /**
     * The fixed caption in the status bar; brDok next to it shows the number of rows loaded by the
     * last reload.
     */
    private final JLabel jlStatusBar = new JLabel();
    private final JLabel brDok = new JLabel(); //status bar
    /**
     * Busy overlay around the table. It is locked while a reload runs and unlocked at the start of
     * done(), whether or not the reload failed.
     */
    private PzBusyPainterUI layerUI;
    private JXLayer<PzPanel> layer;
    /**
     * Taken again from PzEntityManager at the start of every reload; the worker builds both
     * queries with it.
     */
    private EntityManager em;
    /**
     * Holds the most recent reload worker only. Starting another reload replaces this reference
     * without cancelling the earlier worker.
     */
    private SwingWorker<ScrollableCursor, Object> worker;
    /**
     * Cursor behind the table model currently shown. done() replaces it and closes the old one
     * after the new model is in place, and dispose() closes whatever is left.
     */
    private ScrollableCursor cursor;
    private PzToolBarIcon icnSlika;
    /**
     * Carried-over balance for the current reload. fillInTheInfo sets it to null, the worker fills
     * it only in period mode, and done() turns a remaining null into zero before the model and
     * setUkupno use it.
     */
    private BigDecimal prenetoStanje = BigDecimal.ZERO;

    /**
     * Static reference to the last dialog built. The inner error handler in done() uses it as the
     * parent of its message.
     */
    public static PzDialogKnjigaPausalnihObveznika instance;

    /**
     * The layout is built first. The date fields start disabled because the radio group starts on
     * BEZ_OGRANICENJE, and the selection listener only reacts to later changes.
     */
    public PzDialogKnjigaPausalnihObveznika(JFrame frame) {
        super(frame);
        initGUI();
        setEnableDatum(false);
    }

    /**
     * Builds four stacked rows in mainPanel: toolbar, period selector, table and totals. Only the
     * table row has a row weight, so it takes all spare height when the dialog is resized. Any
     * exception is passed to PzMysqlExceptionHandler, which leaves the dialog only partly built.
     */
    private void initGUI() {
        try {
            BorderLayout bLayout = new BorderLayout();
            setLayout(bLayout);
            setTitle("Knjiga paušalnih obveznika: Obrazac KPO");

            mainPanel = new PzPanel();
            mainPanel.setPaintGradient(true);
            GridBagLayout mainPanelLayout = new GridBagLayout();
            getContentPane().add(mainPanel, BorderLayout.CENTER);
            mainPanelLayout.rowWeights = new double[]{0.0, 0.0, 0.1, 0.0};
            mainPanelLayout.rowHeights = new int[]{7, 7, 7, 7};
            mainPanelLayout.columnWeights = new double[]{0.1, 0.1, 0.1, 0.1};
            mainPanelLayout.columnWidths = new int[]{7, 7, 7, 7};
            mainPanel.setLayout(mainPanelLayout);
            {
                toolbar = new JToolBar();
                // The toolbar spans all four columns of row 0. A left-aligned FlowLayout keeps the
                // icons packed to the left.
                mainPanel.add(toolbar, new GridBagConstraints(0, 0, 4, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                FlowLayout toolbarLayout = new FlowLayout();
                toolbarLayout.setAlignment(FlowLayout.LEFT);
                toolbar.setLayout(toolbarLayout);
                toolbar.setOpaque(false);
                {
                    icnDodavanje = new PzToolBarIcon();
                    toolbar.add(icnDodavanje);
                    icnDodavanje.setText("Dodavanje|(INS)");
                    icnDodavanje.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/analitike/resource/img/book_blue_add.png")));
                    icnDodavanje.setActionCommand("dodavanje");
                    icnDodavanje.addActionListener(this);
                    // Each icon gets a shortcut string as well as an action command. The command
                    // string is what actionPerformed dispatches on, so both must change together.
                    icnDodavanje.setShortcut("INSERT");
                }
                {
                    icnIzmena = new PzToolBarIcon();
                    toolbar.add(icnIzmena);
                    icnIzmena.setText("Izmena|(F3)");
                    icnIzmena.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/analitike/resource/img/book_blue_edit.png")));
                    icnIzmena.setActionCommand("izmena");
                    icnIzmena.setShortcut("F3");
                    icnIzmena.addActionListener(this);
                }
                {
                    icnSlika = new PzToolBarIcon();
                    toolbar.add(icnSlika);
                    icnSlika.setText("Slika dokumenta|(F2)");
                    icnSlika.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/analitike/resource/img/book_blue_view.png")));
                    icnSlika.setActionCommand("slika");
                    icnSlika.setShortcut("F2");
                    icnSlika.addActionListener(this);
                }
                {

                    icnBrisanje = new PzToolBarIcon();
                    toolbar.add(icnBrisanje);
                    icnBrisanje.setText("Brisanje|(DEl)");
                    icnBrisanje.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/analitike/resource/img/book_blue_delete.png")));
                    icnBrisanje.setActionCommand("brisanje");
                    icnBrisanje.setShortcut("DELETE");
                    icnBrisanje.addActionListener(this);
                }
                {
                    icnStampa = new PzToolBarIcon();
                    toolbar.add(icnStampa);
                    icnStampa.setText("Štampa|(Alt+S)");
                    icnStampa.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/analitike/resource/img/printer_preferences.png")));
                    icnStampa.setActionCommand("stampa");
                    icnStampa.setShortcut("Alt+S");
                    icnStampa.addActionListener(this);
                }
            }
            {
                pnlOgranicenje = new PzPanel();
                GridBagLayout pnlOgranicenjeLayout = new GridBagLayout();
                mainPanel.add(pnlOgranicenje, new GridBagConstraints(0, 1, 4, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                // The outer rows have weight 0.1 and the middle rows 0, so the radio group, the
                // date fields and the button stay vertically centred in this panel.
                pnlOgranicenjeLayout.rowWeights = new double[]{0.1, 0.0, 0.0, 0.1};
                pnlOgranicenjeLayout.rowHeights = new int[]{7, 7, 7, 7};
                pnlOgranicenjeLayout.columnWeights = new double[]{0.0, 0.0, 0.1, 0.1};
                pnlOgranicenjeLayout.columnWidths = new int[]{124, 247, 20, 7};
                pnlOgranicenje.setLayout(pnlOgranicenjeLayout);
                pnlOgranicenje.setOpaque(false);
                {
                    // Spans all four rows of column 0 and stacks its two options vertically. The
                    // constants double as the values returned by getSelectedValue.
                    panelRbs = new PzRadioGroup(new String[]{BEZ_OGRANICENJE, U_PERIODU});
                    BoxLayout panelRBsLayout = new BoxLayout(panelRbs, javax.swing.BoxLayout.Y_AXIS);
                    panelRbs.setLayout(panelRBsLayout);
                    pnlOgranicenje.add(panelRbs, new GridBagConstraints(0, 0, 1, 4, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 5, 0), 0, 0));
                    panelRbs.setBorder(BorderFactory.createTitledBorder("Pregled"));
                    panelRbs.setSelectedValue(BEZ_OGRANICENJE);
                    panelRbs.setOpaque(false);
                    // Only SELECTED events are handled, so deselecting the old option does not
                    // toggle the date fields a second time. Choosing U_PERIODU enables the start
                    // and end dates, and choosing BEZ_OGRANICENJE disables them.
                    panelRbs.addRadioGroupListener(new PzRadioGroupListener() {
                        public void selectionChanged(PzRadioGroupEvent evt) {
                            if (evt.getStateChange() == ItemEvent.SELECTED) {
                                if (evt.getValue().equals(BEZ_OGRANICENJE)) {
                                    setEnableDatum(false);
                                } else if (evt.getValue().equals(U_PERIODU)) {
                                    setEnableDatum(true);
                                }
                            }
                        }
                    });
                }
                {
                    btnPotvrdi = new PzButton();
                    pnlOgranicenje.add(btnPotvrdi, new GridBagConstraints(2, 1, 1, 2, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.VERTICAL, new Insets(0, 10, 0, 0), 0, 0));
                    btnPotvrdi.setText("Potvrdi");
                    btnPotvrdi.setBounds(195, 12, 133, 30);
                    btnPotvrdi.setFont(new java.awt.Font("Tahoma", java.awt.Font.BOLD, 12));
                    btnPotvrdi.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/analitike/resource/img/check.png")));
                    btnPotvrdi.addActionListener(this);
                    btnPotvrdi.setActionCommand("potvrdi");
                    // The action command is set after the listener is added, but the command is
                    // read only when the event fires, so the order does not matter.
                    btnPotvrdi.setShortcut("Ctrl+W");
                }
                {
                    pnlDatum = new PzPanel();
                    GridBagLayout pnlDatumLayout = new GridBagLayout();
                    // Column 1, between the radio group and the button. Labels sit in column 0 and
                    // date fields in column 1, on rows 1 and 2 of a four-row grid whose outer rows
                    // absorb extra height.
                    pnlOgranicenje.add(pnlDatum, new GridBagConstraints(1, 0, 1, 4, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                    pnlDatumLayout.rowWeights = new double[]{0.1, 0.0, 0.0, 0.1};
                    pnlDatumLayout.rowHeights = new int[]{7, 7, 7, 7};
                    pnlDatumLayout.columnWeights = new double[]{0.0, 0.0};
                    pnlDatumLayout.columnWidths = new int[]{88, 150};
                    pnlDatum.setLayout(pnlDatumLayout);
                    pnlDatum.setOpaque(false);
                    {
                        lblPocetniDatum = new JLabel();
                        pnlDatum.add(lblPocetniDatum, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
                        lblPocetniDatum.setText("Početni datum:");
                    }
                    {
                        lblKrajnjiDatum = new JLabel();
                        pnlDatum.add(lblKrajnjiDatum, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
                        lblKrajnjiDatum.setText("Krajnji datum:");
                    }
                    {
                        dfPocetniDatum = new PzDateField();
                        pnlDatum.add(dfPocetniDatum, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                    }
                    {
                        dfKrajnjiDatum = new PzDateField();
                        pnlDatum.add(dfKrajnjiDatum, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                    }
                }
            }
            {
                pnlScrollPane = new PzPanel();
                GridBagLayout pnlScrollPaneLayout = new GridBagLayout();
                mainPanel.add(pnlScrollPane, new GridBagConstraints(0, 2, 4, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 7, 7, 7), 0, 0));
                pnlScrollPaneLayout.rowWeights = new double[]{0.1};
                pnlScrollPaneLayout.rowHeights = new int[]{7};
                pnlScrollPaneLayout.columnWeights = new double[]{0.1};
                pnlScrollPaneLayout.columnWidths = new int[]{7};
                pnlScrollPane.setLayout(pnlScrollPaneLayout);
                {
                    scrollPane = new JScrollPane();
                    // A gridy of -1 equals GridBagConstraints.RELATIVE. The single row and column
                    // of this panel both have weight, so the scroll pane fills the panel.
                    pnlScrollPane.add(scrollPane, new GridBagConstraints(0, -1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                    tblTable = new PzScrollableTable();
                    scrollPane.setViewportView(tblTable);
                }
            }
            {
                pnlSaldo = new PzPanel();
                GridBagLayout pnlSaldoLayout = new GridBagLayout();
                mainPanel.add(pnlSaldo, new GridBagConstraints(0, 3, 4, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                pnlSaldo.setLayout(pnlSaldoLayout);
                // Three rows: preneto stanje on row 0, saldo u periodu on row 1 and ukupno on row
                // 2. The value fields sit in column 1 and are read-only, and only the last two
                // columns take extra width.
                pnlSaldoLayout.rowWeights = new double[]{0.0, 0.0, 0.0};
                pnlSaldoLayout.rowHeights = new int[]{20, 7, 20};
                pnlSaldoLayout.columnWeights = new double[]{0.0, 0.0, 0.1, 0.1};
                pnlSaldoLayout.columnWidths = new int[]{101, 150, 7, 7};
                pnlSaldo.setOpaque(false);
                {
                    lblSaldo = new JLabel();
                    pnlSaldo.add(lblSaldo, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 7, 3, 0), 0, 0));
                    lblSaldo.setText("Saldo u periodu:");
                    lblSaldo.setForeground(new Color(0, 0, 255));
                    lblSaldo.setFont(new java.awt.Font("Tahoma", java.awt.Font.ITALIC, 12));
                }
                {
                    lblPrenetiSaldo = new JLabel();
                    pnlSaldo.add(lblPrenetiSaldo, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 7, 3, 0), 0, 0));
                    lblPrenetiSaldo.setText("Preneto stanje:");
                    lblPrenetiSaldo.setForeground(new Color(0, 0, 255));
                    lblPrenetiSaldo.setFont(new java.awt.Font("Tahoma", java.awt.Font.ITALIC, 12));
                }
                {
                    dfPrenetoStanje = new PzDoubleField();
                    pnlSaldo.add(dfPrenetoStanje, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 3, 0), 0, 0));
                    dfPrenetoStanje.setFocusable(false);
                    dfPrenetoStanje.setEditable(false);
                    dfPrenetoStanje.setBackground(new Color(157, 226, 250));
                }
                {
                    lblUkupno = new JLabel();
                    pnlSaldo.add(lblUkupno, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 7, 5, 0), 0, 0));
                    lblUkupno.setText("Ukupno:");
                    lblUkupno.setForeground(new Color(0, 0, 255));
                    lblUkupno.setFont(new java.awt.Font("Tahoma", java.awt.Font.ITALIC, 12));
                }
                {
                    dfUkupno = new PzDoubleField();
                    pnlSaldo.add(dfUkupno, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 5, 0), 0, 0));
                    dfUkupno.setFocusable(false);
                    dfUkupno.setEditable(false);
                    dfUkupno.setBackground(new Color(157, 226, 250));
                }
                // A calculated field created by the table from the expression "$7$". done()
                // refreshes it through tblTable.calculateFields(), and setUkupno reads its value
                // as a BigDecimal.
                dfSaldo = tblTable.createExpresionField("$7$");
                pnlSaldo.add(dfSaldo, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 3, 0), 0, 0));
                dfSaldo.setBackground(new Color(157, 226, 250));
                dfSaldo.setFocusable(false);
                dfSaldo.setEditable(false);
            }

            // The JXLayer wraps pnlScrollPane with the busy painter. It goes into the same grid
            // cell, row 2 across four columns with the same insets, that the scroll panel was
            // given above.
            layerUI = new PzBusyPainterUI();
            layer = new JXLayer<PzPanel>(pnlScrollPane, layerUI);
            mainPanel.add(layer, new GridBagConstraints(0, 2, 4, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 7, 7, 7), 0, 0));

            // Set before the status bar and resource injection, so instance already points here if
            // a later step in this block throws.
            instance = this;
            layerUI.setLocked(false);

            statusBar = new PzStatusBar();
            getContentPane().add(statusBar, BorderLayout.SOUTH);
            statusBar.add(jlStatusBar);
            jlStatusBar.setText(" Broj dokumentara:");
            statusBar.add(brDok);
            brDok.setFocusable(false);
            brDok.setOpaque(false);

            // pack() lays out the components, then the fixed size and an equal minimum size
            // replace the packed size, so the dialog cannot shrink below 916 by 665.
            pack();
            this.setSize(916, 665);
            this.setMinimumSize(new Dimension(916, 665));
            // Injects resources defined for this class into named components of the content pane,
            // so values from the resource map can replace texts or properties set above.
            Application.getInstance().getContext().getResourceMap(getClass()).injectComponents(getContentPane());
        } catch (Exception e) {
            PzMysqlExceptionHandler.handle(this, e);
        }
    }

    /**
     * Enables or disables both date labels and both date fields together. Focusability follows
     * enablement, so disabled date fields are skipped when tabbing through the dialog.
     */
    private void setEnableDatum(boolean enable) {
        lblPocetniDatum.setEnabled(enable);
        lblKrajnjiDatum.setEnabled(enable);
        dfPocetniDatum.setEnabled(enable);
        dfPocetniDatum.setFocusable(enable);
        dfKrajnjiDatum.setEnabled(enable);
        dfKrajnjiDatum.setFocusable(enable);

    }

    /**
     * Reloads the table on a background worker. The returned value is the cursor field as it
     * stands when the worker starts, that is the previous cursor or null. The new
     * cursor is assigned only in done(), so callers read the table or the cursor field after
     * done() has run.
     */
    ScrollableCursor fillInTheInfo() {
        // A fresh entity manager for each reload; the worker's two native queries both go through
        // this field.
        em = PzEntityManager.getEm();
        // The previous cursor stays open while the old table model is shown; done() closes it
        // after the new model has replaced it.

        prenetoStanje = null;
        // Locks the overlay before the worker starts, so the table shows as busy until done() runs
        // on the event thread.
        layerUI.setLocked(true);
        // doInBackground runs the queries off the event thread, and done() installs the result on
        // the event thread. Both threads read and write prenetoStanje, and it is read in done()
        // only after get() has returned.
        worker = new SwingWorker<ScrollableCursor, Object>() {
            @Override
            protected ScrollableCursor doInBackground() throws Exception {
                // Carried-over balance: goods plus services from the first day of the current year
                // up to but not including the start date, with storno documents subtracted. Example: a
                // document with 100 goods and 20 services adds 120, or -120 when storno = 1. SUM
                // over no rows gives null, which done() turns into zero.
                String queV = "SELECT SUM(CASE WHEN (a.storno = 1) THEN -(a.vrednostRobe + a.vrednostUsluga) ELSE a.vrednostRobe + a.vrednostUsluga END) FROM Dokument a WHERE a.tip IN (" +
                        "'" + TipDokumentConfig.get().FAKTURA + "', " +
                        "'" + TipDokumentConfig.get().FISKALNI_IZVESTAJ + "', " +
                        "'" + TipDokumentConfig.get().FAKTURA_SERVISA + "', " +
                        "'" + TipDokumentConfig.get().FAKTURA_USLUGA + "', " +
                        "'" + TipDokumentConfig.get().KPO_DOKUMENT + "') " +
                        "AND a.arhiviran = 1 AND NOT a.rbrdok = -1 " +
                        "AND a.datprometa >= " + "'" + PzDateUtility.getFirstDayOfCurrentYear() + "' " +
                        "AND a.datprometa < " + "'" + dfPocetniDatum.getVal() + "' ";


                // The row query selects, in this order, document id, date, partner code, document
                // mark, goods value, services value, storno flag and type. It joins Komitent with
                // a left join, so documents without a partner still appear with an empty partner
                // code. Rows are ordered by document id, and the id is what the toolbar actions
                // read from column 0.
                String que = "SELECT \ta.iddok, \ta.datum,    kom.sfrkomitent, \ta.ozndokumenta, \ta.vrednostRobe, \ta.vrednostUsluga, \ta.storno, \ta.tip "
                        + "FROM Dokument a left join Komitent kom on kom.sfrKomitent = a.sfrKomitent "
                        + "WHERE a.tip IN (" +
                        "'" + TipDokumentConfig.get().FAKTURA + "', " +
                        "'" + TipDokumentConfig.get().FISKALNI_IZVESTAJ + "', " +
                        "'" + TipDokumentConfig.get().FAKTURA_SERVISA + "', " +
                        "'" + TipDokumentConfig.get().FAKTURA_USLUGA + "', " +
                        "'" + TipDokumentConfig.get().KPO_DOKUMENT + "') " +
                        "AND a.arhiviran = 1 AND NOT a.rbrdok = -1 " +
                        "%period% " +
                        "Order by a.iddok ";
                // In period mode the end date is inclusive (<=) while the carried-over query
                // excludes the start date (<). For example, a document dated on the start date is
                // listed in the table and is not part of the carried-over balance.
                if (panelRbs.getSelectedValue().equals(U_PERIODU)) {
                    que = que.replace("%period%", "AND a.datprometa >= " + "'" + dfPocetniDatum.getVal() + "' " +
                            "AND a.datprometa <= " + "'" + dfKrajnjiDatum.getVal() + "' ");
                    // The carried-over query runs only in period mode. Without a period,
                    // prenetoStanje stays null and done() turns it into zero.
                    Query q = em.createNativeQuery(queV);
                    prenetoStanje = (BigDecimal) q.getSingleResult();
                } else {
                    // Without a period, the placeholder becomes empty, so every archived document
                    // of the five types is listed with no date filter.
                    que = que.replace("%period%", "");
                }
                Query q = em.createNativeQuery(que);
                // With this EclipseLink hint, getSingleResult returns a ScrollableCursor instead
                // of a row. The model then reads rows through the cursor, which stays open until
                // it is replaced or the dialog is disposed.
                q.setHint("eclipselink.cursor.scrollable", "True");
                ScrollableCursor c = (ScrollableCursor) q.getSingleResult();
                // Calls size() while still on the worker thread, so any work size() has to do
                // happens here and not later in done() on the event thread.
                c.size();
                return c;
            }

            @Override
            protected void done() {
                // Unlocks first, so the overlay is cleared even when get() throws below.
                layerUI.setLocked(false);
                try {
                    // get() rethrows a failure of doInBackground as ExecutionException. In that
                    // case the error is shown and the previous model stays in the
                    // table.
                    ScrollableCursor previous = cursor;
                    cursor = get();
                    System.out.println(cursor.size());
                    // The status bar count is the number of rows in the cursor, which is the
                    // number of listed documents.
                    brDok.setText("" + cursor.size());
                    try {
                        // Zero stands in for the null left by the no-period mode or by a SUM over
                        // no rows. The model, the preneto field and setUkupno all receive a
                        // non-null value.
                        if (prenetoStanje == null) prenetoStanje = BigDecimal.ZERO;
                        // The model is given the cursor, the carried-over balance and this dialog.
                        // setModel swaps it in before the old cursor is closed, so the table never
                        // reads from a closed cursor.
                        model = new PzTableModelKPO(cursor, prenetoStanje, PzDialogKnjigaPausalnihObveznika.this);
                        tblTable.setModel(model);
                        if (previous != null && previous != cursor) previous.close(); //zatvori prethodni kursor, ako postoji
                        dfPrenetoStanje.setVal(prenetoStanje);
                        // Selects the first row when there is one, so edit, preview and delete
                        // have a target without a click. An empty result leaves no selection.
                        if (tblTable.getRowCount() != 0)
                            tblTable.setRowSelectionInterval(0, 0);
                        // Recalculates the fields created from the table, including dfSaldo,
                        // before setUkupno reads it.
                        tblTable.calculateFields();
                        setUkupno();
                    } catch (Exception e) {
                        e.printStackTrace();
                        PzMysqlExceptionHandler.handle(instance, e);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (ExecutionException e) {
                    e.printStackTrace();
                    PzMysqlExceptionHandler.handle(PzDialogKnjigaPausalnihObveznika.this, e);
                }
            }
        };
        worker.execute();
        return cursor;
    }


    /**
     * Sets ukupno to the carried-over balance plus the saldo field. For example, 500 carried over
     * and 1200 in the period give 1700. The work is posted with invokeLater, so it runs after
     * events already queued on the event thread, and prenetoStanje must be non-null by then.
     */
    public void setUkupno() {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                System.out.println(prenetoStanje);
                System.out.println(dfSaldo.getText());
                dfUkupno.setVal(prenetoStanje.add(dfSaldo.getBigDecimal()));
            }
        });
    }

    public void actionPerformed(ActionEvent e) {
        // The source is cast to PzButton for every event, including those fired by the toolbar
        // icons. The command string then picks the handler, and unknown commands do nothing.
        PzButton button = (PzButton) e.getSource();
        String actionCommand = button.getActionCommand();
        if (actionCommand.equals("potvrdi")) {
            // The returned cursor is ignored. The table is refreshed asynchronously when the
            // worker's done() runs.
            fillInTheInfo();
            return;
        } else if (actionCommand.equals("slika")) {
            onSlikaDokumentaPressed();
            return;
        } else if (actionCommand.equals("brisanje")) {
            onBrisanjeDokumentaPressed();
            return;
        } else if (actionCommand.equals("izmena")) {
            onIzmenaDokumentaPressed();
            return;
        } else if (actionCommand.equals("dodavanje")) {
            onDodavanjeDokumentaPressed();
            return;
        } else if (actionCommand.equals("stampa")) {
            showReport();
            return;
        }
    }

    private void onSlikaDokumentaPressed() {
        // With no row selected, only an information message is shown.
        if (tblTable.getSelectedRow() == -1) {
            JOptionPane.showMessageDialog(this, "Morate selektovati dokument iz tabele.", "Info", JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        // The selected view row is converted to a model row, so the id is read correctly even when
        // the table is sorted. Column 0 holds the document id from the row query.
        Integer iddok = (Integer) tblTable.getModel().getValueAt(tblTable.convertRowIndexToModel(tblTable.getSelectedRow()), 0);
        PzDokument d = null;
        try {
            // A lookup failure is reported and the method returns, so the report is never opened
            // with a null document.
            d = PzEntityManager.find(Dokument.class, iddok);
        } catch (Exception e) {
            PzMysqlExceptionHandler.handle(this, e);
            return;
        }
        // Opens the preview of this single document through the report manager.
        PzReportManager.createAndShowReport(this, d);
    }

    /**
     * Only documents of type KPO_DOKUMENT can be deleted. Others get an error message and stay
     * untouched.
     */
    private void onBrisanjeDokumentaPressed() {
        if (tblTable.getSelectedRow() == -1) {
            JOptionPane.showMessageDialog(this, "Morate selektovati dokument iz tabele.", "Info", JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        Integer iddok = (Integer) tblTable.getModel().getValueAt(tblTable.convertRowIndexToModel(tblTable.getSelectedRow()), 0);
        PzDokument d = null;
        try {
            d = PzEntityManager.find(Dokument.class, iddok);
            if (!d.getTip().equals(TipDokumentConfig.get().KPO_DOKUMENT)) {
                PzSwingUtility.showErrorMessage(this, "Zabranjeno brisanje dokumenta.");
            } else {
                // Deletes the Dokument row and then the Opstidokument row with the same id. The
                // two deletes are separate calls, and if one throws, the handler reports the
                // exception and the table is not reloaded.
                PzEntityManager.delete(Dokument.class, iddok);
                PzEntityManager.delete(Opstidokument.class, iddok);
                // Reloads the book after a successful delete, so the table and totals drop the
                // removed document.
                fillInTheInfo();
            }
        } catch (Exception e) {
            PzMysqlExceptionHandler.handle(this, e);
        }
    }

    /**
     * Sets "update" to false in the session before opening DodavanjeKPO, so the dialog opens for a
     * new entry and not for the last edited one.
     */
    private void onDodavanjeDokumentaPressed() {
        this.getSession().putParameter("update", false);
        showDialog(DodavanjeKPO.class);
    }

    /**
     * Editing follows the same rules as deleting: a selected row is required, and only
     * KPO_DOKUMENT documents may be changed.
     */
    private void onIzmenaDokumentaPressed() {
        if (tblTable.getSelectedRow() == -1) {
            JOptionPane.showMessageDialog(this, "Morate selektovati dokument iz tabele.", "Info", JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        Integer iddok = (Integer) tblTable.getModel().getValueAt(tblTable.convertRowIndexToModel(tblTable.getSelectedRow()), 0);
        PzDokument d = null;
        try {
            d = PzEntityManager.find(Dokument.class, iddok);
            if (!d.getTip().equals(TipDokumentConfig.get().KPO_DOKUMENT)) {
                PzSwingUtility.showErrorMessage(this, "Izmena dokumenta nije dozvoljena.");
            } else {
                // The KPO record is looked up with the same id as the Dokument. It goes into the
                // session under "kpo" together with "update" true, and DodavanjeKPO opens with
                // those values set.
                Knjigapausalnihobveznika kpo = PzEntityManager.find(Knjigapausalnihobveznika.class, iddok);
                this.getSession().putParameter("update", true);
                this.getSession().putParameter("kpo", kpo);
                showDialog(DodavanjeKPO.class);
            }
        } catch (Exception e) {
            PzMysqlExceptionHandler.handle(this, e);
        }
    }

    /**
     * Prints the rows currently in the table. The company record goes in as extra data, and a
     * title, a subtitle with the period and today's date go in as report parameters.
     */
    private void showReport() {
        try {
            Firma firma = null;
            firma = PzFirma.getFirma(); //ucitaj firmu za report
            Vector<PzEntity> data = new Vector<PzEntity>();
            data.add(firma);
            //setuj parametre
            String subtitle = "";
            // Without a period, the subtitle covers the first day of the current year through
            // today. In period mode it shows the two date fields as entered.
            if (panelRbs.getSelectedValue().equals(BEZ_OGRANICENJE)) {
                subtitle = "u periodu od " + PzDateUtility.formatDate(PzDateUtility.getFirstDayOfCurrentYear()) + " do " + PzDateUtility.formatDate(PzDateUtility.getCurrentDate());
            } else {
                subtitle = "u periodu od " + PzDateUtility.formatDate(dfPocetniDatum.getVal()) + " do " + PzDateUtility.formatDate(dfKrajnjiDatum.getVal());
            }
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("title", "Knjiga o ostvarenom prometu paušalno oporezivanih obveznika");
            params.put("subtitle", subtitle);
            params.put("datum", PzDateUtility.getCurrentDate());
            // The data source reads from the table as displayed, together with the company entity,
            // so the report matches the last completed reload.
            PzTableDataSource ds = new PzTableDataSource(tblTable, data);

            // Loads the compiled Jasper file from the classpath. A failure during building or
            // showing the report goes to the exception handler.
            PzReportManager.createAndShowReport(this, ds, getClass().getClassLoader().getResource("rs/evvinor/analitike/resource/reports/compiled/knjigapausalnihobveznika.jasper"),
                    params, "Knjiga o ostvarenom prometu paušalno oporezivanih obveznika", PzReportManager.REPORT_TYPE_JASPER);
        } catch (Exception e) {
            e.printStackTrace();
            PzMysqlExceptionHandler.handle(this, e);
        }
    }

    /**
     * Closes the cursor behind the current model and clears the field before the dialog is
     * disposed.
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

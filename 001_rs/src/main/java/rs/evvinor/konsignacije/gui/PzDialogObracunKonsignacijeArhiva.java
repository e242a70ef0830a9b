/*
 * Lists archived consignment settlements (Obracunkonsignacije) for one work unit and runs actions
 * on the selected one. shouldBeShown first asks for the work unit and creates an empty table. The
 * search button then runs a JPQL query filtered by type, archive flag, work unit, date range,
 * storno state and an optional document mark, and shows the rows through a scrollable cursor. Each
 * row carries idDok in its sixth column, which getSelectedEntity reads to load the full entity for
 * the toolbar commands: print with equal items summed, hand over to the NZK service, or open the
 * storno dialog with the items not yet reversed. Every event goes through actionPerformed, which
 * dispatches on the action command, and the open cursor is shared state that is closed before each
 * new search and when the window closes.
 */
package rs.evvinor.konsignacije.gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.WindowEvent;
import java.sql.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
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

import rs.evvinor.core.PzApplication;
import rs.evvinor.core.PzGenericService;
import rs.evvinor.db.PzEntity;
import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.PzEntityUtil;
import rs.evvinor.db.commons.PzFirma;
import rs.evvinor.db.entity.Artikalobracunkonsignacije;
import rs.evvinor.db.entity.Obracunkonsignacije;
import rs.evvinor.db.entity.Radnajedinica;
import rs.evvinor.reports.PzReportManager;
import rs.evvinor.reports.PzTableDataSource;
import rs.evvinor.reports.engine.standard.PzBeanDataSourceAdapter;
import rs.evvinor.reports.engine.standard.PzDataSourceExtended;
import rs.evvinor.sifarnici.gui.PzDialogRJ;
import rs.evvinor.swing.PzAbstractTable;
import rs.evvinor.swing.PzButton;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.PzRadioGroup;
import rs.evvinor.swing.PzScrollableTable;
import rs.evvinor.swing.PzStatusBar;
import rs.evvinor.swing.PzTable;
import rs.evvinor.swing.PzToolBarIcon;
import rs.evvinor.swing.event.PzRadioGroupEvent;
import rs.evvinor.swing.event.PzRadioGroupListener;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;
import rs.evvinor.swing.fields.PzDateField;
import rs.evvinor.swing.fields.PzTextField;
import rs.evvinor.util.PzDateUtility;

/**
 * The dialog is the ActionListener for every toolbar icon and for the search button, so each
 * command string set in initGUI must match a branch in actionPerformed.
 */
public class PzDialogObracunKonsignacijeArhiva extends PzDialog {

    private static final long serialVersionUID = -7745443644331406254L;
    private PzTextField oznDokument;
    private JLabel jLabel2;
    private JLabel jLabel1;
    private PzPanel pnlPretraga;
    private PzPanel jPanel2;
    private JPanel jPanel1;
    private JLabel jLabel4;
    private JLabel jLabel5;
    private JSeparator jSeparator1;
    private PzPanel rightPanel;
    private PzPanel leftPanel;
    private PzRadioGroup<String> panelKupac;
    private PzRadioGroup<String> panelIzbor;
    private PzToolBarIcon icnStorniraj;
    private PzToolBarIcon icnArhiva;
    private PzToolBarIcon icnStampa;
    private PzDateField datumDO;
    private PzDateField datumOD;
    private PzAbstractTable table;
    private JScrollPane scpKomintenti;
    private JToolBar toolbar;
    private String tipDokumenta;
    /**
     * Work unit picked in shouldBeShown; it is bound as the rj query parameter and added to the
     * data of the table report, and it stays null until shouldBeShown succeeds.
     */
    private Radnajedinica rj;
    /**
     * Set by the radio group listener; actionPerformed uses it to choose the query text, where 0
     * requires storno=0, 1 requires storno=1 and 2 leaves storno unfiltered.
     */
    private int izbor = 0;  // 0-obracun 1-storno 2-sve
    private String op = "=";
    private Obracunkonsignacije prazanObracun = null;     // daje nazive kolona tabele
    /**
     * Result of the latest search, which also backs the PzScrollableTable; it is closed before the
     * next search replaces it and when the window closes.
     */
    private ScrollableCursor cursor = null;
    private final int idDokColumnIndex = -1;
    private final String tableID = "";
    private PzStatusBar statusBar;
    private final JLabel jlStatusBar = new JLabel();
    /**
     * Shows the row count of the latest search next to the "Broj stavki" label.
     */
    private final JLabel brDok = new JLabel();
    private JSeparator jSeparator2;
    private PzToolBarIcon icnUpit;
    
    /**
     * Builds the components at once; the work unit and the first table object come later from
     * shouldBeShown.
     */
    public PzDialogObracunKonsignacijeArhiva(JFrame frame) {
        super(frame);
        initGUI();
    }

    @Override
    protected void thisWindowClosing(WindowEvent evt) {

        super.thisWindowClosing(evt);

        if (cursor != null) {
            cursor.close();
        }

    }
    
    /**
     * Disables the storno icon and the Obračun/Storno/Sve choice, so the current choice and
     * therefore izbor can no longer be changed, and focus starts in the start date field.
     */
    public void disableStorno(){
        icnStorniraj.setEnabled(false); 
        panelIzbor.setEnabled(false);
        jSeparator1.setEnabled(false);
        setFirstComponentInFocus(datumOD);
    }

    /**
     * Init GUI
     * 
     */
    private void initGUI() {
        // Any exception while building the layout is passed to PzMysqlExceptionHandler and
        // printed, and the remaining components are not built.
        try {
            {
                jPanel2 = new PzPanel();
                GridBagLayout jPanel2Layout = new GridBagLayout();
                // Row 0 holds the toolbar, row 1 the search panel, and rows 2 and 3 the table
                // area; only the last row has a weight, so extra height goes to the table.
                jPanel2Layout.rowWeights = new double[]{0.0, 0.0, 0.0, 0.1};
                jPanel2Layout.rowHeights = new int[]{109, 7, 7, 7};
                jPanel2Layout.columnWeights = new double[]{0.1, 0.1, 0.1, 0.1};
                jPanel2Layout.columnWidths = new int[]{7, 7, 7, 7};
                jPanel2.setLayout(jPanel2Layout);
                getContentPane().add(jPanel2, BorderLayout.CENTER);
                {
                    toolbar = new JToolBar();
                    jPanel2.add(toolbar, new GridBagConstraints(0, 0, 4, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                    FlowLayout toolbarLayout = new FlowLayout();
                    toolbar.setLayout(toolbarLayout);
                    toolbar.setPreferredSize(new java.awt.Dimension(830, 103));
                    toolbarLayout.setAlignment(FlowLayout.LEFT);
                    toolbarLayout.setHgap(10);
                    toolbar.setOpaque(false);
                    {
                        // The action command strings set on these icons ("slika", "stampa", "nzk",
                        // "storno") are the values actionPerformed compares against; the shortcut
                        // strings give the keys shown in the labels.
                        icnArhiva = new PzToolBarIcon();
                        toolbar.add(icnArhiva);
                        icnArhiva.setText("Slika iz|arhive (F2)");
                        icnArhiva.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/konsignacije/resource/img/presentation_chart.png")));
                        icnArhiva.setActionCommand("slika");
                        icnArhiva.addActionListener(this);
                        icnArhiva.setShortcut("F2");
                    }
                    {
                        icnStampa = new PzToolBarIcon();
                        toolbar.add(icnStampa);
                        icnStampa.setText("Priprema za|štampu (Alt+S)");
                        icnStampa.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/konsignacije/resource/img/printer_view.png")));
                        icnStampa.setActionCommand("stampa");
                        icnStampa.addActionListener(this);
                        icnStampa.setShortcut("alt+s");
                    }
                    {
                        icnUpit = new PzToolBarIcon();
                        toolbar.add(icnUpit);
                        icnUpit.setText("Upit u NZK|(F5)");
                        icnUpit.setPreferredSize(new java.awt.Dimension(82, 90));
                        icnUpit.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/konsignacije/resource/img/nzk.png")));
                        icnUpit.setActionCommand("nzk");
                        icnUpit.setShortcut("f5");
                        icnUpit.addActionListener(this);
                    }
                    {
                        jSeparator2 = new JSeparator();
                        toolbar.add(jSeparator2);
                        jSeparator2.setOrientation(SwingConstants.VERTICAL);
                        jSeparator2.setPreferredSize(new java.awt.Dimension(8, 75));
                    }
                    {
                        // Enabled only while the Obračun choice is selected; the radio listener
                        // and disableStorno switch it off.
                        icnStorniraj = new PzToolBarIcon();
                        toolbar.add(icnStorniraj);
                        icnStorniraj.setText("Storniraj| (F10)");
                        icnStorniraj.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/konsignacije/resource/img/document_edit.png")));
                        icnStorniraj.setActionCommand("storno");
                        icnStorniraj.addActionListener(this);
                        icnStorniraj.setShortcut("f10");
                    }
                }
                {
                    jPanel1 = new JPanel();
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
                        jPanel1.add(scpKomintenti, new GridBagConstraints(0, 0, 4, 4, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 10, 10, 10), 0, 0));
                        scpKomintenti.setBackground(new java.awt.Color(211, 242, 210));
                        // table is still null here because the constructor runs before
                        // shouldBeShown; the viewport gets a table only when a search creates a
                        // PzScrollableTable.
                        scpKomintenti.setViewportView(table);
                    }
                }
                {
                    pnlPretraga = new PzPanel();
                    jPanel2.add(pnlPretraga, new GridBagConstraints(0, 1, 4, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                    GridBagLayout panelPretragaLayout = new GridBagLayout();
                    pnlPretraga.setBorder(BorderFactory.createTitledBorder(null, "Pretraga", TitledBorder.LEADING, TitledBorder.DEFAULT_POSITION));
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
                            // Optional filter on the document mark; an empty value leaves the
                            // e.oznDokumenta condition out of the search.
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
                            // The range defaults to the first day of the current year through
                            // today; both values go directly into the datumOD and datumDO query
                            // parameters, and both ends are inclusive.
                            datumOD.setVal(PzDateUtility.getFirstDayOfCurrentYear());
                        }
                        {
                            datumDO = new PzDateField();
                            leftPanel.add(datumDO, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 1, 0), 0, 0));
                            datumDO.setFont(new java.awt.Font("Tahoma", java.awt.Font.PLAIN, 14));
                            datumDO.setDefaultDate(PzDateUtility.getCurrentDate());
                        }
                        {
                            // The listener below acts only on SELECTED events, so the deselect
                            // event of the previous button does not overwrite the new state.
                            panelIzbor = new PzRadioGroup(new String[]{"Obračun", "Storno", "Sve"});
                            leftPanel.add(panelIzbor, new GridBagConstraints(0, 0, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
                            panelIzbor.setSelectedValue("Obračun");
                            panelIzbor.setOpaque(false);
                            panelIzbor.addRadioGroupListener(new PzRadioGroupListener() {

                                @Override
                                public void selectionChanged(PzRadioGroupEvent evt) {
                                    if (evt.getStateChange() == ItemEvent.SELECTED) {
                                        if (evt.getValue().equals("Obračun")) {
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

                    }
                    {
                        // Its command "trazi" is matched with startsWith in actionPerformed and
                        // starts a new search.
                        PzButton bntTrazi = new PzButton();
                        pnlPretraga.add(bntTrazi, new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 4, 0, 5), 0, 0));
                        bntTrazi.setText("Traži");
                        bntTrazi.setBounds(90, 3, 126, 33);
                        bntTrazi.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/konsignacije/resource/img/find.png")));
                        bntTrazi.addActionListener(this);
                        bntTrazi.setActionCommand("trazi");
                    }
                }
            }
            /**
             * Statusna linija ispod glavne panel
             */
            {
                // Status bar under the main panel: a fixed label plus brDok, which actionPerformed
                // fills with cursor.size() after each search.
                statusBar = new PzStatusBar();
                getContentPane().add(statusBar, BorderLayout.SOUTH);
                statusBar.add(jlStatusBar);
                jlStatusBar.setText("Broj stavki");
                statusBar.add(brDok);
                brDok.setFocusable(false);
                brDok.setOpaque(false);

            }
            pack();
            // The fixed size is applied after pack and so replaces the packed size; the same
            // values are also set as the minimum.
            this.setSize(935, 568);
            this.setMinimumSize(new java.awt.Dimension(935, 568));
        } catch (Exception ex) {
            PzMysqlExceptionHandler.handle(this, ex);
            ex.printStackTrace();
        }

    }

    @Override
    public void actionPerformed(ActionEvent evt) {
        // Every source registered in initGUI is a button, so the cast holds for them.
        AbstractButton button = (AbstractButton) evt.getSource();
        String actionCommand = button.getActionCommand();
        // One EntityManager is used per event and closed in the finally block, whatever branch
        // runs; on an exception the catch block first rolls back its transaction if one is still
        // active.
        EntityManager em = PzEntityManager.getEm();
        try {
            if (actionCommand.startsWith("trazi")) {
                // Closes the previous search's cursor before a new one replaces it.
                if (cursor != null) {
                    cursor.close();
                }
                
                Query q = null;
                String upit = "";
                // The three query texts differ only in the storno condition; all require the type,
                // arhiviran=1, the chosen work unit and a date within [datumOD, datumDO]. The
                // order of the select list makes idDok the sixth column (index 5), which
                // getSelectedEntity depends on.
                if (izbor == 0) {
                    upit = "SELECT e.oznDokumenta, e.datum, e.iznos, e.provizija, e.zaPlacanje, e.idDok FROM Obracunkonsignacije e WHERE  e.tip=:tip and e.arhiviran =1 and e.radnajedinica=:rj and e.datum>=:datumOD and e.datum<=:datumDO AND e.storno=0";
                } else if (izbor == 1) {
                    upit = "SELECT e.oznDokumenta, e.datum, e.iznos, e.provizija, e.zaPlacanje, e.idDok FROM Obracunkonsignacije e WHERE  e.tip=:tip and e.arhiviran =1 and e.radnajedinica=:rj and e.datum>=:datumOD and e.datum<=:datumDO AND e.storno=1";
                } else if (izbor == 2) {
                    upit = "SELECT e.oznDokumenta, e.datum, e.iznos, e.provizija, e.zaPlacanje, e.idDok FROM Obracunkonsignacije e WHERE  e.tip=:tip and e.arhiviran =1 and e.radnajedinica=:rj and e.datum>=:datumOD and e.datum<=:datumDO";
                }
                System.out.println("Oznaka dokumenata  je: " + oznDokument.getVal());
                // The same non-empty check decides both whether the condition is appended and
                // whether broj is bound below, which keeps the query text and its parameters in
                // step.
                if (!oznDokument.getVal().equals("")) {
                    upit = upit + " and e.oznDokumenta=:broj";
                }
                // ORDER BY is appended after every condition, so rows come out by date in each
                // case.
                upit = upit + " ORDER BY e.datum";
                q = em.createQuery(upit);
                if (!oznDokument.getVal().equals("")) {
                    q.setParameter("broj", oznDokument.getVal());
                }
                q.setParameter("tip", "OBRACUN_TUDJA_KONSIGNACIJA");
                q.setParameter("datumOD", datumOD.getVal());
                q.setParameter("datumDO", datumDO.getVal());
                q.setParameter("rj", rj);
                // With the EclipseLink scrollable cursor hint, getSingleResult returns a
                // ScrollableCursor over all rows instead of one row, which is why the result is
                // cast.
                q.setHint("eclipselink.cursor.scrollable", "True");
                
                cursor = (org.eclipse.persistence.queries.ScrollableCursor) q.getSingleResult();
                brDok.setText(Integer.toString(cursor.size()));
                // A blank Obracunkonsignacije is created only to supply the table's column names.
                prazanObracun = new Obracunkonsignacije();
                table = new PzScrollableTable(cursor, prazanObracun.getDokColumnNames());
                scpKomintenti.setViewportView(table);
                table.setPreferredSize(new Dimension(827, 273));
                // When there are rows, the first is selected and focused so the toolbar commands
                // work at once; an empty result leaves no selection.
                if (cursor.size() > 0) {
                    table.setRowSelectionInterval(0, 0);
                    table.requestFocusInWindow();
                }
                return;
            }
            if (actionCommand.startsWith("storno")) {
                // Needs a selected row that still resolves to an entity; getSelectedEntity is
                // called again on the next line, so the document is loaded twice.
                if (table.getSelectedRow() == -1 || getSelectedEntity() == null) {
                    return;
                }
                Obracunkonsignacije obracun = getSelectedEntity();
                // The same document is looked up again by id through PzEntityManager.find and
                // becomes the storno target whose item list is rebuilt below.
                Obracunkonsignacije storno = PzEntityManager.find(Obracunkonsignacije.class, obracun.getIdDok());
                
                // uklonimo storna jos ovde
                storno.setArtikalobracunkonsignacijes(new Vector<Artikalobracunkonsignacije>());
                // Only items with storniranaStavka 0 are moved over, each re-parented to storno,
                // so storno lists just what can still be reversed.
                for (Artikalobracunkonsignacije aob : obracun.getArtikalobracunkonsignacijes()) {
                    if (aob.getStorniranaStavka() == 0) {
                        aob.setObracunkonsignacije(storno);
                        storno.getArtikalobracunkonsignacijes().add(aob);
                    }
                }
                // With at least one reversible item, PzDialogStornoObracuna is opened and receives
                // both documents through the session under "original" and "storno"; with none
                // left, the user is told the settlement is already fully reversed.
                if (storno.getArtikalobracunkonsignacijes().size() != 0) {
                    getSession().putParameter("original", obracun);
                    getSession().putParameter("storno", storno);
                    showDialog(PzDialogStornoObracuna.class);
                } else {
                    JOptionPane.showMessageDialog(SwingUtilities.getRoot(this), "Izabrani obračun je već u potpunosti storniran.", "Obavestenje", JOptionPane.INFORMATION_MESSAGE);
                }

                return;
            }
            if (actionCommand.equals("slika")) {
                // Without a selected row, or when the row no longer resolves to an entity, the
                // command does nothing.
                if (table.getSelectedRow() == -1) {
                    return;
                }
                Obracunkonsignacije obrKons = getSelectedEntity();
                if (obrKons == null) {
                    return;
                }
                // The report data order is firm, document, then the document's work unit, followed
                // by the item list.
                Vector<Object> lista = new Vector<>();
                lista.add(PzFirma.getFirma());
                lista.add(obrKons);
                lista.add(obrKons.getRadnajedinica());
                // Items with the same product, price and commission are merged before sorting, so
                // each combination appears once with its summed quantity.
                Vector<Artikalobracunkonsignacije> artikalobracunkonsignacije = sumirajIsteStavke((Vector) obrKons.getArtikalobracunkonsignacijes());
                PzKonsignacijaUtility.sortiraj(artikalobracunkonsignacije);                
                PzDataSourceExtended ds = new PzDataSourceExtended(lista, artikalobracunkonsignacije);
                ds.setAdapter(new PzBeanDataSourceAdapter());
                
                // The title is made from the work unit code at width 3 and the ordinal at width 5,
                // both passed through strZero. The year after the slash is the document's year.
                String title = "OBRAČUN broj " + PzEntityUtil.strZero(obrKons.getRadnajedinica().getId().getOznRj(), 3) + "-" + PzEntityUtil.strZero("" + obrKons.getrBroj(), 5) + "/" + obrKons.getDatum().toLocalDate().getYear();
                HashMap<String, Object> params = new HashMap<>();
                params.put("title", title);
                
                PzReportManager.createAndShowReport(this, ds, "rs/evvinor/reports/compiled/obracun_kons_nasasifra.jasper", params, "Obračun konsignacije");
                
                return;
            }
            if (actionCommand.equals("nzk")) {
                // Requires rows in the table, not a selection; with rows but no selected row,
                // getSelectedEntity returns null and that null is passed as NZK_DOKUMENT.
                if (table.getRowCount() == 0) {
                    return;
                }
                // The service is looked up by name in the application's registry and receives the
                // document and this dialog as parent through a parameter map.
                PzGenericService gs = PzApplication.getApplication().getGenericServiceRegistry().getService("NZK_SERVICE");
                HashMap<Object, Object> params = new HashMap<Object, Object>();
                params.put("NZK_DOKUMENT", getSelectedEntity());
                params.put("NZK_PARENT_DIALOG", PzDialogObracunKonsignacijeArhiva.this);                
                gs.run(params);
                return;
            }
            if (actionCommand.equals("stampa")) {
                showReport();
            }
        } catch (Exception ex) {
            if (em.getTransaction().isActive()) {
                em.getTransaction().rollback();
            }
            PzMysqlExceptionHandler.handle(this, ex);
        } finally {
            em.close();
        }
    }

    /**
     * Merges items that pronadjiUVektoru treats as equal, keeping the order of first appearance.
     * The first item of each group is kept and its kolicina is raised in place, so the input
     * objects are changed: quantities 2, 3 and 5 for the same product, price and commission give
     * one item with kolicina 10. The list must not be empty, because the first element is read
     * before any hasNext check.
     */
    private Vector<Artikalobracunkonsignacije> sumirajIsteStavke(Vector<Artikalobracunkonsignacije> stavke) {
        Vector<Artikalobracunkonsignacije> rezultat = new Vector<>();
        Iterator<Artikalobracunkonsignacije> cur = stavke.iterator();
        Artikalobracunkonsignacije artstavka = cur.next();
        rezultat.add(artstavka);

        Artikalobracunkonsignacije pomocni;
        while (cur.hasNext()) {
            artstavka = cur.next();
            pomocni = pronadjiUVektoru(rezultat, artstavka);
            if (pomocni == null) { // nije nadjeno pa dodajemo ovo na vektor
                rezultat.add(artstavka);
            } else {
                // uzecemo pomocni jer ovo u vektoru je već modifikovano tj. sumirano vise stavki!!!
                pomocni.setKolicina(pomocni.getKolicina() + artstavka.getKolicina());
                rezultat.setElementAt(pomocni, rezultat.indexOf(pomocni));
            }
        }
        return rezultat;
    }

    /**
     * Trazi u vektoru da li posotji item sa id proizvoda, cenom i sa provizijom.
     *
     */
    private Artikalobracunkonsignacije pronadjiUVektoru(Vector<Artikalobracunkonsignacije> vektor, Artikalobracunkonsignacije stavka) {
        // Linear search that returns the first item in vektor matching stavka on product code,
        // price and commission, or null; the found flag ends the loop at the first match.
        Iterator<Artikalobracunkonsignacije> cur = vektor.iterator();
        boolean found = false;
        Artikalobracunkonsignacije artob = null;
        Artikalobracunkonsignacije pomocni;
        while (cur.hasNext() && !found) {
            pomocni = cur.next();
            if (pomocni.getId().getSfrProizvod().equals(stavka.getId().getSfrProizvod())
                    && pomocni.getCena() == stavka.getCena()
                    && pomocni.getProvizija() == stavka.getProvizija()) {
                found = true;
                artob = pomocni;
            }
        }
        return artob;
    }
    
    

    /**
     * Returns an instance made by the Boolean constructor, which skips initGUI, so no components
     * are created.
     */
    public static Object getGUIBuilderInstance() {
        return new PzDialogObracunKonsignacijeArhiva(Boolean.FALSE);
    }

    /**
     * Trazi izbor radne jedinice; dijalog se prikazuje samo ako je izabrana.
     */
    public boolean shouldBeShown() {
        jPanel2.setPaintGradient(true);
        boolean result = false;
        // Only work units of types T and ET are offered; when getRJ returns null, rj stays null
        // and the method returns false.
        String[] tipovi = new String[]{"T", "ET"};
        rj = PzDialogRJ.getRJ(this, tipovi);
        if (rj != null) {
            result = true;
            try {
                // table gets an empty PzTable so the toolbar commands used before the first search
                // call into a real table; it is not placed in the scroll pane.
                table = new PzTable();
                setTitle("Pregled obračuna");
                
            } catch (Exception e) {
                PzMysqlExceptionHandler.handle(this, e);
            }
        }
        return result;
    }
    

    /**
     * Does nothing beyond the implicit superclass construction; getGUIBuilderInstance uses it.
     */
    public PzDialogObracunKonsignacijeArhiva(Boolean initGUI) {
        
    }

    private Obracunkonsignacije getSelectedEntity() {
        // The index from getRealSelectedRowIndex is used directly against the table model; -1
        // means no selection and gives null.
        final int selectedRow = table.getRealSelectedRowIndex();
        if (selectedRow == -1) {
            return null;
        }
        // Column 5 holds idDok because idDok is the sixth item in the search query's select list.
        Integer idDok = (Integer) table.getModel().getValueAt(selectedRow, 5);
        EntityManager em = PzEntityManager.getEm();
        try {
            // The full entity is loaded by id in a separate EntityManager that is closed before
            // returning; getSingleResult throws when no document has that id.
            return (Obracunkonsignacije)em.createQuery("select k from Obracunkonsignacije k where k.idDok="+idDok).getSingleResult();
        } finally {
            em.close();
        }
    }
    
    public void showReport(){
        try{
            // The report data is the firm followed by the work unit, and the rows come from
            // whatever the current table shows, so printing before any search uses the empty
            // table.
            Vector<PzEntity> data = new Vector<>();
            data.add(PzFirma.getFirma());
            ((Vector) data).add(rj);
            PzTableDataSource ds = new PzTableDataSource(table, data);
            Map<String, Object> params = new HashMap<>();
            params.put("datumOd", datumOD.getVal());
            params.put("datumDo", datumDO.getVal());
            // The print date is today's date as a java.sql.Date, passed along with the searched
            // range.
            params.put("datum", new Date(new java.util.Date().getTime()));
            String title = null;
            String fname = null;
                title = "PREGLED OBRAČUNA";
                fname = "rs/evvinor/reports/compiled/obracun.kons.tudja.stampa.jasper";

            params.put("title", title);
            PzReportManager.createAndShowReport(this, ds, fname, params, title);
           
        }catch(Exception e){
            PzMysqlExceptionHandler.handle(this, e);
        }
    }
}

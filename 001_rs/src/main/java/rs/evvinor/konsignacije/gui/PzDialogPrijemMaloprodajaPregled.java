/*
 * Shows archived retail consignment receipts for one organizational unit within a date range,
 * optionally narrowed to document numbers that start with a typed prefix. shouldBeShown must run
 * first: it asks the user for the unit and builds the Konsignacija prototype that supplies the
 * table's column names, and the search branch of actionPerformed needs both. A search opens an
 * EclipseLink scrollable cursor, keeps it in a field and loads it into the table. popuniPodatke
 * then sums the amount columns into the totals panel and the status-bar count. The other toolbar
 * actions reload the selected row as an entity through its idDok, or print the current table, and
 * getKonsignacijaIzArhive reuses the dialog as a modal picker.
 */
package rs.evvinor.konsignacije.gui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.math.BigDecimal;
import java.sql.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import javax.persistence.EntityManager;
import javax.persistence.Query;
import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JToolBar;

import org.eclipse.persistence.queries.ScrollableCursor;

import rs.evvinor.core.PzApplication;
import rs.evvinor.core.PzGenericService;
import rs.evvinor.core.format.BDConverter;
import rs.evvinor.db.PzEntity;
import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.commons.PzFirma;
import rs.evvinor.db.entity.Konsignacija;
import rs.evvinor.db.entity.Radnajedinica;
import rs.evvinor.reports.PzReportManager;
import rs.evvinor.reports.PzTableDataSource;
import rs.evvinor.sifarnici.gui.PzDialogRJ;
import rs.evvinor.swing.PzButton;
import rs.evvinor.swing.PzComponentGroup;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.PzScrollableTable;
import rs.evvinor.swing.PzStatusBar;
import rs.evvinor.swing.PzToolBarIcon;
import rs.evvinor.swing.data.models.PzScrollableTableModel;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;
import rs.evvinor.swing.fields.PzDateField;
import rs.evvinor.swing.fields.PzDoubleField;
import rs.evvinor.swing.fields.PzTextField;
import rs.evvinor.util.PzDateUtility;

public class PzDialogPrijemMaloprodajaPregled extends PzDialog{

    /**
     * Static handoff slot for the picker mode: the Enter action installed by
     * getKonsignacijaIzArhive stores the chosen entity here, and that method reads it and resets
     * it to null after the modal dialog closes. Because it is static, every instance of the dialog
     * shares it.
     */
    protected static Konsignacija selected;

    private PzPanel pzPanelN;
    private JScrollPane jScrollPane;
    private JLabel jLabel3;
    private PzDoubleField ukupanIznos;
    private PzDoubleField ukupanPDV;
    private PzDoubleField ukupanIznosSaPDV;
    private JLabel jLabel8;
    private JLabel jLabel9;
    private JLabel jLabel10;
    private PzPanel pnlSouth;
    private PzPanel mainPanel;
    private PzToolBarIcon icnStampa;
    private PzToolBarIcon icnArhiva;
    private PzToolBarIcon icnUpit;
    private PzToolBarIcon icnTraziDokument;
    private PzToolBarIcon icnTraziDatum;
    private PzToolBarIcon pzPrikaziSve;
    private PzDateField krajnjiDatum;
    private PzDateField pocetniDatum;
    private JSeparator jSeparator1;
    private JSeparator jSeparator2;
    private JLabel jLabel2;
    private JLabel jLabel1;
    private PzScrollableTable table;
    private PzPanel pzPanelC;
    private JToolBar jToolBar;
    private PzTextField brDokumenta;
    /**
     * Unit chosen in shouldBeShown; it stays null until that method succeeds. Its ids fill the
     * query filter, and it is the first element of the report data in showReport.
     */
    private Radnajedinica rj;
    private PzComponentGroup fieldGroup;
    private String pretraga;
    /**
     * Holds "slika" or "stampa". actionPerformed sets it just before calling showReport, which
     * branches on it case-insensitively.
     */
    private String izvestaj;
    private PzButton bntTrazi;
    /**
     * Result of the latest search. It is closed before the next search and when the window closes,
     * and its size drives the totals loop, the document count and the print guard.
     */
    ScrollableCursor cursor = null;
    /**
     * Prototype created in shouldBeShown with the receipt type; the search uses it only for
     * getDokColumnNames.
     */
    Konsignacija kons = null;
    /**
     * Model column that holds iddok, looked up again after each search; getSelectedEntity reads
     * the document id from this model column. It stays -1 until the first search.
     */
    private int idDokColumnIndex = -1;
    private PzStatusBar statusBar;
    private final JLabel jlStatusBar = new JLabel();
    private final JLabel brDok = new JLabel();
    
    /**
     * Both dialog constructors build the whole UI at once, so every component field is non-null
     * afterwards unless initGUI failed.
     */
    public PzDialogPrijemMaloprodajaPregled(JFrame frame) {
        super(frame);
        initGUI();
    }

    public PzDialogPrijemMaloprodajaPregled(PzDialog dialog) {
        super(dialog);
        initGUI();
    }

    /**
     * Builds the window: mainPanel is a GridBag with the toolbar in row 0, the filter fields in
     * row 1, the results table in row 2 (the only row with weight, so it takes the extra height)
     * and the totals in row 3, with the status bar in the south. Exceptions go to the handler, so
     * construction still completes.
     */
    private void initGUI() {
        try {
            BorderLayout thisLayout = new BorderLayout();
            this.getContentPane().setLayout(thisLayout);
            {
                mainPanel = new PzPanel();
                GridBagLayout mainPanelLayout = new GridBagLayout();
                mainPanelLayout.columnWidths = new int[] {7, 7};
                mainPanelLayout.rowHeights = new int[] {7, 7, 7, 7};
                mainPanelLayout.columnWeights = new double[] {0.0, 0.1};
                mainPanelLayout.rowWeights = new double[] {0.0, 0.0, 0.1, 0.0};
                this.getContentPane().add(mainPanel, BorderLayout.CENTER);
                mainPanel.setLayout(mainPanelLayout);
                {
                    pzPanelN = new PzPanel();
                    mainPanel.add(pzPanelN, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                    GridBagLayout pzPanelNLayout = new GridBagLayout();
                    // Equal weights on the empty rows 0 and 2 split spare height evenly and keep
                    // the field row centred; only the last column has weight, so the filter
                    // controls keep their fixed widths on the left.
                    pzPanelNLayout.rowWeights = new double[] {14.0, 0.0, 14.0};
                    pzPanelNLayout.rowHeights = new int[] {7, 23, 7};
                    pzPanelNLayout.columnWeights = new double[] {0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.1};
                    pzPanelNLayout.columnWidths = new int[] {88, 99, 20, 90, 120, 20, 24, 120, 20, 88, 20};
                    pzPanelN.setLayout(pzPanelNLayout);
                    pzPanelN.setOpaque(false);
                    {
                        jLabel1 = new JLabel();
                        pzPanelN.add(jLabel1, new GridBagConstraints(3, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                        jLabel1.setText("Početni datum:");
                    }
                    {
                        jLabel2 = new JLabel();
                        pzPanelN.add(jLabel2, new GridBagConstraints(6, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                        jLabel2.setText("Krajnji datum:");
                    }
                    {
                        jLabel8 = new JLabel();
                        pzPanelN.add(jLabel8, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 10, 0, 0), 0, 0));
                        jLabel8.setText("Dokument:");
                    }
                    {
                        fieldGroup = new PzComponentGroup();
                    }

                    {
                        brDokumenta = new PzTextField();
                        fieldGroup.add(brDokumenta);
                        pzPanelN.add(brDokumenta, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                        // The document filter accepts at most 15 characters, which is the prefix
                        // later matched with like.
                        brDokumenta.setMaxLength(15);
                    }
                    {
                        pocetniDatum = new PzDateField();
                        fieldGroup.add(pocetniDatum);
                        pzPanelN.add(pocetniDatum, new GridBagConstraints(4, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                        // The range defaults to the first day of the current year as the start and
                        // today as the end, so a plain search covers the year so far.
                        pocetniDatum.setVal(PzDateUtility.getFirstDayOfCurrentYear());
                    }
                    {
                        krajnjiDatum = new PzDateField();
                        fieldGroup.add(krajnjiDatum);
                        pzPanelN.add(krajnjiDatum, new GridBagConstraints(7, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                        krajnjiDatum.setDefaultDate(new java.sql.Date(new java.util.Date().getTime()));
                    }
                    {
                        bntTrazi = new PzButton();
                        // The search button spans rows 0 and 1 of column 9 with a top inset of 5.
                        pzPanelN.add(bntTrazi, new GridBagConstraints(9, 0, 1, 2, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 0, 0, 0), 0, 0));
                        bntTrazi.setText("Traži");
                        bntTrazi.setBounds(90, 6, 126, 33);
                        bntTrazi.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/konsignacije/resource/img/find.png")));
                        // Every button registers this dialog as its listener, and actionPerformed
                        // tells them apart by the action command strings set here and on the
                        // toolbar icons.
                        bntTrazi.addActionListener(this);
                        bntTrazi.setActionCommand("trazi");
                    }
                }
                {
                    jToolBar = new JToolBar();
                    mainPanel.add(jToolBar, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                    {
                        FlowLayout toolbarLayout = new FlowLayout();
                        jToolBar.setLayout(toolbarLayout);
                        toolbarLayout.setAlignment(FlowLayout.LEFT);
                        jToolBar.setOpaque(false);
                        {
                            icnArhiva = new PzToolBarIcon();
                            jToolBar.add(icnArhiva);
                            icnArhiva.setText("Slika iz|arhive (F2)");
                            icnArhiva.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/konsignacije/resource/img/address_book.png")));
                            icnArhiva.setPreferredSize(new java.awt.Dimension(79, 90));
                            icnArhiva.setActionCommand("slika");
                            icnArhiva.addActionListener(this);
                            icnArhiva.setShortcut("F2");
                        }
                        {
                            icnUpit = new PzToolBarIcon();
                            jToolBar.add(icnUpit);
                            icnUpit.setText("Upit u NZK|(F5)");
                            icnUpit.setPreferredSize(new java.awt.Dimension(82, 90));
                            icnUpit.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/konsignacije/resource/img/nzk.png")));
                            icnUpit.setShortcut("f5");
                            icnUpit.setActionCommand("nzk");
                            icnUpit.addActionListener(this);
                        }
                        {
                            icnStampa = new PzToolBarIcon();
                            jToolBar.add(icnStampa);
                            icnStampa.setText("Priprema za|štampu (Alt+S)");
                            icnStampa.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/konsignacije/resource/img/printer_preferences.png")));
                            icnStampa.setPreferredSize(new java.awt.Dimension(100, 90));
                            icnStampa.setActionCommand("stampa");
                            icnStampa.addActionListener(this);
                            icnStampa.setShortcut("alt+s");
                        }
                    }
                }
                {
                    pzPanelC = new PzPanel();
                    GridBagLayout pzPanelCLayout = new GridBagLayout();
                    // The table panel spans both main columns in row 2, the row that gets the
                    // extra height.
                    mainPanel.add(pzPanelC, new GridBagConstraints(0, 2, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                    pzPanelC.setLayout(pzPanelCLayout);
                    pzPanelCLayout.rowWeights = new double[] {0.1};
                    pzPanelCLayout.rowHeights = new int[] {7};
                    pzPanelCLayout.columnWeights = new double[] {0.1};
                    pzPanelCLayout.columnWidths = new int[] {7};
                    pzPanelC.setOpaque(false);
                    {
                        jScrollPane = new JScrollPane();
                        pzPanelC.add(jScrollPane, new GridBagConstraints(0, 0, 4, 4, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(10, 10, 10, 10), 0, 0));
                        {
                            table = new PzScrollableTable();
                            jScrollPane.setViewportView(table);
                        }
                    }
                }
                {
                    pnlSouth = new PzPanel();
                    GridBagLayout pnlSouthLayout = new GridBagLayout();
                    mainPanel.add(pnlSouth, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                    pnlSouthLayout.rowWeights = new double[] {0.0, 0.1, 0.1, 0.1, 0.1};
                    pnlSouthLayout.rowHeights = new int[] {10, 7, 20, 20, 7};
                    pnlSouthLayout.columnWeights = new double[] {0.0, 0.0, 2.0};
                    pnlSouthLayout.columnWidths = new int[] {100, 150, 7};
                    pnlSouth.setLayout(pnlSouthLayout);
                    pnlSouth.setOpaque(false);
                    {
                        jLabel3 = new JLabel();
                        pnlSouth.add(jLabel3, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 10, 0, 0), 0, 0));
                        jLabel3.setText("Iznos bez PDV-a");
                    }
                    {
                        jLabel9 = new JLabel();
                        pnlSouth.add(jLabel9, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 10, 0, 0), 0, 0));
                        jLabel9.setText("Ukupan PDV");
                    }
                    {
                        jLabel10 = new JLabel();
                        pnlSouth.add(jLabel10, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 10, 0, 0), 0, 0));
                        jLabel10.setText("Iznos sa PDV-om");
                    }
                    {
                        ukupanIznos = new PzDoubleField();
                        pnlSouth.add(ukupanIznos, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 2, 0), 0, 0));
                        ukupanIznos.setPreferredSize(new java.awt.Dimension(100, 24));
                        ukupanIznos.setEditable(false);
                    }
                    {
                        ukupanPDV = new PzDoubleField();
                        pnlSouth.add(ukupanPDV, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 2, 0), 0, 0));
                        ukupanPDV.setPreferredSize(new java.awt.Dimension(100, 24));
                        ukupanPDV.setEditable(false);
                    }
                    {
                        ukupanIznosSaPDV = new PzDoubleField();
                        pnlSouth.add(ukupanIznosSaPDV, new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 2, 0), 0, 0));
                        ukupanIznosSaPDV.setPreferredSize(new java.awt.Dimension(100, 24));
                        ukupanIznosSaPDV.setEditable(false);
                    }

                }
            }
            statusBar = new PzStatusBar();
            this.getContentPane().add(statusBar, BorderLayout.SOUTH);
            statusBar.add(jlStatusBar);
            jlStatusBar.setText("  Broj dokumenata ");
            statusBar.add(brDok);
            brDok.setFocusable(false);
            brDok.setOpaque(false);
            // A minimum of 1024x700 keeps the eleven filter columns and the toolbar visible.
            this.setMinimumSize(new java.awt.Dimension(1024, 700));
        } catch (Exception e) {
            PzMysqlExceptionHandler.handle(this, e);
        }
    }

    /**
     * Casts the event source to PzButton, so it is meant only for the buttons and toolbar icons
     * wired in initGUI; a source of any other type would raise ClassCastException.
     */
    public void actionPerformed(ActionEvent e) {
        String actionCommand = ((PzButton) e.getSource()).getActionCommand();

        if (actionCommand.equals("trazi")) {
            // Closes the previous cursor before opening a new one, so at most one search result is
            // open per dialog.
            if (cursor != null) {
                cursor.close();
            }
            EntityManager em = PzEntityManager.getEm();
            Query q = null;
            // The nine selected columns come back in this order, and later code depends on it:
            // index 3 is the amount without tax, index 4 is the tax computed as the difference,
            // and index 5 is the amount with tax. Only archived rows of the retail receipt type
            // for the chosen unit and branch are selected.
            String query = 
                    "SELECT k.rbroj, k.oznDokumenta, k.datum, k.iznosBezPoreza, k.iznosSaPorezom-k.iznosBezPoreza, k.iznosSaPorezom, k.idDok, k.rjUlaz, k.usernamekraj" +
                     "  FROM Konsignacija k where k.datum>=':datumOD' AND k.datum<=':datumDO' " +
                            "AND k.oznRj=':oznRJ' AND k.oznOgranak=':oznOgranak'  " +
                            "AND k.arhiviran=:arh AND k.tip=':tipdok'" ;

            // The placeholders are replaced as plain text. The quotes in the template stay, so the
            // unit, branch, type and dates end up as quoted literals, while :arh becomes the bare
            // number 1. This needs rj set by shouldBeShown and both date fields filled.
            query = query.replace(":arh", "1").replace(":oznRJ",
                    rj.getId().getOznRj()).replace(":oznOgranak",
                    rj.getId().getOznOgranak()).replace(":tipdok", "KONSIGNACIJA_PRIJEM_M").replace(
                    ":datumOD", pocetniDatum.getVal().toString()).replace(
                            ":datumDO", krajnjiDatum.getVal().toString());

            // broj dokumenta unosi korisnik, pa se prosledjuje kao parametar upita
            boolean poDokumentu = !brDokumenta.getVal().equals("");
            // An empty filter adds no condition. Otherwise the value plus "%" is bound to ?1 as a
            // prefix match, so "PR1" matches "PR1" as well as "PR15".
            if (poDokumentu) {
                query =
                        query + " AND k.oznDokumenta like ?1";
            }
            // Ascending date order puts the earliest receipt in row 0, which is the row selected
            // after the search.
            query = query + " ORDER BY k.datum ASC";
            q = em.createNativeQuery(query);
            if (poDokumentu) {
                q.setParameter(1, brDokumenta.getVal() + "%");
            }
            // With this EclipseLink hint, getSingleResult returns a ScrollableCursor over all rows
            // instead of a single row.
            q.setHint("eclipselink.cursor.scrollable", "True");
            cursor =
                    (ScrollableCursor)q.getSingleResult();
            // kons supplies the column names, so this throws if shouldBeShown did not create the
            // prototype.
            table.read(cursor, kons.getDokColumnNames());
            idDokColumnIndex=
                    ((PzScrollableTableModel)table.getModel()).getColumnIndexByName("iddok");
            jScrollPane.setViewportView(table);

            // The entity manager is closed once the table has read the cursor. The cursor is kept
            // in its field and closed separately.
            em.close();
            table.getTableHeader().setFocusable(false);
            // When there are rows, the first one is selected and focused. idDok and rjUlaz are
            // then hidden from view, and getSelectedEntity still reads idDok from the model
            // through idDokColumnIndex.
            if (cursor.size() > 0) {
                table.setRowSelectionInterval(0, 0);
                table.requestFocusInWindow();
                table.hideColumnByName("idDok");
                table.hideColumnByName("rjUlaz");

            }
            // Runs even when there are no rows, so the totals reset to zero and the count shows 0.
            popuniPodatke();
        } else if (actionCommand.equals("slika")) {

            // kliknuto slic za prikazivanje slike dokumenta
            if (table.getSelectedRow() == -1) {
                return;
            }
            izvestaj = "slika";
            showReport();
        } else if (actionCommand.equals("nzk")) {
            try {
                
                // With no rows the service is not called. With rows but no selection,
                // getSelectedEntity returns null and that null is passed as NZK_DOKUMENT.
                if (table.getRowCount()==0) {
                    return;
                }
                // The service is looked up by its registry name and receives the document plus
                // this dialog as its parent through the two map keys.
                PzGenericService gs = PzApplication.getApplication().getGenericServiceRegistry().getService("NZK_SERVICE");
                HashMap<Object, Object> params = new HashMap<Object, Object>();
                params.put("NZK_DOKUMENT", getSelectedEntity());
                params.put("NZK_PARENT_DIALOG", this);
                gs.run(params);
            } catch (Exception e1) {
                PzMysqlExceptionHandler.handle(this, e1);
            }

        } else if (actionCommand.equals("stampa")) {
            // Printing is skipped before the first search and when the last search returned
            // nothing.
            if (cursor==null || cursor.size()==0) {
                return;
            }
            izvestaj = "stampa";
            showReport();
        }
    }

    /**
     * Asks the user for a unit through PzDialogRJ, limited to the "ET" type. Cancelling yields
     * null, so the method returns false and the caller should not show the dialog. Otherwise it
     * sets the title and prepares the prototype. A failure while creating the prototype is
     * reported, but the method still returns true.
     */
    public boolean shouldBeShown() {
        this.mainPanel.setPaintGradient(true);
        boolean result = false;
        rj = PzDialogRJ.getRJ(this, new String[] { "ET" });

        if (rj==null) {
            return result;
        }
        result = true;
        this.setTitle("Pregled prijemnica na konsignaciju  "+rj.getId().getOznRj() + "(" +
                rj.getgTip() + ") " + rj.getNaziv());
        try {
            kons = new Konsignacija();
            kons.setTip("KONSIGNACIJA_PRIJEM_M");
        } catch (Exception e) {
            PzMysqlExceptionHandler.handle(this,e);
        }

        return result;
    }

    /**
     * For "slika", reloads the selected entity and hands it to the report manager, and does
     * nothing without a selection. For "stampa", prints the rows currently in the table through a
     * table data source. Errors from either branch go to the handler.
     */
    public void showReport() {
        try {
            if (izvestaj.equalsIgnoreCase("slika")) {
                //arhiviran dokument - slika
                Konsignacija konsignacija =
                    (Konsignacija)getSelectedEntity();
                if (konsignacija==null) {
                    return;
                }
           
                PzReportManager.createAndShowReport(this, konsignacija);
            } else if (izvestaj.equalsIgnoreCase("stampa")) {

                // The report's extra data is the unit followed by the company record; the
                // parameters carry the searched date range, today's date and the title.
                Vector<PzEntity> data = new Vector<PzEntity>();
                data.addElement(rj);
                data.addElement(PzFirma.getFirma());

                                        
                PzTableDataSource ds = new PzTableDataSource(table, data);
                Map<String, Object> params = new HashMap<String, Object>();
                params.put("datumOd", pocetniDatum.getVal());
                params.put("datumDo", krajnjiDatum.getVal());
                params.put("datum", new java.sql.Date(new java.util.Date().getTime()));
                params.put("title", "Pregled urađenih prijemnica");
                
                PzReportManager.createAndShowReport(this, ds, "rs/evvinor/reports/compiled/konsignacija.tudjaroba.prijem.MP.stampa.jasper", params, "Pregled urađenih prijemnica");
                //prikaz trenutnog prikaza u table
            }
        } catch (Exception e) {
            PzMysqlExceptionHandler.handle(this, e);
        }

    }

    /**
     * Walks cursor.size() table rows and reads view columns 3 and 5, the amounts without and with
     * tax in query order, counting null as zero. Each value goes through Double and
     * BDConverter.getIznos, and the tax total is the sum of the per-row differences. Example: rows
     * (100.00, 120.00) and (50.00, 55.00) give totals of 150.00, 175.00 and tax 25.00.
     */
    private void popuniPodatke() {
        BigDecimal vredMagacina = new BigDecimal(0d);
        BigDecimal pdv = new BigDecimal(0d);
        BigDecimal iznosSaPDV = new BigDecimal(0d);
        for (int i=0; i < cursor.size(); i++) {
            BigDecimal vredMag =
                table.getValueAt(i, 3) != null ? BDConverter.getIznos(Double.valueOf(table.getValueAt(i,
                                                                                                      3).toString()).doubleValue()) : new BigDecimal(0d);
            BigDecimal vredSaPDV =
                table.getValueAt(i, 5) != null ? BDConverter.getIznos(Double.valueOf(table.getValueAt(i,
                                                                                                      5).toString()).doubleValue()) : new BigDecimal(0d);

            vredMagacina = vredMagacina.add(vredMag);
            iznosSaPDV = iznosSaPDV.add(vredSaPDV);
            pdv= pdv.add(vredSaPDV.subtract(vredMag));
        }
        ukupanIznos.setVal(vredMagacina);
        ukupanIznosSaPDV.setVal(iznosSaPDV);
        ukupanPDV.setVal(pdv);
        // The document count shown in the status bar is the cursor size, which equals the number
        // of rows summed above.
        brDok.setText(cursor.size() + "");
        
    }
    
    /**
     * Vraca instancu dijaloga za GUI builder, bez inicijalizacije GUI-ja.
     * 
     * @return objekat
     */
    public static Object getGUIBuilderInstance() {

        // Uses the Boolean constructor, which skips initGUI, so the instance has no components.
        return new PzDialogPrijemMaloprodajaPregled(Boolean.FALSE);
    }

    /**
     * Calls only the parent's no-argument constructor. The argument is ignored and all component
     * fields stay null.
     */
    public PzDialogPrijemMaloprodajaPregled(Boolean initGUI) {
        super();
    }

    /**
     * The superclass handles the close first, then any open search cursor is released.
     */
    @Override
    protected void thisWindowClosing(WindowEvent evt) {
        super.thisWindowClosing(evt);
        if (cursor != null) {
            cursor.close();
        }
    }
    
    /**
     * Maps the table selection to a model row, takes the idDok value from idDokColumnIndex and
     * loads the matching Konsignacija with a JPQL query. It returns null when no row is selected.
     * Under JPA, getSingleResult throws when no entity or several entities match. The entity
     * manager is closed in finally on both paths.
     */
    private PzEntity getSelectedEntity() {
        int selectedRow =
            table.getRealSelectedRowIndex();
        if (selectedRow==-1) {
            return null;
        }
        EntityManager em = PzEntityManager.getEm();
        try {
            String ozn =
                table.getModel().getValueAt(selectedRow,
                                                     idDokColumnIndex).toString();
            System.out.println(ozn);
            Konsignacija k =
                (Konsignacija)em.createQuery("select k from Konsignacija k where k.idDok='" +
                                             ozn +
                                             "'").getSingleResult();
            return k;
        } finally {
            em.close();
        }

    }
    
    
    /**
     * Opens the dialog as a modal picker under parent and returns null if the user cancels the
     * unit choice. Enter on the table stores the selected entity in the static field and disposes
     * the dialog. Closing the window any other way leaves the field null, so the method returns
     * null.
     */
    public static Konsignacija getKonsignacijaIzArhive(PzDialog parent) {
        final PzDialogPrijemMaloprodajaPregled dlg =new PzDialogPrijemMaloprodajaPregled(parent);
        if (!dlg.shouldBeShown()) {
            return null;
        }
        
        dlg.table.setEnterAction(new AbstractAction() {
            private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent e) {
                selected =
                        (Konsignacija)dlg.getSelectedEntity();
                dlg.dispose();
            }
        });
        dlg.restoreSize();
        // Modal is set before setVisible, so setVisible blocks here until the Enter action or a
        // close disposes the dialog.
        dlg.setModal(true);
        dlg.setVisible(true);
        
        Konsignacija res =
            selected;
        // Clears the shared slot so a later call cannot return a stale selection.
        selected =
                null;
        return res;
                    
    }

}

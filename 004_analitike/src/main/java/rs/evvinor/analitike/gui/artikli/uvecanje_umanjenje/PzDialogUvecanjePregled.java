/*
 * Lists archived stock-increase documents (type UVECANJE_LAGERA) for one organizational unit
 * within a date range and document-number prefix, and shows their total and count. shouldBeShown
 * must run first: it asks for the unit `rj`, and every search, total, report and row lookup reads
 * `rj.getgTip()`. A search closes the previous cursor and runs a native query that returns a
 * scrollable cursor. It wraps that cursor in a new PzScrollableTable, and popuniPodatke then sums
 * one column into the total field. The toolbar actions work on the selected row or the whole
 * table: an archive picture report, the NZK service, or a print report. Column positions depend on
 * whether gTip is "E" (seven columns) or anything else (five), and popuniPodatke and
 * getSelectedEntity choose their indices by the same test.
 */
package rs.evvinor.analitike.gui.artikli.uvecanje_umanjenje;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.sql.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import javax.persistence.EntityManager;
import javax.persistence.Query;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

import org.eclipse.persistence.queries.ScrollableCursor;

import rs.evvinor.core.PzApplication;
import rs.evvinor.core.PzGenericService;
import rs.evvinor.db.PzEntity;
import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.commons.PzFirma;
import rs.evvinor.db.entity.Opstidokument;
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
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;
import rs.evvinor.swing.fields.PzDateField;
import rs.evvinor.swing.fields.PzDoubleField;
import rs.evvinor.swing.fields.PzTextField;
import rs.evvinor.util.PzDateUtility;

/**
 * The dialog registers itself as the action listener of its search button and three toolbar icons,
 * and actionPerformed routes on their action commands.
 */
public class PzDialogUvecanjePregled extends PzDialog {

    private static final long serialVersionUID = 6931833195052267478L;
    private PzPanel pzPanelN;
    private JScrollPane jScrollPane;
    private JLabel lblIznos;
    private PzDoubleField ukupanIznos;
    private JLabel jLabel8;
    private PzPanel pnlSouth;
    private PzPanel mainPanel;
    private PzToolBarIcon icnStampa;
    private PzToolBarIcon icnArhiva;
    private PzToolBarIcon icnUpit;
    private PzDateField krajnjiDatum;
    private PzDateField pocetniDatum;
    private JLabel jLabel2;
    private JLabel jLabel1;
    private PzScrollableTable table;
    private PzPanel pzPanelC;
    private JToolBar jToolBar;
    private PzTextField brDokumenta;
    /**
     * Unit chosen in shouldBeShown. gTip "E" selects the seven-column query, the total from column
     * 4 and the id from column 5; any other value uses columns 2 and 3.
     */
    private Radnajedinica rj;
    private PzComponentGroup fieldGroup;
    /**
     * Either "slika" or "stampa", set by actionPerformed right before showReport, which branches
     * on it. Any other value makes showReport do nothing.
     */
    private String izvestaj;
    private PzButton bntTrazi;
    /**
     * Open scrollable cursor behind the current table; size() is the row count. It is closed
     * before a new search replaces it and when the window closes.
     */
    ScrollableCursor cursor = null;
    Opstidokument uvecanje = null;
    private PzStatusBar statusBar;
    private final JLabel jlStatusBar = new JLabel();
    /**
     * Shows the row count of the last search, written by popuniPodatke.
     */
    private final JLabel brDok = new JLabel("");

    /**
     * Opens the dialog on the event dispatch thread with a bare frame as owner.
     */
    public static void main(String[] args) {
        SwingUtilities.invokeLater(new Runnable() {

            public void run() {
                JFrame frame = new JFrame();
                PzDialogUvecanjePregled inst = new PzDialogUvecanjePregled(frame);
                inst.setVisible(true);
            }
        });
    }

    /**
     * Builds the full layout for a dialog owned by a frame.
     */
    public PzDialogUvecanjePregled(JFrame frame) {
        super(frame);
        initGUI();
    }

    /**
     * Same as the frame constructor, but owned by another dialog.
     */
    public PzDialogUvecanjePregled(PzDialog dialog) {
        super(dialog);
        initGUI();
    }

    /**
     * Builds the layout: toolbar in row 0, filter fields in row 1, table in row 2 and total in row
     * 3, with the status bar at the bottom. Any exception is passed to PzMysqlExceptionHandler
     * instead of propagating.
     */
    private void initGUI() {
        try {
            setPreferredSize(new Dimension(1024, 786));
            setTitle("PREGLED UVEĆANJA LAGERA");
            BorderLayout thisLayout = new BorderLayout();
            getContentPane().setLayout(thisLayout);
            {
                mainPanel = new PzPanel();
                mainPanel.setPaintGradient(true);
                GridBagLayout mainPanelLayout = new GridBagLayout();
                mainPanelLayout.columnWidths = new int[]{7};
                mainPanelLayout.rowHeights = new int[]{102, 79, 7, 49};
                mainPanelLayout.columnWeights = new double[]{0.1};
                // Only the table row has weight (20), so it takes all extra vertical space when
                // the dialog grows.
                mainPanelLayout.rowWeights = new double[]{0.0, 0.0, 20.0, 0.0};
                getContentPane().add(mainPanel, BorderLayout.CENTER);
                mainPanel.setLayout(mainPanelLayout);
                {
                    pzPanelN = new PzPanel();
                    mainPanel.add(pzPanelN, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
                            GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                    GridBagLayout pzPanelNLayout = new GridBagLayout();
                    pzPanelNLayout.rowWeights = new double[]{14.0, 0.0, 0.0, 14.0};
                    pzPanelNLayout.rowHeights = new int[]{7, 23, 23, 7};
                    pzPanelNLayout.columnWeights = new double[]{0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.1};
                    pzPanelNLayout.columnWidths = new int[]{73, 130, 90, 120, 86, 120, 324};
                    pzPanelN.setLayout(pzPanelNLayout);
                    pzPanelN.setOpaque(false);
                    {
                        jLabel1 = new JLabel();
                        pzPanelN.add(jLabel1, new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
                                GridBagConstraints.BOTH, new Insets(0, 10, 0, 0), 0, 0));
                        jLabel1.setText("Početni datum:");
                    }
                    {
                        jLabel2 = new JLabel();
                        pzPanelN.add(jLabel2, new GridBagConstraints(4, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
                                GridBagConstraints.BOTH, new Insets(0, 10, 0, 0), 0, 0));
                        jLabel2.setText("Krajnji datum:");
                    }
                    {
                        jLabel8 = new JLabel();
                        pzPanelN.add(jLabel8, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
                                GridBagConstraints.BOTH, new Insets(0, 10, 0, 0), 0, 0));
                        jLabel8.setText("Dokument:");
                    }
                    // Groups the three filter fields: document prefix, start date and end date.
                    fieldGroup = new PzComponentGroup();
                    {
                        brDokumenta = new PzTextField();
                        fieldGroup.add(brDokumenta);
                        pzPanelN.add(brDokumenta, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
                                GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                        // The prefix is limited to 15 characters before it gets the LIKE wildcard.
                        brDokumenta.setMaxLength(15);
                        brDokumenta.setPreferredSize(new java.awt.Dimension(47, 21));
                    }
                    {
                        pocetniDatum = new PzDateField();
                        fieldGroup.add(pocetniDatum);
                        pzPanelN.add(pocetniDatum, new GridBagConstraints(3, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
                                GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                        // The start date defaults to the first day of the current year; the end
                        // date keeps the field's own default.
                        pocetniDatum.setVal(PzDateUtility.getFirstDayOfCurrentYear());
                    }
                    {
                        krajnjiDatum = new PzDateField();
                        fieldGroup.add(krajnjiDatum);
                        pzPanelN.add(krajnjiDatum, new GridBagConstraints(5, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
                                GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                    }
                    {
                        bntTrazi = new PzButton();
                        pzPanelN.add(bntTrazi, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
                                GridBagConstraints.BOTH, new Insets(5, 0, 0, 0), 0, 0));
                        bntTrazi.setText("Traži");
                        bntTrazi.setBounds(90, 6, 126, 33);
                        bntTrazi.setIcon(new javax.swing.ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/analitike/resource/img/find.png")));
                        // The "trazi" command sends clicks to the search branch of
                        // actionPerformed.
                        bntTrazi.addActionListener(this);
                        bntTrazi.setActionCommand("trazi");
                    }
                }
                {
                    jToolBar = new JToolBar();
                    mainPanel.add(jToolBar, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
                            GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                    FlowLayout toolbarLayout = new FlowLayout();
                    jToolBar.setLayout(toolbarLayout);
                    toolbarLayout.setAlignment(FlowLayout.LEFT);
                    jToolBar.setBounds(0, -51, 1008, 13);
                    jToolBar.setOpaque(false);
                    {
                        icnArhiva = new PzToolBarIcon();
                        jToolBar.add(icnArhiva);
                        icnArhiva.setText("Slika iz|arhive (F2)");
                        icnArhiva.setIcon(new javax.swing.ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/analitike/resource/img/address_book.png")));
                        icnArhiva.setPreferredSize(new java.awt.Dimension(64, 90));
                        icnArhiva.setActionCommand("slika");
                        icnArhiva.addActionListener(this);
                        // Each toolbar icon gets a keyboard shortcut (F2, f5, alt+s) as well as
                        // its action command.
                        icnArhiva.setShortcut("F2");
                    }
                    {
                        icnUpit = new PzToolBarIcon();
                        jToolBar.add(icnUpit);
                        icnUpit.setText("Upit u NZK|(F5)");
                        icnUpit.setPreferredSize(new java.awt.Dimension(73, 90));
                        icnUpit.setIcon(new javax.swing.ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/analitike/resource/img/nzk.png")));
                        icnUpit.setShortcut("f5");
                        icnUpit.setActionCommand("nzk");
                        icnUpit.addActionListener(this);
                    }
                    {
                        icnStampa = new PzToolBarIcon();
                        jToolBar.add(icnStampa);
                        icnStampa.setText("Priprema za|štampu (Alt+S)");
                        icnStampa.setIcon(new javax.swing.ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/analitike/resource/img/printer_preferences.png")));
                        icnStampa.setPreferredSize(new java.awt.Dimension(73, 90));
                        icnStampa.setActionCommand("stampa");
                        icnStampa.addActionListener(this);
                        icnStampa.setShortcut("alt+s");
                    }
                }
                {
                    pzPanelC = new PzPanel();
                    GridBagLayout pzPanelCLayout = new GridBagLayout();
                    mainPanel.add(pzPanelC, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
                            GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                    pzPanelC.setLayout(pzPanelCLayout);
                    pzPanelC.setBounds(1030, 0, 8, 604);
                    pzPanelCLayout.rowWeights = new double[]{0.1};
                    pzPanelCLayout.rowHeights = new int[]{7};
                    pzPanelCLayout.columnWeights = new double[]{0.1};
                    pzPanelCLayout.columnWidths = new int[]{7};
                    pzPanelC.setOpaque(false);
                    {
                        jScrollPane = new JScrollPane();
                        pzPanelC.add(jScrollPane, new GridBagConstraints(0, 0, 4, 4, 0.0, 0.0, GridBagConstraints.CENTER,
                                GridBagConstraints.BOTH, new Insets(0, 10, 0, 10), 0, 0));
                        // `table` is still null here, so the scroll pane starts empty; each search
                        // puts a new table into the viewport.
                        jScrollPane.setViewportView(table);
                    }
                }
                {
                    pnlSouth = new PzPanel();
                    GridBagLayout pnlSouthLayout = new GridBagLayout();
                    mainPanel.add(pnlSouth, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
                            GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                    pnlSouthLayout.rowWeights = new double[]{0.0, 0.0, 0.0};
                    pnlSouthLayout.rowHeights = new int[]{18, 25, 11};
                    pnlSouthLayout.columnWeights = new double[]{0.0, 0.0, 2.0};
                    pnlSouthLayout.columnWidths = new int[]{107, 130, 7};
                    pnlSouth.setLayout(pnlSouthLayout);
                    pnlSouth.setOpaque(false);
                    {
                        lblIznos = new JLabel();
                        pnlSouth.add(lblIznos, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
                                GridBagConstraints.BOTH, new Insets(0, 10, 0, 0), 0, 0));
                        lblIznos.setText("Iznos bez PDV-a");
                    }
                    {
                        ukupanIznos = new PzDoubleField();
                        pnlSouth.add(ukupanIznos, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                                GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                        ukupanIznos.setPreferredSize(new java.awt.Dimension(100, 24));
                        // Read-only; only popuniPodatke writes the sum into it.
                        ukupanIznos.setEditable(false);
                    }
                }
            }
            statusBar = new PzStatusBar();
            getContentPane().add(statusBar, BorderLayout.SOUTH);
            // The status bar shows a fixed caption followed by brDok, which holds the document
            // count.
            statusBar.add(jlStatusBar);
            jlStatusBar.setText("  Broj dokumenata   ");
            statusBar.add(brDok);
            brDok.setFocusable(false);
            brDok.setOpaque(false);
            setSize(900, 697);
            setMinimumSize(new Dimension(900, 697));
        } catch (Exception e) {
            PzMysqlExceptionHandler.handle(this, e);
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // The cast runs before the try, so an event source that is not a PzButton throws before
        // any EntityManager is opened.
        String actionCommand = ((PzButton) e.getSource()).getActionCommand();
        // A fresh EntityManager per event. The finally block closes it on every path, including
        // the early return in the NZK branch.
        EntityManager em = PzEntityManager.getEm();
        try {
            if (actionCommand.equals("trazi")) { /* KLIK NA DUGME TRAZI */
                // Closes the previous result before the new query so only one cursor is open at a
                // time.
                if (cursor != null) {
                    cursor.close();
                }

                Query q = null;
                String query = "";
                String[] nazivKolona = null;

                // For gTip "E" the query adds the tax (gross minus net) and the gross amount,
                // giving seven columns with idDok at index 5. Otherwise there are five columns
                // with idDok at index 3.
                if (rj.getgTip().equals("E")) {

                    query = "SELECT k.oznDokumenta, k.datum, k.iznosBezPoreza, k.iznosSaPorezom-k.iznosBezPoreza, k.iznosSaPorezom, k.idDok, k.rjUlaz FROM Opstidokument k where k.oznDokumenta like ?1 AND  k.oznRj=?2 AND k.oznOgranak=?3 AND k.arhiviran='1' AND k.tip=?4 and k.datum>=?5 AND k.datum<=?6 ORDER BY k.oznDokumenta ASC";

                    nazivKolona = new String[]{"Dokument", "Datum", "Roba bez PDV", "PDV", "Iznos sa PDV-om", "iddok", "rj ulaz"};
                } else {

                    query = "SELECT k.oznDokumenta, k.datum, k.iznosBezPoreza, k.idDok, k.rjUlaz FROM Opstidokument k where k.oznDokumenta like ?1 AND  k.oznRj=?2 AND k.oznOgranak=?3  AND k.arhiviran='1' AND k.tip=?4 and k.datum>=?5 AND k.datum<=?6 ORDER BY k.oznDokumenta ASC";

                    nazivKolona = new String[]{"Dokument", "Datum", "Iznos", "iddok", "rj ulaz"};
                }

                q = em.createNativeQuery(query);
                // Backslashes are doubled so a typed backslash is matched literally instead of
                // acting as the LIKE escape. "%" makes it a prefix match: typing A\1 binds A\\1%.
                q.setParameter(1, String.valueOf(brDokumenta.getVal()).replace("\\", "\\\\") + "%");
                q.setParameter(2, rj.getId().getOznRj());
                q.setParameter(3, rj.getId().getOznOgranak());
                q.setParameter(4, "UVECANJE_LAGERA");
                // Both dates are bound as their string form, and both bounds are inclusive (>= and
                // <=).
                q.setParameter(5, pocetniDatum.getVal().toString());
                q.setParameter(6, krajnjiDatum.getVal().toString());
                // With this hint getSingleResult returns a ScrollableCursor instead of a row,
                // which the cast below relies on.
                q.setHint("eclipselink.cursor.scrollable", "True");

                cursor = (ScrollableCursor) q.getSingleResult();

                // Each search builds a new table over the new cursor; the old table is dropped
                // from the viewport.
                table = new PzScrollableTable(cursor, nazivKolona);

                jScrollPane.setViewportView(table);
                table.getTableHeader().setFocusable(false);

                // Totals and the document count are refreshed on every search, so zero rows give
                // 0. Selection and column hiding happen only when rows came back.
                popuniPodatke();
                // The first row is selected and focused only when rows came back; setting a
                // selection on an empty table would be out of range.
                if (cursor.size() > 0) {
                    table.setRowSelectionInterval(0, 0);
                    table.requestFocusInWindow();
                    table.hideColumnByName("idDok");
                    table.hideColumnByName("rjUlaz");
                }

            } else { /* VISE ODREDJENA DUGMICI ZA VISE KONKRETNIH AKCIJA */

                if (actionCommand.equals("slika")) { /* AKO KLIKNE NA POGLEDAJSLIKU */
                    // Does nothing when no search has run yet or the last search found no rows.
                    if (table != null && table.getRowCount() != 0) {

                        izvestaj = "slika";
                        showReport();
                    }
                } else { /* AKO KLIKNE O NZK */

                    if (actionCommand.equals("nzk")) {
                        // Same guard as the other actions; the finally block still closes `em`
                        // after this return.
                        if (table == null || table.getRowCount() == 0) {
                            return;
                        }

                        // The service is looked up by name. It receives the selected document
                        // (null if no row is selected) and this dialog as parent.
                        PzGenericService gs = PzApplication.getApplication().getGenericServiceRegistry().getService("NZK_SERVICE");
                        HashMap<Object, Object> params = new HashMap<>();
                        params.put("NZK_DOKUMENT", getSelectedEntity());
                        params.put("NZK_PARENT_DIALOG", this);
                        gs.run(params);
                    } else { /* AKO KLIKNE NA STAMPAJ */

                        if (actionCommand.equals("stampa")) {
                            if (table != null && table.getRowCount() != 0) {

                                izvestaj = "stampa";
                                showReport();
                            }
                        }
                    }
                }
            }
        } catch (Exception e1) {
            // Rolls back only a transaction still active on this event's EntityManager before
            // reporting the error.
            if (em.getTransaction().isActive()) {
                em.getTransaction().rollback();
            }
            PzMysqlExceptionHandler.handle(this, e1);
        } finally {
            em.close();
        }
    }

    @Override
    public boolean shouldBeShown() {
        boolean result = false;

        rj = PzDialogRJ.getRJ(this);

        if (rj != null) {
            result = true;
            setTitle("PREGLED UVEĆANJA ZALIHA U  " + rj.getId().getOznRj() + "(" + rj.getgTip() + ") " + rj.getNaziv());
        } else {
            return result;
        }

        try {
            uvecanje = new Opstidokument();
            uvecanje.setTip("UVECANJE_LAGERA");

            // The label follows the column popuniPodatke sums: gross (column 4) for "E", net
            // (column 2) otherwise.
            if (rj.getgTip().equals("E")) {

                lblIznos.setText("Iznos sa PDV-om");

            } else {

                lblIznos.setText("Iznos bez PDV-a");
            }
        } catch (Exception e) {
            PzMysqlExceptionHandler.handle(this, e);
        }
        return result;
    }

    /**
     * Builds one of two reports, depending on the izvestaj value set just before the call.
     */
    public void showReport() {
        try {

            if (izvestaj.equalsIgnoreCase("slika")) { /* PRVA ODVAJKA KOJA VRSI PRAVLJENJE I PRIKAZIVANJE IZVESTAJA ZA SLIKU ZAPISNIKA */

                // Reloads the selected row as a full entity for the per-document report; it
                // returns without a report when no row is selected.
                Opstidokument od = (Opstidokument) getSelectedEntity();
                if (od == null) {
                    return;
                }
                PzReportManager.createAndShowReport(this, od);
            } else if (izvestaj.equalsIgnoreCase("stampa")) { /* DRUGA ODVAJKA KOJA VRSI PRAVLJENJE I PRIKAZIVANJE IZVESTAJA ZA STAMPU PREGLEDA*/

                // The report data holds the unit first, then the company. The raw Vector cast lets
                // `rj` be added without a compile-time check against PzEntity.
                Vector<PzEntity> data = new Vector<>();
                ((Vector) data).addElement(rj);
                data.addElement(PzFirma.getFirma());

                // The table itself is the report's row source, so the print shows exactly the rows
                // of the last search.
                PzTableDataSource ds = new PzTableDataSource(table, data);
                Map<String, Object> params = new HashMap<>();
                params.put("datumOd", pocetniDatum.getVal());
                params.put("datumDo", krajnjiDatum.getVal());
                // The print date is today, as java.sql.Date.
                params.put("datum", new Date(new java.util.Date().getTime()));
                params.put("title", "Pregled urađenih zapisnika o uvećanju zaliha");
                String fname;

                // Type "E" uses the ".m." report layout, matching the seven-column table; others
                // use the five-column one.
                if (rj.getgTip().equals("E")) {
                    fname = "rs/evvinor/reports/compiled/otpis.uvecanje.umanjenje.m.stampa.jasper";
                } else {
                    fname = "rs/evvinor/reports/compiled/otpis.uvecanje.umanjenje.stampa.jasper";
                }
                PzReportManager.createAndShowReport(this, ds, fname, params, "Pregled urađenih zapisnika o uvećanju zaliha");
            }
        } catch (Exception e) {
            PzMysqlExceptionHandler.handle(this, e);
        }
    }

    /**
     * Sums one amount per row, reading each table cell's text and parsing it as a double. For "E"
     * with gross amounts 120.0 and 60.0 the total becomes 180.0 and the count "2 ". With zero rows
     * the loop is skipped, so the total is 0 and the count "0 ".
     */
    private void popuniPodatke() {
        double vredMagacina = 0;
        // Loops over cursor.size(), so the table must hold exactly the cursor's rows;
        // actionPerformed builds it from that cursor just before this call.
        for (int i = 0; i < cursor.size(); i++) {
            double vredMag = 0;
            if (rj.getgTip().equals("E")) {
                vredMag = Double.valueOf(table.getValueAt(i, 4).toString());
            } else {
                vredMag = Double.valueOf(table.getValueAt(i, 2).toString());
            }

            vredMagacina += vredMag;
        }

        ukupanIznos.setVal(vredMagacina);
        // The trailing space pads the count inside the status bar.
        brDok.setText(cursor.size() + " ");
    }

    /**
     * Returns an instance made through the constructor that skips initGUI.
     */
    public static Object getGUIBuilderInstance() {
        return new PzDialogUvecanjePregled(false);

    }

    /**
     * Runs only the implicit no-argument PzDialog constructor. The flag is ignored and initGUI is
     * not called, so every component stays null.
     */
    public PzDialogUvecanjePregled(Boolean initGUI) {

    }

    @Override
    protected void thisWindowClosing(WindowEvent evt) {
        // Calls the parent's closing handling first, then releases the open cursor, if any.
        super.thisWindowClosing(evt);
        if (cursor != null) {
            cursor.close();
        }
    }

    private PzEntity getSelectedEntity() {
        // The index is converted to the model row, so it is read from the model below. With no
        // selection it is -1 and the method returns null.
        int selectedRow = table.getRealSelectedRowIndex();
        if (selectedRow == -1) {
            return null;
        }
        EntityManager em = PzEntityManager.getEm();
        String ozn;
        
        // The id column is read from the model rather than the view, so it is still reachable
        // after hideColumnByName. Index 5 for "E" and 3 otherwise match the two query layouts.
        if (rj.getgTip().equals("E")) {
            ozn = table.getModel().getValueAt(selectedRow, 5).toString();
        } else {
            ozn = table.getModel().getValueAt(selectedRow, 3).toString();
        }
        System.out.println(ozn);
        try {
            // Loads the full entity by id with its own EntityManager, closed in finally.
            // getSingleResult throws when no row or more than one row matches.
            return (Opstidokument) em.createQuery("select k from Opstidokument k where k.idDok='" + ozn + "'").getSingleResult();
        } finally {
            em.close();
        }
    }
}

/*
 * Shows a dialog listing archived Opstidokument records of tip UMANJENJE_LAGERA for one
 * Radnajedinica, filtered by a document-number prefix and an inclusive date range. shouldBeShown
 * must run first: it asks for the Radnajedinica into rj, sets the title and the total label, and
 * returns false when none is chosen. The search runs a native query through an EclipseLink
 * scrollable cursor, wraps the cursor in a new table, sums an amount column into the total field
 * and shows the row count. Toolbar actions then work on the selected row or on the whole table:
 * the document image, the NZK_SERVICE and a printable report. A gTip of "E" switches the selected
 * columns, the summed column and the report layout, so column indexes differ between the two
 * cases.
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

public class PzDialogUmanjenjePregled extends PzDialog {

    private static final long serialVersionUID = -7411005323594774024L;
    private PzPanel pzPanelN;
    private JScrollPane jScrollPane;
    private JLabel lblIznos;
    private PzDoubleField ukupanIznosSaPDV;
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
    /**
     * Document-number prefix typed by the user, at most 15 characters, matched with a trailing
     * wildcard.
     */
    private PzTextField brDokumenta;
    /**
     * Radnajedinica chosen in shouldBeShown; the search, the totals, the row lookup and the
     * printing all read its gTip and id, so it must be set before any action runs.
     */
    private Radnajedinica rj;
    private PzComponentGroup fieldGroup;
    /**
     * Report kind, "slika" or "stampa", written by actionPerformed just before showReport reads
     * it.
     */
    private String izvestaj;
    private PzButton bntTrazi;
    /**
     * Cursor from the latest search; it backs the current table and is closed before the next
     * search and when the window closes.
     */
    ScrollableCursor cursor = null;
    /**
     * Set in shouldBeShown to a new Opstidokument with tip UMANJENJE_LAGERA.
     */
    Opstidokument umanjenje = null;
    private PzStatusBar statusBar;
    private final JLabel jlStatusBar = new JLabel();
    /**
     * Status-bar label that holds the row count of the last search.
     */
    private final JLabel brDok = new JLabel("");

	/**
	* Main method to display this 
	* JDialog
	*/
	public static void main(String[] args) {
		// Builds the dialog on the Swing event thread with a bare JFrame owner; shouldBeShown is
		// not called on this path, so no rj is chosen.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				JFrame frame = new JFrame();
				PzDialogUmanjenjePregled inst = new PzDialogUmanjenjePregled(frame);
				inst.setVisible(true);
			}
		});
	}
	
	public PzDialogUmanjenjePregled(JFrame frame) {
		super(frame);
		initGUI();
	}
	public PzDialogUmanjenjePregled(PzDialog dialog) {
		super(dialog);
		initGUI();
	}
        
	
	/**
	 * Builds the whole form once per instance; a failure while building is passed to
	 * PzMysqlExceptionHandler instead of propagating.
	 */
	private void initGUI() {
            try {
                this.setPreferredSize(new Dimension(1024, 786));
                this.setTitle("PREGLED UMANJENJA LAGERA");
                BorderLayout thisLayout = new BorderLayout();
                this.getContentPane().setLayout(thisLayout);
                {
                    mainPanel = new PzPanel();
                    mainPanel.setPaintGradient(true);
                    GridBagLayout mainPanelLayout = new GridBagLayout();
                    // The four rows hold the toolbar (row 0), the filter panel (row 1), the table
                    // area (row 2) and the total (row 3); only row 2 and the last column have
                    // weight, so extra height goes to the table and extra width goes to the right
                    // margin.
                    mainPanelLayout.columnWidths = new int[] {209, 271, 223, 7};
                    mainPanelLayout.rowHeights = new int[] {7, 81, 479, 54};
                    mainPanelLayout.columnWeights = new double[] {0.0, 0.0, 0.0, 0.1};
                    mainPanelLayout.rowWeights = new double[] {0.0, 0.0, 0.1, 0.0};
                    getContentPane().add(mainPanel, BorderLayout.CENTER);
                    mainPanel.setLayout(mainPanelLayout);
                    {
                        pzPanelN = new PzPanel();
                        mainPanel.add(pzPanelN, new GridBagConstraints(0, 1, 5, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                        GridBagLayout pzPanelNLayout = new GridBagLayout();
                        // The outer rows, weighted 14.0 each, share the spare height equally,
                        // which keeps the two control rows centred vertically.
                        pzPanelNLayout.rowWeights = new double[] {14.0, 0.0, 0.0, 14.0};
                        pzPanelNLayout.rowHeights = new int[] {7, 25, 23, 7};
                        pzPanelNLayout.columnWeights = new double[] {0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.1};
                        pzPanelNLayout.columnWidths = new int[] {87, 120, 119, 120, 99, 120, 324};
                        pzPanelN.setLayout(pzPanelNLayout);
                        // These bounds are replaced when the GridBagLayout of mainPanel places the
                        // panel.
                        pzPanelN.setBounds(0, 777, 1008, 22);
                        pzPanelN.setOpaque(false);
                        {
                            jLabel1 = new JLabel();
                            pzPanelN.add(jLabel1, new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 20, 0, 0), 0, 0));
                            jLabel1.setText("Početni datum:");
                        }
                        {
                            jLabel2 = new JLabel();
                            pzPanelN.add(jLabel2, new GridBagConstraints(4, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 20, 0, 0), 0, 0));
                            jLabel2.setText("Krajnji datum:");
                        }
                        {
                            jLabel8 = new JLabel();
                            pzPanelN.add(jLabel8, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 10, 0, 0), 0, 0));
                            jLabel8.setText("Dokument:");
                        }
                        {
                            fieldGroup = new PzComponentGroup();
                            brDokumenta = new PzTextField();
                            fieldGroup.add(brDokumenta);
                            pzPanelN.add(brDokumenta, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                            brDokumenta.setMaxLength(15);
                            brDokumenta.setPreferredSize(new Dimension(47, 21));
                        }
                        {
                            pocetniDatum = new PzDateField();
                            fieldGroup.add(pocetniDatum);
                            pzPanelN.add(pocetniDatum, new GridBagConstraints(3, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                            // The date range defaults to the first day of the current year through
                            // today.
                            pocetniDatum.setVal(PzDateUtility.getFirstDayOfCurrentYear());
                        }
                        {
                            krajnjiDatum = new PzDateField();
                            fieldGroup.add(krajnjiDatum);
                            pzPanelN.add(krajnjiDatum, new GridBagConstraints(5, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                            krajnjiDatum.setVal(PzDateUtility.getCurrentDate());
                        }
                        {
                            bntTrazi = new PzButton();
                            pzPanelN.add(bntTrazi, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 0, 0, 0), 0, 0));
                            bntTrazi.setText("Traži");
                            bntTrazi.setBounds(90, 6, 126, 33);
                            bntTrazi.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/analitike/resource/img/find.png")));
                            // The action command "trazi" sends the click to the search branch of
                            // actionPerformed.
                            bntTrazi.addActionListener(this);
                            bntTrazi.setActionCommand("trazi");
                        }
                    }
                    {
                        jToolBar = new JToolBar();
                        mainPanel.add(jToolBar, new GridBagConstraints(0, 0, 4, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                        FlowLayout jToolBarLayout = new FlowLayout();
                        jToolBar.setLayout(jToolBarLayout);
                        jToolBarLayout.setAlignment(FlowLayout.LEFT);
                        jToolBar.setBounds(0, -51, 1008, 13);
                        jToolBar.setOpaque(false);
                        {
                            icnArhiva = new PzToolBarIcon();
                            jToolBar.add(icnArhiva);
                            icnArhiva.setText("Slika iz|arhive (F2)");
                            icnArhiva.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/analitike/resource/img/address_book.png")));
                            icnArhiva.setPreferredSize(new Dimension(79, 90));
                            // The "slika" command, also reached with F2, opens the image report
                            // for the selected row.
                            icnArhiva.setActionCommand("slika");
                            icnArhiva.addActionListener(this);
                            icnArhiva.setShortcut("F2");
                        }
                        {
                            icnUpit = new PzToolBarIcon();
                            jToolBar.add(icnUpit);
                            icnUpit.setText("Upit u NZK|(F5)");
                            icnUpit.setPreferredSize(new Dimension(82, 90));
                            icnUpit.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/analitike/resource/img/nzk.png")));
                            icnUpit.setShortcut("f5");
                            // The "nzk" command, also reached with F5, hands the selected document
                            // to the NZK_SERVICE.
                            icnUpit.setActionCommand("nzk");
                            icnUpit.addActionListener(this);
                        }
                        {
                            icnStampa = new PzToolBarIcon();
                            jToolBar.add(icnStampa);
                            icnStampa.setText("Priprema za|štampu (Alt+S)");
                            icnStampa.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/analitike/resource/img/printer_preferences.png")));
                            icnStampa.setPreferredSize(new Dimension(100, 90));
                            // The "stampa" command, also reached with Alt+S, prints the rows shown
                            // in the table.
                            icnStampa.setActionCommand("stampa");
                            icnStampa.addActionListener(this);
                            icnStampa.setShortcut("alt+s");
                        }
                    }
                    {
                        pzPanelC = new PzPanel();
                        GridBagLayout pzPanelCLayout = new GridBagLayout();
                        mainPanel.add(pzPanelC, new GridBagConstraints(0, 2, 4, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                        pzPanelC.setLayout(pzPanelCLayout);
                        pzPanelC.setBounds(1030, 0, 8, 604);
                        pzPanelCLayout .rowWeights = new double[] {0.1};
                        pzPanelCLayout .rowHeights = new int[] {7};
                        pzPanelCLayout .columnWeights = new double[] {0.1};
                        pzPanelCLayout .columnWidths = new int[] {7};
                        pzPanelC.setOpaque(false);
                        {
                            jScrollPane = new JScrollPane();
                            pzPanelC.add(jScrollPane, new GridBagConstraints(0, 0, 4, 4, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 10, 0, 10), 0, 0));
                            // table is still null at this point; each search builds a new table
                            // and puts it into this viewport.
                            jScrollPane.setViewportView(table);
                        }
                    }
                    {
                        pnlSouth = new PzPanel();
                        GridBagLayout pnlSouthLayout = new GridBagLayout();
                        mainPanel.add(pnlSouth, new GridBagConstraints(0, 3, 4, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                        pnlSouthLayout.rowWeights = new double[] {0.1, 0.0, 0.1};
                        pnlSouthLayout.rowHeights = new int[] {20, 25, 20};
                        pnlSouthLayout.columnWeights = new double[] {0.0, 0.0, 2.0};
                        pnlSouthLayout.columnWidths = new int[] {97, 130, 7};
                        pnlSouth.setLayout(pnlSouthLayout);
                        pnlSouth.setOpaque(false);
                        {
                            lblIznos = new JLabel();
                            pnlSouth.add(lblIznos, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 10, 0, 0), 0, 0));
                        }
                        {
                            ukupanIznosSaPDV = new PzDoubleField();
                            pnlSouth.add(ukupanIznosSaPDV, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                            ukupanIznosSaPDV.setPreferredSize(new Dimension(100, 24));
                            // Read-only; popuniPodatke writes the sum of the amount column here,
                            // and that sum includes VAT only for gTip "E".
                            ukupanIznosSaPDV.setEditable(false);
                        }
                    }
                }
                { statusBar = new PzStatusBar();
                    getContentPane().add(statusBar, BorderLayout.SOUTH);
                    statusBar.add(jlStatusBar);
                    jlStatusBar.setText("  Broj dokumenata");
                    statusBar.add(brDok);
                    brDok.setFocusable(false);
                    brDok.setOpaque(false); }
                // This size and minimum size take the place of the preferred 1024 x 786 set at the
                // start.
                this.setSize(900, 697);
                this.setMinimumSize(new Dimension(900, 697));
            } catch (Exception e) {
                PzMysqlExceptionHandler.handle(this, e);
            }
            
	}

    @Override
    public void actionPerformed(ActionEvent e) {
        String actionCommand = ((PzButton) e.getSource()).getActionCommand();
        // Each event gets its own EntityManager, which the finally block closes whatever branch
        // runs.
        EntityManager em = PzEntityManager.getEm();
        try {
            if (actionCommand.equals("trazi")) {
                // Only the latest cursor is kept, so the previous search's cursor is closed before
                // a new one replaces it.
                if (cursor != null) {
                    cursor.close();
                }
                Query q = null;
                String query = "";
                String[] nazivKolona = null;
                // For gTip "E" seven columns are selected, with PDV derived as iznosSaPorezom
                // minus iznosBezPoreza (for example 120.00 - 100.00 = 20.00) and idDok at index 5;
                // otherwise five columns are selected, with idDok at index 3. popuniPodatke and
                // getSelectedEntity depend on these positions.
                if (rj.getgTip().equals("E")) {
                    query = "SELECT k.oznDokumenta, k.datum, k.iznosBezPoreza, k.iznosSaPorezom-k.iznosBezPoreza, k.iznosSaPorezom, k.idDok, k.rjUlaz FROM Opstidokument k "
                            + "where k.oznDokumenta like ?1 AND  k.oznRj=?2 AND k.oznOgranak=?3 AND k.arhiviran=1 AND k.tip=?4 and k.datum>=?5 AND k.datum<=?6 ORDER BY k.oznDokumenta ASC";
                    nazivKolona = new String[]{"Dokument", "Datum", "Roba bez PDV", "PDV", "Iznos sa PDV-om", "iddok", "rj ulaz"};
                } else {
                    query = "SELECT k.oznDokumenta, k.datum, k.iznosBezPoreza, k.idDok, k.rjUlaz FROM Opstidokument k "
                            + "where k.oznDokumenta like ?1 AND  k.oznRj=?2 AND k.oznOgranak=?3  AND k.arhiviran=1 AND k.tip=?4 and k.datum>=?5 AND k.datum<=?6 ORDER BY k.oznDokumenta ASC";
                    nazivKolona = new String[]{"Dokument", "Datum", "Iznos", "iddok", "rj ulaz"};
                }
                q = em.createNativeQuery(query);
                // Prefix match: an entry of UM1 is bound as UM1% and matches UM1, UM15 and UM100.
                q.setParameter(1, brDokumenta.getVal() + "%");
                // Only rows of the chosen oznRj and oznOgranak with arhiviran=1 and tip
                // UMANJENJE_LAGERA are returned.
                q.setParameter(2, rj.getId().getOznRj());
                q.setParameter(3, rj.getId().getOznOgranak());
                q.setParameter(4, "UMANJENJE_LAGERA");
                // Both date bounds are inclusive, and each is bound as the string form of its date
                // value.
                q.setParameter(5, pocetniDatum.getVal().toString());
                q.setParameter(6, krajnjiDatum.getVal().toString());
                // With this EclipseLink hint, getSingleResult returns a ScrollableCursor over all
                // matching rows instead of a single row.
                q.setHint("eclipselink.cursor.scrollable", "True");
                cursor = (ScrollableCursor) q.getSingleResult();
                // The cursor's columns map to nazivKolona by position, so the name arrays must
                // keep the same order as their SELECT lists.
                table = new PzScrollableTable(cursor, nazivKolona);
                jScrollPane.setViewportView(table);
                table.getTableHeader().setFocusable(false);
                // The total field and document count are refreshed on every search, so zero rows
                // give 0. The first-row selection and hiding of the id columns happen only when
                // the cursor has rows.
                popuniPodatke();
                if (cursor.size() > 0) {
                    table.setRowSelectionInterval(0, 0);
                    table.requestFocusInWindow();
                    table.hideColumnByName("idDok");
                    table.hideColumnByName("rjUlaz");
                }
            } else if (actionCommand.equals("slika")) {
                // This toolbar action does nothing before a search or when the search found no
                // rows.
                if (table == null || table.getRowCount() == 0) {
                    return;
                }
                this.izvestaj = "slika";
                showReport();
            } else if (actionCommand.equals("nzk")) {
                if (table == null || table.getRowCount() == 0) {
                    return;
                }
                // The NZK_SERVICE is looked up in the application's service registry and given the
                // selected document, loaded fresh by getSelectedEntity, with this dialog as its
                // parent.
                PzGenericService gs = PzApplication.getApplication().getGenericServiceRegistry().getService("NZK_SERVICE");
                HashMap<Object, Object> params = new HashMap<Object, Object>();
                params.put("NZK_DOKUMENT", getSelectedEntity());
                params.put("NZK_PARENT_DIALOG", PzDialogUmanjenjePregled.this);

                gs.run(params);
            } else if (actionCommand.equals("stampa")) {
                if (table == null || table.getRowCount() == 0) {
                    return;
                }
                this.izvestaj = "stampa";
                showReport();
            }
        } catch (Exception e1) {
            // A failed action rolls back any transaction still active on this EntityManager before
            // the error is shown.
            if (em.getTransaction().isActive()) {
                em.getTransaction().rollback();
            }
            PzMysqlExceptionHandler.handle(PzDialogUmanjenjePregled.this, e1);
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
            this.setTitle("PREGLED UMANJENJA ZALIHA U  " + rj.getId().getOznRj() + "(" + rj.getgTip() + ") " + rj.getNaziv());
            try {
                umanjenje = new Opstidokument();

                umanjenje.setTip("UMANJENJE_LAGERA");
                if (!rj.getgTip().equals("E")) {
                    lblIznos.setText("Iznos bez PDV-a");
                } else {
                    lblIznos.setText("Iznos sa PDV-om");
                }
            } catch (Exception e) {
                PzMysqlExceptionHandler.handle(this, e);
            }
        }
        return result;
    }

    /**
     * Callers must set izvestaj first, as actionPerformed does. "slika" opens the report for the
     * selected row's document and returns without output when no row is selected; "stampa" prints
     * the rows now in the table; any other value does nothing.
     */
    public void showReport() {

        try {
            if (izvestaj.equalsIgnoreCase("slika")) {
                Opstidokument od = (Opstidokument) getSelectedEntity();
                if (od == null) {
                    return;
                }
                PzReportManager.createAndShowReport(PzDialogUmanjenjePregled.this, od);
            } else if (izvestaj.equalsIgnoreCase("stampa")) {
                Vector<PzEntity> data = new Vector<PzEntity>();
                ((Vector) data).addElement(rj);
                data.addElement(PzFirma.getFirma());
                PzTableDataSource ds = new PzTableDataSource(table, data);

                final Map<String, Object> params = new HashMap<String, Object>();
                params.put("datumOd", pocetniDatum.getVal());
                params.put("datumDo", krajnjiDatum.getVal());
                // The print date is the current time, converted to a java.sql.Date.
                params.put("datum", new Date(new java.util.Date().getTime()));
                params.put("title", "Pregled urađenih zapisnika o umanjenju zaliha");
                String fname;
                // The ".m." report file matches the seven-column "E" layout, and the other file
                // matches the five-column layout.
                if (rj.getgTip().equals("E")) {
                    fname = "rs/evvinor/reports/compiled/otpis.uvecanje.umanjenje.m.stampa.jasper";
                } else {
                    fname = "rs/evvinor/reports/compiled/otpis.uvecanje.umanjenje.stampa.jasper";
                }
                PzReportManager.createAndShowReport(PzDialogUmanjenjePregled.this, ds, fname, params, "Pregled urađenih zapisnika o umanjenju zaliha");
            }
        } catch (Exception e) {
            PzMysqlExceptionHandler.handle(this, e);
        }
    }

    /**
     * Sums the amount of every cursor row: column 4 (with VAT) for gTip "E", column 2 otherwise.
     * Each cell is parsed from its string form. For example, two non-E rows of 100.0 and 50.5 give
     * 150.5 in the total field and " 2" in the status bar. It runs right after the table is built.
     */
    private void popuniPodatke() {
        double vredMagacina = 0;
        double vredMag;
        for (int i = 0; i < cursor.size(); i++) {
            // Reset per row so that the running total only ever adds the current row's value.
            vredMag = 0;
            if (rj.getgTip().equals("E")) {
                vredMag = Double.valueOf(table.getValueAt(i, 4).toString());
            } else {
                vredMag = Double.valueOf(table.getValueAt(i, 2).toString());
            }
            vredMagacina += vredMag;
        }
        ukupanIznosSaPDV.setVal(vredMagacina);
        // The leading space separates the count from the "Broj dokumenata" label text.
        brDok.setText(" " + cursor.size());

    }

    /**
     * Returns an instance made with the constructor that skips initGUI, for the GUI builder.
     */
    public static Object getGUIBuilderInstance() {
        return new PzDialogUmanjenjePregled(Boolean.FALSE);
    }

    // Used by the GUI builder; does not build the GUI.
    public PzDialogUmanjenjePregled(final Boolean initGUI) {
    }

    @Override
    protected void thisWindowClosing(WindowEvent evt) {
        super.thisWindowClosing(evt);
        if (cursor != null) {
            cursor.close();
        }
    }
    
    /**
     * Loads the Opstidokument of the selected row by its idDok through a fresh EntityManager that
     * is closed afterwards. The id is read from the table model rather than the view because a
     * search with rows hides the id columns in the view; it is model index 5 for gTip "E" and 3
     * otherwise. Returns null when no row is selected; getSingleResult throws when no document or
     * more than one document matches.
     */
    private PzEntity getSelectedEntity() {
        int selectedRow = table.getRealSelectedRowIndex();
        if (selectedRow == -1) {
            return null;
        }
        EntityManager em = PzEntityManager.getEm();
        try {
            String ozn;
            if (rj.getgTip().equals("E")) {
                ozn = table.getModel().getValueAt(selectedRow, 5).toString();
            } else {
                ozn = table.getModel().getValueAt(selectedRow, 3).toString();
            }
            System.out.println(ozn);
            return (Opstidokument) em.createQuery("select k from Opstidokument k where k.idDok='" + ozn + "'").getSingleResult();
        } finally {
            em.close();
        }

    }

}

/*
 * Shows a searchable list of archived documents of type "OTPIS" for one Radnajedinica.
 * shouldBeShown picks that unit first and stores it in rj, and every later step reads rj. The
 * "trazi" action builds a native SQL query from rj, the date range and a document-number prefix,
 * then opens an EclipseLink scrollable cursor and wraps it in a PzScrollableTable. popuniPodatke
 * then totals one amount column into the footer and the row count into the status bar. The toolbar
 * actions work on that table: they open a report for the selected row, pass the selected document
 * to "NZK_SERVICE", or print the whole table through a Jasper template. Column layout, summed
 * column and report template all depend on whether rj.getgTip() equals "E".
 */
package rs.evvinor.analitike.gui.artikli.otpis;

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
 * Actions arrive through actionPerformed as command strings ("trazi", "slika", "nzk", "stampa"),
 * because this dialog registers itself as listener on the search button and all toolbar icons.
 */
public class PzDialogOtpisPregled extends PzDialog {
	private PzPanel pzPanelN;
	private JScrollPane jScrollPane;
	private PzDoubleField ukupanIznos;
	private JLabel lblIznos;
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
	 * Set only by shouldBeShown, and it must be non-null before any action runs, since the search,
	 * the sums, the reports and the row lookup all call rj.getgTip().
	 */
	private Radnajedinica rj;
	private PzComponentGroup fieldGroup;
	/**
	 * Chooses the branch in showReport: "slika" for the selected document, "stampa" for the whole
	 * table; it is assigned just before each call.
	 */
	private String izvestaj;
	private PzButton bntTrazi;
    /**
     * The live result of the last search and the source of the table's rows; it is closed before a
     * new search replaces it and when the window closes.
     */
    ScrollableCursor cursor = null;
    Opstidokument otpis = null;
    private PzStatusBar statusBar;
    private final javax.swing.JLabel jlStatusBar = new javax.swing.JLabel();
    /**
     * Holds the row count of the last search, written by popuniPodatke with a leading space.
     */
    private final javax.swing.JLabel brDok = new javax.swing.JLabel("");

	/**
	 * Main method to display this
	 * JDialog
	 */
	public static void main(String[] args) {
		// Builds and shows the dialog on the Swing event thread with a new, empty frame as its
		// owner.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				JFrame frame = new JFrame();
				PzDialogOtpisPregled inst = new PzDialogOtpisPregled(frame);
				inst.setVisible(true);
			}
		});
	}
	
	public PzDialogOtpisPregled(JFrame frame) {
		super(frame);
		initGUI();
	}
	
	public PzDialogOtpisPregled(PzDialog dialog) {
		super(dialog);
		initGUI();
	}
	/**
	 * Builds the layout only; no data is loaded until the first search. Any exception is printed
	 * and not rethrown, so construction still completes.
	 */
	private void initGUI() {
		try {
			this.setPreferredSize(new Dimension(1024, 786));
			this.setTitle("PREGLED OTPISA");
			BorderLayout thisLayout = new BorderLayout();
			this.getContentPane().setLayout(thisLayout);
			{
				mainPanel = new PzPanel();
				mainPanel.setPaintGradient(true);
				GridBagLayout mainPanelLayout = new GridBagLayout();
				mainPanelLayout.columnWidths = new int[] {7};
				// The main grid has four rows: toolbar (0), filters (1), table (2) and totals (3);
				// row weights 20 and 2 give most extra height to the table.
				mainPanelLayout.rowHeights = new int[] {104, 81, 7, 7};
				mainPanelLayout.columnWeights = new double[] {0.1};
				mainPanelLayout.rowWeights = new double[] {0.0, 0.0, 20.0, 2.0};
				getContentPane().add(mainPanel, BorderLayout.CENTER);
				mainPanel.setLayout(mainPanelLayout);
				{
					pzPanelN = new PzPanel();
					mainPanel.add(pzPanelN, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
					GridBagLayout pzPanelNLayout = new GridBagLayout();
					pzPanelNLayout.rowWeights = new double[] {14.0, 0.0, 0.0, 14.0};
					pzPanelNLayout.rowHeights = new int[] {7, 23, 23, 7};
					pzPanelNLayout.columnWeights = new double[] {0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.1};
					pzPanelNLayout.columnWidths = new int[] {119, 120, 114, 120, 123, 120, 324};
					pzPanelN.setLayout(pzPanelNLayout);
					pzPanelN.setBounds(0, 777, 1008, 22);
					pzPanelN.setOpaque(false);
					{
						jLabel1 = new JLabel();
						pzPanelN.add(jLabel1, new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
						jLabel1.setText("Početni datum:");
					}
					{
						jLabel2 = new JLabel();
						pzPanelN.add(jLabel2, new GridBagConstraints(4, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
						jLabel2.setText("Krajnji datum:");
					}
					{
						jLabel8 = new JLabel();
						pzPanelN.add(jLabel8, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
						jLabel8.setText("Dokument:");
					}
					// Groups the three filter fields (document number, start date, end date).
					fieldGroup = new PzComponentGroup();
					{
						brDokumenta = new PzTextField();
						fieldGroup.add(brDokumenta);
						pzPanelN.add(brDokumenta, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
						brDokumenta.setMaxLength(15);
						brDokumenta.setPreferredSize(new java.awt.Dimension(47, 21));
					}
					{
						pocetniDatum = new PzDateField();
						fieldGroup.add(pocetniDatum);
						pzPanelN.add(pocetniDatum, new GridBagConstraints(3, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
						// The default range runs from the first day of the current year up to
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
						bntTrazi.addActionListener(this);
						bntTrazi.setActionCommand("trazi");
					}
				}
				{
					jToolBar = new JToolBar();
					mainPanel.add(jToolBar, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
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
						icnUpit.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/analitike/resource/img/nzk.png")));
						icnUpit.setShortcut("f5");
						icnUpit.setActionCommand("nzk");
						icnUpit.addActionListener(this);
					}
					{
						icnStampa = new PzToolBarIcon();
						jToolBar.add(icnStampa);
						icnStampa.setText("Priprema za|štampu (Alt+S)");
						icnStampa.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/analitike/resource/img/printer_preferences.png")));
						icnStampa.setPreferredSize(new java.awt.Dimension(100, 90));
						icnStampa.setActionCommand("stampa");
						icnStampa.addActionListener(this);
						icnStampa.setShortcut("alt+s");
					}
				}
				{
					pzPanelC = new PzPanel();
					GridBagLayout pzPanelCLayout = new GridBagLayout();
					mainPanel.add(pzPanelC, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
					pzPanelC.setLayout(pzPanelCLayout);
					pzPanelC.setBounds(1030, 0, 8, 604);
					pzPanelCLayout.rowWeights = new double[] {0.1};
					pzPanelCLayout.rowHeights = new int[] {7};
					pzPanelCLayout.columnWeights = new double[] {0.1};
					pzPanelCLayout.columnWidths = new int[] {7};
					pzPanelC.setOpaque(false);
					{
						jScrollPane = new JScrollPane();
						pzPanelC.add(jScrollPane, new GridBagConstraints(0, 0, 4, 4, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 10, 0, 10), 0, 0));
						// table is still null here, so the scroll pane starts empty; each search
						// installs a new table as the viewport view.
						jScrollPane.setViewportView(table);
					}
				}
				{
					pnlSouth = new PzPanel();
					GridBagLayout pnlSouthLayout = new GridBagLayout();
					mainPanel.add(pnlSouth, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
					pnlSouthLayout.rowWeights = new double[] {0.1};
					pnlSouthLayout.rowHeights = new int[] {7};
					// The label keeps a fixed 100-pixel column, and the remaining width is split
					// 1:2 between the amount field and empty space.
					pnlSouthLayout.columnWeights = new double[] {0.0, 1.0, 2.0};
					pnlSouthLayout.columnWidths = new int[] {100, 7, 7};
					pnlSouth.setLayout(pnlSouthLayout);
					pnlSouth.setOpaque(false);
					{
						lblIznos = new JLabel();
						pnlSouth.add(lblIznos, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
					}
					{
						ukupanIznos = new PzDoubleField();
						pnlSouth.add(ukupanIznos, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
						ukupanIznos.setPreferredSize(new java.awt.Dimension(100, 24));
						ukupanIznos.setEditable(false);
					}
				}
			}
			{
		        statusBar = new PzStatusBar();
		        getContentPane().add(statusBar, java.awt.BorderLayout.SOUTH);
		        
		        statusBar.add(jlStatusBar);
		        jlStatusBar.setText("  Broj dokumenata");
		        
		        statusBar.add(brDok);
		        brDok.setFocusable(false);
		        brDok.setOpaque(false);
			}
			this.setSize(1038, 697);
			this.setMinimumSize(new java.awt.Dimension(1038, 697));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		// The command string picks the branch. An EntityManager is taken for every action and
		// closed in the finally block, even for branches that do not use it.
		String actionCommand = ((PzButton) e.getSource()).getActionCommand();
		EntityManager em = PzEntityManager.getEm();

		try {

			if (actionCommand.equals("trazi")) {
				// Closes the previous cursor before a new one replaces it, so the old result is
				// released.
				if (cursor != null){
						cursor.close();
					}
				Query q = null;
				
				String query = "";
				String[] nazivKolona = null;
				// Type "E" selects seven columns: number, date, net, tax computed as gross minus
				// net, gross, idDok and rjUlaz; net 100 and gross 120 give a PDV column of 20.
				// Other types select five columns: number, date, net, idDok and rjUlaz.
				if (rj.getgTip().equals("E")) {
					query = "SELECT k.oznDokumenta, k.datum, k.iznosBezPoreza, k.iznosSaPorezom-k.iznosBezPoreza, k.iznosSaPorezom, k.idDok, k.rjUlaz " +
							"FROM Opstidokument k where k.oznDokumenta like ?1 and k.datum>=':datumOD' AND k.datum<=':datumDO' and " +
							"k.oznRj=':oznRJ' AND k.oznOgranak=':oznOgranak'  AND k.arhiviran=1 AND k.tip=':tipdok' " +
							"ORDER BY k.oznDokumenta ASC";
					// Each :name placeholder is replaced by plain text inside the quotes already
					// in the SQL: unit code, branch code, the literal "OTPIS" and the two dates as
					// their toString text. Only ?1 is a real parameter.
					query = query.replace(":oznRJ", rj.getId().getOznRj()).replace(":oznOgranak", rj.getId().getOznOgranak()).replace(":tipdok", "OTPIS").
					replace(":datumOD", pocetniDatum.getVal().toString()).replace(":datumDO", krajnjiDatum.getVal().toString());
					nazivKolona = new String[]{"Dokument", "Datum", "Roba bez PDV",
							"PDV", "Iznos sa PDV-om", "iddok", "rj ulaz"};
				} else {
					query = "SELECT k.oznDokumenta, k.datum, k.iznosBezPoreza, k.idDok, k.rjUlaz " +
							"FROM Opstidokument k where k.oznDokumenta like ?1 AND  k.oznRj=':oznRJ' AND k.oznOgranak=':oznOgranak' and " +
							"k.datum>=':datumOD' AND k.datum<=':datumDO' and k.arhiviran=1 AND k.tip=':tipdok' ORDER BY k.oznDokumenta ASC";
					query = query.replace(":oznRJ", rj.getId().getOznRj()).replace(":oznOgranak", rj.getId().getOznOgranak()).replace(":tipdok", "OTPIS").
					replace(":datumOD", pocetniDatum.getVal().toString()).replace(":datumDO", krajnjiDatum.getVal().toString());
					nazivKolona = new String[]{"Dokument", "Datum", "Iznos", "iddok", "rj ulaz"};
				}
				// The trailing "%" added below makes the typed text a prefix match: "12" finds
				// "12" as well as "120/1".
				q = em.createNativeQuery(query);
				// the typed document number is bound as a parameter, not pasted into the SQL
				q.setParameter(1, brDokumenta.getVal() + "%");
				// With this EclipseLink hint, getSingleResult returns a ScrollableCursor over all
				// rows instead of one row, which is why the result is cast.
				q.setHint("eclipselink.cursor.scrollable", "True");
				cursor = (ScrollableCursor) q.getSingleResult();

                // A new table is built on every search and replaces the previous one in the scroll
                // pane.
                table = new PzScrollableTable(cursor, nazivKolona);
                jScrollPane.setViewportView(table);
				table.getTableHeader().setFocusable(false);
				// Selecting row 0 needs at least one row, so it is skipped when the search finds
				// nothing.
				popuniPodatke();
				if (cursor.size() > 0) {
					table.setRowSelectionInterval(0, 0);
					table.requestFocusInWindow();
					// idDok and rjUlaz are hidden only from view. They stay in the model, where
					// getSelectedEntity reads idDok by model index.
					if (rj.getgTip().equals("E")) {
						table.hideColumnByName("idDok");
						table.hideColumnByName("rjUlaz");
					} else {
						table.hideColumnByName("idDok");
						table.hideColumnByName("rjUlaz");
					}
				}
			} else if (actionCommand.equals("slika")) {
				// The report runs only when a search has produced at least one row.
				if (table != null && table.getRowCount() != 0) {
					izvestaj="slika";
					showReport();
				}
			} else if (actionCommand.equals("nzk")) {
				if(table == null || table.getRowCount()==0)
					return;
				
				// Looks up the service registered under "NZK_SERVICE" and hands it the selected
				// document and this dialog as parent; the document is null when no row is
				// selected.
				PzGenericService gs = PzApplication.getApplication().getGenericServiceRegistry().getService("NZK_SERVICE");
				HashMap<Object, Object> params = new HashMap<Object, Object>();
				
				params.put("NZK_DOKUMENT", getSelectedEntity());
				params.put("NZK_PARENT_DIALOG", PzDialogOtpisPregled.this);
				gs.run(params);
				
			} else if (actionCommand.equals("stampa")) {
				if (table != null && table.getRowCount() != 0) {
					izvestaj = "stampa";
					showReport();
				}
			}
		} catch (Exception e1) {
			// On any failure, an open transaction on this EntityManager is rolled back before the
			// error is shown; the finally block still closes the manager.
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
		// Asks the user to choose a unit. A null result returns false, so the dialog is not shown.
		rj = PzDialogRJ.getRJ(this);
		
		if( rj!=null ) {
			result = true;
			setTitle("PREGLED OTPISA U  " + rj.getId().getOznRj() + "("+ rj.getgTip() +") " + rj.getNaziv());
			try {
				otpis = new Opstidokument();
				otpis.setTip("OTPIS");
				// The label names the column that popuniPodatke sums: gross (column 4) for type
				// "E", net (column 2) otherwise.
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
	 * Works from the current table and izvestaj. "slika" builds a report for the selected document
	 * only. "stampa" feeds every table row, plus rj and the firm entity, into a Jasper template.
	 */
	public void showReport() {
		
		try {
			if(izvestaj.equalsIgnoreCase("slika")){
				Opstidokument od = (Opstidokument) getSelectedEntity();
				if( od==null )
					return;
				
				PzReportManager.createAndShowReport(this, od);
			} else if( izvestaj.equalsIgnoreCase("stampa") ) {
				Vector<PzEntity> data = new Vector<PzEntity>();
				((Vector) data).addElement(rj);
				data.addElement(PzFirma.getFirma());
				
				PzTableDataSource ds = new PzTableDataSource(table, data);
				
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("datumOd", pocetniDatum.getVal());
				params.put("datumDo", krajnjiDatum.getVal());
				// The print date is today, built as a java.sql.Date from the current time in
				// milliseconds.
				params.put("datum", new Date(new java.util.Date().getTime()));
				params.put("title", "Pregled uređenih otpisa");

				String fname;

				
				// Type "E" prints with the template whose name includes ".m.", which matches the
				// wider seven-column table.
				if (rj.getgTip().equals("E")) {
					fname = "rs/evvinor/reports/compiled/otpis.uvecanje.umanjenje.m.stampa.jasper";
				}else{
					fname = "rs/evvinor/reports/compiled/otpis.uvecanje.umanjenje.stampa.jasper";
				}
				
				
				PzReportManager.createAndShowReport(this, ds, fname, params, "Pregled uređenih otpisa");
			}
		} catch (Exception e) {
            PzMysqlExceptionHandler.handle(this, e);
		}
	}
	
	/**
	 * Adds up one amount column over every cursor row and writes the total and the row count. With
	 * type "E" and gross values 120 and 80.5, the total is 200.5 and the count shows " 2". It runs
	 * before any columns are hidden, so view indices 4 and 2 still follow the query's column
	 * order.
	 */
	private void popuniPodatke(){
		double vredMagacina = 0;
		for ( int i=0; i<cursor.size(); i++ ){
			double vredMag = 0;
			// Each cell is read through its text form and parsed back to a double.
			if(rj.getgTip().equals("E"))
				vredMag=Double.valueOf(table.getValueAt(i, 4).toString());
			else
				vredMag=Double.valueOf(table.getValueAt(i, 2).toString());
			vredMagacina += vredMag;
		}
		ukupanIznos.setVal(vredMagacina);
		brDok.setText(" " + cursor.size());
	}
	
	/**
	 * Returns an instance built by the constructor that skips initGUI, so no components exist.
	 */
	public static Object getGUIBuilderInstance(){
		return new PzDialogOtpisPregled(false);
	}
	
	/**
	 * The Boolean argument is ignored, and initGUI is not called, so every component field stays
	 * null.
	 */
	public PzDialogOtpisPregled(Boolean initGUI){
	    //constructor used by the GUI builder
    }

	/**
	 * Lets the superclass handle the close first, then releases the cursor of the last search.
	 */
	@Override
    protected void thisWindowClosing(WindowEvent evt) {
		super.thisWindowClosing(evt);
		if (cursor != null){
			cursor.close();
		}
    }

    /**
     * Converts the selected view row to a model row with getRealSelectedRowIndex and reads idDok
     * from model column 5 for type "E" or 3 otherwise; hidden columns do not shift these indices.
     * No selection returns null. The document is then loaded by JPQL with its own EntityManager,
     * which is closed in finally.
     */
    private PzEntity getSelectedEntity() {	    
	    int selectedRow = table.getRealSelectedRowIndex();
	    

	    if( selectedRow==-1 )
			return null;

		EntityManager em = PzEntityManager.getEm();
		String ozn;
		if (rj.getgTip().equals("E"))
			ozn = table.getModel().getValueAt(selectedRow, 5).toString();
		else
			ozn = table.getModel().getValueAt(selectedRow, 3).toString();
		
		System.out.println(ozn);

		Opstidokument opsdok;
		try {
			// getSingleResult throws if no document or more than one document has this idDok, and
			// the exception goes to the caller.
			opsdok = (Opstidokument) em.createQuery(
					"select k from Opstidokument k where k.idDok='" + ozn + "'")
					.getSingleResult();
		} finally {
			em.close();
		}

		return opsdok;
    }
}

/*
 * A window that lists archived wholesale consignment return documents for one unit and lets the
 * user open, query or print them. shouldBeShown must run first: it asks for the unit and prepares
 * the entity whose column names the search uses. The search ("trazi") runs a native query over a
 * date range and an optional document-number prefix, then loads a scrollable cursor into the
 * table. popuniPodatke sums the amounts and shows the row count. The toolbar actions and the Enter
 * pick in getKonsignacijaIzArhive all act on the selected row, which getSelectedEntity reloads as
 * a full entity by its id.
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

public class PzDialogPovratnicaVelikoprodajaPregled extends PzDialog {
	private PzPanel pzPanelN;
	private JScrollPane jScrollPane;
	private JLabel jLabel3;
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
	private Radnajedinica rj;
	private PzComponentGroup fieldGroup;
	private String izvestaj;
	private PzButton bntTrazi;
	/**
	 * Open result of the last search. The table, the totals, the print check and window closing
	 * all read it. It is closed before each new search and when the window closes.
	 */
	ScrollableCursor cursor = null;

	
	/**
	 * Created in shouldBeShown with the return-document type. The search takes the table's column
	 * names from it, so it must exist before the first search.
	 */
	Konsignacija kons = null;
	/**
	 * Static hand-off slot: the Enter action writes the picked document here and
	 * getKonsignacijaIzArhive reads it and clears it once the modal dialog closes.
	 */
	protected static Konsignacija selected;
	/**
	 * Position of the "iddok" column in the table model. It stays -1 until a search has filled the
	 * table, and getSelectedEntity reads the id from it.
	 */
	private int idDokColumnIndex = -1;
	private PzStatusBar statusBar;
	private final JLabel jlStatusBar = new JLabel();
	private final JLabel brDok = new JLabel();

	
	public PzDialogPovratnicaVelikoprodajaPregled(JFrame frame) {
		super(frame);
		initGUI();
	}

	public PzDialogPovratnicaVelikoprodajaPregled(PzDialog dialog) {
		super(dialog);
		initGUI();
	}
	
	/**
	 * Builds the layout without loading data. Rows of the main panel are toolbar, filter bar,
	 * table (the only row with weight, so it takes the extra height) and totals. Any exception is
	 * passed to the shared handler rather than thrown to the caller.
	 */
	private void initGUI() {
		try {
			BorderLayout thisLayout = new BorderLayout();
			getContentPane().setLayout(thisLayout);
			{
				mainPanel = new PzPanel();
				GridBagLayout mainPanelLayout = new GridBagLayout();
				mainPanelLayout.columnWidths = new int[] {7, 7};
				mainPanelLayout.rowHeights = new int[] {104, 7, 546, 7};
				mainPanelLayout.columnWeights = new double[] {0.0, 0.1};
				mainPanelLayout.rowWeights = new double[] {0.0, 0.0, 0.1, 0.0};
				getContentPane().add(mainPanel, BorderLayout.CENTER);
				mainPanel.setLayout(mainPanelLayout);
				mainPanel.setPaintGradient(true);
				{
					pzPanelN = new PzPanel();
					mainPanel.add(pzPanelN, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
					GridBagLayout pzPanelNLayout = new GridBagLayout();
					pzPanelNLayout.rowWeights = new double[] {14.0, 0.0, 14.0};
					pzPanelNLayout.rowHeights = new int[] {7, 23, 7};
					pzPanelNLayout.columnWeights = new double[] {0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.1};
					pzPanelNLayout.columnWidths = new int[] {75, 99, 20, 89, 120, 20, 88, 120, 20, 111, 33, 20};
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
						pzPanelN.add(jLabel8, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.VERTICAL, new Insets(0, 10, 0, 0), 0, 0));
						jLabel8.setText("Dokument:");
					}
					{
						fieldGroup = new PzComponentGroup();
						brDokumenta = new PzTextField();
						fieldGroup.add(brDokumenta);
						pzPanelN.add(brDokumenta, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
						// The document filter is used as a LIKE prefix, so up to 15 typed
						// characters match every number that starts with them.
						brDokumenta.setMaxLength(15);
					}
					{
						pocetniDatum = new PzDateField();
						fieldGroup.add(pocetniDatum);
						pzPanelN.add(pocetniDatum, new GridBagConstraints(4, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
						// The default range runs from the first day of the current year to today.
						// The end date is set through setDefaultDate, while the start date is set
						// as the value.
						pocetniDatum.setVal(PzDateUtility.getFirstDayOfCurrentYear());
					}
					{
						krajnjiDatum = new PzDateField();
						fieldGroup.add(krajnjiDatum);
						pzPanelN.add(krajnjiDatum, new GridBagConstraints(7, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
						krajnjiDatum.setDefaultDate(new Date(new java.util.Date().getTime()));
					}
					{
						bntTrazi = new PzButton();
						// Spans rows 0 and 1 of the filter bar, so the button stands taller than
						// the single-row fields beside it.
						pzPanelN.add(bntTrazi, new GridBagConstraints(9, 0, 1, 2, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 0, 0, 0), 0, 0));
						bntTrazi.setText("Traži");
						bntTrazi.setBounds(90, 6, 126, 33);
						bntTrazi.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/konsignacije/resource/img/find.png")));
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
					jToolBarLayout.setHgap(10);
					jToolBar.setOpaque(false);
					{
						icnArhiva = new PzToolBarIcon();
						jToolBar.add(icnArhiva);
						icnArhiva.setText("Slika iz|arhive (F2)");
						icnArhiva.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/konsignacije/resource/img/address_book.png")));
						icnArhiva.setActionCommand("slika");
						icnArhiva.addActionListener(this);
						icnArhiva.setShortcut("F2");
					}
					{
						icnUpit = new PzToolBarIcon();
						jToolBar.add(icnUpit);
						icnUpit.setText("Upit u NZK|(F5)");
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
						icnStampa.setActionCommand("stampa");
						icnStampa.addActionListener(this);
						icnStampa.setShortcut("alt+s");
					}
				}
				{
					pzPanelC = new PzPanel();
					GridBagLayout pzPanelCLayout = new GridBagLayout();
					mainPanel.add(pzPanelC, new GridBagConstraints(0, 2, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
					pzPanelC.setLayout(pzPanelCLayout);
					pzPanelC.setBounds(1030, 0, 8, 604);
					pzPanelCLayout.rowWeights = new double[] {0.1};
					pzPanelCLayout.rowHeights = new int[] {7};
					pzPanelCLayout.columnWeights = new double[] {0.1};
					pzPanelCLayout.columnWidths = new int[] {7};
					pzPanelC.setOpaque(false);
					{
						jScrollPane = new JScrollPane();
						// The scroll pane sits in the only cell of a one-row, one-column grid with
						// weight 0.1 each way, so it fills the centre panel. The 10-pixel insets
						// keep it off the edges.
						pzPanelC.add(jScrollPane, new GridBagConstraints(0, 0, 4, 4, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(10, 10, 0, 10), 0, 0));
						table = new PzScrollableTable();
						jScrollPane.setViewportView(table);
						jScrollPane.setOpaque(false);
					}
				}
				{
					pnlSouth = new PzPanel();
					pnlSouth.setOpaque(false);
					GridBagLayout pnlSouthLayout = new GridBagLayout();
					mainPanel.add(pnlSouth, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
					pnlSouthLayout.rowWeights = new double[] {0.0, 0.0, 0.1};
					pnlSouthLayout.rowHeights = new int[] {9, 25, 20};
					pnlSouthLayout.columnWeights = new double[] {0.0, 0.0, 2.0};
					pnlSouthLayout.columnWidths = new int[] {100, 150, 7};
					pnlSouth.setLayout(pnlSouthLayout);
					pnlSouth.setOpaque(false);
					{
						jLabel3 = new JLabel();
						pnlSouth.add(jLabel3, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 10, 0, 0), 0, 0));
						jLabel3.setText("Ukupan iznos");
					}
					{
						ukupanIznos = new PzDoubleField();
						pnlSouth.add(ukupanIznos, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
						ukupanIznos.setPreferredSize(new java.awt.Dimension(100, 24));
						// Only popuniPodatke writes this total; it cannot take focus, so tabbing
						// skips it.
						ukupanIznos.setFocusable(false);
					}
				}
			}
			{
				statusBar = new PzStatusBar();
				getContentPane().add(statusBar, BorderLayout.SOUTH);
				{
					statusBar.add(jlStatusBar);
					jlStatusBar.setText("  Broj dokumenata ");
				}
				{
					statusBar.add(brDok);
					brDok.setFocusable(false);
					brDok.setOpaque(false);
				}
			}
			// Under 1024x700 the fixed row and column sizes above would start to overlap.
			this.setMinimumSize(new java.awt.Dimension(1024, 700));
		} catch (Exception e) {
			PzMysqlExceptionHandler.handle(this,e);
		}
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		// Dispatch is by action command string, so a new control only needs its command handled
		// here.
		String actionCommand = ((PzButton) e.getSource()).getActionCommand();
		if (actionCommand.equals("trazi")) { /*	dugme Traži */
			if (cursor != null){
				// Releases the previous result set before a new one replaces it. Without this,
				// each search would leave a cursor open.
				cursor.close();
			}		
			EntityManager em = PzEntityManager.getEm();		
			Query q = null;	
			// Dates, unit, branch, the archived flag and the type are put into the SQL by text
			// replacement, so the dates appear as their toString form inside the quotes. Dates are
			// inclusive at both ends. No placeholder name is the start of another, so the chained
			// replace calls cannot clash.
			String query = "SELECT k.rbroj, k.oznDokumenta, k.datum, k.iznosBezPoreza, k.idDok, k.rjUlaz, k.usernamekraj " +
					" FROM Konsignacija k where k.datum>=':datumOD' AND k.datum<=':datumDO' AND k.oznRj=':oznRJ' AND k.oznOgranak=':oznOgranak' " +
					" AND k.arhiviran=:arh AND k.tip=':tipdok'";
			query = query.replace(":arh","1").replace(":oznRJ",rj.getId().getOznRj()).replace(":oznOgranak",rj.getId().getOznOgranak()).replace(":tipdok", "KONSIGNACIJA_POVRATNICA_V")
					.replace(":datumOD", pocetniDatum.getVal().toString()).replace(":datumDO", krajnjiDatum.getVal().toString());

			// An empty field means no document filter; only then is the LIKE clause left out.
			boolean filterDokument = !brDokumenta.getVal().equals("");
			if (filterDokument) {
				// the typed document number is bound as a parameter, not inlined
				query += " AND k.oznDokumenta like ?";
			}	
			query += " ORDER BY k.datum ASC";
			q = em.createNativeQuery(query);
			if (filterDokument) {
				q.setParameter(1, brDokumenta.getVal() + "%");
			}
			// With EclipseLink this hint makes getSingleResult return a ScrollableCursor over the
			// rows instead of a single value.
			q.setHint("eclipselink.cursor.scrollable", "True");		
			cursor = ((ScrollableCursor)q.getSingleResult());

			table.read(cursor, kons.getDokColumnNames());
			// Looked up after each read because the column order comes from the model the read has
			// just built.
			idDokColumnIndex = ((PzScrollableTableModel)table.getModel()).getColumnIndexByName("iddok");
			jScrollPane.setViewportView(table);
			// The entity manager can be closed here while the cursor stays open and is still used
			// below.
			em.close();
			table.getTableHeader().setFocusable(false);
			// Selecting the first row lets F2 and F5 act at once. The id and unit columns are
			// hidden only when rows came back. Totals and the count are refreshed on every search.
			popuniPodatke();
			if (cursor.size() > 0) {
				table.setRowSelectionInterval(0, 0);
				table.requestFocusInWindow();
				table.hideColumnByName("idDok");
				table.hideColumnByName("rjUlaz");
				
			}
			return;	
		} else if (actionCommand.equals("slika")) { /* slika iz arhive */
			if(table.getSelectedRow() == -1)
				return;
			izvestaj = "slika";
			showReport();
			return;
		}
		else if (actionCommand.equals("nzk")) {
			try{
				// Needs at least one row; getSelectedEntity then supplies the document, or null
				// when no row is selected.
				if(table.getRowCount() == 0){
					return;
				}
				
				// The NZK service is looked up by name and receives the selected document and this
				// dialog as its parent through the parameter map.
				PzGenericService gs = PzApplication.getApplication().getGenericServiceRegistry().getService("NZK_SERVICE");
				
				HashMap<Object, Object> params = new HashMap<Object, Object>();
				params.put("NZK_DOKUMENT", getSelectedEntity());
				params.put("NZK_PARENT_DIALOG", this);
				gs.run(params);
			}catch (Exception e1) {
				PzMysqlExceptionHandler.handle(this, e1);
			}

		}
		else if (actionCommand.equals("stampa")) {
			// Printing needs a search that returned rows; before the first search the cursor is
			// null.
			if (cursor == null || cursor.size() == 0) {
				return;
			}
			izvestaj = "stampa";
			showReport();
			return;
		}
	}

	/**
	 * Asks the user for a unit, offering only type "T" units. Returns false if none was chosen, so
	 * callers must not show the dialog then. On success it sets the title from the unit and
	 * creates the typed entity the search needs.
	 */
	public boolean shouldBeShown() {		
		mainPanel.setPaintGradient(true);
		boolean result = false;
		rj =  PzDialogRJ.getRJ(this, new String[] {"T"});
		if(rj != null){
			result = true;
			this.setTitle("Pregled povratnica sa konsignacije  " + rj.getId().getOznRj() +"("+ rj.getgTip()+")"+" " + rj.getNaziv());
			try{
				kons = new Konsignacija();
				kons.setTip("KONSIGNACIJA_POVRATNICA_V");
			}catch (Exception e) {
				PzMysqlExceptionHandler.handle(this, e);
			}
		}
		return result;
	}
	
	/**
	 * Both actions route through here with izvestaj set just before the call. "slika" shows one
	 * reloaded entity, and "stampa" prints the whole table.
	 */
	public void showReport(){
		try {
			if (izvestaj.equalsIgnoreCase("slika")) {
				Konsignacija konsignacija = (Konsignacija) getSelectedEntity();
				if(konsignacija == null)
					return;
				PzReportManager.createAndShowReport(this, konsignacija);

			} else if (izvestaj.equalsIgnoreCase("stampa")) {		
				Vector<PzEntity> data = new Vector<PzEntity>();
				// The unit and the company go to the report as extra entities next to the table
				// rows; the dates and today's date go as report parameters.
				data.addElement(rj);
				data.addElement(PzFirma.getFirma());
				PzTableDataSource ds = new PzTableDataSource(table, data);
				
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("datumOd", pocetniDatum.getVal());
				params.put("datumDo", krajnjiDatum.getVal());
				params.put("datum", new Date(new java.util.Date().getTime()));
				params.put("title", "Pregled uređenih povratnica");
				PzReportManager.createAndShowReport(this, ds, "rs/evvinor/reports/compiled/konsignacija.tudjaroba.povratnica.VP.stampa.jasper", params, "Pregled uređenih povratnica");
			} 
			
		} catch (Exception e) {
			PzMysqlExceptionHandler.handle(this, e);
		}
	}
	
	/**
	 * Adds up column 3, the amount without tax, over every row of the cursor; empty cells count as
	 * zero. For example, rows of 100.5, null and 20 give 120.5, and the status bar shows 3. Each
	 * cell goes through its string form into a double, then BDConverter.getIznos.
	 */
	private void popuniPodatke(){
		BigDecimal vredMagacina = new BigDecimal(0.00);
		for (int i = 0; i<cursor.size(); i++){
			BigDecimal vredMag = (table.getValueAt(i, 3) != null?BDConverter.getIznos(Double.valueOf(table.getValueAt(i, 3).toString()).doubleValue()):new BigDecimal(0.0));
			vredMagacina = vredMagacina.add(vredMag);
		}
		ukupanIznos.setVal(vredMagacina);
		brDok.setText(""+cursor.size());
	}
	
	public static Object getGUIBuilderInstance() {
		// Uses the constructor that builds no components, so the instance has no layout or data.
		return new PzDialogPovratnicaVelikoprodajaPregled(Boolean.FALSE);
	}
	
	public PzDialogPovratnicaVelikoprodajaPregled(Boolean initGUI){
	}
	
	/**
	 * Closes any open cursor after the parent's own window-closing steps run.
	 */
	@Override
	protected void thisWindowClosing(WindowEvent evt) {
		super.thisWindowClosing(evt);
		if (cursor != null)
			cursor.close();
	}
	
	/**
	 * Converts the selected view row to a model row, reads its id from the column found at search
	 * time, and loads the matching Konsignacija with a JPQL query. Returns null when nothing is
	 * selected. The entity manager is opened per call and always closed in finally, even when
	 * getSingleResult throws.
	 */
	private PzEntity getSelectedEntity() {
		int selectedRow = table.getRealSelectedRowIndex();
		if(selectedRow == -1)
			return null;
		EntityManager em = PzEntityManager.getEm();
		try {
		
		String ozn = table.getModel().getValueAt(selectedRow, idDokColumnIndex).toString();
		System.out.println(ozn);
		return (Konsignacija)em.createQuery("select k from Konsignacija k where k.idDok='" + ozn + "'").getSingleResult();
		} finally {
			em.close();
		}
	}
	
	
	/**
	 * Opens the dialog modally as a picker and returns the document chosen with Enter, or null if
	 * the user cancels the unit choice or closes the window without picking.
	 */
	public static Konsignacija getKonsignacijaIzArhive(PzDialog parent) {
		final PzDialogPovratnicaVelikoprodajaPregled dlg = new PzDialogPovratnicaVelikoprodajaPregled(parent);

		if (!dlg.shouldBeShown())
			return null;

		// Enter stores the selected row's entity in the static slot and closes the dialog, which
		// ends the blocking setVisible call below.
		dlg.table.setEnterAction(new AbstractAction() {
			private static final long serialVersionUID = 1L;
			@Override
			public void actionPerformed(ActionEvent event) {
				selected = (Konsignacija)dlg.getSelectedEntity();
				dlg.dispose();
			}			
		});

		dlg.restoreSize();
		dlg.setModal(true);
		// Blocks here until the dialog is disposed, because it is modal.
		dlg.setVisible(true);
		Konsignacija res = selected;
		// Cleared so that a later call cannot return this pick if that dialog closes without
		// Enter.
		selected = null;
		return res;
	}
}

/*
 * A Swing dialog for browsing archived Konsignacija rows of tip KONSIGNACIJA_POVRATNICA_M for one
 * chosen unit. shouldBeShown must run first, because it sets the unit rj and the prototype kons
 * that the search needs. The "trazi" action builds a native SQL query from the date fields, the
 * unit and an optional document-number prefix, and reads its scrollable cursor into the table.
 * popuniPodatke then fills the totals and the row count from that table. Other toolbar actions
 * open a report for the selected row, hand the selected row to a registered service, or print the
 * whole list; the cursor field is closed on each new search and on window close.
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

/**
 * Extends PzDialog and acts as the ActionListener for its own button and toolbar icons,
 * dispatching on action command strings in actionPerformed.
 */
public class PzDialogPovratnicaMaloprodajaPregled extends PzDialog {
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
	 * Unit picked in shouldBeShown; its oznRj and oznOgranak restrict the query, and the print
	 * report receives it as a data entity.
	 */
	private Radnajedinica rj;
	private PzComponentGroup fieldGroup;
	private String pretraga;
	private String izvestaj;
	private PzButton bntTrazi;
	/**
	 * Result of the latest search; its size drives the totals loop, the document count and the
	 * print guard, and it is closed before the next search and when the window closes.
	 */
	ScrollableCursor cursor = null;
	/**
	 * Prototype entity created in shouldBeShown whose getDokColumnNames supplies the table
	 * headers, so it must exist before the first search.
	 */
	Konsignacija kons = null;
	/**
	 * Static hand-off from the Enter action to getKonsignacijaIzArhive, read once the modal dialog
	 * returns and then reset.
	 */
	protected static Konsignacija selected;
	
	
	
	private PzStatusBar statusBar;
	private final JLabel jlStatusBar = new JLabel();
	private final JLabel brDok = new JLabel();
	/**
	 * Stays -1 until a search; afterwards it is the model column of the document id, which
	 * getSelectedEntity reads even after that column is hidden from view.
	 */
	private int idDokColumnIndex = -1;
	
	
	
	/**
	 * Both constructors only build the components; the caller must still call shouldBeShown before
	 * searching.
	 */
	public PzDialogPovratnicaMaloprodajaPregled(JFrame frame) {
		super(frame);
		initGUI();
	}
	
	public PzDialogPovratnicaMaloprodajaPregled(PzDialog dialog) {
		super(dialog);
		initGUI();
	}
	
	/**
	 * Lays out the main panel as a grid: toolbar in row 0, filter fields in row 1, the table in
	 * row 2 and totals in row 3, with the status bar added to the south. Any exception goes to
	 * PzMysqlExceptionHandler instead of propagating.
	 */
	private void initGUI() {
		try {
			BorderLayout thisLayout = new BorderLayout();
			getContentPane().setLayout(thisLayout);
			mainPanel = new PzPanel();
			GridBagLayout mainPanelLayout = new GridBagLayout();
			mainPanelLayout.columnWidths = new int[] {7, 7};
			mainPanelLayout.rowHeights = new int[] {7, 7, 7, 7};
			mainPanelLayout.columnWeights = new double[] {0.0, 0.1};
			// Row 2 holds the table and gets almost all extra height, so only the table grows when
			// the dialog is resized.
			mainPanelLayout.rowWeights = new double[] {0.0, 0.0, 20.1, 0.0};
			getContentPane().add(mainPanel, BorderLayout.CENTER);
			mainPanel.setLayout(mainPanelLayout);
			{
				pzPanelN = new PzPanel();
				mainPanel.add(pzPanelN, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
				GridBagLayout pzPanelNLayout = new GridBagLayout();
				pzPanelNLayout.rowWeights = new double[] {14.0, 0.0, 14.0};
				pzPanelNLayout.rowHeights = new int[] {7, 23, 7};
				pzPanelNLayout.columnWeights = new double[] {0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.1};
				pzPanelNLayout.columnWidths = new int[] {88, 99, 100, 120, 100, 120, 149, 93, 20};
				pzPanelN.setLayout(pzPanelNLayout);
				pzPanelN.setOpaque(false);
			
			{
				jLabel1 = new JLabel();
				pzPanelN.add(jLabel1, new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 20, 0, 0), 0, 0));
				jLabel1.setText("Početni datum:");
			}
			{
				jLabel2 = new JLabel();
				pzPanelN.add(jLabel2, new GridBagConstraints(4, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 20, 0, 0), 0, 0));
				jLabel2.setText("Krajnji datum:");
			}
			{
				jLabel8 = new JLabel();
				pzPanelN.add(jLabel8, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.VERTICAL, new Insets(0, 10, 0, 0), 0, 0));
				jLabel8.setText("Dokument:");
			}
			
			fieldGroup = new PzComponentGroup();
			{
				brDokumenta = new PzTextField();
				fieldGroup.add(brDokumenta);
				pzPanelN.add(brDokumenta, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
				brDokumenta.setMaxLength(15);
			
			}
		
			{
				pocetniDatum = new PzDateField();
				fieldGroup.add(pocetniDatum);
				pzPanelN.add(pocetniDatum, new GridBagConstraints(3, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
				// The range opens from the first day of the current year to today, so a search
				// without edits covers the year to date.
				pocetniDatum.setVal(PzDateUtility.getFirstDayOfCurrentYear());
			}
			{
				krajnjiDatum = new PzDateField();
				fieldGroup.add(krajnjiDatum);
				pzPanelN.add(krajnjiDatum, new GridBagConstraints(5, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
				krajnjiDatum.setDefaultDate(new Date(new java.util.Date().getTime()));
			}
			{
				bntTrazi = new PzButton();
				pzPanelN.add(bntTrazi, new GridBagConstraints(6, 0, 1, 2, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 20, 0, 0), 0, 0));
				bntTrazi.setText("Traži");
				bntTrazi.setBounds(90, 6, 126, 33);
				bntTrazi.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/konsignacije/resource/img/find.png")));
				// Clicking the button runs actionPerformed with command "trazi".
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
					icnUpit.setActionCommand("nzk");
					icnUpit.setShortcut("f5");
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
					pzPanelC.add(jScrollPane, new GridBagConstraints(0, 0, 4, 4, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(10, 10, 10, 10), 0, 0));
					jScrollPane.setOpaque(false);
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
				pnlSouthLayout.rowWeights = new double[] {0.1, 0.1, 0.1, 0.1};
				pnlSouthLayout.rowHeights = new int[] {7, 20, 20, 7};
				pnlSouthLayout.columnWeights = new double[] {0.0, 0.0, 2.0};
				pnlSouthLayout.columnWidths = new int[] {101, 150, 7};
				pnlSouth.setLayout(pnlSouthLayout);
				pnlSouth.setOpaque(false);
				{
					jLabel3 = new JLabel();
					pnlSouth.add(jLabel3, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 10, 0, 0), 0, 0));
					jLabel3.setText("Iznos bez PDV-a");
					
				}
				{
					jLabel9 = new JLabel();
					pnlSouth.add(jLabel9, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 10, 0, 0), 0, 0));
					jLabel9.setText("Ukupan PDV");
				}
				{
					jLabel10 = new JLabel();
					pnlSouth.add(jLabel10, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 10, 0, 0), 0, 0));
					jLabel10.setText("Iznos sa PDV-om");
				}
				{
					ukupanIznos = new PzDoubleField();
					pnlSouth.add(ukupanIznos, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
					ukupanIznos.setPreferredSize(new java.awt.Dimension(100, 24));
					// These three fields are written only by popuniPodatke; being non-focusable
					// keeps them out of keyboard traversal.
					ukupanIznos.setFocusable(false);
				}
				{
					ukupanPDV = new PzDoubleField();
					pnlSouth.add(ukupanPDV, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
					ukupanPDV.setPreferredSize(new java.awt.Dimension(100, 24));
					ukupanPDV.setFocusable(false);
				}
				{
					ukupanIznosSaPDV = new PzDoubleField();
					pnlSouth.add(ukupanIznosSaPDV, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
					ukupanIznosSaPDV.setPreferredSize(new java.awt.Dimension(100, 24));
					ukupanIznosSaPDV.setFocusable(false);
				}
			}
			{
				statusBar = new PzStatusBar();
				getContentPane().add(statusBar, BorderLayout.SOUTH);
				statusBar.add(jlStatusBar);
				jlStatusBar.setText("  Broj dokumenata ");
				// Shows the row count of the last search, set by popuniPodatke.
				statusBar.add(brDok);
				brDok.setFocusable(false);
				brDok.setOpaque(false);
			}
			setMinimumSize(new Dimension(1024, 700));
			
	
	} catch (Exception e) {
		PzMysqlExceptionHandler.handle(this, e);
	}
	
	}
	
	/**
	 * Dispatches on the action command: "trazi" searches, "slika" and "stampa" set izvestaj and
	 * call showReport, and "nzk" runs a service on the selected row.
	 */
	public void actionPerformed(ActionEvent e) {
		String actionCommand = ((PzButton) e.getSource()).getActionCommand();
		if (actionCommand.equals("trazi")) {
			// Releases the previous result before a new one replaces the field.
			if (cursor != null) cursor.close();		
			EntityManager em = PzEntityManager.getEm();
			Query q = null;
			// Placeholders are filled by plain text replacement, with archived fixed to 1 and tip
			// fixed to the return type. Column 4 is computed as the gross amount minus the net
			// amount, and popuniPodatke depends on this column order.
			String query =
				"SELECT k.rbroj, k.oznDokumenta, k.datum, k.iznosBezPoreza,"
					+" k.iznosSaPorezom-k.iznosBezPoreza, k.iznosSaPorezom, k.idDok, k.rjUlaz, k.usernamekraj"
					+" FROM Konsignacija k where k.datum>=':datumOD' AND k.datum<=':datumDO'"
					+" AND k.oznRj=':oznRJ' AND k.oznOgranak=':oznOgranak'"
					+"  AND k.arhiviran=:arh AND k.tip=':tipdok'";
				query =
				query
					.replace(":arh", "1")
					.replace(":oznRJ", rj.getId().getOznRj())
					.replace(":oznOgranak", rj.getId().getOznOgranak())
					.replace(":tipdok", "KONSIGNACIJA_POVRATNICA_M")
					.replace(":datumOD", pocetniDatum.getVal().toString())
					.replace(":datumDO", krajnjiDatum.getVal().toString());
			
			// the typed document number is bound as a parameter
			String oznDokumenta = null;
			// An empty field means no number filter; typing "12" adds a prefix match of 12%.
			if (!brDokumenta.getVal().equals(""))
			{
				query = query+" AND k.oznDokumenta like ?1";
				oznDokumenta = brDokumenta.getVal()+"%";
			}
			// Ascending date order puts the earliest document in the first row, which is the one
			// selected after the search.
			query=query+" ORDER BY k.datum ASC";
			q = em.createNativeQuery(query);
			if (oznDokumenta != null) q.setParameter(1, oznDokumenta);
			// With this hint, getSingleResult returns an EclipseLink ScrollableCursor rather than
			// a single row, and the table reads its rows through it.
			q.setHint("eclipselink.cursor.scrollable", "True");
			cursor = (ScrollableCursor)q.getSingleResult();
			table.read(cursor,kons.getDokColumnNames());
			// The id column index is captured right after the model is rebuilt, so
			// getSelectedEntity always uses the layout of the latest search.
			idDokColumnIndex = ((PzScrollableTableModel)table.getModel()).getColumnIndexByName("iddok");
			jScrollPane.setViewportView(table);
			
			em.close();
			table.getTableHeader().setFocusable(false);
			// The first-row selection and the hiding of the key columns happen only when at least
			// one row came back. Totals and the document count are refreshed on every search.
			popuniPodatke();
			if (cursor.size()>0){
				table.setRowSelectionInterval(0,0);
				table.requestFocusInWindow();
				// Hiding only removes these columns from view; the model keeps them, so the id
				// lookup in getSelectedEntity still works.
				table.hideColumnByName("idDok");
				table.hideColumnByName("rjUlaz");
			}
		} else if (actionCommand.equals("slika")) {
			// The report needs a selected row; without one nothing happens.
			if (table.getSelectedRow()==-1) return;
			izvestaj = "slika";
			showReport();
		} else if (actionCommand.equals("nzk")) {
			try {
				// The service from the "NZK_SERVICE" registry entry receives the selected entity,
				// which is null when rows exist but none is selected, and this dialog as its
				// parent.
				if (table.getRowCount()==0) return;
				PzGenericService gs = PzApplication.getApplication().getGenericServiceRegistry().getService("NZK_SERVICE");
				HashMap<Object, Object> params = new HashMap<>();
				params.put("NZK_DOKUMENT", getSelectedEntity());
				params.put("NZK_PARENT_DIALOG", this);
				gs.run(params);
			} catch (Exception e1) {
				PzMysqlExceptionHandler.handle(this, e1);
			}
		} else if (actionCommand.equals("stampa")){
			// A dialog that has never searched has a null cursor, so printing is skipped both then
			// and when the last search found nothing.
			if (cursor==null || cursor.size()==0)	return;	
			izvestaj = "stampa";
			showReport();
		}	
}	
	/**
	 * Asks the user for a unit through PzDialogRJ.getRJ, limited by the "ET" argument. A null
	 * answer returns false so the caller should not show the dialog; otherwise it sets the title
	 * from the unit and creates the prototype kons.
	 */
	public boolean shouldBeShown(){
		mainPanel.setPaintGradient(true);
		boolean result = false;
		
		rj = PzDialogRJ.getRJ(this,new String[] {"ET"});
		if (rj!=null)
		{
			result = true;
			setTitle("Pregled povratnica sa konsignacije  "+rj.getId().getOznRj()+"("+rj.getgTip()+") "+rj.getNaziv());
			try{
				kons = new Konsignacija();
				kons.setTip("KONSIGNACIJA_POVRATNICA_M");
			} catch (Exception e){
				PzMysqlExceptionHandler.handle(this, e);
			}
					
		}
		
		return result;
	}
	
	/**
	 * Chooses the report from izvestaj, which actionPerformed sets just before calling. "slika"
	 * reloads the selected entity and shows its report; "stampa" prints the table rows with the
	 * unit and firm entities and the date range.
	 */
	public void showReport() {
		try{	
			if (izvestaj.equalsIgnoreCase("slika")){
				Konsignacija konsignacija = (Konsignacija)getSelectedEntity();
				// No selection gives a null entity, and then no report is opened.
				if (konsignacija == null) return;
				PzReportManager.createAndShowReport(
						PzDialogPovratnicaMaloprodajaPregled.this,
						konsignacija);
			} else	if (izvestaj.equalsIgnoreCase("stampa")){
				Vector<PzEntity> data = new Vector<PzEntity>();
				data.addElement(rj);
				data.addElement(PzFirma.getFirma());
				PzTableDataSource ds = new PzTableDataSource(table, data);
				Map<String,Object>params = new HashMap<String,Object>();
				params.put("datumOd", pocetniDatum.getVal());
				params.put("datumDo", krajnjiDatum.getVal());
				// "datum" is the print date, which is the current date and not part of the search
				// range.
				params.put("datum", new Date(new java.util.Date().getTime()));
				params.put("title", "Pregled urađenih povratnica");
				PzReportManager.createAndShowReport(
						PzDialogPovratnicaMaloprodajaPregled.this,
						ds,
						"rs/evvinor/reports/compiled/konsignacija.tudjaroba.povratnica.MP.stampa.jasper",
						params,
						"Pregled urađenih povratnica");
			}
		} catch (Exception e){
			PzMysqlExceptionHandler.handle(this, e);
		}
	}
	
	/**
	 * Sums column 3 (net amount) and column 5 (gross amount) over every row, counting null cells
	 * as zero. The tax total adds up each row's difference rather than reading column 4. For
	 * example, rows (100, 120) and (50, 60) give 150 net, 180 gross and 30 tax. It runs before the
	 * id columns are hidden.
	 */
	private void popuniPodatke(){
		BigDecimal vredMagacina = new BigDecimal(0.00);
		BigDecimal pdv = new BigDecimal(0.00);
		BigDecimal iznosSaPDV = new BigDecimal(0.00);
		BigDecimal vredMag, vredSaPDV;
		for (int i=0; i<cursor.size(); i++){
			// Each cell goes through its string form to a Double, then BDConverter.getIznos turns
			// it into a BigDecimal before adding.
			vredMag = (table.getValueAt(i, 3)!=null)?
					BDConverter.getIznos(Double.valueOf(table.getValueAt(i, 3).toString()))
					: new BigDecimal(0.00);
					
			vredSaPDV = (table.getValueAt(i, 5)!=null)?
					BDConverter.getIznos(Double.valueOf(table.getValueAt(i, 5).toString()))
					: new BigDecimal(0.00);
			vredMagacina = vredMagacina.add(vredMag);
			iznosSaPDV = iznosSaPDV.add(vredSaPDV);
			pdv = pdv.add(vredSaPDV.subtract(vredMag));
		}
		ukupanIznos.setVal(vredMagacina);
		ukupanIznosSaPDV.setVal(iznosSaPDV);
		ukupanPDV.setVal(pdv);
		brDok.setText(""+cursor.size());
	}

	/**
	 * Returns an instance made through the Boolean constructor, which skips initGUI.
	 */
	public static Object getGUIBuilderInstance() {
		return new PzDialogPovratnicaMaloprodajaPregled(Boolean.FALSE);
	}

	/**
	 * Builds no components, so every field stays null; in this code only getGUIBuilderInstance
	 * uses it.
	 */
	public PzDialogPovratnicaMaloprodajaPregled(Boolean initGUI){
		
	}
	
	@Override
	protected void thisWindowClosing(WindowEvent evt) 
	{
		super.thisWindowClosing(evt);
		// Closes the open cursor after the superclass closing handling, so its result is not kept
		// once the dialog closes.
		if (cursor != null) cursor.close();
	}

	/**
	 * Maps the selected view row to a model row, reads that row's idDok from the model and loads
	 * the matching Konsignacija with a JPQL query. It returns null with no selection, and the
	 * EntityManager is closed in finally on both success and failure. getSingleResult throws when
	 * zero or several rows share the id.
	 */
	private PzEntity getSelectedEntity() {
		int selectedRow =table.getRealSelectedRowIndex(); 
		if (selectedRow==-1) return null;
		EntityManager em = PzEntityManager.getEm();
		try {
			String ozn = table.getModel().getValueAt(selectedRow, idDokColumnIndex).toString();
			System.out.println(ozn);
			return (Konsignacija)em.createQuery("select k from Konsignacija k where k.idDok='"+ozn+"'").getSingleResult();
		} finally {
			em.close();
		}
	}


	/**
	 * Opens the dialog modally under parent and returns the Konsignacija picked with Enter. It
	 * returns null if the unit choice is cancelled or the dialog is closed without Enter.
	 */
	public static Konsignacija getKonsignacijaIzArhive(PzDialog parent) {
		final PzDialogPovratnicaMaloprodajaPregled dlg = new PzDialogPovratnicaMaloprodajaPregled(parent);
		if (!dlg.shouldBeShown()) return null;	
 		// Enter stores the selected entity in the static field and disposes the dialog, which ends
 		// the modal wait in setVisible.
 		dlg.table.setEnterAction(new AbstractAction(){
			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent e) {
				selected = (Konsignacija) dlg.getSelectedEntity();
				dlg.dispose();
			}
			
		});
		
		dlg.restoreSize();
		// Modality must be set before setVisible so that setVisible blocks until the Enter action
		// or a window close.
		dlg.setModal(true);
		dlg.setVisible(true);
		Konsignacija res = selected;
		// Clearing the static field keeps a later call from returning this call's result when
		// closed without a selection.
		selected = null;
		return res;
	}

}

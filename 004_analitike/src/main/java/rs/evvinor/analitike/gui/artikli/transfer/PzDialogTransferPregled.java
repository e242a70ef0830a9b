/*
 * Lists the TRANSFER documents of one work unit that have arhiviran set to 1, and opens a stored
 * image of the chosen one. shouldBeShown asks for the work unit and builds a template entity whose
 * column names label the table, so it has to run before any search, because actionPerformed reads
 * both rj and transfer. The toolbar icons either unlock the document-number field or the date
 * fields and record a search mode; the Traži button then runs a native query for that mode through
 * a scrollable EclipseLink cursor, while "Prikaži sve" runs the same query without a filter. The
 * last cursor is kept in a field and closed before each new query and when the window closes. For
 * the archive image, the hidden idDok of the selected row is used to reload the full entity.
 */
package rs.evvinor.analitike.gui.artikli.transfer;

import java.awt.BorderLayout;
import java.awt.Component;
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
import javax.swing.JSeparator;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import org.eclipse.persistence.queries.ScrollableCursor;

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
import rs.evvinor.swing.PzToolBarIcon;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;
import rs.evvinor.swing.fields.PzDateField;
import rs.evvinor.swing.fields.PzTextField;
import rs.evvinor.util.PzDateUtility;

public class PzDialogTransferPregled  extends PzDialog {
	private PzPanel pzPanelN;
	private JScrollPane jScrollPane;
	private JLabel jLabel8;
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
	 * Work unit chosen in shouldBeShown; its oznRj and oznOgranak are bound into every query, so a
	 * search before it is set cannot run.
	 */
	private Radnajedinica rj;
	private PzComponentGroup fieldGroup;
	/**
	 * Search mode, either "po_dokumentu" or "po_datumu", set by the toolbar icons and read only
	 * when the Traži button fires.
	 */
	private String pretraga;

	/**
	 * Chooses the branch in showReport ("slika" or "stampa"); compared with equalsIgnoreCase.
	 */
	private String izvestaj;
	private PzButton bntTrazi;
	/**
	 * Open result of the last query; it stays open because the table reads its rows through it,
	 * and it is closed before being replaced and when the window closes.
	 */
	ScrollableCursor cursor = null;
	/**
	 * Template entity created in shouldBeShown with tip TRANSFER; only its getDokColumnNames is
	 * used here, as the table headers.
	 */
	Opstidokument transfer=null;

	/**
	 * Standalone launch on the Swing event thread with a bare frame as owner.
	 */
	public static void main(String[] args) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				JFrame frame = new JFrame();
				PzDialogTransferPregled inst = new PzDialogTransferPregled(frame);
				inst.setVisible(true);
			}
		});
	}
	
	public PzDialogTransferPregled(JFrame frame) {
		super(frame);
		initGUI();
	
	}
	
	public PzDialogTransferPregled(PzDialog dialog) {
		super(dialog);
		initGUI();

	}
	
	private void initGUI() {
		try {
			this.setPreferredSize(new Dimension(1024, 786));
			this.setTitle("PREGLED URAĐENIH TRANSFERA");
			BorderLayout thisLayout = new BorderLayout();
			this.getContentPane().setLayout(thisLayout);
			{
				mainPanel = new PzPanel();
				mainPanel.setPaintGradient(true);
				GridBagLayout mainPanelLayout = new GridBagLayout();
				mainPanelLayout.columnWidths = new int[] {7};
				mainPanelLayout.rowHeights = new int[] {7, 7, 7, 7};
				mainPanelLayout.columnWeights = new double[] {0.1};
				// Weights sum to 23, so the table row (index 2) takes 20/23 of any extra height
				// and the bottom panel takes 2/23.
				mainPanelLayout.rowWeights = new double[] {0.5, 0.5, 20.0, 2.0};
				this.getContentPane().add(mainPanel, BorderLayout.CENTER);
				mainPanel.setLayout(mainPanelLayout);
				
				
				{
					pzPanelN = new PzPanel();
					// Search fields sit in row 1, directly below the toolbar in row 0.
					mainPanel.add(pzPanelN, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
					GridBagLayout pzPanelNLayout = new GridBagLayout();
					pzPanelNLayout.rowWeights = new double[] {14.0, 0.0, 0.0, 0.0, 0.0, 14.0};
					pzPanelNLayout.rowHeights = new int[] {7, 23, 23, 7, 23, 7};
					pzPanelNLayout.columnWeights = new double[] {0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.1};
					pzPanelNLayout.columnWidths = new int[] {150, 99, 24, 33, 123, 99, 324};
					pzPanelN.setLayout(pzPanelNLayout);
					pzPanelN.setBounds(0, 777, 1008, 22);
					{
						jLabel1 = new JLabel();
						pzPanelN.add(jLabel1, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
						jLabel1.setText("Početni datum:");
					}
					{
						jLabel2 = new JLabel();
						pzPanelN.add(jLabel2, new GridBagConstraints(4, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
						jLabel2.setText("Krajnji datum:");
					}
				
					{
						jLabel8 = new JLabel();
						pzPanelN.add(jLabel8, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
						jLabel8.setText("Dokument:");
					}
					// Groups the three input fields so they can be disabled together at startup
					// and enabled selectively by search mode.
					fieldGroup = new PzComponentGroup();
					{
						brDokumenta = new PzTextField();
						fieldGroup.add(brDokumenta);
						pzPanelN.add(brDokumenta, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
						// Document numbers longer than 15 characters cannot be typed, which also
						// bounds the prefix sent to the LIKE filter.
						brDokumenta.setMaxLength(15);
						brDokumenta.setPreferredSize(new java.awt.Dimension(47, 21));
					}
					
						pocetniDatum = new PzDateField();
						fieldGroup.add(pocetniDatum);
						pzPanelN.add(pocetniDatum, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
					
					{
						krajnjiDatum = new PzDateField();
						fieldGroup.add(krajnjiDatum);
						pzPanelN.add(krajnjiDatum, new GridBagConstraints(5, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
					}
					{
						bntTrazi = new PzButton();
						pzPanelN.add(bntTrazi, new GridBagConstraints(1, 4, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
						bntTrazi.setText("Traži");
						bntTrazi.setBounds(90, 6, 126, 33);
						bntTrazi.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/analitike/resource/img/find.png")));
						
						bntTrazi.addActionListener(this);
						// Starts disabled because pretraga has no value until a search mode icon
						// is pressed; enabling it is done only in those branches.
						bntTrazi.setEnabled(false);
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
						pzPrikaziSve = new PzToolBarIcon();
						jToolBar.add(pzPrikaziSve);
						pzPrikaziSve.setText("Prikaži sve|(F5)");
						pzPrikaziSve.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/analitike/resource/img/find_pib.png")));
						pzPrikaziSve.setActionCommand("prikazi_sve");
						pzPrikaziSve.addActionListener(this);
						// The F5 shortcut triggers the same "prikazi_sve" command as clicking the
						// icon.
						pzPrikaziSve.setShortcut("f5");
						

						pzPrikaziSve.setPreferredSize(new java.awt.Dimension(77, 80));
					}
					{
						jSeparator1 = new JSeparator();
						jToolBar.add(jSeparator1);
						jSeparator1.setOrientation(SwingConstants.VERTICAL);
						jSeparator1.setPreferredSize(new java.awt.Dimension(8, 75));
					}
					{
						icnTraziDokument = new PzToolBarIcon();
						jToolBar.add(icnTraziDokument);
						icnTraziDokument.setText("Traži po|dokumentu (F8)");
						icnTraziDokument.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/analitike/resource/img/find_text.png")));
						icnTraziDokument.setActionCommand("trazidokument");
						icnTraziDokument.addActionListener(this);
						icnTraziDokument.setShortcut("f8");
					}
					{
						icnTraziDatum = new PzToolBarIcon();
						jToolBar.add(icnTraziDatum);
						icnTraziDatum.setText("Traži po|datumu (F9)");
						icnTraziDatum.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/analitike/resource/img/find_pib.png")));
						icnTraziDatum.setActionCommand("trazidatum");
						icnTraziDatum.addActionListener(this);
						icnTraziDatum.setShortcut("f9");
						icnTraziDatum.setPreferredSize(new java.awt.Dimension(76, 80));
						
					}

			
					{
						jSeparator2 = new JSeparator();
						jToolBar.add(jSeparator2);
						jSeparator2.setOrientation(SwingConstants.VERTICAL);
						jSeparator2.setPreferredSize(new java.awt.Dimension(8, 75));
					}

					{
						icnArhiva = new PzToolBarIcon();
						jToolBar.add(icnArhiva);
						icnArhiva.setText("Slika iz|arhive (F2)");
						icnArhiva.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/analitike/resource/img/address_book.png")));
						icnArhiva.setPreferredSize(new java.awt.Dimension(79, 90));
						icnArhiva.setActionCommand("slika");
						icnArhiva.addActionListener(this);
						// Opens the stored image of the selected transfer through the "slika"
						// command.
						icnArhiva.setShortcut("F2");
					}
				}
				{
					pzPanelC = new PzPanel();
					GridBagLayout pzPanelCLayout = new GridBagLayout();
					mainPanel.add(pzPanelC, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
					pzPanelC.setLayout(pzPanelCLayout);
					pzPanelC.setBounds(1030, 0, 8, 604);
					{
						pzPanelCLayout.rowWeights = new double[] {0.1};
						pzPanelCLayout.rowHeights = new int[] {7};
						pzPanelCLayout.columnWeights = new double[] {0.1};
						pzPanelCLayout.columnWidths = new int[] {7};
					}
					
						{
							jScrollPane = new JScrollPane();
							pzPanelC.add(jScrollPane, new GridBagConstraints(0, 0, 4, 4, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 10, 0, 10), 0, 0));
							// The table field is still null here, so the viewport starts empty;
							// each search builds a new table and sets it as the view.
							jScrollPane.setViewportView(table);
							
						}
					
				}
				{
					pnlSouth = new PzPanel();
					GridBagLayout pnlSouthLayout = new GridBagLayout();
					mainPanel.add(pnlSouth, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
					pnlSouthLayout.rowWeights = new double[] {0.1, 0.1};
					pnlSouthLayout.rowHeights = new int[] {7, 7};
					pnlSouthLayout.columnWeights = new double[] {1.0, 1.0, 2.0};
					pnlSouthLayout.columnWidths = new int[] {7, 7, 7};
					pnlSouth.setLayout(pnlSouthLayout);
				}
				
				// All input fields start disabled; the search icons enable only the fields their
				// mode needs.
				fieldGroup.disableAll();
			}
			setSize(1024, 786);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public static Object getGUIBuilderInstance(){
		// Uses the Boolean constructor, which calls neither a super constructor with an owner nor
		// initGUI, so no components are built.
		return new PzDialogTransferPregled(Boolean.FALSE);
	}
	public PzDialogTransferPregled(Boolean initGUI){}
	@Override
	public void actionPerformed(ActionEvent e) {
		String actionCommand = ((PzButton) e.getSource()).getActionCommand();
		
		// Pretrazuje po broju dokumenta
		if (actionCommand.equalsIgnoreCase("trazidokument")) {
			// Only the document-number field is enabled for this mode; the search button becomes
			// usable at the same time.
			fieldGroup.enable(brDokumenta);
			pretraga = "po_dokumentu";
			bntTrazi.setEnabled(true);
			return;
		}
		
		// Pretrazuje po datumu dokumenta
		if (actionCommand.equalsIgnoreCase("trazidatum")) {
			Vector<Component> dates = new Vector<Component>();
			dates.add(pocetniDatum);
			dates.add(krajnjiDatum);
			fieldGroup.enable(dates);
			bntTrazi.setEnabled(true);
			// Prefills the range from the first day of the current year through today, so Traži
			// works without typing dates.
			pocetniDatum.setVal(PzDateUtility.getFirstDayOfCurrentYear());
			krajnjiDatum.setVal(new Date(new java.util.Date().getTime()));
			pretraga = "po_datumu";
			return;
		}

		
		if (actionCommand.equals("trazi")) {
			
			// Releases the previous result before a new cursor replaces the field.
			if (cursor != null)
				cursor.close();
			EntityManager em = PzEntityManager.getEm();
			String query;
			Query q = null;


			// PRETRAGA PO NAZIVU DOKUMENTA
			if (pretraga.equals("po_dokumentu")) {
				query = "SELECT k.oznDokumenta, k.datum, k.idDok, k.rjUlaz " +
						"FROM Opstidokument k where k.oznDokumenta like ? AND " +
						" k.oznRj=? AND k.oznOgranak=?  AND k.arhiviran=:arh AND k.tip=':tipdok' ORDER BY k.oznDokumenta ASC"; 
					// Plain text substitution, not parameter binding: the tail becomes
					// "k.arhiviran=1 AND k.tip='TRANSFER'", while the ? placeholders are bound
					// below by position.
					query = query.replace(":arh", "1")
								 .replace(":tipdok", "TRANSFER");

					q = em.createNativeQuery(query);
					// broj dokumenta se vezuje kao parametar
					q.setParameter(1, brDokumenta.getVal()+"%");
					q.setParameter(2, rj.getId().getOznRj());
					q.setParameter(3, rj.getId().getOznOgranak());
					// With this hint, getSingleResult returns a ScrollableCursor over all rows
					// instead of a single row.
					q.setHint("eclipselink.cursor.scrollable", "True");
			}
			// PRETRAGA PO DATUMU
			else if (pretraga.equals("po_datumu")) {
						
					query = "SELECT k.oznDokumenta, k.datum, k.idDok, k.rjUlaz  FROM Opstidokument k where k.datum>=? AND" +
							" k.datum<=? AND k.oznRj=? AND k.oznOgranak=?  AND k.arhiviran=:arh AND k.tip=':tipdok' ORDER BY k.oznDokumenta ASC"; 						
						
					query = query.replace(":arh", "1")
								 .replace(":tipdok", "TRANSFER");

					q = em.createNativeQuery(query);
					// Both ends of the range are bound as the text of toString, and both are
					// inclusive through >= and <=.
					q.setParameter(1, pocetniDatum.getVal().toString());
					q.setParameter(2, krajnjiDatum.getVal().toString());
					q.setParameter(3, rj.getId().getOznRj());
					q.setParameter(4, rj.getId().getOznOgranak());
					q.setHint("eclipselink.cursor.scrollable", "True");
			}
			// q is set only in the two mode branches above, so the chosen mode decides which query
			// runs here.
			cursor = (ScrollableCursor) q.getSingleResult();
			table = new PzScrollableTable(cursor,
					transfer.getDokColumnNames());
			jScrollPane.setViewportView(table);
			// The EntityManager is closed after the cursor has been wrapped in the table; the
			// cursor itself is closed separately, later.
			em.close();
			table.getTableHeader().setFocusable(false);
			
			
			// Only with at least one row is the first one selected; idDok and rjUlaz are hidden
			// from view but stay in the model, where getSelectedEntity reads idDok.
			if (cursor.size() > 0) {
				table.setRowSelectionInterval(0, 0);
				table.requestFocusInWindow();
				table.hideColumnByName("idDok");
				table.hideColumnByName("rjUlaz");

			}
			return;
		} else if (actionCommand.equals("prikazi_sve")) {
			if (cursor != null)
				cursor.close();
			EntityManager em = PzEntityManager.getEm();
			String query;

			query = "SELECT k.oznDokumenta, k.datum, k.idDok, k.rjUlaz from Opstidokument k WHERE k.arhiviran=:arh AND"
					+ " k.oznRj=? AND k.oznOgranak=? AND k.tip=':tipdok' ORDER BY k.oznDokumenta ASC";
			query = query.replace(":arh", "1")
						 .replace(":tipdok", "TRANSFER");


			Query q = em.createNativeQuery(query);
			q.setParameter(1, rj.getId().getOznRj());
			q.setParameter(2, rj.getId().getOznOgranak());
			q.setHint("eclipselink.cursor.scrollable", "True");
			cursor = (ScrollableCursor) q.getSingleResult();
			table = new PzScrollableTable(cursor,
					transfer.getDokColumnNames());
			jScrollPane.setViewportView(table);
			em.close();

			if (cursor.size() > 0) {
				table.setRowSelectionInterval(0, 0);
				table.requestFocusInWindow();
				table.hideColumnByName("idDok");
				table.hideColumnByName("rjUlaz");
			}
			return;

		}else if (actionCommand.equals("slika")) {
			// Returns null when no table exists yet or no row is selected, in which case nothing
			// is opened.
			Opstidokument transferArh =  (Opstidokument) getSelectedEntity();
			if(transferArh == null){ return; }
			PzReportManager.createAndShowReport(this, transferArh);

		}else if (actionCommand.equals("stampa")) {
		}

	}
	
	@Override
	public boolean shouldBeShown() {
		boolean result = false;
		// A null result, meaning no work unit was chosen, makes shouldBeShown return false so the
		// dialog is not shown.
		rj = PzDialogRJ.getRJ(this);
		if (rj != null) {
			result = true;
				// The title shows the unit's oznRj, its gTip in parentheses and its name.
				this.setTitle("PREGLED TRANSFERA U  " +rj.getId().getOznRj()+"("+rj.getgTip()+")"+" " + rj.getNaziv() );	
			try {
				transfer = new Opstidokument();
				transfer.setTip("TRANSFER");
			
			} catch (Exception e) {
				PzMysqlExceptionHandler.handle(this, e);
			}
		}
		return result;
	}
	public void showReport() {
	try {
		// Same selection lookup and report call as the "slika" toolbar command.
		if (izvestaj.equalsIgnoreCase("slika")) {
			
			Opstidokument od = (Opstidokument) getSelectedEntity();
			if(od == null){ return; }
			PzReportManager.createAndShowReport(this, od);
			
		} else if (izvestaj.equalsIgnoreCase("stampa")) {

			// Extra entities for the printout: the work unit and the firm, passed along with the
			// table rows.
			Vector<PzEntity> data = new Vector<PzEntity>();
			((Vector) data).addElement(rj);
			data.addElement(PzFirma.getFirma());
			// The data source takes its rows from the table currently shown, so it prints the
			// result of the last search.
			PzTableDataSource ds = new PzTableDataSource(table, data);

			Map<String, Object> params = new HashMap<String, Object>();
			// The date range is passed as shown in the fields, whatever mode produced the table.
			params.put("datumOd", pocetniDatum.getVal());
			params.put("datumDo", krajnjiDatum.getVal());
			// Print date is the current moment as a java.sql.Date.
			params.put("datum", new java.sql.Date(new java.util.Date().getTime()));
			params.put("title", "Pregled urađenih zapisnika o uvećanju zaliha");
			PzReportManager.createAndShowReport(this, ds, "rs/evvinor/reports/compiled/konsignacija.tudjaroba.prijem.VP.stampa.jasper", params, "Pregled urađenih zapisnika o uvećanju zaliha");
		}
		} catch (Exception e) {
			PzMysqlExceptionHandler.handle(this, e);
		}
	}
	private void popuniPodatke() {
		for (int i = 0; i < cursor.size(); i++) {
			double cena=Double.valueOf(table.getValueAt(i, 2).toString());
		}

	}
	@Override
	protected void thisWindowClosing(WindowEvent evt) {
		super.thisWindowClosing(evt);
		// Releases the open cursor after the parent's closing handling.
		if (cursor != null)
			cursor.close();
	}
	private PzEntity getSelectedEntity() {
		// tabela postoji tek posle prve pretrage
		if (table == null)
			return null;
		// This index is used against the table model below, not against the view.
		int selectedRow = table.getRealSelectedRowIndex();
		// No selection means no entity is reloaded and no EntityManager is opened.
		if (selectedRow == -1)
			return null;
		EntityManager em = PzEntityManager.getEm();
		try {
		// Column 2 of the model is idDok, per the SELECT order oznDokumenta, datum, idDok, rjUlaz;
		// it is hidden in the view but still readable here.
		String ozn = table.getModel().getValueAt(selectedRow, 2).toString();		
		System.out.println(ozn);
			// Reloads the full entity by primary key through JPQL; Integer.valueOf throws for
			// non-numeric text, and getSingleResult throws when no row matches.
			Opstidokument opsdok=
				(Opstidokument) em.createQuery("select k from Opstidokument k where k.idDok=:idDok")
					.setParameter("idDok", Integer.valueOf(ozn))
					.getSingleResult();	
		return opsdok;
		} finally {
			// The EntityManager is closed even when the parse or the lookup throws.
			em.close();
		}
	
	}
}

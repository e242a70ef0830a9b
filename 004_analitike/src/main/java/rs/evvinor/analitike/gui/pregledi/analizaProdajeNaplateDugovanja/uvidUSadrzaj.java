/*
 * Shows, in a dialog, the invoices behind a selection made in a parent dialog, taking every filter
 * value from the session. The constructor builds the Swing layout, copies the session parameters
 * into fields, then calls postInit. postInit runs one of two native SQL queries, chosen by whether
 * parameter is "fakturisano", and keeps the result as a scrollable EclipseLink cursor that fills
 * the table. That cursor stays open until postInit runs again or dispose closes it. The F2 toolbar
 * icon loads the Faktura of the selected row by its iddok column and opens its report.
 */
package rs.evvinor.analitike.gui.pregledi.analizaProdajeNaplateDugovanja;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.sql.Date;

import javax.persistence.EntityManager;
import javax.persistence.Query;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;

import org.eclipse.persistence.queries.ScrollableCursor;
import org.jdesktop.application.Application;

import rs.evvinor.db.PzEntity;
import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.entity.Faktura;
import rs.evvinor.db.entity.Radnajedinica;
import rs.evvinor.reports.PzReportManager;
import rs.evvinor.sifarnici.gui.PzDialogRJ;
import rs.evvinor.swing.PzButton;
import rs.evvinor.swing.PzChoice;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.PzScrollableTable;
import rs.evvinor.swing.PzStatusBar;
import rs.evvinor.swing.PzToolBarIcon;
import rs.evvinor.swing.data.models.PzScrollableTableModel;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;
import rs.evvinor.util.PzDateUtility;

public class uvidUSadrzaj extends PzDialog {
	private JToolBar toolbar;
	private JLabel lblTextNapomene;
	private JLabel lblNapomena;
	private PzScrollableTable tabelaFakture;
	private JScrollPane scrollPane;
	private PzPanel pnlGlavni;
	private PzToolBarIcon icnSlikaDokumenta;
	private String komitent;
	private String user;
	/**
	 * Open result of the last query, owned by this dialog; closed before a new query and in
	 * dispose.
	 */
	private ScrollableCursor cursor = null; 
	private Date datumOd;
	private Date datumDo;
	/**
	 * Stays -1 until the first report request; getSelectedEntity looks it up again on every call.
	 */
	private int idDokColumnIndex = -1;
	/**
	 * Picks the query and the column headers: "fakturisano" selects the debt view, any other value
	 * selects the article-line view.
	 */
	private String parameter;
	private String sifraA;
	private Radnajedinica rj = null;
	private String nazivA;
	private PzStatusBar statusBar;
	private final JLabel jlStatusBar = new JLabel();
	private final JLabel brDok = new JLabel();
	/**
	 * An empty value means dinars; any other value is a currency mark that is spliced into the
	 * query text.
	 */
	private PzChoice valuta;
	/**
	 * initGUI must run before postInit, because postInit fills the table and labels created there.
	 * A missing session entry leaves its field null; a null parameter or valuta then fails inside
	 * postInit's try and goes to the exception handler.
	 */
	public uvidUSadrzaj(PzDialog dialog) {
		super(dialog);
		initGUI();
		komitent = (String) getSession().getParameter("komitent");
		sifraA = (String) getSession().getParameter("sifraA");
        nazivA = (String) getSession().getParameter("nazivA");
        rj =  (Radnajedinica) getSession().getParameter("rj");
        user = (String) getSession().getParameter("user");
        datumOd =  (Date) getSession().getParameter("datumOd");
	    datumDo =  (Date) getSession().getParameter("datumDo");
	    parameter = (String) getSession().getParameter("parameter");
	    valuta = (PzChoice) getSession().getParameter("valuta");
		postInit();
		
	}

	/**
	 * Runs the query inside a transaction, binds the filters, reads the cursor into the table and
	 * commits; on any failure the handler reports it and finally rolls back.
	 */
	private void postInit() {
		EntityManager em = PzEntityManager.getEm();
		try {
			em.getTransaction().begin();
			// Null on the first call from the constructor; on a repeated call this releases the
			// previous result.
			if(cursor!=null) cursor.close();
			String upit ="";
			Query q=null;
			// Each row gives the document mark ("Storno " prefixed for storno invoices), due date,
			// amount (negated for storno), debt not yet due, overdue debt, customer name and
			// iddok. Open debt is iznos - stornoIznos - uplata, e.g. 1000 - 0 - 400 = 600, shown
			// as not yet due if datValute is today or later, else as overdue; storno rows put 0 in
			// both.
			if(parameter.equals("fakturisano")){
				setTitle("Upit u dugovanje");
				upit = "SELECT CASE WHEN (f.storno = 1 ) THEN 'Storno ' || f.oznDokumenta "
						+ " ELSE f.oznDokumenta END, f.datValute, "
						+ "CASE WHEN (f.storno = 1 ) THEN - (f.iznos%valuta%) "
						+ " ELSE f.iznos%valuta% END , "
						+ "CASE WHEN (f.datValute >= '"
						+ PzDateUtility.getCurrentDate()
						+ "' and (f.storno = 0)) THEN (f.iznos-f.stornoIznos-f.uplata)%valuta% "
						+ "ELSE 0 END, "
						+ "CASE WHEN (f.datValute < '"
						+ PzDateUtility.getCurrentDate()
						+ "' and (f.storno = 0)) THEN (f.iznos-f.stornoIznos-f.uplata)%valuta% "
						+ "ELSE 0 END, "
						+ "k.naziv, "
						+ "f.iddok "
						+ "From Faktura f%valutaF%, Komitent k "
						+ "Where %valutaW% f.sfrKomitent=k.sfrKomitent and "
						+"f.arhiviran = 1 and "
						+"k.sfrKomitent=?1"
						+ " and f.usernamepoc=?2"
						+ " and f.datum>=?3"
						+ " and f.datum<=?4"
						+" and f.tip IN ('FAKTURA', 'FAKTURA_IZ_SERVISA')"
						+ " and f.oznRj IN (" + PzDialogRJ.getAvaliableRjString() + ")";

			}else{
				setTitle("DETALJ: Artikal:"
						+ sifraA + " " + nazivA);
				// One row per invoice line of product ?2 for customer ?1: mark, date, quantity,
				// price, rebate percent, invoice total and iddok, for non-storno archived invoices
				// dated from the first day of the current year.
				upit = "SELECT f.oznDokumenta, f.datum, a.kolicina, "
						+ "a.cena%valuta%, a.procRabata, "
						+ "f.iznos%valuta%, f.iddok "
						+ "From Faktura f %valutaF%, Artikalfaktura a, Radnajedinica rj, Komitent k "
						+ "Where %valutaW% "
						+ "f.oznRj = rj.oznRj AND "
						+ "f.oznOgranak = rj.oznOgranak AND "
						+ "f.iddok = a.iddok AND f.tip IN ('FAKTURA', 'FAKTURA_IZ_SERVISA') AND f.datum >= '"
						+ PzDateUtility.getFirstDayOfCurrentYear()
						+ "' and "
						+ "f.storno = 0 And f.arhiviran = 1 AND f.sfrKomitent = k.sfrKomitent and k.sfrKomitent =?1"
						+ " AND a.sfrProizvod=?2"
						+ " ";
				// Without a unit the ?3 and ?4 markers are never added, and the binding below
				// skips them under the same condition, so markers and bound values always match.
				if(rj!=null){
					upit += " and rj.oznRj=?3 and rj.oznOgranak=?4 ";
				}
			}
			// An empty valuta means dinars: every placeholder becomes a blank and amounts stay as
			// stored. Otherwise each amount is converted with the exchange rate, e.g. 11700 *
			// 1 / 117.0 = 100.
			upit = upit.replace("%valuta%"	, (valuta.getValue().equals("") ? " " :"*kurs.jedinica/kurs.srednji"));
			// The join is an INNER JOIN on the turnover date, so an invoice with no rate for that
			// date and currency drops out of the result.
			upit = upit.replace("%valutaF%"	, (valuta.getValue().equals("") ? " " :" INNER JOIN Kurs kurs ON kurs.datum = f.datPrometa"));
			// The inserted text ends in "and" so that the join condition that follows in the WHERE
			// clause still reads correctly.
			upit = upit.replace("%valutaW%"	, (valuta.getValue().equals("") ? " " :" kurs.oznValuta='"+valuta.getValue()+"' and "));

			q = em.createNativeQuery(upit);
			// filter values are bound as parameters rather than concatenated into the SQL
			q.setParameter(1, komitent);
			// Positions must match the ?n markers of the branch built above.
			if(parameter.equals("fakturisano")){
				q.setParameter(2, user);
				q.setParameter(3, datumOd);
				q.setParameter(4, datumDo);
			}else{
				q.setParameter(2, sifraA);
				if(rj!=null){
					q.setParameter(3, rj.getId().getOznRj());
					q.setParameter(4, rj.getId().getOznOgranak());
				}
			}
			// With this hint getSingleResult returns a ScrollableCursor instead of a row, which
			// the cast on the next line relies on.
			q.setHint("eclipselink.cursor.scrollable", "True");
			cursor = (ScrollableCursor)q.getSingleResult();
			
			System.out.println("Kursor je nasao faktura"+cursor.size());
			brDok.setText(Integer.toString(cursor.size()));
			
			// The header arrays have seven names, one for each column in either SELECT, and
			// "iddok" is the name getSelectedEntity later looks up.
			tabelaFakture.read(cursor, getColumnNames());
			// Selects the first row only when one exists, so the F2 report has a row to work on.
			if (tabelaFakture.getRowCount() > 0) {
				tabelaFakture.setRowSelectionInterval(0, 0);
				tabelaFakture.requestFocusInWindow();
			}
			
			lblTextNapomene.setText(" Vrednosti su izražene u valuti: "+ (valuta.getValue().equals("") ? "Dinar" :valuta.getText()));
			em.getTransaction().commit();
		} catch (Exception e) {
			PzMysqlExceptionHandler.handle(this, e);
		}finally {
			// After a successful commit the transaction is no longer active, so this rollback only
			// happens after a failure.
			if (em.getTransaction().isActive()) {
				em.getTransaction().rollback();
			}
			em.close();
		}
	}
	
	/**
	 * The grid puts the toolbar in row 0, the table across rows 1-2 and all four columns, and the
	 * two labels in row 3; the item count sits in a status bar at the bottom.
	 */
	private void initGUI() {
		try {
			BorderLayout thisLayout = new BorderLayout();			
			getContentPane().setLayout(thisLayout);
			{
				pnlGlavni = new PzPanel();
				pnlGlavni.setPaintGradient(true);
				GridBagLayout pnlGlavniLayout = new GridBagLayout();
				getContentPane().add(pnlGlavni, BorderLayout.CENTER);
				pnlGlavniLayout.rowWeights = new double[] {0.0, 0.1, 0.1, 0.0};
				pnlGlavniLayout.rowHeights = new int[] {106, 7, 7, 33};
				pnlGlavniLayout.columnWeights = new double[] {0.0, 0.1, 0.1, 0.1};
				pnlGlavniLayout.columnWidths = new int[] {83, 7, 7, 7};
				pnlGlavni.setLayout(pnlGlavniLayout);
				pnlGlavni.setPreferredSize(new java.awt.Dimension(632, 281));
				{
					scrollPane = new JScrollPane();
					pnlGlavni.add(scrollPane, new GridBagConstraints(0, 1, 4, 2, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 15, 0, 15), 0, 0));
					{
						tabelaFakture = new PzScrollableTable();
						scrollPane.setViewportView(tabelaFakture);
					}
				}
				{
					toolbar = new JToolBar();
					pnlGlavni.add(toolbar, new GridBagConstraints(0, 0, 4, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
					FlowLayout toolbarLayout = new FlowLayout();
					toolbarLayout.setAlignment(FlowLayout.LEFT);
					toolbarLayout.setHgap(10);
					toolbar.setLayout(toolbarLayout);
					toolbar.setOpaque(false);
					toolbar.setPreferredSize(new java.awt.Dimension(522, 107));
					{
						icnSlikaDokumenta = new PzToolBarIcon();
						toolbar.add(icnSlikaDokumenta);
						icnSlikaDokumenta.setText("Slika dokumenta|(F2)");
						icnSlikaDokumenta.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/analitike/resource/img/presentation_chart.png")));
						icnSlikaDokumenta.setActionCommand("slika");
						// The dialog is its own listener; actionPerformed acts on the command
						// "slika".
						icnSlikaDokumenta.addActionListener(this);
						icnSlikaDokumenta.setShortcut("F2");
						icnSlikaDokumenta.setPreferredSize(new java.awt.Dimension(88, 87));
					}
				}
				{
					lblNapomena = new JLabel();
					pnlGlavni.add(lblNapomena, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 15, 0, 0), 0, 0));
					lblNapomena.setName("lblNapomena");
					lblNapomena.setFont(new java.awt.Font("Tahoma",java.awt.Font.BOLD,12));
				}
				{
					lblTextNapomene = new JLabel();
					pnlGlavni.add(lblTextNapomene, new GridBagConstraints(1, 3, 3, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
					lblTextNapomene.setFont(new java.awt.Font("Tahoma",java.awt.Font.BOLD,12));
					lblTextNapomene.setForeground(new java.awt.Color(255,0,0));
				}
			}
			statusBar = new PzStatusBar();
			getContentPane().add(statusBar, BorderLayout.SOUTH);
			statusBar.add(jlStatusBar);
			jlStatusBar.setText("   Broj stavki");
			statusBar.add(brDok);
			brDok.setFocusable(false);
			brDok.setOpaque(false);
			
			pack();
			this.setSize(640, 431);
			this.setMinimumSize(new java.awt.Dimension(640, 431));
			
			// Runs after every component exists, so the resource map can reach named components
			// such as lblNapomena.
			Application.getInstance().getContext().getResourceMap(getClass())
					.injectComponents(getContentPane());
		} catch (Exception e) {
		    PzMysqlExceptionHandler.handle(this,e);
		}
		
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		PzButton button = (PzButton) e.getSource();
		String actionCommand = button.getActionCommand();
		// An empty table has no selected row to look up, so no report is made.
		if(actionCommand.equals("slika") && tabelaFakture.getRowCount()!=0) {
			PzReportManager.createAndShowReport(this, (Faktura)getSelectedEntity());
		}
	}
	
	
	/**
	 * The order of the names must follow the column order of the matching SELECT list.
	 */
	public String[] getColumnNames() {

        if (parameter.equals("fakturisano")) {
            return new String[]{"Broj fakture",
            "Datum valute", "Fakturisano", "Dug u valuti", "Dug van valute", "Kupac", "iddok"};
        }
        return new String[]{"Račun",
            "Datum", "Količina", "Cena", "%rabata", "Iznos", "iddok"};
    }
	
	/**
	 * Finds the iddok column, converts the selected view row to its model index so sorting does
	 * not change which row is read, then loads that Faktura with its own EntityManager, which is
	 * always closed afterwards.
	 */
	private PzEntity getSelectedEntity() {
		idDokColumnIndex = ((PzScrollableTableModel)tabelaFakture.getModel()).getColumnIndexByName("iddok");
		
		Integer idDok = (Integer) tabelaFakture.getModel().getValueAt(
		        tabelaFakture.convertRowIndexToModel(tabelaFakture.getRealSelectedRowIndex()),
		        idDokColumnIndex);
		EntityManager em = PzEntityManager.getEm();
		Faktura fak;
		try {
			fak = (Faktura)em.createQuery("select f from Faktura f where f.idDok="+idDok).getSingleResult();
		} finally {
			em.close();
		}
		
		return fak;
	}
	
	/**
	 * Uses the empty constructor, so no layout, session read or query takes place.
	 */
	public static Object getGUIBuilderInstance() {
		return new uvidUSadrzaj(false);
	}

	// Empty constructor used by the GUI builder
	public uvidUSadrzaj(Boolean initGUI) {
	}

	/**
	 * Setting the cursor to null means a second dispose call does not close it again.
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

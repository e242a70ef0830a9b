/*
 * Builds a dialog that runs one of two sales reports for a chosen work unit. One report lists
 * stocked items with no sale for longer than a given number of days; the other shows sold
 * quantities for each month of the current year, with an optional foreign currency. shouldBeShown
 * must pick the work unit into rj first, and the constructor builds the form, fills the month
 * boundaries and loads the currencies. Pressing confirm fills placeholders in a native SQL string
 * and runs it on a SwingWorker, which keeps the result as a scrollable cursor. done() then passes
 * that cursor to showReports; the cursor field is shared by the worker, the report and dispose,
 * which closes it.
 */
package rs.evvinor.analitike.gui.pregledi.analizaNabavkeProdajeArtikala;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.sql.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.persistence.EntityManager;
import javax.persistence.Query;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingWorker;

import org.eclipse.persistence.queries.ScrollableCursor;

import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.commons.PzFirma;
import rs.evvinor.db.entity.Radnajedinica;
import rs.evvinor.db.entity.Valuta;
import rs.evvinor.exceptions.PzInfoException;
import rs.evvinor.globals.TipDokumentConfig;
import rs.evvinor.reports.PzReportManager;
import rs.evvinor.reports.engine.standard.PzDataSourceExtended;
import rs.evvinor.reports.engine.standard.PzResultSetDataSourceAdapter;
import rs.evvinor.sifarnici.gui.PzDialogRJ;
import rs.evvinor.swing.PzButton;
import rs.evvinor.swing.PzChoice;
import rs.evvinor.swing.PzComboBox;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.PzRadioGroup;
import rs.evvinor.swing.PzWorkerDialog;
import rs.evvinor.swing.event.PzRadioGroupEvent;
import rs.evvinor.swing.event.PzRadioGroupListener;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;
import rs.evvinor.swing.fields.PzNumericOnlyTextField;
import rs.evvinor.swing.util.PzSwingUtility;
import rs.evvinor.util.PzDateUtility;

public class PzDialogProdatiNeprodatiArtikli extends PzDialog
{
	//radio dugmad
	private final static String BEZ_PRODAJE="Bez prodaje duze od";
	/**
	 * Both labels serve as radio button text and as the values that actionPerformed and
	 * showReports compare against, so renaming one changes which branch runs.
	 */
	private final static String PRODAJA="Prodaja po mesecima";

	//datumi za prodaju po mesecima
	private static String JAN = "";
	/**
	 * Together with JAN above, these hold the first day of each month of the current year as date
	 * text, filled by setDate. Each neighbouring pair bounds one month as a half-open range, start
	 * inclusive and next start exclusive. They are static, so every new dialog overwrites the
	 * values for all instances.
	 */
	private static String FEB = "";
	private static String MAR = "";
	private static String APR = "";
	private static String MAJ = "";
	private static String JUN = "";
	private static String JUL = "";
	private static String AVG = "";
	private static String SEP = "";
	private static String OKT = "";
	private static String NOV = "";
	private static String DEC = "";

	/**
	 * Chosen in shouldBeShown; supplies :rj and :ogranak to the query and the unit name to titles,
	 * so it must be set before confirm is pressed.
	 */
	private Radnajedinica rj;
	private PzPanel mainPanel;
	private PzRadioGroup<String> panelRBs;
	private JLabel lblBrojDana;
	private JButton btnPotvrdi;

	private PzNumericOnlyTextField tfBrojDana;

	/**
	 * Open result of the last query; closed before the next query runs and again in dispose.
	 */
	private ScrollableCursor cursor = null;
	private PzPanel pnlValute;
	/**
	 * Its first item has an empty value, which means no conversion; showReports labels that case
	 * Dinar.
	 */
	private PzComboBox cbValute;

	//konstruktori
	public PzDialogProdatiNeprodatiArtikli(JFrame frame)
	{
		super(frame);
		initGUI();
		postInit();
	}

	/**
	 * setDate runs first so the month strings exist before any query is built. Every Valuta row is
	 * then added with its name as text and its code as value, after the empty no-currency choice.
	 */
	private void postInit() {
		setDate();
		Query q= PzEntityManager.getEm().createQuery("Select v from Valuta v");
		Iterator<Valuta> i = q.getResultList().iterator();
		cbValute.addItem(new PzChoice("",""));
		while(i.hasNext()){
			Valuta v = i.next();
			cbValute.addItem(new PzChoice(v.getNaziv(),v.getOznValuta()));
		}
}

	private void initGUI() 
	{
		try {
			BorderLayout thisLayout = new BorderLayout();
			getContentPane().setLayout(thisLayout);
			{
				mainPanel = new PzPanel();
				mainPanel.setPaintGradient(true);
				GridBagLayout mainPanelLayout = new GridBagLayout();
				getContentPane().add(mainPanel, BorderLayout.CENTER);
				mainPanelLayout.rowWeights = new double[] {0.0, 0.0, 0.0, 0.1};
				mainPanelLayout.rowHeights = new int[] {25, 7, 7, 7};
				mainPanelLayout.columnWeights = new double[] {0.0, 0.0, 0.0, 0.1};
				mainPanelLayout.columnWidths = new int[] {163, 69, 135, 7};
				mainPanel.setLayout(mainPanelLayout);
				{
					panelRBs = new PzRadioGroup<String>(new String[]{BEZ_PRODAJE,PRODAJA});
					BoxLayout panelRBsLayout = new BoxLayout(panelRBs, javax.swing.BoxLayout.Y_AXIS);
					panelRBs.setLayout(panelRBsLayout);
					mainPanel.add(panelRBs, new GridBagConstraints(0, 0, 1, 3, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 10, 0, 0), 0, 0));
					panelRBs.setBorder(BorderFactory.createTitledBorder("Izbor pregleda"));
					// Starts in no-sale mode, which matches the day field being editable by
					// default.
					panelRBs.setSelectedValue(BEZ_PRODAJE);
					panelRBs.setOpaque(false);
					panelRBs.addRadioGroupListener(new PzRadioGroupListener(){
						public void selectionChanged(PzRadioGroupEvent evt) {
							// Only SELECTED events act, so the deselect event fired for the other
							// button is ignored and the field is toggled once per change.
							if(evt.getStateChange()==ItemEvent.SELECTED){
								if(evt.getValue().equals(BEZ_PRODAJE)){
									tfBrojDana.setEditable(true);
								} else
									if(evt.getValue().equals(PRODAJA)){
										tfBrojDana.setEditable(false);
									}
							}
						}
					});
				}
				{
					lblBrojDana = new JLabel();
					mainPanel.add(lblBrojDana, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 10, 0, 0), 0, 0));
					lblBrojDana.setText("Broj dana");
				}
				{
					tfBrojDana = new PzNumericOnlyTextField();
					mainPanel.add(tfBrojDana, new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
				}
				{
					pnlValute = new PzPanel();
					GridBagLayout pnlValuteLayout = new GridBagLayout();
					mainPanel.add(pnlValute, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 10, 10, 0), 0, 0));
					pnlValute.setBorder(BorderFactory.createTitledBorder("Izbor strane valute"));
					pnlValuteLayout.rowWeights = new double[] {0.1, 0.1, 0.1};
					pnlValuteLayout.rowHeights = new int[] {7, 7, 7};
					pnlValuteLayout.columnWeights = new double[] {0.1, 0.1, 0.1};
					pnlValuteLayout.columnWidths = new int[] {7, 7, 7};
					pnlValute.setLayout(pnlValuteLayout);
					{
						cbValute = new PzComboBox();
						pnlValute.add(cbValute, new GridBagConstraints(0, 1, 3, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
					}
				}
				{
					btnPotvrdi = new PzButton();
					mainPanel.add(btnPotvrdi, new GridBagConstraints(2, 3, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
					btnPotvrdi.setBounds(195, 12, 133, 30);
					btnPotvrdi.setText("Potvrdi");
					btnPotvrdi.setFont(new Font("Tahoma",Font.BOLD,12));
					btnPotvrdi.setIcon(new ImageIcon(this.getClass().getClassLoader().getResource("rs/evvinor/analitike/resource/img/check.png")));
					btnPotvrdi.setActionCommand("potvrdi");
					// The dialog is its own listener; actionPerformed dispatches on the "potvrdi"
					// command set just above.
					btnPotvrdi.addActionListener(this);
				}
			}
			pack();
			// The fixed size replaces whatever pack computed, and the dialog cannot be resized.
			this.setSize(613, 192);
			this.setResizable(false);
		} catch (Exception e1)
		{
			// Any exception while building is passed to the handler instead of being thrown, so
			// the constructor still returns.
			PzMysqlExceptionHandler.handle(this, e1);
		}
	}

	//metode
	public void actionPerformed(ActionEvent e) 
	{
		// In no-sale mode a day count of "0" stops here with a message, before the action command
		// is read. In monthly mode the day field is ignored.
		if(panelRBs.getSelectedValue().equals(BEZ_PRODAJE) &&tfBrojDana.getVal().equals("0")){
			PzSwingUtility.showInformationMessage(this, "Ne možete nastaviti dalje dok ne popunite sva neophodna polja.");
			return;
		}
		// The cast assumes every action source is a PzButton.
		PzButton button = (PzButton)e.getSource();
		String actionCommand = button.getActionCommand();
		if(actionCommand.equals("potvrdi"))
		{
			try {
				// The entity manager is fetched on the event thread and captured by the worker;
				// done() closes it in its finally block.
				final EntityManager em = PzEntityManager.getEm();
				// The status dialog is hidden in done() only on the empty-result and error paths;
				// on success showReports takes over.
				PzWorkerDialog.showStatus("Molim, sačekajte...", this);
				SwingWorker<Object,Object> worker = new SwingWorker<Object,Object>(){

					@Override
					protected Object doInBackground() throws Exception {

						// The transaction is begun here and committed once the cursor exists. If
						// an exception stops it midway, done() rolls it back.
						em.getTransaction().begin();

						// Closes the previous run's cursor so repeated confirmations do not pile
						// up open cursors.
						if (cursor != null)
							cursor.close();
						String upit="";
						Query q=null;
						// Currency code of the selected choice; empty text means amounts stay in
						// the home currency.
						String valuta=cbValute.getSelectedChoice().getValue().toString();

						if(panelRBs.getSelectedValue().equals(BEZ_PRODAJE)){
							// For every article, the inner select finds the latest date of a
							// non-cancelled, archived sales document of the four types in this
							// unit and branch. The left join leaves that date null for articles
							// never sold. The outer filter keeps items with positive stock in the
							// unit whose last sale is on or before :datumOd or that were never
							// sold.
							upit = "select s.sfrproizvod, s.naziv, y.maxdatum, s.datzadulaza, s.kolicina from " +
									"stanjeartikal s,(select a.sfrproizvod, max(x.datum) maxdatum from artikal a " +
									"left join (Select ad.sfrproizvod, d.datum From Artikaldokument ad, Dokument d Where d.iddok = ad.iddok and " +
									"d.oznRj =':rj' and d.oznOgranak = ':ogranak' and d.tip IN ('%tipF%', '%tipFI%', '%tipFS%', '%tipFR%') " +
									" and d.storno = 0 and d.arhiviran = 1 ) x on a.sfrproizvod = x.sfrproizvod group by a.sfrproizvod order by a.sfrproizvod ) y " +
									"where s.kolicina > 0 and  s.sfrproizvod = y.sfrproizvod and s.oznrj=':rj' and (y.maxdatum<= ':datumOd' or y.maxdatum is null)";

						}
						// Unlike the other months, December ends inclusively on the last day of
						// the current year. The query covers every unit in %listaRj% instead of
						// only rj, and %valutaF% and %valutaW% add the exchange-rate join and
						// filter when a currency is chosen.
						if(panelRBs.getSelectedValue().equals(PRODAJA)){						
							// Each month yields two columns. The d1 sum is quantity on sales
							// documents of the month. The ad2 sum is quantity on documents whose
							// original is that d1, summed per product and sale price so that several
							// such documents meet each line once. Twelve
							// months give 24 quantity columns after product code and name, and the
							// report depends on this order.
							upit = 
									"SELECT ad1.sfrProizvod, ad1.naziv, "+
									"sum(CASE WHEN (d1.datum>= '"+JAN+"' and d1.datum< '"+FEB+"') THEN ad1.kolicina ELSE 0 END),  " +
									"sum(coalesce(ad2.jan, 0)),  " +
									"sum(CASE WHEN (d1.datum>= '"+FEB+"' and d1.datum< '"+MAR+"') THEN ad1.kolicina ELSE 0 END),  " +
									"sum(coalesce(ad2.feb, 0)),  " +
									"sum(CASE WHEN (d1.datum>= '"+MAR+"' and d1.datum< '"+APR+"') THEN ad1.kolicina ELSE 0 END),  " +
									"sum(coalesce(ad2.mar, 0)),  " +
									"sum(CASE WHEN (d1.datum>= '"+APR+"' and d1.datum< '"+MAJ+"') THEN ad1.kolicina ELSE 0 END),  " +
									"sum(coalesce(ad2.apr, 0)),  " +
									"sum(CASE WHEN (d1.datum>= '"+MAJ+"' and d1.datum< '"+JUN+"') THEN ad1.kolicina ELSE 0 END),  " +
									"sum(coalesce(ad2.maj, 0)),  " +
									"sum(CASE WHEN (d1.datum>= '"+JUN+"' and d1.datum< '"+JUL+"') THEN ad1.kolicina ELSE 0 END),  " +
									"sum(coalesce(ad2.jun, 0)),  " +
									"sum(CASE WHEN (d1.datum>= '"+JUL+"' and d1.datum< '"+AVG+"') THEN ad1.kolicina ELSE 0 END),  " +
									"sum(coalesce(ad2.jul, 0)),  " +
									"sum(CASE WHEN (d1.datum>= '"+AVG+"' and d1.datum< '"+SEP+"') THEN ad1.kolicina ELSE 0 END),  " +
									"sum(coalesce(ad2.avg, 0)),  " +
									"sum(CASE WHEN (d1.datum>= '"+SEP+"' and d1.datum< '"+OKT+"') THEN ad1.kolicina ELSE 0 END),  " +
									"sum(coalesce(ad2.sep, 0)),  " +
									"sum(CASE WHEN (d1.datum>= '"+OKT+"' and d1.datum< '"+NOV+"') THEN ad1.kolicina ELSE 0 END),  " +
									"sum(coalesce(ad2.okt, 0)),  " +
									"sum(CASE WHEN (d1.datum>= '"+NOV+"' and d1.datum< '"+DEC+"') THEN ad1.kolicina ELSE 0 END),  " +
									"sum(coalesce(ad2.nov, 0)),  " +
									"sum(CASE WHEN (d1.datum>= '"+DEC+"' and d1.datum<= '"+PzDateUtility.getLastDayOfCurrentYear()+"') THEN ad1.kolicina ELSE 0 END),  " +
									"sum(coalesce(ad2.dec, 0))  " +
									"FROM Radnajedinica rj, " +
									"(Dokument d1 INNER JOIN ArtikalDokument ad1 ON d1.idDok = ad1.idDok LEFT JOIN Komitent k ON d1.sfrKomitent = k.sfrKomitent %valutaF%) " +
									"LEFT JOIN (SELECT d2.original, ad2.sfrProizvod, ad2.prodCena, " +
									"sum(CASE WHEN (d2.datum>= '"+JAN+"' and d2.datum< '"+FEB+"') THEN ad2.kolicina ELSE 0 END) AS jan, " +
									"sum(CASE WHEN (d2.datum>= '"+FEB+"' and d2.datum< '"+MAR+"') THEN ad2.kolicina ELSE 0 END) AS feb, " +
									"sum(CASE WHEN (d2.datum>= '"+MAR+"' and d2.datum< '"+APR+"') THEN ad2.kolicina ELSE 0 END) AS mar, " +
									"sum(CASE WHEN (d2.datum>= '"+APR+"' and d2.datum< '"+MAJ+"') THEN ad2.kolicina ELSE 0 END) AS apr, " +
									"sum(CASE WHEN (d2.datum>= '"+MAJ+"' and d2.datum< '"+JUN+"') THEN ad2.kolicina ELSE 0 END) AS maj, " +
									"sum(CASE WHEN (d2.datum>= '"+JUN+"' and d2.datum< '"+JUL+"') THEN ad2.kolicina ELSE 0 END) AS jun, " +
									"sum(CASE WHEN (d2.datum>= '"+JUL+"' and d2.datum< '"+AVG+"') THEN ad2.kolicina ELSE 0 END) AS jul, " +
									"sum(CASE WHEN (d2.datum>= '"+AVG+"' and d2.datum< '"+SEP+"') THEN ad2.kolicina ELSE 0 END) AS avg, " +
									"sum(CASE WHEN (d2.datum>= '"+SEP+"' and d2.datum< '"+OKT+"') THEN ad2.kolicina ELSE 0 END) AS sep, " +
									"sum(CASE WHEN (d2.datum>= '"+OKT+"' and d2.datum< '"+NOV+"') THEN ad2.kolicina ELSE 0 END) AS okt, " +
									"sum(CASE WHEN (d2.datum>= '"+NOV+"' and d2.datum< '"+DEC+"') THEN ad2.kolicina ELSE 0 END) AS nov, " +
									"sum(CASE WHEN (d2.datum>= '"+DEC+"' and d2.datum<= '"+PzDateUtility.getLastDayOfCurrentYear()+"') THEN ad2.kolicina ELSE 0 END) AS dec " +
									"FROM Dokument d2 INNER JOIN ArtikalDokument ad2 ON d2.idDok = ad2.idDok GROUP BY d2.original, ad2.sfrProizvod, ad2.prodCena) ad2 ON d1.idDok = ad2.original AND " +
									"ad1.sfrProizvod = ad2.sfrProizvod AND ad1.prodCena = ad2.prodCena " +
									"WHERE %valutaW% d1.tip IN ('%tipF%', '%tipFI%', '%tipFS%', '%tipFR%') " +
									" AND d1.storno = 0 and d1.arhiviran = 1 AND rj.oznRj = d1.oznRj and rj.oznOgranak = d1.oznOgranak and rj.oznRj IN (%listaRj%) ";
						}

						if(panelRBs.getSelectedValue().equals(BEZ_PRODAJE)){
							// Example: with 30 days entered, datumOd is the date 30 days before
							// today. An item last sold 31 or exactly 30 days ago qualifies because
							// the test is <=, while one sold 29 days ago does not.
							upit=upit.replace(":datumOd", PzDateUtility.add(PzDateUtility.getCurrentDate(), -tfBrojDana.getIntVal()).toString());
							upit=upit.replace(":datumDo", PzDateUtility.getCurrentDate().toString());
						}
						else	
							upit=upit+ " GROUP BY ad1.sfrProizvod, ad1.sfrSort, ad1.naziv " +
									"ORDER BY ad1.sfrSort" ;

						upit = upit.replace("%valuta%", valuta.equals("")?" ":"*kurs.jedinica/kurs.srednji");
						// With a currency chosen, each document is joined to the Kurs row dated on
						// its turnover date and, in the next step, limited to that currency. Being
						// an inner join, documents with no such rate drop out; with no currency
						// both placeholders become a blank.
						upit = upit.replace("%valutaF%", valuta.equals("")?" ":" INNER JOIN Kurs kurs ON kurs.datum = d1.datPrometa");
						upit = upit.replace("%valutaW%", valuta.equals("")?" ":" kurs.oznValuta='"+valuta+"' and ");

						// An empty list of available units aborts the worker with PzInfoException,
						// which reaches the handler through get() in done().
						if(PzDialogRJ.getAvaliableRjString().equals("")==false){
							upit = upit.replace("%listaRj%", PzDialogRJ.getAvaliableRjString());
						}
						else{
							throw new PzInfoException("Informacija! Došlo je do greške prilikom dobavljanja liste dostupnih radnih jedinica! "+
									"Pokušajte ponovo!");
						}
						// The unit and branch codes go into the quoted placeholders of the no-sale
						// query; the monthly query filters by %listaRj% instead.
						upit = upit.replace(":rj", rj.getId().getOznRj());
						upit = upit.replace(":ogranak", rj.getId().getOznOgranak());
						upit = upit.replace("%tipK%", TipDokumentConfig.get().KALKULACIJA);
						upit = upit.replace("%tipF%", TipDokumentConfig.get().FAKTURA);
						upit = upit.replace("%tipFI%", TipDokumentConfig.get().FISKALNI_IZVESTAJ);
						upit = upit.replace("%tipFR%", TipDokumentConfig.get().FISKALNI_RACUN);
						upit = upit.replace("%tipFS%", TipDokumentConfig.get().FAKTURA_SERVISA);
						// The EclipseLink scrollable-cursor hint makes getSingleResult return a
						// ScrollableCursor instead of a list, so the report reads rows from the
						// open cursor.
						q = em.createNativeQuery(upit);
						q.setHint("eclipselink.cursor.scrollable", "True");
						cursor = (ScrollableCursor)q.getSingleResult();
						System.out.println("Kursor je nasao faktura"+cursor.size());
						// Only the transaction ends here; the cursor stays open for done() and
						// showReports.
						em.getTransaction().commit();
						return null;
					}
					@Override
					protected void done() {
						try{
							get();
							if(cursor.size() == 0){
								JOptionPane.showMessageDialog(PzDialogProdatiNeprodatiArtikli.this.getParent(),"Nema podataka za prikazivanje","Informacija",JOptionPane.INFORMATION_MESSAGE);
								PzWorkerDialog.hideStatus();
								return;
							}
							showReports();
						}catch(Exception e){
							PzMysqlExceptionHandler.handle(PzDialogProdatiNeprodatiArtikli.this, e);
							PzWorkerDialog.hideStatus();
						}finally{
							// On every outcome, a still-active transaction is rolled back and the
							// entity manager is closed.
							if(em.getTransaction().isActive()){
								em.getTransaction().rollback();
							}
							em.close();
						}
					}
				};worker.execute();
			}catch(Exception e1){
				PzMysqlExceptionHandler.handle(this, e1);
				PzWorkerDialog.hideStatus();
			}
		}
	}

	/**
	 * Starting from the first day of the current year, each month start is the previous one plus
	 * the day count that PzDateUtility gives for month index 0 through 10 in turn. Eleven
	 * additions reach December, and the end of December comes from getLastDayOfCurrentYear inside
	 * the query.
	 */
	private void setDate() {
		Date jan = PzDateUtility.getFirstDayOfCurrentYear();
		JAN = jan.toString();
		Date feb = PzDateUtility.add(jan,PzDateUtility.getNumberDayOfMonth(0));
		FEB = feb.toString();
		Date mar = PzDateUtility.add(feb,PzDateUtility.getNumberDayOfMonth(1));
		MAR = mar.toString();
		Date apr = PzDateUtility.add(mar,PzDateUtility.getNumberDayOfMonth(2));
		APR = apr.toString();
		Date maj = PzDateUtility.add(apr,PzDateUtility.getNumberDayOfMonth(3));
		MAJ = maj.toString();
		Date jun = PzDateUtility.add(maj,PzDateUtility.getNumberDayOfMonth(4));
		JUN = jun.toString();
		Date jul = PzDateUtility.add(jun,PzDateUtility.getNumberDayOfMonth(5));
		JUL = jul.toString();
		Date avg = PzDateUtility.add(jul,PzDateUtility.getNumberDayOfMonth(6));
		AVG = avg.toString();
		Date sep = PzDateUtility.add(avg,PzDateUtility.getNumberDayOfMonth(7));
		SEP = sep.toString();
		Date okt = PzDateUtility.add(sep,PzDateUtility.getNumberDayOfMonth(8));
		OKT = okt.toString();
		Date nov = PzDateUtility.add(okt,PzDateUtility.getNumberDayOfMonth(9));
		NOV = nov.toString();
		Date dec = PzDateUtility.add(nov,PzDateUtility.getNumberDayOfMonth(10));
		DEC = dec.toString();
	}

	/**
	 * The firm and the work unit are passed as the report's header objects, and the cursor rows
	 * arrive through a result-set adapter. The title and compiled report file depend on the
	 * selected mode. The currency line reads Dinar when the empty choice is selected and otherwise
	 * shows the currency name.
	 */
	private void showReports() throws Exception {
		List<Object> data = new Vector<Object>();
		data.add(PzFirma.getFirma());
		data.add(rj);

		java.util.Date today = PzDateUtility.getCurrentDate();
		PzDataSourceExtended ds=new PzDataSourceExtended(data, cursor);
		ds.setAdapter(new PzResultSetDataSourceAdapter());

		String title="";
		String valuta = "Vrednosti su izražene u valuti: "+(cbValute.getSelectedChoice().getValue().equals("")?"Dinar":cbValute.getSelectedChoice().getText());
		String fname = "";
		if(panelRBs.getSelectedValue().equals(BEZ_PRODAJE))
		{
			title="PREGLED ARTIKALA BEZ PRODAJE DUŽE OD "+tfBrojDana.getIntVal()+" DANA ";
			fname = "rs/evvinor/analitike/resource/reports/compiled/pregled.artikala.bez.prodaje.jasper";
		}else
		{
			title="PREGLED PRODAJE ARTIKALA PO MESECIMA IZ RJ "+ rj.getPunNaziv();
			fname = "rs/evvinor/analitike/resource/reports/compiled/pregled.prodaje.po.mesecima.jasper";
		}

		Map<String,Object> params = new HashMap<String,Object>();
		params.put("title", title);
		params.put("subtitle", "");
		params.put("datum", today);
		params.put("reklama", "");
		params.put("valuta", valuta);
		
		PzReportManager.createAndShowReport(this, ds, this.getClass().getClassLoader().getResource(fname), params, title);
	}

	/**
	 * Asks the user for a work unit; a null result means the dialog is not shown. Otherwise rj is
	 * stored and the title names the unit.
	 */
	public boolean shouldBeShown() 
	{
		rj = PzDialogRJ.getRJ(this);
		if(rj==null)
			return false;
		this.setTitle("Analiza prodaje i prenosa artikala. Radna jedinica "+ rj.getPunNaziv());
		return true;
	}

	/**
	 * Nulling the cursor after closing it means a second dispose call does not close it again.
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

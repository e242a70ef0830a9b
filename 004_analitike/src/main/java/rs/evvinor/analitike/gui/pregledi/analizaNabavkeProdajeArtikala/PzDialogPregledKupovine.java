/*
 * Implements a dialog that picks a manufacturer, a date range, a detailed or summary view and an
 * optional foreign currency, then shows a sales report for that manufacturer's articles. On
 * confirm, actionPerformed fills placeholders in a native SQL template and runs it on a
 * SwingWorker. The result is kept as an EclipseLink scrollable cursor in a shared field. done()
 * then either reports that there is no data or calls showReports, which wraps the cursor in a
 * report data source and opens a compiled Jasper report. The cursor is closed before each new
 * query and when the dialog is disposed.
 */
package rs.evvinor.analitike.gui.pregledi.analizaNabavkeProdajeArtikala;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.persistence.EntityManager;
import javax.persistence.Query;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingWorker;

import org.eclipse.persistence.queries.ScrollableCursor;
import org.jdesktop.application.Application;

import rs.evvinor.db.PzEntity;
import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.commons.PzFirma;
import rs.evvinor.db.entity.Komitent;
import rs.evvinor.db.entity.Valuta;
import rs.evvinor.exceptions.PzInfoException;
import rs.evvinor.globals.TipDokumentConfig;
import rs.evvinor.reports.PzReportManager;
import rs.evvinor.reports.engine.standard.PzDataSourceExtended;
import rs.evvinor.reports.engine.standard.PzResultSetDataSourceAdapter;
import rs.evvinor.sifarnici.gui.PzDialogKomintenti;
import rs.evvinor.sifarnici.gui.PzDialogRJ;
import rs.evvinor.swing.PzButton;
import rs.evvinor.swing.PzChoice;
import rs.evvinor.swing.PzComboBox;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.PzRadioGroup;
import rs.evvinor.swing.PzWorkerDialog;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;
import rs.evvinor.swing.fields.PzDateField;
import rs.evvinor.swing.fields.PzFieldIndikator;
import rs.evvinor.swing.fields.PzTextField;
import rs.evvinor.util.PzDateUtility;

public class PzDialogPregledKupovine extends PzDialog
{
	/**
	 * Both constants serve as the radio button labels and as the values that actionPerformed and
	 * showReports compare to choose the query and the report template.
	 */
	public static final String DETALJAN_PREGLED = "Detaljan pregled";
	public static final String ZBIRNI_PREGLED = "Zbirni pregled";


	private PzPanel pnlGlavni;
	private JPanel pnlButton;
	private PzPanel pnlFields;
	private JLabel lblPocetniDatum;
	private PzRadioGroup<String> panelRbs;
	private JPanel panelDatum;
	private PzTextField tfNaziv;
	private PzDateField dfKrajnjiDatum;
	private JLabel lblKrajnjiDatum;
	private PzDateField dfPocetniDatum;
	private PzFieldIndikator indSifra;
	private PzTextField tfSifra;
	private JLabel lblSifra;
	private PzButton btnPotvrdi;
	/**
	 * Set only by setEntity; supplies query parameter ?3 and the report title.
	 */
	private Komitent entKomitent;
	/**
	 * Holds the rows of the last query, read by done() and showReports; each new run closes the
	 * previous cursor before replacing it.
	 */
	private ScrollableCursor cursor=null;
	/**
	 * Each choice's value is a currency's oznValuta code; the empty value means amounts stay
	 * unconverted.
	 */
	private PzComboBox cbValuta;
	private PzPanel pnlValuta;

	/**
	 * initGUI must run first because postInit fills cbValuta, which initGUI creates.
	 */
	public PzDialogPregledKupovine(JFrame frame)
	{
		super(frame);
		initGUI();
		postInit();
	}


	/**
	 * Reads every Valuta row and adds one choice per currency, showing its naziv and holding its
	 * oznValuta code.
	 */
	private void postInit()
	{
		//u combo box dodajem valute koje postoje na sistemu
		Query q = PzEntityManager.getEm().createQuery("Select v from Valuta v");
		Iterator<Valuta> i= q.getResultList().iterator();

		// Added first so that it is the default selection: its empty value makes actionPerformed
		// skip the rate join and parameter ?4, and makes showReports label the amounts as Dinar.
		cbValuta.addItem(new PzChoice("", ""));

		while(i.hasNext())
		{
			Valuta v = i.next();

			cbValuta.addItem(new PzChoice(v.getNaziv(), v.getOznValuta()));
		}
	}

	@SuppressWarnings("serial")
	private void initGUI()
	{
		// Any failure while building the components goes to PzMysqlExceptionHandler and is not
		// rethrown, so the constructor still goes on to postInit.
		try
		{
			BorderLayout thisLayout = new BorderLayout();
			this.getContentPane().setLayout(thisLayout);
			this.setTitle("Pregled kupovine od proizvođača");
			{
				pnlGlavni = new PzPanel();
				pnlGlavni.setPaintGradient(true);
				{
					GridBagLayout pnlGlavniLayout = new GridBagLayout();
					this.getContentPane().add(pnlGlavni, BorderLayout.CENTER);
					// The field panel spans rows 0 to 2; only row 3, holding the button, has
					// weight, so it takes any extra height.
					pnlGlavniLayout.rowWeights = new double[] {0.0, 0.0, 0.0, 0.1};
					pnlGlavniLayout.rowHeights = new int[] {48, 48, 75, 7};
					pnlGlavniLayout.columnWeights = new double[] {0.1, 0.1, 0.1, 0.1};
					pnlGlavniLayout.columnWidths = new int[] {7, 7, 7, 7};
					pnlGlavni.setLayout(pnlGlavniLayout);
					pnlGlavni.setPreferredSize(new java.awt.Dimension(442, 197));

						{
							pnlButton = new JPanel();
							pnlGlavni.add(pnlButton, new GridBagConstraints(0, 3, 4, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
							pnlButton.setOpaque(false);

								{
									// pnlButton keeps the default layout of JPanel, so that layout
									// and the 130x35 preferred size place the button.
									btnPotvrdi = new PzButton();
									pnlButton.add(btnPotvrdi, new GridBagConstraints(1, 7, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 25, 0, 25), 0, 0));
									btnPotvrdi.setText("Potvrdi");
									btnPotvrdi.setBounds(195, 12, 133, 30);
									btnPotvrdi.setFont(new java.awt.Font("Tahoma",java.awt.Font.BOLD,12));
									btnPotvrdi.setIcon(new javax.swing.ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/analitike/resource/img/check.png")));
									btnPotvrdi.setPreferredSize(new java.awt.Dimension(130, 35));
									// actionPerformed acts only on this command, and the dialog
									// itself is the listener.
									btnPotvrdi.setActionCommand("potvrdi");
									btnPotvrdi.addActionListener(this);
								}
						}

						pnlFields = new PzPanel();
						
							GridBagLayout pnlFieldsLayout = new GridBagLayout();
							pnlGlavni.add(pnlFields, new GridBagConstraints(0, 0, 4, 3, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
							pnlFieldsLayout.rowWeights = new double[] {0.0, 0.0, 0.0, 0.0, 0.0, 0.1};
							pnlFieldsLayout.rowHeights = new int[] {21, 25, 14, 45, 38, 7};
							pnlFieldsLayout.columnWeights = new double[] {0.0, 0.0, 0.0, 0.0, 0.0, 0.1};
							pnlFieldsLayout.columnWidths = new int[] {32, 93, 114, 138, 125, 20};
							pnlFields.setLayout(pnlFieldsLayout);
							pnlFields.setOpaque(false);

								{
									lblSifra = new JLabel();
									pnlFields.add(lblSifra, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
									lblSifra.setText("Šifra proizvođača");
								}
								{
									tfSifra = new PzTextField();
									pnlFields.add(tfSifra, new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 5), 0, 0));
									tfSifra.setFKField(Komitent.class, PzDialogKomintenti.class, true, null);
								}
								{
									// The indicator and tfNaziv share grid cell (3,1); the
									// 20-pixel left inset on tfNaziv leaves room for the indicator
									// beside it.
									indSifra = new PzFieldIndikator();
									pnlFields.add(indSifra, new GridBagConstraints(3, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.VERTICAL, new Insets(0, 0, 0, 0), 0, 0));
								}
								{
									tfNaziv = new PzTextField();
									pnlFields.add(tfNaziv, new GridBagConstraints(3, 1, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 20, 0, 0), 0, 0));
									// Display only; setEntity writes the selected manufacturer's
									// name here.
									tfNaziv.setEditable(false);
									tfNaziv.setFocusable(false);
								}
								{
									panelDatum = new JPanel();
									GridBagLayout panelDatumLayout = new GridBagLayout();
									pnlFields.add(panelDatum, new GridBagConstraints(1, 3, 2, 2, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
									panelDatum.setBorder(BorderFactory.createTitledBorder("Period pregleda"));
									panelDatumLayout.rowWeights = new double[] {0.0, 0.0, 0.0, 0.1};
									panelDatumLayout.rowHeights = new int[] {5, 25, 25, 7};
									panelDatumLayout.columnWeights = new double[] {0.0, 0.0, 0.0, 0.1};
									panelDatumLayout.columnWidths = new int[] {54, 21, 90, 7};
									panelDatum.setLayout(panelDatumLayout);
									panelDatum.setOpaque(false);

										{
											lblPocetniDatum = new JLabel();
											panelDatum.add(lblPocetniDatum, new GridBagConstraints(0, 1, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
											lblPocetniDatum.setText("Početni datum");
										}

										{
											dfPocetniDatum = new PzDateField();
											panelDatum.add(dfPocetniDatum, new GridBagConstraints(2, 1, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
										}

										{
											lblKrajnjiDatum = new JLabel();
											panelDatum.add(lblKrajnjiDatum, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
											lblKrajnjiDatum.setText("Krajnji datum");
										}

										{
											dfKrajnjiDatum = new PzDateField();
											panelDatum.add(dfKrajnjiDatum, new GridBagConstraints(2, 2, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
										}
								}

								{
									// The selected value is one of the two constants; detailed
									// view is selected by default below.
									panelRbs = new PzRadioGroup<String>(new String[]{DETALJAN_PREGLED, ZBIRNI_PREGLED});

										BoxLayout panelRBsLayout = new BoxLayout(panelRbs, javax.swing.BoxLayout.Y_AXIS);
										panelRbs.setLayout(panelRBsLayout);
										pnlFields.add(panelRbs, new GridBagConstraints(3, 3, 1, 2, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
										panelRbs.setBorder(BorderFactory.createTitledBorder("Pregled"));
										panelRbs.setSelectedValue(DETALJAN_PREGLED);
										panelRbs.setOpaque(false);
								}

								pnlValuta = new PzPanel();
								GridBagLayout pnlValutaLayout = new GridBagLayout();
								pnlFields.add(pnlValuta, new GridBagConstraints(4, 3, 1, 2, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
								pnlValutaLayout.rowWeights = new double[] {0.1, 0.0, 0.1};
								pnlValutaLayout.rowHeights = new int[] {7, 25, 7};
								pnlValutaLayout.columnWeights = new double[] {0.0, 0.0, 0.1};
								pnlValutaLayout.columnWidths = new int[] {14, 90, 7};
								pnlValuta.setLayout(pnlValutaLayout);
								pnlValuta.setBorder(BorderFactory.createTitledBorder("Izbor strane valute"));
								pnlValuta.setOpaque(false);




								cbValuta = new PzComboBox();
								pnlValuta.add(cbValuta, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
						

				}
			}


			// Done after both components exist, so that the code field can report its state
			// through the indicator.
			tfSifra.setStateIndikator(indSifra);
			
			pack();
			// Called after pack, so the fixed 620x282 size replaces the packed size;
			// setResizable(false) keeps it.
			this.setSize(620, 282);
			this.setResizable(false);

			// Applies this class's resource map to the content pane's components once they all
			// exist.
			Application.getInstance().getContext().getResourceMap(this.getClass()).injectComponents(getContentPane());

		}
		catch (Exception e)
		{
			PzMysqlExceptionHandler.handle(this,e);
		}
	}

	

	@Override
	public void actionPerformed(ActionEvent e)
	{
		// The cast holds because btnPotvrdi is the only component here that registers this
		// listener.
		PzButton button = (PzButton)e.getSource();
		String actionCommand = button.getActionCommand();
		
		if(actionCommand.equals("potvrdi"))
		{
			// Captured as final so the worker thread and done() use the same manager; done()
			// closes it after each run.
			final EntityManager em = PzEntityManager.getEm();
			// The status dialog is hidden in done() on the no-data and error paths.
			PzWorkerDialog.showStatus("Molim, sačekajte...", this);

			SwingWorker<Object, Object> worker = new SwingWorker<Object, Object>()
			{
				@Override
				protected Object doInBackground() throws Exception
				{
					// Begun before the query and committed once the cursor is open; if
					// doInBackground throws first, done() finds the transaction still active and
					// rolls it back.
					em.getTransaction().begin();

					if(cursor!=null)
					{
						cursor.close();
					}
				
					// Both query templates use the same filters: documents d1 of the four invoice
					// types, not storno, archived, dated from ?1 to ?2, in an available work unit,
					// with an article whose proizvodjac is ?3. The ad2 subquery sums the
					// quantities of documents whose original is d1, matched on product and price.
					String upit="";
					Query q=null;
					String valuta=cbValuta.getSelectedChoice().getValue().toString();

					// The detailed query gives one row per article, price, rabat, document and
					// customer, with the column order noted beside each column. The summary query
					// gives one row per customer, with sums of rabat amounts for F and FR types,
					// the ad2 rabat, the value of ad1 quantities and the value of ad2 quantities.
					// Both queries sort by customer code.
					if(panelRbs.getSelectedValue().equals(DETALJAN_PREGLED))
					{
						//detaljna analiza - prodaja artikla iz racuna i fakture
						upit="SELECT "
								+ "ad1.sfrProizvod, " //0
								+ "ad1.naziv, " //1
								+ "sum(ad1.kolicina), " //2
								+ "sum(ad2.kolicina)," //3
								+ "ad1.prodCena%valuta%, " //4
								+ "ad1.procRabata, " //5
								+ "d1.datum, " //6
								+ "d1.oznDokumenta, " //7
								+ "d1.oznRj, " //8
								+ "k.sfrKomitent, " //9
								+ "k.naziv " //10
								+ "FROM Komitent pro, Artikal a, Radnajedinica rj,  (Dokument d1 INNER JOIN ArtikalDokument ad1 ON d1.idDok = ad1.idDok LEFT JOIN Komitent k ON d1.sfrKomitent = k.sfrKomitent%valutaF%) LEFT JOIN (SELECT d2.original, ad2.sfrProizvod, ad2.prodCena, sum(ad2.kolicina) AS kolicina FROM Dokument d2 INNER JOIN ArtikalDokument ad2 ON d2.idDok = ad2.idDok GROUP BY d2.original, ad2.sfrProizvod, ad2.prodCena) ad2 ON d1.idDok = ad2.original AND ad1.sfrProizvod = ad2.sfrProizvod AND ad1.prodCena = ad2.prodCena "
								+ "WHERE %valutaW%"
								+ " rj.oznRj = d1.oznRj and rj.oznOgranak = d1.oznOgranak and rj.oznRj IN (%listaRj%)"
								+ " and d1.tip IN ('%tipF%', '%tipFI%', '%tipFS%', '%tipFR%')"
								+ " AND d1.storno = 0 and d1.arhiviran = 1 "
								+ "AND d1.datum >= ?1 "
								+ "AND d1.datum <= ?2 "
								+ "AND ad1.sfrProizvod = a.sfrProizvod AND a.proizvodjac = pro.sfrKomitent AND pro.sfrKomitent = ?3 "
								+ "GROUP BY "
								+ "ad1.sfrProizvod, "
								+ "ad1.naziv, "
								+ "ad1.prodCena, "
								+ "ad1.procRabata, "
								+ "d1.datum, "
								+ "d1.oznDokumenta, "
								+ "d1.oznRj, "
								+ "k.sfrKomitent, "
								+ "k.naziv "
								+ "%valutaG% "
								+ "ORDER BY k.sfrKomitent ";

					}
					else if (panelRbs.getSelectedValue().equals(ZBIRNI_PREGLED))
					{
						//zbirna analiza - ukupna prodaja po kupcu
						upit= "SELECT "
								+ "k.sfrKomitent, " //0
								+ "k.naziv, " //1
								+ "sum(" //2
								+ "CASE WHEN (d1.tip = '%tipF%' or d1.tip = '%tipFR%') THEN ((ad1.prodCena*ad1.procRabata/100)*ad1.kolicina)%valuta% ELSE 0 END), " // cena racuna
								+ "sum(" //3
								+ "coalesce(ad2.rabat, 0)%valuta%), " //cena fakture
								+ "sum((ad1.prodCena*ad1.kolicina)%valuta%), " //4
								+ "sum((ad1.prodCena*ad2.kolicina)%valuta%) " //5 UKUPNO
								+ "FROM "
								+ "Komitent pro, " 
								+ "Artikal a, " 
								+ "Radnajedinica rj, " 
								+ "(Dokument d1 INNER JOIN ArtikalDokument ad1 ON d1.idDok = ad1.idDok LEFT JOIN Komitent k ON d1.sfrKomitent = k.sfrKomitent%valutaF% ) LEFT JOIN (SELECT d2.original, ad2.sfrProizvod, ad2.prodCena, sum(ad2.kolicina) AS kolicina, sum(CASE WHEN (d2.tip = '%tipF%' or d2.tip = '%tipFR%') THEN (ad2.prodCena*ad2.procRabata/100)*ad2.kolicina ELSE 0 END) AS rabat "
								+ "FROM Dokument d2 INNER JOIN ArtikalDokument ad2 ON d2.idDok = ad2.idDok GROUP BY d2.original, ad2.sfrProizvod, ad2.prodCena) ad2 ON d1.idDok = ad2.original AND ad1.sfrProizvod = ad2.sfrProizvod AND ad1.prodCena = ad2.prodCena "
								+ "WHERE " 
								+ "%valutaW%"
								+ " d1.datum >= ?1 AND d1.datum <= ?2"
								+ " and rj.oznRj = d1.oznRj and rj.oznOgranak = d1.oznOgranak and rj.oznRj IN (%listaRj%)"
								+ " and d1.tip IN ('%tipF%', '%tipFI%', '%tipFS%', '%tipFR%')"
								+ " AND d1.storno = 0 and d1.arhiviran = 1 "
								+ "AND ad1.sfrProizvod = a.sfrProizvod AND a.proizvodjac = pro.sfrKomitent AND pro.sfrKomitent = ?3 "
								+ "GROUP BY "
								+ "k.sfrKomitent, "
								+ "k.naziv "
								+"ORDER BY k.sfrKomitent";

					}

					//resetovanje vrednosti %valuta%--- moze ili za srednji kurs ili ne
					upit=upit.replace("%valuta%", valuta.equals("")?" ":"*kurs.jedinica/kurs.srednji");
					// When a currency is chosen, every money expression is multiplied by
					// kurs.jedinica/kurs.srednji, so the rate must join each row. For example, a
					// price of 1170 with srednji 117 and jedinica 1 gives 10. The detailed query
					// shows the converted price without an aggregate, so the rate columns are
					// added to GROUP BY. The summary query has no %valutaG%.
					upit=upit.replace("%valutaG%", valuta.equals("")?" ":", kurs.srednji, kurs.jedinica ");
					// The rate is matched on the document's datPrometa with an INNER JOIN, so when
					// a currency is chosen, documents with no rate for that date drop out of the
					// result.
					upit=upit.replace("%valutaF%", valuta.equals("")?" ":" INNER JOIN Kurs kurs ON kurs.datum = d1.datPrometa");
					// When a currency is chosen, the condition ends in "and" so the template's
					// first WHERE condition follows it; otherwise a blank leaves the WHERE clause
					// starting with that condition.
					upit=upit.replace("%valutaW%", valuta.equals("")?" ":" kurs.oznValuta=?4 and");


					// An empty list would leave "IN ()" in the SQL, so the run stops with an info
					// message, which done() receives through get().
					if(PzDialogRJ.getAvaliableRjString().equals(""))
					{
						throw new PzInfoException("Informacija! Došlo je do greške prilikom dobavljanja liste dostupnih radnih jedinica! Pokušajte ponovo!");
					}


					//prosledjivanje radnih jedinica
					upit=upit.replace("%listaRj%", PzDialogRJ.getAvaliableRjString());

					//resetovanje tipova faktura
					upit=upit.replace("%tipF%", TipDokumentConfig.get().FAKTURA);
					// Each placeholder ends in %, so replacing %tipF% does not touch %tipFI%,
					// %tipFR% or %tipFS%, whatever the order of the replacements.
					upit=upit.replace("%tipFI%", TipDokumentConfig.get().FISKALNI_IZVESTAJ);
					upit=upit.replace("%tipFR%", TipDokumentConfig.get().FISKALNI_RACUN);
					upit=upit.replace("%tipFS%", TipDokumentConfig.get().FAKTURA_SERVISA);

			

					// A native query with positional parameters that match ?1 to ?4 in the
					// template.
					q=em.createNativeQuery(upit);
					// Both dates are bound as text made from the date fields' values.
					q.setParameter(1, dfPocetniDatum.getVal().toString());
					q.setParameter(2, dfKrajnjiDatum.getVal().toString());
					q.setParameter(3, entKomitent.getSfrKomitent());
					// ?4 appears in the SQL only when %valutaW% was filled, so it is bound only in
					// that case.
					if(!valuta.equals(""))
					{
						q.setParameter(4, valuta);
					}
					// With this EclipseLink hint, getSingleResult returns a ScrollableCursor over
					// the rows and not a list of rows.
					q.setHint("eclipselink.cursor.scrollable", "True");

					cursor = (ScrollableCursor) q.getSingleResult();     



					System.out.println("Kursor je nasao faktura"+cursor.size());
					em.getTransaction().commit();

					return null;
				}

				@Override
				protected void done()
				{
					try
					{
						get();

						// get() rethrows any exception from doInBackground, wrapped in
						// ExecutionException, so a failed query reaches the catch block before the
						// cursor is read.
						if(cursor.size()==0)
						{
							JOptionPane.showMessageDialog(PzDialogPregledKupovine.this.getParent(), "Nema podataka za prikazivanje", "Informacija", JOptionPane.INFORMATION_MESSAGE);
							PzWorkerDialog.hideStatus();
							return;
						}

						//display reports for selected clients in selected date duration
						showReports();
					}
					catch (Exception e)
					{
						PzMysqlExceptionHandler.handle(PzDialogPregledKupovine.this,e);
						PzWorkerDialog.hideStatus();
					}
					finally
					{
						// Still active only if doInBackground failed before its commit; the entity
						// manager is closed in every case.
						if(em.getTransaction().isActive())
						{
							em.getTransaction().rollback();
						}
						em.close();
					}
				}
			};

			worker.execute();
		}
	}

	/**
	 * The data list gets the company object from PzFirma, and the data source combines that list
	 * with the cursor rows. The report template depends on the view type, and the parameters carry
	 * the titles, today's date and the currency label.
	 */
	private void showReports() throws Exception
	{
		List<Object>						data		= new Vector<Object>();
		Date								today		= PzDateUtility.getCurrentDate();
		PzDataSourceExtended				ds			= new PzDataSourceExtended(data, cursor);
		ds.setAdapter(new PzResultSetDataSourceAdapter());
		String								title		= "PREGLED PRODAJE OD PROIZVOĐAČA: [ "+ entKomitent.getSfrKomitent() + " ] " + entKomitent.getNaziv();
		String								subtitle	= "Period: " + PzDateUtility.formatDate(dfPocetniDatum.getVal()) + " do " + PzDateUtility.formatDate(dfKrajnjiDatum.getVal());
		String 								fname		= "";
		// With the empty currency choice the label reads Dinar; otherwise it uses the chosen
		// currency's display text.
		String valuta= "Vrednosti su izražene u valuti: " + (cbValuta.getSelectedChoice().getValue().equals("") ? "Dinar" : cbValuta.getSelectedChoice().getText()); 

		//izgled praznog izvestaja zavisi da li je pregled prvog ili drugog tipa
		if(panelRbs.getSelectedValue().equals(DETALJAN_PREGLED))
		{
			// Template for the detailed view.
			fname = "rs/evvinor/analitike/resource/reports/compiled/pregled.prodaje.kupcu.jasper";
		}
		else
		{
			// Template for the summary view.
			fname = "rs/evvinor/analitike/resource/reports/compiled/pregled.prodaje.kupcu.zbirno.jasper";
		}

		Map<String, Object>					params		= new HashMap<String, Object>();

		params.put("title", title);
		params.put("subtitle", subtitle);
		params.put("datum", today);
		params.put("reklama", "");
		params.put("pretraga", "Kupac");
		params.put("valuta",valuta);

		data.add(PzFirma.getFirma());

	
		// The report file is loaded from the classpath through this class's class loader.
		PzReportManager.createAndShowReport(this, ds, getClass().getClassLoader().getResource(fname), params, title);
	}

	/**
	 * Only a Komitent is accepted: it becomes the manufacturer for the query and fills the code
	 * and name fields; any other entity type is ignored.
	 */
	public void setEntity(PzEntity entity, Component component)
	{

		if (entity instanceof Komitent)
		{
			entKomitent = (Komitent) entity;

			if (entKomitent != null)
			{
				tfSifra.setVal(entKomitent.getSfrKomitent());
				tfNaziv.setVal(entKomitent.getNaziv());
			}
		}
	}

	/**
	 * Returns an instance made by the constructor with an empty body, so no components are built
	 * and no currencies are loaded.
	 */
	public static Object getGUIBuilderInstance()
  {
  	return new PzDialogPregledKupovine(false);
  }

	public PzDialogPregledKupovine(Boolean initGUI)
	{
	}

	/**
	 * Closes the last cursor and clears the field, so a later call does not close it again.
	 */
	@Override
	public void dispose()
	{
		if(cursor!=null)
		{
			cursor.close();
			cursor=null;
		}
		super.dispose();
	}
}

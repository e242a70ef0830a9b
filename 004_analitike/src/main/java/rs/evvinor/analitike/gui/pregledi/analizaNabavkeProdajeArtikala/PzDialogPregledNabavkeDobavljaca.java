/*
 * Builds a dialog that reports what one supplier delivered over a date range, optionally for one
 * warehouse and converted into a chosen foreign currency. The constructor lays out the widgets and
 * then loads the currency list, and setEntity records the chosen supplier. On confirm,
 * actionPerformed validates the form, may ask for a warehouse, and runs a native SQL query in a
 * SwingWorker, which leaves the rows in a scrollable cursor. The worker's done step then passes
 * that cursor to showReports, which opens a Jasper report. The cursor, the supplier and the
 * warehouse are fields shared by the event thread and the worker; the cursor is closed before each
 * new query and when the dialog is disposed.
 */
package rs.evvinor.analitike.gui.pregledi.analizaNabavkeProdajeArtikala;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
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
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingWorker;

import org.eclipse.persistence.queries.ScrollableCursor;

import rs.evvinor.db.PzEntity;
import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.commons.PzFirma;
import rs.evvinor.db.entity.Komitent;
import rs.evvinor.db.entity.Radnajedinica;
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

public class PzDialogPregledNabavkeDobavljaca extends PzDialog {
	private static final long serialVersionUID = -6993936210874424791L;
	/**
	 * These four labels also serve as the radio values that the query and report code compare
	 * against, so changing the text changes both what is shown and what is matched.
	 */
	private static final String SVI_MAGACINI = "Svi magacini";
	private static final String ODREDJENI_MAGACIN = "Određeni magacin";
	private static final String DETALJNO = "Detaljni pregled";
	private static final String ZBIRNO = "Zbirni pregled";

	private PzPanel mainPanel;
	private JLabel lblSifra;
	private PzTextField tfSifra;
	private PzTextField tfNaziv;
	private PzTextField tfRj;
	private JLabel lblPocetni;
	private JButton btnPotvrdi;
	private PzRadioGroup<String> panelRbs1;
	private PzDateField dfKrajnji;
	private PzDateField dfPocetni;
	private JLabel lblKrajnji;
	private PzPanel pnlPeriod;
	private PzTextField tfNazivRj;
	private JLabel lblRj;
	private PzFieldIndikator indSifra;
	private PzRadioGroup<String> panelRbs2;
	private PzPanel pnlValute;
	private PzComboBox cbValute;

	/**
	 * Read by the worker and by showReports for the supplier code and name, so it must be set
	 * before the user confirms.
	 */
	private Komitent entKomitent;
	/**
	 * Holds the rows of the most recent query; it is replaced on each run and read by done and
	 * showReports afterwards.
	 */
	private ScrollableCursor cursor;
	/**
	 * Assigned only when the specific-warehouse option is chosen, and read only under that same
	 * option.
	 */
	private Radnajedinica rj;

	public PzDialogPregledNabavkeDobavljaca(JFrame frame) {
		super(frame);
		initGUI();
		postInit();
	}

	/**
	 * Must run after initGUI, because it fills cbValute, which initGUI creates.
	 */
	private void postInit() {
		// ucitaj element valuta u combo box
		Query q = PzEntityManager.getEm().createQuery("Select v from Valuta v");
		Iterator<Valuta> i = q.getResultList().iterator();

		// The leading blank choice has an empty value, and the query code treats that as no
		// currency: it skips the Kurs join and the conversion.
		cbValute.addItem(new PzChoice("", ""));
		while (i.hasNext()) {
			Valuta v = i.next();
			// The name is shown to the user, and the oznValuta code becomes the value that is
			// bound to kurs.oznValuta in the query.
			cbValute.addItem(new PzChoice(v.getNaziv(), v.getOznValuta()));
		}

		tfSifra.requestFocusInWindow();
	}

	/**
	 * Lays out a grid of four rows and six columns, with the period, warehouse-origin and layout
	 * groups on the third row and the confirm button on the last. Any exception is passed to the
	 * shared handler rather than thrown.
	 */
	private void initGUI() {
		try {
			BorderLayout thisLayout = new BorderLayout();
			getContentPane().setLayout(thisLayout);
			setTitle("Pregled nabavke od dobavljača");
			{
				mainPanel = new PzPanel();
				mainPanel.setPaintGradient(true);
				getContentPane().add(mainPanel, BorderLayout.CENTER);

				GridBagLayout mainPanelLayout = new GridBagLayout();
				// The last row and the last column carry the weight, so extra space goes below the
				// button and to the right, and the fields above keep their size.
				mainPanelLayout.rowWeights = new double[] { 0.0, 0.0, 0.0,
						0.1 };
				mainPanelLayout.rowHeights = new int[] { 7, 7, 7, 7 };
				mainPanelLayout.columnWeights = new double[] { 0.0, 0.0, 0.0,
						0.0, 0.0, 0.1 };
				mainPanelLayout.columnWidths = new int[] { 130, 149, 133, 124,
						137, 20 };
				mainPanel.setLayout(mainPanelLayout);
				{
					lblSifra = new JLabel();
					mainPanel.add(lblSifra, new GridBagConstraints(0, 0, 1, 1,
							0.0, 0.0, GridBagConstraints.CENTER,
							GridBagConstraints.BOTH, new Insets(10, 10, 3, 0),
							0, 0));
					lblSifra.setText("Šifra dobavljača");
				}
				{
					tfSifra = new PzTextField();
					mainPanel.add(tfSifra, new GridBagConstraints(1, 0, 1, 1,
							0.0, 0.0, GridBagConstraints.CENTER,
							GridBagConstraints.BOTH, new Insets(10, 0, 3, 25),
							0, 0));
					// Configures the code field as a foreign-key field for Komitent, with
					// PzDialogKomintenti passed as its picker dialog.
					tfSifra.setFKField(Komitent.class,
							PzDialogKomintenti.class, true, null);
				}
				{
					indSifra = new PzFieldIndikator();
					// Shares cell (1,0) with tfSifra but is anchored EAST; the 25-pixel right
					// inset on tfSifra leaves it room.
					mainPanel.add(indSifra, new GridBagConstraints(1, 0, 1, 1,
							0.0, 0.0, GridBagConstraints.EAST,
							GridBagConstraints.VERTICAL, new Insets(10, 0, 3,
									5), 0, 0));
				}
				{
					tfNaziv = new PzTextField();
					mainPanel.add(tfNaziv, new GridBagConstraints(2, 0, 2, 1,
							0.0, 0.0, GridBagConstraints.CENTER,
							GridBagConstraints.BOTH, new Insets(10, 0, 3, 0),
							0, 0));
					// The supplier name is read-only here; setEntity fills it.
					tfNaziv.setEditable(false);
					tfNaziv.setFocusable(false);
				}
				{
					lblRj = new JLabel();
					mainPanel.add(lblRj, new GridBagConstraints(0, 1, 1, 1,
							0.0, 0.0, GridBagConstraints.CENTER,
							GridBagConstraints.BOTH, new Insets(0, 10, 3, 0),
							0, 0));
					lblRj.setText("Radna jedinica");
				}
				{
					tfRj = new PzTextField();
					mainPanel.add(tfRj, new GridBagConstraints(1, 1, 1, 1,
							0.0, 0.0, GridBagConstraints.CENTER,
							GridBagConstraints.BOTH, new Insets(0, 0, 3, 25),
							0, 0));
					tfRj.setEditable(false);
					tfRj.setFocusable(false);
				}
				{
					tfNazivRj = new PzTextField();
					mainPanel.add(tfNazivRj, new GridBagConstraints(2, 1, 2, 1,
							0.0, 0.0, GridBagConstraints.CENTER,
							GridBagConstraints.BOTH, new Insets(0, 0, 3, 0), 0,
							0));
					tfNazivRj.setEditable(false);
					tfNazivRj.setFocusable(false);
				}
				{
					pnlPeriod = new PzPanel();
					GridBagLayout pnlPeriodLayout = new GridBagLayout();
					mainPanel.add(pnlPeriod, new GridBagConstraints(0, 2, 2, 1,
							0.0, 0.0, GridBagConstraints.CENTER,
							GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0,
							0));
					pnlPeriodLayout.rowWeights = new double[] { 0.0, 0.0 };
					pnlPeriodLayout.rowHeights = new int[] { 7, 7 };
					pnlPeriodLayout.columnWeights = new double[] { 0.0, 0.1 };
					pnlPeriodLayout.columnWidths = new int[] { 101, 7 };
					pnlPeriod.setLayout(pnlPeriodLayout);
					pnlPeriod.setBorder(BorderFactory
							.createTitledBorder("Period pregleda"));
					pnlPeriod.setOpaque(false);
					{
						lblPocetni = new JLabel();
						pnlPeriod.add(lblPocetni, new GridBagConstraints(0, 0,
								1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
								GridBagConstraints.BOTH, new Insets(0, 5, 3, 0),
								0, 0));
						lblPocetni.setText("Početni datum");
					}
					{
						lblKrajnji = new JLabel();
						pnlPeriod.add(lblKrajnji, new GridBagConstraints(0, 1,
								1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
								GridBagConstraints.BOTH, new Insets(0, 5, 3, 0),
								0, 0));
						lblKrajnji.setText("Krajnji datum");
					}
					{
						dfPocetni = new PzDateField();
						pnlPeriod.add(dfPocetni, new GridBagConstraints(1, 0,
								1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
								GridBagConstraints.BOTH, new Insets(0, 0, 3,
										20), 0, 0));
					}
					{
						dfKrajnji = new PzDateField();
						pnlPeriod.add(dfKrajnji, new GridBagConstraints(1, 1,
								1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
								GridBagConstraints.BOTH, new Insets(0, 0, 3,
										20), 0, 0));
					}
				}
				{
					// The selection starts as all warehouses; choosing the specific one makes
					// actionPerformed open the warehouse picker.
					panelRbs1 = new PzRadioGroup<String>(SVI_MAGACINI,
							ODREDJENI_MAGACIN);
					BoxLayout panelRbs1Layout = new BoxLayout(panelRbs1,
							BoxLayout.Y_AXIS);
					panelRbs1.setLayout(panelRbs1Layout);
					mainPanel.add(panelRbs1, new GridBagConstraints(2, 2, 1, 1,
							0.0, 0.0, GridBagConstraints.CENTER,
							GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0,
							0));
					panelRbs1.setBorder(BorderFactory
							.createTitledBorder("Poreklo podataka"));

					panelRbs1.setSelectedValue(SVI_MAGACINI);
					panelRbs1.setOpaque(false);
				}
				{
					panelRbs2 = new PzRadioGroup<String>(DETALJNO, ZBIRNO);
					BoxLayout panelRbs2Layout = new BoxLayout(panelRbs2,
							BoxLayout.Y_AXIS);
					panelRbs2.setLayout(panelRbs2Layout);
					mainPanel.add(panelRbs2, new GridBagConstraints(3, 2, 1, 1,
							0.0, 0.0, GridBagConstraints.CENTER,
							GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0,
							0));
					panelRbs2.setBorder(BorderFactory
							.createTitledBorder("Izgled informacije"));
					panelRbs2.setSelectedValue(DETALJNO);
					panelRbs2.setOpaque(false);
				}
				{
					pnlValute = new PzPanel();
					GridBagLayout pnlValuteLayout = new GridBagLayout();
					// Spans column 4 over rows 0 and 1, next to the supplier and warehouse rows.
					mainPanel.add(pnlValute, new GridBagConstraints(4, 0, 1,
							2, 0.0, 0.0, GridBagConstraints.CENTER,
							GridBagConstraints.BOTH, new Insets(0, 10, 3, 0), 0,
							0));
					pnlValute.setBorder(BorderFactory
							.createTitledBorder("Izbor strane valute"));
					pnlValute.setOpaque(false);
					pnlValuteLayout.rowWeights = new double[] { 0.1, 0.1, 0.1 };
					pnlValuteLayout.rowHeights = new int[] { 7, 7, 7 };
					pnlValuteLayout.columnWeights = new double[] { 0.1, 0.1,
							0.1 };
					pnlValuteLayout.columnWidths = new int[] { 7, 7, 7 };
					pnlValute.setLayout(pnlValuteLayout);
					{
						cbValute = new PzComboBox();
						pnlValute.add(cbValute, new GridBagConstraints(0, 1, 3,
								1, 0.0, 0.0, GridBagConstraints.CENTER,
								GridBagConstraints.BOTH, new Insets(0, 0, 0, 0),
								0, 0));
					}
				}
				{
					btnPotvrdi = new PzButton();
					mainPanel.add(btnPotvrdi, new GridBagConstraints(2, 3, 1,
							1, 0.0, 0.0, GridBagConstraints.WEST,
							GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0,
							0));
					btnPotvrdi.setBounds(195, 12, 150, 30);
					btnPotvrdi.setText("Potvrdi");
					btnPotvrdi.setFont(new java.awt.Font("Tahoma", java.awt.Font.BOLD, 12));
					btnPotvrdi
							.setIcon(new ImageIcon(
									getClass()
											.getClassLoader()
											.getResource(
													"rs/evvinor/analitike/resource/img/check.png")));
					// actionPerformed acts only when the command is exactly "potvrdi", and the
					// dialog itself is the listener.
					btnPotvrdi.setActionCommand("potvrdi");
					btnPotvrdi.addActionListener(this);
				}
			}

			// Ties the indicator to the code field; this runs after both exist.
			tfSifra.setStateIndikator(indSifra);

			pack();
			// Replaces the packed size with a fixed window size.
			this.setSize(745, 227);

		} catch (Exception e) {

			PzMysqlExceptionHandler.handle(this, e);
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {

		if (!mainPanel.validateForm(true))
			return;

		PzButton button = (PzButton) e.getSource();

		String actionCommand = button.getActionCommand();

		try {
			if (actionCommand.equals("potvrdi")) {

				if (panelRbs1.getSelectedValue().equals(ODREDJENI_MAGACIN)) {
					// A null result ends the action before any status dialog or query.
					rj = PzDialogRJ.getRJ(this);
					if (rj == null) {
						return;
					}

				}

				// The list is pasted as raw text into IN (...), not bound as a parameter; an empty
				// list aborts with an info message before any database work.
				final String listaRj = PzDialogRJ.getAvaliableRjString();

				if (listaRj.equals(""))
					throw new PzInfoException(
							"Informacija! Došlo je do greške prilikom dobavljanja liste dostupnih radnih jedinica! Pokušajte ponovo!");

				// Captured for the worker, which uses it to begin and commit; done() rolls it back
				// if needed and closes it.
				final EntityManager em = PzEntityManager.getEm();

				// Shown here and hidden in done's finally block; SwingWorker calls done even when
				// doInBackground throws, so the dialog is always hidden.
				PzWorkerDialog.showStatus("Molim, sačekajte...", this);

				SwingWorker<Object, Object> worker = new SwingWorker<Object, Object>() {

					@Override
					protected Object doInBackground() throws Exception {
						// The transaction covers building the query and opening the cursor, and
						// commits only after cursor.size() succeeds.
						em.getTransaction().begin();
						String upit = "";
						Query q = null;
						List<Object> parametri = new ArrayList<Object>();
						// Releases the previous result before the field is overwritten by the new
						// cursor.
						if (cursor != null)
							cursor.close();


							String valuta = cbValute.getSelectedChoice()
									.getValue().toString();

							// The detailed query returns one row per product, price, discount and
							// document. The LEFT JOIN subquery sums the quantities of documents
							// whose original points at d1 with the same product and price, and
							// that column is null when none exist.
							if (panelRbs2.getSelectedValue().equals(DETALJNO)) {
								upit = "SELECT ad1.sfrProizvod, ad1.naziv, sum(ad1.kolicina), "
										+ "sum(ad2.kolicina),ad1.nabCena%valuta%, ad1.procRabata, d1.oznDokumenta FROM "
										+ "Radnajedinica rj,  (Dokument d1 INNER JOIN ArtikalDokument ad1 ON "
										+ "d1.idDok = ad1.idDok %valutaF%) LEFT JOIN "
										+ "(SELECT d2.original, ad2.sfrProizvod, ad2.nabCena, sum(ad2.kolicina) AS kolicina FROM Dokument d2 INNER JOIN ArtikalDokument ad2 ON "
										+ "d2.idDok = ad2.idDok GROUP BY d2.original, ad2.sfrProizvod, ad2.nabCena) ad2 ON "
										+ "d1.idDok = ad2.original AND ad1.sfrProizvod = ad2.sfrProizvod "
										+ "AND ad1.nabCena = ad2.nabCena "
										+ "WHERE %valutaW% d1.oznRj = rj.oznRj AND d1.oznOgranak = rj.oznOgranak "
										+ "AND d1.tip IN ('%tipK%') AND rj.oznRj IN (%listaRj%) "
										+ "and d1.storno = 0 and d1.arhiviran = 1 "
										+ "AND d1.sfrKomitent = ? AND d1.datum >= ? "
										+ "AND d1.datum<= ? ";

									if (panelRbs1.getSelectedValue().equals(
											ODREDJENI_MAGACIN)) {
										// These placeholders come after the date ones, so their
										// values are added last.
										upit += " and rj.oznRj=? and rj.oznOgranak=? ";
									}
									// Binding is by position, so this list must follow the order
									// of the ? marks. The %valutaW% text comes first in WHERE, so
									// the currency goes first. Example with a currency and one
									// warehouse: 1 currency, 2 supplier, 3 start, 4 end, 5 oznRj,
									// 6 oznOgranak; with neither, supplier, start and end become 1
									// to 3.
									if (!valuta.equals(""))
										parametri.add(valuta);
									parametri.add(entKomitent.getSfrKomitent());
									parametri.add(dfPocetni.getVal().toString());
									parametri.add(dfKrajnji.getVal().toString());
									if (panelRbs1.getSelectedValue().equals(
											ODREDJENI_MAGACIN)) {
										parametri.add(rj.getId().getOznRj());
										parametri.add(rj.getId().getOznOgranak());
									}

									// The detailed select uses kolicina and, when converting, the
									// rate columns without aggregating them, so they also appear
									// here; %valutaG% adds the rate columns only when a currency
									// is chosen.
									upit += " GROUP BY ad1.sfrProizvod, ad1.sfrSort, ad1.naziv, ad1.kolicina, ad1.nabCena, "
											+ "ad1.procRabata, d1.oznDokumenta %valutaG%  ORDER BY ad1.sfrSort";

									// The conversion is nabCena * jedinica / srednji. For example,
									// 1200 * 1 / 117.5 ≈ 10.21.
									upit = upit
											.replace(
													"%valuta%",
													valuta.equals("") ? " "
															: "*kurs.jedinica/kurs.srednji");
									upit = upit
											.replace(
													"%valutaG%",
													valuta.equals("") ? " "
															: ", kurs.srednji, kurs.jedinica");
									// The join on datPrometa, together with the kurs.oznValuta
									// filter, ties each document to the rate rows for its
									// transaction date in the chosen currency; documents with no
									// such rate drop out of the inner join.
									upit = upit
											.replace(
													"%valutaF%",
													valuta.equals("") ? " "
															: " INNER JOIN Kurs kurs ON kurs.datum = d1.datPrometa");
									upit = upit
											.replace(
													"%valutaW%",
													valuta.equals("") ? " "
															: " kurs.oznValuta=? and ");
									// listaRj is substituted as raw text, which is why it was
									// checked for emptiness earlier.
									upit = upit.replace("%listaRj%", listaRj);

									// The document type comes from configuration and is placed
									// inside the quotes of IN ('...'), so only that one type is
									// read.
									upit = upit.replace("%tipK%",
											TipDokumentConfig.get().KALKULACIJA);

							} else if (panelRbs2.getSelectedValue().equals(ZBIRNO)) {
								// The summary query sums quantity times price, converted per row,
								// per product, so the rate columns need no GROUP BY entry.
								upit = "SELECT ad1.sfrProizvod, ad1.naziv, sum(ad1.kolicina), "
										+ "sum(ad2.kolicina), sum(ad1.kolicina*ad1.nabCena%valuta%), "
										+ "sum(ad2.iznos%valuta%) FROM "
										+ "Radnajedinica rj,  (Dokument d1 INNER JOIN ArtikalDokument ad1 ON "
										+ "d1.idDok = ad1.idDok %valutaF%) LEFT JOIN "
										+ "(SELECT d2.original, ad2.sfrProizvod, ad2.nabCena, sum(ad2.kolicina) AS kolicina, sum(ad2.kolicina*ad2.nabCena) AS iznos FROM Dokument d2 INNER JOIN ArtikalDokument ad2 ON "
										+ "d2.idDok = ad2.idDok GROUP BY d2.original, ad2.sfrProizvod, ad2.nabCena) ad2 ON "
										+ "d1.idDok = ad2.original AND ad1.sfrProizvod = ad2.sfrProizvod "
										+ "AND ad1.nabCena = ad2.nabCena "
										+ "WHERE %valutaW% d1.oznRj = rj.oznRj AND d1.oznOgranak = rj.oznOgranak "
										+ "AND d1.tip IN ('%tipK%') AND rj.oznRj IN (%listaRj%) "
										+ "and d1.storno = 0 and d1.arhiviran = 1 "
										+ "AND d1.datum>=?  AND d1.datum<=? AND d1.sfrKomitent ="
										+ " ?";

									// In the summary text the dates come before the supplier, so
									// the parameters below are added in that order; the currency
									// still goes first and the warehouse pair last.
									if (panelRbs1.getSelectedValue().equals(
											ODREDJENI_MAGACIN)) {
										upit += " and rj.oznRj=? and rj.oznOgranak=? ";
									}
									if (!valuta.equals(""))
										parametri.add(valuta);
									parametri.add(dfPocetni.getVal().toString());
									parametri.add(dfKrajnji.getVal().toString());
									parametri.add(entKomitent.getSfrKomitent());
									if (panelRbs1.getSelectedValue().equals(
											ODREDJENI_MAGACIN)) {
										parametri.add(rj.getId().getOznRj());
										parametri.add(rj.getId().getOznOgranak());
									}

									upit += " GROUP BY ad1.sfrProizvod, ad1.sfrSort, ad1.naziv"
											+ " ORDER BY ad1.sfrSort";

									upit = upit
											.replace(
													"%valuta%",
													valuta.equals("") ? " "
															: "*kurs.jedinica/kurs.srednji");
									upit = upit
											.replace(
													"%valutaF%",
													valuta.equals("") ? " "
															: " INNER JOIN Kurs kurs ON kurs.datum = d1.datPrometa");
									upit = upit
											.replace(
													"%valutaW%",
													valuta.equals("") ? " "
															: " kurs.oznValuta=? and ");

									// The list is fetched again here for the summary query rather
									// than reusing listaRj.
									upit = upit.replace("%listaRj%",
											PzDialogRJ.getAvaliableRjString());

									upit = upit.replace("%tipK%",
											TipDokumentConfig.get().KALKULACIJA);
											upit = upit.replace("%listaRj%", listaRj);

							}
						// Native SQL, so the table and column names must match the database
						// schema, not entity fields.
						q = em.createNativeQuery(upit);
						for (int i = 0; i < parametri.size(); i++) {
							// JPA positional parameters start at 1, hence i + 1.
							q.setParameter(i + 1, parametri.get(i));
						}
						// With this EclipseLink hint, getSingleResult returns a ScrollableCursor
						// over the rows instead of loading a full list.
						q.setHint("eclipselink.cursor.scrollable", "True");

						cursor = (ScrollableCursor) q.getSingleResult();
						
						System.out.println("Kursor je nasao faktura"
								+ cursor.size());
						em.getTransaction().commit();
						return null;
					}

					@Override
					protected void done() {
						try {
							get();
							if (cursor.size() == 0) {
								JOptionPane.showMessageDialog(getParent(),
										"Nema podataka za prikazivanje",
										"Informacija",
										JOptionPane.INFORMATION_MESSAGE);
								return;
							}

							showReports();

						} catch (Exception e) {
							PzMysqlExceptionHandler.handle(
									PzDialogPregledNabavkeDobavljaca.this, e);
						} finally {
							// A rollback happens only when commit was not reached; the entity
							// manager is closed on every path.
							if (em.getTransaction().isActive())
								em.getTransaction().rollback();
							em.close();
							PzWorkerDialog.hideStatus();
						}
					}
				};

				worker.execute();

			}

		} catch (Exception e1) {
			PzMysqlExceptionHandler.handle(this, e1);
		}
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	private void showReports() throws Exception {
		List<Object> data = new Vector();

		Date today = PzDateUtility.getCurrentDate();

		String title = "";
		String subtitle = "";
		String valuta = "";
		String fname = "";

		// The firm record is added to data after this constructor runs; the same list object is
		// passed in.
		PzDataSourceExtended ds = new PzDataSourceExtended(data, cursor);
		ds.setAdapter(new PzResultSetDataSourceAdapter());

		title = "PREGLED NABAVKE ARTIKALA OD DOBAVLJAČA: [ "
				+ entKomitent.getSfrKomitent() + " ] "
				+ this.entKomitent.getNaziv();
		subtitle = "u periodu od "
				+ PzDateUtility.formatDate(dfPocetni.getVal()) + " do "
				+ PzDateUtility.formatDate(dfKrajnji.getVal());
		// A blank currency choice labels the values as Dinar; otherwise the chosen currency's name
		// is used.
		valuta = "Vrednosti su izražene u valuti: "
				+ (cbValute.getSelectedChoice().getValue().equals("") ? "Dinar"
						: cbValute.getSelectedChoice().getText());

		// Any selection other than detailed uses the second report file.
		if (panelRbs2.getSelectedValue().equals(DETALJNO)) {

			fname = "rs/evvinor/analitike/resource/reports/compiled/nabavka.dobavljaca.detaljno.jasper";

		} else {

			fname = "rs/evvinor/analitike/resource/reports/compiled/prodaja.kupcu.zbirno.jasper";
		}

		// These keys are the parameter names the report reads.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("title", title);
		params.put("subtitle", subtitle);
		params.put("datum", today);
		params.put("reklama", "");
		params.put("valuta", valuta);
		data.add(PzFirma.getFirma());

		PzReportManager.createAndShowReport(this, ds, getClass()
				.getClassLoader().getResource(fname), params, title);

	}

	public void setEntity(PzEntity entity, Component component) {

		if (entity instanceof Komitent) {
			this.entKomitent = (Komitent) entity;
			if (entKomitent != null) {
				tfSifra.setVal(entKomitent.getSfrKomitent());
				tfNaziv.setVal(entKomitent.getNaziv());
			}
		}

	}

	@Override
	public void dispose() {
		// Closes any open cursor so its database resources are released when the dialog closes,
		// then clears the field.
		if (cursor != null) {
			cursor.close();
			cursor = null;
		}
		super.dispose();
	}
}

/*
 * Collects a date range, a view type (detailed or summary), an optional foreign currency and a
 * supplier, then runs a native SQL query over calculation documents and shows the rows in a
 * compiled report. The constructor builds the form and fills the currency combo from the Valuta
 * entities. setEntity stores the chosen Komitent, which supplies the supplier query parameter and
 * the report title. Pressing the confirm button validates the form and runs the query on a
 * SwingWorker thread, keeping the scrollable cursor in a shared field. When the worker finishes,
 * it either reports that there is no data or hands the cursor to showReports; the cursor is closed
 * before each new query and in dispose.
 */
package rs.evvinor.analitike.gui.analize.artikli;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.persistence.EntityManager;
import javax.persistence.Query;
import javax.swing.BorderFactory;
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

public class PzDialogPregledNabavkeOdDobavljaca extends PzDialog {

	/**
	 * These labels are also the radio group's values; actionPerformed and showReports compare the
	 * selection with them to pick the query, the grouping and the report file.
	 */
	public static final String DETALJAN_PREGLED = "Detaljan pregled";
	public static final String ZBIRNI_PREGLED = "Zbirni pregled";

	private PzPanel mainPanel;
	private PzPanel pnlPeriod;
	private JLabel lblPocetni;
	private JButton btnPotvrdi;
	private PzTextField tfNaziv;
	private PzFieldIndikator indSifra;
	private PzTextField tfSifra;
	private JLabel lblSifra;
	private PzPanel pnlValuta;
	private PzRadioGroup<String> panelRBs;
	private PzDateField dfKrajnji;
	private javax.swing.JLabel lblKrajnji;
	private PzDateField dfPocetni;
	private PzComboBox cbValuta;
	/**
	 * Set only through setEntity; its code is the last query parameter, and its code and name make
	 * up the report title.
	 */
	private Komitent entKomitent;
	/**
	 * Result of the last query, written by the worker thread and read in done() and by the report
	 * data source.
	 */
	private ScrollableCursor cursor = null;

	public PzDialogPregledNabavkeOdDobavljaca(JFrame parent) {
		super(parent);
		initGUI();
		postInit();
	}

	/**
	 * The choice with an empty value is added first and is the default: the query builder then
	 * skips the exchange-rate join, and showReports labels the values as dinars. Each Valuta adds
	 * one choice, with its name as text and its currency mark as value.
	 */
	private void postInit() {
		Query q = PzEntityManager.getEm().createQuery("Select v from Valuta v");
		Iterator<Valuta> iterator = q.getResultList().iterator();
		cbValuta.addItem(new PzChoice("", ""));
		while (iterator.hasNext()) {
			Valuta v = iterator.next();
			cbValuta.addItem(new PzChoice(v.getNaziv(), v.getOznValuta()));
		}

	}

	private void initGUI() {
		try {
			{
				BorderLayout thisLayout = new BorderLayout();
				getContentPane().setLayout(thisLayout);
				setTitle("Pregled nabavke od dobavljača");
			}

			{
				mainPanel = new PzPanel();
				mainPanel.setPaintGradient(true);

				GridBagLayout mainPanelLayout = new GridBagLayout();
				getContentPane().add(mainPanel, BorderLayout.CENTER);
				// Only the last row and column have weight, so extra space goes to the trailing
				// padding cells and the fixed rowHeights and columnWidths keep the form's
				// proportions.
				mainPanelLayout.rowWeights = new double[] { 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.1 };
				mainPanelLayout.rowHeights = new int[] { 20, 86, 10, 25, 15, 32, 7 };
				mainPanelLayout.columnWeights = new double[] { 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.1 };
				mainPanelLayout.columnWidths = new int[] { 5, 207, 5, 133, 5, 132, 7 };
				mainPanel.setLayout(mainPanelLayout);

				pnlPeriod = new PzPanel();

				GridBagLayout pnlPeriodLayout = new GridBagLayout();
				mainPanel.add(pnlPeriod, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
						GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
				pnlPeriod.setBorder(BorderFactory.createTitledBorder("Period pregleda"));
				pnlPeriodLayout.rowWeights = new double[] { 0.0, 0.0, 0.0, 0.1 };
				pnlPeriodLayout.rowHeights = new int[] { 5, 25, 25, 7 };
				pnlPeriodLayout.columnWeights = new double[] { 0.0, 0.0, 0.0 };
				pnlPeriodLayout.columnWidths = new int[] { 85, 97, 15 };
				pnlPeriod.setLayout(pnlPeriodLayout);
				{
					lblPocetni = new JLabel();
					pnlPeriod.add(lblPocetni, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
							GridBagConstraints.BOTH, new Insets(0, 5, 2, 0), 0, 0));
					lblPocetni.setText("Početni datum");
				}
				{
					dfPocetni = new PzDateField();
					pnlPeriod.add(dfPocetni, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
							GridBagConstraints.BOTH, new Insets(0, 0, 2, 0), 0, 0));
				}
				{
					lblKrajnji = new javax.swing.JLabel();
					pnlPeriod.add(lblKrajnji, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
							GridBagConstraints.BOTH, new Insets(0, 5, 2, 0), 0, 0));
					lblKrajnji.setText("Krajnji datum");
				}
				{
					dfKrajnji = new PzDateField();
					pnlPeriod.add(dfKrajnji, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
							GridBagConstraints.BOTH, new Insets(0, 0, 2, 0), 0, 0));
				}
			}

			{
				panelRBs = new PzRadioGroup<String>(new String[] { DETALJAN_PREGLED, ZBIRNI_PREGLED });
				javax.swing.BoxLayout panelRBsLayout = new javax.swing.BoxLayout(panelRBs,
						javax.swing.BoxLayout.Y_AXIS);
				panelRBs.setLayout(panelRBsLayout);
				mainPanel.add(panelRBs, new GridBagConstraints(3, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
						GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
				panelRBs.setBorder(BorderFactory.createTitledBorder("Izgled informacije"));
				panelRBs.setSelectedValue(DETALJAN_PREGLED);
				panelRBs.setOpaque(false);
			}

			{
				pnlValuta = new PzPanel();
				// With a null layout, cbValuta is placed by its own setBounds, not by the
				// constraint passed to add.
				pnlValuta.setLayout(null);
				mainPanel.add(pnlValuta, new GridBagConstraints(5, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
						GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
				pnlValuta.setBorder(BorderFactory.createTitledBorder("Izbor strane valute"));
				{
					cbValuta = new PzComboBox();
					pnlValuta.add(cbValuta, BorderLayout.CENTER);
					cbValuta.setBounds(10, 31, 107, 27);
				}
			}

			{
				lblSifra = new JLabel();
				// The label, code field and indicator share cell (1,3) and are separated by anchor
				// and insets: label at WEST, field at EAST with a 90 px left and 20 px right
				// inset, indicator at EAST inside that right gap.
				mainPanel.add(lblSifra, new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
						GridBagConstraints.VERTICAL, new Insets(0, 5, 0, 0), 0, 0));
				lblSifra.setText("Šifra dobavljača");
			}
			{
				tfSifra = new PzTextField();
				mainPanel.add(tfSifra, new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
						GridBagConstraints.BOTH, new Insets(0, 90, 0, 20), 0, 0));
				// A foreign-key field for Komitent with PzDialogKomintenti as its lookup dialog;
				// setEntity, which accepts Komitent entities, writes the code here and the name
				// into tfNaziv.
				tfSifra.setFKField(Komitent.class, PzDialogKomintenti.class, true, null);
			}
			{
				indSifra = new PzFieldIndikator();
				mainPanel.add(indSifra, new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
						GridBagConstraints.VERTICAL, new Insets(0, 0, 0, 0), 0, 0));
			}
			{
				tfNaziv = new PzTextField();
				mainPanel.add(tfNaziv, new GridBagConstraints(3, 3, 3, 1, 0.0, 0.0, GridBagConstraints.CENTER,
						GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
				// Display only; the name comes from setEntity.
				tfNaziv.setEditable(false);
				tfNaziv.setFocusable(false);
			}
			{
				btnPotvrdi = new PzButton();
				mainPanel.add(btnPotvrdi, new GridBagConstraints(3, 5, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
						GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
				btnPotvrdi.setBounds(195, 12, 133, 30);
				btnPotvrdi.setText("Potvrdi");
				btnPotvrdi.setFont(new java.awt.Font("Tahoma", java.awt.Font.BOLD, 12));
				btnPotvrdi.setIcon(
						new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/analitike/resource/img/check.png")));
				btnPotvrdi.setPreferredSize(new java.awt.Dimension(115, 33));
				btnPotvrdi.setActionCommand("potvrdi");
				// The dialog is its own listener; actionPerformed acts only on the "potvrdi"
				// command.
				btnPotvrdi.addActionListener(this);
			}
			tfSifra.setStateIndikator(indSifra);
			pack();
			// The fixed size is applied after pack and replaces the packed size.
			setSize(508, 253);
			setResizable(false);
			// Applies this class's resource map to the content pane's components.
			org.jdesktop.application.Application.getInstance().getContext()
					.getResourceMap(getClass()).injectComponents(getContentPane());
		} catch (Exception e) {
			PzMysqlExceptionHandler.handle(this, e);
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// An invalid form stops the action before any query is built.
		if (!mainPanel.validateForm(true))
			return;
		PzButton button = (PzButton) e.getSource();
		String actionCommand = button.getActionCommand();

		if (actionCommand.equals("potvrdi")) {
			// Used inside the worker and closed in done() whatever the outcome.
			final EntityManager em = PzEntityManager.getEm();
			PzWorkerDialog.showStatus("Molim, sačekajte...", this);
			SwingWorker<Object, Object> worker = new SwingWorker<Object, Object>() {
				@Override
				protected Object doInBackground() throws Exception {
					// The cursor is opened inside a transaction. If an exception occurs before
					// commit, done() rolls the transaction back.
					em.getTransaction().begin();
					// Closes the previous result so that repeated clicks do not leave earlier
					// cursors open.
					if (cursor != null)
						cursor.close();
					String upit = "";
					Query q = null;
					String valuta = cbValuta.getSelectedChoice().getValue().toString();

					if (panelRBs.getSelectedValue().equals(DETALJAN_PREGLED)) {
						// Detailed view: one row per article line, grouped by document, date,
						// price, rebate and work unit. The derived table ad2 sums quantities from
						// calculation documents whose original is d1, matched on product and sale
						// price. The LEFT JOIN keeps lines that have no such documents, with null
						// in that column.
						upit = "SELECT ad1.sfrProizvod, ad1.naziv, d1.datum, d1.oznDokumenta, d1.rBroj, sum(ad1.kolicina),"
								+ "  sum(ad2.kolicina), ad1.fakturnaCena%valuta%, ad1.procRabata, rj.oznRj"
								+ " FROM Radnajedinica rj, Artikal a,"
								+ " (Kalkulacija d1 INNER JOIN ArtikalKalkulacija ad1 ON d1.idDok = ad1.idDok %valutaF%)"
								+ " LEFT JOIN"
								+ " (SELECT d2.original, ad2.sfrProizvod, ad2.prodCena, sum(ad2.kolicina) AS kolicina FROM Kalkulacija d2 INNER JOIN ArtikalKalkulacija ad2 ON d2.idDok = ad2.idDok"
								+ " GROUP BY d2.original, ad2.sfrProizvod, ad2.prodCena) ad2"
								+ " ON d1.idDok = ad2.original AND ad1.sfrProizvod = ad2.sfrProizvod AND ad1.prodCena = ad2.prodCena"
								+ " WHERE %valutaW% d1.datum >= ? AND d1.datum <= ? AND d1.storno = 0 and d1.arhiviran = 1 "
								+ "and rj.oznRj = d1.oznRj and rj.oznOgranak = d1.oznOgranak and rj.oznRj IN (%listaRj%) and d1.sfrKomitent = ? AND d1.tip = '%tipK%' and a.sfrProizvod = ad1.sfrProizvod ";
					} else {
						// Summary view: per article, sums of quantity, linked quantity, rebate and
						// net value for both sides. A line with 10 units at 200 and procRabata 5
						// gives a rebate of 10*200*5/100 = 100 and a net value of
						// 10*(200*(1-0.05)) = 1900. A null procRabata counts as no rebate, so the
						// net value is quantity times price.
						upit = "SELECT ad1.sfrProizvod, ad1.naziv, sum(ad1.kolicina),"
								+ "  sum(ad2.kolicina), sum(CASE WHEN (ad1.procRabata IS null ) THEN 0.0 "
								+ "ELSE (ad1.kolicina*ad1.fakturnaCena*ad1.procRabata/100)%valuta% END), "
								+ " sum(coalesce(ad2.rabat, 0.0)%valuta%), "
								+ " sum(CASE WHEN (ad1.procRabata IS null ) THEN (ad1.kolicina*ad1.fakturnaCena)%valuta% "
								+ "ELSE (ad1.kolicina*(ad1.fakturnaCena*(1-ad1.procRabata/100)))%valuta% END), sum((ad2.iznos)%valuta%)"
								+ " FROM Radnajedinica rj, Artikal a,"
								+ " (Kalkulacija d1 INNER JOIN ArtikalKalkulacija ad1 ON d1.idDok = ad1.idDok %valutaF%)"
								+ " LEFT JOIN"
								+ " (SELECT d2.original, ad2.sfrProizvod, ad2.prodCena, sum(ad2.kolicina) AS kolicina, sum(CASE WHEN (ad2.procRabata IS null ) THEN 0.0"
								+ " ELSE ad2.kolicina*ad2.fakturnaCena*ad2.procRabata/100 END) AS rabat, sum(CASE WHEN (ad2.procRabata IS null ) THEN ad2.kolicina*ad2.fakturnaCena"
								+ " ELSE ad2.kolicina*(ad2.fakturnaCena*(1-ad2.procRabata/100)) END) AS iznos FROM Kalkulacija d2 INNER JOIN ArtikalKalkulacija ad2 ON d2.idDok = ad2.idDok"
								+ " GROUP BY d2.original, ad2.sfrProizvod, ad2.prodCena) ad2"
								+ " ON d1.idDok = ad2.original AND ad1.sfrProizvod = ad2.sfrProizvod AND ad1.prodCena = ad2.prodCena"
								+ " WHERE %valutaW% d1.datum >= ? AND d1.datum <= ? AND d1.storno = 0 and d1.arhiviran = 1 "
								+ "and rj.oznRj = d1.oznRj and rj.oznOgranak = d1.oznOgranak and rj.oznRj IN (%listaRj%) and d1.sfrKomitent = ? AND d1.tip = '%tipK%' and a.sfrProizvod = ad1.sfrProizvod ";

					}
					// The detailed grouping adds the rate columns through %valutaG% when a
					// currency is chosen, because the converted amounts depend on them.
					if (panelRBs.getSelectedValue().equals(DETALJAN_PREGLED))// grupisati
																					// po
																					// datumu
						upit += " GROUP BY a.sfrSort, ad1.sfrProizvod, a.sfrProizvod,  ad1.naziv, d1.datum, d1.oznDokumenta,"
								+ " d1.rBroj, ad1.fakturnaCena, ad1.procRabata, rj.oznRj %valutaG% ORDER BY a.sfrSort";
					else
						upit += " GROUP BY a.sfrSort, ad1.sfrProizvod, a.sfrProizvod, ad1.naziv ORDER BY a.sfrSort";

					// With a currency, each amount is multiplied by kurs.jedinica/kurs.srednji:
					// 1170 with jedinica 1 and srednji 117 becomes 10. The Kurs join is on the
					// line's datPrometa, and the currency filter adds a leading parameter. Without
					// a currency, all four placeholders become a blank.
					upit = upit.replace("%valuta%", valuta.equals("") ? " " : "*kurs.jedinica/kurs.srednji");
					upit = upit.replace("%valutaF%",
							valuta.equals("") ? " " : " INNER JOIN Kurs kurs ON kurs.datum = d1.datPrometa");
					upit = upit.replace("%valutaW%",
							valuta.equals("") ? " " : " kurs.oznValuta = ? and");
					upit = upit.replace("%valutaG%",
							valuta.equals("") ? " " : ", kurs.srednji,kurs.jedinica");

					// An empty work-unit list raises PzInfoException, which get() in done() passes
					// to the exception handler.
					if (PzDialogRJ.getAvaliableRjString().equals("")) {
						throw new PzInfoException(
								"Informacija! Došlo je do greške prilikom dobavljanja liste dostupnih radnih jedinica! Pokušajte ponovo!");
					} else {
						upit = upit.replace("%listaRj%", PzDialogRJ.getAvaliableRjString());
					}
					// The configured document type is inserted as a quoted literal, not bound as a
					// parameter.
					upit = upit.replace("%tipK%", TipDokumentConfig.get().KALKULACIJA);

					q = em.createNativeQuery(upit);
					// Positional parameters move with the currency filter. With a currency they
					// are 1 currency, 2 start, 3 end and 4 supplier; without one they are 1 start,
					// 2 end and 3 supplier.
					int idx = 1;
					if (!valuta.equals(""))
						q.setParameter(idx++, valuta);
					// Dates are bound as their toString text.
					q.setParameter(idx++, dfPocetni.getVal().toString());
					q.setParameter(idx++, dfKrajnji.getVal().toString());
					q.setParameter(idx, entKomitent.getSfrKomitent());
					// With this EclipseLink hint, getSingleResult returns a ScrollableCursor over
					// the rows instead of a loaded list.
					q.setHint("eclipselink.cursor.scrollable", "True");
					cursor = (ScrollableCursor) q.getSingleResult();
					System.out.println("Kursor je nasao faktura"+cursor.size());
					em.getTransaction().commit();
					return null;
				}

				@Override
				protected void done() {
					try {
						get();
						// An empty cursor gives an information message and hides the status
						// dialog; otherwise the report is built.
						if (cursor.size() == 0) {
							JOptionPane.showMessageDialog(getParent(),
									"Nema podataka za prikazivanje", "Informacija",
									JOptionPane.INFORMATION_MESSAGE);
							PzWorkerDialog.hideStatus();
						} else
							showReports();
					} catch (Exception e) {
						PzMysqlExceptionHandler.handle(PzDialogPregledNabavkeOdDobavljaca.this, e);
						PzWorkerDialog.hideStatus();
					} finally {
						// Rolls back only when the transaction was left open by a failure before
						// commit; the entity manager is closed in every case.
						if (em.getTransaction().isActive())
							em.getTransaction().rollback();
						em.close();
					}
				}
			};
			worker.execute();
		}

	}

	/**
	 * Only Komitent entities are taken; other types and null are ignored, because instanceof is
	 * false for null.
	 */
	public void setEntity(PzEntity entity, Component source) {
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
		// Releases the last query's cursor before the dialog goes away.
		if (cursor != null) {
			cursor.close();
			cursor = null;
		}
		super.dispose();
	}

	/**
	 * Wraps the company object and the cursor in a data source read through the result-set
	 * adapter. It then picks the detailed or summary report file to match the query's columns and
	 * passes title, subtitle, date and currency text as report parameters.
	 */
	private void showReports() throws Exception {

		/** Load data into datasource */

		List<Object> data = new Vector<Object>();
		data.add(PzFirma.getFirma());
		PzDataSourceExtended ds = new PzDataSourceExtended(data, cursor);
		ds.setAdapter(new PzResultSetDataSourceAdapter());

		/** Prepare parameters */
		String title = "PREGLED NABAVKE ARTIKALA OD DOBAVLJACA: [ "
				+ entKomitent.getSfrKomitent() + " ] "
				+ entKomitent.getNaziv();
		String subtitle = "u periodu od "
				+ PzDateUtility.formatDate(dfPocetni.getVal()) + " do "
				+ PzDateUtility.formatDate(dfKrajnji.getVal());
		String fname = "";
		if (panelRBs.getSelectedValue().equals(DETALJAN_PREGLED))// grupisati
		// po
		// datumu
		{
			fname = "rs/evvinor/analitike/resource/reports/compiled/pregled.nabavke.po.dobavljacu.jasper";
		} else {
			fname = "rs/evvinor/analitike/resource/reports/compiled/pregled.nabavke.po.dobavljacu.zbirno.jasper";
		}
		// An empty currency value is labelled as the dinar; otherwise the chosen currency's name
		// is used.
		String valuta = "Vrednosti su izražene u valuti: "
				+ (cbValuta.getSelectedChoice().getValue().equals("") ? "Dinar" : cbValuta
						.getSelectedChoice().getText());
		Map<String, Object> params = new HashMap<String, Object>();
		java.util.Date today = PzDateUtility.getCurrentDate();
		params.put("title", title);
		params.put("datum", today);
		params.put("subtitle", subtitle);
		params.put("reklama", "");
		params.put("valuta", valuta);

		PzReportManager.createAndShowReport(this, ds,
				getClass().getClassLoader().getResource(fname), params, title);

	}
}

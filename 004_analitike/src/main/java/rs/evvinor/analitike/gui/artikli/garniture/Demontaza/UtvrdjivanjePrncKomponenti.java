/*
 * Walks the user through the components of a set article one at a time, adding each component's
 * average purchase price times its per-set quantity to a running sum shown next to the set's own
 * average purchase price in the given work unit. The constructor reads the set, work unit, date,
 * quantity and EntityManager from the session, and postInit shows the first component. Each
 * "dalje" press loads the next component while the sum does not exceed the set price. After the
 * last component, "potvrdi" runs one transaction that writes a set document, adjusts component and
 * set stock, may record a price-level change, shows reports and closes.
 */
package rs.evvinor.analitike.gui.artikli.garniture.Demontaza;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.math.BigDecimal;
import java.sql.Date;

import javax.persistence.EntityManager;
import javax.swing.ImageIcon;
import javax.swing.JLabel;

import org.eclipse.persistence.indirection.IndirectList;
import org.jdesktop.application.Application;

import rs.evvinor.core.PzApplication;
import rs.evvinor.core.format.BDConverter;
import rs.evvinor.db.PzDokumentManager;
import rs.evvinor.db.PzEntityUtil;
import rs.evvinor.db.entity.Artikal;
import rs.evvinor.db.entity.Artikalfaktura;
import rs.evvinor.db.entity.Artikalgarnitura;
import rs.evvinor.db.entity.Artikalnivelacija;
import rs.evvinor.db.entity.Artikalopstidokument;
import rs.evvinor.db.entity.Faktura;
import rs.evvinor.db.entity.Garnitura;
import rs.evvinor.db.entity.Nivelacija;
import rs.evvinor.db.entity.Radnajedinica;
import rs.evvinor.db.entity.Stanje;
import rs.evvinor.db.entity.StanjePK;
import rs.evvinor.reports.PzReportManager;
import rs.evvinor.swing.PzButton;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;
import rs.evvinor.swing.fields.PzDoubleField;
import rs.evvinor.swing.fields.PzTextField;
import rs.evvinor.swing.util.PzSwingUtility;

public class UtvrdjivanjePrncKomponenti extends PzDialog {
	private PzPanel pnlGlavni;
	private PzPanel pnlFields;
	private JLabel lblKoeficient;
	private PzTextField tfNaziv;
	private JLabel lblNabavnaCena;
	private PzDoubleField dfNabavnaCena;
	private PzDoubleField dfKoeficijent;
	private JLabel lblNaziv;
	private PzTextField tfSifra;
	private JLabel lblSifra;
	private PzDoubleField dfZbir;
	private JLabel lblZbir;
	private PzDoubleField dfSklop;
	private JLabel lblSklop;
	private PzButton btnPotvrdi;
	private Artikal garnitura;
	private Radnajedinica rj;
	private Date datum;
	/**
	 * Number of sets being processed; it multiplies every component's per-set quantity when stock
	 * and document lines are written.
	 */
	private Double kolicina;
	private EntityManager em;
	private Stanje stanjeGarnitura;
	/**
	 * Position in getDeloviGarniture() of the next component to load; postInit leaves it at 1
	 * because it has already shown the component at position 0.
	 */
	private int index;
	/**
	 * Set document created by createGarnitura inside the confirm transaction; its id keys every
	 * component line written afterwards.
	 */
	private Garnitura zapisnik;
	/**
	 * Stays null unless the set's selling price differs from the summed component selling prices,
	 * so the second report is shown only in that case.
	 */
	private Nivelacija nivelacija;

	/**
	 * initGUI must run before postInit, which writes into the fields it creates; the session must
	 * already hold "garnitura", "rj", "datum", "kolicina" and "em", or the casts and later lookups
	 * fail.
	 */
	public UtvrdjivanjePrncKomponenti(PzDialog dialog) {
		super(dialog);
		initGUI();
		garnitura = (Artikal) getSession().getParameter("garnitura");
		rj = (Radnajedinica) getSession().getParameter("rj");
		datum = (Date) getSession().getParameter("datum");
		kolicina = (Double) getSession().getParameter("kolicina");
		em = (EntityManager) getSession().getParameter("em");
		postInit();
	}

	/**
	 * Needs at least one component and existing stock rows for both the set and its first
	 * component in rj, because em.find returns null for a missing row and the price getters are
	 * then called on it.
	 */
	private void postInit() {
		Artikalgarnitura artGar = garnitura
				.getDeloviGarniture().get(0);
		stanjeGarnitura = em.find(Stanje.class, new StanjePK(garnitura
				.getSfrProizvod(), rj));
		dfSklop.setVal(stanjeGarnitura.getProsNabCena());
		Stanje stanjeArtikal = em.find(Stanje.class, new StanjePK(artGar
				.getId().getDeo(), rj));
		// Starts the running sum with the first component alone, e.g. average price 30 and per-set
		// quantity 2 give 60.
		dfZbir.setVal(stanjeArtikal.getProsNabCena().doubleValue()
				* artGar.getKolicina());
		tfSifra.setVal(artGar.getId().getDeo());
		tfNaziv.setVal(artGar.getDeo().getNaziv());
		dfKoeficijent.setVal(artGar.getKolicina());
		dfNabavnaCena.setVal(stanjeArtikal.getProsNabCena());
		index = 1;
	}

	/**
	 * Builds a fixed-size form of read-only fields in rows 1 to 6 with the action button in row 7;
	 * any exception while building is routed to the shared handler rather than thrown.
	 */
	private void initGUI() {
		try {
			BorderLayout thisLayout = new BorderLayout();
			this.getContentPane().setLayout(thisLayout);
			{
				setTitle("Utvrđivanje prosečne nabavne cene komponenti");
				{
					pnlGlavni = new PzPanel();
					pnlGlavni.setPaintGradient(true);
					GridBagLayout pnlGlavniLayout1 = new GridBagLayout();
					GridBagLayout pnlGlavniLayout = new GridBagLayout();
					getContentPane().add(pnlGlavni, BorderLayout.CENTER);
					pnlGlavniLayout1.rowWeights = new double[] { 0, 0, 0, 0.1 };
					pnlGlavniLayout1.rowHeights = new int[] { 54, 65, 73, 7 };
					pnlGlavniLayout1.columnWeights = new double[] { 0.1, 0.1,
							0.1, 0.1 };
					pnlGlavniLayout1.columnWidths = new int[] { 7, 7, 7, 7 };
					pnlGlavni.setLayout(pnlGlavniLayout1);
					{
						pnlFields = new PzPanel();
						GridBagLayout pnlFieldsLayout = new GridBagLayout();
						pnlGlavni.add(pnlFields, new GridBagConstraints(0, 0,
								4, 4, 0, 0, GridBagConstraints.CENTER,
								GridBagConstraints.BOTH, new Insets(0, 0, 0, 0),
								0, 0));
						pnlFieldsLayout.rowWeights = new double[] { 0, 0, 0, 0,
								0, 0, 0, 0.1 };
						pnlFieldsLayout.rowHeights = new int[] { 22, 25, 25,
								25, 25, 25, 25, 7 };
						pnlFieldsLayout.columnWeights = new double[] { 0, 0, 0,
								0, 0.1 };
						pnlFieldsLayout.columnWidths = new int[] { 15, 136,
								115, 108, 7 };
						pnlFields.setLayout(pnlFieldsLayout);
						pnlFields.setOpaque(false);
						{
							lblSklop = new JLabel();
							pnlFields.add(lblSklop,
									new GridBagConstraints(1, 1, 1, 1, 0, 0,
											GridBagConstraints.WEST,
											GridBagConstraints.VERTICAL,
											new Insets(0, 20, 0, 0), 0, 0));
							// The component name is the key the resource map uses to inject this
							// label's text at the end of initGUI.
							lblSklop.setName("lblSklop");
						}
						{
							dfSklop = new PzDoubleField();
							pnlFields.add(dfSklop, new GridBagConstraints(2, 1,
									1, 1, 0, 0, GridBagConstraints.CENTER,
									GridBagConstraints.BOTH,
									new Insets(0, 0, 0, 0), 0, 0));
							// Red marks the two totals being compared, blue the details of the
							// current component; both are unfocusable so focus stays on the
							// button.
							dfSklop.setForeground(new Color(255, 0, 0));
							dfSklop.setFocusable(false);
						}
						{
							lblZbir = new JLabel();
							pnlFields.add(lblZbir,
									new GridBagConstraints(1, 2, 1, 1, 0, 0,
											GridBagConstraints.WEST,
											GridBagConstraints.VERTICAL,
											new Insets(0, 20, 0, 0), 0, 0));
							lblZbir.setName("lblZbir");
						}
						{
							dfZbir = new PzDoubleField();
							pnlFields.add(dfZbir, new GridBagConstraints(2, 2,
									1, 1, 0, 0, GridBagConstraints.CENTER,
									GridBagConstraints.BOTH,
									new Insets(0, 0, 0, 0), 0, 0));
							dfZbir.setForeground(new Color(255, 0, 0));
							dfZbir.setFocusable(false);
						}
						{
							lblSifra = new JLabel();
							pnlFields.add(lblSifra,
									new GridBagConstraints(1, 3, 1, 1, 0, 0,
											GridBagConstraints.WEST,
											GridBagConstraints.VERTICAL,
											new Insets(0, 20, 0, 0), 0, 0));
							lblSifra.setName("lblSifra");
						}
						{
							tfSifra = new PzTextField();
							pnlFields.add(tfSifra, new GridBagConstraints(2, 3,
									1, 1, 0, 0, GridBagConstraints.CENTER,
									GridBagConstraints.BOTH,
									new Insets(0, 0, 0, 0), 0, 0));
							tfSifra.setForeground(new Color(0, 0, 255));
							tfSifra.setFocusable(false);
						}
						{
							lblNaziv = new JLabel();
							pnlFields.add(lblNaziv,
									new GridBagConstraints(1, 4, 1, 1, 0, 0,
											GridBagConstraints.WEST,
											GridBagConstraints.VERTICAL,
											new Insets(0, 20, 0, 0), 0, 0));
							lblNaziv.setName("lblNaziv");
						}
						{
							tfNaziv = new PzTextField();
							pnlFields.add(tfNaziv, new GridBagConstraints(2, 4,
									2, 1, 0, 0, GridBagConstraints.CENTER,
									GridBagConstraints.BOTH,
									new Insets(0, 0, 0, 0), 0, 0));
							tfNaziv.setForeground(new Color(0, 0, 255));
							tfNaziv.setFocusable(false);
						}
						{
							lblKoeficient = new JLabel();
							pnlFields.add(lblKoeficient,
									new GridBagConstraints(1, 5, 1, 1, 0, 0,
											GridBagConstraints.WEST,
											GridBagConstraints.VERTICAL,
											new Insets(0, 20, 0, 0), 0, 0));
							lblKoeficient.setName("lblKoeficient");
						}
						{
							dfKoeficijent = new PzDoubleField();
							pnlFields.add(dfKoeficijent,
									new GridBagConstraints(2, 5, 1, 1, 0, 0,
											GridBagConstraints.CENTER,
											GridBagConstraints.BOTH,
											new Insets(0, 0, 0, 0), 0, 0));
							dfKoeficijent.setForeground(new Color(0, 0, 255));
							dfKoeficijent.setFocusable(false);
						}
						{
							lblNabavnaCena = new JLabel();
							pnlFields.add(lblNabavnaCena,
									new GridBagConstraints(1, 6, 1, 1, 0, 0,
											GridBagConstraints.WEST,
											GridBagConstraints.VERTICAL,
											new Insets(0, 20, 0, 0), 0, 0));
							// This label has no name and so gets its text here rather than from
							// the resource map.
							lblNabavnaCena.setText("Nabavna cene");
						}
						{
							dfNabavnaCena = new PzDoubleField();
							pnlFields.add(dfNabavnaCena,
									new GridBagConstraints(2, 6, 1, 1, 0, 0,
											GridBagConstraints.CENTER,
											GridBagConstraints.BOTH,
											new Insets(0, 0, 0, 0), 0, 0));
						}
						{
							btnPotvrdi = new PzButton();
							pnlFields.add(btnPotvrdi, new GridBagConstraints(2,
									7, 1, 1, 0, 0, GridBagConstraints.CENTER,
									GridBagConstraints.NONE, new Insets(0, 0,
											0, 0), 0, 0));
							btnPotvrdi.setText("Dalje");
							btnPotvrdi.setBounds(195, 12, 133, 30);
							btnPotvrdi.setFont(new java.awt.Font("Tahoma", java.awt.Font.BOLD,
									12));
							btnPotvrdi
									.setIcon(new ImageIcon(
											getClass()
													.getClassLoader()
													.getResource(
															"rs/evvinor/analitike/resource/img/check.png")));
							btnPotvrdi.setPreferredSize(new Dimension(115, 33));
							// The action command, not the button text, selects the branch in
							// actionPerformed, so the two must be switched together.
							btnPotvrdi.setActionCommand("dalje");
							btnPotvrdi.addActionListener(this);
							btnPotvrdi.setShortcut("enter");
						}
					}
				}
			}
			pack();
			// Called after pack, so this fixed size replaces the packed size.
			this.setSize(415, 341);
			setResizable(false);
			// Fills texts and other properties of named components from this class's resource
			// bundle.
			Application.getInstance().getContext().getResourceMap(getClass())
					.injectComponents(getContentPane());
		} catch (Exception e) {
			PzMysqlExceptionHandler.handle(this, e);
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Assumes the only registered source is a PzButton; any other source would fail this cast.
		PzButton button = (PzButton) e.getSource();
		String actionCommand = button.getActionCommand();
		try {
			if (actionCommand.equals("dalje")) {
				// Once index reaches the component count nothing more is loaded, so further
				// "dalje" presses have no effect.
				if (index < garnitura.getDeloviGarniture().size()) {
					// Checks the sum accumulated so far before adding the next component; if it
					// already exceeds the set price the user stays on the current component.
					if (dfZbir.getVal() > dfSklop.getVal()) {
						PzSwingUtility
								.showErrorMessage(this, " Prosečna nabavna cena sklopa: "
										+ dfSklop.getVal()
										+ "\n Prosečna nabavna cena zbira komponenti: "
										+ dfZbir.getVal()
										+ "\n DALJI RADI NEMOGUĆ!!!");
					} else {
						Artikalgarnitura artGar = garnitura
								.getDeloviGarniture().get(index);
						stanjeGarnitura = em.find(Stanje.class,
								new StanjePK(garnitura.getSfrProizvod(), rj));

						dfSklop.setVal(stanjeGarnitura.getProsNabCena());
						Stanje stanjeArtikal = em.find(Stanje.class,
								new StanjePK(artGar.getId().getDeo(), rj));
						// Adds the next component to the running sum, e.g. 60 plus price 40 times
						// quantity 1 gives 100, which matches a set price of 100.
						dfZbir.setVal(dfZbir.getVal()
								+ stanjeArtikal.getProsNabCena().doubleValue()
								* artGar.getKolicina());
						tfSifra.setVal(artGar.getId().getDeo());
						tfNaziv.setVal(artGar.getDeo().getNaziv());
						dfKoeficijent.setVal(artGar.getKolicina());
						dfNabavnaCena.setVal(stanjeArtikal.getProsNabCena());
						index++;
						// The last component has just been shown, so the next press should confirm
						// instead of load.
						if (index == garnitura.getDeloviGarniture().size()) {
							btnPotvrdi.setText("Potvrdi");
							btnPotvrdi.setActionCommand("potvrdi");
						}
					}
				}
			} else if (actionCommand.equals("potvrdi")) {
				System.out.println(dfSklop.getVal());
				System.out.println(dfZbir.getVal());
				// Compares the two Double values for exact equality; any difference shows the
				// error, and the dialog is disposed in either case.
				if (dfZbir.getVal().equals(dfSklop.getVal())) {
					// Everything from the document number to the price-level change is written in
					// this one transaction, so the catch below can undo all of it.
					em.getTransaction().begin();
					createGarnitura(em);
					// Line numbers of the set document's component lines, starting at 1 in
					// component order.
					int br = 1;
					double prodCena = 0;
					double prncCena = 0;
					for (Artikalgarnitura artGar : garnitura
							.getDeloviGarniture()) {
						Stanje stanje = em.find(Stanje.class,
								new StanjePK(artGar.getId().getDeo(), rj));
						Artikalopstidokument artOp = new Artikalopstidokument();
						artOp.setId(zapisnik.getIdDok(), artGar.getId()
								.getDeo(), br);
						artOp.setNaziv(artGar.getDeo().getNaziv());
						artOp.setJm(artGar.getDeo().getJedMere());
						artOp.setOpstidokument(zapisnik);
						artOp.setKolicina(artGar.getKolicina());
						// Base quantity is the per-set quantity times the number of sets, e.g. 2
						// per set for 5 sets gives 10.
						artOp.setKolicinaBaza(artGar.getKolicina() * kolicina);
						artOp.setProsNabCena(stanje.getProsNabCena());
						artOp.setProdCena(new BigDecimal(stanje.getProdCena()));
						em.persist(artOp);
						stanje.setDatZadIzlaza(datum);
						// The same base quantity is added to the component's stock quantity and to
						// its cumulative outflow.
						stanje.setKolicina(stanje.getKolicina()
								+ artGar.getKolicina() * kolicina);
						stanje.setKumIzlaza(stanje.getKumIzlaza()
								+ artGar.getKolicina() * kolicina);
						em.merge(stanje);
						zapisnik.getArtikalopstidokuments().add(artOp);
						// Both totals are per one set, not multiplied by kolicina.
						prodCena += stanje.getProdCena() * artGar.getKolicina();
						prncCena += stanje.getProsNabCena().doubleValue()
								* artGar.getKolicina();
						br++;
					}
					zapisnik.setPrncCena(prncCena);
					zapisnik.setProdCena(prodCena);
					// The work unit's bookkeeping mode picks the document amount: the selling
					// total when it is "PRODAJNA", otherwise the purchase total.
					zapisnik.setIznos(rj.getNacinVodjenja().equals("PRODAJNA") ? new BigDecimal(
							prodCena) : new BigDecimal(prncCena));
					PzDokumentManager.getInstance().arhivirajDokument(zapisnik,
							true, null, em);
					Stanje stanjeGar = em.find(Stanje.class,
							new StanjePK(garnitura.getSfrProizvod(), rj));
					// A missing stock row for the set is created with prices converted from the
					// summed component prices; its quantity and outflow start from the Stanje
					// defaults.
					if(stanjeGar==null){
						stanjeGar=new Stanje();
						stanjeGar.setId(new StanjePK(garnitura.getSfrProizvod(), rj));
						stanjeGar.setArtikal(garnitura);
						stanjeGar.setProdCena(BDConverter.getProdCena(prodCena).doubleValue());
						stanjeGar.setProsNabCena(BDConverter.getPrnc(prncCena));
					}
					stanjeGar.setDatZadIzlaza(datum);
					// Takes the processed sets out of the set's stock and adds them to its
					// cumulative outflow.
					stanjeGar.setKolicina(stanjeGar.getKolicina() - kolicina);
					stanjeGar.setKumIzlaza(stanjeGar.getKumIzlaza() + kolicina);
					em.merge(stanjeGar);
					// A selling-price change is recorded by passing an in-memory invoice for the
					// set to createNivelacija and archiving the result.
					if (prodCena != stanjeGar.getProdCena()) {
						Faktura f = getFaktura(stanjeGar, prodCena, em);
						nivelacija = PzEntityUtil.createNivelacija(f, true,
								true, em);
						arhiviraj(nivelacija, em);
					}

					// Reports are shown only after commit, so they reflect stored data.
					em.getTransaction().commit();
					PzReportManager.createAndShowReport(this, zapisnik);
					if (nivelacija != null)
						PzReportManager.createAndShowReport(this, nivelacija);
				} else
					PzSwingUtility
							.showErrorMessage(this, " Prosečna nabavna cena sklopa: "
									+ dfSklop.getVal()
									+ "\n Prosečna nabavna cena zbira komponenti: "
									+ dfZbir.getVal()
									+ "\n DALJI RADI NEMOGUĆ!!!");

				dispose();
			}
		} catch (Exception e1) {
			// Rolls back only a transaction that is still open, so an error before begin or after
			// commit skips the rollback.
			if (em != null && em.getTransaction().isActive())
				em.getTransaction().rollback();
			PzMysqlExceptionHandler.handle(this, e1);
		}
	}

	/**
	 * Builds an unsaved one-line invoice for the set article, using the stock row's quantity and
	 * the new selling price, as input for creating a price-level document.
	 */
	public Faktura getFaktura(Stanje stanje, double prodCena, EntityManager em) {
		Faktura f = null;
		f = new Faktura();
		f.setTip("FAKTURA");
		f.setArtikalfakturas(new IndirectList<Artikalfaktura>());
		f.setRadnajedinica(rj);
		Artikalfaktura af = new Artikalfaktura();
		Artikal a = em.find(Artikal.class, stanje.getId().getSfrProizvod());
		af.setArtikal(a);
		// Fixed key parts 1 and 1 make this line unique only within this in-memory invoice.
		af.setId(1, stanje.getId().getSfrProizvod(), 1);
		af.setKolicina(stanje.getKolicina());
		af.setCena(prodCena);
		af.setNaziv(a.getNaziv());
		af.setJm(a.getJedMere());
		f.getArtikalfakturas().add(af);
		return f;
	}

	/**
	 * Writes each line's new selling price into the matching stock row of the document's work
	 * unit, then archives the document; a null document is ignored.
	 */
	private void arhiviraj(Nivelacija nivel, EntityManager em) throws Exception {
		if (nivel == null)
			return;
		for (Artikalnivelacija arniv : nivel.getArtikalnivelacijas()) {
			StanjePK stanjePk = new StanjePK(arniv.getId().getSfrProizvod(),
					nivel.getRadnajedinica());

			// Expects a stock row to exist for every line, since em.find returns null otherwise.
			Stanje s = em.find(Stanje.class, stanjePk);
			s.setProdCena(arniv.getCenaNova());
			em.merge(s);
		}
		PzDokumentManager.getInstance().arhivirajDokument(nivel, true, null, em);
	}

	/**
	 * Creates and saves the set document that every component line refers to; it must run inside
	 * the caller's open transaction.
	 */
	private void createGarnitura(EntityManager em) throws Exception {
		zapisnik = new Garnitura();
		// Numbers the document one above the highest existing number among documents with storno
		// 1; MAX returns null when there are none, so the first one is 1.
		Integer broj = (Integer) em.createQuery(
				"SELECT MAX(g.brojGarniture) FROM Garnitura g where g.storno=1")
				.getSingleResult();
		if (broj == null)
			broj = 1;
		else
			broj += 1;
		zapisnik.setBrojGarniture(broj);
		zapisnik.setTip("GARNITURA");
		zapisnik.setUserPoc(PzApplication.getApplication().getSession()
				.getLoggedUser());
		zapisnik.setUserKraj(PzApplication.getApplication().getSession()
				.getLoggedUser());
		zapisnik.setSifra(garnitura.getSfrProizvod());
		zapisnik.setNaziv(garnitura.getNaziv());
		zapisnik.setRadnajedinica(rj);
		zapisnik.setDatum(datum);
		zapisnik.setArhiviran((short) 0);
		// Storno 1 puts this document inside the range that the numbering query scans.
		zapisnik.setStorno(1);
		zapisnik.setKolicina(kolicina);
		zapisnik.setArtikalopstidokuments(new IndirectList<Artikalopstidokument>());
		PzDokumentManager.getInstance().snimiDokument(zapisnik, true, null, em);
	}

	/**
	 * Returns an instance built by the no-op constructor, with no components, session values or
	 * entity manager set.
	 */
	public static Object getGUIBuilderInstance() {
		return new UtvrdjivanjePrncKomponenti(Boolean.FALSE);
	}

	public UtvrdjivanjePrncKomponenti(Boolean initGUI) {
	}

}

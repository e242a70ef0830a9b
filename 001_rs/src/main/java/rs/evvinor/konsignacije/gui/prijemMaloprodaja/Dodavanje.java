/*
 * Dialog for adding one article line to a Konsignacija receipt. The user picks an article through
 * the code field's browser, and the form then fills a read-only stock panel and suggests prices.
 * Confirming with the insert command stores the line together with updated receipt totals.
 * setEntity, or the edit branch of the table-bound constructor, loads the stock record and the
 * article and caches the VAT rate, name, unit, tariff group and location in fields. setStanje, the
 * price verifiers and actionPerformed read those fields later, so an article must be chosen before
 * confirming. Receipt totals change in memory and are merged in the same transaction as the line
 * insert; if saving fails, the in-memory totals are put back.
 */
package rs.evvinor.konsignacije.gui.prijemMaloprodaja;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.math.BigDecimal;

import javax.persistence.EntityManager;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import rs.evvinor.db.PzEntity;
import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.entity.Akonstaksa;
import rs.evvinor.db.entity.AkonstaksaPK;
import rs.evvinor.db.entity.Artikal;
import rs.evvinor.db.entity.Artikalkonsignacija;
import rs.evvinor.db.entity.ArtikalkonsignacijaPK;
import rs.evvinor.db.entity.Konsignacija;
import rs.evvinor.db.entity.Stanje;
import rs.evvinor.db.entity.StanjePK;
import rs.evvinor.db.entity.Stanjeartikal;
import rs.evvinor.sifarnici.gui.PzArtikliBrowser;
import rs.evvinor.swing.PzButton;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzDialogInsert;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.PzPanelHeader;
import rs.evvinor.swing.PzTable;
import rs.evvinor.swing.event.PzStanjeartikalChecker;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;
import rs.evvinor.swing.fields.PzDoubleField;
import rs.evvinor.swing.fields.PzTextField;
import rs.evvinor.swing.util.PzGradient;
import rs.evvinor.swing.util.PzSwingUtility;
import rs.evvinor.util.PzMathUtility;

/**
 * Dodavanje stavki prijemnice za konsignaciju
 * 
 */
public class Dodavanje extends PzDialogInsert {

	private static final long serialVersionUID = -3362895422040638148L;

	private PzPanelHeader header;
	private PzButton btnPotvrdi;
	private PzDoubleField dfPrRabata;
	private PzDoubleField dfCena;
	private PzPanel mainPanel;
	private PzDoubleField dfCenaBezPoreza;
	private JLabel lblSifraArtikla;
	private PzTextField tfJedMere;
	private PzTextField tfProizvodjac;
	private PzTextField tfRG;
	private PzTextField tfTG;
	private PzDoubleField dfPakovanje;
	private PzDoubleField dfRasKolicina;
	private PzDoubleField dfZadnjaNC;
	private PzDoubleField dfPlanskaCena;
	private PzDoubleField dfProsecnaNC;
	private PzDoubleField dfProdajnaCena;
	private JLabel jLabel10;
	private JLabel jLabel9;
	private JLabel jLabel8;
	private JLabel jLabel7;
	private JLabel jLabel6;
	private JLabel jLabel5;
	private JLabel jLabel4;
	private JLabel lblCenaBP;
	private PzDoubleField dfKolicina;
	private PzTextField tfSifraArtikla;
	private JLabel lblPrRabata;
	private JLabel lblCena;
	private JLabel lblKolicina;
	private PzPanel plGlavni;
	/**
	 * Receipt passed as data2 by the table-bound constructor. The code field's checker, the
	 * duplicate-article verifier and setStanje's stock lookup all use it, and the catch in
	 * actionPerformed restores totals on it.
	 */
	private Konsignacija konsignacija;
	private Artikalkonsignacija artkons;
	/**
	 * Filled only in edit mode, from the same selected table entity as artkons.
	 */
	private Artikalkonsignacija artkonsStari;
	private ArtikalkonsignacijaPK artkonsPK;
	private Akonstaksa artkonstaksa;
	private AkonstaksaPK artkonstaksaPK;
	private JLabel jLabel3;
	private JLabel jLabel2;
	private JLabel jLabel1;
	private JPanel jPanelPromet;
	private PzPanel jPanel1;
	/**
	 * Set only in the edit branch of the table-bound constructor; in every other case it keeps its
	 * default of false.
	 */
	private boolean izmena;

	/**
	 * VAT rate in percent, read from the article by setEntity or the edit constructor. Both price
	 * conversions scale by (100 + stopPDV) / 100, so the rate must be loaded before either price
	 * field is used.
	 */
	private double stopPDV;
	private String tg;

	/**
	 * Location text built from shelf, level and pallet; it is copied into each new line on insert.
	 */
	private String lokacija;

	/**
	 * Line totals before editing (quantity times net price, and quantity times gross price),
	 * captured by onUpdate.
	 */
	private double prethodniIznosBezPDV;

	private double prethodniIznosSaPDV;

	/**
	 * Name and unit cached from the chosen stock record and copied into the new line by
	 * actionPerformed.
	 */
	String naziv;

	String jm;
	
	/**
	 * Stock record and article for the chosen code. art is passed to Artikalkonsignacija.init on
	 * insert, so it must be non-null by the time the user confirms.
	 */
	Stanjeartikal stanjeArtikal;
	Artikal art;

	/**
	 * Opens the dialog on the event dispatch thread with a throwaway frame, through the
	 * constructor that calls initGUI directly.
	 */
	public static void main(String[] args) {

		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				JFrame frame = new JFrame();
				Dodavanje inst = new Dodavanje(frame);
				inst.setVisible(true);
			}
		});
	}

	/**
	 * Builds the components itself. No table, receipt or article is attached, so only the layout
	 * can be exercised.
	 */
	public Dodavanje(JFrame frame) {
		super(frame);
		initGUI();
	}

	/**
	 * data1 must be the PzTable of receipt lines and data2 the Konsignacija being filled; the
	 * casts fail on anything else.
	 */
	public Dodavanje(PzDialog dialog, boolean izmena, Object data1, Object data2) {

		super(dialog, izmena, (PzTable) data1, data2);

		konsignacija = (Konsignacija) data2;

		// The code field is used right after super returns, so the components made by initGUI must
		// already exist at this point. The receipt's work unit is handed to the field and to its
		// stock checker so lookups are limited to that unit.
		tfSifraArtikla.setParamToPass(konsignacija.getRadnajedinica());

		tfSifraArtikla.setEntityChecker(new PzStanjeartikalChecker(tfSifraArtikla, konsignacija.getRadnajedinica()));

		// Edit mode reloads the stock record and article for the code already in the field. It
		// then caches the same values setEntity would, so the stock panel fills without using the
		// browser.
		if (izmena) {

			artkons = (Artikalkonsignacija) getTable().getSelectedEntity();
			artkonsStari = (Artikalkonsignacija) getTable().getSelectedEntity();

			stanjeArtikal = null;
			try {
				stanjeArtikal = PzEntityManager.find(Stanjeartikal.class, tfSifraArtikla.getVal());
				art = PzEntityManager.find(Artikal.class, tfSifraArtikla.getVal());
			} catch (Exception e) {
				PzMysqlExceptionHandler.handle(this, e);
				return;
			}

			stopPDV = art.getStopa("PDV");

			naziv = stanjeArtikal.getNaziv();
			tg = art.getTarifnaGrupa("PDV").getOznTarGr();
			jm = stanjeArtikal.getJedMere();
			// The conditional applies to the whole concatenation. A null shelf gives just "00";
			// otherwise shelf, level and pallet are joined with "00" for each missing part, so
			// "A1", null, "P2" gives "A100P2".
			lokacija = stanjeArtikal.getStalaza() == null ? "00" : stanjeArtikal.getStalaza()
					+ (stanjeArtikal.getNivo() == null ? "00" : stanjeArtikal.getNivo())
					+ (stanjeArtikal.getPaleta() == null ? "00" : stanjeArtikal.getPaleta());

			setStanje(stanjeArtikal);

			dfKolicina.requestFocus();

			// setStanje has just disabled the gross price; edit mode turns it back on so the price
			// can be changed directly.
			dfCena.setEnabled(true);
			this.izmena = izmena;
		} else
			tfSifraArtikla.requestFocus();

		paintPanel();
	}

	/**
	 * Uses the session's gradient parameter when it is set, otherwise the default gradient.
	 */
	private void paintPanel() {

		mainPanel.setPaintGradient(true);

		if (getSession().getParameter("gradient") != null) {
			mainPanel.setGradient((PzGradient) getSession().getParameter("gradient"));
		} else
			mainPanel.setGradient(PzGradient.DEFAULT_GRADIENT);

	}

	@SuppressWarnings("serial")
	protected void initGUI() {
		try {
			setResizable(false);

			mainPanel = new PzPanel();
			BorderLayout mainPanelLayout = new BorderLayout();
			mainPanel.setLayout(mainPanelLayout);
			getContentPane().add(mainPanel, BorderLayout.CENTER);

			header = new PzPanelHeader();
			mainPanel.add(header);

			header.setIcon(getHeaderIcon());
			header.setTitle(getHeaderTitle());
			header.setOpaque(false);

			plGlavni = new PzPanel();
			mainPanel.add(plGlavni, BorderLayout.SOUTH);
			GridBagLayout plGlavniLayout = new GridBagLayout();
			// Only the last row and the last column carry weight, so extra space goes below the
			// inputs and to the right of the stock panel.
			plGlavniLayout.rowWeights = new double[] { 0.0, 0.0, 0.0, 0.0, 0.1 };
			plGlavniLayout.rowHeights = new int[] { 31, 31, 30, 31, 7 };
			plGlavniLayout.columnWeights = new double[] { 0.0, 0.0, 0.1 };
			plGlavniLayout.columnWidths = new int[] { 90, 105, 7 };
			plGlavni.setLayout(plGlavniLayout);
			plGlavni.setOpaque(false);
			{
				lblSifraArtikla = new JLabel();
				plGlavni.add(lblSifraArtikla, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
				lblSifraArtikla.setText("Šifra artikla");
			}
			{
				lblKolicina = new JLabel();
				plGlavni.add(lblKolicina, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
				lblKolicina.setText("Količina");
			}
			{
				lblCenaBP = new JLabel();
				plGlavni.add(lblCenaBP, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
				lblCenaBP.setText("Cena bez poreza");
			}
			{
				lblCena = new JLabel();
				plGlavni.add(lblCena, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, new Insets(9, 0, 0, 5), 0, 0));
				lblCena.setText("Cena");
			}
			{
				lblPrRabata = new JLabel();
				// "% rabata" shares cell (0,3) with "Cena" but starts hidden, so only "Cena" is
				// seen there.
				plGlavni.add(lblPrRabata, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, new Insets(7, 0, 0, 5), 0, 0));
				lblPrRabata.setText("% rabata");
				lblPrRabata.setVisible(false);
			}
			{
				tfSifraArtikla = new PzTextField();
				plGlavni.add(tfSifraArtikla, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 0, 15), 0, 0));
				tfSifraArtikla.setFont(new java.awt.Font("Tahoma", java.awt.Font.PLAIN, 14));
				tfSifraArtikla.setFKField(Stanjeartikal.class, PzArtikliBrowser.class, true, null);
				tfSifraArtikla.setSize(60, 24);
				// Refuses to let focus leave the code field when the receipt already contains this
				// article, keeping one line per article. If the check itself throws, the error is
				// shown and the field is still accepted.
				tfSifraArtikla.setCustomInputVerifier(new InputVerifier() {
					@Override
					public boolean verify(JComponent input) {

						try {
							if (konsignacija.artikalExists(tfSifraArtikla.getVal())) {
								PzSwingUtility.showErrorMessage(SwingUtilities.getRoot(input), "Artikal već postoji na prijemnici!");
								return false;
							}
						} catch (Exception e) {
							PzMysqlExceptionHandler.handle(SwingUtilities.getRoot(input), e);
						}
						return true;
					}
				});

			}
			{
				dfKolicina = new PzDoubleField();
				plGlavni.add(dfKolicina, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 0, 15), 0, 0));
				dfKolicina.setFont(new java.awt.Font("Tahoma", java.awt.Font.PLAIN, 14));
				dfKolicina.setLimit(5, 3);
				dfKolicina.setSize(60, 24);

				// Keeps focus in the quantity field while the value is zero or negative.
				dfKolicina.setInputVerifier(new InputVerifier() {

					public boolean verify(JComponent input) {
						if ((dfKolicina.getVal() <= 0)) {
							JOptionPane.showMessageDialog(null, "Količina ne može biti 0!", "Informacija", JOptionPane.INFORMATION_MESSAGE);
							return false;
						} else
							return true;
					}
				});
			}
			{
				dfCenaBezPoreza = new PzDoubleField();
				plGlavni.add(dfCenaBezPoreza, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHEAST, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 0, 15), 0, 0));
				dfCenaBezPoreza.setFont(new java.awt.Font("Tahoma", java.awt.Font.PLAIN, 14));
				dfCenaBezPoreza.setLimit(7, 2);
				dfCenaBezPoreza.setSize(60, 24);

				// The net price must be positive. Accepting it recomputes the gross price as net ×
				// (100 + stopPDV) / 100, so 100.00 at 20 gives 120.00. This is how the gross price
				// follows a typed net price while dfCena is disabled.
				dfCenaBezPoreza.setInputVerifier(new InputVerifier() {

					public boolean verify(JComponent input) {
						if ((dfCenaBezPoreza.getVal() <= 0)) {
							JOptionPane.showMessageDialog(null, "Cena ne može biti 0!", "Informacija", JOptionPane.INFORMATION_MESSAGE);
							return false;
						} else {
							dfCena.setVal(dfCenaBezPoreza.getVal() * (100 + stopPDV) / 100);
							return true;
						}
					}
				});

			}
			{
				dfCena = new PzDoubleField();
				plGlavni.add(dfCena, new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHEAST, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 0, 15), 0, 0));
				dfCena.setFont(new java.awt.Font("Tahoma", java.awt.Font.PLAIN, 14));
				dfCena.setLimit(7, 2);
				dfCena.setSize(60, 24);

				// The gross price must also be positive before focus can leave it.
				dfCena.setInputVerifier(new InputVerifier() {

					public boolean verify(JComponent input) {
						if ((dfCena.getVal() <= 0)) {
							JOptionPane.showMessageDialog(null, "Cena ne može biti 0!", "Informacija", JOptionPane.INFORMATION_MESSAGE);
							return false;
						} else
							return true;
					}
				});
			}
			{
				// The discount field shares cell (1,3) with the gross price and stays hidden.
				// actionPerformed stores a discount of 0.0 whatever it holds.
				dfPrRabata = new PzDoubleField();
				plGlavni.add(dfPrRabata, new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 0, 15), 0, 0));
				dfPrRabata.setFont(new java.awt.Font("Tahoma", java.awt.Font.PLAIN, 14));
				dfPrRabata.setLimit(3, 2);
				dfPrRabata.setSize(60, 24);
				dfPrRabata.setVisible(false);

			}

			btnPotvrdi = new PzButton();
			plGlavni.add(btnPotvrdi, new GridBagConstraints(2, 4, 3, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
			plGlavni.add(getJPanel1(), new GridBagConstraints(2, 0, 1, 4, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 5), 0, 0));
			btnPotvrdi.setText("Potvrdi");
			btnPotvrdi.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/konsignacije/resource/img/check.png")));
			btnPotvrdi.addActionListener(this);
			tfSifraArtikla.requestFocus();
			pack();
			// Size is fixed at 530 by 490 after pack, and the dialog cannot be resized.
			setSize(530, 490);
			setPreferredSize(new java.awt.Dimension(530, 490));
		} catch (Exception e) {
			PzMysqlExceptionHandler.handle(this, e);
		}
	}

	/**
	 * Only the insert command writes anything; any other command, including the update command set
	 * by onUpdate, just disposes the dialog. Validation failures return before dispose, so the
	 * dialog stays open with focus on the field that failed.
	 */
	@SuppressWarnings({ "unused", "deprecation" })
	@Override
	public void actionPerformed(ActionEvent e) {

		EntityManager em = PzEntityManager.getEm();

		String actionCommand = ((PzButton) e.getSource()).getActionCommand();

		if (actionCommand.equals("insert")) {
			// Old totals are kept so the in-memory receipt can be put back if saving fails. They
			// stay null until just before the totals change, which tells the catch whether there
			// is anything to restore.
			BigDecimal stariIznosBezPoreza = null;
			BigDecimal stariIznosSaPorezom = null;
			BigDecimal stariPdvIznos = null;
			boolean upisano = false;
			try {
				// A Swing InputVerifier runs only for a field that had focus, so all three values
				// are checked again here.
				if ((dfKolicina.getVal() <= 0)) {
					PzSwingUtility.showErrorMessage(SwingUtilities.getRoot(this), "Kolicina mora biti veca od 0.");
					dfKolicina.requestFocus();
					return;
				}
				if ((dfCenaBezPoreza.getVal() <= 0)) {
					PzSwingUtility.showErrorMessage(SwingUtilities.getRoot(this), "Cena ne moze biti manja od 0.");
					dfCenaBezPoreza.requestFocus();
					return;
				}
				if (dfCena.getVal() <= 0) {
					PzSwingUtility.showErrorMessage(SwingUtilities.getRoot(this), "Cena ne moze biti manja od 0.");
					dfCena.requestFocus();
					return;
				}

				Konsignacija konsignacija = (Konsignacija) getData2();

				// The new line is built from the cached art, naziv, jm and lokacija, which come
				// from the last setEntity or edit-mode load.
				artkons = new Artikalkonsignacija();
				artkons.init(art, konsignacija);
				artkons.setKolicina(dfKolicina.getVal());
				artkons.setNaziv(naziv);
				artkons.setCenaBezPoreza(dfCenaBezPoreza.getVal());
				artkons.setCenaSaPorezom(dfCena.getVal());
				artkons.setProcRabata(0.0);
				artkons.setJm(jm);
				artkons.setLokacija(lokacija);
				artkons.setKonsignacija(konsignacija);

				stariIznosBezPoreza = konsignacija.getIznosBezPoreza();
				stariIznosSaPorezom = konsignacija.getIznosSaPorezom();
				stariPdvIznos = konsignacija.getPdvIznos();
				// Line totals are rounded and added to the receipt. For example, totals of 1000.00
				// net and 1200.00 gross plus quantity 2 at 50 net and 60 gross give 1100.00 and
				// 1320.00.
				konsignacija.setIznosBezPoreza(konsignacija.getIznosBezPoreza().add(PzMathUtility.roundToBigDecimal(artkons.getKolicina() * artkons.getCenaBezPoreza())));
				konsignacija.setIznosSaPorezom(konsignacija.getIznosSaPorezom().add(PzMathUtility.roundToBigDecimal(artkons.getKolicina() * artkons.getCenaSaPorezom())));
				// VAT is taken as gross total minus net total rather than summed per line; in the
				// example above it becomes 220.00.
				konsignacija.setPdvIznos(konsignacija.getIznosSaPorezom().subtract(konsignacija.getIznosBezPoreza()));

				// The receipt merge and the line insert share one transaction. commitInsert on the
				// table runs only after the commit succeeds.
				em.getTransaction().begin();
				em.merge(konsignacija);

				getTable().insert(artkons, em);

				em.getTransaction().commit();
				upisano = true;
				getTable().commitInsert();

			} catch (Exception e1) {
				// On failure with the transaction still open, it is rolled back and the line is
				// removed from the table view.
				if (em.getTransaction().isActive()) {
					em.getTransaction().rollback();
					getTable().removeSelectedEntity(false, false);
				}
				// The Konsignacija declared inside the try is out of scope here, so the restore
				// targets the field set by the constructor. Nothing is restored once the commit
				// has gone through.
				if (!upisano && stariIznosBezPoreza != null) {
					konsignacija.setIznosBezPoreza(stariIznosBezPoreza);
					konsignacija.setIznosSaPorezom(stariIznosSaPorezom);
					konsignacija.setPdvIznos(stariPdvIznos);
				}
				PzMysqlExceptionHandler.handle(this, e1);
			}
		}
		dispose();
	}

	@Override
	protected void onInsert() {
		btnPotvrdi.setActionCommand("insert");
		jPanel1.setEnabled(true);
	}

	@Override
	protected void onUpdate() {
		try {
			btnPotvrdi.setActionCommand("update");
			Artikalkonsignacija artkons = (Artikalkonsignacija) getTable().getSelectedEntity();
			tfSifraArtikla.setVal(artkons.getId().getSfrProizvod());
			tfSifraArtikla.setEnabled(false);
			dfKolicina.setVal(artkons.getKolicina());
			dfKolicina.setEnabled(true);
			dfCena.setVal(artkons.getCenaBezPoreza());
			dfCena.setEnabled(true);
			tfSifraArtikla.setEnabled(false);

			prethodniIznosBezPDV = artkons.getKolicina() * artkons.getCenaBezPoreza();
			prethodniIznosSaPDV = artkons.getKolicina() * artkons.getCenaSaPorezom();

		} catch (Exception e) {
			PzMysqlExceptionHandler.handle(this, e);
		}
	}

	/**
	 * Fills the read-only stock panel and suggests prices from the Stanje row for this article in
	 * the receipt's work unit; when there is no row, the panel shows zeros.
	 */
	public void setStanje(Stanjeartikal stanjeArtikal) {
		try {
			tfRG.setVal(stanjeArtikal.getOznRobGr());
			tfTG.setVal(tg);
			dfPakovanje.setVal(stanjeArtikal.getStandPak());

			Stanje stanje = PzEntityManager.find(Stanje.class, new StanjePK(stanjeArtikal.getId().getSfrProizvod(), konsignacija.getRadnajedinica()));
			// Available quantity is stock minus allocated, so 10 on hand with 4 allocated shows 6.
			dfRasKolicina.setVal(stanje != null ? (stanje.getKolicina() - stanje.getAlocKolicina()) : 0);
			dfZadnjaNC.setVal(stanje != null ? stanje.getZadNabCena() : 0);
			dfProdajnaCena.setVal(stanje != null ? stanje.getProdCena() : 0);
			dfProsecnaNC.setVal(stanje != null ? stanje.getProsNabCena() : Double.valueOf(0.0));
			dfPlanskaCena.setVal(stanjeArtikal.getCenaPlanska());

			// Shows the producer code only when a producer is linked; otherwise the field is left
			// empty.
			tfProizvodjac.setVal(stanjeArtikal.getProizvodjac() != null ? stanjeArtikal.getSfrProizvodjac() : "");
			tfJedMere.setVal(stanjeArtikal.getJedMere());

			dfCena.setVal(stanje != null ? stanje.getProdCena() : 0);
			// The net price is derived back from the retail price as prodCena × 100 / (100 +
			// stopPDV), so 120 at 20 gives 100. Both callers load stopPDV before calling this.
			dfCenaBezPoreza.setVal(stanje != null ? (stanje.getProdCena() * (float) 100 / (100 + stopPDV)) : 0);

			jPanel1.setBorder(BorderFactory.createTitledBorder("Promet za: " + stanjeArtikal.getNaziv()));

			// With stock available, both prices stay locked at the current retail price. With
			// nothing on hand, or no Stanje row at all, only the net price can be edited, and its
			// verifier derives the gross price.
			if (stanje != null) {
				if (stanje.getKolicina() - stanje.getAlocKolicina() > 0) {
					dfCena.setEnabled(false);
					dfCenaBezPoreza.setEnabled(false);
				} else {
					dfCena.setEnabled(false);
					dfCenaBezPoreza.setEnabled(true);
				}
			} else {
				dfCena.setEnabled(false);
				dfCenaBezPoreza.setEnabled(true);
			}
		} catch (Exception e) {
			PzMysqlExceptionHandler.handle(this, e);
		}
	}

	/**
	 * Receives the Stanjeartikal chosen for the code field and ignores null. It loads the article
	 * to cache the VAT rate, tariff group, name, unit and location, then fills the panel. If the
	 * article lookup throws, the error is shown and the rest is skipped, leaving previously cached
	 * values in place.
	 */
	public void setEntity(PzEntity entity, Component component) {
		if (entity == null)
			return;

		this.stanjeArtikal = (Stanjeartikal) entity;
		tfSifraArtikla.setVal(stanjeArtikal.getId().getSfrProizvod());

		try {
			art = PzEntityManager.find(Artikal.class, stanjeArtikal.getId().getSfrProizvod());
		} catch (Exception e) {
			PzMysqlExceptionHandler.handle(this, e);
			return;
		}
		stopPDV = art.getStopa("PDV");

		naziv = stanjeArtikal.getNaziv();
		tg = art.getTarifnaGrupa("PDV").getOznTarGr();
		jm = stanjeArtikal.getJedMere();
		lokacija = stanjeArtikal.getStalaza() == null ? "00" : stanjeArtikal.getStalaza()
				+ (stanjeArtikal.getNivo() == null ? "00" : stanjeArtikal.getNivo())
				+ (stanjeArtikal.getPaleta() == null ? "00" : stanjeArtikal.getPaleta());

		dfKolicina.requestFocus();
		// Runs after stopPDV is set, because setStanje converts the retail price with it.
		setStanje(stanjeArtikal);
	}

	@Override
	protected void setHeaderOnInsert() {
		setHeaderTitle("Unos podataka");
		setHeaderIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/konsignacije/resource/img/book_blue_new.png")));
	}

	@Override
	protected void setHeaderOnUpdate() {
		setHeaderTitle("Izmena podataka");
		setHeaderIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/konsignacije/resource/img/book_blue_edit.png")));
	}

	/**
	 * Returns an instance made by the empty Boolean constructor, so no components exist on it.
	 */
	public static Object getGUIBuilderInstance() {

		return new Dodavanje(false);

	}

	/**
	 * Runs only the superclass's no-argument constructor; initGUI is not called and every
	 * component stays null.
	 */
	public Dodavanje(Boolean initGUI) {

	}

	/**
	 * Creates the titled stock panel once and reuses it afterwards. setStanje later retitles it
	 * with the article name.
	 */
	private PzPanel getJPanel1() {
		if (jPanel1 == null) {
			jPanel1 = new PzPanel();
			jPanel1.setOpaque(false);
			jPanel1.setVisible(true);
			jPanel1.setFocusable(false);
			jPanel1.setPreferredSize(new java.awt.Dimension(359, 320));
			jPanel1.setBorder(BorderFactory.createTitledBorder("Promet"));
			jPanel1.add(getJPanelPromet());
		}
		return jPanel1;
	}

	/**
	 * Labels and values pair up by grid row, not by the order they are added. The rows are: 0
	 * available quantity, 1 retail price, 2 average purchase price, 3 planned price, 4 last
	 * purchase price, 5 tariff group, 6 goods group, 7 producer, 8 unit, 9 packaging.
	 */
	private JPanel getJPanelPromet() {
		if (jPanelPromet == null) {
			jPanelPromet = new JPanel();
			jPanelPromet.setOpaque(false);
			GridBagLayout jPanelPrometLayout = new GridBagLayout();
			jPanelPromet.setPreferredSize(new java.awt.Dimension(359, 235));
			jPanelPrometLayout.rowWeights = new double[] { 0.1, 0.1, 0.1, 0.1, 0.1, 0.1, 0.1, 0.1, 0.1, 0.1 };
			jPanelPrometLayout.rowHeights = new int[] { 2, 20, 20, 20, 20, 20, 20, 7, 7, 7 };
			jPanelPrometLayout.columnWeights = new double[] { 0.0, 0.0, 0.1 };
			jPanelPrometLayout.columnWidths = new int[] { 163, 100, 20 };
			jPanelPromet.setLayout(jPanelPrometLayout);
			jPanelPromet.setFocusable(false);
			jPanelPromet.add(getJLabel1(), new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
			jPanelPromet.add(getJLabel2(), new GridBagConstraints(0, 7, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
			jPanelPromet.add(getJLabel3(), new GridBagConstraints(0, 8, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
			jPanelPromet.add(getJLabel4(), new GridBagConstraints(0, 9, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
			jPanelPromet.add(getJLabel5(), new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
			jPanelPromet.add(getJLabel6(), new GridBagConstraints(0, 5, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
			jPanelPromet.add(getJLabel7(), new GridBagConstraints(0, 6, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
			jPanelPromet.add(getJLabel8(), new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
			jPanelPromet.add(getJLabel9(), new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
			jPanelPromet.add(getJLabel10(), new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
			jPanelPromet.add(getDfProdajnaCena(), new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
			jPanelPromet.add(getDfProsecnaNC(), new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
			jPanelPromet.add(getDfPlanskaCena(), new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
			jPanelPromet.add(getDfZadnjaNC(), new GridBagConstraints(1, 4, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
			jPanelPromet.add(getDfRasKolicina(), new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
			jPanelPromet.add(getDfPakovanje(), new GridBagConstraints(1, 9, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
			jPanelPromet.add(getTfTG(), new GridBagConstraints(1, 5, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
			jPanelPromet.add(getTfRG(), new GridBagConstraints(1, 6, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
			jPanelPromet.add(getTfProizvodjac(), new GridBagConstraints(1, 7, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
			jPanelPromet.add(getTfJedMere(), new GridBagConstraints(1, 8, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		}
		return jPanelPromet;
	}

	/**
	 * Each label getter creates its label on the first call and returns that same instance
	 * afterwards.
	 */
	private JLabel getJLabel1() {
		if (jLabel1 == null) {
			jLabel1 = new JLabel();
			jLabel1.setText("Raspoloživa količina");
		}
		return jLabel1;
	}

	private JLabel getJLabel2() {
		if (jLabel2 == null) {
			jLabel2 = new JLabel();
			jLabel2.setText("Proizvođač");
		}
		return jLabel2;
	}

	private JLabel getJLabel3() {
		if (jLabel3 == null) {
			jLabel3 = new JLabel();
			jLabel3.setText("Jedinica mere");
		}
		return jLabel3;
	}

	private JLabel getJLabel4() {
		if (jLabel4 == null) {
			jLabel4 = new JLabel();
			jLabel4.setText("Pakovanje");
		}
		return jLabel4;
	}

	private JLabel getJLabel5() {
		if (jLabel5 == null) {
			jLabel5 = new JLabel();
			jLabel5.setText("Prodajna cena");
		}
		return jLabel5;
	}

	private JLabel getJLabel6() {
		if (jLabel6 == null) {
			jLabel6 = new JLabel();
			jLabel6.setText("Tarifna grupa");
		}
		return jLabel6;
	}

	private JLabel getJLabel7() {
		if (jLabel7 == null) {
			jLabel7 = new JLabel();
			jLabel7.setText("Robna grupa");
		}
		return jLabel7;
	}

	private JLabel getJLabel8() {
		if (jLabel8 == null) {
			jLabel8 = new JLabel();
			jLabel8.setText("Prosečna nabavna cena");
		}
		return jLabel8;
	}

	private JLabel getJLabel9() {
		if (jLabel9 == null) {
			jLabel9 = new JLabel();
			jLabel9.setText("Planska cena");
		}
		return jLabel9;
	}

	private JLabel getJLabel10() {
		if (jLabel10 == null) {
			jLabel10 = new JLabel();
			jLabel10.setText("Zadnja nabavna cena");
		}
		return jLabel10;
	}

	/**
	 * The value fields are display-only. setFocusable(false) keeps them out of the tab order, and
	 * their values are written only by setStanje.
	 */
	private PzDoubleField getDfProdajnaCena() {
		if (dfProdajnaCena == null) {
			dfProdajnaCena = new PzDoubleField();
			dfProdajnaCena.setFont(new java.awt.Font("Tahoma", java.awt.Font.PLAIN, 14));
			dfProdajnaCena.setPreferredSize(new java.awt.Dimension(60, 24));
			dfProdajnaCena.setSize(60, 24);
			dfProdajnaCena.setFocusable(false);
		}
		return dfProdajnaCena;
	}

	private PzDoubleField getDfProsecnaNC() {
		if (dfProsecnaNC == null) {
			dfProsecnaNC = new PzDoubleField();
			dfProsecnaNC.setFont(new java.awt.Font("Tahoma", java.awt.Font.PLAIN, 14));
			dfProsecnaNC.setPreferredSize(new java.awt.Dimension(60, 24));
			dfProsecnaNC.setSize(60, 24);
			dfProsecnaNC.setFocusable(false);
		}
		return dfProsecnaNC;
	}

	private PzDoubleField getDfPlanskaCena() {
		if (dfPlanskaCena == null) {
			dfPlanskaCena = new PzDoubleField();
			dfPlanskaCena.setFont(new java.awt.Font("Tahoma", java.awt.Font.PLAIN, 14));
			dfPlanskaCena.setPreferredSize(new java.awt.Dimension(60, 24));
			dfPlanskaCena.setSize(60, 24);
			dfPlanskaCena.setFocusable(false);
		}
		return dfPlanskaCena;
	}

	private PzDoubleField getDfZadnjaNC() {
		if (dfZadnjaNC == null) {
			dfZadnjaNC = new PzDoubleField();
			dfZadnjaNC.setFont(new java.awt.Font("Tahoma", java.awt.Font.PLAIN, 14));
			dfZadnjaNC.setPreferredSize(new java.awt.Dimension(60, 24));
			dfZadnjaNC.setSize(60, 24);
			dfZadnjaNC.setFocusable(false);
		}
		return dfZadnjaNC;
	}

	private PzDoubleField getDfRasKolicina() {
		if (dfRasKolicina == null) {
			dfRasKolicina = new PzDoubleField();
			dfRasKolicina.setFont(new java.awt.Font("Tahoma", java.awt.Font.PLAIN, 14));
			dfRasKolicina.setPreferredSize(new java.awt.Dimension(60, 24));
			dfRasKolicina.setSize(60, 24);
			dfRasKolicina.setFocusable(false);
		}
		return dfRasKolicina;
	}

	private PzDoubleField getDfPakovanje() {
		if (dfPakovanje == null) {
			dfPakovanje = new PzDoubleField();
			dfPakovanje.setFont(new java.awt.Font("Tahoma", java.awt.Font.PLAIN, 14));
			dfPakovanje.setPreferredSize(new java.awt.Dimension(60, 24));
			dfPakovanje.setSize(60, 24);
			dfPakovanje.setFocusable(false);
		}
		return dfPakovanje;
	}

	private PzTextField getTfTG() {
		if (tfTG == null) {
			tfTG = new PzTextField();
			tfTG.setFont(new java.awt.Font("Tahoma", java.awt.Font.PLAIN, 14));
			tfTG.setPreferredSize(new java.awt.Dimension(60, 24));
			tfTG.setSize(60, 24);
			tfTG.setFocusable(false);
		}
		return tfTG;
	}

	private PzTextField getTfRG() {
		if (tfRG == null) {
			tfRG = new PzTextField();
			tfRG.setFont(new java.awt.Font("Tahoma", java.awt.Font.PLAIN, 14));
			tfRG.setPreferredSize(new java.awt.Dimension(60, 24));
			tfRG.setSize(60, 24);
			tfRG.setFocusable(false);
		}
		return tfRG;
	}

	private PzTextField getTfProizvodjac() {
		if (tfProizvodjac == null) {
			tfProizvodjac = new PzTextField();
			tfProizvodjac.setFont(new java.awt.Font("Tahoma", java.awt.Font.PLAIN, 14));
			tfProizvodjac.setPreferredSize(new java.awt.Dimension(60, 24));
			tfProizvodjac.setSize(60, 24);
			tfProizvodjac.setFocusable(false);
		}
		return tfProizvodjac;
	}

	private PzTextField getTfJedMere() {
		if (tfJedMere == null) {
			tfJedMere = new PzTextField();
			tfJedMere.setFont(new java.awt.Font("Tahoma", java.awt.Font.PLAIN, 14));
			tfJedMere.setPreferredSize(new java.awt.Dimension(60, 24));
			tfJedMere.setSize(60, 24);
			tfJedMere.setFocusable(false);
		}
		return tfJedMere;
	}

}

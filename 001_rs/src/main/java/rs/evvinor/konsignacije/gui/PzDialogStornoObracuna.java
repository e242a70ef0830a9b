/*
 * Builds and archives a reversal (storno) of a consignment settlement, driven by two session
 * parameters: the original settlement and a prepared storno document. The PzDialog constructor
 * reads both and builds the GUI. `shouldBeShown` then asks for a commission percentage, applies it
 * to every storno line and fills a checkbox table. The toolbar toggles rows and starts archiving,
 * which dispatches on the unit type to a wholesale or a retail method. Each archive method, in one
 * transaction, keeps only the checked lines, marks the matching original lines as reversed, resets
 * `indk` on their source rows, totals the storno, archives it, commits, then shows a Jasper report
 * and disposes. `shouldBeShown` must run before any toolbar action, since it creates `table` and
 * sets `ulaznaRJ`.
 */
package rs.evvinor.konsignacije.gui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.math.BigDecimal;
import java.sql.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import javax.persistence.EntityManager;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

import rs.evvinor.db.PzDokumentManager;
import rs.evvinor.db.PzEntity;
import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.PzEntityUtil;
import rs.evvinor.db.commons.PzFirma;
import rs.evvinor.db.entity.Artikalfaktura;
import rs.evvinor.db.entity.ArtikalfakturaPK;
import rs.evvinor.db.entity.Artikalkonsignacija;
import rs.evvinor.db.entity.Artikalobracunkonsignacije;
import rs.evvinor.db.entity.Artikalopstidokument;
import rs.evvinor.db.entity.ArtikalopstidokumentPK;
import rs.evvinor.db.entity.Brojacrj;
import rs.evvinor.db.entity.Obracunkonsignacije;
import rs.evvinor.db.entity.Proizvodfiskalniracun;
import rs.evvinor.db.entity.ProizvodfiskalniracunPK;
import rs.evvinor.db.entity.Radnajedinica;
import rs.evvinor.db.entity.Stanje;
import rs.evvinor.reports.PzReportManager;
import rs.evvinor.reports.engine.standard.PzBeanDataSourceAdapter;
import rs.evvinor.reports.engine.standard.PzDataSourceExtended;
import rs.evvinor.swing.PzButton;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzDialogInsert;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.PzStatusBar;
import rs.evvinor.swing.PzTable;
import rs.evvinor.swing.PzToolBarIcon;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;
import rs.evvinor.swing.fields.PzDoubleField;
import rs.evvinor.swing.util.PzGradient;
import rs.evvinor.util.PzMathUtility;

public class PzDialogStornoObracuna extends PzDialogInsert {

	private PzPanel pzPanelN;
	private JScrollPane jScrollPane;
	private PzToolBarIcon icnArhiva;
	private PzToolBarIcon icnSelektiranje;
	private PzToolBarIcon icnIzmena;
	private PzDoubleField iznosField;
	private JLabel jLabel2;
	private PzDoubleField provizijaField;
	private PzDoubleField zaPlacanjeField;
	private JLabel jLabel1;
	private JLabel jLabel3;
	private PzPanel pzPanelC;
	private JToolBar jToolBar;
	private PzTable tableInterni;
	private Obracunkonsignacije original; // original dokument kojem se pravi storno
	private Obracunkonsignacije stornirani; // storno dokument
	private PzPanel mainPanel;
	/**
	 * When true, `initGUI` sets a proposal title from the original's unit, and `shouldBeShown`
	 * returns true without asking for a percentage or creating the table.
	 */
	private boolean izmena;
	private PzToolBarIcon icnProbnoListanje;
	/**
	 * Unit of the original settlement, set in `shouldBeShown`. It becomes the third element of the
	 * report's header data.
	 */
	private Radnajedinica ulaznaRJ;
	/**
	 * Created only by `kreirajTabelu`, so it stays null until a percentage has been chosen; both
	 * toolbar actions read it.
	 */
	private PzTable table;
	private Stanje stanjeIzlaz;
	private List<Artikalkonsignacija> artkonsigs;
	private PzDialog parent;
	private Brojacrj brojac;
	private double iznosProvizije;
	/**
	 * Commission percentage chosen in `shouldBeShown`. It stays 0.0 until then, so the label built
	 * in `initGUI` first shows 0.0.
	 */
	private double opstiProcenatProvizije;
	private PzStatusBar statusBar;
	private JLabel jlStatusBar = new JLabel();
	private JLabel brDok = new JLabel();

	/**
	 * Opens the dialog on the event thread through the frame constructor, which reads no session
	 * parameters and never calls `initGUI` or `paintPanel` itself.
	 */
	public static void main(String[] args) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				JFrame frame = new JFrame();
				PzDialogStornoObracuna inst = new PzDialogStornoObracuna(frame);
				inst.setVisible(true);
			}
		});
	}

	public PzDialogStornoObracuna(JFrame frame) {
		super(frame);

	}

	/**
	 * `original` is read before `initGUI` because its title branch dereferences it. `paintPanel`
	 * must follow `initGUI` because `mainPanel` is created there.
	 */
	public PzDialogStornoObracuna(PzDialog dialog) {
		super(dialog);
		this.parent = dialog;

		original = (Obracunkonsignacije) getSession().getParameter("original");
		stornirani = (Obracunkonsignacije) getSession().getParameter("storno");
		initGUI();
		paintPanel();
	}

	/** Poziva se iz konstruktora. Ukoliko postoji parametar
	 * "gradient" zapakovan u sesiju, uzima se njegova vrednost, inace
	 * se koristi default vrednost */
	private void paintPanel() {
		mainPanel.setPaintGradient(true);
		if (getSession().getParameter("gradient") != null) {
			mainPanel.setGradient((PzGradient) getSession().getParameter(
					"gradient"));
		} else {
			mainPanel.setGradient(PzGradient.DEFAULT_GRADIENT);
		}
	}

	@Override
	protected void initGUI() {
		try {

			if (izmena) {
				setTitle("PREDLOG STORNA OBRAČUNA ZA PRODATU ROBU SA KONSIGNACIJE "
						+ original.getRadnajedinica().getId().getOznRj()
						+ "("
						+ original.getRadnajedinica().getgTip()
						+ ") "
						+ original.getRadnajedinica().getNaziv());

			}

			mainPanel = new PzPanel();
			GridBagLayout mainPanelLayout = new GridBagLayout();
			getContentPane().add(mainPanel, BorderLayout.CENTER);
			// Row 0 holds the toolbar, row 1 the north panel, and rows 2 to 4 the table panel.
			// Only rows 3 and 4 carry weight, so extra height goes to the table.
			mainPanelLayout.rowWeights = new double[] { 0.0, 0.0, 0.0, 0.1,
					0.1 };
			mainPanelLayout.rowHeights = new int[] { 116, 62, 114, 7, 7 };
			mainPanelLayout.columnWeights = new double[] { 0.1, 0.1, 0.1, 0.1,
					0.1 };
			mainPanelLayout.columnWidths = new int[] { 7, 7, 7, 7, 7 };
			mainPanel.setLayout(mainPanelLayout);
			{
				pzPanelC = new PzPanel();

				// Spans all five columns and grid rows 2 to 4, including the weighted rows, so the
				// scroll pane grows with the dialog.
				mainPanel.add(pzPanelC, new GridBagConstraints(0, 2, 5, 3, 0.0,
						0.0, GridBagConstraints.CENTER,
						GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
				GridBagLayout pzPanelCLayout = new GridBagLayout();
				pzPanelCLayout.rowWeights = new double[] { 0.1, 0.1, 0.1, 0.1 };
				pzPanelCLayout.rowHeights = new int[] { 7, 7, 7, 7 };
				pzPanelCLayout.columnWeights = new double[] { 0.1, 0.1, 0.1,
						0.1 };
				pzPanelCLayout.columnWidths = new int[] { 7, 7, 7, 7 };
				pzPanelC.setLayout(pzPanelCLayout);
				pzPanelC.setOpaque(false);
				{
					jScrollPane = new JScrollPane();
					pzPanelC.add(jScrollPane, new GridBagConstraints(0, 0, 4,
							4, 0.0, 0.0, GridBagConstraints.CENTER,
							GridBagConstraints.BOTH,
							new Insets(0, 10, 10, 10), 0, 0));
				}

			}
			{
				pzPanelN = new PzPanel();

				mainPanel.add(pzPanelN, new GridBagConstraints(0, 1, 4, 1, 0.0,
						0.0, GridBagConstraints.CENTER,
						GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
				GridBagLayout pzPanelNLayout = new GridBagLayout();
				pzPanelNLayout.rowWeights = new double[] { 14, 14, 14 };
				pzPanelNLayout.rowHeights = new int[] { 7, 7, 7 };
				pzPanelNLayout.columnWeights = new double[] { 0.0, 0.0, 0.0,
						0.0, 0.0, 0.0, 0.0, 0.0, 0.1 };
				pzPanelNLayout.columnWidths = new int[] { 130, 100, 16, 77,
						100, 8, 100, 100, 20 };
				pzPanelN.setLayout(pzPanelNLayout);
				pzPanelN.setOpaque(false);
				{
					jLabel1 = new JLabel();
					pzPanelN.add(jLabel1, new GridBagConstraints(0, 1, 1, 1,
							0.0, 0.0, GridBagConstraints.CENTER,
							GridBagConstraints.BOTH, new Insets(0, 0, 0, 10),
							0, 0));
					// The percentage has not been chosen yet here, so `shouldBeShown` rewrites
					// this label once the user picks one.
					jLabel1.setText("    Opšti procenat provizije:   "
							+ opstiProcenatProvizije);
				}

			}
			{
				jToolBar = new JToolBar();

				mainPanel.add(jToolBar, new GridBagConstraints(0, 0, 4, 1, 0.0,
						0.0, GridBagConstraints.CENTER,
						GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
				FlowLayout toolbarLayout = new FlowLayout();
				jToolBar.setLayout(toolbarLayout);
				toolbarLayout.setAlignment(FlowLayout.LEFT);
				jToolBar.setOpaque(false);
				{
					icnSelektiranje = new PzToolBarIcon();
					jToolBar.add(icnSelektiranje);
					icnSelektiranje.setText("Selektiranje|(F2)");
					icnSelektiranje.setPreferredSize(new java.awt.Dimension(90,
							90));
					icnSelektiranje.setIcon(new ImageIcon(getClass()
							.getClassLoader().getResource(
									"rs/evvinor/konsignacije/resource/img/product_add.png")));
					icnSelektiranje.setActionCommand("Selektiranje");
					icnSelektiranje.addActionListener(this);
					icnSelektiranje.setShortcut("f2");
				}
				{
					icnArhiva = new PzToolBarIcon();
					jToolBar.add(icnArhiva);
					icnArhiva.setText("Arhiva|(ctrl+W)");
					icnArhiva
							.setIcon(new ImageIcon(
									getClass()
											.getClassLoader()
											.getResource(
													"rs/evvinor/konsignacije/resource/img/address_book.png")));
					icnArhiva.setPreferredSize(new java.awt.Dimension(90, 90));
					icnArhiva.setActionCommand("Arhiviranje");
					icnArhiva.addActionListener(this);
					icnArhiva.setShortcut("ctrl+w");
				}

			}

			// The label `brDok` next to this caption is filled with the table's row count by
			// `kreirajTabelu`.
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

			pack();
			// Set after `pack`, so a packed size smaller than 900x700 is still enforced as the
			// floor.
			setMinimumSize(new Dimension(900, 700));

		} catch (Exception e) {
			PzMysqlExceptionHandler.handle(this, e);
		}
	}

	/*
	 * @see
	 * rs.evvinor.swing.PzDialog#actionPerformed(java.awt.event.ActionEvent)
	 */
	@Override
	public void actionPerformed(ActionEvent e) {

		// Obtained before the try so the finally can close it. The archive methods open their own
		// managers, so the rollback below only covers a transaction begun on this one.
		EntityManager em = PzEntityManager.getEm();

		try {
			// Every event source is cast to `PzButton`. Both toolbar icons register this dialog as
			// their listener and carry the commands tested below.
			String actionCommand = ((PzButton) e.getSource()).getActionCommand();

			if (actionCommand.equals("Selektiranje")) {
				// Toggling needs a selected row. With one, the work is handed to `table.switchIt`
				// and the method returns.
				if (table.getSelectedRow() == -1) {
					JOptionPane.showMessageDialog(SwingUtilities.getRoot(this),
							"Niste odabrali stavku.", "Obavestenje",
							JOptionPane.INFORMATION_MESSAGE);

					return;
				} else {
					table.switchIt();
					return;
				}
			}

			else if (actionCommand.equals("Arhiviranje")) {

				Vector<Artikalobracunkonsignacije> artikli = (Vector<Artikalobracunkonsignacije>) table
						.getCheckedEntities();

				// Stops archiving when no line is checked, so a storno is never stored without
				// lines.
				if (artikli.size() == 0) {
					JOptionPane.showMessageDialog(SwingUtilities.getRoot(this),
							"Nije bilo selektiranih slogova za obradu.",
							"Obavestenje", JOptionPane.INFORMATION_MESSAGE);
					return;
				}

				// Unit types T and V go to the wholesale path and E to the retail path; any other
				// type does nothing. A null type throws in `equals` and is reported by the catch.
				if (original.getRadnajedinica().getgTip().equals("T")
						|| original.getRadnajedinica().getgTip().equals("V")) {
					arhivirajVeleprodaja();
				} else if (original.getRadnajedinica().getgTip().equals("E")) {
					arhivirajMaloprodaja();
				}

			}
		} catch (Exception e1) {
			if (em.getTransaction().isActive()) {
				em.getTransaction().rollback();
			}
			PzMysqlExceptionHandler.handle(this, e1);
		} finally {
			em.close();
		}
	}

	@Override
	protected void onInsert() {

	}

	@Override
	protected void onUpdate() {

	}

	@Override
	public boolean shouldBeShown() {
		if (izmena) {
			return true;
		}

		boolean result = false;
		// A null choice leaves `result` false, so the dialog is not shown.
		Double procProvizije = PzDialogIzborProvizijeZaStorno.getIzbor(this);

		if (procProvizije != null) {
			ulaznaRJ = original.getRadnajedinica();

			result = true;
			setTitle("STORNO OBRAČUNA ZA PRODATU ROBU SA KONSIGNACIJE "
					+ ulaznaRJ.getId().getOznRj() + "("
					+ ulaznaRJ.getgTip() + ") "
					+ ulaznaRJ.getNaziv());

			opstiProcenatProvizije = procProvizije.doubleValue();
			jLabel1.setText("    Opšti procenat provizije:   "
					+ opstiProcenatProvizije);

			try {

				// Every line of the prepared storno gets the chosen percentage before the table is
				// built, so the table shows it.
				for (Artikalobracunkonsignacije artob : stornirani
						.getArtikalobracunkonsignacijes()) {
					artob.setProvizija(opstiProcenatProvizije);
				}

				// A failure here is reported, but the method still returns true.
				kreirajTabelu();

			} catch (Exception e) {
				PzMysqlExceptionHandler.handle(this, e);
			}

		}

		return result;
	}

	@Override
	public void setEntity(PzEntity entity, Component component) {

	}

	@Override
	protected void setHeaderOnInsert() {

	}

	@Override
	protected void setHeaderOnUpdate() {

	}

	@SuppressWarnings("unused")
	public static Object getGUIBuilderInstance() {
		// The Boolean constructor runs no session reads, GUI building or painting.
		return new PzDialogStornoObracuna(Boolean.FALSE);
	}

	public PzDialogStornoObracuna(Boolean initGUI) {

	}

	/**
	 * Relies on `parent`, which only the PzDialog constructor sets.
	 */
	public void finish() {
		parent.finish();
		dispose();
	}

	private void kreirajTabelu() {
		// The table views the storno's own line collection, with column 0 as the checkbox used for
		// `getCheckedEntities`.
		table = new PzTable(stornirani.getArtikalobracunkonsignacijes(),
				Artikalobracunkonsignacije.class);
		table.setCheckboxColumn(0);
		jScrollPane.setViewportView(table);
		this.brDok.setText(table.getRowCount() + "");
	}

	@SuppressWarnings("unchecked")
	private void arhivirajVeleprodaja() {

		// All finds, merges and `arhivirajStorno` share `em1`, so they commit or roll back
		// together.
		EntityManager em1 = PzEntityManager.getEm();
		try {
			em1.getTransaction().begin();
			Vector<Artikalobracunkonsignacije> artikli = (Vector<Artikalobracunkonsignacije>) table
					.getCheckedEntities();

			// pravljenje stornirani za umetanje u DB i prikaz u izveštaju
			stornirani
					.setArtikalobracunkonsignacijes(new Vector<Artikalobracunkonsignacije>());
			BigDecimal ukupnaVr = new BigDecimal(0);
			BigDecimal ukupnoPr = new BigDecimal(0);

			Artikalobracunkonsignacije aobr;
			Artikalfaktura af;

			for (Artikalobracunkonsignacije aob : artikli) {
				aob.setProvizija(opstiProcenatProvizije);
				aob.setObracunkonsignacije(this.stornirani);
				this.stornirani.getArtikalobracunkonsignacijes().add(aob);

				// Each line's value and commission go through `roundToBigDecimal` before being
				// added, so the totals are sums of per-line rounded values. For example, quantity
				// 3, price 12.5 and percentage 10 give 37.5 and 3.75 before rounding.
				ukupnaVr = ukupnaVr.add(PzMathUtility.roundToBigDecimal(aob
						.getKolicina()
						* aob.getCena()));

				ukupnoPr = ukupnoPr.add(PzMathUtility.roundToBigDecimal(aob
						.getKolicina()
						* aob.getCena()
						* aob.getProvizija()
						/ 100));

				// označiti stavku iz originalnog obračuna kao storniranu
				aobr = PzEntityManager.find(
						Artikalobracunkonsignacije.class,
						new ArtikalopstidokumentPK(original.getIdDok(), aob
								.getId().getSfrProizvod(), aob.getId()
								.getrBroj()), em1);
				aobr.setStorniranaStavka(1);
				em1.merge(aobr);

				// vrati relaciju
				af = PzEntityManager.find(Artikalfaktura.class,
						new ArtikalfakturaPK(aob.getIdDokumenta(), aob.getId()
								.getSfrProizvod(), aob.getrBrojUKljucu()), em1);
				af.setIndk((short) 0);
				em1.merge(af);

			}

			stornirani.setIznos(ukupnaVr);
			stornirani.setProvizija(ukupnoPr);
			// Amount to pay is the total minus the commission; with the line above, 37.5 minus
			// 3.75 gives 33.75.
			stornirani.setZaPlacanje(ukupnaVr.subtract(ukupnoPr));

			stornirani.setArhiviran((short) 1);
			stornirani
					.setDatArh(new Date(new java.util.Date().getTime()));
			// The current time is stored as a `java.sql.Date`, and the storno is linked back to
			// the settlement it reverses.
			stornirani.setOriginal(this.original);

			// Runs inside the open transaction, so anything it writes through `em1` commits with
			// the merges above.
			PzDokumentManager.getInstance().arhivirajStorno(stornirani,
					PzEntityManager.KOLICINE_NEPROMENJENE,
					PzEntityManager.KOLICINA_UKUPNA, true, null, em1);

			// The manager is closed after the commit, so the catch and finally skip rollback and
			// close for a report failure, and the archive stays committed.
			em1.getTransaction().commit();
			em1.close();

			// Create the parameter for the report:
			Vector<Object> lista = new Vector<Object>();
			// Header data for the report in a fixed order (firm, storno, unit), with the storno's
			// lines as detail rows.
			lista.add(PzFirma.getFirma());
			lista.add(stornirani);
			lista.add(ulaznaRJ);

			String putanjaReporta = "rs/evvinor/reports/compiled/obracun_kons_nasasifra.jasper";

			PzDataSourceExtended ds = new PzDataSourceExtended(lista,
					stornirani.getArtikalobracunkonsignacijes());
			ds.setAdapter(new PzBeanDataSourceAdapter());

			// The number is the unit padded to 3 digits, then the original ordinal padded to 5,
			// then the original's year. Unit "7" with number 42 gives "007-00042/" followed by
			// that year.
			String title = "STORNO OBRAČUNA broj "
					+ PzEntityUtil.strZero(original.getRadnajedinica().getId().getOznRj(),
							3)
					+ "-"
					+ PzEntityUtil.strZero("" + original.getrBroj(), 5)
					+ "/" + original.getDatum().toLocalDate().getYear();

			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("title", title);

			PzReportManager.createAndShowReport(parent, ds, putanjaReporta,
					params, "Storno obračuna konsignacije");

			// Reached only when the report call returns normally; after any exception the dialog
			// stays open.
			dispose();
		} catch (Exception e) {
			if (em1.isOpen() && em1.getTransaction().isActive()) {
				em1.getTransaction().rollback();
			}
			PzMysqlExceptionHandler.handle(this, e);
		} finally {
			if (em1.isOpen()) {
				em1.close();
			}
		}

	}

	/**
	 * Same flow as `arhivirajVeleprodaja`, except for how the source row of each line is reset.
	 */
	private void arhivirajMaloprodaja() {
		EntityManager em1 = PzEntityManager.getEm();
		try {
			em1.getTransaction().begin();
			Vector<Artikalobracunkonsignacije> artikli = (Vector<Artikalobracunkonsignacije>) table
					.getCheckedEntities();

			// pravljenje stornirani za umetanje u DB i prikaz u izveštaju
			stornirani
					.setArtikalobracunkonsignacijes(new Vector<Artikalobracunkonsignacije>());
			BigDecimal ukupnaVr = new BigDecimal(0);
			BigDecimal ukupnoPr = new BigDecimal(0);

			Artikalobracunkonsignacije aobr;
			Artikalfaktura af;
			Proizvodfiskalniracun pfr;
			Artikalopstidokument aod;

			for (Artikalobracunkonsignacije aob : artikli) {
				aob.setProvizija(opstiProcenatProvizije);
				aob.setObracunkonsignacije(this.stornirani);
				this.stornirani.getArtikalobracunkonsignacijes().add(aob);

				ukupnaVr = ukupnaVr.add(PzMathUtility.roundToBigDecimal(aob
						.getKolicina()
						* aob.getCena()));

				ukupnoPr = ukupnoPr.add(PzMathUtility.roundToBigDecimal(aob
						.getKolicina()
						* aob.getCena()
						* aob.getProvizija()
						/ 100));

				// označiti stavku iz originalnog obračuna kao storniranu

				aobr = PzEntityManager.find(
						Artikalobracunkonsignacije.class,
						new ArtikalopstidokumentPK(original.getIdDok(), aob
								.getId().getSfrProizvod(), aob.getId()
								.getrBroj()), em1);
				aobr.setStorniranaStavka(1);
				em1.merge(aobr);

				// za maloprodaju imas vise relacija koje vracas u stanje pre
				// "arhiviranja"
				if (aob.getVrstaDokSaKogSuPreuzeteStavke() == 1) {
					af = PzEntityManager.find(Artikalfaktura.class,
							new ArtikalfakturaPK(aob.getIdDokumenta(), aob
									.getId().getSfrProizvod(), aob
									.getrBrojUKljucu()), em1);
					af.setIndk((short) 0);
					em1.merge(af);
				} else if (aob.getVrstaDokSaKogSuPreuzeteStavke() == 2) {
					pfr = PzEntityManager.find(Proizvodfiskalniracun.class,
							new ProizvodfiskalniracunPK(aob.getIdDokumenta(),
									aob.getId().getSfrProizvod(), aob
											.getrBrojUKljucu()), em1);
					pfr.setIndk((short) 0);
					em1.merge(pfr);
				} else if (aob.getVrstaDokSaKogSuPreuzeteStavke() == 3) {
					aod = PzEntityManager.find(Artikalopstidokument.class,
							new ArtikalopstidokumentPK(aob.getIdDokumenta(),
									aob.getId().getSfrProizvod(), aob
											.getrBrojUKljucu()), em1);
					aod.setIndk(0);
					em1.merge(aod);
				}
			}

			stornirani.setIznos(ukupnaVr);
			stornirani.setProvizija(ukupnoPr);
			stornirani.setZaPlacanje(ukupnaVr.subtract(ukupnoPr));
			stornirani.setArhiviran((short) 1);
			stornirani
					.setDatArh(new Date(new java.util.Date().getTime()));
			stornirani.setOriginal(this.original);

			PzDokumentManager.getInstance().arhivirajStorno(stornirani,
					PzEntityManager.KOLICINE_NEPROMENJENE,
					PzEntityManager.KOLICINA_UKUPNA, true, null, em1);

			em1.getTransaction().commit();
			em1.close();

			// Create the parameter for the report:
			Vector<Object> lista = new Vector<Object>();
			lista.add(PzFirma.getFirma());
			lista.add(stornirani);
			lista.add(ulaznaRJ);

			String putanjaReporta = "rs/evvinor/reports/compiled/obracun_kons_nasasifra.jasper";

			PzDataSourceExtended ds = new PzDataSourceExtended(lista,
					stornirani.getArtikalobracunkonsignacijes());
			ds.setAdapter(new PzBeanDataSourceAdapter());

			// Built the same way as the wholesale title, from the original's unit, ordinal and
			// year.
			String title = "STORNO OBRAČUNA broj "
					+ PzEntityUtil.strZero(original.getRadnajedinica().getId().getOznRj(),
							3)
					+ "-"
					+ PzEntityUtil.strZero("" + original.getrBroj(), 5)
					+ "/" + original.getDatum().toLocalDate().getYear();

			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("title", title);

			PzReportManager.createAndShowReport(parent, ds, putanjaReporta,
					params, "Storno obračuna konsignacije");

			dispose();
		} catch (Exception e) {
			// Rollback is attempted only while the manager is still open; after the commit it is
			// already closed.
			if (em1.isOpen() && em1.getTransaction().isActive()) {
				em1.getTransaction().rollback();
			}
			PzMysqlExceptionHandler.handle(this, e);
		} finally {
			if (em1.isOpen()) {
				em1.close();
			}
		}
	}

}

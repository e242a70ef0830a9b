/*
 * Archives an inventory count (the `Popis` taken from the session) after the user picks a date, a
 * reason and, where offered, whether to create a nivelacija. On OK, `arhiviraj` runs a
 * `SwingWorker` that does all its work in one transaction. `osveziKolicine` writes current stock
 * into each row's `kolicinaBaza` and stores the surplus, shortage and value totals on the `Popis`.
 * `osveziCene` runs only for units with gTip "V" and nacinVodjenja "PRNC". `arhivirajPopis` then
 * archives the document, copies its rows and tax rows, updates `Stanje` and writes one tax record
 * per tariff group. The background steps pass `popis`, `nivelacija` and `cursorArhPomocni` back to
 * `done()`, which shows the reports and closes the cursor.
 */
package rs.evvinor.analitike.gui.artikli.popis;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import javax.persistence.EntityManager;
import javax.persistence.Query;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

import org.eclipse.persistence.queries.ScrollableCursor;

import rs.evvinor.core.format.BDConverter;
import rs.evvinor.db.PzDokumentManager;
import rs.evvinor.db.PzEntity;
import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.PzEntityUtil;
import rs.evvinor.db.PzTaksaDokument;
import rs.evvinor.db.entity.Brojacrj;
import rs.evvinor.db.entity.Dtaksa;
import rs.evvinor.db.entity.Nivelacija;
import rs.evvinor.db.entity.Popis;
import rs.evvinor.db.entity.Stanje;
import rs.evvinor.db.entity.StanjePK;
import rs.evvinor.db.entity.Taksaopstidokument;
import rs.evvinor.db.entity.Tarifnagrupa;
import rs.evvinor.reports.PzReportManager;
import rs.evvinor.swing.PzButton;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzDialogInsert;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.PzScrollableTableEntity;
import rs.evvinor.swing.PzWorkerDialog;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;
import rs.evvinor.swing.fields.PzDateField;
import rs.evvinor.swing.fields.PzTextAreaPanel;

public class Arhiviranje extends PzDialogInsert {
	private PzPanel mainPanel;
	private PzPanel pnlNorth;
	private JLabel jLabel7;
	private PzButton btnOk;
	private JLabel jLabel1;
	private PzPanel pnlButtons;
	private PzPanel pnlSouth;
	private Popis popis;
	private Brojacrj brojac;
	private PzDateField datum;
	private PzTextAreaPanel razlog;
	private ButtonGroup buttonGroupNivelacija;
	private JRadioButton saNivelacijom;
	private JRadioButton bezNivelacije;
	private PzDialogPopis parent;
	/**
	 * Holds the most recent scrollable cursor opened by the background steps. Each step closes the
	 * previous cursor before opening a new one, and `done()` and `thisWindowClosing` close
	 * whichever is left.
	 */
	ScrollableCursor cursorArhPomocni = null;
	
	/**
	 * Assigned inside the worker, so its catch block can roll back and its finally block can close
	 * the same manager.
	 */
	private EntityManager em;

	private PzScrollableTableEntity table;
	/**
	 * Stays null unless archiving runs with nivelacija; `done()` shows its report only when it has
	 * been set.
	 */
	private Nivelacija nivelacija = null;

	public static void main(String[] args) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				JFrame frame = new JFrame();
				Arhiviranje inst = new Arhiviranje(frame);
				inst.setVisible(true);
			}
		});
	}

	public Arhiviranje(JFrame frame) {
		super(frame);
		initGUI();
	}

	/**
	 * Reads the count and table from the session under the keys "popis" and "table". The cast
	 * requires the owner to be a `PzDialogPopis`, because `arhiviraj` later calls
	 * `parent.finish()`.
	 */
	public Arhiviranje(PzDialog dialog) {
		super(dialog);
		parent = (PzDialogPopis) dialog;
		popis = (Popis) getSession().getParameter("popis");
		table = (PzScrollableTableEntity) getSession().getParameter("table");

		// Exceptions here, such as a missing unit on the count, are only printed, so the dialog
		// still opens.
		try {
			// For gTip "V" with "PRNC" the choice is hidden and neither button is selected, so
			// `arhiviraj` reads false and archives without nivelacija.
			if (popis.getRadnajedinica().getgTip().equals("V")
					&& popis.getRadnajedinica().getNacinVodjenja().equals("PRNC")) {
				saNivelacijom.setVisible(false);
				bezNivelacije.setVisible(false);
			} else {
				saNivelacijom.setVisible(true);
				bezNivelacije.setVisible(true);
				saNivelacijom.setSelected(true);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Lays out `mainPanel` as a single column with four rows: rows 0 and 3 are spacers, row 1
	 * holds the date and nivelacija choice, row 2 holds the reason and row 3 holds the OK button.
	 */
	protected void initGUI() {
		try {
			setTitle("Arhiviranje popisa");
			mainPanel = new PzPanel();
			mainPanel.setPaintGradient(true);
			GridBagLayout pnlMainLayout = new GridBagLayout();
			pnlMainLayout.columnWidths = new int[] { 7 };
			pnlMainLayout.rowHeights = new int[] { 3, 76, 247, 3 };
			pnlMainLayout.columnWeights = new double[] { 0.1 };
			pnlMainLayout.rowWeights = new double[] { 0.0, 0.0, 0.0, 2.0 };
			getContentPane().add(mainPanel, BorderLayout.CENTER);
			mainPanel.setLayout(pnlMainLayout);
			{
				pnlNorth = new PzPanel();
				GridBagLayout pnlNorthLayout = new GridBagLayout();
				mainPanel.add(
						pnlNorth,
						new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
								GridBagConstraints.CENTER,
								GridBagConstraints.BOTH, new Insets(0, 0, 0, 0),
								0, 0));
				pnlNorthLayout.rowWeights = new double[] { 0.0, 0.0, 0.0 };
				pnlNorthLayout.rowHeights = new int[] { 38, 16, 24 };
				pnlNorthLayout.columnWeights = new double[] { 0.0, 0.0, 1.0,
						0.1 };
				pnlNorthLayout.columnWidths = new int[] { 106, 125, 7, 20 };
				pnlNorth.setLayout(pnlNorthLayout);
				pnlNorth.setPreferredSize(new java.awt.Dimension(583, 44));
				pnlNorth.setOpaque(false);
				{
					jLabel7 = new JLabel();
					pnlNorth.add(jLabel7, new GridBagConstraints(0, 0, 1, 1,
							0.0, 0.0, GridBagConstraints.EAST,
							GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0,
							0));
					jLabel7.setText("Datum izrade:");
				}
				{
					datum = new PzDateField();
					pnlNorth.add(
							datum,
							new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0,
									GridBagConstraints.WEST,
									GridBagConstraints.HORIZONTAL, new Insets(
											0, 8, 0, 0), 0, 0));
					// Defaults the date to today as a `java.sql.Date`; `arhivirajPopis` copies it
					// onto the count and uses it as the last-entry date in stock.
					datum.setVal(new java.sql.Date(new java.util.Date()
							.getTime()));
				}
				{
					// The group makes the two options exclusive but selects neither; the
					// constructor decides visibility and the default.
					buttonGroupNivelacija = new ButtonGroup();

					saNivelacijom = new JRadioButton("Sa nivelacijom");
					saNivelacijom.setActionCommand("saNivelacijom");

					bezNivelacije = new JRadioButton("Bez nivelacije");
					bezNivelacije.setActionCommand("bezNivelacije");

					buttonGroupNivelacija.add(saNivelacijom);
					buttonGroupNivelacija.add(bezNivelacije);

					pnlNorth.add(saNivelacijom, new GridBagConstraints(1, 1, 1,
							1, 0.0, 0.0, GridBagConstraints.WEST,
							GridBagConstraints.HORIZONTAL,
							new Insets(0, 8, 0, 0), 0, 0));
					pnlNorth.add(bezNivelacije, new GridBagConstraints(1, 2, 1,
							1, 0.0, 0.0, GridBagConstraints.WEST,
							GridBagConstraints.HORIZONTAL,
							new Insets(0, 8, 0, 0), 0, 0));
				}
			}
			{
				pnlSouth = new PzPanel();
				GridBagLayout pnlSouthLayout = new GridBagLayout();
				mainPanel.add(
						pnlSouth,
						new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0,
								GridBagConstraints.CENTER,
								GridBagConstraints.BOTH, new Insets(0, 0, 0, 0),
								0, 0));
				pnlSouthLayout.rowWeights = new double[] { 0.0, 0.1 };
				pnlSouthLayout.rowHeights = new int[] { 25, 7 };
				pnlSouthLayout.columnWeights = new double[] { 5.0 };
				pnlSouthLayout.columnWidths = new int[] { 0 };
				pnlSouth.setLayout(pnlSouthLayout);
				pnlSouth.setOpaque(false);
				{
					jLabel1 = new JLabel();
					pnlSouth.add(jLabel1, new GridBagConstraints(0, 0, 1, 1,
							0.0, 0.0, GridBagConstraints.NORTHWEST,
							GridBagConstraints.NONE,
							new Insets(6, 18, 0, 0), 0, 0));
					jLabel1.setText("Razlog izrade");
					jLabel1.setPreferredSize(new java.awt.Dimension(123, 14));
				}
				{
					razlog = new PzTextAreaPanel();
					pnlSouth.add(razlog, new GridBagConstraints(0, 1, 1, 1, 0.0,
							0.0, GridBagConstraints.NORTH,
							GridBagConstraints.BOTH,
							new Insets(0, 6, 0, 6), 0, 0));
				}
			}
			{
				pnlButtons = new PzPanel();
				GridBagLayout pnlButtonsLayout = new GridBagLayout();
				mainPanel.add(
						pnlButtons,
						new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0,
								GridBagConstraints.CENTER,
								GridBagConstraints.BOTH, new Insets(0, 0, 0, 0),
								0, 0));
				pnlButtons.setLayout(pnlButtonsLayout);
				pnlButtons.setPreferredSize(new java.awt.Dimension(583, 65));
				pnlButtons.setOpaque(false);
				{
					btnOk = new PzButton();
					pnlButtons.add(btnOk, new GridBagConstraints(0, 0, 1, 1,
							0.0, 0.0, GridBagConstraints.CENTER,
							GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0,
							0));
					btnOk.setText("OK");
					btnOk.setIcon(new ImageIcon(getClass().getClassLoader()
							.getResource(
									"rs/evvinor/analitike/resource/img/check.png")));
					btnOk.setSize(100, 40);
					btnOk.setPreferredSize(new java.awt.Dimension(130, 33));
					// This command is the one `actionPerformed` reacts to.
					btnOk.setActionCommand("arhiva");
					btnOk.addActionListener(this);
					btnOk.setShortcut("ctrl+w");
				}
				pnlButtonsLayout.rowWeights = new double[] { 0.1 };
				pnlButtonsLayout.rowHeights = new int[] { 7 };
				pnlButtonsLayout.columnWeights = new double[] { 0.0 };
				pnlButtonsLayout.columnWidths = new int[] { 325 };
			}
			pack();
			// The fixed size set after `pack()` replaces the packed size.
			this.setSize(554, 425);
			this.setResizable(false);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// The cast assumes every registered source is a `PzButton`; only `btnOk` registers this
		// listener here.
		String actionCommand = ((PzButton) e.getSource()).getActionCommand();
		if (actionCommand.equals("arhiva")) {
			arhiviraj();

		}

	}

	/**
	 * Left empty: saving happens through `arhiviraj`, not through these insert/update hooks.
	 */
	protected void onInsert() {

	}

	protected void onUpdate() {

	}

	public void setEntity(PzEntity entity, Component component) {

	}

	protected void setHeaderOnInsert() {

	}

	protected void setHeaderOnUpdate() {

	}

	/**
	 * Reads the option on the event thread, shows a wait status and hands all database work to a
	 * background worker, so the dialog stays responsive.
	 */
	private void arhiviraj() {
		// If neither option is selected, for example when both are hidden, this stays false.
		boolean saNivel = false;
		if (saNivelacijom.isSelected()) {
			saNivel = true;
		} else if (bezNivelacije.isSelected()) {
			saNivel = false;
		}

		final boolean saNivelFinal = saNivel;

		PzWorkerDialog.showStatus("Molimo sa\u010dekajte...", this);

		SwingWorker<Object, Object> worker = new SwingWorker<Object, Object>() {

			@Override
			protected Object doInBackground() throws Exception {
				try {
					// A fresh entity manager per run. Refreshing quantities, refreshing prices and
					// archiving share one transaction and commit or roll back together.
					em = PzEntityManager.getEm();
					em.getTransaction().begin();
					// Must run before `arhivirajPopis`, which computes `iznos` from the `visak`
					// and `manjak` set here.
					osveziKolicine(em);

					if (popis.getRadnajedinica().getgTip().equals("V")
							&& popis.getRadnajedinica().getNacinVodjenja().equals("PRNC")) {
						osveziCene(em);
					}
					arhivirajPopis(saNivelFinal, em);
					em.getTransaction().commit();
				} catch (Exception e) {
					// Rolls back only when a transaction is still open, then rethrows so that
					// `get()` in `done()` fails.
					if (em.getTransaction().isActive()) {
						em.getTransaction().rollback();
					}
					throw e;
				} finally {
					em.close();
				}

				return null;
			}

			@Override
			protected void done() {
				try {
					get();
					PzReportManager.createAndShowReport(getParentDialog(), popis);
					if (nivelacija != null)
						PzReportManager.createAndShowReport(getParentDialog(), nivelacija);

					parent.finish();
					dispose();
				} catch (Exception e) {
					PzMysqlExceptionHandler.handle(getContentPane(), e);
				} finally {
					// Runs after both success and failure, so the last cursor is closed and the
					// wait status is hidden in every case.
					if (cursorArhPomocni != null)
						cursorArhPomocni.close();
					PzWorkerDialog.hideStatus();
				}
			}
		};

		worker.execute();
	}

	// ##### za osvezavanje kolicina
	@SuppressWarnings("unchecked")
	private void osveziKolicine(EntityManager em) throws Exception {
		// Copies the unit's current stock quantity into `kolicinaBaza` of the matching row, one
		// product at a time. Rows whose product has no `Stanje` row keep their old base quantity.
		List<Object[]> kolicine = em
				.createQuery("SELECT s.id.sfrProizvod, s.kolicina FROM Stanje s where s.radnajedinica.id.oznRj=:oznRj"
						+ " and s.radnajedinica.id.oznOgranak=:oznOgranak")
				.setParameter("oznRj", popis.getRadnajedinica().getId().getOznRj())
				.setParameter("oznOgranak", popis.getRadnajedinica().getId().getOznOgranak()).getResultList();

		for (Object[] k : kolicine)
			em.createNativeQuery("UPDATE ArtikalOpstiDokument SET kolicinaBaza=? WHERE sfrProizvod=? AND idDok=?")
					.setParameter(1, k[1]).setParameter(2, k[0]).setParameter(3, popis.getIdDok()).executeUpdate();
		kolicine = null;

		// Three totals over the document's rows, each row rounded to 2 decimals. Visak sums
		// (kolicina − kolicinabaza) × cenasaporezom for rows counted above base, manjak sums the
		// reverse for rows below base, and vrednost sums kolicina × price. Example: counted 12,
		// base 10, price 5 adds 10.00 to visak; counted 8 adds 10.00 to manjak instead.
		String upitZbir = "select sum(case when (kolicina - kolicinabaza > 0) then round(cast((kolicina-kolicinabaza)*cenasaporezom as numeric), 2) else 0 end) as visak, sum(case when (kolicina - kolicinabaza < 0) then round(cast((kolicinabaza-kolicina)*cenasaporezom as numeric), 2) else 0 end) as manjak, sum(round(cast(kolicina*cenasaporezom as numeric), 2)) as vrednost from ArtikalOpstiDokument where ArtikalOpstiDokument.idDok=:idDok";
		// The document id is substituted as text rather than bound as a parameter.
		upitZbir = upitZbir.replaceAll(":idDok", "" + popis.getIdDok());

		Query q = em.createNativeQuery(upitZbir);

		// One row of three values in the order visak, manjak, vrednost. On a document with no
		// rows, SQL SUM yields NULL, the `toString` calls below throw, and the whole archive rolls
		// back.
		Object[] zbirovi = (Object[]) q.getSingleResult();

		String upitArtikli = "SELECT k from Artikalopstidokument k WHERE  k.id.idDok=:oznDokum";
		upitArtikli = upitArtikli.replace(":oznDokum", String.valueOf(popis.getIdDok()));
		Query upitKursor = em.createQuery(upitArtikli);
		upitKursor.setHint("eclipselink.cursor.scrollable", "True");
		upitKursor.setHint("eclipselink.read-only", "True");
		// The cursor is kept in `cursorArhPomocni`; the next step closes it before opening
		// another.
		cursorArhPomocni = (ScrollableCursor) upitKursor.getSingleResult();

		// Column mapping: dbl1 receives manjak (index 1), dbl2 receives visak (index 0) and dbl3
		// receives the total value.
		em.createNativeQuery("UPDATE OpstiDokument SET dbl1=? WHERE idDok=?")
				.setParameter(1, zbirovi[1]).setParameter(2, popis.getIdDok()).executeUpdate();
		em.createNativeQuery("UPDATE OpstiDokument SET dbl2=? WHERE idDok=?")
				.setParameter(1, zbirovi[0]).setParameter(2, popis.getIdDok()).executeUpdate();
		em.createNativeQuery("UPDATE OpstiDokument SET dbl3=? WHERE idDok=?")
				.setParameter(1, zbirovi[2]).setParameter(2, popis.getIdDok()).executeUpdate();
		
		// Converted through `toString` so the `BigDecimal` keeps the decimal value the database
		// returned.
		popis.setVisak(new BigDecimal(zbirovi[0].toString()));
		popis.setManjak(new BigDecimal(zbirovi[1].toString()));
		popis.setVrednostPopisa(new BigDecimal(zbirovi[2].toString()));
		
				
	}

	// ##### za osvezavanje cena
	@SuppressWarnings("unchecked")
	private void osveziCene(EntityManager em) {
		// Loads sale and average purchase prices for every product in the unit.
		List<Object[]> cene = em
				.createQuery(
						"SELECT s.id.sfrProizvod, s.prodCena, s.prosNabCena FROM Stanje s where s.radnajedinica.id.oznRj=:oznRj"
								+ " and s.radnajedinica.id.oznOgranak=:oznOgranak")
				.setParameter("oznRj", popis.getRadnajedinica().getId().getOznRj())
				.setParameter("oznOgranak", popis.getRadnajedinica().getId().getOznOgranak()).getResultList();

		boolean prosCene = false;

		if (popis.getRadnajedinica().getgTip().equals("V")
				&& popis.getRadnajedinica().getNacinVodjenja().equals("PRNC")) {
			prosCene = true;
		}

		// Only `arhiviraj` calls this method, and only for gTip "V" with "PRNC", so from there
		// this branch is the one that runs.
		if (prosCene) { // u veleprodaji sa PRNC radimo samo sa prosecnim
						// nabavnim ne i prodajnim
			for (Object[] c : cene)
				em.createNativeQuery(
						"UPDATE ArtikalOpstiDokument SET cenaBezPoreza=?, prosNabCena=? WHERE sfrProizvod=? AND idDok=?")
						.setParameter(1, c[2]).setParameter(2, c[2]).setParameter(3, c[0])
						.setParameter(4, popis.getIdDok()).executeUpdate();

		} else {
			// Writes the sale price into both `cenaBezPoreza` and `prodCena`; this path is reached
			// only if the method is called for other units.
			for (Object[] c : cene)
				em.createNativeQuery(
						"UPDATE ArtikalOpstiDokument SET cenaBezPoreza=?, prodCena=? WHERE sfrProizvod=? AND idDok=?")
						.setParameter(1, c[1]).setParameter(2, c[1]).setParameter(3, c[0])
						.setParameter(4, popis.getIdDok()).executeUpdate();
		}

		cene = null;

		String upitArtikli = "SELECT k from Artikalopstidokument k WHERE  k.id.idDok=:oznDokum";
		upitArtikli = upitArtikli.replace(":oznDokum", String.valueOf(popis.getIdDok()));
		Query upitKursor = em.createQuery(upitArtikli);
		upitKursor.setHint("eclipselink.cursor.scrollable", "True");
		upitKursor.setHint("eclipselink.read-only", "True");
		// Closes the cursor from `osveziKolicine` before replacing it.
		if (cursorArhPomocni != null)
			cursorArhPomocni.close();
		cursorArhPomocni = (ScrollableCursor) upitKursor.getSingleResult();
	}

	/**
	 * Builds no components; used only by `getGUIBuilderInstance`.
	 */
	public Arhiviranje(Boolean initGUI) {

	}

	public static Object getGUIBuilderInstance() {
		return new Arhiviranje(Boolean.FALSE);

	}
	
	/**
	 * Closing the window also closes any cursor still held.
	 */
	@Override
    protected void thisWindowClosing(WindowEvent evt) {
		super.thisWindowClosing(evt);
		if (cursorArhPomocni != null)
			cursorArhPomocni.close();
	}
	/**
	 * Archives the count and derives everything else from its rows. Exceptions propagate
	 * unchanged, so the caller's transaction rolls back on any failure.
	 */
	private void arhivirajPopis(boolean saNivel, EntityManager em) throws Exception {
		try {
			popis.setDatum(datum.getVal());
			popis.setPoruka(razlog.getVal());
			// Net difference, e.g. visak 10.00 and manjak 4.50 give iznos 5.50. This relies on
			// `osveziKolicine` having set both values.
			popis.setIznos(popis.getVisak().subtract(popis.getManjak()));

			PzDokumentManager.getInstance().arhivirajDokument(popis, false, null, em);

			// With nivelacija, opens a read-only scrollable cursor over the rows and builds the
			// nivelacija from it. The result is kept for the report shown in `done()`.
			if (saNivel) {
				String upitNivelacija = "SELECT aod.id.sfrProizvod, aod.kolicina, aod.cenaSaPorezom, aod.naziv, aod.bliziOpis, aod.jm FROM Artikalopstidokument aod WHERE aod.id.idDok=:idDok";
				upitNivelacija = upitNivelacija.replace(":idDok", String.valueOf(popis.getIdDok()));
				Query upitKursorNiv = em.createQuery(upitNivelacija);
				upitKursorNiv.setHint("eclipselink.cursor.scrollable", "True");
				upitKursorNiv.setHint("eclipselink.read-only", "True");

				if (cursorArhPomocni != null)
					cursorArhPomocni.close();

				cursorArhPomocni = (ScrollableCursor) upitKursorNiv.getSingleResult();
				nivelacija = PzEntityUtil.createNivelacija(popis, cursorArhPomocni, true, true, em);
			}
			// pravi se stavka dokmenta od popisa
			String query = new StringBuilder(
					"INSERT INTO ArtikalDokument (idDok, sfrProizvod, rBroj, naziv, bliziOpis, jm, kolicina, cena, vrsta, prodCena, prosNabCena) (SELECT ad.idDok, ad.sfrProizvod, ad.rBroj, ad.naziv, ad.bliziOpis, ad.jm, ad.kolicina-ad.kolicinaBaza, ad.cenaSaPorezom, 'U', ad.prodCena, ad.prosNabCena ")
					.append("FROM ArtikalOpstiDokument ad WHERE ad.idDok=:idDok)".replaceAll(":idDok",
							new StringBuilder(String.valueOf(popis.getIdDok())).toString())).toString();
			// Copies every row into `ArtikalDokument` with vrsta 'U' and quantity kolicina −
			// kolicinaBaza. For example, counted 12 with base 10 gives 2, and counted 7 with base
			// 10 gives −3.
			Query q = em.createNativeQuery(query);
			q.executeUpdate();

			// pravi se taksa dokument od popisa
			query = new StringBuilder("INSERT INTO ADTaksa (oznTarGr, idDok, sfrProizvod, rBroj, oznVrstaTG, stopa, opis) ")
					.append("(SELECT at.oznTarGr, at.idDok, at.sfrProizvod, at.rBroj, at.oznVrstaTG, at.stopa, at.opis FROM AODTaksa at WHERE at.idDok=:idDok)"
							.replaceAll(":idDok", new StringBuilder(String.valueOf(popis.getIdDok())).toString()))
					.toString();
			query = query.replaceAll(":idDok", "" + popis.getIdDok());

			// Copies the document's tax rows from `AODTaksa` into `ADTaksa`, keyed by the same
			// document and row numbers.
			q = em.createNativeQuery(query);
			q.executeUpdate();

			// stanje robe
			boolean maloprodaja = popis.getRadnajedinica().getgTip().equals("E"), veleprodajaiprnc = popis
					.getRadnajedinica().getgTip().equals("V")
					&& popis.getRadnajedinica().getNacinVodjenja().equals("PRNC");

			// Per row: product code, price with tax, counted quantity and base quantity, used for
			// the stock updates below.
			@SuppressWarnings("unchecked")
			List<Object[]> cene = em
					.createQuery(
							"SELECT aod.id.sfrProizvod, aod.cenaSaPorezom, aod.kolicina, aod.kolicinaBaza FROM Artikalopstidokument aod WHERE aod.id.idDok="
									+ popis.getIdDok()).getResultList();
			
			// Loads only the unit's stock rows for products that appear on this document.
			@SuppressWarnings("unchecked")
			List<Stanje> stanja = em
					.createQuery(
							"SELECT s FROM Stanje s WHERE s.id.oznOgranak=:oznOgranak AND s.id.oznRj=:oznRj"
									+ " AND s.id.sfrProizvod IN (SELECT aod.id.sfrProizvod FROM Artikalopstidokument aod WHERE aod.id.idDok="
									+ popis.getIdDok() + ")")
					.setParameter("oznOgranak", popis.getRadnajedinica().getId().getOznOgranak())
					.setParameter("oznRj", popis.getRadnajedinica().getId().getOznRj()).getResultList();

			// Indexes stock by product code so that each row finds its stock in one lookup.
			HashMap<String, Stanje> hm = new HashMap<String, Stanje>();

			for (Stanje s : stanja)
				hm.put(s.getId().getSfrProizvod(), s);

			// Three cases: gTip other than "E" and not "V"/"PRNC", then "V"/"PRNC", then "E". The
			// first and last apply the same rules.
			if (!maloprodaja) {
				if (!veleprodajaiprnc) {
					for (Object[] c : cene) {
						// The difference is added to cumulative entries. For example, counted 8
						// against base 10 lowers `kumUlaza` by 2, and `kolicina` becomes 8.
						double kolicina = (Double) c[2] - (Double) c[3];
						Stanje st = hm.get(c[0]);
						if (st != null) {
							st.setKolicina((Double) c[2]);
							st.setKumUlaza(st.getKumUlaza() + kolicina);
							st.setDatZadUlaza(popis.getDatum());
						} else {
							Stanje s = new Stanje();
							s.setId(new StanjePK((String) c[0], popis.getRadnajedinica()));
							s.setRadnajedinica(popis.getRadnajedinica());
							s.setKumUlaza((Double) c[2]);
							s.setKolicina((Double) c[2]);
							if ((Double) c[2] != 0.0)
								s.setDatZadUlaza(popis.getDatum());
							s.setProdCena((Double) c[1]);
							em.persist(s);
						}

						// With nivelacija, the stock price always takes the counted price. Without
						// it, the price is filled only when stock had 0 and the count has a
						// nonzero price.
						if (st != null) {
							if (saNivel) {
								st.setProdCena((Double) c[1]);
							} else {
								if ((Double) c[1] != 0.0 && st.getProdCena() == 0.0)
									st.setProdCena((Double) c[1]);
							}
						}
					}
				} else {
					// For "V"/"PRNC" only existing stock rows change. Products without stock are
					// skipped and prices stay as they are.
					for (Object[] c : cene) {
						double kolicina = (Double) c[2] - (Double) c[3];
						Stanje st = hm.get(c[0]);
						if (st == null)
							continue;
						st.setKolicina((Double) c[2]);
						st.setKumUlaza(st.getKumUlaza() + kolicina);
						st.setDatZadUlaza(popis.getDatum());
						// nema novih u VPRNC
					}
				}
			} else {
				// Same quantity and price rules as the first case.
				for (Object[] c : cene) {
					double kolicina = (Double) c[2] - (Double) c[3];
					Stanje st = hm.get(c[0]);
					if (st != null) {
						st.setKolicina((Double) c[2]);
						st.setKumUlaza(st.getKumUlaza() + kolicina);
						st.setDatZadUlaza(popis.getDatum());
					} else {
						Stanje s = new Stanje();
						s.setId(new StanjePK((String) c[0], popis.getRadnajedinica()));
						s.setRadnajedinica(popis.getRadnajedinica());
						s.setKumUlaza((Double) c[2]);
						s.setKolicina((Double) c[2]);
						if ((Double) c[2] != 0.0)
							s.setDatZadUlaza(popis.getDatum());
						s.setProdCena((Double) c[1]);
						em.persist(s);
					}

					if (st != null) {
						if (saNivel) {
							st.setProdCena((Double) c[1]);
						} else {
							if ((Double) c[1] != 0.0 && st.getProdCena() == 0.0)
								st.setProdCena((Double) c[1]);
						}
					}
				}
			}

			cene = null;

			// na kraju se srediju tarifne grupe

			q = em.createQuery("SELECT DISTINCT t.id.oznTarGr, t.oznVrstaTG FROM Aodtaksa t WHERE t.id.idDok="
					+ popis.getIdDok());

			// Each distinct tariff group and kind pair on the document becomes one tax record.
			@SuppressWarnings("unchecked")
			List<Object[]> tarGrupe = q.getResultList();

			// For each group, loads the quantities, price and rate of the rows taxed under it,
			// then sums base and tax.
			for (Object[] tgr : tarGrupe) {

				Tarifnagrupa tGrupa = em.find(Tarifnagrupa.class, tgr[0]);

				q = em.createQuery(new StringBuilder(
						"SELECT a.kolicina, a.kolicinaBaza, a.cenaSaPorezom, t.stopa FROM Artikalopstidokument a JOIN a.aodtaksas t WHERE t.id.oznTarGr=:oznTarGr")
						.append(" AND t.id.idDok=").append(popis.getIdDok()).toString());
				q.setParameter("oznTarGr", tgr[0]);

				@SuppressWarnings("unchecked")
				List<Object[]> values = q.getResultList();

				// Marked with `PzTaksaDokument.TIP_IZRACUNATI`. Both totals start at zero and stay
				// zero when no row qualifies.
				Taksaopstidokument tn = new Taksaopstidokument(popis.getIdDok(), (String) tgr[0],
						PzTaksaDokument.TIP_IZRACUNATI);

				BigDecimal osnovica = new BigDecimal(0);
				BigDecimal iznosPoreza = new BigDecimal(0);

				BigDecimal trenutnaOsnovica = new BigDecimal(0);
				BigDecimal trenutanUkupanIznos = new BigDecimal(0);
				BigDecimal trenutanIznosPoreza = new BigDecimal(0);

				// Tax is extracted from a price that already includes it. Here `trenutnaOsnovica`
				// holds the gross amount and `trenutanUkupanIznos` the net amount added to
				// `osnovica`. Example: difference 2, price 120, rate 20 give gross 240, net 200
				// and tax 40. Negative differences are included, so shortages reduce the totals.
				if (maloprodaja) {
					// u maloprodaji cena vec sadrzi porez, pa se porez izdvaja iz iznosa
					for (Object[] value : values) {
						trenutnaOsnovica = BDConverter.getIznos(((Double) value[0]
								- (Double) value[1]) * (Double) value[2]);

						trenutanUkupanIznos = BDConverter.getIznos(trenutnaOsnovica.doubleValue()
								/ ((100 + (Double) value[3]) / 100));

						trenutanIznosPoreza = trenutnaOsnovica.subtract(trenutanUkupanIznos);

						osnovica = osnovica.add(trenutanUkupanIznos);
						iznosPoreza = iznosPoreza.add(trenutanIznosPoreza);
					}
				} else {
					for (Object[] value : values) {
					// Only shortage rows count here, and tax is added on top of the base. Example:
					// base 10, counted 7, price 50, rate 20 give base 150, total 180 and tax 30.
					// Rows at or above base quantity are skipped.
					if((Double) value[0] - (Double) value[1] < 0){
						trenutnaOsnovica = BDConverter.getIznos(((Double) value[1]
								- (Double) value[0]) * (Double) value[2]);

						trenutanUkupanIznos = BDConverter.getIznos(trenutnaOsnovica
								.multiply(new BigDecimal((100 + (Double) value[3]) / 100)));

						trenutanIznosPoreza = trenutanUkupanIznos.subtract(trenutnaOsnovica);

						osnovica = osnovica.add(trenutnaOsnovica);
						iznosPoreza = iznosPoreza.add(trenutanIznosPoreza);
						}
					}
				}

				tn.setOsnovica(osnovica);
				tn.setIznos(iznosPoreza);
				tn.setOpstidokument(popis);

				tn.setTarifnagrupa(tGrupa);
				tn.setVrsta((String) tgr[1]);

				em.persist(tn);

				// Links the new tax record to the count's `getDokument()` through a persisted
				// `Dtaksa`.
				Dtaksa dt = new Dtaksa(tn, popis.getDokument());
				em.persist(dt);

				// Creates the collection on first use so the new record can be attached to the
				// in-memory count.
				if (popis.getTaksaopstidokuments() == null)
					popis.setTaksaopstidokuments(new Vector<Taksaopstidokument>());

				popis.getTaksaopstidokuments().add(tn);

			}
		} catch (Exception e) {
			// Rethrown unchanged so the worker rolls back the transaction.
			throw e;
		}
	}

	/**
	 * Shows only the count's report, without the nivelacija report that `done()` adds.
	 */
	private void showReport() {
		PzReportManager.createAndShowReport(this, popis);

	}

}

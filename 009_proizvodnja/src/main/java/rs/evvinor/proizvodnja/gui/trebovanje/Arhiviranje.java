/*
 * A dialog that archives a requisition document taken from the session, using the date and reason
 * the user enters, and posts its items against stock inside one JPA transaction. On OK,
 * actionPerformed chooses one of three paths. A storno is archived by restoring stock. A plain
 * TREBOVANJE has its stock reduced and its total added to the work order. A TREBOVANJE_SASTAVNICE
 * is split into new TREBOVANJE documents, one per work unit, and the original is then deleted. The
 * constructor reads the fields each path uses from the session, so it must run before any action.
 * After a successful commit each path shows a report and calls finish on the parent dialog.
 */
package rs.evvinor.proizvodnja.gui.trebovanje;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.math.BigDecimal;
import java.sql.Date;
import java.util.HashMap;
import java.util.Vector;

import javax.persistence.EntityManager;
import javax.persistence.Query;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import rs.evvinor.core.format.BDConverter;
import rs.evvinor.db.PzDokumentManager;
import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.entity.Artikalopstidokument;
import rs.evvinor.db.entity.ArtikalopstidokumentPK;
import rs.evvinor.db.entity.Opstidokument;
import rs.evvinor.db.entity.Radnajedinica;
import rs.evvinor.db.entity.RadnajedinicaPK;
import rs.evvinor.db.entity.RadniNalog;
import rs.evvinor.db.entity.Stanje;
import rs.evvinor.db.entity.StanjePK;
import rs.evvinor.proizvodnja.gui.PzDialogStornoTrebovanja;
import rs.evvinor.reports.PzReportManager;
import rs.evvinor.swing.PzButton;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.PzTable;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;
import rs.evvinor.swing.fields.PzDateField;
import rs.evvinor.swing.fields.PzTextAreaPanel;
import rs.evvinor.swing.util.PzGradient;

/**
 * All real setup comes from session parameters read in the PzDialog constructor. The Boolean
 * constructor at the end skips that setup, and so does the JFrame constructor.
 */
public class Arhiviranje extends PzDialog {

	private PzPanel mainPanel;
	private PzPanel pnlNorth;
	private JLabel jLabel7;
	private PzButton btnOk;
	private JLabel jLabel1;
	private PzPanel pnlButtons;
	private PzPanel pnlSouth;
	private PzDateField datum;
	private PzTextAreaPanel razlog;
	/**
	 * The parent for the plain and BOM paths. It stays null when storniranje is true.
	 */
	private PzDialogIzrada parent;
	/**
	 * The document being archived, read from the session key "trebovanje". Its tip selects the
	 * archiving path, and on the storno path it is the original that the storno refers to.
	 */
	private Opstidokument trebovanje;
	/**
	 * Set only on the storno path, from the session key "storno".
	 */
	private Opstidokument stornoTrebovanje;
	/**
	 * True whenever the session holds any value under "storniranje". The value itself is never
	 * examined.
	 */
	private boolean storniranje = false;
	private PzDialogStornoTrebovanja parentStorno;

	/**
	 * Only initGUI runs here. No session fields are read, so trebovanje and both parents stay
	 * null.
	 */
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

	public Arhiviranje(PzDialog dialog) {
		super(dialog);
		initGUI();

		// These reads run after initGUI, so the storno branch overwrites the default date of today
		// that initGUI put into datum.
		trebovanje = (Opstidokument) getSession().getParameter("trebovanje");
		storniranje = getSession().getParameter("storniranje") != null;
		if (storniranje) {
			parentStorno = (PzDialogStornoTrebovanja) dialog;
			stornoTrebovanje = (Opstidokument) getSession().getParameter(
					"storno");
			// A storno keeps the original document's date, and the field is locked so the user
			// cannot change it.
			datum.setVal(trebovanje.getDatum());
			datum.setEnabled(false);
		} else {
			// Without the storniranje flag the caller must be a PzDialogIzrada, or this cast
			// throws ClassCastException.
			parent = (PzDialogIzrada) dialog;
		}

		paintPanel();
	}

	/**
	 * Uses the session's "gradient" if one is present and falls back to the default gradient
	 * otherwise.
	 */
	private void paintPanel() {
		mainPanel.setPaintGradient(true);
		if (getSession().getParameter("gradient") != null) {
			mainPanel
					.setGradient((PzGradient) getSession().getParameter(
							"gradient"));
		} else {
			mainPanel.setGradient(PzGradient.DEFAULT_GRADIENT);
		}
	}

	/**
	 * Initializes the GUI.
	 */
	protected void initGUI() {
		try {

			// initGUI runs before the constructor sets storniranje, so it repeats the presence
			// check directly against the session.
			if (getSession().getParameter("storniranje") == null)
				setTitle("Arhiviranje trebovanja");
			else
				setTitle("Arhiviranje storna trebovanja");
			{
				mainPanel = new PzPanel();
				GridBagLayout pnlMainLayout = new GridBagLayout();
				pnlMainLayout.columnWidths = new int[] { 7 };
				// Row 0 is a spacer, and rows 1 to 3 hold the north, south and button panels. Only
				// the last row has weight (2.0), so any extra height goes to the buttons.
				pnlMainLayout.rowHeights = new int[] { 3, 76, 247, 3 };
				pnlMainLayout.columnWeights = new double[] { 0.1 };
				pnlMainLayout.rowWeights = new double[] { 0.0, 0.0, 0.0, 2.0 };
				getContentPane().add(mainPanel, BorderLayout.CENTER);
				mainPanel.setLayout(pnlMainLayout);
				{
					pnlNorth = new PzPanel();
					GridBagLayout pnlNorthLayout = new GridBagLayout();
					mainPanel.add(pnlNorth, new GridBagConstraints(0, 1, 1, 1,
							0.0, 0.0, GridBagConstraints.CENTER,
							GridBagConstraints.BOTH, new Insets(0, 0, 0,
									0), 0, 0));
					pnlNorthLayout.rowWeights = new double[] { 0.0, 0.0, 0.0 };
					pnlNorthLayout.rowHeights = new int[] { 38, 16, 24 };
					pnlNorthLayout.columnWeights = new double[] { 0.0, 0.0,
							1.0, 0.1 };
					pnlNorthLayout.columnWidths = new int[] { 106, 125, 7, 20 };
					pnlNorth.setLayout(pnlNorthLayout);
					pnlNorth.setPreferredSize(new java.awt.Dimension(583, 44));
					pnlNorth.setOpaque(false);
					{
						jLabel7 = new JLabel();
						pnlNorth.add(jLabel7, new GridBagConstraints(0, 0, 1,
								1, 0.0, 0.0, GridBagConstraints.EAST,
								GridBagConstraints.NONE, new Insets(0, 0, 0, 0),
								0, 0));
						jLabel7.setText("Datum izrade:");
					}
					{
						datum = new PzDateField();
						pnlNorth.add(datum, new GridBagConstraints(1, 0, 1, 1,
								0.0, 0.0, GridBagConstraints.WEST,
								GridBagConstraints.HORIZONTAL, new Insets(0, 8,
										0, 0), 0, 0));
						// The date defaults to today, built as a java.sql.Date from the current
						// time in milliseconds.
						datum.setVal(new Date(new java.util.Date().getTime()));
					}
				}
				{
					pnlSouth = new PzPanel();
					GridBagLayout pnlSouthLayout = new GridBagLayout();
					mainPanel.add(pnlSouth, new GridBagConstraints(0, 2, 1, 1,
							0.0, 0.0, GridBagConstraints.CENTER,
							GridBagConstraints.BOTH, new Insets(0, 0, 0,
									0), 0, 0));
					pnlSouthLayout.rowWeights = new double[] { 0.0, 0.1 };
					pnlSouthLayout.rowHeights = new int[] { 25, 7 };
					pnlSouthLayout.columnWeights = new double[] { 5.0 };
					pnlSouthLayout.columnWidths = new int[] { 0 };
					pnlSouth.setLayout(pnlSouthLayout);
					pnlSouth.setOpaque(false);
					{
						jLabel1 = new JLabel();
						pnlSouth.add(jLabel1, new GridBagConstraints(0, 0, 1,
								1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
								GridBagConstraints.NONE, new Insets(6, 18, 0,
										0), 0, 0));
						jLabel1.setText("Razlog izrade");
						jLabel1.setPreferredSize(new java.awt.Dimension(123,
								14));
					}
					{
						razlog = new PzTextAreaPanel();
						pnlSouth.add(razlog, new GridBagConstraints(0, 1, 1,
								1, 0.0, 0.0, GridBagConstraints.NORTH,
								GridBagConstraints.BOTH, new Insets(0, 6,
										0, 6), 0, 0));
					}
				}
				{
					pnlButtons = new PzPanel();
					GridBagLayout pnlButtonsLayout = new GridBagLayout();
					mainPanel.add(pnlButtons, new GridBagConstraints(0, 3, 1,
							1, 0.0, 0.0, GridBagConstraints.CENTER,
							GridBagConstraints.BOTH, new Insets(0, 0, 0,
									0), 0, 0));
					pnlButtons.setLayout(pnlButtonsLayout);
					pnlButtons.setOpaque(false);
					pnlButtons.setPreferredSize(new java.awt.Dimension(583, 65));
					{
						btnOk = new PzButton();
						pnlButtons.add(btnOk, new GridBagConstraints(0, 0, 1,
								1, 0.0, 0.0, GridBagConstraints.CENTER,
								GridBagConstraints.NONE, new Insets(0, 0, 0, 0),
								0, 0));
						btnOk.setText("OK");
						btnOk.setIcon(new ImageIcon(getClass()
								.getClassLoader()
								.getResource(
										"rs/evvinor/proizvodnja/resource/img/check.png")));
						btnOk.setSize(100, 40);
						btnOk.setPreferredSize(new java.awt.Dimension(160, 40));
						// actionPerformed matches on this command string, so the two must stay in
						// step.
						btnOk.setActionCommand("arhiva");
						btnOk.addActionListener(this);
						btnOk.setShortcut("ctrl+w");
					}
					pnlButtonsLayout.rowWeights = new double[] { 0.1 };
					pnlButtonsLayout.rowHeights = new int[] { 7 };
					pnlButtonsLayout.columnWeights = new double[] { 0.0 };
					pnlButtonsLayout.columnWidths = new int[] { 325 };
				}
			}
			pack();

		} catch (Exception e) {
			// Failures while building the GUI are only printed, and the dialog may still be shown
			// partly built.
			e.printStackTrace();
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		try {
			// The source is cast to PzButton. btnOk is the only component that registers this
			// listener.
			String actionCommand = ((PzButton) e.getSource())
					.getActionCommand();
			if (actionCommand.equals("arhiva")) {
				if (storniranje) {
					arhivirajStorno();
				} else if (trebovanje.getTip().equals("TREBOVANJE")) {
					arhiviraj();
				} else if (trebovanje.getTip().equals("TREBOVANJE_SASTAVNICE")) {
					arhivirajSast();
				}
			}
			// This runs on every path, including the early returns after a validation message, so
			// the dialog always closes once OK is handled.
			dispose();
		} catch (Exception exc) {
			PzMysqlExceptionHandler.handle(this, exc);
		}
	}

	/**
	 * Reduces stock for each item of trebovanje. It stops and rolls back at the first item that
	 * has no stock row, or that lacks enough available quantity when the unit checks quantities.
	 * It then adds the document total to the work order's direct material and archives the
	 * document, all in one transaction.
	 */
	private void arhiviraj() {
		Stanje stanje = null;
		EntityManager em = PzEntityManager.getEm();
		try {
			em.getTransaction().begin();

			trebovanje.setDatum(datum.getVal());
			// datArh always records the actual archiving day, while datum holds the date the user
			// chose.
			trebovanje.setDatArh(new Date(new java.util.Date().getTime()));
			trebovanje.setPoruka(razlog.getVal());

			// procRabata is reset and then used to accumulate the total quantity of all items, and
			// iznosBezPoreza accumulates quantity times price. For example, items of 2 at 10.00
			// and 3 at 5.00 give procRabata 5.0 and iznosBezPoreza 35.00.
			trebovanje.setProcRabata(0.0);
			trebovanje.setIznosBezPoreza(new BigDecimal("0.00"));

			trebovanje.getRadnajedinica().getNacinVodjenja().equals("PRNC");
			// Quantities are checked only when the work unit forbids negative stock, or when its
			// gTip is "S" and it is kept as "PRNC". Otherwise stock may go below zero.
			boolean provjeraKolicina = trebovanje.getRadnajedinica()
					.getMinusKolicine().equals("ZABRANJEN")
					|| (trebovanje.getRadnajedinica().getgTip().equals("S") && trebovanje
							.getRadnajedinica().getNacinVodjenja()
							.equals("PRNC"));

			for (Artikalopstidokument arttreb : trebovanje
					.getArtikalopstidokuments()) {
				StanjePK stanjepk = new StanjePK(arttreb.getId()
						.getSfrProizvod(), trebovanje.getRadnajedinica());

				stanje = em.find(Stanje.class, stanjepk);

				// A product with no stock row in this work unit aborts the whole archive, and no
				// item is saved.
				if (stanje == null) {
					JOptionPane.showMessageDialog(SwingUtilities.getRoot(this),
							"Artikal" + arttreb.getSifra()
									+ " nije imao promet!", "Obavestenje",
							JOptionPane.INFORMATION_MESSAGE);
					em.getTransaction().rollback();
					return;
				}
				// The available amount is kolicina minus alocKolicina. With kolicina 10,
				// alocKolicina 4 and a requested 7, we get 7 > 6, so the item is rejected when the
				// check is on.
				if (arttreb.getKolicina() > stanje.getKolicina()
						- stanje.getAlocKolicina() && provjeraKolicina) {
					JOptionPane.showMessageDialog(SwingUtilities.getRoot(this),
							"Nema dovoljno raspolo\u017eive koli\u010dine na artiklu: "
									+ arttreb.getId().getSfrProizvod(),
							"Informacija", JOptionPane.INFORMATION_MESSAGE);
					em.getTransaction().rollback();
					return;

				}

				// Moves the quantity out of stock and adds it to the cumulative output. The date
				// of last output becomes the document date, not today.
				stanje.setKolicina(stanje.getKolicina()
						- arttreb.getKolicina());
				stanje.setDatZadIzlaza(datum.getVal());
				stanje.setKumIzlaza(stanje.getKumIzlaza()
						+ arttreb.getKolicina());

				// Records the stock's current average purchase price on the item as of archiving.
				arttreb.setProsNabCena(stanje.getProsNabCena());
				trebovanje.setProcRabata(trebovanje.getProcRabata()
						+ arttreb.getKolicina());
				trebovanje.setIznosBezPoreza(trebovanje.getIznosBezPoreza()
						.add(BDConverter.getIznos(
								arttreb.getKolicina()
										* arttreb.getCenaBezPoreza())));

				em.merge(stanje);
				em.merge(arttreb);
			}
			// trebovanje must carry a work order, and that work order must exist, or this line
			// throws and the catch rolls everything back.
			RadniNalog r = em.find(RadniNalog.class, trebovanje.getRadninalog()
					.getOznRadniNalog());
			r.setDirektanMaterijal(r.getDirektanMaterijal().add(
					trebovanje.getIznosBezPoreza()));

			// The same EntityManager is passed, so this call works inside the still-open
			// transaction.
			PzDokumentManager.getInstance().arhivirajDokument(trebovanje, true,
					null, em);

			em.getTransaction().commit();

			// The report runs after commit. If it fails, the catch finds no active transaction, so
			// the posted stock stays.
			PzReportManager.createAndShowReport(this, trebovanje);

			// The table and the work order kept in the session, if present, are updated in memory
			// to include the archived document.
			if (getSession().getParameter("tableTr") != null)
				((PzTable) getSession().getParameter("tableTr")).insert(
						trebovanje, false);
			if (getSession().getParameter("rn") != null)
				((RadniNalog) getSession().getParameter("rn"))
						.getOpstidokuments().add(trebovanje);
			parent.finish();
			dispose();

		} catch (Exception e) {
			if (em.getTransaction().isActive())
				em.getTransaction().rollback();
			PzMysqlExceptionHandler.handle(this, e);
		} finally {
			em.close();
		}

	}

	/**
	 * Splits a BOM requisition by each item's lokacija. The first item for a work unit creates and
	 * saves a new TREBOVANJE, and later items for the same unit are added to it. Each item reduces
	 * stock in its own unit. The new documents are archived, the original is deleted, and the new
	 * documents are printed.
	 */
	private void arhivirajSast() {
		EntityManager em = PzEntityManager.getEm();
		try {

			// Quantities are validated before the transaction starts, with each product summed per
			// location. On failure nothing is written.
			HashMap<String, String> hm = kontrolaKolicina(em);
			if (hm != null) {
				JOptionPane.showMessageDialog(SwingUtilities.getRoot(this),
						"Nedovoljna koli\u010dina na artiklu " + hm.get("sifra")
								+ " u RJ " + hm.get("rj"), "Obavestenje",
						JOptionPane.INFORMATION_MESSAGE);
				return;
			}

			em.getTransaction().begin();

			Vector<Opstidokument> listaTrebovanja = new Vector<Opstidokument>();
			Stanje stanje = null;

			for (Artikalopstidokument arttr : trebovanje
					.getArtikalopstidokuments()) {
				// Finds a requisition already created in this run for the item's location. Null
				// means this is the first item for that unit.
				Opstidokument treb = nadjiTrebovanje(listaTrebovanja,
						arttr.getLokacija());
				if (treb == null) {
					treb = new Opstidokument();
					treb.setStorno(0);
					treb.setArhiviran((short) 0);
					treb.setTip("TREBOVANJE");
					treb.setPrjmestotroska(trebovanje.getPrjmestotroska());
					treb.setRadninalog(trebovanje.getRadninalog());
					treb.setDatum(new Date(new java.util.Date().getTime()));
					treb.setProknjizen((short) 0);

					treb.setDatum(datum.getVal());
					treb.setDatArh(new Date(new java.util.Date().getTime()));
					treb.setPoruka(razlog.getVal());
					// The work unit is looked up with the fixed first key part "1" plus the item's
					// location.
					Radnajedinica rj = em.find(
							Radnajedinica.class, new RadnajedinicaPK("1", arttr
									.getLokacija()));
					treb.setRadnajedinica(rj);
					treb.setProcRabata(0.0);
					treb.setIznosBezPoreza(new BigDecimal("0.00"));

					// The document is saved before its items are added. The em.find by getIdDok
					// further down depends on that saved row.
					PzDokumentManager.getInstance().snimiDokument(treb, true,
							null, em);

					stanje = em.find(Stanje.class, new StanjePK(arttr
							.getId().getSfrProizvod(), rj));

					// There is no quantity check here. Enough stock was confirmed earlier by
					// kontrolaKolicina.
					if (stanje == null) {
						JOptionPane.showMessageDialog(SwingUtilities
								.getRoot(this),
								"Artikal" + arttr.getSifra()
										+ " nije imao promet!", "Obavestenje",
								JOptionPane.INFORMATION_MESSAGE);
						em.getTransaction().rollback();
						return;
					}

					Artikalopstidokument arttreb = new Artikalopstidokument();
					arttreb.init(stanje.getArtikal(), treb);
					arttreb.setKolicina(arttr.getKolicina());
					arttreb.setNaziv(arttr.getNaziv());
					arttreb.setCenaBezPoreza(arttr.getCenaBezPoreza());
					arttreb.setJm(arttr.getJm());
					arttreb.setLokacija(arttr.getLokacija());
					arttreb.setOpstidokument(treb);
					treb.getArtikalopstidokuments().add(arttreb);
					treb.setIznosBezPoreza(treb.getIznosBezPoreza().add(
							BDConverter.getIznos(arttreb.getKolicina()
									* arttreb.getCenaBezPoreza())));
					treb.setProcRabata(treb.getProcRabata()
							+ arttreb.getKolicina());
					// Copies the running totals onto the managed copy of the saved document, so
					// the stored totals match the items added so far.
					Opstidokument t = em.find(
							Opstidokument.class, treb.getIdDok());
					t.setIznosBezPoreza(treb.getIznosBezPoreza());
					t.setProcRabata(treb.getProcRabata());

					stanje.setKolicina(stanje.getKolicina()
							- arttr.getKolicina());
					stanje.setDatZadIzlaza(datum.getVal());
					stanje.setKumIzlaza(stanje.getKumIzlaza()
							+ arttr.getKolicina());

					arttreb.setProsNabCena(stanje.getProsNabCena());

					em.merge(stanje);
					em.merge(arttreb);
					em.merge(treb);
					// Only new documents enter the list. Later items for the same unit take the
					// else branch.
					listaTrebovanja.add(treb);
				} else {
					// Same posting as above, except the item goes into the existing document for
					// this unit.
					stanje = em.find(Stanje.class, new StanjePK(arttr.getId()
							.getSfrProizvod(), treb.getRadnajedinica()));

					if (stanje == null) {
						JOptionPane.showMessageDialog(SwingUtilities
								.getRoot(this),
								"Artikal" + arttr.getSifra()
										+ " nije imao promet!", "Obavestenje",
								JOptionPane.INFORMATION_MESSAGE);
						em.getTransaction().rollback();
						return;
					}

					stanje.setKolicina(stanje.getKolicina()
							- arttr.getKolicina());
					stanje.setDatZadIzlaza(datum.getVal());
					stanje.setKumIzlaza(stanje.getKumIzlaza()
							+ arttr.getKolicina());

					Artikalopstidokument arttreb = new Artikalopstidokument();
					arttreb.init(stanje.getArtikal(), treb);
					arttreb.setKolicina(arttr.getKolicina());
					arttreb.setNaziv(arttr.getNaziv());
					arttreb.setCenaBezPoreza(arttr.getCenaBezPoreza());
					arttreb.setJm(arttr.getJm());
					arttreb.setLokacija(arttr.getLokacija());
					arttreb.setOpstidokument(treb);
					treb.getArtikalopstidokuments().add(arttreb);

					arttreb.setProsNabCena(stanje.getProsNabCena());

					treb.setProcRabata(treb.getProcRabata()
							+ arttr.getKolicina());
					treb.setIznosBezPoreza(treb.getIznosBezPoreza().add(
							BDConverter.getIznos(arttr.getKolicina()
									* arttr.getCenaBezPoreza())));
					Opstidokument t = em.find(
							Opstidokument.class, treb.getIdDok());
					t.setIznosBezPoreza(treb.getIznosBezPoreza());
					t.setProcRabata(treb.getProcRabata());

					em.merge(stanje);
					em.merge(arttreb);
					em.merge(treb);
				}
			}

			// Archives only the new per-unit documents.
			for (Opstidokument t : listaTrebovanja) {
				PzDokumentManager.getInstance().arhivirajDokument(t, true, null,
						em);
			}

			// The original BOM requisition is deleted in the same transaction, after its items
			// have been moved to the split documents.
			em.remove(em.find(Opstidokument.class, trebovanje.getIdDok()));

			em.getTransaction().commit();

			// printanje trebovanja
			for (Opstidokument t : listaTrebovanja) {
				Opstidokument tr = em.find(Opstidokument.class, t.getIdDok());
				PzReportManager.createAndShowReport(this, tr);

			}

			parent.finish();
			dispose();

		} catch (Exception e) {
			if (em.getTransaction().isActive())
				em.getTransaction().rollback();
			PzMysqlExceptionHandler.handle(this, e);
		} finally {
			em.close();
		}

	}

	/**
	 * The storno items from the session key "artikli" become the storno document's items. Each one
	 * returns its quantity to stock in the original document's work unit and increases
	 * kolicinaBaza on the matching item of the original. The storno then takes the original's
	 * oznDokumenta and is archived.
	 */
	private void arhivirajStorno() {
		EntityManager em = PzEntityManager.getEm();
		try {
			em.getTransaction().begin();
			// The session value must be a Vector of items, or this cast fails.
			Vector<Artikalopstidokument> artikli = (Vector<Artikalopstidokument>) getSession()
					.getParameter("artikli");
			// Replaces any existing item list with only the items in this storno.
			stornoTrebovanje.setArtikalopstidokuments(new Vector<Artikalopstidokument>());
			// the storno's totals are those of its own items, not the original's
			stornoTrebovanje.setProcRabata(0.0);
			stornoTrebovanje.setIznosBezPoreza(new BigDecimal("0.00"));
			Stanje s = null;

			for (Artikalopstidokument aob : artikli) {
				// Storno items carry no taxes here, and their own kolicinaBaza starts at zero.
				aob.setAodtaksas(new Vector<>());
				aob.setKolicinaBaza(0.0);
				stornoTrebovanje.getArtikalopstidokuments().add(aob);
				stornoTrebovanje.setProcRabata(stornoTrebovanje.getProcRabata() + aob.getKolicina());
				stornoTrebovanje.setIznosBezPoreza(stornoTrebovanje.getIznosBezPoreza()
						.add(BDConverter.getIznos(aob.getKolicina() * aob.getCenaBezPoreza())));

				s = PzEntityManager.find(Stanje.class, new StanjePK(
						aob.getId().getSfrProizvod(),
						trebovanje.getRadnajedinica()), em);

				// Without a stock row, stock is left alone, but the item is still stornoed.
				if (s != null) {
					// This reverses arhiviraj. With stock 4, kumIzlaza 10 and a storno of 3, the
					// result is stock 7 and kumIzlaza 7.
					s.setKolicina(s.getKolicina() + aob.getKolicina());
					s.setKumIzlaza(s.getKumIzlaza() - aob.getKolicina());
					s.setDatZadIzlaza(trebovanje.getDatum());
					em.merge(s);
				}

				// The original item is found by the original's id plus the storno item's product
				// and rBroj, so both must match an item of trebovanje. If kolicinaBaza was 0,
				// storno calls of 2 and then 1 bring it to 3.
				Artikalopstidokument aobr = PzEntityManager
						.find(Artikalopstidokument.class,
								new ArtikalopstidokumentPK(trebovanje
										.getIdDok(), aob.getId()
										.getSfrProizvod(), aob.getId()
										.getrBroj()), em);

				aobr.setKolicinaBaza(aobr.getKolicinaBaza() + aob.getKolicina());

				em.merge(aobr);
			}

			stornoTrebovanje.setArhiviran((short) 1);
			// The storno takes the original document's mark.
			stornoTrebovanje.setOznDokumenta(trebovanje.getOznDokumenta());
			stornoTrebovanje
					.setDatArh(new Date(new java.util.Date().getTime()));

			PzDokumentManager.getInstance().arhivirajStorno(stornoTrebovanje,
					PzEntityManager.KOLICINE_NEPROMENJENE,
					PzEntityManager.KOLICINA_UKUPNA, true, null, em);

			em.getTransaction().commit();

			PzReportManager.createAndShowReport(this, stornoTrebovanje);

			parentStorno.finish();
			dispose();
		} catch (Exception e) {
			if (em.getTransaction().isActive())
				em.getTransaction().rollback();
			PzMysqlExceptionHandler.handle(this, e);
		} finally {
			em.close();
		}
	}

	// Vraca sifru artikla i RJ za prvu stavku cija kolicina nije dostupna na
	// stanju, ili null ako su sve kolicine dovoljne
	private HashMap<String, String> kontrolaKolicina(EntityManager em) {
		// Groups the document's items by product and location, so repeated rows are summed before
		// the check. For example, two rows of one product at the same location with quantities 3
		// and 4 are compared as 7. Rows without a stock record pass, and so do units that allow
		// negative stock.
		Query q = null;
		q = em
				.createQuery("SELECT a.id.sfrProizvod, sum(a.kolicina), a.lokacija FROM Artikalopstidokument a WHERE a.id.idDok =:iddok GROUP BY a.id.sfrProizvod, a.lokacija");
		q.setParameter("iddok", trebovanje.getIdDok());

		Vector<Object[]> stavke = (Vector<Object[]>) q.getResultList();
		for (Object[] obj : stavke) {
			String sifra = (String) obj[0];
			// Relies on the query's sum of kolicina being returned as a Double.
			double kol = (Double) obj[1];
			String rj = (String) obj[2];

			// The stock key is built from the product, the fixed "1" and the location.
			// arhivirajSast uses the same "1" for the work unit key.
			Stanje s = em.find(Stanje.class, new StanjePK(sifra, "1",
					rj));

			if (s != null && (s.getRadnajedinica().getMinusKolicine().equals("ZABRANJEN") || (s
					.getRadnajedinica().getgTip().equals("S") && s
					.getRadnajedinica().getNacinVodjenja().equals("PRNC")))
					&& s.getKolicina() - s.getAlocKolicina() < kol) {
				HashMap<String, String> hm = new HashMap<String, String>();
				hm.put("sifra", sifra);
				hm.put("rj", rj);
				return hm;
			}
		}
		return null;
	}

	/**
	 * Linear search by oznRj that returns the first match or null. arhivirajSast keeps at most one
	 * document per unit, so one match is all that can exist.
	 */
	private Opstidokument nadjiTrebovanje(
			Vector<Opstidokument> trebovanja, String oznRJ) {
		for (Opstidokument t : trebovanja) {
			if (t.getRadnajedinica().getId().getOznRj().equals(oznRJ)) {
				return t;
			}
		}
		return null;
	}

	/**
	 * Builds an instance through the no-op constructor. No components or session values are set
	 * up.
	 */
	public static Object getGUIBuilderInstance() {
		return new Arhiviranje(Boolean.FALSE);
	}

	/**
	 * Runs only the implicit no-argument super constructor. initGUI is not called, and every field
	 * stays at its default.
	 */
	public Arhiviranje(Boolean initGUI) {
	}

}

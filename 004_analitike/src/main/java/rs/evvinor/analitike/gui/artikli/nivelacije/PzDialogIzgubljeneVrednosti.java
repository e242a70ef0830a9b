/*
 * Lists, for one chosen unit, the rows returned by IzgubljeneVrednosti.fetchIzgubljenaVrednost:
 * code, name, quantity, price, stock value, value by card and their difference. It also turns
 * those rows into an archived value levelling document. shouldBeShown has to run first, because it
 * asks for the unit and stores it in rj, which every action later uses. The F5 action fills
 * tableData and mapBliziOpisJM in a SwingWorker, and the table, the sum field, the report and the
 * levelling all read those afterwards. The archive action builds a Nivelacija from all rows or the
 * selected ones, saves and archives it in one transaction, shows its report and closes the dialog.
 */
package rs.evvinor.analitike.gui.artikli.nivelacije;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.math.BigDecimal;
import java.sql.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.persistence.EntityManager;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.SwingWorker;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

import org.eclipse.persistence.queries.ScrollableCursor;
import org.jdesktop.application.Application;

import rs.evvinor.analitike.gui.artikli.izgubljeneVrednosti.IzgubljeneVrednosti;
import rs.evvinor.analitike.util.AnalitikaUtil;
import rs.evvinor.analitike.util.AnalitikeGradientUtil;
import rs.evvinor.core.format.BDConverter;
import rs.evvinor.db.PzDokumentManager;
import rs.evvinor.db.PzEntity;
import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.PzEntityManagerFactory;
import rs.evvinor.db.commons.PzFirma;
import rs.evvinor.db.commons.PzParameter;
import rs.evvinor.db.entity.Artikal;
import rs.evvinor.db.entity.Artikalnivelacija;
import rs.evvinor.db.entity.Nivelacija;
import rs.evvinor.db.entity.Radnajedinica;
import rs.evvinor.db.entity.Tarifnagrupa;
import rs.evvinor.exceptions.PzInfoException;
import rs.evvinor.globals.TipDokumentConfig;
import rs.evvinor.reports.PzReportManager;
import rs.evvinor.reports.PzTableDataSource;
import rs.evvinor.sifarnici.gui.PzDialogRJ;
import rs.evvinor.swing.PzButton;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzDialogChoice;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.PzStatusBar;
import rs.evvinor.swing.PzTable;
import rs.evvinor.swing.PzToolBarIcon;
import rs.evvinor.swing.PzWorkerDialog;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;
import rs.evvinor.swing.fields.PzDoubleField;
import rs.evvinor.util.PzDateUtility;

public class PzDialogIzgubljeneVrednosti extends PzDialog {

	private static final long serialVersionUID = 1L;

	/**
	 * Unit picked in shouldBeShown and used by the load query, the levelling header, the report
	 * data and the article card, so it must be set before any action runs.
	 */
	private Radnajedinica rj;

	/**
	 * brStavki receives the row count after each load; both labels are given names so the resource
	 * map can inject into them.
	 */
	private JLabel brStavki, jlStatusBar;

	private PzStatusBar statusBar;

	private PzPanel panelContent;

	private JToolBar toolbar;

	private PzPanel pnlLabele;

	private PzTable tblTabela;

	private JScrollPane scTabela;

	private PzPanel plTabela;

	private PzToolBarIcon btnArhivaIStampa, btnPripremaZaStampu, btnPrikaziIzgubljeneVrednosti;
	/**
	 * Cells are read by position elsewhere: 0 is the article code, 2 the quantity, 3 the price and
	 * 6 the difference that becomes the levelling value.
	 */
	private Vector<String> header = new Vector<String>();
	/**
	 * Rows of the last load, seven cells each in header order; the sum, the report check and the
	 * archive all read it.
	 */
	private Vector<Vector<Object>> tableData = new Vector<Vector<Object>>();

	/**
	 * Keyed by article code, holds the two query columns the table does not show, read by
	 * getStavkeNivelacije as closer description and unit for each item.
	 */
	private HashMap<String, Object[]> mapBliziOpisJM = new HashMap<String, Object[]>();
	private JLabel lblIzgubljeneVrednosti;
	private PzDoubleField dfIzgubljeneVrednosti;
	private PzToolBarIcon btnKartica;
	/**
	 * These strings are both the labels of the choice dialog and the markers that
	 * getStavkeNivelacije compares the answer against by reference.
	 */
	private static final String ARHIVA_SVI = "Nivelišu se svi artikli iz tabele";
	private static final String ARHIVA_OBELEZENI = "Nivelišu se obeleženi artikli iz tabele";

	/**
	 * Only the GUI is built here; the unit is asked for later in shouldBeShown.
	 */
	public PzDialogIzgubljeneVrednosti(JFrame frame) {
		super(frame);
		initGUI();

	}

	protected void initGUI() {

		try {
			BorderLayout thisLayout = new BorderLayout();
			this.getContentPane().setLayout(thisLayout);
			{
				panelContent = new PzPanel();
				GridBagLayout jPanel2Layout = new GridBagLayout();
				this.getContentPane().add(panelContent, BorderLayout.CENTER);
				// Row 2 is the only one with weight, so it takes all extra height; the table spans
				// rows 2 and 3.
				jPanel2Layout.rowWeights = new double[] { 0.0, 0.0, 1.0, 0.0 };
				jPanel2Layout.rowHeights = new int[] { 92, 40, 7, 25 };
				jPanel2Layout.columnWeights = new double[] { 0.1, 0.1 };
				jPanel2Layout.columnWidths = new int[] { 7, 20 };
				panelContent.setLayout(jPanel2Layout);
			}

			header.add("Šifra");
			header.add("Naziv");
			header.add("Količina");
			header.add("Cena");
			header.add("Vrednost");
			header.add("Vrednost po kartici");
			header.add("Razlika");

			{	// JToolBar
				toolbar = new JToolBar();
				panelContent.add(toolbar, new GridBagConstraints(0, 0, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER,
						GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
				FlowLayout toolbarLayout = new FlowLayout();
				toolbarLayout.setAlignment(FlowLayout.LEFT);
				toolbarLayout.setHgap(10);
				toolbar.setLayout(toolbarLayout);
				toolbar.setOpaque(false);
				toolbar.setFloatable(false);

				{	// Prikaži izgubljene vrednosti
					btnPrikaziIzgubljeneVrednosti = new PzToolBarIcon();
					toolbar.add(btnPrikaziIzgubljeneVrednosti);
					btnPrikaziIzgubljeneVrednosti.setText("Prikaz|izgubljenih|vrednosti(F5)");
					btnPrikaziIzgubljeneVrednosti.setIcon(new ImageIcon(getClass().getClassLoader().getResource(
					"rs/evvinor/analitike/resource/img/document_view.png")));
					// The action command strings are what actionPerformed dispatches on.
					btnPrikaziIzgubljeneVrednosti.setActionCommand("prikazi");
					btnPrikaziIzgubljeneVrednosti.addActionListener(this);
					btnPrikaziIzgubljeneVrednosti.setShortcut("F5");
				} // Prikaži izgubljene vrednosti kraj
				{	// Kartica artikla (F2)
					btnKartica = new PzToolBarIcon();
					toolbar.add(btnKartica);
					btnKartica.setText("Kartica|artikla|(F2)");
					btnKartica.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/analitike/resource/img/document_header.png")));
					// No action command is set on btnKartica, so actionPerformed recognises it by
					// comparing the event source.
					btnKartica.addActionListener(this);
					btnKartica.setShortcut("f2");
				} // Kartica artikla (F2) kraj
				{	// Priprema za štampu
					btnPripremaZaStampu = new PzToolBarIcon();
					toolbar.add(btnPripremaZaStampu);
					btnPripremaZaStampu.setText("Priprema|za štampu|(Alt+S)");
					btnPripremaZaStampu.setIcon(new ImageIcon(getClass().getClassLoader().getResource(
					"rs/evvinor/analitike/resource/img/printer_view.png")));
					btnPripremaZaStampu.setActionCommand("priprema");
					btnPripremaZaStampu.addActionListener(this);
					btnPripremaZaStampu.setShortcut("ALT+S");
				} // Priprema za štampu kraj
				{	// Arhiva i štampa
					btnArhivaIStampa = new PzToolBarIcon();
					toolbar.add(btnArhivaIStampa);
					btnArhivaIStampa.setText("Arhiva i|štampa|(Ctrl+W)");
					btnArhivaIStampa.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/analitike/resource/img/printer_preferences.png")));
					btnArhivaIStampa.setActionCommand("ArhivaStampa");
					btnArhivaIStampa.addActionListener(this);
					btnArhivaIStampa.setShortcut("ctrl+w");
				} // Arhiva i štampa kraj
			} // JToolBar kraj

			{	// Labele iznad tabele

				pnlLabele = new PzPanel();
				panelContent.add(pnlLabele, new GridBagConstraints(0, 1, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER,
						GridBagConstraints.BOTH, new Insets(10, 10, 0, 10), 0, 0));
				GridBagLayout pnlLabeleLayout = new GridBagLayout();
				pnlLabeleLayout.rowWeights = new double[] { 0.0 };
				pnlLabeleLayout.rowHeights = new int[] { 20 };
				pnlLabeleLayout.columnWeights = new double[] { 0.0, 0.0, 0.1 };
				pnlLabeleLayout.columnWidths = new int[] { 147, 200, 20 };
				pnlLabele.setLayout(pnlLabeleLayout);
				pnlLabele.setOpaque(false);
				{	// Izgubljene vrednosti naslov
					lblIzgubljeneVrednosti = new JLabel();
					pnlLabele.add(lblIzgubljeneVrednosti, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
							GridBagConstraints.NONE, new Insets(0, 0, 7, 0), 0, 0));
					lblIzgubljeneVrednosti.setText("Izgubljene vrednosti");
					lblIzgubljeneVrednosti.setFont(new Font("Segoe UI", Font.BOLD, 14));
				}	// Izgubljene vrednost naslov kraj
				{	// Iznos izgubljenih vrednosti
					dfIzgubljeneVrednosti = new PzDoubleField();
					pnlLabele.add(dfIzgubljeneVrednosti, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
							GridBagConstraints.BOTH, new Insets(0, 0, 6, 0), 0, 0));
					dfIzgubljeneVrednosti.setPreferredSize(new java.awt.Dimension(120, 24));
					dfIzgubljeneVrednosti.setFont(new Font("Tahoma", Font.BOLD, 14));
					// A read-only display: done writes the sum of column 6 into it after each
					// load.
					dfIzgubljeneVrednosti.setFocusable(false);
				}	// Iznos izgubljenih vrednosti kraj
			}	// Labele iznad tabele kraj

			{	// Panel tabele
				plTabela = new PzPanel();
				panelContent.add(plTabela, new GridBagConstraints(0, 2, 2, 2, 0.0, 0.0, GridBagConstraints.CENTER,
						GridBagConstraints.BOTH, new Insets(0, 10, 10, 10), 0, 0));
				BorderLayout jPanel1Layout = new BorderLayout();
				plTabela.setLayout(jPanel1Layout);
				plTabela.setOpaque(false);
				scTabela = new JScrollPane();
				plTabela.add(scTabela, BorderLayout.CENTER);
				scTabela.setName("scTabela");
				{ // tblTabela
					// The table starts with headers and no rows until the first F5 load.
					TableModel tblTabelaModel =
							new DefaultTableModel(
									null,
									header);
					tblTabela = new PzTable();
					tblTabela.setModel(tblTabelaModel);
					tblTabela.getTableHeader().setFocusable(false);
					tblTabela.setEditable(false);
					// With sorting off, view row indexes equal indexes into tableData and the
					// model, which the card action, the sum and the selected-row levelling rely
					// on.
					tblTabela.setSortable(false);
					// Several intervals can be selected so the archive can level just the marked
					// articles.
					tblTabela.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
					scTabela.setViewportView(tblTabela);
				}	// tblTabela kraj
			}	// Panel tabele kraj

		statusBar = new PzStatusBar();
		statusBar.add(jlStatusBar = new JLabel());
		jlStatusBar.setName("jlStatusBar");
		statusBar.add(brStavki = new JLabel());
		brStavki.setName("brStavki");
		getContentPane().add(statusBar, BorderLayout.SOUTH);
		pack();
		this.setMinimumSize(new Dimension(800, 500));
		this.setSize(800, 500);
		// Resources are injected by component name, which is why scTabela, jlStatusBar and
		// brStavki are named before this call.
		Application.getInstance().getContext().getResourceMap(getClass()).injectComponents(getContentPane());
		this.setLocationRelativeTo(null);

		} catch (Exception e) {
		PzMysqlExceptionHandler.handle(this, e);
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {

		// Only the archive branch assigns em; the finally closes it there, and the background load
		// opens and closes its own.
		EntityManager em = null;
		try {
			PzButton button = (PzButton) e.getSource();
			String actionCommand = button.getActionCommand();

			// With no rows the report is skipped and nothing is shown.
			if (actionCommand.equals("priprema")) {
				if (tableData.size() > 0)
					showReport();
				return;
			}
			else if (actionCommand.equals("prikazi")) {

				// A fresh vector keeps rows of an earlier load out of this one; the table keeps
				// showing its old model until done replaces it.
				tableData = new Vector<Vector<Object>>();
				PzWorkerDialog.showStatus("Molimo sačekajte...", this);
				SwingWorker<Object, Object> worker = new SwingWorker<Object, Object>() {

					@Override
					protected Object doInBackground() throws Exception {
						EntityManager em = null;
						ScrollableCursor izgubljeneVrednosti = null;
						try {
							// The worker runs off the event thread, so it opens its own
							// EntityManager and closes it together with the cursor in finally.
							em = PzEntityManagerFactory.getInstance().createEm();

							izgubljeneVrednosti = IzgubljeneVrednosti.fetchIzgubljenaVrednost(rj, em);

							// Size is read once; each row is reached by positioning with
							// absolute(i) and reading the following row with next(), and a
							// position that absolute rejects is skipped.
							int izgVrSize = izgubljeneVrednosti.size();
							for (int i = 0; i < izgVrSize; i++) {
								if (izgubljeneVrednosti.size() > 0 && izgubljeneVrednosti.absolute(i)) {
									Object[] e = (Object[]) izgubljeneVrednosti.next();
									Vector<Object> row = new Vector<Object>();
									// Quantity and card value arrive as Double, price and
									// difference as BigDecimal; the stock value is price times
									// quantity, e.g. 25.50 × 4 = 102.
									BigDecimal kolicinaLager = BDConverter.getKolicina((Double) e[2]);
									BigDecimal cenaLager = BDConverter.getIznos((BigDecimal) e[3]);
									BigDecimal vrednostLager = cenaLager.multiply(kolicinaLager);
									BigDecimal trenutnaVrednost = BDConverter.getIznos(((Double) e[4]).doubleValue());
									BigDecimal izgubljenaVrednost = BDConverter.getIznos((BigDecimal) e[5]);
									row.add(e[0]);
									row.add(e[1]);
									row.add(kolicinaLager);
									row.add(cenaLager);
									row.add(vrednostLager);
									row.add(trenutnaVrednost);
									row.add(izgubljenaVrednost);
									tableData.add(row);

									// Query columns 6 and 7 are kept aside under the article code
									// for building levelling items later.
									Object[] mapValue = new Object[2];
									mapValue[0] = e[6];
									mapValue[1] = e[7];

									mapBliziOpisJM.put(e[0].toString(), mapValue);
								}
							} // Kraj foreach
						} catch (Exception e2) {
							// Errors are handled here with no parent window and not rethrown, so
							// done still runs and shows the rows read before the failure.
							PzMysqlExceptionHandler.handle(null, e2);
						} finally {
							if (izgubljeneVrednosti != null)
								izgubljeneVrednosti.close();
							if (em != null)
								em.close();
						}
						return null;
					} // kraj doInBackground

					@Override
					protected void done() {
						// The wait dialog is hidden before any message so the two do not overlap.
						PzWorkerDialog.hideStatus();
						// With no rows, a message is shown and the empty model replaces the old
						// one, so the count and the sum show 0.
						if (tableData.size() == 0) {
							JOptionPane.showMessageDialog(null, "Nema izgubljenih vrednosti!", "Informacija", JOptionPane.INFORMATION_MESSAGE);
						}

						TableModel tblTabelaModel =
								new DefaultTableModel(
										tableData,
										header);
						// A new model is needed to show the new tableData vector; id, header focus
						// and editability are set again after the swap.
						tblTabela.setModel(tblTabelaModel);
						tblTabela.setId("TABLE");
						tblTabela.getTableHeader().setFocusable(false);
						tblTabela.setEditable(false);
						scTabela.setViewportView(tblTabela);
						scTabela.setVisible(true);
						brStavki.setText(tableData.size() + "");
						dfIzgubljeneVrednosti.setVal(getSumaIzgubljeneVrednosti());
					}
				};
				// The scroll pane stays hidden while loading; done makes it visible again.
				scTabela.setVisible(false);
				worker.execute();
			}
			else if (actionCommand.equals("ArhivaStampa")) {
				if (tableData.size() != 0) {	// Ako ima stavki u tabeli
					Vector<String> choices = new Vector<String>();
					choices.add(ARHIVA_SVI);
					choices.add(ARHIVA_OBELEZENI);
					// The answer decides between all rows and the selected ones; an answer other
					// than the two constants makes getStavkeNivelacije abort.
					String chc = PzDialogChoice.showPzDialogChoice(this, choices, "Izbor načina izrade nivelacije", PzDialogChoice.TYPE_RADIOBUTTON);
					// One transaction covers building, saving and archiving the levelling, so an
					// exception here, including the PzInfoException for an aborted choice, is
					// rolled back in the catch.
					em = PzEntityManager.getEm();
					em.getTransaction().begin();
					Nivelacija vredNivel = createNivelacija();
					vredNivel.setId(0);
					vredNivel.setArtikalnivelacijas(getStavkeNivelacije(vredNivel, chc, em));
					// Saving happens before the archive date is set and the total is summed from
					// the items, then the document is archived.
					PzDokumentManager.getInstance().snimiDokument(vredNivel, false, null, em);
					vredNivel.setDatArh(PzDateUtility.getCurrentDate());
					vredNivel.sumVrednost();
					PzDokumentManager.getInstance().arhivirajDokument(vredNivel, true, null, em);
					System.out.println("****************Nivelacija " + vredNivel.getrBroj() + " ima artiakla" + vredNivel.getArtikalnivelacijas().size());
					System.out.println("****************Id nivelacije je " + vredNivel.getIdDok());
					em.getTransaction().commit();
					// The report is shown only after the commit succeeds, and the dialog then
					// closes.
					PzReportManager.createAndShowReport(this, vredNivel);
					this.dispose();
				} else {
					JOptionPane.showMessageDialog(null, "Nema izgubljenih vrednosti!", "Informacija", JOptionPane.INFORMATION_MESSAGE);
				} // Ako ima stavki u tabeli kraj
			}	// Arhiva i štampa kraj

			else
				if (e.getSource() == btnKartica) {
					// Only the first selected row is used; with none the user is told to mark an
					// article.
					int selectedRow = tblTabela.getSelectedRow();
					if (selectedRow == -1) {
						JOptionPane.showMessageDialog(this, "Morate obeležiti artikal u tabeli.");
						return;
					}
					// The code in column 0 is looked up as the article key for the card.
					String sifraArtikla = tblTabela.getModel().getValueAt(selectedRow, 0).toString();
					Artikal artikal = PzEntityManager.find(Artikal.class, sifraArtikla);
					AnalitikaUtil.karticaArtikla(this, artikal, rj, (String) null);
				} // Kartica za obeležen artikal kraj
		} catch (Exception e1) {
			// A transaction is only begun in the archive branch, so rollback applies only when it
			// is still active there.
			if (em != null && em.getTransaction().isActive())
				em.getTransaction().rollback();
			PzMysqlExceptionHandler.handle(this, e1);
		} finally {
			if (em != null)
				em.close();
		}
	}

	/**
	 * Builds an unsaved value levelling header for rj dated today, with no archive date and a new
	 * value of zero.
	 */
	private Nivelacija createNivelacija() {
		Nivelacija n = new Nivelacija();
		n.setDatArh(null);
		n.setNovaVrednost(new BigDecimal(0));
		n.setTip(TipDokumentConfig.get().NIVELACIJA);
		n.setPodTip(TipDokumentConfig.get().PODTIP_NIVELACIJA_VREDNOSNA);
		n.setRadnajedinica(rj);
		n.setDatum(PzDateUtility.getCurrentDate());
		return n;
	}

	/**
	 * Builds one levelling item per chosen row, numbered from 1 in row order, each linked to n and
	 * carrying the article's tariff groups read through em. With the marked choice and nothing
	 * selected the result is empty.
	 */
	private Vector<Artikalnivelacija> getStavkeNivelacije(Nivelacija n, String izbor, EntityManager em) throws PzInfoException {
		Vector<Artikalnivelacija> rez = new Vector<Artikalnivelacija>();
		int[] selRows = tblTabela.getSelectedRows();
		Vector<Vector<Object>> data;
		// The answer is compared by reference with the constants; anything else throws
		// PzInfoException and the levelling is aborted.
		if (izbor != ARHIVA_SVI) {
			if (izbor != ARHIVA_OBELEZENI) {
				throw new PzInfoException("Izrada nivelacije prekinuta");
			}
			data = new Vector<Vector<Object>>();
			for (int i = 0; i < selRows.length; i++) {
				// Selected view rows index tableData directly, which holds because sorting is off.
				data.add(tableData.get(selRows[i]));
			}
		} else {
			data = tableData;
		}
		for (int i = 0; i < data.size(); i++) {
			Artikalnivelacija an = new Artikalnivelacija();
			Vector<Object> row = data.get(i);

			String sfrProizvod = row.get(0).toString();
			String naziv = row.get(1).toString();

			Object[] bliziOpisJM = mapBliziOpisJM.get(sfrProizvod);
			// A missing closer description becomes an empty string; the unit has no such fallback.
			String bliziOpis = bliziOpisJM[0] != null ? bliziOpisJM[0].toString() : "";
			String jm = bliziOpisJM[1].toString();

			Double cena = Double.parseDouble(row.get(3).toString());
			// Column 6 (Razlika) becomes the item value, column 3 the new price and column 2 the
			// quantity. The old price is the one the card values the stock at, so that quantity
			// times the change of price is the difference; without stock the item carries the
			// value alone.
			Double vrednost = Double.parseDouble(row.get(6).toString());
			double kolicina = Double.parseDouble(row.get(2).toString());

			// n.getIdDok() is read before the document is saved.
			an.init(n.getIdDok(), sfrProizvod, i + 1, naziv, bliziOpis, jm);
			an.setNivelacija(n);
			an.setKolicina(kolicina);
			an.setVrednost(BDConverter.getIznos(vrednost.doubleValue()));
			an.setCenaNova(BDConverter.getIznos(cena.doubleValue()).doubleValue());
			// Example: new price 100, quantity 4, difference 20 gives old price 100 − 20/4 = 95;
			// with quantity 0 the old price equals the new.
			an.setCenaStara(kolicina == 0 ? an.getCenaNova() : an.getCenaNova() - vrednost / kolicina);

			// Tarifne grupe artikla se dodaju stavci nivelacije
			List<Tarifnagrupa> list = em.createQuery("SELECT t FROM Tarifnagrupa t JOIN t.artikals a WHERE a.sfrProizvod = :sfrProizvod")
					.setParameter("sfrProizvod", an.getId().getSfrProizvod()).getResultList();

			// Every tariff group joined to the article by code is added to the item.
			for (Tarifnagrupa tgr : list) {
				an.addTaksa(tgr);
			}

			rez.add(an);
		}

		return rez;
	}

	// Priprema izveštaja izgubljenih vrednosti za štampu
	public void showReport() {
		try {
			// The report gets the firm and the unit as header entities; the raw cast lets rj go
			// into the Vector<PzEntity>.
			Vector<PzEntity> data = new Vector<>();
			data.add(PzFirma.getFirma());
			((Vector) data).add(rj);
			// Detail rows come from the table as displayed, with the title and today's date as
			// parameters.
			PzTableDataSource ds = new PzTableDataSource(tblTabela, data);
			Map<String, Object> params = new HashMap<>();
			Date today = PzDateUtility.getCurrentDate();
			String title = "IZGUBLJENE VREDNOSTI";
			params.put("title", title);
			params.put("datum", today);

			String fname = null;

			fname = "rs/evvinor/reports/compiled/izgubljene.vrednosti.stampa.jasper";

			PzReportManager.createAndShowReport(this, ds, fname, params, title);
		} catch (Exception e) {
			PzMysqlExceptionHandler.handle(this, e);
		}
	}

	@Override
	public boolean shouldBeShown() {
		// The gradient is applied before the unit is asked for.
		panelContent.setPaintGradient(true);
		panelContent.setGradient(AnalitikeGradientUtil.ARTIKLI_GRADIENT);
		getSession().putParameter("gradient", AnalitikeGradientUtil.ARTIKLI_GRADIENT);
		boolean result = false;
		// Units with the listed codes are not offered; a null result, when no unit is picked,
		// makes the dialog not show.
		rj = PzDialogRJ.getRJExcluding(this, new String[] { "EV", "EW", "ELK", "K" });
		if (rj != null) {
			result = true;
			setTitle("Upit/Izrada vrednosne nivelacije u " + rj.getSkracenNaziv());
		}

		// The title is already set when this check runs. A type starting with W is always refused,
		// and one starting with V is refused unless KOLICINE_U_VRED_PROD is true.
		if (rj != null && ((rj.getpTip().startsWith("V") && !PzParameter.getBoolean("KOLICINE_U_VRED_PROD", false)) || rj.getpTip().startsWith("W"))) {
			JOptionPane.showMessageDialog(null, "Na vrednosnoj maloprodaji se ne rade izgubljene vrednosti!", "Informacija", JOptionPane.INFORMATION_MESSAGE);
			return false;
		}

		return result;

	}

	/**
	 * Sums column 6 as read from the table through toString, e.g. 12.50 + (−3.20) = 9.30; with no
	 * rows the result is 0.
	 */
	private BigDecimal getSumaIzgubljeneVrednosti() {
		BigDecimal ret = new BigDecimal("0");
		for (int i = 0; i < tableData.size(); i++) {
			ret = ret.add(new BigDecimal(tblTabela.getValueAt(i, 6).toString()));
		}
		return ret;
	}
}

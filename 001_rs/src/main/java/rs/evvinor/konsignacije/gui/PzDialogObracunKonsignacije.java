/*
 * Builds, prints and archives a settlement for goods sold from consignment for one work unit. For
 * a new settlement, shouldBeShown asks for the work unit and then for a commission percentage and
 * end date. It collects archived source items not yet settled (indk=0), then saves a header with
 * one line per item in a single transaction. kreirajTabelu shows those lines in a checkbox table
 * whose listener keeps the three total fields in step with the checked rows. Toolbar actions print
 * a trial report from the checked rows. They also archive, which keeps only the checked rows on
 * the header and sets indk=1 on each of their source items. Then the final report prints and the
 * dialog closes. The header obracunKonsignacije, the line table and ulaznaRJ are shared by all
 * methods, and table exists only after kreirajTabelu has run.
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
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.persistence.EntityManager;
import javax.persistence.Query;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

import rs.evvinor.core.format.BDConverter;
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
import rs.evvinor.konsignacije.gui.obracun.PzDialogIzborNacinaStampe;
import rs.evvinor.konsignacije.gui.obracun.PzDialogIzmenaProvizije;
import rs.evvinor.reports.PzReportManager;
import rs.evvinor.reports.engine.standard.PzBeanDataSourceAdapter;
import rs.evvinor.reports.engine.standard.PzDataSourceExtended;
import rs.evvinor.sifarnici.gui.PzDialogRJ;
import rs.evvinor.swing.PzButton;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzDialogInsert;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.PzStatusBar;
import rs.evvinor.swing.PzTable;
import rs.evvinor.swing.PzToolBarIcon;
import rs.evvinor.swing.event.PzTableCheckboxListener;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;
import rs.evvinor.swing.fields.PzDoubleField;
import rs.evvinor.swing.util.PzGradient;
import rs.evvinor.util.PzDateUtility;
import rs.evvinor.util.PzMathUtility;

/**
 * The insert and update hooks of the base dialog are left empty, so every save happens in
 * shouldBeShown and in the two archiving methods.
 */
public class PzDialogObracunKonsignacije extends PzDialogInsert {

	private PzPanel pzPanelN;
	private JScrollPane jScrollPane;
	private PzPanel mainPanel;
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
	/**
	 * Table of settlements in the calling dialog; its selected entity is the header being edited,
	 * and it receives the new header after creation.
	 */
	private PzTable tableInterni;
	/**
	 * Header being built or edited; the line table, totals fields, reports and archiving all read
	 * and write this one object.
	 */
	private Obracunkonsignacije obracunKonsignacije;
	/**
	 * True when an existing settlement is reopened from tableInterni rather than created.
	 */
	private boolean izmena;
	private PzToolBarIcon icnProbnoListanje;
	/**
	 * Work unit the settlement is for; set in shouldBeShown and added to the report data sources.
	 */
	private Radnajedinica ulaznaRJ;
	/**
	 * Checkbox table of the header's lines; it is null until kreirajTabelu runs, and every toolbar
	 * action reads it.
	 */
	private PzTable table;
	private Stanje stanjeIzlaz;
	private List<Artikalkonsignacija> artkonsigs;
	/**
	 * Owning documents dialog, finished after archiving and used as parent for reports.
	 */
	private PzDialogDokumentiObracun parent;
	private Brojacrj brojac;
	private double iznosProvizije;
	private Date krajnjiDatum;

	private PzStatusBar statusBar;
	private JLabel jlStatusBar = new JLabel();
	private JLabel brDok = new JLabel();

	/**
	 * Main method to display this JDialog
	 */
	public static void main(String[] args) {
		// Opens the dialog on the event thread with a bare frame; this constructor only creates an
		// empty header and does not call initGUI itself.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				JFrame frame = new JFrame();
				PzDialogObracunKonsignacije inst = new PzDialogObracunKonsignacije(frame);
				inst.setVisible(true);
			}
		});
	}

	public PzDialogObracunKonsignacije(JFrame frame) {
		super(frame);
		obracunKonsignacije = new Obracunkonsignacije();
	}

	/**
	 * data1 must be the caller's PzTable and parent must be a PzDialogDokumentiObracun, or the
	 * casts throw. When editing, the header comes from the selected row before initGUI runs,
	 * because initGUI reads its work unit and amounts. The line table is built here only when
	 * editing; a new settlement gets it in shouldBeShown once its lines exist.
	 */
	public PzDialogObracunKonsignacije(PzDialog parent, boolean izmena,
			Object data1, Object data2) {
		super(parent);
		this.parent = (PzDialogDokumentiObracun) parent;
		this.tableInterni = (PzTable) data1;
		if (izmena) {
			obracunKonsignacije = (Obracunkonsignacije) tableInterni
					.getSelectedEntity();
		} else {
			obracunKonsignacije = new Obracunkonsignacije();
		}
		this.izmena = izmena;
		initGUI();
		if (izmena) {
			kreirajTabelu();
		}
		paintPanel();
	}

	/**
	 * Shows the row count of the line table in the status bar, posted to the event thread; table
	 * must already be set.
	 */
	private void refresh() {
		SwingUtilities.invokeLater(new Runnable() {

			@Override
			public void run() {
				brDok.setText(String.valueOf(table.getRowCount()));
			}
		});
	}

	/**
	 * Uses the gradient stored in the session under "gradient", or the default gradient when none
	 * is stored.
	 */
	private void paintPanel() {
		mainPanel.setPaintGradient(true);
		if (getSession().getParameter("gradient") != null) {
			mainPanel.setGradient((PzGradient) getSession().getParameter(
					"gradient"));
		} else {
			mainPanel.setGradient(PzGradient.DEFAULT_GRADIENT);
		}
	}

	/**
	 * The title is set here only when editing, because a new settlement has no work unit until
	 * shouldBeShown picks one and sets the title there. Any exception while building the layout
	 * goes to the shared exception handler.
	 */
	protected void initGUI() {
		try {
			if (izmena) {
				setTitle("PREDLOG OBRAČUNA ZA PRODATU ROBU SA KONSIGNACIJE "
						+ obracunKonsignacije.getRadnajedinica().getId()
								.getOznRj() + "("
						+ obracunKonsignacije.getRadnajedinica().getgTip()
						+ ")" + " "
						+ obracunKonsignacije.getRadnajedinica().getNaziv());
			}
			{
				mainPanel = new PzPanel();
				GridBagLayout mainPanelLayout = new GridBagLayout();
				// Four rows: toolbar, totals strip, and two rows shared by the table panel that
				// carry the vertical stretch.
				mainPanelLayout.rowWeights = new double[] { 0.0, 0.0, 0.1, 0.1 };
				mainPanelLayout.rowHeights = new int[] { 100, 48, 110, 20 };
				mainPanelLayout.columnWeights = new double[] { 0.0, 0.0, 0.0,
						0.1 };
				mainPanelLayout.columnWidths = new int[] { 7, 7, 7, 7 };
				mainPanel.setLayout(mainPanelLayout);
				getContentPane().add(mainPanel, BorderLayout.CENTER);
				{
					jToolBar = new JToolBar();
					mainPanel.add(jToolBar, new GridBagConstraints(0, 0, 3, 1,
							0.0, 0.0, GridBagConstraints.CENTER,
							GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0,
							0));
					FlowLayout toolbarLayout = new FlowLayout();
					jToolBar.setLayout(toolbarLayout);
					toolbarLayout.setAlignment(FlowLayout.LEFT);
					jToolBar.setOpaque(false);
					{
						icnSelektiranje = new PzToolBarIcon();
						jToolBar.add(icnSelektiranje);
						icnSelektiranje.setText("Selektiranje|(F2)");
						icnSelektiranje.setPreferredSize(new java.awt.Dimension(
								78, 90));
						icnSelektiranje
								.setIcon(new ImageIcon(
										getClass()
												.getClassLoader()
												.getResource(
														"rs/evvinor/konsignacije/resource/img/product_add.png")));
						// Each action command string must match one compared in actionPerformed,
						// or the button does nothing.
						icnSelektiranje.setActionCommand("Selektiranje");
						icnSelektiranje.addActionListener(this);
						icnSelektiranje.setShortcut("f2");
					}
					{
						icnIzmena = new PzToolBarIcon();
						jToolBar.add(icnIzmena);
						icnIzmena.setText("Izmena provizije|(F3)");
						icnIzmena
								.setIcon(new ImageIcon(
										getClass()
												.getClassLoader()
												.getResource(
														"rs/evvinor/konsignacije/resource/img/product_edit.png")));
						icnIzmena.setPreferredSize(new java.awt.Dimension(84, 90));
						icnIzmena.setActionCommand("Izmena");
						icnIzmena.addActionListener(this);
						icnIzmena.setShortcut("f3");
					}

					{
						icnProbnoListanje = new PzToolBarIcon();
						jToolBar.add(icnProbnoListanje);
						icnProbnoListanje.setText("Probno|listanje(F4)");
						icnProbnoListanje
								.setIcon(new ImageIcon(
										getClass()
												.getClassLoader()
												.getResource(
														"rs/evvinor/konsignacije/resource/img/presentation_chart.png")));
						icnProbnoListanje.setActionCommand("Probnolistanje");
						icnProbnoListanje.addActionListener(this);
						icnProbnoListanje.setShortcut("f4");
						icnProbnoListanje.setPreferredSize(new java.awt.Dimension(
								80, 80));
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
						icnArhiva.setPreferredSize(new java.awt.Dimension(75, 90));
						icnArhiva.setActionCommand("Arhiviranje");
						icnArhiva.addActionListener(this);
						icnArhiva.setShortcut("ctrl+w");
					}
				}
				{
					pzPanelN = new PzPanel();
					mainPanel.add(pzPanelN, new GridBagConstraints(0, 1, 3, 1,
							0.0, 0.0, GridBagConstraints.CENTER,
							GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0,
							0));
					GridBagLayout pzPanelNLayout = new GridBagLayout();
					pzPanelNLayout.rowWeights = new double[] { 14, 0, 14 };
					pzPanelNLayout.rowHeights = new int[] { 7, 25, 7 };
					pzPanelNLayout.columnWeights = new double[] { 0, 0, 0, 0,
							0, 0, 0, 0, 0.1 };
					pzPanelNLayout.columnWidths = new int[] { 57, 150, 10, 63,
							150, 10, 78, 150, 20 };
					pzPanelN.setLayout(pzPanelNLayout);
					pzPanelN.setOpaque(false);
					{
						jLabel1 = new JLabel();
						pzPanelN.add(jLabel1, new GridBagConstraints(0, 1, 1, 1,
								0.0, 0.0, GridBagConstraints.CENTER,
								GridBagConstraints.BOTH, new Insets(0, 10, 0, 0),
								0, 0));
						jLabel1.setText("Iznos:");
					}
					{
						// Total fields start from the header's stored amounts; they are not
						// focusable because they are only ever computed, never typed.
						iznosField = new PzDoubleField();
						pzPanelN.add(iznosField, new GridBagConstraints(1, 1, 1,
								1, 0.0, 0.0, GridBagConstraints.CENTER,
								GridBagConstraints.BOTH, new Insets(0, 0, 0, 0),
								0, 0));
						iznosField.setVal(obracunKonsignacije.getIznos());
						iznosField.setFocusable(false);
					}
					{
						jLabel2 = new JLabel();
						pzPanelN.add(jLabel2, new GridBagConstraints(3, 1, 1, 1,
								0.0, 0.0, GridBagConstraints.CENTER,
								GridBagConstraints.BOTH, new Insets(0, 0, 0, 0),
								0, 0));
						jLabel2.setText("- provizija:");
					}
					{
						provizijaField = new PzDoubleField();
						pzPanelN.add(provizijaField, new GridBagConstraints(4, 1,
								1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
								GridBagConstraints.BOTH, new Insets(0, 0, 0, 0),
								0, 0));
						provizijaField.setVal(obracunKonsignacije.getProvizija());
						provizijaField.setFocusable(false);
					}
					{
						jLabel3 = new JLabel();
						pzPanelN.add(jLabel3, new GridBagConstraints(6, 1, 1, 1,
								0.0, 0.0, GridBagConstraints.CENTER,
								GridBagConstraints.BOTH, new Insets(0, 0, 0, 0),
								0, 0));
						jLabel3.setText("= za plaćanje:");
					}
					{
						zaPlacanjeField = new PzDoubleField();
						pzPanelN.add(zaPlacanjeField, new GridBagConstraints(7,
								1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
								GridBagConstraints.BOTH, new Insets(0, 0, 0, 0),
								0, 0));
						zaPlacanjeField.setVal(obracunKonsignacije.getZaPlacanje());
						zaPlacanjeField.setFocusable(false);
					}
				}
				{
					pzPanelC = new PzPanel();
					mainPanel.add(pzPanelC, new GridBagConstraints(0, 2, 4, 2,
							0.0, 0.0, GridBagConstraints.CENTER,
							GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0,
							0));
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
								GridBagConstraints.BOTH, new Insets(10, 10, 10,
										10), 0, 0));
					}
				}
				setMinimumSize(new Dimension(900, 700));

				// The status bar shows the "Broj stavki" label followed by brDok, which refresh
				// fills with the line count.
				statusBar = new PzStatusBar();
				getContentPane().add(statusBar, BorderLayout.SOUTH);
				statusBar.add(jlStatusBar);
				jlStatusBar.setText("  Broj stavki ");
				statusBar.add(brDok);
				brDok.setFocusable(false);
				brDok.setOpaque(false);
			}
		} catch (Exception e) {
			PzMysqlExceptionHandler.handle(this, e);
		}
	}

	/**
	 * Every button lands here and is dispatched on its action command. The table and header are
	 * put in the session first, so any dialog opened below can reach them. The entity manager
	 * taken at the start is closed in finally on every path, and any active transaction on it is
	 * rolled back on error.
	 */
	public void actionPerformed(ActionEvent e) {
		EntityManager em = PzEntityManager.getEm();
		try {
			Class action = PzDialogIzmenaProvizije.class;
			String actionCommand = ((PzButton) e.getSource()).getActionCommand();
			getSession().putParameter("table", table);
			getSession().putParameter("obracun", obracunKonsignacije);
			// Editing the commission needs a selected row; the selected line is passed through the
			// session as "stavka".
			if (actionCommand.equals("Izmena")) {
				if (table.getSelectedRow() == -1) {
					JOptionPane
							.showMessageDialog(SwingUtilities.getRoot(this),
									"Niste odabrali stavku.", "Obavestenje",
									JOptionPane.INFORMATION_MESSAGE);
					return;
				} else {
					Artikalobracunkonsignacije artob = (Artikalobracunkonsignacije) table
							.getSelectedEntity();
					double provizija = artob.getProvizija();

					getSession().putParameter("stavka", artob);
					action = PzDialogIzmenaProvizije.class;
					showDialog(action);
					Artikalobracunkonsignacije selectedEntity = (Artikalobracunkonsignacije) table.getSelectedEntity();
					// The totals fields are reloaded from the header's commission only when the
					// edited row is checked, since unchecked rows are not part of the totals.
					if (table.isRowChecked(table.getSelectedRow())){
						provizijaField.setVal(obracunKonsignacije.getProvizija());
						zaPlacanjeField.setVal(iznosField.getVal() - provizijaField.getVal());						
					}
					tableInterni.refreshData();
					return;
				}
			} else if (actionCommand.equals("Selektiranje")) {
				if (table.getSelectedRow() == -1) {
					JOptionPane
							.showMessageDialog(SwingUtilities.getRoot(this),
									"Niste odabrali stavku.", "Obavestenje",
									JOptionPane.INFORMATION_MESSAGE);
					return;
				} else {
					// Toggles the selected row's check mark; no totals are touched here.
					table.switchIt();
				}
			} else if (actionCommand.equals("Probnolistanje")) {
				Vector<Artikalobracunkonsignacije> artikli = table
						.getCheckedEntities();
				if (artikli.size() == 0) {
					JOptionPane.showMessageDialog(SwingUtilities
							.getRoot(this),
							"Nije bilo selektiranih slogova za obradu.",
							"Obavestenje", JOptionPane.INFORMATION_MESSAGE);
					return;
				}

				Vector<Object> lista = new Vector<Object>();
				lista.add(PzFirma.getFirma());
				lista.add(obracunKonsignacije);
				lista.add(ulaznaRJ);
				// A null map means the print-choice dialog was cancelled. The report file is
				// picked by the first true key among "nasa", "tudja" and "obadvije", and stays
				// empty if none is true.
				HashMap<String, Boolean> hashmap = PzDialogIzborNacinaStampe
						.getIzbor(this);
				if (hashmap == null)
					return;
				String putanjaReporta = "";
				if (hashmap.get("nasa")) {
					putanjaReporta = "rs/evvinor/reports/compiled/obracun_kons_nasasifra.jasper";
				} else if (hashmap.get("tudja")) {
					putanjaReporta = "rs/evvinor/reports/compiled/obracun_kons_tudjasifra.jasper";
				} else if (hashmap.get("obadvije")) {
					putanjaReporta = "rs/evvinor/reports/compiled/obracun_kons_obesifre.jasper";
				}
				// Rows with the same product code, price and commission are merged into one report
				// line before printing.
				Vector<Artikalobracunkonsignacije> artikalobracunkonsignacije = sumirajIsteStavke(artikli);
				PzDataSourceExtended ds 
				= new PzDataSourceExtended(lista,
						artikalobracunkonsignacije);
				ds.setAdapter(new PzBeanDataSourceAdapter());
				// The title carries no document number because the settlement is not archived yet.
				String title = "OBRAČUN broj " + "PROBNI OBRAČUN";
				HashMap<String, Object> params = new HashMap<String, Object>();
				params.put("title", title);
				PzReportManager.createAndShowReport(parent, ds,
						putanjaReporta, params, "Obračun konsignacije");
				return;

			} else if (actionCommand.equals("Arhiviranje")) {
				Vector<Artikalobracunkonsignacije> artikli = table
						.getCheckedEntities();
				if (artikli.size() == 0) {
					JOptionPane.showMessageDialog(SwingUtilities
							.getRoot(this),
							"Nije bilo selektiranih slogova za obradu.",
							"Obavestenje", JOptionPane.INFORMATION_MESSAGE);
					return;
				}
				if (obracunKonsignacije.getRadnajedinica().getgTip().equals("T")
						|| obracunKonsignacije.getRadnajedinica().getgTip()
								.equals("V")) // samo ako je stavka veleprodaje
				{
					arhivirajVeleprodaja();
				} else if (obracunKonsignacije.getRadnajedinica().getgTip()
						.equals("E")) { // ako je stavka iz maloprodaje
					arhivirajMaloprodaja();
				}

			}
		} catch (Exception e1) {
			// Rolls back only if a transaction on this manager is still open, so errors raised
			// before begin() are just reported.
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

	/**
	 * Runs before the dialog is shown and returns whether it should appear. Editing shows it at
	 * once with the header's work unit. A new settlement appears only when a work unit is chosen,
	 * no unarchived settlement exists for it, the commission dialog is confirmed and there is
	 * source data to settle.
	 */
	@Override
	public boolean shouldBeShown() {
		if (izmena) {
			ulaznaRJ = obracunKonsignacije.getRadnajedinica();
			return true;
		}
		boolean result = false;

		ulaznaRJ = PzDialogRJ.getRJ(this, new String[] { "T", "ET" });

		if (ulaznaRJ != null) {

			EntityManager em = PzEntityManager.getEm();
			// Only one settlement of this type may be in preparation per work unit; if one is
			// unarchived, the user from its first row is named and creation stops.
			Query q = em
					.createQuery("SELECT e.idDok, e.userPoc.pzusername FROM Obracunkonsignacije e WHERE e.radnajedinica =:rj AND e.arhiviran=0 AND e.tip=:tip1");
			q.setParameter("rj", ulaznaRJ);
			q.setParameter("tip1", "OBRACUN_TUDJA_KONSIGNACIJA");
			Vector<Object[]> obracuni = (Vector) q.getResultList();
			if (obracuni.size() != 0){
				String ime = (String) obracuni.firstElement()[1];
				JOptionPane
						.showMessageDialog(
								SwingUtilities.getRoot(this),
								"Već postoji obračun u pripremi za radnu jedinicu "
										+ ulaznaRJ.getPunNaziv()
										+ " kod usera "
										+ ime, "Obaveštenje",
								JOptionPane.INFORMATION_MESSAGE);
				return false;
			}

			// The returned map carries "datum", the end date for the source items, and
			// "provizija", the commission percentage; null means cancelled and result stays false.
			HashMap<String, Object> hm = PzDialogIzborProvizije
					.getIzbor(this);
			if (hm != null) {
				Vector<Object[]> stavkeObracunaVeleprodaje = null;
				HashMap<String, Vector<Object[]>> hmStavke = null;
				// Types T and V read one source query, and an empty result stops creation.
				if (ulaznaRJ.getgTip().equals("T")
						|| ulaznaRJ.getgTip().equals("V")) {
					stavkeObracunaVeleprodaje = pokupiStavkeVeleprodaja(
							ulaznaRJ, (Date) hm.get("datum"), em);
					if (stavkeObracunaVeleprodaje.size() == 0) {
						JOptionPane
								.showMessageDialog(
										SwingUtilities.getRoot(this),
										"Ne postoje podaci za izradu obračuna.",
										"Obaveštenje",
										JOptionPane.INFORMATION_MESSAGE);
						return false;
					}
				} else if (ulaznaRJ.getgTip().equals("E")) {
					hmStavke = pokupiStavkeMaloprodaja(ulaznaRJ,
							(Date) hm.get("datum"), em);
					Vector<Object[]> stavkeSaFaktura = hmStavke.get("stavke1");
					Vector<Object[]> stavkeSaFiskalnihRacuna = hmStavke
							.get("stavke2");
					Vector<Object[]> stavkeSaFiskalnihIzvjestaja = hmStavke
							.get("stavke3");

					if ((stavkeSaFaktura == null || stavkeSaFaktura.size() == 0)
							&& (stavkeSaFiskalnihRacuna == null || stavkeSaFiskalnihRacuna
									.size() == 0)
							&& (stavkeSaFiskalnihIzvjestaja == null || stavkeSaFiskalnihIzvjestaja
									.size() == 0)) {
						JOptionPane
								.showMessageDialog(
										SwingUtilities.getRoot(this),
										"Ne postoje podaci za izradu obračuna.",
										"Obaveštenje",
										JOptionPane.INFORMATION_MESSAGE);
						return false;
					}
				}
				// From here the settlement is created; the window title now uses the chosen work
				// unit.
				result = true;
				setTitle("PREDLOG OBRAČUNA ZA PRODATU ROBU SA KONSIGNACIJE "
						+ ulaznaRJ.getId().getOznRj()
						+ "("
						+ ulaznaRJ.getgTip()
						+ ")" + " " + ulaznaRJ.getNaziv());
				krajnjiDatum = (Date) hm.get("datum");
				/* Pokrenuti transakciju i kreirati matericni dokument */
				try {
					if (obracunKonsignacije == null) {
						obracunKonsignacije = new Obracunkonsignacije();
					}
					obracunKonsignacije.setStorno(0);
					obracunKonsignacije.setArhiviran((short) 0);
					obracunKonsignacije
							.setTip("OBRACUN_TUDJA_KONSIGNACIJA");
					// Header fields, the header save, all lines and the final merge run in one
					// transaction, so a failure rolls the whole settlement back.
					em.getTransaction().begin();
					obracunKonsignacije.setRadnajedinica(ulaznaRJ);
					// The header date is today, while krajnjiDatum holds the chosen end date that
					// limits the source items.
					obracunKonsignacije.setDatum(new Date(
							new java.util.Date().getTime()));
					obracunKonsignacije.setProknjizen((short) 0);
					// This percentage is copied to every line as its commission; totals start at
					// zero and are filled in by the populate methods.
					obracunKonsignacije.setProcenatProvizije((Double) hm
							.get("provizija"));
					obracunKonsignacije.setRjUlaz(ulaznaRJ.getPunNaziv());
					obracunKonsignacije.setIznos(new BigDecimal(0));
					obracunKonsignacije.setProvizija(new BigDecimal(0));
					obracunKonsignacije.setZaPlacanje(new BigDecimal(0));
					obracunKonsignacije.setKrajnjiDatum((Date) hm.get("datum"));
					
					// snimi obracun				
					PzDokumentManager.getInstance()
							.snimiDokument(obracunKonsignacije, true, null, em);
					// napuniti sve stavke za sve artikle	
					if (ulaznaRJ.getgTip().equals("T")
							|| ulaznaRJ.getgTip().equals("V")) {
						popuniDokumentStavkamaVeleprodaja(
								stavkeObracunaVeleprodaje, em);
					} else if (ulaznaRJ.getgTip().equals("E")) {
						popuniDokumentStavkamaMaloprodaja(hmStavke, em);
					}				

					em.merge(obracunKonsignacije);
					em.getTransaction().commit();
					// Only after commit is the header added to the caller's list and the line
					// table built over its lines.
					tableInterni.insert(obracunKonsignacije, false);
					kreirajTabelu();

				} catch (Exception e) {
					if (em.getTransaction().isActive()) {
						em.getTransaction().rollback();
					}
					PzMysqlExceptionHandler.handle(this, e);
				} finally {
					em.close();
				}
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

	/**
	 * Returns an instance made by the constructor below, which skips the GUI and all state setup.
	 */
	public static Object getGUIBuilderInstance() {
		return new PzDialogObracunKonsignacije(Boolean.FALSE);
	}

	public PzDialogObracunKonsignacije(Boolean initGUI) {
	}

	/**
	 * Finishes the parent dialog before disposing this one.
	 */
	public void finish() {
		parent.finish();
		dispose();
	}

	/**
	 * Returns rows of archived FAKTURA and PRENOSNICA_SA_KONSIGNACIJE items for the work unit with
	 * datPrometa up to the end date. The condition indk=0 leaves out items already marked by an
	 * earlier archive. The column order, 0 to 12, must match the indexes read in
	 * popuniDokumentStavkamaVeleprodaja.
	 */
	private Vector<Object[]> pokupiStavkeVeleprodaja(Radnajedinica rj,
			Date krajnjidatum, EntityManager em) {
		Query q = em
				.createQuery("SELECT e.id.sfrProizvod, e.kolicina, e.cena, e.faktura.oznDokumenta, e.faktura.komitent.sfrKomitent, e.faktura.datPrometa, e.naziv, e.jm, e.faktura.idDok, e.id.rBroj, e.bliziOpis, e.dobSifra, e.faktura.storno FROM Artikalfaktura e WHERE e.faktura.datPrometa <=:dat1 AND e.indk=0 AND (e.faktura.tip=:tip1 OR e.faktura.tip=:tip2) AND e.faktura.radnajedinica=:rj AND e.faktura.arhiviran=1");
		q.setParameter("dat1", krajnjidatum);
		q.setParameter("tip1", "FAKTURA");
		q.setParameter("tip2", "PRENOSNICA_SA_KONSIGNACIJE");
		q.setParameter("rj", rj);

		return (Vector) q.getResultList();

	}

	/**
	 * Gathers three sources under keys "stavke1" (FAKTURA items), "stavke2" (fiscal receipt items)
	 * and "stavke3" (FISKALNI_IZVESTAJ items). Each is joined with its tax table on the item key
	 * and restricted to the PDV row, so an item without a PDV tax row is not returned. The PDV
	 * rate is the last column in every source.
	 */
	private HashMap<String, Vector<Object[]>> pokupiStavkeMaloprodaja(
			Radnajedinica rj, Date krajnjidatum, EntityManager em) {

		HashMap<String, Vector<Object[]>> hm = new HashMap<String, Vector<Object[]>>();
		Query q = em
				.createQuery("SELECT e.id.sfrProizvod, e.kolicina, e.cena, e.faktura.oznDokumenta, e.faktura.komitent.sfrKomitent, e.faktura.datPrometa, e.naziv, e.jm, e.faktura.idDok, e.id.rBroj, e.bliziOpis, e.dobSifra, e.faktura.storno, t.stopa FROM Artikalfaktura e, Aftaksa t WHERE e.id.sfrProizvod=t.id.sfrProizvod AND e.id.idDok=t.id.idDok AND e.id.rBroj=t.id.rBroj AND t.oznVrstaTG='PDV' AND e.faktura.datPrometa <=:dat1 AND e.indk=0 AND e.faktura.tip=:tip1  AND e.faktura.radnajedinica=:rj AND e.faktura.arhiviran=1");
		q.setParameter("dat1", krajnjidatum);
		q.setParameter("tip1", "FAKTURA");
		q.setParameter("rj", rj);

		Vector<Object[]> stavke1 = (Vector) q.getResultList();
		hm.put("stavke1", stavke1);

		// kraj krajnjeg dana obracuna
		Calendar c = Calendar.getInstance();
		if (krajnjidatum != null) {
			c.setTime(krajnjidatum);
		}
		c.set(Calendar.HOUR_OF_DAY, 23);
		c.set(Calendar.MINUTE, 59);
		c.set(Calendar.SECOND, 59);		
		Timestamp ts = new Timestamp(c.getTimeInMillis());

		Query q2 = em
				.createQuery("SELECT e.id.sfrProizvod, e.kolicina, e.cena, e.fiskalniracun.oznDokumenta, e.fiskalniracun.komitent.sfrKomitent, e.fiskalniracun.vreme, e.naziv, e.jm, e.fiskalniracun.idDok, e.id.rBroj, e.bliziOpis, e.dobSifra, e.fiskalniracun.storno, t.stopa FROM Proizvodfiskalniracun e, Pfrtaksa t WHERE e.id.sfrProizvod=t.id.sfrProizvod AND e.id.idDok=t.id.idDok AND e.id.rBroj=t.id.rBroj AND t.oznVrstaTG='PDV' AND e.fiskalniracun.vreme <=:dat1 AND e.indk=0 AND e.fiskalniracun.radnajedinica=:rj AND e.fiskalniracun.arhiviran=1");

		q2.setParameter("dat1", ts);
		q2.setParameter("rj", rj);

		Vector<Object[]> stavke2 = (Vector) q2.getResultList();
		hm.put("stavke2", stavke2);

		// This source has no storno column, so its PDV rate sits at index 12 rather than 13.
		Query q3 = em
				.createQuery("SELECT e.id.sfrProizvod, e.kolicina, e.cenaBezPoreza, e.opstidokument.oznDokumenta, e.opstidokument.komitent.sfrKomitent, e.opstidokument.datum, e.naziv, e.jm, e.opstidokument.idDok, e.id.rBroj, e.bliziOpis, e.dobSifra, t.stopa FROM Artikalopstidokument e, Aodtaksa t WHERE e.id.sfrProizvod=t.id.sfrProizvod AND e.id.idDok=t.id.idDok AND e.id.rBroj=t.id.rBroj AND t.oznVrstaTG='PDV' AND e.opstidokument.datum <=:dat1 AND e.indk=0 AND e.opstidokument.tip=:tip1  AND e.opstidokument.radnajedinica=:rj AND e.opstidokument.arhiviran=1");
		q3.setParameter("dat1", krajnjidatum);
		q3.setParameter("tip1", "FISKALNI_IZVESTAJ");
		q3.setParameter("rj", rj);

		Vector<Object[]> stavke3 = (Vector) q3.getResultList();
		hm.put("stavke3", stavke3);

		return hm;

	}

	/**
	 * Turns each row into a line of the header and sums the totals. Line keys use the header's
	 * idDok, the product code and a running number starting at 1. A storno row gets a negated
	 * quantity, so it lowers the totals. Each line's value and commission are converted with
	 * BDConverter before being added. Example: quantity 10, price 50, commission 5 gives value 500
	 * and commission 25, so 475 to pay; a storno row of 2 at 50 subtracts 100 and 5. The numeric
	 * columns are unboxed directly, so a null there throws and the caller rolls the transaction
	 * back.
	 */
	private void popuniDokumentStavkamaVeleprodaja(Vector<Object[]> stavkeObracuna,
			EntityManager em) {
		int i = 0;
		BigDecimal ukupnaVrednost = new BigDecimal(0);
		BigDecimal ukupnoProvizije = new BigDecimal(0);
		for (Object[] obj : stavkeObracuna) {
			i++;
			String sifra = (String) obj[0];
			System.out.println("sifra" + i + "  " + sifra);
			double kolicina = (Double) obj[1];
			double cena = (Double) obj[2];
			String oznakaDokumenta = (String) obj[3];
			String sifraKomitenta = (String) obj[4];

			Date datum = (Date) obj[5];
			String nazivArtikla = (String) obj[6];
			String jm = (String) obj[7];
			int idDokumenta = (Integer) obj[8];
			int rBrUKljucu = (Integer) obj[9];
			String bliziopis = (String) obj[10];
			String vasaSifra = (String) obj[11];
			int storno = (Integer) obj[12];

			Artikalobracunkonsignacije artObracun = new Artikalobracunkonsignacije();
			ArtikalopstidokumentPK artPK = new ArtikalopstidokumentPK();
			artPK.setIdDok(obracunKonsignacije.getIdDok());
			artPK.setSfrProizvod(sifra);
			artPK.setrBroj(i);
			artObracun.setId(artPK);
			artObracun.setNaziv(nazivArtikla);
			artObracun.setBliziOpis(bliziopis);
			if (storno == 0) {
				artObracun.setKolicina(kolicina);
			} else {
				artObracun.setKolicina(-kolicina);
			}
			artObracun.setProdCena(new BigDecimal(cena));
			artObracun.setCena(cena);
			artObracun.setOznDokumenta(oznakaDokumenta);
			artObracun.setSifraKupca(sifraKomitenta);
			artObracun.setDatum(datum);
			artObracun.setJm(jm);
			// Source document id and its row number are kept so archiving can find the source item
			// and set its indk.
			artObracun.setIdDokumenta(idDokumenta);
			artObracun.setrBrojUKljucu(rBrUKljucu);
			artObracun.setProvizija(obracunKonsignacije.getProcenatProvizije());
			artObracun.setVasaSifra(vasaSifra);
			artObracun.setIndk(0);
			artObracun.setStorniranaStavka(0);
			// postaviti iznose provizija, iznos za placanje itd.
			artObracun.setObracunkonsignacije(obracunKonsignacije);
			obracunKonsignacije.getArtikalobracunkonsignacijes().add(artObracun);
			ukupnaVrednost = ukupnaVrednost.add(BDConverter
					.getIznos(artObracun.getKolicina() * cena));
			ukupnoProvizije = ukupnoProvizije.add(BDConverter.getIznos(
					(artObracun.getKolicina() * cena)
							* obracunKonsignacije.getProcenatProvizije() / 100));
		}
		// The header and the three fields hold totals over all lines, which matches kreirajTabelu
		// checking every row at first.
		obracunKonsignacije.setIznos(ukupnaVrednost);
		obracunKonsignacije.setProvizija(ukupnoProvizije);
		obracunKonsignacije.setZaPlacanje(ukupnaVrednost
				.subtract(ukupnoProvizije));
		iznosField.setVal(obracunKonsignacije.getIznos());
		provizijaField.setVal(obracunKonsignacije.getProvizija());
		zaPlacanjeField.setVal(obracunKonsignacije.getZaPlacanje());

	}

	/**
	 * Same line building as popuniDokumentStavkamaVeleprodaja, over three sources in turn. The
	 * counter i is shared, so running numbers continue across sources: 3 invoice items take 1 to 3
	 * and 2 receipt items then take 4 and 5. Each line records its source kind as 1, 2 or 3, which
	 * arhivirajMaloprodaja uses to choose the entity to mark.
	 */
	private void popuniDokumentStavkamaMaloprodaja(
			HashMap<String, Vector<Object[]>> hmStavke, EntityManager em) {
		int i = 0;
		Vector<Object[]> stavke1 = hmStavke.get("stavke1");
		BigDecimal ukupnaVrednost = new BigDecimal(0);
		BigDecimal ukupnoProvizije = new BigDecimal(0);
		for (Object[] obj : stavke1) {
			i++;
			String sifra = (String) obj[0];
			System.out.println("sifra" + i + "  " + sifra);
			double kolicina = (Double) obj[1];
			double cena = (Double) obj[2];
			String oznakaDokumenta = (String) obj[3];
			String sifraKomitenta = (String) obj[4];

			Date datum = (Date) obj[5];
			String nazivArtikla = (String) obj[6];
			String jm = (String) obj[7];
			int idDokumenta = (Integer) obj[8];
			int rBrUKljucu = (Integer) obj[9];
			String bliziopis = (String) obj[10];
			String vasaSifra = (String) obj[11];
			int storno = (Integer) obj[12];
			double stopaPDV = (Double) obj[13];

			Artikalobracunkonsignacije artObracun = new Artikalobracunkonsignacije();
			ArtikalopstidokumentPK artPK = new ArtikalopstidokumentPK();
			artPK.setIdDok(obracunKonsignacije.getIdDok());
			artPK.setSfrProizvod(sifra);
			artPK.setrBroj(i);
			artObracun.setId(artPK);
			artObracun.setNaziv(nazivArtikla);
			artObracun.setBliziOpis(bliziopis);
			artObracun.setVrstaDokSaKogSuPreuzeteStavke(1);
			if (storno == 0) {
				artObracun.setKolicina(kolicina);
			} else {
				artObracun.setKolicina(-kolicina);
			}
			// The stored price is the source price divided by 1 plus the PDV rate; a price of 120
			// at a rate of 20 becomes 120 / 1.2 = 100.
			artObracun.setCena(cena / ((stopaPDV + 100) / 100));
			artObracun.setOznDokumenta(oznakaDokumenta);
			artObracun.setSifraKupca(sifraKomitenta);
			artObracun.setDatum(datum);
			artObracun.setJm(jm);
			artObracun.setIdDokumenta(idDokumenta);
			artObracun.setrBrojUKljucu(rBrUKljucu);
			artObracun.setProvizija(obracunKonsignacije.getProcenatProvizije());
			artObracun.setVasaSifra(vasaSifra);
			artObracun.setIndk(0);
			artObracun.setStorniranaStavka(0);
			// postaviti iznose provizija, iznos za placanje itd.
			artObracun.setObracunkonsignacije(obracunKonsignacije);
			obracunKonsignacije.getArtikalobracunkonsignacijes().add(artObracun);
			ukupnaVrednost = ukupnaVrednost.add(BDConverter
					.getIznos(artObracun.getKolicina() * artObracun.getCena()));
			ukupnoProvizije = ukupnoProvizije.add(BDConverter.getIznos(
					(artObracun.getKolicina() * artObracun.getCena())
							* obracunKonsignacije.getProcenatProvizije() / 100));
		}
		Vector<Object[]> stavke2 = hmStavke.get("stavke2");
		for (Object[] obj : stavke2) {
			i++;
			String sifra = (String) obj[0];
			System.out.println("sifra" + i + "  " + sifra);
			double kolicina = (Double) obj[1];
			double cena = (Double) obj[2];
			String oznakaDokumenta = (String) obj[3];
			String sifraKomitenta = (String) obj[4];

			// Receipt items carry a timestamp, reduced to a date for the line.
			Timestamp tst = (Timestamp) obj[5];
			Date datum = new Date(tst.getTime());
			String nazivArtikla = (String) obj[6];
			String jm = (String) obj[7];
			int idDokumenta = (Integer) obj[8];
			int rBrUKljucu = (Integer) obj[9];
			String bliziopis = (String) obj[10];
			String vasaSifra = (String) obj[11];
			int storno = (Integer) obj[12];
			double stopaPDV = (Double) obj[13];

			Artikalobracunkonsignacije artObracun = new Artikalobracunkonsignacije();
			ArtikalopstidokumentPK artPK = new ArtikalopstidokumentPK();
			artPK.setIdDok(obracunKonsignacije.getIdDok());
			artPK.setSfrProizvod(sifra);
			artPK.setrBroj(i);
			artObracun.setId(artPK);
			artObracun.setNaziv(nazivArtikla);
			artObracun.setBliziOpis(bliziopis);
			artObracun.setVrstaDokSaKogSuPreuzeteStavke(2);
			if (storno == 0) {
				artObracun.setKolicina(kolicina);
			} else {
				artObracun.setKolicina(-kolicina);
			}
			artObracun.setCena(cena / ((stopaPDV + 100) / 100));
			artObracun.setOznDokumenta(oznakaDokumenta);
			artObracun.setSifraKupca(sifraKomitenta);
			artObracun.setDatum(datum);
			artObracun.setJm(jm);
			artObracun.setIdDokumenta(idDokumenta);
			artObracun.setrBrojUKljucu(rBrUKljucu);
			artObracun.setProvizija(obracunKonsignacije.getProcenatProvizije());
			artObracun.setVasaSifra(vasaSifra);
			artObracun.setIndk(0);
			artObracun.setStorniranaStavka(0);
			// postaviti iznose provizija, iznos za placanje itd.
			artObracun.setObracunkonsignacije(obracunKonsignacije);
			obracunKonsignacije.getArtikalobracunkonsignacijes().add(artObracun);
			ukupnaVrednost = ukupnaVrednost.add(BDConverter
					.getIznos(artObracun.getKolicina() * artObracun.getCena()));
			ukupnoProvizije = ukupnoProvizije.add(BDConverter.getIznos(
					(artObracun.getKolicina() * artObracun.getCena())
							* obracunKonsignacije.getProcenatProvizije() / 100));

		}
		Vector<Object[]> stavke3 = hmStavke.get("stavke3");
		for (Object[] obj : stavke3) {
			i++;
			String sifra = (String) obj[0];
			System.out.println("sifra" + i + "  " + sifra);
			double kolicina = (Double) obj[1];
			double cena = (Double) obj[2];
			String oznakaDokumenta = (String) obj[3];
			String sifraKomitenta = (String) obj[4];

			Date datum = (Date) obj[5];
			String nazivArtikla = (String) obj[6];
			String jm = (String) obj[7];
			int idDokumenta = (Integer) obj[8];
			int rBrUKljucu = (Integer) obj[9];
			String bliziopis = (String) obj[10];
			String vasaSifra = (String) obj[11];
			double stopaPDV = (Double) obj[12];

			Artikalobracunkonsignacije artObracun = new Artikalobracunkonsignacije();
			ArtikalopstidokumentPK artPK = new ArtikalopstidokumentPK();
			artPK.setIdDok(obracunKonsignacije.getIdDok());
			artPK.setSfrProizvod(sifra);
			artPK.setrBroj(i);
			artObracun.setId(artPK);
			artObracun.setNaziv(nazivArtikla);
			artObracun.setBliziOpis(bliziopis);
			// Quantity is taken as given, since this source has no storno flag.
			artObracun.setKolicina(kolicina);
			artObracun.setCena(cena / ((stopaPDV + 100) / 100));
			artObracun.setVrstaDokSaKogSuPreuzeteStavke(3);
			artObracun.setOznDokumenta(oznakaDokumenta);
			artObracun.setSifraKupca(sifraKomitenta);
			artObracun.setDatum(datum);
			artObracun.setJm(jm);
			artObracun.setIdDokumenta(idDokumenta);
			artObracun.setrBrojUKljucu(rBrUKljucu);
			artObracun.setProvizija(obracunKonsignacije.getProcenatProvizije());
			artObracun.setVasaSifra(vasaSifra);
			artObracun.setIndk(0);
			artObracun.setStorniranaStavka(0);
			// postaviti iznose provizija, iznos za placanje itd.
			artObracun.setObracunkonsignacije(obracunKonsignacije);
			obracunKonsignacije.getArtikalobracunkonsignacijes().add(artObracun);
			ukupnaVrednost = ukupnaVrednost.add(BDConverter
					.getIznos(artObracun.getKolicina() * artObracun.getCena()));
			ukupnoProvizije = ukupnoProvizije.add(BDConverter.getIznos(
					(artObracun.getKolicina() * artObracun.getCena())
							* obracunKonsignacije.getProcenatProvizije() / 100));

		}
		// Totals cover all three sources together.
		obracunKonsignacije.setIznos(ukupnaVrednost);
		obracunKonsignacije.setProvizija(ukupnoProvizije);
		obracunKonsignacije.setZaPlacanje(ukupnaVrednost
				.subtract(ukupnoProvizije));
		iznosField.setVal(obracunKonsignacije.getIznos());
		provizijaField.setVal(obracunKonsignacije.getProvizija());
		zaPlacanjeField.setVal(obracunKonsignacije.getZaPlacanje());
	}

	/**
	 * Wraps the header's lines in a table with a checkbox in column 0. All rows start checked,
	 * matching totals that include every line. The listener then updates the fields by difference
	 * instead of summing again. Unchecking a line of 10 at 50 with 5 percent subtracts 500 from
	 * the amount and 25 from the commission, so the amount to pay drops by 475; checking it adds
	 * the same back.
	 */
	private void kreirajTabelu() {
		table = new PzTable(obracunKonsignacije
				.getArtikalobracunkonsignacijes(),
				Artikalobracunkonsignacije.class);
		table.setCheckboxColumn(0);
		table.checkAll();
		table.addCheckboxListener(new PzTableCheckboxListener() {

			public void valueChanged(int rowIndex, PzEntity entity,
					boolean newValue) {
				Artikalobracunkonsignacije artobr = (Artikalobracunkonsignacije) entity;
				if (!newValue) {
					iznosField.setVal(iznosField.getVal() - artobr.getKolicina()
							* artobr.getCena());
					provizijaField.setVal(provizijaField.getVal()
							- PzMathUtility.round(artobr.getKolicina()
									* artobr.getCena() * artobr.getProvizija()
									/ 100));
					zaPlacanjeField.setVal(iznosField.getVal()
							- provizijaField.getVal());
				} else {
					iznosField.setVal(iznosField.getVal() + artobr.getKolicina()
							* artobr.getCena());
					provizijaField.setVal(provizijaField.getVal()
							+ PzMathUtility.round(artobr.getKolicina()
									* artobr.getCena() * artobr.getProvizija()
									/ 100));
					zaPlacanjeField.setVal(iznosField.getVal()
							- provizijaField.getVal());
				}
			}

		});
		jScrollPane.setViewportView(table);
		refresh();
	}
	
	/**
	 * Sabira kolicine stavki koje imaju istu sifru, istu cenu i istu
	 * proviziju
	 */
	
	private Vector<Artikalobracunkonsignacije> sumirajIsteStavke(Vector<Artikalobracunkonsignacije> stavke){
		Vector<Artikalobracunkonsignacije> rezultat = new Vector<Artikalobracunkonsignacije>();
		Iterator<Artikalobracunkonsignacije> cur = stavke.iterator();
		Artikalobracunkonsignacije artstavka = cur.next();
		rezultat.add(artstavka);
		while (cur.hasNext()){
			artstavka = cur.next();
			Artikalobracunkonsignacije pomocni = pronadjiUVektoru(rezultat,artstavka);
			if (pomocni == null)
			{
				rezultat.add(artstavka);
			}
			else
			{
				pomocni.setKolicina(pomocni.getKolicina() + artstavka.getKolicina());
				// pomocni is already in rezultat, so this writes the same object back at its own
				// position.
				rezultat.setElementAt(pomocni, rezultat.indexOf(pomocni));
			}
		}
		return rezultat;
	}
	
	/**
	 * Linear search returning the first line in vektor matching stavka on product code, price and
	 * commission, or null when none matches.
	 */
	private Artikalobracunkonsignacije pronadjiUVektoru(Vector<Artikalobracunkonsignacije> vektor,
			Artikalobracunkonsignacije stavka){
		Iterator <Artikalobracunkonsignacije> cur = vektor.iterator();
		boolean found = false;
		Artikalobracunkonsignacije artob = null;
		while (cur.hasNext() && !found){
			Artikalobracunkonsignacije pomocni = cur.next();
			if (pomocni.getId().getSfrProizvod().equals(stavka.getId().getSfrProizvod()) && 
					pomocni.getCena() == stavka.getCena() && pomocni.getProvizija() == stavka.getProvizija()){
				found = true;
				artob = pomocni;
			}
		}
		return artob;
	}
	
	/**
	 * Asks for the print choice first; a cancel leaves everything unarchived. In one new
	 * transaction the header keeps only the checked lines and its totals are recomputed from each
	 * line's own commission, which may differ after an edit. Each line's source invoice item gets
	 * indk=1, so later source queries skip it. The header is then marked archived, archived
	 * through the document manager, merged and committed, and the report is printed. Exceptions
	 * are caught here and printed, so they do not reach the handler in actionPerformed.
	 */
	private void arhivirajVeleprodaja(){	
		try {
			HashMap<String, Boolean> hashmap = PzDialogIzborNacinaStampe
					.getIzbor(this);
			if (hashmap == null)
				return;
			EntityManager em1 = PzEntityManager.getEm();
			em1.getTransaction().begin();			
			
			Vector<Artikalobracunkonsignacije> artikli = table.getCheckedEntities();		
			obracunKonsignacije.setArtikalobracunkonsignacijes(new Vector<Artikalobracunkonsignacije>());
			BigDecimal ukupnaVr = new BigDecimal(0);
			BigDecimal ukupnoPr = new BigDecimal(0);
			for (Artikalobracunkonsignacije aob : artikli){
				aob.setObracunkonsignacije(obracunKonsignacije);
				obracunKonsignacije.getArtikalobracunkonsignacijes().add(aob);
				ukupnaVr = ukupnaVr.add(BDConverter.getIznos(aob.getKolicina() * aob.getCena()));
				ukupnoPr = ukupnoPr.add(BDConverter.getIznos(aob.getKolicina() * aob.getCena() * aob.getProvizija()/100));
				// The source item is found by the document id and row number stored on the line
				// together with its product code.
				Artikalfaktura af = PzEntityManager.find(Artikalfaktura.class, new ArtikalfakturaPK(aob.getIdDokumenta(), aob.getId().getSfrProizvod(),aob.getrBrojUKljucu()), em1);
				af.setIndk((short) 1);
				em1.merge(af);
			}
			
			obracunKonsignacije.setIznos(ukupnaVr);
			obracunKonsignacije.setProvizija(ukupnoPr);
			obracunKonsignacije.setZaPlacanje(ukupnaVr.subtract(ukupnoPr));
			obracunKonsignacije.setArhiviran((short) 1);
			obracunKonsignacije.setDatArh(new Date(new java.util.Date().getTime()));
			PzDokumentManager.getInstance().arhivirajDokument(obracunKonsignacije, true, null, em1);
			em1.merge(obracunKonsignacije);
			em1.getTransaction().commit();
			em1.close();
			
			Vector<Object> lista = new Vector<Object>();
			lista.add(PzFirma.getFirma());
			lista.add(obracunKonsignacije);
			lista.add(ulaznaRJ);
			String putanjaReporta = "";
			if (hashmap.get("nasa")) {
				putanjaReporta = "rs/evvinor/reports/compiled/obracun_kons_nasasifra.jasper";
			} else if (hashmap.get("tudja")) {
				putanjaReporta = "rs/evvinor/reports/compiled/obracun_kons_tudjasifra.jasper";
			} else if (hashmap.get("obadvije")) {
				putanjaReporta = "rs/evvinor/reports/compiled/obracun_kons_obesifre.jasper";
			}
			// Report lines come from the header's new line collection, which holds the same
			// checked entities, merged and then ordered by PzKonsignacijaUtility.sortiraj.
			Vector<Artikalobracunkonsignacije> artikalobracunkonsignacije = sumirajIsteStavke((Vector<Artikalobracunkonsignacije>) obracunKonsignacije
					.getArtikalobracunkonsignacijes());
			// srediti rBroj shodno sifri
			PzKonsignacijaUtility.sortiraj(artikalobracunkonsignacije);
			PzDataSourceExtended ds 
			= new PzDataSourceExtended(lista,
					artikalobracunkonsignacije);
			ds.setAdapter(new PzBeanDataSourceAdapter());
			// The final title combines the work unit code, the header's rBroj and the current
			// year, each passed through strZero or the date utility.
			String title = "OBRAČUN broj "
					+ PzEntityUtil.strZero(obracunKonsignacije.getRadnajedinica().getId().getOznRj(), 3)
					+ "-"
					+ PzEntityUtil.strZero(
							obracunKonsignacije.getrBroj() + "", 5)
					+ "/" + PzDateUtility.getCurrentYear();
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("title", title);
			PzReportManager.createAndShowReport(parent, ds,
					putanjaReporta, params, "Obračun konsignacije");
			parent.finish();
			dispose();
		} catch (Exception e) {
			e.printStackTrace();
		}	
	}
	
	/**
	 * Same flow as arhivirajVeleprodaja, except the source item to mark is chosen by each line's
	 * source kind. Kind 1 marks an invoice item, 2 a fiscal receipt item, and 3 a general document
	 * item. Lines with any other kind leave no source item marked.
	 */
	private void arhivirajMaloprodaja(){
		try {
			HashMap<String, Boolean> hashmap = PzDialogIzborNacinaStampe
					.getIzbor(this);
			if (hashmap == null)
				return;
			EntityManager em1 = PzEntityManager.getEm();
			em1.getTransaction().begin();			
			
			Vector<Artikalobracunkonsignacije> artikli = table.getCheckedEntities();		
			obracunKonsignacije.setArtikalobracunkonsignacijes(new Vector<Artikalobracunkonsignacije>());
			BigDecimal ukupnaVr = new BigDecimal(0);
			BigDecimal ukupnoPr = new BigDecimal(0);
			for (Artikalobracunkonsignacije aob : artikli){
				aob.setObracunkonsignacije(obracunKonsignacije);
				obracunKonsignacije.getArtikalobracunkonsignacijes().add(aob);
				ukupnaVr = ukupnaVr.add(BDConverter.getIznos(aob.getKolicina() * aob.getCena()));
				ukupnoPr = ukupnoPr.add(BDConverter.getIznos(aob.getKolicina() * aob.getCena() * aob.getProvizija()/100));
				if (aob.getVrstaDokSaKogSuPreuzeteStavke() == 1){
					Artikalfaktura af = PzEntityManager.find(Artikalfaktura.class, new ArtikalfakturaPK(aob.getIdDokumenta(), aob.getId().getSfrProizvod(),aob.getrBrojUKljucu()), em1);
					af.setIndk((short) 1);
					em1.merge(af);
				}
				else if (aob.getVrstaDokSaKogSuPreuzeteStavke() == 2){
					Proizvodfiskalniracun pfr = PzEntityManager.find(Proizvodfiskalniracun.class, new ProizvodfiskalniracunPK(aob.getIdDokumenta(), aob.getId().getSfrProizvod(),aob.getrBrojUKljucu()), em1);
					pfr.setIndk((short) 1);
					em1.merge(pfr);
				}
				else if (aob.getVrstaDokSaKogSuPreuzeteStavke() == 3){
					Artikalopstidokument aod = PzEntityManager.find(Artikalopstidokument.class, new ArtikalopstidokumentPK(aob.getIdDokumenta(), aob.getId().getSfrProizvod(),aob.getrBrojUKljucu()), em1);
					aod.setIndk(1);
					em1.merge(aod);
				}
			}
			
			obracunKonsignacije.setIznos(ukupnaVr);
			obracunKonsignacije.setProvizija(ukupnoPr);
			obracunKonsignacije.setZaPlacanje(ukupnaVr.subtract(ukupnoPr));
			obracunKonsignacije.setArhiviran((short) 1);
			obracunKonsignacije.setDatArh(new Date(new java.util.Date().getTime()));
			PzDokumentManager.getInstance().arhivirajDokument(obracunKonsignacije, true, null, em1);
			em1.merge(obracunKonsignacije);
			em1.getTransaction().commit();
			em1.close();			
			
			Vector<Object> lista = new Vector<Object>();
			lista.add(PzFirma.getFirma());
			lista.add(obracunKonsignacije);
			lista.add(ulaznaRJ);
			String putanjaReporta = "";
			if (hashmap.get("nasa")) {
				putanjaReporta = "rs/evvinor/reports/compiled/obracun_kons_nasasifra.jasper";
			} else if (hashmap.get("tudja")) {
				putanjaReporta = "rs/evvinor/reports/compiled/obracun_kons_tudjasifra.jasper";
			} else if (hashmap.get("obadvije")) {
				putanjaReporta = "rs/evvinor/reports/compiled/obracun_kons_obesifre.jasper";
			}
			// Merges the checked vector directly; it holds the same entities as the header's
			// rebuilt collection.
			Vector<Artikalobracunkonsignacije> artikalobracunkonsignacije = sumirajIsteStavke(artikli);
			// srediti rBroj shodno sifri
			PzKonsignacijaUtility.sortiraj(artikalobracunkonsignacije);
			PzDataSourceExtended ds 
			= new PzDataSourceExtended(lista,
					artikalobracunkonsignacije);
			ds.setAdapter(new PzBeanDataSourceAdapter());
			String title = "OBRAČUN broj "
					+ PzEntityUtil.strZero(obracunKonsignacije.getRadnajedinica().getId().getOznRj(), 3)
					+ "-"
					+ PzEntityUtil.strZero(
							obracunKonsignacije.getrBroj() + "", 5)
					+ "/" + PzDateUtility.getCurrentYear();
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("title", title);
			PzReportManager.createAndShowReport(parent, ds,
					putanjaReporta, params, "Obračun konsignacije");
			parent.finish();
			dispose();
		} catch (Exception e) {
			e.printStackTrace();
		}	
	}

}

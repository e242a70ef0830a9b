/*
 * Shows the opening balances of accounts as the items of one posting order whose id is -1, and
 * lets the user add, edit, delete and print them. initGUI builds a toolbar, a row of totals and an
 * item table. shouldBeShown then loads or creates that order, sorts its items into the table and
 * fills the totals. Each toolbar button goes through actionPerformed, which puts a fresh
 * EntityManager, the order and the table into the session before it opens the Dodavanje dialog,
 * deletes rows, deletes the whole order or prints a report. fillFields refreshes the totals after
 * each change, so shouldBeShown must run before any button is used.
 */
package rs.evvinor.analitike.gui.pocetnaStanja;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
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
import javax.swing.SwingUtilities;

import org.eclipse.persistence.indirection.IndirectList;
import org.jdesktop.application.Application;

import rs.evvinor.analitike.PzExtensionLoader;
import rs.evvinor.analitike.gui.pocetnaStanja.pocetnoStanjeKonto.Dodavanje;
import rs.evvinor.db.PzEntity;
import rs.evvinor.db.PzEntityFilter;
import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.commons.PzFirma;
import rs.evvinor.db.entity.Nzk;
import rs.evvinor.db.entity.Stavkanzk;
import rs.evvinor.reports.PzReportManager;
import rs.evvinor.reports.PzTableDataSource;
import rs.evvinor.swing.PzButton;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.PzStatusBar;
import rs.evvinor.swing.PzTable;
import rs.evvinor.swing.PzToolBarIcon;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;
import rs.evvinor.swing.fields.PzDoubleField;
import rs.evvinor.swing.fields.PzNumericOnlyTextField;
import rs.evvinor.swing.util.PzSwingUtility;
import rs.evvinor.util.PzDateUtility;

public class PzDialogPocetnoStanjeKonta extends PzDialog {

	/**
	 * Opens the dialog on the event dispatch thread with an empty JFrame as its owner. Only the
	 * frame constructor runs here, so nothing in this method loads the order.
	 */
	public static void main(String[] args) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				JFrame frame = new JFrame();
				PzDialogPocetnoStanjeKonta inst = new PzDialogPocetnoStanjeKonta(frame);
				inst.setVisible(true);
			}
		});
	}

	private JToolBar toolbar;
	private PzPanel pnlFields;
	private PzTable tblTabela;
	private JScrollPane scrollPaneTable;
	private PzPanel pnlGlavni;
	private PzToolBarIcon icnDodavanje;
	private JLabel lblSaldo;
	private PzDoubleField dfSaldo;
	private PzDoubleField dfPotrazuje;
	private JLabel lblPotrazuje;
	private PzDoubleField dfDuguje;
	private PzNumericOnlyTextField tfBrojDokumenata;
	private JLabel lblBrojDokumenata;
	private PzToolBarIcon icnIzmena;
	private PzToolBarIcon icnBrisanje;
	private JLabel lblUkupno;

	private PzToolBarIcon icnBrisiSve;
	private PzToolBarIcon icnArhiviranje;
	private PzToolBarIcon icnStampanje;
	/**
	 * The order with id -1 that holds every opening-balance item. shouldBeShown sets it,
	 * fillFields reads it, and actionPerformed passes it to the Dodavanje dialog through the
	 * session and deletes it for "brisisve".
	 */
	private Nzk nzk;
	private PzStatusBar statusBar;
	/**
	 * Both status bar labels are built when the field is declared, so they exist even when initGUI
	 * is skipped.
	 */
	private final JLabel jlStatusBar = new JLabel();
	private final JLabel brDok = new JLabel();

	public PzDialogPocetnoStanjeKonta() {
		super();
		initGUI();
	}

	public PzDialogPocetnoStanjeKonta(JFrame frame) {
		super(frame);
		initGUI();
	}

	/**
	 * The main panel is a GridBagLayout: row 0 holds the toolbar, row 1 the totals panel, and rows
	 * 2 to 3 the scrolling table. Each of these spans all four columns. Any exception during the
	 * build goes to PzMysqlExceptionHandler rather than out of the constructor.
	 */
	private void initGUI() {
		try {
			BorderLayout thisLayout = new BorderLayout();
			this.getContentPane().setLayout(thisLayout);
			{
				pnlGlavni = new PzPanel();
				pnlGlavni.setPaintGradient(true);
				GridBagLayout pnlGlavniLayout = new GridBagLayout();
				this.getContentPane().add(pnlGlavni, BorderLayout.CENTER);
				pnlGlavni.setPreferredSize(new java.awt.Dimension(718, 320));
				pnlGlavniLayout.rowWeights = new double[] { 0.0, 0.0, 0.1, 0.1 };
				pnlGlavniLayout.rowHeights = new int[] { 107, 90, 7, 7 };
				pnlGlavniLayout.columnWeights = new double[] { 0.1, 0.1, 0.1, 0.1 };
				pnlGlavniLayout.columnWidths = new int[] { 7, 7, 7, 7 };
				pnlGlavni.setLayout(pnlGlavniLayout);
				{
					pnlFields = new PzPanel();
					GridBagLayout pnlFieldsLayout = new GridBagLayout();
					pnlGlavni.add(pnlFields,
							new GridBagConstraints(0, 1, 4, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(
									0, 0, 0, 0), 0, 0));
					pnlFieldsLayout.rowWeights = new double[] { 0.0, 0.0, 0.0, 0.1 };
					pnlFieldsLayout.rowHeights = new int[] { 18, 25, 25, 20 };
					pnlFieldsLayout.columnWeights = new double[] { 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.1 };
					pnlFieldsLayout.columnWidths = new int[] { 113, 130, 109, 130, 95, 130, 20 };
					pnlFields.setLayout(pnlFieldsLayout);
					pnlFields.setOpaque(false);
					{
						lblUkupno = new JLabel();
						pnlFields.add(lblUkupno,
								new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.VERTICAL, new Insets(
										0, 30, 0, 0), 0, 0));
						// This label's text is set in code, while the other labels in the totals
						// panel only get a name and take their text from the resource map injected
						// at the end of initGUI.
						lblUkupno.setText("Duguje");
						lblUkupno.setFont(new java.awt.Font("Tahoma", java.awt.Font.BOLD, 12));
					}
					{
						lblBrojDokumenata = new JLabel();
						pnlFields.add(lblBrojDokumenata, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
								GridBagConstraints.VERTICAL, new Insets(0, 30, 0, 0), 0, 0));
						// injectComponents matches components by their name, so this name links
						// the label to its text and properties in the resource map.
						lblBrojDokumenata.setName("lblBrojDokumenata");
						lblBrojDokumenata.setFont(new java.awt.Font("Tahoma", java.awt.Font.BOLD, 12));
					}
					{
						tfBrojDokumenata = new rs.evvinor.swing.fields.PzNumericOnlyTextField();
						pnlFields.add(tfBrojDokumenata,
								new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
										new Insets(1, 0, 0, 0), 0, 0));
						// The totals fields are not focusable because fillFields fills them and
						// the user is not meant to edit them.
						tfBrojDokumenata.setFocusable(false);
					}
					{
						dfDuguje = new PzDoubleField();
						pnlFields.add(dfDuguje,
								new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
										new Insets(0, 0, 1, 0), 0, 0));
						dfDuguje.setFocusable(false);
					}
					{
						lblPotrazuje = new JLabel();
						pnlFields
								.add(lblPotrazuje,
										new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.VERTICAL,
												new Insets(0, 40, 0, 0), 0, 0));
						lblPotrazuje.setName("lblPotrazuje");
						lblPotrazuje.setFont(new java.awt.Font("Tahoma", java.awt.Font.BOLD, 12));
					}
					{
						dfPotrazuje = new PzDoubleField();
						pnlFields.add(dfPotrazuje,
								new GridBagConstraints(3, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
										new Insets(0, 0, 0, 0), 0, 0));
						dfPotrazuje.setFocusable(false);
					}
					{
						dfSaldo = new rs.evvinor.swing.fields.PzDoubleField();
						pnlFields.add(dfSaldo,
								new GridBagConstraints(5, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
										new Insets(0, 0, 0, 0), 0, 0));
						dfSaldo.setFocusable(false);
					}
					{
						lblSaldo = new JLabel();
						pnlFields
								.add(lblSaldo,
										new GridBagConstraints(4, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.VERTICAL,
												new Insets(0, 40, 0, 0), 0, 0));
						lblSaldo.setName("lblSaldo");
						lblSaldo.setFont(new java.awt.Font("Tahoma", java.awt.Font.BOLD, 12));
					}
				}
				{
					scrollPaneTable = new JScrollPane();
					pnlGlavni.add(scrollPaneTable, new GridBagConstraints(0, 2, 4, 2, 0.0, 0.0, GridBagConstraints.CENTER,
							GridBagConstraints.BOTH, new Insets(0, 7, 7, 7), 0, 0));
					{
						tblTabela = new PzTable();
						scrollPaneTable.setViewportView(tblTabela);
						// The filter maps each Stavkanzk to a row. The order of getValues has to
						// match getColumnNames exactly: account, analytics, debit, credit, account
						// name. Any entity placed in the table other than a Stavkanzk fails the
						// cast.
						tblTabela.setFilter(new PzEntityFilter() {
							public Object[] getValues(PzEntity entity) {
								Stavkanzk stavka = (Stavkanzk) entity;
								return new Object[] { stavka.getId().getOznKonto(), // Broj konta
										stavka.getId().getAnalitika(), // Broj analitike
										stavka.getDuguje(), // Duguje
										stavka.getPotrazuje(), // Potrazuje
										stavka.getNazivKonta() }; // Naziv konta
							}

							public String[] getColumnNames() {
								return new String[] { "Konto", // Konto
										"Analitike", // Analitike
										"Duguje", // Duguje
										"Potražuje", // Potrazuje
										"Naziv konta" }; // Naziv konta
							}
						});
					}
				}
				{
					toolbar = new JToolBar();
					pnlGlavni.add(toolbar, new GridBagConstraints(0, 0, 4, 1, 0.0, 0.0, GridBagConstraints.CENTER,
							GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
					FlowLayout toolbarLayout = new FlowLayout();
					toolbarLayout.setAlignment(FlowLayout.LEFT);
					toolbarLayout.setHgap(10);
					toolbar.setLayout(toolbarLayout);
					toolbar.setOpaque(false);
					{
						icnDodavanje = new PzToolBarIcon();
						toolbar.add(icnDodavanje);
						// Each button's action command is one of the strings compared in
						// actionPerformed, and changing one here without changing it there leaves
						// the button doing nothing.
						icnDodavanje.setText("Dodavanje|(INSERT)");
						icnDodavanje.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/analitike/resource/img/note_new.png")));
						icnDodavanje.setActionCommand("dodavanje");
						icnDodavanje.addActionListener(this);
						icnDodavanje.setShortcut("INSERT");
						icnDodavanje.setPreferredSize(new java.awt.Dimension(70, 80));
					}
					{
						icnIzmena = new PzToolBarIcon();
						toolbar.add(icnIzmena);
						icnIzmena.setText("Izmena|(F3)");
						icnIzmena.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/analitike/resource/img/note_edit.png")));
						icnIzmena.setActionCommand("izmena");
						icnIzmena.addActionListener(this);
						icnIzmena.setShortcut("F3");
						icnIzmena.setPreferredSize(new java.awt.Dimension(70, 80));
					}
					{
						icnBrisanje = new PzToolBarIcon();
						toolbar.add(icnBrisanje);
						icnBrisanje.setText("Brisanje|(DELETE)");
						icnBrisanje.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/analitike/resource/img/note_delete.png")));
						icnBrisanje.setActionCommand("brisi");
						icnBrisanje.addActionListener(this);
						icnBrisanje.setShortcut("delete");
						icnBrisanje.setPreferredSize(new java.awt.Dimension(70, 80));
					}
					{
						icnBrisiSve = new PzToolBarIcon();
						toolbar.add(icnBrisiSve);
						icnBrisiSve.setText("Briši sve|(Ctrl+Q)");
						icnBrisiSve.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/analitike/resource/img/note_delete.png")));
						icnBrisiSve.setActionCommand("brisisve");
						icnBrisiSve.addActionListener(this);
						icnBrisiSve.setShortcut("Ctrl+q");
						icnBrisiSve.setPreferredSize(new java.awt.Dimension(70, 80));
					}
					{
						icnStampanje = new PzToolBarIcon();
						toolbar.add(icnStampanje);
						icnStampanje.setText("Štampanje|(Alt+S)");
						icnStampanje.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/analitike/resource/img/printer_preferences.png")));
						icnStampanje.setActionCommand("stampaj");
						icnStampanje.addActionListener(this);
						icnStampanje.setShortcut("Alt+s");
						icnStampanje.setPreferredSize(new java.awt.Dimension(90, 80));
					}
				}
			}
			statusBar = new PzStatusBar();
			getContentPane().add(statusBar, BorderLayout.SOUTH);

			statusBar.add(jlStatusBar);
			jlStatusBar.setText("Broj dokumenata");
			statusBar.add(brDok);
			brDok.setFocusable(false);
			brDok.setOpaque(false);

			pack();
			this.setSize(764, 621);
			this.setMinimumSize(new java.awt.Dimension(764, 621));
			// Runs last because it can only inject properties into components that already sit in
			// the content pane.
			Application.getInstance().getContext().getResourceMap(getClass()).injectComponents(getContentPane());
		} catch (Exception e) {
			PzMysqlExceptionHandler.handle(this, e);
		}
	}

	/**
	 * The source is cast to PzButton before the try block, so an event from any other kind of
	 * component throws here without reaching the handler. Every event opens its own EntityManager
	 * and closes it in the finally block. The order, table and EntityManager go into the session
	 * before any branch runs, so the Dodavanje dialog can reach them.
	 */
	public void actionPerformed(ActionEvent e) {

		PzButton button = (PzButton) e.getSource();
		String actionCommand = button.getActionCommand();

		EntityManager em = PzEntityManager.getEm();
		getSession().putParameter("em", em);
		getSession().putParameter("nalog", nzk);
		getSession().putParameter("tabela", tblTabela);

		try {

			if (actionCommand.equals("dodavanje")) {
				// Adding and editing open the same dialog, and the "update" flag tells them apart.
				// The totals are refreshed after the dialog returns, because it may have changed
				// the order's items.
				getSession().putParameter("update", false);
				showDialog(Dodavanje.class);
				fillFields();

			} else if (actionCommand.equals("izmena")) {
				getSession().putParameter("update", true);
				showDialog(Dodavanje.class);
				fillFields();

			} else if (actionCommand.equals("brisi")) {

				em.getTransaction();
				{

					// The table removes the selected entity and commits the removal itself. The
					// transaction below is committed only if it turns out to be active.
					tblTabela.removeSelectedEntity(true, true);
					tblTabela.commitRemove();
					fillFields();
				}
				if (em.getTransaction().isActive()) {
					em.getTransaction().commit();
				}

			} else if (actionCommand.equals("brisisve")) {
				// The confirmation has no parent. The whole order is deleted only on OK.
				int rez = PzSwingUtility.daNeDijalog(SwingUtilities.getRoot(null), "Da li ste sigurni?!", "Brisanje", null, false);

				if (rez == JOptionPane.OK_OPTION) {
					em.getTransaction().begin();
					// The order is looked up again by id in this EntityManager, because the nzk
					// field was loaded in one that shouldBeShown has already closed.
					em.remove(em.find(Nzk.class, nzk.getIdNalog()));
					if (em.getTransaction().isActive()) {
						em.getTransaction().commit();
					}

					// The dialog closes after the deletion, since there is no order left to show.
					dispose();
				}

			} else if (actionCommand.equals("stampaj")) {
				showReport();

			}

		} catch (Exception e1) {

			// Any failure in a branch rolls back an open transaction before it is reported, so a
			// half-done delete is not committed.
			if (em.getTransaction().isActive()) {
				em.getTransaction().rollback();
			}
			PzMysqlExceptionHandler.handle(this, e1);

		} finally {
			em.close();
		}
	}

	/**
	 * Sets the order's debit and credit from the sums of its items, then updates the widgets on
	 * the event dispatch thread. For example, if the items sum to 1500 debit and 400 credit, the
	 * fields show 1500 and 400 with a balance of 1100, and the item count appears both in
	 * tfBrojDokumenata and in the status bar.
	 */
	private void fillFields() {
		// the order's totals follow its items, so that the balance below reads them
		nzk.setDuguje(nzk.getDugujeSum());
		nzk.setPotrazuje(nzk.getPotrazujeSum());
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				tfBrojDokumenata.setVal(nzk.getStavkanzks().size());
				brDok.setText(nzk.getStavkanzks().size() + "");
				dfDuguje.setVal(nzk.getDugujeSum());
				dfPotrazuje.setVal(nzk.getPotrazujeSum());
				dfSaldo.setVal(nzk.getDuguje().subtract(nzk.getPotrazuje()));
			}
		});

	}

	@Override
	public boolean shouldBeShown() {
		EntityManager em = PzEntityManager.getEm();
		try {
			em.getTransaction().begin();
			nzk = em.find(Nzk.class, -1);
			// When no order with id -1 exists, one is created as archived with counter 0 and
			// scheme -1. It is dated the first day of the current year and owned by the logged-in
			// user, and then it is persisted in the same transaction.
			if (nzk == null) {
				nzk = new Nzk();
				nzk.setIdNalog(-1);
				nzk.setArhiviran(1);
				nzk.setBrojac(0);
				nzk.setBrSheme(-1);
				nzk.setPzuser(PzExtensionLoader.getLoggedUser());
				nzk.setDatum(PzDateUtility.getFirstDayOfCurrentYear());
				nzk.setStavkanzks(new IndirectList());
				em.persist(nzk);
			}
			setTitle("POČETNO STANJE KONTA [ NALOG (" + nzk.getIdNalog() + ") ]");
			em.getTransaction().commit();
			// The items are copied into a plain ArrayList, which replaces the persistence list,
			// and only then sorted and handed to the table.
			List<Stavkanzk> stavke = new ArrayList<Stavkanzk>();
			if (nzk.getStavkanzks().size() > 0) {
				for (Stavkanzk stavka : nzk.getStavkanzks())
					stavke.add(stavka);
			}
			nzk.setStavkanzks(stavke);
			Collections.sort(nzk.getStavkanzks(), new Comparator<Stavkanzk>() {
				@Override
				public int compare(Stavkanzk stavka1, Stavkanzk stavka2) {
					if (stavka1.getId().getOznKonto().compareTo(stavka2.getId().getOznKonto()) > 0)
						return 1;
					else if (stavka1.getId().getOznKonto().compareTo(stavka2.getId().getOznKonto()) < 0)
						return -1;
					return stavka1.getId().getAnalitika().compareTo(stavka2.getId().getAnalitika());
				}
			});
			// The table gets the same list object as the order, so rows that the table removes or
			// the dialog adds show up in the order's item list that fillFields counts.
			tblTabela.setData((List) nzk.getStavkanzks(), Stavkanzk.class);

			// The totals are filled only after the table data is set, so the count matches the
			// rows shown.
			fillFields();
			return true;
		} catch (Exception e) {
			if (em.getTransaction().isActive()) {
				em.getTransaction().rollback();
			}
			PzMysqlExceptionHandler.handle(this, e);
			return false;
		} finally {
			em.close();
		}

	}

	/**
	 * PRIKAZIVANJE I STAMPANJE POCETNOG STANJA
	 */
	public void showReport() {
		try {
			// The extra data list holds only the company entity, which PzTableDataSource pairs
			// with the table's rows for the report header.
			Vector<PzEntity> data = new Vector<PzEntity>();
			data.add(PzFirma.getFirma());

			PzTableDataSource ds = new PzTableDataSource(tblTabela, data);

			Map<String, Object> params = new HashMap<String, Object>();
			Date today = PzDateUtility.getCurrentDate();

			// The report receives a fixed title, today's date and an empty "reklama" parameter. It
			// is loaded from the compiled Jasper file on the classpath.
			params.put("title", "POČETNO STANJE KONTA");
			params.put("datum", today);
			params.put("reklama", "");

			PzReportManager.createAndShowReport(this, ds,
					getClass().getClassLoader().getResource("rs/evvinor/analitike/resource/reports/compiled/pocetno.stanje.konto.jasper"),
					params, "POČETNO STANJE KONTA");

		} catch (Exception e) {

			PzMysqlExceptionHandler.handle(this, e);
		}
	}

	/**
	 * Returns an instance from the Boolean constructor, so no components are built. Only the two
	 * status bar labels exist on that instance.
	 */
	public static Object getGUIBuilderInstance() {
		return new PzDialogPocetnoStanjeKonta(Boolean.FALSE);
	}

	/**
	 * Creates the dialog without building its components.
	 */
	public PzDialogPocetnoStanjeKonta(Boolean initGUI) {
	}
}

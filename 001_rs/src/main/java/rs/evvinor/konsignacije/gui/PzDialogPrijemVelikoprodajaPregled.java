/*
 * Lets the user browse archived wholesale consignment receipts of one business unit and pick one
 * of them. A caller first runs shouldBeShown, which asks for the unit and prepares an empty
 * Konsignacija whose column names shape the table. Until then rj and kons are null, so a search
 * cannot run. The Traži button builds a native SQL query from the date range, the unit and an
 * optional document prefix, opens an EclipseLink scrollable cursor, loads it into the table and
 * then refreshes the total and the count. Toolbar actions show the selected document's report,
 * pass it to the NZK service or print the whole table, and getKonsignacijaIzArhive wraps the
 * dialog as a modal picker that returns the row chosen with Enter.
 */
package rs.evvinor.konsignacije.gui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.math.BigDecimal;
import java.sql.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import javax.persistence.EntityManager;
import javax.persistence.Query;
import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;

import org.eclipse.persistence.queries.ScrollableCursor;

import rs.evvinor.core.PzApplication;
import rs.evvinor.core.PzGenericService;
import rs.evvinor.core.format.BDConverter;
import rs.evvinor.db.PzEntity;
import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.commons.PzFirma;
import rs.evvinor.db.entity.Konsignacija;
import rs.evvinor.db.entity.Radnajedinica;
import rs.evvinor.reports.PzReportManager;
import rs.evvinor.reports.PzTableDataSource;
import rs.evvinor.sifarnici.gui.PzDialogRJ;
import rs.evvinor.swing.PzButton;
import rs.evvinor.swing.PzComponentGroup;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.PzScrollableTable;
import rs.evvinor.swing.PzStatusBar;
import rs.evvinor.swing.PzToolBarIcon;
import rs.evvinor.swing.data.models.PzScrollableTableModel;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;
import rs.evvinor.swing.fields.PzDateField;
import rs.evvinor.swing.fields.PzDoubleField;
import rs.evvinor.swing.fields.PzTextField;
import rs.evvinor.util.PzDateUtility;

/**
 * Pregled ulaznih dokumenata
 *  <p/>
 */
public class PzDialogPrijemVelikoprodajaPregled extends PzDialog {
	/**
	 * Hand-off slot for getKonsignacijaIzArhive: the Enter action stores the chosen document here,
	 * and the static method reads and clears it after the modal dialog closes. Because it is
	 * static, every instance shares it.
	 */
	protected static Konsignacija selected;

	private PzPanel pzPanelN;
	private JScrollPane jScrollPane;
	private JLabel jLabel3;
	private PzDoubleField ukupanIznos;
	private JLabel jLabel8;
	private PzPanel pnlSouth;
	private PzPanel mainPanel;
	private PzToolBarIcon icnStampa;
	private PzToolBarIcon icnArhiva;
	private PzToolBarIcon icnUpit;
	private PzDateField krajnjiDatum;
	private PzDateField pocetniDatum;
	private JLabel jLabel2;
	private JLabel jLabel1;
	private PzScrollableTable table;
	private PzPanel pzPanelC;
	private JToolBar jToolBar;
	private PzTextField brDokumenta;

	/**
	 * Business unit chosen in shouldBeShown. Its oznRj and oznOgranak bind query parameters 3 and
	 * 4, and it is passed to the print report, so it must be set before searching or printing.
	 */
	private Radnajedinica rj;
	private PzComponentGroup fieldGroup;
	/**
	 * Report kind, "slika" or "stampa", set by actionPerformed just before it calls showReport.
	 */
	private String izvestaj;
	private PzButton bntTrazi;

	/**
	 * Result of the latest search, kept between searches. It is closed before the next search
	 * replaces it and when the window closes. It is null until the first search, which the print
	 * action checks, and its size is the document count.
	 */
	ScrollableCursor cursor = null;
	/**
	 * Template entity created in shouldBeShown; its getDokColumnNames supplies the table columns
	 * on each search.
	 */
	Konsignacija kons = null;
	/**
	 * Model index of the iddok column, looked up after each load and read by getSelectedEntity
	 * through the table model. It stays -1 before the first search.
	 */
	private int idDokColumnIndex = -1;

	private PzStatusBar statusBar;
	private final JLabel jlStatusBar = new JLabel();
	private final JLabel brDok = new JLabel();

	/**
	 * Both public constructors build the full GUI; the Boolean constructor further down does not.
	 */
	public PzDialogPrijemVelikoprodajaPregled(JFrame frame) {
		super(frame);
		initGUI();
	}

	public PzDialogPrijemVelikoprodajaPregled(PzDialog dialog) {
		super(dialog);
		initGUI();
	}

	/**
	 * Builds a four-row grid: the toolbar on row 0, the filter fields and search button on row 1,
	 * the table on row 2 (the only row with weight, so it takes any extra height) and the total on
	 * row 3. The document count sits in a status bar below. Any exception while building goes to
	 * PzMysqlExceptionHandler instead of propagating.
	 */
	private void initGUI() {

		try {
			this.setTitle("Pregled prijemnica na konsignaciju");
			BorderLayout thisLayout = new BorderLayout();
			getContentPane().setLayout(thisLayout);
			{
				mainPanel = new PzPanel();
				GridBagLayout mainPanelLayout = new GridBagLayout();
				mainPanelLayout.columnWidths = new int[]{7, 7};
				mainPanelLayout.rowHeights = new int[]{104, 7, 546, 7};
				mainPanelLayout.columnWeights = new double[]{0.0, 0.1};
				mainPanelLayout.rowWeights = new double[]{0.0, 0.0, 0.1, 0.0};
				getContentPane().add(mainPanel, BorderLayout.CENTER);
				mainPanel.setLayout(mainPanelLayout);
				mainPanel.setPaintGradient(true);
				{
					pzPanelN = new PzPanel();
					mainPanel.add(pzPanelN, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
					GridBagLayout pzPanelNLayout = new GridBagLayout();
					pzPanelNLayout.rowWeights = new double[]{14.0, 0.0, 14.0};
					pzPanelNLayout.rowHeights = new int[]{7, 23, 7};
					pzPanelNLayout.columnWeights = new double[]{0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.1};
					pzPanelNLayout.columnWidths = new int[]{75, 99, 20, 89, 120, 20, 88, 120, 20, 111, 33, 20};
					pzPanelN.setLayout(pzPanelNLayout);
					pzPanelN.setOpaque(false);
					{
						jLabel1 = new JLabel();
						pzPanelN.add(jLabel1, new GridBagConstraints(3, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
						jLabel1.setText("Početni datum:");
					}
					{
						jLabel2 = new JLabel();
						pzPanelN.add(jLabel2, new GridBagConstraints(6, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
						jLabel2.setText("Krajnji datum:");
					}
					{
						jLabel8 = new JLabel();
						pzPanelN.add(jLabel8, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.VERTICAL, new Insets(0, 10, 0, 0), 0, 0));
						jLabel8.setText("Dokument:");
					}
					{
						fieldGroup = new PzComponentGroup();
						brDokumenta = new PzTextField();
						fieldGroup.add(brDokumenta);
						pzPanelN.add(brDokumenta, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
						// Document number filter: an empty value means no filter, otherwise the
						// search matches it as a prefix.
						brDokumenta.setMaxLength(15);
					}
					{
						pocetniDatum = new PzDateField();
						fieldGroup.add(pocetniDatum);
						pzPanelN.add(pocetniDatum, new GridBagConstraints(4, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
						// The default range runs from the first day of the current year to today.
						pocetniDatum.setVal(PzDateUtility.getFirstDayOfCurrentYear());
					}
					{
						krajnjiDatum = new PzDateField();
						fieldGroup.add(krajnjiDatum);
						pzPanelN.add(krajnjiDatum, new GridBagConstraints(7, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
						krajnjiDatum.setDefaultDate(new Date(new java.util.Date().getTime()));
					}
					{
						bntTrazi = new PzButton();
						pzPanelN.add(bntTrazi, new GridBagConstraints(9, 0, 1, 2, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 0, 0, 0), 0, 0));
						bntTrazi.setText("Traži");
						bntTrazi.setBounds(90, 6, 126, 33);
						bntTrazi.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/konsignacije/resource/img/find.png")));
						// Each button and toolbar icon reports to this dialog's actionPerformed,
						// which dispatches on the action command string set next.
						bntTrazi.addActionListener(this);
						bntTrazi.setActionCommand("trazi");
					}
				}
				{
					jToolBar = new JToolBar();
					mainPanel.add(jToolBar, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
					FlowLayout jToolBarLayout = new FlowLayout();
					jToolBar.setLayout(jToolBarLayout);
					jToolBarLayout.setAlignment(FlowLayout.LEFT);
					jToolBarLayout.setHgap(10);
					jToolBar.setOpaque(false);
					{
						icnArhiva = new PzToolBarIcon();
						jToolBar.add(icnArhiva);
						icnArhiva.setText("Slika iz|arhive (F2)");
						icnArhiva.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/konsignacije/resource/img/address_book.png")));
						icnArhiva.setActionCommand("slika");
						icnArhiva.addActionListener(this);
						icnArhiva.setShortcut("F2");
					}
					{
						icnUpit = new PzToolBarIcon();
						jToolBar.add(icnUpit);
						icnUpit.setText("Upit u NZK|(F5)");
						icnUpit.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/konsignacije/resource/img/nzk.png")));
						icnUpit.setShortcut("f5");
						icnUpit.setActionCommand("nzk");
						icnUpit.addActionListener(this);
					}
					{
						icnStampa = new PzToolBarIcon();
						jToolBar.add(icnStampa);
						icnStampa.setText("Priprema za|štampu (Alt+S)");
						icnStampa.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/konsignacije/resource/img/printer_preferences.png")));
						icnStampa.setActionCommand("stampa");
						icnStampa.addActionListener(this);
						icnStampa.setShortcut("alt+s");
					}
				}
				{
					pzPanelC = new PzPanel();
					GridBagLayout pzPanelCLayout = new GridBagLayout();
					mainPanel.add(pzPanelC, new GridBagConstraints(0, 2, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
					pzPanelC.setLayout(pzPanelCLayout);
					pzPanelC.setBounds(1030, 0, 8, 604);
					pzPanelCLayout.rowWeights = new double[]{0.1};
					pzPanelCLayout.rowHeights = new int[]{7};
					pzPanelCLayout.columnWeights = new double[]{0.1};
					pzPanelCLayout.columnWidths = new int[]{7};
					pzPanelC.setOpaque(false);
					{
						jScrollPane = new JScrollPane();
						pzPanelC.add(jScrollPane, new GridBagConstraints(0, 0, 4, 4, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(10, 10, 0, 10), 0, 0));
						{
							table = new PzScrollableTable();
							jScrollPane.setViewportView(table);
							jScrollPane.setOpaque(false);
						}
					}
				}
				{
					pnlSouth = new PzPanel();
					pnlSouth.setOpaque(false);
					GridBagLayout pnlSouthLayout = new GridBagLayout();
					mainPanel.add(pnlSouth, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
					pnlSouthLayout.rowWeights = new double[]{0.0, 0.0, 0.1};
					pnlSouthLayout.rowHeights = new int[]{9, 25, 20};
					pnlSouthLayout.columnWeights = new double[]{0.0, 0.0, 2.0};
					pnlSouthLayout.columnWidths = new int[]{100, 150, 7};
					pnlSouth.setLayout(pnlSouthLayout);
					pnlSouth.setOpaque(false);
					{
						jLabel3 = new JLabel();
						pnlSouth.add(jLabel3, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 10, 0, 0), 0, 0));
						jLabel3.setText("Ukupan iznos");
					}
					{
						ukupanIznos = new PzDoubleField();
						pnlSouth.add(ukupanIznos, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
						ukupanIznos.setPreferredSize(new Dimension(100, 24));
						ukupanIznos.setFocusable(false);
					}
				}
			}
			{
				statusBar = new PzStatusBar();
				getContentPane().add(statusBar, BorderLayout.SOUTH);
				statusBar.add(jlStatusBar);
				jlStatusBar.setText("  Broj dokumenata ");
				{
					statusBar.add(brDok);
					brDok.setFocusable(false);
					brDok.setOpaque(false);
				}
			}

			this.setMinimumSize(new Dimension(1024, 700));

		} catch (Exception e) {
			PzMysqlExceptionHandler.handle(this, e);
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// The event source is cast to PzButton to read its command; a command that matches no
		// branch is ignored.
		String actionCommand = ((PzButton) e.getSource()).getActionCommand();
		if (actionCommand.equals("trazi")) {
			// Closing the previous cursor releases the earlier result before the field is
			// overwritten.
			if (cursor != null) {
				cursor.close();
			}
			EntityManager em = PzEntityManager.getEm();
			try {
			Query q = null;

			// native SQL upit
			String query = "SELECT k.rbroj, k.oznDokumenta, k.datum, k.iznosBezPoreza, k.idDok, k.rjUlaz, k.usernamekraj "
					+ " FROM Konsignacija k where k.datum>=?1 AND k.datum<=?2 AND k.oznRj=?3 AND k.oznOgranak=?4 "
					+ " AND k.arhiviran=1 AND k.tip='KONSIGNACIJA_PRIJEM_V'";

			// Prefix filter: entering PR-12 binds PR-12%, which matches PR-12 and PR-123. The
			// clause and its parameter sit under the same test, so ?5 appears in the SQL only when
			// it is also bound.
			if (!brDokumenta.getVal().equals("")) {
				query += " AND k.oznDokumenta like ?5";
			}
			query += " ORDER BY k.datum ASC";
			q = em.createNativeQuery(query);
			// Dates are bound in their toString form and both bounds are inclusive. rj is
			// dereferenced here, so shouldBeShown must already have chosen a unit.
			q.setParameter(1, pocetniDatum.getVal().toString());
			q.setParameter(2, krajnjiDatum.getVal().toString());
			q.setParameter(3, rj.getId().getOznRj());
			q.setParameter(4, rj.getId().getOznOgranak());
			if (!brDokumenta.getVal().equals("")) {
				q.setParameter(5, brDokumenta.getVal() + "%");
			}

			// With the EclipseLink scrollable cursor hint, getSingleResult returns a
			// ScrollableCursor over all matching rows instead of one row.
			q.setHint("eclipselink.cursor.scrollable", "True");
			cursor = (ScrollableCursor) q.getSingleResult();
			table.read(cursor, this.kons.getDokColumnNames());
			// The id column is looked up by name after each load, so getSelectedEntity does not
			// depend on column order.
			idDokColumnIndex = ((PzScrollableTableModel) table.getModel()).getColumnIndexByName("iddok");
			jScrollPane.setViewportView(table);
			} finally {
				em.close();
			}
			table.getTableHeader().setFocusable(false);

			// setRowSelectionInterval throws on an empty table, so selection and column hiding
			// run only when rows came back. Totals and the count are refreshed on every search.
			popuniPodatke();
			if (cursor.size() > 0) {
				table.setRowSelectionInterval(0, 0);
				table.requestFocusInWindow();
				table.hideColumnByName("iddok");
				table.hideColumnByName("rjulaz");
			}
		} else if (actionCommand.equals("slika")) {
			// The report needs a selected row; with none, the action does nothing.
			if (table.getSelectedRow() == -1) {
				return;
			}
			izvestaj = "slika";
			showReport();
		} else if (actionCommand.equals("nzk")) {
			try {
				// When rows exist but none is selected, getSelectedEntity returns null, and that
				// null is what goes in as NZK_DOKUMENT.
				if (table.getRowCount() == 0) {
					return;
				}
				// The NZK work is done by a service looked up by name in the application's
				// registry. It receives the document, and this dialog as its parent, through the
				// params map.
				PzGenericService gs = PzApplication.getApplication().getGenericServiceRegistry().getService("NZK_SERVICE");
				HashMap<Object, Object> params = new HashMap<>();
				params.put("NZK_DOKUMENT", getSelectedEntity());
				params.put("NZK_PARENT_DIALOG", this);
				gs.run(params);
			} catch (Exception e1) {
				PzMysqlExceptionHandler.handle(this, e1);
			}
		} else if (actionCommand.equals("stampa")) {
			// Printing needs at least one loaded row; before the first search the cursor is null.
			if (cursor == null || cursor.size() == 0) {
				return;
			}
			izvestaj = "stampa";
			showReport();
		}
	}

	/**
	 * Asks for the business unit and prepares the dialog.
	 *
	 * @return true if a business unit was chosen, otherwise false.
	 */
	public boolean shouldBeShown() {
		mainPanel.setPaintGradient(true);

		boolean result = false;
		// A null result means the user chose no unit, so the method returns false and kons stays
		// unset.
		this.rj = PzDialogRJ.getRJ(this, new String[]{"T"});

		if (this.rj != null) {
			result = true;
			this.setTitle("Pregled prijemnica na konsignaciju  " + rj.getId().getOznRj() + "(" + rj.getgTip() + ") " + rj.getNaziv());

			try {
				this.kons = new Konsignacija();
				this.kons.setTip("KONSIGNACIJA_PRIJEM_V");
			} catch (Exception e) {
				PzMysqlExceptionHandler.handle(this, e);
			}
		}
		return result;
	}

	/**
	 * Branches on izvestaj. "slika" opens the report for the one selected document, loaded fresh
	 * by getSelectedEntity. "stampa" prints the table's rows, with the unit and the firm as extra
	 * data and the date range plus today's date as parameters. Any other value does nothing, and
	 * errors go to the exception handler.
	 */
	public void showReport() {
		try {
			if (izvestaj.equalsIgnoreCase("slika")) {
				Konsignacija konsignacija = (Konsignacija) getSelectedEntity();
				if (konsignacija == null) {
					return;
				}
				PzReportManager.createAndShowReport(this, konsignacija);
			} else if (izvestaj.equalsIgnoreCase("stampa")) {
				Vector<PzEntity> data = new Vector<>();
				((Vector) data).addElement(rj);
				data.addElement(PzFirma.getFirma());
				// The data source takes its rows from the table itself, so the print matches the
				// loaded search result.
				PzTableDataSource ds = new PzTableDataSource(this.table, data);
				Map<String, Object> params = new HashMap<>();
				params.put("datumOd", pocetniDatum.getVal());
				params.put("datumDo", krajnjiDatum.getVal());
				params.put("datum", new Date(new java.util.Date().getTime()));
				params.put("title", "Pregled urađenih prijemnica");
				PzReportManager.createAndShowReport(this, ds, "rs/evvinor/reports/compiled/konsignacija.tudjaroba.prijem.VP.stampa.jasper", params, "Pregled urađenih prijemnica");
			}
		} catch (Exception e) {
			PzMysqlExceptionHandler.handle(this, e);
		}
	}

	/**
	 * Sums the amounts of the loaded documents and shows their count.
	 */
	private void popuniPodatke() {
		BigDecimal vredMagacina = new BigDecimal(0);

		// Reads column 3, which in the query's select order is k.iznosBezPoreza, for each of the
		// cursor's rows; a null cell counts as zero. For example, cells 100.50, null and 20 give a
		// total of 120.50 and a count of 3.
		for (int i = 0; i < cursor.size(); i++) {
			BigDecimal vredMag = table.getValueAt(i, 3) != null ? BDConverter.getIznos(Double.valueOf(table.getValueAt(i, 3).toString())) : new BigDecimal(0);
			vredMagacina = vredMagacina.add(vredMag);
		}

		ukupanIznos.setVal(vredMagacina);
		brDok.setText(cursor.size() + "");
	}

	/**
	 * Returns an instance built through the Boolean constructor, which skips initGUI, so none of
	 * its components exist.
	 */
	public static Object getGUIBuilderInstance() {
		return new PzDialogPrijemVelikoprodajaPregled(Boolean.FALSE);
	}

	/**
	 * The Boolean argument is ignored; only the bare PzDialog is set up.
	 */
	public PzDialogPrijemVelikoprodajaPregled(Boolean initGUI) {
		super();
	}

	@Override
	protected void thisWindowClosing(WindowEvent evt) {
		super.thisWindowClosing(evt);
		if (cursor != null) {
			cursor.close();
		}
	}

	/**
	 * Turns the table selection into a fresh Konsignacija. The real selected row index is applied
	 * to the table model, not the view, to read the iddok value, which is parsed as an Integer and
	 * looked up by idDok with JPQL. Returns null when nothing is selected. getSingleResult throws
	 * when no document or more than one matches, and the entity manager is closed in either case.
	 */
	private PzEntity getSelectedEntity() {

		int selectedRow = table.getRealSelectedRowIndex();

		if (selectedRow == -1) {
			return null;
		}
		EntityManager em = PzEntityManager.getEm();
		try {
		String ozn = table.getModel().getValueAt(selectedRow, idDokColumnIndex).toString();
		System.out.println(ozn);
		Konsignacija k =
				(Konsignacija) em.createQuery("select k from Konsignacija k where k.idDok=:idDok").setParameter("idDok", Integer.valueOf(ozn)).getSingleResult();

		return k;
		} finally {
			em.close();
		}
	}

	/**
	 * Opens the dialog as a modal picker. Returns null when no business unit is chosen or the
	 * dialog closes without Enter; otherwise returns the document loaded for the row under Enter.
	 */
	public static Konsignacija getKonsignacijaIzArhive(PzDialog parent) {

		final PzDialogPrijemVelikoprodajaPregled dlg = new PzDialogPrijemVelikoprodajaPregled(parent);

		if (!dlg.shouldBeShown()) {
			return null;
		}

		// Enter in the table picks the selected document and closes the dialog
		dlg.table.setEnterAction(new AbstractAction() {
			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent evt) {
				PzDialogPrijemVelikoprodajaPregled.selected = (Konsignacija) dlg.getSelectedEntity();
				dlg.dispose();
			}
		});
		dlg.restoreSize();
		dlg.setModal(true);
		// For a modal dialog, setVisible blocks until dispose, so selected is read only after the
		// user has picked a document or closed the dialog.
		dlg.setVisible(true);
		Konsignacija res = selected;
		// Clearing the static slot keeps a later call from returning this document when the user
		// picks nothing.
		selected = null;
		return res;
	}
}

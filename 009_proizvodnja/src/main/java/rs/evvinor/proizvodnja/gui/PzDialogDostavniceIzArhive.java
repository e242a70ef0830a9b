/*
 * Shows archived delivery notes (tip DOSTAVNICA) issued from one work unit within a date range,
 * and lets the user open, query or print them. shouldBeShown asks for the work unit first. The
 * Traži button then runs a native query through a scrollable EclipseLink cursor and loads the
 * result into the table, whose hidden iddok column later identifies the selected row. The picture,
 * NZK and print actions act on the selected row, and every action gets a fresh EntityManager that
 * the finally block closes. Closing the window closes the last EntityManager and cursor.
 */
package rs.evvinor.proizvodnja.gui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.sql.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import javax.persistence.EntityManager;
import javax.persistence.Query;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;

import org.eclipse.persistence.queries.ScrollableCursor;
import org.jdesktop.application.Application;

import rs.evvinor.core.PzApplication;
import rs.evvinor.core.PzGenericService;
import rs.evvinor.db.PzEntity;
import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.commons.PzFirma;
import rs.evvinor.db.entity.Interniracun;
import rs.evvinor.db.entity.Radnajedinica;
import rs.evvinor.reports.PzReportManager;
import rs.evvinor.reports.PzTableDataSource;
import rs.evvinor.sifarnici.gui.PzDialogRJ;
import rs.evvinor.swing.PzButton;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.PzScrollableTable;
import rs.evvinor.swing.PzStatusBar;
import rs.evvinor.swing.PzToolBarIcon;
import rs.evvinor.swing.data.models.PzScrollableTableModel;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;
import rs.evvinor.swing.fields.PzCalculatedField;
import rs.evvinor.swing.fields.PzDateField;
import rs.evvinor.util.PzDateUtility;

public class PzDialogDostavniceIzArhive extends PzDialog {
	private PzPanel mainPanel;
	private PzButton btnTrazi;
	private PzDateField dfKrajnjuDatum;
	private JLabel lblKrajnjuDatum;
	private PzDateField dfPocetniDatum;
	private JLabel lblUkupnoI;
	private PzCalculatedField dfUkupnoI;
	private JLabel lblPocetniDatum;
	private PzPanel panelPretraga;
	private JPanel panelPolja;
	private PzScrollableTable tblDostavnice;
	private JToolBar toolbar;
	private PzToolBarIcon icnSlika;
	private PzToolBarIcon icnPriprema;
	private JScrollPane scpDostavnice;
	/**
	 * Chosen in shouldBeShown; the search reads its ids, so it must be set before Traži is
	 * pressed.
	 */
	private Radnajedinica rj;
	/**
	 * Result of the last search; it is closed before the next search and when the window closes.
	 */
	private ScrollableCursor cursor = null;
	/**
	 * Model index of the iddok column, -1 until the first search finds it.
	 */
	private int idDokColumnIndex = -1;
	private PzCalculatedField dfUkupnoU;
	private JLabel lblVrednostU;
	private PzStatusBar statusBar;
	private final JLabel jlStatusBar = new JLabel();
	private final JLabel brDok = new JLabel();
	/**
	 * EntityManager of the latest action; closed in actionPerformed's finally block, and again on
	 * window close if still open.
	 */
	private EntityManager em;
	private PzToolBarIcon icnUpitNZK;

	public PzDialogDostavniceIzArhive(JFrame frame) {
		super(frame);
		initGUI();
	}

	private void initGUI() {
		try {
			{
				BorderLayout thisLayout = new BorderLayout();
				getContentPane().setLayout(thisLayout);
				mainPanel = new PzPanel();
				mainPanel.setOpaque(false);
				GridBagLayout gnlGlavniLayout = new GridBagLayout();
				getContentPane().add(mainPanel, BorderLayout.CENTER);
				// Only row 2 has weight, so the table, which spans rows 2 to 5, takes the extra
				// height when the dialog grows; row 0 holds the toolbar, row 1 the search panel
				// and row 6 the totals.
				gnlGlavniLayout.rowWeights = new double[] { 0.0, 0.0, 0.1, 0.0, 0.0, 0.0, 0.0 };
				gnlGlavniLayout.rowHeights = new int[] { 111, 59, 82, 134, 89, 21, 74 };
				gnlGlavniLayout.columnWeights = new double[] { 0.1, 0.1, 0.1, 0.1 };
				gnlGlavniLayout.columnWidths = new int[] { 7, 7, 7, 7 };
				mainPanel.setLayout(gnlGlavniLayout);
				{
					scpDostavnice = new JScrollPane();
					mainPanel.add(scpDostavnice, new GridBagConstraints(0, 2, 4, 4, 0.0, 0.0, GridBagConstraints.CENTER,
							GridBagConstraints.BOTH, new Insets(0, 10, 10, 10), 0, 0));
					{
						tblDostavnice = new PzScrollableTable();
						scpDostavnice.setViewportView(tblDostavnice);
					}
				}
				{
					panelPolja = new JPanel();
					GridBagLayout panelPoljaLayout = new GridBagLayout();
					mainPanel.add(panelPolja, new GridBagConstraints(0, 6, 4, 1, 0.0, 0.0, GridBagConstraints.CENTER,
							GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
					panelPoljaLayout.rowWeights = new double[] { 0.0, 0.0 };
					panelPoljaLayout.rowHeights = new int[] { 25, 25 };
					panelPoljaLayout.columnWeights = new double[] { 0.0, 0.0, 0.1, 0.1, 0.1 };
					panelPoljaLayout.columnWidths = new int[] { 92, 142, 7, 7, 7 };
					panelPolja.setLayout(panelPoljaLayout);
					panelPolja.setOpaque(false);
					{
						lblUkupnoI = new JLabel();
						panelPolja.add(lblUkupnoI, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
								GridBagConstraints.BOTH, new Insets(0, 10, 0, 0), 0, 0));
						lblUkupnoI.setText("Vrednost izlaznog magacina:");
					}
					{
						lblVrednostU = new JLabel();
						panelPolja.add(lblVrednostU, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
								GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 10, 0, 0), 0, 0));
						lblVrednostU.setText("Vrednost ulaznog magacina:");
					}
					{
						// The number matches the zero-based position of vredNaUlazu in the search
						// query's select list (dfUkupnoI below uses 2, for vredNaIzlazu); keep
						// them in step if the column order changes.
						dfUkupnoU = tblDostavnice.createExpresionField("$3$");
						panelPolja.add(dfUkupnoU, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
								GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
						dfUkupnoU.setFocusable(false);
						dfUkupnoU.setEditable(false);
					}
					{
						dfUkupnoI = tblDostavnice.createExpresionField("$2$");
						panelPolja.add(dfUkupnoI, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
								GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
						dfUkupnoI.setFocusable(false);
						dfUkupnoI.setEditable(false);
					}
				}
				{
					panelPretraga = new PzPanel();
					GridBagLayout panelPretragaLayout = new GridBagLayout();
					mainPanel.add(panelPretraga, new GridBagConstraints(0, 1, 4, 1, 0.0, 0.0, GridBagConstraints.CENTER,
							GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
					panelPretragaLayout.rowWeights = new double[] { 0.0, 0.0, 0.0 };
					panelPretragaLayout.rowHeights = new int[] { 8, 25, 6 };
					panelPretragaLayout.columnWeights = new double[] { 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.1, 0.1 };
					panelPretragaLayout.columnWidths = new int[] { 100, 110, 111, 110, 18, 90, 20, 7 };
					panelPretraga.setLayout(panelPretragaLayout);
					panelPretraga.setBorder(BorderFactory.createTitledBorder("Pretraga"));
					panelPretraga.setOpaque(false);
					{
						lblPocetniDatum = new JLabel();
						panelPretraga.add(lblPocetniDatum, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
								GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 7, 0, 0), 0, 0));
						lblPocetniDatum.setText("Početni datum");
					}
					{
						dfPocetniDatum = new PzDateField();
						panelPretraga.add(dfPocetniDatum, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0,
								GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
						// The start date defaults to the first day of the current year; the end
						// date gets no default.
						dfPocetniDatum.setVal(PzDateUtility.getFirstDayOfCurrentYear());
					}
					{
						lblKrajnjuDatum = new JLabel();
						panelPretraga.add(lblKrajnjuDatum, new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0,
								GridBagConstraints.WEST, GridBagConstraints.VERTICAL, new Insets(0, 30, 0, 0), 0, 0));
						lblKrajnjuDatum.setText("Krajnji datum");
					}
					{
						dfKrajnjuDatum = new PzDateField();
						panelPretraga.add(dfKrajnjuDatum, new GridBagConstraints(3, 1, 1, 1, 0.0, 0.0,
								GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
					}
					{
						btnTrazi = new PzButton();
						panelPretraga.add(btnTrazi, new GridBagConstraints(5, 1, 1, 1, 0.0, 0.0,
								GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 0, 0), 0, 0));
						btnTrazi.setText("Traži");
						btnTrazi.setActionCommand("trazi");
						// Handled in actionPerformed through the action command trazi, like the
						// toolbar icons through theirs.
						btnTrazi.addActionListener(this);
					}
				}
				{
					toolbar = new JToolBar();
					mainPanel.add(toolbar, new GridBagConstraints(0, 0, 4, 1, 0.0, 0.0, GridBagConstraints.CENTER,
							GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
					FlowLayout toolbarLayout = new FlowLayout();
					toolbar.setLayout(toolbarLayout);
					toolbar.setPreferredSize(new java.awt.Dimension(662, 104));
					toolbarLayout.setAlignment(FlowLayout.LEFT);
					toolbarLayout.setHgap(10);
					toolbar.setOpaque(false);
					{
						icnSlika = new PzToolBarIcon();
						toolbar.add(icnSlika);
						icnSlika.setText("Slika|dokumenta|(F2)");
						icnSlika.setIcon(new ImageIcon(getClass().getClassLoader().getResource(
								"rs/evvinor/proizvodnja/resource/img/presentation_chart.png")));
						icnSlika.setActionCommand("slika");
						icnSlika.addActionListener(this);
						icnSlika.setShortcut("F2");
					}
					{
						icnUpitNZK = new PzToolBarIcon();
						toolbar.add(icnUpitNZK);
						icnUpitNZK.setText("Upit|u NZK|(F5)");
						icnUpitNZK.setIcon(new ImageIcon(getClass().getClassLoader().getResource(
								"rs/evvinor/proizvodnja/resource/img/nzk.png")));
						icnUpitNZK.setActionCommand("nzk");
						icnUpitNZK.setBounds(-30, 0, 58, 84);
						icnUpitNZK.addActionListener(this);
						icnUpitNZK.setShortcut("f5");
					}
					{
						icnPriprema = new PzToolBarIcon();
						toolbar.add(icnPriprema);
						icnPriprema.setText("Priprema za|štampu|(ALT+S)");
						icnPriprema.setIcon(new ImageIcon(getClass().getClassLoader().getResource(
								"rs/evvinor/proizvodnja/resource/img/printer_preferences.png")));
						icnPriprema.setActionCommand("priprema");
						icnPriprema.addActionListener(this);
						icnPriprema.setShortcut("ALT+S");
					}
				}
				{
					this.statusBar = new PzStatusBar();
					getContentPane().add(statusBar, BorderLayout.SOUTH);
					statusBar.add(this.jlStatusBar);
					jlStatusBar.setText("   Broj dokumenata");
					statusBar.add(brDok);
					brDok.setFocusable(false);
					brDok.setOpaque(false);
				}
			}
			// The fixed size and minimum set after pack override the size that pack computed.
			this.pack();
			this.setSize(766, 740);
			this.setMinimumSize(new java.awt.Dimension(766, 740));
			// Resource injection runs last, so it reaches every component already added to the
			// content pane.
			Application.getInstance().getContext().getResourceMap(getClass())
					.injectComponents(getContentPane());
		} catch (Exception e) {
			PzMysqlExceptionHandler.handle(this, e);
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Every source is cast to PzButton, and its action command picks the branch.
		PzButton button = (PzButton) e.getSource();
		String actionCommand = button.getActionCommand();
		// Each action opens its own EntityManager; the finally block closes it even when a branch
		// returns early.
		this.em = PzEntityManager.getEm();
		try {
			if (actionCommand.equals("trazi")) {
				// Closing the earlier cursor before the field is reassigned releases the previous
				// result.
				if (this.cursor != null)
					this.cursor.close();
				// Selects archived rows (arhiviran = 1) of type DOSTAVNICA whose issuing unit and
				// branch match the chosen work unit, with both date bounds inclusive; the six
				// selected columns are in the order of getColumnNames.
				String upit = "SELECT d.oznDokumenta, d.datum, d.vredNaIzlazu, d.vredNaUlazu, d.iddok,d.usernamekraj From Interniracun d, Radnajedinica rj where d.arhiviran = 1 and d.datum>=?1 and d.datum<=?2 and d.izlaznaRJ = rj.oznRj and d.izlazniOgranak = rj.oznOgranak and rj.oznRj=?3 and rj.oznOgranak=?4 and d.tip='DOSTAVNICA'";

				Query q = em.createNativeQuery(upit);
				// Both dates are bound as their toString text rather than as date objects.
				q.setParameter(1, dfPocetniDatum.getVal().toString());
				q.setParameter(2, dfKrajnjuDatum.getVal().toString());
				q.setParameter(3, rj.getId().getOznRj());
				q.setParameter(4, rj.getId().getOznOgranak());
				// With this EclipseLink hint, getSingleResult returns a ScrollableCursor over all
				// matching rows instead of one row, and cursor.size gives the count shown in the
				// status bar.
				q.setHint("eclipselink.cursor.scrollable", "True");
				cursor = (ScrollableCursor)q.getSingleResult();
				brDok.setText(Integer.toString(cursor.size()));

				tblDostavnice.read(cursor, this.getColumnNames());
				scpDostavnice.setViewportView(tblDostavnice);
				// The id column is found by its header name iddok and then hidden;
				// convertColumnIndexToView returns -1 once the column is out of the view, so a
				// later search does not hide it again.
				idDokColumnIndex = ((PzScrollableTableModel) tblDostavnice.getModel()).getColumnIndexByName("iddok");
				if (tblDostavnice.convertColumnIndexToView(idDokColumnIndex) != -1)
					tblDostavnice.getColumnExt(idDokColumnIndex).setVisible(false);
				// On an empty result no row is selected, so the picture and print actions do
				// nothing until a search returns rows.
				if (cursor.size() > 0) {
					tblDostavnice.setRowSelectionInterval(0, 0);
					tblDostavnice.requestFocusInWindow();
				}
				return;
			} else if (actionCommand.equals("slika")) {
				// With no selected row nothing happens; otherwise the report is built from the
				// Interniracun that getSelectedEntity loads.
				if (tblDostavnice.getSelectedRow() != -1)
					PzReportManager.createAndShowReport(this, (Interniracun) this.getSelectedEntity());
				return;
			} else if (actionCommand.equals("nzk")) {
				// With an empty table or no selected row the service is never called.
				if (tblDostavnice.getRowCount() == 0 || tblDostavnice.getSelectedRow() == -1)
					return;
				// The NZK service is looked up by name and gets the selected document and this
				// dialog as its parent through the params map.
				PzGenericService gs = PzApplication.getApplication().
						getGenericServiceRegistry().
						getService("NZK_SERVICE");
				HashMap<Object, Object> params = new HashMap<Object, Object>();
				params.put("NZK_DOKUMENT", getSelectedEntity());
				params.put("NZK_PARENT_DIALOG", this);
				gs.run(params);
				return;
			} else if (actionCommand.equals("priprema")) {
				if (tblDostavnice.getSelectedRow() != -1)
					this.showReports();
				return;
			}
		} catch (Exception e1) {
			// An active transaction on this action's EntityManager is rolled back before the error
			// is reported.
			if (this.em.getTransaction().isActive())
				this.em.getTransaction().rollback();
			PzMysqlExceptionHandler.handle(this, e1);
			return;
		} finally {
			this.em.close();
		}
	}

	/**
	 * Asks for a work unit, limited to the type codes V, S and G. Returns true with the title set
	 * to the unit's full name, or false when none is chosen; the dialog is hidden in both cases.
	 */
	public boolean shouldBeShown() {
		mainPanel.setPaintGradient(true);
		rj = PzDialogRJ.getRJ(this, "Izbor radne jedinice", new Character[] { 'V', 'S', 'G' });
		if (rj != null) {
			this.setVisible(false);
			this.setTitle("PREGLED DOSTAVNICA U: " + rj.getPunNaziv());
			return true;
		}
		this.setVisible(false);
		return false;
	}

	/**
	 * Header order follows the search query's select list; the fifth header must stay iddok,
	 * because actionPerformed finds the id column by that name.
	 */
	public String[] getColumnNames() {
		return new String[] { "Dokument", "Datum", "<html>Vrednost izlaznog<br>magacina</html>",
				"<html>Vrednost ulaznog<br>magacina</html>", "iddok", "Dokument arhivirao" };
	}

	/**
	 * Reads the id from the hidden column of the selected row through getRealSelectedRowIndex,
	 * then loads that Interniracun with its own EntityManager, which is closed before returning.
	 */
	private PzEntity getSelectedEntity() {
		int sifra = (Integer) tblDostavnice.getModel().getValueAt(tblDostavnice.getRealSelectedRowIndex(),
				idDokColumnIndex);
		EntityManager em = PzEntityManager.getEm();
		// getSingleResult expects exactly one Interniracun with that idDok.
		Interniracun d = (Interniracun) em
				.createQuery("select f from Interniracun f where f.idDok=" + sifra).getSingleResult();
		em.close();
		return d;
	}

	public void showReports() {
		try {
			// The report's extra data is the company record followed by the chosen work unit; the
			// raw Vector cast below lets rj be added without the generic PzEntity element check.
			Vector<PzEntity> data = new Vector<PzEntity>();
			data.add(PzFirma.getFirma());
			((Vector) data).add(this.rj);
			// The rows come from the table itself, so the printout lists what the last search
			// loaded.
			PzTableDataSource ds = new PzTableDataSource(this.tblDostavnice, data);
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("datumOd", this.dfPocetniDatum.getVal());
			params.put("datumDo", this.dfKrajnjuDatum.getVal());
			// Today's date is passed as java.sql.Date. The range comes from the two search fields
			// as they are now, which can differ from the range of the last search.
			params.put("datum", new Date(new java.util.Date().getTime()));
			params.put("reklama", "");
			params.put("title", "PREGLED DOSTAVNICA");
			PzReportManager.createAndShowReport(this, ds,
					"rs/evvinor/reports/compiled/dostavnica.stampa.jasper", params, "PREGLED DOSTAVNICA");
		} catch (Exception e) {
			PzMysqlExceptionHandler.handle(this, e);
		}
	}

	@Override
	protected void thisWindowClosing(WindowEvent evt) {
		super.thisWindowClosing(evt);
		// Only the EntityManager of the most recent action is closed here, and only if it is still
		// open; the cursor likewise only if it is not closed yet.
		if (this.em != null && this.em.isOpen())
			this.em.close();
		if (this.cursor != null && !cursor.isClosed())
			this.cursor.close();
	}
}

/*
 * Lets the user pick one of the firm's current accounts and then lists and edits the bank
 * statements for that account. Pressing Enter on the accounts table locks in the choice, fills the
 * read-only account field and loads the statements through Tools.getIzvod into the lower table.
 * Summary fields and the status bar count are recomputed from that table. Toolbar buttons open
 * PzDialogNoviNalog to create or edit a statement, and Enter on a statement opens
 * PzDialogIzradaNaloga; the account, the table and flags are handed over as session parameters.
 * With the parent constructor the GUI is built only in shouldBeShown, after the entity manager
 * exists; the entity manager is closed when the window closes.
 */
package rs.evvinor.prostoKnjigovodstvo.gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.util.List;

import javax.persistence.EntityManager;
import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

import org.jdesktop.application.Application;

import rs.evvinor.db.PzEntityManagerFactory;
import rs.evvinor.db.commons.PzFirma;
import rs.evvinor.db.entity.Izvodbanke;
import rs.evvinor.db.entity.Tekuciracun;
import rs.evvinor.prostoKnjigovodstvo.gui.knjizenje.PzDialogIzradaNaloga;
import rs.evvinor.prostoKnjigovodstvo.gui.knjizenje.PzDialogNoviNalog;
import rs.evvinor.prostoKnjigovodstvo.gui.util.Tools;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.PzStatusBar;
import rs.evvinor.swing.PzTable;
import rs.evvinor.swing.PzToolBar;
import rs.evvinor.swing.PzToolBarIcon;
import rs.evvinor.swing.data.models.PzTableModel;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;
import rs.evvinor.swing.fields.PzDoubleField;
import rs.evvinor.swing.fields.PzTextField;
import rs.evvinor.swing.util.PzSwingUtility;

public class PzDialogRegistrovanjeIzvoda extends PzDialog {

	private static final long serialVersionUID = 4397023903288929764L;
	/**
	 * Created in both constructors before initGUI runs, because initGUI adds every component to
	 * this panel.
	 */
	private final PzPanel mainPanel;
	private PzToolBar toolbar;
	private JScrollPane scp;
	private PzDoubleField dfStanje;
	private JLabel lblStanje;
	private PzDoubleField dfIzlaz;
	private JLabel lblIzlaz;
	private PzDoubleField dfUlaz;
	private JLabel lblUlaz;
	private JLabel lblTekuci;
	private PzTextField tfTekuci;
	private PzPanel pnlFields;
	private PzTable tblRacuni;
	private JScrollPane scrollPaneRacun;
	private PzPanel pnlRacun;
	private PzTable table;
	private JLabel numUkupnoNaloga;
	private JLabel lblUkupnoNaloga;
	private PzToolBarIcon icnNovNalog;
	/**
	 * Opened in shouldBeShown, used by setTableData to load statements, and closed in
	 * thisWindowClosing.
	 */
	private EntityManager em;
	private PzStatusBar statusBar;
	/**
	 * Stays null until Enter is pressed on the accounts table; the new-statement action refuses to
	 * run while it is null.
	 */
	private Tekuciracun racun;
	private PzToolBarIcon icnIzmenaNaloga;

	/**
	 * Uses the no-argument constructor, so the GUI is built at once and shouldBeShown does not run
	 * before the dialog appears.
	 */
	public static void main(String[] args) {
		try {
			PzDialogRegistrovanjeIzvoda dialog = new PzDialogRegistrovanjeIzvoda();
			dialog.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
			dialog.setVisible(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public PzDialogRegistrovanjeIzvoda() {
		super();
		this.mainPanel = new PzPanel();
		initGUI();
	}

	/**
	 * Builds no components here; shouldBeShown calls initGUI later, once the entity manager has
	 * been created.
	 */
	public PzDialogRegistrovanjeIzvoda(JFrame parent) {
		super(parent);
		this.mainPanel = new PzPanel();

	}

	/**
	 * Opens the entity manager and publishes it in the session under "em" before building the GUI,
	 * so it is in place when a statement list is loaded. It always returns true.
	 */
	@Override
	public boolean shouldBeShown() {
		mainPanel.setPaintGradient(true);
		em = PzEntityManagerFactory.getInstance().createEm();
		getSession().putParameter("em", em);
		initGUI();
		return true;
	}

	@Override
	protected void thisWindowClosing(WindowEvent evt) {

		super.thisWindowClosing(evt);
		// Runs after the superclass handling and closes the entity manager opened in
		// shouldBeShown.
		em.close();
	}

	private void initGUI() {

		try {

			setTitle("Registrovanje izvoda tekučeg racuna banke");
			setBounds(0, 0, 870, 639);
			this.mainPanel.setBorder(new EmptyBorder(5, 5, 5, 5));

			{
				GridBagLayout mainPanelLayout = new GridBagLayout();
				getContentPane().add(this.mainPanel, BorderLayout.CENTER);
				// Only row 2, the statement table, grows vertically, and only column 2 takes extra
				// width. Columns 0 and 1 start at 573 and 212 pixels for the account panel and the
				// totals panel.
				mainPanelLayout.rowWeights = new double[] { 0.0, 0.0, 0.1 };
				mainPanelLayout.rowHeights = new int[] { 7, 194, 7 };
				mainPanelLayout.columnWeights = new double[] { 0.0, 0.0, 0.1 };
				mainPanelLayout.columnWidths = new int[] { 573, 212, 7 };
				this.mainPanel.setLayout(mainPanelLayout);
				{
					toolbar = new PzToolBar();
					this.mainPanel.add(toolbar,
							new GridBagConstraints(0, 0, 3, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 0, 0), 0, 0));
					toolbar.setFloatable(false);
					toolbar.setOpaque(false);
					{
						icnNovNalog = new PzToolBarIcon();
						icnNovNalog.addActionListener(new AbstractAction() {

							private static final long serialVersionUID = -5378169203543812683L;

							@Override
							public void actionPerformed(ActionEvent evt) {
								actionPerformedicnNovNalog(evt);

							}
						});
						icnNovNalog.setShortcut("insert");
						icnNovNalog.setText("Novi izvod|(INS)");
						icnNovNalog.setIcon(new ImageIcon(PzDialogRegistrovanjeIzvoda.class.getResource("/rs/evvinor/prostoKnjigovodstvo/resource/img/nzk.png")));
						toolbar.add(icnNovNalog);
					}
					{
						icnIzmenaNaloga = new PzToolBarIcon();
						icnIzmenaNaloga.addActionListener(new AbstractAction() {
							private static final long serialVersionUID = -5378169203543812683L;

							@Override
							public void actionPerformed(ActionEvent evt) {
								actionPerformedicnIzmenaNaloga(evt);

							}
						});
						icnIzmenaNaloga.setShortcut("f3");
						icnIzmenaNaloga.setText("Izmena izvoda|(F3)");
						icnIzmenaNaloga.setIcon(new ImageIcon(PzDialogRegistrovanjeIzvoda.class.getResource("/rs/evvinor/prostoKnjigovodstvo/resource/img/nzk.png")));
						toolbar.add(icnIzmenaNaloga);
					}
					toolbar.setFloatable(false);
					toolbar.setOpaque(false);
				}
				{

					this.scp = new JScrollPane();
					this.mainPanel.add(this.scp,
							new GridBagConstraints(0, 2, 3, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 5, 5), 0, 0));

					GridBagConstraints gbc_scp = new GridBagConstraints();
					gbc_scp.insets = new Insets(10, 10, 10, 10);
					gbc_scp.fill = GridBagConstraints.BOTH;
					gbc_scp.gridx = 0;
					gbc_scp.gridy = 0;

					table = new PzTable();
					this.scp.setViewportView(this.table);
					table.setId("TBL_NALOG");

				}
				pnlRacun = new PzPanel();
				GridBagLayout pnlRacunLayout = new GridBagLayout();
				pnlRacun.setLayout(pnlRacunLayout);
				mainPanel.add(pnlRacun, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 5, 0), 0, 0));
				pnlRacun.setBorder(BorderFactory.createTitledBorder("Tekući računi"));
				pnlRacun.setOpaque(false);
				pnlRacunLayout.rowWeights = new double[] { 0.0, 0.1, 0.1, 0.1 };
				pnlRacunLayout.rowHeights = new int[] { 7, 7, 7, 7 };
				pnlRacunLayout.columnWeights = new double[] { 0.0, 0.1, 0.1, 0.1 };
				pnlRacunLayout.columnWidths = new int[] { 104, 7, 7, 7 };

				{
					{
						scrollPaneRacun = new JScrollPane();
						pnlRacun.add(scrollPaneRacun,
								new GridBagConstraints(0, 1, 4, 3, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

						// Loads the accounts of the current firm into the accounts table, typed by
						// the Tekuciracun entity.
						List<Tekuciracun> data = PzFirma.getFirma().getTekuciracuns();
						tblRacuni = new PzTable(data, Tekuciracun.class);
						// The loop reads model column 0, so it still works after this column is
						// hidden from the view.
						tblRacuni.hideColumnByName("Podrazumevani");
						// preselect the row whose first model column holds 1
						if (tblRacuni.getDataSize() > 0) {
							int index = -1;
							for (int i = 0; i < tblRacuni.getDataSize(); i++) {
								// View row i is converted to its model row, so the selection stays
								// right when the table is sorted. Example: if the model column 0
								// values in view order are 0, 0, 1, then i = 2 matches and view
								// row 2 is selected. Each value must parse as an int; otherwise
								// the NumberFormatException goes to the handler at the end of
								// initGUI.
								index = Integer.parseInt(tblRacuni.getModel().getValueAt(tblRacuni.convertRowIndexToModel(i), 0).toString());
								if (index == 1) {
									index = i;
									break;
								}

							}
							tblRacuni.setRowSelectionInterval(index, index);

						}
						tblRacuni.setId("TBL_RACUNI");
						scrollPaneRacun.setViewportView(tblRacuni);

						// Enter fixes the account for the rest of the dialog: the table is
						// disabled and made unfocusable, and nothing in this class enables it
						// again. The field shows the account number and bank joined by ";", and
						// the statements are loaded.
						tblRacuni.setEnterAction(new AbstractAction() {

							@Override
							public void actionPerformed(ActionEvent arg0) {
								racun = (Tekuciracun) tblRacuni.getSelectedEntity();
								System.out.println("Racun je " + racun.getBrRacuna());
								tblRacuni.setFocusable(false);
								tblRacuni.setEnabled(false);
								tfTekuci.setText(racun.getBrRacuna() + ";" + racun.getBanka());
								setTableData();
							}

						});

					}
					{
						lblTekuci = new JLabel();
						pnlRacun.add(lblTekuci, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 0, 0), 0, 0));
						lblTekuci.setName("lblTekuci");
						lblTekuci.setFont(new java.awt.Font("SansSerif", java.awt.Font.BOLD, 14));
					}
					{
						tfTekuci = new PzTextField();
						pnlRacun.add(tfTekuci, new GridBagConstraints(1, 0, 3, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 3, 0), 0, 0));
						tfTekuci.setFocusable(false);
						tfTekuci.setEditable(false);
					}

				}
				{
					pnlFields = new PzPanel();
					GridBagLayout pnlFieldsLayout = new GridBagLayout();
					mainPanel.add(pnlFields,
							new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
					pnlFieldsLayout.rowWeights = new double[] { 0.0, 0.0, 0.0, 0.0, 0.0, 0.1 };
					pnlFieldsLayout.rowHeights = new int[] { 7, 7, 7, 7, 20, 20 };
					pnlFieldsLayout.columnWeights = new double[] { 0.0, 0.0, 0.1 };
					pnlFieldsLayout.columnWidths = new int[] { 80, 127, 20 };
					pnlFields.setLayout(pnlFieldsLayout);
					pnlFields.setOpaque(false);

					{
						lblUlaz = new JLabel();
						pnlFields.add(lblUlaz, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 10, 3, 0), 0, 0));
						lblUlaz.setName("lblUlaz");
						lblUlaz.setFont(new java.awt.Font("SansSerif", java.awt.Font.BOLD, 14));
					}
					{
						// The three totals fields are created by the statement table from
						// expressions and are filled each time table.calculateFields runs. The
						// balance field below combines the same two terms as a difference.
						dfUlaz = table.createExpresionField("$2$");
						pnlFields.add(dfUlaz, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 3, 0), 0, 0));
						dfUlaz.setFocusable(false);
						dfUlaz.setEditable(false);
						dfUlaz.setFont(new java.awt.Font("SansSerif", java.awt.Font.BOLD, 14));
						dfUlaz.setForeground(Color.BLUE);
					}
					{
						lblIzlaz = new JLabel();
						pnlFields.add(lblIzlaz, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 10, 3, 0), 0, 0));
						lblIzlaz.setName("lblIzlaz");
					}
					{
						dfIzlaz = table.createExpresionField("$3$");
						pnlFields.add(dfIzlaz, new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 3, 0), 0, 0));
						dfIzlaz.setFocusable(false);
						dfIzlaz.setEditable(false);
						dfIzlaz.setFont(new java.awt.Font("SansSerif", java.awt.Font.BOLD, 14));
						dfIzlaz.setForeground(Color.BLUE);
					}
					{
						lblStanje = new JLabel();
						pnlFields.add(lblStanje, new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 10, 3, 0), 0, 0));
						lblStanje.setName("lblStanje");
					}
					{
						dfStanje = table.createExpresionField("$2$-$3$");
						pnlFields.add(dfStanje, new GridBagConstraints(1, 4, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
						dfStanje.setFocusable(false);
						dfStanje.setEditable(false);
						dfStanje.setFont(new java.awt.Font("SansSerif", java.awt.Font.BOLD, 14));
						dfStanje.setForeground(Color.RED);
					}

				}

			}

			{
				statusBar = new PzStatusBar();
				getContentPane().add(statusBar, BorderLayout.SOUTH);
				{
					lblUkupnoNaloga = new JLabel("  Ukupno izvoda:");
					statusBar.add(lblUkupnoNaloga);
				}
				{
					numUkupnoNaloga = new JLabel();
					statusBar.add(numUkupnoNaloga);
				}
			}

			// pack lays out the components, and setSize then replaces the packed size with 870 by
			// 639. The minimum size keeps the height at 639 and allows the width to shrink to 370.
			this.pack();
			this.setSize(870, 639);
			this.setMinimumSize(new Dimension(370, 639));
			// Fills component properties, such as the texts of the labels named above with
			// setName, from the application resource map for this class.
			Application.getInstance().getContext().getResourceMap(getClass()).injectComponents(getContentPane());

		} catch (Exception e) {

			// Any exception raised while building, including the row-index parse above, goes to
			// the handler with this dialog as the parent.
			PzMysqlExceptionHandler.handle(this, e);
		}
	}

	/**
	 * Needs racun and em to be set; loads the statements for racun's account number. It installs a
	 * new Enter action on each call and then queues a refresh of the count and totals.
	 */
	private void setTableData() {
		table.setData(Tools.getIzvod(em, racun.getBrRacuna()), Izvodbanke.class);

		table.calculateFields();
		this.table.setEnterAction(new AbstractAction() {
			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent e) {
				try {
					Izvodbanke selectedEntity = (Izvodbanke) table.getSelectedEntity();
					// The selected statement and the chosen account go into the session before
					// PzDialogIzradaNaloga opens.
					getSession().putParameter("izvod", table.getSelectedEntity());
					getSession().putParameter("racun", racun);
					showDialog(PzDialogIzradaNaloga.class);
					// Queued after showDialog returns. The selected row is redrawn from its entity
					// through a row-updated event on the model index, which is converted because
					// the view may be sorted. A row of -1 means nothing is selected, and nothing
					// is fired.
					SwingUtilities.invokeLater(new Runnable() {

						@Override
						public void run() {
							int row = table.getSelectedRow();
							if (row >= 0) {
								row = table.convertRowIndexToModel(row);
								((PzTableModel) table.getModel()).fireTableRowsUpdated(row, row);
							}

						}
					});

				} catch (Exception e1) {

					PzMysqlExceptionHandler.handle(PzDialogRegistrovanjeIzvoda.this, e1);

				}
			}
		});

		refresh();

	}

	@Override
	public void actionPerformed(ActionEvent e) {

	}

	/**
	 * Requires a chosen account and a Yes answer. The dialog gets the statement table, update set
	 * to false and the account, and the count and totals are refreshed afterwards.
	 */
	protected void actionPerformedicnNovNalog(ActionEvent evt) {

		if (racun == null) {
			PzSwingUtility.showErrorMessage(this, "Izaberite tekući račun.");
			return;
		}

		int option = JOptionPane.showConfirmDialog(this, "Otvarate novi izvod?", "Otvaranje novog izvoda", JOptionPane.YES_NO_OPTION);
		if (option != JOptionPane.YES_OPTION) {
			return;
		}

		getSession().putParameter("tabela", table);
		getSession().putParameter("update", false);
		getSession().putParameter("racun", racun);
		showDialog(PzDialogNoviNalog.class);
		refresh();

	}

	protected void actionPerformedicnIzmenaNaloga(ActionEvent evt) {
		// With an empty statement table nothing happens.
		if (table.getRowCount() == 0) {

		} else {

			// Opens the same dialog as the new-statement action, with update set to true.
			getSession().putParameter("update", true);
			getSession().putParameter("tabela", table);
			getSession().putParameter("racun", racun);
			showDialog(PzDialogNoviNalog.class);
			refresh();

		}
	}

	/**
	 * Deferred to the event queue so it runs after pending events. It sets the status bar count to
	 * the table's row count and recalculates the totals fields.
	 */
	private void refresh() {
		SwingUtilities.invokeLater(new Runnable() {

			@Override
			public void run() {
				numUkupnoNaloga.setText(table.getRowCount() + "");
				table.calculateFields();

			}
		});

	}
}

/*
 * Lists the logged-in user's repro-material receipts (Kalkulacija rows) in a table and lets the
 * user open, add or delete them through toolbar icons and keyboard keys. Both main constructors
 * build the components in initGUI before initTable fills the table, because initTable puts the
 * table into scrollPane. Opening or adding a receipt passes an update flag, the table and the
 * parameter string through the session, shows PzDialogIzradaPrijemnice, and then refresh recounts
 * the rows. getPrijemnicaUPripermi reuses the dialog as a modal picker that returns the row chosen
 * with Enter.
 */
package rs.evvinor.proizvodnja.gui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

import rs.evvinor.db.PZDBF;
import rs.evvinor.db.entity.Kalkulacija;
import rs.evvinor.globals.TipDokumentConfig;
import rs.evvinor.proizvodnja.PzExtensionLoader;
import rs.evvinor.proizvodnja.gui.prijemnice.PzDialogIzradaPrijemnice;
import rs.evvinor.proizvodnja.util.ProizvodnjaGradientUtil;
import rs.evvinor.swing.PzComponentGroup;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.PzStatusBar;
import rs.evvinor.swing.PzTable;
import rs.evvinor.swing.PzToolBarIcon;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;
import rs.evvinor.util.PzMagacinUtil;

public class PzDialogPrijemnica extends PzDialog {

	private static final long		serialVersionUID			= 1L;
	private static final String		RESTORAN					= "restoran";
	/**
	 * Carries the row picked in getPrijemnicaUPripermi from the Enter action to the code after the
	 * modal dialog closes; because it is static, it is cleared after each read so a later call
	 * cannot return an old pick.
	 */
	protected static Kalkulacija	selected;

	private JToolBar			toolbar;
	private PzToolBarIcon		icnBrisanje;
	private PzToolBarIcon		icnIzmena;
	private PzToolBarIcon		icnDodavanje;
	private JScrollPane			scrollPane;
	private PzTable				table;
	private PzPanel				tablePanel;
	private PzComponentGroup	kIcnGroup;
	private PzPanel				mainPanel;
	private PzStatusBar			statusBar;
	private final JLabel		jlStatusBar					= new JLabel();
	private final JLabel		brDok						= new JLabel();

	/**
	 * Passed on to PzDialogIzradaPrijemnice under the session key "parameter"; only the JFrame
	 * constructor sets it, so the PzDialog constructor leaves it null.
	 */
	private String				parameter;

	public PzDialogPrijemnica(JFrame frame, String parameter) {
		super(frame);
		this.parameter = parameter;
		initGUI();
		initTable();
	}

	public PzDialogPrijemnica(PzDialog parent) {
		super(parent);
		initGUI();
		initTable();
	}

	private void initTable() {
		// Loads documents of the PRIJEMNICA_REPRO type for the logged-in user, and each row maps
		// to a Kalkulacija.
		table = new PzTable(PZDBF.getDokumenti(PzExtensionLoader.getLoggedUser(), "Kalkulacija", 0, 0, TipDokumentConfig.get().PRIJEMNICA_REPRO), Kalkulacija.class);
		// Enter opens the selected receipt for editing, using the same session keys as the
		// toolbar; with no row selected it does nothing.
		table.setEnterAction(new AbstractAction() {

			@Override
			public void actionPerformed(ActionEvent e) {
				if (table.getSelectedRow() == -1) {
					return;
				}
				getSession().putParameter("update", true);
				getSession().putParameter("table", table);
				getSession().putParameter("parameter", parameter);
				PzDialogPrijemnica.this.showDialog(PzDialogIzradaPrijemnice.class);
				refresh();
			}
		});
		setTitle(new StringBuilder("Prijemnice repromaterijala u pripremi za korisnika ").append(PzExtensionLoader.getLoggedUser().getFullName()).toString());
		scrollPane.setViewportView(table);
		// Preselects the first row so Enter has a target; an empty table stays without a
		// selection.
		if (table.getRowCount() >= 1)
			table.setRowSelectionInterval(0, 0);
		refresh();
	}

	private void initGUI() {
		try {
			{
				mainPanel = new PzPanel();
				mainPanel.setLayout(new BorderLayout());
				getContentPane().add(mainPanel);
				{
					toolbar = new JToolBar();
					toolbar.setOpaque(false);
					toolbar.setFloatable(false);
					FlowLayout toolbarLayout = new FlowLayout();
					toolbar.setLayout(toolbarLayout);
					toolbarLayout.setAlignment(FlowLayout.LEFT);
					mainPanel.add(toolbar, "North");
					{
						kIcnGroup = new PzComponentGroup();
						{
							icnIzmena = new PzToolBarIcon();
							kIcnGroup.add(icnIzmena);
							toolbar.add(icnIzmena);
							icnIzmena.setText("Ulaz u|prijemnicu|(Enter)");
							icnIzmena.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/proizvodnja/resource/img/document_into.png")));
							icnIzmena.setActionCommand("update");
							icnIzmena.addActionListener(this);
						}
						{
							icnDodavanje = new PzToolBarIcon();
							kIcnGroup.add(icnDodavanje);
							toolbar.add(icnDodavanje);
							icnDodavanje.setText("Nova|prijemnica|(Insert)");
							icnDodavanje.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/proizvodnja/resource/img/document_add.png")));
							icnDodavanje.addActionListener(this);
							icnDodavanje.setActionCommand("insert");
							icnDodavanje.setShortcut("insert");
						}
						{
							icnBrisanje = new PzToolBarIcon();
							kIcnGroup.add(icnBrisanje);
							toolbar.add(icnBrisanje);
							icnBrisanje.setText("Brisanje|prijemnice|(Delete)");
							icnBrisanje.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/proizvodnja/resource/img/document_delete.png")));
							icnBrisanje.addActionListener(this);
							icnBrisanje.setActionCommand("delete");
							icnBrisanje.setShortcut("delete");
						}
					}
				}
				{
					tablePanel = new PzPanel();
					tablePanel.setOpaque(false);
					GridBagLayout mainPanelLayout = new GridBagLayout();
					mainPanel.add(tablePanel, "Center");
					// Four equal rows and columns; the scroll pane spans all of them, so it fills
					// the panel apart from the 10-pixel insets.
					mainPanelLayout.rowWeights = new double[] { 0.1, 0.1, 0.1, 0.1 };
					mainPanelLayout.rowHeights = new int[] { 7, 7, 7, 7 };
					mainPanelLayout.columnWeights = new double[] { 0.1, 0.1, 0.1, 0.1 };
					mainPanelLayout.columnWidths = new int[] { 7, 7, 7, 7 };
					tablePanel.setLayout(mainPanelLayout);
					{
						scrollPane = new JScrollPane();
						tablePanel.add(scrollPane, new GridBagConstraints(0, 0, 4, 4, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(10, 10, 10, 10), 0, 0));
					}
				}
				{
					statusBar = new PzStatusBar();
					mainPanel.add(statusBar, BorderLayout.SOUTH);
					{
						statusBar.add(jlStatusBar);
						jlStatusBar.setText("  Broj dokumenata");
					}
					{
						statusBar.add(brDok);
						brDok.setFocusable(false);
						brDok.setOpaque(false);
					}
				}
			}
			pack();
			// Applied after pack, so the dialog cannot be smaller than 800 by 600 even if the
			// packed size is smaller.
			this.setMinimumSize(new Dimension(800, 600));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes the row count into the status bar, queued with invokeLater so it runs on the Swing
	 * event thread after the current event.
	 */
	private void refresh() {
		SwingUtilities.invokeLater(new Runnable() {

			@Override
			public void run() {
				brDok.setText(new StringBuilder(String.valueOf(table.getRowCount())).toString());
			}
		});
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		try {
			String actionCommand = ((PzToolBarIcon) e.getSource()).getActionCommand();
			if (actionCommand.equals("delete")) {
				Kalkulacija k = (Kalkulacija) table.getSelectedEntity();
				// a receipt whose goods packing has already started must not be deleted
				if (k != null && k.getDokument().getNalogprijems() != null && k.getDokument().getNalogprijems().size() > 0 && k.getDokument().getNalogprijems().get(0).getStatus() != PzMagacinUtil.STATUS_POSLAT) {
					JOptionPane.showMessageDialog(this, "Ne možete obrisati prijemnicu jer je pakovanje robe otpočelo!", "Obaveštenje", JOptionPane.INFORMATION_MESSAGE);
					return;
				}
				// Reached when nothing is selected, when the document has no nalogprijem entries,
				// or when the first entry is still STATUS_POSLAT; only that first entry is
				// checked.
				table.removeSelectedEntity(true, true);
				refresh();
				return;
			}
			// Any command other than delete or update, which here means insert, opens the child
			// dialog with update false.
			boolean izmena = false;
			if (actionCommand.equals("update")) {
				if (table.getSelectedEntity() == null) {
					return;
				}
				izmena = true;
			}
			// The child dialog receives the table itself, so it works on the same rows; refresh
			// then recounts them.
			getSession().putParameter("update", izmena);
			getSession().putParameter("table", table);
			getSession().putParameter("parameter", parameter);
			PzDialogPrijemnica.this.showDialog(PzDialogIzradaPrijemnice.class);
			refresh();
		} catch (Exception ex) {
			PzMysqlExceptionHandler.handle(this, ex);
		}
	}

	/**
	 * Builds the dialog under parent and replaces its Enter action with one that stores the
	 * selected row in selected and disposes the dialog. setVisible then blocks because the dialog
	 * is modal. If the dialog is closed without Enter, selected stays null and null is returned.
	 */
	public static Kalkulacija getPrijemnicaUPripermi(PzDialog parent) {
		final PzDialogPrijemnica dlg = new PzDialogPrijemnica(parent);
		if (!dlg.shouldBeShown()) {
			return null;
		}
		dlg.table.setEnterAction(new AbstractAction() {

			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent e) {
				selected = (Kalkulacija) dlg.table.getSelectedEntity();
				dlg.dispose();
			}
		});
		dlg.restoreSize();
		dlg.setModal(true);
		dlg.setVisible(true);
		Kalkulacija res = selected;
		selected = null;
		return res;
	}

	public static Object getGUIBuilderInstance() {
		return new PzDialogPrijemnica(Boolean.FALSE);
	}

	/**
	 * Creates no components, so every field stays null; getGUIBuilderInstance is its only caller
	 * shown.
	 */
	public PzDialogPrijemnica(Boolean initGUI) {
	}

	/**
	 * Turns on the production gradient and stores it in the session under "gradient", the key that
	 * PzDialogRadniNalozi.shouldBeShown reads; always returns true.
	 */
	public boolean shouldBeShown() {
		mainPanel.setPaintGradient(true);
		mainPanel.setGradient(ProizvodnjaGradientUtil.PROIZVODNJA_GRADIENT);
		getSession().putParameter("gradient", ProizvodnjaGradientUtil.PROIZVODNJA_GRADIENT);
		return true;
	}
}

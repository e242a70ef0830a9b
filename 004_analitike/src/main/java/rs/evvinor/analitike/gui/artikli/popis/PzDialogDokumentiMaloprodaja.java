/*
 * Shows the Popis records that DBF.getPopisMaloprodaja returns for the logged-in user and a
 * parameter string, and lets the user add, edit or delete them from a toolbar. The constructors
 * that take a parameter build the widgets in initGUI and then fill the table in postInit, which
 * must come second because it puts the table into the scroll pane that initGUI creates. Every
 * toolbar click reaches actionPerformed, which either deletes the selected record in a JPA
 * transaction or opens PzDialogPopisMaloprodaja and reloads the table. getPopisUVProdavnicama
 * reuses the dialog as a modal picker and hands the chosen record back through the static field
 * selected.
 */
package rs.evvinor.analitike.gui.artikli.popis;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.persistence.EntityManager;
import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

import rs.evvinor.analitike.PzExtensionLoader;
import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.entity.Opstidokument;
import rs.evvinor.db.entity.Popis;
import rs.evvinor.swing.PzComponentGroup;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.PzStatusBar;
import rs.evvinor.swing.PzTable;
import rs.evvinor.swing.PzToolBarIcon;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;
import rs.evvinor.swing.util.PzSwingUtility;

public class PzDialogDokumentiMaloprodaja extends PzDialog {

	private static final long serialVersionUID = 1L;

	/**
	 * Shared by all instances: the Enter action installed by getPopisUVProdavnicama writes the
	 * chosen row here, and that method reads it and resets it to null after the modal dialog
	 * closes.
	 */
	protected static Popis selected;

	private JToolBar toolbar;
	private PzToolBarIcon icnBrisanjeKalkulacije;
	private PzToolBarIcon icnIzmenaKalk;
	private PzToolBarIcon icnDodKalk;
	private javax.swing.JScrollPane scrollPane;
	private PzTable table;

	private PzPanel mainPanel;
	private PzComponentGroup kIcnGroup;

	/**
	 * Set and read only inside the delete branch of actionPerformed.
	 */
	private Popis popisBrisanje;

	private String parameter;

	private PzStatusBar statusBar;
	private final JLabel jlStatusBar = new JLabel();
	private final JLabel brDok = new JLabel();

	public static void main(String[] args) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				JFrame frame = new JFrame();
				PzDialogDokumentiMaloprodaja inst = new PzDialogDokumentiMaloprodaja(frame);
				inst.setVisible(true);
			}
		});
	}

	/**
	 * Builds the widgets only; no table is created or loaded because postInit is not called.
	 */
	public PzDialogDokumentiMaloprodaja(JFrame frame) {
		super(frame);

		initGUI();
	}

	public PzDialogDokumentiMaloprodaja(JFrame frame, String parameter) {
		super(frame);
		this.parameter = parameter;
		initGUI();
		postInit();
	}

	public PzDialogDokumentiMaloprodaja(PzDialog dialog, String parameter) {
		super(dialog);
		this.parameter = parameter;
		initGUI();
		postInit();
	}

	/**
	 * Pressing Enter on a row opens PzDialogPopisMaloprodaja for that row; the row count shown in
	 * the status bar is set once here.
	 */
	private void postInit() {
		table = new PzTable(
				DBF.getPopisMaloprodaja(
						PzExtensionLoader.getLoggedUser(), parameter, 0, 0, "POPIS"),Popis.class);
		table.setEnterAction(new javax.swing.AbstractAction() {

			@Override
			public void actionPerformed(java.awt.event.ActionEvent e) {
				showDialog(PzDialogPopisMaloprodaja.class, true, table,
						table.getSelectedEntity());
			}
		});
		scrollPane.setViewportView(table);
		brDok.setText("" + table.getRowCount());
	}

	private void initGUI() {
		try {
			this.setTitle("Popisi u pripremi za korisnika "
					+ PzExtensionLoader.getLoggedUser().getPzusername() + " ("
					+ PzExtensionLoader.getLoggedUser().getIme() + " "
					+ PzExtensionLoader.getLoggedUser().getPrezime() + ")");
			{

				mainPanel = new PzPanel();
				mainPanel.setPaintGradient(true);
				GridBagLayout mainPanelLayout = new GridBagLayout();
				getContentPane().add(mainPanel, BorderLayout.CENTER);
				// Row 0 holds the toolbar and has weight 0, so extra height goes to rows 1 to 3,
				// which the scroll pane spans together.
				mainPanelLayout.rowWeights = new double[] { 0.0, 0.1, 0.1, 0.1 };
				mainPanelLayout.rowHeights = new int[] { 106, 7, 7, 7 };
				mainPanelLayout.columnWeights = new double[] { 0.1, 0.1, 0.1,
						0.1 };
				mainPanelLayout.columnWidths = new int[] { 7, 7, 7, 7 };
				mainPanel.setLayout(mainPanelLayout);
				{
					scrollPane = new javax.swing.JScrollPane();
					// Starts at column 0, row 1, spans four columns and three rows, and fills both
					// directions inside a 10-pixel margin.
					mainPanel.add(scrollPane, new GridBagConstraints(0, 1, 4,
							3, 0.0, 0.0, GridBagConstraints.CENTER,
							GridBagConstraints.BOTH,
							new Insets(10, 10, 10, 10), 0, 0));
				}
				{
					toolbar = new JToolBar();
					mainPanel.add(toolbar, new GridBagConstraints(0, 0, 4, 1,
							0.0, 0.0, GridBagConstraints.CENTER,
							GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0,
							0));
					{
						FlowLayout toolbarLayout = new FlowLayout();
						toolbar.setLayout(toolbarLayout);
						toolbarLayout.setAlignment(FlowLayout.LEFT);
						kIcnGroup = new PzComponentGroup();

						toolbar.setOpaque(false);
						icnDodKalk = new PzToolBarIcon();
						kIcnGroup.add(icnDodKalk);
						toolbar.add(icnDodKalk);
						icnDodKalk.setText("Novi popis|(ins)");
						icnDodKalk
								.setIcon(new ImageIcon(
										getClass()
												.getClassLoader()
												.getResource(
														"rs/evvinor/analitike/resource/img/document_add.png")));
						// All three icons send clicks to this dialog's actionPerformed, which
						// tells them apart by the action command set on each.
						icnDodKalk.addActionListener(this);
						icnDodKalk.setActionCommand("insert_popis");
						icnDodKalk.setShortcut("insert");
					}
					{
						icnIzmenaKalk = new PzToolBarIcon();
						kIcnGroup.add(icnIzmenaKalk);
						toolbar.add(icnIzmenaKalk);
						icnIzmenaKalk.setText("Izmena popisa|(f3)");
						icnIzmenaKalk
								.setIcon(new ImageIcon(
										getClass()
												.getClassLoader()
												.getResource(
														"rs/evvinor/analitike/resource/img/document_edit.png")));

						icnIzmenaKalk.setActionCommand("update_popis");
						icnIzmenaKalk.addActionListener(this);
						icnIzmenaKalk.setShortcut("f3");
					}
					{
						icnBrisanjeKalkulacije = new PzToolBarIcon();
						kIcnGroup.add(icnBrisanjeKalkulacije);
						toolbar.add(icnBrisanjeKalkulacije);
						icnBrisanjeKalkulacije.setText("Brisanje popisa |(del)");
						icnBrisanjeKalkulacije
								.setIcon(new ImageIcon(
										getClass()
												.getClassLoader()
												.getResource(
														"rs/evvinor/analitike/resource/img/document_delete.png")));
						icnBrisanjeKalkulacije.addActionListener(this);
						icnBrisanjeKalkulacije.setActionCommand("delete_popis");
						icnBrisanjeKalkulacije.setShortcut("delete");
					}
				}
			}
			{
				statusBar = new PzStatusBar();
				getContentPane().add(statusBar, BorderLayout.SOUTH);
				statusBar.add(jlStatusBar);
				jlStatusBar.setText("  Broj dokumenata: ");
				statusBar.add(brDok);
				brDok.setFocusable(false);
				brDok.setOpaque(false);
			}

			// pack lays the components out first, then the fixed 989 by 666 size replaces the
			// packed size and also becomes the minimum.
			pack();
			this.setSize(989, 666);
			this.setMinimumSize(new Dimension(989, 666));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// The cast relies on the source being a PzToolBarIcon, which holds for the three icons
		// that register this listener.
		String actionCommand = (((PzToolBarIcon) e.getSource())
				.getActionCommand());
		boolean izmena = false;

		// Insert needs no setup: it falls through to the shared showDialog call with izmena false,
		// while update only sets izmena to true.
		if (actionCommand.equals("insert_popis")) {
		} else if (actionCommand.equals("update_popis")) {
			izmena = true;
		} else if (actionCommand.equals("delete_popis")) {

			popisBrisanje = (Popis) table.getSelectedEntity();
			if (popisBrisanje == null) {
				JOptionPane.showMessageDialog(SwingUtilities.getRoot(this),
						"Niste odabrali popis za brisanje.", "Obaveštenje",
						JOptionPane.INFORMATION_MESSAGE);
				return;
			}
			int rez = PzSwingUtility.daNeDijalog(this, "Da li ste sigurni?",
					"Brisanje", null, true);

			// Only YES_OPTION goes on to delete; any other answer cancels.
			if (rez != JOptionPane.YES_OPTION) {
				return;
			}

			// The entity removed is the Opstidokument whose id equals the Popis's idDok, and the
			// table row is dropped only after the commit succeeds.
			EntityManager em = PzEntityManager.getEm();
			try {
				em.getTransaction().begin();
				em.remove(em.find(Opstidokument.class,
						popisBrisanje.getIdDok()));
				em.getTransaction().commit();
				table.removeSelectedEntity(false, false);
				return;
			} catch (Exception e1) {
				// Rollback happens only if the transaction is still active, since a failed commit
				// may already have ended it.
				if (em.getTransaction().isActive())
					em.getTransaction().rollback();
				PzMysqlExceptionHandler.handle(this, e1);
				return;
			} finally {
				// Runs on both return paths, so the entity manager is closed after success or
				// failure.
				em.close();
			}
		}
		// Reached only for insert and update, passing izmena to tell the two apart and no entity,
		// then refreshData reloads the rows.
		showDialog(PzDialogPopisMaloprodaja.class, izmena, table,
				null);
		table.refreshData();
	}

	/**
	 * Removes the selected row from the table only, with the same flags as after a successful
	 * delete.
	 */
	public void finish() {
		table.removeSelectedEntity(false, false);
	}

	/**
	 * Returns null at once if shouldBeShown is false. Otherwise setVisible(true) on the modal
	 * dialog blocks until dispose, so reading selected afterwards sees what the Enter action
	 * stored. For example, Enter on a row sets selected and disposes, the method returns that row,
	 * and selected is cleared so a later call that closes without a choice returns null.
	 */
	public static Popis getPopisUVProdavnicama(PzDialog parent,
			String parameter) {
		final PzDialogDokumentiMaloprodaja dlg = new PzDialogDokumentiMaloprodaja(
				parent, parameter);

		if (!dlg.shouldBeShown()) {
			return null;
		}

		// Replaces the Enter action set in postInit, so Enter here picks the row instead of
		// opening it for editing.
		dlg.table.setEnterAction(new AbstractAction() {
			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent e) {
				selected = (Popis) dlg.table.getSelectedEntity();
				dlg.dispose();
			}
		});

		dlg.restoreSize();
		dlg.setModal(true);
		dlg.setVisible(true);
		Popis res = selected;

		selected = null;
		return res;
	}
}

/*
 * Shows the logged-in user's inventory lists (Popis) in a table and lets the user add, edit,
 * delete or merge them, or pick one. The table rows come from DBF.getPopis, filtered by the logged
 * user and the parameter string. Each toolbar icon sends its action command to actionPerformed,
 * which branches on that string. Add and edit put "update" and "tabela" into the session and open
 * PzDialogPopis. Delete and merge write through JPA transactions, and getPopis reuses the same
 * dialog modally as a picker that returns the row chosen with Enter.
 */
package rs.evvinor.analitike.gui.artikli.popis;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.persistence.EntityManager;
import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

import rs.evvinor.analitike.PzExtensionLoader;
import rs.evvinor.db.PzDokumentManager;
import rs.evvinor.db.PzEntity;
import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.PzEntityManagerFactory;
import rs.evvinor.db.entity.Popis;
import rs.evvinor.db.entity.Radnajedinica;
import rs.evvinor.sifarnici.gui.PzDialogRJ;
import rs.evvinor.swing.PzComponentGroup;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.PzStatusBar;
import rs.evvinor.swing.PzTable;
import rs.evvinor.swing.PzToolBarIcon;
import rs.evvinor.swing.PzWorkerDialog;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;
import rs.evvinor.swing.util.PzSwingUtility;

public class PzDialogDokumenti extends PzDialog {
	private static final long serialVersionUID = 1L;

	/**
	 * Passes the row picked with Enter from the picker's action back to getPopis. It is static, so
	 * every instance shares it, and getPopis resets it to null after reading so the next call
	 * cannot return an old pick.
	 */
	protected static Popis selected;

	private JToolBar toolbar;
	private PzToolBarIcon icnBrisanjeKalkulacije;
	private PzToolBarIcon icnIzmenaKalk;
	private PzToolBarIcon icnDodKalk;
	private JScrollPane scrollPane;

	private PzTable table;
	private PzPanel mainPanel;
	private PzComponentGroup kIcnGroup;
	private Popis popisBrisanje;
	/**
	 * Filter handed to DBF.getPopis; it stays null for the frame-only constructor, which never
	 * loads the table.
	 */
	private String parameter;
	private PzStatusBar statusBar;
	private final JLabel jlStatusBar = new JLabel();
	private final JLabel brDok = new JLabel();
	private PzToolBarIcon icnSpoji;

	/**
	 * Starts the dialog on the event thread with a blank frame; this constructor skips postInit,
	 * so no table is loaded.
	 */
	public static void main(String[] args) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				JFrame frame = new JFrame();
				PzDialogDokumenti inst = new PzDialogDokumenti(frame);
				inst.setVisible(true);
			}
		});
	}

	/**
	 * Builds only the window; the table is not created or filled here.
	 */
	public PzDialogDokumenti(JFrame frame) {
		super(frame);
		initGUI();
	}

	public PzDialogDokumenti(PzDialog dialog, String parameter) {
		super(dialog);
		this.parameter = parameter;
		initGUI();
		postInit();
	}

	public PzDialogDokumenti(JFrame frame, String parameter) {
		super(frame);
		this.parameter = parameter;
		initGUI();
		postInit();
	}

	/**
	 * Must run after initGUI, because it puts the new table into the scrollPane that initGUI
	 * creates. Enter opens the selected row for editing, just as the "update_popis" icon does.
	 */
	private void postInit() {
		table = new PzTable(DBF.getPopis(PzExtensionLoader.getLoggedUser(), parameter, 0, 0, "POPIS"),
				Popis.class);
		table.setEnterAction(new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				// getSelectedRow returns -1 with no selection; Enter then does nothing.
				if (table.getSelectedRow() == -1)
					return;

				getSession().putParameter("update", true);
				getSession().putParameter("tabela", table);
				showDialog(PzDialogPopis.class);
			}
		});
		scrollPane.setViewportView(table);
		refresh();
	}

	/**
	 * Posted with invokeLater, so the row count is read after the current event has finished
	 * changing the table.
	 */
	private void refresh() {

		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				brDok.setText(table.getRowCount() + "");
			}
		});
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

				// Row 0 holds the toolbar at a fixed 98 px with weight 0; rows 1 to 3 share the
				// extra height, and the scroll pane spans them across all four columns.
				mainPanelLayout.rowWeights = new double[] { 0.0, 0.1, 0.1, 0.1 };
				mainPanelLayout.rowHeights = new int[] { 98, 7, 7, 7 };
				mainPanelLayout.columnWeights = new double[] { 0.1, 0.1, 0.1, 0.1 };
				mainPanelLayout.columnWidths = new int[] { 7, 7, 7, 7 };
				mainPanel.setLayout(mainPanelLayout);
				{
					scrollPane = new JScrollPane();
					mainPanel.add(scrollPane, new GridBagConstraints(0, 1, 4, 3, 0.0, 0.0,
							GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(10, 10,
									10, 10), 0, 0));

				}

				{
					toolbar = new JToolBar();
					mainPanel.add(toolbar, new GridBagConstraints(0, 0, 4, 1, 0.0, 0.0,
							GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0,
									0), 0, 0));
					FlowLayout toolbarLayout = new FlowLayout();
					toolbar.setLayout(toolbarLayout);
					toolbarLayout.setAlignment(FlowLayout.LEFT);
					kIcnGroup = new PzComponentGroup();
					toolbar.setOpaque(false);

					// Each icon registers this dialog as its listener; its action command must
					// match a branch in actionPerformed, or the click only reloads the table.
					icnDodKalk = new PzToolBarIcon();
					kIcnGroup.add(icnDodKalk);
					toolbar.add(icnDodKalk);
					icnDodKalk.setText("Novi popis|(ins)");
					icnDodKalk.setIcon(new ImageIcon(getClass().getClassLoader().getResource(
							"rs/evvinor/analitike/resource/img/document_add.png")));
					icnDodKalk.addActionListener(PzDialogDokumenti.this);
					icnDodKalk.setActionCommand("insert_popis");
					icnDodKalk.setShortcut("insert");
					icnIzmenaKalk = new PzToolBarIcon();
					kIcnGroup.add(icnIzmenaKalk);
					toolbar.add(icnIzmenaKalk);
					icnIzmenaKalk.setText("Izmena popisa|(f3)");
					icnIzmenaKalk.setIcon(new ImageIcon(getClass().getClassLoader().getResource(
							"rs/evvinor/analitike/resource/img/document_edit.png")));
					icnIzmenaKalk.setActionCommand("update_popis");
					icnIzmenaKalk.addActionListener(PzDialogDokumenti.this);
					icnIzmenaKalk.setShortcut("f3");

					icnBrisanjeKalkulacije = new PzToolBarIcon();
					kIcnGroup.add(icnBrisanjeKalkulacije);
					toolbar.add(icnBrisanjeKalkulacije);
					icnBrisanjeKalkulacije.setText("Brisanje popisa |(del)");
					icnBrisanjeKalkulacije.setIcon(new ImageIcon(getClass().getClassLoader()
							.getResource("rs/evvinor/analitike/resource/img/document_delete.png")));
					icnBrisanjeKalkulacije.addActionListener(PzDialogDokumenti.this);
					icnBrisanjeKalkulacije.setActionCommand("delete_popis");
					icnBrisanjeKalkulacije.setShortcut("delete");
					// The merge icon has no shortcut and reuses the edit image.
					icnSpoji = new PzToolBarIcon();
					kIcnGroup.add(icnSpoji);
					toolbar.add(icnSpoji);
					icnSpoji.setText("Spoji popise");
					icnSpoji.setIcon(new ImageIcon(getClass().getClassLoader().getResource(
							"rs/evvinor/analitike/resource/img/document_edit.png")));
					icnSpoji.addActionListener(PzDialogDokumenti.this);
					icnSpoji.setActionCommand("spoji");
				}
			}

			statusBar = new PzStatusBar();
			getContentPane().add(statusBar, BorderLayout.SOUTH);
			statusBar.add(jlStatusBar);
			jlStatusBar.setText("  Broj dokumenata");
			statusBar.add(brDok);
			brDok.setFocusable(false);
			brDok.setOpaque(false);

			this.setSize(985, 665);
			this.setMinimumSize(new Dimension(985, 665));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void actionPerformed(ActionEvent e) {
		// The cast holds because only the toolbar icons register this dialog as a listener.
		String actionCommand = ((PzToolBarIcon) e.getSource()).getActionCommand();
		if (actionCommand.equals("insert_popis")) {
			// "update" false means a new list and true means editing; the table goes along in the
			// session as "tabela".
			getSession().putParameter("update", false);
			getSession().putParameter("tabela", table);
			showDialog(PzDialogPopis.class);
		} else if (actionCommand.equals("update_popis")) {
			getSession().putParameter("update", true);
			getSession().putParameter("tabela", table);
			showDialog(PzDialogPopis.class);
		} else if (actionCommand.equals("delete_popis")) {

			// Null when no row is selected; the user is told so and nothing is deleted.
			popisBrisanje = (Popis) table.getSelectedEntity();
			if (popisBrisanje == null) {
				JOptionPane.showMessageDialog(SwingUtilities.getRoot(this),
						"Niste odabrali popis za brisanje.", "Obaveštenje",
						JOptionPane.INFORMATION_MESSAGE);
				return;
			}
			// Any answer other than YES_OPTION cancels the delete.
			int rez = PzSwingUtility.daNeDijalog(this, "Da li ste sigurni?", "Brisanje", null,
					true);
			if (rez != JOptionPane.YES_OPTION)
				return;
			EntityManager em = PzEntityManager.getEm();
			try {
				em.getTransaction().begin();
				PzDokumentManager.getInstance().deleteDokument(popisBrisanje, null, em);
				em.getTransaction().commit();
				// After a commit, the row is removed from the table without a reload, and the
				// method returns early, skipping the refreshData at the end.
				table.removeSelectedEntity(false, false);
				refresh();
				return;
			} catch (Exception e2) {
				// Rolls back only while the transaction is still open, since a failed commit may
				// already have ended it; the manager is closed in finally on both paths.
				if (em.getTransaction().isActive()) {
					em.getTransaction().rollback();
				}
				PzMysqlExceptionHandler.handle(this, e2);
			} finally {
				em.close();
			}
		} else if (actionCommand.equals("spoji")) {
			// The merge runs on a worker thread, so the reload below runs at once, before the
			// merge has finished.
			spojiPopise();

		}

		table.refreshData();
		refresh();
	}

	private void spojiPopise() {

		// Null means the unit choice was cancelled, and nothing is merged.
		final Radnajedinica rjSpoji = PzDialogRJ.getRJ(this);
		if (rjSpoji == null) {
			return;
		}
		// The status window is hidden in the worker's done, whether or not the merge succeeds.
		PzWorkerDialog.showStatus("Spajanje popisa u toku.", this);
		SwingWorker<List<Popis>, Object> sw = new SwingWorker<List<Popis>, Object>() {
			// Created on the event thread when the worker is built, used in doInBackground, and
			// closed in done.
			private EntityManager em = PzEntityManagerFactory.getInstance().createEm();

			@Override
			protected List<Popis> doInBackground() throws Exception {

				// Keeps the table rows whose unit code oznRj equals the chosen unit's, in table
				// order. The first match becomes the target. With fewer than two matches the loop
				// below does nothing, and the empty transaction still commits.
				List<Popis> listSpoji = new ArrayList<>();
				for (PzEntity e : table.getAllEntities()) {
					Popis p = (Popis) e;
					if (p.getRadnajedinica().getId().getOznRj().equals(rjSpoji.getId().getOznRj())) {
						listSpoji.add(p);
					}
				}
				em.getTransaction().begin();

				// every further popis of the unit is merged into the first one and then archived
				for (int i = 1; i < listSpoji.size(); i++) {
					// The counts of articles both inventories have are added up (before the copy below,
					// whose rows already hold their counts).
					em.createNativeQuery(
							"UPDATE Artikalopstidokument SET kolicina = kolicina + (SELECT coalesce(sum(kolicina), 0) "
									+ "FROM Artikalopstidokument a2 WHERE Artikalopstidokument.sfrProizvod = a2.sfrProizvod and a2.idDok = "
									+ listSpoji.get(i).getIdDok() + ") "
									+ "WHERE idDok = " + listSpoji.get(0).getIdDok() + " ").executeUpdate();

					// Copies only the articles the target lacks. Line numbers are shifted by
					// i*10000 so that copies from different sources do not clash: row 15 of the
					// second source (i = 2) becomes 20015.
					em.createNativeQuery(
							"INSERT INTO Artikalopstidokument (iddok, sfrproizvod, rbroj, naziv, bliziopis, jm, kolicina, cenabezporeza, procrabata, cenasaporezom, kolicinabaza, discriminator, prodcena, prosnabcena, indk, sort) "
									+ "SELECT " + listSpoji.get(0).getIdDok()
									+ ", sfrproizvod, " + i
									+ "*10000+rbroj, naziv, bliziopis, "
									+ "jm, kolicina, cenabezporeza, procrabata, cenasaporezom, kolicinabaza, discriminator, prodcena, prosnabcena, indk, sort FROM Artikalopstidokument WHERE iddok = "
									+ listSpoji.get(i).getIdDok()
									+ " and sfrProizvod not in (SELECT sfrProizvod FROM Artikalopstidokument WHERE iddok = "
									+ listSpoji.get(0).getIdDok() + ")").executeUpdate();

					// Copies tax rows only where a matching article row with the same shifted
					// number now exists in the target, so taxes of articles whose counts were
					// added to existing rows are not copied.
					em.createNativeQuery(
							"INSERT INTO Aodtaksa (iddok, sfrproizvod, rbroj, ozntargr, oznvrstatg, stopa, opis) "
									+ " SELECT "
									+ listSpoji.get(0).getIdDok()
									+ ", sfrproizvod, "
									+ i
									+ "*10000+rbroj, ozntargr, oznvrstatg, stopa, opis "
									+ "FROM Aodtaksa "
									+ "WHERE iddok = "
									+ listSpoji.get(i).getIdDok()
									+ " and exists (SELECT * FROM Artikalopstidokument a WHERE a.iddok = "
									+ listSpoji.get(0).getIdDok()
									+ " and a.sfrProizvod = Aodtaksa.sfrProizvod and a.rBroj = "
									+ i + "*10000+Aodtaksa.rbroj )").executeUpdate();

					// Marks the merged source as archived (-1) in both Opstidokument and Dokument.
					em.createNativeQuery(
							"UPDATE Opstidokument SET arhiviran = -1 WHERE iddok = "
									+ listSpoji.get(i).getIdDok()).executeUpdate();

					em.createNativeQuery(
							"UPDATE Dokument SET arhiviran = -1 WHERE iddok = "
									+ listSpoji.get(i).getIdDok()).executeUpdate();

				}

				// One commit covers every source. If any statement throws, the exception reaches
				// done through get(), and the rollback happens there.
				em.getTransaction().commit();

				return listSpoji;
			}

			// Runs on the event thread once doInBackground ends, whether it returned or threw.
			@Override
			protected void done() {
				try {
					List<Popis> listSpoji = get();
					// Starts at 1, so the target list at index 0 stays in the table and the merged
					// sources are removed.
					for (int i = 1; i < listSpoji.size(); i++) {
						table.remove(i, Popis.class, listSpoji.get(i).getIdDok(), false);
					}
					PzSwingUtility.showInformationMessage(PzDialogDokumenti.this,
							"Popisi su uspesno spojeni");
					// After a successful merge the whole dialog closes.
					dispose();
				} catch (Exception e) {
					// get() wraps a background failure; the transaction may still be open, so it
					// is rolled back before the error is shown.
					if (em.getTransaction().isActive()) {
						em.getTransaction().rollback();
					}
					PzMysqlExceptionHandler.handle(PzDialogDokumenti.this, e);
				} finally {
					em.close();
					PzWorkerDialog.hideStatus();
				}
			}
		};
		sw.execute();
	}

	/**
	 * Uses the Boolean constructor, which builds no GUI and loads no data.
	 */
	public static Object getGUIBuilderInstance() {
		return new PzDialogDokumenti(false);
	}

	/**
	 * Sets up nothing: no GUI, no table, no parameter.
	 */
	public PzDialogDokumenti(Boolean initGUI) {

	}

	/**
	 * Removes the selected row from the table without reloading from the database.
	 */
	public void finish() {
		table.removeSelectedEntity(false, false);
	}

	/**
	 * Opens the list as a modal picker. The dialog is built with its table loaded, and the Enter
	 * action is replaced so Enter records the selected row and closes the dialog instead of
	 * editing it. If shouldBeShown is false, it returns null without showing anything. setVisible
	 * blocks until dispose, and closing without Enter leaves selected null, so the call returns
	 * null.
	 */
	public static Popis getPopis(PzDialog parent, String parameter) {

		final PzDialogDokumenti dlg = new PzDialogDokumenti(parent, parameter);
		if (!dlg.shouldBeShown())
			return null;
		dlg.table.setEnterAction(new AbstractAction() {
			private static final long serialVersionUID = 1L;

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

/*
 * Lists the logged user's write-off documents that are still being prepared, in a table with
 * toolbar actions for new, edit and delete. New and edit open PzDialogOtpis through showDialog,
 * then reload the table. Delete removes the selected document in its own transaction, then drops
 * its row. The status bar shows the current row count, which refresh() updates. Only the (JFrame,
 * String) constructor creates the table that the actions and refresh() use.
 */
package rs.evvinor.analitike.gui.artikli.otpis;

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
import rs.evvinor.db.PZDBF;
import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.entity.Opstidokument;
import rs.evvinor.swing.PzComponentGroup;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.PzStatusBar;
import rs.evvinor.swing.PzTable;
import rs.evvinor.swing.PzToolBarIcon;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;
import rs.evvinor.swing.util.PzSwingUtility;

public class PzDialogDokumenti extends PzDialog {

	private static final long serialVersionUID = 1L;

	private JToolBar toolbar;
	private PzToolBarIcon icnBrisanjeKalkulacije;
	private PzToolBarIcon icnIzmenaKalk;
	private PzToolBarIcon icnDodKalk;
	private JScrollPane scrollPane;
	private PzTable table;

	private PzPanel mainPanel;


	private PzComponentGroup kIcnGroup;

	/**
	 * The document chosen for deletion, taken from the table selection when delete is pressed.
	 */
	private Opstidokument otpisBrisanje;

	// status bar
	private PzStatusBar statusBar;
	private final JLabel jlStatusBar = new JLabel();
	/**
	 * Shows the number of rows in the table; refresh() keeps it current.
	 */
	private final JLabel brDok = new JLabel();

	public static void main(String[] args) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				JFrame frame = new JFrame();
				PzDialogDokumenti inst = new PzDialogDokumenti(frame);
				inst.setVisible(true);
			}
		});
	}

	public PzDialogDokumenti(JFrame frame) {
		super(frame);
		initGUI();
	}

	public PzDialogDokumenti(JFrame frame, String parameter) {
		super(frame);
		initGUI();

		// Rows come from PZDBF.getDokumenti for the logged user, the given parameter and the type
		// "OTPIS", and each row maps to an Opstidokument.
		table = new PzTable(PZDBF.getDokumenti(PzExtensionLoader.getLoggedUser(), parameter, 0,0,"OTPIS"), Opstidokument.class);
		table.setEnterAction(new AbstractAction(){
			public void actionPerformed(ActionEvent e) {
				// Enter with no selected row does nothing; otherwise it opens the selected
				// document in PzDialogOtpis with the edit flag set.
				if(table.getSelectedRow()==-1) return;
				showDialog(PzDialogOtpis.class, true, table,table.getSelectedEntity());
			}
		});
		scrollPane.setViewportView(table);
		refresh();
	}

	/**
	 * Queued with invokeLater so the count label is set on the event thread after pending table
	 * updates; 12 rows show "12".
	 */
	private void refresh() {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				brDok.setText(table.getRowCount()+"");
			}
		});
	}

	private void initGUI() {
		try {
			
			this.setTitle("Otpisi u pripremi za korisnika "+PzExtensionLoader.getLoggedUser().getPzusername()+" (" + PzExtensionLoader.getLoggedUser().getIme() + " " + PzExtensionLoader.getLoggedUser().getPrezime() +")");
			
			mainPanel = new PzPanel();
			mainPanel.setPaintGradient(true);
			GridBagLayout mainPanelLayout = new GridBagLayout();
			getContentPane().add(mainPanel, BorderLayout.CENTER);
			mainPanelLayout.rowWeights = new double[] {0.0, 0.1, 0.1, 0.1};
			mainPanelLayout.rowHeights = new int[] {99, 7, 7, 7};
			mainPanelLayout.columnWeights = new double[] {0.1, 0.1, 0.1, 0.1};
			mainPanelLayout.columnWidths = new int[] {7, 7, 7, 7};
			mainPanel.setLayout(mainPanelLayout);
			{
				scrollPane = new JScrollPane();
				// The table area spans all four columns and rows 1 to 3 below the toolbar, with
				// 10-pixel margins.
				mainPanel.add(scrollPane, new GridBagConstraints(0, 1, 4, 3, 0.0, 0.0,
						GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(10, 10, 10, 10), 0, 0));
			}
			{
				toolbar = new JToolBar();
				mainPanel.add(toolbar, new GridBagConstraints(0, 0, 4, 1, 0.0, 0.0,
						GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
				{
					FlowLayout toolbarLayout = new FlowLayout();
					toolbar.setLayout(toolbarLayout);
					toolbarLayout.setAlignment(FlowLayout.LEFT);

					kIcnGroup = new PzComponentGroup();
					toolbar.setOpaque(false);

					icnDodKalk = new PzToolBarIcon();
					kIcnGroup.add(icnDodKalk);
					toolbar.add(icnDodKalk);
					icnDodKalk.setText("Novi otpis|(ins)");
					icnDodKalk.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/analitike/resource/img/document_add.png")));
					icnDodKalk.addActionListener(this);
					icnDodKalk.setActionCommand("insert_otpis");
					icnDodKalk.setShortcut("insert");

					icnIzmenaKalk = new PzToolBarIcon();
					kIcnGroup.add(icnIzmenaKalk);
					toolbar.add(icnIzmenaKalk);
					icnIzmenaKalk.setText("Izmena otpisa|(f3)");
					icnIzmenaKalk.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/analitike/resource/img/document_edit.png")));
					icnIzmenaKalk.setActionCommand("update_otpis");
					icnIzmenaKalk.addActionListener(this);
					icnIzmenaKalk.setShortcut("f3");

					icnBrisanjeKalkulacije = new PzToolBarIcon();
					kIcnGroup.add(icnBrisanjeKalkulacije);
					toolbar.add(icnBrisanjeKalkulacije);
					icnBrisanjeKalkulacije.setText("Brisanje otpisa |(del)");
					icnBrisanjeKalkulacije.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/analitike/resource/img/document_delete.png")));
					icnBrisanjeKalkulacije.addActionListener(this);
					icnBrisanjeKalkulacije.setActionCommand("delete_otpis");
					icnBrisanjeKalkulacije.setShortcut("delete");
				}
			}
			statusBar = new PzStatusBar();
			getContentPane().add(statusBar, BorderLayout.SOUTH);
			statusBar.add(jlStatusBar);
			jlStatusBar.setText("  Broj dokumenata");

			// labela sa brojem dokumenata
			statusBar.add(brDok);
			brDok.setFocusable(false);
			brDok.setOpaque(false);
			this.setSize(985, 665);
			this.setMinimumSize(new Dimension(985, 665));
		} catch (Exception e) {
			PzMysqlExceptionHandler.handle(this, e);
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {


		// Only the three toolbar icons register this listener, so the cast holds for every event
		// that reaches it.
		String actionCommand = ((PzToolBarIcon) e.getSource()).getActionCommand();
		boolean izmena = false;

		// Insert keeps izmena false and falls through to the shared showDialog call at the end.
		if (actionCommand.equals("insert_otpis")) {

		} else if (actionCommand.equals("update_otpis")) {
			izmena = true;
		} else if (actionCommand.equals("delete_otpis")) {
			// The EntityManager is opened before the checks, so each early return below closes it.
			EntityManager em = PzEntityManager.getEm();

			otpisBrisanje=(Opstidokument) table.getSelectedEntity();

			if(otpisBrisanje==null){
				JOptionPane.showMessageDialog(SwingUtilities.getRoot(this), "Niste odabrali otpis za brisanje.", "Obavestenje", JOptionPane.INFORMATION_MESSAGE);
				em.close();
				return;
			}
			int rez = PzSwingUtility.daNeDijalog(this, "Da li ste sigurni?", "Brisanje", null, true);
			if (rez != JOptionPane.YES_OPTION) {
				em.close();
				return;
			}

			try {
				em.getTransaction().begin();
				// em.remove only accepts an entity managed by this EntityManager, so the document
				// is looked up again by its id instead of passing the table's instance.
				em.remove(em.find(Opstidokument.class, otpisBrisanje.getIdDok()));
				em.getTransaction().commit();
				// The row leaves the table only after the delete has committed; on failure it
				// stays visible.
				table.removeSelectedEntity(false, false);
				refresh();
			} catch (Exception e1) {
				if (em.getTransaction().isActive()) {
					em.getTransaction().rollback();
				}
				PzMysqlExceptionHandler.handle(this, e1);
			} finally {
				em.close();
			}

			// Returns so a delete never opens the edit dialog or reloads the table.
			return;
		}
		// For both insert and update, the table data and the count are reloaded after showDialog
		// returns.
		showDialog(PzDialogOtpis.class, izmena, table, null);
		table.refreshData();
		refresh();
	}

	/**
	 * Creates an empty dialog with no components and no table, for a GUI builder.
	 */
	public PzDialogDokumenti(Boolean initGUI) {

	}

	/**
	 * Removes the selected row from the table only; this method makes no database call.
	 */
	public void finish(){
		table.removeSelectedEntity(false, false);
	}
}

/*
 * Shows the current user's transfers that are still in preparation in a table and offers new, edit
 * and delete actions from a toolbar. The table is filled by the constructor that takes a
 * parameter, after initGUI has created the scroll pane it goes into. New, edit and Enter open
 * PzDialogTransfer over this table. Delete removes the selected document and its rows in one
 * transaction and then drops the row from the table. The public finish method removes the selected
 * row without reloading.
 */
package rs.evvinor.analitike.gui.artikli.transfer;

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
import rs.evvinor.swing.PzTable;
import rs.evvinor.swing.PzToolBarIcon;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;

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
	 * Entity picked for deletion, read from the table selection each time delete is chosen.
	 */
	private Opstidokument transferBrisanje;
	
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
		
		// Loads only documents of type "TRANSFER" for the logged-in user, filtered by the given
		// parameter.
		table = new PzTable(PZDBF.getDokumenti(PzExtensionLoader.getLoggedUser(), parameter, (byte)0, (byte)0, "TRANSFER"), Opstidokument.class);
		table.setEnterAction(new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				// Enter with no selected row does nothing; otherwise the selected transfer opens
				// in edit mode.
				if (table.getSelectedRow() == -1)
					return;
				showDialog(PzDialogTransfer.class, true, table, table.getSelectedEntity());
			}		
		});
		// scrollPane is created in initGUI, so this must run after initGUI.
		scrollPane.setViewportView(table);
	}
	
	private void initGUI() {
		try {
			// The title names the logged-in user by username and full name.
			this.setTitle("Transfer koli\u010dina u pripremi za korisnika " + PzExtensionLoader.getLoggedUser().getPzusername() + " (" + PzExtensionLoader.getLoggedUser().getIme() + " " + PzExtensionLoader.getLoggedUser().getPrezime() + ")");
			{
				mainPanel = new PzPanel();
				mainPanel.setPaintGradient(true);
				GridBagLayout mainPanelLayout = new GridBagLayout();
				getContentPane().add(mainPanel, BorderLayout.CENTER);
				mainPanelLayout.rowWeights = new double[] {0.0, 0.1, 0.1, 0.1};
				mainPanelLayout.rowHeights = new int[] {7, 7, 7, 7};
				mainPanelLayout.columnWeights = new double[] {0.1, 0.1, 0.1, 0.1};
				mainPanelLayout.columnWidths = new int[] {7, 7, 7, 7};
				mainPanel.setLayout(mainPanelLayout);
				{
					scrollPane = new JScrollPane();
					mainPanel.add(scrollPane, new GridBagConstraints(0, 1, 4, 3, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(10, 10, 10, 10), 0, 0));
				}
				{
					toolbar = new JToolBar();
					mainPanel.add(toolbar, new GridBagConstraints(0, 0, 3, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
					FlowLayout toolbarLayout = new FlowLayout();
					toolbar.setLayout(toolbarLayout);
					toolbarLayout.setAlignment(FlowLayout.LEFT);
					kIcnGroup = new PzComponentGroup();
					toolbar.setOpaque(false);
					{
						icnDodKalk = new PzToolBarIcon();
						kIcnGroup.add(icnDodKalk);
						toolbar.add(icnDodKalk);
						icnDodKalk.setText("Novi transfer|(ins)");
						icnDodKalk.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/analitike/resource/img/document_add.png")));
						icnDodKalk.addActionListener(this);
						icnDodKalk.setActionCommand("insert_transfer");
						icnDodKalk.setShortcut("insert");
					}
					{
						icnIzmenaKalk = new PzToolBarIcon();
						kIcnGroup.add(icnIzmenaKalk);
						toolbar.add(icnIzmenaKalk);
						icnIzmenaKalk.setText("Izmena transfera|(f3)");
						icnIzmenaKalk.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/analitike/resource/img/document_edit.png")));
						icnIzmenaKalk.setActionCommand("update_transfer");
						icnIzmenaKalk.addActionListener(this);
						icnIzmenaKalk.setShortcut("f3");
					}
					{
						icnBrisanjeKalkulacije = new PzToolBarIcon();
						kIcnGroup.add(icnBrisanjeKalkulacije);
						toolbar.add(icnBrisanjeKalkulacije);
						icnBrisanjeKalkulacije.setText("Brisanje transfera |(del)");
						icnBrisanjeKalkulacije.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/analitike/resource/img/document_delete.png")));
						icnBrisanjeKalkulacije.addActionListener(this);
						icnBrisanjeKalkulacije.setActionCommand("delete_transfer");
						icnBrisanjeKalkulacije.setShortcut("delete");
					}
				}
			}
			pack();
			this.setSize(900, 768);
			this.setMinimumSize(new Dimension(900, 600));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		// Insert and update differ only in the izmena flag passed to showDialog; delete is handled
		// inline and returns before the dialog is shown.
		String actionCommand = ((PzToolBarIcon)e.getSource()).getActionCommand();
		boolean izmena = false;
		if (actionCommand.equals("insert_transfer")) 
			izmena = false;
		else if (actionCommand.equals("update_transfer")) 
			izmena = true;  
		else if (actionCommand.equals("delete_transfer")) {
			transferBrisanje = (Opstidokument)table.getSelectedEntity();
			if (transferBrisanje == null) {
				JOptionPane.showMessageDialog(SwingUtilities.getRoot(this), "Niste odabrali transfer za brisanje.", "Obave\u0161tenje", JOptionPane.INFORMATION_MESSAGE);
				return;
			}
			// Closing the confirmation window returns -1 and counts as "no".
			boolean result = JOptionPane.showConfirmDialog(this, "Da li ste sigurni?", "Brisanje", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION ? true : false;
			if (result == false)
				return;
			EntityManager em = PzEntityManager.getEm();
			
			try {
				em.getTransaction().begin();
				// JPQL bulk deletes bypass entity cascades, so the tax rows and article lines of
				// the document are removed explicitly, before the header entity itself.
				em.createQuery("DELETE FROM Aodtaksa t WHERE t.id.idDok=" + transferBrisanje.getIdDok()).executeUpdate();
				em.createQuery("DELETE FROM Artikalopstidokument a WHERE a.id.idDok=" + transferBrisanje.getIdDok()).executeUpdate();
				em.remove(em.find(Opstidokument.class, transferBrisanje.getIdDok()));				
				em.getTransaction().commit();
				
				// On success only the selected row is removed from the table, without reloading
				// the data.
				table.removeSelectedEntity(false, false);
				return;
			} catch (Exception e1) {
				if (em.getTransaction().isActive()) 
					em.getTransaction().rollback();
				PzMysqlExceptionHandler.handle(this, e1);
				return;
			} finally {
				em.close();
			}
		}
		
		// Both insert and update open the transfer dialog without a preset entity; the table is
		// reloaded afterwards.
		showDialog(PzDialogTransfer.class, izmena, table, null);
		table.refreshData();
	}
	
	/**
	 * Returns an instance built with the empty constructor, which skips initGUI and leaves the
	 * table null.
	 */
	public static Object getGUIBuilderInstance() {
		return new PzDialogDokumenti(Boolean.FALSE);
	}
	
	public PzDialogDokumenti(Boolean initGUI) {
		
	}

	/**
	 * Removes the currently selected row from the table without reloading its data.
	 */
	public void finish() {
		table.removeSelectedEntity(false, false);
	}
}

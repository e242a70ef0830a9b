/*
 * Shows a toolbar over a table of Radnomesto entities, with insert, edit and delete actions.
 * Insert and edit both open PzDialogRadnoMestoInsert, which reads this dialog's update flag and
 * table through getUpdate and getTable. For that reason update is set before showDialog is called.
 */
package rs.evvinor.korisnici.gui;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import rs.evvinor.db.entity.Radnomesto;
import rs.evvinor.swing.PzButton;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.PzTable;
import rs.evvinor.swing.PzToolBar;
import rs.evvinor.swing.PzToolBarIcon;

public class PzDialogRadnoMesto extends PzDialog {
	
	private PzToolBar pzToolBar1;
	private PzPanel pnlMain;
	private PzToolBarIcon icoInsert;
	private JScrollPane jScrollPane1;
	private PzTable table;
	private PzToolBarIcon icoDelete;
	private PzToolBarIcon icoEdit;
	/**
	 * Null until the first insert or edit action, then read by the child dialog.
	 */
	private Boolean update;

	public static void main(String[] args) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				JFrame frame = new JFrame();
				PzDialogRadnoMesto inst = new PzDialogRadnoMesto(frame);
				inst.setVisible(true);
			}
		});
	}
	
	public PzDialogRadnoMesto(JFrame frame) {
		super(frame);
		initGUI();
	}
	
	public PzDialogRadnoMesto() {
		super();
		initGUI();
	}
	
	private void initGUI() {
		try {
			{
				pzToolBar1 = new PzToolBar();
				getContentPane().add(pzToolBar1, BorderLayout.NORTH);
				pzToolBar1.setPreferredSize(new java.awt.Dimension(384, 26));
				{
					icoInsert = new PzToolBarIcon();
					pzToolBar1.add(icoInsert);
					icoInsert.setName("icoInsert");
					icoInsert.addActionListener(this);
					icoInsert.setShortcut("INSERT");
					icoInsert.setActionCommand("insert");
				}
				{
					icoEdit = new PzToolBarIcon();
					pzToolBar1.add(icoEdit);
					icoEdit.setName("icoEdit");
					icoEdit.addActionListener(this);
					icoEdit.setShortcut("F3");
					icoEdit.setActionCommand("edit");
				}
				{
					icoDelete = new PzToolBarIcon();
					pzToolBar1.add(icoDelete);
					icoDelete.setName("icoDelete");
					icoDelete.addActionListener(this);
					icoDelete.setShortcut("DELETE");
					icoDelete.setActionCommand("delete");
				}
			}
			{
				pnlMain = new PzPanel();
				getContentPane().add(pnlMain, BorderLayout.CENTER);
				{
					jScrollPane1 = new JScrollPane();
					pnlMain.add(jScrollPane1);
					jScrollPane1.setPreferredSize(new java.awt.Dimension(365, 219));
					{
						table = new PzTable(Radnomesto.class);
						jScrollPane1.setViewportView(table);
					}
				}
			}
			this.setSize(400, 300);
			
			org.jdesktop.application.Application.getInstance().getContext().getResourceMap
        	(getClass()).injectComponents(getContentPane());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Edit does nothing when no row is selected. Any command other than insert and edit deletes
	 * the selected entity.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		PzButton btn = (PzButton)e.getSource();
		String actionCommand = btn.getActionCommand();
		
		if(actionCommand.equalsIgnoreCase("insert")){
			
			update = false;
			showDialog(PzDialogRadnoMestoInsert.class);
			
		}else if(actionCommand.equalsIgnoreCase("edit")){
			
			if(table.getSelectedEntity() == null)
				return;
			
			update = true;
			showDialog(PzDialogRadnoMestoInsert.class);
			
		}else{
			
			table.removeSelectedEntity(true, true);
		}
		
	}
	
	/**
	 * Read by PzDialogRadnoMestoInsert's constructor to choose between insert and edit mode.
	 */
	public Boolean getUpdate(){
		
		return update;
	}
	
	public PzTable getTable() {
		
		return table;
	}

}

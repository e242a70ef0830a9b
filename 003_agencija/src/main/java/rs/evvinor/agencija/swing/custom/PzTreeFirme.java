/*
 * Shows a Vector of Firme records as a tree and handles Enter and double-click on its rows.
 * setData wraps the vector in a new PzTreeModelFirme, installs it and fires a structure-changed
 * event, so the vector becomes the root with its Firme entries and their getFirmas() children
 * beneath. The constructor registers two separate TrListenerFirme instances, one for keys and one
 * for the mouse, then sets row sizing and indents.
 */
package rs.evvinor.agencija.swing.custom;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.JTree;
import javax.swing.event.TreeModelEvent;
import javax.swing.plaf.basic.BasicTreeUI;
import javax.swing.tree.TreePath;

import org.jdesktop.swingx.JXTree;

import rs.evvinor.agencija.qui.entity.Firme;
import rs.evvinor.agencija.swing.models.PzTreeModelFirme;
import rs.evvinor.swing.PzTable;

public class PzTreeFirme extends JXTree {
	
	private PzTreeModelFirme model;
	
	public PzTreeFirme() {
		addKeyListener(new TrListenerFirme());
		addMouseListener(new TrListenerFirme());
		
		// A row height of zero or less makes JTree ask the cell renderer for each row's height.
		this.setRowHeight(0);
		// The cast requires the installed look and feel to supply a BasicTreeUI subclass; any
		// other tree UI throws ClassCastException here.
		BasicTreeUI ui = (BasicTreeUI) getUI();
		ui.setRightChildIndent(25);
		ui.setLeftChildIndent(10);
	}
	
	/**
	 * Nothing is queried here; the given vector is passed straight to setData.
	 */
	public void loadDataFromDB(Vector<Firme> firme) throws Exception {

		setData(firme);
	}
	
	public void setData(Vector<Firme> data) {
		// Each call builds a fresh model, so nodes from an earlier call are dropped.
		model = new PzTreeModelFirme();
		model.setData(data);
		this.setModel(model);
		model.fireTreeStructureChanged(new TreeModelEvent(this, new Object[]{data}));
	}
	
	
	public class TrListenerFirme extends MouseAdapter implements KeyListener {
		/**
		 * The component the last key or mouse event came from, as recorded by this listener
		 * instance.
		 */
		private Object source;
		
		public void keyPressed(KeyEvent e) {
		}

		public void keyReleased(KeyEvent e) {
			 source = e.getSource(); 
			 if(e.getKeyCode()==KeyEvent.VK_ENTER){
				 ((JTree)e.getSource()).getSelectionPath();
			 }
			
		}

		public void keyTyped(KeyEvent e) {
		}

		public void mouseReleased(MouseEvent e) {
			source = e.getSource();
			 if(e.getClickCount()==2){
				 ((JTree)e.getSource()).getPathForLocation(e.getX(), e.getY());
			 }
			
			
		}
		
		private void dispose(TreePath selPath) {
			if(selPath!=null){
				 // Puts the path's last node, cast to Firme, into the static
				 // PzTable.selectedEntity, where other code can read it; a null path leaves the
				 // field as it was.
				 PzTable.selectedEntity = (Firme)selPath.getLastPathComponent();
				 PzTreeFirme src = (PzTreeFirme) source;  
			}
		}
	}

}

// Stands in for it.cnr.imaa.essi.lablib.gui.checkboxtree.CheckboxTree (the lablib check-box tree), which no registry serves.
package it.cnr.imaa.essi.lablib.gui.checkboxtree;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTree;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/**
 * A tree whose rows carry check boxes (TreeCheckingModel); a click on a row's check box (the
 * renderer's hotspot) checks or unchecks the row with its descendants.
 */
public class CheckboxTree extends JTree {

	private static final long serialVersionUID = 1L;
	private final TreeCheckingModel checkingModel;

	public CheckboxTree(TreeModel model) {
		super(model);
		checkingModel = new TreeCheckingModel(model);
		addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				int row = getRowForLocation(e.getX(), e.getY());
				if (row < 0 || !isEnabled())
					return;
				TreePath path = getPathForRow(row);
				if (isOnHotspot(row, path, e.getX(), e.getY())) {
					checkingModel.toggleCheckingPath(path);
					repaint();
				}
			}
		});
	}

	private boolean isOnHotspot(int row, TreePath path, int x, int y) {
		TreeCellRenderer renderer = getCellRenderer();
		if (!(renderer instanceof CheckboxTreeCellRenderer))
			return true;
		Rectangle bounds = getRowBounds(row);
		Component c = renderer.getTreeCellRendererComponent(this, path.getLastPathComponent(), isRowSelected(row),
				isExpanded(row), getModel().isLeaf(path.getLastPathComponent()), row, false);
		c.setBounds(bounds);
		if (c instanceof Container)
			((Container) c).doLayout();
		return ((CheckboxTreeCellRenderer) renderer).isOnHotspot(x - bounds.x, y - bounds.y);
	}

	public TreeCheckingModel getCheckingModel() {
		return checkingModel;
	}

	public TreePath[] getCheckingPaths() {
		return checkingModel.getCheckingPaths();
	}

	/** Checks exactly these paths (with their descendants). */
	public void setCheckingPaths(TreePath[] paths) {
		checkingModel.clearChecking();
		for (TreePath path : paths) {
			checkingModel.addCheckingPath(path);
		}
		repaint();
	}

	public void clearChecking() {
		checkingModel.clearChecking();
		repaint();
	}

	public void expandAll() {
		for (int row = 0; row < getRowCount(); row++) {
			expandRow(row);
		}
	}
}

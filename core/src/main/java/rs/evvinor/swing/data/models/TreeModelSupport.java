/*
 * Keeps a list of tree-model listeners and forwards each of the four TreeModelEvent kinds to all
 * of them. A model registers listeners through addTreeModelListener and calls the matching fire
 * method after it changes its nodes.
 */
package rs.evvinor.swing.data.models;

import java.util.ArrayList;
import java.util.List;

import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;

/**
 * The listeners of a tree model, and telling them of changes; a tree model extends it and gives
 * the tree's nodes.
 */
public class TreeModelSupport {

	/**
	 * A listener added twice is told twice, and each remove drops one occurrence.
	 */
	private final List<TreeModelListener> listeners = new ArrayList<TreeModelListener>();

	public void addTreeModelListener(TreeModelListener listener) {
		listeners.add(listener);
	}

	public void removeTreeModelListener(TreeModelListener listener) {
		listeners.remove(listener);
	}

	public void fireTreeNodesChanged(TreeModelEvent e) {
		// Loops over a copy, so a listener that adds or removes listeners while it is told cannot
		// break the loop. The other fire methods do the same.
		for (TreeModelListener listener : new ArrayList<TreeModelListener>(listeners)) {
			listener.treeNodesChanged(e);
		}
	}

	public void fireTreeNodesInserted(TreeModelEvent e) {
		for (TreeModelListener listener : new ArrayList<TreeModelListener>(listeners)) {
			listener.treeNodesInserted(e);
		}
	}

	public void fireTreeNodesRemoved(TreeModelEvent e) {
		for (TreeModelListener listener : new ArrayList<TreeModelListener>(listeners)) {
			listener.treeNodesRemoved(e);
		}
	}

	public void fireTreeStructureChanged(TreeModelEvent e) {
		for (TreeModelListener listener : new ArrayList<TreeModelListener>(listeners)) {
			listener.treeStructureChanged(e);
		}
	}
}

// Stands in for it.cnr.imaa.essi.lablib.gui.checkboxtree.TreeCheckingModel (the lablib check-box tree), which no registry serves.
package it.cnr.imaa.essi.lablib.gui.checkboxtree;

import java.util.LinkedHashSet;
import java.util.Set;

import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/**
 * Which paths of a tree are checked. Checking a node checks all its descendants, unchecking
 * unchecks them; a node is checked when all its children are, and greyed when its descendants are
 * some checked and some not.
 */
public class TreeCheckingModel {

	private final TreeModel model;
	private final Set<TreePath> checked = new LinkedHashSet<TreePath>();

	public TreeCheckingModel(TreeModel model) {
		this.model = model;
	}

	public boolean isPathEnabled(TreePath path) {
		return path != null;
	}

	public boolean isPathChecked(TreePath path) {
		return checked.contains(path);
	}

	/** Some, but not all, of the path's descendants are checked. */
	public boolean isPathGreyed(TreePath path) {
		if (path == null || model.isLeaf(path.getLastPathComponent()))
			return false;
		int[] counts = new int[2];
		count(path, counts);
		return counts[0] > 0 && counts[1] > 0;
	}

	private void count(TreePath path, int[] counts) {
		Object node = path.getLastPathComponent();
		for (int i = 0; i < model.getChildCount(node); i++) {
			TreePath child = path.pathByAddingChild(model.getChild(node, i));
			counts[checked.contains(child) ? 0 : 1]++;
			count(child, counts);
		}
	}

	public TreePath[] getCheckingPaths() {
		return checked.toArray(new TreePath[checked.size()]);
	}

	public void clearChecking() {
		checked.clear();
	}

	public void addCheckingPath(TreePath path) {
		setChecked(path, true);
	}


	public void toggleCheckingPath(TreePath path) {
		setChecked(path, !checked.contains(path));
	}

	private void setChecked(TreePath path, boolean check) {
		setDescendants(path, check);
		// each ancestor is checked exactly when all its children are
		for (TreePath parent = path.getParentPath(); parent != null; parent = parent.getParentPath()) {
			Object node = parent.getLastPathComponent();
			boolean all = true;
			for (int i = 0; i < model.getChildCount(node) && all; i++) {
				all = checked.contains(parent.pathByAddingChild(model.getChild(node, i)));
			}
			if (all)
				checked.add(parent);
			else
				checked.remove(parent);
		}
	}

	private void setDescendants(TreePath path, boolean check) {
		if (check)
			checked.add(path);
		else
			checked.remove(path);
		Object node = path.getLastPathComponent();
		for (int i = 0; i < model.getChildCount(node); i++) {
			setDescendants(path.pathByAddingChild(model.getChild(node, i)), check);
		}
	}
}

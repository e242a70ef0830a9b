// Stands in for it.cnr.imaa.essi.lablib.gui.checkboxtree.CheckboxTreeCellRenderer (the lablib check-box tree), which no registry serves.
package it.cnr.imaa.essi.lablib.gui.checkboxtree;

import javax.swing.tree.TreeCellRenderer;

/**
 * A renderer of a CheckboxTree: tells whether a point of the rendered row (in the row's own
 * coordinates) lies on its check box.
 */
public interface CheckboxTreeCellRenderer extends TreeCellRenderer {

	boolean isOnHotspot(int x, int y);
}

/*
 * Draws each node of a CheckboxTree as a panel holding a four-state checkbox and a standard tree
 * label. For every row the checkbox state is read from the tree's checking model at that row's
 * path. The label text comes from the node value itself. One instance is reused for all rows, so
 * each call resets the enabled flag, opacity and colors before returning itself.
 */
package rs.evvinor.korisnici.gui;

import it.cnr.imaa.essi.lablib.gui.checkboxtree.CheckboxTree;
import it.cnr.imaa.essi.lablib.gui.checkboxtree.CheckboxTreeCellRenderer;
import it.cnr.imaa.essi.lablib.gui.checkboxtree.QuadristateButtonModel;
import it.cnr.imaa.essi.lablib.gui.checkboxtree.QuadristateCheckbox;
import it.cnr.imaa.essi.lablib.gui.checkboxtree.TreeCheckingModel;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.plaf.ColorUIResource;
import javax.swing.plaf.metal.MetalLookAndFeel;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreePath;

import rs.evvinor.core.gui.defaultWidgets.mainView.TreeElement;

public class PzCheckBoxTreeCellRenderer extends JPanel implements CheckboxTreeCellRenderer {
    private Font font;
    private Color treeSelectionForeground;
    private Color treeNoSelectionForeground;
    private Color treeSelectionBackground;
    private Color treeNoSelectionBackground;

    protected QuadristateCheckbox check_box = new QuadristateCheckbox();
    protected DefaultTreeCellRenderer label = new DefaultTreeCellRenderer();

 /**
  * The path comes from the row number, not from value, so the checking state follows whatever path
  * the tree shows at that row.
  */
 public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean focus) {
	    label.setFont(font);
        TreePath path = tree.getPathForRow(row);
        TreeCheckingModel checkingModel = ((CheckboxTree)tree).getCheckingModel();
	check_box.setEnabled(checkingModel.isPathEnabled(path) && tree.isEnabled());
        boolean checked = checkingModel.isPathChecked(path);
        boolean greyed = checkingModel.isPathGreyed(path);
        // Exactly one of the four checked/greyed combinations applies. Only the fully checked and
        // fully unchecked cases change opacity and colors.
        if (checked && !greyed) {
            check_box.setState(QuadristateButtonModel.State.CHECKED);
            setOpaque(true);
            setBackground(treeSelectionBackground);
            setForeground(treeSelectionForeground);
        }
        if (!checked && greyed) {
            check_box.setState(QuadristateButtonModel.State.GREY_UNCHECKED);
        }
        if (checked && greyed) {
            check_box.setState(QuadristateButtonModel.State.GREY_CHECKED);
        }
        if (!checked && !greyed) {
            check_box.setState(QuadristateButtonModel.State.UNCHECKED);
            setOpaque(false);
            setBackground(treeNoSelectionBackground);
            setForeground(treeNoSelectionForeground);
        }
        // Reset on every call because the shared instance may have been disabled while drawing an
        // earlier row.
        setEnabled(tree.isEnabled());
        String l = null;

        // A Vector value is treated as the root and labelled EVVINOR. Any other value must be a
        // TreeElement, or the cast fails.
        if(value instanceof Vector)
        	l = "EVVINOR";
        else {
        	TreeElement element = (TreeElement)value;
        	l=element.getLabel();
        	
        	// elements with no action and no children cannot be selected
        	if(element.getActionClass()==null && !element.hasChildren()){
        		this.setEnabled(false);
        	}
        }

        label.setText(l);
        return this;
	}

    /**
     * With left alignment and no gaps, the checkbox starts at the panel's left edge, so x is
     * tested as given.
     */
    public boolean isOnHotspot(int x, int y) {
        return check_box.contains(x, y);
    }

    /**
     * The panel always gets the tree's no-selection background, whatever color is passed in.
     */
    public void setBackground(Color color) {
        if (color instanceof ColorUIResource) color = null;
        super.setBackground(treeNoSelectionBackground);
    }

    /**
     * Checkbox is added before the label, so it sits on the left.
     */
    public PzCheckBoxTreeCellRenderer() {
        setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        setOpaque(false);
        add(check_box);
        add(label);
        font = new Font("Sans", Font.BOLD, 14);
        treeSelectionForeground = Color.WHITE;
        // Unselected colors come from the current look and feel's tree defaults.
        treeNoSelectionForeground = UIManager.getColor("Tree.textForeground");
        treeSelectionBackground = Color.BLUE;
        treeNoSelectionBackground = UIManager.getColor("Tree.textBackground");
        UIDefaults defaults = (new MetalLookAndFeel()).getDefaults();
        defaults.getIcon("FileView.directoryIcon");
        defaults.getIcon("FileView.hardDriveIcon");
        defaults.getIcon("FileView.fileIcon");
    }

    /**
     * Width is the sum and height the larger of the two parts. Example: checkbox 20x18 and label
     * 100x22 give 120x22.
     */
    public Dimension getPreferredSize() {
        Dimension d_check = check_box.getPreferredSize();
        Dimension d_label = label.getPreferredSize();
        return new Dimension(d_check.width + d_label.width, (d_check.height < d_label.height ? d_label.height : d_check.height));
    }

    /**
     * The three icon setters forward to the inner label, which draws the node icon.
     */
    public void setClosedIcon(Icon newIcon) {
        label.setClosedIcon(newIcon);
    }

    public void setLeafIcon(Icon newIcon) {
        label.setLeafIcon(newIcon);
    }

    public void setOpenIcon(Icon newIcon) {
        label.setOpenIcon(newIcon);
    }

}

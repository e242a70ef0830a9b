/*
 * Draws each tree node as a new JLabel whose text and icon depend on the node's type. The root
 * Vector is shown as "Firme". A Firme shows its getGodina value with an icon chosen by whether it
 * has child records. A Firma shows its naziv and an icon, or nothing when its status is -1.
 * Selected rows are white on blue. Unselected rows use the tree colours from UIManager, read once
 * when the renderer is built.
 */
package rs.evvinor.agencija.swing.renderers;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.plaf.metal.MetalLookAndFeel;
import javax.swing.tree.TreeCellRenderer;

import rs.evvinor.agencija.qui.entity.Firme;
import rs.evvinor.db.entity.Firma;

public class PzTreeCellRendererFirme implements TreeCellRenderer {
	
	/**
	 * One font instance is reused for every cell.
	 */
	private final Font font = new Font("Tahoma", Font.PLAIN, 14);
	private final Color treeSelectionForeground;
	private final Color treeNoSelectionForeground;
	private final Color treeSelectionBackground;
	private final Color treeNoSelectionBackground;
	
	public PzTreeCellRendererFirme() {
		treeSelectionForeground = Color.WHITE;
        // Read from UIManager only here, so a later look-and-feel change does not reach an
        // existing renderer.
        treeNoSelectionForeground = UIManager.getColor("Tree.textForeground");
        treeSelectionBackground = Color.BLUE;
        treeNoSelectionBackground = UIManager.getColor("Tree.textBackground");
        
		MetalLookAndFeel theme = new MetalLookAndFeel();
		UIDefaults defaults = theme.getDefaults();
		defaults.getIcon("FileView.directoryIcon");
		defaults.getIcon("FileView.hardDriveIcon");
		defaults.getIcon("FileView.fileIcon");
				
	}
	
	public Component getTreeCellRendererComponent(final JTree tree,
												  final Object value,
												  final boolean isSelected,
												  final boolean isExpanded,
												  final boolean isLeaf, 
												  final int row, 
												  final boolean focused) {
		
        // A new label per call, so no colours, text or icon carry over from the previous row.
        final JLabel leaf = new JLabel();

		String text = "";
		ImageIcon icon1 = null;
		
		// Order matters: the root vector is tested first, and any value that is neither a Vector
		// nor a Firme falls through to the cast to Firma.
		if(value instanceof Vector) {
			text = "Firme";
		}
		else if (value instanceof Firme) {
			text = String.valueOf(((Firme)value).getGodina());
			String fName = "rg_tree.png";
			// A Firme whose getFirmas() holds two entries gets rgs_tree.png; one with a null or
			// empty list keeps rg_tree.png.
			if(((Firme)value).getFirmas()!=null && ((Firme)value).getFirmas().size()!=0) {
				fName = "rgs_tree.png";
			}
			// The icon is loaded from the classpath on every render, not cached.
			icon1 = new ImageIcon(this.getClass().getClassLoader().getResource("rs/evvinor/agencija/resource/img/" + fName));
		}
		else {
			// A Firma with status -1 keeps empty text and no icon, so its row shows blank.
			if(((Firma)value).getStatus()!=-1) {
				text = ((Firma)value).getNaziv();
				icon1 = new ImageIcon(this.getClass().getClassLoader().getResource("rs/evvinor/agencija/resource/img/rg_tree.png"));
			}
		}
		
		if(isSelected) {	
			leaf.setOpaque(true);
			leaf.setBackground(treeSelectionBackground);
			leaf.setForeground(treeSelectionForeground);
		
		}
		else {
			// A non-opaque JLabel does not paint its background, so unselected rows show the tree
			// behind them and the colour set below has no visible effect.
			leaf.setOpaque(false);
			leaf.setBackground(treeNoSelectionBackground);
			leaf.setForeground(treeNoSelectionForeground);
		}
		
		// Mirrors the tree's enabled state, so the label is drawn greyed out when the tree is
		// disabled.
		leaf.setEnabled(tree.isEnabled());
		leaf.setText(text);
		leaf.setFont(font);
		if(icon1!=null)
			leaf.setIcon(icon1);
		
		return leaf;
	}

}

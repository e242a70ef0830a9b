/*
 * Draws each cell as a fresh label with no text. A value equal to `Integer` 0 gets the lock-error
 * icon; any other value gets the open-lock icon.
 */
package rs.evvinor.prostoKnjigovodstvo.gui.util;

import java.awt.Component;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

public class NaloziTableCellRenderer implements TableCellRenderer {

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value,
			boolean isSelected, boolean hasFocus, int row, int column) {
		JLabel renderer = new JLabel();
		
		
		// The check uses `Integer.equals`, so only an `Integer` 0 matches. A `Long` 0, for
		// example, falls through to the open-lock icon.
		if (value.equals(new Integer(0))) {
			renderer.setIcon(new ImageIcon(this.getClass().getClassLoader().getResource("rs/evvinor/prostoKnjigovodstvo/resource/img/lock_error.png")));
		} else {
			renderer.setIcon(new ImageIcon(this.getClass().getClassLoader().getResource("rs/evvinor/prostoKnjigovodstvo/resource/img/lock_open.png")));
		}
		return renderer;
		
	}

}

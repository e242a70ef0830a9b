/*
 * Table cell renderer that turns a Short status into an icon: 2 is forbidden, 1 is warning, 0 is
 * check, and null or any other value gives an empty centered label.
 */
package rs.evvinor.proizvodnja.gui.radniNalozi;

import java.awt.Component;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;

public class RadniNalogRenderer implements TableCellRenderer {

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		// A new label is built on every call, and selection and focus are ignored, so the cell
		// does not change when its row is selected.
		JLabel renderer = new JLabel();
		// The column must hold Short values, since any other type makes this cast throw.
		Short status = (Short) value;
		if (status != null) {
			if (status.shortValue() == 2) {
				renderer.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/proizvodnja/resource/img/forbidden_small.png")));
			} else if (status.shortValue() == 1) {
				renderer.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/proizvodnja/resource/img/warning_small.png")));
			} else if (status.shortValue() == 0) {
				renderer.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/proizvodnja/resource/img/check_small.png")));
			}
		}
		
		renderer.setHorizontalAlignment(SwingConstants.CENTER);
		return renderer;
	}
	
}

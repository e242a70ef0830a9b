/*
 * Draws table cells, starting from the superclass renderer and then changing text, tooltip, icon
 * and font for model columns 0, 11, 12, 13 and 14. Columns are matched by model index, so moving
 * columns in the view keeps each rule on its data column.
 */
package rs.evvinor.analitike.gui.komitenti.kartcaKomitenata;

import java.awt.Component;
import java.awt.Font;
import java.math.BigDecimal;

import javax.swing.ImageIcon;
import javax.swing.JTable;

import org.jdesktop.swingx.renderer.JRendererLabel;

import rs.evvinor.swing.renderers.PzTableCellRenderer;

public class PzCellRendererKarticaKomitenta extends PzTableCellRenderer {

	private static final long serialVersionUID = 4163213529074680654L;

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int col) {
		Component renderer = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, col);

		int column = table.convertColumnIndexToModel(col);

		if (column == 0) {
			renderer = new JRendererLabel();

			// Zero gives a blank new label. A nonzero count shows the number, a tooltip with the
			// day count and the dollar icon.
			if ((Integer) value != 0) {
				((JRendererLabel) renderer).setToolTipText("Istekla valuta: " + value.toString() + " dana.");
				((JRendererLabel) renderer).setText(value.toString());

				Font f = ((JRendererLabel) renderer).getFont();
				((JRendererLabel) renderer).setFont(f.deriveFont(f.getStyle() ^ Font.BOLD));
				((JRendererLabel) renderer).setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/analitike/resource/img/dollar_16x.png")));
			}
			
			return renderer;
		} else if (column == 11) { // kurs
			// The value's string is parsed and compared with scale-sensitive equals, so "0"
			// matches but "0.00" does not. A match blanks the cell and shows the warning icon.
			if (new BigDecimal(value.toString()).equals(BigDecimal.ZERO)) {
				((JRendererLabel) renderer).setText("");
				((JRendererLabel) renderer).setToolTipText("Nije preuzet kurs.");
				((JRendererLabel) renderer).setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/analitike/resource/img/exclamation_16x.png")));
				Font f = ((JRendererLabel) renderer).getFont();
				((JRendererLabel) renderer).setFont(f.deriveFont(f.getStyle() ^ Font.BOLD));
			}
			return renderer;
		} else if (column == 14) {
			if (new BigDecimal(value.toString()).equals(new BigDecimal(-1))) {
				((JRendererLabel) renderer).setToolTipText("Nije preuzet kurs evra za vremenski raspon ovog prikaza.");
				((JRendererLabel) renderer).setText("");
				((JRendererLabel) renderer).setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/analitike/resource/img/exclamation_16x.png")));
			}
		
			return renderer;
		} else if (column == 12 || column == 13) {
			// Blanks the cell only when both this value and the column 11 value in the same row
			// are zero.
			BigDecimal kurs = (BigDecimal) table.getModel().getValueAt(row, 11);
			if (new BigDecimal(value.toString()).equals(BigDecimal.ZERO) && kurs.equals(BigDecimal.ZERO)) {
				((JRendererLabel) renderer).setText("");
				((JRendererLabel) renderer).setToolTipText("Nije preuzet kurs.");
				((JRendererLabel) renderer).setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/analitike/resource/img/exclamation_16x.png")));
				Font f = ((JRendererLabel) renderer).getFont();
				((JRendererLabel) renderer).setFont(f.deriveFont(f.getStyle() ^ Font.BOLD));
			}

			return renderer;
		} else {
			return renderer;
		}
	}

}

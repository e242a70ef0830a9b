package rs.evvinor.swing.renderers;

import java.awt.Component;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * The program's table cell: amounts (BigDecimal, Double, Float) right-aligned with two decimals,
 * dates as dd.MM.yyyy, other values as their text.
 */
public class PzTableCellRenderer extends DefaultTableCellRenderer {

	private static final long serialVersionUID = 1L;

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
			int row, int column) {
		Component c = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		if (value instanceof BigDecimal || value instanceof Double || value instanceof Float) {
			setHorizontalAlignment(SwingConstants.RIGHT);
			setText(new DecimalFormat("#,##0.00").format(value));
		} else if (value instanceof Number) {
			setHorizontalAlignment(SwingConstants.RIGHT);
		} else if (value instanceof Date) {
			setHorizontalAlignment(SwingConstants.CENTER);
			setText(new SimpleDateFormat("dd.MM.yyyy").format((Date) value));
		} else {
			setHorizontalAlignment(SwingConstants.LEFT);
		}
		return c;
	}
}

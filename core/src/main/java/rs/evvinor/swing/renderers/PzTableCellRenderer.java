package rs.evvinor.swing.renderers;

import java.awt.Component;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;

import org.jdesktop.swingx.renderer.DefaultTableRenderer;

/**
 * The program's table cell (a swingx renderer, whose component is a JRendererLabel): amounts
 * (BigDecimal, Double, Float) right-aligned with two decimals, dates as dd.MM.yyyy, other values
 * as their text.
 */
public class PzTableCellRenderer extends DefaultTableRenderer {

	private static final long serialVersionUID = 1L;

	public PzTableCellRenderer() {
		super(PzTableCellRenderer::text);
	}

	private static String text(Object value) {
		if (value instanceof BigDecimal || value instanceof Double || value instanceof Float) {
			return new DecimalFormat("#,##0.00").format(value);
		}
		if (value instanceof Date) {
			return new SimpleDateFormat("dd.MM.yyyy").format((Date) value);
		}
		return value == null ? "" : value.toString();
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
			int row, int column) {
		Component c = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		((JLabel) c).setHorizontalAlignment(value instanceof Number ? SwingConstants.RIGHT
				: value instanceof Date ? SwingConstants.CENTER : SwingConstants.LEFT);
		return c;
	}
}

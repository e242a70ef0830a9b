package rs.evvinor.swing.renderers;

import java.text.DecimalFormat;

import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * A table cell that shows a number in the format it is given, right-aligned.
 */
public class PzDoubleCellRenderer extends DefaultTableCellRenderer {

	private static final long serialVersionUID = 1L;
	private final DecimalFormat format;

	public PzDoubleCellRenderer(DecimalFormat format) {
		this.format = format;
		setHorizontalAlignment(SwingConstants.RIGHT);
	}

	@Override
	protected void setValue(Object value) {
		setText(value instanceof Number ? format.format(value) : value == null ? "" : value.toString());
	}
}

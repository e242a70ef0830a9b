package rs.evvinor.swing.fields;

import java.math.BigDecimal;
import java.text.DecimalFormat;

import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
 * A field that shows an amount with two decimals.
 */
public class PzDoubleField extends JTextField {

	private static final long serialVersionUID = 1L;
	private static final String FORMAT = "#,##0.00";

	public PzDoubleField() {
		setHorizontalAlignment(SwingConstants.RIGHT);
	}

	public void setVal(BigDecimal value) {
		setText(value == null ? "" : new DecimalFormat(FORMAT).format(value));
	}
}

package rs.evvinor.swing.fields;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.ParsePosition;

import javax.swing.SwingConstants;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.NumberFormatter;

/**
 * A field that shows an amount with two decimals (or the format it is given); its value is a
 * Double, and setting it fires the "value" property change.
 */
public class PzDoubleField extends PzFieldImpl {

	private static final long serialVersionUID = 1L;
	private static final String FORMAT = "#,##0.00";

	private DecimalFormat format = new DecimalFormat(FORMAT);
	private int integerDigits;
	private int fractionDigits = -1;

	public PzDoubleField() {
		setHorizontalAlignment(SwingConstants.RIGHT);
		installFormat();
	}

	public void setVal(BigDecimal value) {
		setVal(value == null ? null : (Object) value);
	}

	public void setVal(double value) {
		setVal(Double.valueOf(value));
	}

	@Override
	public void setVal(Object value) {
		Double number;
		if (value == null) {
			number = null;
		} else if (value instanceof Number) {
			number = Double.valueOf(((Number) value).doubleValue());
		} else {
			number = parse(value.toString());
		}
		setValue(number);
	}

	/** The number shown, 0 when the field is empty or holds no number. */
	@Override
	public Double getVal() {
		Double number = parse(getText());
		return number == null ? Double.valueOf(0) : number;
	}

	/** The number shown, rounded to the format's decimals. */
	public BigDecimal getBigDecimal() {
		return BigDecimal.valueOf(getVal().doubleValue()).setScale(format.getMaximumFractionDigits(),
				RoundingMode.HALF_UP);
	}

	public void setDecimalFormat(DecimalFormat format) {
		Double number = getVal();
		this.format = (DecimalFormat) format.clone();
		installFormat();
		setVal(number);
	}

	public DecimalFormat getDecimalFormat() {
		return format;
	}

	/** At most integerDigits digits before the decimal sign, and fractionDigits after it. */
	public void setLimit(int integerDigits, int fractionDigits) {
		Double number = getVal();
		this.integerDigits = integerDigits;
		this.fractionDigits = fractionDigits;
		format.setMinimumFractionDigits(fractionDigits);
		format.setMaximumFractionDigits(fractionDigits);
		installFormat();
		setVal(number);
	}

	@Override
	protected boolean isFormatValid() {
		Double number = parse(getText());
		if (number == null) {
			return false;
		}
		if (integerDigits > 0 && Math.abs(number.doubleValue()) >= Math.pow(10, integerDigits)) {
			return false;
		}
		return true;
	}

	private void installFormat() {
		NumberFormatter formatter = new NumberFormatter(format) {
			private static final long serialVersionUID = 1L;

			/** The committed value is read as getVal reads the text. */
			@Override
			public Object stringToValue(String text) throws ParseException {
				Double number = parse(text);
				if (number == null) {
					throw new ParseException(text, 0);
				}
				return number;
			}
		};
		formatter.setValueClass(Double.class);
		setFormatterFactory(new DefaultFormatterFactory(formatter));
	}

	/** The text as a number, in the field's format or with a decimal point; null if none. */
	private Double parse(String text) {
		text = text.trim();
		if (text.length() == 0) {
			return null;
		}
		ParsePosition position = new ParsePosition(0);
		Number number = format.parse(text, position);
		if (number != null && position.getIndex() == text.length() && groupedRightly(text)) {
			return Double.valueOf(number.doubleValue());
		}
		try {
			return Double.valueOf(text.replace(',', '.'));
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/** False when a lone grouping mark is not followed by a whole group, so it is meant as the decimal sign. */
	private boolean groupedRightly(String text) {
		DecimalFormatSymbols symbols = format.getDecimalFormatSymbols();
		int last = text.lastIndexOf(symbols.getGroupingSeparator());
		if (last < 0 || text.indexOf(symbols.getDecimalSeparator()) >= 0) {
			return true;
		}
		return text.length() - last - 1 == format.getGroupingSize();
	}
}

package rs.evvinor.swing.fields;

import java.sql.Date;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import javax.swing.SwingConstants;

/**
 * A field for a date written dd.MM.yyyy; its value is a java.sql.Date (null when empty or no
 * date). An empty field shows its default date when it has one.
 */
public class PzDateField extends PzFieldImpl {

	private static final long serialVersionUID = 1L;
	private static final String FORMAT = "dd.MM.yyyy";

	private java.util.Date defaultDate;

	/** A new field shows today's date. */
	public PzDateField() {
		setFocusLostBehavior(PERSIST);
		setHorizontalAlignment(SwingConstants.CENTER);
		setVal(new java.util.Date());
	}

	@Override
	protected String filterInput(int offset, String text) {
		return text.replaceAll("[^0-9.]", "");
	}

	@Override
	public Date getVal() {
		String text = getText().trim();
		if (text.length() == 0) {
			return null;
		}
		SimpleDateFormat format = new SimpleDateFormat(FORMAT);
		format.setLenient(false);
		try {
			return new Date(format.parse(text).getTime());
		} catch (ParseException e) {
			return null;
		}
	}

	@Override
	public void setVal(Object value) {
		setText(value instanceof java.util.Date ? new SimpleDateFormat(FORMAT).format((java.util.Date) value)
				: value == null ? "" : value.toString());
	}

	/** The date the field shows while it is empty; shown now if it is. */
	public void setDefaultDate(java.util.Date date) {
		this.defaultDate = date;
		if (isEmpty()) {
			setVal(date);
		}
	}

	public java.util.Date getDefaultDate() {
		return defaultDate;
	}

	/** The year of the date, 0 when there is none. */
	public int getYear() {
		Date date = getVal();
		if (date == null) {
			return 0;
		}
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		return calendar.get(Calendar.YEAR);
	}

	@Override
	protected boolean isFormatValid() {
		return getVal() != null;
	}
}

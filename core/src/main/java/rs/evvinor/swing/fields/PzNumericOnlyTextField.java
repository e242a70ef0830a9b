package rs.evvinor.swing.fields;

/**
 * A field that takes digits only (a code, a number); its value is its text, getIntVal its number.
 */
public class PzNumericOnlyTextField extends PzTextField {

	private static final long serialVersionUID = 1L;

	public PzNumericOnlyTextField() {
	}

	/** Digits, and a minus sign at the start. */
	@Override
	protected String filterInput(int offset, String text) {
		StringBuilder taken = new StringBuilder();
		for (char c : text.toCharArray()) {
			if (Character.isDigit(c) || (c == '-' && offset == 0 && taken.length() == 0)) {
				taken.append(c);
			}
		}
		return taken.toString();
	}

	/** The digits in the field, "0" when it is empty (the parts take "0" for no number entered). */
	@Override
	public String getVal() {
		return getText().trim().isEmpty() ? "0" : getText();
	}

	/** The number in the field, 0 when it is empty or no number. */
	public int getIntVal() {
		try {
			return Integer.parseInt(getText().trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** The code in the field as its text (a komitent's code is text), null when it is empty. */
	@Override
	public Object getValue() {
		return isEmpty() ? null : getText().trim();
	}

	@Override
	protected boolean isFormatValid() {
		return getText().trim().matches("-?\\d+");
	}
}

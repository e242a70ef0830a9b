package rs.evvinor.swing.fields;

/**
 * A text field; its value is its text.
 */
public class PzTextField extends PzFieldImpl {

	private static final long serialVersionUID = 1L;

	public PzTextField() {
		setFocusLostBehavior(PERSIST);
	}

	public PzTextField(String text) {
		this();
		setText(text);
	}

	@Override
	public String getVal() {
		return getText();
	}

	@Override
	public void setVal(Object value) {
		setText(value == null ? "" : value.toString());
	}

	/** Keeps the typed text when a caller asks leaving the field to commit it. */
	@Override
	public void commitEdit() throws java.text.ParseException {
		if (getFormatter() == null) {
			setValue(getText());
		} else {
			super.commitEdit();
		}
	}
}

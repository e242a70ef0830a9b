package rs.evvinor.swing.fields;

import javax.swing.JTextArea;

/**
 * A text area that wraps at words; its value is its text.
 */
public class PzTextArea extends JTextArea {

	private static final long serialVersionUID = 1L;

	public PzTextArea() {
		setLineWrap(true);
		setWrapStyleWord(true);
	}

	public String getVal() {
		return getText();
	}

	public void setVal(Object value) {
		setText(value == null ? "" : value.toString());
	}
}

package rs.evvinor.swing;

/**
 * One choice of a list, combo box or radio group: the text the user sees and the value it
 * stands for.
 */
public class PzChoice {

	private String text;
	private Object value;

	public PzChoice(String text, Object value) {
		this.text = text;
		this.value = value;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
	}

	@Override
	public String toString() {
		return text;
	}
}

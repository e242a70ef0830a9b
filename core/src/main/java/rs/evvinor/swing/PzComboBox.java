package rs.evvinor.swing;

import javax.swing.JComboBox;

/**
 * The program's combo box; its items are usually choices (PzChoice: a text and its value).
 */
public class PzComboBox extends JComboBox<Object> {

	private static final long serialVersionUID = 1L;

	/** The selected item as a choice, or null when none or not a choice. */
	public PzChoice getSelectedChoice() {
		Object item = getSelectedItem();
		return item instanceof PzChoice ? (PzChoice) item : null;
	}
}

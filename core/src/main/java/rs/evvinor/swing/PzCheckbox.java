/*
 * A JCheckBox subclass with the empty and text constructors and no behaviour of its own.
 */
package rs.evvinor.swing;

import javax.swing.JCheckBox;

/**
 * The program's check box.
 */
public class PzCheckbox extends JCheckBox {

	private static final long serialVersionUID = 1L;

	public PzCheckbox() {
		super();
	}

	public PzCheckbox(String text) {
		super(text);
	}
}

/*
 * Wraps one PzTextArea as the scroll pane's view and passes the value, font and enabled state
 * through to it, so callers use the panel as the field.
 */
package rs.evvinor.swing.fields;

import java.awt.Font;

import javax.swing.JScrollPane;

/**
 * A PzTextArea in a scroll pane; its value is the area's text.
 */
public class PzTextAreaPanel extends JScrollPane {

	private static final long serialVersionUID = 1L;
	private final PzTextArea area = new PzTextArea();

	public PzTextAreaPanel() {
		setViewportView(area);
	}

	public PzTextArea getArea() {
		return area;
	}

	public String getVal() {
		return area.getVal();
	}

	public void setVal(Object value) {
		area.setVal(value);
	}

	public void setAreaFont(Font font) {
		area.setFont(font);
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		// Disabling the scroll pane does not disable its view, so the area is set as well.
		area.setEnabled(enabled);
	}
}

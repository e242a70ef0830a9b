package rs.evvinor.swing;

import javax.swing.SwingConstants;

/**
 * A toolbar button with its icon above its text; a '|' in the text starts a new line. A shortcut
 * clicks it. A PzButton, as the dialogs that listen to their icons take it.
 */
public class PzToolBarIcon extends PzButton {

	private static final long serialVersionUID = 1L;

	public PzToolBarIcon() {
		setVerticalTextPosition(SwingConstants.BOTTOM);
		setHorizontalTextPosition(SwingConstants.CENTER);
		setFocusable(false);
	}

	/** Clicks the button on the shortcut ("F2", "ctrl+w", ...) anywhere in its window. */
	public void setShortcut(String shortcut) {
		bindShortcut(this, shortcut);
	}

	@Override
	public void setText(String text) {
		super.setText(text == null || !text.contains("|") ? text
				: "<html><center>" + text.replace("|", "<br>") + "</center></html>");
	}
}

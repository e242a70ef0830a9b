package rs.evvinor.swing;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.KeyStroke;

/**
 * The program's button; a shortcut ("F2", "ctrl+w", "delete", ...) clicks it anywhere in its window.
 */
public class PzButton extends JButton {

	private static final long serialVersionUID = 1L;

	public PzButton() {
		super();
	}

	public PzButton(String text) {
		super(text);
	}

	public void setShortcut(String shortcut) {
		bindShortcut(this, shortcut);
	}

	/** The key of a shortcut written as "F2", "ctrl+w", "Alt+S", "delete", "INSERT", "enter". */
	public static KeyStroke toKeyStroke(String shortcut) {
		String[] parts = shortcut.trim().split("\\+");
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < parts.length - 1; i++) {
			s.append(parts[i].trim().toLowerCase()).append(' ');
		}
		s.append(parts[parts.length - 1].trim().toUpperCase());
		return KeyStroke.getKeyStroke(s.toString());
	}

	/** Clicks the button (when it is enabled and showing) on the shortcut anywhere in its window. */
	public static void bindShortcut(final AbstractButton button, String shortcut) {
		KeyStroke key = toKeyStroke(shortcut);
		if (key == null) {
			return;
		}
		String name = "pzShortcut:" + shortcut;
		button.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(key, name);
		button.getActionMap().put(name, new AbstractAction() {
			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent e) {
				if (button.isEnabled() && button.isShowing()) {
					button.doClick();
				}
			}
		});
		if (button.getToolTipText() == null) {
			button.setToolTipText(shortcut.toUpperCase());
		}
	}
}

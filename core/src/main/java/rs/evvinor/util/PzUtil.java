package rs.evvinor.util;

import javax.swing.KeyStroke;

/**
 * Small helpers shared by the dialogs.
 */
public class PzUtil {

	/** The key stroke of a shortcut written as "ctrl+shift+K" or "f7". */
	public static KeyStroke shortcutToKeyStroke(String shortcut) {
		String[] parts = shortcut.trim().split("\\+");
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < parts.length - 1; i++) {
			sb.append(parts[i].trim().toLowerCase()).append(' ');
		}
		sb.append(parts[parts.length - 1].trim().toUpperCase());
		return KeyStroke.getKeyStroke(sb.toString());
	}
}

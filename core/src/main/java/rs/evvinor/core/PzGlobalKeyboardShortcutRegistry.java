package rs.evvinor.core;

import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;

/**
 * Keyboard shortcuts the parts register for the whole program (e.g. "ctrl+shift+K" opens the
 * client card); dialogs bind each entry's shortcut to its action.
 */
public class PzGlobalKeyboardShortcutRegistry {

	/** One shortcut: its name (the action key), a description, the keys and the action. */
	public static class Entry {

		private final String name;
		private final String description;
		private final String shortcut;
		private final Action action;

		public Entry(String name, String description, String shortcut, Action action) {
			this.name = name;
			this.description = description;
			this.shortcut = shortcut;
			this.action = action;
		}

		public String getName() {
			return name;
		}

		public String getDescription() {
			return description;
		}

		public String getShortcut() {
			return shortcut;
		}

		public Action getAction() {
			return action;
		}
	}

	private final List<Entry> shortcuts = new ArrayList<Entry>();

	public void addShortcut(String name, String description, String shortcut, Action action) {
		shortcuts.add(new Entry(name, description, shortcut, action));
	}

	public void removeShortcut(String name) {
		shortcuts.removeIf(e -> e.getName().equals(name));
	}

	public List<Entry> getShortcuts() {
		return shortcuts;
	}
}

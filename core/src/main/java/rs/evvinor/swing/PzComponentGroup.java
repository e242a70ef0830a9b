package rs.evvinor.swing;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Components that are enabled, disabled, shown or hidden together; enable(c) leaves only c (or
 * the components given) enabled.
 */
public class PzComponentGroup {

	private final List<Component> components = new ArrayList<Component>();

	public void add(Component... added) {
		Collections.addAll(components, added);
	}

	public List<Component> getComponents() {
		return components;
	}

	/** Enables the component and disables the other members of the group. */
	public void enable(Component component) {
		enable(Collections.singletonList(component));
	}

	/** Enables these components and disables the other members of the group. */
	public void enable(Collection<? extends Component> enabled) {
		for (Component c : components) {
			c.setEnabled(enabled.contains(c));
		}
	}

	public void enableAll() {
		for (Component c : components) {
			c.setEnabled(true);
		}
	}

	public void disableAll() {
		for (Component c : components) {
			c.setEnabled(false);
		}
	}

	public void showAll() {
		for (Component c : components) {
			c.setVisible(true);
		}
	}

	public void hideAll() {
		for (Component c : components) {
			c.setVisible(false);
		}
	}
}

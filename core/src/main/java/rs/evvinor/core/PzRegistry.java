package rs.evvinor.core;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/**
 * What the parts hand the host (tree elements, menus, icons...); the workbench listens and shows
 * each element as it is added.
 */
public class PzRegistry<T> {

	private final List<T> elements = new ArrayList<T>();
	private final List<Consumer<T>> listeners = new ArrayList<Consumer<T>>();

	public void add(T element) {
		elements.add(element);
		for (Consumer<T> listener : listeners) {
			listener.accept(element);
		}
	}

	public void remove(T element) {
		elements.remove(element);
	}

	public List<T> getElements() {
		return elements;
	}

	/** The listener is told of the elements already there and of each one added later. */
	public void addListener(Consumer<T> listener) {
		listeners.add(listener);
		for (T element : new ArrayList<T>(elements)) {
			listener.accept(element);
		}
	}
}

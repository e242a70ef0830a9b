// Stands in for com.cloudgarden.resource.ArrayFocusTraversalPolicy (CloudGarden Jigloo resource classes), which no registry serves.
package com.cloudgarden.resource;

import java.awt.Component;
import java.awt.Container;
import java.awt.FocusTraversalPolicy;

/**
 * Moves the focus through the given components in the order of the array, wrapping around at
 * both ends and passing over those that cannot take the focus now.
 */
public class ArrayFocusTraversalPolicy extends FocusTraversalPolicy {

	private final Component[] order;

	public ArrayFocusTraversalPolicy(Component[] order) {
		this.order = order.clone();
	}

	@Override
	public Component getComponentAfter(Container root, Component component) {
		return step(component, 1);
	}

	@Override
	public Component getComponentBefore(Container root, Component component) {
		return step(component, -1);
	}

	@Override
	public Component getFirstComponent(Container root) {
		return step(null, 1);
	}

	@Override
	public Component getLastComponent(Container root) {
		return step(null, -1);
	}

	@Override
	public Component getDefaultComponent(Container root) {
		return getFirstComponent(root);
	}

	/** The next component that can take the focus, from the given one (null: from an end). */
	private Component step(Component from, int direction) {
		int n = order.length;
		int start = direction > 0 ? -1 : n;
		for (int i = 0; i < n; i++) {
			if (order[i] == from) {
				start = i;
			}
		}
		for (int k = 1; k <= n; k++) {
			Component c = order[Math.floorMod(start + direction * k, n)];
			if (accepts(c)) {
				return c;
			}
		}
		return null;
	}

	private static boolean accepts(Component c) {
		return c != null && c.isShowing() && c.isEnabled() && c.isFocusable();
	}
}

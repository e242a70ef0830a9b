// Stands in for com.swtdesigner.FocusTraversalOnArray (the WindowBuilder/SWT Designer helper class), which no registry serves.
package com.swtdesigner;

import java.awt.Component;

import com.cloudgarden.resource.ArrayFocusTraversalPolicy;

/**
 * Moves the focus through the given components in the order of the array, as
 * ArrayFocusTraversalPolicy of this folder does.
 */
public class FocusTraversalOnArray extends ArrayFocusTraversalPolicy {

	public FocusTraversalOnArray(Component[] components) {
		super(components);
	}
}

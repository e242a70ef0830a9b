// Stands in for com.cloudgarden.layout.AnchorLayout (CloudGarden layout classes), which no registry serves.
package com.cloudgarden.layout;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager2;
import java.util.HashMap;
import java.util.Map;

/**
 * Lays each child out at the bounds its {@link AnchorConstraint} gives,
 * relative to the container's inner area (inside its insets).
 */
public class AnchorLayout implements LayoutManager2 {

	private final Map<Component, AnchorConstraint> constraints = new HashMap<>();

	public AnchorLayout() {
	}

	@Override
	public void addLayoutComponent(Component comp, Object constraint) {
		if (constraint instanceof AnchorConstraint) {
			constraints.put(comp, (AnchorConstraint) constraint);
		}
	}

	@Override
	public void addLayoutComponent(String name, Component comp) {
	}

	@Override
	public void removeLayoutComponent(Component comp) {
		constraints.remove(comp);
	}

	@Override
	public void layoutContainer(Container parent) {
		synchronized (parent.getTreeLock()) {
			Insets in = parent.getInsets();
			int w = parent.getWidth() - in.left - in.right;
			int h = parent.getHeight() - in.top - in.bottom;
			for (Component c : parent.getComponents()) {
				AnchorConstraint ac = constraints.get(c);
				Dimension pref = c.getPreferredSize();
				if (ac == null) {
					c.setBounds(c.getX(), c.getY(), pref.width, pref.height);
					continue;
				}
				int[] x = span(ac.left, ac.leftType, ac.right, ac.rightType, w, pref.width, c.getX() - in.left);
				int[] y = span(ac.top, ac.topType, ac.bottom, ac.bottomType, h, pref.height, c.getY() - in.top);
				c.setBounds(in.left + x[0], in.top + y[0], Math.max(0, x[1] - x[0]), Math.max(0, y[1] - y[0]));
			}
		}
	}

	/** Start and end of a child along one axis of length size. */
	private static int[] span(int start, int startType, int end, int endType, int size, int pref, int current) {
		boolean hasStart = startType != AnchorConstraint.ANCHOR_NONE;
		boolean hasEnd = endType != AnchorConstraint.ANCHOR_NONE;
		int s = startType == AnchorConstraint.ANCHOR_REL ? start * size / 1000 : start;
		int e = endType == AnchorConstraint.ANCHOR_REL ? end * size / 1000 : size - end;
		if (hasStart && hasEnd) {
			return new int[] { s, e };
		}
		if (hasStart) {
			return new int[] { s, s + pref };
		}
		if (hasEnd) {
			return new int[] { e - pref, e };
		}
		return new int[] { current, current + pref };
	}

	/**
	 * The least length P of the axis that gives a child its preferred size. The
	 * child's start is a + f * P (a free start is 0), its end likewise (a free end
	 * is P), and end - start must reach pref.
	 */
	private static int need(int start, int startType, int end, int endType, int pref, int current) {
		if (startType == AnchorConstraint.ANCHOR_NONE && endType == AnchorConstraint.ANCHOR_NONE) {
			return Math.max(0, current) + pref;
		}
		double aStart = startType == AnchorConstraint.ANCHOR_ABS ? start : 0;
		double fStart = startType == AnchorConstraint.ANCHOR_REL ? start / 1000.0 : 0;
		double aEnd = endType == AnchorConstraint.ANCHOR_ABS ? -end : 0;
		double fEnd = endType == AnchorConstraint.ANCHOR_REL ? end / 1000.0 : 1;
		double fixed = pref + aStart - aEnd;
		double share = fEnd - fStart;
		return (int) Math.ceil(share > 0 ? fixed / share : fixed);
	}

	@Override
	public Dimension preferredLayoutSize(Container parent) {
		synchronized (parent.getTreeLock()) {
			int w = 0;
			int h = 0;
			for (Component c : parent.getComponents()) {
				AnchorConstraint ac = constraints.get(c);
				Dimension pref = c.getPreferredSize();
				if (ac == null) {
					w = Math.max(w, c.getX() + pref.width);
					h = Math.max(h, c.getY() + pref.height);
					continue;
				}
				w = Math.max(w, need(ac.left, ac.leftType, ac.right, ac.rightType, pref.width, c.getX()));
				h = Math.max(h, need(ac.top, ac.topType, ac.bottom, ac.bottomType, pref.height, c.getY()));
			}
			Insets in = parent.getInsets();
			return new Dimension(w + in.left + in.right, h + in.top + in.bottom);
		}
	}

	@Override
	public Dimension minimumLayoutSize(Container parent) {
		Insets in = parent.getInsets();
		return new Dimension(in.left + in.right, in.top + in.bottom);
	}

	@Override
	public Dimension maximumLayoutSize(Container target) {
		return new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE);
	}

	@Override
	public float getLayoutAlignmentX(Container target) {
		return 0.5f;
	}

	@Override
	public float getLayoutAlignmentY(Container target) {
		return 0.5f;
	}

	@Override
	public void invalidateLayout(Container target) {
	}
}

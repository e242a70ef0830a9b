// Stands in for com.cloudgarden.layout.AnchorConstraint (CloudGarden layout classes), which no registry serves.
package com.cloudgarden.layout;

/**
 * Where a component sits in an {@link AnchorLayout}: one position and one type
 * for each side, given top, right, bottom, left. Type {@link #ANCHOR_REL}: the
 * position is in thousandths of the container's height or width, measured from
 * its top or left edge. Type {@link #ANCHOR_ABS}: pixels from the side's own
 * edge of the container. Type {@link #ANCHOR_NONE}: the side is free and the
 * component takes its preferred size.
 */
public class AnchorConstraint {

	public static final int ANCHOR_NONE = 0;
	public static final int ANCHOR_REL = 1;
	public static final int ANCHOR_ABS = 2;

	final int top;
	final int right;
	final int bottom;
	final int left;
	final int topType;
	final int rightType;
	final int bottomType;
	final int leftType;

	public AnchorConstraint(int top, int right, int bottom, int left, int topType, int rightType, int bottomType,
			int leftType) {
		this.top = top;
		this.right = right;
		this.bottom = bottom;
		this.left = left;
		this.topType = topType;
		this.rightType = rightType;
		this.bottomType = bottomType;
		this.leftType = leftType;
	}
}

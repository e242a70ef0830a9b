package rs.evvinor.swing.util;

import java.awt.Color;

import rs.evvinor.swing.PzPanel;

/**
 * The two colours of a panel's background, top to bottom.
 */
public class PzGradient {

	public static final PzGradient DEFAULT_GRADIENT = new PzGradient(new Color(255, 255, 255), new Color(214, 226, 242));
	private final Color top;
	private final Color bottom;

	public PzGradient(Color top, Color bottom) {
		this.top = top;
		this.bottom = bottom;
	}

	/** The colours from first to second in the direction PzPanel.GRADIENT_NORTH_SOUTH or GRADIENT_SOUTH_NORTH. */
	public PzGradient(Color first, Color second, int direction) {
		this(direction == PzPanel.GRADIENT_SOUTH_NORTH ? second : first, direction == PzPanel.GRADIENT_SOUTH_NORTH ? first : second);
	}

	public Color getTop() {
		return top;
	}

	public Color getBottom() {
		return bottom;
	}
}

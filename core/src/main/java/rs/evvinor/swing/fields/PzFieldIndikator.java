/*
 * Holds one of three state constants and draws it with an inner Icon that reads the label's
 * current state on each paint. setState updates the tooltip and repaints, so the colour follows
 * the state.
 */
package rs.evvinor.swing.fields;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.Icon;
import javax.swing.JLabel;

/**
 * The small mark beside a field that tells whether its value is valid (green), invalid (red)
 * or may stay empty (grey).
 */
public class PzFieldIndikator extends JLabel {

	private static final long serialVersionUID = 1L;
	public static final int STATE_INVALID = 0;
	public static final int STATE_VALID = 1;
	public static final int STATE_OPTIONAL = 2;

	private int state = STATE_INVALID;

	public PzFieldIndikator() {
		setIcon(new StateIcon());
		// The state already starts invalid; the call also sets the matching tooltip.
		setState(STATE_INVALID);
	}

	public void setState(int state) {
		this.state = state;
		// Any value other than the first two constants counts as optional, here and in the grey
		// colour.
		setToolTipText(state == STATE_VALID ? "Ispravno" : state == STATE_INVALID ? "Neispravno" : "Nije obavezno");
		repaint();
	}

	public int getState() {
		return state;
	}

	private class StateIcon implements Icon {

		public void paintIcon(Component c, Graphics g, int x, int y) {
			Color color = state == STATE_VALID ? new Color(0, 160, 0)
					: state == STATE_INVALID ? new Color(210, 0, 0) : Color.GRAY;
			// A disabled label paints light grey whatever its state.
			if (!isEnabled()) {
				color = Color.LIGHT_GRAY;
			}
			// Draws on a copy of the graphics, so the hint and colour do not leak into other
			// painting.
			Graphics2D g2 = (Graphics2D) g.create();
			g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			g2.setColor(color);
			// The inset of 2 on each side leaves a 10 by 10 circle inside the 14 by 14 icon.
			g2.fillOval(x + 2, y + 2, getIconWidth() - 4, getIconHeight() - 4);
			g2.dispose();
		}

		public int getIconWidth() {
			return 14;
		}

		public int getIconHeight() {
			return 14;
		}
	}
}

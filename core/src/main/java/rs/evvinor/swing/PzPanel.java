package rs.evvinor.swing;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JPanel;

import rs.evvinor.swing.util.PzGradient;

/**
 * A panel that can paint its background as a gradient.
 */
public class PzPanel extends JPanel {

	private static final long serialVersionUID = 1L;
	/** Directions of {@link #setGradient(Color, Color, int)}: where the first colour stands. */
	public static final int GRADIENT_NORTH_SOUTH = 0;
	public static final int GRADIENT_SOUTH_NORTH = 1;
	private boolean paintGradient;
	private PzGradient gradient = PzGradient.DEFAULT_GRADIENT;

	public void setPaintGradient(boolean paintGradient) {
		this.paintGradient = paintGradient;
		repaint();
	}

	public void setGradient(PzGradient gradient) {
		this.gradient = gradient;
		repaint();
	}

	/**
	 * The first colour at the side the direction starts from, the second at the other; a colour
	 * that the look and feel does not have (null) is the panel's background.
	 */
	public void setGradient(Color from, Color to, int direction) {
		from = from == null ? getBackground() : from;
		to = to == null ? getBackground() : to;
		setGradient(direction == GRADIENT_SOUTH_NORTH ? new PzGradient(to, from) : new PzGradient(from, to));
	}

	@Override
	protected void paintComponent(Graphics g) {
		if (!paintGradient) {
			super.paintComponent(g);
			return;
		}
		Graphics2D g2 = (Graphics2D) g;
		g2.setPaint(new GradientPaint(0, 0, gradient.getTop(), 0, getHeight(), gradient.getBottom()));
		g2.fillRect(0, 0, getWidth(), getHeight());
	}
}

package rs.evvinor.swing;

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

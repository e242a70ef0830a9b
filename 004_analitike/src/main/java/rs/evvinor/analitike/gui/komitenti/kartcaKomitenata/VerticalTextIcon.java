package rs.evvinor.analitike.gui.komitenti.kartcaKomitenata;

import java.awt.Component;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.Icon;

/**
 * An icon that shows a text turned on its side, for the narrow label that opens and closes the
 * client info panel: read bottom to top, or top to bottom when clockwise.
 */
public class VerticalTextIcon implements Icon {

	private final String text;
	private final boolean clockwise;

	public VerticalTextIcon(String text, boolean clockwise) {
		this.text = text;
		this.clockwise = clockwise;
	}

	private FontMetrics metrics(Component c) {
		return c.getFontMetrics(c.getFont());
	}

	public int getIconWidth() {
		return 18;
	}

	public int getIconHeight() {
		return text.length() * 7 + 10;
	}

	public void paintIcon(Component c, Graphics g, int x, int y) {
		Graphics2D g2 = (Graphics2D) g.create();
		g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		g2.setFont(c.getFont());
		g2.setColor(c.getForeground());
		FontMetrics fm = metrics(c);
		int w = fm.stringWidth(text);
		if (clockwise) {
			g2.translate(x + (getIconWidth() - fm.getHeight()) / 2 + fm.getDescent(), y + (getIconHeight() - w) / 2);
			g2.rotate(Math.PI / 2);
		} else {
			g2.translate(x + (getIconWidth() + fm.getHeight()) / 2 - fm.getDescent(), y + (getIconHeight() + w) / 2);
			g2.rotate(-Math.PI / 2);
		}
		g2.drawString(text, 0, 0);
		g2.dispose();
	}
}

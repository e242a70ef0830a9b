// Stands in for net.sf.jcarrierpigeon.Notification (jCarrierPigeon desktop notifications), which no registry serves.
package net.sf.jcarrierpigeon;

import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.Window;

import javax.swing.Timer;

/**
 * A window shown in a corner of the screen, the borders away from its sides: it slides in from
 * the screen's edge during the given milliseconds and stays until it is closed.
 */
public class Notification {

	private static final int STEP = 20;
	private final Window window;
	private final WindowPosition position;
	private final int borderX, borderY, duration;

	/** A null position is the bottom right corner. */
	public Notification(Window window, WindowPosition position, int borderX, int borderY, int duration) {
		this.window = window;
		this.position = position == null ? WindowPosition.BOTTOMRIGHT : position;
		this.borderX = borderX;
		this.borderY = borderY;
		this.duration = duration;
	}

	public Window getWindow() {
		return window;
	}

	/** Shows the window, offset from its corner toward the middle of the screen by the pixels. */
	void show(int offset) {
		Rectangle screen = GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();
		boolean left = position == WindowPosition.TOPLEFT || position == WindowPosition.BOTTOMLEFT;
		boolean top = position == WindowPosition.TOPLEFT || position == WindowPosition.TOPRIGHT;
		int x = left ? screen.x + borderX : screen.x + screen.width - borderX - window.getWidth();
		int y = top ? screen.y + borderY + offset : screen.y + screen.height - borderY - window.getHeight() - offset;
		int startY = top ? screen.y - window.getHeight() : screen.y + screen.height;
		window.setAlwaysOnTop(true);
		window.setLocation(x, startY);
		window.setVisible(true);
		int steps = Math.max(1, duration / STEP);
		int[] step = { 0 };
		Timer timer = new Timer(STEP, null);
		timer.addActionListener(e -> {
			step[0]++;
			window.setLocation(x, startY + (y - startY) * step[0] / steps);
			if (step[0] >= steps)
				timer.stop();
		});
		timer.start();
	}
}

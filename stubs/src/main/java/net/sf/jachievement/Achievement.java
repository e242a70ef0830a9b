// Stands in for net.sf.jachievement.Achievement (jAchievement popups), which no registry serves.
package net.sf.jachievement;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JWindow;
import javax.swing.SwingConstants;

/** A small window at the bottom middle of the screen that tells of an achievement. */
public class Achievement {

	private final String message;
	private JWindow window;

	public Achievement(String message) {
		this.message = message;
	}

	public String getMessage() {
		return message;
	}

	JWindow getWindow() {
		return window;
	}

	void show() {
		window = new JWindow();
		JPanel panel = new JPanel(new BorderLayout());
		panel.setBackground(new Color(40, 40, 40));
		panel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(new Color(90, 170, 40), 3),
				BorderFactory.createEmptyBorder(8, 16, 8, 16)));
		JLabel title = new JLabel("Achievement unlocked", SwingConstants.CENTER);
		title.setForeground(new Color(150, 220, 90));
		title.setFont(title.getFont().deriveFont(Font.BOLD, 12f));
		JLabel text = new JLabel(message == null ? "" : message, SwingConstants.CENTER);
		text.setForeground(Color.WHITE);
		text.setFont(text.getFont().deriveFont(Font.BOLD, 16f));
		panel.add(title, BorderLayout.NORTH);
		panel.add(text, BorderLayout.CENTER);
		window.add(panel);
		window.pack();
		window.setSize(Math.max(300, window.getWidth()), window.getHeight());
		Rectangle screen = GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();
		window.setLocation(screen.x + (screen.width - window.getWidth()) / 2,
				screen.y + screen.height - window.getHeight() - 60);
		window.setAlwaysOnTop(true);
		window.setVisible(true);
	}
}

// Stands in for net.sf.jachievement.AchievementQueue (jAchievement popups), which no registry serves.
package net.sf.jachievement;

import java.util.ArrayDeque;
import java.util.Deque;

import javax.swing.SwingUtilities;
import javax.swing.Timer;

/** Shows the achievements added to it one after another, each for a few seconds. */
public class AchievementQueue {

	static final int SHOW_MILLIS = 4000;
	private final Deque<Achievement> waiting = new ArrayDeque<Achievement>();
	private Achievement current;

	public void add(Achievement achievement) {
		SwingUtilities.invokeLater(() -> {
			waiting.add(achievement);
			if (current == null)
				next();
		});
	}

	private void next() {
		current = waiting.poll();
		if (current == null)
			return;
		current.show();
		Timer timer = new Timer(SHOW_MILLIS, e -> {
			current.getWindow().dispose();
			next();
		});
		timer.setRepeats(false);
		timer.start();
	}
}

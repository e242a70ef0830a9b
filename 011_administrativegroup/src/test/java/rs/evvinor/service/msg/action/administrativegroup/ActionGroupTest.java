/*
 * Tests that action messages sent by a second broker client to the admin queue open their matching
 * windows, and that an action with an unknown ID or below the approved level does nothing. start
 * points the application at an in-memory broker through a system property before the database and
 * GUI come up, so the application's own client and the sender "marko" share one broker. Each test
 * sends through send, waits for the window, checks its text and closes it. The helpers texts,
 * achievement and count search the live windows and their component trees.
 */
package rs.evvinor.service.msg.action.administrativegroup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.lang.reflect.Field;
import java.util.Timer;

import javax.swing.JLabel;
import javax.swing.JWindow;
import javax.swing.text.JTextComponent;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import rs.evvinor.msg.msg.MsgProtocol;
import rs.evvinor.service.msg.action.administrativegroup.notificationPopup.ActionNotificationDialog;
import rs.evvinor.service.msg.action.administrativegroup.remoteShutdownApp.ActionDialog;
import rs.evvinor.service.msg.action.administrativegroup.simplePopupMessage.ActionMessageDialog;
import rs.evvinor.test.PzTestDatabase;
import rs.evvinor.test.PzTestGui;

/**
 * Administrative actions that another user sends to the program's user (admin) on the broker.
 */
public class ActionGroupTest {

	/**
	 * Persistence and JMX are off, so the in-JVM broker keeps nothing between runs; the property
	 * and the sender both use this same URL, which puts them on one broker.
	 */
	private static final String URL = "vm://actions?broker.persistent=false&broker.useJmx=false";
	private static MsgProtocol other;

	@BeforeClass
	public static void start() throws Exception {
		// Set before PzTestGui.start so the application connects to this broker when it starts.
		System.setProperty("pz.msg.url", URL);
		PzTestDatabase.create();
		PzTestGui.start();
		other = new MsgProtocol(URL, "marko");
	}

	@AfterClass
	public static void stop() {
		other.close();
	}

	private static void send(String action) throws Exception {
		// Every action goes to queue.admin, the application user's queue; its text is
		// semicolon-separated KEY:value pairs, where ID picks the action.
		other.sendActionMessageToDestination(other.createDestinationFromQueueName("queue.admin"), action);
	}

	@Test
	public void messagePopupShowsTheText() throws Exception {
		// ID 2 opens the simple message dialog.
		send("ID:2;MESSAGE:Doručak traje do 11.00");
		ActionMessageDialog dialog = PzTestGui.window(ActionMessageDialog.class);
		assertTrue(texts(dialog).contains("Doručak traje do 11.00"));
		PzTestGui.close(dialog);
	}

	@Test
	public void notificationAndAchievementShowInTheirWindows() throws Exception {
		// ID 3 is a notification; with CORNER:GL the test waits until its y falls below 200, near
		// the top of the screen.
		send("ID:3;CORNER:GL;MESSAGE:Pristigla je nova lista");
		ActionNotificationDialog notification = PzTestGui.window(ActionNotificationDialog.class);
		assertTrue(texts(notification).contains("Pristigla je nova lista"));
		PzTestGui.waitFor(() -> notification.getY() < 200, "the notification in the upper corner");
		PzTestGui.close(notification);

		// ID 4 shows in a plain JWindow with no class of its own, so achievement() looks for it;
		// waitFor gives it time to appear.
		send("ID:4;MESSAGE:NAPAĆENI KORISNIK");
		PzTestGui.waitFor(() -> achievement() != null, "the achievement");
		assertTrue(texts(achievement()).contains("NAPAĆENI KORISNIK"));
		PzTestGui.close(achievement());
	}

	@Test
	public void shutdownCountsDownFromTheSecondsGiven() throws Exception {
		// ID 1 is the shutdown dialog; 100000 seconds keeps the countdown far from zero, and
		// seeing 99999 proves at least one tick.
		send("ID:1;MESSAGE:Program će biti ugašen.;SECONDS:100000");
		ActionDialog dialog = PzTestGui.window(ActionDialog.class);
		assertTrue(texts(dialog).contains("Program će biti ugašen."));
		PzTestGui.waitFor(() -> texts(dialog).contains("99999 Sekundi"), "the countdown");
		PzTestGui.close(dialog);
	}

	@Test
	public void shutdownWithoutSecondsCountsDownFromTheDefault() throws Exception {
		// Without SECONDS the dialog counts from its own default, which this test expects to pass
		// through 79 Sekundi.
		send("ID:1;MESSAGE:Bez roka");
		ActionDialog dialog = PzTestGui.window(ActionDialog.class);
		PzTestGui.waitFor(() -> texts(dialog).contains("79 Sekundi"), "the countdown");
		// The countdown's java.util.Timer is a private field; cancelling it through reflection
		// stops its thread so the countdown does not keep running after the dialog closes.
		Field timer = ActionDialog.class.getDeclaredField("timer");
		timer.setAccessible(true);
		((Timer) timer.get(dialog)).cancel();
		PzTestGui.close(dialog);
	}

	@Test
	public void actionRunsOnlyWithinTheApprovedLevelAndByAKnownId() {
		// The application's own client runs the action locally, with no broker round trip;
		// runAction returns false when the action is refused.
		MsgProtocol own = MsgProtocol.getInstance();
		assertFalse(own.runAction("ID:9;MESSAGE:x"));
		// One level below the group's approval level makes even a known ID (2) refused; finally
		// restores the level so later tests can still run actions.
		own.setApprovedLevel(ActionGroupSetup.GROUP_EXECUTION_APPROVAL_LEVEL - 1);
		try {
			assertFalse(own.runAction("ID:2;MESSAGE:x"));
		} finally {
			own.setApprovedLevel(ActionGroupSetup.GROUP_EXECUTION_APPROVAL_LEVEL);
		}
		// No message dialog showing means the refused action opened nothing.
		assertEquals(0, count(ActionMessageDialog.class));
	}

	/**
	 * Matches the exact class JWindow, not subclasses, so named dialogs are skipped; returns the
	 * first showing one, or null.
	 */
	private static Window achievement() {
		for (Window w : Window.getWindows())
			if (w.isShowing() && w.getClass() == JWindow.class)
				return w;
		return null;
	}

	/**
	 * Counts showing windows of the class or any subclass; hidden ones are ignored.
	 */
	private static int count(Class<? extends Window> c) {
		int n = 0;
		for (Window w : Window.getWindows())
			if (w.isShowing() && c.isInstance(w))
				n++;
		return n;
	}

	/** The texts of the labels and text fields in the container. */
	private static String texts(Container container) {
		StringBuilder s = new StringBuilder();
		for (Component c : container.getComponents()) {
			// Labels and text components are tested before the Container branch, so their own
			// children are not walked; any other container is searched recursively, one line per
			// text.
			if (c instanceof JLabel)
				s.append(((JLabel) c).getText()).append('\n');
			else if (c instanceof JTextComponent)
				s.append(((JTextComponent) c).getText()).append('\n');
			else if (c instanceof Container)
				s.append(texts((Container) c));
		}
		return s.toString();
	}
}

/*
 * Tests chat between the application's user admin and a second client marko on an in-memory
 * broker: joining a group room, room messages and the user list, private queue windows with
 * notifications and links, a popup message and error dialogs. start sets the broker URL property
 * before the GUI starts, adds document 71 for the document link, and gives marko a receiver that
 * records every message in received. Messages arrive asynchronously, so tests wait on GUI state or
 * on that list rather than checking at once. The helpers find, texts, click and view walk
 * component trees and turn text positions into screen points.
 */
package rs.evvinor.service.msg.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import rs.evvinor.core.PzApplication;
import rs.evvinor.msg.PzExtensionLoader;
import rs.evvinor.msg.chat.interfaces.TextMessageReceiverInterface;
import rs.evvinor.msg.msg.MsgProtocol;
import rs.evvinor.reports.PzReportManager.PzReportViewer;
import rs.evvinor.service.msg.chat.textComponent.PzChatTextComponent;
import rs.evvinor.service.msg.chat.textComponent.hyperlink.HyperlinkText;
import rs.evvinor.service.msg.chat.textComponent.notification.NotificationText;
import rs.evvinor.service.stanja.preracunKolicina.PzDialogPreracunKolicina;
import rs.evvinor.swing.PzWidget;
import rs.evvinor.test.PzTestDatabase;
import rs.evvinor.test.PzTestGui;

/**
 * Chat between the program's user (admin) and another user (marko) on the broker.
 */
public class ChatTest {

	/**
	 * Persistence and JMX are off, so the in-JVM broker keeps nothing between runs.
	 */
	private static final String URL = "vm://chat?broker.persistent=false&broker.useJmx=false";
	/**
	 * The room that the join button opens and stores as DEFAULT_CHAT_ROOM.
	 */
	private static final String ROOM = "topic.GrupnaRazmenaPoruka";
	/**
	 * The localized OK text lets tests find option-pane dialogs by their button.
	 */
	private static final String OK = UIManager.getString("OptionPane.okButtonText");
	private static PzApplication app;
	private static MsgProtocol marko;
	/** What marko receives: kind, sender, destination, text. */
	private static final List<String> received = new CopyOnWriteArrayList<String>();

	@BeforeClass
	public static void start() throws Exception {
		System.setProperty("pz.msg.url", URL);
		PzTestDatabase.create();
		// Invoice F-71 with id 71 is the target of the document link in the private message test.
		PzTestDatabase.execute("INSERT INTO dokument (iddok, tip, ozndokumenta, datum) VALUES (71, 'FAKTURA', 'F-71', current_date)");
		app = PzTestGui.start();
		marko = new MsgProtocol(URL, "marko");
		marko.setMessageReceiver(new TextMessageReceiverInterface() {
			public void setAvailableUsers(Vector<String> usersList, String nativeUserDisplayName) {
			}

			public void setNewMessageReceived(String prefix, String user, String destination, String text) {
				// Each entry is kind|sender|destination|text and is matched whole with contains,
				// e.g. TEXT|admin|queue.marko|Jeste.
				received.add(prefix + "|" + user + "|" + destination + "|" + text);
			}
		});
	}

	@AfterClass
	public static void stop() {
		marko.close();
	}

	@Test
	public void joinedRoomShowsEveryonesMessagesAndWhoIsIn() throws Exception {
		SetupPanel panel = null;
		// Picks the chat setup panel as the first child of the widget with ID msg.chat; if no such
		// widget exists, panel stays null.
		for (PzWidget w : app.getWidgetRegistry().getElements())
			if ("msg.chat".equals(w.getID()))
				panel = (SetupPanel) w.getComponent(0);
		// Joining opens a TopicWindow for ROOM and saves the room in the parameter table, read
		// back by parameter().
		PzTestGui.click(PzTestGui.button(panel, "Prijavi se"));
		TopicWindow room = PzTestGui.window(TopicWindow.class);
		assertEquals(ROOM, room.getTopicName());
		PzTestGui.waitFor(() -> ROOM.equals(parameter()), "the room saved");

		// Once marko registers the same topic, his message appears in admin's room and admin's
		// reply reaches his receiver.
		marko.registerTopic(ROOM);
		marko.sendChatTextMessageToTopic(ROOM, "Zdravo svima");
		JTextArea chat = find(room, JTextArea.class);
		PzTestGui.waitFor(() -> chat.getText().contains("marko : Zdravo svima"), "marko's message");
		room.sendNewMessage("admin", "Pozdrav");
		PzTestGui.waitFor(() -> received.contains("TEXT|admin|" + ROOM + "|Pozdrav"), "admin's message at marko");

		// The refresh button asks for the users again; the list should then hold admin and marko.
		PzTestGui.click(PzTestGui.button(room, "osvezi"));
		JList<?> users = find(room, JList.class);
		PzTestGui.waitFor(() -> users.getModel().getSize() == 2, "both users online");

		// Joining the same room a second time gives an error dialog instead of a second window.
		PzTestGui.click(PzTestGui.button(panel, "Prijavi se"));
		JDialog error = PzTestGui.dialogWithButton(OK);
		assertTrue(texts(error).contains("Grupa sa ovim imenom već postoji."));
		PzTestGui.close(error);
		PzTestGui.close(room);
	}

	@Test
	public void longRoomChatKeepsTheNewestLineInViewAndDoubleClickOnNoUserDoesNothing() throws Exception {
		// The window is built directly, without the broker; invokeAndWait runs each onNewMessage
		// on the event thread and in order, so all 60 lines are in before the check.
		TopicWindow room = new TopicWindow(MsgProtocol.getInstance(), "topic.Dugacka");
		SwingUtilities.invokeAndWait(() -> room.setVisible(true));
		JTextArea chat = find(room, JTextArea.class);
		for (int i = 1; i <= 60; i++) {
			final String text = "poruka " + i;
			SwingUtilities.invokeAndWait(() -> room.onNewMessage("marko", text, false));
		}
		// The newest line's rectangle lying inside the visible area shows the text scrolled to its
		// end.
		PzTestGui.waitFor(() -> chat.getVisibleRect().contains(view(chat, chat.getText().indexOf("poruka 60"))), "the newest line in view");

		JList<?> users = find(room, JList.class);
		// A double click (click count 2) at 5,5 on a list with no user under it; the test only
		// needs no exception before the close.
		SwingUtilities.invokeAndWait(() -> users.dispatchEvent(new MouseEvent(users, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 5, 5, 2, false)));
		PzTestGui.close(room);
	}

	@Test
	public void privateMessageOpensTheSendersWindowWithNotificationsAndLinks() throws Exception {
		// A private message to queue.admin opens a QueueWindow addressed back to the sender.
		marko.sendChatTextMessageToQueue("queue.admin", "Da li je stigla faktura?");
		QueueWindow window = PzTestGui.window(QueueWindow.class);
		assertEquals("marko", window.getWriteToUser());
		PzChatTextComponent text = find(window, PzChatTextComponent.class);
		PzTestGui.waitFor(() -> text.getText().contains("Da li je stigla faktura?"), "marko's message");
		window.sendNewMessage("admin", "Jeste");
		// The reply goes to the sender's own queue, queue.marko.
		PzTestGui.waitFor(() -> received.contains("TEXT|admin|queue.marko|Jeste"), "the answer at marko");

		// A document link showing F-71 with id 71 as parameter, wrapped as a notification, which
		// shows up prefixed with " >>".
		HyperlinkText link = new HyperlinkText();
		link.setType(HyperlinkText.TYPE_DOCUMENT);
		link.setText("F-71");
		link.setParam1("71");
		marko.sendChatTextMessageToQueue("queue.admin", NotificationText.codeNotification("Stigla je " + HyperlinkText.codeHyperLink(link)));
		PzTestGui.waitFor(() -> text.getText().contains(" >>Stigla je F-71"), "the notification");
		// One character inside the link text, so the click lands on the link; it opens the report
		// viewer for the document.
		click(text, text.getText().indexOf("F-71") + 1);
		PzReportViewer viewer = PzTestGui.window(PzReportViewer.class);
		assertTrue(PzTestGui.reportTexts(viewer).contains("F-71"));
		PzTestGui.close(viewer);

		// A dialog link carries the class name of the dialog to open as its parameter.
		link.setType(HyperlinkText.TYPE_DIALOG);
		link.setText("preračun");
		link.setParam1(PzDialogPreracunKolicina.class.getName());
		marko.sendChatTextMessageToQueue("queue.admin", "Otvori " + HyperlinkText.codeHyperLink(link));
		PzTestGui.waitFor(() -> text.getText().contains("Otvori preračun"), "the link");
		click(text, text.getText().indexOf("preračun") + 1);
		PzTestGui.close(PzTestGui.window(PzDialogPreracunKolicina.class));
		PzTestGui.close(window);

		// With popups off, a message from a third user jovan still creates his QueueWindow, but no
		// queue window is visible; finally closes jovan and turns popups back on.
		app.getLocalMachineUserSettings().setProperty(QueueWindow.CHAT_POPUP_ENABLED, "false");
		MsgProtocol jovan = new MsgProtocol(URL, "jovan");
		try {
			jovan.sendChatTextMessageToQueue("queue.admin", "Tiho");
			DefaultTextMessageReceiver receiver = (DefaultTextMessageReceiver) MsgProtocol.getInstance().getMessageReceiver();
			PzTestGui.waitFor(() -> receiver.getQueueWindows().stream().anyMatch(q -> q.getWriteToUser().equals("jovan")), "jovan's window");
			assertFalse(receiver.getQueueWindows().stream().anyMatch(QueueWindow::isVisible));
		} finally {
			jovan.close();
			app.getLocalMachineUserSettings().setProperty(QueueWindow.CHAT_POPUP_ENABLED, "true");
		}
	}

	@Test
	public void popupMessageAndMistakesShowTheirDialogs() throws Exception {
		// A TEXT_POPUP message shows as an option-pane message.
		marko.sendMessage(marko.createDestinationFromQueueName("queue.admin"), "TEXT_POPUP", "Sastanak u 10");
		JDialog popup = PzTestGui.dialogWithButton(OK);
		assertTrue(texts(popup).contains("Sastanak u 10"));
		PzTestGui.close(popup);

		// invokeLater keeps the test thread free to find and close the error dialog that run shows
		// for the id "x".
		SwingUtilities.invokeLater(() -> new rs.evvinor.service.msg.chat.textComponentActions.TextActionShowDocument().run("x", "", ""));
		JDialog error = PzTestGui.dialogWithButton(OK);
		assertTrue(texts(error).contains("Dokument se ne može prikazati!"));
		PzTestGui.close(error);

		// A fresh panel that was never joined to the broker reports that a connection is needed.
		SetupPanel unconnected = new SetupPanel();
		unconnected.setExtensionLoader(new PzExtensionLoader());
		unconnected.init();
		PzTestGui.click(PzTestGui.button(unconnected, "Prijavi se"));
		error = PzTestGui.dialogWithButton(OK);
		assertTrue(texts(error).contains("Morate biti konektovani na server za razmenu poruka."));
		PzTestGui.close(error);
	}

	/**
	 * Checked exceptions are wrapped so this can be called inside a waitFor lambda.
	 */
	private static Object parameter() {
		try {
			return PzTestDatabase.value("SELECT value FROM parameter WHERE name = 'DEFAULT_CHAT_ROOM'");
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * modelToView gives the rectangle of the character at the position; exceptions are wrapped for
	 * use in lambdas.
	 */
	private static Rectangle view(JTextArea text, int position) {
		try {
			return text.modelToView(position);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Clicks the text at the position, as the mouse does. */
	private static void click(PzChatTextComponent text, int position) throws Exception {
		// Runs on the event thread and clicks one pixel inside the character's rectangle, with a
		// click count of 1.
		SwingUtilities.invokeAndWait(() -> {
			try {
				Rectangle r = text.modelToView(position);
				text.dispatchEvent(new MouseEvent(text, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, r.x + 1, r.y + 1, 1, false));
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
	}

	/**
	 * Depth-first, returning the first match or null; a matching branch is searched twice, once to
	 * test and once to return.
	 */
	private static <T> T find(Container container, Class<T> c) {
		for (Component child : container.getComponents()) {
			if (c.isInstance(child))
				return c.cast(child);
			if (child instanceof Container && find((Container) child, c) != null)
				return find((Container) child, c);
		}
		return null;
	}

	/**
	 * Only option-pane messages are collected; each is appended through its string form, one per
	 * line.
	 */
	private static String texts(Container container) {
		StringBuilder s = new StringBuilder();
		for (Component c : container.getComponents()) {
			if (c instanceof JOptionPane)
				s.append(((JOptionPane) c).getMessage()).append('\n');
			else if (c instanceof Container)
				s.append(texts((Container) c));
		}
		return s.toString();
	}
}

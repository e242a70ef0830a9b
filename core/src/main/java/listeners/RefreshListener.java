package listeners;

import javax.swing.SwingUtilities;

import rs.evvinor.msg.chat.interfaces.TopicWindowInterface;

/**
 * Refreshes a room window's list of users online when an answer to the room's discover message
 * comes in.
 */
public class RefreshListener {

	private final TopicWindowInterface window;

	public RefreshListener(TopicWindowInterface window) {
		this.window = window;
	}

	public void refreshUsers(String destination) {
		if (destination.equals(window.getTopicName()))
			SwingUtilities.invokeLater(window::setOnlineUsers);
	}
}

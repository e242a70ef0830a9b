package rs.evvinor.msg.chat.interfaces;

import java.util.Vector;

/**
 * Gets the text messages that arrive: their kind ("TEXT", "TEXT_POPUP"), the sender, the
 * destination's name ("topic.x" or "queue.user") and the text; and the users online in a room.
 */
public interface TextMessageReceiverInterface {

	void setAvailableUsers(Vector<String> usersList, String nativeUserDisplayName);

	void setNewMessageReceived(String msgSpecialPrefix, String user, String destinationNameWithoutDestinationPrefix,
			String sOneToUserMessage);
}

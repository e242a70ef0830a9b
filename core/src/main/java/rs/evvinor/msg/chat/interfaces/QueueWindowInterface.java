package rs.evvinor.msg.chat.interfaces;

/**
 * The window of a private chat with one user (queue).
 */
public interface QueueWindowInterface {

	void sendNewMessage(String user, String message);

	void onNewMessage(String user, String message, boolean popup);
}

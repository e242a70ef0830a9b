package rs.evvinor.msg.chat.interfaces;

/**
 * The window of a chat room (topic).
 */
public interface TopicWindowInterface {

	void sendNewMessage(String user, String text);

	void onNewMessage(String fromUser, String message, boolean popup);

	String getTopicName();

	/** Shows the users that answered the last discover message of the room. */
	void setOnlineUsers();
}

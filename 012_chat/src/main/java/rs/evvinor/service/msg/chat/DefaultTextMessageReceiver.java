/*
 * Routes incoming chat messages to the open chat windows and creates or reuses one-to-one windows.
 * setNewMessageReceived reads the message prefix: "TEXT" messages go to topic windows or queue
 * windows depending on the destination prefix, and "TEXT_POPUP" messages go to one shared popup
 * dialog. The two window lists are the shared state: windows are added, removed, counted and
 * looked up by topic name or by user.
 */
package rs.evvinor.service.msg.chat;

import java.util.Vector;

import rs.evvinor.msg.chat.interfaces.TextMessageReceiverInterface;
import rs.evvinor.msg.msg.MsgProtocol;

/**
 * TextMessageReceiver main logic for this default implementation.
 * Checks all types of messages and chooses correct implementation of TextWindow.
 *
 */
public class DefaultTextMessageReceiver implements TextMessageReceiverInterface {
	
	/**
	 * Passed to each QueueWindow this class creates, so that window takes its local user from it.
	 */
	MsgProtocol messageProtocol;
	Vector<TopicWindow> topicWindows;
	Vector<QueueWindow> queueWindows;
	/**
	 * Created on the first "TEXT_POPUP" message and reused after that.
	 */
	PopupWindow popupWindow;
	
	/**
	 * Constructor.
	 * @param msgProtocol
	 */
	public DefaultTextMessageReceiver(MsgProtocol msgProtocol) {
		messageProtocol = msgProtocol;
		topicWindows = new Vector<TopicWindow>();
		queueWindows = new Vector<QueueWindow>();
	}
	
	public void setAvailableUsers(Vector<String> usersList, String nativeUserDisplayName) {
	}

	public void setNewMessageReceived(String msgSpecialPrefix, String user, String destinationNameWithoutDestinationPrefix, String sOneToUserMessage) {
			   
		// Any prefix other than "TEXT" or "TEXT_POPUP" is ignored. A "TEXT" destination that
		// starts with neither "topic." nor "queue." is dropped too.
		if (msgSpecialPrefix.equals("TEXT")) {
			if (destinationNameWithoutDestinationPrefix.startsWith("topic.")) {
				topicMessageReceived(user, destinationNameWithoutDestinationPrefix, sOneToUserMessage);
			}
			// For queues the destination name is not passed on; the window is chosen by the
			// sending user alone.
			if (destinationNameWithoutDestinationPrefix.startsWith("queue."))
				queueMessageReceived(user, sOneToUserMessage);
		}
		else if (msgSpecialPrefix.equals("TEXT_POPUP")) {
			if (popupWindow == null)
				popupWindow = new PopupWindow();
			popupWindow.popup(sOneToUserMessage);
		}
	}
	
	public void createNewMessageWindow(String sendToUser){
		boolean windowExists = false;
		// Shows the first window whose target user equals sendToUser and stops there, so a second
		// window for that user is never opened.
		for (int i=0; i<queueWindows.size(); i++) {
			QueueWindow queueWindow = queueWindows.get(i);
			String queueWindowTargetUser = queueWindow.getWriteToUser();
			String localUser = queueWindow.getLocalUser();
			if (queueWindowTargetUser.equals(sendToUser)) {
				queueWindow.setVisible(true);
				windowExists = true;
				break;
			}
		}
		
		if (!windowExists) {
			QueueWindow q = new QueueWindow(messageProtocol, sendToUser);
			addQueueWindow(q);
			q.setVisible(true);
		}	
	}
	public void addTopicWindow(TopicWindow topicWindow) {
		topicWindows.add(topicWindow);
	}

	public void addQueueWindow(QueueWindow queueWindow) {
		queueWindows.add(queueWindow);
	}

	public void removeTopicWindow(TopicWindow topicWindow) {
		topicWindows.remove(topicWindow);
	}

	public void removeQueueWindow(QueueWindow queueWindow) {
		queueWindows.remove(queueWindow);
	}

	public int numberOfTopics() {
		return topicWindows.size();
	}
	
	public int numberOfQueues() {
		return queueWindows.size();
	}
		
	/**
	 * Hands the message to every topic window whose topic name equals the full destination, for
	 * example "topic.news"; it is not only the first match. With no match the message is dropped.
	 */
	private void topicMessageReceived(String fromUsername, String topicName, String textMessage) {
		if (topicWindows.isEmpty())
			return;
		
		for (int i=0; i<topicWindows.size(); i++) {
			TopicWindow topicWindow = topicWindows.get(i);
			String windowTopicName = topicWindow.getTopicName();
			if (windowTopicName.equals(topicName))
				topicWindow.onNewMessage(fromUsername, textMessage, false);
		}
	}
	
	/**
	 * Delivers to every queue window that matches, not only the first, and shows each of them.
	 */
	private void queueMessageReceived(String fromUser, String textMessage) {
		boolean windowExists = false;
		for (int i=0; i<queueWindows.size(); i++) {
			QueueWindow queueWindow = queueWindows.get(i);
			String queueWindowTargetUser = queueWindow.getWriteToUser();
			String localUser = queueWindow.getLocalUser();
			// A window matches when the sender is its peer or its local user, so a message from
			// the local user reaches all of that user's queue windows.
			if (queueWindowTargetUser.equals(fromUser) || localUser.equals(fromUser)) {
				queueWindow.onNewMessage(fromUser, textMessage, false);
				queueWindow.setVisible(true);
				windowExists = true;
			}
		}
		
		// An unknown sender gets a new window that is registered first. It is not shown here; it
		// appears through onNewMessage only when its popup argument is true.
		if (!windowExists) {
			QueueWindow q = new QueueWindow(messageProtocol, fromUser);
			addQueueWindow(q);
			q.onNewMessage(fromUser, textMessage, true);
		}	
	}
	
	/**
	 * Returns the live vector, so changes made by the caller change this receiver's lists.
	 */
	public Vector<TopicWindow> getTopicWindows() {
		return this.topicWindows;
	}
	
	public Vector<QueueWindow> getQueueWindows() {
		return this.queueWindows;
	}
}

package rs.evvinor.msg.msg;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.jms.Connection;
import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageConsumer;
import javax.jms.MessageListener;
import javax.jms.MessageProducer;
import javax.jms.Queue;
import javax.jms.Session;
import javax.jms.TextMessage;
import javax.jms.Topic;
import javax.swing.SwingUtilities;

import org.apache.activemq.ActiveMQConnectionFactory;

import rs.evvinor.msg.action.interfaces.ActionGroupInterface;
import rs.evvinor.msg.action.interfaces.ActionInterface;
import rs.evvinor.msg.chat.interfaces.TextMessageReceiverInterface;

/**
 * The program's messaging on a JMS broker. Each message is a text message with the properties
 * PREFIX (its kind: "TEXT", "TEXT_POPUP", "ACTION", "DISCOVER", "DISCOVER_REPLY") and USER (the
 * sender). A user receives on the queue "queue." + user name, on the topic "topic.users" and on
 * each room (topic) he joins. Text goes to the message receiver, actions "ID:id;KEY:value;..." to
 * the action of that ID in the loaded groups, and discover messages fill the users online of a
 * room ({@link #getControl()}).
 */
public class MsgProtocol implements MessageListener {

	public static final String PREFIX = "PREFIX";
	public static final String USER = "USER";
	public static final String TEXT = "TEXT";
	public static final String TEXT_POPUP = "TEXT_POPUP";
	public static final String ACTION = "ACTION";
	public static final String DISCOVER = "DISCOVER";
	public static final String DISCOVER_REPLY = "DISCOVER_REPLY";
	public static final String QUEUE_PREFIX = "queue.";
	public static final String USERS_TOPIC = "topic.users";

	private static MsgProtocol instance;

	private final String user;
	private final Connection connection;
	/** Consumers run on the session's own thread; sends go through a session of their own. */
	private final Session receiveSession;
	private final Session sendSession;
	private final MessageProducer producer;
	private final Map<String, MessageConsumer> consumers = new HashMap<String, MessageConsumer>();
	private final MsgControl control = new MsgControl();
	private final List<ActionGroupInterface> actionGroups = new ArrayList<ActionGroupInterface>();
	private int approvedLevel;
	private TextMessageReceiverInterface messageReceiver;

	/** Connects to the broker at url as the user, on his queue and on "topic.users". */
	public MsgProtocol(String url, String user) throws JMSException {
		this.user = user;
		connection = new ActiveMQConnectionFactory(url).createConnection();
		try {
			connection.setClientID(user + "@" + Long.toHexString(System.nanoTime()));
			receiveSession = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
			sendSession = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
			producer = sendSession.createProducer(null);
			connection.start();
			listen(receiveSession.createQueue(QUEUE_PREFIX + user));
			listen(receiveSession.createTopic(USERS_TOPIC));
		} catch (JMSException e) {
			connection.close();
			throw e;
		}
	}

	/** Connects the program's messaging; {@link #getInstance()} then returns it. */
	public static synchronized MsgProtocol connect(String url, String user) throws JMSException {
		if (instance != null)
			instance.close();
		instance = new MsgProtocol(url, user);
		return instance;
	}

	/** The program's messaging, or null where it is not connected. */
	public static synchronized MsgProtocol getInstance() {
		return instance;
	}

	/** The queue on which the user receives private messages. */
	public static String getQueueNameFromUserName(String userName, String ime, String prezime) {
		return QUEUE_PREFIX + userName;
	}

	public String getUser() {
		return user;
	}

	public MsgControl getControl() {
		return control;
	}

	public TextMessageReceiverInterface getMessageReceiver() {
		return messageReceiver;
	}

	public void setMessageReceiver(TextMessageReceiverInterface messageReceiver) {
		this.messageReceiver = messageReceiver;
	}

	public void addActionGroup(ActionGroupInterface group) {
		actionGroups.add(group);
	}

	/** Actions whose approved level is above this one are not run here. */
	public void setApprovedLevel(int approvedLevel) {
		this.approvedLevel = approvedLevel;
	}

	/** Starts receiving the messages of the room (topic). */
	public synchronized void registerTopic(String topicName) throws JMSException {
		if (!consumers.containsKey(topicName))
			listen(receiveSession.createTopic(topicName));
	}

	public Destination createDestinationFromQueueName(String queueName) throws JMSException {
		return sendSession.createQueue(queueName);
	}

	public Destination createDestinationFromTopicName(String topicName) throws JMSException {
		return sendSession.createTopic(topicName);
	}

	public void sendChatTextMessageToTopic(String topicName, String text) throws JMSException {
		sendMessage(createDestinationFromTopicName(topicName), TEXT, text);
	}

	public void sendChatTextMessageToQueue(String queueName, String text) throws JMSException {
		sendMessage(createDestinationFromQueueName(queueName), TEXT, text);
	}

	public void sendActionMessageToDestination(Destination destination, String action) throws JMSException {
		sendMessage(destination, ACTION, action);
	}

	/** Asks everyone in the room who is there; their answers fill {@link #getControl()}. */
	public void sendDiscoverMessage(String topicName) throws JMSException {
		control.clearUsers(topicName);
		sendMessage(createDestinationFromTopicName(topicName), DISCOVER, user);
	}

	public synchronized void sendMessage(Destination destination, String prefix, String text) throws JMSException {
		TextMessage message = sendSession.createTextMessage(text);
		message.setStringProperty(PREFIX, prefix);
		message.setStringProperty(USER, user);
		producer.send(destination, message);
	}

	@Override
	public void onMessage(Message message) {
		try {
			String prefix = message.getStringProperty(PREFIX);
			String from = message.getStringProperty(USER);
			String text = ((TextMessage) message).getText();
			Destination d = message.getJMSDestination();
			String destination = d instanceof Topic ? ((Topic) d).getTopicName() : ((Queue) d).getQueueName();
			if (DISCOVER.equals(prefix)) {
				sendMessage(d, DISCOVER_REPLY, user);
			} else if (DISCOVER_REPLY.equals(prefix)) {
				control.addUser(destination, from);
				TextMessageReceiverInterface receiver = messageReceiver;
				if (receiver != null) {
					Vector<String> users = control.getUsersByDestination(destination);
					SwingUtilities.invokeLater(() -> receiver.setAvailableUsers(users, user));
				}
			} else if (ACTION.equals(prefix)) {
				SwingUtilities.invokeLater(() -> runAction(text));
			} else if (messageReceiver != null && prefix != null) {
				TextMessageReceiverInterface receiver = messageReceiver;
				SwingUtilities.invokeLater(() -> receiver.setNewMessageReceived(prefix, from, destination, text));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs the action that the message "ID:id;KEY:value;..." names, with its pairs; false where no
	 * loaded group has that ID or its approved level is above this program's.
	 */
	public boolean runAction(String text) {
		HashMap<String, String> params = new HashMap<String, String>();
		for (String pair : text.split(";")) {
			int i = pair.indexOf(':');
			if (i > 0)
				params.put(pair.substring(0, i).trim(), pair.substring(i + 1));
		}
		for (ActionGroupInterface group : actionGroups) {
			for (ActionInterface action : group.getGroup()) {
				if (action.getActionId().equals(params.get("ID"))) {
					if (action.getApprovedLevel() > approvedLevel) {
						System.err.println("Akcija " + params.get("ID") + " traži nivo " + action.getApprovedLevel());
						return false;
					}
					return action.runAction(params);
				}
			}
		}
		System.err.println("Nepoznata akcija: " + text);
		return false;
	}

	public void close() {
		try {
			connection.close();
		} catch (JMSException e) {
			e.printStackTrace();
		}
		synchronized (MsgProtocol.class) {
			if (instance == this)
				instance = null;
		}
	}

	private void listen(Destination destination) throws JMSException {
		MessageConsumer consumer = receiveSession.createConsumer(destination);
		consumer.setMessageListener(this);
		consumers.put(destination instanceof Topic ? ((Topic) destination).getTopicName()
				: ((Queue) destination).getQueueName(), consumer);
	}
}

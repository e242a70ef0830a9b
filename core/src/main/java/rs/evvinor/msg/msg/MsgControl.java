package rs.evvinor.msg.msg;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;

import listeners.RefreshListener;

/**
 * The users online in each room (topic), as the answers to its discover message come in; each
 * answer tells the refresh listeners.
 */
public class MsgControl {

	private final Map<String, Vector<String>> usersByDestination = new HashMap<String, Vector<String>>();
	private final List<RefreshListener> listeners = new CopyOnWriteArrayList<RefreshListener>();

	public void addRefreshUsersListener(RefreshListener listener) {
		listeners.add(listener);
	}

	public void removeRefreshUsersListener(RefreshListener listener) {
		listeners.remove(listener);
	}

	/** The users that answered the last discover message of the destination, in answer order. */
	public synchronized Vector<String> getUsersByDestination(String destination) throws InterruptedException {
		Vector<String> users = usersByDestination.get(destination);
		return users == null ? new Vector<String>() : new Vector<String>(users);
	}

	synchronized void clearUsers(String destination) {
		usersByDestination.remove(destination);
	}

	void addUser(String destination, String user) {
		synchronized (this) {
			Vector<String> users = usersByDestination.computeIfAbsent(destination, d -> new Vector<String>());
			if (users.contains(user))
				return;
			users.add(user);
		}
		for (RefreshListener listener : listeners) {
			listener.refreshUsers(destination);
		}
	}
}

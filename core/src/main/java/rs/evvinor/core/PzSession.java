package rs.evvinor.core;

import java.util.HashMap;
import java.util.Map;

import org.jdesktop.application.SessionStorage;

import rs.evvinor.db.entity.Pzuser;

/**
 * The logged user and what the program keeps while it runs.
 */
public class PzSession {

	private Pzuser loggedUser;
	private final Map<String, Object> runtimeStore = new HashMap<String, Object>();
	private final Map<String, Object> parameters = new HashMap<String, Object>();
	private final SessionStorage sessionStorage;

	public PzSession(SessionStorage sessionStorage) {
		this.sessionStorage = sessionStorage;
	}

	public Pzuser getLoggedUser() {
		return loggedUser;
	}

	public void setLoggedUser(Pzuser loggedUser) {
		this.loggedUser = loggedUser;
	}

	public Map<String, Object> getRuntimeStore() {
		return runtimeStore;
	}

	public SessionStorage getSessionStorage() {
		return sessionStorage;
	}

	/** Hands a value to the dialog about to open (it reads it with getParameter). */
	public void putParameter(String name, Object value) {
		parameters.put(name, value);
	}

	public Object getParameter(String name) {
		return parameters.get(name);
	}

	/** The value, which is then forgotten. */
	public Object popParameter(String name) {
		return parameters.remove(name);
	}

	/** Whether a value was handed under each of those names. */
	public boolean allParamsExist(String... names) {
		for (String name : names) {
			if (!parameters.containsKey(name)) {
				return false;
			}
		}
		return true;
	}
}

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
}

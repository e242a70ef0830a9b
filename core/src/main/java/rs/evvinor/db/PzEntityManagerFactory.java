package rs.evvinor.db;

import java.util.HashMap;
import java.util.Map;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.Persistence;

import rs.evvinor.core.PzSettingsManager;

/**
 * The one JPA factory of the program, connected to the database named by the settings.
 */
public class PzEntityManagerFactory {

	public static final String PERSISTENCE_UNIT = "evvinor";
	private static PzEntityManagerFactory instance;
	private final EntityManagerFactory emf;

	private PzEntityManagerFactory(PzSettingsManager settings) {
		Map<String, String> props = new HashMap<String, String>();
		props.put("javax.persistence.jdbc.url", settings.getDbUrl());
		props.put("javax.persistence.jdbc.user", settings.getDbUser());
		// The parts' SQL binds dates (and some numbers) as text, as its first database took them;
		// PostgreSQL then types such a parameter by where it is used.
		props.put("eclipselink.jdbc.property.stringtype", "unspecified");
		if (!settings.getDbPassword().isEmpty()) {
			props.put("javax.persistence.jdbc.password", settings.getDbPassword());
		}
		emf = Persistence.createEntityManagerFactory(PERSISTENCE_UNIT, props);
	}

	public static synchronized PzEntityManagerFactory getInstance() {
		if (instance == null) {
			instance = new PzEntityManagerFactory(PzSettingsManager.getInstance());
		}
		return instance;
	}

	public EntityManager createEm() {
		return emf.createEntityManager();
	}

	public EntityManagerFactory getEmf() {
		return emf;
	}

	/** Closes the factory; the next getInstance() connects anew with the settings of that time. */
	public static synchronized void reset() {
		if (instance != null) {
			instance.emf.close();
			instance = null;
		}
	}
}

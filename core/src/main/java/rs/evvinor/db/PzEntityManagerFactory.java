package rs.evvinor.db;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.Persistence;
import javax.persistence.Query;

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
		// the parts bind dates and numbers of their native SQL as text ('2024-01-31'): the server
		// reads such a parameter as the type its place in the statement wants
		props.put("eclipselink.jdbc.property.stringtype", "unspecified");
		emf = Persistence.createEntityManagerFactory(PERSISTENCE_UNIT, props);
	}

	public static synchronized PzEntityManagerFactory getInstance() {
		if (instance == null) {
			instance = new PzEntityManagerFactory(PzSettingsManager.getInstance());
		}
		return instance;
	}

	/**
	 * A new EntityManager. Its queries read what its open transaction has written so far: a query
	 * marked read-only ("eclipselink.read-only") while a transaction is open would go past the
	 * transaction's connection, so there it is read as a plain query.
	 */
	public EntityManager createEm() {
		EntityManager em = emf.createEntityManager();
		return (EntityManager) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {EntityManager.class},
				(proxy, method, args) -> {
					Object result = invoke(em, method, args);
					return result instanceof Query ? query(em, (Query) result, method.getReturnType()) : result;
				});
	}

	private static Object query(EntityManager em, Query query, Class<?> type) {
		return Proxy.newProxyInstance(PzEntityManagerFactory.class.getClassLoader(), new Class<?>[] {type},
				(proxy, method, args) -> {
					if (method.getName().equals("setHint") && "eclipselink.read-only".equals(args[0])
							&& em.getTransaction().isActive()) {
						return proxy;
					}
					Object result = invoke(query, method, args);
					return result == query ? proxy : result;
				});
	}

	private static Object invoke(Object target, Method method, Object[] args) throws Throwable {
		try {
			return method.invoke(target, args);
		} catch (InvocationTargetException e) {
			throw e.getCause();
		}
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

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

import org.eclipse.persistence.config.SessionCustomizer;
import org.eclipse.persistence.internal.databaseaccess.Accessor;
import org.eclipse.persistence.sessions.Session;
import org.eclipse.persistence.sessions.server.ConnectionPool;
import org.eclipse.persistence.sessions.server.ReadConnectionPool;
import org.eclipse.persistence.sessions.server.ServerSession;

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
		props.put("eclipselink.session.customizer", ReadPool.class.getName());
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
	 * transaction's connection, so there it is read as a plain query. Closing it rolls back a
	 * transaction still open.
	 */
	public EntityManager createEm() {
		EntityManager em = emf.createEntityManager();
		return (EntityManager) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {EntityManager.class},
				(proxy, method, args) -> {
					// a transaction a failed statement left open ends with its manager, which gives its
					// connection back clean (it would otherwise stay taken while the program runs)
					if (method.getName().equals("close") && em.isOpen() && em.getTransaction().isActive()) {
						em.getTransaction().rollback();
					}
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

	/**
	 * Gives the session a read pool that takes back only its own connections. A cursor read in a
	 * transaction holds the transaction's connection, and the dialogs close it after the commit
	 * (the next time they read): the session would then put that connection of the write pool in
	 * the read pool as well, where other windows read on it while a transaction uses it (and a
	 * failed statement on it fails every job after).
	 */
	public static class ReadPool implements SessionCustomizer {
		public void customize(Session session) {
			ServerSession server = (ServerSession) session;
			ConnectionPool pool = server.getReadConnectionPool();
			server.setReadConnectionPool(new ReadConnectionPool(pool.getName(), pool.getLogin(), pool.getInitialNumberOfConnections(),
					pool.getMinNumberOfConnections(), pool.getMaxNumberOfConnections(), server) {
				@Override
				public synchronized void releaseConnection(Accessor connection) {
					if (connection.getPool() == this) {
						super.releaseConnection(connection);
					}
				}
			});
		}
	}

	/** Closes the factory; the next getInstance() connects anew with the settings of that time. */
	public static synchronized void reset() {
		if (instance != null) {
			instance.emf.close();
			instance = null;
		}
	}
}

package rs.evvinor.db.commons;

import javax.persistence.EntityManager;

import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.entity.Parameter;

/**
 * The firm's parameters, kept by name in table Parameter.
 */
public class PzParameter {

	/** The value of the parameter, or null where there is none. */
	public static String getParameterValue(String name) {
		Parameter p = PzEntityManager.find(Parameter.class, name);
		return p == null ? null : p.getValue();
	}

	/** The value of the parameter, or defaultValue where there is none. */
	public static String getParameterValue(String name, String defaultValue) {
		String value = getParameterValue(name);
		return value == null ? defaultValue : value;
	}

	/** As getParameterValue(name, defaultValue), through the caller's EntityManager. */
	public static String getParameterValue(String name, String defaultValue, EntityManager em) {
		Parameter p = em.find(Parameter.class, name);
		return p == null || p.getValue() == null ? defaultValue : p.getValue();
	}

	public static boolean getBoolean(String name) {
		String value = getParameterValue(name);
		return value != null && (value.trim().equalsIgnoreCase("true") || value.trim().equals("1"));
	}

	public static boolean getBoolean(String name, boolean defaultValue) {
		return getParameterValue(name) == null ? defaultValue : getBoolean(name);
	}

	/** The parameter as a whole number, or defaultValue where there is none or it is no number. */
	public static int getInteger(String name, int defaultValue) {
		String value = getParameterValue(name);
		try {
			return value == null ? defaultValue : Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	/** Stores the value under that name, adding the parameter where it is missing. */
	public static void setParameter(String name, String value) {
		EntityManager em = PzEntityManager.getEm();
		try {
			em.getTransaction().begin();
			Parameter p = em.find(Parameter.class, name);
			if (p == null) {
				p = new Parameter();
				p.setName(name);
				p.setValue(value);
				em.persist(p);
			} else {
				p.setValue(value);
			}
			em.getTransaction().commit();
		} finally {
			if (em.getTransaction().isActive()) {
				em.getTransaction().rollback();
			}
			em.close();
		}
	}
}

package rs.evvinor.db.commons;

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

	public static boolean getBoolean(String name) {
		String value = getParameterValue(name);
		return value != null && (value.trim().equalsIgnoreCase("true") || value.trim().equals("1"));
	}

	public static boolean getBoolean(String name, boolean defaultValue) {
		return getParameterValue(name) == null ? defaultValue : getBoolean(name);
	}
}

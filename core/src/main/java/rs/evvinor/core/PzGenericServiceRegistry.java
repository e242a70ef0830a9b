package rs.evvinor.core;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The generic services the parts register by name.
 */
public class PzGenericServiceRegistry {

	private final Map<String, PzGenericService> services = new LinkedHashMap<String, PzGenericService>();

	public void putService(String name, PzGenericService service) {
		services.put(name, service);
	}

	/** The service registered under that name, or null where no part offers it. */
	public PzGenericService getService(String name) {
		return services.get(name);
	}

	public void removeService(String name) {
		services.remove(name);
	}

	public Map<String, PzGenericService> getServices() {
		return services;
	}
}

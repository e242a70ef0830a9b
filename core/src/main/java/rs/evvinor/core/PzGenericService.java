package rs.evvinor.core;

import java.util.Map;

/**
 * A service one part offers the others by name through PzApplication.getGenericServiceRegistry()
 * (e.g. "NZK_SERVICE", "NBS_GETKOMITENT"); the caller hands it its parameters by key.
 */
public interface PzGenericService {

	Object run(Map<Object, Object> parameters) throws Exception;
}

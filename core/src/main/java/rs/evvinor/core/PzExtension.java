package rs.evvinor.core;

/**
 * A part of the program. The host finds each part's loader through java.util.ServiceLoader
 * (META-INF/services/rs.evvinor.core.PzExtension), calls load() and then initExtension(); a part
 * with nothing to load or unload leaves those out.
 */
public interface PzExtension {

	default void load() {
	}

	void initExtension(PzApplication application);

	default void unload() {
	}
}

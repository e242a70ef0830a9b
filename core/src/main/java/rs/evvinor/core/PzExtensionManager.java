package rs.evvinor.core;

import java.util.ArrayList;
import java.util.List;
import java.util.ServiceLoader;

/**
 * Finds the parts on the class path and starts them.
 */
public class PzExtensionManager {

	private static final PzExtensionManager instance = new PzExtensionManager();
	private final List<PzExtension> extensions = new ArrayList<PzExtension>();

	public static PzExtensionManager getInstance() {
		return instance;
	}

	/** Loads each part, then hands it the application; a part that fails is left out. */
	public void loadExtensions(PzApplication application) {
		for (PzExtension extension : ServiceLoader.load(PzExtension.class)) {
			try {
				extension.load();
				extension.initExtension(application);
				extensions.add(extension);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void unloadExtensions() {
		for (PzExtension extension : extensions) {
			try {
				extension.unload();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		extensions.clear();
	}

	public List<PzExtension> getExtensions() {
		return extensions;
	}
}

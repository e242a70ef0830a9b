package rs.evvinor.core;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import rs.evvinor.swing.PzPanelInt;

/**
 * The program's settings: evvinor.properties in the data folder, each overridable by a -D system
 * property of the same name, with defaults for this machine.
 */
public class PzSettingsManager {

	public static final String DATA_FOLDER = "pz.data.folder";
	public static final String DB_URL = "pz.db.url";
	public static final String DB_USER = "pz.db.user";
	public static final String DB_PASSWORD = "pz.db.password";

	private static PzSettingsManager instance;
	private final Properties properties = new Properties();
	private final File dataFolder;
	private final List<PzPanelInt> panelIntList = new ArrayList<PzPanelInt>();

	private PzSettingsManager() {
		dataFolder = new File(System.getProperty(DATA_FOLDER, System.getProperty("user.home") + File.separator + "evvinor"));
		File file = new File(dataFolder, "evvinor.properties");
		if (file.isFile()) {
			try (InputStream in = new FileInputStream(file)) {
				properties.load(in);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public static synchronized PzSettingsManager getInstance() {
		if (instance == null) {
			instance = new PzSettingsManager();
		}
		return instance;
	}

	/** The -D system property, else the settings file, else the default. */
	public String get(String key, String defaultValue) {
		return System.getProperty(key, properties.getProperty(key, defaultValue));
	}

	public File getDataFolder() {
		return dataFolder;
	}

	public String getDbUrl() {
		return get(DB_URL, "jdbc:postgresql://127.0.0.1:5432/evvinor");
	}

	public String getDbUser() {
		return get(DB_USER, "postgres");
	}

	public String getDbPassword() {
		return get(DB_PASSWORD, "");
	}

	/** The settings panels the parts add to the program's settings dialog. */
	public List<PzPanelInt> getPanelIntList() {
		return panelIntList;
	}
}

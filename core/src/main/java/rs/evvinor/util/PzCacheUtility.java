package rs.evvinor.util;

import java.io.File;

import rs.evvinor.core.PzSettingsManager;

/**
 * Folders of the data folder where the program keeps files it was handed (e.g. the images of
 * fiscal receipts, a folder per day).
 */
public class PzCacheUtility {

	/** The journal folder of that day (yyyy-MM-dd), made where missing. */
	public static File getJournalDir(String day) {
		File dir = new File(new File(PzSettingsManager.getInstance().getDataFolder(), "journal"), day);
		dir.mkdirs();
		return dir;
	}
}

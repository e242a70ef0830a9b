package rs.evvinor.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

import rs.evvinor.core.PzSettingsManager;

/**
 * Reads the parts' resource files.
 */
public class PzFileUtility {

	/** Parses the XML resource at that class path. */
	public static Document loadXML(String resource, ClassLoader classLoader) throws Exception {
		try (InputStream in = classLoader.getResourceAsStream(resource)) {
			if (in == null) {
				throw new IllegalArgumentException("No resource " + resource);
			}
			return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
		}
	}

	/**
	 * A report (.jasper) at that path: a file of that path in the data folder where the firm keeps
	 * its own, else the resource of that class path.
	 */
	public static InputStream getReportFileAsInputStream(String path, ClassLoader classLoader) throws FileNotFoundException {
		File own = new File(PzSettingsManager.getInstance().getDataFolder(), path);
		if (own.isFile()) {
			return new FileInputStream(own);
		}
		InputStream in = classLoader.getResourceAsStream(path);
		if (in == null) {
			throw new FileNotFoundException(path);
		}
		return in;
	}
}

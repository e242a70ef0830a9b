package rs.evvinor.util;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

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
}

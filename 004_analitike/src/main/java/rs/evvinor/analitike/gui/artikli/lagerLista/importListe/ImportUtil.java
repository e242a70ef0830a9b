package rs.evvinor.analitike.gui.artikli.lagerLista.importListe;

import org.apache.commons.lang.StringUtils;

/**
 * Helpers of the stock-list import.
 */
public class ImportUtil {

	/**
	 * How alike two names are, from 0 (nothing in common) to 1 (the same, case and outer spaces
	 * aside): one less the edit distance over the longer name's length.
	 */
	public static double similarity(String a, String b) {
		String s1 = a.trim().toUpperCase();
		String s2 = b.trim().toUpperCase();
		int longer = Math.max(s1.length(), s2.length());
		if (longer == 0) {
			return 1.0;
		}
		return 1.0 - (double) StringUtils.getLevenshteinDistance(s1, s2) / longer;
	}
}

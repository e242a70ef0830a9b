package rs.evvinor.prostoKnjigovodstvo.engine.internal;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.beanutils.PropertyUtils;

import rs.evvinor.db.PzDokument;
import rs.evvinor.db.entity.Stavkasheme;
import rs.evvinor.prostoKnjigovodstvo.engine.DokumentCompilerException;

/**
 * Helpers of the posting engine: whether a scheme item applies to a document, whether its
 * expression is well formed, and the description of a posting.
 */
public class CompilerUtility {

	private static final Pattern PLACEHOLDER = Pattern.compile("\\{([A-Za-z_][\\w.]*)\\}");

	/**
	 * An item applies to every document unless its indikator names a document subtype: then only
	 * to documents of that subtype. The indikators W and Q choose the unit of an internal invoice
	 * and apply always.
	 */
	public static boolean condition(Stavkasheme stavka, PzDokument dokument) {
		String indikator = stavka.getIndikator();
		if (indikator == null || indikator.trim().isEmpty() || "W".equals(indikator) || "Q".equals(indikator)) {
			return true;
		}
		return indikator.trim().equals(dokument.getPodTip());
	}

	/** An expression holds property names, numbers, + - * / and brackets, with balanced brackets. */
	public static void validate(String izraz) throws DokumentCompilerException {
		if (izraz == null || izraz.trim().isEmpty()) {
			throw new DokumentCompilerException("Izraz stavke šeme je prazan.");
		}
		if (!izraz.matches("[\\w.\\s+\\-*/()]+")) {
			throw new DokumentCompilerException("Izraz stavke šeme sadrži nedozvoljene znakove: " + izraz);
		}
		int depth = 0;
		for (char c : izraz.toCharArray()) {
			depth += c == '(' ? 1 : c == ')' ? -1 : 0;
			if (depth < 0) break;
		}
		if (depth != 0) {
			throw new DokumentCompilerException("Zagrade u izrazu stavke šeme nisu uparene: " + izraz);
		}
	}

	/** Replaces each {property} of the text with that property of the document (empty where null). */
	public static String formatirajOpis(String opis, PzDokument dokument) {
		if (opis == null) return "";
		Matcher m = PLACEHOLDER.matcher(opis);
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			Object value;
			try {
				value = PropertyUtils.getProperty(dokument, m.group(1));
			} catch (Exception e) {
				value = null;
			}
			m.appendReplacement(sb, Matcher.quoteReplacement(value == null ? "" : value.toString()));
		}
		m.appendTail(sb);
		return sb.toString();
	}
}

package rs.evvinor.swing.util;

import java.text.ParseException;
import java.util.regex.Pattern;

import javax.swing.text.DefaultFormatter;

/**
 * A formatter that takes only text the whole of which matches its regular expression.
 */
public class RegexFormatter extends DefaultFormatter {

	private static final long serialVersionUID = 1L;
	private final Pattern pattern;

	public RegexFormatter(String pattern) {
		this.pattern = Pattern.compile(pattern);
		setOverwriteMode(false);
	}

	@Override
	public Object stringToValue(String text) throws ParseException {
		if (text == null || !pattern.matcher(text).matches()) {
			throw new ParseException("Neispravan unos: " + text, 0);
		}
		return super.stringToValue(text);
	}
}

/*
 * Evaluates a scheme item's expression by recursive descent over the single cursor pos: sum
 * handles + and -, product handles * and /, factor handles unary minus, brackets, numbers and
 * property names. Each level calls the next, which gives * and / precedence over + and -. With
 * iznos 120.00 and pdvIznos 20.00, "iznos-pdvIznos" yields 100.00.
 */
package rs.evvinor.prostoKnjigovodstvo.engine.internal;

import java.math.BigDecimal;
import java.math.RoundingMode;

import org.apache.commons.beanutils.PropertyUtils;

import rs.evvinor.db.PzDokument;
import rs.evvinor.prostoKnjigovodstvo.engine.DokumentCompilerException;

/**
 * Computes the amount of a scheme item: an arithmetic expression (+ - * /, brackets, numbers)
 * over the document's properties (nested with dots, e.g. "iznos-pdvIznos"); a missing value
 * counts as zero. The result is a BigDecimal rounded to two places.
 */
public class ExpressionParser {

	private final String s;
	private final Object bean;
	private int pos;

	private ExpressionParser(String s, Object bean) {
		this.s = s;
		this.bean = bean;
	}

	public static Object parseDoubleExpression(String izraz, PzDokument dokument) throws DokumentCompilerException {
		ExpressionParser p = new ExpressionParser(izraz, dokument);
		BigDecimal result = p.sum();
		p.skip();
		// Anything left after a complete expression is an error; for "1 2" the sum stops at 1,
		// whitespace is skipped, and the message gives position 3.
		if (p.pos < p.s.length()) {
			throw new DokumentCompilerException("Neočekivan znak u izrazu " + izraz + " na mestu " + (p.pos + 1));
		}
		// Rounding happens only here: "10/3" divides to 3.3333333333 and returns 3.33.
		return result.setScale(2, RoundingMode.HALF_UP);
	}

	private void skip() {
		while (pos < s.length() && Character.isWhitespace(s.charAt(pos))) pos++;
	}

	private boolean eat(char c) {
		skip();
		if (pos < s.length() && s.charAt(pos) == c) {
			pos++;
			return true;
		}
		return false;
	}

	private BigDecimal sum() throws DokumentCompilerException {
		BigDecimal v = product();
		while (true) {
			if (eat('+')) v = v.add(product());
			else if (eat('-')) v = v.subtract(product());
			else return v;
		}
	}

	private BigDecimal product() throws DokumentCompilerException {
		BigDecimal v = factor();
		while (true) {
			if (eat('*')) {
				v = v.multiply(factor());
			} else if (eat('/')) {
				BigDecimal d = factor();
				if (d.signum() == 0) throw new DokumentCompilerException("Deljenje nulom u izrazu " + s);
				// Intermediate quotients keep 10 decimal places so the final two-place rounding is
				// not skewed by early rounding.
				v = v.divide(d, 10, RoundingMode.HALF_UP);
			} else {
				return v;
			}
		}
	}

	private BigDecimal factor() throws DokumentCompilerException {
		// Binary minus is taken in sum first, so "a--b" is a minus (-b), and "--5" gives 5.
		if (eat('-')) return factor().negate();
		if (eat('(')) {
			BigDecimal v = sum();
			if (!eat(')')) throw new DokumentCompilerException("Nedostaje ')' u izrazu " + s);
			return v;
		}
		skip();
		int start = pos;
		while (pos < s.length() && (Character.isLetterOrDigit(s.charAt(pos)) || s.charAt(pos) == '.' || s.charAt(pos) == '_')) pos++;
		String token = s.substring(start, pos);
		if (token.isEmpty()) throw new DokumentCompilerException("Nepotpun izraz " + s);
		// A token that starts with a digit is a literal such as 1.5; any other token is a dotted
		// property path read from the document.
		if (Character.isDigit(token.charAt(0))) return new BigDecimal(token);
		Object value;
		try {
			value = PropertyUtils.getProperty(bean, token);
		} catch (Exception e) {
			throw new DokumentCompilerException("Dokument nema vrednost " + token + " (izraz " + s + ")", e);
		}
		if (value == null) return BigDecimal.ZERO;
		if (value instanceof BigDecimal) return (BigDecimal) value;
		// Other numeric types go through their string form, so a Double 0.1 becomes exactly 0.1.
		if (value instanceof Number) return new BigDecimal(value.toString());
		throw new DokumentCompilerException("Vrednost " + token + " nije broj (izraz " + s + ")");
	}
}

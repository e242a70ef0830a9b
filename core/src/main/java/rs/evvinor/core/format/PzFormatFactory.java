/*
 * Each getter builds a new DecimalFormat or SimpleDateFormat on every call, so every caller gets
 * its own instance and none is shared between callers. All the decimal getters go through
 * createDecimalFormat, so their separators are always the same.
 */
package rs.evvinor.core.format;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * The number and date formats of the program (Serbian: 1.234,56 and 31.12.2026), one per kind of
 * value, with the decimals BDConverter keeps for it.
 */
public class PzFormatFactory {

	private static final Locale LOCALE = new Locale("sr", "RS");

	/** A format of that pattern with Serbian separators. */
	public static DecimalFormat createDecimalFormat(String pattern) {
		// The comma and the dot are set over the locale's own symbols, so under "#,##0.00" the
		// value 1234.5 prints as 1.234,50 whatever the locale data holds.
		DecimalFormatSymbols symbols = new DecimalFormatSymbols(LOCALE);
		symbols.setDecimalSeparator(',');
		symbols.setGroupingSeparator('.');
		return new DecimalFormat(pattern, symbols);
	}

	public static DecimalFormat getDefaultDecimalFormat() {
		return createDecimalFormat("#,##0.00");
	}

	public static DecimalFormat getIznosFormat() {
		return createDecimalFormat("#,##0.00");
	}

	public static DecimalFormat getKolicinaFormat() {
		return createDecimalFormat("#,##0.000");
	}

	public static DecimalFormat getKursFormat() {
		return createDecimalFormat("#,##0.0000");
	}

	public static DecimalFormat getFakturnaCenaFormat() {
		return createDecimalFormat("#,##0.0000");
	}

	public static DecimalFormat getPrncFormat() {
		return createDecimalFormat("#,##0.0000");
	}

	public static DecimalFormat getProcRabataFormat() {
		return createDecimalFormat("#,##0.00");
	}

	public static DecimalFormat getProcMarzeFormat() {
		return createDecimalFormat("#,##0.00");
	}

	public static DecimalFormat getStopaPDVFormat() {
		return createDecimalFormat("#,##0.00");
	}

	/**
	 * Five decimals, so 0.123456 shows as 0,12346.
	 */
	public static DecimalFormat getGarKoefUgradnjeFormat() {
		return createDecimalFormat("#,##0.00000");
	}

	/**
	 * A new formatter on each call, since SimpleDateFormat keeps mutable state while it formats
	 * and parses.
	 */
	public static SimpleDateFormat getDateFormat() {
		return new SimpleDateFormat("dd.MM.yyyy");
	}
}

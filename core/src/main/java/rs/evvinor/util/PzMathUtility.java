/*
 * Rounds amounts half up through BigDecimal.valueOf, which reads the double's shortest decimal
 * text, so 2.675 becomes 2.68 and not the 2.67 its binary value would give.
 */
package rs.evvinor.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Rounding of the program's amounts (half up, two decimals unless told).
 */
public class PzMathUtility {

	public static double round(double value) {
		return round(value, 2);
	}

	public static double round(double value, int decimals) {
		return BigDecimal.valueOf(value).setScale(decimals, RoundingMode.HALF_UP).doubleValue();
	}

	public static BigDecimal roundToBigDecimal(double value) {
		return roundToBigDecimal(value, 2);
	}

	public static BigDecimal roundToBigDecimal(double value, int decimals) {
		// The result keeps the asked scale, so 5.0 comes back as 5.00.
		return BigDecimal.valueOf(value).setScale(decimals, RoundingMode.HALF_UP);
	}
}

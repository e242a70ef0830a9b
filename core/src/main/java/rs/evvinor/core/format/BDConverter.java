package rs.evvinor.core.format;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Numbers as the documents keep them: quantities with three decimals, amounts and sale prices
 * with two, purchase and invoice prices with four, rates and discounts with two.
 */
public class BDConverter {

	public static BigDecimal getKolicina(double value) {
		return BigDecimal.valueOf(value).setScale(3, RoundingMode.HALF_UP);
	}

	public static BigDecimal getIznos(double value) {
		return scale(value, 2);
	}

	public static BigDecimal getIznos(BigDecimal value) {
		return value == null ? null : value.setScale(2, RoundingMode.HALF_UP);
	}

	public static BigDecimal getProdCena(double value) {
		return scale(value, 2);
	}

	public static BigDecimal getPlanskaCena(double value) {
		return scale(value, 2);
	}

	public static BigDecimal getPrnc(double value) {
		return scale(value, 4);
	}

	public static BigDecimal getFakturnaCena(double value) {
		return scale(value, 4);
	}

	public static BigDecimal getProcRabata(double value) {
		return scale(value, 2);
	}

	/** A discount as a fraction (10 % gives 0.1000). */
	public static BigDecimal getProcRabata100(double value) {
		return scale(value / 100, 4);
	}

	public static BigDecimal getStopaPDV(double value) {
		return scale(value, 2);
	}

	/** A rate as a fraction (20 % gives 0.2000). */
	public static BigDecimal getStopaPDVProc(double value) {
		return scale(value / 100, 4);
	}

	private static BigDecimal scale(double value, int decimals) {
		return BigDecimal.valueOf(value).setScale(decimals, RoundingMode.HALF_UP);
	}
}

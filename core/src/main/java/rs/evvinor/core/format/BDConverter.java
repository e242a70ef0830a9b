package rs.evvinor.core.format;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Numbers as the documents keep them: quantities with three decimals.
 */
public class BDConverter {

	public static BigDecimal getKolicina(double value) {
		return BigDecimal.valueOf(value).setScale(3, RoundingMode.HALF_UP);
	}
}

/*
 * Gradient constants for the analytics screen groups. All four point to
 * PzGradient.DEFAULT_GRADIENT, so they differ only by name.
 */
package rs.evvinor.analitike.util;

import rs.evvinor.swing.util.PzGradient;

public class AnalitikeGradientUtil {
	
	public static final PzGradient ARTIKLI_GRADIENT = PzGradient.DEFAULT_GRADIENT;
	public static final PzGradient OTVORENE_STAVKE_GRADIENT = PzGradient.DEFAULT_GRADIENT;
	public static final PzGradient PREGLEDI_GRADIENT = PzGradient.DEFAULT_GRADIENT;
	public static final PzGradient ANALIZE_GRADIENT = PzGradient.DEFAULT_GRADIENT;
}

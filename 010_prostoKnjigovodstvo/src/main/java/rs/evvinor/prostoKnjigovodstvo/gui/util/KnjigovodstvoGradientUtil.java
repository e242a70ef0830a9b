/*
 * Defines one shared red-to-white panel gradient that runs from south to north.
 */
package rs.evvinor.prostoKnjigovodstvo.gui.util;

import java.awt.Color;

import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.util.PzGradient;

public class KnjigovodstvoGradientUtil {
	public static final PzGradient KNJIGOVODSTVO_GRADIENT = new PzGradient(Color.RED, Color.WHITE, PzPanel.GRADIENT_SOUTH_NORTH);
}

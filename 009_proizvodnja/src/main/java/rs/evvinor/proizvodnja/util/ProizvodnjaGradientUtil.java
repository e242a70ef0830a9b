/*
 * Defines shared panel gradients; both constants use the same light-gray-to-white colors and
 * south-to-north direction, so they render alike.
 */
package rs.evvinor.proizvodnja.util;

import java.awt.Color;

import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.util.PzGradient;

public class ProizvodnjaGradientUtil {

    public static final PzGradient GRADJEVINARSTVO_GRADIENT = new PzGradient(
            Color.LIGHT_GRAY, Color.WHITE, PzPanel.GRADIENT_SOUTH_NORTH);

    public static final PzGradient PROIZVODNJA_GRADIENT = new PzGradient(Color.LIGHT_GRAY, Color.WHITE,
            PzPanel.GRADIENT_SOUTH_NORTH);
}

// Stands in for net.sf.jcarrierpigeon.WindowPosition (jCarrierPigeon desktop notifications), which no registry serves.
package net.sf.jcarrierpigeon;

/** The corner of the screen where a notification shows. */
public enum WindowPosition {
	TOPLEFT, TOPRIGHT, BOTTOMLEFT, BOTTOMRIGHT
}

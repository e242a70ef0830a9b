package rs.evvinor.core.gui.menu;

import rs.evvinor.swing.PzDialog;

/**
 * The dialog of the users' definitions; the parts name it only as the instance their GUI builder
 * works on, which builds no GUI.
 */
public class PzDialogDefinicijeKorisnika extends PzDialog {

	private static final long serialVersionUID = 1L;

	/** Builds no GUI. */
	public PzDialogDefinicijeKorisnika(Boolean initGUI) {
	}
}

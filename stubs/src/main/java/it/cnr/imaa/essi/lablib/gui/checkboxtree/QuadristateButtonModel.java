// Stands in for it.cnr.imaa.essi.lablib.gui.checkboxtree.QuadristateButtonModel (the lablib check-box tree), which no registry serves.
package it.cnr.imaa.essi.lablib.gui.checkboxtree;

import javax.swing.JToggleButton.ToggleButtonModel;

/**
 * The model of a check box with four states: checked or not, each plain or greyed (some but not
 * all of a node's descendants checked). A greyed state is shown armed and pressed.
 */
public class QuadristateButtonModel extends ToggleButtonModel {

	private static final long serialVersionUID = 1L;

	public enum State {
		CHECKED, GREY_CHECKED, UNCHECKED, GREY_UNCHECKED
	}

	public void setState(State state) {
		boolean grey = state == State.GREY_CHECKED || state == State.GREY_UNCHECKED;
		setSelected(state == State.CHECKED || state == State.GREY_CHECKED);
		setArmed(grey);
		setPressed(grey);
	}
}

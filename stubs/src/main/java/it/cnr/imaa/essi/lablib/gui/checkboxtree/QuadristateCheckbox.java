// Stands in for it.cnr.imaa.essi.lablib.gui.checkboxtree.QuadristateCheckbox (the lablib check-box tree), which no registry serves.
package it.cnr.imaa.essi.lablib.gui.checkboxtree;

import javax.swing.JCheckBox;

/**
 * A check box that shows one of the four states of QuadristateButtonModel.
 */
public class QuadristateCheckbox extends JCheckBox {

	private static final long serialVersionUID = 1L;

	public QuadristateCheckbox() {
		setModel(new QuadristateButtonModel());
		setOpaque(false);
	}

	public void setState(QuadristateButtonModel.State state) {
		((QuadristateButtonModel) getModel()).setState(state);
	}
}

package rs.evvinor.swing;

import java.awt.Component;
import java.util.Enumeration;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;

import rs.evvinor.swing.event.PzButtonPanelSelectionListener;

/**
 * A panel whose buttons form one group: choosing one clears the others. A listener hears which
 * button the user chose.
 */
public class PzButtonPanel extends PzPanel {

	private static final long serialVersionUID = 1L;
	private final ButtonGroup group = new ButtonGroup();
	private PzButtonPanelSelectionListener selectionListener;

	@Override
	protected void addImpl(Component comp, Object constraints, int index) {
		super.addImpl(comp, constraints, index);
		if (comp instanceof AbstractButton) {
			final AbstractButton button = (AbstractButton) comp;
			group.add(button);
			// Only the user's choice is heard; a button selected by the code (setSelected) is not.
			button.addActionListener(e -> {
				if (button.isSelected() && selectionListener != null) {
					selectionListener.buttonSelected(button);
				}
			});
		}
	}

	public void setSelectionListener(PzButtonPanelSelectionListener selectionListener) {
		this.selectionListener = selectionListener;
	}

	public ButtonGroup getButtonGroup() {
		return group;
	}

	/** The chosen button, or null. */
	public AbstractButton getSelectedButton() {
		for (Enumeration<AbstractButton> e = group.getElements(); e.hasMoreElements();) {
			AbstractButton button = e.nextElement();
			if (button.isSelected()) {
				return button;
			}
		}
		return null;
	}

	/** The action command of the chosen button, or null. */
	public String getSelectedButtonActionCommand() {
		AbstractButton button = getSelectedButton();
		return button == null ? null : button.getActionCommand();
	}

	/** The panel's components. */
	public Component[] getAllFields() {
		return getComponents();
	}
}

package rs.evvinor.swing.event;

import java.util.EventListener;

import javax.swing.AbstractButton;

/**
 * Told which button of a button panel was selected.
 */
public interface PzButtonPanelSelectionListener extends EventListener {

	void buttonSelected(AbstractButton b);
}

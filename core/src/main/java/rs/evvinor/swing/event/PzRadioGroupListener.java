package rs.evvinor.swing.event;

import java.util.EventListener;

/**
 * Told when the selected button of a PzRadioGroup changes.
 */
public interface PzRadioGroupListener extends EventListener {

	void selectionChanged(PzRadioGroupEvent evt);
}

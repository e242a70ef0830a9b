package rs.evvinor.swing.event;

import java.util.EventListener;

import rs.evvinor.db.PzEntity;

/**
 * Told when the check box of a table's row is ticked or cleared.
 */
public interface PzTableCheckboxListener extends EventListener {

	void valueChanged(int rowIndex, PzEntity entity, boolean newValue);
}

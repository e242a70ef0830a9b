package rs.evvinor.swing.event;

import rs.evvinor.db.PzEntity;

/**
 * Finds the entity that a field's text names; a field with a checker asks it instead of
 * looking the text up as a primary key. Null: no such entity.
 */
public interface PzEntityChecker {

	PzEntity getEntity();
}

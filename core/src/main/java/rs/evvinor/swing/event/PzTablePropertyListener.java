package rs.evvinor.swing.event;

import java.util.EventListener;

import rs.evvinor.db.PzEntity;

/**
 * Told when a table gains or loses an entity.
 */
public interface PzTablePropertyListener extends EventListener {

	void entityAdded(PzEntity entity);

	void entityRemoved(PzEntity entity);
}

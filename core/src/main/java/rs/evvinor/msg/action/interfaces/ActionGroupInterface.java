package rs.evvinor.msg.action.interfaces;

import java.util.Vector;

/**
 * A group of actions that the messaging extension loads; an incoming action message runs the
 * action of its ID.
 */
public interface ActionGroupInterface {

	Vector<ActionInterface> getGroup();

	String getInfoOnActionGroup();

	int getNumerOfRegisteredActions();

	void destroyGroup();

	String getGroupId();
}

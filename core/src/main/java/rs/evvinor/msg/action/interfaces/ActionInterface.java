package rs.evvinor.msg.action.interfaces;

import java.util.HashMap;

/**
 * An action that a message "ID:id;KEY:value;..." runs on the program that receives it. It runs
 * only where the receiving program's approved level reaches {@link #getApprovedLevel()}.
 */
public interface ActionInterface {

	String getActionId();

	void setActionId(String id);

	/** Runs the action with the message's KEY:value pairs (ID included). */
	boolean runAction(HashMap<String, String> params);

	String getActionInfo();

	String getActionUsage();

	int getApprovedLevel();

	String getUsageExample();
}

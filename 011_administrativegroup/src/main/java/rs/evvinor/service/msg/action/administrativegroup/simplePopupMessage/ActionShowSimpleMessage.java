/*
 * A popup-message action that takes the MESSAGE parameter and shows it in an ActionMessageDialog
 * without waiting for the user. It also reports the action's id, description, usage text and the
 * approval level set for the whole group.
 */
package rs.evvinor.service.msg.action.administrativegroup.simplePopupMessage;

import java.util.HashMap;

import rs.evvinor.msg.action.interfaces.ActionInterface;
import rs.evvinor.service.msg.action.administrativegroup.ActionGroupSetup;

public class ActionShowSimpleMessage implements ActionInterface {
	final int CAN_EXECUTE_LEVEL = ActionGroupSetup.GROUP_EXECUTION_APPROVAL_LEVEL;
	/**
	 * The brackets mark MESSAGE as optional, while ID is always required.
	 */
	final String USAGE = "ID:{Id}[;MESSAGE:{Poruka}]\nPrimer: ID:2;MESSAGE:Pozdrav! Podsećamo vas da doručak traje od 10.00 do 11.00 sati.";
	String actionId;
	
	public ActionShowSimpleMessage(String id) {
		actionId = id;
	}
	
	@Override
	public String getActionId() {
		return actionId;
	}

	@Override
	public boolean runAction(HashMap<String, String> params) {
		// If MESSAGE is missing, the lookup gives null and that is passed on unchanged.
		String message = params.get("MESSAGE");
		ActionMessageDialog dialog = new ActionMessageDialog(message);
		// The dialog is built modeless, so setVisible returns at once and runAction reports
		// success before the popup is closed.
		dialog.setVisible(true);
		dialog.setModal(false);
		return true;
	}

	@Override
	public void setActionId(String id) {
		actionId = id;

	}

	@Override
	public String getActionInfo() {
		return "Šalje jednostavnu tekstualnu poruku izabranom korisniku/korisnicima. Poruka se pojavljuje u iskačućem(popup) prozoru.";
	}

	@Override
	public String getActionUsage() {
		return USAGE;
	}

	@Override
	public int getApprovedLevel() {
		return CAN_EXECUTE_LEVEL;
	}

	@Override
	public String getUsageExample() {
		return "ID:2;MESSAGE:Podsećamo vas da doručak traje od 10.00 do 11.00.";
	}

}

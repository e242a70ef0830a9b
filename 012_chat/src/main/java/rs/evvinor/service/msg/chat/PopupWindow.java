package rs.evvinor.service.msg.chat;

import rs.evvinor.msg.chat.interfaces.PopupWindowInterface;

/**
 * Abstraction of PopupWindow interface implementation.
 */
public class PopupWindow implements PopupWindowInterface{

	/**
	 * Intended to pop up a window when a message arrives; currently does nothing.
	 */
	public void popup(String message) {
	}

}

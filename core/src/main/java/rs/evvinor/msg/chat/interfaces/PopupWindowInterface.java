package rs.evvinor.msg.chat.interfaces;

/**
 * Shows a "TEXT_POPUP" message.
 */
public interface PopupWindowInterface {

	void popup(String message);
}

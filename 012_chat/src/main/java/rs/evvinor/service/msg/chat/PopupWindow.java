package rs.evvinor.service.msg.chat;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

import rs.evvinor.msg.chat.interfaces.PopupWindowInterface;

/**
 * Abstraction of PopupWindow interface implementation.
 */
public class PopupWindow implements PopupWindowInterface{

	/**
	 * Pops up a window with the message that arrived, without waiting for it to be closed.
	 */
	public void popup(String message) {
		JDialog dialog = new JOptionPane(message, JOptionPane.INFORMATION_MESSAGE).createDialog("Poruka");
		dialog.setModal(false);
		dialog.setAlwaysOnTop(true);
		dialog.setVisible(true);
	}

}

package rs.evvinor.swing.util;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JOptionPane;

/**
 * Small dialogs the program asks with.
 */
public class PzSwingUtility {

	/**
	 * A yes/no question; with defaultNo the "Ne" button has the focus. Returns
	 * JOptionPane.YES_OPTION or NO_OPTION (CLOSED_OPTION when the window is closed).
	 */
	public static int daNeDijalog(Component parent, String message, String title, Icon icon, boolean defaultNo) {
		Object[] options = {"Da", "Ne"};
		return JOptionPane.showOptionDialog(parent, message, title, JOptionPane.YES_NO_OPTION,
				JOptionPane.QUESTION_MESSAGE, icon, options, defaultNo ? options[1] : options[0]);
	}
}

package rs.evvinor.swing;

import javax.swing.JButton;

/**
 * The program's button.
 */
public class PzButton extends JButton {

	private static final long serialVersionUID = 1L;
}

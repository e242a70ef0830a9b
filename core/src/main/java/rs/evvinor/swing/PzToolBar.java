package rs.evvinor.swing;

import javax.swing.JToolBar;

/**
 * The tool bar of a dialog, holding its PzToolBarIcon buttons; it stays in place.
 */
public class PzToolBar extends JToolBar {

	private static final long serialVersionUID = 1L;

	public PzToolBar() {
		setFloatable(false);
	}
}

package rs.evvinor.swing;

import java.awt.FlowLayout;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

/**
 * The line of labels at the bottom of a window.
 */
public class PzStatusBar extends JPanel {

	private static final long serialVersionUID = 1L;

	public PzStatusBar() {
		super(new FlowLayout(FlowLayout.LEFT, 5, 2));
		setBorder(BorderFactory.createEtchedBorder());
	}
}

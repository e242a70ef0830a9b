package rs.evvinor.swing;

import java.awt.Component;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;

/**
 * A panel whose buttons form one group: choosing one clears the others.
 */
public class PzButtonPanel extends PzPanel {

	private static final long serialVersionUID = 1L;
	private final ButtonGroup group = new ButtonGroup();

	@Override
	protected void addImpl(Component comp, Object constraints, int index) {
		super.addImpl(comp, constraints, index);
		if (comp instanceof AbstractButton) {
			group.add((AbstractButton) comp);
		}
	}
}

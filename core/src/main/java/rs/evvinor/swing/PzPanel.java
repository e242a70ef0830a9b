package rs.evvinor.swing;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.text.JTextComponent;

import rs.evvinor.swing.fields.PzField;
import rs.evvinor.swing.fields.PzFieldIndikator;
import rs.evvinor.swing.util.PzGradient;

/**
 * A panel that can paint its background as a gradient, check the program's fields it holds
 * (validateForm) and move the focus on with Enter.
 */
public class PzPanel extends JPanel {

	private static final long serialVersionUID = 1L;
	/** Gradient directions: the first colour at the top, or at the bottom. */
	public static final int GRADIENT_NORTH_SOUTH = 0;
	public static final int GRADIENT_SOUTH_NORTH = 1;
	private static final String TRANSFER_FOCUS = "pzTransferFocus";
	private boolean paintGradient;
	private PzGradient gradient = PzGradient.DEFAULT_GRADIENT;
	private boolean transferFocusOnEnter;

	public void setPaintGradient(boolean paintGradient) {
		this.paintGradient = paintGradient;
		repaint();
	}

	public void setGradient(PzGradient gradient) {
		this.gradient = gradient;
		repaint();
	}

	/**
	 * Paints the background from the first colour to the second in the direction; a colour that
	 * the look and feel does not have (null) is the panel's background.
	 */
	public void setGradient(Color first, Color second, int direction) {
		this.gradient = new PzGradient(first == null ? getBackground() : first, second == null ? getBackground() : second, direction);
		this.paintGradient = true;
		repaint();
	}

	@Override
	protected void paintComponent(Graphics g) {
		if (!paintGradient) {
			super.paintComponent(g);
			return;
		}
		Graphics2D g2 = (Graphics2D) g;
		g2.setPaint(new GradientPaint(0, 0, gradient.getTop(), 0, getHeight(), gradient.getBottom()));
		g2.fillRect(0, 0, getWidth(), getHeight());
	}

	/** With it, Enter in a text field or combo box of the panel moves the focus to the next one. */
	public void setTransferFocusOnEnter(boolean transferFocusOnEnter) {
		this.transferFocusOnEnter = transferFocusOnEnter;
		for (JComponent c : descendants(this, JComponent.class)) {
			bindEnter(c);
		}
	}

	@Override
	protected void addImpl(Component comp, Object constraints, int index) {
		super.addImpl(comp, constraints, index);
		if (transferFocusOnEnter && comp instanceof JComponent) {
			bindEnter((JComponent) comp);
		}
		if (transferFocusOnEnter && comp instanceof Container) {
			for (JComponent c : descendants((Container) comp, JComponent.class)) {
				bindEnter(c);
			}
		}
	}

	private void bindEnter(JComponent c) {
		if (!(c instanceof JTextComponent || c instanceof JComboBox)) {
			return;
		}
		KeyStroke enter = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0);
		if (transferFocusOnEnter) {
			c.getInputMap(JComponent.WHEN_FOCUSED).put(enter, TRANSFER_FOCUS);
			c.getActionMap().put(TRANSFER_FOCUS, new AbstractAction() {
				private static final long serialVersionUID = 1L;

				public void actionPerformed(ActionEvent e) {
					((Component) e.getSource()).transferFocus();
				}
			});
		} else if (TRANSFER_FOCUS.equals(c.getInputMap(JComponent.WHEN_FOCUSED).get(enter))) {
			c.getInputMap(JComponent.WHEN_FOCUSED).remove(enter);
		}
	}

	/** The program's fields in the panel, at any depth, in their order. */
	public List<PzField> getFields() {
		return descendants(this, PzField.class);
	}

	/**
	 * Checks every enabled field of the panel that the user can edit; on the first that is not
	 * valid it puts the focus there (and tells the user when showMessage) and answers false.
	 */
	public boolean validateForm(boolean showMessage) {
		for (PzField field : getFields()) {
			Component c = (Component) field;
			if (c.isEnabled() && c.isShowing() && !(c instanceof javax.swing.text.JTextComponent && !((javax.swing.text.JTextComponent) c).isEditable())
					&& !field.isValueValid()) {
				if (showMessage) {
					JOptionPane.showMessageDialog(this, "Podaci nisu ispravno uneti.", "Upozorenje", JOptionPane.WARNING_MESSAGE);
				}
				c.requestFocusInWindow();
				return false;
			}
		}
		return true;
	}

	/** Shows on each field's indicator whether it holds a value. */
	public void updateAllFieldsState() {
		for (PzField field : getFields()) {
			field.setState(field.isEmpty() ? PzFieldIndikator.STATE_INVALID : PzFieldIndikator.STATE_VALID);
		}
	}

	static <T> List<T> descendants(Container container, Class<T> type) {
		List<T> result = new ArrayList<T>();
		for (Component c : container.getComponents()) {
			if (type.isInstance(c)) {
				result.add(type.cast(c));
			}
			if (c instanceof Container) {
				result.addAll(descendants((Container) c, type));
			}
		}
		return result;
	}
}

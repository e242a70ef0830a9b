package rs.evvinor.swing.util;

import java.awt.Component;
import java.awt.Container;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.util.Enumeration;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import rs.evvinor.swing.PzChoice;
import rs.evvinor.swing.fields.PzField;

/**
 * Small dialogs the program asks with, and helpers for forms.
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

	/** Tells the user of an error, over the window of the parent (when it is a component). */
	public static void showErrorMessage(Object parent, String message) {
		JOptionPane.showMessageDialog(window(parent), message, "Greška", JOptionPane.ERROR_MESSAGE);
	}

	/** Tells the user something, over the window of the parent (when it is a component). */
	public static void showInformationMessage(Object parent, String message) {
		JOptionPane.showMessageDialog(window(parent), message, "Informacija", JOptionPane.INFORMATION_MESSAGE);
	}

	private static Component window(Object parent) {
		if (!(parent instanceof Component)) {
			return null;
		}
		Component root = SwingUtilities.getRoot((Component) parent);
		return root != null ? root : (Component) parent;
	}

	/** The action command of the group's selected button, or null. */
	public static String getSelectedValue(ButtonGroup group) {
		for (Enumeration<AbstractButton> e = group.getElements(); e.hasMoreElements();) {
			AbstractButton button = e.nextElement();
			if (button.isSelected()) {
				return button.getActionCommand();
			}
		}
		return null;
	}

	/** Selects the group's button whose action command is the value. */
	public static void setSelectedValue(String value, ButtonGroup group) {
		for (Enumeration<AbstractButton> e = group.getElements(); e.hasMoreElements();) {
			AbstractButton button = e.nextElement();
			if (button.getActionCommand().equals(value)) {
				button.setSelected(true);
				return;
			}
		}
	}

	/** Selects the combo box's item that is the value, or whose choice (PzChoice) has that value. */
	public static void setSelectedValue(String value, JComboBox<?> comboBox) {
		for (int i = 0; i < comboBox.getItemCount(); i++) {
			Object item = comboBox.getItemAt(i);
			Object itemValue = item instanceof PzChoice ? ((PzChoice) item).getValue() : item;
			if (itemValue == null ? value == null : itemValue.equals(value)) {
				comboBox.setSelectedIndex(i);
				return;
			}
		}
	}

	/**
	 * A new entity of the class whose properties take the values of the container's fields named
	 * as they are (a field named "naziv" sets setNaziv); fields it has no setter for are passed over.
	 */
	public static Object createEntity(Class<?> entityClass, Container container) {
		try {
			Object entity = entityClass.getConstructor().newInstance();
			fill(entity, container);
			return entity;
		} catch (ReflectiveOperationException e) {
			throw new IllegalArgumentException("Entitet " + entityClass.getName() + " se ne može napraviti", e);
		}
	}

	private static void fill(Object entity, Container container) {
		for (Component c : container.getComponents()) {
			if (c instanceof PzField && c.getName() != null && c.getName().length() > 0) {
				set(entity, c.getName(), ((PzField) c).getVal());
			}
			if (c instanceof Container) {
				fill(entity, (Container) c);
			}
		}
	}

	private static void set(Object entity, String property, Object value) {
		String setter = "set" + Character.toUpperCase(property.charAt(0)) + property.substring(1);
		for (Method m : entity.getClass().getMethods()) {
			if (m.getName().equals(setter) && m.getParameterCount() == 1) {
				Object converted = convert(value, m.getParameterTypes()[0]);
				if (converted != null || value == null) {
					try {
						m.invoke(entity, converted);
						return;
					} catch (ReflectiveOperationException | IllegalArgumentException e) {
						// a setter of another type of the same name may take it
					}
				}
			}
		}
	}

	private static Object convert(Object value, Class<?> type) {
		if (value == null) {
			return null;
		}
		if (type.isInstance(value)) {
			return value;
		}
		String s = value.toString().trim();
		try {
			if (type == String.class) {
				return s;
			} else if (type == Integer.class || type == int.class) {
				return Integer.valueOf(s);
			} else if (type == Short.class || type == short.class) {
				return Short.valueOf(s);
			} else if (type == Long.class || type == long.class) {
				return Long.valueOf(s);
			} else if (type == Double.class || type == double.class) {
				return Double.valueOf(s);
			} else if (type == BigDecimal.class) {
				return new BigDecimal(s);
			}
		} catch (NumberFormatException e) {
			return null;
		}
		return null;
	}
}

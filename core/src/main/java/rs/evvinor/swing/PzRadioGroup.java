/*
 * Shows one radio button per value in a single ButtonGroup, so at most one button is selected at a
 * time. setValues rebuilds the values and buttons lists together, so an index into one names the
 * same entry in the other. Lookups by value go through indexOf and then use that index. Each
 * button's item listener sends its own state changes, along with its value, to a copy of the
 * listener list.
 */
package rs.evvinor.swing;

import java.awt.Component;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import rs.evvinor.swing.event.PzRadioGroupEvent;
import rs.evvinor.swing.event.PzRadioGroupListener;

/**
 * A panel of radio buttons, one a value: a PzChoice (its text shown) or any other value (its
 * toString shown). The first is selected at the start; the listeners hear each button's change with the
 * button's value.
 */
public class PzRadioGroup<T> extends JPanel {

	private static final long serialVersionUID = 1L;

	private final List<T> values = new ArrayList<T>();
	/**
	 * The array last given to setValues, returned as is by getValues; it is null until setValues
	 * runs.
	 */
	private T[] valueArray;
	private final List<JRadioButton> buttons = new ArrayList<JRadioButton>();
	private final List<PzRadioGroupListener> listeners = new ArrayList<PzRadioGroupListener>();
	private ButtonGroup group = new ButtonGroup();

	public PzRadioGroup() {
		setLayoutAxis(BoxLayout.X_AXIS);
	}

	@SafeVarargs
	public PzRadioGroup(T... values) {
		this();
		setValues(values);
	}

	@SafeVarargs
	public static <T> PzRadioGroup<T> create(T... values) {
		return new PzRadioGroup<T>(values);
	}

	/** Lays the buttons out along BoxLayout.X_AXIS or Y_AXIS. */
	public void setLayoutAxis(int axis) {
		setLayout(new BoxLayout(this, axis));
		revalidate();
	}

	/** Puts one button for each value in place of the buttons there were. */
	public void setValues(T[] newValues) {
		for (JRadioButton b : buttons) {
			remove(b);
		}
		values.clear();
		buttons.clear();
		// A fresh group, so the removed buttons no longer share the selection with the new ones.
		group = new ButtonGroup();
		valueArray = newValues;
		for (T value : newValues) {
			final T v = value;
			String text = value instanceof PzChoice ? ((PzChoice) value).getText() : String.valueOf(value);
			final JRadioButton button = new JRadioButton(text);
			button.setActionCommand(text);
			button.setOpaque(false);
			// This fires for both the deselected button and the newly selected one, so one click
			// can send two events; e.getStateChange tells them apart.
			button.addItemListener(new ItemListener() {
				public void itemStateChanged(ItemEvent e) {
					fireSelectionChanged(new PzRadioGroupEvent(button, button, v, e.getStateChange()));
				}
			});
			group.add(button);
			values.add(value);
			buttons.add(button);
			add(button);
		}
		if (!buttons.isEmpty()) {
			// Selecting the first button fires its item listener, but only listeners already
			// registered hear it; when the constructor calls setValues, none are registered yet.
			buttons.get(0).setSelected(true);
		}
		revalidate();
		repaint();
	}

	public T[] getValues() {
		return valueArray;
	}

	public T getSelectedValue() {
		int index = getSelectedIndex();
		return index == -1 ? null : values.get(index);
	}

	/** Selects the button of the value (a value, or a PzChoice's value). */
	public void setSelectedValue(Object value) {
		int index = indexOf(value);
		if (index != -1) {
			buttons.get(index).setSelected(true);
		}
	}

	public int getSelectedIndex() {
		for (int i = 0; i < buttons.size(); i++) {
			if (buttons.get(i).isSelected()) {
				return i;
			}
		}
		return -1;
	}

	public void setSelectedIndex(int index) {
		// No range check: an index outside 0..size-1 throws from List.get.
		buttons.get(index).setSelected(true);
	}

	public AbstractButton getSelectedButton() {
		int index = getSelectedIndex();
		return index == -1 ? null : buttons.get(index);
	}

	/** The button of the value. */
	public AbstractButton getChildButton(Object value) {
		int index = indexOf(value);
		return index == -1 ? null : buttons.get(index);
	}

	public void addRadioGroupListener(PzRadioGroupListener listener) {
		listeners.add(listener);
	}

	public void removeRadioGroupListener(PzRadioGroupListener listener) {
		listeners.remove(listener);
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		for (Component b : buttons) {
			b.setEnabled(enabled);
		}
	}

	private int indexOf(Object value) {
		for (int i = 0; i < values.size(); i++) {
			Object v = values.get(i);
			// A value matches its own entry by equals, or matches a PzChoice entry by the choice's
			// value or its text. For example, with a choice whose text is "Yes", both
			// setSelectedValue("Yes") and setSelectedValue with its value select that button. The
			// first match wins.
			if (v.equals(value) || (v instanceof PzChoice && value != null
					&& (value.equals(((PzChoice) v).getValue()) || value.equals(((PzChoice) v).getText())))) {
				return i;
			}
		}
		return -1;
	}

	private void fireSelectionChanged(PzRadioGroupEvent event) {
		// Iterates over a copy so a listener may add or remove listeners while the event is being
		// sent.
		for (PzRadioGroupListener l : new ArrayList<PzRadioGroupListener>(listeners)) {
			l.selectionChanged(event);
		}
	}
}

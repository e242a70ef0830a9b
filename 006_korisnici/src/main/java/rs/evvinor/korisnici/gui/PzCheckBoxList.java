/*
 * Shows a list of check boxes whose checked state a mouse press toggles. Each box is painted as
 * its own row, in the list's selection or normal colours and its font. A press inside a row's
 * bounds flips that box and repaints. setSelectedAll and setDeselectAll set every box in the model
 * at once.
 */
package rs.evvinor.korisnici.gui;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;

/**
 * A list of check boxes (set with setListData); a click on a row checks or unchecks its box.
 */
public class PzCheckBoxList extends JList<JCheckBox> {
	private static final long serialVersionUID = 1L;

	public PzCheckBoxList() {
		setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		setCellRenderer(new ListCellRenderer<JCheckBox>() {
			@Override
			public Component getListCellRendererComponent(JList<? extends JCheckBox> list, JCheckBox value, int index,
					boolean isSelected, boolean cellHasFocus) {
				// The same check box object serves as its row's renderer, so its colours are reset
				// on every call; without this a row could keep the selection colour after losing
				// the selection.
				value.setBackground(isSelected ? getSelectionBackground() : getBackground());
				value.setForeground(isSelected ? getSelectionForeground() : getForeground());
				value.setFont(getFont());
				return value;
			}
		});
		addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				int index = locationToIndex(e.getPoint());
				// locationToIndex gives the nearest row even for a press below the last one, so
				// the bounds check keeps such a press from toggling the last box.
				if (index >= 0 && getCellBounds(index, index).contains(e.getPoint())) {
					JCheckBox cb = getModel().getElementAt(index);
					cb.setSelected(!cb.isSelected());
					repaint();
				}
			}
		});
	}

	/** Checks every box. */
	public void setSelectedAll() {
		setAll(true);
	}

	/** Unchecks every box. */
	public void setDeselectAll() {
		setAll(false);
	}

	private void setAll(boolean selected) {
		for (int i = 0; i < getModel().getSize(); i++) {
			getModel().getElementAt(i).setSelected(selected);
		}
		repaint();
	}
}

package rs.evvinor.swing.data.models;

import javax.swing.table.AbstractTableModel;

/**
 * A table model that reads its rows from a database cursor as the table scrolls.
 */
public abstract class PzScrollableTableModel extends AbstractTableModel {

	private static final long serialVersionUID = 1L;

	/** The index of the column of that name (case ignored), or -1. */
	public int getColumnIndexByName(String name) {
		for (int i = 0; i < getColumnCount(); i++) {
			if (name.equalsIgnoreCase(getColumnName(i))) {
				return i;
			}
		}
		return -1;
	}
}

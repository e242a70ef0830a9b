package rs.evvinor.swing.data.models;

import javax.swing.table.AbstractTableModel;

/**
 * A table model that reads its rows from a database cursor as the table scrolls.
 */
public abstract class PzScrollableTableModel extends AbstractTableModel {

	private static final long serialVersionUID = 1L;
}

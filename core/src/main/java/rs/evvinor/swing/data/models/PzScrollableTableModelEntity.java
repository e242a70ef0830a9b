package rs.evvinor.swing.data.models;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.persistence.queries.ScrollableCursor;

import rs.evvinor.db.PzEntity;
import rs.evvinor.db.PzEntityFilter;

/**
 * A table model over a cursor of entities: one row per entity, the columns those of its filter.
 * Subclasses that compute their own columns override getColumnCount, getColumnName and getValueAt.
 */
public class PzScrollableTableModelEntity extends PzScrollableTableModel {

	private static final long serialVersionUID = 1L;
	private ScrollableCursor cursor;
	private PzEntityFilter filter;
	private final Map<Integer, Object> rows = new HashMap<Integer, Object>();

	/** A model whose cursor is set later (setCursor). */
	public PzScrollableTableModelEntity() {
	}

	public PzScrollableTableModelEntity(ScrollableCursor cursor) {
		this.cursor = cursor;
	}

	public PzScrollableTableModelEntity(ScrollableCursor cursor, PzEntityFilter filter) {
		this.cursor = cursor;
		this.filter = filter;
	}

	public ScrollableCursor getCursor() {
		return cursor;
	}

	public void setCursor(ScrollableCursor cursor) {
		this.cursor = cursor;
		rows.clear();
		fireTableDataChanged();
	}

	public void setFilter(PzEntityFilter filter) {
		this.filter = filter;
		fireTableStructureChanged();
	}

	public PzEntityFilter getFilter() {
		return filter;
	}

	/** The cursor's row (0 the first), read once. */
	public synchronized Object getRow(int row) {
		if (cursor == null || cursor.isClosed()) {
			return null;
		}
		if (!rows.containsKey(row)) {
			rows.put(row, readRow(cursor, row));
		}
		return rows.get(row);
	}

	/** The cursor's row (0 the first): placed just before it, then read. */
	public static Object readRow(ScrollableCursor cursor, int row) {
		boolean placed;
		if (row == 0) {
			cursor.beforeFirst();
			placed = true;
		} else {
			placed = cursor.absolute(row);
		}
		return placed && cursor.hasNext() ? cursor.next() : null;
	}

	public PzEntity getEntity(int row) {
		Object value = getRow(row);
		return value instanceof PzEntity ? (PzEntity) value : null;
	}

	public synchronized int getRowCount() {
		return cursor == null || cursor.isClosed() ? 0 : cursor.size();
	}

	public int getColumnCount() {
		return filter == null ? 0 : filter.getColumnNames().length;
	}

	@Override
	public String getColumnName(int column) {
		return filter == null ? super.getColumnName(column) : filter.getColumnNames()[column];
	}

	public Object getValueAt(int row, int column) {
		PzEntity entity = getEntity(row);
		return entity == null || filter == null ? null : filter.getValues(entity)[column];
	}
}

package rs.evvinor.swing;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.persistence.queries.ScrollableCursor;

import rs.evvinor.swing.data.models.PzScrollableTableModel;
import rs.evvinor.swing.data.models.PzScrollableTableModelEntity;

/**
 * A table that reads its rows (arrays of column values) from a database cursor as it scrolls,
 * under the column names it is given. Columns computed from others can be inserted
 * (insertColumn).
 */
public class PzScrollableTable extends PzAbstractTable {

	private static final long serialVersionUID = 1L;

	public PzScrollableTable() {
	}

	public PzScrollableTable(ScrollableCursor cursor, String[] columnNames) {
		read(cursor, columnNames);
	}

	/** Shows the cursor's rows under the column names. */
	public void read(ScrollableCursor cursor, String[] columnNames) {
		setModel(new CursorTableModel(cursor, columnNames));
		packAll();
		calculateFields();
	}

	/**
	 * Inserts at the model index a column named name whose value on each row is the expression
	 * ($n$ the columns as they stand before the insert, joined by +, - and *).
	 */
	public void insertColumn(int index, String expression, String name) {
		if (getModel() instanceof CursorTableModel) {
			((CursorTableModel) getModel()).insertColumn(index, expression, name);
			packAll();
		}
	}

	/** Fits the columns to their content again. */
	public void restoreState() {
		packAll();
	}

	/** A model over a cursor of value arrays, with computed columns among them. */
	static class CursorTableModel extends PzScrollableTableModel {

		private static final long serialVersionUID = 1L;
		private final ScrollableCursor cursor;
		/** Each column: its index in the row (Integer) or the terms that compute it. */
		private final List<Object> sources = new ArrayList<Object>();
		private final List<String> names = new ArrayList<String>();
		private final Map<Integer, Object[]> rows = new HashMap<Integer, Object[]>();

		CursorTableModel(ScrollableCursor cursor, String[] columnNames) {
			this.cursor = cursor;
			for (int i = 0; i < columnNames.length; i++) {
				sources.add(i);
				names.add(columnNames[i]);
			}
			// values past the names (a key the dialog hides and reads) are columns under the query's names
			Object[] first = cursor == null || cursor.isClosed() || cursor.size() == 0 ? null : row(0);
			for (int i = columnNames.length; first != null && i < first.length; i++) {
				sources.add(i);
				names.add(cursor.getFields() != null && i < cursor.getFields().size() ? cursor.getFields().get(i).getName() : String.valueOf(i));
			}
		}

		void insertColumn(int index, String expression, String name) {
			List<Object[]> terms = new ArrayList<Object[]>();
			for (String[] term : PzAbstractTable.terms(expression)) {
				Object[] t = new Object[term.length];
				t[0] = term[0];
				for (int i = 1; i < term.length; i++) {
					t[i] = sources.get(Integer.parseInt(term[i]));
				}
				terms.add(t);
			}
			sources.add(index, terms);
			names.add(index, name);
			fireTableStructureChanged();
		}

		private synchronized Object[] row(int row) {
			if (!rows.containsKey(row)) {
				Object value = PzScrollableTableModelEntity.readRow(cursor, row);
				rows.put(row, value instanceof Object[] ? (Object[]) value : new Object[] {value});
			}
			return rows.get(row);
		}

		public synchronized int getRowCount() {
			return cursor == null || cursor.isClosed() ? 0 : cursor.size();
		}

		public int getColumnCount() {
			return sources.size();
		}

		@Override
		public String getColumnName(int column) {
			return names.get(column);
		}

		public Object getValueAt(int row, int column) {
			if (cursor == null || cursor.isClosed()) {
				return null;
			}
			return value(row(row), sources.get(column));
		}

		@SuppressWarnings("unchecked")
		private Object value(Object[] values, Object source) {
			if (source instanceof Integer) {
				int i = (Integer) source;
				return i < values.length ? values[i] : null;
			}
			BigDecimal result = BigDecimal.ZERO;
			for (Object[] term : (List<Object[]>) source) {
				BigDecimal product = BigDecimal.ONE;
				for (int i = 1; i < term.length; i++) {
					product = product.multiply(PzAbstractTable.number(value(values, term[i])));
				}
				result = "-".equals(term[0]) ? result.subtract(product) : result.add(product);
			}
			return result;
		}

		@Override
		public Class<?> getColumnClass(int column) {
			if (!(sources.get(column) instanceof Integer)) {
				return BigDecimal.class;
			}
			Object value = getRowCount() == 0 ? null : getValueAt(0, column);
			return value == null ? Object.class : value.getClass();
		}
	}
}

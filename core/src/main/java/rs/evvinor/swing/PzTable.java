package rs.evvinor.swing;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

import org.jdesktop.swingx.JXTable;

import rs.evvinor.db.PzEntity;
import rs.evvinor.db.PzEntityFilter;

/**
 * A table of entities: its filter gives the columns and each entity's row.
 */
public class PzTable extends JXTable {

	private static final long serialVersionUID = 1L;
	private String id;
	private PzEntityFilter filter;
	private List<PzEntity> entities = new ArrayList<PzEntity>();

	public PzTable() {
		setColumnControlVisible(true);
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}

	public void setFilter(PzEntityFilter filter) {
		this.filter = filter;
	}

	public PzEntityFilter getFilter() {
		return filter;
	}

	/** Shows the entities, one row each, in the columns of the filter. */
	public void setData(List<? extends PzEntity> data, Class<? extends PzEntity> entityClass) {
		entities = new ArrayList<PzEntity>(data);
		setModel(new EntityTableModel());
		packAll();
	}

	/** The entity of the selected row, or null. */
	public PzEntity getSelectedEntity() {
		int row = getSelectedRow();
		return row == -1 ? null : entities.get(convertRowIndexToModel(row));
	}

	/** The entities of the selected rows. */
	public List<PzEntity> getSelectedEntities() {
		List<PzEntity> selected = new ArrayList<PzEntity>();
		for (int row : getSelectedRows()) {
			selected.add(entities.get(convertRowIndexToModel(row)));
		}
		return selected;
	}

	/**
	 * The sum of a column over the model's rows from..to (both included); the column is written
	 * as "$n$", n its index in the model.
	 */
	public BigDecimal sum(int from, int to, String expression) {
		int column = Integer.parseInt(expression.replace("$", "").trim());
		BigDecimal sum = BigDecimal.ZERO;
		for (int row = from; row <= to; row++) {
			Object value = getModel().getValueAt(row, column);
			if (value instanceof BigDecimal) {
				sum = sum.add((BigDecimal) value);
			} else if (value instanceof Number) {
				sum = sum.add(new BigDecimal(value.toString()));
			}
		}
		return sum;
	}

	private class EntityTableModel extends AbstractTableModel {

		private static final long serialVersionUID = 1L;

		public int getRowCount() {
			return entities.size();
		}

		public int getColumnCount() {
			return filter.getColumnNames().length;
		}

		@Override
		public String getColumnName(int column) {
			return filter.getColumnNames()[column];
		}

		public Object getValueAt(int row, int column) {
			return filter.getValues(entities.get(row))[column];
		}

		@Override
		public Class<?> getColumnClass(int column) {
			Object value = entities.isEmpty() ? null : getValueAt(0, column);
			return value == null ? Object.class : value.getClass();
		}
	}
}

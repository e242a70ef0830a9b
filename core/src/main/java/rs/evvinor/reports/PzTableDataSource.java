package rs.evvinor.reports;

import java.util.List;

import javax.swing.JTable;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRField;

import rs.evvinor.reports.engine.standard.PzBeanDataSourceAdapter;
import rs.evvinor.swing.data.models.PzTableModel;

/**
 * A report of what a table shows: first the rows of the list (the firm and other heading data,
 * read as beans), then the table's rows in the order shown, a field being the column of that
 * name (header text, case aside; a hidden column's too), the property of that name of an entity
 * table's row, or the column of the index that ends the name (f0, COLUMN_3).
 */
public class PzTableDataSource implements JRDataSource {

	private final JTable table;
	private final List<?> data;
	private final PzBeanDataSourceAdapter adapter = new PzBeanDataSourceAdapter();
	private int index = -1;

	public PzTableDataSource(JTable table, List<?> data) {
		this.table = table;
		this.data = data;
	}

	public boolean next() throws JRException {
		index++;
		return index < dataSize() + table.getRowCount();
	}

	public Object getFieldValue(JRField field) throws JRException {
		if (index < dataSize()) {
			return adapter.getDynamicValue(field.getName(), data.get(index));
		}
		int row = index - dataSize();
		String name = field.getName();
		for (int column = 0; column < table.getColumnCount(); column++) {
			if (name.equalsIgnoreCase(table.getColumnName(column))) {
				return table.getValueAt(row, column);
			}
		}
		for (int column = 0; column < table.getModel().getColumnCount(); column++) {
			if (name.equalsIgnoreCase(table.getModel().getColumnName(column))) {
				return table.getModel().getValueAt(table.convertRowIndexToModel(row), column);
			}
		}
		if (table.getModel() instanceof PzTableModel) {
			try {
				Object value = adapter.getDynamicValue(name, ((PzTableModel) table.getModel()).getEntity(table.convertRowIndexToModel(row)));
				if (value != null) {
					return value;
				}
			} catch (JRException e) {
				// a member the entity lacks: the column of the name's index decides
			}
		}
		Object[] values = new Object[table.getColumnCount()];
		for (int column = 0; column < values.length; column++) {
			values[column] = table.getValueAt(row, column);
		}
		return adapter.getDynamicValue(name, values);
	}

	private int dataSize() {
		return data == null ? 0 : data.size();
	}
}

package rs.evvinor.reports.engine.standard;

import net.sf.jasperreports.engine.JRException;

import org.eclipse.persistence.internal.helper.DatabaseField;
import org.eclipse.persistence.internal.sessions.AbstractRecord;

/**
 * The adapter for the rows of a native query's cursor: a field is the row's column of the same
 * name (case aside), or of the index that ends the name (f0, COLUMN_3); rows that are beans (the
 * firm given ahead of the rows) are read as beans.
 */
public class PzResultSetDataSourceAdapter extends PzBeanDataSourceAdapter {

	@Override
	public Object getDynamicValue(String fieldName, Object obj) throws JRException {
		if (obj instanceof AbstractRecord) {
			AbstractRecord record = (AbstractRecord) obj;
			for (int i = 0; i < record.getFields().size(); i++) {
				DatabaseField field = record.getFields().get(i);
				if (fieldName.equalsIgnoreCase(field.getName())) {
					return record.getValues().get(i);
				}
			}
			int i = columnIndex(fieldName);
			return i >= 0 && i < record.getValues().size() ? record.getValues().get(i) : null;
		}
		return super.getDynamicValue(fieldName, obj);
	}
}

package rs.evvinor.reports.engine.standard;

import java.lang.reflect.InvocationTargetException;
import java.util.List;
import java.util.Map;

import net.sf.jasperreports.engine.JRException;

import org.apache.commons.beanutils.NestedNullException;
import org.apache.commons.beanutils.PropertyUtils;

/**
 * Gives a report the value of each of its fields for one row of a data source. By itself it
 * reads a bean's property of that name (a path such as komitent.naziv too), a map's entry, or,
 * for a row that is an array or a list, the column whose index ends the name (f0, COLUMN_3); a
 * field the row does not have is null.
 */
public class PzBeanDataSourceAdapter {

	public Object getDynamicValue(String fieldName, Object obj) throws JRException {
		if (obj == null) {
			return null;
		}
		if (obj instanceof Object[]) {
			Object[] row = (Object[]) obj;
			int i = columnIndex(fieldName);
			return i >= 0 && i < row.length ? row[i] : null;
		}
		if (obj instanceof List) {
			List<?> row = (List<?>) obj;
			int i = columnIndex(fieldName);
			return i >= 0 && i < row.size() ? row.get(i) : null;
		}
		if (obj instanceof Map) {
			for (Map.Entry<?, ?> entry : ((Map<?, ?>) obj).entrySet()) {
				if (entry.getKey() != null && fieldName.equalsIgnoreCase(entry.getKey().toString())) {
					return entry.getValue();
				}
			}
			return null;
		}
		try {
			return PropertyUtils.getProperty(obj, fieldName);
		} catch (NoSuchMethodException | NestedNullException e) {
			return null;
		} catch (IllegalAccessException | InvocationTargetException e) {
			throw new JRException(e);
		}
	}

	/** The index that ends a column's name (f2, COLUMN_2 give 2), -1 where there is none. */
	protected static int columnIndex(String fieldName) {
		int i = fieldName.length();
		while (i > 0 && Character.isDigit(fieldName.charAt(i - 1))) {
			i--;
		}
		return i == fieldName.length() ? -1 : Integer.parseInt(fieldName.substring(i));
	}
}

package rs.evvinor.reports.engine.standard;

import java.util.Iterator;
import java.util.List;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRField;

import org.eclipse.persistence.queries.ScrollableCursor;

/**
 * A report's rows: those of the list, then those of the cursor from where it stands; the adapter
 * gives each field's value.
 */
public class PzDataSourceExtended implements JRDataSource {

	private final Iterator<?> data;
	private final ScrollableCursor cursor;
	private PzBeanDataSourceAdapter adapter;
	private Object current;

	public PzDataSourceExtended(List<?> data, ScrollableCursor cursor) {
		this.data = data.iterator();
		this.cursor = cursor;
	}

	public void setAdapter(PzBeanDataSourceAdapter adapter) {
		this.adapter = adapter;
	}

	public boolean next() throws JRException {
		if (data.hasNext()) {
			current = data.next();
			return true;
		}
		if (cursor != null && cursor.hasNext()) {
			current = cursor.next();
			return true;
		}
		return false;
	}

	public Object getFieldValue(JRField field) throws JRException {
		return adapter.getDynamicValue(field.getName(), current);
	}
}

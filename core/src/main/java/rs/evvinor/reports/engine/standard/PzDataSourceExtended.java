package rs.evvinor.reports.engine.standard;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRField;

import org.eclipse.persistence.queries.ScrollableCursor;

/**
 * A report's rows: those of the list (as it is when the report is filled), then those of the
 * cursor from where it stands (or of a second list); the adapter gives each field's value of
 * those rows, a bean adapter where none is set; the list's rows (the firm and other heading
 * entities) are read as beans.
 */
public class PzDataSourceExtended implements JRDataSource {

	private final List<?> data;
	private int index;
	private final ScrollableCursor cursor;
	private final Collection<?> restRows;
	private Iterator<?> rest;
	private PzBeanDataSourceAdapter adapter = new PzBeanDataSourceAdapter();
	private Object current;
	private final PzBeanDataSourceAdapter beanAdapter = new PzBeanDataSourceAdapter();
	private boolean fromData;
	private int restIndex;

	public PzDataSourceExtended(List<?> data, ScrollableCursor cursor) {
		this.data = data;
		this.cursor = cursor;
		this.restRows = null;
	}

	public PzDataSourceExtended(List<?> data, Collection<?> rest) {
		this.data = data;
		this.cursor = null;
		this.restRows = rest;
	}

	public void setAdapter(PzBeanDataSourceAdapter adapter) {
		this.adapter = adapter;
	}

	public boolean next() throws JRException {
		fromData = index < data.size();
		if (fromData) {
			current = data.get(index++);
			return true;
		}
		if (cursor != null && cursor.hasNext()) {
			current = cursor.next();
			setProgress(++restIndex);
			return true;
		}
		if (rest == null && restRows != null) {
			rest = restRows.iterator();
		}
		if (rest != null && rest.hasNext()) {
			current = rest.next();
			setProgress(++restIndex);
			return true;
		}
		return false;
	}

	/** Called while filling with the number of the rows given after the list's. */
	protected void setProgress(int i) {
	}

	public Object getFieldValue(JRField field) throws JRException {
		return (fromData ? beanAdapter : adapter).getDynamicValue(field.getName(), current);
	}
}

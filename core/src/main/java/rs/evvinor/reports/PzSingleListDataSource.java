package rs.evvinor.reports;

import java.util.List;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRRewindableDataSource;
import net.sf.jasperreports.engine.JRField;

import rs.evvinor.reports.engine.standard.PzBeanDataSourceAdapter;

/**
 * The rows of one list (e.g. a document's taxes for a subreport), each field the row's property
 * of that name; it starts over when a report moves it to the first row again.
 */
public class PzSingleListDataSource implements JRRewindableDataSource {

	private final List<?> list;
	private final PzBeanDataSourceAdapter adapter = new PzBeanDataSourceAdapter();
	private int index = -1;

	public PzSingleListDataSource(List<?> list) {
		this.list = list;
	}

	public boolean next() throws JRException {
		return ++index < list.size();
	}

	public Object getFieldValue(JRField field) throws JRException {
		return adapter.getDynamicValue(field.getName(), list.get(index));
	}

	public void moveFirst() throws JRException {
		index = -1;
	}
}

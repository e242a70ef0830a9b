package rs.evvinor.reports;

import java.util.ArrayList;
import java.util.List;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRField;

import rs.evvinor.reports.engine.standard.PzBeanDataSourceAdapter;

/**
 * A report's rows: those of the first list (the heading entities), then those of each list of
 * the second one in turn; each field is the row's property of that name.
 */
public class PzDataSource implements JRDataSource {

	private final List<Object> rows = new ArrayList<Object>();
	private final PzBeanDataSourceAdapter adapter = new PzBeanDataSourceAdapter();
	private int index = -1;

	public PzDataSource(List<?> data, List<? extends List<?>> lists) {
		if (data != null) {
			rows.addAll(data);
		}
		if (lists != null) {
			for (List<?> list : lists) {
				rows.addAll(list);
			}
		}
	}

	public boolean next() throws JRException {
		return ++index < rows.size();
	}

	public Object getFieldValue(JRField field) throws JRException {
		return adapter.getDynamicValue(field.getName(), rows.get(index));
	}
}

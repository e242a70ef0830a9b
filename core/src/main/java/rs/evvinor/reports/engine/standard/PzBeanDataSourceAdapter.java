package rs.evvinor.reports.engine.standard;

import net.sf.jasperreports.engine.JRException;

/**
 * Gives a report the value of each of its fields for one row of a data source.
 */
public abstract class PzBeanDataSourceAdapter {

	public abstract Object getDynamicValue(String fieldName, Object obj) throws JRException;
}

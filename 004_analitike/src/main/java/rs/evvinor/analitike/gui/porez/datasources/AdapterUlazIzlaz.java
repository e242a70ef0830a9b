/*
 * Wraps another adapter and flips the sign of its BigDecimal results for rows whose column 54
 * holds "I". Other values pass through unchanged.
 */
package rs.evvinor.analitike.gui.porez.datasources;

import java.math.BigDecimal;

import net.sf.jasperreports.engine.JRException;

import rs.evvinor.reports.engine.standard.PzBeanDataSourceAdapter;

public class AdapterUlazIzlaz  extends PzBeanDataSourceAdapter{
	/**
	 * Delegate that computes every field value before the sign is applied.
	 */
	PzBeanDataSourceAdapter adapter1;
	String ulazIzlaz;
	public AdapterUlazIzlaz(PzBeanDataSourceAdapter adapter){
		adapter1 = adapter;
	}
	@Override
	public Object getDynamicValue(String fieldName, Object obj)
			throws JRException {
		// Kept in a field that is overwritten on every call; a null column becomes "".
		ulazIzlaz =  (String)    (((Object[])obj)[54] == null   ? "" : ((Object[])obj)[54]);
		Object returnValue = adapter1.getDynamicValue(fieldName, obj);
		// za izlazne stavke ("I") iznosi se prikazuju sa suprotnim znakom
		if(ulazIzlaz!=null && ulazIzlaz.equals("I") && returnValue instanceof BigDecimal){
			return ((BigDecimal)returnValue).negate();
		}
		return returnValue;
	}

}

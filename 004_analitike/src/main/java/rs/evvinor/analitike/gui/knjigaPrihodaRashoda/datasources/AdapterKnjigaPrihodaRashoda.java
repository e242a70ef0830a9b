/*
 * Supplies the computed report field "f3" for a JasperReports bean data source: each row is an
 * Object array, and element 8 is returned as a BigDecimal with null replaced by zero.
 */
package rs.evvinor.analitike.gui.knjigaPrihodaRashoda.datasources;

import java.math.BigDecimal;

import net.sf.jasperreports.engine.JRException;

import rs.evvinor.reports.engine.standard.PzBeanDataSourceAdapter;

public class AdapterKnjigaPrihodaRashoda extends PzBeanDataSourceAdapter {

    public AdapterKnjigaPrihodaRashoda() {
    }

    @Override
    public Object getDynamicValue(String fieldName, Object obj) throws JRException {
        if(obj == null)
            return null;
        Object val = null; 
        BigDecimal visaStopaOsnovica = (BigDecimal)(((Object[])obj)[8] == null ? BigDecimal.ZERO : ((Object[])obj)[8]);        
        // Any other field name leaves val null, so the report gets null for that field.
        if(fieldName.equals("f3"))
            val = visaStopaOsnovica;    	
        return val;

    
    }
}

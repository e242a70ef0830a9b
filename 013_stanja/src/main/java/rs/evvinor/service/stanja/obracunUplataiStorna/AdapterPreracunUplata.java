/*
 * Maps one result row, an Object array, to report fields f0 to f4 by position; null amounts at
 * indexes 4 and 5 become zero, and unknown names and null rows give null.
 */
package rs.evvinor.service.stanja.obracunUplataiStorna;

import java.math.BigDecimal;

import net.sf.jasperreports.engine.JRException;

import rs.evvinor.reports.engine.standard.PzBeanDataSourceAdapter;

public class AdapterPreracunUplata extends PzBeanDataSourceAdapter {

	public Object getDynamicValue(String fieldName, Object obj) throws JRException {
		
		if(obj == null)
			return null;
		
		// Every element is cast before the name is checked, so each row needs at least six
		// elements of these exact types or every field fails.
		Integer idDok = (Integer)((Object[])obj)[0]; 
		String oznakaDokumenta = (String) ((Object[])obj)[3];  
		String tipDokumenta = (String) ((Object[])obj)[1];  
		BigDecimal preracunatStorno = ((Object[])obj)[4]==null?BigDecimal.ZERO:(BigDecimal)((Object[])obj)[4];
		BigDecimal stornoIzBaze = ((Object[])obj)[5]==null?BigDecimal.ZERO:(BigDecimal)((Object[])obj)[5];
			
		if(fieldName.equals("f0")) 
            return idDok;
        if(fieldName.equals("f1")) 
            return oznakaDokumenta; 
        if(fieldName.equals("f2")) 
            return tipDokumenta; 
        if(fieldName.equals("f3")) 
            return stornoIzBaze;
        if(fieldName.equals("f4")) 
            return preracunatStorno;			
		
		return null;
	}



}

/*
 * Adapts a list of Fakturausluga entities to the PzTableModel table API. The row count comes from
 * the inherited entities list. Column names and count come from Fakturausluga.kColNames, and each
 * cell is read from the row entity's getValues() array by column index.
 */
package rs.evvinor.analitike.tableModels;

import java.util.List;

import rs.evvinor.db.PzDokument;
import rs.evvinor.db.entity.Fakturausluga;
import rs.evvinor.swing.data.models.PzTableModel;

public class PzTableModelFakturausluga extends PzTableModel {
 private static final long serialVersionUID = 2284513231722563713L;
	/**
	 * Named column indices 0 to 9 for callers that address this model's cells by position.
	 */
	public static final byte FIELD_RACUN = 0;
	public static final byte FIELD_KUPAC = 1;
	public static final byte FIELD_NAZIV_KUPCA = 2;
	public static final byte FIELD_DATUM_IZDAVANJA = 3;
	public static final byte FIELD_NZK = 4;
	public static final byte FIELD_OPOREZIVO = 5;
	public static final byte FIELD_PDV = 6;
	public static final byte FIELD_BEZ_PDV_SA_PRAVOM = 7;
	public static final byte FIELD_BEZ_PDV_BEZ_PRAVA = 8;
	public static final byte FIELD_IZNOS_RACUNA = 9;
	
	
	/**
	 * Kreira prazan model koji kao entiteta iskljucivo koristi klasu date kao parametar
	 * Pozivom ove metode zapravo najavljujemo da ce tabela koristiti iskljucivo ovaj tip dokumenta
	 * @param clazz
	 */
	public PzTableModelFakturausluga( Class<? extends PzDokument> clazz ){
		// Starts with no rows. The cast gives the null argument the List<?> type that the
		// superclass constructor takes.
		super( (List<?>) null, clazz );
	}
	
	public PzTableModelFakturausluga(List<PzDokument> data) {
		super((List<?>)data,Fakturausluga.class);
	}
	
	@Override
	public int getColumnCount() {
		return Fakturausluga.kColNames.length;
	}
 
	@Override
	public int getRowCount() {
		return  entities != null ? entities.size() : 0;
	}
	
	@Override
	public String getColumnName(int columnIndex) {
		return Fakturausluga.kColNames[columnIndex] ;
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex){
		Object result = null;
		try{
			if( entities.size() > 0 ){
				
				// An empty list yields null. A null entities list makes size() throw a
				// NullPointerException, which the catch below prints, and the cell is then null.
				Fakturausluga vector = (Fakturausluga) entities.get(rowIndex);
				result = vector.getValues()[columnIndex];
			}
		}catch (NullPointerException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	@Override
	public Class<?> getColumnClass(int columnIndex) {
		
		// The class is taken from the first row's value in this column, so every row is treated as
		// holding that type there. A null value falls back to String, and with no rows the method
		// returns null.
		if( entities != null  && entities.size() > 0)  {
			Fakturausluga pa = (Fakturausluga)entities.get(0);
			Object value = pa.getValues()[columnIndex];
			return value != null ? value.getClass() : new String(" ").getClass();
		}
		return null;
	}
}

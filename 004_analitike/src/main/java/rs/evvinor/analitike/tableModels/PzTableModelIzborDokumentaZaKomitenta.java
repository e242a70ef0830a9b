/*
 * Shows a list of PzDokument objects as a five-column table. Header names come from kColNames, and
 * each cell is read by column index from the document's getKValues((byte) 1) array.
 */
package rs.evvinor.analitike.tableModels;

import java.util.List;

import rs.evvinor.db.PzDokument;
import rs.evvinor.swing.data.models.PzTableModel;

public class PzTableModelIzborDokumentaZaKomitenta extends
		PzTableModel {

	private static final long serialVersionUID = 1L;

	/**
	 * Column positions, in the same order as kColNames.
	 */
	public static final byte FIELD_OZNAKA_DOKUMNTA = 0;
	public static final byte FIELD_IZNOS_DOKUMENTA = 1;
	public static final byte FIELD_DUG_PO_DOKUMENTU = 2;
	public static final byte FIELD_DATUM_DOKUMENTA = 3;
	public static final byte FIELD_DAT_VALUTE = 4;
	public static final String[] kColNames = new String[]{
		"Oznaka dokumenta",
		"Iznos dokumeta",
		"Dug po dokumentu",
		"Datum Dokumenta",
		"Datum valute"
	};

	/**
	 * Kreira model tabele na osnovu liste date kao parametar
	 * @param data
	 */

	public PzTableModelIzborDokumentaZaKomitenta(List<PzDokument> data) {
		super(data, PzDokument.class);
	}

	@Override
	public int getColumnCount() {
		return kColNames.length;
	}

	@Override
	public int getRowCount() {
		return  entities != null ? entities.size() : 0;
	}

	@Override
	public String getColumnName(int columnIndex) {
		return kColNames[columnIndex] ;
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex){
		try{
			// An empty list gives null for every cell. A null list makes size() throw a
			// NullPointerException, which is caught, so the cell is also null.
			if( entities.size() <= 0 ){
				return null;
			}
			PzDokument dokument = (PzDokument) entities.get(rowIndex);
			Object[]values = dokument.getKValues( (byte) 1 );
			return 	values[columnIndex];
		}catch (NullPointerException e) {
			e.printStackTrace();
		}
		return null;
	}


}

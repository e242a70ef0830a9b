/*
 * Displays a Vector of PzArtikalDokument items as an eight-column table. Every cell is built
 * afresh from the item and its parent document through getValueSet.
 */
package rs.evvinor.analitike.tableModels;

import java.util.Vector;

import rs.evvinor.db.PzArtikalDokument;
import rs.evvinor.db.PzDokument;
import rs.evvinor.swing.data.models.PzScrollableTableModelEntity;

public class PzTableModelKarticaAlociranihKolicina extends	PzScrollableTableModelEntity {

	private static final long serialVersionUID = 1L;
	
	 public static final byte FIELD_DATUM = 0; 
     public static final byte FIELD_SIFRA_KOMITENTA = 1; 
     public static final byte FIELD_BR_DOKUMENTA = 2; 
     public static final byte FIELD_TIP_DOKUMENTA = 3; 
     public static final byte FIELD_KOLICINA = 4; 
     public static final byte FIELD_IZNOS = 5; 
     public static final byte FIELD_INFO = 6; 
     public static final byte FIELD_KORISNIK = 7; 
    
     
     
       
   	public static final String[] kColNames1 = new String[]{
 		"Datum",
 		"Sifra komitenta",
 		"Broj dokumenta",
 		"Tip dokumenta",
 		"Kolicina",
 		"Iznos",
 		"Info",
 		"Korisnik",
 	}; 
   	
   	/**
   	 * Row source, held as given and read by index with elementAt.
   	 */
   	private Vector<PzArtikalDokument> tableData;
   	
	/**
	 *  Kreira tabelu na osnovu Vektora dokumenata
	 * @param data
	 */
	
		
	public PzTableModelKarticaAlociranihKolicina(Vector<PzArtikalDokument> data) {
		
		this.tableData = data;
 
	}
	
	
	@Override
	public int getColumnCount() {
		return kColNames1.length;
	}
 
	@Override
	public int getRowCount() {
		return tableData.size();
	}
	
	@Override
	public String getColumnName(int columnIndex) {
		return PzDokument.kColNames[columnIndex] ;
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex){
		// The whole row array is rebuilt for each requested cell and then indexed by column.
		return this.getValueSet( tableData.elementAt(rowIndex) )[columnIndex];
	}
  
	private Object[] getValueSet( PzArtikalDokument dok ){
		String tipDokumenta = null;
		String brojDokumenta = null;
		
		brojDokumenta = dok.getDokument().getOznDokumenta();
		
		
		
		// A null or empty document mark is shown as placeholder text instead.
		if ( brojDokumenta == null  || brojDokumenta.equals("") ) {
			brojDokumenta = "NIJE FORMIRAN";
		} 
		tipDokumenta = dok.getDokument().getTip();
		// Every row gets the same info text, whatever the document.
		String info = "DOKUMENT U PRIPREMI"; 
			// Values follow the order of kColNames1. The amount is price times quantity, so price
			// 5 and quantity 4 give 20. The user column joins first and last name with a space.
			return new Object[]{
					dok.getDokument().getDatum(),
					dok.getDokument().getKomitent().getSfrKomitent(),
					brojDokumenta,
					tipDokumenta,
					dok.getKolicina(),
					dok.getCena()*dok.getKolicina(),
					info,
					dok.getDokument().getUserKraj().getIme() + " " +
					dok.getDokument().getUserKraj().getPrezime()
			
			};
		 
	}
}

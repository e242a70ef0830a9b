/*
 * Presents the rows of a ScrollableCursor as a ledger table with a running balance. Each cursor
 * row is an Object[], and getValueSet turns its first eight slots into display values: it negates
 * amounts for reversed entries and builds a description through getDocumentOpis. Per-row totals
 * and balances are cached in two arrays sized to the cursor. Each balance depends on the one
 * before it, so getValueAt first computes any earlier rows still missing a balance. The
 * cursor-reading methods are synchronized because each absolute/next pair moves the shared cursor
 * position.
 */
package rs.evvinor.analitike.tableModels;

import java.math.BigDecimal;
import java.sql.Date;
import java.text.SimpleDateFormat;

import org.eclipse.persistence.queries.ScrollableCursor;

import rs.evvinor.analitike.gui.knjigaPausalnihObveznika.PzDialogKnjigaPausalnihObveznika;
import rs.evvinor.globals.TipDokumentConfig;
import rs.evvinor.swing.data.models.PzScrollableTableModel;

public class PzTableModelKPO extends PzScrollableTableModel {
	 
	public static final byte FIELD_RBR = 0;
	public static final byte FIELD_DATUM = 1;
	public static final byte FIELD_OPIS = 2;
	public static final byte FIELD_KOMITENT = 3;
	public static final byte FIELD_BR_FAKTURE = 4;
	public static final byte FIELD_PROIZVOD = 5;
	public static final byte FIELD_USLUGA = 6;
	public static final byte FIELD_UKUPNO = 7;
	public static final byte FIELD_SALDO = 8;
	 
	/**
	 * Header texts for the nine columns. The static block fills this array before kColNames below
	 * copies it in the same order.
	 */
	public static final String zaglavlje[] = new String[9];
	static 
	{
		zaglavlje[0] = "Rbr";
		zaglavlje[1] = "Datum";
		zaglavlje[2] = "Opis";
		zaglavlje[3] = "Sifra kom.";
		zaglavlje[4] = "Oznaka dok.";
		zaglavlje[5] = "Proizvodi";
		zaglavlje[6] = "Usluge";
		zaglavlje[7] = "Ukupno";
		zaglavlje[8] = "Saldo";
	}
	
	
	
	public static final String[] kColNames = new String[]{
		zaglavlje[0],
		zaglavlje[1],
		zaglavlje[2],
		zaglavlje[3],
		zaglavlje[4],
		zaglavlje[5],
		zaglavlje[6],
		zaglavlje[7],
		zaglavlje[8]
	};
	
	/**
	 * Shared cursor; every getValueAt call repositions it.
	 */
	ScrollableCursor cursor;
	 
	/**
	 * saldo[i] is the running balance up to row i, and ukupno[i] is that row's total. A null entry
	 * means the row has not been computed yet.
	 */
	private final BigDecimal saldo[];
	private final BigDecimal ukupno[];
	
	private BigDecimal saldoPS = BigDecimal.ZERO;
	/**
	 * Kreira model tabele na osnovu kursora datog kao parametar
	 * @param cursor 
	 * @param prenetoS pocetno stanje salda
	 * @param dialog
	 */
	
	public PzTableModelKPO(ScrollableCursor cursor, BigDecimal prenetoS, PzDialogKnjigaPausalnihObveznika dialog) {
		this.cursor = cursor;
		// Both caches get one slot per cursor row, counted once at construction.
		saldo =  new BigDecimal[cursor.size()];
		ukupno =  new BigDecimal[cursor.size()];
		
		this.saldoPS = prenetoS;
		
	}
	@Override
	synchronized public String getColumnName(int columnIndex) {
		if ( cursor.isClosed() ) return null;
		return kColNames[columnIndex] ;
	}

	@Override
	synchronized public int getColumnCount() {
		return kColNames.length;
	}
 
	@Override
	synchronized public int getRowCount() {
		if ( cursor.isClosed() ) return 0;
		return  cursor.size();
	}
	
	@Override
	synchronized public Object getValueAt(int rowIndex, int columnIndex){
		if ( cursor == null || cursor.isClosed() ) return null;
		
		if(cursor.size()>0) 
		{
			// Walks back from rowIndex to the first row whose predecessor has no cached balance,
			// then fills balances forward from there, so saldo[rowIndex - 1] is set before this
			// row is computed. For example, asking for row 5 when only rows 0 and 1 are cached
			// recomputes rows 2 to 4 first.
			int start = rowIndex;
			while ( start > 0 && saldo[start - 1] == null ) start--;
			for ( int i = start; i < rowIndex; i++ ) {
				if ( cursor.absolute(i) ) getValueSet((Object[]) cursor.next(), i);
			}
			// The requested row is recomputed on every call, even if it is already cached, and
			// only the requested column is returned. If absolute() fails, the result is null.
			if ( cursor.absolute(rowIndex) )
			{
				Object [] o = (Object[]) cursor.next();
				return this.getValueSet(o,rowIndex)[columnIndex];
			}
			
		}
		return null;
	}

    
    private Object[] getValueSet( Object[] dok , int rowindex ){
        // Slots read: 0 row number, 1 date, 2 partner code, 3 document mark, 4 product amount, 5
        // service amount, 6 reversal flag, 7 document type. Nulls in slots 3 to 7 become empty
        // text, zero or 0.
        int rbr = (Integer) dok[0];
        java.sql.Date datum = (java.sql.Date) dok[1];
        String kom = (String)  dok[2];
        String oznDokumenta = (String)  dok[3] == null?"":(String)  dok[3];
        BigDecimal iznosPr = (BigDecimal )  dok[4] == null? BigDecimal.ZERO:(BigDecimal)  dok[4];
        BigDecimal iznosU = (BigDecimal )  dok[5] == null? BigDecimal.ZERO:(BigDecimal)  dok[5];
        Integer isStorno = 	(Integer)  dok[6]  == null?0:(Integer)  dok[6];
        String tip = 	(String) dok[7]  == null?"":(String) dok[7];
        // A reversal flag of 1 flips the sign of both amounts. For example, product 30 and service
        // 10 become -30 and -10, giving a row total of -40.
        BigDecimal iznosPR = isStorno == 1 ?  iznosPr.negate():iznosPr;
        BigDecimal iznosU2 = isStorno == 1 ?  iznosU.negate():iznosU;
        /**
         * Kod storna ispravljamo znak iznosa
         */
         
         this.ukupno[rowindex] =  iznosPR.add(iznosU2);
    		
    		// The first row adds the opening balance saldoPS, and each later row adds the previous
    		// row's balance. With saldoPS 100 and totals 50 and 20, rows 0 and 1 get balances 150
    		// and 170.
    		if (rowindex == 0){	this.saldo[rowindex] =  this.ukupno[rowindex].add(saldoPS); }
    		else{ 	  			this.saldo[rowindex] =  this.ukupno[rowindex];   				    	 }
    			if (rowindex != 0){		this.saldo[rowindex] =this.saldo[rowindex].add( this.saldo[rowindex-1]);	}
    		
    		String s = getDocumentOpis(tip, datum, oznDokumenta, kom ,isStorno,  rbr);
    		// Only indices 0 to 8 are filled, one per column.
    		Object values [] =  new Object[16];
    		values[0] = rbr;
    		values[1]= datum;
    		values[2]= s;
    		values[3] = kom;
    		values[4] =oznDokumenta;
    		values[5] = iznosPR;
    		values[6] = iznosU2;
    		values[7] = this.ukupno[rowindex];
    		values[8] = this.saldo[rowindex];
    		
    		return values;
    		
    }
    
    /**
     * Vraca opis dokumenta prema tipu dokumenta, ili null za nepoznat tip
     * @param documentType
     * @param documentDate
     * @param document
     * @param komitent
     * @param storno
     * @param iddok
     * @return opis dokumenta
     */
    public static String getDocumentOpis( String documentType, Date documentDate, String document, String komitent, Integer storno, Integer iddok   ) {
    	 // A null date leaves formattedDate null. The type is compared against the
    	 // TipDokumentConfig constants in turn, and documentType must be non-null because equals
    	 // is called on it. Each known type, including the FISKALNI_IZVESTAJ variants with an
    	 // appended suffix, gets its own label, and reversal wording is used when storno is 1.
    	 // KPO_DOKUMENT ignores storno, and any other type gives null.
    	 SimpleDateFormat formatter = new SimpleDateFormat("dd.MM.yyyy");
    	    String formattedDate = null;
    	    if(documentDate!= null){
    	     formattedDate = formatter.format(documentDate);
    	    }
    	    
			if ( documentType.equals(TipDokumentConfig.get().FAKTURA_SERVISA) ) {
    	    	return storno != 1?  "Faktura servisa: " + document + ",od: " + formattedDate :"Storno fakture servisa: " + document + ",od: " + formattedDate;
    	    } else if( documentType.equals(TipDokumentConfig.get().FAKTURA_USLUGA) ){
    	    	return storno != 1? "Faktura usluga: " + document + ",od: " + formattedDate: "Storno fakture usluga: " + document + ",od: " + formattedDate;
    	    } else if( documentType.equals(TipDokumentConfig.get().FAKTURA) ) {		    	  
    	    	return storno != 1?  "Faktura: " + document + ",od: " + formattedDate:"Storno fakture: " + document + ",od: " + formattedDate;
    	    } else if( documentType.equals(TipDokumentConfig.get().KPO_DOKUMENT) ){
    	    		return "KPO dokument: " + document + ",od: " + formattedDate; 
    	    } else if( documentType.equals(TipDokumentConfig.get().FISKALNI_IZVESTAJ) ) {
    	    	return storno != 1? "Dn. fiskalni izveštaj: " + document + ",od: " + formattedDate :"Storno Dn. fiskalni izveštaj: " + document + ",od: " + formattedDate;
    	    }else if( documentType.equals(TipDokumentConfig.get().FISKALNI_IZVESTAJ+"_GOT") ){
    	    	return storno != 1?  "Dn. fiskalni izveštaj - keš: " + document + ",od: " + formattedDate :"Storno Dn. fiskalni izveštaj - keš: " + document + ",od: " + formattedDate;
    	    } else if ( documentType.equals(TipDokumentConfig.get().FISKALNI_IZVESTAJ+"_PLK") )		{
    	    	return storno != 1?   "Dn. fiskalni izveštaj - kartica: " + document + ",od: " + formattedDate : "Storno Dn. fiskalni izveštaj - kartica: " + document + ",od: " + formattedDate;
    	    } else if ( documentType.equals(TipDokumentConfig.get().FISKALNI_IZVESTAJ+"_CEK") )		{
    	    	return storno != 1?  "Dn. fiskalni izveštaj - ček: " + document + ",od: " + formattedDate :"Storno Dn. fiskalni izveštaj - ček: " + document + ",od: " + formattedDate;
    	    } else if ( documentType.equals(TipDokumentConfig.get().FISKALNI_IZVESTAJ+"_FAK") )		{
    	    	return storno != 1? "Dn. fiskalni izveštaj - ostalo: " + document + ",od: " + formattedDate :"Storno Dn. fiskalni izveštaj - ostalo: " + document + ",od: " + formattedDate;
    	    } else{
    	    	return null;
    	    	
    	    }
    }
}

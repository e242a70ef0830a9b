/*
 * Presents rows of a scrollable database cursor as a 13-column table of calculated input VAT per
 * document. Each cell read moves the shared cursor to the row and fetches it as an Object[].
 * getValueSet then maps that row to display values. It either copies values the row already stores
 * or derives them through an AdapterUlazIzlaz, and adds the totals of both rates last. The cursor
 * comes in through the constructor. Once it is closed, the model reports zero rows, null column
 * names and null cells.
 */
package rs.evvinor.analitike.gui.porez.analitikaUkalkulisanogPDVa;

import java.math.BigDecimal;
import java.sql.Date;

import net.sf.jasperreports.engine.JRException;

import org.eclipse.persistence.queries.ScrollableCursor;

import rs.evvinor.analitike.gui.porez.datasources.AdapterUlazIzlaz;
import rs.evvinor.analitike.gui.porez.datasources.AdapterUlazniPdv;
import rs.evvinor.core.RuleKepu;
import rs.evvinor.swing.data.models.PzScrollableTableModel;

public class PzTableModelAnalitikaUKP extends PzScrollableTableModel {

    private static final long serialVersionUID = 1L;
    /**
     * Positions in the array that getValueSet builds. Positions 0 to 12 line up with kColNames.
     * FIELD_IDPDV (13) lies past getColumnCount() and is reached only by indexing 13 directly.
     */
    public static final byte FIELD_RJ = 0;
    public static final byte FIELD_DATUM = 1;
    public static final byte FIELD_KOMITENT = 2;
    public static final byte FIELD_OZNAKA_DOKUMENTA = 3;
    public static final byte FIELD_OPIS = 4;
    public static final byte FIELD_NEOPOREZIVO = 5;
    public static final byte FIELD_VOSN = 6;
    public static final byte FIELD_VPDV = 7;
    public static final byte FIELD_NOSN = 8;
    public static final byte FIELD_NPDV = 9;
    public static final byte FIELD_ZBIROSNOVICA = 10;
    public static final byte FIELD_ZBIRPDV = 11;
    public static final byte FIELD_IDDOK = 12;
    public static final byte FIELD_IDPDV =  13;
    /**
     * Each getValueAt and getidDokAt call moves this cursor to a new position, so its position
     * means nothing between calls.
     */
    ScrollableCursor cursor;
    /**
     * The number of names here, 13, is the column count, so adding a name exposes one more slot of
     * the getValueSet array.
     */
    public static final String[] kColNames = new String[] {
        "Rj",
        "Datum",
        "Komitent",
        "Oznaka dokumenta",
        "Opis",
        "Neoporezivo",
        "Viša Osn.",
        "Viša PDV",
        "Niža Osn.",
        "Niža PDV",
        "Zbir Osn.",
        "Zbir Pdv",
        "Iddok"
    };
    
    @Override
    public synchronized int getColumnCount() {
        return kColNames.length;
    }

    @Override
    public synchronized int getRowCount() {
        // A closed cursor gives zero rows; otherwise the row count is the cursor's size.
        if(cursor.isClosed()){
            return 0;
        }
        return cursor.size();
    }

    @Override
    public synchronized String getColumnName(int columnIndex) {
        if(cursor.isClosed()){
            return null;
        }
        return kColNames[columnIndex];
    }

    public PzTableModelAnalitikaUKP(ScrollableCursor cursor) {
        super();
        this.cursor = cursor;
    }
    
    /**
     * Always returns null; no row key is derived from the cursor here.
     */
    public Integer getKey(int rowIndex) {
        return null;
    }

    /**
     * Each call jumps the cursor with absolute(rowIndex), reads that row with next(), builds the
     * whole value array and returns one entry of it. A null or closed cursor, an empty result or a
     * failed jump all give null. Reading all 13 cells of one row therefore builds that row 13
     * times.
     */
    @Override
    public synchronized Object getValueAt(int rowIndex, int columnIndex) {
        
        ScrollableCursor sc = cursor;
        
        if(null == sc || (sc != null && sc.isClosed())) {
            return null;
        } else {
            
            sc.size();
            
            if(sc.size() > 0){
                    
                boolean jumpTo = sc.absolute(rowIndex);

                if (jumpTo) {
                    Object[] e = (Object[]) sc.next();
                    return getValueSet(e)[columnIndex];
                } else {
                    return null;
                }

            } else {
                return null;
            }
            
        }
        
    }
    
    /**
     * Builds one display row from a raw query row. A non-null index 47 means the row already
     * carries computed values at indices 42 to 52. These are copied, with null texts turned into
     * empty strings and null amounts into zero; the date may stay null. Otherwise every figure is
     * derived from the raw columns through the adapter.
     */
    private synchronized Object[] getValueSet(Object[] dok){
        
        String rj = null;
        Date datum = null;
        String komitent = null;
        String oznDokumenta = null;
        String opis = null;
        BigDecimal neoporezivo = null;
        BigDecimal visaOsnovica = null;
        BigDecimal visaPdv = null;
        BigDecimal nizaOsnovica = null;
        BigDecimal nizaPdv = null;
        
        Object[] result = null;
        
        Integer obrisan = (Integer)dok[47];
        String s = (String)dok[1];
        Integer integer = (Integer)dok[41];

        try{
            // ako red vec sadrzi sracunate vrednosti, koriste se one
            if(obrisan != null){

                
                rj = (String)(dok[52] == null ? new String("") : dok[52]);
                datum = (Date)dok[48];
                komitent = (String)(dok[49] == null ? new String("") : dok[49]);
                oznDokumenta = (String)(dok[50] == null ? new String("") : dok[50]);
                opis = (String)(dok[51] == null ? new String("") : dok[51]);
                neoporezivo = (BigDecimal)(dok[46] == null ? BigDecimal.ZERO : dok[46]);
                visaOsnovica = (BigDecimal)(dok[42] == null ? BigDecimal.ZERO : dok[42]);
                visaPdv = (BigDecimal)(dok[44] == null ? BigDecimal.ZERO : dok[44]);
                nizaOsnovica = (BigDecimal)(dok[43] == null ? BigDecimal.ZERO : dok[43]);
                nizaPdv = (BigDecimal)(dok[45] == null ? BigDecimal.ZERO : dok[45]);

            }else{

                // On the derived path the adapter answers named fields for this row: "rj" and "f1"
                // give unit and date, "f3" and "f10" feed the higher-rate base and tax, "f4" and
                // "f11" the lower-rate ones.
                AdapterUlazIzlaz adapter = new AdapterUlazIzlaz(new AdapterUlazniPdv(false));

                rj = (String)adapter.getDynamicValue("rj", dok);
                datum = (Date)adapter.getDynamicValue("f1", dok);
                komitent = (String)(dok[4] == null ? new String("") : dok[4]);
                oznDokumenta = (String)dok[0];
                
                // RuleKepu builds the description from raw indices 1, 3, 0, 4, 6, an empty string,
                // 5 and 2, in that argument order.
                opis = RuleKepu.getDocumentOpis(
                                (String)dok[1],
                                (Date)dok[3],
                                (String)dok[0],
                                (String)dok[4],
                                (Integer)dok[6],
                                "",
                                (Integer)dok[5],
                                (String)dok[2]);
                
                

                // The non-taxable amount is f8 plus f9, e.g. 300 and 50 give 350; f8 must be
                // non-null because add is called on it.
                neoporezivo = ((BigDecimal)adapter.getDynamicValue("f8",dok)).add((BigDecimal)adapter.getDynamicValue("f9",dok));

                visaOsnovica = (BigDecimal)adapter.getDynamicValue("f3", dok);
                visaPdv = (BigDecimal)adapter.getDynamicValue("f10", dok);
                nizaOsnovica = (BigDecimal)adapter.getDynamicValue("f4", dok);
                nizaPdv = (BigDecimal)adapter.getDynamicValue("f11", dok);

            }
            
            // One slot more than the column count, so FIELD_IDPDV (13) fits after the 13 visible
            // columns.
            result = new Object[getColumnCount()+1];
            
            result[FIELD_RJ] = rj;
            result[FIELD_DATUM] = datum;
            result[FIELD_KOMITENT] = komitent;
            result[FIELD_OZNAKA_DOKUMENTA] = oznDokumenta;
            result[FIELD_OPIS] = opis;
            result[FIELD_NEOPOREZIVO] = neoporezivo;
            result[FIELD_VOSN] = visaOsnovica;
            result[FIELD_VPDV] = visaPdv;
            result[FIELD_NOSN] = nizaOsnovica;
            result[FIELD_NPDV] = nizaPdv;
            // Totals add the two rates, e.g. bases 1000 and 200 give 1200. On the stored path
            // neither value can be null, because nulls became zero there.
            result[FIELD_ZBIROSNOVICA] = visaOsnovica.add(nizaOsnovica);
            result[FIELD_ZBIRPDV] = visaPdv.add(nizaPdv);
            // The document id comes from raw index 22 and the VAT id from raw index 53.
            result[FIELD_IDDOK] = (Integer)dok[22];
            result[FIELD_IDPDV] = (Integer)dok[53];
            
        }catch(JRException e){
            e.printStackTrace();
        }
        
        return result;
        
        
    }
    
    /**
     * Uses the same positioning steps as getValueAt but returns raw index 17 of the row unmapped.
     * This is not index 22, which feeds the Iddok column.
     */
    public Object getidDokAt(int index){
        ScrollableCursor sc = cursor;
        
        if(null == sc || (sc != null && sc.isClosed())) {
            return null;
        } else {
            
            sc.size();
            
            if(sc.size() > 0){
                    
                boolean jumpTo = sc.absolute(index);

                if (jumpTo) {
                    Object[] e = (Object[])sc.next();
                    return e[17];
                } else {
                    return null;
                }

            } else {
                return null;
            }
            
        }
    }
}

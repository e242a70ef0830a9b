/*
 * Presents the rows of a scrollable query cursor as a seven-column Swing table model with columns
 * for row number, date, description, debit, credit, payment and document id. Every row read
 * (getValueAt, getKey, getSum) moves the cursor with absolute, takes the raw row array from next,
 * and turns it into display values in getValueSet. getValueSet copies the row's fields into the
 * single shared KepuElementiDokumenta and asks the RuleKepu for the three amounts. getSum walks
 * all rows and adds those amounts into the fields returned by getZaduzenje, getRazduzenje and
 * getUplata.
 */
package rs.evvinor.analitike.gui.kepu;

import java.math.BigDecimal;
import java.sql.Date;

import org.eclipse.persistence.queries.ScrollableCursor;

import rs.evvinor.core.KepuElementiDokumenta;
import rs.evvinor.core.RuleKepu;
import rs.evvinor.swing.data.models.PzScrollableTableModel;

public class PzTableModelKepu extends PzScrollableTableModel{
    
    private static final long serialVersionUID = 1L;

    /**
     * Indexes into the seven-element array built by getValueSet, in the same order as kColNames.
     */
    public static final byte FIELD_RBR = 0;
    public static final byte FIELD_DATUM = 1;
    public static final byte FIELD_OPIS  = 2;
    public static final byte FIELD_ZADUZENJE  = 3;
    public static final byte FIELD_RAZDUZENJE  = 4;
    public static final byte FIELD_UPLATA  = 5;
    public static final byte FIELD_IDDOK  = 6;
    /**
     * Reused for every row, so its contents always describe the row most recently passed to
     * getValueSet.
     */
    private KepuElementiDokumenta elementi;
    private RuleKepu rule = null;
    
    public BigDecimal getZaduzenje(){
        return zaduz;
    }

    public BigDecimal getRazduzenje(){
        return razduz;
    }

    public BigDecimal getUplata(){
        return upl;
    }
    
    
    ScrollableCursor cursor;
    /**
     * Running totals, changed only by getSum, which adds each row's amount onto them.
     */
    BigDecimal zaduz = BigDecimal.ZERO;
    BigDecimal razduz = BigDecimal.ZERO;
    BigDecimal upl = BigDecimal.ZERO;
    
    /**
     * When true, row numbers come from the table position rather than from the stored number in
     * dok[3].
     */
    private boolean sjebiRedneBrojeve;
    public static final String kColNames[] = { 
        "Rbr", "Datum", "Opis","Zaduženje","Razduženje","Uplata","IdDok" //NOI18N
    };


        public PzTableModelKepu(ScrollableCursor cursor, RuleKepu ruleKepu, boolean sjebiRedneBrojeve) {
             this.cursor = cursor;
             this.sjebiRedneBrojeve = sjebiRedneBrojeve;
             rule = ruleKepu;
             elementi = new KepuElementiDokumenta();
        }

        @Override
        public synchronized String getColumnName(int columnIndex) {
            // A closed cursor yields no column names, and getRowCount reports zero rows for it.
            if (cursor.isClosed()) {
                return null;
            }

            return kColNames[columnIndex];
        }

        @Override
        public synchronized int getColumnCount() {
            return kColNames.length;
        }

        @Override
        public synchronized int getRowCount() {
            if (cursor.isClosed()) {
                return 0;
            }

            return cursor.size();
        }

        /**
         * For each row, a null debit, credit or payment counts as zero. It returns at once when
         * the cursor is null or closed. It stops at the first row that absolute cannot reach,
         * keeping the totals added so far.
         */
        public void getSum(){
            ScrollableCursor sc = cursor;
            BigDecimal totalsaldo = new BigDecimal(0.0);
            BigDecimal temp = new BigDecimal(0.0);
            int size = 0;
            if(sc != null && !sc.isClosed()){
                 size = sc.size();
                  
            }else{
                return;
            }

            for(int rowIndex=0 ; rowIndex < getRowCount();rowIndex++){
                if(sc.size() > 0){
                    // absolute repositions the shared cursor, so the row read by next belongs to
                    // this rowIndex and not to whatever position an earlier call left.
                    if(!sc.absolute(rowIndex)){
                        return;
                    }
                    Object e[] = (Object[]) sc.next();
                    // Each getValueSet call refills the shared elementi and runs the rule again.
                    temp = (BigDecimal)(getValueSet(e, rowIndex)[FIELD_ZADUZENJE] == null ? BigDecimal.ZERO : getValueSet(e, rowIndex)[FIELD_ZADUZENJE]);
                    zaduz = zaduz.add(temp);
                    
                    temp = (BigDecimal)(getValueSet(e, rowIndex)[FIELD_RAZDUZENJE] == null ? BigDecimal.ZERO : getValueSet(e, rowIndex)[FIELD_RAZDUZENJE]);
                    razduz = razduz.add(temp);
                    
                    temp = (BigDecimal)(getValueSet(e, rowIndex)[FIELD_UPLATA] == null ? BigDecimal.ZERO : getValueSet(e, rowIndex)[FIELD_UPLATA]);
                    upl = upl.add(temp);
                }
            }
        }


        /**
         * Returns null for a null or closed cursor, an empty result, or a row that absolute cannot
         * reach; otherwise it returns the document id computed for that row.
         */
        public Integer getKey(int rowIndex) {
            ScrollableCursor sc = cursor;
            if(sc != null && !sc.isClosed()){
                int size = sc.size();
            }else{
                return null;
            }

            if(sc.size() > 0){
                if(sc.absolute(rowIndex)){
                    Object e[] = (Object[]) sc.next();
                    // FIELD_IDDOK, taken from dok[17].
                    return (Integer)getValueSet(e, rowIndex)[FIELD_IDDOK];
                }else{
                    return null;
                }
            }else{
                return null;
            }
                
        }

        @Override
        public synchronized Object getValueAt(int rowIndex, int columnIndex) {
            ScrollableCursor sc = cursor;
            if(sc != null && !sc.isClosed()){
                int size = sc.size();
            }else{
                return null;
            }

            if(sc.size() > 0){
                if(sc.absolute(rowIndex)){
                    Object e[] = (Object[]) sc.next();
                    return getValueSet(e, rowIndex)[columnIndex];
                }else{
                    return null;
                }
            }else{
                return null;
        }
    }

    
   /**
    * Expects the cursor row as an array of at least 28 elements at the fixed positions read below.
    * Nulls become zero, an empty string, or 0, except for the date, rbroj and key, which are
    * passed through as they are.
    */
   private synchronized  Object[] getValueSet(Object[] dok,int rowIndex) {
            Object[] result = null;
            Integer key = (Integer)dok[17];
            String tipDokumenta = (String)(dok[0] == null ? "" : dok[0]);
            BigDecimal rabat = (BigDecimal)(dok[8] == null ? new BigDecimal(0.0) : dok[8]);
            BigDecimal pdv = (BigDecimal)(dok[7] == null ? new BigDecimal(0.0) : dok[7]);
            BigDecimal iznosUkupno = (BigDecimal)(dok[4] == null ? new BigDecimal(0.0) : dok[4]);
            // Adds the discount back onto the net amount. For example, a total of 120 with tax 20
            // and discount 5 gives 120 - 20 + 5 = 105.
            BigDecimal iznosBezPdviRabata = iznosUkupno.subtract(pdv).add(rabat);
            BigDecimal cena = iznosUkupno.subtract(pdv);
            Integer storno = (Integer)(dok[5] == null ? 0 : dok[5]);
            Integer rbr = 0;
            // With the flag set, rowIndex 0 is shown as 1, rowIndex 1 as 2, and so on.
            if(sjebiRedneBrojeve) rbr = rowIndex+1;
            else rbr = (Integer)(dok[3] == null ? 0 : dok[3]);
            java.sql.Date datum = (java.sql.Date)dok[2]; 
            Integer rbroj = (Integer)dok[1];
            
            BigDecimal prodajnaSaKalkbezPdv = (BigDecimal)(dok[9] == null ? new BigDecimal(0.0) : dok[9]);
            BigDecimal popisRazlikaViskaIManjka = (BigDecimal)(dok[10] == null ? new BigDecimal(0.0) : dok[10]);
            BigDecimal otpis = (BigDecimal)(dok[11] == null ? new BigDecimal(0.0) : dok[11]);
            BigDecimal iznosNivelacije = (BigDecimal)(dok[12] == null ? new BigDecimal(0.0) : dok[12]);
            String vrstaDokumenta = (String)(dok[13] == null ? "" : dok[13]);
            // Type "I" turns the amount negative: a total of 120 becomes -120, while any other
            // type keeps 120.
            BigDecimal iznosMagacinIzlazUlaz = (vrstaDokumenta.equals("I") ? iznosUkupno.negate() : iznosUkupno);
            BigDecimal fakturabezporeza = (BigDecimal)(dok[14] == null ? new BigDecimal(0.0) : dok[14]);
            BigDecimal zaduzenje1 = (BigDecimal)(dok[15] == null ? new BigDecimal(0.0) : dok[15]);
            BigDecimal razduzenje1 = (BigDecimal)(dok[16] == null ? new BigDecimal(0.0) : dok[16]);
            String oznDokumenta = (String)(dok[18] == null ? "" : dok[18]);
            String sifrakomitenta = (String)(dok[19] == null ? "" : dok[19]);
            String opis = (String)(dok[20] == null ? "" : dok[20]);
            BigDecimal osnovicaRobaFaktureServisa = (BigDecimal)(dok[21] == null ? new BigDecimal(0.0) : dok[21]);
            BigDecimal osnovicaUslugaFaktureServisa = (BigDecimal)(dok[22] == null ? new BigDecimal(0.0) : dok[22]);
            BigDecimal konsignacijaIznosBezPoreza = (BigDecimal)(dok[23] == null ? new BigDecimal(0.0) : dok[23]);
            String podTip = (String)(dok[24] == null ? "" : dok[24]);
            // This is true only for an invoice of subtype SA_NALOGA whose type is "Z".
            Boolean zaduzenjeIRazduzenje = tipDokumenta.equals("FAKTURA") && (podTip.equals("SA_NALOGA")) && vrstaDokumenta.equals("Z");
            BigDecimal iznosUslugesaPdv = (BigDecimal)(dok[25] == null ? new BigDecimal(0.0) : dok[25]);
            BigDecimal nabavnaVrednost = (BigDecimal)(dok[27] == null ? new BigDecimal(0.0) : dok[27]);
            
            elementi.setTipDokumenta(tipDokumenta);
            elementi.setiznosBezPdviRabata(iznosBezPdviRabata);
            elementi.setIznosUkupno(iznosUkupno);
            elementi.setPdv(pdv);
            elementi.setRabat(rabat);
            elementi.setTipDokumenta(tipDokumenta);
            // Only the value 1 marks a reversal; 0 or a null, which becomes 0, does not.
            elementi.setStorno(storno == 1);
            elementi.setProdajnaBezPdvIRabata(prodajnaSaKalkbezPdv);
            elementi.setPopisRazlikaViskaIManjka(popisRazlikaViskaIManjka);
            elementi.setOtpis(otpis);
            elementi.setIznosNivelacije(iznosNivelacije);
            elementi.setiznosMagacinIzlazUlaz(iznosMagacinIzlazUlaz);
            elementi.setFakturaBezPoreza(fakturabezporeza);
            elementi.setRazduzenje(razduzenje1);
            elementi.setZaduzenje(zaduzenje1);
            elementi.setOsnovicaRoba(osnovicaRobaFaktureServisa);
            elementi.setOsnovicaUsluge(osnovicaUslugaFaktureServisa);
            elementi.setKonsignacijaIznosBEzPoreza(konsignacijaIznosBezPoreza);
            elementi.setIzvestajUsluge(iznosUslugesaPdv);
            elementi.setNabavnaVrednost(nabavnaVrednost);
            

            BigDecimal zaduzenje = rule.getZaduzenje(elementi);
            BigDecimal razduzenje = rule.getRazduzenje(elementi);
            BigDecimal uplata = rule.getUplata(elementi);
            
            // For those invoices, the debit shown is replaced by the credit, so both columns carry
            // the same amount.
            if(zaduzenjeIRazduzenje) zaduzenje = razduzenje;


            String opis2 = RuleKepu.getDocumentOpis(tipDokumenta, datum, oznDokumenta, sifrakomitenta, rbroj, opis, storno, podTip);
            
            // The order must match the FIELD_ constants, because callers index this array by them.
            result = new Object[]{rbr,datum,opis2,zaduzenje,razduzenje,uplata,key};

          return result;
    }

      public Object getidDokAt(int index) {
            ScrollableCursor sc = cursor;
            if(sc != null && !sc.isClosed()){
                int size = sc.size();
                
            }else{
                return null;
            }

            if(sc.size() > 0){
                if(sc.absolute(index)){
                    Object e[] = (Object[]) sc.next();
                    // Returns raw dok[17] without running the rule; this is the same value getKey
                    // returns as column FIELD_IDDOK.
                    return e[17];
                }else{
                    return null;
                }
            }else{
                return null;
        }
    }

  }

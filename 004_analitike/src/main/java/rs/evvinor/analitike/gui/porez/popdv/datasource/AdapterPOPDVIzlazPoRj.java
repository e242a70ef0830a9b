/*
 * Turns one row of an output-VAT report, given as an Object array, into field values grouped by
 * work unit and branch. getDynamicValue reads the row by fixed index positions, makes cancelled
 * rows negative, and clears the tax columns when the flag at index 6 is 0. It then returns
 * whichever value the requested field name selects, rebuilding every value from the row on each
 * call, so nothing is kept between calls.
 */
package rs.evvinor.analitike.gui.porez.popdv.datasource;

import java.math.BigDecimal;
import java.sql.Date;

import net.sf.jasperreports.engine.JRException;

import rs.evvinor.reports.engine.standard.PzBeanDataSourceAdapter;

public class AdapterPOPDVIzlazPoRj extends PzBeanDataSourceAdapter {
    @Override
    public Object getDynamicValue(String fieldName, Object data) throws JRException {
        if(data == null) return null;

        BigDecimal osnovicaVisa = (BigDecimal) ((Object[])data)[8];
        BigDecimal porezVisa = (BigDecimal) ((Object[])data)[10];

        BigDecimal osnovicaStandardna = (BigDecimal) ((Object[])data)[9];
        BigDecimal porezStandardna = (BigDecimal) ((Object[])data)[11];

        Integer saPravom = (Integer) ((Object[])data)[7];
        Integer bezPoreza = (Integer) ((Object[])data)[6];

        BigDecimal iznosBezPoreza = (BigDecimal) ((Object[])data)[18];
        // With flag 0 the untaxed amount goes to one column chosen by index 7: 1 puts it under the
        // right to deduct, 0 under no right, and any other value leaves both at zero; with a
        // nonzero flag both are zero.
        BigDecimal oslPravoOdbitka = (bezPoreza==0?(saPravom==1?iznosBezPoreza : new BigDecimal(0.0)):new BigDecimal(0.0));
        BigDecimal oslBezPravaOdbitka = (bezPoreza==0?(saPravom==0?iznosBezPoreza : new BigDecimal(0.0)):new BigDecimal(0.0));

        Integer storno = (Integer) ((Object[])data)[5];

        String radnaJedinica = (String) ((Object[])data)[19];
        String nazivRj = (String) ((Object[])data)[20];
        String mestoRj = (String) ((Object[])data)[21];
        String brojOgranka = (String) ((Object[])data)[22];
        String nazivOgranka = (String) ((Object[])data)[23];
        String mestoOgranka = (String) ((Object[])data)[24];

        String nazivKupca = (String) ((Object[])data)[12];
        String sifraPibIMesto = "["+(String) ((Object[])data)[4]+"], "+(String) ((Object[])data)[14]+", "+(String) ((Object[])data)[13];

        Date datumFakture = (Date) ((Object[])data)[3];
        String brFakture = (String) ((Object[])data)[0];

        Integer ignStorno = (Integer) ((Object[])data)[17];

        // Concatenates the two codes, so work unit "01" and branch "003" give group "01003"; a
        // null code appears as the text "null".
        String grupa = radnaJedinica+brojOgranka;
        String tip = grupa;
        // storno dokumenti ulaze sa negativnim iznosima
        if(storno==1){
            // For a cancellation row (index 5 equal to 1) every amount changes sign, so 100.00
            // becomes -100.00, while a null amount becomes zero.
            osnovicaVisa = (osnovicaVisa==null?new BigDecimal(0.0):osnovicaVisa.negate());
            porezVisa = (porezVisa==null?new BigDecimal(0.0):porezVisa.negate());
            osnovicaStandardna = (osnovicaStandardna==null?new BigDecimal(0.0):osnovicaStandardna.negate());
            porezStandardna = (porezStandardna==null?new BigDecimal(0.0):porezStandardna.negate());
            iznosBezPoreza = (iznosBezPoreza==null?new BigDecimal(0.0):iznosBezPoreza.negate());
            oslPravoOdbitka = (oslPravoOdbitka==null?new BigDecimal(0.0):oslPravoOdbitka.negate());
            oslBezPravaOdbitka = (oslBezPravaOdbitka==null?new BigDecimal(0.0):oslBezPravaOdbitka.negate());
        }

        // Runs after the sign change, so with flag 0 the four tax amounts are zero whether or not
        // the row was cancelled.
        if(bezPoreza==0){
            osnovicaVisa = new BigDecimal(0.0);
            porezVisa=new BigDecimal(0.0);
            osnovicaStandardna=new BigDecimal(0.0);
            porezStandardna = new BigDecimal(0.0);
        }

        if(fieldName.equals("f0"))return "Radna jedinica: "+radnaJedinica+" Naziv: "+nazivRj+" Mesto: "+mestoRj;
        if(fieldName.equals("f1"))return datumFakture;
        if(fieldName.equals("f2"))return brFakture;
        if(fieldName.equals("f3"))return osnovicaVisa;
        if(fieldName.equals("f4"))return osnovicaStandardna;
        if(fieldName.equals("f5"))return oslPravoOdbitka;
        if(fieldName.equals("f6"))return oslBezPravaOdbitka;
        if(fieldName.equals("f7"))return "Ogranak: "+brojOgranka+" Naziv: "+nazivOgranka+" Mesto:"+mestoOgranka;
        if(fieldName.equals("f8"))return porezVisa;
        if(fieldName.equals("f9"))return porezStandardna;
        // f10 and f11 are always zero in this report.
        if(fieldName.equals("f10"))return new BigDecimal(0.0);
        if(fieldName.equals("f11"))return new BigDecimal(0.0);

        if(fieldName.equals("grupa"))return grupa;
        if(fieldName.equals("tip"))return tip;
        return null;
    }
}

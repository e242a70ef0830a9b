/*
 * Supplies report field values for a JasperReports bean data source by casting each item to
 * ObracunKamateFakturaStavka and matching the requested field name against a fixed set of names. A
 * matched name returns the corresponding getter value. The month field is turned from a number
 * into its lowercase name through a static lookup table. Any unmatched name returns null.
 */
package rs.evvinor.analitike.gui.komitenti.obracunKamate.adapters;

import java.math.BigDecimal;
import java.util.HashMap;

import net.sf.jasperreports.engine.JRException;

import rs.evvinor.analitike.gui.komitenti.obracunKamate.ObracunKamateFakturaStavka;
import rs.evvinor.reports.engine.standard.PzBeanDataSourceAdapter;

public class ObracunKamateAdapter extends PzBeanDataSourceAdapter {

    /**
     * Filled once by the static block below with keys 1 to 12; a key outside that range makes get
     * return null.
     */
    static HashMap<Integer,String> meseci = new HashMap<Integer,String>();
    static
    {
        meseci.put(1,"januar");
        meseci.put(2,"februar");
        meseci.put(3,"mart");
        meseci.put(4,"april");
        meseci.put(5,"maj");
        meseci.put(6,"jun");
        meseci.put(7,"jul");
        meseci.put(8,"avgust");
        meseci.put(9,"septembar");
        meseci.put(10,"oktobar");
        meseci.put(11,"novembar");
        meseci.put(12,"decembar");
    }
    @Override
    public Object getDynamicValue(String fieldName, Object item) throws JRException {
        // Any item of another type makes this cast throw ClassCastException before a field is
        // read.
        ObracunKamateFakturaStavka stavka = (ObracunKamateFakturaStavka)item;
        
        if(fieldName.equals("iznosFakture")){
            return stavka.getIznosFakture();
        }
        if(fieldName.equals("datumDospeca")){
            return stavka.getDatumDospeca();
        }
        if(fieldName.equals("datumValute")){
            return stavka.getDatumValute();
        }
        if(fieldName.equals("iznosUplate")){
            return stavka.getIznosUplate();
        }
        if(fieldName.equals("mesec")){
            // The month number is looked up as a key, e.g. 3 gives "mart"; 0 or 13 gives null in
            // the report.
            return meseci.get(stavka.getMesec());
        }
        if(fieldName.equals("brojFakture")){
            return stavka.getBrojFakture();
        }
        if(fieldName.equals("brojDana")){
            return stavka.getBrojDana();
        }

        if(fieldName.equals("mesecnaStopa")){
 
            // The rate is passed through doubleValue, so the report always receives a BigDecimal,
            // e.g. 0.5 becomes BigDecimal 0.5.
            return BigDecimal.valueOf(stavka.getStopa().doubleValue());
        }

        if(fieldName.equals("osnovica")){

            return stavka.getOsnovica();
        }

        if(fieldName.equals("koeficijent")){

            return stavka.getKoeficijent();
        }

        if(fieldName.equals("kamata")){

            return stavka.getKamata();
        }
        
        if(fieldName.equals("godina")){

            return stavka.getGodina();
        }
        
        // This name is recognised, but it yields null like any unmatched name.
        if(fieldName.equals("krajnjaSuma")){

            return null;
        }
        
        
        return null;
    }

}

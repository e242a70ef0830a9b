/*
 * Converts one row of advance-payment documents, given as an Object array, into report field
 * values under the single group "Primljen avans". getDynamicValue reads amounts by fixed index,
 * replacing nulls with zero, and splits the untaxed amount by the composition text at index 18. It
 * makes cancellations, advance refunds and closings by advance negative, and clears the tax
 * columns for rows marked "BEZ_PDV". getBliziOpis builds the short description returned as f12
 * from the document type and whether index 21 holds a nonzero amount.
 */
package rs.evvinor.analitike.gui.porez.popdv.datasource;

import java.math.BigDecimal;
import java.sql.Date;

import net.sf.jasperreports.engine.JRException;

import rs.evvinor.globals.TipDokumentConfig;
import rs.evvinor.reports.engine.standard.PzBeanDataSourceAdapter;

public class AdapterPOPDVPrimljenAvans extends PzBeanDataSourceAdapter {
    @Override
    public Object getDynamicValue(String fieldName, Object data) throws JRException {
        if(data == null) return null;

        // Null composition and document type become empty strings, so the equals calls below never
        // fail on them and an unrecognised type simply matches no branch.
        String sastav = (String) (((Object[])data)[18]==null?"":((Object[])data)[18]);

        String tipDokumenta = (String) (((Object[])data)[1]==null?"":((Object[])data)[1]);

        BigDecimal osnovicaVisa = (((Object[])data)[8]==null?BigDecimal.ZERO:(BigDecimal) ((Object[])data)[8]);
        BigDecimal porezVisa = (((Object[])data)[10]==null?BigDecimal.ZERO:(BigDecimal) ((Object[])data)[10]);

        BigDecimal osnovicaStandardna = (((Object[])data)[9]==null?BigDecimal.ZERO:(BigDecimal) ((Object[])data)[9]);
        BigDecimal porezStandardna = (((Object[])data)[11]==null?BigDecimal.ZERO:(BigDecimal) ((Object[])data)[11]);

        BigDecimal iznosBezPoreza = (((Object[])data)[7]==null?BigDecimal.ZERO:(BigDecimal) ((Object[])data)[7]);
        BigDecimal mereveznik = (BigDecimal) ((Object[])data)[6];
        // "SA_PRAVOM" puts the untaxed amount under the right to deduct and "BEZ_PRAVA" under no
        // right; any other text, including "BEZ_PDV", leaves both at zero.
        BigDecimal oslPravoOdbitka = (sastav.equals("SA_PRAVOM")? iznosBezPoreza : new BigDecimal(0.0));
        BigDecimal oslBezPravaOdbitka = (sastav.equals("BEZ_PRAVA")? iznosBezPoreza : new BigDecimal(0.0));

        Integer storno = (Integer) ((Object[])data)[5];
        BigDecimal pdvSirovine = (((Object[])data)[21]==null?BigDecimal.ZERO:(BigDecimal) ((Object[])data)[21]);
        // Any nonzero value at index 21, positive or negative, marks the row as raw-material VAT;
        // a null there counts as zero.
        Boolean isSirovine = (pdvSirovine.doubleValue() != 0.0);
        String bliziOpis = getBliziOpis(tipDokumenta, storno, isSirovine);

        String nazivKupca = (String) ((Object[])data)[12];
        // Builds "[A], B, C" from indexes 4, 14 and 13, returned as f7.
        String sifraPibIMesto = "["+(String) ((Object[])data)[4]+"], "+(String) ((Object[])data)[14]+", "+(String) ((Object[])data)[13];

        Date datumDokumenta = (Date) ((Object[])data)[3];
        String brDokumenta = (String) ((Object[])data)[0];

        Integer ignStorno = (Integer) ((Object[])data)[17];

        String grupa = "Primljen avans";
        String tip = grupa;
        // storno, povracaj i zatvaranje avansa ulaze sa negativnim iznosima
        if(storno==1 ||
                tipDokumenta.equals(TipDokumentConfig.get().ZATVARANJE_AVANSOM_KUPAC) ||
                tipDokumenta.equals(TipDokumentConfig.get().UPLATA_PRIMLJEN_AVANS_POVRACAJ)){
            // A row is negated when it is cancelled or its type is a refund or a closing by
            // advance, so 50.00 becomes -50.00; the null checks above already made every amount
            // here non-null.
            osnovicaVisa = (osnovicaVisa==null?new BigDecimal(0.0):osnovicaVisa.negate());
            porezVisa = (porezVisa==null?new BigDecimal(0.0):porezVisa.negate());
            osnovicaStandardna = (osnovicaStandardna==null?new BigDecimal(0.0):osnovicaStandardna.negate());
            porezStandardna = (porezStandardna==null?new BigDecimal(0.0):porezStandardna.negate());
            iznosBezPoreza = (iznosBezPoreza==null?new BigDecimal(0.0):iznosBezPoreza.negate());
            oslPravoOdbitka = (oslPravoOdbitka==null?new BigDecimal(0.0):oslPravoOdbitka.negate());
            oslBezPravaOdbitka = (oslBezPravaOdbitka==null?new BigDecimal(0.0):oslBezPravaOdbitka.negate());
        }

        // Applied after the sign change, so a "BEZ_PDV" row reports zero in all four tax columns
        // whether or not it was negated.
        if(sastav.equals("BEZ_PDV")){
            osnovicaVisa = new BigDecimal(0.0);
            porezVisa=new BigDecimal(0.0);
            osnovicaStandardna=new BigDecimal(0.0);
            porezStandardna = new BigDecimal(0.0);
        }

        if(fieldName.equals("f0"))return nazivKupca;
        if(fieldName.equals("f1"))return datumDokumenta;
        if(fieldName.equals("f2"))return brDokumenta;
        if(fieldName.equals("f3"))return osnovicaVisa;
        if(fieldName.equals("f4"))return osnovicaStandardna;
        if(fieldName.equals("f5"))return oslPravoOdbitka;
        if(fieldName.equals("f6"))return oslBezPravaOdbitka;
        if(fieldName.equals("f7"))return sifraPibIMesto;
        if(fieldName.equals("f8"))return porezVisa;
        if(fieldName.equals("f9"))return porezStandardna;
        if(fieldName.equals("f10"))return new BigDecimal(0.0);
        if(fieldName.equals("f11"))return new BigDecimal(0.0);
        if(fieldName.equals("grupa"))return grupa;

        if(fieldName.equals("f12"))return bliziOpis;

        if(fieldName.equals("tip"))return tip;
        return null;
    }

    /**
     * The three received-advance types add "(s.sirovine)" only when isSirovine is true, so a
     * received advance without it gives "Prim. avans " with its trailing space; the three
     * given-advance types always include it, and any other type gives an empty string.
     */
    private String getBliziOpis(String tipDokumenta, Integer storno, Boolean isSirovine){
        String bliziOpis = "";
        if(tipDokumenta.equals(TipDokumentConfig.get().UPLATA_PRIMLJEN_AVANS)){
            bliziOpis="Prim. avans "+(isSirovine?"(s.sirovine)":"");
        }else if(tipDokumenta.equals(TipDokumentConfig.get().UPLATA_PRIMLJEN_AVANS_POVRACAJ)){
            bliziOpis="Prim. av. povr. "+(isSirovine?"(s.sirovine)":"");
        }else if(tipDokumenta.equals(TipDokumentConfig.get().ZATVARANJE_AVANSOM_KUPAC)){
            bliziOpis="Zatvaranje avansom "+(isSirovine?"(s.sirovine)":"");
        }else if(tipDokumenta.equals(TipDokumentConfig.get().UPLATA_DAT_AVANS)){
            bliziOpis="Dat avans (s.sirovine)";
        }else if(tipDokumenta.equals(TipDokumentConfig.get().UPLATA_DAT_AVANS_POVRACAJ)){
            bliziOpis="Dat avans povracaj (s.sirovine)";
        }else if(tipDokumenta.equals(TipDokumentConfig.get().ZATVARANJE_AVANSOM_DOBAVLJAC)){
            bliziOpis="Zatvaranje avansom (s.sirovine)";
        }
        return bliziOpis;
    }
}

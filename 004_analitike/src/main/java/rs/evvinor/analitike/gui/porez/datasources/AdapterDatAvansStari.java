/*
 * Maps one raw advance-document row, an Object[] read by fixed positions, to named report fields
 * f0 to f17 and pdvssirovine. Each getDynamicValue call reads the row and splits the amount with
 * tax by tax kind. It then flips signs for storno rows and two document types and zeroes figures
 * before returning the field asked for. Bases and taxes are zeroed for exempt, no-right and
 * domestic non-payer rows; only taxes are zeroed for foreign non-payers. getBliziOpis supplies the
 * description label.
 */
package rs.evvinor.analitike.gui.porez.datasources;

import java.math.BigDecimal;
import java.sql.Date;

import net.sf.jasperreports.engine.JRException;

import rs.evvinor.globals.TipDokumentConfig;
import rs.evvinor.reports.engine.standard.PzBeanDataSourceAdapter;

public class AdapterDatAvansStari extends PzBeanDataSourceAdapter {

	/**
	 * Everything is recomputed on every call, whatever fieldName is. A null row gives null, and an
	 * unknown name, including f16 and f18, also gives null.
	 */
	@Override
	public Object getDynamicValue(String fieldName, Object obj) throws JRException {
            
            if(obj == null) {
                    return null;
            }

            String s = (String) ((Object[])obj)[2];

            String oznakaDokumenta = (String)((Object[])obj)[0]; //0
            String tipDokumenta = (String)((Object[])obj)[1];  //1-tip dok
            // Partner text joins indices 4, 16 and 15, e.g. K1, 100 and X give "[K1], 100, X". A
            // null part shows as the word null.
            String sifraPibIMesto = "[" + (String)((Object[])obj)[4] + "], " + (String)((Object[])obj)[16] + ", " + (String)((Object[])obj)[15];//4-sif kome, 16 pib kom,15 mesto kom
            Date datum = (Date) ((Object[])obj)[3]; //3
            // Index 5 must hold a non-null Integer, since the storno == 1 test below unboxes it.
            Integer storno = (Integer) ((Object[])obj)[5]; // 5
            //iznosi
            BigDecimal decimal = (BigDecimal) (((Object[])obj)[6] == null ? BigDecimal.ZERO : ((Object[])obj)[6]); //6
            String porez = (String)((Object[])obj)[7]; //7
            // A null tax kind becomes an empty string, so the equals checks below match none of
            // the kinds.
            porez = porez == null ? "" : porez;
            BigDecimal visaStopaOsnovica = (BigDecimal) (((Object[])obj)[8]  == null ? BigDecimal.ZERO : ((Object[])obj)[8]); //8 
            BigDecimal visaStopaPorez = (BigDecimal) (((Object[])obj)[11]  == null ? BigDecimal.ZERO : ((Object[])obj)[11]); // 11
            BigDecimal nizaStopaOsnovica = (BigDecimal) (((Object[])obj)[9]  == null ? BigDecimal.ZERO : ((Object[])obj)[9]); //9
            BigDecimal nizaStopaPorez = (BigDecimal) (((Object[])obj)[12]  == null ? BigDecimal.ZERO : ((Object[])obj)[12]); //12
            BigDecimal naknadaPoljoprOsnovica = (BigDecimal) (((Object[])obj)[10]  == null ? BigDecimal.ZERO : ((Object[])obj)[10]); //10
            BigDecimal naknadaPoljoprPorez = (BigDecimal) (((Object[])obj)[13]  == null ? BigDecimal.ZERO : ((Object[])obj)[13]); //13
            // Indices 21 and 19 must be non-null Integers, because the == 0 and == 1 tests unbox
            // them.
            Integer obveznik = (Integer) ((Object[])obj)[21]; // indikator da li je kupac obveznik
            Integer domaci = (Integer) ((Object[])obj)[19];
            BigDecimal iznosSaPorezom = (BigDecimal) (((Object[])obj)[20]  == null ? BigDecimal.ZERO : ((Object[])obj)[20]); //20
            // Kind BEZ_PRAVA and amount 1200 give 1200 here; a storno row then reports -1200 in f6
            // after the sign flip.
            BigDecimal bezPravanaOdbitak = porez.equals("BEZ_PRAVA") ? iznosSaPorezom : new BigDecimal(0); //6
            BigDecimal oslobodjenoPdv = porez.equals("OSLOBODJENO") ? iznosSaPorezom : new BigDecimal(0); //8
            BigDecimal nijeObveznikPdv = ((obveznik == 0) && (domaci == 1)) ? iznosSaPorezom : new BigDecimal(0); //9
            BigDecimal pdvKodSsirovina = (BigDecimal) (((Object[])obj)[24]  == null ? BigDecimal.ZERO : ((Object[])obj)[24]);
            // Any nonzero value at index 24 marks secondary raw materials, which only changes the
            // label suffix.
            Boolean ssirovine = pdvKodSsirovina.doubleValue() != 0;
            String bliziOpis = getBliziOpis(tipDokumenta, storno, ssirovine); //17
            String nazivKupca = (String)((Object[])obj)[14]; //14

            // Storno rows and the two listed types negate bases, taxes, agricultural compensation
            // and the three amount columns, e.g. 1000 becomes -1000. Index 24 keeps its sign.
            if((storno == 1) || tipDokumenta.equals(TipDokumentConfig.get().ZATVARANJE_AVANSOM_DOBAVLJAC) || tipDokumenta.equals(TipDokumentConfig.get().UPLATA_DAT_AVANS_POVRACAJ)){//ukoliko je storno negativno od osnovice i poreza

                // tipDokumenta must not be null, because the test above calls equals on it. The
                // amount with tax itself is not negated, only the three columns copied from it.
                visaStopaOsnovica = visaStopaOsnovica == null ? new BigDecimal(0) : visaStopaOsnovica.negate(); 
                visaStopaPorez = visaStopaPorez == null ? new BigDecimal(0) : visaStopaPorez.negate(); 

                nizaStopaOsnovica = nizaStopaOsnovica == null ? new BigDecimal(0) : nizaStopaOsnovica.negate(); 
                nizaStopaPorez = nizaStopaPorez == null ? new BigDecimal(0) : nizaStopaPorez.negate(); 

                naknadaPoljoprOsnovica = naknadaPoljoprOsnovica.negate();
                naknadaPoljoprPorez = naknadaPoljoprPorez.negate();

                bezPravanaOdbitak = bezPravanaOdbitak == null ? new BigDecimal(0) : bezPravanaOdbitak.negate();
                oslobodjenoPdv = oslobodjenoPdv == null ? new BigDecimal(0) : oslobodjenoPdv.negate();
                nijeObveznikPdv = nijeObveznikPdv == null ? new BigDecimal(0) : nijeObveznikPdv.negate();

            }

            if(porez.equals("OSLOBODJENO") || porez.equals("BEZ_PRAVA") || ( (obveznik == 0) && (domaci == 1))){

                // Exempt, no-right and domestic non-payer rows report only their amount column.
                // For example, a no-right base of 1000 shows 0 in f3 while f6 keeps the amount
                // with tax.
                visaStopaOsnovica = new BigDecimal(0);
                visaStopaPorez = new BigDecimal(0);
                nizaStopaOsnovica = new BigDecimal(0);
                nizaStopaPorez = new BigDecimal(0);
                naknadaPoljoprOsnovica = new BigDecimal(0);
                naknadaPoljoprPorez = new BigDecimal(0);
                pdvKodSsirovina = new BigDecimal(0);

            }else if((obveznik == 0) && (domaci == 0)){//nije obveznik a nije domaci

                // Foreign non-payers keep their bases and drop every tax. f9 stays zero for them,
                // because it is filled only for domestic non-payers.
                visaStopaPorez = new BigDecimal(0);
                nizaStopaPorez = new BigDecimal(0);
                naknadaPoljoprPorez = new BigDecimal(0);
                pdvKodSsirovina = new BigDecimal(0);

            }

            // The lookup runs after every adjustment above, so each name returns the final signed
            // and zeroed value.
            if(fieldName.equals("f0"))
                    return nazivKupca;
            
            if(fieldName.equals("f1"))
                    return datum;

            if(fieldName.equals("f2"))
                    return oznakaDokumenta;

            if(fieldName.equals("f3"))
                    return visaStopaOsnovica;

            if(fieldName.equals("f4"))
                    return nizaStopaOsnovica;

            if(fieldName.equals("f5"))
                    return naknadaPoljoprOsnovica; 

            if(fieldName.equals("f6"))
                    return bezPravanaOdbitak;

            if(fieldName.equals("f7"))
                    return sifraPibIMesto;

            if(fieldName.equals("f8"))
                return oslobodjenoPdv;

            if(fieldName.equals("f9"))
                return nijeObveznikPdv;

            if(fieldName.equals("f10"))
                    return visaStopaPorez;

            if(fieldName.equals("f11"))
                    return nizaStopaPorez;

            if(fieldName.equals("f12"))
                    return naknadaPoljoprPorez; 

            // f13 to f15 always return a new zero.
            if(fieldName.equals("f13"))
                    return new BigDecimal(0); 

            if(fieldName.equals("f14"))
                    return new BigDecimal(0); 

            if(fieldName.equals("f15"))
                    return new BigDecimal(0); 

            if(fieldName.equals("f17"))
                    return bliziOpis;

            if(fieldName.equals("pdvssirovine")){
                return pdvKodSsirovina;
            }

            return null;
    }

    /**
     * Gives the label by document type, with a trailing space and the "(s.sirovine)" suffix when
     * index 24 was nonzero, e.g. "Zatvaranje avansom (s.sirovine)". Any other type gets an empty
     * string.
     */
    private String getBliziOpis(String tip, Integer storno, Boolean sekundarneSirovine) {

            String result = "";
            if(tip.equals(TipDokumentConfig.get().UPLATA_DAT_AVANS))
                result = "Dat avans "+ (sekundarneSirovine ? "(s.sirovine)" : "");
            else if(tip.equals(TipDokumentConfig.get().UPLATA_DAT_AVANS_POVRACAJ))
                result = "Dat avans povracaj "+ (sekundarneSirovine ? "(s.sirovine)" : "");
            else if(tip.equals(TipDokumentConfig.get().ZATVARANJE_AVANSOM_DOBAVLJAC))
                result = "Zatvaranje avansom "+ (sekundarneSirovine ? "(s.sirovine)" : "");

            return result;

    }
		
}

/*
 * Maps one raw advance-document row, an Object[] read by fixed positions, to named report fields
 * f0 to f18 and pdvssirovine. Each getDynamicValue call reads the row and turns null amounts into
 * zero. It then splits the amount with tax by tax kind and flips signs for storno rows and two
 * document types. Next it zeroes the figures that do not apply to the tax kind or partner status,
 * and only then returns the field asked for. getVrsta and getBliziOpis supply the two text labels.
 */
package rs.evvinor.analitike.gui.porez.datasources;

import java.math.BigDecimal;
import java.sql.Date;

import net.sf.jasperreports.engine.JRException;

import rs.evvinor.globals.TipDokumentConfig;
import rs.evvinor.reports.engine.standard.PzBeanDataSourceAdapter;

public class AdapterDatAvans extends PzBeanDataSourceAdapter {

	/**
	 * Everything is recomputed on every call, whatever fieldName is, so each field read is a full
	 * pass over the row. A null row gives null, and an unknown name, including f16, also gives
	 * null.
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
            // null part shows as the word null through string concatenation.
            String sifraPibIMesto = "[" + (String)((Object[])obj)[4] + "], " + (String)((Object[])obj)[16] + ", " + (String)((Object[])obj)[15];//4-sif kome, 16 pib kom,15 mesto kom
            Date datum = (Date) ((Object[])obj)[3]; //3
            // Index 5 must hold a non-null Integer, since the storno == 1 test below unboxes it.
            Integer storno = (Integer) ((Object[])obj)[5]; // 5
            //iznosi
            BigDecimal decimal = (BigDecimal) (((Object[])obj)[6] == null ? BigDecimal.ZERO : ((Object[])obj)[6]); //6
            String porez = (String)((Object[])obj)[7]; //7
            // A null tax kind becomes an empty string, so the equals checks below still run and
            // match none of the kinds.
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
            // The amount with tax is copied into the no-right, exempt or non-payer column by tax
            // kind and flags. For example, kind OSLOBODJENO and amount 1200 give 1200 in f8 and 0
            // in f6. The non-payer column can be filled alongside either of the other two.
            BigDecimal bezPravanaOdbitak = porez.equals("BEZ_PRAVA") ? iznosSaPorezom : new BigDecimal(0); //6
            BigDecimal oslobodjenoPdv = porez.equals("OSLOBODJENO") ? iznosSaPorezom : new BigDecimal(0); //8
            BigDecimal nijeObveznikPdv = ((obveznik == 0) && (domaci == 1)) ? iznosSaPorezom : new BigDecimal(0); //9
            BigDecimal pdvKodSsirovina = (BigDecimal) (((Object[])obj)[24]  == null ? BigDecimal.ZERO : ((Object[])obj)[24]);
            // Any nonzero value at index 24 marks secondary raw materials. This only adds the
            // "(s.sirovine)" suffix to the label; the value itself is returned as pdvssirovine.
            Boolean ssirovine = pdvKodSsirovina.doubleValue() != 0;
            String bliziOpis = getBliziOpis(tipDokumenta, storno, ssirovine); //17
            String nazivKupca = (String)((Object[])obj)[14]; //14

            // Storno rows and the two listed document types flip the sign of both bases, both
            // taxes, agricultural compensation, the amount with tax and the three amount columns,
            // e.g. a base of 1000 becomes -1000. Index 24 keeps its sign.
            if((storno == 1) || tipDokumenta.equals(TipDokumentConfig.get().ZATVARANJE_AVANSOM_DOBAVLJAC) || tipDokumenta.equals(TipDokumentConfig.get().UPLATA_DAT_AVANS_POVRACAJ)){//ukoliko je storno negativno od osnovice i poreza

                // tipDokumenta must not be null, because the test above calls equals on it.
                visaStopaOsnovica = visaStopaOsnovica == null ? new BigDecimal(0) : visaStopaOsnovica.negate(); 
                visaStopaPorez = visaStopaPorez == null ? new BigDecimal(0) : visaStopaPorez.negate(); 

                nizaStopaOsnovica = nizaStopaOsnovica == null ? new BigDecimal(0) : nizaStopaOsnovica.negate(); 
                nizaStopaPorez = nizaStopaPorez == null ? new BigDecimal(0) : nizaStopaPorez.negate(); 

                naknadaPoljoprOsnovica = naknadaPoljoprOsnovica.negate();
                naknadaPoljoprPorez = naknadaPoljoprPorez.negate();
                iznosSaPorezom = iznosSaPorezom.negate();

                bezPravanaOdbitak = bezPravanaOdbitak == null ? new BigDecimal(0) : bezPravanaOdbitak.negate();
                oslobodjenoPdv = oslobodjenoPdv == null ? new BigDecimal(0) : oslobodjenoPdv.negate();
                nijeObveznikPdv = nijeObveznikPdv == null ? new BigDecimal(0) : nijeObveznikPdv.negate();

            }

            //oslobodjeno ili domaci koji nije obveznik
            if(porez.equals("OSLOBODJENO") || ( (obveznik == 0) && (domaci == 1))){

                // Exempt rows and domestic non-payer rows keep only their amount column. Bases,
                // taxes, agricultural compensation and the index 24 tax all become zero, e.g. an
                // exempt base of 1000 reports 0 in f3.
                visaStopaOsnovica = new BigDecimal(0);
                visaStopaPorez = new BigDecimal(0);
                nizaStopaOsnovica = new BigDecimal(0);
                nizaStopaPorez = new BigDecimal(0);
                naknadaPoljoprOsnovica = new BigDecimal(0);
                naknadaPoljoprPorez = new BigDecimal(0);
                pdvKodSsirovina = new BigDecimal(0);

            }else if(porez.equals("BEZ_PRAVA")){

                // This branch is reached only when the first test failed. Rows without deduction
                // right keep bases and taxes but drop agricultural compensation and the index 24
                // tax.
                naknadaPoljoprOsnovica = new BigDecimal(0);
                naknadaPoljoprPorez = new BigDecimal(0);
                pdvKodSsirovina = new BigDecimal(0);

            }else if((obveznik == 0) && (domaci == 0)){//nije obveznik a nije domaci

                // Non-payers that are not domestic keep their bases but report no tax.
                visaStopaPorez = new BigDecimal(0);
                nizaStopaPorez = new BigDecimal(0);
                naknadaPoljoprPorez = new BigDecimal(0);
                pdvKodSsirovina = new BigDecimal(0);
                // The amount with tax was negated in the sign flip, so storno rows report it
                // negative here too.
                nijeObveznikPdv = iznosSaPorezom;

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

            // f18 reads the raw row through getVrsta rather than using the normalized tax kind.
            if(fieldName.equals("f18"))
               return getVrsta((Object[])obj);

            if(fieldName.equals("pdvssirovine")){
                return pdvKodSsirovina;
            }

            return null;
    }

    /**
     * Gives the label for the tax kind, taken from index 7 or, when that is null, from index 30.
     * INO and NIJE_OBVEZNIK share one label; any other value, including null, gives an empty
     * string.
     */
    private String getVrsta(Object[] dok) {
        String vrsta = (String)(dok[7]!=null ? dok[7] : dok[30]);
        if ("SA_PRAVOM".equals(vrsta)) return "SA PRAVOM";
        if ("BEZ_PRAVA".equals(vrsta)) return "BEZ PRAVA";
        if ("OSLOBODJENO".equals(vrsta)) return "OSLOBODJENO";
        if ("OBRACUNAT_SA_PRAVOM".equals(vrsta)) return "INTERNI OBRACUN";
        if ("INO".equals(vrsta)) return "NIJE OBVEZNIK";
        if ("NIJE_OBVEZNIK".equals(vrsta)) return "NIJE OBVEZNIK";
        return "";
    }

    /**
     * Gives the label by document type, with a trailing space and the "(s.sirovine)" suffix when
     * index 24 was nonzero, e.g. "Dat avans " or "Dat avans (s.sirovine)". Any other type gets an
     * empty string.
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

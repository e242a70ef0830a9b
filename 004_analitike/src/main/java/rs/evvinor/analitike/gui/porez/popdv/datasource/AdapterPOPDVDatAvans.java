/*
 * Turns one row of advances given to suppliers into the values of a JasperReports report row,
 * reading an Object array by fixed column positions. getDynamicValue rebuilds every value on each
 * field request. It reads null amounts as zero and flips signs for storno, closing and refund
 * rows. It then clears bases or taxes by tax status and returns the value for the requested field.
 * getBliziOpis supplies the description text.
 */
package rs.evvinor.analitike.gui.porez.popdv.datasource;

import java.math.BigDecimal;

import net.sf.jasperreports.engine.JRException;

import rs.evvinor.globals.TipDokumentConfig;
import rs.evvinor.reports.engine.standard.PzBeanDataSourceAdapter;

public class AdapterPOPDVDatAvans extends PzBeanDataSourceAdapter{

    @Override
    public Object getDynamicValue(String fieldName, final Object obj) throws JRException {
        // A null row gives null for every field, before any column is cast.
        if(obj==null)return null;
        
        String podTipDokumenta = (String)((Object[])obj)[2];
        String oznakaDokumenta=(String)((Object[])obj)[0];
        String tipDokumenta = (String)((Object[])obj)[1];
        // Joins column 4 in brackets with columns 16 and 15, separated by commas, into one display
        // text.
        String sifraPibIMesto="["+(String)((Object[])obj)[4]+"], "+(String)((Object[])obj)[16] +", "+(String)((Object[])obj)[15];
        java.sql.Date  datum = (java.sql.Date)((Object[])obj)[3];
        Integer storno = (Integer)((Object[])obj)[5];
        // Amount columns that are null are read as zero, so the later negate and compare calls
        // always have a value.
        BigDecimal iznos = (BigDecimal)(((Object[])obj)[6]==null?BigDecimal.ZERO:((Object[])obj)[6]);
        String porez = (String)((Object[])obj)[7];
        porez=porez==null?"":porez;
        BigDecimal visaStopaOsnovica = (BigDecimal)(((Object[])obj)[8]==null?BigDecimal.ZERO:((Object[])obj)[8]);
        BigDecimal visaStopaPorez = (BigDecimal)(((Object[])obj)[11]==null?BigDecimal.ZERO:((Object[])obj)[11]);
        
        BigDecimal nizaStopaOsnovica = (BigDecimal)(((Object[])obj)[9]==null?BigDecimal.ZERO:((Object[])obj)[9]);
        BigDecimal nizaStopaPorez = (BigDecimal)(((Object[])obj)[12]==null?BigDecimal.ZERO:((Object[])obj)[12]);
        
        BigDecimal naknadaPoljoprOsnovica = (BigDecimal)(((Object[])obj)[10]==null?BigDecimal.ZERO:((Object[])obj)[10]);
        BigDecimal naknadaPoljoprPorez = (BigDecimal)(((Object[])obj)[13]==null?BigDecimal.ZERO:((Object[])obj)[13]);
        
        Integer obveznik = (Integer)((Object[])obj)[21];
        Integer domaci = (Integer)((Object[])obj)[19];
        
        BigDecimal iznosSaPorezom = (BigDecimal)(((Object[])obj)[20]==null?BigDecimal.ZERO:((Object[])obj)[20]);
        // Column 20, the amount with tax, goes into the bucket whose status matches and stays zero
        // in the others.
        BigDecimal bezPravanaOdbitak = porez.equals("BEZ_PRAVA")?iznosSaPorezom:new BigDecimal(0);
        BigDecimal oslobodjenoPdv = porez.equals("OSLOBODJENO")?iznosSaPorezom:new BigDecimal(0);
        // Unboxes columns 21 and 19, so both must be non-null.
        BigDecimal nijeObveznikPdv = (obveznik==0 && domaci==1)?iznosSaPorezom:new BigDecimal(0);
        BigDecimal pdvKodSsirovina = (BigDecimal)(((Object[])obj)[24]==null?BigDecimal.ZERO:((Object[])obj)[24]);
        
        // A nonzero secondary raw materials VAT in column 24 flags the row, and the description
        // then gets the s.sirovine suffix.
        Boolean ssirovine = (pdvKodSsirovina.doubleValue()!=0);
        
        String bliziOpis = getBliziOpis(tipDokumenta,storno,ssirovine);
        
        String nazivKupca=(String)((Object[])obj)[14];
        
        // Storno rows, closing by advance and advance refunds are reported with the opposite sign,
        // so a higher rate base of 1000 becomes -1000.
        if(storno==1 || tipDokumenta.equals(TipDokumentConfig.get().ZATVARANJE_AVANSOM_DOBAVLJAC) || tipDokumenta.equals(TipDokumentConfig.get().UPLATA_DAT_AVANS_POVRACAJ)){
            visaStopaOsnovica = (visaStopaOsnovica==null)?new BigDecimal(0):visaStopaOsnovica.negate();
            visaStopaPorez = (visaStopaPorez==null)?new BigDecimal(0):visaStopaPorez.negate();
            nizaStopaOsnovica = (nizaStopaOsnovica==null)?new BigDecimal(0):nizaStopaOsnovica.negate();
            nizaStopaPorez = (nizaStopaPorez==null)?new BigDecimal(0):nizaStopaPorez.negate();
            naknadaPoljoprOsnovica = (naknadaPoljoprOsnovica==null)?new BigDecimal(0):naknadaPoljoprOsnovica.negate();
            naknadaPoljoprPorez = (naknadaPoljoprPorez==null)?new BigDecimal(0):naknadaPoljoprPorez.negate();
            bezPravanaOdbitak = (bezPravanaOdbitak==null)?new BigDecimal(0):bezPravanaOdbitak.negate();
            oslobodjenoPdv = (oslobodjenoPdv==null)?new BigDecimal(0):oslobodjenoPdv.negate();
            nijeObveznikPdv = (nijeObveznikPdv==null)?new BigDecimal(0):nijeObveznikPdv.negate();
        }
        
        // Runs after the sign flip, so cleared values stay zero whatever the sign. A storno
        // BEZ_PRAVA row with 1000 in column 20 gives f6 = -1000 and f3 = 0.
        if(porez.equals("OSLOBODJENO") || porez.equals("BEZ_PRAVA") || (obveznik==0 && domaci==1)){
            visaStopaOsnovica = new BigDecimal(0); nizaStopaOsnovica = new BigDecimal(0);
            visaStopaPorez = new BigDecimal(0); nizaStopaPorez = new BigDecimal(0);
            naknadaPoljoprOsnovica = new BigDecimal(0); naknadaPoljoprPorez = new BigDecimal(0);
            pdvKodSsirovina = new BigDecimal(0);
        }else if(obveznik==0 && domaci==0){
            visaStopaPorez = new BigDecimal(0); nizaStopaPorez = new BigDecimal(0);
            naknadaPoljoprPorez = new BigDecimal(0);
            pdvKodSsirovina = new BigDecimal(0);
        }
        
        // f13 to f15 are always zero, and any name not listed, f16 included, gets null.
        if(fieldName.equals("f0")) return nazivKupca;
        if(fieldName.equals("f1")) return  datum;
        if(fieldName.equals("f2")) return  oznakaDokumenta;
        if(fieldName.equals("f3")) return  visaStopaOsnovica;
        if(fieldName.equals("f4")) return nizaStopaOsnovica;
        if(fieldName.equals("f5")) return naknadaPoljoprOsnovica;
        if(fieldName.equals("f6")) return bezPravanaOdbitak;
        if(fieldName.equals("f7")) return sifraPibIMesto;
        if(fieldName.equals("f8")) return oslobodjenoPdv;
        if(fieldName.equals("f9")) return nijeObveznikPdv;
        if(fieldName.equals("f10")) return visaStopaPorez;
        if(fieldName.equals("f11")) return nizaStopaPorez;
        if(fieldName.equals("f12")) return naknadaPoljoprPorez;
        if(fieldName.equals("f13")) return new BigDecimal(0);
        if(fieldName.equals("f14")) return new BigDecimal(0);
        if(fieldName.equals("f15")) return new BigDecimal(0);
        if(fieldName.equals("f17")) return bliziOpis;
        
        if(fieldName.equals("pdvssirovine")) return pdvKodSsirovina;
        
        return null;
    }

    /**
     * Picks the label by document type and adds the s.sirovine suffix when flagged; any other type
     * gives an empty label.
     */
    private String getBliziOpis(String tip, Integer storno, Boolean sekundarneSirovine) {
        String result = "";
        if(tip.equals(TipDokumentConfig.get().UPLATA_DAT_AVANS))
            result="Dat avans "+((sekundarneSirovine)?"(s.sirovine)":"");
        else if(tip.equals(TipDokumentConfig.get().UPLATA_DAT_AVANS_POVRACAJ))
            result="Dat avans povracaj "+((sekundarneSirovine)?"(s.sirovine)":"");
        else if(tip.equals(TipDokumentConfig.get().ZATVARANJE_AVANSOM_DOBAVLJAC))
            result="Zatvaranje avansom "+((sekundarneSirovine)?"(s.sirovine)":"");
        
        return result;
    }
}

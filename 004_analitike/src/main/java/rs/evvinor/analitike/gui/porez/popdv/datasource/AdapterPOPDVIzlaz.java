/*
 * Maps one row of issued documents, an Object array read by fixed positions, to the values of an
 * output VAT report row. getDynamicValue rebuilds everything on each field request. It defaults
 * null amounts and adds the secondary raw materials base to the higher rate. It then chooses the
 * exempt amounts by document type, flips signs for credit notes and storno rows, clears rate
 * values when column 6 is 0, and adds the raw materials VAT for some types. Later steps overwrite
 * or negate what earlier ones produced, so the order of the steps sets the result.
 */
package rs.evvinor.analitike.gui.porez.popdv.datasource;

import java.math.BigDecimal;

import net.sf.jasperreports.engine.JRException;

import rs.evvinor.globals.TipDokumentConfig;
import rs.evvinor.reports.engine.standard.PzBeanDataSourceAdapter;

public class AdapterPOPDVIzlaz extends PzBeanDataSourceAdapter{


    @Override
    public Object getDynamicValue(String fieldName, Object obj) throws JRException {
        if(obj==null)return null;
        
        BigDecimal visaStopaOsnovica = (BigDecimal)(((Object[])obj)[8]==null?BigDecimal.ZERO:((Object[])obj)[8]);
        BigDecimal visaStopaPorez = (BigDecimal)(((Object[])obj)[10]==null?BigDecimal.ZERO:((Object[])obj)[10]);
        
        BigDecimal nizaStopaOsnovica = (BigDecimal)(((Object[])obj)[9]==null?BigDecimal.ZERO:((Object[])obj)[9]);
        BigDecimal nizaStopaPorez = (BigDecimal)(((Object[])obj)[11]==null?BigDecimal.ZERO:((Object[])obj)[11]);
        
        // Columns 7 and 6 are flags read as 0 when null. When column 6 is 0, column 18 counts as
        // exempt with the right to deduct if column 7 is 1, and as exempt without it if column 7
        // is 0.
        Integer saPravom = (Integer)(((Object[])obj)[7]==null?0:((Object[])obj)[7]);
        Integer bezPoreza = (Integer)(((Object[])obj)[6]==null?0:((Object[])obj)[6]);
        BigDecimal iznosBezPoreza = (BigDecimal)(((Object[])obj)[18]==null?BigDecimal.ZERO:((Object[])obj)[18]);

        BigDecimal OslSaPravom = (bezPoreza==0) ? ((saPravom==1)?iznosBezPoreza:new BigDecimal(0))
                :new BigDecimal(0);
        BigDecimal OslBezPrava = (bezPoreza==0) ? ((saPravom==0)?iznosBezPoreza:new BigDecimal(0))
                :new BigDecimal(0);
        // A null storno column counts as not storno.
        Integer storno =(Integer)(((Object[])obj)[5]==null?0:((Object[])obj)[5]);

        // Sada treba videti koje tip dokumenta ima
        String tipDokumenta = (String)((Object[])obj)[1];
        String podTipDokumenta = (String)((Object[])obj)[2];
        
        String nazivKupca=(String)((Object[])obj)[12];
        String sifraPibIMesto="["+(String)((Object[])obj)[4]+"], "+(String)((Object[])obj)[14] +", "+(String)((Object[])obj)[13];
        java.sql.Date  datum = (java.sql.Date)((Object[])obj)[3];
        String brFakture=(String)((Object[])obj)[0];
        
        // A null column 17 becomes -1, which getGrupa reports as an internal invoice.
        Integer domaci =(Integer)(((Object[])obj)[17]==null?-1:((Object[])obj)[17]);
        String grupa = getGrupa((String)((Object[])obj)[19], domaci);
        String tip = grupa;
        String rj = (String)((Object[])obj)[21];
        String ogranak = (String)((Object[])obj)[22];
        
        BigDecimal iznosDokumenta =(BigDecimal)(((Object[])obj)[20]==null?BigDecimal.ZERO:((Object[])obj)[20]);
        
        BigDecimal s1osnovica =(BigDecimal)(((Object[])obj)[24]==null?BigDecimal.ZERO:((Object[])obj)[24]);
        BigDecimal s1pdv =(BigDecimal)(((Object[])obj)[25]==null?BigDecimal.ZERO:((Object[])obj)[25]);
       
        // Osnovica sekundarnih sirovina se dodaje na visu stopu
        visaStopaOsnovica = visaStopaOsnovica.add(s1osnovica);
        
        // Raw material rows are recognised by a nonzero base in column 24, already added to the
        // higher rate base just above.
        Boolean ssirovine = (s1osnovica.doubleValue()!=0);
        
        String bliziOpis = getBliziOpis(tipDokumenta,storno,ssirovine);
        
        // Ako je faktura usluga i ako nema porez
        if((tipDokumenta.equals(TipDokumentConfig.get().FAKTURA_USLUGA) ||
                (tipDokumenta.equals(TipDokumentConfig.get().FAKTURA) && podTipDokumenta.equals(TipDokumentConfig.get().PODTIP_FAKTURA_SA_NALOGA))) && bezPoreza==0){
            // When column 6 is 0, service invoices and invoices of the work-order subtype take the
            // whole document amount in column 20 as exempt, not column 18.
            if(saPravom==1) OslSaPravom = iznosDokumenta;
            if(saPravom==0) OslBezPrava = iznosDokumenta;
        }
        
        // Checks the raw row rather than the zero-defaulted locals. Only a fiscal report with all
        // four rate columns null takes column 20 as exempt with the right to deduct.
        if(tipDokumenta.equals(TipDokumentConfig.get().FISKALNI_IZVESTAJ) && ((Object[])obj)[8]==null && ((Object[])obj)[10]==null
                 && ((Object[])obj)[9]==null && ((Object[])obj)[11]==null){

                OslSaPravom = (BigDecimal)(((Object[])obj)[20]==null?BigDecimal.ZERO:((Object[])obj)[20]);

        }
        if(TipDokumentConfig.get().KNJIZNO_ODOBRENJE_KUPCA_STAVKA.equals(tipDokumenta)){
            visaStopaOsnovica = (visaStopaOsnovica==null)?new BigDecimal(0):visaStopaOsnovica.negate();
            visaStopaPorez = (visaStopaPorez==null)?new BigDecimal(0):visaStopaPorez.negate();
            nizaStopaOsnovica = (nizaStopaOsnovica==null)?new BigDecimal(0):nizaStopaOsnovica.negate();
            nizaStopaPorez = (nizaStopaPorez==null)?new BigDecimal(0):nizaStopaPorez.negate();
            
            iznosBezPoreza = (iznosBezPoreza==null)?new BigDecimal(0):iznosBezPoreza.negate();
            
            // Credit notes choose their exempt bucket by the text in column 26, not the flags.
            // SA_PRAVOM with 500 in column 20 gives f5 = -500.
            OslSaPravom = ("SA_PRAVOM".equals(((Object[])obj)[26]))?iznosDokumenta.negate():new BigDecimal(0);
            OslBezPrava  = ("BEZ_PRAVA".equals(((Object[])obj)[26]))?iznosDokumenta.negate():new BigDecimal(0);
        }
        
        // Applies after the credit note step, so a storno credit note flips twice and the example
        // above ends at +500.
        if(storno==1){
            visaStopaOsnovica = (visaStopaOsnovica==null)?new BigDecimal(0):visaStopaOsnovica.negate();
            visaStopaPorez = (visaStopaPorez==null)?new BigDecimal(0):visaStopaPorez.negate();
            nizaStopaOsnovica = (nizaStopaOsnovica==null)?new BigDecimal(0):nizaStopaOsnovica.negate();
            nizaStopaPorez = (nizaStopaPorez==null)?new BigDecimal(0):nizaStopaPorez.negate();
            
            iznosBezPoreza = (iznosBezPoreza==null)?new BigDecimal(0):iznosBezPoreza.negate();
            OslSaPravom = (OslSaPravom==null)?new BigDecimal(0):OslSaPravom.negate();
            OslBezPrava = (OslBezPrava==null)?new BigDecimal(0):OslBezPrava.negate();
        }
        
        // ako nema poreza, osnovice i porez se nuliraju (osim knjiznih odobrenja i zaduzenja)
        if(bezPoreza==0 && 
                !( TipDokumentConfig.get().KNJIZNO_ODOBRENJE_KUPCA_STAVKA.equals(tipDokumenta)
                || TipDokumentConfig.get().KNJIZNO_ZADUZENJE_KUPCA_STAVKA.equals(tipDokumenta))){
            // Applies when column 6 is 0, except for credit and debit notes, and also clears the
            // raw materials base added earlier.
            visaStopaOsnovica = new BigDecimal(0); nizaStopaOsnovica = new BigDecimal(0);
            visaStopaPorez = new BigDecimal(0); nizaStopaPorez = new BigDecimal(0);
        }
        
        // Fiscal reports and internal invoices get a fixed label in place of the buyer name and no
        // ID and place text.
        if(tipDokumenta.equals(TipDokumentConfig.get().FISKALNI_IZVESTAJ)){
            nazivKupca = "DNEVNI FISKALNI IZVESTAJ";
            sifraPibIMesto = null;
        }else if(tipDokumenta.equals(TipDokumentConfig.get().FAKTURA_INTERNI_RACUN)){
            nazivKupca = "INTERNI RAČUN";
            sifraPibIMesto = null;
        }
        
        // Runs after the clearing step, so the VAT in column 25 reaches the higher rate tax even
        // when column 6 is 0. The storno step did not touch it, hence its own sign flip here.
        if(tipDokumenta.equals(TipDokumentConfig.get().KALKULACIJA) || tipDokumenta.equals(TipDokumentConfig.get().ZAPISNIK_OTPREMNICE) || tipDokumenta.equals(TipDokumentConfig.get().TROSAK) ){
            if(storno==1)
                s1pdv = s1pdv.negate();
            visaStopaPorez = visaStopaPorez.add(s1pdv);
        }
        
        // f10 and f11 are always zero, grupa and tip return the same text, and unknown names get
        // null.
        if(fieldName.equals("f0")) return nazivKupca;
        if(fieldName.equals("f1")) return  datum;
        if(fieldName.equals("f2")) return brFakture;
        if(fieldName.equals("f3")) return  visaStopaOsnovica;
        if(fieldName.equals("f4")) return  nizaStopaOsnovica;
        if(fieldName.equals("f5")) return OslSaPravom;
        if(fieldName.equals("f6")) return OslBezPrava;
        if(fieldName.equals("f7")) return sifraPibIMesto;
        if(fieldName.equals("f8")) return visaStopaPorez;
        if(fieldName.equals("f9")) return  nizaStopaPorez;
        if(fieldName.equals("f10")) return new BigDecimal(0);
        if(fieldName.equals("f11")) return new BigDecimal(0);
        if(fieldName.equals("grupa")) return grupa;
        if(fieldName.equals("f12")) return bliziOpis;
        if(fieldName.equals("tip")) return tip;
        if(fieldName.equals("rj")) return rj;
        if(fieldName.equals("ogranak")) return ogranak;
        return null;
    }

    private String getBliziOpis(String tip, Integer storno, Boolean sekundarneSirovine) {
        String result = "";
        if(tip.equals(TipDokumentConfig.get().KALKULACIJA))
            result="Kalkulacija (s.sirovine)";
        else if(tip.equals(TipDokumentConfig.get().FAKTURA))
            result="Faktura";
        else if(tip.equals(TipDokumentConfig.get().FAKTURA_INTERNI_RACUN))
            result="Interni račun";
        else if(tip.equals(TipDokumentConfig.get().FAKTURA_SERVISA))
            result="Faktura servisa";
        else if(tip.equals(TipDokumentConfig.get().FAKTURA_USLUGA))
            result="Faktura usluga";
        else if(tip.equals(TipDokumentConfig.get().FAKTURA_ZA_OTPREMNICE))
            result="Faktura po otpremnici";
        else if(tip.equals(TipDokumentConfig.get().FISKALNI_IZVESTAJ))
            result="Dnevni fisk. izv.";
        else if(tip.equals(TipDokumentConfig.get().KNJIZNO_ODOBRENJE_KUPCA_STAVKA))
            result="Knjižno odobr.";
        else if(tip.equals(TipDokumentConfig.get().KNJIZNO_ZADUZENJE_KUPCA_STAVKA))
            result="Knjižno zaduž.";
        
        // A storno row of an unlisted type yields only the text Storno: with nothing after it.
        if (storno==1) result = "Storno: " + result;
        
        return result;
    }

    // Grupa prometa prema tipu dokumenta i statusu domaceg komitenta
    private String getGrupa(String tipDok, Integer domaciKom) {
        // The null check comes first and the domestic flag second. A goods sale with column 17 at
        // 0 is grouped as Izvoz, and a null column 17 as Interni račun, whatever the type code.
        // Unmatched codes give an empty group.
        String result = "";
        if(tipDok==null)return "Nepoznato";
        if(domaciKom==0)return "Izvoz";
        if(domaciKom==-1)return "Interni račun";
        
        if(tipDok.equals("roba"))return "Prodaja robe";
        if(tipDok.equals("ssirovine"))return "Sekundarne sirovine";
        if(tipDok.equals("interniracun"))return "Interni račun";
        if(tipDok.equals("usluge"))return "Usluge";
        if(tipDok.equals("maloprodaja"))return "Maloprodaja";
        if(tipDok.equals("ostalo"))return "Ostalo";

        return result;
    }
}

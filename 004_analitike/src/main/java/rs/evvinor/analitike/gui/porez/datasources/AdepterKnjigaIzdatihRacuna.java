/*
 * Maps one issued-invoice row, an Object[] read by position, to the columns of an issued-invoice
 * book report. Each getDynamicValue call derives the exempt, foreign and rate amounts from the
 * row's flags. Derivation order matters: the fiscal-report override is applied first, then the
 * storno sign flip, then the zeroing of rate columns for rows with bezPoreza 0. Customer names are
 * replaced for fiscal reports and internal invoices. getBliziOpis and getGrupa turn type codes
 * into labels.
 */
package rs.evvinor.analitike.gui.porez.datasources;

import java.math.BigDecimal;
import java.sql.Date;

import net.sf.jasperreports.engine.JRException;

import rs.evvinor.globals.TipDokumentConfig;
import rs.evvinor.reports.engine.standard.PzBeanDataSourceAdapter;

public class AdepterKnjigaIzdatihRacuna extends PzBeanDataSourceAdapter{

	@Override
	public Object getDynamicValue(String fieldName, Object obj)  throws JRException {
		if(obj==null)return null;
		
		BigDecimal visaStopaOsnovica = (BigDecimal) (((Object[])obj)[8]  == null ? BigDecimal.ZERO : ((Object[])obj)[8]);
		BigDecimal visaStopaPorez    = (BigDecimal)(((Object[])obj)[10] == null ? BigDecimal.ZERO : ((Object[])obj)[10]);
		BigDecimal nizaStopaOsnovica = (BigDecimal)(((Object[])obj)[9]  == null ? BigDecimal.ZERO : ((Object[])obj)[9]);
		BigDecimal nizaStopaPorez    = (BigDecimal)(((Object[])obj)[11] == null ? BigDecimal.ZERO : ((Object[])obj)[11]);
		
		// Columns 6 and 7 are integer flags that default to 0, unlike the BigDecimal amounts
		// around them.
		Integer saPravom = (Integer) (((Object[])obj)[7] == null ? 0 : ((Object[])obj)[7]); 
		Integer bezPoreza= (Integer) (((Object[])obj)[6] == null ? 0 : ((Object[])obj)[6]);
		BigDecimal iznosBezPoreza =  (BigDecimal) (((Object[])obj)[18] == null ? BigDecimal.ZERO : ((Object[])obj)[18]);
		// When bezPoreza is 0, iznosBezPoreza goes to oslSaPravom if saPravom is 1, or to
		// oslBezPrava if saPravom is 0. Any other saPravom leaves both columns zero, and any
		// nonzero bezPoreza also zeroes both.
		BigDecimal oslSaPravom    = bezPoreza==0 ? saPravom==1? iznosBezPoreza : new BigDecimal(0.0) : new BigDecimal(0.0) ;
		BigDecimal oslBezPrava    = bezPoreza==0 ? saPravom==0? iznosBezPoreza : new BigDecimal(0.0) : new BigDecimal(0.0) ;

		Integer storno     = (Integer) (((Object[])obj)[5] == null ? 0 : ((Object[])obj)[5]);
		String tipDokumenta= (String) ((Object[])obj)[1];

		String bliziOpis = getBliziOpis(tipDokumenta, storno);
		String nazivKupca = (String) ((Object[])obj)[12];
		String sifraPibIMesto = "[" + ((String)((Object[])obj)[4]) + "], " + ((String)((Object[])obj)[14]) + ", " + ((String)((Object[])obj)[13]);
		Date datum = (Date) ((Object[])obj)[3];
		String brFakture = (String) ((Object[])obj)[0];
		// A null column 17 becomes -1, which getGrupa reads as an internal invoice.
		Integer domaci = (Integer) (((Object[])obj)[17]==null?-1:((Object[])obj)[17]);
		String grupa=getGrupa((String) ((Object[])obj)[19],domaci);
		
		String mb= (String) ((Object[])obj)[21];
		String pib = (String) ((Object[])obj)[22];
		
		BigDecimal oslSaPravomIno    = BigDecimal.ZERO;
		BigDecimal oslBezPravaIno    = BigDecimal.ZERO;
		
		// fiskalni izvestaj bez iznosa po stopama: ukupan iznos ide u oslobodjen promet sa pravom
		if(tipDokumenta.equals(TipDokumentConfig.get().FISKALNI_IZVESTAJ) && (((Object[])obj)[8]  == null && ((Object[])obj)[10] == null && ((Object[])obj)[9]  == null && ((Object[])obj)[11] == null)){
			oslSaPravom =(BigDecimal)  (((Object[])obj)[20] == null ? BigDecimal.ZERO : ((Object[])obj)[20]);
		}
		
		// Runs after the fiscal override, so a storno fiscal report gets its total negated too.
		if(storno==1){
			visaStopaOsnovica= visaStopaOsnovica==null?new BigDecimal(0.0):visaStopaOsnovica.negate();
			visaStopaPorez   =visaStopaPorez==null?new BigDecimal(0.0):visaStopaPorez.negate();
			nizaStopaOsnovica=nizaStopaOsnovica==null?new BigDecimal(0.0): nizaStopaOsnovica.negate();
			nizaStopaPorez   =nizaStopaPorez==null?new BigDecimal(0.0): nizaStopaPorez.negate();
			iznosBezPoreza        =iznosBezPoreza==null?new BigDecimal(0.0): iznosBezPoreza.negate();
			oslSaPravom      =oslSaPravom==null?new BigDecimal(0.0):oslSaPravom.negate();
			oslBezPrava      =oslBezPrava==null?new BigDecimal(0.0):oslBezPrava.negate();
		}
		// A row with bezPoreza 0 keeps only exempt amounts and a row with any other value keeps
		// only rate amounts, because the exempt columns were already zeroed at their derivation.
		if(bezPoreza==0){
			visaStopaOsnovica= new BigDecimal(0.0);
			visaStopaPorez=new BigDecimal(0.0);
			nizaStopaOsnovica=new BigDecimal(0.0);
			nizaStopaPorez=new BigDecimal(0.0);
		}
		
		
		if(tipDokumenta.equals(TipDokumentConfig.get().FISKALNI_IZVESTAJ)){
			nazivKupca = "DNEVNI FISKALNI IZVESTAJ";
		}else if(tipDokumenta.equals(TipDokumentConfig.get().FAKTURA_INTERNI_RACUN)){
			nazivKupca = "INTERNI RAČUN";
		}
		// For domestic flag 0 the exempt amounts also fill the Ino columns, so f8 and f9 keep the
		// same values as f10 and f11.
		if(domaci==0){
			oslSaPravomIno = oslSaPravom;
			oslBezPravaIno = oslBezPrava;
		}
		
		
		// f2 and f4 both return the date, and f7 returns column 20 as stored, with no storno sign
		// and no zero default.
		if (fieldName.equals("f2"))return datum; 
		if (fieldName.equals("f3"))return brFakture;
		if (fieldName.equals("f4"))return datum;
		if (fieldName.equals("f5"))return nazivKupca;
		if (fieldName.equals("f6"))return ((String)((Object[])obj)[14]);
		if (fieldName.equals("f7"))return ((BigDecimal) ((Object[])obj)[20]);
		if (fieldName.equals("f8"))return oslSaPravom;
		if (fieldName.equals("f9"))return  oslBezPrava; 
		if (fieldName.equals("f10"))return oslSaPravomIno;
		if (fieldName.equals("f11"))return oslBezPravaIno;
		if (fieldName.equals("f12"))return  visaStopaOsnovica; 
		if (fieldName.equals("f13"))return visaStopaPorez;
		if (fieldName.equals("f14"))return  nizaStopaOsnovica; 
		if (fieldName.equals("f15"))return nizaStopaPorez;
		
		return null;
	}
	
	/**
	 * Labels the known invoice types and leaves any other type as "". A storno row gets a prefix,
	 * so a storno FAKTURA gives "Storno: Faktura".
	 */
	private String getBliziOpis(String tip, Integer storno) {
		String result="";
		if(tip.equals(TipDokumentConfig.get().FAKTURA)){
			result = "Faktura";
		} else if(tip.equals(TipDokumentConfig.get().FAKTURA_INTERNI_RACUN)){
			result = "Interni račun";	
		} else if(tip.equals(TipDokumentConfig.get().FAKTURA_SERVISA)){
			result = "Faktura servisa";
	    }else if(tip.equals(TipDokumentConfig.get().FAKTURA_USLUGA)){
	    	result = "Faktura usluga";
	    } else if (tip.equals(TipDokumentConfig.get().FAKTURA_ZA_OTPREMNICE)){
	    	result="Faktura po otpremnici";
	    } else if (tip.equals(TipDokumentConfig.get().FISKALNI_IZVESTAJ)){
	    	result="Dnevni fisk. izv.";
	    }else if (tip.equals(TipDokumentConfig.get().KNJIZNO_ODOBRENJE_KUPCA_STAVKA)){
	    	result="Knjižno odobr.";
	    }else if (tip.equals(TipDokumentConfig.get().KNJIZNO_ZADUZENJE_KUPCA_STAVKA)){
	    	result="Knjižno zaduž.";
	    }
		if(storno==1)
			result="Storno: "+result;
		return result;
	}
	/**
	 * The checks run in order, so a null type wins over the domestic flag, and flag 0 gives
	 * "Izvoz" even for "roba". Flag -1 gives "Interni račun". Otherwise the type text picks the
	 * group, and an unknown text gives "".
	 */
	private String getGrupa(String tipDok,Integer domaciKom){
		String result="";
		
		
		if      (tipDok==null)return "Nepoznato";
		if      (domaciKom== 0)return "Izvoz";
		if      (domaciKom==-1)return "Interni račun";
		if      (tipDok.equals("roba"))return "Prodaja robe";
		else if (tipDok.equals("interniracun"))return "Interni račun";
		else if (tipDok.equals("usluge"))return "Usluge";
		else if (tipDok.equals("maloprodaja"))return "Maloprodaja";
		else if (tipDok.equals("ostalo"))return "Ostalo";
		else return result;
	}
}

/*
 * Turns one received-advance row, an Object[] read by position, into the value of a single report
 * field. Each call to getDynamicValue rebuilds every amount and label from the row and then
 * returns only the one that fieldName asks for. Amounts are negated for storno rows and for
 * advance closings and refunds, and the rate columns are cleared for BEZ_PDV rows. getBliziOpis
 * supplies the descriptive label from the document type and the secondary-raw-materials flag.
 */
package rs.evvinor.analitike.gui.porez.datasources;

import java.math.BigDecimal;
import java.sql.Date;

import net.sf.jasperreports.engine.JRException;

import rs.evvinor.globals.TipDokumentConfig;
import rs.evvinor.reports.engine.standard.PzBeanDataSourceAdapter;

public class AdapterPrimljenAvans extends PzBeanDataSourceAdapter{

	@Override
	public Object getDynamicValue(String fieldName, Object obj)
			throws JRException {
		if(obj==null)return null;
		String porez           = (String)    (((Object[])obj)[18] == null   ? "" : ((Object[])obj)[18]);
		String tipDokumenta    = (String)    (((Object[])obj)[1]  == null   ? "" : ((Object[])obj)[1]);
		// Missing amounts default to BigDecimal.ZERO, so the sign flip and the zeroing further
		// down work on non-null values.
		BigDecimal visaStopaOsnovica = ((Object[])obj)[8]  == null   ? BigDecimal.ZERO : (BigDecimal)((Object[])obj)[8];
		BigDecimal visaStopaPorez    = ((Object[])obj)[10] == null   ? BigDecimal.ZERO : (BigDecimal)((Object[])obj)[10];
		BigDecimal nizaStopaOsnovica = ((Object[])obj)[9]  == null   ? BigDecimal.ZERO : (BigDecimal)((Object[])obj)[9];
		BigDecimal nizaStopaPorez    = ((Object[])obj)[11] == null   ? BigDecimal.ZERO : (BigDecimal)((Object[])obj)[11];
		BigDecimal bezPoreza= ((Object[])obj)[7] == null ? BigDecimal.ZERO : (BigDecimal)((Object[])obj)[7];
		BigDecimal decimal = (BigDecimal) ((Object[])obj)[6];
		// The exempt amount lands in exactly one column, chosen by the text in column 18: for
		// "SA_PRAVOM" with bezPoreza 100, oslSaPravom is 100 and oslBezPrava is 0; any other text
		// leaves both at 0.
		BigDecimal oslSaPravom =porez.equals("SA_PRAVOM")?bezPoreza:new BigDecimal(0.0);
		BigDecimal oslBezPrava =porez.equals("BEZ_PRAVA")?bezPoreza:new BigDecimal(0.0);
		Integer storno         = (Integer) ((Object[])obj)[5];
		BigDecimal pdvSekundarneSirovine =  ((Object[])obj)[21] == null ? BigDecimal.ZERO : (BigDecimal)((Object[])obj)[21];
		// The flag is true when column 21 holds any nonzero amount, and then the label gets the
		// "(s.sirovine)" suffix.
		Boolean sekundarneSirovine = (pdvSekundarneSirovine.doubleValue()!=0);
	    
		String bliziOpis = getBliziOpis(tipDokumenta, storno, sekundarneSirovine);
		String nazivKupca = (String) ((Object[])obj)[12];
		String sifraPibIMesto = "[" + ((String)((Object[])obj)[4]) + "], " + ((String)((Object[])obj)[14]) + ", " + ((String)((Object[])obj)[13]);
		Date datum = (Date) ((Object[])obj)[3];
		String brFakture = (String) ((Object[])obj)[0];
		Integer domaci = (Integer) ((Object[])obj)[17];
		String grupa="Primljen avans";
		String tip = grupa;
		
		// storno, zatvaranje avansom i povracaj avansa ulaze sa negativnim iznosima
		if(storno==1 || tipDokumenta.equals(TipDokumentConfig.get().ZATVARANJE_AVANSOM_KUPAC) || tipDokumenta.equals(TipDokumentConfig.get().UPLATA_PRIMLJEN_AVANS_POVRACAJ)){
			// BigDecimal is immutable and the two exempt columns were copied from bezPoreza before
			// this block, so each must be negated on its own; a zero column stays zero.
			visaStopaOsnovica= visaStopaOsnovica==null?new BigDecimal(0.0):visaStopaOsnovica.negate();
			visaStopaPorez   =visaStopaPorez==null?new BigDecimal(0.0):visaStopaPorez.negate();
			nizaStopaOsnovica=nizaStopaOsnovica==null?new BigDecimal(0.0): nizaStopaOsnovica.negate();
			nizaStopaPorez   =nizaStopaPorez==null?new BigDecimal(0.0): nizaStopaPorez.negate();
			bezPoreza        =bezPoreza==null?new BigDecimal(0.0): bezPoreza.negate();
			oslSaPravom      =oslSaPravom==null?new BigDecimal(0.0):oslSaPravom.negate();
			oslBezPrava      =oslBezPrava==null?new BigDecimal(0.0):oslBezPrava.negate();
		}
		// For a BEZ_PDV row both exempt columns are already 0, because porez matched neither of
		// the texts above, so every amount column ends up zero.
		if(porez.equals("BEZ_PDV")){
			visaStopaOsnovica= new BigDecimal(0.0);
			visaStopaPorez=new BigDecimal(0.0);
			nizaStopaOsnovica=new BigDecimal(0.0);
			nizaStopaPorez=new BigDecimal(0.0);
		}
		// Field names map to computed values; f10 and f11 are returned as zero, and grupa and tip
		// both give "Primljen avans".
		if (fieldName.equals("f0"))return nazivKupca;
		if (fieldName.equals("f1"))return datum;
		if (fieldName.equals("f2"))return  brFakture;
		if (fieldName.equals("f3"))return visaStopaOsnovica;
		if (fieldName.equals("f4"))return nizaStopaOsnovica;
		if (fieldName.equals("f5"))return oslSaPravom;
		if (fieldName.equals("f6"))return oslBezPrava;
		if (fieldName.equals("f7"))return sifraPibIMesto;
		if (fieldName.equals("f8"))return visaStopaPorez;
		if (fieldName.equals("f9"))return nizaStopaPorez;
		if (fieldName.equals("f10"))return new BigDecimal(0.0);
		if (fieldName.equals("f11"))return new BigDecimal(0.0);
		if (fieldName.equals("grupa"))return grupa;
		if (fieldName.equals("f12"))return bliziOpis;
		if (fieldName.equals("tip"))return tip;
		return null;
	}
	
	/**
	 * Checks the document type against the configured codes in order and returns the first match.
	 * The three received-advance types add "(s.sirovine)" only when the flag is set, while the
	 * three given-advance types carry it in fixed text. Any other type gives an empty string.
	 */
	private String getBliziOpis(String tip, Integer storno, Boolean sekundarneSirovine) {
		String result="";
		if(tip.equals(TipDokumentConfig.get().UPLATA_PRIMLJEN_AVANS) ){
			result = "Prim. avans "+(sekundarneSirovine?"(s.sirovine)":"");	
		} else if(tip.equals(TipDokumentConfig.get().UPLATA_PRIMLJEN_AVANS_POVRACAJ)){
			result = "Prim. av. povr. "+(sekundarneSirovine?"(s.sirovine)":"");
	    }else if(tip.equals(TipDokumentConfig.get().ZATVARANJE_AVANSOM_KUPAC) ){
	    	result = "Zatvaranje avansom "+(sekundarneSirovine?"(s.sirovine)":"");
	    } else if (tip.equals(TipDokumentConfig.get().UPLATA_DAT_AVANS)){
	    	result="Dat avans (s.sirovine)";
	    } else if (tip.equals(TipDokumentConfig.get().UPLATA_DAT_AVANS_POVRACAJ)){
	    	result="Dat avans povracaj (s.sirovine)";
	    }else if (tip.equals(TipDokumentConfig.get().ZATVARANJE_AVANSOM_DOBAVLJAC)){
	    	result="Zatvaranje avansom (s.sirovine)";
	    }
		
		
		return result;
	}

}

/*
 * Turns one query row, passed as an Object array, into the value of a single named report field.
 * Each call to getDynamicValue reads the row's columns by fixed index and replaces nulls with
 * zero, empty text or marker values. It then moves amounts between base, tax and exemption buckets
 * according to the document type and the porez classification, and negates amounts for odobrenje
 * notes and stornos. Finally it returns the one value that fieldName selects. This class keeps no
 * state apart from the uvoz flag, so every field request recomputes everything from the row.
 */
package rs.evvinor.analitike.gui.porez.datasources;

import java.math.BigDecimal;
import java.sql.Date;

import net.sf.jasperreports.engine.JRException;

import rs.evvinor.globals.TipDokumentConfig;
import rs.evvinor.reports.engine.standard.PzBeanDataSourceAdapter;

/**
 * Supplies report field values for row arrays through the getDynamicValue override.
 */
public class AdapterKnjigaPrimljenihRacuna extends PzBeanDataSourceAdapter {

	/**
	 * Set once by the constructor; only when true is grupa read from column 22, otherwise grupa
	 * stays null.
	 */
	boolean uvoz = false;

	public AdapterKnjigaPrimljenihRacuna(boolean uvoz) {
		this.uvoz=uvoz;
	}

	/**
	 * Returns null for every field of a null row. The row must have at least 34 elements, because
	 * index 33 is read on every call, and tipDokumenta must be non-null since equals is called on
	 * it.
	 */
	@Override
	public Object getDynamicValue(String fieldName, Object obj)
			throws JRException {
		Integer grupa=null;
		if (obj == null)
			return null;
		
		String oznakaDokumenta = (String)((Object[]) obj)[0];
		String tipDokumenta = (String)((Object[]) obj)[1];
		String podtipDokumenta = (String)((Object[]) obj)[2];
		Date datum = (Date) ((Object[]) obj)[3];
		// Built only when column 4 is present, joining columns 4, 16 and 15, e.g. "[A1], x, y";
		// otherwise it is empty.
		String opis = ((Object[]) obj)[4]!=null ?  "[" + (String)((Object[]) obj)[4] + "], " +(String)((Object[]) obj)[16] + ", " + (String)((Object[]) obj)[15] :  "" ;

		// storno is unboxed by the test storno == 1, so a null here throws NullPointerException; a
		// null redniBroj reaches the f17 text as "null".
		Integer storno = ((Integer)((Object[]) obj)[5]);
		Integer redniBroj = (Integer)((Object[]) obj)[6];
		// A null classification becomes "", so every porez comparison below fails and no
		// reassignment happens.
		String porez = (String) (((Object[]) obj)[7]==null?"":((Object[]) obj)[7]);

		// Null amounts default to zero so that the later negate calls and the returned values are
		// never null.
		BigDecimal visaStopaOsnovica = (((Object[]) obj)[8]==null?BigDecimal.ZERO:(BigDecimal)((Object[]) obj)[8]);
		BigDecimal nizaStopaOsnovica = (((Object[]) obj)[9]==null?BigDecimal.ZERO:((BigDecimal)((Object[]) obj)[9]));
		BigDecimal naknadaPoljoprOsnovica = (((Object[]) obj)[10]==null?BigDecimal.ZERO:(BigDecimal)((Object[]) obj)[10]);

		BigDecimal visaStopaPorez = (((Object[]) obj)[11]==null?BigDecimal.ZERO:(BigDecimal)((Object[]) obj)[11]);
		BigDecimal nizaStopaPorez = (((Object[]) obj)[12]==null?BigDecimal.ZERO:(BigDecimal)((Object[]) obj)[12]);
		BigDecimal naknadaPoljoprPorez = (((Object[]) obj)[13]==null?BigDecimal.ZERO:(BigDecimal)((Object[]) obj)[13]);

		String nazivKupca = (String) (((Object[]) obj)[14]==null?"":((Object[]) obj)[14]);
		// Null defaults to -1, which matches neither 0 nor 1 in the tests below; a -1 domaci
		// therefore ends up as strani 1.
		Integer obveznik = (Integer) (((Object[]) obj)[21]==null?-1:((Object[]) obj)[21]);
		Integer domaci = (Integer) (((Object[]) obj)[19]==null?-1:((Object[]) obj)[19]);

		// iznos is used as read and may be null; it is returned unchanged for f8 and iznos.
		BigDecimal iznos = (BigDecimal) ((Object[]) obj)[20];
		String t1Uvoz = ((Object[]) obj)[23]==null?"":(String)((Object[]) obj)[23];
		String t2Uvoz = ((Object[]) obj)[24]==null?"":(String)((Object[]) obj)[24];
		String t3Uvoz = ((Object[]) obj)[25]==null?"":(String)((Object[]) obj)[25];

		// Initial split by porez alone; document types that match no branch below keep these
		// values.
		BigDecimal bezPravanaOdbitak = porez.equals("BEZ_PRAVA")?  iznos : new BigDecimal(0.0);
		BigDecimal oslobodjenoPdv =  porez.equals("OSLOBODJENO")?  iznos : new BigDecimal(0.0);
		BigDecimal nijeObveznikPdv =  new BigDecimal(0.0);

		BigDecimal odobrenjeIznos = (((Object[]) obj)[29]==null ? BigDecimal.ZERO : (BigDecimal)((Object[]) obj)[29]);
		String odobrenjeOslobodjenje = (((Object[]) obj)[30]==null ? "" :	(String)((Object[]) obj)[30]);
		String brojKonta =(((Object[]) obj)[31]==null ? "" :	(String)((Object[]) obj)[31]);

		// Missing rj or ogranak is reported as the text "nema".
		String rj =(((Object[]) obj)[32]==null ? "nema" :	(String)((Object[]) obj)[32]);
		String ogranak =(((Object[]) obj)[33]==null ? "nema" :	(String)((Object[]) obj)[33]);
		Integer uvozni=0;
		// strani starts as the domaci flag and is inverted just before the field dispatch.
		Integer strani=domaci;


		if (uvoz) {
			grupa=(Integer)((Object[]) obj)[22];
		}
		
		// For KALKULACIJA, BEZ_PRAVA, OSLOBODJENO and domestic NIJE_OBVEZNIK each move the whole
		// iznos into one bucket and zero all bases and taxes. INO and foreign NIJE_OBVEZNIK keep
		// the bases but zero the tax, e.g. base 100 with tax 20 becomes base 100 with tax 0.
		if (tipDokumenta.equals(TipDokumentConfig.get().KALKULACIJA)) {
			if (porez.equals("BEZ_PRAVA")) {
				bezPravanaOdbitak=iznos;
				oslobodjenoPdv=BigDecimal.ZERO;
				nijeObveznikPdv=BigDecimal.ZERO;
				visaStopaOsnovica=BigDecimal.ZERO;
				nizaStopaOsnovica=BigDecimal.ZERO;
				naknadaPoljoprOsnovica=BigDecimal.ZERO;
				visaStopaPorez=BigDecimal.ZERO;
				nizaStopaPorez=BigDecimal.ZERO;
				naknadaPoljoprPorez=BigDecimal.ZERO;
			}
			if (porez.equals("OSLOBODJENO")) {
				oslobodjenoPdv=iznos;
				bezPravanaOdbitak=BigDecimal.ZERO;
				nijeObveznikPdv=BigDecimal.ZERO;
				visaStopaOsnovica=BigDecimal.ZERO;
				nizaStopaOsnovica=BigDecimal.ZERO;
				naknadaPoljoprOsnovica=BigDecimal.ZERO;
				visaStopaPorez=BigDecimal.ZERO;
				nizaStopaPorez=BigDecimal.ZERO;
				naknadaPoljoprPorez=BigDecimal.ZERO;
			}
			if (porez.equals("NIJE_OBVEZNIK")  && domaci==1) {
				nijeObveznikPdv=iznos;
				oslobodjenoPdv=BigDecimal.ZERO;;
				bezPravanaOdbitak = BigDecimal.ZERO;
				visaStopaOsnovica=BigDecimal.ZERO;
				nizaStopaOsnovica=BigDecimal.ZERO;
				naknadaPoljoprOsnovica=BigDecimal.ZERO;
				visaStopaPorez=BigDecimal.ZERO;
				nizaStopaPorez=BigDecimal.ZERO;
				naknadaPoljoprPorez=BigDecimal.ZERO;
			}
			if (porez.equals("INO")) {
				visaStopaPorez=BigDecimal.ZERO;
				nizaStopaPorez=BigDecimal.ZERO;
				naknadaPoljoprPorez=BigDecimal.ZERO;
			}
			if (porez.equals("NIJE_OBVEZNIK")  && domaci==0) {
				visaStopaPorez=BigDecimal.ZERO;
				nizaStopaPorez=BigDecimal.ZERO;
				naknadaPoljoprPorez=BigDecimal.ZERO;
			}
		
		}
		
		// Same rules as KALKULACIJA, except that NIJE_OBVEZNIK moves iznos whatever the domaci
		// flag is.
		if (tipDokumenta.equals(TipDokumentConfig.get().ZAPISNIK_OTPREMNICE)) {
			if (porez.equals("BEZ_PRAVA")) {
				bezPravanaOdbitak=iznos;
				oslobodjenoPdv=BigDecimal.ZERO;
				nijeObveznikPdv=BigDecimal.ZERO;
				visaStopaOsnovica=BigDecimal.ZERO;
				nizaStopaOsnovica=BigDecimal.ZERO;
				naknadaPoljoprOsnovica=BigDecimal.ZERO;
				visaStopaPorez=BigDecimal.ZERO;
				nizaStopaPorez=BigDecimal.ZERO;
				naknadaPoljoprPorez=BigDecimal.ZERO;
			}
			if (porez.equals("OSLOBODJENO")) {
				oslobodjenoPdv=iznos;
				bezPravanaOdbitak=BigDecimal.ZERO;
				nijeObveznikPdv=BigDecimal.ZERO;
				visaStopaOsnovica=BigDecimal.ZERO;
				nizaStopaOsnovica=BigDecimal.ZERO;
				naknadaPoljoprOsnovica=BigDecimal.ZERO;
				visaStopaPorez=BigDecimal.ZERO;
				nizaStopaPorez=BigDecimal.ZERO;
				naknadaPoljoprPorez=BigDecimal.ZERO;
			}
			if (porez.equals("NIJE_OBVEZNIK")) {
				nijeObveznikPdv=iznos;
				oslobodjenoPdv=BigDecimal.ZERO;;
				bezPravanaOdbitak = BigDecimal.ZERO;
				visaStopaOsnovica=BigDecimal.ZERO;
				nizaStopaOsnovica=BigDecimal.ZERO;
				naknadaPoljoprOsnovica=BigDecimal.ZERO;
				visaStopaPorez=BigDecimal.ZERO;
				nizaStopaPorez=BigDecimal.ZERO;
				naknadaPoljoprPorez=BigDecimal.ZERO;
			}
			if (porez.equals("INO")) {
				visaStopaPorez=BigDecimal.ZERO;
				nizaStopaPorez=BigDecimal.ZERO;
				naknadaPoljoprPorez=BigDecimal.ZERO;
			}
		
		}
		// Applies the same rules as the ZAPISNIK_OTPREMNICE branch.
		if (tipDokumenta.equals(TipDokumentConfig.get().RACUN_DOBAVLJACA)) {
			if (porez.equals("BEZ_PRAVA")) {
				bezPravanaOdbitak=iznos;
				oslobodjenoPdv=BigDecimal.ZERO;
				nijeObveznikPdv=BigDecimal.ZERO;
				visaStopaOsnovica=BigDecimal.ZERO;
				nizaStopaOsnovica=BigDecimal.ZERO;
				naknadaPoljoprOsnovica=BigDecimal.ZERO;
				visaStopaPorez=BigDecimal.ZERO;
				nizaStopaPorez=BigDecimal.ZERO;
				naknadaPoljoprPorez=BigDecimal.ZERO;
			}
			if (porez.equals("OSLOBODJENO")) {
				oslobodjenoPdv=iznos;
				bezPravanaOdbitak=BigDecimal.ZERO;
				nijeObveznikPdv=BigDecimal.ZERO;
				visaStopaOsnovica=BigDecimal.ZERO;
				nizaStopaOsnovica=BigDecimal.ZERO;
				naknadaPoljoprOsnovica=BigDecimal.ZERO;
				visaStopaPorez=BigDecimal.ZERO;
				nizaStopaPorez=BigDecimal.ZERO;
				naknadaPoljoprPorez=BigDecimal.ZERO;
			}
			if (porez.equals("NIJE_OBVEZNIK")) {
				nijeObveznikPdv=iznos;
				oslobodjenoPdv=BigDecimal.ZERO;;
				bezPravanaOdbitak = BigDecimal.ZERO;
				visaStopaOsnovica=BigDecimal.ZERO;
				nizaStopaOsnovica=BigDecimal.ZERO;
				naknadaPoljoprOsnovica=BigDecimal.ZERO;
				visaStopaPorez=BigDecimal.ZERO;
				nizaStopaPorez=BigDecimal.ZERO;
				naknadaPoljoprPorez=BigDecimal.ZERO;
			}
			if (porez.equals("INO")) {
				visaStopaPorez=BigDecimal.ZERO;
				nizaStopaPorez=BigDecimal.ZERO;
				naknadaPoljoprPorez=BigDecimal.ZERO;
			}
		
		}
		// CARINA only renames the partner. EKSTERNI replaces the porez-based exemption values with
		// columns 27 and 28, and a null column defaults to zero.
		if (tipDokumenta.equals(TipDokumentConfig.get().TROSAK)) {
			if (podtipDokumenta.equals("CARINA")) {
				nazivKupca="CARINA";
			}
			if (podtipDokumenta.equals("EKSTERNI")) {
				bezPravanaOdbitak=(BigDecimal) (((Object[]) obj)[27]==null ? BigDecimal.ZERO : ((Object[]) obj)[27]);
				oslobodjenoPdv=(BigDecimal) (((Object[]) obj)[28]==null ? BigDecimal.ZERO : ((Object[]) obj)[28]);
				// doubleValue is compared, so 0.00 counts as zero whatever its scale. The whole
				// iznos is treated as non-taxpayer only when no bez-prava amount is present.
				if (porez.equals("NIJE_OBVEZNIK")  && bezPravanaOdbitak.doubleValue()==0)  {
					nijeObveznikPdv=iznos;
					visaStopaOsnovica=BigDecimal.ZERO;
					visaStopaPorez=BigDecimal.ZERO;
					nizaStopaOsnovica=BigDecimal.ZERO;
					nizaStopaPorez=BigDecimal.ZERO;
					naknadaPoljoprOsnovica=BigDecimal.ZERO;
					naknadaPoljoprPorez=BigDecimal.ZERO;	
				}
				// Each UVOZ flag in columns 23 to 25 independently clears the base and tax of one
				// rate; for example, only t2 set clears just the niza pair.
				if (t1Uvoz.equals("UVOZ")) {
					visaStopaOsnovica=BigDecimal.ZERO;
					visaStopaPorez=BigDecimal.ZERO;	
					
				}
				if (t2Uvoz.equals("UVOZ")) {
					nizaStopaOsnovica=BigDecimal.ZERO;
					nizaStopaPorez=BigDecimal.ZERO;	
					
				}
				if (t3Uvoz.equals("UVOZ")) {
					naknadaPoljoprOsnovica=BigDecimal.ZERO;
					naknadaPoljoprPorez=BigDecimal.ZERO;	
					
				}
			}
		}
		// For both note types, column 30 (compared case-insensitively) decides which exemption
		// bucket receives odobrenjeIznos, while the other buckets keep their earlier values. A
		// supplier with obveznik 0 overrides this by zeroing everything and putting odobrenjeIznos
		// into nijeObveznikPdv.
		if (tipDokumenta.equals(TipDokumentConfig.get().KNJIZNO_ODOBRENJE_DOBAVLJACA) || tipDokumenta.equals(TipDokumentConfig.get().KNJIZNO_ZADUZENJE_DOBAVLJACA)) {
			
								
				if (odobrenjeOslobodjenje.equalsIgnoreCase("bez_prava")) {
					bezPravanaOdbitak=odobrenjeIznos;
				}else if (odobrenjeOslobodjenje.equalsIgnoreCase("oslobodjeno")) {
					oslobodjenoPdv=odobrenjeIznos;
				}

				if (obveznik==0) {
					bezPravanaOdbitak=BigDecimal.ZERO;
					oslobodjenoPdv=BigDecimal.ZERO;
					nijeObveznikPdv=odobrenjeIznos;
					visaStopaOsnovica=BigDecimal.ZERO;
					visaStopaPorez=BigDecimal.ZERO;
					nizaStopaOsnovica=BigDecimal.ZERO;
					nizaStopaPorez=BigDecimal.ZERO;
					naknadaPoljoprOsnovica=BigDecimal.ZERO;
					naknadaPoljoprPorez=BigDecimal.ZERO;	
				}
				// Odobrenje notes reverse the sign of all nine amounts, e.g. obveznik 0 with
				// odobrenjeIznos 50 gives nijeObveznikPdv -50.
				if (tipDokumenta.equals(TipDokumentConfig.get().KNJIZNO_ODOBRENJE_DOBAVLJACA)) {
				
					bezPravanaOdbitak=bezPravanaOdbitak.negate();
					oslobodjenoPdv=oslobodjenoPdv.negate();
					nijeObveznikPdv=nijeObveznikPdv.negate();
					visaStopaOsnovica=visaStopaOsnovica.negate();
					visaStopaPorez=visaStopaPorez.negate();
					nizaStopaOsnovica=nizaStopaOsnovica.negate();
					nizaStopaPorez=nizaStopaPorez.negate();
					naknadaPoljoprOsnovica=naknadaPoljoprOsnovica.negate();
					naknadaPoljoprPorez=naknadaPoljoprPorez.negate();
				
			}
			
		}
				
		// Runs after the odobrenje negation, so a storno odobrenje flips back: 50 becomes -50 and
		// then 50 again.
		if (storno == 1) {
			visaStopaOsnovica = visaStopaOsnovica == null ? new BigDecimal(0.0): visaStopaOsnovica.negate(); 
			visaStopaPorez = visaStopaPorez == null ? new BigDecimal(0.0): visaStopaPorez.negate(); 
			nizaStopaOsnovica = nizaStopaOsnovica == null ? new BigDecimal(0.0): nizaStopaOsnovica.negate(); 
			nizaStopaPorez = nizaStopaPorez == null ? new BigDecimal(0.0): nizaStopaPorez.negate(); 
			naknadaPoljoprOsnovica = naknadaPoljoprOsnovica == null ? new BigDecimal(0.0): naknadaPoljoprOsnovica.negate(); 
			naknadaPoljoprPorez = naknadaPoljoprPorez == null ? new BigDecimal(0.0): naknadaPoljoprPorez.negate(); 
			
			bezPravanaOdbitak = bezPravanaOdbitak == null ? new BigDecimal(0.0): bezPravanaOdbitak.negate(); 
			oslobodjenoPdv = oslobodjenoPdv == null ? new BigDecimal(0.0): oslobodjenoPdv.negate(); 
			nijeObveznikPdv = nijeObveznikPdv == null ? new BigDecimal(0.0): nijeObveznikPdv.negate(); 
		}
		// pri_uvozu is 1 only for TROSAK rows of subtype CARINA.
		if (tipDokumenta.equals(TipDokumentConfig.get().TROSAK) && podtipDokumenta.equals("CARINA")) {
			uvozni =1;
		}else {
			uvozni=0;
		}
		// Inverts domaci: 1 gives 0, while 0 or the -1 default gives 1.
		if (strani==1) {
			strani=0;
		}else {
			strani=1;
		}
		// Picks one computed value by field name, and any unknown name falls through to null. f2,
		// f3 and f5 all return the same date, and f7 returns column 16 unchanged.
		if (fieldName.equals("f2"))
			return datum;
		if (fieldName.equals("f3"))
			return datum;
		if (fieldName.equals("f4"))
				return oznakaDokumenta;
		if (fieldName.equals("f5"))
			return datum;
		if (fieldName.equals("f6"))
			return nazivKupca;
		if (fieldName.equals("f7"))
			return (String)((Object[]) obj)[16];

		if (fieldName.equals("f8"))
			return iznos;
	    
	    
	    if (fieldName.equals("f9"))
	    	return nijeObveznikPdv;
	    
	    if (fieldName.equals("f10"))
	    	return visaStopaPorez;


		
		 if (fieldName.equals("f9"))
				 return nijeObveznikPdv;
		 if (fieldName.equals("f10"))
				return visaStopaPorez;
		if (fieldName.equals("f11"))
			return nizaStopaPorez;
		if (fieldName.equals("f12"))
			return naknadaPoljoprPorez;
		 

		// f13 to f15 are always zero decimals, and f16 is the integer 0.
		if (fieldName.equals("f13"))
			return new BigDecimal(0.0);
		if (fieldName.equals("f14"))
			return new BigDecimal(0.0);




		if (fieldName.equals("f15"))
			return new BigDecimal(0.0);
		if (fieldName.equals("f16"))
			return 0;
		// The description text depends on the document type; only KALKULACIJA includes the number.
		if (fieldName.equals("f17"))
			return getOpisDokumenta(tipDokumenta, String.valueOf(redniBroj));
		
		if (fieldName.equals("rj"))
			return rj;
		
		if (fieldName.equals("ogranak"))
			return ogranak;
		
		if (fieldName.equals("grupa"))
			return grupa;
		
		
		
		// Returns column 4 unchanged, so it can be null.
		if (fieldName.equals("sifra"))
			return (String)((Object[]) obj)[4];

		if (fieldName.equals("iznos"))
			return iznos;
		
		if (fieldName.equals("pri_uvozu"))
			return uvozni;
		
		if (fieldName.equals("strani"))
			return strani;	
		
		
		
		return null;
	}

	/**
	 * Prefixes "Kalkulacija " for KALKULACIJA and returns the number unchanged for the other five
	 * listed types; any other type gives "".
	 */
	private String getOznakaDokumenta(String tip, String oznaka) {
		String temp = "";
		if (tip.equals(TipDokumentConfig.get().KALKULACIJA))
			temp += "Kalkulacija " + oznaka;
		else if (tip.equals(TipDokumentConfig.get().KNJIZNO_ZADUZENJE_DOBAVLJACA))
			temp += oznaka;
		else if (tip.equals(TipDokumentConfig.get().KNJIZNO_ODOBRENJE_DOBAVLJACA))
			temp += oznaka;
		else if (tip.equals(TipDokumentConfig.get().TROSAK))
			temp += oznaka;
		else if (tip.equals(TipDokumentConfig.get().ZAPISNIK_OTPREMNICE))
			temp += oznaka;
		else if (tip.equals(TipDokumentConfig.get().RACUN_DOBAVLJACA))
			temp += oznaka;
		return temp;
	}

	/**
	 * Maps each listed type to fixed text, e.g. KALKULACIJA with number 7 gives "Po dokumentu 7".
	 * An unlisted type yields "".
	 */
	private String getOpisDokumenta(String tip, String oznaka) {
		String temp = "";
		if (tip.equals(TipDokumentConfig.get().KALKULACIJA))
			temp += "Po dokumentu " + oznaka;
		else if (tip.equals(TipDokumentConfig.get().KNJIZNO_ZADUZENJE_DOBAVLJACA))
			temp += "Zaduženje dobavljača" ;
		else if (tip.equals(TipDokumentConfig.get().KNJIZNO_ODOBRENJE_DOBAVLJACA))
			temp += "Odobrenje dobavljača" ;
		else if (tip.equals(TipDokumentConfig.get().TROSAK))
			temp += "Trošak ";
		else if (tip.equals(TipDokumentConfig.get().ZAPISNIK_OTPREMNICE))
			temp += "Naknadna faktura";
		else if (tip.equals(TipDokumentConfig.get().RACUN_DOBAVLJACA))
			temp += "Račun dobavljača";
		return temp;
	}


}

/*
 * Sums advance-payment rows of the three document types tested in accept, read from dok[1];
 * process adds the base amounts dok[8] and dok[9] to osnHi and osnLo and the tax amounts dok[11]
 * and dok[12] to tHi and tLo. The nested subclasses also require a given string in dok[7], and the
 * exempt one replaces process so that it sums only dok[20] into oslSP.
 */
package rs.evvinor.analitike.gui.porez.popdv.proc;

import rs.evvinor.globals.TipDokumentConfig;

public class SumAvansDat extends SummationGroup {
	
	@Override
	public boolean accept(Object[] dok) {
		String tipDoc = (String)dok[1];
		//uplate za dobavljace
		if(TipDokumentConfig.get().UPLATA_DAT_AVANS.equals(tipDoc) ||
		   TipDokumentConfig.get().UPLATA_DAT_AVANS_POVRACAJ.equals(tipDoc) ||
		   TipDokumentConfig.get().ZATVARANJE_AVANSOM_DOBAVLJAC.equals(tipDoc)){
			
			return true;
		}
		
		return false;
	}

	@Override
	public void process(Object[] dok) {
		String tipDoc = (String)dok[1];
		// Only UPLATA_DAT_AVANS adds; the refund and closing types that accept also lets through
		// are subtracted.
		if(TipDokumentConfig.get().UPLATA_DAT_AVANS.equals(tipDoc)){
			addOsnHi(bigDecimal(dok[8]));
			addOsnLo(bigDecimal(dok[9]));
			
			addTHi(bigDecimal(dok[11]));
			addTLo(bigDecimal(dok[12]));
		}else{
			//minus
			addOsnHi(bigDecimal(dok[8]).negate());
			addOsnLo(bigDecimal(dok[9]).negate());
			
			addTHi(bigDecimal(dok[11]).negate());
			addTLo(bigDecimal(dok[12]).negate());
		}
		
	}
	
	public static class DatAvansBezPrava extends SumAvansDat {

		@Override
		public boolean accept(Object[] dok) {
			// super.accept runs first, so a row must have one of the three types and dok[7] equal
			// to "BEZ_PRAVA".
			if(super.accept(dok) && "BEZ_PRAVA".equals(dok[7])){
				return true;
			}else{
				return false;
			}
		}
		
	}
	
	public static class DatAvansOslobodjeno extends SumAvansDat {

		@Override
		public boolean accept(Object[] dok) {
			if(super.accept(dok) && "OSLOBODJENO".equals(dok[7])){
				return true;
			}else{
				return false;
			}
		}
		
		@Override
		public void process(Object[] dok) {
			String tipDoc = (String)dok[1];
			if(TipDokumentConfig.get().UPLATA_DAT_AVANS.equals(tipDoc)){
				// The parent process is not called, so rows of this group never touch the base or
				// tax totals, only oslSP.
				addOslSP(bigDecimal(dok[20]));
			}else{
				addOslSP(bigDecimal(dok[20]).negate());
			}
		}
		
	}
	
	

}

/*
 * Abstract base for advance-payment rows of the three document types tested in accept; a concrete
 * group is chosen by the string in dok[18]. The base goes from dok[8] and dok[9] into osnHi and
 * osnLo, as in SumAvansDat, but the tax columns here are dok[10] and dok[11]. Every type except
 * UPLATA_PRIMLJEN_AVANS is subtracted. The two exempt subclasses keep these sums and also put
 * dok[7] into oslSP or oslBP.
 */
package rs.evvinor.analitike.gui.porez.popdv.proc;

import rs.evvinor.globals.TipDokumentConfig;

public abstract class SumAvansPrimljen extends SummationGroup {

	
	@Override
	public boolean accept(Object[] dok) {
		String tipDoc = (String)dok[1];
		//uplate od kupaca
		if(TipDokumentConfig.get().UPLATA_PRIMLJEN_AVANS.equals(tipDoc) ||
		   TipDokumentConfig.get().UPLATA_PRIMLJEN_AVANS_POVRACAJ.equals(tipDoc) ||
		   TipDokumentConfig.get().ZATVARANJE_AVANSOM_KUPAC.equals(tipDoc)){
			
			return true;
		}
		
		return false;
	}

	@Override
	public void process(Object[] dok) {
		String tipDoc = (String)dok[1];
		if(TipDokumentConfig.get().UPLATA_PRIMLJEN_AVANS.equals(tipDoc)){
			addOsnHi(bigDecimal(dok[8]));
			addOsnLo(bigDecimal(dok[9]));
			
			addTHi(bigDecimal(dok[10]));
			addTLo(bigDecimal(dok[11]));
		}else{
			//minus
			addOsnHi(bigDecimal(dok[8]).negate());
			addOsnLo(bigDecimal(dok[9]).negate());
			
			addTHi(bigDecimal(dok[10]).negate());
			addTLo(bigDecimal(dok[11]).negate());
		}
	}

	public static class SaPorezom extends SumAvansPrimljen {

		@Override
		public boolean accept(Object[] dok) {
			// "SA_PDV", "SA_PRAVOM" and "BEZ_PRAVA" in dok[18] pick one of the three subclasses,
			// so a row reaches at most one of them.
			if(super.accept(dok) && "SA_PDV".equals(dok[18])){
				return true;
			}
			return false;
		}
		
	}
	
	public static class OslobodjenoSaPravom extends SumAvansPrimljen {

		@Override
		public boolean accept(Object[] dok) {
			if(super.accept(dok) && "SA_PRAVOM".equals(dok[18])){
				return true;
			}
			return false;
		}
		
		@Override
		public void process(Object[] dok) {
			// super.process runs first, so one row feeds both the base and tax totals and oslSP;
			// with dok[8]=100 and dok[7]=100, getOsn grows by 200.
			super.process(dok);
			if(TipDokumentConfig.get().UPLATA_PRIMLJEN_AVANS.equals(dok[1])){
				addOslSP(bigDecimal(dok[7]));
			}else{
				//minus
				addOslSP(bigDecimal(dok[7]).negate());
			}
		}
		
	}
	
	public static class OslobodjenoBezPrava extends SumAvansPrimljen {

		@Override
		public boolean accept(Object[] dok) {
			if(super.accept(dok) && "BEZ_PRAVA".equals(dok[18])){
				return true;
			}
			return false;
		}
		
		@Override
		public void process(Object[] dok) {
			// Same order as in OslobodjenoSaPravom, but dok[7] goes to oslBP.
			super.process(dok);
			if(TipDokumentConfig.get().UPLATA_PRIMLJEN_AVANS.equals(dok[1])){
				addOslBP(bigDecimal(dok[7]));
			}else{
				//minus
				addOslBP(bigDecimal(dok[7]).negate());
			}
		}
		
	}
}

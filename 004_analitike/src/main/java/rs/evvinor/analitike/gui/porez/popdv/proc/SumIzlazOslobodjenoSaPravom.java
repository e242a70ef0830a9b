/*
 * Sums exempt output rows that fall into the SA_PRAVOM category. accept reads the category from
 * dok[26] for the two note types and from the flags dok[6] and dok[7] for all other rows. process
 * keeps the signed base and tax sums of SummationGroupIzlaz and adds dok[20] to oslSP. The nested
 * subclasses split accepted rows by the flags dok[17] and dok[15].
 */
package rs.evvinor.analitike.gui.porez.popdv.proc;

import rs.evvinor.globals.TipDokumentConfig;

public class SumIzlazOslobodjenoSaPravom extends SummationGroupIzlaz {

	
	@Override
	public boolean accept(Object[] dok) {
		boolean oslobodjeno;
		boolean saPravom;
		
		String tipDokumenta = (String)dok[1];
		boolean odobrenje = TipDokumentConfig.get().KNJIZNO_ODOBRENJE_KUPCA_STAVKA.equals(tipDokumenta);
		boolean zaduzenje = TipDokumentConfig.get().KNJIZNO_ZADUZENJE_KUPCA_STAVKA.equals(tipDokumenta);
		
		// For notes, "SA_PRAVOM" in dok[26] passes both tests, "SA_PDV" fails the exempt test, and
		// null fails the SA_PRAVOM test.
		if(zaduzenje || odobrenje){
			oslobodjeno = !"SA_PDV".equals(dok[26]);
			saPravom = "SA_PRAVOM".equals(dok[26]);
		}else{
			oslobodjeno = !asBool(dok[6]);
			saPravom = asBool(dok[7]);
		}
		
		if(oslobodjeno && saPravom){
			return true;
		}
		return false;
	}
	
	@Override
	public void process(Object[] dok) {
		
		super.process(dok);
		
		String tipDokumenta = (String)dok[1];
				
		// The sign of dok[20] is negative when dok[5] is 1 or the row is
		// KNJIZNO_ODOBRENJE_KUPCA_STAVKA, e.g. dok[5]=0 on an odobrenje gives -dok[20].
		if(!asBool(dok[5]) && !TipDokumentConfig.get().KNJIZNO_ODOBRENJE_KUPCA_STAVKA.equals(tipDokumenta)){
			// uvecavamo sabiramo
			addOslSP(bigDecimal(dok[20]));
		}else{
			// umanjujemo
			addOslSP(bigDecimal(dok[20]).negate());
		}
		
	}

	public static class Inostranstvo extends SumIzlazOslobodjenoSaPravom {
		@Override
		public boolean accept(Object[] dok) {	
			// dok[17] not 1 selects Inostranstvo; with dok[17]=1, dok[15] picks Kosovo (not 1) or
			// Ostalo (1), so each accepted row reaches exactly one of the three.
			if(super.accept(dok)){
				if(!asBool(dok[17])){
					return true;
				}else{
					return false;
				}
			}else{
				return false;
			}
		}
	}
	
	public static class Kosovo extends SumIzlazOslobodjenoSaPravom {
		@Override
		public boolean accept(Object[] dok) {	
			if(super.accept(dok)){
				if(asBool(dok[17]) && !asBool(dok[15])){
					return true;
				}else{
					return false;
				}
			}else{
				return false;
			}
		}
	}
	
	public static class Ostalo extends SumIzlazOslobodjenoSaPravom {
		@Override
		public boolean accept(Object[] dok) {	
			if(super.accept(dok)){
				if(asBool(dok[17]) && asBool(dok[15])){
					return true;
				}else{
					return false;
				}
			}else{
				return false;
			}
		}
	}
}

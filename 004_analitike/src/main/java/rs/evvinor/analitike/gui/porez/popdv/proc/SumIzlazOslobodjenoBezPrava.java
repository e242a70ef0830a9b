package rs.evvinor.analitike.gui.porez.popdv.proc;

import rs.evvinor.globals.TipDokumentConfig;

public class SumIzlazOslobodjenoBezPrava extends SummationGroupIzlaz {

	@Override
	public boolean accept(Object[] dok) {
		
		boolean oslobodjeno;
		boolean bezPrava;
		String tipDokumenta = (String)dok[1];
		
		// Debit and credit notes take the category from the dok[26] string; other rows use the
		// flags dok[6] and dok[7], both unset for notes.
		if(TipDokumentConfig.get().KNJIZNO_ODOBRENJE_KUPCA_STAVKA.equals(tipDokumenta) || TipDokumentConfig.get().KNJIZNO_ZADUZENJE_KUPCA_STAVKA.equals(tipDokumenta)){
			oslobodjeno = !("SA_PDV".equals(dok[26]));
			bezPrava = "BEZ_PRAVA".equals(dok[26]);
		}else{
			oslobodjeno = !asBool(dok[6]);
			bezPrava = !asBool(dok[7]);
		}
		
		if(oslobodjeno && bezPrava){
			return true;
		}
		return false;
	}
	
	@Override
	public void process(Object[] dok) {
		
		super.process(dok);
		
		String tipDokumenta = (String)dok[1];
		
		if(!asBool(dok[5]) && !TipDokumentConfig.get().KNJIZNO_ODOBRENJE_KUPCA_STAVKA.equals(tipDokumenta)){
			// uvecavamo sabiramo
			addOslBP(bigDecimal(dok[20]));
		}else{
			// umanjujemo
			addOslBP(bigDecimal(dok[20]).negate());
		}
		

	}

}

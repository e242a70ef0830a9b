/*
 * Output groups for taxed rows. The outer class takes non-note rows whose dok[6] flag is 1 and
 * inherits the signed sums of SummationGroupIzlaz. The nested groups cover FAKTURA rows with the
 * subtype "TRENUTNA_SITUACIJA" in dok[2], and the KNJIZNO_ODOBRENJE_KUPCA_STAVKA and
 * KNJIZNO_ZADUZENJE_KUPCA_STAVKA rows with "SA_PDV" in dok[26]. The note groups differ in how they
 * pick the sign: fixed negative, by dok[5], or by note type.
 */
package rs.evvinor.analitike.gui.porez.popdv.proc;

import java.math.BigDecimal;

import rs.evvinor.globals.TipDokumentConfig;

public class SumIzlazSaPorezom extends SummationGroupIzlaz {

	
	@Override
	public boolean accept(Object[] dok) {

		boolean zaduzenje = TipDokumentConfig.get().KNJIZNO_ZADUZENJE_KUPCA_STAVKA.equals(dok[1]);
		boolean odobrenje = TipDokumentConfig.get().KNJIZNO_ODOBRENJE_KUPCA_STAVKA.equals(dok[1]);
		
		// Both note types are always rejected here; they are counted only by the nested note
		// groups.
		if(!zaduzenje && !odobrenje){
			boolean saPdv = asBool(dok[6]);
			return saPdv;
		}else{
			return false;
		}
		
	}
	
	public static class SumIzlazGradjevina extends SummationGroupIzlaz {
		@Override
		public boolean accept(Object[] dok) {
			String tip = (String)dok[1];
			String podTip = (String)dok[2];
			if(TipDokumentConfig.get().FAKTURA.equals(tip)  && "TRENUTNA_SITUACIJA".equals(podTip))
				return true;
			return false;
		}
		
		@Override
		public void process(Object[] dok) {
			// osnLo and the t fields come from the inherited sums; osnHi adds dok[20] instead of
			// dok[8].
			BigDecimal osnHi = getOsnHi();
			// The snapshot must be taken before super.process: with osnHi at 50, dok[8]=100 and
			// dok[20]=30, the result is 80, not 180; the dok[5] sign still applies to osnLo and
			// the tax sums, but dok[20] is always added.
			super.process(dok);
			
			//dok[20] cena rada kod gradjevine
			setOsnHi(osnHi.add(bigDecimal(dok[20])));
		}
	}
	
	public static class SumIzlazSaPdvOdobrenje extends SummationGroupIzlaz {
		
		@Override
		public boolean accept(Object[] dok) {
			
			boolean odobrenje = TipDokumentConfig.get().KNJIZNO_ODOBRENJE_KUPCA_STAVKA.equals(dok[1]);
			
			if(odobrenje && "SA_PDV".equals(dok[26])){
				return true;
			}else{
				return false;
			}
			
		}
		
		public void process(Object[] dok) {
			// Every accepted row is an odobrenje, so all four amounts are subtracted regardless of
			// dok[5].
			addOsnHi(bigDecimal(dok[8]).negate());
			addOsnLo(bigDecimal(dok[9]).negate());
			
			addTHi(bigDecimal(dok[10]).negate());
			addTLo(bigDecimal(dok[11]).negate());
		}
	}
	
	/**
	 * Inherits process, so here the sign comes from dok[5], not from the note type.
	 */
	public static class SumIzlazSaPdvZaduzenje extends SummationGroupIzlaz {
		
		@Override
		public boolean accept(Object[] dok) {
			
			boolean zaduzenje = TipDokumentConfig.get().KNJIZNO_ZADUZENJE_KUPCA_STAVKA.equals(dok[1]);
			
			if(zaduzenje && "SA_PDV".equals(dok[26])){
				return true;
			}else{
				return false;
			}
			
		}
	}
	
	public static class SumIzlazZaduzenjeOdobrenje extends SummationGroupIzlaz {
		
		@Override
		public boolean accept(Object[] dok) {
			
			boolean zaduzenje = TipDokumentConfig.get().KNJIZNO_ZADUZENJE_KUPCA_STAVKA.equals(dok[1]);
			boolean odobrenje = TipDokumentConfig.get().KNJIZNO_ODOBRENJE_KUPCA_STAVKA.equals(dok[1]);
			
			// A row is accepted only when it is one of the two note types and also has "SA_PDV" in
			// dok[26].
			if((!zaduzenje && !odobrenje) || !("SA_PDV".equals(dok[26]))){
				return false;
			}else{
				return true;
			}
		}
		
		@Override
		public void process(Object[] dok) {		
			boolean zaduzenje = TipDokumentConfig.get().KNJIZNO_ZADUZENJE_KUPCA_STAVKA.equals(dok[1]);
					
			// dok[5] is ignored: a zaduzenje adds and an odobrenje subtracts.
			if(zaduzenje ){
				addOsnHi(bigDecimal(dok[8]));
				addOsnLo(bigDecimal(dok[9]));
				
				addTHi(bigDecimal(dok[10]));
				addTLo(bigDecimal(dok[11]));
			}else{
				addOsnHi(bigDecimal(dok[8]).negate());
				addOsnLo(bigDecimal(dok[9]).negate());
				
				addTHi(bigDecimal(dok[10]).negate());
				addTLo(bigDecimal(dok[11]).negate());
			}
		}
	}

}

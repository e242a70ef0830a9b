/*
 * Default process for output groups: it adds dok[8] and dok[9] to osnHi and osnLo and dok[10] and
 * dok[11] to tHi and tLo, subtracting all four when the dok[5] flag is 1.
 */
package rs.evvinor.analitike.gui.porez.popdv.proc;

public abstract class SummationGroupIzlaz extends SummationGroup {

	@Override
	public void process(Object[] dok) {
		if(!asBool(dok[5])){
			//uvecavamo sabiramo
			addOsnHi(bigDecimal(dok[8]));
			addOsnLo(bigDecimal(dok[9]));
			
			addTHi(bigDecimal(dok[10]));
			addTLo(bigDecimal(dok[11]));
		}else{
			//umanjujemo
			addOsnHi(bigDecimal(dok[8]).negate());
			addOsnLo(bigDecimal(dok[9]).negate());
			
			addTHi(bigDecimal(dok[10]).negate());
			addTLo(bigDecimal(dok[11]).negate());
		}
	}

}

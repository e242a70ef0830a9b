/*
 * Accepts any row with both dok[10] and dok[13] set, adds dok[10] to osnHi and dok[13] to tLo, and
 * subtracts both when dok[5] is 1.
 */
package rs.evvinor.analitike.gui.porez.popdv.proc;

public class SumUlazPoljoprivrednici extends SummationGroup {

	
	@Override
	public boolean accept(Object[] dok) {
		if(dok[10] != null && dok[13] != null){
			return true;
		}
		return false;
	}

	@Override
	public void process(Object[] dok) {
		if(!asBool(dok[5])){
			addOsnHi(bigDecimal(dok[10]));
			addTLo(bigDecimal(dok[13]));
		}else{
			addOsnHi(bigDecimal(dok[10]).negate());
			addTLo(bigDecimal(dok[13]).negate());
		}
		
	}
		
	
}

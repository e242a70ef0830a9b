/*
 * Holds six running BigDecimal totals, all starting at zero, that subclasses fill through the add
 * methods. Subclasses decide which rows belong in accept and what each row adds in process.
 * process does not re-check accept, so a caller must test each row with accept before passing it
 * on. getTotal and getOsn report the totals, and add merges two groups into a new one.
 */
package rs.evvinor.analitike.gui.porez.popdv.proc;

import java.math.BigDecimal;

import rs.evvinor.reports.engine.standard.PzBeanDataSourceAdapter;

public abstract class SummationGroup {

	private PzBeanDataSourceAdapter adapter;
	
	private BigDecimal osnLo = BigDecimal.ZERO ;
	private BigDecimal osnHi = BigDecimal.ZERO ;
	
	private BigDecimal tLo = BigDecimal.ZERO ;
	private BigDecimal tHi = BigDecimal.ZERO ; 		
	
	private BigDecimal oslSP = BigDecimal.ZERO ; 	//sa pravom
	private BigDecimal oslBP = BigDecimal.ZERO ; 	//bez prava
	
	
	public BigDecimal getOsnLo() {
		return osnLo;
	}
	
	public void setOsnLo(BigDecimal osnLo) {
		this.osnLo = osnLo;
	}
	public BigDecimal getOsnHi() {
		return osnHi;
	}
	public void setOsnHi(BigDecimal osnHi) {
		this.osnHi = osnHi;
	}
	public BigDecimal gettLo() {
		return tLo;
	}
	public void settLo(BigDecimal tLo) {
		this.tLo = tLo;
	}
	public BigDecimal gettHi() {
		return tHi;
	}
	public void settHi(BigDecimal tHi) {
		this.tHi = tHi;
	}
	
	
	public BigDecimal getOslBP() {
		return oslBP;
	}

	public void setOslBP(BigDecimal oslBP) {
		this.oslBP = oslBP;
	}

	public BigDecimal getOslSP() {
		return oslSP;
	}

	public void setOslSP(BigDecimal oslSP) {
		this.oslSP = oslSP;
	}
	
	public void addOsnLo(BigDecimal v){
		osnLo = osnLo.add(v);
	}
	
	public void addOsnHi(BigDecimal v){
		osnHi = osnHi.add(v);
	}
	
	public void addTLo(BigDecimal v){
		tLo = tLo.add(v);
	}
	
	public void addTHi(BigDecimal v){
		tHi = tHi.add(v);
	}

	public PzBeanDataSourceAdapter getAdapter() {
		return adapter;
	}
	
	
	public void addOslBP(BigDecimal v){
		oslBP = oslBP.add(v);
	}
	
	public void addOslSP(BigDecimal v){
		oslSP = oslSP.add(v);
	}
	
	
	/**
	 * getTotal counts all six totals and getOsn leaves out tHi and tLo; with oslBP 10, osnHi 100,
	 * osnLo 20, tHi 20 and tLo 2, getTotal gives 152 and getOsn gives 130.
	 */
	public BigDecimal getTotal(){
		return oslBP.add(oslSP).add(osnHi).add(osnLo).add(tHi).add(tLo);
	}
	
	public BigDecimal getOsn(){
		return oslBP.add(oslSP).add(osnHi).add(osnLo);
	}
	
	public abstract boolean accept(Object[] dok);
	public abstract void process(Object[] dok);
	
	/**
	 * A null column adds zero; any value that is not a BigDecimal throws ClassCastException.
	 */
	protected BigDecimal bigDecimal(Object v){
		return v != null ? (BigDecimal)v : BigDecimal.ZERO;
	}
	
	/**
	 * Only Integer 1 counts as true; null and other integers are false, and a non-Integer value
	 * throws ClassCastException.
	 */
	protected boolean asBool(Object v){
		if(v == null){
			return false;
		}else{
			return ((Integer)v).equals(new Integer(1));
		}
		
	}
	
	/**
	 * Neither operand changes; the result is a new group whose accept rejects every row and whose
	 * process does nothing, so it only carries the sums, e.g. osnHi 100 plus 40 gives 140.
	 */
	public SummationGroup add(SummationGroup g){
		SummationGroup g1 = new SummationGroup() {
			@Override
			public void process(Object[] dok) {

			}

			@Override
			public boolean accept(Object[] dok) {
				return false;
			}
		};
		
		g1.setOslBP(g.getOslBP().add(getOslBP()));
		g1.setOslSP(g.getOslSP().add(getOslSP()));
		g1.setOsnHi(g.getOsnHi().add(getOsnHi()));
		g1.setOsnLo(g.getOsnLo().add(getOsnLo()));
		g1.settHi(g.gettHi().add(gettHi()));
		g1.settLo(g.gettLo().add(gettLo()));
		
		return g1;
				
	}
	

}

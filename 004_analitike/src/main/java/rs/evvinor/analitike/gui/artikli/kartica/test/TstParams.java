/*
 * Holds four quantities and an item count with getters and setters, plus the PASSED and FAILED
 * markers that TestConsole.addText searches for to colour lines green or red.
 */
package rs.evvinor.analitike.gui.artikli.kartica.test;

public class TstParams {

	/**
	 * Both markers are matched as substrings anywhere in a line, so any text containing them is
	 * coloured.
	 */
	public static final String passed = "PASSED";
	public static final String failed = "FAILED"; 
	
	Double kolicina = 0.;
	/**
	 * The constructor does not set this field, so it stays 0.0 until setKolicinaPoPocetnomStanju
	 * is called.
	 */
	Double kolicinaPoPocetnomStanju = 0.;
	Double krajnjiSaldo = 0.;
	Double kolicinaIzlaza = 0.;
	int brojStavkiNaKartici = 0;

	/**
	 * The arguments are boxed Doubles, so null can be passed, and it replaces the 0.0 defaults.
	 */
	public TstParams(Double kolicina, Double krajnjiSaldo, Double kolicinaIzlaza, int brojStavkiNaKartici) {
		super();

		this.kolicina = kolicina;
		this.krajnjiSaldo = krajnjiSaldo;
		this.kolicinaIzlaza = kolicinaIzlaza;
		this.brojStavkiNaKartici = brojStavkiNaKartici;
	}

	public Double getKolicina() {
		return kolicina;
	}

	public void setKolicina(Double kolicina) {
		this.kolicina = kolicina;
	}

	public Double getKolicinaPoPocetnomStanju() {
		return kolicinaPoPocetnomStanju;
	}

	public void setKolicinaPoPocetnomStanju(Double kolicinaPoPocetnomStanju) {
		this.kolicinaPoPocetnomStanju = kolicinaPoPocetnomStanju;
	}

	public Double getKrajnjiSaldo() {
		return krajnjiSaldo;
	}

	public void setKrajnjiSaldo(Double krajnjiSaldo) {
		this.krajnjiSaldo = krajnjiSaldo;
	}

	public Double getKolicinaIzlaza() {
		return kolicinaIzlaza;
	}

	public void setKolicinaIzlaza(Double kolicinaIzlaza) {
		this.kolicinaIzlaza = kolicinaIzlaza;
	}

	public int getBrojStavkiNaKartici() {
		return brojStavkiNaKartici;
	}

	public void setBrojStavkiNaKartici(int brojStavkiNaKartici) {
		this.brojStavkiNaKartici = brojStavkiNaKartici;
	}

}

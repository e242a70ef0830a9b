package rs.evvinor.prostoKnjigovodstvo.engine.izvod;

import java.sql.Date;
import java.util.ArrayList;
import java.util.List;

/**
 * A bank statement read from a file: the firm's account, the statement's number and date, and its
 * transactions.
 */
public class IzvodBanke {

	private String brRacuna;
	private String broj;
	private Date datum;
	private final List<TransakcijaIzvodaBanke> transakcije = new ArrayList<TransakcijaIzvodaBanke>();

	public void addTransakcija(TransakcijaIzvodaBanke t) {
		t.setIzvod(this);
		transakcije.add(t);
	}

	public List<TransakcijaIzvodaBanke> getTransakcije() {
		return transakcije;
	}

	public String getBrRacuna() {
		return brRacuna;
	}

	public void setBrRacuna(String brRacuna) {
		this.brRacuna = brRacuna;
	}

	public String getBroj() {
		return broj;
	}

	public void setBroj(String broj) {
		this.broj = broj;
	}

	public Date getDatum() {
		return datum;
	}

	public void setDatum(Date datum) {
		this.datum = datum;
	}
}

package rs.evvinor.db.entity;


import javax.persistence.Column;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;

/**
 * A bank statement, in table opstidokument (str1: account, dbl1/dbl2: in and out).
 */
@Entity
@DiscriminatorValue("IZVOD_BANKE")
public class Izvodbanke extends Opstidokument {

	private static final long serialVersionUID = 1L;

	@Column(name = "str1")
	private String brRacuna;

	@Column(name = "dbl2")
	private Double izlaz;

	@Column(name = "dbl1")
	private Double ulaz;

	public Izvodbanke() {
	}

	public String getBrRacuna() {
		return brRacuna;
	}

	public void setBrRacuna(String brRacuna) {
		this.brRacuna = brRacuna;
	}

	public Double getIzlaz() {
		return izlaz;
	}

	public void setIzlaz(Double izlaz) {
		this.izlaz = izlaz;
	}

	public Double getUlaz() {
		return ulaz;
	}

	public void setUlaz(Double ulaz) {
		this.ulaz = ulaz;
	}

	/** Ulaz and Izlaz are columns 2 and 3, which the statements' totals add up. */
	@Override
	public Object[] getValues() {
		return new Object[] { getOznDokumenta(), getDatum(), ulaz, izlaz, getUserPoc() == null ? null : getUserPoc().getPzusername() };
	}

	@Override
	public String[] getColumnNames() {
		return new String[] { "Broj izvoda", "Datum", "Ulaz", "Izlaz", "Korisnik" };
	}
}

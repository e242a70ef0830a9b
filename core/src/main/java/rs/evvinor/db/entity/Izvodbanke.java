package rs.evvinor.db.entity;

import java.math.BigDecimal;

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
	private BigDecimal izlaz;

	@Column(name = "dbl1")
	private BigDecimal ulaz;

	public Izvodbanke() {
	}

	public String getBrRacuna() {
		return brRacuna;
	}

	public void setBrRacuna(String brRacuna) {
		this.brRacuna = brRacuna;
	}

	public BigDecimal getIzlaz() {
		return izlaz;
	}

	public void setIzlaz(BigDecimal izlaz) {
		this.izlaz = izlaz;
	}

	public BigDecimal getUlaz() {
		return ulaz;
	}

	public void setUlaz(BigDecimal ulaz) {
		this.ulaz = ulaz;
	}
}

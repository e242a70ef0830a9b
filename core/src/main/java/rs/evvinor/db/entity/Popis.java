package rs.evvinor.db.entity;

import java.math.BigDecimal;

import javax.persistence.Column;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;

/**
 * A stock count, in table opstidokument (dbl1..dbl3: value, shortage, surplus).
 */
@Entity
@DiscriminatorValue("POPIS")
public class Popis extends Opstidokument {

	private static final long serialVersionUID = 1L;

	@Column(name = "dbl1")
	private BigDecimal manjak;

	@Column(name = "dbl2")
	private BigDecimal visak;

	@Column(name = "dbl3")
	private BigDecimal vrednostPopisa;

	public Popis() {
	}

	public BigDecimal getManjak() {
		return manjak;
	}

	public void setManjak(BigDecimal manjak) {
		this.manjak = manjak;
	}

	public BigDecimal getVisak() {
		return visak;
	}

	public void setVisak(BigDecimal visak) {
		this.visak = visak;
	}

	public BigDecimal getVrednostPopisa() {
		return vrednostPopisa;
	}

	public void setVrednostPopisa(BigDecimal vrednostPopisa) {
		this.vrednostPopisa = vrednostPopisa;
	}
}

package rs.evvinor.db.entity;

import java.math.BigDecimal;

import javax.persistence.Column;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;

/**
 * An item of a set assembly, in table artikalopstidokument.
 */
@Entity
@DiscriminatorValue("Stavkagarniture")
public class Stavkagarniture extends Artikalopstidokument {

	private static final long serialVersionUID = 1L;

	@Column(name = "celina")
	private Integer celina;

	@Column(name = "koeficijent")
	private BigDecimal koeficijent;

	public Stavkagarniture() {
	}

	public Integer getCelina() {
		return celina;
	}

	public void setCelina(Integer celina) {
		this.celina = celina;
	}

	public BigDecimal getKoeficijent() {
		return koeficijent;
	}

	public void setKoeficijent(BigDecimal koeficijent) {
		this.koeficijent = koeficijent;
	}

	public void setKoeficijent(double koeficijent) {
		this.koeficijent = BigDecimal.valueOf(koeficijent);
	}
}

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

	/** In the stock journal the set comes in (U) and its parts go out (I), by their quantities. */
	@Override
	public Object[] getArtikalDokumentValues() {
		Object[] v = super.getArtikalDokumentValues();
		v[4] = getKolicina();
		v[6] = celina != null && celina == 1 ? "U" : "I";
		return v;
	}
}

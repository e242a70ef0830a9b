/*
 * Maps a cost of a receipt, kept among the Kalkulacija rows under discriminator TROSAK, adding
 * three amounts and a link to the calculation it belongs to. The TIP_ constants are the subtype
 * codes that tell the three kinds of cost apart.
 */
package rs.evvinor.db.entity;

import java.math.BigDecimal;

import javax.persistence.Column;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;

/**
 * A cost of a receipt (internal, external, customs), in table kalkulacija.
 */
@Entity
@DiscriminatorValue("TROSAK")
public class Trosak extends Kalkulacija {

	private static final long serialVersionUID = 1L;

	/**
	 * The three amounts are stored exactly as set; the entity does no arithmetic on them, so any
	 * relation between them is kept by the code that writes them.
	 */
	@Column(name = "bezprava")
	private BigDecimal bezPrava;

	@Column(name = "oslobodjeno")
	private BigDecimal oslobodjeno;

	@Column(name = "osnovica")
	private BigDecimal osnovica;

	/**
	 * Joins on the other document's iddok column, not on whatever its identifier mapping is, so
	 * idkalkulacija must hold that document's iddok; a cost is itself a Kalkulacija that points at
	 * its parent calculation.
	 */
	@ManyToOne
	@JoinColumn(name = "idkalkulacija", referencedColumnName = "iddok")
	private Kalkulacija kalkulacija;

	public Trosak() {
	}

	public BigDecimal getBezPrava() {
		return bezPrava;
	}

	public void setBezPrava(BigDecimal bezPrava) {
		this.bezPrava = bezPrava;
	}

	public BigDecimal getOslobodjeno() {
		return oslobodjeno;
	}

	public void setOslobodjeno(BigDecimal oslobodjeno) {
		this.oslobodjeno = oslobodjeno;
	}

	public BigDecimal getOsnovica() {
		return osnovica;
	}

	public void setOsnovica(BigDecimal osnovica) {
		this.osnovica = osnovica;
	}

	public Kalkulacija getKalkulacija() {
		return kalkulacija;
	}

	public void setKalkulacija(Kalkulacija kalkulacija) {
		this.kalkulacija = kalkulacija;
	}


	/** Kinds of cost (podTip): internal, external (a supplier's invoice) and customs. */
	public static final String TIP_INTERNI = "INTERNI";
	/**
	 * The codes are compared as exact strings, so a stored subtype must match them letter for
	 * letter, including case.
	 */
	public static final String TIP_EKSTERNI = "EKSTERNI";
	public static final String TIP_CARINA = "CARINA";
}

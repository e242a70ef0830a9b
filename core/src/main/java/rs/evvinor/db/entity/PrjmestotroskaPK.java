/*
 * Embeddable two-part key for Prjmestotroska that maps columns oznprj and oznmtroska. equals and
 * hashCode use both parts, so the persistence layer and hash collections treat keys with equal
 * marks as the same row.
 */
package rs.evvinor.db.entity;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Column;
import javax.persistence.Embeddable;

/**
 * Key of Prjmestotroska: unit and cost centre.
 */
@Embeddable
public class PrjmestotroskaPK implements Serializable {

	private static final long serialVersionUID = 1L;

	@Column(name = "oznprj")
	private String oznPrj;

	@Column(name = "oznmtroska")
	private String oznMTroska;

	/**
	 * JPA uses this constructor to build the key when loading, and it leaves both parts null.
	 */
	public PrjmestotroskaPK() {
	}

	public PrjmestotroskaPK(String oznPrj, String oznMTroska) {
		this.oznPrj = oznPrj;
		this.oznMTroska = oznMTroska;
	}

	public String getOznPrj() {
		return oznPrj;
	}

	public void setOznPrj(String oznPrj) {
		this.oznPrj = oznPrj;
	}

	public String getOznMTroska() {
		return oznMTroska;
	}

	public void setOznMTroska(String oznMTroska) {
		this.oznMTroska = oznMTroska;
	}

	@Override
	public boolean equals(Object o) {
		// Checking for the same object first is only a shortcut, since the field comparison below
		// gives the same result.
		if (this == o)
			return true;
		if (!(o instanceof PrjmestotroskaPK))
			return false;
		PrjmestotroskaPK other = (PrjmestotroskaPK) o;
		// Objects.equals treats two nulls as equal, so two keys whose parts are both null compare
		// equal.
		return Objects.equals(oznPrj, other.oznPrj) && Objects.equals(oznMTroska, other.oznMTroska);
	}

	@Override
	public int hashCode() {
		return Objects.hash(oznPrj, oznMTroska);
	}
}

/*
 * Composite key embedded in Konto; because the persistence context tells entities apart by key,
 * equals and hashCode are both defined over the two columns.
 */
package rs.evvinor.db.entity;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Column;
import javax.persistence.Embeddable;

/**
 * Key of Konto: account and its analytics.
 */
@Embeddable
public class KontoPK implements Serializable {

	private static final long serialVersionUID = 1L;

	@Column(name = "oznkonto")
	private String oznKonto;

	@Column(name = "analitika")
	private String analitika;

	public KontoPK() {
	}

	public KontoPK(String oznKonto, String analitika) {
		this.oznKonto = oznKonto;
		this.analitika = analitika;
	}

	public String getOznKonto() {
		return oznKonto;
	}

	public void setOznKonto(String oznKonto) {
		this.oznKonto = oznKonto;
	}

	public String getAnalitika() {
		return analitika;
	}

	public void setAnalitika(String analitika) {
		this.analitika = analitika;
	}

	/**
	 * Null-safe on both fields through Objects.equals, so two keys with the same oznKonto and a
	 * null analitika are equal; instanceof also accepts subclasses.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (!(o instanceof KontoPK))
			return false;
		KontoPK other = (KontoPK) o;
		return Objects.equals(oznKonto, other.oznKonto) && Objects.equals(analitika, other.analitika);
	}

	/**
	 * Hashes the same two fields that equals compares, so equal keys always hash alike.
	 */
	@Override
	public int hashCode() {
		return Objects.hash(oznKonto, analitika);
	}
}

/*
 * Holds the key of a stock row, product plus the unit's branch and code, with null-safe value
 * equality over all three.
 */
package rs.evvinor.db.entity;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Column;
import javax.persistence.Embeddable;

/**
 * Key of Stanje: unit code, product code and the unit's branch.
 */
@Embeddable
public class StanjePK implements Serializable {

	private static final long serialVersionUID = 1L;

	@Column(name = "oznrj")
	private String oznRj;

	@Column(name = "sfrproizvod")
	private String sfrProizvod;

	@Column(name = "oznogranak")
	private String oznOgranak;

	public StanjePK() {
	}

	/** The key of an article's stock in that unit. */
	public StanjePK(String sfrProizvod, Radnajedinica rj) {
		// Both unit parts are copied from rj's own key, so rj and its id must be non-null; the
		// product code is taken as given.
		this.sfrProizvod = sfrProizvod;
		this.oznRj = rj.getId().getOznRj();
		this.oznOgranak = rj.getId().getOznOgranak();
	}

	/**
	 * Arguments run product, branch, unit, unlike the field order of unit, product, branch.
	 */
	public StanjePK(String sfrProizvod, String oznOgranak, String oznRj) {
		this.sfrProizvod = sfrProizvod;
		this.oznOgranak = oznOgranak;
		this.oznRj = oznRj;
	}

	public String getOznRj() {
		return oznRj;
	}

	public void setOznRj(String oznRj) {
		this.oznRj = oznRj;
	}

	public String getSfrProizvod() {
		return sfrProizvod;
	}

	public void setSfrProizvod(String sfrProizvod) {
		this.sfrProizvod = sfrProizvod;
	}

	public String getOznOgranak() {
		return oznOgranak;
	}

	public void setOznOgranak(String oznOgranak) {
		this.oznOgranak = oznOgranak;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (!(o instanceof StanjePK))
			return false;
		StanjePK other = (StanjePK) o;
		// All three parts must match; hashCode hashes the same three, so keys equal here also hash
		// alike.
		return Objects.equals(oznRj, other.oznRj) && Objects.equals(sfrProizvod, other.sfrProizvod)
				&& Objects.equals(oznOgranak, other.oznOgranak);
	}

	@Override
	public int hashCode() {
		return Objects.hash(oznRj, sfrProizvod, oznOgranak);
	}
}

/*
 * Holds the key of a row of stanjeartikal, article plus unit code and branch, with null-safe value
 * equality over all three.
 */
package rs.evvinor.db.entity;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Column;
import javax.persistence.Embeddable;

/**
 * Key of Stanjeartikal: article, unit and the unit's branch.
 */
@Embeddable
public class StanjeartikalPK implements Serializable {

	private static final long serialVersionUID = 1L;

	@Column(name = "sfrproizvod")
	private String sfrProizvod;

	@Column(name = "oznrj")
	private String oznRj;

	@Column(name = "oznogranak")
	private String oznOgranak;

	public StanjeartikalPK() {
	}

	/** The key of an article as seen from that unit. */
	public StanjeartikalPK(String sfrProizvod, Radnajedinica rj) {
		// Both unit parts are taken from rj's key, so rj and its id must be non-null.
		this.sfrProizvod = sfrProizvod;
		this.oznRj = rj.getId().getOznRj();
		this.oznOgranak = rj.getId().getOznOgranak();
	}

	public String getSfrProizvod() {
		return sfrProizvod;
	}

	public void setSfrProizvod(String sfrProizvod) {
		this.sfrProizvod = sfrProizvod;
	}

	public String getOznRj() {
		return oznRj;
	}

	public void setOznRj(String oznRj) {
		this.oznRj = oznRj;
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
		if (!(o instanceof StanjeartikalPK))
			return false;
		StanjeartikalPK other = (StanjeartikalPK) o;
		// Equal only to another StanjeartikalPK: the instanceof test rejects a StanjePK even when
		// it holds the same three values.
		return Objects.equals(sfrProizvod, other.sfrProizvod) && Objects.equals(oznRj, other.oznRj) && Objects.equals(oznOgranak, other.oznOgranak);
	}

	@Override
	public int hashCode() {
		// Hashes the same three fields that equals compares, so equal keys hash alike.
		return Objects.hash(sfrProizvod, oznRj, oznOgranak);
	}
}

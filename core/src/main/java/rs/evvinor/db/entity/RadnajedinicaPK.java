/*
 * Holds the two-part key of a unit, branch code and unit code, with value equality so that JPA can
 * use it as an embedded identity.
 */
package rs.evvinor.db.entity;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Column;
import javax.persistence.Embeddable;

/**
 * Key of Radnajedinica: branch and unit code.
 */
@Embeddable
public class RadnajedinicaPK implements Serializable {

	private static final long serialVersionUID = 1L;

	@Column(name = "oznogranak")
	private String oznOgranak;

	@Column(name = "oznrj")
	private String oznRj;

	public RadnajedinicaPK() {
	}

	public RadnajedinicaPK(String oznOgranak, String oznRj) {
		this.oznOgranak = oznOgranak;
		this.oznRj = oznRj;
	}

	public String getOznOgranak() {
		return oznOgranak;
	}

	public void setOznOgranak(String oznOgranak) {
		this.oznOgranak = oznOgranak;
	}

	public String getOznRj() {
		return oznRj;
	}

	public void setOznRj(String oznRj) {
		this.oznRj = oznRj;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (!(o instanceof RadnajedinicaPK))
			return false;
		RadnajedinicaPK other = (RadnajedinicaPK) o;
		// Both parts must match, each compared null-safely, so two keys with null parts are equal;
		// hashCode uses the same two fields, so equal keys hash alike.
		return Objects.equals(oznOgranak, other.oznOgranak) && Objects.equals(oznRj, other.oznRj);
	}

	@Override
	public int hashCode() {
		return Objects.hash(oznOgranak, oznRj);
	}
}

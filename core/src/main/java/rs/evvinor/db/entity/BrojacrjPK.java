/*
 * Embedded three-part key of a unit's document counter: document kind, branch code and unit code,
 * compared by value. equals and hashCode use the same three strings, so keys built separately with
 * equal codes find the same counter row.
 */
package rs.evvinor.db.entity;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Column;
import javax.persistence.Embeddable;

/**
 * Key of Brojacrj: kind of document, branch and unit.
 */
@Embeddable
public class BrojacrjPK implements Serializable {

	private static final long serialVersionUID = 1L;

	@Column(name = "tip")
	private String tip;

	@Column(name = "oznogranak")
	private String oznOgranak;

	@Column(name = "oznrj")
	private String oznRj;

	public BrojacrjPK() {
	}

	/**
	 * All three parameters are strings, so swapping the branch and unit codes still compiles. The
	 * result would silently address another counter row.
	 */
	public BrojacrjPK(String tip, String oznOgranak, String oznRj) {
		this.tip = tip;
		this.oznOgranak = oznOgranak;
		this.oznRj = oznRj;
	}

	public String getTip() {
		return tip;
	}

	public void setTip(String tip) {
		this.tip = tip;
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
		if (!(o instanceof BrojacrjPK))
			return false;
		BrojacrjPK other = (BrojacrjPK) o;
		// Each part is compared with Objects.equals, so a key with a null part can still be
		// compared, and null equals only null.
		return Objects.equals(tip, other.tip) && Objects.equals(oznOgranak, other.oznOgranak) && Objects.equals(oznRj, other.oznRj);
	}

	@Override
	public int hashCode() {
		return Objects.hash(tip, oznOgranak, oznRj);
	}
}

/*
 * Holds the six-part key of a booking scheme with value equality over all six parts, as an
 * embedded JPA identity needs. Each part is a nullable string compared null-safely.
 */
package rs.evvinor.db.entity;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Column;
import javax.persistence.Embeddable;

/**
 * Key of shema: tipdok, podtipdok, tiprj, ptiprj, oznogranak, oznrj.
 */
@Embeddable
public class ShemaPK implements Serializable {

	private static final long serialVersionUID = 1L;

	@Column(name = "tipdok")
	private String tipDok;

	@Column(name = "podtipdok")
	private String podTipDok;

	@Column(name = "tiprj")
	private String tipRj;

	@Column(name = "ptiprj")
	private String pTipRj;

	@Column(name = "oznogranak")
	private String oznOgranak;

	@Column(name = "oznrj")
	private String oznRj;

	public ShemaPK() {
	}

	public ShemaPK(String tipDok, String podTipDok, String tipRj, String pTipRj, String oznOgranak, String oznRj) {
		this.tipDok = tipDok;
		this.podTipDok = podTipDok;
		this.tipRj = tipRj;
		this.pTipRj = pTipRj;
		this.oznOgranak = oznOgranak;
		this.oznRj = oznRj;
	}

	/**
	 * Returns pTipRj, the same value as getpTipRj; it has no setter of its own.
	 */
	public String getPpTipRj() {
		return pTipRj;
	}

	public String getTipDok() {
		return tipDok;
	}

	public void setTipDok(String tipDok) {
		this.tipDok = tipDok;
	}

	public String getPodTipDok() {
		return podTipDok;
	}

	public void setPodTipDok(String podTipDok) {
		this.podTipDok = podTipDok;
	}

	public String getTipRj() {
		return tipRj;
	}

	public void setTipRj(String tipRj) {
		this.tipRj = tipRj;
	}

	public String getpTipRj() {
		return pTipRj;
	}

	public void setpTipRj(String pTipRj) {
		this.pTipRj = pTipRj;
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
		if (this == o) {
			return true;
		}
		if (!(o instanceof ShemaPK)) {
			return false;
		}
		ShemaPK k = (ShemaPK) o;
		// Keys are equal only when all six parts match; two keys whose parts are all null are
		// equal too, and the instanceof test lets a subclass instance match.
		return Objects.equals(tipDok, k.tipDok)
				&& Objects.equals(podTipDok, k.podTipDok)
				&& Objects.equals(tipRj, k.tipRj)
				&& Objects.equals(pTipRj, k.pTipRj)
				&& Objects.equals(oznOgranak, k.oznOgranak)
				&& Objects.equals(oznRj, k.oznRj);
	}

	@Override
	public int hashCode() {
		// Hashes the same six fields that equals compares, so equal keys always hash alike; a key
		// whose parts change while it sits in a hash set can no longer be found there.
		return Objects.hash(tipDok, podTipDok, tipRj, pTipRj, oznOgranak, oznRj);
	}
}

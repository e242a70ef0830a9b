/*
 * Composite key embedded in Kamatnastopa, made of four Integer columns. Two keys stand for the
 * same row only if all four fields match, and equals and hashCode read the same four fields, so
 * the persistence context and hash-based collections agree on identity.
 */
package rs.evvinor.db.entity;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Column;
import javax.persistence.Embeddable;

/**
 * Key of Kamatnastopa: year, month and the days of the month it runs from and to.
 */
@Embeddable
public class KamatnastopaPK implements Serializable {

	private static final long serialVersionUID = 1L;

	@Column(name = "godina")
	private Integer godina;

	@Column(name = "mesec")
	private Integer mesec;

	@Column(name = "pocetni")
	private Integer pocetni;

	@Column(name = "krajnji")
	private Integer krajnji;

	/**
	 * JPA creates the key through this constructor and then fills its fields.
	 */
	public KamatnastopaPK() {
	}

	public KamatnastopaPK(Integer godina, Integer mesec, Integer pocetni, Integer krajnji) {
		this.godina = godina;
		this.mesec = mesec;
		this.pocetni = pocetni;
		this.krajnji = krajnji;
	}

	public Integer getGodina() {
		return godina;
	}

	public void setGodina(Integer godina) {
		this.godina = godina;
	}

	public Integer getMesec() {
		return mesec;
	}

	public void setMesec(Integer mesec) {
		this.mesec = mesec;
	}

	public Integer getPocetni() {
		return pocetni;
	}

	public void setPocetni(Integer pocetni) {
		this.pocetni = pocetni;
	}

	public Integer getKrajnji() {
		return krajnji;
	}

	public void setKrajnji(Integer krajnji) {
		this.krajnji = krajnji;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (!(o instanceof KamatnastopaPK))
			return false;
		KamatnastopaPK other = (KamatnastopaPK) o;
		// Objects.equals counts two nulls as equal, so keys that are both missing the same field
		// still match.
		return Objects.equals(godina, other.godina) && Objects.equals(mesec, other.mesec) && Objects.equals(pocetni, other.pocetni) && Objects.equals(krajnji, other.krajnji);
	}

	@Override
	public int hashCode() {
		// Hashes the same fields as equals, in the same order, so equal keys always give equal
		// hash codes.
		return Objects.hash(godina, mesec, pocetni, krajnji);
	}
}

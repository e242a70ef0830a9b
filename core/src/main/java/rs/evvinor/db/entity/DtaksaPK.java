/*
 * Composite primary key of dtaksa, made of iddok, ozntargr and tip. It is compared and hashed by
 * value over all three parts.
 */
package rs.evvinor.db.entity;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Column;
import javax.persistence.Embeddable;

/**
 * Key of dtaksa: iddok, ozntargr, tip.
 */
@Embeddable
public class DtaksaPK implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * This is an Integer rather than an int, so an unset key reads as null. The int constructor
	 * boxes its argument; for example, 42 becomes Integer 42.
	 */
	@Column(name = "iddok")
	private Integer idDok;

	@Column(name = "ozntargr")
	private String oznTarGr;

	@Column(name = "tip")
	private String tip;

	public DtaksaPK() {
	}

	public DtaksaPK(int idDok, String oznTarGr, String tip) {
		this.idDok = idDok;
		this.oznTarGr = oznTarGr;
		this.tip = tip;
	}

	public Integer getIdDok() {
		return idDok;
	}

	public void setIdDok(Integer idDok) {
		this.idDok = idDok;
	}

	public String getOznTarGr() {
		return oznTarGr;
	}

	public void setOznTarGr(String oznTarGr) {
		this.oznTarGr = oznTarGr;
	}

	public String getTip() {
		return tip;
	}

	public void setTip(String tip) {
		this.tip = tip;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof DtaksaPK)) {
			return false;
		}
		DtaksaPK k = (DtaksaPK) o;
		// The boxed idDok is compared by value. Two keys built from the same int therefore match
		// even when they hold different Integer objects. A null part matches only a null part.
		return Objects.equals(idDok, k.idDok)
				&& Objects.equals(oznTarGr, k.oznTarGr)
				&& Objects.equals(tip, k.tip);
	}

	@Override
	public int hashCode() {
		// Hashes the same three fields that equals compares.
		return Objects.hash(idDok, oznTarGr, tip);
	}
}

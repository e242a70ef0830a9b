/*
 * Composite key embedded in the price-change item tax entity, made of the document id, the article
 * code, the item's ordinal and the tax group code. equals and hashCode both use all four fields,
 * so keys compare by value. The persistence provider fills keys through the empty constructor and
 * the setters, and the four-argument constructor builds complete keys.
 */
package rs.evvinor.db.entity;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Column;
import javax.persistence.Embeddable;

import rs.evvinor.db.PzArtikalDokumentPK;

/**
 * Key of antaksa: iddok, sfrproizvod, rbroj, ozntargr.
 */
@Embeddable
public class AntaksaPK implements Serializable, PzArtikalDokumentPK {

	/**
	 * Needed because the class is Serializable, which JPA requires of key classes.
	 */
	private static final long serialVersionUID = 1L;

	@Column(name = "iddok")
	private Integer idDok;

	@Column(name = "sfrproizvod")
	private String sfrProizvod;

	@Column(name = "rbroj")
	private Integer rBroj;

	@Column(name = "ozntargr")
	private String oznTarGr;

	public AntaksaPK() {
	}

	/**
	 * The int arguments are boxed, so a key built here never has a null document id or ordinal.
	 */
	public AntaksaPK(int idDok, String sfrProizvod, int rBroj, String oznTarGr) {
		this.idDok = idDok;
		this.sfrProizvod = sfrProizvod;
		this.rBroj = rBroj;
		this.oznTarGr = oznTarGr;
	}

	public Integer getIdDok() {
		return idDok;
	}

	public void setIdDok(Integer idDok) {
		this.idDok = idDok;
	}

	public String getSfrProizvod() {
		return sfrProizvod;
	}

	public void setSfrProizvod(String sfrProizvod) {
		this.sfrProizvod = sfrProizvod;
	}

	public Integer getrBroj() {
		return rBroj;
	}

	public void setrBroj(Integer rBroj) {
		this.rBroj = rBroj;
	}

	public String getOznTarGr() {
		return oznTarGr;
	}

	public void setOznTarGr(String oznTarGr) {
		this.oznTarGr = oznTarGr;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		// instanceof rejects null and keys of other classes, even when their field values match.
		if (!(o instanceof AntaksaPK)) {
			return false;
		}
		AntaksaPK k = (AntaksaPK) o;
		// Objects.equals treats two nulls as equal, so keys with unset parts still compare.
		return Objects.equals(idDok, k.idDok)
				&& Objects.equals(sfrProizvod, k.sfrProizvod)
				&& Objects.equals(rBroj, k.rBroj)
				&& Objects.equals(oznTarGr, k.oznTarGr);
	}

	@Override
	public int hashCode() {
		// Hashes exactly the fields that equals compares, so keys that are equal also hash alike.
		return Objects.hash(idDok, sfrProizvod, rBroj, oznTarGr);
	}
}

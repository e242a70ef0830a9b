/*
 * Composite key for consignment lines, combining document id, article code and line number.
 * Equality is field by field with Objects.equals, so a null part equals only a null part, and the
 * hash comes from the same three fields; a key equals any instance of this class or a subclass
 * holding the same values.
 */
package rs.evvinor.db.entity;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Column;
import javax.persistence.Embeddable;

import rs.evvinor.db.PzArtikalDokumentPK;

/**
 * Key of artikalkonsignacija: iddok, sfrproizvod, rbroj.
 */
@Embeddable
public class ArtikalkonsignacijaPK implements Serializable, PzArtikalDokumentPK {

	private static final long serialVersionUID = 1L;

	@Column(name = "iddok")
	private Integer idDok;

	@Column(name = "sfrproizvod")
	private String sfrProizvod;

	@Column(name = "rbroj")
	private Integer rBroj;

	public ArtikalkonsignacijaPK() {
	}

	/**
	 * Builds a fully filled key from primitives; JPA uses the empty constructor and the setters,
	 * which may leave parts null.
	 */
	public ArtikalkonsignacijaPK(int idDok, String sfrProizvod, int rBroj) {
		this.idDok = idDok;
		this.sfrProizvod = sfrProizvod;
		this.rBroj = rBroj;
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

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof ArtikalkonsignacijaPK)) {
			return false;
		}
		ArtikalkonsignacijaPK k = (ArtikalkonsignacijaPK) o;
		return Objects.equals(idDok, k.idDok)
				&& Objects.equals(sfrProizvod, k.sfrProizvod)
				&& Objects.equals(rBroj, k.rBroj);
	}

	@Override
	public int hashCode() {
		return Objects.hash(idDok, sfrProizvod, rBroj);
	}
}

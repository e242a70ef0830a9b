/*
 * Composite key embedded in Pfrtaksa, built from a document id, a product code, an ordinal and a
 * tax-group mark. equals and hashCode both use all four fields, so the persistence layer and
 * hash-based collections treat keys with the same values as one row.
 */
package rs.evvinor.db.entity;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Column;
import javax.persistence.Embeddable;

/**
 * Key of pfrtaksa: iddok, sfrproizvod, rbroj, ozntargr.
 */
@Embeddable
public class PfrtaksaPK implements Serializable {

	private static final long serialVersionUID = 1L;

	@Column(name = "iddok")
	private Integer idDok;

	@Column(name = "sfrproizvod")
	private String sfrProizvod;

	@Column(name = "rbroj")
	private Integer rBroj;

	@Column(name = "ozntargr")
	private String oznTarGr;

	public Integer getIdDok() {
		return idDok;
	}

	public String getSfrProizvod() {
		return sfrProizvod;
	}

	public Integer getrBroj() {
		return rBroj;
	}

	@Override
	public boolean equals(Object o) {
		// instanceof is false for null, so equals(null) returns false.
		if (!(o instanceof PfrtaksaPK)) {
			return false;
		}
		PfrtaksaPK k = (PfrtaksaPK) o;
		return Objects.equals(idDok, k.idDok) && Objects.equals(sfrProizvod, k.sfrProizvod)
				&& Objects.equals(rBroj, k.rBroj) && Objects.equals(oznTarGr, k.oznTarGr);
	}

	@Override
	public int hashCode() {
		// Hashes the same four fields that equals compares, so equal keys always get equal hashes,
		// and Objects.hash counts a null field as 0.
		return Objects.hash(idDok, sfrProizvod, rBroj, oznTarGr);
	}
}

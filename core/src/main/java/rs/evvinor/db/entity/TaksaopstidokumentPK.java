/*
 * Two-part embeddable key for taksaopstidokument rows, compared by value on the document id and
 * the tax group code.
 */
package rs.evvinor.db.entity;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Column;
import javax.persistence.Embeddable;

/**
 * Key of taksaopstidokument: iddok, ozntargr.
 */
@Embeddable
public class TaksaopstidokumentPK implements Serializable {

	private static final long serialVersionUID = 1L;

	@Column(name = "iddok")
	private Integer idDok;

	@Column(name = "ozntargr")
	private String oznTarGr;

	public TaksaopstidokumentPK() {
	}

	/**
	 * Boxes the int id; Taksaopstidokument's setId(int, String) and its keyed constructor both
	 * build keys here.
	 */
	public TaksaopstidokumentPK(int idDok, String oznTarGr) {
		this.idDok = idDok;
		this.oznTarGr = oznTarGr;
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

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof TaksaopstidokumentPK)) {
			return false;
		}
		TaksaopstidokumentPK k = (TaksaopstidokumentPK) o;
		// Both parts must match, and null parts match only null.
		return Objects.equals(idDok, k.idDok)
				&& Objects.equals(oznTarGr, k.oznTarGr);
	}

	@Override
	public int hashCode() {
		// Hashes exactly the fields that equals compares, so equal keys share a hash.
		return Objects.hash(idDok, oznTarGr);
	}
}

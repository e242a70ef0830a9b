/*
 * Three-part embeddable key for taksafod rows, compared by value on the document id, the invoice
 * id and the tax group code.
 */
package rs.evvinor.db.entity;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Column;
import javax.persistence.Embeddable;

/**
 * Key of taksafod: iddok, idfaktura, ozntargr.
 */
@Embeddable
public class TaksafodPK implements Serializable {

	private static final long serialVersionUID = 1L;

	@Column(name = "iddok")
	private Integer idDok;

	@Column(name = "idfaktura")
	private Integer idFaktura;

	@Column(name = "ozntargr")
	private String oznTarGr;

	public TaksafodPK() {
	}

	/**
	 * Boxes both int ids, so a key built through this constructor never has a null id.
	 */
	public TaksafodPK(int idDok, int idFaktura, String oznTarGr) {
		this.idDok = idDok;
		this.idFaktura = idFaktura;
		this.oznTarGr = oznTarGr;
	}

	public Integer getIdDok() {
		return idDok;
	}

	public void setIdDok(Integer idDok) {
		this.idDok = idDok;
	}

	public Integer getIdFaktura() {
		return idFaktura;
	}

	public void setIdFaktura(Integer idFaktura) {
		this.idFaktura = idFaktura;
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
		if (!(o instanceof TaksafodPK)) {
			return false;
		}
		TaksafodPK k = (TaksafodPK) o;
		// All three parts must match, and through Objects.equals a null part matches only null.
		return Objects.equals(idDok, k.idDok)
				&& Objects.equals(idFaktura, k.idFaktura)
				&& Objects.equals(oznTarGr, k.oznTarGr);
	}

	@Override
	public int hashCode() {
		// Hashes the same three fields that equals compares; a field added to one method must be
		// added to the other, or hash-based lookups break.
		return Objects.hash(idDok, idFaktura, oznTarGr);
	}
}

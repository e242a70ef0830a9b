/*
 * Two-part key for list lines made of the list id and a line number; equality compares both parts
 * null-safely and the hash uses the same parts, so a key works in hash-based collections and as a
 * JPA identity.
 */
package rs.evvinor.db.entity;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Column;
import javax.persistence.Embeddable;

/**
 * Key of artikallista: idlista, rbroj.
 */
@Embeddable
public class ArtikallistaPK implements Serializable {

	private static final long serialVersionUID = 1L;

	@Column(name = "idlista")
	private Integer idLista;

	@Column(name = "rbroj")
	private Integer rBroj;

	public ArtikallistaPK() {
	}

	/**
	 * Primitive parameters, so a key built here has both parts set.
	 */
	public ArtikallistaPK(int idLista, int rBroj) {
		this.idLista = idLista;
		this.rBroj = rBroj;
	}

	public Integer getIdLista() {
		return idLista;
	}

	public void setIdLista(Integer idLista) {
		this.idLista = idLista;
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
		if (!(o instanceof ArtikallistaPK)) {
			return false;
		}
		ArtikallistaPK k = (ArtikallistaPK) o;
		return Objects.equals(idLista, k.idLista)
				&& Objects.equals(rBroj, k.rBroj);
	}

	@Override
	public int hashCode() {
		return Objects.hash(idLista, rBroj);
	}
}

/*
 * Embeddable four-part key for stavkanzk rows, compared by value so that JPA and hash-based
 * collections treat two keys with the same four parts as the same row.
 */
package rs.evvinor.db.entity;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Column;
import javax.persistence.Embeddable;

/**
 * Key of stavkanzk: oznkonto, analitika, idnalog, rbroj.
 */
@Embeddable
public class StavkanzkPK implements Serializable {

	private static final long serialVersionUID = 1L;

	@Column(name = "oznkonto")
	private String oznKonto;

	@Column(name = "analitika")
	private String analitika;

	@Column(name = "idnalog")
	private Integer idNalog;

	@Column(name = "rbroj")
	private Integer rBroj;

	public StavkanzkPK() {
	}

	public StavkanzkPK(String oznKonto, String analitika, int idNalog, int rBroj) {
		this.oznKonto = oznKonto;
		this.analitika = analitika;
		this.idNalog = idNalog;
		this.rBroj = rBroj;
	}

	/**
	 * Leaves idNalog and rBroj null, so such a key equals only another key with the same account
	 * codes and both numbers null.
	 */
	public StavkanzkPK(String oznKonto, String analitika) {
		this.oznKonto = oznKonto;
		this.analitika = analitika;
	}

	public String getOznKonto() {
		return oznKonto;
	}

	public void setOznKonto(String oznKonto) {
		this.oznKonto = oznKonto;
	}

	public String getAnalitika() {
		return analitika;
	}

	public void setAnalitika(String analitika) {
		this.analitika = analitika;
	}

	public Integer getIdNalog() {
		return idNalog;
	}

	public void setIdNalog(Integer idNalog) {
		this.idNalog = idNalog;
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
		if (!(o instanceof StavkanzkPK)) {
			return false;
		}
		StavkanzkPK k = (StavkanzkPK) o;
		// Objects.equals makes a null part equal only to null, and the instanceof test also
		// accepts subclasses.
		return Objects.equals(oznKonto, k.oznKonto)
				&& Objects.equals(analitika, k.analitika)
				&& Objects.equals(idNalog, k.idNalog)
				&& Objects.equals(rBroj, k.rBroj);
	}

	@Override
	public int hashCode() {
		// Hashes the same four fields that equals compares, so equal keys always share a hash
		// code.
		return Objects.hash(oznKonto, analitika, idNalog, rBroj);
	}
}

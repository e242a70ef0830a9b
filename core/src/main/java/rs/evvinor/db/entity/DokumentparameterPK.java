/*
 * Composite primary key of dokumentparameter, made of the tipdok and tipparam columns. Equality
 * and hashing go by the value of both parts, so two key objects holding the same pair find the
 * same row.
 */
package rs.evvinor.db.entity;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Column;
import javax.persistence.Embeddable;

/**
 * Key of Dokumentparameter: kind of document and kind of parameter (e.g. SORT).
 */
@Embeddable
public class DokumentparameterPK implements Serializable {

	private static final long serialVersionUID = 1L;

	@Column(name = "tipdok")
	private String tipDok;

	@Column(name = "tipparam")
	private String tipParam;

	/**
	 * The no-argument constructor is for JPA, which then fills the fields directly.
	 */
	public DokumentparameterPK() {
	}

	public DokumentparameterPK(String tipDok, String tipParam) {
		this.tipDok = tipDok;
		this.tipParam = tipParam;
	}

	public String getTipDok() {
		return tipDok;
	}

	public void setTipDok(String tipDok) {
		this.tipDok = tipDok;
	}

	public String getTipParam() {
		return tipParam;
	}

	public void setTipParam(String tipParam) {
		this.tipParam = tipParam;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (!(o instanceof DokumentparameterPK))
			return false;
		DokumentparameterPK other = (DokumentparameterPK) o;
		// Objects.equals treats two nulls as equal, so a key with a part unset matches only
		// another key with that part unset.
		return Objects.equals(tipDok, other.tipDok) && Objects.equals(tipParam, other.tipParam);
	}

	@Override
	public int hashCode() {
		// Hashes exactly the two fields that equals compares, so equal keys land in the same hash
		// bucket.
		return Objects.hash(tipDok, tipParam);
	}
}

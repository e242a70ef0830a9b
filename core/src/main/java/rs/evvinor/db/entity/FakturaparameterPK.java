/*
 * Embeddable key of a document id (iddok) and a parameter name. The equals and hashCode methods
 * use both fields, so two keys match only when id and name both match, with the name compared
 * case-sensitively by String.equals.
 */
package rs.evvinor.db.entity;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Column;
import javax.persistence.Embeddable;

/**
 * Key of Fakturaparameter: invoice and parameter name.
 */
@Embeddable
public class FakturaparameterPK implements Serializable {

	private static final long serialVersionUID = 1L;

	@Column(name = "iddok")
	private Integer idDok;

	@Column(name = "name")
	private String name;

	public FakturaparameterPK() {
	}

	public FakturaparameterPK(Integer idDok, String name) {
		this.idDok = idDok;
		this.name = name;
	}

	public Integer getIdDok() {
		return idDok;
	}

	public void setIdDok(Integer idDok) {
		this.idDok = idDok;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (!(o instanceof FakturaparameterPK))
			return false;
		FakturaparameterPK other = (FakturaparameterPK) o;
		// Objects.equals lets null parts compare equal, so two empty keys from the no-argument
		// constructor are equal to each other.
		return Objects.equals(idDok, other.idDok) && Objects.equals(name, other.name);
	}

	@Override
	public int hashCode() {
		return Objects.hash(idDok, name);
	}
}

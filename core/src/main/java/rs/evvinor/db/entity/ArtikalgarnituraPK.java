/*
 * Composite key value for the artikalgarnitura table, pairing a garnitura code with a deo code;
 * two keys are equal exactly when both strings match, nulls included, and the hash is built from
 * the same two fields, so keys behave consistently in hash-based collections and as JPA
 * identities.
 */
package rs.evvinor.db.entity;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Column;
import javax.persistence.Embeddable;

/**
 * Key of artikalgarnitura: garnitura, deo.
 */
@Embeddable
public class ArtikalgarnituraPK implements Serializable {

	private static final long serialVersionUID = 1L;

	@Column(name = "garnitura")
	private String garnitura;

	@Column(name = "deo")
	private String deo;

	/**
	 * No-argument constructor that JPA needs to create the embeddable before filling its fields.
	 */
	public ArtikalgarnituraPK() {
	}

	public ArtikalgarnituraPK(String garnitura, String deo) {
		this.garnitura = garnitura;
		this.deo = deo;
	}

	public String getGarnitura() {
		return garnitura;
	}

	public void setGarnitura(String garnitura) {
		this.garnitura = garnitura;
	}

	public String getDeo() {
		return deo;
	}

	public void setDeo(String deo) {
		this.deo = deo;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof ArtikalgarnituraPK)) {
			return false;
		}
		ArtikalgarnituraPK k = (ArtikalgarnituraPK) o;
		return Objects.equals(garnitura, k.garnitura)
				&& Objects.equals(deo, k.deo);
	}

	@Override
	public int hashCode() {
		return Objects.hash(garnitura, deo);
	}
}

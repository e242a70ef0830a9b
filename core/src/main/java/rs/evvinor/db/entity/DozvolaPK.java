/*
 * Composite primary key of dozvola, made of pzusername, tip and opcija. It has only a no-argument
 * constructor, so callers build it with the three setters. It compares and hashes by all three
 * columns, so the persistence context matches keys by value and not by object identity.
 */
package rs.evvinor.db.entity;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Column;
import javax.persistence.Embeddable;

/**
 * Key of Dozvola: user name, kind of permission and option.
 */
@Embeddable
public class DozvolaPK implements Serializable {

	private static final long serialVersionUID = 1L;

	@Column(name = "pzusername")
	private String pzusername;

	@Column(name = "tip")
	private String tip;

	@Column(name = "opcija")
	private String opcija;

	public DozvolaPK() {
	}

	public String getPzusername() {
		return pzusername;
	}

	public void setPzusername(String pzusername) {
		this.pzusername = pzusername;
	}

	public String getTip() {
		return tip;
	}

	public void setTip(String tip) {
		this.tip = tip;
	}

	public String getOpcija() {
		return opcija;
	}

	public void setOpcija(String opcija) {
		this.opcija = opcija;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (!(o instanceof DozvolaPK))
			return false;
		DozvolaPK other = (DozvolaPK) o;
		// All three parts must match. A null part matches only a null part in the other key.
		return Objects.equals(pzusername, other.pzusername) && Objects.equals(tip, other.tip)
				&& Objects.equals(opcija, other.opcija);
	}

	@Override
	public int hashCode() {
		// Uses the same three fields as equals, so keys that are equal always give equal hash
		// codes.
		return Objects.hash(pzusername, tip, opcija);
	}
}

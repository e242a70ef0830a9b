/*
 * Maps the ogranak table: a branch identified by its code, with a name.
 */
package rs.evvinor.db.entity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import rs.evvinor.db.PzEntity;

/**
 * A branch of the firm, table ogranak; its units are Radnajedinica rows.
 */
@Entity
@Table(name = "ogranak")
public class Ogranak implements PzEntity {

	private static final long serialVersionUID = 1L;

	/**
	 * Assigned string key with no generator, so it must be set before the branch is persisted.
	 */
	@Id
	@Column(name = "oznogranak")
	private String oznOgranak;

	@Column(name = "naziv")
	private String naziv;

	public Ogranak() {
	}

	public String getOznOgranak() {
		return oznOgranak;
	}

	public void setOznOgranak(String oznOgranak) {
		this.oznOgranak = oznOgranak;
	}

	public String getNaziv() {
		return naziv;
	}

	public void setNaziv(String naziv) {
		this.naziv = naziv;
	}
}

/*
 * Maps one row of table slobodnaanalitika: its string code as the id and its name, with no
 * relations or logic of its own.
 */
package rs.evvinor.db.entity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import rs.evvinor.db.PzEntity;

/**
 * A free analytic code for postings, table slobodnaanalitika.
 */
@Entity
@Table(name = "slobodnaanalitika")
public class Slobodnaanalitika implements PzEntity {

	private static final long serialVersionUID = 1L;

	/**
	 * The code is assigned by the caller, since no generator is mapped.
	 */
	@Id
	@Column(name = "oznanalitika")
	private String oznAnalitika;

	@Column(name = "naziv")
	private String naziv;

	public Slobodnaanalitika() {
	}

	public String getOznAnalitika() {
		return oznAnalitika;
	}

	public void setOznAnalitika(String oznAnalitika) {
		this.oznAnalitika = oznAnalitika;
	}

	public String getNaziv() {
		return naziv;
	}

	public void setNaziv(String naziv) {
		this.naziv = naziv;
	}
}

/*
 * Maps one job position row: a numeric id and its name, with no relations.
 */
package rs.evvinor.db.entity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import rs.evvinor.db.PzEntity;

/**
 * A job position of the firm, table radnomesto.
 */
@Entity
@Table(name = "radnomesto")
public class Radnomesto implements PzEntity {

	private static final long serialVersionUID = 1L;

	@Id
	@Column(name = "idradnomesto")
	private Integer idRadnoMesto;

	@Column(name = "naziv")
	private String naziv;

	public Radnomesto() {
	}

	/**
	 * Fills both columns at once; no generator is mapped for the id, so a new position needs one
	 * given here or through setIdRadnoMesto.
	 */
	public Radnomesto(Integer idRadnoMesto, String naziv) {
		this.idRadnoMesto = idRadnoMesto;
		this.naziv = naziv;
	}

	public Integer getIdRadnoMesto() {
		return idRadnoMesto;
	}

	public void setIdRadnoMesto(Integer idRadnoMesto) {
		this.idRadnoMesto = idRadnoMesto;
	}

	public String getNaziv() {
		return naziv;
	}

	public void setNaziv(String naziv) {
		this.naziv = naziv;
	}
}

/*
 * Maps one row of table tipemaila, a kind of e-mail address, to an entity with an integer id, a
 * name and an integer flag; it holds only data and its accessors.
 */
package rs.evvinor.db.entity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import rs.evvinor.db.PzEntity;

/**
 * A kind of e-mail address (1 is the main one), table tipemaila; predefinisan is 1 for the built-in
 * kinds.
 */
@Entity
@Table(name = "tipemaila")
public class Tipemaila implements PzEntity {

	private static final long serialVersionUID = 1L;

	/**
	 * No generation strategy is declared, so the id must be set by the caller before the row is
	 * persisted.
	 */
	@Id
	@Column(name = "idtipemaila")
	private Integer idTipEmaila;

	@Column(name = "naziv")
	private String naziv;

	/**
	 * Kept as an Integer rather than a boolean, so an empty column stays null instead of reading
	 * as 0 or false.
	 */
	@Column(name = "predefinisan")
	private Integer predefinisan;

	public Tipemaila() {
	}

	public Integer getIdTipEmaila() {
		return idTipEmaila;
	}

	public void setIdTipEmaila(Integer idTipEmaila) {
		this.idTipEmaila = idTipEmaila;
	}

	public String getNaziv() {
		return naziv;
	}

	public void setNaziv(String naziv) {
		this.naziv = naziv;
	}

	public Integer getPredefinisan() {
		return predefinisan;
	}

	public void setPredefinisan(Integer predefinisan) {
		this.predefinisan = predefinisan;
	}
}

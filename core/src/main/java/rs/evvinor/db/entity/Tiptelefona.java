/*
 * Maps one row of table tiptelefona, a kind of telephone number, to an entity with an integer id,
 * a name and an integer flag; Telefon points at it through idtiptelefona.
 */
package rs.evvinor.db.entity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import rs.evvinor.db.PzEntity;

/**
 * A kind of telephone number (1 is the main one), table tiptelefona; predefinisan is 1 for the
 * built-in kinds.
 */
@Entity
@Table(name = "tiptelefona")
public class Tiptelefona implements PzEntity {

	private static final long serialVersionUID = 1L;

	/**
	 * No generation strategy is declared, so the id must be set by the caller before the row is
	 * persisted.
	 */
	@Id
	@Column(name = "idtiptelefona")
	private Integer idTipTelefona;

	@Column(name = "naziv")
	private String naziv;

	/**
	 * Kept as an Integer rather than a boolean, so an empty column stays null instead of reading
	 * as 0 or false.
	 */
	@Column(name = "predefinisan")
	private Integer predefinisan;

	public Tiptelefona() {
	}

	public Integer getIdTipTelefona() {
		return idTipTelefona;
	}

	public void setIdTipTelefona(Integer idTipTelefona) {
		this.idTipTelefona = idTipTelefona;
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

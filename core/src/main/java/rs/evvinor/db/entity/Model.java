/*
 * Maps the model table: a product model identified by its code, with a name.
 */
package rs.evvinor.db.entity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import rs.evvinor.db.PzEntity;

/**
 * A product model, table model.
 */
@Entity
@Table(name = "model")
public class Model implements PzEntity {

	private static final long serialVersionUID = 1L;

	/**
	 * The code is an assigned key with no generator, so it must be set before the model is
	 * persisted.
	 */
	@Id
	@Column(name = "oznmodel")
	private String oznModel;

	@Column(name = "naziv")
	private String naziv;

	public Model() {
	}

	public String getOznModel() {
		return oznModel;
	}

	public void setOznModel(String oznModel) {
		this.oznModel = oznModel;
	}

	public String getNaziv() {
		return naziv;
	}

	public void setNaziv(String naziv) {
		this.naziv = naziv;
	}
}

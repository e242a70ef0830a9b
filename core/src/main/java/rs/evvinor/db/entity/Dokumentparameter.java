/*
 * Maps one row of table dokumentparameter. Each row has a two-part key held in DokumentparameterPK
 * and a single text value, vrednost, and both are read and written through plain getters and
 * setters.
 */
package rs.evvinor.db.entity;

import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

import rs.evvinor.db.PzEntity;

/**
 * A setting for one kind of document, table dokumentparameter.
 */
@Entity
@Table(name = "dokumentparameter")
public class Dokumentparameter implements PzEntity {

	private static final long serialVersionUID = 1L;

	/**
	 * The pair tipdok and tipparam is the primary key, so one document kind holds at most one
	 * value for each parameter kind.
	 */
	@EmbeddedId
	private DokumentparameterPK id;

	@Column(name = "vrednost")
	private String vrednost;

	public Dokumentparameter() {
	}

	public DokumentparameterPK getId() {
		return id;
	}

	public void setId(DokumentparameterPK id) {
		this.id = id;
	}

	public String getVrednost() {
		return vrednost;
	}

	public void setVrednost(String vrednost) {
		this.vrednost = vrednost;
	}
}

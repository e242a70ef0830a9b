/*
 * A JPA entity for a cost centre whose identity is the composite PrjmestotroskaPK of a unit mark
 * and a cost-centre mark, and which carries only a name.
 */
package rs.evvinor.db.entity;

import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

import rs.evvinor.db.PzEntity;

/**
 * A cost centre of a unit, table prjmestotroska.
 */
@Entity
@Table(name = "prjmestotroska")
public class Prjmestotroska implements PzEntity {

	private static final long serialVersionUID = 1L;

	/**
	 * Two rows are the same entity only when both parts of this key match, as
	 * PrjmestotroskaPK.equals compares them.
	 */
	@EmbeddedId
	private PrjmestotroskaPK id;

	@Column(name = "naziv")
	private String naziv;

	public Prjmestotroska() {
	}

	public PrjmestotroskaPK getId() {
		return id;
	}

	public void setId(PrjmestotroskaPK id) {
		this.id = id;
	}

	public String getNaziv() {
		return naziv;
	}

	public void setNaziv(String naziv) {
		this.naziv = naziv;
	}
}

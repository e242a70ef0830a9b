/*
 * Entity of table id_gen holding one counter per name. idName is the key and idVal a plain int
 * read and written through its accessors; the class has no increment logic of its own.
 */
package rs.evvinor.db.entity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import rs.evvinor.db.PzEntity;

/**
 * The last key given for a name (e.g. DOKUMENT_ID), table id_gen.
 */
@Entity
@Table(name = "id_gen")
public class Id_gen implements PzEntity {

	private static final long serialVersionUID = 1L;

	@Id
	@Column(name = "idname")
	private String idName;

	/**
	 * Primitive int, so a new instance starts at 0.
	 */
	@Column(name = "idval")
	private int idVal;

	public Id_gen() {
	}

	public String getIdName() {
		return idName;
	}

	public void setIdName(String idName) {
		this.idName = idName;
	}

	public int getIdVal() {
		return idVal;
	}

	public void setIdVal(int idVal) {
		this.idVal = idVal;
	}
}

/*
 * Entity of table fakturaparameter holding one named text value and a description per document.
 * The embedded key makes the document id together with the name unique, so a document has at most
 * one row per name.
 */
package rs.evvinor.db.entity;

import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

import rs.evvinor.db.PzEntity;

/**
 * A named value kept with an invoice (e.g. rad, materijal), table fakturaparameter.
 */
@Entity
@Table(name = "fakturaparameter")
public class Fakturaparameter implements PzEntity {

	private static final long serialVersionUID = 1L;

	@EmbeddedId
	private FakturaparameterPK id;

	@Column(name = "value")
	private String value;

	@Column(name = "opis")
	private String opis;

	public Fakturaparameter() {
	}

	/**
	 * Builds the key from idDok and name; value and opis are the only non-key columns.
	 */
	public Fakturaparameter(Integer idDok, String name, String value, String opis) {
		this.id = new FakturaparameterPK(idDok, name);
		this.value = value;
		this.opis = opis;
	}

	public FakturaparameterPK getId() {
		return id;
	}

	public void setId(FakturaparameterPK id) {
		this.id = id;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getOpis() {
		return opis;
	}

	public void setOpis(String opis) {
		this.opis = opis;
	}
}

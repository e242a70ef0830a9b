/*
 * Maps one row of table vrstatg, a kind of tax, to an entity keyed by its mark with a display
 * name.
 */
package rs.evvinor.db.entity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import rs.evvinor.db.PzEntity;

/**
 * A kind of tax (PDV, akcize...), table vrstatg.
 */
@Entity
@Table(name = "vrstatg")
public class Vrstatg implements PzEntity {

	private static final long serialVersionUID = 1L;

	/**
	 * This mark is what Uplata.getTaksaopstidokument compares, case-sensitively, with the kind of
	 * tax it is asked for, e.g. "PDV".
	 */
	@Id
	@Column(name = "oznvrstatg")
	private String oznVrstaTG;

	@Column(name = "naziv")
	private String naziv;

	public Vrstatg() {
	}

	public String getOznVrstaTG() {
		return oznVrstaTG;
	}

	public void setOznVrstaTG(String oznVrstaTG) {
		this.oznVrstaTG = oznVrstaTG;
	}

	public String getNaziv() {
		return naziv;
	}

	public void setNaziv(String naziv) {
		this.naziv = naziv;
	}
}

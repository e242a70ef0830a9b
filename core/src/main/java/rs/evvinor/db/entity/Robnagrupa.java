/*
 * Maps one goods group row, code and name, and can render its code as the list of an SQL IN
 * condition.
 */
package rs.evvinor.db.entity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import rs.evvinor.db.PzEntity;

/**
 * A goods group, table robnagrupa.
 */
@Entity
@Table(name = "robnagrupa")
public class Robnagrupa implements PzEntity {

	private static final long serialVersionUID = 1L;

	@Id
	@Column(name = "oznrobgr")
	private String oznRobGr;

	@Column(name = "naziv")
	private String naziv;

	public Robnagrupa() {
	}

	public String getOznRobGr() {
		return oznRobGr;
	}

	public void setOznRobGr(String oznRobGr) {
		this.oznRobGr = oznRobGr;
	}

	public String getNaziv() {
		return naziv;
	}

	public void setNaziv(String naziv) {
		this.naziv = naziv;
	}

	/**
	 * The group as the list of an SQL IN condition, e.g. ('01').
	 */
	public String getRobnaGrupaListAsString() {
		// Doubles each single quote so the code stays one literal, e.g. 0'1 gives ('0''1');
		// oznRobGr must not be null here.
		return "('" + oznRobGr.replace("'", "''") + "')";
	}
}

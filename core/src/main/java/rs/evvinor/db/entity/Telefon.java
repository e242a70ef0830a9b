/*
 * Maps one row of table telefon to an entity keyed by the number itself, linked many-to-one to a
 * kind of number, to a user and to a client; its accessors only read and write the fields the
 * persistence provider fills on load.
 */
package rs.evvinor.db.entity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import rs.evvinor.db.PzEntity;

/**
 * A telephone number of a user or of a partner, table telefon.
 */
@Entity
@Table(name = "telefon")
public class Telefon implements PzEntity {

	private static final long serialVersionUID = 1L;

	/**
	 * The number text is the primary key, so changing it on a stored row changes which row the
	 * entity stands for rather than editing the number.
	 */
	@Id
	@Column(name = "brojtelefona")
	private String brojTelefona;

	@ManyToOne
	@JoinColumn(name = "idtiptelefona")
	private Tiptelefona tipTelefona;

	/**
	 * The joins to a user and to a client are both optional, so either foreign key column may be
	 * null.
	 */
	@ManyToOne
	@JoinColumn(name = "pzusername")
	private Pzuser pzuser;

	@ManyToOne
	@JoinColumn(name = "sfrkomitent")
	private Komitent komitent;

	public Telefon() {
	}

	public String getBrojTelefona() {
		return brojTelefona;
	}

	public void setBrojTelefona(String brojTelefona) {
		this.brojTelefona = brojTelefona;
	}

	public Tiptelefona getTipTelefona() {
		return tipTelefona;
	}

	public void setTipTelefona(Tiptelefona tipTelefona) {
		this.tipTelefona = tipTelefona;
	}

	public Pzuser getPzuser() {
		return pzuser;
	}

	public void setPzuser(Pzuser pzuser) {
		this.pzuser = pzuser;
	}

	public Komitent getKomitent() {
		return komitent;
	}

	public void setKomitent(Komitent komitent) {
		this.komitent = komitent;
	}
}

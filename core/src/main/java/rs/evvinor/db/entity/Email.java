/*
 * Maps a row of email keyed by the address text itself. The row has optional many-to-one links to
 * a Tipemaila, a Pzuser and a Komitent through the idtipemaila, pzusername and sfrkomitent
 * columns.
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
 * An e-mail address of a user or of a partner, table email.
 */
@Entity
@Table(name = "email")
public class Email implements PzEntity {

	private static final long serialVersionUID = 1L;

	/**
	 * The address is the primary key, so a given address can be stored only once, whoever holds
	 * it. Changing the address means working with a different row.
	 */
	@Id
	@Column(name = "adresa")
	private String adresa;

	@ManyToOne
	@JoinColumn(name = "idtipemaila")
	private Tipemaila tipEmaila;

	/**
	 * The mapping does not require pzuser or komitent. Either, both or neither may be null.
	 */
	@ManyToOne
	@JoinColumn(name = "pzusername")
	private Pzuser pzuser;

	@ManyToOne
	@JoinColumn(name = "sfrkomitent")
	private Komitent komitent;

	public Email() {
	}

	public String getAdresa() {
		return adresa;
	}

	public void setAdresa(String adresa) {
		this.adresa = adresa;
	}

	public Tipemaila getTipEmaila() {
		return tipEmaila;
	}

	public void setTipEmaila(Tipemaila tipEmaila) {
		this.tipEmaila = tipEmaila;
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

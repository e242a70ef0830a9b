package rs.evvinor.db.entity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import rs.evvinor.db.PzEntity;

/**
 * A business partner (customer or supplier), table komitent.
 */
@Entity
@Table(name = "komitent")
public class Komitent implements PzEntity {

	private static final long serialVersionUID = 1L;

	@Id
	@Column(name = "sfrkomitent")
	private String sfrKomitent;

	@Column(name = "naziv")
	private String naziv;

	public Komitent() {
	}

	public String getSfrKomitent() {
		return sfrKomitent;
	}

	public void setSfrKomitent(String sfrKomitent) {
		this.sfrKomitent = sfrKomitent;
	}

	public String getNaziv() {
		return naziv;
	}

	public void setNaziv(String naziv) {
		this.naziv = naziv;
	}
}

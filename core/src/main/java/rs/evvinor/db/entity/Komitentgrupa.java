package rs.evvinor.db.entity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import rs.evvinor.db.PzEntity;

/**
 * A group of partners (e.g. tip KOMERC: the partners of one sales agent, with his provizija),
 * table komitentgrupa; the members are in table komitentgrupalink.
 */
@Entity
@Table(name = "komitentgrupa")
public class Komitentgrupa implements PzEntity {

	private static final long serialVersionUID = 1L;

	@Id
	@Column(name = "idkomitentgrupa")
	private Integer idKomitentGrupa;

	@Column(name = "naziv")
	private String naziv;

	@Column(name = "tip")
	private String tip;

	@Column(name = "provizija")
	private Double provizija;

	public Komitentgrupa() {
	}

	public Integer getIdKomitentGrupa() {
		return idKomitentGrupa;
	}

	public void setIdKomitentGrupa(Integer idKomitentGrupa) {
		this.idKomitentGrupa = idKomitentGrupa;
	}

	public String getNaziv() {
		return naziv;
	}

	public void setNaziv(String naziv) {
		this.naziv = naziv;
	}

	public String getTip() {
		return tip;
	}

	public void setTip(String tip) {
		this.tip = tip;
	}

	public Double getProvizija() {
		return provizija;
	}

	public void setProvizija(Double provizija) {
		this.provizija = provizija;
	}
}

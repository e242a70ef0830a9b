/*
 * Maps one row of table valuta, a currency, to an entity keyed by its letter mark, with a name, a
 * numeric code, a country and an integer flag for currencies loaded from the national bank
 * service.
 */
package rs.evvinor.db.entity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import rs.evvinor.db.PzEntity;

/**
 * A currency, table valuta; kodValuta is its numeric code, auto 1 when it came from the NBS service.
 */
@Entity
@Table(name = "valuta")
public class Valuta implements PzEntity {

	private static final long serialVersionUID = 1L;

	/**
	 * The letter mark, not kodValuta, is the identifier, so lookups and joins by currency go
	 * through this string.
	 */
	@Id
	@Column(name = "oznvaluta")
	private String oznValuta;

	@Column(name = "naziv")
	private String naziv;

	/**
	 * The numeric code is an ordinary column, and the entity does nothing to tie it to the mark.
	 */
	@Column(name = "kodvaluta")
	private Integer kodValuta;

	@Column(name = "zemlja")
	private String zemlja;

	/**
	 * Kept as an Integer rather than a boolean, so an empty column stays null instead of reading
	 * as 0 or false.
	 */
	@Column(name = "auto")
	private Integer auto;

	public Valuta() {
	}

	public String getOznValuta() {
		return oznValuta;
	}

	public void setOznValuta(String oznValuta) {
		this.oznValuta = oznValuta;
	}

	public String getNaziv() {
		return naziv;
	}

	public void setNaziv(String naziv) {
		this.naziv = naziv;
	}

	public Integer getKodValuta() {
		return kodValuta;
	}

	public void setKodValuta(Integer kodValuta) {
		this.kodValuta = kodValuta;
	}

	public String getZemlja() {
		return zemlja;
	}

	public void setZemlja(String zemlja) {
		this.zemlja = zemlja;
	}

	public Integer getAuto() {
		return auto;
	}

	public void setAuto(Integer auto) {
		this.auto = auto;
	}
}

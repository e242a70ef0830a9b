/*
 * Maps one standard message row: a numeric id, a name, the document type it belongs to and the
 * text itself.
 */
package rs.evvinor.db.entity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import rs.evvinor.db.PzEntity;

/**
 * A standard message printed on documents of one kind, table standardnaporuka.
 */
@Entity
@Table(name = "standardnaporuka")
public class Standardnaporuka implements PzEntity {

	private static final long serialVersionUID = 1L;

	/**
	 * No generator is mapped, so the id must be set before a new message is stored.
	 */
	@Id
	@Column(name = "oznporuka")
	private Integer oznPoruka;

	@Column(name = "naziv")
	private String naziv;

	/**
	 * Kept as a plain string rather than a relation, so JPA neither joins it nor checks it against
	 * any document type.
	 */
	@Column(name = "tipdokumenta")
	private String tipDokumenta;

	@Column(name = "sadrzaj")
	private String sadrzaj;

	public Standardnaporuka() {
	}

	public Integer getOznPoruka() {
		return oznPoruka;
	}

	public void setOznPoruka(Integer oznPoruka) {
		this.oznPoruka = oznPoruka;
	}

	public String getNaziv() {
		return naziv;
	}

	public void setNaziv(String naziv) {
		this.naziv = naziv;
	}

	public String getTipDokumenta() {
		return tipDokumenta;
	}

	public void setTipDokumenta(String tipDokumenta) {
		this.tipDokumenta = tipDokumenta;
	}

	public String getSadrzaj() {
		return sadrzaj;
	}

	public void setSadrzaj(String sadrzaj) {
		this.sadrzaj = sadrzaj;
	}
}

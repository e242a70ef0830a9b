/*
 * Maps one row of table radnajedinica through JPA, keyed by the embedded RadnajedinicaPK of branch
 * code and unit code. Most members are plain getters and setters over columns. The branch row is
 * reached through ogranak and the partner through komitent. getTip and setTip join and split the
 * two kind columns into one code, so for any non-null code setTip followed by getTip gives the
 * same code back.
 */
package rs.evvinor.db.entity;

import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import rs.evvinor.db.PzEntity;

/**
 * A unit of the firm (shop, warehouse...), table radnajedinica. gTip is the kind of unit (e.g.
 * 'E', 'V', 'T'), pTip its subkind.
 */
@Entity
@Table(name = "radnajedinica")
public class Radnajedinica implements PzEntity {

	private static final long serialVersionUID = 1L;

	/**
	 * Both key columns live in RadnajedinicaPK; oznogranak is also the join column of ogranak
	 * below.
	 */
	@EmbeddedId
	private RadnajedinicaPK id;

	@Column(name = "gtip")
	private String gTip;

	@Column(name = "ptip")
	private String pTip;

	@Column(name = "naziv")
	private String naziv;

	@Column(name = "punnaziv")
	private String punNaziv;

	@Column(name = "skracennaziv")
	private String skracenNaziv;

	@Column(name = "mesto")
	private String mesto;

	@Column(name = "pptip")
	private String ppTip;

	@Column(name = "nacinvodjenja")
	private String nacinVodjenja;

	@Column(name = "minuskolicine")
	private String minusKolicine;

	@ManyToOne
	@JoinColumn(name = "sfrkomitent")
	private Komitent komitent;

	/**
	 * Not insertable or updatable because oznogranak is already written through id, so setOgranak
	 * alone changes no column; moving a unit to another branch means changing id.
	 */
	@ManyToOne
	@JoinColumn(name = "oznogranak", insertable = false, updatable = false)
	private Ogranak ogranak;

	public Radnajedinica() {
	}

	public RadnajedinicaPK getId() {
		return id;
	}

	public void setId(RadnajedinicaPK id) {
		this.id = id;
	}

	public String getgTip() {
		return gTip;
	}

	public void setgTip(String gTip) {
		this.gTip = gTip;
	}

	public String getpTip() {
		return pTip;
	}

	public void setpTip(String pTip) {
		this.pTip = pTip;
	}

	public String getNaziv() {
		return naziv;
	}

	public void setNaziv(String naziv) {
		this.naziv = naziv;
	}

	public String getPunNaziv() {
		return punNaziv;
	}

	public void setPunNaziv(String punNaziv) {
		this.punNaziv = punNaziv;
	}

	public String getSkracenNaziv() {
		return skracenNaziv;
	}

	public void setSkracenNaziv(String skracenNaziv) {
		this.skracenNaziv = skracenNaziv;
	}

	public String getMesto() {
		return mesto;
	}

	public void setMesto(String mesto) {
		this.mesto = mesto;
	}

	public String getPpTip() {
		return ppTip;
	}

	public void setPpTip(String ppTip) {
		this.ppTip = ppTip;
	}

	public String getNacinVodjenja() {
		return nacinVodjenja;
	}

	public void setNacinVodjenja(String nacinVodjenja) {
		this.nacinVodjenja = nacinVodjenja;
	}

	public String getMinusKolicine() {
		return minusKolicine;
	}

	public void setMinusKolicine(String minusKolicine) {
		this.minusKolicine = minusKolicine;
	}

	public Komitent getKomitent() {
		return komitent;
	}

	public void setKomitent(Komitent komitent) {
		this.komitent = komitent;
	}

	public Ogranak getOgranak() {
		return ogranak;
	}

	public void setOgranak(Ogranak ogranak) {
		this.ogranak = ogranak;
	}

	/** The kind and subkind together, e.g. "VP". */
	public String getTip() {
		// A missing part counts as empty: gTip "V" with pTip null gives "V", and both null give
		// "", never null.
		return (gTip == null ? "" : gTip) + (pTip == null ? "" : pTip);
	}

	/** Sets the kind from the first letter and the subkind from the rest (none when there is no rest). */
	public void setTip(String tip) {
		// A null or empty code clears the kind; otherwise only the first character is kept, so
		// "VP" gives "V".
		gTip = tip == null || tip.isEmpty() ? null : tip.substring(0, 1);
		// Everything after the first character becomes the subkind, so "VPX" gives "PX", while "V"
		// leaves it null rather than empty.
		pTip = tip != null && tip.length() > 1 ? tip.substring(1) : null;
	}
}

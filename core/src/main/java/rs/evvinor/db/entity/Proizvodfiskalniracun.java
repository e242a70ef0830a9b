/*
 * JPA entity for one line of a fiscal receipt, identified by a composite key of document id,
 * product code and ordinal. Besides its own columns for price, quantity, name, unit and
 * descriptions, it holds two read-only many-to-one links, to the Artikal and to the Fiskalniracun,
 * joined over the key's own columns. getDokument returns the receipt as a PzDokument, so code
 * written against PzArtikalDokument can reach it.
 */
package rs.evvinor.db.entity;


import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import rs.evvinor.db.PzArtikalDokument;
import rs.evvinor.db.PzDokument;

/**
 * An item of a fiscal receipt, table proizvodfiskalniracun.
 */
@Entity
@Table(name = "proizvodfiskalniracun")
public class Proizvodfiskalniracun implements PzArtikalDokument {

	private static final long serialVersionUID = 1L;

	@EmbeddedId
	private ProizvodfiskalniracunPK id;

	@Column(name = "indk")
	private Short indk;

	@Column(name = "cena")
	private Double cena;

	/**
	 * This link is not insertable or updatable because sfrproizvod is already written through the
	 * key, so changing the product means changing the key, and setting artikal alone is not saved.
	 */
	@ManyToOne
	@JoinColumn(name = "sfrproizvod", referencedColumnName = "sfrproizvod", insertable = false, updatable = false)
	private Artikal artikal;

	@Column(name = "naziv")
	private String naziv;

	@Column(name = "jm")
	private String jm;

	@Column(name = "bliziopis")
	private String bliziOpis;

	@Column(name = "dobsifra")
	private String dobSifra;

	/**
	 * This link is also read-only over iddok from the key, so moving the line to another receipt
	 * needs the key's idDok changed, not this field.
	 */
	@ManyToOne
	@JoinColumn(name = "iddok", referencedColumnName = "iddok", insertable = false, updatable = false)
	private Fiskalniracun fiskalniracun;

	@Column(name = "kolicina")
	private Double kolicina;

	public Proizvodfiskalniracun() {
	}

	public ProizvodfiskalniracunPK getId() {
		return id;
	}

	public void setId(ProizvodfiskalniracunPK id) {
		this.id = id;
	}

	public void setId(int idDok, String sfrProizvod, int rBroj) {
		this.id = new ProizvodfiskalniracunPK(idDok, sfrProizvod, rBroj);
	}

	public Short getIndk() {
		return indk;
	}

	public void setIndk(Short indk) {
		this.indk = indk;
	}

	public Double getCena() {
		return cena;
	}

	/**
	 * The setter takes a primitive double and so can't store null, though the field and getter
	 * allow null when the row is loaded.
	 */
	public void setCena(double cena) {
		this.cena = cena;
	}

	public Artikal getArtikal() {
		return artikal;
	}

	public void setArtikal(Artikal artikal) {
		this.artikal = artikal;
	}

	public String getNaziv() {
		return naziv;
	}

	public void setNaziv(String naziv) {
		this.naziv = naziv;
	}

	public String getJm() {
		return jm;
	}

	public void setJm(String jm) {
		this.jm = jm;
	}

	public String getBliziOpis() {
		return bliziOpis;
	}

	public void setBliziOpis(String bliziOpis) {
		this.bliziOpis = bliziOpis;
	}

	public String getDobSifra() {
		return dobSifra;
	}

	public void setDobSifra(String dobSifra) {
		this.dobSifra = dobSifra;
	}

	public Fiskalniracun getFiskalniracun() {
		return fiskalniracun;
	}

	public void setFiskalniracun(Fiskalniracun fiskalniracun) {
		this.fiskalniracun = fiskalniracun;
	}

	public Double getKolicina() {
		return kolicina;
	}

	public void setKolicina(double kolicina) {
		this.kolicina = kolicina;
	}


	/** The document this item belongs to. */
	public PzDokument getDokument() {
		return fiskalniracun;
	}
}

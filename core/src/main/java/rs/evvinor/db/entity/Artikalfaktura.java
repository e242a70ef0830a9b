/*
 * Persistent line of an invoice, keyed by document id, article code and ordinal, holding quantity,
 * prices, discount percent and copies of article text. It owns its tax lines (Aftaksa) with full
 * cascade. The article and the invoice are read-only relations over key columns. getDokument
 * exposes the invoice through the PzDokument interface.
 */
package rs.evvinor.db.entity;

import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;

import rs.evvinor.db.PzArtikalDokument;
import rs.evvinor.db.PzDokument;

/**
 * An item (article) of an invoice, table artikalfaktura.
 */
@Entity
@Table(name = "artikalfaktura")
public class Artikalfaktura implements PzArtikalDokument {

	private static final long serialVersionUID = 1L;

	/**
	 * Only the key writes iddok and sfrproizvod. To move the line to another invoice or article,
	 * change the key, not the relations.
	 */
	@EmbeddedId
	private ArtikalfakturaPK id;

	/**
	 * CascadeType.ALL: persisting, merging or removing the line does the same to every tax line in
	 * this list. Each Aftaksa must point back through its artikalfaktura field for the mapping to
	 * match.
	 */
	@OneToMany(mappedBy = "artikalfaktura", cascade = CascadeType.ALL)
	private List<Aftaksa> aftaksas;

	/**
	 * Read-only view of the article named by the key. Assigning another article changes nothing in
	 * the row.
	 */
	@ManyToOne
	@JoinColumn(name = "sfrproizvod", referencedColumnName = "sfrproizvod", insertable = false, updatable = false)
	private Artikal artikal;

	@Column(name = "cena")
	private Double cena;

	/**
	 * Read-only view of the invoice named by the key's iddok.
	 */
	@ManyToOne
	@JoinColumn(name = "iddok", referencedColumnName = "iddok", insertable = false, updatable = false)
	private Faktura faktura;

	@Column(name = "kolicina")
	private Double kolicina;

	@Column(name = "naziv")
	private String naziv;

	@Column(name = "procrabata")
	private Double procRabata;

	@Column(name = "prodcena")
	private Double prodCena;

	@Column(name = "indk")
	private Short indk;

	@Column(name = "jm")
	private String jm;

	@Column(name = "bliziopis")
	private String bliziOpis;

	@Column(name = "dobsifra")
	private String dobSifra;

	public Artikalfaktura() {
	}

	public ArtikalfakturaPK getId() {
		return id;
	}

	public void setId(ArtikalfakturaPK id) {
		this.id = id;
	}

	public void setId(int idDok, String sfrProizvod, int rBroj) {
		this.id = new ArtikalfakturaPK(idDok, sfrProizvod, rBroj);
	}

	public List<Aftaksa> getAftaksas() {
		return aftaksas;
	}

	public void setAftaksas(List<Aftaksa> aftaksas) {
		this.aftaksas = aftaksas;
	}

	public Artikal getArtikal() {
		return artikal;
	}

	public void setArtikal(Artikal artikal) {
		this.artikal = artikal;
	}

	public Double getCena() {
		return cena;
	}

	/**
	 * The primitive setters for cena, kolicina, procRabata and prodCena can never store null,
	 * while their getters may still return null for loaded rows.
	 */
	public void setCena(double cena) {
		this.cena = cena;
	}

	public Faktura getFaktura() {
		return faktura;
	}

	public void setFaktura(Faktura faktura) {
		this.faktura = faktura;
	}

	public Double getKolicina() {
		return kolicina;
	}

	public void setKolicina(double kolicina) {
		this.kolicina = kolicina;
	}

	public String getNaziv() {
		return naziv;
	}

	public void setNaziv(String naziv) {
		this.naziv = naziv;
	}

	public Double getProcRabata() {
		return procRabata;
	}

	public void setProcRabata(double procRabata) {
		this.procRabata = procRabata;
	}

	public Double getProdCena() {
		return prodCena;
	}

	public void setProdCena(double prodCena) {
		this.prodCena = prodCena;
	}

	public Short getIndk() {
		return indk;
	}

	public void setIndk(Short indk) {
		this.indk = indk;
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


	/** The document this item belongs to. */
	public PzDokument getDokument() {
		// Returns the faktura field, so it is null until the invoice is set or loaded.
		return faktura;
	}
}

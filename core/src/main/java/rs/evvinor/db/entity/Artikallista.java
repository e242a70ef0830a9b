package rs.evvinor.db.entity;

import java.math.BigDecimal;

import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import rs.evvinor.db.PzEntity;

/**
 * An item of a list of articles, table artikallista.
 */
@Entity
@Table(name = "artikallista")
public class Artikallista implements PzEntity {

	private static final long serialVersionUID = 1L;

	@EmbeddedId
	private ArtikallistaPK id;

	@Column(name = "bliziopis")
	private String bliziOpis;

	@Column(name = "cena")
	private BigDecimal cena;

	@Column(name = "dobsifra")
	private String dobSifra;

	@Column(name = "duzina")
	private Double duzina;

	@Column(name = "fi")
	private Double fi;

	@Column(name = "jm")
	private String jm;

	@Column(name = "kolicina")
	private Double kolicina;

	@Column(name = "naziv")
	private String naziv;

	@Column(name = "nazivdobavljac")
	private String nazivDobavljac;

	@Column(name = "nazivmodel")
	private String nazivModel;

	@Column(name = "nazivproizvodjac")
	private String nazivProizvodjac;

	@Column(name = "nazivrobgr")
	private String nazivRobGr;

	@Column(name = "oznmodel")
	private String oznModel;

	@Column(name = "oznrobgr")
	private String oznRobGr;

	@Column(name = "pomkolicina")
	private Double pomKolicina;

	@Column(name = "prsifra")
	private String prSifra;

	@Column(name = "sfrdobavljac")
	private String sfrDobavljac;

	@Column(name = "sfrproizvod")
	private String sfrProizvod;

	@Column(name = "sfrproizvodjac")
	private String sfrProizvodjac;

	@Column(name = "sirina")
	private Double sirina;

	@Column(name = "standpak")
	private Double standPak;

	@Column(name = "stokmax")
	private Double stokMax;

	@Column(name = "stokmin")
	private Double stokMin;

	@Column(name = "tezina")
	private Double tezina;

	@Column(name = "tip")
	private String tip;

	@Column(name = "visina")
	private Double visina;

	@ManyToOne
	@JoinColumn(name = "idlista", referencedColumnName = "idlista", insertable = false, updatable = false)
	private Lista lista;

	@Column(name = "nivo")
	private String nivo;

	@Column(name = "opis")
	private String opis;

	@Column(name = "paleta")
	private String paleta;

	@Column(name = "pomcena")
	private BigDecimal pomCena;

	@Column(name = "stalaza")
	private String stalaza;

	public Artikallista() {
	}

	public ArtikallistaPK getId() {
		return id;
	}

	public void setId(ArtikallistaPK id) {
		this.id = id;
	}

	public void setId(int idLista, int rBroj) {
		this.id = new ArtikallistaPK(idLista, rBroj);
	}

	public String getBliziOpis() {
		return bliziOpis;
	}

	public void setBliziOpis(String bliziOpis) {
		this.bliziOpis = bliziOpis;
	}

	public BigDecimal getCena() {
		return cena;
	}

	public void setCena(BigDecimal cena) {
		this.cena = cena;
	}

	public String getDobSifra() {
		return dobSifra;
	}

	public void setDobSifra(String dobSifra) {
		this.dobSifra = dobSifra;
	}

	public Double getDuzina() {
		return duzina;
	}

	public void setDuzina(Double duzina) {
		this.duzina = duzina;
	}

	public Double getFi() {
		return fi;
	}

	public void setFi(Double fi) {
		this.fi = fi;
	}

	public String getJm() {
		return jm;
	}

	public void setJm(String jm) {
		this.jm = jm;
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

	public String getNazivDobavljac() {
		return nazivDobavljac;
	}

	public void setNazivDobavljac(String nazivDobavljac) {
		this.nazivDobavljac = nazivDobavljac;
	}

	public String getNazivModel() {
		return nazivModel;
	}

	public void setNazivModel(String nazivModel) {
		this.nazivModel = nazivModel;
	}

	public String getNazivProizvodjac() {
		return nazivProizvodjac;
	}

	public void setNazivProizvodjac(String nazivProizvodjac) {
		this.nazivProizvodjac = nazivProizvodjac;
	}

	public String getNazivRobGr() {
		return nazivRobGr;
	}

	public void setNazivRobGr(String nazivRobGr) {
		this.nazivRobGr = nazivRobGr;
	}

	public String getOznModel() {
		return oznModel;
	}

	public void setOznModel(String oznModel) {
		this.oznModel = oznModel;
	}

	public String getOznRobGr() {
		return oznRobGr;
	}

	public void setOznRobGr(String oznRobGr) {
		this.oznRobGr = oznRobGr;
	}

	public Double getPomKolicina() {
		return pomKolicina;
	}

	public void setPomKolicina(double pomKolicina) {
		this.pomKolicina = pomKolicina;
	}

	public String getPrSifra() {
		return prSifra;
	}

	public void setPrSifra(String prSifra) {
		this.prSifra = prSifra;
	}

	public String getSfrDobavljac() {
		return sfrDobavljac;
	}

	public void setSfrDobavljac(String sfrDobavljac) {
		this.sfrDobavljac = sfrDobavljac;
	}

	public String getSfrProizvod() {
		return sfrProizvod;
	}

	public void setSfrProizvod(String sfrProizvod) {
		this.sfrProizvod = sfrProizvod;
	}

	public String getSfrProizvodjac() {
		return sfrProizvodjac;
	}

	public void setSfrProizvodjac(String sfrProizvodjac) {
		this.sfrProizvodjac = sfrProizvodjac;
	}

	public Double getSirina() {
		return sirina;
	}

	public void setSirina(Double sirina) {
		this.sirina = sirina;
	}

	public Double getStandPak() {
		return standPak;
	}

	public void setStandPak(double standPak) {
		this.standPak = standPak;
	}

	public Double getStokMax() {
		return stokMax;
	}

	public void setStokMax(Double stokMax) {
		this.stokMax = stokMax;
	}

	public Double getStokMin() {
		return stokMin;
	}

	public void setStokMin(Double stokMin) {
		this.stokMin = stokMin;
	}

	public Double getTezina() {
		return tezina;
	}

	public void setTezina(Double tezina) {
		this.tezina = tezina;
	}

	public String getTip() {
		return tip;
	}

	public void setTip(String tip) {
		this.tip = tip;
	}

	public Double getVisina() {
		return visina;
	}

	public void setVisina(Double visina) {
		this.visina = visina;
	}

	public Lista getLista() {
		return lista;
	}

	public void setLista(Lista lista) {
		this.lista = lista;
	}

	public String getNivo() {
		return nivo;
	}

	public void setNivo(String nivo) {
		this.nivo = nivo;
	}

	public String getOpis() {
		return opis;
	}

	public void setOpis(String opis) {
		this.opis = opis;
	}

	public String getPaleta() {
		return paleta;
	}

	public void setPaleta(String paleta) {
		this.paleta = paleta;
	}

	public BigDecimal getPomCena() {
		return pomCena;
	}

	public void setPomCena(BigDecimal pomCena) {
		this.pomCena = pomCena;
	}

	public String getStalaza() {
		return stalaza;
	}

	public void setStalaza(String stalaza) {
		this.stalaza = stalaza;
	}


	/** Fills the list's item from an invoice's item: code, name, unit, quantity and price. */
	public void init(Artikalfaktura af, Lista lista) {
		setLista(lista);
		numberIn(lista);
		setSfrProizvod(af.getId().getSfrProizvod());
		setNaziv(af.getNaziv());
		setJm(af.getJm());
		setKolicina(af.getKolicina() == null ? 0 : af.getKolicina());
		setCena(af.getCena() == null ? null : BigDecimal.valueOf(af.getCena()));
	}

	/** Fills the list's item from the article's stock: code, name, unit, sale price and place in the store. */
	public void init(Stanjeartikal stanje, Lista lista) {
		setLista(lista);
		numberIn(lista);
		setSfrProizvod(stanje.getId().getSfrProizvod());
		setNaziv(stanje.getNaziv());
		setJm(stanje.getJedMere());
		setCena(stanje.getProdCena() == null ? null : BigDecimal.valueOf(stanje.getProdCena()));
		setStalaza(stanje.getStalaza());
		setNivo(stanje.getNivo());
		setPaleta(stanje.getPaleta());
	}

	/** The item's key: the list's id and the list's next line number (its counter moves on to it). */
	private void numberIn(Lista lista) {
		int rBroj = lista.getNextRBrojArtikli();
		lista.setCounter(rBroj);
		setId(new ArtikallistaPK(lista.getIdLista(), rBroj));
	}
}

/*
 * Persistent article keyed by its code, with descriptive text, codes, prices, stock limits and
 * dimensions. It has many-to-one links to goods group, model, producer and supplier, and a
 * many-to-many link to tax groups through tgartikal. A Proizvod shares its key, and set membership
 * runs both ways through Artikalgarnitura. getStopa finds the tax group of a requested kind with
 * getTarifnaGrupa and returns its rate, or 0 when there is none. kolicina is held only in memory
 * and is never stored.
 */
package rs.evvinor.db.entity;

import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.OneToOne;
import javax.persistence.PrimaryKeyJoinColumn;
import javax.persistence.Table;
import javax.persistence.Transient;

import rs.evvinor.db.PzEntity;

/**
 * An article (product, service or set of parts), table artikal. Its tax groups are in table
 * tgartikal; garnitura is 1 for a set made of other articles (its parts in deloviGarniture).
 */
@Entity
@Table(name = "artikal")
public class Artikal implements PzEntity {

	private static final long serialVersionUID = 1L;

	@Id
	@Column(name = "sfrproizvod")
	private String sfrProizvod;

	@Column(name = "naziv")
	private String naziv;

	@Column(name = "bliziopis")
	private String bliziOpis;

	@Column(name = "opis")
	private String opis;

	@Column(name = "jedmere")
	private String jedMere;

	@Column(name = "sfrsort")
	private String sfrSort;

	@Column(name = "dobsifra")
	private String dobSifra;

	@Column(name = "prsifra")
	private String prSifra;

	@Column(name = "barkod")
	private String barKod;

	@Column(name = "tip")
	private String tip;

	/**
	 * Read-only copy of the oznrobgr column. The robnagrupa relation writes that column, and
	 * setRobnagrupa does not update this field, so the two can differ until the entity is
	 * reloaded.
	 */
	@Column(name = "oznrobgr", insertable = false, updatable = false)
	private String oznRobGr;

	/**
	 * Owns the oznrobgr foreign key, so assigning a group here is what changes the stored code.
	 */
	@ManyToOne
	@JoinColumn(name = "oznrobgr")
	private Robnagrupa robnagrupa;

	/**
	 * Read-only copy of oznmodel. It is written through model, and setModel leaves this field
	 * unchanged.
	 */
	@Column(name = "oznmodel", insertable = false, updatable = false)
	private String oznModel;

	@ManyToOne
	@JoinColumn(name = "oznmodel")
	private Model model;

	/**
	 * Producer and supplier are both Komitent rows, stored in separate foreign key columns.
	 */
	@ManyToOne
	@JoinColumn(name = "proizvodjac")
	private Komitent proizvodjac;

	@ManyToOne
	@JoinColumn(name = "dobavljac")
	private Komitent dobavljac;

	@Column(name = "cenabazna")
	private Double cenaBazna;

	@Column(name = "cenaplanska")
	private Double cenaPlanska;

	@Column(name = "cenapoeni")
	private Double cenaPoeni;

	@Column(name = "prockala")
	private Double procKala;

	@Column(name = "standpak")
	private Double standPak;

	@Column(name = "stokmin")
	private Double stokMin;

	@Column(name = "stokmax")
	private Double stokMax;

	@Column(name = "duzina")
	private Double duzina;

	@Column(name = "sirina")
	private Double sirina;

	@Column(name = "visina")
	private Double visina;

	@Column(name = "tezina")
	private Double tezina;

	@Column(name = "fi")
	private Double fi;

	/**
	 * Stored as a Short. Per the class comment, 1 marks a set made of other articles.
	 */
	@Column(name = "garnitura")
	private Short garnitura;

	/**
	 * Each tgartikal row pairs this article's code with one tax group code. The list order is
	 * whatever the provider loads, and getTarifnaGrupa depends on it.
	 */
	@ManyToMany
	@JoinTable(name = "tgartikal", joinColumns = @JoinColumn(name = "sfrproizvod"), inverseJoinColumns = @JoinColumn(name = "ozntargr"))
	private List<Tarifnagrupa> tarifnagrupas;

	/**
	 * Joined by shared primary key, and CascadeType.ALL means persist, merge and remove of the
	 * article also apply to the Proizvod.
	 */
	@OneToOne(cascade = CascadeType.ALL)
	@PrimaryKeyJoinColumn
	private Proizvod proizvod;

	/**
	 * Rows in which this article is the set, so each one names one of its parts.
	 */
	@OneToMany(mappedBy = "garnitura")
	private List<Artikalgarnitura> deloviGarniture;

	/**
	 * Rows in which this article is a part, one for each set it belongs to.
	 */
	@OneToMany(mappedBy = "deo")
	private List<Artikalgarnitura> garniture;

	/**
	 * Not mapped to any column. It is lost when the entity is reloaded.
	 */
	@Transient
	private Double kolicina;

	public Artikal() {
	}

	public String getSfrProizvod() {
		return sfrProizvod;
	}

	public void setSfrProizvod(String sfrProizvod) {
		this.sfrProizvod = sfrProizvod;
	}

	public String getNaziv() {
		return naziv;
	}

	public void setNaziv(String naziv) {
		this.naziv = naziv;
	}

	public String getBliziOpis() {
		return bliziOpis;
	}

	public void setBliziOpis(String bliziOpis) {
		this.bliziOpis = bliziOpis;
	}

	public String getOpis() {
		return opis;
	}

	public void setOpis(String opis) {
		this.opis = opis;
	}

	public String getJedMere() {
		return jedMere;
	}

	public void setJedMere(String jedMere) {
		this.jedMere = jedMere;
	}

	public String getSfrSort() {
		return sfrSort;
	}

	public void setSfrSort(String sfrSort) {
		this.sfrSort = sfrSort;
	}

	public String getDobSifra() {
		return dobSifra;
	}

	public void setDobSifra(String dobSifra) {
		this.dobSifra = dobSifra;
	}

	public String getPrSifra() {
		return prSifra;
	}

	public void setPrSifra(String prSifra) {
		this.prSifra = prSifra;
	}

	public String getBarKod() {
		return barKod;
	}

	public void setBarKod(String barKod) {
		this.barKod = barKod;
	}

	public String getTip() {
		return tip;
	}

	public void setTip(String tip) {
		this.tip = tip;
	}

	public String getOznRobGr() {
		return oznRobGr;
	}

	public Robnagrupa getRobnagrupa() {
		return robnagrupa;
	}

	public void setRobnagrupa(Robnagrupa robnagrupa) {
		this.robnagrupa = robnagrupa;
	}

	public String getOznModel() {
		return oznModel;
	}

	public Model getModel() {
		return model;
	}

	public void setModel(Model model) {
		this.model = model;
	}

	public Komitent getProizvodjac() {
		return proizvodjac;
	}

	public void setProizvodjac(Komitent proizvodjac) {
		this.proizvodjac = proizvodjac;
	}

	public Komitent getDobavljac() {
		return dobavljac;
	}

	public void setDobavljac(Komitent dobavljac) {
		this.dobavljac = dobavljac;
	}

	public Double getCenaBazna() {
		return cenaBazna;
	}

	public void setCenaBazna(Double cenaBazna) {
		this.cenaBazna = cenaBazna;
	}

	public Double getCenaPlanska() {
		return cenaPlanska;
	}

	public void setCenaPlanska(Double cenaPlanska) {
		this.cenaPlanska = cenaPlanska;
	}

	public Double getCenaPoeni() {
		return cenaPoeni;
	}

	public void setCenaPoeni(Double cenaPoeni) {
		this.cenaPoeni = cenaPoeni;
	}

	public Double getProcKala() {
		return procKala;
	}

	public void setProcKala(Double procKala) {
		this.procKala = procKala;
	}

	public Double getStandPak() {
		return standPak;
	}

	public void setStandPak(Double standPak) {
		this.standPak = standPak;
	}

	public Double getStokMin() {
		return stokMin;
	}

	public void setStokMin(Double stokMin) {
		this.stokMin = stokMin;
	}

	public Double getStokMax() {
		return stokMax;
	}

	public void setStokMax(Double stokMax) {
		this.stokMax = stokMax;
	}

	public Double getDuzina() {
		return duzina;
	}

	public void setDuzina(Double duzina) {
		this.duzina = duzina;
	}

	public Double getSirina() {
		return sirina;
	}

	public void setSirina(Double sirina) {
		this.sirina = sirina;
	}

	public Double getVisina() {
		return visina;
	}

	public void setVisina(Double visina) {
		this.visina = visina;
	}

	public Double getTezina() {
		return tezina;
	}

	public void setTezina(Double tezina) {
		this.tezina = tezina;
	}

	public Double getFi() {
		return fi;
	}

	public void setFi(Double fi) {
		this.fi = fi;
	}

	public Short getGarnitura() {
		return garnitura;
	}

	public void setGarnitura(Short garnitura) {
		this.garnitura = garnitura;
	}

	public List<Tarifnagrupa> getTarifnagrupas() {
		return tarifnagrupas;
	}

	public void setTarifnagrupas(List<Tarifnagrupa> tarifnagrupas) {
		this.tarifnagrupas = tarifnagrupas;
	}

	public Proizvod getProizvod() {
		return proizvod;
	}

	public void setProizvod(Proizvod proizvod) {
		this.proizvod = proizvod;
	}

	public List<Artikalgarnitura> getDeloviGarniture() {
		return deloviGarniture;
	}

	public void setDeloviGarniture(List<Artikalgarnitura> deloviGarniture) {
		this.deloviGarniture = deloviGarniture;
	}

	public List<Artikalgarnitura> getGarniture() {
		return garniture;
	}

	public void setGarniture(List<Artikalgarnitura> garniture) {
		this.garniture = garniture;
	}

	public Double getKolicina() {
		return kolicina;
	}

	public void setKolicina(Double kolicina) {
		this.kolicina = kolicina;
	}

	/**
	 * The article's tax group of the given kind (e.g. "PDV"), or null when it has none.
	 */
	public Tarifnagrupa getTarifnaGrupa(String oznVrstaTG) {
		// Returns the first group in list order whose kind code matches. Groups without a kind are
		// skipped, and a null list yields null. oznVrstaTG must be non-null, since equals is
		// called on it.
		if (tarifnagrupas != null)
			for (Tarifnagrupa tg : tarifnagrupas)
				if (tg.getVrstatg() != null && oznVrstaTG.equals(tg.getVrstatg().getOznVrstaTG()))
					return tg;
		// Also reached when the list is empty or no group's kind matches.
		return null;
	}

	/**
	 * The rate in percent of the article's tax group of the given kind, 0 when it has none.
	 */
	public double getStopa(String oznVrstaTG) {
		// For example, with tax groups of kinds "PDV" at 20.0 and another kind at 5.0,
		// getStopa("PDV") returns 20.0. An unknown kind returns 0.0.
		Tarifnagrupa tg = getTarifnaGrupa(oznVrstaTG);
		// A matching group whose rate is null also gives 0.0, so callers cannot tell "no tax
		// group" apart from "no rate".
		return tg == null || tg.getStopa() == null ? 0d : tg.getStopa();
	}
}

/*
 * Reads one row of the view stanjeartikal per article and unit, keyed by StanjeartikalPK, and
 * exposes its columns through getters only. The class is marked ReadOnly for EclipseLink, so its
 * instances are not written back, and the only setter is setId. The article's columns (names,
 * codes, group, model, maker, supplier, sizes) sit beside the unit's stock, prices, shelf place
 * and dates. One query on the view therefore gives both for a list row.
 */
package rs.evvinor.db.entity;

import java.math.BigDecimal;
import java.sql.Date;

import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

import org.eclipse.persistence.annotations.ReadOnly;

import rs.evvinor.db.PzEntity;

/**
 * An article as seen from one unit, read from view stanjeartikal: the article's data (artikal
 * with its goods group, model, maker and supplier) and its stock row in that unit (stanje), whose
 * columns are empty where the unit has never held the article. Stock is written through Stanje.
 */
@Entity
@ReadOnly
@Table(name = "stanjeartikal")
public class Stanjeartikal implements PzEntity {

	private static final long serialVersionUID = 1L;

	/**
	 * The three key parts are the same as those of Stanje's key (article, unit and branch) but
	 * live in a separate key type.
	 */
	@EmbeddedId
	private StanjeartikalPK id;

	/**
	 * The columns from here through fi describe the article and its goods group, model, maker and
	 * supplier; the provider fills them from the view, and they have no setters.
	 */
	@Column(name = "naziv")
	private String naziv;

	@Column(name = "bliziopis")
	private String bliziOpis;

	@Column(name = "opis")
	private String opis;

	@Column(name = "jedmere")
	private String jedMere;

	@Column(name = "barkod")
	private String barKod;

	@Column(name = "dobsifra")
	private String dobSifra;

	@Column(name = "prsifra")
	private String prSifra;

	@Column(name = "sfrsort")
	private String sfrSort;

	@Column(name = "oznrobgr")
	private String oznRobGr;

	@Column(name = "nazivrobgr")
	private String nazivRobGr;

	@Column(name = "oznmodel")
	private String oznModel;

	@Column(name = "nazivmodela")
	private String nazivModela;

	@Column(name = "proizvodjac")
	private String proizvodjac;

	@Column(name = "sfrproizvodjac")
	private String sfrProizvodjac;

	@Column(name = "nazivproizvodjac")
	private String nazivProizvodjac;

	@Column(name = "sfrdobavljac")
	private String sfrDobavljac;

	@Column(name = "nazivdobavljac")
	private String nazivDobavljac;

	@Column(name = "stokmin")
	private Double stokMin;

	@Column(name = "stokmax")
	private Double stokMax;

	@Column(name = "standpak")
	private Double standPak;

	@Column(name = "cenaplanska")
	private Double cenaPlanska;

	@Column(name = "cenapoeni")
	private Double cenaPoeni;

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
	 * Stock columns start here and come from the unit's stanje row. Because that row may be
	 * missing, they are wrapper types that read as null, unlike a new Stanje, whose amounts start
	 * at zero.
	 */
	@Column(name = "kolicina")
	private Double kolicina;

	@Column(name = "alockolicina")
	private Double alocKolicina;

	/**
	 * Read as the view gives it; Stanje computes its own available quantity as kolicina minus
	 * alocKolicina, with nulls counted as zero.
	 */
	@Column(name = "raspkolicina")
	private Double raspKolicina;

	@Column(name = "prodcena")
	private Double prodCena;

	/**
	 * BigDecimal like the same column in Stanje, while the other prices here are Double.
	 */
	@Column(name = "prosnabcena")
	private BigDecimal prosNabCena;

	@Column(name = "zadnabcena")
	private Double zadNabCena;

	@Column(name = "stalaza")
	private String stalaza;

	@Column(name = "nivo")
	private String nivo;

	@Column(name = "paleta")
	private String paleta;

	@Column(name = "datzadulaza")
	private Date datZadUlaza;

	@Column(name = "datzadizlaza")
	private Date datZadIzlaza;

	/**
	 * JPA needs this constructor; instances come from queries on the view.
	 */
	public Stanjeartikal() {
	}

	public StanjeartikalPK getId() {
		return id;
	}

	public String getNaziv() {
		return naziv;
	}

	public String getBliziOpis() {
		return bliziOpis;
	}

	public String getOpis() {
		return opis;
	}

	public String getJedMere() {
		return jedMere;
	}

	public String getBarKod() {
		return barKod;
	}

	public String getDobSifra() {
		return dobSifra;
	}

	public String getPrSifra() {
		return prSifra;
	}

	public String getSfrSort() {
		return sfrSort;
	}

	public String getOznRobGr() {
		return oznRobGr;
	}

	public String getNazivRobGr() {
		return nazivRobGr;
	}

	public String getOznModel() {
		return oznModel;
	}

	public String getNazivModela() {
		return nazivModela;
	}

	public String getProizvodjac() {
		return proizvodjac;
	}

	public String getSfrProizvodjac() {
		return sfrProizvodjac;
	}

	public String getNazivProizvodjac() {
		return nazivProizvodjac;
	}

	public String getSfrDobavljac() {
		return sfrDobavljac;
	}

	public String getNazivDobavljac() {
		return nazivDobavljac;
	}

	public Double getStokMin() {
		return stokMin;
	}

	public Double getStokMax() {
		return stokMax;
	}

	public Double getStandPak() {
		return standPak;
	}

	public Double getCenaPlanska() {
		return cenaPlanska;
	}

	public Double getCenaPoeni() {
		return cenaPoeni;
	}

	public Double getDuzina() {
		return duzina;
	}

	public Double getSirina() {
		return sirina;
	}

	public Double getVisina() {
		return visina;
	}

	public Double getTezina() {
		return tezina;
	}

	public Double getFi() {
		return fi;
	}

	public Double getKolicina() {
		return kolicina;
	}

	public Double getAlocKolicina() {
		return alocKolicina;
	}

	public Double getRaspKolicina() {
		return raspKolicina;
	}

	public Double getProdCena() {
		return prodCena;
	}

	public BigDecimal getProsNabCena() {
		return prosNabCena;
	}

	public Double getZadNabCena() {
		return zadNabCena;
	}

	public String getStalaza() {
		return stalaza;
	}

	public String getNivo() {
		return nivo;
	}

	public String getPaleta() {
		return paleta;
	}

	public Date getDatZadUlaza() {
		return datZadUlaza;
	}

	public Date getDatZadIzlaza() {
		return datZadIzlaza;
	}

	/**
	 * The only setter; every other field can be filled only by the persistence provider.
	 */
	public void setId(StanjeartikalPK id) {
		this.id = id;
	}
}

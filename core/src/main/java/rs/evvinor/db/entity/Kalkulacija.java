/*
 * Entity of table kalkulacija for a goods receipt with its costing. It uses single-table
 * inheritance, so a discriminator column tells KALKULACIJA rows from rows of other types in the
 * same table. It holds header dates, the partner, currency, reversal, payment and cost totals, the
 * items and taxes that cascade with it, and a link to an original receipt in the same table. Its
 * iddok key is also the key of a Dokument row. The computed methods read the loaded items: adjust
 * rewrites item purchase prices and nabavnaVrednost, calculateRazlikaTroskova compares header
 * costs with those spread over items, and getDug derives the open debt.
 */
package rs.evvinor.db.entity;

import java.math.BigDecimal;
import java.sql.Date;
import java.util.ArrayList;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.DiscriminatorColumn;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.JoinColumn;
import javax.persistence.JoinColumns;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.OneToOne;
import javax.persistence.Table;

import rs.evvinor.db.PzArtikalDokument;
import rs.evvinor.db.PzDokument;

/**
 * A receipt of goods with its costing, table kalkulacija; its costs (Trosak) and supplier bills
 * (RacunDobavljaca) share the table.
 */
@Entity
@Inheritance(strategy = InheritanceType.SINGLE_TABLE)
@DiscriminatorColumn(name = "discriminator")
@DiscriminatorValue("KALKULACIJA")
@Table(name = "kalkulacija")
public class Kalkulacija implements PzDokument {

	private static final long serialVersionUID = 1L;

	/**
	 * Key column without a generator, shared with the Dokument link below and referenced by other
	 * receipts through the original column.
	 */
	@Id
	@Column(name = "iddok")
	private Integer idDok;

	@Column(name = "arhiviran")
	private Short arhiviran;

	/**
	 * Items and taxes (taksakalkulacijas) cascade every operation from the receipt. Costs
	 * (trosaks) have no cascade, so they must be saved and removed on their own.
	 */
	@OneToMany(mappedBy = "kalkulacija", cascade = CascadeType.ALL)
	private List<Artikalkalkulacija> artikalkalkulacijas;

	@Column(name = "datdpo")
	private Date datDPO;

	@Column(name = "datfakture")
	private Date datFakture;

	@Column(name = "datprometa")
	private Date datPrometa;

	@Column(name = "datvalute")
	private Date datValute;

	@Column(name = "datum")
	private Date datum;

	/**
	 * Marked insertable and updatable false, so iddok is written only through idDok. Persisting or
	 * merging the receipt cascades to the Dokument; removing it does not.
	 */
	@OneToOne(cascade = { CascadeType.PERSIST, CascadeType.MERGE })
	@JoinColumn(name = "iddok", referencedColumnName = "iddok", insertable = false, updatable = false)
	private Dokument dokument;

	@Column(name = "iznos")
	private BigDecimal iznos;

	@Column(name = "kategorija")
	private String kategorija;

	@ManyToOne
	@JoinColumn(name = "sfrkomitent", referencedColumnName = "sfrkomitent")
	private Komitent komitent;

	@Column(name = "kurs")
	private Double kurs;

	@Column(name = "ozndokumenta")
	private String oznDokumenta;

	@Column(name = "pdv")
	private String pdv;

	@Column(name = "podtip")
	private String podTip;

	@Column(name = "procrabata")
	private Double procRabata;

	@ManyToOne
	@JoinColumns({
			@JoinColumn(name = "oznogranak", referencedColumnName = "oznogranak"),
			@JoinColumn(name = "oznrj", referencedColumnName = "oznrj")})
	private Radnajedinica radnajedinica;

	/**
	 * storno, stornoIznos, ukupnoFakturisano, uplata and zatvaranje start at zero on a new
	 * receipt, while iznos, zaokruzenje and the cost columns start null.
	 */
	@Column(name = "storno")
	private Integer storno = 0;

	@Column(name = "stornoiznos")
	private BigDecimal stornoIznos = BigDecimal.ZERO;

	@OneToMany(mappedBy = "kalkulacija", cascade = CascadeType.ALL)
	private List<Taksakalkulacija> taksakalkulacijas;

	@Column(name = "tip")
	private String tip;

	/**
	 * trosakBezPdv, nabavnaVrednost, prodVrednost and razlUCeni are stored totals; of these, only
	 * nabavnaVrednost is recomputed here, by adjust.
	 */
	@Column(name = "trosakbezpdv")
	private BigDecimal trosakBezPdv;

	@OneToMany(mappedBy = "kalkulacija")
	private List<Trosak> trosaks;

	@Column(name = "ukupnofakturisano")
	private BigDecimal ukupnoFakturisano = BigDecimal.ZERO;

	@Column(name = "uplata")
	private BigDecimal uplata = BigDecimal.ZERO;

	@Column(name = "zaokruzenje")
	private BigDecimal zaokruzenje;

	@Column(name = "zatvaranje")
	private BigDecimal zatvaranje = BigDecimal.ZERO;

	@Column(name = "rbroj")
	private Integer rBroj;

	@Column(name = "nabavnavrednost")
	private BigDecimal nabavnaVrednost;

	@Column(name = "poruka")
	private String poruka;

	@Column(name = "prodvrednost")
	private BigDecimal prodVrednost;

	@Column(name = "razluceni")
	private BigDecimal razlUCeni;

	@Column(name = "troskovicarina")
	private BigDecimal troskoviCarina;

	@Column(name = "troskovieksterni")
	private BigDecimal troskoviEksterni;

	@Column(name = "troskoviinterni")
	private BigDecimal troskoviInterni;

	@ManyToOne
	@JoinColumn(name = "usernamekraj", referencedColumnName = "pzusername")
	private Pzuser userKraj;

	/**
	 * Self-reference through column original to another receipt row in the same table. The
	 * originals list is the inverse side: the receipts that point to this one, owned by their
	 * original field.
	 */
	@ManyToOne
	@JoinColumn(name = "original", referencedColumnName = "iddok")
	private Kalkulacija original;

	@OneToMany(mappedBy = "original")
	private List<Kalkulacija> originals;

	@ManyToOne
	@JoinColumn(name = "oznvaluta", referencedColumnName = "oznvaluta")
	private Valuta valuta;

	/**
	 * srednji and kurs are stored as doubles next to the currency link; no method here converts
	 * amounts with them.
	 */
	@Column(name = "srednji")
	private Double srednji;

	@ManyToOne
	@JoinColumn(name = "usernamepoc", referencedColumnName = "pzusername")
	private Pzuser userPoc;

	@Column(name = "rbrdok")
	private Integer rbrDok;

	@Column(name = "datarh")
	private Date datArh;

	@Column(name = "proknjizen")
	private Short proknjizen;

	@Column(name = "opis")
	private String opis;

	public Kalkulacija() {
	}

	public Integer getIdDok() {
		return idDok;
	}

	public void setIdDok(Integer idDok) {
		this.idDok = idDok;
	}

	public Short getArhiviran() {
		return arhiviran;
	}

	public void setArhiviran(Short arhiviran) {
		this.arhiviran = arhiviran;
	}

	public List<Artikalkalkulacija> getArtikalkalkulacijas() {
		return artikalkalkulacijas;
	}

	public void setArtikalkalkulacijas(List<Artikalkalkulacija> artikalkalkulacijas) {
		this.artikalkalkulacijas = artikalkalkulacijas;
	}

	public Date getDatDPO() {
		return datDPO;
	}

	public void setDatDPO(Date datDPO) {
		this.datDPO = datDPO;
	}

	public Date getDatFakture() {
		return datFakture;
	}

	public void setDatFakture(Date datFakture) {
		this.datFakture = datFakture;
	}

	public Date getDatPrometa() {
		return datPrometa;
	}

	public void setDatPrometa(Date datPrometa) {
		this.datPrometa = datPrometa;
	}

	public Date getDatValute() {
		return datValute;
	}

	public void setDatValute(Date datValute) {
		this.datValute = datValute;
	}

	public Date getDatum() {
		return datum;
	}

	public void setDatum(Date datum) {
		this.datum = datum;
	}

	public Dokument getDokument() {
		return dokument;
	}

	public void setDokument(Dokument dokument) {
		this.dokument = dokument;
	}

	public BigDecimal getIznos() {
		return iznos;
	}

	public void setIznos(BigDecimal iznos) {
		this.iznos = iznos;
	}

	public String getKategorija() {
		return kategorija;
	}

	public void setKategorija(String kategorija) {
		this.kategorija = kategorija;
	}

	public Komitent getKomitent() {
		return komitent;
	}

	public void setKomitent(Komitent komitent) {
		this.komitent = komitent;
	}

	public Double getKurs() {
		return kurs;
	}

	/**
	 * The setters of kurs, procRabata and srednji take a primitive double, so they cannot store
	 * null, while the getters return Double and may give null.
	 */
	public void setKurs(double kurs) {
		this.kurs = kurs;
	}

	public String getOznDokumenta() {
		return oznDokumenta;
	}

	public void setOznDokumenta(String oznDokumenta) {
		this.oznDokumenta = oznDokumenta;
	}

	public String getPdv() {
		return pdv;
	}

	public void setPdv(String pdv) {
		this.pdv = pdv;
	}

	public String getPodTip() {
		return podTip;
	}

	public void setPodTip(String podTip) {
		this.podTip = podTip;
	}

	public Double getProcRabata() {
		return procRabata;
	}

	public void setProcRabata(double procRabata) {
		this.procRabata = procRabata;
	}

	public Radnajedinica getRadnajedinica() {
		return radnajedinica;
	}

	public void setRadnajedinica(Radnajedinica radnajedinica) {
		this.radnajedinica = radnajedinica;
	}

	public Integer getStorno() {
		return storno;
	}

	public void setStorno(Integer storno) {
		this.storno = storno;
	}

	public BigDecimal getStornoIznos() {
		return stornoIznos;
	}

	public void setStornoIznos(BigDecimal stornoIznos) {
		this.stornoIznos = stornoIznos;
	}

	public List<Taksakalkulacija> getTaksakalkulacijas() {
		return taksakalkulacijas;
	}

	public void setTaksakalkulacijas(List<Taksakalkulacija> taksakalkulacijas) {
		this.taksakalkulacijas = taksakalkulacijas;
	}

	public String getTip() {
		return tip;
	}

	public void setTip(String tip) {
		this.tip = tip;
	}

	public BigDecimal getTrosakBezPdv() {
		return trosakBezPdv;
	}

	public void setTrosakBezPdv(BigDecimal trosakBezPdv) {
		this.trosakBezPdv = trosakBezPdv;
	}

	public List<Trosak> getTrosaks() {
		return trosaks;
	}

	public void setTrosaks(List<Trosak> trosaks) {
		this.trosaks = trosaks;
	}

	public BigDecimal getUkupnoFakturisano() {
		return ukupnoFakturisano;
	}

	public void setUkupnoFakturisano(BigDecimal ukupnoFakturisano) {
		this.ukupnoFakturisano = ukupnoFakturisano;
	}

	public BigDecimal getUplata() {
		return uplata;
	}

	public void setUplata(BigDecimal uplata) {
		this.uplata = uplata;
	}

	public BigDecimal getZaokruzenje() {
		return zaokruzenje;
	}

	public void setZaokruzenje(BigDecimal zaokruzenje) {
		this.zaokruzenje = zaokruzenje;
	}

	public BigDecimal getZatvaranje() {
		return zatvaranje;
	}

	public void setZatvaranje(BigDecimal zatvaranje) {
		this.zatvaranje = zatvaranje;
	}

	public Integer getrBroj() {
		return rBroj;
	}

	public void setrBroj(Integer rBroj) {
		this.rBroj = rBroj;
	}

	public BigDecimal getNabavnaVrednost() {
		return nabavnaVrednost;
	}

	public void setNabavnaVrednost(BigDecimal nabavnaVrednost) {
		this.nabavnaVrednost = nabavnaVrednost;
	}

	public String getPoruka() {
		return poruka;
	}

	public void setPoruka(String poruka) {
		this.poruka = poruka;
	}

	public BigDecimal getProdVrednost() {
		return prodVrednost;
	}

	public void setProdVrednost(BigDecimal prodVrednost) {
		this.prodVrednost = prodVrednost;
	}

	public BigDecimal getRazlUCeni() {
		return razlUCeni;
	}

	public void setRazlUCeni(BigDecimal razlUCeni) {
		this.razlUCeni = razlUCeni;
	}

	public BigDecimal getTroskoviCarina() {
		return troskoviCarina;
	}

	public void setTroskoviCarina(BigDecimal troskoviCarina) {
		this.troskoviCarina = troskoviCarina;
	}

	public BigDecimal getTroskoviEksterni() {
		return troskoviEksterni;
	}

	public void setTroskoviEksterni(BigDecimal troskoviEksterni) {
		this.troskoviEksterni = troskoviEksterni;
	}

	public BigDecimal getTroskoviInterni() {
		return troskoviInterni;
	}

	public void setTroskoviInterni(BigDecimal troskoviInterni) {
		this.troskoviInterni = troskoviInterni;
	}

	public Pzuser getUserKraj() {
		return userKraj;
	}

	public void setUserKraj(Pzuser userKraj) {
		this.userKraj = userKraj;
	}

	public Kalkulacija getOriginal() {
		return original;
	}

	public void setOriginal(Kalkulacija original) {
		this.original = original;
	}

	public List<Kalkulacija> getOriginals() {
		return originals;
	}

	public void setOriginals(List<Kalkulacija> originals) {
		this.originals = originals;
	}

	public Valuta getValuta() {
		return valuta;
	}

	public void setValuta(Valuta valuta) {
		this.valuta = valuta;
	}

	public Double getSrednji() {
		return srednji;
	}

	public void setSrednji(double srednji) {
		this.srednji = srednji;
	}

	public Pzuser getUserPoc() {
		return userPoc;
	}

	public void setUserPoc(Pzuser userPoc) {
		this.userPoc = userPoc;
	}

	public Integer getRbrDok() {
		return rbrDok;
	}

	public void setRbrDok(Integer rbrDok) {
		this.rbrDok = rbrDok;
	}

	public Date getDatArh() {
		return datArh;
	}

	public void setDatArh(Date datArh) {
		this.datArh = datArh;
	}

	public Short getProknjizen() {
		return proknjizen;
	}

	public void setProknjizen(Short proknjizen) {
		this.proknjizen = proknjizen;
	}

	public String getOpis() {
		return opis;
	}

	public void setOpis(String opis) {
		this.opis = opis;
	}


	@Override
	public List<? extends PzArtikalDokument> getArtikalDocuments() {
		// A null item list gives a fresh empty list, so generic code can loop without a check;
		// additions to it are not kept.
		return artikalkalkulacijas == null ? new ArrayList<PzArtikalDokument>() : artikalkalkulacijas;
	}

	/** Open debt: amount less reversed and paid. */
	public BigDecimal getDug() {
		// Each of the three values counts as zero when null. With iznos 1000, stornoIznos 200 and
		// uplata 300, the debt is 1000 - 200 - 300 = 500. An overpaid receipt gives a negative
		// result, which is returned as is.
		return nz(getIznos()).subtract(nz(getStornoIznos())).subtract(nz(getUplata()));
	}

	private static BigDecimal nz(BigDecimal v) {
		return v == null ? BigDecimal.ZERO : v;
	}

	/** Writes a line of the document's log (table dokumentlog): action, note, user and time. */
	public void createLog(int akcija, String napomena, Pzuser user, javax.persistence.EntityManager em) {
		// Runs native SQL through the given EntityManager, bypassing the entity model, and
		// executeUpdate needs an active transaction. The row takes the database's now() as its
		// time, and a null user stores a null username. idDok should be set first, since it fills
		// the iddok column.
		em.createNativeQuery("INSERT INTO dokumentlog (iddok, akcija, napomena, pzusername, vreme) VALUES (?1, ?2, ?3, ?4, now())")
				.setParameter(1, getIdDok()).setParameter(2, akcija).setParameter(3, napomena)
				.setParameter(4, user == null ? null : user.getPzusername()).executeUpdate();
	}

	/** Captions of the columns of the receipts' archive list, in the order of its query's select list. */
	public String[] getKalkColumnNames() {
		// Fifteen captions, the first being the raw iddok. A list reading this array must keep
		// that column first so the rest line up.
		return new String[] { "iddok", "Broj", "Datum", "Datum fakture", "Dobavljač", "Oznaka dokumenta", "Iznos", "Podtip",
				"Razlika u ceni", "Ukalkulisani PDV", "Planska vrednost", "PDV", "Eksterni troškovi", "Interni troškovi", "Korisnik" };
	}

	/** Costs of the receipt (internal, external, customs) less the dependent costs spread over its items. */
	public BigDecimal calculateRazlikaTroskova() {
		// Header costs, with each null counted as zero. With troskoviInterni 100, troskoviEksterni
		// 50 and troskoviCarina null, the total is 150.
		BigDecimal troskovi = nz(troskoviInterni).add(nz(troskoviEksterni)).add(nz(troskoviCarina));
		BigDecimal raspodeljeno = BigDecimal.ZERO;
		if (artikalkalkulacijas != null) {
			for (Artikalkalkulacija ak : artikalkalkulacijas) {
				// Each item adds its dependent cost per unit times its quantity, with a null
				// quantity counting as zero. Continuing the example, items with cost 10 and
				// quantities 5 and 4 add 90.
				raspodeljeno = raspodeljeno.add(ak.calculateZavTrosak().multiply(BigDecimal.valueOf(ak.getKolicina() == null ? 0 : ak.getKolicina())));
			}
		}
		// Rounded HALF_UP to two places, so the example gives 60.00. A positive result is cost not
		// yet spread over the items; a negative one means the items carry more than the header
		// holds.
		return troskovi.subtract(raspodeljeno).setScale(2, java.math.RoundingMode.HALF_UP);
	}

	/** Recomputes the items' purchase prices and the receipt's amount from its items. */
	@Override
	public void adjust() {
		// Starts from zero, so a null item list sets nabavnaVrednost to 0 rather than keeping the
		// old value.
		BigDecimal suma = BigDecimal.ZERO;
		if (artikalkalkulacijas != null) {
			for (Artikalkalkulacija ak : artikalkalkulacijas) {
				// For each item, the purchase price is recomputed and stored as a double before
				// the item's purchase value is added to the sum.
				ak.setNabCena(ak.calculateNabCena().doubleValue());
				suma = suma.add(ak.calculateNabVrednost());
			}
		}
		// Only nabavnaVrednost is written; iznos and the other totals are left as they were.
		nabavnaVrednost = suma;
	}

	/** Rows of the costing's log of the first and second record (none kept in this table). */
	public List<Object> getKalkulacijazapisniks1() {
		// These lists are transient: they are not read from or written to the table, and each new
		// instance starts with empty lists. Their contents are lost when the receipt is loaded
		// again.
		return kalkulacijazapisniks1;
	}

	public void setKalkulacijazapisniks1(List<Object> l) {
		kalkulacijazapisniks1 = l;
	}

	public List<Object> getKalkulacijazapisniks2() {
		return kalkulacijazapisniks2;
	}

	public void setKalkulacijazapisniks2(List<Object> l) {
		kalkulacijazapisniks2 = l;
	}

	@javax.persistence.Transient
	private List<Object> kalkulacijazapisniks1 = new ArrayList<Object>();

	@javax.persistence.Transient
	private List<Object> kalkulacijazapisniks2 = new ArrayList<Object>();

	/** The document's id (iddok). */
	public Integer getId() {
		// Same value as getIdDok; setId takes a primitive int, so it cannot clear the key to null.
		return getIdDok();
	}

	public void setId(int id) {
		setIdDok(id);
	}
}

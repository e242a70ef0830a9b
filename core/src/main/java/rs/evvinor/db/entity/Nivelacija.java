/*
 * Maps the nivelacija table: a price change document of a unit, with its items, tax rows, a
 * one-to-one Dokument sharing the iddok key, and the amounts, users and flags of a document.
 * sumVrednost walks the items to fill staraVrednost, novaVrednost and iznos, so it must run after
 * the items and their prices are set and before these totals are saved or shown.
 * getArtikalDocuments hands the items to code that works on any PzDokument, and getId and setId
 * forward to idDok.
 */
package rs.evvinor.db.entity;

import java.math.BigDecimal;
import java.sql.Date;
import java.util.ArrayList;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinColumns;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.OneToOne;
import javax.persistence.Table;

import rs.evvinor.db.PzArtikalDokument;
import rs.evvinor.db.PzDokument;

/**
 * A price change of articles in a unit (nivelacija), table nivelacija.
 */
@Entity
@Table(name = "nivelacija")
public class Nivelacija implements PzDokument {

	private static final long serialVersionUID = 1L;

	// 0 until the document is first saved: the price-change dialogs test for it
	@Id
	@Column(name = "iddok")
	private Integer idDok = 0;

	/**
	 * Items own the link through their nivelacija field, which must point here for them to be
	 * saved; cascade ALL persists, merges and removes them with the document.
	 */
	@OneToMany(mappedBy = "nivelacija", cascade = CascadeType.ALL)
	private List<Artikalnivelacija> artikalnivelacijas;

	@Column(name = "datarh")
	private Date datArh;

	/**
	 * The Dokument is joined on the same iddok column as the key and is neither inserted nor
	 * updated through this mapping, so iddok is written only from idDok; PERSIST and MERGE still
	 * cascade to the Dokument itself.
	 */
	@OneToOne(cascade = { CascadeType.PERSIST, CascadeType.MERGE })
	@JoinColumn(name = "iddok", referencedColumnName = "iddok", insertable = false, updatable = false)
	private Dokument dokument;

	@Column(name = "ozndokumenta")
	private String oznDokumenta;

	/**
	 * Joined on two columns together, oznogranak and oznrj, matched to the same-named columns of
	 * Radnajedinica.
	 */
	@ManyToOne
	@JoinColumns({
			@JoinColumn(name = "oznogranak", referencedColumnName = "oznogranak"),
			@JoinColumn(name = "oznrj", referencedColumnName = "oznrj")})
	private Radnajedinica radnajedinica;

	@Column(name = "rbrdok")
	private Integer rbrDok;

	/**
	 * Tax rows are owned by their nivelacija field and cascade with the document like the items.
	 */
	@OneToMany(mappedBy = "nivelacija", cascade = CascadeType.ALL)
	private List<Taksanivelacija> taksanivelacijas;

	@Column(name = "rbroj")
	private Integer rBroj;

	@Column(name = "arhiviran")
	private Short arhiviran;

	@Column(name = "datum")
	private Date datum;

	@Column(name = "novavrednost")
	private BigDecimal novaVrednost;

	@Column(name = "opis")
	private String opis;

	@Column(name = "podtip")
	private String podTip;

	@Column(name = "poruka")
	private String poruka;

	@Column(name = "proknjizen")
	private Short proknjizen;

	@Column(name = "staravrednost")
	private BigDecimal staraVrednost;

	@Column(name = "tip")
	private String tip;

	/**
	 * Both user links join on the pzusername column; userKraj and userPoc are separate references
	 * and may name different users.
	 */
	@ManyToOne
	@JoinColumn(name = "usernamekraj", referencedColumnName = "pzusername")
	private Pzuser userKraj;

	@ManyToOne
	@JoinColumn(name = "usernamepoc", referencedColumnName = "pzusername")
	private Pzuser userPoc;

	@Column(name = "vrednostrobe")
	private BigDecimal vrednostRobe;

	@ManyToOne
	@JoinColumn(name = "sfrkomitent", referencedColumnName = "sfrkomitent")
	private Komitent komitent;

	@Column(name = "iznos")
	private BigDecimal iznos;

	@Column(name = "stornoiznos")
	private BigDecimal stornoIznos;

	@Column(name = "uplata")
	private BigDecimal uplata;

	// a price change is no reversal until it is marked one: the stock queries select storno = 0
	@Column(name = "storno")
	private Integer storno = 0;

	public Nivelacija() {
	}

	public Integer getIdDok() {
		return idDok;
	}

	public void setIdDok(Integer idDok) {
		this.idDok = idDok;
	}

	public List<Artikalnivelacija> getArtikalnivelacijas() {
		return artikalnivelacijas;
	}

	public void setArtikalnivelacijas(List<Artikalnivelacija> artikalnivelacijas) {
		this.artikalnivelacijas = artikalnivelacijas;
	}

	public Date getDatArh() {
		return datArh;
	}

	public void setDatArh(Date datArh) {
		this.datArh = datArh;
	}

	public Dokument getDokument() {
		return dokument;
	}

	public void setDokument(Dokument dokument) {
		this.dokument = dokument;
	}

	public String getOznDokumenta() {
		return oznDokumenta;
	}

	public void setOznDokumenta(String oznDokumenta) {
		this.oznDokumenta = oznDokumenta;
	}

	public Radnajedinica getRadnajedinica() {
		return radnajedinica;
	}

	public void setRadnajedinica(Radnajedinica radnajedinica) {
		this.radnajedinica = radnajedinica;
	}

	public Integer getRbrDok() {
		return rbrDok;
	}

	public void setRbrDok(Integer rbrDok) {
		this.rbrDok = rbrDok;
	}

	public List<Taksanivelacija> getTaksanivelacijas() {
		return taksanivelacijas;
	}

	public void setTaksanivelacijas(List<Taksanivelacija> taksanivelacijas) {
		this.taksanivelacijas = taksanivelacijas;
	}

	public Integer getrBroj() {
		return rBroj;
	}

	public void setrBroj(Integer rBroj) {
		this.rBroj = rBroj;
	}

	public Short getArhiviran() {
		return arhiviran;
	}

	public void setArhiviran(Short arhiviran) {
		this.arhiviran = arhiviran;
	}

	public Date getDatum() {
		return datum;
	}

	public void setDatum(Date datum) {
		this.datum = datum;
	}

	public BigDecimal getNovaVrednost() {
		return novaVrednost;
	}

	public void setNovaVrednost(BigDecimal novaVrednost) {
		this.novaVrednost = novaVrednost;
	}

	public String getOpis() {
		return opis;
	}

	public void setOpis(String opis) {
		this.opis = opis;
	}

	public String getPodTip() {
		return podTip;
	}

	public void setPodTip(String podTip) {
		this.podTip = podTip;
	}

	public String getPoruka() {
		return poruka;
	}

	public void setPoruka(String poruka) {
		this.poruka = poruka;
	}

	public Short getProknjizen() {
		return proknjizen;
	}

	public void setProknjizen(Short proknjizen) {
		this.proknjizen = proknjizen;
	}

	public BigDecimal getStaraVrednost() {
		return staraVrednost;
	}

	public void setStaraVrednost(BigDecimal staraVrednost) {
		this.staraVrednost = staraVrednost;
	}

	public String getTip() {
		return tip;
	}

	public void setTip(String tip) {
		this.tip = tip;
	}

	public Pzuser getUserKraj() {
		return userKraj;
	}

	public void setUserKraj(Pzuser userKraj) {
		this.userKraj = userKraj;
	}

	public Pzuser getUserPoc() {
		return userPoc;
	}

	public void setUserPoc(Pzuser userPoc) {
		this.userPoc = userPoc;
	}

	public BigDecimal getVrednostRobe() {
		return vrednostRobe;
	}

	public void setVrednostRobe(BigDecimal vrednostRobe) {
		this.vrednostRobe = vrednostRobe;
	}

	public Komitent getKomitent() {
		return komitent;
	}

	public void setKomitent(Komitent komitent) {
		this.komitent = komitent;
	}

	public BigDecimal getIznos() {
		return iznos;
	}

	public void setIznos(BigDecimal iznos) {
		this.iznos = iznos;
	}

	public BigDecimal getStornoIznos() {
		return stornoIznos;
	}

	public void setStornoIznos(BigDecimal stornoIznos) {
		this.stornoIznos = stornoIznos;
	}

	public BigDecimal getUplata() {
		return uplata;
	}

	public void setUplata(BigDecimal uplata) {
		this.uplata = uplata;
	}

	public Integer getStorno() {
		return storno;
	}

	public void setStorno(Integer storno) {
		this.storno = storno;
	}


	/**
	 * Returns a new empty list when there are no items, so callers can iterate without a null
	 * check; adding to that list does not attach anything to the document.
	 */
	@Override
	public List<? extends PzArtikalDokument> getArtikalDocuments() {
		return artikalnivelacijas == null ? new ArrayList<PzArtikalDokument>() : artikalnivelacijas;
	}

	/**
	 * Captions of the columns of the archive list (rbroj, datum, datum, old value, new value, their
	 * difference); the query's further columns keep the names it gives them.
	 */
	public String[] getDokColumnNames() {
		return new String[] { "Broj", "Datum", "Datum", "Stara vrednost", "Nova vrednost", "Razlika" };
	}

	/** Sums the old and new value of the items (price times quantity) into staraVrednost, novaVrednost and iznos. */
	public void sumVrednost() {
		// Sums in double and rounds only once at the end, half up to two decimals; null quantities
		// and prices count as zero, and an empty or null item list gives 0.00 for all three
		// totals.
		double stara = 0;
		double nova = 0;
		if (artikalnivelacijas != null) {
			for (Artikalnivelacija a : artikalnivelacijas) {
				double kol = a.getKolicina() == null ? 0 : a.getKolicina();
				stara += kol * (a.getCenaStara() == null ? 0 : a.getCenaStara());
				nova += kol * (a.getCenaNova() == null ? 0 : a.getCenaNova());
			}
		}
		// Example: 2 pieces at 10.50 old and 12.00 new plus 3 pieces at 4.00 old and 3.50 new give
		// stara 33.00, nova 34.50 and iznos 1.50; because only the sums are rounded, per-item
		// fractions of a cent are not rounded away one by one.
		staraVrednost = BigDecimal.valueOf(stara).setScale(2, java.math.RoundingMode.HALF_UP);
		novaVrednost = BigDecimal.valueOf(nova).setScale(2, java.math.RoundingMode.HALF_UP);
		// iznos is the new value less the old, so a price cut gives a negative amount.
		setIznos(novaVrednost.subtract(staraVrednost));
	}

	/** The document's id (iddok). */
	public Integer getId() {
		return getIdDok();
	}

	/**
	 * Takes a primitive int, so it cannot clear the key to null; the value is autoboxed into
	 * idDok.
	 */
	public void setId(int id) {
		setIdDok(id);
	}
}

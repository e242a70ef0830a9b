/*
 * Maps an invoice row of faktura, keyed by iddok. The row holds dates, partner, amounts, tax
 * flags, working unit, work order, users, and archive and booking state. Single-table inheritance
 * lets other invoice classes share the table, and this class writes FAKTURA to the discriminator
 * column. Item rows, tax rows and parameters hang off the invoice with every operation cascading,
 * and two self-references link it to other invoices. Beyond the accessors, it computes the open
 * debt, writes log rows through a native query, and adds and looks up parameters.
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
 * An invoice, table faktura; service invoices share the table.
 */
@Entity
@Inheritance(strategy = InheritanceType.SINGLE_TABLE)
@DiscriminatorColumn(name = "discriminator")
@DiscriminatorValue("FAKTURA")
@Table(name = "faktura")
public class Faktura implements PzDokument {

	private static final long serialVersionUID = 1L;

	/**
	 * No generator is declared, so the caller sets the id. The same iddok is also the column
	 * through which dokument and fakturaparameters join.
	 */
	@Id
	@Column(name = "iddok")
	private Integer idDok;

	@Column(name = "arhiviran")
	private Short arhiviran;

	/**
	 * Artikalfaktura.faktura owns this relation, so only that side writes the foreign key. An item
	 * added here without its faktura set stays unlinked in the database. Cascade ALL persists,
	 * merges and removes the items together with the invoice.
	 */
	@OneToMany(mappedBy = "faktura", cascade = CascadeType.ALL)
	private List<Artikalfaktura> artikalfakturas;

	@Column(name = "datprometa")
	private Date datPrometa;

	@Column(name = "datvalute")
	private Date datValute;

	@Column(name = "datum")
	private Date datum;

	/**
	 * The iddok column is owned by idDok, so this relation never writes it. PERSIST and MERGE
	 * still cascade to the Dokument set here.
	 */
	@OneToOne(cascade = { CascadeType.PERSIST, CascadeType.MERGE })
	@JoinColumn(name = "iddok", referencedColumnName = "iddok", insertable = false, updatable = false)
	private Dokument dokument;

	/**
	 * A one-way list joined on iddok in the parameter table. The join column is never written from
	 * here, so each Fakturaparameter must carry the invoice's iddok in its own key, which
	 * getFakturaparameter also checks. Cascade ALL still persists and removes the parameters.
	 */
	@OneToMany(cascade = CascadeType.ALL)
	@JoinColumn(name = "iddok", referencedColumnName = "iddok", insertable = false, updatable = false)
	private List<Fakturaparameter> fakturaparameters;

	/**
	 * The inverse side of the faktura self-reference: invoices whose faktura column holds this
	 * iddok. Nothing cascades through it.
	 */
	@OneToMany(mappedBy = "faktura")
	private List<Faktura> fakturas;

	@Column(name = "fizickolice")
	private String fizickolice;

	@Column(name = "iznos")
	private BigDecimal iznos;

	@Column(name = "iznosbezporeza")
	private BigDecimal iznosBezPoreza;

	@ManyToOne
	@JoinColumn(name = "sfrkomitent", referencedColumnName = "sfrkomitent")
	private Komitent komitent;

	/**
	 * The inverse side of original: invoices whose original column holds this iddok. It is
	 * read-only, and the link is set on those invoices.
	 */
	@OneToMany(mappedBy = "original")
	private List<Faktura> originals;

	@Column(name = "ozndokumenta")
	private String oznDokumenta;

	@Column(name = "podtip")
	private String podTip;

	@ManyToOne
	@JoinColumns({
			@JoinColumn(name = "oznogranak", referencedColumnName = "oznogranak"),
			@JoinColumn(name = "oznrj", referencedColumnName = "oznrj")})
	private Radnajedinica radnajedinica;

	@ManyToOne
	@JoinColumn(name = "radninalog", referencedColumnName = "oznradninalog")
	private RadniNalog radninalog;

	@Column(name = "saporezom")
	private Integer saPorezom;

	@Column(name = "sapravomnaodbitak")
	private Integer saPravomNaOdbitak;

	/**
	 * storno, stornoIznos, uplata and zatvaranje start at zero on a new object. A row loaded from
	 * the table overwrites them with its stored values, null included.
	 */
	@Column(name = "storno")
	private Integer storno = 0;

	/** Nothing reversed or paid on a new invoice (open items read iznos - stornoIznos - uplata). */
	@Column(name = "stornoiznos")
	private BigDecimal stornoIznos = BigDecimal.ZERO;

	@OneToMany(mappedBy = "faktura", cascade = CascadeType.ALL)
	private List<Taksafaktura> taksafakturas;

	@Column(name = "uplata")
	private BigDecimal uplata = BigDecimal.ZERO;

	@Column(name = "zatvaranje")
	private Double zatvaranje = 0.0;

	@Column(name = "kurs")
	private Double kurs;

	@Column(name = "poruka")
	private String poruka;

	@Column(name = "potvrda")
	private String potvrda;

	@Column(name = "proknjizen")
	private Short proknjizen;

	@Column(name = "tekuciracun")
	private String tekuciRacun;

	@Column(name = "tip")
	private String tip;

	@ManyToOne
	@JoinColumn(name = "usernamekraj", referencedColumnName = "pzusername")
	private Pzuser userKraj;

	@ManyToOne
	@JoinColumn(name = "usernamepoc", referencedColumnName = "pzusername")
	private Pzuser userPoc;

	@Column(name = "rbroj")
	private Integer rBroj;

	/**
	 * This side owns the original column, which is written with the iddok of the invoice set here.
	 */
	@ManyToOne
	@JoinColumn(name = "original", referencedColumnName = "iddok")
	private Faktura original;

	@ManyToOne
	@JoinColumn(name = "faktura", referencedColumnName = "iddok")
	private Faktura faktura;

	@Column(name = "rbrdok")
	private Integer rbrDok;

	@Column(name = "datarh")
	private Date datArh;

	@Column(name = "opis")
	private String opis;

	public Faktura() {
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

	public List<Artikalfaktura> getArtikalfakturas() {
		return artikalfakturas;
	}

	public void setArtikalfakturas(List<Artikalfaktura> artikalfakturas) {
		this.artikalfakturas = artikalfakturas;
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

	public List<Fakturaparameter> getFakturaparameters() {
		return fakturaparameters;
	}

	public void setFakturaparameters(List<Fakturaparameter> fakturaparameters) {
		this.fakturaparameters = fakturaparameters;
	}

	public List<Faktura> getFakturas() {
		return fakturas;
	}

	public void setFakturas(List<Faktura> fakturas) {
		this.fakturas = fakturas;
	}

	public String getFizickolice() {
		return fizickolice;
	}

	public void setFizickolice(String fizickolice) {
		this.fizickolice = fizickolice;
	}

	public BigDecimal getIznos() {
		return iznos;
	}

	public void setIznos(BigDecimal iznos) {
		this.iznos = iznos;
	}

	public BigDecimal getIznosBezPoreza() {
		return iznosBezPoreza;
	}

	public void setIznosBezPoreza(BigDecimal iznosBezPoreza) {
		this.iznosBezPoreza = iznosBezPoreza;
	}

	public Komitent getKomitent() {
		return komitent;
	}

	public void setKomitent(Komitent komitent) {
		this.komitent = komitent;
	}

	public List<Faktura> getOriginals() {
		return originals;
	}

	public void setOriginals(List<Faktura> originals) {
		this.originals = originals;
	}

	public String getOznDokumenta() {
		return oznDokumenta;
	}

	public void setOznDokumenta(String oznDokumenta) {
		this.oznDokumenta = oznDokumenta;
	}

	public String getPodTip() {
		return podTip;
	}

	public void setPodTip(String podTip) {
		this.podTip = podTip;
	}

	public Radnajedinica getRadnajedinica() {
		return radnajedinica;
	}

	public void setRadnajedinica(Radnajedinica radnajedinica) {
		this.radnajedinica = radnajedinica;
	}

	public RadniNalog getRadninalog() {
		return radninalog;
	}

	public void setRadninalog(RadniNalog radninalog) {
		this.radninalog = radninalog;
	}

	public Integer getSaPorezom() {
		return saPorezom;
	}

	public void setSaPorezom(Integer saPorezom) {
		this.saPorezom = saPorezom;
	}

	public Integer getSaPravomNaOdbitak() {
		return saPravomNaOdbitak;
	}

	public void setSaPravomNaOdbitak(Integer saPravomNaOdbitak) {
		this.saPravomNaOdbitak = saPravomNaOdbitak;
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

	public List<Taksafaktura> getTaksafakturas() {
		return taksafakturas;
	}

	public void setTaksafakturas(List<Taksafaktura> taksafakturas) {
		this.taksafakturas = taksafakturas;
	}

	public BigDecimal getUplata() {
		return uplata;
	}

	public void setUplata(BigDecimal uplata) {
		this.uplata = uplata;
	}

	public Double getZatvaranje() {
		return zatvaranje;
	}

	public void setZatvaranje(Double zatvaranje) {
		this.zatvaranje = zatvaranje;
	}

	public Double getKurs() {
		return kurs;
	}

	/**
	 * The field is a boxed Double and can read back null, but this setter takes a primitive
	 * double. It can set a rate but cannot clear one.
	 */
	public void setKurs(double kurs) {
		this.kurs = kurs;
	}

	public String getPoruka() {
		return poruka;
	}

	public void setPoruka(String poruka) {
		this.poruka = poruka;
	}

	public String getPotvrda() {
		return potvrda;
	}

	public void setPotvrda(String potvrda) {
		this.potvrda = potvrda;
	}

	public Short getProknjizen() {
		return proknjizen;
	}

	public void setProknjizen(Short proknjizen) {
		this.proknjizen = proknjizen;
	}

	public String getTekuciRacun() {
		return tekuciRacun;
	}

	public void setTekuciRacun(String tekuciRacun) {
		this.tekuciRacun = tekuciRacun;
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

	public Integer getrBroj() {
		return rBroj;
	}

	public void setrBroj(Integer rBroj) {
		this.rBroj = rBroj;
	}

	public Faktura getOriginal() {
		return original;
	}

	public void setOriginal(Faktura original) {
		this.original = original;
	}

	public Faktura getFaktura() {
		return faktura;
	}

	public void setFaktura(Faktura faktura) {
		this.faktura = faktura;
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

	public String getOpis() {
		return opis;
	}

	public void setOpis(String opis) {
		this.opis = opis;
	}


	/**
	 * Never returns null. With no items it returns a fresh empty list that is not attached to the
	 * invoice, so adding to that list adds no items.
	 */
	@Override
	public List<? extends PzArtikalDokument> getArtikalDocuments() {
		return artikalfakturas == null ? new ArrayList<PzArtikalDokument>() : artikalfakturas;
	}

	/** Open debt: amount less reversed and paid. */
	public BigDecimal getDug() {
		// Missing amounts count as zero. For example, iznos 1200.00 with stornoIznos null and
		// uplata 500.00 gives 1200.00 - 0 - 500.00 = 700.00. A negative result means more was
		// reversed or paid than was invoiced.
		return nz(getIznos()).subtract(nz(getStornoIznos())).subtract(nz(getUplata()));
	}

	/**
	 * This private helper turns null into zero and serves only getDug.
	 */
	private static BigDecimal nz(BigDecimal v) {
		return v == null ? BigDecimal.ZERO : v;
	}

	/** Writes a line of the document's log (table dokumentlog): action, note, user and time. */
	public void createLog(int akcija, String napomena, Pzuser user, javax.persistence.EntityManager em) {
		// The insert runs at once as native SQL on em, outside the entity's mapping. executeUpdate
		// needs an active transaction. The row takes whatever idDok holds, null included, and
		// vreme comes from the database's now(). A null user stores a null pzusername.
		em.createNativeQuery("INSERT INTO dokumentlog (iddok, akcija, napomena, pzusername, vreme) VALUES (?1, ?2, ?3, ?4, now())")
				.setParameter(1, getIdDok()).setParameter(2, akcija).setParameter(3, napomena)
				.setParameter(4, user == null ? null : user.getPzusername()).executeUpdate();
	}

	/**
	 * Creates the list on first use, so adding works on a new invoice. The parameter's key is not
	 * filled in here, so it must already hold this invoice's iddok to be stored against the
	 * invoice.
	 */
	public void addFakturaparameter(Fakturaparameter parameter) {
		if (fakturaparameters == null) {
			fakturaparameters = new ArrayList<Fakturaparameter>();
		}
		fakturaparameters.add(parameter);
	}

	/** The invoice's parameter of the name (e.g. "materijal", "rad"), or null. */
	public Fakturaparameter getFakturaparameter(Integer idDok, String name) {
		// Returns the first match in list order. Entries without a key are skipped. A null idDok
		// matches any invoice id, so only the name filters: with idDok null and name "rad", the
		// first parameter named rad is returned. name must be non-null because name.equals is
		// called on it.
		if (fakturaparameters != null) {
			for (Fakturaparameter fp : fakturaparameters) {
				if (fp.getId() != null && name.equals(fp.getId().getName()) && (idDok == null || idDok.equals(fp.getId().getIdDok()))) {
					return fp;
				}
			}
		}
		return null;
	}
}

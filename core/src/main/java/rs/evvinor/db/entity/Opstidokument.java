/*
 * Maps the opstidokument table as the root of a single-table hierarchy: every subtype is stored in
 * this one table, and plain rows carry the discriminator OPSTI. It holds a document's key,
 * amounts, flags, users, unit, cost place, work order, partner, a one-to-one Dokument sharing
 * iddok, a link to an original document, and lists of items, tax rows and invoice links. getDug
 * derives the open amount from iznos, stornoIznos and uplata; getArtikalDocuments and
 * artikalExists read the items; getDokColumnNames gives archive captions that subclasses replace.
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
 * A general document, table opstidokument: stock counts, payments, notes, transfers, write-offs and the
 * books share it, told apart by column discriminator; int1/int2, str1/str2 and dbl1..dbl8 hold their own values.
 */
@Entity
@Inheritance(strategy = InheritanceType.SINGLE_TABLE)
@DiscriminatorColumn(name = "discriminator")
@DiscriminatorValue("OPSTI")
@Table(name = "opstidokument")
public class Opstidokument implements PzDokument {

	private static final long serialVersionUID = 1L;

	/** 0 until the document manager gives the new document its id (callers test for 0). */
	@Id
	@Column(name = "iddok")
	private Integer idDok = 0;

	@Column(name = "arhiviran")
	private Short arhiviran;

	/**
	 * Items own the link through their opstidokument field and must have it set to be saved;
	 * cascade ALL persists, merges and removes them with the document.
	 */
	@OneToMany(mappedBy = "opstidokument", cascade = CascadeType.ALL)
	private List<Artikalopstidokument> artikalopstidokuments;

	@Column(name = "datum")
	private Date datum;

	/**
	 * Both amounts start at zero, so a new document shows 0 before anything is summed into them.
	 */
	@Column(name = "iznosbezporeza")
	private BigDecimal iznosBezPoreza = BigDecimal.ZERO;

	@Column(name = "iznossaporezom")
	private BigDecimal iznosSaPorezom = BigDecimal.ZERO;

	@Column(name = "ozndokumenta")
	private String oznDokumenta;

	@Column(name = "poruka")
	private String poruka;

	/**
	 * Cost place link over two columns together, oznprj and oznmtroska.
	 */
	@ManyToOne
	@JoinColumns({
			@JoinColumn(name = "oznprj", referencedColumnName = "oznprj"),
			@JoinColumn(name = "oznmtroska", referencedColumnName = "oznmtroska")})
	private Prjmestotroska prjmestotroska;

	/**
	 * Defaults to 0.0 on a new document; the setter takes a primitive, so it cannot store null.
	 */
	@Column(name = "procrabata")
	private Double procRabata = 0.0;

	/**
	 * Unit link over the pair oznogranak and oznrj.
	 */
	@ManyToOne
	@JoinColumns({
			@JoinColumn(name = "oznogranak", referencedColumnName = "oznogranak"),
			@JoinColumn(name = "oznrj", referencedColumnName = "oznrj")})
	private Radnajedinica radnajedinica;

	/**
	 * Joined on the oznradninalog column of RadniNalog.
	 */
	@ManyToOne
	@JoinColumn(name = "radninalog", referencedColumnName = "oznradninalog")
	private RadniNalog radninalog;

	@Column(name = "storno")
	private Integer storno = 0;

	@Column(name = "tip")
	private String tip;

	@Column(name = "cvprodajna")
	private Short cvProdajna;

	@Column(name = "datarh")
	private Date datArh;

	@Column(name = "pdviznos")
	private BigDecimal pdvIznos;

	/** Not posted on a new document (the lists of payments show it as DA/NE). */
	@Column(name = "proknjizen")
	private Short proknjizen = 0;

	@Column(name = "rjulaz")
	private String rjUlaz;

	/**
	 * Self-reference: the original column holds the iddok of another Opstidokument, and this side
	 * is the one that writes it.
	 */
	@ManyToOne
	@JoinColumn(name = "original", referencedColumnName = "iddok")
	private Opstidokument original;

	/**
	 * Inverse of original, without cascade: it lists the documents whose original is this one, and
	 * adding to it alone saves nothing.
	 */
	@OneToMany(mappedBy = "original")
	private List<Opstidokument> originals;

	/**
	 * Stored in the generic int1 and int2 columns, not in columns of their own name.
	 */
	@Column(name = "int1")
	private Integer poDokumentu;

	@Column(name = "int2")
	private Integer kalkulacijaId;

	@Column(name = "podtip")
	private String podTip;

	/**
	 * Partner link on sfrkomitent; oznKomitenta below is a separate plain column, and no code here
	 * keeps the two in step.
	 */
	@ManyToOne
	@JoinColumn(name = "sfrkomitent", referencedColumnName = "sfrkomitent")
	private Komitent komitent;

	@Column(name = "iznos")
	private BigDecimal iznos;

	@Column(name = "stornoiznos")
	private BigDecimal stornoIznos;

	@Column(name = "uplata")
	private BigDecimal uplata;

	/**
	 * Start and end users both join on the pzusername column of Pzuser but are separate
	 * references, so they may differ.
	 */
	@ManyToOne
	@JoinColumn(name = "usernamepoc", referencedColumnName = "pzusername")
	private Pzuser userPoc;

	@ManyToOne
	@JoinColumn(name = "usernamekraj", referencedColumnName = "pzusername")
	private Pzuser userKraj;

	@Column(name = "rbroj")
	private Integer rBroj;

	@Column(name = "rbrdok")
	private Integer rbrDok;

	@Column(name = "opis")
	private String opis;

	/**
	 * Shares the iddok column with the key and is neither inserted nor updated through this
	 * mapping, so iddok is written only from idDok; PERSIST and MERGE still cascade to the
	 * Dokument.
	 */
	@OneToOne(cascade = { CascadeType.PERSIST, CascadeType.MERGE })
	@JoinColumn(name = "iddok", referencedColumnName = "iddok", insertable = false, updatable = false)
	private Dokument dokument;

	/**
	 * Tax rows, owned by their opstidokument field, cascade with the document.
	 */
	@OneToMany(mappedBy = "opstidokument", cascade = CascadeType.ALL)
	private List<Taksaopstidokument> taksaopstidokuments;

	/**
	 * Set either as a BigDecimal or, through the double overload below, converted with
	 * BigDecimal.valueOf.
	 */
	@Column(name = "saldo")
	private BigDecimal saldo;

	/**
	 * Invoice links are owned by a field named zaduzenjeodobrenje on Fakturaopstidokument and
	 * cascade with the document.
	 */
	@OneToMany(mappedBy = "zaduzenjeodobrenje", cascade = CascadeType.ALL)
	private List<Fakturaopstidokument> fakturaopstidokuments;

	@Column(name = "oznkomitenta")
	private String oznKomitenta;

	@Column(name = "pdv")
	private String pdv;

	public Opstidokument() {
	}

	/**
	 * The annotations sit on the fields, so the provider sets idDok directly; on an unsaved
	 * document this getter returns 0.
	 */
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

	public List<Artikalopstidokument> getArtikalopstidokuments() {
		return artikalopstidokuments;
	}

	public void setArtikalopstidokuments(List<Artikalopstidokument> artikalopstidokuments) {
		this.artikalopstidokuments = artikalopstidokuments;
	}

	public Date getDatum() {
		return datum;
	}

	public void setDatum(Date datum) {
		this.datum = datum;
	}

	public BigDecimal getIznosBezPoreza() {
		return iznosBezPoreza;
	}

	public void setIznosBezPoreza(BigDecimal iznosBezPoreza) {
		this.iznosBezPoreza = iznosBezPoreza;
	}

	public BigDecimal getIznosSaPorezom() {
		return iznosSaPorezom;
	}

	public void setIznosSaPorezom(BigDecimal iznosSaPorezom) {
		this.iznosSaPorezom = iznosSaPorezom;
	}

	public String getOznDokumenta() {
		return oznDokumenta;
	}

	public void setOznDokumenta(String oznDokumenta) {
		this.oznDokumenta = oznDokumenta;
	}

	public String getPoruka() {
		return poruka;
	}

	public void setPoruka(String poruka) {
		this.poruka = poruka;
	}

	public Prjmestotroska getPrjmestotroska() {
		return prjmestotroska;
	}

	public void setPrjmestotroska(Prjmestotroska prjmestotroska) {
		this.prjmestotroska = prjmestotroska;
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

	public RadniNalog getRadninalog() {
		return radninalog;
	}

	public void setRadninalog(RadniNalog radninalog) {
		this.radninalog = radninalog;
	}

	public Integer getStorno() {
		return storno;
	}

	public void setStorno(Integer storno) {
		this.storno = storno;
	}

	public String getTip() {
		return tip;
	}

	public void setTip(String tip) {
		this.tip = tip;
	}

	public Short getCvProdajna() {
		return cvProdajna;
	}

	public void setCvProdajna(Short cvProdajna) {
		this.cvProdajna = cvProdajna;
	}

	public Date getDatArh() {
		return datArh;
	}

	public void setDatArh(Date datArh) {
		this.datArh = datArh;
	}

	public BigDecimal getPdvIznos() {
		return pdvIznos;
	}

	public void setPdvIznos(BigDecimal pdvIznos) {
		this.pdvIznos = pdvIznos;
	}

	public Short getProknjizen() {
		return proknjizen;
	}

	public void setProknjizen(Short proknjizen) {
		this.proknjizen = proknjizen;
	}

	public String getRjUlaz() {
		return rjUlaz;
	}

	public void setRjUlaz(String rjUlaz) {
		this.rjUlaz = rjUlaz;
	}

	public Opstidokument getOriginal() {
		return original;
	}

	public void setOriginal(Opstidokument original) {
		this.original = original;
	}

	public List<Opstidokument> getOriginals() {
		return originals;
	}

	public void setOriginals(List<Opstidokument> originals) {
		this.originals = originals;
	}

	public Integer getPoDokumentu() {
		return poDokumentu;
	}

	public void setPoDokumentu(Integer poDokumentu) {
		this.poDokumentu = poDokumentu;
	}

	public Integer getKalkulacijaId() {
		return kalkulacijaId;
	}

	public void setKalkulacijaId(Integer kalkulacijaId) {
		this.kalkulacijaId = kalkulacijaId;
	}

	public String getPodTip() {
		return podTip;
	}

	public void setPodTip(String podTip) {
		this.podTip = podTip;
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

	public Pzuser getUserPoc() {
		return userPoc;
	}

	public void setUserPoc(Pzuser userPoc) {
		this.userPoc = userPoc;
	}

	public Pzuser getUserKraj() {
		return userKraj;
	}

	public void setUserKraj(Pzuser userKraj) {
		this.userKraj = userKraj;
	}

	public Integer getrBroj() {
		return rBroj;
	}

	public void setrBroj(Integer rBroj) {
		this.rBroj = rBroj;
	}

	public Integer getRbrDok() {
		return rbrDok;
	}

	public void setRbrDok(Integer rbrDok) {
		this.rbrDok = rbrDok;
	}

	public String getOpis() {
		return opis;
	}

	public void setOpis(String opis) {
		this.opis = opis;
	}

	public Dokument getDokument() {
		return dokument;
	}

	public void setDokument(Dokument dokument) {
		this.dokument = dokument;
	}

	public List<Taksaopstidokument> getTaksaopstidokuments() {
		return taksaopstidokuments;
	}

	public void setTaksaopstidokuments(List<Taksaopstidokument> taksaopstidokuments) {
		this.taksaopstidokuments = taksaopstidokuments;
	}

	public BigDecimal getSaldo() {
		return saldo;
	}

	public void setSaldo(BigDecimal saldo) {
		this.saldo = saldo;
	}

	/**
	 * BigDecimal.valueOf goes through Double.toString, so 0.1 is stored as 0.1 rather than the
	 * long exact binary expansion that new BigDecimal(0.1) would give.
	 */
	public void setSaldo(double saldo) {
		this.saldo = BigDecimal.valueOf(saldo);
	}

	public List<Fakturaopstidokument> getFakturaopstidokuments() {
		return fakturaopstidokuments;
	}

	public void setFakturaopstidokuments(List<Fakturaopstidokument> fakturaopstidokuments) {
		this.fakturaopstidokuments = fakturaopstidokuments;
	}

	public String getOznKomitenta() {
		return oznKomitenta;
	}

	public void setOznKomitenta(String oznKomitenta) {
		this.oznKomitenta = oznKomitenta;
	}

	public String getPdv() {
		return pdv;
	}

	public void setPdv(String pdv) {
		this.pdv = pdv;
	}


	@Override
	public List<? extends PzArtikalDokument> getArtikalDocuments() {
		// Returns a new empty list when no items are loaded; adding to it does not attach anything
		// to the document.
		return artikalopstidokuments == null ? new ArrayList<PzArtikalDokument>() : artikalopstidokuments;
	}

	/** Captions of the columns of the archive list (ozndokumenta, datum, iddok, rjulaz; the last two hidden by name). */
	public String[] getDokColumnNames() {
		return new String[] { "Oznaka dokumenta", "Datum", "idDok", "rjUlaz" };
	}

	/** Open debt: amount less reversed and paid. */
	public BigDecimal getDug() {
		// Each null amount counts as zero. Example: iznos 1000.00, stornoIznos 200.00 and uplata
		// null give 800.00; an uplata larger than what is left gives a negative result.
		return nz(getIznos()).subtract(nz(getStornoIznos())).subtract(nz(getUplata()));
	}

	/**
	 * Null-to-zero helper used by getDug.
	 */
	private static BigDecimal nz(BigDecimal v) {
		return v == null ? BigDecimal.ZERO : v;
	}

	/** Whether an item of the document carries the article code. */
	public boolean artikalExists(String sfrProizvod) {
		// Compares the code held in each item's key; items without a key are skipped, sfrProizvod
		// must not be null, and a null item list gives false.
		if (artikalopstidokuments != null) {
			for (Artikalopstidokument a : artikalopstidokuments) {
				if (a.getId() != null && sfrProizvod.equals(a.getId().getSfrProizvod())) {
					return true;
				}
			}
		}
		return false;
	}

	/** Same as setTaksaopstidokuments (the tax rows of the document). */
	public void setTaksadokuments(List<Taksaopstidokument> taksadokuments) {
		setTaksaopstidokuments(taksadokuments);
	}
}

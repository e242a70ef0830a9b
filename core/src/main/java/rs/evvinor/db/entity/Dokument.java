/*
 * Maps the shared row that every document type writes to table dokument: id, amounts, dates, unit,
 * users, and links to the type-specific rows that refer back to it. A row is built or refreshed
 * from any PzDokument through update. update copies the common fields, tolerates documents that
 * cannot supply the unit, user, number and archive columns, and runs each applicable registered
 * finalizer on the row when the row ends up marked archived. setRadnajedinica keeps the unit link
 * and its two key columns in step, because the join over those columns is read-only.
 */
package rs.evvinor.db.entity;

import java.math.BigDecimal;
import java.sql.Date;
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
import javax.persistence.Transient;

import rs.evvinor.core.PzApplication;
import rs.evvinor.db.PzDokument;
import rs.evvinor.db.PzDokumentFinalizer;

/**
 * The common row of every document (invoice, bill, payment...), table dokument. Open debt is
 * iznos - stornoIznos - uplata; vrstaDuga is 'D' for a supplier's document, 'P' for a customer's.
 */
@Entity
@Table(name = "dokument")
public class Dokument implements PzDokument {

	private static final long serialVersionUID = 1L;

	@Id
	@Column(name = "iddok")
	private Integer idDok;

	@Column(name = "tip")
	private String tip;

	@Column(name = "podtip")
	private String podTip;

	@Column(name = "ozndokumenta")
	private String oznDokumenta;

	@Column(name = "datum")
	private Date datum;

	/**
	 * The partner is joined through column sfrkomitent. update overwrites it with the document's
	 * partner, even when that partner is null.
	 */
	@ManyToOne
	@JoinColumn(name = "sfrkomitent")
	private Komitent komitent;

	@Column(name = "iznos")
	private BigDecimal iznos;

	/** Nothing reversed on a new document (its callers subtract it at once). */
	@Column(name = "stornoiznos")
	private BigDecimal stornoIznos = BigDecimal.ZERO;

	@Column(name = "uplata")
	private BigDecimal uplata;

	@Column(name = "arhiviran")
	private Short arhiviran;

	@Column(name = "storno")
	private Integer storno;

	@Column(name = "vrstaduga")
	private String vrstaDuga;

	@Column(name = "oznrj")
	private String oznRj;

	@Column(name = "oznogranak")
	private String oznOgranak;

	@Column(name = "datvalute")
	private Date datValute;

	@Column(name = "datprometa")
	private Date datPrometa;

	@Column(name = "opis")
	private String opis;

	@Column(name = "razduzenje")
	private Double razduzenje;

	@Column(name = "zaduzenje")
	private Double zaduzenje;

	@Column(name = "rbrkepu")
	private Integer rbrKepu;

	@Column(name = "kepu")
	private Short kepu;

	/**
	 * A new row starts with proknjizen 0 rather than null. update does not copy this field, so it
	 * keeps its value until setProknjizen is called.
	 */
	@Column(name = "proknjizen")
	private Short proknjizen = 0;

	@Column(name = "cvprodajna")
	private Short cvProdajna;

	@Column(name = "rbrdok")
	private Integer rbrDok;

	@Column(name = "rbroj")
	private Integer rBroj;

	@Column(name = "vrsta")
	private String vrsta;

	@Column(name = "datarh")
	private Date datArh;

	@Column(name = "vrednostrobe")
	private BigDecimal vrednostRobe;

	@Column(name = "vrednostusluga")
	private BigDecimal vrednostUsluga;

	/**
	 * The join over oznogranak and oznrj is read-only. Those columns are written through the
	 * oznOgranak and oznRj fields, which setRadnajedinica fills. setOznRj changes the stored unit
	 * code without touching this link.
	 */
	@ManyToOne
	@JoinColumns({
			@JoinColumn(name = "oznogranak", referencedColumnName = "oznogranak", insertable = false, updatable = false),
			@JoinColumn(name = "oznrj", referencedColumnName = "oznrj", insertable = false, updatable = false) })
	private Radnajedinica radnajedinica;

	@ManyToOne
	@JoinColumn(name = "usernamepoc", referencedColumnName = "pzusername")
	private Pzuser userPoc;

	@ManyToOne
	@JoinColumn(name = "usernamekraj", referencedColumnName = "pzusername")
	private Pzuser userKraj;

	/**
	 * Both original and the linked dokument refer to rows of this same table by iddok, through two
	 * different columns. getVezaniDokument reads the second one.
	 */
	@ManyToOne
	@JoinColumn(name = "original", referencedColumnName = "iddok")
	private Dokument original;

	@ManyToOne
	@JoinColumn(name = "dokument", referencedColumnName = "iddok")
	private Dokument dokument;

	/**
	 * These one-to-one links are the inverse side, owned by each type row's own dokument field.
	 * Setting them here alone does not change what the database stores.
	 */
	@OneToOne(mappedBy = "dokument")
	private Faktura faktura;

	@OneToOne(mappedBy = "dokument")
	private Kalkulacija kalkulacija;

	@OneToOne(mappedBy = "dokument")
	private Opstidokument opstidokument;

	@OneToOne(mappedBy = "dokument")
	private Konsignacija konsignacija;

	@OneToOne(mappedBy = "dokument")
	private Nivelacija nivelacija;

	@OneToOne(mappedBy = "dokument")
	private Interniracun interniracun;

	/**
	 * Of the three collections, only the taxes cascade with the row. Receipt orders and nzk items
	 * must be saved and removed on their own.
	 */
	@OneToMany(mappedBy = "dokument")
	private List<Nalogprijem> nalogprijems;

	@OneToMany(mappedBy = "dokument", cascade = CascadeType.ALL)
	private List<Dtaksa> dtaksas;

	@OneToMany(mappedBy = "dokument")
	private List<Stavkanzk> stavkanzks;

	/**
	 * Item, tax and service rows of the old common tables, not mapped here (the document manager
	 * writes the item rows that archived price changes and sets have, table artikaldokument).
	 */
	@Transient
	private List<?> artikaldokuments;

	@Transient
	private List<?> taksadokuments;

	@Transient
	private List<?> uslugadokuments;

	/**
	 * Transient, so it is never stored or loaded by the persistence provider. It keeps whatever
	 * was set on this instance.
	 */
	@Transient
	private Interniracun interniracun1;

	public Dokument() {
	}

	/** A new row of table dokument for the document, with its common fields. */
	public Dokument(PzDokument d, boolean azuriranjeStavki) {
		// Delegates to update. For a source whose archive flag is 1, the registered finalizers
		// already run on the row during construction.
		update(d, azuriranjeStavki);
	}

	public Integer getIdDok() {
		return idDok;
	}

	public void setIdDok(Integer idDok) {
		this.idDok = idDok;
	}

	public String getTip() {
		return tip;
	}

	public void setTip(String tip) {
		this.tip = tip;
	}

	public String getPodTip() {
		return podTip;
	}

	public void setPodTip(String podTip) {
		this.podTip = podTip;
	}

	public String getOznDokumenta() {
		return oznDokumenta;
	}

	public void setOznDokumenta(String oznDokumenta) {
		this.oznDokumenta = oznDokumenta;
	}

	public Date getDatum() {
		return datum;
	}

	public void setDatum(Date datum) {
		this.datum = datum;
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

	public Short getArhiviran() {
		return arhiviran;
	}

	public void setArhiviran(Short arhiviran) {
		this.arhiviran = arhiviran;
	}

	public Integer getStorno() {
		return storno;
	}

	public void setStorno(Integer storno) {
		this.storno = storno;
	}

	public String getVrstaDuga() {
		return vrstaDuga;
	}

	public void setVrstaDuga(String vrstaDuga) {
		this.vrstaDuga = vrstaDuga;
	}

	public String getOznRj() {
		return oznRj;
	}

	public void setOznRj(String oznRj) {
		this.oznRj = oznRj;
	}

	public String getOznOgranak() {
		return oznOgranak;
	}

	@Override
	public Date getDatValute() {
		return datValute;
	}

	@Override
	public void setDatValute(Date datValute) {
		this.datValute = datValute;
	}

	public Date getDatPrometa() {
		return datPrometa;
	}

	public void setDatPrometa(Date datPrometa) {
		this.datPrometa = datPrometa;
	}

	public String getOpis() {
		return opis;
	}

	public void setOpis(String opis) {
		this.opis = opis;
	}

	public Double getRazduzenje() {
		return razduzenje;
	}

	public void setRazduzenje(Double razduzenje) {
		this.razduzenje = razduzenje;
	}

	public Double getZaduzenje() {
		return zaduzenje;
	}

	public void setZaduzenje(Double zaduzenje) {
		this.zaduzenje = zaduzenje;
	}

	public Integer getRbrKepu() {
		return rbrKepu;
	}

	public void setRbrKepu(Integer rbrKepu) {
		this.rbrKepu = rbrKepu;
	}

	public Short getKepu() {
		return kepu;
	}

	public void setKepu(Short kepu) {
		this.kepu = kepu;
	}

	public Short getProknjizen() {
		return proknjizen;
	}

	@Override
	public void setProknjizen(Short proknjizen) {
		this.proknjizen = proknjizen;
	}

	public Short getCvProdajna() {
		return cvProdajna;
	}

	@Override
	public void setCvProdajna(Short cvProdajna) {
		this.cvProdajna = cvProdajna;
	}

	public Integer getRbrDok() {
		return rbrDok;
	}

	@Override
	public void setRbrDok(Integer rbrDok) {
		this.rbrDok = rbrDok;
	}

	@Override
	public Integer getrBroj() {
		return rBroj;
	}

	@Override
	public void setrBroj(Integer rBroj) {
		this.rBroj = rBroj;
	}

	public String getVrsta() {
		return vrsta;
	}

	public void setVrsta(String vrsta) {
		this.vrsta = vrsta;
	}

	@Override
	public Date getDatArh() {
		return datArh;
	}

	@Override
	public void setDatArh(Date datArh) {
		this.datArh = datArh;
	}

	public BigDecimal getVrednostRobe() {
		return vrednostRobe;
	}

	public void setVrednostRobe(BigDecimal vrednostRobe) {
		this.vrednostRobe = vrednostRobe;
	}

	public BigDecimal getVrednostUsluga() {
		return vrednostUsluga;
	}

	public void setVrednostUsluga(BigDecimal vrednostUsluga) {
		this.vrednostUsluga = vrednostUsluga;
	}

	@Override
	public Radnajedinica getRadnajedinica() {
		return radnajedinica;
	}

	/** Sets the unit and its key columns (oznogranak, oznrj). */
	public void setRadnajedinica(Radnajedinica radnajedinica) {
		this.radnajedinica = radnajedinica;
		// Both key columns follow the unit, and both become null when the unit is null. A non-null
		// unit must have a non-null id, or this throws NullPointerException.
		this.oznOgranak = radnajedinica == null ? null : radnajedinica.getId().getOznOgranak();
		this.oznRj = radnajedinica == null ? null : radnajedinica.getId().getOznRj();
	}

	@Override
	public Pzuser getUserPoc() {
		return userPoc;
	}

	@Override
	public void setUserPoc(Pzuser userPoc) {
		this.userPoc = userPoc;
	}

	@Override
	public Pzuser getUserKraj() {
		return userKraj;
	}

	@Override
	public void setUserKraj(Pzuser userKraj) {
		this.userKraj = userKraj;
	}

	public Dokument getOriginal() {
		return original;
	}

	public void setOriginal(Dokument original) {
		this.original = original;
	}

	/** The document this row is linked to (column dokument); getDokument() is the row itself. */
	public Dokument getVezaniDokument() {
		return dokument;
	}

	public void setDokument(Dokument dokument) {
		this.dokument = dokument;
	}

	public Faktura getFaktura() {
		return faktura;
	}

	public void setFaktura(Faktura faktura) {
		this.faktura = faktura;
	}

	public Kalkulacija getKalkulacija() {
		return kalkulacija;
	}

	public void setKalkulacija(Kalkulacija kalkulacija) {
		this.kalkulacija = kalkulacija;
	}

	public Opstidokument getOpstidokument() {
		return opstidokument;
	}

	public void setOpstidokument(Opstidokument opstidokument) {
		this.opstidokument = opstidokument;
	}

	public Konsignacija getKonsignacija() {
		return konsignacija;
	}

	public void setKonsignacija(Konsignacija konsignacija) {
		this.konsignacija = konsignacija;
	}

	public Nivelacija getNivelacija() {
		return nivelacija;
	}

	public void setNivelacija(Nivelacija nivelacija) {
		this.nivelacija = nivelacija;
	}

	public Interniracun getInterniracun() {
		return interniracun;
	}

	public void setInterniracun(Interniracun interniracun) {
		this.interniracun = interniracun;
	}

	public List<Nalogprijem> getNalogprijems() {
		return nalogprijems;
	}

	public void setNalogprijems(List<Nalogprijem> nalogprijems) {
		this.nalogprijems = nalogprijems;
	}

	public List<Dtaksa> getDtaksas() {
		return dtaksas;
	}

	public void setDtaksas(List<Dtaksa> dtaksas) {
		this.dtaksas = dtaksas;
	}

	public List<Stavkanzk> getStavkanzks() {
		return stavkanzks;
	}

	public void setStavkanzks(List<Stavkanzk> stavkanzks) {
		this.stavkanzks = stavkanzks;
	}

	public List<?> getArtikaldokuments() {
		return artikaldokuments;
	}

	public void setArtikaldokuments(List<?> artikaldokuments) {
		this.artikaldokuments = artikaldokuments;
	}

	public List<?> getTaksadokuments() {
		return taksadokuments;
	}

	public void setTaksadokuments(List<?> taksadokuments) {
		this.taksadokuments = taksadokuments;
	}

	public List<?> getUslugadokuments() {
		return uslugadokuments;
	}

	public void setUslugadokuments(List<?> uslugadokuments) {
		this.uslugadokuments = uslugadokuments;
	}

	public Interniracun getInterniracun1() {
		return interniracun1;
	}

	public void setInterniracun1(Interniracun interniracun1) {
		this.interniracun1 = interniracun1;
	}

	/** The services' invoice of this row, where its invoice is one. */
	public Fakturausluga getFakturausluga() {
		// Returns null when there is no invoice or when it is not a services invoice.
		// setFakturausluga stores its argument in the same faktura field.
		return faktura instanceof Fakturausluga ? (Fakturausluga) faktura : null;
	}

	public void setFakturausluga(Fakturausluga fakturausluga) {
		this.faktura = fakturausluga;
	}

	/** Copies the common fields of the document into this row. */
	public void update(PzDokument d, boolean azuriranjeStavki) {
		// Copies id, type, subtype, mark, date, partner, amount, reversed amount, reversal
		// reference and value date unconditionally. uplata, vrstaDuga, opis and the other columns
		// are not touched, so refreshing an existing row keeps them.
		setIdDok(d.getIdDok());
		setTip(d.getTip());
		setPodTip(d.getPodTip());
		setOznDokumenta(d.getOznDokumenta());
		setDatum(d.getDatum());
		setKomitent(d.getKomitent());
		setIznos(d.getIznos());
		// Overwrites the ZERO default with whatever the document returns for its reversed amount.
		setStornoIznos(d.getStornoIznos());
		setStorno(d.getStorno());
		setDatValute(d.getDatValute());
		// The turnover date falls back to the document date when the document has none. For
		// example, a document with date D and no turnover date gets D in both columns.
		setDatPrometa(d.getDatPrometa() != null ? d.getDatPrometa() : d.getDatum());
		// The six calls run in order, and the first UnsupportedOperationException skips the rest.
		// A document that throws on getArhiviran leaves all six fields as they were. One that
		// throws on getRadnajedinica still copies the archive flag, but keeps the row's unit,
		// users, number and archive date.
		try {
			setArhiviran(d.getArhiviran());
			setRadnajedinica(d.getRadnajedinica());
			setUserPoc(d.getUserPoc());
			setUserKraj(d.getUserKraj());
			setrBroj(d.getrBroj());
			setDatArh(d.getDatArh());
		} catch (UnsupportedOperationException e) {
			// a document without these columns keeps the row's own
		}
		// a row made for a document archived without the document manager (a money transfer)
		// gets the parts' finalizers here, run on the row: a Dokument is a document of its type
		if (getArhiviran() != null && getArhiviran() == 1) {
			// In registry order, each finalizer that applies to this row runs on it, with null as
			// the second argument. The check reads the row's archive flag after the copy, so a
			// skipped copy leaves the row's earlier flag in charge. The pass repeats on every
			// update of an archived row.
			for (PzDokumentFinalizer finalizer : PzApplication.getApplication().getDokumentFinalizerRegistry().getElements()) {
				try {
					if (finalizer.appliesTo(this)) {
						finalizer.finalize(this, null);
					}
				} catch (Exception e) {
					// Any exception from appliesTo or finalize is wrapped in IllegalStateException
					// and ends the loop. Finalizers that already ran are not undone here.
					throw new IllegalStateException(e);
				}
			}
		}
	}
}

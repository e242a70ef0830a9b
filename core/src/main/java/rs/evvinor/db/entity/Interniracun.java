/*
 * Entity of table interniracun for an internal transfer of goods between an outgoing and an
 * incoming unit. It holds header fields, totals on both sides, reversal and archive data, the
 * users who opened and closed it, and its items. Items cascade with the document and reach generic
 * code through getArtikalDocuments, and artikalExists scans them for an article code. Its iddok
 * key is also the key of a Dokument row.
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
 * An internal transfer of goods from one unit to another (dostavnica), table interniracun.
 */
@Entity
@Table(name = "interniracun")
public class Interniracun implements PzDokument {

	private static final long serialVersionUID = 1L;

	/**
	 * Key column without a generator; the caller assigns it, and dokument reads the same column.
	 */
	@Id
	@Column(name = "iddok")
	private Integer idDok;

	/**
	 * Items own the join through their interniracun field. CascadeType.ALL saves, merges and
	 * removes them together with this document.
	 */
	@OneToMany(mappedBy = "interniracun", cascade = CascadeType.ALL)
	private List<Artikalinterniracun> artikalinterniracuns;

	@Column(name = "datum")
	private Date datum;

	/**
	 * Outgoing unit, matched by the pair izlazniogranak and izlaznarj against a unit's branch and
	 * unit code.
	 */
	@ManyToOne
	@JoinColumns({
			@JoinColumn(name = "izlazniogranak", referencedColumnName = "oznogranak"),
			@JoinColumn(name = "izlaznarj", referencedColumnName = "oznrj")})
	private Radnajedinica izlaznaRJ;

	/**
	 * Incoming unit, matched the same way by ulazniogranak and ulaznarj. It is a separate link
	 * from izlaznaRJ and from radnajedinica below.
	 */
	@ManyToOne
	@JoinColumns({
			@JoinColumn(name = "ulazniogranak", referencedColumnName = "oznogranak"),
			@JoinColumn(name = "ulaznarj", referencedColumnName = "oznrj")})
	private Radnajedinica ulaznaRJ;

	/**
	 * The values on both sides start at zero on a new object, so they are not null before the
	 * first save; loading a row replaces them with the stored values.
	 */
	@Column(name = "vrednaizlazu")
	private BigDecimal vredNaIzlazu = BigDecimal.ZERO;

	@Column(name = "vrednaulazu")
	private BigDecimal vredNaUlazu = BigDecimal.ZERO;

	@Column(name = "rbroj")
	private Integer rBroj;

	@Column(name = "arhiviran")
	private Short arhiviran;

	@Column(name = "poruka")
	private String poruka;

	@Column(name = "procrabata")
	private Double procRabata;

	@Column(name = "proknjizen")
	private Short proknjizen;

	/**
	 * rjIzlaz and rjUlaz are plain text columns alongside the two unit links; nothing here keeps
	 * them in step with izlaznaRJ and ulaznaRJ.
	 */
	@Column(name = "rjizlaz")
	private String rjIzlaz;

	@Column(name = "rjulaz")
	private String rjUlaz;

	@Column(name = "storno")
	private Integer storno;

	@Column(name = "tip")
	private String tip;

	@ManyToOne
	@JoinColumn(name = "usernamekraj", referencedColumnName = "pzusername")
	private Pzuser userKraj;

	@ManyToOne
	@JoinColumn(name = "usernamepoc", referencedColumnName = "pzusername")
	private Pzuser userPoc;

	@Column(name = "podtip")
	private String podTip;

	@Column(name = "ozndokumenta")
	private String oznDokumenta;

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
	 * A third unit link through oznogranak and oznrj, independent of the outgoing and incoming
	 * units.
	 */
	@ManyToOne
	@JoinColumns({
			@JoinColumn(name = "oznogranak", referencedColumnName = "oznogranak"),
			@JoinColumn(name = "oznrj", referencedColumnName = "oznrj")})
	private Radnajedinica radnajedinica;

	@Column(name = "rbrdok")
	private Integer rbrDok;

	@Column(name = "datarh")
	private Date datArh;

	@Column(name = "opis")
	private String opis;

	/**
	 * Read-only for the key: insertable and updatable false mean only idDok writes iddok. Saving
	 * or merging this document cascades to the Dokument; removal does not.
	 */
	@OneToOne(cascade = { CascadeType.PERSIST, CascadeType.MERGE })
	@JoinColumn(name = "iddok", referencedColumnName = "iddok", insertable = false, updatable = false)
	private Dokument dokument;

	public Interniracun() {
	}

	public Integer getIdDok() {
		return idDok;
	}

	public void setIdDok(Integer idDok) {
		this.idDok = idDok;
	}

	public List<Artikalinterniracun> getArtikalinterniracuns() {
		return artikalinterniracuns;
	}

	public void setArtikalinterniracuns(List<Artikalinterniracun> artikalinterniracuns) {
		this.artikalinterniracuns = artikalinterniracuns;
	}

	public Date getDatum() {
		return datum;
	}

	public void setDatum(Date datum) {
		this.datum = datum;
	}

	public Radnajedinica getIzlaznaRJ() {
		return izlaznaRJ;
	}

	public void setIzlaznaRJ(Radnajedinica izlaznaRJ) {
		this.izlaznaRJ = izlaznaRJ;
	}

	public Radnajedinica getUlaznaRJ() {
		return ulaznaRJ;
	}

	public void setUlaznaRJ(Radnajedinica ulaznaRJ) {
		this.ulaznaRJ = ulaznaRJ;
	}

	public BigDecimal getVredNaIzlazu() {
		return vredNaIzlazu;
	}

	public void setVredNaIzlazu(BigDecimal vredNaIzlazu) {
		this.vredNaIzlazu = vredNaIzlazu;
	}

	public BigDecimal getVredNaUlazu() {
		return vredNaUlazu;
	}

	public void setVredNaUlazu(BigDecimal vredNaUlazu) {
		this.vredNaUlazu = vredNaUlazu;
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

	public String getPoruka() {
		return poruka;
	}

	public void setPoruka(String poruka) {
		this.poruka = poruka;
	}

	public Double getProcRabata() {
		return procRabata;
	}

	/**
	 * Takes a primitive double, so this setter cannot clear the discount to null, though the
	 * getter can return null for a row loaded without it.
	 */
	public void setProcRabata(double procRabata) {
		this.procRabata = procRabata;
	}

	public Short getProknjizen() {
		return proknjizen;
	}

	public void setProknjizen(Short proknjizen) {
		this.proknjizen = proknjizen;
	}

	public String getRjIzlaz() {
		return rjIzlaz;
	}

	public void setRjIzlaz(String rjIzlaz) {
		this.rjIzlaz = rjIzlaz;
	}

	public String getRjUlaz() {
		return rjUlaz;
	}

	public void setRjUlaz(String rjUlaz) {
		this.rjUlaz = rjUlaz;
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

	public Dokument getDokument() {
		return dokument;
	}

	public void setDokument(Dokument dokument) {
		this.dokument = dokument;
	}


	@Override
	public List<? extends PzArtikalDokument> getArtikalDocuments() {
		// Returns a fresh empty list when the items are null; anything added to it is not kept by
		// the document.
		return artikalinterniracuns == null ? new ArrayList<PzArtikalDokument>() : artikalinterniracuns;
	}

	/** Whether an item of the document carries the article code. */
	public boolean artikalExists(String sfrProizvod) {
		// A null list means there are no items, so the answer is false.
		if (artikalinterniracuns != null) {
			for (Artikalinterniracun a : artikalinterniracuns) {
				// Items without a key are skipped, and the match is exact and case-sensitive.
				// sfrProizvod must not be null once a keyed item is reached, because equals is
				// called on it. With items A1 and B2, asking for B2 returns true at the second
				// item; asking for C3 runs through the list and returns false.
				if (a.getId() != null && sfrProizvod.equals(a.getId().getSfrProizvod())) {
					return true;
				}
			}
		}
		return false;
	}
}

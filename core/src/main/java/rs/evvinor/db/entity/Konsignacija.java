/*
 * Maps one consignment document of table konsignacija and serves as a PzDokument. It holds its
 * items in Artikalkonsignacija, many-to-one links to the partner, the work unit and two users, and
 * a one-to-one link to the Dokument row that shares its iddok. Amounts and flags are plain columns
 * with no logic here. The methods at the end read the item list to build archive captions, count
 * the items of one article or test whether any item carries it, and each treats a missing list as
 * empty.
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
 * A consignment document (receipt or return of goods on consignment), table konsignacija.
 */
@Entity
@Table(name = "konsignacija")
public class Konsignacija implements PzDokument {

	private static final long serialVersionUID = 1L;

	@Id
	@Column(name = "iddok")
	/** 0 until the document is saved (PzDokumentManager gives it its id then). */
	private Integer idDok = 0;

	/**
	 * The konsignacija field of each item owns this relation. The list stays null until it is set
	 * or loaded, which is why every method below checks it first.
	 */
	@OneToMany(mappedBy = "konsignacija", cascade = CascadeType.ALL)
	private List<Artikalkonsignacija> artikalkonsignacijas;

	@Column(name = "datum")
	private Date datum;

	@Column(name = "iznosbezporeza")
	private BigDecimal iznosBezPoreza;

	@Column(name = "iznossaporezom")
	private BigDecimal iznosSaPorezom;

	/**
	 * Both columns together name one Radnajedinica row, by its oznogranak and oznrj.
	 */
	@ManyToOne
	@JoinColumns({
			@JoinColumn(name = "oznogranak", referencedColumnName = "oznogranak"),
			@JoinColumn(name = "oznrj", referencedColumnName = "oznrj")})
	private Radnajedinica radnajedinica;

	@Column(name = "arhiviran")
	private Short arhiviran;

	@Column(name = "datarh")
	private Date datArh;

	@Column(name = "pdviznos")
	private BigDecimal pdvIznos;

	@Column(name = "poruka")
	private String poruka;

	@Column(name = "procrabata")
	private Double procRabata;

	@Column(name = "proknjizen")
	private Short proknjizen;

	@Column(name = "rjulaz")
	private String rjUlaz;

	@Column(name = "storno")
	private Integer storno;

	@Column(name = "tip")
	private String tip;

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
	 * Both user links point at Pzuser by pzusername through separate columns, usernamepoc and
	 * usernamekraj, so the two can be different users.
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
	 * Shares column iddok with idDok. Because this mapping is neither insertable nor updatable,
	 * the key is written only through idDok. Persist and merge cascade to the Dokument, but
	 * removal does not.
	 */
	@OneToOne(cascade = { CascadeType.PERSIST, CascadeType.MERGE })
	@JoinColumn(name = "iddok", referencedColumnName = "iddok", insertable = false, updatable = false)
	private Dokument dokument;

	public Konsignacija() {
	}

	public Integer getIdDok() {
		return idDok;
	}

	public void setIdDok(Integer idDok) {
		this.idDok = idDok;
	}

	public List<Artikalkonsignacija> getArtikalkonsignacijas() {
		return artikalkonsignacijas;
	}

	public void setArtikalkonsignacijas(List<Artikalkonsignacija> artikalkonsignacijas) {
		this.artikalkonsignacijas = artikalkonsignacijas;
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

	public Radnajedinica getRadnajedinica() {
		return radnajedinica;
	}

	public void setRadnajedinica(Radnajedinica radnajedinica) {
		this.radnajedinica = radnajedinica;
	}

	public Short getArhiviran() {
		return arhiviran;
	}

	public void setArhiviran(Short arhiviran) {
		this.arhiviran = arhiviran;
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
	 * Takes a primitive double, so a null argument throws NullPointerException on unboxing, though
	 * the field can still be null when loaded from the database.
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

	/**
	 * Null when no Dokument row has this iddok.
	 */
	public Dokument getDokument() {
		return dokument;
	}

	public void setDokument(Dokument dokument) {
		this.dokument = dokument;
	}


	@Override
	public List<? extends PzArtikalDokument> getArtikalDocuments() {
		// A null list yields a new empty list that is not attached to the document, so items added
		// to that result are not kept.
		return artikalkonsignacijas == null ? new ArrayList<PzArtikalDokument>() : artikalkonsignacijas;
	}

	/**
	 * Captions of the columns of the archive list (rbroj, ozndokumenta, datum, iznos, iddok, rj,
	 * user); a retail one (tip ending in _M) lists the amount without tax, the tax and the amount
	 * with it, and hides idDok and rjUlaz.
	 */
	public String[] getDokColumnNames() {
		// A null tip takes the general layout. A tip ending in _M gets nine captions and any other
		// tip gets seven, so the column count depends on tip.
		if (tip != null && tip.endsWith("_M")) {
			return new String[] { "Broj", "Oznaka dokumenta", "Datum", "Bez PDV-a", "PDV", "Sa PDV-om", "idDok", "rjUlaz", "Korisnik" };
		}
		return new String[] { "Broj", "Oznaka dokumenta", "Datum", "Iznos", "iddok", "RJ", "Korisnik" };
	}

	/** How many items of the consignment carry the article. */
	public int getCountArtikal(String sfrProizvod) {
		// Items without an id are skipped. For items with codes A, B and A, asking for A gives 2.
		// sfrProizvod must not be null, since equals is called on it.
		int n = 0;
		if (artikalkonsignacijas != null) {
			for (Artikalkonsignacija a : artikalkonsignacijas) {
				if (a.getId() != null && sfrProizvod.equals(a.getId().getSfrProizvod())) {
					n++;
				}
			}
		}
		return n;
	}

	/** Whether an item of the document carries the article code. */
	public boolean artikalExists(String sfrProizvod) {
		// Stops at the first matching item and gives the same answer as
		// getCountArtikal(sfrProizvod) > 0, under the same null rules.
		if (artikalkonsignacijas != null) {
			for (Artikalkonsignacija a : artikalkonsignacijas) {
				if (a.getId() != null && sfrProizvod.equals(a.getId().getSfrProizvod())) {
					return true;
				}
			}
		}
		return false;
	}
}

/*
 * Entity of table fiskalniracun for a fiscal receipt. It holds header data such as dates, amounts,
 * reversal and archive flags, links to the customer, a unit and the opening and closing users, and
 * the items of the receipt. It implements PzDokument, whose getArtikalDocuments hands the items to
 * generic document code and returns an empty list when none are loaded. The receipt's key iddok is
 * also the key of its Dokument row, so both share one id.
 */
package rs.evvinor.db.entity;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Timestamp;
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
 * A fiscal receipt of the cash register, table fiskalniracun.
 */
@Entity
@Table(name = "fiskalniracun")
public class Fiskalniracun implements PzDokument {

	private static final long serialVersionUID = 1L;

	/**
	 * Key column with no generator; it must be assigned, and it is the same value the dokument
	 * link reads from the same column.
	 */
	@Id
	@Column(name = "iddok")
	private Integer idDok;

	/**
	 * lpfrVreme and lpfrBroj are kept as text, unlike vreme, which is a Timestamp.
	 */
	@Column(name = "lpfrvreme")
	private String lpfrVreme;

	/**
	 * Items refer back through their fiskalniracun field, which owns the join. CascadeType.ALL
	 * persists, merges and removes them together with the receipt.
	 */
	@OneToMany(mappedBy = "fiskalniracun", cascade = CascadeType.ALL)
	private List<Proizvodfiskalniracun> proizvodfiskalniracuns;

	@Column(name = "lpfrbroj")
	private String lpfrBroj;

	/**
	 * idFakture is a bare id, not a relation, so no invoice is loaded or checked against it.
	 */
	@Column(name = "idfakture")
	private Integer idFakture;

	@Column(name = "vreme")
	private Timestamp vreme;

	@Column(name = "tip")
	private String tip;

	@Column(name = "podtip")
	private String podTip;

	@Column(name = "ozndokumenta")
	private String oznDokumenta;

	@Column(name = "datum")
	private Date datum;

	@ManyToOne
	@JoinColumn(name = "sfrkomitent", referencedColumnName = "sfrkomitent")
	private Komitent komitent;

	@Column(name = "iznos")
	private BigDecimal iznos;

	@Column(name = "stornoiznos")
	private BigDecimal stornoIznos;

	@Column(name = "uplata")
	private BigDecimal uplata;

	@Column(name = "arhiviran")
	private Short arhiviran;

	@Column(name = "storno")
	private Integer storno;

	/**
	 * A unit is addressed by two columns, branch and unit code, and both must match to find one
	 * Radnajedinica.
	 */
	@ManyToOne
	@JoinColumns({
			@JoinColumn(name = "oznogranak", referencedColumnName = "oznogranak"),
			@JoinColumn(name = "oznrj", referencedColumnName = "oznrj")})
	private Radnajedinica radnajedinica;

	/**
	 * Both users join on pzusername; userPoc and userKraj are separate columns and may point to
	 * different users.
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

	@Column(name = "datarh")
	private Date datArh;

	@Column(name = "proknjizen")
	private Short proknjizen;

	@Column(name = "opis")
	private String opis;

	/**
	 * Shares the iddok column with idDok but is marked insertable and updatable false, so only
	 * idDok writes the column and setting dokument alone does not change the key. PERSIST and
	 * MERGE cascade to the Dokument, but removal does not.
	 */
	@OneToOne(cascade = { CascadeType.PERSIST, CascadeType.MERGE })
	@JoinColumn(name = "iddok", referencedColumnName = "iddok", insertable = false, updatable = false)
	private Dokument dokument;

	public Fiskalniracun() {
	}

	public Integer getIdDok() {
		return idDok;
	}

	public void setIdDok(Integer idDok) {
		this.idDok = idDok;
	}

	public String getLpfrVreme() {
		return lpfrVreme;
	}

	public void setLpfrVreme(String lpfrVreme) {
		this.lpfrVreme = lpfrVreme;
	}

	/**
	 * Returns the live list, which is null until set or loaded; getArtikalDocuments covers that
	 * case.
	 */
	public List<Proizvodfiskalniracun> getProizvodfiskalniracuns() {
		return proizvodfiskalniracuns;
	}

	public void setProizvodfiskalniracuns(List<Proizvodfiskalniracun> proizvodfiskalniracuns) {
		this.proizvodfiskalniracuns = proizvodfiskalniracuns;
	}

	public String getLpfrBroj() {
		return lpfrBroj;
	}

	public void setLpfrBroj(String lpfrBroj) {
		this.lpfrBroj = lpfrBroj;
	}

	public Integer getIdFakture() {
		return idFakture;
	}

	public void setIdFakture(Integer idFakture) {
		this.idFakture = idFakture;
	}

	public Timestamp getVreme() {
		return vreme;
	}

	public void setVreme(Timestamp vreme) {
		this.vreme = vreme;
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

	public Radnajedinica getRadnajedinica() {
		return radnajedinica;
	}

	public void setRadnajedinica(Radnajedinica radnajedinica) {
		this.radnajedinica = radnajedinica;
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

	public Dokument getDokument() {
		return dokument;
	}

	public void setDokument(Dokument dokument) {
		this.dokument = dokument;
	}


	@Override
	public List<? extends PzArtikalDokument> getArtikalDocuments() {
		// Returns a new empty list each time the items are null, so callers can loop without a
		// null check. Anything added to that list does not reach the receipt.
		return proizvodfiskalniracuns == null ? new ArrayList<PzArtikalDokument>() : proizvodfiskalniracuns;
	}
}

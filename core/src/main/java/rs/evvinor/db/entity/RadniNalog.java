/*
 * Maps one work order row, keyed by its code oznRadniNalog, with its opening date, status,
 * customer and cost amounts split by kind. The invoices and general documents that point at the
 * order are reached through two lists whose foreign keys the other entities own. On a new object
 * every cost amount starts at zero and status at 0. Those amounts are therefore not null until a
 * setter or a loaded row puts null there.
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
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;

import rs.evvinor.db.PzEntity;

/**
 * A work order of production, table radninalog; its invoices and documents refer to it.
 */
@Entity
@Table(name = "radninalog")
public class RadniNalog implements PzEntity {

	private static final long serialVersionUID = 1L;

	/** First, so that a table of work orders shows it in its first column (as an icon); a new order is open (0). */
	@Column(name = "status")
	private Short status = 0;

	@Id
	@Column(name = "oznradninalog")
	private String oznRadniNalog;

	/**
	 * Field initializers also run in the no-argument constructor that JPA uses, but a loaded row
	 * then overwrites them, so a null column still reads as null.
	 */
	@Column(name = "amortizacija")
	private BigDecimal amortizacija = BigDecimal.ZERO;

	@Column(name = "datumotvaranja")
	private Date datumOtvaranja;

	@Column(name = "direktanmaterijal")
	private BigDecimal direktanMaterijal = BigDecimal.ZERO;

	@Column(name = "direktanrad")
	private BigDecimal direktanRad = BigDecimal.ZERO;

	@Column(name = "energija")
	private BigDecimal energija = BigDecimal.ZERO;

	/**
	 * Inverse side of the radninalog field in Faktura: changes to this list alone are not stored,
	 * since the foreign key is written from the invoice side.
	 */
	@OneToMany(mappedBy = "radninalog")
	private List<Faktura> fakturas;

	@Column(name = "indirektanmaterijal")
	private BigDecimal indirektanMaterijal = BigDecimal.ZERO;

	@Column(name = "indirektanrad")
	private BigDecimal indirektanRad = BigDecimal.ZERO;

	/**
	 * The column sfrkomitent here refers to the column of the same name in the customer's table.
	 */
	@ManyToOne
	@JoinColumn(name = "sfrkomitent", referencedColumnName = "sfrkomitent")
	private Komitent komitent;

	@Column(name = "opis")
	private String opis;

	/**
	 * Like fakturas, mapped by the radninalog field of Opstidokument, which holds the key, so only
	 * that side's changes are stored.
	 */
	@OneToMany(mappedBy = "radninalog")
	private List<Opstidokument> opstidokuments;

	@Column(name = "ostalo")
	private BigDecimal ostalo = BigDecimal.ZERO;

	public RadniNalog() {
	}

	public String getOznRadniNalog() {
		return oznRadniNalog;
	}

	public void setOznRadniNalog(String oznRadniNalog) {
		this.oznRadniNalog = oznRadniNalog;
	}

	public BigDecimal getAmortizacija() {
		return amortizacija;
	}

	public void setAmortizacija(BigDecimal amortizacija) {
		this.amortizacija = amortizacija;
	}

	public Date getDatumOtvaranja() {
		return datumOtvaranja;
	}

	public void setDatumOtvaranja(Date datumOtvaranja) {
		this.datumOtvaranja = datumOtvaranja;
	}

	public BigDecimal getDirektanMaterijal() {
		return direktanMaterijal;
	}

	public void setDirektanMaterijal(BigDecimal direktanMaterijal) {
		this.direktanMaterijal = direktanMaterijal;
	}

	public BigDecimal getDirektanRad() {
		return direktanRad;
	}

	public void setDirektanRad(BigDecimal direktanRad) {
		this.direktanRad = direktanRad;
	}

	public BigDecimal getEnergija() {
		return energija;
	}

	public void setEnergija(BigDecimal energija) {
		this.energija = energija;
	}

	public List<Faktura> getFakturas() {
		return fakturas;
	}

	public void setFakturas(List<Faktura> fakturas) {
		this.fakturas = fakturas;
	}

	public BigDecimal getIndirektanMaterijal() {
		return indirektanMaterijal;
	}

	public void setIndirektanMaterijal(BigDecimal indirektanMaterijal) {
		this.indirektanMaterijal = indirektanMaterijal;
	}

	public BigDecimal getIndirektanRad() {
		return indirektanRad;
	}

	public void setIndirektanRad(BigDecimal indirektanRad) {
		this.indirektanRad = indirektanRad;
	}

	public Komitent getKomitent() {
		return komitent;
	}

	public void setKomitent(Komitent komitent) {
		this.komitent = komitent;
	}

	public String getOpis() {
		return opis;
	}

	public void setOpis(String opis) {
		this.opis = opis;
	}

	public List<Opstidokument> getOpstidokuments() {
		return opstidokuments;
	}

	public void setOpstidokuments(List<Opstidokument> opstidokuments) {
		this.opstidokuments = opstidokuments;
	}

	public BigDecimal getOstalo() {
		return ostalo;
	}

	public void setOstalo(BigDecimal ostalo) {
		this.ostalo = ostalo;
	}

	public Short getStatus() {
		return status;
	}

	public void setStatus(Short status) {
		this.status = status;
	}


	/**
	 * Sets only the code and opening date; status and amounts keep their zero defaults, and the
	 * customer and both lists stay null.
	 */
	public RadniNalog(String oznRadniNalog, Date datumOtvaranja) {
		this.oznRadniNalog = oznRadniNalog;
		this.datumOtvaranja = datumOtvaranja;
	}
}

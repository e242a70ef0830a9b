/*
 * Maps one row of stavkanzk to a JPA entity whose identity is the embedded four-part StavkanzkPK.
 * Plain columns hold the debit, credit and balance amounts, the names, the dates and a
 * description, and many-to-one links point to the account, document, partner, order and unit. The
 * key's idnalog column also feeds the nzk link, so that link is read-only and the order is chosen
 * by setting the key. Every other column and link is written from its own field, filled through
 * the setters or the two setId overloads.
 */
package rs.evvinor.db.entity;

import java.math.BigDecimal;
import java.sql.Date;

import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.JoinColumns;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import rs.evvinor.db.PzEntity;

/**
 * An entry of a bookkeeping order (account, debit, credit), table stavkanzk.
 */
@Entity
@Table(name = "stavkanzk")
public class Stavkanzk implements PzEntity {

	private static final long serialVersionUID = 1L;

	/**
	 * Holds oznkonto, analitika, idnalog and rbroj; it has no generation strategy, so it must be
	 * set before the entity is persisted.
	 */
	@EmbeddedId
	private StavkanzkPK id;

	@Column(name = "duguje")
	private BigDecimal duguje;

	/**
	 * Joined through konto_oznkonto and konto_analitika, which are columns separate from the key's
	 * oznkonto and analitika, so the linked account and the key's account codes are stored
	 * independently.
	 */
	@ManyToOne
	@JoinColumns({
			@JoinColumn(name = "konto_oznkonto", referencedColumnName = "oznkonto"),
			@JoinColumn(name = "konto_analitika", referencedColumnName = "analitika")})
	private Konto konto;

	@Column(name = "nazivkonta")
	private String nazivKonta;

	@Column(name = "potrazuje")
	private BigDecimal potrazuje;

	@Column(name = "brdokumenta")
	private String brdokumenta;

	@Column(name = "datknjizenja")
	private Date datKnjizenja;

	@Column(name = "datdokumenta")
	private Date datdokumenta;

	@ManyToOne
	@JoinColumn(name = "iddok", referencedColumnName = "iddok")
	private Dokument dokument;

	@ManyToOne
	@JoinColumn(name = "sfrkomitent", referencedColumnName = "sfrkomitent")
	private Komitent komitent;

	@Column(name = "nazivanalitike")
	private String nazivAnalitike;

	/**
	 * Read-only because idnalog is already written by the embedded key; to move the entry to
	 * another order, change id rather than this field.
	 */
	@ManyToOne
	@JoinColumn(name = "idnalog", referencedColumnName = "idnalog", insertable = false, updatable = false)
	private Nzk nzk;

	@Column(name = "opis")
	private String opis;

	/**
	 * Composite join on oznogranak and oznrj, both written from this link.
	 */
	@ManyToOne
	@JoinColumns({
			@JoinColumn(name = "oznogranak", referencedColumnName = "oznogranak"),
			@JoinColumn(name = "oznrj", referencedColumnName = "oznrj")})
	private Radnajedinica radnajedinica;

	/**
	 * Stored as given; nothing in this class computes it from duguje and potrazuje.
	 */
	@Column(name = "saldo")
	private BigDecimal saldo;

	public Stavkanzk() {
	}

	public StavkanzkPK getId() {
		return id;
	}

	public void setId(StavkanzkPK id) {
		this.id = id;
	}

	/**
	 * Builds a new key each time, replacing any earlier one; the int arguments are boxed into the
	 * key's Integer fields, so idNalog and rBroj are never null when set this way.
	 */
	public void setId(String oznKonto, String analitika, int idNalog, int rBroj) {
		this.id = new StavkanzkPK(oznKonto, analitika, idNalog, rBroj);
	}

	public BigDecimal getDuguje() {
		return duguje;
	}

	public void setDuguje(BigDecimal duguje) {
		this.duguje = duguje;
	}

	public Konto getKonto() {
		return konto;
	}

	public void setKonto(Konto konto) {
		this.konto = konto;
	}

	public String getNazivKonta() {
		return nazivKonta;
	}

	public void setNazivKonta(String nazivKonta) {
		this.nazivKonta = nazivKonta;
	}

	public BigDecimal getPotrazuje() {
		return potrazuje;
	}

	public void setPotrazuje(BigDecimal potrazuje) {
		this.potrazuje = potrazuje;
	}

	public String getBrdokumenta() {
		return brdokumenta;
	}

	public void setBrdokumenta(String brdokumenta) {
		this.brdokumenta = brdokumenta;
	}

	public Date getDatKnjizenja() {
		return datKnjizenja;
	}

	public void setDatKnjizenja(Date datKnjizenja) {
		this.datKnjizenja = datKnjizenja;
	}

	public Date getDatdokumenta() {
		return datdokumenta;
	}

	public void setDatdokumenta(Date datdokumenta) {
		this.datdokumenta = datdokumenta;
	}

	public Dokument getDokument() {
		return dokument;
	}

	public void setDokument(Dokument dokument) {
		this.dokument = dokument;
	}

	public Komitent getKomitent() {
		return komitent;
	}

	public void setKomitent(Komitent komitent) {
		this.komitent = komitent;
	}

	public String getNazivAnalitike() {
		return nazivAnalitike;
	}

	public void setNazivAnalitike(String nazivAnalitike) {
		this.nazivAnalitike = nazivAnalitike;
	}

	public Nzk getNzk() {
		return nzk;
	}

	public void setNzk(Nzk nzk) {
		this.nzk = nzk;
	}

	public String getOpis() {
		return opis;
	}

	public void setOpis(String opis) {
		this.opis = opis;
	}

	public Radnajedinica getRadnajedinica() {
		return radnajedinica;
	}

	public void setRadnajedinica(Radnajedinica radnajedinica) {
		this.radnajedinica = radnajedinica;
	}

	public BigDecimal getSaldo() {
		return saldo;
	}

	public void setSaldo(BigDecimal saldo) {
		this.saldo = saldo;
	}
}

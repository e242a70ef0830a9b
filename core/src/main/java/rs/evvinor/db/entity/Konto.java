/*
 * Maps one row of the konto table to a JPA entity: an account keyed by the composite KontoPK of
 * account code and analytics, with its analytic type, name and four BigDecimal amounts. The class
 * only holds and exposes columns; nothing in it updates one amount from another, so keeping dug,
 * pot, zdug and zpot in step is up to the code that calls the setters.
 */
package rs.evvinor.db.entity;

import java.math.BigDecimal;

import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

import rs.evvinor.db.PzEntity;

/**
 * An account of the chart of accounts with its analytics, table konto; dug and pot are the
 * running totals of its postings, zdug and zpot the amounts of the last one.
 */
@Entity
@Table(name = "konto")
public class Konto implements PzEntity {

	private static final long serialVersionUID = 1L;

	/**
	 * The key is embedded: the oznkonto and analitika columns come from the KontoPK object, which
	 * must be set before the entity is persisted.
	 */
	@EmbeddedId
	private KontoPK id;

	@Column(name = "tipanalitike")
	private String tipAnalitike;

	@Column(name = "naziv")
	private String naziv;

	@Column(name = "dug")
	private BigDecimal dug;

	@Column(name = "pot")
	private BigDecimal pot;

	@Column(name = "zdug")
	private BigDecimal zdug;

	@Column(name = "zpot")
	private BigDecimal zpot;

	public Konto() {
	}

	/**
	 * Builds the key from the two codes; the four amounts stay null until they are set.
	 */
	public Konto(String oznKonto, String analitika, String tipAnalitike, String naziv) {
		this.id = new KontoPK(oznKonto, analitika);
		this.tipAnalitike = tipAnalitike;
		this.naziv = naziv;
	}

	public KontoPK getId() {
		return id;
	}

	public void setId(KontoPK id) {
		this.id = id;
	}

	public String getTipAnalitike() {
		return tipAnalitike;
	}

	public void setTipAnalitike(String tipAnalitike) {
		this.tipAnalitike = tipAnalitike;
	}

	public String getNaziv() {
		return naziv;
	}

	public void setNaziv(String naziv) {
		this.naziv = naziv;
	}

	public BigDecimal getDug() {
		return dug;
	}

	public void setDug(BigDecimal dug) {
		this.dug = dug;
	}

	public BigDecimal getPot() {
		return pot;
	}

	public void setPot(BigDecimal pot) {
		this.pot = pot;
	}

	public BigDecimal getZdug() {
		return zdug;
	}

	public void setZdug(BigDecimal zdug) {
		this.zdug = zdug;
	}

	public BigDecimal getZpot() {
		return zpot;
	}

	public void setZpot(BigDecimal zpot) {
		this.zpot = zpot;
	}
}

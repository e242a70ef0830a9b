/*
 * Maps a bank account keyed by its number, with the bank name, a default flag and links to a
 * Komitent and a Firma through sfrkomitent and oznfirma. It also supplies one row of values and
 * matching column headings for table display, through the overridden getValues and getColumnNames.
 */
package rs.evvinor.db.entity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import rs.evvinor.db.PzEntity;

/**
 * A bank account of a partner or of the firm, table tekuciracun; podrazumevani is 1 for the
 * default one.
 */
@Entity
@Table(name = "tekuciracun")
public class Tekuciracun implements PzEntity {

	private static final long serialVersionUID = 1L;

	/**
	 * The account number itself is the key, so no two rows can share a number.
	 */
	@Id
	@Column(name = "brracuna")
	private String brRacuna;

	@Column(name = "banka")
	private String banka;

	@Column(name = "podrazumevani")
	private Short podrazumevani;

	/**
	 * Writable link, independent of firma; nothing in this class requires exactly one of the two
	 * to be set.
	 */
	@ManyToOne
	@JoinColumn(name = "sfrkomitent")
	private Komitent komitent;

	@ManyToOne
	@JoinColumn(name = "oznfirma")
	private Firma firma;

	public Tekuciracun() {
	}

	public String getBrRacuna() {
		return brRacuna;
	}

	public void setBrRacuna(String brRacuna) {
		this.brRacuna = brRacuna;
	}

	public String getBanka() {
		return banka;
	}

	public void setBanka(String banka) {
		this.banka = banka;
	}

	public Short getPodrazumevani() {
		return podrazumevani;
	}

	public void setPodrazumevani(Short podrazumevani) {
		this.podrazumevani = podrazumevani;
	}

	public Komitent getKomitent() {
		return komitent;
	}

	public void setKomitent(Komitent komitent) {
		this.komitent = komitent;
	}

	public Firma getFirma() {
		return firma;
	}

	public void setFirma(Firma firma) {
		this.firma = firma;
	}

	/** Podrazumevani first: the statements' dialog preselects the account whose first column is 1. */
	@Override
	public Object[] getValues() {
		// Three values in the same order as the headings from getColumnNames, so index 0 holds the
		// default flag.
		return new Object[] { podrazumevani, brRacuna, banka };
	}

	@Override
	public String[] getColumnNames() {
		// Must stay in step with getValues: one heading per value, in the same order.
		return new String[] { "Podrazumevani", "Broj računa", "Banka" };
	}
}

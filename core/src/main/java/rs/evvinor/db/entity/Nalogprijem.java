/*
 * Maps a row of the nalogprijem table: an assigned string key, a status number, a note, a date and
 * links to a user and to a Dokument. It only holds columns; no method here reads the status or
 * derives one field from another.
 */
package rs.evvinor.db.entity;

import java.sql.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import rs.evvinor.db.PzEntity;

/**
 * An order to receive goods into the store for a document, table nalogprijem.
 */
@Entity
@Table(name = "nalogprijem")
public class Nalogprijem implements PzEntity {

	private static final long serialVersionUID = 1L;

	/**
	 * Set by the caller before the order is persisted; there is no generator.
	 */
	@Id
	@Column(name = "oznnalogprijem")
	private String oznNalogPrijem;

	@Column(name = "status")
	private Integer status;

	@Column(name = "napomena")
	private String napomena;

	@Column(name = "datum")
	private Date datum;

	/**
	 * Joined on the pzusername column of Pzuser.
	 */
	@ManyToOne
	@JoinColumn(name = "pzuser", referencedColumnName = "pzusername")
	private Pzuser pzuser;

	/**
	 * Many-to-one on iddok, so several receiving orders may point to the same document; the link
	 * is written through this field.
	 */
	@ManyToOne
	@JoinColumn(name = "iddok", referencedColumnName = "iddok")
	private Dokument dokument;

	public Nalogprijem() {
	}

	public String getOznNalogPrijem() {
		return oznNalogPrijem;
	}

	public void setOznNalogPrijem(String oznNalogPrijem) {
		this.oznNalogPrijem = oznNalogPrijem;
	}

	public Integer getStatus() {
		return status;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}

	public String getNapomena() {
		return napomena;
	}

	public void setNapomena(String napomena) {
		this.napomena = napomena;
	}

	public Date getDatum() {
		return datum;
	}

	public void setDatum(Date datum) {
		this.datum = datum;
	}

	public Pzuser getPzuser() {
		return pzuser;
	}

	public void setPzuser(Pzuser pzuser) {
		this.pzuser = pzuser;
	}

	public Dokument getDokument() {
		return dokument;
	}

	public void setDokument(Dokument dokument) {
		this.dokument = dokument;
	}
}

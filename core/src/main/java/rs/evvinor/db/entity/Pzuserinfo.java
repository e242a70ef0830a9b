/*
 * JPA entity holding a user's personal data, one row per user name and keyed by pzusername. The
 * key column is shared with a read-only one-to-one link back to Pzuser, so the row's user is
 * written only through the pzusername field. setPzuser copies the user's name into that field to
 * keep the link and the key in step. Dates are java.sql.Date, and the other columns are plain text
 * or Integer values that are read and set as stored.
 */
package rs.evvinor.db.entity;

import java.sql.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.OneToOne;
import javax.persistence.Table;

import rs.evvinor.db.PzEntity;

/**
 * The personal data of a user, table pzuserinfo: pol 0 male, 1 female; bStatus the marital status.
 */
@Entity
@Table(name = "pzuserinfo")
public class Pzuserinfo implements PzEntity {

	private static final long serialVersionUID = 1L;

	/**
	 * The key is not generated and must equal the owning Pzuser's user name, which setPzuser fills
	 * in.
	 */
	@Id
	@Column(name = "pzusername")
	private String pzusername;

	/**
	 * This link is not insertable or updatable because the pzusername column is already written by
	 * the key field, so setting the link without the key would not change the row.
	 */
	@OneToOne
	@JoinColumn(name = "pzusername", insertable = false, updatable = false)
	private Pzuser pzuser;

	@Column(name = "ime")
	private String ime;

	@Column(name = "prezime")
	private String prezime;

	@Column(name = "jmbg")
	private String jmbg;

	@Column(name = "brlk")
	private String brlk;

	@Column(name = "lkizdao")
	private String lkIzdao;

	@Column(name = "adresa")
	private String adresa;

	@Column(name = "postbroj")
	private String postBroj;

	@Column(name = "mesto")
	private String mesto;

	@Column(name = "datrodj")
	private Date datRodj;

	/**
	 * Integer rather than int, so an unknown value stays null and is not read as 0.
	 */
	@Column(name = "pol")
	private Integer pol;

	@Column(name = "bstatus")
	private Integer bStatus;

	@Column(name = "datpocetka")
	private Date datPocetka;

	@Column(name = "datkraja")
	private Date datKraja;

	@Column(name = "slika")
	private String slika;

	@Column(name = "zabeleska")
	private String zabeleska;

	public Pzuserinfo() {
	}

	public String getPzusername() {
		return pzusername;
	}

	public void setPzusername(String pzusername) {
		this.pzusername = pzusername;
	}

	public Pzuser getPzuser() {
		return pzuser;
	}

	public String getIme() {
		return ime;
	}

	public void setIme(String ime) {
		this.ime = ime;
	}

	public String getPrezime() {
		return prezime;
	}

	public void setPrezime(String prezime) {
		this.prezime = prezime;
	}

	public String getJmbg() {
		return jmbg;
	}

	public void setJmbg(String jmbg) {
		this.jmbg = jmbg;
	}

	public String getBrlk() {
		return brlk;
	}

	public void setBrlk(String brlk) {
		this.brlk = brlk;
	}

	public String getLkIzdao() {
		return lkIzdao;
	}

	public void setLkIzdao(String lkIzdao) {
		this.lkIzdao = lkIzdao;
	}

	public String getAdresa() {
		return adresa;
	}

	public void setAdresa(String adresa) {
		this.adresa = adresa;
	}

	public String getPostBroj() {
		return postBroj;
	}

	public void setPostBroj(String postBroj) {
		this.postBroj = postBroj;
	}

	public String getMesto() {
		return mesto;
	}

	public void setMesto(String mesto) {
		this.mesto = mesto;
	}

	public Date getDatRodj() {
		return datRodj;
	}

	public void setDatRodj(Date datRodj) {
		this.datRodj = datRodj;
	}

	public Integer getPol() {
		return pol;
	}

	public void setPol(Integer pol) {
		this.pol = pol;
	}

	public Integer getbStatus() {
		return bStatus;
	}

	public void setbStatus(Integer bStatus) {
		this.bStatus = bStatus;
	}

	public Date getDatPocetka() {
		return datPocetka;
	}

	public void setDatPocetka(Date datPocetka) {
		this.datPocetka = datPocetka;
	}

	public Date getDatKraja() {
		return datKraja;
	}

	public void setDatKraja(Date datKraja) {
		this.datKraja = datKraja;
	}

	public String getSlika() {
		return slika;
	}

	public void setSlika(String slika) {
		this.slika = slika;
	}

	public String getZabeleska() {
		return zabeleska;
	}

	public void setZabeleska(String zabeleska) {
		this.zabeleska = zabeleska;
	}

	/** Sets the user and with it the key. */
	public void setPzuser(Pzuser pzuser) {
		this.pzuser = pzuser;
		// With null the key is left as it was, so a row keyed by a user name keeps that key after
		// setPzuser(null) and only the link is cleared.
		if (pzuser != null)
			this.pzusername = pzuser.getPzusername();
	}
}

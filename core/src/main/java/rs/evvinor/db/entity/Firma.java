/*
 * Entity of table firma describing one firm: its name, address, contacts, registration and tax
 * numbers, business year and a status flag, plus the server and database names stored for it. The
 * firm is the inverse side of a one-to-many link to its current accounts, which Tekuciracun owns
 * through its firma field.
 */
package rs.evvinor.db.entity;

import java.util.List;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.OneToMany;
import javax.persistence.Table;

import rs.evvinor.db.PzEntity;

/**
 * The firm that keeps its books in this database, table firma (the agency keeps a list of them,
 * each with its server and database).
 */
@Entity
@Table(name = "firma")
public class Firma implements PzEntity {

	private static final long serialVersionUID = 1L;

	/**
	 * Key column oznfirma has no generator, so the caller must set it before persisting.
	 */
	@Id
	@Column(name = "oznfirma")
	private Integer oznFirma;

	@Column(name = "naziv")
	private String naziv;

	@Column(name = "adresa")
	private String adresa;

	@Column(name = "postbroj")
	private String postBroj;

	@Column(name = "grad")
	private String grad;

	@Column(name = "telefoni")
	private String telefoni;

	@Column(name = "fax")
	private String fax;

	@Column(name = "email")
	private String email;

	@Column(name = "matbroj")
	private String matBroj;

	@Column(name = "pib")
	private String pib;

	@Column(name = "regbroj")
	private String regBroj;

	@Column(name = "mestoreg")
	private String mestoReg;

	@Column(name = "sifdelatnosti")
	private String sifDelatnosti;

	/**
	 * Kept as a Short flag rather than a boolean, so the column's numeric value passes through
	 * unchanged.
	 */
	@Column(name = "pdvobveznik")
	private Short pdvObveznik;

	/**
	 * The field pdvPeriod is reached through getPDVPeriod and setPDVPeriod; the mapping is on the
	 * field, so the accessor names do not affect the column.
	 */
	@Column(name = "pdvperiod")
	private String pdvPeriod;

	@Column(name = "godina")
	private Integer godina;

	/** 0 active (the column's default), -1 closed. */
	@Column(name = "status")
	private Integer status = 0;

	/**
	 * Server and database names are stored as plain text; nothing in this class uses them to
	 * connect.
	 */
	@Column(name = "server")
	private String server;

	@Column(name = "baza")
	private String baza;

	/**
	 * Inverse side, where Tekuciracun's firma field owns the foreign key. Adding to this list
	 * alone writes nothing; the owning side must be set too.
	 */
	@OneToMany(mappedBy = "firma")
	private List<Tekuciracun> tekuciracuns;

	public Firma() {
	}

	public Integer getOznFirma() {
		return oznFirma;
	}

	public void setOznFirma(Integer oznFirma) {
		this.oznFirma = oznFirma;
	}

	public String getNaziv() {
		return naziv;
	}

	public void setNaziv(String naziv) {
		this.naziv = naziv;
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

	public String getGrad() {
		return grad;
	}

	public void setGrad(String grad) {
		this.grad = grad;
	}

	public String getTelefoni() {
		return telefoni;
	}

	public void setTelefoni(String telefoni) {
		this.telefoni = telefoni;
	}

	public String getFax() {
		return fax;
	}

	public void setFax(String fax) {
		this.fax = fax;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getMatBroj() {
		return matBroj;
	}

	public void setMatBroj(String matBroj) {
		this.matBroj = matBroj;
	}

	public String getPib() {
		return pib;
	}

	public void setPib(String pib) {
		this.pib = pib;
	}

	public String getRegBroj() {
		return regBroj;
	}

	public void setRegBroj(String regBroj) {
		this.regBroj = regBroj;
	}

	public String getMestoReg() {
		return mestoReg;
	}

	public void setMestoReg(String mestoReg) {
		this.mestoReg = mestoReg;
	}

	public String getSifDelatnosti() {
		return sifDelatnosti;
	}

	public void setSifDelatnosti(String sifDelatnosti) {
		this.sifDelatnosti = sifDelatnosti;
	}

	public Short getPdvObveznik() {
		return pdvObveznik;
	}

	public void setPdvObveznik(Short pdvObveznik) {
		this.pdvObveznik = pdvObveznik;
	}

	public String getPDVPeriod() {
		return pdvPeriod;
	}

	public void setPDVPeriod(String pdvPeriod) {
		this.pdvPeriod = pdvPeriod;
	}

	public Integer getGodina() {
		return godina;
	}

	public void setGodina(Integer godina) {
		this.godina = godina;
	}

	public Integer getStatus() {
		return status;
	}

	/**
	 * No range check: any Integer, including null, is stored, although the comment on the field
	 * names only 0 and -1.
	 */
	public void setStatus(Integer status) {
		this.status = status;
	}

	public String getServer() {
		return server;
	}

	public void setServer(String server) {
		this.server = server;
	}

	public String getBaza() {
		return baza;
	}

	public void setBaza(String baza) {
		this.baza = baza;
	}

	/**
	 * Returns the live list, or null before it is set or loaded; changes to it change the entity's
	 * own list.
	 */
	public List<Tekuciracun> getTekuciracuns() {
		return tekuciracuns;
	}

	public void setTekuciracuns(List<Tekuciracun> tekuciracuns) {
		this.tekuciracuns = tekuciracuns;
	}
}

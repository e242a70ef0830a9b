/*
 * Maps one partner row of table komitent, keyed by a string code, with its names, address, contact
 * data, registration numbers and yes/no flags. Its current accounts and e-mail rows are reached
 * through the reverse side of their own komitent references. Every JPA operation on the partner
 * cascades to them.
 */
package rs.evvinor.db.entity;

import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.OneToMany;
import javax.persistence.Table;

import rs.evvinor.db.PzEntity;

/**
 * A business partner (customer or supplier), table komitent. domaciKomitent, srbija, obveznikPDV
 * and povPravnoLice are 1 for yes, 0 for no; stranaValuta is the currency of a foreign partner.
 */
@Entity
@Table(name = "komitent")
public class Komitent implements PzEntity {

	private static final long serialVersionUID = 1L;

	/**
	 * No generator is declared, so the code must be set before the partner is first persisted.
	 * Konsignacija joins on it through column sfrkomitent.
	 */
	@Id
	@Column(name = "sfrkomitent")
	private String sfrKomitent;

	@Column(name = "naziv")
	private String naziv;

	@Column(name = "punnaziv")
	private String punNaziv;

	@Column(name = "opis")
	private String opis;

	@Column(name = "adresa")
	private String adresa;

	@Column(name = "postbroj")
	private String postBroj;

	@Column(name = "grad")
	private String grad;

	@Column(name = "zemljakomitenta")
	private String zemljaKomitenta;

	@Column(name = "kontakt")
	private String kontakt;

	@Column(name = "telefoni")
	private String telefoni;

	@Column(name = "brfaxa")
	private String brFaxa;

	@Column(name = "email")
	private String email;

	@Column(name = "pib")
	private String pib;

	@Column(name = "matbroj")
	private String matBroj;

	@Column(name = "regbroj")
	private String regBroj;

	@Column(name = "brojpdv")
	private String brojPDV;

	@Column(name = "sifdelatnosti")
	private String sifDelatnosti;

	@Column(name = "tip")
	private Integer tip;

	/**
	 * The flags are Short, so an empty column reads as null, which is neither 1 nor 0. Unboxing
	 * such a value throws NullPointerException.
	 */
	@Column(name = "domacikomitent")
	private Short domaciKomitent;

	@Column(name = "srbija")
	private Short srbija;

	@Column(name = "obveznikpdv")
	private Short obveznikPDV;

	@Column(name = "povpravnolice")
	private Short povPravnoLice;

	@Column(name = "stranavaluta")
	private String stranaValuta;

	/**
	 * The komitent field of Tekuciracun owns this relation, so an account added to this list is
	 * stored under this partner only if its own komitent is set too. CascadeType.ALL also removes
	 * the accounts when the partner is removed.
	 */
	@OneToMany(mappedBy = "komitent", cascade = CascadeType.ALL)
	private List<Tekuciracun> tekuciracuns;

	/**
	 * Same ownership and cascade as the accounts: each Email must point back to this partner
	 * itself.
	 */
	@OneToMany(mappedBy = "komitent", cascade = CascadeType.ALL)
	private List<Email> emails;

	/**
	 * JPA creates the entity through this constructor before filling its fields.
	 */
	public Komitent() {
	}

	public String getSfrKomitent() {
		return sfrKomitent;
	}

	/**
	 * Being the primary key, it identifies the row, so set it before the first persist.
	 */
	public void setSfrKomitent(String sfrKomitent) {
		this.sfrKomitent = sfrKomitent;
	}

	public String getNaziv() {
		return naziv;
	}

	public void setNaziv(String naziv) {
		this.naziv = naziv;
	}

	public String getPunNaziv() {
		return punNaziv;
	}

	public void setPunNaziv(String punNaziv) {
		this.punNaziv = punNaziv;
	}

	public String getOpis() {
		return opis;
	}

	public void setOpis(String opis) {
		this.opis = opis;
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

	public String getZemljaKomitenta() {
		return zemljaKomitenta;
	}

	public void setZemljaKomitenta(String zemljaKomitenta) {
		this.zemljaKomitenta = zemljaKomitenta;
	}

	public String getKontakt() {
		return kontakt;
	}

	public void setKontakt(String kontakt) {
		this.kontakt = kontakt;
	}

	public String getTelefoni() {
		return telefoni;
	}

	public void setTelefoni(String telefoni) {
		this.telefoni = telefoni;
	}

	public String getBrFaxa() {
		return brFaxa;
	}

	public void setBrFaxa(String brFaxa) {
		this.brFaxa = brFaxa;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getPib() {
		return pib;
	}

	public void setPib(String pib) {
		this.pib = pib;
	}

	public String getMatBroj() {
		return matBroj;
	}

	public void setMatBroj(String matBroj) {
		this.matBroj = matBroj;
	}

	public String getRegBroj() {
		return regBroj;
	}

	public void setRegBroj(String regBroj) {
		this.regBroj = regBroj;
	}

	public String getBrojPDV() {
		return brojPDV;
	}

	public void setBrojPDV(String brojPDV) {
		this.brojPDV = brojPDV;
	}

	public String getSifDelatnosti() {
		return sifDelatnosti;
	}

	public void setSifDelatnosti(String sifDelatnosti) {
		this.sifDelatnosti = sifDelatnosti;
	}

	public Integer getTip() {
		return tip;
	}

	public void setTip(Integer tip) {
		this.tip = tip;
	}

	/**
	 * Returns the column as it is; null stays null and is not turned into 0.
	 */
	public Short getDomaciKomitent() {
		return domaciKomitent;
	}

	public void setDomaciKomitent(Short domaciKomitent) {
		this.domaciKomitent = domaciKomitent;
	}

	public Short getSrbija() {
		return srbija;
	}

	public void setSrbija(Short srbija) {
		this.srbija = srbija;
	}

	public Short getObveznikPDV() {
		return obveznikPDV;
	}

	public void setObveznikPDV(Short obveznikPDV) {
		this.obveznikPDV = obveznikPDV;
	}

	public Short getPovPravnoLice() {
		return povPravnoLice;
	}

	public void setPovPravnoLice(Short povPravnoLice) {
		this.povPravnoLice = povPravnoLice;
	}

	public String getStranaValuta() {
		return stranaValuta;
	}

	public void setStranaValuta(String stranaValuta) {
		this.stranaValuta = stranaValuta;
	}

	/**
	 * Returns the field itself, not a copy, so changes to the list act on the managed collection.
	 * It may be null for a partner built in code without a list.
	 */
	public List<Tekuciracun> getTekuciracuns() {
		return tekuciracuns;
	}

	/**
	 * Replacing the list does not change the komitent field of the accounts in it, and that field
	 * decides which partner each account is saved under.
	 */
	public void setTekuciracuns(List<Tekuciracun> tekuciracuns) {
		this.tekuciracuns = tekuciracuns;
	}

	public List<Email> getEmails() {
		return emails;
	}

	public void setEmails(List<Email> emails) {
		this.emails = emails;
	}
}

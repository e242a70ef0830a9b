/*
 * Maps one line of a booking scheme to a JPA entity keyed by idstavka, holding the account code
 * and name as plain text, the side, an expression and an indicator. Each line points to its Shema
 * through a six-column join on document type, subtype, unit types, branch and unit, all written
 * from the shema field. The account is kept as a code string, not as a link to a Konto entity.
 */
package rs.evvinor.db.entity;


import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinColumns;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import rs.evvinor.db.PzEntity;

/**
 * An entry of a booking scheme (account, side, expression), table stavkasheme.
 */
@Entity
@Table(name = "stavkasheme")
public class Stavkasheme implements PzEntity {

	private static final long serialVersionUID = 1L;

	@Id
	@Column(name = "idstavka")
	private Integer idStavka;

	@Column(name = "indikator")
	private String indikator;

	@Column(name = "izraz")
	private String izraz;

	@Column(name = "nazivkonta")
	private String nazivKonta;

	/**
	 * Only the account code is stored; nazivkonta is a separate copy of the name and is not looked
	 * up from the code here.
	 */
	@Column(name = "oznkonto")
	private String oznKonto;

	/**
	 * All six columns together identify the scheme, and setting shema writes every one of them.
	 */
	@ManyToOne
	@JoinColumns({
			@JoinColumn(name = "tipdok", referencedColumnName = "tipdok"),
			@JoinColumn(name = "podtipdok", referencedColumnName = "podtipdok"),
			@JoinColumn(name = "tiprj", referencedColumnName = "tiprj"),
			@JoinColumn(name = "ptiprj", referencedColumnName = "ptiprj"),
			@JoinColumn(name = "oznogranak", referencedColumnName = "oznogranak"),
			@JoinColumn(name = "oznrj", referencedColumnName = "oznrj")})
	private Shema shema;

	/**
	 * Stored as an Integer, so an unset side is null rather than zero.
	 */
	@Column(name = "strana")
	private Integer strana;

	@Column(name = "tipanalitike")
	private String tipAnalitike;

	public Stavkasheme() {
	}

	public Integer getIdStavka() {
		return idStavka;
	}

	public void setIdStavka(Integer idStavka) {
		this.idStavka = idStavka;
	}

	public String getIndikator() {
		return indikator;
	}

	public void setIndikator(String indikator) {
		this.indikator = indikator;
	}

	public String getIzraz() {
		return izraz;
	}

	public void setIzraz(String izraz) {
		this.izraz = izraz;
	}

	public String getNazivKonta() {
		return nazivKonta;
	}

	public void setNazivKonta(String nazivKonta) {
		this.nazivKonta = nazivKonta;
	}

	public String getOznKonto() {
		return oznKonto;
	}

	public void setOznKonto(String oznKonto) {
		this.oznKonto = oznKonto;
	}

	public Shema getShema() {
		return shema;
	}

	public void setShema(Shema shema) {
		this.shema = shema;
	}

	public Integer getStrana() {
		return strana;
	}

	public void setStrana(Integer strana) {
		this.strana = strana;
	}

	public String getTipAnalitike() {
		return tipAnalitike;
	}

	public void setTipAnalitike(String tipAnalitike) {
		this.tipAnalitike = tipAnalitike;
	}
}

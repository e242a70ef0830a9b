package rs.evvinor.db.entity;

import java.math.BigDecimal;
import java.sql.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import rs.evvinor.db.PzDokument;

/**
 * The common row of every document (invoice, bill, payment...), table dokument. Open debt is
 * iznos - stornoIznos - uplata; vrstaDuga is 'D' for a supplier's document, 'P' for a customer's.
 */
@Entity
@Table(name = "dokument")
public class Dokument implements PzDokument {

	private static final long serialVersionUID = 1L;

	@Id
	@Column(name = "iddok")
	private Integer idDok;

	@Column(name = "tip")
	private String tip;

	@Column(name = "podtip")
	private String podTip;

	@Column(name = "ozndokumenta")
	private String oznDokumenta;

	@Column(name = "datum")
	private Date datum;

	@ManyToOne
	@JoinColumn(name = "sfrkomitent")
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

	@Column(name = "vrstaduga")
	private String vrstaDuga;

	@Column(name = "oznrj")
	private String oznRj;

	public Dokument() {
	}

	public Integer getIdDok() {
		return idDok;
	}

	public void setIdDok(Integer idDok) {
		this.idDok = idDok;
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

	public String getVrstaDuga() {
		return vrstaDuga;
	}

	public void setVrstaDuga(String vrstaDuga) {
		this.vrstaDuga = vrstaDuga;
	}

	public String getOznRj() {
		return oznRj;
	}

	public void setOznRj(String oznRj) {
		this.oznRj = oznRj;
	}
}

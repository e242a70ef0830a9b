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
 * A posting of simple bookkeeping outside the analytics (a cost, income or transfer typed in by
 * hand), table vananalitike: iznos is uplata - isplata; podTip says whether it goes into book PK1.
 */
@Entity
@Table(name = "vananalitike")
public class Vananalitike implements PzDokument {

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

	@Column(name = "storno")
	private Integer storno;

	@Column(name = "arhiviran")
	private Short arhiviran;

	@Column(name = "uplata")
	private Double uplata;

	@Column(name = "isplata")
	private Double isplata;

	@Column(name = "sfrknjizenja")
	private Integer sfrKnjizenja;

	public Vananalitike() {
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

	public Integer getStorno() {
		return storno;
	}

	public void setStorno(Integer storno) {
		this.storno = storno;
	}

	public Short getArhiviran() {
		return arhiviran;
	}

	public void setArhiviran(Short arhiviran) {
		this.arhiviran = arhiviran;
	}

	public Double getUplata() {
		return uplata;
	}

	public void setUplata(Double uplata) {
		this.uplata = uplata;
	}

	public Double getIsplata() {
		return isplata;
	}

	public void setIsplata(Double isplata) {
		this.isplata = isplata;
	}

	public Integer getSfrKnjizenja() {
		return sfrKnjizenja;
	}

	public void setSfrKnjizenja(Integer sfrKnjizenja) {
		this.sfrKnjizenja = sfrKnjizenja;
	}
}

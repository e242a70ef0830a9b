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
 * Stock of one product in one unit, table stanje: quantity on hand, quantity allocated to open
 * documents, and the quantity of the opening count (kolPop); with the unit's prices (prodCena
 * selling, prosNabCena average purchase, zadNabCena last purchase, cenaNaPS opening), running
 * totals of input and output, and the place on the shelves (stalaza, nivo, paleta).
 */
@Entity
@Table(name = "stanje")
public class Stanje implements PzEntity {

	private static final long serialVersionUID = 1L;

	@EmbeddedId
	private StanjePK id;

	@Column(name = "kolicina")
	private Double kolicina;

	@Column(name = "alockolicina")
	private Double alocKolicina;

	@Column(name = "kolpop")
	private Double kolPop;

	@ManyToOne
	@JoinColumn(name = "sfrproizvod", insertable = false, updatable = false)
	private Artikal artikal;

	@ManyToOne
	@JoinColumns({
			@JoinColumn(name = "oznogranak", referencedColumnName = "oznogranak", insertable = false, updatable = false),
			@JoinColumn(name = "oznrj", referencedColumnName = "oznrj", insertable = false, updatable = false) })
	private Radnajedinica radnajedinica;

	@Column(name = "prodcena")
	private Double prodCena;

	@Column(name = "prosnabcena")
	private BigDecimal prosNabCena;

	@Column(name = "zadnabcena")
	private Double zadNabCena;

	@Column(name = "cenanaps")
	private Double cenaNaPS;

	@Column(name = "kumulaza")
	private Double kumUlaza;

	@Column(name = "kumizlaza")
	private Double kumIzlaza;

	@Column(name = "datzadulaza")
	private Date datZadUlaza;

	@Column(name = "datzadizlaza")
	private Date datZadIzlaza;

	@Column(name = "stalaza")
	private String stalaza;

	@Column(name = "nivo")
	private String nivo;

	@Column(name = "paleta")
	private String paleta;

	/** A new row starts at zero, as the table's defaults do: the parts read its amounts unchecked. */
	public Stanje() {
		kolicina = alocKolicina = kolPop = prodCena = zadNabCena = cenaNaPS = kumUlaza = kumIzlaza = 0d;
		prosNabCena = BigDecimal.ZERO;
	}

	public StanjePK getId() {
		return id;
	}

	public void setId(StanjePK id) {
		this.id = id;
	}

	public Double getKolicina() {
		return kolicina;
	}

	public void setKolicina(Double kolicina) {
		this.kolicina = kolicina;
	}

	public Double getAlocKolicina() {
		return alocKolicina;
	}

	public void setAlocKolicina(Double alocKolicina) {
		this.alocKolicina = alocKolicina;
	}

	public Double getKolPop() {
		return kolPop;
	}

	public void setKolPop(Double kolPop) {
		this.kolPop = kolPop;
	}

	public Artikal getArtikal() {
		return artikal;
	}


	public Radnajedinica getRadnajedinica() {
		return radnajedinica;
	}


	public Double getProdCena() {
		return prodCena;
	}

	public void setProdCena(Double prodCena) {
		this.prodCena = prodCena;
	}

	public BigDecimal getProsNabCena() {
		return prosNabCena;
	}

	public void setProsNabCena(BigDecimal prosNabCena) {
		this.prosNabCena = prosNabCena;
	}

	public Double getZadNabCena() {
		return zadNabCena;
	}

	public void setZadNabCena(Double zadNabCena) {
		this.zadNabCena = zadNabCena;
	}

	public Double getCenaNaPS() {
		return cenaNaPS;
	}

	public void setCenaNaPS(Double cenaNaPS) {
		this.cenaNaPS = cenaNaPS;
	}

	public Double getKumUlaza() {
		return kumUlaza;
	}

	public void setKumUlaza(Double kumUlaza) {
		this.kumUlaza = kumUlaza;
	}

	public Double getKumIzlaza() {
		return kumIzlaza;
	}

	public void setKumIzlaza(Double kumIzlaza) {
		this.kumIzlaza = kumIzlaza;
	}

	public Date getDatZadUlaza() {
		return datZadUlaza;
	}

	public void setDatZadUlaza(Date datZadUlaza) {
		this.datZadUlaza = datZadUlaza;
	}

	public Date getDatZadIzlaza() {
		return datZadIzlaza;
	}

	public void setDatZadIzlaza(Date datZadIzlaza) {
		this.datZadIzlaza = datZadIzlaza;
	}

	public String getStalaza() {
		return stalaza;
	}

	public void setStalaza(String stalaza) {
		this.stalaza = stalaza;
	}

	public String getNivo() {
		return nivo;
	}

	public void setNivo(String nivo) {
		this.nivo = nivo;
	}

	public String getPaleta() {
		return paleta;
	}

	public void setPaleta(String paleta) {
		this.paleta = paleta;
	}

	/** The quantity not allocated to open documents: kolicina - alocKolicina. */
	public Double getRaspolozivaKolicina() {
		return (kolicina == null ? 0d : kolicina) - (alocKolicina == null ? 0d : alocKolicina);
	}

	/** Sets the article and with it the product part of the key. */
	public void setArtikal(Artikal artikal) {
		this.artikal = artikal;
		if (id == null)
			id = new StanjePK();
		id.setSfrProizvod(artikal == null ? null : artikal.getSfrProizvod());
	}

	/** Sets the unit and with it the unit part of the key. */
	public void setRadnajedinica(Radnajedinica radnajedinica) {
		this.radnajedinica = radnajedinica;
		if (id == null)
			id = new StanjePK();
		id.setOznRj(radnajedinica == null ? null : radnajedinica.getId().getOznRj());
		id.setOznOgranak(radnajedinica == null ? null : radnajedinica.getId().getOznOgranak());
	}
}

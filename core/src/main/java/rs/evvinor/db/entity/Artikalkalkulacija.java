/*
 * JPA entity for one receipt line with its costing: invoice price, discount percent, dependent
 * costs and the resulting purchase and sale prices. calculateNabCena discounts the invoice price
 * and adds the per-unit cost share from calculateZavTrosak. That share comes from spreading the
 * receipt's internal, external and customs costs over all its lines by invoice value.
 * calculateNabVrednost multiplies the purchase price by quantity. Lines sort by line number, and
 * getArtikalDokumentValues gives an incoming stock-journal row.
 */
package rs.evvinor.db.entity;

import java.math.BigDecimal;

import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import rs.evvinor.db.PzArtikalDokument;
import rs.evvinor.db.PzDokument;

/**
 * An item (article) of a receipt with its costing, table artikalkalkulacija.
 */
@Entity
@Table(name = "artikalkalkulacija")
public class Artikalkalkulacija implements PzArtikalDokument, Comparable<Artikalkalkulacija> {

	private static final long serialVersionUID = 1L;

	@EmbeddedId
	private ArtikalkalkulacijaPK id;

	/**
	 * Read-only link; the article code is stored through the key, as is the document id for the
	 * kalkulacija link below.
	 */
	@ManyToOne
	@JoinColumn(name = "sfrproizvod", referencedColumnName = "sfrproizvod", insertable = false, updatable = false)
	private Artikal artikal;

	@Column(name = "fakturnacena")
	private Double fakturnaCena;

	@Column(name = "jm")
	private String jm;

	@Column(name = "kolicina")
	private Double kolicina;

	@Column(name = "nabcena")
	private Double nabCena;

	@Column(name = "naziv")
	private String naziv;

	@Column(name = "procrabata")
	private Double procRabata;

	@Column(name = "prodcena")
	private BigDecimal prodCena;

	@Column(name = "zavtroskovi")
	private Double zavTroskovi;

	@Column(name = "prosnabcena")
	private BigDecimal prosNabCena;

	@Column(name = "cena")
	private Double cena;

	@ManyToOne
	@JoinColumn(name = "iddok", referencedColumnName = "iddok", insertable = false, updatable = false)
	private Kalkulacija kalkulacija;

	public Artikalkalkulacija() {
	}

	public ArtikalkalkulacijaPK getId() {
		return id;
	}

	public void setId(ArtikalkalkulacijaPK id) {
		this.id = id;
	}

	public void setId(int idDok, String sfrProizvod, int rBroj) {
		this.id = new ArtikalkalkulacijaPK(idDok, sfrProizvod, rBroj);
	}

	public Artikal getArtikal() {
		return artikal;
	}

	public void setArtikal(Artikal artikal) {
		this.artikal = artikal;
	}

	/** A number, as the receipt's item form compares it with != (0 when none is stored). */
	public double getFakturnaCena() {
		return fakturnaCena == null ? 0 : fakturnaCena;
	}

	public void setFakturnaCena(double fakturnaCena) {
		this.fakturnaCena = fakturnaCena;
	}

	public String getJm() {
		return jm;
	}

	public void setJm(String jm) {
		this.jm = jm;
	}

	public Double getKolicina() {
		return kolicina;
	}

	public void setKolicina(double kolicina) {
		this.kolicina = kolicina;
	}

	public Double getNabCena() {
		return nabCena;
	}

	public void setNabCena(double nabCena) {
		this.nabCena = nabCena;
	}

	public String getNaziv() {
		return naziv;
	}

	public void setNaziv(String naziv) {
		this.naziv = naziv;
	}

	public Double getProcRabata() {
		return procRabata;
	}

	public void setProcRabata(double procRabata) {
		this.procRabata = procRabata;
	}

	public BigDecimal getProdCena() {
		return prodCena;
	}

	public void setProdCena(BigDecimal prodCena) {
		this.prodCena = prodCena;
	}

	public Double getZavTroskovi() {
		return zavTroskovi;
	}

	public void setZavTroskovi(double zavTroskovi) {
		this.zavTroskovi = zavTroskovi;
	}

	public BigDecimal getProsNabCena() {
		return prosNabCena;
	}

	public void setProsNabCena(BigDecimal prosNabCena) {
		this.prosNabCena = prosNabCena;
	}

	public Double getCena() {
		return cena;
	}

	public void setCena(double cena) {
		this.cena = cena;
	}

	public Kalkulacija getKalkulacija() {
		return kalkulacija;
	}

	public void setKalkulacija(Kalkulacija kalkulacija) {
		this.kalkulacija = kalkulacija;
	}


	/** Fills the item from the article: code, name, unit of measure; the key takes the document's id. */
	public void init(Artikal artikal, Kalkulacija dokument) {
		// A line that already has a key keeps its document id and line number and only takes the
		// new article code, changing the key object in place.
		if (getId() == null) {
			setId(new ArtikalkalkulacijaPK(dokument.getIdDok() == null ? 0 : dokument.getIdDok(), artikal.getSfrProizvod(), 1));
		} else {
			getId().setSfrProizvod(artikal.getSfrProizvod());
		}
		setKalkulacija(dokument);
		setArtikal(artikal);
		setNaziv(artikal.getNaziv());
		setJm(artikal.getJedMere());
		setKolicina(0.0);
	}

	/** Purchase price: invoice price less the discount plus the dependent costs per unit. */
	public BigDecimal calculateNabCena() {
		double fc = fakturnaCena == null ? 0 : fakturnaCena;
		double rab = procRabata == null ? 0 : procRabata;
		// Worked example: invoice price 10, discount 10% and a per-unit cost share of 10 give 10 ×
		// 0.9 + 10 = 19.0000, rounded half-up to four places.
		return BigDecimal.valueOf(fc * (1 - rab / 100)).add(calculateZavTrosak()).setScale(4, java.math.RoundingMode.HALF_UP);
	}

	/** Purchase value: purchase price times quantity. */
	public BigDecimal calculateNabVrednost() {
		// Uses the already rounded purchase price; e.g. 19.0000 × 5 = 95.00 after rounding to two
		// places, and a null quantity gives 0.00.
		return calculateNabCena().multiply(BigDecimal.valueOf(kolicina == null ? 0 : kolicina)).setScale(2, java.math.RoundingMode.HALF_UP);
	}

	/** Dependent costs per unit: the receipt's costs shared by the items' invoice value. */
	public BigDecimal calculateZavTrosak() {
		Kalkulacija k = getKalkulacija();
		// Without a document or its line list, the stored zavTroskovi value is used as is.
		if (k == null || k.getArtikalkalkulacijas() == null) {
			return BigDecimal.valueOf(zavTroskovi == null ? 0 : zavTroskovi);
		}
		BigDecimal troskovi = nz(k.getTroskoviInterni()).add(nz(k.getTroskoviEksterni())).add(nz(k.getTroskoviCarina()));
		double ukupno = 0;
		// The total runs over every line of the document, including this one if it is in the list,
		// at undiscounted invoice price times quantity.
		for (Artikalkalkulacija a : k.getArtikalkalkulacijas()) {
			ukupno += a.getFakturnaCena() * (a.getKolicina() == null ? 0 : a.getKolicina());
		}
		// Also falls back to the stored value when nothing is invoiced or there are no costs,
		// which keeps the division below from dividing by zero.
		if (ukupno == 0 || troskovi.signum() == 0) {
			return BigDecimal.valueOf(zavTroskovi == null ? 0 : zavTroskovi);
		}
		// Example: costs of 100 over lines of 10 × 5 and 25 × 2 give a total of 100 and a ratio of
		// 1.0, so the per-unit share is 10 for the first line and 25 for the second; each share
		// times its quantity sums back to the costs.
		double udeo = troskovi.doubleValue() / ukupno;
		return BigDecimal.valueOf((fakturnaCena == null ? 0 : fakturnaCena) * udeo).setScale(4, java.math.RoundingMode.HALF_UP);
	}

	private static BigDecimal nz(BigDecimal v) {
		return v == null ? BigDecimal.ZERO : v;
	}

	@Override
	public int compareTo(Artikalkalkulacija o) {
		Integer a = getId() == null ? null : getId().getrBroj();
		Integer b = o.getId() == null ? null : o.getId().getrBroj();
		return a == null ? (b == null ? 0 : -1) : (b == null ? 1 : a.compareTo(b));
	}

	/** The document this item belongs to. */
	public PzDokument getDokument() {
		return kalkulacija;
	}

	/** In the stock journal the received item comes in (U) at its purchase price. */
	@Override
	public Object[] getArtikalDokumentValues() {
		// Needs a key; the price column is the stored nabCena field, not the value
		// calculateNabCena computes.
		return new Object[] { getId().getrBroj(), naziv, null, jm, kolicina, nabCena, "U", prodCena, prosNabCena, null };
	}
}

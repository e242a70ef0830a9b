/*
 * JPA entity for one line of an internal transfer document, keyed by document id, article code and
 * line number, holding quantity, output and input prices and several price snapshots. init fills a
 * new line from the issuing unit's stock record. getValues and getColumnNames give an eight-column
 * table row whose last two columns are quantity times the output and the input price.
 * getArtikalDokumentValues gives a ten-value stock-journal row marked as outgoing. The document
 * and article links only mirror key columns, so the key is what stores them.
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
 * An item of an internal transfer, table artikalinterniracun.
 */
@Entity
@Table(name = "artikalinterniracun")
public class Artikalinterniracun implements PzArtikalDokument {

	private static final long serialVersionUID = 1L;

	@EmbeddedId
	private ArtikalinterniracunPK id;

	@Column(name = "izlcena")
	private Double izlCena;

	@Column(name = "kolicina")
	private Double kolicina;

	@Column(name = "naziv")
	private String naziv;

	@Column(name = "temp")
	private Double temp;

	@Column(name = "ulcena")
	private Double ulCena;

	@Column(name = "cvprodajnaiznos")
	private Double cvProdajnaIznos;

	/**
	 * Read-only (insertable and updatable false) because the iddok column is written through the
	 * embedded key; setting only this link does not change which document the row is stored under.
	 */
	@ManyToOne
	@JoinColumn(name = "iddok", referencedColumnName = "iddok", insertable = false, updatable = false)
	private Interniracun interniracun;

	@Column(name = "izlprodcena")
	private Double izlProdCena;

	@Column(name = "izlprosnabcena")
	private BigDecimal izlProsNabCena;

	@Column(name = "procmarze")
	private Double procMarze;

	@Column(name = "procrabata")
	private Double procRabata;

	@Column(name = "ulprodcena")
	private Double ulProdCena;

	@Column(name = "ulprosnabcena")
	private BigDecimal ulProsNabCena;

	@Column(name = "cena")
	private Double cena;

	@Column(name = "jm")
	private String jm;

	/**
	 * Likewise read-only: the stored article code comes from the key's sfrProizvod, not from this
	 * reference.
	 */
	@ManyToOne
	@JoinColumn(name = "sfrproizvod", referencedColumnName = "sfrproizvod", insertable = false, updatable = false)
	private Artikal artikal;

	public Artikalinterniracun() {
	}

	public ArtikalinterniracunPK getId() {
		return id;
	}

	public void setId(ArtikalinterniracunPK id) {
		this.id = id;
	}

	public void setId(int idDok, String sfrProizvod, int rBroj) {
		this.id = new ArtikalinterniracunPK(idDok, sfrProizvod, rBroj);
	}

	public Double getIzlCena() {
		return izlCena;
	}

	/**
	 * Setters like this one take a primitive double, so they cannot clear a field to null; a field
	 * is null only when never set or when loaded as null.
	 */
	public void setIzlCena(double izlCena) {
		this.izlCena = izlCena;
	}

	public Double getKolicina() {
		return kolicina;
	}

	public void setKolicina(double kolicina) {
		this.kolicina = kolicina;
	}

	public String getNaziv() {
		return naziv;
	}

	public void setNaziv(String naziv) {
		this.naziv = naziv;
	}

	public Double getTemp() {
		return temp;
	}

	public void setTemp(double temp) {
		this.temp = temp;
	}

	public Double getUlCena() {
		return ulCena;
	}

	public void setUlCena(double ulCena) {
		this.ulCena = ulCena;
	}

	public Double getCvProdajnaIznos() {
		return cvProdajnaIznos;
	}

	public void setCvProdajnaIznos(double cvProdajnaIznos) {
		this.cvProdajnaIznos = cvProdajnaIznos;
	}

	public Interniracun getInterniracun() {
		return interniracun;
	}

	public void setInterniracun(Interniracun interniracun) {
		this.interniracun = interniracun;
	}

	public Double getIzlProdCena() {
		return izlProdCena;
	}

	public void setIzlProdCena(double izlProdCena) {
		this.izlProdCena = izlProdCena;
	}

	/**
	 * BigDecimal overload converts to double for the Double column and keeps null as null; e.g.
	 * 12.345 is stored as the double 12.345.
	 */
	public void setIzlProdCena(BigDecimal izlProdCena) {
		this.izlProdCena = izlProdCena == null ? null : izlProdCena.doubleValue();
	}

	public BigDecimal getIzlProsNabCena() {
		return izlProsNabCena;
	}

	public void setIzlProsNabCena(BigDecimal izlProsNabCena) {
		this.izlProsNabCena = izlProsNabCena;
	}

	public Double getProcMarze() {
		return procMarze;
	}

	public void setProcMarze(double procMarze) {
		this.procMarze = procMarze;
	}

	public Double getProcRabata() {
		return procRabata;
	}

	public void setProcRabata(double procRabata) {
		this.procRabata = procRabata;
	}

	public Double getUlProdCena() {
		return ulProdCena;
	}

	public void setUlProdCena(double ulProdCena) {
		this.ulProdCena = ulProdCena;
	}

	public void setUlProdCena(BigDecimal ulProdCena) {
		this.ulProdCena = ulProdCena == null ? null : ulProdCena.doubleValue();
	}

	public BigDecimal getUlProsNabCena() {
		return ulProsNabCena;
	}

	public void setUlProsNabCena(BigDecimal ulProsNabCena) {
		this.ulProsNabCena = ulProsNabCena;
	}

	public Double getCena() {
		return cena;
	}

	public void setCena(double cena) {
		this.cena = cena;
	}

	public String getJm() {
		return jm;
	}

	public void setJm(String jm) {
		this.jm = jm;
	}

	public Artikal getArtikal() {
		return artikal;
	}

	public void setArtikal(Artikal artikal) {
		this.artikal = artikal;
	}


	/** The article's code (of the key). */
	public String getSifra() {
		// Null-safe: a line without a key yields a null code instead of throwing.
		return getId() == null ? null : getId().getSfrProizvod();
	}

	/** Fills the item from the article's stock in the issuing unit: code, name, unit of measure and prices. */
	public void init(Stanjeartikal stanje, Interniracun dokument) {
		// The line number is fixed at 1 and a document without an id contributes 0, so every line
		// built by init starts with the same iddok and rbroj; only the article code tells them
		// apart.
		setId(new ArtikalinterniracunPK(dokument.getIdDok() == null ? 0 : dokument.getIdDok(), stanje.getId().getSfrProizvod(), 1));
		setInterniracun(dokument);
		setNaziv(stanje.getNaziv());
		setJm(stanje.getJedMere());
		// Quantity starts at zero and the output price comes from the stock's sale price, 0 when
		// that is null; the input price is left unset.
		setKolicina(0.0);
		setIzlCena(stanje.getProdCena() == null ? 0 : stanje.getProdCena());
	}

	/**
	 * The delivery note's columns: the output and input values (quantity times price) are columns
	 * 6 and 7, which the note's totals sum.
	 */
	@Override
	public Object[] getValues() {
		// Null quantity or prices count as 0 in the computed values but pass through as null in
		// the raw columns; e.g. quantity 4 and output price 2.5 give 10.0 at index 6, and a null
		// input price gives 0.0 at index 7.
		double k = kolicina == null ? 0 : kolicina;
		return new Object[] { getSifra(), naziv, jm, kolicina, izlCena, ulCena,
				BigDecimal.valueOf(k * (izlCena == null ? 0 : izlCena)), BigDecimal.valueOf(k * (ulCena == null ? 0 : ulCena)) };
	}

	@Override
	public String[] getColumnNames() {
		return new String[] { "Šifra", "Naziv", "JM", "Količina", "Izlazna cena", "Ulazna cena", "Izlazna vrednost", "Ulazna vrednost" };
	}

	/** The document this item belongs to. */
	public PzDokument getDokument() {
		return interniracun;
	}

	/** In the stock journal of the issuing unit (the delivery note's own) the item goes out (I). */
	@Override
	public Object[] getArtikalDokumentValues() {
		// Needs a key, since it reads the line number from getId() without a null check.
		return new Object[] { getId().getrBroj(), naziv, null, jm, kolicina, izlCena, "I", izlProdCena, izlProsNabCena, null };
	}
}

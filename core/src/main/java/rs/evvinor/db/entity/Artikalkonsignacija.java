/*
 * JPA entity for one line of a consignment document, keyed by document id, article code and line
 * number, with prices with and without tax, a discount and a storage location. init fills a line
 * from an article for a given document. getArtikalDokumentValues turns the line into a
 * stock-journal row whose price and direction depend on the parent document's tip.
 */
package rs.evvinor.db.entity;


import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import rs.evvinor.db.PzArtikalDokument;
import rs.evvinor.db.PzDokument;

/**
 * An item of a consignment document, table artikalkonsignacija.
 */
@Entity
@Table(name = "artikalkonsignacija")
public class Artikalkonsignacija implements PzArtikalDokument {

	private static final long serialVersionUID = 1L;

	@EmbeddedId
	private ArtikalkonsignacijaPK id;

	@Column(name = "cenabezporeza")
	private Double cenaBezPoreza;

	@Column(name = "cenasaporezom")
	private Double cenaSaPorezom;

	@Column(name = "kolicina")
	private Double kolicina;

	@Column(name = "jm")
	private String jm;

	/**
	 * Read-only: iddok is written by the embedded key, so this link only reads the parent.
	 */
	@ManyToOne
	@JoinColumn(name = "iddok", referencedColumnName = "iddok", insertable = false, updatable = false)
	private Konsignacija konsignacija;

	@Column(name = "lokacija")
	private String lokacija;

	@Column(name = "naziv")
	private String naziv;

	@Column(name = "procrabata")
	private Double procRabata;

	@Column(name = "cena")
	private Double cena;

	/**
	 * The article link is read-only too; its column is filled from the key's article code.
	 */
	@ManyToOne
	@JoinColumn(name = "sfrproizvod", referencedColumnName = "sfrproizvod", insertable = false, updatable = false)
	private Artikal artikal;

	public Artikalkonsignacija() {
	}

	public ArtikalkonsignacijaPK getId() {
		return id;
	}

	public void setId(ArtikalkonsignacijaPK id) {
		this.id = id;
	}

	public void setId(int idDok, String sfrProizvod, int rBroj) {
		this.id = new ArtikalkonsignacijaPK(idDok, sfrProizvod, rBroj);
	}

	public Double getCenaBezPoreza() {
		return cenaBezPoreza;
	}

	public void setCenaBezPoreza(double cenaBezPoreza) {
		this.cenaBezPoreza = cenaBezPoreza;
	}

	public Double getCenaSaPorezom() {
		return cenaSaPorezom;
	}

	public void setCenaSaPorezom(double cenaSaPorezom) {
		this.cenaSaPorezom = cenaSaPorezom;
	}

	public Double getKolicina() {
		return kolicina;
	}

	public void setKolicina(double kolicina) {
		this.kolicina = kolicina;
	}

	public String getJm() {
		return jm;
	}

	public void setJm(String jm) {
		this.jm = jm;
	}

	public Konsignacija getKonsignacija() {
		return konsignacija;
	}

	public void setKonsignacija(Konsignacija konsignacija) {
		this.konsignacija = konsignacija;
	}

	public String getLokacija() {
		return lokacija;
	}

	public void setLokacija(String lokacija) {
		this.lokacija = lokacija;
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

	public Double getCena() {
		return cena;
	}

	public void setCena(double cena) {
		this.cena = cena;
	}

	public Artikal getArtikal() {
		return artikal;
	}

	public void setArtikal(Artikal artikal) {
		this.artikal = artikal;
	}


	/** Fills the item from the article: code, name, unit of measure; the key takes the document's id. */
	public void init(Artikal artikal, Konsignacija dokument) {
		if (getId() == null) {
			// A new key gets line number 1, and iddok 0 when the document has no id yet; an
			// existing key only has its article code replaced.
			setId(new ArtikalkonsignacijaPK(dokument.getIdDok() == null ? 0 : dokument.getIdDok(), artikal.getSfrProizvod(), 1));
		} else {
			getId().setSfrProizvod(artikal.getSfrProizvod());
		}
		setKonsignacija(dokument);
		setArtikal(artikal);
		setNaziv(artikal.getNaziv());
		setJm(artikal.getJedMere());
		// Quantity is reset to zero; prices, discount and location are left as they were.
		setKolicina(0.0);
	}

	/** The document this item belongs to. */
	public PzDokument getDokument() {
		return konsignacija;
	}

	/**
	 * In the stock journal a receipt's item comes in (U) and a return's goes out (I) of the
	 * consignment unit, at the price its archive gives the stock: with tax in a shop (tip ending in
	 * _M), without it in a wholesale store.
	 */
	@Override
	public Object[] getArtikalDokumentValues() {
		// A missing document becomes an empty string and a null tip becomes the text "null", so
		// both pick the price without tax and direction U.
		String tip = konsignacija == null ? "" : String.valueOf(konsignacija.getTip());
		// The two tests are independent: a tip ending in _M and containing POVRATNICA gives the
		// taxed price with I, while one with neither gives the untaxed price with U; the getId()
		// call needs a key.
		return new Object[] { getId().getrBroj(), naziv, null, jm, kolicina, tip.endsWith("_M") ? cenaSaPorezom : cenaBezPoreza,
				tip.contains("POVRATNICA") ? "I" : "U", null, null, null };
	}
}

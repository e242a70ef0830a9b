/*
 * Maps one item row of a general document to a single table shared by its subclasses, which are
 * picked by the discriminator column and keyed by document id, product code and ordinal. The two
 * init methods fill a new or reused item from an article or from a stock record and attach it to
 * its document. getArtikalDokumentValues then turns the item into a stock-journal row, choosing
 * out or in from the document's type. Subclasses reuse that row and may overwrite parts of it.
 */
package rs.evvinor.db.entity;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.DiscriminatorColumn;
import javax.persistence.DiscriminatorValue;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.JoinColumn;
import javax.persistence.JoinColumns;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;

import rs.evvinor.db.PzArtikalDokument;
import rs.evvinor.db.PzDokument;
import rs.evvinor.globals.TipDokumentConfig;

/**
 * An item (article) of a general document, table artikalopstidokument.
 */
@Entity
@Inheritance(strategy = InheritanceType.SINGLE_TABLE)
@DiscriminatorColumn(name = "discriminator")
@DiscriminatorValue("Artikalopstidokument")
@Table(name = "artikalopstidokument")
public class Artikalopstidokument implements PzArtikalDokument {

	private static final long serialVersionUID = 1L;

	@EmbeddedId
	private ArtikalopstidokumentPK id;

	/**
	 * The article join shares the key's sfrproizvod column, so it is read-only here. To change the
	 * stored article, change the key's product code; setArtikal alone does not write it.
	 */
	@ManyToOne
	@JoinColumn(name = "sfrproizvod", referencedColumnName = "sfrproizvod", insertable = false, updatable = false)
	private Artikal artikal;

	/**
	 * An optional link to another item row of this same table, through three columns that match
	 * the full key of the target.
	 */
	@ManyToOne
	@JoinColumns({
			@JoinColumn(name = "artikalopstidokument_iddok", referencedColumnName = "iddok"),
			@JoinColumn(name = "artikalopstidokument_sfrproizvod", referencedColumnName = "sfrproizvod"),
			@JoinColumn(name = "artikalopstidokument_rbroj", referencedColumnName = "rbroj")})
	private Artikalopstidokument artikalopstidokument;

	@Column(name = "cenabezporeza")
	private Double cenaBezPoreza;

	@Column(name = "cenasaporezom")
	private Double cenaSaPorezom;

	@Column(name = "jm")
	private String jm;

	@Column(name = "kolicina")
	private Double kolicina;

	/**
	 * Starts at 0.0, so a new item reports zero rather than null as its quantity over all sets in
	 * the stock journal.
	 */
	@Column(name = "kolicinabaza")
	private Double kolicinaBaza = 0.0;

	@Column(name = "lokacija")
	private String lokacija;

	@Column(name = "naziv")
	private String naziv;

	/**
	 * Read-only, like the article link: the document id is written through the key's iddok.
	 * setOpstidokument alone therefore does not move the item to another document in the database.
	 */
	@ManyToOne
	@JoinColumn(name = "iddok", referencedColumnName = "iddok", insertable = false, updatable = false)
	private Opstidokument opstidokument;

	@Column(name = "prodcena")
	private BigDecimal prodCena;

	/**
	 * The taxes refer back through their artikalopstidokument field. They are saved and removed
	 * together with this item because of CascadeType.ALL.
	 */
	@OneToMany(mappedBy = "artikalopstidokument", cascade = CascadeType.ALL)
	private List<Aodtaksa> aodtaksas;

	@Column(name = "bliziopis")
	private String bliziOpis;

	@Column(name = "indk")
	private Short indk;

	@Column(name = "procrabata")
	private Double procRabata;

	@Column(name = "prosnabcena")
	private BigDecimal prosNabCena;

	@Column(name = "cena")
	private Double cena;

	@Column(name = "dobsifra")
	private String dobSifra;

	public Artikalopstidokument() {
	}

	public ArtikalopstidokumentPK getId() {
		return id;
	}

	public void setId(ArtikalopstidokumentPK id) {
		this.id = id;
	}

	/**
	 * The int arguments are boxed, so neither the document id nor the ordinal of a key built here
	 * is ever null.
	 */
	public void setId(int idDok, String sfrProizvod, int rBroj) {
		this.id = new ArtikalopstidokumentPK(idDok, sfrProizvod, rBroj);
	}

	public Artikal getArtikal() {
		return artikal;
	}

	public void setArtikal(Artikal artikal) {
		this.artikal = artikal;
	}

	public Artikalopstidokument getArtikalopstidokument() {
		return artikalopstidokument;
	}

	public void setArtikalopstidokument(Artikalopstidokument artikalopstidokument) {
		this.artikalopstidokument = artikalopstidokument;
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

	public Double getKolicinaBaza() {
		return kolicinaBaza;
	}

	public void setKolicinaBaza(double kolicinaBaza) {
		this.kolicinaBaza = kolicinaBaza;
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

	public Opstidokument getOpstidokument() {
		return opstidokument;
	}

	public void setOpstidokument(Opstidokument opstidokument) {
		this.opstidokument = opstidokument;
	}

	public BigDecimal getProdCena() {
		return prodCena;
	}

	public void setProdCena(BigDecimal prodCena) {
		this.prodCena = prodCena;
	}

	public List<Aodtaksa> getAodtaksas() {
		return aodtaksas;
	}

	public void setAodtaksas(List<Aodtaksa> aodtaksas) {
		this.aodtaksas = aodtaksas;
	}

	public String getBliziOpis() {
		return bliziOpis;
	}

	public void setBliziOpis(String bliziOpis) {
		this.bliziOpis = bliziOpis;
	}

	public Short getIndk() {
		return indk;
	}

	public void setIndk(Short indk) {
		this.indk = indk;
	}

	/**
	 * Narrowing cast: a value outside the short range wraps silently. For example, 40000 is stored
	 * as -25536.
	 */
	public void setIndk(int indk) {
		this.indk = (short) indk;
	}

	public Double getProcRabata() {
		return procRabata;
	}

	public void setProcRabata(double procRabata) {
		this.procRabata = procRabata;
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

	public String getDobSifra() {
		return dobSifra;
	}

	public void setDobSifra(String dobSifra) {
		this.dobSifra = dobSifra;
	}


	/** Fills the item from the article: code, name, unit of measure; the key takes the document's id. */
	public void init(Artikal artikal, Opstidokument dokument) {
		// For a new item, the key takes the document's id (or 0 while the document has none yet)
		// and ordinal 1. An existing key keeps its id and ordinal, and only its product code
		// changes. Two items of one document built this way with the same product get equal keys
		// unless their ordinals are set apart.
		if (getId() == null) {
			setId(new ArtikalopstidokumentPK(dokument.getIdDok() == null ? 0 : dokument.getIdDok(), artikal.getSfrProizvod(), 1));
		} else {
			getId().setSfrProizvod(artikal.getSfrProizvod());
		}
		setOpstidokument(dokument);
		setArtikal(artikal);
		setNaziv(artikal.getNaziv());
		setJm(artikal.getJedMere());
		// Resets the quantity to zero on every call, including when an existing item is refilled
		// with another article.
		setKolicina(0.0);
	}

	/** Fills the item from the article's stock in a unit: code, name, unit of measure and prices. */
	public void init(Stanjeartikal stanje, Opstidokument dokument) {
		// Same key rule as the article variant, but the product code comes from the stock record's
		// own key. This variant leaves the artikal field as it was.
		if (getId() == null) {
			setId(new ArtikalopstidokumentPK(dokument.getIdDok() == null ? 0 : dokument.getIdDok(), stanje.getId().getSfrProizvod(), 1));
		} else {
			getId().setSfrProizvod(stanje.getId().getSfrProizvod());
		}
		setOpstidokument(dokument);
		setNaziv(stanje.getNaziv());
		setJm(stanje.getJedMere());
		setKolicina(0.0);
		// A missing sale price is stored as zero rather than null. The average purchase price is
		// taken as is and may stay null.
		setProdCena(BigDecimal.valueOf(stanje.getProdCena() == null ? 0 : stanje.getProdCena()));
		setProsNabCena(stanje.getProsNabCena());
	}

	/** The article's code (of the key). */
	public String getSifra() {
		// Returns null instead of failing when no key has been set yet, for example on an item
		// before init.
		return getId() == null ? null : getId().getSfrProizvod();
	}

	/** The document this item belongs to. */
	public PzDokument getDokument() {
		return opstidokument;
	}

	/** Document types whose items go out of the stock (I in the stock journal); the others come in (U). */
	private static final List<String> IZLAZ = Arrays.asList(TipDokumentConfig.get().OTPIS, TipDokumentConfig.get().UMANJENJE_LAGERA,
			TipDokumentConfig.get().TREBOVANJE);

	/**
	 * In the stock journal an item goes out (I) or comes in (U) by its document's type; a part of a
	 * set goes out by its quantity over all the sets (a dismantling, a reversal of the set's forming,
	 * turns it back in).
	 */
	@Override
	public Object[] getArtikalDokumentValues() {
		Object[] v = new Object[] { getId().getrBroj(), naziv, bliziOpis, jm, kolicina,
				cena != null ? cena : prodCena == null ? null : prodCena.doubleValue(),
				opstidokument != null && IZLAZ.contains(opstidokument.getTip()) ? "I" : "U", prodCena, prosNabCena, null };
		if (opstidokument instanceof Garnitura) {
			v[4] = kolicinaBaza;
			v[6] = "I";
		}
		return v;
	}
}

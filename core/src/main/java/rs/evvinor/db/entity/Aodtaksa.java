/*
 * Persistent tax line of an item of a general document, keyed by document, article, ordinal and
 * tax group. It stores a base, an amount, kind and type codes, and the group's kind, rate and
 * description. The embedded key writes all four key columns, and the tax group and the owning item
 * are read-only relations over them. The three-argument setId creates or edits the key in place
 * and sets the type. The key has no article or ordinal until something else sets them.
 */
package rs.evvinor.db.entity;

import java.math.BigDecimal;

import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.JoinColumns;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import rs.evvinor.db.PzTaksaDokument;

/**
 * A tax of an item of a general document, table aodtaksa.
 */
@Entity
@Table(name = "aodtaksa")
public class Aodtaksa implements PzTaksaDokument {

	private static final long serialVersionUID = 1L;

	/**
	 * Sole writer of iddok, sfrproizvod, rbroj and ozntargr, which both relations below only read.
	 */
	@EmbeddedId
	private AodtaksaPK id;

	/**
	 * Read-only: assigning another group leaves ozntargr unchanged. Change the key to relink.
	 */
	@ManyToOne
	@JoinColumn(name = "ozntargr", referencedColumnName = "ozntargr", insertable = false, updatable = false)
	private Tarifnagrupa tarifnagrupa;

	@Column(name = "osnovica")
	private BigDecimal osnovica;

	@Column(name = "iznos")
	private BigDecimal iznos;

	@Column(name = "vrsta")
	private String vrsta;

	@Column(name = "tip")
	private String tip;

	@Column(name = "oznvrstatg")
	private String oznVrstaTG;

	/**
	 * Nullable: getStopa may return null, while setStopa takes a primitive and cannot clear it.
	 */
	@Column(name = "stopa")
	private Double stopa;

	@Column(name = "opis")
	private String opis;

	/**
	 * The owning general-document item, joined on the first three key columns. It is read-only
	 * like tarifnagrupa.
	 */
	@ManyToOne
	@JoinColumns({
			@JoinColumn(name = "iddok", referencedColumnName = "iddok", insertable = false, updatable = false),
			@JoinColumn(name = "sfrproizvod", referencedColumnName = "sfrproizvod", insertable = false, updatable = false),
			@JoinColumn(name = "rbroj", referencedColumnName = "rbroj", insertable = false, updatable = false)})
	private Artikalopstidokument artikalopstidokument;

	public Aodtaksa() {
	}

	public AodtaksaPK getId() {
		return id;
	}

	public void setId(AodtaksaPK id) {
		this.id = id;
	}

	/**
	 * Replaces the whole key with a new object instead of editing the current one.
	 */
	public void setId(int idDok, String sfrProizvod, int rBroj, String oznTarGr) {
		this.id = new AodtaksaPK(idDok, sfrProizvod, rBroj, oznTarGr);
	}

	public Tarifnagrupa getTarifnagrupa() {
		return tarifnagrupa;
	}

	public void setTarifnagrupa(Tarifnagrupa tarifnagrupa) {
		this.tarifnagrupa = tarifnagrupa;
	}

	public BigDecimal getOsnovica() {
		return osnovica;
	}

	public void setOsnovica(BigDecimal osnovica) {
		this.osnovica = osnovica;
	}

	public BigDecimal getIznos() {
		return iznos;
	}

	public void setIznos(BigDecimal iznos) {
		this.iznos = iznos;
	}

	public String getVrsta() {
		return vrsta;
	}

	public void setVrsta(String vrsta) {
		this.vrsta = vrsta;
	}

	public String getTip() {
		return tip;
	}

	public void setTip(String tip) {
		this.tip = tip;
	}

	public String getOznVrstaTG() {
		return oznVrstaTG;
	}

	public void setOznVrstaTG(String oznVrstaTG) {
		this.oznVrstaTG = oznVrstaTG;
	}

	public Double getStopa() {
		return stopa;
	}

	public void setStopa(double stopa) {
		this.stopa = stopa;
	}

	public String getOpis() {
		return opis;
	}

	public void setOpis(String opis) {
		this.opis = opis;
	}

	public Artikalopstidokument getArtikalopstidokument() {
		return artikalopstidokument;
	}

	public void setArtikalopstidokument(Artikalopstidokument artikalopstidokument) {
		this.artikalopstidokument = artikalopstidokument;
	}


	/** Sets the key from the tax group, the document and the type. */
	public void setId(String oznTarGr, int idDok, String tip) {
		// Creates an empty key on first use. sfrProizvod and rBroj are not set here, so on a fresh
		// key they stay null.
		if (id == null) {
			id = new AodtaksaPK();
		}
		// Edits the existing key in place, which changes its hash. Don't call this while the
		// entity or key is in a hash-based collection.
		id.setOznTarGr(oznTarGr);
		id.setIdDok(idDok);
		// tip is an ordinary column, not part of the key.
		setTip(tip);
	}
}

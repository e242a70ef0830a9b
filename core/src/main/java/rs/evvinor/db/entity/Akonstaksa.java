/*
 * Persistent tax line of a consignment item, keyed by document, article, ordinal and tax group,
 * holding a base (osnovica), an amount (iznos) and two text codes. The embedded key writes all
 * four key columns. The tax group and the owning item are read-only relations over those same
 * columns. The three-argument setId builds or edits the key in place and also sets the type.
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
 * A tax of a consignment item, table akonstaksa.
 */
@Entity
@Table(name = "akonstaksa")
public class Akonstaksa implements PzTaksaDokument {

	private static final long serialVersionUID = 1L;

	/**
	 * The key alone writes iddok, sfrproizvod, rbroj and ozntargr, and both relations below only
	 * read these columns.
	 */
	@EmbeddedId
	private AkonstaksaPK id;

	/**
	 * Read-only: setting a different group does not change ozntargr in the row. To point at
	 * another group, change the key.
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

	/**
	 * The owning consignment item, joined on the first three key columns. Like tarifnagrupa, it
	 * cannot be changed through this field.
	 */
	@ManyToOne
	@JoinColumns({
			@JoinColumn(name = "iddok", referencedColumnName = "iddok", insertable = false, updatable = false),
			@JoinColumn(name = "sfrproizvod", referencedColumnName = "sfrproizvod", insertable = false, updatable = false),
			@JoinColumn(name = "rbroj", referencedColumnName = "rbroj", insertable = false, updatable = false)})
	private Artikalkonsignacija artikalkonsignacija;

	public Akonstaksa() {
	}

	public AkonstaksaPK getId() {
		return id;
	}

	public void setId(AkonstaksaPK id) {
		this.id = id;
	}

	/**
	 * Replaces the whole key with a new object instead of editing the current one.
	 */
	public void setId(int idDok, String sfrProizvod, int rBroj, String oznTarGr) {
		this.id = new AkonstaksaPK(idDok, sfrProizvod, rBroj, oznTarGr);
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

	public Artikalkonsignacija getArtikalkonsignacija() {
		return artikalkonsignacija;
	}

	public void setArtikalkonsignacija(Artikalkonsignacija artikalkonsignacija) {
		this.artikalkonsignacija = artikalkonsignacija;
	}


	/** Sets the key from the tax group, the document and the type. */
	public void setId(String oznTarGr, int idDok, String tip) {
		// Creates an empty key on first use. sfrProizvod and rBroj are not touched here, so on a
		// fresh key they stay null.
		if (id == null) {
			id = new AkonstaksaPK();
		}
		// Edits an existing key in place, which changes its hash. Don't call this while the entity
		// or its key is held in a hash-based collection.
		id.setOznTarGr(oznTarGr);
		id.setIdDok(idDok);
		// tip is a plain column, not part of the key.
		setTip(tip);
	}
}

/*
 * Maps one row of table aftaksa: the tax of one tax group on one Artikalfaktura row, keyed by
 * AftaksaPK (document id, article code, row number, tax group). Only the key writes the join
 * columns; the tax group and item fields just read the rows those columns name.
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
 * A tax of an invoice item, table aftaksa.
 */
@Entity
@Table(name = "aftaksa")
public class Aftaksa implements PzTaksaDokument {

	private static final long serialVersionUID = 1L;

	@EmbeddedId
	private AftaksaPK id;

	@Column(name = "stopa")
	private Double stopa;

	@Column(name = "tip")
	private String tip;

	@Column(name = "osnovica")
	private BigDecimal osnovica;

	@Column(name = "iznos")
	private BigDecimal iznos;

	/**
	 * Read-only join: ozntargr is written from the key, so setting this field without the key's
	 * oznTarGr leaves the stored group unchanged.
	 */
	@ManyToOne
	@JoinColumn(name = "ozntargr", referencedColumnName = "ozntargr", insertable = false, updatable = false)
	private Tarifnagrupa tarifnagrupa;

	@Column(name = "oznvrstatg")
	private String oznVrstaTG;

	/**
	 * All three join columns also come from the key; moving the tax to another item means changing
	 * iddok, sfrproizvod and rbroj in the key.
	 */
	@ManyToOne
	@JoinColumns({
			@JoinColumn(name = "iddok", referencedColumnName = "iddok", insertable = false, updatable = false),
			@JoinColumn(name = "sfrproizvod", referencedColumnName = "sfrproizvod", insertable = false, updatable = false),
			@JoinColumn(name = "rbroj", referencedColumnName = "rbroj", insertable = false, updatable = false)})
	private Artikalfaktura artikalfaktura;

	public Aftaksa() {
	}

	public AftaksaPK getId() {
		return id;
	}

	public void setId(AftaksaPK id) {
		this.id = id;
	}

	public void setId(int idDok, String sfrProizvod, int rBroj, String oznTarGr) {
		this.id = new AftaksaPK(idDok, sfrProizvod, rBroj, oznTarGr);
	}

	public Double getStopa() {
		return stopa;
	}

	/**
	 * The parameter is a primitive double, so PzEntityUtil.setValue skips a null rate and the
	 * field keeps its value.
	 */
	public void setStopa(double stopa) {
		this.stopa = stopa;
	}

	public String getTip() {
		return tip;
	}

	public void setTip(String tip) {
		this.tip = tip;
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

	public Tarifnagrupa getTarifnagrupa() {
		return tarifnagrupa;
	}

	public void setTarifnagrupa(Tarifnagrupa tarifnagrupa) {
		this.tarifnagrupa = tarifnagrupa;
	}

	public String getOznVrstaTG() {
		return oznVrstaTG;
	}

	public void setOznVrstaTG(String oznVrstaTG) {
		this.oznVrstaTG = oznVrstaTG;
	}

	public Artikalfaktura getArtikalfaktura() {
		return artikalfaktura;
	}

	public void setArtikalfaktura(Artikalfaktura artikalfaktura) {
		this.artikalfaktura = artikalfaktura;
	}


	public Aftaksa(Integer idDok, String sfrProizvod, String oznTarGr, int rBroj, Double stopa, String vrsta, String tip) {
		// A null document id becomes 0; rBroj comes after oznTarGr here but before it in
		// AftaksaPK's constructor.
		this.id = new AftaksaPK(idDok == null ? 0 : idDok, sfrProizvod, rBroj, oznTarGr);
		this.stopa = stopa;
		this.oznVrstaTG = vrsta;
		this.tip = tip;
	}

	/** Sets the key from the tax group, the document and the type. */
	public void setId(String oznTarGr, int idDok, String tip) {
		// Only the tax group and document go into the key; sfrProizvod and rBroj stay as they were
		// (null and 0 on a new key), and tip goes to its own column.
		if (id == null) {
			id = new AftaksaPK();
		}
		id.setOznTarGr(oznTarGr);
		id.setIdDok(idDok);
		setTip(tip);
	}

	/** The kind of the tax group (oznVrstaTG, e.g. PDV). */
	public String getVrsta() {
		// Shares oznVrstaTG with getOznVrstaTG, so a bean copy under either name writes the same
		// column.
		return oznVrstaTG;
	}

	public void setVrsta(String vrsta) {
		this.oznVrstaTG = vrsta;
	}
}

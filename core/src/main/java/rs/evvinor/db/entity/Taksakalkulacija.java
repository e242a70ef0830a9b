/*
 * Maps a tax row of a receipt or cost: the base, tax amount, payment and an import flag for one
 * tax group, keyed by iddok and ozntargr. Those key columns also drive the read-only links to
 * Kalkulacija and Tarifnagrupa, so the key decides which document and group a row belongs to. The
 * type, kind and two free-text columns are plain values, and the three-argument setId fills the
 * key and the type together.
 */
package rs.evvinor.db.entity;

import java.math.BigDecimal;

import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import rs.evvinor.db.PzTaksaDokument;

/**
 * A tax row of a receipt or cost, table taksakalkulacija.
 */
@Entity
@Table(name = "taksakalkulacija")
public class Taksakalkulacija implements PzTaksaDokument {

	private static final long serialVersionUID = 1L;

	@EmbeddedId
	private TaksakalkulacijaPK id;

	@Column(name = "iznos")
	private BigDecimal iznos;

	@Column(name = "osnovica")
	private BigDecimal osnovica;

	/**
	 * Stored as a Short, so an unset flag is null rather than zero.
	 */
	@Column(name = "porezkoduvoza")
	private Short porezKodUvoza;

	/**
	 * Read-only: ozntargr is written through the embedded key.
	 */
	@ManyToOne
	@JoinColumn(name = "ozntargr", referencedColumnName = "ozntargr", insertable = false, updatable = false)
	private Tarifnagrupa tarifnagrupa;

	@Column(name = "tip")
	private String tip;

	@Column(name = "vrsta")
	private String vrsta;

	/**
	 * Read-only: iddok is written through the embedded key, so setKalkulacija alone does not move
	 * the row to another document.
	 */
	@ManyToOne
	@JoinColumn(name = "iddok", referencedColumnName = "iddok", insertable = false, updatable = false)
	private Kalkulacija kalkulacija;

	@Column(name = "str1")
	private String str1;

	@Column(name = "str2")
	private String str2;

	@Column(name = "uplata")
	private BigDecimal uplata;

	public Taksakalkulacija() {
	}

	public TaksakalkulacijaPK getId() {
		return id;
	}

	public void setId(TaksakalkulacijaPK id) {
		this.id = id;
	}

	/**
	 * Replaces any existing key with a new one.
	 */
	public void setId(int idDok, String oznTarGr) {
		this.id = new TaksakalkulacijaPK(idDok, oznTarGr);
	}

	public BigDecimal getIznos() {
		return iznos;
	}

	public void setIznos(BigDecimal iznos) {
		this.iznos = iznos;
	}

	public BigDecimal getOsnovica() {
		return osnovica;
	}

	public void setOsnovica(BigDecimal osnovica) {
		this.osnovica = osnovica;
	}

	public Short getPorezKodUvoza() {
		return porezKodUvoza;
	}

	public void setPorezKodUvoza(Short porezKodUvoza) {
		this.porezKodUvoza = porezKodUvoza;
	}

	public Tarifnagrupa getTarifnagrupa() {
		return tarifnagrupa;
	}

	public void setTarifnagrupa(Tarifnagrupa tarifnagrupa) {
		this.tarifnagrupa = tarifnagrupa;
	}

	public String getTip() {
		return tip;
	}

	public void setTip(String tip) {
		this.tip = tip;
	}

	public String getVrsta() {
		return vrsta;
	}

	public void setVrsta(String vrsta) {
		this.vrsta = vrsta;
	}

	public Kalkulacija getKalkulacija() {
		return kalkulacija;
	}

	public void setKalkulacija(Kalkulacija kalkulacija) {
		this.kalkulacija = kalkulacija;
	}

	public String getStr1() {
		return str1;
	}

	public void setStr1(String str1) {
		this.str1 = str1;
	}

	public String getStr2() {
		return str2;
	}

	public void setStr2(String str2) {
		this.str2 = str2;
	}

	public BigDecimal getUplata() {
		return uplata;
	}

	public void setUplata(BigDecimal uplata) {
		this.uplata = uplata;
	}


	/** Sets the key from the tax group, the document and the type. */
	public void setId(String oznTarGr, int idDok, String tip) {
		// Creates the key only when it is missing and otherwise edits it in place, keeping the
		// same key object.
		if (id == null) {
			id = new TaksakalkulacijaPK();
		}
		id.setOznTarGr(oznTarGr);
		id.setIdDok(idDok);
		setTip(tip);
	}
}

/*
 * Maps a tax row of a general document, keyed by iddok and ozntargr, with the base, tax amount,
 * kind and type as plain columns. The iddok key column feeds two read-only links, one read as an
 * Uplata and one as an Opstidokument, so both resolve from the same id. The ozntargr key column
 * feeds the read-only Tarifnagrupa link. Rows are keyed either by a setId overload or by the
 * constructor taking the document, tax group and type.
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
 * A tax row (base and tax of one tax group) of a general document, table taksaopstidokument.
 */
@Entity
@Table(name = "taksaopstidokument")
public class Taksaopstidokument implements PzTaksaDokument {

	private static final long serialVersionUID = 1L;

	@EmbeddedId
	private TaksaopstidokumentPK id;

	@Column(name = "iznos")
	private BigDecimal iznos;

	@Column(name = "osnovica")
	private BigDecimal osnovica;

	/**
	 * Read-only: the key writes ozntargr.
	 */
	@ManyToOne
	@JoinColumn(name = "ozntargr", referencedColumnName = "ozntargr", insertable = false, updatable = false)
	private Tarifnagrupa tarifnagrupa;

	/** The payment whose tax row this is (its own document, read as t.uplata.tip by the advances' lists). */
	@ManyToOne
	@JoinColumn(name = "iddok", referencedColumnName = "iddok", insertable = false, updatable = false)
	private Uplata uplata;

	@Column(name = "vrsta")
	private String vrsta;

	/**
	 * Uses the same iddok column as uplata and is read-only as well.
	 */
	@ManyToOne
	@JoinColumn(name = "iddok", referencedColumnName = "iddok", insertable = false, updatable = false)
	private Opstidokument opstidokument;

	@Column(name = "tip")
	private String tip;

	public Taksaopstidokument() {
	}

	public TaksaopstidokumentPK getId() {
		return id;
	}

	public void setId(TaksaopstidokumentPK id) {
		this.id = id;
	}

	public void setId(int idDok, String oznTarGr) {
		this.id = new TaksaopstidokumentPK(idDok, oznTarGr);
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

	public Tarifnagrupa getTarifnagrupa() {
		return tarifnagrupa;
	}

	public void setTarifnagrupa(Tarifnagrupa tarifnagrupa) {
		this.tarifnagrupa = tarifnagrupa;
	}

	public Uplata getUplata() {
		return uplata;
	}

	public void setUplata(Uplata uplata) {
		this.uplata = uplata;
	}

	public String getVrsta() {
		return vrsta;
	}

	public void setVrsta(String vrsta) {
		this.vrsta = vrsta;
	}

	public Opstidokument getOpstidokument() {
		return opstidokument;
	}

	public void setOpstidokument(Opstidokument opstidokument) {
		this.opstidokument = opstidokument;
	}

	public String getTip() {
		return tip;
	}

	public void setTip(String tip) {
		this.tip = tip;
	}


	/**
	 * The argument order is document, tax group, type, unlike Taksanivelacija's constructor; a
	 * null idDok throws NullPointerException when it is unboxed for the key.
	 */
	public Taksaopstidokument(Integer idDok, String oznTarGr, String tip) {
		this.id = new TaksaopstidokumentPK(idDok, oznTarGr);
		this.tip = tip;
	}

	/** Sets the key from the tax group, the document and the type. */
	public void setId(String oznTarGr, int idDok, String tip) {
		// Keeps an existing key object and edits it in place.
		if (id == null) {
			id = new TaksaopstidokumentPK();
		}
		id.setOznTarGr(oznTarGr);
		id.setIdDok(idDok);
		setTip(tip);
	}
}

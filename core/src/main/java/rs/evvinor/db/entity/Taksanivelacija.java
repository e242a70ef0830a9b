/*
 * Maps a tax row of a price change, keyed by iddok and ozntargr, with the base, tax amount, kind
 * and type as plain columns. The key columns also feed the read-only links to Nivelacija and
 * Tarifnagrupa. A row can be built empty and keyed later through a setId overload, or built
 * already keyed through the constructor that takes the document, type and tax group.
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
 * A tax row of a price change, table taksanivelacija.
 */
@Entity
@Table(name = "taksanivelacija")
public class Taksanivelacija implements PzTaksaDokument {

	private static final long serialVersionUID = 1L;

	@EmbeddedId
	private TaksanivelacijaPK id;

	@Column(name = "iznos")
	private BigDecimal iznos;

	@Column(name = "osnovica")
	private BigDecimal osnovica;

	@Column(name = "tip")
	private String tip;

	/**
	 * Read-only: iddok is owned by the key.
	 */
	@ManyToOne
	@JoinColumn(name = "iddok", referencedColumnName = "iddok", insertable = false, updatable = false)
	private Nivelacija nivelacija;

	/**
	 * Read-only: ozntargr is owned by the key.
	 */
	@ManyToOne
	@JoinColumn(name = "ozntargr", referencedColumnName = "ozntargr", insertable = false, updatable = false)
	private Tarifnagrupa tarifnagrupa;

	@Column(name = "vrsta")
	private String vrsta;

	public Taksanivelacija() {
	}

	public TaksanivelacijaPK getId() {
		return id;
	}

	public void setId(TaksanivelacijaPK id) {
		this.id = id;
	}

	public void setId(int idDok, String oznTarGr) {
		this.id = new TaksanivelacijaPK(idDok, oznTarGr);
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

	public String getTip() {
		return tip;
	}

	public void setTip(String tip) {
		this.tip = tip;
	}

	public Nivelacija getNivelacija() {
		return nivelacija;
	}

	public void setNivelacija(Nivelacija nivelacija) {
		this.nivelacija = nivelacija;
	}

	public Tarifnagrupa getTarifnagrupa() {
		return tarifnagrupa;
	}

	public void setTarifnagrupa(Tarifnagrupa tarifnagrupa) {
		this.tarifnagrupa = tarifnagrupa;
	}

	public String getVrsta() {
		return vrsta;
	}

	public void setVrsta(String vrsta) {
		this.vrsta = vrsta;
	}


	/**
	 * The argument order is document, type, tax group, unlike setId(String, int, String); idDok is
	 * unboxed for the key, so a null idDok throws NullPointerException.
	 */
	public Taksanivelacija(Integer idDok, String tip, String oznTarGr) {
		this.id = new TaksanivelacijaPK(idDok, oznTarGr);
		this.tip = tip;
	}

	/** Sets the key from the tax group, the document and the type. */
	public void setId(String oznTarGr, int idDok, String tip) {
		// Reuses the key object if there is one, so only its two fields change.
		if (id == null) {
			id = new TaksanivelacijaPK();
		}
		id.setOznTarGr(oznTarGr);
		id.setIdDok(idDok);
		setTip(tip);
	}
}

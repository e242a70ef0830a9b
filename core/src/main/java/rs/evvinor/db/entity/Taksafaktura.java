/*
 * Maps a tax row of an invoice: the base, the tax amount and a payment amount for one tax group,
 * keyed by the invoice's iddok and the group's ozntargr. Both key columns also feed the read-only
 * links to Faktura and Tarifnagrupa, so the key, not their setters, decides those links. The type
 * is a plain column outside the key, set alone or together with the key by the three-argument
 * setId; getDokument and setDokument are aliases for the faktura field.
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
 * A tax row of an invoice, table taksafaktura.
 */
@Entity
@Table(name = "taksafaktura")
public class Taksafaktura implements PzTaksaDokument {

	private static final long serialVersionUID = 1L;

	@EmbeddedId
	private TaksafakturaPK id;

	@Column(name = "iznos")
	private BigDecimal iznos;

	@Column(name = "osnovica")
	private BigDecimal osnovica;

	/**
	 * Read-only: ozntargr is written by the key, so setTarifnagrupa changes only the Java field.
	 */
	@ManyToOne
	@JoinColumn(name = "ozntargr", referencedColumnName = "ozntargr", insertable = false, updatable = false)
	private Tarifnagrupa tarifnagrupa;

	@Column(name = "tip")
	private String tip;

	@Column(name = "vrsta")
	private String vrsta;

	@Column(name = "uplata")
	private BigDecimal uplata;

	/**
	 * Read-only for the same reason: iddok comes from the key.
	 */
	@ManyToOne
	@JoinColumn(name = "iddok", referencedColumnName = "iddok", insertable = false, updatable = false)
	private Faktura faktura;

	public Taksafaktura() {
	}

	public TaksafakturaPK getId() {
		return id;
	}

	public void setId(TaksafakturaPK id) {
		this.id = id;
	}

	/**
	 * Replaces the key with a new one built from the two values.
	 */
	public void setId(int idDok, String oznTarGr) {
		this.id = new TaksafakturaPK(idDok, oznTarGr);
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

	public BigDecimal getUplata() {
		return uplata;
	}

	public void setUplata(BigDecimal uplata) {
		this.uplata = uplata;
	}

	public Faktura getFaktura() {
		return faktura;
	}

	public void setFaktura(Faktura faktura) {
		this.faktura = faktura;
	}


	/** Sets the key from the tax group, the document and the type. */
	public void setId(String oznTarGr, int idDok, String tip) {
		// Reuses an existing key object and changes it in place, so any other holder of that same
		// key object sees the new values.
		if (id == null) {
			id = new TaksafakturaPK();
		}
		id.setOznTarGr(oznTarGr);
		id.setIdDok(idDok);
		// The type is not part of TaksafakturaPK; it goes to the tip column.
		setTip(tip);
	}

	/** The invoice of the tax row (field faktura). */
	public Faktura getDokument() {
		return faktura;
	}

	public void setDokument(Faktura faktura) {
		this.faktura = faktura;
	}
}

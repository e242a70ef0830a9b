/*
 * Maps a tax row of an invoice covered by a debit or credit note, keyed by iddok, idfaktura and
 * ozntargr, with the amounts, kind and type as plain columns. All three key columns are also used
 * by read-only links: the two ids select the Fakturaopstidokument row and the group code selects
 * the Tarifnagrupa. Those links therefore follow the key, and their setters change only the Java
 * fields.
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
 * A tax row of an invoice covered by a debit or credit note, table taksafod.
 */
@Entity
@Table(name = "taksafod")
public class Taksafod implements PzTaksaDokument {

	private static final long serialVersionUID = 1L;

	@EmbeddedId
	private TaksafodPK id;

	/**
	 * A two-column join on iddok and idfaktura, both owned by the key and so read-only here.
	 */
	@ManyToOne
	@JoinColumns({
			@JoinColumn(name = "iddok", referencedColumnName = "iddok", insertable = false, updatable = false),
			@JoinColumn(name = "idfaktura", referencedColumnName = "idfaktura", insertable = false, updatable = false)})
	private Fakturaopstidokument fakturaopstidokument;

	@Column(name = "iznos")
	private BigDecimal iznos;

	@Column(name = "osnovica")
	private BigDecimal osnovica;

	@ManyToOne
	@JoinColumn(name = "ozntargr", referencedColumnName = "ozntargr", insertable = false, updatable = false)
	private Tarifnagrupa tarifnagrupa;

	@Column(name = "vrsta")
	private String vrsta;

	@Column(name = "tip")
	private String tip;

	public Taksafod() {
	}

	public TaksafodPK getId() {
		return id;
	}

	public void setId(TaksafodPK id) {
		this.id = id;
	}

	/**
	 * Replaces the key with a new one holding all three parts.
	 */
	public void setId(int idDok, int idFaktura, String oznTarGr) {
		this.id = new TaksafodPK(idDok, idFaktura, oznTarGr);
	}

	public Fakturaopstidokument getFakturaopstidokument() {
		return fakturaopstidokument;
	}

	public void setFakturaopstidokument(Fakturaopstidokument fakturaopstidokument) {
		this.fakturaopstidokument = fakturaopstidokument;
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


	/** Sets the key from the tax group, the document and the type. */
	public void setId(String oznTarGr, int idDok, String tip) {
		// Unlike setId(int, int, String), this reuses any existing key and changes only its tax
		// group and document id; the type goes to the tip column.
		if (id == null) {
			id = new TaksafodPK();
		}
		id.setOznTarGr(oznTarGr);
		id.setIdDok(idDok);
		setTip(tip);
	}
}

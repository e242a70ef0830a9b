/*
 * Maps a row of fakturaopstidokument that ties one Faktura to a ZaduzenjeOdobrenje document. The
 * row holds an amount, the porez and sapravom texts, and its own Taksafod tax rows. The composite
 * key is either passed in whole as a FakturaopstidokumentPK or built from two int ids through the
 * overloaded setId.
 */
package rs.evvinor.db.entity;

import java.math.BigDecimal;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;

import rs.evvinor.db.PzEntity;

/**
 * An invoice covered by a debit or credit note, table fakturaopstidokument.
 */
@Entity
@Table(name = "fakturaopstidokument")
public class Fakturaopstidokument implements PzEntity {

	private static final long serialVersionUID = 1L;

	@EmbeddedId
	private FakturaopstidokumentPK id;

	/**
	 * Joined through the faktura column to the invoice's iddok, and that column is written from
	 * this field.
	 */
	@ManyToOne
	@JoinColumn(name = "faktura", referencedColumnName = "iddok")
	private Faktura faktura;

	@Column(name = "iznos")
	private BigDecimal iznos;

	@Column(name = "porez")
	private String porez;

	@Column(name = "sapravom")
	private String sapravom;

	/**
	 * Taksafod.fakturaopstidokument owns this relation, so each tax row must point back to this
	 * row to be linked. Cascade ALL persists and removes the tax rows together with this row.
	 */
	@OneToMany(mappedBy = "fakturaopstidokument", cascade = CascadeType.ALL)
	private List<Taksafod> taksafods;

	/**
	 * A read-only join: setting this field never changes the stored iddok, which this relation
	 * only reads.
	 */
	@ManyToOne
	@JoinColumn(name = "iddok", referencedColumnName = "iddok", insertable = false, updatable = false)
	private ZaduzenjeOdobrenje zaduzenjeodobrenje;

	public Fakturaopstidokument() {
	}

	public FakturaopstidokumentPK getId() {
		return id;
	}

	public void setId(FakturaopstidokumentPK id) {
		this.id = id;
	}

	/**
	 * The first argument is the opstidokument id and the second is the faktura id. They are passed
	 * in that order to the FakturaopstidokumentPK constructor.
	 */
	public void setId(int opstidokument, int faktura) {
		this.id = new FakturaopstidokumentPK(opstidokument, faktura);
	}

	public Faktura getFaktura() {
		return faktura;
	}

	public void setFaktura(Faktura faktura) {
		this.faktura = faktura;
	}

	public BigDecimal getIznos() {
		return iznos;
	}

	public void setIznos(BigDecimal iznos) {
		this.iznos = iznos;
	}

	public String getPorez() {
		return porez;
	}

	public void setPorez(String porez) {
		this.porez = porez;
	}

	public String getSapravom() {
		return sapravom;
	}

	public void setSapravom(String sapravom) {
		this.sapravom = sapravom;
	}

	public List<Taksafod> getTaksafods() {
		return taksafods;
	}

	public void setTaksafods(List<Taksafod> taksafods) {
		this.taksafods = taksafods;
	}

	public ZaduzenjeOdobrenje getZaduzenjeodobrenje() {
		return zaduzenjeodobrenje;
	}

	public void setZaduzenjeodobrenje(ZaduzenjeOdobrenje zaduzenjeodobrenje) {
		this.zaduzenjeodobrenje = zaduzenjeodobrenje;
	}
}

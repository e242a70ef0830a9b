/*
 * Maps a subtype of Opstidokument stored in the same opstidokument table: rows whose discriminator
 * is OBRACUN_KONSIGNACIJE load as this class and carry their own items, a commission percent and
 * amount, an amount to pay and an end date. It inherits the key, amounts and links of
 * Opstidokument and replaces its archive captions.
 */
package rs.evvinor.db.entity;

import java.math.BigDecimal;
import java.sql.Date;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.OneToMany;

/**
 * A settlement of consigned goods sold, in table opstidokument.
 */
@Entity
@DiscriminatorValue("OBRACUN_KONSIGNACIJE")
public class Obracunkonsignacije extends Opstidokument {

	private static final long serialVersionUID = 1L;

	/**
	 * These items also map back through a field named opstidokument; cascade ALL saves and removes
	 * them with the settlement.
	 */
	@OneToMany(mappedBy = "opstidokument", cascade = CascadeType.ALL)
	private List<Artikalobracunkonsignacije> artikalobracunkonsignacijes;

	/**
	 * These columns live in the shared table, so rows of other document types leave them empty.
	 */
	@Column(name = "procenatprovizije")
	private Double procenatProvizije;

	@Column(name = "provizija")
	private BigDecimal provizija;

	@Column(name = "zaplacanje")
	private BigDecimal zaPlacanje;

	@Column(name = "krajnjidatum")
	private Date krajnjiDatum;

	public Obracunkonsignacije() {
	}

	/** Captions of the columns of the settlements' archive (ozndokumenta, datum, iznos, provizija, zaplacanje, iddok). */
	@Override
	public String[] getDokColumnNames() {
		return new String[] { "Oznaka dokumenta", "Datum", "Iznos", "Provizija", "Za plaćanje", "iddok" };
	}

	public List<Artikalobracunkonsignacije> getArtikalobracunkonsignacijes() {
		return artikalobracunkonsignacijes;
	}

	public void setArtikalobracunkonsignacijes(List<Artikalobracunkonsignacije> artikalobracunkonsignacijes) {
		this.artikalobracunkonsignacijes = artikalobracunkonsignacijes;
	}

	public Double getProcenatProvizije() {
		return procenatProvizije;
	}

	/**
	 * Takes a primitive double, so this setter cannot store null, though the field may hold null
	 * after a row is loaded.
	 */
	public void setProcenatProvizije(double procenatProvizije) {
		this.procenatProvizije = procenatProvizije;
	}

	public BigDecimal getProvizija() {
		return provizija;
	}

	public void setProvizija(BigDecimal provizija) {
		this.provizija = provizija;
	}

	public BigDecimal getZaPlacanje() {
		return zaPlacanje;
	}

	public void setZaPlacanje(BigDecimal zaPlacanje) {
		this.zaPlacanje = zaPlacanje;
	}

	public Date getKrajnjiDatum() {
		return krajnjiDatum;
	}

	public void setKrajnjiDatum(Date krajnjiDatum) {
		this.krajnjiDatum = krajnjiDatum;
	}
}

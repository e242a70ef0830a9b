/*
 * Extends the general item row with consignment-settlement columns and a link to the settlement it
 * belongs to. It is stored in the same single table as its parent and told apart by its
 * discriminator value. getValues and getColumnNames supply the grid shown for such items as two
 * parallel arrays: each value appears under the header at the same index.
 */
package rs.evvinor.db.entity;

import java.sql.Date;

import javax.persistence.Column;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;

/**
 * An item of a consignment settlement, in table artikalopstidokument.
 */
@Entity
@DiscriminatorValue("Artikalobracunkonsignacije")
public class Artikalobracunkonsignacije extends Artikalopstidokument {

	private static final long serialVersionUID = 1L;

	@Column(name = "iddokumenta")
	private Integer idDokumenta;

	@Column(name = "provizija")
	private Double provizija;

	@Column(name = "storniranastavka")
	private Integer storniranaStavka;

	@Column(name = "vrstadoksakogsupreuzetestavke")
	private Integer vrstaDokSaKogSuPreuzeteStavke;

	@Column(name = "rbrojukljucu")
	private Integer rBrojUKljucu;

	@Column(name = "datum")
	private Date datum;

	/**
	 * The settlement is joined through column obracunkonsignacije to the settlement's iddok. This
	 * link is separate from the inherited key's iddok column, so the item's own document and its
	 * settlement are set independently.
	 */
	@ManyToOne
	@JoinColumn(name = "obracunkonsignacije", referencedColumnName = "iddok")
	private Obracunkonsignacije obracunkonsignacije;

	@Column(name = "ozndokumenta")
	private String oznDokumenta;

	@Column(name = "sifrakupca")
	private String sifraKupca;

	@Column(name = "vasasifra")
	private String vasaSifra;

	public Artikalobracunkonsignacije() {
	}

	/** The settlement's columns: the article, the sold quantity and price, the commission and the sale document. */
	@Override
	public Object[] getValues() {
		// The seven values line up index by index with getColumnNames, so a change to either array
		// must be mirrored in the other. The code comes from the inherited key, so it is null
		// while no key is set; a null commission or document mark is passed on as null.
		return new Object[] { getSifra(), getNaziv(), getJm(), getKolicina(), getCena(), provizija, oznDokumenta };
	}

	@Override
	public String[] getColumnNames() {
		// The headers follow getValues in order. The commission's header marks it as a percentage,
		// so the value is shown as stored, with no conversion here.
		return new String[] { "Šifra", "Naziv", "JM", "Količina", "Cena", "Provizija %", "Dokument" };
	}

	public Integer getIdDokumenta() {
		return idDokumenta;
	}

	public void setIdDokumenta(Integer idDokumenta) {
		this.idDokumenta = idDokumenta;
	}

	public Double getProvizija() {
		return provizija;
	}

	/**
	 * Because it takes a primitive double, this setter can never store null. The getter can still
	 * return null for a row loaded with an empty column.
	 */
	public void setProvizija(double provizija) {
		this.provizija = provizija;
	}

	public Integer getStorniranaStavka() {
		return storniranaStavka;
	}

	public void setStorniranaStavka(Integer storniranaStavka) {
		this.storniranaStavka = storniranaStavka;
	}

	public Integer getVrstaDokSaKogSuPreuzeteStavke() {
		return vrstaDokSaKogSuPreuzeteStavke;
	}

	public void setVrstaDokSaKogSuPreuzeteStavke(Integer vrstaDokSaKogSuPreuzeteStavke) {
		this.vrstaDokSaKogSuPreuzeteStavke = vrstaDokSaKogSuPreuzeteStavke;
	}

	public Integer getrBrojUKljucu() {
		return rBrojUKljucu;
	}

	public void setrBrojUKljucu(Integer rBrojUKljucu) {
		this.rBrojUKljucu = rBrojUKljucu;
	}

	public Date getDatum() {
		return datum;
	}

	public void setDatum(Date datum) {
		this.datum = datum;
	}

	public Obracunkonsignacije getObracunkonsignacije() {
		return obracunkonsignacije;
	}

	public void setObracunkonsignacije(Obracunkonsignacije obracunkonsignacije) {
		this.obracunkonsignacije = obracunkonsignacije;
	}

	public String getOznDokumenta() {
		return oznDokumenta;
	}

	public void setOznDokumenta(String oznDokumenta) {
		this.oznDokumenta = oznDokumenta;
	}

	public String getSifraKupca() {
		return sifraKupca;
	}

	public void setSifraKupca(String sifraKupca) {
		this.sifraKupca = sifraKupca;
	}

	public String getVasaSifra() {
		return vasaSifra;
	}

	public void setVasaSifra(String vasaSifra) {
		this.vasaSifra = vasaSifra;
	}
}

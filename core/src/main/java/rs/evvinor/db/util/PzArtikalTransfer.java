package rs.evvinor.db.util;

import rs.evvinor.db.PzEntity;
import rs.evvinor.db.entity.Artikalopstidokument;

/**
 * One row of a transfer between articles: the item that leaves (artod) and its pair that comes
 * in, with the price the receiving unit keeps its books by (sale price for units kept by sale
 * price, "PRODAJNA", else the purchase price).
 */
public class PzArtikalTransfer implements PzEntity {

	private static final long serialVersionUID = 1L;

	private final transient Artikalopstidokument _artod;
	private final String sifraSa;
	private final String nazivSa;
	private final String sifraNa;
	private final String nazivNa;
	private final Double kolicina;
	private final Double cena;

	public PzArtikalTransfer(Artikalopstidokument artod, String cvProdajna) {
		this._artod = artod;
		Artikalopstidokument par = artod.getArtikalopstidokument();
		this.sifraSa = artod.getId().getSfrProizvod();
		this.nazivSa = artod.getNaziv();
		this.sifraNa = par.getId().getSfrProizvod();
		this.nazivNa = par.getNaziv();
		this.kolicina = artod.getKolicina();
		if ("PRODAJNA".equals(cvProdajna)) {
			this.cena = artod.getProdCena() == null ? null : artod.getProdCena().doubleValue();
		} else {
			this.cena = artod.getCena();
		}
	}

	/** The item that leaves; getArtikalopstidokument() gives its pair. */
	public Artikalopstidokument getArtod() {
		return _artod;
	}

	public String getSifraSa() {
		return sifraSa;
	}

	public String getNazivSa() {
		return nazivSa;
	}

	public String getSifraNa() {
		return sifraNa;
	}

	public String getNazivNa() {
		return nazivNa;
	}

	public Double getKolicina() {
		return kolicina;
	}

	public Double getCena() {
		return cena;
	}
}

package rs.evvinor.db.entity;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;

/**
 * A service invoice of a work order, in table faktura.
 */
@Entity
@DiscriminatorValue("FAKTURA_SERVISA")
public class Fakturaservisa extends Faktura {

	private static final long serialVersionUID = 1L;


	public Fakturaservisa() {
	}



	/** Wholesale value of the items without tax (quantity times price). */
	public BigDecimal getIznosBezPorezaVeleprodaja(List<Artikalfaktura> stavke) {
		BigDecimal s = BigDecimal.ZERO;
		if (stavke != null) {
			for (Artikalfaktura a : stavke) {
				s = s.add(BigDecimal.valueOf((a.getKolicina() == null ? 0 : a.getKolicina()) * (a.getCena() == null ? 0 : a.getCena())));
			}
		}
		return s.setScale(2, java.math.RoundingMode.HALF_UP);
	}

	/** Wholesale value of the items with tax. */
	public BigDecimal getIznosSaPorezomVeleprodaja(List<Artikalfaktura> stavke) {
		BigDecimal s = BigDecimal.ZERO;
		if (stavke != null) {
			for (Artikalfaktura a : stavke) {
				double stopa = a.getArtikal() == null || a.getArtikal().getTarifnaGrupa("PDV") == null ? 0
						: a.getArtikal().getTarifnaGrupa("PDV").getStopa();
				s = s.add(BigDecimal.valueOf((a.getKolicina() == null ? 0 : a.getKolicina()) * (a.getCena() == null ? 0 : a.getCena()) * (1 + stopa / 100)));
			}
		}
		return s.setScale(2, java.math.RoundingMode.HALF_UP);
	}

	/** Services of the invoice without tax: the amount without tax less the items' value. */
	public BigDecimal getIznosUslugaBezPoreza() {
		BigDecimal b = getIznosBezPoreza() == null ? BigDecimal.ZERO : getIznosBezPoreza();
		return b.subtract(getIznosBezPorezaVeleprodaja(getArtikalfakturas()));
	}

	/** Services of the invoice with tax: the amount less the items' value with tax. */
	public BigDecimal getIznosUslugaSaPorezom() {
		BigDecimal b = getIznos() == null ? BigDecimal.ZERO : getIznos();
		return b.subtract(getIznosSaPorezomVeleprodaja(getArtikalfakturas()));
	}
}

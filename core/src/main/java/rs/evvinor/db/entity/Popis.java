package rs.evvinor.db.entity;

import java.math.BigDecimal;

import javax.persistence.Column;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;

import rs.evvinor.db.PzEntityManager;

/**
 * A stock count, in table opstidokument (dbl1..dbl3: shortage, surplus, value).
 */
@Entity
@DiscriminatorValue("POPIS")
public class Popis extends Opstidokument {

	private static final long serialVersionUID = 1L;

	@Column(name = "dbl1")
	private BigDecimal manjak;

	@Column(name = "dbl2")
	private BigDecimal visak;

	@Column(name = "dbl3")
	private BigDecimal vrednostPopisa;

	public Popis() {
	}

	public BigDecimal getManjak() {
		return manjak;
	}

	public void setManjak(BigDecimal manjak) {
		this.manjak = manjak;
	}

	public BigDecimal getVisak() {
		return visak;
	}

	public void setVisak(BigDecimal visak) {
		this.visak = visak;
	}

	public BigDecimal getVrednostPopisa() {
		return vrednostPopisa;
	}

	public void setVrednostPopisa(BigDecimal vrednostPopisa) {
		this.vrednostPopisa = vrednostPopisa;
	}

	/**
	 * The lines that came without a price (a count made from a list) take the quantity and sale
	 * price of the unit's stock as book quantity, book and counted price, and count in the totals,
	 * as a line added in the count does.
	 */
	@Override
	public void adjust() {
		if (getArtikalopstidokuments() == null || getRadnajedinica() == null) {
			return;
		}
		for (Artikalopstidokument a : getArtikalopstidokuments()) {
			if (a.getCenaSaPorezom() == null) {
				Stanje s = PzEntityManager.find(Stanje.class, new StanjePK(a.getId().getSfrProizvod(), getRadnajedinica()));
				double cena = s == null || s.getProdCena() == null ? 0 : s.getProdCena();
				a.setKolicinaBaza(s == null || s.getKolicina() == null ? 0 : s.getKolicina());
				a.setCenaBezPoreza(cena);
				a.setCenaSaPorezom(cena);
				a.setProdCena(BigDecimal.valueOf(cena));
				a.setProsNabCena(s == null ? null : s.getProsNabCena());
				double razlika = (a.getKolicina() == null ? 0 : a.getKolicina()) - a.getKolicinaBaza();
				if (razlika > 0) {
					visak = iznos(visak, razlika * cena);
				} else {
					manjak = iznos(manjak, -razlika * cena);
				}
				vrednostPopisa = iznos(vrednostPopisa, (a.getKolicina() == null ? 0 : a.getKolicina()) * cena);
			}
		}
	}

	private static BigDecimal iznos(BigDecimal zbir, double iznos) {
		return (zbir == null ? BigDecimal.ZERO : zbir).add(BigDecimal.valueOf(iznos).setScale(2, java.math.RoundingMode.HALF_UP));
	}
}

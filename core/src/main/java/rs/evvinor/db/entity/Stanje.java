package rs.evvinor.db.entity;

import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

import rs.evvinor.db.PzEntity;

/**
 * Stock of one product in one unit, table stanje: quantity on hand, quantity allocated to open
 * documents, and the quantity of the opening count (kolPop).
 */
@Entity
@Table(name = "stanje")
public class Stanje implements PzEntity {

	private static final long serialVersionUID = 1L;

	@EmbeddedId
	private StanjePK id;

	@Column(name = "kolicina")
	private Double kolicina;

	@Column(name = "alockolicina")
	private Double alocKolicina;

	@Column(name = "kolpop")
	private Double kolPop;

	public Stanje() {
	}

	public StanjePK getId() {
		return id;
	}

	public void setId(StanjePK id) {
		this.id = id;
	}

	public Double getKolicina() {
		return kolicina;
	}

	public void setKolicina(Double kolicina) {
		this.kolicina = kolicina;
	}

	public Double getAlocKolicina() {
		return alocKolicina;
	}

	public void setAlocKolicina(Double alocKolicina) {
		this.alocKolicina = alocKolicina;
	}

	public Double getKolPop() {
		return kolPop;
	}

	public void setKolPop(Double kolPop) {
		this.kolPop = kolPop;
	}
}

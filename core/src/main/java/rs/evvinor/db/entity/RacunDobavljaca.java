package rs.evvinor.db.entity;


import javax.persistence.Column;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;

/**
 * A supplier's bill, in table kalkulacija.
 */
@Entity
@DiscriminatorValue("RACUN_DOBAVLJACA")
public class RacunDobavljaca extends Kalkulacija {

	private static final long serialVersionUID = 1L;

	@Column(name = "porez")
	private String porez;

	public RacunDobavljaca() {
	}

	public String getPorez() {
		return porez;
	}

	public void setPorez(String porez) {
		this.porez = porez;
	}

	/** The columns of the list of expenses. */
	@Override
	public Object[] getValues() {
		return new Object[] { getOznDokumenta(), getDatum(), getKomitent() == null ? null : getKomitent().getNaziv(), getIznos(), porez, getPodTip() };
	}

	@Override
	public String[] getColumnNames() {
		return new String[] { "Broj fakture", "Datum fakture", "Dobavljač", "Iznos", "Porez", "Vrsta troška" };
	}
}

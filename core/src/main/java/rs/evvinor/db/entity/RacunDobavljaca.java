package rs.evvinor.db.entity;


import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;

/**
 * A supplier's bill, in table kalkulacija.
 */
@Entity
@DiscriminatorValue("RACUN_DOBAVLJACA")
public class RacunDobavljaca extends Kalkulacija {

	private static final long serialVersionUID = 1L;

	public RacunDobavljaca() {
	}

	/** The VAT category, kept in column pdv (getPdv), which the VAT reports read. */
	public String getPorez() {
		return getPdv();
	}

	public void setPorez(String porez) {
		setPdv(porez);
	}

	/** The columns of the list of expenses. */
	@Override
	public Object[] getValues() {
		return new Object[] { getOznDokumenta(), getDatFakture(), getKomitent() == null ? null : getKomitent().getNaziv(), getIznos(), getPdv(), getPodTip() };
	}

	@Override
	public String[] getColumnNames() {
		return new String[] { "Broj fakture", "Datum fakture", "Dobavljač", "Iznos", "Porez", "Vrsta troška" };
	}
}

package rs.evvinor.db.entity;


import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;

/**
 * An invoice of services, in table faktura.
 */
@Entity
@DiscriminatorValue("FAKTURA_USLUGA")
public class Fakturausluga extends Faktura {

	private static final long serialVersionUID = 1L;


	public Fakturausluga() {
	}



	/** The row of the services' invoices list, in the order of PzDokument.kColNames. */
	public Object[] getValues() {
		return new Object[] { getDatum(), getKomitent() == null ? null : getKomitent().getNaziv(), getOznDokumenta(), getTip(),
				null, getIznos(), getOpis(), getUserKraj() == null ? null : getUserKraj().getPzusername() };
	}
}

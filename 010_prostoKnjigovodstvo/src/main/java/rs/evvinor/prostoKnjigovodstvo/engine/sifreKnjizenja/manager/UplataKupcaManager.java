package rs.evvinor.prostoKnjigovodstvo.engine.sifreKnjizenja.manager;

import rs.evvinor.db.PzDokument;
import rs.evvinor.db.entity.Uplata;

/**
 * A customer's payment of an invoice (UplataKupca): the invoice's paid amount grows by it.
 */
public class UplataKupcaManager extends UplataManager {

	public UplataKupcaManager() {
	}

	public UplataKupcaManager(PzDokument faktura, Uplata uplata) {
		super(faktura, uplata);
	}
}

package rs.evvinor.prostoKnjigovodstvo.engine.sifreKnjizenja.manager;

import rs.evvinor.db.PzDokument;
import rs.evvinor.db.entity.Uplata;

/**
 * Takings paid by transfer for an invoice (UplataPazara, TIP virman): the invoice's paid amount
 * grows by the transfer.
 */
public class UplataPazaraManager extends UplataManager {

	public UplataPazaraManager() {
	}

	public UplataPazaraManager(PzDokument faktura, Uplata uplata) {
		super(faktura, uplata);
	}
}

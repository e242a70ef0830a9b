package rs.evvinor.db;

import javax.persistence.EntityManager;

import rs.evvinor.db.commons.PzBrojacRj;
import rs.evvinor.db.entity.Brojac;
import rs.evvinor.db.entity.Dokument;

/**
 * The numbers a document gets unless its caller chooses others: the next number of its type's
 * counter; no place yet in the journal, nor in the KEPU book unless it has one (0: the books give
 * it when they take the document in).
 */
public class PzDefaultDokumentCustomizer implements PzDokumentCustomizer {

	@Override
	public int getRBroj(PzDokument dokument, EntityManager em) throws Exception {
		Brojac brojac = PzBrojacRj.getBrojac(dokument, em);
		brojac.setrBroj(brojac.getrBroj() + 1);
		return brojac.getrBroj();
	}

	@Override
	public int getRbrDok(PzDokument dokument, EntityManager em) throws Exception {
		return 0;
	}

	@Override
	public int getRbrKepu(PzDokument dokument, EntityManager em) throws Exception {
		// a number the book's own entry was given stays
		Dokument row = dokument.getDokument();
		return row != null && row.getRbrKepu() != null ? row.getRbrKepu() : 0;
	}
}

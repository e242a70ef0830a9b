package rs.evvinor.db.commons;

import javax.persistence.EntityManager;

import rs.evvinor.db.PzDokument;
import rs.evvinor.db.entity.Brojac;

/**
 * The counters that number the documents, one per document type (table brojac); a missing
 * counter starts at 0.
 */
public class PzBrojacRj {

	/** The managed counter of the document's type; the caller moves it on. */
	public static Brojac getBrojac(PzDokument dokument, EntityManager em) {
		return getBrojac(dokument.getTip(), em);
	}

	public static Brojac getBrojac(String tip, EntityManager em) {
		Brojac brojac = em.find(Brojac.class, tip);
		if (brojac == null) {
			brojac = new Brojac();
			brojac.setTip(tip);
			brojac.setrBroj(0);
			em.persist(brojac);
		}
		return brojac;
	}
}

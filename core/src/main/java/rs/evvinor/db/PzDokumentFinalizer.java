package rs.evvinor.db;

import javax.persistence.EntityManager;

/**
 * A last step a part adds to the archiving of documents (registered through
 * PzApplication.getDokumentFinalizerRegistry()); the document manager runs it on each document it
 * archives that it applies to, in the archiving transaction; a row of table dokument made for an
 * archived document (new Dokument(document, ...)) runs it on itself.
 */
public interface PzDokumentFinalizer {

	boolean appliesTo(PzDokument dokument);

	void finalize(PzDokument dokument, EntityManager em) throws Exception;
}

package rs.evvinor.db;

import javax.persistence.EntityManager;

/**
 * Lets the caller of PzDokumentManager choose the numbers a document gets when it is saved or
 * archived: its number (rBroj), its place in the journal (rbrDok) and in the KEPU book (rbrKepu).
 */
public interface PzDokumentCustomizer {

	int getRBroj(PzDokument dokument, EntityManager em) throws Exception;

	int getRbrDok(PzDokument dokument, EntityManager em) throws Exception;

	int getRbrKepu(PzDokument dokument, EntityManager em) throws Exception;
}

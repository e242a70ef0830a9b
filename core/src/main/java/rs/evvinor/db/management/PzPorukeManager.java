package rs.evvinor.db.management;

import java.util.List;

import javax.persistence.EntityManager;

import rs.evvinor.db.PzDokument;
import rs.evvinor.db.PzEntityManager;

/**
 * The standard messages (table standardnaporuka) printed on documents, by the document type they
 * are kept for.
 */
public class PzPorukeManager {

	/** The texts of the messages kept for that type, in their order. */
	public static List<String> getPoruke(String tipDokumenta) {
		EntityManager em = PzEntityManager.getEm();
		try {
			return getPoruke(tipDokumenta, em);
		} finally {
			em.close();
		}
	}

	/** The texts of the messages kept for the document's type. */
	public static List<String> getPoruke(PzDokument dokument, EntityManager em) {
		return getPoruke(dokument.getTip(), em);
	}

	private static List<String> getPoruke(String tipDokumenta, EntityManager em) {
		return em.createQuery("SELECT s.sadrzaj FROM Standardnaporuka s WHERE s.tipDokumenta = :tip ORDER BY s.oznPoruka",
				String.class).setParameter("tip", tipDokumenta).getResultList();
	}
}

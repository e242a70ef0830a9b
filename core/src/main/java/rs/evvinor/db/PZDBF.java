package rs.evvinor.db;

import java.util.List;

import javax.persistence.EntityManager;

import rs.evvinor.db.entity.Pzuser;
import rs.evvinor.globals.TipDokumentConfig;

/**
 * The lists of documents the dialogs open with (a user's documents in preparation...).
 */
public class PZDBF {

	/**
	 * The user's documents of that type with those archive and reversal marks (0, 0: in
	 * preparation), newest first. entityName names their entity class (e.g. "Kalkulacija"); where
	 * it names none, the type decides.
	 */
	public static List<PzEntity> getDokumenti(Pzuser user, String entityName, int arhiviran, int storno, String tip) {
		String entity = entityClass(entityName, tip).getSimpleName();
		EntityManager em = PzEntityManager.getEm();
		try {
			return em.createQuery("SELECT d FROM " + entity + " d WHERE d.tip = :tip AND d.arhiviran = :arhiviran"
					+ " AND d.storno = :storno AND d.userPoc = :user ORDER BY d.idDok DESC")
					.setParameter("tip", tip).setParameter("arhiviran", (short) arhiviran).setParameter("storno", storno)
					.setParameter("user", user).getResultList();
		} finally {
			em.close();
		}
	}

	private static Class<?> entityClass(String entityName, String tip) {
		if (entityName != null && !entityName.isEmpty()) {
			try {
				return Class.forName("rs.evvinor.db.entity." + Character.toUpperCase(entityName.charAt(0))
						+ entityName.substring(1).toLowerCase());
			} catch (ClassNotFoundException e) {
				// not an entity's name: the type decides
			}
		}
		if (tip.startsWith("OBRACUN")) {
			try {
				return Class.forName("rs.evvinor.db.entity.Obracunkonsignacije");
			} catch (ClassNotFoundException e) {
				throw new IllegalArgumentException(tip, e);
			}
		}
		return TipDokumentConfig.getClassByValue(tip);
	}
}

package rs.evvinor.db.commons;

import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.FlushModeType;

import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.entity.Id_gen;

/**
 * The program's id counters, kept by name in table id_gen (DOKUMENT_ID, LISTA_ID...).
 */
public class PzIdGen {

	/**
	 * Moves the counter of that name on by step (a missing counter starts at 0) and returns its
	 * row; step 0 gives the value last handed out. In a transaction of its own.
	 */
	public static Id_gen getNextId(String name, int step) {
		EntityManager em = PzEntityManager.getEm();
		try {
			em.getTransaction().begin();
			Id_gen id = getNextId(name, step, em);
			em.getTransaction().commit();
			return id;
		} finally {
			if (em.getTransaction().isActive()) {
				em.getTransaction().rollback();
			}
			em.close();
		}
	}

	/** As getNextId(name, step), in the caller's transaction. */
	public static Id_gen getNextId(String name, int step, EntityManager em) {
		Id_gen id = em.find(Id_gen.class, name);
		if (id == null) {
			id = new Id_gen();
			id.setIdName(name);
			id.setIdVal(step);
			em.persist(id);
		} else {
			// an entity's table generator (Lista's) moves the row on in the database, past this copy
			List<?> stored = em.createNativeQuery("SELECT idval FROM id_gen WHERE idname = ?1").setParameter(1, name)
					.setFlushMode(FlushModeType.COMMIT).getResultList();
			id.setIdVal(Math.max(id.getIdVal(), stored.isEmpty() ? 0 : ((Number) stored.get(0)).intValue()) + step);
		}
		return id;
	}
}

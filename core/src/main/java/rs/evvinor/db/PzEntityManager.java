package rs.evvinor.db;

import java.util.List;

import javax.persistence.EntityManager;

/**
 * Short forms of the queries the dialogs run; each opens its own EntityManager.
 */
public class PzEntityManager {

	/** A new EntityManager; the caller closes it. */
	public static EntityManager getEm() {
		return PzEntityManagerFactory.getInstance().createEm();
	}

	public static List getList(String jpql) {
		EntityManager em = getEm();
		try {
			return em.createQuery(jpql).getResultList();
		} finally {
			em.close();
		}
	}

	public static List select(String jpql) {
		return getList(jpql);
	}

	public static List<PzEntity> selectAll(Class<? extends PzEntity> entityClass) {
		return getList("SELECT e FROM " + entityClass.getSimpleName() + " e");
	}

	public static <T> T find(Class<T> entityClass, Object id) {
		EntityManager em = getEm();
		try {
			return em.find(entityClass, id);
		} finally {
			em.close();
		}
	}
}

package rs.evvinor.db;

import java.util.List;
import java.util.Vector;

import javax.persistence.EntityManager;

/**
 * Short forms of the queries the dialogs run; each opens its own EntityManager.
 */
public class PzEntityManager {

	/** Archiving a reversal (PzDokumentManager.arhivirajStorno): the items leave the stock as it is. */
	public static final int KOLICINE_NEPROMENJENE = 0;
	/** ... the items' quantities are taken off the stock of the document's unit. */
	public static final int KOLICINE_UMANJENJE = 1;
	/** ... the items' quantities are added to the stock of the document's unit. */
	public static final int KOLICINE_UVECANJE = 2;
	/** The change goes to the quantity on hand (Stanje.kolicina). */
	public static final int KOLICINA_UKUPNA = 0;
	/** The change goes to the quantity reserved by documents in preparation (Stanje.alocKolicina). */
	public static final int KOLICINA_ALOCIRANA = 1;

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

	@SuppressWarnings("unchecked")
	public static <T> Vector<T> select(String jpql) {
		return new Vector<T>(getList(jpql));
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

	/** Through the caller's EntityManager. */
	public static <T> T find(Class<T> entityClass, Object id, EntityManager em) {
		return em.find(entityClass, id);
	}

	public static <T> T findEntity(Class<T> entityClass, Object id) {
		return find(entityClass, id);
	}

	/** Adds the row in a transaction of its own. */
	public static void insert(Object entity) {
		EntityManager em = getEm();
		try {
			em.getTransaction().begin();
			em.persist(entity);
			em.getTransaction().commit();
		} finally {
			close(em);
		}
	}

	/** Writes the entity's changes in a transaction of its own; returns the stored state. */
	public static <T> T update(T entity) {
		EntityManager em = getEm();
		try {
			em.getTransaction().begin();
			T merged = em.merge(entity);
			em.getTransaction().commit();
			return merged;
		} finally {
			close(em);
		}
	}

	/** Writes the entity's changes through the caller's EntityManager, in its transaction. */
	public static <T> T update(T entity, EntityManager em) {
		return em.merge(entity);
	}

	/** Deletes the row of that key, where there is one, in a transaction of its own. */
	public static void delete(Class<?> entityClass, Object id) {
		EntityManager em = getEm();
		try {
			em.getTransaction().begin();
			Object entity = em.find(entityClass, id);
			if (entity != null) {
				em.remove(entity);
			}
			em.getTransaction().commit();
		} finally {
			close(em);
		}
	}

	private static void close(EntityManager em) {
		if (em.getTransaction().isActive()) {
			em.getTransaction().rollback();
		}
		em.close();
	}
}

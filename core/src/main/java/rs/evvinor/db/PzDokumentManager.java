package rs.evvinor.db;

import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;
import java.util.Collection;

import javax.persistence.EntityManager;

import org.apache.commons.beanutils.PropertyUtils;

import rs.evvinor.core.PzApplication;
import rs.evvinor.db.commons.PzIdGen;
import rs.evvinor.db.entity.Dokument;
import rs.evvinor.db.entity.Dtaksa;
import rs.evvinor.db.entity.Pzuser;
import rs.evvinor.db.entity.Radnajedinica;
import rs.evvinor.db.entity.Stanje;
import rs.evvinor.db.entity.StanjePK;
import rs.evvinor.exceptions.PzInfoException;
import rs.evvinor.globals.TipDokumentConfig;
import rs.evvinor.util.PzDateUtility;

/**
 * Saves, archives and deletes documents. Saving gives a new document its id (counter
 * DOKUMENT_ID) and its users; archiving also gives it its number, recomputes items and taxes,
 * marks it archived, builds its mark, refreshes its row in table dokument and runs the parts'
 * finalizers, writes its tax rows' copies in table dtaksa, and with its items also writes their
 * rows in table artikaldokument; archiving a reversal first moves the stock by its items. The forms
 * without an EntityManager run in a transaction of their own, the others in the caller's.
 */
public class PzDokumentManager {

	public static final String DOKUMENT_ID = "DOKUMENT_ID";
	private static final PzDokumentManager instance = new PzDokumentManager();

	public static PzDokumentManager getInstance() {
		return instance;
	}

	public void snimiDokument(PzDokument dokument, boolean azuriranjeStavki, PzDokumentCustomizer customizer) throws Exception {
		EntityManager em = PzEntityManager.getEm();
		try {
			em.getTransaction().begin();
			snimiDokument(dokument, azuriranjeStavki, customizer, em);
			em.getTransaction().commit();
		} finally {
			close(em);
		}
	}

	/** Saves the document in preparation (not archived): users, id, items, its dokument row. */
	public void snimiDokument(PzDokument dokument, boolean azuriranjeStavki, PzDokumentCustomizer customizer, EntityManager em)
			throws Exception {
		checkDozvola(dokument, "DOK_SNIMANJE", "snimanje");
		prepare(dokument, em);
		if (dokument.getArhiviran() == null) {
			dokument.setArhiviran((short) 0);
		}
		if (azuriranjeStavki) {
			dokument.adjust();
		}
		if (!(dokument instanceof Dokument)) {
			dokument.updateDokument(azuriranjeStavki);
		}
		store(dokument, em);
	}

	public void arhivirajDokument(PzDokument dokument, boolean azuriranjeStavki, PzDokumentCustomizer customizer) throws Exception {
		EntityManager em = PzEntityManager.getEm();
		try {
			em.getTransaction().begin();
			arhivirajDokument(dokument, azuriranjeStavki, customizer, em);
			em.getTransaction().commit();
		} finally {
			close(em);
		}
	}

	/**
	 * Archives the document. Order matters: users, id, number, items, archive mark, taxes, the
	 * dokument row, journal and KEPU places, the mark, the finalizers, then the merge.
	 */
	public void arhivirajDokument(PzDokument dokument, boolean azuriranjeStavki, PzDokumentCustomizer customizer, EntityManager em)
			throws Exception {
		checkDozvola(dokument, "DOK_ARHIVIRANJE", "arhiviranje");
		if (customizer == null) {
			customizer = new PzDefaultDokumentCustomizer();
		}
		prepare(dokument, em);
		dokument.setrBroj(customizer.getRBroj(dokument, em));
		if (azuriranjeStavki) {
			dokument.adjust();
		}
		dokument.setArhiviran((short) 1);
		dokument.setDatArh(PzDateUtility.getCurrentDate());
		if (azuriranjeStavki) {
			dokument.addTaksas();
		}
		if (!(dokument instanceof Dokument)) {
			dokument.updateDokument(azuriranjeStavki);
		}
		int rbrDok = customizer.getRbrDok(dokument, em);
		dokument.setRbrDok(rbrDok);
		Dokument row = dokument.getDokument();
		if (row != null) {
			row.setRbrKepu(customizer.getRbrKepu(dokument, em));
		}
		if (dokument.getOznDokumenta() == null || dokument.getOznDokumenta().isEmpty()) {
			dokument.formirajOznaku();
		}
		if (row != null && row != dokument) {
			row.setOznDokumenta(dokument.getOznDokumenta());
			row.setArhiviran((short) 1);
			row.setRbrDok(rbrDok);
		}
		for (PzDokumentFinalizer finalizer : PzApplication.getApplication().getDokumentFinalizerRegistry().getElements()) {
			if (finalizer.appliesTo(dokument)) {
				finalizer.finalize(dokument, em);
			}
		}
		store(dokument, em);
		if (azuriranjeStavki) {
			writeArtikalDokument(dokument, em);
		}
		writeDtaksa(dokument, em);
	}

	public void arhivirajStorno(PzDokument dokument, int kolicine, int kolicina, boolean azuriranjeStavki,
			PzDokumentCustomizer customizer) throws Exception {
		EntityManager em = PzEntityManager.getEm();
		try {
			em.getTransaction().begin();
			arhivirajStorno(dokument, kolicine, kolicina, azuriranjeStavki, customizer, em);
			em.getTransaction().commit();
		} finally {
			close(em);
		}
	}

	/**
	 * Archives a reversal. kolicine says how its items move the stock of the document's unit
	 * (PzEntityManager.KOLICINE_NEPROMENJENE, KOLICINE_UMANJENJE, KOLICINE_UVECANJE), kolicina which
	 * quantity (KOLICINA_UKUPNA: on hand, KOLICINA_ALOCIRANA: reserved).
	 */
	public void arhivirajStorno(PzDokument dokument, int kolicine, int kolicina, boolean azuriranjeStavki,
			PzDokumentCustomizer customizer, EntityManager em) throws Exception {
		Object original = PropertyUtils.isReadable(dokument, "original") ? PropertyUtils.getProperty(dokument, "original") : null;
		if (original instanceof PzDokument && dokument.getIdDok() != null
				&& dokument.getIdDok().equals(((PzDokument) original).getIdDok())) {
			// a reversal made as a copy of its original (same id) is a document of its own: a new
			// id for it and its items, its own row in table dokument, marked as a reversal
			dokument.setIdDok(null);
			if (PropertyUtils.isWriteable(dokument, "dokument")) {
				PropertyUtils.setProperty(dokument, "dokument", null);
			}
			if (PropertyUtils.isWriteable(dokument, "storno")) {
				PropertyUtils.setProperty(dokument, "storno", 1);
			}

			dropInheritedItems(dokument);
		}
		if (kolicine != PzEntityManager.KOLICINE_NEPROMENJENE) {
			double sign = kolicine == PzEntityManager.KOLICINE_UMANJENJE ? -1 : 1;
			Radnajedinica rj = dokument.getRadnajedinica();
			for (PzArtikalDokument item : dokument.getArtikalDocuments()) {
				StanjePK pk = new StanjePK(item.getId().getSfrProizvod(), rj);
				Stanje stanje = em.find(Stanje.class, pk);
				double value = sign * (item.getKolicina() == null ? 0 : item.getKolicina());
				if (stanje == null) {
					stanje = new Stanje();
					stanje.setId(pk);
					stanje.setKolicina(0.0);
					stanje.setAlocKolicina(0.0);
					em.persist(stanje);
				}
				if (kolicina == PzEntityManager.KOLICINA_ALOCIRANA) {
					stanje.setAlocKolicina(nz(stanje.getAlocKolicina()) + value);
				} else {
					stanje.setKolicina(nz(stanje.getKolicina()) + value);
				}
			}
		}
		arhivirajDokument(dokument, azuriranjeStavki, customizer, em);
	}

	public void deleteDokument(PzDokument dokument, PzDokumentCustomizer customizer) throws Exception {
		EntityManager em = PzEntityManager.getEm();
		try {
			em.getTransaction().begin();
			deleteDokument(dokument, customizer, em);
			em.getTransaction().commit();
		} finally {
			close(em);
		}
	}

	/** Deletes the document (in preparation) with its items, tax rows and its row in table dokument. */
	public void deleteDokument(PzDokument dokument, PzDokumentCustomizer customizer, EntityManager em) throws Exception {
		checkDozvola(dokument, "DOK_BRISANJE", "brisanje");
		PzDokument managed = em.find(dokument.getClass(), dokument.getIdDok());
		if (managed == null) {
			return;
		}
		for (PropertyDescriptor pd : PropertyUtils.getPropertyDescriptors(managed)) {
			Method read = pd.getReadMethod();
			Class<?> type = read == null ? Object.class : PzEntityUtil.elementType(read);
			if (!Collection.class.isAssignableFrom(pd.getPropertyType())
					|| !(PzArtikalDokument.class.isAssignableFrom(type) || PzTaksaDokument.class.isAssignableFrom(type))) {
				continue;
			}
			Collection<?> items = (Collection<?>) read.invoke(managed);
			if (items != null) {
				for (Object item : items) {
					if (em.contains(item)) {
						em.remove(item);
					}
				}
			}
		}
		Dokument row = managed.getDokument();
		em.remove(managed);
		if (row != null && row != managed && em.contains(row)) {
			em.remove(row);
		}
	}

	/**
	 * Refuses the work with a message unless the logged user is a manager or holds that permission
	 * (DOK_SNIMANJE, DOK_ARHIVIRANJE, DOK_BRISANJE) for the document's type.
	 */
	private static void checkDozvola(PzDokument dokument, String tip, String posao) throws PzInfoException {
		Pzuser user = PzApplication.getApplication().getSession().getLoggedUser();
		if (user != null && !user.isManager() && user.getDozvola(tip, String.valueOf(dokument.getTip())) == null) {
			throw new PzInfoException("Nemate dozvolu za " + posao + " dokumenta: "
					+ TipDokumentConfig.getNameByValue(dokument.getTip(), null));
		}
	}

	/**
	 * The archived document's items that have a row in the stock journal (table artikaldokument),
	 * in place of the rows an earlier archive of the document wrote there.
	 */
	private void writeArtikalDokument(PzDokument dokument, EntityManager em) {
		em.createNativeQuery("DELETE FROM artikaldokument WHERE iddok = ?1").setParameter(1, dokument.getIdDok()).executeUpdate();
		for (PzArtikalDokument item : dokument.getArtikalDocuments()) {
			Object[] v = item.getArtikalDokumentValues();
			if (v == null) {
				continue;
			}
			javax.persistence.Query q = em.createNativeQuery("INSERT INTO artikaldokument (iddok, sfrproizvod, rbroj, naziv, "
					+ "bliziopis, jm, kolicina, cena, vrsta, prodcena, prosnabcena, vrednost) VALUES (?1, ?2, ?3, CAST(?4 AS varchar), "
					+ "CAST(?5 AS varchar), CAST(?6 AS varchar), CAST(?7 AS double precision), CAST(?8 AS double precision), ?9, "
					+ "CAST(?10 AS numeric), CAST(?11 AS numeric), CAST(?12 AS numeric))");
			q.setParameter(1, dokument.getIdDok());
			q.setParameter(2, item.getId().getSfrProizvod());
			for (int i = 0; i < v.length; i++) {
				q.setParameter(i + 3, v[i]);
			}
			q.executeUpdate();
		}
	}

	/**
	 * The archived document's tax rows copied to its row in table dokument (table dtaksa, which the
	 * VAT books read), with or without updating its items.
	 */
	private void writeDtaksa(PzDokument dokument, EntityManager em) throws Exception {
		Dokument row = dokument.getDokument();
		if (row == null || row == dokument) {
			return;
		}
		em.createNativeQuery("DELETE FROM dtaksa WHERE iddok = ?1").setParameter(1, dokument.getIdDok()).executeUpdate();
		for (PropertyDescriptor pd : PropertyUtils.getPropertyDescriptors(dokument)) {
			Method read = pd.getReadMethod();
			if (read == null || !Collection.class.isAssignableFrom(pd.getPropertyType())
					|| !PzTaksaDokument.class.isAssignableFrom(PzEntityUtil.elementType(read))) {
				continue;
			}
			Collection<?> takse = (Collection<?>) read.invoke(dokument);
			if (takse != null) {
				for (Object taksa : takse) {
					if (((PzTaksaDokument) taksa).getTarifnagrupa() != null) {
						em.merge(new Dtaksa((PzTaksaDokument) taksa, row));
					}
				}
			}
		}
	}

	/** Users, and an id for a new document, handed on to its items. */
	private void prepare(PzDokument dokument, EntityManager em) throws Exception {
		Pzuser user = PzApplication.getApplication().getSession().getLoggedUser();
		if (user != null) {
			user = em.find(Pzuser.class, user.getPzusername());
			if (!(dokument instanceof Dokument)) {
				if (dokument.getUserPoc() == null) {
					dokument.setUserPoc(user);
				}
				dokument.setUserKraj(user);
			}
		}
		if (dokument.getIdDok() == null || dokument.getIdDok() == 0) {
			dokument.setIdDok(PzIdGen.getNextId(DOKUMENT_ID, 1, em).getIdVal());
		}
		setItemsIdDok(dokument);
	}

	/**
	 * A copy read from the database holds all its original's rows in the item list it inherits (of a
	 * more general kind) too; its items are those of the list of its kind, which the caller chose, so
	 * the inherited list is emptied.
	 */
	private void dropInheritedItems(PzDokument dokument) throws Exception {
		java.util.Map<Class<?>, Method> lists = new java.util.HashMap<Class<?>, Method>();
		for (PropertyDescriptor pd : PropertyUtils.getPropertyDescriptors(dokument)) {
			Method read = pd.getReadMethod();
			if (read != null && pd.getWriteMethod() != null && Collection.class.isAssignableFrom(pd.getPropertyType())
					&& PzArtikalDokument.class.isAssignableFrom(PzEntityUtil.elementType(read))) {
				lists.put(PzEntityUtil.elementType(read), pd.getWriteMethod());
			}
		}
		for (Class<?> kind : lists.keySet()) {
			if (lists.keySet().stream().anyMatch(other -> other != kind && kind.isAssignableFrom(other))) {
				lists.get(kind).invoke(dokument, new java.util.ArrayList<Object>());
			}
		}
	}

	/** Gives each item of the document's lists (keys with an idDok) the document's id; a tax row without a key gets one. */
	private void setItemsIdDok(PzDokument dokument) throws Exception {
		for (PropertyDescriptor pd : PropertyUtils.getPropertyDescriptors(dokument)) {
			Method read = pd.getReadMethod();
			if (read == null || !Collection.class.isAssignableFrom(pd.getPropertyType())
					|| PzDokument.class.isAssignableFrom(PzEntityUtil.elementType(read))) {
				continue;
			}
			Collection<?> items = (Collection<?>) read.invoke(dokument);
			if (items == null) {
				continue;
			}
			for (Object item : items) {
				Object id = PropertyUtils.isReadable(item, "id") ? PropertyUtils.getProperty(item, "id") : null;
				if (id != null) {
					PzEntityUtil.setValue(id, "idDok", dokument.getIdDok());
				} else if (item instanceof PzTaksaDokument && ((PzTaksaDokument) item).getTarifnagrupa() != null) {
					// a row of a tax table has no key yet: its tax group's and the document's
					PzTaksaDokument taksa = (PzTaksaDokument) item;
					taksa.setId(taksa.getTarifnagrupa().getOznTarGr(), dokument.getIdDok(), taksa.getTip());
				}
			}
		}
	}

	/**
	 * A new document is persisted, so that the caller's instance is the managed one and its later
	 * changes in the same transaction are written too; one already stored is merged.
	 */
	private void store(PzDokument dokument, EntityManager em) {
		Dokument row = dokument.getDokument();
		if (!em.contains(dokument) && em.find(dokument.getClass(), dokument.getIdDok()) == null) {
			em.persist(dokument);
		} else {
			em.merge(dokument);
		}
		if (row != null && row != dokument) {
			em.merge(row);
		}
	}

	private static double nz(Double value) {
		return value == null ? 0 : value;
	}

	private static void close(EntityManager em) {
		if (em.getTransaction().isActive()) {
			em.getTransaction().rollback();
		}
		em.close();
	}
}

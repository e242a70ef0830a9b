/*
 * Collects the static database operations behind the list screens. They read the logged-in user's
 * non-archived Lista rows, create or edit a Lista, and fill a list with Artikallista rows copied
 * from Stanjeartikal query results. They also run bulk updates and deletes on items, merge or
 * delete whole lists, and archive a list. Most operations run in a SwingWorker: doInBackground
 * begins a transaction and runs JPQL or native statements, rolling back and reporting through
 * PzMysqlExceptionHandler on failure, while done, on the event thread, hides the PzWorkerDialog
 * status and reloads the calling dialog or table. Many workers use the EntityManager passed in by
 * the caller, so that manager is used from the worker thread while the task runs; loadTable,
 * updateKolicina and arhivirajListe insert or write through a manager they open themselves. Items
 * are keyed by list id plus rBroj, a running number taken from the list's counter.
 */
package rs.evvinor.liste;

import java.sql.Date;
import java.util.ArrayList;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.Query;
import javax.swing.JOptionPane;
import javax.swing.SwingWorker;

import org.eclipse.persistence.queries.ScrollableCursor;

import rs.evvinor.db.PzEntity;
import rs.evvinor.db.PzEntityManagerFactory;
import rs.evvinor.db.commons.PzIdGen;
import rs.evvinor.db.commons.PzParameter;
import rs.evvinor.db.entity.Artikallista;
import rs.evvinor.db.entity.ArtikallistaPK;
import rs.evvinor.db.entity.Brojac;
import rs.evvinor.db.entity.Komitent;
import rs.evvinor.db.entity.Lista;
import rs.evvinor.db.entity.Pzuser;
import rs.evvinor.db.entity.Radnajedinica;
import rs.evvinor.db.entity.Stanjeartikal;
import rs.evvinor.liste.gui.PzDialogIzradaListe;
import rs.evvinor.liste.gui.PzDialogListe;
import rs.evvinor.liste.gui.izrada.Arhiviranje;
import rs.evvinor.swing.PzTable;
import rs.evvinor.swing.PzWorkerDialog;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;

/**
 * Holds no instance state; every member is static and each method works only on the managers,
 * entities and dialogs it is given.
 */
public class DBManager {
	
	/**
	 * Selector values for izbor: brisiCeneIliKolicine tests only for BRISANJE_KOLICINA and treats
	 * any other value as cena, and brisiNaziveIliSifre tests only for BRISANJE_NAZIVA and treats
	 * any other value as sfrProizvod.
	 */
	public static final int BRISANJE_KOLICINA = 1;
	public static final int BRISANJE_CENA = 2;
	public static final int BRISANJE_NAZIVA = 3;
	public static final int BRISANJE_SIFARA = 4;

	/**
	 * Returns only lists whose pzuser is the session's logged-in user and whose arhiviran flag is
	 * 0, so archived lists drop out; spojiListe and brisiListe call it from done to refill their
	 * table.
	 */
	public static List<Lista> getListe(EntityManager em) {
		Pzuser user = PzExtensionLoader.getInstance().getApplication().getSession().getLoggedUser();
		Query q = em.createQuery("SELECT l FROM Lista l WHERE l.pzuser = :user AND l.arhiviran=0");
		q.setParameter("user", user);
		return q.getResultList();
	}

	/**
	 * When update is false the lista argument is not used and a new Lista is built and inserted;
	 * when true the given lista is edited and merged. The transaction is begun here and committed
	 * only on success, so if a step throws, the exception reaches the caller while that
	 * transaction is still active.
	 */
	public static void insertOrUpdateLista(Lista lista, EntityManager em, PzTable table, boolean update, String tip,
			String naziv, String komentar, Komitent komitent) throws Exception {
		em.getTransaction().begin();
		if (!update) {
			lista = new Lista();
			lista.setIdLista(PzIdGen.getNextId("LISTA_ID", 1, em).getIdVal());
			lista.setArhiviran(0);
			// Converts the current time in milliseconds into a java.sql.Date, so the stored date
			// is today.
			lista.setDatum(new Date(new java.util.Date().getTime()));
			lista.setNaslov(naziv);
			lista.setKomentar(komentar);
			// The user is looked up through em by username so the new Lista references a Pzuser
			// from this persistence context.
			lista.setPzuser(em.find(Pzuser.class, PzExtensionLoader.getLoggedUser().getPzusername()));
			lista.setKomitent(komitent);
			lista.setTip(tip);
			lista.setIdLista(PzIdGen.getNextId("LISTA_ID", 0, em).getIdVal());
			table.insert(lista, em);
			// table.commitInsert runs only after the database commit has succeeded; if commit
			// throws, the table is not told to keep the row.
			em.getTransaction().commit();
			table.commitInsert();
		} else {
			lista.setNaslov(naziv);
			lista.setKomentar(komentar);
			lista.setTip(tip);
			lista.setKomitent(komitent);
			// merge copies the edited fields into em, and the table row is refreshed only after
			// the commit succeeds.
			em.merge(lista);
			em.getTransaction().commit();
			table.updateSelectedEntityGUI(lista);
		}

	}

	/**
	 * Concatenates the list id into the JPQL and picks the ORDER BY from parameter
	 * SORT_NARUDZBENICE, default "sifra": "sifra" sorts by a.sfrProizvod, any other value by
	 * a.naziv. Example: id 42 with the default gives "... WHERE a.id.idLista=42 ORDER BY
	 * a.sfrProizvod".
	 */
	public static List<Artikallista> getArtikals(EntityManager em, Lista lista) {
		String sort = PzParameter.getParameterValue("SORT_NARUDZBENICE", "sifra");
		String upit = new StringBuilder("SELECT a FROM Artikallista a WHERE a.id.idLista=")
				.append(lista.getIdLista()).append(" ORDER BY %sort%").toString();
		if (sort.equals("sifra")) {
			upit = upit.replace("%sort%", "a.sfrProizvod");
		} else {
			upit = upit.replace("%sort%", "a.naziv");
		}
		Query q = em.createQuery(upit);
		return q.getResultList();
	}

	/**
	 * Same query as getArtikals, except that "sifra" sorts by rBroj, the order items were added,
	 * and the result is an EclipseLink ScrollableCursor rather than a list. The caller owns the
	 * returned cursor and has to close it.
	 */
	public static ScrollableCursor getArtikalsCursor(EntityManager em, Lista lista) {
		String sort = PzParameter.getParameterValue("SORT_NARUDZBENICE", "sifra");
		String upit = new StringBuilder("SELECT a FROM Artikallista a WHERE a.id.idLista=")
				.append(lista.getIdLista()).append(" ORDER BY %sort%").toString();
		if (sort.equals("sifra")) {
			upit = upit.replace("%sort%", "a.id.rBroj");
		} else {
			upit = upit.replace("%sort%", "a.naziv");
		}
		Query q = em.createQuery(upit);
		// With the scrollable-cursor hint, getSingleResult returns the cursor itself, and rows are
		// fetched 256 at a time as it advances; read-only keeps the returned entities out of
		// change tracking.
		q.setHint("eclipselink.cursor.scrollable", "True");
		q.setHint("eclipselink.read-only", "True");
		q.setHint("eclipselink.jdbc.fetch-size", "256");
		// the rows as the database holds them after the native updates (quantities, prices)
		q.setHint("eclipselink.refresh", "True");
		return (ScrollableCursor) q.getSingleResult();
	}

	/**
	 * Copies each Stanjeartikal matched by query into a new Artikallista of list l on a background
	 * thread. query has to begin with "SELECT a" and select Stanjeartikal entities, because
	 * getBrojPogodaka rewrites that prefix into a count and the loop casts every row. Counting and
	 * reading go through emGlavni, inserts through emTemp, which finally closes.
	 */
	public static void loadTable(String query, EntityManager emGlavni, PzDialogIzradaListe dlg, Lista l) {
		SwingWorker<Object, Integer> task = new SwingWorker<Object, Integer>() {
			@Override
			protected Object doInBackground() throws Exception {
				EntityManager emTemp = PzExtensionLoader.getInstance().getApplication().getEmf().createEm();
				ScrollableCursor cursor = null;
				try {
					// Above 5000 matches the user is asked to confirm; any answer but Yes returns
					// with nothing inserted, and done still runs and reloads the table.
					if (getBrojPogodaka(query, emGlavni) > 5000) {
						if (JOptionPane.showConfirmDialog(dlg, 
								"Rezultat pretrage sadrži suviše mnogo pogodaka (>5000). "
								+ "Sastavljanje listi sa velikim brojem stavki moze da dovede do usporavanja rada sistema. "
								+ "Da li ste sigurni da želite da nastavite?", "Suviše mnogo pogodaka",
								JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
							return null;
						}
					}
					Query q = emGlavni.createQuery(query);
					q.setHint("eclipselink.read-only", "True");
					q.setHint("eclipselink.cursor.scrollable", "True");
					q.setHint("eclipselink.jdbc.fetch-size", "256");
					// Streams the matches instead of loading them all at once.
					cursor = (ScrollableCursor) q.getSingleResult();

					emTemp.getTransaction().begin();
					// The list is loaded into emTemp so that its counter change is written in the
					// same transaction as the new items.
					Lista lista = emTemp.find(Lista.class, l.getIdLista());
					int i = 0;
					while (cursor.hasNext()) {
						Stanjeartikal a = (Stanjeartikal) cursor.next();
						Artikallista al = new Artikallista();
						// Each item's rBroj is the counter after the increment, kept in both the
						// managed copy and the caller's l so later additions continue the
						// sequence. Example: counter 7 and three matches give rBroj 8, 9 and 10,
						// and both copies end at 10.
						lista.setCounter(lista.getCounter() + 1);
						l.setCounter(lista.getCounter());
						al.setId(new ArtikallistaPK(lista.getIdLista(), lista.getCounter()));
						al.setSfrProizvod(a.getId().getSfrProizvod());
						al.setNaziv(a.getNaziv());
						al.setBliziOpis(a.getBliziOpis());
						al.setDobSifra(a.getDobSifra());
						al.setDuzina(a.getDuzina());
						al.setFi(a.getFi());
						al.setJm(a.getJedMere());
						al.setNazivDobavljac(a.getNazivDobavljac());
						al.setNazivModel(a.getNazivModela());
						al.setNazivProizvodjac(a.getNazivProizvodjac());
						al.setNazivRobGr(a.getNazivRobGr());
						al.setNivo(a.getNivo());
						al.setOpis(a.getOpis());
						al.setOznModel(a.getOznModel());
						al.setOznRobGr(a.getOznRobGr());
						al.setPaleta(a.getPaleta());
						al.setPrSifra(a.getPrSifra());
						al.setSfrDobavljac(a.getSfrDobavljac());
						al.setSfrProizvodjac(a.getSfrProizvodjac());
						al.setSirina(a.getSirina());
						al.setStalaza(a.getStalaza());
						al.setStokMax(a.getStokMax());
						al.setStokMin(a.getStokMin());
						al.setTezina(a.getTezina());
						al.setVisina(a.getVisina());
						emTemp.persist(al);
						// Publishes the zero-based row index, which process puts on the progress
						// bar.
						publish(i++);
					}
					// Closing here and clearing the reference stops finally from closing the
					// cursor a second time.
					cursor.close();
					cursor = null;
					emTemp.getTransaction().commit();
					return null;
				} catch (Exception e) {
					e.printStackTrace();
					if (emTemp.getTransaction().isActive()) {
						emTemp.getTransaction().rollback();
					}
					PzMysqlExceptionHandler.handle(dlg, e);
					return null;
				} finally {
					if (cursor != null) {
						cursor.close();
					}
					emTemp.close();
				}
			}

			@Override
			protected void process(List<Integer> chunks) {
				// Progress is dropped when no worker dialog is open; each chunk is a row index, so
				// the last value set is the last index published.
				if (PzWorkerDialog.getDialogInstance() == null) {
					return;
				}
				for (int n : chunks) {
					PzWorkerDialog.getDialogInstance().getProgressBar().setValue(n);
				}
			}

			@Override
			protected void done() {
				// done runs on the event thread after doInBackground however it ended: finished,
				// returned early or caught an error.
				PzWorkerDialog.hideStatus();
				dlg.reloadTable();
			}

			// Replaces every "SELECT a" in query with "SELECT COUNT(a.naziv)"; counting a path
			// counts only rows whose naziv is not null, and the result is cast to long.
			private long getBrojPogodaka(String query, EntityManager em) {
				return (long)em.createQuery(query.replace("SELECT a", "SELECT COUNT(a.naziv)")).getSingleResult();
			}
		};
		task.execute();
	}

	/**
	 * Bulk delete run on em without beginning a transaction, so the caller has to have one active;
	 * it bypasses the persistence context, so items already loaded in em are not changed by it.
	 */
	public static void deleteAll(Lista lista, EntityManager em) {
		em.createQuery(new StringBuilder("DELETE FROM Artikallista a WHERE a.id.idLista=")
				.append(lista.getIdLista()).toString()).executeUpdate();
	}

	/**
	 * Sets kolicina on each Artikallista read from cursor to the Stanje value named by field for
	 * the same sfrProizvod in rj, writing through a new EntityManager. field is spliced into the
	 * select and has to be a path on alias s whose values are Double, as getKolicina casts them.
	 */
	public static void updateKolicina(String field, Radnajedinica rj, 
			ScrollableCursor cursor, PzDialogIzradaListe dlg) {
		SwingWorker<Object, Integer> sw = new SwingWorker<Object, Integer>() {
			@Override
			protected Object doInBackground() throws Exception {
				EntityManager em = PzExtensionLoader.getInstance().getApplication().getEmf().createEm();
				try {
					em.getTransaction().begin();
					Query q = em.createQuery(new StringBuilder(
							"SELECT s.id.sfrProizvod, ").
							append(field).append(
							" FROM Stanje s WHERE s.radnajedinica = :rj").toString());
					q.setParameter("rj", rj);
					// Loads all Stanje rows of rj at once as [sfrProizvod, value] pairs;
					// getKolicina then scans this list once per item.
					List<Object[]> values = (List<Object[]>)(q.getResultList());
					Artikallista al = null;
					// Rewinds the cursor to before its first row so every item is visited even if
					// the cursor was read before.
					cursor.absolute(0);
					while (cursor.hasNext()) {
						al = (Artikallista) cursor.next();
						al.setKolicina(getKolicina(values, al.getSfrProizvod()));
						// merge copies the cursor's read-only entity into em; the change is
						// written when the transaction commits.
						em.merge(al);
					}
					em.getTransaction().commit();
				} catch (Exception e) {
					if (em.getTransaction().isActive()) {
						em.getTransaction().rollback();
					}
					PzMysqlExceptionHandler.handle(dlg, e);
				} finally {
					// Clearing and closing drop the merged copies; the cursor is left open for its
					// owner to close.
					em.clear();
					em.close();
				}
				return null;
			}

			@Override
			protected void done() {
				PzWorkerDialog.hideStatus();
				dlg.reloadTable();
			}
		};
		sw.execute();
	}

	/**
	 * Linear search for the first pair whose code equals sfrProizvod, returning 0 when none
	 * matches, so items missing from Stanje get 0. value[1] has to be a non-null Double or the
	 * cast throws. Example: pairs ("A1", 3.0), ("B2", 5.0) give 5.0 for "B2" and 0 for "C3".
	 */
	private static double getKolicina(List<Object[]> values, String sfrProizvod) {
		double val = 0;
		for (Object[] value: values) {
			if (value[0].equals(sfrProizvod)) {
				val = (double) value[1];
				break;
			}
		}
		return val;
	}

	/**
	 * Sets kolicina for every ArtikalLista row of list l in one native UPDATE, from the column
	 * field of the Stanje row with the same sfrProizvod, oznRj and oznOgranak. Without a matching
	 * Stanje row the subquery yields NULL, so kolicina becomes NULL rather than the 0 getKolicina
	 * gives. Items already loaded in em keep their old values until refreshed.
	 */
	public static void updateKolicina1(String field, Radnajedinica rj, 
			EntityManager em, Lista l, PzDialogIzradaListe dlg) {
		SwingWorker<Object, Integer> sw = new SwingWorker<Object, Integer>() {
			@Override
			protected Object doInBackground() throws Exception {
				try {
					String query = new StringBuilder(
						"UPDATE ArtikalLista SET kolicina = "
						+ "(SELECT ").
						append(field).append(
						" FROM Stanje  WHERE Stanje.sfrProizvod = ArtikalLista.sfrProizvod AND "
						+ "Stanje.oznRj=?1 AND Stanje.oznOgranak=?2) WHERE idLista=").
							append(l.getIdLista()).toString();
					Query q = em.createNativeQuery(query);
					q.setParameter(1, rj.getId().getOznRj());
					q.setParameter(2, rj.getId().getOznOgranak());
					// The transaction begins only after the query is built, so a failure while
					// building leaves nothing to roll back.
					em.getTransaction().begin();
					q.executeUpdate();
					em.getTransaction().commit();
				} catch (Exception e) {
					if (em.getTransaction().isActive()) {
						em.getTransaction().rollback();
					}
					PzMysqlExceptionHandler.handle(dlg, e);
				}
				return null;
			}

			@Override
			protected void done() {
				PzWorkerDialog.hideStatus();
				dlg.reloadTable();
			}
		};
		sw.execute();
	}

	/**
	 * Same native update pattern as updateKolicina1 but for the cena column: each item of list l
	 * gets field from the matching Stanje row of rj, or NULL when there is none.
	 */
	public static void updateCena(String field, Radnajedinica rj, 
			EntityManager em, Lista l, PzDialogIzradaListe dlg) {
		SwingWorker<Object, Integer> sw = new SwingWorker<Object, Integer>() {
			@Override
			protected Object doInBackground() throws Exception {
				try {
					String query = new StringBuilder(
						"UPDATE ArtikalLista SET cena = "
						+ "(SELECT ").
						append(field).append(
						" FROM Stanje  WHERE Stanje.sfrProizvod = ArtikalLista.sfrProizvod AND "
						+ "Stanje.oznRj=?1 AND Stanje.oznOgranak=?2) WHERE idLista=").
							append(l.getIdLista()).toString();
					Query q = em.createNativeQuery(query);
					q.setParameter(1, rj.getId().getOznRj());
					q.setParameter(2, rj.getId().getOznOgranak());
					em.getTransaction().begin();
					q.executeUpdate();
					em.getTransaction().commit();
				} catch (Exception e) {
					if (em.getTransaction().isActive()) {
						em.getTransaction().rollback();
					}
					PzMysqlExceptionHandler.handle(dlg, e);
				}
				return null;
			}

			@Override
			protected void done() {
				PzWorkerDialog.hideStatus();
				dlg.reloadTable();
			}
		};
		sw.execute();
	}

	/**
	 * Copies values from Stanje in rj onto the checked items of list idLista. The checked entities
	 * have to be Artikallista, since each is cast to read its code, and kolicina is spliced in as
	 * the selected Stanje path.
	 */
	public static void preuzmiKolicine(List<PzEntity> checkedEntities, Radnajedinica rj, String kolicina, 
			int idLista, EntityManager em, PzDialogIzradaListe dlg) {
		SwingWorker<Object, Integer> sw = new SwingWorker<Object, Integer>() {
			@Override
			protected Object doInBackground() throws Exception {
				try {
					em.getTransaction().begin();
					List<String> sifre = new ArrayList<>();
					for (PzEntity e: checkedEntities) {
						sifre.add(((Artikallista) e).getSfrProizvod());
					}
					Query q = em.createQuery(new StringBuilder(
							"SELECT s.id.sfrProizvod, ").
							append(kolicina).append(
							" FROM Stanje s WHERE s.id.sfrProizvod IN :sifre AND s.radnajedinica=:rj").toString());
					q.setParameter("sifre", sifre);
					q.setParameter("rj", rj);
					List<Object[]> kolicine = (List<Object[]>)(q.getResultList());
					// One bulk UPDATE per returned pair, matched by sfrProizvod, so every row of
					// the list with that code is set, not only the checked one; items with no
					// Stanje row keep their value.
					for (Object[] kol: kolicine) {
						q = em.createQuery("UPDATE Artikallista a SET a.kolicina = :kolicina "
								+ "WHERE a.sfrProizvod = :sfrProizvod AND a.id.idLista = :idLista");
						q.setParameter("kolicina", kol[1]);
						q.setParameter("sfrProizvod", kol[0]);
						q.setParameter("idLista", idLista);
						q.executeUpdate();
					}
					em.getTransaction().commit();
				} catch (Exception e) {
					if (em.getTransaction().isActive()) {
						em.getTransaction().rollback();
					}
					PzMysqlExceptionHandler.handle(dlg, e);
				}
				return null;
			}

			@Override
			protected void done() {
				PzWorkerDialog.hideStatus();
				dlg.reloadTable();
			}
		};
		sw.execute();
	}

	/**
	 * Works like preuzmiKolicine, but reads the Stanje path cenaStanje and writes the Artikallista
	 * path cenaLista; both are spliced in, and cenaLista has to be a path on alias a because it
	 * follows SET directly.
	 */
	public static void preuzmiCene(List<PzEntity> checkedEntities, Radnajedinica rj, String cenaStanje, 
			String cenaLista, int idLista, EntityManager em, PzDialogIzradaListe dlg) {
		SwingWorker<Object, Integer> sw = new SwingWorker<Object, Integer>() {
			@Override
			protected Object doInBackground() throws Exception {
				try {
					em.getTransaction().begin();
					List<String> sifre = new ArrayList<>();
					for (PzEntity e: checkedEntities) {
						sifre.add(((Artikallista) e).getSfrProizvod());
					}
					Query q = em.createQuery(new StringBuilder(
							"SELECT s.id.sfrProizvod, ").
							append(cenaStanje).append(
							" FROM Stanje s WHERE s.id.sfrProizvod IN :sifre AND s.radnajedinica=:rj").toString());
					q.setParameter("sifre", sifre);
					q.setParameter("rj", rj);
					List<Object[]> kolicine = (List<Object[]>)(q.getResultList());
					for (Object[] kol: kolicine) {
						q = em.createQuery(new StringBuilder(
								"UPDATE Artikallista a SET ").append(cenaLista).append(
								" = :cena WHERE a.sfrProizvod = :sfrProizvod AND a.id.idLista = :idLista")
								.toString());
						q.setParameter("cena", kol[1]);
						q.setParameter("sfrProizvod", kol[0]);
						q.setParameter("idLista", idLista);
						q.executeUpdate();
					}
					em.getTransaction().commit();
				} catch (Exception e) {
					if (em.getTransaction().isActive()) {
						em.getTransaction().rollback();
					}
					PzMysqlExceptionHandler.handle(dlg, e);
				}
				return null;
			}

			@Override
			protected void done() {
				PzWorkerDialog.hideStatus();
				dlg.reloadTable();
			}
		};
		sw.execute();
	}

	/**
	 * Runs one caller-built native statement in its own transaction on em. A null query returns at
	 * once without starting a worker, so no done runs and the status dialog is not hidden by this
	 * call.
	 */
	public static void executeNativeQuery(String query, EntityManager em, PzDialogIzradaListe dlg) {
		if (query == null) return;
		SwingWorker<Object, Integer> sw = new SwingWorker<Object, Integer>() {
			@Override
			protected Object doInBackground() throws Exception {
				try {
					em.getTransaction().begin();
					em.createNativeQuery(query).executeUpdate();
					em.getTransaction().commit();
				} catch (Exception e) {
					if (em.getTransaction().isActive()) {
						em.getTransaction().rollback();
					}
					PzMysqlExceptionHandler.handle(dlg, e);
				}
				return null;
			}

			@Override
			protected void done() {
				PzWorkerDialog.hideStatus();
				dlg.reloadTable();
			}
		};
		sw.execute();
	}

	/**
	 * Deletes the checked items of list idLista. When svi is true done rebuilds the table through
	 * instantiateTable, otherwise it only reloads it.
	 */
	public static void brisiStavke(List<PzEntity> checkedEntities, Integer idLista, EntityManager em, PzDialogIzradaListe dlg, boolean svi) {
		SwingWorker<Object, Integer> sw = new SwingWorker<Object, Integer>() {
			@Override
			protected Object doInBackground() throws Exception {
				try {
					ArrayList<String> sifre = new ArrayList<>();
					ArrayList<Integer> brojevi = new ArrayList<>();
					for (PzEntity entity: checkedEntities) {
						sifre.add(((Artikallista) entity).getSfrProizvod());
						brojevi.add(((Artikallista) entity).getId().getrBroj());
					}
					// Matching by rBroj within the list removes exactly the checked rows even when
					// several share a code; the remaining rows keep their numbers, which leaves
					// gaps, and the list counter is not changed.
					Query q = em.createQuery(
							"DELETE FROM Artikallista a "
							+ "WHERE a.id.rBroj IN :brojevi AND a.id.idLista = :idLista");
					q.setParameter("brojevi", brojevi);
					q.setParameter("idLista", idLista);
					em.getTransaction().begin();
					q.executeUpdate();
					em.getTransaction().commit();
				} catch (Exception e) {
					if (em.getTransaction().isActive()) {
						em.getTransaction().rollback();
					}
					PzMysqlExceptionHandler.handle(dlg, e);
				}
				return null;
			}

			@Override
			protected void done() {
				PzWorkerDialog.hideStatus();
				if (svi)
					dlg.instantiateTable();
				else
					dlg.reloadTable();
			}
		};
		sw.execute();
	}

	/**
	 * Zeroes kolicina when izbor is BRISANJE_KOLICINA and cena for any other value, on the checked
	 * rows of list idLista matched by rBroj. Example: izbor 2 (BRISANJE_CENA) gives "SET a.cena =
	 * 0".
	 */
	public static void brisiCeneIliKolicine(List<PzEntity> checkedEntities, Integer idLista, EntityManager em,
			int izbor, PzDialogIzradaListe dlg) {
		SwingWorker<Object, Integer> sw = new SwingWorker<Object, Integer>() {
			@Override
			protected Object doInBackground() throws Exception {
				try {
					ArrayList<Integer> brojevi = new ArrayList<>();
					for (PzEntity entity: checkedEntities) {
						brojevi.add(((Artikallista) entity).getId().getrBroj());
					}
					String name = "";
					if (izbor == DBManager.BRISANJE_KOLICINA) {
						name = "a.kolicina";
					} else {
						name = "a.cena";
					}
					Query q = em.createQuery(new StringBuilder(
							"UPDATE Artikallista a "
							+ "SET ").append(name).append(" = 0 "
							+ "WHERE a.id.rBroj IN :brojevi AND a.id.idLista=").
									append(idLista).toString());
					q.setParameter("brojevi", brojevi);
					em.getTransaction().begin();
					q.executeUpdate();
					em.getTransaction().commit();
				} catch (Exception e) {
					if (em.getTransaction().isActive()) {
						em.getTransaction().rollback();
					}
					PzMysqlExceptionHandler.handle(dlg, e);
				}
				return null;
			}

			@Override
			protected void done() {
				PzWorkerDialog.hideStatus();
				dlg.reloadTable();
			}
		};
		sw.execute();
	}

	/**
	 * Sets naziv to NULL when izbor is BRISANJE_NAZIVA and sfrProizvod otherwise. Example: izbor 4
	 * (BRISANJE_SIFARA) fails the equality test and clears a.sfrProizvod on the checked rows.
	 */
	public static void brisiNaziveIliSifre(List<PzEntity> checkedEntities, Integer idLista, EntityManager em,
			int izbor, PzDialogIzradaListe dlg) {
		SwingWorker<Object, Integer> sw = new SwingWorker<Object, Integer>() {
			@Override
			protected Object doInBackground() throws Exception {
				try {
					ArrayList<Integer> brojevi = new ArrayList<>();
					for (PzEntity entity: checkedEntities) {
						brojevi.add(((Artikallista) entity).getId().getrBroj());
					}
					String name = "";
					if (izbor == DBManager.BRISANJE_NAZIVA) {
						name = "a.naziv";
					} else {
						name = "a.sfrProizvod";
					}
					Query q = em.createQuery(new StringBuilder(
							"UPDATE Artikallista a "
							+ "SET ").append(name).append(" = NULL "
							+ "WHERE a.id.rBroj IN :brojevi AND a.id.idLista=").
									append(idLista).toString());
					q.setParameter("brojevi", brojevi);
					em.getTransaction().begin();
					q.executeUpdate();
					em.getTransaction().commit();
				} catch (Exception e) {
					if (em.getTransaction().isActive()) {
						em.getTransaction().rollback();
					}
					PzMysqlExceptionHandler.handle(dlg, e);
				}
				return null;
			}

			@Override
			protected void done() {
				PzWorkerDialog.hideStatus();
				dlg.reloadTable();
			}
		};
		sw.execute();
	}

	/**
	 * Merges the chosen lists into one new standard Lista in a single transaction on em: their
	 * items are copied under the new id, then the old items and the old lists are deleted.
	 */
	public static void spojiListe(List<PzEntity> liste, EntityManager em, PzTable table, PzDialogListe dlg) {
		SwingWorker<Object, Integer> sw = new SwingWorker<Object, Integer>() {
			@Override
			protected Object doInBackground() throws Exception {
				try {
					// Builds the comma-separated ids for the IN clauses; lists 3, 8 and 11 give
					// "3,8,11".
					String brojevi = "";
					for (int i=0; i<liste.size(); i++) {
						brojevi += (i>0 ? "," : "") + ((Lista) liste.get(i)).getIdLista();
					}
					Lista nova = new Lista();
					nova.setArhiviran(0);
					nova.setCounter(0);
					nova.setDatum(new Date(new java.util.Date().getTime()));
					nova.setNaslov("");
					nova.setTip(ListaUtil.getTipListe(ListaUtil.TIP_STANDARDNA));
					nova.setPzuser(PzExtensionLoader.getLoggedUser());

					em.getTransaction().begin();
					// idLista is not set here, so the flush writes the new row and its id is read
					// afterwards for the native INSERT.
					em.persist(nova);
					em.flush();
					// ROW_NUMBER() OVER() numbers the copied rows 1 to n as fresh rBroj values;
					// lists with 4 and 6 items give 1 to 10. An empty OVER fixes no order, so the
					// old item order is not kept in the new numbering.
					Query q = em.createNativeQuery(new StringBuilder(
							"INSERT INTO ArtikalLista ("
							+ "idLista, rBroj, sfrProizvod, naziv, bliziOpis, kolicina, jm, cena, "
							+ "dobSifra, prSifra, sfrDobavljac, nazivDobavljac, sfrProizvodjac, "
							+ "nazivProizvodjac, oznModel, nazivModel, oznRobGr, nazivRobGr, "
							+ "opis, standPak, stokMin, stokMax, stalaza, nivo, paleta, "
							+ "tip, tezina, duzina, sirina, visina, fi)"
							+ "("
							+ "SELECT ").
							append(nova.getIdLista()).append(", "
							+ "ROW_NUMBER() OVER(), sfrProizvod, naziv, bliziOpis, kolicina, jm, "
							+ "cena, dobSifra, prSifra, sfrDobavljac, nazivDobavljac, sfrProizvodjac, "
							+ "nazivProizvodjac, oznModel, nazivModel, oznRobGr, nazivRobGr, "
							+ "opis, standPak, stokMin, stokMax, stalaza, nivo, paleta, tip, "
							+ "tezina, duzina, sirina, visina, fi FROM ArtikalLista WHERE idLista IN ("
							+ brojevi + "));").toString());
					q.executeUpdate();
					q = em.createQuery(new StringBuilder(
							"DELETE FROM Artikallista a WHERE a.id.idLista IN (").
							append(brojevi).append(")").toString());
					q.executeUpdate();
					q = em.createQuery(new StringBuilder(
							"DELETE FROM Lista l WHERE l.idLista IN (").
							append(brojevi).append(")").toString());
					q.executeUpdate();
					// The counter is set to the number of copied rows so later additions continue
					// after them: 10 rows give counter 10, and the next item gets rBroj 11. nova
					// is managed, so the change is written at commit.
					long rbr = (long)em.createQuery(new StringBuilder(
							"SELECT COUNT(a) FROM Artikallista a WHERE a.id.idLista=").
							append(nova.getIdLista()).toString()).getSingleResult();
					nova.setCounter((int)rbr);
					em.getTransaction().commit();
					return null;
				} catch (Exception e) {
					if (em.getTransaction().isActive()) {
						em.getTransaction().rollback();
					}
					PzMysqlExceptionHandler.handle(dlg, e);
					return null;
				}
			}

			@Override
			protected void done() {
				// Refills the table from em with the user's non-archived lists, whether or not the
				// merge succeeded.
				table.setData(getListe(em), Lista.class);
				PzWorkerDialog.hideStatus();
			}
		};
		sw.execute();
	}

	/**
	 * Deletes the items first and then the Lista rows in one transaction, so a failure in either
	 * delete rolls both back.
	 */
	public static void brisiListe(List<PzEntity> liste, EntityManager em, PzTable table, PzDialogListe dlg) {
		SwingWorker<Object, Integer> sw = new SwingWorker<Object, Integer>() {
			@Override
			protected Object doInBackground() throws Exception {
				try {
					ArrayList<Integer> sifre = new ArrayList<>();
					for (PzEntity l: liste) {
						sifre.add((((Lista) l).getIdLista()));
					}
					em.getTransaction().begin();
					Query q = em.createQuery("DELETE FROM Artikallista a WHERE a.id.idLista IN :sifre");
					q.setParameter("sifre", sifre);
					q.executeUpdate();
					q = em.createQuery("DELETE FROM Lista l WHERE l.idLista IN :sifre");
					q.setParameter("sifre", sifre);
					q.executeUpdate();
					em.getTransaction().commit();
				} catch (Exception e) {
					if (em.getTransaction().isActive()) {
						em.getTransaction().rollback();
					}
					PzMysqlExceptionHandler.handle(dlg, e);
				}
				return null;
			}

			@Override
			protected void done() {
				table.setData(getListe(em), Lista.class);
				PzWorkerDialog.hideStatus();
			}
		};
		sw.execute();
	}

	/**
	 * Archives l with the given comment and date and numbers it from the Brojac counter keyed by
	 * the list's tip. A missing counter is created at 0, so the first archived list of a tip gets
	 * rBroj 1.
	 */
	public static void arhivirajListe(Lista l, String komentar, Date datum, Arhiviranje dlg) {
		SwingWorker<Object, Integer> sw = new SwingWorker<Object, Integer>() {
			// Kept as a field so done can roll back and close the same manager.
			EntityManager em = null;
			@Override
			protected Object doInBackground() throws Exception {
				em = PzEntityManagerFactory.getInstance().createEm();
				em.getTransaction().begin();

				l.setArhiviran(1);
				l.setKomentar(komentar);

				l.setDatum(datum);

				Brojac br = em.find(Brojac.class, l.getTip());
				if (br == null) {
					br = new Brojac(l.getTip());
					br.setrBroj(0);
					em.persist(br);
				}
				br.setrBroj(br.getrBroj()+1);
				l.setrBroj(br.getrBroj());

				// l comes from outside this new manager, so merge copies its state, and the commit
				// writes it together with the Brojac increment.
				em.merge(l);
				em.getTransaction().commit();
				return null;
			}

			@Override
			protected void done() {
				// get rethrows any failure from doInBackground, so rollback and reporting happen
				// here on the event thread; on success showReports runs instead.
				try {
					get();
					dlg.showReports();
				} catch (Exception e) {
					if (em.getTransaction().isActive()) {
						em.getTransaction().rollback();
					}
					PzMysqlExceptionHandler.handle(dlg, e);
					PzWorkerDialog.hideStatus();
				} finally {
					em.close();
				}
			}
		};
		sw.execute();
	}

}

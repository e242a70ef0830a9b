/*
 * Turns stored lists into consignment receipt documents through the transformers that the part's
 * collections offer by ServiceLoader. The test picks the wholesale or retail transformer from
 * those collections and gives it the list, unit 12 of branch 1 and the document type. It then
 * checks the document's type, its lines, their prices and the totals with and without tax. A list
 * that repeats an article must be refused with an exception naming it.
 */
package rs.evvinor.konsignacije;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.ServiceLoader;

import javax.persistence.EntityManager;

import org.junit.BeforeClass;
import org.junit.Test;

import rs.evvinor.core.transformation.DokumentTransformer;
import rs.evvinor.core.transformation.DokumentTransformerCollection;
import rs.evvinor.core.transformation.TransformationException;
import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.entity.Artikalkonsignacija;
import rs.evvinor.db.entity.Konsignacija;
import rs.evvinor.db.entity.Lista;
import rs.evvinor.db.entity.Radnajedinica;
import rs.evvinor.db.entity.RadnajedinicaPK;
import rs.evvinor.konsignacije.transformation.PrijemnicaMaloprodajaTransformer;
import rs.evvinor.konsignacije.transformation.PrijemnicaVelikoprodajaTransformer;
import rs.evvinor.test.PzTestDatabase;

/**
 * A list turned into a consignment receipt by the transformer the part offers the lists' collector
 * (META-INF/services/rs.evvinor.core.transformation.DokumentTransformerCollection).
 */
public class KonsignacijeTransformersTest {

	@BeforeClass
	public static void rows() throws Exception {
		// Seeds once for the class: unit 12, articles L1 and L2 with tax groups T1 and T2, list 71
		// with one line of each, and list 72 naming L1 twice. The ON CONFLICT clauses let the
		// inserts pass where those keys already exist.
		PzTestDatabase.create();
		PzTestDatabase.execute("DELETE FROM artikallista", "DELETE FROM lista",
				"INSERT INTO radnajedinica (oznogranak, oznrj, gtip, naziv, punnaziv) VALUES ('1', '12', 'T', 'Mag', 'Magacin 12') ON CONFLICT DO NOTHING",
				"INSERT INTO artikal (sfrproizvod, naziv, jedmere) VALUES ('L1', 'Brasno', 'kg'), ('L2', 'Secer', 'kg') ON CONFLICT DO NOTHING",
				"INSERT INTO tgartikal VALUES ('L1', 'T1'), ('L2', 'T2') ON CONFLICT DO NOTHING",
				"INSERT INTO lista (idlista, naslov, tip) VALUES (71, 'Prijem', 'LISTA'), (72, 'Dupla', 'LISTA')",
				"INSERT INTO artikallista (idlista, rbroj, sfrproizvod, naziv, jm, kolicina, cena) VALUES "
						+ "(71, 1, 'L1', 'Brasno', 'kg', 10, 100), (71, 2, 'L2', 'Secer', 'kg', 4, 50), "
						+ "(72, 1, 'L1', 'Brasno', 'kg', 1, 100), (72, 2, 'L1', 'Brasno', 'kg', 2, 100)");
	}

	@Test
	public void listBecomesAWholesaleReceiptPricedWithoutTax() throws Exception {
		// List 71 through the wholesale receipt transformer.
		Konsignacija k = (Konsignacija) transform(71);
		assertEquals("KONSIGNACIJA_PRIJEM_V", k.getTip());
		assertEquals(2, k.getArtikalkonsignacijas().size());
		Artikalkonsignacija l1 = k.getArtikalkonsignacijas().get(0);
		assertEquals("L1", l1.getId().getSfrProizvod());
		assertEquals(10.0, l1.getKolicina(), 0.0001);
		// The line keeps the list's 100 as its price without tax, and its price with tax is 100
		// plus 20 %.
		assertEquals(120.0, l1.getCenaSaPorezom(), 0.0001);
		// 10 x 100 + 4 x 50 = 1200 without tax.
		assertEquals(1200.0, k.getIznosBezPoreza().doubleValue(), 0.001);
		// With tax: 10 x 120 = 1200 for L1 and 4 x 55 = 220 for L2 at 10 %, which is 1420.
		assertEquals(1420.0, k.getIznosSaPorezom().doubleValue(), 0.001);
	}

	@Test
	public void listBecomesARetailReceiptWhosePricesIncludeTax() throws Exception {
		Konsignacija k = (Konsignacija) transform(71, "KONSIGNACIJA_PRIJEM_M", PrijemnicaMaloprodajaTransformer.class);
		// 100 with 20% tax is 83.33 without it
		assertEquals(83.333, k.getArtikalkonsignacijas().get(0).getCenaBezPoreza(), 0.001);
		// For retail the list's prices are taken with tax, so the total with tax is 10 x 100 + 4 x
		// 50 = 1200.
		assertEquals(1200.0, k.getIznosSaPorezom().doubleValue(), 0.001);
		// Without tax: 1000 / 1.2 = 833.33 and 200 / 1.1 = 181.82.
		assertEquals(833.33 + 181.82, k.getIznosBezPoreza().doubleValue(), 0.001);
	}

	@Test
	public void aListNamingAnArticleTwiceIsRefused() throws Exception {
		try {
			// List 72 holds L1 on two lines, so the transform must throw before returning.
			transform(72);
			fail("a repeated article must be refused");
		} catch (TransformationException e) {
			// The message names the repeated article.
			assertTrue(e.getMessage().contains("L1"));
		}
	}

	/** The list, made into a document by the collection's wholesale receipt transformer. */
	private static Object transform(int idLista) throws Exception {
		return transform(idLista, "KONSIGNACIJA_PRIJEM_V", PrijemnicaVelikoprodajaTransformer.class);
	}

	/** The list, made into a document of the given type by the collection's transformer of that class. */
	private static Object transform(int idLista, String tip, Class<? extends DokumentTransformer> klasa) throws Exception {
		List<DokumentTransformer> transformers = new ArrayList<DokumentTransformer>();
		// Every collection registered for ServiceLoader adds its transformers to one list.
		for (DokumentTransformerCollection c : ServiceLoader.load(DokumentTransformerCollection.class)) {
			transformers.addAll(c.getTransformers());
		}
		// Four transformers in all are expected; the wholesale one is at index 0 and the retail
		// one at index 1, and the next assert checks the class.
		assertEquals(4, transformers.size());
		DokumentTransformer t = transformers.get(klasa == PrijemnicaVelikoprodajaTransformer.class ? 0 : 1);
		assertTrue(klasa.isInstance(t));
		EntityManager em = PzEntityManager.getEm();
		try {
			HashMap<String, Object> parameters = new HashMap<String, Object>();
			// The unit and type parameters are put under the keys the wholesale transformer
			// declares, and the retail test uses the same keys.
			parameters.put(PrijemnicaVelikoprodajaTransformer.PARAMETER_RJ, em.find(Radnajedinica.class, new RadnajedinicaPK("1", "12")));
			parameters.put(PrijemnicaVelikoprodajaTransformer.PARAMETER_TIP, tip);
			return t.toDokument(em.find(Lista.class, idLista), parameters, em);
		} finally {
			// The entity manager is closed even when the transform throws.
			em.close();
		}
	}
}

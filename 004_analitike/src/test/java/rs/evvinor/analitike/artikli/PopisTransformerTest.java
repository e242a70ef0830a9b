package rs.evvinor.analitike.artikli;

import static org.junit.Assert.assertEquals;

import java.util.HashMap;

import javax.persistence.EntityManager;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.Test;

import rs.evvinor.analitike.gui.artikli.popis.PzDialogDokumenti;
import rs.evvinor.analitike.gui.artikli.popis.PzDialogPopis;
import rs.evvinor.analitike.transformation.AnalitikeTransformersCollection;
import rs.evvinor.analitike.transformation.PopisTransformer;
import rs.evvinor.core.transformation.DokumentTransformer;
import rs.evvinor.core.transformation.TransformationExecuter;
import rs.evvinor.db.PzDokument;
import rs.evvinor.db.PzDokumentManager;
import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.entity.Lista;
import rs.evvinor.db.entity.Popis;
import rs.evvinor.db.entity.Radnajedinica;
import rs.evvinor.db.entity.RadnajedinicaPK;
import rs.evvinor.swing.PzTable;
import rs.evvinor.test.PzTestDatabase;
import rs.evvinor.test.PzTestGui;

/**
 * List and stock count: the part's transformer collection (as 007's collector takes it) turns a
 * list into a count of unit 01 in preparation, its lines filled from the unit's stock, and that
 * count back into the user's list, also a count made with "Novi popis" in the chooser that 007 opens.
 */
public class PopisTransformerTest extends PzArtikliTestBase {

	@Test
	public void aListBecomesACountAndTheCountAList() throws Exception {
		PzTestDatabase.execute("DELETE FROM artikallista", "DELETE FROM lista",
				"INSERT INTO lista (idlista, datum, naslov, arhiviran, pzuser) VALUES (101, current_date, 'Raf 1', 0, 'admin')",
				"INSERT INTO artikallista (idlista, rbroj, sfrproizvod, naziv, jm, kolicina) VALUES (101, 1, 'A1', 'Brasno', 'kg', 7), (101, 2, 'A2', 'Secer', 'kg', 4)");
		DokumentTransformer t = null;
		for (DokumentTransformer d : new AnalitikeTransformersCollection().getTransformers()) {
			t = d instanceof PopisTransformer ? d : t;
		}
		EntityManager em = PzEntityManager.getEm();
		try {
			HashMap<String, Object> parameters = new HashMap<String, Object>();
			parameters.put(PopisTransformer.PARAMETER_RJ_ULAZ, em.find(Radnajedinica.class, new RadnajedinicaPK("1", "01")));
			parameters.put(PopisTransformer.PARAMETER_TIP, "POPIS");
			// the window holds the list as it read it; its editor then adds a row through a manager of its own
			em.find(Lista.class, 101).getArtikallistas().size();
			PzTestDatabase.execute("INSERT INTO artikallista (idlista, rbroj, sfrproizvod, naziv, jm, kolicina) VALUES (101, 3, 'A3', 'Ulje', 'l', 20)");
			em.getTransaction().begin();
			Popis popis = (Popis) TransformationExecuter.execute(t, em.find(Lista.class, 101), em, parameters);
			PzDokumentManager.getInstance().snimiDokument(popis, true, null, em);
			em.getTransaction().commit();
			assertEquals(7, number("SELECT a.kolicina FROM artikalopstidokument a JOIN opstidokument o ON o.iddok = a.iddok "
					+ "WHERE o.tip = 'POPIS' AND o.arhiviran = 0 AND o.oznrj = '01' AND a.sfrproizvod = 'A1'"), 0.001);
			// each line has the unit's book quantity and price, as a line added in the count; the
			// totals count them (short 93 x 120 and 46 x 150, counted 7 x 120 + 4 x 150 + 20 x 240)
			assertEquals(100, number("SELECT kolicinabaza FROM artikalopstidokument WHERE iddok = " + popis.getIdDok() + " AND sfrproizvod = 'A1'"), 0.001);
			assertEquals(150, number("SELECT cenasaporezom FROM artikalopstidokument WHERE iddok = " + popis.getIdDok() + " AND sfrproizvod = 'A2'"), 0.001);
			assertEquals(18060, number("SELECT dbl1 FROM opstidokument WHERE iddok = " + popis.getIdDok()), 0.001);
			assertEquals(6240, number("SELECT dbl3 FROM opstidokument WHERE iddok = " + popis.getIdDok()), 0.001);

			Lista lista = TransformationExecuter.execute(t, em.find(Popis.class, popis.getIdDok()), em, new HashMap<String, Object>());
			assertEquals(3, lista.getArtikallistas().size());
			assertEquals(4, lista.getArtikallistas().stream().filter(a -> "A2".equals(a.getSfrProizvod())).findFirst().get().getKolicina(), 0.001);
			// the logged user's list in preparation ("Moje liste"), counted, at the document's prices
			assertEquals("admin 0 3", lista.getPzuser().getPzusername() + " " + lista.getArhiviran() + " " + lista.getCounter());
			assertEquals(150, lista.getArtikallistas().stream().filter(a -> "A2".equals(a.getSfrProizvod())).findFirst().get().getCena().doubleValue(), 0.001);
		} finally {
			if (em.getTransaction().isActive()) {
				em.getTransaction().rollback();
			}
			em.close();
			PzTestDatabase.execute("DELETE FROM artikallista", "DELETE FROM lista");
		}
	}

	@Test
	public void aCountMadeInTheChooserBecomesAListOfItsLines() throws Exception {
		PopisTransformer t = new PopisTransformer();
		PzDokument[] picked = new PzDokument[1];
		SwingUtilities.invokeLater(() -> picked[0] = t.getDokumentToTransform(null));
		// "Izrada popisa", then "Novi popis" of unit 01 filled with its three articles
		choose(0);
		click("insert_popis");
		chooseUnit();
		choose(2);
		click("Ne");
		PzDialogPopis popis = PzTestGui.window(PzDialogPopis.class);
		JTable lines = field(popis, "table");
		PzTestGui.waitFor(() -> lines.getRowCount() == 3, "the count's three lines");
		PzTestGui.close(popis);
		PzTable counts = field(PzTestGui.window(PzDialogDokumenti.class), "table");
		SwingUtilities.invokeAndWait(() -> counts.setRowSelectionInterval(0, 0));
		SwingUtilities.invokeLater(() -> counts.getEnterAction().actionPerformed(null));
		PzTestGui.waitFor(() -> picked[0] != null, "the picked count");
		EntityManager em = PzEntityManager.getEm();
		try {
			assertEquals(3, TransformationExecuter.execute(t, picked[0], em, null).getArtikallistas().size());
		} finally {
			em.close();
		}
	}
}

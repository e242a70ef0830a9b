package rs.evvinor.analitike.artikli;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JTable;

import org.junit.Test;

import rs.evvinor.analitike.gui.artikli.lagerLista.PzDialogLagerListaZaAnalizu;
import rs.evvinor.analitike.gui.artikli.lagerLista.importListe.ImportUtil;
import rs.evvinor.test.PzTestGui;

/**
 * Stock list for analysis: the current stock of the unit with the default criteria, printed; and
 * the likeness of names that the stock-list import goes by.
 */
public class LagerListaTest extends PzArtikliTestBase {

	@Test
	public void listsAndPrintsTheStock() throws Exception {
		open("rs.evvinor.analitike.gui.artikli.lagerLista.PzDialogLagerListaZaAnalizu", null);
		chooseUnit();
		click("Potvrdi");
		PzDialogLagerListaZaAnalizu lista = PzTestGui.window(PzDialogLagerListaZaAnalizu.class);
		PzTestGui.waitFor(() -> {
			try {
				JTable t = field(lista, "tblLagerLista");
				return t != null && t.getRowCount() == 3;
			} catch (Exception e) {
				return false;
			}
		}, "the three articles");
		AbstractButton stampa = field(lista, "btnStampanje");
		PzTestGui.click(stampa);
		click("Potvrdi");
		List<String> texts = PzTestGui.reportTexts(report());
		assertTrue(texts.contains("A1"));
		assertTrue(texts.contains("Ulje"));
	}

	@Test
	public void namesAreAlikeByTheirEditDistance() {
		assertEquals(1.0, ImportUtil.similarity(" Brasno T-500", "BRASNO T-500 "), 0);
		assertEquals(0.5, ImportUtil.similarity("ABCD", "ABXY"), 0.0001);
		assertEquals(0.0, ImportUtil.similarity("abc", "xyz"), 0);
	}
}

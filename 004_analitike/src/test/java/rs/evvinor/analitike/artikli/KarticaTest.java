package rs.evvinor.analitike.artikli;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.swing.JTable;

import org.junit.Test;

import rs.evvinor.analitike.gui.artikli.kartica.PzDialogPojedinacnaKartica;
import rs.evvinor.test.PzTestDatabase;
import rs.evvinor.test.PzTestGui;

/**
 * Article card: the archived receipt of an article in the unit, listed and printed.
 */
public class KarticaTest extends PzArtikliTestBase {

	@Test
	public void listsAndPrintsTheArticlesDocuments() throws Exception {
		PzTestDatabase.execute("DELETE FROM artikaldokument", "DELETE FROM dokument",
				"INSERT INTO dokument (iddok, tip, ozndokumenta, datum, sfrkomitent, arhiviran, storno, oznrj, oznogranak, rbroj, rbrdok) "
						+ "VALUES (50, 'KALKULACIJA', 'K-7', current_date, '1', 1, 0, '01', '1', 7, 1)",
				"INSERT INTO artikaldokument (iddok, sfrproizvod, rbroj, naziv, vrsta, kolicina, cena, prodcena) "
						+ "VALUES (50, 'A1', 1, 'Brasno', 'U', 5, 120, 120)");
		PzDialogPojedinacnaKartica kartica = card("A1");
		JTable table = field(kartica, "table");
		assertEquals(1, table.getRowCount());
		PzTestGui.click(PzTestGui.button(kartica, "stampa"));
		assertTrue(PzTestGui.reportTexts(report()).contains("K-7"));
	}
}

/*
 * Drives the single-article card dialog against the test database through the base class helpers:
 * `card` opens it, `field` reads its components by name, and `report` yields the printed output.
 * One test seeds one archived receipt for A1, then checks the card's table and its print. The
 * other picks a row in the unit query and closes the card. It then reopens the card with a receipt
 * in preparation stored in the session, so the article chooser opens prefilled. That session
 * parameter is popped in `finally`, so a failing assertion does not leave it behind for later
 * tests.
 */
package rs.evvinor.analitike.artikli;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.swing.JLabel;
import javax.swing.JTable;

import org.junit.Test;

import rs.evvinor.analitike.gui.artikli.IzborArtiklaSaKolicinama;
import rs.evvinor.analitike.gui.artikli.kartica.PzDialogPojedinacnaKartica;
import rs.evvinor.db.entity.Artikal;
import rs.evvinor.db.entity.Kalkulacija;
import rs.evvinor.sifarnici.gui.artikli.Upit;
import rs.evvinor.swing.fields.PzTextField;
import rs.evvinor.test.PzTestDatabase;
import rs.evvinor.test.PzTestGui;

/**
 * Article card: the archived receipt of an article in the unit, listed and printed; the next card
 * opens with the article of the row chosen in its unit query.
 */
public class KarticaTest extends PzArtikliTestBase {

	@Test
	public void listsAndPrintsTheArticlesDocuments() throws Exception {
		// Both tables are emptied first, so A1's card can list only this archived (arhiviran 1),
		// non-cancelled receipt of unit 01: 5 at 120, marked K-7.
		PzTestDatabase.execute("DELETE FROM artikaldokument", "DELETE FROM dokument",
				"INSERT INTO dokument (iddok, tip, ozndokumenta, datum, sfrkomitent, arhiviran, storno, oznrj, oznogranak, rbroj, rbrdok) "
						+ "VALUES (50, 'KALKULACIJA', 'K-7', current_date, '1', 1, 0, '01', '1', 7, 1)",
				"INSERT INTO artikaldokument (iddok, sfrproizvod, rbroj, naziv, vrsta, kolicina, cena, prodcena) "
						+ "VALUES (50, 'A1', 1, 'Brasno', 'U', 5, 120, 120)");
		PzDialogPojedinacnaKartica kartica = card("A1");
		JTable table = field(kartica, "table");
		assertEquals(1, table.getRowCount());
		// The print button's report is read back as a list of texts, and the receipt's mark K-7
		// must be among them.
		PzTestGui.click(PzTestGui.button(kartica, "stampa"));
		assertTrue(PzTestGui.reportTexts(report()).contains("K-7"));
	}

	@Test
	public void opensWithTheArticleChosenInTheUnitQuery() throws Exception {
		PzDialogPojedinacnaKartica kartica = card("A1");
		// upiturj opens the unit query, and Izaberi takes its selected row; the wait makes sure
		// the query has gone before the card is closed.
		PzTestGui.click(PzTestGui.button(kartica, "upiturj"));
		Upit upit = PzTestGui.window(Upit.class);
		PzTestGui.click(PzTestGui.button(upit, "Izaberi"));
		PzTestGui.waitFor(() -> !upit.isShowing(), "the query to close");
		PzTestGui.close(kartica);
		// a receipt in preparation in the session fixes the unit: no unit chooser clears the row chosen
		Kalkulacija prijemnica = new Kalkulacija();
		// The receipt carries the card's own unit field, so the reopened card is tied to that same
		// unit.
		prijemnica.setRadnajedinica(field(kartica, "rj"));
		app.getSession().putParameter("TRENUTNI_DOKUMENT", prijemnica);
		try {
			// With no parameters the article chooser shows first, and its code and name must
			// already hold A1 and Brasno.
			open("rs.evvinor.analitike.gui.artikli.kartica.PzDialogPojedinacnaKartica", null);
			IzborArtiklaSaKolicinama izbor = PzTestGui.window(IzborArtiklaSaKolicinama.class);
			assertEquals("A1", ((PzTextField) field(izbor, "pztxtArtikal")).getText());
			assertEquals("Brasno", ((JLabel) field(izbor, "lblNaziv")).getText());
			PzTestGui.click(PzTestGui.button(izbor, "OK"));
			assertEquals("A1", ((Artikal) field(PzTestGui.window(PzDialogPojedinacnaKartica.class), "artikal")).getSfrProizvod());
		} finally {
			// Runs even when an assertion fails, so no later test finds this document in the
			// session.
			app.getSession().popParameter("TRENUTNI_DOKUMENT");
		}
	}
}

/*
 * Drives the euro price dialog against a test database. Each test inserts rows with
 * PzTestDatabase, opens the dialog and picks the unit through the base class, clicks buttons by
 * name, then waits for or asserts values read back from the tables. The first test runs from
 * listing to dividing by the rate to a hand change. The second test checks both search commands
 * through the private find helper, which answers the dialog's question.
 */
package rs.evvinor.analitike.artikli;

import static org.junit.Assert.assertEquals;

import javax.swing.JDialog;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Test;

import rs.evvinor.analitike.gui.artikli.nivelacije.PzDialogIzmanaCenaUEvrima;
import rs.evvinor.analitike.gui.artikli.nivelacije.rucnaizmena;
import rs.evvinor.db.entity.Nivelacija;
import rs.evvinor.swing.PzTable;
import rs.evvinor.swing.fields.PzDoubleField;
import rs.evvinor.test.PzTestDatabase;
import rs.evvinor.test.PzTestGui;

/**
 * Selling prices in euros: the archived price-level document is listed, its prices divided by the
 * day's euro rate (100), then one line's new euro price typed by hand, first (by mistake) negative.
 */
public class CeneUEvrimaTest extends PzArtikliTestBase {

	@Test
	public void pricesAreDividedByTheRateAndChangedByHand() throws Exception {
		// Document 81 carries 40 units of A1 at 150 old and 200 new, so its old value 6000 is 40 x
		// 150 and its new value 8000 is 40 x 200. The EUR rate row gives a middle rate of 100 for
		// a unit of 1.
		PzTestDatabase.execute("INSERT INTO nivelacija (iddok, tip, ozndokumenta, rbroj, datum, oznrj, oznogranak, arhiviran, "
				+ "staravrednost, novavrednost) VALUES (81, 'NIVELACIJA', 'N-8', 8, current_date, '01', '1', 1, 6000, 8000)",
				"INSERT INTO artikalnivelacija (iddok, sfrproizvod, rbroj, naziv, kolicina, cenastara, cenanova) "
						+ "VALUES (81, 'A1', 1, 'Brasno', 40, 150, 200)",
				"INSERT INTO kurs (oznvaluta, datum, srednji, jedinica) VALUES ('EUR', current_date, 100, 1)");
		// The try only makes sure the rate row is removed in finally, even when an assertion
		// fails.
		try {
			open("rs.evvinor.analitike.gui.artikli.nivelacije.PzDialogIzmanaCenaUEvrima", null);
			chooseUnit();
			PzDialogIzmanaCenaUEvrima dialog = PzTestGui.window(PzDialogIzmanaCenaUEvrima.class);
			PzTestGui.click(PzTestGui.button(dialog, "trazi"));
			JTable table = field(dialog, "table");
			PzTestGui.waitFor(() -> table.getRowCount() == 1, "the archived document");
			// Selects the listed document before the divide command is clicked, on the event
			// dispatch thread as Swing requires.
			SwingUtilities.invokeAndWait(() -> table.setRowSelectionInterval(0, 0));
			PzTestGui.click(PzTestGui.button(dialog, "podelikursom"));
			// Both prices are divided by 100: the new one, 200, becomes 2, which is waited for,
			// and the old one, 150, becomes 1.5.
			PzTestGui.waitFor(() -> OtpisTest.count("SELECT cenanova FROM artikalnivelacija") == 2, "the price in euros");
			assertEquals(1.5, number("SELECT cenastara FROM artikalnivelacija"), 0);

			PzTestGui.click(PzTestGui.button(dialog, "rucnaizmena"));
			rucnaizmena izmena = PzTestGui.window(rucnaizmena.class);
			PzDoubleField cena = field(izmena, "dfCena");
			// A negative price is tried first. The OK click below dismisses the refusal, and the
			// same field is then reused with 2.5.
			SwingUtilities.invokeAndWait(() -> cena.setVal(-1.0));
			PzTestGui.click(PzTestGui.button(izmena, "potvrdi"));
			click("OK");
			SwingUtilities.invokeAndWait(() -> cena.setVal(2.5));
			PzTestGui.click(PzTestGui.button(izmena, "potvrdi"));
			PzTestGui.waitFor(() -> !izmena.isShowing(), "the change to be stored");
			assertEquals(2.5, number("SELECT cenanova FROM artikalnivelacija"), 0);
			// The document's new value follows the hand change: 40 units x 2.5 = 100.
			assertEquals(100, number("SELECT novavrednost FROM nivelacija"), 0);
		} finally {
			PzTestDatabase.execute("DELETE FROM kurs");
		}
	}

	/** The document that holds an article is found by its code and by a part of its name. */
	@Test
	public void findsTheDocumentOfAnArticle() throws Exception {
		PzTestDatabase.execute("INSERT INTO nivelacija (iddok, tip, ozndokumenta, rbroj, datum, oznrj, oznogranak, arhiviran) VALUES "
				+ "(81, 'NIVELACIJA', 'N-8', 8, current_date, '01', '1', 1), (82, 'NIVELACIJA', 'N-9', 9, current_date, '01', '1', 1)",
				"INSERT INTO artikalnivelacija (iddok, sfrproizvod, rbroj, naziv, kolicina, cenastara, cenanova) "
						+ "VALUES (81, 'A1', 1, 'Brasno', 1, 1, 2), (82, 'A3', 1, 'Ulje', 1, 1, 2)");
		open("rs.evvinor.analitike.gui.artikli.nivelacije.PzDialogIzmanaCenaUEvrima", null);
		chooseUnit();
		PzDialogIzmanaCenaUEvrima dialog = PzTestGui.window(PzDialogIzmanaCenaUEvrima.class);
		PzTestGui.click(PzTestGui.button(dialog, "trazi"));
		PzTable table = field(dialog, "table");
		PzTestGui.waitFor(() -> table.getRowCount() == 2, "both documents");
		find(dialog, "nadjinaziv", "ulj");
		// The name search for "ulj" has to select N-9, the document holding Ulje. The lower-case
		// "a1" below is expected to find A1's document N-8.
		PzTestGui.waitFor(() -> table.getSelectedEntity() != null && "N-9".equals(((Nivelacija) table.getSelectedEntity()).getOznDokumenta()), "N-9");
		find(dialog, "nadjisifru", "a1");
		PzTestGui.waitFor(() -> "N-8".equals(((Nivelacija) table.getSelectedEntity()).getOznDokumenta()), "N-8");
	}

	/**
	 * Clicks a search command, finds the text field in the question dialog that has a Cancel
	 * button, types the text on the event thread, confirms with OK, then waits until the question
	 * has closed.
	 */
	private static void find(PzDialogIzmanaCenaUEvrima dialog, String command, String text) throws Exception {
		PzTestGui.click(PzTestGui.button(dialog, command));
		JDialog pitanje = PzTestGui.dialogWithButton("Cancel");
		JTextField tf = find(pitanje, JTextField.class);
		SwingUtilities.invokeAndWait(() -> tf.setText(text));
		PzTestGui.click(PzTestGui.button(pitanje, "OK"));
		PzTestGui.waitFor(() -> !pitanje.isShowing(), "the question to close");
	}
}

/*
 * Drives the stock count dialogs. `newCount` opens a count prefilled from the books.
 * `archiveA1CountedAt90` changes A1's line to 90 and archives it, and several tests build on that.
 * The tests check the stock, the stored totals, the tax rows and the prints. Tests that change the
 * unit's type or a parameter restore it in `finally`. `number0` turns a failing query into -1 so
 * polls keep going, and `closeInsertForms` closes the entry forms that remain open after an
 * insert.
 */
package rs.evvinor.analitike.artikli;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.Test;

import rs.evvinor.analitike.gui.artikli.popis.Dodavanje;
import rs.evvinor.analitike.gui.artikli.popis.DodavanjeMaloprodaja;
import rs.evvinor.analitike.gui.artikli.popis.PzDialogDokumenti;
import rs.evvinor.analitike.gui.artikli.popis.PzDialogPopis;
import rs.evvinor.analitike.gui.artikli.popis.PzDialogPopisMaloprodaja;
import rs.evvinor.swing.fields.PzDoubleField;
import rs.evvinor.swing.fields.PzTextField;
import rs.evvinor.test.PzTestDatabase;
import rs.evvinor.test.PzTestGui;

/**
 * Stock count: a new count with the book quantities, one line counted anew, archived; the stock
 * becomes the counted quantities, and the card lists the shortage out; in retail the shortage's tax base is without the tax. A scale bar code counts its weight; two counts of a unit merge;
 * a value count in retail prints its tariff groups.
 */
public class PopisTest extends PzArtikliTestBase {

	/**
	 * Opens a new count for unit 01, takes option 2 in the chooser, answers Ne, and waits for one
	 * line per article.
	 */
	private PzDialogPopis newCount() throws Exception {
		open("rs.evvinor.analitike.gui.artikli.popis.PzDialogDokumenti", "Popis");
		click("insert_popis");
		chooseUnit();
		choose(2);
		click("Ne");
		PzDialogPopis popis = PzTestGui.window(PzDialogPopis.class);
		JTable table = field(popis, "table");
		PzTestGui.waitFor(() -> table.getRowCount() == 3, "the count's three lines");
		return popis;
	}

	/** A new count with A1 counted 90 of its 100, archived. */
	private void archiveA1CountedAt90() throws Exception {
		PzDialogPopis popis = newCount();
		JTable table = field(popis, "table");
		// A1's row is found by its value in any column, not by its position.
		SwingUtilities.invokeAndWait(() -> {
			for (int row = 0; row < table.getRowCount(); row++) {
				for (int col = 0; col < table.getColumnCount(); col++) {
					if ("A1".equals(table.getValueAt(row, col))) {
						table.setRowSelectionInterval(row, row);
					}
				}
			}
		});
		PzTestGui.click(PzTestGui.button(popis, "Izmena"));
		Dodavanje izmena = PzTestGui.window(Dodavanje.class);
		PzDoubleField kolicina = field(izmena, "kolicinaPopis");
		SwingUtilities.invokeAndWait(() -> kolicina.setVal(90.0));
		PzTestGui.click(PzTestGui.button(izmena, "update"));
		// Waits on the database rather than the table until the edited line is stored as 90.
		PzTestGui.waitFor(() -> number0("SELECT kolicina FROM artikalopstidokument WHERE sfrproizvod = 'A1'") == 90, "the counted 90");
		// Entry forms still open would otherwise be found by later window lookups.
		closeInsertForms();

		PzTestGui.click(PzTestGui.button(popis, "Arhiviranje"));
		// Confirming with arhiva archives the count and prints it.
		click("arhiva");
	}

	@Test
	public void archivingSetsTheStockToTheCountedQuantities() throws Exception {
		archiveA1CountedAt90();
		assertTrue(PzTestGui.reportTexts(report()).contains("Popisna lista"));
		// A1 goes from 100 on the books to the counted 90, while A2, which was not recounted,
		// keeps its 50.
		assertEquals(90, number("SELECT kolicina FROM stanje WHERE sfrproizvod = 'A1'"), 0.001);
		assertEquals(50, number("SELECT kolicina FROM stanje WHERE sfrproizvod = 'A2'"), 0.001);
		assertEquals(1, number("SELECT arhiviran FROM opstidokument WHERE tip = 'POPIS'"), 0);
		// the shortage, 10 kg at 120
		assertEquals(1200, number("SELECT dbl1 FROM opstidokument WHERE tip = 'POPIS'"), 0.001);
		assertEquals("[0.0 10.0 90.0]", cardRows("A1"));
		// the card values the shortage as an output too: 10 kg at 120
		assertEquals(1200, (Double) ((JTable) field(card("A1"), "table")).getModel().getValueAt(0, 11), 0.001);
	}

	/** In retail the price holds the tax: the shortage of 10 kg at 120 is a base of -1000 and a tax of -200 at 20 %. */
	@Test
	public void aRetailCountBooksItsShortageWithoutTheTaxAsTheBase() throws Exception {
		// Unit 01 is turned into a retail unit and the tax rows are cleared, so only this count's
		// rows are read. The `finally` block restores types V and P.
		PzTestDatabase.execute("UPDATE radnajedinica SET gtip = 'E', ptip = 'K' WHERE oznrj = '01'", "DELETE FROM taksaopstidokument");
		try {
			archiveA1CountedAt90();
			// Waits for the archive's print before the tax rows are read.
			report();
			assertEquals(-1000, number("SELECT osnovica FROM taksaopstidokument WHERE ozntargr = 'T1'"), 0.001);
			assertEquals(-200, number("SELECT iznos FROM taksaopstidokument WHERE ozntargr = 'T1'"), 0.001);
		} finally {
			PzTestDatabase.execute("UPDATE radnajedinica SET gtip = 'V', ptip = 'P' WHERE oznrj = '01'", "DELETE FROM taksaopstidokument");
		}
	}

	@Test
	public void aScaleBarCodeCountsItsWeightAndTheTrialPrintListsIt() throws Exception {
		// The count method parameter is set to BARKOD for this test only, and A3 gets the code
		// 00003 that the scale bar code carries.
		PzTestDatabase.execute("INSERT INTO parameter VALUES ('POPIS_NACIN', 'BARKOD')", "UPDATE artikal SET barkod = '00003' WHERE sfrproizvod = 'A3'");
		try {
			open("rs.evvinor.analitike.gui.artikli.popis.PzDialogDokumenti", "Popis");
			click("insert_popis");
			chooseUnit();
			// an empty count
			choose(0);
			PzDialogPopis popis = PzTestGui.window(PzDialogPopis.class);
			// The empty count must be saved before a line is added to it.
			PzTestGui.waitFor(() -> number0("SELECT count(*) FROM opstidokument WHERE tip = 'POPIS'") == 1, "the count saved");
			PzTestGui.click(PzTestGui.button(popis, "Dodavanje"));
			Dodavanje dodavanje = PzTestGui.window(Dodavanje.class);
			PzTextField barkod = field(dodavanje, "sifraArtikla");
			// prefix 21, article 00003, 1.250 (of the 20 l on the books)
			SwingUtilities.invokeAndWait(() -> {
				barkod.setText("2100003012505");
				barkod.getInputVerifier().shouldYieldFocus(barkod);
			});
			PzTestGui.click(PzTestGui.button(dodavanje, "insert"));
			// The weight is read from the code and must be stored exactly as 1.25.
			PzTestGui.waitFor(() -> number0("SELECT kolicina FROM artikalopstidokument WHERE sfrproizvod = 'A3'") == 1.25, "the weighed 1.25");
			closeInsertForms();
			// The trial print lists the count without archiving it.
			PzTestGui.click(PzTestGui.button(popis, "ProbnoListanje"));
			List<String> texts = PzTestGui.reportTexts(report());
			assertTrue(texts.toString(), texts.contains("A3") && texts.contains("1.25"));
		} finally {
			PzTestDatabase.execute("DELETE FROM parameter WHERE name = 'POPIS_NACIN'");
		}
	}

	@Test
	public void mergingAddsUpTheCountsOfTheUnit() throws Exception {
		// Two counts in preparation (arhiviran 0) of unit 01: count 81 has A1 at 60, and count 82
		// has A1 at 35 and A2 at 48.
		PzTestDatabase.execute("INSERT INTO opstidokument (iddok, tip, discriminator, oznrj, oznogranak, arhiviran, storno, datum, proknjizen, usernamepoc, usernamekraj) "
				+ "VALUES (81, 'POPIS', 'POPIS', '01', '1', 0, 0, current_date, 0, 'admin', 'admin'), (82, 'POPIS', 'POPIS', '01', '1', 0, 0, current_date, 0, 'admin', 'admin')",
				"INSERT INTO artikalopstidokument (iddok, sfrproizvod, rbroj, kolicina, kolicinabaza, cenasaporezom, naziv, jm) VALUES "
						+ "(81, 'A1', 1, 60, 100, 120, 'Brasno', 'kg'), (82, 'A1', 1, 35, 100, 120, 'Brasno', 'kg'), (82, 'A2', 2, 48, 50, 150, 'Secer', 'kg')");
		open("rs.evvinor.analitike.gui.artikli.popis.PzDialogDokumenti", "Popis");
		click("spoji");
		chooseUnit();
		// The merge marks exactly one count with arhiviran -1.
		PzTestGui.waitFor(() -> number0("SELECT count(*) FROM opstidokument WHERE arhiviran = -1") == 1, "the one count merged into the other");
		// The count left in preparation holds the sums: A1 is 60 + 35 = 95, and A2, found only in
		// count 82, stays 48.
		String merged = "SELECT a.kolicina FROM artikalopstidokument a JOIN opstidokument o ON o.iddok = a.iddok WHERE o.arhiviran = 0 AND a.sfrproizvod = ";
		assertEquals(95, number(merged + "'A1'"), 0.001);
		assertEquals(48, number(merged + "'A2'"), 0.001);
	}

	@Test
	public void aValueCountInRetailPrintsItsSurplusAndShortagePerTariffGroup() throws Exception {
		PzTestDatabase.execute("UPDATE radnajedinica SET gtip = 'E', ptip = 'V' WHERE oznrj = '01'");
		// Existing T1 rows are counted first, so the wait below looks for exactly one more.
		double t1Rows = number0("SELECT count(*) FROM taksaopstidokument WHERE ozntargr = 'T1'");
		try {
			open("rs.evvinor.analitike.gui.artikli.popis.PzDialogDokumentiMaloprodaja", "Popis");
			click("insert_popis");
			chooseUnit();
			PzDialogPopisMaloprodaja popis = PzTestGui.window(PzDialogPopisMaloprodaja.class);
			PzTestGui.click(PzTestGui.button(popis, "Dodavanje"));
			DodavanjeMaloprodaja dodavanje = PzTestGui.window(DodavanjeMaloprodaja.class);
			PzTextField grupa = field(dodavanje, "tarifnaGrupa");
			PzDoubleField visak = field(dodavanje, "visak");
			PzDoubleField manjak = field(dodavanje, "manjak");
			// The group is applied through its verifier, then a surplus of 500 and a shortage of
			// 1200 are entered.
			SwingUtilities.invokeAndWait(() -> {
				grupa.setText("T1");
				grupa.getInputVerifier().shouldYieldFocus(grupa);
				visak.setVal(500.0);
				manjak.setVal(1200.0);
			});
			PzTestGui.click(PzTestGui.button(dodavanje, "insert"));
			PzTestGui.waitFor(() -> number0("SELECT count(*) FROM taksaopstidokument WHERE ozntargr = 'T1'") == t1Rows + 1, "the tariff group's row");
			PzTestGui.click(PzTestGui.button(popis, "Arhiviranje"));
			click("Da");
			List<String> texts = PzTestGui.reportTexts(report());
			// The print must show both amounts, formatted to two decimals, next to group T1.
			assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("T1", "500.00", "1200.00")));
			assertEquals(1, number("SELECT arhiviran FROM opstidokument WHERE tip = 'POPIS'"), 0);
		} finally {
			PzTestDatabase.execute("UPDATE radnajedinica SET gtip = 'V', ptip = 'P' WHERE oznrj = '01'", "DELETE FROM taksaopstidokument");
		}
	}

	@Test
	public void editingWithNoRetailCountSelectedOpensNothing() throws Exception {
		// No row of the freshly opened list is selected when Izmena is clicked.
		open("rs.evvinor.analitike.gui.artikli.popis.PzDialogDokumentiMaloprodaja", "Popis");
		click("update_popis");
		// by now the click has run, or the dialog it opened is showing
		SwingUtilities.invokeAndWait(() -> { });
		for (Window w : Window.getWindows()) {
			// Only the retail count dialog is checked for here, whereas the wholesale test rejects
			// any dialog but the list.
			assertFalse(w.isShowing() && w instanceof PzDialogPopisMaloprodaja);
		}
	}

	@Test
	public void editingWithNoCountSelectedOpensNothing() throws Exception {
		open("rs.evvinor.analitike.gui.artikli.popis.PzDialogDokumenti", "Popis");
		click("update_popis");
		// by now the click has run, or the dialog it opened (or an error) is showing
		SwingUtilities.invokeAndWait(() -> { });
		for (Window w : Window.getWindows()) {
			assertFalse(w.isShowing() && w instanceof JDialog && !(w instanceof PzDialogDokumenti));
		}
	}

	/**
	 * Returns -1 when the query throws, e.g. before a row exists, so a polling wait keeps trying.
	 */
	private static double number0(String sql) {
		try {
			return number(sql);
		} catch (Exception e) {
			return -1;
		}
	}

	private static void closeInsertForms() throws Exception {
		// Waits a fixed half second, then closes every entry form still showing.
		Thread.sleep(500);
		for (Window w : Window.getWindows()) {
			if (w.isShowing() && w instanceof Dodavanje) {
				PzTestGui.close(w);
			}
		}
	}
}

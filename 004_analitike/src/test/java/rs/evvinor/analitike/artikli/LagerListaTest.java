/*
 * Exercises several stock-list dialogs and `ImportUtil.similarity`. Each dialog is opened by class
 * name, its unit is picked with `chooseUnit`, and it is mostly confirmed with the Potvrdi button.
 * Results are read either from its table, fetched by field name, or from the texts of its printed
 * report. Tables are filled after their windows show, so the waits poll and treat an exception
 * from `field` as "not ready yet". The import test builds an .xls file with jxl and removes both
 * the file and the rows it wrote in `finally`.
 */
package rs.evvinor.analitike.artikli;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.Test;

import rs.evvinor.analitike.gui.artikli.lagerLista.PzDialogKriterijumZaAnalizu;
import rs.evvinor.analitike.gui.artikli.lagerLista.PzDialogLagerListaZaAnalizu;
import rs.evvinor.analitike.gui.artikli.lagerLista.importListe.ImportUtil;
import rs.evvinor.analitike.gui.artikli.lagerLista.importListe.PlanImporta;
import rs.evvinor.analitike.gui.artikli.lagerLista.importListe.UnosPutanje;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.fields.PzTextField;
import rs.evvinor.test.PzTestDatabase;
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
		// `field` can throw before the table exists; the lambda turns that into false so the wait
		// keeps polling until all three articles are listed.
		PzTestGui.waitFor(() -> {
			try {
				JTable t = field(lista, "tblLagerLista");
				return t != null && t.getRowCount() == 3;
			} catch (Exception e) {
				return false;
			}
		}, "the three articles");
		// The same print button is clicked twice: first the print choice is confirmed with its
		// default, then with the option without prices.
		AbstractButton stampa = field(lista, "btnStampanje");
		PzTestGui.click(stampa);
		click("Potvrdi");
		List<String> texts = PzTestGui.reportTexts(report());
		assertTrue(texts.contains("A1"));
		assertTrue(texts.contains("Ulje"));
		// Closing this report leaves the second print's report as the one `report()` returns.
		PzTestGui.close(report());

		// the print without prices: quantities and locations, no price or value
		PzTestGui.click(stampa);
		// The second click opens the print choice, and its radio group is set on the event thread
		// before it is confirmed.
		rs.evvinor.analitike.gui.artikli.lagerLista.PzDialogIzborStampe izbor = PzTestGui.window(rs.evvinor.analitike.gui.artikli.lagerLista.PzDialogIzborStampe.class);
		rs.evvinor.swing.PzRadioGroup grupa = field(izbor, "panelRBs");
		SwingUtilities.invokeAndWait(() -> grupa.setSelectedValue(rs.evvinor.analitike.gui.artikli.lagerLista.PzDialogIzborStampe.STAMPA_LOKACIJE_BEZ_CENE));
		click("Potvrdi");
		texts = PzTestGui.reportTexts(report());
		// Passing the texts as the message shows the whole report when the check fails.
		assertTrue(texts.toString(), texts.contains("Količina") && texts.contains("Lokacija") && !texts.contains("Cena") && !texts.contains("Vrednost"));
	}

	/** The stock list: its rows, filled in after the window shows, are in view at the size it opens. */
	@Test
	public void showsTheRowsAtTheSizeItOpens() throws Exception {
		// This variant confirms its criteria through the btnOK button of its own criteria dialog.
		open("rs.evvinor.analitike.gui.artikli.lagerLista.PzDialogLagerListaNew", null);
		chooseUnit();
		PzTestGui.click(field(PzTestGui.window(rs.evvinor.analitike.gui.artikli.lagerLista.PzDialogKriterijum.class), "btnOK"));
		javax.swing.JScrollPane scPane = field(PzTestGui.window(rs.evvinor.analitike.gui.artikli.lagerLista.PzDialogLagerListaNew.class), "scPane");
		// The rows are in view once the viewport is at least as tall as the table it shows, which
		// is polled because the rows arrive after the window opens.
		PzTestGui.waitFor(() -> scPane.getViewport().getView() != null && scPane.getViewport().getHeight() >= scPane.getViewport().getView().getHeight(), "the three rows in view");
	}

	/**
	 * The criteria that read the opening stock, the cumulative receipts and issues, the turnover of
	 * a period and the basic price list and print A1's quantity, price and value under their captions.
	 */
	@Test
	public void listsAndPrintsEveryCriterion() throws Exception {
		// A1 gets opening stock 70 at 110 (value 70 × 110 = 7700), cumulative receipts 130, issues
		// 30 and base price 99. One archived receipt of 25 at 80 in unit 01 is dated today.
		PzTestDatabase.execute("UPDATE stanje SET kolpop = 70, cenanaps = 110, kumulaza = 130, kumizlaza = 30 WHERE sfrproizvod = 'A1'",
				"UPDATE artikal SET cenabazna = 99 WHERE sfrproizvod = 'A1'",
				"INSERT INTO dokument (iddok, tip, datum, oznrj, oznogranak, storno, arhiviran) VALUES (1, 'KALKULACIJA', CURRENT_DATE, '01', '1', 0, 1)",
				"INSERT INTO artikaldokument (iddok, sfrproizvod, rbroj, naziv, vrsta, kolicina, nabcena) VALUES (1, 'A1', 1, 'Brasno', 'U', 25, 80)",
				// two returns of the receipt: it still counts once, 25 and not 50
				"INSERT INTO dokument (iddok, tip, datum, original, storno, arhiviran) VALUES (2, 'X', CURRENT_DATE, 1, 0, 1), (3, 'X', CURRENT_DATE, 1, 0, 1)",
				"INSERT INTO artikaldokument (iddok, sfrproizvod, rbroj, kolicina, nabcena) VALUES (2, 'A1', 1, 1, 80), (3, 'A1', 1, 1, 80)");
		// the choice, the caption of the column that reads it, A1's value there, and what the print shows
		String[][] cases = { { PzDialogKriterijumZaAnalizu.POCETNO_STANJE, "Količina", "70", "70", "110", "7700" },
				{ PzDialogKriterijumZaAnalizu.NAJVECA_NABAVKA, "Kumulativ ulaza", "130", "130" }, { PzDialogKriterijumZaAnalizu.NAJVECA_PRODAJA, "Kumulativ izlaza", "30", "30" },
				{ PzDialogKriterijumZaAnalizu.PO_PROMETU, "Nabavka", "25", "25.0", "12000" }, { PzDialogKriterijumZaAnalizu.CENA_BAZNA, "Cena", "99", "99", "9900" } };
		// Each criterion opens a fresh list, and both it and its report are closed at the end of
		// the pass.
		for (String[] c : cases) {
			open("rs.evvinor.analitike.gui.artikli.lagerLista.PzDialogLagerListaZaAnalizu", null);
			chooseUnit();
			PzDialogKriterijumZaAnalizu kriterijum = PzTestGui.window(PzDialogKriterijumZaAnalizu.class);
			// A choice whose value starts with CENA is set in the price group rbCena; every other
			// choice goes to rbIzbor.
			rs.evvinor.swing.PzRadioGroup<?> grupa = field(kriterijum, c[0].startsWith("CENA") ? "rbCena" : "rbIzbor");
			SwingUtilities.invokeAndWait(() -> grupa.setSelectedValue(c[0]));
			click("Potvrdi");
			PzDialogLagerListaZaAnalizu lista = PzTestGui.window(PzDialogLagerListaZaAnalizu.class);
			// A one-element array lets the polling lambda hand the found table back to the test.
			JTable[] t = new JTable[1];
			PzTestGui.waitFor(() -> {
				try {
					t[0] = field(lista, "tblLagerLista");
					// More than five columns means the criterion's full column set is in place
					// before any value is read.
					return t[0] != null && t[0].getRowCount() > 0 && t[0].getColumnCount() > 5;
				} catch (Exception e) {
					return false;
				}
			}, c[0]);
			// No dialog titled Greška may be showing; the criterion name is the message if one is.
			for (java.awt.Window w : java.awt.Window.getWindows()) {
				assertTrue(c[0], !(w.isShowing() && w instanceof java.awt.Dialog && "Greška".equals(((java.awt.Dialog) w).getTitle())));
			}
			int row = 0;
			// The row is found by the code in column 0. If A1 were missing, `getValueAt` would
			// fail past the last row.
			while (!"A1".equals(t[0].getValueAt(row, 0))) {
				row++;
			}
			// The column is found by its caption, and `getColumnIndex` throws if the caption is
			// absent. The value must match exactly, e.g. 70 under Količina for the opening stock.
			assertEquals(c[0], Double.parseDouble(c[2]), ((Number) t[0].getValueAt(row, t[0].getColumnModel().getColumnIndex(c[1]))).doubleValue(), 0);
			PzTestGui.click(field(lista, "btnStampanje"));
			click("Potvrdi");
			List<String> texts = PzTestGui.reportTexts(report());
			// Every entry after the expected table value must appear in the print. For the opening
			// stock these are 70, 110 and 7700.
			assertTrue(c[0] + texts, texts.contains("A1") && texts.containsAll(java.util.Arrays.asList(c).subList(3, c.length)));
			PzTestGui.close(report());
			PzTestGui.close(lista);
		}
	}

	/** Stock list across units: every unit's stock, the classic view, printed under its captions; the status window closes. */
	@Test
	public void printsTheStockOfEveryUnit() throws Exception {
		// This dialog is confirmed with a lower-case potvrdi and needs no unit choice.
		open("rs.evvinor.analitike.gui.artikli.lagerLista.PzDialogLagerListaPoRj", null);
		click("potvrdi");
		List<String> texts = PzTestGui.reportTexts(report());
		assertTrue(texts.toString(), texts.contains("A3") && texts.contains("Secer") && texts.contains("Količina"));
		// A null static instance of the worker dialog is how the test knows the status window has
		// closed.
		PzTestGui.waitFor(() -> rs.evvinor.swing.PzWorkerDialog.getDialogInstance() == null, "the status window to close");
	}

	/**
	 * Stock-list import: a new article from an .xls file (code, name, unit, tax and goods group,
	 * quantity, price in columns A to G) is written with its stock at the file's price.
	 */
	@Test
	public void importedStockListWritesTheArticleAndItsStock() throws Exception {
		// Row 0 holds "Kolona" headers in columns A to E. Row 1 holds the article's text values
		// there, plus the numbers 40 in F and 850.5 in G.
		java.io.File file = java.io.File.createTempFile("lager", ".xls");
		jxl.write.WritableWorkbook wb = jxl.Workbook.createWorkbook(file);
		jxl.write.WritableSheet sheet = wb.createSheet("Lager", 0);
		String[] red = {"B1", "Kafa", "kg", "T1", "RG1"};
		for (int i = 0; i < red.length; i++) {
			sheet.addCell(new jxl.write.Label(i, 0, "Kolona"));
			sheet.addCell(new jxl.write.Label(i, 1, red[i]));
		}
		sheet.addCell(new jxl.write.Number(5, 1, 40));
		sheet.addCell(new jxl.write.Number(6, 1, 850.5));
		wb.write();
		wb.close();
		// The goods group RG1 must exist for the article being imported. It is deleted in
		// `finally` together with the article, its tax group link and its stock.
		PzTestDatabase.execute("INSERT INTO robnagrupa VALUES ('RG1', 'Namirnice')");
		try {
			open("rs.evvinor.analitike.gui.artikli.lagerLista.PzDialogImportLagerListe", null);
			chooseUnit();
			UnosPutanje putanja = PzTestGui.window(UnosPutanje.class);
			PzTextField path = field(putanja, "tfPutanja");
			SwingUtilities.invokeAndWait(() -> path.setText(file.getPath()));
			PzTestGui.click(PzTestGui.button(putanja, "dalje"));
			PlanImporta plan = PzTestGui.window(PlanImporta.class);
			PzPanel kolone = field(plan, "pnlPlanImporta");
			javax.swing.JComboBox<?> list = field(plan, "cbStranica");
			PzTextField od = field(plan, "tfOd");
			// On the event thread, each column field of the plan gets a letter by position and
			// runs its verifier. The sheet index is set to 1 and the start row to 2, where the
			// data row sits in 1-based numbering.
			SwingUtilities.invokeAndWait(() -> {
				for (int i = 0; i < kolone.getComponentCount(); i++) {
					try {
						PzTextField kolona = field(kolone.getComponent(i), "tfValue");
						// The letter comes from the position: component 0 gets A, 1 gets B, and so
						// on up to 6 getting G.
						kolona.setText(String.valueOf((char) ('A' + i)));
						kolona.getInputVerifier().shouldYieldFocus(kolona);
					} catch (Exception e) {
						throw new RuntimeException(e);
					}
				}
				list.setSelectedIndex(1);
				od.setText("2");
			});
			PzTestGui.click(PzTestGui.button(plan, "potvrdi"));
			click("Selektuj sve (alt+f2)");
			click("uvoz");
			// `OtpisTest.count` returns -1 when the query fails, so the wait keeps polling until
			// exactly one stock row exists.
			PzTestGui.waitFor(() -> OtpisTest.count("SELECT count(*) FROM stanje WHERE sfrproizvod = 'B1'") == 1, "the stock row");
			// The stored price 850.5 comes from column G, and the quantity 40 from column F.
			assertEquals(850.5, number("SELECT prodcena FROM stanje WHERE sfrproizvod = 'B1'"), 0);
			assertEquals(40, number("SELECT kolicina FROM stanje WHERE sfrproizvod = 'B1'"), 0);
		} finally {
			PzTestDatabase.execute("DELETE FROM stanje WHERE sfrproizvod = 'B1'", "DELETE FROM tgartikal WHERE sfrproizvod = 'B1'",
					"DELETE FROM artikal WHERE sfrproizvod = 'B1'", "DELETE FROM robnagrupa");
			file.delete();
		}
	}

	@Test
	public void namesAreAlikeByTheirEditDistance() {
		// Leading and trailing blanks and case make no difference here, giving 1.0. ABCD against
		// ABXY differs in 2 of 4 characters, giving 1 − 2/4 = 0.5, and abc against xyz shares
		// nothing, giving 0.
		assertEquals(1.0, ImportUtil.similarity(" Brasno T-500", "BRASNO T-500 "), 0);
		assertEquals(0.5, ImportUtil.similarity("ABCD", "ABXY"), 0.0001);
		assertEquals(0.0, ImportUtil.similarity("abc", "xyz"), 0);
	}
}

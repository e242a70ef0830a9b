package rs.evvinor.analitike.artikli;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Window;

import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.Test;

import rs.evvinor.analitike.gui.artikli.popis.Dodavanje;
import rs.evvinor.analitike.gui.artikli.popis.PzDialogPopis;
import rs.evvinor.swing.fields.PzDoubleField;
import rs.evvinor.test.PzTestGui;

/**
 * Stock count: a new count with the book quantities, one line counted anew, archived; the stock
 * becomes the counted quantities.
 */
public class PopisTest extends PzArtikliTestBase {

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

	@Test
	public void archivingSetsTheStockToTheCountedQuantities() throws Exception {
		PzDialogPopis popis = newCount();
		JTable table = field(popis, "table");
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
		PzTestGui.waitFor(() -> number0("SELECT kolicina FROM artikalopstidokument WHERE sfrproizvod = 'A1'") == 90, "the counted 90");
		closeInsertForms();

		PzTestGui.click(PzTestGui.button(popis, "Arhiviranje"));
		click("arhiva");
		assertTrue(PzTestGui.reportTexts(report()).contains("Popisna lista"));
		assertEquals(90, number("SELECT kolicina FROM stanje WHERE sfrproizvod = 'A1'"), 0.001);
		assertEquals(50, number("SELECT kolicina FROM stanje WHERE sfrproizvod = 'A2'"), 0.001);
		assertEquals(1, number("SELECT arhiviran FROM opstidokument WHERE tip = 'POPIS'"), 0);
		// the shortage, 10 kg at 120
		assertEquals(1200, number("SELECT dbl1 FROM opstidokument WHERE tip = 'POPIS'"), 0.001);
	}

	private static double number0(String sql) {
		try {
			return number(sql);
		} catch (Exception e) {
			return -1;
		}
	}

	private static void closeInsertForms() throws Exception {
		Thread.sleep(500);
		for (Window w : Window.getWindows()) {
			if (w.isShowing() && w instanceof Dodavanje) {
				PzTestGui.close(w);
			}
		}
	}
}

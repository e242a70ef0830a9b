/*
 * Tests the dialog that compares stored quantities with those computed from archived documents and
 * levels them for chosen units. Before each test the articles, units, stock and documents are
 * rebuilt with KOLICINE_U_VRED_PROD off, and the dialog is opened from the first STANJA menu item.
 * list presses prikazi and waits for the expected row count; table finds the first JTable in a
 * container tree. Levelling goes through iznivelisi, a Da confirmation, then a unit choice that is
 * either accepted or cancelled.
 */
package rs.evvinor.service.stanja;

import static org.junit.Assert.assertEquals;

import java.awt.Component;
import java.awt.Container;

import javax.swing.JDialog;
import javax.swing.JTable;

import org.jdesktop.swingx.JXTable;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import rs.evvinor.core.PzApplication;
import rs.evvinor.service.stanja.preracunKolicina.PzDialogPreracunKolicina;
import rs.evvinor.test.PzTestDatabase;
import rs.evvinor.test.PzTestGui;

/**
 * Preračun količina: stored quantities against those of the archived documents, and their
 * levelling for the units chosen.
 */
public class PzDialogPreracunKolicinaTest {

	private static PzApplication app;
	private PzDialogPreracunKolicina dialog;

	@BeforeClass
	public static void start() throws Exception {
		PzTestDatabase.create();
		app = PzTestGui.start();
	}

	@Before
	public void rows() throws Exception {
		// Unit 02 stores 1 against a received 3 and unit 03 stores 4 against 6, so both differ
		// too; A2 matches at 5, document 13 is not archived, and 03 is listed only when
		// KOLICINE_U_VRED_PROD is true.
		PzTestDatabase.execute("DELETE FROM artikaldokument", "DELETE FROM dokument", "DELETE FROM stanje", "DELETE FROM tgartikal",
				"DELETE FROM artikal", "DELETE FROM radnajedinica WHERE oznrj <> '01'",
				"UPDATE parameter SET value = 'false' WHERE name = 'KOLICINE_U_VRED_PROD'",
				"INSERT INTO radnajedinica VALUES ('1', '02', 'V', 'P', 'Prodavnica'), ('1', '03', 'E', 'V', 'Maloprodaja')",
				"INSERT INTO artikal VALUES ('A1', 'Brasno'), ('A2', 'Secer')",
				"INSERT INTO tgartikal VALUES ('A1', 'S20'), ('A2', 'S20')",
				// 01: A1 received 10, issued 2, a storno of an issue 1 gives 9, kept 7; A2 right
				"INSERT INTO stanje VALUES ('01', 'A1', 7, 0, 0), ('01', 'A2', 5, 0, 0), ('02', 'A1', 1, 0, 0), ('03', 'A1', 4, 0, 0)",
				"INSERT INTO dokument (iddok, tip, datum, sfrkomitent, arhiviran, storno, oznrj) VALUES "
						+ "(10, 'KALKULACIJA', current_date, '1', 1, 0, '01'), (11, 'OTPREMNICA', current_date, '1', 1, 0, '01'), "
						+ "(12, 'OTPREMNICA', current_date, '1', 1, 1, '01'), (13, 'OTPREMNICA', current_date, '1', 0, 0, '01'), "
						+ "(20, 'KALKULACIJA', current_date, '1', 1, 0, '02'), (30, 'KALKULACIJA', current_date, '1', 1, 0, '03')",
				"INSERT INTO artikaldokument VALUES (10, 'A1', 1, 'Brasno', 'U', 10), (10, 'A2', 2, 'Secer', 'U', 5), "
						+ "(11, 'A1', 1, 'Brasno', 'I', 2), (12, 'A1', 1, 'Brasno', 'I', 1), (13, 'A1', 1, 'Brasno', 'I', 3), "
						+ "(20, 'A1', 1, 'Brasno', 'U', 3), (30, 'A1', 1, 'Brasno', 'U', 6)");
		PzTestGui.click(app.getWorkbench().getWorkbenchMenuBar().getMenuById("STANJA").getItems().get(0));
		dialog = PzTestGui.window(PzDialogPreracunKolicina.class);
	}

	@After
	public void close() throws Exception {
		PzTestGui.closeDialogs();
	}

	@Test
	public void levelsTheQuantitiesOfTheChosenUnitOnly() throws Exception {
		// Two rows, 01 A1 then 02 A1; column 3 holds the computed 9 and column 4 the stored 7.
		JXTable table = list(2);
		assertEquals("01", table.getValueAt(0, 0));
		assertEquals("A1", table.getValueAt(0, 1));
		assertEquals(9.0, (Double) table.getValueAt(0, 3), 0.0001);
		assertEquals(7.0, (Double) table.getValueAt(0, 4), 0.0001);
		assertEquals("UK", table.getValueAt(0, 5));
		assertEquals("02", table.getValueAt(1, 0));

		// After confirming, the unit dialog opens; only the row whose column 1 is 01 is selected,
		// so 01 A1 becomes 9, while 02 keeps 1 and stays the one listed row.
		PzTestGui.click(PzTestGui.button(dialog, "iznivelisi"));
		PzTestGui.click(PzTestGui.button(PzTestGui.dialogWithButton("Da"), "Da"));
		JDialog units = PzTestGui.dialogWithButton("U redu");
		JTable unitTable = table(units);
		for (int row = 0; row < unitTable.getRowCount(); row++) {
			if ("01".equals(unitTable.getValueAt(row, 1))) {
				final int r = row;
				// Each call replaces the selection; only one row holds 01.
				javax.swing.SwingUtilities.invokeAndWait(() -> unitTable.setRowSelectionInterval(r, r));
			}
		}
		PzTestGui.click(PzTestGui.button(units, "U redu"));
		PzTestGui.waitFor(() -> table(dialog).getRowCount() == 1 && "02".equals(table(dialog).getValueAt(0, 0)), "the list after levelling");
		assertEquals(9.0, ((Number) PzTestDatabase.value("SELECT kolicina FROM stanje WHERE oznrj='01' AND sfrproizvod='A1'")).doubleValue(), 0.0001);
		assertEquals(1.0, ((Number) PzTestDatabase.value("SELECT kolicina FROM stanje WHERE oznrj='02' AND sfrproizvod='A1'")).doubleValue(), 0.0001);
	}

	@Test
	public void cancellingTheChoiceOfUnitsChangesNothing() throws Exception {
		list(2);
		PzTestGui.click(PzTestGui.button(dialog, "iznivelisi"));
		PzTestGui.click(PzTestGui.button(PzTestGui.dialogWithButton("Da"), "Da"));
		// Cancelling the unit choice writes nothing, so 01 A1 keeps 7.
		JDialog units = PzTestGui.dialogWithButton("Odustani");
		PzTestGui.click(PzTestGui.button(units, "Odustani"));
		PzTestGui.waitFor(() -> !units.isShowing(), "the choice to close");
		assertEquals(7.0, ((Number) PzTestDatabase.value("SELECT kolicina FROM stanje WHERE oznrj='01' AND sfrproizvod='A1'")).doubleValue(), 0.0001);
	}

	@Test
	public void unitsOfValueRetailAreListedOnlyWhenTheParameterSaysSo() throws Exception {
		list(2);
		// The parameter is read again on the next listing, which then adds 03 as the third row.
		PzTestDatabase.execute("UPDATE parameter SET value = 'true' WHERE name = 'KOLICINE_U_VRED_PROD'");
		JXTable table = list(3);
		assertEquals("03", table.getValueAt(2, 0));
	}

	/** Shows the mismatches and waits until the table holds that many rows. */
	private JXTable list(int rows) throws Exception {
		PzTestGui.click(PzTestGui.button(dialog, "prikazi"));
		// The table may not exist before the first listing, so the wait checks for null before
		// counting rows.
		PzTestGui.waitFor(() -> table(dialog) != null && table(dialog).getRowCount() == rows, rows + " rows");
		return (JXTable) table(dialog);
	}

	/**
	 * Depth-first, returning the first JTable found, or null if there is none.
	 */
	private static JTable table(Container c) {
		for (Component child : c.getComponents()) {
			if (child instanceof JTable) {
				return (JTable) child;
			}
			if (child instanceof Container && table((Container) child) != null) {
				return table((Container) child);
			}
		}
		return null;
	}
}

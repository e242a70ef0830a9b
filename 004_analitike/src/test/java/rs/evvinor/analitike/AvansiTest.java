/*
 * Checks the advance reports against one seeded case: client 2 paid an advance of 1000 forty days
 * back and had 200 of it returned ten days back. The class builds on KomitentiTest's fixture. Its
 * start and stop run that class's start and stop around the advance rows. That class's open, pick
 * and field helpers drive the dialogs and read their private fields by reflection. Each test opens
 * a dialog as the main view's tree does, triggers a search or a print, and compares table cells or
 * report texts with the seeded amounts. Open dialogs are closed after every test.
 */
package rs.evvinor.analitike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import rs.evvinor.analitike.gui.avansi.PzDialogIzbor;
import rs.evvinor.analitike.gui.avansi.PzDialogIzborDatumaKarticaAvansa;
import rs.evvinor.analitike.gui.avansi.PzDialogKarticaAvansa;
import rs.evvinor.analitike.gui.avansi.PzDialogPrometAvansa;
import rs.evvinor.analitike.gui.avansi.PzDialogUporedniPregledAvansa;
import rs.evvinor.reports.PzReportManager.PzReportViewer;
import rs.evvinor.swing.fields.PzDateField;
import rs.evvinor.test.PzTestDatabase;
import rs.evvinor.test.PzTestGui;

/**
 * Advances: client 2 paid an advance of 1000 and had 200 of it returned.
 */
public class AvansiTest {

	@BeforeClass
	public static void start() throws Exception {
		// Must run before the inserts: it starts the program on its first call only and inserts
		// client 2, whom both advance rows name by the code '2'.
		KomitentiTest.start();
		// Ids 301 and 302 go into both opstidokument and dokument with matching values. Their
		// dates, 40 and 10 days back, leave room for a cut-off 20 days back that falls between
		// them.
		PzTestDatabase.execute("INSERT INTO opstidokument (iddok, discriminator, tip, ozndokumenta, datum, sfrkomitent, iznossaporezom, iznos, pokriveno, arhiviran, storno, proknjizen, oznrj, oznogranak) VALUES "
				+ "(301, 'UPLATA', 'UPLATA_PRIMLJEN_AVANS', 'AV-1', current_date - 40, '2', 1000, 1000, 0, 1, 0, 0, '01', '1'), "
				+ "(302, 'UPLATA', 'UPLATA_PRIMLJEN_AVANS_POVRACAJ', 'AV-1', current_date - 10, '2', 200, 200, 0, 1, 0, 0, '01', '1')",
				"INSERT INTO dokument (iddok, tip, ozndokumenta, datum, sfrkomitent, iznos, stornoiznos, uplata, arhiviran, storno, oznrj, oznogranak) VALUES "
						+ "(301, 'UPLATA_PRIMLJEN_AVANS', 'AV-1', current_date - 40, '2', 1000, 0, 0, 1, 0, '01', '1'), "
						+ "(302, 'UPLATA_PRIMLJEN_AVANS_POVRACAJ', 'AV-1', current_date - 10, '2', 200, 0, 0, 1, 0, '01', '1')");
	}

	@AfterClass
	public static void stop() throws Exception {
		// KomitentiTest.stop deletes client 2's rows from dokument and opstidokument, so the two
		// advance rows go with it.
		KomitentiTest.stop();
	}

	@After
	public void close() throws Exception {
		// Every test then starts with none of the previous test's dialogs still open.
		PzTestGui.closeDialogs();
	}

	@Test
	public void advanceCardShowsTheAdvanceAndItsRefund() throws Exception {
		// open only queues the request on the event thread, so the dialog is looked up afterwards
		// rather than returned here.
		KomitentiTest.open(PzDialogKarticaAvansa.class.getName(), null);
		PzDialogIzbor izbor = PzTestGui.window(PzDialogIzbor.class);
		// Swing components are changed on the event thread, and invokeAndWait makes the customer
		// choice land before the client is picked.
		SwingUtilities.invokeAndWait(() -> KomitentiTest.field(izbor, "rbtnKupac", AbstractButton.class).setSelected(true));
		KomitentiTest.pick(izbor, "txtSfrKomitenta", "2");
		PzTestGui.click(PzTestGui.button(izbor, "ok"));
		PzDialogKarticaAvansa card = PzTestGui.window(PzDialogKarticaAvansa.class);
		// One row for the advance and one for its refund.
		assertEquals(2, KomitentiTest.field(card, "table", JTable.class).getRowCount());
		PzTestGui.click(PzTestGui.button(card, "stampaj_pripremno"));
		List<String> texts = PzTestGui.reportTexts(PzTestGui.window(PzReportViewer.class));
		// The refund prints as the negative -200.00 beside the shared mark AV-1.
		assertTrue(texts.toString(), texts.contains("AV-1") && texts.contains("-200.00"));
		// its columns headed as the card's table heads them
		JTable table = KomitentiTest.field(card, "table", JTable.class);
		// Every column header of the on-screen table must also appear as an exact text of the
		// report.
		for (int c = 0; c < table.getColumnCount(); c++) {
			assertTrue(texts.toString(), texts.contains(table.getColumnName(c)));
		}
		PzTestGui.close(PzTestGui.window(PzReportViewer.class));

		// printed up to a date chosen between the advance and its refund: the advance alone
		java.sql.Date do20 = java.sql.Date.valueOf(java.time.LocalDate.now().minusDays(20));
		// The cut-off do20 lies 20 days back, after the advance (40) and before the refund (10),
		// so only the advance should be printed.
		PzTestGui.click(PzTestGui.button(card, "stampaj_do"));
		PzDialogIzborDatumaKarticaAvansa datum = PzTestGui.window(PzDialogIzborDatumaKarticaAvansa.class);
		SwingUtilities.invokeAndWait(() -> KomitentiTest.field(datum, "txtDatum", PzDateField.class).setVal(do20));
		PzTestGui.click(PzTestGui.button(datum, "ok"));
		texts = PzTestGui.reportTexts(PzTestGui.window(PzReportViewer.class));
		// The report must carry the cut-off date as dd.MM.yyyy and the 1000.00 advance, and no
		// -200.00 refund line.
		assertTrue(texts.toString(), texts.contains(new java.text.SimpleDateFormat("dd.MM.yyyy").format(do20)) && texts.contains("1000.00") && !texts.contains("-200.00"));
	}

	@Test
	public void advanceTurnoverListsTheClientsAdvances() throws Exception {
		KomitentiTest.open(PzDialogPrometAvansa.class.getName(), null);
		PzDialogPrometAvansa dialog = PzTestGui.window(PzDialogPrometAvansa.class);
		SwingUtilities.invokeAndWait(() -> KomitentiTest.field(dialog, "rbtnKupac", AbstractButton.class).setSelected(true));
		PzTestGui.click(PzTestGui.button(dialog, "trazi"));
		// The table fills only after the search click, so the test polls until a row appears
		// instead of reading it at once.
		PzTestGui.waitFor(() -> KomitentiTest.field(dialog, "table", JTable.class).getRowCount() >= 1, "client 2's advances");
		// client 2's advance less its refund under its caption
		JTable table = KomitentiTest.field(dialog, "table", JTable.class);
		assertEquals("Avansi", table.getColumnName(2));
		// 1000 paid less 200 returned gives 800. compareTo is used because BigDecimal.equals also
		// compares scale, so 800.00 would not equal 800.
		assertEquals(0, new java.math.BigDecimal("800").compareTo((java.math.BigDecimal) table.getValueAt(row(table, "2"), 2)));
	}

	/** The row of the client's code (column 0). */
	private static int row(JTable table, String sfrKomitent) {
		// Scans the view rows in order and returns the first one whose column 0 equals the code,
		// or -1 when none does.
		for (int r = 0; r < table.getRowCount(); r++) {
			// The known code is the receiver, so a null cell simply does not match.
			if (sfrKomitent.equals(table.getValueAt(r, 0))) {
				return r;
			}
		}
		return -1;
	}

	@Test
	public void givenAndReceivedAdvancesAreCompared() throws Exception {
		KomitentiTest.open(PzDialogUporedniPregledAvansa.class.getName(), null);
		PzDialogUporedniPregledAvansa dialog = PzTestGui.window(PzDialogUporedniPregledAvansa.class);
		PzTestGui.click(PzTestGui.button(dialog, "trazi"));
		PzTestGui.waitFor(() -> KomitentiTest.field(dialog, "table", JTable.class).getRowCount() >= 1, "client 2's row");
		// the advance client 2 paid is a received one
		JTable table = KomitentiTest.field(dialog, "table", JTable.class);
		// The same 800 appears again, this time in column 3, the received advances.
		assertEquals("Primljeni avansi", table.getColumnName(3));
		assertEquals(0, new java.math.BigDecimal("800").compareTo((java.math.BigDecimal) table.getValueAt(row(table, "2"), 3)));
		PzTestGui.click(PzTestGui.button(dialog, "stampaj"));
		List<String> texts = PzTestGui.reportTexts(PzTestGui.window(PzReportViewer.class));
		// Matches against the joined list text, so the client's name may be part of a longer
		// report text.
		assertTrue(texts.toString(), texts.toString().contains("Kupac Doo"));
	}
}

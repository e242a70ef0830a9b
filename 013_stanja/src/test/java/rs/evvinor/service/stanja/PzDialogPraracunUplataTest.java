/*
 * Tests the dialog that recomputes payment and storno totals of documents. Before each test the
 * document tables hold invoice F-5 with its payments, refund and notes, and supplier bill RD-1
 * whose payment is already stored, and the dialog is opened from the second STANJA menu item.
 * Tests press buttons, then read the result dialog's table and report, or write the results and
 * read the database back. Private fields are reached by name through reflection, so renaming them
 * breaks these tests. After each test all dialogs are closed.
 */
package rs.evvinor.service.stanja;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import rs.evvinor.core.PzApplication;
import rs.evvinor.reports.PzReportManager.PzReportViewer;
import rs.evvinor.service.stanja.obracunUplataiStorna.PzDialogPraracunUplata;
import rs.evvinor.service.stanja.obracunUplataiStorna.pzDialogPreracunUplata.PzDialogPreracunS;
import rs.evvinor.service.stanja.obracunUplataiStorna.pzDialogPreracunUplata.PzDialogPreracunU;
import rs.evvinor.swing.PzTable;
import rs.evvinor.swing.fields.PzDoubleField;
import rs.evvinor.test.PzTestDatabase;
import rs.evvinor.test.PzTestGui;

/**
 * Preračuni stanja uplata i storna: the payment and storno totals kept on the documents, shown as
 * a report or corrected in the database.
 */
public class PzDialogPraracunUplataTest {

	private static PzApplication app;
	private PzDialogPraracunUplata dialog;

	@BeforeClass
	public static void start() throws Exception {
		PzTestDatabase.create();
		app = PzTestGui.start();
	}

	@Before
	public void rows() throws Exception {
		// RD-1 already stores 300 against its 300 payment, so it never differs; the faktura row
		// for iddok 2 also holds uplata and stornoiznos, which the update test checks.
		PzTestDatabase.execute("DELETE FROM faktura", "DELETE FROM dokument",
				// invoice F-5 of client 1: paid 1000, refunded 200 (800); credit note 300, debit note 50 (250)
				"INSERT INTO dokument (iddok, tip, ozndokumenta, datum, sfrkomitent, iznos, stornoiznos, uplata, arhiviran, storno) VALUES "
						+ "(2, 'FAKTURA', 'F-5', current_date, '1', 3000, 0, 0, 1, 0), "
						+ "(3, 'UPLATA_KUPCA', 'F-5', current_date, '1', 1000, 0, 0, 1, 0), "
						+ "(4, 'UPLATA_KUPCA_POVRACAJ', 'F-5', current_date, '1', 200, 0, 0, 1, 0), "
						+ "(5, 'KNJIZNO_ODOBRENJE_KUPCA_STAVKA', 'F-5', current_date, '1', 300, 0, 0, 1, 0), "
						+ "(6, 'KNJIZNO_ZADUZENJE_KUPCA_STAVKA', 'F-5', current_date, '1', 50, 0, 0, 1, 0), "
						// supplier bill RD-1, its payment already counted
						+ "(7, 'RACUN_DOBAVLJACA', 'RD-1', current_date, '1', 500, 0, 300, 1, 0), "
						+ "(8, 'UPLATA_DOBAVLJACU', 'RD-1', current_date, '1', 300, 0, 0, 1, 0)",
				"INSERT INTO faktura (iddok, tip, oznrj, arhiviran, storno, uplata, stornoiznos) VALUES (2, 'FAKTURA', '01', 1, 0, 0, 0)");
		// Item index 1 of the STANJA menu opens this dialog.
		PzTestGui.click(app.getWorkbench().getWorkbenchMenuBar().getMenuById("STANJA").getItems().get(1));
		dialog = PzTestGui.window(PzDialogPraracunUplata.class);
	}

	@After
	public void close() throws Exception {
		PzTestGui.closeDialogs();
	}

	@Test
	public void paymentsReportListsTheDocumentsThatDiffer() throws Exception {
		// btnOk computes payments; by default only differing documents are listed, so F-5 is the
		// single row, with its mark in column 3 and the new 800 in column 4, and compareTo ignores
		// the decimal scale.
		PzTestGui.click(field("btnOk", AbstractButton.class));
		PzDialogPreracunU preracun = PzTestGui.window(PzDialogPreracunU.class);
		PzTable table = field(preracun, "table", PzTable.class);
		assertEquals(1, table.getRowCount());
		assertEquals("F-5", table.getValueAt(0, 3));
		assertEquals(0, new BigDecimal("800").compareTo((BigDecimal) table.getValueAt(0, 4)));
		assertEquals("800.00", field(preracun, "pzNumericOnlyTextField", PzDoubleField.class).getText());

		PzTestGui.click(PzTestGui.button(preracun, "prikazi"));
		List<String> texts = PzTestGui.reportTexts(PzTestGui.window(PzReportViewer.class));
		// The report shows F-5 with the new 800.00 next to the stored 0.00.
		assertTrue(texts.toString(), texts.contains("F-5") && texts.contains("800.00") && texts.contains("0.00"));
	}

	@Test
	public void allDocumentsWithPaymentsAreListedWhenNotOnlyDifferences() throws Exception {
		// Unchecking the differences-only box adds RD-1, whose payment matches, giving 2 rows.
		SwingUtilities.invokeAndWait(() -> field("chkBoxSamoRazlicite", javax.swing.JCheckBox.class).setSelected(false));
		PzTestGui.click(field("btnOk", AbstractButton.class));
		assertEquals(2, field(PzTestGui.window(PzDialogPreracunU.class), "table", PzTable.class).getRowCount());
	}

	@Test
	public void stornoReportListsTheRecomputedStorno() throws Exception {
		// pzButton1 computes storno; F-5 gets 300 - 50 = 250.
		PzTestGui.click(field("pzButton1", AbstractButton.class));
		PzDialogPreracunS preracun = PzTestGui.window(PzDialogPreracunS.class);
		PzTable table = field(preracun, "table", PzTable.class);
		assertEquals(1, table.getRowCount());
		assertEquals(0, new BigDecimal("250").compareTo((BigDecimal) table.getValueAt(0, 4)));
		PzTestGui.click(PzTestGui.button(preracun, "prikazi"));
		assertTrue(PzTestGui.reportTexts(PzTestGui.window(PzReportViewer.class)).contains("250.00"));
	}

	@Test
	public void updatesWritePaymentsAndStornoIntoTheDocuments() throws Exception {
		// Both options are selected so that the payment and storno runs write into the database;
		// each run shows its lblCheck label when finished, which the waits rely on.
		SwingUtilities.invokeAndWait(() -> {
			field("pbtnIzmeniUpalte", AbstractButton.class).setSelected(true);
			field("rbtnIzmeniUbazi", AbstractButton.class).setSelected(true);
		});
		PzTestGui.click(field("btnOk", AbstractButton.class));
		PzTestGui.waitFor(() -> field("lblCheckUplate", JLabel.class).isVisible(), "the payments update");
		PzTestGui.click(field("pzButton1", AbstractButton.class));
		PzTestGui.waitFor(() -> field("lblCheckStorno", JLabel.class).isVisible(), "the storno update");
		// Both dokument and faktura get the new totals for F-5, while RD-1 keeps its stored 300.
		assertEquals(0, new BigDecimal("800").compareTo((BigDecimal) PzTestDatabase.value("SELECT uplata FROM dokument WHERE iddok = 2")));
		assertEquals(0, new BigDecimal("800").compareTo((BigDecimal) PzTestDatabase.value("SELECT uplata FROM faktura WHERE iddok = 2")));
		assertEquals(0, new BigDecimal("250").compareTo((BigDecimal) PzTestDatabase.value("SELECT stornoiznos FROM dokument WHERE iddok = 2")));
		assertEquals(0, new BigDecimal("250").compareTo((BigDecimal) PzTestDatabase.value("SELECT stornoiznos FROM faktura WHERE iddok = 2")));
		assertEquals(0, new BigDecimal("300").compareTo((BigDecimal) PzTestDatabase.value("SELECT uplata FROM dokument WHERE iddok = 7")));
	}

	private <T> T field(String name, Class<T> type) {
		return field(dialog, name, type);
	}

	/**
	 * getDeclaredField searches only the runtime class, not its superclasses; a wrong type ends in
	 * a ClassCastException from cast.
	 */
	private static <T> T field(Object owner, String name, Class<T> type) {
		try {
			Field f = owner.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return type.cast(f.get(owner));
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}
}

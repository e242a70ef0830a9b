/*
 * Drives the open-items entries through their Swing dialogs and checks the text of the reports
 * they print. Each test opens one entry with open and confirms it through confirmAndReport. That
 * helper sets any date fields the dialog has to today, presses potvrdi and collects every text in
 * the report viewer. The assertions then search those texts for exact strings, such as an invoice
 * number or an amount with two decimals. Tests that insert rows of their own delete them in a
 * finally block, so the next tests see the same data.
 */
package rs.evvinor.analitike;

import static org.junit.Assert.assertTrue;

import java.util.List;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import rs.evvinor.analitike.gui.otvoreneStavke.PzDialogIzvodOtvoreneStavke;
import rs.evvinor.analitike.gui.otvoreneStavke.PzDialogIzvodUkupnaDugovanja;
import rs.evvinor.analitike.gui.otvoreneStavke.PzDialogOtvoreneStavkeFaktura;
import rs.evvinor.analitike.gui.otvoreneStavke.PzDialogOtvoreneStavkeNaDatum;
import rs.evvinor.analitike.gui.otvoreneStavke.PzDialogOtvoreneStavkePoValuti;
import rs.evvinor.analitike.gui.otvoreneStavke.zbirniPregled;
import rs.evvinor.reports.PzReportManager.PzReportViewer;
import rs.evvinor.swing.PzRadioGroup;
import rs.evvinor.swing.fields.PzDateField;
import rs.evvinor.test.PzTestDatabase;
import rs.evvinor.test.PzTestGui;
import rs.evvinor.util.PzDateUtility;

/**
 * Open items: the customers' unpaid invoices (F-101 with 700 left, F-102 with 600) per invoice, on
 * a date, by due date, and the statements of open items and of total debt.
 */
public class OtvoreneStavkeTest {

	@BeforeClass
	public static void start() throws Exception {
		// Reuses KomitentiTest's class setup, so every test here starts from what that setup
		// prepares; only the rows inserted below are this class's own.
		KomitentiTest.start();
	}

	@AfterClass
	public static void stop() throws Exception {
		KomitentiTest.stop();
	}

	@After
	public void close() throws Exception {
		// Closes whatever a test left open, including a report viewer or a failed test's entry, so
		// the next test's lookup of a window by class cannot find a stale one.
		PzTestGui.closeDialogs();
	}

	/** Opens the entry; where it first asks for customers or suppliers, the customers. */
	private static <T extends JDialog> T open(Class<T> dialogClass, boolean asks) throws Exception {
		KomitentiTest.open(dialogClass.getName(), null);
		// Only the entries that first show a choice dialog pass true; its U redu button accepts
		// the choice already selected there.
		if (asks) {
			PzTestGui.click(PzTestGui.button(PzTestGui.dialogWithButton("U redu"), "U redu"));
		}
		return PzTestGui.window(dialogClass);
	}

	private static List<String> confirmAndReport(JDialog dialog) throws Exception {
		// The fields are changed on the event dispatch thread, and invokeAndWait returns only
		// after both are set, so the click below sees the dates.
		SwingUtilities.invokeAndWait(() -> {
			for (String date : new String[] {"tfDatum", "tfKrajnjiDatum"}) {
				try {
					// field throws IllegalStateException for a name the dialog lacks, which lets
					// one helper serve dialogs with a date, an end date or both.
					KomitentiTest.field(dialog, date, PzDateField.class).setVal(PzDateUtility.getCurrentDate());
				} catch (IllegalStateException none) {
					// the dialog has no such date
				}
			}
		});
		// Pressing potvrdi produces the report, and the viewer is then read for all its texts.
		PzTestGui.click(PzTestGui.button(dialog, "potvrdi"));
		return PzTestGui.reportTexts(PzTestGui.window(PzReportViewer.class));
	}

	@Test
	public void openItemsPerInvoice() throws Exception {
		List<String> texts = confirmAndReport(open(PzDialogOtvoreneStavkeFaktura.class, true));
		assertTrue(texts.toString(), texts.contains("F-101") && texts.contains("F-102"));
	}

	@Test
	public void unpaidOnADate() throws Exception {
		// False because this entry shows no customers-or-suppliers dialog first.
		List<String> texts = confirmAndReport(open(PzDialogOtvoreneStavkeNaDatum.class, false));
		assertTrue(texts.toString(), texts.contains("F-101"));
	}

	@Test
	public void unpaidByDueDate() throws Exception {
		List<String> texts = confirmAndReport(open(PzDialogOtvoreneStavkePoValuti.class, false));
		assertTrue(texts.toString(), texts.contains("F-101"));
	}

	@Test
	public void suppliersSummaryByDueDateCountsTheReproReceipts() throws Exception {
		// ON CONFLICT DO NOTHING keeps supplier 42 from failing on its key when the row is already
		// there; both documents are dated 20 days back and due 5 days back, with uplata 0, so each
		// is open for its full iznos.
		PzTestDatabase.execute("INSERT INTO komitent (sfrkomitent, naziv) VALUES ('42', 'Dobavljac Sest') ON CONFLICT DO NOTHING",
				// an invoice of 400 and a repro receipt of 250, both due, both unpaid
				"INSERT INTO kalkulacija (iddok, tip, podtip, sfrkomitent, datum, datvalute, iznos, stornoiznos, uplata, arhiviran, storno) VALUES "
						+ "(4201, 'KALKULACIJA', 'FAKTURA', '42', current_date - 20, current_date - 5, 400, 0, 0, 1, 0), "
						+ "(4202, 'PRIJEMNICA_REPRO', 'FAKTURA', '42', current_date - 20, current_date - 5, 250, 0, 0, 1, 0)");
		try {
			PzDialogOtvoreneStavkePoValuti dialog = open(PzDialogOtvoreneStavkePoValuti.class, false);
			SwingUtilities.invokeAndWait(() -> {
				// panelRBs1 switches the report to suppliers and panelRBs3 to the summary form.
				KomitentiTest.field(dialog, "panelRBs1", PzRadioGroup.class).setSelectedValue("Dobavljači");
				KomitentiTest.field(dialog, "panelRBs3", PzRadioGroup.class).setSelectedValue("Zbirno");
			});
			// The summary must total 400 + 250 = 650.00; leaving out the PRIJEMNICA_REPRO receipt
			// would show 400.00 and fail.
			List<String> texts = confirmAndReport(dialog);
			// the summary owes both, as the detailed list shows them
			assertTrue(texts.toString(), texts.contains("650.00"));
		} finally {
			// Only the two documents are removed, by supplier code; the komitent row inserted
			// above stays.
			PzTestDatabase.execute("DELETE FROM kalkulacija WHERE sfrkomitent = '42'");
		}
	}

	@Test
	public void statementOfOpenItems() throws Exception {
		PzDialogIzvodOtvoreneStavke dialog = open(PzDialogIzvodOtvoreneStavke.class, true);
		// without the client it asks for one
		PzTestGui.click(PzTestGui.button(dialog, "potvrdi"));
		// The message box is found by the look and feel's own OK label, and its first content
		// component is the JOptionPane whose message is checked.
		javax.swing.JDialog message = PzTestGui.dialogWithButton(javax.swing.UIManager.getString("OptionPane.okButtonText"));
		assertTrue(((javax.swing.JOptionPane) message.getContentPane().getComponent(0)).getMessage().toString().contains("Niste izabrali komitenta"));
		PzTestGui.close(message);
		// Picks client 2 into tfKomitent, after which potvrdi no longer stops at the
		// missing-client message.
		KomitentiTest.pick(dialog, "tfKomitent", "2");
		// F-101's 500 paid, and the 700 it still owes
		PzTestDatabase.execute("INSERT INTO opstidokument (iddok, discriminator, tip, ozndokumenta, datum, sfrkomitent, int1, iznossaporezom, arhiviran, storno) "
				+ "VALUES (131, 'UPLATA', 'UPLATA_KUPCA', 'F-101', current_date - 30, '2', 101, 500, 1, 0)");
		// The payment is inserted only after the client is picked, and removed in finally, so no
		// other test's totals include it.
		try {
			List<String> texts = confirmAndReport(dialog);
			assertTrue(texts.toString(), texts.contains("F-102") && texts.contains("500.00") && texts.contains("700.00"));
			// Waits for the worker's status window to close before the finally block deletes the
			// payment and the next test begins.
			PzTestGui.waitFor(() -> rs.evvinor.swing.PzWorkerDialog.getDialogInstance() == null, "the status window to close");
		} finally {
			PzTestDatabase.execute("DELETE FROM opstidokument WHERE iddok = 131");
		}
	}

	@Test
	public void statementOfTotalDebt() throws Exception {
		PzDialogIzvodUkupnaDugovanja dialog = open(PzDialogIzvodUkupnaDugovanja.class, true);
		KomitentiTest.pick(dialog, "tfKomitent", "2");
		// The client name is checked against the joined string, so it may sit inside a longer
		// text; the amount must be a whole text of its own.
		List<String> texts = confirmAndReport(dialog);
		// F-102's amount
		assertTrue(texts.toString(), texts.toString().contains("Kupac Doo") && texts.contains("600.00"));
		PzTestGui.waitFor(() -> rs.evvinor.swing.PzWorkerDialog.getDialogInstance() == null, "the status window to close");
	}

	@Test
	public void openItemsSummaryStepListsTheClientsAndPrints() throws Exception {
		PzDialogOtvoreneStavkeFaktura dialog = open(PzDialogOtvoreneStavkeFaktura.class, true);
		// The summary choice makes potvrdi open the zbirniPregled window instead of a report, and
		// that path needs only the end date.
		SwingUtilities.invokeAndWait(() -> KomitentiTest.field(dialog, "panelRBs3", PzRadioGroup.class).setSelectedValue("Zbirni pregled"));
		SwingUtilities.invokeAndWait(() -> KomitentiTest.field(dialog, "tfKrajnjiDatum", PzDateField.class).setVal(PzDateUtility.getCurrentDate()));
		PzTestGui.click(PzTestGui.button(dialog, "potvrdi"));
		zbirniPregled summary = PzTestGui.window(zbirniPregled.class);
		// The client table fills after the window appears, so printing waits for at least one row.
		PzTestGui.waitFor(() -> KomitentiTest.field(summary, "tabelaKomitenti", javax.swing.JTable.class).getRowCount() >= 1, "the clients who owe");
		PzTestGui.click(PzTestGui.button(summary, "stampanje"));
		List<String> texts = PzTestGui.reportTexts(PzTestGui.window(PzReportViewer.class));
		assertTrue(texts.toString(), texts.contains("Kupac Doo"));
	}
}

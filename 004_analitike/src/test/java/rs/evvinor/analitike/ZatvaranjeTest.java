/*
 * GUI tests of three ways of closing invoices: with income, with an advance, and by moving an
 * overpayment between invoices, all on top of KomitentiTest's shared application and database.
 * start seeds clients 5 and 6 with invoices F-501, F-601 and F-602. The advance test inserts
 * client 8's rows itself and stop deletes them afterwards, while the last test removes client 53's
 * rows in a finally block. Each test drives the dialogs as a user would and then reads the outcome
 * from the database: paid amounts, the general documents created, their tax rows and debt kinds.
 */
package rs.evvinor.analitike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.event.ActionEvent;
import java.math.BigDecimal;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import rs.evvinor.analitike.gui.zatvoriFakturu.PzDialogPrihodRashod;
import rs.evvinor.analitike.gui.zatvoriFakturu.PzDialogSaFaktureNaFakturu;
import rs.evvinor.analitike.gui.zatvoriFakturu.PzDialogSelektovanje;
import rs.evvinor.analitike.gui.zatvoriFakturu.PzDialogZatvoriAvansom;
import rs.evvinor.analitike.gui.zatvoriFakturu.PzDialogZatvoriFakturuAvansom;
import rs.evvinor.reports.PzReportManager.PzReportViewer;
import rs.evvinor.swing.PzTable;
import rs.evvinor.swing.fields.PzDateField;
import rs.evvinor.test.PzTestDatabase;
import rs.evvinor.test.PzTestGui;
import rs.evvinor.util.PzDateUtility;

/**
 * Closing invoices: with income (what is left of a customer's invoice), and the checks of closing
 * with an advance and of moving money between invoices.
 */
public class ZatvaranjeTest {

	@BeforeClass
	public static void start() throws Exception {
		KomitentiTest.start();
		// F-501 of 80 for client 5 goes into both dokument and faktura under the same id, unpaid,
		// dated 90 days ago and due 60 days ago.
		PzTestDatabase.execute("INSERT INTO komitent (sfrkomitent, naziv, domacikomitent) VALUES ('5', 'Kupac Pet', 1), ('6', 'Kupac Sest', 1)",
				"INSERT INTO dokument (iddok, tip, podtip, ozndokumenta, datum, datvalute, sfrkomitent, iznos, stornoiznos, uplata, arhiviran, storno, oznrj, oznogranak) VALUES "
						+ "(501, 'FAKTURA', 'FAKTURA', 'F-501', current_date - 90, current_date - 60, '5', 80, 0, 0, 1, 0, '01', '1')",
				"INSERT INTO faktura (iddok, tip, ozndokumenta, sfrkomitent, datum, datvalute, iznos, oznrj, oznogranak, arhiviran, storno, uplata, stornoiznos, saporezom) VALUES "
						+ "(501, 'FAKTURA', 'F-501', '5', current_date - 90, current_date - 60, 80, '01', '1', 1, 0, 0, 0, 0), "
						// F-601 overpaid by 50, F-602 unpaid
						+ "(601, 'FAKTURA', 'F-601', '6', current_date - 30, current_date, 100, '01', '1', 1, 0, 150, 0, 0), "
						+ "(602, 'FAKTURA', 'F-602', '6', current_date - 20, current_date, 200, '01', '1', 1, 0, 0, 0, 0)");
	}

	@AfterClass
	public static void stop() throws Exception {
		// Tax rows are deleted before the documents and invoice they belong to, covering
		// everything the advance test created for client 8 and invoice 801.
		PzTestDatabase.execute("DELETE FROM taksaopstidokument WHERE iddok IN (SELECT iddok FROM opstidokument WHERE sfrkomitent = '8')",
				"DELETE FROM opstidokument WHERE sfrkomitent = '8'", "DELETE FROM taksafaktura WHERE iddok = 801", "DELETE FROM faktura WHERE iddok = 801");
		KomitentiTest.stop();
	}

	@After
	public void close() throws Exception {
		PzTestGui.closeDialogs();
	}

	@Test
	public void smallDebtIsClosedWithIncomeAndRecorded() throws Exception {
		KomitentiTest.open(PzDialogPrihodRashod.class.getName(), null);
		PzDialogPrihodRashod dialog = PzTestGui.window(PzDialogPrihodRashod.class);
		SwingUtilities.invokeAndWait(() -> {
			// The customer side is chosen and the client field is enabled and filled directly; the
			// one-year date range covers F-501, dated 90 days ago.
			KomitentiTest.field(dialog, "rbtnKupac", AbstractButton.class).setSelected(true);
			KomitentiTest.field(dialog, "txtKomitent", JTextField.class).setEnabled(true);
			KomitentiTest.field(dialog, "txtKomitent", JTextField.class).setText("5");
			KomitentiTest.field(dialog, "txtPocDat", PzDateField.class).setVal(java.sql.Date.valueOf(java.time.LocalDate.now().minusYears(1)));
			KomitentiTest.field(dialog, "txtKrajDat", PzDateField.class).setVal(PzDateUtility.getCurrentDate());
		});
		PzTestGui.click(PzTestGui.button(dialog, "trazi"));
		PzTable table = KomitentiTest.field(dialog, "table", PzTable.class);
		// F-501 is client 5's only invoice, so exactly one row is expected.
		PzTestGui.waitFor(() -> table.getRowCount() == 1, "invoice F-501");
		// invokeLater because Enter on the row opens the modal selection dialog, which the test
		// thread then fills in.
		SwingUtilities.invokeLater(() -> {
			table.setRowSelectionInterval(0, 0);
			table.getEnterAction().actionPerformed(new ActionEvent(table, ActionEvent.ACTION_PERFORMED, ""));
		});
		PzDialogSelektovanje selektovanje = PzTestGui.window(PzDialogSelektovanje.class);
		// Closing the full 80 leaves nothing of F-501 open.
		SwingUtilities.invokeAndWait(() -> KomitentiTest.field(selektovanje, "txtZatvaranje", JTextField.class).setText("80"));
		PzTestGui.click(PzTestGui.button(selektovanje, "ok"));
		PzTestGui.waitFor(() -> !selektovanje.isShowing(), "the closing amount");
		// Archiving must show a report listing F-501 and write a PRIHOD_RASHOD general document of
		// 80 under the invoice's number.
		PzTestGui.click(PzTestGui.button(dialog, "arhiviraj"));
		List<String> texts = PzTestGui.reportTexts(PzTestGui.window(PzReportViewer.class));
		assertTrue(texts.toString(), texts.contains("F-501"));
		assertEquals(0, new BigDecimal("80").compareTo((BigDecimal) PzTestDatabase.value(
				"SELECT iznos FROM opstidokument WHERE discriminator = 'PRIHOD_RASHOD' AND ozndokumenta = 'F-501'")));
	}

	@Test
	public void closingWithAnAdvanceAsksForTheClientAndInvoice() throws Exception {
		KomitentiTest.open(PzDialogZatvoriAvansom.class.getName(), null);
		PzDialogZatvoriAvansom dialog = PzTestGui.window(PzDialogZatvoriAvansom.class);
		// Confirming with nothing chosen must be refused with a message; the button text comes
		// from UIManager, so it matches the current look and feel.
		PzTestGui.click(PzTestGui.button(dialog, "ok"));
		javax.swing.JDialog message = PzTestGui.dialogWithButton(javax.swing.UIManager.getString("OptionPane.okButtonText"));
		assertTrue(((javax.swing.JOptionPane) message.getContentPane().getComponent(0)).getMessage().toString().contains("šifru komitenta i broj fakture"));
		PzTestGui.close(message);

		// the advance of 60 (T1: 50 + 10) closes 60 of the taxed invoice F-801
		PzTestDatabase.execute("INSERT INTO komitent (sfrkomitent, naziv, domacikomitent) VALUES ('8', 'Kupac Osam', 1)",
				"INSERT INTO faktura (iddok, tip, ozndokumenta, sfrkomitent, datum, datvalute, iznos, oznrj, oznogranak, arhiviran, storno, uplata, stornoiznos, saporezom, sapravomnaodbitak) VALUES "
						+ "(801, 'FAKTURA', 'F-801', '8', current_date - 10, current_date, 120, '01', '1', 1, 0, 0, 0, 1, 1)",
				"INSERT INTO taksafaktura (iddok, ozntargr, iznos, osnovica, tip, vrsta) VALUES (801, 'T1', 20, 100, 'I', 'PDV')",
				"INSERT INTO opstidokument (iddok, discriminator, tip, ozndokumenta, datum, sfrkomitent, iznos, iznossaporezom, pokriveno, arhiviran, storno, str3, proknjizen) VALUES "
						+ "(802, 'UPLATA', 'UPLATA_PRIMLJEN_AVANS', 'AV-802', current_date - 20, '8', 60, 60, 0, 1, 0, 'SA_PDV', 0)",
				"INSERT INTO taksaopstidokument (iddok, ozntargr, iznos, osnovica) VALUES (802, 'T1', 10, 50)");
		// F-801 is 120 with T1 base 100 and tax 20; advance AV-802 is 60 with T1 base 50 and tax
		// 10. closingOfF801 picks both entries and opens the second step.
		PzDialogZatvoriFakturuAvansom closing = closingOfF801(dialog);
		PzTestGui.click(PzTestGui.button(closing, "ok"));
		PzTestGui.waitFor(() -> !closing.isShowing(), "the closing");
		// After the closing, 60 of F-801's 120 counts as paid.
		assertEquals(0, new BigDecimal("60").compareTo((BigDecimal) PzTestDatabase.value("SELECT uplata FROM faktura WHERE iddok = 801")));
		// The closing's own T1 tax row carries 10, the tax of the advance it uses.
		assertEquals(0, BigDecimal.TEN.compareTo((BigDecimal) PzTestDatabase.value(
				"SELECT t.iznos FROM taksaopstidokument t JOIN opstidokument o ON o.iddok = t.iddok WHERE o.tip = 'ZATVARANJE_AVANSOM_KUPAC' AND o.ozndokumenta = 'F-801'")));
		// the closing is a payment of 60 with the customer's closing debt kind, and it used the advance up
		assertEquals("UK 60.00", PzTestDatabase.value("SELECT d.vrstaduga || ' ' || o.iznossaporezom FROM dokument d JOIN opstidokument o ON o.iddok = d.iddok "
				+ "WHERE d.tip = 'ZATVARANJE_AVANSOM_KUPAC' AND d.ozndokumenta = 'F-801'"));
		// Opening the closing again for the same client and invoice shows whether the used advance
		// is still offered.
		KomitentiTest.open(PzDialogZatvoriAvansom.class.getName(), null);
		PzDialogZatvoriAvansom first = PzTestGui.window(PzDialogZatvoriAvansom.class);
		PzDialogZatvoriFakturuAvansom again = closingOfF801(first);
		// The available advance must now be 0; the field holds a double, so a 0.001 tolerance is
		// used.
		assertEquals(0.0, KomitentiTest.field(again, "txtRaspoloziviAvans", rs.evvinor.swing.fields.PzDoubleField.class).getVal(), 0.001);
		// what is left of the advance: its 60 less the closing's 60
		assertEquals(0.0, KomitentiTest.field(first, "txtOstatakAvansa", rs.evvinor.swing.fields.PzDoubleField.class).getVal(), 0.001);
		// Both closing dialogs are closed before the advance card is opened.
		PzTestGui.closeDialogs();
		// the advance card shows the closing as the advance's debit
		KomitentiTest.open(rs.evvinor.analitike.gui.avansi.PzDialogKarticaAvansa.class.getName(), null);
		rs.evvinor.analitike.gui.avansi.PzDialogIzbor izbor = PzTestGui.window(rs.evvinor.analitike.gui.avansi.PzDialogIzbor.class);
		// The customer side has to be chosen before client 8 is picked.
		SwingUtilities.invokeAndWait(() -> KomitentiTest.field(izbor, "rbtnKupac", AbstractButton.class).setSelected(true));
		KomitentiTest.pick(izbor, "txtSfrKomitenta", "8");
		PzTestGui.click(PzTestGui.button(izbor, "ok"));
		javax.swing.JTable card = KomitentiTest.field(PzTestGui.window(rs.evvinor.analitike.gui.avansi.PzDialogKarticaAvansa.class), "table", javax.swing.JTable.class);
		// The second row, column 3, must hold the closing's 60.
		assertEquals(0, new BigDecimal("60").compareTo((BigDecimal) card.getValueAt(1, 3)));
	}

	/** Picks client 8 and invoice F-801 in the first step of closing with an advance, and goes on. */
	private static PzDialogZatvoriFakturuAvansom closingOfF801(PzDialogZatvoriAvansom dialog) throws Exception {
		// setEntity fills each lookup field on the event thread as if the client and invoice had
		// been chosen from a list; OK then opens the second step, which is returned.
		SwingUtilities.invokeAndWait(() -> {
			dialog.setEntity(rs.evvinor.db.PzEntityManager.find(rs.evvinor.db.entity.Komitent.class, "8"), KomitentiTest.field(dialog, "txtSfrKomitent", JTextField.class));
			dialog.setEntity(rs.evvinor.db.PzEntityManager.find(rs.evvinor.db.entity.Faktura.class, 801), KomitentiTest.field(dialog, "txtFaktura", JTextField.class));
		});
		PzTestGui.click(PzTestGui.button(dialog, "ok"));
		return PzTestGui.window(PzDialogZatvoriFakturuAvansom.class);
	}

	@Test
	public void moneyPaidTooMuchMovesToAnotherInvoice() throws Exception {
		KomitentiTest.open(PzDialogSaFaktureNaFakturu.class.getName(), null);
		PzDialogSaFaktureNaFakturu dialog = PzTestGui.window(PzDialogSaFaktureNaFakturu.class);
		// Checks that the amount label carries the transfer wording.
		assertEquals("Iznos za prenos", KomitentiTest.field(dialog, "jLabel12", javax.swing.JLabel.class).getText());
		// nothing to move
		PzTestGui.click(PzTestGui.button(dialog, "ok"));
		javax.swing.JDialog message = PzTestGui.dialogWithButton(javax.swing.UIManager.getString("OptionPane.okButtonText"));
		assertTrue(((javax.swing.JOptionPane) message.getContentPane().getComponent(0)).getMessage().toString().contains("mora biti veća od nule"));
		PzTestGui.close(message);

		// the 50 paid too much on F-601 go to F-602, both typed in with their client's code
		List<String> found = new java.util.Vector<String>();
		SwingUtilities.invokeLater(() -> {
			// leaving the choice of side sets the invoice fields' lookup
			javax.swing.JComboBox<?> side = KomitentiTest.field(dialog, "cmbIzbor", javax.swing.JComboBox.class);
			// Only the last focus listener of the combo box is fired, the one that sets the
			// invoice fields' lookup.
			side.getFocusListeners()[side.getFocusListeners().length - 1].focusLost(new java.awt.event.FocusEvent(side, java.awt.event.FocusEvent.FOCUS_LOST));
			KomitentiTest.field(dialog, "txtVisePlaceno", JTextField.class).setText("50");
			for (String[] typed : new String[][] {{"txtSfrSAKomitenta", "6"}, {"txtBrSAFakture", "F-601"}, {"txtSfrNAKomitenta", "6"}, {"txtBrNAFakture", "F-602"}}) {
				rs.evvinor.swing.fields.PzTextField field = KomitentiTest.field(dialog, typed[0], rs.evvinor.swing.fields.PzTextField.class);
				field.setText(typed[1]);
				// isValueValid reports whether the typed code was found, and each found value is
				// counted toward the four expected.
				if (field.isValueValid()) {
					found.add(typed[1]);
				}
			}
		});
		// a number not found would open the list of invoices instead
		PzTestGui.waitFor(() -> found.size() == 4, "both clients and invoices found");
		PzTestGui.click(PzTestGui.button(dialog, "ok"));
		PzTestGui.waitFor(() -> !dialog.isShowing(), "the transfer");
		// F-601 drops from 150 paid to 100, exactly its amount, and F-602 goes from 0 to 50.
		assertEquals(0, new BigDecimal("100").compareTo((BigDecimal) PzTestDatabase.value("SELECT uplata FROM faktura WHERE iddok = 601")));
		assertEquals(0, new BigDecimal("50").compareTo((BigDecimal) PzTestDatabase.value("SELECT uplata FROM faktura WHERE iddok = 602")));
		// The transfer writes two PRENOS_NOVCA documents of 50, one for each invoice.
		assertEquals(2L, ((Number) PzTestDatabase.value("SELECT COUNT(*) FROM opstidokument WHERE discriminator = 'PRENOS_NOVCA' AND iznossaporezom = 50")).longValue());
		// the row of the money taken from F-601 and that of the money given to F-602 get their debt kinds
		assertEquals("UKS UK", PzTestDatabase.value("SELECT string_agg(d.vrstaduga, ' ' ORDER BY d.iddok) FROM dokument d JOIN opstidokument o ON o.iddok = d.iddok "
				+ "WHERE o.discriminator = 'PRENOS_NOVCA' AND o.iznossaporezom = 50"));
	}

	/** F-5301 of 120 (T1), half paid: its debt of 60 is proposed as a total alone, which OK saves nothing of, so it is refused. */
	@Test
	public void closingProposedAsATotalAloneIsRefused() throws Exception {
		// Advance AV-5302 of 120 with T1 base 100 and tax 20 is larger than the open 60, so there
		// is enough advance to close the whole debt.
		PzTestDatabase.execute("INSERT INTO komitent (sfrkomitent, naziv, domacikomitent) VALUES ('53', 'Kupac Pedeset Tri', 1)",
				"INSERT INTO faktura (iddok, tip, ozndokumenta, sfrkomitent, datum, datvalute, iznos, oznrj, oznogranak, arhiviran, storno, uplata, stornoiznos, saporezom, sapravomnaodbitak) VALUES "
						+ "(5301, 'FAKTURA', 'F-5301', '53', current_date - 10, current_date, 120, '01', '1', 1, 0, 60, 0, 1, 1)",
				"INSERT INTO taksafaktura (iddok, ozntargr, iznos, osnovica, tip, vrsta) VALUES (5301, 'T1', 20, 100, 'I', 'PDV')",
				"INSERT INTO opstidokument (iddok, discriminator, tip, ozndokumenta, datum, sfrkomitent, iznos, iznossaporezom, pokriveno, arhiviran, storno, str3, proknjizen) VALUES "
						+ "(5302, 'UPLATA', 'UPLATA_PRIMLJEN_AVANS', 'AV-5302', current_date - 20, '53', 120, 120, 0, 1, 0, 'SA_PDV', 0)",
				"INSERT INTO taksaopstidokument (iddok, ozntargr, iznos, osnovica) VALUES (5302, 'T1', 20, 100)");
		// The rows are deleted in finally, so client 53's data is removed even when an assertion
		// fails.
		try {
			KomitentiTest.open(PzDialogZatvoriAvansom.class.getName(), null);
			PzDialogZatvoriAvansom dialog = PzTestGui.window(PzDialogZatvoriAvansom.class);
			SwingUtilities.invokeAndWait(() -> {
				dialog.setEntity(rs.evvinor.db.PzEntityManager.find(rs.evvinor.db.entity.Komitent.class, "53"), KomitentiTest.field(dialog, "txtSfrKomitent", JTextField.class));
				dialog.setEntity(rs.evvinor.db.PzEntityManager.find(rs.evvinor.db.entity.Faktura.class, 5301), KomitentiTest.field(dialog, "txtFaktura", JTextField.class));
			});
			PzTestGui.click(PzTestGui.button(dialog, "ok"));
			PzDialogZatvoriFakturuAvansom closing = PzTestGui.window(PzDialogZatvoriFakturuAvansom.class);
			PzTestGui.click(PzTestGui.button(closing, "ok"));
			javax.swing.JDialog message = PzTestGui.dialogWithButton(javax.swing.UIManager.getString("OptionPane.okButtonText"));
			// The refusal message must contain the words "po tarifama".
			assertTrue(((javax.swing.JOptionPane) message.getContentPane().getComponent(0)).getMessage().toString().contains("po tarifama"));
			PzTestGui.close(message);
			// After the refusal the closing window stays open.
			assertTrue(closing.isShowing());
		} finally {
			PzTestDatabase.execute("DELETE FROM taksaopstidokument WHERE iddok = 5302", "DELETE FROM opstidokument WHERE sfrkomitent = '53'",
					"DELETE FROM taksafaktura WHERE iddok = 5301", "DELETE FROM faktura WHERE iddok = 5301");
		}
	}
}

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
		PzTestDatabase.execute("INSERT INTO komitent (sfrkomitent, naziv, domacikomitent) VALUES ('5', 'Kupac Pet', 1)",
				"INSERT INTO dokument (iddok, tip, podtip, ozndokumenta, datum, datvalute, sfrkomitent, iznos, stornoiznos, uplata, arhiviran, storno, oznrj, oznogranak) VALUES "
						+ "(501, 'FAKTURA', 'FAKTURA', 'F-501', current_date - 90, current_date - 60, '5', 80, 0, 0, 1, 0, '01', '1')",
				"INSERT INTO faktura (iddok, tip, ozndokumenta, sfrkomitent, datum, datvalute, iznos, oznrj, oznogranak, arhiviran, storno, uplata, stornoiznos, saporezom) VALUES "
						+ "(501, 'FAKTURA', 'F-501', '5', current_date - 90, current_date - 60, 80, '01', '1', 1, 0, 0, 0, 0)");
	}

	@AfterClass
	public static void stop() throws Exception {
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
			KomitentiTest.field(dialog, "rbtnKupac", AbstractButton.class).setSelected(true);
			KomitentiTest.field(dialog, "txtKomitent", JTextField.class).setEnabled(true);
			KomitentiTest.field(dialog, "txtKomitent", JTextField.class).setText("5");
			KomitentiTest.field(dialog, "txtPocDat", PzDateField.class).setVal(java.sql.Date.valueOf(java.time.LocalDate.now().minusYears(1)));
			KomitentiTest.field(dialog, "txtKrajDat", PzDateField.class).setVal(PzDateUtility.getCurrentDate());
		});
		PzTestGui.click(PzTestGui.button(dialog, "trazi"));
		PzTable table = KomitentiTest.field(dialog, "table", PzTable.class);
		PzTestGui.waitFor(() -> table.getRowCount() == 1, "invoice F-501");
		SwingUtilities.invokeLater(() -> {
			table.setRowSelectionInterval(0, 0);
			table.getEnterAction().actionPerformed(new ActionEvent(table, ActionEvent.ACTION_PERFORMED, ""));
		});
		PzDialogSelektovanje selektovanje = PzTestGui.window(PzDialogSelektovanje.class);
		SwingUtilities.invokeAndWait(() -> KomitentiTest.field(selektovanje, "txtZatvaranje", JTextField.class).setText("80"));
		PzTestGui.click(PzTestGui.button(selektovanje, "ok"));
		PzTestGui.waitFor(() -> !selektovanje.isShowing(), "the closing amount");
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
		PzTestGui.click(PzTestGui.button(dialog, "ok"));
		javax.swing.JDialog message = PzTestGui.dialogWithButton(javax.swing.UIManager.getString("OptionPane.okButtonText"));
		assertTrue(((javax.swing.JOptionPane) message.getContentPane().getComponent(0)).getMessage().toString().contains("šifru komitenta i broj fakture"));
	}

	@Test
	public void moneyMovesOnlyBetweenInvoicesGiven() throws Exception {
		KomitentiTest.open(PzDialogSaFaktureNaFakturu.class.getName(), null);
		PzDialogSaFaktureNaFakturu dialog = PzTestGui.window(PzDialogSaFaktureNaFakturu.class);
		// nothing to move
		PzTestGui.click(PzTestGui.button(dialog, "ok"));
		javax.swing.JDialog message = PzTestGui.dialogWithButton(javax.swing.UIManager.getString("OptionPane.okButtonText"));
		assertTrue(((javax.swing.JOptionPane) message.getContentPane().getComponent(0)).getMessage().toString().contains("mora biti veća od nule"));
	}
}

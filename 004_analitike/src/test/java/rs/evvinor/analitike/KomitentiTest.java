package rs.evvinor.analitike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.lang.reflect.Field;
import java.util.List;

import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import rs.evvinor.analitike.gui.komitenti.PzDialogKarticaFakturaUplata;
import rs.evvinor.analitike.gui.komitenti.PzDialogKarticaKomitenata;
import rs.evvinor.analitike.gui.komitenti.PzDialogKarticaNefakturisaneRobe;
import rs.evvinor.analitike.gui.komitenti.PzDialogUkupnoDugovanje;
import rs.evvinor.analitike.gui.komitenti.kartcaKomitenata.IzborKomitenta;
import rs.evvinor.core.PzApplication;
import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.entity.Komitent;
import rs.evvinor.reports.PzReportManager.PzReportViewer;
import rs.evvinor.test.PzTestDatabase;
import rs.evvinor.test.PzTestGui;

/**
 * The partners' jobs of the analytics part (cards, interest, compensation, debts), opened as the
 * main view's tree opens them.
 */
public class KomitentiTest {

	static PzApplication app;

	@BeforeClass
	public static void start() throws Exception {
		PzTestDatabase.create();
		app = PzTestGui.start();
		PzTestDatabase.execute("INSERT INTO komitent (sfrkomitent, naziv, pib) VALUES ('2', 'Kupac Doo', '100000002')",
				// invoices F-101 (1200, 500 paid) and F-102 (600) of client 2, and the payment on F-101
				"INSERT INTO dokument (iddok, tip, podtip, ozndokumenta, datum, datprometa, datvalute, sfrkomitent, iznos, stornoiznos, uplata, arhiviran, storno, oznrj, oznogranak, rbroj) VALUES "
						+ "(101, 'FAKTURA', 'FAKTURA', 'F-101', current_date - 60, current_date - 60, current_date - 45, '2', 1200, 0, 500, 1, 0, '01', '1', 1), "
						+ "(102, 'FAKTURA', 'FAKTURA', 'F-102', current_date - 20, current_date - 20, current_date - 5, '2', 600, 0, 0, 1, 0, '01', '1', 2), "
						+ "(103, 'UPLATA_KUPCA', 'UPLATA_VIRMAN', 'F-101', current_date - 30, current_date - 30, null, '2', 500, 0, 0, 1, 0, '01', '1', 3)",
				"INSERT INTO faktura (iddok, tip, oznrj, arhiviran, storno, uplata, stornoiznos) VALUES (101, 'FAKTURA', '01', 1, 0, 500, 0), (102, 'FAKTURA', '01', 1, 0, 0, 0)");
	}

	@After
	public void close() throws Exception {
		PzTestGui.closeDialogs();
	}

	/** Opens the dialog of the tree entry with that class (and parameter), as a double click does. */
	static void open(String dialogClass, String parameter) {
		SwingUtilities.invokeLater(() -> app.getWorkbench().showDialog(dialogClass, KomitentiTest.class.getClassLoader(), parameter));
	}

	/** Picks the client in a client field, as the code list does. */
	static void pick(Component dialog, String field, String sfrKomitent) throws Exception {
		SwingUtilities.invokeAndWait(() -> ((rs.evvinor.swing.PzDialog) dialog).setEntity(PzEntityManager.find(Komitent.class, sfrKomitent),
				field(dialog, field, Component.class)));
	}

	@Test
	public void partnerCardShowsDocumentsTotalsAndPrints() throws Exception {
		open(PzDialogKarticaKomitenata.class.getName(), null);
		IzborKomitenta izbor = PzTestGui.window(IzborKomitenta.class);
		pick(izbor, "pzTextSifra", "2");
		PzTestGui.click(PzTestGui.button(izbor, "OK"));
		PzDialogKarticaKomitenata card = PzTestGui.window(PzDialogKarticaKomitenata.class);
		JTable table = field(card, "table", JTable.class);
		PzTestGui.waitFor(() -> table.getRowCount() == 3, "the card's rows");
		// the last row's running balance: 1200 - 500 + 600
		assertEquals(0, new java.math.BigDecimal("1300").compareTo(new java.math.BigDecimal(table.getModel().getValueAt(2, 6).toString())));
		PzTestGui.click(PzTestGui.button(card, "stampa"));
		List<String> texts = PzTestGui.reportTexts(PzTestGui.window(PzReportViewer.class));
		assertTrue(texts.toString(), texts.contains("F-102"));
	}


	@Test
	public void invoiceAndPaymentCardPrintsTheInvoicesAndTheirPayments() throws Exception {
		open(PzDialogKarticaFakturaUplata.class.getName(), null);
		PzDialogKarticaFakturaUplata dialog = PzTestGui.window(PzDialogKarticaFakturaUplata.class);
		pick(dialog, "pzTextSifra", "2");
		PzTestGui.click(PzTestGui.button(dialog, "OK"));
		List<String> texts = PzTestGui.reportTexts(PzTestGui.window(PzReportViewer.class));
		assertTrue(texts.toString(), texts.contains("F-101") && texts.contains("F-102"));
	}

	@Test
	public void goodsNotInvoicedSumsTheSuppliersDeliveryNotes() throws Exception {
		PzTestDatabase.execute("INSERT INTO komitent (sfrkomitent, naziv) VALUES ('3', 'Dobavljac Doo')",
				// a delivery note received for 400, not invoiced: the supplier is owed it
				"INSERT INTO dokument (iddok, tip, podtip, ozndokumenta, datum, sfrkomitent, iznos, arhiviran, storno) VALUES "
						+ "(201, 'KALKULACIJA', 'OTPREMNICA', 'OT-1', current_date - 10, '3', 400, 1, 0)");
		open(PzDialogKarticaNefakturisaneRobe.class.getName(), null);
		PzDialogKarticaNefakturisaneRobe dialog = PzTestGui.window(PzDialogKarticaNefakturisaneRobe.class);
		pick(dialog, "textSifraDobavljaca", "3");
		PzTestGui.click(PzTestGui.button(dialog, "OK"));
		PzTestGui.waitFor(() -> field(dialog, "table", JTable.class) != null && field(dialog, "table", JTable.class).getRowCount() == 1, "the delivery note");
		assertEquals("-400.00", field(dialog, "pzDoubleSaldo", javax.swing.JTextField.class).getText().replace(",", ""));
	}

	@Test
	public void totalDebtReportsEachCustomersDebt() throws Exception {
		open(PzDialogUkupnoDugovanje.class.getName(), null);
		PzDialogUkupnoDugovanje dialog = PzTestGui.window(PzDialogUkupnoDugovanje.class);
		SwingUtilities.invokeAndWait(() -> field(dialog, "dateZakljucnoSa", rs.evvinor.swing.fields.PzDateField.class).setVal(rs.evvinor.util.PzDateUtility.getCurrentDate()));
		PzTestGui.click(PzTestGui.button(dialog, "OK"));
		List<String> texts = PzTestGui.reportTexts(PzTestGui.window(PzReportViewer.class));
		assertTrue(texts.toString(), texts.contains("Kupac Doo"));
	}

	static <T> T field(Object owner, String name, Class<T> type) {
		for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return type.cast(f.get(owner));
			} catch (NoSuchFieldException e) {
				// the superclass's
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			}
		}
		throw new IllegalStateException(name);
	}
}

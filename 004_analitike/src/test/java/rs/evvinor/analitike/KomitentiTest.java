/*
 * Tests the partners' jobs of the analytics part and holds the fixture and helpers that AvansiTest
 * and KnjigeTest call as well. start creates the database and starts the program only while app is
 * null. It then inserts client 2 with invoices F-101 and F-102 and the payment on F-101. stop
 * deletes every document row of client 2, so the classes call start and stop in pairs around their
 * own data. open queues a tree dialog on the event thread, pick sets a client in a dialog, and
 * field reads any private field by reflection to reach tables, text fields and buttons.
 */
package rs.evvinor.analitike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.lang.reflect.Field;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import rs.evvinor.analitike.gui.komitenti.PzDialogKarticaFakturaUplata;
import rs.evvinor.analitike.gui.komitenti.PzDialogKarticaKomitenata;
import rs.evvinor.analitike.gui.komitenti.PzDialogKarticaNefakturisaneRobe;
import rs.evvinor.analitike.gui.komitenti.PzDialogUkupnoDugovanje;
import rs.evvinor.analitike.gui.komitenti.PzDialogObracunKamate;
import rs.evvinor.analitike.gui.komitenti.PzDialogPredlogKompenzacije;
import rs.evvinor.analitike.gui.komitenti.kartcaKomitenata.IzborKomitenta;
import rs.evvinor.analitike.gui.komitenti.kartcaKomitenata.IzborValute;
import rs.evvinor.analitike.gui.komitenti.kartcaKomitenata.KarticaKomitentaBody;
import rs.evvinor.analitike.gui.komitenti.obracunKamate.DodajDokument;
import rs.evvinor.analitike.gui.komitenti.obracunKamate.DodavanjeBezAnalitike;
import rs.evvinor.analitike.gui.komitenti.obracunKamate.IzmenaDokumenta;
import rs.evvinor.analitike.gui.komitenti.predlogKompenzacije.IspravkaIznosa;
import rs.evvinor.analitike.gui.komitenti.obracunKamate.PzDialogKamatneStope;
import rs.evvinor.analitike.gui.komitenti.obracunKamate.kamatneStope.DodajKamatnuStopu;
import rs.evvinor.core.PzApplication;
import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.entity.Faktura;
import rs.evvinor.db.entity.Komitent;
import rs.evvinor.reports.PzReportManager.PzReportViewer;
import rs.evvinor.swing.fields.PzDateField;
import rs.evvinor.test.PzTestDatabase;
import rs.evvinor.test.PzTestGui;
import rs.evvinor.util.PzDateUtility;

/**
 * The partners' jobs of the analytics part (cards, interest, compensation, debts), opened as the
 * main view's tree opens them.
 */
public class KomitentiTest {

	/**
	 * The running program, shared by all three test classes through this package-visible field and
	 * set only once.
	 */
	static PzApplication app;

	/** Starts the program once a run, and puts in client 2's invoices and payment (the other classes share them). */
	@BeforeClass
	public static void start() throws Exception {
		// Only the first start creates the database and starts the program. Later calls from other
		// classes only insert data.
		if (app == null) {
			PzTestDatabase.create();
			app = PzTestGui.start();
		}
		// ON CONFLICT keeps the client insert from failing, since stop leaves client 2 in
		// komitent. The document inserts have no such clause and rely on stop having removed ids
		// 101 to 103.
		PzTestDatabase.execute("INSERT INTO komitent (sfrkomitent, naziv, pib, domacikomitent) VALUES ('2', 'Kupac Doo', '100000002', 1) ON CONFLICT DO NOTHING",
				// invoices F-101 (1200, 500 paid) and F-102 (600) of client 2, and the payment on F-101
				"INSERT INTO dokument (iddok, tip, podtip, ozndokumenta, datum, datprometa, datvalute, sfrkomitent, iznos, stornoiznos, uplata, arhiviran, storno, oznrj, oznogranak, rbroj) VALUES "
						+ "(101, 'FAKTURA', 'FAKTURA', 'F-101', current_date - 60, current_date - 60, current_date - 45, '2', 1200, 0, 500, 1, 0, '01', '1', 1), "
						+ "(102, 'FAKTURA', 'FAKTURA', 'F-102', current_date - 20, current_date - 20, current_date - 5, '2', 600, 0, 0, 1, 0, '01', '1', 2), "
						+ "(103, 'UPLATA_KUPCA', 'UPLATA_VIRMAN', 'F-101', current_date - 30, current_date - 30, null, '2', 500, 0, 0, 1, 0, '01', '1', 3)",
				"INSERT INTO faktura (iddok, tip, ozndokumenta, sfrkomitent, datum, datvalute, iznos, oznrj, oznogranak, arhiviran, storno, uplata, stornoiznos, saporezom) VALUES "
						+ "(101, 'FAKTURA', 'F-101', '2', current_date - 60, current_date - 45, 1200, '01', '1', 1, 0, 500, 0, 0), (102, 'FAKTURA', 'F-102', '2', current_date - 20, current_date - 5, 600, '01', '1', 1, 0, 0, 0, 0)");
	}

	/** Takes client 2's documents out again: the part's other test classes run on the same database. */
	@AfterClass
	public static void stop() throws Exception {
		// faktura is emptied before dokument and opstidokument. The komitent row stays.
		PzTestDatabase.execute("DELETE FROM faktura WHERE sfrkomitent = '2'", "DELETE FROM dokument WHERE sfrkomitent = '2'",
				"DELETE FROM opstidokument WHERE sfrkomitent = '2'");
	}

	@After
	public void close() throws Exception {
		PzTestGui.closeDialogs();
	}

	/** Opens the dialog of the tree entry with that class (and parameter), as a double click does. */
	static void open(String dialogClass, String parameter) {
		// invokeLater returns before the dialog exists, so callers look the window up afterwards.
		// The test class's loader is passed to load the dialog class.
		SwingUtilities.invokeLater(() -> app.getWorkbench().showDialog(dialogClass, KomitentiTest.class.getClassLoader(), parameter));
	}

	/** Picks the client in a client field, as the code list does. */
	static void pick(Component dialog, String field, String sfrKomitent) throws Exception {
		// The dialog must be a PzDialog. The client found by code is handed to it with the named
		// field as the target, on the event thread, and the call waits for it.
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
		// At least three rows: F-101, F-102 and the payment on F-101.
		PzTestGui.waitFor(() -> table.getRowCount() >= 3, "the card's rows");
		// invoice F-101 of 1200 still owes the 700 its payment of 500 left
		boolean found = false;
		for (int i = 0; i < table.getRowCount(); i++) {
			// The payment also carries the mark F-101. A positive amount in column 4 picks the
			// invoice row, whose balance in column 9 should be 1200 − 500 = 700.
			if ("F-101".equals(table.getModel().getValueAt(i, 3)) && new java.math.BigDecimal(table.getModel().getValueAt(i, 4).toString()).signum() > 0) {
				assertEquals(0, new java.math.BigDecimal("700").compareTo(new java.math.BigDecimal(table.getModel().getValueAt(i, 9).toString())));
				found = true;
			}
		}
		assertTrue(found);
		PzTestGui.click(PzTestGui.button(card, "stampa"));
		List<String> texts = PzTestGui.reportTexts(PzTestGui.window(PzReportViewer.class));
		// The report must carry the second invoice's mark as an exact text.
		assertTrue(texts.toString(), texts.contains("F-102"));
		// a parameter prints its value alone, nothing when the card passes none
		assertTrue(texts.toString(), texts.stream().noneMatch(t -> t.startsWith("AVANS: ") || t.contains("null")));
	}

	@Test
	public void partnerCardKeepsItsTotalsOnReload() throws Exception {
		open(PzDialogKarticaKomitenata.class.getName(), null);
		IzborKomitenta izbor = PzTestGui.window(IzborKomitenta.class);
		pick(izbor, "pzTextSifra", "2");
		PzTestGui.click(PzTestGui.button(izbor, "OK"));
		PzDialogKarticaKomitenata card = PzTestGui.window(PzDialogKarticaKomitenata.class);
		// The totals sit in the table of the card's KarticaKomitentaBody panel, reached field by
		// field.
		JTable body = field(field(card, "pzPanel1", KarticaKomitentaBody.class), "table", JTable.class);
		PzTestGui.waitFor(() -> body.getRowCount() > 0, "the card's totals");
		// The totals before the reload, kept for comparison.
		List<String> sums = sums(body);
		// choosing the currency again reloads the card: the same sums, not twice them
		PzTestGui.click(PzTestGui.button(card, "valuta"));
		// Closes the currency chooser without a choice. The label then reads "Strana valuta: "
		// with nothing after it, which the wait takes as the reload.
		PzTestGui.close(PzTestGui.window(IzborValute.class));
		PzTestGui.waitFor(() -> "Strana valuta: ".equals(field(card, "lblstranaValuta", JLabel.class).getText()), "the reload");
		// Equal lists mean the same three sums in the same order. Doubled amounts would differ.
		assertEquals(sums, sums(body));
	}

	/** The amounts of the card's Duguje, Potrazuje and Saldo rows, in order. */
	private static List<String> sums(JTable body) {
		// Collects column 1 of every model row labelled Duguje, Potrazuje or Saldo. String.valueOf
		// turns a null into "null", so nulls compare too.
		List<String> sums = new java.util.ArrayList<String>();
		for (int i = 0; i < body.getModel().getRowCount(); i++) {
			if (java.util.Arrays.asList("Duguje", "Potrazuje", "Saldo").contains(body.getModel().getValueAt(i, 0))) {
				sums.add(String.valueOf(body.getModel().getValueAt(i, 1)));
			}
		}
		return sums;
	}

	@Test
	public void invoiceAndPaymentCardPrintsTheInvoicesAndTheirPayments() throws Exception {
		open(PzDialogKarticaFakturaUplata.class.getName(), null);
		PzDialogKarticaFakturaUplata dialog = PzTestGui.window(PzDialogKarticaFakturaUplata.class);
		pick(dialog, "pzTextSifra", "2");
		PzTestGui.click(PzTestGui.button(dialog, "OK"));
		List<String> texts = PzTestGui.reportTexts(PzTestGui.window(PzReportViewer.class));
		// The report must list both of client 2's invoices as exact texts.
		assertTrue(texts.toString(), texts.contains("F-101") && texts.contains("F-102"));
	}

	@Test
	public void goodsNotInvoicedSumsTheSuppliersDeliveryNotes() throws Exception {
		// Client 3 is a supplier with one delivery note of 400 that no invoice has followed.
		PzTestDatabase.execute("INSERT INTO komitent (sfrkomitent, naziv) VALUES ('3', 'Dobavljac Doo')",
				// a delivery note received for 400, not invoiced: the supplier is owed it
				"INSERT INTO dokument (iddok, tip, podtip, ozndokumenta, datum, sfrkomitent, iznos, arhiviran, storno) VALUES "
						+ "(201, 'KALKULACIJA', 'OTPREMNICA', 'OT-1', current_date - 10, '3', 400, 1, 0)");
		open(PzDialogKarticaNefakturisaneRobe.class.getName(), null);
		PzDialogKarticaNefakturisaneRobe dialog = PzTestGui.window(PzDialogKarticaNefakturisaneRobe.class);
		pick(dialog, "textSifraDobavljaca", "3");
		PzTestGui.click(PzTestGui.button(dialog, "OK"));
		// field returns null while the dialog's table is not yet set, so that case is checked
		// before counting its rows.
		PzTestGui.waitFor(() -> field(dialog, "table", JTable.class) != null && field(dialog, "table", JTable.class).getRowCount() == 1, "the delivery note");
		// The supplier is owed the 400, shown as -400.00 once the thousands separators are
		// removed.
		assertEquals("-400.00", field(dialog, "pzDoubleSaldo", javax.swing.JTextField.class).getText().replace(",", ""));
	}

	@Test
	public void totalDebtReportsEachCustomersDebt() throws Exception {
		open(PzDialogUkupnoDugovanje.class.getName(), null);
		PzDialogUkupnoDugovanje dialog = PzTestGui.window(PzDialogUkupnoDugovanje.class);
		// The debt is reckoned up to and including today.
		SwingUtilities.invokeAndWait(() -> field(dialog, "dateZakljucnoSa", PzDateField.class).setVal(PzDateUtility.getCurrentDate()));
		PzTestGui.click(PzTestGui.button(dialog, "OK"));
		List<String> texts = PzTestGui.reportTexts(PzTestGui.window(PzReportViewer.class));
		assertTrue(texts.toString(), texts.contains("Kupac Doo"));
	}

	@Test
	public void totalDebtToASupplierTakesOffACancelledOpeningBalance() throws Exception {
		// Of the three documents, only 4103 is cancelled (storno 1): the 300 invoice and two
		// opening balances of 1000.
		PzTestDatabase.execute("INSERT INTO komitent (sfrkomitent, naziv) VALUES ('41', 'Dobavljac Pet') ON CONFLICT DO NOTHING",
				// an invoice of 300, and an opening balance of 1000 that was cancelled
				"INSERT INTO dokument (iddok, tip, podtip, ozndokumenta, datum, sfrkomitent, iznos, arhiviran, storno) VALUES "
						+ "(4101, 'KALKULACIJA', 'FAKTURA', 'K-1', current_date - 10, '41', 300, 1, 0), "
						+ "(4102, 'KALKULACIJA', 'POCETNO', 'PS-1', current_date - 10, '41', 1000, 1, 0), "
						+ "(4103, 'KALKULACIJA', 'POCETNO', 'PS-1', current_date - 5, '41', 1000, 1, 1)");
		try {
			open(PzDialogUkupnoDugovanje.class.getName(), null);
			PzDialogUkupnoDugovanje dialog = PzTestGui.window(PzDialogUkupnoDugovanje.class);
			SwingUtilities.invokeAndWait(() -> {
				field(dialog, "dateZakljucnoSa", PzDateField.class).setVal(PzDateUtility.getCurrentDate());
				// the suppliers
				field(dialog, "cbKupacDobavljac", javax.swing.JComboBox.class).setSelectedIndex(2);
			});
			PzTestGui.click(PzTestGui.button(dialog, "OK"));
			List<String> texts = PzTestGui.reportTexts(PzTestGui.window(PzReportViewer.class));
			// 300 + 1000 − 1000 leaves the invoice's 300.00 as supplier 41's debt.
			assertTrue(texts.toString(), texts.contains("Dobavljac Pet") && texts.contains("300.00"));
		} finally {
			// Deletes only 41's documents. The client row stays, which is why its insert has ON
			// CONFLICT.
			PzTestDatabase.execute("DELETE FROM dokument WHERE sfrkomitent = '41'");
		}
	}

	@Test
	public void interestRateIsAddedToTheList() throws Exception {
		open(PzDialogKamatneStope.class.getName(), null);
		PzDialogKamatneStope stope = PzTestGui.window(PzDialogKamatneStope.class);
		PzTestGui.click(PzTestGui.button(stope, "dodaj"));
		DodajKamatnuStopu dodaj = PzTestGui.window(DodajKamatnuStopu.class);
		SwingUtilities.invokeAndWait(() -> {
			// A rate of 1.5 for March 2020, days 1 to 31.
			field(dodaj, "pztxtGodina", JTextField.class).setText("2020");
			field(dodaj, "pztxtMesec", JTextField.class).setText("3");
			field(dodaj, "txtPocetniDan", JTextField.class).setText("1");
			field(dodaj, "txtKrajnjiDan", JTextField.class).setText("31");
			field(dodaj, "pzDoubleStopa", JTextField.class).setText("1.5");
		});
		PzTestGui.click(PzTestGui.button(dodaj, "OK"));
		// The dialog's hiding is taken as the sign that the rate was saved.
		PzTestGui.waitFor(() -> !dodaj.isShowing(), "the rate's dialog to close");
		// Read back from kamatnastopa by year and month, and compared exactly with no tolerance.
		assertEquals(1.5, ((Number) PzTestDatabase.value("SELECT stopa FROM kamatnastopa WHERE godina = 2020 AND mesec = 3")).doubleValue(), 0);
	}

	@Test
	public void interestIsWorkedOutOnTheInvoicesAdded() throws Exception {
		// 1 % a month for every month of the last two years
		PzTestDatabase.execute("INSERT INTO kamatnastopa (godina, mesec, pocetni, krajnji, stopa) "
				+ "SELECT EXTRACT(YEAR FROM d), EXTRACT(MONTH FROM d), 1, 31, 1 FROM generate_series(current_date - 730, current_date, interval '1 month') d "
				+ "ON CONFLICT DO NOTHING");
		open(PzDialogObracunKamate.class.getName(), null);
		IzborKomitenta izbor = PzTestGui.window(IzborKomitenta.class);
		pick(izbor, "pzTextSifra", "2");
		PzTestGui.click(PzTestGui.button(izbor, "OK"));
		PzDialogObracunKamate dialog = PzTestGui.window(PzDialogObracunKamate.class);
		// Opens the chooser of a document from the books.
		PzTestGui.click(field(dialog, "icnNadjiDokument", AbstractButton.class));
		DodajDokument dodaj = PzTestGui.window(DodajDokument.class);
		// Sets invoice 101 directly, with the document field as the target, as a choice from the
		// list would.
		SwingUtilities.invokeAndWait(() -> dodaj.setEntity(PzEntityManager.find(Faktura.class, 101), field(dodaj, "pztxtDokument", Component.class)));
		PzTestGui.click(PzTestGui.button(dodaj, "ok545"));
		// the invoice and its payment
		PzTestGui.waitFor(() -> field(dialog, "table", JTable.class).getRowCount() == 2, "the invoice and its payment");
		// and an invoice that the books do not hold
		PzTestGui.click(PzTestGui.button(dialog, "bezanalitike"));
		DodavanjeBezAnalitike bez = PzTestGui.window(DodavanjeBezAnalitike.class);
		SwingUtilities.invokeAndWait(() -> {
			field(bez, "pztxtArtikal", JTextField.class).setText("R-77");
			field(bez, "rbtnFaktura", AbstractButton.class).setSelected(true);
			// Due 50 days back, so the added invoice R-77 bears interest.
			field(bez, "pzDatumValute", PzDateField.class).setVal(java.sql.Date.valueOf(java.time.LocalDate.now().minusDays(50)));
			field(bez, "pzdoubleIznosDokumenta", JTextField.class).setText("400");
		});
		PzTestGui.click(PzTestGui.button(bez, "OK"));
		// F-101, its payment and R-77 make three rows.
		PzTestGui.waitFor(() -> field(dialog, "table", JTable.class).getRowCount() == 3, "the invoice without analytics");
		// The date the calculation is made, today.
		SwingUtilities.invokeAndWait(() -> field(dialog, "dateDatumIzrade", PzDateField.class).setVal(PzDateUtility.getCurrentDate()));
		PzTestGui.click(field(dialog, "icnStampaDatum", AbstractButton.class));
		// the method: the conformal one, as offered
		PzTestGui.click(PzTestGui.button(PzTestGui.dialogWithButton("U redu"), "U redu"));
		List<String> texts = PzTestGui.reportTexts(PzTestGui.window(PzReportViewer.class));
		assertTrue(texts.toString(), texts.contains("F-101") && texts.contains("R-77"));
	}


	@Test
	public void documentEditorOfTheInterestOpensOnTheDocumentItIsGivenAndChangesIt() throws Exception {
		open(PzDialogKamatneStope.class.getName(), null);
		PzDialogKamatneStope parent = PzTestGui.window(PzDialogKamatneStope.class);
		// The test reads the amount back from this same object, so it checks that the editor
		// changes the instance it is given.
		Faktura dok = PzEntityManager.find(Faktura.class, 102);
		// A static method named like its class opens the editor on the given document. It is
		// queued on the event thread.
		SwingUtilities.invokeLater(() -> IzmenaDokumenta.IzmenaDokumenta(parent, dok));
		IzmenaDokumenta izmena = PzTestGui.window(IzmenaDokumenta.class);
		// The editor shows the mark of the document it was given.
		assertEquals("F-102", field(izmena, "lblFaktura", JLabel.class).getText());
		SwingUtilities.invokeAndWait(() -> field(izmena, "pzDoubleField1", JTextField.class).setText("550"));
		PzTestGui.click(PzTestGui.button(izmena, "OK"));
		PzTestGui.waitFor(() -> !izmena.isShowing(), "the editor to close");
		// The given document now holds the 550 that was typed.
		assertEquals(0, new java.math.BigDecimal("550").compareTo(dok.getIznos()));
	}

	@Test
	public void compensationProposalPrintsTheCheckedDocumentsOfBothSides() throws Exception {
		// A company bank account for the account choice at the end, and a bill of 300 from client
		// 2 as a supplier.
		PzTestDatabase.execute("INSERT INTO tekuciracun (brracuna, banka, oznfirma) VALUES ('160-1-11', 'Banka', 1)",
				// client 2 is also a supplier: his bill of 300
				"INSERT INTO dokument (iddok, tip, podtip, ozndokumenta, datum, datvalute, sfrkomitent, iznos, stornoiznos, uplata, arhiviran, storno) VALUES "
						+ "(104, 'RACUN_DOBAVLJACA', 'RACUN_DOBAVLJACA', 'RD-7', current_date - 15, current_date, '2', 300, 0, 0, 1, 0)");
		open(PzDialogPredlogKompenzacije.class.getName(), null);
		PzDialogPredlogKompenzacije dialog = PzTestGui.window(PzDialogPredlogKompenzacije.class);
		pick(dialog, "pzTextField1", "2");
		PzTestGui.click(PzTestGui.button(dialog, "OK"));
		rs.evvinor.swing.PzTable table = field(dialog, "table", rs.evvinor.swing.PzTable.class);
		// At least three rows: F-101, F-102 and RD-7.
		PzTestGui.waitFor(() -> table.getRowCount() >= 3, "both sides' documents");
		SwingUtilities.invokeAndWait(() -> {
			for (int i = 0; i < table.getRowCount(); i++) {
				// Checks every row through the table's entity model, so both sides' documents
				// enter the proposal.
				table.getEntityModel().setChecked(i, true);
			}
		});
		// the proposal for RD-7 lowered to 250
		int rd7 = -1;
		// Column 4 holds the mark. The last row that matches wins, and rd7 stays -1 if none does.
		for (int i = 0; i < table.getRowCount(); i++) {
			if ("RD-7".equals(table.getValueAt(i, 4))) {
				rd7 = i;
			}
		}
		// A final copy so the lambdas below can use the row.
		final int row = rd7;
		SwingUtilities.invokeAndWait(() -> table.setRowSelectionInterval(row, row));
		PzTestGui.click(PzTestGui.button(dialog, "izmeni"));
		IspravkaIznosa ispravka = PzTestGui.window(IspravkaIznosa.class);
		SwingUtilities.invokeAndWait(() -> field(ispravka, "pzDoubleField1", JTextField.class).setText("250"));
		PzTestGui.click(PzTestGui.button(ispravka, "OK"));
		// Column 5 holds the proposed amount, lowered from 300 to 250.
		PzTestGui.waitFor(() -> new java.math.BigDecimal("250").compareTo((java.math.BigDecimal) table.getValueAt(row, 5)) == 0, "the lowered proposal");
		// kraj opens a chooser of bank accounts, and the first one is taken with Izaberi.
		PzTestGui.click(PzTestGui.button(dialog, "kraj"));
		JDialog racuni = PzTestGui.dialogWithButton("Izaberi");
		SwingUtilities.invokeAndWait(() -> field(racuni, "table", JTable.class).setRowSelectionInterval(0, 0));
		PzTestGui.click(PzTestGui.button(racuni, "Izaberi"));
		List<String> texts = PzTestGui.reportTexts(PzTestGui.window(PzReportViewer.class));
		// The proposal prints the documents of both sides, RD-7 and F-102.
		assertTrue(texts.toString(), texts.contains("RD-7") && texts.contains("F-102"));
	}


	static <T> T field(Object owner, String name, Class<T> type) {
		// Walks from the object's own class up through its superclasses. getDeclaredField sees
		// private fields but not inherited ones, so each class is tried in turn, and the nearest
		// declaration wins.
		for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				// A field holding null gives null. A value of another type throws
				// ClassCastException.
				return type.cast(f.get(owner));
			} catch (NoSuchFieldException e) {
				// the superclass's
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			}
		}
		// No class in the chain declares the name.
		throw new IllegalStateException(name);
	}
}

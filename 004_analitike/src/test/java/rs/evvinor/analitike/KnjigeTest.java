/*
 * Tests the books of unit 01: KEPU and KEP, the lump-sum book KPO and the income and expense book
 * PK-1, and also PK-1's row rule on its own. The class seeds four documents on top of
 * KomitentiTest's fixture: goods taken in, a day's sales, takings paid in and a services invoice.
 * It drives the dialogs through that class's open and field helpers. The book helper opens a
 * KEPU-style dialog, confirms unit 01 and waits for rows, and sum reads a totals field. Tests that
 * need more documents insert them under their own ids and delete them in a finally block.
 */
package rs.evvinor.analitike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.awt.event.KeyEvent;
import java.math.BigDecimal;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import rs.evvinor.analitike.gui.PzDialogKEPKnjiga;
import rs.evvinor.analitike.gui.PzDialogKepuKnjiga;
import rs.evvinor.analitike.gui.kepu.Dodavanje;
import rs.evvinor.analitike.gui.kepu.kontrola.KontrolaKonto;
import rs.evvinor.analitike.gui.knjigaPausalnihObveznika.DodavanjeKPO;
import rs.evvinor.analitike.gui.knjigaPrihodaRashoda.PzDialogKnjigaPrihodaRashoda;
import rs.evvinor.analitike.gui.knjigaPausalnihObveznika.PzDialogKnjigaPausalnihObveznika;
import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.entity.Konto;
import rs.evvinor.db.entity.KontoPK;
import rs.evvinor.reports.PzReportManager.PzReportViewer;
import rs.evvinor.swing.PzTable;
import rs.evvinor.swing.fields.PzDateField;
import rs.evvinor.swing.fields.PzDoubleField;
import rs.evvinor.test.PzTestDatabase;
import rs.evvinor.test.PzTestGui;
import rs.evvinor.util.PzDateUtility;

/**
 * The books of unit 01: KEPU and KEP (goods taken in, sold and paid in), KPO and PK-1.
 */
public class KnjigeTest {

	@BeforeClass
	public static void start() throws Exception {
		// Starts the program if needed and inserts client 2, whom documents 401 and 404 name.
		KomitentiTest.start();
		// goods taken in at a selling value of 1200, a day's sales of 600 and takings of 300 paid
		// in, an invoice for services of 250 without tax
		PzTestDatabase.execute("INSERT INTO dokument (iddok, tip, podtip, ozndokumenta, datum, sfrkomitent, iznos, stornoiznos, uplata, arhiviran, storno, oznrj, oznogranak, rbroj, rbrdok, rbrkepu, vrsta, datprometa) VALUES "
				+ "(401, 'KALKULACIJA', 'FAKTURA', 'KL-1', current_date - 5, '2', 1000, 0, 0, 1, 0, '01', '1', 1, 1, 1, 'U', current_date - 5), "
				+ "(402, 'FISKALNI_IZVESTAJ', 'FISKALNI_IZVESTAJ', 'FI-1', current_date - 4, null, 600, 0, 0, 1, 0, '01', '1', 1, 1, 2, 'I', current_date - 4), "
				+ "(403, 'UPLATA_PAZARA', 'UPLATA_PAZARA_GOTOVINA', 'UP-1', current_date - 3, null, 300, 0, 0, 1, 0, '01', '1', 1, 1, 3, 'N', current_date - 3), "
				+ "(404, 'FAKTURA_USLUGA', 'FAKTURA_USLUGA', 'FU-1', current_date - 2, '2', 300, 0, 0, 1, 0, '01', '1', 1, 1, 4, 'I', current_date - 2)",
				"INSERT INTO kalkulacija (iddok, tip, prodvrednost, nabavnavrednost, arhiviran, storno) VALUES (401, 'KALKULACIJA', 1200, 1000, 1, 0)",
				"INSERT INTO dtaksa (iddok, ozntargr, tip, vrsta, osnovica, iznos) VALUES (404, 'U1', 'FAKTURA_USLUGA', 'PDV', 250, 50)");
	}

	@AfterClass
	public static void stop() throws Exception {
		// KomitentiTest.stop deletes by client code '2'. It removes 401 and 404 but not 402 and
		// 403, whose sfrkomitent is null, nor the kalkulacija and dtaksa rows.
		KomitentiTest.stop();
	}

	@After
	public void close() throws Exception {
		// Every test then starts with none of the previous test's dialogs still open.
		PzTestGui.closeDialogs();
	}

	/** Opens the book, chooses unit 01 and waits for its rows. */
	private static <T extends JDialog> T book(Class<T> bookClass, int rows) throws Exception {
		// Both PzDialogKepuKnjiga and PzDialogKEPKnjiga come through here, so each needs fields
		// named nfRJ and tblKepu. field also finds them in a superclass.
		KomitentiTest.open(bookClass.getName(), null);
		T book = PzTestGui.window(bookClass);
		JTextField rj = KomitentiTest.field(book, "nfRJ", JTextField.class);
		// Sets the unit and sends a KEY_PRESSED Enter straight to the field. Both run in one
		// invokeAndWait, so the key arrives after the text is in place.
		SwingUtilities.invokeAndWait(() -> {
			rj.setText("01");
			rj.dispatchEvent(new KeyEvent(rj, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, KeyEvent.VK_ENTER, '\n'));
		});
		PzTable table = KomitentiTest.field(book, "tblKepu", PzTable.class);
		// The failure message is built once, when waitFor is called, so its "not N" shows the row
		// count before waiting.
		PzTestGui.waitFor(() -> table.getRowCount() >= rows, rows + " rows of the book, not " + table.getRowCount());
		return book;
	}

	private static BigDecimal sum(JDialog book, String field) {
		// Removes the comma thousands separators before parsing, so "1,700.00" gives 1700.00. Any
		// other grouping would throw NumberFormatException.
		return new BigDecimal(KomitentiTest.field(book, field, JTextField.class).getText().replace(",", ""));
	}

	@Test
	public void kepuBookTakesItsOwnRowBesideTheDocumentsAndPrints() throws Exception {
		// The three seeded rows the KEPU book is waited for: goods taken in, the day's sales and
		// the takings.
		PzDialogKepuKnjiga book = book(PzDialogKepuKnjiga.class, 3);
		// Rows beyond the seeded three, for example ones stored by earlier tests. With 5 rows
		// shown, rowsBefore is 2 and the wait below expects 6.
		int rowsBefore = KomitentiTest.field(book, "tblKepu", PzTable.class).getRowCount() - 3;
		// The intake is the calculation's selling value of 1200, not the document's 1000. The
		// sales (600) and takings (300) follow on the next lines.
		assertEquals(0, new BigDecimal("1200").compareTo(sum(book, "dfZaduzenje")));
		assertEquals(0, new BigDecimal("600").compareTo(sum(book, "dfRazduzenje")));
		assertEquals(0, new BigDecimal("300").compareTo(sum(book, "dfUplata")));

		// Opens the row editor for a row the book stores itself.
		PzTestGui.click(KomitentiTest.field(book, "btnDodavanje", AbstractButton.class));
		Dodavanje row = PzTestGui.window(Dodavanje.class);
		SwingUtilities.invokeAndWait(() -> {
			// Number 5 follows the seeded rbrkepu values 1 to 4.
			KomitentiTest.field(row, "nfRbrUKepu", JTextField.class).setText("5");
			KomitentiTest.field(row, "dfDatumKnjizenja", PzDateField.class).setVal(PzDateUtility.getCurrentDate());
			KomitentiTest.field(row, "tfOpis", JTextField.class).setText("Prijem robe po reversu");
			// Only an intake of 500, so the intake total should become 1200 + 500 = 1700.
			KomitentiTest.field(row, "dfZaduzenje", JTextField.class).setText("500");
			KomitentiTest.field(row, "dfRazduzenje", JTextField.class).setText("0");
			KomitentiTest.field(row, "dfIznosUplate", JTextField.class).setText("0");
		});
		// The row count and the total change only after confirming, so both are polled together.
		PzTestGui.click(KomitentiTest.field(row, "btnPotvrdi", AbstractButton.class));
		PzTable table = KomitentiTest.field(book, "tblKepu", PzTable.class);
		PzTestGui.waitFor(() -> table.getRowCount() == 4 + rowsBefore && new BigDecimal("1700").compareTo(sum(book, "dfZaduzenje")) == 0,
				"the book's own row, with its 500 taken in");
		// under the number it was given
		assertEquals(1L, ((Number) PzTestDatabase.value("SELECT COUNT(*) FROM dokument WHERE tip = 'KEPU_DOKUMENT' AND rbrkepu = 5")).longValue());

		// The printed book must contain the new row's description.
		PzTestGui.click(KomitentiTest.field(book, "btnStampa", AbstractButton.class));
		List<String> texts = PzTestGui.reportTexts(PzTestGui.window(PzReportViewer.class));
		assertTrue(texts.toString(), texts.contains("Prijem robe po reversu"));
	}

	@Test
	public void kepuRowClosedByItsWindowIsCancelled() throws Exception {
		PzDialogKepuKnjiga book = book(PzDialogKepuKnjiga.class, 3);
		// The number of document rows before the editor opens, compared again at the end.
		Object rows = PzTestDatabase.value("SELECT COUNT(*) FROM dokument");
		PzTestGui.click(KomitentiTest.field(book, "btnDodavanje", AbstractButton.class));
		// Closes the editor through its window instead of confirming it.
		PzTestGui.close(PzTestGui.window(Dodavanje.class));
		// the book takes no empty row: no error, nothing stored
		for (Window w : Window.getWindows()) {
			// No visible dialog titled "Greška" may be left open.
			assertFalse(w.isShowing() && w instanceof JDialog && "Gre\u0161ka".equals(((JDialog) w).getTitle()));
		}
		// Both counts come from the same query, so they are compared as raw objects.
		assertEquals(rows, PzTestDatabase.value("SELECT COUNT(*) FROM dokument"));
	}

	@Test
	public void kepBookAlsoDischargesTheServicesInvoices() throws Exception {
		// Four rows this time, because KEP also lists services invoice 404. Its discharge total is
		// 600 plus the tax base of 250 from dtaksa, giving 850, not the invoice's 300 with tax.
		PzDialogKEPKnjiga book = book(PzDialogKEPKnjiga.class, 4);
		// the day's sales and the services' base
		assertEquals(0, new BigDecimal("850").compareTo(sum(book, "dfRazduzenje")));
		// its print's Uplata column: the takings paid in (not the documents' ids)
		PzTestGui.click(KomitentiTest.field(book, "btnStampa", AbstractButton.class));
		// The takings appear as 300.00, and the takings document's id 403 must not appear as a
		// text anywhere.
		List<String> texts = PzTestGui.reportTexts(PzTestGui.window(PzReportViewer.class));
		assertTrue(texts.toString(), texts.contains("300.00") && !texts.contains("403"));
		PzTestGui.close(PzTestGui.window(PzReportViewer.class));
		// the account check finds the goods taken in at 1200 posted at 1000, and passes the day's
		// sales posted at their 600
		PzTestDatabase.execute("INSERT INTO konto (oznkonto, analitika, naziv) VALUES ('1340', '', 'Roba u prometu')",
				"INSERT INTO stavkanzk (oznkonto, analitika, idnalog, rbroj, duguje, potrazuje, iddok, opis, datknjizenja) VALUES ('1340', '', 9, 1, 1000, 0, 401, 'KL-1', current_date - 5), "
						+ "('1340', '', 9, 2, 0, 600, 402, 'FI-1', current_date - 4)");
		// Runs after account 1340 and its two postings are inserted, so the check has something to
		// compare.
		PzTestGui.click(KomitentiTest.field(book, "btnKontrola", AbstractButton.class));
		KontrolaKonto check = PzTestGui.window(KontrolaKonto.class);
		// Sets account 1340 with an empty analytics directly, in place of choosing it from a code
		// list.
		SwingUtilities.invokeAndWait(() -> check.setEntity(PzEntityManager.find(Konto.class, new KontoPK("1340", "")), null));
		PzTestGui.click(PzTestGui.button(check, "OK"));
		PzTable problems = KomitentiTest.field(check, "table", PzTable.class);
		// listed once, as a mismatch
		PzTestGui.waitFor(() -> problems.getRowCount() > 0, "the check's rows");
		// Exactly one row: 401 is valued at 1200 in the book but posted at 1000. 402's 600 matches
		// its posting and is not listed.
		assertEquals(1, problems.getRowCount());
		// The check's model holds the document id in column 0.
		assertEquals(401, problems.getModel().getValueAt(0, 0));
	}

	@Test
	public void lumpSumBookTakesAnEntryAndPrints() throws Exception {
		KomitentiTest.open(PzDialogKnjigaPausalnihObveznika.class.getName(), null);
		PzDialogKnjigaPausalnihObveznika book = PzTestGui.window(PzDialogKnjigaPausalnihObveznika.class);
		SwingUtilities.invokeAndWait(() -> {
			// The period runs from the first day of the current year to today.
			KomitentiTest.field(book, "dfPocetniDatum", PzDateField.class).setVal(PzDateUtility.getFirstDayOfCurrentYear());
			KomitentiTest.field(book, "dfKrajnjiDatum", PzDateField.class).setVal(PzDateUtility.getCurrentDate());
		});
		PzTestGui.click(PzTestGui.button(book, "dodavanje"));
		DodavanjeKPO entry = PzTestGui.window(DodavanjeKPO.class);
		SwingUtilities.invokeAndWait(() -> {
			KomitentiTest.field(entry, "tfOpis", JTextField.class).setText("Promet po blok racunu 12");
			// 1000 for products and 250 for services, so the stored amount should be 1250.
			KomitentiTest.field(entry, "dfProizvodi", JTextField.class).setText("1000");
			KomitentiTest.field(entry, "dfUsluge", JTextField.class).setText("250");
		});
		PzTestGui.click(PzTestGui.button(entry, "insert"));
		// The entry dialog's hiding is taken as the sign that saving has finished.
		PzTestGui.waitFor(() -> !entry.isShowing(), "the entry to be saved");
		// Selects by type only, so it expects this test's entry to be the only KPO_DOKUMENT row.
		assertEquals(0, new BigDecimal("1250").compareTo((BigDecimal) PzTestDatabase.value("SELECT iznos FROM dokument WHERE tip = 'KPO_DOKUMENT'")));
		javax.swing.JTable table = KomitentiTest.field(book, "tblTable", javax.swing.JTable.class);
		PzTestGui.waitFor(() -> {
			for (int i = 0; i < table.getRowCount(); i++) {
				// Column 4 of the model holds the description. Looking for presence only, the test
				// does not need the view-to-model mapping here.
				if ("Promet po blok racunu 12".equals(table.getModel().getValueAt(i, 4))) {
					return true;
				}
			}
			return false;
		}, "the entry in the book");
		// edited, its services become 400
		SwingUtilities.invokeAndWait(() -> {
			for (int i = 0; i < table.getRowCount(); i++) {
				// The view may be sorted, so each view row is mapped to its model row before
				// reading the description. The matching view row is then selected.
				if ("Promet po blok racunu 12".equals(table.getModel().getValueAt(table.convertRowIndexToModel(i), 4))) {
					table.setRowSelectionInterval(i, i);
				}
			}
		});
		// Izmena opens the same DodavanjeKPO dialog, filled with the selected entry.
		PzTestGui.click(PzTestGui.button(book, "izmena"));
		DodavanjeKPO edit = PzTestGui.window(DodavanjeKPO.class);
		SwingUtilities.invokeAndWait(() -> KomitentiTest.field(edit, "dfUsluge", JTextField.class).setText("400"));
		// Editing confirms with btnPotvrdi, while adding used the insert button.
		PzTestGui.click(KomitentiTest.field(edit, "btnPotvrdi", AbstractButton.class));
		PzTestGui.waitFor(() -> !edit.isShowing(), "the edit to be saved");
		// 1000 for products plus the new 400 for services gives 1400.
		assertEquals(0, new BigDecimal("1400").compareTo((BigDecimal) PzTestDatabase.value("SELECT iznos FROM dokument WHERE tip = 'KPO_DOKUMENT'")));
		PzTestGui.waitFor(() -> {
			for (int i = 0; i < table.getRowCount(); i++) {
				if ("Promet po blok racunu 12".equals(table.getModel().getValueAt(i, 4))) {
					// Column 6 of the model holds the services. It is parsed from its text
					// whatever number type the model keeps.
					return new BigDecimal("400").compareTo(new BigDecimal(table.getModel().getValueAt(i, 6).toString())) == 0;
				}
			}
			return false;
		}, "the edited entry in the book");
		PzTestGui.click(PzTestGui.button(book, "stampa"));
		List<String> texts = PzTestGui.reportTexts(PzTestGui.window(PzReportViewer.class));
		assertTrue(texts.toString(), texts.contains("Promet po blok racunu 12"));
		PzTestGui.close(PzTestGui.window(PzReportViewer.class));
		// turned over on the period's first day, the entry counts in the period, not also as carried over
		PzTestDatabase.execute("UPDATE dokument SET datprometa = date_trunc('year', current_date) WHERE tip = 'KPO_DOKUMENT'");
		// Keeps the current model object. Reloading replaces it, so waiting for a different object
		// shows that the period's rows were read again.
		Object shown = KomitentiTest.field(book, "model", Object.class);
		// Switches the book to the rows within the period before confirming.
		SwingUtilities.invokeAndWait(() -> KomitentiTest.field(book, "panelRbs", rs.evvinor.swing.PzRadioGroup.class).setSelectedValue("U periodu"));
		PzTestGui.click(PzTestGui.button(book, "potvrdi"));
		PzTestGui.waitFor(() -> KomitentiTest.field(book, "model", Object.class) != shown, "the period's rows");
		// With the turnover date on the period's first day, nothing is carried over from before
		// the period.
		assertEquals(0, BigDecimal.ZERO.compareTo(KomitentiTest.field(book, "prenetoStanje", BigDecimal.class)));
	}

	@Test
	public void incomeAndExpenseRulesAddTheCalculatedVatAndSubtractOnlyDeductibleInputVat() throws Exception {
		// The rule is called directly on arrays, with no dialog or database.
		rs.evvinor.analitike.gui.knjigaPrihodaRashoda.RuleKnjigaPrihodaiRashoda rule = new rs.evvinor.analitike.gui.knjigaPrihodaRashoda.RuleKnjigaPrihodaiRashoda();
		// an expense entered by hand: purchase 100, calculated VAT 20, RUC 30 sell at 150
		Object[] rashod = pk1Row("RASHOD", null);
		// Cells 28, 29 and 32 carry the purchase, calculated VAT and margin. Cell 18 of the result
		// should be 100 + 20 + 30 = 150.
		rashod[28] = new BigDecimal("100");
		rashod[29] = new BigDecimal("20");
		rashod[32] = new BigDecimal("30");
		assertEquals(0, new BigDecimal("150").compareTo((BigDecimal) rule.getPriRasSet(rashod)[18]));
		// a supplier's invoice of 1200 with 200 input VAT: an expense of 1000 with the right to deduct it, else 1200
		for (String pravo : new String[] { "SA_PRAVOM", "BEZ_PRAVA" }) {
			Object[] racun = pk1Row("RACUN_DOBAVLJACA_PK1", pravo);
			// Cell 19 holds the invoice's 1200 and cell 28 its 200 input VAT.
			racun[19] = new BigDecimal("1200");
			racun[28] = new BigDecimal("200");
			// Cell 22 of the result is 1200 − 200 = 1000 with the right to deduct and the full
			// 1200 without it. The right's name serves as the message that tells the two cases
			// apart.
			assertEquals(pravo, 0, new BigDecimal(pravo.equals("SA_PRAVOM") ? "1000" : "1200").compareTo((BigDecimal) rule.getPriRasSet(racun)[22]));
		}
	}

	/** A PK-1 row of the book's query, as RuleKnjigaPrihodaiRashoda reads it. */
	private static Object[] pk1Row(String podTip, String pdvPravo) {
		// 41 cells, all null except those set here: id 1 in cell 0, type and subtype in 3 and 4,
		// the mark in 5, 1 in cell 24 and the deduction right (or null) in 38.
		Object[] row = new Object[41];
		row[0] = 1;
		row[3] = "PK1_DOKUMENT";
		row[4] = podTip;
		row[5] = "PK-1";
		row[24] = 1;
		row[38] = pdvPravo;
		return row;
	}

	@Test
	public void incomeAndExpenseBookListsThePeriodsDocumentsAndPrints() throws Exception {
		KomitentiTest.open(PzDialogKnjigaPrihodaRashoda.class.getName(), null);
		PzDialogKnjigaPrihodaRashoda book = PzTestGui.window(PzDialogKnjigaPrihodaRashoda.class);
		SwingUtilities.invokeAndWait(() -> {
			KomitentiTest.field(book, "pzdate1", PzDateField.class).setVal(PzDateUtility.getFirstDayOfCurrentYear());
			KomitentiTest.field(book, "pzdate2", PzDateField.class).setVal(PzDateUtility.getCurrentDate());
		});
		// two later calculations refer to KL-1 with their VAT; KL-1 is still listed once
		PzTestDatabase.execute("INSERT INTO kalkulacija (iddok, idkalkulacija) VALUES (405, 401), (406, 401)",
				"INSERT INTO dtaksa (iddok, ozntargr, tip, vrsta, osnovica, iznos) VALUES (405, 'T1', 'U', 'PDV', 50, 10), (406, 'T1', 'U', 'PDV', 50, 10)");
		// pzBtn reads the period's documents into the table and into the dialog's lista.
		PzTestGui.click(KomitentiTest.field(book, "pzBtn", AbstractButton.class));
		PzTable table = KomitentiTest.field(book, "pzTable", PzTable.class);
		PzTestGui.waitFor(() -> table.getRowCount() >= 2, "the period's documents");
		// lista holds Object[] rows with the document id in cell 0. Calculations 405 and 406 both
		// refer to 401, yet 401 must appear in exactly one row.
		assertEquals(1, ((List<?>) KomitentiTest.field(book, "lista", List.class)).stream().filter(r -> Integer.valueOf(401).equals(((Object[]) r)[0])).count());
		// The two referring calculations and their tax rows are removed before the rest of the
		// test.
		PzTestDatabase.execute("DELETE FROM dtaksa WHERE iddok IN (405, 406)", "DELETE FROM kalkulacija WHERE iddok IN (405, 406)");
		// a line entered by hand (an expense) joins the book
		int rows = table.getRowCount();
		// Opens the editor for a hand-entered line.
		PzTestGui.click(KomitentiTest.field(book, "pztlbrcnDodaj", AbstractButton.class));
		rs.evvinor.analitike.gui.knjigaPrihodaRashoda.Dodavanje line = PzTestGui.window(rs.evvinor.analitike.gui.knjigaPrihodaRashoda.Dodavanje.class);
		SwingUtilities.invokeAndWait(() -> {
			KomitentiTest.field(line, "tfOpis", JTextField.class).setText("Zakup prostora");
			// A cost of 37, which the expenses page should print as 37.00.
			KomitentiTest.field(line, "dfTroskovi", PzDoubleField.class).setVal(37);
		});
		PzTestGui.click(KomitentiTest.field(line, "btnPotvrdi", AbstractButton.class));
		PzTestGui.waitFor(() -> !line.isShowing(), "the line to be saved");
		// The book is read again with pzBtn, and it should then have exactly one row more than
		// before the line was added.
		PzTestGui.click(KomitentiTest.field(book, "pzBtn", AbstractButton.class));
		PzTestGui.waitFor(() -> table.getRowCount() == rows + 1, "the hand-entered line in the book");
		PzTestGui.click(KomitentiTest.field(book, "pztlbrcnStampanje", AbstractButton.class));
		// the left page (income), as offered
		PzTestGui.click(PzTestGui.button(PzTestGui.dialogWithButton("U redu"), "U redu"));
		PzReportViewer left = PzTestGui.window(PzReportViewer.class);
		// FU-1, the services invoice, is income and belongs on that page.
		assertTrue(PzTestGui.reportTexts(left).toString(), PzTestGui.reportTexts(left).toString().contains("FU-1"));
		PzTestGui.close(left);
		// the right page (expenses) shows the line's costs
		PzTestGui.click(KomitentiTest.field(book, "pztlbrcnStampanje", AbstractButton.class));
		JDialog choice = PzTestGui.dialogWithButton("U redu");
		// Picks the right-hand, expenses page before confirming. doClick runs on the event thread
		// through invokeAndWait.
		SwingUtilities.invokeAndWait(() -> PzTestGui.button(choice, "desna").doClick());
		PzTestGui.click(PzTestGui.button(choice, "U redu"));
		List<String> texts = PzTestGui.reportTexts(PzTestGui.window(PzReportViewer.class));
		assertTrue(texts.toString(), texts.contains("Zakup prostora") && texts.contains("37.00"));
	}

	/** Izmena on the services invoice FU-1 (tax 50 on 250) opens its PK-1 entry with the invoice's values and turnover date. */
	@Test
	public void servicesInvoiceOpensForEditInTheIncomeAndExpenseBook() throws Exception {
		// Edits the services invoice 404 seeded at the class start.
		rs.evvinor.analitike.gui.knjigaPrihodaRashoda.Dodavanje edit = editInTheIncomeAndExpenseBook(404);
		// Services with tax are 250 + 50 = 300, and nothing goes to sales without tax.
		assertEquals(300.0, KomitentiTest.field(edit, "dfUslugePdv", PzDoubleField.class).getVal(), 0);
		assertEquals(0.0, KomitentiTest.field(edit, "dfProdajaBezPdv", PzDoubleField.class).getVal(), 0);
		// The editor's date must equal the invoice's turnover date, not its document date, as the
		// database returns it.
		assertEquals(PzTestDatabase.value("SELECT datprometa FROM dokument WHERE iddok = 404"), KomitentiTest.field(edit, "dfDatum", PzDateField.class).getVal());
	}

	/** A PK-1 entry whose date is changed under Izmena is listed by the book on the new date. */
	@Test
	public void incomeAndExpenseBookListsAnEditedEntryOnItsNewDate() throws Exception {
		// A PK-1 income entry of 100 stored in both dokument and opstidokument under id 3801, with
		// its turnover 3 days back.
		PzTestDatabase.execute("INSERT INTO dokument (iddok, tip, podtip, ozndokumenta, datum, iznos, arhiviran, storno, oznrj, oznogranak, rbrdok, datprometa) VALUES "
				+ "(3801, 'PK1_DOKUMENT', 'PRIHOD', 'Zakup', current_date - 3, 100, 1, 0, '01', '1', 0, current_date - 3)",
				"INSERT INTO opstidokument (iddok, tip, podtip, ozndokumenta, datum, iznos, arhiviran, storno, discriminator, dbl1, dbl2, dbl3, dbl4, dbl5, dbl6) VALUES "
				+ "(3801, 'PK1_DOKUMENT', 'PRIHOD', 'Zakup', current_date - 3, 100, 1, 0, 'KNJIGA_PRIHODA_RASHODA', 100, 0, 0, 0, 0, 0)");
		try {
			rs.evvinor.analitike.gui.knjigaPrihodaRashoda.Dodavanje edit = editInTheIncomeAndExpenseBook(3801);
			// The new date comes from the database, so it has the same type and clock as the
			// stored datprometa it is compared with.
			Object date = PzTestDatabase.value("SELECT current_date - 1");
			SwingUtilities.invokeAndWait(() -> KomitentiTest.field(edit, "dfDatum", PzDateField.class).setVal(date));
			PzTestGui.click(KomitentiTest.field(edit, "btnPotvrdi", AbstractButton.class));
			PzTestGui.waitFor(() -> !edit.isShowing(), "the entry to be saved");
			assertEquals(date, PzTestDatabase.value("SELECT datprometa FROM dokument WHERE iddok = 3801"));
		} finally {
			// Deletes both rows of 3801 even when an assertion fails.
			PzTestDatabase.execute("DELETE FROM opstidokument WHERE iddok = 3801", "DELETE FROM dokument WHERE iddok = 3801");
		}
	}

	/** Opens the income and expense book from the year's start and presses Izmena on the row of document iddok. */
	private static rs.evvinor.analitike.gui.knjigaPrihodaRashoda.Dodavanje editInTheIncomeAndExpenseBook(int iddok) throws Exception {
		KomitentiTest.open(PzDialogKnjigaPrihodaRashoda.class.getName(), null);
		PzDialogKnjigaPrihodaRashoda book = PzTestGui.window(PzDialogKnjigaPrihodaRashoda.class);
		// Only the start date is set, and the end date stays as the dialog sets it.
		SwingUtilities.invokeAndWait(() -> KomitentiTest.field(book, "pzdate1", PzDateField.class).setVal(PzDateUtility.getFirstDayOfCurrentYear()));
		PzTestGui.click(KomitentiTest.field(book, "pzBtn", AbstractButton.class));
		PzTable table = KomitentiTest.field(book, "pzTable", PzTable.class);
		PzTestGui.waitFor(() -> table.getRowCount() >= 2, "the period's documents");
		SwingUtilities.invokeAndWait(() -> {
			for (int i = 0; i < table.getRowCount(); i++) {
				// Model column 25 holds the document id. Each view row is mapped to the model
				// first, so a sorted view still selects the right row.
				if (Integer.valueOf(iddok).equals(table.getModel().getValueAt(table.convertRowIndexToModel(i), 25))) {
					table.setRowSelectionInterval(i, i);
				}
			}
		});
		// Izmena opens the income and expense editor for the selected row.
		PzTestGui.click(KomitentiTest.field(book, "pztlbrcnIzmena", AbstractButton.class));
		return PzTestGui.window(rs.evvinor.analitike.gui.knjigaPrihodaRashoda.Dodavanje.class);
	}

	/** A services invoice of 400 without tax whose U0 row has a base of 0.00: its PK-1 entry has the 400 as services without tax. */
	@Test
	public void servicesInvoiceWithoutTaxEntersItsAmountWithoutTax() throws Exception {
		// Invoice 3701 is stored without tax, and its only tax row, U0, has a base and amount of
		// 0.
		PzTestDatabase.execute("INSERT INTO dokument (iddok, tip, podtip, ozndokumenta, datum, sfrkomitent, iznos, arhiviran, storno, oznrj, oznogranak, rbroj, rbrdok, datprometa) VALUES "
				+ "(3701, 'FAKTURA_USLUGA', 'FAKTURA_USLUGA', 'FU-3701', current_date - 1, '2', 400, 1, 0, '01', '1', 5, 1, current_date - 1)",
				"INSERT INTO faktura (iddok, tip, ozndokumenta, sfrkomitent, iznos, iznosbezporeza, oznrj, oznogranak, arhiviran, storno, saporezom) VALUES (3701, 'FAKTURA_USLUGA', 'FU-3701', '2', 400, 400, '01', '1', 1, 0, 0)",
				"INSERT INTO dtaksa (iddok, ozntargr, tip, vrsta, osnovica, iznos) VALUES (3701, 'U0', 'I', 'PDV', 0, 0)");
		try {
			KomitentiTest.open(PzDialogKnjigaPrihodaRashoda.class.getName(), null);
			PzDialogKnjigaPrihodaRashoda book = PzTestGui.window(PzDialogKnjigaPrihodaRashoda.class);
			SwingUtilities.invokeAndWait(() -> {
				KomitentiTest.field(book, "pzdate1", PzDateField.class).setVal(PzDateUtility.getFirstDayOfCurrentYear());
				KomitentiTest.field(book, "pzdate2", PzDateField.class).setVal(PzDateUtility.getCurrentDate());
			});
			PzTestGui.click(KomitentiTest.field(book, "pzBtn", AbstractButton.class));
			PzTestGui.waitFor(() -> {
				List<?> lista = KomitentiTest.field(book, "lista", List.class);
				// lista may still be null before the first read, so it is checked before searching
				// it for 3701.
				return lista != null && lista.stream().anyMatch(r -> Integer.valueOf(3701).equals(((Object[]) r)[0]));
			}, "FU-3701 in the book");
			// The private createPrihodRashod is reached by reflection, and setAccessible allows
			// calling it whatever its access.
			java.lang.reflect.Method create = PzDialogKnjigaPrihodaRashoda.class.getDeclaredMethod("createPrihodRashod", rs.evvinor.db.PzDokument.class);
			create.setAccessible(true);
			rs.evvinor.db.entity.Knjigaprihodarashoda entry = (rs.evvinor.db.entity.Knjigaprihodarashoda) create.invoke(book,
					PzEntityManager.find(rs.evvinor.db.entity.Dokument.class, 3701));
			// Value 4 of the entry takes the invoice's full 400, despite the U0 row's base of 0.
			assertEquals(400.0, entry.getValue4().doubleValue(), 0);
		} finally {
			// Removes the tax, invoice and document rows of 3701 even when an assertion fails.
			PzTestDatabase.execute("DELETE FROM dtaksa WHERE iddok = 3701", "DELETE FROM faktura WHERE iddok = 3701", "DELETE FROM dokument WHERE iddok = 3701");
		}
	}
}

/*
 * Exercises the opening-balance entries, each opened through KomitentiTest. Each test adds a row
 * through that entry's own entry window, setting fields on the event thread, and presses its
 * confirm button. It then checks the saved rows in the database, the dialog's totals or list, and
 * the printed report. Lookups by code run by calling a field's input verifier directly, as leaving
 * the field would. Checks made right after a confirm go through waitFor, polling until the row
 * appears. addOpeningInvoice drives the client entry for both suppliers and customers.
 * PzTestDatabaseValue turns a single numeric query result into a long for these checks and waits.
 */
package rs.evvinor.analitike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import rs.evvinor.analitike.gui.pocetnaStanja.PzDialogPocetnoStanjeArtikla;
import rs.evvinor.analitike.gui.pocetnaStanja.PzDialogPocetnoStanjeAvansa;
import rs.evvinor.analitike.gui.pocetnaStanja.PzDialogPocetnoStanjeKomitenta;
import rs.evvinor.analitike.gui.pocetnaStanja.pocetnoStanjeArtikal.DodavanjeArtikla;
import rs.evvinor.analitike.gui.pocetnaStanja.pocetnoStanjeKomitentata.Dodavanje;
import rs.evvinor.analitike.gui.pocetnaStanja.pocetnoStanjeKomitentata.PocetnoStanjeKomitentaIzbor;
import rs.evvinor.analitike.gui.pocetnaStanja.PzDialogPocetnoStanjeKonta;
import rs.evvinor.db.PzTaksaDokument;
import rs.evvinor.reports.PzReportManager.PzReportViewer;
import rs.evvinor.swing.PzRadioGroup;
import rs.evvinor.swing.custom.PzTablePorez;
import rs.evvinor.swing.fields.PzDateField;
import rs.evvinor.swing.fields.PzDoubleField;
import rs.evvinor.test.PzTestDatabase;
import rs.evvinor.test.PzTestGui;
import rs.evvinor.util.PzDateUtility;

/**
 * Opening balances: the suppliers', the advances', the accounts' (an opening journal order, number
 * -1, made when the entry first opens) and the articles' (stock rows of a unit), each printed.
 */
public class PocetnaStanjaTest {

	@BeforeClass
	public static void start() throws Exception {
		// Same class setup as the other analytics tests, so client 2 and the rest of its data are
		// available here.
		KomitentiTest.start();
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
	public void accountsOpeningOrderIsMadeEnteredAndPrinted() throws Exception {
		// Account 241 has an empty analytics part, and the entry below finds it by that code
		// alone.
		PzTestDatabase.execute("INSERT INTO konto (oznkonto, analitika, naziv) VALUES ('241', '', 'Tekuci racun')");
		KomitentiTest.open(PzDialogPocetnoStanjeKonta.class.getName(), null);
		PzDialogPocetnoStanjeKonta dialog = PzTestGui.window(PzDialogPocetnoStanjeKonta.class);
		// Merely opening the entry must have made the opening order; a count of exactly 1 also
		// shows that no second one was made.
		assertEquals(1L, PzTestDatabaseValue("SELECT COUNT(*) FROM nzk WHERE idnalog = -1"));
		PzTestGui.click(PzTestGui.button(dialog, "dodavanje"));
		rs.evvinor.analitike.gui.pocetnaStanja.pocetnoStanjeKonto.Dodavanje entry = PzTestGui.window(rs.evvinor.analitike.gui.pocetnaStanja.pocetnoStanjeKonto.Dodavanje.class);
		SwingUtilities.invokeAndWait(() -> {
			JTextField konto = KomitentiTest.field(entry, "tfKonto", JTextField.class);
			konto.setText("241");
			// Setting the text alone looks nothing up; calling the verifier's shouldYieldFocus
			// runs the account lookup, as moving off the field would.
			konto.getInputVerifier().shouldYieldFocus(konto);
			KomitentiTest.field(entry, "dfDuguje", PzDoubleField.class).setVal(1500);
			KomitentiTest.field(entry, "dfPotrazuje", PzDoubleField.class).setVal(400);
		});
		PzTestGui.click(PzTestGui.button(entry, "Potvrdi"));
		// The saved item's saldo is debit less credit: 1500 - 400 = 1100.
		PzTestGui.waitFor(() -> PzTestDatabaseValue("SELECT COUNT(*) FROM stavkanzk WHERE idnalog = -1 AND oznkonto = '241' AND saldo = 1100") == 1, "the opening item");
		// the balance of the order: debit less credit
		PzTestGui.waitFor(() -> KomitentiTest.field(dialog, "dfSaldo", PzDoubleField.class).getVal() == 1100, "the balance");
		PzTestGui.click(PzTestGui.button(dialog, "stampaj"));
		List<String> texts = PzTestGui.reportTexts(PzTestGui.window(PzReportViewer.class));
		// The report must carry its title and the debit of 1500.00 with two decimals.
		assertTrue(texts.toString(), texts.contains("POČETNO STANJE KONTA") && texts.contains("1500.00"));
	}

	@Test
	public void articlesOpeningStockIsEnteredDeletedAndPrinted() throws Exception {
		PzTestDatabase.execute("INSERT INTO artikal (sfrproizvod, naziv, jedmere) VALUES ('PS1', 'Brasno', 'kg'), ('PS2', 'Secer', 'kg')");
		KomitentiTest.open(PzDialogPocetnoStanjeArtikla.class.getName(), null);
		// The article entry first asks for a unit; Izaberi accepts the one already selected, which
		// the stock check below expects as oznrj '01'.
		JDialog units = PzTestGui.dialogWithButton("Izaberi");
		PzTestGui.click(PzTestGui.button(units, "Izaberi"));
		PzDialogPocetnoStanjeArtikla dialog = PzTestGui.window(PzDialogPocetnoStanjeArtikla.class);
		for (String sfr : new String[] {"PS1", "PS2"}) {
			// Each pass opens a fresh entry; waiting below for it to close keeps the next pass
			// from finding the previous window by its class.
			PzTestGui.click(PzTestGui.button(dialog, "dodavanje"));
			DodavanjeArtikla entry = PzTestGui.window(DodavanjeArtikla.class);
			SwingUtilities.invokeAndWait(() -> {
				JTextField sifra = KomitentiTest.field(entry, "tfSifra", JTextField.class);
				sifra.setText(sfr);
				sifra.getInputVerifier().shouldYieldFocus(sifra);
				KomitentiTest.field(entry, "dfKolicina", PzDoubleField.class).setVal(10);
				KomitentiTest.field(entry, "dfProdajnaCena", PzDoubleField.class).setVal(150);
				// Quantity 10, sale price 150 and average purchase price 90.5; the fraction shows
				// that the decimal part is stored.
				KomitentiTest.field(entry, "dfPrnc", PzDoubleField.class).setVal(90.5);
			});
			PzTestGui.click(PzTestGui.button(entry, "potvrdi"));
			PzTestGui.waitFor(() -> !entry.isShowing(), "the entry to close");
		}
		assertEquals(2L, PzTestDatabaseValue("SELECT COUNT(*) FROM stanje WHERE oznrj = '01' AND kolpop = 10 AND cenanaps = 150 AND prosnabcena = 90.5"));
		// 2 x 10 x 150
		assertEquals(3000, KomitentiTest.field(dialog, "dfUkupnoPoProdajnoj", PzDoubleField.class).getVal(), 0.001);
		// deleting zeroes the selected article's opening quantity
		SwingUtilities.invokeAndWait(() -> KomitentiTest.field(dialog, "tblTabela", JTable.class).setRowSelectionInterval(1, 1));
		// Row 1 holds PS2, as the checks on PS2 below rely on; brisi asks for confirmation,
		// answered with Da.
		PzTestGui.click(PzTestGui.button(dialog, "brisi"));
		PzTestGui.click(PzTestGui.button(PzTestGui.dialogWithButton("Da"), "Da"));
		// Deleting keeps the stanje row and sets its kolpop to 0 rather than removing it.
		PzTestGui.waitFor(() -> PzTestDatabaseValue("SELECT COUNT(*) FROM stanje WHERE sfrproizvod = 'PS2' AND kolpop = 0") == 1, "the article's zeroed quantity");
		PzTestGui.click(PzTestGui.button(dialog, "stampa"));
		List<String> texts = PzTestGui.reportTexts(PzTestGui.window(PzReportViewer.class));
		// The printout lists PS1 but leaves out PS2, whose quantity was zeroed.
		assertTrue(texts.toString(), texts.contains("PS1") && !texts.contains("PS2"));
	}

	@Test
	public void advancesOpeningBalanceIsAddedAndPrinted() throws Exception {
		// Supplier 7 is a domestic VAT payer, so its advance can carry a VAT deduction.
		PzTestDatabase.execute("INSERT INTO komitent (sfrkomitent, naziv, obveznikpdv, domacikomitent) VALUES ('7', 'Dobavljac Sedam', 1, 1)");
		KomitentiTest.open(PzDialogPocetnoStanjeAvansa.class.getName(), null);
		PzDialogPocetnoStanjeAvansa dialog = PzTestGui.window(PzDialogPocetnoStanjeAvansa.class);
		PzTestGui.click(PzTestGui.button(dialog, "dodavanje"));
		rs.evvinor.analitike.gui.pocetnaStanja.pocetnoStanjeAvansa.Dodavanje entry = PzTestGui.window(rs.evvinor.analitike.gui.pocetnaStanja.pocetnoStanjeAvansa.Dodavanje.class);
		SwingUtilities.invokeAndWait(() -> {
			// setEntity fills the client as a pick from the lookup would, given the code field it
			// belongs to.
			entry.setEntity(rs.evvinor.db.PzEntityManager.find(rs.evvinor.db.entity.Komitent.class, "7"), KomitentiTest.field(entry, "tfSifraKomitenta", JTextField.class));
			KomitentiTest.field(entry, "panelRBs1", PzRadioGroup.class).setSelectedValue("Dobavljač");
			KomitentiTest.field(entry, "panelRBs2", PzRadioGroup.class).setSelectedValue("Sa pravom na odbitak PDV-a");
			KomitentiTest.field(entry, "tfOznakaAvansa", JTextField.class).setText("AV-PS");
			KomitentiTest.field(entry, "dfIznosUplate", JTextField.class).setText("600");
			// its VAT: 100 on a base of 500 in the first tax group
			PzTaksaDokument t = (PzTaksaDokument) KomitentiTest.field(entry, "tabelaPorezi", PzTablePorez.class).getAllEntities().get(0);
			t.setOsnovica(new BigDecimal(500));
			t.setIznos(new BigDecimal(100));
		});
		PzTestGui.click(PzTestGui.button(entry, "potvrdi"));
		// The advance must be saved as a UPLATA_DAT_AVANS document of 600, joined by iddok to a
		// tax row of 100.
		PzTestGui.waitFor(() -> PzTestDatabaseValue("SELECT COUNT(*) FROM opstidokument o JOIN taksaopstidokument t ON t.iddok = o.iddok WHERE ozndokumenta = 'AV-PS' AND o.tip = 'UPLATA_DAT_AVANS' AND o.iznos = 600 AND t.iznos = 100") == 1, "the opening advance");
		// the list shows the supplier's advance with tax and its VAT rows' sum
		JTable list = KomitentiTest.field(dialog, "tabelaAvansi", JTable.class);
		PzTestGui.waitFor(() -> list.getRowCount() == 1, "the advance in the list");
		// compareTo ignores the scale, so 600.00 in the table still equals 600; columns 3 and 4
		// hold the amount and the VAT sum.
		assertEquals(0, new BigDecimal(600).compareTo(new BigDecimal(list.getValueAt(0, 3).toString())));
		assertEquals(0, new BigDecimal(100).compareTo(new BigDecimal(list.getValueAt(0, 4).toString())));
		PzTestGui.click(PzTestGui.button(dialog, "stampa"));
		List<String> texts = PzTestGui.reportTexts(PzTestGui.window(PzReportViewer.class));
		assertTrue(texts.toString(), texts.contains("AV-PS"));
	}

	@Test
	public void advanceOfASupplierOutsideVatIsSavedAsSuch() throws Exception {
		// Supplier 68 is not a VAT payer, so no VAT option or tax row is set for its advance.
		PzTestDatabase.execute("INSERT INTO komitent (sfrkomitent, naziv, obveznikpdv, domacikomitent) VALUES ('68', 'Dobavljac Sezdeset Osam', 0, 1)");
		KomitentiTest.open(PzDialogPocetnoStanjeAvansa.class.getName(), null);
		PzDialogPocetnoStanjeAvansa dialog = PzTestGui.window(PzDialogPocetnoStanjeAvansa.class);
		PzTestGui.click(PzTestGui.button(dialog, "dodavanje"));
		rs.evvinor.analitike.gui.pocetnaStanja.pocetnoStanjeAvansa.Dodavanje entry = PzTestGui.window(rs.evvinor.analitike.gui.pocetnaStanja.pocetnoStanjeAvansa.Dodavanje.class);
		SwingUtilities.invokeAndWait(() -> {
			// Here the kind is chosen before the client is set, the reverse of the test above.
			KomitentiTest.field(entry, "panelRBs1", PzRadioGroup.class).setSelectedValue("Dobavljač");
			entry.setEntity(rs.evvinor.db.PzEntityManager.find(rs.evvinor.db.entity.Komitent.class, "68"), KomitentiTest.field(entry, "tfSifraKomitenta", JTextField.class));
			KomitentiTest.field(entry, "tfOznakaAvansa", JTextField.class).setText("AV-NP");
			KomitentiTest.field(entry, "dfIznosUplate", JTextField.class).setText("400");
		});
		PzTestGui.click(PzTestGui.button(entry, "potvrdi"));
		PzTestGui.waitFor(() -> PzTestDatabaseValue("SELECT COUNT(*) FROM opstidokument WHERE ozndokumenta = 'AV-NP'") == 1, "the opening advance");
		try {
			// str3 holds the supplier's VAT status as the advance was saved, NIJE_OBVEZNIK for
			// this one.
			assertEquals("NIJE_OBVEZNIK", PzTestDatabase.value("SELECT str3 FROM opstidokument WHERE ozndokumenta = 'AV-NP'"));
		} finally {
			// Removes the advance so the advances list seen by other tests stays as before.
			PzTestDatabase.execute("DELETE FROM opstidokument WHERE ozndokumenta = 'AV-NP'");
		}
	}

	@Test
	public void suppliersOpeningInvoiceIsAddedAndPrinted() throws Exception {
		PzDialogPocetnoStanjeKomitenta dialog = addOpeningInvoice("Dobavljaci u zemlji", "PS-1", "300");
		// The opening invoice goes into dokument with podtip POCETNO, and the next check reads it
		// through kalkulacija under the same number.
		PzTestGui.waitFor(() -> PzTestDatabaseValue("SELECT COUNT(*) FROM dokument WHERE ozndokumenta = 'PS-1' AND podtip = 'POCETNO'") == 1, "the opening invoice");
		// open for its whole amount, as the suppliers' open items count it
		assertEquals(300L, PzTestDatabaseValue("SELECT iznos - stornoiznos - uplata FROM kalkulacija WHERE ozndokumenta = 'PS-1'"));
		// an edit stores the invoice and turnover dates it shows
		JTable rows = KomitentiTest.field(dialog, "tblTabela", JTable.class);
		// The list may fill after the dialog shows, and PS-1 is then found by value in any column,
		// since its row and column are not fixed.
		PzTestGui.waitFor(() -> rows.getRowCount() > 0, "the invoice in the list");
		SwingUtilities.invokeAndWait(() -> {
			for (int row = 0; row < rows.getRowCount(); row++) {
				for (int col = 0; col < rows.getColumnCount(); col++) {
					if ("PS-1".equals(rows.getValueAt(row, col))) {
						rows.setRowSelectionInterval(row, row);
					}
				}
			}
		});
		// izmena opens the same Dodavanje window for the selected invoice.
		PzTestGui.click(PzTestGui.button(dialog, "izmena"));
		Dodavanje edit = PzTestGui.window(Dodavanje.class);
		SwingUtilities.invokeAndWait(() -> {
			// Both dates move from the first day of the year to today; the check below finds them
			// as datfakture and datprometa.
			KomitentiTest.field(edit, "dfDatumFakture", PzDateField.class).setVal(PzDateUtility.getCurrentDate());
			KomitentiTest.field(edit, "dfDatumDPO", PzDateField.class).setVal(PzDateUtility.getCurrentDate());
		});
		PzTestGui.click(PzTestGui.button(edit, "potvrdi"));
		PzTestGui.waitFor(() -> !edit.isShowing(), "the edit to close");
		assertEquals(1L, PzTestDatabaseValue("SELECT COUNT(*) FROM kalkulacija WHERE ozndokumenta = 'PS-1' AND datfakture = current_date AND datprometa = current_date"));
		PzTestGui.click(PzTestGui.button(dialog, "stampaj"));
		List<String> texts = PzTestGui.reportTexts(PzTestGui.window(PzReportViewer.class));
		assertTrue(texts.toString(), texts.contains("PS-1"));
	}

	@Test
	public void customersOpeningInvoiceIsOpenForItsWholeAmount() throws Exception {
		// A customer invoice of 700 with nothing cancelled or paid must be open in faktura for all
		// 700.
		addOpeningInvoice("Kupci u zemlji", "PS-21", "700");
		// the customers' open items, total debt and debtors take iznos - stornoiznos - uplata
		PzTestGui.waitFor(() -> PzTestDatabaseValue("SELECT COUNT(*) FROM faktura WHERE ozndokumenta = 'PS-21' AND podtip = 'POCETNO' AND iznos - stornoiznos - uplata = 700") == 1, "the open opening invoice");
	}

	/** Adds client 2's opening invoice of that kind, number and amount (the customers' asks for their unit). */
	private static PzDialogPocetnoStanjeKomitenta addOpeningInvoice(String kind, String number, String amount) throws Exception {
		KomitentiTest.open(PzDialogPocetnoStanjeKomitenta.class.getName(), null);
		PocetnoStanjeKomitentaIzbor izbor = PzTestGui.window(PocetnoStanjeKomitentaIzbor.class);
		// kind is one of panelRBs's labels and selects suppliers or customers, at home or
		// otherwise.
		SwingUtilities.invokeAndWait(() -> KomitentiTest.field(izbor, "panelRBs", PzRadioGroup.class).setSelectedValue(kind));
		PzTestGui.click(PzTestGui.button(izbor, "potvrdi"));
		PzDialogPocetnoStanjeKomitenta dialog = PzTestGui.window(PzDialogPocetnoStanjeKomitenta.class);
		PzTestGui.click(PzTestGui.button(dialog, "dodavanje"));
		// Only the customers' kinds ask for a unit first, accepted with Izaberi; the suppliers' go
		// straight to the entry.
		if (kind.startsWith("Kupci")) {
			PzTestGui.click(PzTestGui.button(PzTestGui.dialogWithButton("Izaberi"), "Izaberi"));
		}
		Dodavanje entry = PzTestGui.window(Dodavanje.class);
		SwingUtilities.invokeAndWait(() -> {
			JTextField sifra = KomitentiTest.field(entry, "tfSifraKomitenta", JTextField.class);
			sifra.setText("2");
			// leaving the field looks the client up, as a user moving on does
			sifra.getInputVerifier().shouldYieldFocus(sifra);
			KomitentiTest.field(entry, "tfBrojFakture", JTextField.class).setText(number);
			// All three dates are set to the first day of the current year, putting the invoice at
			// the opening of the year.
			for (String date : new String[] {"dfDatumFakture", "dfDatumDPO", "dfDatumValute"}) {
				KomitentiTest.field(entry, date, PzDateField.class).setVal(PzDateUtility.getFirstDayOfCurrentYear());
			}
			KomitentiTest.field(entry, "tfIznosFakture", JTextField.class).setText(amount);
		});
		// Returns without waiting for the save; each caller waits for its own row.
		PzTestGui.click(PzTestGui.button(entry, "potvrdi"));
		return dialog;
	}

	private static long PzTestDatabaseValue(String sql) {
		try {
			// Number covers whatever numeric type the driver returns for COUNT(*) or for the
			// amount difference; longValue drops any fraction, so 300.00 compares as 300L.
			return ((Number) PzTestDatabase.value(sql)).longValue();
		} catch (java.sql.SQLException e) {
			// SQLException is checked, so it is rethrown unchecked, which lets the helper run
			// inside the waitFor lambdas.
			throw new IllegalStateException(e);
		}
	}
}

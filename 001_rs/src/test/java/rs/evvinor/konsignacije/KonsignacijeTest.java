/*
 * Drives the consignment dialogs end to end through the running application against a test
 * database, and checks what they leave in the tables and in the printed reports. The class setup
 * seeds the fixed rows once: units 02 and 03, admin's rights on both, two articles and their tax
 * groups. Before each test every document and stock table is emptied. Each test then inserts its
 * drafts or sales with SQL and opens its job from the main view's tree. It presses buttons by
 * name, waits for the windows they show, and asserts on rows, journal lines and report texts. The
 * private helpers at the end find components recursively or by reflection, and change Swing state
 * on the event thread.
 */
package rs.evvinor.konsignacije;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import rs.evvinor.core.PzApplication;
import rs.evvinor.core.gui.defaultWidgets.mainView.TreeElement;
import rs.evvinor.globals.TipDokumentConfig;
import rs.evvinor.konsignacije.gui.PzDialogIzborProvizije;
import rs.evvinor.konsignacije.gui.PzDialogIzborProvizijeZaStorno;
import rs.evvinor.konsignacije.gui.PzDialogObracunKonsignacije;
import rs.evvinor.konsignacije.gui.PzDialogStornoObracuna;
import rs.evvinor.konsignacije.gui.obracun.PzDialogIzborNacinaStampe;
import rs.evvinor.konsignacije.gui.obracun.PzDialogIzmenaProvizije;
import rs.evvinor.konsignacije.gui.povratnicaMaloprodaja.Dodavanje;
import rs.evvinor.reports.PzReportManager.PzReportViewer;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.fields.PzDateField;
import rs.evvinor.swing.fields.PzDoubleField;
import rs.evvinor.swing.fields.PzFieldImpl;
import rs.evvinor.swing.fields.PzTextField;
import rs.evvinor.test.PzTestDatabase;
import rs.evvinor.test.PzTestGui;

/**
 * Consignment goods, each job opened from its entry of the main view: receipts and returns
 * archived with their stock, their archive lists, and the settlement of what was sold with its
 * reversal.
 */
public class KonsignacijeTest {

	/**
	 * The one started application, shared by every test; openEntry reads its tree registry and its
	 * workbench.
	 */
	private static PzApplication app;

	@BeforeClass
	public static void start() throws Exception {
		// Runs once for the class: database, GUI, then rows that no test deletes. Unit 02 has
		// minuskolicine 'DOZVOLJEN' and shop 03 has 'ZABRANJEN', both of partner '1'. Admin gets
		// rights on both units, and articles A1 and A2 are added with tax groups T1 and T2.
		PzTestDatabase.create();
		app = PzTestGui.start();
		PzTestDatabase.execute(
				"INSERT INTO radnajedinica (oznogranak, oznrj, gtip, ptip, naziv, punnaziv, minuskolicine, sfrkomitent) VALUES "
						+ "('1', '02', 'T', NULL, 'Magacin', 'Konsignacioni magacin', 'DOZVOLJEN', '1'), "
						+ "('1', '03', 'E', 'T', 'Prodavnica', 'Konsignaciona prodavnica', 'ZABRANJEN', '1')",
				"INSERT INTO dozvola (pzusername, tip, opcija) VALUES ('admin', 'RJ', '02'), ('admin', 'RJ', '03')",
				"INSERT INTO artikal (sfrproizvod, naziv, jedmere) VALUES ('A1', 'Kafa', 'kom'), ('A2', 'Caj', 'kom')",
				"INSERT INTO tgartikal VALUES ('A1', 'T1'), ('A2', 'T2')");
	}

	@Before
	public void rows() throws Exception {
		// Each line table is emptied ahead of its header and dokument last, so no draft, sale or
		// stock row of one test reaches the next; the units and articles from start stay.
		PzTestDatabase.execute("DELETE FROM artikalkonsignacija", "DELETE FROM konsignacija", "DELETE FROM stanje",
				"DELETE FROM artikalopstidokument", "DELETE FROM opstidokument", "DELETE FROM aftaksa",
				"DELETE FROM artikalfaktura", "DELETE FROM faktura", "DELETE FROM pfrtaksa", "DELETE FROM proizvodfiskalniracun",
				"DELETE FROM fiskalniracun", "DELETE FROM dokument");
	}

	@After
	public void close() throws Exception {
		// Closes whatever windows a test left open, passing or failing, so the next test's window
		// lookups find only its own dialogs.
		PzTestGui.closeDialogs();
	}

	@Test
	public void wholesaleReceiptIsArchivedOnlyWithTheSuppliersMarkAndRaisesStock() throws Exception {
		// Draft 901 holds A1 10 at 100 (120 with tax) and A2 5 at 50 (55 with tax); only A1 has
		// stock beforehand, 3 in unit 02.
		draft(901, "KONSIGNACIJA_PRIJEM_V", "02", "('A1', 1, 10, 100, 120), ('A2', 2, 5, 50, 55)");
		PzTestDatabase.execute("INSERT INTO stanje (oznogranak, oznrj, sfrproizvod, kolicina, kumulaza) VALUES ('1', '02', 'A1', 3, 3)");
		JDialog arhiviranje = openDraftAndArchive("Prijem robe u velikoprodaju", "update_prijemnica");
		// The first attempt has no document mark, so a message refuses it and the draft stays
		// unarchived.
		PzTestGui.click(PzTestGui.button(arhiviranje, "arhiva"));
		message("Nije uneta oznaka dokumenta po kome se radi prijemnica");
		assertEquals(0, ((Number) PzTestDatabase.value("SELECT arhiviran FROM konsignacija WHERE iddok = 901")).intValue());

		// Archiving is started again from the receipt's own dialog, and the archive dialog is
		// taken by its class, the wholesale subclass.
		PzTestGui.click(PzTestGui.button(PzTestGui.window(rs.evvinor.konsignacije.gui.PzDialogPrijemVelikoprodaja.class), "Arhiviranje"));
		arhiviranje = PzTestGui.window(rs.evvinor.konsignacije.gui.prijemVelikoprodaja.Arhiviranje.class);
		set(fields(arhiviranje, PzTextField.class).get(0), "DOB-7");
		PzTestGui.click(PzTestGui.button(arhiviranje, "arhiva"));
		PzReportViewer report = PzTestGui.window(PzReportViewer.class);
		// The printed receipt carries the supplier's mark typed into the first text field.
		assertTrue(PzTestGui.reportTexts(report).contains("DOB-7"));
		assertEquals("DOB-7 1", PzTestDatabase.value("SELECT ozndokumenta || ' ' || arhiviran FROM konsignacija WHERE iddok = 901"));
		// A1 goes from 3 to 3 + 10 = 13; A2 had no stock row and ends with its 5.
		assertEquals(13.0, stock("02", "A1"), 0.0001);
		assertEquals(5.0, stock("02", "A2"), 0.0001);
		// its lines come into the unit in the stock journal, under the type the article card reads
		assertEquals("A1 U 10 100, A2 U 5 50", journal(901));
		// The dokument row of 901 is filed under the configured wholesale receipt type.
		assertEquals(TipDokumentConfig.get().KONSIGNACIJA_PRIJEM_VELIKOPRODAJA, PzTestDatabase.value("SELECT tip FROM dokument WHERE iddok = 901"));
	}

	@Test
	public void wholesaleReceiptsEditedLineKeepsItsPrice() throws Exception {
		draft(908, "KONSIGNACIJA_PRIJEM_V", "02", "('A1', 1, 10, 100, 120)");
		// The unit already sells A1 at 175, a price the edited line must not pick up.
		PzTestDatabase.execute("INSERT INTO stanje (oznogranak, oznrj, sfrproizvod, kolicina, kumulaza, prodcena) VALUES ('1', '02', 'A1', 3, 3, 175)");
		// only the quantity changed: the price stays the line's, not the unit's selling price
		assertEquals("12 100", lineAfterAQuantityChange(908, "Prijem robe u velikoprodaju", "update_prijemnica", rs.evvinor.konsignacije.gui.PzDialogPrijemVelikoprodaja.class,
				rs.evvinor.konsignacije.gui.prijemVelikoprodaja.Dodavanje.class, 12d));
	}

	@Test
	public void retailReceiptRaisesTheStockOfTheShop() throws Exception {
		// Shop 03 has no A1 stock yet, so archiving must create the row with the 8 pieces.
		draft(902, "KONSIGNACIJA_PRIJEM_M", "03", "('A1', 1, 8, 100, 120)");
		JDialog arhiviranje = openDraftAndArchive("Prijem robe u maloprodaju", "update_prijemnica");
		set(fields(arhiviranje, PzTextField.class).get(0), "MP-1");
		PzTestGui.click(PzTestGui.button(arhiviranje, "arhiva"));
		PzTestGui.window(PzReportViewer.class);
		assertEquals(8.0, stock("03", "A1"), 0.0001);
		// The new shop row takes 120, the line's price with tax, where a wholesale receipt's row
		// takes the 100 without it.
		assertEquals(120.0, ((Number) PzTestDatabase.value("SELECT prodcena FROM stanje WHERE oznrj = '03'")).doubleValue(), 0.0001);
	}

	@Test
	public void wholesaleReturnLowersStock() throws Exception {
		// Returning 4 from the 10 in unit 02 leaves 6; no mark is typed, and the return is
		// archived anyway.
		draft(903, "KONSIGNACIJA_POVRATNICA_V", "02", "('A1', 1, 4, 100, 120)");
		PzTestDatabase.execute("INSERT INTO stanje (oznogranak, oznrj, sfrproizvod, kolicina, kumulaza) VALUES ('1', '02', 'A1', 10, 10)");
		JDialog arhiviranje = openDraftAndArchive("Povratnica iz velikoprodaje", "update_povratnica");
		PzTestGui.click(PzTestGui.button(arhiviranje, "arhiva"));
		PzTestGui.window(PzReportViewer.class);
		assertEquals(6.0, stock("02", "A1"), 0.0001);
		assertEquals(1, ((Number) PzTestDatabase.value("SELECT arhiviran FROM konsignacija WHERE iddok = 903")).intValue());
	}

	@Test
	public void wholesaleReturnsEditedLineKeepsItsPrice() throws Exception {
		draft(909, "KONSIGNACIJA_POVRATNICA_V", "02", "('A1', 1, 4, 100, 120)");
		// Stock price 175 again, against the line's own 100.
		PzTestDatabase.execute("INSERT INTO stanje (oznogranak, oznrj, sfrproizvod, kolicina, kumulaza, prodcena) VALUES ('1', '02', 'A1', 10, 10, 175)");
		// only the quantity changed: the price stays the line's, not the unit's selling price
		assertEquals("6 100", lineAfterAQuantityChange(909, "Povratnica iz velikoprodaje", "update_povratnica", rs.evvinor.konsignacije.gui.PzDialogPovratnicaVelikoprodaja.class,
				rs.evvinor.konsignacije.gui.povratnicaVelikoprodaja.Dodavanje.class, 6d));
	}

	/** Opens the draft's first line for edit from its list, changes only its quantity and gives the stored "quantity price". */
	private static Object lineAfterAQuantityChange(int iddok, String list, String command, Class<? extends JDialog> document, Class<? extends JDialog> line, double kolicina) throws Exception {
		// Opens the list's first draft; the document dialog is then found by its class.
		openDraft(list, command);
		JDialog dokument = PzTestGui.window(document);
		// Selection changes run on the event thread; Izmena edits the selected row.
		SwingUtilities.invokeAndWait(() -> table(dokument).setRowSelectionInterval(0, 0));
		PzTestGui.click(PzTestGui.button(dokument, "Izmena"));
		JDialog izmena = PzTestGui.window(line);
		set(member(izmena, "dfKolicina"), kolicina);
		PzTestGui.click(PzTestGui.button(izmena, "update"));
		// The edit dialog closes only after the line is stored, so the query below sees the new
		// quantity.
		PzTestGui.waitFor(() -> !izmena.isShowing(), "the line to be changed");
		// The draft has one line, so this gives its quantity and price without tax, such as "12
		// 100".
		return PzTestDatabase.value("SELECT kolicina || ' ' || cenabezporeza FROM artikalkonsignacija WHERE iddok = " + iddok);
	}

	@Test
	public void retailReturnRefusesMoreThanTheShopHoldsAndArchivesTheRest() throws Exception {
		draft(904, "KONSIGNACIJA_POVRATNICA_M", "03", "");
		// The shop holds 6 of A1, sold at 120, at shelf S1, level N2 and pallet P3.
		PzTestDatabase.execute("INSERT INTO stanje (oznogranak, oznrj, sfrproizvod, kolicina, kumulaza, prodcena, stalaza, nivo, paleta) VALUES ('1', '03', 'A1', 6, 6, 120, 'S1', 'N2', 'P3')");
		openDraft("Povratnica iz maloprodaje", "update_prijemnica");
		JDialog povratnica = PzTestGui.window(rs.evvinor.konsignacije.gui.PzDialogPovratnicaMaloprodaja.class);
		PzTestGui.click(PzTestGui.button(povratnica, "Dodavanje"));
		Dodavanje dodavanje = PzTestGui.window(Dodavanje.class);
		// Typing the code and validating makes the dialog look A1 up before quantity and price are
		// set.
		check(member(dodavanje, "tfSifraArtikla"), "A1");
		PzDoubleField kolicina = member(dodavanje, "dfKolicina");
		set(kolicina, 20d);
		set(member(dodavanje, "dfCenaBezPoreza"), 100d);
		// 20 is more than the 6 held, so the message refuses it and the dialog stays open for
		// another quantity.
		PzTestGui.click(PzTestGui.button(dodavanje, "insert"));
		message("Kolicina u magacinu <= 0. Rad nemoguc!");
		set(kolicina, 2d);
		// 2 is within the 6, so the line is stored and the dialog closes.
		PzTestGui.click(PzTestGui.button(dodavanje, "insert"));
		PzTestGui.waitFor(() -> !dodavanje.isShowing(), "the item to be added");
		// the line keeps the article's whole place in the shop: shelf, level and pallet
		assertEquals("S1N2P3", PzTestDatabase.value("SELECT lokacija FROM artikalkonsignacija WHERE iddok = 904"));
		// The return is archived without typing a mark.
		PzTestGui.click(PzTestGui.button(povratnica, "Arhiviranje"));
		JDialog arhiviranje = PzTestGui.window(rs.evvinor.konsignacije.gui.povratnicaMaloprodaja.Arhiviranje.class);
		PzTestGui.click(PzTestGui.button(arhiviranje, "arhiva"));
		PzTestGui.window(PzReportViewer.class);
		// 6 - 2 = 4 left in the shop.
		assertEquals(4.0, stock("03", "A1"), 0.0001);
		// the returned line goes out of the shop in the stock journal
		assertEquals("A1 I 2 120", journal(904));
		// As for the wholesale receipt, the dokument row takes the configured retail return type.
		assertEquals(TipDokumentConfig.get().KONSIGNACIJA_POVRATNICA_MALOPRODAJA, PzTestDatabase.value("SELECT tip FROM dokument WHERE iddok = 904"));
	}

	@Test
	public void editingWithNoWholesaleReceiptSelectedOpensNothing() throws Exception {
		editWithNoneSelected("Prijem robe u velikoprodaju", "KONSIGNACIJA_PRIJEM_V", "02", "update_prijemnica");
	}

	@Test
	public void editingWithNoRetailReceiptSelectedOpensNothing() throws Exception {
		editWithNoneSelected("Prijem robe u maloprodaju", "KONSIGNACIJA_PRIJEM_M", "03", "update_prijemnica");
	}

	@Test
	public void editingWithNoWholesaleReturnSelectedOpensNothing() throws Exception {
		editWithNoneSelected("Povratnica iz velikoprodaje", "KONSIGNACIJA_POVRATNICA_V", "02", "update_povratnica");
	}

	@Test
	public void editingWithNoRetailReturnSelectedOpensNothing() throws Exception {
		editWithNoneSelected("Povratnica iz maloprodaje", "KONSIGNACIJA_POVRATNICA_M", "03", "update_prijemnica");
	}

	@Test
	public void archiveListShowsThePeriodsDocumentsWithTheirTotalAndPrintsThem() throws Exception {
		draft(905, "KONSIGNACIJA_PRIJEM_V", "02", "('A1', 1, 10, 100, 120)");
		draft(906, "KONSIGNACIJA_PRIJEM_V", "02", "('A1', 1, 2, 100, 120)");
		// Both drafts become archived receipts: rbroj 5 and 6, marks D-905 and D-906, amounts 10 *
		// 905 - 9000 = 50 and 60.
		PzTestDatabase.execute("UPDATE konsignacija SET arhiviran = 1, rbroj = iddok - 900, ozndokumenta = 'D-' || iddok, iznosbezporeza = 10 * iddok - 9000");
		// The archive list first asks for a unit, and the chooser's first row is taken as it
		// comes.
		PzDialog pregled = openEntry("Prijemnice u velikoprodaju", rs.evvinor.konsignacije.gui.PzDialogPrijemVelikoprodajaPregled.class, true);
		PzTestGui.click(PzTestGui.button(pregled, "trazi"));
		// The search fills the table after the click, so the test waits for both receipts.
		PzTestGui.waitFor(() -> table(pregled).getRowCount() == 2, "two receipts");
		// The first double field is the list's total: 50 + 60 = 110.
		assertEquals(110.0, fields(pregled, PzDoubleField.class).get(0).getVal(), 0.001);

		PzTestGui.click(PzTestGui.button(pregled, "stampa"));
		List<String> texts = PzTestGui.reportTexts(PzTestGui.window(PzReportViewer.class));
		assertTrue(texts.contains("D-905") && texts.contains("D-906"));
		// The viewer is closed so the next window lookup cannot find it again.
		PzTestGui.close(PzTestGui.window(PzReportViewer.class));
		// without the bookkeeping part (010) no one answers the journal-order query: it says so, and the list stays
		PzTestGui.click(PzTestGui.button(pregled, "nzk"));
		message("Greška");
		// The error leaves the archive list open.
		assertTrue(pregled.isShowing());
	}

	@Test
	public void archiveOfRetailReceiptsShowsEachOnesPartnerAndAmountsAndPrintsThem() throws Exception {
		draft(907, "KONSIGNACIJA_PRIJEM_M", "03", "");
		// Draft 907 has no lines; the update alone makes it an archived receipt with number 7,
		// mark M-907 and amounts 500, 100 and 600.
		PzTestDatabase.execute("UPDATE konsignacija SET arhiviran = 1, rbroj = 7, ozndokumenta = 'M-907', iznosbezporeza = 500, pdviznos = 100, iznossaporezom = 600 WHERE iddok = 907");
		PzDialog arhiva = openEntry("Arhiva prijemnica u maloprodaju", PzDialog.class, true);
		PzTestGui.click(PzTestGui.button(arhiva, "prikazi_sve"));
		PzTestGui.waitFor(() -> table(arhiva).getRowCount() == 1, "the receipt");
		// the partner is the unit's, the amount the one without tax (the list's total)
		assertEquals("Komitent", table(arhiva).getValueAt(0, 2));
		// Column 3 holds 500, the amount without tax.
		assertEquals(500.0, ((Number) table(arhiva).getValueAt(0, 3)).doubleValue(), 0.001);

		PzTestGui.click(PzTestGui.button(arhiva, "stampa"));
		List<String> texts = PzTestGui.reportTexts(PzTestGui.window(PzReportViewer.class));
		// The printed list holds the partner, the number, the mark and all three amounts with two
		// decimals.
		assertTrue(texts.toString(), texts.containsAll(List.of("Komitent", "7", "M-907", "500.00", "100.00", "600.00")));
	}

	@Test
	public void settlementsTrialPrintHasItsAmountsByTheirLabelsAndOnlyArticlesAsLines() throws Exception {
		// The sale gives 4 x 150 + 2 x 70 = 740; 10 % of it is 74, leaving 740 - 74 = 666 to pay.
		PzDialogObracunKonsignacije obracun = settlement();
		List<String> texts = PzTestGui.reportTexts(print(obracun, "Probnolistanje"));
		assertTrue(texts.toString(), texts.containsAll(List.of("Iznos", "740.00", "Provizija", "74.00", "Za plaćanje", "666.00")));
		// the captions stand above the two articles' lines, and nothing else follows them
		assertEquals(List.of("A1", "Kafa", "kom", "4.0", "150.0", "10.0", "A2", "Caj", "kom", "2.0", "70.0", "10.0"),
				texts.subList(texts.indexOf("Provizija %") + 1, texts.size()));
	}

	@Test
	public void settlementTakesTheSoldLinesOnceAndItsPartialReversalStoresAndFreesOnlyTheCheckedLine() throws Exception {
		PzDialogObracunKonsignacije obracun = settlement();
		// The second double field is the commission, 74.
		assertEquals(74.0, fields(obracun, PzDoubleField.class).get(1).getVal(), 0.001);

		print(obracun, "Arhiviranje");
		// Archiving stores the settlement in opstidokument with the amount and commission shown
		// above.
		assertEquals("1 740.00 74.00", PzTestDatabase.value("SELECT arhiviran || ' ' || iznos || ' ' || provizija FROM opstidokument WHERE tip = 'OBRACUN_TUDJA_KONSIGNACIJA'"));
		// Both sold lines of F-1 now carry indk 1, which is what keeps a later settlement from
		// taking them again.
		assertEquals(2L, PzTestDatabase.value("SELECT count(*) FROM artikalfaktura WHERE indk = 1"));
		// Every window is closed before the date is moved, so the archive below is opened afresh.
		PzTestGui.closeDialogs();
		// a settlement of an earlier year keeps that year in its number, in its image and in its reversal
		PzTestDatabase.execute("UPDATE opstidokument SET datum = '2024-06-15'");

		PzDialog arhiva = openEntry("Arhiva obračuna konsignacije", rs.evvinor.konsignacije.gui.PzDialogObracunKonsignacijeArhiva.class, true);
		set(fields(arhiva, PzDateField.class).get(0), java.sql.Date.valueOf("2024-01-01"));
		PzTestGui.click(PzTestGui.button(arhiva, "trazi"));
		// The table may not exist until the search has run, hence the null check.
		PzTestGui.waitFor(() -> table(arhiva) != null && table(arhiva).getRowCount() == 1, "the settlement in the archive");
		SwingUtilities.invokeAndWait(() -> table(arhiva).setRowSelectionInterval(0, 0));
		PzTestGui.click(PzTestGui.button(arhiva, "slika"));
		PzReportViewer slika = PzTestGui.window(PzReportViewer.class);
		// The image's first text is its title, whose number ends with the settlement's year, 2024,
		// not the current one.
		assertTrue(PzTestGui.reportTexts(slika).toString(), PzTestGui.reportTexts(slika).get(0).matches("OBRAČUN broj 002-\\d{5}/2024"));
		PzTestGui.close(slika);
		PzTestGui.click(PzTestGui.button(arhiva, "storno"));
		PzDialogIzborProvizijeZaStorno zaStorno = PzTestGui.window(PzDialogIzborProvizijeZaStorno.class);
		set(fields(zaStorno, PzDoubleField.class).get(0), 10d);
		PzTestGui.click(PzTestGui.button(zaStorno, "OK"));
		PzDialogStornoObracuna storno = PzTestGui.window(PzDialogStornoObracuna.class);
		PzTestGui.click(PzTestGui.button(storno, "Arhiviranje"));
		// Archiving with no row checked is refused by this message.
		message("Nije bilo selektiranih slogova za obradu.");
		// The row order is not fixed, so the row whose column 1 is A2 is looked up and its check
		// box in column 0 is set.
		SwingUtilities.invokeAndWait(() -> table(storno).setValueAt(Boolean.TRUE, "A2".equals(table(storno).getValueAt(0, 1)) ? 0 : 1, 0));
		PzTestGui.click(PzTestGui.button(storno, "Arhiviranje"));
		// The reversal's title keeps the settlement's year as well.
		assertTrue(PzTestGui.reportTexts(PzTestGui.window(PzReportViewer.class)).get(0).matches("STORNO OBRAČUNA broj 002-\\d{5}/2024"));
		// Two rows now: the settlement and its reversal.
		assertEquals(2L, PzTestDatabase.value("SELECT count(*) FROM opstidokument WHERE tip = 'OBRACUN_TUDJA_KONSIGNACIJA'"));
		// Only the reversal points to an original, and it is marked storno.
		assertEquals(1, ((Number) PzTestDatabase.value("SELECT storno FROM opstidokument WHERE original IS NOT NULL")).intValue());
		// the reversal holds the checked line alone; the settlement keeps both, that one marked as reversed
		assertEquals("A2 0", lines("original IS NOT NULL"));
		assertEquals("A1 0, A2 1", lines("original IS NULL"));
		// Only the reversed A2 has lost indk 1, so it can be settled again; A1 stays settled.
		assertEquals("A1", PzTestDatabase.value("SELECT string_agg(sfrproizvod, ', ') FROM artikalfaktura WHERE indk = 1"));
	}

	@Test
	public void retailSettlementSumsThePricesWithoutVat() throws Exception {
		// Unit 03's sales come from an invoice and a fiscal receipt, each line with its VAT rate
		// in its own tax table.
		PzTestDatabase.execute(
				"INSERT INTO faktura (iddok, tip, oznrj, oznogranak, arhiviran, storno, datprometa, datum, sfrkomitent, ozndokumenta, discriminator) "
						+ "VALUES (9002, 'FAKTURA', '03', '1', 1, 0, CURRENT_DATE, CURRENT_DATE, '1', 'F-2', 'FAKTURA')",
				"INSERT INTO artikalfaktura (iddok, sfrproizvod, rbroj, kolicina, cena, naziv, jm, indk) VALUES (9002, 'A1', 1, 4, 120, 'Kafa', 'kom', 0)",
				"INSERT INTO aftaksa (iddok, sfrproizvod, rbroj, ozntargr, stopa, oznvrstatg) VALUES (9002, 'A1', 1, 'T1', 20, 'PDV')",
				"INSERT INTO fiskalniracun (iddok, oznrj, oznogranak, arhiviran, storno, vreme, sfrkomitent, ozndokumenta) "
						+ "VALUES (9003, '03', '1', 1, 0, CURRENT_TIMESTAMP, '1', 'FR-1')",
				"INSERT INTO proizvodfiskalniracun (iddok, sfrproizvod, rbroj, kolicina, cena, naziv, jm, indk) VALUES (9003, 'A2', 1, 5, 11, 'Caj', 'kom', 0)",
				"INSERT INTO pfrtaksa (iddok, sfrproizvod, rbroj, ozntargr, stopa, oznvrstatg) VALUES (9003, 'A2', 1, 'T2', 10, 'PDV')");
		// 4 x 120 with 20 % and 5 x 11 with 10 % VAT are 400 + 50 without it, as the lines hold them
		PzDialogObracunKonsignacije obracun = newSettlement(1);
		List<PzDoubleField> iznosi = fields(obracun, PzDoubleField.class);
		// The three double fields are, in order, amount, commission and amount to pay.
		assertEquals("450.0 45.0 405.0", iznosi.get(0).getVal() + " " + iznosi.get(1).getVal() + " " + iznosi.get(2).getVal());
		// The trial print shows the same three amounts with two decimals.
		assertTrue(PzTestGui.reportTexts(print(obracun, "Probnolistanje")).containsAll(List.of("450.00", "45.00", "405.00")));
	}

	@Test
	public void settlementLeavesTheDraftsOnceArchivedAfterACommissionChange() throws Exception {
		PzDialogObracunKonsignacije obracun = settlement();
		// The row of A2 is looked up, since the table's order is not fixed.
		int a2 = "A2".equals(table(obracun).getValueAt(0, 1)) ? 0 : 1;
		SwingUtilities.invokeAndWait(() -> table(obracun).setRowSelectionInterval(a2, a2));
		PzTestGui.click(PzTestGui.button(obracun, "Izmena"));
		PzDialogIzmenaProvizije izmena = PzTestGui.window(PzDialogIzmenaProvizije.class);
		// The change dialog shows the selected row's article.
		assertEquals("A2", fields(izmena, PzTextField.class).get(0).getVal());
		set(fields(izmena, PzDoubleField.class).get(0), 5d);
		PzTestGui.click(PzTestGui.button(izmena, "OK"));
		PzTestGui.waitFor(() -> !izmena.isShowing(), "the commission to be changed");

		print(obracun, "Arhiviranje");
		// A1 at 10 % gives 60 and A2 at 5 % gives 7, so the stored commission is 67.
		assertEquals("1 67.00", PzTestDatabase.value("SELECT arhiviran || ' ' || provizija FROM opstidokument WHERE tip = 'OBRACUN_TUDJA_KONSIGNACIJA'"));
		PzDialog dokumenti = PzTestGui.window(rs.evvinor.konsignacije.gui.PzDialogDokumentiObracun.class);
		// The drafts list refills after archiving and must end empty.
		PzTestGui.waitFor(() -> table(dokumenti).getRowCount() == 0, "the archived settlement to leave the drafts");
	}

	/** A sale of F-1 in unit 02 (A1 4 x 150, A2 2 x 70), and a new settlement of it at 10 % with its two lines. */
	private static PzDialogObracunKonsignacije settlement() throws Exception {
		// Invoice 9001 is archived and not reversed, and both its lines have indk 0, so both are
		// open for a settlement.
		PzTestDatabase.execute(
				"INSERT INTO faktura (iddok, tip, oznrj, oznogranak, arhiviran, storno, datprometa, datum, sfrkomitent, ozndokumenta, discriminator) "
						+ "VALUES (9001, 'FAKTURA', '02', '1', 1, 0, CURRENT_DATE, CURRENT_DATE, '1', 'F-1', 'FAKTURA')",
				"INSERT INTO artikalfaktura (iddok, sfrproizvod, rbroj, kolicina, cena, naziv, jm, indk) VALUES "
						+ "(9001, 'A1', 1, 4, 150, 'Kafa', 'kom', 0), (9001, 'A2', 2, 2, 70, 'Caj', 'kom', 0)");
		// Row 0 of the unit chooser is unit 02, where this sale was made.
		return newSettlement(0);
	}

	/** A new settlement at 10 % of the unit in that row of the chooser (0: 02, 1: 03), once it shows its two lines. */
	private static PzDialogObracunKonsignacije newSettlement(int unitRow) throws Exception {
		// The drafts list itself asks for no unit; the unit is chosen after insert_obracun.
		PzDialog dokumenti = openEntry("Obračun konsignacije", rs.evvinor.konsignacije.gui.PzDialogDokumentiObracun.class, false);
		PzTestGui.click(PzTestGui.button(dokumenti, "insert_obracun"));
		JDialog units = PzTestGui.dialogWithButton("Izaberi");
		SwingUtilities.invokeAndWait(() -> table(units).setRowSelectionInterval(unitRow, unitRow));
		choose(units);
		PzDialogIzborProvizije izbor = PzTestGui.window(PzDialogIzborProvizije.class);
		set(fields(izbor, PzDoubleField.class).get(0), 10d);
		set(fields(izbor, PzDateField.class).get(0), java.sql.Date.valueOf("2099-12-31"));
		PzTestGui.click(PzTestGui.button(izbor, "OK"));
		PzDialogObracunKonsignacije obracun = PzTestGui.window(PzDialogObracunKonsignacije.class);
		// The settlement dialog builds its table once the sold lines are read, so the wait
		// tolerates a missing table.
		PzTestGui.waitFor(() -> table(obracun) != null && table(obracun).getRowCount() == 2, "the two sold lines");
		return obracun;
	}

	/** The lines of the settlement (or its reversal) that the condition finds: article and reversed mark. */
	private static String lines(String condition) throws Exception {
		// The lines are ordered by article code, so the text is stable; the condition picks the
		// settlement or its reversal by whether original is set.
		return String.valueOf(PzTestDatabase.value("SELECT string_agg(sfrproizvod || ' ' || storniranastavka, ', ' ORDER BY sfrproizvod) "
				+ "FROM artikalopstidokument WHERE iddok = (SELECT iddok FROM opstidokument WHERE tip = 'OBRACUN_TUDJA_KONSIGNACIJA' AND " + condition + ")"));
	}

	/** Clicks the settlement's print or archive and chooses "Naša šifra": its report. */
	private static PzReportViewer print(PzDialog obracun, String action) throws Exception {
		PzTestGui.click(PzTestGui.button(obracun, action));
		PzDialogIzborNacinaStampe stampa = PzTestGui.window(PzDialogIzborNacinaStampe.class);
		// The first radio button is selected on the event thread before OK.
		SwingUtilities.invokeAndWait(() -> fields(stampa, JRadioButton.class).get(0).setSelected(true));
		PzTestGui.click(PzTestGui.button(stampa, "OK"));
		return PzTestGui.window(PzReportViewer.class);
	}

	/** A document in preparation of admin's with its items (sfrproizvod, rbroj, kolicina, cena bez i sa porezom). */
	private static void draft(int id, String tip, String oznRj, String items) throws Exception {
		// The header starts unarchived, not reversed and not booked, with every amount at 0, for
		// admin on today's date.
		PzTestDatabase.execute("INSERT INTO konsignacija (iddok, tip, oznrj, oznogranak, arhiviran, storno, datum, usernamepoc, "
				+ "iznosbezporeza, iznossaporezom, pdviznos, procrabata, proknjizen) VALUES (" + id + ", '" + tip + "', '" + oznRj
				+ "', '1', 0, 0, CURRENT_DATE, 'admin', 0, 0, 0, 0, 0)");
		// With no items only the header is made, since an empty VALUES list would not be valid
		// SQL.
		if (!items.isEmpty()) {
			// Each tuple's five values fill the columns named in the INSERT, and the document id
			// is appended as iddok.
			PzTestDatabase.execute("INSERT INTO artikalkonsignacija (sfrproizvod, rbroj, kolicina, cenabezporeza, cenasaporezom, iddok) "
					+ "SELECT v.*, " + id + " FROM (VALUES " + items + ") AS v");
		}
	}

	/** Edit in the entry's list of one document in preparation, none selected: no dialog but the list shows. */
	private static void editWithNoneSelected(String entry, String tip, String oznRj, String update) throws Exception {
		draft(910, tip, oznRj, "");
		PzDialog dokumenti = openEntry(entry, PzDialog.class, false);
		// The list must show the one draft before its edit button is pressed with no row selected.
		PzTestGui.waitFor(() -> table(dokumenti).getRowCount() == 1, "the document");
		PzTestGui.click(PzTestGui.button(dokumenti, update));
		// by now the click has run, or the dialog it opened (or an error) is showing
		SwingUtilities.invokeAndWait(() -> { });
		// Any other dialog showing, be it a document or an error, fails the test.
		for (java.awt.Window w : java.awt.Window.getWindows()) {
			assertFalse(w.isShowing() && w instanceof JDialog && w != dokumenti);
		}
	}

	/** Opens the entry's list of documents in preparation and the first of them. */
	private static void openDraft(String entry, String update) throws Exception {
		PzDialog dokumenti = openEntry(entry, PzDialog.class, false);
		// The first row is selected on the event thread, then the list's edit button opens it.
		SwingUtilities.invokeAndWait(() -> table(dokumenti).setRowSelectionInterval(0, 0));
		PzTestGui.click(PzTestGui.button(dokumenti, update));
	}

	/** The same, then its archiving dialog. */
	private static JDialog openDraftAndArchive(String entry, String update) throws Exception {
		openDraft(entry, update);
		// The document dialog is the one with an "Arhiviranje" button, whichever class it is.
		JDialog dokument = PzTestGui.dialogWithButton("Arhiviranje");
		PzTestGui.click(PzTestGui.button(dokument, "Arhiviranje"));
		// The archive dialog is the one with an "arhiva" button.
		return PzTestGui.dialogWithButton("arhiva");
	}

	/** Opens the main view's entry as a double click does, choosing the unit where it asks for one. */
	private static <T extends PzDialog> T openEntry(String text, Class<T> dialogClass, boolean asksForUnit) throws Exception {
		// The entry is looked up by its label anywhere in the tree.
		TreeElement element = find(app.getTreeElementRegistry().getElements(), text);
		// The call is queued on the event thread and not awaited, so the test can go on to answer
		// any chooser it shows.
		SwingUtilities.invokeLater(() -> app.getWorkbench().showDialog(element.getActionClass(), element.getClassLoader(), element.getParameter()));
		if (asksForUnit) {
			choose(PzTestGui.dialogWithButton("Izaberi"));
		}
		// A one-element array lets the lambda hand back the window it found.
		final Object[] found = new Object[1];
		PzTestGui.waitFor(() -> {
			for (java.awt.Window w : java.awt.Window.getWindows()) {
				// A window matches when its class is exactly the entry's action class; when
				// several match, the last one seen is kept.
				if (w.isShowing() && w.getClass().getName().equals(element.getActionClass())) {
					found[0] = w;
				}
			}
			return found[0] != null;
		}, text);
		// The cast checks that the dialog found is of the class the caller expects.
		return dialogClass.cast(found[0]);
	}

	/**
	 * Depth-first: an element is checked before its children, and the first label match is
	 * returned; null when nothing matches.
	 */
	private static TreeElement find(List<TreeElement> elements, String text) {
		for (TreeElement e : elements) {
			if (text.equals(e.getLabel())) {
				return e;
			}
			List<TreeElement> children = new ArrayList<TreeElement>();
			for (int i = 0; i < e.getChildCount(); i++) {
				children.add((TreeElement) e.getChildAt(i));
			}
			TreeElement inner = find(children, text);
			if (inner != null) {
				return inner;
			}
		}
		return null;
	}

	private static void choose(JDialog units) throws Exception {
		PzTestGui.click(PzTestGui.button(units, "Izaberi"));
		PzTestGui.waitFor(() -> !units.isShowing(), "the unit to be chosen");
	}

	/** Waits for the message that starts with the text, then closes it. */
	private static void message(String text) throws Exception {
		// Any showing dialog whose option pane message starts with the text matches, and the last
		// one found is closed.
		final JDialog[] found = new JDialog[1];
		PzTestGui.waitFor(() -> {
			for (java.awt.Window w : java.awt.Window.getWindows()) {
				if (w.isShowing() && w instanceof JDialog && !fields((JDialog) w, JOptionPane.class).isEmpty()
						&& String.valueOf(fields((JDialog) w, JOptionPane.class).get(0).getMessage()).startsWith(text)) {
					found[0] = (JDialog) w;
				}
			}
			return found[0] != null;
		}, text);
		PzTestGui.close(found[0]);
	}

	/** The dialog's component of that name. */
	@SuppressWarnings("unchecked")
	private static <T> T member(Object dialog, String name) throws Exception {
		// getDeclaredField sees only fields declared in the dialog's own class, not inherited
		// ones.
		java.lang.reflect.Field f = dialog.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return (T) f.get(dialog);
	}

	/** The document's lines in the stock journal: article, in (U) or out (I), quantity, price. */
	private static String journal(int idDok) throws Exception {
		// The journal lines are joined in their rbroj order, such as "A1 U 10 100, A2 U 5 50".
		return String.valueOf(PzTestDatabase.value("SELECT string_agg(sfrproizvod || ' ' || vrsta || ' ' || kolicina || ' ' || cena, ', ' "
				+ "ORDER BY rbroj) FROM artikaldokument WHERE iddok = " + idDok));
	}

	private static double stock(String oznRj, String sfr) throws Exception {
		return ((Number) PzTestDatabase.value("SELECT kolicina FROM stanje WHERE oznrj = '" + oznRj + "' AND sfrproizvod = '" + sfr + "'")).doubleValue();
	}

	private static void set(PzFieldImpl field, Object value) throws Exception {
		// setVal runs on the event thread, and the test waits until it has.
		SwingUtilities.invokeAndWait(() -> field.setVal(value));
	}

	/** Types the value and leaves the field, so that it looks its entity up. */
	private static void check(PzFieldImpl field, Object value) throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			field.setVal(value);
			field.isValueValid();
		});
	}

	private static JTable table(Container c) {
		List<JTable> tables = fields(c, JTable.class);
		// The first table found, or null where the dialog has none yet, which the waits check for.
		return tables.isEmpty() ? null : tables.get(0);
	}

	/**
	 * Collects matches depth-first in component order, going into every nested container,
	 * including the matches' own children.
	 */
	private static <T extends Component> List<T> fields(Container c, Class<T> type) {
		List<T> found = new ArrayList<T>();
		for (Component child : c.getComponents()) {
			if (type.isInstance(child)) {
				found.add(type.cast(child));
			}
			if (child instanceof Container) {
				found.addAll(fields((Container) child, type));
			}
		}
		return found;
	}
}

/*
 * Runs production stock workflows through the started application on a test database seeded in
 * start, then checks stock, document rows and numbering by SQL. Also holds the static helpers
 * value, table and select, which ProizvodnjaSkladisteTest imports. Each test opens its dialog
 * through the workbench, finds windows by class or button name, clicks through to archiving or
 * storno, and polls the database until the change is stored before asserting the rest.
 */
package rs.evvinor.proizvodnja;

import static org.junit.Assert.assertEquals;

import java.awt.Component;
import java.awt.Container;

import javax.swing.JDialog;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import rs.evvinor.core.PzApplication;
import rs.evvinor.proizvodnja.gui.PzDialogSastavnicaDostavnica;
import rs.evvinor.proizvodnja.gui.PzDialogStornoTrebovanja;
import rs.evvinor.proizvodnja.gui.PzDialogTrebovanjeArhiva;
import rs.evvinor.proizvodnja.gui.gradjevinarstvo.PzDialogFakturaPregled;
import rs.evvinor.proizvodnja.gui.gradjevinarstvo.PzDialogStornoFakture;
import rs.evvinor.proizvodnja.gui.sastavnice.SastavSklopa;
import rs.evvinor.swing.PzTable;
import rs.evvinor.test.PzTestDatabase;
import rs.evvinor.test.PzTestGui;

/**
 * Production stock: delivery notes archived between units, a material receipt archived and one
 * returned to preparation, the storno of a requisition, the storno of an interim invoice, the
 * delivery notes' setting; each opened as the main view's tree (or menu) opens it.
 */
public class ProizvodnjaTest {

	/**
	 * One application shared by all tests; start sets it and open uses its workbench.
	 */
	static PzApplication app;

	@BeforeClass
	public static void start() throws Exception {
		PzTestDatabase.create();
		app = PzTestGui.start();
		// Seed rows: the starting stock (100 of M1 in 01, 80 in 05), work order RN-1 with 1000 of
		// work, and the documents the tests act on, with fixed ids 501 to 506 so the queries can
		// find them.
		PzTestDatabase.execute(
				"INSERT INTO radnajedinica (oznogranak, oznrj, gtip, ptip, naziv) VALUES ('1', '02', 'S', 'P', 'Prodavnica'), ('1', '05', 'P', '', 'Proizvodnja'), ('1', '07', 'S', '', 'Magacin materijala')",
				"INSERT INTO dozvola (pzusername, tip, opcija) VALUES ('admin', 'RJ', '02'), ('admin', 'RJ', '05'), ('admin', 'RJ', '07')",
				"INSERT INTO komitent (sfrkomitent, naziv, domacikomitent) VALUES ('2', 'Dobavljac', 1)",
				"INSERT INTO artikal (sfrproizvod, naziv, jedmere, cenaplanska) VALUES ('M1', 'Daska', 'kom', 180), ('M2', 'Ekser', 'kg', 280)",
				"INSERT INTO tgartikal (sfrproizvod, ozntargr) VALUES ('M1', 'T1'), ('M2', 'T1')",
				"INSERT INTO stanje (oznogranak, oznrj, sfrproizvod, kolicina, alockolicina, prodcena, prosnabcena) VALUES ('1', '01', 'M1', 100, 0, 200, 150), ('1', '05', 'M1', 80, 0, 200, 150)",
				"INSERT INTO radninalog (oznradninalog, datumotvaranja, status, direktanrad, direktanmaterijal) VALUES ('RN-1', current_date, 0, 1000, 0)",
				// a delivery note from 01 to 02 in preparation: 10 of M1
				"INSERT INTO interniracun (iddok, tip, izlaznarj, izlazniogranak, ulaznarj, ulazniogranak, arhiviran, storno, datum, vrednaizlazu, vrednaulazu, procrabata, proknjizen, usernamepoc, usernamekraj) "
						+ "VALUES (501, 'DOSTAVNICA', '01', '1', '02', '1', 0, 0, current_date, 2000, 2000, 0, 0, 'admin', 'admin')",
				"INSERT INTO artikalinterniracun (iddok, sfrproizvod, rbroj, kolicina, izlcena, ulcena, naziv, jm) VALUES (501, 'M1', 1, 10, 200, 200, 'Daska', 'kom')",
				// an archived requisition of 20 M1 and 10 M2 from unit 05 for work order RN-1
				"INSERT INTO opstidokument (iddok, tip, oznrj, oznogranak, arhiviran, storno, datum, iznosbezporeza, procrabata, ozndokumenta, radninalog, usernamepoc, usernamekraj, proknjizen) "
						+ "VALUES (502, 'TREBOVANJE', '05', '1', 1, 0, current_date, 5600, 30, 'TREBOVANJE-9/2026', 'RN-1', 'admin', 'admin', 0)",
				"INSERT INTO artikalopstidokument (iddok, sfrproizvod, rbroj, kolicina, kolicinabaza, cenabezporeza, naziv, jm) VALUES (502, 'M1', 1, 20, 0, 180, 'Daska', 'kom'), (502, 'M2', 2, 10, 0, 200, 'Ekser', 'kg')",
				// an archived interim invoice on RN-1: work 400 of 1000 without tax
				"INSERT INTO faktura (iddok, tip, podtip, oznrj, oznogranak, arhiviran, storno, datum, iznos, iznosbezporeza, uplata, ozndokumenta, radninalog, sfrkomitent) "
						+ "VALUES (503, 'FAKTURA', 'TRENUTNA_SITUACIJA', '01', '1', 1, 0, current_date, 1000, 1000, 0, 'FS-1', 'RN-1', '1')",
				"INSERT INTO fakturaparameter (iddok, name, value) VALUES (503, 'rad', '400'), (503, 'materijal', '500'), (503, 'indtroskovi', '100')",
				// a material receipt in preparation into unit 07: 10 kg of M2 at 250, planned price 280
				"INSERT INTO kalkulacija (iddok, discriminator, arhiviran, storno, tip, podtip, datum, datdpo, datfakture, datvalute, iznos, kategorija, sfrkomitent, kurs, ozndokumenta, pdv, procrabata, oznogranak, oznrj, trosakbezpdv, zaokruzenje, usernamepoc, usernamekraj) "
						+ "VALUES (504, 'KALKULACIJA', 0, 0, 'PRIJEMNICA_REPRO', 'FAKTURA', current_date, current_date, current_date, current_date, 2500, 'ROBA', '2', 0, 'F-200', 'NIJE_OBVEZNIK', 0, '1', '07', 0, 0, 'admin', 'admin')",
				"INSERT INTO artikalkalkulacija (iddok, sfrproizvod, rbroj, fakturnacena, jm, kolicina, nabcena, naziv, procrabata, prodcena, zavtroskovi, prosnabcena) VALUES (504, 'M2', 1, 250, 'kg', 10, 250, 'Ekser', 0, 280, 0, 250)",
				// an archived, not posted receipt F-300 of 5 M1 into unit 05
				"INSERT INTO kalkulacija (iddok, discriminator, arhiviran, storno, tip, podtip, datum, iznos, sfrkomitent, ozndokumenta, oznogranak, oznrj, stornoiznos, ukupnofakturisano, usernamepoc, usernamekraj) "
						+ "VALUES (506, 'KALKULACIJA', 1, 0, 'PRIJEMNICA_REPRO', 'FAKTURA', current_date, 750, '2', 'F-300', '1', '05', 0, 0, 'admin', 'admin')",
				"INSERT INTO dokument (iddok, tip, ozndokumenta, datum, sfrkomitent, arhiviran, storno, proknjizen, oznrj, oznogranak) VALUES (506, 'PRIJEMNICA_REPRO', 'F-300', current_date, '2', 1, 0, 0, '05', '1')",
				"INSERT INTO artikalkalkulacija (iddok, sfrproizvod, rbroj, fakturnacena, jm, kolicina, nabcena, naziv, procrabata, prodcena, zavtroskovi, prosnabcena) VALUES (506, 'M1', 1, 150, 'kom', 5, 150, 'Daska', 0, 180, 0, 150)");
	}

	@After
	public void close() throws Exception {
		// Runs after each test, also after a failure, so the next test does not meet leftover
		// windows.
		PzTestGui.closeDialogs();
	}

	static void open(String dialogClass, String parameter) {
		// Posted without waiting, so the test thread goes on and waits for the window itself.
		SwingUtilities.invokeLater(() -> app.getWorkbench().showDialog(dialogClass, ProizvodnjaTest.class.getClassLoader(), parameter));
	}

	static double value(String sql) throws Exception {
		Object v = PzTestDatabase.value(sql);
		// A null result, such as a missing stock row, reads as 0; any other result must be a
		// Number or the cast fails.
		return v == null ? 0 : ((Number) v).doubleValue();
	}

	/** The first table of that class in the window. */
	static <T extends JTable> T table(Container c, Class<T> tableClass) {
		// Searches depth-first in component order and returns the first match, or null when there
		// is none; a nested match is searched for twice, once to test and once to return.
		for (Component child : c.getComponents()) {
			if (tableClass.isInstance(child)) {
				return tableClass.cast(child);
			}
			if (child instanceof Container && table((Container) child, tableClass) != null) {
				return table((Container) child, tableClass);
			}
		}
		return null;
	}

	static void select(JTable table, int row) throws Exception {
		// Waits for the row to be loaded, then selects it on the event thread.
		PzTestGui.waitFor(() -> table.getRowCount() > row, "row " + row);
		SwingUtilities.invokeAndWait(() -> table.setRowSelectionInterval(row, row));
	}

	/** Picks the unit in the unit choice that is open. */
	static void chooseUnit(String oznRj) throws Exception {
		JDialog units = PzTestGui.dialogWithButton("Izaberi");
		JTable t = table(units, JTable.class);
		// Reads the rows once without waiting, so the unit's row must already be loaded; with no
		// match, Izaberi is clicked with whatever selection the table already has.
		for (int row = 0; row < t.getRowCount(); row++) {
			if (oznRj.equals(t.getValueAt(row, 0))) {
				select(t, row);
			}
		}
		PzTestGui.click(PzTestGui.button(units, "Izaberi"));
	}

	@Test
	public void archivingADeliveryNoteMovesTheStockBetweenTheUnits() throws Exception {
		open("rs.evvinor.proizvodnja.gui.PzDialogSastavnicaDostavnica", "dostavnica");
		PzDialogSastavnicaDostavnica dialog = PzTestGui.window(PzDialogSastavnicaDostavnica.class);
		// Row 0 is note 501, the only delivery note seeded here.
		select(table(dialog, PzTable.class), 0);
		PzTestGui.click(PzTestGui.button(dialog, "izmena"));
		SastavSklopa items = PzTestGui.window(SastavSklopa.class);
		PzTestGui.click(PzTestGui.button(items, "arhiva"));
		PzTestGui.click(PzTestGui.button(PzTestGui.window(rs.evvinor.proizvodnja.gui.dostavnica.Arhiviranje.class), "potvrdi"));

		// Archiving completes after the confirmation, so the flag is polled before the stock is
		// checked.
		PzTestGui.waitFor(() -> {
			try {
				return value("SELECT arhiviran FROM interniracun WHERE iddok = 501") == 1;
			} catch (Exception e) {
				return false;
			}
		}, "the archived delivery note");
		// Unit 01 drops from 100 to 90, and 02, which had no stock row, gets 10.
		assertEquals(90, value("SELECT kolicina FROM stanje WHERE oznrj = '01' AND sfrproizvod = 'M1'"), 0.001);
		assertEquals(10, value("SELECT kolicina FROM stanje WHERE oznrj = '02' AND sfrproizvod = 'M1'"), 0.001);
		// the article card of the issuing unit lists it: its line goes out
		assertEquals("01 I 10", PzTestDatabase.value("SELECT d.oznrj || ' ' || ad.vrsta || ' ' || ad.kolicina FROM artikaldokument ad JOIN dokument d ON d.iddok = ad.iddok WHERE ad.iddok = 501"));
	}

	@Test
	public void theDeliveryNotesDefaultPriceIsAHostSetting() throws Exception {
		// The settings dialog is opened by its class, with no parameter.
		SwingUtilities.invokeLater(() -> app.getWorkbench().showDialog(rs.evvinor.core.gui.podesavanja.PzDialogPodesavanja.class, null));
		JDialog settings = PzTestGui.dialogWithButton("snimi");
		// doClick runs on the event thread and picks the "Nabavna" option before saving.
		SwingUtilities.invokeAndWait(() -> PzTestGui.button(settings, "Nabavna").doClick());
		PzTestGui.click(PzTestGui.button(settings, "snimi"));
		PzTestGui.waitFor(() -> {
			try {
				return "nabavna".equals(PzTestDatabase.value("SELECT value FROM parameter WHERE name = 'DEFAULT_CENA_U_DOST'"));
			} catch (Exception e) {
				return false;
			}
		}, "the stored setting");
	}

	@Test
	public void archivingAReceiptPutsItsMaterialInStock() throws Exception {
		open("rs.evvinor.proizvodnja.gui.PzDialogPrijemnica", "prodavnica");
		rs.evvinor.proizvodnja.gui.PzDialogPrijemnica receipts = PzTestGui.window(rs.evvinor.proizvodnja.gui.PzDialogPrijemnica.class);
		select(table(receipts, PzTable.class), 0);
		// update opens the selected receipt 504, the only one in preparation.
		PzTestGui.click(PzTestGui.button(receipts, "update"));
		PzTestGui.click(PzTestGui.button(PzTestGui.window(rs.evvinor.proizvodnja.gui.prijemnice.PzDialogIzradaPrijemnice.class), "arhiva"));
		PzTestGui.click(PzTestGui.button(PzTestGui.window(rs.evvinor.proizvodnja.gui.prijemnice.PzDialogPrijemnicaArhiviranje.class), "insert"));

		PzTestGui.waitFor(() -> {
			try {
				return value("SELECT arhiviran FROM kalkulacija WHERE iddok = 504") == 1;
			} catch (Exception e) {
				return false;
			}
		}, "the archived receipt");
		// Unit 07 had no M2 stock, so it holds the 10 received, and the average purchase price is
		// the line's 250 rather than the planned 280.
		assertEquals(10, value("SELECT kolicina FROM stanje WHERE oznrj = '07' AND sfrproizvod = 'M2'"), 0.001);
		assertEquals(250, value("SELECT prosnabcena FROM stanje WHERE oznrj = '07' AND sfrproizvod = 'M2'"), 0.001);
		// the article card's line: in, at its purchase price
		assertEquals("U 10 250", PzTestDatabase.value("SELECT vrsta || ' ' || kolicina || ' ' || cena FROM artikaldokument WHERE iddok = 504"));
	}

	@Test
	public void aReceiptReturnedToPreparationTakesItsMaterialOutOfStock() throws Exception {
		open("rs.evvinor.proizvodnja.gui.korekcije.PzDialogVratiUPripremu", null);
		rs.evvinor.proizvodnja.gui.korekcije.PzDialogVratiUPripremu dialog = PzTestGui.window(rs.evvinor.proizvodnja.gui.korekcije.PzDialogVratiUPripremu.class);
		// Read first, since the storno test also changes unit 05's M1.
		double before = value("SELECT kolicina FROM stanje WHERE oznrj = '05' AND sfrproizvod = 'M1'");
		java.util.List<rs.evvinor.swing.fields.PzTextField> fields = new java.util.ArrayList<>();
		// Gathers the dialog's text fields in component order; index 0 takes the supplier code and
		// index 2 the receipt number, so the layout must keep that order.
		collect(dialog, fields);
		SwingUtilities.invokeAndWait(() -> {
			fields.get(0).setText("2");
			fields.get(0).isValueValid();
			fields.get(2).setText("F-300");
			fields.get(2).isValueValid();
		});
		PzTestGui.click(PzTestGui.button(dialog, "potvrdi"));

		PzTestGui.waitFor(() -> {
			try {
				return value("SELECT arhiviran FROM kalkulacija WHERE iddok = 506") == 0;
			} catch (Exception e) {
				return false;
			}
		}, "the receipt in preparation");
		// Returning F-300 to preparation takes its 5 of M1 back out of unit 05.
		assertEquals(before - 5, value("SELECT kolicina FROM stanje WHERE oznrj = '05' AND sfrproizvod = 'M1'"), 0.001);
	}

	static void collect(Container c, java.util.List<rs.evvinor.swing.fields.PzTextField> fields) {
		// Depth-first in component order; a text field's own children are not searched.
		for (Component child : c.getComponents()) {
			if (child instanceof rs.evvinor.swing.fields.PzTextField) {
				fields.add((rs.evvinor.swing.fields.PzTextField) child);
			} else if (child instanceof Container) {
				collect((Container) child, fields);
			}
		}
	}

	@Test
	public void theStornoOfARequisitionReturnsItsQuantityAsADocumentOfItsOwn() throws Exception {
		// Read before the storno, since the receipt test may already have taken 5 from unit 05.
		double before = value("SELECT kolicina FROM stanje WHERE oznrj = '05' AND sfrproizvod = 'M1'");
		open("rs.evvinor.proizvodnja.gui.PzDialogTrebovanjeArhiva", "trebovanje");
		chooseUnit("05");
		PzDialogTrebovanjeArhiva archive = PzTestGui.window(PzDialogTrebovanjeArhiva.class);
		PzTestGui.click(PzTestGui.button(archive, "trazi"));
		// The table may not exist until the search has run, so null is checked as well.
		PzTestGui.waitFor(() -> table(archive, JTable.class) != null && table(archive, JTable.class).getRowCount() > 0, "the requisition");
		select(table(archive, JTable.class), 0);
		PzTestGui.click(PzTestGui.button(archive, "storno"));
		PzDialogStornoTrebovanja storno = PzTestGui.window(PzDialogStornoTrebovanja.class);
		PzTable items = table(storno, PzTable.class);
		// only the M1 item is reversed
		SwingUtilities.invokeAndWait(() -> items.setRowChecked(items.getValueAt(0, 2).equals("M1") ? 0 : 1, true));
		PzTestGui.click(PzTestGui.button(storno, "Arhiviranje"));
		PzTestGui.click(PzTestGui.button(PzTestGui.window(rs.evvinor.proizvodnja.gui.trebovanje.Arhiviranje.class), "arhiva"));

		// Polls until exactly one storno of 502 exists before checking stock and amounts.
		PzTestGui.waitFor(() -> {
			try {
				return value("SELECT count(*) FROM opstidokument WHERE storno = 1 AND original = 502") == 1;
			} catch (Exception e) {
				return false;
			}
		}, "the storno document");
		// The 20 of M1 go back into unit 05, and the original's M1 line keeps its quantity 20
		// while kolicinabaza goes from 0 to 20.
		assertEquals(before + 20, value("SELECT kolicina FROM stanje WHERE oznrj = '05' AND sfrproizvod = 'M1'"), 0.001);
		assertEquals(20, value("SELECT kolicina FROM artikalopstidokument WHERE iddok = 502 AND sfrproizvod = 'M1'"), 0.001);
		assertEquals(20, value("SELECT kolicinabaza FROM artikalopstidokument WHERE iddok = 502 AND sfrproizvod = 'M1'"), 0.001);
		// the reversal's amount is that of its own item (20 x 180), which the work order's material loses
		assertEquals(3600, value("SELECT iznosbezporeza FROM opstidokument WHERE storno = 1 AND original = 502"), 0.001);
		// the article card's line: out as the requisition's, which the storno mark turns back in
		assertEquals("1 I 20", PzTestDatabase.value("SELECT d.storno || ' ' || ad.vrsta || ' ' || ad.kolicina FROM artikaldokument ad JOIN dokument d ON d.iddok = ad.iddok WHERE d.iddok = (SELECT iddok FROM opstidokument WHERE storno = 1 AND original = 502)"));
	}

	@Test
	public void theStornoOfAnInterimInvoiceTakesItsWorkOffTheWorkOrder() throws Exception {
		// seven interim invoices numbered so far
		PzTestDatabase.execute("INSERT INTO id_gen (idname, idval) VALUES ('FAKTURA_TRENUTNE_SIT_ID', 7) ON CONFLICT (idname) DO UPDATE SET idval = 7");
		open("rs.evvinor.proizvodnja.gui.gradjevinarstvo.PzDialogFakturaPregled", null);
		PzDialogFakturaPregled list = PzTestGui.window(PzDialogFakturaPregled.class);
		// The invoice and the pozivIzPretrage flag are put in the session first, then the storno
		// dialog is shown from the list, all on the event thread.
		SwingUtilities.invokeLater(() -> {
			list.getSession().putParameter("faktura", rs.evvinor.db.PzEntityManager.find(rs.evvinor.db.entity.Faktura.class, 503));
			list.getSession().putParameter("pozivIzPretrage", true);
			list.showDialog(PzDialogStornoFakture.class);
		});
		PzTestGui.click(PzTestGui.button(PzTestGui.window(PzDialogStornoFakture.class), "Storniraj"));

		PzTestGui.waitFor(() -> {
			try {
				return value("SELECT count(*) FROM faktura WHERE storno = 1 AND original = 503") == 1;
			} catch (Exception e) {
				return false;
			}
		}, "the storno invoice");
		// The storno copies the work of 400, so RN-1's work falls from 1000 to 600; value::numeric
		// casts the stored text.
		assertEquals(400, value("SELECT value::numeric FROM fakturaparameter f JOIN faktura d ON d.iddok = f.iddok WHERE d.original = 503 AND f.name = 'rad'"), 0.001);
		assertEquals(600, value("SELECT direktanrad FROM radninalog WHERE oznradninalog = 'RN-1'"), 0.001);
		// numbered as the interim invoices are: the next interim invoice takes 9
		assertEquals("FAKTURA-8/" + java.time.LocalDate.now().getYear(), PzTestDatabase.value("SELECT ozndokumenta FROM faktura WHERE original = 503"));
		// The counter, set to 7 above, is 8 once the storno has taken its number.
		assertEquals(8, value("SELECT idval FROM id_gen WHERE idname = 'FAKTURA_TRENUTNE_SIT_ID'"), 0);
	}
}

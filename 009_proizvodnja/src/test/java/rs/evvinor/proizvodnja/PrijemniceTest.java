/*
 * End-to-end GUI tests of material receipts, work orders and construction interim invoices, run
 * against a test database and a GUI started once for the whole class. start inserts fixed rows
 * into the database, and later tests see whatever earlier ones changed. Each test opens a window
 * through the workbench on the event thread and finds windows and buttons through PzTestGui.
 * Fields are set through reflection or by calling their input verifiers rather than by typing, and
 * most checks poll the database until it holds the expected value. After every test all dialogs
 * are closed, and stop deletes unit 17's receipts still in preparation and rereads permissions.
 */
package rs.evvinor.proizvodnja;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static rs.evvinor.proizvodnja.ProizvodnjaTest.chooseUnit;
import static rs.evvinor.proizvodnja.ProizvodnjaTest.table;
import static rs.evvinor.proizvodnja.ProizvodnjaTest.value;

import java.awt.event.KeyEvent;
import java.util.function.Predicate;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.text.JTextComponent;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import rs.evvinor.core.PzApplication;
import rs.evvinor.db.PzEntity;
import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.PzTaksaDokument;
import rs.evvinor.db.entity.Kalkulacija;
import rs.evvinor.db.entity.Pzuser;
import rs.evvinor.db.entity.Komitent;
import rs.evvinor.db.entity.RadniNalog;
import rs.evvinor.db.entity.Tarifnagrupa;
import rs.evvinor.proizvodnja.gui.PzDialogPrijemnica;
import rs.evvinor.proizvodnja.gui.PzDialogPrijemnicaArhiva;
import rs.evvinor.proizvodnja.gui.PzDialogRadniNalozi;
import rs.evvinor.proizvodnja.gui.gradjevinarstvo.ArhivaFaktura;
import rs.evvinor.proizvodnja.gui.gradjevinarstvo.PzDialogIzradaRadnogNaloga;
import rs.evvinor.proizvodnja.gui.gradjevinarstvo.PzDialogRadNalGradjevinarstvo;
import rs.evvinor.proizvodnja.gui.gradjevinarstvo.UnosFaktura;
import rs.evvinor.proizvodnja.gui.gradjevinarstvo.ZatvoriFakturuAvansom;
import rs.evvinor.proizvodnja.gui.prijemnice.PzDialogIzradaPrijemnice;
import rs.evvinor.proizvodnja.gui.prijemnice.PzDialogPDV;
import rs.evvinor.proizvodnja.gui.prijemnice.PzDialogPrijemnicaArhiviranje;
import rs.evvinor.proizvodnja.gui.prijemnice.PzDialogStornoPrijemnice;
import rs.evvinor.proizvodnja.gui.prijemnice.PzDialogTroskovi;
import rs.evvinor.proizvodnja.gui.prijemnice.troskovi.PzDialogPorezTroskovi;
import rs.evvinor.proizvodnja.gui.prijemnice.troskovi.PzDialogTrosakPomocEuro;
import rs.evvinor.reports.PzReportManager.PzReportViewer;
import rs.evvinor.swing.PzTable;
import rs.evvinor.swing.custom.PzTablePorez;
import rs.evvinor.swing.fields.PzDoubleField;
import rs.evvinor.test.PzTestDatabase;
import rs.evvinor.test.PzTestGui;

/**
 * Material receipts with VAT and costs, their storno, work orders and a construction work order's
 * interim invoice closed with an advance; each opened as the main view's tree opens it. Its rows
 * (unit 17, clients 171-173, article P17) are apart from ProizvodnjaTest's.
 */
public class PrijemniceTest {

	/**
	 * The database must exist before the GUI starts, and the rows go in after both; the dozvola
	 * row for unit 17 only takes effect once readPermissions reloads the user.
	 */
	@BeforeClass
	public static void start() throws Exception {
		PzTestDatabase.create();
		PzTestGui.start();
		// Amounts in the rows agree with each other: 1703 is 3 at 100 plus 60 VAT on 300, giving
		// 360; the advance 1704 is 500 plus 100 VAT, giving 600.
		PzTestDatabase.execute(
				"INSERT INTO radnajedinica (oznogranak, oznrj, gtip, ptip, naziv) VALUES ('1', '17', 'S', '', 'Magacin 17')",
				"INSERT INTO dozvola (pzusername, tip, opcija) VALUES ('admin', 'RJ', '17')",
				"INSERT INTO komitent (sfrkomitent, naziv, domacikomitent, obveznikpdv, srbija) VALUES ('171', 'Dobavljac PDV', 1, 1, 1), ('172', 'Ino dobavljac', 0, 0, 0), ('173', 'Investitor', 1, 1, 1)",
				"INSERT INTO artikal (sfrproizvod, naziv, jedmere, cenaplanska) VALUES ('P17', 'Cigla', 'kom', 120)",
				"INSERT INTO tgartikal (sfrproizvod, ozntargr) VALUES ('P17', 'T1')",
				"INSERT INTO stanje (oznogranak, oznrj, sfrproizvod, kolicina, alockolicina, prodcena, prosnabcena) VALUES ('1', '17', 'P17', 10, 0, 120, 100)",
				// in preparation: 5 P17 at 200 from a VAT payer, 4 P17 at 100 from a foreign supplier (rate 100)
				"INSERT INTO kalkulacija (iddok, discriminator, arhiviran, storno, tip, podtip, datum, datdpo, datfakture, datvalute, iznos, kategorija, sfrkomitent, kurs, ozndokumenta, pdv, procrabata, oznogranak, oznrj, trosakbezpdv, zaokruzenje, usernamepoc, usernamekraj) VALUES "
						+ "(1701, 'KALKULACIJA', 0, 0, 'PRIJEMNICA_REPRO', 'FAKTURA', current_date, current_date, current_date, current_date, 1200, 'ROBA', '171', 0, 'F-1701', 'SA_PRAVOM', 0, '1', '17', 0, 0, 'admin', 'admin'), "
						+ "(1702, 'KALKULACIJA', 0, 0, 'PRIJEMNICA_REPRO', 'FAKTURA', current_date, current_date, current_date, current_date, 400, 'ROBA', '172', 100, 'F-1702', 'INO', 0, '1', '17', 0, 0, 'admin', 'admin')",
				"INSERT INTO artikalkalkulacija (iddok, sfrproizvod, rbroj, fakturnacena, jm, kolicina, nabcena, naziv, procrabata, prodcena, zavtroskovi, prosnabcena) VALUES "
						+ "(1701, 'P17', 1, 200, 'kom', 5, 200, 'Cigla', 0, 120, 0, 200), (1702, 'P17', 1, 100, 'kom', 4, 100, 'Cigla', 0, 120, 0, 100), (1703, 'P17', 1, 100, 'kom', 3, 100, 'Cigla', 0, 120, 0, 100)",
				// archived: 3 P17 at 100 with 60 VAT
				"INSERT INTO kalkulacija (iddok, discriminator, arhiviran, storno, tip, podtip, datum, iznos, sfrkomitent, ozndokumenta, pdv, oznogranak, oznrj, stornoiznos, ukupnofakturisano, trosakbezpdv, usernamepoc, usernamekraj) "
						+ "VALUES (1703, 'KALKULACIJA', 1, 0, 'PRIJEMNICA_REPRO', 'FAKTURA', current_date, 360, '171', 'F-1703', 'SA_PRAVOM', '1', '17', 0, 0, 0, 'admin', 'admin')",
				"INSERT INTO dokument (iddok, tip, ozndokumenta, datum, sfrkomitent, arhiviran, storno, proknjizen, oznrj, oznogranak) VALUES (1703, 'PRIJEMNICA_REPRO', 'F-1703', current_date, '171', 1, 0, 0, '17', '1')",
				"INSERT INTO taksakalkulacija (iddok, ozntargr, iznos, osnovica, tip, vrsta) VALUES (1703, 'T1', 60, 300, 'U', 'PDV')",
				// archived: a delivery note of supplier 174
				"INSERT INTO komitent (sfrkomitent, naziv, domacikomitent, obveznikpdv, srbija) VALUES ('174', 'Dobavljac otpremnice', 1, 1, 1)",
				"INSERT INTO kalkulacija (iddok, discriminator, arhiviran, storno, tip, podtip, datum, iznos, sfrkomitent, ozndokumenta, pdv, oznogranak, oznrj, stornoiznos, ukupnofakturisano, trosakbezpdv, usernamepoc, usernamekraj) "
						+ "VALUES (1705, 'KALKULACIJA', 1, 0, 'PRIJEMNICA_REPRO', 'OTPREMNICA', current_date, 250, '174', 'OTP-1705', 'SA_PRAVOM', '1', '17', 0, 0, 0, 'admin', 'admin')",
				// a construction work order of client 173, who paid an advance of 600 (T1: 500 + 100)
				"INSERT INTO radninalog (oznradninalog, datumotvaranja, status, sfrkomitent, direktanrad, direktanmaterijal, indirektanmaterijal, indirektanrad, energija, amortizacija, ostalo) VALUES ('RN-17', current_date, 0, '173', 0, 0, 0, 0, 0, 0, 0)",
				"INSERT INTO tekuciracun (brracuna, banka, podrazumevani, oznfirma) VALUES ('170-17', 'Banka', 1, 1)",
				"INSERT INTO opstidokument (iddok, discriminator, tip, ozndokumenta, datum, sfrkomitent, iznos, iznossaporezom, pokriveno, arhiviran, storno, str3) VALUES (1704, 'UPLATA', 'UPLATA_PRIMLJEN_AVANS', 'AV-1704', current_date - 5, '173', 600, 600, 0, 1, 0, 'SA_PDV')",
				"INSERT INTO taksaopstidokument (iddok, ozntargr, iznos, osnovica) VALUES (1704, 'T1', 100, 500)",
				// in preparation: a delivery note of 2 P17 at 100 from supplier 174
				"INSERT INTO kalkulacija (iddok, discriminator, arhiviran, storno, tip, podtip, datum, datdpo, datfakture, datvalute, iznos, kategorija, sfrkomitent, kurs, ozndokumenta, pdv, procrabata, oznogranak, oznrj, trosakbezpdv, zaokruzenje, usernamepoc, usernamekraj) VALUES "
						+ "(1706, 'KALKULACIJA', 0, 0, 'PRIJEMNICA_REPRO', 'OTPREMNICA', current_date, current_date, current_date, current_date, 200, 'ROBA', '174', 0, 'OTP-1706', 'SA_PRAVOM', 0, '1', '17', 0, 0, 'admin', 'admin')",
				// archived: 2 P17 at 100 from supplier 171, without VAT
				"INSERT INTO kalkulacija (iddok, discriminator, arhiviran, storno, tip, podtip, datum, iznos, sfrkomitent, ozndokumenta, pdv, oznogranak, oznrj, stornoiznos, ukupnofakturisano, trosakbezpdv, usernamepoc, usernamekraj) "
						+ "VALUES (1707, 'KALKULACIJA', 1, 0, 'PRIJEMNICA_REPRO', 'FAKTURA', current_date, 400, '171', 'F-1707', 'SA_PRAVOM', '1', '17', 0, 0, 0, 'admin', 'admin')",
				"INSERT INTO dokument (iddok, tip, ozndokumenta, datum, sfrkomitent, arhiviran, storno, proknjizen, oznrj, oznogranak) VALUES (1706, 'PRIJEMNICA_REPRO', 'OTP-1706', current_date, '174', 0, 0, 0, '17', '1'), (1707, 'PRIJEMNICA_REPRO', 'F-1707', current_date, '171', 1, 0, 0, '17', '1')",
				"INSERT INTO artikalkalkulacija (iddok, sfrproizvod, rbroj, fakturnacena, jm, kolicina, nabcena, naziv, procrabata, prodcena, zavtroskovi, prosnabcena) VALUES "
						+ "(1706, 'P17', 1, 100, 'kom', 2, 100, 'Cigla', 0, 120, 0, 100), (1707, 'P17', 1, 100, 'kom', 2, 100, 'Cigla', 0, 120, 0, 100)");
		readPermissions();
	}

	/** Leaves no receipt of its own in preparation, and the next class's units permitted. */
	@AfterClass
	public static void stop() throws Exception {
		// Items are deleted first because their subquery finds the receipts through kalkulacija,
		// which the second statement then empties; archived receipts stay.
		PzTestDatabase.execute("DELETE FROM artikalkalkulacija WHERE iddok IN (SELECT iddok FROM kalkulacija WHERE oznrj = '17' AND arhiviran = 0)",
				"DELETE FROM kalkulacija WHERE oznrj = '17' AND arhiviran = 0");
		readPermissions();
	}

	/** The program keeps the logged user's permissions as first read: they are read anew. */
	static void readPermissions() {
		// Evicting Pzuser from the shared cache makes the find below read the user and its
		// permissions from the database instead of returning the cached instance.
		PzEntityManager.getEm().getEntityManagerFactory().getCache().evict(Pzuser.class);
		PzApplication.getApplication().getSession().setLoggedUser(PzEntityManager.find(Pzuser.class, "admin"));
	}

	@After
	public void close() throws Exception {
		PzTestGui.closeDialogs();
	}

	/**
	 * Opens asynchronously on the event thread and returns at once; callers then wait for the
	 * window with PzTestGui.window.
	 */
	static void open(String dialogClass, String parameter) {
		SwingUtilities.invokeLater(() -> PzApplication.getApplication().getWorkbench().showDialog(dialogClass, PrijemniceTest.class.getClassLoader(), parameter));
	}

	/** A private field of the window, as its code names it. */
	@SuppressWarnings("unchecked")
	static <T> T field(Object window, String name) throws Exception {
		// Walks from the runtime class up through its superclasses, since getDeclaredField sees
		// only one class's own fields; the most derived match wins.
		for (Class<?> c = window.getClass(); c != null; c = c.getSuperclass()) {
			try {
				java.lang.reflect.Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return (T) f.get(window);
			} catch (NoSuchFieldException e) {
				// in the superclass
			}
		}
		// Reached only when no class up to Object declares the name.
		throw new NoSuchFieldException(name);
	}

	/**
	 * Retried by waitFor because the table fills asynchronously; only the first matching row is
	 * selected.
	 */
	static void selectEntity(PzTable table, Predicate<PzEntity> which) throws Exception {
		PzTestGui.waitFor(() -> {
			for (int row = 0; row < table.getRowCount(); row++) {
				if (which.test(table.getEntity(row))) {
					table.setRowSelectionInterval(row, row);
					return true;
				}
			}
			return false;
		}, "the row");
	}

	static void waitForValue(String sql, double expected) throws Exception {
		PzTestGui.waitFor(() -> {
			try {
				// Exact comparison of doubles; any query error, such as a row that does not exist
				// yet, counts as not yet reached.
				return value(sql) == expected;
			} catch (Exception e) {
				return false;
			}
		}, sql);
	}

	/** The receipt in preparation, opened from the list as Enter opens it. */
	static PzDialogIzradaPrijemnice openReceipt(int idDok) throws Exception {
		open(PzDialogPrijemnica.class.getName(), "prodavnica");
		PzDialogPrijemnica receipts = PzTestGui.window(PzDialogPrijemnica.class);
		selectEntity(table(receipts, PzTable.class), e -> ((Kalkulacija) e).getIdDok() == idDok);
		// "update" opens the selected receipt for editing, as Enter does.
		PzTestGui.click(PzTestGui.button(receipts, "update"));
		return PzTestGui.window(PzDialogIzradaPrijemnice.class);
	}

	static void archive(PzDialogIzradaPrijemnice receipt, int idDok) throws Exception {
		PzTestGui.click(PzTestGui.button(receipt, "arhiva"));
		PzTestGui.click(PzTestGui.button(PzTestGui.window(PzDialogPrijemnicaArhiviranje.class), "insert"));
		// Waits on the database flag instead of the window, since archiving finishes
		// asynchronously.
		waitForValue("SELECT arhiviran FROM kalkulacija WHERE iddok = " + idDok, 1);
		PzTestGui.closeDialogs();
	}

	/** The storno of the archived receipt, chosen in unit 17's archive. */
	static PzDialogStornoPrijemnice openStorno(int idDok) throws Exception {
		open(PzDialogPrijemnicaArhiva.class.getName(), "prodavnica");
		chooseUnit("17");
		PzDialogPrijemnicaArhiva archive = PzTestGui.window(PzDialogPrijemnicaArhiva.class);
		PzTestGui.click(PzTestGui.button(archive, "trazi"));
		PzTestGui.waitFor(() -> {
			JTable receipts = table(archive, JTable.class);
			for (int row = 0; receipts != null && row < receipts.getRowCount(); row++) {
				// The view row is converted to a model row so a sorted table still finds the
				// receipt by its id in the first model column.
				if (String.valueOf(idDok).equals(String.valueOf(receipts.getModel().getValueAt(receipts.convertRowIndexToModel(row), 0)))) {
					receipts.setRowSelectionInterval(row, row);
					return true;
				}
			}
			return false;
		}, "receipt F-" + idDok);
		PzTestGui.click(PzTestGui.button(archive, "storniraj"));
		return PzTestGui.window(PzDialogStornoPrijemnice.class);
	}

	static JDialog addVat(PzDialogPDV vat) throws Exception {
		// The row dialog is returned so the caller can close it when it stays open after a
		// refusal.
		PzTestGui.click(PzTestGui.button(vat, "Dodavanje"));
		rs.evvinor.proizvodnja.gui.prijemnice.pdv.Dodavanje row = PzTestGui.window(rs.evvinor.proizvodnja.gui.prijemnice.pdv.Dodavanje.class);
		SwingUtilities.invokeAndWait(() -> {
			// Tariff T1, base 1000 and VAT 200 are set directly on the event thread, so no field
			// verifier runs before insert.
			row.setEntity(PzEntityManager.find(Tarifnagrupa.class, "T1"), null);
			try {
				((PzDoubleField) field(row, "osnovica")).setVal(1000.0);
				((PzDoubleField) field(row, "pdv")).setVal(200.0);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		PzTestGui.click(PzTestGui.button(row, "insert"));
		return row;
	}

	@Test
	public void aReceiptsVatIsEnteredOnceATariffAndPrintedInTheArchive() throws Exception {
		PzDialogIzradaPrijemnice receipt = openReceipt(1701);
		PzTestGui.click(PzTestGui.button(receipt, "PzDialogPDV"));
		PzDialogPDV vat = PzTestGui.window(PzDialogPDV.class);
		addVat(vat);
		// 200 is the VAT of the row entered by addVat.
		waitForValue("SELECT iznos FROM taksakalkulacija WHERE iddok = 1701 AND ozntargr = 'T1'", 200);
		assertEquals(PzTaksaDokument.TIP_ULAZ, PzTestDatabase.value("SELECT tip FROM taksakalkulacija WHERE iddok = 1701"));

		// a second row of the same tariff is refused
		JDialog second = addVat(vat);
		// The OK button's text comes from the look and feel, so the message is found whatever the
		// locale.
		JDialog message = PzTestGui.dialogWithButton(UIManager.getString("OptionPane.okButtonText"));
		assertTrue(((JOptionPane) message.getContentPane().getComponent(0)).getMessage().toString().contains("Već ste uneli PDV"));
		PzTestGui.close(message);
		PzTestGui.close(second);
		PzTestGui.close(vat);
		// a tax row that an earlier archive of the receipt wrote, of a tariff it no longer has
		PzTestDatabase.execute("INSERT INTO dtaksa (iddok, ozntargr, tip, osnovica, iznos) VALUES (1701, 'T2', 'U', 500, 50)");
		archive(receipt, 1701);
		// After archiving, only the receipt's current tariff is expected: the T2 row is gone and
		// T1 holds the 200 entered above.
		assertEquals(0, value("SELECT count(*) FROM dtaksa WHERE iddok = 1701 AND ozntargr = 'T2'"), 0);
		assertEquals(200, value("SELECT iznos FROM dtaksa WHERE iddok = 1701 AND ozntargr = 'T1'"), 0.001);

		open(PzDialogPrijemnicaArhiva.class.getName(), "prodavnica");
		chooseUnit("17");
		PzDialogPrijemnicaArhiva archive = PzTestGui.window(PzDialogPrijemnicaArhiva.class);
		PzTestGui.click(PzTestGui.button(archive, "trazi"));
		PzTestGui.waitFor(() -> table(archive, JTable.class) != null && table(archive, JTable.class).getRowCount() > 0, "the archived receipts");
		PzTestGui.click(PzTestGui.button(archive, "priprema_za_stampu"));
		// The archive print must show the archived VAT of 200.
		assertTrue(PzTestGui.reportTexts(PzTestGui.window(PzReportViewer.class)).contains("200.00"));
	}

	@Test
	public void theArchiveSumsTheDeliveryNotesOfADocumentMarkAndOfASupplier() throws Exception {
		open(PzDialogPrijemnicaArhiva.class.getName(), "prodavnica");
		chooseUnit("17");
		PzDialogPrijemnicaArhiva archive = PzTestGui.window(PzDialogPrijemnicaArhiva.class);
		JTextComponent mark = field(archive, "oznDokument");
		PzDoubleField notes = field(archive, "vrednostOtpremnica");
		// Searching by the mark of OTP-1705 alone should give its amount of 250 as the
		// delivery-note total.
		SwingUtilities.invokeAndWait(() -> mark.setText("OTP-1705"));
		PzTestGui.click(PzTestGui.button(archive, "trazi"));
		PzTestGui.waitFor(() -> notes.getBigDecimal().doubleValue() == 250, "the delivery notes of the mark");

		SwingUtilities.invokeAndWait(() -> {
			try {
				// The total is reset to 0 first so the next wait cannot pass on the earlier
				// search's 250.
				notes.setVal(0.0);
				mark.setText("");
				((rs.evvinor.swing.PzRadioGroup<?>) field(archive, "rgrKomitent")).setSelectedIndex(1);
				((JTextComponent) field(archive, "sfrKomitenta")).setText("174");
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		PzTestGui.click(PzTestGui.button(archive, "trazi"));
		PzTestGui.waitFor(() -> notes.getBigDecimal().doubleValue() == 250, "the delivery notes of the supplier");
	}

	@Test
	public void aCostInEurosIsSpreadOverTheItemsAtArchiving() throws Exception {
		PzDialogIzradaPrijemnice receipt = openReceipt(1702);
		PzTestGui.click(PzTestGui.button(receipt, "troskovi"));
		PzDialogTroskovi costs = PzTestGui.window(PzDialogTroskovi.class);
		PzTestGui.click(PzTestGui.button(costs, "dodavanje"));
		rs.evvinor.proizvodnja.gui.prijemnice.troskovi.Dodavanje cost = PzTestGui.window(rs.evvinor.proizvodnja.gui.prijemnice.troskovi.Dodavanje.class);
		// Taken before the key event so the later wait can poll the dinar amount.
		PzDoubleField saPravom = field(cost, "saPravom");
		SwingUtilities.invokeAndWait(() -> {
			try {
				cost.setEntity(PzEntityManager.find(Komitent.class, "172"), field(cost, "dobavljac"));
				((JTextComponent) field(cost, "brojFakture")).setText("T-1702");
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		// Enter on the empty amount of a foreign supplier's cost asks for it in euros: 2 EUR at 100
		SwingUtilities.invokeLater(() -> saPravom.dispatchEvent(new KeyEvent(saPravom, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, KeyEvent.VK_ENTER, '\n')));
		PzDialogTrosakPomocEuro euro = PzTestGui.window(PzDialogTrosakPomocEuro.class);
		SwingUtilities.invokeAndWait(() -> {
			try {
				((PzDoubleField) field(euro, "txtCena")).setVal(2.0);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		PzTestGui.click(PzTestGui.button(euro, "Potvrdi"));
		// 2 euros at rate 100 give 200 dinars.
		PzTestGui.waitFor(() -> saPravom.getVal() == 200, "the cost in dinars");

		// its VAT on the T1 row
		PzTablePorez taxes = field(cost, "pzTablePorez");
		// The tax of 40 on a base of 200 goes on the cost's T1 row.
		selectEntity(taxes, e -> "T1".equals(((PzTaksaDokument) e).getTarifnagrupa().getOznTarGr()));
		SwingUtilities.invokeLater(taxes::editSelected);
		PzDialogPorezTroskovi tax = PzTestGui.window(PzDialogPorezTroskovi.class);
		SwingUtilities.invokeAndWait(() -> {
			try {
				((PzDoubleField) field(tax, "osnovica")).setVal(200.0);
				((PzDoubleField) field(tax, "iznos")).setVal(40.0);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		PzTestGui.click(PzTestGui.button(tax, "Potvrdi"));
		PzTestGui.waitFor(() -> !tax.isShowing(), "the cost's tax");
		PzTestGui.click(PzTestGui.button(cost, "insert"));
		// The cost's tax is stored under the cost document linked to receipt 1702 through
		// idkalkulacija, not under 1702 itself.
		waitForValue("SELECT t.iznos FROM taksakalkulacija t JOIN kalkulacija k ON k.iddok = t.iddok WHERE k.idkalkulacija = 1702", 40);
		PzTestGui.close(costs);

		archive(receipt, 1702);
		// The 200-dinar cost spread over the receipt's 4 items gives 50 each, and the purchase
		// price becomes 100 + 50 = 150.
		assertEquals(50, value("SELECT zavtroskovi FROM artikalkalkulacija WHERE iddok = 1702"), 0.001);
		assertEquals(150, value("SELECT nabcena FROM artikalkalkulacija WHERE iddok = 1702"), 0.001);
	}

	@Test
	public void theStornoOfAReceiptWithVatTakesItsItemsOutOfStock() throws Exception {
		// Read before the storno so the check is relative to whatever stock earlier tests left.
		double before = value("SELECT kolicina FROM stanje WHERE oznrj = '17' AND sfrproizvod = 'P17'");
		PzDialogStornoPrijemnice storno = openStorno(1703);
		// Receipt 1703 has one item of 3, and only checked rows are taken into the storno.
		SwingUtilities.invokeAndWait(() -> table(storno, PzTable.class).setRowChecked(0, true));
		PzTestGui.click(PzTestGui.button(storno, "arhiva"));

		waitForValue("SELECT count(*) FROM kalkulacija WHERE storno = 1 AND original = 1703", 1);
		assertEquals(before - 3, value("SELECT kolicina FROM stanje WHERE oznrj = '17' AND sfrproizvod = 'P17'"), 0.001);
		// the article card's line: in as the receipt's, which the storno mark takes back out
		assertEquals("1 U 3", PzTestDatabase.value("SELECT d.storno || ' ' || ad.vrsta || ' ' || ad.kolicina FROM artikaldokument ad JOIN dokument d ON d.iddok = ad.iddok WHERE d.iddok = (SELECT iddok FROM kalkulacija WHERE original = 1703)"));
		// The storno's tax row carries the original's 60 unchanged in sign.
		assertEquals(60, value("SELECT t.iznos FROM taksakalkulacija t JOIN kalkulacija k ON k.iddok = t.iddok WHERE k.original = 1703"), 0.001);
	}

	@Test
	public void anArchivedDeliveryNoteIsMarkedForTheKepuBook() throws Exception {
		// Archiving the delivery note 1706 should mark it for the KEPU book.
		archive(openReceipt(1706), 1706);
		assertEquals(1, value("SELECT kepu FROM dokument WHERE iddok = 1706"), 0);
	}

	@Test
	public void aStornosCostEnteredAfterItsItemsIsInItsAmount() throws Exception {
		PzDialogStornoPrijemnice storno = openStorno(1707);
		// The cost is set after the item is checked, and both happen in the same event-thread
		// task.
		PzDoubleField cost = field(storno, "trosakBezPdv");
		SwingUtilities.invokeAndWait(() -> {
			table(storno, PzTable.class).setRowChecked(0, true);
			cost.setVal(50.0);
		});
		PzTestGui.click(PzTestGui.button(storno, "arhiva"));

		waitForValue("SELECT count(*) FROM kalkulacija WHERE storno = 1 AND original = 1707", 1);
		// The storno amount is 2 × 100 for the checked items plus the cost of 50, i.e. 250, not
		// the original's stored 400.
		assertEquals(250, value("SELECT iznos FROM kalkulacija WHERE original = 1707"), 0.001);
	}

	@Test
	public void aWorkOrderIsAdded() throws Exception {
		// The work orders' window takes no parameter.
		open(PzDialogRadniNalozi.class.getName(), null);
		PzDialogRadniNalozi orders = PzTestGui.window(PzDialogRadniNalozi.class);
		PzTestGui.click(PzTestGui.button(orders, "Dodavanje"));
		rs.evvinor.proizvodnja.gui.radniNalozi.Dodavanje order = PzTestGui.window(rs.evvinor.proizvodnja.gui.radniNalozi.Dodavanje.class);
		SwingUtilities.invokeAndWait(() -> {
			try {
				((JTextComponent) field(order, "fieldBroj")).setText("RN-17B");
				((rs.evvinor.swing.fields.PzDateField) field(order, "fieldDatum")).setVal(java.sql.Date.valueOf(java.time.LocalDate.now()));
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		PzTestGui.click(PzTestGui.button(order, "insert"));
		// The date set in the form is today, so the row must match current_date.
		waitForValue("SELECT count(*) FROM radninalog WHERE oznradninalog = 'RN-17B' AND datumotvaranja = current_date", 1);
	}

	/** Opens a new interim invoice of work order RN-17 from the work orders' list. */
	private static UnosFaktura openInterimInvoice() throws Exception {
		open(PzDialogRadNalGradjevinarstvo.class.getName(), null);
		PzDialogRadNalGradjevinarstvo orders = PzTestGui.window(PzDialogRadNalGradjevinarstvo.class);
		selectEntity(table(orders, PzTable.class), e -> "RN-17".equals(((RadniNalog) e).getOznRadniNalog()));
		PzTestGui.click(PzTestGui.button(orders, "ulaz"));
		// "IzradaFakture" on the opened work order brings up a new interim invoice.
		PzTestGui.click(PzTestGui.button(PzTestGui.window(PzDialogIzradaRadnogNaloga.class), "IzradaFakture"));
		return PzTestGui.window(UnosFaktura.class);
	}

	@Test
	public void anInterimInvoiceTakesTheWorkOrdersClientWithoutItsLookup() throws Exception {
		// the date, the form's first field, is left before the client's field
		UnosFaktura invoice = openInterimInvoice();
		// A one-element array carries the verifier's answer out of the event-thread lambda.
		boolean[] left = new boolean[1];
		SwingUtilities.invokeAndWait(() -> {
			try {
				JTextComponent datum = field(invoice, "dfDatumFakture");
				// Called directly, as leaving the field would call it; true means focus may move
				// on to the client's field.
				left[0] = datum.getInputVerifier().shouldYieldFocus(datum);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		assertTrue(left[0]);
		// The client is 173, the work order's own, though no lookup was made for it.
		assertEquals("173", ((Komitent) field(invoice, "komitent")).getSfrKomitent());
	}

	@Test
	public void anInterimInvoiceIsClosedWithTheClientsAdvance() throws Exception {
		// 400 without tax, corrected to 500: leaving the tariff again gives T1's VAT of 500, 600 with it
		UnosFaktura invoice = openInterimInvoice();
		SwingUtilities.invokeAndWait(() -> {
			try {
				// Client and tariff are set through setEntity, as a lookup would return them.
				invoice.setEntity(PzEntityManager.find(Komitent.class, "173"), null);
				PzDoubleField iznos = field(invoice, "dfIznos");
				JTextComponent tarifna = field(invoice, "tfTarifna");
				iznos.setVal(400.0);
				// Each verifier call stands for leaving that field, and the order is kept: amount,
				// tariff, new amount, then tariff again so VAT is taken from 500.
				iznos.getInputVerifier().shouldYieldFocus(iznos);
				invoice.setEntity(PzEntityManager.find(Tarifnagrupa.class, "T1"), null);
				tarifna.getInputVerifier().shouldYieldFocus(tarifna);
				iznos.setVal(500.0);
				iznos.getInputVerifier().shouldYieldFocus(iznos);
				tarifna.getInputVerifier().shouldYieldFocus(tarifna);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		// 100 on a base of 500, the same ratio as the advance's T1 row; 500 + 100 gives 600.
		assertEquals(100, ((PzDoubleField) field(invoice, "dfPdv")).getBigDecimal().doubleValue(), 0.001);
		assertEquals(600, ((PzDoubleField) field(invoice, "dfIznosSaPdv")).getBigDecimal().doubleValue(), 0.001);
		PzTestGui.click(PzTestGui.button(invoice, "arhiva"));
		ArhivaFaktura archive = PzTestGui.window(ArhivaFaktura.class);
		PzTestGui.click(PzTestGui.button(archive, "potvrdi"));
		// The advance button is enabled asynchronously after confirming, so it is awaited before
		// the click.
		PzTestGui.waitFor(() -> PzTestGui.button(archive, "avans").isEnabled(), "the advance offered");
		PzTestGui.click(PzTestGui.button(archive, "avans"));
		ZatvoriFakturuAvansom closing = PzTestGui.window(ZatvoriFakturuAvansom.class);
		PzTestGui.click(PzTestGui.button(closing, "ok"));
		PzTestGui.waitFor(() -> !closing.isShowing(), "the closing");
		PzTestGui.click(PzTestGui.button(archive, "kraj"));
		// After the archive closes, a unit is asked for, and 17 is chosen.
		chooseUnit("17");

		waitForValue("SELECT count(*) FROM faktura WHERE radninalog = 'RN-17'", 1);
		// The invoice's 600 with VAT is paid in full by the advance of 600.
		assertEquals(600, value("SELECT uplata FROM faktura WHERE radninalog = 'RN-17'"), 0.001);
		// its tax row's copy, which 004's VAT overview, KIR and POPDV read, once
		assertEquals(1, value("SELECT count(*) FROM dtaksa t JOIN faktura f ON f.iddok = t.iddok WHERE f.radninalog = 'RN-17' AND t.osnovica = 500 AND t.iznos = 100"), 0);
		// The closing payment is found through the invoice's document mark and has the full 600.
		assertEquals(600, value("SELECT o.iznos FROM opstidokument o JOIN faktura f ON f.ozndokumenta = o.ozndokumenta WHERE o.tip = 'ZATVARANJE_AVANSOM_KUPAC' AND f.radninalog = 'RN-17'"), 0.001);
		// the closing payment holds its tax row, so the advance is no longer available
		assertEquals(1, value("SELECT count(*) FROM taksaopstidokument t JOIN opstidokument o ON o.iddok = t.iddok WHERE o.tip = 'ZATVARANJE_AVANSOM_KUPAC' AND o.sfrkomitent = '173'"), 0);

		// the order's print, in the same window, reads the direct work the invoice added
		for (java.awt.Window w : java.awt.Window.getWindows()) {
			if (w.isShowing() && w instanceof PzReportViewer) {
				PzTestGui.close(w);
			}
		}
		PzTestGui.click(PzTestGui.button(PzTestGui.window(PzDialogIzradaRadnogNaloga.class), "stampa"));
		String texts = PzTestGui.reportTexts(PzTestGui.window(PzReportViewer.class)).toString();
		// The work order's direct work started at 0 in the data, so 500 here is the invoice's
		// amount without tax.
		assertTrue(texts, texts.contains("Direktan rad: 500"));
	}
}

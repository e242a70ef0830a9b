/*
 * Drives the production stock dialogs end to end through the running application against a test
 * database. start seeds units, permissions, articles, assemblies, stock, a work order, a cost
 * place and ready documents, then logs admin in again. Each test opens a dialog as the workbench
 * does, clicks through its child windows by button name, and checks stored rows, field texts,
 * table cells or report texts. All tests share one application and one database, so some read a
 * stock level before acting and some remove what they add, while close() shuts the dialogs a test
 * left open.
 */
package rs.evvinor.proizvodnja;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static rs.evvinor.proizvodnja.ProizvodnjaTest.select;
import static rs.evvinor.proizvodnja.ProizvodnjaTest.table;
import static rs.evvinor.proizvodnja.ProizvodnjaTest.value;

import java.lang.reflect.Field;

import javax.swing.JDialog;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import rs.evvinor.core.PzApplication;
import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.entity.Artikal;
import rs.evvinor.db.entity.Interniracun;
import rs.evvinor.db.entity.Pzuser;
import rs.evvinor.proizvodnja.gui.PzDialogDostavniceIzArhive;
import rs.evvinor.proizvodnja.gui.PzDialogSastavnicaDostavnica;
import rs.evvinor.proizvodnja.gui.PzDialogTrebovanje;
import rs.evvinor.proizvodnja.gui.PzDialogTrebovanjeArhiva;
import rs.evvinor.proizvodnja.gui.sastavnice.DodavanjeKomponente;
import rs.evvinor.proizvodnja.gui.sastavnice.OtvaranjeSklopa;
import rs.evvinor.proizvodnja.gui.sastavnice.SastavSklopa;
import rs.evvinor.proizvodnja.gui.trebovanje.PzDialogIzborRN;
import rs.evvinor.proizvodnja.gui.trebovanje.PzDialogIzrada;
import rs.evvinor.reports.PzReportManager;
import rs.evvinor.swing.PzTable;
import rs.evvinor.swing.fields.PzFieldImpl;
import rs.evvinor.test.PzTestDatabase;
import rs.evvinor.test.PzTestGui;

/**
 * Production stock of units 15 (production), 16 (site) and 18 (parts store): a bill of materials,
 * a delivery note's totals, the archive of delivery notes, a requisition, one by bill of
 * materials, a handover and the archive of handovers; each opened as the main view's tree opens it.
 */
public class ProizvodnjaSkladisteTest {

	/**
	 * Set once in start and shared by every test; open and login reach the workbench and the
	 * session through it.
	 */
	static PzApplication app;

	@BeforeClass
	public static void start() throws Exception {
		PzTestDatabase.create();
		app = PzTestGui.start();
		// Seeds the rows every test counts from, e.g. 40 of K1 in unit 15 and 50 in store 18, and
		// the fixed document ids 601 to 604 the tests look up.
		PzTestDatabase.execute(
				"INSERT INTO radnajedinica (oznogranak, oznrj, gtip, ptip, naziv) VALUES ('1', '15', 'P', '', 'Pogon'), ('1', '16', 'G', '', 'Gradiliste'), ('1', '18', 'S', '', 'Magacin delova')",
				"INSERT INTO dozvola (pzusername, tip, opcija) VALUES ('admin', 'RJ', '15'), ('admin', 'RJ', '16'), ('admin', 'RJ', '18')",
				"INSERT INTO artikal (sfrproizvod, naziv, jedmere, cenaplanska) VALUES ('K1', 'Ploca', 'kom', 100), ('K2', 'Orman', 'kom', 900), ('K3', 'Polica', 'kom', 500)",
				"INSERT INTO tgartikal (sfrproizvod, ozntargr) VALUES ('K1', 'T1'), ('K2', 'T1'), ('K3', 'T1')",
				// assembly K3 takes 4 of K1 out of store 18
				"UPDATE artikal SET garnitura = 2 WHERE sfrproizvod = 'K3'",
				"INSERT INTO artikalgarnitura (garnitura, deo, kolicina, oznakarj) VALUES ('K3', 'K1', 4, '18(S)')",
				// assembly K4 takes one K1 and one K5, of which store 18 holds a single one
				"INSERT INTO artikal (sfrproizvod, naziv, jedmere, cenaplanska, garnitura) VALUES ('K4', 'Sto', 'kom', 300, 2), ('K5', 'Noga', 'kom', 20, 0)",
				"INSERT INTO artikalgarnitura (garnitura, deo, kolicina, oznakarj) VALUES ('K4', 'K1', 1, '18(S)'), ('K4', 'K5', 1, '18(S)')",
				"INSERT INTO stanje (oznogranak, oznrj, sfrproizvod, kolicina, alockolicina, prodcena, prosnabcena) VALUES ('1', '18', 'K5', 1, 0, 20, 20)",
				"INSERT INTO stanje (oznogranak, oznrj, sfrproizvod, kolicina, alockolicina, prodcena, prosnabcena) VALUES ('1', '18', 'K1', 50, 0, 110, 90), ('1', '15', 'K1', 40, 0, 110, 90)",
				"INSERT INTO radninalog (oznradninalog, datumotvaranja, status, direktanrad, direktanmaterijal) VALUES ('RN-S', current_date, 0, 0, 0)",
				"INSERT INTO prjmestotroska (oznprj, oznmtroska, naziv) VALUES ('2', '01', 'Pogon')",
				// a delivery note from 18 to 15 in preparation: 10 of K1 at 200 out, 210 in
				"INSERT INTO interniracun (iddok, tip, izlaznarj, izlazniogranak, ulaznarj, ulazniogranak, arhiviran, storno, datum, vrednaizlazu, vrednaulazu, procrabata, proknjizen, usernamepoc, usernamekraj) "
						+ "VALUES (601, 'DOSTAVNICA', '18', '1', '15', '1', 0, 0, current_date, 2000, 2100, 0, 0, 'admin', 'admin')",
				"INSERT INTO artikalinterniracun (iddok, sfrproizvod, rbroj, kolicina, izlcena, ulcena, naziv, jm) VALUES (601, 'K1', 1, 10, 200, 210, 'Ploca', 'kom')",
				// a delivery note from wholesale 19 to 15 in preparation: 10 of K1 at 200, now priced 250 in 19
				"INSERT INTO radnajedinica (oznogranak, oznrj, gtip, ptip, naziv) VALUES ('1', '19', 'V', '', 'Veleprodaja')",
				"INSERT INTO stanje (oznogranak, oznrj, sfrproizvod, kolicina, alockolicina, prodcena, prosnabcena) VALUES ('1', '19', 'K1', 50, 0, 250, 180)",
				"INSERT INTO interniracun (iddok, tip, izlaznarj, izlazniogranak, ulaznarj, ulazniogranak, arhiviran, storno, datum, vrednaizlazu, vrednaulazu, procrabata, proknjizen, usernamepoc, usernamekraj) "
						+ "VALUES (604, 'DOSTAVNICA', '19', '1', '15', '1', 0, 0, current_date, 2000, 2000, 0, 0, 'admin', 'admin')",
				"INSERT INTO artikalinterniracun (iddok, sfrproizvod, rbroj, kolicina, izlcena, ulcena, naziv, jm, temp) VALUES (604, 'K1', 1, 10, 200, 200, 'Ploca', 'kom', 0)",
				// an archived delivery note out of 18
				"INSERT INTO interniracun (iddok, tip, izlaznarj, izlazniogranak, ulaznarj, ulazniogranak, arhiviran, storno, datum, vrednaizlazu, vrednaulazu, procrabata, proknjizen, ozndokumenta, usernamepoc, usernamekraj) "
						+ "VALUES (602, 'DOSTAVNICA', '18', '1', '15', '1', 1, 0, current_date, 300, 330, 0, 0, 'DOSTAVNICA-7/2026', 'admin', 'admin')",
				// an archived handover into site 16
				"INSERT INTO opstidokument (iddok, tip, oznrj, oznogranak, arhiviran, storno, datum, iznosbezporeza, procrabata, ozndokumenta, radninalog, usernamepoc, usernamekraj, proknjizen) "
						+ "VALUES (603, 'PREDAJNICA', '16', '1', 1, 0, current_date, 450, 1, 'PREDAJNICA-9/2026', 'RN-S', 'admin', 'admin', 0)");
		// Comes after the dozvola rows exist, so the fresh login carries admin's permissions for
		// units 15, 16 and 18.
		login();
	}

	@After
	public void close() throws Exception {
		// Runs after each test, also after a failed assertion, so the next test does not meet the
		// windows the last one left.
		PzTestGui.closeDialogs();
	}

	/** Logs admin in anew, as the permissions given after a login take effect at the next one. */
	@AfterClass
	public static void login() throws Exception {
		// Runs on the event thread and waits, so the session's user is set before the caller goes
		// on.
		SwingUtilities.invokeAndWait(() -> app.getSession().setLoggedUser(PzEntityManager.find(Pzuser.class, "admin")));
	}

	static void open(String dialogClass, String parameter) {
		// Posted with invokeLater, so the test thread goes on at once and finds the opened window
		// afterwards through PzTestGui.window; the parameter picks the document kind, e.g.
		// "dostavnica" or "sastavnica".
		SwingUtilities.invokeLater(() -> app.getWorkbench().showDialog(dialogClass, ProizvodnjaSkladisteTest.class.getClassLoader(), parameter));
	}

	/** The dialog's field of that name. */
	@SuppressWarnings("unchecked")
	static <T> T field(Object dialog, String name) throws Exception {
		// getDeclaredField looks only at the dialog's own class, not its superclasses, and throws
		// NoSuchFieldException when the name is not there; the unchecked cast means a wrong T
		// fails only where the caller uses the value.
		Field f = dialog.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return (T) f.get(dialog);
	}

	/** Types the text in the dialog's field and leaves the field, as the user does. */
	static void type(Object dialog, String name, String text) throws Exception {
		PzFieldImpl f = field(dialog, name);
		// Both steps run in one invokeAndWait, so the text is set and checked on the event thread
		// before the test clicks anything.
		SwingUtilities.invokeAndWait(() -> {
			f.setText(text);
			f.isValueValid();
		});
	}

	/** Picks the unit in the unit choice that is open, once its row is there. */
	static void chooseUnit(String oznRj) throws Exception {
		JDialog units = PzTestGui.dialogWithButton("Izaberi");
		JTable t = table(units, JTable.class);
		// A one-element array, since the lambda cannot assign a local; -1 means not found yet.
		int[] row = {-1};
		// Polls until the rows are loaded and one has the code in column 0; if several rows match,
		// the last one wins.
		PzTestGui.waitFor(() -> {
			for (int r = 0; r < t.getRowCount(); r++) {
				row[0] = oznRj.equals(t.getValueAt(r, 0)) ? r : row[0];
			}
			return row[0] >= 0;
		}, "unit " + oznRj);
		select(t, row[0]);
		PzTestGui.click(PzTestGui.button(units, "Izaberi"));
	}

	static void waitForValue(String sql, double expected) throws Exception {
		// Passes once the query's number is within 0.001 of expected; a query error counts as not
		// yet, and a null result reads as 0 through value.
		PzTestGui.waitFor(() -> {
			try {
				return Math.abs(value(sql) - expected) < 0.001;
			} catch (Exception e) {
				return false;
			}
		}, sql);
	}

	/** Opens a document of the type: its unit (none for a bill of materials), cost place and work order. */
	static PzDialogIzrada newDocument(String parameter, String unit) throws Exception {
		// Follows the dialogs as they open: the new-document button, the unit (skipped when unit
		// is null), the first cost place, which is the only one seeded ('2', '01'), then work
		// order RN-S typed into PzDialogIzborRN.
		open("rs.evvinor.proizvodnja.gui.PzDialogTrebovanje", parameter);
		PzTestGui.click(PzTestGui.button(PzTestGui.window(PzDialogTrebovanje.class), "insert_trebovanje"));
		if (unit != null) {
			chooseUnit(unit);
		}
		JDialog places = PzTestGui.dialogWithButton("Izaberi");
		select(table(places, JTable.class), 0);
		PzTestGui.click(PzTestGui.button(places, "Izaberi"));
		PzDialogIzborRN order = PzTestGui.window(PzDialogIzborRN.class);
		type(order, "oznRadnogNaloga", "RN-S");
		PzTestGui.click(PzTestGui.button(order, "OK"));
		PzDialogIzrada document = PzTestGui.window(PzDialogIzrada.class);
		// dodavanje opens the item dialog of the document's kind, which each caller then looks up
		// by its own class.
		PzTestGui.click(PzTestGui.button(document, "dodavanje"));
		return document;
	}

	@Test
	public void aPartAddedToABillOfMaterialsShowsItsCoefficient() throws Exception {
		// The "sastavnica" parameter opens the list of bills of materials; dodavanje starts a new
		// assembly.
		open("rs.evvinor.proizvodnja.gui.PzDialogSastavnicaDostavnica", "sastavnica");
		PzTestGui.click(PzTestGui.button(PzTestGui.window(PzDialogSastavnicaDostavnica.class), "dodavanje"));
		OtvaranjeSklopa assembly = PzTestGui.window(OtvaranjeSklopa.class);
		// Sets K2 as the assembly directly on the event thread instead of typing its code.
		SwingUtilities.invokeAndWait(() -> assembly.setEntity(PzEntityManager.find(Artikal.class, "K2"), null));
		PzTestGui.click(PzTestGui.button(assembly, "potvrdi"));
		SastavSklopa parts = PzTestGui.window(SastavSklopa.class);
		PzTestGui.click(PzTestGui.button(parts, "dodavanje"));
		// The part's store is chosen first; the part dialog appears only after it.
		chooseUnit("18");
		DodavanjeKomponente part = PzTestGui.window(DodavanjeKomponente.class);
		type(part, "tfSifra", "K1");
		type(part, "tfKolicina", "4");
		PzTestGui.click(PzTestGui.button(part, "insert"));

		// Waits for the stored row, then checks that the chosen store is saved as "18(S)", the
		// same form the seeded rows use.
		waitForValue("SELECT kolicina FROM artikalgarnitura WHERE garnitura = 'K2' AND deo = 'K1'", 4);
		assertEquals("18(S)", PzTestDatabase.value("SELECT oznakarj FROM artikalgarnitura WHERE garnitura = 'K2'"));
		PzTable items = table(parts, PzTable.class);
		PzTestGui.waitFor(() -> items.getRowCount() == 1, "the part's row");
		assertEquals("Koeficijent ugradnje", items.getModel().getColumnName(2));
		// Column 2 is the coefficient and holds the typed 4 as a double.
		assertEquals(4.0, items.getModel().getValueAt(0, 2));
	}

	@Test
	public void theAssemblyChosenWithEnterInTheBillsOfMaterialsIsTheOneReturned() throws Exception {
		open("rs.evvinor.proizvodnja.gui.PzDialogSastavnicaDostavnica", "sastavnica");
		PzDialogSastavnicaDostavnica parent = PzTestGui.window(PzDialogSastavnicaDostavnica.class);
		Artikal[] chosen = new Artikal[1];
		// getSastavnica returns only once the choice is made, so it runs later on the event thread
		// and hands its result back through the array.
		SwingUtilities.invokeLater(() -> chosen[0] = PzDialogSastavnicaDostavnica.getSastavnica(parent, "sastavnica"));
		PzTestGui.waitFor(() -> parent.getChildDialog() != null && parent.getChildDialog().isShowing(), "the choice");
		PzTable assemblies = table(parent.getChildDialog(), PzTable.class);
		PzTestGui.waitFor(() -> assemblies.getRowCount() > 0, "the assemblies");
		// Selects the K3 row wherever the list puts it.
		for (int row = 0; row < assemblies.getRowCount(); row++) {
			if ("K3".equals(assemblies.getValueAt(row, 0))) {
				select(assemblies, row);
			}
		}
		// Fires the table's Enter action directly on the event thread, as the key would.
		SwingUtilities.invokeLater(() -> assemblies.getActionMap().get("pzEnter").actionPerformed(null));
		PzTestGui.waitFor(() -> chosen[0] != null, "the assembly chosen");
		assertEquals("K3", chosen[0].getSfrProizvod());
	}

	@Test
	public void aDeliveryNotesTotalsAreTheValuesOfItsItems() throws Exception {
		open("rs.evvinor.proizvodnja.gui.PzDialogSastavnicaDostavnica", "dostavnica");
		PzDialogSastavnicaDostavnica notes = PzTestGui.window(PzDialogSastavnicaDostavnica.class);
		PzTable list = table(notes, PzTable.class);
		PzTestGui.waitFor(() -> list.getRowCount() > 0, "the notes");
		for (int row = 0; row < list.getRowCount(); row++) {
			// Matches model rows by document id and converts to the view index before selecting,
			// as the shown order may differ from the model's.
			if (((Interniracun) list.getEntity(row)).getIdDok() == 601) {
				select(list, list.convertRowIndexToView(row));
			}
		}
		// izmena opens note 601's items in a SastavSklopa window, whose total fields are checked
		// below.
		PzTestGui.click(PzTestGui.button(notes, "izmena"));
		SastavSklopa items = PzTestGui.window(SastavSklopa.class);

		PzFieldImpl out = field(items, "dfIzlaz");
		PzFieldImpl in = field(items, "dfUlaz");
		// 601 holds 10 × 200 out and 10 × 210 in, so the fields show 2,000.00 and 2,100.00 in the
		// grouped, two-decimal format.
		PzTestGui.waitFor(() -> "2,000.00".equals(out.getText()), "the outgoing value");
		assertEquals("2,100.00", in.getText());
	}

	@Test
	public void aLineChangedAfterItsPriceChangedReplacesItsOldAmountInTheIncomingTotal() throws Exception {
		open("rs.evvinor.proizvodnja.gui.PzDialogSastavnicaDostavnica", "dostavnica");
		PzDialogSastavnicaDostavnica notes = PzTestGui.window(PzDialogSastavnicaDostavnica.class);
		PzTable list = table(notes, PzTable.class);
		PzTestGui.waitFor(() -> list.getRowCount() > 0, "the notes");
		for (int row = 0; row < list.getRowCount(); row++) {
			if (((Interniracun) list.getEntity(row)).getIdDok() == 604) {
				select(list, list.convertRowIndexToView(row));
			}
		}
		PzTestGui.click(PzTestGui.button(notes, "izmena"));
		SastavSklopa items = PzTestGui.window(SastavSklopa.class);
		// Note 604 has one line, so row 0 is its K1 line.
		select(table(items, PzTable.class), 0);
		PzTestGui.click(PzTestGui.button(items, "izmena"));
		rs.evvinor.proizvodnja.gui.dostavnica.Dodavanje line = PzTestGui.window(rs.evvinor.proizvodnja.gui.dostavnica.Dodavanje.class);
		// Changing the quantity from 10 to 12 makes the line priced anew at the 250 K1 now has in
		// unit 19, not the stored 200.
		type(line, "dfKolicinaP", "12");
		PzTestGui.click(PzTestGui.button(line, "update"));

		// The stored quantity marks the update as done before the header total is read.
		waitForValue("SELECT kolicina FROM artikalinterniracun WHERE iddok = 604", 12);
		// 2000 - 10 x 200 + 12 x 250
		assertEquals(3000, value("SELECT vrednaulazu FROM interniracun WHERE iddok = 604"), 0.001);
	}

	@Test
	public void theArchiveOfDeliveryNotesListsAUnitsNotesWithTheirTotals() throws Exception {
		open("rs.evvinor.proizvodnja.gui.PzDialogDostavniceIzArhive", null);
		// The unit choice opens before the archive window itself.
		chooseUnit("18");
		PzDialogDostavniceIzArhive archive = PzTestGui.window(PzDialogDostavniceIzArhive.class);
		PzTestGui.click(PzTestGui.button(archive, "trazi"));

		// Only 602 is archived out of 18: 601 is still in preparation and 604 leaves 19, so one
		// row is expected and the totals are 602's 300 out and 330 in.
		PzTestGui.waitFor(() -> table(archive, JTable.class).getRowCount() == 1, "the archived note");
		assertEquals("DOSTAVNICA-7/2026", table(archive, JTable.class).getValueAt(0, 0));
		assertEquals("300.00", ((PzFieldImpl) field(archive, "dfUkupnoI")).getText());
		assertEquals("330.00", ((PzFieldImpl) field(archive, "dfUkupnoU")).getText());
	}

	@Test
	public void anArchivedRequisitionTakesItsMaterialOutOfStockForTheWorkOrder() throws Exception {
		PzDialogIzrada document = newDocument("trebovanje", "15");
		Object item = PzTestGui.window(rs.evvinor.proizvodnja.gui.trebovanje.DodavanjeStavke.class);
		type(item, "tfSifraArtikla", "K1");
		type(item, "dfKolicina", "6");
		PzTestGui.click(PzTestGui.button((java.awt.Container) item, "insert"));
		PzTestGui.waitFor(() -> table(document, PzTable.class).getRowCount() == 1, "the item");
		// The document's arhiva button opens the Arhiviranje window, whose own arhiva button
		// confirms.
		PzTestGui.click(PzTestGui.button(document, "arhiva"));
		PzTestGui.click(PzTestGui.button(PzTestGui.window(rs.evvinor.proizvodnja.gui.trebovanje.Arhiviranje.class), "arhiva"));

		// Unit 15 started with 40 of K1, so taking 6 leaves 34; the work order's material goes
		// from 0 to 600, which is 6 × 100, matching K1's cenaplanska.
		waitForValue("SELECT kolicina FROM stanje WHERE oznrj = '15' AND sfrproizvod = 'K1'", 34);
		assertEquals(600, value("SELECT direktanmaterijal FROM radninalog WHERE oznradninalog = 'RN-S'"), 0.001);
		assertEquals(1, value("SELECT count(*) FROM opstidokument WHERE tip = 'TREBOVANJE' AND oznrj = '15' AND arhiviran = 1"), 0);
		// the article card's line goes out
		assertEquals("I 6", PzTestDatabase.value("SELECT ad.vrsta || ' ' || ad.kolicina FROM artikaldokument ad JOIN dokument d ON d.iddok = ad.iddok WHERE d.tip = 'TREBOVANJE' AND d.oznrj = '15'"));
		// the image's head prints the requisition's amount, as its item's value does
		java.util.List<String> texts = PzTestGui.reportTexts(PzTestGui.window(PzReportManager.PzReportViewer.class));
		// The list is passed as the message, so a failure shows every text the report held.
		assertEquals(texts.toString(), 2, java.util.Collections.frequency(texts, "600.00"));
	}

	/** Archiving splits it into one requisition per store of its parts (meant: it has no unit of its own). */
	@Test
	public void aRequisitionByBillOfMaterialsIsArchivedAsARequisitionOfThePartsStore() throws Exception {
		// No unit is passed, as this kind opens no unit choice.
		PzDialogIzrada document = newDocument("trebovanje_sastavnice", null);
		Object item = PzTestGui.window(rs.evvinor.proizvodnja.gui.trebovanje.DodavanjeStavkeSastavnica.class);
		type(item, "tfSifra", "K3");
		type(item, "tfKolicina", "2");
		PzTestGui.click(PzTestGui.button((java.awt.Container) item, "insert"));
		PzTestGui.waitFor(() -> table(document, PzTable.class).getRowCount() == 1, "the part");
		// Read first rather than taken as the seeded 50, since the tests share the database.
		double before = value("SELECT kolicina FROM stanje WHERE oznrj = '18' AND sfrproizvod = 'K1'");
		PzTestGui.click(PzTestGui.button(document, "arhiva"));
		PzTestGui.click(PzTestGui.button(PzTestGui.window(rs.evvinor.proizvodnja.gui.trebovanje.Arhiviranje.class), "arhiva"));

		// Two of K3, each with 4 of K1 from store 18, take 8 out; the archived document is a plain
		// TREBOVANJE of unit 18 and no TREBOVANJE_SASTAVNICE remains.
		waitForValue("SELECT kolicina FROM stanje WHERE oznrj = '18' AND sfrproizvod = 'K1'", before - 8);
		assertEquals(1, value("SELECT count(*) FROM opstidokument WHERE tip = 'TREBOVANJE' AND oznrj = '18' AND arhiviran = 1"), 0);
		assertEquals(0, value("SELECT count(*) FROM opstidokument WHERE tip = 'TREBOVANJE_SASTAVNICE'"), 0);
	}

	@Test
	public void aBillOfMaterialsLineRefusedAtItsSecondPartLeavesNothingOfItsFirst() throws Exception {
		PzDialogIzrada document = newDocument("trebovanje_sastavnice", null);
		Object item = PzTestGui.window(rs.evvinor.proizvodnja.gui.trebovanje.DodavanjeStavkeSastavnica.class);
		type(item, "tfSifra", "K4");
		type(item, "tfKolicina", "2");
		// K4 needs one K5 per piece and store 18 holds a single one, so 2 is refused with a
		// message dialog, closed by its OK button whose text comes from the look and feel.
		PzTestGui.click(PzTestGui.button((java.awt.Container) item, "insert"));
		PzTestGui.close(PzTestGui.dialogWithButton(javax.swing.UIManager.getString("OptionPane.okButtonText")));
		// One piece fits the stock, so the retry goes through.
		type(item, "tfKolicina", "1");
		PzTestGui.click(PzTestGui.button((java.awt.Container) item, "insert"));

		// Exactly two rows and two stored lines show the refused try left nothing behind; 120 is
		// one K1 at 100 plus one K5 at 20.
		PzTestGui.waitFor(() -> table(document, PzTable.class).getRowCount() == 2, "the parts");
		waitForValue("SELECT count(*) FROM artikalopstidokument a JOIN opstidokument o ON o.iddok = a.iddok WHERE o.tip = 'TREBOVANJE_SASTAVNICE' AND o.arhiviran = 0", 2);
		assertEquals(120, value("SELECT iznosbezporeza FROM opstidokument WHERE tip = 'TREBOVANJE_SASTAVNICE' AND arhiviran = 0"), 0.001);
		// Removes the document in preparation with its lines and its dokument row, so the count of
		// TREBOVANJE_SASTAVNICE documents another test checks is not thrown off.
		PzTestDatabase.execute("DELETE FROM artikalopstidokument WHERE iddok IN (SELECT iddok FROM opstidokument WHERE tip = 'TREBOVANJE_SASTAVNICE' AND arhiviran = 0)",
				"DELETE FROM dokument WHERE iddok IN (SELECT iddok FROM opstidokument WHERE tip = 'TREBOVANJE_SASTAVNICE' AND arhiviran = 0)",
				"DELETE FROM opstidokument WHERE tip = 'TREBOVANJE_SASTAVNICE' AND arhiviran = 0");
	}

	@Test
	public void anArchivedHandoverPutsTheProductInStockAndPrintsItsWholeNumberAndItsItems() throws Exception {
		// A handover of unit 15, where no K2 stock row exists yet.
		PzDialogIzrada document = newDocument("predajnica", "15");
		Object item = PzTestGui.window(rs.evvinor.proizvodnja.gui.predajnice.DodavanjeStavke.class);
		type(item, "tfSifraArtikla", "K2");
		type(item, "dfKolicina", "3");
		type(item, "dfCena", "900");
		PzTestGui.click(PzTestGui.button((java.awt.Container) item, "insert"));
		PzTestGui.waitFor(() -> table(document, PzTable.class).getRowCount() == 1, "the item");
		PzTestGui.click(PzTestGui.button(document, "arhiva"));
		PzTestGui.click(PzTestGui.button(PzTestGui.window(rs.evvinor.proizvodnja.gui.predajnice.Arhiviranje.class), "arhiva"));

		// With no earlier K2 row in unit 15, the archived 3 is the whole quantity.
		waitForValue("SELECT kolicina FROM stanje WHERE oznrj = '15' AND sfrproizvod = 'K2'", 3);
		// the article card's line comes in
		assertEquals("U 3", PzTestDatabase.value("SELECT ad.vrsta || ' ' || ad.kolicina FROM artikaldokument ad JOIN dokument d ON d.iddok = ad.iddok WHERE d.tip = 'PREDAJNICA' AND d.oznrj = '15'"));
		// The number is read back so the report can be checked for it.
		String number = (String) PzTestDatabase.value("SELECT ozndokumenta FROM opstidokument WHERE tip = 'PREDAJNICA' AND oznrj = '15'");
		// the image lists the item: code, price and value
		java.util.List<String> texts = PzTestGui.reportTexts(PzTestGui.window(PzReportManager.PzReportViewer.class));
		// 2,700.00 is 3 × 900, the item's value.
		assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList(number, "K2", "900.00", "2,700.00")));
	}

	/** The handover went meanwhile (deleted elsewhere), so the change fails. */
	@Test
	public void aHandoverLineWhoseChangeFailsShowsItsStoredNameAgain() throws Exception {
		PzDialogIzrada document = newDocument("predajnica", "15");
		Object item = PzTestGui.window(rs.evvinor.proizvodnja.gui.predajnice.DodavanjeStavke.class);
		type(item, "tfSifraArtikla", "K2");
		type(item, "dfKolicina", "3");
		type(item, "dfCena", "900");
		PzTestGui.click(PzTestGui.button((java.awt.Container) item, "insert"));
		// The table must show the name stored with the line and its old quantity 3, not the
		// renamed article or the typed 5.
		assertEquals("Orman 3.0", lineAfterAFailedChange(document, "PREDAJNICA", "K2", "Orman"));
	}

	/** The requisition went meanwhile (deleted elsewhere), so the change fails. */
	@Test
	public void aRequisitionLineWhoseChangeFailsShowsItsStoredNameAgain() throws Exception {
		PzDialogIzrada document = newDocument("trebovanje", "15");
		Object item = PzTestGui.window(rs.evvinor.proizvodnja.gui.trebovanje.DodavanjeStavke.class);
		type(item, "tfSifraArtikla", "K1");
		type(item, "dfKolicina", "6");
		PzTestGui.click(PzTestGui.button((java.awt.Container) item, "insert"));
		// As above: the stored name and the old 6, not the renamed article or the typed 5.
		assertEquals("Ploca 6.0", lineAfterAFailedChange(document, "TREBOVANJE", "K1", "Ploca"));
	}

	/**
	 * Renames the article of the document's one line on its card, then changes the line to 5 after the
	 * document was deleted elsewhere; the line's name and quantity as the table shows them after the
	 * failure. The document and the name are put back.
	 */
	private static String lineAfterAFailedChange(PzDialogIzrada document, String tip, String sifra, String naziv) throws Exception {
		PzTable items = table(document, PzTable.class);
		PzTestGui.waitFor(() -> items.getRowCount() == 1, "the item");
		// Relies on exactly one document of that type in preparation, the one just made.
		Object id = PzTestDatabase.value("SELECT iddok FROM opstidokument WHERE tip = '" + tip + "' AND arhiviran = 0");
		try {
			// Renaming the article makes its card differ from the name stored on the line, so the
			// result tells which one the table shows.
			PzTestDatabase.execute("UPDATE artikal SET naziv = '" + naziv + " hrastov' WHERE sfrproizvod = '" + sifra + "'");
			select(items, 0);
			PzTestGui.click(PzTestGui.button(document, "izmena"));
			JDialog change = PzTestGui.dialogWithButton("update");
			type(change, "dfKolicina", "5");
			// Deleted after the change dialog is open and before update, so the save fails.
			PzTestDatabase.execute("DELETE FROM opstidokument WHERE iddok = " + id);
			PzTestGui.click(PzTestGui.button(change, "update"));
			// The failure shows a message dialog, closed by its OK button whose text comes from
			// the look and feel.
			PzTestGui.close(PzTestGui.dialogWithButton(javax.swing.UIManager.getString("OptionPane.okButtonText")));
			PzTestGui.waitFor(() -> !change.isShowing(), "the change closed");
			// Reads the row's entity rather than its cells, so the name and quantity are those the
			// table model holds.
			rs.evvinor.db.entity.Artikalopstidokument line = (rs.evvinor.db.entity.Artikalopstidokument) items.getEntity(0);
			return line.getNaziv() + " " + line.getKolicina();
		} finally {
			// Runs also when a step fails: restores the name and removes the document's rows in
			// all three tables by id, so later tests see the seeded data.
			PzTestDatabase.execute("UPDATE artikal SET naziv = '" + naziv + "' WHERE sfrproizvod = '" + sifra + "'", "DELETE FROM artikalopstidokument WHERE iddok = " + id,
					"DELETE FROM opstidokument WHERE iddok = " + id, "DELETE FROM dokument WHERE iddok = " + id);
		}
	}

	@Test
	public void theArchiveOfHandoversTotalsTheDocumentsItFinds() throws Exception {
		// The "predajnica" parameter lists handovers; the unit choice comes first.
		open("rs.evvinor.proizvodnja.gui.PzDialogTrebovanjeArhiva", "predajnica");
		chooseUnit("16");
		PzDialogTrebovanjeArhiva archive = PzTestGui.window(PzDialogTrebovanjeArhiva.class);
		PzTestGui.click(PzTestGui.button(archive, "trazi"));

		// Only 603 is an archived handover in unit 16, so one row and its 450 as the total.
		PzTestGui.waitFor(() -> table(archive, JTable.class).getRowCount() == 1, "the handover");
		assertEquals("450.00", ((PzFieldImpl) field(archive, "pzcalcUkupnoIznos")).getText());
	}
}

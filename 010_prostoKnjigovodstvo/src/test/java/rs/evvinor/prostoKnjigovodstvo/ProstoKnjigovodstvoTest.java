/*
 * End-to-end GUI tests of the bookkeeping part, run against a test database and the started
 * application. Each test opens windows through the tree entries, sets fields reached by reflection
 * on the event thread, clicks buttons and then checks the rows written to the database. Setup
 * seeds a firm account, a partner account tied to komitent 1, archived statement 9001, two
 * accounts, VAT-liable komitent 25 and a two-item UPLATA_PDV scheme. All tests share the database
 * and the application, so rows a test inserts, with ids 9002 to 9006, stay for the later tests.
 */
package rs.evvinor.prostoKnjigovodstvo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Window;
import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import rs.evvinor.analitike.PzFinansijeManager;
import rs.evvinor.core.PzApplication;
import rs.evvinor.core.gui.defaultWidgets.mainView.TreeElement;
import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.PzTaksaDokument;
import rs.evvinor.db.entity.Faktura;
import rs.evvinor.db.entity.Komitent;
import rs.evvinor.db.entity.Nzk;
import rs.evvinor.db.entity.Tarifnagrupa;
import rs.evvinor.db.entity.Uplata;
import rs.evvinor.prostoKnjigovodstvo.engine.DokumentCompilerException;
import rs.evvinor.prostoKnjigovodstvo.engine.internal.PzShemaProvider;
import rs.evvinor.prostoKnjigovodstvo.engine.sifreKnjizenja.ManagerLoader;
import rs.evvinor.prostoKnjigovodstvo.engine.sifreKnjizenja.manager.UplataKupcaManager;
import rs.evvinor.prostoKnjigovodstvo.engine.internal.PzSingleDokumentCompiler;
import rs.evvinor.prostoKnjigovodstvo.gui.PzDialogRegistrovanjeIzvoda;
import rs.evvinor.prostoKnjigovodstvo.gui.PzDialogRegistrovanjeTroskova;
import rs.evvinor.prostoKnjigovodstvo.gui.izvod.PzDialogIzvodImport;
import rs.evvinor.prostoKnjigovodstvo.gui.knjizenje.IzborStampe;
import rs.evvinor.prostoKnjigovodstvo.gui.knjizenje.PzDialogIzradaNaloga;
import rs.evvinor.prostoKnjigovodstvo.gui.knjizenje.akcije.KnjizenjeBezAnalitike;
import rs.evvinor.prostoKnjigovodstvo.gui.knjizenje.akcije.PovracajAvansaKupcu;
import rs.evvinor.prostoKnjigovodstvo.gui.knjizenje.akcije.UplataKupca;
import rs.evvinor.prostoKnjigovodstvo.gui.knjizenje.akcije.UplataPDV;
import rs.evvinor.prostoKnjigovodstvo.gui.trosak.KnjizenjeTroska;
import rs.evvinor.reports.PzReportManager.PzReportViewer;
import rs.evvinor.swing.PzChoice;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzRadioGroup;
import rs.evvinor.swing.PzTable;
import rs.evvinor.swing.fields.PzDoubleField;
import rs.evvinor.swing.fields.PzField;
import rs.evvinor.swing.fields.PzTextField;
import rs.evvinor.test.PzTestDatabase;
import rs.evvinor.test.PzTestGui;

/**
 * The jobs of simple bookkeeping from the program's start: a bank statement booked and a row
 * taken back, a statement imported from a file, an expense registered, a document's journal order
 * shown by NZK_SERVICE.
 */
public class ProstoKnjigovodstvoTest {

	/**
	 * Started once for the class and shared by every test.
	 */
	private static PzApplication app;

	@BeforeClass
	public static void start() throws Exception {
		PzTestDatabase.create();
		// Statement 9001 belongs to the firm's account 160-1-1 and carries 1000 and 250 in dbl1
		// and dbl2, from which the first test expects a closing balance of 750. The UPLATA_PDV
		// scheme posts iznos to 470 on side 0 and to 241 on side 1.
		PzTestDatabase.execute(
				"INSERT INTO tekuciracun (brracuna, banka, podrazumevani, oznfirma) VALUES ('160-1-1', 'Banka', 1, 1)",
				"INSERT INTO tekuciracun (brracuna, banka, podrazumevani, sfrkomitent) VALUES ('205-9-9', 'Banka', 0, '1')",
				"INSERT INTO opstidokument (iddok, discriminator, tip, ozndokumenta, rbroj, datum, dbl1, dbl2, str1, usernamepoc, arhiviran, storno)"
						+ " VALUES (9001, 'IZVOD_BANKE', 'IZVOD_BANKE', '1', 1, current_date, 1000, 250, '160-1-1', 'admin', 1, 0)",
				"INSERT INTO konto (oznkonto, analitika, naziv) VALUES ('470', '', 'Obaveze za PDV'), ('241', '', 'Tekuci racun')",
				"INSERT INTO komitent (sfrkomitent, naziv, domacikomitent, obveznikpdv, srbija) VALUES ('25', 'Obveznik PDV', 1, 1, 1)",
				"INSERT INTO shema (tipdok, podtipdok, tiprj, ptiprj, oznogranak, oznrj, opisknjizenja, zatvori, rbroj)"
						+ " VALUES ('UPLATA_PDV', '', '', '', '', '', 'PDV {oznDokumenta}', 0, 1)",
				"INSERT INTO stavkasheme (idstavka, izraz, nazivkonta, oznkonto, tipdok, podtipdok, tiprj, ptiprj, oznogranak, oznrj, strana, tipanalitike)"
						+ " VALUES (1, 'iznos', 'Obaveze za PDV', '470', 'UPLATA_PDV', '', '', '', '', '', 0, ''),"
						+ " (2, 'iznos', 'Tekuci racun', '241', 'UPLATA_PDV', '', '', '', '', '', 1, '')");
		// The application is started only after the seed rows exist.
		app = PzTestGui.start();
	}

	@After
	public void closeWindows() throws Exception {
		// Dialogs left open are closed so that the next test starts from the main window.
		PzTestGui.closeDialogs();
	}

	/** Opens the entry of the part's tree as the main view does. */
	private static void openEntry(String text) throws Exception {
		// Only the direct children of each root are searched. The first entry with a matching
		// label is opened later on the event thread, so the caller has to wait for the window it
		// expects.
		for (TreeElement root : app.getTreeElementRegistry().getElements()) {
			for (int i = 0; i < root.getChildCount(); i++) {
				TreeElement e = (TreeElement) root.getChildAt(i);
				if (e.getLabel().equals(text)) {
					SwingUtilities.invokeLater(() -> app.getWorkbench().showDialog(e.getActionClass(), e.getClassLoader(), e.getParameter()));
					return;
				}
			}
		}
		fail("no entry " + text);
	}

	/**
	 * Reads a field by name, climbing the superclass chain until a class declares it; this reaches
	 * form components that have no getter.
	 */
	private static Object field(Object o, String name) throws Exception {
		Class<?> c = o.getClass();
		while (true) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(o);
			} catch (NoSuchFieldException e) {
				c = c.getSuperclass();
			}
		}
	}

	/** Presses Enter on the row of the table (its enter action), later on the event thread. */
	private static void enter(PzTable table, int row) throws Exception {
		// The selection is made synchronously so that the queued enter action sees the chosen row.
		// The action is only queued, so this method returns while any dialog it opens is still
		// showing.
		SwingUtilities.invokeAndWait(() -> table.setRowSelectionInterval(row, row));
		SwingUtilities.invokeLater(() -> table.getEnterAction().actionPerformed(null));
	}

	/**
	 * Enters the first row of the accounts table, waits until the statements table holds exactly
	 * one row, statement 9001, then enters it and returns the journal order dialog.
	 */
	private static PzDialogIzradaNaloga openStatement() throws Exception {
		openEntry("Registrovanje izvoda");
		PzDialogRegistrovanjeIzvoda reg = PzTestGui.window(PzDialogRegistrovanjeIzvoda.class);
		enter((PzTable) field(reg, "tblRacuni"), 0);
		PzTable izvodi = (PzTable) field(reg, "table");
		PzTestGui.waitFor(() -> izvodi.getRowCount() == 1, "the statement");
		enter(izvodi, 0);
		return PzTestGui.window(PzDialogIzradaNaloga.class);
	}

	private static long count(String sql) throws Exception {
		// The query's single value can come back as any Number type, and it is widened to long.
		return ((Number) PzTestDatabase.value(sql)).longValue();
	}

	@Test
	public void statementIsBookedByAnActionARowIsTakenBackAndClosingKeepsTheBalance() throws Exception {
		PzDialogIzradaNaloga nalog = openStatement();
		// Row 3 of the actions table opens the VAT payment action, so this test depends on the
		// order of the actions.
		enter((PzTable) field(nalog, "tblAkcije"), 3);
		UplataPDV pdv = PzTestGui.window(UplataPDV.class);
		// Fields are set on the event thread. Reflection errors are rethrown unchecked because the
		// Runnable cannot throw checked exceptions.
		SwingUtilities.invokeAndWait(() -> {
			try {
				((PzField) field(pdv, "dfDatum")).setVal(new java.sql.Date(System.currentTimeMillis()));
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		SwingUtilities.invokeAndWait(() -> {
			try {
				((PzField) field(pdv, "dfIznos")).setVal(new BigDecimal("250"));
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		PzTestGui.click(PzTestGui.button(pdv, "potvrdi"));
		PzTable stavke = nalog.getTableStavke();
		PzTestGui.waitFor(() -> stavke.getRowCount() == 1, "the booked payment");
		// The payment is stored as an opstidokument of the statement (original 9001) with the
		// action's booking code 4.
		assertEquals(1, count("SELECT count(*) FROM opstidokument WHERE tip = 'UPLATA_PDV' AND original = 9001 AND iznos = 250 AND sfrknjizenja = 4"));

		// deleting the row takes the payment back
		SwingUtilities.invokeAndWait(() -> stavke.setRowSelectionInterval(0, 0));
		// Deleting asks for confirmation, and the yes button is found by the look and feel's own
		// label.
		PzTestGui.click(PzTestGui.button(nalog, "Brisanje|(DEL)"));
		JDialog yes = PzTestGui.dialogWithButton(UIManager.getString("OptionPane.yesButtonText"));
		PzTestGui.click(PzTestGui.button(yes, UIManager.getString("OptionPane.yesButtonText")));
		PzTestGui.waitFor(() -> stavke.getRowCount() == 0, "the row taken back");
		// Taking the row back deletes the payment document, not only the table row.
		assertEquals(0, count("SELECT count(*) FROM opstidokument WHERE tip = 'UPLATA_PDV'"));

		// closing keeps the reported balance less the booked one: 1000 - 250 - 0
		PzTestGui.close(nalog);
		// The balance is saved after the close, so the query is polled, and a failing query counts
		// as not yet done.
		PzTestGui.waitFor(() -> {
			try {
				return count("SELECT count(*) FROM opstidokument WHERE iddok = 9001 AND saldo = 750") == 1;
			} catch (Exception e) {
				return false;
			}
		}, "the statement's balance");
	}

	@Test
	public void postingOutsideTheAnalyticsIsBookedAsAPaymentOfTheStatementAndTakenBack() throws Exception {
		PzDialogIzradaNaloga nalog = openStatement();
		// Row 7 opens posting outside the analytics.
		enter((PzTable) field(nalog, "tblAkcije"), 7);
		KnjizenjeBezAnalitike van = PzTestGui.window(KnjizenjeBezAnalitike.class);
		SwingUtilities.invokeAndWait(() -> {
			try {
				((PzField) field(van, "dateField")).setVal(new java.sql.Date(System.currentTimeMillis()));
				((PzField) field(van, "txtOpis")).setVal("Kamata");
				((PzField) field(van, "dblUplata")).setVal(300d);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		PzTestGui.click(PzTestGui.button(van, "OK"));
		PzTable stavke = nalog.getTableStavke();
		PzTestGui.waitFor(() -> stavke.getRowCount() == 1, "the booked posting");
		// Column 2 of the items table holds the amount; compareTo ignores a difference in scale
		// such as 300 against 300.00.
		assertEquals(0, new BigDecimal("300").compareTo((BigDecimal) stavke.getModel().getValueAt(0, 2)));
		// Stored as type VAN_ANALITIKE with booking code 8.
		assertEquals(1, count("SELECT count(*) FROM opstidokument WHERE tip = 'VAN_ANALITIKE' AND original = 9001 AND iznos = 300 AND sfrknjizenja = 8"));

		SwingUtilities.invokeAndWait(() -> stavke.setRowSelectionInterval(0, 0));
		PzTestGui.click(PzTestGui.button(nalog, "Brisanje|(DEL)"));
		JDialog yes = PzTestGui.dialogWithButton(UIManager.getString("OptionPane.yesButtonText"));
		PzTestGui.click(PzTestGui.button(yes, UIManager.getString("OptionPane.yesButtonText")));
		PzTestGui.waitFor(() -> stavke.getRowCount() == 0, "the row taken back");
		assertEquals(0, count("SELECT count(*) FROM opstidokument WHERE tip = 'VAN_ANALITIKE'"));
	}

	@Test
	public void customersPaymentFindsTheInvoiceByItsTypedNumber() throws Exception {
		// Invoice F-9006 of komitent 25 is for 1200 with 200 already paid, so the debt the form
		// should show is 1000.
		PzTestDatabase.execute("INSERT INTO faktura (iddok, tip, ozndokumenta, datum, sfrkomitent, iznos, uplata, stornoiznos, arhiviran, storno)"
				+ " VALUES (9006, 'FAKTURA', 'F-9006', current_date, '25', 1200, 200, 0, 1, 0)");
		PzDialogIzradaNaloga nalog = openStatement();
		enter((PzTable) field(nalog, "tblAkcije"), 0);
		UplataKupca uplata = PzTestGui.window(UplataKupca.class);
		PzTextField oznaka = (PzTextField) field(uplata, "txtOznakaFakture");
		boolean[] found = new boolean[1];
		SwingUtilities.invokeAndWait(() -> {
			// The komitent is chosen first because the mark is looked up for it; isValueValid then
			// tells whether the typed mark was found without a pick from the list.
			uplata.setEntity(PzEntityManager.find(Komitent.class, "25"), null);
			oznaka.setVal("F-9006");
			found[0] = oznaka.isValueValid();
		});
		assertTrue(found[0]);
		// 1200 less the 200 already paid gives 1000.
		assertEquals(0, new BigDecimal("1000").compareTo(((PzDoubleField) field(uplata, "dblDug")).getBigDecimal()));
	}

	@Test
	public void statementIsImportedFromAFileForTheKomitentsKnownByTheirAccounts() throws Exception {
		File f = File.createTempFile("izvod", ".xml");
		try (FileWriter w = new FileWriter(f)) {
			// The file holds two transactions. T1 comes from account 205-9-9, which the setup ties
			// to komitent 1; T2's account is not in tekuciracun, so it gets no komitent and no
			// payment.
			w.write("<izvodi><izvod racun=\"160-1-1\" broj=\"2\" datum=\"2026-12-17\">"
					+ "<transakcija id=\"T1\" racun=\"205-9-9\" naziv=\"Kupac\" iznos=\"1000.00\" smer=\"U\" opis=\"Po fakturi\"/>"
					+ "<transakcija id=\"T2\" racun=\"330-5-5\" naziv=\"Nepoznat\" iznos=\"0.00\" smer=\"I\"/>"
					+ "</izvod></izvodi>");
		}
		PzDialogIzradaNaloga nalog = openStatement();
		PzTestGui.click(PzTestGui.button(nalog, "Uvoz izvoda"));
		// The import first shows a choice dialog confirmed with U redu, and then a file chooser.
		JDialog choice = PzTestGui.dialogWithButton("U redu");
		PzTestGui.click(PzTestGui.button(choice, "U redu"));
		PzTestGui.waitFor(() -> chooser() != null, "the file chooser");
		// The chooser is found among the showing dialogs, and the selection and approval are
		// queued on the event thread.
		SwingUtilities.invokeLater(() -> {
			chooser().setSelectedFile(f);
			chooser().approveSelection();
		});
		PzDialogIzvodImport imp = PzTestGui.window(PzDialogIzvodImport.class);
		// The button is found by its exact label, trailing spaces included; the fixed pause comes
		// before the click.
		PzTestGui.waitFor(() -> imp.getContentPane().isShowing() && PzTestGui.button(imp, "Dalje          ") != null, "the transactions");
		Thread.sleep(1000);
		PzTestGui.click(PzTestGui.button(imp, "Dalje          "));
		PzTestGui.waitFor(() -> !imp.isShowing(), "the import to end");
		// Only T1 is booked: a customer payment of 1000 on statement 9001 for komitent 1, whose
		// poruka joins the statement's account and the transaction id as 160-1-1/T1.
		assertEquals(1, count("SELECT count(*) FROM opstidokument WHERE tip = 'UPLATA_KUPCA' AND original = 9001 AND iznos = 1000"
				+ " AND sfrkomitent = '1' AND poruka = '160-1-1/T1'"));
		PzTestGui.waitFor(() -> nalog.getTableStavke().getRowCount() == 1, "the imported payment");
	}

	private static JFileChooser chooser() {
		for (Window w : Window.getWindows()) {
			if (w.isShowing() && w instanceof JDialog) {
				JFileChooser c = find((java.awt.Container) w);
				if (c != null) return c;
			}
		}
		return null;
	}

	private static JFileChooser find(java.awt.Container c) {
		for (java.awt.Component x : c.getComponents()) {
			if (x instanceof JFileChooser) return (JFileChooser) x;
			// Depth-first search of the component tree; on a hit the recursive call is repeated to
			// return the chooser.
			if (x instanceof java.awt.Container && find((java.awt.Container) x) != null) return find((java.awt.Container) x);
		}
		return null;
	}

	@Test
	public void expenseIsSavedArchivedAndListed() throws Exception {
		openEntry("Registrovanje troškova");
		PzDialogRegistrovanjeTroskova reg = PzTestGui.window(PzDialogRegistrovanjeTroskova.class);
		PzTestGui.click(PzTestGui.button(reg, "dodavanje"));
		KnjizenjeTroska trosak = PzTestGui.window(KnjizenjeTroska.class);
		// a row for each tax group to fill: T1 gets base 1000 and VAT 200
		PzTable porezi = (PzTable) field(trosak, "tblPorez");
		// There is one tax row for each tax group in the database.
		assertEquals(PzEntityManager.selectAll(Tarifnagrupa.class).size(), porezi.getRowCount());
		SwingUtilities.invokeAndWait(() -> {
			try {
				((PzField) field(trosak, "tfSifra")).setVal("25");
				// The code field and setEntity are both set, as picking the supplier in the form
				// would set them.
				trosak.setEntity(PzEntityManager.find(Komitent.class, "25"), null);
				for (int row = 0; row < porezi.getRowCount(); row++) {
					// Each row is a PzTaksaDokument entity; only group T1 is filled.
					PzTaksaDokument taksa = (PzTaksaDokument) porezi.getEntity(row);
					if ("T1".equals(taksa.getTarifnagrupa().getOznTarGr())) {
						taksa.setOsnovica(new BigDecimal("1000"));
						taksa.setIznos(new BigDecimal("200"));
					}
				}
				((PzField) field(trosak, "tfBrojFakture")).setVal("R-100");
				((PzField) field(trosak, "dfIznos")).setVal(new BigDecimal("1200"));
				java.sql.Date d = java.sql.Date.valueOf("2026-12-16");
				((PzField) field(trosak, "dfDatumKnjizenja")).setVal(d);
				((PzField) field(trosak, "dfDatumFakture")).setVal(d);
				((PzField) field(trosak, "dfDatumValute")).setVal(d);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		PzTestGui.click(PzTestGui.button(trosak, "insert"));
		PzTestGui.waitFor(() -> !trosak.isShowing(), "the expense saved");
		// The expense is saved as an archived RACUN_DOBAVLJACA calculation for 1200 in the VAT
		// category SA_PRAVOM.
		assertEquals(1, count("SELECT count(*) FROM kalkulacija WHERE tip = 'RACUN_DOBAVLJACA' AND ozndokumenta = 'R-100' AND iznos = 1200 AND arhiviran = 1"
				+ " AND pdv = 'SA_PRAVOM'")); // the category as 004's VAT overview and POPDV read it
		// Its tax row for T1 holds base 1000 and VAT 200.
		assertEquals(1, count("SELECT count(*) FROM taksakalkulacija t JOIN kalkulacija k ON k.iddok = t.iddok WHERE k.ozndokumenta = 'R-100'"
				+ " AND t.ozntargr = 'T1' AND t.osnovica = 1000 AND t.iznos = 200"));
		// its row as 004's input VAT overview reads it: numbered (not an opening balance), its date of turnover and its tax row's copy
		assertEquals(1, count("SELECT count(*) FROM dokument d JOIN dtaksa t ON t.iddok = d.iddok WHERE d.ozndokumenta = 'R-100'"
				+ " AND d.rbrdok = 0 AND d.datprometa = '2026-12-16' AND t.ozntargr = 'T1' AND t.osnovica = 1000 AND t.iznos = 200"));
		PzTable table = (PzTable) field(reg, "tblTrosak");
		assertEquals(1, table.getRowCount());
		// Column 0 of the expense list holds the invoice mark.
		assertEquals("R-100", table.getValueAt(0, 0));
		// editing (F3) opens with the category chosen (sa pravom)
		SwingUtilities.invokeAndWait(() -> table.setRowSelectionInterval(0, 0));
		PzTestGui.click(PzTestGui.button(reg, "izmena"));
		KnjizenjeTroska izmena = PzTestGui.window(KnjizenjeTroska.class);
		// The radio group's selected choice carries the stored category value.
		assertEquals("SA_PRAVOM", ((PzChoice) ((PzRadioGroup<?>) field(izmena, "panelRbs1")).getSelectedValue()).getValue());
		// a changed invoice date is saved as the invoice's date, the posting date stays
		SwingUtilities.invokeAndWait(() -> {
			try {
				((PzField) field(izmena, "dfDatumFakture")).setVal(java.sql.Date.valueOf("2026-12-15"));
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		PzTestGui.click(PzTestGui.button(izmena, "update"));
		PzTestGui.waitFor(() -> !izmena.isShowing(), "the expense saved again");
		// Both dates are checked in one row, so a save that moved the posting date as well would
		// fail this.
		assertEquals(1, count("SELECT count(*) FROM kalkulacija WHERE ozndokumenta = 'R-100' AND datfakture = '2026-12-15' AND datum = '2026-12-16'"));
	}

	@Test
	public void refundToACustomerShowsItsAdvanceByCategoryAndIsBooked() throws Exception {
		// An archived advance received of 300 from komitent 25, in category BEZ_PRAVA (str3), with
		// nothing covered yet.
		PzTestDatabase.execute("INSERT INTO opstidokument (iddok, discriminator, tip, ozndokumenta, datum, sfrkomitent, iznos, iznossaporezom, pokriveno, arhiviran, storno, str3)"
				+ " VALUES (9004, 'UPLATA', 'UPLATA_PRIMLJEN_AVANS', 'AV-9004', current_date, '25', 300, 300, 0, 1, 0, 'BEZ_PRAVA')");
		PzDialogIzradaNaloga nalog = openStatement();
		PzTable stavke = nalog.getTableStavke();
		int before = stavke.getRowCount();
		// Row 5 opens the refund of an advance to a customer.
		enter((PzTable) field(nalog, "tblAkcije"), 5);
		PovracajAvansaKupcu povracaj = PzTestGui.window(PovracajAvansaKupcu.class);
		// setEntity is only queued, so the fields are polled until they show the advance.
		SwingUtilities.invokeLater(() -> povracaj.setEntity(PzEntityManager.find(Komitent.class, "25"), null));
		PzDoubleField bezPrava = (PzDoubleField) field(povracaj, "dblBezPdvBezPrava");
		PzTestGui.waitFor(() -> bezPrava.getBigDecimal().compareTo(new BigDecimal("300")) == 0, "the advance without VAT and without the right");
		assertEquals(0, new BigDecimal("300").compareTo(((PzDoubleField) field(povracaj, "dblRaspolozivAvans")).getBigDecimal()));
		// a closing by the advance without the right lowers that category alone
		PzTestDatabase.execute("INSERT INTO opstidokument (iddok, discriminator, tip, ozndokumenta, datum, sfrkomitent, iznos, iznossaporezom, pokriveno, arhiviran, storno, str3, tipdokumentaupl)"
				+ " VALUES (9005, 'UPLATA', 'ZATVARANJE_AVANSOM_KUPAC', 'ZA-9005', current_date, '25', 100, 100, 0, 1, 0, 'BEZ_PRAVA', 'FAKTURA')");
		// Choosing the komitent again reloads the advance: 300 less the 100 closed gives 200 in
		// BEZ_PRAVA, and the other two categories stay at 0.
		SwingUtilities.invokeLater(() -> povracaj.setEntity(PzEntityManager.find(Komitent.class, "25"), null));
		PzTestGui.waitFor(() -> bezPrava.getBigDecimal().compareTo(new BigDecimal("200")) == 0, "the advance less its closing");
		assertEquals(0, BigDecimal.ZERO.compareTo(((PzDoubleField) field(povracaj, "dblBezPdvSaPravom")).getBigDecimal()));
		assertEquals(0, BigDecimal.ZERO.compareTo(((PzDoubleField) field(povracaj, "dblSaPdv")).getBigDecimal()));
		SwingUtilities.invokeAndWait(() -> {
			try {
				((PzField) field(povracaj, "dblIznosPovracaja")).setVal(new BigDecimal("100"));
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		PzTestGui.click(PzTestGui.button(povracaj, "OK"));
		PzTestGui.waitFor(() -> stavke.getRowCount() == before + 1, "the booked refund");
		// The refund is stored as UPLATA_PRIMLJEN_AVANS_POVRACAJ for 100 for komitent 25.
		assertEquals(1, count("SELECT count(*) FROM opstidokument WHERE tip = 'UPLATA_PRIMLJEN_AVANS_POVRACAJ' AND sfrkomitent = '25' AND iznos = 100"));

		// the row is taken back, as the other jobs of the statement expect it
		SwingUtilities.invokeAndWait(() -> stavke.setRowSelectionInterval(before, before));
		PzTestGui.click(PzTestGui.button(nalog, "Brisanje|(DEL)"));
		JDialog yes = PzTestGui.dialogWithButton(UIManager.getString("OptionPane.yesButtonText"));
		PzTestGui.click(PzTestGui.button(yes, UIManager.getString("OptionPane.yesButtonText")));
		PzTestGui.waitFor(() -> stavke.getRowCount() == before, "the row taken back");
	}

	@Test
	public void nzkServiceShowsTheDocumentsJournalOrder() throws Exception {
		// An archived VAT payment of 300 with mark PDV-12, present as both an opstidokument row
		// and a dokument row with the same id.
		PzTestDatabase.execute("INSERT INTO opstidokument (iddok, discriminator, tip, ozndokumenta, datum, iznos, arhiviran, storno)"
				+ " VALUES (9002, 'UPLATA', 'UPLATA_PDV', 'PDV-12', current_date, 300, 1, 0)",
				"INSERT INTO dokument (iddok, tip, ozndokumenta, arhiviran) VALUES (9002, 'UPLATA_PDV', 'PDV-12', 1)");
		Uplata u = PzEntityManager.find(Uplata.class, 9002);
		// the analytics ask the same service, as the helper their manager hands out
		assertSame(app.getGenericServiceRegistry().getService("NZK_SERVICE"), PzFinansijeManager.getInstance().getHelper());
		PzDialog parent = new PzDialog();
		Map<Object, Object> params = new HashMap<Object, Object>();
		params.put("NZK_DOKUMENT", u);
		params.put("NZK_PARENT_DIALOG", parent);
		SwingUtilities.invokeLater(() -> {
			try {
				// The service runs on the event thread because it opens dialogs; its checked
				// exceptions are rethrown unchecked.
				app.getGenericServiceRegistry().getService("NZK_SERVICE").run(params);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		IzborStampe izbor = PzTestGui.window(IzborStampe.class);
		// The print choice is confirmed, and then the report viewer opens.
		PzTestGui.click(PzTestGui.button(izbor, "OK"));
		PzReportViewer viewer = PzTestGui.window(PzReportViewer.class);
		List<String> texts = PzTestGui.reportTexts(viewer);
		// The order posts to 470 and 241 with the scheme's description filled as PDV PDV-12, and
		// the amount is 300.
		assertTrue(texts.toString(), texts.contains("470") && texts.contains("241") && texts.contains("PDV PDV-12"));
		assertTrue(texts.toString(), texts.contains("300.00"));
		PzTestGui.close(viewer);

		// a document whose type has no scheme has no journal order
		u.setTip("UPLATA_KUPCA");
		try {
			// Compiling a document whose type has no scheme throws, and the message contains nije
			// definisana.
			new PzSingleDokumentCompiler(new PzShemaProvider()).compileDokument(u);
			fail();
		} catch (DokumentCompilerException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("nije definisana"));
		}

		// a scheme with a parent scheme: the totals count the items of both
		PzTestDatabase.execute("INSERT INTO shema (tipdok, podtipdok, tiprj, ptiprj, oznogranak, oznrj, opisknjizenja, zatvori, rbroj)"
						+ " VALUES ('UPLATA_DOBAVLJACU', '', '', '', '', '', 'Dobavljac {oznDokumenta}', 0, 2)",
				"INSERT INTO stavkasheme (idstavka, izraz, nazivkonta, oznkonto, tipdok, podtipdok, tiprj, ptiprj, oznogranak, oznrj, strana, tipanalitike)"
						+ " VALUES (3, 'iznos', 'Tekuci racun', '241', 'UPLATA_DOBAVLJACU', '', '', '', '', '', 1, '')",
				"INSERT INTO shema_nadsheme VALUES ('UPLATA_DOBAVLJACU', '', '', '', '', '', 'UPLATA_PDV', '', '', '', '', '')");
		u.setTip("UPLATA_DOBAVLJACU");
		// UPLATA_DOBAVLJACU has its own item on 241 and takes both UPLATA_PDV items from its
		// parent scheme. That gives three items: a debit of 300 on 470, and a credit of 600 from
		// 241 twice.
		Nzk nalog = new PzSingleDokumentCompiler(new PzShemaProvider()).compileDokument(u);
		assertEquals(3, nalog.getStavkanzks().size());
		assertEquals(0, new BigDecimal("300").compareTo(nalog.getDuguje()));
		assertEquals(0, new BigDecimal("600").compareTo(nalog.getPotrazuje()));
	}

	@Test
	public void customersPaymentRaisesTheInvoicesPaidAmountAndDeletingItsRowLowersItAgain() throws Exception {
		// Invoice 9003 is for 1000 with 100 paid, in both faktura and dokument, and both tables
		// are checked after the booking.
		PzTestDatabase.execute("INSERT INTO faktura (iddok, tip, iznos, uplata, arhiviran, storno) VALUES (9003, 'FAKTURA', 1000, 100, 1, 0)",
				"INSERT INTO dokument (iddok, tip, iznos, uplata, arhiviran) VALUES (9003, 'FAKTURA', 1000, 100, 1)");
		Uplata u = new Uplata();
		u.setIznos(new BigDecimal("400"));
		u.setPoDokumentu(9003);
		u.setTipDokumentaUpl("FAKTURA");
		javax.persistence.EntityManager em = PzEntityManager.getEm();
		try {
			em.getTransaction().begin();
			// The manager runs inside a transaction the test owns and adds the payment's 400: 100
			// + 400 = 500 in both tables.
			new UplataKupcaManager(em.find(Faktura.class, 9003), u).doInTransaction(em);
			em.getTransaction().commit();
			assertEquals(0, new BigDecimal("500").compareTo((BigDecimal) PzTestDatabase.value("SELECT uplata FROM faktura WHERE iddok = 9003")));
			assertEquals(0, new BigDecimal("500").compareTo((BigDecimal) PzTestDatabase.value("SELECT uplata FROM dokument WHERE iddok = 9003")));
			// the booking code of the row (akcije.xml) names the manager that takes it back
			em.getTransaction().begin();
			// Booking code 1 gives the manager that reverses the payment: 500 - 400 = 100.
			ManagerLoader.getManagerBySfr("1").reverse(em, u);
			em.getTransaction().commit();
			assertEquals(0, new BigDecimal("100").compareTo((BigDecimal) PzTestDatabase.value("SELECT uplata FROM faktura WHERE iddok = 9003")));
			// Code 4, the code the first test's VAT payment was stored with, has no manager.
			assertEquals(null, ManagerLoader.getManagerBySfr("4"));
		} finally {
			// The EntityManager is closed even when an assertion fails.
			em.close();
		}
	}
}

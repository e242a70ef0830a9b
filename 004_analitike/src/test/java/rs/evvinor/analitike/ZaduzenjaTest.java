/*
 * End-to-end GUI tests of debit and credit notes, driving the real dialogs through PzTestGui and
 * checking results in the database, in reports and on a local e-invoice server on port 8196. The
 * methods run in name order because they share state: a_ creates and archives a note, and b_
 * relies on finding that archived note and printing it. c_ makes a supplier's credit note against
 * a receipt it inserts and then deletes, and d_ only checks a dialog layout. The server URL
 * property and the EFAKTURA parameter are set before any dialog opens, so sending a note reaches
 * the local server.
 */
package rs.evvinor.analitike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.net.URL;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import efaktura.EFakturaServer;
import rs.evvinor.analitike.gui.knjiznoZaduzenjeRazduzenje.Dodavanje;
import rs.evvinor.analitike.gui.knjiznoZaduzenjeRazduzenje.PzDialogDatum;
import rs.evvinor.analitike.gui.knjiznoZaduzenjeRazduzenje.PzDialogIzbor;
import rs.evvinor.analitike.gui.knjiznoZaduzenjeRazduzenje.PzDialogPregledZaduzenjaOdobrenja;
import rs.evvinor.analitike.gui.knjiznoZaduzenjeRazduzenje.PzDialogSadrzajKnjiznogZaduzenja;
import rs.evvinor.analitike.gui.knjiznoZaduzenjeRazduzenje.PzDialogZaduzenje;
import rs.evvinor.analitike.gui.knjiznoZaduzenjeRazduzenje.PzDialogZaduzenjeOdobrenjeDobavljaci;
import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.entity.Faktura;
import rs.evvinor.reports.PzReportManager.PzReportViewer;
import rs.evvinor.swing.fields.PzDateField;
import rs.evvinor.test.PzTestDatabase;
import rs.evvinor.test.PzTestGui;
import rs.evvinor.util.PzDateUtility;

/**
 * Debit and credit notes to customers: one is made for client 2 on invoice F-102, archived and
 * sent as an e-invoice to the e-invoice server (the stand-in, where client 2 is registered).
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ZaduzenjaTest {

	/**
	 * One server instance is shared by every test in the class and stopped after the last one.
	 */
	private static EFakturaServer server;

	@BeforeClass
	public static void start() throws Exception {
		KomitentiTest.start();
		server = new EFakturaServer();
		server.start(8196);
		// The port in this URL must match the one passed to start above.
		System.setProperty("pz.efaktura.url", "http://127.0.0.1:8196/");
		// Turns e-invoicing on in the test database, so archiving a note also sends it to the
		// server.
		PzTestDatabase.execute("INSERT INTO parameter (name, value) VALUES ('EFAKTURA', 'true')");
	}

	@AfterClass
	public static void stop() throws Exception {
		// Stopped before the shared application, the reverse of the order in start.
		server.stop();
		KomitentiTest.stop();
	}

	@After
	public void close() throws Exception {
		PzTestGui.closeDialogs();
	}

	@Test
	public void a_creditNoteIsArchivedAndSentAsAnEInvoice() throws Exception {
		// registers client 2 with the server
		java.net.HttpURLConnection c = (java.net.HttpURLConnection) new URL("http://127.0.0.1:8196/companies/100000002").openConnection();
		c.setRequestMethod("POST");
		// A bodyless POST to the company path; any status other than 200 fails the test before any
		// dialog opens.
		assertEquals(200, c.getResponseCode());

		// Opens the notes list in ZADUZENJE mode; "dodaj" first shows a choice dialog, confirmed
		// with "U redu", and only then the note editor.
		KomitentiTest.open(PzDialogZaduzenje.class.getName(), "ZADUZENJE");
		PzDialogZaduzenje list = PzTestGui.window(PzDialogZaduzenje.class);
		PzTestGui.click(PzTestGui.button(list, "dodaj"));
		PzTestGui.click(PzTestGui.button(PzTestGui.dialogWithButton("U redu"), "U redu"));
		PzDialogSadrzajKnjiznogZaduzenja note = PzTestGui.window(PzDialogSadrzajKnjiznogZaduzenja.class);
		KomitentiTest.pick(note, "txtSfrKomitenta", "2");
		// The date is set on the event thread, as Swing components expect.
		SwingUtilities.invokeAndWait(() -> KomitentiTest.field(note, "txtDatum", PzDateField.class).setVal(PzDateUtility.getCurrentDate()));
		PzTestGui.click(PzTestGui.button(note, "Snimi dokument"));
		// The add-item button is enabled only once saving succeeds, so its state signals that the
		// note exists.
		PzTestGui.waitFor(() -> KomitentiTest.field(note, "icnDodavanje", AbstractButton.class).isEnabled(), "the saved note");
		// the list of notes in preparation shows it under its client
		javax.swing.JTable rows = KomitentiTest.field(list, "table", javax.swing.JTable.class);
		// Model column 3 holds the client code, and exactly one row means this is the only note in
		// preparation.
		PzTestGui.waitFor(() -> rows.getRowCount() == 1 && "2".equals(rows.getModel().getValueAt(0, 3)), "the note under its client in the list");

		PzTestGui.click(PzTestGui.button(note, "dodaj"));
		Dodavanje item = PzTestGui.window(Dodavanje.class);
		SwingUtilities.invokeAndWait(() -> {
			// setEntity fills the invoice field as if invoice 102 had been chosen from a lookup;
			// the no-tax option and amount 100 give the 100.00 expected later in the report.
			item.setEntity(PzEntityManager.find(Faktura.class, 102), KomitentiTest.field(item, "txtOznFakture", JTextField.class));
			KomitentiTest.field(item, "rbtnBezPoreza", AbstractButton.class).setSelected(true);
			KomitentiTest.field(item, "txtIznos", JTextField.class).setText("100");
		});
		PzTestGui.click(PzTestGui.button(item, "insert"));
		// The item dialog hides itself after a successful insert.
		PzTestGui.waitFor(() -> !item.isShowing(), "the item");
		// reopened in the same run, the note shows its item, and the same invoice is refused when added again
		PzTestGui.close(note);
		// "izmeni" edits the selected row, so row 0 must be selected first.
		SwingUtilities.invokeAndWait(() -> rows.setRowSelectionInterval(0, 0));
		PzTestGui.click(PzTestGui.button(list, "izmeni"));
		PzDialogSadrzajKnjiznogZaduzenja reopened = PzTestGui.window(PzDialogSadrzajKnjiznogZaduzenja.class);
		assertEquals(1, KomitentiTest.field(reopened, "table", javax.swing.JTable.class).getRowCount());
		PzTestGui.click(PzTestGui.button(reopened, "dodaj"));
		Dodavanje again = PzTestGui.window(Dodavanje.class);
		// invokeLater because the focus-lost handler shows a modal message, which would block an
		// invokeAndWait call; every focus listener is fired as if focus had left the field.
		SwingUtilities.invokeLater(() -> {
			JTextField ozn = KomitentiTest.field(again, "txtOznFakture", JTextField.class);
			ozn.setText("F-102");
			for (java.awt.event.FocusListener l : ozn.getFocusListeners()) {
				l.focusLost(new java.awt.event.FocusEvent(ozn, java.awt.event.FocusEvent.FOCUS_LOST));
			}
		});
		javax.swing.JDialog refused = PzTestGui.dialogWithButton("OK");
		// The first child of the message dialog's content pane is its JOptionPane, whose text must
		// be the duplicate-invoice message.
		assertEquals("Faktura je već uneta.", ((javax.swing.JOptionPane) refused.getContentPane().getComponent(0)).getMessage());
		PzTestGui.close(refused);
		PzTestGui.close(again);
		// "Traži" finds the note saved in preparation again, with its item
		PzTestGui.click(PzTestGui.button(list, "trazi"));
		// An empty invokeAndWait returns only after the event queue has handled the search queued
		// by the click.
		SwingUtilities.invokeAndWait(() -> { });
		assertEquals(1, rows.getRowCount());
		// The entity behind the found row still holds its single invoice line, so the search also
		// loads a note's items.
		assertEquals(1, ((rs.evvinor.db.entity.ZaduzenjeOdobrenje) ((rs.evvinor.swing.PzTable) rows).getEntity(0)).getFakturaopstidokuments().size());

		// Archiving from the reopened editor asks for a date first and then shows a report of the
		// archived note.
		PzTestGui.click(PzTestGui.button(reopened, "arhiviraj"));
		PzDialogDatum datum = PzTestGui.window(PzDialogDatum.class);
		SwingUtilities.invokeAndWait(() -> KomitentiTest.field(datum, "txtDate", PzDateField.class).setVal(PzDateUtility.getCurrentDate()));
		PzTestGui.click(PzTestGui.button(datum, "ok"));
		List<String> texts = PzTestGui.reportTexts(PzTestGui.window(PzReportViewer.class));
		// The report must show both the document type and the amount 100.00.
		assertTrue(texts.toString(), texts.contains("KNJIZNO_ZADUZENJE") && texts.contains("100.00"));

		// value() reads the only edokument row, which must carry the number "CN-1".
		assertEquals("CN-1", PzTestDatabase.value("SELECT ozndokumenta FROM edokument"));
		// The server returns the XML it received under that number, and the XML must name invoice
		// F-102 and client 2's tax ID.
		try (InputStream in = new URL("http://127.0.0.1:8196/credit-notes/CN-1").openStream()) {
			String xml = new String(in.readAllBytes(), "UTF-8");
			assertTrue(xml, xml.contains("<InvoiceID>F-102</InvoiceID>") && xml.contains("<TaxID>100000002</TaxID>"));
		}
	}

	@Test
	public void c_suppliersNoteGoesAgainstItsReceipt() throws Exception {
		// Supplier 9 and an archived receipt 901 of 1000 with nothing credited yet are inserted
		// straight into the tables.
		PzTestDatabase.execute("INSERT INTO komitent (sfrkomitent, naziv, obveznikpdv, domacikomitent) VALUES ('9', 'Dobavljac Devet', 1, 1)",
				"INSERT INTO kalkulacija (iddok, tip, podtip, ozndokumenta, sfrkomitent, datum, iznos, stornoiznos, uplata, arhiviran, storno, pdv) "
						+ "VALUES (901, 'KALKULACIJA', 'FAKTURA', 'UF-9', '9', current_date - 5, 1000, 0, 0, 1, 0, 'SA_PRAVOM')");
		KomitentiTest.open(PzDialogZaduzenje.class.getName(), "ODOBRENJE");
		PzDialogZaduzenje list = PzTestGui.window(PzDialogZaduzenje.class);
		PzTestGui.click(PzTestGui.button(list, "dodaj"));
		javax.swing.JDialog choice = PzTestGui.dialogWithButton("U redu");
		// Index 1 in the choice list leads to the supplier note dialog; find walks the component
		// tree because the list is not reachable as a named field.
		SwingUtilities.invokeAndWait(() -> ((javax.swing.JList<?>) find(choice, javax.swing.JList.class)).setSelectedIndex(1));
		PzTestGui.click(PzTestGui.button(choice, "U redu"));
		PzDialogZaduzenjeOdobrenjeDobavljaci note = PzTestGui.window(PzDialogZaduzenjeOdobrenjeDobavljaci.class);
		KomitentiTest.pick(note, "txtSfrKomitenta", "9");
		SwingUtilities.invokeAndWait(() -> {
			note.setEntity(PzEntityManager.find(rs.evvinor.db.entity.Kalkulacija.class, 901), KomitentiTest.field(note, "txtOznDokumenta", JTextField.class));
			KomitentiTest.field(note, "txtIznosSaPDV", JTextField.class).setText("240");
			// its VAT: 40 on a base of 200
			rs.evvinor.db.PzTaksaDokument t = (rs.evvinor.db.PzTaksaDokument) KomitentiTest.field(note, "pzTablePorez", rs.evvinor.swing.custom.PzTablePorez.class).getAllEntities().get(0);
			t.setOsnovica(new java.math.BigDecimal(200));
			t.setIznos(new java.math.BigDecimal(40));
			KomitentiTest.field(note, "pzTablePorez", rs.evvinor.swing.custom.PzTablePorez.class).calculateFields();
		});
		PzTestGui.click(PzTestGui.button(note, "insert"));
		// the credit lowers what is owed on the receipt
		PzTestGui.waitFor(() -> {
			try {
				return new java.math.BigDecimal("240").compareTo((java.math.BigDecimal) PzTestDatabase.value("SELECT stornoiznos FROM kalkulacija WHERE iddok = 901")) == 0;
			} catch (java.sql.SQLException e) {
				throw new IllegalStateException(e);
			}
		}, "the receipt's credited amount");
		// Deletes the receipt so a later run can insert id 901 again.
		PzTestDatabase.execute("DELETE FROM kalkulacija WHERE iddok = 901");
	}

	@Test
	public void d_clientChoiceShowsItsOkAndBackButtons() throws Exception {
		// A one-element array lets the lambda pass the dialog built on the event thread back to
		// the test thread.
		final PzDialogIzbor[] izbor = new PzDialogIzbor[1];
		SwingUtilities.invokeAndWait(() -> izbor[0] = new PzDialogIzbor(new javax.swing.JFrame()));
		java.awt.Component nazad = KomitentiTest.field(izbor[0], "btnNazad", java.awt.Component.class);
		// the panel under the header reaches below its buttons
		assertTrue(nazad.getParent().getHeight() >= nazad.getY() + nazad.getHeight());
		// The dialog owns a frame of its own, so it is disposed here on the event thread.
		SwingUtilities.invokeAndWait(izbor[0]::dispose);
	}

	/**
	 * Depth-first search: each child is tested before its subtree is searched, the first match of
	 * the type is returned, and null is returned when there is none.
	 */
	private static <T extends java.awt.Component> T find(java.awt.Container c, Class<T> type) {
		for (java.awt.Component child : c.getComponents()) {
			if (type.isInstance(child)) {
				return type.cast(child);
			}
			T found = child instanceof java.awt.Container ? find((java.awt.Container) child, type) : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	@Test
	public void b_archivedNoteIsFoundAndPrinted() throws Exception {
		// Depends on a_ having archived a note this year, since the search range runs from the
		// first day of the year to today.
		KomitentiTest.open(PzDialogPregledZaduzenjaOdobrenja.class.getName(), "zaduzenje");
		PzDialogPregledZaduzenjaOdobrenja archive = PzTestGui.window(PzDialogPregledZaduzenjaOdobrenja.class);
		SwingUtilities.invokeAndWait(() -> {
			KomitentiTest.field(archive, "txtPocDat", PzDateField.class).setVal(PzDateUtility.getFirstDayOfCurrentYear());
			KomitentiTest.field(archive, "txtKrajDat", PzDateField.class).setVal(PzDateUtility.getCurrentDate());
		});
		PzTestGui.click(PzTestGui.button(archive, "trazi"));
		javax.swing.JTable table = KomitentiTest.field(archive, "table", javax.swing.JTable.class);
		PzTestGui.waitFor(() -> table.getRowCount() == 1, "the archived note");
		// with the amount of the invoice line it covers
		assertEquals(0, new java.math.BigDecimal("100").compareTo((java.math.BigDecimal) table.getModel().getValueAt(0, 6)));
		PzTestGui.click(PzTestGui.button(archive, "stampa"));
		PzReportViewer list = PzTestGui.window(PzReportViewer.class);
		// The printed list must contain client 2's name.
		assertTrue(PzTestGui.reportTexts(list).toString(), PzTestGui.reportTexts(list).toString().contains("Kupac Doo"));
		PzTestGui.close(list);
		// the note's image lists the invoice it covers
		SwingUtilities.invokeAndWait(() -> table.setRowSelectionInterval(0, 0));
		PzTestGui.click(PzTestGui.button(archive, "slika_dokumenta"));
		List<String> texts = PzTestGui.reportTexts(PzTestGui.window(PzReportViewer.class));
		assertTrue(texts.toString(), texts.contains("F-102"));
	}
}

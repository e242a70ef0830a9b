/*
 * Tests the price-change tools for a unit whose stock holds 100 of A1 at a selling price of 120.
 * They cover hand price changes entered line by line and archived, sets formed and dismantled from
 * their parts, a price list imported from a spreadsheet, a value-only price level, the average
 * purchase price, a list turned into a price-level document by a transformer, and a set's
 * composition. Each test opens a dialog through the base class, fills fields on the event thread,
 * clicks buttons by name and dismisses messages by their labels. It then reads back stock,
 * price-level rows and article card rows.
 */
package rs.evvinor.analitike.artikli;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.util.Arrays;

import java.util.HashMap;

import javax.persistence.EntityManager;
import javax.swing.SwingUtilities;

import org.junit.Test;

import rs.evvinor.analitike.gui.artikli.garniture.PzDialogFormiranjeGarnitura;
import rs.evvinor.analitike.gui.artikli.garniture.PzDialogSastavGarniture;
import rs.evvinor.analitike.gui.artikli.garniture.SastavGarniture.DodavanjeKomponente;
import rs.evvinor.analitike.gui.artikli.garniture.SastavGarniture.OtvaranjeGarniture;
import rs.evvinor.analitike.gui.artikli.garniture.SastavGarniture.SastavGarniture;
import rs.evvinor.analitike.gui.artikli.lagerLista.importListe.UnosPutanje;
import rs.evvinor.analitike.gui.artikli.nivelacije.IzmenaCena;
import rs.evvinor.analitike.gui.artikli.nivelacije.PzDialogIzmenaPrnc;
import rs.evvinor.analitike.gui.artikli.nivelacije.PzDialogUvozCenovnika;
import rs.evvinor.analitike.gui.artikli.nivelacije.PzDialogVrednosnaNivelacija;
import rs.evvinor.analitike.gui.artikli.nivelacije.IzmCena.Dodaj;
import rs.evvinor.analitike.transformation.AnalitikeTransformersCollection;
import rs.evvinor.analitike.transformation.NivelacijaTransformer;
import rs.evvinor.core.transformation.DokumentTransformer;
import rs.evvinor.core.transformation.TransformationExecuter;
import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.PzEntityManagerFactory;
import rs.evvinor.db.entity.Artikal;
import rs.evvinor.db.entity.Lista;
import rs.evvinor.db.entity.Radnajedinica;
import rs.evvinor.db.entity.RadnajedinicaPK;
import rs.evvinor.reports.PzReportManager.PzReportViewer;
import rs.evvinor.swing.fields.PzDateField;
import rs.evvinor.swing.fields.PzDoubleField;
import rs.evvinor.swing.fields.PzNumericOnlyTextField;
import rs.evvinor.swing.fields.PzTextField;
import rs.evvinor.test.PzTestDatabase;
import rs.evvinor.test.PzTestGui;
import rs.evvinor.util.PzDateUtility;

/**
 * Price change: a new selling price of A1, first (by mistake) the old one, which is refused; then
 * archived as a price-level document, and the stock takes the new price.
 */
public class IzmenaCenaTest extends PzArtikliTestBase {

	@Test
	public void archivingSetsTheNewPrice() throws Exception {
		open("rs.evvinor.analitike.gui.artikli.nivelacije.IzmenaCena", null);
		chooseUnit();
		IzmenaCena izmena = PzTestGui.window(IzmenaCena.class);
		// The unos button opens the Dodaj entry window, in which each line is typed.
		PzTestGui.click(PzTestGui.button(izmena, "unos"));
		Dodaj dodaj = PzTestGui.window(Dodaj.class);
		PzTextField sifra = field(dodaj, "pzSifraArtikla");
		PzDoubleField cena = field(dodaj, "dblNovaCena");
		SwingUtilities.invokeAndWait(() -> {
			sifra.setText("A1");
			// Running the field's input verifier does what Swing does when focus leaves the field,
			// so the typed code is checked before the price is set.
			sifra.getInputVerifier().shouldYieldFocus(sifra);
			cena.setVal(120.0);
		});
		PzTestGui.click(PzTestGui.button(dodaj, "insert"));
		// Dismisses the refusal of 120, which equals A1's selling price. The count of 0 shows no
		// line was written.
		click("OK");
		assertEquals(0, number("SELECT count(*) FROM artikalnivelacija"), 0);

		// The same entry window is reused; only the price changes, to 130.
		SwingUtilities.invokeAndWait(() -> cena.setVal(130.0));
		PzTestGui.click(PzTestGui.button(dodaj, "insert"));
		PzTestGui.waitFor(() -> OtpisTest.count("SELECT count(*) FROM artikalnivelacija") == 1, "the line");
		// the status bar: one line, whose value rises by 100 x (130 - 120)
		PzDoubleField razlika = field(izmena, "dblRazlika");
		PzNumericOnlyTextField stavki = field(izmena, "numBrojStavki");
		// The line-count field holds text, hence the compare with "1"; 1000 is the difference the
		// status bar comment derives.
		PzTestGui.waitFor(() -> razlika.getVal() == 1000 && "1".equals(stavki.getVal()), "the line's count and difference");
		Thread.sleep(500);
		// After the pause, any entry window still showing is closed before the document is
		// archived.
		for (Window w : Window.getWindows()) {
			if (w.isShowing() && w instanceof Dodaj) {
				PzTestGui.close(w);
			}
		}
		PzTestGui.click(PzTestGui.button(izmena, "arhiviraj"));
		// Confirms the archive in the question that follows; the button's label includes its
		// shortcut.
		click("Arhiviraj (CTRL+W)");
		// Archiving is checked twice: A1's stock selling price becomes 130, and the document's
		// archived flag becomes 1.
		PzTestGui.waitFor(() -> OtpisTest.count("SELECT prodcena FROM stanje WHERE sfrproizvod = 'A1'") == 130, "the new price");
		PzTestGui.waitFor(() -> OtpisTest.count("SELECT arhiviran FROM nivelacija") == 1, "the archived document");
		// the article card's row: the document's unit, not a reversal, its line's value
		assertEquals(1000, number("SELECT ad.vrednost FROM dokument d JOIN artikaldokument ad ON ad.iddok = d.iddok "
				+ "WHERE d.tip = 'NIVELACIJA' AND d.oznrj = '01' AND d.oznogranak = '1' AND d.storno = 0"), 0);
		// its print: the old and new price of the line, the old and new value of the 100 kg
		java.util.List<String> texts = PzTestGui.reportTexts(report());
		assertTrue(texts.toString(), texts.contains("120.0") && texts.contains("130.0") && texts.contains("12000.00") && texts.contains("13000.00"));
	}

	/** A second line of the document (A2 after A1) takes the number after the first line's. */
	@Test
	public void aSecondLineIsNumberedAfterTheFirst() throws Exception {
		open("rs.evvinor.analitike.gui.artikli.nivelacije.IzmenaCena", null);
		chooseUnit();
		IzmenaCena izmena = PzTestGui.window(IzmenaCena.class);
		// Both articles get a new price of 300 in the same open document.
		String[] sifre = { "A1", "A2" };
		for (int i = 0; i < sifre.length; i++) {
			// The lambdas below need effectively final values, so the loop's index and code are
			// copied into s and lines. The value of lines is the expected count after each pass:
			// 1, then 2.
			String s = sifre[i];
			int lines = i + 1;
			PzTestGui.click(PzTestGui.button(izmena, "unos"));
			Dodaj dodaj = PzTestGui.window(Dodaj.class);
			PzTextField sifra = field(dodaj, "pzSifraArtikla");
			PzDoubleField cena = field(dodaj, "dblNovaCena");
			SwingUtilities.invokeAndWait(() -> {
				sifra.setText(s);
				sifra.getInputVerifier().shouldYieldFocus(sifra);
				cena.setVal(300.0);
			});
			PzTestGui.click(PzTestGui.button(dodaj, "insert"));
			PzTestGui.waitFor(() -> OtpisTest.count("SELECT count(*) FROM artikalnivelacija") == lines, "the line");
			// The entry window is closed after each line, so each pass opens a fresh one with
			// unos.
			Thread.sleep(500);
			for (Window w : Window.getWindows()) {
				if (w.isShowing() && w instanceof Dodaj) {
					PzTestGui.close(w);
				}
			}
		}
		// Two lines with two distinct numbers show that A2's number did not repeat A1's.
		assertEquals(2, number("SELECT count(DISTINCT rbroj) FROM artikalnivelacija"), 0);
	}

	/** Forming 3 sets of A1 (2 x A2 each) prices the set from its parts: a price-level document. */
	@Test
	public void formingASetRevaluesItsStock() throws Exception {
		// Makes A1 a set made of 2 x A2; the finally block removes the composition row again.
		PzTestDatabase.execute("UPDATE artikal SET garnitura = 1 WHERE sfrproizvod = 'A1'",
				"INSERT INTO artikalgarnitura (garnitura, deo, kolicina) VALUES ('A1', 'A2', 2)");
		try {
			// The second argument picks the dialog's mode; the dismantling test opens the same
			// dialog with "demontaza".
			open("rs.evvinor.analitike.gui.artikli.garniture.PzDialogFormiranjeGarnitura", "zapisnik");
			chooseUnit();
			PzDialogFormiranjeGarnitura f = PzTestGui.window(PzDialogFormiranjeGarnitura.class);
			Artikal a1 = PzEntityManager.getEm().find(Artikal.class, "A1");
			PzDoubleField kolicina = field(f, "dfKolicina");
			SwingUtilities.invokeAndWait(() -> {
				// Chooses A1 as the set on the event thread, as the article chooser would, and
				// asks for 3 sets.
				f.setEntity(a1, null);
				kolicina.setVal(3.0);
			});
			PzTestGui.click(PzTestGui.button(f, "potvrdi"));
			// the set's record and then its price-level document are printed
			PzTestGui.waitFor(() -> Arrays.stream(Window.getWindows()).filter(w -> w.isShowing() && w instanceof PzReportViewer).count() == 2, "both reports");
			assertEquals(1, number("SELECT count(*) FROM nivelacija WHERE arhiviran = 1"), 0);
			// Stock moves by the sets formed: A1 goes from 100 to 103, and A2 from 50 to 44, since
			// 3 sets take 2 x 3 = 6 of A2.
			assertEquals(103, number("SELECT kolicina FROM stanje WHERE sfrproizvod = 'A1'"), 0);
			// The set's stock is repriced at 300 by the archived price-level document counted
			// above.
			assertEquals(300, number("SELECT prodcena FROM stanje WHERE sfrproizvod = 'A1'"), 0);
			assertEquals(44, number("SELECT kolicina FROM stanje WHERE sfrproizvod = 'A2'"), 0);
			// the parts' outflow counts every set (2 x 3), and the set's line follows its part's (1, 2)
			assertEquals(6, number("SELECT kumizlaza FROM stanje WHERE sfrproizvod = 'A2'"), 0);
			assertEquals(2, number("SELECT a.rbroj FROM artikalopstidokument a JOIN opstidokument o ON o.iddok = a.iddok "
					+ "WHERE o.tip = 'GARNITURA' AND a.sfrproizvod = 'A1'"), 0);
			// the article cards' rows: the set in, its parts out, and the set's new price
			assertEquals("A1 U 3, A1 L 100, A2 I 6", PzTestDatabase.value("SELECT string_agg(ad.sfrproizvod || ' ' || ad.vrsta || ' ' "
					+ "|| ad.kolicina, ', ' ORDER BY ad.vrsta DESC) FROM dokument d JOIN artikaldokument ad ON ad.iddok = d.iddok "
					+ "WHERE d.oznrj = '01' AND d.storno = 0"));
		} finally {
			// Runs even on failure, so the composition row does not remain after the test.
			PzTestDatabase.execute("DELETE FROM artikalgarnitura");
		}
	}

	/** Dismantling 3 sets of A1 (2 x A2 each) in a unit kept at selling prices returns the parts to stock. */
	@Test
	public void dismantlingASetReturnsItsParts() throws Exception {
		PzTestDatabase.execute("UPDATE artikal SET garnitura = 1 WHERE sfrproizvod = 'A1'",
				"INSERT INTO artikalgarnitura (garnitura, deo, kolicina) VALUES ('A1', 'A2', 2)");
		try {
			open("rs.evvinor.analitike.gui.artikli.garniture.PzDialogFormiranjeGarnitura", "demontaza");
			chooseUnit();
			PzDialogFormiranjeGarnitura f = PzTestGui.window(PzDialogFormiranjeGarnitura.class);
			// In this mode the quantity field's label reads Količina.
			assertEquals("Količina", ((javax.swing.JLabel) field(f, "lblKolicina")).getText());
			Artikal a1 = PzEntityManager.getEm().find(Artikal.class, "A1");
			PzDoubleField kolicina = field(f, "dfKolicina");
			SwingUtilities.invokeAndWait(() -> {
				f.setEntity(a1, null);
				kolicina.setVal(3.0);
			});
			PzTestGui.click(PzTestGui.button(f, "potvrdi"));
			// A dismantling is stored as a GARNITURA general document with storno 1.
			PzTestGui.waitFor(() -> OtpisTest.count("SELECT count(*) FROM opstidokument WHERE tip = 'GARNITURA' AND storno = 1") == 1, "the dismantling record");
			// The reverse of forming: A1 goes from 100 down to 97, and A2 from 50 up to 56, as 3
			// sets give back 2 x 3 = 6.
			assertEquals(97, number("SELECT kolicina FROM stanje WHERE sfrproizvod = 'A1'"), 0);
			assertEquals(56, number("SELECT kolicina FROM stanje WHERE sfrproizvod = 'A2'"), 0);
			assertEquals("A1 U 3, A2 I 6", PzTestDatabase.value("SELECT string_agg(ad.sfrproizvod || ' ' || ad.vrsta || ' ' "
					+ "|| ad.kolicina, ', ' ORDER BY ad.vrsta DESC) FROM dokument d JOIN artikaldokument ad ON ad.iddok = d.iddok "
					+ "WHERE d.tip = 'GARNITURA' AND d.oznrj = '01' AND d.storno = 1"));
		} finally {
			PzTestDatabase.execute("DELETE FROM artikalgarnitura");
		}
	}

	/** A price list from an .xls file (code in A, price in B, from row 2) sets the selling prices. */
	@Test
	public void importedPriceListSetsThePrices() throws Exception {
		// Builds a one-sheet workbook with jxl, whose cells are addressed column first and counted
		// from 0. The header is in the first cell, then code A1 in column A and 135 in column B of
		// row 2. This matches the columns A and B and start row 2 typed below.
		java.io.File file = java.io.File.createTempFile("cenovnik", ".xls");
		jxl.write.WritableWorkbook wb = jxl.Workbook.createWorkbook(file);
		jxl.write.WritableSheet sheet = wb.createSheet("Cene", 0);
		sheet.addCell(new jxl.write.Label(0, 0, "Sifra"));
		sheet.addCell(new jxl.write.Label(0, 1, "A1"));
		sheet.addCell(new jxl.write.Number(1, 1, 135));
		wb.write();
		wb.close();
		open("rs.evvinor.analitike.gui.artikli.nivelacije.PzDialogUvozCenovnika", null);
		chooseUnit();
		// The path is asked for first, in UnosPutanje; its dalje button leads on to the import
		// dialog.
		UnosPutanje putanja = PzTestGui.window(UnosPutanje.class);
		PzTextField path = field(putanja, "tfPutanja");
		SwingUtilities.invokeAndWait(() -> path.setText(file.getPath()));
		PzTestGui.click(PzTestGui.button(putanja, "dalje"));
		PzDialogUvozCenovnika uvoz = PzTestGui.window(PzDialogUvozCenovnika.class);
		PzTextField sifra = field(uvoz, "tfSifra");
		PzTextField cena = field(uvoz, "tfCena");
		PzTextField od = field(uvoz, "tfOd");
		SwingUtilities.invokeAndWait(() -> {
			// Each column letter goes through its field's input verifier, as on leaving the field,
			// before the import is confirmed.
			sifra.setText("A");
			sifra.getInputVerifier().shouldYieldFocus(sifra);
			cena.setText("B");
			cena.getInputVerifier().shouldYieldFocus(cena);
			od.setText("2");
		});
		PzTestGui.click(PzTestGui.button(uvoz, "potvrdi"));
		PzTestGui.waitFor(() -> OtpisTest.count("SELECT prodcena FROM stanje WHERE sfrproizvod = 'A1'") == 135, "the imported price");
		assertEquals(1, number("SELECT arhiviran FROM nivelacija"), 0);
		// A1's price-level card row holds 100 x (135 - 120) = 1500.
		assertEquals(1500, number("SELECT ad.vrednost FROM dokument d JOIN artikaldokument ad ON ad.iddok = d.iddok "
				+ "WHERE d.oznrj = '01' AND d.storno = 0 AND ad.vrsta = 'L' AND ad.cena = 135"), 0);
		file.delete();
	}

	/** A value price-level document: a difference of 0 is refused, one of 500 is archived. */
	@Test
	public void valueDocumentIsArchived() throws Exception {
		open("rs.evvinor.analitike.gui.artikli.nivelacije.PzDialogVrednosnaNivelacija", null);
		chooseUnit();
		PzDialogVrednosnaNivelacija dialog = PzTestGui.window(PzDialogVrednosnaNivelacija.class);
		PzDoubleField razlika = field(dialog, "dblRazlika");
		PzDateField datum = field(dialog, "datum");
		// Only the date is filled first, leaving the difference at 0, which the click below is
		// refused for.
		SwingUtilities.invokeAndWait(() -> datum.setVal(PzDateUtility.getCurrentDate()));
		PzTestGui.click(PzTestGui.button(dialog, "Unos"));
		// Dismisses the refusal; the count shows that no document was written.
		click("OK");
		assertEquals(0, number("SELECT count(*) FROM nivelacija"), 0);
		SwingUtilities.invokeAndWait(() -> razlika.setVal(500.0));
		PzTestGui.click(PzTestGui.button(dialog, "Unos"));
		// Dismisses the message that follows the entry of 500.
		click("OK");
		// The archived value document is told apart by its subtype and carries the 500 as its new
		// value.
		assertEquals(500, number("SELECT novavrednost FROM nivelacija WHERE arhiviran = 1 AND podtip = 'NIVELACIJA_VREDNOSNA'"), 0);
	}

	/** Average purchase price: refused for an article on stock in a wholesale unit, set for one with none. */
	@Test
	public void averagePurchasePriceIsSet() throws Exception {
		// A3's stock is emptied, so it is the article with none; A1 keeps its stock and is
		// refused.
		PzTestDatabase.execute("UPDATE stanje SET kolicina = 0 WHERE sfrproizvod = 'A3'");
		open("rs.evvinor.analitike.gui.artikli.nivelacije.PzDialogIzmenaPrnc", null);
		chooseUnit();
		PzDialogIzmenaPrnc dialog = PzTestGui.window(PzDialogIzmenaPrnc.class);
		PzTextField sifra = field(dialog, "tfSifra");
		PzDoubleField prnc = field(dialog, "dfPrnc");
		// invokeLater is used, not invokeAndWait, because the refusal for A1 is answered by the OK
		// click on the test thread. A modal message shown inside the runnable blocks it until that
		// click, so waiting for the runnable would never end.
		SwingUtilities.invokeLater(() -> {
			sifra.setText("A1");
			sifra.getInputVerifier().shouldYieldFocus(sifra);
		});
		click("OK");
		SwingUtilities.invokeAndWait(() -> {
			sifra.setText("A3");
			sifra.getInputVerifier().shouldYieldFocus(sifra);
			prnc.setVal(200.0);
		});
		PzTestGui.click(PzTestGui.button(dialog, "potvrdi"));
		// A3's average purchase price becomes 200, while A1's stays at 80.
		PzTestGui.waitFor(() -> OtpisTest.count("SELECT prosnabcena FROM stanje WHERE sfrproizvod = 'A3'") == 200, "the new price");
		assertEquals(80, number("SELECT prosnabcena FROM stanje WHERE sfrproizvod = 'A1'"), 0);
	}

	/** A price list becomes a price-level document in preparation: the stock's prices raised by 10 %. */
	@Test
	public void aListBecomesAPriceLevelDocument() throws Exception {
		PzTestDatabase.execute("INSERT INTO lista (idlista, tip, datum) VALUES (91, 'CENOVNIK', current_date)",
				"INSERT INTO artikallista (idlista, rbroj, sfrproizvod, naziv) VALUES (91, 1, 'A1', 'Brasno'), (91, 2, 'A3', 'Ulje')");
		// the collection that 007's collector is handed
		DokumentTransformer t = new AnalitikeTransformersCollection().getTransformers().get(0);
		EntityManager em = PzEntityManagerFactory.getInstance().createEm();
		try {
			HashMap<String, Object> parameters = new HashMap<String, Object>();
			// 110.0 is a percent of the old price: A1 at 120 becomes 132, and A3 at 240 becomes
			// 264.
			parameters.put(NivelacijaTransformer.PARAMETER_PROCENAT, 110.0);
			parameters.put(NivelacijaTransformer.PARAMETER_RJ, em.find(Radnajedinica.class, new RadnajedinicaPK("1", "01")));
			// The transformation runs inside this entity manager's transaction, which is committed
			// before the assertions read the tables.
			em.getTransaction().begin();
			TransformationExecuter.execute(t, em.find(Lista.class, 91), em, parameters);
			em.getTransaction().commit();
			assertEquals(132, number("SELECT cenanova FROM artikalnivelacija WHERE sfrproizvod = 'A1'"), 0);
			assertEquals(264, number("SELECT cenanova FROM artikalnivelacija WHERE sfrproizvod = 'A3'"), 0);
			// in preparation, where the price change finds it
			assertEquals(0, number("SELECT arhiviran FROM nivelacija"), 0);
		} finally {
			// Closes the entity manager and clears antaksa and the list tables, even when an
			// assertion fails.
			em.close();
			PzTestDatabase.execute("DELETE FROM antaksa", "DELETE FROM artikallista", "DELETE FROM lista");
		}
	}

	/** A set's composition: A1 opened as a set, A2 added twice over (A1 itself refused as its part). */
	@Test
	public void aSetIsComposed() throws Exception {
		try {
			open("rs.evvinor.analitike.gui.artikli.garniture.PzDialogSastavGarniture", null);
			PzDialogSastavGarniture sastav = PzTestGui.window(PzDialogSastavGarniture.class);
			// Dodavanje opens OtvaranjeGarniture, where A1 is chosen and confirmed as a set; its
			// garnitura flag then becomes 1.
			PzTestGui.click(PzTestGui.button(sastav, "dodavanje"));
			OtvaranjeGarniture otvaranje = PzTestGui.window(OtvaranjeGarniture.class);
			SwingUtilities.invokeAndWait(() -> otvaranje.setEntity(PzEntityManager.getEm().find(Artikal.class, "A1"), null));
			PzTestGui.click(PzTestGui.button(otvaranje, "potvrdi"));
			PzTestGui.waitFor(() -> OtpisTest.count("SELECT garnitura FROM artikal WHERE sfrproizvod = 'A1'") == 1, "the set");
			javax.swing.JTable garniture = field(sastav, "tabelaGarnitura");
			PzTestGui.waitFor(() -> garniture.getRowCount() == 1, "the set listed");
			// Selects the listed set, so that ulaz opens its parts in SastavGarniture.
			SwingUtilities.invokeAndWait(() -> garniture.setRowSelectionInterval(0, 0));
			PzTestGui.click(PzTestGui.button(sastav, "ulaz"));
			SastavGarniture delovi = PzTestGui.window(SastavGarniture.class);
			PzTestGui.click(PzTestGui.button(delovi, "dodavanje"));
			DodavanjeKomponente komponenta = PzTestGui.window(DodavanjeKomponente.class);
			PzDoubleField kolicina = field(komponenta, "tfKolicina");
			SwingUtilities.invokeAndWait(() -> {
				// A1 is offered as a part of itself with 2 as the quantity; the OK click below
				// dismisses the refusal.
				komponenta.setEntity(PzEntityManager.getEm().find(Artikal.class, "A1"), null);
				kolicina.setVal(2.0);
			});
			PzTestGui.click(PzTestGui.button(komponenta, "potvrdi"));
			click("OK");
			// Only the article changes here; the quantity field still holds 2, which the stored
			// part A2 takes.
			SwingUtilities.invokeAndWait(() -> komponenta.setEntity(PzEntityManager.getEm().find(Artikal.class, "A2"), null));
			PzTestGui.click(PzTestGui.button(komponenta, "potvrdi"));
			PzTestGui.waitFor(() -> OtpisTest.count("SELECT count(*) FROM artikalgarnitura") == 1, "the part");
			assertEquals(2, number("SELECT kolicina FROM artikalgarnitura WHERE garnitura = 'A1' AND deo = 'A2'"), 0);
		} finally {
			PzTestDatabase.execute("DELETE FROM artikalgarnitura");
		}
	}
}

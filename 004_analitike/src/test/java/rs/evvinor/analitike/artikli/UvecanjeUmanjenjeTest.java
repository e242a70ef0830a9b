package rs.evvinor.analitike.artikli;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Window;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.junit.Test;

import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzTable;
import rs.evvinor.swing.fields.PzDoubleField;
import rs.evvinor.swing.fields.PzTextField;
import rs.evvinor.test.PzTestDatabase;
import rs.evvinor.test.PzTestGui;

/**
 * Stock increase and decrease: a record with one article, archived; the stock moves by its
 * quantity, and the article's card lists it (a decrease as a negative input, as its archive books it).
 */
public class UvecanjeUmanjenjeTest extends PzArtikliTestBase {

	private static final String PKG = "rs.evvinor.analitike.gui.artikli.uvecanje_umanjenje.";

	@Test
	public void increaseRaisesTheStock() throws Exception {
		record("PzDialogDokumentiUvecanje", "insert_uvecanje", "PzDialogUvecanje", "uvecanje.Dodavanje");
		assertTrue(PzTestGui.reportTexts(report()).contains("Zapisnik o uvećanju zaliha"));
		assertEquals(53, number("SELECT kolicina FROM stanje WHERE sfrproizvod = 'A2'"), 0.001);
		assertEquals(1, number("SELECT arhiviran FROM opstidokument WHERE tip = 'UVECANJE_LAGERA'"), 0);
		assertEquals("[3.0 0.0 53.0]", cardRows("A2"));
	}

	@Test
	public void decreaseLowersTheStock() throws Exception {
		record("PzDialogDokumentiUmanjenje", "insert_umanjenje", "PzDialogUmanjenje", "umanjenje.Dodavanje");
		assertTrue(PzTestGui.reportTexts(report()).contains("Zapisnik o umanjenju zaliha"));
		assertEquals(47, number("SELECT kolicina FROM stanje WHERE sfrproizvod = 'A2'"), 0.001);
		assertEquals(1, number("SELECT arhiviran FROM opstidokument WHERE tip = 'UMANJENJE_LAGERA'"), 0);
		assertEquals("[-3.0 0.0 47.0]", cardRows("A2"));
	}

	/** A line of 3 kg changed to 5 kg: the record's total is 5 × 150, the old line's amount taken out. */
	@Test
	public void editingAnIncreaseLineReplacesItsAmount() throws Exception {
		PzDialog zapisnik = line("PzDialogDokumentiUvecanje", "insert_uvecanje", "PzDialogUvecanje", "uvecanje.Dodavanje");
		assertEquals(450, number("SELECT iznosbezporeza FROM opstidokument WHERE tip = 'UVECANJE_LAGERA'"), 0.001);
		PzTable table = field(zapisnik, "table");
		SwingUtilities.invokeAndWait(() -> table.setRowSelectionInterval(0, 0));
		PzTestGui.click(PzTestGui.button(zapisnik, "Izmena"));
		PzDialog izmena = PzTestGui.window(rs.evvinor.analitike.gui.artikli.uvecanje_umanjenje.uvecanje.Dodavanje.class);
		PzDoubleField kolicina = field(izmena, "dfKolicina");
		SwingUtilities.invokeAndWait(() -> kolicina.setVal(5.0));
		PzTestGui.click(PzTestGui.button(izmena, "update"));
		PzTestGui.waitFor(() -> !izmena.isShowing(), "the edit to close");
		assertEquals(5, number("SELECT kolicina FROM artikalopstidokument WHERE sfrproizvod = 'A2'"), 0.001);
		assertEquals(750, number("SELECT iznosbezporeza FROM opstidokument WHERE tip = 'UVECANJE_LAGERA'"), 0.001);
	}

	@Test
	public void editingWithNoIncreaseSelectedOpensNothing() throws Exception {
		editWithNoneSelected("PzDialogDokumentiUvecanje", "UVECANJE_LAGERA", "update_uvecanje");
	}

	@Test
	public void editingWithNoDecreaseSelectedOpensNothing() throws Exception {
		editWithNoneSelected("PzDialogDokumentiUmanjenje", "UMANJENJE_LAGERA", "update_umanjenje");
	}

	/** Edit in a list of one record, none selected: no dialog but the list shows. */
	private void editWithNoneSelected(String list, String tip, String update) throws Exception {
		PzTestDatabase.execute("INSERT INTO opstidokument (iddok, tip, discriminator, oznrj, oznogranak, arhiviran, storno, datum, proknjizen, usernamepoc, usernamekraj) "
				+ "VALUES (81, '" + tip + "', 'OPSTI', '01', '1', 0, 0, current_date, 0, 'admin', 'admin')");
		open(PKG + list, "Opstidokument");
		click(update);
		// by now the click has run, or the dialog it opened (or an error) is showing
		SwingUtilities.invokeAndWait(() -> { });
		for (Window w : Window.getWindows()) {
			assertFalse(w.isShowing() && w instanceof JDialog && !w.getClass().getSimpleName().equals(list));
		}
	}

	/** A new record of 3 kg of A2 at its stock price, archived. */
	private void record(String list, String insert, String dialog, String form) throws Exception {
		PzDialog zapisnik = line(list, insert, dialog, form);
		PzTestGui.click(PzTestGui.button(zapisnik, "Arhiviranje"));
		click("arhiva");
	}

	/** A new record with a line of 3 kg of A2 at its stock price; its dialog. */
	@SuppressWarnings("unchecked")
	private PzDialog line(String list, String insert, String dialog, String form) throws Exception {
		open(PKG + list, "Opstidokument");
		click(insert);
		chooseUnit();
		PzDialog zapisnik = PzTestGui.window((Class<PzDialog>) Class.forName(PKG + dialog));
		PzTestGui.click(PzTestGui.button(zapisnik, "Dodavanje"));
		Class<PzDialog> formClass = (Class<PzDialog>) Class.forName(PKG + form);
		PzDialog dodavanje = PzTestGui.window(formClass);
		PzTextField sifra = field(dodavanje, "tfSifraArtikla");
		PzDoubleField kolicina = field(dodavanje, "dfKolicina");
		SwingUtilities.invokeAndWait(() -> {
			sifra.setText("A2");
			sifra.getInputVerifier().shouldYieldFocus(sifra);
			kolicina.setVal(3.0);
		});
		PzTestGui.click(PzTestGui.button(dodavanje, "insert"));
		PzTestGui.waitFor(() -> OtpisTest.count("SELECT count(*) FROM artikalopstidokument WHERE sfrproizvod = 'A2'") == 1, "the line");
		Thread.sleep(500);
		for (Window w : Window.getWindows()) {
			if (w.isShowing() && formClass.isInstance(w)) {
				PzTestGui.close(w);
			}
		}
		return zapisnik;
	}
}

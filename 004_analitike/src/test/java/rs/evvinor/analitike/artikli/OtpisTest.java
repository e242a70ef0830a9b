package rs.evvinor.analitike.artikli;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Window;

import javax.persistence.EntityManager;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.junit.Test;

import rs.evvinor.analitike.gui.artikli.otpis.Dodavanje;
import rs.evvinor.analitike.gui.artikli.otpis.PzDialogDokumenti;
import rs.evvinor.analitike.gui.artikli.otpis.PzDialogOtpis;
import rs.evvinor.db.PzDokumentManager;
import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.entity.Opstidokument;
import rs.evvinor.swing.PzTable;
import rs.evvinor.swing.fields.PzDoubleField;
import rs.evvinor.swing.fields.PzTextField;
import rs.evvinor.test.PzTestDatabase;
import rs.evvinor.test.PzTestGui;

/**
 * Write-off: a new write-off with one article, archived; the stock is lowered by its quantity, and
 * the article's card lists it out, once however often the write-off is archived.
 */
public class OtpisTest extends PzArtikliTestBase {

	@Test
	public void archivingLowersTheStock() throws Exception {
		PzTestDatabase.execute("UPDATE stanje SET stalaza = 'S1', nivo = 'N2', paleta = 'P3' WHERE sfrproizvod = 'A2'");
		PzDialogOtpis otpis = newWriteOff();
		Dodavanje dodavanje = PzTestGui.window(Dodavanje.class);
		// the stock panel shows the article's tax group
		assertEquals("T1", ((PzTextField) field(dodavanje, "tfTG")).getVal());
		PzTestGui.click(PzTestGui.button(dodavanje, "insert"));
		PzTestGui.waitFor(() -> count("SELECT count(*) FROM artikalopstidokument WHERE sfrproizvod = 'A2'") == 1, "the line");
		// the line's location is the article's shelf, level and pallet
		assertEquals("S1N2P3", PzTestDatabase.value("SELECT lokacija FROM artikalopstidokument WHERE sfrproizvod = 'A2'"));
		Thread.sleep(500);
		for (Window w : Window.getWindows()) {
			if (w.isShowing() && w instanceof Dodavanje) {
				PzTestGui.close(w);
			}
		}

		PzTestGui.click(PzTestGui.button(otpis, "Arhiviranje"));
		click("arhiva");
		// the head's amount with tax and the line's price with tax (4 kg at 150 and 20 %)
		java.util.List<String> texts = PzTestGui.reportTexts(report());
		assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("Otpis", "720.00", "180.00")));
		assertEquals(46, number("SELECT kolicina FROM stanje WHERE sfrproizvod = 'A2'"), 0.001);
		assertEquals(1, number("SELECT arhiviran FROM opstidokument WHERE tip = 'OTPIS'"), 0);
		// 4 kg at 150
		assertEquals(600, number("SELECT iznosbezporeza FROM opstidokument WHERE tip = 'OTPIS'"), 0.001);
		assertEquals("[0.0 4.0 46.0]", cardRows("A2"));

		EntityManager em = PzEntityManager.getEm();
		Opstidokument archived = em.find(Opstidokument.class, (int) number("SELECT iddok FROM opstidokument WHERE tip = 'OTPIS'"));
		PzDokumentManager.getInstance().arhivirajDokument(archived, true, null);
		em.close();
		assertEquals(1, number("SELECT count(*) FROM artikaldokument"), 0);
	}

	/** A line of 4 kg changed to 5 kg: the write-off's total is 5 × 150, the old line's amount taken out. */
	@Test
	public void editingALineReplacesItsAmount() throws Exception {
		PzDialogOtpis otpis = newWriteOff();
		Dodavanje dodavanje = PzTestGui.window(Dodavanje.class);
		PzTestGui.click(PzTestGui.button(dodavanje, "insert"));
		PzTestGui.waitFor(() -> count("SELECT count(*) FROM artikalopstidokument WHERE sfrproizvod = 'A2'") == 1, "the line");
		Thread.sleep(500);
		PzTestGui.close(dodavanje);
		PzTable table = field(otpis, "table");
		SwingUtilities.invokeAndWait(() -> table.setRowSelectionInterval(0, 0));
		PzTestGui.click(PzTestGui.button(otpis, "Izmena"));
		Dodavanje izmena = PzTestGui.window(Dodavanje.class);
		PzDoubleField novaKolicina = field(izmena, "dfKolicina");
		SwingUtilities.invokeAndWait(() -> novaKolicina.setVal(5.0));
		PzTestGui.click(PzTestGui.button(izmena, "update"));
		PzTestGui.waitFor(() -> !izmena.isShowing(), "the edit to close");
		assertEquals(750, number("SELECT iznosbezporeza FROM opstidokument WHERE tip = 'OTPIS'"), 0.001);
	}

	@Test
	public void editingWithNoWriteOffSelectedOpensNothing() throws Exception {
		open("rs.evvinor.analitike.gui.artikli.otpis.PzDialogDokumenti", "Opstidokument");
		click("update_otpis");
		// by now the click has run, or the dialog it opened (or an error) is showing
		SwingUtilities.invokeAndWait(() -> { });
		for (Window w : Window.getWindows()) {
			assertFalse(w.isShowing() && w instanceof JDialog && !(w instanceof PzDialogDokumenti));
		}
	}

	/** A new write-off in unit 01, its line form filled with 4 kg of A2. */
	private PzDialogOtpis newWriteOff() throws Exception {
		open("rs.evvinor.analitike.gui.artikli.otpis.PzDialogDokumenti", "Opstidokument");
		click("insert_otpis");
		chooseUnit();
		PzDialogOtpis otpis = PzTestGui.window(PzDialogOtpis.class);
		PzTestGui.click(PzTestGui.button(otpis, "Dodavanje"));
		Dodavanje dodavanje = PzTestGui.window(Dodavanje.class);
		PzTextField sifra = field(dodavanje, "tfSifraArtikla");
		PzDoubleField kolicina = field(dodavanje, "dfKolicina");
		SwingUtilities.invokeAndWait(() -> {
			sifra.setText("A2");
			sifra.getInputVerifier().shouldYieldFocus(sifra);
			kolicina.setVal(4.0);
		});
		return otpis;
	}

	static double count(String sql) {
		try {
			return number(sql);
		} catch (Exception e) {
			return -1;
		}
	}
}

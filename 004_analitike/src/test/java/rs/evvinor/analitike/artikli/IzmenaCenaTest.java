package rs.evvinor.analitike.artikli;

import static org.junit.Assert.assertEquals;

import java.awt.Window;

import javax.swing.SwingUtilities;

import org.junit.Test;

import rs.evvinor.analitike.gui.artikli.nivelacije.IzmenaCena;
import rs.evvinor.analitike.gui.artikli.nivelacije.IzmCena.Dodaj;
import rs.evvinor.swing.fields.PzDoubleField;
import rs.evvinor.swing.fields.PzTextField;
import rs.evvinor.test.PzTestGui;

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
		PzTestGui.click(PzTestGui.button(izmena, "unos"));
		Dodaj dodaj = PzTestGui.window(Dodaj.class);
		PzTextField sifra = field(dodaj, "pzSifraArtikla");
		PzDoubleField cena = field(dodaj, "dblNovaCena");
		SwingUtilities.invokeAndWait(() -> {
			sifra.setText("A1");
			sifra.getInputVerifier().shouldYieldFocus(sifra);
			cena.setVal(120.0);
		});
		PzTestGui.click(PzTestGui.button(dodaj, "insert"));
		click("OK");
		assertEquals(0, number("SELECT count(*) FROM artikalnivelacija"), 0);

		SwingUtilities.invokeAndWait(() -> cena.setVal(130.0));
		PzTestGui.click(PzTestGui.button(dodaj, "insert"));
		PzTestGui.waitFor(() -> OtpisTest.count("SELECT count(*) FROM artikalnivelacija") == 1, "the line");
		Thread.sleep(500);
		for (Window w : Window.getWindows()) {
			if (w.isShowing() && w instanceof Dodaj) {
				PzTestGui.close(w);
			}
		}
		PzTestGui.click(PzTestGui.button(izmena, "arhiviraj"));
		click("Arhiviraj (CTRL+W)");
		PzTestGui.waitFor(() -> OtpisTest.count("SELECT prodcena FROM stanje WHERE sfrproizvod = 'A1'") == 130, "the new price");
		PzTestGui.waitFor(() -> OtpisTest.count("SELECT arhiviran FROM nivelacija") == 1, "the archived document");
	}
}

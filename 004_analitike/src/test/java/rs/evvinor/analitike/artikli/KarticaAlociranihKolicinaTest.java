/*
 * Checks that A1's allocated-quantity card lists the invoice in preparation that holds it. The
 * invoice tables are emptied and refilled with one such invoice, then the card is opened for the
 * unit and the article code is typed and verified. The printed report is then searched for the
 * invoice's mark, quantity and value.
 */
package rs.evvinor.analitike.artikli;

import static org.junit.Assert.assertTrue;

import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.Test;

import rs.evvinor.analitike.gui.artikli.karticaAlociranihKolicina.KarticaAlociranihKolicina;
import rs.evvinor.swing.fields.PzTextField;
import rs.evvinor.test.PzTestDatabase;
import rs.evvinor.test.PzTestGui;

/**
 * Allocated-quantity card: the invoice in preparation that holds 3 kg of A1 is listed and printed.
 */
public class KarticaAlociranihKolicinaTest extends PzArtikliTestBase {

	@Test
	public void printsTheDocumentsThatHoldTheArticle() throws Exception {
		// Invoice F-80 is left in preparation, with arhiviran 0, holding 3 of A1 at 120.
		PzTestDatabase.execute("DELETE FROM artikalfaktura", "DELETE FROM faktura",
				"INSERT INTO faktura (iddok, tip, ozndokumenta, datum, sfrkomitent, oznrj, oznogranak, arhiviran, storno, usernamekraj) "
						+ "VALUES (80, 'FAKTURA', 'F-80', current_date, '1', '01', '1', 0, 0, 'admin')",
				"INSERT INTO artikalfaktura (iddok, sfrproizvod, rbroj, kolicina, cena, naziv) VALUES (80, 'A1', 1, 3, 120, 'Brasno')");
		open("rs.evvinor.analitike.gui.artikli.karticaAlociranihKolicina.KarticaAlociranihKolicina", null);
		chooseUnit();
		KarticaAlociranihKolicina kartica = PzTestGui.window(KarticaAlociranihKolicina.class);
		PzTextField sifra = field2(kartica, "pztxtArtikal");
		// The code is posted without waiting for it, then given a second to run before OK asks for
		// the card.
		SwingUtilities.invokeLater(() -> {
			sifra.setText("A1");
			sifra.getInputVerifier().shouldYieldFocus(sifra);
		});
		Thread.sleep(1000);
		PzTestGui.click(PzTestGui.button(kartica, "OK"));
		List<String> texts = PzTestGui.reportTexts(report());
		// its quantity and value (3 x 120)
		assertTrue(texts.toString(), texts.contains("F-80") && texts.contains("3.0") && texts.contains("360.0"));
	}

	/** A field of the article chooser the card is made of. */
	private static PzTextField field2(Object dialog, String name) throws Exception {
		// getDeclaredField sees only the named class's own fields, so the lookup is made on the
		// superclass, where the field is declared. setAccessible lets a non-public field be read,
		// and a missing name throws NoSuchFieldException.
		java.lang.reflect.Field f = dialog.getClass().getSuperclass().getDeclaredField(name);
		f.setAccessible(true);
		return (PzTextField) f.get(dialog);
	}
}

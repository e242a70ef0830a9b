/*
 * Checks the retail price calculation dialog. It recreates shop unit 02 with A1 in stock at price
 * 0, then enters wholesale unit 01 and retail unit 02 through the fields' verifiers. The test
 * waits for the shop's three articles and checks the proposed price of row 0. It then changes that
 * price to 150 by hand, archives, and checks both the printed report and the price stored in unit
 * 02's stock.
 */
package rs.evvinor.analitike.artikli;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.Test;

import rs.evvinor.analitike.gui.artikli.nivelacije.PzDialogObracunMaloprodajneCene;
import rs.evvinor.analitike.gui.artikli.nivelacije.ObracunMaloprodajneCene.IzmenaCene;
import rs.evvinor.swing.fields.PzDoubleField;
import rs.evvinor.swing.fields.PzTextField;
import rs.evvinor.test.PzTestDatabase;
import rs.evvinor.test.PzTestGui;

/**
 * Retail prices from wholesale prices: the shop's prices are proposed as the wholesale prices
 * with their tax (A1: 120 and 20 %), the one of A1 changed by hand, and stored.
 */
public class ObracunMaloprodajneCeneTest extends PzArtikliTestBase {

	@Test
	public void storesTheRetailPricesChosen() throws Exception {
		// The delete comes first, so the unit insert cannot collide with a leftover row. A1's
		// stock there starts at price 0, so a price of 150 afterwards can only come from
		// archiving.
		PzTestDatabase.execute("DELETE FROM radnajedinica WHERE oznrj = '02'",
				"INSERT INTO radnajedinica (oznogranak, oznrj, gtip, ptip, naziv, nacinvodjenja, minuskolicine) "
						+ "VALUES ('1', '02', 'E', 'V', 'Prodavnica', 'PRODAJNA', 'DOZVOLJEN')",
				"INSERT INTO stanje (oznrj, sfrproizvod, kolicina, prodcena) VALUES ('02', 'A1', 5, 0)");
		open("rs.evvinor.analitike.gui.artikli.nivelacije.PzDialogObracunMaloprodajneCene", null);
		PzDialogObracunMaloprodajneCene obracun = PzTestGui.window(PzDialogObracunMaloprodajneCene.class);
		PzTextField veliko = field(obracun, "tfVelikoprodaja");
		PzTextField malo = field(obracun, "tfMaloprodaja");
		// Setting the text alone does not apply a code; calling each verifier's `shouldYieldFocus`
		// on the event thread applies it as if focus had left the field.
		SwingUtilities.invokeAndWait(() -> {
			veliko.setText("01");
			veliko.getInputVerifier().shouldYieldFocus(veliko);
			malo.setText("02");
			malo.getInputVerifier().shouldYieldFocus(malo);
		});
		JTable table = field(obracun, "tabelaArtikli");
		PzTestGui.waitFor(() -> table.getRowCount() == 3, "the shop's articles");
		// Model column 6 of row 0 holds A1's proposal: 120 × 1.20 = 144.
		assertEquals(144.0, (Double) table.getModel().getValueAt(0, 6), 0.001);

		SwingUtilities.invokeAndWait(() -> table.setRowSelectionInterval(0, 0));
		PzTestGui.click(PzTestGui.button(obracun, "izmena"));
		IzmenaCene izmena = PzTestGui.window(IzmenaCene.class);
		PzDoubleField cena = field(izmena, "dfCena");
		SwingUtilities.invokeAndWait(() -> cena.setVal(150.0));
		PzTestGui.click(PzTestGui.button(izmena, "potvrdi"));
		// Polled because the edit dialog's price reaches the table model only after it closes.
		PzTestGui.waitFor(() -> (Double) table.getModel().getValueAt(0, 6) == 150.0, "the changed price");

		// Archiving both prints the report and writes the prices into unit 02's stock.
		PzTestGui.click(PzTestGui.button(obracun, "arhiva"));
		assertTrue(PzTestGui.reportTexts(report()).contains("A1"));
		assertEquals(150, number("SELECT prodcena FROM stanje WHERE oznrj = '02' AND sfrproizvod = 'A1'"), 0.001);
	}
}

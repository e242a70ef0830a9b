package rs.evvinor.analitike.artikli;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Window;

import javax.swing.SwingUtilities;

import org.junit.Test;

import rs.evvinor.analitike.gui.artikli.transfer.Dodavanje;
import rs.evvinor.analitike.gui.artikli.transfer.PzDialogTransfer;
import rs.evvinor.swing.fields.PzDoubleField;
import rs.evvinor.swing.fields.PzTextField;
import rs.evvinor.test.PzTestGui;

/**
 * Transfer: 10 kg moved from A1 to A2 in unit 01 and archived; the first article's stock falls
 * and the second's rises by them, as their cards show.
 */
public class TransferTest extends PzArtikliTestBase {

	@Test
	public void archivingMovesTheQuantity() throws Exception {
		open("rs.evvinor.analitike.gui.artikli.transfer.PzDialogDokumenti", "Opstidokument");
		click("insert_transfer");
		chooseUnit();
		PzDialogTransfer transfer = PzTestGui.window(PzDialogTransfer.class);
		PzTestGui.click(PzTestGui.button(transfer, "Dodavanje"));
		Dodavanje dodavanje = PzTestGui.window(Dodavanje.class);
		PzTextField sa = field(dodavanje, "sifraArtikla");
		PzTextField na = field(dodavanje, "sifraArtikla1");
		PzDoubleField kolicina = field(dodavanje, "kolicinaZaPrenos");
		SwingUtilities.invokeAndWait(() -> {
			sa.setText("A1");
			sa.getInputVerifier().shouldYieldFocus(sa);
			na.setText("A2");
			na.getInputVerifier().shouldYieldFocus(na);
		});
		// the codes propose the whole stock of A1; the quantity is typed over it, then confirmed
		Thread.sleep(1000);
		SwingUtilities.invokeLater(() -> {
			kolicina.setVal(10.0);
			PzTestGui.button(dodavanje, "insert").doClick();
		});
		PzTestGui.waitFor(() -> OtpisTest.count("SELECT count(*) FROM artikalopstidokument") == 2, "the two lines");
		Thread.sleep(500);
		for (Window w : Window.getWindows()) {
			if (w.isShowing() && w instanceof Dodavanje) {
				PzTestGui.close(w);
			}
		}
		PzTestGui.click(PzTestGui.button(transfer, "Arhiviranje"));
		click("arhiva");
		assertTrue(PzTestGui.reportTexts(report()).contains("Transfer"));
		assertEquals(90, number("SELECT kolicina FROM stanje WHERE sfrproizvod = 'A1'"), 0.001);
		assertEquals(60, number("SELECT kolicina FROM stanje WHERE sfrproizvod = 'A2'"), 0.001);
		assertEquals(1, number("SELECT arhiviran FROM opstidokument WHERE tip = 'TRANSFER'"), 0);
		assertEquals("[-10.0 0.0 90.0]", cardRows("A1"));
		close();
		assertEquals("[10.0 0.0 60.0]", cardRows("A2"));
	}

	@Test
	public void editingWithNoTransferSelectedOpensNothing() throws Exception {
		open("rs.evvinor.analitike.gui.artikli.transfer.PzDialogDokumenti", "Opstidokument");
		click("update_transfer");
		// by now the click has run, or the dialog it opened is showing
		SwingUtilities.invokeAndWait(() -> { });
		for (Window w : Window.getWindows()) {
			assertFalse(w.isShowing() && w instanceof PzDialogTransfer);
		}
	}
}

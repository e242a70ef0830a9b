package rs.evvinor.analitike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import javax.swing.JDialog;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import rs.evvinor.analitike.gui.pocetnaStanja.PzDialogPocetnoStanjeAvansa;
import rs.evvinor.analitike.gui.pocetnaStanja.PzDialogPocetnoStanjeKonta;
import rs.evvinor.reports.PzReportManager.PzReportViewer;
import rs.evvinor.test.PzTestDatabase;
import rs.evvinor.test.PzTestGui;

/**
 * Opening balances: the advances' and the accounts' (an opening journal order, number -1, made
 * when the entry first opens), each printed.
 */
public class PocetnaStanjaTest {

	@BeforeClass
	public static void start() throws Exception {
		KomitentiTest.start();
	}

	@AfterClass
	public static void stop() throws Exception {
		KomitentiTest.stop();
	}

	@After
	public void close() throws Exception {
		PzTestGui.closeDialogs();
	}

	private static List<String> openAndPrint(Class<? extends JDialog> dialogClass, String print) throws Exception {
		KomitentiTest.open(dialogClass.getName(), null);
		JDialog dialog = PzTestGui.window(dialogClass);
		PzTestGui.click(PzTestGui.button(dialog, print));
		return PzTestGui.reportTexts(PzTestGui.window(PzReportViewer.class));
	}

	@Test
	public void accountsOpeningOrderIsMadeAndPrinted() throws Exception {
		List<String> texts = openAndPrint(PzDialogPocetnoStanjeKonta.class, "stampaj");
		assertTrue(texts.toString(), texts.contains("POČETNO STANJE KONTA"));
		assertEquals(1L, ((Number) PzTestDatabase.value("SELECT COUNT(*) FROM nzk WHERE idnalog = -1")).longValue());
	}

	@Test
	public void advancesOpeningBalancePrints() throws Exception {
		List<String> texts = openAndPrint(PzDialogPocetnoStanjeAvansa.class, "stampa");
		assertTrue(texts.toString(), texts.toString().toUpperCase().contains("AVANS"));
	}
}

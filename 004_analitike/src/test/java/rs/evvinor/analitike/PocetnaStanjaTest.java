package rs.evvinor.analitike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import javax.swing.JDialog;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import rs.evvinor.analitike.gui.pocetnaStanja.PzDialogPocetnoStanjeAvansa;
import rs.evvinor.analitike.gui.pocetnaStanja.PzDialogPocetnoStanjeKomitenta;
import rs.evvinor.analitike.gui.pocetnaStanja.pocetnoStanjeKomitentata.Dodavanje;
import rs.evvinor.analitike.gui.pocetnaStanja.pocetnoStanjeKomitentata.PocetnoStanjeKomitentaIzbor;
import rs.evvinor.analitike.gui.pocetnaStanja.PzDialogPocetnoStanjeKonta;
import rs.evvinor.reports.PzReportManager.PzReportViewer;
import rs.evvinor.swing.PzRadioGroup;
import rs.evvinor.swing.fields.PzDateField;
import rs.evvinor.test.PzTestDatabase;
import rs.evvinor.test.PzTestGui;
import rs.evvinor.util.PzDateUtility;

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
	public void advancesOpeningBalanceIsAddedAndPrinted() throws Exception {
		PzTestDatabase.execute("INSERT INTO komitent (sfrkomitent, naziv, obveznikpdv, domacikomitent) VALUES ('7', 'Dobavljac Sedam', 1, 1)");
		KomitentiTest.open(PzDialogPocetnoStanjeAvansa.class.getName(), null);
		PzDialogPocetnoStanjeAvansa dialog = PzTestGui.window(PzDialogPocetnoStanjeAvansa.class);
		PzTestGui.click(PzTestGui.button(dialog, "dodavanje"));
		rs.evvinor.analitike.gui.pocetnaStanja.pocetnoStanjeAvansa.Dodavanje entry = PzTestGui.window(rs.evvinor.analitike.gui.pocetnaStanja.pocetnoStanjeAvansa.Dodavanje.class);
		SwingUtilities.invokeAndWait(() -> {
			entry.setEntity(rs.evvinor.db.PzEntityManager.find(rs.evvinor.db.entity.Komitent.class, "7"), KomitentiTest.field(entry, "tfSifraKomitenta", JTextField.class));
			KomitentiTest.field(entry, "panelRBs1", PzRadioGroup.class).setSelectedValue("Dobavljač");
			KomitentiTest.field(entry, "panelRBs2", PzRadioGroup.class).setSelectedValue("Bez prava na odbitak PDV-a");
			KomitentiTest.field(entry, "tfOznakaAvansa", JTextField.class).setText("AV-PS");
			KomitentiTest.field(entry, "dfIznosUplate", JTextField.class).setText("500");
		});
		PzTestGui.click(PzTestGui.button(entry, "potvrdi"));
		PzTestGui.waitFor(() -> PzTestDatabaseValue("SELECT COUNT(*) FROM opstidokument WHERE ozndokumenta = 'AV-PS' AND tip = 'UPLATA_DAT_AVANS' AND iznos = 500") == 1, "the opening advance");
		PzTestGui.click(PzTestGui.button(dialog, "stampa"));
		List<String> texts = PzTestGui.reportTexts(PzTestGui.window(PzReportViewer.class));
		assertTrue(texts.toString(), texts.contains("AV-PS"));
	}

	@Test
	public void suppliersOpeningInvoiceIsAddedAndPrinted() throws Exception {
		KomitentiTest.open(PzDialogPocetnoStanjeKomitenta.class.getName(), null);
		PocetnoStanjeKomitentaIzbor izbor = PzTestGui.window(PocetnoStanjeKomitentaIzbor.class);
		SwingUtilities.invokeAndWait(() -> KomitentiTest.field(izbor, "panelRBs", PzRadioGroup.class).setSelectedValue("Dobavljaci u zemlji"));
		PzTestGui.click(PzTestGui.button(izbor, "potvrdi"));
		PzDialogPocetnoStanjeKomitenta dialog = PzTestGui.window(PzDialogPocetnoStanjeKomitenta.class);
		PzTestGui.click(PzTestGui.button(dialog, "dodavanje"));
		Dodavanje entry = PzTestGui.window(Dodavanje.class);
		SwingUtilities.invokeAndWait(() -> {
			JTextField sifra = KomitentiTest.field(entry, "tfSifraKomitenta", JTextField.class);
			sifra.setText("2");
			// leaving the field looks the client up, as a user moving on does
			sifra.getInputVerifier().shouldYieldFocus(sifra);
			KomitentiTest.field(entry, "tfBrojFakture", JTextField.class).setText("PS-1");
			for (String date : new String[] {"dfDatumFakture", "dfDatumDPO", "dfDatumValute"}) {
				KomitentiTest.field(entry, date, PzDateField.class).setVal(PzDateUtility.getFirstDayOfCurrentYear());
			}
			KomitentiTest.field(entry, "tfIznosFakture", JTextField.class).setText("300");
		});
		PzTestGui.click(PzTestGui.button(entry, "potvrdi"));
		PzTestGui.waitFor(() -> PzTestDatabaseValue("SELECT COUNT(*) FROM dokument WHERE ozndokumenta = 'PS-1' AND podtip = 'POCETNO'") == 1, "the opening invoice");
		PzTestGui.click(PzTestGui.button(dialog, "stampaj"));
		List<String> texts = PzTestGui.reportTexts(PzTestGui.window(PzReportViewer.class));
		assertTrue(texts.toString(), texts.contains("PS-1"));
	}

	private static long PzTestDatabaseValue(String sql) {
		try {
			return ((Number) PzTestDatabase.value(sql)).longValue();
		} catch (java.sql.SQLException e) {
			throw new IllegalStateException(e);
		}
	}
}

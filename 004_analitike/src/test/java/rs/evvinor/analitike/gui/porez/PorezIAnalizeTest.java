package rs.evvinor.analitike.gui.porez;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.InputStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.sql.Date;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import rs.evvinor.analitike.gui.porez.analitikaUkalkulisanogPDVa.DodajAnalitiku;
import rs.evvinor.analitike.gui.porez.analitikaUkalkulisanogPDVa.PodaciAnalitike;
import rs.evvinor.analitike.gui.porez.datasources.AdapterKnjigaPrimljenihRacuna;
import rs.evvinor.analitike.gui.porez.popdv.proc.SumAvansDat;
import rs.evvinor.analitike.gui.porez.popdv.proc.SumIzlazOslobodjenoBezPrava;
import rs.evvinor.analitike.gui.porez.popdv.proc.SumIzlazSaPorezom;
import rs.evvinor.analitike.gui.porez.popdv.proc.SummationGroup;
import rs.evvinor.core.PzApplication;
import rs.evvinor.db.PzDokumentManager;
import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.entity.Komitent;
import rs.evvinor.db.entity.Taksaopstidokument;
import rs.evvinor.db.entity.Tarifnagrupa;
import rs.evvinor.db.entity.Uplata;
import rs.evvinor.globals.TipDokumentConfig;
import rs.evvinor.reports.PzReportManager.PzReportViewer;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.fields.PzDateField;
import rs.evvinor.test.PzTestDatabase;
import rs.evvinor.test.PzTestGui;

/**
 * The VAT jobs and the sales and purchase analyses, each opened from the main view's tree as the
 * user opens it, on a supplier's calculation KAL-1 (base 1000, VAT 200) and an invoice FAK-1 to a
 * customer (8 articles at 250: base 2000, VAT 400) of last month.
 */
public class PorezIAnalizeTest {

	private static PzApplication app;
	private static final Date OD = Date.valueOf(LocalDate.now().withDayOfMonth(1).minusMonths(1));
	private static final Date DO = Date.valueOf(LocalDate.now());

	@BeforeClass
	public static void start() throws Exception {
		PzTestDatabase.create();
		for (String script : new String[] {"dokumenti.sql", "prodaja.sql"}) {
			try (InputStream in = PorezIAnalizeTest.class.getResourceAsStream("/rs/evvinor/analitike/porez/" + script)) {
				PzTestDatabase.execute(new String(in.readAllBytes(), StandardCharsets.UTF_8));
			}
		}
		app = PzTestGui.start();
	}

	@After
	public void close() throws Exception {
		PzTestGui.closeDialogs();
	}

	/** Opens the job's dialog as its tree entry does, and gives its date fields the period. */
	private static PzDialog open(String className, String parameter) throws Exception {
		SwingUtilities.invokeLater(() -> app.getWorkbench().showDialog("rs.evvinor.analitike.gui." + className,
				PorezIAnalizeTest.class.getClassLoader(), parameter));
		PzDialog dialog = (PzDialog) PzTestGui.window(Class.forName("rs.evvinor.analitike.gui." + className).asSubclass(Window.class));
		List<PzDateField> dates = all(dialog, PzDateField.class, new ArrayList<PzDateField>());
		SwingUtilities.invokeAndWait(() -> {
			if (dates.size() < 2) return;
			// the first date is the one above, or to the left
			dates.sort(java.util.Comparator.comparingInt((PzDateField f) -> f.getLocationOnScreen().y / 10)
					.thenComparingInt(f -> f.getLocationOnScreen().x));
			dates.get(0).setVal(OD);
			dates.get(1).setVal(DO);
		});
		return dialog;
	}

	@SuppressWarnings("unchecked")
	private static <T> List<T> all(Container c, Class<T> type, List<T> found) {
		for (Component child : c.getComponents()) {
			if (type.isInstance(child)) found.add((T) child);
			if (child instanceof Container) all((Container) child, type, found);
		}
		return found;
	}

	/** The button whose text holds that part (tool-bar buttons show theirs as html). */
	private static javax.swing.AbstractButton button(Container c, String part) {
		return all(c, javax.swing.AbstractButton.class, new ArrayList<javax.swing.AbstractButton>()).stream()
				.filter(b -> b.getText() != null && b.getText().contains(part)).findFirst().get();
	}

	/** Presses the button and gives the texts of the report it shows. */
	private static String report(PzDialog dialog, String button) throws Exception {
		PzTestGui.click(button(dialog, button));
		PzReportViewer viewer = PzTestGui.window(PzReportViewer.class);
		String texts = String.join("|", PzTestGui.reportTexts(viewer));
		PzTestGui.close(viewer);
		return texts;
	}

	@Test
	public void vatOverviewOfReceivedInvoices() throws Exception {
		String texts = report(open("porez.PzDialogPregledPdva", null), "OK");
		assertTrue(texts, texts.contains("KAL-1") || texts.contains("Kalkulacija 1"));
		assertTrue(texts, texts.contains("1000.00") && texts.contains("200.00"));
		assertTrue(texts, texts.contains("|Osnovica viša|"));
	}

	/**
	 * Advances archived with their VAT category and tax rows: the overview's SQL reads the category
	 * (od.str3), it and POPDV read the rows' copies (dtaksa) and the turnover date (datprometa).
	 */
	@Test
	public void vatOverviewOfGivenAdvancesShowsTheirCategory() throws Exception {
		Uplata dat = advance(TipDokumentConfig.get().UPLATA_DAT_AVANS, "AVD-25", "SA_PRAVOM", "1000", "200");
		Uplata primljen = advance(TipDokumentConfig.get().UPLATA_PRIMLJEN_AVANS, "AVP-25", "SA_PDV", "500", "100");
		try {
			PzDialog dialog = open("porez.PzDialogPregledPdva", null);
			PzTestGui.click(button(dialog, "PDV u datim avansima"));
			String texts = report(dialog, "OK");
			assertTrue(texts, texts.contains("AVD-25") && texts.contains("SA PRAVOM") && texts.contains("1000.00") && texts.contains("200.00"));
			PzTestGui.closeDialogs();
			PzDialog popdv = open("porez.popdv.PzDialogPOPDV1", null);
			PzTestGui.click(button(popdv, "Popuni"));
			PzTestGui.waitFor(() -> all(popdv, javax.swing.JTextField.class, new ArrayList<>()).size() > 10, "the form");
			texts = report(popdv, "Stampaj");
			// 3.9: the received advance's base and VAT at the general rate; 5.3 (PP-PDV 103) adds its
			// VAT to the invoice's 400, as the VAT return does
			assertTrue(texts, texts.contains("391=500") && texts.contains("392=100") && texts.contains(" 53=500"));
			PzTestGui.closeDialogs();
			PzDialog prijava = open("porez.PzDialogPoreskaPrijava", null);
			PzTestGui.click(button(prijava, "Popuni"));
			Thread.sleep(3000);
			texts = report(prijava, "tampa");
			// the general rate's base and VAT, printed in that order
			assertTrue(texts, texts.contains("|2000|500|"));
		} finally {
			for (String table : new String[] {"dtaksa", "taksaopstidokument", "opstidokument", "dokument"})
				PzTestDatabase.execute("DELETE FROM " + table + " WHERE iddok IN (" + dat.getIdDok() + ", " + primljen.getIdDok() + ")");
		}
	}

	/** An advance of customer 7100 archived as the program archives it, with its tax row of group T1. */
	private static Uplata advance(String tip, String oznaka, String porez, String osnovica, String pdv) throws Exception {
		Uplata avans = new Uplata();
		avans.setTip(tip);
		avans.setKomitent(PzEntityManager.find(Komitent.class, "7100"));
		avans.setDatum(DO);
		avans.setOznDokumenta(oznaka);
		avans.setIznos(new BigDecimal(osnovica).add(new BigDecimal(pdv)));
		avans.setPorez(porez);
		Taksaopstidokument taksa = new Taksaopstidokument();
		taksa.setTarifnagrupa(PzEntityManager.find(Tarifnagrupa.class, "T1"));
		taksa.setOsnovica(new BigDecimal(osnovica));
		taksa.setIznos(new BigDecimal(pdv));
		avans.setTaksaopstidokuments(new ArrayList<Taksaopstidokument>(List.of(taksa)));
		PzDokumentManager.getInstance().arhivirajDokument(avans, true, null);
		return avans;
	}

	@Test
	public void vatSummaryPerUnit() throws Exception {
		String texts = report(open("porez.PzDialogSumarniPregledPdvaPoRJ", null), "OK");
		assertTrue(texts, texts.contains("FAK-1") && texts.contains("2000.00"));
	}

	@Test
	public void booksOfIssuedAndReceivedInvoicesFillTheirQueries() throws Exception {
		String kir = report(open("porez.PzDialogKnjigaIzdatihRacuna", null), "Ok");
		assertTrue(kir, kir.contains("FAK-1") && kir.contains("2000.00") && !kir.contains("KAL-1"));
		String kpr = report(open("porez.PzDialogKnjigaPrimljenihRacuna", null), "Ok");
		// the received book prints the higher-rate VAT (f10), not its base
		assertTrue(kpr, kpr.contains("KAL-1") && kpr.contains("|200.00|") && !kpr.contains("FAK-1"));
	}

	@Test
	public void eppListsTheInputTax() throws Exception {
		String texts = report(open("porez.PzDialogEPP", null), "Prika\u017ei");
		assertTrue(texts, texts.contains("KAL-1") && texts.contains("200.00"));
	}

	@Test
	public void vatReturnSumsOutputLessInputTax() throws Exception {
		PzDialog dialog = open("porez.PzDialogPoreskaPrijava", null);
		PzTestGui.click(button(dialog, "Popuni"));
		Thread.sleep(3000);
		String texts = report(dialog, "tampa");
		// the general rate's base and VAT first, the other base and VAT eleventh and twelfth
		assertTrue(texts, texts.contains("|2000|400|") && texts.contains("|1000|200|"));
	}

	@Test
	public void popdvFormIsFilledAndPrintedWithTheReturn() throws Exception {
		PzDialog dialog = open("porez.popdv.PzDialogPOPDV1", null);
		PzTestGui.click(button(dialog, "Popuni"));
		PzTestGui.waitFor(() -> all(dialog, javax.swing.JTextField.class, new ArrayList<>()).size() > 10, "the form");
		PzTestGui.click(button(dialog, "Stampaj"));
		PzReportViewer viewer = PzTestGui.window(PzReportViewer.class);
		assertEquals(2, viewer.getJasperPrint().getPages().size());
		String texts = String.join("|", PzTestGui.reportTexts(viewer));
		// 3.2: the invoice's base and VAT at the general rate; 8a.2: the calculation's
		assertTrue(texts, texts.contains("321=2000") && texts.contains("322=400") && texts.contains("8a21=1000"));
	}

	@Test
	public void calculatedVatIsAddedEditedAndDeleted() throws Exception {
		PzDialog dialog = open("porez.PzDialogAnalitikaUkalkulisanogPDVa", null);
		PodaciAnalitike podaci = new PodaciAnalitike();
		podaci.setObrisan(2);
		podaci.setDatum(DO);
		podaci.setOznrj("72");
		podaci.setOznDokumenta("MP-7");
		podaci.setVisaOsnovica(new BigDecimal("500"));
		podaci.setVisaPdv(new BigDecimal("100"));
		SwingUtilities.invokeAndWait(() -> {
			DodajAnalitiku d = new DodajAnalitiku(dialog, podaci, false);
			d.actionPerformed(new java.awt.event.ActionEvent(button(d, "Odustani"), 0, "")); // nothing stored
		});
		assertEquals(0L, PzTestDatabase.value("SELECT count(*) FROM ukalkulisanipdv"));
		SwingUtilities.invokeAndWait(() -> {
			DodajAnalitiku d = new DodajAnalitiku(dialog, podaci, true); // the form filled from podaci
			d.actionPerformed(new java.awt.event.ActionEvent(button(d, "Sa\u010duvaj"), 0, ""));
		});
		JTable table = all(dialog, JTable.class, new ArrayList<JTable>()).get(0);
		PzTestGui.click(button(dialog, "Osve"));
		PzTestGui.waitFor(() -> table.getRowCount() == 1, "the row added");
		assertEquals(new BigDecimal("500.00"), table.getModel().getValueAt(0, 6));
		// deleting keeps the row, marked deleted, and the list no longer shows it
		podaci.setIdpdv((Integer) table.getModel().getValueAt(0, 13));
		podaci.setObrisan(1);
		SwingUtilities.invokeAndWait(() -> DodajAnalitiku.getDodajAnalitikaDialog(dialog, podaci, true));
		assertEquals(1, PzTestDatabase.value("SELECT obrisan FROM ukalkulisanipdv"));
		PzTestGui.click(button(dialog, "Osve"));
		PzTestGui.waitFor(() -> table.getRowCount() == 0, "the row hidden");
	}

	/** Rows as the VAT overviews' adapters read them from the cursor (unread columns null). */
	@Test
	public void vatAdaptersCancelStornoRowsAndTakeZeroAtAnyScale() throws Exception {
		TipDokumentConfig tip = TipDokumentConfig.get();
		// a storno calculation: VAT 200 and the secondary raw materials' VAT 10 are both taken back
		Object[] kalkulacija = new Object[26];
		kalkulacija[1] = tip.KALKULACIJA;
		kalkulacija[5] = 1;
		kalkulacija[6] = 1;
		kalkulacija[10] = new BigDecimal("200");
		kalkulacija[25] = new BigDecimal("10");
		assertEquals(new BigDecimal("-210"), new rs.evvinor.analitike.gui.porez.datasources.AdapterIzlazniPDV().getDynamicValue("f8", kalkulacija));
		// a storno given advance: the farmer's compensation and a foreign non-payer's amount too
		Object[] avans = new Object[25];
		avans[1] = tip.UPLATA_DAT_AVANS;
		avans[5] = 1;
		avans[10] = new BigDecimal("100");
		avans[13] = new BigDecimal("8");
		avans[19] = 0;
		avans[20] = new BigDecimal("108");
		avans[21] = 0;
		rs.evvinor.analitike.gui.porez.datasources.AdapterDatAvans dat = new rs.evvinor.analitike.gui.porez.datasources.AdapterDatAvans();
		assertEquals(new BigDecimal("-100"), dat.getDynamicValue("f5", avans));
		assertEquals(new BigDecimal("-108"), dat.getDynamicValue("f9", avans));
		// a received calculation whose import amounts are read as 0.00 is no import
		Object[] ulaz = new Object[40];
		ulaz[1] = tip.KALKULACIJA;
		ulaz[5] = 0;
		ulaz[20] = new BigDecimal("1200");
		for (int i : new int[] {23, 24, 25, 35, 36, 37}) ulaz[i] = new BigDecimal("0.00");
		assertEquals(0, new rs.evvinor.analitike.gui.porez.datasources.AdapterUlazniPdv(false).getDynamicValue("pri_uvozu", ulaz));
	}

	/** A received calculation of 500 from a supplier outside VAT: the book's f9 shows it. */
	@Test
	public void receivedBookShowsTheAmountOfANonPayer() throws Exception {
		Object[] kalkulacija = new Object[34];
		kalkulacija[1] = TipDokumentConfig.get().KALKULACIJA;
		kalkulacija[5] = 0;
		kalkulacija[7] = "NIJE_OBVEZNIK";
		kalkulacija[19] = 1;
		kalkulacija[20] = new BigDecimal("500");
		assertEquals(new BigDecimal("500"), new AdapterKnjigaPrimljenihRacuna(false).getDynamicValue("f9", kalkulacija));
	}

	/** Rows as POPDV's loader reads them (unread columns null): each group adds every row it takes. */
	@Test
	public void popdvGroupsAddEveryRowTheyTake() throws Exception {
		TipDokumentConfig tip = TipDokumentConfig.get();
		// construction situations of 300 and 200 after one without its amount yet
		SummationGroup gradjevina = new SumIzlazSaPorezom.SumIzlazGradjevina();
		for (String iznos : new String[] {null, "300", "200"}) {
			Object[] situacija = new Object[27];
			situacija[1] = tip.FAKTURA;
			situacija[2] = "TRENUTNA_SITUACIJA";
			situacija[20] = iznos == null ? null : new BigDecimal(iznos);
			if (gradjevina.accept(situacija)) gradjevina.process(situacija);
		}
		assertEquals(new BigDecimal("500"), gradjevina.getOsnHi());
		// a debit note takes its category from column 26: with VAT it is no exempt turnover
		Object[] zaduzenje = new Object[27];
		zaduzenje[1] = tip.KNJIZNO_ZADUZENJE_KUPCA_STAVKA;
		zaduzenje[26] = "SA_PDV";
		assertFalse(new SumIzlazOslobodjenoBezPrava().accept(zaduzenje));
		zaduzenje[26] = "BEZ_PRAVA";
		assertTrue(new SumIzlazOslobodjenoBezPrava().accept(zaduzenje));
		// exempt given advances of 100 and 50
		SummationGroup oslobodjeno = new SumAvansDat.DatAvansOslobodjeno();
		for (String iznos : new String[] {"100", "50"}) {
			Object[] avans = new Object[21];
			avans[1] = tip.UPLATA_DAT_AVANS;
			avans[7] = "OSLOBODJENO";
			avans[20] = new BigDecimal(iznos);
			if (oslobodjeno.accept(avans)) oslobodjeno.process(avans);
		}
		assertEquals(new BigDecimal("150"), oslobodjeno.getOslSP());
	}

	@Test
	public void baseCorrectionListsTheCalculationAndRefusesEditing() throws Exception {
		PzDialog dialog = open("porez.PzDialogKorekcijaOsnovicePdva", null);
		PzTestGui.click(button(dialog, "Ok"));
		JTable table = all(dialog, JTable.class, new ArrayList<JTable>()).get(0);
		PzTestGui.waitFor(() -> table.getRowCount() == 1, "the calculation");
		SwingUtilities.invokeAndWait(() -> table.setRowSelectionInterval(0, 0));
		PzTestGui.click(button(dialog, "Izmeni"));
		JDialog message = PzTestGui.dialogWithButton(UIManager.getString("OptionPane.okButtonText"));
		assertTrue(all(message, javax.swing.JLabel.class, new ArrayList<javax.swing.JLabel>()).stream()
				.anyMatch(l -> "Zabranjena opcija izmene osnovice!".equals(l.getText())));
	}

	@Test
	public void salesAnalysisByPartnerAndGroup() throws Exception {
		String texts = report(open("pregledi.analizaNabavkeProdajeArtikala.PzDialogAnalizaProdajeNabavke", null), "Potvrdi");
		assertTrue(texts, texts.contains("Cekic") && texts.contains("8.0") && texts.contains("2000.0"));
		// the columns are headed by what they print (the layout had the field names f0, f1, ...)
		assertTrue(texts, texts.contains("Naziv modela"));
	}

	@Test
	public void purchaseAndSalesOfArticles() throws Exception {
		String texts = report(open("pregledi.analizaNabavkeProdajeArtikala.PzDialogPregledNabavkeProdajeArtikala", "GALH"), "Potvrdi");
		assertTrue(texts, texts.contains("10.0") && texts.contains("1000.0") && texts.contains("2000.0"));
	}

	@Test
	public void weeklySalesCountAWeekWithoutReturns() throws Exception {
		SwingUtilities.invokeLater(() -> app.getWorkbench().showDialog(
				"rs.evvinor.analitike.gui.pregledi.analizaNabavkeProdajeArtikala.PzDialogNedeljniPregled",
				PorezIAnalizeTest.class.getClassLoader(), null));
		PzDialog dialog = (PzDialog) PzTestGui.window(
				rs.evvinor.analitike.gui.pregledi.analizaNabavkeProdajeArtikala.PzDialogNedeljniPregled.class);
		// no month: the code asks for one
		PzTestGui.click(button(dialog, "Potvrdi"));
		PzTestGui.close(PzTestGui.dialogWithButton(UIManager.getString("OptionPane.okButtonText")));
		rs.evvinor.swing.fields.PzNumericOnlyTextField month = all(dialog, rs.evvinor.swing.fields.PzNumericOnlyTextField.class,
				new ArrayList<rs.evvinor.swing.fields.PzNumericOnlyTextField>()).get(0);
		SwingUtilities.invokeAndWait(() -> {
			month.setText(String.valueOf(OD.toLocalDate().getMonthValue()));
			month.getInputVerifier().verify(month);
		});
		String texts = report(dialog, "Potvrdi");
		assertTrue(texts, texts.contains("RG71") && texts.contains("2000.0"));
	}

	private static void assertReport(String className, String button, String... expected) throws Exception {
		String texts = report(open("pregledi.analizaNabavkeProdajeArtikala." + className, null), button);
		for (String e : expected) assertTrue(texts, texts.contains(e));
	}

	@Test
	public void purchaseSummary() throws Exception {
		assertReport("PzDialogIzvodIzNabavkeArtikala", "Potvrdi", "Cekic", "10.0", "100.0");
	}

	/** Two returns of one article, each of 1 piece, on KAL-1 and on FAK-1: each line still counts once. */
	@Test
	public void aDocumentWithTwoReturnsCountsOnce() throws Exception {
		PzTestDatabase.execute("INSERT INTO dokument (iddok, tip, ozndokumenta, datum, original, arhiviran, storno) VALUES"
				+ " (71201, 'X', 'R-1', CURRENT_DATE, 71001, 1, 0), (71202, 'X', 'R-2', CURRENT_DATE, 71001, 1, 0),"
				+ " (71203, 'X', 'R-3', CURRENT_DATE, 71002, 1, 0), (71204, 'X', 'R-4', CURRENT_DATE, 71002, 1, 0)",
				"INSERT INTO artikaldokument (iddok, sfrproizvod, rbroj, kolicina, nabcena, prodcena) VALUES (71201, 'A71', 1, 1, 100, 250),"
				+ " (71202, 'A71', 1, 1, 100, 250), (71203, 'A71', 1, 1, 100, 250), (71204, 'A71', 1, 1, 100, 250)");
		try {
			// purchased 10 (not 20), 2 of them returned
			assertReport("PzDialogIzvodIzNabavkeArtikala", "Potvrdi", "|10.0|2.0|");
			PzTestGui.closeDialogs();
			// sold 8 for 2000 (not 16 for 4000), 2 returned for 500
			String k = "pregledi.analizaProdajePoKomercijalisti.PzdialogProdajaZaPeriod";
			for (String parameter : new String[] {"prodaja", "prodajaTeren"}) {
				String texts = report(open(k, parameter), "Potvrdi");
				assertTrue(parameter + ": " + texts, texts.contains("|8.0|2.0|2000.0|500.0|"));
				PzTestGui.closeDialogs();
			}
			assertReport("PzDialogKumulativProdajePoRg", "Potvrdi", "|8.0|2.0|2000.0|500.0|");
			PzTestGui.closeDialogs();
			// net sales 8-2 at 250 (not twice 8-1)
			assertReport("PzDialogPregledProdaje", "Potvrdi", "|1500.0|");
			PzTestGui.closeDialogs();
			// FAK-1's margin: sold for 2000 (not 4000) at a purchase value of 800, 200 of it returned
			assertReport("PzDialogRucPoRaznimOsnovama", "Potvrdi", "|FAK-1|2000.0|0.0|800.0|200.0|");
			PzTestGui.closeDialogs();
			// bought 10 for 1000 and sold 8 for 2000 (not 20 for 2000 and 16 for 4000)
			String texts = report(open("pregledi.analizaNabavkeProdajeArtikala.PzDialogPregledNabavkeProdajeArtikala", "GALH"), "Potvrdi");
			assertTrue(texts, texts.contains("|10.0|0.0|1000.0|0.0|8.0|0.0|2000.0|0.0|"));
			PzTestGui.closeDialogs();
			// cost 800 and sales 2000 (not 1600 and 4000), 200 and 500 of them returned
			assertReport("PzDialogRucPoKorisniku", "Potvrdi", "|FAK-1|800.0|200.0|2000.0|500.0|");
		} finally {
			PzTestDatabase.execute("DELETE FROM artikaldokument WHERE iddok BETWEEN 71201 AND 71204",
					"DELETE FROM dokument WHERE iddok BETWEEN 71201 AND 71204");
		}
	}

	@Test
	public void cumulativeSalesPerProductGroup() throws Exception {
		assertReport("PzDialogKumulativProdajePoRg", "Potvrdi", "RG71", "8.0", "2000.0");
		// the wait shown while it ran is gone with the report
		assertNull(rs.evvinor.swing.PzWorkerDialog.getDialogInstance());
	}

	@Test
	public void purchasePerManufacturer() throws Exception {
		assertReport("PzDialogNabavkaProdajaPoProizvodjacu", "Potvrdi", "Cekic", "1000.0");
	}

	@Test
	public void salesByProductGroupAndCustomer() throws Exception {
		assertReport("PzDialogPregledProdaje", "Potvrdi", "Kupac doo", "RG71", "2000.0");
	}

	@Test
	public void grossMarginPerUserAndPerInvoice() throws Exception {
		assertReport("PzDialogRucPoKorisniku", "Potvrdi", "FAK-1", "800.0", "2000.0");
		assertReport("PzDialogRucPoRaznimOsnovama", "Potvrdi", "FAK-1", "2000.0", "800.0");
	}

	/** The margin of a product group prints its period and its currency, detailed and summed. */
	@Test
	public void marginPerProductGroupPrintsThePeriodAndTheCurrency() throws Exception {
		SwingUtilities.invokeLater(() -> app.getWorkbench().showDialog(
				"rs.evvinor.analitike.gui.pregledi.analizaNabavkeProdajeArtikala.PzDialogRucRobnaGrupa",
				PorezIAnalizeTest.class.getClassLoader(), null));
		JDialog units = PzTestGui.dialogWithButton("Izaberi");
		JTable table = all(units, JTable.class, new ArrayList<JTable>()).get(0);
		SwingUtilities.invokeAndWait(() -> table.setRowSelectionInterval(0, 0));
		PzTestGui.click(PzTestGui.button(units, "Izaberi"));
		rs.evvinor.analitike.gui.pregledi.analizaNabavkeProdajeArtikala.PzDialogRucRobnaGrupa dialog = PzTestGui.window(
				rs.evvinor.analitike.gui.pregledi.analizaNabavkeProdajeArtikala.PzDialogRucRobnaGrupa.class);
		SwingUtilities.invokeAndWait(() -> dialog.setEntity(PzEntityManager.find(rs.evvinor.db.entity.Robnagrupa.class, "RG71"), null));
		for (String button : new String[] {"detaljno", "zbirno"}) {
			String texts = report(dialog, button);
			assertTrue(texts, texts.contains("|u periodu od ") && texts.contains("|Vrednosti su izra\u017eene u valuti: Dinar|"));
		}
	}

	@Test
	public void customerSpecification() throws Exception {
		String texts = report(open("analize.komitenti.PzDialogSpecifikacija", null), "Potvrdi");
		assertTrue(texts, texts.contains("Kupac doo") && texts.contains("2400.00"));
	}

	@Test
	public void invoicedAgainstPaid() throws Exception {
		PzDialog dialog = open("pregledi.analizaProdajeNaplateDugovanja.PzDialogFakturisanoNaplaceno", null);
		PzTestGui.click(button(dialog, "OK"));
		JTable table = all(dialog, JTable.class, new ArrayList<JTable>()).get(0);
		PzTestGui.waitFor(() -> table.getRowCount() == 1, "the customer's row");
		assertEquals("7200", table.getValueAt(0, 1));
		// a period with no invoices leaves none of the earlier rows
		List<PzDateField> dates = all(dialog, PzDateField.class, new ArrayList<PzDateField>());
		SwingUtilities.invokeAndWait(() -> dates.forEach(d -> d.setVal(Date.valueOf("2000-01-01"))));
		PzTestGui.click(button(dialog, "OK"));
		PzTestGui.close(PzTestGui.dialogWithButton(UIManager.getString("OptionPane.okButtonText")));
		PzTestGui.waitFor(() -> table.getRowCount() == 0, "no rows");
	}

	/** Invoices of a unit the user may not see stay out of the rows, their sums and the detail (F2). */
	@Test
	public void invoicedAgainstPaidLeavesOutOtherUnits() throws Exception {
		PzTestDatabase.execute("INSERT INTO faktura (iddok, tip, ozndokumenta, datum, sfrkomitent, iznos, arhiviran, storno, oznrj, oznogranak, usernamepoc)"
				+ " VALUES (71401, 'FAKTURA', 'FAK-01', CURRENT_DATE, '7200', 100, 1, 0, '01', '1', 'pera'),"
				+ " (71402, 'FAKTURA', 'FAK-73', CURRENT_DATE, '7200', 600, 1, 0, '73', '1', 'pera')");
		try {
			PzDialog dialog = open("pregledi.analizaProdajeNaplateDugovanja.PzDialogFakturisanoNaplaceno", null);
			PzTestGui.click(button(dialog, "OK"));
			JTable table = all(dialog, JTable.class, new ArrayList<JTable>()).get(0);
			PzTestGui.waitFor(() -> table.getRowCount() == 2, "the rows of pera and of no user");
			assertEquals("100.00", String.valueOf(table.getModel().getValueAt(0, 3)));
			SwingUtilities.invokeAndWait(() -> table.setRowSelectionInterval(0, 0));
			PzTestGui.click(button(dialog, "Uvid"));
			Window detail = PzTestGui.window(rs.evvinor.analitike.gui.pregledi.analizaProdajeNaplateDugovanja.uvidUSadrzaj.class);
			assertEquals(1, all(detail, JTable.class, new ArrayList<JTable>()).get(0).getRowCount());
		} finally {
			PzTestDatabase.execute("DELETE FROM faktura WHERE iddok IN (71401, 71402)");
		}
	}

	/** Two overdue invoices and two advances of one customer: each is counted once. */
	@Test
	public void customerDebtCountsEachInvoiceAndAdvanceOnce() throws Exception {
		PzTestDatabase.execute("INSERT INTO faktura (iddok, tip, ozndokumenta, datum, datvalute, sfrkomitent, iznos, uplata, arhiviran, storno, oznrj, oznogranak)"
				+ " VALUES (71411, 'FAKTURA', 'FAK-11', CURRENT_DATE - 30, CURRENT_DATE - 10, '7200', 1000, 100, 1, 0, '01', '1'),"
				+ " (71412, 'FAKTURA', 'FAK-12', CURRENT_DATE - 30, CURRENT_DATE - 10, '7200', 500, 0, 1, 0, '01', '1')",
				"INSERT INTO opstidokument (iddok, tip, ozndokumenta, datum, sfrkomitent, iznossaporezom, str1, discriminator, arhiviran)"
				+ " VALUES (71413, 'UPLATA_DAT_AVANS', 'AV-1', CURRENT_DATE, '7200', 300, 'FAKTURA', 'UPLATA', 1),"
				+ " (71414, 'UPLATA_DAT_AVANS', 'AV-2', CURRENT_DATE, '7200', 200, 'FAKTURA', 'UPLATA', 1)");
		try {
			String texts = report(open("pregledi.analizaProdajeNaplateDugovanja.PzDialogDugovanjeKupcaPoRj", null), "Potvrdi");
			// invoiced 1500, paid 100, advances 500 (not 3000, 200 and 1000)
			assertTrue(texts, texts.contains("|7200|Kupac doo|1500.00|100.00|500.00"));
		} finally {
			PzTestDatabase.execute("DELETE FROM faktura WHERE iddok IN (71411, 71412)", "DELETE FROM opstidokument WHERE iddok IN (71413, 71414)");
		}
	}

	@Test
	public void salesPerSalesRepAndOnTheTerrain() throws Exception {
		String k = "pregledi.analizaProdajePoKomercijalisti.PzdialogProdajaZaPeriod";
		String prodaja = report(open(k, "prodaja"), "Potvrdi");
		assertTrue(prodaja, prodaja.contains("Petar Petrovic") && prodaja.contains("2000.0"));
		PzTestGui.closeDialogs();
		String teren = report(open(k, "prodajaTeren"), "Potvrdi");
		assertTrue(teren, teren.contains("Novi Sad centar") && teren.contains("2000.0"));
	}

	@Test
	public void commissionOnAPaymentInEuros() throws Exception {
		PzTestDatabase.execute("INSERT INTO opstidokument (iddok, tip, ozndokumenta, datum, sfrkomitent, iznossaporezom, int1, discriminator, arhiviran)"
				+ " VALUES (71105, 'UPLATA_KUPCA', 'UPL-1', CURRENT_DATE, '7200', 1200, 71002, 'UPLATA', 1)");
		try {
			// the same rate, quoted for one euro and then for 100 euros
			for (String kurs : new String[] {"100, 1", "10000, 100"}) {
				PzTestDatabase.execute("DELETE FROM kurs WHERE oznvaluta = 'EUR'",
						"INSERT INTO kurs (oznvaluta, datum, srednji, jedinica) SELECT 'EUR', datprometa, " + kurs + " FROM faktura WHERE iddok = 71002");
				PzDialog dialog = open("pregledi.analizaProdajePoKomercijalisti.PzdialogProdajaZaPeriod", "provizija");
				SwingUtilities.invokeAndWait(() -> {
					for (JComboBox<?> c : all(dialog, JComboBox.class, new ArrayList<JComboBox>()))
						for (int i = 0; i < c.getItemCount(); i++)
							if ("EUR".equals(((rs.evvinor.swing.PzChoice) c.getItemAt(i)).getValue())) c.setSelectedIndex(i);
				});
				String texts = report(dialog, "Potvrdi");
				assertTrue(kurs + ": " + texts, texts.contains("Evro") && texts.contains("FAK-1") && texts.contains("12.00"));
				PzTestGui.closeDialogs();
			}
		} finally {
			PzTestDatabase.execute("DELETE FROM opstidokument WHERE iddok = 71105", "DELETE FROM kurs WHERE oznvaluta = 'EUR'");
		}
	}
}

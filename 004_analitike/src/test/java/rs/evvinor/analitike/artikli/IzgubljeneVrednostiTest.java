package rs.evvinor.analitike.artikli;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import javax.persistence.EntityManager;
import javax.swing.JTable;

import org.junit.Test;

import rs.evvinor.analitike.gui.artikli.izgubljeneVrednosti.IzgubljeneVrednosti;
import rs.evvinor.analitike.gui.artikli.nivelacije.PzDialogIzgubljeneVrednosti;
import rs.evvinor.analitike.gui.artikli.nivelacije.PzDialogIzmanaCenaUEvrima;
import rs.evvinor.analitike.gui.artikli.popis.PzDialogInventurnaLista;
import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.entity.Radnajedinica;
import rs.evvinor.db.entity.RadnajedinicaPK;
import rs.evvinor.test.PzTestDatabase;
import rs.evvinor.test.PzTestGui;

/**
 * Lost values: the stock's values that no archived document explains (all three articles here,
 * having no documents) are listed and printed. Blank count sheet: the unit's articles printed.
 */
public class IzgubljeneVrednostiTest extends PzArtikliTestBase {

	@Test
	public void listsAndPrintsTheLostValues() throws Exception {
		open("rs.evvinor.analitike.gui.artikli.nivelacije.PzDialogIzgubljeneVrednosti", null);
		chooseUnit();
		PzDialogIzgubljeneVrednosti dialog = PzTestGui.window(PzDialogIzgubljeneVrednosti.class);
		PzTestGui.click(PzTestGui.button(dialog, "prikazi"));
		PzTestGui.waitFor(() -> {
			JTable table = find(dialog, JTable.class);
			return table != null && table.getRowCount() == 3;
		}, "the three articles");
		PzTestGui.click(PzTestGui.button(dialog, "priprema"));
		List<String> texts = PzTestGui.reportTexts(report());
		assertTrue(texts.toString(), texts.contains("A1"));
	}

	/**
	 * "Arhiva i štampa" books the lost values (24,300 of the three articles) as a price-level
	 * document with a line each, after which none is lost; its prices then divide by the euro rate.
	 */
	@Test
	public void archivedLostValuesAreBooked() throws Exception {
		PzDialogIzgubljeneVrednosti dialog = showLostValues();
		PzTestGui.waitFor(() -> find(dialog, JTable.class).getRowCount() == 3, "the three articles");
		PzTestGui.click(PzTestGui.button(dialog, "ArhivaStampa"));
		click("U redu");
		report();
		assertEquals(24300, number("SELECT iznos FROM nivelacija WHERE arhiviran = 1"), 0);
		assertEquals(24300, number("SELECT sum(ad.vrednost) FROM dokument d JOIN artikaldokument ad ON ad.iddok = d.iddok "
				+ "WHERE d.oznrj = '01' AND d.storno = 0 AND ad.vrsta = 'L'"), 0);
		showLostValues();
		click("OK");

		PzTestDatabase.execute("INSERT INTO kurs (oznvaluta, datum, srednji, jedinica) VALUES ('EUR', current_date, 100, 1)");
		try {
			open("rs.evvinor.analitike.gui.artikli.nivelacije.PzDialogIzmanaCenaUEvrima", null);
			chooseUnit();
			PzDialogIzmanaCenaUEvrima evri = PzTestGui.window(PzDialogIzmanaCenaUEvrima.class);
			PzTestGui.click(PzTestGui.button(evri, "trazi"));
			JTable table = field(evri, "table");
			PzTestGui.waitFor(() -> table.getRowCount() == 1, "the archived document");
			PzTestGui.click(PzTestGui.button(evri, "podelikursomsve"));
			PzTestGui.waitFor(() -> OtpisTest.count("SELECT iznos FROM nivelacija") == 243, "the value in euros");
		} finally {
			PzTestDatabase.execute("DELETE FROM kurs");
		}
	}

	/** One article's lost value and quantity: A1 (100 kg at 120), with no document, loses all 12,000. */
	@Test
	public void oneArticlesLostValue() throws Exception {
		EntityManager em = PzEntityManager.getEm();
		try {
			Radnajedinica rj = em.find(Radnajedinica.class, new RadnajedinicaPK("1", "01"));
			IzgubljeneVrednosti iv = new IzgubljeneVrednosti(rj, "A1", em);
			assertEquals(12000, iv.getIzgubljenaVrednost().doubleValue(), 0);
			assertEquals(100, iv.getKolicina().doubleValue(), 0);
		} finally {
			em.close();
		}
	}

	private static PzDialogIzgubljeneVrednosti showLostValues() throws Exception {
		open("rs.evvinor.analitike.gui.artikli.nivelacije.PzDialogIzgubljeneVrednosti", null);
		chooseUnit();
		PzDialogIzgubljeneVrednosti dialog = PzTestGui.window(PzDialogIzgubljeneVrednosti.class);
		PzTestGui.click(PzTestGui.button(dialog, "prikazi"));
		return dialog;
	}

	@Test
	public void printsTheBlankCountSheet() throws Exception {
		open("rs.evvinor.analitike.gui.artikli.popis.PzDialogInventurnaLista", null);
		chooseUnit();
		PzDialogInventurnaLista lista = PzTestGui.window(PzDialogInventurnaLista.class);
		// the articles on stock (none here has turnover yet)
		PzTestGui.click(PzTestGui.button(lista, "stanjeLager"));
		PzTestGui.click(PzTestGui.button(lista, "stampaj"));
		List<String> texts = PzTestGui.reportTexts(report());
		assertTrue(texts.toString(), texts.contains("Ulje"));
	}

	/** A value price level archived under its own type (200 on A1) explains that much of A1's value, as on its card. */
	@Test
	public void valuePriceLevelCountsInTheLostValue() throws Exception {
		PzTestDatabase.execute("INSERT INTO dokument (iddok, tip, ozndokumenta, datum, arhiviran, storno, oznrj, oznogranak) VALUES (3601, 'VREDONOSNA_NIVELACIJA', 'VN-1', current_date, 1, 0, '01', '1')",
				"INSERT INTO artikaldokument (iddok, sfrproizvod, rbroj, vrsta, kolicina, vrednost) VALUES (3601, 'A1', 1, 'L', 100, 200)");
		EntityManager em = PzEntityManager.getEm();
		try {
			Radnajedinica rj = em.find(Radnajedinica.class, new RadnajedinicaPK("1", "01"));
			assertEquals(11800, new IzgubljeneVrednosti(rj, "A1", em).getIzgubljenaVrednost().doubleValue(), 0);
		} finally {
			em.close();
		}
	}
}

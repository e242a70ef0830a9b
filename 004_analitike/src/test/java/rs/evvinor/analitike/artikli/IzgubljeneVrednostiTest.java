package rs.evvinor.analitike.artikli;

import static org.junit.Assert.assertTrue;

import java.util.List;

import javax.swing.JTable;

import org.junit.Test;

import rs.evvinor.analitike.gui.artikli.nivelacije.PzDialogIzgubljeneVrednosti;
import rs.evvinor.analitike.gui.artikli.popis.PzDialogInventurnaLista;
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
}

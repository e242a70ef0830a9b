package rs.evvinor.analitike.artikli;

import static org.junit.Assert.assertTrue;

import java.util.List;

import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.Test;

import rs.evvinor.reports.PzReportManager.PzReportViewer;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.fields.PzDateField;
import rs.evvinor.test.PzTestDatabase;
import rs.evvinor.test.PzTestGui;
import rs.evvinor.util.PzDateUtility;

/**
 * Reviews of archived documents: an archived document of the kind is found for the unit and the
 * list is printed.
 */
public class PreglediTest extends PzArtikliTestBase {

	private static final String PKG = "rs.evvinor.analitike.gui.artikli.";

	@Test
	public void writeOffs() throws Exception {
		review("otpis.PzDialogOtpisPregled", "OTPIS");
	}

	@Test
	public void increases() throws Exception {
		review("uvecanje_umanjenje.PzDialogUvecanjePregled", "UVECANJE_LAGERA");
	}

	@Test
	public void decreases() throws Exception {
		review("uvecanje_umanjenje.PzDialogUmanjenjePregled", "UMANJENJE_LAGERA");
	}

	@Test
	public void stockCounts() throws Exception {
		review("popis.PzDialogPopisArhiva", "POPIS");
	}

	@Test
	public void transfersShowTheChosenTransfersPicture() throws Exception {
		PzTestDatabase.execute("INSERT INTO opstidokument (iddok, tip, ozndokumenta, datum, oznrj, oznogranak, arhiviran, storno, discriminator) "
				+ "VALUES (70, 'TRANSFER', 'T-3', current_date, '01', '1', 1, 0, 'OPSTI')");
		open(PKG + "transfer.PzDialogTransferPregled", null);
		chooseUnit();
		PzDialog pregled = PzTestGui.window(PzDialog.class);
		PzTestGui.click(PzTestGui.button(pregled, "prikazi_sve"));
		PzTestGui.waitFor(() -> {
			JTable table = find(pregled, JTable.class);
			return table != null && table.getRowCount() == 1;
		}, "the archived transfer");
		// the picture of the transfer of the chosen row (its id a hidden column)
		PzTestGui.click(PzTestGui.button(pregled, "slika"));
		assertTrue(PzTestGui.reportTexts(report()).contains("T-3"));
	}

	/**
	 * The turnover's way with the database (PzDialogPregledPrometa): each run reads a cursor in a
	 * transaction and closes the run before's cursor; its SQL sorts by CAST(sfrProizvod AS NUMERIC),
	 * which fails on codes that are not numbers. The failure ends that run, and the runs after it work.
	 */
	@Test
	public void aFailedTurnoverEndsThatRunAndTheNextRuns() throws Exception {
		// the connections as the program starts with them
		rs.evvinor.db.PzEntityManagerFactory.reset();
		org.eclipse.persistence.queries.ScrollableCursor[] cursor = new org.eclipse.persistence.queries.ScrollableCursor[1];
		String[] messages = new String[3];
		String[] runs = { "SELECT sfrproizvod FROM artikal WHERE sfrproizvod = 'A1'", "SELECT sfrproizvod FROM artikal ORDER BY CAST(sfrproizvod AS NUMERIC)",
				"SELECT sfrproizvod FROM artikal WHERE sfrproizvod = 'A2'" };
		for (int i = 0; i < runs.length; i++) {
			javax.persistence.EntityManager em = rs.evvinor.db.PzEntityManager.getEm();
			try {
				em.getTransaction().begin();
				if (cursor[0] != null) {
					cursor[0].close();
				}
				javax.persistence.Query q = em.createNativeQuery(runs[i]);
				q.setHint("eclipselink.cursor.scrollable", "True");
				cursor[0] = (org.eclipse.persistence.queries.ScrollableCursor) q.getSingleResult();
				em.getTransaction().commit();
				messages[i] = "" + cursor[0].size();
			} catch (javax.persistence.PersistenceException e) {
				messages[i] = e.getMessage();
			} finally {
				em.close();
			}
		}
		assertTrue(messages[1], messages[1].contains("invalid input syntax for type numeric"));
		assertTrue(messages[2], messages[2].equals("1"));
	}

	@Test
	public void priceLevels() throws Exception {
		PzTestDatabase.execute("INSERT INTO nivelacija (iddok, tip, ozndokumenta, rbroj, datum, oznrj, oznogranak, arhiviran, "
				+ "staravrednost, novavrednost) VALUES (71, 'NIVELACIJA', 'N-4', 4, current_date, '01', '1', 1, 1200, 1300)");
		open(PKG + "nivelacije.PzDialogNivelacijeArhivaPregled", null);
		chooseUnit();
		PzDialog pregled = PzTestGui.window(PzDialog.class);
		PzTestGui.click(PzTestGui.button(pregled, "trazi"));
		PzTestGui.waitFor(() -> {
			JTable table = find(pregled, JTable.class);
			return table != null && table.getRowCount() == 1;
		}, "the archived price level");
		// the picture of the chosen price level (its id a hidden column)
		PzTestGui.click(PzTestGui.button(pregled, "slika"));
		PzReportViewer slika = report();
		assertTrue(PzTestGui.reportTexts(slika).contains("N-4"));
		SwingUtilities.invokeAndWait(slika::dispose);
		PzTestGui.click(PzTestGui.button(pregled, "stampa"));
		List<String> texts = PzTestGui.reportTexts(report());
		// old value, new value, their difference; unit 01 is wholesale (V, P): its layout heads the id column
		assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("1200.00", "1300.00", "100.00", "ID dok.")));
		assertTrue(texts.toString(), !texts.contains("PDV u razlici"));
	}

	@SuppressWarnings("unchecked")
	private void review(String dialog, String tip) throws Exception {
		PzTestDatabase.execute("INSERT INTO opstidokument (iddok, tip, ozndokumenta, datum, oznrj, oznogranak, arhiviran, storno, "
				+ "iznosbezporeza, iznossaporezom, dbl1, dbl2, dbl3, discriminator) VALUES (70, '" + tip + "', 'D-3', current_date, '01', '1', 1, 0, 600, 720, 0, 0, 600, 'OPSTI')");
		open(PKG + dialog, null);
		chooseUnit();
		PzDialog pregled = PzTestGui.window((Class<PzDialog>) Class.forName(PKG + dialog));
		if (!dialog.startsWith("popis")) {
			// the end of the period, as the user types it
			PzDateField doDatuma = field(pregled, "krajnjiDatum");
			SwingUtilities.invokeAndWait(() -> doDatuma.setVal(PzDateUtility.getCurrentDate()));
		}
		PzTestGui.click(PzTestGui.button(pregled, "trazi"));
		PzTestGui.waitFor(() -> {
			JTable table = find(pregled, JTable.class);
			return table != null && table.getRowCount() == 1;
		}, "the archived document");
		PzTestGui.click(PzTestGui.button(pregled, "stampa"));
		List<String> texts = PzTestGui.reportTexts(report());
		assertTrue(texts.toString(), texts.contains("D-3"));
	}
}

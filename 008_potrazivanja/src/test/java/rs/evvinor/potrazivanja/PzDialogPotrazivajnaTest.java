/*
 * Tests the start-up alarm of old unpaid invoices against seven documents, of which only two
 * qualify. The application is started once, and the dialog it shows at start is kept for the first
 * test. The other tests call showDialogPotrazivanja and look for a newly shown dialog. After each
 * test, every other alarm dialog and every report viewer is closed.
 */
package rs.evvinor.potrazivanja;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import rs.evvinor.core.PzApplication;
import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.entity.Pzuser;
import rs.evvinor.reports.PzReportManager.PzReportViewer;
import rs.evvinor.swing.PzTable;
import rs.evvinor.test.PzTestDatabase;
import rs.evvinor.test.PzTestGui;

/**
 * The alarm of invoices unpaid for 55 days or more, shown a few seconds after the start.
 */
public class PzDialogPotrazivajnaTest {

	private static PzApplication app;
	/** The dialog the start shows; the other tests open their own. */
	private static PzDialogPotrazivajna atStart;

	/**
	 * mika is given the permission ALARM_RACUNI_DOBAVLJACA; pera gets none.
	 */
	@BeforeClass
	public static void start() throws Exception {
		PzTestDatabase.create();
		PzTestDatabase.execute(
				"INSERT INTO komitent VALUES ('100', 'Dobavljac Alfa'), ('200', 'Kupac Beta')",
				"INSERT INTO pzuser VALUES ('pera', 'p', 1, 'k'), ('mika', 'm', 1, 'k')",
				"INSERT INTO dozvola VALUES ('mika', 'POSEBNA DOZVOLA', 'ALARM_RACUNI_DOBAVLJACA')",
				// unpaid, 56 and 58 days old: listed
				row(1, "RACUN_DOBAVLJACA", "RD-17", 56, "100", "1200.00", "0", "200.00", 1, 0, "D"),
				row(2, "FAKTURA", "F-5", 58, "200", "3000.00", "500.00", "0", 1, 0, "P"),
				// too young, paid, not archived, reversed, a mistake: not listed
				row(3, "FAKTURA", "F-9", 54, "200", "900.00", "0", "0", 1, 0, "P"),
				row(4, "FAKTURA", "F-4", 70, "200", "400.00", "100.00", "300.00", 1, 0, "P"),
				row(5, "FAKTURA", "F-3", 60, "200", "400.00", "0", "0", 0, 0, "P"),
				row(6, "FAKTURA", "F-2", 60, "200", "400.00", "0", "0", 1, 1, "P"),
				row(7, "GRESKA", "G-1", 60, "100", "400.00", "0", "0", 1, 0, "D"));
		app = PzTestGui.start();
		atStart = PzTestGui.window(PzDialogPotrazivajna.class);
	}

	/**
	 * Builds one dokument INSERT dated today minus the given days, so the documents' ages do not
	 * depend on the run date.
	 */
	private static String row(int id, String tip, String ozn, int days, String komitent, String iznos, String storno,
			String uplata, int arhiviran, int stornoFlag, String vrstaDuga) {
		return "INSERT INTO dokument (iddok, tip, ozndokumenta, datum, sfrkomitent, iznos, stornoiznos, uplata, arhiviran, storno, vrstaduga) VALUES ("
				+ id + ", '" + tip + "', '" + ozn + "', current_date - " + days + ", '" + komitent + "', " + iznos + ", " + storno + ", "
				+ uplata + ", " + arhiviran + ", " + stornoFlag + ", '" + vrstaDuga + "')";
	}

	@After
	public void closeWindows() throws Exception {
		for (Window w : Window.getWindows()) {
			// atStart is left open because the first test reads it.
			if ((w instanceof PzDialogPotrazivajna && w != atStart) || w instanceof PzReportViewer) {
				PzTestGui.close(w);
			}
		}
	}

	@Test
	public void managerSeesUnpaidInvoicesAfterStartAndPrintsOne() throws Exception {
		PzDialogPotrazivajna dialog = atStart;
		PzTable dob = table(dialog, "TABLE_DOBAVLJAC");
		PzTable kupac = table(dialog, "TABLE_KUPAC");
		// Only id 1 (supplier, 56 days) and id 2 (customer, 58 days) qualify. Id 3 is 54 days old,
		// id 4 is fully paid (400 - 100 - 300 = 0), id 5 is not archived, id 6 is reversed, and id
		// 7 is of type GRESKA.
		assertEquals(1, dob.getRowCount());
		assertEquals("RD-17", dob.getModel().getValueAt(0, 1));
		assertEquals(4, dob.getModel().getValueAt(0, 3));
		// 1000.00 is what RD-17 still owes: 1200.00 minus storno 0 minus 200.00 paid. compareTo
		// ignores the BigDecimal's scale.
		assertEquals(0, new java.math.BigDecimal("1000.00").compareTo((java.math.BigDecimal) dob.getModel().getValueAt(0, 4)));
		assertEquals(1, kupac.getRowCount());
		assertEquals("F-5", kupac.getModel().getValueAt(0, 1));
		assertEquals(2, kupac.getModel().getValueAt(0, 3));
		// The label reads 2 in total: one supplier invoice plus one customer invoice.
		assertTrue(labels(dialog).contains("2 (1+1)"));

		dob.setRowSelectionInterval(0, 0);
		PzTestGui.click(PzTestGui.button(dialog, "slikaD"));
		PzReportViewer viewer = PzTestGui.window(PzReportViewer.class);
		List<String> texts = PzTestGui.reportTexts(viewer);
		// The printed form shows the full amount, 1,200.00, not the remaining 1000.00.
		assertTrue(texts.toString(), texts.contains("RD-17") && texts.contains("Dobavljac Alfa") && texts.contains("1,200.00"));
	}

	@Test
	public void onlyManagersAndHoldersOfThePermissionSeeIt() throws Exception {
		// The logged user is saved and restored in finally, so later tests run as admin again.
		Pzuser admin = app.getSession().getLoggedUser();
		try {
			app.getSession().setLoggedUser(PzEntityManager.find(Pzuser.class, "pera"));
			PzDialogPotrazivajna.showDialogPotrazivanja();
			// pera, without the permission, gets no dialog; mika, who holds it, does.
			assertNull(open());
			app.getSession().setLoggedUser(PzEntityManager.find(Pzuser.class, "mika"));
			PzDialogPotrazivajna.showDialogPotrazivanja();
			assertTrue(open() != null);
		} finally {
			app.getSession().setLoggedUser(admin);
		}
	}

	@Test
	public void nothingIsShownWithoutSuchInvoices() throws Exception {
		// Setting the payment to amount minus storno leaves nothing owed on documents 1 and 2. The
		// finally block restores the payments 200.00 and 0.
		PzTestDatabase.execute("UPDATE dokument SET uplata = iznos - stornoiznos WHERE iddok IN (1, 2)");
		try {
			PzDialogPotrazivajna.showDialogPotrazivanja();
			assertNull(open());
		} finally {
			PzTestDatabase.execute("UPDATE dokument SET uplata = 200.00 WHERE iddok = 1", "UPDATE dokument SET uplata = 0 WHERE iddok = 2");
		}
	}

	/**
	 * Returns a showing alarm dialog other than the one from the start, or null.
	 */
	private static PzDialogPotrazivajna open() {
		for (Window w : Window.getWindows()) {
			if (w instanceof PzDialogPotrazivajna && w != atStart && w.isShowing()) {
				return (PzDialogPotrazivajna) w;
			}
		}
		return null;
	}

	/**
	 * Depth-first search for the PzTable with the given id; returns null if there is none.
	 */
	private static PzTable table(java.awt.Container c, String id) {
		for (java.awt.Component child : c.getComponents()) {
			if (child instanceof PzTable && id.equals(((PzTable) child).getId())) {
				return (PzTable) child;
			}
			if (child instanceof java.awt.Container && table((java.awt.Container) child, id) != null) {
				return table((java.awt.Container) child, id);
			}
		}
		return null;
	}

	/**
	 * Collects the text of every JLabel in the tree; a JLabel's own children are not searched.
	 */
	private static List<String> labels(java.awt.Container c) {
		List<String> texts = new ArrayList<String>();
		for (java.awt.Component child : c.getComponents()) {
			if (child instanceof JLabel) {
				texts.add(((JLabel) child).getText());
			} else if (child instanceof java.awt.Container) {
				texts.addAll(labels((java.awt.Container) child));
			}
		}
		return texts;
	}
}

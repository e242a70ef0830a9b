/*
 * Checks three services the analytics module registers with the application that KomitentiTest
 * starts: a dashboard widget whose table must list client 2 first, the helper other modules call
 * to open a client card, and a document finalizer that stamps a debt kind on four payment types.
 * The class reuses KomitentiTest's start and stop, so its application and database are the ones
 * that class prepares. After each test, any dialogs left open are closed so the next test starts
 * without stray windows.
 */
package rs.evvinor.analitike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;

import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import rs.evvinor.analitike.gui.komitenti.PzDialogKarticaKomitenata;
import rs.evvinor.analitike.util.AnalitikaHelper;
import rs.evvinor.analitike.util.PzAnalitikaFinalizer;
import rs.evvinor.analitike.widget.duznici.PnlDuznici;
import rs.evvinor.analitike.widget.duznici.WidgetDuznici;
import rs.evvinor.core.PzApplication;
import rs.evvinor.db.entity.Dokument;
import rs.evvinor.db.entity.Uplata;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzWidget;
import rs.evvinor.test.PzTestGui;

/**
 * What the loader joins besides the tree: the largest debtors widget, the helper the other parts
 * get their cards from, and the finalizer of advance closings and transfers.
 */
public class PomocniTest {

	/**
	 * Copied from KomitentiTest once its start has run, so it is only usable between start and
	 * stop.
	 */
	private static PzApplication app;

	@BeforeClass
	public static void start() throws Exception {
		KomitentiTest.start();
		// Must come after KomitentiTest.start(), which is what fills the shared app field read
		// here.
		app = KomitentiTest.app;
	}

	@AfterClass
	public static void stop() throws Exception {
		KomitentiTest.stop();
	}

	@After
	public void close() throws Exception {
		PzTestGui.closeDialogs();
	}

	@Test
	public void debtorsWidgetListsTheClientWhoOwes() throws Exception {
		WidgetDuznici widget = null;
		// Scans every registered widget by ID; if several carried "DUZNICI", the last one would be
		// kept.
		for (PzWidget w : app.getWidgetRegistry().getElements()) {
			if ("DUZNICI".equals(w.getID())) {
				widget = (WidgetDuznici) w;
			}
		}
		// The widget's first child is expected to be the debtors panel; any other component makes
		// the cast throw ClassCastException.
		PnlDuznici pnl = (PnlDuznici) widget.getComponent(0);
		// initData is run and awaited on the event thread, but the table may still fill later, so
		// the check below polls instead of asserting at once.
		SwingUtilities.invokeAndWait(pnl::initData);
		JTable table = KomitentiTest.field(pnl, "table", JTable.class);
		// Needs more than one row and client 2's name in column 1 of the first row, which means
		// client 2 is sorted ahead of the other debtors.
		PzTestGui.waitFor(() -> table.getRowCount() > 1 && table.getValueAt(0, 1).toString().contains("Kupac Doo"), "client 2 first among the debtors");
	}

	@Test
	public void otherPartsGetTheClientCardThroughTheHelper() throws Exception {
		// The helper singleton belongs to the sifarnici module, and this module must have
		// installed its own AnalitikaHelper there; the instanceof proves the hook is in place.
		assertTrue(rs.evvinor.sifarnici.util.AnalitikaHelper.getInstance().getHelper() instanceof AnalitikaHelper);
		// invokeLater, because invokeAndWait would keep the test thread waiting on the modal
		// dialog that the clicks below must answer.
		SwingUtilities.invokeLater(() -> rs.evvinor.sifarnici.util.AnalitikaHelper.getInstance().getHelper().karticaKomitenta(new PzDialog(), "2"));
		// customer's card
		PzTestGui.click(PzTestGui.button(PzTestGui.dialogWithButton("U redu"), "U redu"));
		// The card window appears only after the first dialog has been confirmed with its "U redu"
		// button.
		PzDialogKarticaKomitenata card = PzTestGui.window(PzDialogKarticaKomitenata.class);
		assertTrue(card.getTitle(), card.getTitle().contains("Kupac Doo"));
	}

	@Test
	public void finalizerSetsTheDebtKindOfClosingsAndTransfers() throws Exception {
		// Picks the finalizer by type from the document finalizer registry; if several matched,
		// the last one would be kept.
		PzAnalitikaFinalizer finalizer = null;
		for (Object f : app.getDokumentFinalizerRegistry().getElements()) {
			if (f instanceof PzAnalitikaFinalizer) {
				finalizer = (PzAnalitikaFinalizer) f;
			}
		}
		// Each pair holds a payment type and the debt kind code the finalizer must write on that
		// payment's document.
		String[][] kinds = {{"ZATVARANJE_AVANSOM_KUPAC", "UK"}, {"PRENOS_SA_FAKTURE_KUPAC", "UKS"}, {"PRENOS_NA_FAKTURU_DOBAVLJAC", "UD"},
				{"PRENOS_SA_FAKTURE_DOBAVLJAC", "UDS"}};
		for (String[] kind : kinds) {
			Uplata u = new Uplata();
			u.setTip(kind[0]);
			// A fresh Dokument is attached so finalize has a document to write vrstaDuga into; the
			// second argument is simply passed as null.
			u.setDokument(new Dokument());
			assertTrue(finalizer.appliesTo(u));
			finalizer.finalize(u, null);
			assertEquals(kind[1], u.getDokument().getVrstaDuga());
		}
		// An ordinary customer payment is not one of the four types, so appliesTo must reject it.
		Uplata payment = new Uplata();
		payment.setTip("UPLATA_KUPCA");
		assertFalse(finalizer.appliesTo(payment));
	}
}

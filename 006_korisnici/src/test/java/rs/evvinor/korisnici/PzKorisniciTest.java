/*
 * Drives the Korisnici menu through the running GUI and checks the effects in the test database.
 * start builds the database once, with the extra user mika and two e-mail rows, then starts the
 * application, and PzTestGui.closeDialogs is called after each test. Each test opens its dialog
 * through open and fills components found by named, checkBox or all on the event thread. It then
 * clicks through PzTestGui and polls with waitFor before reading rows back with
 * PzTestDatabase.value. All tests share that one database.
 */
package rs.evvinor.korisnici;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.List;

import javax.persistence.EntityManager;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import bibliothek.gui.dock.StackDockStation;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import rs.evvinor.core.PzApplication;
import rs.evvinor.core.gui.PzDialogLogin;
import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.entity.Pzuser;
import rs.evvinor.korisnici.gui.PzCheckBoxList;
import rs.evvinor.korisnici.gui.PzDialogGrupeKorisnika;
import rs.evvinor.korisnici.gui.PzDialogIzmenaPodatakaKorisnika;
import rs.evvinor.korisnici.gui.PzDialogKorisnikMain;
import rs.evvinor.korisnici.gui.PzDialogRadnoMesto;
import rs.evvinor.korisnici.gui.PzDialogRadnoMestoInsert;
import rs.evvinor.korisnici.gui.PzDialogSortiranjeNaDokumentima;
import rs.evvinor.korisnici.gui.PzDialogUpravljanjeKorisnicima;
import rs.evvinor.korisnici.gui.PzDialogUpravljanjeKorisnicimaMain;
import rs.evvinor.korisnici.gui.PzPanelGrupeKorisnika;
import rs.evvinor.korisnici.gui.sortiranjeNaDokumentima.PzDialogUnosSortiranja;
import rs.evvinor.swing.PzMenuItem;
import rs.evvinor.swing.PzTable;
import rs.evvinor.swing.fields.PzNumericOnlyTextField;
import rs.evvinor.swing.fields.PzTextField;
import rs.evvinor.test.PzTestDatabase;
import rs.evvinor.test.PzTestGui;

/**
 * The jobs of the "Korisnici" menu: users with their permissions, groups, work places, the sort of
 * documents and the logged user's own data.
 */
public class PzKorisniciTest {

	private static PzApplication app;

	@BeforeClass
	public static void start() throws Exception {
		PzTestDatabase.create();
		// mika's row is the name aFailedSaveKeepsTheFormForAnotherTry collides with, and "m" is
		// the password it checks stays unchanged. The two email rows, one tied to mika and one
		// with no user, are the addresses anAddressOfAnotherUserIsRefused expects addEmail to
		// reject.
		PzTestDatabase.execute("INSERT INTO pzuser VALUES ('mika', 'm', 1, 'k')",
				"INSERT INTO email VALUES ('mika@firma.rs', 1, 'mika', null)",
				"INSERT INTO email VALUES ('kupac@firma.rs', 1, null, '1')");
		app = PzTestGui.start();
	}

	@After
	public void closeDialogs() throws Exception {
		PzTestGui.closeDialogs();
	}

	@Test
	public void userAddedWithPermissionsLogsInAndHoldsThem() throws Exception {
		PzDialogUpravljanjeKorisnicima list = open("Spisak korisnika", PzDialogUpravljanjeKorisnicima.class);
		PzTestGui.click(PzTestGui.button(list, "false"));
		PzDialogKorisnikMain form = PzTestGui.window(PzDialogKorisnikMain.class);
		// no name and password: the form says so and stays open
		PzTestGui.click(PzTestGui.button(form, "ok"));
		// The error dialog is found by the text of its OK button, taken from UIManager so the
		// match follows the look and feel's own wording.
		JDialog error = PzTestGui.dialogWithButton(UIManager.getString("OptionPane.okButtonText"));
		PzTestGui.click(PzTestGui.button(error, UIManager.getString("OptionPane.okButtonText")));
		// The fields are set inside invokeAndWait, so Swing components change only on the event
		// thread and are all filled before OK is clicked.
		SwingUtilities.invokeAndWait(() -> {
			((JTextField) named(form, "txtKorIme")).setText("pera");
			((JTextField) named(form, "txtLozinka")).setText("p1");
			((JTextField) named(form, "txtPonLozinka")).setText("p1");
			((JCheckBox) named(form, "chkAktivan")).setSelected(true);
			((JComboBox<?>) named(form, "txtBracStatusM")).setSelectedIndex(1);
			// Labels must match exactly, diacritics included. checkBox returns null when none
			// matches, so a renamed permission makes this line throw a NullPointerException.
			checkBox(form, "Upozorenje o neplaćenim fakturama dobavljača").setSelected(true);
			checkBox(form, "01 Magacin").setSelected(true);
		});
		PzTestGui.click(PzTestGui.button(form, "ok"));
		// The database is read only after the form has closed, the sign that the save has run.
		PzTestGui.waitFor(() -> !form.isShowing(), "the form to close");
		// 2L because count(*) comes back as a Long and assertEquals compares the objects. There is
		// one row for each box checked: the special permission and 01.
		assertEquals(2L, PzTestDatabase.value("SELECT count(*) FROM dozvola WHERE pzusername = 'pera'"));
		// married ("Oženjen") stays chosen
		assertEquals(1, PzTestDatabase.value("SELECT bstatus FROM pzuserinfo WHERE pzusername = 'pera'"));
		// check gives null for a wrong password, so p2 must fail while p1 yields pera with the
		// permissions saved above.
		assertNull(PzDialogLogin.check("pera", "p2"));
		Pzuser pera = PzDialogLogin.check("pera", "p1");
		assertNotNull(pera.getDozvola("POSEBNA DOZVOLA", "ALARM_RACUNI_DOBAVLJACA"));
		assertNotNull(pera.getDozvola("RJ", "01"));
		// This box was left unchecked, so its absence shows that only the chosen boxes were
		// stored.
		assertNull(pera.getDozvola("POSEBNA DOZVOLA", "FAKTURA_PROMENA_CENE"));
	}

	@Test
	public void aFailedSaveKeepsTheFormForAnotherTry() throws Exception {
		PzDialogUpravljanjeKorisnicima list = open("Spisak korisnika", PzDialogUpravljanjeKorisnicima.class);
		PzTestGui.click(PzTestGui.button(list, "false"));
		PzDialogKorisnikMain form = PzTestGui.window(PzDialogKorisnikMain.class);
		SwingUtilities.invokeAndWait(() -> {
			// mika is taken
			((JTextField) named(form, "txtKorIme")).setText("mika");
			((JTextField) named(form, "txtLozinka")).setText("z1");
			((JTextField) named(form, "txtPonLozinka")).setText("z1");
		});
		PzTestGui.click(PzTestGui.button(form, "ok"));
		String ok = UIManager.getString("OptionPane.okButtonText");
		JDialog error = PzTestGui.dialogWithButton(ok);
		PzTestGui.click(PzTestGui.button(error, ok));
		PzTestGui.waitFor(() -> !error.isShowing(), "the error to close");
		// the OK handler has run to its end
		SwingUtilities.invokeAndWait(() -> {});
		// Only the name changes. The passwords entered before, z1, stay in the form, as the saved
		// row for zika shows.
		SwingUtilities.invokeAndWait(() -> ((JTextField) named(form, "txtKorIme")).setText("zika"));
		assertTrue("the form stays open", form.isDisplayable());
		PzTestGui.click(PzTestGui.button(form, "ok"));
		PzTestGui.waitFor(() -> !form.isShowing(), "the form to close");
		assertEquals("z1", PzTestDatabase.value("SELECT password FROM pzuser WHERE pzusername = 'zika'"));
		// mika keeps "m", so the failed save left the existing user untouched.
		assertEquals("m", PzTestDatabase.value("SELECT password FROM pzuser WHERE pzusername = 'mika'"));
	}

	@Test
	public void groupWithPermissionIsAddedAndDeleted() throws Exception {
		PzDialogUpravljanjeKorisnicimaMain main = open("Korisnici i grupe", PzDialogUpravljanjeKorisnicimaMain.class);
		// the users' panel is in front; with the groups' in front the toolbar works on groups
		PzPanelGrupeKorisnika groupsPanel = all(main, PzPanelGrupeKorisnika.class).get(0);
		// as a click on its tab does
		SwingUtilities.invokeAndWait(() -> ((StackDockStation) groupsPanel.getDockable().intern().getDockParent())
				.setFrontDockable(groupsPanel.getDockable().intern()));
		// The toolbar button clicked next acts on whichever panel is in front, so the test waits
		// until the groups' panel shows.
		PzTestGui.waitFor(groupsPanel::isShowing, "the groups' panel");
		PzTestGui.click(PzTestGui.button(main, "false"));
		PzDialogGrupeKorisnika form = PzTestGui.window(PzDialogGrupeKorisnika.class);
		SwingUtilities.invokeAndWait(() -> {
			all(form, PzTextField.class).get(0).setText("Prodaja");
			checkBox(form, "Promena cene pri izradi fakture").setSelected(true);
		});
		PzTestGui.click(PzTestGui.button(form, "ok"));
		PzTestGui.waitFor(() -> !form.isShowing(), "the form to close");
		// A group is stored as a pzuser row under its name, with the status the test expects for
		// groups.
		assertEquals(2, PzTestDatabase.value("SELECT status FROM pzuser WHERE pzusername = 'Prodaja'"));
		assertEquals("FAKTURA_PROMENA_CENE", PzTestDatabase.value("SELECT opcija FROM dozvola WHERE pzusername = 'Prodaja'"));

		PzTable groups = null;
		// The groups' table is taken to be the one with a single column. If several qualify, the
		// last one found is used.
		for (PzTable t : all(main, PzTable.class)) {
			if (t.getColumnCount() == 1) {
				groups = t;
			}
		}
		// Copied into a local that is never reassigned, so the lambdas below may capture it.
		PzTable table = groups;
		// Row 0 is the group that Obrisi deletes. This relies on Prodaja being the only row.
		SwingUtilities.invokeAndWait(() -> table.setRowSelectionInterval(0, 0));
		PzTestGui.click(PzTestGui.button(main, "Obrisi"));
		String yes = UIManager.getString("OptionPane.yesButtonText");
		PzTestGui.click(PzTestGui.button(PzTestGui.dialogWithButton(yes), yes));
		// Once the table is empty, both the group's row and its permission rows must be gone.
		PzTestGui.waitFor(() -> table.getRowCount() == 0, "the group to go");
		assertEquals(0L, PzTestDatabase.value("SELECT count(*) FROM dozvola WHERE pzusername = 'Prodaja'"));
		assertEquals(0L, PzTestDatabase.value("SELECT count(*) FROM pzuser WHERE pzusername = 'Prodaja'"));
	}

	@Test
	public void workPlaceIsAdded() throws Exception {
		PzDialogRadnoMesto list = open("Radna mesta", PzDialogRadnoMesto.class);
		PzTestGui.click(PzTestGui.button(list, "insert"));
		PzDialogRadnoMestoInsert form = PzTestGui.window(PzDialogRadnoMestoInsert.class);
		SwingUtilities.invokeAndWait(() -> {
			// The first numeric field takes the id 7 and the second text field takes the name.
			// Both picks depend on the order in which the form adds its fields.
			all(form, PzNumericOnlyTextField.class).get(0).setText("7");
			all(form, PzTextField.class).get(1).setText("Prodavac");
		});
		PzTestGui.click(PzTestGui.button(form, "insert"));
		// Exactly one row means the list started with no work places and now shows the new one.
		PzTestGui.waitFor(() -> list.getTable().getRowCount() == 1, "the new row");
		assertEquals("Prodavac", PzTestDatabase.value("SELECT naziv FROM radnomesto WHERE idradnomesto = 7"));
	}

	@Test
	public void sortOfADocumentTypeIsSaved() throws Exception {
		PzDialogSortiranjeNaDokumentima dialog = open("Sortiranje na dokumentima", PzDialogSortiranjeNaDokumentima.class);
		PzTable table = all(dialog, PzTable.class).get(0);
		SwingUtilities.invokeAndWait(() -> {
			// The row with Faktura in the first column is selected, because the Enter action below
			// works on the selected row.
			for (int row = 0; row < table.getRowCount(); row++) {
				if ("Faktura".equals(table.getValueAt(row, 0))) {
					table.setRowSelectionInterval(row, row);
				}
			}
		});
		// Queued with invokeLater, so the test thread goes on to look for the entry dialog while
		// the event thread runs the action.
		SwingUtilities.invokeLater(() -> table.getEnterAction().actionPerformed(null));
		PzDialogUnosSortiranja entry = PzTestGui.window(PzDialogUnosSortiranja.class);
		SwingUtilities.invokeAndWait(() -> all(entry, PzTextField.class).get(0).setText("naziv"));
		PzTestGui.click(PzTestGui.button(entry, "ok"));
		// The entered sort must first appear in the table's second column. Only then does the
		// outer OK store it.
		PzTestGui.waitFor(() -> "naziv".equals(table.getValueAt(table.getSelectedRow(), 1)), "the new sort");
		PzTestGui.click(PzTestGui.button(dialog, "ok"));
		PzTestGui.waitFor(() -> !dialog.isShowing(), "the dialog to close");
		// The table shows Faktura while the stored tipdok is FAKTURA, so the shown name and the
		// key differ in case.
		assertEquals("naziv", PzTestDatabase.value("SELECT vrednost FROM dokumentparameter WHERE tipdok = 'FAKTURA' AND tipparam = 'SORT'"));
	}

	@Test
	public void loggedUserEditsOwnData() throws Exception {
		PzDialogIzmenaPodatakaKorisnika dialog = open("Izmena mojih podataka", PzDialogIzmenaPodatakaKorisnika.class);
		// The first text field takes the name. The assertion reads admin's row, so the dialog is
		// expected to edit admin's data.
		SwingUtilities.invokeAndWait(() -> all(dialog, PzTextField.class).get(0).setText("Ana"));
		PzTestGui.click(PzTestGui.button(dialog, "potvrdi"));
		PzTestGui.waitFor(() -> !dialog.isShowing(), "the dialog to close");
		assertEquals("Ana", PzTestDatabase.value("SELECT ime FROM pzuserinfo WHERE pzusername = 'admin'"));
	}

	@Test
	public void anAddressOfAnotherUserIsRefused() throws Exception {
		// A separate EntityManager, closed in finally whatever the outcome.
		EntityManager em = PzEntityManager.getEm();
		try {
			// mika's, then a client's that no user holds
			for (String address : new String[] { "mika@firma.rs", "kupac@firma.rs" }) {
				try {
					// Each address must raise a PzUserException that names it. If addEmail returns
					// instead, fail throws an AssertionError, which this catch does not swallow.
					PzUserUtil.addEmail(address, em.find(Pzuser.class, "admin"), 1, "Službeni", em);
					fail("the address is taken: " + address);
				} catch (PzUserException e) {
					assertTrue(e.getMessage().contains(address));
				}
			}
		} finally {
			em.close();
		}
	}

	/**
	 * Clicks every KORISNICI item whose text equals item exactly, then returns what
	 * PzTestGui.window gives for dialogClass.
	 */
	private static <T extends java.awt.Window> T open(String item, Class<T> dialogClass) throws Exception {
		for (PzMenuItem i : app.getWorkbench().getWorkbenchMenuBar().getMenuById("KORISNICI").getItems()) {
			if (i.getText().equals(item)) {
				PzTestGui.click(i);
			}
		}
		return PzTestGui.window(dialogClass);
	}

	/**
	 * Returns the first component in all's depth-first order that has this name, or null. A
	 * missing or renamed field therefore fails at the caller's cast or call.
	 */
	private static Component named(Container container, String name) {
		for (Component c : all(container, Component.class)) {
			if (name.equals(c.getName())) {
				return c;
			}
		}
		return null;
	}

	/** The check box of that label in the form's permission lists. */
	private static JCheckBox checkBox(Container container, String label) {
		// Lists are searched in tree order. The box returned is the one held in the model, so
		// selecting it changes what the list holds.
		for (PzCheckBoxList list : all(container, PzCheckBoxList.class)) {
			for (int i = 0; i < list.getModel().getSize(); i++) {
				if (list.getModel().getElementAt(i).getText().equals(label)) {
					return list.getModel().getElementAt(i);
				}
			}
		}
		return null;
	}

	/**
	 * Collects matches depth-first, each component before its children, and also searches inside
	 * matches. The indexes the tests pass to get therefore depend on the form's layout order.
	 */
	private static <T> List<T> all(Container container, Class<T> type) {
		List<T> found = new ArrayList<T>();
		for (Component c : container.getComponents()) {
			if (type.isInstance(c)) {
				found.add(type.cast(c));
			}
			if (c instanceof Container) {
				found.addAll(all((Container) c, type));
			}
		}
		return found;
	}
}

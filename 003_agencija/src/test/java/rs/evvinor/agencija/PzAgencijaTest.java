package rs.evvinor.agencija;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import rs.evvinor.agencija.qui.DodavanjeNew;
import rs.evvinor.agencija.qui.PzDialogKomitenti;
import rs.evvinor.agencija.util.DbTools;
import rs.evvinor.agencija.widget.firme.WidgetFirme;
import rs.evvinor.core.PzApplication;
import rs.evvinor.core.PzSettingsManager;
import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.entity.Firma;
import rs.evvinor.swing.PzTable;
import rs.evvinor.swing.fields.PzTextField;
import rs.evvinor.test.PzTestDatabase;
import rs.evvinor.test.PzTestGui;
import rs.evvinor.util.PzDateUtility;

/**
 * The agency's client firms: each gets its own database; the list is kept in firme.sav; the firms'
 * widget switches the program to a firm's database. The last test leaves the program there.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PzAgencijaTest {

	private static PzApplication app;
	private static String matBroj;
	private static String firmDb;
	private static String config;

	@BeforeClass
	public static void start() throws Exception {
		// A new temporary data folder makes firme.sav and the config folder start empty on every
		// run.
		System.setProperty(PzSettingsManager.DATA_FOLDER, Files.createTempDirectory("agencija").toString());
		config = System.getProperty(PzSettingsManager.DATA_FOLDER) + File.separator + "config";
		PzTestDatabase.create();
		// the form names a firm's database Year_RegistrationNumber: a number of this test database's own
		matBroj = String.valueOf(10000000 + Math.abs(PzTestDatabase.url().hashCode() % 90000000));
		firmDb = PzDateUtility.getCurrentYear() + "_" + matBroj;
		// FORCE drops a firm database left from an earlier run even if it still has connections.
		// The DO block creates the DB_USER role only when it is missing.
		PzTestDatabase.execute("DROP DATABASE IF EXISTS \"" + firmDb + "\" WITH (FORCE)",
				"DO $$ BEGIN IF NOT EXISTS (SELECT FROM pg_roles WHERE rolname = 'DB_USER') THEN "
						+ "CREATE ROLE \"DB_USER\" LOGIN CREATEDB PASSWORD 'DB_PASSWORD'; END IF; END $$");
		app = PzTestGui.start();
		// the firms' widget finds no firms yet and says so
		String ok = UIManager.getString("OptionPane.okButtonText");
		// The message dialog must be dismissed before the tests can drive the other windows.
		PzTestGui.click(PzTestGui.button(PzTestGui.dialogWithButton(ok), ok));
	}

	@Test
	public void addingAFirmCreatesItsDatabase() throws Exception {
		PzDialogKomitenti list = open();
		PzTestGui.click(PzTestGui.button(list, "Dodavanje"));
		DodavanjeNew form = PzTestGui.window(DodavanjeNew.class);
		// nothing filled in: the form says so and stays open
		PzTestGui.click(PzTestGui.button(form, "insert"));
		String ok = UIManager.getString("OptionPane.okButtonText");
		PzTestGui.click(PzTestGui.button(PzTestGui.dialogWithButton(ok), ok));
		SwingUtilities.invokeAndWait(() -> {
			((JTextField) named(form, "naziv")).setText("Drvopromet doo");
			((JTextField) named(form, "pib")).setText("109876543");
			((JTextField) named(form, "matBroj")).setText(matBroj);
			// The first PzTextField inside the pnlKonekcija panel receives the server address of
			// the new firm's database.
			all(named(form, "pnlKonekcija"), PzTextField.class).get(0).setText("127.0.0.1");
		});
		PzTestGui.click(PzTestGui.button(form, "insert"));
		// The form closes only after the database has been made, so the test waits for that before
		// checking.
		PzTestGui.waitFor(() -> !form.isShowing(), "the database to be made");
		PzTestGui.waitFor(() -> table(list).getRowCount() == 1, "the firm in the list");
		// replaceFirst swaps the last path segment of the test database URL, its database name,
		// for firmDb to reach the new firm's database.
		try (Connection c = DriverManager.getConnection(PzTestDatabase.url().replaceFirst("[^/]+$", firmDb), "postgres", "");
				Statement s = c.createStatement()) {
			assertEquals("Drvopromet doo", value(s, "SELECT naziv FROM firma"));
			assertEquals(String.valueOf(PzDateUtility.getCurrentYear()), value(s, "SELECT value FROM parameter WHERE name = 'TEKUCA_GODINA'"));
			assertEquals("admin", value(s, "SELECT pzusername FROM pzuser"));
		}
		assertEquals(firmDb, firms().get(0).getBaza());
		PzTestGui.close(list);
	}

	@Test
	public void aDatabaseNameWithCapitalsKeepsThem() throws Exception {
		String db = "Agencija_" + matBroj;
		// Both the quoted and the unquoted name are dropped, since PostgreSQL folds unquoted names
		// to lower case.
		PzTestDatabase.execute("DROP DATABASE IF EXISTS \"" + db + "\"", "DROP DATABASE IF EXISTS " + db);
		DbTools.createDatabase("127.0.0.1", db);
		assertTrue(DbTools.databaseExists("127.0.0.1", db));
		DbTools.dropDatabase("127.0.0.1", db);
		assertFalse(DbTools.databaseExists("127.0.0.1", db));
	}

	@Test
	public void firmIsDeactivatedActivatedCopiedToTheNewYearAndDeleted() throws Exception {
		int year = PzDateUtility.getCurrentYear();
		// save replaces firme.sav with a one-firm list, so the dialog shows exactly this firm
		// whatever earlier tests stored.
		save(firma("Mlekara Ravnica", "firma_" + year));
		PzDialogKomitenti list = open();
		PzTestGui.waitFor(() -> table(list).getRowCount() == 1, "the firm in the list");
		act(list, "deaktiviranje");
		// Deactivation sets status -1 and activation sets it back to 0, both read back from
		// firme.sav.
		PzTestGui.waitFor(() -> firms().get(0).getStatus() == -1, "the firm closed");
		// the agency's own firm stays as it was
		assertEquals("Firma", PzTestDatabase.value("SELECT naziv FROM firma"));
		act(list, "aktivacija");
		PzTestGui.waitFor(() -> firms().get(0).getStatus() == 0, "the firm active");
		act(list, "NovaGodina");
		// The copy comes first in the list, with the year and the database name both moved on by
		// one.
		PzTestGui.waitFor(() -> firms().size() == 2, "the copy for the new year");
		assertEquals(year + 1, (int) firms().get(0).getGodina());
		assertEquals("firma_" + (year + 1), firms().get(0).getBaza());
		// act selects row 0, so the first firm is deleted and one is left.
		act(list, "brisanje");
		PzTestGui.waitFor(() -> firms().size() == 1, "a firm deleted");
		PzTestGui.close(list);
	}

	@Test
	public void widgetSwitchesToTheChosenFirmsDatabase() throws Exception {
		// Points at the database made in addingAFirmCreatesItsDatabase. save has replaced the list
		// since then, so the firm is stored anew here.
		Firma f = firma("Drvopromet doo", firmDb);
		f.setServer("127.0.0.1");
		save(f);
		WidgetFirme widget = (WidgetFirme) app.getWorkbench().getWorkArea().getWidgetById("FIRME");
		// The widget read firme.sav earlier, so initData reads it again to see this firm.
		SwingUtilities.invokeAndWait(widget::initData);
		JTree tree = all(widget, JTree.class).get(0);
		// The tree shows two rows: the year node and the firm under it.
		PzTestGui.waitFor(() -> tree.getRowCount() == 2, "the year and its firm");
		SwingUtilities.invokeAndWait(() -> tree.setSelectionRow(1));
		PzTestGui.click(PzTestGui.button(widget, "Promeni firmu"));
		String ok = UIManager.getString("OptionPane.okButtonText");
		Container login = PzTestGui.dialogWithButton(ok);
		SwingUtilities.invokeAndWait(() -> {
			for (JTextField t : all(login, JTextField.class)) {
				// Every text field of the login dialog gets "admin", the user that the firm's
				// database was checked to hold.
				t.setText("admin");
			}
		});
		PzTestGui.click(PzTestGui.button(login, ok));
		PzTestGui.waitFor(() -> app.getMainFrame().isShowing(), "the program on the firm's database");
		// After the switch, the settings URL ends with the firm's database name, and firm 1 there
		// is the one created by the form.
		assertTrue(PzSettingsManager.getInstance().getDbUrl().endsWith("/" + firmDb));
		assertEquals("Drvopromet doo", PzEntityManager.find(Firma.class, 1).getNaziv());
	}

	private static PzDialogKomitenti open() throws Exception {
		// The first item of the AGENCIJA menu opens the firm list dialog.
		PzTestGui.click(app.getWorkbench().getWorkbenchMenuBar().getMenuById("AGENCIJA").getItems().get(0));
		PzDialogKomitenti list = PzTestGui.window(PzDialogKomitenti.class);
		// the list is read from firme.sav in the background: acting before it is there would add
		// to the table that the read then replaces
		PzTestGui.waitFor(() -> table(list).getEntityModel().getEntityClass() == Firma.class, "the list read");
		return list;
	}

	/** Selects the first firm, clicks the toolbar's button (hidden ones too) and waits for the list read anew. */
	private static void act(PzDialogKomitenti list, String command) throws Exception {
		// The dialog puts in a new PzTable when it reads the list again, so a change of table
		// object signals the reload.
		PzTable before = table(list);
		SwingUtilities.invokeAndWait(() -> before.setRowSelectionInterval(0, 0));
		PzTestGui.click(PzTestGui.button(list, command));
		PzTestGui.waitFor(() -> table(list) != before, "the list read anew");
	}

	private static PzTable table(PzDialogKomitenti list) {
		return all(list, PzTable.class).get(0);
	}

	private static Firma firma(String naziv, String baza) {
		Firma f = new Firma();
		f.setNaziv(naziv);
		f.setBaza(baza);
		// Defaults to localhost; the widget test overrides it with 127.0.0.1.
		f.setServer("localhost");
		f.setGodina(PzDateUtility.getCurrentYear());
		f.setPdvObveznik((short) 0);
		return f;
	}

	private static void save(Firma f) throws Exception {
		List<Firma> firms = new ArrayList<Firma>();
		firms.add(f);
		// Saved in the config folder under the temporary data folder, where the program itself
		// reads firme.sav.
		app.getPropManager().saveBufferedObject(firms, "firme.sav", config);
	}

	@SuppressWarnings("unchecked")
	private static List<Firma> firms() {
		try {
			return (List<Firma>) app.getPropManager().loadBufferedObject("firme.sav", config);
		} catch (Exception e) {
			// The checked exception is wrapped so firms() can be called inside waitFor lambdas.
			throw new IllegalStateException(e);
		}
	}

	private static Object value(Statement s, String sql) throws Exception {
		try (ResultSet rs = s.executeQuery(sql)) {
			// Returns the first column of the first row, or null when the query returns no row.
			return rs.next() ? rs.getObject(1) : null;
		}
	}

	private static Component named(Container container, String name) {
		// Returns the first component with that name in depth-first order, or null when none
		// matches.
		for (Component c : all(container, Component.class)) {
			if (name.equals(c.getName())) {
				return c;
			}
		}
		return null;
	}

	private static <T> List<T> all(Component component, Class<T> type) {
		List<T> found = new ArrayList<T>();
		if (component instanceof Container) {
			// Collects descendants in depth-first pre-order, not the component itself, so get(0)
			// is the first match met on that walk.
			for (Component c : ((Container) component).getComponents()) {
				if (type.isInstance(c)) {
					found.add(type.cast(c));
				}
				found.addAll(all(c, type));
			}
		}
		return found;
	}
}

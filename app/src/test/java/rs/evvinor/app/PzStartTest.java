/*
 * Starts the program once on a fresh test database, then checks who the login check accepts, how
 * many icons are registered at start, and that the first item of the STANJA menu opens
 * PzDialogPreracunKolicina.
 */
package rs.evvinor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;

import org.junit.BeforeClass;
import org.junit.Test;

import rs.evvinor.core.PzApplication;
import rs.evvinor.core.gui.PzDialogLogin;
import rs.evvinor.service.stanja.preracunKolicina.PzDialogPreracunKolicina;
import rs.evvinor.swing.PzMenu;
import rs.evvinor.swing.PzMenuItem;
import rs.evvinor.test.PzTestDatabase;
import rs.evvinor.test.PzTestGui;

/**
 * The program's start: the login, the parts it finds and what they register.
 */
public class PzStartTest {

	private static PzApplication app;

	@BeforeClass
	public static void start() throws Exception {
		PzTestDatabase.create();
		app = PzTestGui.start();
	}

	@Test
	public void loginTakesOnlyAnActiveUserWithHisPassword() throws Exception {
		// bivsi gets the right password but status 0, so the status is the only thing that can
		// make the check below refuse it.
		PzTestDatabase.execute("INSERT INTO pzuser (pzusername, password, status, privilegije) VALUES ('bivsi', 'lozinka', 0, 'k')");
		// check gives the user for a good name and password and null otherwise: a wrong password
		// and an unknown name are each refused.
		assertNotNull(PzDialogLogin.check("admin", "admin"));
		assertNull(PzDialogLogin.check("admin", "pogresna"));
		assertNull(PzDialogLogin.check("nepoznat", "admin"));
		assertNull(PzDialogLogin.check("bivsi", "lozinka"));
	}

	@Test
	public void iconsListedInIconListAreRegistered() {
		List<String> names = new ArrayList<String>();
		for (ImageIcon icon : app.getIconRegistry().getElements()) {
			names.add(icon.getDescription());
		}
		assertTrue(names.contains("find.png"));
		// Exactly eight descriptions, so registering or dropping any icon changes this count.
		assertEquals(8, names.size());
	}

	@Test
	public void menuItemOpensItsDialog() throws Exception {
		PzMenu menu = app.getWorkbench().getWorkbenchMenuBar().getMenuById("STANJA");
		assertEquals(2, menu.getItems().size());
		PzMenuItem item = menu.getItems().get(0);
		PzTestGui.click(item);
		// window finds the dialog the click opened, and closing it keeps it from staying open
		// behind later tests.
		PzTestGui.close(PzTestGui.window(PzDialogPreracunKolicina.class));
	}
}

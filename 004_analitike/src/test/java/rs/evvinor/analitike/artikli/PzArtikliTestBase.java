package rs.evvinor.analitike.artikli;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.TableModel;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;

import rs.evvinor.analitike.gui.artikli.IzborArtiklaSaKolicinama;
import rs.evvinor.analitike.gui.artikli.kartica.PzDialogPojedinacnaKartica;
import rs.evvinor.core.PzApplication;
import rs.evvinor.reports.PzReportManager.PzReportViewer;
import rs.evvinor.swing.fields.PzTextField;
import rs.evvinor.test.PzTestDatabase;
import rs.evvinor.test.PzTestGui;

/**
 * The stock of the jobs of Artikli: unit 01 (wholesale, kept at selling price) with three articles
 * at 20 % or 10 % tax, their opening count; the jobs are opened as the main view's tree opens them.
 */
public abstract class PzArtikliTestBase {

	protected static PzApplication app;

	@BeforeClass
	public static void start() throws Exception {
		PzTestDatabase.create();
		app = PzTestGui.start();
	}

	@Before
	public void rows() throws Exception {
		// windows that an earlier test left open would be taken for this one's
		close();
		PzTestDatabase.execute("DELETE FROM artikaldokument", "DELETE FROM dokument", "DELETE FROM aodtaksa", "DELETE FROM artikalopstidokument", "DELETE FROM taksanivelacija",
				"DELETE FROM artikalnivelacija", "DELETE FROM nivelacija", "DELETE FROM opstidokument", "DELETE FROM stanje",
				"DELETE FROM tgartikal", "DELETE FROM artikal",
				"INSERT INTO artikal (sfrproizvod, naziv, jedmere, barkod) VALUES ('A1', 'Brasno', 'kg', '8600001000011'), "
						+ "('A2', 'Secer', 'kg', '8600001000028'), ('A3', 'Ulje', 'l', '8600001000035')",
				"INSERT INTO tgartikal VALUES ('A1', 'T1'), ('A2', 'T1'), ('A3', 'T2')",
				"INSERT INTO stanje (oznrj, sfrproizvod, kolicina, prodcena, prosnabcena) VALUES ('01', 'A1', 100, 120, 80), "
						+ "('01', 'A2', 50, 150, 100), ('01', 'A3', 20, 240, 180)", "UPDATE stanje SET kolpop = kolicina");
	}

	@After
	public void close() throws Exception {
		for (Window w : Window.getWindows()) {
			if (w.isShowing() && w instanceof PzReportViewer) {
				PzTestGui.close(w);
			}
		}
		PzTestGui.closeDialogs();
		PzTestGui.closeDialogs();
	}

	/** Opens the dialog as the tree's entry does. */
	protected static void open(String dialogClass, String parameter) {
		SwingUtilities.invokeLater(() -> app.getWorkbench().showDialog(dialogClass,
				PzArtikliTestBase.class.getClassLoader(), parameter));
	}

	/** Clicks the button of that action command in the showing dialog that has one. */
	protected static void click(String command) throws Exception {
		PzTestGui.click(PzTestGui.button(PzTestGui.dialogWithButton(command), command));
	}

	/** Chooses unit 01 in the unit chooser that the job opens. */
	protected static void chooseUnit() throws Exception {
		JDialog units = PzTestGui.dialogWithButton("Izaberi");
		JTable table = find(units, JTable.class);
		SwingUtilities.invokeAndWait(() -> table.setRowSelectionInterval(0, 0));
		PzTestGui.click(PzTestGui.button(units, "Izaberi"));
		PzTestGui.waitFor(() -> !units.isShowing(), "the unit chooser to close");
	}

	/** Chooses the item of that index in the list of the choice that shows. */
	protected static void choose(int index) throws Exception {
		JDialog choice = PzTestGui.dialogWithButton("U redu");
		JList<?> list = find(choice, JList.class);
		SwingUtilities.invokeAndWait(() -> list.setSelectedIndex(index));
		PzTestGui.click(PzTestGui.button(choice, "U redu"));
	}

	protected static <T extends Component> T find(Container c, Class<T> type) {
		for (Component child : c.getComponents()) {
			if (type.isInstance(child)) {
				return type.cast(child);
			}
			if (child instanceof Container && find((Container) child, type) != null) {
				return find((Container) child, type);
			}
		}
		return null;
	}

	/** A private field of the dialog (its input fields are not reachable otherwise). */
	@SuppressWarnings("unchecked")
	protected static <T> T field(Object dialog, String name) throws Exception {
		Field f = dialog.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return (T) f.get(dialog);
	}

	/** Opens the article card of the article in unit 01, as the tree's entry does. */
	protected static PzDialogPojedinacnaKartica card(String sifra) throws Exception {
		open("rs.evvinor.analitike.gui.artikli.kartica.PzDialogPojedinacnaKartica", null);
		chooseUnit();
		IzborArtiklaSaKolicinama izbor = PzTestGui.window(IzborArtiklaSaKolicinama.class);
		PzTextField field = field(izbor, "pztxtArtikal");
		SwingUtilities.invokeAndWait(() -> {
			field.setText(sifra);
			field.getInputVerifier().shouldYieldFocus(field);
		});
		PzTestGui.click(PzTestGui.button(izbor, "OK"));
		return PzTestGui.window(PzDialogPojedinacnaKartica.class);
	}

	/** The rows of the article's card as in, out and running balance, e.g. [0.0 4.0 46.0]. */
	protected static String cardRows(String sifra) throws Exception {
		TableModel model = ((JTable) field(card(sifra), "table")).getModel();
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < model.getRowCount(); i++) {
			rows.add(model.getValueAt(i, 6) + " " + model.getValueAt(i, 7) + " " + model.getValueAt(i, 8));
		}
		return rows.toString();
	}

	protected static double number(String sql) throws Exception {
		return ((Number) PzTestDatabase.value(sql)).doubleValue();
	}

	protected static PzReportViewer report() throws Exception {
		return PzTestGui.window(PzReportViewer.class);
	}
}

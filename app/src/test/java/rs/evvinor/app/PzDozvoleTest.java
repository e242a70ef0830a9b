package rs.evvinor.app;

import static org.junit.Assert.assertEquals;

import java.awt.Window;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import rs.evvinor.analitike.gui.artikli.otpis.PzDialogOtpis;
import rs.evvinor.core.PzApplication;
import rs.evvinor.core.gui.defaultWidgets.mainView.MainViewWidget;
import rs.evvinor.core.gui.defaultWidgets.mainView.TreeElement;
import rs.evvinor.swing.PzWorkbench;
import rs.evvinor.test.PzTestDatabase;
import rs.evvinor.test.PzTestGui;

/**
 * 006's permissions as a user who is not a manager meets them after logging in, his own and his
 * group's (unit 01 and the entry Uvećanje zaliha): the main view shows only the entries their TREE
 * permissions name, and a document is saved only where he holds DOK_SNIMANJE for its type. Admin
 * logs in again afterwards.
 */
public class PzDozvoleTest {

	private static PzApplication app;
	private static JTree tree;

	@BeforeClass
	public static void loginAsMika() throws Exception {
		PzTestDatabase.create();
		app = PzTestGui.start();
		PzTestDatabase.execute("INSERT INTO pzuser (pzusername, password, status, privilegije, grupa) VALUES ('Magacin27', '1', 2, 'k', NULL), ('mika27', 'm', 1, 'k', 'Magacin27')",
				"INSERT INTO dozvola VALUES ('Magacin27', 'RJ', '01'), ('mika27', 'DOK_SNIMANJE', 'OTPIS'), "
						+ "('mika27', 'TREE', 'rs.evvinor.analitike.gui.artikli.otpis.PzDialogDokumenti[Opstidokument]'), "
						+ "('Magacin27', 'TREE', 'rs.evvinor.analitike.gui.artikli.uvecanje_umanjenje.PzDialogDokumentiUvecanje[Opstidokument]')");
		login("mika27", "m");
		tree = ((MainViewWidget) app.getWorkbench().getWorkArea().getWidgetById(MainViewWidget.ID)).getTree();
	}

	@AfterClass
	public static void loginAsAdmin() throws Exception {
		PzTestGui.closeDialogs();
		login("admin", "admin");
	}

	/** Logs in anew, as the agency's change of firm does (the program starts over). */
	private static void login(String user, String password) throws Exception {
		PzWorkbench old = app.getWorkbench();
		SwingUtilities.invokeLater(app::restart);
		PzTestGui.login(user, password);
		PzTestGui.waitFor(() -> app.getWorkbench() != old && app.getMainFrame().isShowing(), "the main window of " + user);
	}

	@Test
	public void theMainViewShowsOnlyThePermittedEntries() {
		assertEquals("[Analitike, Artikli, Otpis, Uvećanje zaliha]", entries().toString());
	}

	@Test
	public void aDocumentIsSavedOnlyWithThePermissionForItsType() throws Exception {
		int before = count("OTPIS");
		newDocument("Uvećanje zaliha", "insert_uvecanje");
		JOptionPane[] refusal = new JOptionPane[1];
		PzTestGui.waitFor(() -> (refusal[0] = refusal()) != null, "the refusal");
		assertEquals("Greška: Nemate dozvolu za snimanje dokumenta: Uvecanje lagera", refusal[0].getMessage());
		PzTestGui.close(SwingUtilities.getWindowAncestor(refusal[0]));
		assertEquals(0, count("UVECANJE_LAGERA"));
		PzTestGui.closeDialogs();

		newDocument("Otpis", "insert_otpis");
		PzTestGui.window(PzDialogOtpis.class);
		assertEquals(before + 1, count("OTPIS"));
		PzTestGui.closeDialogs();
	}

	private static List<String> entries() {
		List<String> entries = new ArrayList<String>();
		for (Enumeration<TreeNode> e = ((TreeElement) tree.getModel().getRoot()).preorderEnumeration(); e.hasMoreElements();) {
			entries.add(((TreeElement) e.nextElement()).getLabel());
		}
		return entries.subList(1, entries.size());
	}

	/** Opens the tree's entry as Enter on it does, and makes a new document in unit 01. */
	private static void newDocument(String entry, String insert) throws Exception {
		SwingUtilities.invokeLater(() -> {
			for (Enumeration<TreeNode> e = ((TreeElement) tree.getModel().getRoot()).preorderEnumeration(); e.hasMoreElements();) {
				TreeElement node = (TreeElement) e.nextElement();
				if (entry.equals(node.getLabel())) {
					tree.setSelectionPath(new TreePath(node.getPath()));
				}
			}
			tree.dispatchEvent(new KeyEvent(tree, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, KeyEvent.VK_ENTER, '\n'));
		});
		PzTestGui.click(PzTestGui.button(PzTestGui.dialogWithButton(insert), insert));
		PzTestGui.click(PzTestGui.button(PzTestGui.dialogWithButton("Izaberi"), "Izaberi"));
	}

	/** The showing message that refuses the work for a missing permission. */
	private static JOptionPane refusal() {
		for (Window w : Window.getWindows()) {
			if (w.isShowing() && w instanceof JDialog && ((JDialog) w).getContentPane().getComponent(0) instanceof JOptionPane
					&& String.valueOf(((JOptionPane) ((JDialog) w).getContentPane().getComponent(0)).getMessage()).contains("dozvolu")) {
				return (JOptionPane) ((JDialog) w).getContentPane().getComponent(0);
			}
		}
		return null;
	}

	private static int count(String tip) throws Exception {
		return ((Number) PzTestDatabase.value("SELECT count(*) FROM opstidokument WHERE tip = '" + tip + "'")).intValue();
	}
}

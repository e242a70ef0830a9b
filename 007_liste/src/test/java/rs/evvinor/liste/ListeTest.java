/*
 * Runs the lists part against a freshly created test database and a started application. Tests
 * drive its dialogs through the Swing event queue and read the results back with SQL. The class
 * setup also connects a second user, pera, to the messaging system, so a test can see what that
 * user receives. Before each test the list tables are reset to three lists belonging to admin.
 * Helpers open a list or an order editor the way a user would, and they search component trees for
 * the table or field to act on.
 */
package rs.evvinor.liste;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.persistence.EntityManager;
import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import rs.evvinor.core.PzApplication;
import rs.evvinor.core.gui.defaultWidgets.mainView.TreeElement;
import rs.evvinor.core.transformation.DokumentTransformer;
import rs.evvinor.core.transformation.TransformationExecuter;
import rs.evvinor.db.PzDokumentManager;
import rs.evvinor.db.PzEntity;
import rs.evvinor.db.PzEntityManagerFactory;
import rs.evvinor.db.entity.Artikallista;
import rs.evvinor.db.entity.Lista;
import rs.evvinor.db.entity.Pzuser;
import rs.evvinor.db.entity.Radnajedinica;
import rs.evvinor.db.entity.RadnajedinicaPK;
import rs.evvinor.liste.gui.PosaljiDrugomUSERu;
import rs.evvinor.liste.gui.PzDialogIzradaListe;
import rs.evvinor.liste.gui.PzDialogListe;
import rs.evvinor.liste.gui.PzDialogListeArhiva;
import rs.evvinor.liste.gui.PzDialogNarudzbeniceUPripremi;
import rs.evvinor.liste.gui.izrada.AzuriranjeKolicine;
import rs.evvinor.liste.gui.narudzbenice.DodavanjeNarudzbenice;
import rs.evvinor.liste.gui.narudzbenice.DopunaPoNabavci;
import rs.evvinor.liste.gui.narudzbenice.DopunaPoProdaji;
import rs.evvinor.liste.gui.narudzbenice.IzradaNarudzbenice;
import rs.evvinor.liste.gui.narudzbenice.PovecanjeCena;
import rs.evvinor.liste.gui.narudzbenice.UzmiDrugu;
import rs.evvinor.sifarnici.gui.PzDialogRJ;
import rs.evvinor.liste.tipovi.TipListe;
import rs.evvinor.msg.chat.interfaces.TextMessageReceiverInterface;
import rs.evvinor.msg.msg.MsgProtocol;
import rs.evvinor.reports.PzReportManager.PzReportViewer;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzTable;
import rs.evvinor.swing.fields.PzDoubleField;
import rs.evvinor.test.PzTestDatabase;
import rs.evvinor.test.PzTestGui;

/**
 * Lists, orders and offers: the part as its loader joins it, printing, merging, and the orders
 * and offers in preparation.
 */
public class ListeTest {

	/**
	 * Type name stored in the lista.tip column for a standard list; the fixture rows and the
	 * "Nova" helper use it.
	 */
	private static final String STANDARDNA = "rs.evvinor.liste.tipovi.Standardna";
	/**
	 * An in-VM broker address with persistence and JMX turned off, so messages live only in this
	 * JVM for the run.
	 */
	private static final String URL = "vm://liste?broker.persistent=false&broker.useJmx=false";
	/**
	 * Shared by all tests and started once in the class setup.
	 */
	private static PzApplication app;
	/** What the other user (pera) receives. */
	private static final List<String> received = new CopyOnWriteArrayList<String>();

	/**
	 * The message URL is set as a system property before the application starts, and pera's own
	 * MsgProtocol uses the same URL. pera is inserted before the start, so the user already exists
	 * when a test looks it up.
	 */
	@BeforeClass
	public static void start() throws Exception {
		System.setProperty("pz.msg.url", URL);
		PzTestDatabase.create();
		PzTestDatabase.execute("INSERT INTO pzuser (pzusername, password, status) VALUES ('pera', 'pera', 1)",
				"INSERT INTO pzuserinfo (pzusername, ime, prezime) VALUES ('pera', 'Pera', 'Peric')");
		app = PzTestGui.start();
		MsgProtocol pera = new MsgProtocol(URL, "pera");
		// Only the message text is kept, and the user-list callback does nothing. received is a
		// CopyOnWriteArrayList, so the receiver can add to it while a test reads it with toString.
		pera.setMessageReceiver(new TextMessageReceiverInterface() {
			public void setAvailableUsers(Vector<String> usersList, String nativeUserDisplayName) {
			}

			public void setNewMessageReceived(String prefix, String user, String destination, String text) {
				received.add(text);
			}
		});
	}

	/**
	 * Items are deleted before their lists. List 101 "Prva" has counter 2 and two items: B2 (4 at
	 * 2.50, rbroj 1) and A1 (10 at 1.20, rbroj 2). List 102 "Druga" has counter 1, no client and
	 * item C3. List 103 is a Ponuda with an empty title and no items. All three lists belong to
	 * admin and none is archived.
	 */
	@Before
	public void rows() throws Exception {
		PzTestDatabase.execute("DELETE FROM artikallista", "DELETE FROM lista", "DELETE FROM brojac",
				"INSERT INTO lista (idlista, counter, datum, naslov, tip, arhiviran, pzuser, sfrkomitent) VALUES "
						+ "(101, 2, current_date, 'Prva', '" + STANDARDNA + "', 0, 'admin', '1'), "
						+ "(102, 1, current_date, 'Druga', '" + STANDARDNA + "', 0, 'admin', null), "
						+ "(103, 0, current_date, '', 'rs.evvinor.liste.tipovi.Ponuda', 0, 'admin', '1')",
				"INSERT INTO artikallista (idlista, rbroj, sfrproizvod, naziv, kolicina, cena) VALUES "
						+ "(101, 1, 'B2', 'Matica', 4, 2.50), (101, 2, 'A1', 'Vijak', 10, 1.20), (102, 1, 'C3', 'Podloska', 7, 0.30)");
	}

	@After
	public void close() throws Exception {
		PzTestGui.closeDialogs();
	}

	@Test
	public void theLoaderAddsTheTreeAndHandsTheCollectorThePartsTransformers() {
		// The last element labelled "Liste" wins. If there is none, liste stays null and
		// getChildCount throws a NullPointerException.
		TreeElement liste = null;
		for (TreeElement e : app.getTreeElementRegistry().getElements()) {
			if (e != null && "Liste".equals(e.getLabel())) {
				liste = e;
			}
		}
		// Liste has four child nodes; the fourth, at index 3, carries the parameter "ponuda", the
		// same value the offers dialog is opened with below.
		assertEquals(4, liste.getChildCount());
		assertEquals("ponuda", ((TreeElement) liste.getChildAt(3)).getParameter());
		List<String> names = new ArrayList<String>();
		// Transformers are matched by simple class name, so this check needs no import of the
		// class from the other part.
		for (DokumentTransformer t : DokumentTransformerCollector.getInstance().getTransformers()) {
			names.add(t.getClass().getSimpleName());
		}
		// 004's collection (a dependency of this part); 001's joins the same way in the program
		assertTrue(names.toString(), names.contains("NivelacijaTransformer"));
	}

	@Test
	public void aListBecomesAConsignmentReceiptThroughTheCollector() throws Exception {
		// Unit 1/17, the articles of list 101's items (A1, B2) and their tgartikal rows exist for
		// this test only and are removed in the finally block.
		PzTestDatabase.execute("INSERT INTO radnajedinica (oznogranak, oznrj, gtip, naziv, punnaziv) VALUES ('1', '17', 'T', 'Kons', 'Konsignacija 17')",
				"INSERT INTO artikal (sfrproizvod, naziv, jedmere) VALUES ('A1', 'Vijak', 'kom'), ('B2', 'Matica', 'kom')",
				"INSERT INTO tgartikal VALUES ('A1', 'T1'), ('B2', 'T2')");
		DokumentTransformer t = null;
		// Keeps the last transformer whose simple name matches; t stays null if none does.
		for (DokumentTransformer d : DokumentTransformerCollector.getInstance().getTransformers()) {
			t = d.getClass().getSimpleName().equals("PrijemnicaVelikoprodajaTransformer") ? d : t;
		}
		EntityManager em = PzEntityManagerFactory.getInstance().createEm();
		try {
			// The transformer gets the target unit as an entity under "RJ" and the document type
			// under "TIP_DOKUMENTA".
			HashMap<String, Object> parameters = new HashMap<String, Object>();
			parameters.put("RJ", em.find(Radnajedinica.class, new RadnajedinicaPK("1", "17")));
			parameters.put("TIP_DOKUMENTA", "KONSIGNACIJA_PRIJEM_V");
			// The transformed document is saved in one transaction, which is committed before the
			// count query runs.
			em.getTransaction().begin();
			PzDokumentManager.getInstance().snimiDokument(TransformationExecuter.execute(t, em.find(Lista.class, 101), em, parameters), true, null, em);
			em.getTransaction().commit();
			// Two item rows are expected, one for each of list 101's two items.
			assertEquals(2L, PzTestDatabase.value("SELECT count(*) FROM artikalkonsignacija ak JOIN konsignacija k ON k.iddok = ak.iddok WHERE k.oznrj = '17' AND k.tip = 'KONSIGNACIJA_PRIJEM_V'"));
		} finally {
			em.close();
			// Cleanup runs even when the assertion fails, deleting children before parents:
			// consignment items, consignments, tgartikal, articles, then the unit.
			PzTestDatabase.execute("DELETE FROM artikalkonsignacija WHERE iddok IN (SELECT iddok FROM konsignacija WHERE oznrj = '17')",
					"DELETE FROM konsignacija WHERE oznrj = '17'", "DELETE FROM tgartikal WHERE sfrproizvod IN ('A1', 'B2')",
					"DELETE FROM artikal WHERE sfrproizvod IN ('A1', 'B2')", "DELETE FROM radnajedinica WHERE oznrj = '17'");
		}
	}

	@Test
	public void aPrintedListShowsItsTypeNumberAndItemsSortedByCode() throws Exception {
		EntityManager em = PzEntityManagerFactory.getInstance().createEm();
		Lista lista = em.find(Lista.class, 101);
		// The number 7 is set only on the loaded entity, not written to the database; the report
		// is built from this object.
		lista.setrBroj(7);
		// Uses the first report of the list's type, with the report of that report's first header.
		TipListe.IzvestajDescriptor izvestaj = RManager.getInstance().getTipListe(lista.getTip()).getIzvestaji()[0];
		RManager.showReports(Collections.singletonList(lista), izvestaj.getIzvestaj(), izvestaj.getHeaders()[0].getReport(), null);
		PzReportViewer viewer = PzTestGui.window(PzReportViewer.class);
		List<String> texts = PzTestGui.reportTexts(viewer);
		em.close();
		// The expected heading is the type name, then the number, then the current year read from
		// the TEKUCA_GODINA parameter, e.g. "Standardna broj 7/" followed by that year.
		assertTrue(texts.toString(), texts.contains("Standardna broj 7/" + PzTestDatabase.value("SELECT value FROM parameter WHERE name='TEKUCA_GODINA'")));
		// A1 must come before B2 even though B2 has rbroj 1, so the report is sorted by article
		// code.
		assertTrue(texts.toString(), texts.indexOf("A1") < texts.indexOf("B2"));
		// 12.00 is A1's value: 10 × 1.20.
		assertTrue(texts.toString(), texts.contains("12.00"));
		// The second text must start with the list's title, Prva.
		assertTrue(texts.toString(), texts.get(1).startsWith("Prva"));
	}

	@Test
	public void theCheckedItemsOfAnOpenedListLoseTheirQuantities() throws Exception {
		PzDialogIzradaListe izrada = openList101();
		// Both items are selected and their quantities cleared; a Yes/No confirmation follows.
		PzTestGui.click(PzTestGui.button(izrada, "Selektuj sve (alt+f2)"));
		PzTestGui.click(PzTestGui.button(izrada, "Briši količine(ctrl+del)"));
		// The Yes label is read from UIManager, so the button is found whatever locale the run
		// uses.
		String yes = javax.swing.UIManager.getString("OptionPane.yesButtonText");
		PzTestGui.click(PzTestGui.button(PzTestGui.dialogWithButton(yes), yes));
		// Waits for every entity in the open table to show quantity 0 before checking the
		// database.
		PzTestGui.waitFor(() -> find(izrada).getAllEntities().stream().allMatch(a -> ((Artikallista) a).getKolicina() == 0), "the quantities cleared");
		assertEquals(0.0, PzTestDatabase.value("SELECT max(kolicina) FROM artikallista WHERE idlista = 101"));
		// List 102's item keeps its 7, so only the open list's items are cleared.
		assertEquals(7.0, PzTestDatabase.value("SELECT kolicina FROM artikallista WHERE idlista = 102"));
	}

	@Test
	public void aQuantityEditKeepsTheItemsAuxiliaryPrice() throws Exception {
		// Both items of list 101 get an auxiliary price of 3.40 before the edit.
		PzTestDatabase.execute("UPDATE artikallista SET pomcena = 3.40 WHERE idlista = 101");
		PzDialogIzradaListe izrada = openList101();
		// Row 0 is selected on the event thread before azuriraj_kolicinu is pressed.
		SwingUtilities.invokeAndWait(() -> find(izrada).setRowSelectionInterval(0, 0));
		PzTestGui.click(PzTestGui.button(izrada, "azuriraj_kolicinu"));
		AzuriranjeKolicine azuriranje = PzTestGui.window(AzuriranjeKolicine.class);
		SwingUtilities.invokeAndWait(() -> find(azuriranje, PzDoubleField.class).setVal(5.0));
		PzTestGui.click(PzTestGui.button(azuriranje, "OK"));
		// The quantity dialog closing is taken as the sign that the edit was stored.
		PzTestGui.waitFor(() -> !azuriranje.isShowing(), "the edit stored");
		// "1 2" means one row now has quantity 5 and both rows still have pomcena 3.40.
		assertEquals("1 2", PzTestDatabase.value("SELECT count(*) FILTER (WHERE kolicina = 5) || ' ' || count(*) FILTER (WHERE pomcena = 3.40) FROM artikallista WHERE idlista = 101"));
	}

	/** List 101 opened from "Moje liste" with Enter, its two items shown. */
	private PzDialogIzradaListe openList101() throws Exception {
		// invokeLater lets the test thread go on to PzTestGui.window while the dialog is being
		// shown.
		SwingUtilities.invokeLater(() -> app.getWorkbench().showDialog(PzDialogListe.class, null));
		PzTable liste = find(PzTestGui.window(PzDialogListe.class));
		// All three fixture lists belong to admin, so the dialog holds 3 rows once loaded.
		PzTestGui.waitFor(() -> liste.getDataSize() == 3, "the user's lists");
		// The fixture does not fix the row order, so the row of list 101 is searched for; the loop
		// runs past the end if that list is absent.
		int prva = 0;
		while (((Lista) liste.getAllEntities().get(prva)).getIdLista() != 101) {
			prva++;
		}
		// A final copy of the index, for use in the lambdas.
		int red = prva;
		SwingUtilities.invokeAndWait(() -> liste.setRowSelectionInterval(red, red));
		// Enter on the selected row opens the list editor; invokeLater keeps the test thread free
		// to wait for it.
		SwingUtilities.invokeLater(() -> liste.getEnterAction().actionPerformed(null));
		PzDialogIzradaListe izrada = PzTestGui.window(PzDialogIzradaListe.class);
		// The editor is ready once it shows list 101's two items.
		PzTestGui.waitFor(() -> find(izrada).getDataSize() == 2, "the list's two items");
		return izrada;
	}

	@Test
	public void mergedListsBecomeOneStandardListWithAllTheirItems() throws Exception {
		EntityManager em = PzEntityManagerFactory.getInstance().createEm();
		List<PzEntity> liste = new Vector<PzEntity>();
		liste.add(em.find(Lista.class, 101));
		liste.add(em.find(Lista.class, 102));
		// The table starts with the data from DBManager.getListe; the insert and merge calls below
		// update this same table.
		PzTable table = new PzTable(DBManager.getListe(em), Lista.class);
		// "Nova lista" before and after the merge, in the same window: each list gets an id of its own
		SwingUtilities.invokeAndWait(() -> nova(em, table));
		// Lists 101 and 102 are merged on the event thread.
		SwingUtilities.invokeAndWait(() -> DBManager.spojiListe(liste, em, table, null));
		// Waits until the table holds 3 rows after the first insert and the merge.
		PzTestGui.waitFor(() -> table.getDataSize() == 3, "the merged list in the table");
		SwingUtilities.invokeAndWait(() -> nova(em, table));
		em.close();
		// The two "Nova" lists must have two distinct ids, so the insert after the merge did not
		// reuse an id.
		assertEquals(2L, PzTestDatabase.value("SELECT count(DISTINCT idlista) FROM lista WHERE naslov = 'Nova'"));
		// The merged lists themselves are deleted.
		assertEquals(0L, PzTestDatabase.value("SELECT count(*) FROM lista WHERE idlista IN (101, 102)"));
		// The merged list is the one outside the fixture ids that has an empty title.
		Object nova = PzTestDatabase.value("SELECT idlista FROM lista WHERE idlista NOT IN (101, 102, 103) AND naslov = ''");
		// Its items get three distinct rbroj values, one for each of the 2 + 1 items of lists 101
		// and 102.
		assertEquals(3L, PzTestDatabase.value("SELECT count(DISTINCT rbroj) FROM artikallista WHERE idlista = " + nova));
		assertEquals(STANDARDNA, PzTestDatabase.value("SELECT tip FROM lista WHERE idlista = " + nova));
		// 3 matches the counters 2 and 1 of lists 101 and 102 added together.
		assertEquals(3, PzTestDatabase.value("SELECT counter FROM lista WHERE idlista = " + nova));
	}

	@Test
	public void offersInPreparationShowTheUsersOffersOnly() throws Exception {
		// Opened with the parameter "ponuda", the dialog shows offers in preparation.
		SwingUtilities.invokeLater(() -> app.getWorkbench().showDialog(PzDialogNarudzbeniceUPripremi.class, "ponuda"));
		PzDialogNarudzbeniceUPripremi dialog = PzTestGui.window(PzDialogNarudzbeniceUPripremi.class);
		assertEquals("Ponude u pripremi", dialog.getTitle());
		PzTable table = find(dialog);
		// Only list 103 has the offer type Ponuda, so it is the single row.
		assertEquals(1, table.getDataSize());
		assertEquals(103, ((Lista) table.getAllEntities().get(0)).getIdLista().intValue());
	}

	@Test
	public void anOfferEditedWithoutChoosingTheClientAgainKeepsItsClient() throws Exception {
		SwingUtilities.invokeLater(() -> app.getWorkbench().showDialog(PzDialogNarudzbeniceUPripremi.class, "ponuda"));
		PzDialogNarudzbeniceUPripremi ponude = PzTestGui.window(PzDialogNarudzbeniceUPripremi.class);
		// The one offer, list 103, is selected and opened with izmena; update is then pressed
		// without touching the client.
		SwingUtilities.invokeAndWait(() -> find(ponude).setRowSelectionInterval(0, 0));
		PzTestGui.click(PzTestGui.button(ponude, "izmena"));
		DodavanjeNarudzbenice izmena = PzTestGui.window(DodavanjeNarudzbenice.class);
		PzTestGui.click(PzTestGui.button(izmena, "update"));
		PzTestGui.waitFor(() -> !izmena.isShowing(), "the offer stored");
		// The fixture's client '1' must survive the update.
		assertEquals("1", PzTestDatabase.value("SELECT sfrkomitent FROM lista WHERE idlista = 103"));
	}

	@Test
	public void theArchiveFindsTheArchivedListsOfTheTypeUpToToday() throws Exception {
		// Lists 101 and 103 are archived with number 5, while 102 stays unarchived.
		PzTestDatabase.execute("UPDATE lista SET arhiviran = 1, rbroj = 5 WHERE idlista IN (101, 103)");
		SwingUtilities.invokeLater(() -> app.getWorkbench().showDialog(PzDialogListeArhiva.class, null));
		PzDialogListeArhiva dialog = PzTestGui.window(PzDialogListeArhiva.class);
		PzTestGui.click(PzTestGui.button(dialog, "Traži"));
		// Only 101 is found: 103 is archived too, but its type is Ponuda, not the standard type.
		PzTestGui.waitFor(() -> find(dialog).getDataSize() == 1, "the archived standard list");
		assertEquals(101, ((Lista) find(dialog).getAllEntities().get(0)).getIdLista().intValue());
	}

	@Test
	public void aListSentToAnotherUserBecomesHisAndHeIsTold() throws Exception {
		EntityManager em = PzEntityManagerFactory.getInstance().createEm();
		// The table holds only list 101, already selected, so it empties once the list is sent.
		PzTable table = new PzTable(new Vector<Lista>(Collections.singletonList(em.find(Lista.class, 101))), Lista.class);
		SwingUtilities.invokeAndWait(() -> table.setRowSelectionInterval(0, 0));
		app.getSession().putParameter("table", table);
		app.getSession().putParameter("parameter", "lista");
		// A one-element array carries the dialog out of the lambda, which cannot assign a local
		// variable.
		PosaljiDrugomUSERu[] dialog = new PosaljiDrugomUSERu[1];
		SwingUtilities.invokeAndWait(() -> {
			dialog[0] = new PosaljiDrugomUSERu((PzDialog) null);
			// pera is set as the receiving user; the second argument is passed as null.
			dialog[0].setEntity(em.find(Pzuser.class, "pera"), null);
		});
		PzTestGui.click(PzTestGui.button(dialog[0], "Potvrdi"));
		// The list leaving the sender's table shows it was handed over.
		PzTestGui.waitFor(() -> table.getDataSize() == 0, "the list gone from the sender's table");
		em.close();
		assertEquals("pera", PzTestDatabase.value("SELECT pzuser FROM lista WHERE idlista = 101"));
		// The text reaches pera's receiver through the broker, so the test waits for it rather
		// than checking at once.
		PzTestGui.waitFor(() -> received.toString().contains("vam je prosledio listu"), "the message at pera");
	}

	@Test
	public void theOrderEditorShowsThePricesRaisedAndTheItemsTakenOver() throws Exception {
		// List 102 becomes an archived order of client 1, available to take over; list 101 becomes
		// the order being edited.
		PzTestDatabase.execute("UPDATE lista SET tip = 'rs.evvinor.liste.tipovi.Narudzbenica', arhiviran = 1, sfrkomitent = '1' WHERE idlista = 102",
				"UPDATE lista SET tip = 'rs.evvinor.liste.tipovi.Narudzbenica' WHERE idlista = 101");
		app.getSession().putParameter("lista", rs.evvinor.db.PzEntityManager.find(Lista.class, 101));
		// The editor is built after list 101 is put in the session under "lista". invokeLater
		// keeps the test thread free while the editor is shown.
		SwingUtilities.invokeLater(() -> new IzradaNarudzbenice((PzDialog) null).setVisible(true));
		IzradaNarudzbenice editor = PzTestGui.window(IzradaNarudzbenice.class);
		PzTestGui.click(PzTestGui.button(editor, "izmenaCena"));
		PovecanjeCena povecanje = PzTestGui.window(PovecanjeCena.class);
		// A 10 percent raise turns 1.20 into 1.32 and 2.50 into 2.75, the sorted prices that cene
		// returns.
		SwingUtilities.invokeAndWait(() -> find(povecanje, PzDoubleField.class).setVal(10.0));
		PzTestGui.click(PzTestGui.button(povecanje, "Potvrdi"));
		PzTestGui.waitFor(() -> cene(editor).equals("[1.32, 2.75]"), "the raised prices in the table");
		PzTestGui.click(PzTestGui.button(editor, "uzmiDrugu"));
		PzTable druga = find(PzTestGui.window(UzmiDrugu.class));
		// Enter takes the order offered in UzmiDrugu, and a unit is then confirmed in PzDialogRJ.
		SwingUtilities.invokeLater(() -> druga.getEnterAction().actionPerformed(null));
		PzTestGui.click(PzTestGui.button(PzTestGui.window(PzDialogRJ.class), "Izaberi"));
		// Three rows: list 101's two items plus list 102's one.
		PzTestGui.waitFor(() -> find(editor, PzTable.class).getDataSize() == 3, "the other order's item in the table");
	}

	@Test
	public void anOfferIsFilledFromAnArchivedPurchaseAtItsSellingPrices() throws Exception {
		// Model MD1, article M1 of that model, and archived calculation 901 (12 pieces at selling
		// price 145.50) exist only for this test and are removed in the finally block.
		PzTestDatabase.execute("INSERT INTO model (oznmodel, naziv) VALUES ('MD1', 'Model jedan')",
				"INSERT INTO artikal (sfrproizvod, naziv, jedmere, oznmodel) VALUES ('M1', 'Burgija', 'kom', 'MD1')",
				"INSERT INTO kalkulacija (iddok, tip, arhiviran, datum, sfrkomitent, ozndokumenta, oznogranak, oznrj) VALUES (901, 'KALKULACIJA', 1, current_date, '1', 'K-77', '1', '01')",
				"INSERT INTO artikalkalkulacija (iddok, sfrproizvod, rbroj, naziv, kolicina, prodcena) VALUES (901, 'M1', 1, 'Burgija', 12, 145.50)");
		try {
			// With "ponuda", the editor opens the only offer in preparation, list 103.
			IzradaNarudzbenice editor = editor("ponuda");
			fillFromPurchase(editor);
			PzTestGui.waitFor(() -> find(editor).getDataSize() == 1, "the purchased item in the offer");
			// The new item takes the quantity 12, the selling price 145.50 as its price, and the
			// article's model MD1.
			assertEquals("12 145.50 MD1", PzTestDatabase.value("SELECT kolicina || ' ' || cena || ' ' || oznmodel FROM artikallista WHERE idlista = 103"));
		} finally {
			PzTestDatabase.execute("DELETE FROM artikalkalkulacija WHERE iddok = 901", "DELETE FROM kalkulacija WHERE iddok = 901",
					"DELETE FROM artikal WHERE sfrproizvod = 'M1'", "DELETE FROM model WHERE oznmodel = 'MD1'");
		}
	}

	/** A fill stopped by an item without a quantity leaves none of its items in the list for the next one. */
	@Test
	public void aFailedFillFromAPurchaseLeavesNothingForTheNextFillToSave() throws Exception {
		// Same purchase as above, plus a second item M2 whose quantity is NULL, which stops the
		// fill.
		PzTestDatabase.execute("INSERT INTO model (oznmodel, naziv) VALUES ('MD1', 'Model jedan')",
				"INSERT INTO artikal (sfrproizvod, naziv, jedmere, oznmodel) VALUES ('M1', 'Burgija', 'kom', 'MD1'), ('M2', 'Turpija', 'kom', 'MD1')",
				"INSERT INTO kalkulacija (iddok, tip, arhiviran, datum, sfrkomitent, ozndokumenta, oznogranak, oznrj) VALUES (901, 'KALKULACIJA', 1, current_date, '1', 'K-77', '1', '01')",
				"INSERT INTO artikalkalkulacija (iddok, sfrproizvod, rbroj, naziv, kolicina, prodcena) VALUES (901, 'M1', 1, 'Burgija', 12, 145.50), (901, 'M2', 2, 'Turpija', NULL, 30)");
		try {
			IzradaNarudzbenice editor = editor("ponuda");
			DopunaPoNabavci nabavke = fillFromPurchase(editor);
			// The failed fill leaves a message; it is found by the look and feel's OK label and
			// closed.
			PzTestGui.close(PzTestGui.dialogWithButton(UIManager.getString("OptionPane.okButtonText")));
			// With M2 now at quantity 1, the same purchase is filled again from the still-open
			// DopunaPoNabavci.
			PzTestDatabase.execute("UPDATE artikalkalkulacija SET kolicina = 1 WHERE sfrproizvod = 'M2'");
			SwingUtilities.invokeLater(() -> find(nabavke).getEnterAction().actionPerformed(null));
			// The purchase dialog closing marks a successful fill.
			PzTestGui.waitFor(() -> !nabavke.isShowing(), "the fill stored");
			// Each item is saved once, numbered 1 and 2, so nothing from the failed attempt
			// remains in the list.
			assertEquals("1 M1, 2 M2", PzTestDatabase.value("SELECT string_agg(rbroj || ' ' || sfrproizvod, ', ' ORDER BY rbroj) FROM artikallista WHERE idlista = 103"));
			assertEquals(2, find(editor).getDataSize());
		} finally {
			PzTestDatabase.execute("DELETE FROM artikalkalkulacija WHERE iddok = 901", "DELETE FROM kalkulacija WHERE iddok = 901",
					"DELETE FROM artikal WHERE sfrproizvod IN ('M1', 'M2')", "DELETE FROM model WHERE oznmodel = 'MD1'");
		}
	}

	/** Potvrdi again after a fill from sales stopped by a line without a quantity adds each line once. */
	@Test
	public void aFillFromSalesTriedAgainAfterAFailureCountsEachLineOnce() throws Exception {
		// List 101 becomes the order in preparation. Sold article A1 matches its existing item,
		// while P2 is new. Invoice 801 is archived and not reversed; it sells 3 of A1 and a NULL
		// quantity of P2.
		PzTestDatabase.execute("UPDATE lista SET tip = 'rs.evvinor.liste.tipovi.Narudzbenica' WHERE idlista = 101",
				"INSERT INTO artikal (sfrproizvod, naziv, jedmere, proizvodjac) VALUES ('A1', 'Vijak', 'kom', '1'), ('P2', 'Ekser', 'kom', '1')",
				"INSERT INTO stanje (oznogranak, oznrj, sfrproizvod, kolicina, alockolicina, prodcena) VALUES ('1', '01', 'A1', 50, 0, 100), ('1', '01', 'P2', 40, 0, 20)",
				"INSERT INTO faktura (iddok, tip, oznrj, oznogranak, arhiviran, storno, datprometa) VALUES (801, 'FAKTURA', '01', '1', 1, 0, current_date)",
				"INSERT INTO artikalfaktura (iddok, sfrproizvod, rbroj, kolicina) VALUES (801, 'A1', 1, 3), (801, 'P2', 2, NULL)");
		try {
			IzradaNarudzbenice editor = editor("narudzbenica");
			PzTestGui.click(PzTestGui.button(editor, "poProdaji"));
			AbstractButton potvrdi = PzTestGui.button(PzTestGui.window(DopunaPoProdaji.class), "potvrdi");
			// The first Potvrdi stops at P2's missing quantity and shows a message, which is then
			// closed by its OK button.
			PzTestGui.click(potvrdi);
			PzTestGui.close(PzTestGui.dialogWithButton(UIManager.getString("OptionPane.okButtonText")));
			PzTestDatabase.execute("UPDATE artikalfaktura SET kolicina = 2 WHERE sfrproizvod = 'P2'");
			// The same button is pressed again after P2 gets quantity 2.
			PzTestGui.click(potvrdi);
			// The button stops showing when the fill dialog closes.
			PzTestGui.waitFor(() -> !potvrdi.isShowing(), "the fill stored");
			// A1 goes from 10 to 13, with the 3 sold added only once, and P2 is added with 2. B2
			// is left out of the query.
			assertEquals("A1 13, P2 2", PzTestDatabase.value("SELECT string_agg(sfrproizvod || ' ' || kolicina, ', ' ORDER BY sfrproizvod) FROM artikallista WHERE idlista = 101 AND sfrproizvod <> 'B2'"));
		} finally {
			PzTestDatabase.execute("DELETE FROM artikalfaktura WHERE iddok = 801", "DELETE FROM faktura WHERE iddok = 801",
					"DELETE FROM stanje WHERE sfrproizvod IN ('A1', 'P2')", "DELETE FROM artikal WHERE sfrproizvod IN ('A1', 'P2')");
		}
	}

	/** The user's first list of the kind ("ponuda", "narudzbenica") in preparation, entered in the first unit. */
	private static IzradaNarudzbenice editor(String kind) throws Exception {
		// Row 0 is the list entered with "ulaz"; Izaberi then confirms the unit in PzDialogRJ
		// before the editor appears.
		SwingUtilities.invokeLater(() -> app.getWorkbench().showDialog(PzDialogNarudzbeniceUPripremi.class, kind));
		PzDialogNarudzbeniceUPripremi liste = PzTestGui.window(PzDialogNarudzbeniceUPripremi.class);
		SwingUtilities.invokeAndWait(() -> find(liste).setRowSelectionInterval(0, 0));
		PzTestGui.click(PzTestGui.button(liste, "ulaz"));
		PzTestGui.click(PzTestGui.button(PzTestGui.window(PzDialogRJ.class), "Izaberi"));
		return PzTestGui.window(IzradaNarudzbenice.class);
	}

	/** Fills the offer from the archived purchase found, with Enter. */
	private static DopunaPoNabavci fillFromPurchase(IzradaNarudzbenice editor) throws Exception {
		// trazi searches for archived purchases; each fixture that uses this helper has exactly
		// one, calculation 901.
		PzTestGui.click(PzTestGui.button(editor, "dopunaNabavka"));
		DopunaPoNabavci nabavke = PzTestGui.window(DopunaPoNabavci.class);
		PzTestGui.click(PzTestGui.button(nabavke, "trazi"));
		PzTestGui.waitFor(() -> find(nabavke).getDataSize() == 1, "the archived purchase");
		SwingUtilities.invokeAndWait(() -> find(nabavke).setRowSelectionInterval(0, 0));
		// invokeLater is used so that a modal message raised by the fill does not hold the test
		// thread; callers either close that message or wait for the dialog to shut.
		SwingUtilities.invokeLater(() -> find(nabavke).getEnterAction().actionPerformed(null));
		return nabavke;
	}

	/**
	 * Inserts a standard list titled "Nova" with a null first argument. The checked exception is
	 * wrapped because the Runnable passed to invokeAndWait cannot throw it.
	 */
	private static void nova(EntityManager em, PzTable table) {
		try {
			DBManager.insertOrUpdateLista(null, em, table, false, STANDARDNA, "Nova", "", null);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Collects the prices in the editor's table and sorts them, so the result, e.g. "[1.32,
	 * 2.75]", does not depend on row order.
	 */
	private static String cene(IzradaNarudzbenice editor) {
		List<Double> cene = new ArrayList<Double>();
		for (Object a : find(editor).getAllEntities()) {
			cene.add(((rs.evvinor.db.entity.Artikallista) a).getCena().doubleValue());
		}
		Collections.sort(cene);
		return cene.toString();
	}

	/**
	 * Returns the first PzTable in the container tree.
	 */
	private static PzTable find(java.awt.Container c) {
		return find(c, PzTable.class);
	}

	/**
	 * Depth-first search: each child is checked itself, then its own subtree, before the next
	 * sibling. Returns null when no component of the type exists.
	 */
	private static <T> T find(java.awt.Container c, Class<T> type) {
		for (java.awt.Component child : c.getComponents()) {
			if (type.isInstance(child)) {
				return type.cast(child);
			}
			if (child instanceof java.awt.Container && find((java.awt.Container) child, type) != null) {
				return find((java.awt.Container) child, type);
			}
		}
		return null;
	}
}

/*
 * Tests the NBS client end to end against an NbsServer loaded from nbs-data.txt. The server
 * listens on a free local port, the Util.NBS_URL system property points the client there, and the
 * program starts on a fresh test database. All tests share that program and server. They cover the
 * rate widget opened from the menu and its kept list in kursnalista.sav, the NBS_GETKOMITENT
 * service, currency and rate lookups, and account lookups by PIB or national number.
 */
package rs.evvinor.webservice.client.nbs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.MouseEvent;
import java.math.BigDecimal;
import java.net.ServerSocket;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.jdesktop.swingx.JXTable;
import org.junit.BeforeClass;
import org.junit.Test;

import rs.evvinor.core.PzApplication;
import rs.evvinor.core.format.PzFormatFactory;
import rs.evvinor.db.entity.Komitent;
import rs.evvinor.db.entity.Kurs;
import rs.evvinor.db.entity.Tekuciracun;
import rs.evvinor.db.entity.Valuta;
import rs.evvinor.exceptions.PzInfoException;
import rs.evvinor.swing.PzWidget;
import rs.evvinor.test.PzTestDatabase;
import rs.evvinor.test.PzTestGui;
import rs.evvinor.util.PzDateUtility;
import rs.evvinor.webservice.client.nbs.jaxb.exchangeRateDataSet.ExchangeRateDataSet.ExchangeRate;
import rs.nbs.standin.NbsServer;

/**
 * The NBS web-service client against the stand-in NBS server (its data: nbs-data.txt in stubs):
 * the exchange-rate widget, the company lookup service and the calls of NBS.
 */
public class NBSTest {

	private static PzApplication app;

	@BeforeClass
	public static void start() throws Exception {
		int port;
		// Binding port 0 makes the system pick a free port. The socket is closed when the try
		// block ends, before NbsServer binds that port.
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		new NbsServer(NbsServer.class.getResourceAsStream("nbs-data.txt")).start(port);
		// The URL is set before the program starts, so the client's first call already goes to the
		// local server.
		System.setProperty(Util.NBS_URL, "http://127.0.0.1:" + port);
		PzTestDatabase.create();
		app = PzTestGui.start();
		// Clearing kept rates from earlier runs makes the widget's first showing fetch from the
		// server.
		app.getPropManager().clear("kursnalista.sav");
	}

	@Test
	public void widgetListsTodaysRatesKeepsThemAndReloads() throws Exception {
		WidgetKursnaListaAccess w = new WidgetKursnaListaAccess();
		// shown from the menu Prozori, as a user shows it
		JMenu prozori = app.getWorkbench().getWorkbenchMenuBar().getMenu(0);
		// A one-element array lets the lambda record the menu item it finds.
		JMenuItem[] item = new JMenuItem[1];
		PzTestGui.waitFor(() -> {
			for (int i = 0; i < prozori.getItemCount(); i++) {
				if ("Kursna lista".equals(prozori.getItem(i).getText())) item[0] = prozori.getItem(i);
			}
			return item[0] != null;
		}, "Kursna lista in the menu Prozori");
		PzTestGui.click(item[0]);
		// The table fills after the widget is shown, so the test waits for both conditions before
		// comparing.
		PzTestGui.waitFor(() -> w.table.isShowing() && w.table.getRowCount() > 0, "the rates");
		// A direct call for the same day is the reference. Row count, the first row's alphabetic
		// code in column 0 and its middle rate in column 2 must match it.
		List<ExchangeRate> today = NBS.getKursnaLista(PzDateUtility.getCurrentDate());
		assertEquals(today.size(), w.table.getRowCount());
		assertEquals(today.get(0).getCurrencyCodeAlfaChar(), w.table.getValueAt(0, 0));
		assertEquals(today.get(0).getMiddleRate(), w.table.getValueAt(0, 2));
		// A synthetic mouse move at half the row height lands on row 0, so the tooltip asked for
		// next is that row's getCurrencyNameSerLat.
		SwingUtilities.invokeAndWait(() -> w.table.dispatchEvent(
				new MouseEvent(w.table, MouseEvent.MOUSE_MOVED, 0, 0, 5, w.table.getRowHeight() / 2, 0, false)));
		assertEquals(today.get(0).getCurrencyNameSerLat(), w.table.getToolTipText());

		// today's list is kept: the widget shows the kept one until "Osveži" fetches it anew
		HashMap<String, List<ExchangeRate>> kept = new HashMap<String, List<ExchangeRate>>();
		// The key is today's date in the program's date format. Keeping only the first rate makes
		// a row count of 1 prove that the kept list is shown instead of a fresh one.
		kept.put(PzFormatFactory.getDateFormat().format(PzDateUtility.getCurrentDate()), new ArrayList<ExchangeRate>(today.subList(0, 1)));
		app.getPropManager().saveObject(kept, "kursnalista.sav");
		w.widget.initData();
		PzTestGui.waitFor(() -> w.table.getRowCount() == 1, "the kept rates");
		PzTestGui.click(PzTestGui.button(w.widget, "Osve\u017Ei"));
		PzTestGui.waitFor(() -> w.table.getRowCount() == today.size(), "the reloaded rates");
	}

	/** The widget the part registered, and its table. */
	private class WidgetKursnaListaAccess {
		/**
		 * The field initialisers run when a test creates this object, after start has registered
		 * the widget.
		 */
		final PzWidget widget = app.getWorkbench().getWorkArea().getWidgetById("KURSNA_LISTA");
		final JXTable table = find(widget);

		/**
		 * Depth-first search returning the first JXTable below c, or null when there is none.
		 */
		private JXTable find(Container c) {
			for (Component child : c.getComponents()) {
				if (child instanceof JXTable) return (JXTable) child;
				if (child instanceof Container && find((Container) child) != null) return find((Container) child);
			}
			return null;
		}
	}

	@Test
	public void komitentServiceFindsTheFirmByMbrOrByPib() throws Exception {
		Map<Object, Object> p = new HashMap<Object, Object>();
		// The service is run first with MBR set and PIB as "0", and the second run the other way
		// round. Both must find one firm each.
		p.put("MBR", "21345678");
		p.put("PIB", "0");
		@SuppressWarnings("unchecked")
		List<Komitent> found = (List<Komitent>) app.getGenericServiceRegistry().getService("NBS_GETKOMITENT").run(p);
		assertEquals(1, found.size());
		Komitent k = found.get(0);
		assertEquals("Drvopromet doo", k.getNaziv());
		assertEquals("Drvopromet doo Beograd", k.getOpis());
		assertEquals("109876543", k.getPib());
		assertEquals("11000", k.getPostBroj());
		assertEquals("office@drvopromet.example", k.getEmails().get(0).getAdresa());
		assertEquals(Short.valueOf((short) 1), k.getSrbija());

		p.put("MBR", "0");
		p.put("PIB", "100765432");
		@SuppressWarnings("unchecked")
		List<Komitent> kosovo = (List<Komitent>) app.getGenericServiceRegistry().getService("NBS_GETKOMITENT").run(p);
		assertEquals("Rudnik Kamen doo", kosovo.get(0).getNaziv());
		assertEquals("07654321", kosovo.get(0).getMatBroj());
		assertEquals(Short.valueOf((short) 0), kosovo.get(0).getSrbija());
	}

	@Test
	public void currenciesAndTheRatesOfOneOverAPeriodDayByDay() throws Exception {
		List<Valuta> valute = NBS.getValute();
		// The currency list holds six entries, the first being the one whose rates are fetched
		// next.
		assertEquals(6, valute.size());
		Valuta eur = valute.get(0);
		assertEquals("EUR", eur.getOznValuta());
		assertEquals(Integer.valueOf(978), eur.getKodValuta());
		assertEquals("Evro", eur.getNaziv());

		SimpleDateFormat f = new SimpleDateFormat("dd.MM.yyyy");
		List<Kurs> kurs = NBS.getKurs(f.parse("10.12.2026"), f.parse("20.12.2026"), eur);
		// The list has one Kurs per calendar day, weekend days included and both ends counted, so
		// an eleven-day period gives 11 entries.
		assertEquals(11, kurs.size());
		assertEquals("10.12.2026 117.1820", f.format(kurs.get(0).getId().getDatum()) + " " + kurs.get(0).getSrednji());
		// the list of Friday the 11th holds over the weekend
		assertEquals("13.12.2026 117.1530", f.format(kurs.get(3).getId().getDatum()) + " " + kurs.get(3).getSrednji());
		assertEquals("20.12.2026 117.1460", f.format(kurs.get(10).getId().getDatum()) + " " + kurs.get(10).getSrednji());
		assertEquals("EUR", kurs.get(10).getId().getOznValuta());

		List<ExchangeRate> sunday = NBS.getKursnaLista(f.parse("13.12.2026"));
		assertEquals(6, sunday.size());
		assertEquals(238, sunday.get(0).getExchangeRateListNumber());
		// compareTo is used because BigDecimal.equals also compares scale. The fifth rate of that
		// list is quoted per 100 units.
		assertEquals(0, new BigDecimal("71.8742").compareTo(sunday.get(4).getMiddleRate()));
		assertEquals(100, sunday.get(4).getUnit());

		// This currency has only a name, with none of the codes NBS gives, so getKurs must throw
		// NBSException.
		Valuta rucna = new Valuta();
		rucna.setNaziv("Ručno uneta");
		try {
			NBS.getKurs(f.parse("10.12.2026"), f.parse("20.12.2026"), rucna);
			fail("a currency not taken from NBS has no rates there");
		} catch (NBSException expected) {
		}
	}

	@Test
	public void accountsOfAFirmByPibElseByMbrElseNone() throws Exception {
		// Lookup by the national number alone, with the other filters null. The accounts must
		// point back to the very Komitent object returned, as assertSame checks.
		List<Komitent> k = NBS.getKomitentRacun(21345678, null, null, null);
		assertEquals(1, k.size());
		assertEquals("Drvopromet doo Beograd", k.get(0).getNaziv());
		assertEquals(2, k.get(0).getTekuciracuns().size());
		assertSame(k.get(0), k.get(0).getTekuciracuns().get(1).getKomitent());

		Komitent firma = new Komitent();
		firma.setPib("109876543");
		List<Tekuciracun> racuni = NBS.getTekuciRacuni(firma);
		assertEquals("160-0000000123456-78 Banca Intesa ad Beograd", racuni.get(0).getBrRacuna() + " " + racuni.get(0).getBanka());
		assertEquals(2, racuni.size());

		// With PIB "0", the lookup goes by matBroj instead.
		firma.setPib("0");
		firma.setMatBroj("20987654");
		assertEquals("Erste Bank ad Novi Sad", NBS.getTekuciRacuni(firma).get(0).getBanka());

		// An empty matBroj together with PIB "0" leaves nothing to look up, so PzInfoException is
		// expected.
		firma.setMatBroj("");
		try {
			NBS.getTekuciRacuni(firma);
			fail("neither PIB nor MB");
		} catch (PzInfoException expected) {
		}
	}
}

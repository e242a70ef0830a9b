package efaktura;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the state e-invoice server, which can't be had here: a small HTTP server on
 * 127.0.0.1 that keeps the companies registered to receive e-invoices (by tax number) and the
 * credit notes sent to it.
 * GET /companies/PIB answers true or false; POST /companies/PIB registers one;
 * POST /credit-notes takes a note's XML, checks it (well formed, a number, a registered customer,
 * lines, a payable amount other than zero) and answers the id it gives it, or 400 and the fault;
 * GET /credit-notes/ID gives a stored note back.
 * Start: java -cp stubs/target/classes efaktura.EFakturaServer [port [PIB ...]] (port 8097).
 */
public class EFakturaServer {

	private final Set<String> companies = ConcurrentHashMap.newKeySet();
	private final Map<String, String> notes = new ConcurrentHashMap<String, String>();
	private final AtomicInteger next = new AtomicInteger(1);
	private HttpServer server;

	public static void main(String[] args) throws IOException {
		EFakturaServer s = new EFakturaServer();
		for (int i = 1; i < args.length; i++) {
			s.companies.add(args[i]);
		}
		s.start(args.length > 0 ? Integer.parseInt(args[0]) : 8097);
		System.out.println("e-invoice stand-in on http://127.0.0.1:" + s.server.getAddress().getPort() + "/");
	}

	public void start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/companies/", this::companies);
		server.createContext("/credit-notes", this::creditNotes);
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	private void companies(HttpExchange x) throws IOException {
		String pib = x.getRequestURI().getPath().substring("/companies/".length());
		if ("POST".equals(x.getRequestMethod())) {
			companies.add(pib);
		}
		answer(x, 200, String.valueOf(companies.contains(pib)));
	}

	private void creditNotes(HttpExchange x) throws IOException {
		if ("GET".equals(x.getRequestMethod())) {
			String id = x.getRequestURI().getPath().replaceFirst("^/credit-notes/?", "");
			String xml = notes.get(id);
			answer(x, xml == null ? 404 : 200, xml == null ? "no such document " + id : xml);
			return;
		}
		String xml = new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		String fault = check(xml);
		if (fault != null) {
			answer(x, 400, fault);
			return;
		}
		String id = "CN-" + next.getAndIncrement();
		notes.put(id, xml);
		answer(x, 200, id);
	}

	/** The fault of the note, or null when it may be taken. */
	String check(String xml) {
		Document d;
		try {
			d = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
		} catch (Exception e) {
			return "not well formed: " + e.getMessage();
		}
		Element root = d.getDocumentElement();
		if (!"CreditNote".equals(root.getTagName())) {
			return "not a credit note";
		}
		if (text(root, "ID").isEmpty()) {
			return "no document number";
		}
		NodeList customer = root.getElementsByTagName("Customer");
		String pib = customer.getLength() == 0 ? "" : text((Element) customer.item(0), "TaxID");
		if (!companies.contains(pib)) {
			return "customer " + pib + " is not registered";
		}
		if (root.getElementsByTagName("Line").getLength() == 0) {
			return "no lines";
		}
		try {
			if (new BigDecimal(text(root, "PayableAmount")).signum() == 0) {
				return "payable amount is zero";
			}
		} catch (NumberFormatException e) {
			return "no payable amount";
		}
		return null;
	}

	private static String text(Element parent, String tag) {
		NodeList l = parent.getElementsByTagName(tag);
		return l.getLength() == 0 ? "" : l.item(0).getTextContent().trim();
	}

	private static void answer(HttpExchange x, int code, String body) throws IOException {
		byte[] b = body.getBytes(StandardCharsets.UTF_8);
		x.sendResponseHeaders(code, b.length);
		try (OutputStream out = x.getResponseBody()) {
			out.write(b);
		}
	}
}

package rs.nbs.standin;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the NBS (National Bank of Serbia) web services CoreXmlService,
 * ExchangeRateXmlService and CompanyAccountXmlService, which can't be reached here: a small SOAP
 * 1.1 server on 127.0.0.1 answering the operations the client calls (GetCurrency, GetCompany,
 * GetExchangeRateByDate, GetExchangeRateByCurrency, GetCompanyAccount) from the data in
 * nbs-data.txt, each answer computed from the request's filters, date or period. The answer is an
 * XML data set as a string, as the real services give it.
 *
 * Start: java -cp stubs/target/classes rs.nbs.standin.NbsServer [port [data file]] (port 8095).
 */
public class NbsServer {

	private static final String NS = "http://communicationoffice.nbs.rs";
	private static final DateTimeFormatter REQUEST_DATE = DateTimeFormatter.ofPattern("yyyyMMdd");
	private static final DateTimeFormatter ANSWER_DATE = DateTimeFormatter.ofPattern("dd.MM.yyyy");

	/** V: code, alpha code, number as text, unit, name (Latin), name (Cyrillic), name (English), country. */
	private final List<String[]> currencies = new ArrayList<>();
	/** K: rate lists by date; each maps a currency code to its middle rate. */
	private final TreeMap<LocalDate, Map<Integer, BigDecimal>> lists = new TreeMap<>();
	private final Map<LocalDate, String> listNumbers = new HashMap<>();
	/** F: MBR, PIB, name, short name, address, city, postal code, phone, e-mail, region, activity. */
	private final List<String[]> companies = new ArrayList<>();
	/** R: MBR, account, bank. */
	private final List<String[]> accounts = new ArrayList<>();
	private HttpServer server;

	public NbsServer(InputStream data) throws IOException {
		BufferedReader in = new BufferedReader(new InputStreamReader(data, StandardCharsets.UTF_8));
		for (String line; (line = in.readLine()) != null;) {
			if (line.isBlank() || line.startsWith("#")) continue;
			String[] f = line.split("\\|", -1);
			String[] rest = java.util.Arrays.copyOfRange(f, 1, f.length);
			switch (f[0]) {
			case "V": currencies.add(rest); break;
			case "F": companies.add(rest); break;
			case "R": accounts.add(rest); break;
			case "K":
				LocalDate date = LocalDate.parse(f[2], REQUEST_DATE);
				Map<Integer, BigDecimal> rates = new HashMap<>();
				for (int i = 3; i < f.length; i++) {
					String[] rate = f[i].split("=");
					rates.put(Integer.valueOf(rate[0]), new BigDecimal(rate[1]));
				}
				lists.put(date, rates);
				listNumbers.put(date, f[1]);
				break;
			default: throw new IOException("Unknown record: " + line);
			}
		}
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8095;
		InputStream data = args.length > 1 ? new FileInputStream(args[1]) : NbsServer.class.getResourceAsStream("nbs-data.txt");
		new NbsServer(data).start(port);
		System.out.println("NBS stand-in listening on http://127.0.0.1:" + port);
	}

	public void start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		int status = 200;
		String body;
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			dbf.setNamespaceAware(true);
			Document request = dbf.newDocumentBuilder().parse(exchange.getRequestBody());
			// Only the presence of an AuthenticationHeader is checked here, and its user name,
			// password and licence values are never read, whereas the NBS web services accept a
			// call only with valid credentials in that header.
			if (request.getElementsByTagNameNS(NS, "AuthenticationHeader").getLength() == 0) {
				throw new IllegalArgumentException("AuthenticationHeader is missing");
			}
			Element op = firstChild((Element) request.getElementsByTagNameNS("*", "Body").item(0));
			Map<String, String> p = new HashMap<>();
			for (Element e = firstChild(op); e != null; e = next(e)) {
				p.put(e.getLocalName(), e.getTextContent().trim());
			}
			String result = answer(op.getLocalName(), p);
			body = "<" + op.getLocalName() + "Response xmlns=\"" + NS + "\"><" + op.getLocalName() + "Result>" + escape(result)
					+ "</" + op.getLocalName() + "Result></" + op.getLocalName() + "Response>";
		} catch (Exception e) {
			status = 500;
			body = "<soap:Fault><faultcode>soap:Client</faultcode><faultstring>" + escape(String.valueOf(e.getMessage())) + "</faultstring></soap:Fault>";
		}
		byte[] out = ("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
				+ body + "</soap:Body></soap:Envelope>").getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
		exchange.sendResponseHeaders(status, out.length);
		try (OutputStream os = exchange.getResponseBody()) {
			os.write(out);
		}
	}

	private String answer(String operation, Map<String, String> p) {
		StringBuilder sb = new StringBuilder();
		switch (operation) {
		case "GetCurrency":
			sb.append("<CurrencyDataSet>");
			for (String[] c : currencies) {
				if (matches(p, "currencyNOM", c[0]) && matches(p, "currencyALFA", c[1]) && startsWith(p, "namePrefix", c[4])) {
					sb.append("<Currency>");
					el(sb, "CurrencyID", c[0], "CurrencyCode", c[0], "CurrencyCodeNumChar", c[2], "CurrencyCodeAlfaChar", c[1], "Unit", c[3],
							"CurrencyNameSerCyrl", c[5], "CurrencyNameSerLat", c[4], "CurrencyNameEng", c[6], "CountryNameSerLat", c[7]);
					sb.append("</Currency>");
				}
			}
			return sb.append("</CurrencyDataSet>").toString();
		case "GetExchangeRateByDate": {
			LocalDate date = LocalDate.parse(p.get("date"), REQUEST_DATE);
			sb.append("<ExchangeRateDataSet>");
			LocalDate from = lists.floorKey(date);
			if (from != null) {
				// the list in force on the date: from its own date until the next list, or the date asked for
				LocalDate next = lists.higherKey(from);
				rates(sb, from, next != null ? next.minusDays(1) : date, null, p.get("exchangeRateListTypeID"));
			}
			return sb.append("</ExchangeRateDataSet>").toString();
		}
		case "GetExchangeRateByCurrency": {
			LocalDate from = LocalDate.parse(p.get("dateFrom"), REQUEST_DATE);
			LocalDate to = LocalDate.parse(p.get("dateTo"), REQUEST_DATE);
			Integer code = Integer.valueOf(p.get("currencyCode"));
			sb.append("<ExchangeRateDataSet>");
			// each list that is in force in the period, cut to the period
			for (LocalDate d : lists.keySet()) {
				LocalDate next = lists.higherKey(d);
				LocalDate start = d.isBefore(from) ? from : d;
				LocalDate end = next == null || !next.minusDays(1).isBefore(to) ? to : next.minusDays(1);
				if (!start.isAfter(end)) {
					rates(sb, start, end, code, p.get("exchangeRateListTypeID"));
				}
			}
			return sb.append("</ExchangeRateDataSet>").toString();
		}
		case "GetCompany":
			sb.append("<CompanyDataSet>");
			for (String[] c : companies) {
				if (matches(p, "nationalIdentificationNumber", c[0]) && matches(p, "taxIdentificationNumber", c[1])
						&& (startsWith(p, "name", c[2]) || startsWith(p, "name", c[3])) && equalsIgnoreCase(p, "city", c[5])) {
					sb.append("<Company>");
					el(sb, "CompanyID", c[0], "NationalIdentificationNumber", c[0], "TaxIdentificationNumber", c[1], "Name", c[2], "ShortName", c[3],
							"Address", c[4], "City", c[5], "Region", c[9], "PostalCode", c[6], "Phone", c[7], "Email", c[8], "ActivityName", c[10]);
					sb.append("</Company>");
				}
			}
			return sb.append("</CompanyDataSet>").toString();
		case "GetCompanyAccount":
			sb.append("<CompanyAccountDataSet>");
			for (String[] a : accounts) {
				String[] c = company(a[0]);
				String[] number = a[1].split("-");
				if (matches(p, "nationalIdentificationNumber", c[0]) && matches(p, "taxIdentificationNumber", c[1])
						&& startsWith(p, "companyName", c[2]) && equalsIgnoreCase(p, "city", c[5])
						&& matches(p, "bankCode", number[0]) && matches(p, "accountNumber", number[1])) {
					sb.append("<CompanyAccount>");
					el(sb, "Account", a[1], "BankCode", number[0], "AccountNumber", number[1], "ControlNumber", number[2], "CompanyName", c[2],
							"NationalIdentificationNumber", c[0], "TaxIdentificationNumber", c[1], "Address", c[4], "City", c[5],
							"ActivityName", c[10], "BankName", a[2]);
					sb.append("</CompanyAccount>");
				}
			}
			return sb.append("</CompanyAccountDataSet>").toString();
		default:
			throw new IllegalArgumentException("Operation " + operation + " is not served by the stand-in");
		}
	}

	/** The rates of the list dated from, as in force from..to; of one currency where code is given. */
	private void rates(StringBuilder sb, LocalDate from, LocalDate to, Integer code, String listType) {
		LocalDate listDate = lists.floorKey(from);
		for (String[] c : currencies) {
			BigDecimal middle = lists.get(listDate).get(Integer.valueOf(c[0]));
			if (middle != null && (code == null || code.equals(Integer.valueOf(c[0])))) {
				sb.append("<ExchangeRate>");
				// The requested list type is only echoed back in each rate, so every type yields
				// the same middle rates and no buying or selling rates, whereas the NBS exchange
				// rate service returns a separate list for each type.
				el(sb, "ExchangeRateListNumber", listNumbers.get(listDate), "Date", from.format(ANSWER_DATE), "CreateDate", listDate.format(ANSWER_DATE),
						"DateTo", to.format(ANSWER_DATE), "ExchangeRateListTypeID", listType, "CurrencyCode", c[0], "CurrencyCodeNumChar", c[2],
						"CurrencyCodeAlfaChar", c[1], "CurrencyNameSerCyrl", c[5], "CurrencyNameSerLat", c[4], "CurrencyNameEng", c[6],
						"CountryNameSerLat", c[7], "Unit", c[3], "MiddleRate", middle.toPlainString());
				sb.append("</ExchangeRate>");
			}
		}
	}

	private String[] company(String mbr) {
		for (String[] c : companies) {
			if (c[0].equals(mbr)) return c;
		}
		throw new IllegalStateException("No company " + mbr + " for its account");
	}

	/** A numeric filter: absent, empty or 0 means any. */
	private static boolean matches(Map<String, String> p, String name, String value) {
		String v = p.get(name);
		if (v == null || v.isEmpty() || v.matches("0+")) return true;
		return v.matches("\\d+") && value.matches("\\d+") ? Long.parseLong(v) == Long.parseLong(value) : v.equalsIgnoreCase(value);
	}

	private static boolean startsWith(Map<String, String> p, String name, String value) {
		String v = p.get(name);
		return v == null || value.toLowerCase().startsWith(v.toLowerCase());
	}

	private static boolean equalsIgnoreCase(Map<String, String> p, String name, String value) {
		String v = p.get(name);
		return v == null || v.isEmpty() || v.equalsIgnoreCase(value);
	}

	/** Appends each element name, value pair; an empty value is left out. */
	private static void el(StringBuilder sb, String... pairs) {
		for (int i = 0; i < pairs.length; i += 2) {
			if (pairs[i + 1] != null && !pairs[i + 1].isEmpty()) {
				sb.append('<').append(pairs[i]).append('>').append(escape(pairs[i + 1])).append("</").append(pairs[i]).append('>');
			}
		}
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private static Element firstChild(Node n) {
		for (Node c = n.getFirstChild(); c != null; c = c.getNextSibling()) {
			if (c instanceof Element) return (Element) c;
		}
		return null;
	}

	private static Element next(Node n) {
		for (Node c = n.getNextSibling(); c != null; c = c.getNextSibling()) {
			if (c instanceof Element) return (Element) c;
		}
		return null;
	}
}

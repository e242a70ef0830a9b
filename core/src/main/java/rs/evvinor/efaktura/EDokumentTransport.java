package rs.evvinor.efaktura;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import rs.evvinor.core.PzSettingsManager;
import rs.evvinor.db.entity.EDokument;
import rs.evvinor.db.entity.Komitent;
import rs.evvinor.db.entity.ZaduzenjeOdobrenje;
import rs.evvinor.exceptions.PzInfoException;
import rs.evvinor.util.PzDateUtility;

/**
 * The client of the e-invoice server, at the address of setting pz.efaktura.url: asks whether a
 * company (by tax number) receives e-invoices (GET companies/PIB answers true or false) and
 * uploads a credit note's XML (POST credit-notes answers the id the server gave it, or the reason
 * it refused the document).
 */
public class EDokumentTransport {

	public static final String URL_SETTING = "pz.efaktura.url";

	private final String url;

	private EDokumentTransport(String url) {
		this.url = url.endsWith("/") ? url : url + "/";
	}

	public static EDokumentTransport createTransport() {
		return new EDokumentTransport(PzSettingsManager.getInstance().get(URL_SETTING, "http://127.0.0.1:8097/"));
	}

	public boolean isCompanyRegistered(Komitent komitent) throws Exception {
		if (komitent == null || komitent.getPib() == null) {
			return false;
		}
		return "true".equals(call("GET", "companies/" + URLEncoder.encode(komitent.getPib().trim(), "UTF-8"), null).trim());
	}

	/** Sends the note and returns its e-document record (the document's id, the server's id as its mark). */
	public EDokument uploadCreditNote(ZaduzenjeOdobrenje f) throws Exception {
		EOdobrenjeExporter exporter = new EOdobrenjeExporter(f);
		exporter.init();
		String id = call("POST", "credit-notes", exporter.getXml()).trim();
		EDokument e = new EDokument();
		e.setIdDok(f.getIdDok());
		e.setTip(f.getTip());
		e.setPodTip("EFAKTURA");
		e.setOznDokumenta(id);
		e.setDatum(PzDateUtility.getCurrentDate());
		e.setKomitent(f.getKomitent());
		e.setIznos(f.getIznos());
		e.setRadnajedinica(f.getRadnajedinica());
		e.setArhiviran((short) 1);
		e.setStorno(0);
		e.setOpis("E-faktura " + id + " za " + f.getOznDokumenta());
		return e;
	}

	private String call(String method, String path, String body) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url + path).openConnection();
		c.setRequestMethod(method);
		c.setConnectTimeout(5000);
		c.setReadTimeout(20000);
		if (body != null) {
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/xml; charset=UTF-8");
			try (OutputStream out = c.getOutputStream()) {
				out.write(body.getBytes("UTF-8"));
			}
		}
		int code = c.getResponseCode();
		InputStream in = code < 400 ? c.getInputStream() : c.getErrorStream();
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		if (in != null) {
			in.transferTo(b);
			in.close();
		}
		String answer = b.toString("UTF-8");
		if (code != 200) {
			throw new PzInfoException("E-faktura server je odbio zahtev: " + answer);
		}
		return answer;
	}
}

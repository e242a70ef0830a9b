package rs.evvinor.reports.rf;

import java.awt.Component;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rs.evvinor.db.PzDokument;
import rs.evvinor.db.entity.ZaduzenjeOdobrenje;
import rs.evvinor.reports.PzReportManager;
import rs.evvinor.reports.engine.standard.PzDataSourceExtended;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;

/**
 * Prints a book debit or credit note (knjižno zaduženje/odobrenje) of a customer or of a
 * supplier: the document, then its items.
 */
public class ZaduzenjeOdobrenjeRF {

	public static final String REPORT_KUPCI = PzReportManager.COMPILED + "zaduzenjeodobrenje.kupci.jasper";
	public static final String REPORT_DOBAVLJACI = PzReportManager.COMPILED + "zaduzenjeodobrenje.dobavljaci.jasper";

	/** The customer's note; with memorandum the report prints the firm's heading too. */
	public static void showReportKupci(PzDokument dokument, Component parent, boolean memorandum) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("memorandum", Boolean.valueOf(memorandum));
		show(dokument, parent, REPORT_KUPCI, params);
	}

	public static void showReportDobavljaci(PzDokument dokument, Component parent) {
		show(dokument, parent, REPORT_DOBAVLJACI, new HashMap<String, Object>());
	}

	private static void show(PzDokument dokument, Component parent, String report, Map<String, Object> params) {
		if (dokument == null) {
			return;
		}
		try {
			String title = dokument.getOznDokumenta();
			params.put("title", title);
			List<Object> heading = new ArrayList<Object>();
			heading.add(dokument);
			// a note's items are the invoices it covers
			PzDataSourceExtended ds = new PzDataSourceExtended(heading, dokument instanceof ZaduzenjeOdobrenje
					? ((ZaduzenjeOdobrenje) dokument).getFakturaopstidokuments() : dokument.getArtikalDocuments());
			PzReportManager.createAndShowReport(parent, ds, report, params, title);
		} catch (Exception e) {
			PzMysqlExceptionHandler.handle(parent, e);
		}
	}
}

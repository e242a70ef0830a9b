package rs.evvinor.reports.rf;

import java.awt.Component;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rs.evvinor.db.PzDokument;
import rs.evvinor.reports.PzReportManager;
import rs.evvinor.reports.engine.standard.PzDataSourceExtended;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;

/**
 * Prints a stock count (popis) with the given report: the document, then its items.
 */
public class PopisRF {

	public static void showReport(Component parent, PzDokument popis, String report) {
		try {
			List<Object> heading = new ArrayList<Object>();
			heading.add(popis);
			Map<String, Object> params = new HashMap<String, Object>();
			String title = "POPISNA LISTA " + popis.getOznDokumenta();
			params.put("title", title);
			PzDataSourceExtended ds = new PzDataSourceExtended(heading, popis.getArtikalDocuments());
			PzReportManager.createAndShowReport(parent, ds, report, params, title);
		} catch (Exception e) {
			PzMysqlExceptionHandler.handle(parent, e);
		}
	}
}

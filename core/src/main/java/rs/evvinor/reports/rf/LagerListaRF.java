/*
 * Prints a stock list from a JTable: the heading rows come first, then the table's rows in the
 * order shown, each read through PzTableDataSource, with the title also passed as the "title"
 * parameter.
 */
package rs.evvinor.reports.rf;

import java.awt.Component;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JTable;

import rs.evvinor.reports.PzReportManager;
import rs.evvinor.reports.PzTableDataSource;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;

/**
 * Prints a stock list as its table shows it, under the heading rows given (the unit, the firm).
 */
public class LagerListaRF {

	public static final String REPORT = PzReportManager.COMPILED + "lager_lista.jasper";

	public static void showReport(JTable table, List<?> eData, String title, Component parent) {
		showReport(table, eData, parent, title, REPORT, new HashMap<String, Object>());
	}

	public static void showReport(JTable table, List<?> eData, Component parent, String title, String report,
			Map<String, Object> params) {
		try {
			// A null map is replaced by a new one; a map the caller passes is changed in place and
			// keeps the "title" entry afterwards.
			Map<String, Object> p = params == null ? new HashMap<String, Object>() : params;
			p.put("title", title);
			PzReportManager.createAndShowReport(parent, new PzTableDataSource(table, eData), report, p, title);
		} catch (Exception e) {
			PzMysqlExceptionHandler.handle(parent, e);
		}
	}
}

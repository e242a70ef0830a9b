package rs.evvinor.reports.rf;

import java.awt.Component;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JProgressBar;

import org.eclipse.persistence.queries.ScrollableCursor;

import rs.evvinor.reports.PzReportManager;
import rs.evvinor.reports.engine.standard.PzDataSourceExtended;
import rs.evvinor.reports.engine.standard.PzResultSetDataSourceAdapter;
import rs.evvinor.swing.PzWorkerDialog;

/**
 * Prints the inventory list: the heading rows given (the unit, the firm), then the rows of the
 * query's cursor; the bar (of the caller's status window, closed once the report is filled)
 * runs while the report is filled.
 */
public class InventurnaListaRF {

	public static final String REPORT = PzReportManager.COMPILED + "inventurna_lista.jasper";

	public static void showReport(ScrollableCursor cursor, List<?> eData, Map<String, Object> params, String title,
			Component parent, JProgressBar progressBar) throws Exception {
		PzDataSourceExtended ds = new PzDataSourceExtended(eData, cursor);
		ds.setAdapter(new PzResultSetDataSourceAdapter());
		Map<String, Object> p = params == null ? new HashMap<String, Object>() : params;
		p.put("title", title);
		if (progressBar != null) {
			progressBar.setIndeterminate(true);
		}
		try {
			PzReportManager.createAndShowReport(parent, ds, REPORT, p, title);
		} finally {
			if (progressBar != null) {
				progressBar.setIndeterminate(false);
			}
			PzWorkerDialog.hideStatus();
		}
	}
}

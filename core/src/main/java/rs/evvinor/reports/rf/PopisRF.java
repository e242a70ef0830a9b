package rs.evvinor.reports.rf;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.persistence.EntityManager;

import rs.evvinor.db.PzDokument;
import rs.evvinor.db.PzEntityManager;
import rs.evvinor.reports.PzReportManager;
import rs.evvinor.reports.engine.standard.PzDataSourceExtended;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;

/**
 * Prints a stock count (popis) with the given report: the document, then its items (of a count
 * of values, which has none, its surplus and shortage per tariff group as stored).
 */
public class PopisRF {

	public static void showReport(Component parent, PzDokument popis, String report) {
		try {
			List<Object> heading = new ArrayList<Object>();
			heading.add(popis);
			Map<String, Object> params = new HashMap<String, Object>();
			String title = "POPISNA LISTA " + popis.getOznDokumenta();
			params.put("title", title);
			Collection<?> stavke = popis.getArtikalDocuments();
			if (stavke.isEmpty()) {
				EntityManager em = PzEntityManager.getEm();
				try {
					stavke = em.createQuery("SELECT t FROM Taksaopstidokument t WHERE t.id.idDok = :idDok")
							.setParameter("idDok", popis.getIdDok()).getResultList();
				} finally {
					em.close();
				}
			}
			PzDataSourceExtended ds = new PzDataSourceExtended(heading, stavke);
			PzReportManager.createAndShowReport(parent, ds, report, params, title);
		} catch (Exception e) {
			PzMysqlExceptionHandler.handle(parent, e);
		}
	}
}

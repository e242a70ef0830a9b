package rs.evvinor.reports;

import java.awt.Component;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.persistence.EntityManager;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.data.JRBeanCollectionDataSource;

import rs.evvinor.db.PzDokument;
import rs.evvinor.db.PzEntityManager;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;

/**
 * Fills the compiled reports (.jasper on the class path) and shows them in a viewer, from where
 * they are printed or saved.
 */
public class PzReportManager {

	public static final String COMPILED = "rs/evvinor/reports/compiled/";
	/** The only kind of report there is: a compiled JasperReports file. */
	public static final int REPORT_TYPE_JASPER = 0;

	/**
	 * The printed image of a document, by its kind: report COMPILED + the document's tip in lower
	 * case + ".jasper" (e.g. otpis.jasper), else + the entity's name in lower case (e.g.
	 * faktura.jasper for a Faktura), else the general dokument.jasper; filled with the document
	 * itself.
	 */
	public static void createAndShowReport(Component parent, PzDokument dokument) {
		if (dokument == null) {
			return;
		}
		dokument = stored(dokument);
		String name = dokument.getClass().getSimpleName().toLowerCase();
		String report = COMPILED + "dokument.jasper";
		String tip = dokument.getTip() == null ? null : COMPILED + dokument.getTip().toLowerCase() + ".jasper";
		if (tip != null && PzReportManager.class.getClassLoader().getResource(tip) != null) {
			report = tip;
		} else if (PzReportManager.class.getClassLoader().getResource(COMPILED + name + ".jasper") != null) {
			report = COMPILED + name + ".jasper";
		}
		try {
			createAndShowReport(parent, new JRBeanCollectionDataSource(Collections.singletonList(dokument), true),
					report, null, name);
		} catch (JRException e) {
			PzMysqlExceptionHandler.handle(parent, e);
		}
	}

	/**
	 * A saved document whose object holds none of its lines (they were saved through another
	 * EntityManager, e.g. a stock count's) as it is stored, with its lines.
	 */
	private static PzDokument stored(PzDokument dokument) {
		if (dokument.getIdDok() == null || !dokument.getArtikalDocuments().isEmpty()) {
			return dokument;
		}
		EntityManager em = PzEntityManager.getEm();
		try {
			PzDokument read = em.find(dokument.getClass(), dokument.getIdDok());
			return read == null || read.getArtikalDocuments().isEmpty() ? dokument : read;
		} catch (IllegalArgumentException e) {
			return dokument;
		} finally {
			em.close();
		}
	}

	public static void createAndShowReport(Component parent, JRDataSource dataSource, String report,
			Map<String, Object> params, String title) throws JRException {
		JasperPrint print = fillReport(dataSource, report, params);
		print.setName(title);
		PzReportViewer viewer = new PzReportViewer(PzReportViewer.ownerOf(parent), print);
		viewer.setVisible(true);
	}

	public static void createAndShowReport(Component parent, JRDataSource dataSource, String report,
			Map<String, Object> params, String title, int reportType) throws JRException {
		createAndShowReport(parent, dataSource, report, params, title);
	}

	/** The same for a report the caller found itself (e.g. in its part's resources). */
	public static void createAndShowReport(Component parent, JRDataSource dataSource, URL report,
			Map<String, Object> params, String title) throws JRException {
		if (report == null) {
			throw new JRException("Nema izveštaja " + title);
		}
		try (InputStream in = report.openStream()) {
			JasperPrint print = JasperFillManager.fillReport(in, params == null ? new HashMap<String, Object>() : params, dataSource);
			print.setName(title);
			new PzReportViewer(PzReportViewer.ownerOf(parent), print).setVisible(true);
		} catch (IOException e) {
			throw new JRException(e);
		}
	}

	public static void createAndShowReport(Component parent, JRDataSource dataSource, URL report,
			Map<String, Object> params, String title, int reportType) throws JRException {
		createAndShowReport(parent, dataSource, report, params, title);
	}

	public static JasperPrint fillReport(JRDataSource dataSource, String report, Map<String, Object> params) throws JRException {
		try (InputStream in = PzReportManager.class.getClassLoader().getResourceAsStream(report)) {
			if (in == null) {
				throw new JRException("Nema izveštaja " + report);
			}
			return JasperFillManager.fillReport(in, params == null ? new HashMap<String, Object>() : params, dataSource);
		} catch (IOException e) {
			throw new JRException(e);
		}
	}

	/** The window that shows a filled report (the name the first callers know it by). */
	public static class PzReportViewer extends rs.evvinor.reports.PzReportViewer {

		private static final long serialVersionUID = 1L;

		public PzReportViewer(java.awt.Window owner, JasperPrint print) {
			super(owner, print);
		}
	}
}

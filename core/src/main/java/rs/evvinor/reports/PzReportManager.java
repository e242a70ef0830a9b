package rs.evvinor.reports;

import java.awt.Component;
import java.awt.Window;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.data.JRBeanCollectionDataSource;
import net.sf.jasperreports.swing.JRViewer;

import rs.evvinor.db.PzDokument;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;

/**
 * Fills the compiled reports (.jasper on the class path) and shows them in a viewer, from where
 * they are printed or saved.
 */
public class PzReportManager {

	public static final String COMPILED = "rs/evvinor/reports/compiled/";

	/**
	 * The printed image of a document: report COMPILED + the entity's name in lower case +
	 * ".jasper", filled with the document itself.
	 */
	public static void createAndShowReport(Component parent, PzDokument dokument) {
		if (dokument == null) {
			return;
		}
		String name = dokument.getClass().getSimpleName().toLowerCase();
		try {
			createAndShowReport(parent, new JRBeanCollectionDataSource(Collections.singletonList(dokument), true),
					COMPILED + name + ".jasper", null, name);
		} catch (JRException e) {
			PzMysqlExceptionHandler.handle(parent, e);
		}
	}

	public static void createAndShowReport(Component parent, JRDataSource dataSource, String report,
			Map<String, Object> params, String title) throws JRException {
		JasperPrint print = fillReport(dataSource, report, params);
		print.setName(title);
		Window owner = parent instanceof Window ? (Window) parent : parent == null ? null : SwingUtilities.getWindowAncestor(parent);
		PzReportViewer viewer = new PzReportViewer(owner, print);
		viewer.setVisible(true);
	}

	public static JasperPrint fillReport(JRDataSource dataSource, String report, Map<String, Object> params) throws JRException {
		InputStream in = PzReportManager.class.getClassLoader().getResourceAsStream(report);
		if (in == null) {
			throw new JRException("Nema izveštaja " + report);
		}
		return JasperFillManager.fillReport(in, params == null ? new HashMap<String, Object>() : params, dataSource);
	}

	/** The window that shows a filled report. */
	public static class PzReportViewer extends JDialog {

		private static final long serialVersionUID = 1L;
		private final JasperPrint print;

		public PzReportViewer(Window owner, JasperPrint print) {
			super(owner, print.getName(), ModalityType.MODELESS);
			this.print = print;
			getContentPane().add(new JRViewer(print));
			setSize(900, 700);
			setLocationRelativeTo(owner);
		}

		public JasperPrint getJasperPrint() {
			return print;
		}
	}
}

package rs.evvinor.reports;

import java.awt.Component;
import java.awt.Window;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.swing.JRViewer;

import rs.evvinor.core.PzApplication;

/**
 * The window that shows a filled report, from where it is printed or saved.
 */
public class PzReportViewer extends JDialog {

	private static final long serialVersionUID = 1L;
	private final JasperPrint print;

	public PzReportViewer(Window owner, JasperPrint print) {
		super(owner, print.getName(), ModalityType.MODELESS);
		// a dialog that printed it and waits for the user does not block it
		setModalExclusionType(ModalExclusionType.APPLICATION_EXCLUDE);
		this.print = print;
		getContentPane().add(new JRViewer(print));
		setSize(900, 700);
		setLocationRelativeTo(owner);
	}

	public JasperPrint getJasperPrint() {
		return print;
	}

	/** Shows a filled report under the given title, in the window of parent. */
	public static void viewReport(Component parent, JasperPrint print, String title) {
		if (title != null) {
			print.setName(title);
		}
		PzReportViewer viewer = new PzReportManager.PzReportViewer(ownerOf(parent), print);
		viewer.setVisible(true);
	}

	/**
	 * The program's main window, so that the report stays open when the dialog that printed it
	 * closes (the dialogs often close right after printing); the window of parent without one.
	 */
	static Window ownerOf(Component parent) {
		if (PzApplication.getApplication() != null && PzApplication.getApplication().getMainFrame() != null) {
			return PzApplication.getApplication().getMainFrame();
		}
		return parent instanceof Window ? (Window) parent : parent == null ? null : SwingUtilities.getWindowAncestor(parent);
	}
}

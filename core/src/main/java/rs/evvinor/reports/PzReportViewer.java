package rs.evvinor.reports;

import java.awt.Component;
import java.awt.Window;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.swing.JRViewer;

/**
 * The window that shows a filled report, from where it is printed or saved.
 */
public class PzReportViewer extends JDialog {

	private static final long serialVersionUID = 1L;
	private final JasperPrint print;

	public PzReportViewer(Window owner, JasperPrint print) {
		super(owner, print.getName(), ModalityType.MODELESS);
		// the report is what the shown wait was for (its callers hide it only when there is none)
		rs.evvinor.swing.PzWorkerDialog.hideStatus();
		// not blocked by the modal dialog it was opened from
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
		// not owned by the dialog that asks for it, which may close at once (a choice of print);
		// open dialogs do not block it
		PzReportViewer viewer = new PzReportManager.PzReportViewer(null, print);
		viewer.setModalExclusionType(java.awt.Dialog.ModalExclusionType.APPLICATION_EXCLUDE);
		viewer.setLocationRelativeTo(ownerOf(parent));
		viewer.setVisible(true);
	}

	/**
	 * The main window where the program runs: a dialog often shows its report and then closes,
	 * which would take a viewer it owned with it. Else the window of parent.
	 */
	static Window ownerOf(Component parent) {
		if (rs.evvinor.core.PzApplication.getApplication() != null && rs.evvinor.core.PzApplication.getApplication().getWorkbench() != null) {
			return rs.evvinor.core.PzApplication.getApplication().getMainFrame();
		}
		return parent instanceof Window ? (Window) parent : parent == null ? null : SwingUtilities.getWindowAncestor(parent);
	}
}

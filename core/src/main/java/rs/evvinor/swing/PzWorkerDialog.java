package rs.evvinor.swing;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Window;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

/**
 * The small window that tells the user to wait while work runs in the background: showStatus
 * shows it over a window with a message and a running bar, hideStatus closes it.
 */
public class PzWorkerDialog extends JDialog {

	private static final long serialVersionUID = 1L;
	private static PzWorkerDialog instance;
	private final JLabel lblMessage = new JLabel();
	private final JProgressBar progressBar = new JProgressBar();

	private PzWorkerDialog(Window owner) {
		super(owner, "Molim, sačekajte", Dialog.ModalityType.MODELESS);
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		progressBar.setIndeterminate(true);
		JPanel content = new JPanel(new BorderLayout(10, 10));
		content.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
		content.add(lblMessage, BorderLayout.NORTH);
		content.add(progressBar, BorderLayout.CENTER);
		setContentPane(content);
	}

	/** Shows the message over the component's window (replacing one shown before). */
	public static void showStatus(String message, Component parent) {
		hideStatus();
		Window owner = parent == null ? null : parent instanceof Window ? (Window) parent : SwingUtilities.getWindowAncestor(parent);
		instance = new PzWorkerDialog(owner);
		instance.lblMessage.setText(message);
		instance.pack();
		instance.setLocationRelativeTo(parent);
		instance.setVisible(true);
	}

	/** Closes the window that showStatus opened, if any. */
	public static void hideStatus() {
		if (instance != null) {
			Window owner = instance.getOwner();
			instance.dispose();
			instance = null;
			// what the work put into the owner (a table in its scroll pane) is laid out in the whole window
			if (owner != null) {
				SwingUtilities.invokeLater(owner::validate);
			}
		}
	}

	/** The window shown now, or null. */
	public static PzWorkerDialog getDialogInstance() {
		return instance;
	}

	public JProgressBar getProgressBar() {
		return progressBar;
	}

	/** The bar's range, started at its minimum. */
	public void setProgresSize(int min, int max) {
		progressBar.setMinimum(min);
		progressBar.setMaximum(max);
		progressBar.setValue(min);
	}

	/** Moves the bar on by that much (a bar that knows its end). */
	public void incProgress(int step) {
		progressBar.setIndeterminate(false);
		progressBar.setValue(progressBar.getValue() + step);
	}

	public void setMessage(String message) {
		lblMessage.setText(message);
	}
}

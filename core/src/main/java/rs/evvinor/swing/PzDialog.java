package rs.evvinor.swing;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JDialog;

/**
 * The program's dialog: it listens to its own buttons, and closing the window goes through
 * thisWindowClosing.
 */
public class PzDialog extends JDialog implements ActionListener {

	private static final long serialVersionUID = 1L;

	public PzDialog() {
		super();
		init();
	}

	public PzDialog(Frame frame) {
		super(frame);
		init();
	}

	public PzDialog(Dialog parent) {
		super(parent);
		init();
	}

	private void init() {
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent evt) {
				thisWindowClosing(evt);
			}
		});
	}

	protected void thisWindowClosing(WindowEvent evt) {
		dispose();
	}

	public void actionPerformed(ActionEvent e) {
	}
}

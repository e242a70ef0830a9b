/*
 * Shows an error as a red message above a read-only, scrollable text area holding the stack trace.
 * The constructor lays out both parts and then fills them through the same setters that callers
 * can use later to change the message or the exception.
 */
package rs.evvinor.swing;

import java.awt.BorderLayout;
import java.awt.Color;
import java.io.PrintWriter;
import java.io.StringWriter;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * A panel that shows an error: a message and, below it, the exception's trace.
 */
public class PzExceptionPanel extends JPanel {

	private static final long serialVersionUID = 1L;
	private final JLabel lblMessage = new JLabel();
	private final JTextArea txtTrace = new JTextArea(6, 40);

	public PzExceptionPanel(String message, Throwable throwable) {
		super(new BorderLayout(5, 5));
		lblMessage.setForeground(Color.RED);
		txtTrace.setEditable(false);
		add(lblMessage, BorderLayout.NORTH);
		add(new JScrollPane(txtTrace), BorderLayout.CENTER);
		setMessage(message);
		setThrowable(throwable);
	}

	public void setMessage(String message) {
		lblMessage.setText(message);
	}

	public void setThrowable(Throwable throwable) {
		// A null throwable empties the trace area instead of failing.
		if (throwable == null) {
			txtTrace.setText("");
			return;
		}
		// The trace is printed into an in-memory buffer. The caret is then moved to 0 so that the
		// view opens at the top of the trace and not at its end.
		StringWriter trace = new StringWriter();
		throwable.printStackTrace(new PrintWriter(trace));
		txtTrace.setText(trace.toString());
		txtTrace.setCaretPosition(0);
	}
}

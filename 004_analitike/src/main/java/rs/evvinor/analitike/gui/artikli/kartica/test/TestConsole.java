/*
 * A test dialog with a scrollable text pane that shows messages newest first and colours each one
 * by its content. main opens it on the event thread with a new, never shown JFrame as its owner.
 * addText inserts each line at offset 0 and then colours that span.
 */
package rs.evvinor.analitike.gui.artikli.kartica.test;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;

public class TestConsole extends JDialog {
	private JTextPane textPane;
	private JScrollPane jScrollPane1;

	/**
	 * Main method to display this JDialog
	 */
	public static void main(String[] args) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				JFrame frame = new JFrame();
				TestConsole inst = new TestConsole(frame);
				inst.setVisible(true);
			}
		});
	}

	public TestConsole(JFrame frame) {
		super(frame);
		this.setTitle("TESTING");
		{
			jScrollPane1 = new JScrollPane();
			getContentPane().add(jScrollPane1, BorderLayout.CENTER);
			// This preferred size matters little, since initGUI then gives the dialog a fixed size
			// of 595 by 547.
			jScrollPane1.setPreferredSize(new Dimension(587, 513));
			{
				textPane = new JTextPane();
				jScrollPane1.setViewportView(textPane);

			}
		}
		initGUI();
	}

	private void initGUI() {
		try {
			this.setSize(595, 547);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void addText(String text) {
		try {

			Style style = textPane.addStyle("Red", null);
			StyleConstants.setForeground(style, Color.red);

			style = textPane.addStyle("Blue", null);
			StyleConstants.setForeground(style, Color.blue);

			style = textPane.addStyle("Green", null);
			StyleConstants.setForeground(style, Color.green);

			// Inserting at offset 0 puts the newest line on top, so the range 0 to text.length()
			// always covers exactly the new text, without its newline.
			textPane.getDocument().insertString(0, text + "\n", null);

			// The checks run in order blue, green, red, each replacing the attributes of the last,
			// so "DOKUMENT 5 FAILED" ends up red.
			if (text.contains("DOKUMENT"))
				textPane.getStyledDocument().setCharacterAttributes(0, text.length(), textPane.getStyle("Blue"), true);
			if (text.contains(TstParams.passed))
				textPane.getStyledDocument().setCharacterAttributes(0, text.length(), textPane.getStyle("Green"), true);
			if (text.contains(TstParams.failed))
				textPane.getStyledDocument().setCharacterAttributes(0, text.length(), textPane.getStyle("Red"), true);
		} catch (BadLocationException e) {
			e.printStackTrace();
		}

	}

}

/*
 * Shows a small always-on-top, non-resizable dialog with a fixed text message in a read-only, bold
 * text pane. The constructor stores the text and builds the layout. dispose also cancels the
 * dialog's own timer.
 */
package rs.evvinor.service.msg.action.administrativegroup.simplePopupMessage;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.util.Timer;

import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTextPane;
import javax.swing.border.TitledBorder;

public class ActionMessageDialog extends javax.swing.JDialog {
	private JPanel mainPanel;
	private JTextPane txtPoruka;
	private Timer timer = new Timer(true);
	String textMesssage;

	public ActionMessageDialog(String message) {
		// The text must be stored before initGUI runs, because initGUI copies it into the text
		// pane.
		this.textMesssage = message;
		initGUI();
	}
	
	private void initGUI() {
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		setResizable(false);
		setAlwaysOnTop(true);
		try {
			{
				BorderLayout thisLayout = new BorderLayout();
				getContentPane().setLayout(thisLayout);
				this.setTitle("Administratorska poruka");
				{
					mainPanel = new JPanel();
					getContentPane().add(mainPanel, BorderLayout.CENTER);
					// With a null layout nothing is sized automatically, so the panel's preferred
					// size drives pack and each child needs explicit bounds.
					mainPanel.setLayout(null);
					mainPanel.setPreferredSize(new Dimension(394, 190));
					{
						 txtPoruka = new JTextPane();
						txtPoruka.setBorder(new TitledBorder(null, "Poruka", TitledBorder.LEADING, TitledBorder.TOP, null, null));
						txtPoruka.setText(textMesssage);
						mainPanel.add(txtPoruka);
						// The pane fills 382 by 179 of the 394 by 190 panel, leaving a 12-pixel
						// right margin and 11-pixel bottom margin.
						txtPoruka.setBounds(12, 11, 370, 168);
						txtPoruka.setEditable(false);
						txtPoruka.setOpaque(false);
						txtPoruka.setFont(new java.awt.Font("Tahoma",java.awt.Font.BOLD,11));
					}
				}
			}
			pack();
		} catch (Exception e) {
			e.printStackTrace();
		}
    }

	@Override
	public void dispose() {
		timer.cancel();
		super.dispose();
	}


}

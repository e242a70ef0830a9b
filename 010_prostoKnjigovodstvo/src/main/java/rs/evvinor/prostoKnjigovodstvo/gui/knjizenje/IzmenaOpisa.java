/*
 * A dialog with one text field. OK, or Enter through the default button, puts the typed text into
 * the session parameter "opis" and disposes the dialog, so the caller reads the new description
 * from the session after the dialog closes.
 */
package rs.evvinor.prostoKnjigovodstvo.gui.knjizenje;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.border.EmptyBorder;

import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.fields.PzTextField;

/**
 * Asks for the new description of a row of the statement; OK hands it back in session "opis".
 */
public class IzmenaOpisa extends PzDialog {

	private static final long serialVersionUID = 1L;
	private final PzTextField txtOpis = new PzTextField();

	public IzmenaOpisa(PzDialog parent) {
		super(parent);
		setTitle("Izmena opisa");
		PzPanel pnl = new PzPanel();
		pnl.setLayout(new BorderLayout(5, 5));
		pnl.setBorder(new EmptyBorder(8, 8, 8, 8));
		pnl.add(new JLabel("Opis:"), BorderLayout.WEST);
		pnl.add(txtOpis, BorderLayout.CENTER);
		JButton ok = new JButton("OK");
		ok.addActionListener(this);
		pnl.add(ok, BorderLayout.SOUTH);
		// Making OK the default button lets Enter in the text field confirm without a click.
		getRootPane().setDefaultButton(ok);
		getContentPane().add(pnl);
		setSize(400, 120);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// The text is stored even when the field is blank; closing the window any other way puts
		// nothing into the session.
		getSession().putParameter("opis", txtOpis.getText());
		dispose();
	}
}

/*
 * Shows the head of the statement held by an IzvodManager as one bold label. setIzvod reads the
 * statement from the manager and rewrites the text, so it has to be called again whenever the
 * manager's statement changes.
 */
package rs.evvinor.prostoKnjigovodstvo.gui.izvod;

import java.awt.FlowLayout;

import javax.swing.JLabel;

import rs.evvinor.prostoKnjigovodstvo.engine.izvod.IzvodBanke;
import rs.evvinor.prostoKnjigovodstvo.engine.izvod.IzvodManager;
import rs.evvinor.swing.PzPanel;

/**
 * The head of the statement being imported: its account, number, date and number of transactions.
 */
public class PzPanelIzvodInfo extends PzPanel {

	private static final long serialVersionUID = 1L;
	private final JLabel lblInfo = new JLabel();

	public PzPanelIzvodInfo() {
		setLayout(new FlowLayout(FlowLayout.LEFT));
		// deriveFont keeps the label's current font family and changes only its style, to bold,
		// and its size, to 14 points.
		lblInfo.setFont(lblInfo.getFont().deriveFont(java.awt.Font.BOLD, 14f));
		add(lblInfo);
	}

	public void setIzvod(IzvodManager izvodManager) {
		IzvodBanke izvod = izvodManager.getIzvod();
		// The count is the size of the transaction list at the time of the call; getIzvod is
		// dereferenced directly, so the manager must already hold a statement.
		lblInfo.setText("Račun " + izvod.getBrRacuna() + ", izvod broj " + izvod.getBroj() + " od " + izvod.getDatum()
				+ ", transakcija: " + izvod.getTransakcije().size());
	}
}

/*
 * A modal-style dialog that collects an archiving date and a free-text note for a price-change
 * document. The dialog registers itself as the button's listener. Pressing the button writes both
 * values into the session under the keys "nivelacija_datum" and "nivelacija_napomena" and then
 * disposes the dialog. Nothing is returned directly, so a caller reads the result from the session
 * after the dialog closes.
 */
package rs.evvinor.analitike.gui.artikli.nivelacije.IzmCena;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import rs.evvinor.swing.PzButton;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.fields.PzDateField;

public class ArhiviranjeNivelacije extends PzDialog {
	private static final long serialVersionUID = 7920775031347315820L;
	private JScrollPane scp;
	private JTextArea txtNapomena;
	private PzButton btnOk;
	private JLabel lblDatum;
	private PzDateField datDatum;
	private PzPanel pnlContent;

	/**
	 * Launches the dialog on the event thread with a throwaway frame, so the layout can be viewed
	 * on its own.
	 */
	public static void main(String[] args) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				JFrame frame = new JFrame();
				ArhiviranjeNivelacije inst = new ArhiviranjeNivelacije(frame);
				inst.setVisible(true);
			}
		});
	}

	public ArhiviranjeNivelacije(JFrame frame) {
		super(frame);
		initGUI();
	}

	public ArhiviranjeNivelacije(PzDialog parent) {
		super(parent);
		initGUI();
	}

	private void initGUI() {
		try {
			{
				this.setTitle("Arhiviranje nivelacije");
			}
			{
				pnlContent = new PzPanel();
				GridBagLayout pnlContentLayout = new GridBagLayout();
				getContentPane().add(pnlContent, BorderLayout.CENTER);
				// Only the middle row, which holds the note area, has a non-zero weight, so it
				// takes all extra height. The date row and the button row stay at their preferred
				// size.
				pnlContentLayout.rowWeights = new double[] { 0.0, 0.1, 0 };
				pnlContentLayout.rowHeights = new int[] { 7, 7, 7 };
				pnlContentLayout.columnWeights = new double[] { 0.1, 0.1 };
				pnlContentLayout.columnWidths = new int[] { 7, 20 };
				pnlContent.setLayout(pnlContentLayout);
				pnlContent.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
				{
					datDatum = new PzDateField();
					datDatum.setColumns(8);
					pnlContent.add(datDatum, new GridBagConstraints(1, 0, 1, 1, 0, 0, GridBagConstraints.WEST,
							GridBagConstraints.NONE, new Insets(0, 0, 5, 5), 0, 0));
				}
				{
					lblDatum = new JLabel("Datum:");
					pnlContent.add(lblDatum, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.EAST,
							GridBagConstraints.NONE, new Insets(0, 0, 5, 5), 0, 0));
				}
				{
					scp = new JScrollPane();
					// The note's scroll pane spans both columns and fills its cell, so the text
					// area uses the full dialog width below the date.
					pnlContent.add(scp, new GridBagConstraints(0, 1, 2, 1, 0, 0, GridBagConstraints.CENTER,
							GridBagConstraints.BOTH, new Insets(0, 0, 10, 0), 0, 0));
					{
						txtNapomena = new JTextArea();
						scp.setViewportView(txtNapomena);
					}
				}
				{
					btnOk = new PzButton("Arhiviraj (CTRL+W)");
					btnOk.addActionListener(this);
					// The shortcut matches the "CTRL+W" shown in the button text, so both the
					// keystroke and a click reach actionPerformed.
					btnOk.setShortcut("ctrl+w");
					btnOk.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/analitike/resource/img/check.png")));
					pnlContent.add(btnOk, new GridBagConstraints(0, 2, 2, 1, 0, 0, GridBagConstraints.CENTER,
							GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
				}
			}
			this.setSize(400, 300);
			setResizable(false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Pressing the button is the only shown path that stores these values. Later presses
		// overwrite the same keys.
		getSession().putParameter("nivelacija_datum", datDatum.getVal());
		getSession().putParameter("nivelacija_napomena", txtNapomena.getText());
		// Disposing happens only after both parameters are stored, so a caller waking on close
		// sees them already set.
		dispose();
	}

}

/*
 * Lays out a single fixed-content row with a bold currency code, country name, unit, and an
 * editable decimal rate field, using placeholder text. Nothing in the code fills it with real
 * data; main only shows it in a frame.
 */
package rs.evvinor.webservice.client.nbs.gui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

import rs.evvinor.swing.fields.PzDoubleField;

public class PnlRed extends JPanel {

	public static void main(String[] args) {
		JFrame frame = new JFrame();
		frame.getContentPane().add(new PnlRed());
		frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		frame.pack();
		frame.setVisible(true);
	}
	public PnlRed() {
		// With opaque false the white background is not painted, so the parent's background shows
		// through.
		setOpaque(false);
		setBackground(Color.WHITE);
		GridBagLayout gridBagLayout = new GridBagLayout();
	    // Fixed minimum widths for code, country, unit and rate; the trailing zero is the usual
	    // GridBag filler entry.
	    gridBagLayout.columnWidths = new int[]{31, 173, 33, 63, 0};
	    gridBagLayout.rowHeights = new int[]{14, 0};
	    gridBagLayout.columnWeights = new double[]{0.0, 0.0, 0.0, 0.0, Double.MIN_VALUE};
	    gridBagLayout.rowWeights = new double[]{0.0, Double.MIN_VALUE};
	    setLayout(gridBagLayout);
	    JLabel lblValuta = new JLabel("VAL");
	    lblValuta.setFont(new Font("SansSerif", Font.BOLD, 12));
	    GridBagConstraints gbc_lblValuta = new GridBagConstraints();
	    gbc_lblValuta.anchor = GridBagConstraints.NORTHWEST;
	    gbc_lblValuta.insets = new Insets(0, 0, 0, 5);
	    gbc_lblValuta.gridx = 0;
	    gbc_lblValuta.gridy = 0;
	    add(lblValuta, gbc_lblValuta);
	    
	    JLabel lblZemlja = new JLabel("Bosna i hercegovina i srbija");
	    lblZemlja.setFont(new Font("SansSerif", Font.BOLD, 12));
	    GridBagConstraints gbc_lblZemlja = new GridBagConstraints();
	    gbc_lblZemlja.insets = new Insets(0, 0, 0, 5);
	    gbc_lblZemlja.anchor = GridBagConstraints.NORTHWEST;
	    gbc_lblZemlja.gridx = 1;
	    gbc_lblZemlja.gridy = 0;
	    add(lblZemlja, gbc_lblZemlja);
	    
	    JLabel lblJedinica = new JLabel("1000");
	    lblJedinica.setFont(new Font("SansSerif", Font.BOLD, 12));
	    GridBagConstraints gbc_lblJedinica = new GridBagConstraints();
	    gbc_lblJedinica.insets = new Insets(0, 0, 0, 5);
	    gbc_lblJedinica.anchor = GridBagConstraints.EAST;
	    gbc_lblJedinica.gridx = 2;
	    gbc_lblJedinica.gridy = 0;
	    add(lblJedinica, gbc_lblJedinica);
	    
	    PzDoubleField dblKurs = new PzDoubleField();
	    // The field has no border and is transparent, so it reads like the labels beside it.
	    dblKurs.setLimit(4, 4);
	    dblKurs.setBorder(new EmptyBorder(0, 0, 0, 0));
	    dblKurs.setOpaque(false);
	    dblKurs.setFont(new Font("SansSerif", Font.BOLD, 12));
	    GridBagConstraints gbc_dblKurs = new GridBagConstraints();
	    // Only the rate field stretches, filling any width left in its column.
	    gbc_dblKurs.fill = GridBagConstraints.HORIZONTAL;
	    gbc_dblKurs.gridx = 3;
	    gbc_dblKurs.gridy = 0;
	    add(dblKurs, gbc_dblKurs);
		initGUI();
	}
	
	private void initGUI() {
		try {
			// The preferred size is set after the components are added, so it overrides the
			// layout's computed size.
			setPreferredSize(new Dimension(308, 20));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}

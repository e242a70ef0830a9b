/*
 * A Swing dialog that lays out a header strip on top, a button bar with "Dalje" and "Nazad" at the
 * bottom, and a central grid of ten right-aligned field captions for a komitent record. The
 * constructor builds the components in that order and then calls initGUI to fix the window size,
 * and main opens the dialog on the event dispatch thread for standalone viewing. Only captions are
 * placed; the grid holds no input components.
 */
package rs.evvinor.analitike.gui.avansi;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import rs.evvinor.swing.PzButton;
import rs.evvinor.swing.PzButtonPanel;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.PzPanelHeader;

/**
 * Dialog whose content pane uses BorderLayout regions, with PzDialog supplying the base window
 * behaviour and the actionPerformed hook.
 */
public class PzDialogKomitentPodaci extends PzDialog {


	/**
	 * Launch the application.
	 */
	public static void main(String[] args) {
		// Swing components must be created and shown on the event dispatch thread, so the dialog
		// is built inside invokeLater rather than directly in main.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				// This frame is never made visible; it only serves as the owner passed to the
				// dialog's constructor.
				JFrame frame = new JFrame();
				PzDialogKomitentPodaci inst = new PzDialogKomitentPodaci(frame);
				inst.setVisible(true);
			}
		});
	}
	
	/**
	 * Create the dialog.
	 */
	public PzDialogKomitentPodaci(JFrame frame) {
		// The owner frame goes to PzDialog first so the superclass is set up before any components
		// are added to the content pane.
		super(frame);
		PzPanelHeader pzPanelHeader = new PzPanelHeader();
		getContentPane().add(pzPanelHeader, BorderLayout.NORTH);

		PzButtonPanel pzButtonPanel = new PzButtonPanel();
		getContentPane().add(pzButtonPanel, BorderLayout.SOUTH);

		PzButton pzbtnDalje = new PzButton();
		pzbtnDalje.setText("Dalje");
		pzButtonPanel.add(pzbtnDalje);

		PzButton pzbtnNazad = new PzButton();
		pzbtnNazad.setText("Nazad");
		pzButtonPanel.add(pzbtnNazad);

		PzPanel pzPanel = new PzPanel();
		getContentPane().add(pzPanel, BorderLayout.CENTER);
		GridBagLayout gbl_pzPanel = new GridBagLayout();
		// Three columns: column 0 stays empty, the labels sit in column 1, and the last zero-width
		// column absorbs spare space.
		gbl_pzPanel.columnWidths = new int[] {0, 0, 0};
		// Eleven rows: rows 0 to 9 hold the ten labels and the eleventh is the filler row.
		gbl_pzPanel.rowHeights = new int[] {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
		// Double.MIN_VALUE on the trailing column gives it a tiny positive weight, so extra width
		// goes there and the label columns keep their preferred size; the row weights below do the
		// same vertically.
		gbl_pzPanel.columnWeights = new double[]{0.0, 0.0, Double.MIN_VALUE};
		gbl_pzPanel.rowWeights = new double[]{0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, Double.MIN_VALUE};
		pzPanel.setLayout(gbl_pzPanel);

		JLabel lblifraKomitenta = new JLabel("Šifra komitenta:");
		lblifraKomitenta.setHorizontalAlignment(SwingConstants.RIGHT);
		GridBagConstraints gbc_lblifraKomitenta = new GridBagConstraints();
		// EAST anchoring pushes each label against the right edge of its cell, so captions of
		// different lengths line up on their colons.
		gbc_lblifraKomitenta.anchor = GridBagConstraints.EAST;
		// A 5-pixel bottom inset spaces each row from the one below; the same pattern repeats for
		// every caption through row 8.
		gbc_lblifraKomitenta.insets = new Insets(0, 0, 5, 0);
		gbc_lblifraKomitenta.gridx = 1;
		gbc_lblifraKomitenta.gridy = 0;
		pzPanel.add(lblifraKomitenta, gbc_lblifraKomitenta);

		JLabel lblNazivKomitenta = new JLabel("Naziv komitenta:");
		lblNazivKomitenta.setHorizontalAlignment(SwingConstants.RIGHT);
		GridBagConstraints gbc_lblNazivKomitenta = new GridBagConstraints();
		gbc_lblNazivKomitenta.anchor = GridBagConstraints.EAST;
		gbc_lblNazivKomitenta.insets = new Insets(0, 0, 5, 0);
		gbc_lblNazivKomitenta.gridx = 1;
		gbc_lblNazivKomitenta.gridy = 1;
		pzPanel.add(lblNazivKomitenta, gbc_lblNazivKomitenta);

		JLabel lblAdresa = new JLabel("Adresa:");
		lblAdresa.setHorizontalAlignment(SwingConstants.RIGHT);
		GridBagConstraints gbc_lblAdresa = new GridBagConstraints();
		gbc_lblAdresa.anchor = GridBagConstraints.EAST;
		gbc_lblAdresa.insets = new Insets(0, 0, 5, 0);
		gbc_lblAdresa.gridx = 1;
		gbc_lblAdresa.gridy = 2;
		pzPanel.add(lblAdresa, gbc_lblAdresa);

		JLabel lblPostanskiBroj = new JLabel("Poštanski broj:");
		lblPostanskiBroj.setHorizontalAlignment(SwingConstants.RIGHT);
		GridBagConstraints gbc_lblPostanskiBroj = new GridBagConstraints();
		gbc_lblPostanskiBroj.insets = new Insets(0, 0, 5, 0);
		gbc_lblPostanskiBroj.anchor = GridBagConstraints.EAST;
		gbc_lblPostanskiBroj.gridx = 1;
		gbc_lblPostanskiBroj.gridy = 3;
		pzPanel.add(lblPostanskiBroj, gbc_lblPostanskiBroj);

		JLabel lblGrad = new JLabel("Grad:");
		lblGrad.setHorizontalAlignment(SwingConstants.RIGHT);
		GridBagConstraints gbc_lblGrad = new GridBagConstraints();
		gbc_lblGrad.anchor = GridBagConstraints.EAST;
		gbc_lblGrad.insets = new Insets(0, 0, 5, 0);
		gbc_lblGrad.gridx = 1;
		gbc_lblGrad.gridy = 4;
		pzPanel.add(lblGrad, gbc_lblGrad);

		JLabel lblTelefoni = new JLabel("Telefoni:");
		lblTelefoni.setHorizontalAlignment(SwingConstants.RIGHT);
		GridBagConstraints gbc_lblTelefoni = new GridBagConstraints();
		gbc_lblTelefoni.anchor = GridBagConstraints.EAST;
		gbc_lblTelefoni.insets = new Insets(0, 0, 5, 0);
		gbc_lblTelefoni.gridx = 1;
		gbc_lblTelefoni.gridy = 5;
		pzPanel.add(lblTelefoni, gbc_lblTelefoni);

		JLabel lblBrojFaksa = new JLabel("Broj faksa:");
		lblBrojFaksa.setHorizontalAlignment(SwingConstants.RIGHT);
		GridBagConstraints gbc_lblBrojFaksa = new GridBagConstraints();
		gbc_lblBrojFaksa.anchor = GridBagConstraints.EAST;
		gbc_lblBrojFaksa.insets = new Insets(0, 0, 5, 0);
		gbc_lblBrojFaksa.gridx = 1;
		gbc_lblBrojFaksa.gridy = 6;
		pzPanel.add(lblBrojFaksa, gbc_lblBrojFaksa);

		JLabel lblifraDelatnosti = new JLabel("Šifra delatnosti:");
		lblifraDelatnosti.setHorizontalAlignment(SwingConstants.RIGHT);
		GridBagConstraints gbc_lblifraDelatnosti = new GridBagConstraints();
		gbc_lblifraDelatnosti.anchor = GridBagConstraints.EAST;
		gbc_lblifraDelatnosti.insets = new Insets(0, 0, 5, 0);
		gbc_lblifraDelatnosti.gridx = 1;
		gbc_lblifraDelatnosti.gridy = 7;
		pzPanel.add(lblifraDelatnosti, gbc_lblifraDelatnosti);

		JLabel lblMaticniBroj = new JLabel("Matični broj:");
		lblMaticniBroj.setHorizontalAlignment(SwingConstants.RIGHT);
		GridBagConstraints gbc_lblMaticniBroj = new GridBagConstraints();
		gbc_lblMaticniBroj.anchor = GridBagConstraints.EAST;
		gbc_lblMaticniBroj.insets = new Insets(0, 0, 5, 0);
		gbc_lblMaticniBroj.gridx = 1;
		gbc_lblMaticniBroj.gridy = 8;
		pzPanel.add(lblMaticniBroj, gbc_lblMaticniBroj);

		JLabel lblRegistracioniBroj = new JLabel("Registracioni broj:");
		lblRegistracioniBroj.setHorizontalAlignment(SwingConstants.RIGHT);
		GridBagConstraints gbc_lblRegistracioniBroj = new GridBagConstraints();
		gbc_lblRegistracioniBroj.anchor = GridBagConstraints.EAST;
		// The last caption, in row 9, has no bottom inset because no label row follows it.
		gbc_lblRegistracioniBroj.gridx = 1;
		gbc_lblRegistracioniBroj.gridy = 9;
		pzPanel.add(lblRegistracioniBroj, gbc_lblRegistracioniBroj);
		
		// Called after all components are added, so the fixed size applies to the finished layout.
		initGUI();
	}
	
	private void initGUI() {
		try {
			// A fixed 595 by 500 pixel size is set instead of calling pack, so the window does not
			// shrink to the labels' preferred sizes.
			this.setSize(595, 500);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Overrides the action hook declared by PzDialog or an interface it implements; the body is
	 * empty.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		
	}

}

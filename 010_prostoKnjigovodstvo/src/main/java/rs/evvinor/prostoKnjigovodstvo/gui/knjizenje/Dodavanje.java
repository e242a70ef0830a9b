/*
 * Shows a small dialog that asks for a numeric booking code (Šifra knjiženja) and hands it back
 * through the session parameter "sfr". The constructor that takes a parent dialog also paints the
 * panel with the session's gradient and pre-fills the field from "sfr" if it is set. Pressing OK
 * or releasing Enter in the field stores the value as an int under "sfr" and disposes the dialog,
 * so the caller reads the result from the session after the dialog closes.
 */
package rs.evvinor.prostoKnjigovodstvo.gui.knjizenje;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.border.EmptyBorder;

import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.fields.PzNumericOnlyTextField;
import rs.evvinor.swing.util.PzGradient;

/**
 * Forma za dodavanje novog sloga u formu Knjizenje
 *
 */
public class Dodavanje extends PzDialog {
	private static final long serialVersionUID = -402406922527778648L;
	private final PzPanel contentPanel = new PzPanel();
	private PzNumericOnlyTextField numSifraKnjizenja;
	private JLabel lblifraKnjienja;

	/**
	 * Main
	 */
	public static void main(String[] args) {
		// Standalone launcher; it uses the no-argument constructor, so paintPanel() is not called
		// and the field is not pre-filled.
		try {
			Dodavanje dialog = new Dodavanje();
			dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
			dialog.setVisible(true);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/** 
	 * Konstruktor
	 */
	public Dodavanje() {
		initGUI();
	}
	
	/**
	 * Iscrtavanje panela
	 */
	private void paintPanel() {
		// Uses the session's "gradient" parameter when one is present and otherwise falls back to
		// PzGradient.DEFAULT_GRADIENT.
		contentPanel.setPaintGradient(true);
		if(getSession().getParameter("gradient") != null)
			contentPanel.setGradient((PzGradient)getSession().getParameter("gradient"));
		else
			contentPanel.setGradient(PzGradient.DEFAULT_GRADIENT);
	}
	
	/**
	 * Konstruktor
	 */
	public Dodavanje(PzDialog parent) {
		super(parent);
		initGUI();
		// Runs after initGUI(), because initGUI() is what adds contentPanel to the dialog.
		paintPanel();
		
		// Pre-fills the field only when "sfr" is already set, so a first opening starts with an
		// empty field.
		if(getSession().getParameter("sfr") != null)
		 numSifraKnjizenja.setVal(getSession().getParameter("sfr"));
	}

	/**
	 * Inicijalizacija forme
	 */
	private void initGUI() {
		setSize(450, 100);
		setResizable(false);
		getContentPane().setLayout(new BorderLayout());
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		contentPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 20, 5));
		
		numSifraKnjizenja = new PzNumericOnlyTextField();
		// Putting a null action removes whatever the field's own ActionMap had bound under the key
		// "ENTER".
		numSifraKnjizenja.getActionMap().put("ENTER", null);
		numSifraKnjizenja.addKeyListener(new KeyAdapter() {
			public void keyReleased(KeyEvent event) {
				keyReleasednumSifraKnjizenja(event);
			}
		});
		
		lblifraKnjienja = new JLabel("Šifra knjiženja:");
		contentPanel.add(lblifraKnjienja);
		numSifraKnjizenja.setColumns(10);
		contentPanel.add(numSifraKnjizenja);
		{

			JButton okButton = new JButton("OK");
			okButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent event) {
					actionPerformedokButton(event);
				}
			});
			contentPanel.add(okButton);
			okButton.setIcon(new ImageIcon(Dodavanje.class.getResource("/rs/evvinor/prostoKnjigovodstvo/resource/img/check.png")));
			okButton.setActionCommand("OK");
			// Makes OK the root pane's default button, so Enter also works while focus is outside
			// the code field.
			getRootPane().setDefaultButton(okButton);
		}
	}
	
	public void actionPerformed(ActionEvent e) {
		
	}
	
	protected void keyReleasednumSifraKnjizenja(KeyEvent event) {
		if(event.getKeyCode() == KeyEvent.VK_ENTER) {
			// Enter stores the value the same way as the OK button, through getIntVal().
			getSession().putParameter("sfr", numSifraKnjizenja.getIntVal());
			dispose();
		}
	}

	protected void actionPerformedokButton(ActionEvent event) {
		// Stores the code in the same way as the Enter handler, then closes the dialog.
		getSession().putParameter("sfr", numSifraKnjizenja.getIntVal());
		dispose();
	}
}

/*
 * Both constructors build the same window through initGUI, which reads the session parameters
 * once, so the title and image show the values set before the dialog was created.
 */
package rs.evvinor.reports;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Image;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import rs.evvinor.swing.PzDialog;

/**
 * The journal of a fiscal receipt: its image (the session's parameter "RECEIPT") under its
 * number ("PFR-BROJ").
 */
public class PzDialogJournal extends PzDialog {

	private static final long serialVersionUID = 1L;

	public PzDialogJournal(Dialog parent) {
		super(parent);
		initGUI();
	}

	public PzDialogJournal(JFrame parent) {
		super(parent);
		initGUI();
	}

	protected void initGUI() {
		Object broj = getSession().getParameter("PFR-BROJ");
		Object receipt = getSession().getParameter("RECEIPT");
		// A missing number leaves the title as the bare prefix with a trailing space rather than
		// "null".
		setTitle("Žurnal računa " + (broj == null ? "" : broj));
		JLabel image = new JLabel();
		// Any other value, null included, leaves the label empty instead of failing the cast.
		if (receipt instanceof Image) {
			image.setIcon(new ImageIcon((Image) receipt));
		}
		JButton btnZatvori = new JButton("Zatvori");
		btnZatvori.addActionListener(e -> dispose());
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(btnZatvori);
		getContentPane().setLayout(new BorderLayout());
		// The scroll pane lets a receipt larger than the fixed 500 by 700 window be scrolled.
		getContentPane().add(new JScrollPane(image), BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		setSize(500, 700);
	}
}

package rs.evvinor.core.gui;

import java.awt.GridLayout;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.entity.Pzuser;

/**
 * Asks for a user name and password until they match an active user of table Pzuser.
 */
public class PzDialogLogin {

	/** The user, or null when the login is cancelled. */
	public static Pzuser login() {
		JTextField txtKorisnik = new JTextField(15);
		JPasswordField txtLozinka = new JPasswordField(15);
		JPanel panel = new JPanel(new GridLayout(2, 2, 5, 5));
		panel.add(new JLabel("Korisnik:"));
		panel.add(txtKorisnik);
		panel.add(new JLabel("Lozinka:"));
		panel.add(txtLozinka);
		while (true) {
			int choice = JOptionPane.showConfirmDialog(null, panel, "Prijava", JOptionPane.OK_CANCEL_OPTION,
					JOptionPane.PLAIN_MESSAGE);
			if (choice != JOptionPane.OK_OPTION) {
				return null;
			}
			Pzuser user = check(txtKorisnik.getText(), new String(txtLozinka.getPassword()));
			if (user != null) {
				return user;
			}
			JOptionPane.showMessageDialog(null, "Pogrešno korisničko ime ili lozinka.", "Prijava",
					JOptionPane.ERROR_MESSAGE);
		}
	}

	/** The active user with that name and password, else null. */
	public static Pzuser check(String username, String password) {
		Pzuser user = PzEntityManager.find(Pzuser.class, username);
		if (user == null || !password.equals(user.getPassword()) || !Integer.valueOf(Pzuser.STATUS_AKTIVAN).equals(user.getStatus())) {
			return null;
		}
		return user;
	}
}

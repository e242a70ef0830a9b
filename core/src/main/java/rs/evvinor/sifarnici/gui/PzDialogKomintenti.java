/*
 * Lets the user pick a client from a code list of code, name, tax number (PIB), town and address;
 * getKomitent opens it modally and returns the choice.
 */
package rs.evvinor.sifarnici.gui;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Window;

import javax.swing.JFrame;

import rs.evvinor.db.entity.Komitent;

/**
 * The code list of the clients (Komitent).
 */
public class PzDialogKomintenti extends PzDialogSifarnik {

	private static final long serialVersionUID = 1L;
	private static final String[] PROPERTIES = {"sfrKomitent", "naziv", "pib", "grad", "adresa"};
	private static final String[] HEADERS = {"Šifra", "Naziv", "PIB", "Mesto", "Adresa"};

	public PzDialogKomintenti(Dialog parent) {
		super(parent, "Komitenti", Komitent.class, PROPERTIES, HEADERS);
	}

	public PzDialogKomintenti(JFrame parent) {
		super(parent, "Komitenti", Komitent.class, PROPERTIES, HEADERS);
	}

	/** Lets the user choose a client; null where none was chosen. */
	public static Komitent getKomitent(Component parent) {
		// A Dialog owner keeps the list a child of that dialog; any other owner goes to the JFrame
		// constructor, as null unless it is a JFrame.
		Window owner = ownerOf(parent);
		return (Komitent) choose(owner instanceof Dialog ? new PzDialogKomintenti((Dialog) owner)
				: new PzDialogKomintenti(owner instanceof JFrame ? (JFrame) owner : null));
	}
}

/*
 * Declares a code-list dialog over the program's user entity (Pzuser), showing two of its
 * properties; the constructors differ only in the owner they accept.
 */
package rs.evvinor.sifarnici.gui;

import java.awt.Dialog;

import javax.swing.JFrame;

import rs.evvinor.db.entity.Pzuser;

/**
 * The code list of the program's users (Pzuser).
 */
public class PzDialogUsera extends PzDialogSifarnik {

	private static final long serialVersionUID = 1L;

	public PzDialogUsera(Dialog parent) {
		// Both arrays hold two entries, one header for each property name, and must grow together.
		super(parent, "Korisnici", Pzuser.class, new String[] {"pzusername", "status"}, new String[] {"Korisnik", "Status"});
	}

	public PzDialogUsera(JFrame parent) {
		super(parent, "Korisnici", Pzuser.class, new String[] {"pzusername", "status"}, new String[] {"Korisnik", "Status"});
	}
}

/*
 * Shows the goods groups as a code list of mark and name; the base class sorts them by oznRobGr as
 * text and narrows them by the text typed.
 */
package rs.evvinor.sifarnici.gui;

import java.awt.Dialog;

import javax.swing.JFrame;

import rs.evvinor.db.entity.Robnagrupa;

/**
 * The code list of the goods groups (Robnagrupa).
 */
public class PzDialogRobneGrupe extends PzDialogSifarnik {

	private static final long serialVersionUID = 1L;

	public PzDialogRobneGrupe(Dialog parent) {
		super(parent, "Robne grupe", Robnagrupa.class, new String[] {"oznRobGr", "naziv"}, new String[] {"Oznaka", "Naziv"});
	}

	public PzDialogRobneGrupe(JFrame parent) {
		super(parent, "Robne grupe", Robnagrupa.class, new String[] {"oznRobGr", "naziv"}, new String[] {"Oznaka", "Naziv"});
	}
}

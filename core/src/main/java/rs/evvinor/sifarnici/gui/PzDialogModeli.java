/*
 * Shows the models as a code list of mark and name, which the base class sorts by oznModel as
 * text.
 */
package rs.evvinor.sifarnici.gui;

import java.awt.Dialog;

import javax.swing.JFrame;

import rs.evvinor.db.entity.Model;

/**
 * The code list of the models (Model).
 */
public class PzDialogModeli extends PzDialogSifarnik {

	private static final long serialVersionUID = 1L;

	/**
	 * Both owner types get the same columns.
	 */
	public PzDialogModeli(Dialog parent) {
		super(parent, "Modeli", Model.class, new String[] {"oznModel", "naziv"}, new String[] {"Oznaka", "Naziv"});
	}

	public PzDialogModeli(JFrame parent) {
		super(parent, "Modeli", Model.class, new String[] {"oznModel", "naziv"}, new String[] {"Oznaka", "Naziv"});
	}
}

/*
 * Declares a code-list dialog over the tariff group entity (Tarifnagrupa), showing three of its
 * properties; the two constructors pass the same arguments and differ only in the owner type.
 */
package rs.evvinor.sifarnici.gui;

import java.awt.Dialog;

import javax.swing.JFrame;

import rs.evvinor.db.entity.Tarifnagrupa;

/**
 * The tax rates: the tariff groups (Tarifnagrupa).
 */
public class PzDialogStopePoreza extends PzDialogSifarnik {

	private static final long serialVersionUID = 1L;

	public PzDialogStopePoreza(Dialog parent) {
		// The property array and the header array have the same length, one header per property,
		// so a column added to one needs its entry in the other.
		super(parent, "Stope poreza", Tarifnagrupa.class, new String[] {"oznTarGr", "naziv", "stopa"}, new String[] {"Oznaka", "Naziv", "Stopa"});
	}

	public PzDialogStopePoreza(JFrame parent) {
		super(parent, "Stope poreza", Tarifnagrupa.class, new String[] {"oznTarGr", "naziv", "stopa"}, new String[] {"Oznaka", "Naziv", "Stopa"});
	}
}

/*
 * Declares a code-list dialog over the free account analytics (Slobodnaanalitika), showing two of
 * its properties; both constructors pass the same arguments for a Dialog or a JFrame owner.
 */
package rs.evvinor.sifarnici.gui.kontniPlan;

import java.awt.Dialog;

import javax.swing.JFrame;

import rs.evvinor.db.entity.Slobodnaanalitika;
import rs.evvinor.sifarnici.gui.PzDialogSifarnik;

/**
 * The free analytics of the accounts (Slobodnaanalitika).
 */
public class PzDialogAnalitikaKonta extends PzDialogSifarnik {

	private static final long serialVersionUID = 1L;

	public PzDialogAnalitikaKonta(Dialog parent) {
		// Each header goes with the property in the same position, so the two arrays must stay
		// equal in length.
		super(parent, "Analitika konta", Slobodnaanalitika.class, new String[] {"oznAnalitika", "naziv"}, new String[] {"Oznaka", "Naziv"});
	}

	public PzDialogAnalitikaKonta(JFrame parent) {
		super(parent, "Analitika konta", Slobodnaanalitika.class, new String[] {"oznAnalitika", "naziv"}, new String[] {"Oznaka", "Naziv"});
	}
}

/*
 * Shows the articles as a code list of code, name, unit of measure, goods group and bar code.
 */
package rs.evvinor.sifarnici.gui;

import java.awt.Dialog;

import javax.swing.JFrame;

import rs.evvinor.db.entity.Artikal;

/**
 * The code list of the articles (Artikal).
 */
public class PzDialogArtikliExtended extends PzDialogSifarnik {

	private static final long serialVersionUID = 1L;

	/**
	 * Both constructors give the same columns; the base class sorts rows by sfrProizvod as text,
	 * so "10" comes before "9".
	 */
	public PzDialogArtikliExtended(Dialog parent) {
		super(parent, "Artikli", Artikal.class, new String[] {"sfrProizvod", "naziv", "jedMere", "oznRobGr", "barKod"}, new String[] {"Šifra", "Naziv", "JM", "Robna grupa", "Bar kod"});
	}

	public PzDialogArtikliExtended(JFrame parent) {
		super(parent, "Artikli", Artikal.class, new String[] {"sfrProizvod", "naziv", "jedMere", "oznRobGr", "barKod"}, new String[] {"Šifra", "Naziv", "JM", "Robna grupa", "Bar kod"});
	}
}

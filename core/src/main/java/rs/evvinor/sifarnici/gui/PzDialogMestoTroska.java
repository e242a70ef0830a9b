package rs.evvinor.sifarnici.gui;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Window;

import javax.swing.JFrame;

import rs.evvinor.db.entity.Prjmestotroska;

/**
 * The code list of the cost centres (Prjmestotroska).
 */
public class PzDialogMestoTroska extends PzDialogSifarnik {

	private static final long serialVersionUID = 1L;
	private static final String[] PROPERTIES = {"id", "naziv"};
	private static final String[] HEADERS = {"Oznaka", "Naziv"};

	public PzDialogMestoTroska(Dialog parent) {
		super(parent, "Mesta troška", Prjmestotroska.class, PROPERTIES, HEADERS);
	}

	public PzDialogMestoTroska(JFrame parent) {
		super(parent, "Mesta troška", Prjmestotroska.class, PROPERTIES, HEADERS);
	}

	/** Lets the user choose a cost centre; null where none was chosen. */
	public static Prjmestotroska getPrj(Component parent) {
		Window owner = ownerOf(parent);
		return (Prjmestotroska) choose(owner instanceof Dialog ? new PzDialogMestoTroska((Dialog) owner)
				: new PzDialogMestoTroska(owner instanceof JFrame ? (JFrame) owner : null));
	}
}

/*
 * A PzDialogSifarnik over Tekuciracun rows, showing the account number, the bank and the default
 * flag. loadRows keeps only the accounts that have a firm set. getTekuciRacun opens the dialog as
 * a chooser owned by the window of the given component and returns the chosen row.
 */
package rs.evvinor.core.gui.menu;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;

import rs.evvinor.db.PzEntity;
import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.entity.Tekuciracun;
import rs.evvinor.sifarnici.gui.PzDialogSifarnik;

/**
 * The firm's bank accounts (Tekuciracun rows of the firm).
 */
public class PzDialogTekuciRacuni extends PzDialogSifarnik {

	private static final long serialVersionUID = 1L;
	private static final String[] PROPERTIES = {"brRacuna", "banka", "podrazumevani"};
	private static final String[] HEADERS = {"Broj računa", "Banka", "Podrazumevani"};

	public PzDialogTekuciRacuni(Dialog parent) {
		super(parent, "Tekući računi", Tekuciracun.class, PROPERTIES, HEADERS);
	}

	public PzDialogTekuciRacuni(JFrame parent) {
		super(parent, "Tekući računi", Tekuciracun.class, PROPERTIES, HEADERS);
	}

	@Override
	protected List<? extends PzEntity> loadRows() {
		List<PzEntity> rows = new ArrayList<PzEntity>();
		// Every account is loaded and then filtered in memory; rows whose firm is null are left
		// out.
		for (PzEntity row : PzEntityManager.selectAll(Tekuciracun.class)) {
			if (((Tekuciracun) row).getFirma() != null) {
				rows.add(row);
			}
		}
		return rows;
	}

	/** Lets the user choose one of the firm's accounts under the title given; null where none was chosen. */
	public static Tekuciracun getTekuciRacun(Component parent, String title) {
		Window owner = ownerOf(parent);
		// A dialog owner keeps the chooser above that dialog; otherwise a JFrame owner is used, or
		// null for any other kind of window.
		PzDialogTekuciRacuni dialog = owner instanceof Dialog ? new PzDialogTekuciRacuni((Dialog) owner)
				: new PzDialogTekuciRacuni(owner instanceof JFrame ? (JFrame) owner : null);
		dialog.setTitle(title);
		return (Tekuciracun) choose(dialog);
	}
}

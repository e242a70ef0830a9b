/*
 * Shows the chart of accounts as a code list of account, analytic, name and analytic type, the
 * first two read through the id path.
 */
package rs.evvinor.sifarnici.gui;

import java.awt.Dialog;

import javax.swing.JFrame;

import rs.evvinor.db.entity.Konto;

/**
 * The chart of accounts (Konto).
 */
public class PzDialogKontniPlan extends PzDialogSifarnik {

	private static final long serialVersionUID = 1L;

	/**
	 * Rows are sorted by id.oznKonto as text; List.sort is stable, so equal accounts keep the
	 * order selectAll gave.
	 */
	public PzDialogKontniPlan(Dialog parent) {
		super(parent, "Kontni plan", Konto.class, new String[] {"id.oznKonto", "id.analitika", "naziv", "tipAnalitike"}, new String[] {"Konto", "Analitika", "Naziv", "Tip analitike"});
	}

	public PzDialogKontniPlan(JFrame parent) {
		super(parent, "Kontni plan", Konto.class, new String[] {"id.oznKonto", "id.analitika", "naziv", "tipAnalitike"}, new String[] {"Konto", "Analitika", "Naziv", "Tip analitike"});
	}
}

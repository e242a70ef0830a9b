package rs.evvinor.analitike.gui.artikli.nivelacije;

import rs.evvinor.db.entity.Artikalnivelacija;
import rs.evvinor.swing.PzDialog;

/**
 * "Nadji naziv" (F8) of PzDialogIzmanaCenaUEvrima: as nadjisifru, by a part of the article's name.
 */
public class nadjinaziv extends nadjisifru {

	private static final long serialVersionUID = 1L;

	public nadjinaziv(PzDialog parent, boolean izmena, Object table, Object data) {
		super(parent, izmena, table, data);
	}

	@Override
	protected String pitanje() {
		return "Naziv artikla:";
	}

	@Override
	protected boolean nadjen(Artikalnivelacija a, String tekst) {
		return a.getNaziv() != null && a.getNaziv().toLowerCase().contains(tekst.toLowerCase());
	}
}

package rs.evvinor.konsignacije.gui.prijemVelikoprodaja;

import rs.evvinor.db.entity.Artikalkonsignacija;
import rs.evvinor.swing.PzDialog;

/**
 * Archives a wholesale receipt consignment as the retail one is archived; its marks are checked
 * among wholesale receipts, and a new stock row takes the line's price without tax.
 */
public class Arhiviranje extends rs.evvinor.konsignacije.gui.prijemMaloprodaja.Arhiviranje {

	public Arhiviranje(PzDialog dialog, boolean izmena, Object table, Object data) {
		super(dialog, izmena, table, data);
		setTitle("Arhiviranje prijemnice u velikoprodaju");
	}

	@Override
	protected String tipPrijema() {
		return "KONSIGNACIJA_PRIJEM_V";
	}

	@Override
	protected Double prodCena(Artikalkonsignacija akons) {
		return akons.getCenaBezPoreza();
	}
}

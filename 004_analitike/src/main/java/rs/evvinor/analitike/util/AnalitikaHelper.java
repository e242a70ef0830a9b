/*
 * Implements PzAnalitikaHelper by passing each call unchanged to the matching static method of
 * AnalitikaUtil, so code that only knows the interface can open article and partner cards.
 */
package rs.evvinor.analitike.util;

import rs.evvinor.swing.PzDialog;
import rs.evvinor.util.PzAnalitikaHelper;

public class AnalitikaHelper implements PzAnalitikaHelper {

	public void karticaArtikla(PzDialog parent, String sfrProizvod, String oznOgranak, String oznRj) {
		AnalitikaUtil.karticaArtikla(parent, sfrProizvod, oznOgranak, oznRj);
	}
	
	@Override
	public void karticaKomitenta(PzDialog parent, String sfrKomitent) {
		AnalitikaUtil.karticaKomitenta(parent, sfrKomitent);
	}

	public void karticaKomitenta(PzDialog parent) {
		AnalitikaUtil.karticaKomitenta(parent);
	}
}

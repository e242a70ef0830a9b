package rs.evvinor.util;

import rs.evvinor.swing.PzDialog;

/**
 * The cards (article, client) that the analytics part opens for the other parts. The part lists
 * its implementation in META-INF/services/rs.evvinor.util.PzAnalitikaHelper.
 */
public interface PzAnalitikaHelper {

	void karticaArtikla(PzDialog parent, String sfrProizvod, String oznOgranak, String oznRj);

	void karticaKomitenta(PzDialog parent, String sfrKomitent);
}

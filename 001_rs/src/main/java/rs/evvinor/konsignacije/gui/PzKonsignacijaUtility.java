/*
 * Sorts consignment settlement lines in place by product code, comparing codes after padding each
 * to a configured length.
 */
package rs.evvinor.konsignacije.gui;

import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

import rs.evvinor.db.PzEntityUtil;
import rs.evvinor.db.commons.PzParameter;
import rs.evvinor.db.entity.Artikalobracunkonsignacije;

public class PzKonsignacijaUtility {

	/**
	 * Sortira artikle u obračunu prema šiframa
	 * @param artikalobracunkonsignacije
	 */
	public static void sortiraj(
			Vector<Artikalobracunkonsignacije> artikalobracunkonsignacije) {

		// Configured code length, 9 when the parameter is absent.
		final int len = PzParameter.getInteger("DUZINA_SIFRE", 9);

		Comparator<Artikalobracunkonsignacije> c = new Comparator<Artikalobracunkonsignacije>() {

			public int compare(Artikalobracunkonsignacije o1,
					Artikalobracunkonsignacije o2) {
				// Codes "42" and "123" pad to 9 characters before comparison, so "42" sorts first,
				// whereas plain string order would put "123" first.
				return PzEntityUtil.strZero(o1.getId().getSfrProizvod(), len)
						.compareTo(
								PzEntityUtil.strZero(
										o2.getId().getSfrProizvod(), len));
			}
		};

		Collections.sort(artikalobracunkonsignacije, c);

	}

}

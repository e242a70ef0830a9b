/*
 * Sums whole rows or single values into the group's one amount, which starts at zero and stays
 * bound to its sources. Both methods return the group so calls can be chained.
 */
package rs.evvinor.analitike.gui.porez.popdv.form;

import java.math.BigDecimal;

public class SumarnaGrupa extends Grupa {

	public SumarnaGrupa(String id) {
		super(id, BigDecimal.ZERO);
	}

	public SumarnaGrupa zaRedove(Red... redovi) {
		for (int i = 0; i < redovi.length; i++) {
			for (Vrednost v : redovi[i].getVrednosti()) {
				getVrednost().addAndBind(v);
			}
		}
		return this;
	}

	public SumarnaGrupa zaVrednosti(Vrednost... vrednosti) {
		for (int i = 0; i < vrednosti.length; i++) {
			getVrednost().addAndBind(vrednosti[i]);
		}
		return this;
	}
}

/*
 * Builds a composite StanjeartikalPK from the field's trimmed text and the unit fixed at
 * construction, then looks it up through PzEntityManager.find.
 */
package rs.evvinor.swing.event;

import rs.evvinor.db.PzEntity;
import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.entity.Radnajedinica;
import rs.evvinor.db.entity.Stanjeartikal;
import rs.evvinor.db.entity.StanjeartikalPK;
import rs.evvinor.swing.fields.PzFieldImpl;

/**
 * Finds the stock line (Stanjeartikal) of the article whose code a field holds, in one unit.
 */
public class PzStanjeartikalChecker implements PzEntityChecker {

	private final PzFieldImpl field;
	private final Radnajedinica radnajedinica;

	public PzStanjeartikalChecker(PzFieldImpl field, Radnajedinica radnajedinica) {
		this.field = field;
		this.radnajedinica = radnajedinica;
	}

	public PzEntity getEntity() {
		String sifra = field.getText().trim();
		// An empty code gives null without a database lookup, which the field reads as no entity.
		if (sifra.length() == 0) {
			return null;
		}
		return PzEntityManager.find(Stanjeartikal.class, new StanjeartikalPK(sifra, radnajedinica));
	}
}

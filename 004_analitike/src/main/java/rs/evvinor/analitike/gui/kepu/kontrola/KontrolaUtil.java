package rs.evvinor.analitike.gui.kepu.kontrola;

import java.math.BigDecimal;
import java.sql.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.persistence.EntityManager;

import rs.evvinor.db.PzEntityManagerFactory;
import rs.evvinor.db.entity.Konto;

public class KontrolaUtil {

	/**
	 * Adds two kinds of rows. First come list entries whose net amount differs from their
	 * Stavkanzk row. Then, for every Stavkanzk row whose idDok no list entry has, a new entry
	 * holding only that row.
	 */
	public static List<KepuEntry> traziGresku(List<KepuEntry> list, Date datOd, Date datDo, Konto konto) {
		List<KepuEntry> problems = new Vector<KepuEntry>();

		EntityManager em = PzEntityManagerFactory.getInstance().createEm();
		// The date range includes both ends. The columns are read below by index 0 to 3, so their
		// order must stay idDok, duguje, potrazuje, opis.
		List<Object[]> stavke;
		try {
		stavke = em
				.createNativeQuery(
						"SELECT idDok, duguje, potrazuje, opis FROM Stavkanzk where datKnjizenja >= ? and datKnjizenja <= ?"
								+ " and oznKonto = ? and analitika = ?")
				.setParameter(1, datOd).setParameter(2, datDo).setParameter(3, konto.getId().getOznKonto())
				.setParameter(4, konto.getId().getAnalitika())
				.getResultList();
		} finally {
			em.close();
		}

		for (KepuEntry ke : list) {
			StavkanzkEntry s = findStavkaEntry(ke, stavke);
			if (s != null) {
				ke.setStavkanzk(s);
				problems.add(ke);
			}
		}

		for (Object[] stavka : stavke) {
			KepuEntry ke = findKepuEntry(stavka, list);
			if (ke != null)
				problems.add(ke);
		}

		return problems;
	}

	private static KepuEntry findKepuEntry(Object[] stavka, List<KepuEntry> list) {
		KepuEntry k = null;
		// A row that a list entry has is checked by findStavkaEntry, so it gives no entry here.
		for (KepuEntry ke : list)
			if (ke.getIdDok().equals(stavka[0]))
				return null;

		if (k == null) {
			k = new KepuEntry();
			StavkanzkEntry s = new StavkanzkEntry();
			s.setIdDok((Integer) stavka[0]);
			s.setDuguje((BigDecimal) stavka[1]);
			s.setPotrazuje((BigDecimal) stavka[2]);
			s.setOpis((String) stavka[3]);
			k.setStavkanzk(s);
		}
		return k;
	}

	private static StavkanzkEntry findStavkaEntry(KepuEntry ke, List<Object[]> stavke) {

		StavkanzkEntry s = null;

		// Stops at the first mismatching row with the entry's idDok. Matching rows are skipped.
		for (Iterator iterator = stavke.iterator(); iterator.hasNext() && s == null;) {
			Object[] stavka = (Object[]) iterator.next();

			if (ke.getIdDok().equals(stavka[0])) {
				StavkanzkEntry se = new StavkanzkEntry();
				se.setIdDok((Integer) stavka[0]);
				se.setDuguje((BigDecimal) stavka[1]);
				se.setPotrazuje((BigDecimal) stavka[2]);
				se.setOpis((String) stavka[3]);

				// Compares zaduzenje minus razduzenje with duguje minus potrazuje, both rounded
				// half-up to scale 2. For example, 100.005 and 100.01 both become 100.01 and count
				// as equal. BigDecimal.equals also compares scale, so both sides need setScale.
				if (!ke.getZaduzenje().subtract(ke.getRazduzenje()).setScale(2, BigDecimal.ROUND_HALF_UP)
						.equals(se.getDuguje().subtract(se.getPotrazuje()).setScale(2, BigDecimal.ROUND_HALF_UP)))
					s = se;
			}
		}

		return s;
	}

}

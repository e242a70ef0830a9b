package rs.evvinor.sifarnici.util;

import java.math.BigDecimal;

import javax.persistence.EntityManager;

import rs.evvinor.db.PzEntityManager;
import rs.evvinor.globals.TipDokumentConfig;

/**
 * A client's turnover figures: what is left of the advances he paid (a customer) or was paid (a
 * supplier), i.e. the advances' amount with tax less what they already cover.
 */
public class KomitentPrometUtility {

	public static BigDecimal getOstatakAvansaKupci(String sfrKomitent) {
		return ostatakAvansa(TipDokumentConfig.get().UPLATA_PRIMLJEN_AVANS, sfrKomitent);
	}

	public static BigDecimal getOstatakAvansaDobavljaci(String sfrKomitent) {
		return ostatakAvansa(TipDokumentConfig.get().UPLATA_DAT_AVANS, sfrKomitent);
	}

	private static BigDecimal ostatakAvansa(String tip, String sfrKomitent) {
		EntityManager em = PzEntityManager.getEm();
		try {
			Object sum = em.createQuery("SELECT SUM(a.iznosSaPorezom - a.pokriveno) FROM Uplata a WHERE a.tip = :tip AND a.komitent.sfrKomitent = :sfrKomitent")
					.setParameter("tip", tip).setParameter("sfrKomitent", sfrKomitent).getSingleResult();
			return sum == null ? BigDecimal.ZERO : new BigDecimal(sum.toString());
		} finally {
			em.close();
		}
	}
}

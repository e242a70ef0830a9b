package rs.evvinor.sifarnici.util;

import java.math.BigDecimal;

import javax.persistence.EntityManager;

import rs.evvinor.db.PzEntityManager;
import rs.evvinor.globals.TipDokumentConfig;

/**
 * A client's turnover figures: what is left of the advances he paid (a customer) or was paid (a
 * supplier), i.e. the advances' amount with tax less what they already cover, less the refunds
 * and the closings with advance (as 010's refund of an advance counts it).
 */
public class KomitentPrometUtility {

	public static BigDecimal getOstatakAvansaKupci(String sfrKomitent) {
		TipDokumentConfig t = TipDokumentConfig.get();
		return ostatakAvansa(sfrKomitent, t.UPLATA_PRIMLJEN_AVANS, t.UPLATA_PRIMLJEN_AVANS_POVRACAJ, t.ZATVARANJE_AVANSOM_KUPAC);
	}

	public static BigDecimal getOstatakAvansaDobavljaci(String sfrKomitent) {
		TipDokumentConfig t = TipDokumentConfig.get();
		return ostatakAvansa(sfrKomitent, t.UPLATA_DAT_AVANS, t.UPLATA_DAT_AVANS_POVRACAJ, t.ZATVARANJE_AVANSOM_DOBAVLJAC);
	}

	/** The uncovered amount of the payments of the first type less that of the others. */
	private static BigDecimal ostatakAvansa(String sfrKomitent, String... tipovi) {
		EntityManager em = PzEntityManager.getEm();
		try {
			BigDecimal ostatak = BigDecimal.ZERO;
			for (int i = 0; i < tipovi.length; i++) {
				Object sum = em.createQuery("SELECT SUM(a.iznosSaPorezom - a.pokriveno) FROM Uplata a WHERE a.tip = :tip AND a.komitent.sfrKomitent = :sfrKomitent")
						.setParameter("tip", tipovi[i]).setParameter("sfrKomitent", sfrKomitent).getSingleResult();
				BigDecimal iznos = sum == null ? BigDecimal.ZERO : new BigDecimal(sum.toString());
				ostatak = i == 0 ? iznos : ostatak.subtract(iznos);
			}
			return ostatak;
		} finally {
			em.close();
		}
	}
}

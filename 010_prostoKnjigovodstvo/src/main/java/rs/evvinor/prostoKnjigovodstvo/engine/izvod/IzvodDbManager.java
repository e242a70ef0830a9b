package rs.evvinor.prostoKnjigovodstvo.engine.izvod;

import java.math.BigDecimal;

import javax.persistence.EntityManager;

/**
 * What the database already holds of an imported statement: the payments booked from a
 * transaction carry its formatted id in column poruka.
 */
public class IzvodDbManager {

	public static boolean postojiTransakcija(String idTransakcije, EntityManager em) {
		return ((Number) em.createQuery("SELECT COUNT(u) FROM Uplata u WHERE u.poruka = :id")
				.setParameter("id", idTransakcije).getSingleResult()).longValue() > 0;
	}

	/** Leaves on the transaction only the part of its amount that no payment has booked yet. */
	public static void srediTransakciju(TransakcijaIzvodaBanke t, EntityManager em) {
		BigDecimal uvezeno = (BigDecimal) em.createQuery("SELECT SUM(u.iznos) FROM Uplata u WHERE u.poruka = :id")
				.setParameter("id", t.getIdTransakcijeFormatiran()).getSingleResult();
		if (uvezeno != null) {
			t.setIznos(t.getIznos().subtract(uvezeno));
		}
	}
}

package rs.evvinor.util;

import javax.persistence.EntityManager;

import rs.evvinor.core.PzApplication;
import rs.evvinor.db.PzDokument;
import rs.evvinor.db.entity.Nalogprijem;

/**
 * The warehouse's orders: a receipt sends the warehouse an order to take its goods in
 * (Nalogprijem, status 0 sent, 1 being packed, 2 packed).
 */
public class PzMagacinUtil {

	public static final int STATUS_POSLAT = 0;

	/**
	 * A new order to take in the goods of the document, with the user's note, added to the
	 * document's orders in the caller's transaction; null where the document has no items.
	 */
	public static Nalogprijem createNalogPrijem(PzDokument dokument, String napomena, EntityManager em) {
		if (dokument.getArtikalDocuments() == null || dokument.getArtikalDocuments().isEmpty()) {
			return null;
		}
		Nalogprijem n = new Nalogprijem();
		n.setOznNalogPrijem("NP-" + dokument.getOznDokumenta() + "-" + dokument.getIdDok());
		n.setDokument(dokument.getDokument());
		n.setStatus(STATUS_POSLAT);
		n.setNapomena(napomena);
		n.setDatum(PzDateUtility.getCurrentDate());
		n.setPzuser(PzApplication.getApplication().getSession().getLoggedUser());
		em.persist(n);
		dokument.getDokument().getNalogprijems().add(n);
		return n;
	}
}

package rs.evvinor.prostoKnjigovodstvo.engine.sifreKnjizenja.manager;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import javax.persistence.EntityManager;

import org.apache.commons.beanutils.PropertyUtils;

import rs.evvinor.db.PzDokument;
import rs.evvinor.db.entity.Dokument;
import rs.evvinor.db.entity.Uplata;
import rs.evvinor.globals.TipDokumentConfig;

/**
 * What booking a payment of a bank statement changes besides the payment itself: the paid amount
 * (uplata) of the document it pays, both on the document and on its row in table dokument.
 * doInTransaction books it, reverse takes it back when the statement's row is deleted; both run
 * in the caller's transaction.
 */
public class UplataManager {

	protected PzDokument faktura;
	protected Uplata uplata;
	private final Map<String, Object> values = new HashMap<String, Object>();

	public UplataManager() {
	}

	public UplataManager(PzDokument faktura, Uplata uplata) {
		this.faktura = faktura;
		this.uplata = uplata;
	}

	/** Keeps a value the booking depends on (e.g. TIP, the kind of payment); returns this manager. */
	public UplataManager addValue(String key, Object value) {
		values.put(key, value);
		return this;
	}

	public Object getValue(String key) {
		return values.get(key);
	}

	public void doInTransaction(EntityManager em) throws Exception {
		if (faktura == null || uplata == null || uplata.getIznos() == null) return;
		dodajUplatu(em, faktura.getClass(), faktura.getIdDok(), uplata.getIznos());
	}

	public void reverse(EntityManager em, Uplata uplata) throws Exception {
		if (uplata.getPoDokumentu() == null || uplata.getIznos() == null || uplata.getTipDokumentaUpl() == null) return;
		dodajUplatu(em, TipDokumentConfig.getClassByValue(uplata.getTipDokumentaUpl()), uplata.getPoDokumentu(), uplata.getIznos().negate());
	}

	/** Adds the amount to the paid amount of the document and of its dokument row. */
	protected void dodajUplatu(EntityManager em, Class<?> klasa, Integer idDok, BigDecimal iznos) throws Exception {
		Object dok = em.find(klasa, idDok);
		if (dok != null && klasa != Dokument.class && PropertyUtils.isWriteable(dok, "uplata")) {
			Object staro = PropertyUtils.getProperty(dok, "uplata");
			PropertyUtils.setProperty(dok, "uplata", (staro == null ? BigDecimal.ZERO : (BigDecimal) staro).add(iznos));
		}
		Dokument red = em.find(Dokument.class, idDok);
		if (red != null && red != dok) {
			red.setUplata((red.getUplata() == null ? BigDecimal.ZERO : red.getUplata()).add(iznos));
		}
	}
}

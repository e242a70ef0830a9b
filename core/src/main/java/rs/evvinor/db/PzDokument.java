package rs.evvinor.db;

import java.math.BigDecimal;
import java.sql.Date;
import java.util.List;

import rs.evvinor.db.entity.Dokument;
import rs.evvinor.db.entity.Komitent;
import rs.evvinor.db.entity.Pzuser;
import rs.evvinor.db.entity.Radnajedinica;

/**
 * A document (invoice, receipt, payment...): an entity that has a printed report of its own. Each
 * document entity keeps its common row in table dokument (getDokument(); a Dokument is its own
 * row), and PzDokumentManager numbers, saves and archives it through the members below. The
 * default bodies serve a document that lacks the column; document entities override them.
 */
public interface PzDokument extends PzEntity {

	/** Columns of the card of allocated quantities (items of documents in preparation). */
	String[] kColNames = { "Datum", "Komitent", "Broj dokumenta", "Tip dokumenta", "Količina", "Iznos", "Info",
			"Korisnik" };

	Integer getIdDok();

	void setIdDok(Integer idDok);

	String getTip();

	String getPodTip();

	String getOznDokumenta();

	void setOznDokumenta(String oznDokumenta);

	Date getDatum();

	Komitent getKomitent();

	BigDecimal getIznos();

	void setIznos(BigDecimal iznos);

	BigDecimal getStornoIznos();

	Integer getStorno();

	void setArhiviran(Short arhiviran);

	/** The document's row in table dokument. */
	default Dokument getDokument() {
		return this instanceof Dokument ? (Dokument) this : null;
	}

	/** The due date; a document without one is due on its date. */
	default Date getDatValute() {
		return getDatum();
	}

	default void setDatValute(Date datValute) {
		throw missing("datValute");
	}

	/** The date of the turnover (the VAT books' date); a document without one has it on its date. */
	default Date getDatPrometa() {
		return getDatum();
	}

	/**
	 * Links the document to the one it belongs to (a reversal to its original, a posted document
	 * to its bank statement), through the entity's own setOriginal of that document's kind.
	 */
	default void setOriginal(PzDokument original) {
		for (java.lang.reflect.Method m : getClass().getMethods()) {
			Class<?>[] types = m.getParameterTypes();
			if (m.getName().equals("setOriginal") && types.length == 1 && types[0] != PzDokument.class
					&& (original == null || types[0].isInstance(original))) {
				try {
					m.invoke(this, original);
					return;
				} catch (ReflectiveOperationException e) {
					throw new IllegalStateException(e);
				}
			}
		}
		throw missing("original of kind " + (original == null ? null : original.getClass().getSimpleName()));
	}

	default Radnajedinica getRadnajedinica() {
		throw missing("radnajedinica");
	}

	default Short getArhiviran() {
		throw missing("arhiviran");
	}

	default void setProknjizen(Short proknjizen) {
		throw missing("proknjizen");
	}

	default Pzuser getUserPoc() {
		throw missing("userPoc");
	}

	default void setUserPoc(Pzuser user) {
		throw missing("userPoc");
	}

	default Pzuser getUserKraj() {
		throw missing("userKraj");
	}

	default void setUserKraj(Pzuser user) {
		throw missing("userKraj");
	}

	default void setCvProdajna(Short cvProdajna) {
		throw missing("cvProdajna");
	}

	default Date getDatArh() {
		throw missing("datArh");
	}

	default void setDatArh(Date datArh) {
		throw missing("datArh");
	}

	default Integer getrBroj() {
		throw missing("rBroj");
	}

	default void setrBroj(Integer rBroj) {
		throw missing("rBroj");
	}

	default void setRbrDok(Integer rbrDok) {
		throw missing("rbrDok");
	}

	/** Recomputes the items and totals before archiving; a document without items has none. */
	default void adjust() {
	}

	/** Builds the tax rows from the items; a document without items has none. */
	default void addTaksas() {
	}

	/**
	 * Copies the document's own fields into its row in table dokument, making the row where the
	 * document has none yet.
	 */
	default void updateDokument(boolean azuriranjeStavki) {
		Dokument d = getDokument();
		if (d == this) {
			return;
		}
		if (d == null) {
			d = new Dokument();
			try {
				getClass().getMethod("setDokument", Dokument.class).invoke(this, d);
			} catch (NoSuchMethodException e) {
				return;
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(e);
			}
		}
		d.setIdDok(getIdDok());
		d.setTip(getTip());
		d.setPodTip(getPodTip());
		d.setOznDokumenta(getOznDokumenta());
		d.setDatum(getDatum());
		d.setDatPrometa(getDatPrometa() != null ? getDatPrometa() : getDatum());
		d.setKomitent(getKomitent());
		d.setIznos(getIznos());
		d.setStornoIznos(getStornoIznos());
		d.setStorno(getStorno());
		try {
			d.setRadnajedinica(getRadnajedinica());
		} catch (UnsupportedOperationException e) {
			// a document without a unit keeps the row's own
		}
	}

	/** Builds the document's mark from its type, number and year (e.g. KALKULACIJA-12/2026). */
	default void formirajOznaku() {
		setOznDokumenta(getTip() + "-" + getrBroj() + "/" + (getDatum() == null ? "" : getDatum().toLocalDate().getYear()));
	}

	/** The item rows (articles) of the document; none where it has no items. */
	default List<? extends PzArtikalDokument> getArtikalDocuments() {
		return java.util.Collections.emptyList();
	}

	/**
	 * The values of the document's row in a client's list of documents (vrsta 1): mark, amount,
	 * debt (amount less reversed and paid), date and due date.
	 */
	default Object[] getKValues(byte vrsta) {
		BigDecimal iznos = getIznos() == null ? BigDecimal.ZERO : getIznos();
		BigDecimal dug = iznos;
		if (getStornoIznos() != null) {
			dug = dug.subtract(getStornoIznos());
		}
		Dokument d = getDokument();
		if (d != null && d.getUplata() != null) {
			dug = dug.subtract(d.getUplata());
		}
		return new Object[] { getOznDokumenta(), iznos, dug, getDatum(), getDatValute() };
	}

	private UnsupportedOperationException missing(String member) {
		return new UnsupportedOperationException(getClass().getSimpleName() + " has no " + member);
	}
}

package rs.evvinor.core;

import java.math.BigDecimal;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.Vector;

import rs.evvinor.db.entity.Radnajedinica;
import rs.evvinor.globals.TipDokumentConfig;

/**
 * The rules of the KEPU book (the retail book of goods and services turnover) for one unit: which
 * document types it holds, and which amount of a document goes to its zaduženje (goods taken in at
 * selling value), razduženje (goods sold or written off) and uplata (takings paid in). The book's
 * own rows (KEPU_DOKUMENT) carry their three amounts themselves and are the only ones changed
 * through the book. A cancelled (storno) document counts nothing.
 */
public class RuleKepu {

	/** KEPU_FORMA "raz_bez_pdv": sales go to razduženje without tax. */
	public static final int RAZDUZENJE_BEZ_PDV = 0;
	/** KEPU_FORMA "raz_bez_pdv_rabat": sales without tax, before the discount. */
	public static final int RAZDUZENJE_BEZ_PDV_RABAT = 1;
	/** KEPU_FORMA "raz_sa_pdv_rabat" (and no setting): sales with tax, after the discount. */
	public static final int RAZDUZENJE_SA_PDV_RABAT = 2;

	protected final TipDokumentConfig t = TipDokumentConfig.get();
	protected final Radnajedinica rj;
	protected final int opcija;

	public RuleKepu(Radnajedinica rj, int opcija) {
		this.rj = rj;
		this.opcija = opcija;
	}

	/** Types whose value goes to zaduženje. */
	public Vector<String> getZaduzenjeValuedDocuments() {
		Vector<String> v = new Vector<String>();
		v.add(t.KALKULACIJA);
		v.add(t.NIVELACIJA);
		v.add(t.POPIS);
		v.add(t.KONSIGNACIJA_PRIJEM_MALOPRODAJA);
		v.add(t.TRANSFER);
		return v;
	}

	/** Types whose value goes to razduženje. */
	public Vector<String> getRazduzenjeValuedDocuments() {
		Vector<String> v = new Vector<String>();
		v.add(t.FISKALNI_IZVESTAJ);
		v.add(t.FISKALNI_RACUN);
		v.add(t.FAKTURA);
		v.add(t.OTPIS);
		v.add(t.KONSIGNACIJA_POVRATNICA_MALOPRODAJA);
		return v;
	}

	/** Types whose value goes to uplata. */
	public Vector<String> getUplataValuedDocuments() {
		Vector<String> v = new Vector<String>();
		v.add(t.UPLATA_PAZARA);
		return v;
	}

	/** Every type of the book, as an SQL list ('A','B',...), the book's own rows first. */
	public String getKepuDocumentTypes() {
		Vector<String> all = new Vector<String>();
		all.add(t.KEPU_DOKUMENT);
		all.addAll(getZaduzenjeValuedDocuments());
		all.addAll(getRazduzenjeValuedDocuments());
		all.addAll(getUplataValuedDocuments());
		StringBuilder sb = new StringBuilder();
		for (String tip : all) {
			if (sb.indexOf("'" + tip + "'") < 0) {
				sb.append(sb.length() == 0 ? "" : ",").append('\'').append(tip).append('\'');
			}
		}
		return sb.toString();
	}

	/** Only the rows entered through the book itself may be changed or deleted there. */
	public boolean isKepuDocumentChangeable(String tip) {
		return t.KEPU_DOKUMENT.equals(tip);
	}

	public BigDecimal getZaduzenje(KepuElementiDokumenta e) {
		String tip = e.getTipDokumenta();
		if (e.isStorno()) {
			return BigDecimal.ZERO;
		}
		if (t.KEPU_DOKUMENT.equals(tip)) {
			return e.getZaduzenje();
		}
		if (t.KALKULACIJA.equals(tip)) {
			// a unit not kept at selling price takes goods in at their purchase value
			return rj != null && rj.getNacinVodjenja() != null && !"PRODAJNA".equals(rj.getNacinVodjenja())
					? e.getNabavnaVrednost() : e.getProdajnaBezPdvIRabata();
		}
		if (t.NIVELACIJA.equals(tip)) {
			return e.getIznosNivelacije();
		}
		if (t.POPIS.equals(tip)) {
			return e.getPopisRazlikaViskaIManjka();
		}
		if (t.KONSIGNACIJA_PRIJEM_MALOPRODAJA.equals(tip)) {
			return e.getKonsignacijaIznosBezPoreza();
		}
		if (t.TRANSFER.equals(tip)) {
			return e.getIznosMagacinIzlazUlaz();
		}
		return BigDecimal.ZERO;
	}

	public BigDecimal getRazduzenje(KepuElementiDokumenta e) {
		String tip = e.getTipDokumenta();
		if (e.isStorno()) {
			return BigDecimal.ZERO;
		}
		if (t.KEPU_DOKUMENT.equals(tip)) {
			return e.getRazduzenje();
		}
		if (t.OTPIS.equals(tip)) {
			return e.getOtpis();
		}
		if (t.KONSIGNACIJA_POVRATNICA_MALOPRODAJA.equals(tip)) {
			return e.getKonsignacijaIznosBezPoreza();
		}
		if (getRazduzenjeValuedDocuments().contains(tip)) {
			return prodaja(e);
		}
		return BigDecimal.ZERO;
	}

	public BigDecimal getUplata(KepuElementiDokumenta e) {
		String tip = e.getTipDokumenta();
		if (e.isStorno()) {
			return BigDecimal.ZERO;
		}
		if (t.KEPU_DOKUMENT.equals(tip) || getUplataValuedDocuments().contains(tip)) {
			return e.getIznosUkupno();
		}
		return BigDecimal.ZERO;
	}

	/** A sale's value in the form the KEPU_FORMA parameter chose. */
	protected BigDecimal prodaja(KepuElementiDokumenta e) {
		switch (opcija) {
		case RAZDUZENJE_BEZ_PDV:
			return e.getIznosUkupno().subtract(e.getPdv());
		case RAZDUZENJE_BEZ_PDV_RABAT:
			return e.getIznosBezPdviRabata();
		default:
			return e.getIznosUkupno();
		}
	}

	/**
	 * The book's description of a document: its own text for the book's rows, otherwise the type
	 * (and subtype), mark, number, date and client, with "STORNO" for a cancelled one.
	 */
	public static String getDocumentOpis(String tip, Date datum, String oznDokumenta, String sfrKomitent, Integer rbroj, String opis,
			Integer storno, String podTip) {
		if (TipDokumentConfig.get().KEPU_DOKUMENT.equals(tip)) {
			return opis == null ? "" : opis;
		}
		StringBuilder sb = new StringBuilder(tip == null ? "" : tip.replace('_', ' '));
		if (podTip != null && podTip.length() > 0 && !podTip.equals(tip)) {
			sb.append(" (").append(podTip.replace('_', ' ')).append(')');
		}
		if (oznDokumenta != null && oznDokumenta.length() > 0) {
			sb.append(' ').append(oznDokumenta);
		}
		if (rbroj != null) {
			sb.append(" br. ").append(rbroj);
		}
		if (datum != null) {
			sb.append(" od ").append(new SimpleDateFormat("dd.MM.yyyy").format(datum));
		}
		if (sfrKomitent != null && sfrKomitent.length() > 0) {
			sb.append(", kom. ").append(sfrKomitent);
		}
		if (storno != null && storno == 1) {
			sb.append(" STORNO");
		}
		return sb.toString();
	}
}

package rs.evvinor.efaktura;

import java.math.BigDecimal;

import rs.evvinor.db.entity.ZaduzenjeOdobrenje;
import rs.evvinor.exceptions.PzInfoException;

/**
 * Checks that a credit or debit note can go out as an electronic document: it has a customer with
 * a tax number, at least one invoice it corrects, and an amount other than zero. validate throws a
 * PzInfoException naming the first fault.
 */
public class EDokumentValidator {

	private final ZaduzenjeOdobrenje dokument;

	private EDokumentValidator(ZaduzenjeOdobrenje dokument) {
		this.dokument = dokument;
	}

	public static EDokumentValidator create(ZaduzenjeOdobrenje dokument) {
		return new EDokumentValidator(dokument);
	}

	public void validate() throws PzInfoException {
		if (dokument.getKomitent() == null) {
			throw new PzInfoException("Dokument nema kupca.");
		}
		String pib = dokument.getKomitent().getPib();
		if (pib == null || !pib.trim().matches("\\d{9}")) {
			throw new PzInfoException("Kupac " + dokument.getKomitent().getNaziv() + " nema ispravan PIB (9 cifara).");
		}
		if (dokument.getFakturaopstidokuments() == null || dokument.getFakturaopstidokuments().isEmpty()) {
			throw new PzInfoException("Dokument nema nijednu stavku (fakturu).");
		}
		if (dokument.getIznos() == null || dokument.getIznos().compareTo(BigDecimal.ZERO) == 0) {
			throw new PzInfoException("Iznos dokumenta je nula.");
		}
	}
}

package rs.evvinor.db;

/**
 * An item row of a document (an article with its quantity and price), e.g. Artikalfaktura,
 * Artikalkalkulacija.
 */
public interface PzArtikalDokument extends PzEntity {

	PzArtikalDokumentPK getId();

	/** The document the item belongs to. */
	PzDokument getDokument();

	Double getKolicina();

	Double getCena();

	/**
	 * The item's row in the stock journal (table artikaldokument, which the article card and the
	 * lost values read), written when its document is archived with its items: {rBroj, naziv,
	 * bliziOpis, jm, kolicina, cena, vrsta (U in, I out, L a price change), prodCena, prosNabCena,
	 * vrednost}; null where the item has none there.
	 */
	default Object[] getArtikalDokumentValues() {
		return null;
	}
}

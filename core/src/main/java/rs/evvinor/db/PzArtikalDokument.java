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
}

package rs.evvinor.db;

/**
 * The key of an item row of a document: it names the article.
 */
public interface PzArtikalDokumentPK {

	String getSfrProizvod();
}

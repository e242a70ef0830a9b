package rs.evvinor.prostoKnjigovodstvo.engine;

import rs.evvinor.db.PzDokument;
import rs.evvinor.db.entity.Nzk;
import rs.evvinor.db.entity.Shema;

/**
 * Gives the posting scheme that fits a document, or the one a journal order was made by.
 */
public interface ShemaProvider {

	Shema getShema(PzDokument dokument);

	Shema getShema(Nzk nalog);
}

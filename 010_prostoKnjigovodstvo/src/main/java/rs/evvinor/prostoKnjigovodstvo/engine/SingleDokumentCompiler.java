package rs.evvinor.prostoKnjigovodstvo.engine;

import rs.evvinor.db.PzDokument;
import rs.evvinor.db.entity.Nzk;

/**
 * Turns one document into its journal order by the posting schemes of a ShemaProvider.
 */
public interface SingleDokumentCompiler {

	Nzk compileDokument(PzDokument dokument) throws DokumentCompilerException;

	ShemaProvider getShemaProvider();
}

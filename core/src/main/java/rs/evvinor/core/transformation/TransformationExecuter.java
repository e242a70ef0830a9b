package rs.evvinor.core.transformation;

import java.util.HashMap;

import javax.persistence.EntityManager;

import rs.evvinor.db.PzDokument;
import rs.evvinor.db.entity.Lista;

/**
 * Runs a transformer in the caller's transaction.
 */
public class TransformationExecuter {

	public static PzDokument execute(DokumentTransformer transformer, Lista lista, EntityManager em,
			HashMap<String, Object> parameters) throws Exception {
		return transformer.toDokument(lista, parameters, em);
	}

	/**
	 * The second argument's type picks the form: a PzDokument comes here, a Lista goes to the one
	 * above.
	 */
	public static Lista execute(DokumentTransformer transformer, PzDokument dokument, EntityManager em,
			HashMap<String, Object> parameters) throws Exception {
		return transformer.toLista(dokument, parameters, em);
	}
}

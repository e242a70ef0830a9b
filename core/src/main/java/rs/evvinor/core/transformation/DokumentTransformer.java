package rs.evvinor.core.transformation;

import java.util.HashMap;
import java.util.List;

import javax.persistence.EntityManager;

import rs.evvinor.db.PzDokument;
import rs.evvinor.db.entity.Artikallista;
import rs.evvinor.db.entity.Lista;
import rs.evvinor.swing.PzDialog;

/**
 * Turns a list (Lista with its Artikallista rows) into a document of one kind, and a document of
 * that kind back into a list. The lists part offers the user every transformer the parts register.
 */
public abstract class DokumentTransformer {

	/** The document made from the list, with the parameters getDokumentParameters asked for. */
	public abstract PzDokument toDokument(Lista lista, HashMap<String, Object> parameters, EntityManager em) throws Exception;

	/** The list made from the document. */
	public abstract Lista toLista(PzDokument dokument, HashMap<String, Object> parameters, EntityManager em) throws Exception;

	public abstract String getName();

	public abstract String getDescription();

	/** The kind of document the transformer makes: any, unless it says. */
	public Class<? extends PzDokument> getDokumentClass() {
		return PzDokument.class;
	}

	/** Asks the user what the document needs (unit, type...); null where the user cancelled. */
	public abstract HashMap<String, Object> getDokumentParameters(PzDialog parent, Lista lista);

	/** Lets the user choose the document to turn into a list; null where cancelled. */
	public abstract PzDokument getDokumentToTransform(PzDialog parent);

	/** Whether the list may hold rows whose article does not exist (handleNonExistent deals with them). */
	public boolean acceptsNonExistent() {
		return false;
	}

	/** Deals with the list's rows whose article does not exist, before the parameters are asked. */
	public void handleNonExistent(PzDialog parent, List<Artikallista> nepostojeci, EntityManager em) throws Exception {
	}
}

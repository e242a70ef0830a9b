/*
 * Builds journal orders (Nzk) from documents with a PzSingleDokumentCompiler over a
 * PzShemaProvider. run and showNzk show one document's order: showNzk packs the document and
 * dialog into a map, run compiles the order, stores it in the parent dialog's session and opens
 * IzborStampe over that dialog. nalog instead merges several documents into one order with
 * renumbered items and summed totals, without any dialog.
 */
package rs.evvinor.prostoKnjigovodstvo.engine;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import rs.evvinor.core.PzGenericService;
import rs.evvinor.db.PzDokument;
import rs.evvinor.db.entity.Nzk;
import rs.evvinor.db.entity.Stavkanzk;
import rs.evvinor.prostoKnjigovodstvo.engine.internal.PzShemaProvider;
import rs.evvinor.prostoKnjigovodstvo.engine.internal.PzSingleDokumentCompiler;
import rs.evvinor.prostoKnjigovodstvo.gui.knjizenje.IzborStampe;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;
import rs.evvinor.util.PzFinansijeHelper;

/**
 * The generic service NZK_SERVICE ("upit u nalog" of the archives): the journal order of the
 * document NZK_DOKUMENT, made by the posting schemes and printed over NZK_PARENT_DIALOG through
 * IzborStampe. The same for the analytics as their PzFinansijeHelper.
 */
public class NzkService implements PzGenericService, PzFinansijeHelper {

	public static final String NAME = "NZK_SERVICE";
	public static final String DOKUMENT = "NZK_DOKUMENT";
	public static final String PARENT_DIALOG = "NZK_PARENT_DIALOG";

	@Override
	public Object run(Map<Object, Object> parameters) throws Exception {
		PzDialog parent = (PzDialog) parameters.get(PARENT_DIALOG);
		PzDokument dokument = (PzDokument) parameters.get(DOKUMENT);
		// With no document nothing is compiled or shown and null is returned; when a document is
		// given, parent must be non-null because its session is used next.
		if (dokument == null) return null;
		Nzk nalog = new PzSingleDokumentCompiler(new PzShemaProvider()).compileDokument(dokument);
		// The order and the flag arhiva=false are in the session before the print dialog is
		// opened.
		parent.getSession().putParameter("nzk", nalog);
		parent.getSession().putParameter("arhiva", Boolean.FALSE);
		parent.showDialog(IzborStampe.class);
		return nalog;
	}

	/** One journal order of the documents (a statement's payments), their items one after another. */
	public static Nzk nalog(List<? extends PzDokument> dokumenti) throws DokumentCompilerException {
		PzSingleDokumentCompiler compiler = new PzSingleDokumentCompiler(new PzShemaProvider());
		Nzk nalog = new Nzk();
		nalog.setStavkanzks(new Vector<Stavkanzk>());
		BigDecimal duguje = BigDecimal.ZERO;
		BigDecimal potrazuje = BigDecimal.ZERO;
		for (PzDokument dokument : dokumenti) {
			for (Stavkanzk stavka : compiler.compileDokument(dokument).getStavkanzks()) {
				// setrBroj runs before add, so each item's number is its index in the merged list:
				// 3 items from the first document get 0, 1, 2 and the next document's items
				// continue from 3.
				stavka.getId().setrBroj(nalog.getStavkanzks().size());
				nalog.getStavkanzks().add(stavka);
				// Each compiled item must have non-null debit and credit amounts, or add fails.
				duguje = duguje.add(stavka.getDuguje());
				potrazuje = potrazuje.add(stavka.getPotrazuje());
			}
		}
		nalog.setDuguje(duguje);
		nalog.setPotrazuje(potrazuje);
		// brojac is the item count; an empty list gives an order with no items, totals 0 and
		// brojac 0.
		nalog.setBrojac(nalog.getStavkanzks().size());
		return nalog;
	}

	@Override
	public void showNzk(PzDialog parent, PzDokument dokument) {
		try {
			java.util.HashMap<Object, Object> params = new java.util.HashMap<Object, Object>();
			params.put(DOKUMENT, dokument);
			params.put(PARENT_DIALOG, parent);
			run(params);
		} catch (Exception e) {
			// Any failure of compiling or showing is handed to the exception handler with parent,
			// so showNzk itself never throws.
			PzMysqlExceptionHandler.handle(parent, e);
		}
	}
}

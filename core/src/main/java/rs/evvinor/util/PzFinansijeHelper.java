package rs.evvinor.util;

import rs.evvinor.db.PzDokument;
import rs.evvinor.swing.PzDialog;

/**
 * What the bookkeeping part offers the analytics (rs.evvinor.analitike.PzFinansijeManager): the
 * journal order of a document, shown over the dialog.
 */
public interface PzFinansijeHelper {

	void showNzk(PzDialog parent, PzDokument dokument);
}

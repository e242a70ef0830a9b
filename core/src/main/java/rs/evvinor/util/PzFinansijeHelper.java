package rs.evvinor.util;

import rs.evvinor.db.PzDokument;
import rs.evvinor.swing.PzDialog;

/**
 * The bookkeeping helper that the analytics part keeps through PzFinansijeManager: it shows a
 * document's journal order (NZK) over the dialog that asks.
 */
public interface PzFinansijeHelper {

	void showNzk(PzDialog parent, PzDokument dokument);
}

package rs.evvinor.db.commons;

import java.util.List;

import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.entity.Firma;

/**
 * The firm that keeps its books in this database (the one row of table firma).
 */
public class PzFirma {

	/** The firm, or null where table firma is empty. */
	public static Firma getFirma() {
		List<?> list = PzEntityManager.getList("SELECT f FROM Firma f");
		return list.isEmpty() ? null : (Firma) list.get(0);
	}
}

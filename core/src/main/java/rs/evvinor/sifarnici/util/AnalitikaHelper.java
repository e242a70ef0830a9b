package rs.evvinor.sifarnici.util;

import java.util.Iterator;
import java.util.ServiceLoader;

import rs.evvinor.util.PzAnalitikaHelper;

/**
 * Hands the parts the analytics part's cards, where that part is in the program.
 */
public class AnalitikaHelper {

	private static final AnalitikaHelper instance = new AnalitikaHelper();

	public static AnalitikaHelper getInstance() {
		return instance;
	}

	/** The analytics part's helper; null where that part is not in the program. */
	public PzAnalitikaHelper getHelper() {
		Iterator<PzAnalitikaHelper> helpers = ServiceLoader.load(PzAnalitikaHelper.class).iterator();
		return helpers.hasNext() ? helpers.next() : null;
	}
}

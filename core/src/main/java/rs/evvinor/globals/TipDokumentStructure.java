package rs.evvinor.globals;

import java.util.ArrayList;
import java.util.List;

/**
 * The document types (of TipDokumentConfig, subtypes left out) with the names the user sees, for
 * the lists where permissions and sort orders are set per type.
 */
public class TipDokumentStructure {

	/** One document type: its code (as column tip holds it) and its name. */
	public static class Tip {

		private final String tip;
		private final String naziv;

		public Tip(String tip, String naziv) {
			this.tip = tip;
			this.naziv = naziv;
		}

		public String getTip() {
			return tip;
		}

		public String getNaziv() {
			return naziv;
		}

		@Override
		public String toString() {
			return naziv;
		}
	}

	/** Every document type, in the order of TipDokumentConfig. */
	public static List<Tip> loadStructure() {
		List<Tip> tipovi = new ArrayList<Tip>();
		List<String> seen = new ArrayList<String>();
		for (java.lang.reflect.Field f : TipDokumentConfig.class.getFields()) {
			if (f.getType() != String.class || f.getName().startsWith("PODTIP_")) {
				continue;
			}
			try {
				String value = (String) f.get(TipDokumentConfig.get());
				if (!seen.contains(value)) {
					seen.add(value);
					tipovi.add(new Tip(value, TipDokumentConfig.getNameByValue(value, null)));
				}
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			}
		}
		return tipovi;
	}
}

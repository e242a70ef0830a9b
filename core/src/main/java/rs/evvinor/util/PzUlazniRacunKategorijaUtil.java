package rs.evvinor.util;

import rs.evvinor.swing.PzRadioGroup;

/**
 * The categories of an incoming invoice (Kalkulacija.kategorija), by which the record of
 * incoming invoices (EPP) groups them.
 */
public class PzUlazniRacunKategorijaUtil {

	/** One category: its code, as column kategorija holds it, and its name. */
	public static class UlazniRacunKategorija {

		private final String id;
		private final String naziv;

		public UlazniRacunKategorija(String id, String naziv) {
			this.id = id;
			this.naziv = naziv;
		}

		public String getId() {
			return id;
		}

		public String getNaziv() {
			return naziv;
		}

		@Override
		public String toString() {
			return naziv;
		}
	}

	private static final UlazniRacunKategorija[] KATEGORIJE = {
			new UlazniRacunKategorija("ROBA", "Roba"),
			new UlazniRacunKategorija("USLUGE", "Usluge"),
			new UlazniRacunKategorija("OSNOVNA_SREDSTVA", "Osnovna sredstva"),
			new UlazniRacunKategorija("OSTALO", "Ostalo") };

	/** The category of that code, or null where there is none. */
	public static UlazniRacunKategorija getKategorija(String id) {
		for (UlazniRacunKategorija k : KATEGORIJE) {
			if (k.getId().equals(id)) {
				return k;
			}
		}
		return null;
	}

	/** The categories to choose from, the first chosen. */
	public static PzRadioGroup<UlazniRacunKategorija> getKategorijeKalkulacija() {
		PzRadioGroup<UlazniRacunKategorija> group = PzRadioGroup.create(KATEGORIJE);
		group.setSelectedValue(KATEGORIJE[0]);
		return group;
	}
}

/*
 * Holds the codes of document types and subtypes as String fields of one shared instance, and maps
 * a code to two things: a display name taken by reflection from the name of the constant that
 * holds it, and the entity class that stores documents of that type. getNameByValue scans the
 * public fields for a value equal to the code, so the constants' names double as text the user
 * sees. getClassByValue runs an ordered chain of exact and prefix tests and loads the chosen class
 * by name. Neither method keeps any state beyond the final instance.
 */
package rs.evvinor.globals;

/**
 * The codes of the document types and subtypes, as columns tip and podtip of the documents hold
 * them (a subtype's code without its PODTIP_ prefix).
 */
public class TipDokumentConfig {

	/**
	 * The single instance whose fields getNameByValue reads by reflection; it is private, so
	 * getFields() never lists it among the codes.
	 */
	private static final TipDokumentConfig instance = new TipDokumentConfig();

	/**
	 * Each code is a public final instance field, not a static one, so callers read it through
	 * get(). Its field name becomes its display name, so renaming a constant changes what the user
	 * sees.
	 */
	public final String CARINA_PRIJEM = "CARINA_PRIJEM";
	public final String DOKUMENT_GRESKA = "GRESKA";
	public final String DOSTAVNICA = "DOSTAVNICA";
	public final String FAKTURA = "FAKTURA";
	public final String FAKTURA_INTERNI_RACUN = "FAKTURA_INTERNI_RACUN";
	/**
	 * The value differs from the field name: code FAKTURA_IZ_SERVISA is displayed as "Faktura
	 * servisa", and getClassByValue catches it by an exact test before its general FAKTURA prefix
	 * test.
	 */
	public final String FAKTURA_SERVISA = "FAKTURA_IZ_SERVISA";
	public final String FAKTURA_TRANZITA = "FAKTURA_TRANZITA";
	public final String FAKTURA_USLUGA = "FAKTURA_USLUGA";
	public final String FAKTURA_ZA_OTPREMNICE = "FAKTURA_ZA_OTPREMNICE";
	public final String FISKALNI_IZVESTAJ = "FISKALNI_IZVESTAJ";
	public final String FISKALNI_RACUN = "FISKALNI_RACUN";
	public final String GARNITURA = "GARNITURA";
	public final String GOTOVINSKA_UPLATA_DOBAVLJACU = "GOTOVINSKA_UPLATA_DOBAVLJACU";
	public final String GOTOVINSKA_UPLATA_KUPCA = "GOTOVINSKA_UPLATA_KUPCA";
	public final String INTERNI_NALOG = "INTERNI_NALOG";
	public final String IZVOD_BANKE = "IZVOD_BANKE";
	public final String KALKULACIJA = "KALKULACIJA";
	public final String KEPU_DOKUMENT = "KEPU_DOKUMENT";
	public final String KNJIZNO_ODOBRENJE_DOBAVLJACA = "KNJIZNO_ODOBRENJE_DOBAVLJACA";
	public final String KNJIZNO_ODOBRENJE_KUPCA = "KNJIZNO_ODOBRENJE_KUPCA";
	public final String KNJIZNO_ODOBRENJE_KUPCA_STAVKA = "KNJIZNO_ODOBRENJE_KUPCA_STAVKA";
	public final String KNJIZNO_ZADUZENJE_DOBAVLJACA = "KNJIZNO_ZADUZENJE_DOBAVLJACA";
	public final String KNJIZNO_ZADUZENJE_KUPCA = "KNJIZNO_ZADUZENJE_KUPCA";
	public final String KNJIZNO_ZADUZENJE_KUPCA_STAVKA = "KNJIZNO_ZADUZENJE_KUPCA_STAVKA";
	/**
	 * Here the value ends in a short M or V while the field name spells the word out, so the
	 * displayed name is "Konsignacija povratnica maloprodaja".
	 */
	public final String KONSIGNACIJA_POVRATNICA_MALOPRODAJA = "KONSIGNACIJA_POVRATNICA_M";
	public final String KONSIGNACIJA_POVRATNICA_VELIKOPRODAJA = "KONSIGNACIJA_POVRATNICA_V";
	public final String KONSIGNACIJA_PRIJEM_MALOPRODAJA = "KONSIGNACIJA_PRIJEM_M";
	public final String KONSIGNACIJA_PRIJEM_VELIKOPRODAJA = "KONSIGNACIJA_PRIJEM_V";
	public final String KPO_DOKUMENT = "KPO_DOKUMENT";
	public final String NEISPRAVNA_ISPORUKA = "NEISPRAVNA_ISPORUKA";
	public final String NIVELACIJA = "NIVELACIJA";
	public final String OTPIS = "OTPIS";
	public final String OTPIS_POTRAZIVANJA = "OTPIS_POTRAZIVANJA";
	public final String OTPREMNICA = "OTPREMNICA";
	public final String PK1_DOKUMENT = "PK1_DOKUMENT";
	public final String POCETNO_STANJE_UPLATA = "POCETNO_STANJE_UPLATA";
	/**
	 * With a null prefix, getNameByValue skips every field whose name starts with PODTIP_, so
	 * these codes are named only when a caller passes that prefix; some share a value with a type
	 * code, e.g. FAKTURA and FAKTURA_INTERNI_RACUN.
	 */
	public final String PODTIP_FAKTURA = "FAKTURA";
	public final String PODTIP_FAKTURA_INTERNI_RACUN = "FAKTURA_INTERNI_RACUN";
	public final String PODTIP_FAKTURA_SA_NALOGA = "FAKTURA_SA_NALOGA";
	public final String PODTIP_FAKTURA_SERVISA_PK1 = "FAKTURA_SERVISA_PK1";
	public final String PODTIP_FAKTURA_USLUGA_PK1 = "FAKTURA_USLUGA_PK1";
	public final String PODTIP_FINANSIJKSI_RASHODI = "FINANSIJKSI_RASHODI";
	public final String PODTIP_FISKALNI_IZVESTAJ_PK1 = "FISKALNI_IZVESTAJ_PK1";
	public final String PODTIP_IZVOD_BANKE_PK1 = "IZVOD_BANKE_PK1";
	/**
	 * Same value as PODTIP_FAKTURA, so a lookup of FAKTURA with prefix PODTIP_ gives "Faktura" or
	 * "Kalkulacija faktura", depending on which of the two fields getFields() lists first.
	 */
	public final String PODTIP_KALKULACIJA_FAKTURA = "FAKTURA";
	public final String PODTIP_KALKULACIJA_OTPREMNICA = "OTPREMNICA";
	public final String PODTIP_KALKULACIJA_PK1 = "KALKULACIJA_PK1";
	public final String PODTIP_KALKULACIJA_PRENOSNICA = "PRENOSNICA";
	public final String PODTIP_NE_IDE_U_PK1 = "NE_IDE_U_PK1";
	public final String PODTIP_NIVELACIJA_PK1 = "NIVELACIJA_PK1";
	public final String PODTIP_NIVELACIJA_STANDARDNA = "NIVELACIJA_STANDARDNA";
	public final String PODTIP_NIVELACIJA_VREDNOSNA = "NIVELACIJA_VREDNOSNA";
	public final String PODTIP_OTPIS_FAKTURA = "OTPIS_FAKTURA";
	public final String PODTIP_OTPIS_KALKULACIJA = "OTPIS_KALKULACIJA";
	public final String PODTIP_OTPIS_RACUN_DOBAVLJACA = "OTPIS_RACUN_DOBAVLJACA";
	public final String PODTIP_OTPIS_ZAPISNIK_OTPREMNICE = "OTPIS_ZAPISNIK_OTPREMNICE";
	public final String PODTIP_PDV = "PDV";
	public final String PODTIP_POPIS_PK1 = "POPIS_PK1";
	public final String PODTIP_PRIHOD = "PRIHOD";
	public final String PODTIP_RACUN_DOBAVLJACA_PK1 = "RACUN_DOBAVLJACA_PK1";
	public final String PODTIP_RASHOD = "RASHOD";
	public final String PODTIP_TEKUCI = "TEKUCI";
	public final String PODTIP_TROSKOVI_USLUGA = "TROSKOVI_USLUGA";
	public final String PODTIP_TROSKOVI_ZARADE = "TROSKOVI_ZARADE";
	public final String PODTIP_UPLATA_CEK = "UPLATA_CEK";
	public final String PODTIP_UPLATA_CESIJA = "UPLATA_CESIJA";
	public final String PODTIP_UPLATA_D_KARTICA = "UPLATA_D_KARTICA";
	public final String PODTIP_UPLATA_GARANCIJA = "UPLATA_GARANCIJA";
	public final String PODTIP_UPLATA_GOTOVINA = "UPLATA_GOTOVINA";
	public final String PODTIP_UPLATA_KOMPENZACIJA = "UPLATA_KOMPENZACIJA";
	public final String PODTIP_UPLATA_K_KARTICA = "UPLATA_K_KARTICA";
	public final String PODTIP_UPLATA_MENICA = "UPLATA_MENICA";
	public final String PODTIP_UPLATA_MULTIKOMPENZACIJA = "UPLATA_MULTIKOMPENZACIJA";
	public final String PODTIP_UPLATA_OVLASCENJE = "UPLATA_OVLASCENJE";
	public final String PODTIP_UPLATA_PAZARA_CEKOVI = "UPLATA_PAZARA_CEKOVI";
	public final String PODTIP_UPLATA_PAZARA_GOTOVINA = "UPLATA_PAZARA_GOTOVINA";
	public final String PODTIP_UPLATA_PAZARA_PL_KARTICE = "UPLATA_PAZARA_PL_KARTICE";
	public final String PODTIP_UPLATA_PAZARA_VIRMAN = "UPLATA_PAZARA_VIRMAN";
	public final String PODTIP_UPLATA_VIRMAN = "UPLATA_VIRMAN";
	public final String PODTIP_VAN_ANALITIKE_PK1 = "VAN_ANALITIKE_PK1";
	public final String PODTIP_ZAPISNIK_OTPREMNICE_PK1 = "ZAPISNIK_OTPREMNICE_PK1";
	public final String POPIS = "POPIS";
	public final String POVRATNICA = "POVRATNICA";
	public final String POVRATNICA_NASE_KONSIGNACIJE = "POVRATNICA_NASE_KONSIGNACIJE";
	public final String PREDAJNICA = "PREDAJNICA";
	public final String PRENOSNICA_SA_KONSIGNACIJE = "PRENOSNICA_SA_KONSIGNACIJE";
	public final String PRENOS_NA_FAKTURU_DOBAVLJAC = "PRENOS_NA_FAKTURU_DOBAVLJAC";
	public final String PRENOS_NA_FAKTURU_KUPAC = "PRENOS_NA_FAKTURU_KUPAC";
	public final String PRENOS_SA_FAKTURE_DOBAVLJAC = "PRENOS_SA_FAKTURE_DOBAVLJAC";
	public final String PRENOS_SA_FAKTURE_KUPAC = "PRENOS_SA_FAKTURE_KUPAC";
	public final String PRIJEMNICA_REPRO = "PRIJEMNICA_REPRO";
	public final String PRIMO_PREDAJNICA = "PRIMO_PREDAJNICA";
	public final String PROMENA_STOPE = "PROMENA_STOPE";
	public final String RACUN_DOBAVLJACA = "RACUN_DOBAVLJACA";
	public final String RACUN_KUPCA = "RACUN_KUPCA";
	public final String SA_FAKTURE_U_AVANS = "SA_FAKTURE_U_AVANS";
	public final String TRANSFER = "TRANSFER";
	public final String TREBOVANJE = "TREBOVANJE";
	public final String TREBOVANJE_U_GARANTNOM_ROKU = "TREBOVANJE_U_GARANTNOM_ROKU";
	public final String TROSAK = "TROSAK";
	public final String UMANJENJE_LAGERA = "UMANJENJE_LAGERA";
	public final String UPLATA_DAT_AVANS = "UPLATA_DAT_AVANS";
	public final String UPLATA_DAT_AVANS_POVRACAJ = "UPLATA_DAT_AVANS_POVRACAJ";
	public final String UPLATA_DOBAVLJACU = "UPLATA_DOBAVLJACU";
	public final String UPLATA_DOBAVLJACU_POVRACAJ = "UPLATA_DOBAVLJACU_POVRACAJ";
	public final String UPLATA_KUPCA = "UPLATA_KUPCA";
	public final String UPLATA_KUPCA_POVRACAJ = "UPLATA_KUPCA_POVRACAJ";
	public final String UPLATA_PAZARA = "UPLATA_PAZARA";
	public final String UPLATA_PDV = "UPLATA_PDV";
	public final String UPLATA_PRIMLJEN_AVANS = "UPLATA_PRIMLJEN_AVANS";
	public final String UPLATA_PRIMLJEN_AVANS_POVRACAJ = "UPLATA_PRIMLJEN_AVANS_POVRACAJ";
	public final String UVECANJE_LAGERA = "UVECANJE_LAGERA";
	public final String VAN_ANALITIKE = "VAN_ANALITIKE";
	public final String VREDONOSNA_NIVELACIJA = "VREDONOSNA_NIVELACIJA";
	public final String ZADUZENJE_NASE_KONSIGNACIJE = "ZADUZENJE_NASE_KONSIGNACIJE";
	public final String ZAPISNIK_OTPREMNICE = "ZAPISNIK_OTPREMNICE";
	public final String ZATVARANJE_AVANSOM_DOBAVLJAC = "ZATVARANJE_AVANSOM_DOBAVLJAC";
	public final String ZATVARANJE_AVANSOM_KUPAC = "ZATVARANJE_AVANSOM_KUPAC";
	public final String ZATVARANJE_OTPREMNICE_RAZLIKOM = "ZATVARANJE_OTPREMNICE_RAZLIKOM";
	public final String ZATVARANJE_PRIHODOM = "ZATVARANJE_PRIHODOM";
	public final String ZATVARANJE_RASHODOM = "ZATVARANJE_RASHODOM";

	/**
	 * Gives the shared instance that holds the codes.
	 */
	public static TipDokumentConfig get() {
		return instance;
	}

	/**
	 * The name the user sees for a type (or, with prefix "PODTIP_", a subtype) code: the words of
	 * its constant's name, e.g. "Knjizno odobrenje kupca"; the code itself where no constant has it.
	 */
	public static String getNameByValue(String value, String prefix) {
		// A null code gives null, while an unknown code comes back unchanged.
		if (value == null) {
			return null;
		}
		// getFields() lists only public fields, in whatever order the JVM reports; the first field
		// whose value matches wins.
		for (java.lang.reflect.Field f : TipDokumentConfig.class.getFields()) {
			boolean podtip = f.getName().startsWith("PODTIP_");
			// With no prefix, only fields outside PODTIP_ are searched; with a prefix, only fields
			// whose names start with it.
			if (f.getType() != String.class || (prefix == null ? podtip : !f.getName().startsWith(prefix))) {
				continue;
			}
			try {
				// Exact, case-sensitive comparison with the field's value read from the shared
				// instance.
				if (value.equals(f.get(instance))) {
					// Example: value KNJIZNO_ODOBRENJE_KUPCA with a null prefix gives "KNJIZNO
					// ODOBRENJE KUPCA", and UPLATA_VIRMAN with prefix PODTIP_ gives "UPLATA
					// VIRMAN".
					String words = (prefix == null ? f.getName() : f.getName().substring(prefix.length())).replace('_', ' ');
					// Keeps the first letter and lowercases the rest, so "KNJIZNO ODOBRENJE KUPCA"
					// becomes "Knjizno odobrenje kupca".
					return words.charAt(0) + words.substring(1).toLowerCase();
				}
			} catch (IllegalAccessException e) {
				// Reading a public field is not expected to fail, so the checked exception is
				// rethrown as an unchecked one.
				throw new IllegalStateException(e);
			}
		}
		// No field matched: e.g. UPLATA_VIRMAN with a null prefix is a subtype code only, so it
		// comes back as "UPLATA_VIRMAN".
		return value;
	}

	/** The entity class that keeps documents of that type. */
	public static Class<?> getClassByValue(String tip) {
		// The tip must not be null, since the first test calls tip.equals.
		String name;
		TipDokumentConfig t = instance;
		// The tests run in order and the first one that holds decides, so exact tests must stay
		// ahead of any broader prefix test that would also catch their code.
		if (tip.equals(t.KALKULACIJA) || tip.equals(t.PRIJEMNICA_REPRO)) {
			name = "Kalkulacija";
		} else if (tip.equals(t.RACUN_DOBAVLJACA)) {
			name = "RacunDobavljaca";
		} else if (tip.equals(t.TROSAK)) {
			name = "Trosak";
		} else if (tip.equals(t.FAKTURA_USLUGA)) {
			name = "Fakturausluga";
		} else if (tip.equals(t.FAKTURA_SERVISA)) {
			name = "Fakturaservisa";
		} else if (tip.equals(t.FAKTURA_INTERNI_RACUN)) {
			name = "Interniracun";
		} else if (tip.startsWith("PRENOS_")) {
			name = "Prenosnovca";
		} else if (tip.startsWith("FAKTURA") || tip.equals(t.OTPREMNICA) || tip.equals(t.DOSTAVNICA)) {
			name = "Faktura";
		} else if (tip.equals(t.NIVELACIJA) || tip.equals(t.VREDONOSNA_NIVELACIJA)) {
			name = "Nivelacija";
		} else if (tip.startsWith("KONSIGNACIJA")) {
			name = "Konsignacija";
		} else if (tip.startsWith("UPLATA") || tip.startsWith("GOTOVINSKA_UPLATA") || tip.startsWith("ZATVARANJE_AVANSOM")) {
			name = "Uplata";
		} else if (tip.equals(t.ZATVARANJE_PRIHODOM) || tip.equals(t.ZATVARANJE_RASHODOM)) {
			name = "PrihodRashod";
		} else if (tip.equals(t.IZVOD_BANKE)) {
			name = "Izvodbanke";
		} else if (tip.equals(t.ZAPISNIK_OTPREMNICE)) {
			name = "Zapisnik";
		} else if (tip.equals(t.POPIS)) {
			name = "Popis";
		} else if (tip.equals(t.GARNITURA)) {
			name = "Garnitura";
		} else if (tip.equals(t.FISKALNI_RACUN)) {
			name = "Fiskalniracun";
		} else if (tip.equals(t.VAN_ANALITIKE)) {
			name = "Vananalitike";
		} else if (tip.startsWith("KNJIZNO")) {
			name = "ZaduzenjeOdobrenje";
		} else {
			// Any other code, e.g. CARINA_PRIJEM, OTPIS, ZATVARANJE_OTPREMNICE_RAZLIKOM or an
			// unknown string, maps to Opstidokument.
			name = "Opstidokument";
		}
		try {
			// The class is found by name, so each name above must match a class in
			// rs.evvinor.db.entity; a mismatch only shows up here, at run time.
			return Class.forName("rs.evvinor.db.entity." + name);
		} catch (ClassNotFoundException e) {
			// The exception names the type that was asked for and keeps the lookup failure as its
			// cause.
			throw new IllegalArgumentException("No entity for document type " + tip, e);
		}
	}
}

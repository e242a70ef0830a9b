/*
 * Builds two lookup maps for an article card, both keyed by document type codes from
 * TipDokumentConfig. The rules map gives each type's movement code: quantity in or out, value in,
 * taken from a database parameter, or the raw values 0 and -1. The rulesPrice map gives the price
 * code to apply for each type. Both constructors store the work unit and card type before filling
 * the maps, because defaultRule branches on those fields. getValidDocuments and
 * getValidVectorDocumentsString read rules back to list every type whose code is not 0. The static
 * getDocumentOpis does not touch the maps and turns one document's fields into a display text.
 */
package rs.evvinor.analitike.gui.artikli.kartica;

import java.sql.Date;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Set;
import java.util.Vector;

import rs.evvinor.db.entity.Radnajedinica;
import rs.evvinor.globals.TipDokumentConfig;

public class RuleKarticaArtikla {

	/**
	 * Selector values for the three-argument constructor's switch; any byte not listed there is
	 * handled like RULE_DEFAULT.
	 */
	public static final byte RULE_DEFAULT = 0;

	public static final byte RULE_1 = 1;//sa otpremnicama
	public static final byte RULE_2 = 2;
	public static final byte RULE_3 = 3;

	/**
	 * Movement codes stored as values of the rules map; defaultRule also stores the raw values 0
	 * and -1, which have no named constant here.
	 */
	public static final int KOLICINA_ULAZ = 1;
	public static final int KOLICINA_IZLAZ = 2;

	public static final int VREDNOST_ULAZ = 3;
	public static final int VREDNOST_IZLAZ = 4;

	/**
	 * Rule code 5, assigned by defaultRule to transfer, return, consignment, inventory and similar
	 * document types.
	 */
	public static final int PREMA_PARAMETRU_IZ_BAZE = 5;

	//TIPOVI CENE
	public static final int NERASPOREDJENO = 0;

	/**
	 * Price codes stored as values of rulesPrice; NERASPOREDJENO (0) is never put into the map by
	 * the code shown.
	 */
	public static final int CENA_PROSNABAVNA = 1;
	public static final int CENA_NABAVNA = 2;
	public static final int CENA_NETO = 3;
	public static final int CENA_PRODAJNA = 4;
	public static final int CENA = 5;
	public static final int CENA_NULA = 6;

	/**
	 * Document type code to movement code. A value of 0 removes the type from getValidDocuments,
	 * and a value of -1 keeps it in.
	 */
	private HashMap<String, Integer> rules = new HashMap<String, Integer>();
	/**
	 * Document type code to price code. A type that no branch of defaultRule puts here yields null
	 * from get, for example FISKALNI_RACUN for V or S units.
	 */
	private HashMap<String, Integer> rulesPrice = new HashMap<String, Integer>();


	private Radnajedinica radnaJedinica = null;
	private String tipKartice = null;

	/**
	 * Stays -1 only until a constructor finishes; both constructors then set it from the unit's
	 * nacinVodjenja.
	 */
	private int tipCenaGlobal = -1;

	/**
	 * Builds the maps with the default rule set. rj must be non-null with a non-null
	 * nacinVodjenja, otherwise the equals call throws NullPointerException.
	 */
	public RuleKarticaArtikla(Radnajedinica rj, String tipKartice) throws Exception {
		this.radnaJedinica = rj;
		this.tipKartice = tipKartice;

		// Runs after both fields are assigned, because defaultRule reads radnaJedinica.getTip()
		// and tipKartice directly and would throw on null fields.
		defaultRule(tipKartice);


		// The match is exact and case-sensitive. A unit kept as "PRNC", or with any other value,
		// gets CENA_PROSNABAVNA; only "PRODAJNA" gets CENA_PRODAJNA.
		boolean cene = rj.getNacinVodjenja().equals("PRODAJNA");
		if (!cene) tipCenaGlobal = CENA_PROSNABAVNA;
		else tipCenaGlobal = CENA_PRODAJNA;


	}

	/**
	 * Same setup as the two-argument constructor, but the byte chooses which rule set is filled.
	 * Here tipCenaGlobal is set before the maps, which is harmless because defaultRule does not
	 * read it.
	 */
	public RuleKarticaArtikla(Radnajedinica rj, String tipKartice, byte rule) throws Exception {
		this.radnaJedinica = rj;
		this.tipKartice = tipKartice;
		boolean cene = rj.getNacinVodjenja().equals("PRODAJNA");
		if (!cene) tipCenaGlobal = CENA_PROSNABAVNA;
		else tipCenaGlobal = CENA_PRODAJNA;

		switch (rule) {
			case RULE_DEFAULT:
				defaultRule(tipKartice);
				break;
			case RULE_1://sa otpremnicama
				withOtpremnicaRule(tipKartice);
				break;
			// Both selectors leave rules and rulesPrice empty. As a result, getValidDocuments
			// returns an empty vector and getValidVectorDocumentsString throws.
			case RULE_2:
			case RULE_3:
				//pravila ostaju prazna
				break;
			// An unknown selector such as 7 falls back to the default rule set instead of failing.
			default:
				defaultRule(tipKartice);
				break;
		}
	}

	/**
	 * Returns the live field, not a copy, so a caller that changes the map changes what
	 * getValidDocuments reports.
	 */
	public HashMap<String, Integer> getRules() {
		return rules;
	}

	/**
	 * Returns the live rulesPrice field, so callers see and can alter the same map that
	 * defaultRule filled.
	 */
	public HashMap<String, Integer> getPrices() {
		return this.rulesPrice;
	}



	/**
	 * Fills rules for every unit, then fills rulesPrice in one of three branches chosen by unit
	 * tip and nacinVodjenja. The branch conditions read the radnaJedinica and tipKartice fields,
	 * so both must be set before the call. Later puts overwrite earlier ones for the same key.
	 */
	private void defaultRule(String tipCena) {
		rules.put(TipDokumentConfig.get().FAKTURA, KOLICINA_IZLAZ);
		rules.put(TipDokumentConfig.get().KALKULACIJA, KOLICINA_ULAZ);
		rules.put(TipDokumentConfig.get().FISKALNI_RACUN, KOLICINA_IZLAZ);
		rules.put(TipDokumentConfig.get().FAKTURA_SERVISA, KOLICINA_IZLAZ);
		rules.put(TipDokumentConfig.get().FAKTURA_INTERNI_RACUN, KOLICINA_IZLAZ);
		rules.put(TipDokumentConfig.get().UMANJENJE_LAGERA, -1);
		rules.put(TipDokumentConfig.get().UVECANJE_LAGERA, KOLICINA_ULAZ);
		// Units whose tip starts with "V", on a "PROSECNA_NABAVNA" card, map both kinds of
		// nivelacija to 0. getValidDocuments then drops them; every other combination keeps them
		// as VREDNOST_ULAZ.
		if (radnaJedinica.getTip().startsWith("V") && tipKartice.equals("PROSECNA_NABAVNA")) {
			rules.put(TipDokumentConfig.get().NIVELACIJA, 0);
			// This key is a literal string rather than a TipDokumentConfig value, so any lookup
			// must use exactly this spelling.
			rules.put("VREDONOSNA_NIVELACIJA", 0);
		} else {
			rules.put(TipDokumentConfig.get().NIVELACIJA, VREDNOST_ULAZ);
			rules.put("VREDONOSNA_NIVELACIJA", VREDNOST_ULAZ);
		}
		rules.put(TipDokumentConfig.get().PROMENA_STOPE, VREDNOST_ULAZ);
		rules.put(TipDokumentConfig.get().INTERNI_NALOG, PREMA_PARAMETRU_IZ_BAZE);
		rules.put(TipDokumentConfig.get().POVRATNICA, PREMA_PARAMETRU_IZ_BAZE);
		rules.put(TipDokumentConfig.get().PRIMO_PREDAJNICA, PREMA_PARAMETRU_IZ_BAZE);
		rules.put(TipDokumentConfig.get().TRANSFER, PREMA_PARAMETRU_IZ_BAZE);
		rules.put(TipDokumentConfig.get().ZADUZENJE_NASE_KONSIGNACIJE, PREMA_PARAMETRU_IZ_BAZE);
		rules.put(TipDokumentConfig.get().POVRATNICA_NASE_KONSIGNACIJE, PREMA_PARAMETRU_IZ_BAZE);

		rules.put(TipDokumentConfig.get().OTPIS, KOLICINA_IZLAZ);

		rules.put(TipDokumentConfig.get().POPIS, PREMA_PARAMETRU_IZ_BAZE);

		rules.put(TipDokumentConfig.get().KONSIGNACIJA_PRIJEM_VELIKOPRODAJA, KOLICINA_ULAZ);
		rules.put(TipDokumentConfig.get().KONSIGNACIJA_PRIJEM_MALOPRODAJA, KOLICINA_ULAZ);
		rules.put(TipDokumentConfig.get().KONSIGNACIJA_POVRATNICA_VELIKOPRODAJA, PREMA_PARAMETRU_IZ_BAZE);
		rules.put(TipDokumentConfig.get().KONSIGNACIJA_POVRATNICA_MALOPRODAJA, PREMA_PARAMETRU_IZ_BAZE);

		rules.put(TipDokumentConfig.get().GARNITURA, PREMA_PARAMETRU_IZ_BAZE);

		rules.put(TipDokumentConfig.get().FISKALNI_IZVESTAJ, KOLICINA_IZLAZ);

		rules.put(TipDokumentConfig.get().DOSTAVNICA, PREMA_PARAMETRU_IZ_BAZE);
		rules.put(TipDokumentConfig.get().PRIJEMNICA_REPRO, KOLICINA_ULAZ);
		rules.put(TipDokumentConfig.get().TREBOVANJE, KOLICINA_IZLAZ);
		rules.put(TipDokumentConfig.get().PREDAJNICA, PREMA_PARAMETRU_IZ_BAZE);
		rules.put(TipDokumentConfig.get().NEISPRAVNA_ISPORUKA, -1);
		rules.put(TipDokumentConfig.get().CARINA_PRIJEM, KOLICINA_ULAZ);
		rules.put(TipDokumentConfig.get().PRENOSNICA_SA_KONSIGNACIJE, PREMA_PARAMETRU_IZ_BAZE);
		rules.put(TipDokumentConfig.get().TREBOVANJE_U_GARANTNOM_ROKU, -1);


		//radne jedinice tipa V ili S vodjene po nabavnoj (PRNC)
		if ( (radnaJedinica.getTip().startsWith("V") || radnaJedinica.getTip().startsWith("S") ) && radnaJedinica.getNacinVodjenja().equals("PRNC")) {
			// Only the "PROSECNA_NABAVNA" and "PRODAJNA" card types get per-document prices in
			// this branch. Any other card type receives just the four consignment entries set
			// after the inner if.
			if (tipKartice.equals("PROSECNA_NABAVNA")) {
				rulesPrice.put(TipDokumentConfig.get().FAKTURA_SERVISA, CENA_PROSNABAVNA);
				rulesPrice.put(TipDokumentConfig.get().FAKTURA, CENA_PROSNABAVNA);
				rulesPrice.put(TipDokumentConfig.get().KALKULACIJA, CENA_NABAVNA);
				rulesPrice.put(TipDokumentConfig.get().FAKTURA_INTERNI_RACUN, CENA_PROSNABAVNA);
				rulesPrice.put(TipDokumentConfig.get().INTERNI_NALOG, CENA_PROSNABAVNA);

				rulesPrice.put(TipDokumentConfig.get().POVRATNICA, CENA_PROSNABAVNA);
				rulesPrice.put(TipDokumentConfig.get().PRIMO_PREDAJNICA, CENA_PROSNABAVNA);

				rulesPrice.put(TipDokumentConfig.get().OTPREMNICA, CENA_PROSNABAVNA);
				rulesPrice.put(TipDokumentConfig.get().TRANSFER, CENA_PROSNABAVNA);
				rulesPrice.put(TipDokumentConfig.get().ZADUZENJE_NASE_KONSIGNACIJE, CENA_PROSNABAVNA);
				rulesPrice.put(TipDokumentConfig.get().POVRATNICA_NASE_KONSIGNACIJE, CENA_PROSNABAVNA);
				rulesPrice.put(TipDokumentConfig.get().OTPIS, CENA_PROSNABAVNA);
				rulesPrice.put(TipDokumentConfig.get().POPIS, CENA_PROSNABAVNA);
				rulesPrice.put(TipDokumentConfig.get().GARNITURA, CENA_PROSNABAVNA);
				rulesPrice.put(TipDokumentConfig.get().DOSTAVNICA, CENA_PROSNABAVNA);
				rulesPrice.put(TipDokumentConfig.get().PRIJEMNICA_REPRO, CENA_NABAVNA);
				rulesPrice.put(TipDokumentConfig.get().TREBOVANJE, CENA_PROSNABAVNA);
				rulesPrice.put(TipDokumentConfig.get().PREDAJNICA, CENA_PROSNABAVNA);
				rulesPrice.put(TipDokumentConfig.get().NEISPRAVNA_ISPORUKA, CENA_PROSNABAVNA);
				rulesPrice.put(TipDokumentConfig.get().CARINA_PRIJEM, CENA_PROSNABAVNA);
				rulesPrice.put(TipDokumentConfig.get().PRENOSNICA_SA_KONSIGNACIJE, CENA_PROSNABAVNA);

				// PROMENA_STOPE is the only entry in this sub-branch that takes the document's own
				// price (CENA) rather than an average or purchase price.
				rulesPrice.put(TipDokumentConfig.get().PROMENA_STOPE, CENA);
				rulesPrice.put(TipDokumentConfig.get().TREBOVANJE_U_GARANTNOM_ROKU, CENA_PROSNABAVNA);
			} else if (tipKartice.equals("PRODAJNA")) {
				rulesPrice.put(TipDokumentConfig.get().KALKULACIJA, CENA_PRODAJNA);
				rulesPrice.put(TipDokumentConfig.get().FAKTURA, CENA_PRODAJNA);
				rulesPrice.put(TipDokumentConfig.get().FAKTURA_SERVISA, CENA_PRODAJNA);


				rulesPrice.put(TipDokumentConfig.get().FAKTURA_INTERNI_RACUN, CENA_PRODAJNA);

				rulesPrice.put(TipDokumentConfig.get().NIVELACIJA, CENA);

				rulesPrice.put("VREDONOSNA_NIVELACIJA", CENA_NULA);

				rulesPrice.put(TipDokumentConfig.get().INTERNI_NALOG, CENA_PRODAJNA);

				rulesPrice.put(TipDokumentConfig.get().POVRATNICA, CENA_PRODAJNA);
				rulesPrice.put(TipDokumentConfig.get().PRIMO_PREDAJNICA, CENA_PRODAJNA);

				rulesPrice.put(TipDokumentConfig.get().OTPREMNICA, CENA_PRODAJNA);
				rulesPrice.put(TipDokumentConfig.get().TRANSFER, CENA_PRODAJNA);

				rulesPrice.put(TipDokumentConfig.get().ZADUZENJE_NASE_KONSIGNACIJE, CENA_PRODAJNA);
				rulesPrice.put(TipDokumentConfig.get().POVRATNICA_NASE_KONSIGNACIJE, CENA_PRODAJNA);

				rulesPrice.put(TipDokumentConfig.get().OTPIS, CENA_PRODAJNA);
				rulesPrice.put(TipDokumentConfig.get().POPIS, CENA);

				rulesPrice.put(TipDokumentConfig.get().GARNITURA, CENA_PRODAJNA);

				rulesPrice.put(TipDokumentConfig.get().DOSTAVNICA, CENA_PRODAJNA);
				rulesPrice.put(TipDokumentConfig.get().PRIJEMNICA_REPRO, CENA_PRODAJNA);
				rulesPrice.put(TipDokumentConfig.get().TREBOVANJE, CENA_PRODAJNA);
				rulesPrice.put(TipDokumentConfig.get().PREDAJNICA, CENA_PRODAJNA);
				rulesPrice.put(TipDokumentConfig.get().NEISPRAVNA_ISPORUKA, CENA_PRODAJNA);
				rulesPrice.put(TipDokumentConfig.get().CARINA_PRIJEM, CENA_PRODAJNA);
				rulesPrice.put(TipDokumentConfig.get().PRENOSNICA_SA_KONSIGNACIJE, CENA_PRODAJNA);
				rulesPrice.put(TipDokumentConfig.get().TREBOVANJE_U_GARANTNOM_ROKU, CENA_PRODAJNA);
			}
			// Runs for every card type in the PRNC branch, so consignment receipts and returns
			// always take CENA here.
			rulesPrice.put(TipDokumentConfig.get().KONSIGNACIJA_PRIJEM_VELIKOPRODAJA, CENA);
			rulesPrice.put(TipDokumentConfig.get().KONSIGNACIJA_PRIJEM_MALOPRODAJA, CENA);
			rulesPrice.put(TipDokumentConfig.get().KONSIGNACIJA_POVRATNICA_VELIKOPRODAJA, CENA);
			rulesPrice.put(TipDokumentConfig.get().KONSIGNACIJA_POVRATNICA_MALOPRODAJA, CENA);

		//radne jedinice tipa V ili S vodjene po prodajnoj
		} else if ((radnaJedinica.getTip().startsWith("V") || radnaJedinica.getTip().startsWith("S")) && radnaJedinica.getNacinVodjenja().equals("PRODAJNA")) {

			rulesPrice.put(TipDokumentConfig.get().PROMENA_STOPE, CENA);

			rulesPrice.put(TipDokumentConfig.get().KALKULACIJA, CENA_PRODAJNA);
			rulesPrice.put(TipDokumentConfig.get().FAKTURA, CENA_PRODAJNA);
			rulesPrice.put(TipDokumentConfig.get().FAKTURA_SERVISA, CENA_PRODAJNA);
			// Unlike the PRNC branch, this branch also prices UVECANJE_LAGERA and
			// UMANJENJE_LAGERA.
			rulesPrice.put(TipDokumentConfig.get().UVECANJE_LAGERA, CENA_PRODAJNA);
			rulesPrice.put(TipDokumentConfig.get().UMANJENJE_LAGERA, CENA_PRODAJNA);
			rulesPrice.put(TipDokumentConfig.get().FAKTURA_INTERNI_RACUN, CENA_PRODAJNA);
			rulesPrice.put(TipDokumentConfig.get().NIVELACIJA, CENA);
			rulesPrice.put("VREDONOSNA_NIVELACIJA", CENA_NULA);

			rulesPrice.put(TipDokumentConfig.get().INTERNI_NALOG, CENA_PRODAJNA);

			rulesPrice.put(TipDokumentConfig.get().POVRATNICA, CENA_PRODAJNA);
			rulesPrice.put(TipDokumentConfig.get().PRIMO_PREDAJNICA, CENA_PRODAJNA);
			rulesPrice.put(TipDokumentConfig.get().OTPREMNICA, CENA_PRODAJNA);
			rulesPrice.put(TipDokumentConfig.get().TRANSFER, CENA_PRODAJNA);
			rulesPrice.put(TipDokumentConfig.get().ZADUZENJE_NASE_KONSIGNACIJE, CENA_PRODAJNA);
			rulesPrice.put(TipDokumentConfig.get().POVRATNICA_NASE_KONSIGNACIJE, CENA_PRODAJNA);
			rulesPrice.put(TipDokumentConfig.get().OTPIS, CENA_PRODAJNA);
			rulesPrice.put(TipDokumentConfig.get().POPIS, CENA);

			rulesPrice.put(TipDokumentConfig.get().GARNITURA, CENA_PRODAJNA);

			rulesPrice.put(TipDokumentConfig.get().DOSTAVNICA, CENA_PRODAJNA);
			rulesPrice.put(TipDokumentConfig.get().PRIJEMNICA_REPRO, CENA_PRODAJNA);
			rulesPrice.put(TipDokumentConfig.get().TREBOVANJE, CENA_PRODAJNA);
			rulesPrice.put(TipDokumentConfig.get().PREDAJNICA, CENA_PRODAJNA);
			rulesPrice.put(TipDokumentConfig.get().NEISPRAVNA_ISPORUKA, CENA_PRODAJNA);
			rulesPrice.put(TipDokumentConfig.get().CARINA_PRIJEM, CENA_PRODAJNA);
			rulesPrice.put(TipDokumentConfig.get().PRENOSNICA_SA_KONSIGNACIJE, CENA_PRODAJNA);
			rulesPrice.put(TipDokumentConfig.get().TREBOVANJE_U_GARANTNOM_ROKU, CENA_PRODAJNA);

			rulesPrice.put(TipDokumentConfig.get().KONSIGNACIJA_PRIJEM_VELIKOPRODAJA, CENA);
			rulesPrice.put(TipDokumentConfig.get().KONSIGNACIJA_PRIJEM_MALOPRODAJA, CENA);
			rulesPrice.put(TipDokumentConfig.get().KONSIGNACIJA_POVRATNICA_VELIKOPRODAJA, CENA);
			rulesPrice.put(TipDokumentConfig.get().KONSIGNACIJA_POVRATNICA_MALOPRODAJA, CENA);

		} else {
			//ostale radne jedinice: cena iz dokumenta
			rulesPrice.put(TipDokumentConfig.get().UVECANJE_LAGERA, CENA);
			// Every unit that is neither V nor S, or whose nacinVodjenja is neither "PRNC" nor
			// "PRODAJNA", gets CENA for all listed types, including the fiscal and transit types
			// that the V/S branches omit.
			rulesPrice.put(TipDokumentConfig.get().KALKULACIJA, CENA);
			rulesPrice.put(TipDokumentConfig.get().PROMENA_STOPE, CENA);
			rulesPrice.put(TipDokumentConfig.get().FAKTURA_SERVISA, CENA);
			rulesPrice.put(TipDokumentConfig.get().FISKALNI_RACUN, CENA);
			rulesPrice.put(TipDokumentConfig.get().FAKTURA, CENA);
			rulesPrice.put(TipDokumentConfig.get().FAKTURA_TRANZITA, CENA);
			rulesPrice.put(TipDokumentConfig.get().FAKTURA_INTERNI_RACUN, CENA);
			rulesPrice.put(TipDokumentConfig.get().NIVELACIJA, CENA);
			rulesPrice.put("VREDONOSNA_NIVELACIJA", CENA);
			rulesPrice.put(TipDokumentConfig.get().INTERNI_NALOG, CENA);
			rulesPrice.put(TipDokumentConfig.get().POVRATNICA, CENA);
			rulesPrice.put(TipDokumentConfig.get().PRIMO_PREDAJNICA, CENA);
			rulesPrice.put(TipDokumentConfig.get().ZADUZENJE_NASE_KONSIGNACIJE, CENA);
			rulesPrice.put(TipDokumentConfig.get().POVRATNICA_NASE_KONSIGNACIJE, CENA);
			rulesPrice.put(TipDokumentConfig.get().KONSIGNACIJA_PRIJEM_VELIKOPRODAJA, CENA);
			rulesPrice.put(TipDokumentConfig.get().KONSIGNACIJA_PRIJEM_MALOPRODAJA, CENA);
			rulesPrice.put(TipDokumentConfig.get().KONSIGNACIJA_POVRATNICA_VELIKOPRODAJA, CENA);
			rulesPrice.put(TipDokumentConfig.get().KONSIGNACIJA_POVRATNICA_MALOPRODAJA, CENA);
			rulesPrice.put(TipDokumentConfig.get().OTPIS, CENA);
			rulesPrice.put(TipDokumentConfig.get().POPIS, CENA);
			rulesPrice.put(TipDokumentConfig.get().UMANJENJE_LAGERA, CENA);
			rulesPrice.put(TipDokumentConfig.get().TRANSFER, CENA);
			rulesPrice.put(TipDokumentConfig.get().OTPREMNICA, CENA);
			rulesPrice.put(TipDokumentConfig.get().FISKALNI_IZVESTAJ, CENA);
			rulesPrice.put(TipDokumentConfig.get().DOSTAVNICA, CENA);
			rulesPrice.put(TipDokumentConfig.get().PRIJEMNICA_REPRO, CENA);
			rulesPrice.put(TipDokumentConfig.get().TREBOVANJE, CENA);
			rulesPrice.put(TipDokumentConfig.get().PREDAJNICA, CENA);
			rulesPrice.put(TipDokumentConfig.get().NEISPRAVNA_ISPORUKA, CENA);
			rulesPrice.put(TipDokumentConfig.get().CARINA_PRIJEM, CENA);
			rulesPrice.put(TipDokumentConfig.get().PRENOSNICA_SA_KONSIGNACIJE, CENA);
			rulesPrice.put(TipDokumentConfig.get().TREBOVANJE_U_GARANTNOM_ROKU, CENA);
		}

	}


	/**
	 * Collects the keys of rules whose value is not 0, which includes the -1 entries. The order
	 * follows HashMap iteration and is not fixed.
	 */
	public Vector<String> getValidDocuments() {
		Vector<String> documents = new Vector<String>();
		Set<String> keys = rules.keySet();
		for (String i: keys)
		{
			// Auto-unboxing is safe here because every value put into rules is a literal int. A
			// null value added through getRules would throw NullPointerException.
			if (rules.get(i) != 0) {
				documents.add(i);
			}
		}
		return documents;
	}

	/**
	 * Joins the valid types into a quoted, comma-separated string. For example, ["A","B"] builds
	 * ",'A','B'" and then drops the leading comma to give "'A','B'".
	 */
	public String getValidVectorDocumentsString() {
		Vector<String> documents = getValidDocuments();
		String temp = "";
		for (String s:documents) temp += ",'"+s+"'";
		// With no valid documents, temp is "" and substring(1, 0) throws
		// StringIndexOutOfBoundsException, which happens after RULE_2 or RULE_3.
		temp = temp.substring(1, temp.length());
		return temp;
	}


	/**
	 * Matches documentType against config codes in order and returns the first matching display
	 * text. Codes not matched fall back to TipDokumentConfig.getNameByValue. storno is unboxed in
	 * every comparison, so a null storno throws NullPointerException once a branch that tests it
	 * is reached.
	 */
	public static String getDocumentOpis(String documentType, String document, String komitent, Integer redniBroj, Integer storno, Date datumDokumenta, String subtype) {

		Format formatter = new SimpleDateFormat("dd.MM.yyyy");
		formatter.format(datumDokumenta);


		if (documentType.equals(TipDokumentConfig.get().FAKTURA_SERVISA)) {
			// For these two-way branches any storno other than 1, including 0 or 2, gives the
			// normal text.
			if (storno!=1)
				return "Faktura servisa: " + document + ",kupac:" + komitent;
			else
				return "Storno fakture servisa: " + document + ",kupac:" + komitent;
		}
		if (documentType.equals(TipDokumentConfig.get().FAKTURA_USLUGA)) {
			if (storno!=1)
				return "Faktura usluga: " + document + ",kupac:" + komitent;
			else
				return "Storno fakture usluga: " + document + ",kupac:" + komitent;
		}
		if (documentType.equals(TipDokumentConfig.get().FAKTURA)) {
			if (storno!=1)
				return "Faktura: " + document + ",kupac:" + komitent;
			else
				return "Storno fakture: " + document + ",kupac:" + komitent;
		}
		if (documentType.equals(TipDokumentConfig.get().KALKULACIJA)) {
			// redniBroj is dereferenced only for KALKULACIJA, so a null redniBroj fails only for
			// that type.
			if (storno == 1)
				return "Storno kalkulacije: " + redniBroj.toString()+",dobav: "+komitent;
			else
				return "Kalkulacija: " + redniBroj.toString() + ", ra\u010dun: " + document+", dobav: "+komitent;
		}
		if (documentType.equals(TipDokumentConfig.get().POPIS)) {
			if (storno!=1)
				return "Popis: " + document;
			else
				return "Storno popisa: " + document;
		}
		if (documentType.equals(TipDokumentConfig.get().OTPIS)) {
			if (storno!=1)
				return "Otpis: " + document;
			else
				return "Storno otpisa: " + document;
		}
		if (documentType.equals(TipDokumentConfig.get().UPLATA_PAZARA)) {
			return "Uplata pazara: " + document;
		}
		// subtype.equals is reached only when the type is NIVELACIJA, thanks to short-circuit &&.
		// subtype may be null for other types but must be non-null for nivelacija.
		if (documentType.equals(TipDokumentConfig.get().NIVELACIJA) && !subtype.equals("VREDNOSNA")) {
			return "Nivelacija: " + document;
		}
		if (documentType.equals(TipDokumentConfig.get().NIVELACIJA) && subtype.equals("VREDNOSNA")) {
			return "Vrednosna nivelacija: " + document;
		}
		if (documentType.equals(TipDokumentConfig.get().ZATVARANJE_PRIHODOM)) {
			return "Zatvori prihodom: " + document + ",komitent:" + komitent;
		}
		if (documentType.equals(TipDokumentConfig.get().ZATVARANJE_RASHODOM)) {
			return "Zatvori rashodom: " + document + ",komitent:" + komitent;
		}
		if (documentType.equals(TipDokumentConfig.get().KNJIZNO_ZADUZENJE_KUPCA_STAVKA)) {
			if (storno!=1)
				return "Knj.zadu\u017e. kupca: " + document + ",kupac: " + komitent;
			else
				return "Storno zadu\u017eenja kupca: " + document + ",kupac: " + komitent;
		}
		if (documentType.equals(TipDokumentConfig.get().KNJIZNO_ODOBRENJE_KUPCA_STAVKA)) {
			if (storno!=1)
				return "Knj.odob. kupca: " + document + ",kupac: " + komitent;
			else
				return "Storno odobrenja kupca: " + document + ",kupac: " + komitent;
		}
		if (documentType.equals(TipDokumentConfig.get().INTERNI_NALOG)) {
			return "Interni nalog: " + document;
		}
		if (documentType.equals(TipDokumentConfig.get().PRIMO_PREDAJNICA)) {
			return "Primopredajnica: " + document;
		}
		if (documentType.equals(TipDokumentConfig.get().POVRATNICA)) {
			return "Povratnica: " + document;
		}
		if (documentType.equals(TipDokumentConfig.get().ZADUZENJE_NASE_KONSIGNACIJE)) {
			return "Zadu\u017eeje na\u0161e konsig.: " + document;
		}
		if (documentType.equals(TipDokumentConfig.get().POVRATNICA_NASE_KONSIGNACIJE)) {
			return "Povratnica na\u0161e konsig.: " + document;
		}
		if (documentType.equals(TipDokumentConfig.get().OTPREMNICA)) {
			return "Otpremnica: " + document + ",kupac:" + komitent;
		}
		if (documentType.equals(TipDokumentConfig.get().OTPIS_POTRAZIVANJA)) {
			return "Otpis potra\u017eivanja: " + document + ", komitent:" + komitent;
		}
		if (documentType.equals(TipDokumentConfig.get().UPLATA_KUPCA)) {
			return "Upl. kupca: " + komitent + ",po dokumentu: " + document;
		}
		if (documentType.equals(TipDokumentConfig.get().UPLATA_KUPCA_POVRACAJ)) {
			return "Pov. upl.kupca: " + komitent + ",po dokumentu: " + document;
		}
		if (documentType.equals(TipDokumentConfig.get().FAKTURA_INTERNI_RACUN)) {
			if (storno!=1)
				return "Interni ra\u010dun: " + document;
			else
				return "Storno interni ra\u010dun: " + document;
		}

		if (documentType.equals(TipDokumentConfig.get().UPLATA_PRIMLJEN_AVANS)) {
			return "Primljen avans,po dok.: " + document + ",kupac:" + komitent;
		}
		if (documentType.equals(TipDokumentConfig.get().ZATVARANJE_AVANSOM_DOBAVLJAC)) {
			return "Zatvaranje avansom: " + document+ ",dobavlja\u010d:" + komitent;
		}
		if (documentType.equals(TipDokumentConfig.get().ZATVARANJE_AVANSOM_KUPAC)) {
			return "Zatvaranje avansom: " + document + ",kupac:" + komitent;
		}
		if (documentType.equals(TipDokumentConfig.get().KONSIGNACIJA_POVRATNICA_MALOPRODAJA)) {
			return "Konsignaciona povratnica: " + document;
		}
		if (documentType.equals(TipDokumentConfig.get().KONSIGNACIJA_POVRATNICA_VELIKOPRODAJA)) {
			return "Konsignaciona povratnica: " + document;
		}
		if (documentType.equals(TipDokumentConfig.get().KONSIGNACIJA_PRIJEM_MALOPRODAJA)) {
			return "Konsignacija prijem: " + document;
		}
		if (documentType.equals(TipDokumentConfig.get().KONSIGNACIJA_PRIJEM_VELIKOPRODAJA)) {
			return "Konsignacija prijem: " + document;
		}
		// Fiscal reports are matched by the config code plus a payment suffix such as "_KESH". The
		// bare code is handled further down with separate storno checks.
		if (documentType.equals(TipDokumentConfig.get().FISKALNI_IZVESTAJ + "_KESH")) {
			if (storno!=1)
				return "Dn. fiskalni izve\u0161taj - ke\u0161: " + document;
			else
				return "Storno Dn. fiskalni izve\u0161taj - ke\u0161: " + document;

		}
		if (documentType.equals(TipDokumentConfig.get().FISKALNI_IZVESTAJ + "_KARTICA")) {
			if (storno!=1)
				return "Dn. fiskalni izve\u0161taj - kartica: " + document;
			else
				return "Storno Dn. fiskalni izve\u0161taj - kartica: " + document;
		}
		if (documentType.equals(TipDokumentConfig.get().FISKALNI_IZVESTAJ + "_CEK")) {
			if (storno!=1)
				return "Dn. fiskalni izve\u0161taj - \u010dek: " + document;
			else
				return "Storno Dn. fiskalni izve\u0161taj - \u010dek: " + document;
		}
		if (documentType.equals(TipDokumentConfig.get().FISKALNI_IZVESTAJ + "_OSTALO")) {
			if (storno!=1)
				return "Dn. fiskalni izve\u0161taj - ostalo: " + document;
			else
				return "Storno Dn. fiskalni izve\u0161taj - ostalo: " + document;
		}
		if (documentType.equals(TipDokumentConfig.get().TRANSFER)) {
			return "Transfer: " + document;
		}
		if (documentType.equals(TipDokumentConfig.get().GARNITURA)) {
			return "Garnitura: " + document;
		}

		// From here, each type is tested with storno == 0 and storno == 1 separately. A storno of
		// 2 matches neither pair and falls through to the name lookup at the end.
		if (documentType.equals(TipDokumentConfig.get().FISKALNI_IZVESTAJ) && storno == 0) {
			return "Fiskalni izve\u0161taj " + document;
		}
		if (documentType.equals(TipDokumentConfig.get().FISKALNI_IZVESTAJ) && storno == 1) {
			return "St.: " + "Fiskalni izve\u0161taj " + document;
		}
		if (documentType.equals(TipDokumentConfig.get().FISKALNI_RACUN) && storno == 0) {
			return "Fiskalni ra\u010dun: " + document;
		}
		if (documentType.equals(TipDokumentConfig.get().FISKALNI_RACUN) && storno == 1) {
			return "St:" + "Fiskalni ra\u010dun: " + document;
		}
		if (documentType.equals(TipDokumentConfig.get().UMANJENJE_LAGERA) && storno == 0) {
			return "Umanjenje lagera: " + document;
		}
		if (documentType.equals(TipDokumentConfig.get().UMANJENJE_LAGERA) && storno == 1) {
			return "St:" + "Umanjenje lagera: " + document;
		}

		if (documentType.equals(TipDokumentConfig.get().UVECANJE_LAGERA) && storno == 0) {
			return "Uve\u0107anje lagera: " + document;
		}
		if (documentType.equals(TipDokumentConfig.get().UVECANJE_LAGERA) && storno == 1) {
			return "St:" + "Uve\u0107anje lagera: " + document;
		}

		if (documentType.equals(TipDokumentConfig.get().DOSTAVNICA) && storno == 0) {
			return "Dostavnica: " + document;
		}
		if (documentType.equals(TipDokumentConfig.get().DOSTAVNICA) && storno == 1) {
			return "St:" + "Dostavnica: " + document;
		}
		if (documentType.equals(TipDokumentConfig.get().PRIJEMNICA_REPRO) && storno == 0) {
			return "Prijemnica repromat.: " + document;
		}
		if (documentType.equals(TipDokumentConfig.get().PRIJEMNICA_REPRO) && storno == 1) {
			return "St:" + "Prijemnica repromat.: " + document;
		}
		if (documentType.equals(TipDokumentConfig.get().TREBOVANJE) && storno == 0) {
			return "Trebovanje: " + document;
		}
		if (documentType.equals(TipDokumentConfig.get().TREBOVANJE) && storno == 1) {
			return "St."+"Trebovanje: " + document;
		}
		if (documentType.equals(TipDokumentConfig.get().PREDAJNICA) && storno == 0) {
			return "Predajnica: " + document;
		}
		if (documentType.equals(TipDokumentConfig.get().PREDAJNICA) && storno == 1) {
			return "St."+ "Predajnica: " + document;
		}
		if (documentType.equals(TipDokumentConfig.get().NEISPRAVNA_ISPORUKA) && storno == 0) {
			return "Neispravna isporuka: " + document;
		}
		if (documentType.equals(TipDokumentConfig.get().NEISPRAVNA_ISPORUKA) && storno == 1) {
			return "St."+ "Neispravna isporuka: " + document;
		}
		if (documentType.equals(TipDokumentConfig.get().CARINA_PRIJEM) && storno == 0) {
			return "Carina prijem: " + document;
		}
		if (documentType.equals(TipDokumentConfig.get().CARINA_PRIJEM) && storno == 1) {
			return "St."+ "Carina prijem: " + document;
		}
		if (documentType.equals(TipDokumentConfig.get().PRENOSNICA_SA_KONSIGNACIJE) && storno == 0) {
			return "Prenosnica sa kons.: " + document;
		}
		if (documentType.equals(TipDokumentConfig.get().PRENOSNICA_SA_KONSIGNACIJE) && storno == 1) {
			return "St."+"Prenosnica sa kons.: " + document;
		}
		if (documentType.equals(TipDokumentConfig.get().TREBOVANJE_U_GARANTNOM_ROKU) && storno == 0) {
			return "Trebovanje u gar. roku: " + document;
		}
		if (documentType.equals(TipDokumentConfig.get().TREBOVANJE_U_GARANTNOM_ROKU) && storno == 1) {
			return "St." + "Trebovanja u gar. roku: " + document;
		}

		// The null second argument is passed through unchanged to getNameByValue, and its result
		// is returned as the description.
		return(TipDokumentConfig.getNameByValue(documentType,null));
	}


	/**
	 * Applies the default rule set, then adds OTPREMNICA as a quantity outflow. defaultRule never
	 * puts OTPREMNICA into rules, so only this selector makes it a valid document.
	 */
	private void withOtpremnicaRule(String tipCena) {
		defaultRule(tipCena);
		rules.put(TipDokumentConfig.get().OTPREMNICA, KOLICINA_IZLAZ);

	}

}

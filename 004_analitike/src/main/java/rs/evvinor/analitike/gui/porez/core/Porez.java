/*
 * Holds the document-type groups and the SQL text used to gather PDV data per document for
 * reporting: input tax, UkalkulisaniPDV entries, issued invoices, import documents, and two
 * advance queries. The queries read dokument, take partner columns from komitent, and sum osnovica
 * and iznos per rate group from dtaksa or taksakalkulacija. Five of the six queries take type
 * lists, dates and extra filters through String.format %s slots, two of them also carry a literal
 * {where} token, and queueIzdateFakture uses only named {…} tokens. No SQL runs here; callers fill
 * the slots and execute the text.
 */
package rs.evvinor.analitike.gui.porez.core;

import rs.evvinor.globals.TipDokumentConfig;

/**
 * Holds only static constants. The arrays, and the query strings that splice in type names, are
 * built once, when the class is first initialized, from whatever TipDokumentConfig.get() returns
 * at that moment. A later change to that configuration does not reach these fields. Although every
 * field is final, array elements can still be reassigned by any code that holds the array. Text
 * passed through String.format treats % as a format marker, so a literal percent sign added to a
 * query with %s slots must be written %%.
 */
public class Porez {
	

    
	/**
	 * Seven type names. The queries compare a.tip against an IN (%s) slot, so whichever list fills
	 * that slot must reach the SQL as quoted, comma-separated string literals. An empty list would
	 * produce IN (), which standard SQL grammar rejects.
	 */
	public static final String[] ulaznaDokumenta = {TipDokumentConfig.get().KALKULACIJA, TipDokumentConfig.get().ZAPISNIK_OTPREMNICE, TipDokumentConfig.get().KNJIZNO_ODOBRENJE_DOBAVLJACA,
		TipDokumentConfig.get().KNJIZNO_ZADUZENJE_DOBAVLJACA, TipDokumentConfig.get().RACUN_DOBAVLJACA, TipDokumentConfig.get().TROSAK, TipDokumentConfig.get().PRIJEMNICA_REPRO};
	
	/**
	 * Four of the seven ulaznaDokumenta types: KALKULACIJA, ZAPISNIK_OTPREMNICE, TROSAK and
	 * PRIJEMNICA_REPRO. It drops the KNJIZNO_* supplier types and RACUN_DOBAVLJACA. The partner
	 * test in queuePrimljeneFaktureUvoz also names TROSAK, KALKULACIJA and PRIJEMNICA_REPRO
	 * directly.
	 */
	public static final String[] ulaznaDokumentaZaUvoz = {TipDokumentConfig.get().KALKULACIJA, TipDokumentConfig.get().ZAPISNIK_OTPREMNICE,TipDokumentConfig.get().TROSAK,
		TipDokumentConfig.get().PRIJEMNICA_REPRO};
	
	/**
	 * Three types: UPLATA_DAT_AVANS, its POVRACAJ counterpart and ZATVARANJE_AVANSOM_DOBAVLJAC. A
	 * list of this shape fits the IN (%s) type slot of queueDatiAvansi or queuePrimljeniAvansi
	 * once it is rendered as quoted names.
	 */
	public static final String[] izdatiAvansi = {TipDokumentConfig.get().UPLATA_DAT_AVANS, TipDokumentConfig.get().UPLATA_DAT_AVANS_POVRACAJ, TipDokumentConfig.get().ZATVARANJE_AVANSOM_DOBAVLJAC};
	/**
	 * Counterpart of izdatiAvansi with the three PRIMLJEN/KUPAC types, in the same order: payment,
	 * POVRACAJ, then ZATVARANJE.
	 */
	public static final String[] primljeniAvansi = {TipDokumentConfig.get().UPLATA_PRIMLJEN_AVANS, TipDokumentConfig.get().UPLATA_PRIMLJEN_AVANS_POVRACAJ, TipDokumentConfig.get().ZATVARANJE_AVANSOM_KUPAC};
	
	/**
	 * Input-tax rows, one per archived document joined to its komitent. The query is wrapped in
	 * SELECT * … AS PDV, so the literal {where} token, which String.format leaves alone, can
	 * filter on aliases such as datpor, rj, pdvkalk or pdvodob. The six %s slots, in order: type
	 * list, excluded podtip list, a filter empty or starting with AND, start and end of
	 * datPrometa, another filter, and a sort prefix empty or ending with a comma. Rate sums skip
	 * tip 'UK' rows. T1 100, T11 50 and T2 20 give 150 and 20, and T3 with no rows gives NULL.
	 */
	public static final String queueUlazniPorez = "SELECT * FROM (SELECT "
			+ "	a.ozndokumenta, "
			+ "	a.tip, "
			+ "	a.podtip, "
			+ "	a.datPrometa datpor, "
			+ "	a.sfrkomitent, "
			+ "	a.storno, "
			+ "	(SELECT ka.rbroj FROM kalkulacija ka WHERE ka.iddok = a.iddok), "
			+ "	(SELECT ka.pdv FROM kalkulacija ka WHERE ka.iddok = a.iddok) as pdvkalk, "
			+ "	(SELECT sum(p.osnovica) FROM dtaksa p WHERE p.iddok = a.iddok AND (p.ozntargr = 'T1' OR p.ozntargr = 'T11' OR p.ozntargr = 'U1') AND NOT p.tip = 'UK'), "
			+ "	(SELECT sum(p.osnovica) FROM dtaksa p WHERE p.iddok = a.iddok AND (p.ozntargr = 'T2' OR p.ozntargr = 'U2') AND NOT p.tip = 'UK'), "
			+ "	(SELECT sum(p.osnovica) FROM dtaksa p WHERE p.iddok = a.iddok AND (p.ozntargr = 'T3' OR p.ozntargr = 'U3') AND NOT p.tip = 'UK'), "
			+ "	(SELECT sum(p.iznos) FROM dtaksa p WHERE p.iddok = a.iddok AND (p.ozntargr = 'T1' OR p.ozntargr = 'T11' OR p.ozntargr = 'U1') AND NOT p.tip = 'UK'), "
			+ "	(SELECT sum(p.iznos) FROM dtaksa p WHERE p.iddok = a.iddok AND (p.ozntargr = 'T2' OR p.ozntargr = 'U2') AND NOT p.tip = 'UK'), "
			+ "	(SELECT sum(p.iznos) FROM dtaksa p WHERE p.iddok = a.iddok AND (p.ozntargr = 'T3' OR p.ozntargr = 'U3') AND NOT p.tip = 'UK'), "
			+ "	k.naziv, "
			+ "	k.grad, "
			+ "	k.pib, "
			+ "	k.srbija, "
			+ "	k.zemljakomitenta, "
			+ "	k.domacikomitent, "
			+ "	(SELECT ka.iznos FROM kalkulacija ka WHERE ka.iddok = a.iddok), "
			+ "	k.obveznikpdv, "
			+ "	a.iddok AS grupa, "
			+ "	(SELECT  sum(p.iznos) FROM taksakalkulacija p WHERE p.iddok = a.iddok AND (p.ozntargr = 'T1' OR p.ozntargr = 'T11' OR p.ozntargr = 'U1') AND NOT p.tip = 'UK' AND p.porezkoduvoza = 1), "
			+ "	(SELECT  sum(p.iznos) FROM taksakalkulacija p WHERE p.iddok = a.iddok AND (p.ozntargr = 'T2' OR p.ozntargr = 'U2') AND NOT p.tip = 'UK' AND p.porezkoduvoza = 1), "
			+ "	(SELECT  sum(p.iznos) FROM taksakalkulacija p WHERE p.iddok = a.iddok AND (p.ozntargr = 'T3' OR p.ozntargr = 'U3') AND NOT p.tip = 'UK' AND p.porezkoduvoza = 1), "
			+ "	(SELECT t.osnovica FROM kalkulacija t WHERE a.iddok = t.iddok), "
			+ "	(SELECT t.bezprava FROM kalkulacija t WHERE a.iddok = t.iddok), "
			+ "	(SELECT t.oslobodjeno FROM kalkulacija t WHERE a.iddok = t.iddok), "
			+ "	a.iznos, "
			+ "	(SELECT p.str1 FROM opstidokument p WHERE a.iddok = p.iddok) as pdvodob, "
			+ "	(SELECT p.str2 FROM opstidokument p WHERE a.iddok = p.iddok), "
			+ "	CASE "
			+ "		WHEN a.oznrj IS NULL THEN 'nema' "
			+ "		ELSE a.oznrj "
			+ "	END AS rj, "
			+ "	a.oznOgranak,"
			+ "	k.tip, "
			+ "   (select  sum(p.osnovica) FROM taksakalkulacija p WHERE p.iddok = a.iddok AND (p.ozntargr = 'T1' OR p.ozntargr = 'T11' OR p.ozntargr = 'U1') AND NOT p.tip = 'UK' AND p.porezkoduvoza = 1), "
			+ "   (select  sum(p.osnovica) FROM taksakalkulacija p WHERE p.iddok = a.iddok AND (p.ozntargr = 'T2' OR p.ozntargr = 'U2') AND NOT p.tip = 'UK' AND p.porezkoduvoza = 1), "
			+ "   (select  sum(p.osnovica) FROM taksakalkulacija p WHERE p.iddok = a.iddok AND (p.ozntargr = 'T3' OR p.ozntargr = 'U3') AND NOT p.tip = 'UK' AND p.porezkoduvoza = 1), "
			+ "   (select  sum(p.osnovica) FROM taksakalkulacija p WHERE p.iddok = a.iddok AND (p.ozntargr = 'S1') AND NOT p.tip = 'UK'),"
			+ "	(SELECT  sum(p.iznos) FROM taksakalkulacija p WHERE p.iddok = a.iddok AND (p.ozntargr = 'S1') AND NOT p.tip = 'UK') "
			+ "FROM "
			+ "	dokument a, komitent k "
			+ "WHERE "
			+ "	a.sfrkomitent = k.sfrkomitent AND "
			+ "	a.tip IN (%s) AND "
			+ "	(NOT a.podtip IN (%s) OR a.podtip IS NULL) AND "
			+ "	a.arhiviran = 1 and not a.rbrdok = -1 "
	+ "	%s AND "
			+ "	a.datprometa >= '%s' "
			+ "	AND a.datprometa <= '%s' "
			+ "	%s "
			+ ") as PDV "
			+ "   {where} "
			+ " ORDER BY"
			+ "	%s datpor ";
    
    /**
     * Seven type names. The grupa CASE in queueIzdateFakture names each of them: FAKTURA and
     * FAKTURA_SERVISA map to 'roba', FAKTURA_INTERNI_RACUN to 'interniracun', the two KNJIZNO_*
     * types and RACUN_KUPCA to 'ostalo', and FAKTURA_USLUGA to 'usluge'. Any type placed in
     * {dokumenta} that the CASE does not name gets a NULL grupa.
     */
    public static final String[] izlaznaDokumenta = {
	TipDokumentConfig.get().FAKTURA,
	TipDokumentConfig.get().FAKTURA_INTERNI_RACUN,
	TipDokumentConfig.get().FAKTURA_SERVISA,
	TipDokumentConfig.get().KNJIZNO_ODOBRENJE_KUPCA_STAVKA,
	TipDokumentConfig.get().KNJIZNO_ZADUZENJE_KUPCA_STAVKA,
	TipDokumentConfig.get().FAKTURA_USLUGA,
	TipDokumentConfig.get().RACUN_KUPCA
    };
    
    /**
     * Single-entry list holding FAKTURA_USLUGA, which the queueIzdateFakture CASE files under
     * grupa 'usluge'. Used as {dokumenta}, it narrows that query's first branch to this one type.
     */
    public static final String[] izlaznaDokumenta1 = {
	TipDokumentConfig.get().FAKTURA_USLUGA
    };
    
    /**
     * Single-entry list with FISKALNI_IZVESTAJ. The second branch of queueIzdateFakture selects
     * that type through its own literal, independent of {dokumenta}. That branch fixes domaci at
     * 1, sets grupa to 'maloprodaja', and puts constants 1 and 0 in the faktura columns.
     */
    public static final String[] izlaznaDokumenta2 = {
	TipDokumentConfig.get().FISKALNI_IZVESTAJ
    };
    
    /**
     * Joins each archived document of the listed types to its UkalkulisaniPDV entry, then UNIONs
     * in UkalkulisaniPDV rows with obrisan = 2. Those rows carry tip 'INSERT', vrsta 'N',
     * oznogranak '1', and zeros or empty strings in the document columns. UNION pairs columns by
     * position, so a column added to one branch needs a match at the same spot in the other.
     * datpor is a.datum for KALKULACIJA, TROSAK, RACUN_DOBAVLJACA and ZAPISNIK_OTPREMNICE, and
     * datprometa otherwise. The outer WHERE drops obrisan = 1 and filters by datpor. Slots: types,
     * excluded podtip, start, end, and a filter starting with AND.
     */
    public static final String queueUkalkulisaniPorez = "SELECT * FROM"
	+ "	((SELECT "
	+ "		a.ozndokumenta, "
	+ "		a.tip, "
	+ "		a.podtip, "
	+ "		CASE "
	+ "			WHEN a.tip = '" + TipDokumentConfig.get().KALKULACIJA + "' THEN a.datum "
	+ "			WHEN a.tip = '" + TipDokumentConfig.get().TROSAK + "' THEN a.datum "
	+ "			WHEN a.tip = '" + TipDokumentConfig.get().RACUN_DOBAVLJACA + "' THEN a.datum "
	+ "			WHEN a.tip = '" + TipDokumentConfig.get().ZAPISNIK_OTPREMNICE + "' THEN a.datum "
	+ "			ELSE a.datprometa "
	+ "		END AS datpor, "
	+ "		a.sfrkomitent, "
	+ "		a.storno, "
	+ "		(SELECT ka.rbroj FROM kalkulacija ka WHERE ka.iddok = a.iddok), "
	+ "		(SELECT ka.pdv FROM kalkulacija ka WHERE ka.iddok = a.iddok), "
	+ "		(SELECT sum(p.osnovica) FROM dtaksa p WHERE p.iddok = a.iddok AND (p.ozntargr = 'T1' OR p.ozntargr = 'T11' OR p.ozntargr = 'U1') AND (p.tip = 'UK' OR (p.tip = 'U' and a.tip='PRIMO_PREDAJNICA'))), "
	+ "		(SELECT sum(p.osnovica) FROM dtaksa p WHERE p.iddok = a.iddok AND (p.ozntargr = 'T2' OR p.ozntargr = 'U2') AND (p.tip = 'UK' OR (p.tip = 'U' and a.tip='PRIMO_PREDAJNICA'))), "
	+ "		(SELECT sum(p.osnovica) FROM dtaksa p WHERE p.iddok = a.iddok AND (p.ozntargr = 'T3' OR p.ozntargr = 'U3') AND (p.tip = 'UK' OR (p.tip = 'U' and a.tip='PRIMO_PREDAJNICA'))), "
	+ "		(SELECT sum(p.iznos) FROM dtaksa p WHERE p.iddok = a.iddok AND (p.ozntargr = 'T1' OR p.ozntargr = 'T11' OR p.ozntargr = 'U1') AND (p.tip = 'UK' OR (p.tip = 'U' and a.tip='PRIMO_PREDAJNICA'))), "
	+ "		(SELECT sum(p.iznos) FROM dtaksa p WHERE p.iddok = a.iddok AND (p.ozntargr = 'T2' OR p.ozntargr = 'U2') AND (p.tip = 'UK' OR (p.tip = 'U' and a.tip='PRIMO_PREDAJNICA'))), "
	+ "		(SELECT sum(p.iznos) FROM dtaksa p WHERE p.iddok = a.iddok AND (p.ozntargr = 'T3' OR p.ozntargr = 'U3') AND (p.tip = 'UK' OR (p.tip = 'U' and a.tip='PRIMO_PREDAJNICA'))), "
	+ "		(select k.naziv from komitent k where a.sfrkomitent = k.sfrkomitent), "
	+ "		(select k.grad from komitent k where a.sfrkomitent = k.sfrkomitent), "
	+ "		(select k.pib from komitent k where a.sfrkomitent = k.sfrkomitent), "
	+ "		(select k.srbija from komitent k where a.sfrkomitent = k.sfrkomitent), "
	+ "		(select k.zemljakomitenta from komitent k where a.sfrkomitent = k.sfrkomitent), "
	+ "		(select k.domacikomitent from komitent k where a.sfrkomitent = k.sfrkomitent), "
	+ "		(SELECT ka.iznos FROM kalkulacija ka WHERE ka.iddok = a.iddok), "
	+ "		(select k.obveznikpdv from komitent k where a.sfrkomitent = k.sfrkomitent), "
	+ "		a.iddok AS grupa, "
	+ "		(SELECT  sum(p.iznos) FROM taksakalkulacija p WHERE p.iddok = a.iddok AND (p.ozntargr = 'T1' OR p.ozntargr = 'T11' OR p.ozntargr = 'U1') AND (p.tip = 'UK') AND p.porezkoduvoza = 1), "
	+ "		(SELECT  sum(p.iznos) FROM taksakalkulacija p WHERE p.iddok = a.iddok AND (p.ozntargr = 'T2' OR p.ozntargr = 'U2') AND (p.tip = 'UK') AND p.porezkoduvoza = 1), "
	+ "		(SELECT  sum(p.iznos) FROM taksakalkulacija p WHERE p.iddok = a.iddok AND (p.ozntargr = 'T3' OR p.ozntargr = 'U3') AND (p.tip = 'UK') AND p.porezkoduvoza = 1), "
	+ "		(SELECT t.osnovica FROM kalkulacija t WHERE a.iddok = t.iddok), "
	+ "		(SELECT t.bezprava FROM kalkulacija t WHERE a.iddok = t.iddok), "
	+ "		(SELECT t.oslobodjeno FROM kalkulacija t WHERE a.iddok = t.iddok), "
	+ "		a.iznos, "
	+ "		(SELECT p.str1 FROM opstidokument p WHERE a.iddok = p.iddok), "
	+ "		(SELECT p.str2 FROM opstidokument p WHERE a.iddok = p.iddok), "
	+ "		CASE "
	+ "			WHEN a.oznrj IS NULL THEN 'nema' "
	+ "			ELSE a.oznrj "
	+ "		END AS rj, "
	+ "		a.oznOgranak as oznogranak, "
	+ "		(select k.tip from komitent k where a.sfrkomitent = k.sfrkomitent), "
	+ "   	(select  sum(p.osnovica) FROM taksakalkulacija p WHERE p.iddok = a.iddok AND (p.ozntargr = 'T1' OR p.ozntargr = 'T11' OR p.ozntargr = 'U1') AND (p.tip = 'UK') AND p.porezkoduvoza = 1), "
	+ "  	 	(select  sum(p.osnovica) FROM taksakalkulacija p WHERE p.iddok = a.iddok AND (p.ozntargr = 'T2' OR p.ozntargr = 'U2') AND (p.tip = 'UK') AND p.porezkoduvoza = 1), "
	+ "   	(select  sum(p.osnovica) FROM taksakalkulacija p WHERE p.iddok = a.iddok AND (p.ozntargr = 'T3' OR p.ozntargr = 'U3') AND (p.tip = 'UK') AND p.porezkoduvoza = 1), "
	+ "   	(select  sum(p.osnovica) FROM taksakalkulacija p WHERE p.iddok = a.iddok AND (p.ozntargr = 'S1') AND (p.tip = 'UK')),"
	+ "		(SELECT  sum(p.iznos) FROM taksakalkulacija p WHERE p.iddok = a.iddok AND (p.ozntargr = 'S1') AND (p.tip = 'UK')), "
	+ " 		X.idPdv,"
	+ "		X.idDok,"
	+ "		X.visaOsnovica,"
	+ "		X.nizaOsnovica,"
	+ "		X.visaPdv,"
	+ "		X.nizaPdv,"
	+ "		X.neoporezivo,"
	+ "		X.obrisan as obrisan,"
	+ "		X.datum,"
	+ "		X.sfrKomitent,"
	+ "		X.oznDokumenta,"
	+ "		X.opis,"
	+ "		X.oznrj,"
	+ "		X.idpdv,"
	+ "		a.vrsta  "
	+ "	FROM "
	+ "		dokument a "
	+ "		FULL JOIN UkalkulisaniPDV X ON X.IDDOK = A.IDDOK"
	+ "	WHERE "
	+ "		a.tip IN (%s) AND "
	+ "		(NOT a.podtip IN (%s) OR a.podtip IS NULL) AND "
	+ "		a.arhiviran = 1 and not a.rbrdok = -1) "
	+ "	UNION "
	+ "	(SELECT "
	+ "	 '',"
	+ "	 'INSERT', "
	+ "	 '', "
	+ "	 X.DATUM as datpor, "
	+ "	 '', "
	+ "	 0, "
	+ "	 0, "
	+ "	 '', "
	+ "	 0, "
	+ "	 0, "
	+ "	 0, "
	+ "	 0, "
	+ "	 0, "
	+ "	 0, "
	+ "	 '', "
	+ "	 '', "
	+ "	 '', "
	+ "	 0, "
	+ "	 '', "
	+ "	 0, "
	+ "	 0, "
	+ "	 0, "
	+ "	 0, "
	+ "	 0, "
	+ "	 0, "
	+ "	 0, "
	+ "	 0, "
	+ "	 0, "
	+ "	 0, "
	+ "	 0, "
	+ "	 '', "
	+ "	 '', "
	+ "	 X.oznrj as rj, "
	+ "	 '1' as oznogranak, "
	+ "	 0, "
	+ "	 0, "
	+ "	 0, "
	+ "	 0, "
	+ "	 0, "
	+ "	 0, "
	+ "	 X.idPdv, "
	+ "	 X.idDok, "
	+ "	 X.visaOsnovica, "
	+ "	 X.nizaOsnovica, "
	+ "	 X.visaPdv, "
	+ "	 X.nizaPdv, "
	+ "	 X.neoporezivo, "
	+ "	 X.obrisan as obrisan, "
	+ "	 X.datum, "
	+ "	 X.sfrKomitent, "
	+ "	 X.oznDokumenta,"
	+ "	 X.opis,"
	+ "	 X.oznrj,"
	+ "	 X.idpdv,"
	+ "	 'N'   "
	+ "	 FROM 	"
	+ "		UkalkulisaniPDV X "
	+ "	 WHERE "
	+ "		X.obrisan = 2 "
	+ ")"
	+ ")N "
	+ "WHERE "
	+ "		(N.obrisan is null OR N.obrisan != 1) AND"
	+ "		N.datpor >= '%s' "
	+ "		AND N.datpor <= '%s' "
	+ "		%s  "
	+ "ORDER BY "
	+ "	N.datpor ";
    
    
    /**
     * Three UNIONed branches. The first takes documents whose tip is in {dokumenta}. The second
     * takes FISKALNI_IZVESTAJ documents that have an opstidokument row. The third takes incoming
     * documents owning a taksakalkulacija S1 row, with grupa 'ssirovine' and only the S1 columns
     * filled. {komitent} and {radnajedinica} appear in every branch and must be empty or start
     * with AND, while {sort} must be empty or end with a comma. The first and third branches skip
     * radnajedinica gtip 'E'. The fiscal net amount is COALESCE(T1 base,0)+COALESCE(T2 base,0), so
     * T1 1000 with no T2 gives 1000.
     */
    public static final String queueIzdateFakture = "(SELECT "
	    + "	a.ozndokumenta, "
	    + "	a.tip, "
	    + "	a.podtip, "
	    + "	CASE "
	    + "		WHEN a.tip = '" + TipDokumentConfig.get().KALKULACIJA + "' THEN a.datum "
	    + "		WHEN a.tip = '" + TipDokumentConfig.get().TROSAK + "' THEN a.datum "
	    + "		ELSE a.datprometa "
	    + "	END AS datpor, "
	    + "	a.sfrkomitent, "
	    + "	a.storno, "
	    + "	(SELECT f.saporezom from faktura f where f.iddok = a.iddok), "
	    + "	(SELECT f.sapravomnaodbitak from faktura f where f.iddok = a.iddok),"
	    + "	(select sum(p.osnovica) from dtaksa p where p.iddok = a.iddok and (p.ozntargr = 'T1' OR p.ozntargr = 'T11' or p.ozntargr = 'U1')), "
	    + "	(select sum(p.osnovica) from dtaksa p where p.iddok = a.iddok and (p.ozntargr = 'T2' or p.ozntargr = 'U2')), "
	    + "	(select sum(p.iznos) from dtaksa p where p.iddok = a.iddok and (p.ozntargr = 'T1' OR p.ozntargr = 'T11' or p.ozntargr = 'U1')), "
	    + "	(select sum(p.iznos) from dtaksa p where p.iddok = a.iddok and (p.ozntargr = 'T2' or p.ozntargr = 'U2')), "
	    + "	(select k.naziv FROM komitent k where a.sfrkomitent = k.sfrkomitent), "
	    + "	(select k.grad  FROM komitent k where a.sfrkomitent = k.sfrkomitent), "
	    + "	(select k.pib  FROM komitent k where a.sfrkomitent = k.sfrkomitent), "
	    + "	(select k.srbija  FROM komitent k where a.sfrkomitent = k.sfrkomitent), "
	    + "	(select k.zemljakomitenta  FROM komitent k where a.sfrkomitent = k.sfrkomitent), "
	    + "	(select k.domacikomitent  FROM komitent k where a.sfrkomitent = k.sfrkomitent) AS domaci, "
	    + "	(select f.iznosbezporeza  FROM faktura f where a.iddok = f.iddok), "
	    + "	CASE a.tip "
	    + "		WHEN '" + TipDokumentConfig.get().FAKTURA + "' THEN 'roba' "
	    + "		WHEN '" + TipDokumentConfig.get().FAKTURA_ZA_OTPREMNICE + "' THEN 'roba' "
	    + "		WHEN '" + TipDokumentConfig.get().FAKTURA_SERVISA + "' THEN 'roba' "
	    + "		WHEN '" + TipDokumentConfig.get().FAKTURA_INTERNI_RACUN + "' THEN 'interniracun' "
	    + "		WHEN '" + TipDokumentConfig.get().KNJIZNO_ODOBRENJE_KUPCA_STAVKA + "' THEN 'ostalo' "
	    + "		WHEN '" + TipDokumentConfig.get().KNJIZNO_ZADUZENJE_KUPCA_STAVKA + "' THEN 'ostalo' "
	    + "		WHEN '" + TipDokumentConfig.get().RACUN_KUPCA + "' THEN 'ostalo' "
	    + "		WHEN '" + TipDokumentConfig.get().FAKTURA_USLUGA + "' THEN 'usluge' "
	    + "	END AS grupa, "
	    + "	a.iznos, "
	    + "	CASE "
	    + "		WHEN a.oznrj IS NULL THEN 'nema' "
	    + "		ELSE a.oznrj "
	    + "	END AS rj, "
	    + "	a.oznOgranak, "
	    + "	a.iddok AS iddok,"
	    + "	(SELECT sum(p.osnovica) FROM dtaksa p WHERE p.iddok = a.iddok AND p.ozntargr = 'S1' ),"
	    + "	0, "
	    + "   (SELECT str1 FROM opstidokument p WHERE p.iddok = a.iddok ) "

			+ "FROM "
			+ "	dokument a "
			+ "WHERE "
			+ "	a.tip in ({dokumenta}) AND "
			+ "	a.arhiviran = 1 AND NOT a.rbrdok = -1 AND"
			+ "	(NOT ((select r.gtip from radnajedinica r where A.OZNRJ  = r.oznrj and a.oznogranak = r.oznogranak) = 'E') OR (A.OZNRJ IS NULL))"
			+ "  	{komitent} AND "
			+ "	a.datprometa >= '{pocetnidatum}' AND "
			+ "	a.datprometa <= '{krajnjidatum}' "
			+ "	{radnajedinica} "
			+ "ORDER BY "
			+ "	domaci, grupa, iddok) "
			+ "UNION "
			+ "(SELECT "
			+ "	a.ozndokumenta, "
			+ "	a.tip, "
			+ "	a.podtip, "
			+ "	a.datprometa AS datpor, "
			+ "	a.sfrkomitent, "
			+ "	a.storno, "
			+ "	1 , "
			+ "	0 , "
			+ "	(SELECT sum(p.osnovica) FROM dtaksa p WHERE p.iddok = a.iddok AND (p.ozntargr = 'T1'  OR p.ozntargr = 'T11' or p.ozntargr = 'U1')), "
			+ "	(SELECT sum(p.osnovica) FROM dtaksa p WHERE p.iddok = a.iddok AND (p.ozntargr = 'T2' or p.ozntargr = 'U2')), "
			+ "	(SELECT sum(p.iznos) FROM dtaksa p WHERE p.iddok = a.iddok AND (p.ozntargr = 'T1' OR p.ozntargr = 'T11'  or p.ozntargr = 'U1')), "
			+ "	(SELECT sum(p.iznos) FROM dtaksa p WHERE p.iddok = a.iddok AND (p.ozntargr = 'T2' or p.ozntargr = 'U2')), "
			+ "	(SELECT k.naziv FROM komitent k WHERE a.sfrkomitent = k.sfrkomitent), "
			+ "	(SELECT k.grad  FROM komitent k WHERE a.sfrkomitent = k.sfrkomitent), "
			+ "	(SELECT k.pib  FROM komitent k WHERE a.sfrkomitent = k.sfrkomitent), "
			+ "	(SELECT k.srbija  FROM komitent k WHERE a.sfrkomitent = k.sfrkomitent), "
			+ "	(SELECT k.zemljakomitenta  FROM komitent k WHERE a.sfrkomitent = k.sfrkomitent), "
			+ "	1 AS domaci, "
			+ "	COALESCE((SELECT sum(p.osnovica) FROM dtaksa p WHERE p.iddok = a.iddok AND (p.ozntargr = 'T1' OR p.ozntargr = 'T11' or p.ozntargr = 'U1')), 0)+ COALESCE((SELECT sum(p.osnovica) FROM dtaksa p WHERE p.iddok = a.iddok AND (p.ozntargr = 'T2' OR p.ozntargr = 'U2')), 0), "
			+ "	CASE a.tip "
			+ "		WHEN '" + TipDokumentConfig.get().FISKALNI_IZVESTAJ + "' THEN 'maloprodaja' "
			+ "	END AS grupa, "
			+ "	a.iznos, "
			+ "	CASE "
			+ "		WHEN a.oznrj IS NULL THEN 'nema' "
			+ "		ELSE a.oznrj "
			+ "	END AS rj, "
			+ "	a.oznOgranak,"
			+ "   a.iddok AS iddok,"
			+ "	0,"
			+ "	0, "
			+ "	null "
			+ "	FROM "
			+ "		dokument a, opstidokument f "
			+ "	WHERE "
			+ "		a.iddok = f.iddok AND a.tip in ('"+TipDokumentConfig.get().FISKALNI_IZVESTAJ+"') AND "
			+ "		a.arhiviran = 1 AND NOT a.rbrdok = -1 "
			+ "		{komitent} AND "
			+ "		a.datprometa >= '{pocetnidatum}' AND "
			+ "		a.datprometa <= '{krajnjidatum}' "
			+ "		{radnajedinica} "
			+ "	ORDER BY "
			+ "		domaci, grupa, iddok)"
			
			+ "UNION "
			+ "(SELECT "
			+ "	a.ozndokumenta,  "
			+ "	a.tip,  "
			+ "	a.podtip,  "
			+ "	a.datprometa AS datpor, "
			+ "	a.sfrkomitent, "
			+ "	a.storno, "
			+ "	0,"
			+ "	0,"
			+ "	0,"
			+ "	0,"
			+ "	0,"
			+ "	0,"
			+ "	(select k.naziv FROM komitent k where a.sfrkomitent = k.sfrkomitent), "
			+ "	(select k.grad  FROM komitent k where a.sfrkomitent = k.sfrkomitent), "
			+ "	(select k.pib  FROM komitent k where a.sfrkomitent = k.sfrkomitent), "
			+ "	(select k.srbija  FROM komitent k where a.sfrkomitent = k.sfrkomitent),  "
			+ "	(select k.zemljakomitenta  FROM komitent k where a.sfrkomitent = k.sfrkomitent), "
			+ "	(select k.domacikomitent  FROM komitent k where a.sfrkomitent = k.sfrkomitent) AS domaci, "
			+ "	0,"
			+ "	'ssirovine' AS grupa, "
			+ "	0,"
			+ "	CASE "
			+ "		WHEN a.oznrj IS NULL THEN 'nema' "
			+ "		ELSE a.oznrj "
			+ "	END AS rj, "
			+ "	a.oznOgranak,  "
			+ "	a.iddok AS iddok, "
			+ "	(SELECT sum(p.osnovica) FROM dtaksa p WHERE p.iddok = a.iddok AND p.ozntargr = 'S1' ), "
			+ "	(SELECT sum(p.iznos) FROM dtaksa p WHERE p.iddok = a.iddok AND p.ozntargr = 'S1'), "
			+ "	null "
			+ "	FROM "
			+ "		dokument a, taksakalkulacija f "
			+ "	WHERE "
			+ "		a.iddok = f.iddok AND a.tip IN ('KALKULACIJA','ZAPISNIK_OTPREMNICE','ODOBRENJE_DOBAVLJACA','ZADUZENJE_DOBAVLJACA','RACUN_DOBAVLJACA','TROSAK') AND "
			+ "	(NOT a.podtip IN ('OTPREMNICA', 'PRENOSNICA', 'INTERNI', 'Kupac', 'POCETNO') OR a.podtip IS NULL) AND f.ozntargr = 'S1' AND "
			+ "		a.arhiviran = 1 AND "
			+ "		(NOT ((select r.gtip from radnajedinica r where A.OZNRJ  = r.oznrj and a.oznogranak = r.oznogranak) = 'E') OR (A.OZNRJ IS NULL)) "
			+ "	  	{komitent} AND NOT a.rbrdok = -1 AND"
			+ "		a.datprometa >= '{pocetnidatum}' AND "
			+ "		a.datprometa <= '{krajnjidatum}' "
			+ "		{radnajedinica} "
			+ "	ORDER BY "
			+ "		domaci, grupa, iddok) "
			+ "	ORDER BY "
			+ "		{sort} domaci, grupa, iddok";

    /**
     * The inner join to kalkulacija kl keeps only documents that have a kalkulacija row. The
     * partner test keeps three cases: domacikomitent = 0; domestic partners with srbija = 0; or a
     * TROSAK whose idkalkulacija points to a KALKULACIJA or PRIJEMNICA_REPRO with PDV 'INO'. AND
     * binds tighter than OR, so the nonzero porezkoduvoza sum applies to that third case alone. A
     * document without taksakalkulacija rows yields a NULL sum and fails that case. grupa is
     * idkalkulacija for TROSAK and iddok otherwise, so a TROSAK pointing at kalkulacija 50 sorts
     * beside document 50. Slots: types, excluded podtip, start and end of a.datum.
     */
    public static final String queuePrimljeneFaktureUvoz = "(SELECT "
	    + "a.ozndokumenta, "
	    + "a.tip, "
	    + "a.podtip, "
	    + "a.datum, "
	    + "a.sfrkomitent, "
	    + "a.storno, "
	    + "(select ka.rbroj FROM kalkulacija ka WHERE ka.iddok = a.iddok), "
	    + "(select ka.pdv FROM kalkulacija ka WHERE ka.iddok = a.iddok), "
	    + "(select sum(p.osnovica) FROM dtaksa p WHERE p.iddok = a.iddok AND (p.ozntargr = 'T1'  OR p.ozntargr = 'T11' OR p.ozntargr = 'U1') AND NOT p.tip = 'UK'), "
	    + "(select sum(p.osnovica) FROM dtaksa p WHERE p.iddok = a.iddok AND (p.ozntargr = 'T2' OR p.ozntargr = 'U2') AND NOT p.tip = 'UK'), "
	    + "(select sum(p.osnovica) FROM dtaksa p WHERE p.iddok = a.iddok AND (p.ozntargr = 'T3' OR p.ozntargr = 'U3') AND NOT p.tip = 'UK'), "
	    + "(select sum(p.iznos) FROM dtaksa p WHERE p.iddok = a.iddok AND (p.ozntargr = 'T1' OR p.ozntargr = 'T11' OR p.ozntargr = 'U1') AND NOT p.tip = 'UK'), "
	    + "(select sum(p.iznos) FROM dtaksa p WHERE p.iddok = a.iddok AND (p.ozntargr = 'T2' OR p.ozntargr = 'U2') AND NOT p.tip = 'UK'), "
	    + "(select sum(p.iznos) FROM dtaksa p WHERE p.iddok = a.iddok AND (p.ozntargr = 'T3' OR p.ozntargr = 'U3') AND NOT p.tip = 'UK'), "
	    + "k.naziv, "
	    + "k.grad, "
	    + "k.pib, "
	    + "k.srbija, "
	    + "k.zemljakomitenta, "
	    + "k.domacikomitent, "
	    + "(select ka.iznos FROM kalkulacija ka WHERE ka.iddok = a.iddok), "
	    + "k.obveznikpdv, "
	    + "CASE a.tip "
	    + "WHEN '" + TipDokumentConfig.get().TROSAK + "' THEN (SELECT t.idkalkulacija FROM kalkulacija t WHERE a.iddok = t.iddok) "
	    + "ELSE a.iddok "
	    + "END "
	    + "AS grupa, "
	    + "(select  sum(p.iznos) FROM taksakalkulacija p WHERE p.iddok = a.iddok AND (p.ozntargr = 'T1' OR p.ozntargr = 'T11' OR p.ozntargr = 'U1') AND NOT p.tip = 'UK' AND p.porezkoduvoza = 1), "
	    + "(select  sum(p.iznos) FROM taksakalkulacija p WHERE p.iddok = a.iddok AND (p.ozntargr = 'T2' OR p.ozntargr = 'U2') AND NOT p.tip = 'UK' AND p.porezkoduvoza = 1), "
	    + "(select  sum(p.iznos) FROM taksakalkulacija p WHERE p.iddok = a.iddok AND (p.ozntargr = 'T3' OR p.ozntargr = 'U3') AND NOT p.tip = 'UK' AND p.porezkoduvoza = 1), "
	    + "(SELECT t.osnovica FROM kalkulacija t WHERE a.iddok = t.iddok), "
	    + "(SELECT t.bezprava FROM kalkulacija t WHERE a.iddok = t.iddok), "
	    + "(SELECT t.oslobodjeno FROM kalkulacija t WHERE a.iddok = t.iddok), "
	    + "a.iznos, "
	    + "(SELECT p.str1 FROM opstidokument p WHERE a.iddok = p.iddok), "
	    + "(SELECT p.str2 FROM opstidokument p WHERE a.iddok = p.iddok), "
	    + "a.oznrj, "
	    + "a.oznOgranak, "
	    + "k.tip, "
	    + "(select  sum(p.osnovica) FROM taksakalkulacija p WHERE p.iddok = a.iddok AND (p.ozntargr = 'T1' OR p.ozntargr = 'T11' OR p.ozntargr = 'U1') AND NOT p.tip = 'UK' AND p.porezkoduvoza = 1), "
	    + "(select  sum(p.osnovica) FROM taksakalkulacija p WHERE p.iddok = a.iddok AND (p.ozntargr = 'T2' OR p.ozntargr = 'U2') AND NOT p.tip = 'UK' AND p.porezkoduvoza = 1), "
	    + "(select  sum(p.osnovica) FROM taksakalkulacija p WHERE p.iddok = a.iddok AND (p.ozntargr = 'T3' OR p.ozntargr = 'U3') AND NOT p.tip = 'UK' AND p.porezkoduvoza = 1),"
	    + "(SELECT sum(p.osnovica) FROM dtaksa p WHERE p.iddok = a.iddok AND p.ozntargr = 'S1' ), "
	    + "(SELECT sum(p.iznos) FROM dtaksa p WHERE p.iddok = a.iddok AND p.ozntargr = 'S1') "
	    + "FROM dokument a, komitent k, kalkulacija kl "
	    + "WHERE "
	    + " 		a.sfrkomitent = k.sfrkomitent AND "
	    + "		a.tip IN (%s) AND "
	    + "		(NOT a.podtip IN (%s) OR a.podtip IS NULL) AND "
	    + "		a.arhiviran = 1 AND NOT a.rbrdok = -1 AND"
	    + "		(k.domacikomitent = 0 OR(k.domacikomitent = 1 AND k.srbija = 0) OR (kl.tip = '" + TipDokumentConfig.get().TROSAK + "' and kl.idkalkulacija in (select kalk.iddok FROM kalkulacija kalk where kalk.tip IN ('" + TipDokumentConfig.get().KALKULACIJA + "', '" + TipDokumentConfig.get().PRIJEMNICA_REPRO + "') AND KALK.PDV = 'INO')) AND ( select sum(uvoz.porezkoduvoza) from taksakalkulacija uvoz where uvoz.iddok = kl.iddok ) <> 0) "
	    + " 		AND kl.iddok = a.iddok AND a.datum >= '%s' AND a.datum <= '%s' "
	    + "ORDER BY grupa, a.datprometa)";

    /**
     * One row per archived document of the listed types that has an opstidokument row and a
     * komitent; only podtip POCETNO is excluded. The first tax-amount sum adds S1 rows to T1, T11
     * and U1, and the last column repeats the S1 amount alone. A document with T1 tax 20 and S1
     * tax 5 therefore shows 25 there and 5 at the end. The %s slots are: type list, a filter empty
     * or starting with AND, and the start and end of a.datum. The literal {where} survives
     * formatting and must be replaced before the text is valid SQL.
     */
    public static final String queueDatiAvansi = "SELECT "
			+ "a.ozndokumenta, "
			+ "a.tip, "
			+ "a.podtip, "
			+ "a.datum, "
			+ "a.sfrkomitent, "
			+ "a.storno, "
			+ "od.iznosbezporeza, "
			+ "od.str3, "
			+ "(select sum(p.osnovica) FROM dtaksa p WHERE p.iddok = a.iddok AND (p.ozntargr = 'T1' OR p.ozntargr = 'T11' OR p.ozntargr = 'U1')), "
			+ "(select sum(p.osnovica) FROM dtaksa p WHERE p.iddok = a.iddok AND (p.ozntargr = 'T2' OR p.ozntargr = 'U2')), "
			+ "(select sum(p.osnovica) FROM dtaksa p WHERE p.iddok = a.iddok AND (p.ozntargr = 'T3' OR p.ozntargr = 'U3')), "
			+ "(select sum(p.iznos) FROM dtaksa p WHERE p.iddok = a.iddok AND (p.ozntargr = 'T1' OR p.ozntargr = 'T11' OR p.ozntargr = 'U1' OR p.ozntargr = 'S1')), "
			+ "(select sum(p.iznos) FROM dtaksa p WHERE p.iddok = a.iddok AND (p.ozntargr = 'T2' OR p.ozntargr = 'U2')), "
			+ "(select sum(p.iznos) FROM dtaksa p WHERE p.iddok = a.iddok AND (p.ozntargr = 'T3' OR p.ozntargr = 'U3')), "
			+ "k.naziv, "
			+ "k.grad, "
			+ "k.pib, "
			+ "k.srbija, "
			+ "k.zemljakomitenta, "
			+ "k.domacikomitent, "
			+ "od.iznossaporezom, "
			+ "k.obveznikpdv, "
			+ "a.oznrj, "
			+ "a.oznOgranak, "
			+ "(select sum(p.iznos) FROM dtaksa p WHERE p.iddok = a.iddok AND p.ozntargr = 'S1') "
			+ "FROM dokument a, opstidokument od, komitent k "
			+ "WHERE a.sfrkomitent = k.sfrkomitent "
			+ "AND a.tip IN (%s) "
			+ "AND (NOT a.podtip = 'POCETNO' OR a.podtip IS NULL) "
			+ "AND od.iddok = a.iddok "
			+ "AND a.arhiviran = 1 "
			+ "%s "
			+ "AND a.datum >= '%s' AND a.datum <= '%s'  "
			+ "{where} "
			+ "ORDER BY a.datum";

	/**
	 * Same joins as queueDatiAvansi, but dated and filtered by a.datprometa. It carries only the
	 * T1 and T2 rate groups and ends with the S1 base (osnovica) instead of the S1 amount. It has
	 * four %s slots and no {where} token: type list, a filter empty or starting with AND, start
	 * date and end date. Rows are ordered by k.domacikomitent alone, so rows sharing the same flag
	 * come back in no defined order.
	 */
	public static final String queuePrimljeniAvansi = "SELECT "
			+ "a.ozndokumenta, "
			+ "a.tip, "
			+ "a.podtip, "
			+ "a.datprometa, "
			+ "a.sfrkomitent, "
			+ "a.storno, "
			+ "od.iznossaporezom, "
			+ "od.iznosbezporeza,"
			+ "(select sum(p.osnovica) from dtaksa p where p.iddok = a.iddok and (p.ozntargr = 'T1' OR p.ozntargr = 'T11'  or p.ozntargr = 'U1')), "
			+ "(select sum(p.osnovica) from dtaksa p where p.iddok = a.iddok and (p.ozntargr = 'T2' or p.ozntargr = 'U2')), "
			+ "(select sum(p.iznos) from dtaksa p where p.iddok = a.iddok and (p.ozntargr = 'T1' OR p.ozntargr = 'T11'  or p.ozntargr = 'U1')), "
			+ "(select sum(p.iznos) from dtaksa p where p.iddok = a.iddok and (p.ozntargr = 'T2' or p.ozntargr = 'U2')), "
			+ "k.naziv, "
			+ "k.grad, "
			+ "k.pib, "
			+ "k.srbija, "
			+ "k.zemljakomitenta, "
			+ "k.domacikomitent, "
			+ "od.str3, "
			+ "a.oznrj, "
			+ "a.oznOgranak,"
			+ "(select sum(p.osnovica) FROM dtaksa p WHERE p.iddok = a.iddok AND p.ozntargr = 'S1') "
			+ " FROM dokument a, opstidokument od, komitent k "
			+ "WHERE a.iddok = od.iddok "
			+ "AND a.sfrkomitent = k.sfrkomitent "
			+ "AND a.tip in (%s) "
			+ "AND (NOT a.podtip = 'POCETNO' OR a.podtip IS NULL) "
			+ "AND a.arhiviran = 1 "
			+ "%s "
			+ "AND a.datprometa >= '%s' AND a.datprometa <= '%s' "
			+ "ORDER BY k.domacikomitent";

    
}

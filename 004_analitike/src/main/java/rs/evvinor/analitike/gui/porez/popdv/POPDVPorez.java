/*
 * Holds the document-type lists and SQL templates that read tax amounts for the POPDV views, with
 * no methods or instance state. Every array and query string is built once, when the class is
 * initialized, from codes returned by TipDokumentConfig.get(). Later changes to that configuration
 * are not seen. Five queries use %s slots, and queueIzdateFakture uses named {brace} tokens;
 * callers must fill these before running the SQL. Tax amounts are summed per document from dtaksa
 * or taksakalkulacija and split into columns by ozntargr code.
 */
package rs.evvinor.analitike.gui.porez.popdv;

import rs.evvinor.globals.TipDokumentConfig;

/**
 * All fields are public static final and are assigned in textual order during class
 * initialization. The first use of any field therefore needs TipDokumentConfig.get() to work; if
 * that call throws, class initialization fails and every field stays unusable.
 */
public class POPDVPorez {

    /**
     * Seven tip codes. queueIzdateFakture's first branch has a grupa WHEN for each of them,
     * mapping to 'roba', 'interniracun', 'ostalo' or 'usluge'. A code added here but not to that
     * CASE gets a null grupa if it reaches {dokumenta}. FAKTURA_USLUGA is also the only entry of
     * izlaznaDokumenta1.
     */
    public static final String[] izlaznaDokumenta = {
        TipDokumentConfig.get().FAKTURA,
        TipDokumentConfig.get().FAKTURA_INTERNI_RACUN,
        TipDokumentConfig.get().FAKTURA_SERVISA,
        TipDokumentConfig.get().KNJIZNO_ODOBRENJE_KUPCA_STAVKA,
        TipDokumentConfig.get().KNJIZNO_ZADUZENJE_KUPCA_STAVKA,
        TipDokumentConfig.get().FAKTURA_USLUGA,
        TipDokumentConfig.get().RACUN_KUPCA,};

    /**
     * Single-element list holding FAKTURA_USLUGA, a code that is also in izlaznaDokumenta. A
     * caller can use it to work with that one type apart from the wider list.
     */
    public static final String[] izlaznaDokumenta1 = {
        TipDokumentConfig.get().FAKTURA_USLUGA
    };

    /**
     * Single-element list holding FISKALNI_IZVESTAJ. queueIzdateFakture's second UNION branch
     * selects that same tip by itself, with grupa 'maloprodaja' and domaci fixed to 1. That tip
     * does not go through {dokumenta}.
     */
    public static final String[] izlaznaDokumenta2 = {
        TipDokumentConfig.get().FISKALNI_IZVESTAJ
    };
    /**
     * Seven tip codes. In queueUlazniPorez, five of them (PRIJEMNICA_REPRO, KALKULACIJA, TROSAK,
     * RACUN_DOBAVLJACA, ZAPISNIK_OTPREMNICE) take datpor from a.datum. The two KNJIZNO_* codes
     * fall to the ELSE branch and use a.datprometa, so they sort by a different date column than
     * the rest.
     */
    public static final String[] ulaznaDokumenta = {
        TipDokumentConfig.get().KALKULACIJA,
        TipDokumentConfig.get().ZAPISNIK_OTPREMNICE,
        TipDokumentConfig.get().KNJIZNO_ODOBRENJE_DOBAVLJACA,
        TipDokumentConfig.get().KNJIZNO_ZADUZENJE_DOBAVLJACA,
        TipDokumentConfig.get().RACUN_DOBAVLJACA,
        TipDokumentConfig.get().TROSAK,
        TipDokumentConfig.get().PRIJEMNICA_REPRO
    };
    /**
     * Four-code subset of ulaznaDokumenta, without the KNJIZNO_* and RACUN_DOBAVLJACA codes.
     * queuePrimljeneFaktureUvoz inner-joins kalkulacija on iddok, so a document with no
     * kalkulacija row drops out of that query whatever tip list is passed.
     */
    public static final String[] ulaznaDokumentaZaUvoz = {
        TipDokumentConfig.get().KALKULACIJA,
        TipDokumentConfig.get().ZAPISNIK_OTPREMNICE,
        TipDokumentConfig.get().TROSAK,
        TipDokumentConfig.get().PRIJEMNICA_REPRO
    };
    /**
     * Three tip codes, resolved once at class initialization like every other array here. The
     * order here has no effect once the codes are turned into an IN list, because IN does not
     * depend on order.
     */
    public static final String[] izdatiAvansi = {
        TipDokumentConfig.get().UPLATA_DAT_AVANS,
        TipDokumentConfig.get().UPLATA_DAT_AVANS_POVRACAJ,
        TipDokumentConfig.get().ZATVARANJE_AVANSOM_DOBAVLJAC
    };
    /**
     * Three tip codes, built the same way as izdatiAvansi. As with the other arrays, adding a code
     * here has no effect on the queries until a caller passes it into a %s tip slot.
     */
    public static final String[] primljeniAvansi = {
        TipDokumentConfig.get().UPLATA_PRIMLJEN_AVANS,
        TipDokumentConfig.get().UPLATA_PRIMLJEN_AVANS_POVRACAJ,
        TipDokumentConfig.get().ZATVARANJE_AVANSOM_KUPAC
    };
    /**
     * Seven %s slots, in this order. The first is a tip list and the second a podtip list; both
     * sit inside IN (...), so each must be comma-separated quoted literals. The third is a
     * fragment before AND, so it is empty or a full condition ending where AND can follow. The
     * fourth and fifth are dates wrapped in quotes. The sixth is a trailing condition. The seventh
     * prefixes datpor in ORDER BY, so it is empty or ends with a comma. Rows filter on
     * a.datprometa but sort by datpor, which is a.datum for five tips. Example: a KALKULACIJA row
     * dated by datprometa in March but by datum in February is included and sorts as February.
     */
    public final static String queueUlazniPorez = ""
            + "(SELECT "
            + "	a.ozndokumenta, "
            + "	a.tip, "
            + "	a.podtip, "
            + "	CASE "
            + "		WHEN a.tip = '" + TipDokumentConfig.get().PRIJEMNICA_REPRO + "' THEN a.datum "
            + "		WHEN a.tip = '" + TipDokumentConfig.get().KALKULACIJA + "' THEN a.datum "
            + "		WHEN a.tip = '" + TipDokumentConfig.get().TROSAK + "' THEN a.datum "
            + "		WHEN a.tip = '" + TipDokumentConfig.get().RACUN_DOBAVLJACA + "' THEN a.datum "
            + "		WHEN a.tip = '" + TipDokumentConfig.get().ZAPISNIK_OTPREMNICE + "' THEN a.datum "
            + "		ELSE a.datprometa "
            + "	END AS datpor, "
            + "	a.sfrkomitent, "
            + "	a.storno, "
            + "	(SELECT ka.rbroj FROM kalkulacija ka WHERE ka.iddok = a.iddok), "
            + "	(SELECT ka.pdv FROM kalkulacija ka WHERE ka.iddok = a.iddok), "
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
            + "	(SELECT p.str1 FROM opstidokument p WHERE a.iddok = p.iddok), "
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
            + "	%s ) "
            + "ORDER BY "
            + "	%s datpor";
    /**
     * Five %s slots: a tip list and a podtip list for the IN clauses, then two quoted dates and a
     * trailing condition on N. The dtaksa sums here keep only tip 'UK' rows, the inverse of
     * queueUlazniPorez. There is one exception: a 'U' row also counts when the document tip is the
     * literal 'PRIMO_PREDAJNICA'. Unlike queueUlazniPorez, PRIJEMNICA_REPRO is not in this CASE,
     * so it takes datpor from a.datprometa here. The date range is applied to N.datpor, after the
     * UNION.
     */
    public final static String queueUkalkulisaniPorez = ""
            + "SELECT * FROM"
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
            + "))N "
            + "WHERE "
            + "		(N.obrisan is null OR N.obrisan != 1) AND"
            + "		N.datpor >= '%s' "
            + "		AND N.datpor <= '%s' "
            + "		%s  "
            + "ORDER BY "
            + "	N.datpor ";
    /**
     * Three UNION branches with named tokens instead of %s. {komitent}, {pocetnidatum},
     * {krajnjidatum} and {radnajedinica} each appear in all three branches, so every occurrence
     * must be replaced. {dokumenta} appears only in the first branch and {sort} only in the final
     * ORDER BY, where it is empty or ends with a comma. Each branch returns 27 columns. Columns 7
     * and 8 hold faktura flags in the first branch, the constants 1 and 0 in the second, and zeros
     * in the third. Tips with no WHEN in the grupa CASE yield a null grupa.
     */
    public final static String queueIzdateFakture = ""
            + "(SELECT "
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
            + "	(SELECT sum(p.osnovica) FROM dtaksa p WHERE p.iddok = a.iddok AND (p.ozntargr = 'T1' OR p.ozntargr = 'T11' or p.ozntargr = 'U1' OR p.ozntargr = 'T2' OR p.ozntargr = 'U2')), "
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
            + "		a.iddok = f.iddok AND a.tip in ('" + TipDokumentConfig.get().FISKALNI_IZVESTAJ + "') AND "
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
            + "		a.iddok = f.iddok AND a.tip IN ('KALKULACIJA','ZAPISNIK_OTPREMNICE','ODOBRENJE_DOBAVLJACA','ZADUZENJE_DOBAVLJACA','RACUN_DOBAVLJACA','TROSAK') AND 	(NOT a.podtip IN ('OTPREMNICA', 'PRENOSNICA', 'INTERNI', 'Kupac', 'POCETNO') OR a.podtip IS NULL) AND f.ozntargr = 'S1' AND "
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
     * Four %s slots: a tip list and a podtip list for the IN clauses, then two quoted dates. The
     * dates filter on a.datum, not datprometa. AND binds tighter than OR, so the porezkoduvoza sum
     * test applies only to the TROSAK alternative. A komitent with domacikomitent 0, or with
     * domacikomitent 1 and srbija 0, passes without it. For TROSAK, a sum over no taksakalkulacija
     * rows is NULL, and NULL <> 0 is not true, so such a cost is excluded. Column 33 returns
     * a.oznrj as stored, without the 'nema' substitution used in the other queries.
     */
    public final static String queuePrimljeneFaktureUvoz = ""
            + "(SELECT a.ozndokumenta, a.tip, a.podtip, a.datum, a.sfrkomitent, a.storno, "
            + "(select ka.rbroj FROM kalkulacija ka WHERE ka.iddok = a.iddok), "
            + "(select ka.pdv FROM kalkulacija ka WHERE ka.iddok = a.iddok), "
            + "(select sum(p.osnovica) FROM dtaksa p WHERE p.iddok = a.iddok AND (p.ozntargr = 'T1'  OR p.ozntargr = 'T11' OR p.ozntargr = 'U1') AND NOT p.tip = 'UK'), "
            + "(select sum(p.osnovica) FROM dtaksa p WHERE p.iddok = a.iddok AND (p.ozntargr = 'T2' OR p.ozntargr = 'U2') AND NOT p.tip = 'UK'), "
            + "(select sum(p.osnovica) FROM dtaksa p WHERE p.iddok = a.iddok AND (p.ozntargr = 'T3' OR p.ozntargr = 'U3') AND NOT p.tip = 'UK'), "
            + "(select sum(p.iznos) FROM dtaksa p WHERE p.iddok = a.iddok AND (p.ozntargr = 'T1' OR p.ozntargr = 'T11' OR p.ozntargr = 'U1') AND NOT p.tip = 'UK'), "
            + "(select sum(p.iznos) FROM dtaksa p WHERE p.iddok = a.iddok AND (p.ozntargr = 'T2' OR p.ozntargr = 'U2') AND NOT p.tip = 'UK'), "
            + "(select sum(p.iznos) FROM dtaksa p WHERE p.iddok = a.iddok AND (p.ozntargr = 'T3' OR p.ozntargr = 'U3') AND NOT p.tip = 'UK'), "
            + "k.naziv, k.grad, k.pib, k.srbija, k.zemljakomitenta, k.domacikomitent, "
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
     * Four %s slots: a tip list inside IN, a fragment placed after a.arhiviran = 1 (empty or
     * starting with AND), then two quoted dates filtered against a.datum. Only podtip 'POCETNO' is
     * excluded, and there is no rbrdok test. The fourth tax column (T1/T11/U1 iznos) also includes
     * S1, while the last column is the S1 iznos by itself, so S1 tax shows up in both.
     * iznosbezporeza is column 7 and iznossaporezom is column 21.
     */
    public static final String queueDatiAvansi = ""
            + "SELECT a.ozndokumenta, a.tip, a.podtip, a.datum, a.sfrkomitent, a.storno, od.iznosbezporeza, od.str3, "
            + "(select sum(p.osnovica) FROM dtaksa p WHERE p.iddok = a.iddok AND (p.ozntargr = 'T1' OR p.ozntargr = 'T11' OR p.ozntargr = 'U1')), "
            + "(select sum(p.osnovica) FROM dtaksa p WHERE p.iddok = a.iddok AND (p.ozntargr = 'T2' OR p.ozntargr = 'U2')), "
            + "(select sum(p.osnovica) FROM dtaksa p WHERE p.iddok = a.iddok AND (p.ozntargr = 'T3' OR p.ozntargr = 'U3')), "
            + "(select sum(p.iznos) FROM dtaksa p WHERE p.iddok = a.iddok AND (p.ozntargr = 'T1' OR p.ozntargr = 'T11' OR p.ozntargr = 'U1' OR p.ozntargr = 'S1')), "
            + "(select sum(p.iznos) FROM dtaksa p WHERE p.iddok = a.iddok AND (p.ozntargr = 'T2' OR p.ozntargr = 'U2')), "
            + "(select sum(p.iznos) FROM dtaksa p WHERE p.iddok = a.iddok AND (p.ozntargr = 'T3' OR p.ozntargr = 'U3')), "
            + "k.naziv, k.grad, k.pib, k.srbija, k.zemljakomitenta, k.domacikomitent, od.iznossaporezom, k.obveznikpdv, a.oznrj, a.oznOgranak, "
            + "(select sum(p.iznos) FROM dtaksa p WHERE p.iddok = a.iddok AND p.ozntargr = 'S1') "
            + "FROM dokument a, opstidokument od, komitent k "
            + "WHERE a.sfrkomitent = k.sfrkomitent AND a.tip IN (%s) AND (NOT a.podtip = 'POCETNO' OR a.podtip IS NULL) AND od.iddok = a.iddok AND a.arhiviran = 1 %s AND a.datum >= '%s' AND a.datum <= '%s' "
            + "ORDER BY a.datum";
    /**
     * Same four-slot layout as queueDatiAvansi, but the dates filter and return a.datprometa, and
     * rows are ordered only by k.domacikomitent. Rows with the same domacikomitent come back in no
     * defined order. Column 7 is iznossaporezom and column 8 is iznosbezporeza, the reverse of
     * queueDatiAvansi. There are no T3/U3 sums, and the last column is the S1 osnovica rather than
     * iznos. Documents lacking an opstidokument or komitent row are excluded by the inner joins.
     */
    public static final String queuePrimljeniAvansi = ""
            + "SELECT a.ozndokumenta, a.tip, a.podtip, a.datprometa, a.sfrkomitent, a.storno, od.iznossaporezom, od.iznosbezporeza,"
            + "(select sum(p.osnovica) from dtaksa p where p.iddok = a.iddok and (p.ozntargr = 'T1' OR p.ozntargr = 'T11'  or p.ozntargr = 'U1')), "
            + "(select sum(p.osnovica) from dtaksa p where p.iddok = a.iddok and (p.ozntargr = 'T2' or p.ozntargr = 'U2')), "
            + "(select sum(p.iznos) from dtaksa p where p.iddok = a.iddok and (p.ozntargr = 'T1' OR p.ozntargr = 'T11'  or p.ozntargr = 'U1')), "
            + "(select sum(p.iznos) from dtaksa p where p.iddok = a.iddok and (p.ozntargr = 'T2' or p.ozntargr = 'U2')), "
            + "k.naziv, k.grad, k.pib, k.srbija, k.zemljakomitenta, k.domacikomitent, od.str3, a.oznrj, a.oznOgranak,"
            + "(select sum(p.osnovica) FROM dtaksa p WHERE p.iddok = a.iddok AND p.ozntargr = 'S1') "
            + " FROM dokument a, opstidokument od, komitent k "
            + "WHERE a.iddok = od.iddok AND a.sfrkomitent = k.sfrkomitent AND a.tip in (%s) AND (NOT a.podtip = 'POCETNO' OR a.podtip IS NULL) AND a.arhiviran = 1 %s AND a.datprometa >= '%s' AND a.datprometa <= '%s' "
            + "ORDER BY k.domacikomitent";

}

/*
 * Computes, for one work unit, the difference between the stored stock value of its articles and
 * the value rebuilt from opening stock plus archived documents, either for one article or summed
 * over all of them. Each constructor that takes an EntityManager calls calculateIzgubljenaVrednost
 * straight away. That method picks one of three native SQL queries by the unit's gTip, opens the
 * result as an EclipseLink ScrollableCursor and fills the result fields from its rows. With an
 * article code the matching row fills name, quantity and three values, and the cursor is closed.
 * Without one the per-article differences are summed and the cursor stays open for callers that
 * list the rows. The static fetch methods wrap construction and cursor handling; the deprecated
 * constructors only store their inputs and derive tipVodjenjaMagacina.
 */
package rs.evvinor.analitike.gui.artikli.izgubljeneVrednosti;

import java.math.BigDecimal;

import javax.persistence.EntityManager;
import javax.persistence.Query;

import org.eclipse.persistence.queries.ScrollableCursor;

import rs.evvinor.db.entity.Radnajedinica;
import rs.evvinor.db.entity.Stanje;
import rs.evvinor.globals.TipDokumentConfig;

/**
 * Holds the inputs and results of one calculation. Results are plain fields read through getters
 * after a constructor or calculateIzgubljenaVrednost has run. The cursor field carries over
 * between successive calculations on the same object, which is why each run closes the previous
 * one before opening its own.
 */
public class IzgubljeneVrednosti {

	/**
	 * Codes stored in tipVodjenjaMagacina, set only by the two deprecated constructors. The value
	 * is 1 when the unit is not kept at selling price, 3 when it is and its getTip() is G, S, P or
	 * SR, and 2 for any other unit kept at selling price.
	 */
	public static final byte TIP_PROSECNA_NABAVNA = 1;
	public static final byte TIP_PRODAJNA = 2;
	public static final byte TIP_PLANSKA = 3;

	/**
	 * Stored stock value of the one requested article: its stock quantity times its stock price
	 * (columns 2 and 3), multiplied as doubles in Java. It is therefore not rounded to two
	 * decimals the way the SQL difference is. It stays zero in all-articles mode.
	 */
	private BigDecimal realnaVrednostMagacina = new BigDecimal("0");
	/**
	 * Value rebuilt for the requested article, taken from column 4: opening price times opening
	 * quantity plus the document balance. For example, 8 × 5 + 7 = 47. It is set only when an
	 * article code was given and a row came back.
	 */
	private BigDecimal trenutnaVrednostMagacina = new BigDecimal("0");

	/**
	 * Stock quantity of the requested article, from column 2. It is set only in single-article
	 * mode, and the empty-result branch does not reset it.
	 */
	private BigDecimal kolicina = new BigDecimal("0");
	/**
	 * Name of the requested article, from column 1. It is reset to "" when the query returns no
	 * rows.
	 */
	private String naziv = "";
	/**
	 * Main result. In single-article mode it is that article's rounded difference from column 5;
	 * otherwise it is the sum of column 5 over every returned row. It is zero when no article of
	 * the unit shows a difference.
	 */
	private BigDecimal izgubljenaVrednost = new BigDecimal("0");
	/**
	 * Article code that switches the calculation into single-article mode. The non-deprecated
	 * constructors turn null into "". Both null and "" mean all articles of the unit.
	 */
	private String art = null;

	/**
	 * Work unit being examined. Its id supplies the oznRj value written into each query's stanje
	 * filter, and its gTip chooses the query variant. It must be set before
	 * calculateIzgubljenaVrednost runs.
	 */
	private Radnajedinica rj = null;
	/**
	 * One of the TIP_ codes. It stays 0 for objects built by the constructors that take an
	 * EntityManager, since only the deprecated constructors assign it.
	 */
	private byte tipVodjenjaMagacina = 0;
	/**
	 * Stock entity handed to the deprecated constructors. The other constructors leave it null.
	 */
	private Stanje s;
	/**
	 * Cursor from the most recent calculateIzgubljenaVrednost run. It is closed after a
	 * single-article read or an empty result. It is left open after an all-articles sum, so
	 * whoever holds it then must close it; fetchIzgubljenaVrednost(radnajedinica, artikal, em)
	 * does this itself.
	 */
	private ScrollableCursor cursor;

	/**
	 * Stores the inputs without querying, so the caller must call calculateIzgubljenaVrednost
	 * afterwards, as the deprecated static fetch does. When prodajna is false the type is
	 * TIP_PROSECNA_NABAVNA whatever the unit's type. Otherwise getTip() decides: a unit of type
	 * "SR" gets TIP_PLANSKA (3), while a type such as "M" gets TIP_PRODAJNA (2). getTip() is only
	 * read when prodajna is true, and a null type then throws NullPointerException from equals.
	 */
	@Deprecated
	public IzgubljeneVrednosti(Radnajedinica radnajedinica, String artikal, Stanje stanje, boolean prodajna) throws Exception {
		this.rj = radnajedinica;
		this.art = artikal;
		this.s = stanje;

		// The unit-type checks compare exact, case-sensitive strings, so "sr" or "G " fall through
		// to TIP_PRODAJNA.
		if (!prodajna) {
			this.tipVodjenjaMagacina = TIP_PROSECNA_NABAVNA;
		} else if (this.rj.getTip().equals("G") || this.rj.getTip().equals("S") || this.rj.getTip().equals("P") || this.rj.getTip().equals("SR")) {
			tipVodjenjaMagacina = TIP_PLANSKA;
		} else {
			this.tipVodjenjaMagacina = TIP_PRODAJNA;
		}
	}

	/**
	 * Same as the four-argument constructor, but prodajna comes from the unit itself. The check is
	 * an exact, case-sensitive comparison of getNacinVodjenja() with "PRODAJNA", so a value such
	 * as "prodajna" yields TIP_PROSECNA_NABAVNA. No query runs here either. A null
	 * getNacinVodjenja() throws NullPointerException before any field but rj, art and s is set.
	 */
	@Deprecated
	public IzgubljeneVrednosti(Radnajedinica radnajedinica, String artikal, Stanje stanje) throws Exception {
		this.rj = radnajedinica;
		this.art = artikal;
		this.s = stanje;

		// The comparison is called on the unit's value, so a unit without a set nacinVodjenja
		// fails here rather than being treated as not PRODAJNA.
		boolean prodajna = radnajedinica.getNacinVodjenja().equals("PRODAJNA");

		if (!prodajna) {
			this.tipVodjenjaMagacina = TIP_PROSECNA_NABAVNA;
		} else if (this.rj.getTip().equals("G") || this.rj.getTip().equals("S") || this.rj.getTip().equals("P") || this.rj.getTip().equals("SR")) {
			tipVodjenjaMagacina = TIP_PLANSKA;
		} else {
			this.tipVodjenjaMagacina = TIP_PRODAJNA;
		}
	}

	/**
	 * Izracunava izgubljenu vrednost za artikal u radnoj jedinici. Ako artikal
	 * nije zadat, racuna se za sve artikle.
	 * 
	 * @param radnajedinica
	 *            - trenutna radna jedinica
	 * @param artikal
	 *            - artikal koji treba da se izracuna
	 * @param em
	 *            - koristi se za izvrsavanje upita
	 * @throws Exception
	 */
	public IzgubljeneVrednosti(Radnajedinica radnajedinica, String artikal, EntityManager em) throws Exception {
		this.rj = radnajedinica;
		this.art = artikal;
		// Null is stored as "", so after this constructor art is never null, and the calculation
		// treats a missing and an empty code alike as all articles.
		if (artikal == null) {
			this.art = "";
		}
		// The query runs inside the constructor, so the result fields and the cursor are already
		// filled when the object is returned. Any persistence exception from the query escapes
		// from the constructor, and no object is produced.
		calculateIzgubljenaVrednost(em);

	}

	/**
	 * Whole-unit variant. It fixes art to "" so the calculation sums every article with a
	 * difference and leaves its cursor open. The caller owns that open cursor and has to close it,
	 * unless no article differed, in which case it is already closed.
	 */
	public IzgubljeneVrednosti(Radnajedinica radnajedinica, EntityManager em) throws Exception {
		this.rj = radnajedinica;
		this.art = "";

		calculateIzgubljenaVrednost(em);

	}

	/**
	 * Runs one native query for rj and fills the result fields from it. First it picks the query
	 * by gTip and puts the optional article filter at the %s. Next it swaps in the tariff-group
	 * pattern and closes any previous cursor before opening a scrollable one. Last, it either sums
	 * column 5 or reads the single row. All three queries share one column layout: 0 code, 1
	 * naziv, 2 stock quantity, 3 stock price, 4 rebuilt value, 5 rounded difference, 6 bliziopis,
	 * 7 jedmere.
	 */
	private void calculateIzgubljenaVrednost(EntityManager em) {

		// Default query, used when gTip is neither "E" nor "S". The inner select yields one row
		// per article in the unit's stanje with oznogranak '1'. Its saldo sums a signed amount per
		// document line: FAKTURA, OTPIS and vrsta 'I' lines subtract kolicina × prodcena, and
		// KALKULACIJA and vrsta 'U' or 'X' lines add it. storno = 1 flips the sign, and the
		// NIVELACIJA types add ad.vrednost. The outer select keeps only articles where
		// round(cenalager×kolicinalager) − round(cenapocetno×kolicpocetno) − round(saldo) ≠ 0; for
		// example, 10×5 − 8×5 − 7 = 3.
		String qString = "SELECT x.sifra, x.naziv, x.kolicinalager, x.cenalager, "
				+ "(x.cenapocetno*x.kolicpocetno + x.saldo), "
				+ "ROUND(CAST((x.cenalager*x.kolicinalager) AS NUMERIC), 2) - "
				+ "ROUND(CAST((x.cenapocetno*x.kolicpocetno) AS NUMERIC), 2) - ROUND(CAST((x.saldo)  AS NUMERIC),2) AS izgvr, x.bliziopis, x.jm FROM ("
				+ "  SELECT  a.sfrProizvod as sifra,  "
				+ "a.naziv AS naziv,  "
				+ "COALESCE(SUM(CASE "
				+ "\tWHEN d.tip ='" + TipDokumentConfig.get().FAKTURA + "' AND d.storno = 0 \t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\tTHEN    \t-ROUND(CAST(ad.kolicina*ad.prodcena AS NUMERIC), 2) "
				+ "\tWHEN d.tip ='" + TipDokumentConfig.get().FAKTURA + "' AND d.storno = 1\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\tTHEN    \t ROUND(CAST(ad.kolicina*ad.prodcena AS NUMERIC), 2) "
				+ "\tWHEN d.tip ='" + TipDokumentConfig.get().KALKULACIJA + "' AND d.storno = 0\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\tTHEN\t\tROUND(CAST(ad.kolicina*ad.prodcena AS NUMERIC), 2) "
				+ "\tWHEN d.tip ='" + TipDokumentConfig.get().KALKULACIJA + "' AND d.storno = 1 \t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\tTHEN\t\t-ROUND(CAST(ad.kolicina*ad.prodcena AS NUMERIC), 2) "
				+ "\tWHEN d.tip ='" + TipDokumentConfig.get().FAKTURA_SERVISA + "' AND d.storno = 0 \t\t\t\t\t\t\t\t\t\t\t\t\t\t\tTHEN\t\t-ROUND(CAST(ad.kolicina*ad.prodcena AS NUMERIC), 2) "
				+ "\tWHEN d.tip ='" + TipDokumentConfig.get().FAKTURA_SERVISA + "' AND d.storno = 1\t\t\t\t\t\t\t\t\t\t\t\t\t\t\tTHEN\t\tROUND(CAST(ad.kolicina*ad.prodcena AS NUMERIC), 2) "
				+ "\tWHEN d.tip ='" + TipDokumentConfig.get().FAKTURA_INTERNI_RACUN + "' AND d.storno = 0 \t\t\t\t\t\t\t\t\t\t\t\t\tTHEN\t\t-ROUND(CAST(ad.kolicina*ad.prodcena AS NUMERIC), 2) "
				+ "\tWHEN d.tip ='" + TipDokumentConfig.get().FAKTURA_INTERNI_RACUN + "' AND d.storno = 1 \t\t\t\t\t\t\t\t\t\t\t\t\tTHEN\t\tROUND(CAST(ad.kolicina*ad.prodcena AS NUMERIC), 2) "
				+ "\tWHEN d.tip ='" + TipDokumentConfig.get().UMANJENJE_LAGERA + "' \tAND d.storno = 0 \t\t\t\t\t\t\t\t\t\t\t\t\t\tTHEN\t\t-ROUND(CAST(ad.kolicina*ad.prodcena AS NUMERIC), 2) "
				+ "\tWHEN d.tip ='" + TipDokumentConfig.get().UMANJENJE_LAGERA + "' \tAND d.storno = 1 \t\t\t\t\t\t\t\t\t\t\t\t\t\tTHEN\t\tROUND(CAST(ad.kolicina*ad.prodcena AS NUMERIC), 2) "
				+ "\tWHEN d.tip ='" + TipDokumentConfig.get().UVECANJE_LAGERA + "' AND d.storno = 0\t\t\t\t\t\t\t\t\t\t\t\t\t\t\tTHEN\t\tROUND(CAST(ad.kolicina*ad.prodcena AS NUMERIC), 2) "
				+ "\tWHEN d.tip ='" + TipDokumentConfig.get().UVECANJE_LAGERA + "' \tAND d.storno = 1\t\t\t\t\t\t\t\t\t\t\t\t\t\tTHEN\t\t-ROUND(CAST(ad.kolicina*ad.prodcena AS NUMERIC), 2) "
				+ "\tWHEN d.tip ='" + TipDokumentConfig.get().NIVELACIJA + "' AND d.storno = 0\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\tTHEN\t\tad.vrednost "
				+ "\tWHEN d.tip ='" + TipDokumentConfig.get().NIVELACIJA + "' AND d.storno = 1\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\tTHEN\t\t-ad.vrednost "
				+ "\tWHEN d.tip ='" + TipDokumentConfig.get().VREDONOSNA_NIVELACIJA + "'  AND d.storno = 0\t\t\t\t\t\t\t\t\t\t\t\t\tTHEN\t\tad.vrednost "
				+ "\tWHEN d.tip ='" + TipDokumentConfig.get().VREDONOSNA_NIVELACIJA + "'  AND d.storno = 1\t\t\t\t\t\t\t\t\t\t\t\t\tTHEN\t\t-ad.vrednost "
				+ "\tWHEN d.tip ='" + TipDokumentConfig.get().INTERNI_NALOG + "' AND ad.vrsta = 'I' AND d.storno = 0\t\t\t\t\t\t\t\t\t\t\tTHEN\t\t-ROUND(CAST(ad.kolicina*ad.prodcena AS NUMERIC), 2) "
				+ "\tWHEN d.tip ='" + TipDokumentConfig.get().INTERNI_NALOG + "' AND ad.vrsta = 'I' \tAND d.storno = 1\t\t\t\t\t\t\t\t\t\tTHEN\t\tROUND(CAST(ad.kolicina*ad.prodcena AS NUMERIC), 2) "
				+ "\tWHEN d.tip ='" + TipDokumentConfig.get().INTERNI_NALOG + "' AND (ad.vrsta = 'U' OR ad.vrsta ='X') AND d.storno = 0\t\t\t\t\t\tTHEN\t\tROUND(CAST(ad.kolicina*ad.prodcena AS NUMERIC), 2) "
				+ "\tWHEN d.tip ='" + TipDokumentConfig.get().INTERNI_NALOG + "' AND (ad.vrsta = 'U' OR ad.vrsta ='X')AND d.storno = 1 \t\t\t\t\t\tTHEN\t\t-ROUND(CAST(ad.kolicina*ad.prodcena AS NUMERIC), 2) "
				+ "\tWHEN d.tip ='" + TipDokumentConfig.get().POVRATNICA + "'\t\tAND ad.vrsta = 'I'\t\t\t\t\t\t\t\t\t\t\t\t\t\tTHEN\t\t-ROUND(CAST(ad.kolicina*ad.prodcena AS NUMERIC), 2) "
				+ "\tWHEN d.tip ='" + TipDokumentConfig.get().POVRATNICA + "'   AND (ad.vrsta = 'U' OR ad.vrsta ='X')\t\t\t\t\t\t\t\t\t\tTHEN\t\tROUND(CAST(ad.kolicina*ad.prodcena AS NUMERIC), 2) "
				+ "\tWHEN d.tip ='" + TipDokumentConfig.get().PRIMO_PREDAJNICA + "' \tAND ad.vrsta = 'I' AND d.storno = 0\t\t\t\t\t\t\t\t\t\tTHEN\t\t-ROUND(CAST(ad.kolicina*ad.prodcena AS NUMERIC), 2) "
				+ "\tWHEN d.tip ='" + TipDokumentConfig.get().PRIMO_PREDAJNICA + "' \tAND ad.vrsta = 'I' AND d.storno = 1\t\t\t\t\t\t\t\t\t\tTHEN\t\tROUND(CAST(ad.kolicina*ad.prodcena AS NUMERIC), 2) "
				+ "\tWHEN d.tip ='" + TipDokumentConfig.get().PRIMO_PREDAJNICA + "' AND (ad.vrsta = 'U' OR ad.vrsta ='X') AND d.storno = 0\t\t\t\t\tTHEN\t\tROUND(CAST(ad.kolicina*ad.prodcena AS NUMERIC), 2) "
				+ "\tWHEN d.tip ='" + TipDokumentConfig.get().PRIMO_PREDAJNICA + "' AND (ad.vrsta = 'U' OR ad.vrsta ='X') AND d.storno = 1\t\t\t\t\tTHEN\t\t-ROUND(CAST(ad.kolicina*ad.prodcena AS NUMERIC), 2) "
				+ "\tWHEN d.tip ='" + TipDokumentConfig.get().TRANSFER + "' \tAND ad.vrsta = 'I'\tAND d.storno = 0\t\t\t\t\t\t\t\t\t\t\tTHEN\t\t-ROUND(CAST(ad.kolicina*ad.prodcena AS NUMERIC), 2) "
				+ "\tWHEN d.tip ='" + TipDokumentConfig.get().TRANSFER + "' \tAND ad.vrsta = 'I'\tAND d.storno = 1\t\t\t\t\t\t\t\t\t\t\tTHEN\t\tROUND(CAST(ad.kolicina*ad.prodcena AS NUMERIC), 2) "
				+ "\tWHEN d.tip ='" + TipDokumentConfig.get().TRANSFER + "' AND (ad.vrsta = 'U' OR ad.vrsta ='X') AND d.storno = 0\t\t\t\t\t\t\tTHEN\t\tROUND(CAST(ad.kolicina*ad.prodcena AS NUMERIC), 2) "
				+ "\tWHEN d.tip ='" + TipDokumentConfig.get().TRANSFER + "' AND (ad.vrsta = 'U' OR ad.vrsta ='X') AND d.storno = 1\t\t\t\t\t\t\tTHEN\t\t-ROUND(CAST(ad.kolicina*ad.prodcena AS NUMERIC), 2) "
				+ "\tWHEN d.tip ='" + TipDokumentConfig.get().ZADUZENJE_NASE_KONSIGNACIJE + "' \t\tAND ad.vrsta = 'I' AND d.storno = 0\t\t\t\t\t\tTHEN\t\t-ROUND(CAST(ad.kolicina*ad.prodcena AS NUMERIC), 2) "
				+ "\tWHEN d.tip ='" + TipDokumentConfig.get().ZADUZENJE_NASE_KONSIGNACIJE + "' \t\tAND ad.vrsta = 'I' AND d.storno = 1\t\t\t\t\t\tTHEN\t\tROUND(CAST(ad.kolicina*ad.prodcena AS NUMERIC), 2) "
				+ "\tWHEN d.tip ='" + TipDokumentConfig.get().ZADUZENJE_NASE_KONSIGNACIJE + "'  AND (ad.vrsta = 'U' OR ad.vrsta ='X') AND d.storno = 0 \t\tTHEN\t\tROUND(CAST(ad.kolicina*ad.prodcena AS NUMERIC), 2) "
				+ "\tWHEN d.tip ='" + TipDokumentConfig.get().ZADUZENJE_NASE_KONSIGNACIJE + "'  AND (ad.vrsta = 'U' OR ad.vrsta ='X') AND d.storno = 1 \t\tTHEN\t\t-ROUND(CAST(ad.kolicina*ad.prodcena AS NUMERIC), 2) "
				+ "\tWHEN d.tip ='" + TipDokumentConfig.get().POVRATNICA_NASE_KONSIGNACIJE + "'\t\tAND ad.vrsta = 'I' AND d.storno = 0\t\t\t\t\t\tTHEN\t\t-ROUND(CAST(ad.kolicina*ad.prodcena AS NUMERIC), 2) "
				+ "\tWHEN d.tip ='" + TipDokumentConfig.get().POVRATNICA_NASE_KONSIGNACIJE + "'\t\tAND ad.vrsta = 'I' AND d.storno = 1\t\t\t\t\t\tTHEN\t\tROUND(CAST(ad.kolicina*ad.prodcena AS NUMERIC), 2) "
				+ "\tWHEN d.tip ='" + TipDokumentConfig.get().POVRATNICA_NASE_KONSIGNACIJE + "'  AND (ad.vrsta = 'U' OR ad.vrsta ='X') AND d.storno = 0\t\tTHEN\t\tROUND(CAST(ad.kolicina*ad.prodcena AS NUMERIC), 2) "
				+ "\tWHEN d.tip ='" + TipDokumentConfig.get().POVRATNICA_NASE_KONSIGNACIJE + "'  AND (ad.vrsta = 'U' OR ad.vrsta ='X') AND d.storno = 1\t\tTHEN\t\t-ROUND(CAST(ad.kolicina*ad.prodcena AS NUMERIC), 2) "
				+ "\tWHEN d.tip ='" + TipDokumentConfig.get().POPIS + "'   AND ad.vrsta = 'I' AND d.storno = 0\t\t\t\t\t\t\t\t\t\t\t\tTHEN\t\t-ROUND(CAST(ad.kolicina*ad.prodcena AS NUMERIC), 2) "
				+ "\tWHEN d.tip ='" + TipDokumentConfig.get().POPIS + "'   AND ad.vrsta = 'I' AND d.storno = 1\t\t\t\t\t\t\t\t\t\t\t\tTHEN\t\tROUND(CAST(ad.kolicina*ad.prodcena AS NUMERIC), 2) "
				+ "\tWHEN d.tip ='" + TipDokumentConfig.get().POPIS + "'   AND (ad.vrsta = 'U' OR ad.vrsta ='X' \t) AND d.storno = 0\t\t\t\t\t\t\tTHEN\t\tROUND(CAST(ad.kolicina*ad.prodcena AS NUMERIC), 2) "
				+ "\tWHEN d.tip ='" + TipDokumentConfig.get().POPIS + "'   AND (ad.vrsta = 'U' OR ad.vrsta ='X' \t) AND d.storno = 1\t\t\t\t\t\t\tTHEN\t\t-ROUND(CAST(ad.kolicina*ad.prodcena AS NUMERIC), 2) "
				+ "\tWHEN d.tip ='" + TipDokumentConfig.get().KONSIGNACIJA_POVRATNICA_VELIKOPRODAJA + "' AND ad.vrsta = 'I' AND d.storno = 0\t\t\t\t\tTHEN\t\t-ROUND(CAST(ad.kolicina*ad.cena AS NUMERIC), 2) "
				+ "\tWHEN d.tip ='" + TipDokumentConfig.get().KONSIGNACIJA_POVRATNICA_VELIKOPRODAJA + "' AND ad.vrsta = 'I' \tAND d.storno = 1\t\t\t\tTHEN\t\tROUND(CAST(ad.kolicina*ad.cena AS NUMERIC), 2)  "
				+ "\tWHEN d.tip ='" + TipDokumentConfig.get().KONSIGNACIJA_POVRATNICA_VELIKOPRODAJA + "' AND (ad.vrsta = 'U' OR ad.vrsta ='X')AND d.storno = 0\tTHEN\t\tROUND(CAST(ad.kolicina*ad.cena AS NUMERIC), 2) "
				+ "\tWHEN d.tip ='" + TipDokumentConfig.get().KONSIGNACIJA_POVRATNICA_VELIKOPRODAJA + "' AND (ad.vrsta = 'U' OR ad.vrsta ='X')AND d.storno = 1\tTHEN\t\t-ROUND(CAST(ad.kolicina*ad.cena AS NUMERIC), 2) "
				+ "\tWHEN d.tip ='" + TipDokumentConfig.get().KONSIGNACIJA_POVRATNICA_MALOPRODAJA + "' \tAND ad.vrsta = 'I' AND d.storno = 0\t\t \t\t\t\tTHEN\t\t-ROUND(CAST(ad.kolicina*ad.cena AS NUMERIC), 2) "
				+ "\tWHEN d.tip ='" + TipDokumentConfig.get().KONSIGNACIJA_POVRATNICA_MALOPRODAJA + "' \tAND ad.vrsta = 'I' AND d.storno = 1\t\t \t\t\t\tTHEN\t\tROUND(CAST(ad.kolicina*ad.cena AS NUMERIC), 2) "
				+ "\tWHEN d.tip ='" + TipDokumentConfig.get().KONSIGNACIJA_POVRATNICA_MALOPRODAJA + "'   AND (ad.vrsta = 'U' OR ad.vrsta ='X') AND d.storno = 0\tTHEN\t\tROUND(CAST(ad.kolicina*ad.cena AS NUMERIC), 2) "
				+ "\tWHEN d.tip ='" + TipDokumentConfig.get().KONSIGNACIJA_POVRATNICA_MALOPRODAJA + "'   AND (ad.vrsta = 'U' OR ad.vrsta ='X') AND d.storno = 1\tTHEN\t\t-ROUND(CAST(ad.kolicina*ad.cena AS NUMERIC), 2) "
				+ "\tWHEN d.tip ='" + TipDokumentConfig.get().OTPIS + "' \tAND d.storno = 0\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\tTHEN\t\t-ROUND(CAST(ad.kolicina*ad.prodcena AS NUMERIC), 2) "
				+ "\tWHEN d.tip ='" + TipDokumentConfig.get().OTPIS + "' \tAND d.storno = 1\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\tTHEN\t\tROUND(CAST(ad.kolicina*ad.prodcena AS NUMERIC), 2) "
				+ "\tWHEN d.tip ='" + TipDokumentConfig.get().KONSIGNACIJA_PRIJEM_VELIKOPRODAJA + "'\tAND d.storno = 0\t\t\t\t\t\t\t\t\t\tTHEN\t\tROUND(CAST(ad.kolicina*ad.cena AS NUMERIC), 2) "
				+ "\tWHEN d.tip ='" + TipDokumentConfig.get().KONSIGNACIJA_PRIJEM_VELIKOPRODAJA + "'\tAND d.storno = 1\t\t\t\t\t\t\t\t\t\tTHEN\t\t-ROUND(CAST(ad.kolicina*ad.cena AS NUMERIC), 2) "
				+ "\tWHEN d.tip ='" + TipDokumentConfig.get().KONSIGNACIJA_PRIJEM_MALOPRODAJA + "'\tAND d.storno = 0\t\t\t\t\t\t\t\t\t\tTHEN\t\tROUND(CAST(ad.kolicina*ad.cena AS NUMERIC), 2) "
				+ "\tWHEN d.tip ='" + TipDokumentConfig.get().KONSIGNACIJA_PRIJEM_MALOPRODAJA + "'\tAND d.storno = 1\t\t\t\t\t\t\t\t\t\tTHEN\t\t-ROUND(CAST(ad.kolicina*ad.cena AS NUMERIC), 2) "
				+ "\tWHEN d.tip ='" + TipDokumentConfig.get().GARNITURA + "' \tAND ad.vrsta = 'I'\tAND d.storno = 0\t\t\t\t\t\t\t\t\t\tTHEN\t\t-ROUND(CAST(ad.kolicina*ad.prodcena AS NUMERIC), 2) "
				+ "\tWHEN d.tip ='" + TipDokumentConfig.get().GARNITURA + "' \tAND ad.vrsta = 'I'\tAND d.storno = 1\t\t\t\t\t\t\t\t\t\tTHEN\t\tROUND(CAST(ad.kolicina*ad.prodcena AS NUMERIC), 2) "
				+ "\tWHEN d.tip ='" + TipDokumentConfig.get().GARNITURA + "' AND (ad.vrsta = 'U' OR ad.vrsta ='X') AND d.storno = 0\t\t\t\t\t\t\tTHEN\t\tROUND(CAST(ad.kolicina*ad.prodcena AS NUMERIC), 2) "
				+ "\tWHEN d.tip ='" + TipDokumentConfig.get().GARNITURA + "' AND (ad.vrsta = 'U' OR ad.vrsta ='X') AND d.storno = 1\t\t\t\t\t\t\tTHEN\t\t-ROUND(CAST(ad.kolicina*ad.prodcena AS NUMERIC), 2) "
				+ "\tWHEN d.tip ='" + TipDokumentConfig.get().DOSTAVNICA + "' \tAND ad.vrsta = 'I'\tAND d.storno = 0\t\t\t\t\t\t\t\t\t\tTHEN\t\t-ROUND(CAST(ad.kolicina*ad.prodcena AS NUMERIC), 2) "
				+ "\tWHEN d.tip ='" + TipDokumentConfig.get().DOSTAVNICA + "' \tAND ad.vrsta = 'I'\tAND d.storno = 1\t\t\t\t\t\t\t\t\t\tTHEN\t\tROUND(CAST(ad.kolicina*ad.prodcena AS NUMERIC), 2) "
				+ "\tWHEN d.tip ='" + TipDokumentConfig.get().DOSTAVNICA + "' AND (ad.vrsta = 'U' OR ad.vrsta ='X') AND d.storno = 0\t\t\t\t\t\t\tTHEN\t\tROUND(CAST(ad.kolicina*ad.prodcena AS NUMERIC), 2) "
				+ "\tWHEN d.tip ='" + TipDokumentConfig.get().DOSTAVNICA + "' AND (ad.vrsta = 'U' OR ad.vrsta ='X') AND d.storno = 1\t\t\t\t\t\t\tTHEN\t\t-ROUND(CAST(ad.kolicina*ad.prodcena AS NUMERIC), 2) "
				+ "\tWHEN d.tip ='" + TipDokumentConfig.get().PRENOSNICA_SA_KONSIGNACIJE + "' \tAND ad.vrsta = 'I'\tAND d.storno = 0\t\t\t\t\t\tTHEN\t\t-ROUND(CAST(ad.kolicina*ad.prodcena AS NUMERIC), 2) "
				+ "\tWHEN d.tip ='" + TipDokumentConfig.get().PRENOSNICA_SA_KONSIGNACIJE + "' \tAND ad.vrsta = 'I'\tAND d.storno = 1\t\t\t\t\t\tTHEN\t\tROUND(CAST(ad.kolicina*ad.prodcena AS NUMERIC), 2) "
				+ "\tWHEN d.tip ='" + TipDokumentConfig.get().PRENOSNICA_SA_KONSIGNACIJE + "' AND (ad.vrsta = 'U' OR ad.vrsta ='X') AND d.storno = 0\t\t\tTHEN\t\tROUND(CAST(ad.kolicina*ad.prodcena AS NUMERIC), 2) "
				+ "\tWHEN d.tip ='" + TipDokumentConfig.get().PRENOSNICA_SA_KONSIGNACIJE + "' AND (ad.vrsta = 'U' OR ad.vrsta ='X') AND d.storno = 1\t\t\tTHEN\t\t-ROUND(CAST(ad.kolicina*ad.prodcena AS NUMERIC), 2) "
				+ "\tWHEN d.tip ='" + TipDokumentConfig.get().PRIJEMNICA_REPRO + "' \tAND ad.vrsta = 'I'\tAND d.storno = 0\t\t\t\t\t\t\t\t\tTHEN\t\t-ROUND(CAST(ad.kolicina*ad.prodcena AS NUMERIC), 2) "
				+ "\tWHEN d.tip ='" + TipDokumentConfig.get().PRIJEMNICA_REPRO + "' \tAND ad.vrsta = 'I'\tAND d.storno = 1\t\t\t\t\t\t\t\t\tTHEN\t\tROUND(CAST(ad.kolicina*ad.prodcena AS NUMERIC), 2) "
				+ "\tWHEN d.tip ='" + TipDokumentConfig.get().PRIJEMNICA_REPRO + "' AND (ad.vrsta = 'U' OR ad.vrsta ='X') AND d.storno = 0\t\t\t\t\tTHEN\t\tROUND(CAST(ad.kolicina*ad.prodcena AS NUMERIC), 2) "
				+ "\tWHEN d.tip ='" + TipDokumentConfig.get().PRIJEMNICA_REPRO + "' AND (ad.vrsta = 'U' OR ad.vrsta ='X') AND d.storno = 1\t\t\t\t\tTHEN\t\t-ROUND(CAST(ad.kolicina*ad.prodcena AS NUMERIC), 2) "
				+ "\tWHEN d.tip ='" + TipDokumentConfig.get().NEISPRAVNA_ISPORUKA + "' \tAND ad.vrsta = 'I'\tAND d.storno = 0\t\t\t\t\t\t\t\tTHEN\t\t-ROUND(CAST(ad.kolicina*ad.prodcena AS NUMERIC), 2) "
				+ "\tWHEN d.tip ='" + TipDokumentConfig.get().NEISPRAVNA_ISPORUKA + "' \tAND ad.vrsta = 'I'\tAND d.storno = 1\t\t\t\t\t\t\t\tTHEN\t\tROUND(CAST(ad.kolicina*ad.prodcena AS NUMERIC), 2) "
				+ "\tWHEN d.tip ='" + TipDokumentConfig.get().NEISPRAVNA_ISPORUKA + "' AND (ad.vrsta = 'U' OR ad.vrsta ='X') AND d.storno = 0\t\t\t\tTHEN\t\tROUND(CAST(ad.kolicina*ad.prodcena AS NUMERIC), 2) "
				+ "\tWHEN d.tip ='" + TipDokumentConfig.get().NEISPRAVNA_ISPORUKA + "' AND (ad.vrsta = 'U' OR ad.vrsta ='X') AND d.storno = 1\t\t\t\tTHEN\t\t-ROUND(CAST(ad.kolicina*ad.prodcena AS NUMERIC), 2) "
				+ "\tWHEN d.tip ='" + TipDokumentConfig.get().PREDAJNICA + "' \tAND ad.vrsta = 'I'\tAND d.storno = 0\t\t\t\t\t\t\t\t\t\tTHEN\t\t-ROUND(CAST(ad.kolicina*ad.prodcena AS NUMERIC), 2) "
				+ "\tWHEN d.tip ='" + TipDokumentConfig.get().PREDAJNICA + "' \tAND ad.vrsta = 'I'\tAND d.storno = 1\t\t\t\t\t\t\t\t\t\tTHEN\t\tROUND(CAST(ad.kolicina*ad.prodcena AS NUMERIC), 2) "
				+ "\tWHEN d.tip ='" + TipDokumentConfig.get().PREDAJNICA + "' AND (ad.vrsta = 'U' OR ad.vrsta ='X') AND d.storno = 0\t\t\t\t\t\t\tTHEN\t\tROUND(CAST(ad.kolicina*ad.prodcena AS NUMERIC), 2) "
				+ "\tWHEN d.tip ='" + TipDokumentConfig.get().PREDAJNICA + "' AND (ad.vrsta = 'U' OR ad.vrsta ='X') AND d.storno = 1\t\t\t\t\t\t\tTHEN\t\t-ROUND(CAST(ad.kolicina*ad.prodcena AS NUMERIC), 2) "
				+ "\tWHEN d.tip ='" + TipDokumentConfig.get().CARINA_PRIJEM + "' \tAND ad.vrsta = 'I'\tAND d.storno = 0\t\t\t\t\t\t\t\t\tTHEN\t\t-ROUND(CAST(ad.kolicina*ad.prodcena AS NUMERIC), 2) "
				+ "\tWHEN d.tip ='" + TipDokumentConfig.get().CARINA_PRIJEM + "' \tAND ad.vrsta = 'I'\tAND d.storno = 1\t\t\t\t\t\t\t\t\tTHEN\t\tROUND(CAST(ad.kolicina*ad.prodcena AS NUMERIC), 2) "
				+ "\tWHEN d.tip ='" + TipDokumentConfig.get().CARINA_PRIJEM + "' AND (ad.vrsta = 'U' OR ad.vrsta ='X') AND d.storno = 0\t\t\t\t\t\tTHEN\t\tROUND(CAST(ad.kolicina*ad.prodcena AS NUMERIC), 2) "
				+ "\tWHEN d.tip ='" + TipDokumentConfig.get().CARINA_PRIJEM + "' AND (ad.vrsta = 'U' OR ad.vrsta ='X') AND d.storno = 1\t\t\t\t\t\tTHEN\t\t-ROUND(CAST(ad.kolicina*ad.prodcena AS NUMERIC), 2) "
				+ "\tWHEN d.tip ='" + TipDokumentConfig.get().TREBOVANJE + "' \tAND ad.vrsta = 'I'\tAND d.storno = 0\t\t\t\t\t\t\t\t\t\tTHEN\t\t-ROUND(CAST(ad.kolicina*ad.prodcena AS NUMERIC), 2) "
				+ "\tWHEN d.tip ='" + TipDokumentConfig.get().TREBOVANJE + "' \tAND ad.vrsta = 'I'\tAND d.storno = 1\t\t\t\t\t\t\t\t\t\tTHEN\t\tROUND(CAST(ad.kolicina*ad.prodcena AS NUMERIC), 2) "
				+ "\tWHEN d.tip ='" + TipDokumentConfig.get().TREBOVANJE + "' AND (ad.vrsta = 'U' OR ad.vrsta ='X') AND d.storno = 0\t\t\t\t\t\t\tTHEN\t\tROUND(CAST(ad.kolicina*ad.prodcena AS NUMERIC), 2) "
				+ "\tWHEN d.tip ='" + TipDokumentConfig.get().TREBOVANJE + "' AND (ad.vrsta = 'U' OR ad.vrsta ='X') AND d.storno = 1\t\t\t\t\t\t\tTHEN\t\t-ROUND(CAST(ad.kolicina*ad.prodcena AS NUMERIC), 2) "
				+ "\tWHEN d.tip ='" + TipDokumentConfig.get().TREBOVANJE_U_GARANTNOM_ROKU + "' \tAND ad.vrsta = 'I'\tAND d.storno = 0\t\t\t\t\t\tTHEN\t\t-ROUND(CAST(ad.kolicina*ad.prodcena AS NUMERIC), 2) "
				+ "\tWHEN d.tip ='" + TipDokumentConfig.get().TREBOVANJE_U_GARANTNOM_ROKU + "' \tAND ad.vrsta = 'I'\tAND d.storno = 1\t\t\t\t\t\tTHEN\t\tROUND(CAST(ad.kolicina*ad.prodcena AS NUMERIC), 2) "
				+ "\tWHEN d.tip ='" + TipDokumentConfig.get().TREBOVANJE_U_GARANTNOM_ROKU + "' AND (ad.vrsta = 'U' OR ad.vrsta ='X') AND d.storno = 0\t\tTHEN\t\tROUND(CAST(ad.kolicina*ad.prodcena AS NUMERIC), 2) "
				+ "\tWHEN d.tip ='" + TipDokumentConfig.get().TREBOVANJE_U_GARANTNOM_ROKU + "' AND (ad.vrsta = 'U' OR ad.vrsta ='X') AND d.storno = 1\t\tTHEN\t\t-ROUND(CAST(ad.kolicina*ad.prodcena AS NUMERIC), 2) "
				+ "\t    END),0) AS saldo, "
				+ "\t    v.cenanaps AS cenapocetno, "
				+ "\t    v.kolpop AS kolicpocetno, "
				+ "\t    v.prodcena AS cenalager, "
				+ "\t    v.kolicina AS kolicinalager, "
				+ "\t    a.bliziopis AS bliziopis, "
				+ "\t\ta.jedmere AS jm "
				+ " FROM "
				+ "\tartikal a, "
				+ "(stanje v left join Artikaldokument ad on v.sfrProizvod = ad.sfrproizvod) left join Dokument d on d.idDok = ad.idDok AND d.oznrj = v.oznrj AND d.oznogranak = v.oznogranak AND d.arhiviran = 1 AND d.tip IN (" + "'"
				+ TipDokumentConfig.get().KALKULACIJA + "','"
				+ TipDokumentConfig.get().ZADUZENJE_NASE_KONSIGNACIJE + "','"
				+ TipDokumentConfig.get().UMANJENJE_LAGERA + "','"
				+ TipDokumentConfig.get().POVRATNICA + "','"
				+ TipDokumentConfig.get().FAKTURA + "','"
				+ TipDokumentConfig.get().KONSIGNACIJA_POVRATNICA_VELIKOPRODAJA + "','"
				+ TipDokumentConfig.get().FAKTURA_SERVISA + "','"
				+ TipDokumentConfig.get().OTPREMNICA + "','"
				+ TipDokumentConfig.get().TRANSFER + "','"
				+ TipDokumentConfig.get().PRIMO_PREDAJNICA + "','"
				+ TipDokumentConfig.get().INTERNI_NALOG + "','"
				+ TipDokumentConfig.get().FAKTURA_INTERNI_RACUN + "','"
				+ TipDokumentConfig.get().KONSIGNACIJA_POVRATNICA_MALOPRODAJA + "','"
				+ TipDokumentConfig.get().POPIS + "','"
				+ TipDokumentConfig.get().POVRATNICA_NASE_KONSIGNACIJE + "','"
				+ TipDokumentConfig.get().GARNITURA + "','"
				+ TipDokumentConfig.get().KONSIGNACIJA_PRIJEM_VELIKOPRODAJA + "','"
				+ TipDokumentConfig.get().UVECANJE_LAGERA + "','"
				+ TipDokumentConfig.get().NIVELACIJA + "','"
				+ TipDokumentConfig.get().VREDONOSNA_NIVELACIJA + "','"
				+ TipDokumentConfig.get().OTPIS + "','"
				+ TipDokumentConfig.get().KONSIGNACIJA_PRIJEM_MALOPRODAJA + "', '"
				+ TipDokumentConfig.get().DOSTAVNICA + "', '"
				+ TipDokumentConfig.get().PRENOSNICA_SA_KONSIGNACIJE + "' , '"
				+ TipDokumentConfig.get().NEISPRAVNA_ISPORUKA + "' , '"
				+ TipDokumentConfig.get().PRIJEMNICA_REPRO + "', '"
				+ TipDokumentConfig.get().PREDAJNICA + "', '"
				+ TipDokumentConfig.get().CARINA_PRIJEM + "', '"
				+ TipDokumentConfig.get().TREBOVANJE + "', '"
				+ TipDokumentConfig.get().TREBOVANJE_U_GARANTNOM_ROKU + "' "
				+ ") and not ad.vrsta = 'N' "
				+ " WHERE "
				+ "\t%s a.sfrProizvod = v.sfrProizvod AND "
				+ "\tv.oznrj='" + rj.getId().getOznRj() + "' AND v.oznogranak = '1' AND "
				+ "    a.sfrProizvod not in (SELECT sfrProizvod FROM TGArtikal WHERE oznTarGr like '#TGU#') "
				+ " GROUP BY "
				+ "\ta.sfrProizvod, "
				+ "\tv.cenanaps, "
				+ "\tv.prodcena, "
				+ "\tv.kolpop, "
				+ "\tv.kolicina, "
				+ "\ta.naziv, "
				+ "   a.bliziopis, "
				+ "\ta.jedmere " + " ORDER BY " + "\ta.sfrProizvod " + "\t)x "
				+ "WHERE "
				+ "\t\tROUND(CAST((x.cenalager*x.kolicinalager) AS NUMERIC), 2) - "
				+ "ROUND(CAST((x.cenapocetno*x.kolicpocetno) AS NUMERIC), 2) - "
				+ "ROUND(CAST((x.saldo)  AS NUMERIC),2) <> 0";

		// Retail query, chosen for gTip "E". Most branches use ad.cena instead of ad.prodcena,
		// while GARNITURA, DOSTAVNICA and PRENOSNICA_SA_KONSIGNACIJE keep ad.prodcena. It adds
		// PROMENA_STOPE, which adds ad.vrednost, and FISKALNI_RACUN and FISKALNI_IZVESTAJ, which
		// subtract. Lines join through left joins, so an article without documents still appears,
		// with saldo 0 via COALESCE. A line whose document is for another unit or branch, is not
		// arhiviran = 1, has a type outside the IN list, or has vrsta 'N' or null gets a null
		// d.tip. Its CASE then yields null, which SUM skips. A type that is in the IN list but has
		// no WHEN branch likewise adds nothing.
		String qStringMaloprodaja = "SELECT x.sifra, x.naziv, x.kolicinalager, x.cenalager, "
				+ "(x.cenapocetno*x.kolicpocetno + x.saldo), "
				+ "ROUND(CAST((x.cenalager*x.kolicinalager) AS NUMERIC), 2) - "
				+ "ROUND(CAST((x.cenapocetno*x.kolicpocetno) AS NUMERIC), 2) - ROUND(CAST((x.saldo)  AS NUMERIC),2) AS izgvr,x.bliziopis, x.jm FROM ("
				+ "  SELECT  a.sfrProizvod as sifra,  "
				+ "a.naziv AS naziv,  "
				+ "COALESCE(SUM(CASE "
				+ "\tWHEN d.tip ='" + TipDokumentConfig.get().FAKTURA + "' AND d.storno = 0 \t\t\t\t\t\t\t\t\t\tTHEN    \t-ROUND(CAST(ad.kolicina*ad.cena AS NUMERIC), 2) "
				+ "\tWHEN d.tip ='" + TipDokumentConfig.get().FAKTURA + "' AND d.storno = 1\t\t\t\t\t\t\t\t\t\tTHEN    \t ROUND(CAST(ad.kolicina*ad.cena AS NUMERIC), 2) "
				+ "\tWHEN d.tip ='" + TipDokumentConfig.get().KALKULACIJA + "' AND d.storno = 0\t\t\t\t\t\t\t\t\tTHEN\t\tROUND(CAST(ad.kolicina*ad.cena AS NUMERIC), 2) "
				+ "\tWHEN d.tip ='" + TipDokumentConfig.get().KALKULACIJA + "' AND d.storno = 1 \t\t\t\t\t\t\t\t\tTHEN\t\t-ROUND(CAST(ad.kolicina*ad.cena AS NUMERIC), 2) "
				+ "\tWHEN d.tip ='" + TipDokumentConfig.get().FAKTURA_SERVISA + "' AND d.storno = 0 \t\t\t\t\t\t\t\tTHEN\t\t-ROUND(CAST(ad.kolicina*ad.cena AS NUMERIC), 2) "
				+ "\tWHEN d.tip ='" + TipDokumentConfig.get().FAKTURA_SERVISA + "' AND d.storno = 1\t\t\t\t\t\t\t\tTHEN\t\tROUND(CAST(ad.kolicina*ad.cena AS NUMERIC), 2) "
				+ "\tWHEN d.tip ='" + TipDokumentConfig.get().FAKTURA_INTERNI_RACUN + "' AND d.storno = 0 \t\t\t\t\t\tTHEN\t\t-ROUND(CAST(ad.kolicina*ad.cena AS NUMERIC), 2) "
				+ "\tWHEN d.tip ='" + TipDokumentConfig.get().FAKTURA_INTERNI_RACUN + "' AND d.storno = 1 \t\t\t\t\t\tTHEN\t\tROUND(CAST(ad.kolicina*ad.cena AS NUMERIC), 2) "
				+ "\tWHEN d.tip ='" + TipDokumentConfig.get().UMANJENJE_LAGERA + "' \tAND d.storno = 0 \t\t\t\t\t\t\tTHEN\t\t-ROUND(CAST(ad.kolicina*ad.cena AS NUMERIC), 2) "
				+ "\tWHEN d.tip ='" + TipDokumentConfig.get().UMANJENJE_LAGERA + "' \tAND d.storno = 1 \t\t\t\t\t\t\tTHEN\t\tROUND(CAST(ad.kolicina*ad.cena AS NUMERIC), 2) "
				+ "\tWHEN d.tip ='" + TipDokumentConfig.get().UVECANJE_LAGERA + "' AND d.storno = 0\t\t\t\t\t\t\t\tTHEN\t\tROUND(CAST(ad.kolicina*ad.cena AS NUMERIC), 2) "
				+ "\tWHEN d.tip ='" + TipDokumentConfig.get().UVECANJE_LAGERA + "' \tAND d.storno = 1\t\t\t\t\t\t\tTHEN\t\t-ROUND(CAST(ad.kolicina*ad.cena AS NUMERIC), 2) "
				+ "\tWHEN d.tip ='" + TipDokumentConfig.get().NIVELACIJA + "' AND d.storno = 0\t\t\t\t\t\t\t\t\tTHEN\t\tad.vrednost "
				+ "\tWHEN d.tip ='" + TipDokumentConfig.get().NIVELACIJA + "' AND d.storno = 1\t\t\t\t\t\t\t\t\tTHEN\t\t-ad.vrednost "
				+ "\tWHEN d.tip ='" + TipDokumentConfig.get().PROMENA_STOPE + "' AND d.storno = 0\t\t\t\t\t\t\t\t\tTHEN\t\tad.vrednost "
				+ "\tWHEN d.tip ='" + TipDokumentConfig.get().PROMENA_STOPE + "' AND d.storno = 1\t\t\t\t\t\t\t\t\tTHEN\t\t-ad.vrednost "
				+ "\tWHEN d.tip ='" + TipDokumentConfig.get().VREDONOSNA_NIVELACIJA + "'  AND d.storno = 0\t\t\t\t\t\tTHEN\t\tad.vrednost "
				+ "\tWHEN d.tip ='" + TipDokumentConfig.get().VREDONOSNA_NIVELACIJA + "'  AND d.storno = 1\t\t\t\t\t\tTHEN\t\t-ad.vrednost "
				+ "\tWHEN d.tip ='" + TipDokumentConfig.get().INTERNI_NALOG + "' AND ad.vrsta = 'I' AND d.storno = 0\t\t\t\t\t\t\t\t\tTHEN\t\t-ROUND(CAST(ad.kolicina*ad.cena AS NUMERIC), 2) "
				+ "\tWHEN d.tip ='" + TipDokumentConfig.get().INTERNI_NALOG + "' AND ad.vrsta = 'I' \tAND d.storno = 1\t\t\t\t\t\t\t\tTHEN\t\tROUND(CAST(ad.kolicina*ad.cena AS NUMERIC), 2) "
				+ "\tWHEN d.tip ='" + TipDokumentConfig.get().INTERNI_NALOG + "' AND (ad.vrsta = 'U' OR ad.vrsta ='X') AND d.storno = 0\t\t\t\tTHEN\t\tROUND(CAST(ad.kolicina*ad.cena AS NUMERIC), 2) "
				+ "\tWHEN d.tip ='" + TipDokumentConfig.get().INTERNI_NALOG + "' AND (ad.vrsta = 'U' OR ad.vrsta ='X')AND d.storno = 1 \t\t\t\tTHEN\t\t-ROUND(CAST(ad.kolicina*ad.cena AS NUMERIC), 2) "
				+ "\tWHEN d.tip ='" + TipDokumentConfig.get().POVRATNICA + "'\t\tAND ad.vrsta = 'I'\t\t\t\t\t\t\t\t\t\t\t\tTHEN\t\t-ROUND(CAST(ad.kolicina*ad.cena AS NUMERIC), 2) "
				+ "\tWHEN d.tip ='" + TipDokumentConfig.get().POVRATNICA + "'   AND (ad.vrsta = 'U' OR ad.vrsta ='X')\t\t\t\t\t\t\t\tTHEN\t\tROUND(CAST(ad.kolicina*ad.cena AS NUMERIC), 2) "
				+ "\tWHEN d.tip ='" + TipDokumentConfig.get().PRIMO_PREDAJNICA + "' \tAND ad.vrsta = 'I' AND d.storno = 0\t\t\t\t\t\t\t\tTHEN\t\t-ROUND(CAST(ad.kolicina*ad.cena AS NUMERIC), 2) "
				+ "\tWHEN d.tip ='" + TipDokumentConfig.get().PRIMO_PREDAJNICA + "' \tAND ad.vrsta = 'I' AND d.storno = 1\t\t\t\t\t\t\t\tTHEN\t\tROUND(CAST(ad.kolicina*ad.cena AS NUMERIC), 2) "
				+ "\tWHEN d.tip ='" + TipDokumentConfig.get().PRIMO_PREDAJNICA + "' AND (ad.vrsta = 'U' OR ad.vrsta ='X') AND d.storno = 0\t\t\tTHEN\t\tROUND(CAST(ad.kolicina*ad.cena AS NUMERIC), 2) "
				+ "\tWHEN d.tip ='" + TipDokumentConfig.get().PRIMO_PREDAJNICA + "' AND (ad.vrsta = 'U' OR ad.vrsta ='X') AND d.storno = 1\t\t\tTHEN\t\t-ROUND(CAST(ad.kolicina*ad.cena AS NUMERIC), 2) "
				+ "\tWHEN d.tip ='" + TipDokumentConfig.get().TRANSFER + "' \tAND ad.vrsta = 'I'\tAND d.storno = 0\t\t\t\t\t\t\t\t\tTHEN\t\t-ROUND(CAST(ad.kolicina*ad.cena AS NUMERIC), 2) "
				+ "\tWHEN d.tip ='" + TipDokumentConfig.get().TRANSFER + "' \tAND ad.vrsta = 'I'\tAND d.storno = 1\t\t\t\t\t\t\t\t\tTHEN\t\tROUND(CAST(ad.kolicina*ad.cena AS NUMERIC), 2) "
				+ "\tWHEN d.tip ='" + TipDokumentConfig.get().TRANSFER + "' AND (ad.vrsta = 'U' OR ad.vrsta ='X') AND d.storno = 0\t\t\t\t\tTHEN\t\tROUND(CAST(ad.kolicina*ad.cena AS NUMERIC), 2) "
				+ "\tWHEN d.tip ='" + TipDokumentConfig.get().TRANSFER + "' AND (ad.vrsta = 'U' OR ad.vrsta ='X') AND d.storno = 1\t\t\t\t\tTHEN\t\t-ROUND(CAST(ad.kolicina*ad.cena AS NUMERIC), 2) "
				+ "\tWHEN d.tip ='" + TipDokumentConfig.get().ZADUZENJE_NASE_KONSIGNACIJE + "' \t\tAND ad.vrsta = 'I' AND d.storno = 0\t\t\t\t\t\tTHEN\t\t-ROUND(CAST(ad.kolicina*ad.cena AS NUMERIC), 2) "
				+ "\tWHEN d.tip ='" + TipDokumentConfig.get().ZADUZENJE_NASE_KONSIGNACIJE + "' \t\tAND ad.vrsta = 'I' AND d.storno = 1\t\t\t\t\t\tTHEN\t\tROUND(CAST(ad.kolicina*ad.cena AS NUMERIC), 2) "
				+ "\tWHEN d.tip ='" + TipDokumentConfig.get().ZADUZENJE_NASE_KONSIGNACIJE + "'  AND (ad.vrsta = 'U' OR ad.vrsta ='X') AND d.storno = 0 \t\tTHEN\t\tROUND(CAST(ad.kolicina*ad.cena AS NUMERIC), 2) "
				+ "\tWHEN d.tip ='" + TipDokumentConfig.get().ZADUZENJE_NASE_KONSIGNACIJE + "'  AND (ad.vrsta = 'U' OR ad.vrsta ='X') AND d.storno = 1 \t\tTHEN\t\t-ROUND(CAST(ad.kolicina*ad.cena AS NUMERIC), 2) "
				+ "\tWHEN d.tip ='" + TipDokumentConfig.get().POVRATNICA_NASE_KONSIGNACIJE + "'\t\tAND ad.vrsta = 'I' AND d.storno = 0\t\t\t\t\t\tTHEN\t\t-ROUND(CAST(ad.kolicina*ad.cena AS NUMERIC), 2) "
				+ "\tWHEN d.tip ='" + TipDokumentConfig.get().POVRATNICA_NASE_KONSIGNACIJE + "'\t\tAND ad.vrsta = 'I' AND d.storno = 1\t\t\t\t\t\tTHEN\t\tROUND(CAST(ad.kolicina*ad.cena AS NUMERIC), 2) "
				+ "\tWHEN d.tip ='" + TipDokumentConfig.get().POVRATNICA_NASE_KONSIGNACIJE + "'  AND (ad.vrsta = 'U' OR ad.vrsta ='X') AND d.storno = 0\t\tTHEN\t\tROUND(CAST(ad.kolicina*ad.cena AS NUMERIC), 2) "
				+ "\tWHEN d.tip ='" + TipDokumentConfig.get().POVRATNICA_NASE_KONSIGNACIJE + "'  AND (ad.vrsta = 'U' OR ad.vrsta ='X') AND d.storno = 1\t\tTHEN\t\t-ROUND(CAST(ad.kolicina*ad.cena AS NUMERIC), 2) "
				+ "\tWHEN d.tip ='" + TipDokumentConfig.get().POPIS + "'   AND ad.vrsta = 'I' AND d.storno = 0\t\t\t\t\t\t\tTHEN\t\t-ROUND(CAST(ad.kolicina*ad.cena AS NUMERIC), 2) "
				+ "\tWHEN d.tip ='" + TipDokumentConfig.get().POPIS + "'   AND ad.vrsta = 'I' AND d.storno = 1\t\t\t\t\t\t\tTHEN\t\tROUND(CAST(ad.kolicina*ad.cena AS NUMERIC), 2) "
				+ "\tWHEN d.tip ='" + TipDokumentConfig.get().POPIS + "'   AND (ad.vrsta = 'U' OR ad.vrsta ='X' \t) AND d.storno = 0\t\tTHEN\t\tROUND(CAST(ad.kolicina*ad.cena AS NUMERIC), 2) "
				+ "\tWHEN d.tip ='" + TipDokumentConfig.get().POPIS + "'   AND (ad.vrsta = 'U' OR ad.vrsta ='X' \t) AND d.storno = 1\t\tTHEN\t\t-ROUND(CAST(ad.kolicina*ad.cena AS NUMERIC), 2) "
				+ "\tWHEN d.tip ='" + TipDokumentConfig.get().KONSIGNACIJA_POVRATNICA_VELIKOPRODAJA + "' AND ad.vrsta = 'I' AND d.storno = 0\t\t\t\tTHEN\t\t-ROUND(CAST(ad.kolicina*ad.cena AS NUMERIC), 2) "
				+ "\tWHEN d.tip ='" + TipDokumentConfig.get().KONSIGNACIJA_POVRATNICA_VELIKOPRODAJA + "' AND ad.vrsta = 'I' \tAND d.storno = 1\t\t\tTHEN\t\tROUND(CAST(ad.kolicina*ad.cena AS NUMERIC), 2)  "
				+ "\tWHEN d.tip ='" + TipDokumentConfig.get().KONSIGNACIJA_POVRATNICA_VELIKOPRODAJA + "' AND (ad.vrsta = 'U' OR ad.vrsta ='X')AND d.storno = 0\tTHEN\t\tROUND(CAST(ad.kolicina*ad.cena AS NUMERIC), 2) "
				+ "\tWHEN d.tip ='" + TipDokumentConfig.get().KONSIGNACIJA_POVRATNICA_VELIKOPRODAJA + "' AND (ad.vrsta = 'U' OR ad.vrsta ='X')AND d.storno = 1\tTHEN\t\t-ROUND(CAST(ad.kolicina*ad.cena AS NUMERIC), 2) "
				+ "\tWHEN d.tip ='" + TipDokumentConfig.get().KONSIGNACIJA_POVRATNICA_MALOPRODAJA + "' \tAND ad.vrsta = 'I' AND d.storno = 0\t\t \t\t\t\tTHEN\t\t-ROUND(CAST(ad.kolicina*ad.cena AS NUMERIC), 2) "
				+ "\tWHEN d.tip ='" + TipDokumentConfig.get().KONSIGNACIJA_POVRATNICA_MALOPRODAJA + "' \tAND ad.vrsta = 'I' AND d.storno = 1\t\t \t\t\t\tTHEN\t\tROUND(CAST(ad.kolicina*ad.cena AS NUMERIC), 2) "
				+ "\tWHEN d.tip ='" + TipDokumentConfig.get().KONSIGNACIJA_POVRATNICA_MALOPRODAJA + "'   AND (ad.vrsta = 'U' OR ad.vrsta ='X') AND d.storno = 0\tTHEN\t\tROUND(CAST(ad.kolicina*ad.cena AS NUMERIC), 2) "
				+ "\tWHEN d.tip ='" + TipDokumentConfig.get().KONSIGNACIJA_POVRATNICA_MALOPRODAJA + "'   AND (ad.vrsta = 'U' OR ad.vrsta ='X') AND d.storno = 1\tTHEN\t\t-ROUND(CAST(ad.kolicina*ad.cena AS NUMERIC), 2) "
				+ "\tWHEN d.tip ='" + TipDokumentConfig.get().OTPIS + "' \tAND d.storno = 0\t\t\t\t\t\t\t\t\t\t\t\tTHEN\t\t-ROUND(CAST(ad.kolicina*ad.cena AS NUMERIC), 2) "
				+ "\tWHEN d.tip ='" + TipDokumentConfig.get().OTPIS + "' \tAND d.storno = 1\t\t\t\t\t\t\t\t\t\t\t\tTHEN\t\tROUND(CAST(ad.kolicina*ad.cena AS NUMERIC), 2) "
				+ "\tWHEN d.tip ='" + TipDokumentConfig.get().KONSIGNACIJA_PRIJEM_VELIKOPRODAJA + "'\tAND d.storno = 0\t\t\t\t\t\tTHEN\t\tROUND(CAST(ad.kolicina*ad.cena AS NUMERIC), 2) "
				+ "\tWHEN d.tip ='" + TipDokumentConfig.get().KONSIGNACIJA_PRIJEM_VELIKOPRODAJA + "'\tAND d.storno = 1\t\t\t\t\t\tTHEN\t\t-ROUND(CAST(ad.kolicina*ad.cena AS NUMERIC), 2) "
				+ "\tWHEN d.tip ='" + TipDokumentConfig.get().KONSIGNACIJA_PRIJEM_MALOPRODAJA + "'\tAND d.storno = 0\t\t\t\t\t\tTHEN\t\tROUND(CAST(ad.kolicina*ad.cena AS NUMERIC), 2) "
				+ "\tWHEN d.tip ='" + TipDokumentConfig.get().KONSIGNACIJA_PRIJEM_MALOPRODAJA + "'\tAND d.storno = 1\t\t\t\t\t\tTHEN\t\t-ROUND(CAST(ad.kolicina*ad.cena AS NUMERIC), 2) "
				+ "\tWHEN d.tip ='" + TipDokumentConfig.get().GARNITURA + "' \tAND ad.vrsta = 'I'\tAND d.storno = 0\t\t\t\t\t\t\t\t\tTHEN\t\t-ROUND(CAST(ad.kolicina*ad.prodcena AS NUMERIC), 2) "
				+ "\tWHEN d.tip ='" + TipDokumentConfig.get().GARNITURA + "' \tAND ad.vrsta = 'I'\tAND d.storno = 1\t\t\t\t\t\t\t\t\tTHEN\t\tROUND(CAST(ad.kolicina*ad.prodcena AS NUMERIC), 2) "
				+ "\tWHEN d.tip ='" + TipDokumentConfig.get().GARNITURA + "' AND (ad.vrsta = 'U' OR ad.vrsta ='X') AND d.storno = 0\t\t\t\t\tTHEN\t\tROUND(CAST(ad.kolicina*ad.prodcena AS NUMERIC), 2) "
				+ "\tWHEN d.tip ='" + TipDokumentConfig.get().GARNITURA + "' AND (ad.vrsta = 'U' OR ad.vrsta ='X') AND d.storno = 1\t\t\t\t\tTHEN\t\t-ROUND(CAST(ad.kolicina*ad.prodcena AS NUMERIC), 2) "
				+ "\tWHEN d.tip ='" + TipDokumentConfig.get().DOSTAVNICA + "' \tAND ad.vrsta = 'I'\tAND d.storno = 0\t\t\t\t\t\t\t\t\tTHEN\t\t-ROUND(CAST(ad.kolicina*ad.prodcena AS NUMERIC), 2) "
				+ "\tWHEN d.tip ='" + TipDokumentConfig.get().DOSTAVNICA + "' \tAND ad.vrsta = 'I'\tAND d.storno = 1\t\t\t\t\t\t\t\t\tTHEN\t\tROUND(CAST(ad.kolicina*ad.prodcena AS NUMERIC), 2) "
				+ "\tWHEN d.tip ='" + TipDokumentConfig.get().DOSTAVNICA + "' AND (ad.vrsta = 'U' OR ad.vrsta ='X') AND d.storno = 0\t\t\t\t\tTHEN\t\tROUND(CAST(ad.kolicina*ad.prodcena AS NUMERIC), 2) "
				+ "\tWHEN d.tip ='" + TipDokumentConfig.get().DOSTAVNICA + "' AND (ad.vrsta = 'U' OR ad.vrsta ='X') AND d.storno = 1\t\t\t\t\tTHEN\t\t-ROUND(CAST(ad.kolicina*ad.prodcena AS NUMERIC), 2) "
				+ "\tWHEN d.tip ='" + TipDokumentConfig.get().PRENOSNICA_SA_KONSIGNACIJE + "' \tAND ad.vrsta = 'I'\tAND d.storno = 0\t\t\t\t\t\t\t\t\tTHEN\t\t-ROUND(CAST(ad.kolicina*ad.prodcena AS NUMERIC), 2) "
				+ "\tWHEN d.tip ='" + TipDokumentConfig.get().PRENOSNICA_SA_KONSIGNACIJE + "' \tAND ad.vrsta = 'I'\tAND d.storno = 1\t\t\t\t\t\t\t\t\tTHEN\t\tROUND(CAST(ad.kolicina*ad.prodcena AS NUMERIC), 2) "
				+ "\tWHEN d.tip ='" + TipDokumentConfig.get().PRENOSNICA_SA_KONSIGNACIJE + "' AND (ad.vrsta = 'U' OR ad.vrsta ='X') AND d.storno = 0\t\t\t\t\tTHEN\t\tROUND(CAST(ad.kolicina*ad.prodcena AS NUMERIC), 2) "
				+ "\tWHEN d.tip ='" + TipDokumentConfig.get().PRENOSNICA_SA_KONSIGNACIJE + "' AND (ad.vrsta = 'U' OR ad.vrsta ='X') AND d.storno = 1\t\t\t\t\tTHEN\t\t-ROUND(CAST(ad.kolicina*ad.prodcena AS NUMERIC), 2) "
				+ "\tWHEN d.tip ='" + TipDokumentConfig.get().FISKALNI_RACUN + "' AND d.storno = 0\t\t\t\t\t\t\t\t\t\t\tTHEN\t\t-ROUND(CAST(ad.kolicina*ad.cena AS NUMERIC), 2) "
				+ "\tWHEN d.tip ='" + TipDokumentConfig.get().FISKALNI_RACUN + "' AND d.storno = 1\t\t\t\t\t\t\t\t\t\t\tTHEN\t\tROUND(CAST(ad.kolicina*ad.cena AS NUMERIC), 2) "
				+ "\tWHEN d.tip ='" + TipDokumentConfig.get().FISKALNI_IZVESTAJ + "' AND d.storno = 0\t\t\t\t\t\t\t\t\t\t\tTHEN\t\t-ROUND(CAST(ad.kolicina*ad.cena AS NUMERIC), 2) "
				+ "\tWHEN d.tip ='" + TipDokumentConfig.get().FISKALNI_IZVESTAJ + "' AND d.storno = 1\t\t\t\t\t\t\t\t\t\t\tTHEN\t\tROUND(CAST(ad.kolicina*ad.cena AS NUMERIC), 2) "
				+ "\tWHEN d.tip ='" + TipDokumentConfig.get().PRIJEMNICA_REPRO + "' AND ad.vrsta = 'I' AND d.storno = 0\t\t\t\t\t\t\t\t\tTHEN\t\t-ROUND(CAST(ad.kolicina*ad.cena AS NUMERIC), 2) "
				+ "\tWHEN d.tip ='" + TipDokumentConfig.get().PRIJEMNICA_REPRO + "' AND ad.vrsta = 'I' AND d.storno = 1\t\t\t\t\t\t\t\t\tTHEN\t\tROUND(CAST(ad.kolicina*ad.cena AS NUMERIC), 2) "
				+ "\tWHEN d.tip ='" + TipDokumentConfig.get().PRIJEMNICA_REPRO + "' AND (ad.vrsta = 'U' OR ad.vrsta ='X') AND d.storno = 0\t\t\t\t\tTHEN\t\tROUND(CAST(ad.kolicina*ad.cena AS NUMERIC), 2) "
				+ "\tWHEN d.tip ='" + TipDokumentConfig.get().PRIJEMNICA_REPRO + "' AND (ad.vrsta = 'U' OR ad.vrsta ='X') AND d.storno = 1\t\t\t\t\tTHEN\t\t-ROUND(CAST(ad.kolicina*ad.cena AS NUMERIC), 2) "
				+ "\tWHEN d.tip ='" + TipDokumentConfig.get().NEISPRAVNA_ISPORUKA + "' AND ad.vrsta = 'I' AND d.storno = 0\t\t\t\t\t\t\t\tTHEN\t\t-ROUND(CAST(ad.kolicina*ad.cena AS NUMERIC), 2) "
				+ "\tWHEN d.tip ='" + TipDokumentConfig.get().NEISPRAVNA_ISPORUKA + "' AND ad.vrsta = 'I' AND d.storno = 1\t\t\t\t\t\t\t\tTHEN\t\tROUND(CAST(ad.kolicina*ad.cena AS NUMERIC), 2) "
				+ "\tWHEN d.tip ='" + TipDokumentConfig.get().NEISPRAVNA_ISPORUKA + "' AND (ad.vrsta = 'U' OR ad.vrsta ='X') AND d.storno = 0\t\t\t\tTHEN\t\tROUND(CAST(ad.kolicina*ad.cena AS NUMERIC), 2) "
				+ "\tWHEN d.tip ='" + TipDokumentConfig.get().NEISPRAVNA_ISPORUKA + "' AND (ad.vrsta = 'U' OR ad.vrsta ='X') AND d.storno = 1\t\t\t\tTHEN\t\t-ROUND(CAST(ad.kolicina*ad.cena AS NUMERIC), 2) "
				+ "\tWHEN d.tip ='" + TipDokumentConfig.get().PREDAJNICA + "' AND ad.vrsta = 'I' AND d.storno = 0\t\t\t\t\t\t\t\t\t\tTHEN\t\t-ROUND(CAST(ad.kolicina*ad.cena AS NUMERIC), 2) "
				+ "\tWHEN d.tip ='" + TipDokumentConfig.get().PREDAJNICA + "' AND ad.vrsta = 'I' AND d.storno = 1\t\t\t\t\t\t\t\t\t\tTHEN\t\tROUND(CAST(ad.kolicina*ad.cena AS NUMERIC), 2) "
				+ "\tWHEN d.tip ='" + TipDokumentConfig.get().PREDAJNICA + "' AND (ad.vrsta = 'U' OR ad.vrsta ='X') AND d.storno = 0\t\t\t\t\t\t\tTHEN\t\tROUND(CAST(ad.kolicina*ad.cena AS NUMERIC), 2) "
				+ "\tWHEN d.tip ='" + TipDokumentConfig.get().PREDAJNICA + "' AND (ad.vrsta = 'U' OR ad.vrsta ='X') AND d.storno = 1\t\t\t\t\t\t\tTHEN\t\t-ROUND(CAST(ad.kolicina*ad.cena AS NUMERIC), 2) "
				+ "\tWHEN d.tip ='" + TipDokumentConfig.get().CARINA_PRIJEM + "' AND ad.vrsta = 'I' AND d.storno = 0\t\t\t\t\t\t\t\t\tTHEN\t\t-ROUND(CAST(ad.kolicina*ad.cena AS NUMERIC), 2) "
				+ "\tWHEN d.tip ='" + TipDokumentConfig.get().CARINA_PRIJEM + "' AND ad.vrsta = 'I' AND d.storno = 1\t\t\t\t\t\t\t\t\tTHEN\t\tROUND(CAST(ad.kolicina*ad.cena AS NUMERIC), 2) "
				+ "\tWHEN d.tip ='" + TipDokumentConfig.get().CARINA_PRIJEM + "' AND (ad.vrsta = 'U' OR ad.vrsta ='X') AND d.storno = 0\t\t\t\t\t\tTHEN\t\tROUND(CAST(ad.kolicina*ad.cena AS NUMERIC), 2) "
				+ "\tWHEN d.tip ='" + TipDokumentConfig.get().CARINA_PRIJEM + "' AND (ad.vrsta = 'U' OR ad.vrsta ='X') AND d.storno = 1\t\t\t\t\t\tTHEN\t\t-ROUND(CAST(ad.kolicina*ad.cena AS NUMERIC), 2) "
				+ "\tWHEN d.tip ='" + TipDokumentConfig.get().TREBOVANJE + "' AND ad.vrsta = 'I' AND d.storno = 0\t\t\t\t\t\t\t\t\t\tTHEN\t\t-ROUND(CAST(ad.kolicina*ad.cena AS NUMERIC), 2) "
				+ "\tWHEN d.tip ='" + TipDokumentConfig.get().TREBOVANJE + "' AND ad.vrsta = 'I' AND d.storno = 1\t\t\t\t\t\t\t\t\t\tTHEN\t\tROUND(CAST(ad.kolicina*ad.cena AS NUMERIC), 2) "
				+ "\tWHEN d.tip ='" + TipDokumentConfig.get().TREBOVANJE + "' AND (ad.vrsta = 'U' OR ad.vrsta ='X') AND d.storno = 0\t\t\t\t\t\t\tTHEN\t\tROUND(CAST(ad.kolicina*ad.cena AS NUMERIC), 2) "
				+ "\tWHEN d.tip ='" + TipDokumentConfig.get().TREBOVANJE + "' AND (ad.vrsta = 'U' OR ad.vrsta ='X') AND d.storno = 1\t\t\t\t\t\t\tTHEN\t\t-ROUND(CAST(ad.kolicina*ad.cena AS NUMERIC), 2) "
				+ "\tWHEN d.tip ='" + TipDokumentConfig.get().TREBOVANJE_U_GARANTNOM_ROKU + "' \tAND ad.vrsta = 'I'\tAND d.storno = 0\t\t\t\t\t\tTHEN\t\t-ROUND(CAST(ad.kolicina*ad.cena AS NUMERIC), 2) "
				+ "\tWHEN d.tip ='" + TipDokumentConfig.get().TREBOVANJE_U_GARANTNOM_ROKU + "' \tAND ad.vrsta = 'I'\tAND d.storno = 1\t\t\t\t\t\tTHEN\t\tROUND(CAST(ad.kolicina*ad.cena AS NUMERIC), 2) "
				+ "\tWHEN d.tip ='" + TipDokumentConfig.get().TREBOVANJE_U_GARANTNOM_ROKU + "' AND (ad.vrsta = 'U' OR ad.vrsta ='X') AND d.storno = 0\t\tTHEN\t\tROUND(CAST(ad.kolicina*ad.cena AS NUMERIC), 2) "
				+ "\tWHEN d.tip ='" + TipDokumentConfig.get().TREBOVANJE_U_GARANTNOM_ROKU + "' AND (ad.vrsta = 'U' OR ad.vrsta ='X') AND d.storno = 1\t\tTHEN\t\t-ROUND(CAST(ad.kolicina*ad.cena AS NUMERIC), 2) "
				+ "\t    END),0) AS saldo, "
				+ "\t    v.cenanaps AS cenapocetno, "
				+ "\t    v.kolpop AS kolicpocetno, "
				+ "\t    v.prodcena AS cenalager, "
				+ "\t    v.kolicina AS kolicinalager, "
				+ "\t    a.bliziopis AS bliziopis, "
				+ "\t\ta.jedmere AS jm "
				+ " FROM "
				+ "   artikal a, "
				+ "(stanje v left join Artikaldokument ad on v.sfrProizvod = ad.sfrproizvod) left join Dokument d on d.idDok = ad.idDok AND d.oznrj = v.oznrj AND d.oznogranak = v.oznogranak AND d.arhiviran = 1 AND d.tip IN (" + "'"
				+ TipDokumentConfig.get().KALKULACIJA + "','"
				+ TipDokumentConfig.get().ZADUZENJE_NASE_KONSIGNACIJE + "','"
				+ TipDokumentConfig.get().UMANJENJE_LAGERA + "','"
				+ TipDokumentConfig.get().POVRATNICA + "','"
				+ TipDokumentConfig.get().FAKTURA + "','"
				+ TipDokumentConfig.get().KONSIGNACIJA_POVRATNICA_VELIKOPRODAJA + "','"
				+ TipDokumentConfig.get().FAKTURA_SERVISA + "','"
				+ TipDokumentConfig.get().OTPREMNICA + "','"
				+ TipDokumentConfig.get().TRANSFER + "','"
				+ TipDokumentConfig.get().PRIMO_PREDAJNICA + "','"
				+ TipDokumentConfig.get().INTERNI_NALOG + "','"
				+ TipDokumentConfig.get().FAKTURA_INTERNI_RACUN + "','"
				+ TipDokumentConfig.get().KONSIGNACIJA_POVRATNICA_MALOPRODAJA + "','"
				+ TipDokumentConfig.get().POPIS + "','"
				+ TipDokumentConfig.get().POVRATNICA_NASE_KONSIGNACIJE + "','"
				+ TipDokumentConfig.get().GARNITURA + "','"
				+ TipDokumentConfig.get().KONSIGNACIJA_PRIJEM_VELIKOPRODAJA + "','"
				+ TipDokumentConfig.get().UVECANJE_LAGERA + "','"
				+ TipDokumentConfig.get().NIVELACIJA + "','"
				+ TipDokumentConfig.get().VREDONOSNA_NIVELACIJA + "','"
				+ TipDokumentConfig.get().OTPIS + "','"
				+ TipDokumentConfig.get().KONSIGNACIJA_PRIJEM_MALOPRODAJA + "','"
				+ TipDokumentConfig.get().FISKALNI_RACUN + "','"
				+ TipDokumentConfig.get().FISKALNI_IZVESTAJ + "' , '"
				+ TipDokumentConfig.get().DOSTAVNICA + "', '"
				+ TipDokumentConfig.get().PRENOSNICA_SA_KONSIGNACIJE + "', '"
				+ TipDokumentConfig.get().PRIJEMNICA_REPRO + "', '"
				+ TipDokumentConfig.get().NEISPRAVNA_ISPORUKA + "', '"
				+ TipDokumentConfig.get().PREDAJNICA + "', '"
				+ TipDokumentConfig.get().CARINA_PRIJEM + "', '"
				+ TipDokumentConfig.get().TREBOVANJE + "', '"
				+ TipDokumentConfig.get().PROMENA_STOPE + "', '"
				+ TipDokumentConfig.get().TREBOVANJE_U_GARANTNOM_ROKU + "'"
				+ ") and not ad.vrsta = 'N' "
				+ " WHERE "
				+ "\t%s a.sfrProizvod = v.sfrproizvod AND "
				+ "    v.oznrj='" + rj.getId().getOznRj() + "' AND v.oznogranak = '1' AND "
				+ "    a.sfrProizvod not in (SELECT sfrProizvod FROM TGArtikal WHERE oznTarGr like '#TGU#') "
				+ " GROUP BY "
				+ "\ta.sfrProizvod, "
				+ "\tv.cenanaps, "
				+ "\tv.prodcena, "
				+ "\tv.kolpop, "
				+ "\tv.kolicina, "
				+ "\ta.naziv, "
				+ "\ta.bliziopis, "
				+ "\ta.jedmere " + " ORDER BY " + "\ta.sfrProizvod " + "\t)x "
				+ "WHERE "
				+ "\t\tROUND(CAST((x.cenalager*x.kolicinalager) AS NUMERIC), 2) - "
				+ "ROUND(CAST((x.cenapocetno*x.kolicpocetno) AS NUMERIC), 2) - "
				+ "ROUND(CAST((x.saldo)  AS NUMERIC),2) <> 0";

		// Raw-material query, chosen for gTip "S". It values lines at ad.prosnabcena, except
		// PRIJEMNICA_REPRO at ad.nabcena, and takes the stock price from v.prosnabcena instead of
		// v.prodcena. Only nine document types are joined. Because v.prosnabcena is selected
		// without aggregation, it must also appear in GROUP BY; any other stanje column added to
		// the select needs the same treatment, or the database rejects the query.
		String qStringSirovine = "SELECT x.sifra, x.naziv, x.kolicinalager, x.cenalager, "
				+ "(x.cenapocetno*x.kolicpocetno + x.saldo), "
				+ "ROUND(CAST((x.cenalager*x.kolicinalager) AS NUMERIC), 2) - "
				+ "ROUND(CAST((x.cenapocetno*x.kolicpocetno) AS NUMERIC), 2) - "
				+ "ROUND(CAST((x.saldo)  AS NUMERIC),2) AS izgvr, "
				+ "x.bliziopis, x.jm "
				+ "FROM ("
				+ "  SELECT  a.sfrProizvod as sifra,  "
				+ "a.naziv AS naziv,  "
				+ "COALESCE(SUM(CASE "
				+ "\tWHEN d.tip ='" + TipDokumentConfig.get().UMANJENJE_LAGERA + "' \tAND d.storno = 0 \t\t\t\t\t\t\t\t\t\t\t\t\t\tTHEN\t\t-ROUND(CAST(ad.kolicina*ad.prosnabcena AS NUMERIC), 2) "
				+ "\tWHEN d.tip ='" + TipDokumentConfig.get().UMANJENJE_LAGERA + "' \tAND d.storno = 1 \t\t\t\t\t\t\t\t\t\t\t\t\t\tTHEN\t\tROUND(CAST(ad.kolicina*ad.prosnabcena AS NUMERIC), 2) "
				+ "\tWHEN d.tip ='" + TipDokumentConfig.get().UVECANJE_LAGERA + "' AND d.storno = 0\t\t\t\t\t\t\t\t\t\t\t\t\t\t\tTHEN\t\tROUND(CAST(ad.kolicina*ad.prosnabcena AS NUMERIC), 2) "
				+ "\tWHEN d.tip ='" + TipDokumentConfig.get().UVECANJE_LAGERA + "' \tAND d.storno = 1\t\t\t\t\t\t\t\t\t\t\t\t\t\tTHEN\t\t-ROUND(CAST(ad.kolicina*ad.prosnabcena AS NUMERIC), 2) "
				+ "\tWHEN d.tip ='" + TipDokumentConfig.get().NIVELACIJA + "' AND d.storno = 0\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\tTHEN\t\tad.vrednost "
				+ "\tWHEN d.tip ='" + TipDokumentConfig.get().NIVELACIJA + "' AND d.storno = 1\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\tTHEN\t\t-ad.vrednost "
				+ "\tWHEN d.tip ='" + TipDokumentConfig.get().TRANSFER + "' \tAND ad.vrsta = 'I'\tAND d.storno = 0\t\t\t\t\t\t\t\t\t\t\tTHEN\t\t-ROUND(CAST(ad.kolicina*ad.prosnabcena AS NUMERIC), 2) "
				+ "\tWHEN d.tip ='" + TipDokumentConfig.get().TRANSFER + "' \tAND ad.vrsta = 'I'\tAND d.storno = 1\t\t\t\t\t\t\t\t\t\t\tTHEN\t\tROUND(CAST(ad.kolicina*ad.prosnabcena AS NUMERIC), 2) "
				+ "\tWHEN d.tip ='" + TipDokumentConfig.get().TRANSFER + "' AND (ad.vrsta = 'U' OR ad.vrsta ='X') AND d.storno = 0\t\t\t\t\t\t\tTHEN\t\tROUND(CAST(ad.kolicina*ad.prosnabcena AS NUMERIC), 2) "
				+ "\tWHEN d.tip ='" + TipDokumentConfig.get().TRANSFER + "' AND (ad.vrsta = 'U' OR ad.vrsta ='X') AND d.storno = 1\t\t\t\t\t\t\tTHEN\t\t-ROUND(CAST(ad.kolicina*ad.prosnabcena AS NUMERIC), 2) "
				+ "\tWHEN d.tip ='" + TipDokumentConfig.get().POPIS + "'   AND ad.vrsta = 'I' AND d.storno = 0\t\t\t\t\t\t\t\t\t\t\t\tTHEN\t\t-ROUND(CAST(ad.kolicina*ad.prosnabcena AS NUMERIC), 2) "
				+ "\tWHEN d.tip ='" + TipDokumentConfig.get().POPIS + "'   AND ad.vrsta = 'I' AND d.storno = 1\t\t\t\t\t\t\t\t\t\t\t\tTHEN\t\tROUND(CAST(ad.kolicina*ad.prosnabcena AS NUMERIC), 2) "
				+ "\tWHEN d.tip ='" + TipDokumentConfig.get().POPIS + "'   AND (ad.vrsta = 'U' OR ad.vrsta ='X' \t) AND d.storno = 0\t\t\t\t\t\t\tTHEN\t\tROUND(CAST(ad.kolicina*ad.prosnabcena AS NUMERIC), 2) "
				+ "\tWHEN d.tip ='" + TipDokumentConfig.get().POPIS + "'   AND (ad.vrsta = 'U' OR ad.vrsta ='X' \t) AND d.storno = 1\t\t\t\t\t\t\tTHEN\t\t-ROUND(CAST(ad.kolicina*ad.prosnabcena AS NUMERIC), 2) "
				+ "\tWHEN d.tip ='" + TipDokumentConfig.get().OTPIS + "' \tAND d.storno = 0\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\tTHEN\t\t-ROUND(CAST(ad.kolicina*ad.prosnabcena AS NUMERIC), 2) "
				+ "\tWHEN d.tip ='" + TipDokumentConfig.get().OTPIS + "' \tAND d.storno = 1\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\tTHEN\t\tROUND(CAST(ad.kolicina*ad.prosnabcena AS NUMERIC), 2) "
				+ "\tWHEN d.tip ='" + TipDokumentConfig.get().DOSTAVNICA + "' \tAND ad.vrsta = 'I'\tAND d.storno = 0\t\t\t\t\t\t\t\t\t\tTHEN\t\t-ROUND(CAST(ad.kolicina*ad.prosnabcena AS NUMERIC), 2) "
				+ "\tWHEN d.tip ='" + TipDokumentConfig.get().DOSTAVNICA + "' \tAND ad.vrsta = 'I'\tAND d.storno = 1\t\t\t\t\t\t\t\t\t\tTHEN\t\tROUND(CAST(ad.kolicina*ad.prosnabcena AS NUMERIC), 2) "
				+ "\tWHEN d.tip ='" + TipDokumentConfig.get().DOSTAVNICA + "' AND (ad.vrsta = 'U' OR ad.vrsta ='X') AND d.storno = 0\t\t\t\t\t\t\tTHEN\t\tROUND(CAST(ad.kolicina*ad.prosnabcena AS NUMERIC), 2) "
				+ "\tWHEN d.tip ='" + TipDokumentConfig.get().DOSTAVNICA + "' AND (ad.vrsta = 'U' OR ad.vrsta ='X') AND d.storno = 1\t\t\t\t\t\t\tTHEN\t\t-ROUND(CAST(ad.kolicina*ad.prosnabcena AS NUMERIC), 2) "
				+ "\tWHEN d.tip ='" + TipDokumentConfig.get().PRIJEMNICA_REPRO + "' \tAND ad.vrsta = 'I'\tAND d.storno = 0\t\t\t\t\t\t\t\t\tTHEN\t\t-ROUND(CAST(ad.kolicina*ad.nabcena AS NUMERIC), 2) "
				+ "\tWHEN d.tip ='" + TipDokumentConfig.get().PRIJEMNICA_REPRO + "' \tAND ad.vrsta = 'I'\tAND d.storno = 1\t\t\t\t\t\t\t\t\tTHEN\t\tROUND(CAST(ad.kolicina*ad.nabcena AS NUMERIC), 2) "
				+ "\tWHEN d.tip ='" + TipDokumentConfig.get().PRIJEMNICA_REPRO + "' AND (ad.vrsta = 'U' OR ad.vrsta ='X') AND d.storno = 0\t\t\t\t\tTHEN\t\tROUND(CAST(ad.kolicina*ad.nabcena AS NUMERIC), 2) "
				+ "\tWHEN d.tip ='" + TipDokumentConfig.get().PRIJEMNICA_REPRO + "' AND (ad.vrsta = 'U' OR ad.vrsta ='X') AND d.storno = 1\t\t\t\t\tTHEN\t\t-ROUND(CAST(ad.kolicina*ad.nabcena AS NUMERIC), 2) "
				+ "\tWHEN d.tip ='" + TipDokumentConfig.get().PREDAJNICA + "' \tAND ad.vrsta = 'I'\tAND d.storno = 0\t\t\t\t\t\t\t\t\t\tTHEN\t\t-ROUND(CAST(ad.kolicina*ad.prosnabcena AS NUMERIC), 2) "
				+ "\tWHEN d.tip ='" + TipDokumentConfig.get().PREDAJNICA + "' \tAND ad.vrsta = 'I'\tAND d.storno = 1\t\t\t\t\t\t\t\t\t\tTHEN\t\tROUND(CAST(ad.kolicina*ad.prosnabcena AS NUMERIC), 2) "
				+ "\tWHEN d.tip ='" + TipDokumentConfig.get().PREDAJNICA + "' AND (ad.vrsta = 'U' OR ad.vrsta ='X') AND d.storno = 0\t\t\t\t\t\t\tTHEN\t\tROUND(CAST(ad.kolicina*ad.prosnabcena AS NUMERIC), 2) "
				+ "\tWHEN d.tip ='" + TipDokumentConfig.get().PREDAJNICA + "' AND (ad.vrsta = 'U' OR ad.vrsta ='X') AND d.storno = 1\t\t\t\t\t\t\tTHEN\t\t-ROUND(CAST(ad.kolicina*ad.prosnabcena AS NUMERIC), 2) "
				+ "\tWHEN d.tip ='" + TipDokumentConfig.get().TREBOVANJE + "' \tAND ad.vrsta = 'I'\tAND d.storno = 0\t\t\t\t\t\t\t\t\t\tTHEN\t\t-ROUND(CAST(ad.kolicina*ad.prosnabcena AS NUMERIC), 2) "
				+ "\tWHEN d.tip ='" + TipDokumentConfig.get().TREBOVANJE + "' \tAND ad.vrsta = 'I'\tAND d.storno = 1\t\t\t\t\t\t\t\t\t\tTHEN\t\tROUND(CAST(ad.kolicina*ad.prosnabcena AS NUMERIC), 2) "
				+ "\tWHEN d.tip ='" + TipDokumentConfig.get().TREBOVANJE + "' AND (ad.vrsta = 'U' OR ad.vrsta ='X') AND d.storno = 0\t\t\t\t\t\t\tTHEN\t\tROUND(CAST(ad.kolicina*ad.prosnabcena AS NUMERIC), 2) "
				+ "\tWHEN d.tip ='" + TipDokumentConfig.get().TREBOVANJE + "' AND (ad.vrsta = 'U' OR ad.vrsta ='X') AND d.storno = 1\t\t\t\t\t\t\tTHEN\t\t-ROUND(CAST(ad.kolicina*ad.prosnabcena AS NUMERIC), 2) "
				+ "\t    END),0) AS saldo, "
				+ "\t    v.cenanaps AS cenapocetno, "
				+ "\t    v.kolpop AS kolicpocetno, "
				+ "\t    v.prosnabcena AS cenalager, "
				+ "\t    v.kolicina AS kolicinalager, "
				+ "\t    a.bliziopis AS bliziopis, "
				+ "\t\ta.jedmere AS jm "
				+ " FROM "
				+ "\tartikal a, "
				+ "(stanje v left join Artikaldokument ad on v.sfrProizvod = ad.sfrproizvod) left join Dokument d on d.idDok = ad.idDok AND d.oznrj = v.oznrj AND d.oznogranak = v.oznogranak AND d.arhiviran = 1 AND d.tip IN (" + "'"
				+ TipDokumentConfig.get().UMANJENJE_LAGERA + "','"
				+ TipDokumentConfig.get().TRANSFER + "', '"
				+ TipDokumentConfig.get().POPIS + "', '"
				+ TipDokumentConfig.get().NIVELACIJA + "','"
				+ TipDokumentConfig.get().OTPIS + "', '"
				+ TipDokumentConfig.get().DOSTAVNICA + "', '"
				+ TipDokumentConfig.get().PRIJEMNICA_REPRO + "', '"
				+ TipDokumentConfig.get().PREDAJNICA + "', '"
				+ TipDokumentConfig.get().TREBOVANJE
				+ "' ) and not ad.vrsta = 'N' "
				+ " WHERE "
				+ "\t%s a.sfrProizvod = v.sfrProizvod AND "
				+ "\tv.oznrj='" + rj.getId().getOznRj() + "' AND v.oznogranak = '1' AND "
				+ "    a.sfrProizvod not in (SELECT sfrProizvod FROM TGArtikal WHERE oznTarGr like '#TGU#') "
				+ " GROUP BY "
				+ "\ta.sfrProizvod, "
				+ "\tv.cenanaps, "
				+ "\tv.prosnabcena, "
				+ "\tv.kolpop, "
				+ "\tv.kolicina, "
				+ "\ta.naziv, "
				+ "   a.bliziopis, "
				+ "\ta.jedmere " + " ORDER BY " + "\ta.sfrProizvod " + "\t)x "
				+ "WHERE "
				+ "\t\tROUND(CAST((x.cenalager*x.kolicinalager) AS NUMERIC), 2) - "
				+ "ROUND(CAST((x.cenapocetno*x.kolicpocetno) AS NUMERIC), 2) - "
				+ "ROUND(CAST((x.saldo)  AS NUMERIC),2) <> 0";

		// Query choice by gTip: "E" selects the retail string, "S" the raw-material string, and
		// any other value keeps the default. All three strings are rebuilt on every call, since
		// each concatenates the current TipDokumentConfig values and rj's oznRj.
		if (rj.getgTip().equals("E"))
			qString = qStringMaloprodaja;

		else if (rj.getgTip().equals("S"))
			qString = qStringSirovine;

		// sifra artikla se prosledjuje kao parametar upita
		boolean poArtiklu = art != null && !art.isEmpty();
		// Each query has exactly one %s, placed just before the first condition of its inner
		// WHERE. In article mode it becomes "a.sfrProizvod = ? AND", so for code "A1" the clause
		// reads "WHERE a.sfrProizvod = ? AND a.sfrProizvod = v.sfrProizvod AND ...", with "A1"
		// bound below. Otherwise it becomes "", and every article of the unit is considered.
		if (poArtiklu) {
			qString = String.format(qString, "a.sfrProizvod = ? AND");
		} else {
			qString = String.format(qString, "");
		}

		// This must follow String.format. A literal % followed by ' inside the format string would
		// be parsed as a format conversion and make format throw. "#TGU#" has no regex
		// metacharacters and "U%" has no $ or backslash, so replaceAll acts as a plain text swap.
		// After it, the subquery excludes articles whose oznTarGr in TGArtikal starts with U.
		qString = qString.replaceAll("#TGU#", "U%");

		// The SQL goes to the database unchanged. The code below reads columns by position, not by
		// alias, so reordering the outer SELECT changes what columns 1 to 5 mean.
		Query q = em.createNativeQuery(qString);
		// EclipseLink hint that makes the query return a ScrollableCursor over the rows instead of
		// a List. That is why getSingleResult is called and its result cast below.
		q.setHint("eclipselink.cursor.scrollable", "True");
		if (poArtiklu) {
			// Positional parameter 1 matches the only ? in the SQL, which exists only in article
			// mode. This is why the binding is guarded by the same flag that chose the format
			// argument.
			q.setParameter(1, art);
		}

		// A cursor left open by an earlier run on this object is closed before being replaced,
		// releasing its result set. This matters when calculateIzgubljenaVrednost runs twice on
		// one object, as in fetchIzgubljenaVrednost(radnajedinica, em), where the constructor has
		// already run it once.
		if (this.cursor != null && !this.cursor.isClosed()) {
			this.cursor.close();
		}

		// With the scrollable hint, the single result is the cursor itself, not a row.
		this.cursor = (ScrollableCursor) q.getSingleResult();

		// No article of the unit (or the requested article) shows a difference. Name and the three
		// values are reset and the cursor is closed, so callers of the whole-unit variant receive
		// a closed cursor of size 0. kolicina is left as it was.
		if (this.cursor == null || this.cursor.size() == 0) {
			naziv = "";
			trenutnaVrednostMagacina = new BigDecimal("0");
			realnaVrednostMagacina = new BigDecimal("0");
			izgubljenaVrednost = new BigDecimal("0");

			if (!cursor.isClosed()) {
				cursor.close();
			}

			// Returning early keeps the reads below from calling next() on an empty cursor.
			return;
		}

		/*
		 * Bez zadatog artikla sabiraju se izgubljene vrednosti svih artikala i
		 * kursor ostaje otvoren; inace se cita red zadatog artikla.
		 */
		if (art == null || art.isEmpty()) {
			// Sums column 5 over cursor.size() rows, starting from the field's current value,
			// which is zero on a freshly built object. For example, rows of 3.00, -1.50 and 0.25
			// give 1.75. Afterwards the cursor sits past its last row and is not closed here, so a
			// caller that walks it again has to reposition it first.
			for (int i = 0; i < cursor.size(); i++) {
				Object[] row = (Object[]) cursor.next();
				// Column 5 is the ROUND(CAST(... AS NUMERIC), 2) expression, which the driver
				// delivers as BigDecimal. The outer WHERE guarantees it is never zero.
				BigDecimal izgubljenaVrednostPoArtiklu = (BigDecimal) row[5];
				izgubljenaVrednost = izgubljenaVrednost.add(izgubljenaVrednostPoArtiklu);
			}

		} else {
			// Only the first row is read. If the article had several stock rows in the unit with
			// differing prices or quantities, the grouping would give several rows, and any after
			// the first would be ignored.
			Object[] row = (Object[]) cursor.next();

			String nazivArtikla = (String) row[1];
			// The casts require the driver to return column 2 and the unrounded column 4 as Double
			// and columns 3 and 5 as BigDecimal. A different column type in the database would
			// make them throw ClassCastException.
			Double kolicinaLager = (Double) row[2];
			BigDecimal cenaLager = (BigDecimal) row[3];
			Double trenutnaVrednost = (Double) row[4];
			BigDecimal izgubljenaVrednostPoArtiklu = (BigDecimal) row[5];

			this.naziv = nazivArtikla;
			// BigDecimal.valueOf goes through Double.toString, so a quantity of 5 becomes 5.0 with
			// scale 1.
			this.kolicina = BigDecimal.valueOf(kolicinaLager.doubleValue());

			// Product of doubles, for example 5.0 × 10.00 = 50.0. Unlike column 5 it is not
			// rounded, so realna minus trenutna can differ from izgubljenaVrednost by a few cents.
			realnaVrednostMagacina = BigDecimal.valueOf(kolicinaLager.doubleValue() * cenaLager.doubleValue());
			trenutnaVrednostMagacina = BigDecimal.valueOf(trenutnaVrednost.doubleValue());
			// Uses the database's rounded difference directly rather than recomputing it from the
			// two Java values above.
			izgubljenaVrednost = izgubljenaVrednostPoArtiklu;

			// Single-article mode closes the cursor right after the read, so getCursor then
			// returns a closed cursor.
			if (!cursor.isClosed()) {
				cursor.close();
			}
		}

	}

	/**
	 * Deprecated path. The three-argument constructor only stores inputs, so
	 * calculateIzgubljenaVrednost has to be called here. A null or empty artikal is treated as all
	 * articles. The result is converted to double, which can drop digits of large sums.
	 */
	@Deprecated
	public static double fetchIzgubljenaVrednost(Radnajedinica radnajedinica, String artikal, Stanje stanje, EntityManager em) throws Exception {
		IzgubljeneVrednosti iv = new IzgubljeneVrednosti(radnajedinica, artikal, stanje);
		iv.calculateIzgubljenaVrednost(em);

		return iv.izgubljenaVrednost.doubleValue();
	}

	/**
	 * The constructor has already run the query. Any still-open cursor is then closed; that
	 * happens only in all-articles mode, when artikal is null or empty. The value is returned
	 * through a double, so for 3.00 the result is BigDecimal.valueOf(3.0), that is 3.0, and the
	 * scale follows Double.toString.
	 */
	public static BigDecimal fetchIzgubljenaVrednost(Radnajedinica radnajedinica, String artikal, EntityManager em) throws Exception {
		IzgubljeneVrednosti iv = new IzgubljeneVrednosti(radnajedinica, artikal, em);

		// Without this close, the all-articles case would leave its cursor open on an object the
		// caller never sees.
		if (iv.getCursor() != null && !iv.getCursor().isClosed()) {
			iv.getCursor().close();
		}

		return BigDecimal.valueOf(iv.izgubljenaVrednost.doubleValue());
	}

	/**
	 * Whole-unit variant that hands the rows to the caller. The returned cursor is open and
	 * positioned after its last row, because the summing loop read every row. The caller must
	 * close it. If no article differs, it comes back already closed.
	 */
	public static ScrollableCursor fetchIzgubljenaVrednost(Radnajedinica radnajedinica, EntityManager em) throws Exception {

		IzgubljeneVrednosti iv = new IzgubljeneVrednosti(radnajedinica, em);
		// The constructor has already run the query. This second call closes that cursor, runs the
		// query again and leaves the new cursor in the field that is returned.
		iv.calculateIzgubljenaVrednost(em);
		return iv.getCursor();

	}

	/**
	 * Set only by a single-article calculation that found a row; zero otherwise.
	 */
	public BigDecimal getRealnaVrednostMagacina() {
		return realnaVrednostMagacina;
	}

	/**
	 * Set only by a single-article calculation that found a row; zero otherwise.
	 */
	public BigDecimal getTrenutnaVrednostMagacina() {
		return trenutnaVrednostMagacina;
	}

	/**
	 * Single article's difference, or the sum over all differing articles, depending on the mode
	 * of the last calculation.
	 */
	public BigDecimal getIzgubljenaVrednost() {
		return izgubljenaVrednost;
	}

	/**
	 * Quantity of the requested article; stays zero in all-articles mode.
	 */
	public BigDecimal getKolicina() {
		return kolicina;
	}

	/**
	 * Zero unless the object came from a deprecated constructor.
	 */
	public byte getTipVodjenjaMagacina() {
		return this.tipVodjenjaMagacina;
	}

	/**
	 * Empty in all-articles mode and after an empty result.
	 */
	public String getNaziv() {
		return naziv;
	}

	/**
	 * Any later calculation overwrites the value set here.
	 */
	public void setNaziv(String naziv) {
		this.naziv = naziv;
	}

	/**
	 * May be open or closed; see the field for which runs leave it open.
	 */
	public ScrollableCursor getCursor() {
		return cursor;
	}

	/**
	 * Replaces the field without closing the previous cursor. The next calculation closes the
	 * cursor set here if it is still open.
	 */
	public void setCursor(ScrollableCursor cursor) {
		this.cursor = cursor;
	}
}

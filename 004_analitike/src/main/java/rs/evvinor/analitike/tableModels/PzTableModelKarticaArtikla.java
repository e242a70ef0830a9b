/*
 * Provides the rows of an item stock card (a ledger of one item's stock movements) to a Swing
 * table. The rows come from a scrollable cursor of raw Object[] records. getValueAt turns each
 * record into display columns through getValueSet, which picks the price and the quantity and
 * value direction from the per-document-type maps in the rules object. getValueSet also
 * accumulates a running quantity and value balance per row. Because each balance builds on the row
 * before, getValueAt first computes any uncomputed earlier rows, and izracunatoDo tracks how far
 * that has gone. The card type chosen at construction fixes which column layout both the names and
 * getValueSet use.
 */
package rs.evvinor.analitike.tableModels;

import java.math.BigDecimal;
import java.sql.Date;

import org.eclipse.persistence.queries.ScrollableCursor;

import rs.evvinor.analitike.gui.artikli.kartica.RuleKarticaArtikla;
import rs.evvinor.db.entity.Stanje;
import rs.evvinor.globals.TipDokumentConfig;
import rs.evvinor.swing.data.models.PzScrollableTableModel;

public class PzTableModelKarticaArtikla extends PzScrollableTableModel {

	private static final long serialVersionUID = 1L;

	public static final String TIP_PRODAJNA = "PRODAJNA";

	public static final String TIP_PROSECNA = "PROSECNA_NABAVNA";

	/**
	 * Holds either kColNamesProsNab or kColNamesProdajna, as chosen by the constructor.
	 */
	public String[] kColNames = null;

	String karticaTip;

	public final static byte FIELD_DATUM = 0;

	public final static byte FIELD_KOMITENT = 1;

	public final static byte FIELD_DOKUMENT = 2;

	public final static byte FIELD_NAZIV_DOKUMENTA = 3;

	public final static byte FIELD_KALKULACIJA_BR = 4;

	public final static byte FIELD_CENA = 5;

	public final static byte FIELD_ULAZ = 6;

	public final static byte FIELD_IZLAZ = 7;

	public final static byte FIELD_STANJE = 8;

	public final static byte FIELD_RABAT = 9;

	public final static byte FIELD_VREDNOST_ULAZA = 10;

	public final static byte FIELD_VREDNOST_IZLAZA = 11;

	public final static byte FIELD_SALDO = 12;

	public final static byte FIELD_NZK = 13;

	/**
	 * Running value balance per row; entry i is valid only after row i has gone through
	 * getValueSet.
	 */
	private double[] saldoUkupno;

	/**
	 * Running quantity per row, filled the same way as saldoUkupno.
	 */
	private double[] stanjeUkupno;

	/**
	 * The four movement totals grow once per newly computed row; the opening quantity and price
	 * come from the Stanje passed to the constructor.
	 */
	Double kolicinaUlaza = 0.0, kolicinaIzlaza = 0.0, vrednostUlaza = 0.0,
			vrednostIzlaza = 0.0, vrednostStanje = 0.0, pocetnoStKolicina = 0.0,
			pocetnoStCena = 0.0;

	private RuleKarticaArtikla rules = null;

	private ScrollableCursor cursor;

	// Highest row whose running totals and sums have been computed.
	private int izracunatoDo = -1;

	/**
	 * Has 15 names, matching the 15 values that getValueSet returns for any card type other than
	 * TIP_PROSECNA.
	 */
	public final static String[] kColNamesProdajna = new String[] {
			"Datum",// 0
			"Komitent",// 1
			"Dokument",// 2
			"Opis dokumenta", // 3
			"Kalkulacija", // 4
			"Cena", // 5
			"ULAZ", // 6
			"IZLAZ", // 7
			"Stanje", // 8
			"%rabat", // 9
			"Vrednost ulaza", // 10
			"Vrednost izlaza", // 11
			"Saldo", // 12
			"Proknji\u017een",// 13
			"Opis"// 14
	};

	/**
	 * Has 16 names, matching the TIP_PROSECNA branch of getValueSet, which has no discount column
	 * and adds average purchase and selling price columns.
	 */
	public final static String[] kColNamesProsNab = new String[] {
			"Datum",// 0
			"Komitent",// 1
			"Dokument",// 2
			"Opis dokumenta", // 3
			"Kalkulacija", // 4
			"Nab. Cena", // 5
			"ULAZ", // 6
			"IZLAZ", // 7
			"Stanje", // 8
			"Vrednost ulaza", // 9
			"Vrednost izlaza", // 10
			"Saldo", // 11
			"Pros. nabavna cena", // 12
			"Prodajna cena", // 13
			"Proknji\u017een",// 14
			"Opis"// 15
	};

	/**
	 * Both running arrays are sized once from cursor.size(). tipKartice must not be null, because
	 * equals is called on it, and any value other than TIP_PROSECNA selects the selling-price
	 * layout.
	 */
	public PzTableModelKarticaArtikla(Stanje s, ScrollableCursor cursor,
			RuleKarticaArtikla ruleKA, String tipKartice) {
		super();
		this.cursor = cursor;
		this.saldoUkupno = new double[cursor.size()];
		this.stanjeUkupno = new double[cursor.size()];
		rules = ruleKA;
		this.pocetnoStKolicina = s.getKolPop();
		this.pocetnoStCena = s.getCenaNaPS();
		this.karticaTip = tipKartice;
		if (tipKartice.equals(TIP_PROSECNA)) {
			kColNames = kColNamesProsNab;
		} else {
			kColNames = kColNamesProdajna;
		}
	}

	public Double getkrajnjiSaldo() {
		// Needs the last row already computed through getValueAt. With no rows it gives the
		// opening value.
		if (saldoUkupno.length == 0) {
			return pocetnoStKolicina * pocetnoStCena;
		}
		return saldoUkupno[saldoUkupno.length - 1];
	}

	public Double getKolicinaUlaza() {
		return kolicinaUlaza;
	}

	public Double getKolicinaIzlaza() {
		return kolicinaIzlaza;
	}

	public Double getVrednostUlaza() {
		return vrednostUlaza;
	}

	public Double getVrednostIzlaza() {
		return vrednostIzlaza;
	}

	public Double getVrednostStanje() {
		return vrednostStanje;
	}

	@Override
	public synchronized String getColumnName(int columnIndex) {
		// While the cursor is closed, headers are null and the row count is zero, so the table
		// shows nothing.
		if (cursor.isClosed()) {
			return null;
		}
		return kColNames[columnIndex];
	}

	@Override
	public synchronized int getColumnCount() {
		return kColNames.length;
	}

	@Override
	public synchronized int getRowCount() {
		if (cursor.isClosed()) {
			return 0;
		}
		return cursor.size();
	}

	/**
	 * Returns element 10 of the raw record at index, without touching the running totals. It gives
	 * null for a null, closed or empty cursor, or when the position cannot be reached.
	 */
	public Object getidDokAt(int index) {
		ScrollableCursor sc = cursor;
		if (sc == null || sc.isClosed()) {
			return null;
		}
		sc.size();
		if (sc.size() > 0) {
			if (sc.absolute(index)) {
				Object[] e;
				e = (Object[]) sc.next();
				return e[10];
			} else {
				return null;
			}
		} else {
			return null;
		}
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		ScrollableCursor sc = cursor;
		if (sc == null || sc.isClosed()) {
			return null;
		}
		sc.size();
		if (sc.size() > 0) {
			// Computes every row after izracunatoDo and before rowIndex, so that row rowIndex-1
			// has its balances. For example, the first request for row 5 computes rows 0 to 4 and
			// then row 5. Rows that the cursor cannot position to are skipped, and their array
			// entries stay zero.
			for (int i = izracunatoDo + 1; i < rowIndex; i++) {
				if (sc.absolute(i)) {
					getValueSet((Object[]) sc.next(), i);
				}
			}
			if (sc.absolute(rowIndex)) {
				Object[] e;
				e = (Object[]) sc.next();
				// Here red is null for documents whose rule is 0, so every column of such a row
				// reads as null.
				Object[] red = getValueSet(e, rowIndex);
				return red == null ? null : red[columnIndex];
			} else {
				return null;
			}
		} else {
			return null;
		}
	}

	/**
	 * Reads the raw record by position: 0 date, 1 partner, 2 document, 3 type, 4 calculation
	 * number, 5 discount, 6 price, 7 quantity, 9 direction code, 11 posted flag, 12 selling price,
	 * 13 average purchase price, 14 purchase price, 15 amount, 16 storno flag, 17 subtype, 19
	 * ordinal.
	 */
	private Object[] getValueSet(Object[] dok, int rowIndex) {
		Object[] result = null;
		Date datum = (Date) dok[0];
		String komitent = (String) ((dok[1] == null) ? "" : dok[1]);
		String dokument = (String) (dok[2] == null ? "" : dok[2]);
		String tipDokumenta = (String) (dok[3] == null ? "" : dok[3]);
		Integer brKalk = (Integer) (dok[4] == null ? 0 : dok[4]);
		Double cena = (Double) (dok[6] == null ? 0.0 : dok[6]);
		Double ulaz = 0.0;
		Double izlaz = 0.0;
		Double rabat = (Double) (dok[5] == null ? 0.0 : dok[5]);
		Double vrednostUlaza = 0.0;
		Double vrednostIzlaza = 0.0;
		String nzk = ((Integer) dok[11] == null ? "0" : String
				.valueOf((Integer) dok[11]));
		String vrsta = (String) dok[9];
		Double kolicina = (Double) (dok[7] == null ? 0.0 : dok[7]);
		BigDecimal prodajnaCena = (BigDecimal) (dok[12] == null ? BigDecimal.ZERO
				: dok[12]);
		BigDecimal prosecnaNabavnaCena = (BigDecimal) (dok[13] == null ? BigDecimal.ZERO
				: dok[13]);
		BigDecimal nabavnaCena = new BigDecimal((Double) (dok[14] == null ? new Double(0)
				: dok[14]));
		BigDecimal vrednost = (BigDecimal) (dok[15] == null ? new BigDecimal(0)
				: dok[15]);
		Integer storno = (Integer) (dok[16] == null ? 0 : dok[16]);
		BigDecimal cenaTemp = BigDecimal.ZERO;
		Integer rbr = (Integer) (dok[19] == null ? 0 : dok[19]);

		// A null or zero posted flag shows as "NE"; any other number shows as "DA".
		if (nzk.equals("0")) {
			nzk = "NE";
		} else {
			nzk = "DA";
		}

		String podtip = "";

		// The subtype is "" when absent and null when it is "N/A".
		if (dok[17] != null) {
			if (dok[17].equals("N/A")) {
				podtip = null;
			} else {
				podtip = (String) dok[17];
			}
		}
		// The calculation number is kept only for KALKULACIJA and repro receipts; zero is turned
		// into null further down, so the cell is blank.
		if (!tipDokumenta.equals("KALKULACIJA")
				&& !tipDokumenta.equals(TipDokumentConfig.get().PRIJEMNICA_REPRO)) {
			brKalk = 0;
		}

		String opis = RuleKarticaArtikla.getDocumentOpis(tipDokumenta,
				dokument, komitent, rbr, storno, datum, podtip);

		if (komitent == null) {
			komitent = "";
		}

		// ODREDJIVANJE VRSTE CENE KOJA ULAZI U KARTICU, KOJA ZAVISI OD tipa
		// dokumenta
		if (rules.getPrices().containsKey(tipDokumenta)) {
			if ((rules.getPrices().get(tipDokumenta)).equals(RuleKarticaArtikla.CENA_NABAVNA)) {
				cenaTemp = nabavnaCena;
			} else if ((rules.getPrices().get(tipDokumenta)).equals(RuleKarticaArtikla.CENA_PROSNABAVNA)) {
				cenaTemp = prosecnaNabavnaCena;
			} else if ((rules.getPrices().get(tipDokumenta)).equals(RuleKarticaArtikla.CENA_NETO)) {
				cenaTemp = new BigDecimal(cena);
			} else if ((rules.getPrices().get(tipDokumenta)).equals(RuleKarticaArtikla.CENA)) {
				cenaTemp = new BigDecimal(cena);
			} else if ((rules.getPrices().get(tipDokumenta)).equals(RuleKarticaArtikla.CENA_PRODAJNA)) {
				cenaTemp = prodajnaCena;
			} else if ((rules.getPrices().get(tipDokumenta)).equals(RuleKarticaArtikla.CENA_NULA)) {
				cenaTemp = BigDecimal.ZERO;
			} else {
				cenaTemp = BigDecimal.ZERO;
			}
		}

		// If the type has no rule entry, quantities and values stay zero, but the row is still
		// shown and carries the previous balance forward.
		if (rules.getRules().containsKey(tipDokumenta)) {
			// ako je rule 0, za taj dokument nema reda na kartici
			if ((rules.getRules().get(tipDokumenta)) == 0) {
				// A hidden row copies the previous balances, or the opening ones at row 0, so
				// later rows still chain correctly. It is marked computed without adding to the
				// totals.
				stanjeUkupno[rowIndex] = rowIndex == 0 ? pocetnoStKolicina : stanjeUkupno[rowIndex - 1];
				saldoUkupno[rowIndex] = rowIndex == 0 ? pocetnoStKolicina * pocetnoStCena
						: saldoUkupno[rowIndex - 1];
				izracunatoDo = Math.max(izracunatoDo, rowIndex);
				return null;
			}
			if ((rules.getRules().get(tipDokumenta)) == RuleKarticaArtikla.PREMA_PARAMETRU_IZ_BAZE) {
				// Direction "I" gives a negative inflow rather than an outflow. For POPIS, a
				// negative count becomes an outflow: kolicina -3 gives izlaz 3. Any other
				// direction leaves both at zero.
				if (vrsta.equals("I")) {
					ulaz = -kolicina;
				} else if (vrsta.equals("U")) {
					if (tipDokumenta.equals(TipDokumentConfig.get().POPIS)) {
						if (kolicina < 0) {
							izlaz = -kolicina;
							ulaz = 0.0;
						} else {
							ulaz = kolicina;
						}
					} else {
						ulaz = kolicina;
					}
				} else if (vrsta.equals("X")) {
					ulaz = kolicina;
				}
				vrednostUlaza = ulaz * cenaTemp.doubleValue();
				vrednostIzlaza = izlaz * cenaTemp.doubleValue();
			}
			// The rule code's sign flips the quantity. A code of -KOLICINA_IZLAZ with kolicina 4
			// gives izlaz -4 and a value of -4 times cenaTemp.
			if (Math.abs(rules.getRules().get(tipDokumenta)) == RuleKarticaArtikla.KOLICINA_IZLAZ) {
				if ((rules.getRules().get(tipDokumenta)) < 0) {
					izlaz = -kolicina;
				} else {
					izlaz = kolicina;
				}
				vrednostIzlaza = izlaz * cenaTemp.doubleValue();
				vrednostUlaza = 0.0;
			}

			if (Math.abs(rules.getRules().get(tipDokumenta)) == RuleKarticaArtikla.KOLICINA_ULAZ) {
				if ((rules.getRules().get(tipDokumenta)) < 0) {
					ulaz = -kolicina;
				} else {
					ulaz = kolicina;
				}
				vrednostIzlaza = 0.0;
				vrednostUlaza = ulaz * cenaTemp.doubleValue();
			}
			// Value-only rules take the amount at position 15 directly instead of quantity times
			// price, negated for a negative code.
			if (Math.abs(rules.getRules().get(tipDokumenta)) == RuleKarticaArtikla.VREDNOST_IZLAZ) {
				vrednostIzlaza = vrednost.doubleValue();
				if ((rules.getRules().get(tipDokumenta)) < 0) {
					vrednostIzlaza = -vrednostIzlaza;
				}
			}
			if (Math.abs(rules.getRules().get(tipDokumenta)) == RuleKarticaArtikla.VREDNOST_ULAZ) {
				vrednostUlaza = vrednost.doubleValue();
				if ((rules.getRules().get(tipDokumenta)) < 0) {
					vrednostUlaza = -vrednostUlaza;
				}
			}
		}

		// A storno row negates all four amounts and prefixes its description.
		if (storno == 1) {
			ulaz = -ulaz;
			izlaz = -izlaz;
			vrednostIzlaza = -vrednostIzlaza;
			vrednostUlaza = -vrednostUlaza;
			opis = "Strono: " + opis;
		}

		// Totals are added only the first time a row is computed, so repainting a cell never
		// counts it twice.
		if (rowIndex > izracunatoDo) {
			this.kolicinaUlaza += ulaz;
			this.kolicinaIzlaza += izlaz;
			this.vrednostUlaza += vrednostUlaza;
			this.vrednostIzlaza += vrednostIzlaza;
			izracunatoDo = rowIndex;
		}

		// KART ZA UPISIVANJE VREDNOSTI SALDA I POCETNOG STANJA
		if (rowIndex == 0) {
			stanjeUkupno[rowIndex] = ulaz - izlaz + this.pocetnoStKolicina;
			saldoUkupno[rowIndex] = pocetnoStKolicina * pocetnoStCena
					+ vrednostUlaza - vrednostIzlaza;
		} else {
			stanjeUkupno[rowIndex] = ulaz - izlaz;
			saldoUkupno[rowIndex] = vrednostUlaza - vrednostIzlaza;
		}
		// KRAJ UPISIVANJA

		// KART UPISIVANJE VREDNOSTI ZA STANJE I SALDO ZA RED KOJI SE OBRADJUJE
		if (rowIndex != 0) {
			// This needs row rowIndex-1 already computed, which the loop in getValueAt guarantees.
			stanjeUkupno[rowIndex] += stanjeUkupno[rowIndex - 1];
			saldoUkupno[rowIndex] += saldoUkupno[rowIndex - 1];
		}

		if (brKalk == 0) {
			brKalk = null;
		}
		// KRAJ UPISIVANJA

		if (karticaTip.equals(TIP_PROSECNA)) {
			result = new Object[] {
					datum, // 0
					komitent, // 1
					dokument, // 2
					opis, // 3
					brKalk, // 4
					cenaTemp, // 5
					ulaz, // 6
					izlaz, // 7
					stanjeUkupno[rowIndex], // 8
					vrednostUlaza, // 9
					vrednostIzlaza, // 10
					saldoUkupno[rowIndex], // 11
					prosecnaNabavnaCena, // 12
					prodajnaCena.doubleValue(), // 13
					nzk, // 14
					opis//15
			};
		} else {
			result = new Object[] {
					datum, // 0
					komitent, // 1
					dokument, // 2
					opis, // 3
					brKalk, // 4
					cenaTemp.doubleValue(), // 5
					ulaz, // 6
					izlaz, // 7
					stanjeUkupno[rowIndex], // 8
					rabat, // 9
					vrednostUlaza, // 10
					vrednostIzlaza, // 11
					saldoUkupno[rowIndex], // 12
					nzk, // 13
					opis//14
			};
		}
		return result;
	}
}

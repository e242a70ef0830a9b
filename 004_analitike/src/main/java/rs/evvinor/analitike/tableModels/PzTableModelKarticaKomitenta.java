/*
 * Shows a customer's or supplier's account card as a table, reading one row at a time from an
 * EclipseLink ScrollableCursor and turning it into display values. getValueAt positions the cursor
 * and hands the raw row to getValueSet. getValueSet works out debit and credit from the document
 * type, the days overdue, the open amount on the document and the foreign-currency amounts. It
 * also keeps running balances in per-row arrays, which every later row depends on. Rows are
 * therefore computed in index order: getValueAt first fills any earlier rows whose balance is
 * still missing.
 */
package rs.evvinor.analitike.tableModels;

import java.math.BigDecimal;
import java.sql.Date;

import org.eclipse.persistence.queries.ScrollableCursor;

import rs.evvinor.analitike.gui.Settings;
import rs.evvinor.analitike.gui.komitenti.PzDialogKarticaKomitenata;
import rs.evvinor.analitike.gui.komitenti.kartcaKomitenata.PzOpisDokumenta;
import rs.evvinor.core.format.BDConverter;
import rs.evvinor.swing.data.models.PzScrollableTableModel;
import rs.evvinor.util.PzDateUtility;

public class PzTableModelKarticaKomitenta extends PzScrollableTableModel {
	private static final long serialVersionUID = 1L;
	/**
	 * Column indexes: kColNames lists headers in the order 0..14, so each FIELD value is also its
	 * table column index. FIELD_PODTIP (15) is stored in the row array but lies past the last
	 * column.
	 */
	public static final byte FIELD_KASNJENJE = 0;
	public static final byte FIELD_DATUM = 1;
	public static final byte FIELD_OPIS = 2;
	public static final byte FIELD_BR_FAKTURE = 3;
	public static final byte FIELD_DUGUJE = 4;
	public static final byte FIELD_POTRAZUJE = 5;
	public static final byte FIELD_SALDO = 6;
	public static final byte FIELD_DATUM_VALUTE = 7;
	public static final byte FIELD_NZK = 8;
	public static final byte FIELD_DUG_PO_DOKUMENTU = 9;
	public static final byte FIELD_IDDOK = 10;
	public static final byte FIELD_KURS = 11;
	public static final byte FIELD_DUGUJE_STRANA_VALUTA = 12;
	public static final byte FIELD_POTRAZUJE_STRANA_VALUTA = 13;
	public static final byte FIELD_SALDO_STRANA_VALUTA = 14;
	public static final byte FIELD_PODTIP = 15;
	public static final String[] zaglavlje = new String[15];
	static {
		zaglavlje[FIELD_KASNJENJE] = "$";
		zaglavlje[FIELD_DATUM] = "Datum";
		zaglavlje[FIELD_OPIS] = "Opis";
		zaglavlje[FIELD_BR_FAKTURE] = "Oznaka dok.";
		zaglavlje[FIELD_DUGUJE] = "Duguje";
		zaglavlje[FIELD_POTRAZUJE] = "Potražuje";
		zaglavlje[FIELD_SALDO] = "Saldo";
		zaglavlje[FIELD_DUGUJE_STRANA_VALUTA] = "Duguje";
		zaglavlje[FIELD_POTRAZUJE_STRANA_VALUTA] = "Potražuje";
		zaglavlje[FIELD_DATUM_VALUTE] = "Datum Valute";
		zaglavlje[FIELD_NZK] = "Proknjižen";
		zaglavlje[FIELD_DUG_PO_DOKUMENTU] = "Dug po dok.";
		zaglavlje[FIELD_IDDOK] = "IdDok";
		zaglavlje[FIELD_KURS] = "Kurs";
		zaglavlje[FIELD_SALDO_STRANA_VALUTA] = "Saldo";
	}
	/**
	 * Built from zaglavlje after the static block has filled it, so the two arrays hold the same
	 * headers in the same order.
	 */
	public static final String[] kColNames = { zaglavlje[FIELD_KASNJENJE],
			zaglavlje[FIELD_DATUM], zaglavlje[FIELD_OPIS],
			zaglavlje[FIELD_BR_FAKTURE], zaglavlje[FIELD_DUGUJE],
			zaglavlje[FIELD_POTRAZUJE], zaglavlje[FIELD_SALDO],
			zaglavlje[FIELD_DATUM_VALUTE], zaglavlje[FIELD_NZK],
			zaglavlje[FIELD_DUG_PO_DOKUMENTU], zaglavlje[FIELD_IDDOK],
			zaglavlje[FIELD_KURS], zaglavlje[FIELD_DUGUJE_STRANA_VALUTA],
			zaglavlje[FIELD_POTRAZUJE_STRANA_VALUTA],
			zaglavlje[FIELD_SALDO_STRANA_VALUTA] };

	ScrollableCursor cursor;
	/**
	 * Running balance per row; null means the row has not been computed yet, and getValueAt uses
	 * that to find where to resume.
	 */
	private final BigDecimal[] saldo;
	private final BigDecimal[] stranaValutaSaldo;
	private final BigDecimal[] duguje;
	private final BigDecimal[] potrazuje;
	/**
	 * Holds -1 for rows whose exchange rate is null or zero and 0 otherwise; showSaldoOrNot sums
	 * this array.
	 */
	private final Integer[] prikaziSaldo;

	public Integer getidDokAt(int pos) {
		return (Integer) getValueAt(pos, FIELD_IDDOK);
	}

	boolean kupac1 = false; // da li je kupac ili dobavljac u pitanju
	private final String valuta;

	/**
	 * All per-row arrays are sized once from cursor.size(), so row indexes must stay below the
	 * size seen here.
	 */
	public PzTableModelKarticaKomitenta(ScrollableCursor cursor,
			PzDialogKarticaKomitenata dialog, boolean kupac) {
		this.cursor = cursor;
		this.saldo = new BigDecimal[cursor.size()];
		this.duguje = new BigDecimal[cursor.size()];
		this.potrazuje = new BigDecimal[cursor.size()];
		this.stranaValutaSaldo = new BigDecimal[cursor.size()];
		this.prikaziSaldo = new Integer[cursor.size()];
		this.kupac1 = kupac;
		this.valuta = dialog.getValuta();
	}

	@Override
	public synchronized String getColumnName(int columnIndex) {

		if (cursor.isClosed()) {
			return null;
		}

		// Foreign-currency and rate headers get the dialog's currency appended, e.g. valuta "EUR"
		// gives "Kurs(EUR)".
		if (columnIndex == FIELD_DUGUJE_STRANA_VALUTA
				|| columnIndex == FIELD_POTRAZUJE_STRANA_VALUTA
				|| columnIndex == FIELD_KURS
				|| columnIndex == FIELD_SALDO_STRANA_VALUTA) {
			return new StringBuilder().append(kColNames[columnIndex])
					.append("(").append(valuta).append(")").toString();
		} else {
			return kColNames[columnIndex];
		}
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

	@Override
	public synchronized Object getValueAt(int rowIndex, int columnIndex) {

		ScrollableCursor sc = this.cursor;
		if (sc == null || sc.isClosed()) {
			return null;
		} else {
			sc.size();
		}
		if (sc.size() > 0) {
			int start = rowIndex;
			// Walks back to the first row whose predecessor already has a balance, e.g. a first
			// request for row 3 moves start from 3 to 0 when rows 0 to 2 are still null.
			while (start > 0 && saldo[start - 1] == null) {
				start--;
			}
			for (int i = start; i < rowIndex; i++) {
				if (sc.absolute(i)) {
					// Computes the skipped rows in order so saldo[i - 1] and stranaValutaSaldo[i -
					// 1] exist before row i adds to them.
					getValueSet((Object[]) sc.next(), i, kupac1);
				}
			}
			if (sc.absolute(rowIndex)) {

				Object e = sc.next();
				// The whole row is rebuilt on each cell request, and its cached balances are
				// overwritten with the same values.
				return getValueSet((Object[]) e, rowIndex, kupac1)[columnIndex];
			} else {
				return null;
			}
		} else {
			return null;
		}

	}

	private Object[] getValueSet(Object[] dok, int rowindex, boolean kupac) {

		Date datum = (Date) dok[0];

		// if tip je null
		String tip = (String) ((dok[1] == null) ? "" : dok[1]);
		String oznDokumenta = (String) ((dok[2] == null) ? "" : dok[2]);
		Date datumValute = (Date) dok[3];

		// Null amounts, flags and texts are replaced with zero or an empty string so that the
		// arithmetic and string handling below never see null.
		BigDecimal iznosDok = (BigDecimal) ((dok[4] == null) ? BigDecimal.ZERO
				: dok[4]);
		Integer storno = (Integer) ((dok[5] == null) ? 0 : dok[5]);
		String sfrKomitenta = (String) ((dok[6] == null) ? "" : dok[6]);
		Integer rbroj = (Integer) ((dok[7] == null) ? 0 : dok[7]);
		Integer idDok = (Integer) ((dok[8] == null) ? 0 : dok[8]);
		Integer proknjizen = (Integer) ((dok[9] == null) ? 0 : dok[9]);
		String podTip = (String) ((dok[10] == null) ? "" : dok[10]);
		BigDecimal stornoIznos = (BigDecimal) ((dok[11] == null) ? BigDecimal.ZERO
				: dok[11]);
		BigDecimal uplata = (BigDecimal) ((dok[12] == null) ? BigDecimal.ZERO
				: dok[12]);
		BigDecimal kurs = null;
		// The rate may arrive as null (treated as zero), as a Double (converted to BigDecimal) or
		// as a BigDecimal.
		if (dok[13] == null) {
			kurs = BigDecimal.ZERO;
		} else if (dok[13] instanceof Double) {
			kurs = new BigDecimal(((Double) dok[13]).doubleValue());
		} else {
			kurs = (BigDecimal) dok[13];
		}
		BigDecimal dugPoDokumentu = BigDecimal.ZERO;

		Date datumKalkulacije = (Date) dok[14];

		Byte dugujepotrazuje = null;
		String proknj = (proknjizen.intValue() == 1) ? "DA" : "NE";
		BigDecimal iznos = BigDecimal.ZERO;

		// For a type missing from the settings map the exception is printed and dugujepotrazuje
		// stays null, so the last branch below sets both sides to zero.
		try {
			dugujepotrazuje = getDugujePotrazuje(tip, rowindex, kupac);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// provera da li je storno
		if (storno.intValue() == 1) {
			iznos = iznosDok.negate();
		} else {
			iznos = iznosDok;
		}
		// duguje potrazuje
		if (dugujepotrazuje == Settings.KPOTRAZUJE) {
			duguje[rowindex] = BigDecimal.ZERO;
			potrazuje[rowindex] = iznos;

		} else if (dugujepotrazuje == Settings.MINUS_KPOTRAZUJE) {
			duguje[rowindex] = BigDecimal.ZERO;
			potrazuje[rowindex] = iznos.negate();

		} else if (dugujepotrazuje == Settings.KDUGUJE) {
			duguje[rowindex] = iznos;
			potrazuje[rowindex] = BigDecimal.ZERO;

		} else if (dugujepotrazuje == Settings.MINUS_KDUGUJE) {
			duguje[rowindex] = iznos.negate();
			potrazuje[rowindex] = BigDecimal.ZERO;
		} else {
			duguje[rowindex] = BigDecimal.ZERO;
			potrazuje[rowindex] = BigDecimal.ZERO;
		}
		// saldo
		saldo[rowindex] = duguje[rowindex].subtract(potrazuje[rowindex]);
		if (rowindex != 0) {
			saldo[rowindex] = saldo[rowindex].add(saldo[rowindex - 1]);
		}

		// dug po dokumentu
		if (!Settings.preracunKasnjenjaKupacDobavljac.contains(tip)
				|| storno.intValue() == 1) {
			dugPoDokumentu = BigDecimal.ZERO;
		} else {
			dugPoDokumentu = iznosDok.subtract(stornoIznos).subtract(uplata);
		}

		// preracun kašnjenja
		Integer osenci = 0;
		Date today = PzDateUtility.getCurrentDate();

		// Whole days past the due date, truncated, and only while something is still owed on the
		// document; otherwise the value stays 0.
		if (datumValute != null && today.after(datumValute)
				&& dugPoDokumentu.doubleValue() != 0) {
			// 86400000 is the number of milliseconds in a day
			osenci = (int) ((today.getTime() - datumValute.getTime()) / 86400000);
		}

		// preracun u stranoj valuti
		BigDecimal stranaValuta = BigDecimal.ZERO;
		BigDecimal dugujeStranaValuta;
		BigDecimal potrazujeStranaValuta;

		// Each side is divided by the rate and converted by BDConverter.getIznos, e.g. a debit of
		// 1172 at a rate of 117.2 gives 10.
		if (kurs != null && kurs.doubleValue() > 0) {
			dugujeStranaValuta = BDConverter.getIznos(duguje[rowindex]
					.doubleValue() / kurs.doubleValue());
			potrazujeStranaValuta = BDConverter
					.getIznos(potrazuje[rowindex].doubleValue()
							/ kurs.doubleValue());
			stranaValuta = dugujeStranaValuta
					.subtract(potrazujeStranaValuta);
		} else {
			dugujeStranaValuta = stranaValuta = potrazujeStranaValuta = BigDecimal.ZERO;
		}

		if (kurs == null || kurs.compareTo(BigDecimal.ZERO) == 0) {
			prikaziSaldo[rowindex] = -1;
		} else {
			prikaziSaldo[rowindex] = 0;
		}

		stranaValutaSaldo[rowindex] = stranaValuta;
		if (rowindex != 0) {
			stranaValutaSaldo[rowindex] = stranaValutaSaldo[rowindex]
					.add(stranaValutaSaldo[rowindex - 1]);
		}

		// Once any row up to this one has a zero rate, every later foreign balance shows -1 and
		// the rate flag is cleared.
		if (!showSaldoOrNot(prikaziSaldo, rowindex)) {
			preuzetKurs(false);
			stranaValutaSaldo[rowindex] = new BigDecimal(-1);
		}

		Object[] results = new Object[16];
		results[FIELD_KASNJENJE] = osenci;
		results[FIELD_DATUM] = datum;
		results[FIELD_OPIS] = PzOpisDokumenta.getOpis(tip, podTip,
				oznDokumenta, rbroj, sfrKomitenta, storno, datum,
				datumKalkulacije);
		results[FIELD_BR_FAKTURE] = oznDokumenta;
		results[FIELD_DUGUJE] = duguje[rowindex];
		results[FIELD_POTRAZUJE] = potrazuje[rowindex];
		results[FIELD_SALDO] = saldo[rowindex];
		results[FIELD_DATUM_VALUTE] = datumValute;
		results[FIELD_NZK] = proknj;
		results[FIELD_DUG_PO_DOKUMENTU] = dugPoDokumentu;
		results[FIELD_IDDOK] = idDok;
		results[FIELD_KURS] = kurs;
		results[FIELD_DUGUJE_STRANA_VALUTA] = dugujeStranaValuta;
		results[FIELD_POTRAZUJE_STRANA_VALUTA] = potrazujeStranaValuta;
		results[FIELD_SALDO_STRANA_VALUTA] = stranaValutaSaldo[rowindex];
		results[FIELD_PODTIP] = podTip;
		return results;
	}

	/**
	 * Passing false clears the flag for good; passing true only reads it, so it stays true only
	 * while no row has failed showSaldoOrNot.
	 */
	public synchronized boolean preuzetKurs(boolean b) {
		if (!b) {
			preuzetKurs = false;
		}
		return preuzetKurs;
	}

	private boolean preuzetKurs = true;

	/**
	 * The customer or supplier map from Settings is chosen by the kupac flag; an unknown type
	 * raises an exception.
	 */
	private Byte getDugujePotrazuje(String tipDok, int rowindex, boolean kupac)
			throws Exception {

		Byte temp;

		// find dugujepotrazuje type
		if (!kupac)
			temp = Settings.karticaDobavljaca.get(tipDok);
		else
			temp = Settings.karticaKupca.get(tipDok);

		if (temp != null) {
			return temp;
		} else {
			throw new Exception(
					"Greska : record set sadrzi Dokument koji nije definisan");
		}
	}

	/**
	 * The entries are only 0 or -1, so the sum is zero exactly when no row up to rowIndex had a
	 * zero or null rate.
	 */
	private Boolean showSaldoOrNot(Integer[] data, int rowIndex) {
		Integer temp = 0;
		for (int i = 0; i <= rowIndex; i++) {
			temp += data[i];
		}
		if (temp == 0) {
			return true;
		} else {
			return false;
		}
	}
}

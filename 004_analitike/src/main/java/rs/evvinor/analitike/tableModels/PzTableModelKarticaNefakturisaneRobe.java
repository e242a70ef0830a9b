/*
 * Shows delivered goods not yet invoiced as a six-column table backed by a ScrollableCursor. Each
 * cursor row pairs an invoice side with a delivery-note side. getValueSet folds the two into one
 * display row, with a description, document labels and signed debit and credit amounts.
 * getDugujeUkupno and getPotrazujeUkupno walk every row through the same conversion to produce
 * column totals.
 */
package rs.evvinor.analitike.tableModels;

import java.math.BigDecimal;
import java.sql.Date;

import org.eclipse.persistence.queries.ScrollableCursor;

import rs.evvinor.globals.TipDokumentConfig;
import rs.evvinor.swing.data.models.PzScrollableTableModel;

public class PzTableModelKarticaNefakturisaneRobe extends
		PzScrollableTableModel {
	private static final long serialVersionUID = 1L;

	/**
	 * RS_ constants are positions in the raw cursor row, not table columns; COLUMN_NUMBER matches
	 * the six headers.
	 */
	public static final byte RS_DATUM_NAKN_FAKTURE = 0;
	public static final byte RS_OZN_NAKN_FAKTURE = 1;
	public static final byte RS_TIP_0 = 2;
	public static final byte RS_FAKTURISANO = 3;
	public static final byte RS_STORNO_NAKN_FAK = 4;
	public static final byte RS_DATUM_OTP = 5;
	public static final byte RS_OZN_OTP = 6;
	public static final byte RS_TIP_1 = 7;
	public static final byte RS_IZNOS_OTP = 8;
	public static final byte RS_STORNO_OTP = 9;
	public static final byte RS_SORT_REZIM = 10;
	public static final byte RS_STORNO_IZN_NAKN_FAK = 11;
	public static final byte COLUMN_NUMBER = 6;

	public static final String[] kColNames = { "Datum", "Otpremnica", "Opis",
			"Faktura", "Duguje", "Potrazuje" };

	private ScrollableCursor cursor;

	public PzTableModelKarticaNefakturisaneRobe(ScrollableCursor sc) {
		this.cursor = sc;
	}

	@Override
	public int getColumnCount() {

		return kColNames.length;
	}

	@Override
	public int getRowCount() {

		if (cursor.isClosed()) {
			return 0;
		}
		return cursor.size();

	}

	@Override
	public String getColumnName(int columnIndex) {

		return kColNames[columnIndex];
	}
	
	/**
	 * Repositions the cursor on every row and converts it fully, so the cost grows with the row
	 * count; a closed or missing cursor gives zero.
	 */
	public BigDecimal getDugujeUkupno() {
		ScrollableCursor sc = this.cursor;
		BigDecimal dug = new BigDecimal(0.0);
		if (sc == null || sc.isClosed()) {
			return new BigDecimal(0.0);
		} 
		for (int i = 0; i < sc.size(); i++) {
			if (sc.size() > 0) {
				if (sc.absolute(i)) {
					Object[] e = (Object[]) sc.next();
					dug = dug.add((BigDecimal) getValueSet(e)[4]);
				} 
			} 
		}
		return dug;
	}
	
	/**
	 * Same walk as getDugujeUkupno but sums column 5, the iznosOtp value shown under "Potrazuje".
	 */
	public BigDecimal getPotrazujeUkupno() {
		ScrollableCursor sc = this.cursor;
		BigDecimal pot = new BigDecimal(0.0);
		if (sc == null || sc.isClosed()) {
			return new BigDecimal(0.0);
		} 
		for (int i = 0; i < sc.size(); i++) {
			if (sc.size() > 0) {
				if (sc.absolute(i)) {
					Object[] e = (Object[]) sc.next();
					pot = pot.add((BigDecimal) getValueSet(e)[5]);
				} 
			} 
		}
		return pot;
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		ScrollableCursor sc = this.cursor;
		if (sc == null || sc.isClosed()) {
			return null;
		}
		if (sc.size() > 0) {
			if (sc.absolute(rowIndex)) {
				Object[] e = (Object[]) sc.next();
				return getValueSet(e)[columnIndex];
			} else {
			  return null;
			}		
		} else {
			return null;
		}

	}

	private Object[] getValueSet(Object[] dok) {
		Date datum = (Date) dok[RS_DATUM_NAKN_FAKTURE];
		String oznFakture = (String) dok[RS_OZN_NAKN_FAKTURE];
		String tipFak = (String) dok[RS_TIP_0];
		BigDecimal fakturisano = (BigDecimal) dok[RS_FAKTURISANO];
		Integer storno0 = (Integer) dok[RS_STORNO_NAKN_FAK];
		Date datumOtp = (Date) dok[RS_DATUM_OTP];
		String oznOtpremnice = (String) dok[RS_OZN_OTP];
		String tipOtp = (String) dok[RS_TIP_1];
		BigDecimal iznosOtp = (BigDecimal) dok[RS_IZNOS_OTP];
		Integer storno1 = (Integer) dok[RS_STORNO_OTP];
		String sortRezim = (String) dok[RS_SORT_REZIM];

		// An empty invoice type means a delivery-note row, which is either closing by difference
		// or a plain delivery note; any invoice type means a subsequent invoice. A storno on
		// either side appends " St.".
		String tip = "";
		if (tipFak.equals("")) {
			if (tipOtp
					.equals(TipDokumentConfig.get().ZATVARANJE_OTPREMNICE_RAZLIKOM)) {
				tip = "Zatvaranje Razlikom";
			} else {
				tip = "Otpremnica";
			}
		} else {
			tip = "Naknadna faktura";
		}
		if (storno0 == 1 || storno1 == 1) {
			tip = new StringBuilder().append(tip).append(" St.").toString();
		}

		// swap invoice and otpremnica if invoice
		if (tip.contains("Naknadna faktura")) {
			String temp = oznOtpremnice;
			oznOtpremnice = oznFakture;
			oznFakture = temp;
		}
		if (tip.contains("Zatvaranje Razlikom")) {
			BigDecimal temp = fakturisano;
			fakturisano = iznosOtp;
			iznosOtp = temp;
		}
		if (storno0 == 1) {
			fakturisano = fakturisano.negate();
		}
		if (storno1 == 1) {
			iznosOtp = iznosOtp.negate();
		}

		// For a storno invoice the credit amount comes from the storno-amount position as read,
		// replacing the negated delivery amount.
		if (storno0 == 1) {
			// ako je naknadna faktura storno
			iznosOtp = (BigDecimal) dok[RS_STORNO_IZN_NAKN_FAK];
		}
		// A nonzero invoiced amount forces the credit to zero, so such a row shows only one side,
		// e.g. invoiced 500 and delivered 500 gives 500 and 0.
		if (fakturisano.doubleValue() != 0) {// ako je naknadna faktura u
												// pitanju
			iznosOtp = BigDecimal.ZERO;
		}

		// The first six entries match the columns in order; the sort mode and the repeated type
		// lie past them.
		return new Object[] { datum, oznOtpremnice, tip, oznFakture,
				fakturisano, iznosOtp, sortRezim, tip };
	}
}

/*
 * Shows adjusted input-VAT base documents as a table over a ScrollableCursor. Each requested cell
 * positions the cursor and converts the raw row into twelve values. The values are read by field
 * name through an AdapterUlazniPdv: date, partner code, document label, document type, total, the
 * base and VAT at the higher and lower rates, and three further amounts.
 */
package rs.evvinor.analitike.tableModels;

import java.math.BigDecimal;
import java.sql.Date;

import net.sf.jasperreports.engine.JRException;

import org.eclipse.persistence.queries.ScrollableCursor;

import rs.evvinor.analitike.gui.porez.datasources.AdapterUlazniPdv;
import rs.evvinor.swing.data.models.PzScrollableTableModel;

public class PzTableModelKorekcijaOsnovice extends PzScrollableTableModel {

	private static final long serialVersionUID = 1L;
	/**
	 * These index constants cover only the first seven of the twelve columns.
	 */
	public static final byte FIELD_DATUM = 0;
	public static final byte FIELD_KOMITENT = 1;
	public static final byte FIELD_DOKUMENT = 2;
	public static final byte FIELD_NAZIV_DOKUMENTA = 3;
	public static final byte FIELD_IZNOS = 4;
	public static final byte FIELD_PRAVO = 5;
	public static final byte FIELD_PDV = 6;

	private ScrollableCursor cursor;

	public static final String[] kColNames = { "Datum", "Komitent",
			"Dokument", "Naziv dokumenta", "Iznos dokumenta",
			"Visa stopa osn.", "Visa stopa Pdv", "Niza stopa osn.",
			"Niza stopa pdv","Bez prava", "Oslobodjen", "Nije obveznik pdv" };

	public PzTableModelKorekcijaOsnovice(ScrollableCursor cursor) {
		this.cursor = cursor;
	}

	@Override
	public synchronized String getColumnName(int columnIndex) {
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

	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		ScrollableCursor sc = this.cursor;
		if (sc == null || sc.isClosed()) {
			return null;
		} else {
			sc.size();
		}
		if (sc.size() > 0) {
			if (sc.absolute(rowIndex)) {

				Object[] e = (Object[]) sc.next();
				return getValueSet(e, rowIndex)[columnIndex];
			} else {
				return null;
			}
		} else {
			return null;
		}

	}

	private Object[] getValueSet(Object[] dok, int rowIndex) {

		// A new adapter is built for every cell request, and the whole row is extracted even
		// though only one column is returned.
		AdapterUlazniPdv adapter = new AdapterUlazniPdv(false);

		BigDecimal nijeObveznik = null;
		BigDecimal oslobodjen = null;
		BigDecimal bezPrava = null;

		BigDecimal nizaStopaPdv = null;
		BigDecimal nizaStopa = null;
		BigDecimal visaStopaPdv = null;
		BigDecimal visaStopa = null;

		BigDecimal iznos = null;
		String tipDokumenta = "";
		String dokument = "";
		String sifra = "";
		Date datum = null;
		try {
			datum = (Date) adapter.getDynamicValue("f1", dok);
			sifra = (String) adapter.getDynamicValue("sifra", dok);

			dokument = (String) adapter.getDynamicValue("f2", dok);
			tipDokumenta = (String) adapter.getDynamicValue("f17", dok);

			iznos = (BigDecimal) adapter.getDynamicValue("iznos", dok);
			visaStopa = (BigDecimal) adapter.getDynamicValue("f3", dok);
			visaStopaPdv = (BigDecimal) adapter.getDynamicValue("f10", dok);

			nizaStopa = (BigDecimal) adapter.getDynamicValue("f4", dok);
			nizaStopaPdv = (BigDecimal) adapter.getDynamicValue("f11", dok);

			bezPrava = (BigDecimal) adapter.getDynamicValue("f6", dok);
			oslobodjen = (BigDecimal) adapter.getDynamicValue("f8", dok);
			nijeObveznik = (BigDecimal) adapter.getDynamicValue("f9", dok);

		} catch (JRException e) {
			e.printStackTrace();
		}

		// The order here must match kColNames, since getValueAt indexes this array by column.
		Object result[] = { datum, sifra, dokument, tipDokumenta, iznos,
				visaStopa, visaStopaPdv, nizaStopa, nizaStopaPdv, bezPrava,
				oslobodjen, nijeObveznik };

		return result;

	}
}

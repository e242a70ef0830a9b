/*
 * Provides one partner's invoices and payments to a Swing table, one raw cursor record per row.
 * Each getValueAt call reads the record at the row and rebuilds the whole row through getValueSet,
 * so no state carries over between rows. A record counts as a payment when its document type is in
 * the payment-type list from Settings, which is the customer list or the supplier list depending
 * on kupac. Payment rows fill only the payment date, description and amount columns. All other
 * records are invoices and fill the date, number, amount, storno, cumulative payment and debt
 * columns.
 */
package rs.evvinor.analitike.tableModels;

import java.math.BigDecimal;
import java.sql.Date;

import org.eclipse.persistence.queries.ScrollableCursor;

import rs.evvinor.analitike.gui.Settings;
import rs.evvinor.analitike.gui.komitenti.PzDialogKarticaFakturaUplata;
import rs.evvinor.globals.TipDokumentConfig;
import rs.evvinor.swing.data.models.PzScrollableTableModelEntity;

public class PzTableModelKarticaFakturaIUplata  extends PzScrollableTableModelEntity{
	private static final long serialVersionUID = 1L;
	public final static byte FIELD_DATUM = 0;
	public final static byte FIELD_BR_FAKTURE = 1;
	public final static byte FIELD_IZNOS_FAKTURE = 2;
	public final static byte FIELD_STORNO_IZNOS = 3;
	public final static byte FIELD_KUM_UPLATE = 4;
	public final static byte FIELD_DUG = 5;
	public final static byte FIELD_DATUM_UPLATE = 6;
	public final static byte FIELD_OPIS_UPLATE = 7;
	public final static byte FIELD_IZNOS_UPLATE = 8;

	public final static String[] kColNames = new String[] { 
		"Datum", // 0
		"Broj Fakture", // 1
		"Iznos",// 2
		"Storno iznos", // 3
		"Kumulativ uplate", // 4
		"Dug",//5
		"Datum Uplate",//6
		"Opis uplate",//7
		"Iznos uplate"//8
	};
	/**
	 * Chooses whether document types are matched against the customer or the supplier payment
	 * lists.
	 */
	private boolean kupac;

	public PzTableModelKarticaFakturaIUplata(ScrollableCursor cursor, boolean kupac) {
		super(cursor);
		this.kupac=kupac;
	}

	public int getColumnCount() {
		return kColNames.length;
	}

	@Override
	public synchronized int getRowCount() {
		if (getCursor().isClosed())
			return 0;
		return getCursor().size();
	}

	public String getColumnName(int columnIndex) {
		return kColNames[columnIndex];
	}

	/**
	 * Returns null for a null, closed or empty cursor, or when the row cannot be reached;
	 * otherwise every cell rebuilds its full row.
	 */
	public Object getValueAt(int rowIndex, int columnIndex) {
		ScrollableCursor sc = getCursor();
		if (sc == null || sc.isClosed()) {
			return null;
		}
		if (sc.size() > 0) {
			if (sc.absolute(rowIndex)) {
				Object[] e;
				e = (Object[]) sc.next();
				return getValueSet(e, kupac)[columnIndex];
			} else {
				return null;
			}
		} else {
			return null;
		}
	}
	/**
	 * Returns 10 values, but only the first 9 are table columns; the last one, zaSort, is always
	 * null here.
	 */
	private Object[] getValueSet(Object[] dok, boolean kupac) {
		String tipDokumenta = null;
		String podtipDokumenta = null;
		String opisUplate = null;
		Date datumDokumenta = null;
		Date datumUplate = null;
		BigDecimal minusUplata;
		BigDecimal minusStorno;
		String brojDokumenta = null;
		String zaSort = null;
		BigDecimal iznosDokumenta = null;
		BigDecimal stornoIznos = null;
		BigDecimal kumulativUplate = null;
		BigDecimal iznosUplate = null;
		BigDecimal dug = null;
		Integer storno = null;
		// iznosi koji se oduzimaju od kumulativa uplate i od storno iznosa
		minusUplata= (dok[6]==null)? new BigDecimal(0) :(BigDecimal)dok[6];
		minusStorno= (dok[10]==null)? new BigDecimal(0) :(BigDecimal)dok[10];
		tipDokumenta = (String) dok[1];
		storno = (Integer) dok[7];
		opisUplate="";
		podtipDokumenta = (String) dok[9];
		if((kupac && (Settings.isIn(Settings.karticaFakturaIUplataKupacUplate, tipDokumenta))) ||
				(!kupac  && (Settings.isIn(Settings.karticaFakturaIUplataDobavljacUplate, tipDokumenta)))){
				//uplate
			datumUplate=(Date) dok[2];
			opisUplate=PzDialogKarticaFakturaUplata.getOpis(tipDokumenta, podtipDokumenta, (String) dok[3]);
			iznosUplate = (BigDecimal) dok[4];
			// Transfer-from-invoice types are shown with the opposite sign, so 100 appears as
			// -100.
			if (tipDokumenta.equals(TipDokumentConfig.get().PRENOS_SA_FAKTURE_DOBAVLJAC) || tipDokumenta.equals(TipDokumentConfig.get().PRENOS_SA_FAKTURE_KUPAC) ){
				iznosUplate=iznosUplate.negate();
			}

		}else{
			datumDokumenta = (Date) dok[2];
			brojDokumenta = (String) dok[3];
			// A storno invoice shows an amount of zero, so its debt starts from zero.
			if (storno == 1) {
				iznosDokumenta = new BigDecimal(0);
				stornoIznos = (BigDecimal) dok[4];
				stornoIznos=stornoIznos.negate();
			} else {
				iznosDokumenta = (BigDecimal) dok[4];
			}
			stornoIznos = (dok[5] == null) ? new BigDecimal(0)
					: (BigDecimal) dok[5];
			kumulativUplate = (dok[8] == null) ? new BigDecimal(0)
					: (BigDecimal) dok[8];
			kumulativUplate=kumulativUplate.subtract(minusUplata);

			// The debt is the amount minus (storno at 5 minus position 10) minus (cumulative at 8
			// minus position 6). For example, 1000 - (200 - 50) - (300 - 100) = 650.
			dug = iznosDokumenta;

			if (stornoIznos == null) {
				stornoIznos=BigDecimal.ZERO;
			}
			stornoIznos=stornoIznos.subtract(minusStorno);
			if (stornoIznos != null) {
				dug = dug.subtract(stornoIznos);
			}
			if (kumulativUplate != null) {
				dug = dug.subtract(kumulativUplate);
			}

		}
		return new Object[]{ 
				datumDokumenta, //0
				brojDokumenta, //1
				iznosDokumenta, //2
				stornoIznos, //3
				kumulativUplate,//4 
				dug,//5 
				datumUplate,//6
				opisUplate,//7
				iznosUplate,//8
				zaSort,//9
		};
	}
}

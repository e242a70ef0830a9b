/*
 * Shows the income and expense book as a table over a ScrollableCursor. Each requested cell
 * positions the cursor and passes the raw row to RuleKnjigaPrihodaiRashoda.getPriRasSet, which
 * builds the column values. The first column is a row number counted from one, not a value from
 * the cursor.
 */
package rs.evvinor.analitike.tableModels;

import org.eclipse.persistence.queries.ScrollableCursor;

import rs.evvinor.analitike.gui.knjigaPrihodaRashoda.RuleKnjigaPrihodaiRashoda;
import rs.evvinor.swing.data.models.PzScrollableTableModel;

public class PzTableModelKnjigaPrihodaRashoda extends PzScrollableTableModel {
	ScrollableCursor cursor;

	RuleKnjigaPrihodaiRashoda rulePriras;
	public static final String[] kColNames = { "Rbr", "Rj", "Datum knjizenja",
			"Opis", "Prihod T1", "Prihod T2", "Prihod bez PDV",
			"Usluge sa PDV", "Usluge bez PDV", "Ostali prihodi",
			"Ukupan prihod", "PDV-obracunat", "PDV-predhodni", "PDV-placen",
			"Nab.vredn", "Vred.sopstvenih", "Rc", "PDV-ukalkulisan",
			"Ukupna prod.vred", "Troskovi zarada", "Tros.proizv.usl",
			"Finans.tros", "Ukupni rashodi", "Tekuci:ulaz", "Tekuci:izlaz" };

	public PzTableModelKnjigaPrihodaRashoda(ScrollableCursor cursor)
			throws Exception {
		this.cursor = cursor;

		// A single rule instance is created per model and reused for every row conversion.
		rulePriras = new RuleKnjigaPrihodaiRashoda();
	}

	@Override
	public synchronized String getColumnName(int columnIndex) {
		return kColNames[columnIndex];
	}

	@Override
	public synchronized int getColumnCount() {
		return kColNames.length;
	}

	@Override
	public synchronized int getRowCount() {

		if (cursor == null || cursor.isClosed()) {
			return 0;
		}
		return cursor.size();
	}

	/**
	 * Reads element 6 of the same set getValueAt uses and returns it as an Integer; returns null
	 * for a closed, empty or unpositionable cursor.
	 */
	public Integer getKey(int rowIndex) {
		ScrollableCursor sc = this.cursor;
		if (sc == null || sc.isClosed()) {
			return null;
		} else {
			sc.size();
		}
		if (sc.size() > 0) {
			if (sc.absolute(rowIndex)) {
				Object[] e = (Object[]) sc.next();
				return (Integer) getValueSet(e)[6];
			} else {
				return null;
			}
		} else {
			return null;
		}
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
			if (columnIndex == 0) {
				// The Rbr column is the 1-based row number and never reads the cursor.
				return rowIndex + 1;
			} else {
				if (sc.absolute(rowIndex)) {
					Object[] e = (Object[]) sc.next();
					return getValueSet(e)[columnIndex];
				} else {
					return null;
				}
			}
		} else {
			return null;
		}
	}

	/**
	 * Each call converts the row anew through the rule; results are not cached.
	 */
	private synchronized Object[] getValueSet(Object[] dok) {
		return rulePriras.getPriRasSet(dok);
	}

}

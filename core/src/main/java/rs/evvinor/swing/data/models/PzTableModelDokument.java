/*
 * Replaces the filter-based columns of PzTableModel with four fixed ones read straight from each
 * document. It keeps the inherited check box column, and view indexes are shifted past it before
 * they are matched to the four.
 */
package rs.evvinor.swing.data.models;

import java.util.List;

import rs.evvinor.db.PzDokument;
import rs.evvinor.db.PzEntity;
import rs.evvinor.db.entity.Komitent;
import rs.evvinor.db.entity.Konsignacija;

/**
 * The model of a table of documents: their date, number, client and amount.
 */
public class PzTableModelDokument extends PzTableModel {

	private static final long serialVersionUID = 1L;
	private static final String[] COLUMNS = {"Datum", "Broj dokumenta", "Komitent", "Iznos"};

	public PzTableModelDokument(List<? extends PzEntity> data, Class<?> entityClass) {
		super(data, entityClass);
	}

	@Override
	public int getColumnCount() {
		return COLUMNS.length + (getCheckboxColumn() >= 0 ? 1 : 0);
	}

	@Override
	public String getColumnName(int column) {
		return column == getCheckboxColumn() ? "" : COLUMNS[column(column)];
	}

	/**
	 * With the check box column at 0, view column 3 maps to 2 (Komitent); with none (-1), indexes
	 * stay as they are.
	 */
	private int column(int column) {
		return getCheckboxColumn() >= 0 && column > getCheckboxColumn() ? column - 1 : column;
	}

	@Override
	public Object getValueAt(int row, int column) {
		if (column == getCheckboxColumn()) {
			return isChecked(row);
		}
		// Each entity in the list must be a PzDokument, or this cast fails.
		PzDokument dokument = (PzDokument) entities.get(row);
		switch (column(column)) {
		case 0:
			return dokument.getDatum();
		case 1:
			return dokument.getOznDokumenta();
		case 2:
			// a consignment's partner is its unit's, its amount the one without tax (the list's total)
			Komitent komitent = dokument instanceof Konsignacija ? dokument.getRadnajedinica().getKomitent() : dokument.getKomitent();
			return komitent == null ? null : komitent.getNaziv();
		// Any mapped index other than 0 to 2 shows the amount; getColumnCount keeps the mapped
		// indexes within 0 to 3.
		default:
			return dokument instanceof Konsignacija ? ((Konsignacija) dokument).getIznosBezPoreza() : dokument.getIznos();
		}
	}
}

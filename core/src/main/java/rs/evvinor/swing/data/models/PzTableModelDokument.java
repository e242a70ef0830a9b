package rs.evvinor.swing.data.models;

import java.util.List;

import rs.evvinor.db.PzDokument;
import rs.evvinor.db.PzEntity;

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

	private int column(int column) {
		return getCheckboxColumn() >= 0 && column > getCheckboxColumn() ? column - 1 : column;
	}

	@Override
	public Object getValueAt(int row, int column) {
		if (column == getCheckboxColumn()) {
			return isChecked(row);
		}
		PzDokument dokument = (PzDokument) entities.get(row);
		switch (column(column)) {
		case 0:
			return dokument.getDatum();
		case 1:
			return dokument.getOznDokumenta();
		case 2:
			return dokument.getKomitent() == null ? null : dokument.getKomitent().getNaziv();
		default:
			return dokument.getIznos();
		}
	}
}

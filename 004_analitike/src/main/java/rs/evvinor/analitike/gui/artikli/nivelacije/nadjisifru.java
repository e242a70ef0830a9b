package rs.evvinor.analitike.gui.artikli.nivelacije;

import javax.swing.JOptionPane;

import rs.evvinor.db.entity.Artikalnivelacija;
import rs.evvinor.db.entity.Nivelacija;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzTable;
import rs.evvinor.swing.util.PzSwingUtility;

/**
 * "Nadji šifru" (F7) of PzDialogIzmanaCenaUEvrima: asks for an article's code and selects the
 * first price-level document in its table that has a line of that article. It shows no window of
 * its own.
 */
public class nadjisifru extends PzDialog {

	private static final long serialVersionUID = 1L;
	private final PzTable table;

	public nadjisifru(PzDialog parent, boolean izmena, Object table, Object data) {
		super(parent);
		this.table = (PzTable) table;
	}

	protected String pitanje() {
		return "Šifra artikla:";
	}

	protected boolean nadjen(Artikalnivelacija a, String tekst) {
		return a.getId().getSfrProizvod().equalsIgnoreCase(tekst);
	}

	@Override
	public boolean shouldBeShown() {
		dispose();
		String tekst = JOptionPane.showInputDialog(getParentDialog(), pitanje());
		if (tekst == null || tekst.trim().equals("")) {
			return false;
		}
		for (int row = 0; row < table.getRowCount(); row++) {
			for (Artikalnivelacija a : ((Nivelacija) table.getEntity(row)).getArtikalnivelacijas()) {
				if (nadjen(a, tekst.trim())) {
					table.setRowSelectionInterval(row, row);
					table.scrollRectToVisible(table.getCellRect(row, 0, true));
					return false;
				}
			}
		}
		PzSwingUtility.showInformationMessage(getParentDialog(), "Nijedan dokument nema artikal " + tekst);
		return false;
	}
}

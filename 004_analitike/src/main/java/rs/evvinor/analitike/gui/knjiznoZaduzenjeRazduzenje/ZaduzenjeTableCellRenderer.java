package rs.evvinor.analitike.gui.knjiznoZaduzenjeRazduzenje;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

import rs.evvinor.db.PzEntity;
import rs.evvinor.db.entity.ZaduzenjeOdobrenje;
import rs.evvinor.swing.PzTable;

/**
 * The narrow first column of the customers' notes in preparation: a check mark on a note that has
 * already been printed (and so has its number).
 */
public class ZaduzenjeTableCellRenderer extends DefaultTableCellRenderer {

	private static final long serialVersionUID = 1L;

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		super.getTableCellRendererComponent(table, null, isSelected, hasFocus, row, column);
		PzEntity e = table instanceof PzTable ? ((PzTable) table).getEntity(row) : null;
		boolean stampano = e instanceof ZaduzenjeOdobrenje
				&& PzDialogSadrzajKnjiznogZaduzenja.PRINT_INDICATOR_STAMPANO.equals(((ZaduzenjeOdobrenje) e).getPrintIndicator());
		setHorizontalAlignment(SwingConstants.CENTER);
		setText(stampano ? "\u2713" : "");
		setToolTipText(stampano ? "Od\u0161tampano" : null);
		return this;
	}
}

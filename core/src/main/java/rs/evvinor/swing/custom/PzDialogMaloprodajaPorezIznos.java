package rs.evvinor.swing.custom;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.math.BigDecimal;
import java.math.RoundingMode;

import javax.swing.JLabel;

import rs.evvinor.db.PzTaksaDokument;
import rs.evvinor.swing.fields.PzDoubleField;

/**
 * Edits a retail tax row from the amount with tax in it: leaving that amount splits it into the
 * base and the tax at the row's rate.
 */
public class PzDialogMaloprodajaPorezIznos extends PzDialogPorezIznos {

	private static final long serialVersionUID = 1L;
	private PzDoubleField saPorezom;

	@Override
	protected void addFields() {
		saPorezom = new PzDoubleField();
		fields.add(new JLabel("Iznos sa porezom:"));
		fields.add(saPorezom);
		saPorezom.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				split();
			}
		});
		super.addFields();
	}

	@Override
	public void passSelectedPorez(PzTaksaDokument porez) throws Exception {
		super.passSelectedPorez(porez);
		saPorezom.setVal(porez.getOsnovica().add(porez.getIznos()));
	}

	@Override
	public void modifyPorez() {
		split();
		super.modifyPorez();
	}

	/** base = amount * 100 / (100 + rate), tax = amount - base */
	private void split() {
		if (getSelectedPorez() == null) {
			return;
		}
		BigDecimal ukupno = saPorezom.getBigDecimal();
		BigDecimal stopa = BigDecimal.valueOf(getSelectedPorez().getTarifnagrupa().getStopa());
		BigDecimal osn = ukupno.multiply(BigDecimal.valueOf(100)).divide(BigDecimal.valueOf(100).add(stopa), 2,
				RoundingMode.HALF_UP);
		osnovica.setVal(osn);
		iznos.setVal(ukupno.subtract(osn));
	}
}

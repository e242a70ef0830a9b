/*
 * Builds the dialog around the entity that was selected in the session's table when the dialog was
 * constructed. shouldBeShown keeps the dialog closed when no row was selected. The form starts
 * from the entity's current new price. Confirming writes the typed value back into that same
 * entity object, refreshes the selected row, sets the row's check mark and closes. The shown code
 * writes nothing to the database.
 */
package rs.evvinor.analitike.gui.artikli.nivelacije.ObracunMaloprodajneCene;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.swing.JLabel;

import rs.evvinor.db.entity.Artikalnivelacija;
import rs.evvinor.swing.PzButton;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.PzTable;
import rs.evvinor.swing.fields.PzDoubleField;
import rs.evvinor.swing.util.PzSwingUtility;

/**
 * Changes the new retail price of the row selected in the table that PzDialogObracunMaloprodajneCene
 * puts in the session as "tabela"; a row with a price is checked, one set to 0 unchecked.
 */
public class IzmenaCene extends PzDialog {

	private static final long serialVersionUID = 1L;
	private final PzTable tabela;
	private Artikalnivelacija art;
	private PzDoubleField dfCena;

	public IzmenaCene(PzDialog parent) {
		super(parent);
		// The session parameter must hold a PzTable; any other type makes this cast throw before
		// the dialog exists.
		tabela = (PzTable) getSession().getParameter("tabela");
		art = (Artikalnivelacija) tabela.getSelectedEntity();
		initGUI();
	}

	@Override
	public boolean shouldBeShown() {
		return art != null;
	}

	private void initGUI() {
		setTitle("Izmena cene");
		getContentPane().setLayout(new BorderLayout());
		PzPanel pnl = new PzPanel();
		pnl.setPaintGradient(true);
		pnl.setLayout(new GridBagLayout());
		getContentPane().add(pnl, BorderLayout.CENTER);
		// initGUI runs in the constructor, before shouldBeShown, so it must cope with a null
		// entity even though such a dialog is never shown.
		if (art != null) {
			pnl.add(new JLabel(art.getId().getSfrProizvod() + " " + art.getNaziv()), new GridBagConstraints(0, 0, 2, 1, 0.0, 0.0,
					GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 10, 10, 10), 0, 0));
		}
		pnl.add(new JLabel("Nova cena"), new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(0, 10, 10, 10), 0, 0));
		dfCena = new PzDoubleField();
		// Without an entity the field starts at 0.0.
		dfCena.setVal(art == null ? 0.0 : art.getCenaNova());
		pnl.add(dfCena, new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER,
				GridBagConstraints.HORIZONTAL, new Insets(0, 0, 10, 10), 0, 0));
		PzButton btnPotvrdi = new PzButton();
		btnPotvrdi.setText("Potvrdi");
		btnPotvrdi.setActionCommand("potvrdi");
		btnPotvrdi.addActionListener(this);
		pnl.add(btnPotvrdi, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
				GridBagConstraints.NONE, new Insets(0, 0, 10, 10), 0, 0));
		pack();
		setLocationRelativeTo(null);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if (!"potvrdi".equals(e.getActionCommand())) {
			return;
		}
		// An empty field (null) or a negative value is rejected and the dialog stays open; 0
		// passes and unchecks the row.
		if (dfCena.getVal() == null || dfCena.getVal() < 0) {
			PzSwingUtility.showErrorMessage(this, "Cena ne može biti negativna!");
			return;
		}
		art.setCenaNova(dfCena.getVal());
		// The row index comes from the current selection, so the check mark lands on the row just
		// refreshed with the entity.
		int row = tabela.getSelectedRow();
		tabela.updateSelectedEntityGUI(art);
		// For example, 125.5 leaves the row checked, and 0 leaves it unchecked.
		tabela.setRowChecked(row, dfCena.getVal() != 0);
		dispose();
	}
}

/*
 * A modal dialog, modal through PzDialogPorez, that shows one tax row's base and tax amount in two
 * numeric fields and writes them back into the row when Potvrdi is pressed. The constructor builds
 * the header, the grid of fields and the button row. The grid's content comes from addFields,
 * which a subclass may override to put more label and field pairs around these two.
 */
package rs.evvinor.swing.custom;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

import rs.evvinor.db.PzTaksaDokument;
import rs.evvinor.swing.PzButton;
import rs.evvinor.swing.PzPanelHeader;
import rs.evvinor.swing.fields.PzDoubleField;

/**
 * Edits the base and the tax amount of one tax row.
 */
public class PzDialogPorezIznos extends PzDialogPorez {

	private static final long serialVersionUID = 1L;
	protected final PzDoubleField osnovica = new PzDoubleField();
	protected final PzDoubleField iznos = new PzDoubleField();
	/**
	 * Zero rows and two columns: each label and its field take one row, and rows are added as
	 * pairs come in.
	 */
	protected final JPanel fields = new JPanel(new GridLayout(0, 2, 5, 5));
	private final PzButton btnOK = new PzButton("Potvrdi");

	public PzDialogPorezIznos() {
		PzPanelHeader header = new PzPanelHeader();
		header.setTitle("Unos poreza");
		getContentPane().add(header, BorderLayout.NORTH);
		fields.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		// The fields are added before the grid goes into the content pane, so an override's extra
		// rows are there from the start.
		addFields();
		getContentPane().add(fields, BorderLayout.CENTER);
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		btnOK.setActionCommand("ok");
		btnOK.addActionListener(this);
		buttons.add(btnOK);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		// Enter in any field presses Potvrdi.
		getRootPane().setDefaultButton(btnOK);
		setSize(330, 200);
	}

	protected void addFields() {
		fields.add(new JLabel("Osnovica:"));
		fields.add(osnovica);
		fields.add(new JLabel("Iznos poreza:"));
		fields.add(iznos);
	}

	@Override
	public void passSelectedPorez(PzTaksaDokument porez) throws Exception {
		super.passSelectedPorez(porez);
		setTitle("Porez " + porez.getTarifnagrupa().getOznTarGr() + " (" + porez.getTarifnagrupa().getStopa() + "%)");
		osnovica.setVal(porez.getOsnovica());
		iznos.setVal(porez.getIznos());
	}

	@Override
	public void modifyPorez() {
		// The row is changed in place; PzTablePorez shows it again only if the dialog reports it
		// was confirmed.
		getSelectedPorez().setOsnovica(osnovica.getBigDecimal());
		getSelectedPorez().setIznos(iznos.getBigDecimal());
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Only the OK command acts: confirmChanges calls modifyPorez, marks the dialog confirmed
		// and disposes it.
		if ("ok".equals(e.getActionCommand())) {
			confirmChanges();
		}
	}
}

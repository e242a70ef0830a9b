package rs.evvinor.korisnici.gui.sortiranjeNaDokumentima;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.swing.JLabel;

import rs.evvinor.swing.PzButton;
import rs.evvinor.swing.PzButtonPanel;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.PzPanelHeader;
import rs.evvinor.swing.fields.PzTextField;

/**
 * Edits the sort of one document type. The caller hands the type's name ("key") and its current
 * sort ("value") through the session and reads the result with getSort() once the dialog is
 * closed: the value entered on OK, the current one on "Nazad".
 */
public class PzDialogUnosSortiranja extends PzDialog {
	private static final long serialVersionUID = 1L;
	private static String sort;
	private PzTextField txtSort;

	public PzDialogUnosSortiranja(PzDialog parent) {
		super(parent);
		String key = (String) getSession().popParameter("key");
		sort = (String) getSession().popParameter("value");
		setTitle("Sortiranje: " + key);
		getContentPane().setLayout(new BorderLayout());
		PzPanelHeader header = new PzPanelHeader();
		header.setTitle(key);
		getContentPane().add(header, BorderLayout.NORTH);
		PzPanel pnlMain = new PzPanel();
		pnlMain.setLayout(new GridBagLayout());
		pnlMain.add(new JLabel("Sortiranje:"), new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
		txtSort = new PzTextField();
		txtSort.setVal(sort);
		pnlMain.add(txtSort, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
		getContentPane().add(pnlMain, BorderLayout.CENTER);
		PzButtonPanel btnPanel = new PzButtonPanel();
		PzButton btnOK = new PzButton();
		btnOK.setText("OK");
		btnOK.setActionCommand("ok");
		btnOK.addActionListener(this);
		btnPanel.add(btnOK);
		PzButton btnCancel = new PzButton();
		btnCancel.setText("Nazad");
		btnCancel.setActionCommand("nazad");
		btnCancel.addActionListener(this);
		btnPanel.add(btnCancel);
		getContentPane().add(btnPanel, BorderLayout.SOUTH);
		setSize(400, 200);
	}

	/** The sort chosen in the dialog last closed. */
	public static String getSort() {
		return sort;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if (e.getActionCommand().equalsIgnoreCase("ok")) {
			sort = txtSort.getVal() == null ? "" : txtSort.getVal().trim();
		}
		dispose();
	}
}

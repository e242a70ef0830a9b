/*
 * Form for adding or changing a Radnomesto, opened from PzDialogRadnoMesto, whose update flag and
 * table it copies in its constructor. In edit mode it fills the fields from the table's selected
 * entity and locks the id field. OK builds a new Radnomesto from the two fields and hands it to
 * the table, which either replaces the selected row or inserts a new one. The dialog only gathers
 * values and closes; saving is left to PzTable.
 */
package rs.evvinor.korisnici.gui;

import com.cloudgarden.layout.AnchorConstraint;
import com.cloudgarden.layout.AnchorLayout;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import rs.evvinor.db.entity.Radnomesto;
import rs.evvinor.swing.PzButton;
import rs.evvinor.swing.PzButtonPanel;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.PzPanelHeader;
import rs.evvinor.swing.PzTable;
import rs.evvinor.swing.fields.PzNumericOnlyTextField;
import rs.evvinor.swing.fields.PzTextField;

public class PzDialogRadnoMestoInsert extends PzDialog {
	
	private PzPanelHeader pzPanelHeader1;
	private JLabel jLabel2;
	private PzButton btnCancel;
	private PzButton btnOK;
	private PzTextField txtNaziv;
	private PzNumericOnlyTextField txtOznaka;
	private JLabel jLabel1;
	private PzPanel pnlMain;
	private Boolean update;
	private PzButtonPanel pzButtonPanel1;
	private PzTable table;
	
	public static void main(String[] args) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				JFrame frame = new JFrame();
				PzDialogRadnoMestoInsert inst = new PzDialogRadnoMestoInsert(frame);
				inst.setVisible(true);
			}
		});
	}
	
	public PzDialogRadnoMestoInsert(JFrame frame) {
		super(frame);
		initGUI();
	}
	
	/**
	 * The caller must be a PzDialogRadnoMesto, because the constructor casts it. update and table
	 * are read before initGUI, but the mode-specific titles, button text and values are applied
	 * after it, since they need the components it builds.
	 */
	public PzDialogRadnoMestoInsert(PzDialog dialog) {
		super(dialog);
		update = ((PzDialogRadnoMesto)dialog).getUpdate();
		table = ((PzDialogRadnoMesto)dialog).getTable();
		initGUI();
		
		if(update){
			
			setTitle("Izmena radnog mesta");
			pzPanelHeader1.setTitle("Izmena radnog mesta");
			
			// The id is shown but cannot be changed. Because of this, the object built on OK
			// carries the same id as the edited row.
			txtOznaka.setEnabled(false);
			btnOK.setText("Izmeni");
			
			// Both values come from the currently selected row. The parent opens this dialog for
			// editing only when a row is selected.
			txtOznaka.setVal(((Radnomesto)((PzDialogRadnoMesto)dialog).getTable().getSelectedEntity()).getIdRadnoMesto());
			txtNaziv.setVal(((Radnomesto)((PzDialogRadnoMesto)dialog).getTable().getSelectedEntity()).getNaziv());
			
		} else{
			setTitle("Dodavanje radnog mesta");
			pzPanelHeader1.setTitle("Dodavanje radnog mesta");
			btnOK.setText("Dodaj");
		}
			
	}
	
	/**
	 * Places the header and the form with AnchorLayout constraints. The form is a GridBagLayout
	 * with the two labels in column 0, which get their texts from resource injection through the
	 * names jLabel1 and jLabel2.
	 */
	private void initGUI() {
		try {
			AnchorLayout thisLayout = new AnchorLayout();
			getContentPane().setLayout(thisLayout);
			{
				pzPanelHeader1 = new PzPanelHeader();
				getContentPane().add(pzPanelHeader1, new AnchorConstraint(0, 1001, 238, 000, 2, 1, 000, 2));
				pzPanelHeader1.setPreferredSize(new java.awt.Dimension(384, 62));
			}
			{
				pnlMain = new PzPanel();
				GridBagLayout pnlMainLayout = new GridBagLayout();
				getContentPane().add(pnlMain, new AnchorConstraint(68, 1001, 1001, 000, 2, 1, 1, 2));
				// The grid has four rows that share spare height equally. Column 0 is 136 px wide
				// and gets no spare width, while columns 1 to 3 share it.
				pnlMainLayout.rowWeights = new double[] {0.1, 0.1, 0.1, 0.1};
				pnlMainLayout.rowHeights = new int[] {7, 7, 7, 7};
				pnlMainLayout.columnWeights = new double[] {0.0, 0.1, 0.1, 0.1};
				pnlMainLayout.columnWidths = new int[] {136, 7, 7, 7};
				pnlMain.setLayout(pnlMainLayout);
				pnlMain.setPreferredSize(new java.awt.Dimension(384, 194));
				{
					jLabel1 = new JLabel();
					pnlMain.add(jLabel1, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
					jLabel1.setName("jLabel1");
				}
				{
					jLabel2 = new JLabel();
					pnlMain.add(jLabel2, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
					jLabel2.setName("jLabel2");
				}
				{
					txtOznaka = new PzNumericOnlyTextField();
					// The id field spans columns 1 and 2 and the name field spans columns 1 to 3.
					// The button panel spans all four columns across rows 2 and 3.
					pnlMain.add(txtOznaka, new GridBagConstraints(1, 0, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
				}
				{
					txtNaziv = new PzTextField();
					pnlMain.add(txtNaziv, new GridBagConstraints(1, 1, 3, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
				}
				{
					pzButtonPanel1 = new PzButtonPanel();
					GridBagLayout pzButtonPanel1Layout = new GridBagLayout();
					pnlMain.add(pzButtonPanel1, new GridBagConstraints(0, 2, 4, 2, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
					pzButtonPanel1Layout.rowWeights = new double[] {0.1};
					pzButtonPanel1Layout.rowHeights = new int[] {7};
					pzButtonPanel1Layout.columnWeights = new double[] {0.1, 0.1};
					pzButtonPanel1Layout.columnWidths = new int[] {7, 7};
					pzButtonPanel1.setLayout(pzButtonPanel1Layout);
					{
						btnOK = new PzButton();
						pzButtonPanel1.add(btnOK, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
						btnOK.setName("btnOK");
						btnOK.addActionListener(this);
						// OK sends "insert" in both modes, and actionPerformed chooses insert or
						// update from the update field.
						btnOK.setActionCommand("insert");
					}
					{
						btnCancel = new PzButton();
						pzButtonPanel1.add(btnCancel, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
						btnCancel.setName("btnCancel");
						btnCancel.addActionListener(this);
						btnCancel.setActionCommand("nazad");
					}
				}
			}
			this.setSize(400, 300);
			
			org.jdesktop.application.Application.getInstance().getContext().getResourceMap
        	(getClass()).injectComponents(getContentPane());
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * On "insert" it builds the entity from the fields, with getIntVal supplying the numeric id,
	 * and passes it to the table. Any other command only closes the dialog.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		PzButton btn = (PzButton)e.getSource();
		String actionCommand = btn.getActionCommand();
		
		if(actionCommand.equalsIgnoreCase("insert")){
			
			if(update){
				
				table.updateSelectedEntity(new Radnomesto(txtOznaka.getIntVal(), txtNaziv.getVal()), true);
				
			} else{
				
				table.insert(new Radnomesto(txtOznaka.getIntVal(), txtNaziv.getVal()), true);
			}
			
			// The dialog closes right after the table call, so any result from the table is not
			// checked here.
			dispose();
			
		}else{
			
			dispose();
		}
		
	}

}

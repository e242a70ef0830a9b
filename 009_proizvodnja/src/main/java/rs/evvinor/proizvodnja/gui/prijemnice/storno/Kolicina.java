/*
 * Dialog that lets the user lower the quantity of the article row selected in the session's table
 * while a receipt is being reversed. The calling dialog, which must be a PzDialogStornoPrijemnice,
 * supplies the current quantity and recalculates the totals after confirmation. The quantity
 * field's verifier rejects any value above the current one or equal to zero; with a current
 * quantity of 10, entering 12 or 0 shows a message and keeps focus in the field, while 4 is
 * accepted.
 */
package rs.evvinor.proizvodnja.gui.prijemnice.storno;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;

import javax.swing.ImageIcon;
import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

import rs.evvinor.db.entity.Artikalkalkulacija;
import rs.evvinor.proizvodnja.gui.prijemnice.PzDialogStornoPrijemnice;
import rs.evvinor.swing.PzButton;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.PzTable;
import rs.evvinor.swing.fields.PzDoubleField;
import rs.evvinor.swing.util.PzGradient;

public class Kolicina extends PzDialog {

	private PzDoubleField kolicina;
	private JLabel jLabel1;
	private Artikalkalkulacija ak;
	private PzButton btnOK;
	private PzTable table;
	private PzDialogStornoPrijemnice stornoPrijemnice;
	private PzPanel mainPanel;

	/**
	 * initGUI runs first because the following lines fill the field it creates; the cast of parent
	 * throws ClassCastException for any other dialog type.
	 */
	public Kolicina(PzDialog parent) {
		super(parent);
		initGUI();
		ak=(Artikalkalkulacija)((PzTable)getSession().getParameter("table")).getSelectedEntity();
		table=(PzTable)getSession().getParameter("table");
		stornoPrijemnice=(PzDialogStornoPrijemnice)parent;
		kolicina.setVal(stornoPrijemnice.getKolicinaFor(ak));
		paintPanel();
	}
	
	private void paintPanel(){
		mainPanel.setPaintGradient(true);
		if(getSession().getParameter("gradient")!=null){
			mainPanel.setGradient((PzGradient)getSession().getParameter("gradient"));
		}else{
			mainPanel.setGradient(PzGradient.DEFAULT_GRADIENT);
		}
	}
	
	
	private void initGUI() {
		try {
			{
				mainPanel = new PzPanel();
				mainPanel.setLayout(null);
				getContentPane().add(mainPanel, BorderLayout.CENTER);
				{
					kolicina = new PzDoubleField();
					mainPanel.add(kolicina);
					kolicina.setBounds(160, 20, 140, 24);
					// Returning false from an InputVerifier keeps focus in the field. The limit is
					// read from the parent on each check rather than from a copy held here.
					kolicina.setInputVerifier(new InputVerifier(){
						public boolean verify(JComponent input) {
							if(kolicina.getVal()>stornoPrijemnice.getKolicinaFor(ak)){
								JOptionPane.showMessageDialog(null,"Nova količina ne može biti veća od postojeće!", "Informacija", JOptionPane.INFORMATION_MESSAGE);
								return false;
							}
							if(kolicina.getVal()==0){
								JOptionPane.showMessageDialog(null,"Količina ne može biti 0!", "Informacija", JOptionPane.INFORMATION_MESSAGE);
								return false;
							}
							return true;
						}
						
					});
				}
				{
					jLabel1 = new JLabel();
					mainPanel.add(jLabel1);
					jLabel1.setText("Količina za storniranje");
					jLabel1.setBounds(30, 20, 135, 24);
				}
				{
					btnOK = new PzButton();
					mainPanel.add(btnOK);
					btnOK.setText("Potvrdi");
					btnOK.setBounds(160, 70, 140, 28);
					btnOK.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/proizvodnja/resource/img/check.png")));
					btnOK.addActionListener(this);
				}
			}

			// With a null layout pack has no preferred sizes to work from, so the explicit size
			// below sets the window.
			pack();
			setTitle("Ažuriranje količine");
			setSize(new Dimension(350, 150));	
			setResizable(false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	
	/**
	 * Writes the new quantity into the selected row and refreshes it, marks that row checked and
	 * has the parent recompute its sum over all checked rows. convertRowIndexToModel turns the
	 * selected view index into a model index, so a sorted or filtered table still checks the row
	 * that was edited.
	 */
	public void actionPerformed(ActionEvent e) {
		ak.setKolicina(kolicina.getVal());
		table.updateSelectedEntity(ak,false);
		table.setRowChecked(table.convertRowIndexToModel(table.getSelectedRow()),true);
		stornoPrijemnice.calculateSum(table.getCheckedEntities());
		dispose();
	}

	/**
	 * Builds a shell through the constructor below, which creates no GUI and reads no session
	 * data, so every field stays null.
	 */
	public static Object getGUIBuilderInstance() {
		return new Kolicina(false);
	}
	
	public Kolicina(Boolean initGUI){
		
	}
}

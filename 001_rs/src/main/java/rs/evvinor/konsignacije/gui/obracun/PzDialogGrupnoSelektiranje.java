/*
 * Shows a modal dialog that asks whether to select everything outside processing or only entries
 * whose name starts with typed text. getIzbor builds and shows the dialog, and setVisible blocks
 * until the dialog closes. actionPerformed records the OK choice in two static fields, and
 * getIzbor then reads them, returns them as a map and resets them to null. The two radio buttons
 * only switch the name field on or off. The static fields are shared by every instance, so each
 * result must be read by getIzbor before another dialog writes it.
 */
package rs.evvinor.konsignacije.gui.obracun;

import com.cloudgarden.layout.AnchorConstraint;
import com.cloudgarden.layout.AnchorLayout;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.util.HashMap;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.SwingUtilities;

import rs.evvinor.db.PzEntity;
import rs.evvinor.db.PzEntityManager;
import rs.evvinor.swing.PzButton;
import rs.evvinor.swing.PzButtonPanel;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.fields.PzTextField;
import rs.evvinor.swing.util.PzGradient;

public class PzDialogGrupnoSelektiranje  extends PzDialog  {
	private PzPanel mainPanel;
	private PzButton btnOk;
	/**
	 * Null until OK is pressed. True when "Sve van obrade" was selected, false otherwise. It is
	 * static so getIzbor can still read it after the dialog has been disposed.
	 */
	private static Boolean selektiratiSve;
	/**
	 * Written only on OK when "Sve van obrade" is not selected, so it stays null for the
	 * select-all choice.
	 */
	private static String naziv;
	private PzButtonPanel pzPanel11;
	private JRadioButton sveVanObrade;
	private JRadioButton poNazivu;
	private PzTextField txtNaziv;
	private JLabel jLabel1;

	public static void main(String[] args) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				JFrame frame = new JFrame();
				PzDialogGrupnoSelektiranje inst = new PzDialogGrupnoSelektiranje(frame);
				inst.setVisible(true);
			}
		});
	}

	/**
	 * initGUI must run before paintPanel, because paintPanel dereferences mainPanel, which initGUI
	 * creates.
	 */
	public PzDialogGrupnoSelektiranje(JFrame frame) {
		super(frame);
		initGUI();
		paintPanel();
	}
	
	public PzDialogGrupnoSelektiranje(PzDialog frame) {
		super(frame);
		initGUI();
		paintPanel();
	}
	
	
	
	/**
	 * Uses the session's "gradient" parameter when one is set, and falls back to
	 * PzGradient.DEFAULT_GRADIENT otherwise.
	 */
	private void paintPanel(){
		mainPanel.setPaintGradient(true);
		if(getSession().getParameter("gradient")!=null){
			mainPanel.setGradient((PzGradient)getSession().getParameter("gradient"));
		}else{
			mainPanel.setGradient(PzGradient.DEFAULT_GRADIENT);
		}
	}

	protected void initGUI() {
		try {
			setTitle("Grupno selektiranje");
			{
				mainPanel = new PzPanel();
				AnchorLayout mainPanelLayout = new AnchorLayout();
				getContentPane().add(mainPanel, BorderLayout.CENTER);
				mainPanel.setLayout(mainPanelLayout);
				{
					pzPanel11 = new PzButtonPanel();
					GridBagLayout pzPanel11Layout = new GridBagLayout();
					mainPanel.add(pzPanel11, new AnchorConstraint(2, 1001, 1002, 1, 1, 1, 1, 1));
					pzPanel11.setLayout(pzPanel11Layout);
					// The grid has six rows and four columns. Only the last row and the last
					// column have weight, so they take any extra space, and the OK button sits in
					// that last row at column 2, row 5.
					pzPanel11Layout.rowWeights = new double[] {0.0, 0.0, 0.0, 0.0, 0.0, 0.1};
					pzPanel11Layout.rowHeights = new int[] {24, 36, 36, 13, 25, 7};
					pzPanel11Layout.columnWeights = new double[] {0.0, 0.0, 0.0, 0.1};
					pzPanel11Layout.columnWidths = new int[] {45, 113, 127, 7};
					pzPanel11.setOpaque(false);
					{
						btnOk = new PzButton();
						pzPanel11.add(btnOk, new GridBagConstraints(2, 5, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
						btnOk.setText("OK");
						btnOk.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/konsignacije/resource/img/check.png")));
						btnOk.setPreferredSize(new Dimension(32, 40));
						btnOk.setActionCommand("OK");
						btnOk.addActionListener(this);
					}
					{
						jLabel1 = new JLabel();
						pzPanel11.add(jLabel1, new GridBagConstraints(1, 4, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 15, 0, 0), 0, 0));
						jLabel1.setText("Početak naziva:");
					}
					{
						poNazivu = new JRadioButton();
						pzPanel11.add(poNazivu, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
						poNazivu.setText("Selektirati za naziv");
						poNazivu.setActionCommand("selektirati");
						poNazivu.addActionListener(this);
						poNazivu.setOpaque(false);
					}
					{
						txtNaziv = new PzTextField();
						pzPanel11.add(txtNaziv, new GridBagConstraints(2, 4, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
						txtNaziv.setFont(new Font("Tahoma",Font.PLAIN,12));
						// Stays disabled until "Selektirati za naziv" is chosen, which triggers
						// the "selektirati" command.
						txtNaziv.setEnabled(false);
					}
					{
						sveVanObrade = new JRadioButton();
						pzPanel11.add(sveVanObrade, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
						sveVanObrade.setText("Sve van obrade");
						sveVanObrade.setActionCommand("sve_van_obrade");
						sveVanObrade.addActionListener(this);
						sveVanObrade.setOpaque(false);
						// The group makes the two radio buttons exclusive, but neither starts
						// selected, so OK can be pressed with no choice made.
						ButtonGroup grupa = new ButtonGroup();
						grupa.add(poNazivu);
						grupa.add(sveVanObrade);
					}
				}
			}
			pack();
			// The explicit size replaces the size computed by pack.
			this.setSize(399, 250);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	

	@Override
	public void actionPerformed(ActionEvent e) {
		PzEntityManager.getEm();
		String actionCommand = e.getActionCommand();
		
		if(actionCommand.equals("sve_van_obrade")){
			txtNaziv.setEnabled(false);
		}
		if(actionCommand.equals("selektirati")){
			txtNaziv.setEnabled(true);
			txtNaziv.requestFocus();
		}
		
		if(actionCommand.equals("OK")){
			// If no radio button is selected, this falls into the else branch: selektiratiSve
			// becomes false and naziv takes whatever the text field currently holds.
			if(sveVanObrade.isSelected()){
				selektiratiSve = true;
			}else{
				selektiratiSve = false;
				naziv = txtNaziv.getVal();
			}
			// Disposing ends the modal setVisible call inside getIzbor, which then reads the
			// static fields.
			dispose();
		}
		
	}
	
	/**
	 * Returns null when the dialog closed without OK, because both fields are still null.
	 * Otherwise it returns a map whose "selektiratiSve" key holds a Boolean and whose "naziv" key
	 * holds a String, or null for select-all. Clearing the fields afterwards makes the next call
	 * start from null.
	 */
	public static HashMap<String, Object> getIzbor(PzDialog parent){
		PzDialogGrupnoSelektiranje dlg = new PzDialogGrupnoSelektiranje(parent);
		dlg.setModal(true);
		dlg.restoreSize();
		dlg.setVisible(true);
		
		if(selektiratiSve==null && naziv==null){
			return null;
		}
		HashMap<String, Object> hm = new HashMap<String, Object>();
		hm.put("selektiratiSve", selektiratiSve);
		hm.put("naziv", naziv);
		selektiratiSve = null;
		naziv = null;
		return hm;
	}
	

	public void setEntity(PzEntity entity, Component component) {}

	/**
	 * Returns an instance for the GUI builder, without building the GUI.
	 */
	public static Object getGUIBuilderInstance()
	{
		return new PzDialogGrupnoSelektiranje(Boolean.FALSE);
	}

	/**
	 * Constructor that does not build the GUI.
	 */
	public PzDialogGrupnoSelektiranje(Boolean initGUI)
	{
	}
}

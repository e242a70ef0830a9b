/*
 * Asks for a commission percentage and an end date in a small fixed-size modal dialog. getIzbor
 * builds the dialog, shows it modally, and waits. When OK is pressed, actionPerformed copies both
 * field values into static fields and disposes the dialog. getIzbor then packs them into a map
 * under "provizija" and "datum" and clears the statics for the next call.
 */
package rs.evvinor.konsignacije.gui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.sql.Date;
import java.util.HashMap;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import rs.evvinor.db.PzEntity;
import rs.evvinor.swing.PzButton;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;
import rs.evvinor.swing.fields.PzDateField;
import rs.evvinor.swing.fields.PzDoubleField;
import rs.evvinor.swing.util.PzGradient;

public class PzDialogIzborProvizije extends PzDialog {
	private PzPanel mainPanel;
	private PzPanel pnlCenter;
	private PzButton btnOk;
	private PzDateField krajnjiDatum;
	private PzDoubleField iznosProvizijeField;
	private JLabel jLabel2;
	private JLabel jLabel1;
	/**
	 * Static handoff from actionPerformed to getIzbor, so concurrent dialogs would share it.
	 */
	private static Double izborProvizije;
	private static Date izborDatuma;
	
	/**
	* Auto-generated main method to display this JDialog
	*/
	public static void main(String[] args) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				JFrame frame = new JFrame();
				PzDialogIzborProvizije inst = new PzDialogIzborProvizije(frame);
				inst.setVisible(true);
			}
		});
	}
	
	public PzDialogIzborProvizije(JFrame frame) {
		super(frame);
		initGUI();
		paintPanel();
	}
	
	public PzDialogIzborProvizije(PzDialog dialog) {
		super(dialog);
		initGUI();
		paintPanel();
	}
	
	/**
	 * Uses the session's "gradient" parameter when it is set, cast to PzGradient, and otherwise
	 * the default gradient.
	 */
	private void paintPanel(){
		mainPanel.setPaintGradient(true);
		if(getSession().getParameter("gradient") != null) {
			mainPanel.setGradient((PzGradient)getSession().getParameter("gradient"));
		} else 
			mainPanel.setGradient(PzGradient.DEFAULT_GRADIENT);
	}

	protected void initGUI() {
		try {
			{
				this.setResizable(false);
				this.setTitle("Izbor obračuna");
				mainPanel = new PzPanel();
				BorderLayout mainPanelBorderLayout = new BorderLayout();
				mainPanel.setLayout(mainPanelBorderLayout);
				GridBagLayout mainPanelLayout = new GridBagLayout();
				mainPanelLayout.columnWidths = new int[] {7};
				mainPanelLayout.rowHeights = new int[] {21, 87, 7};
				mainPanelLayout.columnWeights = new double[] {0.1};
				mainPanelLayout.rowWeights = new double[] {0, 0, 1};
				getContentPane().add(mainPanel, BorderLayout.CENTER);
				{
					pnlCenter = new PzPanel();
					mainPanel.add(pnlCenter, BorderLayout.CENTER);
					GridBagLayout pnlCenterLayout = new GridBagLayout();
					pnlCenterLayout.rowWeights = new double[] {0.1, 0.0, 0.0, 0.1};
					pnlCenterLayout.rowHeights = new int[] {7, 27, 27, 7};
					// Outer columns 0 and 3 share the extra width equally (weight 2.0 each). This
					// keeps the 163 px label column and the 188 px field column centered.
					pnlCenterLayout.columnWeights = new double[] {2.0, 0.0, 0.0, 2.0};
					pnlCenterLayout.columnWidths = new int[] {7, 163, 188, 7};
					pnlCenter.setLayout(pnlCenterLayout);
					pnlCenter.setOpaque(false);
					{
						jLabel1 = new JLabel();
						pnlCenter.add(jLabel1, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
						jLabel1.setText("Procenat ugovorene provizije:");
					}
					{
						jLabel2 = new JLabel();
						pnlCenter.add(jLabel2, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
						jLabel2.setText("Obračun radiš do:");
					}
					{
						iznosProvizijeField = new PzDoubleField();
						pnlCenter.add(iznosProvizijeField, new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 2, 0), 0, 0));
						iznosProvizijeField.setFont(new java.awt.Font("Tahoma",java.awt.Font.PLAIN,14));
					}
					{
						krajnjiDatum = new PzDateField();
						pnlCenter.add(krajnjiDatum, new GridBagConstraints(2, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 2, 0), 0, 0));
						krajnjiDatum.setFont(new java.awt.Font("Tahoma",java.awt.Font.PLAIN,14));
					}
					{
						btnOk = new PzButton();
						// The OK button spans both middle columns. With fill NONE it keeps its
						// preferred 140x35 size.
						pnlCenter.add(btnOk, new GridBagConstraints(1, 3, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
						btnOk.setText("OK");
						btnOk.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/konsignacije/resource/img/check.png")));
						btnOk.setPreferredSize(new java.awt.Dimension(140, 35));
						btnOk.setActionCommand("OK");
						btnOk.addActionListener(this);
					}
				}
			}
			pack();
			// The explicit size replaces the packed size, and setResizable(false) keeps it.
			setSize(422, 260);
		} catch (Exception e) {
			PzMysqlExceptionHandler.handle(this, e);
		}
	}
	
	/**
	 * The cast to PzButton holds because only btnOk registers this listener. Both fields are read
	 * before dispose, so the values survive after the dialog closes.
	 */
	public void actionPerformed(ActionEvent e) {
		String actionCommand = ((PzButton)e.getSource()).getActionCommand();
		
		if(actionCommand.equals("OK")) {
			
			izborProvizije = iznosProvizijeField.getVal();
			izborDatuma = krajnjiDatum.getVal();
			dispose();
		}
	}
	
	public static HashMap<String,Object> getIzbor(PzDialog parent) {
		PzDialogIzborProvizije dlg = new PzDialogIzborProvizije(parent);
		// Making the dialog modal before setVisible makes setVisible block until OK disposes it.
		dlg.setModal(true);
		dlg.restoreSize();
		dlg.setVisible(true);
		
		// A map is returned if either value is non-null. For example, a commission of 5.0 with a
		// null date gives {provizija=5.0, datum=null}. When both are null, as after closing
		// without OK, the method returns null.
		if(izborProvizije != null || izborDatuma != null) {
			HashMap<String,Object> hm = new HashMap<String,Object>();
			hm.put("provizija",izborProvizije);
			hm.put("datum",izborDatuma);
			izborProvizije = null;
			izborDatuma = null;
			return hm;
		} return null;
	}
	
	public PzDialogIzborProvizije(Boolean initGUI) {
		// used by the GUI builder, skips initGUI
	}

	/**
	 * Empty, so any entity passed in is ignored.
	 */
	public void setEntity(PzEntity entity, Component component) {
	}

	public static Object getGUIBuilderInstance() {
		return new PzDialogIzborProvizije(Boolean.FALSE);
	}
	
}

/*
 * Dialog titled 'Zatvaranje avansom' with one PzDoubleField amount, OK and Nazad buttons and a
 * header, placed at fixed pixel positions. The constructor taking a PzDialog builds the components
 * and shows the amount passed in. Label text not set in code comes from the class's resource map.
 */
package rs.evvinor.analitike.gui.zatvoriFakturu;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.jdesktop.application.Application;

import rs.evvinor.swing.PzButton;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.PzPanelHeader;
import rs.evvinor.swing.fields.PzDoubleField;

public class PzDialogIznos extends PzDialog {
	private PzPanel mainPanel;
	private PzDoubleField txtIznos;
	private PzPanelHeader pzPanelHeader1;
	private PzButton btnCancel;
	private PzButton btnOK;
	private JLabel jLabel1;


	/**
	* Auto-generated main method to display this JDialog
	*/
	public static void main(String[] args) {
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				JFrame frame = new JFrame();
				PzDialogIznos inst = new PzDialogIznos(frame);
				inst.setVisible(true);
			}
		});
	}
	
	public PzDialogIznos(JFrame frame) {
		// Only calls super, so no components are created and the dialog that main opens stays
		// empty.
		super(frame);
		
	}
	
	public PzDialogIznos(PzDialog dialog, Double stariIznos) {
		super(dialog);
		initGUI();
		// Must follow initGUI, since txtIznos exists only after initGUI creates it.
		txtIznos.setVal(stariIznos);
	}
	
	private void initGUI() {
		try {
			setTitle("Zatvaranje avansom");
			{
				mainPanel = new PzPanel();
				getContentPane().add(mainPanel, BorderLayout.CENTER);
				// With a null layout, each child is shown only through the setBounds call that
				// follows it.
				mainPanel.setLayout(null);
				{
					txtIznos = new PzDoubleField();
					mainPanel.add(txtIznos);
					txtIznos.setBounds(141, 90, 135, 26);
				}
				{
					jLabel1 = new JLabel();
					mainPanel.add(jLabel1);
					jLabel1.setBounds(47, 95, 30, 16);
					jLabel1.setName("jLabel1");
				}
				{
					btnOK = new PzButton();
					mainPanel.add(btnOK);
					btnOK.setBounds(77, 169, 47, 34);
					btnOK.setName("btnOK");
					btnOK.setText("OK");
				}
				{
					btnCancel = new PzButton();
					mainPanel.add(btnCancel);
					btnCancel.setBounds(170, 169, 76, 34);
					btnCancel.setName("btnCancel");
					btnCancel.setText("Nazad");
				}
				{
					pzPanelHeader1 = new PzPanelHeader();
					mainPanel.add(pzPanelHeader1);
					pzPanelHeader1.setBounds(0, 0, 384, 70);
					pzPanelHeader1.setTitle("Zatvaranje fakture avansom");
				}
			}
			this.setSize(400, 300);
			// Applies resource values by component name, for example the text of jLabel1, which
			// the code never sets.
			Application.getInstance().getContext().getResourceMap(getClass()).injectComponents(getContentPane());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {

	}

}

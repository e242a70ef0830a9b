/*
 * A dialog where the user gives the path of a file to import, either typed or picked through a
 * file chooser, before moving on to PlanImporta. The session parameter "izbor" decides which
 * extension the chooser offers. The chosen File goes to the next dialog through the session under
 * "file". Both buttons share this dialog as their ActionListener and are told apart by their
 * action command.
 */
package rs.evvinor.liste.gui.importLista;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JOptionPane;

import org.jdesktop.application.Application;

import rs.evvinor.swing.PzButton;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.fields.PzTextField;
import rs.evvinor.swing.util.PzFileUtility;

public class UnosPutanje extends PzDialog{
	private PzPanel pnlGlavni;
	private PzTextField tfPutanja;
	private JButton btnDalje;
	private JButton btnTrazi;
	/**
	 * Read from the session once, after initGUI; "xls" limits the chooser to .xls files and any
	 * other value limits it to .csv.
	 */
	private final String izbor;
	public UnosPutanje(PzDialog parent){
		super(parent);
		initGUI();
		this.izbor = (String)this.getSession().getParameter("izbor");
	}
	
	private void initGUI() {
		try {
			BorderLayout thisLayout = new BorderLayout();
			getContentPane().setLayout(thisLayout);
			this.setTitle("Unos putanje do fajla za import");
			{
				pnlGlavni = new PzPanel();
				pnlGlavni.setPaintGradient(true);
				GridBagLayout pnlGlavniLayout = new GridBagLayout();
				getContentPane().add(pnlGlavni, BorderLayout.CENTER);
				// The fifth row and column carry the only non-zero weights, so spare space
				// collects at the bottom right and the controls keep their fixed sizes near the
				// top left.
				pnlGlavniLayout.rowWeights = new double[] {0.0, 0.0, 0.0, 0.0, 0.1};
				pnlGlavniLayout.rowHeights = new int[] {35, 28, 13, 28, 7};
				pnlGlavniLayout.columnWeights = new double[] {0.0, 0.0, 0.0, 0.0, 0.1};
				pnlGlavniLayout.columnWidths = new int[] {46, 161, 90, 90, 7};
				pnlGlavni.setLayout(pnlGlavniLayout);
				pnlGlavni.setPreferredSize(new java.awt.Dimension(378, 155));
				{
					tfPutanja = new PzTextField();
					// The path field spans grid columns 1 to 3 on row 1, above the two buttons on
					// row 3.
					pnlGlavni.add(tfPutanja, new GridBagConstraints(1, 1, 3, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
				}
				{
					btnTrazi = new PzButton();
					pnlGlavni.add(btnTrazi, new GridBagConstraints(2, 3, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
					btnTrazi.setText("Traži");
					btnTrazi.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/liste/resource/img/find.png")));
					// The action command, not the button object, selects the branch in
					// actionPerformed.
					btnTrazi.addActionListener(this);
					btnTrazi.setActionCommand("trazi");
				}
				{
					btnDalje = new PzButton();
					pnlGlavni.add(btnDalje, new GridBagConstraints(3, 3, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
					btnDalje.setName("btnDalje");
					btnDalje.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/liste/resource/img/nav_right_green.png")));
					btnDalje.addActionListener(this);
					btnDalje.setActionCommand("dalje");
				}
			}
			pack();
			// The fixed size set after pack replaces the packed size, and resizing is turned off
			// so the grid stays as laid out.
			this.setSize(464, 176);
			this.setResizable(false);
			// Components are filled from this class's resource map by component name; btnDalje is
			// the only one named here and gets no text in this code.
			Application.getInstance().getContext().getResourceMap(getClass()).injectComponents(getContentPane());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public void actionPerformed(ActionEvent e) {
		// The cast holds because both buttons built in initGUI are PzButtons.
		PzButton btn = (PzButton)e.getSource();
		String command = btn.getActionCommand();
		File file = null;
		if(command.equals("trazi")){
			if(izbor.equals("xls")){
				file = PzFileUtility.selectFile(new String[]{"xls"}, "Izbor fajla za import", this, 0); 
			}else{
				file = PzFileUtility.selectFile(new String[]{"csv"}, "Izbor fajla za import", this, 0);
			}
			if(file!=null){
				tfPutanja.setText(file.getAbsolutePath());
				// After a file is picked, the search button is disabled, so the chooser opens at
				// most once per dialog.
				btnTrazi.setFocusable(false);
				btnTrazi.setEnabled(false);
			}
		}else if(command.equals("dalje")){
			// An empty path stops here with an error message and leaves the dialog open.
			if(tfPutanja.getVal().equals("")){
				JOptionPane.showMessageDialog(this, "Niste unijeli putanju do fajla", "Greska", JOptionPane.ERROR_MESSAGE);
			}else{
				// file is a local set only in the trazi branch, so here the File is built from the
				// path text, whether typed or filled in by the chooser.
				if(file == null){
					file = new File(tfPutanja.getVal());	
				}
				// The File is put in the session before PlanImporta is shown, and this dialog is
				// disposed afterwards.
				this.getSession().putParameter("file", file);
				this.showDialog(PlanImporta.class);
				this.dispose();
			}
		}
	}

}

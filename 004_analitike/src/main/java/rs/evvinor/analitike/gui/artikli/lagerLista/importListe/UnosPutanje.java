/*
 * Asks the user for the path of an xls file to import a stock list from, either typed in or picked
 * through a file chooser. Both buttons report to actionPerformed through their action commands. On
 * continue, the chosen File is put into the session under the key "file" and the dialog closes.
 */
package rs.evvinor.analitike.gui.artikli.lagerLista.importListe;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

import org.jdesktop.application.Application;

import rs.evvinor.swing.PzButton;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.fields.PzTextField;
import rs.evvinor.swing.util.PzFileUtility;

public class UnosPutanje extends PzDialog {
	
	private PzPanel pnlGlavni;
	private PzTextField tfPutanja;
	private JButton btnDalje;
	private JButton btnTrazi;

	public UnosPutanje(PzDialog parent) {
		super(parent);
		
		initGUI();	
	}
		
	private void initGUI() {
		try {
			BorderLayout thisLayout = new BorderLayout();
			getContentPane().setLayout(thisLayout);
			setTitle("Unos putanje do fajla za uvoz lager liste");
			{
				pnlGlavni = new PzPanel();
				pnlGlavni.setPaintGradient(true);
				GridBagLayout pnlGlavniLayout = new GridBagLayout();
				getContentPane().add(pnlGlavni, BorderLayout.CENTER);
				// Only the last row and the last column carry weight, so any extra space goes
				// there and the controls keep their set sizes.
				pnlGlavniLayout.rowWeights = new double[] {0.0, 0.0, 0.0, 0.0, 0.1};
				pnlGlavniLayout.rowHeights = new int[] {35, 28, 13, 28, 7};
				pnlGlavniLayout.columnWeights = new double[] {0.0, 0.0, 0.0, 0.0, 0.1};
				pnlGlavniLayout.columnWidths = new int[] {46, 161, 90, 90, 7};
				pnlGlavni.setLayout(pnlGlavniLayout);
				pnlGlavni.setPreferredSize(new java.awt.Dimension(378, 155));
				{
					tfPutanja = new PzTextField();
					// The path field spans grid columns 1 to 3 of row 1, above the two buttons at
					// columns 2 and 3 of row 3.
					pnlGlavni.add(tfPutanja, new GridBagConstraints(1, 1, 3, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
				}
				{
					btnTrazi = new PzButton();
					pnlGlavni.add(btnTrazi, new GridBagConstraints(2, 3, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
					btnTrazi.setText("Traži");
					btnTrazi.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/analitike/resource/img/find.png")));
					btnTrazi.addActionListener(this);
					// actionPerformed tells the buttons apart by these command strings, not by the
					// source object.
					btnTrazi.setActionCommand("trazi");
				}
				{
					btnDalje = new PzButton();
					pnlGlavni.add(btnDalje, new GridBagConstraints(3, 3, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
					btnDalje.setText("Dalje");
					btnDalje.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/analitike/resource/img/nav_right_green.png")));
					btnDalje.addActionListener(this);
					btnDalje.setActionCommand("dalje");
				}
			}
			pack();
			this.setResizable(false);
			this.setRestorable(false);
			// The fixed size set after pack replaces the packed size.
			this.setSize(464, 176);
			// Resource values for this class are injected into the finished components last; any
			// exception while building is only printed, not passed on.
			Application.getInstance().getContext().getResourceMap(getClass()).injectComponents(getContentPane());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		// Both buttons wired above are PzButtons, so the cast holds for their events.
		PzButton button = (PzButton) e.getSource();
		String actionCommand = button.getActionCommand();
		
		// file is local to each call, so on continue it is always null here and the path is
		// rebuilt from the text field.
		File file = null;	
		if(actionCommand.equals("trazi")) {
			file = PzFileUtility.selectFile(new String[]{"xls"},"Izbor fajla za uvoz",this,JFileChooser.FILES_ONLY);
			if(file != null){
				tfPutanja.setText((file).getAbsolutePath());
				// After a successful pick the browse button is disabled, so the path can then be
				// changed only by typing.
				btnTrazi.setFocusable(false);
				btnTrazi.setEnabled(false);
			}
		} else if(actionCommand.equals("dalje")){
			// Only an empty path is rejected; a typed path is not checked for existence here.
			if(tfPutanja.getVal().equals("")){
				JOptionPane.showMessageDialog(this, "Niste unijeli putanju do fajla","Greska",JOptionPane.ERROR_MESSAGE);
			} else {
				if(file == null) file = new File(tfPutanja.getVal()) ;
				getSession().putParameter("file", file);
				dispose();
			}
		}
	}
}

/*
 * Helps enter a purchase price given in euros: it shows the rate returned by getKursEvra and
 * multiplies it by the amount the user types. The rate comes from the PzDialogIzradaPrijemnice
 * stored in the session under "dlgKalkulacija" and is read-only. Focus starts in the price field.
 * Pressing the button stores the product in the session under "nabavnaCena" and closes the dialog.
 * The insert, update, header and entity hooks of the base insert dialog are all empty, so that
 * session value is the dialog's only result.
 */
package rs.evvinor.proizvodnja.gui.prijemnice;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.swing.ImageIcon;
import javax.swing.JLabel;

import rs.evvinor.core.format.PzFormatFactory;
import rs.evvinor.db.PzEntity;
import rs.evvinor.swing.PzButton;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzDialogInsert;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.fields.PzDoubleField;
import rs.evvinor.swing.util.PzGradient;

public class PzDialogPomocEvro extends PzDialogInsert {

	private JLabel jLabel1;
	private JLabel jLabel2;
	private PzPanel mainPanel;
	private PzButton btnOK;
	private PzDoubleField txtCena;
	private PzDoubleField txtKurs;

	/**
	 * Relies on initGUI having already run inside super(dialog), because txtKurs and txtCena are
	 * created only there.
	 */
	public PzDialogPomocEvro(PzDialog dialog) {
		super(dialog);
		txtKurs.setVal(((PzDialogIzradaPrijemnice)getSession().getParameter("dlgKalkulacija")).getKursEvra());
		setFirstComponentInFocus(txtCena);
		paintPanel();
	}

	private void paintPanel() {
		mainPanel.setPaintGradient(true);
		if(getSession().getParameter("gradient") != null) {
			mainPanel.setGradient((PzGradient)getSession().getParameter("gradient"));
		} else {
			mainPanel.setGradient(PzGradient.DEFAULT_GRADIENT);
		}
	}

	protected void initGUI() {
		try {
			setTitle("Pomoć pri obradi nabavne cene preko evra");
			BorderLayout thisLayout = new BorderLayout();
			getContentPane().setLayout(thisLayout);
			setPreferredSize(new java.awt.Dimension(470, 194));
			{
				mainPanel = new PzPanel();
				GridBagLayout mainPanelLayout = new GridBagLayout();
				getContentPane().add(mainPanel, BorderLayout.CENTER);
				// Column 0 and row 0 are spacers. The label-field pairs sit in rows 1 and 2 and
				// the button in row 3, and the last row and column take any extra space.
				mainPanelLayout.rowWeights = new double[] {0.0, 0.0, 0.0, 0.1};
				mainPanelLayout.rowHeights = new int[] {23, 25, 25, 7};
				mainPanelLayout.columnWeights = new double[] {0.0, 0.0, 0.0, 0.1};
				mainPanelLayout.columnWidths = new int[] {31, 132, 120, 7};
				mainPanel.setLayout(mainPanelLayout);
				{
					jLabel1 = new JLabel();
					mainPanel.add(jLabel1, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.VERTICAL, new Insets(0, 0, 0, 20), 0, 0));
					jLabel1.setText("Kurs");
					jLabel1.setBounds(36, 18, 123, 25);
				}
				{
					jLabel2 = new JLabel();
					mainPanel.add(jLabel2, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.VERTICAL, new Insets(0, 0, 0, 20), 0, 0));
					jLabel2.setBounds(36, 54, 123, 25);
					jLabel2.setText("Nabavna cena u evrima");
				}
				{
					txtKurs = new PzDoubleField();
					txtKurs.setDecimalFormat(PzFormatFactory.getKursFormat());
					mainPanel.add(txtKurs, new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 2, 0), 0, 0));
					txtKurs.setBounds(171, 18, 135, 25);
					// The rate can be neither edited nor focused, so only the price is typed.
					txtKurs.setEditable(false);
					txtKurs.setFocusable(false);
				}
				{
					txtCena = new PzDoubleField();
					GridBagLayout txtCenaLayout = new GridBagLayout();
					mainPanel.add(txtCena, new GridBagConstraints(2, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 2, 0), 0, 0));
					txtCena.setBounds(171, 54, 135, 25);
					txtCenaLayout.rowWeights = new double[] {0.1, 0.1, 0.1, 0.1};
					txtCenaLayout.rowHeights = new int[] {7, 7, 7, 7};
					txtCenaLayout.columnWeights = new double[] {0.1, 0.1, 0.1, 0.1};
					txtCenaLayout.columnWidths = new int[] {7, 7, 7, 7};
					txtCena.setLayout(txtCenaLayout);
				}
				{
					btnOK = new PzButton();
					mainPanel.add(btnOK, new GridBagConstraints(2, 3, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
					btnOK.setBounds(171, 95, 135, 30);
					btnOK.setText("Potvrdi");
					btnOK.addActionListener(this);
					btnOK.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/proizvodnja/resource/img/check.png")));
				}
			}
			// The size set after pack replaces both the packed size and the preferred size, giving
			// a fixed 429 by 199 window.
			pack();
			this.setSize(429, 199);
			this.setResizable(false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The header and insert/update hooks that PzDialogInsert requires do nothing here.
	 */
	@Override
	protected void setHeaderOnInsert() {
		
	}

	@Override
	protected void setHeaderOnUpdate() {
		
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// For example, a rate of 117.5 and a price of 10 give 1175.0.
		double nabavnaCena = txtKurs.getVal() * txtCena.getVal(); 
		// The result leaves the dialog only through this session key, which is written before
		// dispose.
		getSession().putParameter("nabavnaCena", nabavnaCena);
		this.dispose();
	}

	@Override
	protected void onInsert() {
		
	}

	@Override
	protected void onUpdate() {
		
	}

	@Override
	public void setEntity(PzEntity entity, Component form) {
		
	}

}

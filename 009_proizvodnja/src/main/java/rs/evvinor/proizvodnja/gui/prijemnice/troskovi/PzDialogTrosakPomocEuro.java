/*
 * Helper dialog that converts a value entered in euros by the calculation's exchange rate. The
 * rate field starts at the rate of the calculation held in the session, and the user types the
 * euro value. Confirming stores rate times value in the session under "vrednost" and closes the
 * dialog. The insert and update hooks are empty, so the session parameter is the dialog's only
 * output.
 */
package rs.evvinor.proizvodnja.gui.prijemnice.troskovi;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.sql.Date;

import javax.swing.ImageIcon;
import javax.swing.JLabel;

import rs.evvinor.core.format.PzFormatFactory;
import rs.evvinor.db.PzEntity;
import rs.evvinor.db.commons.PzParameter;
import rs.evvinor.db.entity.Kalkulacija;
import rs.evvinor.swing.PzButton;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzDialogInsert;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.fields.PzDoubleField;

public class PzDialogTrosakPomocEuro extends PzDialogInsert {
	
	private JLabel jLabel1;
	private JLabel jLabel2;
	private PzPanel mainPanel;
	private PzButton btnOK;
	private PzDoubleField txtCena;
	private PzDoubleField txtKurs;
	
	/**
	 * Currency code from the DEF_VALUTA parameter, with "EUR" passed as the default.
	 */
	private final String stranaValuta;
	/**
	 * Read from the session when the field initializers run, which happens after the super(dialog)
	 * call returns.
	 */
	private final Date datum = (Date)getSession().getParameter("datum");
	private Kalkulacija kalkulacija;

	public PzDialogTrosakPomocEuro(PzDialog dialog) {
		super(dialog);
		this.stranaValuta = PzParameter.getParameterValue("DEF_VALUTA", "EUR");
		// The session must hold a calculation here, and txtKurs, which is created only in initGUI,
		// must already exist, or setVal throws; the rate is prefilled and the cursor starts in the
		// value field.
		this.kalkulacija = (Kalkulacija) getSession().getParameter("kalkulacija");
		txtKurs.setVal(this.kalkulacija.getKurs());
		setFirstComponentInFocus(txtCena);
	}

	
	protected void initGUI() {
		try {
			setTitle("Pomoć pri obradi vrednosti preko evra");
			BorderLayout thisLayout = new BorderLayout();
			getContentPane().setLayout(thisLayout);
			setPreferredSize(new Dimension(470, 194));
			{
				mainPanel = new PzPanel();
				GridBagLayout mainPanelLayout = new GridBagLayout();
				getContentPane().add(mainPanel, BorderLayout.CENTER);
				mainPanelLayout.rowWeights = new double[] {0.0, 0.0, 0.0, 0.1};
				mainPanelLayout.rowHeights = new int[] {23, 25, 25, 7};
				mainPanelLayout.columnWeights = new double[] {0.0, 0.0, 0.0, 0.1};
				// Column 0 is a left margin, column 1 holds the labels, column 2 the fields and
				// the button, and column 3 is a stretching spacer; the rows are a top gap, rate,
				// value and button.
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
					jLabel2.setText("Vrednost u evrima");
				}
				{
					txtKurs = new PzDoubleField();
					txtKurs.setDecimalFormat(PzFormatFactory.getKursFormat());
					mainPanel.add(txtKurs, new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 2, 0), 0, 0));
					txtKurs.setBounds(171, 18, 135, 25);
				}
				{
					txtCena = new PzDoubleField();
					txtCena.setDecimalFormat(PzFormatFactory.getFakturnaCenaFormat());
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
					btnOK.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/nabavka/resource/img/check.png")));
				}
			}
			

			pack();
			// The fixed 429 x 199 size replaces both the packed size and the 470 x 194 preferred
			// size set above.
			setSize(429, 199);
			setResizable(false);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		
		// Example: rate 117.5 and 100 euros give 11750, which is stored as "vrednost"; the result
		// leaves this dialog only through the session.
		double nabavnaCena = txtKurs.getVal() * txtCena.getVal();
		getSession().putParameter("vrednost",nabavnaCena);
		this.dispose();
	}
	

	/**
	 * Empty hooks: this dialog neither inserts nor updates an entity.
	 */
	protected void onInsert() {
	}


	protected void onUpdate() {
	}


	/**
	 * Any entity passed in is ignored, because the dialog works only from session parameters.
	 */
	public void setEntity(PzEntity entity,Component c) {
	}


	protected void setHeaderOnInsert() {
	}


	protected void setHeaderOnUpdate() {
	}

}

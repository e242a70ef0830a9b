/*
 * Shows a small modal dialog for correcting a single monetary amount and returns the edited value
 * to the caller. The static getIznos builds the dialog, pre-fills the number field with the
 * current amount, makes the dialog modal and shows it. Because a modal setVisible waits until the
 * dialog closes, the value read afterwards is what the user left in the field. Pressing OK only
 * disposes the window, and the field can still be read after that. initGUI lays out a header, a
 * titled box holding the amount field, and the OK button.
 */
package rs.evvinor.analitike.gui.komitenti.predlogKompenzacije;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.math.BigDecimal;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JLabel;

import rs.evvinor.db.PzEntity;
import rs.evvinor.swing.PzButton;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzDialogInsert;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.PzPanelHeader;
import rs.evvinor.swing.PzTable;
import rs.evvinor.swing.fields.PzDoubleField;

public class IspravkaIznosa extends PzDialogInsert {

	private static final long serialVersionUID = 1L;
	
	//Components
	private PzPanel pzPanel1;
	private PzPanel panel;
	private PzPanelHeader header;
	private PzButton btnOk;
	private PzDoubleField pzDoubleField1;
	private JLabel jLabel1;

	/**
	 * Every action event reaching this listener closes the dialog, and only the OK button is
	 * registered. Nothing is checked or stored here, because the caller reads the field after the
	 * dialog has closed.
	 */
	@Override
	public void actionPerformed(ActionEvent evt){
		dispose();
	}

	/**
	 * Only this constructor calls initGUI directly. The other two pass the parent, the update
	 * flag, the table and the extra argument on to the superclass.
	 */
	public IspravkaIznosa(JFrame parent) {
		super(parent);
		initGUI();		
	}
	
	/**
	 * par2 is cast to PzTable, so it must be null or a PzTable; anything else throws a
	 * ClassCastException.
	 */
	public IspravkaIznosa(PzDialog parent, boolean update, Object par2, Object par3) {
		super(parent, update, (PzTable)par2, par3);
	}
	
	public IspravkaIznosa(JFrame parent, boolean update, Object par2, Object par3) {
		super(parent, update, (PzTable)par2, par3);
	}

	@Override
	protected void initGUI() {
		BorderLayout thisLayout = new BorderLayout();
		getContentPane().setLayout(thisLayout);

		setTitle("Ispravka");
		
		{
			pzPanel1 = new PzPanel();
			pzPanel1.setPaintGradient(true);
			getContentPane().add(pzPanel1, BorderLayout.CENTER);
			GridBagLayout pzPanel1Layout = new GridBagLayout();
			pzPanel1Layout.rowWeights = new double[] {0.0, 0.0, 0.0};
			pzPanel1Layout.rowHeights = new int[] {92, 86, 34};
			pzPanel1Layout.columnWeights = new double[] {0.0, 0.0, 0.0, 0.0};
			// Columns 0 and 3 are 7-pixel margins. The header, the amount box and the OK button
			// sit in columns 1 and 2, with the button alone under the 89-pixel right column in row
			// 2.
			pzPanel1Layout.columnWidths = new int[] {7, 345, 89, 7};
			pzPanel1.setLayout(pzPanel1Layout);
			pzPanel1.setPreferredSize(new Dimension(465, 218));
			{
				panel = new PzPanel();
				GridBagLayout panelLayout = new GridBagLayout();
				pzPanel1.add(panel
						, new GridBagConstraints(1, 1, 2, 1, 0.0, 0.0, GridBagConstraints.WEST
								, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0)
								, 0, 0));
				panel.setBorder(BorderFactory.createTitledBorder("Faktura"));
				panelLayout.rowWeights = new double[] {0.1, 0.1, 0.1};
				panelLayout.rowHeights = new int[] {7, 7, 7};
				panelLayout.columnWeights = new double[] {0.0, 0.0, 0.0};
				panelLayout.columnWidths = new int[] {133, 35, 181};
				panel.setLayout(panelLayout);
				{
					header = new PzPanelHeader();
					pzPanel1.add(header
							, new GridBagConstraints(1, 0, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER
									, GridBagConstraints.NONE, new Insets(0, 0, 0, 0)
									, 0, 0));
					header.setIcon(getHeaderIcon());
					header.setTitle(getHeaderTitle());
				}
				{
					jLabel1 = new JLabel();
					panel.add(jLabel1
							, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST
									, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0)
									, 0, 0));
					jLabel1.setText("Iznos:");
				}
				{
					pzDoubleField1 = new PzDoubleField();
					panel.add(pzDoubleField1
							, new GridBagConstraints(1, 1, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER
									, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0)
									, 0, 0));
				}
			}
			{
				btnOk = new PzButton();
				pzPanel1.add(btnOk
						, new GridBagConstraints(2, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER
								, GridBagConstraints.NONE, new Insets(0, 0, 0, 0)
								, 0, 0));
				btnOk.setText("OK");
				btnOk.addActionListener(this);
			}
		}
		pack();
	}

	/**
	 * These overrides are empty, so nothing is saved from this dialog; the amount leaves only
	 * through getIznosValue.
	 */
	@Override
	protected void onInsert() {
		
	}

	@Override
	protected void onUpdate() {
		
	}

	@Override
	public void setEntity(PzEntity entity, Component component) {
		
	}

	@Override
	protected void setHeaderOnInsert() {
		
	}

	@Override
	protected void setHeaderOnUpdate() {
		setHeaderTitle("Izmena cene");
		setHeaderIcon("rs/evvinor/analitike/resource/img/currency_dollar.png");
		setTitle("Izmena cene na dokumentu");
		setLocationByPlatform(true);
		setResizable(false);
		
	}
	
	/**
	 * The field must already exist when the constructor returns, since it is written straight
	 * away. The result is whatever the field holds once the modal dialog has closed.
	 */
	public static BigDecimal getIznos(PzDialog parent, BigDecimal tenutniIznos){
		IspravkaIznosa iznos = new IspravkaIznosa(parent, true, null, null);
		iznos.pzDoubleField1.setVal(tenutniIznos);
		iznos.setModal(true);
		iznos.setVisible(true);
		return iznos.getIznosValue();
	}
	
	public BigDecimal getIznosValue(){
		return pzDoubleField1.getBigDecimal();
	}

	// Instance for the GUI builder, created without building the GUI
	@SuppressWarnings("unused")
	public static Object getGUIBuilderInstance(){
		return new IspravkaIznosa(Boolean.FALSE);
	}
	
	/**
	 * Creates no components, which leaves every component field null, so any method that touches
	 * them fails on an instance built this way.
	 */
	public IspravkaIznosa(Boolean initGUI) {}

}

/*
 * Dialog for adding or correcting one VAT line (a Taksakalkulacija) of the costing document taken
 * from the session, shown in a table owned by the calling dialog. The session supplies the
 * document, the table, an optional gradient and the storno flag. A tariff group picked through the
 * tariff field arrives in setEntity, which fills the rate display, and pressing Enter in the base
 * field derives the VAT amount from that rate. The OK button's command, set by onInsert or
 * onUpdate, decides in actionPerformed whether a new row is built and added or the selected row's
 * amounts are overwritten.
 */
package rs.evvinor.proizvodnja.gui.prijemnice.pdv;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTextField;

import rs.evvinor.db.PzEntity;
import rs.evvinor.db.PzTaksaDokument;
import rs.evvinor.db.entity.Kalkulacija;
import rs.evvinor.db.entity.Taksakalkulacija;
import rs.evvinor.db.entity.TaksakalkulacijaPK;
import rs.evvinor.db.entity.Tarifnagrupa;
import rs.evvinor.sifarnici.gui.PzDialogStopePoreza;
import rs.evvinor.swing.PzButton;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzDialogInsert;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.PzPanelHeader;
import rs.evvinor.swing.PzTable;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;
import rs.evvinor.swing.fields.PzDoubleField;
import rs.evvinor.swing.fields.PzFieldIndikator;
import rs.evvinor.swing.fields.PzTextField;
import rs.evvinor.swing.util.PzGradient;
import rs.evvinor.swing.util.PzSwingUtility;

public class Dodavanje extends PzDialogInsert {	
	private static final long serialVersionUID = -3362895422040638148L;
	private PzPanel panel;
	private PzFieldIndikator indPdv;
	private PzFieldIndikator indOsnovica;
	private PzFieldIndikator indTgr;
	private JTextField stopa;
	private PzDoubleField pdv;
	private PzButton btnOK;
	private PzDoubleField osnovica;
	private PzTextField tarifa;
	private JLabel jLabel3;
	private JLabel jLabel2;
	private JLabel jLabel1;
	private PzPanelHeader header;
	private Tarifnagrupa tgr;
	private PzPanel mainPanel;
	private Kalkulacija kalkulacija;
	private PzTable table;

	/**
	 * Reads the document and the target table from session parameters, then applies the gradient;
	 * mainPanel is created only in initGUI, so initGUI must already have run from the superclass
	 * constructor before paintPanel is reached.
	 */
	public Dodavanje(PzDialog dialog) {
		super(dialog);
		kalkulacija=(Kalkulacija) getSession().getParameter("kalkulacija");
		table=(PzTable) getSession().getParameter("table");
		paintPanel();
	}
	/**
	 * Uses the session's gradient when one is set, otherwise the default one.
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
			
			
			
			{
				mainPanel = new PzPanel();
				BorderLayout mainPanelLayout = new BorderLayout();
				mainPanel.setLayout(mainPanelLayout);
				getContentPane().add(mainPanel, BorderLayout.CENTER);
				{
					header = new PzPanelHeader();
					header.setOpaque(false);
					header.setIcon(getHeaderIcon());
					header.setTitle(getHeaderTitle());
					mainPanel.add(header, BorderLayout.NORTH);					
				}
				{
					panel = new PzPanel();
					panel.setOpaque(false);
					mainPanel.add(panel, BorderLayout.CENTER);					
					panel.setTransferFocusOnEnter(true);
					{
						// Seven columns: labels in column 1, inputs from column 2, indicators in
						// column 3 or 4 and the rate in column 4; only the last column has weight,
						// so extra width collects on the right. The fourth row is taller to hold
						// the button.
						GridBagLayout panelLayout = new GridBagLayout();
						panelLayout.rowWeights = new double[] {0.0, 0.0, 0.0, 0.0};
						panelLayout.rowHeights = new int[] {25, 25, 25, 45};
						panelLayout.columnWeights = new double[] {0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.1};
						panelLayout.columnWidths = new int[] {70, 70, 86, 20, 45, 20, 7};
						panel.setLayout(panelLayout);
					}
					{
						jLabel1 = new JLabel();
						panel.add(jLabel1, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.BOTH, new Insets(0, 5, 1, 5), 0, 0));
						jLabel1.setText("Tarifa");
					}
					{
						jLabel2 = new JLabel();
						panel.add(jLabel2, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.BOTH, new Insets(0, 5, 1, 5), 0, 0));
						jLabel2.setText("Osnovica");
					}
					{
						jLabel3 = new JLabel();
						panel.add(jLabel3, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.BOTH, new Insets(0, 5, 1, 5), 0, 0));
						jLabel3.setText("PDV");
					}
					{
						tarifa = new PzTextField();
						panel.add(tarifa, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 1, 0), 0, 0));
						tarifa.setToUpperCase(true);
						tarifa.setVerifyInput(true);
						// tgr is set only in setEntity and onUpdate. Insert reads it, so a tariff
						// must be chosen first; the Enter handler computes nothing without one.
						tarifa.setFKField(Tarifnagrupa.class, PzDialogStopePoreza.class, true, null);
						tarifa.setMaxLength(5);
					}
					{
						osnovica = new PzDoubleField();
						// Spans columns 2 to 4 but keeps a 20-pixel right inset, which is the
						// space where its indicator sits at the east edge of column 4.
						panel.add(osnovica, new GridBagConstraints(2, 1, 3, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 1, 20), 0, 0));
						osnovica.setVerifyInput(true);
						osnovica.setName("osnovica");
						// The listener reacts to key presses, not releases, even though the
						// handler's name says released.
						osnovica.addKeyListener(new KeyAdapter() {
							@Override
							public void keyPressed(KeyEvent evt) {
								osnovicaKeyReleased(evt);
							}
							
						});
						osnovica.setVerifyInput(true);
					}
					{
						pdv = new PzDoubleField();
						panel.add(pdv, new GridBagConstraints(2, 2, 3, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 1, 20), 0, 0));
						pdv.setName("iznos");
					}
					{
						stopa = new JTextField();
						// Shows the chosen group's rate followed by a percent sign; it is
						// read-only and skipped by focus traversal.
						panel.add(stopa, new GridBagConstraints(4, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 1, 0), 0, 0));
						stopa.setEditable(false);
						stopa.setFocusable(false);
						stopa.setForeground(new java.awt.Color(0,128,0));
					}
					{
						indTgr = new PzFieldIndikator();
						panel.add(indTgr, new GridBagConstraints(3, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 1, 0), 0, 0));
					}
					{
						indOsnovica = new PzFieldIndikator();
						panel.add(indOsnovica, new GridBagConstraints(4, 1, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 1, 0), 0, 0));
					}
					{
						indPdv = new PzFieldIndikator();
						panel.add(indPdv, new GridBagConstraints(4, 2, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 1, 0), 0, 0));
					}
					{
						btnOK = new PzButton();
						panel.add(btnOK, new GridBagConstraints(2, 3, 3, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 0, 10, 0), 0, 0));
						btnOK.setText("Potvrdi");
						btnOK.setFont(new java.awt.Font("Tahoma",java.awt.Font.BOLD,12));
						btnOK.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/proizvodnja/resource/img/check.png")));
						// Clicks go to actionPerformed, which dispatches on the command that
						// onInsert or onUpdate has set.
						btnOK.addActionListener(this);
						btnOK.setShortcut("ctrl+w");
					}
				}
			}
			// Each field reports its validation state to the indicator placed next to it.
			tarifa.setStateIndikator(indTgr);
			osnovica.setStateIndikator(indOsnovica);
			pdv.setStateIndikator(indPdv);
			
			pack();
			setResizable(false);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * An exception from any branch, including a database error raised by the table, goes to the
	 * MySQL exception handler and the dialog stays open.
	 */
	public void actionPerformed(ActionEvent e) {
		try {
			String actionCommand = e.getActionCommand();
			if (actionCommand.equalsIgnoreCase("odustajanje")) {
				dispose();
				return;
			} else if (actionCommand.equals("insert")) {
				// The key pairs the document id with the tariff code, so one document holds at
				// most one line per tariff group; tgr must be non-null here.
				TaksakalkulacijaPK id=new TaksakalkulacijaPK(kalkulacija.getIdDok(), tgr.getOznTarGr());
				Taksakalkulacija pdvk=new Taksakalkulacija();
				pdvk.setId(id);
				pdvk.setIznos(pdv.getBigDecimal());
				pdvk.setOsnovica(osnovica.getBigDecimal());
				pdvk.setTarifnagrupa(tgr);
				pdvk.setVrsta(tgr.getVrstatg().getOznVrstaTG());
				pdvk.setTip(PzTaksaDokument.TIP_ULAZ); // the tax as the supplier's invoice states it
				pdvk.setKalkulacija(kalkulacija);

				// The storno parameter must be present, because unboxing a null Boolean throws and
				// the handler below receives it. Outside storno mode a line whose tariff code
				// matches any existing row is rejected and focus returns to the tariff field; in
				// storno mode no check is made and the second insert argument is false.
				if(!(Boolean)getSession().getParameter("storno")){
					for(int i=0;i<table.getRowCount();i++){
						Taksakalkulacija tk = (Taksakalkulacija) table.getEntity(i);
						if(tk.getTarifnagrupa().getOznTarGr().equals(pdvk.getTarifnagrupa().getOznTarGr())){
							PzSwingUtility.showErrorMessage(this, "Već ste uneli PDV sa ovom tarifnom grupom.");
							tarifa.requestFocus();
							return;
						}					
					}
					
					table.insert(pdvk,true);
				}
				else{
					table.insert(pdvk,false);
				}
				dispose();
				return;

			} else if (actionCommand.equals("update")) {
				// Only the amounts change; the tariff stays fixed because it is part of the key
				// and its field is disabled in onUpdate.
				Taksakalkulacija pdvk=(Taksakalkulacija) table.getSelectedEntity();
				pdvk.setIznos(pdv.getBigDecimal());
				pdvk.setOsnovica(osnovica.getBigDecimal());
				if((Boolean)getSession().getParameter("storno"))
					table.updateSelectedEntity(pdvk,false);
				else
					table.updateSelectedEntity(pdvk,true);
				dispose();

			}
		} catch (Exception e1) {
			PzMysqlExceptionHandler.handle(this,e1);
		}
	}
	/**
	 * Builds a shell through the constructor below, which builds no GUI and reads no session data,
	 * so every field stays null.
	 */
	public static Object getGUIBuilderInstance() {
		return new Dodavanje(false);
	}
	public Dodavanje(Boolean initGUI){

	}

	protected void onInsert() {
		btnOK.setActionCommand("insert");
	}
	/**
	 * Loads the session data again and copies the selected row into the fields, so the selected
	 * row must be a Taksakalkulacija with a tariff group set.
	 */
	protected void onUpdate() {
		kalkulacija=(Kalkulacija) getSession().getParameter("kalkulacija");
		table=(PzTable) getSession().getParameter("table");
		Taksakalkulacija taksa=(Taksakalkulacija) table.getSelectedEntity();
		tarifa.setVal(taksa.getId().getOznTarGr());
		osnovica.setVal(taksa.getOsnovica());
		pdv.setVal(taksa.getIznos());
		tgr=taksa.getTarifnagrupa();
		stopa.setText(tgr.getStopa()+"%");
		btnOK.setActionCommand("update");
		tarifa.setEnabled(false);
		panel.updateAllFieldsState();		
	}

	/**
	 * Receives the tariff group chosen for the tariff field. A null entity clears tgr, so Enter in
	 * the base field computes nothing and an insert would fail, while the field text and the rate
	 * display keep their old values.
	 */
	public void setEntity(PzEntity entity, Component comp) {
			tgr=(Tarifnagrupa) entity;
			if(tgr!=null){
				tarifa.setVal(tarifa.getVal().toUpperCase());
				tarifa.setVal(tgr.getOznTarGr());
				stopa.setText(tgr.getStopa()+"%");
			}	
	}

	protected void setHeaderOnInsert() {
		setHeaderTitle("Unos PDV-a");
		setHeaderIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/proizvodnja/resource/img/row_new.png")));
		
	}
	protected void setHeaderOnUpdate() {
		setHeaderTitle("Ispravka PDV-a");
		setHeaderIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/proizvodnja/resource/img/row_edit.png")));
	}

	/**
	 * On Enter, and only once a tariff group is known, sets VAT to base times rate over 100; for
	 * example a base of 1000 at a rate of 20 gives 200. Any other key leaves the VAT field
	 * untouched, so a base changed without pressing Enter keeps the old amount.
	 */
	private void osnovicaKeyReleased(KeyEvent evt) {
	if(evt.getKeyCode()==KeyEvent.VK_ENTER && tgr!=null){
		pdv.setVal((osnovica.getVal()*tgr.getStopa())/100);			
		}
	}
}

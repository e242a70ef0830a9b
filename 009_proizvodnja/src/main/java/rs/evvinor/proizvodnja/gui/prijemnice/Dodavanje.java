/*
 * Dialog that adds an article line to a kalkulacija or edits the selected one, reading the
 * kalkulacija and its table from the session parameters "kalkulacija" and "table". The article is
 * picked through the šifra field. setEntity then loads the Artikal and its Stanje for the
 * kalkulacija's radna jedinica and shows the name, tariff group, current quantity and prices. The
 * user enters quantity, fakturna cena and rabat, which input verifiers guard, and OK runs
 * actionPerformed, which builds or changes an Artikalkalkulacija and passes it to the table. On
 * insert, checkArtikal first looks for the same article already on the kalkulacija and may merge
 * the quantity into that line instead.
 */
package rs.evvinor.proizvodnja.gui.prijemnice;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.border.BevelBorder;
import javax.swing.border.TitledBorder;

import rs.evvinor.core.format.BDConverter;
import rs.evvinor.core.format.PzFormatFactory;
import rs.evvinor.db.PzEntity;
import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.entity.Artikal;
import rs.evvinor.db.entity.Artikalkalkulacija;
import rs.evvinor.db.entity.Kalkulacija;
import rs.evvinor.db.entity.Stanje;
import rs.evvinor.db.entity.StanjePK;
import rs.evvinor.db.entity.Stanjeartikal;
import rs.evvinor.sifarnici.gui.PzArtikliBrowser;
import rs.evvinor.swing.PzButton;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzDialogInsert;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.PzPanelHeader;
import rs.evvinor.swing.PzTable;
import rs.evvinor.swing.event.PzStanjeartikalChecker;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;
import rs.evvinor.swing.fields.PzDoubleField;
import rs.evvinor.swing.fields.PzFieldImpl;
import rs.evvinor.swing.fields.PzFieldIndikator;
import rs.evvinor.swing.fields.PzTextField;
import rs.evvinor.swing.util.PzGradient;
import rs.evvinor.swing.util.PzSwingUtility;

/**
 * Insert and update share the same fields. The OK button's action command, "insert" or "update",
 * is set by onInsert or onUpdate and selects the branch in actionPerformed.
 */
public class Dodavanje extends PzDialogInsert {
	
	private static final long serialVersionUID = 1L;
	private PzPanel mainPanel;
	private PzPanel pnlFields;
	private JLabel jLabel4;
	private PzDoubleField nabCena;
	private PzTextField nazivArt;
	private PzButton btnOK;
	private PzDoubleField procRabata;
	private PzDoubleField kolicina;
	private PzDoubleField planskaCena;
	private PzDoubleField poslNabavna;
	private PzTextField tarGrupa;
	private PzDoubleField zatKolicina;
	private JLabel jLabel11;
	private JLabel jLabel9;
	private PzPanel pnlArtikalStanje;
	private PzFieldImpl sfrArtDok;
	private JLabel jLabel7;
	private JLabel jLabel6;
	private JLabel jLabel3;
	private JLabel jLabel2;
	private JLabel jLabel1;
	private PzPanelHeader header;
	private Artikal artikal;
	/**
	 * Field initializers such as this one run only after super(dialog) returns, so any code that
	 * runs earlier sees kalkulacija and tableProvera as null.
	 */
	private Kalkulacija kalkulacija =(Kalkulacija)getSession().getParameter("kalkulacija");
	/**
	 * The parent dialog, which supplies the default rabat and the domaći komitent value.
	 */
	private PzDialogIzradaPrijemnice dlgKalkulacija;
	/**
	 * Added to udeoTrosak1 to give the line's zavisni troškovi when OK is pressed.
	 */
	private double udeoTrosak;
	/**
	 * The line being built on insert, or the table's selected line on update.
	 */
	private Artikalkalkulacija artdok;
	private JLabel jLabel13;
	private PzFieldIndikator indNabCena;
	private PzFieldIndikator indKolicina;
	private PzFieldIndikator indSifra;
	private double udeoTrosak1;
	/**
	 * Table of the kalkulacija's lines. New lines are inserted into it and merged lines are
	 * refreshed in it.
	 */
	private PzTable tableProvera = (PzTable)getSession().getParameter("table");
	/**
	 * Read from the parent dialog. A value of 0 moves price entry to the helper dialog; null
	 * leaves normal entry.
	 */
	private Short domaciKomitent;
	public Dodavanje(PzDialog dialog) {
		super(dialog);
		dlgKalkulacija =(PzDialogIzradaPrijemnice) dialog;
		// Only a new line starts with the parent's default rabat; onUpdate fills in the edited
		// line's own rabat.
		if (!isUpdate()) {
			procRabata.setVal(dlgKalkulacija.getRabat());
		}
		
		// The lookup parameter and the checker both get the kalkulacija's radna jedinica, the same
		// unit that setEntity uses to find Stanje.
		sfrArtDok.setParamToPass(kalkulacija.getRadnajedinica());
		
		sfrArtDok.setEntityChecker(new PzStanjeartikalChecker(sfrArtDok, kalkulacija
				.getRadnajedinica()));
		
		domaciKomitent=dlgKalkulacija.getDomaciKomitent();
		// The null check comes first because comparing the Short with 0 unboxes it, which would
		// throw on null. With the value 0, fakturna cena is not typed in but filled by the
		// kolicina verifier.
		if(domaciKomitent != null &&  domaciKomitent == 0){
			nabCena.setEnabled(false);
		}
		
		paintPanel();
	}
	
	private void paintPanel(){
		mainPanel.setPaintGradient(true);
		if(getSession().getParameter("gradient")!=null){
			mainPanel.setGradient((PzGradient) getSession().getParameter(
					"gradient"));
		}
		else {
			mainPanel.setGradient(PzGradient.DEFAULT_GRADIENT);
		}
	}

	/**
	 * Builds a grid with the header on top across two columns, the read-only article panel on the
	 * left, and the editable fields with OK on the right. An exception here is only printed, so
	 * any components after the failing step stay null.
	 */
	protected void initGUI() {
		try {
			mainPanel = new PzPanel();
			GridBagLayout mainPanelLayout = new GridBagLayout();
			getContentPane().add(mainPanel, BorderLayout.CENTER);
			mainPanelLayout.rowWeights = new double[] { 0.0, 0.0, 0.0 };
			mainPanelLayout.rowHeights = new int[] { 65, 180, 5 };
			mainPanelLayout.columnWeights = new double[] { 0.0, 0.0, 0.0 };
			mainPanelLayout.columnWidths = new int[] { 426, 244, 7 };
			mainPanel.setLayout(mainPanelLayout);
			{
				pnlArtikalStanje = new PzPanel();
				pnlArtikalStanje.setOpaque(false);
				mainPanel.add(pnlArtikalStanje, new GridBagConstraints(0, 1, 1,
						1, 0.0, 0.0, GridBagConstraints.CENTER,
						GridBagConstraints.HORIZONTAL, new Insets(0, 10, 0, 0),
						0, 0));
				GridBagLayout pnlArtikalStanjeLayout = new GridBagLayout();
				pnlArtikalStanje.setBorder(BorderFactory
						.createTitledBorder(BorderFactory
								.createEtchedBorder(BevelBorder.LOWERED),
								"Artikal",
								TitledBorder.TRAILING,
								TitledBorder.DEFAULT_POSITION));
				pnlArtikalStanje.setBackground(new java.awt.Color(214, 214,
						214));
				pnlArtikalStanjeLayout.rowWeights = new double[] { 0.0, 0.0,
						0.0, 0.0, 0.0, 0.0, 0.0 };
				pnlArtikalStanjeLayout.columnWeights = new double[] { 0.0, 0.0,
						0.1 };
				pnlArtikalStanjeLayout.columnWidths = new int[] { 114, 109, 7 };
				pnlArtikalStanje.setLayout(pnlArtikalStanjeLayout);
				{
					jLabel1 = new JLabel();
					pnlArtikalStanje.add(jLabel1, new GridBagConstraints(0, 0,
							1, 1, 0.0, 0.0, GridBagConstraints.EAST,
							GridBagConstraints.NONE, new Insets(5, 0, 0, 5), 0,
							0));
					jLabel1.setText("Šifra artikla");
				}
				{
					jLabel2 = new JLabel();
					pnlArtikalStanje.add(jLabel2, new GridBagConstraints(0, 2,
							1, 1, 0.0, 0.0, GridBagConstraints.EAST,
							GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0,
							0));
					jLabel2.setText("Zatečena količina");
				}
				{
					jLabel3 = new JLabel();
					pnlArtikalStanje.add(jLabel3, new GridBagConstraints(0, 4,
							1, 1, 0.0, 0.0, GridBagConstraints.EAST,
							GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0,
							0));
					jLabel3.setText("Tarifna grupa");
				}
				{
					jLabel6 = new JLabel();
					pnlArtikalStanje.add(jLabel6, new GridBagConstraints(0, 3,
							1, 1, 0.0, 0.0, GridBagConstraints.EAST,
							GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0,
							0));
					jLabel6.setText("Poslednja nabavna");
				}
				{
					jLabel7 = new JLabel();
					pnlArtikalStanje.add(jLabel7, new GridBagConstraints(0, 5,
							1, 1, 0.0, 0.0, GridBagConstraints.EAST,
							GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0,
							0));
					jLabel7.setText("Planska cena");
				}
				{
					sfrArtDok = new PzTextField();
					pnlArtikalStanje.add(sfrArtDok, new GridBagConstraints(1, 0,
							1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
							GridBagConstraints.BOTH, new Insets(0, 0, 2,
									0), 0, 0));
					// The FK lookup is typed with Stanjeartikal, which setEntity maps back to its
					// Artikal.
					sfrArtDok.setFKField(Stanjeartikal.class,
							PzArtikliBrowser.class, true, null);
				}
				{
					zatKolicina = new PzDoubleField();
					pnlArtikalStanje.add(zatKolicina, new GridBagConstraints(1,
							2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
							GridBagConstraints.BOTH, new Insets(0, 0, 2,
									0), 0, 0));
					// Read-only and not focusable, so focus traversal skips it. setEntity fills
					// this field and the other read-only fields below.
					zatKolicina.setEditable(false);
					zatKolicina.setFocusable(false);
				}
				{
					tarGrupa = new PzTextField();
					pnlArtikalStanje.add(tarGrupa, new GridBagConstraints(1, 4,
							1, 1, 0.0, 0.0, GridBagConstraints.WEST,
							GridBagConstraints.BOTH, new Insets(0, 0, 2,
									0), 0, 0));
					tarGrupa.setEditable(false);
					tarGrupa.setFocusable(false);
				}
				{
					poslNabavna = new PzDoubleField();
					pnlArtikalStanje.add(poslNabavna, new GridBagConstraints(1,
							3, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
							GridBagConstraints.BOTH, new Insets(0, 0, 2,
									0), 0, 0));
					poslNabavna.setEditable(false);
					poslNabavna.setFocusable(false);
				}
				{
					planskaCena = new PzDoubleField();
					pnlArtikalStanje.add(planskaCena, new GridBagConstraints(1,
							5, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
							GridBagConstraints.BOTH, new Insets(0, 0, 2,
									0), 0, 0));
					planskaCena.setEditable(false);
					planskaCena.setFocusable(false);
				}
				{
					nazivArt = new PzTextField();
					pnlArtikalStanje.add(nazivArt, new GridBagConstraints(1, 1,
							2, 1, 0.0, 0.0, GridBagConstraints.CENTER,
							GridBagConstraints.BOTH, new Insets(0, 0, 2,
									0), 0, 0));
					nazivArt.setEditable(false);
					nazivArt.setFocusable(false);
				}
				{
					indSifra = new PzFieldIndikator();
					pnlArtikalStanje.add(indSifra, new GridBagConstraints(2, 0,
							1, 1, 0.0, 0.0, GridBagConstraints.WEST,
							GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0,
							0));
				}
				{
					jLabel13 = new JLabel();
					pnlArtikalStanje.add(jLabel13, new GridBagConstraints(0, 1,
							1, 1, 0.0, 0.0, GridBagConstraints.EAST,
							GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0,
							0));
					jLabel13.setText("Naziv artikla");
				}
			}
			{
				header = new PzPanelHeader();
				header.setOpaque(false);
				header.setIcon(getHeaderIcon());
				header.setTitle(getHeaderTitle());
				mainPanel.add(header, new GridBagConstraints(0, 0, 2, 1, 0.0,
						0.0, GridBagConstraints.CENTER,
						GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0),
						0, 0));
				header.setPreferredSize(new java.awt.Dimension(341, 70));
			}
			{
				pnlFields = new PzPanel();
				pnlFields.setTransferFocusOnEnter(true);
				pnlFields.setOpaque(false);
				GridBagLayout pnlFieldsLayout = new GridBagLayout();
				mainPanel.add(pnlFields, new GridBagConstraints(1, 1, 1, 1,
						0.0, 0.0, GridBagConstraints.NORTH,
						GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0),
						0, 0));
				pnlFieldsLayout.rowWeights = new double[] { 0.0, 0.0, 0.0, 0.0,
						0.0 };
				pnlFieldsLayout.columnWeights = new double[] { 0.0, 0.0, 0.1 };
				pnlFieldsLayout.columnWidths = new int[] { 95, 119, 20 };
				pnlFields.setLayout(pnlFieldsLayout);
				{
					jLabel4 = new JLabel();
					pnlFields.add(jLabel4, new GridBagConstraints(0, 1, 1, 1,
							0.0, 0.0, GridBagConstraints.EAST,
							GridBagConstraints.NONE, new Insets(5, 0, 0, 5), 0,
							0));
					jLabel4.setText("Količina");
				}
				{
					jLabel9 = new JLabel();
					pnlFields.add(jLabel9, new GridBagConstraints(0, 2, 1, 1,
							0.0, 0.0, GridBagConstraints.EAST,
							GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0,
							0));
					jLabel9.setText("Nabavna cena");
				}
				{
					jLabel11 = new JLabel();
					pnlFields.add(jLabel11, new GridBagConstraints(0, 3, 1, 1,
							0.0, 0.0, GridBagConstraints.EAST,
							GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0,
							0));
					jLabel11.setText("% rabata");
				}
				{
					kolicina = new PzDoubleField();
					kolicina.setDecimalFormat(PzFormatFactory
							.getKolicinaFormat());
					pnlFields.add(kolicina, new GridBagConstraints(1, 1, 1, 1,
							0.0, 0.0, GridBagConstraints.CENTER,
							GridBagConstraints.BOTH, new Insets(5, 0, 2,
									0), 0, 0));
					kolicina.setFont(new java.awt.Font("Tahoma", java.awt.Font.PLAIN, 14));
					kolicina.setVerifyInput(true);

					// Runs whenever focus tries to leave kolicina, and returning false keeps focus
					// there. For domaći komitent 0 it opens the helper dialog on every attempt,
					// passes the parent dialog through the session and reads the chosen price back
					// from "nabavnaCena". A missing or zero price blocks leaving the field.
					kolicina.setInputVerifier(new InputVerifier() {
						@Override
						public boolean verify(JComponent component) {
							if (domaciKomitent != null && domaciKomitent == 0) {
								getSession().putParameter("dlgKalkulacija",
										dlgKalkulacija);
								showDialog(PzDialogPomocEvro.class);
								Double nabavnaCena = (Double) getSession()
										.getParameter("nabavnaCena");
								if (nabavnaCena != null && nabavnaCena!=0) {
									nabCena.setVal(getSession().getParameter(
											"nabavnaCena"));
								} else {
									return false;
								}
							}

							// Only a quantity of exactly 0 is rejected; negative values pass.
							if (kolicina.getVal() == 0) {
								kolicina.setState(PzFieldIndikator.STATE_INVALID);
								return false;
							} else {
								indKolicina
										.setState(PzFieldIndikator.STATE_VALID);
								return true;
							}

						}

					});
				}
				{
					nabCena = new PzDoubleField();
					nabCena.setDecimalFormat(PzFormatFactory
							.getFakturnaCenaFormat());
					pnlFields.add(nabCena, new GridBagConstraints(1, 2, 1, 1,
							0.0, 0.0, GridBagConstraints.CENTER,
							GridBagConstraints.BOTH, new Insets(0, 0, 2,
									0), 0, 0));
					nabCena.setFont(new java.awt.Font("Tahoma", java.awt.Font.PLAIN, 14));
					nabCena.setVerifyInput(true);
					// The same rule applies to the price: 0 is invalid and keeps focus in the
					// field, while any other value, negative included, is accepted.
					nabCena.setInputVerifier(new InputVerifier() {
						@Override
						public boolean verify(JComponent component) {

							if (nabCena.getVal() == 0) {
								indNabCena
										.setState(PzFieldIndikator.STATE_INVALID);
								return false;
							} else {
								indNabCena
										.setState(PzFieldIndikator.STATE_VALID);
								return true;
							}

						}

					});

				}
				{
					procRabata = new PzDoubleField();
					procRabata.setDecimalFormat(PzFormatFactory
							.getProcRabataFormat());
					pnlFields.add(procRabata, new GridBagConstraints(1, 3, 1,
							1, 0.0, 0.0, GridBagConstraints.CENTER,
							GridBagConstraints.BOTH, new Insets(0, 0, 2,
									0), 0, 0));
					procRabata.setFont(new java.awt.Font("Tahoma", java.awt.Font.PLAIN, 14));
				}
				{
					btnOK = new PzButton();
					pnlFields.add(btnOK, new GridBagConstraints(1, 4, 1, 1,
							0.0, 0.0, GridBagConstraints.CENTER,
							GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0,
									0), 0, 0));
					btnOK.setText("OK");
					btnOK.setIcon(new ImageIcon(getClass().getClassLoader()
							.getResource(
									"rs/evvinor/proizvodnja/resource/img/check.png")));
					// Default command; onUpdate switches it to "update".
					btnOK.setActionCommand("insert");
					btnOK.setFont(new java.awt.Font("Tahoma", java.awt.Font.BOLD, 12));
					btnOK.setBounds(107, 7, 119, 30);
					btnOK.addActionListener(this);
				}
				{
					indKolicina = new PzFieldIndikator();
					pnlFields.add(indKolicina, new GridBagConstraints(2, 1, 1,
							1, 0.0, 0.0, GridBagConstraints.WEST,
							GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0,
							0));
				}
				{
					indNabCena = new PzFieldIndikator();
					pnlFields.add(indNabCena, new GridBagConstraints(2, 2, 1, 1,
							0.0, 0.0, GridBagConstraints.WEST,
							GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0,
							0));
				}

				// Links each field to the indicator placed beside it in column 2 of its panel.
				sfrArtDok.setStateIndikator(indSifra);
				nabCena.setStateIndikator(indNabCena);
				kolicina.setStateIndikator(indKolicina);

			}
			pack();
			setResizable(false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	
	/**
	 * Any exception from building or saving the line goes to PzMysqlExceptionHandler and skips
	 * dispose, so the dialog stays open with its values.
	 */
	public void actionPerformed(ActionEvent e) {
		try {
		String actionCommand = ((PzButton)e.getSource()).getActionCommand();
		if(actionCommand.equals("insert")){
		artdok = new Artikalkalkulacija();
		artdok.init(artikal, kalkulacija);
		artdok.setKolicina(kolicina.getVal());
		artdok.setFakturnaCena(nabCena.getVal());
		artdok.setNaziv(nazivArt.getText());
		artdok.setProcRabata(procRabata.getVal());
		artdok.setZavTroskovi(udeoTrosak+udeoTrosak1);
		// Nabavna cena is fakturna cena less the rabat percent, plus zavisni troškovi. For
		// example, fakturna 200 with 10% rabat and troškovi 5 gives 200 × 0.9 + 5 = 185.
		artdok.setNabCena(artdok.getFakturnaCena()*(1-artdok.getProcRabata()/100)+artdok.getZavTroskovi());
		// If no article has been chosen, artikal is null and artikal.getCenaPlanska() throws,
		// which ends in the catch below.
		artdok.setProdCena(BDConverter.getPlanskaCena(artikal.getCenaPlanska()));
		
		
		
		// The line is built before the duplicate check because checkArtikal compares its fakturna
		// cena with the existing lines.
		int result = checkArtikal();
		// 0 means the user declined. The entry fields are cleared, the rabat is reset to the
		// parent's default, and the dialog stays open for another article.
		if(result==0){
			kolicina.setVal(0);
			nabCena.setVal(0);
			procRabata.setVal(dlgKalkulacija.getRabat());
			setFirstComponentInFocus(sfrArtDok);
			return;
		}else if(result==1){
			this.dispose();
			return;
		}else if(result==-1){
			// The merge could not be saved, so the dialog stays open with the entered values.
			return;
		}else{
			// Results 2 (a separate line at another price, confirmed) and 3 (no duplicate) insert
			// the new line; the dispose at the end then closes the dialog.
			tableProvera.insert(artdok, true);
		}
		}
		else if(actionCommand.equals("update")){
			// On update the existing entity is changed in place with the same price formula.
			// artikal was set by onUpdate through setEntity and cannot change, because the šifra
			// field is disabled.
			artdok.setKolicina(kolicina.getVal());
			artdok.setFakturnaCena(nabCena.getVal());
			artdok.setNaziv(nazivArt.getText());
			artdok.setProcRabata(procRabata.getVal());
			artdok.setZavTroskovi(udeoTrosak+udeoTrosak1);
			artdok.setNabCena(artdok.getFakturnaCena()*(1-artdok.getProcRabata()/100)+artdok.getZavTroskovi());
			artdok.setProdCena(BDConverter.getPlanskaCena(artikal.getCenaPlanska()));
			
			tableProvera.updateSelectedEntity(artdok, true);
		}
		this.dispose();
		}catch(Exception ex){
			PzMysqlExceptionHandler.handle(this, ex);
		}
	}	
	
	protected void onInsert() {
		
		btnOK.setActionCommand("insert");
	}

	/**
	 * If this runs from the superclass constructor, the field initializers have not run yet, so
	 * kalkulacija and table are read from the session here. The selected table row supplies the
	 * line, setEntity loads its article and stock values, and the editable fields then get the
	 * line's stored kolicina, fakturna cena and rabat.
	 */
	protected void onUpdate() {
		kalkulacija =(Kalkulacija) getSession().getParameter("kalkulacija");
		tableProvera = (PzTable) getSession().getParameter("table");
		artdok = (Artikalkalkulacija) tableProvera.getSelectedEntity();
		setEntity(artdok.getArtikal(),sfrArtDok);
		btnOK.setActionCommand("update");
		// The article of an existing line is fixed; only its amounts and prices may be edited.
		sfrArtDok.setEnabled(false);
		kolicina.setVal(artdok.getKolicina());
		nabCena.setVal(artdok.getFakturnaCena());
		procRabata.setVal(artdok.getProcRabata());
		pnlFields.updateAllFieldsState();
		pnlArtikalStanje.updateAllFieldsState();
	
	}

	/**
	 * Receives an entity together with the field it belongs to. A Stanjeartikal is resolved to its
	 * Artikal through the šifra proizvoda in its id. Any other type leaves the previous artikal in
	 * place, and null changes nothing.
	 */
	public void setEntity(PzEntity entity, Component component) {
		try {
			if (entity == null) {
				return;
			}
			if (entity instanceof Stanjeartikal) {
				artikal = PzEntityManager.find(Artikal.class, (
						(Stanjeartikal) entity).getId().getSfrProizvod());
			} else if (entity instanceof Artikal) {
				artikal = (Artikal) entity;
			}
			// The component must be a PzFieldImpl, or the cast throws and is handled below.
			PzFieldImpl sfrField = (PzFieldImpl) component;
			sfrField.setVal(artikal.getSfrProizvod());
			nazivArt.setText(artikal.getNaziv());
			// Shows the PDV tariff group as the oznaka, two spaces, and then the stopa in
			// parentheses with a percent sign.
			tarGrupa.setText(artikal.getTarifnaGrupa("PDV").getOznTarGr()
					+ "  ("
					+ artikal.getTarifnaGrupa("PDV").getStopa() + "%)");
			// Stock is looked up by article and the kalkulacija's radna jedinica. Without a Stanje
			// row all three stock fields show 0.0, planska cena included, even though that value
			// comes from the article.
			Stanje stanje = PzEntityManager.find(Stanje.class, new StanjePK(
					artikal.getSfrProizvod(), kalkulacija.getRadnajedinica()));
			zatKolicina
					.setVal(stanje != null ? stanje.getKolicina() : 0.0);
			poslNabavna.setVal(stanje != null ? stanje
					.getZadNabCena() : 0.0);
			planskaCena.setVal(stanje != null ? artikal
					.getCenaPlanska() : 0.0);

			// Moves the cursor on to the quantity once the article is known.
			kolicina.requestFocusInWindow();
		} catch (Exception e) {
			PzMysqlExceptionHandler.handle(this, e);
		}
	}

	@Override
	protected void setHeaderOnInsert() {
		setHeaderTitle("Dodavanje artikla");
		setHeaderIcon("rs/evvinor/proizvodnja/resource/img/product_new.png");
	}

	@Override
	protected void setHeaderOnUpdate() {
		setHeaderTitle("Ispravka na artiklu");
		setHeaderIcon("rs/evvinor/proizvodnja/resource/img/product_edit.png");
	}

	/**
	 * Searches the kalkulacija's lines for the same šifra, compared as strings. If a line has the
	 * same fakturna cena, the user is asked to add the quantity to it (1) or cancel (0). If the
	 * only matches have other prices, the user is asked to add a separate line (2) or cancel (0).
	 * With no match, or no list at all, the result is 3; when the merge can't be saved, -1.
	 */
	private int checkArtikal(){
		int control =3;//promenljiva koja daje stanje da li je potrebno upozoriti korisnika
		int check =3; // promenljiva na osnovu koje odredjujemo da li treba resetovati polje ili zatvoriti prozor
		// A kalkulacija without a line list is treated as having no duplicates.
		if(kalkulacija.getArtikalkalkulacijas()==null){
			return check;
		}
		for(Artikalkalkulacija ak : kalkulacija.getArtikalkalkulacijas()){
			// Šifre are compared through toString, so the field value and the line id match by
			// their text whatever their types.
			if(ak.getId().getSfrProizvod().toString().equals(sfrArtDok.getVal().toString())){
				// Prices are compared exactly as doubles. A line at another price only sets
				// control to 2 and the search goes on, because a later line with the same price
				// takes precedence.
				if(ak.getFakturnaCena()!=artdok.getFakturnaCena()){
					if(control!=1){
						control =2;
					}
					continue;
				}
				// control 1 suppresses the different-price question after the loop.
				control = 1;
				int answer = PzSwingUtility.daNeDijalog(this,
						"Artikal već postoji na kalkulaciji. Da li ste sigurni da želite ponovo da ga dodate?", "Postojeći artikal", 
						null, false);
				// Declining leaves check at 0 so the caller clears the fields; the loop still
				// stops at the break.
				if(answer!=JOptionPane.YES_OPTION){
					check = 0;
				}else{
					double staraKolicina = ak.getKolicina();
					// Only the quantity is merged, so an existing 5 plus an entered 3 becomes 8.
					// The other values entered in this dialog are not applied to that line.
					ak.setKolicina(ak.getKolicina()+kolicina.getVal());
					boolean sacuvano = false;
					try{
						PzEntityManager.update(ak);
						sacuvano = true;
						// The list index is converted to a view index so that the row is refreshed
						// at its displayed position.
						tableProvera.update(tableProvera.convertRowIndexToView(kalkulacija.getArtikalkalkulacijas().indexOf(ak)), ak, true);
					}catch(Exception e){
						// A failed save is reported, the quantity is restored and -1 is returned,
						// so the dialog stays open.
						PzMysqlExceptionHandler.handle(this,e);
						// sacuvano tells a failed save apart from a failure in the table refresh
						// after a successful save. In the second case the merge stands and the
						// result stays 1.
						if(!sacuvano){
							ak.setKolicina(staraKolicina);
							return -1;
						}
					}
					
					check = 1;
				}
				// Only the first line with the same šifra and price is considered.
				break;
			}
		}
		// control is 2 here only when every matching line had a different price.
		if(control==2){
			int answer = PzSwingUtility.daNeDijalog(this,
					"Ovaj artikal već postoji na kalkulaciji sa različitom nabavnom cenom. Da li ste sigurni da želite ponovo da ga dodate?", "Postojeći artikal sa različitom nabavnom cenom", 
					null, false);
			if(answer!=JOptionPane.YES_OPTION){
				check = 0;
			}else{
				check = 2;
			}
		}
		return check;
	}
}

/*
 * Swing dialog that adds one article line to a document, or changes an existing line, and keeps
 * the document's running totals in step. It takes the document, an update flag and the PzTable of
 * lines from the session. Picking an article code checks it against the stock of the document's
 * unit and fills the price field and a read-only info panel (setEntity, setStanje). onInsert or
 * onUpdate sets the confirm button's command, and actionPerformed branches on it: it checks the
 * quantity again, builds or changes the line, adjusts the header totals and saves header and line
 * in one transaction, putting the in-memory values back if that fails. The edit path expects
 * onUpdate to have filled the code field and the previous amount and quantity first.
 */
package rs.evvinor.proizvodnja.gui.trebovanje;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.math.BigDecimal;
import java.text.DecimalFormat;

import javax.persistence.EntityManager;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import rs.evvinor.core.format.BDConverter;
import rs.evvinor.core.format.PzFormatFactory;
import rs.evvinor.db.PzEntity;
import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.commons.PzParameter;
import rs.evvinor.db.entity.Artikal;
import rs.evvinor.db.entity.Artikalopstidokument;
import rs.evvinor.db.entity.Opstidokument;
import rs.evvinor.db.entity.Stanje;
import rs.evvinor.db.entity.StanjePK;
import rs.evvinor.db.entity.Stanjeartikal;
import rs.evvinor.db.entity.StanjeartikalPK;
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
import rs.evvinor.swing.fields.PzTextField;
import rs.evvinor.swing.util.PzGradient;
import rs.evvinor.swing.util.PzSwingUtility;

public class DodavanjeStavke extends PzDialogInsert {
	
	private static final long serialVersionUID = -3362895422040638148L;
	
	/*///////////////////////////////////////
	 Swing components
	///////////////////////////////////////*/
	private PzPanelHeader header;
	/**
	 * Confirm button. Its action command, "insert" or "update" as set by onInsert or onUpdate,
	 * decides which branch actionPerformed runs.
	 */
	private PzButton btnPotvrdi;
	/**
	 * Unit price of the line. It is disabled for typing and filled only from the stock record,
	 * with either the planned price or the average purchase price depending on the unit.
	 */
	private PzDoubleField dfCena;
	private PzPanel mainPanel;
	private JLabel lblSifraArtikla;
	private PzTextField tfJedMere;
	private PzTextField tfProizvodjac;
	private PzTextField tfRG;
	private PzTextField tfTG;
	private PzDoubleField dfPakovanje;
	/**
	 * Available quantity (stock minus allocated) shown in the info panel. The quantity checks
	 * compare dfKolicina with this field's value, so setStanje must have filled it before a
	 * confirm.
	 */
	private PzDoubleField dfRasKolicina;
	private PzDoubleField dfZadnjaNC;
	private PzDoubleField dfPlanskaCena;
	private PzDoubleField dfProsecnaNC;
	private PzDoubleField dfProdajnaCena;
	private JLabel jLabel10;
	private JLabel jLabel9;
	private JLabel jLabel8;
	private JLabel jLabel7;
	private JLabel jLabel6;
	private JLabel jLabel5;
	private JLabel jLabel4;
	/**
	 * Quantity the user types. It must be above zero, and it is compared with dfRasKolicina both
	 * when focus leaves the field and again on confirm.
	 */
	private PzDoubleField dfKolicina;
	private PzTextField tfSifraArtikla;
	private JLabel lblPrRabata;
	private JLabel lblCena;
	private JLabel lblKolicina;
	private PzPanel plGlavni;
	
	/**
	 * Document the line belongs to, read from the session. Its iznosBezPoreza and procRabata
	 * totals are changed in memory before saving and are put back if the save fails.
	 */
	private Opstidokument trebovanje;
	/**
	 * Line being written: a new object built on each insert, or the table's selected entity on
	 * edit.
	 */
	private Artikalopstidokument arttreb;
	/**
	 * Second reference read from the table's selection on edit. After a rolled-back update it is
	 * handed back to the table.
	 */
	private Artikalopstidokument arttrebStari;
	private JLabel jLabel3;
	private JLabel jLabel2;
	private JLabel jLabel1;
	private JPanel jPanelPromet;
	private PzPanel jPanel1;
	/**
	 * Edit flag read from the session's "update" parameter. The parameter must hold a Boolean,
	 * because the constructor unboxes it.
	 */
	private boolean izmena;
	/*///////////////////////////////////////
	 Properties not from GUI.
	///////////////////////////////////////*/
	private String lokacija;
	/**
	 * Amount of the line before editing (quantity times price, set by onUpdate). The update branch
	 * subtracts it from the document total so that only the difference is applied.
	 */
	private BigDecimal prethodniIznosBezPDV;
	/**
	 * Quantity of the line before editing, set by onUpdate. The update branch subtracts it from
	 * the document's procRabata sum.
	 */
	private double prethodniIznosKolicine;
	
	/**
	 * Name and unit of measure taken from the chosen stock record and copied onto the line when it
	 * is saved.
	 */
	String naziv;
	String jm;
	/**
	 * Stock record of the chosen article for the document's unit. It is set by the constructor's
	 * edit branch and by setEntity.
	 */
	Stanjeartikal stanjeArtikal;
	/**
	 * Article entity passed to Artikalopstidokument.init when a new line is built. It is looked up
	 * by the same code as stanjeArtikal.
	 */
	Artikal art;
	
	/**
	 * This constructor calls initGUI itself and reads no session parameters, so trebovanje stays
	 * unset.
	 */
	public DodavanjeStavke(JFrame frame) {
		super(frame);
		initGUI();
	}

	/**
	 * Glavni konstruktor
	 * @param dialog
	 */
	public DodavanjeStavke(PzDialog dialog) {
		// This constructor never calls initGUI, but tfSifraArtikla and the other components are
		// used right after this call, so they must already exist once super returns.
		super(dialog);
		// Both session values must be present. trebovanje supplies the unit that every check and
		// lookup uses, and "update" is unboxed to the edit flag.
		trebovanje = (Opstidokument)getSession().getParameter("trebovanje");
		izmena = (Boolean)getSession().getParameter("update");
		
		// The code field's parameter and its PzStanjeartikalChecker both get the document's unit,
		// so article lookups in this field are tied to that unit.
		tfSifraArtikla.setParamToPass(trebovanje.getRadnajedinica());
		tfSifraArtikla.setEntityChecker(new PzStanjeartikalChecker(tfSifraArtikla, trebovanje.getRadnajedinica()));
		
		//Ukoliko je data operacija izmena, onda uraditi set-ovanje ekrana
		if (izmena){
			// The line being edited is the table's current selection, and both line references are
			// read from it.
			arttreb = (Artikalopstidokument)((PzTable)getSession().getParameter("tabela")).getSelectedEntity();
			arttrebStari = (Artikalopstidokument)((PzTable)getSession().getParameter("tabela")).getSelectedEntity();
			stanjeArtikal = null;
			try {
				// The lookup uses the value already in tfSifraArtikla, which onUpdate sets to the
				// edited line's article. A failed lookup is passed to the handler and the
				// constructor carries on.
				stanjeArtikal = PzEntityManager.find(Stanjeartikal.class, new StanjeartikalPK(tfSifraArtikla.getVal(), trebovanje.getRadnajedinica()));
				art = PzEntityManager.find(Artikal.class, tfSifraArtikla.getVal());
			} catch (Exception e) {
				PzMysqlExceptionHandler.handle(this, e);
			}
			
			naziv = stanjeArtikal.getNaziv();
			jm = stanjeArtikal.getJedMere();
			
			// The location is stalaza followed by nivo and paleta, with "00" in place of a null
			// nivo or paleta. When stalaza is null, the whole value is just "00". For example,
			// stalaza "A1", nivo null and paleta "03" give "A10003".
			lokacija = stanjeArtikal.getStalaza() == null ? "00" : stanjeArtikal.getStalaza() + (stanjeArtikal.getNivo() == null ? "00" : stanjeArtikal.getNivo()) + (stanjeArtikal.getPaleta() == null ? "00" : stanjeArtikal.getPaleta());
			setStanje(stanjeArtikal);
			dfKolicina.requestFocus();
			// Units of type "P", and type "S" units kept at planned price ("PLANSKA"), price the
			// line at the planned price. Every other unit uses the average purchase price, or 0.0
			// when that price is null.
			if(
				(trebovanje.getRadnajedinica().getgTip().equals("S") && trebovanje.getRadnajedinica().getNacinVodjenja().equals("PLANSKA")) ||
				 trebovanje.getRadnajedinica().getgTip().equals("P")
			){
				dfCena.setVal( stanjeArtikal.getCenaPlanska());
			}else{
				if (stanjeArtikal.getProsNabCena()!=null)
					dfCena.setVal(stanjeArtikal.getProsNabCena().doubleValue());
				else dfCena.setVal(0.0);
			}
		}else{
			tfSifraArtikla.requestFocus();
		}
		//prefarbavanje panela gradijentom
		paintPanel();
	}
	
	//prefarbavanje panela gradijentom iz sesije ili podrazumevanim
	private void paintPanel() {
		mainPanel.setPaintGradient(true);
		// Any "gradient" value stored in the session is cast to PzGradient. Without one, the
		// default gradient is used.
		if (getSession().getParameter("gradient") != null)
			mainPanel.setGradient((PzGradient) getSession().getParameter("gradient"));
		else
			mainPanel.setGradient(PzGradient.DEFAULT_GRADIENT);
	}
	
	/**
	 * Izgradnja GUI-ja dijaloga.
	 */
	protected void initGUI() {
		// An exception anywhere while building the layout goes to PzMysqlExceptionHandler, and the
		// dialog keeps whatever was built up to that point.
		try {
			this.setResizable(false);
			{
				mainPanel = new PzPanel();
				BorderLayout mainPanelLayout = new BorderLayout();
				mainPanel.setLayout(mainPanelLayout);
				getContentPane().add(mainPanel, BorderLayout.CENTER);
				{
					header = new PzPanelHeader();
					mainPanel.add(header);
					header.setIcon(getHeaderIcon());
					header.setTitle(getHeaderTitle());
					header.setOpaque(false);
				}
				{
					plGlavni = new PzPanel();
					mainPanel.add(plGlavni, BorderLayout.SOUTH);
					GridBagLayout plGlavniLayout = new GridBagLayout();
					// plGlavni is a three-column grid: labels in column 0 and input fields in
					// column 1 on rows 0 to 2. Column 2 holds the info panel across rows 0 to 3,
					// with the confirm button below it in row 4.
					plGlavni.setPreferredSize(new java.awt.Dimension(702, 352));
					plGlavniLayout.rowWeights = new double[] {0.0, 0.0, 0.0, 0.0, 0.1};
					plGlavniLayout.rowHeights = new int[] {31, 31, 30, 195, 7};
					plGlavniLayout.columnWeights = new double[] {0.0, 0.0, 0.1};
					plGlavniLayout.columnWidths = new int[] {79, 105, 7};
					plGlavni.setLayout(plGlavniLayout);
					plGlavni.setOpaque(false);
					{
						lblSifraArtikla = new JLabel();
						plGlavni.add(lblSifraArtikla, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
						lblSifraArtikla.setText("Šifra artikla");
					}
					{
						lblKolicina = new JLabel();
						plGlavni.add(lblKolicina, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
						lblKolicina.setText("Količina");
					}
					{
						lblCena = new JLabel();
						plGlavni.add(lblCena, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
						lblCena.setText("Cena");
					}
					{
						lblPrRabata = new JLabel();
						plGlavni.add(lblPrRabata, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, new Insets(7, 0, 0, 5), 0, 0));
						lblPrRabata.setText("% rabata");
						// The discount label is placed in the grid but hidden, and no field is
						// placed beside it.
						lblPrRabata.setVisible(false);
					}
					{
						dfCena = new PzDoubleField();
						plGlavni.add(dfCena, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 0, 15), 0, 0));
						dfCena.setFont(new java.awt.Font("Tahoma",java.awt.Font.PLAIN,14));
						dfCena.setPreferredSize(new Dimension(60, 24));
						dfCena.setSize(60, 24);
						dfCena.setEnabled(false);
						// The document is read straight from the session here, not from the
						// trebovanje field, which works whether or not that field has been
						// assigned yet. Planned-price units get a two-decimal format by default
						// and all others a four-decimal one. Either pattern can be replaced
						// through the named parameter.
						if(
							((Opstidokument)getSession().getParameter("trebovanje")).getRadnajedinica().getgTip().equals("S") && 
						   ((Opstidokument)getSession().getParameter("trebovanje")).getRadnajedinica().getNacinVodjenja().equals("PLANSKA") ||
						   ((Opstidokument)getSession().getParameter("trebovanje")).getRadnajedinica().getgTip().equals("P")
						){
							dfCena.setDecimalFormat(new DecimalFormat(PzParameter.getParameterValue("DEFAULT_DECIMAL_FORMAT", "###,###.00")));
						}else{
							dfCena.setDecimalFormat(new DecimalFormat(PzParameter.getParameterValue("PRNC_FORMAT", "###,###.0000")));
						}
					}
					{
						tfSifraArtikla = new PzTextField();
						plGlavni.add(tfSifraArtikla, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 0, 15), 0, 0));
						tfSifraArtikla.setFont(new java.awt.Font("Tahoma",java.awt.Font.PLAIN,14));
						tfSifraArtikla.setPreferredSize(new Dimension(60, 24));
						// Lookups on this field are of Stanjeartikal records and use
						// PzArtikliBrowser.
						tfSifraArtikla.setFKField(Stanjeartikal.class, PzArtikliBrowser.class, true, null);
						tfSifraArtikla.setSize(60, 24);
						// Checks run in this order: the article is not already on the document, it
						// has a Stanje row for the unit, the price the unit needs is non-zero, and
						// stock is available. Each failure shows a message and returns false.
						tfSifraArtikla.setCustomInputVerifier(new InputVerifier() {
							
							@Override
							public boolean verify(JComponent input) {
								try {
									if(trebovanje.artikalExists(tfSifraArtikla.getVal())){
										PzSwingUtility.showErrorMessage(SwingUtilities.getRoot(input),"Artikal već postoji na trebovanju!");
										return false;
									}
									Stanje s = PzEntityManager.find(Stanje.class, new StanjePK(tfSifraArtikla.getVal(), trebovanje.getRadnajedinica()));
									if (s == null){
										PzSwingUtility.showErrorMessage(SwingUtilities.getRoot(input),"Artikal nema promet!");
										return false;
									}
									
									Stanjeartikal stanjeArtikal = PzEntityManager.find(Stanjeartikal.class, 
											new StanjeartikalPK(tfSifraArtikla.getVal(), trebovanje.getRadnajedinica()));
									
									// Only type "S" units kept at average price ("PRNC") need a
									// non-zero average purchase price, which then becomes the line
									// price.
									if( 
										trebovanje.getRadnajedinica().getgTip().equals("S") && trebovanje.getRadnajedinica().getNacinVodjenja().equals("PRNC")
									  ){
										if (stanjeArtikal.getProsNabCena().doubleValue()==0){
											PzSwingUtility.showErrorMessage(SwingUtilities.getRoot(input),"Artikal nema formiranu prosečnu nabavnu cenu!");
											return false;
										}
										dfCena.setVal(stanjeArtikal.getProsNabCena().doubleValue());
									}
									// Type "P" units, and type "S" units kept at planned price,
									// need a non-zero planned price, which then becomes the line
									// price. Any other combination of type and method leaves
									// dfCena as it was.
									if( 
											trebovanje.getRadnajedinica().getgTip().equals("P") ||
											(trebovanje.getRadnajedinica().getgTip().equals("S") && trebovanje.getRadnajedinica().getNacinVodjenja().equals("PLANSKA"))
											
										  ){
											if (stanjeArtikal.getCenaPlanska()==0){
												PzSwingUtility.showErrorMessage(SwingUtilities.getRoot(input),"Artikal nema formiranu plansku cenu!");
												return false;
											}
											dfCena.setVal(stanjeArtikal.getCenaPlanska());
										}
									// Available quantity is stock minus allocated. With 10 in
									// stock and 3 allocated, kolicina is 7 and the article passes.
									// With 3 and 3 it is 0, and the article passes only if the
									// unit allows negative stock ("DOZVOLJEN").
									double kolicina = stanjeArtikal.getKolicina() - stanjeArtikal.getAlocKolicina();
									if(trebovanje.getRadnajedinica().getMinusKolicine().equals("DOZVOLJEN") || kolicina > 0 ){
										return true;
									}else{
										PzSwingUtility.showErrorMessage(SwingUtilities.getRoot(input),"Količina u magacinu = " + kolicina + ". Rad nemoguc.");
										return false;
									}
								} catch (Exception e) {
									PzMysqlExceptionHandler.handle(SwingUtilities.getRoot(input), e);
								
								}
								
								return true;
							}
						});
					}
					{
						dfKolicina = new PzDoubleField();
						plGlavni.add(dfKolicina, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 0, 15), 0, 0));
						dfKolicina.setFont(new java.awt.Font("Tahoma",java.awt.Font.PLAIN,14));
						dfKolicina.setPreferredSize(new Dimension(60, 24));
						// This shares the quantity format with dfRasKolicina, so the typed and the
						// available quantity display alike.
						dfKolicina.setDecimalFormat(PzFormatFactory.getKolicinaFormat());
						dfKolicina.setSize(60, 24);
						// Runs when focus leaves the quantity field. actionPerformed repeats the
						// same checks when the user confirms.
						dfKolicina.setInputVerifier(new InputVerifier() {
							
							@Override
							public boolean verify(JComponent input) {
								// Zero and negative quantities are both rejected, although the
								// message mentions only zero.
								if (dfKolicina.getVal()<=0){
									javax.swing.JOptionPane.showMessageDialog(null, "Količina ne može biti 0!", "Informacija", javax.swing.JOptionPane.INFORMATION_MESSAGE);	
									return false;
								}
								// Going over the available quantity is refused outright when the
								// unit forbids negative stock ("ZABRANJEN") or is a type "S" unit
								// kept at average price. Any other unit gets a yes/no question.
								// For example, with 7 available, typing 8 in a type "P" unit that
								// allows negative stock raises the question.
								if (dfKolicina.getVal()>dfRasKolicina.getVal()){
									if(
									trebovanje.getRadnajedinica().getMinusKolicine().equals("ZABRANJEN") ||
									(trebovanje.getRadnajedinica().getgTip().equals("S") && trebovanje.getRadnajedinica().getNacinVodjenja().equals("PRNC"))
									){
										javax.swing.JOptionPane.showMessageDialog(null, "Nema dovoljno raspoložive količine!", "Informacija", javax.swing.JOptionPane.INFORMATION_MESSAGE);	
										return false;
									}
									// Only YES_OPTION lets the larger quantity through. Any
									// other answer keeps focus on this field and rejects the
									// value.
									int rez = PzSwingUtility.daNeDijalog(SwingUtilities.getRoot(null) , "Nedovoljna količina! Nastavak rada?", "Nedovoljna količina", null, false);	
									if (rez != JOptionPane.YES_OPTION){
										dfKolicina.requestFocus();
										return false;
									}
								}
								return true;
							}
						});
					}
					{
						btnPotvrdi = new PzButton();
						plGlavni.add(btnPotvrdi, new GridBagConstraints(2, 4, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
						// The info panel is built lazily by getJPanel1 and is placed in column 2
						// across rows 0 to 3, directly above the button.
						plGlavni.add(getJPanel1(), new GridBagConstraints(2, 0, 1, 4, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 5), 0, 0));
						btnPotvrdi.setText("Potvrdi");
						btnPotvrdi.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/proizvodnja/resource/img/check.png")));
						btnPotvrdi.addActionListener(this);
					}
				}
			}
			// Initial focus goes to the article code. The constructor's edit branch moves it to
			// the quantity field.
			tfSifraArtikla.requestFocus();
			pack();
			// The size is fixed at 530 by 490 after pack, and the dialog cannot be resized.
			this.setSize(530, 490);
			this.setPreferredSize(new Dimension(530, 490));
		} catch (Exception e) {
			PzMysqlExceptionHandler.handle(this, e);
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		EntityManager em = PzEntityManager.getEm();
		// The command comes from onInsert or onUpdate. Any other value skips both branches and
		// only disposes the dialog.
		String actionCommand = ((PzButton)e.getSource()).getActionCommand();
		// The header totals as they were, put back when the save fails.
		BigDecimal stariIznos = trebovanje.getIznosBezPoreza();
		Double staraProcRabata = trebovanje.getProcRabata();
		if(actionCommand.equals("insert"))
		{
			try {
				
				// The quantity checks run again at save time. Each failing check returns before
				// dispose, so the dialog stays open for a correction.
				if (dfKolicina.getVal()<=0){
					javax.swing.JOptionPane.showMessageDialog(null, "Količina ne može biti 0!", "Informacija", javax.swing.JOptionPane.INFORMATION_MESSAGE);	
					return; 
				}
				if (dfKolicina.getVal()>dfRasKolicina.getVal()){
					
					if(
					trebovanje.getRadnajedinica().getMinusKolicine().equals("ZABRANJEN") ||
					(trebovanje.getRadnajedinica().getgTip().equals("S") && trebovanje.getRadnajedinica().getNacinVodjenja().equals("PRNC"))
					){
						javax.swing.JOptionPane.showMessageDialog(null, "Nema dovoljno raspoložive količine!", "Informacija", javax.swing.JOptionPane.INFORMATION_MESSAGE);	
						return;
					}
					
					int rez = PzSwingUtility.daNeDijalog(SwingUtilities.getRoot(null) , "Nedovoljna količina! Nastavak rada?", "Nedovoljna količina", null, false);	
					if (rez != JOptionPane.YES_OPTION){
						dfKolicina.requestFocus();
						return;
					}
				}
				// A new line object is built on every confirm. It is filled from the fields and
				// from art, naziv, jm and lokacija, which were set when the article was chosen.
				arttreb=new Artikalopstidokument();
			
				arttreb.init(art, trebovanje);
				arttreb.setKolicina(dfKolicina.getVal());
				arttreb.setNaziv(naziv);
				arttreb.setCenaBezPoreza(dfCena.getVal());
				arttreb.setJm(jm);
				arttreb.setLokacija(lokacija);
				arttreb.setOpstidokument(trebovanje);
				// Planned-price units store the line price as prodCena and the info panel's
				// average price as prosNabCena. Average-price units swap the roles and take
				// prodCena from the planned-price field. Any other method leaves both unset.
				if(trebovanje.getRadnajedinica().getNacinVodjenja().equals("PLANSKA")){
					arttreb.setProdCena(BDConverter.getPlanskaCena(arttreb.getCenaBezPoreza()));
					arttreb.setProsNabCena(BDConverter.getPrnc(dfProsecnaNC.getVal()));
				}
				else
					if(trebovanje.getRadnajedinica().getNacinVodjenja().equals("PRNC")){
						arttreb.setProdCena(BDConverter.getPlanskaCena(dfPlanskaCena.getVal())); 
						arttreb.setProsNabCena(BDConverter.getPrnc(arttreb.getCenaBezPoreza()));
				}
				// The header total grows by the line's quantity times price: 4 × 12.5 adds 50, so
				// 200 becomes 250. procRabata is kept as a running sum of line quantities, so 10
				// becomes 14.
				trebovanje.setIznosBezPoreza(trebovanje.getIznosBezPoreza().add(BDConverter.getIznos(arttreb.getKolicina() * arttreb.getCenaBezPoreza())));
				trebovanje.setProcRabata(trebovanje.getProcRabata() + arttreb.getKolicina());
				// The managed copy of the header in this EntityManager gets the same totals before
				// merge copies the in-memory header onto it inside the transaction.
				Opstidokument t = em.find(Opstidokument.class, trebovanje.getIdDok());
				t.setIznosBezPoreza(trebovanje.getIznosBezPoreza());
				t.setProcRabata(trebovanje.getProcRabata());
				
				// Header and new line are written in one transaction. The table's commitInsert
				// runs only after the database commit has succeeded.
				em.getTransaction().begin();
				em.merge(trebovanje);
				((PzTable)getSession().getParameter("tabela")).insert(arttreb, em);
				em.getTransaction().commit();
				((PzTable)getSession().getParameter("tabela")).commitInsert();
				
			}catch (Exception e1) {
				// Rollback and removal of the selected table entity happen only while the
				// transaction is still open. The header totals are restored on every failure, from
				// the values read before any change.
				if (em.getTransaction().isActive()){
					em.getTransaction().rollback();
					
					((PzTable)getSession().getParameter("tabela")).removeSelectedEntity(false, false);
				}
				trebovanje.setIznosBezPoreza(stariIznos);
				trebovanje.setProcRabata(staraProcRabata);
				PzMysqlExceptionHandler.handle(this, e1);
			} finally {
				em.close();
			}
		}
		else{
			if(actionCommand.equals("update"))
			{
				// arttrebStari is the same object as arttreb, so the line's old values are kept here.
				Double staraKolicina = arttreb.getKolicina(), staraCena = arttreb.getCenaBezPoreza();
				BigDecimal staraProdCena = arttreb.getProdCena(), staraProsNabCena = arttreb.getProsNabCena();
				String stariNaziv = arttreb.getNaziv(), staraJm = arttreb.getJm(), staraLokacija = arttreb.getLokacija();
				// Every line field that this branch overwrites was saved just above, and the catch
				// block restores each of them.
				try {
					
					if (dfKolicina.getVal()<=0){
						javax.swing.JOptionPane.showMessageDialog(null, "Količina ne može biti 0!", "Informacija", javax.swing.JOptionPane.INFORMATION_MESSAGE);	
						return; 
					}
					if (dfKolicina.getVal()>dfRasKolicina.getVal()){
						
						if(
						trebovanje.getRadnajedinica().getMinusKolicine().equals("ZABRANJEN") ||
						(trebovanje.getRadnajedinica().getgTip().equals("S") && trebovanje.getRadnajedinica().getNacinVodjenja().equals("PRNC"))
						){
							javax.swing.JOptionPane.showMessageDialog(null, "Nema dovoljno raspoložive količine!", "Informacija", javax.swing.JOptionPane.INFORMATION_MESSAGE);	
							return;
						}
						
						int rez = PzSwingUtility.daNeDijalog(SwingUtilities.getRoot(null) , "Nedovoljna količina! Nastavak rada?", "Nedovoljna količina", null, false);	
						if (rez != JOptionPane.YES_OPTION){
							dfKolicina.requestFocus();
							return;
						}
					}
					
					// arttreb is changed in place. On edit it is the table's selected entity, so
					// the table row sees these values at once.
					arttreb.setKolicina(dfKolicina.getVal());
					arttreb.setNaziv(naziv);
					arttreb.setCenaBezPoreza(dfCena.getVal());
					arttreb.setJm(jm);
					arttreb.setLokacija(lokacija);
					
					if(trebovanje.getRadnajedinica().getNacinVodjenja().equals("PLANSKA")){
						arttreb.setProdCena(BDConverter.getPlanskaCena(arttreb.getCenaBezPoreza()));
						arttreb.setProsNabCena(BDConverter.getPrnc(dfProsecnaNC.getVal()));
					}else if(trebovanje.getRadnajedinica().getNacinVodjenja().equals("PRNC")){
						arttreb.setProdCena(BDConverter.getPlanskaCena(dfPlanskaCena.getVal())); 
						arttreb.setProsNabCena(BDConverter.getPrnc(arttreb.getCenaBezPoreza()));
					}
					
					// Only the change is applied. If the old line was 4 × 12.5 = 50
					// (prethodniIznosBezPDV) and the new one is 6 × 12.5 = 75, a total of 200
					// becomes 225, and procRabata 10 becomes 10 - 4 + 6 = 12. Both previous values
					// come from onUpdate.
					trebovanje.setIznosBezPoreza(trebovanje.getIznosBezPoreza().subtract(prethodniIznosBezPDV).add(BDConverter.getIznos(arttreb.getKolicina() * arttreb.getCenaBezPoreza())));
					trebovanje.setProcRabata(trebovanje.getProcRabata() - prethodniIznosKolicine + arttreb.getKolicina());
					Opstidokument t = em.find(Opstidokument.class, trebovanje.getIdDok());
					t.setIznosBezPoreza(trebovanje.getIznosBezPoreza());
					t.setProcRabata(trebovanje.getProcRabata());
					
					// updateSelectedEntity gets the same EntityManager, so header and line share
					// the transaction. commitUpdate follows only a successful commit.
					em.getTransaction().begin();
					em.merge(trebovanje);
					((PzTable)getSession().getParameter("tabela")).updateSelectedEntity(arttreb, em);
					em.getTransaction().commit();
					((PzTable)getSession().getParameter("tabela")).commitUpdate();
				} catch (Exception e1) {
					// The header totals and every overwritten line field are put back whichever
					// step failed, so the in-memory objects match the values they had before the
					// confirm.
					trebovanje.setIznosBezPoreza(stariIznos);
					trebovanje.setProcRabata(staraProcRabata);
					arttreb.setKolicina(staraKolicina);
					arttreb.setCenaBezPoreza(staraCena);
					arttreb.setProdCena(staraProdCena);
					arttreb.setProsNabCena(staraProsNabCena);
					arttreb.setNaziv(stariNaziv);
					arttreb.setJm(staraJm);
					arttreb.setLokacija(staraLokacija);
					if (em.getTransaction().isActive()){
						// Rollback puts arttrebStari, with its old values back, into the selected
						// row, so the table shows the values it had before this edit.
						em.getTransaction().rollback();
						
						((PzTable)getSession().getParameter("tabela")).updateSelectedEntity(arttrebStari, false);
						
					}
					PzMysqlExceptionHandler.handle(this, e1);
				} finally {
					em.close();
				}
			}
		}
		// Reached after a successful save or after a handled exception. The validation failures
		// above return before this point and keep the dialog open.
		dispose();
	}

	protected void onInsert() {
		// Priprema GUI za unos.
		btnPotvrdi.setActionCommand("insert");
		// Sets up the dialog for a new line: the confirm button gets the "insert" command that
		// actionPerformed branches on.
		jPanel1.setEnabled(true);
	}

	protected void onUpdate() {
		//kad stisnes bas update obavezno postavis dugme Potvrdi
		//da intoni "update"
		try {
			btnPotvrdi.setActionCommand("update");
			//pipaj se za artikal
			Artikalopstidokument arttr = (Artikalopstidokument)((PzTable)getSession().getParameter("tabela")).getSelectedEntity();

			// The code comes from the selected line and is then locked, so an edit keeps the
			// line's article and changes only quantity and price.
			tfSifraArtikla.setVal(arttr.getId().getSfrProizvod());
			tfSifraArtikla.setEnabled(false);
			
			dfKolicina.setVal(arttr.getKolicina());
			dfKolicina.setEnabled(true);
			dfCena.setVal( arttr.getCenaBezPoreza());
			
			// The old amount and quantity are kept for the "update" branch of actionPerformed,
			// which subtracts them from the document totals. For example, 4 × 12.5 stores 50 and
			// 4.
			prethodniIznosBezPDV = BDConverter.getIznos(arttr.getKolicina() * arttr.getCenaBezPoreza());
			prethodniIznosKolicine = arttr.getKolicina();
			
		} catch (Exception e) {
			PzMysqlExceptionHandler.handle(this, e);
		}
	}

	/**
	 * Fills the read-only info panel for one article in the document's unit. Values from the
	 * Stanje row fall back to zero when that row is missing, and the rest come from the
	 * Stanjeartikal passed in. An exception is only reported, and fields not yet set keep their
	 * old values.
	 */
	public void setStanje(Stanjeartikal stanjeArtikal){
		try {
			tfRG.setVal(stanjeArtikal.getOznRobGr());
			dfPakovanje.setVal(stanjeArtikal.getStandPak());
			Stanje s = PzEntityManager.find(Stanje.class, new StanjePK(stanjeArtikal.getId().getSfrProizvod(), trebovanje.getRadnajedinica()));
			// Available quantity is stock minus allocated, the value both quantity checks compare
			// against. For example, 10 in stock and 3 allocated show 7.
			dfRasKolicina.setVal(s != null ? (s.getKolicina()-s.getAlocKolicina()) : 0.0d); 
			dfZadnjaNC.setVal(s != null ? s.getZadNabCena() : 0.0d);
			dfProdajnaCena.setVal(s != null ? s.getProdCena() : 0.0d );
			dfProsecnaNC.setVal(s != null ? s.getProsNabCena() : Double.valueOf(0.0d));
			dfPlanskaCena.setVal(stanjeArtikal.getCenaPlanska());
			// The producer code is shown only when the producer entity is set; otherwise the field
			// is empty.
			tfProizvodjac.setVal( stanjeArtikal.getProizvodjac()!=null ? stanjeArtikal.getSfrProizvodjac() : "");
			tfJedMere.setVal(stanjeArtikal.getJedMere());
			
			// The info panel's border title is replaced with the chosen article's name.
			jPanel1.setBorder(BorderFactory.createTitledBorder("Promet za: " + stanjeArtikal.getNaziv()));
		} catch (Exception e) {
			PzMysqlExceptionHandler.handle(this, e);
		}
		
	}

	/**
	 * Postavlja izabrani artikal (stanje artikla) na ekran.
	 */
	public void setEntity(PzEntity entity, Component component) {
		// A null entity leaves the dialog unchanged.
		if (entity==null){
			return;
		}
		
		// Sets the same state as the constructor's edit branch: code, article, name, unit,
		// location and price, and finally the info panel.
		stanjeArtikal = (Stanjeartikal) entity;
		tfSifraArtikla.setVal(stanjeArtikal.getId().getSfrProizvod());
		try {
			art = PzEntityManager.find(Artikal.class, stanjeArtikal.getId().getSfrProizvod());
		} catch (Exception e) {
			PzMysqlExceptionHandler.handle(this, e);
		}
		
		naziv = stanjeArtikal.getNaziv();
		jm = stanjeArtikal.getJedMere();
		lokacija = stanjeArtikal.getStalaza() == null ? "00" : stanjeArtikal.getStalaza() + (stanjeArtikal.getNivo() == null ? "00" : stanjeArtikal.getNivo()) + (stanjeArtikal.getPaleta() == null ? "00" : stanjeArtikal.getPaleta());
		// The price rule is the same as in the constructor. A type "S" unit kept at "PRNC" with an
		// average purchase price of 3.25 shows 3.25, and with a null average price shows 0.0.
		if(
				(trebovanje.getRadnajedinica().getgTip().equals("S") && trebovanje.getRadnajedinica().getNacinVodjenja().equals("PLANSKA")) ||
				 trebovanje.getRadnajedinica().getgTip().equals("P")
			){
				dfCena.setVal( stanjeArtikal.getCenaPlanska());
			}else{
				if (stanjeArtikal.getProsNabCena()!=null)
					dfCena.setVal(stanjeArtikal.getProsNabCena().doubleValue());
				else dfCena.setVal(0.0);
			}
		dfKolicina.requestFocus();
		setStanje(stanjeArtikal);
	}

	/**
	 * Title and icon shown in the header when a new line is being added.
	 */
	protected void setHeaderOnInsert() {
		setHeaderTitle("Unos podataka");
		setHeaderIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/proizvodnja/resource/img/book_blue_new.png")));
	}

	/**
	 * Title and icon shown in the header when an existing line is being edited.
	 */
	protected void setHeaderOnUpdate() {
		setHeaderTitle("Izmena podataka");
		setHeaderIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/proizvodnja/resource/img/book_blue_edit.png")));
	}
	
	/**
	 * Returns an instance made through the Boolean constructor, which builds no components.
	 */
	public static Object getGUIBuilderInstance(){
		return new DodavanjeStavke(false);
	}
	
	/**
	 * Builds no components and reads no session values. In this file it is called only by
	 * getGUIBuilderInstance.
	 */
	public DodavanjeStavke(Boolean initGUI){
		
	}
	
	/**
	 * Builds the titled info panel once and returns the same panel afterwards. setStanje later
	 * replaces its border title with the article name.
	 */
	private PzPanel getJPanel1() {
		if(jPanel1 == null) {
			jPanel1 = new PzPanel();
			jPanel1.setOpaque(false);
			jPanel1.setVisible(true);
			jPanel1.setFocusable(false);
			jPanel1.setPreferredSize(new Dimension(359, 320));
			jPanel1.setBorder(BorderFactory.createTitledBorder("Promet"));
			jPanel1.add(getJPanelPromet());
		}
		return jPanel1;
	}
	
	/**
	 * Ten-row grid with values in column 1 and their labels in column 0 of the same row. From row
	 * 0 to 9 the values are: available quantity, selling price, average, planned and last purchase
	 * price, tax group, goods group, producer, unit and package.
	 */
	private JPanel getJPanelPromet() {
		if(jPanelPromet == null) {
			jPanelPromet = new JPanel();
			jPanelPromet.setOpaque(false);
			GridBagLayout jPanelPrometLayout = new GridBagLayout();
			jPanelPromet.setPreferredSize(new Dimension(359, 235));
			jPanelPrometLayout.rowWeights = new double[] {0.1, 0.1, 0.1, 0.1, 0.1, 0.1, 0.1, 0.1, 0.1, 0.1};
			jPanelPrometLayout.rowHeights = new int[] {7, 20, 20, 20, 20, 20, 20, 7, 7, 7};
			jPanelPrometLayout.columnWeights = new double[] {0.0, 0.0, 0.1};
			jPanelPrometLayout.columnWidths = new int[] {163, 100, 20};
			jPanelPromet.setLayout(jPanelPrometLayout);
			// The container and every value field in it are non-focusable, so tabbing never stops
			// in the info panel.
			jPanelPromet.setFocusable(false);
			jPanelPromet.add(getJLabel1(), new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
			jPanelPromet.add(getJLabel2(), new GridBagConstraints(0, 7, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
			jPanelPromet.add(getJLabel3(), new GridBagConstraints(0, 8, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
			jPanelPromet.add(getJLabel4(), new GridBagConstraints(0, 9, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
			jPanelPromet.add(getJLabel5(), new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
			jPanelPromet.add(getJLabel6(), new GridBagConstraints(0, 5, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
			jPanelPromet.add(getJLabel7(), new GridBagConstraints(0, 6, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
			jPanelPromet.add(getJLabel8(), new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
			jPanelPromet.add(getJLabel9(), new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
			jPanelPromet.add(getJLabel10(), new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
			jPanelPromet.add(getDfProdajnaCena(), new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
			jPanelPromet.add(getDfProsecnaNC(), new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
			jPanelPromet.add(getDfPlanskaCena(), new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
			jPanelPromet.add(getDfZadnjaNC(), new GridBagConstraints(1, 4, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
			jPanelPromet.add(getDfRasKolicina(), new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
			jPanelPromet.add(getDfPakovanje(), new GridBagConstraints(1, 9, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
			jPanelPromet.add(getTfTG(), new GridBagConstraints(1, 5, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
			jPanelPromet.add(getTfRG(), new GridBagConstraints(1, 6, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
			jPanelPromet.add(getTfProizvodjac(), new GridBagConstraints(1, 7, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
			jPanelPromet.add(getTfJedMere(), new GridBagConstraints(1, 8, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		}
		return jPanelPromet;
	}
	
	/**
	 * Each label getter creates its label on first call and returns the same one afterwards, and
	 * getJPanelPromet calls each getter once.
	 */
	private JLabel getJLabel1() {
		if(jLabel1 == null) {
			jLabel1 = new JLabel();
			jLabel1.setText("Raspoloživa količina");
		}
		return jLabel1;
	}
	
	private JLabel getJLabel2() {
		if(jLabel2 == null) {
			jLabel2 = new JLabel();
			jLabel2.setText("Proizvođač");
		}
		return jLabel2;
	}
	
	private JLabel getJLabel3() {
		if(jLabel3 == null) {
			jLabel3 = new JLabel();
			jLabel3.setText("Jedinica mere");
		}
		return jLabel3;
	}
	
	private JLabel getJLabel4() {
		if(jLabel4 == null) {
			jLabel4 = new JLabel();
			jLabel4.setText("Pakovanje");
		}
		return jLabel4;
	}
	
	private JLabel getJLabel5() {
		if(jLabel5 == null) {
			jLabel5 = new JLabel();
			jLabel5.setText("Prodajna cena");
		}
		return jLabel5;
	}
	
	private JLabel getJLabel6() {
		if(jLabel6 == null) {
			jLabel6 = new JLabel();
			jLabel6.setText("Tarifna grupa");
		}
		return jLabel6;
	}
	
	private JLabel getJLabel7() {
		if(jLabel7 == null) {
			jLabel7 = new JLabel();
			jLabel7.setText("Robna grupa");
		}
		return jLabel7;
	}
	
	private JLabel getJLabel8() {
		if(jLabel8 == null) {
			jLabel8 = new JLabel();
			jLabel8.setText("Prosečna nabavna cena");
		}
		return jLabel8;
	}
	
	private JLabel getJLabel9() {
		if(jLabel9 == null) {
			jLabel9 = new JLabel();
			jLabel9.setText("Planska cena");
		}
		return jLabel9;
	}
	
	private JLabel getJLabel10() {
		if(jLabel10 == null) {
			jLabel10 = new JLabel();
			jLabel10.setText("Zadnja nabavna cena");
		}
		return jLabel10;
	}
	
	/**
	 * Each value getter creates its field once, sized like the input fields and not focusable.
	 * setStanje fills the values.
	 */
	private PzDoubleField getDfProdajnaCena() {
		if(dfProdajnaCena == null) {
			dfProdajnaCena = new PzDoubleField();
			dfProdajnaCena.setFont(new java.awt.Font("Tahoma",java.awt.Font.PLAIN,14));
			dfProdajnaCena.setPreferredSize(new Dimension(60, 24));
			dfProdajnaCena.setSize(60, 24);
			dfProdajnaCena.setFocusable(false);
		}
		return dfProdajnaCena;
	}
	
	private PzDoubleField getDfProsecnaNC() {
		if(dfProsecnaNC == null) {
			dfProsecnaNC = new PzDoubleField();
			dfProsecnaNC.setFont(new java.awt.Font("Tahoma",java.awt.Font.PLAIN,14));
			dfProsecnaNC.setPreferredSize(new Dimension(60, 24));
			dfProsecnaNC.setSize(60, 24);
			dfProsecnaNC.setFocusable(false);
		}
		return dfProsecnaNC;
	}
	
	private PzDoubleField getDfPlanskaCena() {
		if(dfPlanskaCena == null) {
			dfPlanskaCena = new PzDoubleField();
			dfPlanskaCena.setFont(new java.awt.Font("Tahoma",java.awt.Font.PLAIN,14));
			dfPlanskaCena.setPreferredSize(new Dimension(60, 24));
			dfPlanskaCena.setSize(60, 24);
			dfPlanskaCena.setFocusable(false);
		}
		return dfPlanskaCena;
	}
	
	private PzDoubleField getDfZadnjaNC() {
		if(dfZadnjaNC == null) {
			dfZadnjaNC = new PzDoubleField();
			dfZadnjaNC.setFont(new java.awt.Font("Tahoma",java.awt.Font.PLAIN,14));
			dfZadnjaNC.setPreferredSize(new Dimension(60, 24));
			dfZadnjaNC.setSize(60, 24);
			dfZadnjaNC.setFocusable(false);
		}
		return dfZadnjaNC;
	}
	
	private PzDoubleField getDfRasKolicina() {
		if(dfRasKolicina == null) {
			dfRasKolicina = new PzDoubleField();
			dfRasKolicina.setFont(new java.awt.Font("Tahoma",java.awt.Font.PLAIN,14));
			dfRasKolicina.setPreferredSize(new Dimension(60, 24));
			dfRasKolicina.setSize(60, 24);
			dfRasKolicina.setFocusable(false);
			// Apart from dfKolicina, this is the only field given the quantity format. The price
			// fields here set no format of their own.
			dfRasKolicina.setDecimalFormat(PzFormatFactory.getKolicinaFormat());
		}
		return dfRasKolicina;
	}
	
	private PzDoubleField getDfPakovanje() {
		if(dfPakovanje == null) {
			dfPakovanje = new PzDoubleField();
			dfPakovanje.setFont(new java.awt.Font("Tahoma",java.awt.Font.PLAIN,14));
			dfPakovanje.setPreferredSize(new Dimension(60, 24));
			dfPakovanje.setSize(60, 24);
			dfPakovanje.setFocusable(false);
		}
		return dfPakovanje;
	}
	
	private PzTextField getTfTG() {
		if(tfTG == null) {
			tfTG = new PzTextField();
			tfTG.setFont(new java.awt.Font("Tahoma",java.awt.Font.PLAIN,14));
			tfTG.setPreferredSize(new Dimension(60, 24));
			tfTG.setSize(60, 24);
			tfTG.setFocusable(false);
		}
		return tfTG;
	}
	
	private PzTextField getTfRG() {
		if(tfRG == null) {
			tfRG = new PzTextField();
			tfRG.setFont(new java.awt.Font("Tahoma",java.awt.Font.PLAIN,14));
			tfRG.setPreferredSize(new Dimension(60, 24));
			tfRG.setSize(60, 24);
			tfRG.setFocusable(false);
		}
		return tfRG;
	}
	
	/**
	 * Holds the producer code written by setStanje, or an empty string when the record has no
	 * producer.
	 */
	private PzTextField getTfProizvodjac() {
		if(tfProizvodjac == null) {
			tfProizvodjac = new PzTextField();
			tfProizvodjac.setFont(new java.awt.Font("Tahoma",java.awt.Font.PLAIN,14));
			tfProizvodjac.setPreferredSize(new Dimension(60, 24));
			tfProizvodjac.setSize(60, 24);
			tfProizvodjac.setFocusable(false);
		}
		return tfProizvodjac;
	}
	
	private PzTextField getTfJedMere() {
		if(tfJedMere == null) {
			tfJedMere = new PzTextField();
			tfJedMere.setFont(new java.awt.Font("Tahoma",java.awt.Font.PLAIN,14));
			tfJedMere.setPreferredSize(new Dimension(60, 24));
			tfJedMere.setSize(60, 24);
			tfJedMere.setFocusable(false);
		}
		return tfJedMere;
	}
}

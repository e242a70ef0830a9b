/*
 * Dialog for adding an article line to the Opstidokument held in uvecanje, or for changing the
 * quantity and price of the selected line, with a side panel showing the article's stock and
 * prices for the document's work unit. The session parameters update, tabela and uvecanje are read
 * in onInsert or onUpdate, and the constructor needs them set by the time the superclass
 * constructor returns. Picking an article goes through setEntity, which loads the Artikal, caches
 * its tax rate, name, unit and location, and fills the side panel through setStanje. The confirm
 * button runs actionPerformed, which builds or changes the line, adjusts the document's net, gross
 * and tax totals, and saves the header and the row in one transaction before disposing the dialog.
 */
package rs.evvinor.analitike.gui.artikli.uvecanje_umanjenje.uvecanje;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.math.BigDecimal;

import javax.persistence.EntityManager;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;

import rs.evvinor.core.format.BDConverter;
import rs.evvinor.db.PzEntity;
import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.entity.Aodtaksa;
import rs.evvinor.db.entity.AodtaksaPK;
import rs.evvinor.db.entity.Artikal;
import rs.evvinor.db.entity.Artikalopstidokument;
import rs.evvinor.db.entity.ArtikalopstidokumentPK;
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
import rs.evvinor.swing.util.PzSwingUtility;

/**
 * Works in one of two modes chosen by the session flag update: insert starts from an empty article
 * code and creates a new row, while update edits the row selected in tabela and keeps its article
 * code locked.
 */
public class Dodavanje extends PzDialogInsert {
	
	private static final long serialVersionUID = -3362895422040638148L;

	private PzPanelHeader header;
	private PzButton btnPotvrdi;
	private PzDoubleField dfPrRabata;
	private PzDoubleField dfCena;
	private PzPanel mainPanel;
	private JLabel lblSifraArtikla;
	private PzTextField tfJedMere;
	private PzTextField tfProizvodjac;
	private PzTextField tfRG;
	private PzTextField tfTG;
	private PzDoubleField dfPakovanje;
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
	private PzDoubleField dfKolicina;
	private PzTextField tfSifraArtikla;
	private JLabel lblPrRabata;
	private JLabel lblCena;
	private JLabel lblKolicina;
	private PzPanel plGlavni;
	
	//Objekti koji su potrebni za rad
	private Opstidokument uvecanje;
	/**
	 * The line being written: a new object on every insert click, or the table's selected row in
	 * update mode.
	 */
	private Artikalopstidokument artuvecanje;
	/**
	 * The row as read when the dialog opened in update mode; it is put back into the table if the
	 * update transaction fails while still open.
	 */
	private Artikalopstidokument artuvecanjeStari;
	private ArtikalopstidokumentPK artuvecanjePK;
	private Aodtaksa artuvecanjetaksa;
	private AodtaksaPK artuvecanjetaksaPK;
	private JLabel jLabel3;
	private JLabel jLabel2;
	private JLabel jLabel1;
	private JPanel jPanelPromet;
	
	/**
	 * True in update mode; besides choosing the constructor branch, it stops setStanje from
	 * overwriting the price field.
	 */
	private boolean izmena;
	/**
	 * PDV rate in percent for the chosen article, for example 20, used to derive the net price
	 * from the gross one or the other way round.
	 */
	private double stopPDV;
	/**
	 * PDV tariff group label, shown in the side panel.
	 */
	private String tg;
	/**
	 * Position string stored on the line; built by the same rule in the constructor and in
	 * setEntity.
	 */
	private String lokacija;
	/**
	 * The line's net and gross amounts as they were before editing. They stay null on insert.
	 */
	private BigDecimal prethodniIznosBezPDV;
	private BigDecimal prethodniIznosSaPDV;

	/**
	 * Article name and unit of measure, copied onto the line when it is saved.
	 */
	String naziv;
	String jm;
	
	/**
	 * Stock article chosen through the code field or, in update mode, loaded in the constructor;
	 * art is the matching Artikal and is set to null when setEntity fails to load it.
	 */
	Stanjeartikal stanjeArtikal;
	Artikal art;

	
	//Tabela
	private PzTable tabela;	
	
	//Konstruktor
	public Dodavanje(PzDialog dialog) {
		// By the time this returns, tfSifraArtikla, tabela and uvecanje have to be set, because
		// the next lines dereference them.
		super(dialog);
		// The document's work unit is passed both to the code field and to the stock checker
		// attached to it.
		tfSifraArtikla.setParamToPass(uvecanje.getRadnajedinica());
		tfSifraArtikla.setEntityChecker(new PzStanjeartikalChecker(tfSifraArtikla, uvecanje.getRadnajedinica()));
		// In update mode onUpdate has already put the row's article code into tfSifraArtikla, so
		// the stock article and Artikal are loaded from that value here.
		if (izmena){
			artuvecanje = (Artikalopstidokument) tabela.getSelectedEntity();
			artuvecanjeStari = (Artikalopstidokument) tabela.getSelectedEntity();
			stanjeArtikal = null;
			try {
				stanjeArtikal = PzEntityManager.find(Stanjeartikal.class, new StanjeartikalPK(tfSifraArtikla.getVal(), uvecanje.getRadnajedinica()));
				art = PzEntityManager.find(Artikal.class, tfSifraArtikla.getVal());
			} catch (Exception e) {
				// If either lookup throws, the dialog is disposed; art stays null, so
				// shouldBeShown returns false for this update.
				PzMysqlExceptionHandler.handle(this, e);
				dispose();
				return;
			}
			// Caches the tax rate, name, tariff group and unit the same way setEntity does for a
			// newly picked article.
			stopPDV = art.getStopa("PDV");
			naziv = stanjeArtikal.getNaziv();
			tg = art.getTarifnaGrupa("PDV").getOznTarGr();
			jm = stanjeArtikal.getJedMere();
			// With no stalaza the location is just "00"; otherwise it is stalaza, then nivo, then
			// paleta, each missing part written as "00", so stalaza "A", nivo null and paleta "3"
			// give "A003".
			lokacija = (stanjeArtikal.getStalaza() == null) ? "00" : (stanjeArtikal.getStalaza() + (stanjeArtikal.getNivo()==null ? "00" : stanjeArtikal.getNivo()) + (stanjeArtikal.getPaleta() == null ? "00" : stanjeArtikal.getPaleta()));
			dfKolicina.setVal(artuvecanje.getKolicina());
			// Units of type E enter prices with tax and the others without, so the field shows
			// whichever stored price matches the unit.
			if (uvecanje.getRadnajedinica().getgTip().equals("E"))
				dfCena.setVal(artuvecanje.getCenaSaPorezom());
			else
				dfCena.setVal(artuvecanje.getCenaBezPoreza());
			// setStanje sees izmena as true here, so it fills the side panel without replacing the
			// price loaded just above.
			setStanje(stanjeArtikal);
			dfKolicina.requestFocus();
			dfCena.setEnabled(true);
		} else	{
			tfSifraArtikla.requestFocus();
		} 
	}
	

	/**
	 * Builds the header on top and, below it, the input column (article code, quantity, price and
	 * the hidden rabat) with the Promet panel to its right and the confirm button under both; any
	 * exception goes to PzMysqlExceptionHandler.
	 */
	protected void initGUI() {
		try {
			mainPanel = new PzPanel();
			mainPanel.setPaintGradient(true);
			GridBagLayout mainPanelLayout = new GridBagLayout();
			getContentPane().add(mainPanel, BorderLayout.CENTER);
			mainPanelLayout.rowWeights = new double[] {0.0, 0.1, 0.1, 0.1};
			mainPanelLayout.rowHeights = new int[] {89, 7, 7, 7};
			mainPanelLayout.columnWeights = new double[] {0.1, 0.1, 0.1, 0.1};
			mainPanelLayout.columnWidths = new int[] {7, 7, 7, 7};
			mainPanel.setLayout(mainPanelLayout);
			{
				plGlavni = new PzPanel();
				mainPanel.add(plGlavni, new GridBagConstraints(0, 1, 4, 3, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
				GridBagLayout plGlavniLayout = new GridBagLayout();
				plGlavni.setPreferredSize(new java.awt.Dimension(575, 368));
				plGlavniLayout.rowWeights = new double[] {0.0, 0.0, 0.0, 0.0, 0.1};
				plGlavniLayout.rowHeights = new int[] {31, 31, 30, 31, 7};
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
					lblPrRabata.setVisible(false);
				}
				{
					tfSifraArtikla = new PzTextField();
					plGlavni.add(tfSifraArtikla, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 0, 15), 0, 0));
					tfSifraArtikla.setFont(new java.awt.Font("Tahoma",java.awt.Font.PLAIN,14));
					tfSifraArtikla.setPreferredSize(new java.awt.Dimension(60, 24));
					// Ties the code field to Stanjeartikal, with PzArtikliBrowser as the way to
					// pick a value.
					tfSifraArtikla.setFKField(Stanjeartikal.class, PzArtikliBrowser.class, true, null);
					tfSifraArtikla.setSize(60, 24);
					// Rejects the code when a V unit lacks the price its stock method needs
					// (average purchase price for PRNC, sale price for PRODAJNA) or when the
					// article is already on the document. A missing Stanje row skips the two price
					// checks, and an exception is reported but still lets focus move on.
					tfSifraArtikla.setCustomInputVerifier(new InputVerifier() {
						@Override
						public boolean verify(JComponent input) {
							try {
								Stanje s = PzEntityManager.find(Stanje.class, new StanjePK(tfSifraArtikla.getVal(), uvecanje.getRadnajedinica()));
								if (s!= null){
									if (s.getProsNabCena().doubleValue()==0 && uvecanje.getRadnajedinica().getgTip().equals("V") && uvecanje.getRadnajedinica().getNacinVodjenja().equals("PRNC")){
										JOptionPane.showMessageDialog(null, "Artikal nema formiranu prosečnu nabavnu cenu. RAD NEMOGUĆ!" , "Informacija", JOptionPane.INFORMATION_MESSAGE);
										return false;
									}
									if (s.getProdCena()==0 && uvecanje.getRadnajedinica().getgTip().equals("V") && uvecanje.getRadnajedinica().getNacinVodjenja().equals("PRODAJNA")){
										JOptionPane.showMessageDialog(null, "Artikal nema formiranu prodajnu cenu. RAD NEMOGUĆ!" , "Informacija", JOptionPane.INFORMATION_MESSAGE);
										return false;
									}
								}
								if (uvecanje.artikalExists(tfSifraArtikla.getVal())){
									PzSwingUtility.showErrorMessage(SwingUtilities.getRoot(input), "Artikal već postoji na uvećanju!");
									return false;
								} else return true;
							} catch (Exception e) {
								PzMysqlExceptionHandler.handle(SwingUtilities.getRoot(input), e);
								return true;
							}
						}
					});
				}
				{
					dfKolicina = new PzDoubleField();
					plGlavni.add(dfKolicina, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 0, 15), 0, 0));
					dfKolicina.setFont(new java.awt.Font("Tahoma",java.awt.Font.PLAIN,14));
					dfKolicina.setPreferredSize(new java.awt.Dimension(60, 24));
					dfKolicina.setSize(60, 24);
					// Keeps focus on the quantity while it is zero or negative; an exception while
					// reading it is reported and lets focus leave.
					dfKolicina.setInputVerifier(new InputVerifier() {
						@Override
						public boolean verify(JComponent input) {
							try {
								if (dfKolicina.getVal()<= 0){
									JOptionPane.showMessageDialog(null, "Količina ne može biti 0!", "Informacija", JOptionPane.INFORMATION_MESSAGE);
									return false;
								}else
									return true;
							} catch (Exception e) {
								PzMysqlExceptionHandler.handle(SwingUtilities.getRoot(input), e);
								return true;
							}
						}
					});
				}
				{
					dfCena = new PzDoubleField();
					plGlavni.add(dfCena, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 0, 15), 0, 0));
					dfCena.setFont(new java.awt.Font("Tahoma",java.awt.Font.PLAIN,14));
					dfCena.setPreferredSize(new java.awt.Dimension(60, 24));
					dfCena.setSize(60, 24);
					// Same rule for the price: 0 or any negative value keeps focus in the field.
					dfCena.setInputVerifier(new InputVerifier() {
						@Override
						public boolean verify(JComponent input) {
							if (dfCena.getVal()<= 0){
								JOptionPane.showMessageDialog(null, "Cena ne može biti 0!", "Informacija", JOptionPane.INFORMATION_MESSAGE);
								return false;
							} else return true;
						}
					});
				}
				{
					// The rabat input is built but hidden along with its label; insert always
					// stores 0 as procRabata.
					dfPrRabata = new PzDoubleField();
					plGlavni.add(dfPrRabata, new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 0, 15), 0, 0));
					dfPrRabata.setFont(new java.awt.Font("Tahoma",java.awt.Font.PLAIN,14));
					dfPrRabata.setPreferredSize(new java.awt.Dimension(60, 24));
					dfPrRabata.setSize(60, 24);
					dfPrRabata.setVisible(false);
				}
				{
					btnPotvrdi = new PzButton();
					plGlavni.add(btnPotvrdi, new GridBagConstraints(0, 4, 3, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
					{
						// The Promet panel takes column 2 across the four input rows, beside the
						// labels and inputs.
						plGlavni.add(getJPanelPromet(), new GridBagConstraints(2, 0, 1, 4, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 5), 0, 0));
					}
					btnPotvrdi.setText("Potvrdi");
					btnPotvrdi.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/analitike/resource/img/check.png")));
					// The dialog is its own listener; the action command set in onInsert or
					// onUpdate picks the branch in actionPerformed.
					btnPotvrdi.addActionListener(this);
				}
			}
			{
				header = new PzPanelHeader();
				mainPanel.add(header, new GridBagConstraints(0, 0, 4, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
				header.setIcon(getHeaderIcon());
				header.setTitle(getHeaderTitle());
				header.setOpaque(false);
			}
			tfSifraArtikla.requestFocus();
			pack();
			// The fixed size is set after pack, so it replaces the packed size.
			this.setSize(575, 479);
			this.setResizable(false);
		} catch (Exception e) {
			PzMysqlExceptionHandler.handle(this, e);
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		EntityManager em = PzEntityManager.getEm();
		String actionCommand = ((PzButton)e.getSource()).getActionCommand();
		if (actionCommand.equals("insert")){
			// Totals before the change, so that a failure before the commit can restore them
			// through vratiIznose.
			BigDecimal stariIznosBezPoreza = uvecanje.getIznosBezPoreza();
			BigDecimal stariIznosSaPorezom = uvecanje.getIznosSaPorezom();
			// Set only once the commit returns, so the catch can tell a failure before saving from
			// one in commitInsert.
			boolean sacuvano = false;
			try {
				// Checked again here because the field verifiers run only when focus leaves their
				// fields, and the button can be used without that happening.
				if (dfKolicina.getVal()<= 0){
					PzSwingUtility.showErrorMessage(SwingUtilities.getRoot(this), "Količina mora biti veća od 0.");
					dfKolicina.requestFocus();
					return;
				}
				if (dfCena.getVal()<= 0){
					PzSwingUtility.showErrorMessage(SwingUtilities.getRoot(this), "Cena ne može biti manja od 0.");
					dfCena.requestFocus();
					return;
				}
				// Both prices start at 0.00 and are read from Stanje when the unit already holds
				// the article; otherwise the entered price, converted, becomes the average
				// purchase price in V units kept by PRNC and the sale price in all others.
				BigDecimal prodajnaCena = new BigDecimal("0.00");
				BigDecimal prnCena = new BigDecimal("0.00");
				Stanje s = PzEntityManager.find(Stanje.class, new StanjePK(tfSifraArtikla.getVal(), uvecanje.getRadnajedinica()));
				if (s!=null){
					prodajnaCena = BDConverter.getProdCena(s.getProdCena());
					prnCena = s.getProsNabCena();
				} else {
					if (uvecanje.getRadnajedinica().getgTip().equals("V") && uvecanje.getRadnajedinica().getNacinVodjenja().equals("PRNC")){
							prnCena = BDConverter.getPrnc(dfCena.getVal());
					}else{
						prodajnaCena = BDConverter.getPrnc(dfCena.getVal());
					}
				}
				// A new line object is built on every click and bound to the art loaded in
				// setEntity and to the document.
				artuvecanje = new Artikalopstidokument();
				artuvecanje.init(art, uvecanje);
				artuvecanje.setKolicina(dfKolicina.getVal());
				artuvecanje.setNaziv(naziv);
				// In an E unit the typed price includes tax: with stopPDV 20 a price of 120 gives
				// 120*100/120 = 100 net. Elsewhere the typed price is net, so 100 gives
				// 100*(1+20/100) = 120 gross.
				if (uvecanje.getRadnajedinica().getgTip().equals("E")){
					artuvecanje.setCenaSaPorezom(dfCena.getVal());
					artuvecanje.setCenaBezPoreza(dfCena.getVal()*100/(100+stopPDV));
					artuvecanje.setProdCena(prodajnaCena);
				} else {
					artuvecanje.setCenaBezPoreza(dfCena.getVal());
					artuvecanje.setCenaSaPorezom(dfCena.getVal()*(1+stopPDV/100));
					artuvecanje.setProdCena(prodajnaCena);
				}
				artuvecanje.setProcRabata(0);
				artuvecanje.setJm(jm);
				artuvecanje.setLokacija(lokacija);
				artuvecanje.setProsNabCena(prnCena);
				artuvecanje.setOpstidokument(uvecanje);
				// Each total grows by quantity times unit price passed through
				// BDConverter.getIznos, so 3 pieces at 100 net add 300; the tax total is then
				// gross minus net.
				uvecanje.setIznosBezPoreza(uvecanje.getIznosBezPoreza().add(BDConverter.getIznos(artuvecanje.getKolicina() * artuvecanje.getCenaBezPoreza())));
				uvecanje.setIznosSaPorezom(uvecanje.getIznosSaPorezom().add(BDConverter.getIznos(artuvecanje.getKolicina() * artuvecanje.getCenaSaPorezom())));
				uvecanje.setPdvIznos(uvecanje.getIznosSaPorezom().subtract(uvecanje.getIznosBezPoreza()));
				// The merged header and the row handed to tabela.insert use the same em inside
				// this transaction.
				em.getTransaction().begin();
				em.merge(uvecanje);
				tabela.insert(artuvecanje, em);
				em.getTransaction().commit();
				sacuvano = true;
				// commitInsert runs after the commit; if it throws, sacuvano is already true, so
				// the saved totals are kept.
				tabela.commitInsert();
			} catch (Exception e1) {
				// Totals are restored only when the commit did not complete.
				if (!sacuvano) vratiIznose(stariIznosBezPoreza, stariIznosSaPorezom);
				// An open transaction is rolled back, and the unsaved row is taken back out of the
				// table, also when the failed commit already ended the transaction.
				if (em.getTransaction().isActive()){
					em.getTransaction().rollback();
					tabela.removeSelectedEntity(false, false);
				} else if (!sacuvano && tabela.getSelectedEntity() == artuvecanje) {
					tabela.removeSelectedEntity(false, false);
				}
				PzMysqlExceptionHandler.handle(this, e1);
			}
		}else
			if (actionCommand.equals("update")){
				BigDecimal stariIznosBezPoreza = uvecanje.getIznosBezPoreza();
				BigDecimal stariIznosSaPorezom = uvecanje.getIznosSaPorezom();
				boolean sacuvano = false;
				try {
					if (dfKolicina.getVal()<= 0){
						PzSwingUtility.showErrorMessage(SwingUtilities.getRoot(this), "Količina mora biti veća od 0.");
						dfKolicina.requestFocus();
						return;
					}
					if (dfCena.getVal()<= 0){
						PzSwingUtility.showErrorMessage(SwingUtilities.getRoot(this), "Cena ne može biti manja od 0.");
						dfCena.requestFocus();
						return;
					}
					BigDecimal prodajnaCena = new BigDecimal("0.00");
					BigDecimal prnCena = new BigDecimal("0.00");
					Stanje s = PzEntityManager.find(Stanje.class, new StanjePK(tfSifraArtikla.getVal(), uvecanje.getRadnajedinica()));
					if (s!=null){
						prodajnaCena = BDConverter.getProdCena(s.getProdCena());
						prnCena = s.getProsNabCena();
					} else {
						if (uvecanje.getRadnajedinica().getgTip().equals("V") && uvecanje.getRadnajedinica().getNacinVodjenja().equals("PRNC")){
								prnCena = BDConverter.getPrnc(dfCena.getVal());
						}else{
							prodajnaCena = BDConverter.getPrnc(dfCena.getVal());
						}
					}
					// The row object is edited in place; the code field is disabled in update
					// mode, so the article stays the same.
					artuvecanje.setKolicina(dfKolicina.getVal());
					artuvecanje.setNaziv(naziv);
					if(uvecanje.getRadnajedinica().getgTip().equals("E")){
						artuvecanje.setCenaSaPorezom(dfCena.getVal());
						artuvecanje.setCenaBezPoreza(dfCena.getVal()*100/(100+stopPDV));
					} else {
						artuvecanje.setCenaBezPoreza(dfCena.getVal());
						artuvecanje.setCenaSaPorezom(dfCena.getVal()*(1+stopPDV/100));
					}
					artuvecanje.setJm(jm);
					artuvecanje.setLokacija(lokacija);
					artuvecanje.setProdCena(prodajnaCena);
					artuvecanje.setProsNabCena(prnCena);
					// The line's old amounts from onUpdate are replaced by its new ones: a total
					// of 1000 holding an old line of 2×100 becomes 1000 − 200 + 3×100 = 1100 when
					// the quantity changes to 3.
					uvecanje.setIznosBezPoreza(uvecanje.getIznosBezPoreza().subtract(prethodniIznosBezPDV).add(BDConverter.getIznos(artuvecanje.getKolicina() * artuvecanje.getCenaBezPoreza())));
					uvecanje.setIznosSaPorezom(uvecanje.getIznosSaPorezom().subtract(prethodniIznosSaPDV).add(BDConverter.getIznos(artuvecanje.getKolicina() * artuvecanje.getCenaSaPorezom())));
					uvecanje.setPdvIznos(uvecanje.getIznosSaPorezom().subtract(uvecanje.getIznosBezPoreza()));
					em.getTransaction().begin();
					em.merge(uvecanje);
					tabela.updateSelectedEntity(artuvecanje,em);
					em.getTransaction().commit();
					sacuvano = true;
					tabela.commitUpdate();
				} catch (Exception e1) {
					// As with insert, totals are restored only if the commit did not complete, and
					// the row reverts to artuvecanjeStari only while the transaction is still
					// open.
					if (!sacuvano) vratiIznose(stariIznosBezPoreza, stariIznosSaPorezom);
					if (em.getTransaction().isActive()){
						em.getTransaction().rollback();
						tabela.updateSelectedEntity(artuvecanjeStari, false);
					}
					PzMysqlExceptionHandler.handle(this, e1);
				}
			}
		// Reached after a save or after a handled failure, but not after a failed quantity or
		// price check.
		this.dispose();
	}
	
	
	/**
	 * Puts back the net and gross totals captured before a save and recomputes the tax total as
	 * their difference, for example 1200 − 1000 = 200.
	 */
	private void vratiIznose(BigDecimal iznosBezPoreza, BigDecimal iznosSaPorezom) {
		uvecanje.setIznosBezPoreza(iznosBezPoreza);
		uvecanje.setIznosSaPorezom(iznosSaPorezom);
		uvecanje.setPdvIznos(iznosSaPorezom.subtract(iznosBezPoreza));
	}

	/**
	 * Reads the session parameters; update is unboxed into a boolean, so it must be present, and
	 * the button is set to take the insert branch.
	 */
	protected void onInsert() {
		izmena = (Boolean) getSession().getParameter("update");
		tabela = (PzTable) getSession().getParameter("tabela");
		uvecanje = (Opstidokument) getSession().getParameter("uvecanje");
		btnPotvrdi.setActionCommand("insert");
	}

	/**
	 * Loads the selected row into the inputs, locks the article code, and stores the row's net and
	 * gross amounts as quantity times unit price, so actionPerformed can take them out of the
	 * document totals.
	 */
	protected void onUpdate() {
		try {
			btnPotvrdi.setActionCommand("update");
			izmena = (Boolean) getSession().getParameter("update");
			tabela = (PzTable) getSession().getParameter("tabela");
			uvecanje = (Opstidokument) getSession().getParameter("uvecanje");

			Artikalopstidokument artotpis =  (Artikalopstidokument) tabela.getSelectedEntity();
			tfSifraArtikla.setVal(artotpis.getId().getSfrProizvod());
			tfSifraArtikla.setEnabled(false);
			dfKolicina.setVal(artotpis.getKolicina());
			dfKolicina.setEnabled(true);

			// The price shown follows the same E rule as the constructor: the gross price for E
			// units, the net price for all others.
			if (artotpis.getOpstidokument().getRadnajedinica().getgTip().equals("E"))
				dfCena.setVal(artotpis.getCenaSaPorezom());
			else
				dfCena.setVal(artotpis.getCenaBezPoreza());
			dfCena.setEnabled(true);
			tfSifraArtikla.setEnabled(false);
			this.prethodniIznosBezPDV = BDConverter.getIznos(artotpis.getKolicina() * artotpis.getCenaBezPoreza());
			this.prethodniIznosSaPDV = BDConverter.getIznos(artotpis.getKolicina() * artotpis.getCenaSaPorezom());
		} catch (Exception e) {
			PzMysqlExceptionHandler.handle(this, e);
		}
	}
	
	/**
	 * Fills the read-only Promet panel from the stock article and from its Stanje row in the
	 * document's unit; without a Stanje row, the available quantity and the last, sale and average
	 * prices show 0.
	 */
	public void setStanje(Stanjeartikal stanjeArtikal){
		try {
			tfRG.setVal(stanjeArtikal.getOznRobGr());
			tfTG.setVal(tg);
			dfPakovanje.setVal(stanjeArtikal.getStandPak());
			Stanje s = PzEntityManager.find(Stanje.class, new StanjePK(stanjeArtikal.getId().getSfrProizvod(), uvecanje.getRadnajedinica()));
			// Available quantity is stock minus allocated quantity, for example 50 − 12 = 38.
			dfRasKolicina.setVal((s != null ? (s.getKolicina()-s.getAlocKolicina()):0)); 
			dfZadnjaNC.setVal((s != null ? s.getZadNabCena() : 0)); 
			dfProdajnaCena.setVal((s != null ? s.getProdCena() : 0)); 
			dfProsecnaNC.setVal((s != null ? s.getProsNabCena() : Double.valueOf(0.0)));
			dfPlanskaCena.setVal(stanjeArtikal.getCenaPlanska());
			// The manufacturer code is shown only when a manufacturer is set; otherwise the field
			// is emptied.
			tfProizvodjac.setVal((stanjeArtikal.getProizvodjac() != null ? stanjeArtikal.getSfrProizvodjac() : ""));
			tfJedMere.setVal(stanjeArtikal.getJedMere());
			// Only on insert is the price preset: average purchase price in V units kept by PRNC,
			// sale price otherwise, and 0 when the unit has no Stanje row.
			if(!izmena){
				if (s != null) {
					if (uvecanje.getRadnajedinica().getgTip().equals("V") && uvecanje.getRadnajedinica().getNacinVodjenja().equals("PRNC")) {
						dfCena.setVal(s.getProsNabCena());
					} else {
						dfCena.setVal(s.getProdCena());
					}
				} else {
					dfCena.setVal(0.0);
				}
			}
			// The price field is enabled in both modes once the panel is filled.
			dfCena.setEnabled(true);
		} catch (Exception e) {
			PzMysqlExceptionHandler.handle(this, e);
		}
	}

	/**
	 * Takes the Stanjeartikal picked for the code field, ignores null, loads its Artikal and
	 * caches the values a new line needs before filling the side panel.
	 */
	public void setEntity(PzEntity entity, Component component) {
		if (entity == null) return;
		stanjeArtikal = (Stanjeartikal) entity;
		tfSifraArtikla.setVal(stanjeArtikal.getId().getSfrProizvod());
		try {
			art = PzEntityManager.find(Artikal.class, stanjeArtikal.getId().getSfrProizvod());
		} catch (Exception e) {
			PzMysqlExceptionHandler.handle(this, e);
			// A previously picked article must not stand in for this one.
			art = null;
			return;
		}
		// Same caching as in the constructor's update branch, including the location rule.
		stopPDV = art.getStopa("PDV");
		naziv = stanjeArtikal.getNaziv();
		tg = art.getTarifnaGrupa("PDV").getOznTarGr();
		jm = stanjeArtikal.getJedMere();
		lokacija = (stanjeArtikal.getStalaza() == null) ? "00" : (stanjeArtikal.getStalaza() + (stanjeArtikal.getNivo()==null ? "00" : stanjeArtikal.getNivo()) + (stanjeArtikal.getPaleta() == null ? "00" : stanjeArtikal.getPaleta()));
		// Focus moves to the quantity before setStanje presets the price on insert.
		dfKolicina.requestFocus();
		setStanje(stanjeArtikal);
	}

	/**
	 * Header text and icon for insert mode; update mode below uses the same icon with a different
	 * title.
	 */
	protected void setHeaderOnInsert() {
		setHeaderTitle("Unos podataka");
		setHeaderIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/analitike/resource/img/book_blue_add.png")));
	}

	protected void setHeaderOnUpdate() {
		setHeaderTitle("Izmena podataka");
		setHeaderIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/analitike/resource/img/book_blue_add.png")));
	}
	
	/**
	 * Builds an instance through the empty constructor below, so none of the session or lookup
	 * work in the dialog constructor runs.
	 */
	public static Object getGUIBuilderInstance() {
		return new Dodavanje(false);
	}

	@Override
	public boolean shouldBeShown() {
		// A line whose article could not be read in the constructor is not opened for editing.
		return !izmena || art != null;
	}
	
	/**
	 * Constructor with an empty body; its argument is not read.
	 */
	public Dodavanje(Boolean initGUI){}
	/**
	 * Builds the Promet panel once and returns the same instance afterwards; each label shares its
	 * grid row with the value it names, for example row 0 holds the available quantity and row 9
	 * the packaging.
	 */
	private JPanel getJPanelPromet() {
		if(jPanelPromet == null) {
			
			jPanelPromet = new JPanel();

			jPanelPromet.setBorder(BorderFactory.createTitledBorder(null,"Promet",TitledBorder.LEADING,TitledBorder.DEFAULT_POSITION,new Font("Segoe UI",Font.BOLD,12),new Color(0,0,165)));
			{
				jPanelPromet.setOpaque(false);
			}
			GridBagLayout jPanelPrometLayout = new GridBagLayout();
			jPanelPromet.setPreferredSize(new java.awt.Dimension(359, 297));
			jPanelPrometLayout.rowWeights = new double[] {0.1, 0.1, 0.1, 0.1, 0.1, 0.1, 0.1, 0.1, 0.1, 0.1};
			jPanelPrometLayout.rowHeights = new int[] {7, 20, 20, 20, 20, 20, 20, 7, 7, 7};
			jPanelPrometLayout.columnWeights = new double[] {0.0, 0.0, 0.1};
			jPanelPrometLayout.columnWidths = new int[] {163, 100, 20};
			jPanelPromet.setLayout(jPanelPrometLayout);
			// Neither the panel nor its value fields take focus, so tabbing passes over the side
			// panel.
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
	 * Label built on first call and reused afterwards; the other label getters below follow the
	 * same pattern.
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
	 * Read-only value field that cannot take focus, built once; setStanje writes its value, and
	 * the numeric getters below are built the same way.
	 */
	private PzDoubleField getDfProdajnaCena() {
		if(dfProdajnaCena == null) {
			dfProdajnaCena = new PzDoubleField();
			dfProdajnaCena.setFont(new java.awt.Font("Tahoma",java.awt.Font.PLAIN,14));
			dfProdajnaCena.setPreferredSize(new java.awt.Dimension(60, 24));
			dfProdajnaCena.setSize(60, 24);
			dfProdajnaCena.setFocusable(false);
			dfProdajnaCena.setEditable(false);
		}
		return dfProdajnaCena;
	}
	
	private PzDoubleField getDfProsecnaNC() {
		if(dfProsecnaNC == null) {
			dfProsecnaNC = new PzDoubleField();
			dfProsecnaNC.setFont(new java.awt.Font("Tahoma",java.awt.Font.PLAIN,14));
			dfProsecnaNC.setPreferredSize(new java.awt.Dimension(60, 24));
			dfProsecnaNC.setSize(60, 24);
			dfProsecnaNC.setFocusable(false);
			dfProsecnaNC.setEditable(false);
		}
		return dfProsecnaNC;
	}
	
	private PzDoubleField getDfPlanskaCena() {
		if(dfPlanskaCena == null) {
			dfPlanskaCena = new PzDoubleField();
			dfPlanskaCena.setFont(new java.awt.Font("Tahoma",java.awt.Font.PLAIN,14));
			dfPlanskaCena.setPreferredSize(new java.awt.Dimension(60, 24));
			dfPlanskaCena.setSize(60, 24);
			dfPlanskaCena.setFocusable(false);
			dfPlanskaCena.setEditable(false);
		}
		return dfPlanskaCena;
	}
	
	private PzDoubleField getDfZadnjaNC() {
		if(dfZadnjaNC == null) {
			dfZadnjaNC = new PzDoubleField();
			dfZadnjaNC.setFont(new java.awt.Font("Tahoma",java.awt.Font.PLAIN,14));
			dfZadnjaNC.setPreferredSize(new java.awt.Dimension(60, 24));
			dfZadnjaNC.setSize(60, 24);
			dfZadnjaNC.setFocusable(false);
			dfZadnjaNC.setEditable(false);
		}
		return dfZadnjaNC;
	}
	
	/**
	 * Shows the stock quantity minus the allocated quantity, or 0 when the unit has no Stanje row.
	 */
	private PzDoubleField getDfRasKolicina() {
		if(dfRasKolicina == null) {
			dfRasKolicina = new PzDoubleField();
			dfRasKolicina.setFont(new java.awt.Font("Tahoma",java.awt.Font.PLAIN,14));
			dfRasKolicina.setPreferredSize(new java.awt.Dimension(60, 24));
			dfRasKolicina.setSize(60, 24);
			dfRasKolicina.setFocusable(false);
			dfRasKolicina.setEditable(false);
		}
		return dfRasKolicina;
	}
	
	private PzDoubleField getDfPakovanje() {
		if(dfPakovanje == null) {
			dfPakovanje = new PzDoubleField();
			dfPakovanje.setFont(new java.awt.Font("Tahoma",java.awt.Font.PLAIN,14));
			dfPakovanje.setPreferredSize(new java.awt.Dimension(60, 24));
			dfPakovanje.setSize(60, 24);
			dfPakovanje.setFocusable(false);
			dfPakovanje.setEditable(false);
		}
		return dfPakovanje;
	}
	
	/**
	 * Text field because the tariff group is a String label taken from the article's PDV tariff
	 * group.
	 */
	private PzTextField getTfTG() {
		if(tfTG == null) {
			tfTG = new PzTextField();
			tfTG.setFont(new java.awt.Font("Tahoma",java.awt.Font.PLAIN,14));
			tfTG.setPreferredSize(new java.awt.Dimension(60, 24));
			tfTG.setSize(60, 24);
			tfTG.setFocusable(false);
			tfTG.setEditable(false);
		}
		return tfTG;
	}
	
	/**
	 * Shows the stock article's goods group code.
	 */
	private PzTextField getTfRG() {
		if(tfRG == null) {
			tfRG = new PzTextField();
			tfRG.setFont(new java.awt.Font("Tahoma",java.awt.Font.PLAIN,14));
			tfRG.setPreferredSize(new java.awt.Dimension(60, 24));
			tfRG.setSize(60, 24);
			tfRG.setFocusable(false);
			tfRG.setEditable(false);
		}
		return tfRG;
	}
	
	/**
	 * Shows the manufacturer code, or stays empty when no manufacturer is set.
	 */
	private PzTextField getTfProizvodjac() {
		if(tfProizvodjac == null) {
			tfProizvodjac = new PzTextField();
			tfProizvodjac.setFont(new java.awt.Font("Tahoma",java.awt.Font.PLAIN,14));
			tfProizvodjac.setPreferredSize(new java.awt.Dimension(60, 24));
			tfProizvodjac.setSize(60, 24);
			tfProizvodjac.setFocusable(false);
			tfProizvodjac.setEditable(false);
		}
		return tfProizvodjac;
	}
	
	/**
	 * Shows the stock article's unit of measure, the same value copied onto the line as jm.
	 */
	private PzTextField getTfJedMere() {
		if(tfJedMere == null) {
			tfJedMere = new PzTextField();
			tfJedMere.setFont(new java.awt.Font("Tahoma",java.awt.Font.PLAIN,14));
			tfJedMere.setPreferredSize(new java.awt.Dimension(60, 24));
			tfJedMere.setSize(60, 24);
			tfJedMere.setFocusable(false);
			tfJedMere.setEditable(false);
		}
		return tfJedMere;
	}
	
}

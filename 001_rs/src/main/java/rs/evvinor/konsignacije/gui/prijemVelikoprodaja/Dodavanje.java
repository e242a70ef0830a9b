/*
 * A dialog that adds one article line to a consignment or edits an existing line, and keeps the
 * consignment's net, gross and VAT totals in step with that line. Picking an article fills the
 * shared fields art, stopPDV, naziv, tg, jm and lokacija and shows stock figures read from Stanje
 * in a read-only panel. On confirm, actionPerformed checks quantity and price, derives the taxed
 * price from the VAT percentage, adjusts the consignment totals, then merges the consignment and
 * writes the line inside one transaction. If that fails, the in-memory totals and line values are
 * set back. In edit mode onUpdate loads the line and records its previous amounts, which the
 * update subtracts before adding the new ones.
 */
package rs.evvinor.konsignacije.gui.prijemVelikoprodaja;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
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
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import rs.evvinor.db.PzEntity;
import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.entity.Akonstaksa;
import rs.evvinor.db.entity.AkonstaksaPK;
import rs.evvinor.db.entity.Artikal;
import rs.evvinor.db.entity.Artikalkonsignacija;
import rs.evvinor.db.entity.ArtikalkonsignacijaPK;
import rs.evvinor.db.entity.Konsignacija;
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
import rs.evvinor.util.PzMathUtility;

/**
 * The action command set on the confirm button ("insert" or "update") decides which branch of
 * actionPerformed runs, so onInsert or onUpdate must have run before the button is pressed.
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
	/**
	 * The consignment passed in as data; its radnajedinica selects which stock rows are read for
	 * the chosen article.
	 */
	private Konsignacija konsignacija;

	private Artikalkonsignacija artkons;
	/**
	 * Second reference to the selected line, used only to reset the table row when an update
	 * fails.
	 */
	private Artikalkonsignacija artkonsStari;
	private ArtikalkonsignacijaPK artkonsPK;
	private Akonstaksa artkonstaksa;
	private AkonstaksaPK artkonstaksaPK;
	private JLabel jLabel3;
	private JLabel jLabel2;
	private JLabel jLabel1;
	private JPanel jPanelPromet;
	private PzPanel jPanel1;
		
	private boolean izmena;
	/**
	 * VAT rate as a percentage, so 20 means 20 percent; it is divided by 100 when the taxed price
	 * is derived.
	 */
	private double stopPDV;
	private String tg;
	/**
	 * Storage location written onto the line, built from shelf, level and pallet values in
	 * two-character pieces.
	 */
	private String lokacija;
	/**
	 * Rounded quantity times net price of the line before editing, filled by onUpdate; the update
	 * branch subtracts it from the consignment total before adding the new amount.
	 */
	private BigDecimal prethodniIznosBezPDV;
	private BigDecimal prethodniIznosSaPDV;
	
	
	String naziv;
	String jm;
	Stanjeartikal stanjeArtikal;
	Artikal art;
	
	/**
	 * Opens the dialog on the Swing event thread with an empty frame as owner, which shows the
	 * bare layout without any consignment.
	 */
	public static void main(String[] args) {
		SwingUtilities.invokeLater(new Runnable() {
			
			@Override
			public void run() {
				JFrame frame = new JFrame();
				Dodavanje inst = new Dodavanje(frame);
				inst.setVisible(true);
			}
		});
	}
	
	/**
	 * Builds only the widgets; konsignacija stays null here, so any path that reads it would fail
	 * if used from this constructor.
	 */
	public Dodavanje(JFrame frame) {
		super(frame);	
		
		initGUI();
	}

	/**
	 * The table must show Artikalkonsignacija rows and data must be a Konsignacija, since both are
	 * cast without checks.
	 */
	public Dodavanje(PzDialog dialog, boolean izmena, Object table, Object data) {
		super(dialog, izmena, (PzTable) table, data);
		
		konsignacija = (Konsignacija) data;
		
		// The article code field is tied to the consignment's radnajedinica, so lookups and the
		// entity check run against that unit's stock.
		tfSifraArtikla.setParamToPass(konsignacija.getRadnajedinica());
		tfSifraArtikla.setEntityChecker(new PzStanjeartikalChecker(tfSifraArtikla, konsignacija.getRadnajedinica()));

		if(izmena) {			
			// Both fields get the same selected entity; the update branch changes artkons in place
			// and, on failure, passes artkonsStari back to the table.
			artkons = (Artikalkonsignacija) getTable().getSelectedEntity();
			artkonsStari = (Artikalkonsignacija) getTable().getSelectedEntity();
			stanjeArtikal = null;
			try {
				// The article code is read from tfSifraArtikla, so it must already hold the
				// selected line's code at this point. Stock row and article are looked up by that
				// code and unit.
				stanjeArtikal = PzEntityManager.find(Stanjeartikal.class, new StanjeartikalPK(tfSifraArtikla.getVal(), konsignacija.getRadnajedinica()));
				art = PzEntityManager.find(Artikal.class, tfSifraArtikla.getVal());
			} catch (Exception e) {
				// On a lookup failure the confirm button is disabled and the constructor returns
				// early, so the dialog can be seen but never saves.
				PzMysqlExceptionHandler.handle(this, e);
				btnPotvrdi.setEnabled(false);
				paintPanel();
				return;
			}
			
			// The same derived values are filled in setEntity for a newly picked article; both
			// paths must set them before confirm, because actionPerformed uses them directly.
			stopPDV = art.getStopa("PDV");
			naziv = stanjeArtikal.getNaziv();
			tg = art.getTarifnaGrupa("PDV").getOznTarGr();
			jm = stanjeArtikal.getJedMere();

			// With a shelf value set, the location is shelf, then level, then pallet, each missing
			// part written as "00"; for example shelf "A1", level null and pallet "03" give
			// "A10003".
			lokacija = stanjeArtikal.getStalaza() == null ? "00" : stanjeArtikal.getStalaza()
					+ (stanjeArtikal.getNivo() == null ? "00" : stanjeArtikal.getNivo())
					+ (stanjeArtikal.getPaleta() == null ? "00" : stanjeArtikal.getPaleta());

				
			// izmena is set before setStanje, so that the line keeps its stored price.
			this.izmena = izmena;
			setStanje(stanjeArtikal);
			dfKolicina.requestFocus();
			dfCena.setEnabled(true);
		} else {
			tfSifraArtikla.requestFocus();
		}
		
		paintPanel();
	}
	
	/**
	 * Draws the main panel with the gradient stored in the session under "gradient", or the
	 * default gradient when the session has none.
	 */
	private void paintPanel() {
		mainPanel.setPaintGradient(true);
		
		if(getSession().getParameter("gradient") != null) {
			mainPanel.setGradient((PzGradient) getSession().getParameter("gradient"));
		} else {
			mainPanel.setGradient(PzGradient.DEFAULT_GRADIENT);
		}
	}

	/**
	 * Lays out a header above a grid of four input rows on the left, with a "Promet" panel
	 * spanning those rows on the right and the confirm button in the last row. Any exception while
	 * building is passed to the error handler instead of being thrown.
	 */
	protected void initGUI() {
		try {
			setResizable(false);
			
			{
				mainPanel = new PzPanel();
				BorderLayout paintedPanelLayout = new BorderLayout();				
				mainPanel.setLayout(paintedPanelLayout);
				getContentPane().add(mainPanel, BorderLayout.CENTER);
				{
					header = new PzPanelHeader();
					mainPanel.add(header);
					header.setPreferredSize(new java.awt.Dimension(585, 70));					
					header.setIcon(getHeaderIcon());
					header.setTitle(getHeaderTitle());
					header.setOpaque(false);
				}
				{
					plGlavni = new PzPanel();
					mainPanel.add(plGlavni, BorderLayout.SOUTH);
					GridBagLayout plGlavniLayout = new GridBagLayout();
					plGlavni.setPreferredSize(new java.awt.Dimension(585, 326));
					// Only the last row and the last column carry weight, so extra space goes
					// below and to the right of the inputs and pushes the button down.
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
						// The discount label and field are kept hidden, and insert always stores a
						// discount of 0.
						lblPrRabata = new JLabel();
						plGlavni.add(lblPrRabata, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, new Insets(7, 0, 0, 5), 0, 0));
						lblPrRabata.setText("% rabata");
						lblPrRabata.setVisible(false);
					}
					{
						tfSifraArtikla = new PzTextField();
						plGlavni.add(tfSifraArtikla, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 0, 15), 0, 0));
						tfSifraArtikla.setFont(new java.awt.Font("Tahoma", java.awt.Font.PLAIN, 14));
						tfSifraArtikla.setPreferredSize(new java.awt.Dimension(60, 24));
						tfSifraArtikla.setFKField(Stanjeartikal.class, PzArtikliBrowser.class, true, null);
						tfSifraArtikla.setSize(60, 24);
						// Stops focus leaving the code field when the consignment already holds
						// the article, so the same article cannot be added twice.
						tfSifraArtikla.setCustomInputVerifier(new InputVerifier() {				
							@Override
							public boolean verify(JComponent input) {
								try {
									if(!konsignacija.artikalExists(tfSifraArtikla.getVal()))
										return true;
									else {
										PzSwingUtility.showErrorMessage(SwingUtilities.getRoot(input), "Artikal već postoji na prijemnici!");
										
										return false;																		
									}
								} catch (Exception e) {
									// A database error while checking is reported, but the
									// verifier still returns true so the user is not stuck in the
									// field.
									PzMysqlExceptionHandler.handle(SwingUtilities.getRoot(input), e);
									
									return true;
								}								
							}
						});
					}
					{
						dfKolicina = new PzDoubleField();
						plGlavni.add(dfKolicina, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 0, 15), 0, 0));
						dfKolicina.setFont(new java.awt.Font("Tahoma", java.awt.Font.PLAIN, 14));
						dfKolicina.setPreferredSize(new java.awt.Dimension(60, 24));
						dfKolicina.setLimit(5, 3);
						dfKolicina.setSize(60, 24);
						// Returning false keeps focus in the quantity field until the value is
						// above zero; negative values are rejected the same way as 0.
						dfKolicina.setInputVerifier(new InputVerifier() {
							
							@Override
							public boolean verify(JComponent input) {
								if(dfKolicina.getVal() <= 0) {
									JOptionPane.showMessageDialog(null, "Količina ne može biti 0!", "Informacija", JOptionPane.INFORMATION_MESSAGE);
									return false;
								} else
									return true;
							}
						});
					}
					{
						dfCena = new PzDoubleField();
						plGlavni.add(dfCena, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 0, 15), 0, 0));
						dfCena.setFont(new java.awt.Font("Tahoma", java.awt.Font.PLAIN, 14));
						dfCena.setPreferredSize(new java.awt.Dimension(60, 24));
						dfCena.setLimit(7, 2);
						dfCena.setSize(60, 24);
						// Same rule as quantity: a price of zero or less keeps focus in the field.
						dfCena.setInputVerifier(new InputVerifier() {
							
							@Override
							public boolean verify(JComponent input) {
								if(dfCena.getVal() <= 0) {
									JOptionPane.showMessageDialog(null, "Cena ne može biti 0!", "Informacija", JOptionPane.INFORMATION_MESSAGE);
									return false;
								} else
									return true;
							}
						});
					}
					{
						dfPrRabata = new PzDoubleField();
						plGlavni.add(dfPrRabata, new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 0, 15), 0, 0));
						dfPrRabata.setFont(new java.awt.Font("Tahoma", java.awt.Font.PLAIN, 14));
						dfPrRabata.setPreferredSize(new java.awt.Dimension(60, 24));
						dfPrRabata.setLimit(3, 2);
						dfPrRabata.setSize(60, 24);
						dfPrRabata.setVisible(false);
					}
					{
						btnPotvrdi = new PzButton();
						plGlavni.add(btnPotvrdi, new GridBagConstraints(2, 4, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
						// The stock panel spans rows 0 to 3 in column 2, beside the inputs, while
						// the button sits below it in row 4.
						plGlavni.add(getJPanel1(), new GridBagConstraints(2, 0, 1, 4, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 5), 0, 0));
						btnPotvrdi.setText("Potvrdi");
						btnPotvrdi.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/konsignacije/resource/img/check.png")));
						// The dialog itself handles the click, and the button's action command
						// chooses insert or update.
						btnPotvrdi.addActionListener(this);
					}
					
					tfSifraArtikla.requestFocus();
				}
				pack();
				// The fixed size is set after pack, so it replaces the packed size.
				this.setSize(530, 490);
				this.setPreferredSize(new Dimension(530, 490));
			}
		} catch (Exception e) {
			PzMysqlExceptionHandler.handle(this, e);
		}
	}

	/**
	 * Both branches check the inputs first; a failed check returns before dispose, so the dialog
	 * stays open with focus on the bad field. Once the checks pass, the dialog is disposed at the
	 * end whether the save succeeded or not.
	 */
	public void actionPerformed(ActionEvent e) {
		EntityManager em = PzEntityManager.getEm();
		
		String actionCommand = ((PzButton) e.getSource()).getActionCommand();

		if(actionCommand.equals("insert")) {
			// The totals are captured before any change, so the catch block can write them back.
			Konsignacija konsPrije = (Konsignacija) getData2();
			BigDecimal stariIznosBezPDV = konsPrije.getIznosBezPoreza();
			BigDecimal stariIznosSaPDV = konsPrije.getIznosSaPorezom();
			try {					
				
				if(dfKolicina.getVal() <= 0) {
					PzSwingUtility.showErrorMessage(SwingUtilities.getRoot(this), "Kolicina mora biti veca od 0.");
					dfKolicina.requestFocus();
					
					return;
				}
				
				if(dfCena.getVal() <= 0) {
					PzSwingUtility.showErrorMessage(SwingUtilities.getRoot(this), "Cena ne moze biti manja od 0.");
					dfCena.requestFocus();
					
					return;
				}
				
				Konsignacija konsignacija = (Konsignacija) getData2();
				
				artkons = new Artikalkonsignacija();
				// art must have been set by setEntity, or by the edit constructor, before confirm;
				// it is not looked up again here.
				artkons.init(art, konsignacija);
				artkons.setKolicina(dfKolicina.getVal());
				artkons.setNaziv(naziv);
				artkons.setCenaBezPoreza(dfCena.getVal());
				// Gross price is net price times one plus the rate; for example 10.00 at 20
				// percent gives 12.00.
				artkons.setCenaSaPorezom(dfCena.getVal() * (1.0 + stopPDV / 100.0));
				artkons.setProcRabata(0);
				artkons.setJm(jm);
				artkons.setLokacija(lokacija);
				artkons.setKonsignacija(konsignacija);
				
				// Each line amount is rounded before it is added. For quantity 2, net 10.00 and
				// gross 12.00, net total grows by 20.00 and gross total by 24.00, and VAT becomes
				// their difference, so it moves by 4.00.
				konsignacija.setIznosBezPoreza(konsignacija.getIznosBezPoreza().add(PzMathUtility.roundToBigDecimal(artkons.getKolicina() * artkons.getCenaBezPoreza())));
				konsignacija.setIznosSaPorezom(konsignacija.getIznosSaPorezom().add(PzMathUtility.roundToBigDecimal(artkons.getKolicina() * artkons.getCenaSaPorezom())));			
				konsignacija.setPdvIznos(konsignacija.getIznosSaPorezom().subtract(konsignacija.getIznosBezPoreza()));
				
				// Merging the consignment and inserting the line happen in one transaction, so the
				// totals and the new line are committed together. commitInsert runs only after the
				// commit succeeds.
				em.getTransaction().begin();
				
				em.merge(konsignacija);
				getTable().insert(artkons, em);	
				
				em.getTransaction().commit();
				getTable().commitInsert();
	
			} catch (Exception e1) {
				// The totals are restored even when the failure came before the transaction began;
				// rollback and removing the table's selected row happen only while the transaction
				// is still active.
				konsPrije.setIznosBezPoreza(stariIznosBezPDV);
				konsPrije.setIznosSaPorezom(stariIznosSaPDV);
				konsPrije.setPdvIznos(stariIznosSaPDV.subtract(stariIznosBezPDV));
				if(em.getTransaction().isActive()) {
					em.getTransaction().rollback();
					getTable().removeSelectedEntity(false, false);
				}
	
				PzMysqlExceptionHandler.handle(this, e1);
			}
		} else if(actionCommand.equals("update")) {
				Konsignacija konsPrije = (Konsignacija) getData2();
				BigDecimal stariIznosBezPDV = konsPrije.getIznosBezPoreza();
				BigDecimal stariIznosSaPDV = konsPrije.getIznosSaPorezom();
				// The old quantity and prices of the edited line are kept so the line can be set
				// back if saving fails.
				double staraKolicina = artkons.getKolicina();
				double staraCenaBezPoreza = artkons.getCenaBezPoreza();
				double staraCenaSaPorezom = artkons.getCenaSaPorezom();
				try {
					
					if(dfKolicina.getVal() <= 0) {
						PzSwingUtility.showErrorMessage(SwingUtilities.getRoot(this), "Kolicina mora biti veca od 0.");
						dfKolicina.requestFocus();
						
						return;
					}
					
					if(dfCena.getVal() <= 0) {
						PzSwingUtility.showErrorMessage(SwingUtilities.getRoot(this), "Cena ne moze biti manja od 0.");
						dfCena.requestFocus();
						
						return;
					}
	
					Konsignacija konsignacija = (Konsignacija) getData2();
					
					artkons.setKolicina(dfKolicina.getVal());
					artkons.setNaziv(naziv);
					artkons.setCenaBezPoreza(dfCena.getVal());
					artkons.setCenaSaPorezom(dfCena.getVal() * (1.0 + stopPDV / 100.0));
					artkons.setJm(jm);
					artkons.setLokacija(lokacija);
					
					// The line's old amount is swapped for its new one. For a total of 100.00 and
					// a line going from 2 × 10.00 to 3 × 10.00, net total becomes 100.00 − 20.00 +
					// 30.00 = 110.00. Gross total is handled the same way with gross prices.
					konsignacija.setIznosBezPoreza(konsignacija.getIznosBezPoreza().subtract(prethodniIznosBezPDV).add(PzMathUtility.roundToBigDecimal(artkons.getKolicina() * artkons.getCenaBezPoreza())));
					konsignacija.setIznosSaPorezom(konsignacija.getIznosSaPorezom().subtract(prethodniIznosSaPDV).add(PzMathUtility.roundToBigDecimal(artkons.getKolicina() * artkons.getCenaSaPorezom())));			
					konsignacija.setPdvIznos(konsignacija.getIznosSaPorezom().subtract(konsignacija.getIznosBezPoreza()));
					
					// As with insert, the merged consignment and the updated line are committed
					// together, and commitUpdate follows only a successful commit.
					em.getTransaction().begin();
					
					em.merge(konsignacija);
					getTable().updateSelectedEntity(artkons, em);
										
					em.getTransaction().commit();
					getTable().commitUpdate();
	
				} catch (Exception e1) {
					// On failure, the totals and the edited values are set back, and the table row
					// is reset from artkonsStari, the entity read when the dialog opened.
					konsPrije.setIznosBezPoreza(stariIznosBezPDV);
					konsPrije.setIznosSaPorezom(stariIznosSaPDV);
					konsPrije.setPdvIznos(stariIznosSaPDV.subtract(stariIznosBezPDV));
					artkons.setKolicina(staraKolicina);
					artkons.setCenaBezPoreza(staraCenaBezPoreza);
					artkons.setCenaSaPorezom(staraCenaSaPorezom);
					if(em.getTransaction().isActive()) {
						em.getTransaction().rollback();
						getTable().updateSelectedEntity(artkonsStari, false);
					}
	
					PzMysqlExceptionHandler.handle(this, e1);
				}
		}

		// Reached after a successful save and also after a handled failure.
		this.dispose();
		
	}

	/**
	 * Sets up insert mode: the confirm button will run the insert branch.
	 */
	protected void onInsert() {
		btnPotvrdi.setActionCommand("insert");
		jPanel1.setEnabled(true);
	}

	/**
	 * Sets up edit mode: fills quantity and price from the selected line, locks the article code
	 * so the line's key cannot change, and stores the line's rounded net and gross amounts for the
	 * update branch.
	 */
	protected void onUpdate() {
		try {
			btnPotvrdi.setActionCommand("update");
			Artikalkonsignacija artkons = (Artikalkonsignacija) getTable().getSelectedEntity();
			tfSifraArtikla.setVal(artkons.getId().getSfrProizvod());
			tfSifraArtikla.setEnabled(false);
			dfKolicina.setVal(artkons.getKolicina());
			dfKolicina.setEnabled(true);
			dfCena.setVal(artkons.getCenaBezPoreza());
			dfCena.setEnabled(true);
			tfSifraArtikla.setEnabled(false);

			// These must come from the stored values, before any edit, since the update subtracts
			// them from the consignment totals.
			prethodniIznosBezPDV = PzMathUtility.roundToBigDecimal(artkons.getKolicina() * artkons.getCenaBezPoreza()); 			
			prethodniIznosSaPDV = PzMathUtility.roundToBigDecimal(artkons.getKolicina() * artkons.getCenaSaPorezom());
		} catch (Exception e) {
			PzMysqlExceptionHandler.handle(this, e);
		}
	}
	
	/**
	 * Fills the read-only stock panel for one article and, in insert mode, pre-fills the price. A
	 * failure is reported through the handler and leaves any fields not yet set as they were.
	 */
	public void setStanje(Stanjeartikal stanjeArtikal) {
		try {					
			tfRG.setVal(stanjeArtikal.getOznRobGr());
			tfTG.setVal(tg);
			dfPakovanje.setVal(stanjeArtikal.getStandPak());
			// Stock is read for the article in the consignment's unit; when no row exists, each
			// figure from it shows 0.
			Stanje stanje = PzEntityManager.find(Stanje.class, new StanjePK(stanjeArtikal.getId().getSfrProizvod(), konsignacija.getRadnajedinica()));
			// Available quantity is stock minus allocated quantity; for example 50 in stock with
			// 12 allocated shows 38.
			dfRasKolicina.setVal((stanje != null) ? stanje.getKolicina() - stanje.getAlocKolicina() : 0);
			dfZadnjaNC.setVal((stanje != null) ? stanje.getZadNabCena() : 0);
			dfProdajnaCena.setVal((stanje != null) ? stanje.getProdCena() : 0);
			dfProsecnaNC.setVal((stanje != null) ? stanje.getProsNabCena() : 0.0d);
			dfPlanskaCena.setVal(stanjeArtikal.getCenaPlanska());
			tfProizvodjac.setVal((stanjeArtikal.getProizvodjac() != null) ? stanjeArtikal.getSfrProizvodjac() : "");
			tfJedMere.setVal(stanjeArtikal.getJedMere());
			// A new line's price is pre-filled with the current selling price. The user can
			// overwrite it before saving. An edited line keeps its own price.
			if(!izmena)
				dfCena.setVal((stanje != null) ? stanje.getProdCena() : 0);
			// The panel title is replaced with the article's name, so it shows which article the
			// figures belong to.
			jPanel1.setBorder(BorderFactory.createTitledBorder("Promet za: " + stanjeArtikal.getNaziv()));
                	dfCena.setEnabled(true);
		} catch (Exception e) {
			PzMysqlExceptionHandler.handle(this, e);
		}		
	}

	/**
	 * Takes the stock entry for a picked article, puts its code in the code field and loads the
	 * matching Artikal. A null entity is ignored.
	 */
	public void setEntity(PzEntity entity, Component component) {
		if(entity == null)
	    		return;
	    		
		stanjeArtikal = (Stanjeartikal) entity;
		tfSifraArtikla.setVal(stanjeArtikal.getId().getSfrProizvod());

		try {
			// If the article lookup fails, the method returns before any derived value is changed,
			// so those keep whatever they held before.
			art = PzEntityManager.find(Artikal.class, stanjeArtikal.getId().getSfrProizvod());
			
		}
		catch(Exception e) {
			PzMysqlExceptionHandler.handle(this, e);
			return;
		}
			
		// Rate, name, tariff group, unit and location are the values the insert branch later
		// writes onto the new line.
		stopPDV = art.getStopa("PDV");
		naziv = stanjeArtikal.getNaziv();
		tg = art.getTarifnaGrupa("PDV").getOznTarGr();
		jm = stanjeArtikal.getJedMere();
		// Built the same way as in the edit constructor: shelf, level and pallet, each missing
		// part written as "00".
		lokacija = stanjeArtikal.getStalaza() == null ? "00" : stanjeArtikal.getStalaza()
				+ (stanjeArtikal.getNivo() == null ? "00" : stanjeArtikal.getNivo())
				+ (stanjeArtikal.getPaleta() == null ? "00" : stanjeArtikal.getPaleta());
			
		// Focus moves to quantity before setStanje fills the stock figures and, in insert mode,
		// the default price.
		dfKolicina.requestFocus();
		setStanje(stanjeArtikal);		
					
	}

	/**
	 * Header title and icon for adding a line; the edit variant below differs only in text and
	 * image.
	 */
	@Override
	protected void setHeaderOnInsert() {
		setHeaderTitle("Unos podataka");
		setHeaderIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/konsignacije/resource/img/book_blue_new.png")));
	}

	@Override
	protected void setHeaderOnUpdate() {
		setHeaderTitle("Izmena podataka");
		setHeaderIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/konsignacije/resource/img/book_blue_edit.png")));
	}
	
	/**
	 * Returns an instance made by the empty constructor, with no widgets built.
	 */
	public static Object getGUIBuilderInstance() {
		return new Dodavanje(Boolean.FALSE);
	}
	
	/**
	 * Does nothing in its body, so no GUI, consignment or listeners are set up.
	 */
	public Dodavanje(Boolean initGUI) {
		
	}
	
	/**
	 * Creates the titled stock panel on first call and returns the same one afterwards; setStanje
	 * later replaces its title border.
	 */
	private PzPanel getJPanel1() {
		if(jPanel1 == null) {
			jPanel1 = new PzPanel();
			jPanel1.setOpaque(false);
			jPanel1.setVisible(true);
			jPanel1.setFocusable(false);
			jPanel1.setPreferredSize(new java.awt.Dimension(359, 320));
			jPanel1.setBorder(BorderFactory.createTitledBorder("Promet"));
			jPanel1.add(getJPanelPromet());
		}
		return jPanel1;
	}

		/**
		 * Lays out label and value pairs in ten rows: available quantity, selling price, average
		 * purchase price, planned price, last purchase price, tariff group, goods group, producer,
		 * unit and packaging. Labels sit in column 0 and values in column 1.
		 */
		private JPanel getJPanelPromet() {
			if(jPanelPromet == null) {
				jPanelPromet = new JPanel();
				jPanelPromet.setOpaque(false);
				GridBagLayout jPanelPrometLayout = new GridBagLayout();
				jPanelPromet.setPreferredSize(new java.awt.Dimension(359, 235));
				// All rows have equal weight, so extra height is shared evenly among them.
				jPanelPrometLayout.rowWeights = new double[] {0.1, 0.1, 0.1, 0.1, 0.1, 0.1, 0.1, 0.1, 0.1, 0.1};
				jPanelPrometLayout.rowHeights = new int[] {7, 20, 20, 20, 20, 20, 20, 7, 7, 7};
				jPanelPrometLayout.columnWeights = new double[] {0.0, 0.0, 0.1};
				jPanelPrometLayout.columnWidths = new int[] {163, 100, 20};
				jPanelPromet.setLayout(jPanelPrometLayout);
				jPanelPromet.setFocusable(false);
				{
					jPanelPromet.add(getJLabel1(),
						new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
							GridBagConstraints.EAST,
							GridBagConstraints.NONE,
							new Insets(0, 0, 0, 5),
							0, 0));
				}
				{
					jPanelPromet.add(getJLabel2(),
						new GridBagConstraints(0, 7, 1, 1, 0.0, 0.0,
							GridBagConstraints.EAST,
							GridBagConstraints.NONE,
							new Insets(0, 0, 0, 5), 0, 0));
				}
				{
					jPanelPromet.add(getJLabel3(),
						new GridBagConstraints(0, 8, 1, 1, 0.0, 0.0,
							GridBagConstraints.EAST,
							GridBagConstraints.NONE,
							new Insets(0, 0, 0, 5), 0, 0));
				}
				{
					jPanelPromet.add(getJLabel4(),
						new GridBagConstraints(0, 9, 1, 1, 0.0, 0.0,
							GridBagConstraints.EAST, GridBagConstraints.NONE,
							new Insets(0, 0, 0, 5), 0, 0));
				}
				{
					jPanelPromet.add(getJLabel5(),
						new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
							GridBagConstraints.EAST, GridBagConstraints.NONE,
							new Insets(0, 0, 0, 5), 0, 0));
				}
				{
					jPanelPromet.add(getJLabel6(),
						new GridBagConstraints(0, 5, 1, 1, 0.0, 0.0,
							GridBagConstraints.EAST, GridBagConstraints.NONE,
							new Insets(0, 0, 0, 5), 0, 0));
				}
				{
					jPanelPromet.add(getJLabel7(),
						new GridBagConstraints(0, 6, 1, 1, 0.0, 0.0,
							GridBagConstraints.EAST, GridBagConstraints.NONE,
							new Insets(0, 0, 0, 5), 0, 0));
				}
				{
					jPanelPromet.add(getJLabel8(),
						new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0,
							GridBagConstraints.EAST, GridBagConstraints.NONE,
							new Insets(0, 0, 0, 5), 0, 0));
				}
				{
					jPanelPromet.add(getJLabel9(),
						new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0,
							GridBagConstraints.EAST, GridBagConstraints.NONE,
							new Insets(0, 0, 0, 5), 0, 0));
				}
				{
					jPanelPromet.add(getJLabel10(),
						new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0,
							GridBagConstraints.EAST, GridBagConstraints.NONE,
							new Insets(0, 0, 0, 5), 0, 0));
				}
				{
					jPanelPromet.add(getDfProdajnaCena(),
						new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0,
							GridBagConstraints.WEST,
							GridBagConstraints.HORIZONTAL,
							new Insets(0, 0, 0, 0), 0, 0));
				}
				{
					jPanelPromet.add(getDfProsecnaNC(),
						new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0,
							GridBagConstraints.WEST,
							GridBagConstraints.HORIZONTAL,
							new Insets(0, 0, 0, 0), 0, 0));
				}
				{
					jPanelPromet.add(getDfPlanskaCena(),
						new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0,
							GridBagConstraints.WEST,
							GridBagConstraints.HORIZONTAL,
							new Insets(0, 0, 0, 0), 0, 0));
				}
				{
					jPanelPromet.add(getDfZadnjaNC(),
						new GridBagConstraints(1, 4, 1, 1, 0.0, 0.0,
							GridBagConstraints.WEST,
							GridBagConstraints.HORIZONTAL,
							new Insets(0, 0, 0, 0), 0, 0));
				}
				{
					// Available quantity goes in the top row, row 0, even though it is added after
					// the price rows.
					jPanelPromet.add(getDfRasKolicina(),
						new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0,
							GridBagConstraints.WEST,
							GridBagConstraints.HORIZONTAL,
							new Insets(0, 0, 0, 0), 0, 0));
				}
				{
					jPanelPromet.add(getDfPakovanje(),
						new GridBagConstraints(1, 9, 1, 1, 0.0, 0.0,
							GridBagConstraints.WEST,
							GridBagConstraints.HORIZONTAL,
							new Insets(0, 0, 0, 0), 0, 0));
				}
				{
					jPanelPromet.add(getTfTG(),
									new GridBagConstraints(1, 5, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
				}
				{
					jPanelPromet.add(getTfRG(),
									new GridBagConstraints(1, 6, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
				}
				{
					jPanelPromet.add(getTfProizvodjac(),
									new GridBagConstraints(1, 7, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
				}
				{
					jPanelPromet.add(getTfJedMere(),
						new GridBagConstraints(1, 8, 1, 1, 0.0, 0.0,
							GridBagConstraints.WEST,
							GridBagConstraints.HORIZONTAL,
							new Insets(0, 0, 0, 0), 0, 0));
				}
			}
			return jPanelPromet;
		}

			/**
			 * Label getters create their label once and hand back the same instance afterwards.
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
			 * The stock value fields are created once, are not focusable so tabbing skips them,
			 * and are filled only through setStanje.
			 */
			private PzDoubleField getDfProdajnaCena() {
				if(dfProdajnaCena == null) {
					dfProdajnaCena = new PzDoubleField();
					dfProdajnaCena.setFont(new java.awt.Font("Tahoma",java.awt.Font.PLAIN,14));
					dfProdajnaCena.setPreferredSize(new java.awt.Dimension(60, 24));
					dfProdajnaCena.setSize(60, 24);
					dfProdajnaCena.setFocusable(false);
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
				}
				return dfZadnjaNC;
			}
			
			private PzDoubleField getDfRasKolicina() {
				if(dfRasKolicina == null) {
					dfRasKolicina = new PzDoubleField();
					dfRasKolicina.setFont(new java.awt.Font("Tahoma",java.awt.Font.PLAIN,14));
					dfRasKolicina.setPreferredSize(new java.awt.Dimension(60, 24));
					dfRasKolicina.setSize(60, 24);
					dfRasKolicina.setFocusable(false);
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
				}
				return dfPakovanje;
			}
			
			private PzTextField getTfTG() {
				if(tfTG == null) {
					tfTG = new PzTextField();
					tfTG.setFont(new java.awt.Font("Tahoma",java.awt.Font.PLAIN,14));
					tfTG.setPreferredSize(new java.awt.Dimension(60, 24));
					tfTG.setSize(60, 24);
					tfTG.setFocusable(false);
				}
				return tfTG;
			}
			
			private PzTextField getTfRG() {
				if(tfRG == null) {
					tfRG = new PzTextField();
					tfRG.setFont(new java.awt.Font("Tahoma",java.awt.Font.PLAIN,14));
					tfRG.setPreferredSize(new java.awt.Dimension(60, 24));
					tfRG.setSize(60, 24);
					tfRG.setFocusable(false);
				}
				return tfRG;
			}
			
			private PzTextField getTfProizvodjac() {
				if(tfProizvodjac == null) {
					tfProizvodjac = new PzTextField();
					tfProizvodjac.setFont(new java.awt.Font("Tahoma",java.awt.Font.PLAIN,14));
					tfProizvodjac.setPreferredSize(new java.awt.Dimension(60, 24));
					tfProizvodjac.setSize(60, 24);
					tfProizvodjac.setFocusable(false);
				}
				return tfProizvodjac;
			}
			
			/**
			 * Unit field for the stock panel, filled from the stock entry's unit by setStanje.
			 */
			private PzTextField getTfJedMere() {
				if(tfJedMere == null) {
					tfJedMere = new PzTextField();
					tfJedMere.setFont(new java.awt.Font("Tahoma",java.awt.Font.PLAIN,14));
					tfJedMere.setPreferredSize(new java.awt.Dimension(60, 24));
					tfJedMere.setSize(60, 24);
					tfJedMere.setFocusable(false);
				}
				return tfJedMere;
			}
}

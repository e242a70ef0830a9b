/*
 * Collects one article line for the Konsignacija passed in as data and, on confirm, stores it in
 * the owning table and the database while adding its amounts to the document totals. An article is
 * chosen in the code field; setEntity then loads the Artikal for its tax rate and tariff group,
 * and setStanje fills the read-only side panel and default prices from the Stanje record of the
 * document's work unit. Input verifiers on the code, quantity and price fields check duplicates
 * and available stock (kolicina minus alocKolicina) against the unit's minus-quantity setting.
 * actionPerformed repeats the stock and price checks before writing. The fields stopPDV, naziv,
 * jm, lokacija and art are set during selection and read at insert time, so an article must be
 * selected before confirming.
 */
package rs.evvinor.konsignacije.gui.povratnicaMaloprodaja;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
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

public class Dodavanje extends PzDialogInsert {

	private static final long serialVersionUID = -3362895422040638148L;
	private PzPanelHeader header;
	private PzButton btnPotvrdi;
	private PzDoubleField dfPrRabata;
	private PzDoubleField dfCena;
	private PzPanel mainPanel;
	private PzDoubleField dfCenaBezPoreza;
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
	private JLabel lblCenaBP;
	private PzDoubleField dfKolicina;
	private PzTextField tfSifraArtikla;
	private JLabel lblPrRabata;
	private JLabel lblCena;
	private JLabel lblKolicina;
	private PzPanel plGlavni;

	/**
	 * Document the line belongs to, taken from the constructor's data argument; its work unit
	 * scopes every Stanje lookup and the minus-quantity rule.
	 */
	private Konsignacija konsignacija;
	/**
	 * Line being built; actionPerformed replaces it with a fresh entity on each insert.
	 */
	private Artikalkonsignacija artkons;
	private Artikalkonsignacija artkonsStari;

	private ArtikalkonsignacijaPK artkonsPK;
	private Akonstaksa artkonstaksa;
	private AkonstaksaPK artkonstaksaPK;
	private StanjePK stanjePK;
	/**
	 * Last Stanje row looked up. The code verifier, the quantity verifier and actionPerformed each
	 * overwrite it, so its value reflects whichever lookup ran most recently, and it is null when
	 * the article has no stock row in the work unit.
	 */
	private Stanje stanje;

	private JLabel jLabel3;
	private JLabel jLabel2;
	private JLabel jLabel1;
	private JPanel jPanelPromet;
	private PzPanel jPanel1;
	private boolean izmena;

	/**
	 * Tax rate in percent, for example 20, read from the Artikal on selection; both price
	 * conversions in this dialog depend on it.
	 */
	private double stopPDV;
	private String tg;
	/**
	 * Storage location string built from stalaza, nivo and paleta when an article is selected, and
	 * copied onto the new line.
	 */
	private String lokacija;
	/**
	 * Quantity times old price of the selected row, computed in onUpdate; for example 3 × 100.0
	 * gives 300.0.
	 */
	private double prethodniIznosBezPDV;
	private double prethodniIznosSaPDV;

	/**
	 * naziv, jm, stanjeArtikal and art are filled by setEntity or by the edit branch of the
	 * constructor, and actionPerformed reads them when it builds the line.
	 */
	String naziv;
	String jm;
	Stanjeartikal stanjeArtikal;
	Artikal art;

	/**
	 * Main method for debug
	 */
	public static void main(String[] args) {
		// Shows the dialog on the event thread with a bare frame. No konsignacija is set this way,
		// so nothing is loaded into the form.
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				JFrame frame = new JFrame();
				Dodavanje inst =  new Dodavanje(frame);
				inst.setVisible(true);
			}
		});
	}

	/**
	 * Only builds the components; used by the debug launcher.
	 */
	public Dodavanje(JFrame frame) {
		super(frame);
		initGUI();
	}

	/**
	 * Main constructor. The superclass receives the table and data first, and the data is then
	 * cast to the document that the article field and stock checks need.
	 */
	public Dodavanje(PzDialog dialog, boolean izmena, Object table, Object data) {
		super(dialog, izmena, (PzTable) table, data);

		konsignacija = (Konsignacija) data;

		// The code field and its entity checker are both tied to the document's work unit, so
		// lookups and checks use that unit's stock.
		tfSifraArtikla.setParamToPass(konsignacija.getRadnajedinica());
		tfSifraArtikla.setEntityChecker(new PzStanjeartikalChecker(tfSifraArtikla, konsignacija.getRadnajedinica()));

		// Edit mode looks up both the stock view and the Artikal by the code currently held in
		// tfSifraArtikla, so that field must already hold the row's code at this point.
		if(izmena) {
			this.artkons = (Artikalkonsignacija) getTable().getSelectedEntity();
			this.artkonsStari = (Artikalkonsignacija) getTable().getSelectedEntity();

			stanjeArtikal = null;

			try {
				stanjeArtikal = PzEntityManager.find(Stanjeartikal.class, tfSifraArtikla.getVal());
				art = PzEntityManager.find(Artikal.class, tfSifraArtikla.getVal());

			} catch (Exception e) {
				// On a failed lookup the confirm button is disabled and the constructor returns
				// early. The panel is still painted, but none of the article state below is set.
				PzMysqlExceptionHandler.handle(this, e);
				btnPotvrdi.setEnabled(false);
				paintPanel();
				return;
			}

			// stopPDV and tg must be assigned before setStanje, which shows tg and converts the
			// price with stopPDV.
			stopPDV=art.getStopa("PDV");
			naziv=stanjeArtikal.getNaziv();
			tg=art.getTarifnaGrupa("PDV").getOznTarGr();
			jm=stanjeArtikal.getJedMere();
			// Because of operator precedence, a null stalaza makes the whole result just "00".
			// Otherwise it is stalaza followed by nivo and paleta, each replaced by "00" when
			// null; for example "A1", null and "03" give "A10003".
			lokacija = stanjeArtikal.getStalaza() == null ? "00" : stanjeArtikal.getStalaza()
					+ (stanjeArtikal.getNivo() == null ? "00" : stanjeArtikal.getNivo())
					+ (stanjeArtikal.getPaleta() == null ? "00" : stanjeArtikal.getPaleta());

			setStanje(stanjeArtikal);

			dfKolicina.requestFocus();
			dfCena.setEnabled(true);

			// The izmena field is set only here, so it stays false for inserts.
			this.izmena = izmena;

		} else {
			tfSifraArtikla.requestFocus();

		}

		paintPanel();    

	}

	/**
	 * Turns on gradient painting and uses the gradient stored in the session under "gradient",
	 * falling back to the default when none is stored.
	 */
	private void paintPanel() {

		mainPanel.setPaintGradient(true);
		if (getSession().getParameter("gradient") != null)
			mainPanel.setGradient((PzGradient)getSession().getParameter("gradient"));
		else
			mainPanel.setGradient(PzGradient.DEFAULT_GRADIENT);  

	}

	/**
	 * Builds the form: a header, then a grid with labels in column 0, inputs in column 1 and the
	 * stock panel spanning column 2, with the confirm button below it. Any exception is routed to
	 * the shared handler instead of propagating.
	 */
	protected void initGUI() {
		try {

			this.setResizable(false);
			mainPanel = new PzPanel();
			BorderLayout mainPanelLayout = new BorderLayout();
			mainPanel.setLayout(mainPanelLayout);
			getContentPane().add(mainPanel, BorderLayout.CENTER);
			header = new PzPanelHeader();
			mainPanel.add(header);
			header.setIcon(getHeaderIcon());
			header.setTitle(getHeaderTitle());
			header.setOpaque(false);
			{
				plGlavni = new PzPanel();
				mainPanel.add(plGlavni,BorderLayout.SOUTH);
				GridBagLayout plGlavniLayout = new GridBagLayout();
				plGlavni.setPreferredSize(new java.awt.Dimension(508, 328));
				// Only the last row and column carry weight, so extra space goes below and to the
				// right of the input fields.
				plGlavniLayout.rowWeights = new double[] {0.0, 0.0, 0.0, 0.0, 0.1};
				plGlavniLayout.rowHeights = new int[] {31, 31, 30, 31, 7};
				plGlavniLayout.columnWeights = new double[] {0.0, 0.0, 0.1};
				plGlavniLayout.columnWidths = new int[] {90, 100, 7};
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
					lblCenaBP = new JLabel();
					plGlavni.add(lblCenaBP, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
					lblCenaBP.setText("Cena bez poreza");
				}
				{
					lblCena = new JLabel();
					plGlavni.add(lblCena, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, new Insets(9, 0, 0, 5), 0, 0));
					lblCena.setText("Cena");
				}
				{
					// The discount label and field share grid cell row 3 with the price label and
					// field, but both stay hidden; the new line always gets a 0 discount.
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
					// Sets up the code field as a foreign-key field over Stanjeartikal with
					// PzArtikliBrowser.
					tfSifraArtikla.setFKField(Stanjeartikal.class, PzArtikliBrowser.class, true, null);
					tfSifraArtikla.setSize(60, 24);
					// Runs when focus leaves the code field. A false result keeps focus in the
					// field.
					tfSifraArtikla.setCustomInputVerifier(new InputVerifier() {
						
						@Override
						public boolean verify(JComponent input) {
							
							try {
								
								// The duplicate check runs first, so an article already on the
								// document is rejected whatever its stock.
								if(konsignacija.artikalExists(tfSifraArtikla.getVal())) {
									PzSwingUtility.showErrorMessage(SwingUtilities.getRoot(input), "Artikal već postoji na povratnici!");
									return false;
								}
								
								stanje = PzEntityManager.find(Stanje.class, new StanjePK(tfSifraArtikla.getVal(), konsignacija.getRadnajedinica()));
								
								// With no stock row in the unit, the article is refused only when
								// the unit's minus-quantity setting is "ZABRANJEN".
								if(stanje == null) {
									
									if(konsignacija.getRadnajedinica().getMinusKolicine().equals("ZABRANJEN")) {

										PzSwingUtility.showErrorMessage(SwingUtilities.getRoot(input), "Kolicina u maloprodaji je 0. Rad nemoguc!");
										
										return false;
										
									} else {
										
										return true;
										
									}
								
								} else {
									
									// With a stock row, the article is refused only when available
									// stock (kolicina minus alocKolicina) is zero or below and
									// minus quantities are forbidden. For example, 5 minus 5
									// allocated gives 0, which is refused.
									if(stanje.getKolicina()-stanje.getAlocKolicina()<=0 && konsignacija.getRadnajedinica().getMinusKolicine().equals("ZABRANJEN") ) {
	
										PzSwingUtility.showErrorMessage(SwingUtilities.getRoot(input), "Kolicina u magacinu <= 0. Rad nemoguc!");
										
										return false;
										
									}
									
								}

								return true;
								
							} catch (Exception e) {

								// A failed lookup is reported but returns true, so focus is still
								// allowed to leave the field.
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
					dfKolicina.setLimit(5, 3);
					dfKolicina.setSize(60, 24);
					// Checks the requested quantity against available stock each time focus leaves
					// the field, using a fresh Stanje lookup.
					dfKolicina.setInputVerifier(new InputVerifier() {

						@Override
						public boolean verify(JComponent input) {

							int rez;

							try {
								
								stanje = PzEntityManager.find(Stanje.class, new StanjePK(tfSifraArtikla.getVal(), konsignacija.getRadnajedinica()));
								
								// Without a stock row, any positive quantity needs confirmation.
								// Zero or below passes silently.
								if(stanje == null) {
									
									if(dfKolicina.getVal() > 0) {
										
										rez = JOptionPane.showConfirmDialog(SwingUtilities.getRoot(input), "Nedovoljna kolicina. OK?", "Informacija", JOptionPane.YES_NO_OPTION);
										
										// Only an explicit "No"
										// keeps focus here. "Yes" or closing the dialog
										// (CLOSED_OPTION, -1) lets the quantity through.
										if(rez == JOptionPane.NO_OPTION) {
										
											dfKolicina.requestFocus();
											
											return false;
	
										}
									}
			
									return true;
			
								}

								// Example: kolicina 10 with 4 allocated leaves 6 available.
								// Entering 8 is refused outright when minus quantities are
								// "ZABRANJEN"; otherwise the user is asked to confirm.
								if(dfKolicina.getVal() > stanje.getKolicina()-stanje.getAlocKolicina() && konsignacija.getRadnajedinica().getMinusKolicine().equals("ZABRANJEN") ) {
									
									PzSwingUtility.showErrorMessage(SwingUtilities.getRoot(input), "Kolicina u magacinu <= 0. Rad nemoguc!");
									
									dfKolicina.requestFocus();

									return false;

								}
								
								if(dfKolicina.getVal() > stanje.getKolicina()-stanje.getAlocKolicina() && !konsignacija.getRadnajedinica().getMinusKolicine().equals("ZABRANJEN") ) {
									
									rez = JOptionPane.showConfirmDialog(SwingUtilities.getRoot(input), "Nedovoljna kolicina. OK?", "Informacija", JOptionPane.YES_NO_OPTION);
									
									if(rez == JOptionPane.NO_OPTION) {
									
										dfKolicina.requestFocus();
										
										return false;

									}

								}

								

							} catch(Exception e) {
								
								// After the handler reports an exception, control falls through to
								// return true, so the quantity is accepted.
								PzMysqlExceptionHandler.handle(SwingUtilities.getRoot(input), e);
								
							}

							return true;

						}

					});
				}
				{
					dfCenaBezPoreza = new PzDoubleField();
					plGlavni.add(dfCenaBezPoreza, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHEAST, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 0, 15), 0, 0));
					dfCenaBezPoreza.setFont(new java.awt.Font("Tahoma",java.awt.Font.PLAIN,14));
					dfCenaBezPoreza.setPreferredSize(new java.awt.Dimension(60, 24));
					dfCenaBezPoreza.setLimit(7, 2);
					dfCenaBezPoreza.setSize(60, 24);
					// Rejects a net price of zero or below. Otherwise it recomputes the gross
					// price as net × (100 + stopPDV) / 100; for example 100.0 at 20% gives 120.0.
					dfCenaBezPoreza.setInputVerifier(new InputVerifier() {

						@Override
						public boolean verify(JComponent input) {

							if (dfCenaBezPoreza.getVal()<=0){

								JOptionPane.showMessageDialog(null, "Cena ne može biti 0!", "Informacija", JOptionPane.INFORMATION_MESSAGE);

								return false;
							}

							dfCena.setVal((dfCenaBezPoreza.getVal()*(100+stopPDV))/100);

							return true;

						}

					});
				}
				{
					dfCena = new PzDoubleField();
					plGlavni.add(dfCena, new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHEAST, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 0, 15), 0, 0));
					dfCena.setFont(new java.awt.Font("Tahoma",java.awt.Font.PLAIN,14));
					dfCena.setPreferredSize(new java.awt.Dimension(60, 24));
					dfCena.setLimit(7, 2);
					dfCena.setSize(60, 24);
					// The gross price is checked only for being positive. It is never converted
					// back to the net price.
					dfCena.setInputVerifier(new InputVerifier() {

						@Override
						public boolean verify(JComponent input) {

							if (dfCena.getVal()<=0){

								JOptionPane.showMessageDialog(null, "Cena ne može biti 0!", "Informacija", JOptionPane.INFORMATION_MESSAGE);

								return false;
							}
							
							return true;

						}

					});
				}
				{
					dfPrRabata = new PzDoubleField();
					plGlavni.add(dfPrRabata, new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 0, 15), 0, 0));
					dfPrRabata.setFont(new java.awt.Font("Tahoma",java.awt.Font.PLAIN,14));
					dfPrRabata.setPreferredSize(new java.awt.Dimension(60, 24));
					dfPrRabata.setLimit(3, 2);
					dfPrRabata.setSize(60, 24);
					dfPrRabata.setVisible(false);
				}
				{
					// The button sends its events to this dialog's actionPerformed. The action
					// command it carries is set by onInsert or onUpdate.
					btnPotvrdi = new PzButton();
					plGlavni.add(btnPotvrdi, new GridBagConstraints(2, 4, 3, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
					// The stock panel spans rows 0 to 3 of column 2, next to the inputs.
					plGlavni.add(getJPanel1(), new GridBagConstraints(2, 0, 1, 4, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 5), 0, 0));
					btnPotvrdi.setText("Potvrdi");
					btnPotvrdi.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/konsignacije/resource/img/check.png")));
					btnPotvrdi.addActionListener(this);
				}
			}

			// Requests focus on the code field before the window is packed and sized.
			tfSifraArtikla.requestFocus();

			pack();
			this.setSize(530, 490);
			this.setPreferredSize(new java.awt.Dimension(530, 490));

		} catch (Exception e) {
			PzMysqlExceptionHandler.handle(this, e);
		}

	}

	/**
	 * Handles the confirm button. Only the "insert" command writes anything; any other command
	 * just closes the dialog. Every early return keeps the dialog open so the user can correct the
	 * field that gets focus.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {

		EntityManager em = PzEntityManager.getEm();
		BigDecimal stariIznosBezPoreza = null;
		BigDecimal stariIznosSaPorezom = null;
		boolean commitPoslat = false;
		String actionCommand = ((PzButton)e.getSource()).getActionCommand(); 
		int rez;

		if(actionCommand.equals("insert")) {

			try {
				
				// The stock checks are repeated here with the same rules as the quantity verifier,
				// since that verifier may not have run for the current value.
				stanje = PzEntityManager.find(Stanje.class, new StanjePK(tfSifraArtikla.getVal(), this.konsignacija.getRadnajedinica()));
				
				if(stanje == null) {
					
					if(dfKolicina.getVal() > 0) {
						
						rez = JOptionPane.showConfirmDialog(SwingUtilities.getRoot(this), "Nedovoljna kolicina. OK?", "Informacija", JOptionPane.YES_NO_OPTION);
						
						if(rez == JOptionPane.NO_OPTION) {
						
							dfKolicina.requestFocus();
							
							return;

						}
					}

				} else {

					if(dfKolicina.getVal() > stanje.getKolicina()-stanje.getAlocKolicina() && this.konsignacija.getRadnajedinica().getMinusKolicine().equals("ZABRANJEN") ) {
						
						PzSwingUtility.showErrorMessage(SwingUtilities.getRoot(this), "Kolicina u magacinu <= 0. Rad nemoguc!");
						
						dfKolicina.requestFocus();
						
						return;

					}
					
					if(dfKolicina.getVal() > stanje.getKolicina()-stanje.getAlocKolicina() && !this.konsignacija.getRadnajedinica().getMinusKolicine().equals("ZABRANJEN") ) {
						
						rez = JOptionPane.showConfirmDialog(SwingUtilities.getRoot(this), "Nedovoljna kolicina. OK?", "Informacija", JOptionPane.YES_NO_OPTION);
						
						if(rez == JOptionPane.NO_OPTION) {
						
							dfKolicina.requestFocus();
							
							return;

						}

					}

				}
				
				// Both prices must be positive. The net price is checked first and gets focus on
				// failure.
				if(dfCenaBezPoreza.getVal() <= 0) {
					
					PzSwingUtility.showErrorMessage(SwingUtilities.getRoot(this), "Cena ne moze biti manja od 0.");

					dfCenaBezPoreza.requestFocus();
					
					return;

				}
				
				if(dfCena.getVal() <= 0) {
					
					PzSwingUtility.showErrorMessage(SwingUtilities.getRoot(this), "Cena ne moze biti manja od 0.");

					dfCena.requestFocus();
					
					return;

				}

				
				// The document is fetched again through getData2; its totals are changed in memory
				// before the transaction, so they must be restored if anything fails.
				Konsignacija konsignacija = (Konsignacija)getData2();

				artkons = new Artikalkonsignacija();

				// init receives the Artikal chosen during selection. Quantity, prices and location
				// come from the form and the shared fields.
				artkons.init(art, konsignacija);

				artkons.setKolicina(dfKolicina.getVal());
				artkons.setNaziv(naziv);
				artkons.setCenaBezPoreza(dfCenaBezPoreza.getVal());
				artkons.setCenaSaPorezom(dfCena.getVal());
				artkons.setProcRabata(0d);
				artkons.setJm(jm);
				artkons.setLokacija(lokacija);
				artkons.setKonsignacija(konsignacija);

				// Keeping the old totals here is what lets the catch block undo the in-memory
				// change.
				stariIznosBezPoreza = konsignacija.getIznosBezPoreza();
				stariIznosSaPorezom = konsignacija.getIznosSaPorezom();

				// Each total grows by the rounded line amount, and the tax amount is recomputed as
				// gross minus net. For example, 3 × 100.0 and 3 × 120.0 add 300 and 360, so the
				// tax amount rises by 60.
				konsignacija.setIznosBezPoreza(konsignacija.getIznosBezPoreza().add(PzMathUtility.roundToBigDecimal(artkons.getKolicina()*artkons.getCenaBezPoreza())));
				konsignacija.setIznosSaPorezom(konsignacija.getIznosSaPorezom().add(PzMathUtility.roundToBigDecimal(artkons.getKolicina()*artkons.getCenaSaPorezom())));
				konsignacija.setPdvIznos(konsignacija.getIznosSaPorezom().subtract(konsignacija.getIznosBezPoreza()));

				// The document merge and the table insert share one transaction. commitPoslat
				// marks the span from the insert until a successful commit.
				em.getTransaction().begin();
				em.merge(konsignacija);
				getTable().insert(artkons, em);
				commitPoslat = true;
				em.getTransaction().commit();
				commitPoslat = false;
				// Clearing the saved total after the commit stops the catch block from rolling
				// back totals that are already stored.
				stariIznosBezPoreza = null;
				getTable().commitInsert();
			} catch(Exception e1) {
				// Rollback happens only while the transaction is still open. The row already
				// placed in the table by insert is removed, also when a failed commit has closed
				// the transaction, so the table matches the database.
				if(em.getTransaction().isActive()) {
					em.getTransaction().rollback();
					getTable().removeSelectedEntity(false, false);
				} else if(commitPoslat) {
					getTable().removeSelectedEntity(false, false);
				}
				// Totals are restored only when the failure happened after they were changed and
				// before the commit succeeded.
				if(stariIznosBezPoreza != null) {
					Konsignacija kons = (Konsignacija)getData2();
					kons.setIznosBezPoreza(stariIznosBezPoreza);
					kons.setIznosSaPorezom(stariIznosSaPorezom);
					kons.setPdvIznos(stariIznosSaPorezom.subtract(stariIznosBezPoreza));
				}
				PzMysqlExceptionHandler.handle(this, e1);
			}

		} 

		// Reached after a successful insert, after a handled failure, or for any command other
		// than "insert".
		dispose();    
	}

	/**
	 * Tags the confirm button so that actionPerformed runs the insert path, and enables the stock
	 * panel.
	 */
	protected void onInsert() {
		btnPotvrdi.setActionCommand("insert");
		jPanel1.setEnabled(true);
	}

	/**
	 * Fills the form from the table's selected row and locks the article code. It also records
	 * that row's previous net and gross amounts as quantity times price.
	 */
	protected void onUpdate() {
		try {
			btnPotvrdi.setActionCommand("update");
			Artikalkonsignacija artkons = (Artikalkonsignacija) getTable().getSelectedEntity();
			tfSifraArtikla.setVal(artkons.getId().getSfrProizvod());
			tfSifraArtikla.setEnabled(false);
			dfKolicina.setVal(artkons.getKolicina());
			dfKolicina.setEnabled(true);
			// The price field receives the row's net price here.
			dfCena.setVal(artkons.getCenaBezPoreza());
			dfCena.setEnabled(true);
			tfSifraArtikla.setEnabled(false);
			prethodniIznosBezPDV=artkons.getKolicina()*artkons.getCenaBezPoreza();
			prethodniIznosSaPDV=artkons.getKolicina()*artkons.getCenaSaPorezom();
		} catch (Exception exc) {
			PzMysqlExceptionHandler.handle(this, exc);
		}
	}

	/**
	 * Fills the side panel and the default prices from the article view and from the Stanje row
	 * for the document's work unit. Every stock-based value falls back to 0 when that row is
	 * missing.
	 */
	public void setStanje(Stanjeartikal stanjeArtikal) {

		try {

			tfRG.setVal(stanjeArtikal.getOznRobGr());

			tfTG.setVal(tg);

			dfPakovanje.setVal(stanjeArtikal.getStandPak());

			Stanje stanjeRecord=PzEntityManager.find(Stanje.class, 
					new StanjePK(stanjeArtikal.getId().getSfrProizvod(),konsignacija.getRadnajedinica()));

			dfRasKolicina.setVal(stanjeRecord!=null?stanjeRecord.getKolicina()-stanjeRecord.getAlocKolicina():0d);
			dfZadnjaNC.setVal(stanjeRecord!=null?stanjeRecord.getZadNabCena():0d);
			dfProdajnaCena.setVal(stanjeRecord!=null?stanjeRecord.getProdCena():0d);
			dfProsecnaNC.setVal(stanjeRecord!=null?stanjeRecord.getProsNabCena():Double.valueOf(0d));
			dfPlanskaCena.setVal(stanjeArtikal.getCenaPlanska());

			// Shows the producer code only when a producer is attached; otherwise the field is
			// left empty.
			tfProizvodjac.setVal(stanjeArtikal.getProizvodjac()!=null?stanjeArtikal.getSfrProizvodjac():"");
			tfJedMere.setVal(stanjeArtikal.getJedMere());

			dfCena.setVal(stanjeRecord!=null?stanjeRecord.getProdCena():0d);          
			// Converts the selling price back to net as price × 100 / (100 + stopPDV); for example
			// 120.0 at 20% gives 100.0. This needs stopPDV to be set before this method runs.
			dfCenaBezPoreza.setVal(stanjeRecord!=null?stanjeRecord.getProdCena()*100/(100+stopPDV):0d);    

			// Replaces the panel's initial "Promet" title with the selected article's name.
			jPanel1.setBorder(BorderFactory.createTitledBorder("Promet za: "+stanjeArtikal.getNaziv())); 

			// The gross price field is always locked. The net price can be edited only when there
			// is no stock row or nothing is available, so stocked articles keep their recorded
			// selling price.
			if(stanjeRecord!=null)
			{
				if(stanjeRecord.getKolicina()-stanjeRecord.getAlocKolicina()>0)
				{
					dfCena.setEnabled(false);
					dfCenaBezPoreza.setEnabled(false);
				}
				else
				{
					dfCena.setEnabled(false);
					dfCenaBezPoreza.setEnabled(true);
				}
			}
			else
			{
				dfCena.setEnabled(false);
				dfCenaBezPoreza.setEnabled(true);
			}

		} catch(Exception e) {

			PzMysqlExceptionHandler.handle(this, e);

		}

	}

	/**
	 * Receives the chosen stock-view entity. A null entity is ignored and leaves the form as it
	 * was.
	 */
	public void setEntity(PzEntity entity, Component source) {

		if(entity==null)
			return;

		stanjeArtikal = (Stanjeartikal)entity;

		tfSifraArtikla.setVal(stanjeArtikal.getId().getSfrProizvod());

		try {

			// If the Artikal lookup fails, the method returns after reporting the error. The code
			// field already shows the new code while stopPDV, naziv and the other shared fields
			// keep their previous values.
			art = PzEntityManager.find(Artikal.class, stanjeArtikal.getId().getSfrProizvod());

		} catch (Exception e) {

			PzMysqlExceptionHandler.handle(this, e);

			return;

		}

		// These shared fields must be filled before setStanje, which reads tg and stopPDV.
		stopPDV=art.getStopa("PDV");
		naziv=stanjeArtikal.getNaziv();
		tg=art.getTarifnaGrupa("PDV").getOznTarGr();
		jm=stanjeArtikal.getJedMere();
		// Same location rule as in the edit constructor: a null stalaza yields just "00".
		lokacija = stanjeArtikal.getStalaza() == null ? "00" : stanjeArtikal.getStalaza()
				+ (stanjeArtikal.getNivo() == null ? "00" : stanjeArtikal.getNivo())
				+ (stanjeArtikal.getPaleta() == null ? "00" : stanjeArtikal.getPaleta());

		dfKolicina.requestFocus();

		setStanje(stanjeArtikal);

	}

	/**
	 * Header text and icon for insert mode; the icon is loaded from the classpath resource.
	 */
	protected void setHeaderOnInsert() {
		setHeaderTitle("Unos podataka");
		setHeaderIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/konsignacije/resource/img/book_blue_new.png")));
	}

	protected void setHeaderOnUpdate() {
		setHeaderTitle("Izmena podataka");
		setHeaderIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/konsignacije/resource/img/book_blue_edit.png")));
	}

	/**
	 * Returns an instance made by the Boolean constructor, whose empty body builds no components.
	 */
	public static Object getGUIBuilderInstance() {
		return new Dodavanje(Boolean.FALSE);
	}

	public Dodavanje(Boolean initGUI) {}

	/**
	 * This method initializes jPanel1
	 * 
	 * @return rs.evvinor.swing.PzPanel
	 */
	private PzPanel getJPanel1() {
		// Built on first call and reused after that; initGUI calls this once when it places the
		// panel in column 2.
		if(jPanel1 == null) {
			jPanel1 = new PzPanel();
			jPanel1.setOpaque(false);
			jPanel1.setVisible(true);
			jPanel1.setFocusable(false);
			jPanel1.setPreferredSize(new java.awt.Dimension(359,320));
			jPanel1.setBorder(BorderFactory.createTitledBorder("Promet"));
			jPanel1.add(getJPanelPromet());
		}
		return jPanel1;
	}

	/**
	 * This method initializes jPanelPromet
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJPanelPromet() {
		// The grid row of each component fixes what it shows, not the order of the add calls. Row
		// 0 is available quantity, rows 1 to 4 are selling, average, planned and last purchase
		// prices, rows 5 and 6 are the tariff and goods groups, and rows 7 to 9 are producer, unit
		// and packaging.
		if(jPanelPromet == null) {
			jPanelPromet = new JPanel();
			jPanelPromet.setOpaque(false);
			GridBagLayout jPanelPrometLayout = new GridBagLayout();
			jPanelPromet.setPreferredSize(new java.awt.Dimension(359,235));
			jPanelPrometLayout.rowWeights = new double[] {0.1, 0.1, 0.1, 0.1, 0.1, 0.1, 0.1, 0.1, 0.1, 0.1};
			jPanelPrometLayout.rowHeights = new int[] {7, 20, 20, 20, 20, 20, 20, 7, 7, 7};
			jPanelPrometLayout.columnWeights = new double[] {0.0, 0.0, 0.1};
			jPanelPrometLayout.columnWidths = new int[] {163, 100, 20};
			jPanelPromet.setLayout(jPanelPrometLayout);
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
	 * This method initializes jLabel1
	 * 
	 * @return javax.swing.JLabel
	 */
	private JLabel getJLabel1() {
		// Like the other label getters below, this creates its label once and returns the same
		// instance after that.
		if(jLabel1 == null) {
			jLabel1 = new JLabel();
			jLabel1.setText("Raspoloživa količina");
		}
		return jLabel1;
	}

	/**
	 * This method initializes jLabel2
	 * 
	 * @return javax.swing.JLabel
	 */
	private JLabel getJLabel2() {
		if(jLabel2 == null) {
			jLabel2 = new JLabel();
			jLabel2.setText("Proizvođač");
		}
		return jLabel2;
	}

	/**
	 * This method initializes jLabel3
	 * 
	 * @return javax.swing.JLabel
	 */
	private JLabel getJLabel3() {
		if(jLabel3 == null) {
			jLabel3 = new JLabel();
			jLabel3.setText("Jedinica mere");
		}
		return jLabel3;
	}

	/**
	 * This method initializes jLabel4
	 * 
	 * @return javax.swing.JLabel
	 */
	private JLabel getJLabel4() {
		if(jLabel4 == null) {
			jLabel4 = new JLabel();
			jLabel4.setText("Pakovanje");
		}
		return jLabel4;
	}

	/**
	 * This method initializes jLabel5
	 * 
	 * @return javax.swing.JLabel
	 */
	private JLabel getJLabel5() {
		if(jLabel5 == null) {
			jLabel5 = new JLabel();
			jLabel5.setText("Prodajna cena");
		}
		return jLabel5;
	}

	/**
	 * This method initializes jLabel6
	 * 
	 * @return javax.swing.JLabel
	 */
	private JLabel getJLabel6() {
		if(jLabel6 == null) {
			jLabel6 = new JLabel();
			jLabel6.setText("Tarifna grupa");
		}
		return jLabel6;
	}

	/**
	 * This method initializes jLabel7
	 * 
	 * @return javax.swing.JLabel
	 */
	private JLabel getJLabel7() {
		if(jLabel7 == null) {
			jLabel7 = new JLabel();
			jLabel7.setText("Robna grupa");
		}
		return jLabel7;
	}

	/**
	 * This method initializes jLabel8
	 * 
	 * @return javax.swing.JLabel
	 */
	private JLabel getJLabel8() {
		if(jLabel8 == null) {
			jLabel8 = new JLabel();
			jLabel8.setText("Prosečna nabavna cena");
		}
		return jLabel8;
	}

	/**
	 * This method initializes jLabel9
	 * 
	 * @return javax.swing.JLabel
	 */
	private JLabel getJLabel9() {
		if(jLabel9 == null) {
			jLabel9 = new JLabel();
			jLabel9.setText("Planska cena");
		}
		return jLabel9;
	}

	/**
	 * This method initializes jLabel10
	 * 
	 * @return javax.swing.JLabel
	 */
	private JLabel getJLabel10() {
		if(jLabel10 == null) {
			jLabel10 = new JLabel();
			jLabel10.setText("Zadnja nabavna cena");
		}
		return jLabel10;
	}

	/**
	 * This method initializes dfProdajnaCena
	 * 
	 * @return rs.evvinor.swing.fields.PzDoubleField
	 */
	private PzDoubleField getDfProdajnaCena() {
		// The stock panel's value fields are all built the same way and made non-focusable, so
		// tabbing skips them. setStanje fills them and they are not edited by hand.
		if(dfProdajnaCena == null) {
			dfProdajnaCena = new PzDoubleField();
			dfProdajnaCena.setFont(new java.awt.Font("Tahoma",java.awt.Font.PLAIN,14));
			dfProdajnaCena.setPreferredSize(new java.awt.Dimension(60, 24));
			dfProdajnaCena.setSize(60, 24);
			dfProdajnaCena.setFocusable(false);
		}
		return dfProdajnaCena;
	}

	/**
	 * This method initializes dfProsecnaNC
	 * 
	 * @return rs.evvinor.swing.fields.PzDoubleField
	 */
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

	/**
	 * This method initializes dfPlanskaCena
	 * 
	 * @return rs.evvinor.swing.fields.PzDoubleField
	 */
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

	/**
	 * This method initializes dfZadnjaNC
	 * 
	 * @return rs.evvinor.swing.fields.PzDoubleField
	 */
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

	/**
	 * This method initializes dfRasKolicina
	 * 
	 * @return rs.evvinor.swing.fields.PzDoubleField
	 */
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

	/**
	 * This method initializes dfPakovanje
	 * 
	 * @return rs.evvinor.swing.fields.PzDoubleField
	 */
	private PzDoubleField getDfPakovanje() {
		// Shows the standard package size from the article view.
		if(dfPakovanje == null) {
			dfPakovanje = new PzDoubleField();
			dfPakovanje.setFont(new java.awt.Font("Tahoma",java.awt.Font.PLAIN,14));
			dfPakovanje.setPreferredSize(new java.awt.Dimension(60, 24));
			dfPakovanje.setSize(60, 24);
			dfPakovanje.setFocusable(false);
		}
		return dfPakovanje;
	}

	/**
	 * This method initializes tfTG
	 * 
	 * @return rs.evvinor.swing.fields.PzTextField
	 */
	private PzTextField getTfTG() {
		// Shows the PDV tariff group code taken from the Artikal.
		if(tfTG == null) {
			tfTG = new PzTextField();
			tfTG.setFont(new java.awt.Font("Tahoma",java.awt.Font.PLAIN,14));
			tfTG.setPreferredSize(new java.awt.Dimension(60, 24));
			tfTG.setSize(60, 24);
			tfTG.setFocusable(false);
		}
		return tfTG;
	}

	/**
	 * This method initializes tfRG
	 * 
	 * @return rs.evvinor.swing.fields.PzTextField
	 */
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

	/**
	 * This method initializes tfProizvodjac
	 * 
	 * @return rs.evvinor.swing.fields.PzTextField
	 */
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
	 * This method initializes tfJedMere
	 * 
	 * @return rs.evvinor.swing.fields.PzTextField
	 */
	private PzTextField getTfJedMere() {
		// Shows the unit of measure; the same value is kept in jm for the new line.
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

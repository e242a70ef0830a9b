/*
 * Provides a dialog for adding one article line (Artikalopstidokument) to the document taken from
 * the session parameter "umanjenje", or for editing the selected line of the table passed as
 * "table". setEntity, given a Stanjeartikal, loads its Artikal, caches tax rate, name, unit and
 * location, and calls setStanje to fill the read-only "Promet" panel and preset the price. Input
 * verifiers and actionPerformed check quantity and price against the Stanje row of the document's
 * radnajedinica, with rules that depend on its gTip, pTip, nacinVodjenja and minusKolicine codes.
 * On confirm, actionPerformed builds or changes the line, recomputes the document's totals and PDV
 * amount, and writes document and line in one transaction, putting totals and the table row back
 * if that fails. onInsert or onUpdate must set the confirm button's action command first, since
 * actionPerformed branches on it.
 */
package rs.evvinor.analitike.gui.artikli.uvecanje_umanjenje.umanjenje;

import java.awt.BorderLayout;
import java.awt.Color;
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
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;

import rs.evvinor.core.format.BDConverter;
import rs.evvinor.db.PzEntity;
import rs.evvinor.db.PzEntityManager;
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
import rs.evvinor.swing.util.PzSwingUtility;

/**
 * Keeps per-article state between setEntity (or the edit-mode constructor) and actionPerformed:
 * art, stopPDV, naziv, jm and lokacija must be filled before confirming, because the insert and
 * update branches read them without loading them again.
 */
public class Dodavanje extends PzDialogInsert {

	private static final long serialVersionUID = -3362895422040638148L;
	
	/**
	 * Displays this dialog standalone.
	 */
	public static void main(String[] args) {
		// Builds and shows the dialog on the Swing event thread through the JFrame constructor,
		// which runs initGUI but reads no session parameters.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				JFrame frame = new JFrame();
				Dodavanje inst = new Dodavanje(frame);
				inst.setVisible(true);
			}
		});
	}
	
	/**
	 * Builds the widgets only; umanjenje and tabela stay null and izmena stays false with this
	 * constructor.
	 */
	public Dodavanje(JFrame frame) {
		super(frame);
		initGUI();
	}
	
	private PzPanelHeader header;
	private PzButton btnPotvrdi;
	private PzDoubleField dfPrRabata;
	private PzDoubleField dfCena;
	private JLabel lblSifraArtikla;
	private PzPanel mainPanel;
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
	 * Document the lines belong to; its radnajedinica drives every stock and price rule here, and
	 * its iznosBezPoreza, iznosSaPorezom and pdvIznos are changed in memory before each save.
	 */
	private Opstidokument umanjenje;
	/**
	 * Line being built on insert, or the table's selected line being edited on update.
	 */
	private Artikalopstidokument artumanjenje;
	/**
	 * Selected line kept so it can be put back into the table row when an update fails.
	 */
	private Artikalopstidokument artumanjenjeStari;
	private JLabel jLabel3;
	private JLabel jLabel2;
	private JLabel jLabel1;
	private PzPanel jPanelPromet;
	/**
	 * True when the session parameter "update" is set; setStanje then leaves dfCena as it was
	 * loaded from the line.
	 */
	private boolean izmena;
	/**
	 * Tax percentage from art.getStopa("PDV"); a value of 20 means 20 percent in the price
	 * formulas of actionPerformed.
	 */
	private double stopPDV;
	private String tg;
	/**
	 * Location code built from stalaza, nivo and paleta and stored on the line.
	 */
	private String lokacija;
	/**
	 * Old line's amounts, quantity times price, set by onUpdate; the update branch subtracts them
	 * from the document totals before adding the new amounts.
	 */
	private BigDecimal prethodniIznosBezPDV;
	private BigDecimal prethodniIznosSaPDV;
	  /**
	   * Name, unit, stock row and article of the current selection, set by setEntity or, when
	   * editing, by the PzDialog constructor.
	   */
	  String naziv;
	  String jm;
	  Stanjeartikal stanjeArtikal;
	  Artikal art;
	  /**
	   * Table of the document's lines; rows are added or replaced through it inside the same
	   * transaction as the document merge.
	   */
	  private PzTable tabela;
	
	/**
	 * Puts the header in row 0 of mainPanel and plGlavni below it across rows 1 to 3; plGlavni has
	 * labels in column 0, inputs in column 1, the Promet panel in column 2 over rows 0 to 3, and
	 * the confirm button across row 4.
	 */
	protected void initGUI() {
		try {
			mainPanel = new PzPanel();
			mainPanel.setPaintGradient(true);
			GridBagLayout mainPanelLayout = new GridBagLayout();
			getContentPane().add(mainPanel, BorderLayout.CENTER);
			mainPanelLayout.rowWeights = new double[] {0.1, 0.1, 0.1, 0.1};
			mainPanelLayout.rowHeights = new int[] {7, 7, 7, 7};
			mainPanelLayout.columnWeights = new double[] {0.1, 0.1, 0.1, 0.1};
			mainPanelLayout.columnWidths = new int[] {7, 7, 7, 7};
			mainPanel.setLayout(mainPanelLayout);
			mainPanel.setPreferredSize(new java.awt.Dimension(575, 93));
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
					// The rabat label and field stay hidden; the insert branch always stores
					// procRabata as 0 and never reads dfPrRabata.
					lblPrRabata.setVisible(false);
				}
				{
					tfSifraArtikla = new PzTextField();
					plGlavni.add(tfSifraArtikla, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 0, 15), 0, 0));
					tfSifraArtikla.setFont(new java.awt.Font("Tahoma",java.awt.Font.PLAIN,14));
					tfSifraArtikla.setPreferredSize(new java.awt.Dimension(60, 24));
					// Ties the code field to Stanjeartikal and PzArtikliBrowser; setEntity
					// receives the chosen entity and casts it to Stanjeartikal.
					tfSifraArtikla.setFKField(Stanjeartikal.class, PzArtikliBrowser.class, true, null);
					tfSifraArtikla.setSize(60, 24);
					// Checks run in this order when focus leaves the code field; the first failing
					// check shows its message and keeps focus by returning false.
					tfSifraArtikla.setCustomInputVerifier(new InputVerifier() {
						public boolean verify(JComponent input) {
							try 
							{
								// Stock row for this article in the document's radnajedinica; null
								// when none exists.
								Stanje s = PzEntityManager.find(Stanje.class, new StanjePK(tfSifraArtikla.getVal(), umanjenje.getRadnajedinica()));
								
								// A missing stock row is refused unless gTip is "E" and pTip is
								// "V" or "W"; in that case only the duplicate check below still
								// applies.
								if (s==null && !(umanjenje.getRadnajedinica().getgTip().equals("E") && (umanjenje.getRadnajedinica().getpTip().equals("V") || umanjenje.getRadnajedinica().getpTip().equals("W"))))
								{
									JOptionPane.showMessageDialog(null, "Artikal nema stanje!", "Informacija", JOptionPane.INFORMATION_MESSAGE);
									return false;
								} else
								if(s!=null)
								{
									// For gTip "V", an article with zero average cost is refused
									// when nacinVodjenja is "PRNC", and one with zero selling
									// price when it is "PRODAJNA", since setStanje would preset
									// that zero as the price.
									if (s.getProsNabCena().doubleValue()==0 && umanjenje.getRadnajedinica().getgTip().equals("V") && umanjenje.getRadnajedinica().getNacinVodjenja().equals("PRNC"))
									{
										JOptionPane.showMessageDialog(null, "Artikal nema formiranu prosečnu nabavnu cenu. RAD NEMOGUĆ!", "Informacija", JOptionPane.INFORMATION_MESSAGE);
										return false;
									}
									
									if (s.getProdCena()==0 && umanjenje.getRadnajedinica().getgTip().equals("V") && umanjenje.getRadnajedinica().getNacinVodjenja().equals("PRODAJNA"))
									{
										JOptionPane.showMessageDialog(null, "Artikal nema formiranu prodajnu cenu. RAD NEMOGUĆ!", "Informacija", JOptionPane.INFORMATION_MESSAGE);
										return false;
									}
									
									if (!(umanjenje.getRadnajedinica().getgTip().equals("E") && ( umanjenje.getRadnajedinica().getpTip().equals("V") ||  umanjenje.getRadnajedinica().getpTip().equals("W"))))
									{
										// Available stock is kolicina minus alocKolicina; under
										// "ZABRANJEN" even exactly 0 is refused here, e.g. 5 on
										// hand and 5 allocated gives 0 and blocks the article.
										if ((s.getKolicina()-s.getAlocKolicina()) <=0 && umanjenje.getRadnajedinica().getMinusKolicine().equals("ZABRANJEN")) {
		                                    double kol = s.getKolicina()-s.getAlocKolicina();
		                                    JOptionPane.showMessageDialog(null, "Artikal u magacinu (prodavnici) "+kol+". RAD NEMOGUĆ", "Informacija", JOptionPane.INFORMATION_MESSAGE);
		                                    return false;
		                                }
		                            }
		                        }
		                        // Refuses an article that the document already has, so this form
		                        // does not add the same article twice.
		                        if(umanjenje.artikalExists(tfSifraArtikla.getVal())){
		                        	PzSwingUtility.showErrorMessage(SwingUtilities.getRoot(input), "Artikal već postoji na umanjenju!");
		                        	return false;
		                        }
		                        return true;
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
					dfKolicina.setLimit(5, 3);
					dfKolicina.setSize(60, 24);
					// Verifies quantity on focus loss with the same rule as the confirm button:
					// only positive values, and for units other than "E" with "V" or "W", a
					// shortfall is refused under "ZABRANJEN" or needs a yes.
					dfKolicina.setInputVerifier(new InputVerifier() {
						public boolean verify(JComponent input) {
							try {
								if (dfKolicina.getVal()<=0)
		                        {
		                            JOptionPane.showMessageDialog(null, "Količina ne može biti 0!", "Informacija", JOptionPane.INFORMATION_MESSAGE);
		                            return false;
		                        }
		                        if (umanjenje.getRadnajedinica().getgTip().equals("E") && (umanjenje.getRadnajedinica().getpTip().equals("V") ||  umanjenje.getRadnajedinica().getpTip().equals("W")))
		                        {
		                            return true;
		                        }

				                Stanje s = PzEntityManager.find(Stanje.class, new StanjePK(tfSifraArtikla.getVal(), umanjenje.getRadnajedinica()));
		                        // Shortfall example: 10 on hand, 4 allocated and 7 entered gives
		                        // -1, so the rule applies; 6 entered gives 0 and passes.
		                        if (s.getKolicina() - s.getAlocKolicina() - dfKolicina.getVal()  < 0)
		                        {
		                            if (umanjenje.getRadnajedinica().getMinusKolicine().equals("ZABRANJEN"))
		                            {
		                                JOptionPane.showMessageDialog(null, "Zabranjen ulazak u minus!", "Informacija", JOptionPane.INFORMATION_MESSAGE);
		                                return false;
		                            }
		                            else
		                            {
		                                // Only NO_OPTION refuses; closing the prompt returns
		                                // CLOSED_OPTION and is accepted like YES.
		                                int rez = JOptionPane.showConfirmDialog(SwingUtilities.getRoot(input), "Nedovoljna količina. OK?", "Informacija", JOptionPane.YES_NO_OPTION);
		                                if (rez == JOptionPane.NO_OPTION)
		                                {
		                                    dfKolicina.requestFocus();
		                                    return false;
		                                }
		                                else
		                                    return true;
		                            }
		                        }
		                    } catch (Exception e) {
		                        PzMysqlExceptionHandler.handle(SwingUtilities.getRoot(input), e);
		                        return true;
		                    }
		                    return true;
						}
					});
				}
				{
					dfCena = new PzDoubleField();
					plGlavni.add(dfCena, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 0, 15), 0, 0));
					dfCena.setFont(new java.awt.Font("Tahoma",java.awt.Font.PLAIN,14));
					dfCena.setPreferredSize(new java.awt.Dimension(60, 24));
					dfCena.setLimit(7, 2);
					dfCena.setSize(60, 24);
					// Blocks zero or negative prices; setStanje presets 0 when the article has no
					// stock row, so such a price must be typed in.
					dfCena.setInputVerifier(new InputVerifier() {
						public boolean verify(JComponent input) {
							if(dfCena.getVal()<=0)
							{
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
					btnPotvrdi = new PzButton();
					plGlavni.add(btnPotvrdi, new GridBagConstraints(0, 4, 3, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
					plGlavni.add(getJPanelPromet(), new GridBagConstraints(2, 0, 1, 4, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 5), 0, 0));
					btnPotvrdi.setText("Potvrdi");
					btnPotvrdi.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/analitike/resource/img/check.png")));
					// The dialog handles the click itself; actionPerformed reads the command set
					// by onInsert or onUpdate.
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
			// The code field gets the first focus; in edit mode the PzDialog constructor moves
			// focus to dfKolicina.
			tfSifraArtikla.requestFocus();
			pack();
			// Fixes the size after pack, replacing the packed size.
			this.setSize(575, 479);
			this.setResizable(false);
		} catch (Exception e) {
		    PzMysqlExceptionHandler.handle(this, e);
		}
	}
	
	/**
	 * Constructor used inside the application: reads the document, the mode flag and the table
	 * from the session. tfSifraArtikla and the other fields must already exist when super returns,
	 * since they are used right after it.
	 */
	public Dodavanje(PzDialog dialog)
	{
		super(dialog);
		
		umanjenje = (Opstidokument) getSession().getParameter("umanjenje");
		// The session must carry "update", because unboxing a missing Boolean here would throw.
		izmena = (Boolean) getSession().getParameter("update");
		tabela = (PzTable) getSession().popParameter("table");
		tfSifraArtikla.setParamToPass(umanjenje.getRadnajedinica());
		tfSifraArtikla.setEntityChecker(new PzStanjeartikalChecker(tfSifraArtikla, umanjenje.getRadnajedinica()));
		
		if (izmena)
        {
            // In edit mode the article code is read from tfSifraArtikla, so it must already hold
            // the selected line's code, as onUpdate sets it.
            artumanjenje = (Artikalopstidokument) tabela.getSelectedEntity();
            artumanjenjeStari = (Artikalopstidokument) tabela.getSelectedEntity();
            stanjeArtikal = null;
            try {
               // Loads the same per-article state that setEntity loads, so confirming works
               // without a new selection.
               stanjeArtikal =  PzEntityManager.find(Stanjeartikal.class, new StanjeartikalPK(tfSifraArtikla.getVal(), umanjenje.getRadnajedinica()));
               art =  PzEntityManager.find(Artikal.class, tfSifraArtikla.getVal());
            } catch (Exception e) {
                PzMysqlExceptionHandler.handle(this, e);
            }
                stopPDV = art.getStopa("PDV");
                naziv = stanjeArtikal.getNaziv();
                tg = art.getTarifnaGrupa("PDV").getOznTarGr();
                jm = stanjeArtikal.getJedMere();
                // Yields "00" when no stalaza is set, and otherwise stalaza, nivo and paleta.
                lokacija = stanjeArtikal.getStalaza() == null ? "00" : stanjeArtikal.getStalaza() + (stanjeArtikal.getNivo() == null ? "00" : stanjeArtikal.getNivo()) + (stanjeArtikal.getPaleta() == null ? "00" : stanjeArtikal.getPaleta());
                dfKolicina.setVal(artumanjenje.getKolicina());
                // gTip "E" shows the price with tax and other units the price without tax,
                // matching how actionPerformed reads dfCena back.
                if (umanjenje.getRadnajedinica().getgTip().equals("E"))
                    dfCena.setVal(artumanjenje.getCenaSaPorezom());
                else
                    dfCena.setVal(artumanjenje.getCenaBezPoreza());
                // izmena is true here, so setStanje fills the Promet panel but keeps dfCena as
                // just set.
                setStanje(stanjeArtikal);
                dfKolicina.requestFocus();
                dfCena.setEnabled(true);
            
        }
        else
        {
            tfSifraArtikla.requestFocus();
        }
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
	    // Taken before branching so the catch blocks can check and roll back its transaction.
	    EntityManager em = PzEntityManager.getEm();
	    // Only btnPotvrdi is registered, so the source is that PzButton; its command picks the
	    // branch.
	    String actionCommand = ((PzButton)e.getSource()).getActionCommand();
        if (actionCommand.equals("insert"))
        {
            // A non-null stariIznos means the document totals were changed in memory and must be
            // put back on failure; redDodat marks a row added to the table but not yet committed.
            BigDecimal stariIznosBezPoreza = null;
            BigDecimal stariIznosSaPorezom = null;
            boolean redDodat = false;
            try {
            	// Same checks as the verifiers, repeated here because a field that never had focus
            	// was never verified; returning leaves the dialog open.
            	if (dfKolicina.getVal() <= 0)
                {
                    PzSwingUtility.showErrorMessage(SwingUtilities.getRoot(this), "Količina mora biti veća od 0.");
                    dfKolicina.requestFocus();
                    return;
                }
                if(dfCena.getVal() <= 0)
                {
                    PzSwingUtility.showErrorMessage(SwingUtilities.getRoot(this), "Cena ne može biti manja od 0.");
                    dfCena.requestFocus();
                    return;
                }
                
                // Units with gTip "E" and pTip "V" or "W" skip the stock check; all others compare
                // available stock with the quantity.
                if (!(umanjenje.getRadnajedinica().getgTip().equals("E") && (umanjenje.getRadnajedinica().getpTip().equals("V") ||  umanjenje.getRadnajedinica().getpTip().equals("W"))))
	            {
	                Stanje s = PzEntityManager.find(Stanje.class, new StanjePK(tfSifraArtikla.getVal(), umanjenje.getRadnajedinica()));
	                if (s.getKolicina() - s.getAlocKolicina() - dfKolicina.getVal()  < 0)
	                {
	                    if (umanjenje.getRadnajedinica().getMinusKolicine().equals("ZABRANJEN"))
	                    {
	                        JOptionPane.showMessageDialog(null, "Zabranjen ulazak u minus!", "Informacija", JOptionPane.INFORMATION_MESSAGE);
	                        return;
	                    }
	                    else
	                    {
	                        int rez = JOptionPane.showConfirmDialog(SwingUtilities.getRoot(this), "Nedovoljna količina. OK?", "Informacija", JOptionPane.YES_NO_OPTION);
	                        if (rez == JOptionPane.NO_OPTION)
	                        {
	                            dfKolicina.requestFocus();
	                            return;
	                        }
	                    }
	                }
	            }
                
                // A new line entity for each insert; art comes from setEntity, so an article must
                // be chosen first.
                artumanjenje = new Artikalopstidokument();
                artumanjenje.init(art, umanjenje);
                artumanjenje.setKolicina(dfKolicina.getVal());
                artumanjenje.setNaziv(naziv);
                // Example with stopPDV 20: under gTip "E" an entered 120 is the price with tax and
                // gives 120*100/120 = 100 without tax; otherwise an entered 100 is without tax and
                // gives 100*1.2 = 120 with tax.
                if (umanjenje.getRadnajedinica().getgTip().equals("E"))
                {
                    artumanjenje.setCenaSaPorezom(dfCena.getVal());
                    artumanjenje.setCenaBezPoreza(dfCena.getVal() * 100 / (100 + stopPDV));
                    // prodCena takes the entered value in both branches, whether that value
                    // includes tax or not.
                    artumanjenje.setProdCena(BDConverter.getProdCena(dfCena.getVal()));
                }
                else
                {
                    artumanjenje.setCenaBezPoreza(dfCena.getVal());
                    artumanjenje.setCenaSaPorezom(dfCena.getVal() * (1 + stopPDV / 100));
                    artumanjenje.setProdCena(BDConverter.getProdCena(dfCena.getVal()));
                }
                artumanjenje.setProcRabata(0d);
                artumanjenje.setJm(jm);
                artumanjenje.setLokacija(lokacija);
                // Average cost comes from the read-only Promet field that setStanje filled.
                artumanjenje.setProsNabCena(BDConverter.getPrnc(dfProsecnaNC.getVal()));
                artumanjenje.setOpstidokument(umanjenje);
                // Totals are saved before they change; each grows by quantity times price, e.g. 3
                // at 100 adds 300 without tax and 3 at 120 adds 360 with tax, and pdvIznos becomes
                // the new difference.
                stariIznosBezPoreza = umanjenje.getIznosBezPoreza();
                stariIznosSaPorezom = umanjenje.getIznosSaPorezom();
                umanjenje.setIznosBezPoreza(umanjenje.getIznosBezPoreza().add(BDConverter.getIznos(artumanjenje.getKolicina() * artumanjenje.getCenaBezPoreza())));
                umanjenje.setIznosSaPorezom(umanjenje.getIznosSaPorezom().add(BDConverter.getIznos(artumanjenje.getKolicina() * artumanjenje.getCenaSaPorezom())));
                umanjenje.setPdvIznos(umanjenje.getIznosSaPorezom().subtract(umanjenje.getIznosBezPoreza()));
	                // Document merge and table insert share one transaction; redDodat is true only
	                // between the table insert and a finished commit.
	                em.getTransaction().begin();
                    em.merge(umanjenje);
                tabela.insert(artumanjenje, em);
                redDodat = true;
                em.getTransaction().commit();
                redDodat = false;
                // Cleared once committed, so a failure in commitInsert leaves the stored totals
                // alone.
                stariIznosBezPoreza = null;
                tabela.commitInsert();
            } catch (Exception e1)
                {
                    // Rolls back while the transaction is still open, takes back the row the table
                    // had already added, and puts the document totals back.
                    if(em.getTransaction().isActive()){
                        em.getTransaction().rollback();
                        tabela.removeSelectedEntity(false, false);
                    } else if (redDodat) {
                        tabela.removeSelectedEntity(false, false);
                    }
                    if (stariIznosBezPoreza != null) {
                        umanjenje.setIznosBezPoreza(stariIznosBezPoreza);
                        umanjenje.setIznosSaPorezom(stariIznosSaPorezom);
                        umanjenje.setPdvIznos(stariIznosSaPorezom.subtract(stariIznosBezPoreza));
                    }
                PzMysqlExceptionHandler.handle(this, e1);
                }
        } else
        if (actionCommand.equals("update"))
        {
            BigDecimal stariIznosBezPoreza = null;
            BigDecimal stariIznosSaPorezom = null;
            try {
            	// Same quantity and price checks as on insert; returning leaves the dialog open.
            	if(dfKolicina.getVal() <= 0){
                    PzSwingUtility.showErrorMessage(SwingUtilities.getRoot(this), "Količina mora biti veća od 0.");
                    dfKolicina.requestFocus();
                    return;
                }
                if (dfCena.getVal() <= 0){
                    PzSwingUtility.showErrorMessage(SwingUtilities.getRoot(this), "Cena ne može biti manja od 0.");
                    dfCena.requestFocus();
                    return;
                }
               
                if (!(umanjenje.getRadnajedinica().getgTip().equals("E") && (umanjenje.getRadnajedinica().getpTip().equals("V") ||  umanjenje.getRadnajedinica().getpTip().equals("W"))))
                {
                    Stanje s = PzEntityManager.find(Stanje.class, new StanjePK(tfSifraArtikla.getVal(), umanjenje.getRadnajedinica()));
                    // As on insert, the prompt appears only when available stock minus the
                    // quantity drops below zero.
                    if (s.getKolicina() - s.getAlocKolicina() - dfKolicina.getVal() < 0)
                    {
                        if (umanjenje.getRadnajedinica().getMinusKolicine().equals("ZABRANJEN"))
                        {
                            JOptionPane.showMessageDialog(null, "Zabranjen ulazak u minus!", "Informacija", JOptionPane.INFORMATION_MESSAGE);
                            return;
                        }
                        else
                        {
                            int rez = JOptionPane.showConfirmDialog(SwingUtilities.getRoot(this), "Nedovoljna količina. OK?", "Informacija", JOptionPane.YES_NO_OPTION);
                            if (rez == JOptionPane.NO_OPTION)
                            {
                                dfKolicina.requestFocus();
                                return;
                            }
                        }
                    }
                }
                     
                // Changes the selected line in place; naziv, jm and lokacija come from the
                // edit-mode load, since onUpdate disables the code field.
                artumanjenje.setKolicina(dfKolicina.getVal());
                artumanjenje.setNaziv(naziv);
                if (umanjenje.getRadnajedinica().getgTip().equals("E"))
                {
                    artumanjenje.setCenaSaPorezom(dfCena.getVal());
                    artumanjenje.setCenaBezPoreza(dfCena.getVal() * 100 / (100 + stopPDV));
                    artumanjenje.setProdCena(BDConverter.getProdCena(dfCena.getVal()));
                }
                else
                {
                    artumanjenje.setCenaBezPoreza(dfCena.getVal());
                    artumanjenje.setCenaSaPorezom(dfCena.getVal() * (1 + stopPDV / 100));
                    artumanjenje.setProdCena(BDConverter.getProdCena(dfCena.getVal()));
                }
                artumanjenje.setJm(jm);
                artumanjenje.setLokacija(lokacija);
                artumanjenje.setProsNabCena(BDConverter.getPrnc(dfProsecnaNC.getVal()));
                System.out.println(prethodniIznosBezPDV);
                System.out.println(prethodniIznosSaPDV);
                stariIznosBezPoreza = umanjenje.getIznosBezPoreza();
                stariIznosSaPorezom = umanjenje.getIznosSaPorezom();
                // Swaps the old line's share for the new one: e.g. a total of 1000 with a previous
                // 300, and a new 2 at 100, gives 1000 - 300 + 200 = 900.
                umanjenje.setIznosBezPoreza(umanjenje.getIznosBezPoreza().subtract(prethodniIznosBezPDV).add(BDConverter.getIznos(artumanjenje.getKolicina() * artumanjenje.getCenaBezPoreza())));
                umanjenje.setIznosSaPorezom(umanjenje.getIznosSaPorezom().subtract(prethodniIznosSaPDV).add(BDConverter.getIznos(artumanjenje.getKolicina() * artumanjenje.getCenaSaPorezom())));
                umanjenje.setPdvIznos(umanjenje.getIznosSaPorezom().subtract(umanjenje.getIznosBezPoreza()));
                
                // Document and changed row are written in one transaction, and only after commit
                // does commitUpdate confirm the table change.
                em.getTransaction().begin();
                em.merge(umanjenje);
                tabela.updateSelectedEntity(artumanjenje, em);
                em.getTransaction().commit();
                stariIznosBezPoreza = null;
                tabela.commitUpdate();
              
            } catch (Exception e1)
                {
                   // While the transaction is open, rolls back and puts artumanjenjeStari into the
                   // selected row; saved totals are restored whenever the in-memory change was not
                   // committed.
                   if(em.getTransaction().isActive()){
                        em.getTransaction().rollback();
                        tabela.updateSelectedEntity(artumanjenjeStari, false);
                    }
                    if (stariIznosBezPoreza != null) {
                        umanjenje.setIznosBezPoreza(stariIznosBezPoreza);
                        umanjenje.setIznosSaPorezom(stariIznosSaPorezom);
                        umanjenje.setPdvIznos(stariIznosSaPorezom.subtract(stariIznosBezPoreza));
                    }
                    PzMysqlExceptionHandler.handle(this, e1);
                }
        }
        // Closes after either branch finishes or its error is handled; the validation returns
        // above skip this and keep the dialog open.
        this.dispose();
	}

	/**
	 * Points the confirm button at the insert branch of actionPerformed.
	 */
	@Override
	protected void onInsert() {
		btnPotvrdi.setActionCommand("insert");
	}

	/**
	 * Loads the selected line into the fields, locks the article code and records the line's old
	 * amounts; these must be in place before the update branch subtracts prethodniIznos from the
	 * totals.
	 */
	@Override
	protected void onUpdate() {
		try {
			btnPotvrdi.setActionCommand("update");
			tabela = (PzTable) getSession().getParameter("table");
            Artikalopstidokument artotpis = (Artikalopstidokument) tabela.getSelectedEntity();
            tfSifraArtikla.setVal(artotpis.getId().getSfrProizvod());
            tfSifraArtikla.setEnabled(false);
            dfKolicina.setVal(artotpis.getKolicina());
            dfKolicina.setEnabled(true);
            if (artotpis.getOpstidokument().getRadnajedinica().getgTip().equals("E"))
                dfCena.setVal(artotpis.getCenaSaPorezom());
            else
                dfCena.setVal(artotpis.getCenaBezPoreza());
            dfCena.setEnabled(true);
            tfSifraArtikla.setEnabled(false);
            // Example: 4 at 50 without tax and 60 with tax gives 200 and 240, as
            // BDConverter.getIznos returns them.
            prethodniIznosBezPDV = BDConverter.getIznos(artotpis.getKolicina() * artotpis.getCenaBezPoreza());
            prethodniIznosSaPDV = BDConverter.getIznos(artotpis.getKolicina() * artotpis.getCenaSaPorezom());
            System.out.println(prethodniIznosBezPDV);
            System.out.println(prethodniIznosSaPDV);

        }
		catch (Exception e) {
			 PzMysqlExceptionHandler.handle(this, e);
		}
	}
	
	/**
	 * Fills the read-only Promet panel from the Stanjeartikal and the Stanje row of the document's
	 * unit, and presets dfCena only when adding.
	 */
	public void setStanje(Stanjeartikal stanjeArtikal)
    {
        try {
             tfRG.setVal(stanjeArtikal.getOznRobGr());
            dfPakovanje.setVal(stanjeArtikal.getStandPak());
            Stanje s = PzEntityManager.find(Stanje.class, new StanjePK(stanjeArtikal.getId().getSfrProizvod(), umanjenje.getRadnajedinica()));
            // Stock figures fall back to 0 when there is no Stanje row; available is kolicina
            // minus alocKolicina, e.g. 10 and 3 give 7.
            dfRasKolicina.setVal(s != null ? s.getKolicina() - s.getAlocKolicina() : 0.0);
            dfZadnjaNC.setVal(s != null ? s.getZadNabCena() : 0.0);
            dfProdajnaCena.setVal(s != null ? s.getProdCena() : 0.0);
            dfProsecnaNC.setVal(s != null ? s.getProsNabCena() : 0.0);
            dfPlanskaCena.setVal(stanjeArtikal.getCenaPlanska());
            // Shows the producer code from getSfrProizvodjac, or an empty string when
            // getProizvodjac is null.
            tfProizvodjac.setVal(stanjeArtikal.getProizvodjac() != null ? stanjeArtikal.getSfrProizvodjac() : "");
            tfJedMere.setVal(stanjeArtikal.getJedMere());
            // When adding: gTip "V" with "PRNC" presets average cost, any other unit the selling
            // price, and no stock row presets 0.
            if (!izmena)
            {
                if (s != null)
                {
                    if (umanjenje.getRadnajedinica().getgTip().equals("V") && umanjenje.getRadnajedinica().getNacinVodjenja().equals("PRNC"))
                        dfCena.setVal(s.getProsNabCena());
                    else
                        dfCena.setVal(s.getProdCena());
                }
                else
                {
                    dfCena.setVal(0.0);
                }
            }
            dfCena.setEnabled(true);
        } 
        catch (Exception e) { PzMysqlExceptionHandler.handle(this, e); }
    }
	
	/**
	 * Receives the selected Stanjeartikal, shows its code, loads its Artikal and caches tax rate,
	 * name, tariff group, unit and location before filling the panel; a null entity is ignored and
	 * the previous selection stays.
	 */
	@Override
	public void setEntity(PzEntity entity, Component component)
    {
        if (entity == null) return;

        stanjeArtikal = (Stanjeartikal) entity;
        tfSifraArtikla.setVal(stanjeArtikal.getId().getSfrProizvod());
        
		try {
            
			// If this lookup fails, the handler reports it, art is cleared and the form is not
			// filled for the new article.
			art =  PzEntityManager.find(Artikal.class, stanjeArtikal.getId().getSfrProizvod());
		} catch (Exception e) { PzMysqlExceptionHandler.handle(this, e); art = null; return; }
		
        stopPDV = art.getStopa("PDV");
        naziv = stanjeArtikal.getNaziv();
        tg = art.getTarifnaGrupa("PDV").getOznTarGr();
        jm = stanjeArtikal.getJedMere();
        // Example: stalaza "A", nivo null and paleta "3" give "A003"; a null stalaza gives "00"
        // whatever nivo and paleta hold.
        lokacija = stanjeArtikal.getStalaza() == null ? "00" : stanjeArtikal.getStalaza() + (stanjeArtikal.getNivo() == null ? "00" : stanjeArtikal.getNivo()) + (stanjeArtikal.getPaleta() == null ? "00" : stanjeArtikal.getPaleta());
        // After a selection, focus moves on to the quantity.
        dfKolicina.requestFocus();
        setStanje(stanjeArtikal);
    }

	/**
	 * Insert title; both header methods use the same icon.
	 */
	@Override
	protected void setHeaderOnInsert() {
		setHeaderTitle("Unos podataka");
        setHeaderIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/analitike/resource/img/book_blue_add.png")));
	}

	@Override
	protected void setHeaderOnUpdate() {
		setHeaderTitle("Izmena podataka");
        setHeaderIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/analitike/resource/img/book_blue_add.png")));
	}
	
	/**
	 * Returns an instance for the GUI builder, without initializing the GUI.
	 */
	public static Object getGUIBuilderInstance(){
		return new Dodavanje(false);
	}
	
	/**
	 * Constructor for getGUIBuilderInstance; it does not call initGUI itself, so it builds no
	 * fields here.
	 */
	public Dodavanje(Boolean initGUI){}

			/**
			 * Builds the Promet panel once and reuses it; labels sit in column 0 and their
			 * matching read-only values in column 1, one pair per row over rows 0 to 9.
			 */
			private PzPanel getJPanelPromet() {
				if(jPanelPromet == null) {
					jPanelPromet = new PzPanel();
					jPanelPromet.setBorder(BorderFactory.createTitledBorder(null, "Promet", TitledBorder.LEADING, TitledBorder.DEFAULT_POSITION, new java.awt.Font("Segoe UI",java.awt.Font.BOLD,12), new java.awt.Color(0,0,165)));
					jPanelPromet.setOpaque(false);
					GridBagLayout jPanelPrometLayout = new GridBagLayout();
					jPanelPromet.setPreferredSize(new java.awt.Dimension(359, 297));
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
			 * Each label getter creates its JLabel on the first call and returns the same one
			 * afterwards, so getJPanelPromet can call them freely.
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
			 * Value fields are neither focusable nor editable, so they stay out of the tab order;
			 * setStanje writes this one.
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
			
			/**
			 * Besides being shown, its value is read back by actionPerformed as the line's
			 * prosNabCena.
			 */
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
			 * Text fields for the panel follow the same read-only pattern as the numeric ones.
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

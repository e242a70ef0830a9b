/*
 * Adds one article line to a document taken from the dialog session ("otpis"), or edits the line
 * selected in the session's "table", and keeps the document's totals in step with the line.
 * initGUI lays out code, quantity and price inputs beside a read-only stock panel. Choosing an
 * article through setEntity, or opening an edit in the constructor, loads the article's tax rate,
 * name, unit and location and then fills that panel through setStanje. Field verifiers reject bad
 * input as the user leaves each field, and actionPerformed repeats those checks before it derives
 * both prices, adjusts the totals and saves the document and line in one transaction. onInsert or
 * onUpdate decides which branch the confirm button runs, and an edit also relies on the old line
 * amounts that onUpdate records.
 */
package rs.evvinor.analitike.gui.artikli.otpis;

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
   * The document read from the session by the dialog constructor. The code verifier, the quantity
   * verifier, setStanje and both save branches read its Radnajedinica for stock lookups and type
   * rules, so it must be set before any of them runs.
   */
  private Opstidokument otpis;
  private Artikalopstidokument artotpis;
  /**
   * The selected row as read by the constructor for an edit. After an update is rolled back, it is
   * written back into the table.
   */
  private Artikalopstidokument artotpisStari;
  private ArtikalopstidokumentPK artotpisPK;
  private Aodtaksa artotpistaksa;
  private AodtaksaPK artotpistaksaPK;
  private JLabel jLabel3;
  private JLabel jLabel2;
  private JLabel jLabel1;
  private JPanel jPanelPromet;
  private PzPanel jPanel1;
  /**
   * True when the session's "update" parameter is set. In that case setStanje keeps the row's own
   * price, and shouldBeShown requires art to be loaded.
   */
  private boolean izmena;
  /**
   * Tax rate in percent from art.getStopa("PDV"). It turns one price into the other: at 20, a
   * price of 100 without tax becomes 120 with tax.
   */
  private double stopPDV;
  /**
   * Code from art.getTarifnaGrupa("PDV"). setStanje shows it, so it must be assigned before
   * setStanje is called, as both the constructor and setEntity do.
   */
  private String tg;
  /**
   * Concatenation of getStalaza, getNivo and getPaleta built from the chosen stock row, or "00"
   * when getStalaza is null. It is copied onto the saved line.
   */
  private String lokacija;
  private BigDecimal prethodniIznosBezPDV;
  private BigDecimal prethodniIznosSaPDV;

  /**
   * naziv and jm are copied from the stock row onto the saved line. Both are assigned only by the
   * constructor's edit branch and by setEntity.
   */
  String naziv;
  String jm;
  Stanjeartikal stanjeArtikal;
  /**
   * Supplies the tax rate and the tariff code, and is passed to the new line's init. A save needs
   * it to be non-null, which means an article was chosen or an edit was loaded.
   */
  Artikal art;

  /**
   * Opens the dialog with a bare frame on the Swing event thread. The JFrame constructor only
   * builds the layout and reads no session parameters, so otpis stays null.
   */
  public static void main(String[] args) {
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        JFrame frame = new JFrame();
        Dodavanje inst = new Dodavanje(frame);
        inst.setVisible(true);

      }
    });
  }

  /**
   * Builds the layout directly through initGUI. Unlike the PzDialog constructor, it reads no
   * session data.
   */
  public Dodavanje(JFrame frame) {
    super(frame);
    initGUI();
  }

  /**
   * Reads the document and the edit flag from the session. For an edit it loads the selected row's
   * article and fills the form from it.
   */
  public Dodavanje(PzDialog dialog) {
    super(dialog);
    otpis = (Opstidokument)getSession().getParameter("otpis");
    // The "update" parameter must be present: unboxing a null Boolean throws NullPointerException.
    izmena = (Boolean)getSession().getParameter("update");
    tfSifraArtikla.setParamToPass(otpis.getRadnajedinica());
    // tfSifraArtikla is used straight after super(dialog) and this constructor never calls
    // initGUI, so the fields must already be built when super returns.
    tfSifraArtikla.setEntityChecker(new PzStanjeartikalChecker(tfSifraArtikla, otpis.getRadnajedinica()));
    if ( izmena ) {
      // artotpis is the row that the update branch of actionPerformed changes in place.
      // artotpisStari is read from the same selection so the table can be given back its row if
      // the save fails.
      artotpis = (Artikalopstidokument)((PzTable)getSession().getParameter("table")).getSelectedEntity();
      artotpisStari = (Artikalopstidokument)((PzTable)getSession().getParameter("table")).getSelectedEntity();
      stanjeArtikal = null;
      try {
        // The article code comes from tfSifraArtikla, which onUpdate fills from the selected row;
        // that must happen before this lookup. Stock data is keyed by that code together with the
        // document's Radnajedinica.
        stanjeArtikal = PzEntityManager.find(Stanjeartikal.class, new StanjeartikalPK(tfSifraArtikla.getVal(), otpis.getRadnajedinica()));
        art = PzEntityManager.find(Artikal.class, this.tfSifraArtikla.getVal());

      }
      catch (Exception e) {
        // On a failed lookup art stays null, so shouldBeShown returns false and the edit is not
        // opened.
        PzMysqlExceptionHandler.handle(this, e);
        return;
      }
      stopPDV = art.getStopa("PDV");
      naziv = stanjeArtikal.getNaziv();
      tg = art.getTarifnaGrupa("PDV").getOznTarGr();
      jm = stanjeArtikal.getJedMere();
      // A null part becomes "00". For example, stalaza 3, nivo null and paleta 12 give "3" + "00"
      // + "12" = "30012".
      lokacija =
          stanjeArtikal.getStalaza() == null ? "00" : deoLokacije(stanjeArtikal.getStalaza()) + deoLokacije(stanjeArtikal.getNivo())
              + deoLokacije(stanjeArtikal.getPaleta());
      dfKolicina.setVal(artotpis.getKolicina());
      // Units whose gTip is "E" show and enter prices with tax; every other unit works with the
      // price without tax. onUpdate and the save branches use the same split.
      if ( this.otpis.getRadnajedinica().getgTip().equals("E") ) {
        dfCena.setVal(artotpis.getCenaSaPorezom());
      }
      else {
        dfCena.setVal(artotpis.getCenaBezPoreza());
      }

      // Called after tg and naziv are set, because setStanje shows tg. With izmena true, it leaves
      // the price just loaded into dfCena unchanged.
      setStanje(stanjeArtikal);
      // For an edit, the code field is locked, so focus goes to the quantity.
      dfKolicina.requestFocus();
      dfCena.setEnabled(true);
    }
    else {
      tfSifraArtikla.requestFocus();
    }
  }

  /**
   * Builds the form as a grid. Labels sit in column 0 and inputs in column 1. The stock panel
   * occupies column 2 across rows 0 to 3, and the confirm button spans row 4. Any exception here
   * is only printed, so fields created after the failure point stay null.
   */
  protected void initGUI() {
    try {
      mainPanel = new PzPanel();
      mainPanel.setPaintGradient(true);
      BorderLayout mainPanelLayout = new BorderLayout();
      mainPanel.setLayout(mainPanelLayout);
      getContentPane().add(mainPanel, BorderLayout.CENTER);
      {
        header = new PzPanelHeader();
        mainPanel.add(header, BorderLayout.NORTH);
        header.setIcon(getHeaderIcon());
        header.setTitle(getHeaderTitle());
        header.setPreferredSize(new java.awt.Dimension(575, 62));
        header.setOpaque(false);
      }
      {
        plGlavni = new PzPanel();
        mainPanel.add(plGlavni, BorderLayout.CENTER);
        GridBagLayout plGlavniLayout = new GridBagLayout();
        plGlavni.setPreferredSize(new java.awt.Dimension(575, 368));
        // Only the last row and the last column have weight, so any extra space goes below the
        // inputs and to the stock panel's column.
        plGlavniLayout.rowWeights = new double[] { 0.0, 0.0, 0.0, 0.0, 0.1 };
        plGlavniLayout.rowHeights = new int[] { 31, 31, 30, 31, 7 };
        plGlavniLayout.columnWeights = new double[] { 0.0, 0.0, 0.1 };
        plGlavniLayout.columnWidths = new int[] { 79, 105, 7 };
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
          // The discount label and its field are hidden. Both save branches never read the field,
          // and the insert branch stores a discount rate of 0.
          lblPrRabata.setVisible(false);
        }
        {
          tfSifraArtikla = new PzTextField();
          plGlavni.add(tfSifraArtikla, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 0, 15), 0, 0));
          tfSifraArtikla.setFont(new Font("Tahoma", Font.PLAIN, 14));
          tfSifraArtikla.setPreferredSize(new java.awt.Dimension(60, 24));
          tfSifraArtikla.setFKField(Stanjeartikal.class, PzArtikliBrowser.class, true, null);
          tfSifraArtikla.setSize(60, 24);
          // Accepts a code only if the document's unit has usable stock for it and the document
          // does not already hold the article. A rejected code keeps focus in the field.
          tfSifraArtikla.setCustomInputVerifier(new InputVerifier() {
            public boolean verify(JComponent input) {
              try {
                // Looks up the stock row for this code in the document's Radnajedinica. The result
                // is null when that unit has no row for the code.
                Stanje stanje = PzEntityManager.find(Stanje.class, new StanjePK(tfSifraArtikla.getVal(), otpis.getRadnajedinica()));
                // A unit with gTip "E" and pTip "V" or "W" may use articles with no stock row.
                // Every other unit rejects a missing row.
                if ( (stanje == null) && !(otpis.getRadnajedinica().getgTip().equals("E") && (otpis.getRadnajedinica().getpTip().equals("V") || otpis.getRadnajedinica().getpTip().equals("W"))) ) {
                  JOptionPane.showMessageDialog(null, "Artikal nema stanje!", "Informacija", JOptionPane.INFORMATION_MESSAGE);
                  return false;
                }

                if ( stanje != null ) {
                  // A "V" unit kept by average purchase price ("PRNC") cannot use an article whose
                  // average purchase price is zero, because that price becomes the line's price.
                  if ( (stanje.getProsNabCena().doubleValue() == 0d) && otpis.getRadnajedinica().getgTip().equals("V") && otpis.getRadnajedinica().getNacinVodjenja().equals("PRNC") ) {
                    JOptionPane.showMessageDialog(null, "Artikal nema formiranu prosečnu nabavnu cenu. RAD NEMOGUĆ!", "Informacija", JOptionPane.INFORMATION_MESSAGE);
                    return false;
                  }
                  // A "V" unit kept by sale price ("PRODAJNA") cannot use an article whose sale
                  // price is zero.
                  if ( (stanje.getProdCena() == 0d) && otpis.getRadnajedinica().getgTip().equals("V") && otpis.getRadnajedinica().getNacinVodjenja().equals("PRODAJNA") ) {
                    JOptionPane.showMessageDialog(null, "Artikal nema formiranu prodajnu cenu. RAD NEMOGUĆ!", "Informacija", JOptionPane.INFORMATION_MESSAGE);
                    return false;
                  }

                  // Available stock is quantity minus allocated quantity. With 5 on hand and 5
                  // allocated it is 0, so the code is rejected where minus stock is "ZABRANJEN".
                  // The gTip "E" units with pTip "V" or "W" are exempt.
                  if ( !(otpis.getRadnajedinica().getgTip().equals("E") && (otpis.getRadnajedinica().getpTip().equals("V") || otpis.getRadnajedinica().getpTip().equals("W")))
                      && ((stanje.getKolicina() - stanje.getAlocKolicina()) <= 0d) && otpis.getRadnajedinica().getMinusKolicine().equals("ZABRANJEN") ) {
                    double kol = stanje.getKolicina() - stanje.getAlocKolicina();
                    JOptionPane.showMessageDialog(null, "Artikal u magacinu (prodavnici) " + kol + ". RAD NEMOGUĆ", "Informacija", JOptionPane.INFORMATION_MESSAGE);
                    return false;
                  }

                }
                // Each article may appear only once per document.
                if ( otpis.artikalExists(tfSifraArtikla.getVal()) ) {
                  PzSwingUtility.showErrorMessage(SwingUtilities.getRoot(input), "Artikal već postoji na otpisu!");
                  return false;
                }

                return true;
              }
              catch (Exception e) {
                // A lookup failure is reported, but the method returns true, so the code is
                // accepted.
                PzMysqlExceptionHandler.handle(SwingUtilities.getRoot(input), e);
                return true;
              }

            }
          });

        }
        {
          dfKolicina = new PzDoubleField();
          plGlavni.add(dfKolicina, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 0, 15), 0, 0));
          dfKolicina.setFont(new Font("Tahoma", Font.PLAIN, 14));
          dfKolicina.setPreferredSize(new java.awt.Dimension(60, 24));
          dfKolicina.setLimit(5, 3);
          dfKolicina.setSize(60, 24);
          // Leaving the quantity field checks it against the available stock that setStanje put
          // into dfRasKolicina.
          dfKolicina.setInputVerifier(new InputVerifier() {
            public boolean verify(JComponent input) {
              try {
                if ( dfKolicina.getVal() <= 0d ) {
                  JOptionPane.showMessageDialog(null, "Količina ne može biti 0!", "Informacija", JOptionPane.INFORMATION_MESSAGE);
                  return false;
                }
                // With 4 available and 6 entered, 4 − 6 = −2 is a shortfall. It is refused where
                // minus stock is "ZABRANJEN" and needs confirmation otherwise. The gTip "E" units
                // with pTip "V" or "W" are exempt.
                if ( !(otpis.getRadnajedinica().getgTip().equals("E") && (otpis.getRadnajedinica().getpTip().equals("V") || otpis.getRadnajedinica().getpTip().equals("W")))
                    && ((dfRasKolicina.getVal() - dfKolicina.getVal()) < 0) ) {

                  if ( otpis.getRadnajedinica().getMinusKolicine().equals("ZABRANJEN") ) {
                    JOptionPane.showMessageDialog(null, "Zabranjen ulazak u minus!", "Informacija", JOptionPane.INFORMATION_MESSAGE);
                    return false;
                  }
                  int rez = JOptionPane.showConfirmDialog(SwingUtilities.getRoot(input), "Nedovoljna količina. OK?", "Informacija", JOptionPane.YES_NO_OPTION);
                  // Only an explicit "No" keeps focus in the field.
                  // Closing the dialog returns -1 and accepts the shortfall.
                  if ( rez == JOptionPane.NO_OPTION ) {
                    dfKolicina.requestFocus();
                    return false;
                  }
                }
                return true;
              }

              catch (Exception e) {
                // An error during the check is reported, and the quantity is still accepted.
                PzMysqlExceptionHandler.handle(SwingUtilities.getRoot(input), e);
                return true;
              }
            }
          });
        }
        {
          dfCena = new PzDoubleField();
          plGlavni.add(dfCena, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 0, 15), 0, 0));
          dfCena.setFont(new Font("Tahoma", Font.PLAIN, 14));
          dfCena.setPreferredSize(new java.awt.Dimension(60, 24));
          dfCena.setLimit(7, 2);
          dfCena.setSize(60, 24);
          dfCena.setInputVerifier(new InputVerifier() {
            public boolean verify(JComponent input) {
              // Zero or a negative price is refused. A new line with no stock row starts at 0 from
              // setStanje, so the user must type a price.
              if ( dfCena.getVal() <= 0d ) {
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
          dfPrRabata.setFont(new Font("Tahoma", Font.PLAIN, 14));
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
          // The button's action command is "insert" or "update", set by onInsert or onUpdate.
          // actionPerformed branches on it.
          btnPotvrdi.addActionListener(this);
        }
      }
      // Code entry comes first. The window size is fixed after pack and resizing is disabled, so
      // the grid sizes above hold.
      tfSifraArtikla.requestFocus();
      pack();
      this.setSize(576, 470);
      this.setResizable(false);

    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Saves the line for the "insert" or "update" command. Invalid input returns early and leaves
   * the dialog open so the user can correct it. Every other path, including a failed save, ends in
   * dispose.
   */
  public void actionPerformed(java.awt.event.ActionEvent e) {
    // The same EntityManager is used for the document merge and is passed to the table's insert or
    // update, so both changes share one transaction.
    EntityManager em = PzEntityManager.getEm();
    String actionCommand = ((PzButton)e.getSource()).getActionCommand();
    // dokument comes from the same session parameter that each branch reads again as its local
    // otpis. The totals changed in a branch are therefore the ones the catch blocks restore from
    // these two values.
    Opstidokument dokument = (Opstidokument)getSession().getParameter("otpis");
    BigDecimal stariIznosBezPoreza = dokument.getIznosBezPoreza();
    BigDecimal stariIznosSaPorezom = dokument.getIznosSaPorezom();
    // dodato records that the table already holds the new row. potvrdjeno records that the commit
    // succeeded, after which the changed totals are kept.
    boolean dodato = false;
    boolean potvrdjeno = false;
    if ( actionCommand.equals("insert") ) {
      try {
        // These checks repeat the field verifiers so the values are valid at save time, whichever
        // field last had focus.
        if ( this.dfKolicina.getVal() <= 0d ) {
          PzSwingUtility.showErrorMessage(SwingUtilities.getRoot(this), "Količina mora biti veća od 0.");
          dfKolicina.requestFocus();
          return;
        }
        if ( this.dfCena.getVal() <= 0d ) {
          PzSwingUtility.showErrorMessage(SwingUtilities.getRoot(this), "Cena ne može biti manja od 0.");
          dfCena.requestFocus();
          return;
        }
        // The same shortfall rule as the quantity verifier, read from the available stock shown in
        // dfRasKolicina.
        if ( !(otpis.getRadnajedinica().getgTip().equals("E") && (otpis.getRadnajedinica().getpTip().equals("V") || otpis.getRadnajedinica().getpTip().equals("W")))
            && ((dfRasKolicina.getVal() - dfKolicina.getVal()) < 0) ) {
          if ( otpis.getRadnajedinica().getMinusKolicine().equals("ZABRANJEN") ) {
            JOptionPane.showMessageDialog(null, "Zabranjen ulazak u minus!", "Informacija", JOptionPane.INFORMATION_MESSAGE);
            return;
          }
          int rez = JOptionPane.showConfirmDialog(SwingUtilities.getRoot(this), "Nedovoljna količina. OK?", "Informacija", JOptionPane.YES_NO_OPTION);
          if ( rez == JOptionPane.NO_OPTION ) {
            dfKolicina.requestFocus();
            return;
          }
        }
        // This local variable hides the otpis field for the rest of the branch.
        Opstidokument otpis = (Opstidokument)getSession().getParameter("otpis");

        // init receives art, so an article must have been chosen through setEntity first.
        artotpis = new Artikalopstidokument();
        artotpis.init(art, otpis);
        artotpis.setKolicina(dfKolicina.getVal());
        artotpis.setNaziv(naziv);
        if ( otpis.getRadnajedinica().getgTip().equals("E") ) {
          artotpis.setCenaSaPorezom(dfCena.getVal());
          // For "E" units the entered price includes tax: 120 at a rate of 20 gives 120 × 100 /
          // 120 = 100 without tax.
          artotpis.setCenaBezPoreza(dfCena.getVal() * 100d / (100d + stopPDV));
        }
        else {
          artotpis.setCenaBezPoreza(dfCena.getVal());
          // For other units the entered price excludes tax: 100 at a rate of 20 gives 100 × 1.2 =
          // 120 with tax.
          artotpis.setCenaSaPorezom(dfCena.getVal() * (1d + stopPDV / 100d));
        }
        artotpis.setProcRabata(0d);

        artotpis.setJm(jm);
        artotpis.setLokacija(lokacija);
        // The entered price fills the field that matches the unit's way of keeping stock; the
        // other field comes from the stock panel. For any other value of getNacinVodjenja, neither
        // field is set here.
        if ( otpis.getRadnajedinica().getNacinVodjenja().equals("PRODAJNA") ) {
          artotpis.setProdCena(BDConverter.getProdCena(dfCena.getVal()));
          artotpis.setProsNabCena(BDConverter.getProdCena(dfProsecnaNC.getVal()));
        }
        else if ( otpis.getRadnajedinica().getNacinVodjenja().equals("PRNC") ) {
          artotpis.setProdCena(BDConverter.getProdCena(dfProdajnaCena.getVal()));
          artotpis.setProsNabCena(BDConverter.getProdCena(dfCena.getVal()));
        }
        artotpis.setOpstidokument(otpis);
        // Adds quantity × price to each total, and the tax total is their difference. For example,
        // 3 × 100 adds 300 without tax and 3 × 120 adds 360 with tax, so the tax total rises by
        // 60.
        otpis.setIznosBezPoreza(otpis.getIznosBezPoreza().add(BDConverter.getIznos(artotpis.getKolicina() * artotpis.getCenaBezPoreza())));
        otpis.setIznosSaPorezom(otpis.getIznosSaPorezom().add(BDConverter.getIznos(artotpis.getKolicina() * artotpis.getCenaSaPorezom())));
        otpis.setPdvIznos(otpis.getIznosSaPorezom().subtract(otpis.getIznosBezPoreza()));
        // The totals are changed in memory before the transaction starts, so any failure from here
        // on must undo them in the catch block.
        em.getTransaction().begin();
        em.merge(otpis);
        ((PzTable)getSession().getParameter("table")).insert(artotpis, em);
        dodato = true;
        em.getTransaction().commit();
        potvrdjeno = true;
        ((PzTable)getSession().getParameter("table")).commitInsert();

      }
      catch (Exception e1) {
        // Without a commit, the document's totals return to the values saved at entry, and the tax
        // total is derived from them again.
        if ( !potvrdjeno ) {
          dokument.setIznosBezPoreza(stariIznosBezPoreza);
          dokument.setIznosSaPorezom(stariIznosSaPorezom);
          dokument.setPdvIznos(stariIznosSaPorezom.subtract(stariIznosBezPoreza));
        }
        // The transaction is still active only if the failure came before or during the commit. If
        // the row had already been added to the table, it is removed again.
        if ( em.getTransaction().isActive() ) {
          em.getTransaction().rollback();
          if ( dodato ) {
            ((PzTable)getSession().getParameter("table")).removeSelectedEntity(false, false);
          }
        }
        PzMysqlExceptionHandler.handle(this, e1);

      }

    }
    else if ( actionCommand.equals("update") ) {
      // The edited line is the table's own row, so its values are put back if the save fails.
      Double staraKolicina = artotpis.getKolicina();
      Double staraCenaBezPoreza = artotpis.getCenaBezPoreza();
      Double staraCenaSaPorezom = artotpis.getCenaSaPorezom();
      BigDecimal staraProdCena = artotpis.getProdCena();
      BigDecimal staraProsNabCena = artotpis.getProsNabCena();
      // Uses the same checks and price derivation as the insert branch, but changes the selected
      // row in place.
      try {
        if ( this.dfKolicina.getVal() <= 0d ) {
          PzSwingUtility.showErrorMessage(SwingUtilities.getRoot(this), "Količina mora biti veća od 0.");
          dfKolicina.requestFocus();
          return;
        }
        if ( this.dfCena.getVal() <= 0d ) {
          PzSwingUtility.showErrorMessage(SwingUtilities.getRoot(this), "Cena ne može biti manja od 0.");
          dfCena.requestFocus();
          return;
        }
        if ( !(otpis.getRadnajedinica().getgTip().equals("E") && (otpis.getRadnajedinica().getpTip().equals("V") || otpis.getRadnajedinica().getpTip().equals("W")))
            && ((dfRasKolicina.getVal() - dfKolicina.getVal()) < 0) ) {
          if ( otpis.getRadnajedinica().getMinusKolicine().equals("ZABRANJEN") ) {
            JOptionPane.showMessageDialog(null, "Zabranjen ulazak u minus!", "Informacija", JOptionPane.INFORMATION_MESSAGE);
            return;
          }
          int rez = JOptionPane.showConfirmDialog(SwingUtilities.getRoot(this), "Nedovoljna količina. OK?", "Informacija", JOptionPane.YES_NO_OPTION);
          if ( rez == JOptionPane.NO_OPTION ) {
            dfKolicina.requestFocus();
            return;
          }
        }
        Opstidokument otpis = (Opstidokument)getSession().getParameter("otpis");

        // The line's quantity and prices are overwritten here. The values saved before the try let
        // the catch block put them back.
        artotpis.setKolicina(dfKolicina.getVal());
        artotpis.setNaziv(naziv);
        if ( otpis.getRadnajedinica().getgTip().equals("E") ) {
          artotpis.setCenaSaPorezom(dfCena.getVal());
          artotpis.setCenaBezPoreza(dfCena.getVal() * 100d / (100d + stopPDV));
        }
        else {
          artotpis.setCenaBezPoreza(dfCena.getVal());
          artotpis.setCenaSaPorezom(dfCena.getVal() * (1d + stopPDV / 100d));
        }

        artotpis.setJm(jm);
        artotpis.setLokacija(lokacija);
        if ( otpis.getRadnajedinica().getNacinVodjenja().equals("PRODAJNA") ) {
          artotpis.setProdCena(BDConverter.getProdCena(dfCena.getVal()));
          artotpis.setProsNabCena(BDConverter.getProdCena(dfProsecnaNC.getVal()));
        }
        else if ( otpis.getRadnajedinica().getNacinVodjenja().equals("PRNC") ) {
          artotpis.setProdCena(BDConverter.getProdCena(dfProdajnaCena.getVal()));
          artotpis.setProsNabCena(BDConverter.getProdCena(dfCena.getVal()));
        }
        // Swaps the line's old amount for its new one. With a total of 1000, an old amount of 2 ×
        // 100 = 200 and a new one of 3 × 100 = 300, the total becomes 1000 − 200 + 300 = 1100.
        otpis.setIznosBezPoreza(otpis.getIznosBezPoreza().subtract(prethodniIznosBezPDV).add(BDConverter.getIznos(artotpis.getKolicina() * artotpis.getCenaBezPoreza())));
        otpis.setIznosSaPorezom(otpis.getIznosSaPorezom().subtract(prethodniIznosSaPDV).add(BDConverter.getIznos(artotpis.getKolicina() * artotpis.getCenaSaPorezom())));
        otpis.setPdvIznos(otpis.getIznosSaPorezom().subtract(otpis.getIznosBezPoreza()));
        em.getTransaction().begin();
        em.merge(otpis);
        ((PzTable)getSession().getParameter("table")).updateSelectedEntity(artotpis, em);
        em.getTransaction().commit();
        potvrdjeno = true;
        ((PzTable)getSession().getParameter("table")).commitUpdate();

      }
      catch (Exception e1) {
        // Without a commit, the totals and the row's quantity, prices and stock prices return to
        // their values from before this branch.
        if ( !potvrdjeno ) {
          dokument.setIznosBezPoreza(stariIznosBezPoreza);
          dokument.setIznosSaPorezom(stariIznosSaPorezom);
          dokument.setPdvIznos(stariIznosSaPorezom.subtract(stariIznosBezPoreza));
          artotpis.setKolicina(staraKolicina);
          artotpis.setCenaBezPoreza(staraCenaBezPoreza);
          artotpis.setCenaSaPorezom(staraCenaSaPorezom);
          artotpis.setProdCena(staraProdCena);
          artotpis.setProsNabCena(staraProsNabCena);
        }
        // After a rollback, the table's selected entry is replaced with artotpisStari.
        if ( em.getTransaction().isActive() ) {
          em.getTransaction().rollback();
          ((PzTable)getSession().getParameter("table")).updateSelectedEntity(artotpisStari, false);
        }
        PzMysqlExceptionHandler.handle(this, e1);

      }
    }
    // Reached after a successful save and after a handled failure, but not after the early returns
    // above.
    dispose();

  }

  /**
   * Only chooses the insert branch. Field values come later from setEntity.
   */
  protected void onInsert() {
    btnPotvrdi.setActionCommand("insert");

  }

  /**
   * Chooses the update branch and loads the selected row into the form. The code field is locked,
   * so only the quantity and price can change.
   */
  protected void onUpdate() {
    try {
      btnPotvrdi.setActionCommand("update");
      Artikalopstidokument artotpis = (Artikalopstidokument)((PzTable)getSession().getParameter("table")).getSelectedEntity();
      // The dialog constructor reads the code placed here to look up the stock row and the
      // article.
      tfSifraArtikla.setVal(artotpis.getId().getSfrProizvod());
      tfSifraArtikla.setEnabled(false);
      dfKolicina.setVal(artotpis.getKolicina());
      dfKolicina.setEnabled(true);
      // Shows the price with tax for "E" units and without tax otherwise, matching how the save
      // branches read dfCena.
      if ( ((Opstidokument)getSession().getParameter("otpis")).getRadnajedinica().getgTip().equals("E") ) {
        dfCena.setVal(artotpis.getCenaSaPorezom());

      }
      else {
        dfCena.setVal(artotpis.getCenaBezPoreza());
      }
      dfCena.setEnabled(true);
      tfSifraArtikla.setEnabled(false);
      // Stores the line's amounts as they were before the edit, so actionPerformed can subtract
      // them from the document totals. They have no initializer: onUpdate runs inside super(dialog),
      // before field initializers, which would reset them to 0.
      prethodniIznosBezPDV = BDConverter.getIznos(artotpis.getKolicina() * artotpis.getCenaBezPoreza());
      prethodniIznosSaPDV = BDConverter.getIznos(artotpis.getKolicina() * artotpis.getCenaSaPorezom());
    }
    catch (Exception e) {
      PzMysqlExceptionHandler.handle(this, e);
    }
  }

  /**
   * Fills the stock panel for the given stock row and, for a new line, proposes a price. tg must
   * already be set. A missing stock row shows 0 for the quantity and the prices.
   */
  public void setStanje(Stanjeartikal stanjeArtikal) {
    try {
      tfTG.setVal(tg);
      tfRG.setVal(stanjeArtikal.getOznRobGr());
      dfPakovanje.setVal(stanjeArtikal.getStandPak());
      Stanje stanje = PzEntityManager.find(Stanje.class, new StanjePK(stanjeArtikal.getId().getSfrProizvod(), otpis.getRadnajedinica()));

      // Available quantity is quantity minus allocated quantity. Both the quantity verifier and
      // the save branches compare against this value.
      dfRasKolicina.setVal(stanje != null ? stanje.getKolicina() - stanje.getAlocKolicina() : 0d);
      dfZadnjaNC.setVal(stanje != null ? stanje.getZadNabCena() : 0d);
      dfProdajnaCena.setVal(stanje != null ? stanje.getProdCena() : 0d);
      dfProsecnaNC.setVal(stanje != null ? stanje.getProsNabCena() : Double.valueOf(0d));
      dfPlanskaCena.setVal(stanjeArtikal.getCenaPlanska());
      // The code from getSfrProizvodjac is shown only when getProizvodjac is non-null; otherwise
      // the field is empty.
      tfProizvodjac.setVal(stanjeArtikal.getProizvodjac() != null ? stanjeArtikal.getSfrProizvodjac() : "");
      tfJedMere.setVal(stanjeArtikal.getJedMere());
      // Only a new line gets a proposed price. An edit keeps the price that the constructor loaded
      // from the row.
      if ( !izmena ) {
        if ( stanje != null ) {
          // A "V" unit kept by average purchase price proposes that price; every other unit
          // proposes the sale price.
          if ( this.otpis.getRadnajedinica().getgTip().equals("V") && this.otpis.getRadnajedinica().getNacinVodjenja().equals("PRNC") ) {
            dfCena.setVal(stanje.getProsNabCena());
          }
          else {
            dfCena.setVal(stanje.getProdCena());
          }

        }
        else {
          // With no stock row the price starts at 0, which the price verifier and the save check
          // both refuse until the user enters one.
          dfCena.setVal(0d);
        }
      }
      dfCena.setEnabled(true);

    }
    catch (Exception e) {
      PzMysqlExceptionHandler.handle(this, e);

    }
  }

  /**
   * Receives the stock row picked for the code field and loads everything a save needs from it and
   * from its article. A null entity changes nothing.
   */
  public void setEntity(PzEntity entity, Component component) {
    if ( entity == null ) {
      return;

    }
    stanjeArtikal = (Stanjeartikal)entity;
    tfSifraArtikla.setVal(stanjeArtikal.getId().getSfrProizvod());

    try {
      // If the article lookup fails, the method stops before the derived values and the stock
      // panel are updated.
      art = PzEntityManager.find(Artikal.class, stanjeArtikal.getId().getSfrProizvod());
    }
    catch (Exception e) {
      PzMysqlExceptionHandler.handle(this, e);
      return;

    }
    stopPDV = art.getStopa("PDV");
    naziv = stanjeArtikal.getNaziv();
    tg = art.getTarifnaGrupa("PDV").getOznTarGr();
    jm = stanjeArtikal.getJedMere();
    // Same rule as in the constructor: a null getStalaza gives "00", and otherwise each part is
    // joined, with "00" for a null part.
    lokacija =
        stanjeArtikal.getStalaza() == null ? "00" : deoLokacije(stanjeArtikal.getStalaza()) + deoLokacije(stanjeArtikal.getNivo())
            + deoLokacije(stanjeArtikal.getPaleta());
    // Focus moves to the quantity first, then setStanje fills the panel and proposes a price.
    dfKolicina.requestFocus();
    setStanje(stanjeArtikal);

  }

  /**
   * Returns "00" for null, otherwise the part's toString.
   */
  private static String deoLokacije(Object deo) {
    return deo == null ? "00" : deo.toString();
  }

  /**
   * An edit whose article could not be read in the constructor is not opened.
   */
  public boolean shouldBeShown() {
    return !izmena || art != null;
  }

  /**
   * Both header variants use the same icon and differ only in the title.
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
   * Returns an instance built through the Boolean constructor.
   */
  public static Object getGUIBuilderInstance() {
    return new Dodavanje(Boolean.FALSE);

  }

  /**
   * The argument is ignored. The body is empty, so only PzDialogInsert's no-argument constructor
   * runs and initGUI is not called.
   */
  public Dodavanje(Boolean initGUI) {

  }

  /**
   * Creates the stock panel on first call and returns the same panel afterwards. Each label shares
   * a grid row with its value field: rows 0 to 9 hold available quantity, sale price, average
   * purchase price, plan price, last purchase price, the tariff code, getOznRobGr, producer, unit
   * and packaging.
   */
  private JPanel getJPanelPromet() {
    if ( jPanelPromet == null ) {
      jPanelPromet = new JPanel();
      jPanelPromet.setBorder(BorderFactory.createTitledBorder(null, "Promet", TitledBorder.LEADING, TitledBorder.DEFAULT_POSITION, new Font("Segoe UI",
                                                                                                                                            Font.BOLD,
                                                                                                                                            12),
                                                              new Color(0, 0, 165)));
      jPanelPromet.setOpaque(false);
      GridBagLayout jPanelPrometLayout = new GridBagLayout();
      jPanelPromet.setPreferredSize(new java.awt.Dimension(359, 297));
      jPanelPrometLayout.rowWeights = new double[] { 0.1, 0.1, 0.1, 0.1, 0.1, 0.1, 0.1, 0.1, 0.1, 0.1 };
      jPanelPrometLayout.rowHeights = new int[] { 7, 20, 20, 20, 20, 20, 20, 7, 7, 7 };
      jPanelPrometLayout.columnWeights = new double[] { 0.0, 0.0, 0.1 };
      jPanelPrometLayout.columnWidths = new int[] { 163, 100, 20 };
      jPanelPromet.setLayout(jPanelPrometLayout);
      // The panel only shows data, so it is kept out of focus traversal like its fields.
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
      jPanelPromet.add(getDfProdajnaCena(), new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0,
                                                                   0));
      jPanelPromet.add(getDfProsecnaNC(), new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
      jPanelPromet.add(getDfPlanskaCena(), new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0,
                                                                  0));
      jPanelPromet.add(getDfZadnjaNC(), new GridBagConstraints(1, 4, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
      jPanelPromet.add(getDfRasKolicina(), new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                                                                  new Insets(0, 0, 0, 0), 0, 0));
      jPanelPromet.add(getDfPakovanje(), new GridBagConstraints(1, 9, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
      jPanelPromet.add(getTfTG(), new GridBagConstraints(1, 5, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
      jPanelPromet.add(getTfRG(), new GridBagConstraints(1, 6, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
      jPanelPromet.add(getTfProizvodjac(), new GridBagConstraints(1, 7, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
      jPanelPromet.add(getTfJedMere(), new GridBagConstraints(1, 8, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
    }
    return jPanelPromet;
  }

  /**
   * The label getters build their label once and return the same one afterwards. Since they are
   * private, getJPanelPromet is their only caller.
   */
  private JLabel getJLabel1() {
    if ( jLabel1 == null ) {
      jLabel1 = new JLabel();
      jLabel1.setText("Raspoloživa količina");
    }
    return jLabel1;
  }

  private JLabel getJLabel2() {
    if ( jLabel2 == null ) {
      jLabel2 = new JLabel();
      jLabel2.setText("Proizvođač");
    }
    return jLabel2;
  }

  private JLabel getJLabel3() {
    if ( jLabel3 == null ) {
      jLabel3 = new JLabel();
      jLabel3.setText("Jedinica mere");
    }
    return jLabel3;
  }

  private JLabel getJLabel4() {
    if ( jLabel4 == null ) {
      jLabel4 = new JLabel();
      jLabel4.setText("Pakovanje");
    }
    return jLabel4;
  }

  private JLabel getJLabel5() {
    if ( jLabel5 == null ) {
      jLabel5 = new JLabel();
      jLabel5.setText("Prodajna cena");
    }
    return jLabel5;
  }

  private JLabel getJLabel6() {
    if ( jLabel6 == null ) {
      jLabel6 = new JLabel();
      jLabel6.setText("Tarifna grupa");
    }
    return jLabel6;
  }

  private JLabel getJLabel7() {
    if ( jLabel7 == null ) {
      jLabel7 = new JLabel();
      jLabel7.setText("Robna grupa");
    }
    return jLabel7;
  }

  private JLabel getJLabel8() {
    if ( jLabel8 == null ) {
      jLabel8 = new JLabel();
      jLabel8.setText("Prosečna nabavna cena");
    }
    return jLabel8;
  }

  private JLabel getJLabel9() {
    if ( jLabel9 == null ) {
      jLabel9 = new JLabel();
      jLabel9.setText("Planska cena");
    }
    return jLabel9;
  }

  private JLabel getJLabel10() {
    if ( jLabel10 == null ) {
      jLabel10 = new JLabel();
      jLabel10.setText("Zadnja nabavna cena");
    }
    return jLabel10;
  }

  /**
   * The panel's value fields are neither focusable nor editable, so the user cannot change them.
   * setStanje is the only method that writes them, and the save branches read the sale price and
   * average purchase price from here.
   */
  private PzDoubleField getDfProdajnaCena() {
    if ( dfProdajnaCena == null ) {
      dfProdajnaCena = new PzDoubleField();
      dfProdajnaCena.setFont(new Font("Tahoma", Font.PLAIN, 14));
      dfProdajnaCena.setPreferredSize(new java.awt.Dimension(60, 24));
      dfProdajnaCena.setSize(60, 24);
      dfProdajnaCena.setFocusable(false);
      dfProdajnaCena.setEditable(false);
    }
    return dfProdajnaCena;
  }

  private PzDoubleField getDfProsecnaNC() {
    if ( dfProsecnaNC == null ) {
      dfProsecnaNC = new PzDoubleField();
      dfProsecnaNC.setFont(new Font("Tahoma", Font.PLAIN, 14));
      dfProsecnaNC.setPreferredSize(new java.awt.Dimension(60, 24));
      dfProsecnaNC.setSize(60, 24);
      dfProsecnaNC.setFocusable(false);
      dfProsecnaNC.setEditable(false);
    }
    return dfProsecnaNC;
  }

  private PzDoubleField getDfPlanskaCena() {
    if ( dfPlanskaCena == null ) {
      dfPlanskaCena = new PzDoubleField();
      dfPlanskaCena.setFont(new Font("Tahoma", Font.PLAIN, 14));
      dfPlanskaCena.setPreferredSize(new java.awt.Dimension(60, 24));
      dfPlanskaCena.setSize(60, 24);
      dfPlanskaCena.setFocusable(false);
      dfPlanskaCena.setEditable(false);
    }
    return dfPlanskaCena;
  }

  private PzDoubleField getDfZadnjaNC() {
    if ( dfZadnjaNC == null ) {
      dfZadnjaNC = new PzDoubleField();
      dfZadnjaNC.setFont(new Font("Tahoma", Font.PLAIN, 14));
      dfZadnjaNC.setPreferredSize(new java.awt.Dimension(60, 24));
      dfZadnjaNC.setSize(60, 24);
      dfZadnjaNC.setFocusable(false);
      dfZadnjaNC.setEditable(false);
    }
    return dfZadnjaNC;
  }

  /**
   * Holds the available quantity that the quantity verifier and both save branches subtract the
   * entered quantity from.
   */
  private PzDoubleField getDfRasKolicina() {
    if ( dfRasKolicina == null ) {
      dfRasKolicina = new PzDoubleField();
      dfRasKolicina.setFont(new Font("Tahoma", Font.PLAIN, 14));
      dfRasKolicina.setPreferredSize(new java.awt.Dimension(60, 24));
      dfRasKolicina.setSize(60, 24);
      dfRasKolicina.setFocusable(false);
      dfRasKolicina.setEditable(false);
    }
    return dfRasKolicina;
  }

  private PzDoubleField getDfPakovanje() {
    if ( dfPakovanje == null ) {
      dfPakovanje = new PzDoubleField();
      dfPakovanje.setFont(new Font("Tahoma", Font.PLAIN, 14));
      dfPakovanje.setPreferredSize(new java.awt.Dimension(60, 24));
      dfPakovanje.setSize(60, 24);
      dfPakovanje.setFocusable(false);
      dfPakovanje.setEditable(false);
    }
    return dfPakovanje;
  }

  /**
   * The text fields of the panel are set up like its number fields. setStanje writes tg,
   * getOznRobGr, the producer code and the unit into them.
   */
  private PzTextField getTfTG() {
    if ( tfTG == null ) {
      tfTG = new PzTextField();
      tfTG.setFont(new Font("Tahoma", Font.PLAIN, 14));
      tfTG.setPreferredSize(new java.awt.Dimension(60, 24));
      tfTG.setSize(60, 24);
      tfTG.setFocusable(false);
      tfTG.setEditable(false);
    }
    return tfTG;
  }

  private PzTextField getTfRG() {
    if ( tfRG == null ) {
      tfRG = new PzTextField();
      tfRG.setFont(new Font("Tahoma", Font.PLAIN, 14));
      tfRG.setPreferredSize(new java.awt.Dimension(60, 24));
      tfRG.setSize(60, 24);
      tfRG.setFocusable(false);
      tfRG.setEditable(false);
    }
    return tfRG;
  }

  private PzTextField getTfProizvodjac() {
    if ( tfProizvodjac == null ) {
      tfProizvodjac = new PzTextField();
      tfProizvodjac.setFont(new Font("Tahoma", Font.PLAIN, 14));
      tfProizvodjac.setPreferredSize(new java.awt.Dimension(60, 24));
      tfProizvodjac.setSize(60, 24);
      tfProizvodjac.setFocusable(false);
      tfProizvodjac.setEditable(false);
    }
    return tfProizvodjac;
  }

  private PzTextField getTfJedMere() {
    if ( tfJedMere == null ) {
      tfJedMere = new PzTextField();
      tfJedMere.setFont(new Font("Tahoma", Font.PLAIN, 14));
      tfJedMere.setPreferredSize(new java.awt.Dimension(60, 24));
      tfJedMere.setSize(60, 24);
      tfJedMere.setFocusable(false);
      tfJedMere.setEditable(false);
    }
    return tfJedMere;
  }

}

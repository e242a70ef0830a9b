/*
 * Dialog for entering or editing a partner's opening balance as an invoice (Faktura) or supplier
 * bill (RacunDobavljaca) dated before normal bookkeeping. onInsert or onUpdate reads the mode from
 * session parameters, and shouldBeShown may ask for a working unit first. While the user moves
 * between fields, input verifiers load the partner and check its domestic/foreign group, reject
 * duplicate document marks, load the exchange rate for the turnover date and convert a foreign
 * amount. actionPerformed then writes everything in one EntityManager transaction and pushes the
 * row into the caller's PzTable.
 */
package rs.evvinor.analitike.gui.pocetnaStanja.pocetnoStanjeKomitentata;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.util.Vector;

import javax.persistence.EntityManager;
import javax.persistence.Query;
import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

import org.jdesktop.application.Application;
import org.jdesktop.application.ResourceMap;

import rs.evvinor.analitike.PzExtensionLoader;
import rs.evvinor.core.PzApplication;
import rs.evvinor.db.PzDefaultDokumentCustomizer;
import rs.evvinor.db.PzDokument;
import rs.evvinor.db.PzDokumentCustomizer;
import rs.evvinor.db.PzDokumentManager;
import rs.evvinor.db.PzEntity;
import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.commons.PzParameter;
import rs.evvinor.db.entity.Faktura;
import rs.evvinor.db.entity.Kalkulacija;
import rs.evvinor.db.entity.Komitent;
import rs.evvinor.db.entity.Kurs;
import rs.evvinor.db.entity.KursPK;
import rs.evvinor.db.entity.Pzuser;
import rs.evvinor.db.entity.RacunDobavljaca;
import rs.evvinor.db.entity.Radnajedinica;
import rs.evvinor.globals.TipDokumentConfig;
import rs.evvinor.sifarnici.gui.PzDialogKomintenti;
import rs.evvinor.sifarnici.gui.PzDialogRJ;
import rs.evvinor.swing.PzButton;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzDialogInsert;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.PzTable;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;
import rs.evvinor.swing.fields.PzDateField;
import rs.evvinor.swing.fields.PzDoubleField;
import rs.evvinor.swing.fields.PzField;
import rs.evvinor.swing.fields.PzFieldIndikator;
import rs.evvinor.swing.fields.PzTextField;
import rs.evvinor.swing.util.PzSwingUtility;

/**
 * Insert/update dialog whose behaviour depends on the izbor code. Codes "1", "2" and "3" create a
 * Faktura and codes "4" and "5" create a RacunDobavljaca. Codes "3" and "5" accept only foreign
 * partners, the others only domestic ones.
 */
public class Dodavanje extends PzDialogInsert {

   private PzPanel pnlGlavni;
   private PzPanel pnlFields;
   private PzTextField tfSifraKomitenta;

   private javax.swing.JLabel lblDatumFakture;
   private PzDateField dfDatumValute;
   private javax.swing.JLabel lblDatumValute;
   private PzDateField dfDatumDPO;
   private javax.swing.JLabel lblDatumDPO;
   private PzDateField dfDatumFakture;
   private PzDoubleField tfIznosFakture;
   private javax.swing.JLabel lblIznosFakture;
   private PzTextField tfBrojFakture;
   private javax.swing.JLabel lblBrojFakture;
   private javax.swing.JLabel lblSifraKomitenta;
   private PzButton btnPotvrdi;
   /**
    * Set only in update mode; picks which of the fields f, k or r is edited and saved.
    */
   private String tipDokumenta;
   private Faktura f;
   private Kalkulacija k;
   private Radnajedinica rj;
   /**
    * False after onInsert, true after onUpdate; shouldBeShown and actionPerformed both branch on
    * it.
    */
   private Boolean update;
   private PzDoubleField dfIznosUValuti;
   private javax.swing.JLabel lblIznosUValuti;
   private PzFieldIndikator indSfrKomitenta;
   private Kalkulacija r;
   /**
    * Mode code from the session: the "izbor" parameter when inserting, "akcija" when updating.
    * Must be set before any verifier or shouldBeShown runs, since they call equals on it.
    */
   private String izbor;
   /**
    * Partner chosen in the code field's verifier or copied from the edited document; the other
    * verifiers and the save step read it.
    */
   private Komitent komitent;
   private PzDialog thisDialog;
   private PzTable tabela;
   /**
    * Rate for the partner's currency on the turnover (DPO) date, filled by the DPO verifier and
    * used to convert the foreign amount. It stays null for domestic partners.
    */
   protected Kurs kurs;
   /**
    * Default foreign currency from the DEF_VALUTA parameter, falling back to "EUR" when the
    * parameter is not set.
    */
   private String stranaValuta;

   /**
    *Konstruktor.
    *
    */
   public Dodavanje(PzDialog dialog) {
      super(dialog);
      // Kept so the anonymous verifiers can pass this dialog as parent to JOptionPane and the
      // partner picker.
      thisDialog = this;

      stranaValuta = PzParameter.getParameterValue("DEF_VALUTA", "EUR");

      // lblIznosUValuti must already exist when super returns, or this line fails. The text set
      // here is replaced with the partner's own currency when a foreign partner is picked in mode
      // "5" or loaded for update.
      lblIznosUValuti.setText("Iznos u valuti-" + stranaValuta);
   }

   @Override
   protected void initGUI() {
      try {
         BorderLayout thisLayout = new BorderLayout();
         this.getContentPane().setLayout(thisLayout);
         {
            pnlGlavni = new PzPanel();
            pnlGlavni.setPaintGradient(true);
            GridBagLayout pnlGlavniLayout = new GridBagLayout();
            this.getContentPane().add(pnlGlavni, BorderLayout.CENTER);
            // Outer grid: the fields panel spans all four rows and columns. The 0.1 weights on the
            // first and last rows let extra height go to the edges.
            pnlGlavniLayout.rowWeights = new double[]{0.1, 0.0, 0.0, 0.1};
            pnlGlavniLayout.rowHeights = new int[]{7, 85, 33, 7};
            pnlGlavniLayout.columnWeights = new double[]{0.1, 0.1, 0.1, 0.1};
            pnlGlavniLayout.columnWidths = new int[]{7, 7, 7, 7};
            pnlGlavni.setLayout(pnlGlavniLayout);
            {
               pnlFields = new PzPanel();
               GridBagLayout pnlFieldsLayout = new GridBagLayout();
               pnlGlavni.add(pnlFields, new GridBagConstraints(0, 0, 4, 4, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
               // Field rows top to bottom are 1 partner code, 2 document mark, 3 document date, 4
               // turnover date, 5 due date, 6 foreign amount (hidden by default), 7 amount and 8
               // the confirm button. Only the last row takes extra height.
               pnlFieldsLayout.rowWeights = new double[]{0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.1};
               pnlFieldsLayout.rowHeights = new int[]{33, 25, 25, 25, 25, 25, 20, 20, 20};
               pnlFieldsLayout.columnWeights = new double[]{0.0, 0.0, 0.1, 0.1};
               pnlFieldsLayout.columnWidths = new int[]{139, 128, 7, 7};
               pnlFields.setLayout(pnlFieldsLayout);
               
               
               {
                  lblSifraKomitenta = new JLabel();
                  pnlFields.add(lblSifraKomitenta, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.VERTICAL, new Insets(0, 20, 0, 0), 0, 0));
                  lblSifraKomitenta.setText("Šifra komitenta");
               }
               {
                  tfSifraKomitenta = new PzTextField();
                  pnlFields.add(tfSifraKomitenta, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 3, 0), 0, 0));
                  // Accepts the partner code only when it resolves to a Komitent of the right
                  // group. On success it writes the canonical code back and marks the indicator
                  // valid. On failure it marks the field invalid and keeps focus there.
                  tfSifraKomitenta.setInputVerifier(new InputVerifier() {

                     @Override
                     public boolean verify(JComponent input) {
                        PzField field = (PzField)input;

                        // Empty field: open the partner picker instead of looking up a code.
                        // Cancelling the picker leaves komitent null and rejects the field.
                        if (tfSifraKomitenta.getVal().equals("")) {
                           komitent = PzDialogKomintenti.getKomitent(thisDialog);
                           if (komitent == null) {
                              field.setState(PzFieldIndikator.STATE_INVALID);
                              return false;
                           }
                        }
                        else {
                           // A separate EntityManager is used and closed at once, so the Komitent
                           // found here is detached from the one actionPerformed later saves with.
                           EntityManager em = PzEntityManager.getEm();
                           komitent = em.find(Komitent.class, tfSifraKomitenta.getVal());
                           em.close();
                           if (komitent == null) {
                              JOptionPane.showMessageDialog(thisDialog, "Podatak sa izabranom šifrom ne postoji u bazi! Molim izaberite drugu šifru.","Informacija", JOptionPane.INFORMATION_MESSAGE);
                              field.setState(PzFieldIndikator.STATE_INVALID);
                              return false;
                           }
                        }

                        // Group check. Modes "3" and "5" reject a partner with domaciKomitent ==
                        // 1, and modes "1", "2" and "4" reject one with domaciKomitent == 0. Mode
                        // "5" with a valid foreign partner also shows the foreign amount row
                        // labelled with that partner's currency, so for a USD partner the label
                        // reads "Iznos u valuti USD".
                        if(izbor.equals("3") || izbor.equals("5")){
                           if(komitent.getDomaciKomitent() == 1){
                              JOptionPane.showMessageDialog(thisDialog, "Komitent ne pripada grupi inostranih komitentata!","Informacija", JOptionPane.INFORMATION_MESSAGE);
                              field.setState(PzFieldIndikator.STATE_INVALID);
                              return false;
                           }
                           else if(izbor.equals("5")){
                              lblIznosUValuti.setText("Iznos u valuti " + komitent.getStranaValuta());
                              lblIznosUValuti.setVisible(true);
                              dfIznosUValuti.setVisible(true);
                           }
                        }
                        else if((izbor.equals("1") || izbor.equals("2") || izbor.equals("4")) && komitent.getDomaciKomitent() == 0){
                           JOptionPane.showMessageDialog(thisDialog, "Komitent ne pripada grupi domaćih komitentata!","Informacija", JOptionPane.INFORMATION_MESSAGE);
                           field.setState(PzFieldIndikator.STATE_INVALID);
                           return false;
                        }

                        // Replaces the typed text with the stored code, so the field shows the
                        // picked partner's code even when the picker was used.
                        tfSifraKomitenta.setVal(komitent.getSfrKomitent());
                        field.setState(PzFieldIndikator.STATE_VALID);
                        return true;
                     }
                  });
               }
               {
                  lblBrojFakture = new JLabel();
                  pnlFields.add(lblBrojFakture, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.VERTICAL, new Insets(0, 20, 0, 0), 0, 0));
                  lblBrojFakture.setName("lblBrojFakture");
               }
               {
                  /** Instanciranje i definisanje komponenta za unos broja fakture **/
                  tfBrojFakture = new PzTextField();
                  pnlFields.add(tfBrojFakture, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 3, 0), 0, 0));
                  tfBrojFakture.setMaxLength(20);
                  tfBrojFakture.setInputVerifier(new InputVerifier() {

                     @Override
                     public boolean verify(JComponent input) {
                        // Rejects an empty mark. A mark already used by the same partner is also
                        // rejected, using komitent as resolved by the code field above.
                        if (tfBrojFakture.getText().equals("")) {
                           return false;
                        } else if (getFakturaOrRacun(tfBrojFakture.getVal(), komitent)) {
                           JOptionPane.showMessageDialog(thisDialog, "Oznaka fakture se već nalazi u baza podataka!","Informacija", JOptionPane.INFORMATION_MESSAGE);
                           return false;
                        }
                        return true;
                     }
                  });
               }
               {
                  lblIznosFakture = new JLabel();
                  pnlFields.add(lblIznosFakture, new GridBagConstraints(0, 7, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.VERTICAL, new Insets(0, 20, 0, 0), 0, 0));
                  lblIznosFakture.setName("lblIznosFakture");
               }
               {
                  tfIznosFakture = new PzDoubleField();
                  pnlFields.add(tfIznosFakture, new GridBagConstraints(1, 7, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 3, 0), 0, 0));
               }
               {
                  lblDatumFakture = new JLabel();
                  pnlFields.add(lblDatumFakture, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.VERTICAL, new Insets(0, 20, 0, 0), 0, 0));
                  lblDatumFakture.setName("lblDatumFakture");
               }
               {
                  dfDatumFakture = new PzDateField();
                  pnlFields.add(dfDatumFakture, new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 3, 0), 0, 0));
               }
               {
                  lblDatumDPO = new JLabel();
                  pnlFields.add(lblDatumDPO, new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.VERTICAL, new Insets(0, 20, 0, 0), 0, 0));
                  lblDatumDPO.setName("lblDatumDPO");
               }
               {
                  dfDatumDPO = new PzDateField();
                  pnlFields.add(dfDatumDPO, new GridBagConstraints(1, 4, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 3, 0), 0, 0));
                  dfDatumDPO.setInputVerifier(new InputVerifier() {

                     @Override
                     public boolean verify(JComponent input) {
                        // Domestic partners need no rate. For foreign partners the date is
                        // accepted only if a Kurs exists for the partner's currency on this date,
                        // keyed by KursPK(currency, date). The result is kept in kurs for the
                        // amount conversion below.
                        if (komitent.getDomaciKomitent() == 1) {
                           return true;
                        } else {
                           try {
                              kurs = PzEntityManager.find(Kurs.class, new KursPK(komitent.getStranaValuta(), dfDatumDPO.getVal()));
                              if (kurs != null) {
                                 return true;
                              } else {
                                 // Tells the user to fetch the missing rate through
                                 // Šifarnici->Kursna lista and keeps focus on the date.
                                 PzSwingUtility.showErrorMessage(Dodavanje.this, "Na datum prometa ne postoji kurs valute! Preuzmite kurs za valutu - " + komitent.getStranaValuta() + " na datum prometa kroz opciju: Šifarnici->Kursna lista");
                                 return false;
                              }
                           } catch (Exception e) {
                              PzMysqlExceptionHandler.handle(e);
                              return false;
                           }
                        }
                     }
                  });
               }
               {
                  lblDatumValute = new JLabel();
                  pnlFields.add(lblDatumValute, new GridBagConstraints(0, 5, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.VERTICAL, new Insets(0, 20, 0, 0), 0, 0));
                  lblDatumValute.setName("lblDatumValute");
               }
               {
                  dfDatumValute = new PzDateField();
                  pnlFields.add(dfDatumValute, new GridBagConstraints(1, 5, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 3, 0), 0, 0));
               }
               {
                  indSfrKomitenta = new PzFieldIndikator();
                  pnlFields.add(indSfrKomitenta, new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
               }
               {
                  btnPotvrdi = new PzButton();
                  pnlFields.add(btnPotvrdi, new GridBagConstraints(1, 8, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
                  btnPotvrdi.setText("Potvrdi");
                  btnPotvrdi.setBounds(195, 12, 133, 30);
                  btnPotvrdi.setFont(new java.awt.Font("Tahoma", java.awt.Font.BOLD, 12));
                  btnPotvrdi.setIcon(new javax.swing.ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/analitike/resource/img/check.png")));
                  btnPotvrdi.setPreferredSize(new Dimension(120, 35));
                  btnPotvrdi.setActionCommand("potvrdi");
                  btnPotvrdi.addActionListener(this);
                  btnPotvrdi.setShortcut("Ctrl+W");
               }
               {
                  lblIznosUValuti = new JLabel();
                  // Foreign amount label and field start hidden. They are shown only for a foreign
                  // partner in mode "5" or when editing a foreign partner's supplier bill.
                  pnlFields.add(lblIznosUValuti, new GridBagConstraints(0, 6, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 20, 3, 0), 0, 0));
                  lblIznosUValuti.setName("lblIznosUValuti");
                  lblIznosUValuti.setVisible(false);
               }
               {
                  dfIznosUValuti = new PzDoubleField();
                  pnlFields.add(dfIznosUValuti, new GridBagConstraints(1, 6, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 3, 0), 0, 0));
                  dfIznosUValuti.setVisible(false);
                  dfIznosUValuti.setInputVerifier(new InputVerifier() {

                     @Override
                     public boolean verify(JComponent input) {
                        // Converts the foreign amount to the local amount with the middle rate.
                        // For example, 100.0 at a rate of 117.5 puts 11750.0 into tfIznosFakture.
                        // Zero, or no rate loaded yet, leaves the local amount alone. It always
                        // returns true, so this field never blocks focus.
                        if(dfIznosUValuti.getVal().doubleValue() != 0.0 && kurs != null){
                           tfIznosFakture.setVal(dfIznosUValuti.getVal()*kurs.getSrednji().doubleValue());
                        }

                        return true;
                     }

                  });
               }

            }
         }

         // Links the partner code field to its indicator icon, so the setState calls in its
         // verifier show in the UI.
         tfSifraKomitenta.setStateIndikator(indSfrKomitenta);

         pack();
         // Fixed size set after pack() overrides the packed size, and the dialog cannot be
         // resized.
         this.setSize(410, 337);
         this.setResizable(false);
         {
            // assign names to GUI elements
            ResourceMap map = Application.getInstance().getContext().getResourceMap(getClass());
            // Label texts with a name (lblBrojFakture, lblDatumDPO and so on) are injected from
            // the class's resource map. Only lblSifraKomitenta gets its text in code.
            map.injectComponents(getContentPane());
         }

      } catch (Exception e) {
         PzMysqlExceptionHandler.handle(this, e);
      }
   }

   @Override
   public void actionPerformed(ActionEvent evt) {
      // The only listener registered is on btnPotvrdi, so the source is cast to PzButton.
      PzButton button = (PzButton) (evt.getSource());
      String actionCommand = button.getActionCommand();

      // One EntityManager serves the whole save and is closed in the finally block on every path.
      EntityManager em = PzEntityManager.getEm();
      Pzuser pzuser = em.find(Pzuser.class, (PzApplication.getApplication().getSession().getLoggedUser()).getPzusername());
      
      try {
         if (actionCommand.equals("potvrdi")) {
            // Insert path: the new document is built from the fields and archived inside a
            // transaction opened here.
            if(!update){
               em.getTransaction().begin();
               // For modes "1" to "3", a Faktura with subtype POCETNO, the working unit picked in
               // shouldBeShown and the posted flag set to 1. This local f hides the field f, which
               // only the update path uses.
               if(izbor.equals("1") || izbor.equals("2") || izbor.equals("3")){
                  Faktura f = new Faktura();
                  f.setStorno(0);
                  f.setKomitent(komitent);
                  f.setTip("FAKTURA");
                  f.setPodTip("POCETNO");
                  f.setRadnajedinica(rj);
                  f.setOznDokumenta(tfBrojFakture.getVal());
                  f.setDatum(dfDatumFakture.getVal());
                  f.setDatPrometa(dfDatumDPO.getVal());
                  f.setDatValute(dfDatumValute.getVal());
                  f.setIznos(tfIznosFakture.getBigDecimal());
                  f.setProknjizen((short)1);
                  
                  // Archived through the custom customizer below on this same EntityManager, so
                  // the work joins the transaction opened above.
                  PzDokumentManager.getInstance().arhivirajDokument(f, false, getCustomizer(), em);
                  
                  tabela.insertGUI(f);
               }
               else if(izbor.equals("4") || izbor.equals("5")){
                  // For modes "4" and "5", a RacunDobavljaca with no working unit and an empty
                  // item list. The document date also serves as the invoice date.
                  RacunDobavljaca racun = new RacunDobavljaca();
                  racun.setKomitent(komitent);
                  racun.setTip("RACUN_DOBAVLJACA");
                  racun.setPodTip("POCETNO");
                  racun.setOznDokumenta(tfBrojFakture.getVal());
                  racun.setDatum(dfDatumFakture.getVal());
                  racun.setDatValute(dfDatumValute.getVal());
                  racun.setDatPrometa(dfDatumDPO.getVal());
                  racun.setDatFakture(dfDatumFakture.getVal());
                  racun.setArtikalkalkulacijas(new Vector<>());
                  racun.setPdv("SA_PDV");
                  racun.setPoruka("");
                  racun.setIznos(tfIznosFakture.getBigDecimal());
                  racun.setProknjizen((short)1);
                  
                  PzDokumentManager.getInstance().arhivirajDokument(racun, false, getCustomizer(), em);
                  
                  tabela.insertGUI(racun);
               }
      
               // Commits only if the transaction is still active after archiving.
               if(em.getTransaction().isActive())
                  em.getTransaction().commit();
            }
            else{
               // Update path: only the amount and the dates are copied back, since onUpdate locks
               // the partner and mark fields. Each branch then updates the document, writes a log
               // entry with code 6 for the logged user, merges and refreshes the selected table
               // row.
               em.getTransaction().begin();
               if(tipDokumenta.equals("FAKTURA")){
                  f.setIznos(tfIznosFakture.getBigDecimal());
                  f.setDatum(dfDatumFakture.getVal());
                  f.setDatPrometa(dfDatumDPO.getVal());
                  f.setDatValute(dfDatumValute.getVal());
                  f.getDokument().update(f, false);
                  f.createLog(6, null, em.find(Pzuser.class, PzExtensionLoader.getLoggedUser().getPzusername()), em);
                  em.merge(f);
                  
                  tabela.updateSelectedEntityGUI(f);
               }
               else if(tipDokumenta.equals("KALKULACIJA")){
                  k.setIznos(tfIznosFakture.getBigDecimal());
                  k.setDatum(dfDatumFakture.getVal());
                  k.setDatDPO(dfDatumDPO.getVal());
                  k.setDatValute(dfDatumValute.getVal());
                  k.getDokument().update(k, false);
                  k.createLog(6, null, em.find(Pzuser.class, PzExtensionLoader.getLoggedUser().getPzusername()), em);
                  em.merge(k);
                  
                  tabela.updateSelectedEntityGUI(k);
               }
               else if(tipDokumenta.equals("RACUN_DOBAVLJACA")){
                  // The supplier bill keeps both datum and datFakture equal to the document date
                  // field, the same as on insert.
                  r.setIznos(tfIznosFakture.getBigDecimal());
                  r.setDatum(dfDatumFakture.getVal());
                  r.setDatFakture(dfDatumFakture.getVal());
                  r.setDatPrometa(dfDatumDPO.getVal());
                  r.setDatValute(dfDatumValute.getVal());
                  r.getDokument().update(r, false);
                  r.createLog(6, null, em.find(Pzuser.class, PzExtensionLoader.getLoggedUser().getPzusername()), em);
                  em.merge(r);
                  
                  tabela.updateSelectedEntityGUI(r);
               }
      
               if(em.getTransaction().isActive())
                  em.getTransaction().commit();
            }
         }

         // Reached only when saving did not throw. On failure the dialog stays open with the
         // user's input.
         this.dispose();
      } catch (Exception e) {
         // Any failure rolls back the still-open transaction before the error is shown.
         if(em.getTransaction().isActive())
            em.getTransaction().rollback();
         
         PzMysqlExceptionHandler.handle(this, e);
      } finally{
         em.close();
      }
   }

   @Override
   protected void onInsert() {
      // Insert mode takes the mode code and the target table from the session set up by the
      // caller.
      izbor = (String) getSession().getParameter("izbor");
      setTitle("DODAVANJE");
      update = false;

      tabela = (PzTable) getSession().getParameter("tabela");
   }

   @Override
   protected void onUpdate() {
      // Update mode reads the code from the "akcija" parameter, not "izbor", and the document type
      // decides which entity to load.
      izbor = (String) getSession().getParameter("akcija");
      setTitle("IZMENA");
      update = true;
      tipDokumenta = (String)getSession().getParameter("tipDokumenta");
      tabela = (PzTable) getSession().getParameter("tabela");

      if(tipDokumenta.equals("FAKTURA")){
         f = (Faktura)getSession().getParameter("faktura");
         tfSifraKomitenta.setVal(f.getKomitent().getSfrKomitent());
         tfBrojFakture.setVal(f.getOznDokumenta());
         tfIznosFakture.setVal(f.getIznos());
         dfDatumFakture.setVal(f.getDatum());
         dfDatumDPO.setVal(f.getDatPrometa());
         dfDatumValute.setVal(f.getDatValute());
         komitent = f.getKomitent();
      }
      else if(tipDokumenta.equals("RACUN_DOBAVLJACA")){
         // The "racun" parameter is held as Kalkulacija, so saving uses Kalkulacija setters such
         // as setDatFakture.
         r = (Kalkulacija)getSession().getParameter("racun");
         tfSifraKomitenta.setVal(r.getKomitent().getSfrKomitent());
         tfBrojFakture.setVal(r.getOznDokumenta());
         tfIznosFakture.setVal(r.getIznos());
         dfDatumFakture.setVal(r.getDatFakture());
         dfDatumDPO.setVal(r.getDatPrometa());
         dfDatumValute.setVal(r.getDatValute());

         // Foreign partners get the foreign amount row with their currency in the label. The rate
         // is loaded only when the turnover-date verifier runs.
         if(r.getKomitent().getDomaciKomitent() != 1){
            lblIznosUValuti.setText("Iznos u valuti " + r.getKomitent().getStranaValuta());
            lblIznosUValuti.setVisible(true);
            dfIznosUValuti.setVisible(true);
         }
            
         komitent = r.getKomitent();
      }
      
      // Partner and mark cannot get focus or be edited, so their verifiers, including the
      // duplicate-mark check that would match the edited document itself, do not run.
      tfBrojFakture.setFocusable(false);
      tfBrojFakture.setEditable(false);
      tfSifraKomitenta.setFocusable(false);
      tfSifraKomitenta.setEditable(false);
      
      // Refreshes the field state indicators now that the fields hold the loaded values.
      pnlGlavni.updateAllFieldsState();
   }

   @Override
   public boolean shouldBeShown() {
      boolean res = false;
      // Insert mode may need a working unit first. Returning false when the picker is cancelled,
      // or for an unknown code, keeps the dialog from opening.
      if(!update){
         if(izbor.equals("1")){
            // Mode "1" offers every working unit except type 'E'.
            rj = PzDialogRJ.getRJExcluding(this, new Character[]{'E'});//sve osim rj tipa 'E'
            if (rj != null)
               res = true;
         }
         else if(izbor.equals("2")){
            // Mode "2" offers only working units of type 'E'.
            rj = PzDialogRJ.getRJ(this, new Character[]{'E'});//samo rj tipa 'E'
            if (rj != null)
               res = true;
         }
         else if(izbor.equals("3")){
            //sve radne jedinice
            rj = PzDialogRJ.getRJ(this);
            if (rj != null)
               res = true;
         }
         else if(izbor.equals("4") || izbor.equals("5")){
            // Supplier bills need no working unit, so modes "4" and "5" open directly.
            res = true;
         }
      }
      else{
         // Editing always shows the dialog, since the document being edited is already passed in.
         res = true;
      }
      

      return res;
   }

   @Override
   public void setEntity(PzEntity entity, Component component) {
   }

   private Boolean getFakturaOrRacun(String brojFakture, Komitent k) {
      boolean res = false;
      EntityManager em = PzEntityManager.getEm();
      Query q = null;
      
      // Returns true if the partner already has a document with this mark whose arhiviran is not
      // -1. Modes other than "4" and "5" search Faktura.
      if(!izbor.equals("4") && !izbor.equals("5")){
         q = em.createQuery("select f from Faktura f where f.oznDokumenta=:oznaka and f.komitent=:k and f.arhiviran <> -1");
      }
      else{
         // Modes "4" and "5" search Kalkulacija limited to the supplier-bill, calculation and cost
         // types from TipDokumentConfig. A mark used by any of the three blocks a new supplier
         // bill.
         q = em.createQuery("select r from Kalkulacija r where r.oznDokumenta=:oznaka and r.komitent=:k and r.arhiviran <> -1 and r.tip IN ('" + TipDokumentConfig.get().RACUN_DOBAVLJACA + "', '"+ TipDokumentConfig.get().KALKULACIJA +"', '" + TipDokumentConfig.get().TROSAK + "')");
      }

      q.setParameter("oznaka", brojFakture);
      q.setParameter("k", k);

      // Any match counts as a duplicate. An empty result returns false.
      if (q.getResultList().size() != 0) {
         res = true;
      }
      em.close();

      return res;
   }


   /**
    * Method for setting GUI components before insert.
    */
   @Override
   protected void setHeaderOnInsert() {
   }

   /**
    * Method for setting GUI components before update.
    */
   @Override
   protected void setHeaderOnUpdate() {
      
   }
   
   public static Object getGUIBuilderInstance() {
      // Builds the dialog through the empty Boolean constructor, which sets up no parent, fields
      // or session.
      return new Dodavanje(Boolean.FALSE);
   }
   
   //public constructor used for GUI Builder
   public Dodavanje(Boolean initGUI) { }
   
   private PzDokumentCustomizer getCustomizer() {
      // Customizer passed to arhivirajDokument. It returns -1 from getRbrDok and 0 from getRbrKepu
      // and getRBroj, and keeps every other default from PzDefaultDokumentCustomizer.
      return new PzDefaultDokumentCustomizer() {
         public int getRbrDok(PzDokument entity, EntityManager em) throws Exception {
            return -1;
         }
         public int getRbrKepu(PzDokument entity, EntityManager em) throws Exception {
            return 0;
         }
         public int getRBroj(PzDokument entity, EntityManager em) throws Exception {
            return 0;
         }
      };
   }
}

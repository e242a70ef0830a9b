/*
 * Provides a dialog for setting the average purchase price (prosNabCena) of one article in one
 * work unit. Before the dialog shows, shouldBeShown asks for the work unit and stores it in rj.
 * The code field's verifier then loads the matching Stanje into the shared stanje field and copies
 * its price into the price field. The confirm action updates that Stanje, or inserts a new one if
 * none was found, inside one transaction, then clears the form for the next article.
 */
package rs.evvinor.analitike.gui.artikli.nivelacije;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.persistence.EntityManager;
import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.jdesktop.application.Application;

import rs.evvinor.db.PzEntity;
import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.entity.Artikal;
import rs.evvinor.db.entity.Radnajedinica;
import rs.evvinor.db.entity.Stanje;
import rs.evvinor.db.entity.StanjePK;
import rs.evvinor.db.entity.Stanjeartikal;
import rs.evvinor.sifarnici.gui.PzArtikliBrowser;
import rs.evvinor.sifarnici.gui.PzDialogRJ;
import rs.evvinor.swing.PzButton;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.event.PzStanjeartikalChecker;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;
import rs.evvinor.swing.fields.PzDoubleField;
import rs.evvinor.swing.fields.PzFieldIndikator;
import rs.evvinor.swing.fields.PzTextField;
import rs.evvinor.swing.util.PzSwingUtility;

/**
 * Holds rj and stanje between calls, so shouldBeShown must run before the verifier or confirm
 * action uses them.
 */
public class PzDialogIzmenaPrnc extends PzDialog {

    private PzPanel pnlGlavni;
    private PzTextField tfSifra;
    private PzPanel pnlFields;
    private PzTextField tfNazivArtikla;
    private PzFieldIndikator indSifra;
    private JPanel pnlButton;
    private PzDoubleField dfPrnc;
    private JLabel lblCena;
    private JLabel lblSifra;
    private PzButton btnPotvrdi;

    /**
     * Last article row passed to setEntity; it is only read there to fill the code and name
     * fields.
     */
    private Stanjeartikal stanjeArt;
    /**
     * Work unit chosen in shouldBeShown; it is part of every StanjePK this dialog builds.
     */
    private Radnajedinica rj;
    /**
     * Set by the code field's verifier; null means no row exists yet for this code and unit, so
     * confirm will insert one.
     */
    private Stanje stanje = null;

    /**
     * Uses the Boolean constructor, which builds no components and leaves rj unset.
     */
    public static Object getGUIBuilderInstance(){
        return new PzDialogIzmenaPrnc(false);
    }
    
    /**
     * Builds the full form; rj is still null until shouldBeShown runs.
     */
    public PzDialogIzmenaPrnc(JFrame frame) {
        super(frame);
        initGUI();
    }
    
    // pomocni konstr. koji treba da se koristi samo za GUI Builder
    // posto ma sta prosledili on uvek poziva konstruktor sa
    // jednim parametrom kao tipom Frame
    // pa cemo prosto uzeti drugi konstr. kad treba
    
    public PzDialogIzmenaPrnc(Boolean init){
        
    }

    private void initGUI() {
        try {
            BorderLayout thisLayout = new BorderLayout();
            getContentPane().setLayout(thisLayout);
            {
                pnlGlavni = new PzPanel();
                pnlGlavni.setPaintGradient(true);
                GridBagLayout pnlGlavniLayout = new GridBagLayout();
                getContentPane().add(pnlGlavni, BorderLayout.CENTER);
                // Only the last row has weight, so extra height goes to the button row and not to
                // the fields.
                pnlGlavniLayout.rowWeights = new double[] {0.0, 0.0, 0.0, 0.1};
                pnlGlavniLayout.rowHeights = new int[] {36, 30, 36, 7};
                pnlGlavniLayout.columnWeights = new double[] {0.0, 0.1, 0.1, 0.1};
                pnlGlavniLayout.columnWidths = new int[] {78, 7, 7, 7};
                pnlGlavni.setLayout(pnlGlavniLayout);
                {
                    pnlFields = new PzPanel();
                    GridBagLayout pnlFieldsLayout = new GridBagLayout();
                    // The field panel covers all four columns and the first three rows of the main
                    // grid.
                    pnlGlavni.add(pnlFields, new GridBagConstraints(0, 0, 4, 3, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                    pnlFieldsLayout.rowWeights = new double[] {0.1, 0.0, 0.0, 0.1};
                    pnlFieldsLayout.rowHeights = new int[] {7, 25, 25, 7};
                    pnlFieldsLayout.columnWeights = new double[] {0.0, 0.0, 0.1, 0.1};
                    pnlFieldsLayout.columnWidths = new int[] {84, 88, 7, 7};
                    pnlFields.setLayout(pnlFieldsLayout);
                    pnlFields.setOpaque(false);
                    {
                        tfSifra = new PzTextField();
                        pnlFields.add(tfSifra, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                        // Makes the code a foreign-key field on Stanjeartikal that can open
                        // PzArtikliBrowser to pick an article.
                        tfSifra.setFKField(Stanjeartikal.class, PzArtikliBrowser.class, true, null);
                        // The verifier runs when focus leaves the code field, so the lookup and
                        // the quantity check happen before the price can be edited.
                        tfSifra.setInputVerifier(new InputVerifier() {

                            @Override
                            public boolean verify(JComponent input) {
                                
                                // Looks up by the composite key (article code, rj), so the same
                                // code can give different rows in different units.
                                stanje = PzEntityManager.getEm().find (Stanje.class, new StanjePK(tfSifra.getVal(), rj));
                                // Blocks edits only when all three hold. Example: quantity 5 in a
                                // unit with type "V" shows the error, clears the form and keeps
                                // focus. Quantity 0, or any quantity in a unit of another type,
                                // passes.
                                if (stanje!=null && stanje.getKolicina() != 0 && stanje.getRadnajedinica().getgTip().equals("V")){
                                    PzSwingUtility.showErrorMessage(PzDialogIzmenaPrnc.this, 
                                            "Artikal ima količinu: "+stanje.getKolicina()+
                                            ". Izmena prnc JE NEMOGUĆA!!!");
                                    cleanFields();
                                    return false;
                                } 
                                // With no row found, the price field keeps its current value, and
                                // confirm will use it for the new row.
                                if (stanje!=null)
                                    dfPrnc.setVal(stanje.getProsNabCena());
                                
                                return true;
                            }
                            
                        });
                    }
                    {
                        lblSifra = new JLabel();
                        pnlFields.add(lblSifra, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 10, 0, 0), 0, 0));
                        lblSifra.setName("lblSifra");
                    }
                    {
                        lblCena = new JLabel();
                        pnlFields.add(lblCena, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 10, 0, 0), 0, 0));
                        lblCena.setName("lblCena");
                    }
                    {
                        dfPrnc = new PzDoubleField();
                        pnlFields.add(dfPrnc, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                    }
                    {
                        indSifra = new PzFieldIndikator();
                        pnlFields.add(indSifra, new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
                    }
                    {
                        tfNazivArtikla = new PzTextField();
                        // Shares column 2 with indSifra; the 25-pixel left inset leaves room for
                        // the indicator.
                        pnlFields.add(tfNazivArtikla, new GridBagConstraints(2, 1, 2, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 25, 0, 5), 0, 0));
                        tfNazivArtikla.setFocusable(false);
                        tfNazivArtikla.setEditable(false);
                    }
                }
                {
                    pnlButton = new PzPanel();
                    pnlGlavni.add(pnlButton, new GridBagConstraints(0, 3, 4, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                    pnlButton.setOpaque(false);
                    {
                        btnPotvrdi = new PzButton();
                        pnlButton.add(btnPotvrdi, new GridBagConstraints(1, 7, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 25, 0, 25), 0, 0));
                        btnPotvrdi.setText("Potvrdi");
                        btnPotvrdi.setBounds(195, 12, 133, 30);
                        btnPotvrdi.setFont(new java.awt.Font("Tahoma",java.awt.Font.BOLD,12));
                        btnPotvrdi.setIcon(new javax.swing.ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/analitike/resource/img/check.png")));
                        btnPotvrdi.setPreferredSize(new java.awt.Dimension(115, 33));
                        btnPotvrdi.setActionCommand("potvrdi");
                        btnPotvrdi.addActionListener(this);
                    }
                }
            }
            // Links the code field to its state indicator; cleanFields later resets the indicator
            // to invalid.
            tfSifra.setStateIndikator(indSifra);
            pack();
            // The fixed size replaces the size that pack just computed.
            this.setSize(518, 179);
            this.setResizable(false);
            // Injects resource values into components by name, which is how the named labels get
            // their text.
            Application.getInstance().getContext().getResourceMap(getClass()).injectComponents(getContentPane());
        } catch (Exception e) {
            // Layout or resource errors go to the shared handler instead of stopping construction.
            PzMysqlExceptionHandler.handle(this, e);
        }
    }

    
    @Override
    public void actionPerformed(ActionEvent e) {
        // The cast assumes every registered source is a PzButton; here only btnPotvrdi is
        // registered.
        PzButton button = (PzButton) e.getSource();
        String actionCommand = button.getActionCommand();
        EntityManager em = PzEntityManager.getEm();
        
        try {
            if (actionCommand.equals("potvrdi")) {
                // Update and insert share one transaction, so commit writes them together and a
                // failure rolls them back together.
                em.getTransaction().begin();
                
                // The choice between update and insert depends on stanje as last set by the code
                // field's verifier.
                if (stanje != null){    
                    stanje.setProsNabCena(dfPrnc.getBigDecimal());
                    em.merge(stanje);
                } else {
                    // A new row gets only its key, price, unit and article; other Stanje fields
                    // keep their default values.
                    stanje = new Stanje();
                    stanje.setId(new StanjePK(tfSifra.getVal(), rj));
                    stanje.setProsNabCena(dfPrnc.getBigDecimal());
                    stanje.setRadnajedinica(rj);
                    // Loads the Artikal by the same code as the key, so the row refers to a
                    // managed entity.
                    stanje.setArtikal(em.find(Artikal.class, tfSifra.getVal()));
                    em.persist(stanje);
                }

                em.getTransaction().commit();
                
                // Runs only after a successful commit, so on failure the entered values stay for
                // another try.
                cleanFields();
            }
        } catch (Exception ex) {
           // Rolls back only while the transaction is active; if begin itself failed, nothing is
           // open to roll back.
           if (em.getTransaction().isActive())
                em.getTransaction().rollback();
           PzMysqlExceptionHandler.handle(this, ex);
        } finally {
           // Closes the entity manager in every outcome, after success and after failure alike.
           em.close();
        }
        
    }
    
    /**
     * Resets the form for the next article and puts the cursor back in the code field.
     */
    private void cleanFields(){
        tfSifra.setText("");
        dfPrnc.setVal(0);
        tfNazivArtikla.setText("");
        indSifra.setState(PzFieldIndikator.STATE_INVALID);
        tfSifra.requestFocus();
    }

    /**
     * Fills code and name from a selected Stanjeartikal; the code comes from the composite id's
     * product code.
     */
    public void setEntity(PzEntity pze, Component cmpnt) {
        try {
            // A null entity leaves the fields unchanged.
            if (pze == null)
                return;
            // Any PzEntity that is not a Stanjeartikal throws ClassCastException here, which the
            // handler below reports.
            stanjeArt = (Stanjeartikal) pze;

            tfSifra.setVal(stanjeArt.getId().getSfrProizvod());
            tfNazivArtikla.setVal(stanjeArt.getNaziv());
        } catch (Exception e) {
            PzMysqlExceptionHandler.handle(this, e);
        }
    }

    /**
     * Runs before the dialog opens; it returns false, so the dialog stays hidden, when no unit is
     * chosen or setup fails.
     */
    @Override
    public boolean shouldBeShown() {
        try {
            // Lets the user pick a work unit, offering only units with types 'V' or 'E'.
            rj = PzDialogRJ.getRJ(PzDialogIzmenaPrnc.this, new Character[]{'V','E'});
            if (rj == null)
                return false;
            // The title shows the unit's designation and name, so the user can see which unit's
            // prices are being changed.
            setTitle("Izmena prosečne nabavne cene: "+rj.getId().getOznRj()+" "+rj.getNaziv());
            // Gives the chosen unit to the code field, and to the article checker below, so both
            // work with the same rj used in the lookup key.
            tfSifra.setParamToPass(rj);
            tfSifra.setEntityChecker(new PzStanjeartikalChecker(tfSifra, rj));
        } catch (Exception e) {
            PzMysqlExceptionHandler.handle(this, e);
            return false;
        }
        return true;
    }
}

/*
 * Provides a dialog that enters or edits one article's opening balance (a Stanje row) for a work
 * unit and saves it through JPA. onInsert or onUpdate reads the table and work unit from the
 * session. In insert mode the article arrives through setEntity, which switches to edit mode if
 * the table already has a row for that article code. On confirm, actionPerformed finds or creates
 * the Stanje in one transaction, copies in the quantity, the price and the average purchase price,
 * and pushes the result into the table. The izmena flag, with artikal or stanjeArtikla, decides
 * which path confirm takes.
 */
package rs.evvinor.analitike.gui.pocetnaStanja.pocetnoStanjeArtikal;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.persistence.EntityManager;
import javax.swing.ImageIcon;
import javax.swing.JLabel;

import org.jdesktop.application.Application;

import rs.evvinor.db.PzEntity;
import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.entity.Artikal;
import rs.evvinor.db.entity.Radnajedinica;
import rs.evvinor.db.entity.Stanje;
import rs.evvinor.db.entity.StanjePK;
import rs.evvinor.db.entity.Stanjeartikal;
import rs.evvinor.sifarnici.gui.PzArtikliBrowser;
import rs.evvinor.swing.PzButton;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzDialogInsert;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.PzTable;
import rs.evvinor.swing.event.PzStanjeartikalChecker;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;
import rs.evvinor.swing.fields.PzDoubleField;
import rs.evvinor.swing.fields.PzFieldIndikator;
import rs.evvinor.swing.fields.PzTextField;
import rs.evvinor.swing.util.PzSwingUtility;

public class DodavanjeArtikla extends PzDialogInsert {
    private PzPanel pnlGlavni;
    private PzPanel pnlFields;
    private PzDoubleField dfPrnc;
    private JLabel lblPrnc;
    private PzDoubleField dfProdajnaCena;
    private JLabel lblProdajnaCena;

    private PzDoubleField dfKolicina;
    private JLabel lblKolicina;

    private PzFieldIndikator indSifraArtikla;
    private PzTextField tfNazivArtikla;
    private PzTextField tfSifra;
    private JLabel lblSifra;
    
    private PzButton btnPotvrdi;
    /**
     * Work unit read from the session; together with an article code it forms the StanjePK key
     * used in every lookup.
     */
    private Radnajedinica rj;
    /**
     * Existing row being edited; onUpdate sets it from the table selection, and setEntity sets it
     * when the picked article already has a row.
     */
    private Stanje stanjeArtikla;
    private Stanje stanje;
    /**
     * Article picked in insert mode; its sfrProizvod supplies the code half of the key.
     */
    private Stanjeartikal artikal;
    private PzTable tabela;

    /**
     * True sends confirm down the update path keyed by stanjeArtikla; false sends it down the
     * find-or-create path keyed by artikal.
     */
    private boolean izmena;
    
    public DodavanjeArtikla(PzDialog dialog) {
        super(dialog);
        // The code field receives rj as it stands when the constructor runs, both as its passed
        // parameter and inside the Stanjeartikal checker bound to it.
        tfSifra.setParamToPass(rj);
        tfSifra.setEntityChecker(new PzStanjeartikalChecker(tfSifra,rj));
    }

    @Override
    protected void initGUI() {
        BorderLayout thisLayout = new BorderLayout();
        this.getContentPane().setLayout(thisLayout);
        {
            pnlGlavni = new PzPanel();
            pnlGlavni.setPaintGradient(true);
            GridBagLayout pnlGlavniLayout = new GridBagLayout();
            this.getContentPane().add(pnlGlavni, BorderLayout.CENTER);
            // Only the last row carries weight, so extra height goes below the fields.
            pnlGlavniLayout.rowWeights = new double[] {0.0, 0.0, 0.0, 0.1};
            pnlGlavniLayout.rowHeights = new int[] {29, 42, 80, 7};
            pnlGlavniLayout.columnWeights = new double[] {0.1, 0.1, 0.1, 0.1};
            pnlGlavniLayout.columnWidths = new int[] {7, 7, 7, 7};
            pnlGlavni.setLayout(pnlGlavniLayout);
            {
                pnlFields = new PzPanel();
                GridBagLayout pnlFieldsLayout = new GridBagLayout();
                // The fields panel spans five columns and four rows, which covers the whole main
                // grid.
                pnlGlavni.add(pnlFields,new GridBagConstraints(0, 0, 5, 4, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                pnlFieldsLayout.rowWeights = new double[] {0.0, 0.0, 0.0,0.0,0.0,0.1};
                pnlFieldsLayout.rowHeights = new int[] {29, 25, 25,25,25,7};
                pnlFieldsLayout.columnWeights = new double[] {0.0, 0.0, 0.0,0.0,0.0,0.1};
                // Column 0 is an 11px spacer, column 1 holds labels, columns 2–3 hold inputs
                // (54+52), column 4 holds the article name, and the weighted last column takes any
                // extra width.
                pnlFieldsLayout.columnWidths = new int[] {11, 82, 54,52,248,20};
                pnlFields.setLayout(pnlFieldsLayout);
                {
                    lblSifra = new JLabel();
                    pnlFields.add(lblSifra, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.VERTICAL, new Insets(0, 5, 0, 0), 0, 0));
                    lblSifra.setName("lblSifra");
                }
                {
                    tfSifra = new PzTextField();
                    pnlFields.add(tfSifra, new GridBagConstraints(2, 1, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                    tfSifra.setFKField(Stanjeartikal.class,PzArtikliBrowser.class,true,null);
                }
                {
                    lblKolicina = new JLabel();
                    pnlFields.add(lblKolicina, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.VERTICAL, new Insets(0, 5, 0, 0), 0, 0));
                    lblKolicina.setName("lblKolicina");
                }
                {
                    dfKolicina = new PzDoubleField();
                    pnlFields.add(dfKolicina, new GridBagConstraints(2, 2, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                }
                {
                    lblProdajnaCena = new JLabel();
                    pnlFields.add(lblProdajnaCena, new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.VERTICAL, new Insets(0, 5, 0, 0), 0, 0));
                    lblProdajnaCena.setName("lblProdajnaCena");
                }
                {
                    dfProdajnaCena = new PzDoubleField();
                    pnlFields.add(dfProdajnaCena, new GridBagConstraints(2, 3, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                }
                {
                    lblPrnc = new JLabel();
                    pnlFields.add(lblPrnc, new GridBagConstraints(1, 4, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.VERTICAL, new Insets(0, 5, 0, 0), 0, 0));
                    lblPrnc.setName("lblPrnc");
                }
                {
                    dfPrnc = new PzDoubleField();
                    pnlFields.add(dfPrnc, new GridBagConstraints(2, 4, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                }
                {
                    tfNazivArtikla = new PzTextField();
                    // The name field and the indicator share cell (4,1); the 25px left inset
                    // leaves room for the indicator, which is anchored west without fill.
                    pnlFields.add(tfNazivArtikla, new GridBagConstraints(4, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 25, 0, 0), 0, 0));
                    tfNazivArtikla.setFocusable(false);
                }
                {
                    indSifraArtikla = new PzFieldIndikator();
                    pnlFields.add(indSifraArtikla, new GridBagConstraints(4, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
                }
                {
                    btnPotvrdi = new PzButton();
                    pnlFields.add(btnPotvrdi, new GridBagConstraints(1, 5, 4, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
                    btnPotvrdi.setText("Potvrdi");
                    // GridBagLayout sets the component bounds itself, so the preferred size of
                    // 115x33 decides the button's size, not these bounds.
                    btnPotvrdi.setBounds(195, 12, 133, 30);
                    btnPotvrdi.setFont(new java.awt.Font("Tahoma",java.awt.Font.BOLD,12));
                    btnPotvrdi.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/analitike/resource/img/check.png")));
                    btnPotvrdi.setPreferredSize(new java.awt.Dimension(115, 33));
                    // The dialog is its own listener, so clicks reach actionPerformed with the
                    // command "potvrdi".
                    btnPotvrdi.addActionListener(this);
                    btnPotvrdi.setActionCommand("potvrdi");
                }
            }
        }
        // Linked here because the field and the indicator both exist only after the blocks above.
        tfSifra.setStateIndikator(indSifraArtikla);
        
        this.pack();
        // The fixed size replaces the packed size.
        this.setSize(492, 239);
        this.setResizable(false);
        // Texts and other resources are injected into the named components, such as lblSifra, from
        // this class's resource map.
        Application.getInstance().getContext().getResourceMap(getClass()).injectComponents(getContentPane());
    }

    protected void setHeaderOnInsert() {

    }

    protected void setHeaderOnUpdate() {

    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // The cast assumes the event comes from a PzButton; btnPotvrdi is the only button
        // registered here.
        PzButton button = (PzButton)e.getSource();
        String actionCommand = button.getActionCommand();
        // A fresh EntityManager is taken on every click and closed in finally whatever the
        // outcome.
        EntityManager em = PzEntityManager.getEm();
        try {
            if (actionCommand.equals("potvrdi")) {
                em.getTransaction().begin();
                if(!izmena){
                    // The database is checked for a row with key (article code, rj) even when the
                    // table showed none.
                    stanje = em.find(Stanje.class, new StanjePK(artikal.getId().getSfrProizvod(),rj));
                    if(stanje == null){
                        stanje = new Stanje();
                        stanje.setId(new StanjePK(artikal.getId().getSfrProizvod(),rj));                    
                        stanje.setRadnajedinica(rj);
                        // The Artikal is loaded by the same code so the new Stanje refers to a
                        // managed entity.
                        Artikal a = em.find(Artikal.class, artikal.getId().getSfrProizvod());
                        stanje.setArtikal(a);
                        // Fields set after persist are still written at commit, because the new
                        // entity is managed from here on.
                        em.persist(stanje);
                    }
                    stanje.setKolPop(dfKolicina.getVal());
                    stanje.setCenaNaPS(dfProdajnaCena.getVal());
                    // The selling price is filled only while it is still 0. For example, with an
                    // existing prodCena of 120 and an entered 150, cenaNaPS becomes 150 and
                    // prodCena stays 120. With prodCena at 0, both become 150.
                    if(stanje.getProdCena() == 0) stanje.setProdCena(dfProdajnaCena.getVal());
                    stanje.setProsNabCena(dfPrnc.getBigDecimal());
                    tabela.insertGUI(stanje);
                }else {
                    System.out.println("Stanje je:" + stanjeArtikla.getArtikal().getSfrProizvod());
                    // The row is read again through this EntityManager, so the changes go to a
                    // managed instance rather than to the object the table holds.
                    stanje = em.find(Stanje.class, new StanjePK(stanjeArtikla.getArtikal().getSfrProizvod(),rj));
                    stanje.setKolPop(dfKolicina.getVal());
                    stanje.setCenaNaPS(dfProdajnaCena.getVal());
                    if (stanje.getProdCena() == 0) {
                        stanje.setProdCena(dfProdajnaCena.getVal());
                    }
                    stanje.setProsNabCena(dfPrnc.getBigDecimal());
                    tabela.updateSelectedEntityGUI(stanje);
                }
                em.getTransaction().commit();
            }
            // Reached when there is no exception, including for other action commands. After a
            // failure the dialog stays open.
            this.dispose();
        } catch (Exception e1) {
            // Rollback happens only while a transaction is still open, for example when the
            // failure came after begin but before commit.
            if(em.getTransaction().isActive()){
                em.getTransaction().rollback();
            }
            PzMysqlExceptionHandler.handle(this, e1);
        }finally {
            em.close();
        }
    }

    @Override
    protected void onInsert() {
        setTitle("DODAVANJE");
        izmena = false;
        // The table is needed later by the duplicate scan in setEntity and by insertGUI on
        // confirm.
        this.tabela = (PzTable)getSession().getParameter("tabela");
        rj = (Radnajedinica)getSession().getParameter("radnajedinica");
        stanje = null;
    }

    @Override
    protected void onUpdate() {
        setTitle("IZMENA");
        izmena = true;
        rj = (Radnajedinica)getSession().getParameter("radnajedinica");
        this.tabela = (PzTable)getSession().getParameter("tabela");
        // The selected table row is the one edited; the code field is then locked so the key
        // cannot change.
        stanjeArtikla = (Stanje)tabela.getSelectedEntity();
        tfSifra.setVal(stanjeArtikla.getArtikal().getSfrProizvod());
        dfKolicina.setVal(stanjeArtikla.getKolPop());
        dfProdajnaCena.setVal(stanjeArtikla.getCenaNaPS());
        dfPrnc.setVal(stanjeArtikla.getProsNabCena());
        // Marked valid directly, since the code is filled in by the program rather than typed and
        // checked.
        indSifraArtikla.setState(PzFieldIndikator.STATE_VALID);
        tfNazivArtikla.setVal(stanjeArtikla.getArtikal().getNaziv());
        tfSifra.setFocusable(false);
        tfSifra.setEditable(false);
    }

    /**
     * Only a Stanjeartikal is handled; any other entity is ignored.
     */
    public void setEntity(PzEntity entity,Component c) {
        if(entity instanceof Stanjeartikal){
            artikal = (Stanjeartikal)entity;
            // Each new pick resets to insert mode, so a match found for an earlier article does
            // not carry over.
            izmena = false;
            tfSifra.setVal(artikal.getId().getSfrProizvod());
            tfNazivArtikla.setVal(artikal.getNaziv());
            // if the article already has an opening balance, switch to editing it
            for(Object ent : tabela.getAllEntities()){
                Stanje ss = (Stanje)ent;
                // Rows are matched by article code, and the first match ends the loop.
                if(ss.getArtikal().getSfrProizvod().equals(artikal.getId().getSfrProizvod())){
                    PzSwingUtility.showInformationMessage(this, "Početno stanje za ovaj artikal je već uneto, polja će biti popunjena unetim vrednostima.");
                    // indexOf gives a model index, which is converted to a view index because the
                    // table may be sorted or filtered; model row 7 might show as view row 2.
                    int index = tabela.convertRowIndexToView(tabela.getAllEntities().indexOf(ent));
                    tabela.setRowSelectionInterval(index, index);
                    tabela.scrollRowToVisible(index);
                    dfKolicina.setVal(ss.getKolPop());
                    dfProdajnaCena.setVal(ss.getCenaNaPS());
                    dfPrnc.setVal(ss.getProsNabCena());
                    // From here, confirm updates this existing row instead of creating a new one.
                    izmena = true;
                    stanjeArtikla = ss;
                    break;
                }
            }
        }
    }
    
    /**
     * Uses the Boolean constructor, whose body sets nothing up itself.
     */
    public static Object getGUIBuilderInstance() {
        return new DodavanjeArtikla(false);
    }

    // Used by the GUI builder
    public DodavanjeArtikla(Boolean initGUI) {
    }
}

/*
 * Records, in one work unit, the assembly of a composite article from its parts, or the taking
 * apart of it, depending on whether parametar is "zapisnik" or another value. shouldBeShown first
 * asks for the work unit and sets the title, and setEntity then receives the chosen article and,
 * outside "zapisnik" mode, reads how much of it is in stock. Input verifiers on the code and
 * quantity fields keep the quantity within what stock allows. On confirm, actionPerformed runs
 * createGarnitura and then azurirajStanje in one transaction, which saves a numbered Garnitura
 * document with one line per part plus one for the whole, moves Stanje quantities, and builds a
 * Nivelacija when the whole's selling price changes. Disassembly in a unit whose nacinVodjenja is
 * not "PRODAJNA" instead hands its values through the session to UtvrdjivanjePrncKomponenti.
 */
package rs.evvinor.analitike.gui.artikli.garniture;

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
import java.util.Vector;

import javax.persistence.EntityManager;
import javax.swing.ImageIcon;
import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;

import org.eclipse.persistence.indirection.IndirectList;
import org.jdesktop.application.Application;

import rs.evvinor.analitike.gui.artikli.garniture.Demontaza.UtvrdjivanjePrncKomponenti;
import rs.evvinor.core.PzApplication;
import rs.evvinor.core.format.BDConverter;
import rs.evvinor.db.PzDokumentManager;
import rs.evvinor.db.PzEntity;
import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.PzEntityUtil;
import rs.evvinor.db.entity.Aftaksa;
import rs.evvinor.db.entity.Artikal;
import rs.evvinor.db.entity.Artikalfaktura;
import rs.evvinor.db.entity.Artikalgarnitura;
import rs.evvinor.db.entity.Faktura;
import rs.evvinor.db.entity.Garnitura;
import rs.evvinor.db.entity.Nivelacija;
import rs.evvinor.db.entity.Radnajedinica;
import rs.evvinor.db.entity.Stanje;
import rs.evvinor.db.entity.StanjePK;
import rs.evvinor.db.entity.Stavkagarniture;
import rs.evvinor.exceptions.PzInfoException;
import rs.evvinor.reports.PzReportManager;
import rs.evvinor.sifarnici.gui.PzDialogArtikliExtended;
import rs.evvinor.sifarnici.gui.PzDialogRJ;
import rs.evvinor.swing.PzButton;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;
import rs.evvinor.swing.fields.PzDateField;
import rs.evvinor.swing.fields.PzDoubleField;
import rs.evvinor.swing.fields.PzFieldIndikator;
import rs.evvinor.swing.fields.PzTextField;
import rs.evvinor.swing.util.PzSwingUtility;
import rs.evvinor.util.PzDateUtility;

/**
 * The dialog is also the ActionListener of its confirm button, and the state shared between the
 * callbacks is held in the fields below.
 */
public class PzDialogFormiranjeGarnitura extends PzDialog {

    private PzPanel pnlGlavni;
    private PzPanel pnlFields;
    private JLabel lblSifraGarniture;
    private PzDoubleField dfKolicina;
    private JLabel lblKolicina;
    private PzFieldIndikator indSifraGarniture;
    private JLabel lblMogucaKolicina;
    private PzTextField tfNaziv;
    private PzTextField tfSifra;
    private PzDateField dfDatum;
    private JLabel lblDatumIzrade;
    private PzButton btnPotvrdi;
    /**
     * The article chosen through setEntity. The verifiers, getBrojGarnitura and both write methods
     * read it and its getDeloviGarniture list, each entry of which gives a part and its quantity
     * per unit of the whole.
     */
    private Artikal garnitura;
    /**
     * Set in shouldBeShown before anything else runs. It is half of every StanjePK key built here,
     * so all stock reads and writes are scoped to this unit.
     */
    private Radnajedinica rj;
    /**
     * Replaced by a new document on each createGarnitura call. azurirajStanje then uses its
     * getIdDok for line ids and appends lines to it.
     */
    private Garnitura zapisnik;
    /**
     * Only the exact value "zapisnik" is tested in most places, so any other value takes the
     * disassembly path, except in the quantity verifier, which checks "demontaza" by name.
     */
    private String parametar; //da li se uradi zapisnik o formiranju ili zapisnik o demontazi
    /**
     * Stock of the whole article in rj, loaded by setEntity only outside "zapisnik" mode. It is
     * the upper bound for a disassembly quantity.
     */
    private double kolicinaGarniture;
    /**
     * Stays null unless azurirajStanje finds a price difference. actionPerformed shows its report
     * only when it is set.
     */
    private Nivelacija nivelacija;
    
    /**
     * Builds the GUI without a mode, so parametar stays null.
     */
    public PzDialogFormiranjeGarnitura() {
        super();
        initGUI();
        
    }
    
    /**
     * parametar selects the mode read later by the verifiers, actionPerformed and shouldBeShown.
     * The verifiers read it when they run, not when they are built.
     */
    public PzDialogFormiranjeGarnitura(JFrame frame, String parametar) {
            super(frame);
            this.parametar = parametar;
            initGUI();
    }
    
    /**
     * Builds a fixed-size form with rows for date, code, name, capacity message and quantity, then
     * the confirm button. Any exception during building goes to PzMysqlExceptionHandler.
     */
    protected void initGUI() {
        try {
            BorderLayout thisLayout = new BorderLayout();
            getContentPane().setLayout(thisLayout);
            setPreferredSize(new Dimension(400, 300));
            {
                pnlGlavni = new PzPanel();
                pnlGlavni.setPaintGradient(true);
                GridBagLayout pnlGlavniLayout = new GridBagLayout();
                getContentPane().add(pnlGlavni, BorderLayout.CENTER);
                pnlGlavniLayout.rowWeights = new double[] {0.0, 0.0, 0.0, 0.1};
                pnlGlavniLayout.rowHeights = new int[] {82, 72, 53, 7};
                pnlGlavniLayout.columnWeights = new double[] {0.1, 0.1, 0.1, 0.1};
                pnlGlavniLayout.columnWidths = new int[] {7, 7, 7, 7};
                pnlGlavni.setLayout(pnlGlavniLayout);
                pnlGlavni.setPreferredSize(new Dimension(392, 277));
                {
                    pnlFields = new PzPanel();
                    GridBagLayout pnlFieldsLayout = new GridBagLayout();
                    pnlGlavni.add(pnlFields, new GridBagConstraints(0, 0, 4, 4, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                    pnlFieldsLayout.rowWeights = new double[] {0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.1};
                    pnlFieldsLayout.rowHeights = new int[] {41, 25, 25, 25, 25, 25, 7};
                    pnlFieldsLayout.columnWeights = new double[] {0.0, 0.0, 0.0, 0.1};
                    pnlFieldsLayout.columnWidths = new int[] {136, 114, 115, 7};
                    pnlFields.setLayout(pnlFieldsLayout);
                    pnlFields.setOpaque(false);
                    {
                        lblDatumIzrade = new JLabel();
                        pnlFields.add(lblDatumIzrade, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.VERTICAL, new Insets(0, 20, 0, 0), 0, 0));
                        // The component name is the key under which the resource map injection at
                        // the end of initGUI supplies this label's text. The same applies to the
                        // other named labels.
                        lblDatumIzrade.setName("lblDatumIzrade");
                    }
                    {
                        dfDatum = new PzDateField();
                        pnlFields.add(dfDatum, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                    }
                    {
                        lblSifraGarniture = new JLabel();
                        pnlFields.add(lblSifraGarniture, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.VERTICAL, new Insets(0, 20, 0, 0), 0, 0));
                        lblSifraGarniture.setName("lblSifraGarniture");
                    }
                    {
                        tfSifra = new PzTextField();
                        pnlFields.add(tfSifra, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                        // Ties the code field to the Artikal entity, with PzDialogArtikliExtended
                        // as its lookup dialog.
                        tfSifra.setFKField(Artikal.class, PzDialogArtikliExtended.class,true,null);                        
                        tfSifra.setVerifyInput(true);
                        // Returning false keeps focus in the code field, so the user cannot move
                        // on until the article is a valid composite with a structure.
                        tfSifra.setInputVerifier(new InputVerifier() {
                            @Override
                            public boolean verify(JComponent component) {
                                // An empty code is rejected before garnitura is read.
                                if(tfSifra.getVal().equals(""))
                                {
                                    PzSwingUtility.showErrorMessage(PzDialogFormiranjeGarnitura.this, "Ne možete napustiti polje dokle god unos nije validan. Ukoliko želite da prekinete unos stisnite ESC.");
                                    return false;
                                }
                                // An article whose getGarnitura flag is not 1 is refused, and the
                                // name shown is cleared.
                                if(garnitura.getGarnitura()!=1)
                                {
                                    PzSwingUtility.showErrorMessage(PzDialogFormiranjeGarnitura.this, "Šifra nije u bazi garnitura");
                                    tfSifra.requestFocus();
                                    tfNaziv.setText("");
                                    return false;
                                }
                                else if(garnitura.getDeloviGarniture().size()==0)
                                {
                                    PzSwingUtility.showErrorMessage(PzDialogFormiranjeGarnitura.this, "Garnitura nama definisanu strukturu");
                                    tfSifra.requestFocus();
                                    indSifraGarniture.setState(PzFieldIndikator.STATE_INVALID);
                                    tfNaziv.setText("");
                                    return false;
                                }
                                else
                                {
                                    // The capacity text comes from live stock via getBrojGarnitura
                                    // when assembling, and from kolicinaGarniture when
                                    // disassembling. Both values are floating point, so a capacity
                                    // of 3 reads "Moguće formirati 3.0 garnitura".
                                    if(parametar.equals("zapisnik"))
                                        lblMogucaKolicina.setText("Moguće formirati " + getBrojGarnitura() + " garnitura");
                                    else
                                        lblMogucaKolicina.setText("Moguće demontirati " + kolicinaGarniture + " garnitura");
                                    return true;                                    
                                }
                                
                            }
                        });
                    }
                    {
                        tfNaziv = new PzTextField();
                        pnlFields.add(tfNaziv, new GridBagConstraints(1, 3, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                        tfNaziv.setForeground(new Color(255,0,0));
                        // The name is shown in red and skipped by focus traversal, because it is
                        // filled from the chosen article, not typed.
                        tfNaziv.setFocusable(false);
                    }
                    {
                        lblMogucaKolicina = new JLabel();
                        // Spans three columns so the capacity message set by the code verifier has
                        // room.
                        pnlFields.add(lblMogucaKolicina, new GridBagConstraints(0, 4, 3, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 20, 0, 0), 0, 0));
                        lblMogucaKolicina.setForeground(new Color(0,0,255));
                        lblMogucaKolicina.setFont(new Font("Tahoma",Font.BOLD,12));
                    }
                    {
                        lblKolicina = new JLabel();
                        pnlFields.add(lblKolicina, new GridBagConstraints(0, 5, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.VERTICAL, new Insets(0, 20, 0, 0), 0, 0));
                        lblKolicina.setName("lblKolicina");
                    }
                    {
                        dfKolicina = new PzDoubleField();
                        pnlFields.add(dfKolicina, new GridBagConstraints(1, 5, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                        // Validates the requested quantity against the mode's limit each time
                        // focus leaves the field.
                        dfKolicina.setInputVerifier(new InputVerifier() {
                            @Override
                            public boolean verify(JComponent component) {
                                // Zero is refused in both modes before the mode-specific bounds
                                // are checked.
                                if(dfKolicina.getVal()==0)
                                {
                                    PzSwingUtility.showErrorMessage(PzDialogFormiranjeGarnitura.this, "Nije moguće formirati garnituru sa količinom 0");
                                    return false;
                                }
                                else if(parametar.equals("zapisnik"))
                                {
                                    // The limit is recomputed from stock on each check. If the
                                    // parts allow 3 sets, 3 passes and 4 is refused.
                                    if(dfKolicina.getVal()>getBrojGarnitura())
                                    {
                                        PzSwingUtility.showErrorMessage(PzDialogFormiranjeGarnitura.this, 
                                                "Nije moguće formirati više od "+getBrojGarnitura() + " garnitura");
                                        return false;
                                    }
                                }
                                else if(parametar.equals("demontaza"))
                                {
                                    // Keeps the whole article's stock from going below zero. With
                                    // kolicinaGarniture 2, entering 2.5 is refused.
                                    if(dfKolicina.getVal()>kolicinaGarniture)
                                    {
                                        PzSwingUtility.showErrorMessage(PzDialogFormiranjeGarnitura.this, "Nema dovoljno količine za demontažu. Zabranjen odlazak u minus");
                                        return false;
                                    }
                                 }
                                return true;
                            }
                        });
                    }
                    {
                        btnPotvrdi = new PzButton();
                        pnlFields.add(btnPotvrdi, new GridBagConstraints(1, 6, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
                        btnPotvrdi.setText("Potvrdi");
                        btnPotvrdi.setBounds(195, 12, 133, 30);
                        btnPotvrdi.setFont(new Font("Tahoma",Font.BOLD,12));
                        btnPotvrdi.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/analitike/resource/img/check.png")));
                        btnPotvrdi.setPreferredSize(new Dimension(115, 33));
                        // actionPerformed acts only on the "potvrdi" command, and the dialog
                        // itself is registered as the listener.
                        btnPotvrdi.setActionCommand("potvrdi");
                        btnPotvrdi.addActionListener(this);
                    }
                    {
                        indSifraGarniture = new PzFieldIndikator();
                        pnlFields.add(indSifraGarniture, new GridBagConstraints(2, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.VERTICAL, new Insets(0, 5, 0, 0), 0, 0));
                        // Links the indicator so the code field can show its validity state next
                        // to it.
                        tfSifra.setStateIndikator(indSifraGarniture);
                    }
                }
            }
            // pack lays out the components, and the explicit 400x300 size that follows then
            // replaces the packed size and fixes the window.
            pack();            
                        {
                            setSize(400, 300);
                            setResizable(false);
                        }
            // Fills texts and other properties of the named components from this class's resource
            // map.
            Application.getInstance().getContext().getResourceMap(getClass()).injectComponents(getContentPane());
        } catch (Exception e) {
            PzMysqlExceptionHandler.handle(this, e);
        }
    }
    
    /**
     * Validates the whole form first. On confirm it writes the document and stock in one
     * transaction, or hands disassembly off to the next dialog.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        //valdacija
        if(!pnlFields.validateForm(true))
            return;
        // The cast assumes the only registered source is a PzButton, which holds for btnPotvrdi.
        PzButton button = (PzButton)e.getSource();
        String actionCommand = button.getActionCommand();
        // A fresh EntityManager per click. The finally block closes it on every path, including
        // early returns from the catch.
        EntityManager em = PzEntityManager.getEm();
        try
        {
            if(actionCommand.equals("potvrdi"))//ok 
            {
                if(parametar.equals("zapisnik"))//formiranje garnitura
                {
                    // createGarnitura must run before azurirajStanje, because the lines use
                    // zapisnik.getIdDok. Both run inside one transaction, so a failure in either
                    // rolls back the document and every stock change together.
                    em.getTransaction().begin();
                    createGarnitura(em, false);
                    azurirajStanje(em, false);
                    em.getTransaction().commit();
                    // Reports are produced only after a successful commit, and the price-level
                    // report only if a price change created one.
                    PzReportManager.createAndShowReport(this, zapisnik);
                    if(nivelacija!=null)
                        PzReportManager.createAndShowReport(this, nivelacija);
                }
                else//parametar je demontaza (u sustini moze i if(!parametar.equals("zapisnik")) jer postoje samo parametri zapisnik i demontaza
                if(rj.getNacinVodjenja().equals("PRODAJNA"))
                {
                    em.getTransaction().begin();
                    createGarnitura(em, true);
                    azurirajStanje(em, true);
                    em.getTransaction().commit();
                    PzReportManager.createAndShowReport(this, zapisnik);
                    if(nivelacija!=null)
                        PzReportManager.createAndShowReport(this, nivelacija);
                }
                else
                {
                    //ako nije prodajna u pitanju onda se prelazi na utvrdjivanje prc komponenti
                    getSession().putParameter("garnitura", garnitura);
                    // The chosen article, unit, date, quantity and this EntityManager go into the
                    // session as named parameters for UtvrdjivanjePrncKomponenti. No transaction
                    // is started on this path.
                    getSession().putParameter("rj", rj);
                    getSession().putParameter("datum", dfDatum.getVal());
                    getSession().putParameter("kolicina", dfKolicina.getVal());
                    getSession().putParameter("em", em);
                    showDialog(UtvrdjivanjePrncKomponenti.class);
                }
                // Reached only without an exception, because the catch returns first, so on error
                // the dialog stays open with its input intact.
                this.dispose();
            }
        }
        catch(Exception ex)
        {
            // The isActive check skips rollback when no transaction was begun, as on the session
            // path, or when it had already finished.
            if(em.getTransaction().isActive())
                em.getTransaction().rollback();
            PzMysqlExceptionHandler.handle(this, ex);
            return;
        }
        finally
        {
            em.close();
        }
    }
    
    /**
     * Writes one document line per part and one for the whole, and moves each part's stock and the
     * whole's stock by the confirmed quantity. It then totals the per-unit prices, may build a
     * price-level document for the whole, and archives zapisnik. It must run after createGarnitura
     * and inside the caller's transaction.
     */
    private void azurirajStanje(EntityManager em, boolean demontaza) throws Exception
    {
        // Line numbers start at 1 for the first part. With two parts, the parts get 1 and 2 and
        // the whole gets 3.
        int br = 1;
        double prodCena = 0;
        double prncCena = 0;
        for (Artikalgarnitura artGar:garnitura.getDeloviGarniture())
        {
            // A part with no stock row in rj throws PzInfoException, which aborts the whole
            // transaction in actionPerformed.
            Stanje stanje = em.find(Stanje.class, new StanjePK(artGar.getId().getDeo(), rj));
            if(stanje==null)
                throw new PzInfoException("Artikal " + artGar.getId().getDeo() + " " + artGar.getDeo().getNaziv() + " nema formiranu prodajnu cenu. Dalji rad nemoguc.");
            Stavkagarniture artZp = new Stavkagarniture();
            artZp.setId(zapisnik.getIdDok(), artGar.getId().getDeo(), br);
            artZp.setNaziv(artGar.getDeo().getNaziv());
            artZp.setJm(artGar.getDeo().getJedMere());
            artZp.setOpstidokument(zapisnik);
            artZp.setCelina(0);
            // koeficijent keeps the per-unit quantity, while kolicina is scaled by the confirmed
            // count. Two of a part per set and 5 sets give koeficijent 2 and kolicina 10.
            artZp.setKoeficijent(artGar.getKolicina());
            artZp.setKolicina(artGar.getKolicina()*dfKolicina.getVal());
            artZp.setProsNabCena(stanje.getProsNabCena());
            artZp.setProdCena(new BigDecimal(stanje.getProdCena()));
            em.persist(artZp);
            
            stanje.setDatZadIzlaza(dfDatum.getVal());
            // Assembling takes parts out of stock and disassembly puts them back. In the example
            // above that is −10 or +10.
            if(demontaza)
                stanje.setKolicina(stanje.getKolicina()+artGar.getKolicina()*dfKolicina.getVal());
            else
                stanje.setKolicina(stanje.getKolicina()-artGar.getKolicina()*dfKolicina.getVal());
            // kumIzlaza grows by the same amount in both modes.
            stanje.setKumIzlaza(stanje.getKumIzlaza()+artGar.getKolicina()*dfKolicina.getVal());
            em.merge(stanje);            
            zapisnik.getArtikalopstidokuments().add(artZp);
            System.out.println(stanje.getProdCena());
            System.out.println(stanje.getProdCena()*artGar.getKolicina());
            // The whole's per-unit selling price is the sum of part price times per-set quantity,
            // passed through BDConverter.getProdCena after each addition. Parts at 100×2 and 50×1
            // give 250.
            prodCena = BDConverter.getProdCena(prodCena+stanje.getProdCena()*artGar.getKolicina()).doubleValue();
            // The purchase-price total is built the same way from prosNabCena, through
            // BDConverter.getPrnc.
            prncCena = BDConverter.getPrnc(prncCena+stanje.getProsNabCena().doubleValue()*artGar.getKolicina()).doubleValue();
            br++;
        }
        zapisnik.setPrncCena(prncCena);
        zapisnik.setProdCena(prodCena);
        // The document amount uses selling prices in a "PRODAJNA" unit and purchase prices
        // otherwise.
        zapisnik.setIznos(rj.getNacinVodjenja().equals("PRODAJNA")?new BigDecimal(prodCena):new BigDecimal(prncCena));
        Stanje stanjeGar = em.find(Stanje.class, new StanjePK(garnitura.getSfrProizvod(), rj));
        // With no stock row for the whole, one is created with the computed prices, so the price
        // comparison that follows finds them equal.
        if(stanjeGar==null)
        {
            stanjeGar = new Stanje();
            stanjeGar.setId(new StanjePK(garnitura.getSfrProizvod(), rj));
            stanjeGar.setArtikal(garnitura);
            stanjeGar.setProdCena(prodCena);
            stanjeGar.setProsNabCena(new BigDecimal(prncCena));
            em.persist(stanjeGar);
        }
        stanjeGar.setDatZadIzlaza(dfDatum.getVal());
        // When the existing selling price differs from the computed one, a Nivelacija is made from
        // a one-line Faktura at the new price, and only then does the row take the new price. This
        // happens before the quantity change, so the revaluation covers the stock held before this
        // document.
        if(prodCena!=stanjeGar.getProdCena())
        {
            Faktura f = getFaktura(stanjeGar, prodCena, em);
            nivelacija = PzEntityUtil.createNivelacija(f, true, true, em);

            stanjeGar.setProdCena(prodCena);
            arhiviraj(nivelacija, em);
        }
        // The whole moves opposite to its parts: plus the count when assembling, minus it when
        // disassembling.
        if(demontaza)
            stanjeGar.setKolicina(stanjeGar.getKolicina()-dfKolicina.getVal());
        else
            stanjeGar.setKolicina(stanjeGar.getKolicina()+dfKolicina.getVal());
        stanjeGar.setKumIzlaza(stanjeGar.getKumIzlaza()+dfKolicina.getVal());
        Stavkagarniture artZp = new Stavkagarniture();
        artZp.setId(zapisnik.getIdDok(), garnitura.getSfrProizvod(), br);
        artZp.setNaziv(garnitura.getNaziv());
        artZp.setJm(garnitura.getJedMere());
        artZp.setOpstidokument(zapisnik);
        // celina 1 marks the line for the whole, while part lines carry 0.
        artZp.setCelina(1);
        artZp.setKolicina(dfKolicina.getVal());
        artZp.setProsNabCena(stanjeGar.getProsNabCena());
        artZp.setProdCena(new BigDecimal(stanjeGar.getProdCena()));
        em.persist(artZp);
        zapisnik.getArtikalopstidokuments().add(artZp);
        System.out.println(prodCena + "=" + stanjeGar.getProdCena());
        // Archives zapisnik through the same EntityManager, so it commits or rolls back with the
        // stock changes.
        PzDokumentManager.getInstance().arhivirajDokument(zapisnik, true, null, em);
    }
    
    /**
     * Builds an unsaved Faktura whose single line prices the whole stock of the article in stanje
     * at prodCena. createNivelacija then uses it as its source.
     */
    public Faktura getFaktura(Stanje stanje, double prodCena, EntityManager em) 
    {
        Faktura f = null;

        {
            {
                f = new Faktura();
                f.setTip("FAKTURA");
                f.setArtikalfakturas(new IndirectList<Artikalfaktura>());
                f.setRadnajedinica(rj);

                // Dated with PzDateUtility.getCurrentDate, not with the date typed in the dialog.
                f.setDatum(PzDateUtility.getCurrentDate());
                Artikalfaktura af = new Artikalfaktura();
                Artikal a = em.find(Artikal.class, stanje.getId().getSfrProizvod());
                af.setArtikal(a);
                // The line always gets the same fixed id parts around the article code, because
                // the invoice holds exactly one line.
                af.setId(1, stanje.getId().getSfrProizvod(), 1);
                // The quantity is the stock row's current quantity, so the price change applies to
                // everything on hand.
                af.setKolicina(stanje.getKolicina());
                af.setCena(prodCena);
                af.setNaziv(a.getNaziv());
                af.setJm(a.getJedMere());
                af.setAftaksas(new Vector<Aftaksa>());
                // One tax entry is built from the article's "PDV" tariff group, taking its group
                // mark, rate and kind.
                af.getAftaksas().add(new Aftaksa(f.getIdDok(), a.getSfrProizvod(), a.getTarifnaGrupa("PDV").getOznTarGr(), 0, a.getTarifnaGrupa("PDV").getStopa(), a.getTarifnaGrupa("PDV").getVrstatg().getOznVrstaTG(), ""));
                f.getArtikalfakturas().add(af);
            }
        }

        return f;
    }
    
    /**
     * Archives a price-level document with the caller's EntityManager. A null argument is ignored.
     */
    private void arhiviraj(Nivelacija nivel,EntityManager em) throws Exception{
        if(nivel == null)
            return;
        PzDokumentManager.getInstance().arhivirajDokument(nivel, true, null, em);
    }
    
    /**
     * Creates and saves the header document, numbered per storno flag. Assembly and disassembly
     * therefore keep separate sequences.
     */
    private void createGarnitura(EntityManager em, boolean demontaza) throws Exception
    {
        zapisnik = new Garnitura();
        Integer broj;
        if (demontaza) {
            // The next number is the highest existing brojGarniture in the same sequence plus one.
            // A maximum of 41 gives 42.
            broj = (Integer) em.createQuery("SELECT MAX(g.brojGarniture) FROM Garnitura g where g.storno=1").getSingleResult();
            zapisnik.setStorno(1);
        } else {
            zapisnik.setStorno(0);
            broj = (Integer) em.createQuery("SELECT MAX(g.brojGarniture) FROM Garnitura g where g.storno=0").getSingleResult();
        }
        // MAX returns null when the sequence has no documents yet, so numbering starts at 1.
        if (broj == null) {
            broj = 1;
        } else {
            broj = broj + 1;
        }
        zapisnik.setBrojGarniture(broj);
        zapisnik.setTip("GARNITURA");
        zapisnik.setUserPoc(PzApplication.getApplication().getSession().getLoggedUser());
        zapisnik.setUserKraj(PzApplication.getApplication().getSession().getLoggedUser());
        zapisnik.setSifra(garnitura.getSfrProizvod());
        zapisnik.setNaziv(garnitura.getNaziv());
        zapisnik.setRadnajedinica(rj);
        zapisnik.setDatum(dfDatum.getVal());
        zapisnik.setArhiviran((short) 0);
        zapisnik.setKolicina(dfKolicina.getVal()); //setuje se vrednost iz dfKolicina
        // Starts an empty line list that azurirajStanje fills after the document is saved.
        zapisnik.setArtikalopstidokuments(new IndirectList());
        PzDokumentManager.getInstance().snimiDokument(zapisnik, true, null, em);
    }
    
    /**
     * Returns how many whole sets the parts in rj allow, as the minimum over parts of stock
     * divided by per-set quantity, truncated. For example, stock 7 with 2 per set gives 3, stock
     * 10 with 3 gives 3 and stock 5 with 1 gives 5, so the result is 3.
     */
    private Double getBrojGarnitura()
    {
        EntityManager em = PzEntityManager.getEm();
        // The start value is only replaced inside the loop. An article without parts would return
        // Integer.MAX_VALUE, but the code verifier refuses such articles before this is reached.
        int brGarnitura = Integer.MAX_VALUE;
        for(Artikalgarnitura art:garnitura.getDeloviGarniture())
        {
            int broj = 0;
            Stanje stanje = em.find(Stanje.class, new StanjePK(art.getId().getDeo(), rj));
            // A missing stock row, or less than one set's worth of any part, makes the answer 0 at
            // once without checking the remaining parts.
            if(stanje==null || !(stanje.getKolicina()>= art.getKolicina()))
            {
                brGarnitura = 0;
                break;
            }
            else
            {
                // The int cast truncates, so 3.5 possible sets count as 3.
                broj = (int) (stanje.getKolicina()/art.getKolicina());
                if(broj<brGarnitura)
                    brGarnitura = broj;
            }
        }
        // Uses and closes its own EntityManager, separate from the one in actionPerformed.
        em.close();
        return (double)brGarnitura;
    }
    
    /**
     * Runs before the dialog is displayed: it asks for the work unit and sets the title by mode.
     * Returning false keeps the dialog from being shown.
     */
    @Override
    public boolean shouldBeShown() {
        try
        {
            rj = PzDialogRJ.getRJ(this, new Character[]{'V', 'E'});
            // A null result means no unit was chosen, and the dialog then stays hidden.
            if(rj==null)
                return false;
            if(parametar.equals("zapisnik"))
                this.setTitle("FORMIRANJE GARNITURE U RJ: "+rj.getId().getOznRj());
            else//parametar je demontaza (u sustini moze i if(!parametar.equals("zapisnik")) jer postoje samo parametri zapisnik i demontaza
                this.setTitle("DEMONTAŽA GARNITURE U RJ: " + rj.getId().getOznRj());
            return true;
        }
        catch(Exception ex)
        {
            PzMysqlExceptionHandler.handle(this, ex);
            // Any failure while choosing the unit is reported and also keeps the dialog hidden.
            return false;
        }
    }
    
    /**
     * Takes the selected article, fills the code and name fields, and outside "zapisnik" mode
     * loads kolicinaGarniture. It needs rj, so it must run after shouldBeShown.
     */
    public void setEntity(PzEntity entity, Component dlg) 
    {
        try
        {
            // A null entity leaves the previous selection unchanged.
            if(entity==null)
                return;
            garnitura = (Artikal) entity;
            tfSifra.setVal(garnitura.getSfrProizvod());
            tfNaziv.setVal(garnitura.getNaziv());
            if (!parametar.equals("zapisnik")) {                
                EntityManager em = PzEntityManager.getEm();
                Stanje stanje = em.find(Stanje.class, new StanjePK(garnitura.getSfrProizvod(), rj));
                // A missing stock row counts as 0, so every positive disassembly quantity is then
                // refused by the quantity verifier.
                if(stanje==null)
                    kolicinaGarniture = 0;
                else
                    kolicinaGarniture = stanje.getKolicina();
                em.close();
            }
        }
        catch(Exception e)
        {
            PzMysqlExceptionHandler.handle(this, e);
        }
    }

    /**
     * Returns an instance built with the Boolean constructor, which skips initGUI and leaves every
     * component null.
     */
    public static Object getGUIBuilderInstance() {
        return new PzDialogFormiranjeGarnitura(Boolean.FALSE);
    }

    // Konstruktor za GUI builder, bez inicijalizacije komponenti
    public PzDialogFormiranjeGarnitura(Boolean initGUI) {
    }
}

/*
 * Collects a date range, a producer filter, a source (purchase or sale) and an optional foreign
 * currency, then shows a producer-by-producer report built from a native SQL statement. The
 * constructor builds the widgets, disables the producer fields to match the default "all
 * producers" choice, and fills the currency list. Pressing the button checks that a producer was
 * picked when one is required. It then runs the query on a SwingWorker into a scrollable
 * EclipseLink cursor, and done() hands that cursor to a Jasper report. The shared state is
 * entKomitent, filled by setEntity, and the cursor field, which is opened in the background and
 * closed on the event thread.
 */
package rs.evvinor.analitike.gui.pregledi.analizaNabavkeProdajeArtikala;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.persistence.EntityManager;
import javax.persistence.Query;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingWorker;

import org.eclipse.persistence.queries.ScrollableCursor;

import rs.evvinor.db.PzEntity;
import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.commons.PzFirma;
import rs.evvinor.db.entity.Komitent;
import rs.evvinor.db.entity.Valuta;
import rs.evvinor.exceptions.PzInfoException;
import rs.evvinor.globals.TipDokumentConfig;
import rs.evvinor.reports.PzReportManager;
import rs.evvinor.reports.engine.standard.PzDataSourceExtended;
import rs.evvinor.reports.engine.standard.PzResultSetDataSourceAdapter;
import rs.evvinor.sifarnici.gui.PzDialogKomintenti;
import rs.evvinor.sifarnici.gui.PzDialogRJ;
import rs.evvinor.swing.PzButton;
import rs.evvinor.swing.PzChoice;
import rs.evvinor.swing.PzComboBox;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.PzRadioGroup;
import rs.evvinor.swing.PzWorkerDialog;
import rs.evvinor.swing.event.PzRadioGroupEvent;
import rs.evvinor.swing.event.PzRadioGroupListener;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;
import rs.evvinor.swing.fields.PzDateField;
import rs.evvinor.swing.fields.PzFieldIndikator;
import rs.evvinor.swing.fields.PzTextField;
import rs.evvinor.swing.util.PzSwingUtility;
import rs.evvinor.util.PzDateUtility;

public class PzDialogNabavkaProdajaPoProizvodjacu extends PzDialog{
    
    /**
     * These four strings are both the radio button labels and the values read back from the
     * groups. actionPerformed and showReports compare panelRbs2 with the literals "Prodaja" and
     * "Nabavka", so NABAVKA and PRODAJA must keep exactly that text.
     */
    public static final String SVI_PROIZVODJACI = "Svi proizvođači";
    public static final String ODREDJENI_PROIZVODJAC = "Određeni proizvođač";
    public static final String NABAVKA = "Nabavka";
    public static final String PRODAJA = "Prodaja";
    
    private PzTextField tfSifra;
    private PzTextField tfNaziv;
    private PzFieldIndikator indSifra;
    private JLabel lblSifra;
    private PzPanel pnlGlavni;
    private PzDateField dfKrajnjiDatum;
    private PzRadioGroup<String> panelRbs1;
    private PzRadioGroup<String> panelRbs2;
    private JLabel lblKrajnjiDatum;
    private PzDateField dfPocetniDatum;
    private JLabel lblPocetniDatum;
    private PzPanel pnlInfo;
    private PzButton btnPotvrdi;
    /**
     * Stays null until setEntity receives a Komitent, and is reset to null whenever "all
     * producers" is selected. actionPerformed refuses to run with ODREDJENI_PROIZVODJAC selected
     * while this is null, and the worker reads its code for parameter ?3.
     */
    private Komitent entKomitent;
    /**
     * Set in doInBackground, then read in done() and showReports on the event thread. It is closed
     * and set back to null in done()'s finally block. doInBackground also closes any cursor still
     * open before it runs a new query.
     */
    private ScrollableCursor cursor=null;
    /**
     * Each item is a PzChoice holding the currency name as text and its code as value. The first
     * item has an empty value, which the worker treats as "no conversion, amounts in dinars".
     */
    private PzComboBox cbValuta;
    private PzPanel pnlValuta;

    /**
     * Order matters: initGUI must create the fields before setEnabledPro touches them, and
     * postInit fills cbValuta, which only exists after initGUI.
     */
    public PzDialogNabavkaProdajaPoProizvodjacu(JFrame frame) {
        super(frame);
        initGUI();
        setEnabledPro(false);
        postInit();
    }
    
    /**
     * Loads every Valuta row with a JPQL query that has no ORDER BY, so the currencies keep
     * whatever order the provider returns. The empty choice is added first so the default
     * selection means dinars.
     */
    private void postInit()
    {
        Query q=PzEntityManager.getEm().createQuery("Select v from Valuta v");
        Iterator<Valuta> i=q.getResultList().iterator();
        cbValuta.addItem(new PzChoice("",""));
        while(i.hasNext())
        {
            Valuta v=i.next();
            cbValuta.addItem(new PzChoice(v.getNaziv(), v.getOznValuta()));
        }
    }
    
    /**
     * Any exception while building the widgets goes to PzMysqlExceptionHandler instead of
     * propagating, so the constructor still goes on to setEnabledPro and postInit.
     */
    private void initGUI() {
        try {
            BorderLayout thisLayout = new BorderLayout();
            getContentPane().setLayout(thisLayout);
            setTitle("Pregled nabavke/prodaje po nabavnim/prodajnim cenama");
            {
                pnlGlavni = new PzPanel();
                pnlGlavni.setPaintGradient(true);
                GridBagLayout pnlGlavniLayout = new GridBagLayout();
                getContentPane().add(pnlGlavni, BorderLayout.CENTER);
                pnlGlavniLayout.rowWeights = new double[] {0.0, 0.0, 0.0, 0.1};
                pnlGlavniLayout.rowHeights = new int[] {64, 63, 69, 7};
                pnlGlavniLayout.columnWeights = new double[] {0.1, 0.1, 0.1, 0.1};
                pnlGlavniLayout.columnWidths = new int[] {7, 7, 7, 7};
                pnlGlavni.setLayout(pnlGlavniLayout);
                {
                    pnlInfo = new PzPanel();
                    GridBagLayout pnlInfoLayout = new GridBagLayout();
                    // pnlInfo spans all four rows and four columns of pnlGlavni, so the outer grid
                    // serves only as a gradient background.
                    pnlGlavni.add(pnlInfo, new GridBagConstraints(0, 0, 4, 4, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                    pnlInfoLayout.rowWeights = new double[] {0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.1};
                    pnlInfoLayout.rowHeights = new int[] {5, 8, 25, 25, 5, 39, 25, 5, 25, 20};
                    pnlInfoLayout.columnWeights = new double[] {0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.1, 0.1};
                    pnlInfoLayout.columnWidths = new int[] {24, 91, 108, 5, 80, 64, 20, 7};
                    pnlInfo.setLayout(pnlInfoLayout);
                    {
                        lblPocetniDatum = new JLabel();
                        pnlInfo.add(lblPocetniDatum, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                        lblPocetniDatum.setText("Početni datum");
                    }
                    {
                        dfPocetniDatum = new PzDateField();
                        pnlInfo.add(dfPocetniDatum, new GridBagConstraints(2, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 2, 0), 0, 0));
                    }
                    {
                        lblKrajnjiDatum = new JLabel();
                        pnlInfo.add(lblKrajnjiDatum, new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                        lblKrajnjiDatum.setText("Krajnji datum");
                    }
                    {
                        dfKrajnjiDatum = new PzDateField();
                        pnlInfo.add(dfKrajnjiDatum, new GridBagConstraints(2, 3, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 2, 0), 0, 0));
                    }
                    {
                        panelRbs1 = new PzRadioGroup<>(new String[]{SVI_PROIZVODJACI,ODREDJENI_PROIZVODJAC});
                        BoxLayout panelRBs1Layout = new BoxLayout(panelRbs1, javax.swing.BoxLayout.Y_AXIS);
                        panelRbs1.setLayout(panelRBs1Layout);
                        pnlInfo.add(panelRbs1, new GridBagConstraints(1, 5, 2, 2, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                        panelRbs1.setBorder(BorderFactory.createTitledBorder("Izbor proizvođača"));
                        panelRbs1.setSelectedValue(SVI_PROIZVODJACI);
                        panelRbs1.setOpaque(false);
                        // Only SELECTED events are handled. The DESELECTED event fired for the old
                        // button is ignored, so each switch enables or disables the producer
                        // fields exactly once.
                        panelRbs1.addRadioGroupListener(new PzRadioGroupListener() {
                            
                            @Override
                            public void selectionChanged(PzRadioGroupEvent evt) {
                                if(evt.getStateChange()==ItemEvent.SELECTED)
                                {
                                    if(evt.getValue().equals(SVI_PROIZVODJACI))
                                    {
                                        setEnabledPro(false);
                                    }
                                    else if(evt.getValue().equals(ODREDJENI_PROIZVODJAC))
                                    {
                                        setEnabledPro(true);
                                    }
                                }
                            }
                        });
                    }
                    {
                        panelRbs2 = new PzRadioGroup<>(new String[]{NABAVKA,PRODAJA});
                        BoxLayout panelRBs2Layout = new BoxLayout(panelRbs2, javax.swing.BoxLayout.Y_AXIS);
                        panelRbs2.setLayout(panelRBs2Layout);
                        pnlInfo.add(panelRbs2, new GridBagConstraints(4, 5, 2, 2, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                        panelRbs2.setBorder(BorderFactory.createTitledBorder("Izvor"));
                        panelRbs2.setSelectedValue(NABAVKA);
                        panelRbs2.setOpaque(false);
                    }
                    {
                        lblSifra = new JLabel();
                        pnlInfo.add(lblSifra, new GridBagConstraints(1, 8, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                        lblSifra.setText(" Šifra proizvođača");
                    }
                    {
                        tfSifra = new PzTextField();
                        pnlInfo.add(tfSifra, new GridBagConstraints(2, 8, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 21), 0, 0));
                        // Binds tfSifra as a foreign-key field for Komitent, with
                        // PzDialogKomintenti as its lookup dialog.
                        tfSifra.setFKField(Komitent.class, PzDialogKomintenti.class,true,null);
                    }
                    {
                        indSifra = new PzFieldIndikator();
                        // indSifra shares grid cell (2,8) with tfSifra, anchored EAST with only
                        // vertical fill, so it sits over the right edge of the text field. The
                        // 21-pixel right inset on tfSifra leaves it room.
                        pnlInfo.add(indSifra, new GridBagConstraints(2, 8, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.VERTICAL, new Insets(0, 3, 0, 3), 0, 0));
                    }
                    {
                        tfNaziv = new PzTextField();
                        pnlInfo.add(tfNaziv, new GridBagConstraints(4, 8, 3, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                        tfNaziv.setEditable(false);
                        tfNaziv.setFocusable(false);
                    }
                    {
                        btnPotvrdi = new PzButton();
                        // The button spans all eight columns with fill NONE, so the 130x35
                        // preferred size decides its size. The setBounds call below is replaced by
                        // the GridBagLayout when the panel is laid out.
                        pnlInfo.add(btnPotvrdi, new GridBagConstraints(0, 9, 8, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
                        btnPotvrdi.setText("Potvrdi");
                        btnPotvrdi.setBounds(195, 12, 133, 30);
                        btnPotvrdi.setFont(new java.awt.Font("Tahoma",java.awt.Font.BOLD,12));
                        btnPotvrdi.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/analitike/resource/img/check.png")));
                        btnPotvrdi.setPreferredSize(new java.awt.Dimension(130, 35));
                        btnPotvrdi.setActionCommand("potvrdi");
                        // The dialog itself is the listener, and actionPerformed proceeds only for
                        // the "potvrdi" command.
                        btnPotvrdi.addActionListener(this);
                    }
                    {
                        pnlValuta = new PzPanel();
                        pnlInfo.add(pnlValuta, new GridBagConstraints(4, 1, 2, 3, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                        // With a null layout, cbValuta is placed by its absolute bounds inside the
                        // titled border.
                        pnlValuta.setLayout(null);
                        pnlValuta.setBorder(BorderFactory.createTitledBorder("Izbor strane valute"));
                        pnlValuta.setOpaque(false);
                        {
                            cbValuta = new PzComboBox();
                            pnlValuta.add(cbValuta);
                            cbValuta.setBounds(9, 24, 126, 25);
                        }
                    }
                }
            }
            // pack() sizes the dialog first, but the fixed setSize(474, 275) further down
            // overrides it. injectComponents applies this class's resource map from the Swing
            // Application Framework to the content pane's components.
            pack();
            tfSifra.setStateIndikator(indSifra);
            
            org.jdesktop.application.Application.getInstance().getContext().getResourceMap(getClass()).injectComponents(getContentPane());
            
            setSize(474, 275);
            setResizable(false);
        } catch (Exception e) {
            PzMysqlExceptionHandler.handle(this, e);
        }
    }
    
    /**
     * The producer check runs before the event source is inspected, so it applies to any action
     * event this dialog receives. On failure it also marks indSifra invalid to point at the
     * missing field.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        if((panelRbs1.getSelectedValue().equals(ODREDJENI_PROIZVODJAC))&&entKomitent==null)
        {
            PzSwingUtility.showInformationMessage(this, "Ne možete nastaviti dalje dok ne popunite sva neophodna polja.");
            indSifra.setState(PzFieldIndikator.STATE_INVALID);
            return;
        }
        
        // Assumes the source is a PzButton, which holds for the single button registered in
        // initGUI.
        PzButton button = (PzButton)e.getSource();
        String actionCommand = button.getActionCommand();
        if (actionCommand.equals("potvrdi"))
        {
            // The EntityManager is taken on the event thread, used by the background query, and
            // closed in done()'s finally block.
            final EntityManager em=PzEntityManager.getEm();
            // The status dialog is hidden in done() only on the no-data and error paths.
            PzWorkerDialog.showStatus("Molim, sačekajte...",this);
            SwingWorker<Object, Object> worker=new SwingWorker<Object, Object>() {

                @Override
                protected Object doInBackground() throws Exception {
                    // The transaction wraps the cursor query and is committed on success. If an
                    // exception skips the commit, done() rolls it back because it is still active.
                    em.getTransaction().begin();
                    
                    if(cursor!=null)
                        cursor.close();
                    String upit ="";
                    Query q=null;
                    // An empty value means no currency was chosen. A non-empty value is a Valuta
                    // code that later fills parameter ?4.
                    String valuta=cbValuta.getSelectedChoice().getValue().toString();
                    // For sales, ad1 holds the items of sale-type documents in the range, and the
                    // ad2 subquery totals items of documents whose original is d1, per product and
                    // price. The LEFT JOIN leaves the ad2 sums null when no such document exists.
                    // Discount counts only for the two types substituted for %tipF% and %tipFR%:
                    // quantity 10 at price 200 with procRabata 5 gives 2000*5/100 = 100.
                    if(panelRbs2.getSelectedValue().equals("Prodaja"))
                        upit= "SELECT ad1.sfrProizvod, ad1.naziv, "
                            + "sum(ad1.kolicina), sum(ad2.kolicina), sum((ad1.kolicina*ad1.prodCena)%valuta%), sum((ad2.iznos)%valuta%), sum(CASE WHEN "
                            + "(d1.tip = '%tipF%' or d1.tip = '%tipFR%') THEN ((ad1.kolicina*ad1.prodCena)*ad1.procRabata/100)%valuta% ELSE 0 END), "
                            + "sum(coalesce(ad2.rabat, 0)%valuta%), "
                            + "k.sfrKomitent ,k.naziv "
                            + "FROM Radnajedinica rj, "
                            + "(Artikal a LEFT JOIN Komitent k ON a.proizvodjac = k.sfrKomitent), "
                            + "(Dokument d1 INNER JOIN ArtikalDokument ad1 ON d1.idDok = ad1.idDok %valutaF%) LEFT JOIN "
                            + "(SELECT d2.original, ad2.sfrProizvod, ad2.prodCena, sum(ad2.kolicina) AS kolicina, sum(ad2.kolicina*ad2.prodCena) AS iznos, "
                            + "sum(CASE WHEN (d2.tip = '%tipF%' or d2.tip = '%tipFR%') THEN (ad2.kolicina*ad2.prodCena)*ad2.procRabata/100 ELSE 0 END) AS rabat FROM Dokument d2 "
                            + "INNER JOIN ArtikalDokument ad2 ON d2.idDok = ad2.idDok GROUP BY d2.original, ad2.sfrProizvod, ad2.prodCena"
                            + ") ad2 ON d1.idDok = ad2.original AND ad1.sfrProizvod = ad2.sfrProizvod AND ad1.prodCena = ad2.prodCena "
                            + "WHERE %valutaW% d1.datum >= ?1 AND d1.datum <= ?2 AND d1.storno = 0 and d1.arhiviran = 1 AND ad1.sfrProizvod = a.sfrProizvod AND "
                            + "rj.oznRj = d1.oznRj and rj.oznOgranak = d1.oznOgranak and rj.oznRj IN (%listaRj%) and "
                            + "d1.tip IN ('%tipF%', '%tipFI%', '%tipFS%', '%tipFR%')";
                    // For purchases, only documents of the KALKULACIJA type count, valued at
                    // nabCena*kolicina. The discount rebuilds the pre-discount price as
                    // nabCena/(1-procRabata/100). With nabCena 90 and procRabata 10 that is 90/0.9
                    // = 100, a discount of 10 per unit, so quantity 5 gives 50. A null procRabata
                    // counts as 0.
                    if(panelRbs2.getSelectedValue().equals("Nabavka"))
                        upit="SELECT ad1.sfrProizvod, ad1.naziv,"
                            + " sum(ad1.kolicina), "
                            + " sum(ad2.kolicina), sum((ad1.nabCena*ad1.kolicina)%valuta%), sum((ad2.iznos)%valuta%), sum(CASE WHEN (ad1.procRabata IS NULL) THEN 0 ELSE (ad1.kolicina*(ad1.nabCena/(1-ad1.procRabata/100)-ad1.nabCena))%valuta% END), "
                            + "sum(coalesce(ad2.rabat, 0)%valuta%), "
                            + "k.sfrKomitent ,k.naziv FROM Radnajedinica rj, "
                            + "(Artikal a LEFT JOIN Komitent k ON a.proizvodjac = k.sfrKomitent), "
                            + "(Dokument d1 INNER JOIN ArtikalDokument ad1 ON d1.idDok = ad1.idDok %valutaF%"
                            + ") LEFT JOIN (SELECT d2.original, ad2.sfrProizvod, ad2.prodCena, sum(ad2.kolicina) AS kolicina, sum(ad2.nabCena*ad2.kolicina) AS iznos, "
                            + "sum(CASE WHEN (ad2.procRabata IS NULL) THEN 0 ELSE ad2.kolicina*(ad2.nabCena/(1-ad2.procRabata/100)-ad2.nabCena) END) AS rabat "
                            + "FROM Dokument d2 INNER JOIN ArtikalDokument ad2 ON d2.idDok = ad2.idDok GROUP BY d2.original, ad2.sfrProizvod, ad2.prodCena) ad2 ON d1.idDok = ad2.original AND ad1.sfrProizvod = ad2.sfrProizvod AND ad1.prodCena = ad2.prodCena WHERE %valutaW%"
                            + " d1.datum >= ?1 AND d1.datum <= ?2 AND d1.storno = 0 and d1.arhiviran = 1 AND rj.oznRj = d1.oznRj and rj.oznOgranak = d1.oznOgranak and rj.oznRj IN (%listaRj%) "
                            + "and ad1.sfrProizvod = a.sfrProizvod AND d1.tip = '%tipK%'";
                    // The ?3 condition is appended before GROUP BY so it joins the WHERE clause.
                    // Products whose Artikal has no producer have a null k.sfrKomitent, so this
                    // filter drops them.
                    if(panelRbs1.getSelectedValue().equals(ODREDJENI_PROIZVODJAC))
                    {
                        upit+= "  and k.sfrKomitent = ?3";
                    }
                    
                    
                    // Rows come out grouped producer by producer, with each producer's products in
                    // sfrSort order. Products without a producer form one group with null producer
                    // columns.
                    upit+=" GROUP BY k.sfrKomitent, k.naziv, ad1.sfrProizvod, ad1.sfrSort, ad1.naziv ORDER BY k.sfrKomitent, ad1.sfrSort";
                    // Placeholders are filled in after the whole statement is built. An empty
                    // currency choice means values stay in dinars, and every currency token
                    // becomes a space. Otherwise each amount is multiplied by kurs.jedinica and then
                    // divided by kurs.srednji. For example, 1000 * 1 / 117.5 ≈ 8.51.
                    upit=upit.replace("%valuta%", valuta.equals("")?" ":"*kurs.jedinica/kurs.srednji");
                    upit=upit.replace("%valutaF%", valuta.equals("")?" ":" INNER JOIN Kurs kurs ON kurs.datum = d1.datPrometa");
                    // Both statements contain %valutaW%, so each gets the ?4 currency filter when
                    // a currency is chosen.
                    upit=upit.replace("%valutaW%", valuta.equals("")?" ":" kurs.oznValuta = ?4 and");
                    
                    // The list of available RJ codes is pasted straight into the IN (...) list.
                    // When it is empty, a PzInfoException is thrown before any query runs, and
                    // done() receives it through get() and passes it to the exception handler.
                    if(PzDialogRJ.getAvaliableRjString().equals(""))
                        throw new PzInfoException("Informacija! Došlo je do greške prilikom dobavljanja liste dostupnih radnih jedinica! Pokušajte ponovo!");
                    upit=upit.replace("%listaRj%", PzDialogRJ.getAvaliableRjString());
                    
                    // The trailing % keeps each token distinct; for example, "%tipF%" is not a
                    // substring of "%tipFI%". Because of this, the order of these replacements
                    // does not change the result.
                    upit=upit.replace("%tipK%", TipDokumentConfig.get().KALKULACIJA);
                    upit=upit.replace("%tipF%", TipDokumentConfig.get().FAKTURA);
                    upit=upit.replace("%tipFI%", TipDokumentConfig.get().FISKALNI_IZVESTAJ);
                    upit=upit.replace("%tipFR%", TipDokumentConfig.get().FISKALNI_RACUN);
                    upit=upit.replace("%tipFS%", TipDokumentConfig.get().FAKTURA_SERVISA);
                    
                    q = em.createNativeQuery(upit);
                    // Both dates are bound as the text of getVal(), and the database compares that
                    // text with d1.datum.
                    q.setParameter(1, dfPocetniDatum.getVal().toString());
                    q.setParameter(2, dfKrajnjiDatum.getVal().toString());
                    if(panelRbs1.getSelectedValue().equals(ODREDJENI_PROIZVODJAC))
                        q.setParameter(3, entKomitent.getSfrKomitent());
                    // This condition must mirror the %valutaW% substitution above. ?4 exists only
                    // when a currency is chosen, so binding it in any other case would refer to a
                    // parameter the statement does not have.
                    if(!valuta.equals(""))
                        q.setParameter(4, valuta);
                    // With this hint, EclipseLink returns a ScrollableCursor from getSingleResult
                    // instead of a full result list. The report then reads rows through the cursor
                    // rather than from a list held in memory.
                    q.setHint("eclipselink.cursor.scrollable", "True");
                    cursor = (ScrollableCursor)q.getSingleResult();
                    System.out.println("Kursor je nasao faktura" + cursor.size());
                    em.getTransaction().commit();
                    return null;
                }

                @Override
                protected void done() {
                    try
                    {
                        get();
                        // A cursor of size 0 only triggers an information message. No report is
                        // built.
                        if (cursor.size()==0)
                        {                
                            JOptionPane.showMessageDialog(getParent(), "Nema podataka za prikazivanje", "Informacija", JOptionPane.INFORMATION_MESSAGE);
                            PzWorkerDialog.hideStatus();
                        }
                        else
                            showReports();
                        
                    }catch (Exception e)
                    {
                        PzMysqlExceptionHandler.handle(PzDialogNabavkaProdajaPoProizvodjacu.this, e);
                        PzWorkerDialog.hideStatus();
                        return;
                    }
                    finally
                    {
                        // The finally block runs after showReports returns and also after the
                        // early return in the catch block. It always closes the cursor and the
                        // EntityManager, so each button press starts without an open cursor.
                        if(cursor!=null)
                        {
                            cursor.close();
                            cursor=null;
                        }
                        if(em.getTransaction().isActive())
                            em.getTransaction().rollback();
                        em.close();
                    }
                }
                
            };
            worker.execute();
        }
    }
    
    /**
     * Wraps the open cursor in a PzDataSourceExtended with a result-set adapter, alongside a list
     * holding the company record from PzFirma. The title depends on the source choice, and the
     * subtitle shows the formatted date range. For example, with the empty currency choice the
     * valuta parameter ends in "Dinar"; otherwise it ends in the chosen currency's name. This
     * method must run while the cursor is still open, which done() guarantees by calling it before
     * its finally block.
     */
    private void showReports() throws Exception
    {
        List<Object> data =new Vector<>();
        Date today = PzDateUtility.getCurrentDate();
        PzDataSourceExtended ds = new PzDataSourceExtended(data,cursor);
        ds.setAdapter(new PzResultSetDataSourceAdapter());
        String title="";
        String subtitle = "NA NIVOU FIRME u periodu od: "+PzDateUtility.formatDate(dfPocetniDatum.getVal())+" do "+PzDateUtility.formatDate(dfKrajnjiDatum.getVal());                
        String valuta="Vrednosti su izražene u valuti: "+(((cbValuta.getSelectedChoice().getValue().equals(""))?"Dinar":cbValuta.getSelectedChoice().getText()));
        if(panelRbs2.getSelectedValue().equals("Prodaja"))
            title="PREGLED PRODAJE PO PRODAJNIM CENAMA ";
        else
            title="PREGLED NABAVKE PO NABAVNIM CENAMA ";
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("title", title);
        params.put("subtitle", subtitle);
        params.put("datum", today);
        params.put("reklama", "");
        params.put("pretraga", "");
        params.put("valuta", valuta);
        // The company record is added only after ds was created with the same list object, so the
        // list must still be filled before the report is created on the next line.
        data.add(PzFirma.getFirma());
        PzReportManager.createAndShowReport(this, ds,getClass().getClassLoader().getResource( "rs/evvinor/analitike/resource/reports/compiled/nabavka.prodaja.po.proizvidjacu.jasper"),params, title);
    }
    
    /**
     * Toggles editing of the producer code field together with its label and indicator. Disabling
     * also clears both text fields, marks the indicator invalid and drops entKomitent. Switching
     * back to ODREDJENI_PROIZVODJAC therefore always requires picking a producer again before the
     * report can run.
     */
    private void setEnabledPro(boolean enabled)
    {
        tfSifra.setEditable(enabled);
        tfSifra.setFocusable(enabled);
        lblSifra.setEnabled(enabled);
        indSifra.setEnabled(enabled);
        if(!enabled)
        {
            tfNaziv.setVal("");
            tfSifra.setVal("");
            indSifra.setState(PzFieldIndikator.STATE_INVALID);
            entKomitent=null;
        }
    }
    
    /**
     * Accepts only a Komitent; any other entity type is ignored. The chosen producer's code and
     * name are copied into tfSifra and tfNaziv, and entKomitent becomes the value that
     * actionPerformed checks and the worker binds to ?3.
     */
    public void setEntity(PzEntity entity, Component component) {
        if (entity instanceof Komitent)
        {
            entKomitent=(Komitent) entity;
            if (entKomitent != null)
            {
                tfSifra.setVal(entKomitent.getSfrKomitent());
                tfNaziv.setVal(entKomitent.getNaziv());
            }
        }
    }
    
    
}

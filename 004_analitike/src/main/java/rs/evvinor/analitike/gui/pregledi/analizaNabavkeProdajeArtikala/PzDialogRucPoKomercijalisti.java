/*
 * Builds a dialog that takes a date range and an optional foreign currency, turns them into a
 * native SQL query of invoice purchase value, sales value and discount per customer group, and
 * shows the result in a Jasper report. The constructor builds the controls and then fills the
 * currency list. The confirm button starts a SwingWorker: doInBackground fills the shared cursor
 * field, and done() either reports that there is no data or passes the cursor to showReports. The
 * same cursor field is closed before each new query and again in dispose, so at most one cursor
 * stays open per dialog.
 */
package rs.evvinor.analitike.gui.pregledi.analizaNabavkeProdajeArtikala;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.persistence.EntityManager;
import javax.persistence.Query;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingWorker;

import org.eclipse.persistence.queries.ScrollableCursor;
import org.jdesktop.application.Application;

import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.commons.PzFirma;
import rs.evvinor.db.entity.Valuta;
import rs.evvinor.exceptions.PzInfoException;
import rs.evvinor.globals.TipDokumentConfig;
import rs.evvinor.reports.PzReportManager;
import rs.evvinor.reports.engine.standard.PzDataSourceExtended;
import rs.evvinor.reports.engine.standard.PzResultSetDataSourceAdapter;
import rs.evvinor.sifarnici.gui.PzDialogRJ;
import rs.evvinor.swing.PzButton;
import rs.evvinor.swing.PzChoice;
import rs.evvinor.swing.PzComboBox;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.PzWorkerDialog;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;
import rs.evvinor.swing.fields.PzDateField;
import rs.evvinor.util.PzDateUtility;

/**
 * Modal-style report dialog whose query variant is fixed at construction by the parameter string
 * and cannot be changed afterwards.
 */
public class PzDialogRucPoKomercijalisti extends PzDialog {
    /**
     * Compared against the constructor parameter; only an exact match selects the query restricted
     * to the 'KOMERC' group type.
     */
    private static final String KOMERCIJALISTA = "komercijalista";
    private static final String GRUPA_KOMITENATA = "grupaKomitentata";
    private PzPanel pnlGlavni;
    private PzPanel pnlDatum;
    private PzComboBox cbValute;
    private PzPanel pnlValuta;
    private JLabel lblKrajnji;
    private PzDateField dfKrajnji;
    private PzDateField dfPocetni;
    private JLabel lblPocetni;
    private PzButton btnPotvrdi;
    /**
     * Result of the most recent query, null until the first confirm; the worker replaces it, the
     * report reads it and dispose closes it.
     */
    private ScrollableCursor cursor = null;
    /**
     * Must be non-null, since doInBackground calls parameter.equals; any value other than
     * KOMERCIJALISTA selects the query over groups whose tip is null.
     */
    private String parameter;

    /**
     * initGUI must run before postInit because postInit adds items to cbValute, which initGUI
     * creates.
     */
    public PzDialogRucPoKomercijalisti(JFrame frame, String parameter) {
        super(frame);
        this.parameter = parameter;
        initGUI();
        postInit();
    }

    /**
     * Fills the currency combo from every Valuta entity, using naziv as the shown text and
     * oznValuta as the value that the query later puts into the kurs.oznValuta filter.
     */
    private void postInit() {
        EntityManager em = PzEntityManager.getEm();
        Query q = em.createQuery("Select v from Valuta v");
        Iterator<Valuta> iterator = q.getResultList().iterator();
        // An empty value means domestic currency: doInBackground then drops the Kurs join and the
        // rate factor, and showReports labels the amounts as Dinar.
        cbValute.addItem(new PzChoice("", ""));
        while (iterator.hasNext()) {
            Valuta valuta = iterator.next();
            cbValute.addItem(new PzChoice(valuta.getNaziv(), valuta.getOznValuta()));
        }
        // The list is only read once, so the entity manager is closed right after filling the
        // combo.
        em.close();
    }

    /**
     * Builds the layout; any exception is passed to the handler rather than thrown, so the
     * constructor still goes on to postInit.
     */
    private void initGUI() {
        try {
            BorderLayout thisLayout = new BorderLayout();
            getContentPane().setLayout(thisLayout);

            this.setTitle("RUC po komercijalistima");

            {
                { //Pocetni panel
                    this.pnlGlavni = new PzPanel();
                    this.pnlGlavni.setPaintGradient(true);
                    GridBagLayout pnlGlavniLayout = new GridBagLayout();
                    getContentPane().add(pnlGlavni, BorderLayout.CENTER);
                    {
                        // Rows 2 and 3 and columns 1 and 4 carry the weights, so extra space goes
                        // below the panels and to the sides of the button.
                        pnlGlavniLayout.rowWeights = new double[]{0.0, 0.0, 0.1, 0.1};
                        pnlGlavniLayout.rowHeights = new int[]{46, 53, 7, 7};
                        pnlGlavniLayout.columnWeights = new double[]{0.0, 0.1, 0.0, 0.0, 0.1};
                        pnlGlavniLayout.columnWidths = new int[]{122, 20, 63, 65, 7};
                        this.pnlGlavni.setLayout(pnlGlavniLayout);

                        {
                            pnlValuta = new PzPanel();
                            // Currency panel takes grid columns 2-3 of rows 0-1, beside the date
                            // panel in columns 0-1.
                            pnlGlavni.add(pnlValuta, new GridBagConstraints(2, 0, 2, 2, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
                            GridBagLayout pnlValutaLayout = new GridBagLayout();
                            pnlValuta.setBorder(BorderFactory.createTitledBorder("Izbor strane valute"));
                            pnlValutaLayout.rowWeights = new double[]{0.0, 0.0};
                            pnlValutaLayout.rowHeights = new int[]{9, 25};
                            pnlValutaLayout.columnWeights = new double[]{0.1, 0.1, 0.1};
                            pnlValutaLayout.columnWidths = new int[]{7, 7, 7};
                            pnlValuta.setLayout(pnlValutaLayout);
                            {
                                cbValute = new PzComboBox();
                                pnlValuta.add(cbValute, new GridBagConstraints(0, 1, 3, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 2, 0), 0, 0));
                            }
                        }
                        {
                            pnlDatum = new PzPanel();
                            GridBagLayout pnlDatumLayout = new GridBagLayout();
                            pnlGlavni.add(pnlDatum, new GridBagConstraints(0, 0, 2, 2, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

                            pnlDatumLayout.rowWeights = new double[]{0.0, 0.0, 0.0, 0.0, 0.1};
                            pnlDatumLayout.rowHeights = new int[]{16, 14, 27, 27, 20};
                            pnlDatumLayout.columnWeights = new double[]{0.0, 0.0};
                            pnlDatumLayout.columnWidths = new int[]{104, 124};
                            pnlDatum.setLayout(pnlDatumLayout);
                            {
                                lblPocetni = new JLabel();
                                // No text is set here; injectComponents at the end of initGUI
                                // fills it from the resource map by this component name.
                                pnlDatum.add(lblPocetni, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 30, 0, 0), 0, 0));
                                lblPocetni.setName("lblPocetni");
                            }
                            {
                                dfPocetni = new PzDateField();
                                pnlDatum.add(dfPocetni, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 2, 0), 0, 0));
                                // Start date defaults to the first day of the current year, so an
                                // immediate confirm covers the year to date.
                                dfPocetni.setVal(PzDateUtility.getFirstDayOfCurrentYear());
                            }
                            {
                                dfKrajnji = new PzDateField();
                                pnlDatum.add(dfKrajnji, new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 2, 0), 0, 0));
                            }
                            {
                                lblKrajnji = new JLabel();
                                pnlDatum.add(lblKrajnji, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 30, 0, 0), 0, 0));
                                lblKrajnji.setName("lblKrajnji");
                            }
                        }
                        {
                            btnPotvrdi = new PzButton();
                            // Button sits in row 2, below both panels, spanning columns 1 to 4 and
                            // left-aligned.
                            this.pnlGlavni.add(btnPotvrdi, new GridBagConstraints(1, 2, 4, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
                            btnPotvrdi.setText("Potvrdi");
                            btnPotvrdi.setBounds(195, 12, 133, 30);
                            btnPotvrdi.setFont(new Font("Tahoma", Font.BOLD, 12));
                            btnPotvrdi.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/analitike/resource/img/check.png")));
                            btnPotvrdi.setPreferredSize(new Dimension(125, 35));
                            // "potvrdi" is the only action command that actionPerformed reacts to.
                            btnPotvrdi.setActionCommand("potvrdi");
                            btnPotvrdi.addActionListener(this);
                        }
                    }
                    // The fixed 460x195 size set after pack replaces the packed size, and resizing
                    // is turned off so the grid stays as laid out.
                    pack();
                    this.setSize(460, 195);
                    setResizable(false);
                    // Runs last so that every named component already exists when resources are
                    // injected.
                    Application.getInstance().getContext().getResourceMap(getClass()).injectComponents(getContentPane());
                }
            }
        } catch (Exception e) {
            PzMysqlExceptionHandler.handle(this, e);
        }
    }

    /**
     * Opens an entity manager, shows a wait status and runs the query on a SwingWorker; the same
     * entity manager is closed in done() on every path.
     */
    @Override
    public void actionPerformed(ActionEvent e) {

        // Only btnPotvrdi registers this listener, so the cast holds; any other source would throw
        // ClassCastException.
        PzButton button = (PzButton) e.getSource();
        String actionCommand = button.getActionCommand();

        if (actionCommand.equals("potvrdi")) {
            //Kreiranje entitiy managera koji ce se koristi za kreiranje kursora ka bazi, tj. za dohvatanje podataka iz baze za odredjene parametre...
            final EntityManager em = PzEntityManager.getEm();
            //Ispis statusa...
            PzWorkerDialog.showStatus("Molim, sačekajte...", this);
            //Kreiranje workera koji ce da omoguci dohvatanje podataka "u pozadini"
            SwingWorker<Object, Object> worker = new SwingWorker<Object, Object>() {
                @Override
                protected Object doInBackground() throws Exception {
                    // The transaction is committed at the end; if any step before that throws,
                    // done() finds it still active and rolls it back.
                    em.getTransaction().begin();
                    //zatvaranje kursora, u slucaju da je ranije bio otvoren
                    if (cursor != null) {
                        // Closing the old cursor first keeps only the newest result open before
                        // the field is reassigned below.
                        cursor.close();
                    }
                    //Kreiranje i postavljanje upita u bazu...
                    String upit = "";
                    // The value is "" for the domestic entry added in postInit, otherwise the
                    // currency code.
                    String valuta = cbValute.getSelectedChoice().getValue().toString();
                    Query q = null;
                    //Na osnovu selektovnog parametra, bira se i odgovarajuci upit
                    if (parameter.equals(KOMERCIJALISTA)) {
                        // Both queries differ only in the group filter. Each row is one invoice
                        // line (d1/ad1) grouped per group, date, customer and document. ad2 sums the
                        // lines of documents whose original is d1 per product and selling price,
                        // so several such documents meet each line once. Discount is summed only
                        // for the FAKTURA and FISKALNI_RACUN types.
                        upit = "SELECT kGrupa.naziv, d1.datPrometa, k.sfrKomitent, k.naziv, d1.oznDokumenta, sum((ad1.kolicina*ad1.nabCena)%valuta%), sum((ad2.nabavna)%valuta%), sum((ad1.kolicina*ad1.prodCena)%valuta%), sum((ad2.iznos)%valuta%), sum(CASE WHEN (d1.tip = '%tipF%' or  d1.tip = '%tipFR%') THEN ((ad1.prodCena*ad1.kolicina)*ad1.procRabata/100)%valuta% ELSE 0 END), sum(coalesce(ad2.rabat, 0)%valuta%) FROM Radnajedinica rj,   (Dokument d1 INNER JOIN ArtikalDokument ad1 ON d1.idDok = ad1.idDok LEFT JOIN Faktura f ON f.iddok = d1.iddok LEFT JOIN Komitent k ON d1.sfrKomitent = k.sfrKomitent LEFT JOIN  Komitentgrupa kGrupa on kGrupa.tip= 'KOMERC' INNER JOIN KomitentGrupaLink kGrupaLink ON k.sfrKomitent = kGrupaLink.sfrKomitent and kGrupaLink.idKomitentGrupa = kGrupa.idKomitentGrupa %valutaF%) LEFT JOIN (SELECT d2.original, ad2.sfrProizvod, ad2.prodCena, sum(ad2.kolicina*ad2.nabCena) AS nabavna, sum(ad2.kolicina*ad2.prodCena) AS iznos, sum(CASE WHEN (d2.tip = '%tipF%' or  d2.tip = '%tipFR%') THEN (ad2.prodCena*ad2.kolicina)*ad2.procRabata/100 ELSE 0 END) AS rabat FROM Dokument d2 INNER JOIN ArtikalDokument ad2 ON d2.idDok = ad2.idDok GROUP BY d2.original, ad2.sfrProizvod, ad2.prodCena) ad2 ON d1.idDok = ad2.original AND ad1.sfrProizvod = ad2.sfrProizvod AND ad1.prodCena = ad2.prodCena WHERE %valutaW% d1.storno = 0 and d1.arhiviran = 1 AND rj.oznRj = d1.oznRj and rj.oznOgranak = d1.oznOgranak and rj.oznRj IN (%listaRj%) and d1.datPrometa>=':datumOd' AND d1.datPrometa<=':datumDo' and d1.tip  IN ('%tipF%', '%tipFI%', '%tipFS%', '%tipFR%' ) GROUP BY kGrupa.naziv, d1.oznDokumenta, k.sfrKomitent, k.naziv, d1.datPrometa ORDER BY kGrupa.naziv, d1.datPrometa, d1.oznDokumenta";

                    } else {
                        // Same as the KOMERC query except that the group join picks groups with a
                        // null tip.
                        upit = "SELECT kGrupa.naziv, d1.datPrometa, k.sfrKomitent, k.naziv, d1.oznDokumenta, sum((ad1.kolicina*ad1.nabCena)%valuta%), sum((ad2.nabavna)%valuta%), sum((ad1.kolicina*ad1.prodCena)%valuta%), sum((ad2.iznos)%valuta%), sum(CASE WHEN (d1.tip = '%tipF%' or  d1.tip = '%tipFR%') THEN ((ad1.prodCena*ad1.kolicina)*ad1.procRabata/100)%valuta% ELSE 0 END), sum(coalesce(ad2.rabat, 0)%valuta%) FROM Radnajedinica rj, (Dokument d1 INNER JOIN ArtikalDokument ad1 ON d1.idDok = ad1.idDok LEFT JOIN Faktura f ON f.iddok = d1.iddok LEFT JOIN Komitent k ON d1.sfrKomitent = k.sfrKomitent LEFT JOIN  Komitentgrupa kGrupa on kGrupa.tip is null INNER JOIN KomitentGrupaLink kGrupaLink ON k.sfrKomitent = kGrupaLink.sfrKomitent and kGrupaLink.idKomitentGrupa = kGrupa.idKomitentGrupa %valutaF%) LEFT JOIN (SELECT d2.original, ad2.sfrProizvod, ad2.prodCena, sum(ad2.kolicina*ad2.nabCena) AS nabavna, sum(ad2.kolicina*ad2.prodCena) AS iznos, sum(CASE WHEN (d2.tip = '%tipF%' or  d2.tip = '%tipFR%') THEN (ad2.prodCena*ad2.kolicina)*ad2.procRabata/100 ELSE 0 END) AS rabat FROM Dokument d2 INNER JOIN ArtikalDokument ad2 ON d2.idDok = ad2.idDok GROUP BY d2.original, ad2.sfrProizvod, ad2.prodCena) ad2 ON d1.idDok = ad2.original AND ad1.sfrProizvod = ad2.sfrProizvod AND ad1.prodCena = ad2.prodCena WHERE %valutaW% d1.storno = 0 and d1.arhiviran = 1 AND rj.oznRj = d1.oznRj and rj.oznOgranak = d1.oznOgranak and rj.oznRj IN (%listaRj%) and d1.datPrometa>=':datumOd' AND d1.datPrometa<=':datumDo' and d1.tip  IN ('%tipF%', '%tipFI%', '%tipFS%', '%tipFR%' ) GROUP BY kGrupa.naziv,  d1.oznDokumenta, k.sfrKomitent, k.naziv, d1.datPrometa ORDER BY kGrupa.naziv, d1.datPrometa, d1.oznDokumenta";

                    }

                    // The :datumOd and :datumDo markers are replaced as plain text, not bound as
                    // parameters, so the date's toString text ends up inside the quotes.
                    upit = upit.replace(":datumOd", dfPocetni.getVal().toString());
                    upit = upit.replace(":datumDo", dfKrajnji.getVal().toString());
                    // For a foreign currency every amount is multiplied by the rate unit and
                    // divided by the middle rate. For example, 1000 * 1 / 117.5 gives about 8.51.
                    upit = upit.replace("%valuta%", (valuta.equals("")) ? " " : " *kurs.jedinica/kurs.srednji");
                    // Because this is an inner join on the transaction date, a document drops out
                    // of a foreign-currency run when no Kurs row exists for its date and the
                    // chosen currency.
                    upit = upit.replace("%valutaF%", (valuta.equals("")) ? " " : " INNER JOIN Kurs kurs ON kurs.datum = d1.datPrometa");
                    // The trailing "and" joins this filter to d1.storno = 0; with no currency only
                    // a space remains, so the WHERE clause still starts correctly.
                    upit = upit.replace("%valutaW%", (valuta.equals("")) ? " " : " kurs.oznValuta='" + valuta + "' and ");
                    // An empty list would produce IN (), so the run stops with an info exception,
                    // which get() in done() rethrows to the handler.
                    if (PzDialogRJ.getAvaliableRjString().equals("")) {
                        throw new PzInfoException("Informacija! Došlo je do greške prilikom dobavljanja liste dostupnih radnih jedinica! Pokušajte ponovo!");
                    }
                    upit = upit.replace("%listaRj%", PzDialogRJ.getAvaliableRjString());
                    // Each placeholder ends in %, so %tipF% is not a substring of %tipFI% or
                    // %tipFS%, and the replacement order does not matter.
                    upit = upit.replace("%tipF%", TipDokumentConfig.get().FAKTURA);
                    upit = upit.replace("%tipFI%", TipDokumentConfig.get().FISKALNI_IZVESTAJ);
                    upit = upit.replace("%tipFR%", TipDokumentConfig.get().FISKALNI_RACUN);
                    upit = upit.replace("%tipFS%", TipDokumentConfig.get().FAKTURA_SERVISA);
                    //Postavljanje upita na dohvatanje podataka iz baze preko entity manager-a, pri cemu je specifikovno da upit vraca kursor, a ne podatke
                    q = em.createNativeQuery(upit);
                    // With this hint getSingleResult returns an EclipseLink ScrollableCursor over
                    // the rows instead of a materialised list.
                    q.setHint("eclipselink.cursor.scrollable", "True");
                    //Dohvatanje povratne vrednosti
                    cursor = (ScrollableCursor) q.getSingleResult();
                    //Samo radi informacije (testna svrha)
                    System.out.println("Kursor je nasao faktura" + cursor.size());
                    //Zavrsetak transakcije
                    em.getTransaction().commit();
                    // The return value is never used; get() in done() serves only to rethrow
                    // failures from this method.
                    return null;
                }

                // Runs on the event dispatch thread after doInBackground, whether it succeeded or
                // threw.
                @Override
                protected void done() {
                    // get() wraps any exception from doInBackground, including the info exception
                    // for missing units, so it reaches the catch below before cursor is read.
                    try {
                        get();
                        //Proverava se da li je broj rezultata nula. Ukoliko jeste, ispisuje se informativna poruka korisniku
                        if (cursor.size() == 0) {
                            // An empty result shows a message and hides the status, and no report
                            // is opened.
                            JOptionPane.showMessageDialog(getParent(), "Nema podataka za prikazivanje", "Informacija", JOptionPane.INFORMATION_MESSAGE);
                            PzWorkerDialog.hideStatus();
                            return;
                        }
                        //U slucaju da rezulati postoje, ispisuju se u izvestaju...
                        showReports();
                    } catch (Exception e) {
                        // Both query failures and report failures from showReports end here and
                        // hide the status.
                        PzMysqlExceptionHandler.handle(PzDialogRucPoKomercijalisti.this, e);
                        PzWorkerDialog.hideStatus();
                    } finally {
                        // On success the commit has already ended the transaction, so a rollback
                        // only happens when doInBackground failed part-way.
                        if (em.getTransaction().isActive()) {
                            em.getTransaction().rollback();
                        }
                        // Closed on every path, after the report has been created from the cursor.
                        em.close();
                    }
                }
            }
                    ;
            //Startovanje workera...
            worker.execute();
        }

    }

    /**
     * Wraps the cursor in a data source with a result-set adapter and opens the compiled
     * RUC.komercijalista report with the title, date and currency parameters.
     */
    private void showReports() throws Exception {
        // The firm record is added to this list after the data source is built from it, so the
        // report sees it through the list passed to PzDataSourceExtended.
        List<Object> data = new Vector<Object>();//lista koja se salje reveu da iscita record iz resultseta
        Date today = PzDateUtility.getCurrentDate();
        PzDataSourceExtended ds = new PzDataSourceExtended(data, cursor);
        ds.setAdapter(new PzResultSetDataSourceAdapter());
        // An empty currency value labels the amounts as Dinar; otherwise the label uses the chosen
        // currency's naziv, the text of its choice.
        String valuta = "Vrednosti su izražene u valuti: " + (cbValute.getSelectedChoice().getValue().equals("") ? "Dinar" : cbValute.getSelectedChoice().getText());
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("title", "ORENTACIONA RAZLIKA U CENI PO KOMERCIJALISTIMA");
        params.put("datum", today);
        params.put("reklama", "");
        params.put("valuta", valuta);
        params.put("korisnik", false);
        data.add(PzFirma.getFirma());
        // The report is loaded from the classpath, and the same title string is passed again for
        // the report window.
        PzReportManager.createAndShowReport(this, ds, getClass().getClassLoader().getResource("rs/evvinor/analitike/resource/reports/compiled/RUC.komercijalista.jasper"), params,
                "ORENTACIONA RAZLIKA U CENI PO KOMERCIJALISTIMA");
    }

    /**
     * Closes a cursor left open by the last run before the normal dialog disposal.
     */
    @Override
    public void dispose() {
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        super.dispose();
    }

    /**
     * Returns an instance built by the Boolean constructor, so no components are created and no
     * database access happens.
     */
    public static Object getGUIBuilderInstance() {
        return new PzDialogRucPoKomercijalisti(Boolean.FALSE);
    }

    /**
     * Leaves every component field null and skips initGUI and postInit; only the implicit
     * no-argument super constructor runs.
     */
    public PzDialogRucPoKomercijalisti(Boolean initGUI) {
    }
}

/*
 * Builds a report dialog that collects a date range, an optional foreign currency and, for some
 * report kinds, a commercialist group. It then runs a native SQL query picked by the constructor's
 * parameter string and shows the rows in a compiled Jasper report. The parameter, fixed at
 * construction, decides the window title, whether the group combo is shown, which query text is
 * assembled and which report file is loaded. Pressing the confirm button starts a SwingWorker. Its
 * background step fills the placeholders in the query text, opens a scrollable cursor inside a
 * transaction and stores it in the shared cursor field. done() then either reports that there is
 * no data or calls showReports, which wraps that cursor in a report data source.
 */
package rs.evvinor.analitike.gui.pregledi.analizaProdajePoKomercijalisti;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.util.Arrays;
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
import javax.swing.JPanel;
import javax.swing.SwingWorker;

import org.eclipse.persistence.queries.ScrollableCursor;
import org.jdesktop.application.Application;

import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.commons.PzFirma;
import rs.evvinor.db.entity.Komitentgrupa;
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
 * A PzDialog that is also its own action listener: the confirm button registers this instance, so
 * the overridden actionPerformed receives its clicks.
 */
public class PzdialogProdajaZaPeriod extends PzDialog {

    /**
     * Report kinds the constructor's parameter is compared against. Each one selects a title, a
     * query and a report file. Some are also passed to the report as the "parameter" value.
     */
    private static final String PARAM_PRODAJA = "prodaja";
    private static final String PARAM_PRODAJA_TEREN = "prodajaTeren";
    private static final String PARAM_PROVIZIJA = "provizija";
    private static final String PARAM_TEREN = "teren";
    private static final String PARAM_DUGOVANJE = "dugovanje";
    private static final String PARAM_OTVORENE_STAVKE = "otvorene_stavke";
    private static final String PARAM_ROBNA_GRUPA = "robna_grupa";
    private PzPanel mainPanel;
    private PzDateField dfKrajnji;
    private PzComboBox cbKomercijalista;
    private JLabel lblKomercijalista;
    private PzPanel pnlDatum;
    private JPanel pnlValuta;
    private PzButton btnPotvrdi;
    private JLabel lblKrajnji;
    private PzDateField dfPocetni;
    private JLabel lblPocetnt;
    private PzComboBox cbValuta;
    /**
     * Result of the most recent query. It is written on the worker thread in doInBackground and
     * read on the event thread in done() and showReports. It is closed before the next query
     * replaces it and when the window closes. It stays null until the first query runs.
     */
    private ScrollableCursor cursor = null;
    /**
     * Report kind chosen by the caller. initGUI, postInit, actionPerformed and showReports all
     * branch on it, so it must be set before any of them runs.
     */
    private String parameter = "";

    public PzdialogProdajaZaPeriod(JFrame frame, String parameter) {

        super(frame);

        // Assigned before initGUI because initGUI already reads it to choose the title.
        this.parameter = parameter;
        // initGUI creates cbValuta and cbKomercijalista and postInit fills them, so this order is
        // required; reversed, postInit would call addItem on null fields.
        initGUI();
        postInit();
        // The start date field gets the first focus, since it is the first input of the form.
        setFirstComponentInFocus(dfPocetni);
    }

    /**
     * Fills the currency combo and, for kinds that filter by commercialist, the group combo from
     * the database. Each combo starts with a blank choice whose value is "". actionPerformed reads
     * that empty value as "no currency conversion" or "all groups".
     */
    private void postInit() {

        try {

            Query q = PzEntityManager.getEm().createQuery("Select v from Valuta v");
            Iterator<Valuta> i = q.getResultList().iterator();
            // The blank entry is added first, so it is the default selection and leaves amounts in
            // the stored domestic currency.
            cbValuta.addItem(new PzChoice("", ""));
            while (i.hasNext()) {
                Valuta v = i.next();
                // The shown text is the currency name and the value is its code. The code later
                // becomes the kurs.oznValuta filter in the query and the report caption text.
                cbValuta.addItem(new PzChoice(v.getNaziv(), v.getOznValuta()));
            }
            // Only these five kinds show the commercialist row. For the teren kinds the label and
            // combo stay hidden and the combo gets no entries.
            List parametarList = Arrays.asList(PARAM_PRODAJA, PARAM_PROVIZIJA, PARAM_DUGOVANJE, PARAM_OTVORENE_STAVKE, PARAM_ROBNA_GRUPA);
            if (parametarList.contains(parameter)) {
                lblKomercijalista.setVisible(true);
                cbKomercijalista.setVisible(true);
                // Loads only groups of type KOMERC, matching the kGrupa.tip = 'KOMERC' condition
                // that the queries use.
                Query qGrupa = PzEntityManager.getEm().createQuery("SELECT g FROM Komitentgrupa g Where g.tip = 'KOMERC' ");
                Iterator<Komitentgrupa> kom = qGrupa.getResultList().iterator();
                cbKomercijalista.addItem(new PzChoice("", ""));
                while (kom.hasNext()) {
                    Komitentgrupa kGrupa = kom.next();
                    // The value is the group id. actionPerformed puts it directly after
                    // "kGrupa.idKomitentGrupa =" in the WHERE clause.
                    cbKomercijalista.addItem(new PzChoice(kGrupa.getNaziv(), kGrupa.getIdKomitentGrupa()));
                }

            }

        } catch (Exception e) {

            // A failure here goes to the shared handler. The dialog still opens, with whatever
            // combo entries had been added before the error.
            PzMysqlExceptionHandler.handle(this, e);
        }
    }

    /**
     * Builds the form. A date panel and a currency panel sit side by side in the top three rows of
     * the main grid, the hidden commercialist row is in row 3, and the confirm button is in row 4.
     * The window ends up with a fixed size.
     */
    private void initGUI() {
        try {
            BorderLayout bLayout = new BorderLayout();
            setLayout(bLayout);
            // Only prodaja and provizija get their own titles. Every other kind, including the
            // teren and robna grupa kinds, falls into the last branch.
            if (parameter.equals(PARAM_PRODAJA)) {
                setTitle("Pregled prodaje za period");
            } else if (parameter.equals(PARAM_PROVIZIJA)) {
                setTitle("Pregled provizije po komercijalistima");
            } else {
                setTitle("Pregled dugovanja za period");
            }
            {
                mainPanel = new PzPanel();
                getContentPane().add(mainPanel, BorderLayout.CENTER);
                mainPanel.setPaintGradient(true);
                GridBagLayout mainPanelLayout = new GridBagLayout();
                // Row 4, which holds the button, is the only row with weight, so any extra height
                // goes to the button row. None of the columns has weight.
                mainPanelLayout.rowWeights = new double[]{0.0, 0.0, 0.0, 0.0, 0.1};
                mainPanelLayout.rowHeights = new int[]{17, 7, 49, 20, 7};
                mainPanelLayout.columnWeights = new double[]{0.0, 0.0, 0.0};
                mainPanelLayout.columnWidths = new int[]{113, 133, 7};
                mainPanel.setLayout(mainPanelLayout);
                {
                    btnPotvrdi = new PzButton();
                    // Button at column 1, row 4, anchored west and not stretched, so its preferred
                    // size below decides its size.
                    mainPanel.add(btnPotvrdi, new GridBagConstraints(1, 4, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
                    btnPotvrdi.setBounds(195, 12, 133, 30);
                    btnPotvrdi.setText("Potvrdi");
                    btnPotvrdi.setFont(new Font("Tahoma", Font.BOLD, 12));
                    btnPotvrdi.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/analitike/resource/img/check.png")));
                    btnPotvrdi.setPreferredSize(new Dimension(115, 33));
                    // actionPerformed compares against this exact command string. Changing one
                    // without the other makes the click do nothing.
                    btnPotvrdi.setActionCommand("potvrdi");
                    btnPotvrdi.addActionListener(this);
                }
                {
                    pnlValuta = new PzPanel();
                    // The currency panel is at column 2 and spans rows 0 to 2, beside the date
                    // panel. The right and bottom insets keep it off the window edge.
                    mainPanel.add(pnlValuta, new GridBagConstraints(2, 0, 1, 3, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 10, 10), 0, 0));
                    GridBagLayout pnlValutaLayout = new GridBagLayout();
                    pnlValutaLayout.rowWeights = new double[]{0.0, 0.0};
                    pnlValutaLayout.rowHeights = new int[]{2, 28};
                    pnlValutaLayout.columnWeights = new double[]{0.0, 0.0, 0.1};
                    pnlValutaLayout.columnWidths = new int[]{16, 135, 7};
                    pnlValuta.setLayout(pnlValutaLayout);
                    pnlValuta.setBorder(BorderFactory.createTitledBorder("Izbor strane valute"));
                    pnlValuta.setOpaque(false);
                    {
                        cbValuta = new PzComboBox();
                        // Placed in column 1, row 1 of the inner grid. Column 0 is a 16-pixel
                        // indent and row 0 is a 2-pixel spacer under the titled border.
                        pnlValuta.add(cbValuta, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 5, 0), 0, 0));
                    }
                }
                {
                    pnlDatum = new PzPanel();
                    GridBagLayout pnlDatumLayout = new GridBagLayout();
                    // The date panel spans columns 0 and 1 and rows 0 to 2 of the main grid.
                    mainPanel.add(pnlDatum, new GridBagConstraints(0, 0, 2, 3, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                    // The weighted first and last rows take the spare height equally, which
                    // centres the two date rows vertically.
                    pnlDatumLayout.rowWeights = new double[]{0.1, 0.0, 0.0, 0.1};
                    pnlDatumLayout.rowHeights = new int[]{7, 7, 7, 7};
                    pnlDatumLayout.columnWeights = new double[]{0.0, 0.0, 0.0, 0.1};
                    pnlDatumLayout.columnWidths = new int[]{18, 97, 120, 7};
                    pnlDatum.setLayout(pnlDatumLayout);
                    {
                        dfKrajnji = new PzDateField();
                        // The end date is in row 2 and the start date in row 1 of the same column,
                        // so the start date is shown above.
                        pnlDatum.add(dfKrajnji, new GridBagConstraints(2, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 3, 0), 0, 0));
                    }
                    {
                        dfPocetni = new PzDateField();
                        pnlDatum.add(dfPocetni, new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 3, 0), 0, 0));
                        // The start date defaults to the first day of the current year. The end
                        // date gets no default here.
                        dfPocetni.setVal(PzDateUtility.getFirstDayOfCurrentYear());
                    }
                    {
                        lblPocetnt = new JLabel();
                        pnlDatum.add(lblPocetnt, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 3, 0), 0, 0));
                        lblPocetnt.setText("Početni datum");
                    }
                    {
                        lblKrajnji = new JLabel();
                        pnlDatum.add(lblKrajnji, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 3, 0), 0, 0));
                        lblKrajnji.setText("Krajnji datum");
                    }
                }
                {
                    lblKomercijalista = new JLabel();
                    // The label has no text set in code. Its name is set so the resource injection
                    // at the end of initGUI can match it and supply its properties.
                    mainPanel.add(lblKomercijalista, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 18, 0, 0), 0, 0));
                    lblKomercijalista.setName("lblKomercijalista");
                    // Hidden by default. postInit shows it only for the kinds that filter by
                    // commercialist.
                    lblKomercijalista.setVisible(false);
                }
                {
                    cbKomercijalista = new PzComboBox();
                    // The combo spans columns 1 and 2 of row 3, under both the date and currency
                    // panels.
                    mainPanel.add(cbKomercijalista, new GridBagConstraints(1, 3, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 2, 0, 10), 0, 0));
                    cbKomercijalista.setVisible(false);
                }
                cbKomercijalista.setFont(new Font("SansSerif", Font.PLAIN, 14));
            }
            // pack() computes preferred sizes, then setSize fixes the window at 448 by 199 and
            // setResizable(false) keeps it there.
            pack();
            setResizable(false);
            setRestorable(false);
            this.setSize(448, 199);
            // Application resources for this class are injected into the content pane's components
            // by component name, after all of them exist.
            Application.getInstance().getContext().getResourceMap(getClass()).injectComponents(getContentPane());
        } catch (Exception e) {
            PzMysqlExceptionHandler.handle(this, e);
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {

        // The cast assumes every event comes from a PzButton. The confirm button is the only
        // component this file registers with this listener.
        PzButton button = (PzButton) e.getSource();

        String actionCommand = button.getActionCommand();

        if (actionCommand.equals("potvrdi")) {

            // One entity manager per click. It is used by the worker and closed in done()'s
            // finally, so it is released on success, on no data and on error.
            final EntityManager em = PzEntityManager.getEm();

            // The wait dialog is shown before the worker starts. done() hides it itself on the
            // no-data and error paths.
            PzWorkerDialog.showStatus("Molim, sačekajte...", this);

            final SwingWorker<Object, Object> worker = new SwingWorker<Object, Object>() {
                @Override
                protected Object doInBackground()
                        throws Exception
                {

                    // The transaction stays open until the commit at the end of this method. If
                    // any step throws first, done()'s finally finds it still active and rolls it
                    // back.
                    em.getTransaction().begin();

                    // The previous result is closed before the field is overwritten, so repeated
                    // clicks do not leave earlier cursors open.
                    if (cursor != null) {
                        cursor.close();
                    }
                    String upit = "";
                    // An empty value means the blank currency choice. Each branch below then
                    // replaces the currency markers with spaces.
                    String valuta = cbValuta.getSelectedChoice().getValue().toString();

                    Query q = null;

                    // The literal is the same string as PARAM_PRODAJA.
                    if (parameter.equals("prodaja")) {
                        // One row per commercialist group, customer and product. d1 is the
                        // original document and ad2 sums the lines of the documents whose original
                        // points back to d1 with the same product and price, so several such
                        // documents meet each line once; through the LEFT JOIN the ad2 sums
                        // stay null when no such document exists. A customer linked to several
                        // KOMERC groups appears under each of them. For F and FR types the fifth
                        // sum is the discount amount, for FS and FI the full value: price 200,
                        // rabat 10 and quantity 3 give 200*10/100*3 = 60 for F and 600 for FS.
                        upit = "SELECT kGrupa.naziv, k.sfrKomitent, k.naziv, ad1.sfrProizvod, ad1.naziv, sum(ad1.kolicina), sum(ad2.kolicina), "
                                + "sum((ad1.kolicina*ad1.prodCena)%valuta%), "
                                + "sum((ad2.iznos)%valuta%), "
                                + "sum(CASE WHEN (d1.tip = '%tipF%' or  d1.tip = '%tipFR%') THEN ((ad1.prodCena*ad1.procRabata/100)*ad1.kolicina)%valuta% WHEN (d1.tip = '%tipFS%' or d1.tip = '%tipFI%') THEN (ad1.prodCena*ad1.kolicina)%valuta% ELSE 0 END), "
                                + "sum(coalesce(ad2.rabat, 0)%valuta%), "
                                + " a.jedMere, a.tezina"
                                + " FROM Radnajedinica rj, Komitentgrupa kGrupa, KomitentGrupaLink kGrupaLink, Artikal a, (Dokument d1 INNER JOIN ArtikalDokument ad1 ON d1.idDok = ad1.idDok LEFT JOIN Faktura f ON f.iddok = d1.iddok LEFT JOIN Komitent k ON d1.sfrKomitent = k.sfrKomitent %valutaF%) LEFT JOIN (SELECT d2.original, ad2.sfrProizvod, ad2.prodCena, sum(ad2.kolicina) AS kolicina, sum(ad2.kolicina*ad2.prodCena) AS iznos, sum(CASE WHEN (d2.tip = '%tipF%'  or d2.tip = '%tipFR%') THEN (ad2.prodCena*ad2.procRabata/100)*ad2.kolicina WHEN (d2.tip = '%tipFS%' or d2.tip = '%tipFI%') THEN ad2.prodCena*ad2.kolicina ELSE 0 END) AS rabat FROM Dokument d2 INNER JOIN ArtikalDokument ad2 ON d2.idDok = ad2.idDok GROUP BY d2.original, ad2.sfrProizvod, ad2.prodCena) ad2 ON d1.idDok = ad2.original AND ad1.sfrProizvod = ad2.sfrProizvod AND ad1.prodCena = ad2.prodCena "
                                + "Where %valutaW% %komerc% a.sfrProizvod = ad1.sfrProizvod and d1.storno = 0 and d1.arhiviran = 1 AND d1.sfrKomitent = k.sfrKomitent and d1.datum >= ':datumOd' AND d1.datum <= ':datumDo' AND d1.oznRj = rj.oznRj "
                                + "AND d1.oznOgranak = rj.oznOgranak AND k.sfrKomitent = kGrupaLink.sfrKomitent and kGrupaLink.idKomitentGrupa = kGrupa.idKomitentGrupa and kGrupa.tip= 'KOMERC' and rj.oznRj IN (%listaRj%) and d1.tip IN ('%tipF%', '%tipFI%', '%tipFS%', '%tipFR%') ";

                        // With no group chosen the marker becomes a space, and the WHERE clause
                        // continues with the next condition. With group id 7 it becomes "
                        // kGrupa.idKomitentGrupa =7 and ", so the trailing "and" joins it to the
                        // conditions that follow.
                        if (cbKomercijalista.getSelectedChoice().getValue().toString().equals("")) {
                            upit = upit.replace("%komerc%", " ");
                        } else {
                            upit = upit.replace("%komerc%", " kGrupa.idKomitentGrupa =" + cbKomercijalista.getSelectedChoice().getValue().toString() + " and ");
                        }
                        // GROUP BY and ORDER BY are appended before the placeholder replacements.
                        // They contain no markers, so the replacements leave them unchanged.
                        // Ordering by sfrSort lists each customer's products in their sort order.
                        upit += " GROUP BY kGrupa.naziv, k.sfrKomitent, k.naziv, ad1.sfrProizvod, ad1.sfrSort, ad1.naziv, a.jedMere, a.tezina ORDER BY kGrupa.naziv, k.sfrKomitent, ad1.sfrSort";
                        // This is plain text substitution into the quoted ':datumOd', not a bound
                        // JPA parameter. The date enters the SQL in the form its toString
                        // produces.
                        upit = upit.replace(":datumOd", dfPocetni.getVal().toString());
                        upit = upit.replace(":datumDo", dfKrajnji.getVal().toString());
                        // With a currency chosen, every amount is multiplied by
                        // kurs.jedinica/kurs.srednji of the rate row for the document's turnover
                        // date. For example, 10 × 1170 = 11700 with srednji 117 and jedinica 1
                        // gives 100. With no currency the marker becomes a space and amounts stay
                        // as stored.
                        upit = upit.replace("%valuta%", valuta.equals("") ? " " : "*kurs.jedinica/kurs.srednji");
                        // The Kurs join is placed inside the parenthesised join group after the
                        // customer join, so kurs is in scope for every amount marker. Each
                        // document's rate is taken from its turnover date, not its document date.
                        upit = upit.replace("%valutaF%", valuta.equals("") ? " " : " INNER JOIN Kurs kurs ON kurs.datum = d1.datPrometa");
                        // Limits the joined rate rows to the chosen currency code, e.g. a code X
                        // gives " kurs.oznValuta='X' and". The trailing "and" chains onto %komerc%
                        // or the next condition.
                        upit = upit.replace("%valutaW%", valuta.equals("") ? " " : " kurs.oznValuta='" + valuta + "' and");

                        // An empty list of available units stops the query before it runs. The
                        // exception leaves doInBackground, resurfaces through get() in done() and
                        // is passed to the handler.
                        if (PzDialogRJ.getAvaliableRjString().equals("")) {
                            throw new PzInfoException("Informacija! Došlo je do greške prilikom dobavljanja liste dostupnih radnih jedinica! Pokušajte ponovo!");
                        }

                        // The unit list is inserted as-is between the parentheses of IN ( ), so it
                        // must already be valid SQL list text.
                        upit = upit.replace("%listaRj%", PzDialogRJ.getAvaliableRjString());
                        // Every marker is closed by a percent sign, so none is a substring of
                        // another: "%tipF%" does not match inside "%tipFR%", and "%valuta%" does
                        // not match inside "%valutaF%". Because of this, the replacements can run
                        // in any order.
                        upit = upit.replace("%tipF%", TipDokumentConfig.get().FAKTURA);
                        upit = upit.replace("%tipFI%", TipDokumentConfig.get().FISKALNI_IZVESTAJ);
                        upit = upit.replace("%tipFR%", TipDokumentConfig.get().FISKALNI_RACUN);
                        upit = upit.replace("%tipFS%", TipDokumentConfig.get().FAKTURA_SERVISA);
                    } else if (parameter.equals(PARAM_PRODAJA_TEREN)) {
                        // LIKE '%LOKACIJA%' is an SQL wildcard pattern, not a marker, so no
                        // replace call touches it; it matches any parameter id containing
                        // LOKACIJA. Because of the LEFT JOIN, customers without such a parameter
                        // are grouped under a null value, and a customer with two matching
                        // parameters appears under both values.
                        upit = "SELECT p.value, k.sfrKomitent, k.naziv, ad1.sfrProizvod, ad1.naziv, sum(ad1.kolicina), sum(ad2.kolicina), "
                                + "sum((ad1.kolicina*ad1.prodCena)%valuta%), "
                                + "sum((ad2.iznos)%valuta%), "
                                + "sum(CASE WHEN (d1.tip = '%tipF%' or  d1.tip = '%tipFR%') THEN ((ad1.prodCena*ad1.procRabata/100)*ad1.kolicina)%valuta% WHEN (d1.tip = '%tipFS%' or d1.tip = '%tipFI%') THEN (ad1.prodCena*ad1.kolicina)%valuta% ELSE 0 END), "
                                + "sum(coalesce(ad2.rabat, 0)%valuta%), "
                                + " a.jedMere, a.tezina"
                                + " FROM Radnajedinica rj, Artikal a, (Dokument d1 INNER JOIN ArtikalDokument ad1 ON d1.idDok = ad1.idDok LEFT JOIN Faktura f ON f.iddok = d1.iddok LEFT JOIN Komitent k ON d1.sfrKomitent = k.sfrKomitent LEFT JOIN Komitentparameter p on p.sfrKomitent = k.sfrKomitent and p.idParameter LIKE '%LOKACIJA%' %valutaF%) LEFT JOIN (SELECT d2.original, ad2.sfrProizvod, ad2.prodCena, sum(ad2.kolicina) AS kolicina, sum(ad2.kolicina*ad2.prodCena) AS iznos, sum(CASE WHEN (d2.tip = '%tipF%'  or d2.tip = '%tipFR%') THEN (ad2.prodCena*ad2.procRabata/100)*ad2.kolicina WHEN (d2.tip = '%tipFS%' or d2.tip = '%tipFI%') THEN ad2.prodCena*ad2.kolicina ELSE 0 END) AS rabat FROM Dokument d2 INNER JOIN ArtikalDokument ad2 ON d2.idDok = ad2.idDok GROUP BY d2.original, ad2.sfrProizvod, ad2.prodCena) ad2 ON d1.idDok = ad2.original AND ad1.sfrProizvod = ad2.sfrProizvod AND ad1.prodCena = ad2.prodCena "
                                + "Where %valutaW% a.sfrProizvod = ad1.sfrProizvod and d1.storno = 0 and d1.arhiviran = 1 AND d1.sfrKomitent = k.sfrKomitent and d1.datum >= ':datumOd' AND d1.datum <= ':datumDo' AND d1.oznRj = rj.oznRj "
                                + "AND d1.oznOgranak = rj.oznOgranak AND rj.oznRj IN (%listaRj%) and d1.tip IN ('%tipF%', '%tipFI%', '%tipFS%', '%tipFR%') ";

                        // Rows are ordered by location value, then customer, then product sort
                        // order, matching the grouping above.
                        upit += " GROUP BY p.value, k.sfrKomitent, k.naziv, ad1.sfrProizvod, ad1.sfrSort, ad1.naziv, a.jedMere, a.tezina ORDER BY p.value, k.sfrKomitent, ad1.sfrSort";
                        upit = upit.replace(":datumOd", dfPocetni.getVal().toString());
                        upit = upit.replace(":datumDo", dfKrajnji.getVal().toString());
                        // The three currency markers work as in the prodaja branch: the amount
                        // factor, the rate join on d1.datPrometa, and the rate-code condition.
                        upit = upit.replace("%valuta%", valuta.equals("") ? " " : "*kurs.jedinica/kurs.srednji");
                        upit = upit.replace("%valutaF%", valuta.equals("") ? " " : " INNER JOIN Kurs kurs ON kurs.datum = d1.datPrometa");
                        upit = upit.replace("%valutaW%", valuta.equals("") ? " " : " kurs.oznValuta='" + valuta + "' and");

                        if (PzDialogRJ.getAvaliableRjString().equals("")) {
                            throw new PzInfoException("Informacija! Došlo je do greške prilikom dobavljanja liste dostupnih radnih jedinica! Pokušajte ponovo!");
                        }

                        upit = upit.replace("%listaRj%", PzDialogRJ.getAvaliableRjString());
                        upit = upit.replace("%tipF%", TipDokumentConfig.get().FAKTURA);
                        upit = upit.replace("%tipFI%", TipDokumentConfig.get().FISKALNI_IZVESTAJ);
                        upit = upit.replace("%tipFR%", TipDokumentConfig.get().FISKALNI_RACUN);
                        upit = upit.replace("%tipFS%", TipDokumentConfig.get().FAKTURA_SERVISA);

                    } else if (parameter.equals(PARAM_PROVIZIJA)) {
                        // One row per KOMERC group, customer, invoice and payment date. Payments
                        // are linked to invoices through u.int1, and payment-refund documents
                        // count negatively, e.g. payments of 1000 and a refund of 200 give 800.
                        // f.iznosBezPoreza/f.iznos is the net share of the gross, e.g. 833.33/1000
                        // = 0.83333. kGrupa.provizija is passed along for the report.
                        upit = "Select kGrupa.naziv, k.sfrKomitent, k.naziv, f.oznDokumenta, f.datum, f.iznos, f.datValute, f.iznosBezPoreza/f.iznos, "
                                + "sum(case when (u.tip = '%tipUKP%' ) then (-u.iznossaporezom) %valuta% else u.iznossaporezom %valuta% END), "
                                + "kGrupa.provizija "
                                + "From Opstidokument u, Faktura f %valutaF%, Komitent k, Komitentgrupa kGrupa, KomitentGrupaLink kGrupaLink "
                                + "where %valutaW% %komerc% u.int1 = f.iddok and u.sfrKomitent = k.sfrKomitent and k.sfrKomitent = kGrupaLink.sfrKomitent and kGrupaLink.idKomitentGrupa = kGrupa.idKomitentGrupa and kGrupa.tip= 'KOMERC' "
                                + "and u.datum >= ':datumOd' AND u.datum <= ':datumDo' and u.tip IN ('%tipUKP%', '%tipUK%') "
                                + "group by kGrupa.naziv, k.sfrKomitent, f.oznDokumenta, f.datum, f.iznos, f.datValute, kGrupa.provizija, f.iznosBezPoreza, u.datum order by kGrupa.naziv, k.sfrKomitent, f.oznDokumenta ";
                        // Only the payment document's date u.datum is limited to the period. The
                        // invoice's own date is not filtered.
                        upit = upit.replace(":datumOd", dfPocetni.getVal().toString());
                        upit = upit.replace(":datumDo", dfKrajnji.getVal().toString());

                        // Same group filter substitution as in the prodaja branch.
                        if (cbKomercijalista.getSelectedChoice().getValue().toString().equals("")) {
                            upit = upit.replace("%komerc%", " ");
                        } else {
                            upit = upit.replace("%komerc%", " kGrupa.idKomitentGrupa =" + cbKomercijalista.getSelectedChoice().getValue().toString() + " and ");
                        }

                        if (PzDialogRJ.getAvaliableRjString().equals("")) {
                            throw new PzInfoException("Informacija! Došlo je do greške prilikom dobavljanja liste dostupnih radnih jedinica! Pokušajte ponovo!");
                        }

                        upit = upit.replace("%listaRj%", PzDialogRJ.getAvaliableRjString());
                        upit = upit.replace("%tipUKP%", TipDokumentConfig.get().UPLATA_KUPCA_POVRACAJ);
                        upit = upit.replace("%tipUK%", TipDokumentConfig.get().UPLATA_KUPCA);
                        // Here the currency factor converts each payment amount inside the CASE
                        // before summing. The Kurs join follows "Faktura f" in the comma-separated
                        // FROM list and uses the invoice's turnover date.
                        upit = upit.replace("%valuta%", valuta.equals("") ? " " : "*kurs.jedinica/kurs.srednji");
                        upit = upit.replace("%valutaF%", valuta.equals("") ? " " : " INNER JOIN Kurs kurs ON kurs.datum = f.datPrometa");
                        upit = upit.replace("%valutaFS%", valuta.equals("") ? " " : " INNER JOIN Kurs kurs ON kurs.datum = f1.datPrometa");
                        upit = upit.replace("%valutaW%", valuta.equals("") ? " " : " kurs.oznValuta='" + valuta + "' and ");
                    } else if (parameter.equals(PARAM_TEREN)) {
                        // The unpaid remainder iznos - stornoIznos - uplata is split by due date
                        // against today. For iznos 1000, stornoIznos 100 and uplata 300 the
                        // remainder is 600; with datValute yesterday the row gets 600 overdue, 0
                        // not yet due and 600 in total. Invoices with remainder 0.0 are excluded,
                        // and grouping by oznDokumenta gives one row per invoice under each
                        // location value.
                        upit = "select p.value, k.sfrKomitent, k.naziv,sum(CASE WHEN (f.datValute <':trenutniDatum') THEN (f.iznos-f.stornoIznos-f.uplata)%valuta% ELSE 0 END), sum(CASE WHEN (f.datValute >=':trenutniDatum') THEN (f.iznos-f.stornoIznos-f.uplata)%valuta% ELSE 0 END), "
                                + "sum((f.iznos - f.stornoIznos - f.uplata) %valuta%), f.datValute,  f.oznDokumenta, f.datum "
                                + "From faktura f LEFT JOIN Komitent k on k.sfrKomitent = f.sfrKomitent LEFT JOIN Komitentparameter p on p.sfrKomitent = k.sfrKomitent and p.idParameter LIKE '%LOKACIJA%' %valutaF% "
                                + "Where %valutaW% f.iznos - f.stornoIznos - f.uplata != 0.0 and f.datum >= ':datumOd' AND f.datum <= ':datumDo' and f.tip IN ('%tipF%', '%tipFS%', '%tipFU%') and f.storno=0 and f.arhiviran = 1 "
                                + "group by p.value, k.sfrkomitent, f.oznDokumenta,  k.naziv, f.datValute, f.datum order by p.value, k.sfrkomitent, f.datValute ";

                        upit = upit.replace(":datumOd", dfPocetni.getVal().toString());
                        upit = upit.replace(":datumDo", dfKrajnji.getVal().toString());
                        // Today's date is taken at the moment of the click and substituted as
                        // text, so it sets the overdue boundary for both CASE columns.
                        upit = upit.replace(":trenutniDatum", PzDateUtility.getCurrentDate().toString());

                        if (PzDialogRJ.getAvaliableRjString().equals("")) {
                            throw new PzInfoException("Informacija! Došlo je do greške prilikom dobavljanja liste dostupnih radnih jedinica! Pokušajte ponovo!");
                        }

                        upit = upit.replace("%listaRj%", PzDialogRJ.getAvaliableRjString());
                        upit = upit.replace("%tipUKP%", TipDokumentConfig.get().UPLATA_KUPCA_POVRACAJ);
                        upit = upit.replace("%tipF%", TipDokumentConfig.get().FAKTURA);
                        upit = upit.replace("%tipFS%", TipDokumentConfig.get().FAKTURA_SERVISA);
                        upit = upit.replace("%tipFU%", TipDokumentConfig.get().FAKTURA_USLUGA);
                        upit = upit.replace("%valuta%", valuta.equals("") ? " " : "*kurs.jedinica/kurs.srednji");
                        upit = upit.replace("%valutaF%", valuta.equals("") ? " " : " INNER JOIN Kurs kurs ON kurs.datum = f.datPrometa");
                        upit = upit.replace("%valutaFS%", valuta.equals("") ? " " : " INNER JOIN Kurs kurs ON kurs.datum = f1.datPrometa");
                        upit = upit.replace("%valutaW%", valuta.equals("") ? " " : " kurs.oznValuta='" + valuta + "' and ");

                    } else if (parameter.equals(PARAM_DUGOVANJE)) {
                        // Same amounts as the teren query, grouped by KOMERC group instead of by
                        // location.
                        upit = "select kGrupa.naziv, k.sfrKomitent, k.naziv,sum(CASE WHEN (f.datValute <':trenutniDatum') THEN (f.iznos-f.stornoIznos-f.uplata)%valuta% ELSE 0 END), sum(CASE WHEN (f.datValute >=':trenutniDatum') THEN (f.iznos-f.stornoIznos-f.uplata)%valuta% ELSE 0 END), "
                                + "sum((f.iznos - f.stornoIznos - f.uplata) %valuta%), f.datValute,  f.oznDokumenta, f.datum "
                                + "From Komitentgrupa kGrupa, KomitentGrupaLink kGrupaLink, faktura f LEFT JOIN Komitent k on k.sfrKomitent = f.sfrKomitent %valutaF% "
                                + "Where %valutaW% %komerc% f.iznos - f.stornoIznos - f.uplata != 0.0 and f.datum >= ':datumOd' AND f.datum <= ':datumDo' and f.tip IN ('%tipF%', '%tipFS%', '%tipFU%') "
                                + "and f.storno=0 and f.arhiviran = 1 and k.sfrKomitent = kGrupaLink.sfrKomitent and kGrupaLink.idKomitentGrupa = kGrupa.idKomitentGrupa and kGrupa.tip= 'KOMERC' "
                                + "group by kGrupa.naziv, k.sfrkomitent, f.oznDokumenta,  k.naziv, f.datValute, f.datum order by kGrupa.naziv, k.sfrkomitent, f.datValute ";

                        upit = upit.replace(":datumOd", dfPocetni.getVal().toString());
                        upit = upit.replace(":datumDo", dfKrajnji.getVal().toString());
                        upit = upit.replace(":trenutniDatum", PzDateUtility.getCurrentDate().toString());

                        if (PzDialogRJ.getAvaliableRjString().equals("")) {
                            throw new PzInfoException("Informacija! Došlo je do greške prilikom dobavljanja liste dostupnih radnih jedinica! Pokušajte ponovo!");
                        }

                        upit = upit.replace("%listaRj%", PzDialogRJ.getAvaliableRjString());

                        // Replaced after %listaRj% but before the type markers. Because no marker
                        // contains another, the order does not matter.
                        if (cbKomercijalista.getSelectedChoice().getValue().toString().equals("")) {
                            upit = upit.replace("%komerc%", " ");
                        } else {
                            upit = upit.replace("%komerc%", " kGrupa.idKomitentGrupa =" + cbKomercijalista.getSelectedChoice().getValue().toString() + " and ");
                        }

                        upit = upit.replace("%tipUKP%", TipDokumentConfig.get().UPLATA_KUPCA_POVRACAJ);
                        upit = upit.replace("%tipF%", TipDokumentConfig.get().FAKTURA);
                        upit = upit.replace("%tipFS%", TipDokumentConfig.get().FAKTURA_SERVISA);
                        upit = upit.replace("%tipFU%", TipDokumentConfig.get().FAKTURA_USLUGA);
                        upit = upit.replace("%valuta%", valuta.equals("") ? " " : "*kurs.jedinica/kurs.srednji");
                        upit = upit.replace("%valutaF%", valuta.equals("") ? " " : " INNER JOIN Kurs kurs ON kurs.datum = f.datPrometa");
                        upit = upit.replace("%valutaFS%", valuta.equals("") ? " " : " INNER JOIN Kurs kurs ON kurs.datum = f1.datPrometa");
                        upit = upit.replace("%valutaW%", valuta.equals("") ? " " : " kurs.oznValuta='" + valuta + "' and ");
                    } else if (parameter.equals(PARAM_OTVORENE_STAVKE)) {
                        // Per open invoice: the amount after cancellations, the amount paid, and
                        // what is left. For iznos 1000, stornoIznos 100 and uplata 300 this gives
                        // 900, 300 and 600. Invoices fully settled are excluded by the != 0.0
                        // condition.
                        upit = "select kGrupa.naziv, k.sfrKomitent, k.naziv,sum((f.iznos-f.stornoIznos)%valuta%), sum(f.uplata %valuta%), "
                                + "sum((f.iznos - f.stornoIznos - f.uplata) %valuta%), f.datValute,  f.oznDokumenta, f.datum "
                                + "From Komitentgrupa kGrupa, KomitentGrupaLink kGrupaLink, faktura f LEFT JOIN Komitent k on k.sfrKomitent = f.sfrKomitent %valutaF% "
                                + "Where %valutaW% %komerc% f.iznos - f.stornoIznos - f.uplata != 0.0 and f.datum >= ':datumOd' AND f.datum <= ':datumDo' and f.tip IN ('%tipF%', '%tipFS%', '%tipFU%') "
                                + "and f.storno=0 and f.arhiviran = 1 and k.sfrKomitent = kGrupaLink.sfrKomitent and kGrupaLink.idKomitentGrupa = kGrupa.idKomitentGrupa and kGrupa.tip= 'KOMERC' "
                                + "group by kGrupa.naziv, k.sfrkomitent, f.oznDokumenta,  k.naziv, f.datValute, f.datum order by kGrupa.naziv, k.sfrkomitent, f.datValute ";

                        upit = upit.replace(":datumOd", dfPocetni.getVal().toString());
                        upit = upit.replace(":datumDo", dfKrajnji.getVal().toString());
                        upit = upit.replace(":trenutniDatum", PzDateUtility.getCurrentDate().toString());

                        if (PzDialogRJ.getAvaliableRjString().equals("")) {
                            throw new PzInfoException("Informacija! Došlo je do greške prilikom dobavljanja liste dostupnih radnih jedinica! Pokušajte ponovo!");
                        }

                        upit = upit.replace("%listaRj%", PzDialogRJ.getAvaliableRjString());

                        // Same group filter substitution as in the other commercialist branches.
                        if (cbKomercijalista.getSelectedChoice().getValue().toString().equals("")) {
                            upit = upit.replace("%komerc%", " ");
                        } else {
                            upit = upit.replace("%komerc%", " kGrupa.idKomitentGrupa =" + cbKomercijalista.getSelectedChoice().getValue().toString() + " and ");
                        }
                        upit = upit.replace("%tipUKP%", TipDokumentConfig.get().UPLATA_KUPCA_POVRACAJ);
                        upit = upit.replace("%tipF%", TipDokumentConfig.get().FAKTURA);
                        upit = upit.replace("%tipFS%", TipDokumentConfig.get().FAKTURA_SERVISA);
                        upit = upit.replace("%tipFU%", TipDokumentConfig.get().FAKTURA_USLUGA);
                        upit = upit.replace("%valuta%", valuta.equals("") ? " " : "*kurs.jedinica/kurs.srednji");
                        upit = upit.replace("%valutaF%", valuta.equals("") ? " " : " INNER JOIN Kurs kurs ON kurs.datum = f.datPrometa");
                        upit = upit.replace("%valutaFS%", valuta.equals("") ? " " : " INNER JOIN Kurs kurs ON kurs.datum = f1.datPrometa");
                        upit = upit.replace("%valutaW%", valuta.equals("") ? " " : " kurs.oznValuta='" + valuta + "' and ");
                    } else if (parameter.equals(PARAM_ROBNA_GRUPA)) {

                        // Net value per line is kolicina*prodcena*(100-procRabata)/100, e.g.
                        // 4*250*80/100 = 800. The %valuta% conversion is applied to each line before
                        // summing, so each invoice uses its own rate. Only the FAKTURA type is included.
                        upit = "select kGrupa.naziv, k.sfrKomitent,k.naziv,rg.oznRobGr, rg.naziv,sum(CASE WHEN f.storno = 0 THEN af.kolicina*af.prodcena*(100-af.procRabata)/100 %valuta% ELSE -af.kolicina*af.prodcena*(100-af.procRabata)/100 %valuta% END) "
                                + "From Komitentgrupa kGrupa, KomitentGrupaLink kGrupaLink, Faktura f LEFT JOIN Komitent k on k.sfrKomitent = f.sfrKomitent "
                                + "LEFT JOIN ArtikalFaktura af on af.idDok = f.idDok LEFT JOIN Artikal a ON af.sfrProizvod = a.sfrProizvod LEFT JOIN RobnaGrupa rg ON a.oznRobGr = rg.oznRobGr %valutaF% "
                                + "Where %valutaW% %komerc% f.datum >= ':datumOd' AND f.datum <= ':datumDo' and f.tip IN ('%tipF%') "
                                + "and f.storno=0 and f.arhiviran = 1 and k.sfrKomitent = kGrupaLink.sfrKomitent and kGrupaLink.idKomitentGrupa = kGrupa.idKomitentGrupa and kGrupa.tip= 'KOMERC' "
                                + "group by kGrupa.naziv, rg.oznRobGr, rg.naziv, k.sfrKomitent, k.naziv order by kGrupa.naziv, k.sfrKomitent, rg.oznRobGr";

                        // The WHERE clause filters on the invoice date f.datum. The amounts come
                        // from the article lines of those invoices.
                        upit = upit.replace(":datumOd", dfPocetni.getVal().toString());
                        upit = upit.replace(":datumDo", dfKrajnji.getVal().toString());
                        upit = upit.replace(":trenutniDatum", PzDateUtility.getCurrentDate().toString());

                        if (PzDialogRJ.getAvaliableRjString().equals("")) {
                            throw new PzInfoException("Informacija! Došlo je do greške prilikom dobavljanja liste dostupnih radnih jedinica! Pokušajte ponovo!");
                        }

                        upit = upit.replace("%listaRj%", PzDialogRJ.getAvaliableRjString());

                        if (cbKomercijalista.getSelectedChoice().getValue().toString().equals("")) {
                            upit = upit.replace("%komerc%", " ");
                        } else {
                            upit = upit.replace("%komerc%", " kGrupa.idKomitentGrupa =" + cbKomercijalista.getSelectedChoice().getValue().toString() + " and ");
                        }
                        upit = upit.replace("%tipUKP%", TipDokumentConfig.get().UPLATA_KUPCA_POVRACAJ);
                        upit = upit.replace("%tipF%", TipDokumentConfig.get().FAKTURA);
                        upit = upit.replace("%tipFS%", TipDokumentConfig.get().FAKTURA_SERVISA);
                        upit = upit.replace("%tipFU%", TipDokumentConfig.get().FAKTURA_USLUGA);
                        upit = upit.replace("%valuta%", valuta.equals("") ? " " : "*kurs.jedinica/kurs.srednji");
                        upit = upit.replace("%valutaF%", valuta.equals("") ? " " : " INNER JOIN Kurs kurs ON kurs.datum = f.datPrometa");
                        upit = upit.replace("%valutaFS%", valuta.equals("") ? " " : " INNER JOIN Kurs kurs ON kurs.datum = f1.datPrometa");
                        upit = upit.replace("%valutaW%", valuta.equals("") ? " " : " kurs.oznValuta='" + valuta + "' and ");
                    }

                    // A native SQL query: table and column names go straight to the database, not
                    // through entity mappings.
                    q = em.createNativeQuery(upit);
                    // the native query result is read through a scrollable cursor
                    q.setHint("eclipselink.cursor.scrollable", "True");
                    // With the scrollable-cursor hint, getSingleResult returns an EclipseLink
                    // ScrollableCursor over all rows instead of a single row, which is what makes
                    // this cast work.
                    cursor = (ScrollableCursor) q.getSingleResult();

                    // Writes the row count to standard output.
                    System.out.println(new StringBuilder("Kursor je nasao faktura").append(cursor.size()).toString());

                    // The cursor is kept in the field after the commit and is read later by done()
                    // and showReports.
                    em.getTransaction().commit();
                    return null;

                }

                // Runs on the event thread after doInBackground ends, whether it finished normally
                // or threw.
                @Override
                protected void done() {
                    // get() rethrows any exception from doInBackground wrapped in an
                    // ExecutionException, which sends it to the catch below. Without this call a
                    // failed query would not be reported.
                    try {
                        get();
                        // An empty result shows an information message instead of an empty report.
                        if (cursor.size() == 0) {
                            JOptionPane.showMessageDialog(getParent(), "Nema podataka za prikazivanje", "Informacija", JOptionPane.INFORMATION_MESSAGE);
                            PzWorkerDialog.hideStatus();
                        } else {
                            showReports();
                        }
                    } catch (Exception e) {
                        // Errors, including the missing-unit-list exception, go to the handler.
                        // The return still runs the finally block.
                        PzMysqlExceptionHandler.handle(PzdialogProdajaZaPeriod.this, e);
                        PzWorkerDialog.hideStatus();
                        return;
                    } finally {
                        // The transaction is still active only if doInBackground failed before its
                        // commit, so this rolls back just that case. The entity manager is closed
                        // on every path.
                        if (em.getTransaction().isActive()) {
                            em.getTransaction().rollback();
                        }
                        em.close();
                    }
                }
            };

            worker.execute();

        }
    }

    /**
     * Builds the report parameters for the current kind and hands a data source over the stored
     * cursor to the report manager. It is called from done(), after the cursor has been checked to
     * be non-empty.
     */
    private void showReports() throws Exception {
        List<Object> data = new Vector<>();

        Date today = PzDateUtility.getCurrentDate();

        // The data source combines the data list and the cursor, and the adapter reads the
        // cursor's result-set rows.
        PzDataSourceExtended ds = new PzDataSourceExtended(data, cursor);

        ds.setAdapter(new PzResultSetDataSourceAdapter());

        String title = null;
        // The subtitle shows both dates in display format, e.g. "Period: " + start + " do " + end.
        String subtitle = "Period: " + PzDateUtility.formatDate(dfPocetni.getVal()) + " do " + PzDateUtility.formatDate(dfKrajnji.getVal());
        String fname = "";
        String param = "";
        // The blank currency choice is reported as the domestic dinar; otherwise the chosen
        // currency's display name is used.
        String valuta = "Vrednosti su izražene u valuti: " + (cbValuta.getSelectedChoice().getValue().equals("") ? "Dinar" : cbValuta.getSelectedChoice().getText());
        // param stays "" for provizija, dugovanje, otvorene stavke and robna grupa. The two
        // prodaja kinds share one report file, as do teren and dugovanje, so the report uses
        // "parameter" to tell them apart.
        if (parameter.equals(PARAM_PRODAJA)) {
            param = PARAM_PRODAJA;
            fname = "rs/evvinor/analitike/resource/reports/compiled/pregled.prodaje.komercijalista.jasper";
            title = "PREGLED PRODAJE PO KOMERCIJALISTIMA";
        } else if (parameter.equals(PARAM_PRODAJA_TEREN)) {
            param = PARAM_PRODAJA_TEREN;
            fname = "rs/evvinor/analitike/resource/reports/compiled/pregled.prodaje.komercijalista.jasper";
            title = "PREGLED PRODAJE PO TERENIMA";
        } else if (parameter.equals(PARAM_PROVIZIJA)) {
            fname = "rs/evvinor/analitike/resource/reports/compiled/pregled.provizije.komercijalista.jasper";
            title = "PREGLED PROVIZIJE PO KOMERCIJALISTIMA";
        } else if (parameter.equals(PARAM_TEREN)) {
            param = PARAM_TEREN;
            fname = "rs/evvinor/analitike/resource/reports/compiled/pregled.dugovanja.po.komercijalistima.jasper";
            title = "PREGLED DUGOVANJA PO TERENIMA";
        } else if (parameter.equals(PARAM_DUGOVANJE)) {
            fname = "rs/evvinor/analitike/resource/reports/compiled/pregled.dugovanja.po.komercijalistima.jasper";
            title = "PREGLED DUGOVANJA PO KOMERCIJALISTIMA";
        } else if (parameter.equals(PARAM_OTVORENE_STAVKE)) {
            fname = "rs/evvinor/analitike/resource/reports/compiled/pregled.otvorenih.stavki.po.komercijalistima.jasper";
            title = "OTVORENE STAVKE PO KOMERCIJALISTIMA";
        } else if (parameter.equals(PARAM_ROBNA_GRUPA)) {
            fname = "rs/evvinor/analitike/resource/reports/compiled/pregled.robne.grupe.po.komercijalistima.jasper";
            title = "PREGLED PRODAJE PO KUPCU I ROBROJ GRUPI";
        }

        // Keys the compiled report reads: title, subtitle, print date, an empty "reklama", the
        // currency caption and the kind.
        Map<String, Object> params = new HashMap<>();
        params.put("title", title);
        params.put("subtitle", subtitle);
        params.put("datum", today);
        params.put("reklama", "");
        params.put("valuta", valuta);
        params.put("parameter", param);

        // The company record is added to the data list after the data source has been built on
        // that list.
        data.add(PzFirma.getFirma());

        // fname is resolved from the classpath root through the class loader, so the compiled
        // report must be packaged at that path.
        PzReportManager.createAndShowReport(this, ds, getClass().getClassLoader().getResource(fname), params, title);
    }

    /**
     * Closing the window also closes the last cursor, so its open result does not outlive the
     * dialog.
     */
    @Override
    protected void thisWindowClosing(WindowEvent evt) {
        super.thisWindowClosing(evt);
        // Null check needed because the dialog can be closed before any query has run.
        if (cursor != null) {
            cursor.close();
        }

    }
}

/*
 * Builds a tabular report over documents of four configured types for one work unit and period,
 * comparing each line's quantity, sold value and purchase value with the follow-up documents that
 * name it as their original. shouldBeShown first asks for the work unit and stores it in rj. The
 * confirm button starts a SwingWorker that fills an SQL template from the dialog's choices and
 * opens an EclipseLink scrollable cursor into the cursor field. done then either says nothing was
 * found or calls showReports, which hands that same cursor to a compiled Jasper report. The cursor
 * stays open until the next run or dispose closes it.
 */
package rs.evvinor.analitike.gui.analize.artikli;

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
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingWorker;

import org.eclipse.persistence.queries.ScrollableCursor;
import org.jdesktop.application.Application;

import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.commons.PzFirma;
import rs.evvinor.db.entity.Radnajedinica;
import rs.evvinor.db.entity.Valuta;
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
import rs.evvinor.swing.PzRadioGroup;
import rs.evvinor.swing.PzWorkerDialog;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;
import rs.evvinor.swing.fields.PzDateField;
import rs.evvinor.util.PzDateUtility;

public class PzDialogPregledPRNC extends PzDialog {

    /**
     * These four labels are both the texts shown on the radio buttons and the values compared in
     * actionPerformed and showReports to pick the SQL shape and the report file, so each must stay
     * distinct from its pair.
     */
    public static final String NA_NIVOU_ARTIKLA = "Na nivou ARTIKLA";
    public static final String NA_NIVOU_MODELA = "Na nivou modela proizvoda";
    public static final String DETALJAN_PREGLED = "Detaljan pregled";
    public static final String ZBIRNI_PREGLED = "Zbirni pregled";
    private JPanel pnlValuta;
    private JPanel pnlPeriod;
    private PzPanel mainPanel;
    private PzRadioGroup<String> panelRBs1;
    private PzRadioGroup<String> panelRBs2;
    private JLabel lblPocetni;
    private JButton btnPotvrdi;
    private PzDateField dfPocetni;
    private JLabel lblKrajnji;
    private PzDateField dfKrajnji;
    private PzComboBox cbValuta;
    /**
     * Set by shouldBeShown before the dialog appears; the query reads its oznRj and oznOgranak,
     * and showReports passes it as the second data entry, so it must be non-null by the time
     * Potvrdi is pressed.
     */
    private Radnajedinica rj;
    /**
     * Written on the worker thread in doInBackground and read later in done and showReports on the
     * event thread; it is the report's only row source.
     */
    private ScrollableCursor cursor = null;

    public PzDialogPregledPRNC(javax.swing.JFrame parent) {
        super(parent);
        initGUI();
        postInit();
    }

    /**
     * Fills the currency combo from every Valuta row, with the name as the shown text and the code
     * as the value that later filters kurs.oznValuta.
     */
    private void postInit(){
        Query q = PzEntityManager.getEm().createQuery("Select v from Valuta v");
        Iterator<Valuta> i = q.getResultList().iterator();
        // The empty first choice means no conversion: each %valuta% placeholder becomes a blank
        // and the report label says Dinar.
        cbValuta.addItem(new PzChoice("", ""));
        while(i.hasNext()){
            Valuta v = i.next();
            cbValuta.addItem(new PzChoice(v.getNaziv(), v.getOznValuta()));
        }
    }

    private void initGUI() {
        try {
            BorderLayout thisLayout = new BorderLayout();
            getContentPane().setLayout(thisLayout);
            this.setTitle("Pregled-PRNC");
            {
                mainPanel = new PzPanel();
                GridBagLayout mainPanelLayout = new GridBagLayout();
                getContentPane().add(mainPanel, BorderLayout.CENTER);
                mainPanelLayout.rowWeights = new double[]{0.0, 0.0, 0.0, 0.1};
                mainPanelLayout.rowHeights = new int[]{20, 84, 11, 7};
                mainPanelLayout.columnWeights = new double[]{0.0, 0.0, 0.0, 0.0};
                mainPanelLayout.columnWidths = new int[]{165, 125, 198, 121};
                mainPanel.setLayout(mainPanelLayout);
                mainPanel.setPreferredSize(new java.awt.Dimension(674, 317));
                {
                    // The article level is preselected, so the model joins and columns are added
                    // only when the user switches to the model level.
                    panelRBs1 = new PzRadioGroup(new String[]{NA_NIVOU_ARTIKLA, NA_NIVOU_MODELA});
                    BoxLayout panelRBsLayout = new BoxLayout(panelRBs1, javax.swing.BoxLayout.Y_AXIS);
                    panelRBs1.setLayout(panelRBsLayout);
                    mainPanel.add(panelRBs1, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                    panelRBs1.setBorder(BorderFactory.createTitledBorder("Izbor pregleda"));
                    panelRBs1.setSelectedValue(NA_NIVOU_ARTIKLA);
                    panelRBs1.setOpaque(false);
                }
                {
                    panelRBs2 = new PzRadioGroup(new String[]{DETALJAN_PREGLED, ZBIRNI_PREGLED});
                    BoxLayout panelRBsLayout = new BoxLayout(panelRBs2, javax.swing.BoxLayout.Y_AXIS);
                    panelRBs2.setLayout(panelRBsLayout);
                    mainPanel.add(panelRBs2, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                    panelRBs2.setBorder(BorderFactory.createTitledBorder("Izgled informacije"));
                    panelRBs2.setSelectedValue(DETALJAN_PREGLED);
                    panelRBs2.setOpaque(false);
                }
                {
                    pnlPeriod = new PzPanel();
                    GridBagLayout pnlPeriodLayout = new GridBagLayout();
                    mainPanel.add(pnlPeriod, new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                    pnlPeriod.setBorder(BorderFactory.createTitledBorder("Period pregleda"));
                    pnlPeriodLayout.rowWeights = new double[]{0.0, 0.0, 0.0, 0.0};
                    pnlPeriodLayout.rowHeights = new int[]{3, 25, 25, 4};
                    pnlPeriodLayout.columnWeights = new double[]{0.0, 0.0, 0.0};
                    pnlPeriodLayout.columnWidths = new int[]{81, 97, 8};
                    pnlPeriod.setLayout(pnlPeriodLayout);
                    {
                        lblPocetni = new JLabel();
                        pnlPeriod.add(lblPocetni, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 2, 0), 0, 0));
                        lblPocetni.setText("Početni datum");
                    }
                    {
                        dfPocetni = new PzDateField();
                        pnlPeriod.add(dfPocetni, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 2, 0), 0, 0));
                    }
                    {
                        lblKrajnji = new JLabel();
                        pnlPeriod.add(lblKrajnji, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 2, 0), 0, 0));
                        lblKrajnji.setText("Krajnji datum");
                    }
                    {
                        dfKrajnji = new PzDateField();
                        pnlPeriod.add(dfKrajnji, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 2, 0), 0, 0));
                    }
                }
                {
                    pnlValuta = new PzPanel();
                    // With no layout manager the BorderLayout.CENTER constraint below has no
                    // effect; the combo is placed only by its setBounds call.
                    pnlValuta.setLayout(null);
                    mainPanel.add(pnlValuta, new GridBagConstraints(3, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                    pnlValuta.setBorder(BorderFactory.createTitledBorder("Izbor strane valute"));
                    {
                        cbValuta = new PzComboBox();
                        pnlValuta.add(cbValuta, BorderLayout.CENTER);
                        cbValuta.setBounds(10, 31, 107, 27);
                    }
                }
                {
                    btnPotvrdi = new PzButton();
                    mainPanel.add(btnPotvrdi, new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0, GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
                    btnPotvrdi.setBounds(195, 12, 133, 30);
                    btnPotvrdi.setText("Potvrdi");
                    btnPotvrdi.setFont(new java.awt.Font("Tahoma", java.awt.Font.BOLD, 12));
                    btnPotvrdi.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/analitike/resource/img/check.png")));
                    btnPotvrdi.setPreferredSize(new java.awt.Dimension(115, 33));
                    // actionPerformed reacts only to this command string, so it must match the
                    // literal checked there.
                    btnPotvrdi.setActionCommand("potvrdi");
                    btnPotvrdi.addActionListener(this);
                }
            }
            this.pack();
            // Called after pack, so this fixed size replaces the packed size and the preferred
            // size set on mainPanel.
            this.setSize(626, 203);
            this.setResizable(false);
            // Runs last so that every component already exists when resources for this class are
            // injected into the content pane.
            Application.getInstance().getContext().getResourceMap(getClass()).injectComponents(getContentPane());
        } catch (Exception e) {PzMysqlExceptionHandler.handle(this, e);}
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // The only action listener this class registers is on btnPotvrdi, so the cast holds for
        // events from this dialog.
        PzButton button = (PzButton) e.getSource();
        final String actionCommand = button.getActionCommand();
        
        if (actionCommand.equals("potvrdi")) {
            final EntityManager em = PzEntityManager.getEm();
            // The status window stays up while the worker runs; done hides it on the empty and
            // error paths.
            PzWorkerDialog.showStatus("Molim, sačekajte...", this);
            SwingWorker<Object, Object> worker = new SwingWorker<Object, Object>() {

                @Override
                protected Object doInBackground() throws Exception {

                    // The scrollable cursor is opened inside this transaction, which is committed
                    // once the cursor is obtained.
                    em.getTransaction().begin();

                    // Closes the cursor of an earlier run before replacing it, so pressing Potvrdi
                    // again does not leave the old result set open.
                    if(PzDialogPregledPRNC.this.cursor!=null) PzDialogPregledPRNC.this.cursor.close();

                    String upit = "";
                    Query q = null;
                    // Empty for the blank choice, otherwise a currency code that is placed inside
                    // quotes in the WHERE clause.
                    String valuta = PzDialogPregledPRNC.this.cbValuta.getSelectedChoice().getValue().toString();
                    
                    // The detailed view keeps one row per document line, with unit price, both
                    // quantities and purchase price unsummed; ad2 holds the line's follow-up
                    // documents summed per article and price, so several of them give one row. The
                    // summary view keeps only the four summed amounts per article or model.
                    if(PzDialogPregledPRNC.this.panelRBs2.getSelectedValue().equals(DETALJAN_PREGLED)){
                        upit = "SELECT %izbor%ad1.sfrProizvod, ad1.naziv, " +
                            "d1.oznDokumenta, ad1.kolicina, ad2.kolicina, " +
                            "ROUND(CAST(((ad1.prodCena*(1-ad1.procRabata/100))%valuta%) AS NUMERIC), 2), " +
                            "ROUND(CAST(sum((ad1.kolicina*(ad1.prodCena*(1-ad1.procRabata/100)))%valuta%) AS NUMERIC),2), " +
                            "ROUND(CAST(sum((ad2.iznos)%valuta%) AS NUMERIC),2), " +
                            "ad1.nabCena, ROUND(CAST(sum((ad1.kolicina*ad1.nabCena)%valuta%)AS NUMERIC),2), ROUND(CAST(sum((ad2.nabIznos)%valuta%)AS NUMERIC),2) " +
                            "FROM Radnajedinica rj, (Dokument d1 INNER JOIN ArtikalDokument ad1 ON d1.idDok = ad1.idDok %izborFL% %valutaF%) " +
                            "LEFT JOIN (SELECT d2.original, ad2.sfrProizvod, ad2.prodCena, sum(ad2.kolicina) AS kolicina, sum(ad2.kolicina*(ad2.prodCena*(1-ad2.procRabata/100))) AS iznos, sum(ad2.kolicina*ad2.nabCena) AS nabIznos " +
                            "FROM Dokument d2 INNER JOIN ArtikalDokument ad2 ON d2.idDok = ad2.idDok GROUP BY d2.original, ad2.sfrProizvod, ad2.prodCena) ad2 " +
                            "ON d1.idDok = ad2.original AND ad1.sfrProizvod = ad2.sfrProizvod AND ad1.prodCena = ad2.prodCena " +
                            "WHERE %valutaW% d1.oznRj = rj.oznRj and d1.oznOgranak = rj.oznOgranak and d1.storno = 0 and rj.oznRj=':rj' and rj.oznOgranak=':ogranak' " +
                            "and d1.datum>=':datumOd' and d1.datum<=':datumDo' and d1.tip IN ('%tipF%', '%tipFI%', '%tipFS%', '%tipFR%')";
                    }else{
                        // Same joins and filters as the detailed form, but the ad2 subquery drops
                        // its quantity sum, and only the four summed amounts are selected after
                        // the identifying columns.
                        upit = "SELECT %izbor%ad1.sfrProizvod, ad1.naziv, " +
                            "ROUND(CAST(sum((ad1.kolicina*(ad1.prodCena*(1-ad1.procRabata/100)))%valuta%) AS NUMERIC),2), " +
                            "ROUND(CAST(sum((ad2.iznos)%valuta%) AS NUMERIC), 2), " +
                            "ROUND(CAST(sum((ad1.kolicina*ad1.nabCena)%valuta%) AS NUMERIC),2), ROUND(CAST(sum((ad2.nabIznos)%valuta%) AS NUMERIC),2) " +
                            "FROM Radnajedinica rj, (Dokument d1 INNER JOIN ArtikalDokument ad1 ON d1.idDok = ad1.idDok %izborFL% %valutaF%) " +
                            "LEFT JOIN (SELECT d2.original, ad2.sfrProizvod, ad2.prodCena, sum(ad2.kolicina*(ad2.prodCena*(1-ad2.procRabata/100))) AS iznos, sum(ad2.kolicina*ad2.nabCena) AS nabIznos " +
                            "FROM Dokument d2 INNER JOIN ArtikalDokument ad2 ON d2.idDok = ad2.idDok GROUP BY d2.original, ad2.sfrProizvod, ad2.prodCena) ad2 " +
                            "ON d1.idDok = ad2.original AND ad1.sfrProizvod = ad2.sfrProizvod AND ad1.prodCena = ad2.prodCena " +
                            "WHERE %valutaW% d1.oznRj = rj.oznRj and d1.oznOgranak = rj.oznOgranak and d1.storno = 0 and rj.oznRj=':rj' and rj.oznOgranak=':ogranak' " +
                            "and d1.datum>=':datumOd' and d1.datum<=':datumDo' and d1.tip IN ('%tipF%', '%tipFI%', '%tipFS%', '%tipFR%')";
                    }

                    // The date values are put in as their toString text between the quotes already
                    // written in the template, so the database receives whatever form that text
                    // takes.
                    upit = upit.replace(":datumOd", PzDialogPregledPRNC.this.dfPocetni.getVal().toString());
                    upit = upit.replace(":datumDo", PzDialogPregledPRNC.this.dfKrajnji.getVal().toString());
                    upit = upit.replace(":rj", rj.getId().getOznRj());
                    upit = upit.replace(":ogranak", rj.getId().getOznOgranak());

                    // GROUP BY and ORDER BY are appended before the % replacements below, because
                    // %izborG% and %valutaG% occur only in these appended clauses and would
                    // otherwise reach the database unreplaced.
                    if(PzDialogPregledPRNC.this.panelRBs2.getSelectedValue().equals(DETALJAN_PREGLED)){
                        if (PzDialogPregledPRNC.this.panelRBs1.getSelectedValue().equals(NA_NIVOU_ARTIKLA)) {
                            // The detailed form selects unaggregated columns, including a unit
                            // price that uses kurs when converting, so every one of them, and the
                            // kurs columns through %valutaG%, must be in the GROUP BY.
                            upit += " GROUP BY ad1.sfrSort, ad1.sfrProizvod, ad1.naziv, d1.oznDokumenta, ad1.kolicina, ad2.kolicina, ad1.prodCena, ad1.procRabata, ad1.nabCena %valutaG% ORDER BY ad1.sfrSort";
                        } else
                            upit += " GROUP BY %izborG% ad1.sfrSort, ad1.sfrProizvod, ad1.naziv, d1.oznDokumenta, ad1.kolicina, ad2.kolicina, ad1.prodCena, ad1.procRabata, ad1.nabCena %valutaG% ORDER BY %izborG% ad1.sfrSort";
                    }else {
                        if (PzDialogPregledPRNC.this.panelRBs1.getSelectedValue().equals(NA_NIVOU_ARTIKLA)) {
                            // Grouping only by article keys folds all document lines of one
                            // article into one row, so the summed amounts become totals per
                            // article for the period.
                            upit += " GROUP BY ad1.sfrSort, ad1.sfrProizvod, ad1.naziv ORDER BY ad1.sfrSort";
                        } else {
                            upit += " GROUP BY %izborG% ad1.sfrSort, ad1.sfrProizvod, ad1.naziv ORDER BY %izborG% ad1.sfrSort";
                        }
                    }

                    // Each amount is multiplied by jedinica/srednji of the day's rate; e.g. an
                    // amount of 1172 with jedinica 1 and srednji 117.2 becomes 10.00 after
                    // rounding.
                    upit = upit.replace("%valuta%", valuta.equals("")?" ":"*kurs.jedinica/kurs.srednji");
                    // Rates are matched on the document's datPrometa, so a line whose date has no
                    // Kurs row for the chosen currency drops out of the converted report.
                    upit = upit.replace("%valutaF%", valuta.equals("")?" ":" INNER JOIN Kurs kurs ON kurs.datum = d1.datPrometa");
                    // Ends with "and" so it joins the fixed conditions after it; blank when no
                    // currency is chosen.
                    upit = upit.replace("%valutaW%", valuta.equals("")?" ":" kurs.oznValuta='"+valuta+"' and");
                    upit = upit.replace("%valutaG%", valuta.equals("")?" ":", kurs.srednji,kurs.jedinica");
                    // At model level the model code and name become the first columns and the
                    // first GROUP BY and ORDER BY keys, so rows come out grouped by model and then
                    // by sfrSort.
                    upit = upit.replace("%izbor%", PzDialogPregledPRNC.this.panelRBs1.getSelectedValue().equals(NA_NIVOU_MODELA)?"m.oznModel, m.naziv, ":" ");
                    // The INNER JOIN to Artikal keeps only lines whose article exists, and the
                    // LEFT JOIN to Model keeps articles without a model, leaving m.oznModel and
                    // m.naziv null for them.
                    upit = upit.replace("%izborFL%", PzDialogPregledPRNC.this.panelRBs1.getSelectedValue().equals(NA_NIVOU_MODELA)?"INNER JOIN Artikal a ON a.sfrProizvod = ad1.sfrProizvod LEFT JOIN Model m ON a.oznModel = m.oznModel ":" ");
                    upit = upit.replace("%izborG%", PzDialogPregledPRNC.this.panelRBs1.getSelectedValue().equals(NA_NIVOU_MODELA)?" m.oznModel, m.naziv, ":" ");
                    // The four document type codes come from TipDokumentConfig and fill the IN
                    // list; the %tipF% token ends in % so it does not match inside %tipFI%,
                    // %tipFS% or %tipFR%.
                    upit = upit.replace("%tipF%", TipDokumentConfig.get().FAKTURA);
                    upit = upit.replace("%tipFI%", TipDokumentConfig.get().FISKALNI_IZVESTAJ);
                    upit = upit.replace("%tipFR%", TipDokumentConfig.get().FISKALNI_RACUN);
                    upit = upit.replace("%tipFS%", TipDokumentConfig.get().FAKTURA_SERVISA);

                    q = em.createNativeQuery(upit);

                    // With this EclipseLink hint the query returns a ScrollableCursor instead of a
                    // list, so rows are read from the database as the report walks them.
                    q.setHint("eclipselink.cursor.scrollable", "True");

                    // Under the hint above the single result is the cursor itself, not a row.
                    PzDialogPregledPRNC.this.cursor = (ScrollableCursor) q.getSingleResult();

                    System.out.println("Kursor je nasao faktura"+PzDialogPregledPRNC.this.cursor.size());

                    em.getTransaction().commit();

                    return null;
                }

                @Override
                protected void done() {
                    try {
                        get(); // dobijanje rezultata da bi se proverilo da li je doslo do greske
                        
                        // size counts the rows behind the cursor; zero means no document matched
                        // the filters, so no report is built.
                        if (PzDialogPregledPRNC.this.cursor.size() == 0) {
                            JOptionPane.showMessageDialog(PzDialogPregledPRNC.this.getParent(), "Nema podataka za prikazivanje", "Informacija", JOptionPane.INFORMATION_MESSAGE);
                            PzWorkerDialog.hideStatus();
                        }else {
                            PzDialogPregledPRNC.this.showReports();
                        }
                    } catch (Exception e) {
                        // Errors thrown in doInBackground reach here through get, so SQL and
                        // connection failures are shown by the same handler as the one used in
                        // initGUI.
                        PzMysqlExceptionHandler.handle(PzDialogPregledPRNC.this, e);
                        PzWorkerDialog.hideStatus();
                    } finally {
                        // A transaction is still active only if doInBackground failed before its
                        // commit, so it is rolled back before the manager is closed.
                        if (em.getTransaction().isActive()) em.getTransaction().rollback();
                        em.close();
                    }
                }
            };
            worker.execute();

        }
    }

    /**
     * Reads the four UI choices again rather than values saved by the worker, so it expects them
     * unchanged since Potvrdi was pressed.
     */
    private void showReports() throws Exception{
            List<Object> data = new Vector<Object>();
            // The data list carries the firm and then the work unit ahead of the cursor rows given
            // to PzDataSourceExtended.
            data.add(PzFirma.getFirma()); data.add(rj);
            PzDataSourceExtended ds = new PzDataSourceExtended(data, cursor);
            ds.setAdapter(new PzResultSetDataSourceAdapter());

            // Both dates are formatted by PzDateUtility here, unlike in the query, where they are
            // put in as their toString text.
            String subtitle = "realizacija za period od "+PzDateUtility.formatDate(dfPocetni.getVal())+" do "+PzDateUtility.formatDate(dfKrajnji.getVal());
            
            String fname = "";

            // The two radio groups give four combinations, each mapped to its own compiled report
            // whose fields must match the columns of the SQL form chosen for that combination.
            if(PzDialogPregledPRNC.this.panelRBs2.getSelectedValue().equals(DETALJAN_PREGLED)){
                if(PzDialogPregledPRNC.this.panelRBs1.getSelectedValue().equals(NA_NIVOU_ARTIKLA))
                    fname = "rs/evvinor/analitike/resource/reports/compiled/pregled.prnc.artikal.deteljno.jasper";
                else
                    fname = "rs/evvinor/analitike/resource/reports/compiled/pregled.prnc.model.deteljno.jasper";
            }else {
                if (PzDialogPregledPRNC.this.panelRBs1.getSelectedValue().equals(NA_NIVOU_ARTIKLA)) {
                    fname = "rs/evvinor/analitike/resource/reports/compiled/pregled.prnc.artikal.zbirno.jasper";
                }else{
                    fname = "rs/evvinor/analitike/resource/reports/compiled/pregled.prnc.model.zbirno.jasper";
                }
            }

            // Uses the shown text of the chosen currency, or Dinar when the blank choice is
            // selected.
            String valuta = "Vrednosti su izražene u valuti: " + (cbValuta.getSelectedChoice().getValue().equals("")?"Dinar":cbValuta.getSelectedChoice().getText());

            Map<String, Object> params = new HashMap<String, Object>();
            Date today = PzDateUtility.getCurrentDate();
            // These keys are the parameter names the compiled reports read; the values are the
            // same for all four reports.
            params.put("title", "O B R A Č U N");
            params.put("datum", today);
            params.put("subtitle", subtitle);
            params.put("reklama", "");
            params.put("valuta", valuta);
            params.put("sort", "sređeno po MODELU PROIZVODA");
            
            PzReportManager.createAndShowReport(this, ds, getClass().getClassLoader().getResource(fname), params, "O B R A Č U N");
    }

    @Override
    public void dispose() {
        // Closes the cursor left open for the report and clears the field, so a later dispose or
        // run does not close it again.
        if (cursor != null) {
            cursor.close();
            cursor = null;
        }
        super.dispose();
    }

    @Override
    public boolean shouldBeShown() {
        mainPanel.setPaintGradient(true);
        // Asks the user for a work unit through PzDialogRJ with the filter character 'V'; a null
        // result means the choice was not made.
        rj = PzDialogRJ.getRJ(this, new Character[]{'V'});
        
        // Returning false keeps the dialog from appearing, so actionPerformed never runs with a
        // null rj.
        if (rj == null){
            return false;

        }
        return true;
    }

}

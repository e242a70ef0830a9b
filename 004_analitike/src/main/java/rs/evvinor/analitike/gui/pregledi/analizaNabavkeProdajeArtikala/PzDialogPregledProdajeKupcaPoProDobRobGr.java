/*
 * Dialog for a sales report on one customer: the user picks the customer, a date range, a grouping
 * (by producer, by supplier or by product group), detailed or summary mode, and an optional
 * foreign currency. The constructor builds the widgets and then fills the currency list. The
 * confirm button starts a SwingWorker that builds native SQL from a template, runs it into an
 * EclipseLink scrollable cursor, and on the event thread either reports that there are no rows or
 * passes the cursor to a Jasper report. The chosen customer (entKomitent) and the open cursor are
 * shared by the worker, showReports and dispose. setEntity must supply a customer before confirm
 * is pressed.
 */
package rs.evvinor.analitike.gui.pregledi.analizaNabavkeProdajeArtikala;

import java.awt.BorderLayout;
import java.awt.Component;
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
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingWorker;

import org.eclipse.persistence.queries.ScrollableCursor;
import org.jdesktop.application.Application;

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
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;
import rs.evvinor.swing.fields.PzDateField;
import rs.evvinor.swing.fields.PzFieldIndikator;
import rs.evvinor.swing.fields.PzTextField;
import rs.evvinor.util.PzDateUtility;

/**
 * Keeps the selection widgets, the selected customer and the cursor from the last run alive
 * between the background query, the report display and dispose.
 */
public class PzDialogPregledProdajeKupcaPoProDobRobGr extends PzDialog {

    /**
     * These five strings serve as the radio button labels and as the values that actionPerformed
     * and showReports compare against, so editing a label's text also changes which branch
     * matches. The three PO_ strings also reach the report as the "pretraga" parameter.
     */
    public static final String PO_PROIZVODJACIMA = "Po proizvođačima";
    public static final String PO_DOBAVLJACIMA = "Po dobavljačima";
    public static final String PO_ROBNOJ_GRUPI = "Po robnoj grupi";
    public static final String DETALJAN_PREGLED = "Detaljan pregled";
    public static final String ZBIRNI_PREGLED = "Zbirni pregled";
    
    private PzPanel pnlGlavni;
    private JPanel pnlButton;
    private JLabel lblKupac;
    private PzComboBox cbValuta;
    private PzPanel pnlValuta;
    private PzRadioGroup<String> panelRbs2;
    private PzRadioGroup<String> panelRbs1;
    private PzDateField dfKrajnjiDatum;
    private JLabel lblKrajnjiDatum;
    private PzDateField dfPocetniDatum;
    private JLabel lblPocetniDatum;
    private PzPanel panelDatum;
    private PzTextField tfNazivKupca;
    private PzFieldIndikator indSifraKupca;
    private PzTextField tfSifra;
    private PzPanel pnlInfo;
    private PzButton btnPotvrdi;

    /**
     * Set only through setEntity. Confirm reads it for query parameter ?1 and showReports reads it
     * for the title, so it must be non-null before the button is pressed.
     */
    private Komitent entKomitent;

    /**
     * Holds the rows of the last run. It stays open after the worker finishes so that the report
     * data source built in showReports can read from it. It is closed before the next query
     * replaces it and in dispose.
     */
    private ScrollableCursor cursor = null;

    /**
     * Order matters here: initGUI creates cbValuta and postInit fills it, so swapping the two
     * calls would add items to a null combo.
     */
    public PzDialogPregledProdajeKupcaPoProDobRobGr(JFrame frame) {
        super(frame);
        initGUI();
        postInit();
    }

    /**
     * Loads every Valuta row with JPQL. A blank choice goes in first, and its value "" means no
     * conversion anywhere downstream. Every other choice shows the currency name and carries
     * oznValuta as its value, which becomes query parameter ?4.
     */
    private void postInit() {
        Query q = PzEntityManager.getEm().createQuery("Select v from Valuta v");
        Iterator<Valuta> i = q.getResultList().iterator();
        cbValuta.addItem(new PzChoice("", ""));
        while (i.hasNext()) {
            Valuta v = i.next();
            cbValuta.addItem(new PzChoice(v.getNaziv(), v.getOznValuta()));
        }
    }

    private void initGUI() {
        try {
            BorderLayout thisLayout = new BorderLayout();
            getContentPane().setLayout(thisLayout);
            setTitle("Pregled prodaje kupcu po proizvođačima/dobavljačima/robnim grupama");
            {
                pnlGlavni = new PzPanel();
                pnlGlavni.setPaintGradient(true);
                GridBagLayout pnlGlavniLayout = new GridBagLayout();
                getContentPane().add(pnlGlavni, BorderLayout.CENTER);
                // The fourth row has the only non-zero weight, so it takes any extra height, and
                // that row holds the button panel. The first three rows are filled by the info
                // panel.
                pnlGlavniLayout.rowWeights = new double[]{0.0, 0.0, 0.0, 0.1};
                pnlGlavniLayout.rowHeights = new int[]{70, 70, 11, 7};
                pnlGlavniLayout.columnWeights = new double[]{0.1, 0.1, 0.1, 0.1};
                pnlGlavniLayout.columnWidths = new int[]{7, 7, 7, 7};
                pnlGlavni.setLayout(pnlGlavniLayout);
                pnlGlavni.setPreferredSize(new Dimension(492, 234));
                {
                    pnlInfo = new PzPanel();
                    GridBagLayout pnlInfoLayout = new GridBagLayout();
                    // The info panel spans all four columns and the first three rows of the main
                    // grid, above the button row.
                    pnlGlavni.add(pnlInfo, new GridBagConstraints(0, 0, 4, 3, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                    pnlInfoLayout.rowWeights = new double[]{0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.1};
                    pnlInfoLayout.rowHeights = new int[]{13, 25, 10, 28, 34, 20, 20};
                    pnlInfoLayout.columnWeights = new double[]{0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.1};
                    // Eight column widths give the fixed pixel grid that the label, code field,
                    // name field and the three option panels below are placed on.
                    pnlInfoLayout.columnWidths = new int[]{10, 80, 110, 68, 59, 113, 148, 7};
                    pnlInfo.setLayout(pnlInfoLayout);
                    {
                        lblKupac = new JLabel();
                        pnlInfo.add(lblKupac, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                        lblKupac.setText("Šifra kupca");
                    }
                    {
                        tfSifra = new PzTextField();
                        pnlInfo.add(tfSifra, new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 5), 0, 0));
                        tfSifra.setFKField(Komitent.class, PzDialogKomintenti.class, true, null);
                    }
                    {
                        indSifraKupca = new PzFieldIndikator();
                        pnlInfo.add(indSifraKupca, new GridBagConstraints(3, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.VERTICAL, new Insets(0, 0, 0, 0), 0, 0));
                    }
                    {
                        tfNazivKupca = new PzTextField();
                        // The name field starts in the same cell column as the state indicator.
                        // Its 20-pixel left inset keeps it off the left part of that column, where
                        // the indicator is anchored WEST.
                        pnlInfo.add(tfNazivKupca, new GridBagConstraints(3, 1, 4, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 20, 0, 0), 0, 0));
                        // The name field is for display only: it is neither focusable nor editable
                        // and receives its text from setEntity.
                        tfNazivKupca.setFocusable(false);
                        tfNazivKupca.setEditable(false);
                    }
                    {
                        panelDatum = new PzPanel();
                        GridBagLayout panelDatumLayout = new GridBagLayout();
                        // The date panel sits in columns 1–2, rows 3–5, under the customer code,
                        // with the titled border grouping both date fields.
                        pnlInfo.add(panelDatum, new GridBagConstraints(1, 3, 2, 3, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                        panelDatumLayout.rowWeights = new double[]{0.0, 0.0, 0.0, 0.0};
                        panelDatumLayout.rowHeights = new int[]{1, 25, 25, 1};
                        panelDatumLayout.columnWeights = new double[]{0.0, 0.0, 0.1, 0.1};
                        panelDatumLayout.columnWidths = new int[]{41, 35, 7, 7};
                        panelDatum.setLayout(panelDatumLayout);
                        panelDatum.setBorder(BorderFactory.createTitledBorder("Period pregleda"));
                        {
                            lblPocetniDatum = new JLabel();
                            panelDatum.add(lblPocetniDatum, new GridBagConstraints(0, 1, 2, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                            lblPocetniDatum.setText("Početni datum");
                        }
                        {
                            dfPocetniDatum = new PzDateField();
                            panelDatum.add(dfPocetniDatum, new GridBagConstraints(2, 1, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 2, 0), 0, 0));
                        }
                        {
                            lblKrajnjiDatum = new JLabel();
                            panelDatum.add(lblKrajnjiDatum, new GridBagConstraints(0, 2, 2, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                            lblKrajnjiDatum.setText("Krajnji datum");
                        }
                        {
                            dfKrajnjiDatum = new PzDateField();
                            panelDatum.add(dfKrajnjiDatum, new GridBagConstraints(2, 2, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 2, 0), 0, 0));
                        }
                    }
                    {
                        // The vertical BoxLayout stacks the three grouping options. The default
                        // selection guarantees that getSelectedValue matches one of the three
                        // branches on the first confirm.
                        panelRbs1 = new PzRadioGroup(new String[]{PzDialogPregledProdajeKupcaPoProDobRobGr.PO_PROIZVODJACIMA, PzDialogPregledProdajeKupcaPoProDobRobGr.PO_DOBAVLJACIMA, PzDialogPregledProdajeKupcaPoProDobRobGr.PO_ROBNOJ_GRUPI});
                        BoxLayout panelRBs1Layout = new BoxLayout(panelRbs1, javax.swing.BoxLayout.Y_AXIS);
                        panelRbs1.setLayout(panelRBs1Layout);
                        pnlInfo.add(panelRbs1, new GridBagConstraints(3, 3, 2, 3, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                        panelRbs1.setBorder(BorderFactory.createTitledBorder("Izbor"));
                        panelRbs1.setSelectedValue(PzDialogPregledProdajeKupcaPoProDobRobGr.PO_PROIZVODJACIMA);
                        panelRbs1.setOpaque(false);
                    }
                    {
                        // Detailed mode is preselected, so the query and report choice always find
                        // one of the two known values.
                        panelRbs2 = new PzRadioGroup(new String[]{PzDialogPregledProdajeKupcaPoProDobRobGr.DETALJAN_PREGLED, PzDialogPregledProdajeKupcaPoProDobRobGr.ZBIRNI_PREGLED});
                        BoxLayout panelRBs2Layout = new BoxLayout(panelRbs2, javax.swing.BoxLayout.Y_AXIS);
                        panelRbs2.setLayout(panelRBs2Layout);
                        pnlInfo.add(panelRbs2, new GridBagConstraints(5, 3, 1, 3, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                        panelRbs2.setBorder(BorderFactory.createTitledBorder("Pregled"));
                        panelRbs2.setSelectedValue(PzDialogPregledProdajeKupcaPoProDobRobGr.DETALJAN_PREGLED);
                        panelRbs2.setOpaque(false);
                    }
                    {
                        pnlValuta = new PzPanel();
                        GridBagLayout pnlValutaLayout = new GridBagLayout();
                        // The currency panel occupies column 6 of the same rows as the two radio
                        // groups. Its weighted top and bottom rows centre the combo vertically.
                        pnlInfo.add(pnlValuta, new GridBagConstraints(6, 3, 1, 3, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                        pnlValutaLayout.rowWeights = new double[]{0.1, 0.0, 0.1};
                        pnlValutaLayout.rowHeights = new int[]{7, 25, 7};
                        pnlValutaLayout.columnWeights = new double[]{0.0, 0.0, 0.0};
                        pnlValutaLayout.columnWidths = new int[]{18, 98, 14};
                        pnlValuta.setLayout(pnlValutaLayout);
                        pnlValuta.setBorder(BorderFactory.createTitledBorder("Izbor strane valute"));
                        {
                            cbValuta = new PzComboBox();
                            pnlValuta.add(cbValuta, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                        }
                    }
                }
                {
                    pnlButton = new PzPanel();
                    pnlGlavni.add(pnlButton, new GridBagConstraints(0, 3, 4, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                    {
                        btnPotvrdi = new PzButton();
                        pnlButton.add(btnPotvrdi, new GridBagConstraints(1, 7, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 25, 0, 25), 0, 0));
                        btnPotvrdi.setBounds(195, 12, 133, 30);
                        btnPotvrdi.setText("Potvrdi");
                        btnPotvrdi.setFont(new Font("Tahoma", Font.BOLD, 12));
                        btnPotvrdi.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/analitike/resource/img/check.png")));
                        btnPotvrdi.setPreferredSize(new Dimension(115, 33));
                        // actionPerformed matches on this command string, so it has to stay in
                        // step with the check there.
                        btnPotvrdi.setActionCommand("potvrdi");
                        btnPotvrdi.addActionListener(this);
                    }
                }
            }

            // This is linked only after both the code field and the indicator exist, so the field
            // can report its state to the indicator.
            tfSifra.setStateIndikator(indSifraKupca);

            // pack computes the preferred sizes, and setSize then fixes the window at 630×267,
            // overriding the packed size. Non-resizable keeps the fixed pixel layouts from
            // stretching.
            pack();
            this.setSize(630, 267);
            this.setResizable(false);
            // Resource injection runs last so that values from the class's resource map apply to
            // components that already exist.
            Application.getInstance().getContext().getResourceMap(getClass()).injectComponents(getContentPane());
        } catch (Exception e) {
            // Any exception during construction goes to the shared handler, and the dialog stays
            // in whatever state construction reached.
            PzMysqlExceptionHandler.handle(this, e);
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Only btnPotvrdi registers this class as a listener in the shown code, so the cast to
        // PzButton holds for its events.
        PzButton button = (PzButton) e.getSource();
        String actionCommand = button.getActionCommand();
        if (actionCommand.equals("potvrdi")) {
            // The same EntityManager serves doInBackground for the query and done for rollback and
            // close, so it is captured as final for the anonymous worker.
            final EntityManager em = PzEntityManager.getEm();
            // The wait status appears on the event thread before the worker starts. done hides it
            // on the empty-result and error paths.
            PzWorkerDialog.showStatus("Molim, sačekajte...", this);
            SwingWorker<Object, Object> worker = new SwingWorker<Object, Object>() {
                @Override
                protected Object doInBackground() throws Exception {
                    // The query runs inside a transaction opened here. commit follows once the
                    // cursor exists. An exception before that point leaves the transaction active,
                    // and done rolls it back.
                    em.getTransaction().begin();

                    // The previous run's cursor is closed before a new one replaces the field, so
                    // repeated confirms do not leave older cursors open.
                    if (cursor != null) {
                        cursor.close();
                    }
                    String upit = "";
                    Query q = null;

                    // Holds "" for the blank first choice, which turns every currency token below
                    // into a blank. Otherwise it holds the oznValuta of the chosen currency.
                    String valuta = cbValuta.getSelectedChoice().getValue().toString();
                    if (panelRbs2.getSelectedValue().equals(rs.evvinor.analitike.gui.pregledi.analizaNabavkeProdajeArtikala.PzDialogPregledProdajeKupcaPoProDobRobGr.DETALJAN_PREGLED)) {

                        String izbor = "";
                        String fromIzbor = "";

                        // izbor gives the grouping columns, which are selected last in the
                        // detailed query. That is why izbor has no trailing comma before FROM.
                        // fromIzbor brings in Artikal and, for producers or suppliers, left-joins
                        // Komitent on the matching article column.
                        if (panelRbs1.getSelectedValue().equals(rs.evvinor.analitike.gui.pregledi.analizaNabavkeProdajeArtikala.PzDialogPregledProdajeKupcaPoProDobRobGr.PO_PROIZVODJACIMA)) {
                            izbor = "k.sfrKomitent,k.naziv ";
                            fromIzbor = " (Artikal a LEFT JOIN Komitent k ON a.proizvodjac = k.sfrKomitent), ";
                        } else if (panelRbs1.getSelectedValue().equals(rs.evvinor.analitike.gui.pregledi.analizaNabavkeProdajeArtikala.PzDialogPregledProdajeKupcaPoProDobRobGr.PO_DOBAVLJACIMA)) {
                            izbor = "k.sfrKomitent ,k.naziv  ";
                            fromIzbor = " (Artikal a LEFT JOIN Komitent k ON a.dobavljac = k.sfrKomitent), ";
                        } else if (panelRbs1.getSelectedValue().equals(rs.evvinor.analitike.gui.pregledi.analizaNabavkeProdajeArtikala.PzDialogPregledProdajeKupcaPoProDobRobGr.PO_ROBNOJ_GRUPI)) {
                            izbor = "rg.oznRobGr, rg.naziv ";
                            // For product groups no Komitent join is needed, because rg is already
                            // in the FROM list and is tied to the article through oznRobGr.
                            fromIzbor = "Artikal a,  ";
                        }


                        // Detailed query template. Tokens in percent signs are replaced further
                        // down. ad2 sums the lines of the documents whose original is d1 per
                        // product and price, so several such documents meet each line once.
                        // Because this is a left join, ad2 columns are null when no such
                        // document exists.
                        upit = new StringBuilder("SELECT ad1.sfrProizvod, ad1.naziv, sum(ad1.kolicina), sum(ad2.kolicina),")
                                .append("ad1.prodCena%valuta%, ad1.procRabata, d1.datum, d1.oznDokumenta, d1.oznRj, ")
                                .append(izbor)
                                .append("FROM RobnaGrupa rg, Radnajedinica rj, ")
                                .append(fromIzbor)
                                .append("(Dokument d1 INNER JOIN ArtikalDokument ad1 ON d1.idDok = ad1.idDok %valutaF%) LEFT JOIN ")
                                .append("(SELECT d2.original, ad2.sfrProizvod, ad2.prodCena, sum(ad2.kolicina) AS kolicina FROM Dokument d2 INNER JOIN ArtikalDokument ad2 ON d2.idDok = ad2.idDok GROUP BY d2.original, ad2.sfrProizvod, ad2.prodCena) ad2 ON ")
                                .append("d1.idDok = ad2.original AND ad1.sfrProizvod = ad2.sfrProizvod AND ad1.prodCena = ad2.prodCena ")
                                .append("WHERE %valutaW% d1.sfrKomitent=?1 AND rj.oznRj = d1.oznRj and rj.oznOgranak = d1.oznOgranak and ")
                                .append("rj.oznRj IN (%listaRj%) and d1.tip IN ('%tipF%', '%tipFI%', '%tipFS%', '%tipFR%') AND d1.storno = 0 and d1.arhiviran = 1 AND ")
                                .append("a.sfrProizvod = ad1.sfrProizvod AND a.oznRobGr = rg.oznRobGr AND d1.datum >= ?2 AND d1.datum <= ?3 ")
                                .toString();

                        // The producer and supplier branches group and order identically. Rows
                        // come out ordered by the grouping key and then ad1.sfrSort, so each
                        // producer's, supplier's or group's lines are contiguous. %valutaG% adds
                        // the rate columns to the grouping when a currency is chosen, because they
                        // appear in the selected expressions.
                        if (panelRbs1.getSelectedValue().equals(rs.evvinor.analitike.gui.pregledi.analizaNabavkeProdajeArtikala.PzDialogPregledProdajeKupcaPoProDobRobGr.PO_PROIZVODJACIMA)) {
                            upit += " GROUP BY ad1.sfrProizvod, ad1.sfrSort, ad1.naziv, ad1.kolicina, ad1.prodCena, ad1.procRabata, d1.datum, d1.oznDokumenta, d1.oznRj, k.sfrKomitent, k.naziv %valutaG%"
                                    + " ORDER BY k.sfrKomitent, ad1.sfrSort";
                        } else if (panelRbs1.getSelectedValue().equals(rs.evvinor.analitike.gui.pregledi.analizaNabavkeProdajeArtikala.PzDialogPregledProdajeKupcaPoProDobRobGr.PO_DOBAVLJACIMA)) {
                            upit += " GROUP BY ad1.sfrProizvod, ad1.sfrSort, ad1.naziv, ad1.kolicina, ad1.prodCena, ad1.procRabata, d1.datum, d1.oznDokumenta, d1.oznRj, k.sfrKomitent, k.naziv %valutaG%"
                                    + " ORDER BY k.sfrKomitent, ad1.sfrSort";
                        } else if (panelRbs1.getSelectedValue().equals(rs.evvinor.analitike.gui.pregledi.analizaNabavkeProdajeArtikala.PzDialogPregledProdajeKupcaPoProDobRobGr.PO_ROBNOJ_GRUPI)) {
                            // The product group branch reuses izbor as the tail of the GROUP BY
                            // list. Its trailing space sits before the %valutaG% token.
                            upit += " GROUP BY ad1.sfrProizvod, ad1.sfrSort, ad1.naziv, ad1.kolicina, ad1.prodCena, ad1.procRabata, d1.datum, d1.oznDokumenta, d1.oznRj, ".concat(izbor).concat(" %valutaG%")
                                    + " ORDER BY rg.oznRobGr, ad1.sfrSort";
                        }

                        // An empty list of available work units would leave IN () empty, so the
                        // run stops here with a PzInfoException. done then passes that exception
                        // to the exception handler.
                        if (PzDialogRJ.getAvaliableRjString().equals("")) {
                            throw new PzInfoException("Informacija! Došlo je do greške prilikom dobavljanja liste dostupnih radnih jedinica! Pokušajte ponovo!");
                        }
                        // Each token is replaced by plain string substitution into the SQL text.
                        // %tipF% never matches inside %tipFI%, %tipFS% or %tipFR%, because the
                        // character after tipF differs from the closing percent sign. This makes
                        // the replacement order irrelevant.
                        upit = upit.replace("%listaRj%", PzDialogRJ.getAvaliableRjString());
                        upit = upit.replace("%tipF%", TipDokumentConfig.get().FAKTURA);
                        upit = upit.replace("%tipFI%", TipDokumentConfig.get().FISKALNI_IZVESTAJ);
                        upit = upit.replace("%tipFR%", TipDokumentConfig.get().FISKALNI_RACUN);
                        upit = upit.replace("%tipFS%", TipDokumentConfig.get().FAKTURA_SERVISA);

                    } else if (panelRbs2.getSelectedValue().equals(rs.evvinor.analitike.gui.pregledi.analizaNabavkeProdajeArtikala.PzDialogPregledProdajeKupcaPoProDobRobGr.ZBIRNI_PREGLED)) {

                        String izbor = "";
                        String fromIzbor = "";

                        if (panelRbs1.getSelectedValue().equals(rs.evvinor.analitike.gui.pregledi.analizaNabavkeProdajeArtikala.PzDialogPregledProdajeKupcaPoProDobRobGr.PO_PROIZVODJACIMA)) {
                            // In summary mode the grouping columns come first and the aggregates
                            // follow them, so izbor ends with a comma here, unlike the detailed
                            // branch.
                            izbor = "k.sfrKomitent, k.naziv, ";
                            fromIzbor = " (Artikal a LEFT JOIN Komitent k ON a.proizvodjac = k.sfrKomitent), ";
                        } else if (panelRbs1.getSelectedValue().equals(rs.evvinor.analitike.gui.pregledi.analizaNabavkeProdajeArtikala.PzDialogPregledProdajeKupcaPoProDobRobGr.PO_DOBAVLJACIMA)) {
                            izbor = "k.sfrKomitent, k.naziv, ";
                            fromIzbor = " (Artikal a LEFT JOIN Komitent k ON a.dobavljac = k.sfrKomitent), ";
                        } else if (panelRbs1.getSelectedValue().equals(rs.evvinor.analitike.gui.pregledi.analizaNabavkeProdajeArtikala.PzDialogPregledProdajeKupcaPoProDobRobGr.PO_ROBNOJ_GRUPI)) {
                            izbor = "rg.oznRobGr, rg.naziv, ";
                            fromIzbor = "Artikal a, ";
                        }

                        // Summary columns: rebate on the original documents, rebate on the
                        // documents referencing them, value of the originals, and value of the
                        // referencing documents. Rebate counts only for tipF and tipFR; other
                        // types add 0. Example: price 200, rebate 10, quantity 3 gives
                        // 200*10/100*3 = 60. With a currency and kurs.srednji 120, kurs.jedinica
                        // 1, this becomes 60*1/120 = 0.5.
                        upit = new StringBuilder("SELECT ").append(izbor)
                                .append("sum(CASE WHEN (d1.tip = '%tipF%'  or d1.tip = '%tipFR%') THEN ((ad1.prodCena*ad1.procRabata/100)*ad1.kolicina)%valuta% ELSE 0 END), ")
                                .append("sum(coalesce(ad2.rabat, 0)%valuta%), ")
                                .append("sum((ad1.kolicina*ad1.prodCena)%valuta%), ")
                                .append("sum((ad2.iznos)%valuta%) ")
                                .append("FROM RobnaGrupa rg, Radnajedinica rj, ")
                                .append(fromIzbor)
                                .append("(Dokument d1 INNER JOIN ArtikalDokument ad1 ON d1.idDok = ad1.idDok %valutaF%) LEFT JOIN ")
                                .append("(SELECT d2.original, ad2.sfrProizvod, ad2.prodCena, sum(ad2.kolicina*ad2.prodCena) AS iznos, ")
                                .append("sum(CASE WHEN (d2.tip = '%tipF%'  or d2.tip = '%tipFR%') THEN (ad2.prodCena*ad2.procRabata/100)*ad2.kolicina ELSE 0 END) AS rabat ")
                                .append("FROM Dokument d2 INNER JOIN ArtikalDokument ad2 ON d2.idDok = ad2.idDok GROUP BY d2.original, ad2.sfrProizvod, ad2.prodCena) ad2 ON ")
                                .append("d1.idDok = ad2.original AND ad1.sfrProizvod = ad2.sfrProizvod AND ad1.prodCena = ad2.prodCena ")
                                .append("WHERE %valutaW% a.sfrProizvod = ad1.sfrProizvod AND a.oznRobGr = rg.oznRobGr AND ")
                                .append("rj.oznRj = d1.oznRj and rj.oznOgranak = d1.oznOgranak and rj.oznRj IN (%listaRj%) and ")
                                .append("d1.tip IN ('%tipF%', '%tipFI%', '%tipFS%', '%tipFR%') AND ")
                                .append("d1.datum>=?2 AND d1.datum<=?3 AND d1.storno = 0 and d1.arhiviran = 1 AND d1.sfrKomitent=?1 ")
                                .toString();


                        // Summary mode groups only by the producer, supplier or product group key.
                        // This gives one row per key carrying the four sums, and the template has
                        // no %valutaG% token.
                        if (panelRbs1.getSelectedValue().equals(rs.evvinor.analitike.gui.pregledi.analizaNabavkeProdajeArtikala.PzDialogPregledProdajeKupcaPoProDobRobGr.PO_PROIZVODJACIMA)) {
                            upit += " GROUP BY k.sfrKomitent, k.naziv ORDER BY k.sfrKomitent";
                        } else if (panelRbs1.getSelectedValue().equals(rs.evvinor.analitike.gui.pregledi.analizaNabavkeProdajeArtikala.PzDialogPregledProdajeKupcaPoProDobRobGr.PO_DOBAVLJACIMA)) {
                            upit += " GROUP BY k.sfrKomitent, k.naziv ORDER BY k.sfrKomitent";
                        } else if (panelRbs1.getSelectedValue().equals(rs.evvinor.analitike.gui.pregledi.analizaNabavkeProdajeArtikala.PzDialogPregledProdajeKupcaPoProDobRobGr.PO_ROBNOJ_GRUPI)) {
                            upit += " GROUP BY rg.oznRobGr, rg.naziv ORDER BY rg.oznRobGr";
                        }

                        // The same guard as in detailed mode applies: an empty work-unit list ends
                        // the run with a PzInfoException before the IN list is filled.
                        if (PzDialogRJ.getAvaliableRjString().equals("")) {
                            throw new PzInfoException("Informacija! Došlo je do greške prilikom dobavljanja liste dostupnih radnih jedinica! Pokušajte ponovo!");
                        }
                        upit = upit.replace("%listaRj%", PzDialogRJ.getAvaliableRjString());
                        upit = upit.replace("%tipF%", TipDokumentConfig.get().FAKTURA);
                        upit = upit.replace("%tipFI%", TipDokumentConfig.get().FISKALNI_IZVESTAJ);
                        upit = upit.replace("%tipFR%", TipDokumentConfig.get().FISKALNI_RACUN);
                        upit = upit.replace("%tipFS%", TipDokumentConfig.get().FAKTURA_SERVISA);
                    }

                    // Only the detailed template contains %valutaG%, so this replacement happens
                    // only in that mode. The summary sums need no rate columns in a GROUP BY.
                    if (panelRbs2.getSelectedValue().equals(rs.evvinor.analitike.gui.pregledi.analizaNabavkeProdajeArtikala.PzDialogPregledProdajeKupcaPoProDobRobGr.DETALJAN_PREGLED)) {
                        upit = upit.replace("%valutaG%", valuta.equals("") ? " " : ", kurs.srednji, kurs.jedinica");
                    }
                    // With a currency, each amount is multiplied by kurs.jedinica and divided by
                    // kurs.srednji. Without one, the token becomes a blank and the amount stays
                    // unchanged.
                    upit = upit.replace("%valuta%", valuta.equals("") ? " " : "*kurs.jedinica/kurs.srednji");
                    // With a currency chosen, each document joins the Kurs row dated on its
                    // datPrometa. Because this is an inner join, documents without such a rate row
                    // drop out of the result. %valutaW% ends with "and" so that it chains onto the
                    // next WHERE condition, and ?4 restricts the rate rows to the chosen currency.
                    upit = upit.replace("%valutaF%", valuta.equals("") ? " " : " INNER JOIN Kurs kurs ON kurs.datum = d1.datPrometa");
                    upit = upit.replace("%valutaW%", valuta.equals("") ? " " : " kurs.oznValuta=?4 and");

                    // The query is native SQL, so the table and column names are used exactly as
                    // written in the template rather than as entity names.
                    q = em.createNativeQuery(upit);
                    // Positional parameters follow the ?1 to ?4 markers in the template. ?4 is
                    // bound only when a currency is chosen, because only then does %valutaW%
                    // insert it.
                    q.setParameter(1, entKomitent.getSfrKomitent());
                    q.setParameter(2, dfPocetniDatum.getVal().toString());
                    q.setParameter(3, dfKrajnjiDatum.getVal().toString());
                    if (!valuta.equals("")) {
                        q.setParameter(4, valuta);
                    }
                    // This EclipseLink hint makes getSingleResult return a ScrollableCursor over
                    // all result rows, not a single row.
                    q.setHint("eclipselink.cursor.scrollable", "True");
                    cursor = (ScrollableCursor) q.getSingleResult();
                    // size gives the number of rows the cursor covers, and done uses the same
                    // count to decide whether any report is shown.
                    System.out.println("Kursor je nasao faktura" + cursor.size());
                    em.getTransaction().commit();
                    return null;
                }

                @Override
                protected void done() {
                    // get rethrows any exception from doInBackground, wrapped in an
                    // ExecutionException, which sends query and guard failures into the catch
                    // block below.
                    try {
                        get();
                        // Zero rows hides the status and shows an information message instead of
                        // an empty report. Otherwise showReports builds the report from the
                        // cursor.
                        if (cursor.size() == 0) {
                            PzWorkerDialog.hideStatus();
                            JOptionPane.showMessageDialog(getParent(), "Nema podataka za prikazivanje", "Informacija", JOptionPane.INFORMATION_MESSAGE);
                        } else {
                            showReports();
                        }
                    } catch (Exception e) {
                        PzMysqlExceptionHandler.handle(PzDialogPregledProdajeKupcaPoProDobRobGr.this, e);
                        PzWorkerDialog.hideStatus();
                    } finally {
                        // The finally block runs on every path, including a successful report. It
                        // rolls back a transaction left open by a failed run and then closes the
                        // EntityManager.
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
     * Wraps the cursor and a list in a PzDataSourceExtended with a result-set adapter. It then
     * builds the title from the customer's code and name, the subtitle from the two dates, and the
     * currency label, and picks the compiled report file by mode. The remaining values go into the
     * parameter map handed to PzReportManager.
     */
    private void showReports() throws Exception {
        List<Object> data = new Vector<Object>();
        Date today = PzDateUtility.getCurrentDate();
        PzDataSourceExtended ds = new PzDataSourceExtended(data, cursor);
        ds.setAdapter(new PzResultSetDataSourceAdapter());
        String title = "PREGLED PRODAJE KUPCU: [ " + entKomitent.getSfrKomitent() + " ] " + entKomitent.getNaziv();
        String subtitle = "Period: " + PzDateUtility.formatDate(dfPocetniDatum.getVal()) + " do "
                + PzDateUtility.formatDate(dfKrajnjiDatum.getVal());
        String pretraga = "";
        String fname = "";
        // The blank choice has the value "", so the label reads "Vrednosti su izražene u valuti:
        // Dinar". Any other choice shows the combo text, which is the Valuta name set in postInit.
        String valuta = "Vrednosti su izražene u valuti: " + (cbValuta.getSelectedChoice().getValue().equals("") ? "Dinar" : cbValuta.getSelectedChoice().getText());

        // pretraga receives the selected grouping label itself, because all three constants are
        // the radio group's only options.
        if (panelRbs1.getSelectedValue().equals(rs.evvinor.analitike.gui.pregledi.analizaNabavkeProdajeArtikala.PzDialogPregledProdajeKupcaPoProDobRobGr.PO_PROIZVODJACIMA)) {
            pretraga = rs.evvinor.analitike.gui.pregledi.analizaNabavkeProdajeArtikala.PzDialogPregledProdajeKupcaPoProDobRobGr.PO_PROIZVODJACIMA;
        } else if (panelRbs1.getSelectedValue().equals(rs.evvinor.analitike.gui.pregledi.analizaNabavkeProdajeArtikala.PzDialogPregledProdajeKupcaPoProDobRobGr.PO_DOBAVLJACIMA)) {
            pretraga = rs.evvinor.analitike.gui.pregledi.analizaNabavkeProdajeArtikala.PzDialogPregledProdajeKupcaPoProDobRobGr.PO_DOBAVLJACIMA;
        } else if (panelRbs1.getSelectedValue().equals(rs.evvinor.analitike.gui.pregledi.analizaNabavkeProdajeArtikala.PzDialogPregledProdajeKupcaPoProDobRobGr.PO_ROBNOJ_GRUPI)) {
            pretraga = rs.evvinor.analitike.gui.pregledi.analizaNabavkeProdajeArtikala.PzDialogPregledProdajeKupcaPoProDobRobGr.PO_ROBNOJ_GRUPI;
        }

        // Any mode other than detailed selects the summary report file. Each file matches the
        // column set of its own query.
        if (panelRbs2.getSelectedValue().equals(rs.evvinor.analitike.gui.pregledi.analizaNabavkeProdajeArtikala.PzDialogPregledProdajeKupcaPoProDobRobGr.DETALJAN_PREGLED)) {
            fname = "rs/evvinor/analitike/resource/reports/compiled/pregled.prodaje.kupcu.jasper";
        } else {
            fname = "rs/evvinor/analitike/resource/reports/compiled/pregled.prodaje.kupcu.zbirno.jasper";
        }

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("title", title);
        params.put("subtitle", subtitle);
        params.put("datum", today);
        params.put("reklama", "");
        params.put("pretraga", pretraga);
        params.put("valuta", valuta);
        // The company entry is added to the list handed to the data source before the report is
        // created.
        data.add(PzFirma.getFirma());
        PzReportManager.createAndShowReport(this, ds, this.getClass().getClassLoader().getResource(fname), params, title);
    }

    /**
     * Stores a Komitent and shows its code and name in the two text fields. Entities of any other
     * type leave the current customer unchanged.
     */
    public void setEntity(PzEntity entity, Component component) {
        if (entity instanceof Komitent) {
            entKomitent = (Komitent) entity;
            if (entKomitent != null) {
                tfSifra.setVal(entKomitent.getSfrKomitent());
                tfNazivKupca.setVal(entKomitent.getNaziv());
            }
        }
    }

    @Override
    public void dispose() {
        // The cursor is closed and set to null so that the dialog releases its result rows. A
        // later null check then skips it.
        if (cursor != null) {
            cursor.close();
            cursor = null;
        }
        super.dispose();
    }
}

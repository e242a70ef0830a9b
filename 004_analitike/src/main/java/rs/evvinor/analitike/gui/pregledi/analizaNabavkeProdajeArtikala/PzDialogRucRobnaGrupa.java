/*
 * A Swing dialog that first asks for a unit in shouldBeShown, then lets the user pick a
 * Robnagrupa, a date range and an optional currency. Each search builds a native SQL query, runs
 * it on a SwingWorker and loads the per-article result rows into a scrollable table through an
 * EclipseLink ScrollableCursor. The cursor field is shared by the worker, the table and the
 * window-closing handler, which closes it. Both print actions hand the table's current contents
 * and header parameters to a compiled Jasper report, so they print whatever the last search
 * loaded. Search and printing both dereference entRobnaGrupa, which only setEntity assigns.
 */
package rs.evvinor.analitike.gui.pregledi.analizaNabavkeProdajeArtikala;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import javax.persistence.EntityManager;
import javax.persistence.Query;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.RowFilter;
import javax.swing.SwingWorker;

import org.eclipse.persistence.queries.ScrollableCursor;
import org.jdesktop.application.Application;

import rs.evvinor.db.PzEntity;
import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.commons.PzFirma;
import rs.evvinor.db.entity.Radnajedinica;
import rs.evvinor.db.entity.Robnagrupa;
import rs.evvinor.db.entity.Valuta;
import rs.evvinor.exceptions.PzInfoException;
import rs.evvinor.globals.TipDokumentConfig;
import rs.evvinor.reports.PzReportManager;
import rs.evvinor.reports.PzTableDataSource;
import rs.evvinor.sifarnici.gui.PzDialogRJ;
import rs.evvinor.sifarnici.gui.PzDialogRobneGrupe;
import rs.evvinor.swing.PzButton;
import rs.evvinor.swing.PzChoice;
import rs.evvinor.swing.PzComboBox;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.PzScrollableTable;
import rs.evvinor.swing.PzStatusBar;
import rs.evvinor.swing.PzToolBarIcon;
import rs.evvinor.swing.PzWorkerDialog;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;
import rs.evvinor.swing.fields.PzCalculatedField;
import rs.evvinor.swing.fields.PzDateField;
import rs.evvinor.swing.fields.PzFieldIndikator;
import rs.evvinor.swing.fields.PzTextField;
import rs.evvinor.util.PzDateUtility;

/**
 * Registers itself as the action listener of its search button and both toolbar icons, so all
 * three commands arrive at actionPerformed.
 */
public class PzDialogRucRobnaGrupa extends PzDialog {

    private PzPanel pnlGlavni;
    private PzPanel pnlFields;
    private PzDateField dfKrajnjiDatum;
    private JLabel lblRazlika;
    private JLabel lblKrajnjiDatum;
    private PzDateField dfPocetniDatum;
    private JLabel lblPocetniDatum;
    private PzTextField tfNazivRobneGrupe;
    private PzFieldIndikator indRobnaGrupa;
    private PzPanel pnlValuta;
    private PzButton btnTrazi;
    private PzCalculatedField dfRazlika;
    private PzTextField tfRobnaGrupa;
    private JLabel lblRobnaGrupa;
    private PzScrollableTable tabelaArtikli;
    private JScrollPane scrollPane;
    /**
     * Assigned only in setEntity and null until then; the search reads its group list and
     * showReports reads its name.
     */
    private Robnagrupa entRobnaGrupa;
    /**
     * Chosen in shouldBeShown; its oznRj and oznOgranak bind query parameters 1 and 2, and its
     * code and name go into the title and the report.
     */
    private Radnajedinica rj;
    private JToolBar toolbar;
    private PzComboBox cbValuta;
    private PzToolBarIcon icnStampaDetaljno;
    private PzToolBarIcon icnStampaZbirno;
    /**
     * Holds the result of the last search and stays open while the table reads rows from it. It is
     * closed before the next search replaces it and again when the window closes.
     */
    private ScrollableCursor cursor = null; //MORA
    /**
     * STATUS BAR
     */
    private PzStatusBar statusBar;
    private final javax.swing.JLabel jlStatusBar = new javax.swing.JLabel();
    /**
     * Shows the number of table rows left after the zero-quantity filter; it is set in done after
     * each search.
     */
    private final javax.swing.JLabel brDok = new javax.swing.JLabel();

    /**
     * initGUI must run before postInit, because postInit fills cbValuta, which initGUI creates.
     */
    public PzDialogRucRobnaGrupa(javax.swing.JFrame frame) {
        super(frame);
        initGUI();
        postInit();
    }

    private void postInit() {
        // Loads every Valuta entity so each one becomes a choice in the currency combo box.
        Query q=PzEntityManager.getEm().createQuery("Select v from Valuta v");
        Iterator<Valuta> i=q.getResultList().iterator();
        // The blank first choice is the default and means no conversion. An empty value drops the
        // Kurs join from the query, and the reports then print the currency as Dinar.
        cbValuta.addItem(new PzChoice("", ""));
        while(i.hasNext()){
            Valuta v=i.next();
            cbValuta.addItem(new PzChoice(v.getNaziv(), v.getOznValuta()));
        }
    }

    /**
     * Initializes the GUI.
     */
    private void initGUI() {
        try {
            BorderLayout thisLayout = new BorderLayout();
            getContentPane().setLayout(thisLayout);
            {
                pnlGlavni = new PzPanel();
                pnlGlavni.setPaintGradient(true);
                GridBagLayout pnlGlavniLayout = new GridBagLayout();
                getContentPane().add(pnlGlavni, BorderLayout.CENTER);
                pnlGlavni.setPreferredSize(new java.awt.Dimension(717, 356));
                // Rows 0 and 1 have zero weight and hold the toolbar and the field panel. Rows 2
                // to 4 share the extra height and hold the table, which spans all three, so
                // resizing grows only the table.
                pnlGlavniLayout.rowWeights = new double[]{0.0, 0.0, 0.1, 0.1, 0.1};
                pnlGlavniLayout.rowHeights = new int[]{93, 92, 7, 7, 7};
                pnlGlavniLayout.columnWeights = new double[]{0.1};
                pnlGlavniLayout.columnWidths = new int[]{7};
                pnlGlavni.setLayout(pnlGlavniLayout);
                {
                    pnlFields = new PzPanel();
                    GridBagLayout pnlFieldsLayout = new GridBagLayout();
                    pnlGlavni.add(pnlFields, new GridBagConstraints(0, 1, 4, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                    pnlFieldsLayout.rowWeights = new double[]{0.0, 0.0, 0.0, 0.0};
                    pnlFieldsLayout.rowHeights = new int[]{6, 25, 25, 25};
                    pnlFieldsLayout.columnWeights = new double[]{0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.1};
                    pnlFieldsLayout.columnWidths = new int[]{112, 120, 118, 105, 10, 127, 7};
                    pnlFields.setLayout(pnlFieldsLayout);
                    {
                        lblRobnaGrupa = new JLabel();
                        pnlFields.add(lblRobnaGrupa, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.VERTICAL, new Insets(0, 20, 0, 0), 0, 0));
                        lblRobnaGrupa.setText("Robna grupa");
                    }
                    {
                        tfRobnaGrupa = new PzTextField();
                        pnlFields.add(tfRobnaGrupa, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 3, 0), 0, 0));
                        // Binds the field to the Robnagrupa entity and its lookup dialog
                        // PzDialogRobneGrupe.
                        tfRobnaGrupa.setFKField(Robnagrupa.class, PzDialogRobneGrupe.class, true, null);
                    }
                    {
                        indRobnaGrupa = new PzFieldIndikator();
                        pnlFields.add(indRobnaGrupa, new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.VERTICAL, new Insets(0, 5, 0, 0), 0, 0));
                    }
                    {
                        tfNazivRobneGrupe = new PzTextField();
                        // Uses column 2 like indRobnaGrupa but spans two columns with a 25-pixel
                        // left inset, which leaves room for the indicator in front of the name.
                        pnlFields.add(tfNazivRobneGrupe, new GridBagConstraints(2, 1, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 25, 3, 0), 0, 0));
                        tfNazivRobneGrupe.setFocusable(false);
                    }
                    {
                        lblPocetniDatum = new JLabel();
                        pnlFields.add(lblPocetniDatum, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.VERTICAL, new Insets(0, 20, 0, 0), 0, 0));
                        lblPocetniDatum.setText("Početni datum");
                    }
                    {
                        dfPocetniDatum = new PzDateField();
                        pnlFields.add(dfPocetniDatum, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 3, 0), 0, 0));
                        // Defaults the start date to the first day of the current year; no default
                        // end date is set here.
                        dfPocetniDatum.setVal(PzDateUtility.getFirstDayOfCurrentYear());
                    }
                    {
                        lblKrajnjiDatum = new JLabel();
                        pnlFields.add(lblKrajnjiDatum, new GridBagConstraints(2, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.VERTICAL, new Insets(0, 25, 0, 0), 0, 0));
                        lblKrajnjiDatum.setText("Krajnji datum");
                    }
                    {
                        dfKrajnjiDatum = new PzDateField();
                        pnlFields.add(dfKrajnjiDatum, new GridBagConstraints(3, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 3, 0), 0, 0));
                    }
                    {
                        lblRazlika = new JLabel();
                        pnlFields.add(lblRazlika, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.VERTICAL, new Insets(0, 20, 0, 0), 0, 0));
                        lblRazlika.setText("Razlika u ceni");
                    }
                    {
                        btnTrazi = new PzButton();
                        pnlFields.add(btnTrazi, new GridBagConstraints(3, 3, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                        btnTrazi.setText("Traži (ENTER)");
                        btnTrazi.setFont(new java.awt.Font("Tahoma", java.awt.Font.BOLD, 12));
                        btnTrazi.setActionCommand("trazi");
                        btnTrazi.addActionListener(this);
                        // Enter triggers the same "trazi" command as clicking, which starts a
                        // search.
                        btnTrazi.setShortcut("enter");
                    }
                    {
                        pnlValuta = new PzPanel();
                        GridBagLayout pnlValutaLayout1 = new GridBagLayout();
                        // Spans rows 1 to 3 of column 5, so the currency box sits beside all three
                        // field rows.
                        pnlFields.add(pnlValuta, new GridBagConstraints(5, 1, 1, 3, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                        pnlValuta.setBorder(BorderFactory.createTitledBorder("Izbor strane valute"));
                        pnlValutaLayout1.rowWeights = new double[]{0.0, 0.0, 0.1};
                        pnlValutaLayout1.rowHeights = new int[]{15, 27, 7};
                        pnlValutaLayout1.columnWeights = new double[]{0.0, 0.1, 0.1};
                        pnlValutaLayout1.columnWidths = new int[]{12, 7, 7};
                        pnlValuta.setLayout(pnlValutaLayout1);
                        {
                            cbValuta = new PzComboBox();
                            pnlValuta.add(cbValuta, new GridBagConstraints(0, 1, 3, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                        }
                    }
                }
                {
                    scrollPane = new JScrollPane();
                    pnlGlavni.add(scrollPane, new GridBagConstraints(0, 2, 4, 3, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 7, 7, 7), 0, 0));
                    scrollPane.setBackground(new java.awt.Color(255, 255, 255));
                    {
                        tabelaArtikli = new PzScrollableTable();
                        scrollPane.setViewportView(tabelaArtikli);
                    }
                }
                {
                    // the difference field is computed from the table, so it is created after it
                    dfRazlika = tabelaArtikli.createExpresionField("$4$");
                    // The expression refers to column index 4, the "Razlika u ceni" column in
                    // getColumnNames. The field is recomputed whenever done calls calculateFields
                    // after a search.
                    pnlFields.add(dfRazlika, new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 3, 0), 0, 0));
                    dfRazlika.setFocusable(false);
                }
                {
                    toolbar = new JToolBar();
                    // A gridx of -1 is GridBagConstraints.RELATIVE; the toolbar is the only
                    // component in row 0, so it takes the top cell.
                    pnlGlavni.add(toolbar, new GridBagConstraints(-1, 0, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                    FlowLayout toolbarLayout = new FlowLayout();
                    toolbarLayout.setAlignment(FlowLayout.LEFT);
                    toolbarLayout.setHgap(10);
                    toolbar.setLayout(toolbarLayout);
                    toolbar.setOpaque(false);
                    {
                        icnStampaDetaljno = new PzToolBarIcon();
                        toolbar.add(icnStampaDetaljno);
                        icnStampaDetaljno.setText("Štampa-detaljno|(F2)");
                        // Both print icons load the same image from the classpath; only their
                        // texts, shortcuts and commands differ.
                        icnStampaDetaljno.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/analitike/resource/img/printer_preferences.png")));
                        icnStampaDetaljno.setActionCommand("detaljno");
                        icnStampaDetaljno.addActionListener(this);
                        icnStampaDetaljno.setShortcut("F2");
                    }
                    {
                        icnStampaZbirno = new PzToolBarIcon();
                        toolbar.add(icnStampaZbirno);
                        icnStampaZbirno.setText("Štampa-zbirno|(F3)");
                        icnStampaZbirno.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/analitike/resource/img/printer_preferences.png")));
                        icnStampaZbirno.setActionCommand("zbirno");
                        icnStampaZbirno.addActionListener(this);
                        icnStampaZbirno.setShortcut("F3");
                    }
                }
            }
            /**
             * INIT STATUS BARA
             */
            {
                statusBar = new PzStatusBar();
                getContentPane().add(statusBar, java.awt.BorderLayout.SOUTH);
                statusBar.add(jlStatusBar);
                jlStatusBar.setText("   Broj stavki");
                statusBar.add(brDok);
                brDok.setFocusable(false);
                brDok.setOpaque(false);
            }
            // Linked after all fields exist, so the indicator tracks the state of the group code
            // field.
            tfRobnaGrupa.setStateIndikator(indRobnaGrupa);
            pack();
            // Setting the size after pack replaces the packed size; the minimum size keeps the
            // width from going below 654.
            setSize(976, 568);
            setMinimumSize(new java.awt.Dimension(654, 568));
            // Runs last, so values from this class's resource map are injected after the texts and
            // properties set above.
            Application.getInstance().getContext().getResourceMap(getClass()).injectComponents(getContentPane());
        } catch (Exception e) {
            // Any failure while building the GUI goes to the shared handler, and construction then
            // continues with postInit.
            PzMysqlExceptionHandler.handle(this, e);
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        PzButton button = (PzButton) e.getSource();
        String actionCommand = button.getActionCommand();
        // Commands are matched by the strings set with setActionCommand in initGUI, which are
        // "trazi", "detaljno" and "zbirno"; any other command does nothing.
        if (actionCommand.equals("trazi")) {
            // Fetched on the event thread and captured by the worker. done closes it in its
            // finally block whatever the outcome.
            final EntityManager em = PzEntityManager.getEm();
            // The wait status appears before the worker starts and is hidden in done on both the
            // success and the failure paths.
            PzWorkerDialog.showStatus("Molim, sačekajte...", this);
            SwingWorker<Object, Object> worker = new SwingWorker<Object, Object>() {
                @Override
                protected Object doInBackground() throws Exception {
                    // The transaction is opened before the cursor is created and committed once
                    // the cursor exists.
                    em.getTransaction().begin();
                    // Closes the previous search's cursor before a new one replaces it.
                    if (cursor != null) {
                        cursor.close();
                    }
                    String upit = "";
                    Query q = null;
                    // An empty value here is the blank first choice, which every placeholder
                    // replacement below tests for.
                    String valuta=cbValuta.getSelectedChoice().getValue().toString();
                    // Amounts are joined with the linked documents whose original points at the
                    // source document, summed per article and price, and the linked quantity is
                    // subtracted. For example, 10 sold and 4 on linked rows gives a net quantity
                    // of 6, and a margin of 6*(prodCena-nabCena).
                    upit = "SELECT "
                            + "ad1.sfrProizvod, "
                            + "ad1.naziv, "
                            + "ad1.jm, "
                            + "sum(CASE WHEN (ad2.kolicina IS NULL ) THEN ad1.kolicina ELSE ad1.kolicina-ad2.kolicina END), "
                            + "sum(CASE WHEN (ad2.kolicina IS NULL ) THEN (ad1.kolicina*(ad1.prodCena-ad1.nabCena))%valuta% ELSE ((ad1.kolicina-ad2.kolicina)*(ad1.prodCena-ad1.nabCena))%valuta% END), "
                            + "ad1.prodCena%valuta%, "
                            + "ad1.nabCena%valuta%, "
                            + "d1.datum, "
                            + "d1.oznDokumenta "
                            + "FROM RobnaGrupa rg, Artikal a, Radnajedinica rj, (Dokument d1 "
                            + "INNER JOIN ArtikalDokument ad1 ON d1.idDok = ad1.idDok %valutaF%) "
                            + "LEFT JOIN (SELECT d2.original, ad2.sfrProizvod, ad2.prodCena, sum(ad2.kolicina) AS kolicina FROM Dokument d2 "
                            + "INNER JOIN ArtikalDokument ad2 "
                            + "ON d2.idDok = ad2.idDok GROUP BY d2.original, ad2.sfrProizvod, ad2.prodCena) ad2 "
                            + "ON d1.idDok = ad2.original AND ad1.sfrProizvod = ad2.sfrProizvod AND ad1.prodCena = ad2.prodCena "
                            + "WHERE a.sfrProizvod = ad1.sfrProizvod %valutaW% "
                            + "and d1.oznRj = rj.oznRj AND d1.oznOgranak = rj.oznOgranak "
                            + "AND rj.oznRj=?1 "
                            + "AND rj.oznOgranak=?2 "
                            + "AND a.oznRobGr = rg.oznRobGr AND rg.oznRobGr IN :oznRobGr "
                            + "AND d1.storno = 0 and d1.arhiviran = 1 "
                            + "AND d1.datum>=?3 AND d1.datum<=?4 "
                            + "AND rj.oznRj IN (%listaRj%) "
                            + "and d1.tip IN ('%tipF%', '%tipFI%', '%tipFS%', '%tipFR%') "
                            + "GROUP BY ad1.sfrProizvod, ad1.sfrSort, ad1.naziv, ad1.jm, d1.datum, d1.oznDokumenta, ad1.prodCena, ad1.nabCena "
                            + "%valutaG% "
                            + "ORDER BY ad1.sfrSort, d1.oznDokumenta";
                    // The group list is spliced into the text as returned by
                    // getRobnaGrupaListAsString rather than bound as a parameter, so it becomes
                    // the literal content of the IN clause.
                    upit = upit.replace(":oznRobGr", entRobnaGrupa.getRobnaGrupaListAsString());
                    // With a currency chosen, each amount is multiplied by k.jedinica/k.srednji
                    // from the Kurs row whose datum equals the document's datPrometa. For example,
                    // 1170 with jedinica 1 and srednji 117 becomes 10. With no currency, every
                    // placeholder becomes a space and the amounts stay as stored.
                    upit = upit.replace("%valuta%", valuta.equals("")?" ":"*k.jedinica/k.srednji");
                    // The rate columns are added to GROUP BY because the converted sums use them.
                    upit = upit.replace("%valutaG%", valuta.equals("")?" ":",k.srednji, k.jedinica");
                    upit = upit.replace("%valutaF%", valuta.equals("")?" ":" INNER JOIN Kurs k ON k.datum = d1.datPrometa");
                    // The currency filter uses parameter 5, which is bound below only when a
                    // currency is chosen, so the bound parameters always match the query text.
                    upit = upit.replace("%valutaW%", valuta.equals("")?" ":" and k.oznValuta=?5");
                    // An empty list of available units stops the search before any query runs. The
                    // exception reaches done through get, and the still-active transaction is
                    // rolled back there.
                    if (PzDialogRJ.getAvaliableRjString().equals("")) {
                        throw new PzInfoException("Informacija! Došlo je do greške prilikom dobavljanja liste dostupnih radnih jedinica! Pokušajte ponovo!");
                    }
                    upit = upit.replace("%listaRj%", PzDialogRJ.getAvaliableRjString());
                    // Document types come from TipDokumentConfig and are inserted inside quotes;
                    // only documents of these four types count.
                    upit = upit.replace("%tipF%", TipDokumentConfig.get().FAKTURA);
                    upit = upit.replace("%tipFI%", TipDokumentConfig.get().FISKALNI_IZVESTAJ);
                    upit = upit.replace("%tipFR%", TipDokumentConfig.get().FISKALNI_RACUN);
                    upit = upit.replace("%tipFS%", TipDokumentConfig.get().FAKTURA_SERVISA);
                    q = em.createNativeQuery(upit); 
                    q.setParameter(1, rj.getId().getOznRj());
                    q.setParameter(2, rj.getId().getOznOgranak());
                    // Both dates are bound as their toString text, not as Date objects.
                    q.setParameter(3, dfPocetniDatum.getVal().toString());
                    q.setParameter(4, dfKrajnjiDatum.getVal().toString());
                    if (!valuta.equals("")) {
                        q.setParameter(5, valuta);
                    }
                    // The EclipseLink scrollable-cursor hint makes getSingleResult return a
                    // ScrollableCursor instead of a row list, so the table reads rows from the
                    // open cursor.
                    q.setHint("eclipselink.cursor.scrollable", "True");
                    cursor = (ScrollableCursor) q.getSingleResult();
                    // Prints the row count to the console only; it has no effect on the dialog.
                    System.out.println("Kursor je nasao faktura" + cursor.size());
                    em.getTransaction().commit();
                    return null;
                }

                @Override
                protected void done() {
                    // get rethrows any exception from doInBackground wrapped in an
                    // ExecutionException, so query failures, including a null group, land in the
                    // catch below.
                    try {
                        get();
                        if (cursor != null) {
                            tabelaArtikli.read(cursor, getColumnNames());
                            if (cursor.size() > 0) {
                                // Hides rows whose column 3, the net quantity, equals 0.0. For
                                // example, 5 sold and 5 on linked rows nets 0, so the row is
                                // hidden. The filter is applied only when the cursor returned
                                // rows.
                                RowFilter filter = RowFilter.numberFilter(RowFilter.ComparisonType.NOT_EQUAL, 0.0d, 3);
                                tabelaArtikli.setRowFilter(filter);
                            }
                            // Selects and focuses the first visible row so the keyboard works on
                            // the table right away.
                            if (tabelaArtikli.getRowCount() > 0) {
                                tabelaArtikli.setRowSelectionInterval(0, 0);
                                tabelaArtikli.requestFocusInWindow();
                            }
                            // Runs after the filter is set, so dfRazlika is recomputed from the
                            // newly loaded rows.
                            tabelaArtikli.calculateFields();
                            // getRowCount is taken after filtering, so the status bar counts only
                            // the rows still shown.
                            brDok.setText(tabelaArtikli.getRowCount() + "");
                        }
                    } catch (Exception e) {
                        PzMysqlExceptionHandler.handle(PzDialogRucRobnaGrupa.this, e);
                        PzWorkerDialog.hideStatus();
                        return;
                    } finally {
                        PzWorkerDialog.hideStatus();
                        // A transaction that is still active here means doInBackground failed
                        // before commit, so it is rolled back before the manager is closed.
                        if (em.getTransaction().isActive()) {
                            em.getTransaction().rollback();
                        }
                        em.close();
                    }
                }
            };
            worker.execute();
        } else if (actionCommand.equals("detaljno")) {
            try {
                // true selects the detailed report file and false the summary one; both use the
                // same data and parameters.
                showReports(true); //stampa
            } catch (Exception ex) {
                PzMysqlExceptionHandler.handle(this, ex);
            }
        } else if (actionCommand.equals("zbirno")) {
            try {
                showReports(false); //stampa
            } catch (Exception ex) {
                PzMysqlExceptionHandler.handle(this, ex);
            }
        }
    }

    /**
     * The nine names match the nine SELECT expressions in order. Index 3 (quantity) is used by the
     * row filter and index 4 (price difference) by dfRazlika, so reordering here breaks both.
     */
    public String[] getColumnNames() {
        return new String[]{
                    "Šifra", //0
                    "Naziv", //1
                    "JM", //2
                    "Količina", //3                    
                    "Razlika u ceni", //4
                    "Prod cena",
                    "Nab cena",
                    "Datum",
                    "Račun"
                };
    }

    /**
     * Only a Robnagrupa is taken; for any other entity the current group stays, but the panel's
     * field states are still refreshed.
     */
    public void setEntity(PzEntity entity, Component c) {
        // Primjer kako da se setuje entitet koji si dobio u dialog
        if (entity instanceof Robnagrupa) {
            entRobnaGrupa = (Robnagrupa) entity;
            tfRobnaGrupa.setVal(entRobnaGrupa.getOznRobGr());
            tfNazivRobneGrupe.setVal(entRobnaGrupa.getNaziv());
        }
        // Refreshes the state of the panel's fields, which the indicator linked to tfRobnaGrupa in
        // initGUI reflects.
        pnlFields.updateAllFieldsState();
    }

    @Override
    public boolean shouldBeShown() {
        try {
            // A null unit means the user cancelled, so the dialog is not shown. Any exception is
            // handled and also keeps it hidden.
            rj = PzDialogRJ.getRJ(this);
            if (rj == null) { // cancel
                return false;
            } else {
                setTitle("Pregled prodaje i razlike u ceni u RJ: [ " + rj.getId().getOznRj() + " ] " + rj.getNaziv());
            }
        } catch (Exception e) {
            PzMysqlExceptionHandler.handle(PzDialogRucRobnaGrupa.this, e);
            return false;
        }
        return true;
    }

    @Override
    protected void thisWindowClosing(java.awt.event.WindowEvent evt) {
        // The cursor is closed after the base closing logic runs, releasing the result of the last
        // search.
        super.thisWindowClosing(evt);
        if (cursor != null) {
            cursor.close();
        }
    }

    private void showReports(boolean detaljno) throws Exception {
        // The vector holds only the firm entity added below, while the row data comes from the
        // table.
        Vector<PzEntity> data = new Vector<PzEntity>();
        Date today = PzDateUtility.getCurrentDate();
        // The data source wraps tabelaArtikli, so the report prints the rows loaded by the last
        // search; with no search yet, the table is empty.
        PzTableDataSource ds = new PzTableDataSource(tabelaArtikli, data);
        String fname = "";
        String title = "PREGLED PRODAJE ARTIKALA ROBNE GRUPE [ " + tfRobnaGrupa.getVal() + " ] " + entRobnaGrupa.getNaziv();
        String subtitle = "u periodu od " + PzDateUtility.formatDate(dfPocetniDatum.getVal()) + " do " + PzDateUtility.formatDate(dfKrajnjiDatum.getVal());
        Map<String, Object> params = new HashMap<String, Object>();
        // The blank currency choice prints Dinar, and any other choice prints its display text.
        String valuta="Vrednosti su izražene u valuti: "+(cbValuta.getSelectedChoice().getValue().equals("")?"Dinar":cbValuta.getSelectedChoice().getText());
        params.put("title", title);
        params.put("datum", today);
        params.put("subtitle", subtitle);
        params.put("valuta", valuta);
        params.put("reklama", "");
        params.put("rj", "[" + rj.getId().getOznRj() + "] " + rj.getNaziv());
        data.add(PzFirma.getFirma());
        // Selects between the two compiled Jasper files on the classpath; only the file differs
        // between the two print actions.
        if (detaljno) {
            fname = "rs/evvinor/analitike/resource/reports/compiled/RUC.robna.grupa.detaljno.jasper";
        } else {
            fname = "rs/evvinor/analitike/resource/reports/compiled/RUC.robna.grupa.zbirno.jasper";
        }
        // The report file is located through the class loader, and the title is passed both as a
        // parameter and as the window title.
        PzReportManager.createAndShowReport(this, ds, getClass().getClassLoader().getResource(fname), params, title);
    }
}

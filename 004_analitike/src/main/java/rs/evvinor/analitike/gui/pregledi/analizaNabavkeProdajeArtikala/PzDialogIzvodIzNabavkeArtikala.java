/*
 * Lets the user pick a date range, all work units or one chosen unit, and an optional foreign
 * currency, then runs a native SQL summary of purchase documents and opens a compiled Jasper
 * report over the rows. The constructor builds the widgets first and then fills the currency combo
 * from the Valuta entities. Pressing the confirm button starts a SwingWorker that builds the SQL
 * by text substitution into a template and runs it as a scrollable EclipseLink cursor. Back on the
 * event thread, it either says that nothing was found or passes the cursor to the report step. The
 * cursor lives in a field shared by the worker, the report step and dispose, and each of them
 * closes or reads it.
 */
package rs.evvinor.analitike.gui.pregledi.analizaNabavkeProdajeArtikala;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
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
import org.jdesktop.application.Application;

import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.commons.PzFirma;
import rs.evvinor.db.entity.Radnajedinica;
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
import rs.evvinor.swing.PzRadioGroup;
import rs.evvinor.swing.PzWorkerDialog;
import rs.evvinor.swing.event.PzRadioGroupEvent;
import rs.evvinor.swing.event.PzRadioGroupListener;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;
import rs.evvinor.swing.fields.PzDateField;
import rs.evvinor.util.PzDateUtility;

/**
 * Dialog that collects the period, work unit and currency and shows the
 * purchase summary report for articles.
 */
public class PzDialogIzvodIzNabavkeArtikala extends PzDialog {

    /**
     * Both constants are the radio button labels and also the values that the listener and the
     * worker compare against, so changing the text changes that logic too.
     */
    public static final String SVE_RADNE_JEDINICE = "Sve radne jedinice";
    public static final String ODREDJENA_RADNA_JEDINICA = "Određena radna jedinica";

    private PzPanel pnlGlavni;
    private PzPanel pnlValuta;
    private PzDateField dfKrajnjiDatum;
    private PzRadioGroup<String> panelRbs;
    private JLabel lblKrajnjiDatum;
    private PzDateField dfPocetniDatum;
    private JLabel lblPocetniDatum;
    private PzPanel pnlInfo;
    private PzButton btnPotvrdi;
    /**
     * Holds the dialog so the anonymous listener and worker can reach it, since inside them this
     * means the inner object.
     */
    private PzDialog thisDialog;
    /**
     * Set by the unit picker and read by the worker only when the specific-unit option is
     * selected.
     */
    private Radnajedinica rj;
    /**
     * Holds the rows of the last query; it is closed before each new query and again in dispose.
     */
    private ScrollableCursor cursor = null;
    private PzPanel pnlDatum;
    private PzComboBox cbValuta;

    /**
     * initGUI must run before postInit, because postInit adds items to cbValuta, which initGUI
     * creates.
     */
    public PzDialogIzvodIzNabavkeArtikala(JFrame frame) {
        super(frame);
        thisDialog = this;
        initGUI();
        postInit();
    }

    /**
     * The first item has an empty value and stands for the home currency; each Valuta then adds
     * one item with its name as text and its code as value, and the worker and showReports test
     * for that empty value.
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
            {
                BorderLayout thisLayout = new BorderLayout();
                getContentPane().setLayout(thisLayout);
                this.setTitle("Izvod iz nabavke artikala");
                {
                    pnlGlavni = new PzPanel();
                    pnlGlavni.setPaintGradient(true);
                    GridBagLayout pnlGlavniLayout = new GridBagLayout();
                    getContentPane().add(pnlGlavni, BorderLayout.CENTER);
                    // Only the last row has weight, so it takes all extra vertical space and the
                    // rows above keep their fixed heights.
                    pnlGlavniLayout.rowWeights = new double[]{0, 0, 0, 0.1};
                    pnlGlavniLayout.rowHeights = new int[]{37, 35, 49, 7};
                    pnlGlavniLayout.columnWeights = new double[]{0.1, 0.1, 0.1, 0.1};
                    pnlGlavniLayout.columnWidths = new int[]{7, 7, 7, 7};
                    pnlGlavni.setLayout(pnlGlavniLayout);
                    pnlGlavni.setPreferredSize(new java.awt.Dimension(507, 173));
                    {
                        pnlInfo = new PzPanel();
                        GridBagLayout pnlInfoLayout = new GridBagLayout();
                        // pnlInfo spans all four columns and four rows of pnlGlavni, so it carries
                        // every visible control.
                        pnlGlavni.add(pnlInfo, new GridBagConstraints(0, 0, 4, 4, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                        pnlInfoLayout.rowWeights = new double[]{0, 0, 0, 0, 0, 0.1};
                        pnlInfoLayout.rowHeights = new int[]{20, 16, 25, 25, 3, 7};
                        pnlInfoLayout.columnWeights = new double[]{0, 0, 0, 0, 0, 0.1};
                        pnlInfoLayout.columnWidths = new int[]{90, 74, 92, 100, 134, 7};
                        pnlInfo.setLayout(pnlInfoLayout);
                        pnlInfo.setOpaque(false);

                        {
                            panelRbs = new PzRadioGroup(new String[]{SVE_RADNE_JEDINICE, ODREDJENA_RADNA_JEDINICA});
                            BoxLayout panelRBsLayout = new BoxLayout(panelRbs, javax.swing.BoxLayout.Y_AXIS);
                            panelRbs.setLayout(panelRBsLayout);
                            pnlInfo.add(panelRbs, new GridBagConstraints(0, 1, 2, 3, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 10, 0, 0), 0, 0));
                            panelRbs.setBorder(BorderFactory.createTitledBorder("Izbor radne jedinice"));
                            // The dialog starts with all units selected, so rj can stay unset
                            // until the user asks for one unit.
                            panelRbs.setSelectedValue(SVE_RADNE_JEDINICE);
                            panelRbs.setOpaque(false);
                            panelRbs.addRadioGroupListener(new PzRadioGroupListener() {

                                @Override
                                public void selectionChanged(PzRadioGroupEvent evt) {
                                    if (evt.getStateChange() == ItemEvent.SELECTED) {
                                        if (evt.getValue().equals(ODREDJENA_RADNA_JEDINICA)) {
                                            // Opens the unit picker with the given character
                                            // codes; its result replaces any unit picked earlier,
                                            // so picking again overwrites rj.
                                            rj = PzDialogRJ.getRJ(thisDialog, new Character[]{'V', 'E'});
                                            // No unit chosen: fall back to all units
                                            if (rj == null) {
                                                // The worker reads rj only when the specific-unit
                                                // option is selected, so resetting the choice here
                                                // keeps it from dereferencing a null unit.
                                                panelRbs.setSelectedValue(SVE_RADNE_JEDINICE);
                                            }

                                        }

                                    }

                                }
                            });
                        }
                        {
                            btnPotvrdi = new PzButton();
                            pnlInfo.add(btnPotvrdi, new GridBagConstraints(0, 5, 6, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
                            btnPotvrdi.setBounds(195, 12, 133, 30);
                            btnPotvrdi.setText("Potvrdi");
                            btnPotvrdi.setFont(new java.awt.Font("Tahoma", java.awt.Font.BOLD, 12));
                            btnPotvrdi.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/analitike/resource/img/check.png")));
                            btnPotvrdi.setPreferredSize(new java.awt.Dimension(115, 33));
                            btnPotvrdi.setActionCommand("potvrdi");
                            // The dialog itself handles the click, and actionPerformed dispatches
                            // on the "potvrdi" command set above.
                            btnPotvrdi.addActionListener(this);
                        }
                        {
                            pnlValuta = new PzPanel();
                            // With no layout manager, the combo is placed only by its own
                            // setBounds call below.
                            pnlValuta.setLayout(null);
                            pnlInfo.add(pnlValuta, new GridBagConstraints(4, 1, 1, 3, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                            pnlValuta.setBorder(BorderFactory.createTitledBorder("Izbor strane valute"));
                            pnlValuta.setOpaque(false);
                            {
                                cbValuta = new PzComboBox();
                                pnlValuta.add(cbValuta, BorderLayout.CENTER);
                                cbValuta.setBounds(10, 31, 107, 27);
                            }
                        }
                        {
                            pnlDatum = new PzPanel();
                            GridBagLayout pnlDatumLayout = new GridBagLayout();
                            pnlInfo.add(pnlDatum, new GridBagConstraints(2, 1, 2, 3, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                            pnlDatumLayout.rowWeights = new double[]{0, 0, 0.1, 0.1};
                            pnlDatumLayout.rowHeights = new int[]{1, 25, 7, 7};
                            pnlDatumLayout.columnWeights = new double[]{0, 0.1};
                            pnlDatumLayout.columnWidths = new int[]{84, 7};
                            pnlDatum.setLayout(pnlDatumLayout);
                            pnlDatum.setBorder(BorderFactory.createTitledBorder("Izbor datuma"));
                            pnlDatum.setOpaque(false);
                            {
                                dfKrajnjiDatum = new PzDateField();
                                // The start date sits in row 1 and the end date in row 2, each
                                // with its label in column 0.
                                pnlDatum.add(dfKrajnjiDatum, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 2, 5), 0, 0));
                            }
                            {
                                lblKrajnjiDatum = new JLabel();
                                pnlDatum.add(lblKrajnjiDatum, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
                                lblKrajnjiDatum.setText("Krajnji datum");
                            }
                            {
                                dfPocetniDatum = new PzDateField();
                                pnlDatum.add(dfPocetniDatum, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 2, 5), 0, 0));
                            }
                            {
                                lblPocetniDatum = new JLabel();
                                pnlDatum.add(lblPocetniDatum, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
                                lblPocetniDatum.setText("Početni datum");
                            }
                        }
                    }
                }
            }
            pack();
            // The fixed size set after pack replaces the packed size, and the dialog cannot be
            // resized.
            this.setSize(516, 207);
            this.setResizable(false);
            // Applies any resource-map properties for this class to the named components of the
            // content pane, after all of them exist.
            Application.getInstance().getContext().getResourceMap(getClass()).injectComponents(getContentPane());
        } catch (Exception e) {
            // Any failure while building goes to the handler, so the dialog may be left only
            // partly built.
            PzMysqlExceptionHandler.handle(this, e);
        }
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        // The cast assumes that the event source is a PzButton; in this class only the confirm
        // button registers this listener.
        PzButton button = (PzButton) e.getSource();
        final String actionCommand = button.getActionCommand();
        if (actionCommand.equals("potvrdi")) {
            // The entity manager is taken on the event thread, captured by the worker, and closed
            // in done() after every run.
            final EntityManager em = PzEntityManager.getEm();
            PzWorkerDialog.showStatus("Molim, sačekajte...", this);
            SwingWorker<Object, Object> worker = new SwingWorker<Object, Object>() {
                @Override
                protected Object doInBackground() throws Exception {
                    // The transaction wraps opening the cursor; it is committed on success, and
                    // done() rolls it back if an exception skipped the commit.
                    em.getTransaction().begin();
                    // Closes the previous result before the field is overwritten, so repeated
                    // clicks do not leave cursors open.
                    if (cursor != null) {
                        cursor.close();
                    }

                    String upit = "";
                    String valuta = cbValuta.getSelectedChoice().getValue().toString();
                    Query q = null;
                    // The derived table ad2 sums quantities of documents whose original points to
                    // d1, per product and sale price. The LEFT JOIN keeps purchase rows that have
                    // no such documents, and for them the fourth column is null.
                    upit = "SELECT ad1.sfrProizvod, ad1.naziv, sum(ad1.kolicina), sum(ad2.kolicina),"
                            + "ad1.nabCena%valuta%, ad1.procRabata, ad1.prodCena%valuta%, d1.sfrKomitent, d1.oznDokumenta, d1.datum "
                            + "FROM Radnajedinica rj, (Dokument d1 INNER JOIN ArtikalDokument ad1 ON d1.idDok = ad1.idDok %valutaF% "
                            + ") LEFT JOIN (SELECT d2.original, ad2.sfrProizvod, ad2.prodCena, sum(ad2.kolicina) kolicina FROM Dokument d2 INNER JOIN ArtikalDokument ad2 ON d2.idDok = ad2.idDok GROUP BY d2.original, ad2.sfrProizvod, ad2.prodCena) ad2 ON d1.idDok = ad2.original AND ad1.sfrProizvod = ad2.sfrProizvod AND ad1.prodCena = ad2.prodCena "
                            + "WHERE %valutaW% d1.oznRj = rj.oznRj AND d1.oznOgranak = rj.oznOGranak AND d1.tip = '%tipK%' AND rj.oznRj IN (%listaRj%) and d1.storno = 0 and d1.arhiviran = 1 "
                            + "AND d1.datum >= ':datumOd' AND d1.datum<= ':datumDo' ";
                    // The unit filter must be appended before the GROUP BY below, which is why it
                    // is added here; its :rj and :ogranak markers are then filled from the chosen
                    // unit's id.
                    if (panelRbs.getSelectedValue().equals(PzDialogIzvodIzNabavkeArtikala.ODREDJENA_RADNA_JEDINICA)) {
                        upit += " and rj.oznRj=':rj' and rj.oznOgranak=':ogranak'";
                        upit = upit.replace(":rj", rj.getId().getOznRj());
                        upit = upit.replace(":ogranak", rj.getId().getOznOgranak());
                    }
                    // Dates go into the SQL as the toString text of the field values, between the
                    // single quotes already in the template.
                    upit = upit.replace(":datumOd", dfPocetniDatum.getVal().toString());
                    upit = upit.replace(":datumDo", dfKrajnjiDatum.getVal().toString());
                    // The %valutaG% marker stays at the end of the GROUP BY, so the exchange-rate
                    // columns can be grouped when a currency is chosen.
                    upit += " GROUP BY ad1.sfrProizvod, ad1.sfrSort, ad1.naziv, ad1.nabCena, ad1.procRabata, ad1.prodCena, d1.sfrKomitent, d1.oznDokumenta, d1.datum %valutaG% "
                            + "ORDER BY ad1.sfrSort";

                    // With a foreign currency selected, prices are converted using the exchange rate on the transaction date
                    upit = upit.replace("%valuta%", valuta.equals("") ? " " : "*kurs.jedinica/kurs.srednji");
                    // For example, with a currency chosen, "ad1.nabCena%valuta%" becomes
                    // "ad1.nabCena*kurs.jedinica/kurs.srednji". The rate columns then also join
                    // the GROUP BY, because the selected expressions use them. With no currency,
                    // every marker becomes a single space.
                    upit = upit.replace("%valutaG%", valuta.equals("") ? " " : ", kurs.srednji, kurs.jedinica");
                    upit = upit.replace("%valutaF%", valuta.equals("") ? " " : " INNER JOIN Kurs kurs ON kurs.datum = d1.datPrometa");
                    // The condition sits right after WHERE and ends in "and", so it joins the
                    // fixed conditions; when it is empty, WHERE goes straight to d1.oznRj.
                    upit = upit.replace("%valutaW%", valuta.equals("") ? " " : " kurs.oznValuta='" + valuta + "' and");
                    // An empty list of available units stops the run with an info message, before
                    // the IN list could be filled with nothing.
                    if (PzDialogRJ.getAvaliableRjString().equals("")) {
                        throw new PzInfoException("Informacija! Došlo je do greške prilikom dobavljanja liste dostupnih radnih jedinica! Pokušajte ponovo!");
                    }
                    upit = upit.replace("%listaRj%", PzDialogRJ.getAvaliableRjString());
                    // Only documents of the configured calculation type are summed.
                    upit = upit.replace("%tipK%", TipDokumentConfig.get().KALKULACIJA);
                    q = em.createNativeQuery(upit);
                    // With this EclipseLink hint, getSingleResult returns a ScrollableCursor that
                    // reads rows on demand instead of a list.
                    q.setHint("eclipselink.cursor.scrollable", "True");
                    cursor = (ScrollableCursor) q.getSingleResult();
                    System.out.println("Kursor je nasao faktura" + cursor.size());
                    em.getTransaction().commit();
                    return null;
                }

                @Override
                protected void done() {
                    try {
                        get();
                        // A size of zero means that the query matched no rows, so the report is
                        // skipped.
                        if (cursor.size() == 0) {
                            JOptionPane.showMessageDialog(getParent(), "Nema podataka za prikazivanje", "Informacija", JOptionPane.INFORMATION_MESSAGE);
                            PzWorkerDialog.hideStatus();
                            return;
                        }
                        showReports();

                    } catch (Exception e) {
                        PzMysqlExceptionHandler.handle(thisDialog, e);
                        PzWorkerDialog.hideStatus();
                    } finally {
                        // A transaction is still active only if doInBackground failed before its
                        // commit; it is rolled back here, and the manager is closed on every path.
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
     * Wraps the cursor and a list holding the company record in one data source, builds the title
     * and currency parameters that the report reads by name, and opens the compiled purchase
     * report.
     */
    private void showReports() throws Exception {
        List<Object> data = new Vector<Object>();
        Date today = PzDateUtility.getCurrentDate();
        final PzDataSourceExtended ds = new PzDataSourceExtended(data, cursor);
        ds.setAdapter(new PzResultSetDataSourceAdapter());
        // For example, with 01.03 and 31.03 picked, the title ends "OD " plus the formatted start
        // date and " DO " plus the formatted end date, in the format that PzDateUtility.formatDate
        // gives.
        final String title = "PREGLED NABAVKE ARTIKALA U PERIODU OD " + PzDateUtility.formatDate(dfPocetniDatum.getVal()) + " DO " + PzDateUtility.formatDate(dfKrajnjiDatum.getVal());
        // An empty currency value prints the home-currency word; otherwise it prints the currency
        // name shown in the combo.
        final String valuta = "Vrednosti su izražene u valuti: " + (cbValuta.getSelectedChoice().getValue().equals("") ? "Dinar" : cbValuta.getSelectedChoice().getText());
        final Map<String, Object> params = new HashMap<String, Object>();
        params.put("title", title);
        params.put("datum", today);
        // The report still gets this parameter, only as an empty string.
        params.put("reklama", "");
        params.put("valuta", valuta);
        data.add(PzFirma.getFirma());
        PzReportManager.createAndShowReport(this, ds, getClass().getClassLoader().getResource("rs/evvinor/analitike/resource/reports/compiled/pregled.nabavke.jasper"), params, title);

    }

    /**
     * Returns an instance built by the constructor that creates no widgets.
     */
    public static Object getGUIBuilderInstance() {
        return new PzDialogIzvodIzNabavkeArtikala(Boolean.FALSE);
    }

    /**
     * Leaves every field null; initGUI and postInit are not called, so the dialog has no controls.
     */
    public PzDialogIzvodIzNabavkeArtikala(Boolean initGUI) {
    }

    @Override
    public void dispose() {
        // The cursor is set to null after closing, so a second dispose call does not close it
        // again.
        if (cursor != null) {
            cursor.close();
            cursor = null;
        }
        super.dispose();
    }
}

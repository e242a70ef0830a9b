/*
 * Runs a sales report for a date range, optionally converted into a foreign currency. The report
 * can cover all goods groups and customers, one chosen goods group, or one chosen customer. The
 * form fills its currency combo from the database, and the radio group decides which of the
 * goods-group and customer lookup rows are enabled; setEntity stores the chosen customer or group.
 * The confirm button checks that choice, then a SwingWorker builds and runs a native SQL query off
 * the event thread and keeps its scrollable cursor in a field. When the worker finishes, that
 * cursor feeds a compiled report, and it is closed again on the next run or on dispose.
 */
package rs.evvinor.analitike.gui.pregledi.analizaNabavkeProdajeArtikala;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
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

import rs.evvinor.db.PzEntity;
import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.commons.PzFirma;
import rs.evvinor.db.entity.Komitent;
import rs.evvinor.db.entity.Robnagrupa;
import rs.evvinor.db.entity.Valuta;
import rs.evvinor.exceptions.PzInfoException;
import rs.evvinor.globals.TipDokumentConfig;
import rs.evvinor.reports.PzReportManager;
import rs.evvinor.reports.engine.standard.PzDataSourceExtended;
import rs.evvinor.reports.engine.standard.PzResultSetDataSourceAdapter;
import rs.evvinor.sifarnici.gui.PzDialogKomintenti;
import rs.evvinor.sifarnici.gui.PzDialogRJ;
import rs.evvinor.sifarnici.gui.PzDialogRobneGrupe;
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

public class PzDialogPregledProdaje extends PzDialog {

    /**
     * These three labels serve as the radio button captions and as the values tested in the
     * listener, actionPerformed and showReports, so changing one changes every branch that
     * compares against it.
     */
    public static final String SVE_ROBNE_GRUPE = "Sve robne grupe";
    public static final String ODREDJENA_ROBNA_GRUPA = "Određena robna grupa";
    public static final String ODREDJENI_KUPAC = "Određeni kupac";
    private PzPanel pnlGlavni;
    private JLabel lblInfo;
    private PzDateField dfKrajnjiDatum;
    private PzRadioGroup<String> panelRbs;
    private JLabel lblKrajnjiDatum;
    private PzDateField dfPocetniDatum;
    private JLabel lblPocetniDatum;
    private PzPanel pnlInfo;
    private PzButton btnPotvrdi;
    private JLabel lblKupac;
    private PzComboBox cbValuta;
    private PzPanel pnlValuta;
    private PzTextField tfNazivKupca;
    private PzTextField tfNazivRobneGrupe;
    private PzFieldIndikator indSifraKupca;
    private PzFieldIndikator indRobnaGrupa;
    private PzTextField tfSifra;
    private PzTextField tfRobnaGrupa;
    private JLabel lblRobnaGrupa;
    /**
     * Customer chosen through setEntity; null means none is chosen, which blocks confirmation
     * while the customer option is selected. It is reset to null whenever the customer row is
     * disabled.
     */
    private Komitent entKomitent;
    /**
     * Goods group chosen through setEntity; null blocks confirmation under the specific-group
     * option and is restored whenever the group row is disabled.
     */
    private Robnagrupa entRobnagrupa;
    /**
     * Result of the latest query, shared by the background worker that opens it and by showReports
     * and dispose that read and close it; null before the first run and after dispose.
     */
    private ScrollableCursor cursor = null;

    /**
     * The form is built before currencies are loaded because postInit adds items to cbValuta,
     * which initGUI creates.
     */
    public PzDialogPregledProdaje(JFrame frame) {
        super(frame);
        initGUI();
        postInit();
    }

    /**
     * Fills the currency combo with every Valuta row, showing its name and keeping its currency
     * code as the choice value; that code is later bound as the kurs.oznValuta parameter.
     */
    private void postInit() {

        Query q = PzEntityManager.getEm().createQuery("Select v from Valuta v");
        Iterator<Valuta> i = q.getResultList().iterator();
        // The blank first entry is the default choice: its empty value makes the query skip
        // conversion and makes the report state that amounts are in dinars.
        cbValuta.addItem(new PzChoice("", ""));
        while (i.hasNext()) {
            Valuta v = i.next();
            cbValuta.addItem(new PzChoice(v.getNaziv(), v.getOznValuta()));
        }

    }

    /**
     * Builds the form on nested GridBagLayouts; any exception during construction goes to the
     * exception handler instead of propagating, so the dialog can still open with only part of its
     * controls.
     */
    private void initGUI() {
        try {
            BorderLayout thisLayout = new BorderLayout();
            getContentPane().setLayout(thisLayout);
            {
                this.setTitle("Pregled prodaje");                
                {
                    pnlGlavni = new PzPanel();
                    pnlGlavni.setPaintGradient(true);
                    GridBagLayout pnlGlavniLayout = new GridBagLayout();
                    getContentPane().add(pnlGlavni, BorderLayout.CENTER);
                    pnlGlavniLayout.rowWeights = new double[]{0.0, 0.0, 0.0, 0.1};
                    pnlGlavniLayout.rowHeights = new int[]{85, 100, 103, 7};
                    pnlGlavniLayout.columnWeights = new double[]{0.1, 0.1, 0.1, 0.1};
                    pnlGlavniLayout.columnWidths = new int[]{7, 7, 7, 7};
                    pnlGlavni.setLayout(pnlGlavniLayout);
                    pnlGlavni.setPreferredSize(new Dimension(490, 366));
                    {
                        pnlInfo = new PzPanel();
                        GridBagLayout pnlInfoLayout = new GridBagLayout();
                        // The info panel spans all four rows and columns of the main panel, so it
                        // holds every control and the main grid only frames it.
                        pnlGlavni.add(pnlInfo, new GridBagConstraints(0, 0, 4, 4, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                        pnlInfoLayout.rowWeights = new double[]{0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.1};
                        pnlInfoLayout.rowHeights = new int[]{14, 83, 8, 25, 25, 27, 25, 25, 9, 20};
                        pnlInfoLayout.columnWeights = new double[]{0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.1};
                        pnlInfoLayout.columnWidths = new int[]{15, 100, 100, 88, 109, 146, 7};
                        pnlInfo.setLayout(pnlInfoLayout);
                        {
                            lblInfo = new JLabel();
                            pnlInfo.add(lblInfo, new GridBagConstraints(1, 1, 4, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                            lblInfo.setText("<html>Pregled se ne odnosi na:<br>-Maloprodaju<br>-Magacin sirovina<br>-Magacin poluproizvoda<br>-Magacin gotovih proizvoda</html>");
                            lblInfo.setForeground(new Color(0, 0, 255));
                            lblInfo.setFont(new Font("Tahoma", Font.BOLD, 12));
                            lblInfo.setOpaque(false);
                        }
                        {
                            lblPocetniDatum = new JLabel();
                            pnlInfo.add(lblPocetniDatum, new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 10, 0, 0), 0, 0));
                            lblPocetniDatum.setText("Početni datum");
                        }
                        {
                            dfPocetniDatum = new PzDateField();
                            pnlInfo.add(dfPocetniDatum, new GridBagConstraints(2, 3, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 2, 0), 0, 0));
                        }
                        {
                            lblKrajnjiDatum = new JLabel();
                            pnlInfo.add(lblKrajnjiDatum, new GridBagConstraints(1, 4, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 10, 0, 0), 0, 0));
                            lblKrajnjiDatum.setText("Krajnji datum");
                        }
                        {
                            dfKrajnjiDatum = new PzDateField();
                            pnlInfo.add(dfKrajnjiDatum, new GridBagConstraints(2, 4, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 2, 0), 0, 0));
                        }
                        {
                            // The BoxLayout below stacks the three radio buttons vertically inside
                            // the titled border.
                            panelRbs = new PzRadioGroup(new String[]{SVE_ROBNE_GRUPE, ODREDJENA_ROBNA_GRUPA, ODREDJENI_KUPAC});
                            BoxLayout panelRBsLayout = new BoxLayout(panelRbs, javax.swing.BoxLayout.Y_AXIS);
                            panelRbs.setLayout(panelRBsLayout);
                            pnlInfo.add(panelRbs, new GridBagConstraints(1, 5, 2, 4, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                            panelRbs.setBorder(BorderFactory.createTitledBorder("Izbor"));
                            // The default is selected before the listener is attached, so no
                            // selection event fires for it; the group and customer rows are
                            // instead disabled directly below to match the all-groups choice.
                            panelRbs.setSelectedValue(SVE_ROBNE_GRUPE);
                            panelRbs.setOpaque(false);
                            panelRbs.addRadioGroupListener(new PzRadioGroupListener() {

                                public void selectionChanged(PzRadioGroupEvent evt) {
                                    // Only SELECTED events are handled, so a switch, which also
                                    // deselects the previous button, updates the rows once.
                                    if (evt.getStateChange() == ItemEvent.SELECTED) {
                                        if (evt.getValue().equals(SVE_ROBNE_GRUPE)) {
                                            radioGroupSelectionChanged(SVE_ROBNE_GRUPE);
                                        } else if (evt.getValue().equals(ODREDJENA_ROBNA_GRUPA)) {
                                            radioGroupSelectionChanged(ODREDJENA_ROBNA_GRUPA);
                                        } else if (evt.getValue().equals(ODREDJENI_KUPAC)) {
                                            radioGroupSelectionChanged(ODREDJENI_KUPAC);
                                        }
                                    }
                                }
                            });
                        }
                        {
                            lblRobnaGrupa = new JLabel();
                            pnlInfo.add(lblRobnaGrupa, new GridBagConstraints(3, 6, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 10, 0, 0), 0, 0));
                            lblRobnaGrupa.setText("Robna grupa");
                            lblRobnaGrupa.setEnabled(false);
                        }
                        {
                            tfRobnaGrupa = new PzTextField();
                            pnlInfo.add(tfRobnaGrupa, new GridBagConstraints(4, 6, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 20), 0, 0));
                            // Marks the field as a foreign key to Robnagrupa with
                            // PzDialogRobneGrupe as its lookup dialog; it stays read-only and
                            // unfocusable until the specific-group option enables it.
                            tfRobnaGrupa.setFKField(Robnagrupa.class, PzDialogRobneGrupe.class, true, null);
                            tfRobnaGrupa.setFocusable(false);
                            tfRobnaGrupa.setEditable(false);
                        }
                        {
                            lblKupac = new JLabel();
                            pnlInfo.add(lblKupac, new GridBagConstraints(3, 7, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 10, 0, 0), 0, 0));
                            lblKupac.setText("Šifra kupca");
                            lblKupac.setEnabled(false);
                        }
                        {
                            tfSifra = new PzTextField();
                            pnlInfo.add(tfSifra, new GridBagConstraints(4, 7, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 20), 0, 0));
                            tfSifra.setFKField(Komitent.class, PzDialogKomintenti.class, true, null);
                            tfSifra.setFocusable(false);
                            tfSifra.setEditable(false);
                        }
                        {
                            indRobnaGrupa = new PzFieldIndikator();
                            // The indicator shares grid cell (4,6) with tfRobnaGrupa and is
                            // anchored east, so it sits in the strip that the field's 20-pixel
                            // right inset leaves free.
                            pnlInfo.add(indRobnaGrupa, new GridBagConstraints(4, 6, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.VERTICAL, new Insets(0, 0, 0, 0), 0, 0));
                        }
                        {
                            indSifraKupca = new PzFieldIndikator();
                            // Same overlay as the group indicator, placed over the right edge of
                            // the customer code cell (4,7).
                            pnlInfo.add(indSifraKupca, new GridBagConstraints(4, 7, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.VERTICAL, new Insets(0, 0, 0, 0), 0, 0));
                        }
                        {
                            tfNazivRobneGrupe = new PzTextField();
                            pnlInfo.add(tfNazivRobneGrupe, new GridBagConstraints(5, 6, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 0, 10), 0, 0));
                            tfNazivRobneGrupe.setFocusable(false);
                            tfNazivRobneGrupe.setEditable(false);
                        }
                        {
                            tfNazivKupca = new PzTextField();
                            pnlInfo.add(tfNazivKupca, new GridBagConstraints(5, 7, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 0, 10), 0, 0));
                            tfNazivKupca.setFocusable(false);
                            tfNazivKupca.setEditable(false);
                        }
                        {
                            btnPotvrdi = new PzButton();
                            pnlInfo.add(btnPotvrdi, new GridBagConstraints(4, 9, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
                            btnPotvrdi.setBounds(195, 12, 133, 30);
                            btnPotvrdi.setText("Potvrdi");
                            btnPotvrdi.setFont(new Font("Tahoma", Font.BOLD, 12));
                            btnPotvrdi.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/analitike/resource/img/check.png")));
                            btnPotvrdi.setPreferredSize(new Dimension(115, 33));
                            btnPotvrdi.setActionCommand("potvrdi");
                            btnPotvrdi.addActionListener(this);
                        }
                        {
                            pnlValuta = new PzPanel();
                            pnlInfo.add(pnlValuta, new GridBagConstraints(3, 2, 2, 3, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 10, 0, 20), 0, 0));
                            // With a null layout, the combo is placed only by its absolute bounds
                            // inside the titled border.
                            pnlValuta.setLayout(null);
                            pnlValuta.setBorder(BorderFactory.createTitledBorder("Izbor strane valute"));
                            {
                                cbValuta = new PzComboBox();
                                pnlValuta.add(cbValuta);
                                cbValuta.setBounds(17, 24, 136, 25);
                            }
                        }
                    }
                }
            }
            // Each lookup field is linked to its indicator after both exist, so the field can show
            // its valid or invalid state there.
            tfRobnaGrupa.setStateIndikator(indRobnaGrupa);
            tfSifra.setStateIndikator(indSifraKupca);
            pack();
            // The fixed size set after pack replaces the packed size, and resizing is turned off,
            // so the row and column sizes above must fit within 750 by 377.
            setSize(750, 377);
            setResizable(false);
            // The Swing Application Framework resource map for this class injects properties from
            // resource files into the components by name, which can override texts set above.
            Application.getInstance().getContext().getResourceMap(getClass()).injectComponents(getContentPane());
        } catch (Exception e) {
            PzMysqlExceptionHandler.handle(this, e);
        }
    }

    /**
     * Enables or disables the goods-group row. Disabling also clears the code and name, marks the
     * indicator invalid and forgets entRobnagrupa, so a group picked earlier can never filter a
     * later query. Enabling keeps whatever is already there.
     */
    private void setEnabledRobnaGrupa(boolean enabled) {
        lblRobnaGrupa.setEnabled(enabled);
        tfRobnaGrupa.setEditable(enabled);
        tfRobnaGrupa.setFocusable(enabled);
        indRobnaGrupa.setEnabled(enabled);
        if (enabled == false) {
            tfRobnaGrupa.setVal("");
            tfNazivRobneGrupe.setVal("");

            indRobnaGrupa.setState(PzFieldIndikator.STATE_INVALID);
            entRobnagrupa = null;
        }

    }

    /**
     * Customer counterpart of setEnabledRobnaGrupa: disabling clears code and name, marks the
     * indicator invalid and forgets entKomitent.
     */
    private void setEnabledKupac(boolean enabled) {
        lblKupac.setEnabled(enabled);
        tfSifra.setEditable(enabled);
        tfSifra.setFocusable(enabled);
        indSifraKupca.setEnabled(enabled);
        if (enabled == false) {
            tfSifra.setVal("");
            tfNazivKupca.setVal("");

            indSifraKupca.setState(PzFieldIndikator.STATE_INVALID);
            entKomitent = null;
        }

    }

    /**
     * All groups disables both rows, a specific group enables only the group row, and a specific
     * customer enables only the customer row. Because disabling clears, switching from group to
     * customer discards the chosen group.
     */
    private void radioGroupSelectionChanged(String selection) {

        if (selection.equals(SVE_ROBNE_GRUPE)) {
            setEnabledRobnaGrupa(false);
            setEnabledKupac(false);
        } else if (selection.equals(ODREDJENA_ROBNA_GRUPA)) {
            setEnabledRobnaGrupa(true);
            setEnabledKupac(false);
        } else if (selection.equals(ODREDJENI_KUPAC)) {
            setEnabledRobnaGrupa(false);
            setEnabledKupac(true);
        }

    }

    /**
     * The required selection is checked before the action command is read, so a missing group or
     * customer stops here with a message and an invalid indicator. Otherwise the query runs in a
     * SwingWorker while a wait dialog is shown.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        if (panelRbs.getSelectedValue().equals(ODREDJENA_ROBNA_GRUPA) && entRobnagrupa == null) {
            PzSwingUtility.showInformationMessage(this, "Ne možete nastaviti dalje dok ne popunite sva neophodna polja.");
            indRobnaGrupa.setState(PzFieldIndikator.STATE_INVALID);
            return;
        }
        if (panelRbs.getSelectedValue().equals(ODREDJENI_KUPAC) && entKomitent == null) {
            PzSwingUtility.showInformationMessage(this, "Ne možete nastaviti dalje dok ne popunite sva neophodna polja.");
            indSifraKupca.setState(PzFieldIndikator.STATE_INVALID);
            return;
        }
        // The cast relies on the event source being a PzButton; in this class only btnPotvrdi
        // registers the dialog as its action listener.
        PzButton button = (PzButton) e.getSource();
        String actionCommand = button.getActionCommand();

        if (actionCommand.equals("potvrdi")) {
            // Declared final so the anonymous worker can use it; done() closes this instance when
            // the run ends, whatever the outcome.
            final EntityManager em = PzEntityManager.getEm();

            PzWorkerDialog.showStatus("Molim, sačekajte...", this);
            SwingWorker<Object, Object> worker = new SwingWorker<Object, Object>() {

                @Override
                protected Object doInBackground() throws Exception {

                    // The transaction begins before the query and is committed once the cursor is
                    // open; if anything throws first, done() rolls it back.
                    em.getTransaction().begin();
                    // Closes the cursor left by the previous run before the field is replaced.
                    if (cursor != null) {
                        cursor.close();
                    }
                    String upit = "";
                    // Code of the selected currency, empty for the blank entry; it decides how
                    // every currency placeholder below is replaced.
                    String valuta = cbValuta.getSelectedChoice().getValue().toString();
                    Query q = null;
                    // Column 5 is the net sale value. When return documents d2 (original = d1)
                    // have lines with the same product and price, their summed quantity is
                    // subtracted once. Selling 10 at 50 with 3 returned gives (10-3)*50 = 350, and
                    // the same with returns of 1 and 2; with no matching return it is 10*50 = 500. Columns 6 and 7 sum the rebate on the sale and on
                    // the return lines, but only for documents of the invoice type. The %valuta%
                    // placeholder converts each amount: 1170*1/117 = 10.
                    upit = "SELECT k.sfrKomitent, k.naziv, rg.oznRobGr, rg.naziv, sum(CASE WHEN (ad2.kolicina is null) THEN (ad1.kolicina*ad1.prodCena)%valuta% ELSE (((ad1.kolicina-ad2.kolicina)*ad1.prodCena)%valuta%) END), sum(CASE WHEN (d1.tip = '%tipF%') THEN (ad1.kolicina*(ad1.prodCena*ad1.procRabata/100))%valuta% ELSE 0 END), sum(coalesce(ad2.rabat, 0)%valuta%) "
                            + "FROM RobnaGrupa rg, Artikal a, Radnajedinica rj, "
                            + "(Dokument d1 INNER JOIN ArtikalDokument ad1 ON d1.idDok = ad1.idDok "
                            + "LEFT JOIN Komitent k ON k.sfrKomitent=d1.sfrKomitent%valutaF%) "
                            + "LEFT JOIN (SELECT d2.original, ad2.sfrProizvod, ad2.prodCena, sum(ad2.kolicina) AS kolicina, sum(CASE WHEN (d2.tip = '%tipF%') THEN ad2.kolicina*(ad2.prodCena*ad2.procRabata/100) ELSE 0 END) AS rabat "
                            + "FROM Dokument d2 INNER JOIN ArtikalDokument ad2 ON d2.idDok = ad2.idDok GROUP BY d2.original, ad2.sfrProizvod, ad2.prodCena) ad2 ON d1.idDok = ad2.original AND ad1.sfrProizvod = ad2.sfrProizvod AND ad1.prodCena = ad2.prodCena "
                            + "WHERE %valutaW% d1.datum >= ?1 AND d1.datum <= ?2 AND d1.tip IN ('%tipF%', '%tipFS%') AND "
                            + "d1.oznRj = rj.oznRj AND d1.oznOgranak = rj.oznOgranak AND rj.gTip NOT IN ('E', 'S', 'P', 'G') AND rj.oznRj IN (%listaRj%) and "
                            + "ad1.sfrProizvod = a.sfrProizvod AND "
                            + "a.oznRobGr = rg.oznRobGr AND d1.storno = 0 and d1.arhiviran = 1 ";

                    // The group filter is the entity's list string concatenated directly as the IN
                    // operand, so it is part of the SQL text rather than a bound parameter.
                    if (panelRbs.getSelectedValue().equals(ODREDJENA_ROBNA_GRUPA)) {
                        upit += " and rg.oznRobGr IN " + entRobnagrupa.getRobnaGrupaListAsString();
                    }

                    // Positional numbers after the fixed dates ?1 and ?2 are handed out in order,
                    // and 0 marks an unused one. With both customer and currency, the customer is
                    // ?3 and the currency ?4; with currency only, the currency is ?3.
                    int sledeciParametar = 3;
                    int parametarKomitent = 0;
                    int parametarValuta = 0;
                    if (panelRbs.getSelectedValue().equals(ODREDJENI_KUPAC)) {
                        parametarKomitent = sledeciParametar++;
                        upit += " and k.sfrKomitent=?" + parametarKomitent;
                    }
                    // The currency number is reserved here, but its placeholder enters the SQL
                    // only through the %valutaW% replacement below.
                    if (!valuta.equals("")) {
                        parametarValuta = sledeciParametar++;
                    }
                    // Rows are totalled per goods group and customer; ORDER BY 5 DESC lists the
                    // largest net sale value first.
                    upit += " GROUP BY rg.oznRobGr, k.sfrKomitent, rg.naziv, k.naziv ORDER BY 5 DESC ";

                    // with a foreign currency selected, amounts are converted by the exchange rate on the turnover date
                    upit = upit.replace("%valuta%", valuta.equals("") ? " " : "*kurs.jedinica/kurs.srednji");
                    // The inner join keeps only documents whose turnover date has a Kurs row, so
                    // in a converted report any sale on a date without a rate is left out.
                    upit = upit.replace("%valutaF%", valuta.equals("") ? " " : " INNER JOIN Kurs kurs ON kurs.datum = d1.datPrometa");
                    // The currency condition goes right after WHERE and ends in "and", so it joins
                    // the date condition; it narrows the Kurs join to the chosen currency's rate
                    // for each date.
                    upit = upit.replace("%valutaW%", valuta.equals("") ? " " : (" kurs.oznValuta=?" + parametarValuta + " and"));

                    // An empty list of accessible units is treated as an error: the
                    // PzInfoException thrown here reaches done() through get() and is shown by the
                    // exception handler.
                    if (PzDialogRJ.getAvaliableRjString().equals("")) {
                        throw new PzInfoException("Informacija! Došlo je do greške prilikom dobavljanja liste dostupnih radnih jedinica! Pokušajte ponovo!");
                    }
                    upit = upit.replace("%listaRj%", PzDialogRJ.getAvaliableRjString());
                    // Document type codes are taken from TipDokumentConfig at run time and pasted
                    // into the SQL text.
                    upit = upit.replace("%tipF%", TipDokumentConfig.get().FAKTURA);
                    upit = upit.replace("%tipFI%", TipDokumentConfig.get().FISKALNI_IZVESTAJ);
                    upit = upit.replace("%tipFS%", TipDokumentConfig.get().FAKTURA_SERVISA);
                    q = em.createNativeQuery(upit);
                    // Both dates are bound as the toString() text of the date fields' values; if
                    // getVal() returns null, the call fails here and the error is reported from
                    // done().
                    q.setParameter(1, dfPocetniDatum.getVal().toString());
                    q.setParameter(2, dfKrajnjiDatum.getVal().toString());
                    if (parametarKomitent != 0) {
                        q.setParameter(parametarKomitent, entKomitent.getSfrKomitent());
                    }
                    if (parametarValuta != 0) {
                        q.setParameter(parametarValuta, valuta);
                    }
                    // With this EclipseLink hint, getSingleResult returns a ScrollableCursor over
                    // all rows rather than one row, so the report data source reads rows from the
                    // cursor.
                    q.setHint("eclipselink.cursor.scrollable", "True");
                    cursor = (ScrollableCursor) q.getSingleResult();
                    System.out.println("Kursor je nasao faktura" + cursor.size());
                    // The commit comes after the cursor is opened, and the cursor stays in the
                    // field for showReports.
                    em.getTransaction().commit();

                    return null;
                }

                @Override
                protected void done() {
                    // get() rethrows any failure from doInBackground wrapped in an
                    // ExecutionException, so query errors and the missing-units error all land in
                    // the catch below.
                    try {
                        get();
                        // An empty result ends with an information message and a hidden wait
                        // dialog, and no report is built.
                        if (cursor.size() == 0) {
                            JOptionPane.showMessageDialog(getParent(), "Nema podataka za prikazivanje", "Informacija", JOptionPane.INFORMATION_MESSAGE);
                            PzWorkerDialog.hideStatus();
                            return;
                        }

                        // Exceptions from building the report are also caught below, which hides
                        // the wait dialog.
                        showReports();

                    } catch (Exception ex) {
                        PzMysqlExceptionHandler.handle(PzDialogPregledProdaje.this, ex);
                        PzWorkerDialog.hideStatus();
                        return;
                    } finally {
                        // The rollback runs only while the transaction is still active, which is
                        // the case when doInBackground failed before its commit; em.close runs on
                        // every outcome.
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
     * Title and compiled report file follow the radio choice: both goods-group choices share one
     * layout, while the customer choice uses its own. The chosen entity's code and name go into
     * the title.
     */
    private void showReports() throws Exception {
        List<Object> data = new Vector<Object>();
        Date today = PzDateUtility.getCurrentDate();
        // The data source reads the query rows from the cursor and is also given the data list,
        // into which the company object is added below.
        PzDataSourceExtended ds = new PzDataSourceExtended(data, cursor);
        ds.setAdapter(new PzResultSetDataSourceAdapter());
        String title = "";
        String fname = "";
        // A blank currency value prints "Dinar"; otherwise the chosen currency's combo text is
        // printed, matching the conversion the query applied.
        String valuta = "Vrednosti su izražene u valuti: " + (cbValuta.getSelectedChoice().getValue().equals("") ? "Dinar" : cbValuta.getSelectedChoice().getText());

        if (panelRbs.getSelectedValue().equals(SVE_ROBNE_GRUPE)) {
            title = "PREGLED PRODAJE PO ROBNIM GRUPAMA I KUPCIMA";
            fname = "rs/evvinor/analitike/resource/reports/compiled/pregled.prodaje.robGr.kupac.jasper";
        } else if (panelRbs.getSelectedValue().equals(ODREDJENA_ROBNA_GRUPA)) {
            title = "PREGLED PRODAJE ROBNE GRUPE: [ " + entRobnagrupa.getOznRobGr() + " ] " + entRobnagrupa.getNaziv() + " PO KUPCIMA";
            fname = "rs/evvinor/analitike/resource/reports/compiled/pregled.prodaje.robGr.kupac.jasper";
        } else if (panelRbs.getSelectedValue().equals(ODREDJENI_KUPAC)) {
            title = "PREGLED PRODAJE PO ROBNIM GRUPAM ZA KUPCA : [ " + entKomitent.getSfrKomitent() + " ] " + entKomitent.getNaziv();
            fname = "rs/evvinor/analitike/resource/reports/compiled/pregled.prodaje.robGr.konkretan.kupac.jasper";
        }
        // Report parameters are the title, today's date, an empty reklama value and the currency
        // line.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("title", title);
        params.put("datum", today);
        params.put("reklama", "");
        params.put("valuta", valuta);

        // The company object from PzFirma is added to the list handed to the data source just
        // before the report is created.
        data.add(PzFirma.getFirma());
        PzReportManager.createAndShowReport(this, ds, getClass().getClassLoader().getResource(fname), params, title);
    }

    /**
     * Closes and clears any open cursor before the dialog is disposed, so its result set is
     * released with the window.
     */
    @Override
    public void dispose() {
        if (cursor != null) {
            cursor.close();
            cursor = null;
        }
        super.dispose();
    }

    /**
     * Stores a customer or goods group and shows its code and name in the matching fields. Any
     * other entity type, or null, fails both instanceof tests and changes nothing; the component
     * argument is not read.
     */
    public void setEntity(PzEntity entity, Component component) {
        if (entity instanceof Komitent) {            
            entKomitent = (Komitent) entity;
            if (entKomitent != null) {
                tfSifra.setVal(entKomitent.getSfrKomitent());
                tfNazivKupca.setVal(entKomitent.getNaziv());
            }
        } else if (entity instanceof Robnagrupa) {            
            entRobnagrupa = (Robnagrupa) entity;
            if (entRobnagrupa != null) {
                tfRobnaGrupa.setVal(entRobnagrupa.getOznRobGr());
                tfNazivRobneGrupe.setVal(entRobnagrupa.getNaziv());
            }
        }
    }

    /**
     * Returns an instance made with the empty Boolean constructor, which skips initGUI and
     * postInit, so no components exist and every field is null.
     */
    public static Object getGUIBuilderInstance() {
        return new PzDialogPregledProdaje(Boolean.FALSE);
    }

    public PzDialogPregledProdaje(Boolean initGUI) {
    }
}

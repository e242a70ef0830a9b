/*
 * Collects the filters for a sale or purchase analysis, turns them into one native SQL query, runs
 * that query off the event thread into a scrollable cursor, and then hands the cursor to a
 * compiled Jasper report. The constructor builds the widgets first and then fills the currency
 * combo, which must exist before postInit can use it. Lookups and the setEntity method fill the
 * chosen komitent, proizvodjac, robna grupa and model fields. Choosing an "all" option clears the
 * matching field, and actionPerformed refuses to run while a "chosen" option has no entity behind
 * it. The cursor field holds the last result and is closed before each new run and in dispose.
 */
package rs.evvinor.analitike.gui.pregledi.analizaNabavkeProdajeArtikala;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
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
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingWorker;

import org.eclipse.persistence.queries.ScrollableCursor;
import org.jdesktop.application.Application;
import org.jdesktop.application.ResourceMap;

import rs.evvinor.db.PzEntity;
import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.commons.PzFirma;
import rs.evvinor.db.entity.Komitent;
import rs.evvinor.db.entity.Model;
import rs.evvinor.db.entity.Robnagrupa;
import rs.evvinor.db.entity.Valuta;
import rs.evvinor.exceptions.PzInfoException;
import rs.evvinor.globals.TipDokumentConfig;
import rs.evvinor.reports.PzReportManager;
import rs.evvinor.reports.engine.standard.PzDataSourceExtended;
import rs.evvinor.reports.engine.standard.PzResultSetDataSourceAdapter;
import rs.evvinor.sifarnici.gui.PzDialogKomintenti;
import rs.evvinor.sifarnici.gui.PzDialogModeli;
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

public class PzDialogAnalizaProdajeNabavke extends PzDialog {

    /**
     * Each of these constants is both the text on a radio button and the value that the listeners
     * and actionPerformed compare with equals. Changing the text of one therefore also changes
     * what it matches.
     */
    private final static String NABAVKA = "Nabavka";
    private final static String PRODAJA = "Prodaja";
    private final static String SVI_KOMITENTI = "Svi komitenti";
    private final static String IZABRANI_KOMITENT = "Izabrani komitent";
    private final static String SVI_PROIZVODJACI = "Svi proizvođači";
    private final static String IZABRANI_PROIZVODJACI = "Izabrani proizvođač";
    private final static String SVE_ROBNE_GRUPE = "Sve robne grupe";
    private final static String IZABRANA_ROBNA_GRUPA = "Izabrana robna grupa";
    private final static String SVI_MODELI = "Svi modeli";
    private final static String IZABRANI_MODEL = "Izabrani model";
    private final static String DETALJAN_PREGLED = "Detaljan pregled";
    private final static String ZBIRNI_PREGLED = "Zbirni pregled";
    private PzPanel pnlGlavni;
    private PzPanel panelUlazIzlaz;
    private PzFieldIndikator indSifraKomitenta;
    private JPanel pnlButton;
    private PzRadioGroup<String> panelRbs6; //detalj ili zbirni pregled
    private PzDateField dfDo;
    private PzRadioGroup<String> panelRbs5; //izabir modela (da li postoji)
    private PzPanel pnlModel;
    private PzTextField tfNazivRobneGrupe;
    private PzFieldIndikator indRobnaGrupa;
    private PzTextField tfRobnaGrupa;
    private JLabel lblRobnaGrupa;
    private PzTextField tfSifraProizvodjaca;
    private JLabel lblSifraProizvodjaca;
    private PzPanel pnlProizvodjac;
    private PzTextField tfNazivKomitenta;
    private PzTextField tfSifra;
    private JLabel lblDo;
    private PzDateField dfOd;
    private JLabel lblOd;
    private PzPanel pnlDatum;
    private PzPanel pnlOstalo;
    private PzTextField tfNazivModela;
    private PzFieldIndikator indModel;
    private PzTextField tfModel;
    private JLabel lblModel;
    private PzPanel pnlRobnaGrupa;
    private PzFieldIndikator indSifraProizvodjaca;
    private PzTextField tfNazivProizvodjaca;
    private JLabel lblSifra;
    private PzRadioGroup<String> panelRbs4; //izabir robne grupe (da li postoji)
    private PzRadioGroup<String> panelRbs3; //izabir proizvodjaca (da li postoji)
    private PzRadioGroup<String> panelRbs1; //prodaja ili nabavka
    private PzRadioGroup<String> panelRbs2; //izabiraj komitente (da li postoje)
    /**
     * The customer picked through tfSifra, by lookup dialog or by primary key. It is null whenever
     * "Svi komitenti" is selected or the last lookup found nothing, and actionPerformed reads it
     * both for validation and for the ?n parameter.
     */
    private Komitent komitent;
    /**
     * The manufacturer is also a Komitent row, picked the same way as komitent but through
     * tfSifraProizvodjaca. In the query it is matched against pro.sfrKomitent, which is the
     * Artikal.proizvodjac join.
     */
    private Komitent proizvodjac;
    /**
     * The goods group and model are set only by setEntity and cleared by setEnabledRobnaGrupa or
     * setEnabledModel when the matching "all" option is chosen.
     */
    private Robnagrupa entRobnaGrupa;
    private Model entModel;
    private PzButton btnPotvrdi;
    /**
     * Holds the rows of the last query run. It is written in the worker's doInBackground, read in
     * done and in showReports, and closed before the next query and in dispose.
     */
    private ScrollableCursor cursor = null;
    private PzComboBox cbValute;
    private PzPanel pnlValute;

    /**
     * Order matters here: initGUI creates cbValute and every other field, and postInit then fills
     * cbValute from the database.
     */
    public PzDialogAnalizaProdajeNabavke(javax.swing.JFrame frame) {
        super(frame);
        initGUI();
        postInit();
    }

    /**
     * Loads every Valuta row into the combo. The first item has an empty value, and an empty value
     * means "no foreign currency": the query then leaves amounts unconverted and the report says
     * they are in dinars. For every other item the text is the currency name and the value is its
     * code, which becomes query parameter ?1.
     */
    private void postInit() {
        Query q = PzEntityManager.getEm().createQuery("Select v from Valuta v");
        Iterator<Valuta> iterator = q.getResultList().iterator();
        cbValute.addItem(new PzChoice("", ""));
        while (iterator.hasNext()) {
            Valuta v = iterator.next();
            cbValute.addItem(new PzChoice(v.getNaziv(), v.getOznValuta()));
        }

    }

    private void initGUI() {
        try {
            BorderLayout thisLayout = new BorderLayout();
            getContentPane().setLayout(thisLayout);
            this.setTitle("Analiza prodaje i nabavke");
            {
                pnlGlavni = new PzPanel();
                pnlGlavni.setPaintGradient(true);
                GridBagLayout pnlGlavniLayout = new GridBagLayout();
                getContentPane().add(pnlGlavni, BorderLayout.CENTER);
                // Row 0 and column 0 are 10-pixel margins, so the content panels start at cell
                // (1,1). The last row and column 5 carry weight 0.1 and take any extra space.
                pnlGlavniLayout.rowWeights = new double[]{0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.1};
                pnlGlavniLayout.rowHeights = new int[]{10, 90, 60, 90, 90, 90, 96, 20};
                pnlGlavniLayout.columnWeights = new double[]{0.0, 0.0, 0.0, 0.0, 0.0, 0.1, 0.0};
                pnlGlavniLayout.columnWidths = new int[]{10, 171, 189, 140, 245, 20, 0};
                pnlGlavni.setLayout(pnlGlavniLayout);
                {
                    panelUlazIzlaz = new PzPanel();
                    GridBagLayout thisLayout1 = new GridBagLayout();
                    // The Ulaz/Izlaz panel spans columns 1 to 4 and rows 1 to 2, so it gets at
                    // least 90 + 60 pixels of height. Each later panel then takes one row, from 3
                    // down to 6.
                    pnlGlavni.add(panelUlazIzlaz, new GridBagConstraints(1, 1, 4, 2, 0.0, 0.0,
                            GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                    thisLayout1.rowWeights = new double[]{0.0, 0.0, 0.0, 0.0, 0.0, 0.1};
                    thisLayout1.rowHeights = new int[]{20, 18, 17, 26, 25, 7};
                    thisLayout1.columnWeights = new double[]{0.0, 0.0, 0.0, 0.0, 0.0, 0.1, 0.1};
                    thisLayout1.columnWidths = new int[]{150, 105, 100, 100, 104, 20, 20};
                    panelUlazIzlaz.setLayout(thisLayout1);
                    panelUlazIzlaz.setBorder(BorderFactory.createTitledBorder("Ulaz/Izlaz"));
                    panelUlazIzlaz.setOpaque(false);
                    {
                        // Selects the document kind. Only actionPerformed and showReports read it,
                        // so no listener is attached.
                        panelRbs1 = new PzRadioGroup<String>(new String[]{PRODAJA, NABAVKA});
                        BoxLayout panelRBs1Layout = new BoxLayout(panelRbs1, javax.swing.BoxLayout.Y_AXIS);
                        panelRbs1.setLayout(panelRBs1Layout);
                        panelUlazIzlaz.add(panelRbs1, new GridBagConstraints(0, 0, 1, 3, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                        panelRbs1.setBorder(BorderFactory.createTitledBorder("Izbor dokumenta"));
                        panelRbs1.setSelectedValue(PRODAJA);
                        panelRbs1.setOpaque(false);
                    }
                    {
                        panelRbs2 = new PzRadioGroup<String>(new String[]{SVI_KOMITENTI, IZABRANI_KOMITENT});
                        BoxLayout panelRBs2Layout = new BoxLayout(panelRbs2, javax.swing.BoxLayout.Y_AXIS);
                        panelRbs2.setLayout(panelRBs2Layout);
                        panelUlazIzlaz.add(panelRbs2, new GridBagConstraints(1, 0, 1, 3, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                        panelRbs2.setBorder(BorderFactory.createTitledBorder("Izbor komitenta"));
                        // The default is set before the listener is registered, so the listener
                        // does not run for it. That is why the label, field and indicator below
                        // are disabled directly when they are created.
                        panelRbs2.setSelectedValue(SVI_KOMITENTI);
                        panelRbs2.setOpaque(false);
                        panelRbs2.addRadioGroupListener(new PzRadioGroupListener() {

                            @Override
                            public void selectionChanged(PzRadioGroupEvent evt) {
                                // Only selections (SELECTED) are handled. Any other event
                                // leaves the fields as they are.
                                if (evt.getStateChange() == ItemEvent.SELECTED) {
                                    if (evt.getValue().equals(SVI_KOMITENTI)) {
                                        // Switching back to "all" also clears komitent, so an
                                        // earlier pick cannot silently remain a filter.
                                        setEnabledKomitent(false);
                                    } else if (evt.getValue().equals(IZABRANI_KOMITENT)) {
                                        setEnabledKomitent(true);
                                    }
                                }
                            }
                        });
                        {
                            lblSifra = new JLabel();
                            panelUlazIzlaz.add(lblSifra, new GridBagConstraints(1, 4, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 10, 0, 0), 0, 0));
                            lblSifra.setText("Šifra komitenta");
                            lblSifra.setEnabled(false);
                        }
                        {
                            tfSifra = new PzTextField();
                            panelUlazIzlaz.add(tfSifra, new GridBagConstraints(2, 4, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                            // It stays neither editable nor focusable until
                            // setEnabledKomitent(true) runs, so Enter can reach this field only
                            // after "Izabrani komitent" is chosen.
                            tfSifra.setEditable(false);
                            tfSifra.setFocusable(false);
                            tfSifra.addKeyListener(new KeyAdapter() {

                                @Override
                                public void keyPressed(KeyEvent evt) {
                                    // Enter on an empty field opens the customer picker. Enter
                                    // with text looks the code up directly as the Komitent primary
                                    // key. Either way komitent is overwritten with the result, so
                                    // a cancelled pick or an unknown code leaves it null even when
                                    // an earlier choice is still shown. actionPerformed then
                                    // blocks until a valid pick is made.
                                    if (evt.getKeyCode() == KeyEvent.VK_ENTER) {
                                        if (tfSifra.getVal().equals("")) {
                                            komitent = PzDialogKomintenti.getKomitent(PzDialogAnalizaProdajeNabavke.this);
                                            if (komitent == null) {
                                                return;
                                            } else {
                                                tfSifra.setVal(komitent.getSfrKomitent());
                                                tfNazivKomitenta.setVal(komitent.getNaziv());
                                                indSifraKomitenta.setState(PzFieldIndikator.STATE_VALID);
                                            }
                                        } else {
                                            EntityManager em = PzEntityManager.getEm();
                                            // em.find returns null when no row has this key, and
                                            // that null is what triggers the message below.
                                            komitent = em.find(Komitent.class, tfSifra.getVal());
                                            if (komitent == null) {
                                                JOptionPane.showMessageDialog(PzDialogAnalizaProdajeNabavke.this, "Podatak sa izabranom šifrom ne postoji u bazi! Molim izaberite drugu šifru.", "Informacija", JOptionPane.INFORMATION_MESSAGE);
                                                return;
                                            } else {
                                                tfSifra.setVal(komitent.getSfrKomitent());
                                                tfNazivKomitenta.setVal(komitent.getNaziv());
                                                indSifraKomitenta.setState(PzFieldIndikator.STATE_VALID);

                                            }
                                        }
                                    }
                                }
                            });
                        }
                        {
                            tfNazivKomitenta = new PzTextField();
                            // The name field starts in the same column as the indicator but has a
                            // 25-pixel left inset. The indicator, anchored WEST with no fill, sits
                            // in that gap beside the code field.
                            panelUlazIzlaz.add(tfNazivKomitenta, new GridBagConstraints(3, 4, 4, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 25, 0, 0), 0, 0));
                            tfNazivKomitenta.setFocusable(false);
                            tfNazivKomitenta.setEditable(false);
                        }
                        {
                            indSifraKomitenta = new PzFieldIndikator();
                            panelUlazIzlaz.add(indSifraKomitenta, new GridBagConstraints(3, 4, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
                            indSifraKomitenta.setEnabled(false);
                        }
                    }
                }
                {
                    pnlProizvodjac = new PzPanel();
                    GridBagLayout pnlProizvodjacLayout = new GridBagLayout();
                    pnlGlavni.add(pnlProizvodjac, new GridBagConstraints(1, 3, 4, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                    pnlProizvodjacLayout.rowWeights = new double[]{0.0, 0.0, 0.1};
                    pnlProizvodjacLayout.rowHeights = new int[]{25, 25, 7};
                    pnlProizvodjacLayout.columnWeights = new double[]{0.0, 0.0, 0.0, 0.0, 0.1, 0.0, 0.1};
                    pnlProizvodjacLayout.columnWidths = new int[]{150, 105, 100, 130, 20, 119, 7};
                    pnlProizvodjac.setLayout(pnlProizvodjacLayout);
                    pnlProizvodjac.setBorder(BorderFactory.createTitledBorder("Proizvođač"));
                    pnlProizvodjac.setOpaque(false);
                    {
                        // Same pattern as the customer group: "all" clears and disables the code
                        // field, and "chosen" enables it for an Enter lookup.
                        panelRbs3 = new PzRadioGroup<String>(new String[]{SVI_PROIZVODJACI, IZABRANI_PROIZVODJACI});
                        BoxLayout panelRBs3Layout = new BoxLayout(panelRbs3, javax.swing.BoxLayout.Y_AXIS);
                        panelRbs3.setLayout(panelRBs3Layout);
                        pnlProizvodjac.add(panelRbs3, new GridBagConstraints(0, 0, 1, 3, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                        // Adding panelRbs2 again to the same container replaces its earlier
                        // constraints. It therefore ends up in column 0, rows 3 to 5 of the
                        // Ulaz/Izlaz panel instead of column 1, rows 0 to 2.
                        panelUlazIzlaz.add(panelRbs2, new GridBagConstraints(0, 3, 1, 3, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                        // The name gives the resource map injected at the end of initGUI a key by
                        // which it can reach this component.
                        panelRbs2.setName("panelRbs2");
                        panelRbs3.setBorder(BorderFactory.createTitledBorder("Izbor"));
                        panelRbs3.setSelectedValue(SVI_PROIZVODJACI);
                        panelRbs3.setOpaque(false);
                        panelRbs3.addRadioGroupListener(new PzRadioGroupListener() {

                            @Override
                            public void selectionChanged(PzRadioGroupEvent evt) {
                                if (evt.getStateChange() == ItemEvent.SELECTED) {
                                    if (evt.getValue().equals(SVI_PROIZVODJACI)) {
                                        setEnabledProizvodjac(false);
                                    } else if (evt.getValue().equals(IZABRANI_PROIZVODJACI)) {
                                        setEnabledProizvodjac(true);
                                    }
                                }
                            }
                        });

                        {
                            lblSifraProizvodjaca = new JLabel();
                            pnlProizvodjac.add(lblSifraProizvodjaca, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 10, 0, 0), 0, 0));
                            lblSifraProizvodjaca.setText("Šifra proizvođača");
                            lblSifraProizvodjaca.setEnabled(false);
                        }
                        {
                            tfSifraProizvodjaca = new PzTextField();
                            pnlProizvodjac.add(tfSifraProizvodjaca, new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                            tfSifraProizvodjaca.setFocusable(false);
                            tfSifraProizvodjaca.setEditable(false);

                            // The manufacturer lookup works the same way as the customer lookup.
                            // It uses the same Komitent picker, and on a cancel or a miss it
                            // overwrites proizvodjac with null.
                            tfSifraProizvodjaca.addKeyListener(new KeyAdapter() {

                                @Override
                                public void keyPressed(KeyEvent evt) {
                                    if (evt.getKeyCode() == KeyEvent.VK_ENTER) {
                                        if (tfSifraProizvodjaca.getVal().equals("")) {
                                            // A manufacturer is chosen from the same Komitent list
                                            // as a customer. The query joins it through
                                            // Artikal.proizvodjac, not through the document.
                                            proizvodjac = PzDialogKomintenti.getKomitent(PzDialogAnalizaProdajeNabavke.this);
                                            if (proizvodjac == null) {
                                                return;
                                            } else {
                                                tfSifraProizvodjaca.setVal(proizvodjac.getSfrKomitent());
                                                tfNazivProizvodjaca.setVal(proizvodjac.getNaziv());
                                                indSifraProizvodjaca.setState(PzFieldIndikator.STATE_VALID);
                                            }
                                        } else {
                                            EntityManager em = PzEntityManager.getEm();
                                            proizvodjac = em.find(Komitent.class, tfSifraProizvodjaca.getVal());
                                            if (proizvodjac == null) {
                                                JOptionPane.showMessageDialog(PzDialogAnalizaProdajeNabavke.this, "Podatak sa izabranom šifrom ne postoji u bazi! Molim izaberite drugu šifru.", "Informacija", JOptionPane.INFORMATION_MESSAGE);
                                                return;
                                            } else {
                                                tfSifraProizvodjaca.setVal(proizvodjac.getSfrKomitent());
                                                tfNazivProizvodjaca.setVal(proizvodjac.getNaziv());
                                                indSifraProizvodjaca.setState(PzFieldIndikator.STATE_VALID);

                                            }
                                        }
                                    }
                                }
                            });
                        }
                    }
                    {
                        tfNazivProizvodjaca = new PzTextField();
                        pnlProizvodjac.add(tfNazivProizvodjaca, new GridBagConstraints(3, 1, 4, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 25, 0, 0), 0, 0));
                        tfNazivProizvodjaca.setEditable(false);
                        tfNazivProizvodjaca.setFocusable(false);
                    }
                    {
                        indSifraProizvodjaca = new PzFieldIndikator();
                        // The indicator shares the name field's cell and sits in its 25-pixel left
                        // inset, as in the customer row.
                        pnlProizvodjac.add(indSifraProizvodjaca, new GridBagConstraints(3, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
                        indSifraProizvodjaca.setEnabled(false);
                    }
                }
                {
                    pnlRobnaGrupa = new PzPanel();
                    GridBagLayout pnlRobnaGrupaLayout = new GridBagLayout();
                    pnlGlavni.add(pnlRobnaGrupa, new GridBagConstraints(1, 4, 4, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                    pnlRobnaGrupaLayout.rowWeights = new double[]{0.0, 0.0, 0.1};
                    pnlRobnaGrupaLayout.rowHeights = new int[]{26, 25, 7};
                    pnlRobnaGrupaLayout.columnWeights = new double[]{0.0, 0.0, 0.0, 0.1, 0.1, 0.1};
                    pnlRobnaGrupaLayout.columnWidths = new int[]{150, 105, 100, 7, 20, 7};
                    pnlRobnaGrupa.setLayout(pnlRobnaGrupaLayout);
                    pnlRobnaGrupa.setBorder(BorderFactory.createTitledBorder("Robna grupa"));
                    pnlRobnaGrupa.setOpaque(false);
                    {
                        // There is no key listener on tfRobnaGrupa. entRobnaGrupa is filled only
                        // by setEntity, so "Izabrana robna grupa" stays blocked in actionPerformed
                        // until that method has received a Robnagrupa.
                        panelRbs4 = new PzRadioGroup<String>(new String[]{SVE_ROBNE_GRUPE, IZABRANA_ROBNA_GRUPA});
                        BoxLayout panelRBs4Layout = new BoxLayout(panelRbs4, javax.swing.BoxLayout.Y_AXIS);
                        panelRbs4.setLayout(panelRBs4Layout);
                        pnlRobnaGrupa.add(panelRbs4, new GridBagConstraints(0, 0, 1, 3, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                        panelRbs4.setBorder(BorderFactory.createTitledBorder("Izbor"));
                        panelRbs4.setSelectedValue(SVE_ROBNE_GRUPE);
                        panelRbs4.setOpaque(false);
                        panelRbs4.addRadioGroupListener(new PzRadioGroupListener() {

                            @Override
                            public void selectionChanged(PzRadioGroupEvent evt) {
                                if (evt.getStateChange() == ItemEvent.SELECTED) {
                                    if (evt.getValue().equals(SVE_ROBNE_GRUPE)) {
                                        setEnabledRobnaGrupa(false);
                                    } else if (evt.getValue().equals(IZABRANA_ROBNA_GRUPA)) {
                                        setEnabledRobnaGrupa(true);
                                    }
                                }
                            }
                        });
                        {
                            lblRobnaGrupa = new JLabel();
                            pnlRobnaGrupa.add(lblRobnaGrupa, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 10, 0, 0), 0, 0));
                            lblRobnaGrupa.setText("Robna grupa");
                            lblRobnaGrupa.setEnabled(false);
                        }
                        {
                            tfRobnaGrupa = new PzTextField();
                            pnlRobnaGrupa.add(tfRobnaGrupa, new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                            // Makes the code field a foreign-key field tied to Robnagrupa and its
                            // picker dialog. Its indicator is linked after the whole layout is
                            // built.
                            tfRobnaGrupa.setFKField(Robnagrupa.class, PzDialogRobneGrupe.class, true, null);
                            tfRobnaGrupa.setFocusable(false);
                            tfRobnaGrupa.setEditable(false);
                        }
                        {
                            indRobnaGrupa = new PzFieldIndikator();
                            pnlRobnaGrupa.add(indRobnaGrupa, new GridBagConstraints(3, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
                            indRobnaGrupa.setEnabled(false);
                        }
                        {
                            tfNazivRobneGrupe = new PzTextField();
                            // The name field spans columns 3 to 5 with a 25-pixel left inset,
                            // which leaves room for indRobnaGrupa in column 3.
                            pnlRobnaGrupa.add(tfNazivRobneGrupe, new GridBagConstraints(3, 1, 3, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 25, 0, 0), 0, 0));
                            tfNazivRobneGrupe.setFocusable(false);
                            tfNazivRobneGrupe.setEditable(false);
                        }
                    }
                }
                {
                    pnlModel = new PzPanel();
                    GridBagLayout thisLayout3 = new GridBagLayout();
                    pnlGlavni.add(pnlModel, new GridBagConstraints(1, 5, 4, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                    thisLayout3.rowWeights = new double[]{0.0, 0.0, 0.1};
                    thisLayout3.rowHeights = new int[]{25, 25, 7};
                    thisLayout3.columnWeights = new double[]{0.0, 0.0, 0.0, 0.1, 0.1};
                    thisLayout3.columnWidths = new int[]{150, 105, 100, 7, 7};
                    pnlModel.setLayout(thisLayout3);
                    pnlModel.setBorder(BorderFactory.createTitledBorder("Izbor modela"));
                    pnlModel.setOpaque(false);
                    {
                        // Like the goods group, a chosen model reaches entModel only through
                        // setEntity. Selecting "Svi modeli" clears it again.
                        panelRbs5 = new PzRadioGroup<String>(new String[]{SVI_MODELI, IZABRANI_MODEL});
                        BoxLayout panelRBs5Layout = new BoxLayout(panelRbs5, javax.swing.BoxLayout.Y_AXIS);
                        panelRbs5.setLayout(panelRBs5Layout);
                        pnlModel.add(panelRbs5, new GridBagConstraints(0, 0, 1, 3, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                        panelRbs5.setBorder(BorderFactory.createTitledBorder("Izbor"));
                        panelRbs5.setSelectedValue(SVI_MODELI);
                        panelRbs5.setOpaque(false);
                        panelRbs5.addRadioGroupListener(new PzRadioGroupListener() {

                            @Override
                            public void selectionChanged(PzRadioGroupEvent evt) {
                                if (evt.getStateChange() == ItemEvent.SELECTED) {
                                    if (evt.getValue().equals(SVI_MODELI)) {
                                        setEnabledModel(false);
                                    } else if (evt.getValue().equals(IZABRANI_MODEL)) {
                                        setEnabledModel(true);
                                    }
                                }
                            }
                        });
                        {
                            lblModel = new JLabel();
                            pnlModel.add(lblModel, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 10, 0, 0), 0, 0));
                            lblModel.setText("Model");
                            lblModel.setEnabled(false);
                        }
                        {
                            tfModel = new PzTextField();
                            pnlModel.add(tfModel, new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                            // An FK field for Model with its picker dialog, configured the same
                            // way as the goods group field.
                            tfModel.setFKField(Model.class, PzDialogModeli.class, true, null);
                            tfModel.setEditable(false);
                            tfModel.setFocusable(false);
                        }
                        {
                            tfNazivModela = new PzTextField();
                            pnlModel.add(tfNazivModela, new GridBagConstraints(3, 1, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 25, 0, 0), 0, 0));
                            tfNazivModela.setFocusable(false);
                            tfNazivModela.setEditable(false);
                        }
                        {
                            indModel = new PzFieldIndikator();
                            pnlModel.add(indModel, new GridBagConstraints(3, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
                            indModel.setEnabled(false);
                        }
                    }
                }
                {
                    pnlOstalo = new PzPanel();
                    GridBagLayout pnlOstaloLayout = new GridBagLayout();
                    pnlGlavni.add(pnlOstalo, new GridBagConstraints(1, 6, 4, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                    // All four rows have equal weight and a 7-pixel minimum. The sub-panels each
                    // span all four rows, so their own preferred heights set this panel's height.
                    pnlOstaloLayout.rowWeights = new double[]{0.1, 0.1, 0.1, 0.1};
                    pnlOstaloLayout.rowHeights = new int[]{7, 7, 7, 7};
                    pnlOstaloLayout.columnWeights = new double[]{0.0, 0.0, 0.0, 0.0, 0.1};
                    pnlOstaloLayout.columnWidths = new int[]{150, 130, 188, 186, 7};
                    pnlOstalo.setLayout(pnlOstaloLayout);
                    pnlOstalo.setBorder(BorderFactory.createTitledBorder("Ostali parametri"));
                    pnlOstalo.setOpaque(false);
                    {
                        pnlDatum = new PzPanel();
                        GridBagLayout pnlDatumLayout = new GridBagLayout();
                        pnlOstalo.add(pnlDatum, new GridBagConstraints(2, 0, 1, 4, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                        pnlDatumLayout.rowWeights = new double[]{0.0, 0.0};
                        pnlDatumLayout.rowHeights = new int[]{27, 27};
                        pnlDatumLayout.columnWeights = new double[]{0.0, 0.0, 0.0, 0.1};
                        pnlDatumLayout.columnWidths = new int[]{52, 55, 55, 7};
                        pnlDatum.setLayout(pnlDatumLayout);
                        pnlDatum.setBorder(BorderFactory.createTitledBorder("Period"));
                        pnlDatum.setOpaque(false);
                        {
                            lblOd = new JLabel();
                            pnlDatum.add(lblOd, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 10, 0, 0), 0, 0));
                            lblOd.setText("Od");
                        }
                        {
                            // The two date fields give the period. Their values are later pasted
                            // as text into the query between single quotes, and both limits are
                            // inclusive (>= and <=).
                            dfOd = new PzDateField();
                            pnlDatum.add(dfOd, new GridBagConstraints(1, 0, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 2, 0), 0, 0));
                        }
                        {
                            lblDo = new JLabel();
                            pnlDatum.add(lblDo, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 10, 0, 0), 0, 0));
                            lblDo.setText("Do");
                        }
                        {
                            dfDo = new PzDateField();
                            pnlDatum.add(dfDo, new GridBagConstraints(1, 1, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 2, 0), 0, 0));
                        }
                    }
                    {
                        // Defaults to the detailed view. actionPerformed does not read this choice
                        // when it builds the query.
                        panelRbs6 = new PzRadioGroup<String>(new String[]{DETALJAN_PREGLED, ZBIRNI_PREGLED});
                        BoxLayout panelRBs6Layout = new BoxLayout(panelRbs6, javax.swing.BoxLayout.Y_AXIS);
                        panelRbs6.setLayout(panelRBs6Layout);
                        pnlOstalo.add(panelRbs6, new GridBagConstraints(0, 0, 1, 4, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                        panelRbs6.setBorder(BorderFactory.createTitledBorder("Oblik pregleda"));
                        panelRbs6.setSelectedValue(DETALJAN_PREGLED);
                        panelRbs6.setOpaque(false);
                    }
                    {
                        pnlButton = new JPanel();
                        // The button panel sits in column 3, rows 1 to 3. Its default FlowLayout
                        // places the button by its preferred size of 115×33, so the bounds set
                        // below are recalculated by the layout.
                        pnlOstalo.add(pnlButton, new GridBagConstraints(3, 1, 1, 3, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                        pnlButton.setOpaque(false);
                        {
                            btnPotvrdi = new PzButton();
                            pnlButton.add(btnPotvrdi);
                            btnPotvrdi.setBounds(195, 12, 133, 30);
                            btnPotvrdi.setText("Potvrdi");
                            btnPotvrdi.setFont(new java.awt.Font("Tahoma", java.awt.Font.BOLD, 12));
                            btnPotvrdi.setIcon(new javax.swing.ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/analitike/resource/img/check.png")));
                            btnPotvrdi.setPreferredSize(new java.awt.Dimension(115, 33));
                            btnPotvrdi.setActionCommand("potvrdi");
                            // The dialog itself is the listener, and the "potvrdi" command is what
                            // actionPerformed checks before it starts the query.
                            btnPotvrdi.addActionListener(this);

                        }
                    }
                    {
                        pnlValute = new PzPanel();
                        GridBagLayout pnlValuteLayout = new GridBagLayout();
                        // The currency panel sits in column 1 between the view choice and the
                        // period. The combo fills its middle row across all three columns.
                        pnlOstalo.add(pnlValute, new GridBagConstraints(1, 0, 1, 4, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                        pnlValute.setBorder(BorderFactory.createTitledBorder("Izbor strane valute"));
                        pnlValute.setOpaque(false);
                        pnlValuteLayout.rowWeights = new double[]{0.1, 0.1, 0.1};
                        pnlValuteLayout.rowHeights = new int[]{7, 7, 7};
                        pnlValuteLayout.columnWeights = new double[]{0.1, 0.1, 0.1};
                        pnlValuteLayout.columnWidths = new int[]{7, 7, 7};
                        pnlValute.setLayout(pnlValuteLayout);
                        {
                            cbValute = new PzComboBox();
                            pnlValute.add(cbValute, new GridBagConstraints(0, 1, 3, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

                        }
                    }
                }
            }
            // Links each code field to its indicator. setEnabled* still sets the indicator state
            // directly when a section is switched back to "all".
            tfSifra.setStateIndikator(indSifraKomitenta);
            tfSifraProizvodjaca.setStateIndikator(indSifraProizvodjaca);
            tfRobnaGrupa.setStateIndikator(indRobnaGrupa);
            tfModel.setStateIndikator(indModel);
            pack();
            this.setPreferredSize(new Dimension(779, 670));
            this.setResizable(false);
            // The Swing Application Framework resource map for this class sets properties on named
            // components in the content pane. This is applied last, so it can override texts set
            // above.
            ResourceMap map = Application.getInstance().getContext().getResourceMap(getClass());
            map.injectComponents(getContentPane());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // All four checks run before the action command is read, so any action event that reaches
        // this method is validated. Each check fails only when its "chosen" option is selected but
        // the matching field is still null, for example "Izabrani model" with no entModel.
        if (panelRbs2.getSelectedValue().equals(IZABRANI_KOMITENT) && komitent == null) {
            PzSwingUtility.showInformationMessage(this, "Ne možete nastaviti dalje dok ne popunite sva neophodna polja.");
            return;
        }
        if (panelRbs3.getSelectedValue().equals(IZABRANI_PROIZVODJACI) && proizvodjac == null) {
            PzSwingUtility.showInformationMessage(this, "Ne možete nastaviti dalje dok ne popunite sva neophodna polja.");
            return;
        }
        if (panelRbs4.getSelectedValue().equals(IZABRANA_ROBNA_GRUPA) && entRobnaGrupa == null) {
            PzSwingUtility.showInformationMessage(this, "Ne možete nastaviti dalje dok ne popunite sva neophodna polja.");
            return;
        }
        if (panelRbs5.getSelectedValue().equals(IZABRANI_MODEL) && entModel == null) {
            PzSwingUtility.showInformationMessage(this, "Ne možete nastaviti dalje dok ne popunite sva neophodna polja.");
            return;
        }

        // The cast relies on the source being a PzButton. In this class only btnPotvrdi registers
        // this dialog as its listener.
        PzButton button = (PzButton) e.getSource();
        String actionCommand = button.getActionCommand();
        if (actionCommand.equals("potvrdi")) {
            // The entity manager is captured for the worker. Its transaction begins in
            // doInBackground, and it is always closed in done, whether the run succeeds or fails.
            final EntityManager em = PzEntityManager.getEm();
            // The status dialog opens on the event thread before the worker starts. done hides it
            // on the empty-result and error paths.
            PzWorkerDialog.showStatus("Molim, sačekajte...", this);
            SwingWorker<Object, Object> worker = new SwingWorker<Object, Object>() {
                @Override
                protected Object doInBackground() throws Exception {
                    em.getTransaction().begin();
                    // The previous result is closed before the field is overwritten with a new
                    // cursor, so re-running the analysis releases the old one.
                    if (cursor != null) {
                        cursor.close();
                    }
                    String upit = "";
                    Query q = null;
                    // The empty value comes from the first combo entry, added in postInit, and
                    // means no conversion.
                    String valuta = cbValute.getSelectedChoice().getValue().toString();
                    List<Object> parametri = new Vector<Object>();
                    // The currency code is added first so that it is parameter ?1, which is the
                    // index that the %valutaW% text hard-codes.
                    if (!valuta.equals("")) {
                        parametri.add(valuta);
                    }
                    if (panelRbs1.getSelectedValue().equals(PRODAJA)) {
                        // This is a native SQL template. The %...% tokens and
                        // ':datumOd'/':datumDo' are plain text swapped in by the replace calls
                        // below, not query parameters. Sale rows come from the four document types
                        // put in at 668-671. A d1 row counts only if it is not storno, is
                        // arhiviran, and its radna jedinica is in the available list. The ad2 side
                        // sums the lines of the documents whose original is d1 per product and
                        // prodCena, so several such documents meet each line once. Where none
                        // exist, the sums over ad2 are NULL.
                        upit = "SELECT ad1.sfrProizvod, ad1.naziv, sum(ad1.kolicina), sum(ad2.kolicina), sum((ad1.kolicina*ad1.Cena)%valuta%), sum((ad2.iznos)%valuta%), pro.sfrKomitent, pro.naziv, rg.oznRobGr, rg.naziv, m.oznModel, m.naziv "
                                + "FROM RobnaGrupa rg, Radnajedinica rj, ((Artikal a "
                                + "LEFT JOIN Komitent pro "
                                + "ON a.proizvodjac = pro.sfrKomitent) "
                                + "LEFT JOIN Model m "
                                + "ON a.oznModel = m.oznModel), "
                                + "(Dokument d1 "
                                + "INNER JOIN ArtikalDokument ad1 "
                                + "ON d1.idDok = ad1.idDok "
                                + "LEFT JOIN Komitent k ON d1.sfrKomitent = k.sfrKomitent %valutaF%) LEFT JOIN (SELECT d2.original, ad2.sfrProizvod, ad2.prodCena, sum(ad2.kolicina) AS kolicina, sum(ad2.kolicina*ad2.Cena) AS iznos FROM Dokument d2 "
                                + "INNER JOIN ArtikalDokument ad2 ON d2.idDok = ad2.idDok GROUP BY d2.original, ad2.sfrProizvod, ad2.prodCena) ad2 "
                                + "ON d1.idDok = ad2.original "
                                + "AND ad1.sfrProizvod = ad2.sfrProizvod "
                                + "AND ad1.prodCena = ad2.prodCena "
                                + "WHERE %valutaW% d1.datum >= ':datumOd' "
                                + "AND d1.datum <= ':datumDo' " //uslov za datum!!!
                                + " AND rj.oznRj = d1.oznRj and rj.oznOgranak = d1.oznOgranak and d1.tip IN ('%tipF%', '%tipFI%', '%tipFS%', '%tipFR%') AND rj.oznRj IN (%listaRj%)"
                                + " and d1.storno = 0 and d1.arhiviran = 1 "
                                + "AND ad1.sfrProizvod = a.sfrProizvod "
                                + "AND a.oznRobGr = rg.oznRobGr ";
                    }
                    // This is the purchase variant. It reads only documents of type %tipK%, and
                    // amounts use nabCena instead of Cena. The ad2 sums are still matched on
                    // prodCena. The column order is the same as in the sale query, so both feed
                    // the same report.
                    if (panelRbs1.getSelectedValue().equals(NABAVKA)) {
                        upit = "SELECT ad1.sfrProizvod, ad1.naziv, sum(ad1.kolicina),  sum(ad2.kolicina), sum((ad1.kolicina*ad1.nabCena)%valuta%), sum((ad2.iznos)%valuta%), pro.sfrKomitent, pro.naziv, rg.oznRobGr, rg.naziv, m.oznModel, m.naziv "
                                + "FROM RobnaGrupa rg, Radnajedinica rj, "
                                + "((Artikal a LEFT JOIN Komitent pro "
                                + " ON a.proizvodjac = pro.sfrKomitent) LEFT JOIN Model m "
                                + "ON a.oznModel = m.oznModel), "
                                + "(Dokument d1 INNER JOIN ArtikalDokument ad1 "
                                + "ON d1.idDok = ad1.idDok LEFT JOIN Komitent k ON d1.sfrKomitent = k.sfrKomitent %valutaF%) "
                                + "LEFT JOIN (SELECT d2.original, ad2.sfrProizvod, ad2.prodCena, sum(ad2.kolicina) AS kolicina, sum(ad2.kolicina*ad2.nabCena) AS iznos FROM Dokument d2 INNER JOIN ArtikalDokument ad2 "
                                + "ON d2.idDok = ad2.idDok GROUP BY d2.original, ad2.sfrProizvod, ad2.prodCena) ad2 "
                                + "ON d1.idDok = ad2.original "
                                + "AND ad1.sfrProizvod = ad2.sfrProizvod "
                                + "AND ad1.prodCena = ad2.prodCena "
                                + "WHERE %valutaW% d1.datum >= ':datumOd' " //uslov za datum!!!
                                + " AND d1.datum <= ':datumDo' "
                                + "AND d1.tip = '%tipK%' "
                                + "AND d1.storno = 0 and d1.arhiviran = 1 "
                                + "AND ad1.sfrProizvod = a.sfrProizvod "
                                + "AND rj.oznRj = d1.oznRj and rj.oznOgranak = d1.oznOgranak and rj.oznRj IN (%listaRj%) "
                                + "and a.oznRobGr = rg.oznRobGr ";
                    }
                    // Parameter indexes follow the list size at the moment each filter is
                    // appended. Example: with a currency and a chosen customer and model, the
                    // currency is ?1, k.sfrKomitent is ?2 and m.oznModel is ?3. Without a currency
                    // they are ?1 and ?2.
                    if (panelRbs2.getSelectedValue().equals(IZABRANI_KOMITENT)) {
                        upit += " and k.sfrKomitent=?" + (parametri.size() + 1);
                        parametri.add(komitent.getSfrKomitent());
                    }
                    if (panelRbs3.getSelectedValue().equals(IZABRANI_PROIZVODJACI)) {
                        upit += " and pro.sfrKomitent =?" + (parametri.size() + 1);
                        parametri.add(proizvodjac.getSfrKomitent());
                    }
                    if (panelRbs4.getSelectedValue().equals(IZABRANA_ROBNA_GRUPA)) {
                        // The text returned for the goods group is appended straight after IN with
                        // no parentheses added here, so it must supply its own. It is pasted into
                        // the SQL rather than bound as a parameter, which is why parametri does
                        // not grow.
                        upit += " and rg.oznRobGr IN " + entRobnaGrupa.getRobnaGrupaListAsString();
                    }
                    if (panelRbs5.getSelectedValue().equals(IZABRANI_MODEL)) {
                        upit += " and m.oznModel = ?" + (parametri.size() + 1);
                        parametri.add(entModel.getOznModel());
                    }
                    // The dates replace the ':datumOd' and ':datumDo' text inside the quotes of
                    // the template. They are literal text in the SQL, not bound parameters.
                    upit = upit.replace(":datumOd", dfOd.getVal().toString());
                    upit = upit.replace(":datumDo", dfDo.getVal().toString());
                    // Grouping is by product within manufacturer, goods group and model, so each
                    // product gets one row of summed quantities and amounts for the whole period.
                    // sfrSort is grouped on so that it can drive the final ORDER BY.
                    upit += " GROUP BY pro.sfrKomitent, pro.naziv, rg.oznRobGr, rg.naziv, m.oznModel, m.naziv,  ad1.sfrProizvod, ad1.sfrSort, ad1.naziv"
                            + " ORDER BY pro.sfrKomitent, rg.oznRobGr, m.oznModel, ad1.sfrSort";

                    // With no currency, all three placeholders become a single space, so amounts
                    // stay unconverted and no Kurs join or condition is added. With a currency,
                    // each amount is multiplied by kurs.jedinica and divided by kurs.srednji. Example: 2
                    // × 500 = 1000, srednji 117, jedinica 1 gives about 8.55.
                    upit = upit.replace("%valuta%", valuta.equals("") ? " " : "*kurs.jedinica/kurs.srednji");
                    // With a currency, Kurs is inner-joined on the document's datPrometa. A
                    // document with no rate row for that date therefore drops out of the result.
                    upit = upit.replace("%valutaF%", (valuta.equals("") ? " " : " INNER JOIN Kurs kurs ON kurs.datum = d1.datPrometa"));
                    // Inserted right after WHERE, this condition uses the fixed index ?1. That
                    // matches the currency code that was put first into parametri.
                    upit = upit.replace("%valutaW%", (valuta.equals("") ? " " : " kurs.oznValuta=?1 and "));
                    // An empty list of available radne jedinice would leave "IN ()" in the SQL, so
                    // the run stops with a PzInfoException instead. get() in done receives it
                    // wrapped and passes it to the exception handler.
                    if (PzDialogRJ.getAvaliableRjString().equals("")) {
                        throw new PzInfoException("Informacija! Došlo je do greške prilikom dobavljanja liste dostupnih radnih jedinica! Pokušajte ponovo!");
                    }
                    upit = upit.replace("%listaRj%", PzDialogRJ.getAvaliableRjString());

                    // The order of these replacements does not matter. "%tipF%" cannot match
                    // inside "%tipFI%", "%tipFS%" or "%tipFR%", because the character after tipF
                    // differs. The same holds for %valuta% against %valutaF% and %valutaW%. The
                    // purchase query uses only %tipK%, and the sale query uses the other four.
                    upit = upit.replace("%tipK%", TipDokumentConfig.get().KALKULACIJA);
                    upit = upit.replace("%tipF%", TipDokumentConfig.get().FAKTURA);
                    upit = upit.replace("%tipFI%", TipDokumentConfig.get().FISKALNI_IZVESTAJ);
                    upit = upit.replace("%tipFR%", TipDokumentConfig.get().FISKALNI_RACUN);
                    upit = upit.replace("%tipFS%", TipDokumentConfig.get().FAKTURA_SERVISA);

                    // Positional parameters are bound from index 1 in list order, which is the
                    // numbering used when the ?n markers were appended.
                    q = em.createNativeQuery(upit);
                    for (int i = 0; i < parametri.size(); i++) {
                        q.setParameter(i + 1, parametri.get(i));
                    }
                    // With this EclipseLink hint, getSingleResult returns a ScrollableCursor over
                    // the rows instead of a single row. That is why it can be cast and stored in
                    // cursor.
                    q.setHint("eclipselink.cursor.scrollable", "True");

                    cursor = (ScrollableCursor) q.getSingleResult();
                    System.out.println("Kursor je nasao faktura" + cursor.size());
                    // The commit happens only when the query succeeded. If an exception skips it,
                    // the transaction is still active and is rolled back in done.
                    em.getTransaction().commit();
                    return null;
                }

                @Override
                protected void done() {
                    // get() rethrows any exception from doInBackground wrapped in an
                    // ExecutionException. Control then goes to the catch block instead of reading
                    // a cursor that was never set.
                    try {
                        get();
                        // An empty result shows a message and stops without building a report. The
                        // cursor stays open until the next run or dispose.
                        if (cursor.size() == 0) {
                            JOptionPane.showMessageDialog(PzDialogAnalizaProdajeNabavke.this.getParent(), "Nema podataka za prikazivanje", "Informacija",
                                    JOptionPane.INFORMATION_MESSAGE);
                            PzWorkerDialog.hideStatus();
                            return;
                        }
                        showReports();


                    } catch (Exception e) {
                        PzMysqlExceptionHandler.handle(PzDialogAnalizaProdajeNabavke.this, e);
                        PzWorkerDialog.hideStatus();
                    } finally {
                        // This rollback covers the failure paths, where doInBackground threw
                        // before its commit. After a successful run the transaction is no longer
                        // active.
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
     * Builds the report from the rows in cursor and a single extra object, the company, carried in
     * data. It is called from done on the event thread and runs only after the worker has filled
     * cursor with at least one row.
     */
    private void showReports() throws Exception {
        List<Object> data = new Vector<Object>();
        Date today = PzDateUtility.getCurrentDate();
        // The data source combines the list with the open cursor. The result-set adapter is what
        // the report uses to read the cursor's rows.
        PzDataSourceExtended ds = new PzDataSourceExtended(data, cursor);
        ds.setAdapter(new PzResultSetDataSourceAdapter());
        String title = "", subtitle = "";
        // An empty value in the currency combo means unconverted amounts, shown as "Dinar".
        // Otherwise the selected currency name is shown.
        String valuta = "Vrednosti su izražene u valuti: " + (cbValute.getSelectedChoice().getValue().equals("") ? "Dinar" : cbValute.getSelectedChoice().getText());
        if (panelRbs1.getSelectedValue().equals(PRODAJA)) {
            title = "PREGLED PRODAJE u periodu od: " + PzDateUtility.formatDate(dfOd.getVal()) + " do " + PzDateUtility.formatDate(dfDo.getVal());
            // The subtitle depends only on the customer choice. It reads komitent, which the
            // validation in actionPerformed guarantees is non-null when "Izabrani komitent" is
            // selected. The manufacturer, goods group and model filters are not shown here.
            if (panelRbs2.getSelectedValue().equals(SVI_KOMITENTI)) {
                subtitle = "SVI KUPCI";
            } else {
                subtitle = "KUPAC: [" + komitent.getSfrKomitent() + "] " + komitent.getNaziv();
            }
        } else {
            title = "PREGLED NABAVKE u periodu od: " + PzDateUtility.formatDate(dfOd.getVal()) + " do " + PzDateUtility.formatDate(dfDo.getVal());
            if (panelRbs2.getSelectedValue().equals(SVI_KOMITENTI)) {
                subtitle = "SVI DOBAVLJAČI";
            } else {
                subtitle = "DOBAVLJAČ: [" + komitent.getSfrKomitent() + "] " + komitent.getNaziv();
            }
        }

        // These keys are the parameters passed to the compiled report alongside the data source.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("title", title);
        params.put("subtitle", subtitle);
        params.put("datum", today);
        params.put("reklama", "");
        params.put("valuta", valuta);
        data.add(PzFirma.getFirma());
        // The compiled report is loaded from the classpath, and the title string is also passed
        // for the report window.
        PzReportManager.createAndShowReport(this, ds, getClass().getClassLoader().
                getResource("rs/evvinor/analitike/resource/reports/compiled/analiza.prodaje.nabavke.jasper"), params, title);
    }

    /**
     * This is the only place where entRobnaGrupa and entModel become non-null. After the code and
     * name fields are filled, updateAllFieldsState refreshes the section's field states. Any other
     * entity type is ignored.
     */
    public void setEntity(PzEntity entity, Component component) {
        if (entity instanceof Robnagrupa) {
            entRobnaGrupa = (Robnagrupa) entity;
            tfRobnaGrupa.setVal(entRobnaGrupa.getOznRobGr());
            tfNazivRobneGrupe.setVal(entRobnaGrupa.getNaziv());
            pnlRobnaGrupa.updateAllFieldsState();
        } else if (entity instanceof Model) {
            entModel = (Model) entity;
            tfModel.setVal(entModel.getOznModel());
            tfNazivModela.setVal(entModel.getNaziv());
            pnlModel.updateAllFieldsState();
        }
    }

    /**
     * Enabling only unlocks the code field, label and indicator. Disabling also clears the texts,
     * sets the indicator to invalid and drops komitent, so an old pick cannot stay active as a
     * filter. The three methods below follow the same pattern for their own section.
     */
    private void setEnabledKomitent(boolean enabled) {
        tfSifra.setEditable(enabled);
        tfSifra.setFocusable(enabled);
        lblSifra.setEnabled(enabled);
        indSifraKomitenta.setEnabled(enabled);
        if (enabled == false) {
            tfNazivKomitenta.setVal("");
            tfSifra.setVal("");
            indSifraKomitenta.setState(PzFieldIndikator.STATE_INVALID);
            komitent = null;
        }
    }

    /**
     * On disable it drops proizvodjac, so the manufacturer condition is no longer appended to the
     * query.
     */
    private void setEnabledProizvodjac(boolean enabled) {
        tfSifraProizvodjaca.setEditable(enabled);
        tfSifraProizvodjaca.setFocusable(enabled);
        lblSifraProizvodjaca.setEnabled(enabled);
        indSifraProizvodjaca.setEnabled(enabled);
        if (enabled == false) {
            tfNazivProizvodjaca.setVal("");
            tfSifraProizvodjaca.setVal("");
            indSifraProizvodjaca.setState(PzFieldIndikator.STATE_INVALID);
            proizvodjac = null;
        }
    }

    /**
     * On disable it drops entRobnaGrupa, so the IN condition on rg.oznRobGr is no longer appended.
     */
    private void setEnabledRobnaGrupa(boolean enabled) {
        tfRobnaGrupa.setEditable(enabled);
        tfRobnaGrupa.setFocusable(enabled);
        lblRobnaGrupa.setEnabled(enabled);
        indRobnaGrupa.setEnabled(enabled);
        if (enabled == false) {
            tfNazivRobneGrupe.setVal("");
            tfRobnaGrupa.setVal("");
            indRobnaGrupa.setState(PzFieldIndikator.STATE_INVALID);
            entRobnaGrupa = null;
        }
    }

    /**
     * On disable it drops entModel, so the m.oznModel parameter is no longer added.
     */
    private void setEnabledModel(boolean enabled) {
        tfModel.setEditable(enabled);
        tfModel.setFocusable(enabled);
        lblModel.setEnabled(enabled);
        indModel.setEnabled(enabled);
        if (enabled == false) {
            tfNazivModela.setVal("");
            tfModel.setVal("");
            indModel.setState(PzFieldIndikator.STATE_INVALID);
            entModel = null;
        }
    }

    /**
     * Returns an instance built through the constructor that skips initGUI and postInit, so none
     * of its widgets exist.
     */
    public static Object getGUIBuilderInstance() {
        return new PzDialogAnalizaProdajeNabavke(Boolean.FALSE);
    }

    /**
     * Only the superclass's no-argument constructor runs here. Every field stays null, and the
     * flag argument is not read.
     */
    public PzDialogAnalizaProdajeNabavke(Boolean initGUI) {
    }

    /**
     * Closes the last query's cursor before the dialog is released, and nulls it so a second
     * dispose does not close it again.
     */
    @Override
    public void dispose() {
        if (cursor != null) {
            cursor.close();
            cursor = null;
        }
        super.dispose();
    }
}

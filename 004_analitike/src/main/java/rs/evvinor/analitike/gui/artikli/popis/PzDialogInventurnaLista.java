/*
 * Shows a dialog in which the user picks the order of an inventory list (by code, product group,
 * location or name) and which articles it covers (those with movement, those with nonzero stock,
 * or every article from the catalogue view), optionally narrowed to one product group. It then
 * builds a native SQL query for the chosen work unit, opens an EclipseLink scrollable cursor over
 * the rows and hands that cursor to InventurnaListaRF. shouldBeShown must run before OK is
 * pressed, because it fills rj and every query reads rj's id. Pressing OK goes through
 * actionPerformed to pripremiPodatke. That method chooses one query string, substitutes the unit
 * values and the optional group filter through processRgQuery, stores the cursor in a field and
 * calls showReport only when the cursor has rows. setEntity stores a chosen group in robnaGr,
 * which processRgQuery reads when it adds the group filter.
 */
package rs.evvinor.analitike.gui.artikli.popis;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.HashMap;
import java.util.Vector;

import javax.persistence.EntityManager;
import javax.persistence.Query;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.SwingUtilities;

import org.eclipse.persistence.queries.ScrollableCursor;
import org.jdesktop.application.Application;

import rs.evvinor.db.PzEntity;
import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.commons.PzFirma;
import rs.evvinor.db.entity.Brojacrj;
import rs.evvinor.db.entity.Radnajedinica;
import rs.evvinor.db.entity.Robnagrupa;
import rs.evvinor.reports.rf.InventurnaListaRF;
import rs.evvinor.sifarnici.gui.PzDialogRJ;
import rs.evvinor.sifarnici.gui.PzDialogRobneGrupe;
import rs.evvinor.swing.PzButton;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.PzWorkerDialog;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;
import rs.evvinor.swing.fields.PzTextField;

/**
 * Modal-style print options dialog; the dialog itself is the action listener of its OK button, and
 * the query state lives in the cursor, rj and robnaGr fields shared between methods.
 */
public class PzDialogInventurnaLista extends PzDialog {
    private PzPanel mainPanel;
    private PzPanel pnlNorth;
    private PzButton btnOk;
    private PzPanel pnlButtons;
    private Brojacrj brojac;

    private ButtonGroup buttonGroupSortiranje;
    private ButtonGroup buttonGroupArtikli;
    private JRadioButton poSifri;
    private JRadioButton poRobnimGrupama;
    private JRadioButton poLokaciji;
    private JRadioButton poAbecedi;

    private JRadioButton imajuPromet;
    private JRadioButton stanjeLager;
    private JRadioButton sviArtikli;
    /**
     * Holds the result of the last query; it stays open after pripremiPodatke returns so
     * showReport can read it, and it is closed before the next query replaces it.
     */
    ScrollableCursor cursor = null;
    private PzTextField txtNazivRg;
    private PzTextField txtRg;
    private JCheckBox lblRg;
    /**
     * Work unit set by shouldBeShown; each query takes its oznRj and oznOgranak values from its
     * id.
     */
    private Radnajedinica rj;
    /**
     * Group chosen for the optional filter; set by setEntity, cleared when the check box is
     * unticked, and read by processRgQuery.
     */
    private Robnagrupa robnaGr;

    /**
     * Launches the dialog by itself on the Swing event thread, owned by a new empty frame.
     */
    public static void main(String[] args) {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                JFrame frame = new JFrame();
                PzDialogInventurnaLista inst = new PzDialogInventurnaLista(frame);
                inst.setVisible(true);
            }
        });
    }

    /**
     * All components are built here, so the fields used by the handlers exist as soon as the
     * dialog is constructed.
     */
    public PzDialogInventurnaLista(JFrame frame) {
        super(frame);
        initGUI();
    }

    protected void initGUI() {
        try {
            {
                this.setTitle("Izbor načina štampe");
                mainPanel = new PzPanel();
                mainPanel.setPaintGradient(true);
                GridBagLayout pnlMainLayout = new GridBagLayout();
                // The main grid has one column and four rows; only the last row has weight (2.0),
                // so it takes any extra height.
                pnlMainLayout.columnWidths = new int[]{7};
                pnlMainLayout.rowHeights = new int[]{3, 76, 133, 3};
                pnlMainLayout.columnWeights = new double[]{0.1};
                pnlMainLayout.rowWeights = new double[]{0.0, 0.0, 0.0, 2.0};
                getContentPane().add(mainPanel, BorderLayout.CENTER);
                mainPanel.setLayout(pnlMainLayout);
                {
                    pnlNorth = new PzPanel();
                    GridBagLayout pnlNorthLayout = new GridBagLayout();
                    // The options panel spans rows 1 and 2 (gridheight 2), and the button panel
                    // sits in the weighted row 3 below it.
                    mainPanel.add(pnlNorth, new GridBagConstraints(0, 1, 1, 2, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                    // Six rows by four columns: column 1 holds the sort choices, column 2 the
                    // article-scope choices, and the last row and column absorb leftover space.
                    pnlNorthLayout.rowWeights = new double[]{0.0, 0.0, 0.0, 0.0, 0.0, 0.1};
                    pnlNorthLayout.rowHeights = new int[]{36, 36, 36, 36, 33, 20};
                    pnlNorthLayout.columnWeights = new double[]{0.0, 0.0, 0.0, 0.1};
                    pnlNorthLayout.columnWidths = new int[]{68, 195, 183, 20};
                    pnlNorth.setLayout(pnlNorthLayout);
                    pnlNorth.setPreferredSize(new java.awt.Dimension(583, 44));
                    pnlNorth.setOpaque(false);
                    {
                        // The button group makes the four sort options mutually exclusive, and
                        // poSifri starts selected, so one sort option is selected from the start.
                        buttonGroupSortiranje = new ButtonGroup();
                        poSifri = new JRadioButton("U rastućem redosledu šifre");
                        poSifri.setActionCommand("poSifri");
                        poSifri.setSelected(true);
                        poSifri.setOpaque(false);
                        poRobnimGrupama = new JRadioButton("Sređena po robnim grupama");
                        poRobnimGrupama.setActionCommand("poRobnimGrupama");
                        poRobnimGrupama.setOpaque(false);
                        poLokaciji = new JRadioButton("Sređena po lokacijama");
                        poLokaciji.setActionCommand("poLokaciji");
                        poLokaciji.setOpaque(false);
                        poAbecedi = new JRadioButton("Sređena po abecedi");
                        poAbecedi.setActionCommand("poAbecedi");
                        poAbecedi.setOpaque(false);

                        // Adding to the group only handles exclusivity; each button is placed
                        // separately below in column 1, rows 0 to 3.
                        buttonGroupSortiranje.add(poSifri);
                        buttonGroupSortiranje.add(poRobnimGrupama);
                        buttonGroupSortiranje.add(poLokaciji);
                        buttonGroupSortiranje.add(poAbecedi);
                        pnlNorth.add(poSifri, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 8, 0, 0), 0, 0));
                        pnlNorth.add(poRobnimGrupama, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 8, 0, 0), 0, 0));
                        pnlNorth.add(poLokaciji, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 8, 0, 0), 0, 0));
                        pnlNorth.add(poAbecedi, new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 8, 0, 0), 0, 0));
                    }
                    {
                        // Article-scope group: imajuPromet starts selected; pripremiPodatke treats
                        // "neither imajuPromet nor stanjeLager" as the catalogue case.
                        buttonGroupArtikli = new ButtonGroup();
                        imajuPromet = new JRadioButton("Artikli koji su imali promet");
                        imajuPromet.setActionCommand("imajuPromet");
                        imajuPromet.setSelected(true);
                        imajuPromet.setOpaque(false);
                        stanjeLager = new JRadioButton("Artikli sa stanjem na lageru");
                        stanjeLager.setActionCommand("stanjeLager");
                        stanjeLager.setOpaque(false);
                        sviArtikli = new JRadioButton("Svi artikli prema šifarniku");
                        sviArtikli.setActionCommand("sviArtikli");
                        sviArtikli.setOpaque(false);

                        buttonGroupArtikli.add(imajuPromet);
                        buttonGroupArtikli.add(stanjeLager);
                        buttonGroupArtikli.add(sviArtikli);
                        pnlNorth.add(imajuPromet, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 8, 0, 0), 0, 0));
                        pnlNorth.add(stanjeLager, new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 8, 0, 0), 0, 0));
                        pnlNorth.add(sviArtikli, new GridBagConstraints(2, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 8, 0, 0), 0, 0));
                    }
                    {
                        lblRg = new JCheckBox("Samo za robnu grupu:");
                        // Ticking enables the group code field; unticking disables it and clears
                        // robnaGr and both text fields, so processRgQuery then leaves the group
                        // condition out.
                        lblRg.addItemListener(new ItemListener() {

                            @Override
                            public void itemStateChanged(ItemEvent event) {
                                if (event.getStateChange() == ItemEvent.SELECTED) {
                                    txtRg.setEnabled(true);
                                } else {
                                    txtRg.setEnabled(false);
                                    robnaGr = null;
                                    txtRg.setVal("");
                                    txtNazivRg.setVal("");
                                }
                            }
                        });
                        pnlNorth.add(lblRg, new GridBagConstraints(1, 4, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 8, 0, 0), 0, 0));
                    }
                    {
                        txtRg = new PzTextField();
                        // Binds the code field to the Robnagrupa entity with PzDialogRobneGrupe as
                        // its lookup dialog; it stays disabled until the check box is ticked.
                        txtRg.setFKField(Robnagrupa.class, PzDialogRobneGrupe.class, true, null);
                        pnlNorth.add(txtRg, new GridBagConstraints(2, 4, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 8, 0, 0), 0, 0));
                        txtRg.setEnabled(false);
                        txtRg.setColumns(8);
                    }
                    {
                        // Read-only display of the chosen group's name, filled by setEntity and
                        // cleared by the check box listener; it spans columns 1 and 2 in row 5.
                        txtNazivRg = new PzTextField();
                        txtNazivRg.setEditable(false);
                        txtNazivRg.setFocusable(false);
                        pnlNorth.add(txtNazivRg, new GridBagConstraints(1, 5, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 8, 0, 0), 0, 0));
                    }
                }
                {
                    pnlButtons = new PzPanel();
                    GridBagLayout pnlButtonsLayout = new GridBagLayout();
                    mainPanel.add(pnlButtons, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                    pnlButtons.setLayout(pnlButtonsLayout);
                    pnlButtons.setPreferredSize(new java.awt.Dimension(583, 65));
                    {
                        btnOk = new PzButton();
                        pnlButtons.add(btnOk, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
                        btnOk.setText("OK");
                        btnOk.setIcon(new javax.swing.ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/analitike/resource/img/check.png")));
                        btnOk.setSize(100, 40);
                        btnOk.setPreferredSize(new java.awt.Dimension(130, 33));
                        // "stampaj" is the only command actionPerformed reacts to.
                        btnOk.setActionCommand("stampaj");
                        btnOk.addActionListener(this);
                    }
                    pnlButtonsLayout.rowWeights = new double[]{0.1};
                    pnlButtonsLayout.rowHeights = new int[]{7};
                    pnlButtonsLayout.columnWeights = new double[]{0.0};
                    pnlButtonsLayout.columnWidths = new int[]{325};
                    pnlButtons.setOpaque(false);
                }
            }
            // pack lays out the components at their preferred sizes, then setSize forces a fixed
            // 543 by 306 window that the user cannot resize.
            pack();
            this.setSize(543, 306);
            this.setResizable(false);

            // Applies values from this class's resource map to the components in the content pane,
            // after they all exist.
            Application.getInstance().getContext().getResourceMap(getClass()).injectComponents(this.getContentPane());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The source is cast to PzButton; in this class only btnOk registers the dialog as its
     * listener. Exceptions from building or running the query are passed to
     * PzMysqlExceptionHandler instead of escaping the event handler.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        try {
            String actionCommand = ((PzButton) e.getSource()).getActionCommand();
            if (actionCommand.equals("stampaj")) {
                // The status dialog is shown before the query runs; showReport later takes its
                // progress bar from PzWorkerDialog.getDialogInstance().
                PzWorkerDialog.showStatus("Filtriranje inventurne liste je u toku. Molim, sačekajte.", this);

                pripremiPodatke();
            }
        } catch (Exception e1) {
            PzMysqlExceptionHandler.handle(this, e1);
        }
    }

    /**
     * Picks one of twelve query templates from the sort option and the article scope, fills it in,
     * runs it as a scrollable cursor and then either opens the report or reports that there is no
     * data.
     */
    private void pripremiPodatke() {

        // Releases the cursor from an earlier run before a new one is opened.
        if (cursor != null) {
            cursor.close();
        }
        // The entity manager is closed in the finally block once the cursor has been obtained,
        // whether or not the query succeeded.
        EntityManager em = PzEntityManager.getEm();
        try {
        Query q = null;
        // Catalogue case: these queries read the Stanjeartikal view, which already carries the
        // location columns. The other branch joins Stanje with Artikal and LEFT JOINs Lokacija, so
        // articles without a location row still appear, with null stalaza, nivo and paleta.
        if (!imajuPromet.isSelected() && !stanjeLager.isSelected()) {
            if (sviArtikli.isSelected()) {
                // Svi artikli prema šifarniku
                if (poSifri.isSelected()) {
                    // U rastućem redosledu šifre
                    String query = "SELECT a.stalaza, a.nivo, a.paleta, a.sfrproizvod, a.naziv, a.jedmere, a.prodcena, a.oznrobgr FROM Stanjeartikal a where a.oznRj=':oznRJ' and a.oznOgranak=':oznOgranak' ${robgrquery} ORDER BY a.sfrSort ASC";
                    // String.replace swaps every occurrence and the quotes are already in the
                    // template, so each placeholder becomes a string literal; for example, unit
                    // "01" of branch "2" yields a.oznRj='01' and a.oznOgranak='2'.
                    query = query.replace(":oznRJ", rj.getId().getOznRj()).replace(":oznOgranak", rj.getId().getOznOgranak());
                    // Must follow the template is built: it replaces the ${robgrquery} token
                    // either with the group condition or with nothing, and otherwise the token
                    // would reach the SQL unchanged.
                    query = processRgQuery(query);

                    q = em.createNativeQuery(query);
                    // With this hint, EclipseLink returns a ScrollableCursor as the single result
                    // instead of a list, which is why the result is cast to ScrollableCursor
                    // below.
                    q.setHint("eclipselink.cursor.scrollable", "True");
                } else if (poRobnimGrupama.isSelected()) {
                    // Sređena po robnim grupama
                    String query = "SELECT a.stalaza, a.nivo, a.paleta, a.sfrproizvod, a.naziv, a.jedmere, a.prodcena, a.oznrobgr FROM Stanjeartikal a where a.oznRj=':oznRJ' and a.oznOgranak=':oznOgranak' ${robgrquery} ORDER BY a.oznrobgr, a.sfrSort ASC";
                    query = query.replace(":oznRJ", rj.getId().getOznRj()).replace(":oznOgranak", rj.getId().getOznOgranak());
                    query = processRgQuery(query);

                    q = em.createNativeQuery(query);
                    q.setHint("eclipselink.cursor.scrollable", "True");

                } else if (poLokaciji.isSelected()) {
                    // Sređena po lokacijama
                    String query = "SELECT a.stalaza, a.nivo, a.paleta, a.sfrproizvod, a.naziv, a.jedmere, a.prodcena, a.oznrobgr FROM Stanjeartikal a where a.oznRj=':oznRJ' and a.oznOgranak=':oznOgranak' ${robgrquery} ORDER BY a.stalaza, a.nivo, a.paleta, a.sfrSort ASC";
                    query = query.replace(":oznRJ", rj.getId().getOznRj()).replace(":oznOgranak", rj.getId().getOznOgranak());
                    query = processRgQuery(query);

                    q = em.createNativeQuery(query);
                    q.setHint("eclipselink.cursor.scrollable", "True");

                } else if (poAbecedi.isSelected()) {
                    // Sređeno po abecedi
                    String query = "SELECT a.stalaza, a.nivo, a.paleta, a.sfrproizvod, a.naziv, a.jedmere, a.prodcena, a.oznrobgr FROM Stanjeartikal a where a.oznRj=':oznRJ' and a.oznOgranak=':oznOgranak' ${robgrquery} ORDER BY a.naziv, a.sfrSort ASC";
                    query = query.replace(":oznRJ", rj.getId().getOznRj()).replace(":oznOgranak", rj.getId().getOznOgranak());
                    query = processRgQuery(query);

                    q = em.createNativeQuery(query);
                    q.setHint("eclipselink.cursor.scrollable", "True");
                }
            }
        } else {
            if (poSifri.isSelected()) {
                // U rastućem redosledu šifre
                if (imajuPromet.isSelected()) {
                    // Artikli koji su imali promet
                    String query = "SELECT l.stalaza, l.nivo, l.paleta, s.sfrproizvod, a.naziv, a.jedmere, s.prodcena, a.oznrobgr FROM Stanje s, Artikal a LEFT JOIN Lokacija l ON l.sfrproizvod = a.sfrproizvod and l.oznRj=':oznRJ' and l.oznOgranak=':oznOgranak' WHERE a.sfrproizvod=s.sfrproizvod AND  s.oznRj=':oznRJ' AND s.oznOgranak=':oznOgranak' AND (s.kumulaza <> 0 or s.kumizlaza <> 0 or s.kolpop <> 0) ${robgrquery}  ORDER BY a.sfrSort ASC";

                    // Same substitution as in the catalogue branch; both copies of each
                    // placeholder in this template are filled.
                    query = query.replace(":oznRJ", rj.getId().getOznRj()).replace(":oznOgranak", rj.getId().getOznOgranak());
                    query = processRgQuery(query);

                    q = em.createNativeQuery(query);
                    q.setHint("eclipselink.cursor.scrollable", "True");
                } else if (stanjeLager.isSelected()) {
                    // Artikli sa stanjem na lageru
                    String query = "SELECT l.stalaza, l.nivo, l.paleta, s.sfrproizvod, a.naziv, a.jedmere, s.prodcena, a.oznrobgr FROM Stanje s, Artikal a LEFT JOIN Lokacija l ON l.sfrproizvod = a.sfrproizvod and l.oznRj=':oznRJ' and l.oznOgranak=':oznOgranak' WHERE a.sfrproizvod=s.sfrproizvod AND  s.oznRj=':oznRJ' AND s.oznOgranak=':oznOgranak' AND s.kolicina <> 0 ${robgrquery} ORDER BY a.sfrSort ASC";

                    query = query.replace(":oznRJ", rj.getId().getOznRj()).replace(":oznOgranak", rj.getId().getOznOgranak());
                    query = processRgQuery(query);

                    q = em.createNativeQuery(query);
                    q.setHint("eclipselink.cursor.scrollable", "True");
                }
            } else if (poRobnimGrupama.isSelected()) {
                // Sređena po robnim grupama
                if (imajuPromet.isSelected()) {
                    // Artikli koji su imali promet
                    String query = "SELECT l.stalaza, l.nivo, l.paleta, s.sfrproizvod, a.naziv, a.jedmere, s.prodcena, a.oznrobgr FROM Stanje s, Artikal a LEFT JOIN Lokacija l ON l.sfrproizvod = a.sfrproizvod and l.oznRj=':oznRJ' and l.oznOgranak=':oznOgranak' WHERE a.sfrproizvod=s.sfrproizvod AND  s.oznRj=':oznRJ' AND s.oznOgranak=':oznOgranak' AND (s.kumulaza <> 0 or s.kumizlaza <> 0 or s.kolpop <> 0)  ${robgrquery}  ORDER BY a.oznrobgr, a.sfrSort ASC";

                    query = query.replace(":oznRJ", rj.getId().getOznRj()).replace(":oznOgranak", rj.getId().getOznOgranak());
                    query = processRgQuery(query);

                    q = em.createNativeQuery(query);
                    q.setHint("eclipselink.cursor.scrollable", "True");
                } else if (stanjeLager.isSelected()) {
                    // Artikli sa stanjem na lageru
                    String query = "SELECT l.stalaza, l.nivo, l.paleta, s.sfrproizvod, a.naziv, a.jedmere, s.prodcena, a.oznrobgr FROM Stanje s, Artikal a LEFT JOIN Lokacija l ON l.sfrproizvod = a.sfrproizvod and l.oznRj=':oznRJ' and l.oznOgranak=':oznOgranak' WHERE a.sfrproizvod=s.sfrproizvod AND  s.oznRj=':oznRJ' AND s.oznOgranak=':oznOgranak' AND s.kolicina <> 0  ${robgrquery} ORDER BY a.oznrobgr, a.sfrSort ASC";

                    query = query.replace(":oznRJ", rj.getId().getOznRj()).replace(":oznOgranak", rj.getId().getOznOgranak());
                    query = processRgQuery(query);

                    q = em.createNativeQuery(query);
                    q.setHint("eclipselink.cursor.scrollable", "True");

                }
            } else if (poLokaciji.isSelected()) {

                // Location ordering here uses the joined Lokacija columns, so articles without a
                // location have null sort keys.
                if (imajuPromet.isSelected()) {
                    // Artikli koji su imali promet
                    String query = "SELECT l.stalaza, l.nivo, l.paleta, s.sfrproizvod, a.naziv, a.jedmere, s.prodcena, a.oznrobgr FROM Stanje s, Artikal a LEFT JOIN Lokacija l ON l.sfrproizvod = a.sfrproizvod and l.oznRj=':oznRJ' and l.oznOgranak=':oznOgranak' WHERE a.sfrproizvod=s.sfrproizvod AND s.oznRj=':oznRJ' AND s.oznOgranak=':oznOgranak' AND (s.kumulaza <> 0 or s.kumizlaza <> 0 or s.kolpop <> 0)  ${robgrquery}  ORDER BY l.stalaza, l.nivo, l.paleta, a.sfrSort ASC";

                    query = query.replace(":oznRJ", rj.getId().getOznRj()).replace(":oznOgranak", rj.getId().getOznOgranak());
                    query = processRgQuery(query);

                    q = em.createNativeQuery(query);
                    q.setHint("eclipselink.cursor.scrollable", "True");
                } else if (stanjeLager.isSelected()) {
                    // Artikli sa stanjem na lageru
                    String query = "SELECT l.stalaza, l.nivo, l.paleta, s.sfrproizvod, a.naziv, a.jedmere, s.prodcena, a.oznrobgr FROM Stanje s, Artikal a LEFT JOIN Lokacija l ON l.sfrproizvod = a.sfrproizvod and l.oznRj=':oznRJ' and l.oznOgranak=':oznOgranak' WHERE a.sfrproizvod=s.sfrproizvod AND  s.oznRj=':oznRJ' AND s.oznOgranak=':oznOgranak' AND s.kolicina <> 0 ${robgrquery} ORDER BY l.stalaza, l.nivo, l.paleta, a.sfrSort ASC";

                    query = query.replace(":oznRJ", rj.getId().getOznRj()).replace(":oznOgranak", rj.getId().getOznOgranak());
                    query = processRgQuery(query);

                    q = em.createNativeQuery(query);
                    q.setHint("eclipselink.cursor.scrollable", "True");
                }
            } else if (poAbecedi.isSelected()) {

                if (imajuPromet.isSelected()) {
                    // Artikli koji su imali promet
                    String query = "SELECT l.stalaza, l.nivo, l.paleta, s.sfrproizvod, a.naziv, a.jedmere, s.prodcena, a.oznrobgr FROM Stanje s, Artikal a LEFT JOIN Lokacija l ON l.sfrproizvod = a.sfrproizvod and l.oznRj=':oznRJ' and l.oznOgranak=':oznOgranak' WHERE a.sfrproizvod=s.sfrproizvod AND  s.oznRj=':oznRJ' AND s.oznOgranak=':oznOgranak' AND (s.kumulaza <> 0 or s.kumizlaza <> 0 or s.kolpop <> 0) ${robgrquery}  ORDER BY a.naziv ASC";

                    query = query.replace(":oznRJ", rj.getId().getOznRj()).replace(":oznOgranak", rj.getId().getOznOgranak());
                    query = processRgQuery(query);

                    q = em.createNativeQuery(query);
                    q.setHint("eclipselink.cursor.scrollable", "True");
                } else if (stanjeLager.isSelected()) {
                    // Artikli sa stanjem na lageru
                    String query = "SELECT l.stalaza, l.nivo, l.paleta, s.sfrproizvod, a.naziv, a.jedmere, s.prodcena, a.oznrobgr FROM Stanje s, Artikal a LEFT JOIN Lokacija l ON l.sfrproizvod = a.sfrproizvod and l.oznRj=':oznRJ' and l.oznOgranak=':oznOgranak' WHERE a.sfrproizvod=s.sfrproizvod AND  s.oznRj=':oznRJ' AND s.oznOgranak=':oznOgranak' AND s.kolicina <> 0 ${robgrquery} ORDER BY a.naziv ASC";

                    query = query.replace(":oznRJ", rj.getId().getOznRj()).replace(":oznOgranak", rj.getId().getOznOgranak());
                    query = processRgQuery(query);

                    q = em.createNativeQuery(query);
                    q.setHint("eclipselink.cursor.scrollable", "True");
                }
            }
        }
        // Closes the stored cursor if it is still open before the field takes the new result.
        if (cursor != null) {
            if (!cursor.isClosed()) {
                cursor.close();
            }
        }
        // getSingleResult yields the cursor because of the scrollable hint set on whichever
        // template was chosen.
        cursor = (ScrollableCursor) q.getSingleResult();
        } finally {
            em.close();
        }

        // size() counts the rows behind the cursor; with zero rows an information message is shown
        // on the root window instead of the report.
        if (cursor.size() > 0) {
            showReport();
        } else {
            JOptionPane.showMessageDialog(SwingUtilities.getRoot(this), "Nema podataka za štampu", "Obaveštenje", JOptionPane.INFORMATION_MESSAGE);
        }

    }

    /**
     * Packages the data for InventurnaListaRF: the work unit and the company go into a vector, in
     * that order, and the grouping mode goes in as a parameter.
     */
    public void showReport() {
        try {
            Vector eData = new Vector();
            eData.add(rj);
            eData.add(PzFirma.getFirma());

            HashMap<String, Object> params = new HashMap<String, Object>();

            String grupisanje;
            // The grouping parameter follows the sort option: "robnaGrupa" for group order,
            // "lokacije" for location order, and an empty string for code or alphabetical order,
            // which need no group headers.
            if (poRobnimGrupama.isSelected()) {
                grupisanje = "robnaGrupa";
            } else if (poLokaciji.isSelected()) {
                grupisanje = "lokacije";
            } else {
                grupisanje = "";
            }
            params.put("grupisanje", grupisanje);

            // Passes the open cursor, so the report reads rows straight from the query result, and
            // reports its progress on the worker dialog's progress bar.
            InventurnaListaRF.showReport(cursor, eData, params, "INVENTURNA LISTA", this, PzWorkerDialog.getDialogInstance().getProgressBar());
        } catch (Exception e) {
            PzMysqlExceptionHandler.handle(this, e);
        }
    }

    /**
     * Returns true only when PzDialogRJ.getRJ yields a work unit, and stores that unit in rj for
     * later queries; in that case it also replaces the title set in initGUI with an upper-case
     * one.
     */
    @Override
    public boolean shouldBeShown() {
        boolean result = false;
        rj = PzDialogRJ.getRJ(this);
        if (rj != null) {
            result = true;
            this.setTitle("IZBOR NAČINA ŠTAMPE");

        }
        return result;
    }

    /**
     * Accepts an entity only when it is non-null and the group check box is ticked; otherwise the
     * call is ignored and robnaGr keeps its value. The entity is cast to Robnagrupa, and its code
     * and name are shown in the two text fields.
     */
    public void setEntity(PzEntity entity, Component opener) {
        if (entity != null && lblRg.isSelected()) {
            robnaGr = (Robnagrupa) entity;
            txtRg.setVal(robnaGr.getOznRobGr());
            txtNazivRg.setVal(robnaGr.getNaziv());
        }
    }

    /**
     * Fills the ${robgrquery} token. Both query families alias the article source as a, so the
     * same "AND a.oznRobGr in ..." fragment fits each template.
     */
    private String processRgQuery(String query) {
        // The filter is added only when the box is ticked and the code field reports a valid
        // value; in every other case the token is removed, and the query covers all groups.
        if (lblRg.isSelected() && txtRg.isValueValid()) {
            // The text from getRobnaGrupaListAsString follows IN directly, so it has to be a
            // parenthesized SQL list.
            query = query.replace("${robgrquery}", "AND a.oznRobGr in " + robnaGr.getRobnaGrupaListAsString());
        } else {
            query = query.replace("${robgrquery}", "");
        }
        return query;
    }

}

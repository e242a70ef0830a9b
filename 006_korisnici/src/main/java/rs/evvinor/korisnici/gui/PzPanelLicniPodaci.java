/*
 * Builds and drives a Swing form for one user's personal data: name, sex, ID fields, address,
 * marital status, a photo with its file path, and one private email and phone. setUser copies a
 * Pzuser entity into the fields. saveData copies the fields back into the user's info object, then
 * hands the private email and phone to PzUserUtil with the EntityManager. Two marital-status combo
 * boxes share one grid cell, and the sex combo decides which one is visible and enabled, so both
 * load and save read the sex index first. getDockable wraps the panel in a dockable on first call
 * and returns the same instance afterwards.
 */
package rs.evvinor.korisnici.gui;

import bibliothek.gui.dock.common.DefaultSingleCDockable;
import bibliothek.gui.dock.common.event.CFocusListener;
import bibliothek.gui.dock.common.intern.CDockable;

import com.cloudgarden.layout.AnchorConstraint;
import com.cloudgarden.layout.AnchorLayout;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;

import javax.imageio.ImageIO;
import javax.persistence.EntityManager;
import javax.swing.BorderFactory;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;

import org.jdesktop.application.Application;
import org.jdesktop.swingx.JXPanel;
import org.jdesktop.swingx.painter.ImagePainter;

import rs.evvinor.db.entity.Email;
import rs.evvinor.db.entity.Pzuser;
import rs.evvinor.db.entity.Telefon;
import rs.evvinor.korisnici.PzUserException;
import rs.evvinor.korisnici.PzUserUtil;
import rs.evvinor.swing.PzButton;
import rs.evvinor.swing.PzFileExtensionFilter;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.PzPanelHeader;
import rs.evvinor.swing.fields.PzDateField;
import rs.evvinor.swing.fields.PzTextField;

/**
 * Klasa PzPanelLicniPodaci predstavlja JPanel koja sadrzi
 * osnovne lične informacije o korisniku.
 */
public class PzPanelLicniPodaci extends PzPanel implements PzInterfaceKorisnik,
        ActionListener {

    private static final long serialVersionUID = 1556861618422567509L;
    /**
     * Identifier returned by getID and passed to the DefaultSingleCDockable created in
     * getDockable, so it names this panel inside the docking framework.
     */
    public static final String ID = "PANEL_LICNI_PODACI";
    private PzPanelHeader pzPanelHeader1;
    private JLabel lblIme;
    private JLabel lblPrezime;
    private JLabel lblJmbg;
    private JLabel lblBrLk;
    private JLabel lblLkIzdao;
    private JLabel lblAdresa;
    private JLabel lblMesto;
    private JLabel lblPostBr;
    private PzTextField txtBrLK;
    private PzTextField txtLkIzdao;
    private PzTextField txtAdresa;
    private PzTextField txtPostBr;
    private PzTextField txtMesto;
    private PzDateField txtDatRodj;
    private JLabel lblDatRodj;
    private JLabel lblPol;
    /**
     * Sex selector with index 0 for "Muški" and 1 for "Ženski"; saveData stores the selected index
     * directly as the user's pol value.
     */
    private JComboBox txtPol;
    private JLabel lblBracStatus;
    /**
     * Marital status shown when pol index is 0; its index becomes bStatus on save while that sex
     * is selected.
     */
    private JComboBox txtBracStatusM;
    /**
     * Holds the user's photo, drawn as a background painter rather than as a child component, so
     * replacing the painter replaces the picture.
     */
    private JXPanel pnlSlika;
    /**
     * Carries the photo file path; both image loads read the path from this field, and saveData
     * stores its text as slika.
     */
    private PzTextField txtSlika;
    private PzButton btnBrowse;
    private JLabel lblEmail;
    private PzTextField txtJMBG;
    private PzTextField txtEmail;
    /**
     * Created lazily by getDockable and reused afterwards, so every caller gets the same dockable
     * wrapping this panel.
     */
    private DefaultSingleCDockable dockable;
    private PzDialogKorisnikMain main;
    private PzPanel pnlMain;
    private PzTextField txtTelefon;
    private JLabel lblTelefon;
    private PzTextField txtPrezime;
    private PzTextField txtIme;
    private PzPanelLicniPodaci panelLicniPodaci;
    /**
     * Reassigned on every press of the browse button, so it always refers to the most recently
     * built filter.
     */
    private PzFileExtensionFilter filter;
    private Telefon privatni;
    /**
     * Marital status shown for any pol index other than 0; it shares the grid cell of
     * txtBracStatusM and only one of the two is visible at a time.
     */
    private JComboBox txtBracStatusZ;
    private JLabel lblSlika;
    private Email privatniEmail;

    /**
     * Standalone launcher that shows the empty form in its own frame; no user is loaded, so every
     * field starts blank with the male marital combo showing.
     */
    public static void main(String[] args) {
        JFrame frame = new JFrame();
        frame.getContentPane().add(new PzPanelLicniPodaci());
        frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        frame.pack();
        frame.setVisible(true);
    }

    /**
     * Konstruktor klase PzPanelLicniPodaci inicijalizuje
     * grafičke komponente
     *
     */
    public PzPanelLicniPodaci() {
        super();
        // All components are created here, so every field is non-null once the constructor
        // returns, which setUser and saveData depend on.
        initGUI();
    }

    /**
     *
     * Metoda initGUI inicijalizuje grafičke komponente.
     *
     * Kreira se layout sa AnchorConstraint ogranicenjima za
     * zaglavlje i glavni panel.
     *
     */
    private void initGUI() {
        try {
            // The 416 pixel height is the header's 70 plus the main panel's 346, the two preferred
            // heights set below.
            setPreferredSize(new java.awt.Dimension(656, 416));
            {
                //Layout for this
                AnchorLayout thisLayout = new AnchorLayout();
                this.setLayout(thisLayout);
                {
                    pzPanelHeader1 = new PzPanelHeader();
                    // The header is placed first and the main panel is anchored at offset 70 below
                    // it, matching the header's 70 pixel preferred height.
                    this.add(pzPanelHeader1, new AnchorConstraint(0, 0, 137, 0, 2, 2, 0, 2));
                    pzPanelHeader1.setTitle("Lični podaci korisnika");
                    pzPanelHeader1.setPreferredSize(new java.awt.Dimension(656, 70));
                    pzPanelHeader1.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/korisnici/resource/img/user1.png")));
                }
                {
                    pnlMain = new PzPanel();
                    GridBagLayout pnlMainLayout = new GridBagLayout();
                    // Twelve rows, and only the last has a weight; no component sits in row 11, so
                    // all extra height collects there and rows 0 to 10 stay packed at the top.
                    pnlMainLayout.rowWeights = new double[]{0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.1};
                    pnlMainLayout.columnWeights = new double[]{0.0, 0.0, 0.0, 0.0, 0.0, 0.0};
                    // Minimum column widths; together they take 608 pixels of the 656 pixel panel,
                    // and because all column weights are 0 the spare width stays outside the grid.
                    pnlMainLayout.columnWidths = new int[]{92, 159, 59, 177, 114, 7};
                    pnlMainLayout.rowHeights = new int[]{7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7};
                    this.add(pnlMain, new AnchorConstraint(70, 1000, 813, 0, 2, 1, 0, 2));
                    pnlMain.setLayout(pnlMainLayout);
                    pnlMain.setPreferredSize(new java.awt.Dimension(656, 346));
                    {
                        txtPrezime = new PzTextField();
                        // Each field sits in column 1, anchored WEST and stretched horizontally,
                        // beside its label in column 0, which is anchored EAST; from top to bottom
                        // the rows are ime, prezime, pol, JMBG, date of birth, marital status,
                        // address, place, postal code, ID card number and issuer.
                        pnlMain.add(txtPrezime, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 2, 2), 0, 0));
                    }
                    {
                        txtIme = new PzTextField();
                        pnlMain.add(txtIme, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 2, 2), 0, 0));
                    }
                    {
                        lblIme = new JLabel();
                        pnlMain.add(lblIme, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 2, 2), 0, 0));
                        // Naming a component lets the resource-map injection at the end of initGUI
                        // find it and set its properties by that name.
                        lblIme.setName("lblIme");
                        lblIme.setText("Ime:");
                    }
                    {
                        lblPrezime = new JLabel();
                        pnlMain.add(lblPrezime, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 2, 2), 0, 0));
                        lblPrezime.setName("lblPrezime");
                        lblPrezime.setText("Prezime:");
                    }
                    {
                        lblJmbg = new JLabel();
                        pnlMain.add(lblJmbg, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 2, 2), 0, 0));
                        lblJmbg.setName("lblJmbg");
                        lblJmbg.setText("JMBG:");
                    }
                    {
                        lblBrLk = new JLabel();
                        pnlMain.add(lblBrLk, new GridBagConstraints(0, 9, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 2, 2), 0, 0));
                        lblBrLk.setName("lblBrLk");
                        lblBrLk.setText("Broj LK:");
                    }
                    {
                        lblLkIzdao = new JLabel();
                        pnlMain.add(lblLkIzdao, new GridBagConstraints(0, 10, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 2, 2), 0, 0));
                        lblLkIzdao.setName("lblLkIzdao");
                        lblLkIzdao.setText("LK izdao:");
                    }
                    {
                        lblAdresa = new JLabel();
                        pnlMain.add(lblAdresa, new GridBagConstraints(0, 6, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 2, 2), 0, 0));
                        lblAdresa.setName("lblAdresa");
                        lblAdresa.setText("Adresa:");
                    }
                    {
                        lblMesto = new JLabel();
                        pnlMain.add(lblMesto, new GridBagConstraints(0, 7, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 2, 2), 0, 0));
                        lblMesto.setName("lblMesto");
                        lblMesto.setText("Mesto");
                    }
                    {
                        lblPostBr = new JLabel();
                        pnlMain.add(lblPostBr, new GridBagConstraints(0, 8, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 2, 2), 0, 0));
                        lblPostBr.setName("lblPostBr");
                        lblPostBr.setText("Poštanski broj:");
                    }
                    {
                        txtBrLK = new PzTextField();
                        pnlMain.add(txtBrLK, new GridBagConstraints(1, 9, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 2, 2), 0, 0));
                    }
                    {
                        txtLkIzdao = new PzTextField();
                        pnlMain.add(txtLkIzdao, new GridBagConstraints(1, 10, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 2, 2), 0, 0));
                        txtLkIzdao.setName("txtLkIzdao");
                    }
                    {
                        txtAdresa = new PzTextField();
                        pnlMain.add(txtAdresa, new GridBagConstraints(1, 6, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 2, 2), 0, 0));
                        txtAdresa.setName("txtAdresa");
                    }
                    {
                        txtPostBr = new PzTextField();
                        pnlMain.add(txtPostBr, new GridBagConstraints(1, 8, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 2, 2), 0, 0));
                        txtPostBr.setName("txtPostBr");
                    }
                    {
                        txtMesto = new PzTextField();
                        pnlMain.add(txtMesto, new GridBagConstraints(1, 7, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 2, 2), 0, 0));
                        txtMesto.setName("txtMesto");
                    }
                    {
                        txtDatRodj = new PzDateField();
                        // The date field uses BOTH fill, unlike the text fields, so it fills its
                        // cell vertically as well.
                        pnlMain.add(txtDatRodj, new GridBagConstraints(1, 4, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 2, 2), 0, 0));
                        txtDatRodj.setName("txtDatRodj");
                    }
                    {
                        lblDatRodj = new JLabel();
                        pnlMain.add(lblDatRodj, new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 2, 2), 0, 0));
                        lblDatRodj.setName("lblDatRodj");
                        lblDatRodj.setText("Datum rođenja:");
                    }
                    {
                        lblPol = new JLabel();
                        pnlMain.add(lblPol, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 2, 2), 0, 0));
                        lblPol.setName("lblPol");
                        lblPol.setText("Pol:");
                    }
                    {
                        // Item order is the data contract: the index of "Muški" is 0 and saveData
                        // writes that index as pol, so reordering these entries would change what
                        // gets stored.
                        ComboBoxModel txtPolModel =
                                new DefaultComboBoxModel(
                                new String[]{"Muški", "Ženski"});
                        txtPol = new JComboBox();
                        pnlMain.add(txtPol, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 2, 2), 0, 0));
                        txtPol.setModel(txtPolModel);
                        txtPol.setFont(new java.awt.Font("SansSerif", java.awt.Font.PLAIN, 14));
                        txtPol.setName("txtPol");
                        // Registered so the panel hears combo actions, but actionPerformed reacts
                        // only to PzButton sources, so selecting a sex does nothing there.
                        txtPol.addActionListener(this);
                        // Swaps the visible marital combo whenever the sex selection changes;
                        // Swing sends one event for the deselected item and one for the selected
                        // item, and both runs end in the same state because the listener reads the
                        // current index rather than the event.
                        txtPol.addItemListener(
                                new ItemListener() {

                                    public void itemStateChanged(
                                            ItemEvent e) {
                                        // Visibility and enabled state change together, so the
                                        // hidden combo cannot take input, and the grid cell shared
                                        // by the two combos always shows exactly one of them.
                                        if (txtPol.getSelectedIndex() == 0) {
                                            txtBracStatusM.setVisible(true);
                                            txtBracStatusM.setEnabled(true);
                                            txtBracStatusZ.setVisible(false);
                                            txtBracStatusZ.setEnabled(false);
                                        } else {
                                            txtBracStatusM.setVisible(false);
                                            txtBracStatusM.setEnabled(false);
                                            txtBracStatusZ.setVisible(true);
                                            txtBracStatusZ.setEnabled(true);
                                        }
                                    }
                                });
                    }
                    {
                        lblBracStatus = new JLabel();
                        pnlMain.add(lblBracStatus, new GridBagConstraints(0, 5, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 2, 2), 0, 0));
                        lblBracStatus.setName("lblBracStatus");
                        lblBracStatus.setText("Bračni status:");
                    }
                    {
                        // Male labels, index 0 unmarried and 1 married, matching how setUser
                        // chooses index 1 when bStatus is 1.
                        ComboBoxModel txtBracStatusModel =
                                new DefaultComboBoxModel(
                                new String[]{"Neoženjen", "Oženjen"});
                        txtBracStatusM = new JComboBox();
                        txtBracStatusM.setFont(new java.awt.Font("SansSerif", java.awt.Font.PLAIN, 14));
                        pnlMain.add(txtBracStatusM, new GridBagConstraints(1, 5, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 2, 2), 0, 0));
                        txtBracStatusM.setName("txtBracStatusM");
                        txtBracStatusM.setModel(txtBracStatusModel);
                        // Every selection change in the male combo goes through
                        // txtBracniStatusItemStateChanged, which checks that the combo's labels
                        // match the current sex.
                        txtBracStatusM.addItemListener(new ItemListener() {

                            public void itemStateChanged(ItemEvent e) {
                                txtBracniStatusItemStateChanged(e);
                            }
                        });
                    }
                    {
                        pnlSlika = new JXPanel();
                        // The photo area spans column 3 over rows 0 to 7, so it sits beside the
                        // upper fields without changing their row heights.
                        pnlMain.add(pnlSlika, new GridBagConstraints(3, 0, 1, 8, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 2, 2), 0, 0));
                        pnlSlika.setBorder(BorderFactory.createTitledBorder("Slika"));
                    }
                    {
                        txtSlika = new PzTextField();
                        // The path field spans columns 3 and 4 of row 8, with the browse button in
                        // column 5 to its right.
                        pnlMain.add(txtSlika, new GridBagConstraints(3, 8, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 2, 2), 0, 0));
                        txtSlika.setName("txtSlika");
                    }
                    {
                        btnBrowse = new PzButton();
                        pnlMain.add(btnBrowse, new GridBagConstraints(5, 8, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 2, 2), 0, 0));
                        btnBrowse.setName("btnBrowse");
                        // The action command is set, but actionPerformed picks this button by the
                        // class of the event source, not by the command string.
                        btnBrowse.setActionCommand("browse");
                        btnBrowse.addActionListener(this);
                        btnBrowse.setText("Pronađi...");
                    }
                    {
                        lblEmail = new JLabel();
                        pnlMain.add(lblEmail, new GridBagConstraints(2, 9, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 2, 2), 0, 0));
                        lblEmail.setName("lblEmail");
                        lblEmail.setText("Email:");
                    }
                    {
                        txtTelefon = new PzTextField();
                        pnlMain.add(txtTelefon, new GridBagConstraints(3, 10, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 2, 2), 0, 0));
                        txtTelefon.setName("txtTelefon");
                        txtTelefon.setSize(113, 26);
                    }
                    {
                        txtEmail = new PzTextField();
                        pnlMain.add(txtEmail, new GridBagConstraints(3, 9, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 2, 2), 0, 0));
                        txtEmail.setName("txtEmail");
                    }
                    {
                        txtJMBG = new PzTextField();
                        pnlMain.add(txtJMBG, new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 2, 2), 0, 0));
                        txtJMBG.setName("txtJMBG");
                    }
                    {
                        lblTelefon = new JLabel();
                        pnlMain.add(lblTelefon, new GridBagConstraints(2, 10, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 2, 2), 0, 0));
                        lblTelefon.setName("lblTelefon");
                        lblTelefon.setText("Telefon:");
                    }
                    {
                        ComboBoxModel txtBracStatusZModel =
                                new DefaultComboBoxModel(
                                new String[]{"Neudata", "Udata"});
                        txtBracStatusZ = new JComboBox();
                        // Shares cell (1,5) with txtBracStatusM. It starts hidden; afterwards which
                        // of the two is visible is decided by the txtPol item listener and by setUser.
                        pnlMain.add(txtBracStatusZ, new GridBagConstraints(1, 5, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 2, 2), 0, 0));
                        txtBracStatusZ.setModel(txtBracStatusZModel);
                        txtBracStatusZ.setFont(new java.awt.Font("SansSerif", java.awt.Font.PLAIN, 14));
                        txtBracStatusZ.setVisible(false);
                        txtBracStatusZ.setEnabled(false);
                    }
                    {
                        lblSlika = new JLabel();
                        // This label gets no text here, so resource injection is the only step in
                        // this class that can give it one.
                        pnlMain.add(lblSlika, new GridBagConstraints(2, 8, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 2), 0, 0));
                        lblSlika.setName("lblSlika");
                    }
                }
            }

            // Uses the Swing Application Framework resource map for this class to set properties
            // on named components, for example label texts, after the whole tree has been built.
            Application.getInstance().getContext().getResourceMap(getClass()).injectComponents(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     *
     * Metoda actionPerformed implementira interfejs ActionListener.
     * Otvara dijalog za izbor slike, upisuje putanju izabrane slike
     * u tekst polje i prikazuje sliku.
     *
     */
    public void actionPerformed(ActionEvent e) {
        // Only the browse button reaches this branch; action events from the sex combo, which also
        // lists this panel, fall through untouched.
        if (e.getSource() instanceof PzButton) {
            JFileChooser fc = new JFileChooser();
            String[] ext = {"jpg"};
            // The extension array has one entry, so one filter for ".jpg" files is added to the
            // chooser's list of filters.
            for (int i = 0; i < ext.length; i++) {
                filter = new PzFileExtensionFilter();
                filter.setExtension("." + ext[i]);
                // sets filter for file choose only for jpg files
                fc.addChoosableFileFilter(filter);
            }
            fc.setDialogTitle("Izaberite sliku");
            fc.setDialogType(JFileChooser.OPEN_DIALOG);
            // The dialog is modal and blocks until the user picks a file or cancels.
            fc.showOpenDialog(panelLicniPodaci);
            File slika = fc.getSelectedFile();
            // On cancel no file is selected, so txtSlika keeps its previous path and the try block
            // below loads the old picture again from that path.
            if (slika != null) {
                txtSlika.setVal(slika.toString());
            }

            try {
                // An empty or missing path ends in an IOException, which is only printed.
                // For a file ImageIO cannot decode, read returns null and the panel is given a
                // null image.
                Image image = ImageIO.read(new File(txtSlika.getVal()));
                // swingx 1.6.5 keeps JXImagePanel to itself: its image painter scales the picture alike
                ImagePainter painter = new ImagePainter((BufferedImage) image);
                // InsideFit scales the picture to fit within the panel while keeping its aspect
                // ratio, so a 400x200 photo in a 200x200 area is drawn at 200x100.
                painter.setScaleType(ImagePainter.ScaleType.InsideFit);
                // Replacing the background painter is what changes the shown photo; the panel's
                // children and layout stay the same.
                pnlSlika.setBackgroundPainter(painter);
            } catch (FileNotFoundException ex) {
                ex.printStackTrace();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Prebacuje potrebne stringove u combobox u zavisnosti od pola.
     *
     * @param e
     */
    private void txtBracniStatusItemStateChanged(ItemEvent e) {
        // Only txtBracStatusM's model is rebuilt here, and only when its labels do not match the
        // pol: female labels whenever pol is not index 0. A new DefaultComboBoxModel starts with
        // its first entry selected, index 0.
        if (txtPol.getSelectedIndex() == 0) {
            // If the male combo already holds male labels there is nothing to rebuild; for
            // example, with pol "Ženski" and first item "Neoženjen", the model is replaced with
            // "Neudata" and "Udata" and the selection goes back to index 0.
            if ("Neoženjen".equals(txtBracStatusM.getItemAt(0))) {
                return;
            }
            ComboBoxModel txtBracStatusModel =
                    new DefaultComboBoxModel(new String[]{"Neoženjen", "Oženjen"});
            txtBracStatusM.setModel(txtBracStatusModel);
        } else {
            if ("Neudata".equals(txtBracStatusM.getItemAt(0))) {
                return;
            }
            ComboBoxModel txtBracStatusModel =
                    new DefaultComboBoxModel(new String[]{"Neudata", "Udata"});
            txtBracStatusM.setModel(txtBracStatusModel);
        }
    }

    /**
     * Metoda setUser popunjava cela polja relevantnim informacijama
     * o korisniku.
     *
     * @param user objekat tipa Pzuser
     */
    public void setUser(Pzuser user) {
        // The user must be non-null; the name fields are filled before the info check, so they are
        // set even when the user has no info object.
        this.txtIme.setVal(user.getIme());
        this.txtPrezime.setVal(user.getPrezime());
        // With no info object, every other field keeps whatever text it already held and the photo
        // is not reloaded.
        if (user.getPzuserInfo() != null) {
            // Null values become empty strings so that each field is overwritten, and no value
            // from a previously shown user stays behind.
            this.txtAdresa.setVal((user.getPzuserInfo().getAdresa() == null) ? "" : user.getPzuserInfo().getAdresa());
            this.txtMesto.setVal((user.getPzuserInfo().getMesto() == null) ? "" : user.getPzuserInfo().getMesto());
            this.txtPostBr.setVal((user.getPzuserInfo().getPostBroj() == null) ? "" : user.getPzuserInfo().getPostBroj());
            this.txtJMBG.setVal((user.getPzuserInfo().getJmbg() == null) ? "" : user.getPzuserInfo().getJmbg());
            this.txtBrLK.setVal((user.getPzuserInfo().getBrlk() == null) ? "" : user.getPzuserInfo().getBrlk());
            this.txtLkIzdao.setVal((user.getPzuserInfo().getLkIzdao() == null) ? "" : user.getPzuserInfo().getLkIzdao());
            this.txtSlika.setVal((user.getPzuserInfo().getSlika() == null) ? "" : user.getPzuserInfo().getSlika());
            this.txtDatRodj.setVal((user.getPzuserInfo().getDatRodj() == null) ? "" : user.getPzuserInfo().getDatRodj());
            // 0 je muski pol
            if (user.getPzuserInfo().getPol() != null && user.getPzuserInfo().getPol() == 0) {
                // Changing the index fires the txtPol item listener, which swaps the marital
                // combos; the branches below set visibility again because no event fires when the
                // index is already the one requested.
                this.txtPol.setSelectedIndex(0);
            } else {
                this.txtPol.setSelectedIndex(1);
            }
            // ako je bracni status 1 onda se izaberu prave 
            //vrednosti u zavisnosti od pola
            if (user.getPzuserInfo().getbStatus() != null && user.getPzuserInfo().getbStatus() == 1) {
                if (user.getPzuserInfo().getPol() != null && user.getPzuserInfo().getPol() == 0) {
                    this.txtBracStatusM.setVisible(true);
                    this.txtBracStatusM.setEnabled(true);
                    this.txtBracStatusZ.setVisible(false);
                    this.txtBracStatusZ.setEnabled(false);
                    // Worked case: pol 0 with bStatus 1 shows txtBracStatusM with "Oženjen"
                    // selected, while txtBracStatusZ is hidden and disabled.
                    this.txtBracStatusM.setSelectedIndex(1);
                } else {
                    this.txtBracStatusM.setVisible(false);
                    this.txtBracStatusM.setEnabled(false);
                    this.txtBracStatusZ.setVisible(true);
                    this.txtBracStatusZ.setEnabled(true);
                    // Any pol other than 0, including null, shows the female combo; with bStatus 1
                    // it selects "Udata".
                    this.txtBracStatusZ.setSelectedIndex(1);
                }
            } else {
                // u suprotnom bracni status se postavi na default vrednost
                if (user.getPzuserInfo().getPol() != null && user.getPzuserInfo().getPol() == 0) {
                    this.txtBracStatusM.setVisible(true);
                    this.txtBracStatusM.setEnabled(true);
                    this.txtBracStatusZ.setVisible(false);
                    this.txtBracStatusZ.setEnabled(false);
                    this.txtBracStatusM.setSelectedIndex(0);
                } else {
                    this.txtBracStatusM.setVisible(false);
                    this.txtBracStatusM.setEnabled(false);
                    this.txtBracStatusZ.setVisible(true);
                    this.txtBracStatusZ.setEnabled(true);
                    this.txtBracStatusZ.setSelectedIndex(0);
                }
            }

            // Looks for the email whose type id is 0, the same type saveData writes through
            // createNewPrivateEmail.
            if (user.getEmails() != null && user.getEmails().size() != 0) {
                List<Email> email = user.getEmails();
                for (int i = 0; i < email.size(); i++) {
                    // Each non-null entry must have a type; if several entries have type 0, the
                    // loop keeps overwriting the field, so the last one in the list is shown.
                    if (email.get(i) != null && email.get(i).getTipEmaila().getIdTipEmaila() == 0) {
                        this.txtEmail.setVal(email.get(i).getAdresa());
                    }
                }
            }

            // Same search as for email: the phone whose type id is 0 fills txtTelefon, and when
            // several match the last one wins.
            if (user.getTelefons() != null && user.getTelefons().size() != 0) {
                List<Telefon> telefon = user.getTelefons();
                for (int i = 0; i < telefon.size(); i++) {
                    if (telefon.get(i) != null && telefon.get(i).getTipTelefona().getIdTipTelefona() == 0) {
                        this.txtTelefon.setVal(telefon.get(i).getBrojTelefona());
                    }
                }
            }
            // ukoliko postoji slika, ucitava se pomocu JXImagePanel-a
            // i smesta u grafički interface
            try {
                // Unlike actionPerformed, load failures here are dropped without printing, so a
                // user with no stored photo opens quietly and the panel keeps its previous
                // painter.
                Image image = ImageIO.read(new File(txtSlika.getVal()));
                // swingx 1.6.5 keeps JXImagePanel to itself: its image painter scales the picture alike
                ImagePainter painter = new ImagePainter((BufferedImage) image);
                painter.setScaleType(ImagePainter.ScaleType.InsideFit);
                pnlSlika.setBackgroundPainter(painter);
            } catch (FileNotFoundException e) {
            } catch (IOException e) {
            }
        }
    }

    /**
     * Metoda saveData uzima podatake iz polja i
     * smesta ih na odgovaraujcu kolonu u bazi podataka
     *
     * @param user objekat tipa Pzuser
     * @param update govori da li se radi o azuriranju podataka
     * @param em entitymanager
     * @throws PzUserException
     */
    public void saveData(Pzuser user, Boolean update, EntityManager em) throws PzUserException {
        // The user must already have a non-null info object, since every setter below goes through
        // getPzuserInfo.
        user.getPzuserInfo().setIme(txtIme.getVal());
        user.getPzuserInfo().setPrezime(txtPrezime.getVal());
        user.getPzuserInfo().setJmbg(txtJMBG.getVal());
        // Stores the combo index, 0 or 1, which is the same encoding setUser reads back when it
        // chooses the sex.
        user.getPzuserInfo().setPol(txtPol.getSelectedIndex());
        user.getPzuserInfo().setAdresa(txtAdresa.getVal());
        user.getPzuserInfo().setMesto(txtMesto.getVal());
        user.getPzuserInfo().setPostBroj(txtPostBr.getVal());
        user.getPzuserInfo().setBrlk(txtBrLK.getVal());
        user.getPzuserInfo().setDatRodj(txtDatRodj.getVal());
        user.getPzuserInfo().setLkIzdao(txtLkIzdao.getVal());
        user.getPzuserInfo().setSlika(txtSlika.getVal());
        // The marital status is read from whichever combo matches the chosen sex, which is the
        // visible one, so the hidden combo's selection never reaches the entity.
        if (txtPol.getSelectedIndex() == 0) {
            user.getPzuserInfo().setbStatus(txtBracStatusM.getSelectedIndex());
        } else {
            user.getPzuserInfo().setbStatus(txtBracStatusZ.getSelectedIndex());
        }

        // Info fields are copied onto the entity first; then the email and phone are added or
        // removed through PzUserUtil with the given EntityManager, and a PzUserException from
        // either call ends the save at that point.
        createNewPrivateEmail(user, em);
        createNewPrivateTelefon(user, em);

    }

    /**
     * Metoda createNewPrivateEmail dodaje privatni email
     * ukoliko se nesto nalazi u tekst polju, u suprotnom
     * postojeci privatni email se obrise iz baze podataka
     *
     * @param user objekat tipa Pzuser
     * @param em entitymanager
     * @throws PzUserException
     */
    private void createNewPrivateEmail(Pzuser user, EntityManager em) throws PzUserException {
        // Only the exact empty string counts as empty; a field holding only spaces still goes to
        // addEmail.
        if (!this.txtEmail.getVal().equals("")) {
            // Type 0 is the type setUser searches for, so an email saved here comes back into this
            // field on the next load.
            PzUserUtil.addEmail(this.txtEmail.getVal(), user, 0, "PRIVATNI EMAIL", em);
        } else {
            // An emptied field asks PzUserUtil to remove the type-0 email, so clearing the field
            // and saving deletes the private address.
            PzUserUtil.removeEmail(user, 0, em);
        }
    }

    /**
     * Metoda createNewPrivateTelefon dodaje privatni telefon
     * ukoliko se nesto nalazi u tekst polju, u suprotnom
     * postojeci privatni telefon se obrise iz baze podataka
     *
     * @param user objekat tipa Pzuser
     * @param em entitymanager
     * @throws PzUserException
     */
    private void createNewPrivateTelefon(Pzuser user, EntityManager em) throws PzUserException {
        // Same rule as for email: any non-empty text is added as the type-0 phone, and an empty
        // field removes the existing one.
        if (!this.txtTelefon.getVal().equals("")) {
            PzUserUtil.addTelefon(txtTelefon.getVal(), user, 0, "PRIVATNI TELEFON", em);
        } else {
            PzUserUtil.removeTelefon(user, 0, em);
        }
    }

    /**
     * Vraca privatni telefon
     *
     * @return Telefon (objekat tipa Telefon)
     */
    public Telefon getPrivatnitelefon() {
        return this.privatni;
    }

    /**
     * Vraca privatni email
     *
     * @return Email (objekat tipa Email)
     */
    public Email getPrivatniEmail() {
        return this.privatniEmail;
    }

    /**
     * Metoda getDockable vraca dockable panel
     * koji sadrzi ovaj panel; kreira ga pri prvom pozivu.
     *
     * @return DefaultSingleCDockable(getID(), getTitle(), this)
     */
    public DefaultSingleCDockable getDockable() {
        // The dockable is created once; later calls return the same instance with its settings
        // unchanged.
        if (dockable == null) {
            dockable = new DefaultSingleCDockable(getID(), getTitle(), this);
            // The close setting comes from isCloseable, which returns false, so the docking
            // framework offers no close control for this panel.
            dockable.setCloseable(isCloseable());
            dockable.addFocusListener(
                    new CFocusListener() {

                        public void focusLost(CDockable cdockable) {
                        }

                        public void focusGained(CDockable cdockable) {
                        }
                    });
        }
        return dockable;
    }
    /**
     * Dockable panel se ne moze zatvoriti.
     * 
     * @return false
     */
    public boolean isCloseable() {
        return false;
    }
    /**
     * ID daje informaciju o tome šta predstavlja
     * dati dockable panel.
     * 
     * @return ID
     */
    public String getID() {
        return ID;
    }
    /**
     * Vraca naslov dockable panela.
     * 
     * @return "Lični podaci korisnika"
     */
    public String getTitle() {
        // Matches the title shown in the panel's header, so the dock title and the header show the
        // same text.
        return "Lični podaci korisnika";
    }
}

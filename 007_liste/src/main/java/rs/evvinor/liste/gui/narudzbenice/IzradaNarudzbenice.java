/*
 * Builds and runs the editing dialog for one Lista read from the session, with a PONUDA variant
 * chosen by the list type. The constructor reads the list and its type, builds the toolbar, header
 * fields, item table and status bar, and then reloads the list and its Artikallista rows from the
 * database. Every toolbar icon and button sends its action command to actionPerformed. That method
 * first writes the list, the table and the chosen Radnajedinica into the session, so each
 * sub-dialog it opens can read them. It then reloads data, refreshes the table or recomputes the
 * total, depending on the action. shouldBeShown asks for a Radnajedinica before the dialog
 * appears, and finish hands the list back to the parent dialog.
 */
package rs.evvinor.liste.gui.narudzbenice;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.util.List;

import javax.persistence.EntityManager;
import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

import org.jdesktop.application.Application;

import rs.evvinor.core.format.BDConverter;
import rs.evvinor.db.PzEntity;
import rs.evvinor.db.PzEntityFilter;
import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.PzEntityManagerFactory;
import rs.evvinor.db.entity.Artikallista;
import rs.evvinor.db.entity.Lista;
import rs.evvinor.db.entity.Radnajedinica;
import rs.evvinor.liste.ListaUtil;
import rs.evvinor.liste.gui.PzDialogNarudzbeniceUPripremi;
import rs.evvinor.liste.gui.izrada.Arhiviranje;
import rs.evvinor.sifarnici.gui.PzDialogRJ;
import rs.evvinor.swing.PzButton;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.PzStatusBar;
import rs.evvinor.swing.PzTable;
import rs.evvinor.swing.PzToolBarIcon;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;
import rs.evvinor.swing.fields.PzDoubleField;
import rs.evvinor.swing.fields.PzTextField;
import rs.evvinor.swing.util.PzSwingUtility;

/**
 * Registers itself as the action listener of every icon and button it creates, so all of their
 * clicks and shortcuts reach the single actionPerformed dispatcher below.
 */
public class IzradaNarudzbenice extends PzDialog {

    private PzPanel pnlGlavni;
    private JToolBar toolbar;
    private PzButton btnPromenaVrednostiPoena;
    private PzDoubleField dfVrednostPoena;
    private JLabel jlVrednostPoena;
    private PzButton btnIzmenaRj;
    private PzDoubleField dfSelektovano;
    private JLabel lblSelektirano;
    private PzTextField tfNazivRj;
    private PzTextField tfRj;
    private JLabel lblRj;
    private PzTextField tfNazivKomitenta;
    private PzToolBarIcon icnDodavanjeArt;
    private PzToolBarIcon icnIzmena;
    private PzToolBarIcon icnBrisanje;
    private PzTextField tfSifraKomitenta;
    private JLabel lblSifraKomitenta;
    private PzTable tblArtikli;
    private JScrollPane scrollPane;
    private PzPanel pnlPolja;
    /**
     * Chosen through PzDialogRJ in shouldBeShown or by the izmenaRj button. It is null until a
     * choice is made, and it is written to the session under "rj" before every action.
     */
    private Radnajedinica rj;
    /**
     * Replaced by freshly loaded instances in postInit, after a deletion, and in the rest of the
     * class. Its getArtikallistas collection drives the displayed total, the three bulk-clear
     * methods and getPoruka.
     */
    private Lista lista;
    private PzToolBarIcon icnDodajBezSifre;
    private PzToolBarIcon icnBrisKolicinu;
    private PzToolBarIcon icnBrisiCenu;
    private PzToolBarIcon icnBrisNaziv;
    private PzToolBarIcon icnArhiva;
    private PzToolBarIcon icnUzmiDrugu;
    private PzToolBarIcon icnPrekoPoena;
    private PzToolBarIcon icnPoProdaji;
    private PzToolBarIcon icnDopunaStokovi;
    private PzToolBarIcon icnDopunaLager;
    private PzToolBarIcon icnIzmenaCena;
    private PzToolBarIcon icnDopunaPoNabavci;
    private PzStatusBar statusBar;
    private final JLabel jlStatusBar = new JLabel();
    private final JLabel brStavki = new JLabel();
    /**
     * Read once in the constructor. It is compared with ListaUtil.getTipListe("PONUDA") to choose
     * the title, the extra icons, the points row, the table columns and the table and dialog ids.
     */
    String tipDokumenta;
    /**
     * Passed to the table's setId. It is "TABLE_PONUDA" for PONUDA lists and "TABLE_NARUDZBENICA"
     * for every other type.
     */
    private String tableID;

    /**
     * The steps must run in this order. initGUI branches on tipDokumenta, so the type must be read
     * first. postInit writes into fields and the table that initGUI creates. checkAll and the
     * total only make sense once postInit has loaded the rows.
     */
    public IzradaNarudzbenice(final PzDialog dialog) {
        super(dialog);
        // Expects the caller to have put a Lista into the session under "lista". Its getTip call
        // supplies tipDokumenta.
        lista = (Lista) getSession().getParameter("lista");
        tipDokumenta = lista.getTip();
        // The defaults apply to every non-PONUDA type. The if below overwrites both the table id
        // and the dialog id for PONUDA lists.
        tableID = "TABLE_NARUDZBENICA";
        setId("NARUDZBENICA");
        if (tipDokumenta.equals(ListaUtil.getTipListe("PONUDA"))) {
            tableID = "TABLE_PONUDA";
            setId("PONUDA");
        }
        initGUI();
        postInit();
        // Runs on the rows postInit has just given to the table.
        tblArtikli.checkAll();
        // Queues a second count and total refresh. This one runs after the rows are loaded, unlike
        // the one queued inside initGUI.
        setSelektovano();
    }

    /**
     * Reloads the list by its id, so the dialog works on the stored state rather than the session
     * copy. It then fills the customer fields and loads every Artikallista whose composite id
     * carries this list's id. Any failure goes to PzMysqlExceptionHandler with this dialog as
     * owner. In that case setData is skipped and the table keeps whatever it showed before.
     * Several actions call this method again after a sub-dialog, to show what that dialog changed.
     */
    private void postInit() {
        try {
            lista = PzEntityManager.find(Lista.class, lista.getIdLista());
            // A list without a komitent shows empty strings in both customer fields instead of
            // failing on the null.
            tfSifraKomitenta.setVal(lista.getKomitent() == null ? "" : lista.getKomitent().getSfrKomitent());
            tfNazivKomitenta.setVal(lista.getKomitent() == null ? "" : lista.getKomitent().getNaziv());
            // The JPQL filter is on a.id.idLista, so only the items belonging to this one list
            // reach the table.
            final List<Artikallista> data = PzEntityManager.getList("Select a From Artikallista a where a.id.idLista ='"
                    + lista.getIdLista() + "'");
            tblArtikli.setData(data, Artikallista.class);
        } catch (Exception e) {
            PzMysqlExceptionHandler.handle(this, e);
        }
    }

    /**
     * Defers the refresh with invokeLater, so it runs on the event dispatch thread after the
     * current event's work has finished. The count it shows comes from the table, and the total
     * comes from the list's item collection.
     */
    private void setSelektovano() {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                // The item count is the number of rows the table holds, turned into text by
                // appending an empty string.
                brStavki.setText(tblArtikli.getDataSize() + "");
                setIznosSelektovanih();
            }
        });
    }

    /**
     * Sums quantity times price over every item in the list's collection, not only the checked
     * table rows. For example, items of 2 at 150.00 and 3 at 10.50 give 300.00 + 31.50 = 331.50.
     * An empty collection shows 0.
     */
    private void setIznosSelektovanih() {
        double iznosSelektovanih = 0;
        for (final Artikallista artL : lista.getArtikallistas()) {
            // The price is turned into a double with doubleValue before it is multiplied by the
            // quantity.
            iznosSelektovanih += artL.getKolicina() * artL.getCena().doubleValue();

        }
        dfSelektovano.setVal(iznosSelektovanih);
    }

    /**
     * Lays out a gradient main panel in CENTER and a status bar in SOUTH. The main panel's grid
     * holds the toolbar in row 0 and the field panel in row 1, and the table spans rows 2–3. Any
     * exception is only printed, which can leave the dialog partly built.
     */
    private void initGUI() {
        try {
            final BorderLayout thisLayout = new BorderLayout();
            getContentPane().setLayout(thisLayout);
            setTitle("Izrada narudžbenice");
            // This if governs only the next setTitle. The brace block that follows is a plain
            // block and always runs.
            if (tipDokumenta.equals(ListaUtil.getTipListe("PONUDA")))
                setTitle("Izrada ponude");
            {
                pnlGlavni = new PzPanel();
                pnlGlavni.setPaintGradient(true);
                final GridBagLayout pnlGlavniLayout = new GridBagLayout();
                getContentPane().add(pnlGlavni, BorderLayout.CENTER);
                // Rows 0 and 1 keep their height and share no extra vertical space. Rows 2 and 3,
                // which the table spans, absorb it. The four equal column weights split extra
                // width evenly, and every component here spans all four columns.
                pnlGlavniLayout.rowWeights = new double[]{0.0, 0.0, 0.1, 0.1};
                pnlGlavniLayout.rowHeights = new int[]{85, 99, 7, 7};
                pnlGlavniLayout.columnWeights = new double[]{0.1, 0.1, 0.1, 0.1};
                pnlGlavniLayout.columnWidths = new int[]{7, 7, 7, 7};
                pnlGlavni.setLayout(pnlGlavniLayout);
                {
                    toolbar = new JToolBar();
                    pnlGlavni.add(toolbar, new GridBagConstraints(0, 0, 4, 1, 0.0, 0.0, GridBagConstraints.CENTER,
                            GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                    // Replaces the JToolBar's own layout with a left-aligned FlowLayout with
                    // 10-pixel horizontal gaps between icons.
                    final FlowLayout toolbarLayout = new FlowLayout();
                    toolbarLayout.setAlignment(FlowLayout.LEFT);
                    toolbarLayout.setHgap(10);
                    toolbar.setLayout(toolbarLayout);
                    toolbar.setOpaque(false);
                    {
                        // Each icon block repeats one pattern: add it to the toolbar, set a
                        // caption and a classpath image, register this as listener, and set the
                        // command string that actionPerformed matches. If an image is missing,
                        // getResource returns null and the ImageIcon constructor throws. initGUI's
                        // catch then stops building everything after that point.
                        icnDodavanjeArt = new PzToolBarIcon();
                        toolbar.add(icnDodavanjeArt);
                        icnDodavanjeArt.setText("Dodavanje|stavke|(Insert)");
                        icnDodavanjeArt.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/liste/resource/img/product_add.png")));
                        icnDodavanjeArt.addActionListener(this);
                        // This command opens DodavanjeStavkeNarudzbenice in add mode with a
                        // product code. Pressing Enter in the table also reaches it through
                        // doClick.
                        icnDodavanjeArt.setActionCommand("dodavanje");
                        icnDodavanjeArt.setShortcut("Insert");
                    }
                    {
                        icnIzmena = new PzToolBarIcon();
                        toolbar.add(icnIzmena);
                        icnIzmena.setText("Izmena|stavke|(F3)");
                        icnIzmena.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/liste/resource/img/product_edit.png")));
                        // Only acts when a table row is selected.
                        icnIzmena.setActionCommand("izmena");
                        icnIzmena.addActionListener(this);
                        icnIzmena.setShortcut("F3");
                    }
                    {
                        icnBrisanje = new PzToolBarIcon();
                        toolbar.add(icnBrisanje);
                        icnBrisanje.setText("Brisanje|stavke|(Delete)");
                        icnBrisanje.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/liste/resource/img/product_delete.png")));
                        icnBrisanje.addActionListener(this);
                        // Matched with equalsIgnoreCase in actionPerformed, unlike the other
                        // commands.
                        icnBrisanje.setActionCommand("brisanje");
                        icnBrisanje.setShortcut("delete");
                    }
                    {
                        icnDodajBezSifre = new PzToolBarIcon();
                        toolbar.add(icnDodajBezSifre);
                        icnDodajBezSifre.setText("Dodavanje|bez šifre|(F5)");
                        icnDodajBezSifre.setIcon(new ImageIcon(getClass().getClassLoader().getResource(
                                "rs/evvinor/liste/resource/img/product_add.png")));
                        // Opens the same item dialog as "dodavanje", but with "saSifrom" set to
                        // false.
                        icnDodajBezSifre.setActionCommand("dodajBezSifre");
                        icnDodajBezSifre.addActionListener(this);
                        icnDodajBezSifre.setShortcut("F5");
                    }
                    {
                        icnBrisKolicinu = new PzToolBarIcon();
                        toolbar.add(icnBrisKolicinu);
                        icnBrisKolicinu.setText("Brisanje|količina|(Alt+F4)");
                        icnBrisKolicinu.setIcon(new ImageIcon(getClass().getClassLoader().getResource(
                                "rs/evvinor/liste/resource/img/document_delete.png")));
                        icnBrisKolicinu.addActionListener(this);
                        // The three commands starting with "brisi_" share one branch. The text
                        // after the underscore, "Kolicinu", "Cenu" or "Naziv", selects which field
                        // is cleared on every item.
                        icnBrisKolicinu.setActionCommand("brisi_Kolicinu");
                        icnBrisKolicinu.setShortcut("Alt+F4");
                    }
                    {
                        icnBrisiCenu = new PzToolBarIcon();
                        toolbar.add(icnBrisiCenu);
                        icnBrisiCenu.setText("Brisanje|cena|(Alt+F5)");
                        icnBrisiCenu.setIcon(new ImageIcon(getClass().getClassLoader().getResource(
                                "rs/evvinor/liste/resource/img/document_delete.png")));
                        icnBrisiCenu.setActionCommand("brisi_Cenu");
                        icnBrisiCenu.addActionListener(this);
                        icnBrisiCenu.setShortcut("Alt+F5");
                    }
                    {
                        icnBrisNaziv = new PzToolBarIcon();
                        toolbar.add(icnBrisNaziv);
                        icnBrisNaziv.setText("Brisanje|naziva|(Alt+F6)");
                        icnBrisNaziv.setIcon(new ImageIcon(getClass().getClassLoader().getResource(
                                "rs/evvinor/liste/resource/img/document_delete.png")));
                        icnBrisNaziv.addActionListener(this);
                        icnBrisNaziv.setActionCommand("brisi_Naziv");
                        icnBrisNaziv.setShortcut("Alt+F6");
                    }
                    {
                        icnIzmenaCena = new PzToolBarIcon();
                        toolbar.add(icnIzmenaCena);
                        icnIzmenaCena.setText("Povećanje|cena|(CTRL+F2)");
                        icnIzmenaCena.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/liste/resource/img/sort_ascending.png")));
                        // Opens PovecanjeCena, after which the rows are reloaded and the total is
                        // recomputed.
                        icnIzmenaCena.setActionCommand("izmenaCena");
                        icnIzmenaCena.addActionListener(this);
                        icnIzmenaCena.setShortcut("CTRL+F2");
                    }
                    {
                        icnDopunaLager = new PzToolBarIcon();
                        toolbar.add(icnDopunaLager);
                        icnDopunaLager.setText("Dopuna|po lageru|(CTRL+F3)");
                        icnDopunaLager.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/liste/resource/img/document_add.png")));
                        icnDopunaLager.addActionListener(this);
                        icnDopunaLager.setActionCommand("dopunaLager");
                        icnDopunaLager.setShortcut("CTRL+F3");
                    }
                    {
                        icnDopunaStokovi = new PzToolBarIcon();
                        toolbar.add(icnDopunaStokovi);
                        icnDopunaStokovi.setText("Dopuna|po stokovima|(CTRL+F6)");
                        icnDopunaStokovi.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/liste/resource/img/document_add.png")));
                        icnDopunaStokovi.addActionListener(this);
                        icnDopunaStokovi.setActionCommand("dopunaStokovi");
                        icnDopunaStokovi.setShortcut("CTRL+F6");
                    }
                    {
                        icnPoProdaji = new PzToolBarIcon();
                        toolbar.add(icnPoProdaji);
                        icnPoProdaji.setText("Dopuna|po prodaji|(CTRL+F7)");
                        icnPoProdaji.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/liste/resource/img/document_add.png")));
                        icnPoProdaji.setActionCommand("poProdaji");
                        icnPoProdaji.addActionListener(this);
                        icnPoProdaji.setShortcut("CTRL+F7");
                    }
                    // This icon exists only for PONUDA lists. For other types the field stays null
                    // and the "dopunaNabavka" command is never sent.
                    if (tipDokumenta.equals(ListaUtil.getTipListe("PONUDA"))) {
                        {
                            icnDopunaPoNabavci = new PzToolBarIcon();
                            toolbar.add(icnDopunaPoNabavci);
                            icnDopunaPoNabavci.setText("Dopuna|po nabavci|(CTRL+F8)");
                            icnDopunaPoNabavci.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/liste/resource/img/document_add.png")));
                            icnDopunaPoNabavci.addActionListener(this);
                            icnDopunaPoNabavci.setActionCommand("dopunaNabavka");
                            icnDopunaPoNabavci.setShortcut("CTRL+F8");
                        }

                    }
                    {
                        icnUzmiDrugu = new PzToolBarIcon();
                        toolbar.add(icnUzmiDrugu);
                        icnUzmiDrugu.setText("Preuzimanje|narudžbenice|(F10)");
                        // The same command and shortcut serve both list types; only the caption
                        // changes.
                        if (tipDokumenta.equals(ListaUtil.getTipListe("PONUDA"))) {
                            icnUzmiDrugu.setText("Preuzimanje|ponude|(F10)");
                        }

                        icnUzmiDrugu.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/liste/resource/img/index.png")));
                        icnUzmiDrugu.setActionCommand("uzmiDrugu");
                        icnUzmiDrugu.addActionListener(this);
                        icnUzmiDrugu.setShortcut("F10");
                    }
                    // Also PONUDA-only. This icon toggles the points button, whose enabled state
                    // then controls the "prekoPoena" flag sent when adding items.
                    if (tipDokumenta.equals(ListaUtil.getTipListe("PONUDA"))) {
                        {

                            icnPrekoPoena = new PzToolBarIcon();
                            toolbar.add(icnPrekoPoena);
                            icnPrekoPoena.setText("Preko|poena|(F11)");
                            icnPrekoPoena.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/liste/resource/img/graphics_tablet.png")));
                            icnPrekoPoena.addActionListener(this);
                            icnPrekoPoena.setActionCommand("prekoPoena");
                            icnPrekoPoena.setShortcut("F11");
                        }
                    }
                    {
                        icnArhiva = new PzToolBarIcon();
                        toolbar.add(icnArhiva);
                        icnArhiva.setText("Arhiva i|štampa|(CTRL+W)");
                        icnArhiva.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/liste/resource/img/printer_preferences.png")));
                        icnArhiva.addActionListener(this);
                        // Opens Arhiviranje, but only when a table row is selected.
                        icnArhiva.setActionCommand("arhiva");
                        icnArhiva.setShortcut("CTRL+W");
                    }
                }
                {
                    pnlPolja = new PzPanel();
                    final GridBagLayout pnlPoljaLayout = new GridBagLayout();
                    pnlGlavni.add(pnlPolja, new GridBagConstraints(0, 1, 4, 1, 0.0, 0.0, GridBagConstraints.CENTER,
                            GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                    // Row 0 is a 10-pixel top spacer. Rows 1 and 2 hold the customer and unit
                    // fields. Row 3 is nominally 1 pixel but grows to fit the PONUDA points row.
                    // Row 4 holds the total. Column 0 is a 25-pixel left margin, and only the last
                    // column takes extra width.
                    pnlPoljaLayout.rowWeights = new double[]{0.0, 0.0, 0.0, 0.0, 0.0, 0.1};
                    pnlPoljaLayout.rowHeights = new int[]{10, 25, 25, 1, 7, 7};
                    pnlPoljaLayout.columnWeights = new double[]{0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.1};
                    pnlPoljaLayout.columnWidths = new int[]{25, 100, 135, 105, 280, 110, 7};
                    pnlPolja.setLayout(pnlPoljaLayout);
                    pnlPolja.setOpaque(false);
                    {
                        lblSifraKomitenta = new JLabel();
                        pnlPolja.add(lblSifraKomitenta, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0,
                                GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                        // The component name lets the resource-map injection at the end of initGUI
                        // find and set this label's text.
                        lblSifraKomitenta.setName("lblSifraKomitenta");
                    }
                    {
                        tfSifraKomitenta = new PzTextField();
                        pnlPolja.add(tfSifraKomitenta, new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0,
                                GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                        // The header fields are display-only, so keyboard focus skips them. Their
                        // values come only from postInit, the unit selection and the points
                        // actions.
                        tfSifraKomitenta.setFocusable(false);
                    }
                    {

                        tfNazivKomitenta = new PzTextField();
                        // The name spans columns 3 and 4, with a 5-pixel gap after the code field.
                        pnlPolja.add(tfNazivKomitenta, new GridBagConstraints(3, 1, 2, 1, 0.0, 0.0,
                                GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 0, 0), 0, 0));
                        tfNazivKomitenta.setFocusable(false);

                    }
                    {
                        lblRj = new JLabel();
                        pnlPolja.add(lblRj, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
                                GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                        lblRj.setName("lblRj");
                    }
                    {
                        tfRj = new PzTextField();
                        pnlPolja.add(tfRj, new GridBagConstraints(2, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
                                GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                        tfRj.setFocusable(false);
                    }
                    {
                        tfNazivRj = new PzTextField();
                        pnlPolja.add(tfNazivRj, new GridBagConstraints(3, 2, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER,
                                GridBagConstraints.BOTH, new Insets(0, 5, 0, 0), 0, 0));
                        tfNazivRj.setFocusable(false);
                    }
                    {
                        lblSelektirano = new JLabel();
                        pnlPolja.add(lblSelektirano, new GridBagConstraints(1, 4, 1, 1, 0.0, 0.0,
                                GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                        lblSelektirano.setName("lblSelektirano");
                    }
                    {
                        dfSelektovano = new PzDoubleField();
                        pnlPolja.add(dfSelektovano, new GridBagConstraints(2, 4, 1, 1, 0.0, 0.0,
                                GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                        dfSelektovano.setFocusable(false);
                    }
                    {
                        btnIzmenaRj = new PzButton();
                        // Placed in row 2, beside the unit fields it refills.
                        pnlPolja.add(btnIzmenaRj, new GridBagConstraints(5, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
                                GridBagConstraints.BOTH, new Insets(1, 5, 1, 0), 0, 0));
                        btnIzmenaRj.setName("btnIzmenaRj");
                        btnIzmenaRj.setActionCommand("izmenaRj");
                        btnIzmenaRj.addActionListener(this);
                        btnIzmenaRj.setFocusable(false);
                    }
                    // The points row exists only for PONUDA lists. For other types,
                    // dfVrednostPoena and btnPromenaVrednostiPoena stay null, which is why the
                    // "dodavanje" branch checks for null.
                    if (tipDokumenta.equals(ListaUtil.getTipListe("PONUDA"))) {
                        {
                            jlVrednostPoena = new JLabel();
                            pnlPolja.add(jlVrednostPoena, new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0,
                                    GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                            jlVrednostPoena.setText("Vrednost poena");
                        }
                        {
                            dfVrednostPoena = new PzDoubleField();
                            pnlPolja.add(dfVrednostPoena, new GridBagConstraints(2, 3, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
                                    GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                            dfVrednostPoena.setName("dfVrednostPoena");
                            dfVrednostPoena.setFocusable(false);
                        }
                        {
                            btnPromenaVrednostiPoena = new PzButton();
                            pnlPolja.add(btnPromenaVrednostiPoena, new GridBagConstraints(3, 3, 1, 1, 0.0, 0.0,
                                    GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
                            btnPromenaVrednostiPoena.setName("btnVrednostPoena");
                            btnPromenaVrednostiPoena.setActionCommand("promenaVredPoena");
                            btnPromenaVrednostiPoena.addActionListener(this);
                            btnPromenaVrednostiPoena.setFocusable(false);
                            // Starts disabled. The "prekoPoena" toolbar action toggles it, and
                            // being enabled is what marks points mode as on.
                            btnPromenaVrednostiPoena.setEnabled(false);
                        }
                    }
                }
                {
                    scrollPane = new JScrollPane();
                    // Spans rows 2–3, the rows that take all extra vertical space, with 10-pixel
                    // insets on the sides and bottom.
                    pnlGlavni.add(scrollPane, new GridBagConstraints(0, 2, 4, 2, 0.0, 0.0, GridBagConstraints.CENTER,
                            GridBagConstraints.BOTH, new Insets(0, 10, 10, 10), 0, 0));
                    {
                        tblArtikli = new PzTable();
                        // Enter on the table simulates a click on the Insert icon, so it takes the
                        // same "dodavanje" path through actionPerformed.
                        tblArtikli.setEnterAction(new AbstractAction() {
                            @Override
                            public void actionPerformed(final ActionEvent e) {
                                icnDodavanjeArt.doClick();
                            }
                        });
                        // Non-PONUDA lists show seven columns. The values from getValues must stay
                        // in the same order as the names from getColumnNames.
                        if (!tipDokumenta.equals(ListaUtil.getTipListe("PONUDA"))) {
                            tblArtikli.setFilter(new PzEntityFilter() {

                                @Override
                                public Object[] getValues(final PzEntity entity) {
                                    final Artikallista art = (Artikallista) entity;
                                    return new Object[]{art.getSfrProizvod(), art.getDobSifra(), art.getNaziv(), art.getKolicina(), art.getCena(),
                                                art.getPomKolicina(), art.getStandPak()};
                                }

                                @Override
                                public String[] getColumnNames() {
                                    return new String[]{"Naša šifra", "Vaša šifra", "Naziv", "Količina", "Cena", "<html>Raspoloživa<br>količina</html>",
                                                "<html>Standardno<br>pakovanje</html>"};
                                }
                            });
                        } else {
                            // PONUDA lists show six columns. The last one reads "DA" only when the
                            // item's tip is "1", and it is blank otherwise. A null entity yields
                            // null instead of a row.
                            tblArtikli.setFilter(new PzEntityFilter() {

                                @Override
                                public Object[] getValues(final PzEntity entity) {
                                    final Artikallista art = (Artikallista) entity;
                                    if (art != null) {
                                        return new Object[]{art.getSfrProizvod(), art.getNaziv(), art.getDobSifra(), art.getKolicina(), art.getCena(),
                                                    "1".equals(art.getTip()) ? "DA" : ""};
                                    } else {
                                        return null;
                                    }
                                }

                                @Override
                                public String[] getColumnNames() {
                                    return new String[]{"Šifra", "Naziv", "Kataloški broj", "Količina", "Cena", "Rabat"};
                                }
                            });
                        }
                        // Gives the table an id tied to the list type.
                        tblArtikli.setId(tableID);
                        scrollPane.setViewportView(tblArtikli);
                    }
                }
                {
                    statusBar = new PzStatusBar();
                    getContentPane().add(statusBar, BorderLayout.SOUTH);
                    {

                        statusBar.add(jlStatusBar);
                        // The status bar shows this fixed label followed by brStavki, which
                        // setSelektovano updates with the row count.
                        jlStatusBar.setText("Broj stavki");

                    }
                    {
                        statusBar.add(brStavki);
                        brStavki.setFocusable(false);
                        brStavki.setOpaque(false);
                    }
                }
            }
            // The dialog is held at a minimum of 925×600 before pack sizes it.
            setPreferredSize(new Dimension(925, 600));
            setMinimumSize(new Dimension(925, 600));
            // Queued before postInit has run. The constructor queues another refresh once the rows
            // are loaded.
            setSelektovano();
            pack();

            // Injects resource-map values into the named components of the content pane. This is
            // where labels and buttons without explicit text get their text.
            org.jdesktop.application.Application.getInstance().getContext().getResourceMap(getClass())
                    .injectComponents(this.getContentPane());
        } catch (Exception e) {
            // Failures here are only printed, with no dialog shown to the user.
            e.printStackTrace();
        }
    }

    /**
     * Opens an EntityManager for this one event and publishes the list, the table and the unit in
     * the session. It then branches on the command. Only the deletion and archive branches use
     * this manager. Any exception rolls back a still-active transaction and is shown through
     * PzMysqlExceptionHandler, and finally closes the manager in every case.
     */
    @Override
    public void actionPerformed(final ActionEvent event) {

        final PzButton button = (PzButton) event.getSource();
        final String actionCommand = button.getActionCommand();

        final EntityManager em = PzEntityManager.getEm();
        // These three values are written before every branch, so whichever sub-dialog opens reads
        // the current list, table and unit. The unit may still be null.
        getSession().putParameter("lista", lista);
        getSession().putParameter("tabela", tblArtikli);
        getSession().putParameter("rj", rj);

        try {
            if (actionCommand.equals("izmenaRj")) {
                // A null result keeps the previous unit and the fields showing it.
                rj = PzDialogRJ.getRJ(this);
                if (rj != null) {
                    tfRj.setVal(rj.getId().getOznRj());
                    tfNazivRj.setVal(rj.getNaziv());

                }
            } else if (actionCommand.equals("dodavanje")) {
                // DodavanjeStavkeNarudzbenice reads these session flags. "prekoPoena" becomes true
                // only for a PONUDA list whose points button is currently enabled.
                getSession().putParameter("update", false);
                getSession().putParameter("saSifrom", true);
                getSession().putParameter("prekoPoena", false);
                if (btnPromenaVrednostiPoena != null && btnPromenaVrednostiPoena.isEnabled()) {
                    getSession().putParameter("prekoPoena", true);
                }
                showDialog(DodavanjeStavkeNarudzbenice.class);
                setSelektovano();
            } else if (actionCommand.equals("izmena")) {
                if (tblArtikli.getSelectedRow() != -1) {
                    getSession().putParameter("update", true);
                    final Artikallista aLista = (Artikallista) tblArtikli.getSelectedEntity();
                    // An item without a product code is edited in the no-code mode it was added
                    // with.
                    if (aLista.getSfrProizvod() != null) {
                        getSession().putParameter("saSifrom", true);
                    } else {
                        getSession().putParameter("saSifrom", false);
                    }
                    showDialog(DodavanjeStavkeNarudzbenice.class);
                    setSelektovano();
                }

            } else if (actionCommand.equalsIgnoreCase("brisanje")) {
                // Opens a transaction on this event's manager. When removeSelectedEntity reports
                // success, the change is committed and the list is reloaded through the same
                // manager, so its item collection reflects the removal. The table then finalizes
                // the row removal.
                em.getTransaction().begin();
                if (tblArtikli.removeSelectedEntity(true, em)) {
                    em.getTransaction().commit();
                    lista = em.find(Lista.class, lista.getIdLista());
                    tblArtikli.commitRemove();
                    setSelektovano();
                }
                // Commits a transaction that is still open when the removal reported false, so no
                // open transaction reaches em.close.
                if (em.getTransaction().isActive()) {
                    em.getTransaction().commit();
                }
            } else if (actionCommand.equals("dodajBezSifre")) {
                getSession().putParameter("update", false);
                getSession().putParameter("saSifrom", false);
                showDialog(DodavanjeStavkeNarudzbenice.class);
                setSelektovano();
            } else if (actionCommand.startsWith("brisi_")) {
                // Takes the text after the first underscore, for example "brisi_Cenu" gives
                // "Cenu". Any suffix other than "Kolicinu" or "Cenu" is treated as the name clear.
                final String akcija = actionCommand.substring(actionCommand.indexOf("_") + 1);
                String vrsta = "";
                if (akcija.equals("Kolicinu")) {
                    vrsta = " količinama";
                } else if (akcija.equals("Cenu")) {
                    vrsta = " cenama";
                } else {
                    vrsta = " nazivima";
                }

                // The chosen word is spliced into the confirmation question, so the user sees
                // which field is about to be cleared.
                final int rez = PzSwingUtility.daNeDijalog(SwingUtilities.getRoot(null), "Da li ste sigurni da želite da obrišete podatke o" + vrsta + "?",
                        "Brisanje", null, false);

                // Only YES_OPTION from the yes/no dialog goes ahead with the bulk clear.
                if (rez == JOptionPane.YES_OPTION) {
                    // Each clear method opens and closes its own EntityManager and does not touch
                    // this event's manager.
                    if (akcija.equals("Kolicinu")) {
                        brisiPodatkeOKolicinama();
                    } else if (akcija.equals("Cenu")) {
                        brisiPodatkeOCenama();
                    } else {
                        brisiPodatkeONazivima();
                    }
                    // The table is refreshed and the total recomputed only after a confirmed
                    // clear.
                    tblArtikli.refreshData();
                    setSelektovano();
                }
            } else if (actionCommand.equals("izmenaCena")) {
                showDialog(PovecanjeCena.class);
                // the table's rows are read anew to show the raised prices
                postInit();
                tblArtikli.checkAll();
                setIznosSelektovanih();
            } else if (actionCommand.equals("uzmiDrugu")) {
                // Passes the current list's type to UzmiDrugu under "tipDokumenta".
                getSession().putParameter("tipDokumenta", lista.getTip());
                showDialog(UzmiDrugu.class);
                // the table's rows are read anew to show the items taken over
                postInit();
                tblArtikli.checkAll();
                setSelektovano();
            } else if (actionCommand.equals("dopunaLager")) {
                // These branches write again the same three session values already written at the
                // top of the method.
                getSession().putParameter("lista", lista);
                getSession().putParameter("tabela", tblArtikli);
                getSession().putParameter("rj", rj);
                showDialog(DopunaPoLageru.class);
                // Unlike "poProdaji", this branch does not reload the list or the table after the
                // dialog closes.
                setSelektovano();
            } else if (actionCommand.equals("dopunaStokovi")) {
                getSession().putParameter("lista", lista);
                getSession().putParameter("tabela", tblArtikli);
                getSession().putParameter("rj", rj);
                showDialog(DopunaPoStoku.class);
                setSelektovano();
            } else if (actionCommand.equals("dopunaNabavka")) {
                getSession().putParameter("lista", lista);
                getSession().putParameter("tabela", tblArtikli);
                getSession().putParameter("rj", rj);
                showDialog(DopunaPoNabavci.class);
                setSelektovano();
            } else if (actionCommand.equals("poProdaji")) {
                getSession().putParameter("lista", lista);
                getSession().putParameter("tabela", tblArtikli);
                getSession().putParameter("rj", rj);
                showDialog(DopunaPoProdaji.class);
                // the table's rows are read anew to show the quantities added to items already there
                postInit();
                tblArtikli.checkAll();
                setSelektovano();
            } else if (actionCommand.equals("prekoPoena")) {
                // Each press flips points mode. The first press enables the button, and the next
                // disables it and resets the points value to 0.
                btnPromenaVrednostiPoena.setEnabled(!btnPromenaVrednostiPoena.isEnabled());
                if (!btnPromenaVrednostiPoena.isEnabled()) {
                    dfVrednostPoena.setVal(0);
                }
            } else if (actionCommand.equals("promenaVredPoena")) {
                // Reachable only while points mode is on, since the button is otherwise disabled.
                showDialog(PromenaVrednostiPoena.class);
            } else if (actionCommand.equals("arhiva")) {
                // Passes a freshly loaded list, the "izrada" flag and the getPoruka result to
                // Arhiviranje, but only when a table row is selected.
                if (tblArtikli.getSelectedRow() != -1) {
                    getSession().putParameter("izrada", true);
                    getSession().putParameter("lista", em.find(Lista.class, lista.getIdLista()));
                    getSession().putParameter("poruka", getPoruka());
                    showDialog(Arhiviranje.class);
                }
            }
        } catch (final Exception e) {
            if (em.getTransaction().isActive()) {
                em.getTransaction().rollback();
            }
            PzMysqlExceptionHandler.handle(this, e);
        } finally {
            em.close();
        }
    }

    /**
     * Returns true as soon as any item has tip "-1", stopping at the first match. A list with no
     * items, or with no such item, gives false.
     */
    private boolean getPoruka() {
        boolean rez = false;
        {
            for (final Artikallista a : lista.getArtikallistas()) {
                if ("-1".equals(a.getTip())) {
                    rez = true;
                    break;
                }
            }
        }
        return rez;
    }

    /**
     * Sets the quantity to 0.0 on every item of the in-memory list and merges each one, all in a
     * single transaction. On failure, the whole database change is rolled back but the in-memory
     * items keep the zero quantities. The error is reported without an owner window.
     */
    private void brisiPodatkeOKolicinama() {

        final EntityManager em = PzEntityManagerFactory.getInstance().createEm();
        try {
            em.getTransaction().begin();
            for (final Artikallista aLista : lista.getArtikallistas()) {
                aLista.setKolicina(0.0);
                em.merge(aLista);
            }

            em.getTransaction().commit();
        } catch (final Exception e) {
            if (em.getTransaction().isActive()) {
                em.getTransaction().rollback();
            }
            PzMysqlExceptionHandler.handle(e);
        } finally {
            em.close();
        }
    }

    private void brisiPodatkeOCenama() {
        final EntityManager em = PzEntityManagerFactory.getInstance().createEm();
        try {
            em.getTransaction().begin();
            for (final Artikallista aLista : lista.getArtikallistas()) {
                // The zero price is built through BDConverter.getFakturnaCena, so it has the same
                // representation as the other prices.
                aLista.setCena(BDConverter.getFakturnaCena(0.0));
                em.merge(aLista);
            }

            em.getTransaction().commit();
        } catch (final Exception e) {
            if (em.getTransaction().isActive()) {
                em.getTransaction().rollback();
            }
            PzMysqlExceptionHandler.handle(e);
        } finally {
            em.close();
        }
    }

    /**
     * Writes an empty string into every item's name, in one transaction, with the same rollback
     * and reporting as the other two clear methods.
     */
    private void brisiPodatkeONazivima() {
        final EntityManager em = PzEntityManagerFactory.getInstance().createEm();
        try {
            em.getTransaction().begin();
            for (final Artikallista aLista : lista.getArtikallistas()) {
                aLista.setNaziv("");
                em.merge(aLista);
            }
            em.getTransaction().commit();
        } catch (final Exception e) {
            if (em.getTransaction().isActive()) {
                em.getTransaction().rollback();
            }
            PzMysqlExceptionHandler.handle(e);
        } finally {
            em.close();
        }
    }

    /**
     * Asks for a Radnajedinica through PzDialogRJ and fills the unit fields with the choice. It
     * returns false when no unit is chosen, to signal that the dialog should not be shown.
     */
    @Override
    public boolean shouldBeShown() {
        boolean result = true;

        rj = PzDialogRJ.getRJ(this);

        if (rj != null) {
            tfRj.setVal(rj.getId().getOznRj());
            tfNazivRj.setVal(rj.getNaziv());
        } else {
            result = false;
        }
        return result;

    }

    /**
     * Requires the parent dialog to be a PzDialogNarudzbeniceUPripremi, since it is cast to that
     * type to call ukloniListu before this dialog is disposed.
     */
    @Override
    public void finish() {
        ((PzDialogNarudzbeniceUPripremi) getParentDialog()).ukloniListu();
        dispose();

    }

    /**
     * Valid only for PONUDA lists, because for other types the points field is never created.
     */
    public void setVrednostPoena(final Double vrednostPoena) {
        dfVrednostPoena.setVal(vrednostPoena);
    }

    /**
     * Valid only for PONUDA lists. The value reads 0 after points mode has been switched off.
     */
    public Double getVrednostPoena() {
        return dfVrednostPoena.getVal();
    }

}

/*
 * Lets the user add or edit one transfer line on a document: a source item whose stock is reduced
 * and a destination item whose stock is increased, both in the document's radnajedinica. Each of
 * the two code fields looks up the item's Stanje row, shows its prices and available quantity
 * (kolicina minus alocKolicina) in read-only fields, and uses an input verifier to reject unusable
 * items and to set the stanjeIzlaz, prodCena and prncCena fields that saving reads later. On OK,
 * actionPerformed repeats the quantity checks. In insert mode it builds a paired outgoing "I" and
 * incoming "U" Artikaltransfer, adds both to the document and merges it in one transaction; in
 * update mode it changes only the two quantities. onInsert or onUpdate must run before OK, because
 * they set the button's action command and, for update, the two items being edited.
 */
package rs.evvinor.analitike.gui.artikli.transfer;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.persistence.EntityManager;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.jdesktop.application.Application;

import rs.evvinor.core.format.BDConverter;
import rs.evvinor.core.format.PzFormatFactory;
import rs.evvinor.db.PzEntity;
import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.entity.Artikal;
import rs.evvinor.db.entity.Artikaltransfer;
import rs.evvinor.db.entity.Opstidokument;
import rs.evvinor.db.entity.Stanje;
import rs.evvinor.db.entity.StanjePK;
import rs.evvinor.db.entity.Stanjeartikal;
import rs.evvinor.db.util.PzArtikalTransfer;
import rs.evvinor.sifarnici.gui.PzArtikliBrowser;
import rs.evvinor.swing.PzButton;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzDialogInsert;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.PzPanelHeader;
import rs.evvinor.swing.PzTable;
import rs.evvinor.swing.event.PzStanjeartikalChecker;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;
import rs.evvinor.swing.fields.PzDoubleField;
import rs.evvinor.swing.fields.PzFieldImpl;
import rs.evvinor.swing.fields.PzTextField;
import rs.evvinor.swing.util.PzSwingUtility;

/**
 * Insert/edit dialog for one item-to-item transfer line. It keeps the source and destination
 * selections, their stock rows and the item pair being saved as instance state, which the
 * verifiers, setEntity and actionPerformed share.
 */
public class Dodavanje extends PzDialogInsert {

    private PzPanel mainPanel;
    private PzPanel pnlNorth;
    private PzDoubleField kolicinaZaPrenos;
    private JLabel jLabel4;

    private PzTextField tgSA;
    private PzTextField nazivSA;
    private PzTextField tgNA;
    private PzTextField nazivNA;
    private JLabel jLabel5;
    private PzTextField sifraArtikla;
    private PzTextField sifraArtikla1;

    private JLabel jLabel7;

    private PzButton btnOk;
    private PzDoubleField prodajnaCenaSA;
    private PzDoubleField prosecnaCenaSA;
    private PzDoubleField raspolozivaKolicinaSA;
    private PzDoubleField prodajnaCenaNA;
    private JPanel pnlKolicina;
    private PzDoubleField prosecnaCenaNA;
    private PzDoubleField raspolozivaKolicinaNA;
    private JLabel jLabel6;
    private JLabel jLabel8;
    private JLabel jLabel9;
    private JLabel jLabel1;
    private JLabel jLabel10;
    private JLabel jLabel11;
    private JLabel jLabel12;
    private JLabel jLabel13;
    private PzPanel pnlButtons;
    private PzPanelHeader header;

    //deklaracije
    private Opstidokument transfer;
    /**
     * Outgoing item of the pair. Insert mode creates it in actionPerformed; onUpdate takes it from
     * the selected table row.
     */
    private Artikaltransfer arttransfer;      //izlaz
    /**
     * Incoming partner of arttransfer, linked to it via setArtikalopstidokument so that a row's
     * getArtod().getArtikalopstidokument() reaches it.
     */
    private Artikaltransfer arttransferPar;   //ulaz
    /**
     * Row wrapper captured in onUpdate. It is passed back to the table when an update fails.
     */
    private PzArtikalTransfer arttransferStari;
    /**
     * Last entity handed to setEntity, whichever field it was for. It is used there to look up the
     * Artikal.
     */
    private Stanjeartikal artikal;
    /**
     * Source item chosen through sifraArtikla. insert passes it to arttransfer.init, so setEntity
     * must have run for the source field before saving.
     */
    private Stanjeartikal artikalSA;
    /**
     * Destination item chosen through sifraArtikla1 and passed to arttransferPar.init on insert.
     */
    private Stanjeartikal artikalNA;

    /**
     * Unit of measure from the Artikal of the most recent setEntity call. Both items of a new pair
     * get this single value.
     */
    private String jedMere;
    /**
     * Shared by every Stanje lookup in the dialog. After the destination verifier runs, it holds
     * the destination row, not the source one.
     */
    private Stanje stanjeIzlaz;
    /**
     * True when the dialog edits an existing line. The constructor uses it to prefill fields from
     * the selected row.
     */
    private boolean izmena;
    private Artikal art;

    /**
     * Sale price for the incoming item. The destination verifier sets it to the destination's own
     * price, or to the source's when the destination has no Stanje row. Insert reads it for
     * arttransferPar.
     */
    double prodCena;
    /**
     * Average purchase price for the incoming item, chosen with the same fallback as prodCena.
     */
    double prncCena;

    /**
    * Main method to display this JDialog
    */
        public static void main(String[] args) {
            // Standalone launcher that builds the dialog on the Swing event thread over a bare
            // JFrame. It uses the frame constructor, so no document is attached and only the
            // layout is shown.
            SwingUtilities.invokeLater(new Runnable() {

                public void run() {
                    JFrame frame = new JFrame();
                    Dodavanje inst = new Dodavanje(frame);
                    inst.setVisible(true);
                }
            });
        }

        /**
         * Builds only the GUI. No document or table is set, so the verifiers and saving cannot be
         * used with an instance made this way.
         */
        public Dodavanje(JFrame frame) {
            super(frame);
            initGUI();
        }

    /**
     * Main constructor. data1 must be the PzTable holding the lines and data2 the Opstidokument
     * being edited. The code fields are used right after super(...), so they must already exist
     * when it returns. Both lookups are scoped to the document's radnajedinica.
     */
    public Dodavanje(PzDialog dialog, boolean izmena, Object data1, Object data2 ) {
        super(dialog, izmena, (PzTable)data1, data2 );

        // Kept in the field because the verifiers and the saving code read radnajedinica and its
        // settings from it.
        transfer = (Opstidokument)data2;
        sifraArtikla.setParamToPass(transfer.getRadnajedinica());
        sifraArtikla.setEntityChecker(new PzStanjeartikalChecker(sifraArtikla, transfer.getRadnajedinica()));
        sifraArtikla1.setParamToPass(transfer.getRadnajedinica());
        sifraArtikla1.setEntityChecker(new PzStanjeartikalChecker(sifraArtikla1, transfer.getRadnajedinica()));

        this.izmena = izmena;
        if ( izmena ){
            // In edit mode the selected row's outgoing item gives the source code, and its linked
            // partner gives the destination code.
            PzArtikalTransfer at = (PzArtikalTransfer)getTable().getSelectedEntity();
            sifraArtikla.setVal(at.getArtod().getId().getSfrProizvod());
            sifraArtikla1.setVal(at.getArtod().getArtikalopstidokument().getId().getSfrProizvod());
            //stanje koje se umanjuje
            try{
                // The Stanje key is the item code plus radnajedinica. The code is read back from
                // the field just filled, so any conversion done by setVal applies.
                stanjeIzlaz = PzEntityManager.find(Stanje.class, new StanjePK(sifraArtikla.getVal(), transfer.getRadnajedinica()));
                prodajnaCenaSA.setVal(stanjeIzlaz != null ? stanjeIzlaz.getProdCena() : 0.0);
                // getProsNabCena returns an object (doubleValue is called on it elsewhere), so the
                // zero fallback is boxed to match the other branch.
                prosecnaCenaSA.setVal(stanjeIzlaz != null ? stanjeIzlaz.getProsNabCena() : Double.valueOf(0.0));
                // Available quantity is stock minus allocated, for example 10 - 3 = 7. It is 0
                // when the item has no Stanje row.
                raspolozivaKolicinaSA.setVal(stanjeIzlaz != null ? stanjeIzlaz.getKolicina() - stanjeIzlaz.getAlocKolicina() : 0.0);
                nazivSA.setText(at.getArtod().getNaziv());
                //stanje kojem se uvecava
                stanjeIzlaz = PzEntityManager.find(Stanje.class, new StanjePK(sifraArtikla1.getVal(), transfer.getRadnajedinica()));
                // stanjeIzlaz has just been reloaded for the destination code, so these three
                // fields show the destination's values, again 0 when it has no row.
                prodajnaCenaNA.setVal(stanjeIzlaz != null ? stanjeIzlaz.getProdCena() : 0.0);
                prosecnaCenaNA.setVal(stanjeIzlaz != null ? stanjeIzlaz.getProsNabCena() : Double.valueOf(0.0));
                raspolozivaKolicinaNA.setVal(stanjeIzlaz != null ? stanjeIzlaz.getKolicina() - stanjeIzlaz.getAlocKolicina() : 0.0);
                nazivNA.setText(at.getArtod().getArtikalopstidokument().getNaziv());

            }catch (Exception e){
                // A lookup failure is reported, and the remaining fields stay as they were.
                PzMysqlExceptionHandler.handle(this, e);
            }

        }
    }

        /**
         * Builds three stacked rows: the header, the two-column source/destination form in
         * pnlNorth, and the button panel. Any exception while building is only printed, so the
         * dialog may open partly built.
         */
        protected void initGUI() {
            try {
                setTitle("DODAVANJE");
                setResizable(false);

                mainPanel = new PzPanel();
                mainPanel.setPaintGradient(true);
                GridBagLayout pnlMainLayout = new GridBagLayout();
                // One column, and three rows sized 7, 264 and 3 with weights 0.5, 0 and 2. Extra
                // height therefore goes mostly under the form, and the form row itself does not
                // stretch.
                pnlMainLayout.columnWidths = new int[] {7};
                pnlMainLayout.rowHeights = new int[] {7, 264, 3};
                pnlMainLayout.columnWeights = new double[] {0.1};
                pnlMainLayout.rowWeights = new double[] {0.5, 0.0, 2.0};
                getContentPane().add(mainPanel, BorderLayout.CENTER);
                mainPanel.setLayout(pnlMainLayout);
                {
                    header = new PzPanelHeader();
                    header.setIcon(getHeaderIcon());
                    header.setTitle(getHeaderTitle());
                    // Header title and icon come from getHeaderTitle/getHeaderIcon, which
                    // setHeaderOnInsert and setHeaderOnUpdate fill.
                    mainPanel.add(header, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
                    header.setOpaque(false);
                }
                {
                    // Form grid: columns 0–1 belong to the source item, columns 2–3 to the
                    // destination. Rows hold the caption (0), code (1), name (2), tariff group
                    // (3), sale price (4), average purchase price (5), available quantity (6), and
                    // the quantity panel (8, across all four columns).
                    pnlNorth = new PzPanel();
                    GridBagLayout pnlNorthLayout = new GridBagLayout();
                    pnlNorthLayout.columnWeights = new double[] {0.0, 0.1, 0.0, 0.1};
                    pnlNorthLayout.rowWeights = new double[] {0.1, 0.1, 0.1, 0.1};
                    pnlNorthLayout.rowHeights = new int[] {7, 7, 7, 7};
                    mainPanel.add(pnlNorth, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                    pnlNorth.setLayout(pnlNorthLayout);
                    pnlNorth.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
                    {
                        jLabel4 = new JLabel();
                        pnlNorth.add(jLabel4, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 5, 5, 0), 0, 0));
                        jLabel4.setText("Tarifna grupa");
                    }
                    {
                        tgSA = new PzTextField();
                        pnlNorth.add(tgSA, new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 5, 0), 0, 0));
                        tgSA.setText("");
                        tgSA.setName("tgSA");
                        tgSA.setEditable(false);
                        tgSA.setFocusable(false);
                        tgSA.setColumns(3);
                    }
                    {
                        nazivSA = new PzTextField();
                        pnlNorth.add(nazivSA, new GridBagConstraints(0, 2, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 0), 0, 0));
                        nazivSA.setText("");
                        nazivSA.setEditable(false);
                        nazivSA.setFocusable(false);
                    }
                    {
                        nazivNA = new PzTextField();
                        pnlNorth.add(nazivNA, new GridBagConstraints(2, 2, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 0), 0, 0));
                        nazivNA.setText("");
                        nazivNA.setEditable(false);
                        nazivNA.setFocusable(false);
                    }
                    {
                        tgNA = new PzTextField();
                        pnlNorth.add(tgNA, new GridBagConstraints(3, 3, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 5, 0), 0, 0));
                        tgNA.setText("");
                        tgNA.setName("tgNA");
                        tgNA.setEditable(false);
                        tgNA.setFocusable(false);

                        tgNA.setColumns(3);
                    }
                    {
                        jLabel5 = new JLabel();
                        pnlNorth.add(jLabel5, new GridBagConstraints(2, 0, 2, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 5, 0), 0, 0));
                        jLabel5.setText("Artikal NA koji se prenosi");
                    }
                    {
                        jLabel6 = new JLabel();
                        pnlNorth.add(jLabel6, new GridBagConstraints(2, 3, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 5, 5, 0), 0, 0));
                        jLabel6.setText("Tarifna grupa");
                    }
                    {
                        jLabel10 = new JLabel();
                        pnlNorth.add(jLabel10, new GridBagConstraints(2, 4, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 5, 5, 0), 0, 0));
                        jLabel10.setText("Prodajna cena");
                    }
                    {
                        jLabel11 = new JLabel();
                        pnlNorth.add(jLabel11, new GridBagConstraints(2, 5, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 5, 5, 0), 0, 0));
                        jLabel11.setText("Prosečna nabavna cena");
                    }
                    {
                        jLabel12 = new JLabel();
                        pnlNorth.add(jLabel12, new GridBagConstraints(2, 6, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 5, 5, 0), 0, 0));
                        jLabel12.setText("Raspoloživa količina");
                    }
                    {
                        prodajnaCenaSA = new PzDoubleField();
                        pnlNorth.add(prodajnaCenaSA, new GridBagConstraints(1, 4, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 5, 0), 0, 0));
                        prodajnaCenaSA.setEditable(false);
                        prodajnaCenaSA.setFocusable(false);
                        prodajnaCenaSA.setName("prodajnaCenaSA");
                        prodajnaCenaSA.setColumns(10);

                    }
                    {
                        prosecnaCenaSA = new PzDoubleField();
                        pnlNorth.add(prosecnaCenaSA, new GridBagConstraints(1, 5, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 5, 0), 0, 0));
                        prosecnaCenaSA.setEditable(false);
                        prosecnaCenaSA.setFocusable(false);
                        prosecnaCenaSA.setName("prosecnaCenaSA");
                        prosecnaCenaSA.setColumns(10);
                    }
                    {
                        raspolozivaKolicinaSA = new PzDoubleField();
                        pnlNorth.add(raspolozivaKolicinaSA, new GridBagConstraints(1, 6, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 5, 0), 0, 0));
                        raspolozivaKolicinaSA.setEditable(false);
                        raspolozivaKolicinaSA.setFocusable(false);
                        raspolozivaKolicinaSA.setName("raspolozivaKolicinaSA");
                        raspolozivaKolicinaSA.setColumns(10);
                    }
                    {
                        prodajnaCenaNA = new PzDoubleField();
                        pnlNorth.add(prodajnaCenaNA, new GridBagConstraints(3, 4, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 5, 0), 0, 0));
                        prodajnaCenaNA.setEditable(false);
                        prodajnaCenaNA.setFocusable(false);
                        prodajnaCenaNA.setName("prodajnaCenaNA");
                        prodajnaCenaNA.setColumns(10);
                    }
                    {
                        prosecnaCenaNA = new PzDoubleField();
                        pnlNorth.add(prosecnaCenaNA, new GridBagConstraints(3, 5, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 5, 0), 0, 0));
                        prosecnaCenaNA.setEditable(false);
                        prosecnaCenaNA.setFocusable(false);
                        prosecnaCenaNA.setName("prosecnaCenaNA");
                        prosecnaCenaNA.setColumns(10);
                    }
                    {
                        raspolozivaKolicinaNA = new PzDoubleField();
                        pnlNorth.add(raspolozivaKolicinaNA, new GridBagConstraints(3, 6, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 5, 0), 0, 0));
                        raspolozivaKolicinaNA.setEditable(false);
                        raspolozivaKolicinaNA.setFocusable(false);
                        raspolozivaKolicinaNA.setName("raspolozivaKolicinaNA");
                        raspolozivaKolicinaNA.setColumns(10);
                    }
                    {
                        jLabel7 = new JLabel();
                        pnlNorth.add(jLabel7, new GridBagConstraints(0, 0, 2, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 5, 0), 0, 0));
                        jLabel7.setText("Artikal SA koga se pernosi");
                    }
                    {
                        sifraArtikla = new PzTextField();
                        pnlNorth.add(sifraArtikla, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 0), 0, 0));
                        // Binds the source code field to Stanjeartikal and the PzArtikliBrowser
                        // lookup; the constructor later adds the radnajedinica parameter and
                        // checker.
                        sifraArtikla.setFKField(Stanjeartikal.class, PzArtikliBrowser.class,true, null);
                        sifraArtikla.setCustomInputVerifier(new InputVerifier() {
                            @Override
                            public boolean verify(JComponent input) {
                                // The checks run in a fixed order, and each failure shows a
                                // message and returns false so focus stays in the field. The order
                                // is: already on the document, no Stanje row, nothing available
                                // under forbidden minus, missing average price, missing sale
                                // price.
                                try{
                                    //provera da li je artikal vec dodat
                                    if ( transfer.artikalExists(sifraArtikla.getVal()) ) {
                                        PzSwingUtility.showErrorMessage(SwingUtilities.getRoot(input), "Artikal već postoji na transferu");
                                        return false;
                                    }
                                    //izvlacenje stanjaArtikla sa koga se prebacuje
                                    stanjeIzlaz = PzEntityManager.find(Stanje.class, new StanjePK(sifraArtikla.getVal(),
                                                                        transfer.getRadnajedinica()));
                                    //kontrola ako artikla nema na stanju
                                    if ( stanjeIzlaz == null ) {
                                        // Without a Stanje row there are no prices or quantity to
                                        // transfer, so the item is refused outright.
                                        PzSwingUtility.showErrorMessage(SwingUtilities.getRoot(input), "Artikal do sada nije imao promet. Rad nemoguć!");
                                        return false;
                                    }
                                    //provera minusa
                                    if(stanjeIzlaz.getKolicina() - stanjeIzlaz.getAlocKolicina() <= 0
                                        && transfer.getRadnajedinica().getMinusKolicine().equals("ZABRANJEN") ){
                                        // Rejects when available is zero or below, but only if
                                        // radnajedinica's minusKolicine is "ZABRANJEN". With any
                                        // other setting, for example 0 - 0 = 0 available, the item
                                        // is accepted and the quantity verifier asks later.
                                        PzSwingUtility.showErrorMessage(SwingUtilities.getRoot(input), "Količina u magacinu = 0. Zabranjen odlazak u minus.");
                                        return false;
                                    }
                                    // kontrola nabavne cene da li je 0
                                        if ( stanjeIzlaz.getProsNabCena().doubleValue() == 0 && transfer.getRadnajedinica().getgTip().equals("V")
                                                && transfer.getRadnajedinica().getNacinVodjenja().equals("PRNC") ){
                                            // A zero average purchase price blocks only when gTip
                                            // is "V" and nacinVodjenja is "PRNC". A zero sale
                                            // price below blocks in every case.
                                            PzSwingUtility.showErrorMessage(SwingUtilities.getRoot(input), "Artikal sa koga se prebacuje NEMA FORMIRANU prosečnu nabavnu cenu.");
                                            return false;
                                        }
                                    // kontrola prodajne cene
                                        if ( stanjeIzlaz.getProdCena() == 0 ){
                                            PzSwingUtility.showErrorMessage(SwingUtilities.getRoot(input), "Artikal sa koga se prebacuje NEMA FORMIRANU prodajnu cenu.");
                                            return false;
                                        }

                                    //postavljanje vrednosti
                                    prodajnaCenaSA.setVal(stanjeIzlaz.getProdCena());
                                    // The source's values feed the SA display fields, which insert
                                    // reads later for prices and the destination verifier reads as
                                    // a fallback.
                                    prosecnaCenaSA.setVal(stanjeIzlaz.getProsNabCena());
                                    raspolozivaKolicinaSA.setVal(stanjeIzlaz.getKolicina() - stanjeIzlaz.getAlocKolicina());
                                    // Prefills the transfer quantity with everything available.
                                    // For example, kolicina 10 and alocKolicina 3 prefill 7.
                                    kolicinaZaPrenos.setVal(stanjeIzlaz.getKolicina() - stanjeIzlaz.getAlocKolicina());
                                }catch (Exception e){
                                    // A lookup error rejects the code, so focus does not leave the
                                    // field.
                                    PzMysqlExceptionHandler.handle(SwingUtilities.getRoot(input), e);
                                    return false;
                                }
                                return true;
                            }
                        });
                    }
                    {
                        // Destination code field, bound the same way as the source one.
                        sifraArtikla1 = new PzTextField();
                        pnlNorth.add(sifraArtikla1, new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 0), 0, 0));
                        sifraArtikla1.setFKField(Stanjeartikal.class, PzArtikliBrowser.class,true, null);
                        sifraArtikla1.setCustomInputVerifier(new InputVerifier() {
                            @Override
                            public boolean verify(JComponent input) {
                                try{
                                    // The same item cannot already be on the document as a
                                    // destination either.
                                    if ( transfer.artikalExists(sifraArtikla1.getVal()) ) {
                                        PzSwingUtility.showErrorMessage(SwingUtilities.getRoot(input), "Artikal već postoji na transferu");
                                        return false;
                                    }

                                    // Reuses stanjeIzlaz, so from here on it holds the destination
                                    // row, or null when the destination has no stock yet.
                                    stanjeIzlaz = PzEntityManager.find(Stanje.class, new StanjePK(sifraArtikla1.getVal(),
                                                        transfer.getRadnajedinica()));

                                    //ako je istu sifru uneo
                                    if ( sifraArtikla.getVal().equals(sifraArtikla1.getVal())) {
                                        // Equal codes are refused. The check compares against the
                                        // current source field value, so it depends on the source
                                        // being entered first.
                                        PzSwingUtility.showErrorMessage(SwingUtilities.getRoot(input), "Ista šifra NE MOŽE da bude i ulazna i izlazna");
                                        return false;
                                    }

                                    //ako artikal nema stanje, cene se preuzimaju od polaznog artikla
                                    prodajnaCenaNA.setVal(stanjeIzlaz != null ? stanjeIzlaz.getProdCena() : 0.0);
                                    // With no destination row, the display shows 0 but prodCena
                                    // takes the source price. For example, a source price of 250
                                    // gives the display 0 and prodCena 250, which insert then
                                    // stores on the incoming item.
                                    prodCena = stanjeIzlaz != null ? stanjeIzlaz.getProdCena() : prodajnaCenaSA.getVal();
                                    prosecnaCenaNA.setVal(stanjeIzlaz != null ? stanjeIzlaz.getProsNabCena() : Double.valueOf(0.0));
                                    // Same fallback for the average purchase price. The display is
                                    // 0 when the destination has no row, while prncCena copies the
                                    // source's average price.
                                    prncCena = stanjeIzlaz != null ? stanjeIzlaz.getProsNabCena().doubleValue() : prosecnaCenaSA.getVal();
                                    // Available quantity of the destination is for display only.
                                    // No rule below reads it.
                                    raspolozivaKolicinaNA.setVal(stanjeIzlaz != null ? stanjeIzlaz.getKolicina() - stanjeIzlaz.getAlocKolicina() : 0.0);
                                }catch (Exception e) {
                                    PzMysqlExceptionHandler.handle(SwingUtilities.getRoot(input), e);
                                    return false;
                                }
                                return true;
                            }
                        });
                    }
                    {
                        jLabel1 = new JLabel();
                        pnlNorth.add(jLabel1, new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 5, 5, 0), 0, 0));
                        jLabel1.setText("Prodajna cena");
                    }
                    {
                        jLabel8 = new JLabel();
                        pnlNorth.add(jLabel8, new GridBagConstraints(0, 5, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 5, 5, 0), 0, 0));
                        jLabel8.setText("Prosečna nabavna cena");
                    }
                    {
                        jLabel9 = new JLabel();
                        pnlNorth.add(jLabel9, new GridBagConstraints(0, 6, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 5, 5, 0), 0, 0));
                        jLabel9.setText("Raspoloživa količina");
                    }
                    {
                        pnlKolicina = new JPanel();
                        FlowLayout pnlKolicinaLayout = new FlowLayout();
                        pnlKolicinaLayout.setHgap(10);
                        pnlKolicina.setLayout(pnlKolicinaLayout);
                        // Quantity row spans all four form columns below the price rows.
                        pnlNorth.add(pnlKolicina, new GridBagConstraints(0, 8, 4, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 0, 5, 0), 0, 0));
                        pnlKolicina.setName("pnlKolicina");
                        pnlKolicina.setOpaque(false);
                        {
                            jLabel13 = new JLabel();
                            pnlKolicina.add(jLabel13);
                            jLabel13.setText("Količina za prenos");
                        }
                        {
                            kolicinaZaPrenos = new PzDoubleField();
                            pnlKolicina.add(kolicinaZaPrenos);
                            kolicinaZaPrenos.setName("kolicinaZaPrenos");
                            kolicinaZaPrenos.setColumns(10);
                            // Displays and parses with the application's quantity format from
                            // PzFormatFactory.
                            kolicinaZaPrenos.setDecimalFormat(PzFormatFactory.getKolicinaFormat());
                            // Rules for the quantity, checked in order. Not above zero is refused.
                            // A shortage (requested above raspolozivaKolicinaSA) is refused
                            // outright when gTip is "V" and nacinVodjenja is "PRNC". Otherwise a
                            // shortage is refused if minusKolicine is "ZABRANJEN", and in other
                            // cases is accepted only after the user confirms.
                            kolicinaZaPrenos.setCustomInputVerifier(new InputVerifier() {
                                @Override
                                public boolean verify(JComponent input) {
                                    try{

                                        if ( kolicinaZaPrenos.getVal() <= 0 ) {
                                            PzSwingUtility.showErrorMessage(SwingUtilities.getRoot(input), "Količina NE MOŽE da bude <= 0 ");
                                            kolicinaZaPrenos.requestFocus();
                                            return false;
                                        }
                                        //nedovoljna kolicina na stanju kod tipa V i vodjenja po PRNC
                                        if ( raspolozivaKolicinaSA.getVal() < kolicinaZaPrenos.getVal()
                                                && transfer.getRadnajedinica().getgTip().equals("V")
                                                && transfer.getRadnajedinica().getNacinVodjenja().equals("PRNC")){
                                            // Example: 7 available, 9 requested, gTip "V" and
                                            // "PRNC" gives an error here, whatever the
                                            // minusKolicine setting.
                                            PzSwingUtility.showErrorMessage(SwingUtilities.getRoot(input), "Nedovoljna količina. ZABRANJEN ulazak u minus.");
                                            kolicinaZaPrenos.requestFocus();
                                            return false;
                                        }
                                        //zavisno od parametara u org jedinici odrediti minus
                                        if ( raspolozivaKolicinaSA.getVal() < kolicinaZaPrenos.getVal() ){
                                            // The same shortage outside the "V"/"PRNC" case now
                                            // depends only on minusKolicine.
                                            if ( transfer.getRadnajedinica().getMinusKolicine().equals("ZABRANJEN")){
                                                PzSwingUtility.showErrorMessage(SwingUtilities.getRoot(input), "Nedovoljna količina. ZABRANJEN ulazak u minus.");
                                                kolicinaZaPrenos.requestFocus();
                                                return false;
                                            }else{
                                                // Minus is allowed here, but the user must confirm
                                                // going below available stock.
                                                int rez = JOptionPane.showConfirmDialog(SwingUtilities.getRoot(input), "Nedovoljna količina. OK?", "Informacija", JOptionPane.YES_NO_OPTION);
                                                // Only an explicit Yes accepts the quantity; No or
                                                // a closed dialog cancels.
                                                if ( rez != JOptionPane.YES_OPTION ){
                                                    kolicinaZaPrenos.requestFocus();
                                                    return false;
                                                }
                                            }


                                        }
                                    }catch (Exception e){
                                        // Unlike the code verifiers, an exception here is reported
                                        // and then falls through to return true, so the value is
                                        // accepted.
                                        PzMysqlExceptionHandler.handle(SwingUtilities.getRoot(input), e);
                                    }
                                    return true;
                                }
                            });
                        }
                    }
                }
                {
                    // Button row. Its column widths are set after the button is added, and the OK
                    // button sits in column 1.
                    pnlButtons = new PzPanel();
                    GridBagLayout pnlButtonsLayout = new GridBagLayout();
                    mainPanel.add(pnlButtons, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                    pnlButtons.setLayout(pnlButtonsLayout);
                    {
                        btnOk = new PzButton();
                        pnlButtons.add(btnOk, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
                        btnOk.setText("OK");
                        btnOk.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/analitike/resource/img/check.png")));
                        btnOk.setSize(100, 40);
                        btnOk.setPreferredSize(new Dimension(160, 40));
                        // actionPerformed reads which mode to run from this button's action
                        // command, which onInsert or onUpdate sets.
                        btnOk.addActionListener(this);
                    }
                    pnlButtonsLayout.rowWeights = new double[] {0.1};
                    pnlButtonsLayout.rowHeights = new int[] {7};
                    pnlButtonsLayout.columnWeights = new double[] {0.0, 0.0, 0.1};
                    // Fixed 134-pixel and 439-pixel columns; only the third column takes extra
                    // width.
                    pnlButtonsLayout.columnWidths = new int[] {134, 439, 7};
                }
                pack();
                // Replaces the packed size with a fixed 700x439 window; resizing was turned off at
                // the start.
                this.setSize(700, 439);
                // The Swing Application Framework applies resources from this class's resource map
                // to components by their names, which is why many fields get setName.
                Application.getInstance().getContext().getResourceMap(getClass()).
                        injectComponents(getContentPane());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Saves the line when OK is pressed. After a form check and a repeat of the quantity
         * rules, insert builds and merges a new item pair, and update changes both quantities and
         * merges. In both modes the document is merged in one transaction and the table row is
         * refreshed after commit. Failed checks return with the dialog open; after a save or a
         * handled failure the dialog is disposed.
         */
        @Override
        public void actionPerformed(ActionEvent e) {

            // If the north panel's form validation fails, nothing is saved and the dialog stays
            // open.
            if( !pnlNorth.validateForm(true) ) return;


            // One EntityManager serves the whole save, so begin, merge, commit and any rollback
            // all use the same transaction.
            EntityManager em = PzEntityManager.getEm();

            // The source is cast to PzButton, so only btnOk, registered in initGUI, may trigger
            // this method.
            String actionCommand = ((PzButton)e.getSource()).getActionCommand();
            // "insert" comes from onInsert, "update" from onUpdate. Any other command saves
            // nothing but still reaches dispose.
            if ( actionCommand.equals( "insert" ) ){
                try{
                    // The verifier rules run again here so they also hold when the quantity field
                    // was never left, for example a prefilled value accepted straight away.
                    if ( kolicinaZaPrenos.getVal() <= 0 ) {
                        PzSwingUtility.showErrorMessage(SwingUtilities.getRoot(this), "Količina NE MOŽE da bude <= 0 ");
                        kolicinaZaPrenos.requestFocus();
                        return;
                    }

                    //nedovoljna kolicina na stanju kod tipa V i vodjenja po PRNC
                    if ( raspolozivaKolicinaSA.getVal() < kolicinaZaPrenos.getVal()
                            && transfer.getRadnajedinica().getgTip().equals("V")
                            && transfer.getRadnajedinica().getNacinVodjenja().equals("PRNC")){
                        PzSwingUtility.showErrorMessage(SwingUtilities.getRoot(this), "Nedovoljna količina. ZABRANJEN ulazak u minus.");
                        kolicinaZaPrenos.requestFocus();
                        return;
                    }
                    //zavisno od parametara u org jedinici odrediti minus
                    if ( raspolozivaKolicinaSA.getVal() < kolicinaZaPrenos.getVal() ){
                        if ( transfer.getRadnajedinica().getMinusKolicine().equals("ZABRANJEN")){
                            PzSwingUtility.showErrorMessage(SwingUtilities.getRoot(this), "Nedovoljna količina. ZABRANJEN ulazak u minus.");
                            kolicinaZaPrenos.requestFocus();
                            return;
                        }else{
                            int rez = JOptionPane.showConfirmDialog(SwingUtilities.getRoot(this), "Nedovoljna količina. OK?", "Informacija", JOptionPane.YES_NO_OPTION);
                            if ( rez != JOptionPane.YES_OPTION ){
                                kolicinaZaPrenos.requestFocus();
                                return;
                            }
                        }
                    }

                    // Local copy of the document from getData2(). Inside the try it shadows the
                    // field of the same name.
                    Opstidokument transfer = (Opstidokument)getData2();
                    //********************* stavka transfera
                    //izlazna stavka
                    arttransfer = new Artikaltransfer();
                    // init receives artikalSA, set by setEntity when the source code was chosen.
                    arttransfer.init(artikalSA, transfer);
                    arttransfer.setKolicina(kolicinaZaPrenos.getVal());
                    // Outgoing price basis: the source's average purchase price under "PRNC", its
                    // sale price under any other nacinVodjenja.
                    if (transfer.getRadnajedinica().getNacinVodjenja().equals("PRNC")){
                        arttransfer.setCenaSaPorezom(prosecnaCenaSA.getVal());
                    }else{
                        arttransfer.setCenaSaPorezom(prodajnaCenaSA.getVal());
                    }

                    arttransfer.setJm(jedMere);
                    arttransfer.setProcRabata(0.0);
                    arttransfer.setVrsta("I");
                    // Both sale price and average price of the source are stored through
                    // BDConverter, independent of the price basis chosen above.
                    arttransfer.setProdCena(BDConverter.getProdCena(prodajnaCenaSA.getVal()));
                    arttransfer.setProsNabCena(BDConverter.getPrnc(prosecnaCenaSA.getVal()));
                    arttransfer.setOpstidokument(transfer);

                    //ulazna stavka - parna
                    arttransferPar = new Artikaltransfer();
                    // The incoming item is built for the destination item in the same document.
                    arttransferPar.init(artikalNA, transfer);
                    arttransferPar.setKolicina(kolicinaZaPrenos.getVal());
                    if (transfer.getRadnajedinica().getNacinVodjenja().equals("PRNC")){
                        // Incoming price basis follows the same "PRNC" switch but falls back to
                        // the source's price when the destination shows 0. For example, under
                        // "PRNC" with NA average 0 and SA average 120, 120 is stored.
                        if ( prosecnaCenaNA.getVal() != 0 ){ //ako konacni artikal ima neku nabavnu cenu uzima se ona
                            arttransferPar.setCenaSaPorezom(prosecnaCenaNA.getVal());
                        }else{                               //ako nema onda se uzima cena od polaznog artikla
                            arttransferPar.setCenaSaPorezom(prosecnaCenaSA.getVal());
                        }
                    }else{
                        if ( prodajnaCenaNA.getVal() != 0 ){
                            arttransferPar.setCenaSaPorezom(prodajnaCenaNA.getVal());
                        }else{
                            arttransferPar.setCenaSaPorezom(prodajnaCenaSA.getVal());
                        }
                    }

                    arttransferPar.setJm(jedMere);
                    arttransferPar.setProcRabata(0.0);
                    arttransferPar.setVrsta("U");
                    // prodCena and prncCena come from the destination verifier, which already
                    // substituted the source's prices when the destination had no Stanje row.
                    arttransferPar.setProdCena(BDConverter.getProdCena(prodCena));
                    arttransferPar.setProsNabCena(BDConverter.getPrnc(prncCena));
                    arttransferPar.setOpstidokument(transfer);

                    //povezivanje transfera
                    arttransfer.setArtikalopstidokument(arttransferPar);


                    // Both items are added to the document's collection; only the document itself
                    // is merged below.
                    transfer.getArtikalopstidokuments().add(arttransfer);
                    transfer.getArtikalopstidokuments().add(arttransferPar);


                    String cvProdajna = transfer.getRadnajedinica().getNacinVodjenja();
                    // Table row wrapper for the outgoing item plus the nacinVodjenja value.
                    // onUpdate later reaches the incoming item through
                    // getArtod().getArtikalopstidokument().
                    PzArtikalTransfer at = new PzArtikalTransfer(arttransfer, cvProdajna);

                    em.getTransaction().begin();

                    // merge returns a managed copy that is not used here; the table gets the
                    // wrapper built above.
                    em.merge(transfer);

                    em.getTransaction().commit();

                    // The row is added only after a successful commit, so a failed save never
                    // shows up in the table.
                    getTable().insert(at, false);
                    }catch (Exception e1){
                            // A failure before begin() leaves no active transaction, so nothing is
                            // rolled back.
                            if ( em.getTransaction().isActive() ) {
                                // A failure before begin() leaves no active transaction, so
                                // nothing is rolled back.
                                em.getTransaction().rollback();
                            }
                            //uklanjanje dodatih stavki iz dokumenta
                            transfer.getArtikalopstidokuments().remove(arttransfer);
                            // Both new items are taken back out of the document's collection so
                            // that a later merge does not carry them.
                            transfer.getArtikalopstidokuments().remove(arttransferPar);
                                // The error is reported, and execution then reaches dispose, so
                                // the dialog closes.
                                PzMysqlExceptionHandler.handle(this, e1);
                            }
                }else
                if ( actionCommand.equals( "update" ) ){
                    // Old quantities are kept before any change so that a failed save can restore
                    // them. This reads arttransfer and arttransferPar, so onUpdate must have set
                    // them.
                    double staraKolicina = arttransfer.getKolicina();
                    double staraKolicinaPar = arttransferPar.getKolicina();
                    try{
                        if ( kolicinaZaPrenos.getVal() <= 0 ) {
                            PzSwingUtility.showErrorMessage(SwingUtilities.getRoot(this), "Količina NE MOŽE da bude <= 0 ");
                            kolicinaZaPrenos.requestFocus();
                            return;
                        }

                        //nedovoljna kolicina na stanju kod tipa V i vodjenja po PRNC
                        if ( raspolozivaKolicinaSA.getVal() < kolicinaZaPrenos.getVal()
                                && transfer.getRadnajedinica().getgTip().equals("V")
                                && transfer.getRadnajedinica().getNacinVodjenja().equals("PRNC")){
                            PzSwingUtility.showErrorMessage(SwingUtilities.getRoot(this), "Nedovoljna količina. ZABRANJEN ulazak u minus.");
                            kolicinaZaPrenos.requestFocus();
                            return;
                        }
                        //zavisno od parametara u org jedinici odrediti minus
                        if ( raspolozivaKolicinaSA.getVal() < kolicinaZaPrenos.getVal() ){
                            if ( transfer.getRadnajedinica().getMinusKolicine().equals("ZABRANJEN")){
                                PzSwingUtility.showErrorMessage(SwingUtilities.getRoot(this), "Nedovoljna količina. ZABRANJEN ulazak u minus.");
                                kolicinaZaPrenos.requestFocus();
                                return;
                            }else{
                                int rez = JOptionPane.showConfirmDialog(SwingUtilities.getRoot(this), "Nedovoljna količina. OK?", "Informacija", JOptionPane.YES_NO_OPTION);
                                if ( rez != JOptionPane.YES_OPTION ){
                                    kolicinaZaPrenos.requestFocus();
                                    return;
                                }
                            }
                        }

                        // As in insert, the document is re-read into a local for the merge.
                        Opstidokument transfer = (Opstidokument)getData2();
                        //****************** IZMENA STAVKE TRANSFERA
                        PzArtikalTransfer at = ((PzArtikalTransfer)getTable().getSelectedEntity());
                        // Only the two quantities change in update mode; items and prices stay as
                        // they were saved. Both sides always carry the same quantity.
                        arttransfer.setKolicina(kolicinaZaPrenos.getVal());
                        arttransferPar.setKolicina(kolicinaZaPrenos.getVal());

                        // The changed items are saved by merging the document, not merged on their
                        // own.
                        em.getTransaction().begin();

                        em.merge(transfer);

                        em.getTransaction().commit();

                        // The selected row is redrawn only after commit.
                        getTable().updateSelectedEntity(at, false);

                    }catch (Exception e1){
                        if ( em.getTransaction().isActive() ) {
                            em.getTransaction().rollback();
                        }
                        // On failure both items get their old quantity back and the row is redrawn
                        // from the wrapper captured in onUpdate.
                        arttransfer.setKolicina(staraKolicina);
                        arttransferPar.setKolicina(staraKolicinaPar);
                        // On failure the selected row is redrawn from the wrapper captured in
                        // onUpdate.
                        getTable().updateSelectedEntity(arttransferStari, false);
                        PzMysqlExceptionHandler.handle(this, e1);
                    }
                }
        // Reached after a save, a handled failure, or an unknown command. Early returns in the
        // checks skip it and keep the dialog open.
        this.dispose();
    }

    /**
     * Puts the OK button into insert mode.
     */
    protected void onInsert() {
        btnOk.setActionCommand("insert");
    }

    /**
     * Prepares editing of the selected row. It records the outgoing item and its linked incoming
     * partner for actionPerformed, locks both code fields so the items cannot change, and prefills
     * the current quantity. The selected table entity must be a PzArtikalTransfer.
     */
    protected void onUpdate() {
        btnOk.setActionCommand("update");
        PzArtikalTransfer at = ((PzArtikalTransfer)getTable().getSelectedEntity());
        // Reference to the row kept so a failed update can redraw it.
        arttransferStari = (PzArtikalTransfer)getTable().getSelectedEntity();
        arttransfer = (Artikaltransfer)at.getArtod();
        arttransferPar = (Artikaltransfer) at.getArtod().getArtikalopstidokument();
        // Locking the codes matters: update writes only quantities, so a changed code would not be
        // saved.
        sifraArtikla.setEnabled(false);
        sifraArtikla1.setEnabled(false);
        // The outgoing item's quantity is shown; the incoming one always carries the same value.
        kolicinaZaPrenos.setVal(at.getArtod().getKolicina());
        kolicinaZaPrenos.requestFocus();

    }

    /**
     * Receives the entity chosen for one of the two code fields, with component naming which field
     * it belongs to. It writes the code back, shows the name, sets the unit of measure and moves
     * focus on. A null entity or a missing Artikal leaves everything unchanged.
     */
    public void setEntity(PzEntity entity, Component component) {
        if ( entity == null ) return;

        this.artikal = (Stanjeartikal) entity;

        PzFieldImpl sfrField = (PzFieldImpl) component;
        try{
            // The Artikal is loaded by the item code only to read its unit of measure.
            art = PzEntityManager.find(Artikal.class, artikal.getId().getSfrProizvod());
        }catch (Exception e){
            PzMysqlExceptionHandler.handle(this, e);
            return;
        }
        // If no Artikal is found, jedMere, the code field and the item fields are all left
        // untouched.
        if ( art == null ) return;

        // Overwritten on each call, so the last chosen item decides the unit stored on both
        // transfer items.
        jedMere = art.getJedMere();

        // Any component other than sifraArtikla is treated as the destination field.
        if ( component == sifraArtikla ){
            sfrField.setVal(artikal.getId().getSfrProizvod());
            artikalSA = (Stanjeartikal) entity;
            nazivSA.setText(artikalSA.getNaziv());
            artikalSA = (Stanjeartikal)entity;
            // Focus moves to the destination code, then after the destination to the quantity,
            // following the order in which the verifiers expect input.
            sifraArtikla1.requestFocus();
        }else {
            sfrField.setVal(artikal.getId().getSfrProizvod());
            artikalNA = (Stanjeartikal) entity;
            nazivNA.setText(artikalNA.getNaziv());
            artikalNA = (Stanjeartikal)entity;
            kolicinaZaPrenos.requestFocus();
        }
    }

    /**
     * Header text and icon used when the dialog adds a new line.
     */
    protected void setHeaderOnInsert() {
        setHeaderTitle("Dodavanje artikla");
        setHeaderIcon("rs/evvinor/analitike/resource/img/product_add.png");
    }

    /**
     * Header text and icon used when the dialog edits an existing line.
     */
    protected void setHeaderOnUpdate() {
        setHeaderTitle("Ispravka na artiklu");
        setHeaderIcon("rs/evvinor/analitike/resource/img/product_edit.png");

    }

    /**
     * Returns an instance built with the do-nothing constructor, so no components are created.
     */
    public static Object getGUIBuilderInstance() {
        return new Dodavanje(Boolean.FALSE);
    }
    /**
     * Only the implicit super() runs: no GUI, document or table is set.
     */
    public Dodavanje(Boolean initGUI) {
    }
}

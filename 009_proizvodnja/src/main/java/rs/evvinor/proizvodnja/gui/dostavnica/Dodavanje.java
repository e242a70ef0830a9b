/*
 * A dialog that adds an article line to an Interniracun document, or changes the quantity of a
 * line already on it, while keeping the document's two value totals and optionally the izlazna
 * RJ's allocated quantity in step. onInsert or onUpdate takes the table and the document from the
 * session and sets the confirm button's action command. On insert, the code field's InputVerifier
 * loads the article's Stanje rows for the izlazna RJ and the ulazna RJ. It rejects the article
 * when a price or stock rule fails, and otherwise fills the read-only price and quantity fields.
 * actionPerformed then checks the transfer quantity, builds or changes the Artikalinterniracun and
 * saves document, stock and line in one transaction through the table. On failure it puts the
 * in-memory values back.
 */
package rs.evvinor.proizvodnja.gui.dostavnica;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.math.BigDecimal;

import javax.persistence.EntityManager;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.jdesktop.application.Application;

import rs.evvinor.core.format.BDConverter;
import rs.evvinor.core.format.PzFormatFactory;
import rs.evvinor.db.PzEntity;
import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.commons.PzParameter;
import rs.evvinor.db.entity.Artikalinterniracun;
import rs.evvinor.db.entity.Interniracun;
import rs.evvinor.db.entity.Stanje;
import rs.evvinor.db.entity.StanjePK;
import rs.evvinor.db.entity.Stanjeartikal;
import rs.evvinor.sifarnici.gui.PzArtikliBrowser;
import rs.evvinor.swing.PzButton;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzDialogInsert;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.PzPanelHeader;
import rs.evvinor.swing.PzRadioGroup;
import rs.evvinor.swing.PzTable;
import rs.evvinor.swing.event.PzStanjeartikalChecker;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;
import rs.evvinor.swing.fields.PzDoubleField;
import rs.evvinor.swing.fields.PzField;
import rs.evvinor.swing.fields.PzFieldIndikator;
import rs.evvinor.swing.fields.PzTextField;
import rs.evvinor.swing.util.PzGradient;
import rs.evvinor.swing.util.PzSwingUtility;

public class Dodavanje extends PzDialogInsert {

    private PzPanel mainPanel;
    private PzPanelHeader header;
    private PzPanel pnlFields;
    private JLabel lblCena;
    /**
     * Read-only: the verifier fills it with the izlazna Stanje's available quantity. It is never
     * read when saving.
     */
    private PzDoubleField dfKolicinaI;
    private JLabel lblKolicina;
    private JLabel lblCenaU;
    /**
     * The one number the user types: the quantity to transfer. actionPerformed rejects zero or
     * less and compares it with the izlazna available quantity.
     */
    private PzDoubleField dfKolicinaP;
    private JLabel lblKolicinaP;
    /**
     * Read-only price from the ulazna Stanje row. It is left untouched when that row is missing,
     * and some save branches take ulCena from it.
     */
    private PzDoubleField dfCenaU;
    private PzDoubleField dfKolicinaU;
    private JLabel lblKolicinaU;
    /**
     * Read-only price the line is issued at (izlCena on insert). Which Stanje or article price
     * lands here depends on gTip, nacinVodjenja and the radio choice.
     */
    private PzDoubleField dfCenaI;
    private PzPanel pnlUlazniMagacin;
    private PzPanel pnlIzlazniMagacin;
    /**
     * Shows tfSifra's valid/invalid state. It is linked to the field at the end of initGUI, and
     * onUpdate sets it to valid directly.
     */
    private PzFieldIndikator indSifra;
    private PzTextField tfNaziv;
    private PzTextField tfSifra;
    private JLabel lblSifra;
    private PzButton btnPotvrdi;
    /**
     * Taken from the session parameter "tabela". The save goes through its insert/update, commit
     * and rollBack calls, and onUpdate reads its selected entity.
     */
    private PzTable tabela;
    /**
     * Taken from the session parameter "dostavnica". Its vredNaIzlazu and vredNaUlazu are changed
     * in place and restored from snapshots when a save fails.
     */
    private Interniracun dostavnica;
    /**
     * Assigned only by setEntity. The verifier builds both Stanje keys from its product code, not
     * from the text typed in tfSifra.
     */
    private Stanjeartikal artikal;
    /**
     * Filled by the verifier on insert or by onUpdate. actionPerformed reads its available
     * quantity and prices and merges it to store the allocated quantity.
     */
    protected Stanje stanjeIzlaza;
    /**
     * Price basis the user picks. It is enabled only when the izlazna RJ's gTip is "V", and is
     * saved on the line as temp (0.0 or 1.0).
     */
    private PzRadioGroup<String> panelRBs1;
    /**
     * Both constants equal the radio labels built in initGUI and are compared to the selection
     * case-insensitively.
     */
    public final static String CENA_NABAVNA = "Nabavna";
    public final static String CENA_PRODAJNA = "Prodajna";
    /**
     * Null when the article has no Stanje row in the ulazna RJ. Save branches then use a zero
     * ulProdCena and ulProsNabCena and take ulCena from dfCenaI.
     */
    protected Stanje stanjeUlaza;

    /**
     * On update, the table's selected line, edited in place. On insert, replaced by a new line
     * each time the save runs.
     */
    private Artikalinterniracun art;
    /**
     * Quantity the edited line had when the dialog opened. The update branch uses it to turn the
     * new quantity into deltas for totals and allocation.
     */
    private double prethodnaKolicina;

    /**
     * mainPanel, tfSifra, panelRBs1 and dostavnica are read right after super, so the superclass
     * constructor must already have built the GUI and set the document. These fields have no
     * initializers, so Java does not reset them after super returns; adding "= null" to any of
     * them would wipe those values.
     */
    public Dodavanje(PzDialog dialog) {
        super(dialog);
        paintPanel();

        // Both the field's parameter and its entity checker are given the document's izlazna RJ.
        tfSifra.setParamToPass(dostavnica.getIzlaznaRJ());
        tfSifra.setEntityChecker(new PzStanjeartikalChecker(tfSifra, dostavnica.getIzlaznaRJ()));
        // For any other gTip the group stays locked on its preset (DEFAULT_CENA_U_DOST on insert,
        // the line's temp on update). Its value is still read when saving and stored in temp.
        if (!dostavnica.getIzlaznaRJ().getgTip().equals("V")) {
            panelRBs1.setEnabled(false);
        }
    }

    /**
     * Needs mainPanel already built. Uses the session's "gradient" parameter when present,
     * otherwise PzGradient.DEFAULT_GRADIENT.
     */
    private void paintPanel() {


        mainPanel.setPaintGradient(true);

        if (getSession().getParameter("gradient") != null) {
            mainPanel.setGradient((PzGradient) getSession().getParameter("gradient"));
        } else {
            mainPanel.setGradient(PzGradient.DEFAULT_GRADIENT);
        }


    }

    /**
     * Builds the whole form. Any exception, including a failed parameter read or a missing icon,
     * goes to PzMysqlExceptionHandler instead of propagating, so the dialog can end up only partly
     * built.
     */
    protected void initGUI() {
        try {
            BorderLayout thisLayout = new BorderLayout();
            getContentPane().setLayout(thisLayout);
            {
                mainPanel = new PzPanel();
                BorderLayout mainPanelLayout = new BorderLayout();
                mainPanel.setLayout(mainPanelLayout);
                getContentPane().add(mainPanel, BorderLayout.CENTER);
                {


                    header = new PzPanelHeader();
                    header.setIcon(getHeaderIcon());
                    header.setTitle(getHeaderTitle());
                    mainPanel.add(header, BorderLayout.NORTH);
                    header.setOpaque(false);


                }
                {

                    pnlFields = new PzPanel();
                    GridBagLayout pnlFieldsLayout = new GridBagLayout();
                    mainPanel.add(pnlFields, BorderLayout.CENTER);
                    // Eight rows and six columns. The radio group sits in row 0, the code in row
                    // 1, the two stock panels in row 3, the transfer quantity in row 5 and the
                    // button in row 7. Rows 2, 4 and 6 are spacers, and only the last row and last
                    // column have weight, so they absorb spare space.
                    pnlFieldsLayout.rowWeights = new double[]{0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.1};
                    pnlFieldsLayout.rowHeights = new int[]{72, 25, 6, 101, 10, 25, 13, 7};
                    pnlFieldsLayout.columnWeights = new double[]{0.0, 0.0, 0.0, 0.0, 0.0, 0.1};
                    pnlFieldsLayout.columnWidths = new int[]{41, 90, 140, 25, 230, 7};
                    pnlFields.setLayout(pnlFieldsLayout);
                    pnlFields.setOpaque(false);
                    pnlFields.setPreferredSize(new Dimension(640, 344));
                    {
                        
                        // Labels equal CENA_PRODAJNA and CENA_NABAVNA, which setSelectedValue and
                        // the save code rely on.
                        panelRBs1 = new PzRadioGroup(new String[]{"Prodajna", "Nabavna"});
                        BoxLayout panelRBsLayout1 = new BoxLayout(panelRBs1, BoxLayout.Y_AXIS);
                        panelRBs1.setLayout(panelRBsLayout1);
                        pnlFields.add(panelRBs1, new GridBagConstraints(1, 0, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 5, 0), 0, 0));
                        panelRBs1.setBorder(BorderFactory.createTitledBorder("Cena koja se preuzima po default-u"));
                        // Any value other than "prodajna" in any case selects Nabavna. For
                        // example, "PRODAJNA" gives Prodajna, while "nabavna" or "x" gives
                        // Nabavna. When the parameter is absent, the default given here selects
                        // Prodajna.
                        String def = PzParameter.getParameterValue("DEFAULT_CENA_U_DOST", "prodajna", PzEntityManager.getEm());
                        if (def.equalsIgnoreCase("prodajna")) {
                            panelRBs1.setSelectedValue(Dodavanje.CENA_PRODAJNA);
                        } else {
                            panelRBs1.setSelectedValue(Dodavanje.CENA_NABAVNA);
                        }
                        // The GridBagLayout places this group by its constraints, so these bounds
                        // are overridden once the panel is laid out.
                        panelRBs1.setBounds(12, 12, 219, 71);
                        panelRBs1.setOpaque(false);
                        panelRBs1.setFocusable(false);

                    }
                    {
                        btnPotvrdi = new PzButton();
                        // Spans all six columns of row 7, centred and not stretched, so it keeps
                        // its 144x36 preferred size.
                        pnlFields.add(btnPotvrdi, new GridBagConstraints(0, 7, 6, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
                        btnPotvrdi.setText("Potvrdi");
                        btnPotvrdi.setBounds(195, 12, 80, 30);
                        btnPotvrdi.setFont(new Font("Tahoma", Font.BOLD, 12));
                        // The icon is loaded through the class loader. A missing resource makes
                        // this throw, which the catch at the end of initGUI handles.
                        btnPotvrdi.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/proizvodnja/resource/img/check.png")));
                        btnPotvrdi.setPreferredSize(new Dimension(144, 36));
                        // The dialog is its own listener. actionPerformed chooses insert or update
                        // by the command set in onInsert or onUpdate.
                        btnPotvrdi.addActionListener(this);
                    }
                    {
                        lblSifra = new JLabel();
                        pnlFields.add(lblSifra, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                        lblSifra.setText("Šifra artikla");
                    }
                    {
                        tfSifra = new PzTextField();
                        pnlFields.add(tfSifra, new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                        tfSifra.setFKField(Stanjeartikal.class, PzArtikliBrowser.class, true, null);
                        // Swing calls verify when focus tries to leave the field, and returning
                        // false keeps focus there. The checks run in order: empty code, article
                        // already on the document, missing izlazna Stanje, price and quantity
                        // rules, then the ulazna fill. Every rejection except the empty one shows
                        // a message, clears code and name, and marks the field invalid.
                        tfSifra.setInputVerifier(new InputVerifier() {

                            @Override
                            public boolean verify(JComponent component) {

                                PzField field = (PzField) component;
                                // An empty code keeps focus without any message.
                                if(tfSifra.getVal().equals("")){
                                    tfSifra.requestFocus();
                                    return false;
                                }
                                // The same article may appear only once per document, and the
                                // duplicate check comes before any database lookup.
                                if(dostavnica.artikalExists(tfSifra.getVal())){
                                    PzSwingUtility.showErrorMessage(Dodavanje.this, "Artikal već postoji na dostavnici");
                                    clearFields();
                                    field.setState(PzFieldIndikator.STATE_INVALID);
                                    return false;
                                }
                                 // Keyed by the selected article's product code and the izlazna
                                 // RJ. A missing row stops the entry here, whatever the RJ type.
                                 stanjeIzlaza = PzEntityManager.find(Stanje.class, new StanjePK(artikal.getId().getSfrProizvod(), dostavnica.getIzlaznaRJ()));
                                if (stanjeIzlaza == null) {
                                    PzSwingUtility.showErrorMessage(Dodavanje.this, "Artikal do sada nije imao promet u izlaznoj RJ. Rad nemoguć!");
                                    clearFields();
                                    field.setState(PzFieldIndikator.STATE_INVALID);
                                    return false;
                                } else {
                                    // Price rules branch on the izlazna RJ. A gTip other than "G"
                                    // splits into "V" with Prodajna, "V" with Nabavna, PRNC
                                    // nacinVodjenja, "S", and the rest. A gTip of "G" uses the
                                    // article's planska price.
                                    if (!dostavnica.getIzlaznaRJ().getgTip().equals("G")) {
                                        // "V" with Prodajna: the izlazna Stanje's prodCena must be
                                        // non-zero. Stock at or below zero is refused only when
                                        // minusKolicine is "ZABRANJEN".
                                        if (dostavnica.getIzlaznaRJ().getgTip().equals("V") && panelRBs1.getSelectedValue().equalsIgnoreCase(Dodavanje.CENA_PRODAJNA)) {
                                            if(new BigDecimal(stanjeIzlaza.getProdCena()) == null){
                                                PzSwingUtility.showErrorMessage(Dodavanje.this, "Nije definisana prodajna cena. Rad NEMOGUC!");
                                                clearFields();
                                                field.setState(PzFieldIndikator.STATE_INVALID);
                                                return false;
                                            }else if(stanjeIzlaza.getProdCena() == 0.0){
                                                PzSwingUtility.showErrorMessage(Dodavanje.this, "Cena je 0.0. Ne možete nastaviti rad po prodajnoj ceni!");
                                                clearFields();
                                                field.setState(PzFieldIndikator.STATE_INVALID);
                                                return false;
                                            }else{
                                                // The price is written before the quantity check. If
                                                // the quantity check then fails, dfCenaI keeps this
                                                // price, because clearFields empties only code and
                                                // name.
                                                dfCenaI.setVal(stanjeIzlaza.getProdCena());
                                                // Example: available 0 with minusKolicine
                                                // "ZABRANJEN" is rejected. Available -3 with any
                                                // other minusKolicine value passes and shows -3.
                                                if (stanjeIzlaza.getRaspolozivaKolicina() <= 0.00 && dostavnica.getIzlaznaRJ().getMinusKolicine().equals("ZABRANJEN")) {
                                                    PzSwingUtility.showErrorMessage(Dodavanje.this, "Količina u magacinu = 0. Zabranjen odlazak u minus.");
                                                    clearFields();
                                                    field.setState(PzFieldIndikator.STATE_INVALID);
                                                    return false;
                                                }else{
                                                    dfKolicinaI.setVal(stanjeIzlaza.getRaspolozivaKolicina());
                                                }
                                            }
                                        } else if (dostavnica.getIzlaznaRJ().getgTip().equals("V") && panelRBs1.getSelectedValue().equalsIgnoreCase(Dodavanje.CENA_NABAVNA)) {
                                            if (stanjeIzlaza.getProsNabCena() == null) {
                                                PzSwingUtility.showErrorMessage(Dodavanje.this, "Nije definisana prosecna nabavna cena. Rad NEMOGUC!");
                                                clearFields();
                                                field.setState(PzFieldIndikator.STATE_INVALID);
                                                return false;
                                            }else{
                                                if(stanjeIzlaza.getProsNabCena().doubleValue() == 0.0){
                                                    PzSwingUtility.showErrorMessage(Dodavanje.this, "Cena je 0.0. Ne možete nastaviti rad po nabavnoj ceni!");
                                                    clearFields();
                                                    field.setState(PzFieldIndikator.STATE_INVALID);
                                                    return false;
                                                }else{
                                                    dfCenaI.setVal(stanjeIzlaza.getProsNabCena());
                                                    // Unlike the Prodajna path, minusKolicine is not
                                                    // consulted: zero or negative stock always rejects
                                                    // the article.
                                                    if (stanjeIzlaza.getRaspolozivaKolicina() <= 0.00) {
                                                        PzSwingUtility.showErrorMessage(Dodavanje.this, "Količina u magacinu = 0. Zabranjen odlazak u minus.");
                                                        clearFields();
                                                        field.setState(PzFieldIndikator.STATE_INVALID);
                                                        return false;
                                                    } else {
                                                        dfKolicinaI.setVal(stanjeIzlaza.getRaspolozivaKolicina());
                                                    }
                                                }
                                            }
                                        } else {
                                            // Not "V" and not "G" with PRNC nacinVodjenja:
                                            // prosNabCena must be present and non-zero, and zero
                                            // or negative stock always rejects.
                                            if (dostavnica.getIzlaznaRJ().getNacinVodjenja().equals("PRNC")) {
                                                if (stanjeIzlaza.getProsNabCena() == null) {
                                                    PzSwingUtility.showErrorMessage(Dodavanje.this, "Nije definisana prosecna nabavna cena. Rad NEMOGUĆ!");
                                                    clearFields();
                                                    field.setState(PzFieldIndikator.STATE_INVALID);
                                                    return false;
                                                }else{
                                                    if (stanjeIzlaza.getProsNabCena().doubleValue() == 0.0) {
                                                        PzSwingUtility.showErrorMessage(Dodavanje.this, "Prosecna nabavna cena je 0. Rad NEMOGUĆ!");
                                                        clearFields();
                                                        field.setState(PzFieldIndikator.STATE_INVALID);
                                                        clearFields();
                                                        field.setState(PzFieldIndikator.STATE_INVALID);
                                                        return false;
                                                    } else {
                                                        dfCenaI.setVal(stanjeIzlaza.getProsNabCena());
                                                        if (stanjeIzlaza.getRaspolozivaKolicina() <= 0.00) {
                                                            PzSwingUtility.showErrorMessage(Dodavanje.this, "Količina u magacinu = 0. Zabranjen odlazak u minus.");
                                                            clearFields();
                                                            field.setState(PzFieldIndikator.STATE_INVALID);
                                                            return false;
                                                        } else {
                                                            dfKolicinaI.setVal(stanjeIzlaza.getRaspolozivaKolicina());
                                                        }
                                                    }
                                                    
                                                }
                                                
                                            }else{
                                                // Not PRNC: gTip "S" takes the article's
                                                // cenaPlanska, any other gTip takes the Stanje's
                                                // prodCena. Both then share the minusKolicine rule
                                                // below.
                                                if (dostavnica.getIzlaznaRJ().getgTip().equals("S")) {
                                                    if(new BigDecimal(stanjeIzlaza.getArtikal().getCenaPlanska()) == null){
                                                        PzSwingUtility.showErrorMessage(Dodavanje.this, "Nije definisana planska cena. Rad NEMOGUĆ!");
                                                        clearFields();
                                                        field.setState(PzFieldIndikator.STATE_INVALID);
                                                        return false;
                                                    }else{
                                                        if(stanjeIzlaza.getArtikal().getCenaPlanska() == 0.0){
                                                            PzSwingUtility.showErrorMessage(Dodavanje.this, "Planska cena je 0. Rad NEMOGUĆ!");
                                                            clearFields();
                                                            field.setState(PzFieldIndikator.STATE_INVALID);
                                                            return false;
                                                        }else{
                                                            dfCenaI.setVal(stanjeIzlaza.getArtikal().getCenaPlanska());
                                                        }
                                                    }
                                                } else {
                                                    if (new BigDecimal(stanjeIzlaza.getProdCena()) == null) {
                                                        PzSwingUtility.showErrorMessage(Dodavanje.this, "Nije definisana prodajna cena. Rad NEMOGUĆ!");
                                                        clearFields();
                                                        field.setState(PzFieldIndikator.STATE_INVALID);
                                                        return false;
                                                    } else {
                                                        if (stanjeIzlaza.getProdCena() == 0.0) {
                                                            PzSwingUtility.showErrorMessage(Dodavanje.this, "Prodajna cena je 0. Rad NEMOGUĆ!");
                                                            clearFields();
                                                            field.setState(PzFieldIndikator.STATE_INVALID);
                                                            return false;
                                                        } else {
                                                            dfCenaI.setVal(stanjeIzlaza.getProdCena());
                                                        }
                                                    }
                                                }
                                                // Shared by the "S" and other branches. Stock at or
                                                // below zero blocks only under "ZABRANJEN",
                                                // otherwise it is shown as is.
                                                if (stanjeIzlaza.getRaspolozivaKolicina() <= 0.00 && dostavnica.getIzlaznaRJ().getMinusKolicine().equals("ZABRANJEN")) {
                                                    PzSwingUtility.showErrorMessage(Dodavanje.this, "Količina u magacinu = 0. Zabranjen odlazak u minus.");
                                                    clearFields();
                                                    field.setState(PzFieldIndikator.STATE_INVALID);
                                                    return false;
                                                }else{
                                                    dfKolicinaI.setVal(stanjeIzlaza.getRaspolozivaKolicina());
                                                }
                                            }
                                        }
                                    }else{
                                        if(new BigDecimal(stanjeIzlaza.getArtikal().getCenaPlanska()) == null){
                                            PzSwingUtility.showErrorMessage(Dodavanje.this, "Nije definisana planska cena. Rad NEMOGUĆ!");
                                            clearFields();
                                            field.setState(PzFieldIndikator.STATE_INVALID);
                                            return false;
                                        }
                                        // "G" always shows the article's planska price. The stock
                                        // rule then depends on nacinVodjenja: PRNC refuses any
                                        // stock at or below zero, other values refuse it only
                                        // under "ZABRANJEN".
                                        dfCenaI.setVal(stanjeIzlaza.getArtikal().getCenaPlanska());
                                        if (dostavnica.getIzlaznaRJ().getNacinVodjenja().equals("PRNC")) {
                                            if (stanjeIzlaza.getRaspolozivaKolicina() <= 0.00) {
                                                PzSwingUtility.showErrorMessage(Dodavanje.this, "Količina u magacinu = 0. Zabranjen odlazak u minus.");
                                                clearFields();
                                                field.setState(PzFieldIndikator.STATE_INVALID);
                                                return false;
                                            } else {
                                                dfKolicinaI.setVal(stanjeIzlaza.getRaspolozivaKolicina());
                                            }

                                        } else {
                                            if (stanjeIzlaza.getRaspolozivaKolicina() <= 0.00 && dostavnica.getIzlaznaRJ().getMinusKolicine().equals("ZABRANJEN")) {
                                                PzSwingUtility.showErrorMessage(Dodavanje.this, "Količina u magacinu = 0. Zabranjen odlazak u minus.");
                                                clearFields();
                                                field.setState(PzFieldIndikator.STATE_INVALID);
                                                return false;
                                            } else {
                                                dfKolicinaI.setVal(stanjeIzlaza.getRaspolozivaKolicina());
                                            }
                                        }
                                    }

                                    /**
                                     * Iskopavanje stanja ulaza
                                     *
                                     */
                                    stanjeUlaza = PzEntityManager.find(Stanje.class, new StanjePK(artikal.getId().getSfrProizvod(), dostavnica.getUlaznaRJ()));
                                    // A missing ulazna row is not an error. dfCenaU and
                                    // dfKolicinaU then keep whatever they showed before.
                                    if (stanjeUlaza != null) {
                                        // Ulazna price choice: gTip "G" uses the planska price.
                                        // Otherwise PRNC uses prosNabCena (0.0 when null), gTip
                                        // "S" uses planska, and the rest use prodCena.
                                        if (!dostavnica.getUlaznaRJ().getgTip().equals("G")) {
                                            if (dostavnica.getUlaznaRJ().getNacinVodjenja().equals("PRNC")) {
                                                dfCenaU.setVal(stanjeUlaza.getProsNabCena() != null ? stanjeUlaza.getProsNabCena() : Double.valueOf(0.0));
                                            } else {
                                                if (dostavnica.getUlaznaRJ().getgTip().equals("S")) {
                                                    dfCenaU.setVal(new BigDecimal(stanjeUlaza.getArtikal().getCenaPlanska()) != null ? stanjeUlaza.getArtikal().getCenaPlanska() : 0.0);
                                                } else {
                                                    dfCenaU.setVal(new BigDecimal(stanjeUlaza.getProdCena()) != null ? stanjeUlaza.getProdCena() : 0.0);
                                                }
                                            }
                                        }else{
                                            dfCenaU.setVal(new BigDecimal(stanjeUlaza.getArtikal().getCenaPlanska()) != null ? stanjeUlaza.getArtikal().getCenaPlanska() : 0.0);
                                        }
                                        // The ulazna quantity is only shown. No rule checks it.
                                        dfKolicinaU.setVal(stanjeUlaza.getRaspolozivaKolicina());
                                    }
                                    // Queued on the event thread so it runs after verify has
                                    // returned true and Swing has let focus leave. Focus then
                                    // moves on, normally towards the quantity field.
                                    SwingUtilities.invokeLater(new Runnable() {

                                        @Override
                                        public void run() {
                                            tfSifra.transferFocus();
                                        }
                                    });
                                }
                                // Reached only when every izlazna check has passed, whether or not
                                // the ulazna row exists.
                                return true;
                            }
                        });

                    }
                    {
                        // Display only: the name comes from setEntity or, on update, from the
                        // edited line.
                        tfNaziv = new PzTextField();
                        pnlFields.add(tfNaziv, new GridBagConstraints(4, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                        tfNaziv.setFocusable(false);
                        tfNaziv.setEditable(false);
                    }
                    {
                        indSifra = new PzFieldIndikator();
                        pnlFields.add(indSifra, new GridBagConstraints(3, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.VERTICAL, new Insets(0, 0, 0, 0), 0, 0));
                    }
                    {
                        // Columns 1–2 of row 3. Its 4x4 grid weights only the outer rows and
                        // column, so the two label/field rows stay centred inside the titled
                        // border.
                        pnlIzlazniMagacin = new PzPanel();
                        GridBagLayout pnlIzlazniMagacinLayout = new GridBagLayout();
                        pnlFields.add(pnlIzlazniMagacin, new GridBagConstraints(1, 3, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                        pnlIzlazniMagacin.setBorder(BorderFactory.createTitledBorder("IZLAZNI MAGACIN"));
                        pnlIzlazniMagacinLayout.rowWeights = new double[]{0.1, 0.0, 0.0, 0.1};
                        pnlIzlazniMagacinLayout.rowHeights = new int[]{7, 25, 25, 7};
                        pnlIzlazniMagacinLayout.columnWeights = new double[]{0.0, 0.0, 0.0, 0.1};
                        pnlIzlazniMagacinLayout.columnWidths = new int[]{10, 72, 110, 7};
                        pnlIzlazniMagacin.setLayout(pnlIzlazniMagacinLayout);
                        pnlIzlazniMagacin.setOpaque(false);
                        {
                            lblKolicina = new JLabel();
                            pnlIzlazniMagacin.add(lblKolicina, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                            lblKolicina.setText("Količina");
                        }
                        {
                            dfKolicinaI = new PzDoubleField();
                            pnlIzlazniMagacin.add(dfKolicinaI, new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 2, 0), 0, 0));
                            dfKolicinaI.setDecimalFormat(PzFormatFactory.getKolicinaFormat());
                            dfKolicinaI.setFocusable(false);
                        }
                        {
                            lblCena = new JLabel();
                            pnlIzlazniMagacin.add(lblCena, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                            lblCena.setText("Cena");
                        }
                        {
                            dfCenaI = new PzDoubleField();
                            pnlIzlazniMagacin.add(dfCenaI, new GridBagConstraints(2, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 2, 0), 0, 0));
                            dfCenaI.setDecimalFormat(PzFormatFactory.getFakturnaCenaFormat());
                            dfCenaI.setFocusable(false);
                        }
                    }
                    {
                        // Column 4 of row 3, beside the izlazna panel, with the same inner grid.
                        pnlUlazniMagacin = new PzPanel();
                        GridBagLayout pnlUlazniMagacinLayout = new GridBagLayout();
                        pnlFields.add(pnlUlazniMagacin, new GridBagConstraints(4, 3, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                        pnlUlazniMagacin.setBorder(BorderFactory.createTitledBorder("ULAZNI MAGACIN"));
                        pnlUlazniMagacinLayout.rowWeights = new double[]{0.1, 0.0, 0.0, 0.1};
                        pnlUlazniMagacinLayout.rowHeights = new int[]{7, 25, 25, 7};
                        pnlUlazniMagacinLayout.columnWeights = new double[]{0.0, 0.0, 0.0, 0.1};
                        pnlUlazniMagacinLayout.columnWidths = new int[]{10, 73, 110, 7};
                        pnlUlazniMagacin.setLayout(pnlUlazniMagacinLayout);
                        pnlUlazniMagacin.setOpaque(false);
                        {
                            lblKolicinaU = new JLabel();
                            pnlUlazniMagacin.add(lblKolicinaU, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                            lblKolicinaU.setText("Količina");
                        }
                        {
                            dfKolicinaU = new PzDoubleField();
                            pnlUlazniMagacin.add(dfKolicinaU, new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 2, 0), 0, 0));
                            dfKolicinaU.setDecimalFormat(PzFormatFactory.getKolicinaFormat());
                            dfKolicinaU.setFocusable(false);
                        }
                        {
                            lblCenaU = new JLabel();
                            pnlUlazniMagacin.add(lblCenaU, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                            lblCenaU.setText("Cena");
                        }
                        {
                            dfCenaU = new PzDoubleField();
                            pnlUlazniMagacin.add(dfCenaU, new GridBagConstraints(2, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 2, 0), 0, 0));
                            dfCenaU.setDecimalFormat(PzFormatFactory.getKolicinaFormat());
                            dfCenaU.setFocusable(false);
                        }
                    }
                    {
                        lblKolicinaP = new JLabel();
                        pnlFields.add(lblKolicinaP, new GridBagConstraints(1, 5, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                        lblKolicinaP.setText("Količina za prenos");
                    }
                    {
                        dfKolicinaP = new PzDoubleField();
                        pnlFields.add(dfKolicinaP, new GridBagConstraints(2, 5, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                        // The only focusable number field on the form.
                        dfKolicinaP.setDecimalFormat(PzFormatFactory.getKolicinaFormat());
                    }
                    // Linked only after all fields exist, so indSifra reflects tfSifra's
                    // valid/invalid state.
                    tfSifra.setStateIndikator(indSifra);
                }
            }
            // pack lays out first, then the size is fixed at 654x409 and the dialog cannot be
            // resized.
            pack();
            this.setSize(654, 409);
            this.setPreferredSize(new Dimension(654, 409));
            this.setResizable(false);
            // Lets the application framework's resource map for this class inject component
            // properties after the components are built.
            Application.getInstance().getContext().getResourceMap(getClass()).injectComponents(getContentPane());
        } catch (Exception e) {
            PzMysqlExceptionHandler.handle(this, e);
        }
    }

    /**
     * A null entity is ignored. Anything other than a Stanjeartikal fails the cast and goes to the
     * exception handler. The stored article is what the verifier later reads.
     */
    @Override
    public void setEntity(PzEntity entity, Component source) {

        try {
            if (entity == null) {
                return;
            }
            artikal = (Stanjeartikal) entity;

            // Shows the product code and name. tfSifra's own verifier still decides whether the
            // article is accepted.
            tfSifra.setVal(artikal.getId().getSfrProizvod());

            tfNaziv.setVal(artikal.getNaziv());


        } catch (Exception e) {
            PzMysqlExceptionHandler.handle(this, e);

        }


    }

    /**
     * Runs validation, takes snapshots, checks the quantity, builds or edits the line, updates the
     * totals, then commits and closes. Early returns before the transaction leave the dialog open
     * and change nothing.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        // Returns before the entity manager is obtained, so nothing is closed on this path.
        if (!pnlFields.validateForm(true)) {
            return;
        }
        // From here the finally block closes this entity manager on every path, including the
        // early returns below.
        EntityManager em = PzEntityManager.getEm();
        String actionCommand = ((PzButton) e.getSource()).getActionCommand();
        // BigDecimal totals snapshotted so the catch can restore them after a failed save.
        BigDecimal staraVredNaIzlazu = dostavnica.getVredNaIzlazu();
        BigDecimal staraVredNaUlazu = dostavnica.getVredNaUlazu();
        // The stock row's allocation and the edited line as they were, put back when the save fails.
        Double staraAlocKolicina = stanjeIzlaza == null ? null : stanjeIzlaza.getAlocKolicina();
        Double staraKolicina = art == null ? null : art.getKolicina(), staraUlCena = art == null ? null : art.getUlCena();
        try {

            // Zero or a negative quantity is refused and focus goes back to the quantity field.
            if(dfKolicinaP.getVal() <= 0.00){
                PzSwingUtility.showErrorMessage(SwingUtilities.getRoot(Dodavanje.this), "Količina za prenos mora biti veća od 0.");
                dfKolicinaP.requestFocus();
                return;
            }
            // Needs stanjeIzlaza, set by the verifier or onUpdate. Example: available 5 and
            // transfer 8 is blocked under "ZABRANJEN"; otherwise a yes/no dialog asks, and only
            // YES continues.
            if (stanjeIzlaza.getRaspolozivaKolicina() < dfKolicinaP.getVal()) {
                if (dostavnica.getIzlaznaRJ().getMinusKolicine().equals("ZABRANJEN")) {
                    PzSwingUtility.showErrorMessage(SwingUtilities.getRoot(Dodavanje.this), "Nedovoljna količina. ZABRANJEN ulazak u minus.");
                    dfKolicinaP.requestFocus();
                    return;
                } else {
                    int rez = PzSwingUtility.daNeDijalog(SwingUtilities.getRoot(null), "Nedovoljna količina! Nastavak rada?", "Nedovoljna količina", null, false);
                    if (rez != JOptionPane.YES_OPTION) {
                        dfKolicinaP.requestFocus();
                        return;
                    }
                }
            }
            
            if (actionCommand.equals("insert")) {

                // A new line each time. init seeds it from the picked Stanjeartikal and the
                // document, and the setters below fill the prices and quantities.
                art = new Artikalinterniracun();
                art.init(artikal, dostavnica);
                art.setKolicina(dfKolicinaP.getVal());
                art.setIzlCena(dfCenaI.getVal());
                // "V" with Prodajna: izlProdCena is the izlazna prodCena. ulCena is dfCenaI when
                // the ulazna row is missing or its nacinVodjenja is PRNC, otherwise dfCenaU.
                if (dostavnica.getIzlaznaRJ().getgTip().equals("V") && panelRBs1.getSelectedValue().equalsIgnoreCase(Dodavanje.CENA_PRODAJNA)) {
                    art.setIzlProdCena(BDConverter.getProdCena(stanjeIzlaza.getProdCena()));
                    if (stanjeUlaza == null) {
                        // Each price passes through a BDConverter method and back to double. Which
                        // method is called depends on the branch.
                        art.setUlCena(BDConverter.getProdCena(dfCenaI.getVal()).doubleValue());
                        art.setUlProdCena(BDConverter.getProdCena(0.0));
                    } else {
                        if (dostavnica.getUlaznaRJ().getNacinVodjenja().equals("PRNC")) {
                            art.setUlCena(BDConverter.getProdCena(dfCenaI.getVal()).doubleValue());
                        } else {
                            art.setUlCena(BDConverter.getProdCena(dfCenaU.getVal()).doubleValue());
                        }
                        art.setUlProdCena(BDConverter.getProdCena(stanjeUlaza.getProdCena()));
                    }
                } else if (dostavnica.getIzlaznaRJ().getgTip().equals("V") && panelRBs1.getSelectedValue().equalsIgnoreCase(Dodavanje.CENA_NABAVNA)) {
                    art.setIzlProdCena(BDConverter.getPlanskaCena(stanjeIzlaza.getArtikal().getCenaPlanska()));
                    if (stanjeUlaza == null) {
                        art.setUlProdCena(BDConverter.getPlanskaCena(0.0));
                        art.setUlCena(BDConverter.getPrnc(dfCenaI.getVal()).doubleValue());
                    } else {
                        if (dostavnica.getUlaznaRJ().getNacinVodjenja().equals("PRNC")) {
                            art.setUlCena(BDConverter.getPrnc(dfCenaI.getVal()).doubleValue());
                        } else {
                            art.setUlCena(BDConverter.getProdCena(dfCenaU.getVal()).doubleValue());
                        }
                        art.setUlProdCena(BDConverter.getPlanskaCena(stanjeUlaza.getArtikal().getCenaPlanska()));
                    }
                } else {
                    if (dostavnica.getIzlaznaRJ().getNacinVodjenja().equals("PRNC")) {
                        art.setIzlProdCena(BDConverter.getPlanskaCena(stanjeIzlaza.getArtikal().getCenaPlanska()));
                        if (stanjeUlaza == null) {
                            art.setUlProdCena(BDConverter.getPlanskaCena(0.0));
                            art.setUlCena(BDConverter.getPrnc(dfCenaI.getVal()).doubleValue());
                        } else {
                            art.setUlProdCena(BDConverter.getPlanskaCena(stanjeUlaza.getArtikal().getCenaPlanska()));
                            if (dostavnica.getUlaznaRJ().getNacinVodjenja().equals("PRNC")) {
                                art.setUlCena(BDConverter.getPrnc(dfCenaI.getVal()).doubleValue());
                            } else {
                                art.setUlCena(BDConverter.getProdCena(dfCenaU.getVal()).doubleValue());
                            }
                        }
                    } else if (dostavnica.getIzlaznaRJ().getNacinVodjenja().equals("PRODAJNA")) {
                        art.setIzlProdCena(BDConverter.getProdCena(stanjeIzlaza.getProdCena()));
                        if (stanjeUlaza == null) {
                            art.setUlCena(BDConverter.getProdCena(dfCenaI.getVal()).doubleValue());
                            art.setUlProdCena(BDConverter.getProdCena(0.0));
                        } else {
                            if (dostavnica.getUlaznaRJ().getNacinVodjenja().equals("PRNC")) {
                                art.setUlCena(BDConverter.getPrnc(dfCenaI.getVal()).doubleValue());
                            } else {
                                art.setUlCena(BDConverter.getProdCena(dfCenaU.getVal()).doubleValue());
                            }
                            art.setUlProdCena(BDConverter.getProdCena(stanjeUlaza.getProdCena()));
                        }
                    } else {
                        // Any other izlazna nacinVodjenja: planska-based prices. A non-PRNC ulazna
                        // takes dfCenaU through getPlanskaCena.
                        art.setIzlProdCena(BDConverter.getPlanskaCena(stanjeIzlaza.getArtikal().getCenaPlanska()));
                        if (stanjeUlaza == null) {
                            art.setUlProdCena(BDConverter.getPlanskaCena(0.0));
                            art.setUlCena(BDConverter.getPlanskaCena(dfCenaI.getVal()).doubleValue());
                        } else {
                            art.setUlProdCena(BDConverter.getPlanskaCena(stanjeUlaza.getArtikal().getCenaPlanska()));
                            if (dostavnica.getUlaznaRJ().getNacinVodjenja().equals("PRNC")) {
                                art.setUlCena(BDConverter.getPrnc(dfCenaI.getVal()).doubleValue());
                            } else {
                                art.setUlCena(BDConverter.getPlanskaCena(dfCenaU.getVal()).doubleValue());
                            }
                        }
                    }
                    // Overrides the ulCena chosen just above for certain gTip pairs. Because &&
                    // binds tighter than ||, the first test reads as ("V" to "S") or ("S" to "S").
                    if (dostavnica.getIzlaznaRJ().getgTip().equals("V") && dostavnica.getUlaznaRJ().getgTip().equals("S")
                            || dostavnica.getIzlaznaRJ().getgTip().equals("S") && dostavnica.getUlaznaRJ().getgTip().equals("S")) {
                        if (dostavnica.getUlaznaRJ().getNacinVodjenja().equals("PRNC")) {
                            art.setUlCena(BDConverter.getPrnc(dfCenaI.getVal()).doubleValue());
                        }
                    }else
                    if (dostavnica.getIzlaznaRJ().getgTip().equals("S")
                            && dostavnica.getUlaznaRJ().getgTip().equals("V")) {
                        // "S" to "V" with no ulazna row: ulCena comes from dfCenaI, through
                        // getPrnc when the izlazna RJ is PRNC and through getPlanskaCena
                        // otherwise.
                        if(stanjeUlaza == null){
                            if (dostavnica.getIzlaznaRJ().getNacinVodjenja().equals("PRNC")) {
                                art.setUlCena(BDConverter.getPrnc(dfCenaI.getVal()).doubleValue());
                            }else{
                                art.setUlCena(BDConverter.getPlanskaCena(dfCenaI.getVal()).doubleValue());
                            }
                        }else{
                            // With an ulazna row, PRNC and PRODAJNA each reset ulCena. Any other
                            // nacinVodjenja keeps the value set above.
                            if (dostavnica.getUlaznaRJ().getNacinVodjenja().equals("PRNC")) {
                                art.setUlCena(BDConverter.getPrnc(dfCenaI.getVal()).doubleValue());
                            }else if(dostavnica.getUlaznaRJ().getNacinVodjenja().equals("PRODAJNA")){
                                art.setUlCena(BDConverter.getProdCena(dfCenaU.getVal()).doubleValue());
                            }
                        }
                    }
                    }
                // Set on every insert path. Rabat and marza start at zero.
                art.setJm(stanjeIzlaza.getArtikal().getJedMere());
                art.setProcRabata(0.0);
                art.setProcMarze(0.0);
                art.setCvProdajnaIznos(stanjeIzlaza.getProdCena());
                art.setIzlProsNabCena(stanjeIzlaza.getProsNabCena());
                // Without an ulazna row, the ulazna average purchase price is recorded as zero.
                art.setUlProsNabCena(stanjeUlaza == null ? new BigDecimal(0.0) : stanjeUlaza.getProsNabCena());
                art.setInterniracun(dostavnica);
                // temp stores the price basis: 0.0 for Prodajna, 1.0 for Nabavna. onUpdate reads
                // it back to restore the radio selection.
                if(panelRBs1.getSelectedValue().equalsIgnoreCase(Dodavanje.CENA_PRODAJNA)){
                    art.setTemp(0.0);
                }else{
                    art.setTemp(1.0);
                }
                // Example: quantity 4 with izlCena 25.5 and ulCena 20 adds getIznos(102.0) to
                // vredNaIzlazu and getIznos(80.0) to vredNaUlazu.
                dostavnica.setVredNaIzlazu(dostavnica.getVredNaIzlazu().add(BDConverter.getIznos(art.getKolicina()*art.getIzlCena())));
                dostavnica.setVredNaUlazu(dostavnica.getVredNaUlazu().add(BDConverter.getIznos(art.getKolicina()*art.getUlCena())));
                // Copies the new totals onto the entity manager's own instance of the document,
                // and the session object is merged below as well, so both agree when the
                // transaction commits.
                Interniracun intrac = em.find(Interniracun.class, dostavnica.getIdDok());
                intrac.setVredNaIzlazu(dostavnica.getVredNaIzlazu());
                intrac.setVredNaUlazu(dostavnica.getVredNaUlazu());
                // Only the exact text "true" turns allocation on. The transfer quantity is then
                // added to the izlazna allocated quantity.
                if (PzParameter.getParameterValue("INT_NAL_FORM_ALOC").equals("true")) {
                    stanjeIzlaza.setAlocKolicina(stanjeIzlaza.getAlocKolicina() + dfKolicinaP.getVal());
                }
                // Document, stock row and new line are written in one transaction. The table's
                // commitInsert runs only after the database commit succeeds.
                em.getTransaction().begin();
                em.merge(dostavnica);
                em.merge(stanjeIzlaza);
                tabela.insert(art,em);
                em.getTransaction().commit();
                tabela.commitInsert();
            } else if (actionCommand.equals("update")) {
                // Captured before ulCena may change, so the old ulazna value can be taken off the
                // total exactly.
                double prethodnaUlCena = art.getUlCena();
                // Only a "V" izlazna RJ recomputes ulCena from the izlazna Stanje: prodCena for
                // Prodajna, prosNabCena for Nabavna. Other types keep the stored ulCena.
                if (dostavnica.getIzlaznaRJ().getgTip().equals("V")) {
                    if (panelRBs1.getSelectedValue().equalsIgnoreCase(Dodavanje.CENA_PRODAJNA)) {
                        art.setUlCena(BDConverter.getProdCena(stanjeIzlaza.getProdCena()).doubleValue());
                    } else if (panelRBs1.getSelectedValue().equalsIgnoreCase(Dodavanje.CENA_NABAVNA)) {
                        art.setUlCena(BDConverter.getPrnc(stanjeIzlaza.getProsNabCena().doubleValue()).doubleValue());
                    }
                }
                    art.setKolicina(dfKolicinaP.getVal());
                    art.setCvProdajnaIznos(stanjeIzlaza.getProdCena());
                    art.setIzlProsNabCena(stanjeIzlaza.getProsNabCena());
                    art.setUlProsNabCena(stanjeUlaza == null ? new BigDecimal(0.0) : stanjeUlaza.getProsNabCena());
                    if (panelRBs1.getSelectedValue().equalsIgnoreCase(Dodavanje.CENA_PRODAJNA)) {
                        art.setTemp(0.0);
                    } else {
                        art.setTemp(1.0);
                    }

                    // Totals move by deltas. Example: old quantity 10, new 6, izlCena 50 adds
                    // getIznos(-200) to vredNaIzlazu. With old ulCena 30 and new 32, vredNaUlazu
                    // loses 300 and gains 192.
                    dostavnica.setVredNaIzlazu(dostavnica.getVredNaIzlazu().add(BDConverter.getIznos((art.getKolicina() - prethodnaKolicina) * art.getIzlCena())));
                    dostavnica.setVredNaUlazu(dostavnica.getVredNaUlazu().subtract(BDConverter.getIznos(prethodnaKolicina * prethodnaUlCena)).add(BDConverter.getIznos(art.getKolicina() * art.getUlCena())));
                    Interniracun intrac = em.find(Interniracun.class, dostavnica.getIdDok());
                    intrac.setVredNaIzlazu(dostavnica.getVredNaIzlazu());
                    intrac.setVredNaUlazu(dostavnica.getVredNaUlazu());
                    // Same delta idea for allocation. Example: old 10, new 6 changes alocKolicina
                    // by -4.
                    if (PzParameter.getParameterValue("INT_NAL_FORM_ALOC").equals("true")) {
                        stanjeIzlaza.setAlocKolicina((stanjeIzlaza.getAlocKolicina() - prethodnaKolicina) + dfKolicinaP.getVal());
                    }
                    // The document's new totals reach the database through the instance found by
                    // em above, which is managed and flushed on commit.
                    em.getTransaction().begin();
                    em.merge(stanjeIzlaza);
                    tabela.updateSelectedEntity(art, em);
                    em.getTransaction().commit();
                    // The table's update is finalized only after the database commit has
                    // succeeded.
                    tabela.commitUpdate();
            }
            // The dialog closes only after a successful save.
            dispose();
        } catch (Exception e1) {
            // No transaction is active when the failure happened before begin, so rollback runs
            // only when one was started.
            if (em.getTransaction().isActive()) {
                em.getTransaction().rollback();
            }
            // The table, the document, the stock row and the line keep their values from before
            // the failed save.
            tabela.rollBack();
            dostavnica.setVredNaIzlazu(staraVredNaIzlazu);
            dostavnica.setVredNaUlazu(staraVredNaUlazu);
            if (stanjeIzlaza != null) {
                stanjeIzlaza.setAlocKolicina(staraAlocKolicina);
            }
            // Only the update path edited an existing line object, so only there are its quantity
            // and ulCena put back.
            if (actionCommand.equals("update")) {
                art.setKolicina(staraKolicina);
                art.setUlCena(staraUlCena);
            }
            // The dialog stays open after the error is reported, so the user can try again.
            PzMysqlExceptionHandler.handle(this, e1);
            return;
        } finally {
            // Runs after the return in the catch as well, so the entity manager from this call
            // never stays open.
            em.close();
        }

    }

    /**
     * Title and classpath icon for editing an existing line.
     */
    @Override
    protected void setHeaderOnUpdate() {
        setHeaderTitle("Ispravka podataka");
        setHeaderIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/proizvodnja/resource/img/product_edit.png")));

    }

    /**
     * Title and classpath icon for entering a new line.
     */
    @Override
    protected void setHeaderOnInsert() {
        setHeaderTitle("Unos podataka");
        setHeaderIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/proizvodnja/resource/img/product_new.png")));
    }

    /**
     * Prepares editing of the table's selected line. The code field is disabled, so its verifier
     * does not run; for that reason the Stanje rows are looked up here instead. The price and
     * stock fields stay empty in this mode.
     */
    @Override
    protected void onUpdate() {
        btnPotvrdi.setActionCommand("update");
        tabela = (PzTable) getSession().getParameter("tabela");
        dostavnica = (Interniracun) getSession().getParameter("dostavnica");
        // The selected entity is edited in place. The catch in actionPerformed restores its
        // quantity and ulCena if the save fails.
        art = (Artikalinterniracun) tabela.getSelectedEntity();
        tfSifra.setVal(art.getSifra());
        // The article cannot change on update, and the indicator is forced to valid because no
        // verification happens.
        tfSifra.setEnabled(false);
        indSifra.setState(PzFieldIndikator.STATE_VALID);
        tfNaziv.setVal(art.getNaziv());
        // Only an exact 0.0 restores Prodajna; any other temp selects Nabavna.
        if (art.getTemp() == 0.0) {
            panelRBs1.setSelectedValue(Dodavanje.CENA_PRODAJNA);
        } else {
            panelRBs1.setSelectedValue(Dodavanje.CENA_NABAVNA);
        }
        //Staviti kolicinu u promemnljivu
        prethodnaKolicina = art.getKolicina();
        dfKolicinaP.setVal(art.getKolicina());
        dfKolicinaP.requestFocusInWindow();
        // Keyed by the line's product code and the document's two RJs, just as the verifier does
        // on insert.
        stanjeIzlaza = PzEntityManager.find(Stanje.class, new StanjePK(art.getId().getSfrProizvod(), dostavnica.getIzlaznaRJ()));
        stanjeUlaza = PzEntityManager.find(Stanje.class, new StanjePK(art.getId().getSfrProizvod(), dostavnica.getUlaznaRJ()));
    }

    /**
     * Focus goes to the code field, so leaving it triggers the verifier that loads the stock rows.
     */
    @Override
    protected void onInsert() {
        btnPotvrdi.setActionCommand("insert");
        tabela = (PzTable) getSession().getParameter("tabela");
        dostavnica = (Interniracun) getSession().getParameter("dostavnica");
        tfSifra.requestFocusInWindow();
    }
    
    /**
     * Clears only code and name. The price and quantity fields keep earlier values, and callers
     * set the invalid state themselves.
     */
    private void clearFields(){
     
        tfSifra.setText("");
        tfNaziv.setText("");
    }

}

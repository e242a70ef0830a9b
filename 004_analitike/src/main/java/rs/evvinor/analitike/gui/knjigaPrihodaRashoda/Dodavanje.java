/*
 * Builds a fixed-size Swing dialog for entering or editing one income/expense book row
 * (Knjigaprihodarashoda) and saves it through JPA. Editable amount fields keep three read-only
 * totals current: each field's input verifier adds the change since its last value, which is held
 * in a per-field shadow double. onInsert or onUpdate reads the "tip" session parameter and
 * prepares the form; onUpdate also loads the row into at most one entity slot, chosen by its
 * subtype. The confirm button's action command, "insert" or "update", then decides in
 * actionPerformed which entity is filled from the fields and saved in one transaction.
 */
package rs.evvinor.analitike.gui.knjigaPrihodaRashoda;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.util.List;

import javax.persistence.EntityManager;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JLabel;

import org.jdesktop.application.Application;

import rs.evvinor.db.PzDokumentManager;
import rs.evvinor.db.PzEntity;
import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.PzEntityManagerFactory;
import rs.evvinor.db.entity.Dokument;
import rs.evvinor.db.entity.Knjigaprihodarashoda;
import rs.evvinor.globals.TipDokumentConfig;
import rs.evvinor.swing.PzButton;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzDialogInsert;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;
import rs.evvinor.swing.fields.PzDateField;
import rs.evvinor.swing.fields.PzDoubleField;
import rs.evvinor.swing.fields.PzTextField;
import rs.evvinor.util.PzDateUtility;

/**
 * The dialog keeps all its state in instance fields: Swing components, entity slots and shadow
 * totals. onInsert and onUpdate write into btnPotvrdi and the amount fields, so they can only run
 * after initGUI has built those components and before the confirm button fires. No method in this
 * class calls these hooks itself.
 */
public class Dodavanje extends PzDialogInsert {

    private PzPanel mainPanel;
    private PzPanel pnlDatumOpis;
    private PzDateField dfDatum;
    private JLabel lblOpis;
    private PzTextField tfOpis;
    /**
     * Read-only expense total. Only the verifiers of dfNabavna, dfTroskovi, dfTroskoviProUsluga
     * and dfOstaliRashodi move it, and onUpdate sets it from loaded values. It stays equal to the
     * sum of those four fields as long as each one's shadow matches the amount shown.
     */
    private PzDoubleField dfUkupniRashodi;
    private JLabel lblUkupnoRashodi;
    private PzDoubleField dfOstaliRashodi;
    private JLabel lblOstaliRashodi;
    private PzDoubleField dfRuc;
    private JLabel lblRuc;
    private PzDoubleField dfTroskoviProUsluga;
    private JLabel lblTroskoviProUsluga;
    /**
     * Read-only total fed by dfNabavna, dfPDV, dfVredProizvoda and dfRuc. dfNabavna is the one
     * field counted both here and in dfUkupniRashodi.
     */
    private PzDoubleField dfProdVrednost;
    private JLabel lblProdVrednost;
    private PzDoubleField dfVredProizvoda;
    private JLabel lblVredSopstvenihPro;
    private PzDoubleField dfTroskovi;
    private JLabel lblTroskovi;
    private PzDoubleField dfPDV;
    private JLabel lblPDV;
    private JLabel lblPrihodBezPdv;
    private PzDoubleField dfIsplaceno;
    private JLabel lblIsplaceno;
    private PzDoubleField dfUplaceno;
    private JLabel lblUplaceno;
    private PzPanel pnlTekuci;
    private PzDoubleField dfUplacen;
    private JLabel lblUplacen;
    private PzDoubleField dfPrethodni;
    private JLabel lblPrethodni;
    private PzDoubleField dfObracunat;
    private JLabel lblObracunat;
    private PzPanel pnlPDV;
    /**
     * Read-only income total, fed by the verifiers of all six editable income fields; the PDV and
     * current-account sections never touch it.
     */
    private PzDoubleField dfUkupnoPrihodi;
    private JLabel lblUkupniPrihodi;
    private PzDoubleField dfOstaliPrihodi;
    private JLabel lblOstaliPrihodi;
    private PzDoubleField dfUslugeBezPdv;
    private JLabel lblUslugeBezPdv;
    private PzDoubleField dfUslugePdv;
    private JLabel lblUslugePdv;
    private PzDoubleField dfProdajaBezPdv;
    private PzDoubleField dfProdjaPdvPosebna;
    private JLabel lblProdajaPdvPosebne;
    private PzDoubleField dfProdajaOpsta;
    private JLabel lblProdajaPdv;
    private PzPanel pnlPrihodi;
    private PzButton btnPotvrdi;
    private PzPanel pnlButton;
    private PzDoubleField dfNabavna;
    private JLabel lblNabavna;
    private PzPanel pnlRashodi;
    private JLabel lblDatum;
    /**
     * One slot per kind of row. onUpdate fills at most one of them per opening; an insert of a
     * manual kind creates a new object in its slot. The update path in actionPerformed saves the
     * first non-null slot in a fixed order, so a leftover value from an earlier opening would send
     * the save to the wrong row. thisWindowClosing clears them all for that reason.
     */
    private Knjigaprihodarashoda rashod;
    private Knjigaprihodarashoda prihod;
    private Knjigaprihodarashoda pdv;
    private Knjigaprihodarashoda tekuci;
    private Knjigaprihodarashoda faktura;
    /**
     * Shadow values: each holds the amount of its field that was last folded into a total. A
     * verifier adds field minus shadow to its totals, so the shadow must be set whenever the field
     * is loaded; otherwise every later edit shifts the total by the difference. Example: nabSt 0,
     * the user enters 100 and the totals rise by 100; the user then enters 80 and they fall by 20.
     */
    private double nabSt;
    private double pdvSt;
    private double troskoviSt;
    private double vredProizSt;
    private double prodVredSt;
    private double troUslugaSt;
    private double rucSt;
    private double ostaliRashodiSt;
    private double ukupnoRashodiSt;
    private double prodOpstaSt;
    private double prodPosebnaSt;
    private double prodBezPdvSt;
    private double uslugePdvSt;
    private double uslugeBezPdvSt;
    private double ostaliPrihodSt;
    /**
     * Document type read from the session in onInsert or onUpdate. actionPerformed compares it
     * with the TipDokumentConfig constants to pick the document branch of an insert. onUpdate
     * compares it to decide how supplier and out-of-analytics cost amounts are spread over the
     * three cost fields.
     */
    private Object tip;
    private Knjigaprihodarashoda interniRacun;
    private Knjigaprihodarashoda usluge;
    private Knjigaprihodarashoda fservisa;
    private Knjigaprihodarashoda fizvestaj;
    private Knjigaprihodarashoda kalkulacija;
    private Knjigaprihodarashoda racunDob;
    private Knjigaprihodarashoda vanAnalitike;
    private Knjigaprihodarashoda nivelacija;
    private Knjigaprihodarashoda zapisnik;
    private Knjigaprihodarashoda popis;
    private Knjigaprihodarashoda izvod;

    /**
     * Only hands the parent dialog to PzDialogInsert; no component exists yet, and all of them are
     * built in initGUI.
     */
    public Dodavanje(PzDialog dialog) {
        super(dialog);
    }

    /**
     * Builds every component and wires the verifiers inside one try. An exception at any point
     * goes to PzMysqlExceptionHandler with this dialog as owner, and the components after that
     * point stay null.
     */
    protected void initGUI() {
        try {
            BorderLayout thisLayout = new BorderLayout();
            this.setLayout(thisLayout);
            this.setTitle("Knjiga prihoda i rashoda");
            // setSize runs after pack, so the explicit 920 by 540 size replaces the preferred size
            // pack computed. With resizing switched off, the GridBag widths below are always laid
            // out against that fixed frame.
            this.pack();
            this.setSize(920, 540);
            this.setResizable(false);
            this.setRestorable(false);
            {
                mainPanel = new PzPanel();
                mainPanel.setPaintGradient(true);
                this.getContentPane().add(mainPanel, BorderLayout.CENTER);
                // Six rows: date and description at 0, PRIHODI at 1, PDV at 2, RASHODI at 3, the
                // current account at 4 and the button at 5. Every section except the button panel
                // spans the two fixed columns of 688 and 198 pixels. The thin third column carries
                // the only horizontal weight, so any spare width goes to the right edge.
                GridBagLayout jPanel1Layout = new GridBagLayout();
                jPanel1Layout.rowWeights = new double[]{0.0, 0.0, 0.0, 0.0, 0.0, 0.0};
                jPanel1Layout.rowHeights = new int[]{7, 20, 20, 7, 20, 7};
                jPanel1Layout.columnWeights = new double[]{0.0, 0.0, 0.1};
                jPanel1Layout.columnWidths = new int[]{688, 198, 7};
                mainPanel.setLayout(jPanel1Layout);
                {
                    pnlDatumOpis = new PzPanel();
                    GridBagLayout pnlDatumOpisLayout = new GridBagLayout();
                    mainPanel.add(pnlDatumOpis, new GridBagConstraints(0, 0, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 10, 0, 0), 0, 0));
                    pnlDatumOpisLayout.rowWeights = new double[]{0.1, 0.0, 0.1};
                    pnlDatumOpisLayout.rowHeights = new int[]{7, 7, 7};
                    pnlDatumOpisLayout.columnWeights = new double[]{0.0, 0.0, 0.0, 0.1};
                    // Fixed widths for the date label, the date field and the description label.
                    // The last column takes the remaining width for tfOpis.
                    pnlDatumOpisLayout.columnWidths = new int[]{160, 130, 70, 7};
                    pnlDatumOpis.setLayout(pnlDatumOpisLayout);
                    {
                        lblDatum = new JLabel();
                        pnlDatumOpis.add(lblDatum, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 10, 0, 0), 0, 0));
                        // Named labels get no text in code: the injectComponents call at the end
                        // of initGUI looks up their texts in this class's resource map by
                        // component name.
                        lblDatum.setName("lblDatum");
                    }
                    {
                        dfDatum = new PzDateField();
                        pnlDatumOpis.add(dfDatum, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                    }
                    {
                        lblOpis = new JLabel();
                        pnlDatumOpis.add(lblOpis, new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 10, 0, 0), 0, 0));
                        lblOpis.setName("lblOpis");
                    }
                    {
                        tfOpis = new PzTextField();
                        pnlDatumOpis.add(tfOpis, new GridBagConstraints(3, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 15), 0, 0));
                    }
                }
                {
                    pnlRashodi = new PzPanel();
                    GridBagLayout pnlNabavnaLayout = new GridBagLayout();
                    // Placed in row 3 below the PDV panel although it is built second; GridBag
                    // places by constraints, not by the order of add calls.
                    mainPanel.add(pnlRashodi, new GridBagConstraints(GridBagConstraints.RELATIVE, 3, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 10, 0, 0), 0, 0));
                    pnlRashodi.setBorder(BorderFactory.createTitledBorder("RASHODI"));
                    pnlNabavnaLayout.rowWeights = new double[]{0.0, 0.0, 0.0, 0.0};
                    pnlNabavnaLayout.rowHeights = new int[]{7, 7, 7, 29};
                    pnlNabavnaLayout.columnWeights = new double[]{0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.1};
                    // The six column widths repeat the PRIHODI and PDV panels'
                    // 151/130/170/130/140/130 pattern, so label and field columns line up across
                    // the stacked sections.
                    pnlNabavnaLayout.columnWidths = new int[]{151, 130, 170, 130, 140, 130, 7};
                    pnlRashodi.setLayout(pnlNabavnaLayout);
                    {
                        lblNabavna = new JLabel();
                        pnlRashodi.add(lblNabavna, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 3, 0), 0, 0));
                        // Unnamed, so resource injection leaves it alone and this HTML text, which
                        // breaks the caption onto two lines, is what shows.
                        lblNabavna.setText("<html>Nabavna vrednost robe,<br>repromaterijala i rez.delova</br></html>");
                    }
                    {
                        dfNabavna = new PzDoubleField();
                        pnlRashodi.add(dfNabavna, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 3, 0), 0, 0));
                        // Swing calls verify when focus is about to leave the field; returning
                        // true means focus always moves on. The change since the last committed
                        // value is added to both dfProdVrednost and dfUkupniRashodi. Example:
                        // nabSt 100 and the field now shows 150, so val is 50, both totals rise by
                        // 50 and nabSt becomes 150. Leaving the field without an edit gives val 0
                        // and changes nothing.
                        dfNabavna.setInputVerifier(new InputVerifier() {
                            @Override
                            public boolean verify(JComponent input) {
                                if (dfNabavna.getVal() != 0) {
                                    double val = dfNabavna.getVal() - nabSt;
                                    dfProdVrednost.setVal(dfProdVrednost.getVal() + val);
                                    dfUkupniRashodi.setVal(dfUkupniRashodi.getVal() + val);
                                    nabSt = dfNabavna.getVal();
                                } else {
                                    dfProdVrednost.setVal(dfProdVrednost.getVal() - nabSt);
                                    dfUkupniRashodi.setVal(dfUkupniRashodi.getVal() - nabSt);
                                    nabSt = 0;
                                }
                                return true;
                            }
                        });
                    }
                    {
                        lblPDV = new JLabel();
                        pnlRashodi.add(lblPDV, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 3, 0), 0, 0));
                        lblPDV.setName("lblPDV");
                    }
                    {
                        dfPDV = new PzDoubleField();
                        pnlRashodi.add(dfPDV, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 3, 0), 0, 0));
                        // Same delta rule as dfNabavna, but PDV counts only toward dfProdVrednost.
                        // The expense total ignores it, matching the sums onUpdate builds for a
                        // manual expense row.
                        dfPDV.setInputVerifier(new InputVerifier() {
                            @Override
                            public boolean verify(JComponent input) {
                                if (dfPDV.getVal() != 0) {
                                    double val = dfPDV.getVal() - pdvSt;
                                    dfProdVrednost.setVal(dfProdVrednost.getVal() + val);
                                    pdvSt = dfPDV.getVal();
                                } else {
                                    dfProdVrednost.setVal(dfProdVrednost.getVal() - pdvSt);
                                    pdvSt = 0;
                                }
                                return true;
                            }
                        });
                    }
                    {
                        lblTroskovi = new JLabel();
                        pnlRashodi.add(lblTroskovi, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 3, 0), 0, 0));
                        lblTroskovi.setName("lblTroskovi");
                    }
                    {
                        dfTroskovi = new PzDoubleField();
                        pnlRashodi.add(dfTroskovi, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 3, 0), 0, 0));
                        // Costs feed only dfUkupniRashodi. troskoviSt holds the amount last added,
                        // so entering 30 and then 45 raises the total by 30 and then by 15.
                        dfTroskovi.setInputVerifier(new InputVerifier() {
                            @Override
                            public boolean verify(JComponent input) {
                                if (dfTroskovi.getVal() != 0) {
                                    double val = dfTroskovi.getVal() - troskoviSt;
                                    dfUkupniRashodi.setVal(dfUkupniRashodi.getVal() + val);
                                    troskoviSt = dfTroskovi.getVal();
                                } else {
                                    dfUkupniRashodi.setVal(dfUkupniRashodi.getVal() - troskoviSt);
                                    troskoviSt = 0;
                                }
                                return true;
                            }
                        });
                    }
                    {
                        lblVredSopstvenihPro = new JLabel();
                        pnlRashodi.add(lblVredSopstvenihPro, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 10, 3, 0), 0, 0));
                        lblVredSopstvenihPro.setName("lblVredSopstvenihPro");
                    }
                    {
                        dfVredProizvoda = new PzDoubleField();
                        pnlRashodi.add(dfVredProizvoda, new GridBagConstraints(3, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 3, 0), 0, 0));
                        // Feeds dfProdVrednost only, alongside nabavna, PDV and RUC. Those four
                        // make up the sale value onUpdate recomputes for a RASHOD row.
                        dfVredProizvoda.setInputVerifier(new InputVerifier() {
                            @Override
                            public boolean verify(JComponent input) {
                                if (dfVredProizvoda.getVal() != 0) {
                                    double val = dfVredProizvoda.getVal() - vredProizSt;
                                    dfProdVrednost.setVal(dfProdVrednost.getVal() + val);
                                    vredProizSt = dfVredProizvoda.getVal();
                                } else {
                                    dfProdVrednost.setVal(dfProdVrednost.getVal() - vredProizSt);
                                    vredProizSt = 0;
                                }
                                return true;
                            }
                        });
                    }
                    {
                        lblProdVrednost = new JLabel();
                        pnlRashodi.add(lblProdVrednost, new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 10, 3, 0), 0, 0));
                        lblProdVrednost.setName("lblProdVrednost");
                        lblProdVrednost.setForeground(new Color(0, 0, 255));
                    }
                    {
                        dfProdVrednost = new PzDoubleField();
                        pnlRashodi.add(dfProdVrednost, new GridBagConstraints(3, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 3, 0), 0, 0));
                        dfProdVrednost.setForeground(new Color(0, 0, 255));
                        dfProdVrednost.setFont(new Font("Tahoma", Font.BOLD, 12));
                        // Neither focusable nor editable, so the user cannot type into it and it
                        // never runs a verifier of its own. It changes only through the four
                        // verifiers that feed it and through onUpdate.
                        dfProdVrednost.setFocusable(false);
                        dfProdVrednost.setEditable(false);
                    }
                    {
                        lblTroskoviProUsluga = new JLabel();
                        pnlRashodi.add(lblTroskoviProUsluga, new GridBagConstraints(2, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 10, 3, 0), 0, 0));
                        lblTroskoviProUsluga.setName("lblTroskoviProUsluga");
                    }
                    {
                        dfTroskoviProUsluga = new PzDoubleField();
                        pnlRashodi.add(dfTroskoviProUsluga, new GridBagConstraints(3, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 3, 0), 0, 0));
                        // Service costs go into dfUkupniRashodi only, by the same delta rule.
                        // troUslugaSt is preset by onUpdate for expense, kalkulacija, supplier and
                        // out-of-analytics rows.
                        dfTroskoviProUsluga.setInputVerifier(new InputVerifier() {
                            @Override
                            public boolean verify(JComponent input) {
                                if (dfTroskoviProUsluga.getVal() != 0) {
                                    double val = dfTroskoviProUsluga.getVal() - troUslugaSt;
                                    dfUkupniRashodi.setVal(dfUkupniRashodi.getVal() + val);
                                    troUslugaSt = dfTroskoviProUsluga.getVal();
                                } else {
                                    dfUkupniRashodi.setVal(dfUkupniRashodi.getVal() - troUslugaSt);
                                    troUslugaSt = 0;
                                }
                                return true;
                            }
                        });
                    }
                    {
                        lblRuc = new JLabel();
                        pnlRashodi.add(lblRuc, new GridBagConstraints(4, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 10, 3, 0), 0, 0));
                        lblRuc.setName("lblRuc");
                    }
                    {
                        dfRuc = new PzDoubleField();
                        pnlRashodi.add(dfRuc, new GridBagConstraints(5, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 3, 0), 0, 0));
                        // Feeds dfProdVrednost only. When a kalkulacija, zapisnik or nivelacija is
                        // loaded, rucSt comes from the stored value, so later edits adjust the
                        // stored sale value rather than a recomputed one.
                        dfRuc.setInputVerifier(new InputVerifier() {
                            @Override
                            public boolean verify(JComponent input) {
                                if (dfRuc.getVal() != 0) {
                                    double val = dfRuc.getVal() - rucSt;
                                    dfProdVrednost.setVal(dfProdVrednost.getVal() + val);
                                    rucSt = dfRuc.getVal();
                                } else {
                                    dfProdVrednost.setVal(dfProdVrednost.getVal() - rucSt);
                                    rucSt = 0;
                                }
                                return true;
                            }
                        });
                    }
                    {
                        lblOstaliRashodi = new JLabel();
                        pnlRashodi.add(lblOstaliRashodi, new GridBagConstraints(4, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 10, 3, 0), 0, 0));
                        lblOstaliRashodi.setName("lblOstaliRashodi");
                    }
                    {
                        dfOstaliRashodi = new PzDoubleField();
                        pnlRashodi.add(dfOstaliRashodi, new GridBagConstraints(5, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 3, 0), 0, 0));
                        // Last of the four inputs to dfUkupniRashodi. With troskovi 30, services
                        // 10 and other costs 5 plus nabavna 100, the total reads 145.
                        dfOstaliRashodi.setInputVerifier(new InputVerifier() {
                            @Override
                            public boolean verify(JComponent input) {
                                if (dfOstaliRashodi.getVal() != 0) {
                                    double val = dfOstaliRashodi.getVal() - ostaliRashodiSt;
                                    dfUkupniRashodi.setVal(dfUkupniRashodi.getVal() + val);
                                    ostaliRashodiSt = dfOstaliRashodi.getVal();
                                } else {
                                    dfUkupniRashodi.setVal(dfUkupniRashodi.getVal() - ostaliRashodiSt);
                                    ostaliRashodiSt = 0;
                                }
                                return true;
                            }
                        });
                    }
                    {
                        lblUkupnoRashodi = new JLabel();
                        pnlRashodi.add(lblUkupnoRashodi, new GridBagConstraints(4, 3, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 10, 3, 0), 0, 0));
                        lblUkupnoRashodi.setName("lblUkupnoRashodi");
                        lblUkupnoRashodi.setForeground(new Color(255, 0, 0));
                        lblUkupnoRashodi.setFont(new Font("Tahoma", Font.BOLD, 12));
                    }
                    {
                        dfUkupniRashodi = new PzDoubleField();
                        pnlRashodi.add(dfUkupniRashodi, new GridBagConstraints(5, 3, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 3, 0), 0, 0));
                        dfUkupniRashodi.setForeground(new Color(255, 0, 0));
                        dfUkupniRashodi.setFont(new Font("Tahoma", Font.BOLD, 12));
                        // Locked like dfProdVrednost, so only the verifiers and onUpdate can move
                        // the expense total.
                        dfUkupniRashodi.setFocusable(false);
                        dfUkupniRashodi.setEditable(false);
                    }
                }
                {
                    pnlButton = new PzPanel();
                    GridBagLayout pnlButtonLayout = new GridBagLayout();
                    mainPanel.add(pnlButton, new GridBagConstraints(0, 5, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 10, 0, 0), 0, 0));
                    pnlButtonLayout.rowWeights = new double[]{0.1, 0.1, 0.1};
                    pnlButtonLayout.rowHeights = new int[]{7, 7, 7};
                    pnlButtonLayout.columnWeights = new double[]{0.0, 0.1, 0.1, 0.1};
                    pnlButtonLayout.columnWidths = new int[]{155, 7, 7, 7};
                    pnlButton.setLayout(pnlButtonLayout);
                    {
                        btnPotvrdi = new PzButton();
                        pnlButton.add(btnPotvrdi, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                        btnPotvrdi.setText("Potvrdi");
                        btnPotvrdi.setBounds(195, 12, 133, 30);
                        btnPotvrdi.setFont(new Font("Tahoma", Font.BOLD, 12));
                        btnPotvrdi.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/analitike/resource/img/check.png")));
                        btnPotvrdi.setPreferredSize(new Dimension(115, 33));
                        // The dialog itself handles the click. actionPerformed reads the command
                        // that onInsert or onUpdate set on this button to choose between insert
                        // and update, and onUpdate may switch it back to "insert" for documents
                        // not yet booked.
                        btnPotvrdi.addActionListener(this);
                    }
                }
                {
                    pnlPrihodi = new PzPanel();
                    GridBagLayout pnlPrihodiLayout = new GridBagLayout();
                    mainPanel.add(pnlPrihodi, new GridBagConstraints(0, 1, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 10, 0, 0), 0, 0));
                    pnlPrihodi.setBorder(BorderFactory.createTitledBorder("PRIHODI"));
                    pnlPrihodiLayout.rowWeights = new double[]{0.0, 0.0, 0.0, 0.1};
                    pnlPrihodiLayout.rowHeights = new int[]{7, 7, 7, 7};
                    pnlPrihodiLayout.columnWeights = new double[]{0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0};
                    pnlPrihodiLayout.columnWidths = new int[]{151, 130, 170, 130, 140, 130, 10};
                    pnlPrihodi.setLayout(pnlPrihodiLayout);
                    {
                        lblProdajaPdv = new JLabel();
                        pnlPrihodi.add(lblProdajaPdv, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 3, 0), 0, 0));
                        lblProdajaPdv.setText("<html>Prihodi od prodaje dobara<br>sa PDV-om po opštoj stopi</br></html>");
                    }
                    {
                        dfProdajaOpsta = new PzDoubleField();
                        pnlPrihodi.add(dfProdajaOpsta, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 3, 0), 0, 0));
                        // Same delta rule as the expense fields, here adding to dfUkupnoPrihodi.
                        // Example: prodOpstaSt 0, the user types 200 and the total gains 200;
                        // changing it to 120 takes off 80; clearing it takes off 120, leaving the
                        // total where it started.
                        dfProdajaOpsta.setInputVerifier(new InputVerifier() {
                            @Override
                            public boolean verify(JComponent input) {
                                if (dfProdajaOpsta.getVal() != 0) {
                                    double val = dfProdajaOpsta.getVal() - prodOpstaSt;
                                    dfUkupnoPrihodi.setVal(dfUkupnoPrihodi.getVal() + val);
                                    prodOpstaSt = dfProdajaOpsta.getVal();
                                } else {
                                    dfUkupnoPrihodi.setVal(dfUkupnoPrihodi.getVal() - prodOpstaSt);
                                    prodOpstaSt = 0;
                                }
                                return true;
                            }
                        });
                    }
                    {
                        lblProdajaPdvPosebne = new JLabel();
                        pnlPrihodi.add(lblProdajaPdvPosebne, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 10, 0, 0), 0, 0));
                        lblProdajaPdvPosebne.setName("lblProdajaPdvPosebne");
                    }
                    {
                        dfProdjaPdvPosebna = new PzDoubleField();
                        pnlPrihodi.add(dfProdjaPdvPosebna, new GridBagConstraints(3, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.BOTH, new Insets(0, 0, 3, 0), 0, 0));
                        // Adds to dfUkupnoPrihodi. For a faktura, interni racun, usluge, servis or
                        // fiskalni izvestaj loaded in onUpdate, prodPosebnaSt starts from the
                        // stored value2.
                        dfProdjaPdvPosebna.setInputVerifier(new InputVerifier() {
                            @Override
                            public boolean verify(JComponent input) {
                                if (dfProdjaPdvPosebna.getVal() != 0) {
                                    double val = dfProdjaPdvPosebna.getVal() - prodPosebnaSt;
                                    dfUkupnoPrihodi.setVal(dfUkupnoPrihodi.getVal() + val);
                                    prodPosebnaSt = dfProdjaPdvPosebna.getVal();
                                } else {
                                    dfUkupnoPrihodi.setVal(dfUkupnoPrihodi.getVal() - prodPosebnaSt);
                                    prodPosebnaSt = 0;
                                }
                                return true;
                            }
                        });
                    }
                    {
                        lblPrihodBezPdv = new JLabel();
                        pnlPrihodi.add(lblPrihodBezPdv, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 0, 0), 0, 0));
                        lblPrihodBezPdv.setName("lblPrihodBezPdv");
                    }
                    {
                        dfProdajaBezPdv = new PzDoubleField();
                        pnlPrihodi.add(dfProdajaBezPdv, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 3, 0), 0, 0));
                        // Income without PDV feeds the income total. Its shadow comes from value3
                        // for a PRIHOD row and from value6 for invoice-type rows, matching where
                        // each save writes it.
                        dfProdajaBezPdv.setInputVerifier(new InputVerifier() {
                            @Override
                            public boolean verify(JComponent input) {
                                if (dfProdajaBezPdv.getVal() != 0) {
                                    double val = dfProdajaBezPdv.getVal() - prodBezPdvSt;
                                    dfUkupnoPrihodi.setVal(dfUkupnoPrihodi.getVal() + val);
                                    prodBezPdvSt = dfProdajaBezPdv.getVal();
                                } else {
                                    dfUkupnoPrihodi.setVal(dfUkupnoPrihodi.getVal() - prodBezPdvSt);
                                    prodBezPdvSt = 0;
                                }
                                return true;
                            }
                        });
                    }
                    {
                        lblUslugePdv = new JLabel();
                        pnlPrihodi.add(lblUslugePdv, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 0, 0), 0, 0));
                        lblUslugePdv.setName("lblUslugePdv");
                    }
                    {
                        dfUslugePdv = new PzDoubleField();
                        pnlPrihodi.add(dfUslugePdv, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 3, 0), 0, 0));
                        // Services with PDV feed the income total. onUpdate seeds uslugePdvSt from
                        // value4 for PRIHOD rows and from value3 for invoice and fiscal-report
                        // rows.
                        dfUslugePdv.setInputVerifier(new InputVerifier() {
                            @Override
                            public boolean verify(JComponent input) {
                                if (dfUslugePdv.getVal() != 0) {
                                    double val = dfUslugePdv.getVal() - uslugePdvSt;
                                    dfUkupnoPrihodi.setVal(dfUkupnoPrihodi.getVal() + val);
                                    uslugePdvSt = dfUslugePdv.getVal();
                                } else {
                                    dfUkupnoPrihodi.setVal(dfUkupnoPrihodi.getVal() - uslugePdvSt);
                                    uslugePdvSt = 0;
                                }
                                return true;
                            }
                        });
                    }
                    {
                        lblUslugeBezPdv = new JLabel();
                        pnlPrihodi.add(lblUslugeBezPdv, new GridBagConstraints(2, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 10, 0, 0), 0, 0));
                        lblUslugeBezPdv.setName("lblUslugeBezPdv");
                    }
                    {
                        dfUslugeBezPdv = new PzDoubleField();
                        pnlPrihodi.add(dfUslugeBezPdv, new GridBagConstraints(3, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                        // Services without PDV feed the income total by the same rule. Clearing
                        // the field subtracts exactly the last committed amount.
                        dfUslugeBezPdv.setInputVerifier(new InputVerifier() {
                            @Override
                            public boolean verify(JComponent input) {
                                if (dfUslugeBezPdv.getVal() != 0) {
                                    double val = dfUslugeBezPdv.getVal() - uslugeBezPdvSt;
                                    dfUkupnoPrihodi.setVal(dfUkupnoPrihodi.getVal() + val);
                                    uslugeBezPdvSt = dfUslugeBezPdv.getVal();
                                } else {
                                    dfUkupnoPrihodi.setVal(dfUkupnoPrihodi.getVal() - uslugeBezPdvSt);
                                    uslugeBezPdvSt = 0;
                                }
                                return true;
                            }
                        });
                    }
                    {
                        lblOstaliPrihodi = new JLabel();
                        pnlPrihodi.add(lblOstaliPrihodi, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 0, 0), 0, 0));
                        lblOstaliPrihodi.setName("lblOstaliPrihodi");
                    }
                    {
                        dfOstaliPrihodi = new PzDoubleField();
                        pnlPrihodi.add(dfOstaliPrihodi, new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 3, 0), 0, 0));
                        // Other income is the one income field only a manual PRIHOD row carries,
                        // stored in value6. Document-derived rows leave ostaliPrihodSt at its
                        // default.
                        dfOstaliPrihodi.setInputVerifier(new InputVerifier() {
                            @Override
                            public boolean verify(JComponent input) {
                                if (dfOstaliPrihodi.getVal() != 0) {
                                    double val = dfOstaliPrihodi.getVal() - ostaliPrihodSt;
                                    dfUkupnoPrihodi.setVal(dfUkupnoPrihodi.getVal() + val);
                                    ostaliPrihodSt = dfOstaliPrihodi.getVal();
                                } else {
                                    dfUkupnoPrihodi.setVal(dfUkupnoPrihodi.getVal() - ostaliPrihodSt);
                                    ostaliPrihodSt = 0;
                                }
                                return true;
                            }
                        });
                    }
                    {
                        lblUkupniPrihodi = new JLabel();
                        pnlPrihodi.add(lblUkupniPrihodi, new GridBagConstraints(4, 3, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 10, 0, 0), 0, 0));
                        lblUkupniPrihodi.setName("lblUkupniPrihodi");
                        lblUkupniPrihodi.setForeground(new Color(255, 0, 0));
                        lblUkupniPrihodi.setFont(new Font("Tahoma", Font.BOLD, 12));
                    }
                    {
                        dfUkupnoPrihodi = new PzDoubleField();
                        pnlPrihodi.add(dfUkupnoPrihodi, new GridBagConstraints(5, 3, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 3, 0), 0, 0));
                        dfUkupnoPrihodi.setForeground(new Color(255, 0, 0));
                        dfUkupnoPrihodi.setFont(new Font("Tahoma", Font.BOLD, 12));
                        // Locked so that the income total moves only by verifier deltas and by the
                        // values onUpdate loads.
                        dfUkupnoPrihodi.setFocusable(false);
                        dfUkupnoPrihodi.setEditable(false);
                    }
                }
                {
                    pnlPDV = new PzPanel();
                    GridBagLayout pnlPDVLayout = new GridBagLayout();
                    // The PDV fields have no verifiers, so editing them moves no total; their
                    // values are copied as entered when the dialog is saved.
                    mainPanel.add(pnlPDV, new GridBagConstraints(0, 2, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 10, 0, 0), 0, 0));
                    pnlPDV.setName("pnlPDV");
                    pnlPDV.setBorder(BorderFactory.createTitledBorder("PDV"));
                    pnlPDVLayout.rowWeights = new double[]{0.1, 0.0, 0.1};
                    pnlPDVLayout.rowHeights = new int[]{7, 7, 7};
                    pnlPDVLayout.columnWeights = new double[]{0.0, 0.0, 0.0, 0.0, 0.0, 0.1, 0.0};
                    pnlPDVLayout.columnWidths = new int[]{150, 130, 170, 130, 140, 20, 10};
                    pnlPDV.setLayout(pnlPDVLayout);
                    {
                        lblObracunat = new JLabel();
                        pnlPDV.add(lblObracunat, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 3, 0), 0, 0));
                        lblObracunat.setName("lblObracunat");
                    }
                    {
                        dfObracunat = new PzDoubleField();
                        pnlPDV.add(dfObracunat, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                    }
                    {
                        lblPrethodni = new JLabel();
                        pnlPDV.add(lblPrethodni, new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 10, 0, 0), 0, 0));
                        lblPrethodni.setName("lblPrethodni");
                    }
                    {
                        dfPrethodni = new PzDoubleField();
                        pnlPDV.add(dfPrethodni, new GridBagConstraints(3, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                    }
                    {
                        lblUplacen = new JLabel();
                        pnlPDV.add(lblUplacen, new GridBagConstraints(4, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 10, 0, 0), 0, 0));
                        lblUplacen.setName("lblUplacen");
                    }
                    {
                        dfUplacen = new PzDoubleField();
                        pnlPDV.add(dfUplacen, new GridBagConstraints(5, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                    }
                }
                {
                    pnlTekuci = new PzPanel();
                    GridBagLayout pnlTekuciLayout = new GridBagLayout();
                    // The current-account fields likewise have no verifiers and feed no total.
                    // They are read on save for tekuci and bank-statement rows.
                    mainPanel.add(pnlTekuci, new GridBagConstraints(0, 4, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 10, 0, 0), 0, 0));
                    pnlTekuci.setBorder(BorderFactory.createTitledBorder("Tekući račun"));
                    pnlTekuciLayout.rowWeights = new double[]{0.1, 0.0, 0.1};
                    pnlTekuciLayout.rowHeights = new int[]{7, 7, 7};
                    pnlTekuciLayout.columnWeights = new double[]{0.0, 0.0, 0.0, 0.0, 0.1};
                    pnlTekuciLayout.columnWidths = new int[]{151, 130, 170, 130, 7};
                    pnlTekuci.setLayout(pnlTekuciLayout);
                    {
                        lblUplaceno = new JLabel();
                        pnlTekuci.add(lblUplaceno, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 0, 0), 0, 0));
                        lblUplaceno.setName("lblUplaceno");
                    }
                    {
                        dfUplaceno = new PzDoubleField();
                        pnlTekuci.add(dfUplaceno, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 3, 0), 0, 0));
                    }
                    {
                        lblIsplaceno = new JLabel();
                        pnlTekuci.add(lblIsplaceno, new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 10, 0, 0), 0, 0));
                        lblIsplaceno.setName("lblIsplaceno");
                    }
                    {
                        dfIsplaceno = new PzDoubleField();
                        pnlTekuci.add(dfIsplaceno, new GridBagConstraints(3, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                    }
                }
            }
            // Fills the named labels' texts from this class's resource map. It runs last in the
            // try because injection can only reach components that already exist in the content
            // pane.
            Application
                    .getInstance()
                    .getContext()
                    .getResourceMap(getClass())
                    .injectComponents(
                    this.getContentPane());
        } catch (Exception e) {
            PzMysqlExceptionHandler.handle(this, e);
        }
    }

    protected void setHeaderOnUpdate() {
    }

    protected void setHeaderOnInsert() {
    }

    /**
     * Switches the whole expense section, totals included. onUpdate calls it with false when a
     * manual income, PDV or current-account row is loaded, so only that row's own section stays
     * editable.
     */
    private void enableRashodi(Boolean enabled) {
        dfNabavna.setEnabled(enabled);
        dfPDV.setEnabled(enabled);
        dfTroskovi.setEnabled(enabled);
        dfVredProizvoda.setEnabled(enabled);
        dfProdVrednost.setEnabled(enabled);
        dfTroskoviProUsluga.setEnabled(enabled);
        dfRuc.setEnabled(enabled);
        dfOstaliRashodi.setEnabled(enabled);
        dfUkupniRashodi.setEnabled(enabled);
    }

    /**
     * Switches all income fields and the income total; it is turned off for manual expense, PDV
     * and current-account rows.
     */
    private void enablePrihodi(Boolean enabled) {
        dfProdajaOpsta.setEnabled(enabled);
        dfProdjaPdvPosebna.setEnabled(enabled);
        dfProdajaBezPdv.setEnabled(enabled);
        dfUslugePdv.setEnabled(enabled);
        dfUslugeBezPdv.setEnabled(enabled);
        dfOstaliPrihodi.setEnabled(enabled);
        dfUkupnoPrihodi.setEnabled(enabled);
    }

    /**
     * Switches the three PDV inputs; disabled when a manual row of any other kind is loaded.
     */
    private void enablePdv(boolean enabled) {
        dfObracunat.setEnabled(enabled);
        dfPrethodni.setEnabled(enabled);
        dfUplacen.setEnabled(enabled);
    }

    /**
     * Switches both current-account inputs; disabled for manual expense, income and PDV rows.
     */
    private void enableTekuci(boolean enabled) {
        dfUplaceno.setEnabled(enabled);
        dfIsplaceno.setEnabled(enabled);
    }

    /**
     * Loads the row passed in the session as "prihodrashod" and dispatches on its subtype. Manual
     * kinds re-read the stored row by idDok and lock the other sections. Document-derived kinds
     * look up a stored row by idDok. If none exists, the session object itself becomes the entity
     * and the button switches to "insert", so actionPerformed saves it through the insert branch
     * keyed on tip. An unknown subtype matches no branch and leaves every slot null.
     */
    protected void onUpdate() {
        btnPotvrdi.setActionCommand("update");
        tip = getSession().getParameter("tip");
        Knjigaprihodarashoda d = (Knjigaprihodarashoda) getSession().getParameter("prihodrashod");
        // Set first for every subtype. Every document-derived branch then overwrites it with the
        // document's turnover date.
        dfDatum.setVal(d.getDatum());

        if (d.getPodTip().equals(TipDokumentConfig.get().PODTIP_RASHOD)) {
            // Reads the row through its own EntityManager and closes it, so rashod is detached
            // from then on. actionPerformed later brings it back with merge on a fresh manager.
            EntityManager emRashod = PzEntityManagerFactory.getInstance().createEm();
            rashod = emRashod.find(Knjigaprihodarashoda.class, d.getIdDok());
            emRashod.close();
            tfOpis.setVal(rashod.getOznDokumenta());
            dfNabavna.setVal(rashod.getValue1());
            nabSt = rashod.getValue1();
            dfPDV.setVal(rashod.getValue2());
            pdvSt = rashod.getValue2();
            dfVredProizvoda.setVal(rashod.getValue3());
            vredProizSt = rashod.getValue3();
            dfRuc.setVal(rashod.getValue4());
            rucSt = rashod.getValue4();
            // Both totals are recomputed from the loaded parts rather than read from the row,
            // using the same grouping the verifiers apply. Example: nabavna 100, PDV 20, own
            // products 0 and RUC 30 give a sale value of 150. Each matching shadow was set just
            // before, so later edits adjust from these figures.
            dfProdVrednost.setVal(dfNabavna.getVal() + dfPDV.getVal() + dfVredProizvoda.getVal() + dfRuc.getVal());
            prodVredSt = dfProdVrednost.getVal();
            dfTroskovi.setVal(rashod.getValue5());
            troskoviSt = rashod.getValue5();
            dfTroskoviProUsluga.setVal(rashod.getValue6());
            troUslugaSt = rashod.getValue6();
            dfOstaliRashodi.setVal(rashod.getValue7());
            ostaliRashodiSt = rashod.getValue7();
            // The expense total is nabavna plus the three cost fields, for example 100 + 10 + 5 +
            // 0 = 115, which is the sum the cost verifiers maintain.
            dfUkupniRashodi.setVal(dfNabavna.getVal() + dfTroskovi.getVal() + dfTroskoviProUsluga.getVal() + dfOstaliRashodi.getVal());
            ukupnoRashodiSt = dfUkupniRashodi.getVal();
            enablePrihodi(false);
            enablePdv(false);
            enableTekuci(false);
        } else if (d.getPodTip().equals(TipDokumentConfig.get().PODTIP_PRIHOD)) {
            // Loaded through PzEntityManager.find rather than a local manager. The total comes
            // from the stored iznos, which the save writes from dfUkupnoPrihodi, instead of being
            // summed again.
            prihod = PzEntityManager.find(Knjigaprihodarashoda.class, d.getIdDok());
            tfOpis.setVal(prihod.getOznDokumenta());
            dfProdajaOpsta.setVal(prihod.getValue1());
            prodOpstaSt = prihod.getValue1();
            dfProdjaPdvPosebna.setVal(prihod.getValue2());
            prodPosebnaSt = prihod.getValue2();
            dfProdajaBezPdv.setVal(prihod.getValue3());
            prodBezPdvSt = prihod.getValue3();
            dfUslugePdv.setVal(prihod.getValue4());
            uslugePdvSt = prihod.getValue4();
            dfUslugeBezPdv.setVal(prihod.getValue5());
            uslugeBezPdvSt = prihod.getValue5();
            dfOstaliPrihodi.setVal(prihod.getValue6());
            ostaliPrihodSt = prihod.getValue6();
            dfUkupnoPrihodi.setVal(prihod.getIznos());
            enablePdv(false);
            enableTekuci(false);
            enableRashodi(false);
        } else if (d.getPodTip().equals(TipDokumentConfig.get().PODTIP_PDV)) {
            // A PDV row carries only its three PDV amounts, and none of them has a shadow because
            // no verifier watches these fields.
            pdv = PzEntityManager.find(Knjigaprihodarashoda.class, d.getIdDok());
            tfOpis.setVal(pdv.getOznDokumenta());
            dfObracunat.setVal(pdv.getValue1());
            dfPrethodni.setVal(pdv.getValue2());
            dfUplacen.setVal(pdv.getValue3());
            enablePrihodi(false);
            enableTekuci(false);
            enableRashodi(false);
        } else if (d.getPodTip().equals(TipDokumentConfig.get().PODTIP_TEKUCI)) {
            // A current-account row carries only the paid-in and paid-out amounts, in value1 and
            // value2.
            tekuci = PzEntityManager.find(Knjigaprihodarashoda.class, d.getIdDok());
            tfOpis.setVal(tekuci.getOznDokumenta());
            dfUplaceno.setVal(tekuci.getValue1());
            dfIsplaceno.setVal(tekuci.getValue2());
            enablePrihodi(false);
            enablePdv(false);
            enableRashodi(false);
        } else if (d.getPodTip().equals(TipDokumentConfig.get().PODTIP_FAKTURA)) {
            // A null result means no booked row exists. The session object d then becomes the
            // entity to save and the command becomes "insert". In both cases the form is filled
            // from d, not from the looked-up row.
            faktura = PzEntityManager.find(Knjigaprihodarashoda.class, d.getIdDok());
            if (faktura == null) {
                btnPotvrdi.setActionCommand("insert");
                faktura = d;
            }
            // The description is locked for document-derived rows. Unlike the manual kinds, no
            // section is disabled here.
            tfOpis.setFocusable(false);
            tfOpis.setEditable(false);
            // The turnover date replaces the date set at the start of onUpdate; it is also what
            // the save writes to the Dokument row.
            dfDatum.setVal(d.getDatPrometa());
            dfProdajaOpsta.setVal(d.getValue1());
            prodOpstaSt = d.getValue1();
            dfProdjaPdvPosebna.setVal(d.getValue2());
            prodPosebnaSt = d.getValue2();
            dfUslugePdv.setVal(d.getValue3());
            uslugePdvSt = d.getValue3();
            dfUslugeBezPdv.setVal(d.getValue4());
            uslugeBezPdvSt = d.getValue4();
            dfObracunat.setVal(d.getValue5());
            dfProdajaBezPdv.setVal(d.getValue6());
            prodBezPdvSt = d.getValue6();
            // Total is the sum of the five loaded income fields. Example: 100 + 0 + 50 + 0 + 25
            // gives 175. value5 goes to the calculated PDV field and adds nothing to it.
            dfUkupnoPrihodi.setVal(dfProdajaOpsta.getVal() + dfProdjaPdvPosebna.getVal() + dfUslugePdv.getVal() + dfUslugeBezPdv.getVal() + dfProdajaBezPdv.getVal());
        } else if (d.getPodTip().equals(TipDokumentConfig.get().PODTIP_FAKTURA_INTERNI_RACUN)) {
            interniRacun = PzEntityManager.find(Knjigaprihodarashoda.class, d.getIdDok());
            if (interniRacun == null) {
                btnPotvrdi.setActionCommand("insert");
                interniRacun = d;
            }
            tfOpis.setFocusable(false);
            tfOpis.setEditable(false);
            dfDatum.setVal(d.getDatPrometa());
            dfProdajaOpsta.setVal(d.getValue1());
            prodOpstaSt = d.getValue1();
            dfProdjaPdvPosebna.setVal(d.getValue2());
            prodPosebnaSt = d.getValue2();
            dfUslugePdv.setVal(d.getValue3());
            uslugePdvSt = d.getValue3();
            dfUslugeBezPdv.setVal(d.getValue4());
            uslugeBezPdvSt = d.getValue4();
            dfObracunat.setVal(d.getValue5());
            dfProdajaBezPdv.setVal(d.getValue6());
            prodBezPdvSt = d.getValue6();
            // Unlike faktura, the total comes from stored value7, which is the income total the
            // insert and update branches write.
            dfUkupnoPrihodi.setVal(d.getValue7());
        } else if (d.getPodTip().equals(TipDokumentConfig.get().PODTIP_FAKTURA_USLUGA_PK1)) {
            // Same slot layout as the internal invoice: seven values, with value5 as the
            // calculated PDV and value7 as the stored total.
            usluge = PzEntityManager.find(Knjigaprihodarashoda.class, d.getIdDok());
            if (usluge == null) {
                btnPotvrdi.setActionCommand("insert");
                usluge = d;
            }
            tfOpis.setFocusable(false);
            tfOpis.setEditable(false);
            dfDatum.setVal(d.getDatPrometa());
            dfProdajaOpsta.setVal(d.getValue1());
            prodOpstaSt = d.getValue1();
            dfProdjaPdvPosebna.setVal(d.getValue2());
            prodPosebnaSt = d.getValue2();
            dfUslugePdv.setVal(d.getValue3());
            uslugePdvSt = d.getValue3();
            dfUslugeBezPdv.setVal(d.getValue4());
            uslugeBezPdvSt = d.getValue4();
            dfObracunat.setVal(d.getValue5());
            dfProdajaBezPdv.setVal(d.getValue6());
            prodBezPdvSt = d.getValue6();
            dfUkupnoPrihodi.setVal(d.getValue7());
        } else if (d.getPodTip().equals(TipDokumentConfig.get().PODTIP_FAKTURA_SERVISA_PK1)) {
            fservisa = PzEntityManager.find(Knjigaprihodarashoda.class, d.getIdDok());
            if (fservisa == null) {
                btnPotvrdi.setActionCommand("insert");
                fservisa = d;
            }
            tfOpis.setFocusable(false);
            tfOpis.setEditable(false);
            dfDatum.setVal(d.getDatPrometa());
            dfProdajaOpsta.setVal(d.getValue1());
            prodOpstaSt = d.getValue1();
            dfProdjaPdvPosebna.setVal(d.getValue2());
            prodPosebnaSt = d.getValue2();
            // Service invoices carry only three values. value3 here is the calculated PDV rather
            // than a service amount, and no total is set.
            dfObracunat.setVal(d.getValue3());
        } else if (d.getPodTip().equals(TipDokumentConfig.get().PODTIP_FISKALNI_IZVESTAJ_PK1)) {
            fizvestaj = PzEntityManager.find(Knjigaprihodarashoda.class, d.getIdDok());
            if (fizvestaj == null) {
                btnPotvrdi.setActionCommand("insert");
                fizvestaj = d;
            }
            tfOpis.setFocusable(false);
            tfOpis.setEditable(false);
            dfDatum.setVal(d.getDatPrometa());
            dfProdajaOpsta.setVal(d.getValue1());
            prodOpstaSt = d.getValue1();
            dfProdjaPdvPosebna.setVal(d.getValue2());
            prodPosebnaSt = d.getValue2();
            dfUslugePdv.setVal(d.getValue3());
            uslugePdvSt = d.getValue3();
            dfUslugeBezPdv.setVal(d.getValue4());
            uslugeBezPdvSt = d.getValue4();
            dfObracunat.setVal(d.getValue5());
            // Total is the sum of the four loaded income values; for example 60 + 40 + 0 + 0 gives
            // 100. value5 is shown as calculated PDV only.
            dfUkupnoPrihodi.setVal(d.getValue1() + d.getValue2() + d.getValue3() + d.getValue4());
        } else if (d.getPodTip().equals(TipDokumentConfig.get().PODTIP_KALKULACIJA_PK1)) {
            kalkulacija = PzEntityManager.find(Knjigaprihodarashoda.class, d.getIdDok());
            if (kalkulacija == null) {
                btnPotvrdi.setActionCommand("insert");
                kalkulacija = d;
            }
            tfOpis.setFocusable(false);
            tfOpis.setEditable(false);
            dfDatum.setVal(d.getDatPrometa());
            dfNabavna.setVal(d.getValue1());
            nabSt = d.getValue1();
            // The sale value is taken as stored, not recomputed from nabavna, PDV and RUC, so
            // later verifier deltas adjust this stored figure.
            dfProdVrednost.setVal(d.getValue2());
            prodVredSt = d.getValue2();
            dfRuc.setVal(d.getValue3());
            rucSt = d.getValue3();
            // value4 goes to dfPrethodni in the PDV section, which has no shadow; value5 goes to
            // dfPDV in the expense section.
            dfPrethodni.setVal(d.getValue4());
            dfPDV.setVal(d.getValue5());
            pdvSt = d.getValue5();
            dfTroskovi.setVal(d.getValue6());
            troskoviSt = d.getValue6();
            dfTroskoviProUsluga.setVal(d.getValue7());
            troUslugaSt = d.getValue7();
            dfOstaliRashodi.setVal(d.getValue8());
            ostaliRashodiSt = d.getValue8();
            // The expense total uses the verifier grouping: nabavna plus the three cost values.
            // For example 500 + 20 + 10 + 0 = 530.
            dfUkupniRashodi.setVal(d.getValue1() + d.getValue6() + d.getValue7() + d.getValue8());
        } else if (d.getPodTip().equals(TipDokumentConfig.get().PODTIP_RACUN_DOBAVLJACA_PK1)) {
            racunDob = PzEntityManager.find(Knjigaprihodarashoda.class, d.getIdDok());
            if (racunDob == null) {
                btnPotvrdi.setActionCommand("insert");
                racunDob = d;
            }
            tfOpis.setFocusable(false);
            tfOpis.setEditable(false);
            dfDatum.setVal(d.getDatPrometa());
            dfPrethodni.setVal(d.getValue1());
            // For a supplier invoice, strVal1 names the single cost field that value2 belongs to.
            // For any other tip, the three costs come from value2 to value4. An strVal1 matching
            // none of the three subtypes sets no cost field.
            if (tip.equals(TipDokumentConfig.get().RACUN_DOBAVLJACA)) {
                if (d.getStrVal1().equals(TipDokumentConfig.get().PODTIP_TROSKOVI_ZARADE)) {
                    dfTroskovi.setVal(d.getValue2());
                    troskoviSt = d.getValue2();
                } else if (d.getStrVal1().equals(TipDokumentConfig.get().PODTIP_TROSKOVI_USLUGA)) {
                    dfTroskoviProUsluga.setVal(d.getValue2());
                    troUslugaSt = d.getValue2();
                } else if (d.getStrVal1().equals(TipDokumentConfig.get().PODTIP_FINANSIJKSI_RASHODI)) {
                    dfOstaliRashodi.setVal(d.getValue2());
                    ostaliRashodiSt = d.getValue2();
                }
            } else {
                dfTroskovi.setVal(d.getValue2());
                troskoviSt = d.getValue2();
                dfTroskoviProUsluga.setVal(d.getValue3());
                troUslugaSt = d.getValue3();
                dfOstaliRashodi.setVal(d.getValue4());
                ostaliRashodiSt = d.getValue4();
            }
            dfNabavna.setVal(d.getValue5());
            nabSt = d.getValue5();
            dfVredProizvoda.setVal(d.getValue6());
            vredProizSt = d.getValue6();
            dfRuc.setVal(d.getValue7());
            rucSt = d.getValue7();
            dfPDV.setVal(d.getValue8());
            pdvSt = d.getValue8();
            // The stored iznos includes dfPrethodni, so value1 is subtracted to leave the expense
            // total. Example: prethodni 20, nabavna 100 and costs 30 give an iznos of 150 and a
            // total of 130.
            dfUkupniRashodi.setVal(d.getIznos().doubleValue() - d.getValue1());
        } else if (d.getPodTip().equals(TipDokumentConfig.get().PODTIP_VAN_ANALITIKE_PK1)) {
            vanAnalitike = PzEntityManager.find(Knjigaprihodarashoda.class, d.getIdDok());
            if (vanAnalitike == null) {
                btnPotvrdi.setActionCommand("insert");
                vanAnalitike = d;
            }
            tfOpis.setFocusable(false);
            tfOpis.setEditable(false);
            dfDatum.setVal(d.getDatPrometa());
            dfPrethodni.setVal(d.getValue1());
            // Same cost placement as the supplier invoice, keyed on VAN_ANALITIKE instead; only
            // prethodni and the three cost fields are loaded.
            if (tip.equals(TipDokumentConfig.get().VAN_ANALITIKE)) {
                if (d.getStrVal1().equals(TipDokumentConfig.get().PODTIP_TROSKOVI_ZARADE)) {
                    dfTroskovi.setVal(d.getValue2());
                    troskoviSt = d.getValue2();
                } else if (d.getStrVal1().equals(TipDokumentConfig.get().PODTIP_TROSKOVI_USLUGA)) {
                    dfTroskoviProUsluga.setVal(d.getValue2());
                    troUslugaSt = d.getValue2();
                } else if (d.getStrVal1().equals(TipDokumentConfig.get().PODTIP_FINANSIJKSI_RASHODI)) {
                    dfOstaliRashodi.setVal(d.getValue2());
                    ostaliRashodiSt = d.getValue2();
                }
            } else {
                dfTroskovi.setVal(d.getValue2());
                troskoviSt = d.getValue2();
                dfTroskoviProUsluga.setVal(d.getValue3());
                troUslugaSt = d.getValue3();
                dfOstaliRashodi.setVal(d.getValue4());
                ostaliRashodiSt = d.getValue4();
            }
            // The stored iznos is already the sum of the three cost fields, as the save computes
            // it, so it is shown without adjustment.
            dfUkupniRashodi.setVal(d.getIznos().doubleValue());
        } else if (d.getPodTip().equals(TipDokumentConfig.get().PODTIP_NIVELACIJA_PK1)) {
            nivelacija = PzEntityManager.find(Knjigaprihodarashoda.class, d.getIdDok());
            if (nivelacija == null) {
                btnPotvrdi.setActionCommand("insert");
                nivelacija = d;
            }
            tfOpis.setFocusable(false);
            tfOpis.setEditable(false);
            dfDatum.setVal(d.getDatPrometa());
            // value1 is RUC, value2 the sale value and value3 PDV. Their shadows are set so that
            // later edits move dfProdVrednost from the stored figure.
            dfRuc.setVal(d.getValue1());
            dfPDV.setVal(d.getValue3());
            pdvSt = d.getValue3();
            rucSt = d.getValue1();
            dfProdVrednost.setVal(d.getValue2());
            prodVredSt = d.getValue2();
        } else if (d.getPodTip().equals(TipDokumentConfig.get().PODTIP_ZAPISNIK_OTPREMNICE_PK1)) {
            zapisnik = PzEntityManager.find(Knjigaprihodarashoda.class, d.getIdDok());
            if (zapisnik == null) {
                btnPotvrdi.setActionCommand("insert");
                zapisnik = d;
            }
            tfOpis.setFocusable(false);
            tfOpis.setEditable(false);
            dfDatum.setVal(d.getDatPrometa());
            dfNabavna.setVal(d.getValue1());
            nabSt = d.getValue1();
            dfProdVrednost.setVal(d.getValue2());
            prodVredSt = d.getValue2();
            dfRuc.setVal(d.getValue3());
            rucSt = d.getValue3();
            // Here the expense total equals the purchase value alone. value4 and value5 fill the
            // previous and calculated PDV fields, which carry no shadows.
            dfUkupniRashodi.setVal(d.getValue1());
            dfPrethodni.setVal(d.getValue4());
            dfObracunat.setVal(d.getValue5());
        } else if (d.getPodTip().equals(TipDokumentConfig.get().PODTIP_POPIS_PK1)) {
            popis = PzEntityManager.find(Knjigaprihodarashoda.class, d.getIdDok());
            if (popis == null) {
                btnPotvrdi.setActionCommand("insert");
                popis = d;
            }
            tfOpis.setFocusable(false);
            tfOpis.setEditable(false);
            dfDatum.setVal(d.getDatPrometa());
            dfNabavna.setVal(d.getValue1());
            nabSt = d.getValue1();
            dfProdVrednost.setVal(d.getValue2());
            prodVredSt = d.getValue2();
            // The total is shown as stored in value3, which the save writes back from this same
            // field.
            dfUkupniRashodi.setVal(d.getValue3());
        } else if (d.getPodTip().equals(TipDokumentConfig.get().PODTIP_IZVOD_BANKE_PK1)) {
            izvod = PzEntityManager.find(Knjigaprihodarashoda.class, d.getIdDok());
            if (izvod == null) {
                btnPotvrdi.setActionCommand("insert");
                izvod = d;
            }
            tfOpis.setFocusable(false);
            tfOpis.setEditable(false);
            dfDatum.setVal(d.getDatPrometa());
            // A bank statement carries only the two current-account amounts.
            dfUplaceno.setVal(d.getValue1());
            dfIsplaceno.setVal(d.getValue2());
        }
    }

    /**
     * Fresh entry: every shadow is zeroed, so the first verifier run on each field adds the full
     * typed amount. If tip matches none of the document types, actionPerformed falls through to
     * the manual kinds, chosen by which fields are non-zero.
     */
    protected void onInsert() {
        btnPotvrdi.setActionCommand("insert");
        tip = getSession().getParameter("tip");
        initSt();
    }

    public void setEntity(PzEntity entity, Component component) {
    }

    /**
     * Runs the whole save in one transaction on a fresh EntityManager. On success it flags
     * "tableUpdate" in the session and disposes the dialog. On any exception it rolls back an
     * active transaction, reports through PzMysqlExceptionHandler and leaves the dialog open for
     * another try. The manager is closed in every case.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        // The cast holds because btnPotvrdi is the only component this dialog registers itself on
        // as listener.
        PzButton button = (PzButton) e.getSource();
        String actionCommand = button.getActionCommand();
        // Created for each click rather than kept from onUpdate, so entities loaded earlier are
        // detached and reach this manager only through merge.
        EntityManager em = PzEntityManagerFactory.getInstance().createEm();
        try {
            // Insert tests the document tips first and saves the entity onUpdate prepared. Only
            // when tip matches none of them is a manual row built from the fields.
            if (actionCommand.equals("insert")) {
                em.getTransaction().begin();
                // Needs the faktura slot filled by onUpdate; that happens when no booked row was
                // found and the command switched to insert. A null slot throws here and the catch
                // below reports it.
                if (tip.equals(TipDokumentConfig.get().FAKTURA)) {
                    faktura.setDatum(dfDatum.getVal());
                    faktura.setValue1(dfProdajaOpsta.getVal());
                    faktura.setValue2(dfProdjaPdvPosebna.getVal());
                    faktura.setValue3(dfUslugePdv.getVal());
                    faktura.setValue4(dfUslugeBezPdv.getVal());
                    faktura.setValue5(dfObracunat.getVal());
                    faktura.setValue6(dfProdajaBezPdv.getVal());
                    faktura.setValue7(dfUkupnoPrihodi.getVal());
                    // Saves the entry through PzDokumentManager inside this transaction. The next
                    // lines edit two Dokument rows, the new entry's and the one it was derived
                    // from: the new row is archived and dated, and the original gets rbrDok -1.
                    // The same sequence repeats for every document tip below.
                    PzDokumentManager.getInstance().snimiDokument(faktura, false, null, em);
                    // Both rows are re-read through em after the save, so the edits that follow
                    // are made on managed instances. getIdDok must already hold an id assigned by
                    // snimiDokument for find to work.
                    Dokument d = em.find(Dokument.class, faktura.getIdDok());
                    Dokument original = em.find(Dokument.class, faktura.getOriginalDok());
                    original.setRbrDok(-1);
                    d.setArhiviran((short) 1);
                    d.setDatPrometa(dfDatum.getVal());
                    em.merge(d);
                    em.merge(original);
                } else if (tip.equals(TipDokumentConfig.get().FAKTURA_INTERNI_RACUN)) {
                    interniRacun.setDatum(dfDatum.getVal());
                    interniRacun.setValue1(dfProdajaOpsta.getVal());
                    interniRacun.setValue2(dfProdjaPdvPosebna.getVal());
                    interniRacun.setValue3(dfUslugePdv.getVal());
                    interniRacun.setValue4(dfUslugeBezPdv.getVal());
                    interniRacun.setValue5(dfObracunat.getVal());
                    interniRacun.setValue6(dfProdajaBezPdv.getVal());
                    interniRacun.setValue7(dfUkupnoPrihodi.getVal());
                    PzDokumentManager.getInstance().snimiDokument(interniRacun, false, null, em);
                    Dokument d = em.find(Dokument.class, interniRacun.getIdDok());
                    Dokument original = em.find(Dokument.class, interniRacun.getOriginalDok());
                    original.setRbrDok(-1);
                    d.setArhiviran((short) 1);
                    d.setDatPrometa(dfDatum.getVal());
                    em.merge(d);
                    em.merge(original);
                } else if (tip.equals(TipDokumentConfig.get().FAKTURA_USLUGA)) {
                    usluge.setDatum(dfDatum.getVal());
                    usluge.setValue1(dfProdajaOpsta.getVal());
                    usluge.setValue2(dfProdjaPdvPosebna.getVal());
                    usluge.setValue3(dfUslugePdv.getVal());
                    usluge.setValue4(dfUslugeBezPdv.getVal());
                    usluge.setValue5(dfObracunat.getVal());
                    usluge.setValue6(dfProdajaBezPdv.getVal());
                    usluge.setValue7(dfUkupnoPrihodi.getVal());
                    PzDokumentManager.getInstance().snimiDokument(usluge, false, null, em);
                    Dokument d = em.find(Dokument.class, usluge.getIdDok());
                    Dokument original = em.find(Dokument.class, usluge.getOriginalDok());
                    original.setRbrDok(-1);
                    d.setArhiviran((short) 1);
                    d.setDatPrometa(dfDatum.getVal());
                    em.merge(d);
                    em.merge(original);
                } else if (tip.equals(TipDokumentConfig.get().FAKTURA_SERVISA)) {
                    // Service invoices write only three values, into the same slots onUpdate reads
                    // them from.
                    fservisa.setDatum(dfDatum.getVal());
                    fservisa.setValue1(dfProdajaOpsta.getVal());
                    fservisa.setValue2(dfProdjaPdvPosebna.getVal());
                    fservisa.setValue3(dfObracunat.getVal());
                    PzDokumentManager.getInstance().snimiDokument(fservisa, false, null, em);
                    Dokument d = em.find(Dokument.class, fservisa.getIdDok());
                    Dokument original = em.find(Dokument.class, fservisa.getOriginalDok());
                    original.setRbrDok(-1);
                    d.setArhiviran((short) 1);
                    d.setDatPrometa(dfDatum.getVal());
                    em.merge(d);
                    em.merge(original);
                } else if (tip.equals(TipDokumentConfig.get().FISKALNI_IZVESTAJ)) {
                    fizvestaj.setDatum(dfDatum.getVal());
                    fizvestaj.setValue1(dfProdajaOpsta.getVal());
                    fizvestaj.setValue2(dfProdjaPdvPosebna.getVal());
                    fizvestaj.setValue3(dfUslugePdv.getVal());
                    fizvestaj.setValue4(dfUslugeBezPdv.getVal());
                    fizvestaj.setValue5(dfObracunat.getVal());
                    PzDokumentManager.getInstance().snimiDokument(fizvestaj, false, null, em);
                    Dokument d = em.find(Dokument.class, fizvestaj.getIdDok());
                    Dokument original = em.find(Dokument.class, fizvestaj.getOriginalDok());
                    original.setRbrDok(-1);
                    d.setArhiviran((short) 1);
                    d.setDatPrometa(dfDatum.getVal());
                    em.merge(d);
                    em.merge(original);
                } else if (tip.equals(TipDokumentConfig.get().KALKULACIJA)) {
                    kalkulacija.setDatum(dfDatum.getVal());
                    kalkulacija.setValue1(dfNabavna.getVal());
                    // The slot mapping mirrors onUpdate's kalkulacija branch: value4 from the PDV
                    // section, value5 from the expense PDV field, value6 to value8 from the costs.
                    kalkulacija.setValue2(dfProdVrednost.getVal());
                    kalkulacija.setValue3(dfRuc.getVal());
                    kalkulacija.setValue4(dfPrethodni.getVal());
                    kalkulacija.setValue5(dfPDV.getVal());
                    kalkulacija.setValue6(dfTroskovi.getVal());
                    kalkulacija.setValue7(dfTroskoviProUsluga.getVal());
                    kalkulacija.setValue8(dfOstaliRashodi.getVal());
                    PzDokumentManager.getInstance().snimiDokument(kalkulacija, false, null, em);
                    Dokument d = em.find(Dokument.class, kalkulacija.getIdDok());
                    Dokument original = em.find(Dokument.class, kalkulacija.getOriginalDok());
                    original.setRbrDok(-1);
                    d.setArhiviran((short) 1);
                    d.setDatPrometa(dfDatum.getVal());
                    em.merge(d);
                    em.merge(original);
                } else if (tip.equals(TipDokumentConfig.get().RACUN_DOBAVLJACA)) {
                    racunDob.setDatum(dfDatum.getVal());
                    racunDob.setValue1(dfPrethodni.getVal());
                    racunDob.setValue2(dfTroskovi.getVal());
                    racunDob.setValue3(dfTroskoviProUsluga.getVal());
                    racunDob.setValue4(dfOstaliRashodi.getVal());
                    racunDob.setValue5(dfNabavna.getVal());
                    racunDob.setValue6(dfVredProizvoda.getVal());
                    racunDob.setValue7(dfRuc.getVal());
                    racunDob.setValue8(dfPDV.getVal());
                    // iznos is a BigDecimal sum that includes dfPrethodni, which is why onUpdate
                    // subtracts value1 to show the expense total. Example: 20 + 100 + 30 + 0 + 0 =
                    // 150.
                    racunDob.setIznos(dfPrethodni.getBigDecimal().add(dfNabavna.getBigDecimal()).add(dfTroskovi.getBigDecimal()).add(dfTroskoviProUsluga.getBigDecimal()).add(dfOstaliRashodi.getBigDecimal()));
                    PzDokumentManager.getInstance().snimiDokument(racunDob, false, null, em);
                    Dokument d = em.find(Dokument.class, racunDob.getIdDok());
                    Dokument original = em.find(Dokument.class, racunDob.getOriginalDok());
                    original.setRbrDok(-1);
                    d.setArhiviran((short) 1);
                    d.setDatPrometa(dfDatum.getVal());
                    em.merge(d);
                    em.merge(original);
                } else if (tip.equals(TipDokumentConfig.get().VAN_ANALITIKE)) {
                    vanAnalitike.setDatum(dfDatum.getVal());
                    vanAnalitike.setValue1(dfPrethodni.getVal());
                    vanAnalitike.setValue2(dfTroskovi.getVal());
                    vanAnalitike.setValue3(dfTroskoviProUsluga.getVal());
                    vanAnalitike.setValue4(dfOstaliRashodi.getVal());
                    // iznos holds only the three cost fields, matching how onUpdate shows it
                    // directly as the expense total.
                    vanAnalitike.setIznos(dfTroskovi.getBigDecimal().add(dfOstaliRashodi.getBigDecimal()).add(dfTroskoviProUsluga.getBigDecimal()));
                    PzDokumentManager.getInstance().snimiDokument(vanAnalitike, false, null, em);
                    Dokument d = em.find(Dokument.class, vanAnalitike.getIdDok());
                    Dokument original = em.find(Dokument.class, vanAnalitike.getOriginalDok());
                    original.setRbrDok(-1);
                    d.setArhiviran((short) 1);
                    d.setDatPrometa(dfDatum.getVal());
                    em.merge(d);
                    em.merge(original);
                } else if (tip.equals(TipDokumentConfig.get().NIVELACIJA)) {
                    nivelacija.setDatum(dfDatum.getVal());
                    nivelacija.setValue1(dfRuc.getVal());
                    nivelacija.setValue2(dfRuc.getVal());
                    nivelacija.setValue3(dfPDV.getVal());
                    PzDokumentManager.getInstance().snimiDokument(nivelacija, false, null, em);
                    Dokument d = em.find(Dokument.class, nivelacija.getIdDok());
                    Dokument original = em.find(Dokument.class, nivelacija.getOriginalDok());
                    original.setRbrDok(-1);
                    d.setArhiviran((short) 1);
                    d.setDatPrometa(dfDatum.getVal());
                    em.merge(d);
                    em.merge(original);
                } else if (tip.equals(TipDokumentConfig.get().ZAPISNIK_OTPREMNICE)) {
                    zapisnik.setDatum(dfDatum.getVal());
                    zapisnik.setValue1(dfNabavna.getVal());
                    zapisnik.setValue2(dfProdVrednost.getVal());
                    zapisnik.setValue3(dfRuc.getVal());
                    zapisnik.setValue4(dfPrethodni.getVal());
                    zapisnik.setValue5(dfObracunat.getVal());
                    PzDokumentManager.getInstance().snimiDokument(zapisnik, false, null, em);
                    Dokument d = em.find(Dokument.class, zapisnik.getIdDok());
                    Dokument original = em.find(Dokument.class, zapisnik.getOriginalDok());
                    original.setRbrDok(-1);
                    d.setArhiviran((short) 1);
                    d.setDatPrometa(dfDatum.getVal());
                    em.merge(d);
                    em.merge(original);
                } else if (tip.equals(TipDokumentConfig.get().POPIS)) {
                    popis.setDatum(dfDatum.getVal());
                    popis.setValue1(dfNabavna.getVal());
                    popis.setValue2(dfProdVrednost.getVal());
                    popis.setValue3(dfUkupniRashodi.getVal());
                    PzDokumentManager.getInstance().snimiDokument(popis, false, null, em);
                    Dokument d = em.find(Dokument.class, popis.getIdDok());
                    Dokument original = em.find(Dokument.class, popis.getOriginalDok());
                    original.setRbrDok(-1);
                    d.setArhiviran((short) 1);
                    d.setDatPrometa(dfDatum.getVal());
                    em.merge(d);
                    em.merge(original);
                } else if (tip.equals(TipDokumentConfig.get().IZVOD_BANKE)) {
                    izvod.setDatum(dfDatum.getVal());
                    izvod.setValue1(dfUplaceno.getVal());
                    izvod.setValue2(dfIsplaceno.getVal());
                    PzDokumentManager.getInstance().snimiDokument(izvod, false, null, em);
                    Dokument d = em.find(Dokument.class, izvod.getIdDok());
                    Dokument original = em.find(Dokument.class, izvod.getOriginalDok());
                    original.setRbrDok(-1);
                    d.setArhiviran((short) 1);
                    d.setDatPrometa(dfDatum.getVal());
                    em.merge(d);
                    em.merge(original);
                } else if (rashodi()) {
                    rashod = new Knjigaprihodarashoda();
                    // A manual row is created archived, not reversed, typed PK1_DOKUMENT and given
                    // its subtype. These are the values onUpdate's subtype dispatch matches when
                    // the row is opened again.
                    rashod.setArhiviran((short) 1);
                    rashod.setTip(TipDokumentConfig.get().PK1_DOKUMENT);
                    rashod.setPodTip(TipDokumentConfig.get().PODTIP_RASHOD);
                    rashod.setStorno(0);
                    rashod.setOznDokumenta(tfOpis.getVal());
                    rashod.setDatum(dfDatum.getVal());
                    rashod.setValue1(dfNabavna.getVal());
                    rashod.setValue2(dfPDV.getVal());
                    rashod.setValue3(dfVredProizvoda.getVal());
                    rashod.setValue4(dfRuc.getVal());
                    rashod.setValue5(dfTroskovi.getVal());
                    rashod.setValue6(dfTroskoviProUsluga.getVal());
                    rashod.setValue7(dfOstaliRashodi.getVal());
                    // Manual rows have no original document, so only the new Dokument is re-read
                    // and marked archived.
                    PzDokumentManager.getInstance().snimiDokument(rashod, false, null, em);
                    Dokument d = em.find(Dokument.class, rashod.getIdDok());
                    d.setArhiviran((short) 1);
                    em.merge(d);
                } else if (dfUkupnoPrihodi.getVal() != 0) {
                    prihod = new Knjigaprihodarashoda();
                    prihod.setArhiviran((short) 1);
                    prihod.setTip(TipDokumentConfig.get().PK1_DOKUMENT);
                    prihod.setPodTip(TipDokumentConfig.get().PODTIP_PRIHOD);
                    prihod.setStorno(0);
                    prihod.setOznDokumenta(tfOpis.getVal());
                    prihod.setDatum(dfDatum.getVal());
                    prihod.setValue1(dfProdajaOpsta.getVal());
                    prihod.setValue2(dfProdjaPdvPosebna.getVal());
                    prihod.setValue3(dfProdajaBezPdv.getVal());
                    prihod.setValue4(dfUslugePdv.getVal());
                    prihod.setValue5(dfUslugeBezPdv.getVal());
                    prihod.setValue6(dfOstaliPrihodi.getVal());
                    // The total is stored as iznos, which onUpdate shows directly for a PRIHOD
                    // row.
                    prihod.setIznos(dfUkupnoPrihodi.getBigDecimal());
                    PzDokumentManager.getInstance().snimiDokument(prihod, false, null, em);
                    Dokument d = em.find(Dokument.class, prihod.getIdDok());
                    d.setArhiviran((short) 1);
                    em.merge(d);
                } else if (dfObracunat.getVal() != 0 || dfPrethodni.getVal() != 0 || dfUplacen.getVal() != 0) {
                    pdv = new Knjigaprihodarashoda();
                    pdv.setArhiviran((short) 1);
                    pdv.setTip(TipDokumentConfig.get().PK1_DOKUMENT);
                    pdv.setPodTip(TipDokumentConfig.get().PODTIP_PDV);
                    pdv.setStorno(0);
                    pdv.setOznDokumenta(tfOpis.getVal());
                    pdv.setDatum(dfDatum.getVal());
                    pdv.setValue1(dfObracunat.getVal());
                    pdv.setValue2(dfPrethodni.getVal());
                    pdv.setValue3(dfUplacen.getVal());
                    PzDokumentManager.getInstance().snimiDokument(pdv, false, null, em);
                    Dokument d = em.find(Dokument.class, pdv.getIdDok());
                    d.setArhiviran((short) 1);
                    em.merge(d);
                } else if (dfUplaceno.getVal() != 0 || dfIsplaceno.getVal() != 0) {
                    tekuci = new Knjigaprihodarashoda();
                    tekuci.setArhiviran((short) 1);
                    tekuci.setTip(TipDokumentConfig.get().PK1_DOKUMENT);
                    tekuci.setPodTip(TipDokumentConfig.get().PODTIP_TEKUCI);
                    tekuci.setStorno(0);
                    tekuci.setOznDokumenta(tfOpis.getVal());
                    tekuci.setDatum(dfDatum.getVal());
                    tekuci.setValue1(dfUplaceno.getVal());
                    tekuci.setValue2(dfIsplaceno.getVal());
                    PzDokumentManager.getInstance().snimiDokument(tekuci, false, null, em);
                    Dokument d = em.find(Dokument.class, tekuci.getIdDok());
                    d.setArhiviran((short) 1);
                    em.merge(d);
                }


                // When every field is zero, no branch runs and an empty transaction is committed;
                // the dialog still closes with tableUpdate set.
                if (em.getTransaction().isActive()) {
                    em.getTransaction().commit();
                }
            } else {
                // Update saves the first non-null slot in this order. onUpdate fills at most one
                // slot, so with an intact slot state exactly the loaded row is rewritten.
                em.getTransaction().begin();
                if (rashod != null) {
                    // Manual rows keep their description in oznDokumenta, the field onUpdate loads
                    // tfOpis from.
                    rashod.setOznDokumenta(tfOpis.getVal());
                    rashod.setDatum(dfDatum.getVal());
                    rashod.setValue1(dfNabavna.getVal());
                    rashod.setValue2(dfPDV.getVal());
                    rashod.setValue3(dfVredProizvoda.getVal());
                    rashod.setValue4(dfRuc.getVal());
                    rashod.setValue5(dfTroskovi.getVal());
                    rashod.setValue6(dfTroskoviProUsluga.getVal());
                    rashod.setValue7(dfOstaliRashodi.getVal());
                    // The Dokument row keeps its own designation and turnover date. Both are
                    // rewritten here so the list stays in step with the edited entry, on the
                    // entry's own row, which merging the entry copies over the stored one.
                    Dokument d = rashod.getDokument();
                    d.setOznDokumenta(tfOpis.getVal());
                    d.setDatPrometa(dfDatum.getVal());
                    em.merge(d);
                    em.merge(rashod);
                } else if (prihod != null) {
                    // Same pattern as the expense branch. The income total goes to iznos, and the
                    // Dokument row gets the same designation and turnover date.
                    prihod.setOznDokumenta(tfOpis.getVal());
                    prihod.setDatum(dfDatum.getVal());
                    prihod.setValue1(dfProdajaOpsta.getVal());
                    prihod.setValue2(dfProdjaPdvPosebna.getVal());
                    prihod.setValue3(dfProdajaBezPdv.getVal());
                    prihod.setValue4(dfUslugePdv.getVal());
                    prihod.setValue5(dfUslugeBezPdv.getVal());
                    prihod.setValue6(dfOstaliPrihodi.getVal());
                    prihod.setIznos(dfUkupnoPrihodi.getBigDecimal());
                    Dokument d = prihod.getDokument();
                    d.setOznDokumenta(tfOpis.getVal());
                    d.setDatPrometa(dfDatum.getVal());
                    em.merge(d);
                    em.merge(prihod);
                } else if (pdv != null) {
                    // PDV rows rewrite their three amounts plus the designation and date on both
                    // rows.
                    pdv.setOznDokumenta(tfOpis.getVal());
                    pdv.setDatum(dfDatum.getVal());
                    pdv.setValue1(dfObracunat.getVal());
                    pdv.setValue2(dfPrethodni.getVal());
                    pdv.setValue3(dfUplacen.getVal());
                    Dokument d = pdv.getDokument();
                    d.setOznDokumenta(tfOpis.getVal());
                    d.setDatPrometa(dfDatum.getVal());
                    em.merge(d);
                    em.merge(pdv);
                } else if (tekuci != null) {
                    // Current-account rows rewrite the two amounts plus the designation and date
                    // on both rows.
                    tekuci.setOznDokumenta(tfOpis.getVal());
                    tekuci.setDatum(dfDatum.getVal());
                    tekuci.setValue1(dfUplaceno.getVal());
                    tekuci.setValue2(dfIsplaceno.getVal());
                    Dokument d = tekuci.getDokument();
                    d.setOznDokumenta(tfOpis.getVal());
                    d.setDatPrometa(dfDatum.getVal());
                    em.merge(d);
                    em.merge(tekuci);
                } else if (faktura != null) {
                    // Document-derived rows store the description in opis rather than
                    // oznDokumenta, and only the turnover date is copied to the Dokument.
                    faktura.setOpis(tfOpis.getVal());
                    faktura.setDatum(dfDatum.getVal());
                    faktura.setValue1(dfProdajaOpsta.getVal());
                    faktura.setValue2(dfProdjaPdvPosebna.getVal());
                    faktura.setValue3(dfUslugePdv.getVal());
                    faktura.setValue4(dfUslugeBezPdv.getVal());
                    faktura.setValue5(dfObracunat.getVal());
                    faktura.setValue6(dfProdajaBezPdv.getVal());
                    faktura.setValue7(dfUkupnoPrihodi.getVal());
                    Dokument d = faktura.getDokument();
                    d.setDatPrometa(dfDatum.getVal());
                    em.merge(d);
                    em.merge(faktura);
                } else if (interniRacun != null) {
                    // Same seven slots as faktura, written from the same fields.
                    interniRacun.setOpis(tfOpis.getVal());
                    interniRacun.setDatum(dfDatum.getVal());
                    interniRacun.setValue1(dfProdajaOpsta.getVal());
                    interniRacun.setValue2(dfProdjaPdvPosebna.getVal());
                    interniRacun.setValue3(dfUslugePdv.getVal());
                    interniRacun.setValue4(dfUslugeBezPdv.getVal());
                    interniRacun.setValue5(dfObracunat.getVal());
                    interniRacun.setValue6(dfProdajaBezPdv.getVal());
                    interniRacun.setValue7(dfUkupnoPrihodi.getVal());
                    Dokument d = interniRacun.getDokument();
                    d.setDatPrometa(dfDatum.getVal());
                    em.merge(d);
                    em.merge(interniRacun);
                } else if (usluge != null) {
                    usluge.setOpis(tfOpis.getVal());
                    usluge.setDatum(dfDatum.getVal());
                    usluge.setValue1(dfProdajaOpsta.getVal());
                    usluge.setValue2(dfProdjaPdvPosebna.getVal());
                    usluge.setValue3(dfUslugePdv.getVal());
                    usluge.setValue4(dfUslugeBezPdv.getVal());
                    usluge.setValue5(dfObracunat.getVal());
                    usluge.setValue6(dfProdajaBezPdv.getVal());
                    usluge.setValue7(dfUkupnoPrihodi.getVal());
                    Dokument d = usluge.getDokument();
                    d.setDatPrometa(dfDatum.getVal());
                    em.merge(d);
                    em.merge(usluge);
                } else if (fservisa != null) {
                    // Only the three values loaded for a service invoice are written back.
                    fservisa.setOpis(tfOpis.getVal());
                    fservisa.setDatum(dfDatum.getVal());
                    fservisa.setValue1(dfProdajaOpsta.getVal());
                    fservisa.setValue2(dfProdjaPdvPosebna.getVal());
                    fservisa.setValue3(dfObracunat.getVal());
                    Dokument d = fservisa.getDokument();
                    d.setDatPrometa(dfDatum.getVal());
                    em.merge(d);
                    em.merge(fservisa);
                } else if (fizvestaj != null) {
                    fizvestaj.setOpis(tfOpis.getVal());
                    fizvestaj.setDatum(dfDatum.getVal());
                    fizvestaj.setValue1(dfProdajaOpsta.getVal());
                    fizvestaj.setValue2(dfProdjaPdvPosebna.getVal());
                    fizvestaj.setValue3(dfUslugePdv.getVal());
                    fizvestaj.setValue4(dfUslugeBezPdv.getVal());
                    fizvestaj.setValue5(dfObracunat.getVal());
                    Dokument d = fizvestaj.getDokument();
                    d.setDatPrometa(dfDatum.getVal());
                    em.merge(d);
                    em.merge(fizvestaj);
                } else if (kalkulacija != null) {
                    // Writes back the eight kalkulacija values in the slots onUpdate reads them
                    // from.
                    kalkulacija.setOpis(tfOpis.getVal());
                    kalkulacija.setDatum(dfDatum.getVal());
                    kalkulacija.setValue1(dfNabavna.getVal());
                    kalkulacija.setValue2(dfProdVrednost.getVal());
                    kalkulacija.setValue3(dfRuc.getVal());
                    kalkulacija.setValue4(dfPrethodni.getVal());
                    kalkulacija.setValue5(dfPDV.getVal());
                    kalkulacija.setValue6(dfTroskovi.getVal());
                    kalkulacija.setValue7(dfTroskoviProUsluga.getVal());
                    kalkulacija.setValue8(dfOstaliRashodi.getVal());
                    Dokument d = kalkulacija.getDokument();
                    d.setDatPrometa(dfDatum.getVal());
                    em.merge(d);
                    em.merge(kalkulacija);

                } else if (racunDob != null) {
                    racunDob.setOpis(tfOpis.getVal());
                    racunDob.setDatum(dfDatum.getVal());
                    racunDob.setValue1(dfPrethodni.getVal());
                    racunDob.setValue2(dfTroskovi.getVal());
                    racunDob.setValue3(dfTroskoviProUsluga.getVal());
                    racunDob.setValue4(dfOstaliRashodi.getVal());
                    racunDob.setValue5(dfNabavna.getVal());
                    racunDob.setValue6(dfVredProizvoda.getVal());
                    racunDob.setValue7(dfRuc.getVal());
                    racunDob.setValue8(dfPDV.getVal());
                    // Same total as on insert. The Dokument's iznos gets the identical sum, so
                    // both rows agree.
                    racunDob.setIznos(dfPrethodni.getBigDecimal().add(dfNabavna.getBigDecimal()).add(dfTroskovi.getBigDecimal().add(dfTroskoviProUsluga.getBigDecimal()).add(dfOstaliRashodi.getBigDecimal())));
                    Dokument d = racunDob.getDokument();
                    d.setIznos(dfPrethodni.getBigDecimal().add(dfNabavna.getBigDecimal()).add(dfTroskovi.getBigDecimal().add(dfTroskoviProUsluga.getBigDecimal()).add(dfOstaliRashodi.getBigDecimal())));
                    d.setDatPrometa(dfDatum.getVal());
                    em.merge(d);
                    em.merge(racunDob);
                } else if (vanAnalitike != null) {
                    vanAnalitike.setOpis(tfOpis.getVal());
                    vanAnalitike.setDatum(dfDatum.getVal());
                    vanAnalitike.setValue1(dfPrethodni.getVal());
                    Dokument d = vanAnalitike.getDokument();
                    vanAnalitike.setValue2(dfTroskovi.getVal());
                    vanAnalitike.setValue3(dfTroskoviProUsluga.getVal());
                    vanAnalitike.setValue4(dfOstaliRashodi.getVal());
                    // iznos is written to both rows as the sum of the three cost fields, as for
                    // the supplier invoice above.
                    vanAnalitike.setIznos(dfTroskovi.getBigDecimal().add(dfOstaliRashodi.getBigDecimal()).add(dfTroskoviProUsluga.getBigDecimal()));
                    d.setIznos(dfTroskovi.getBigDecimal().add(dfOstaliRashodi.getBigDecimal()).add(dfTroskoviProUsluga.getBigDecimal()));
                    d.setDatPrometa(dfDatum.getVal());
                    em.merge(d);
                    em.merge(vanAnalitike);
                } else if (nivelacija != null) {
                    nivelacija.setOpis(tfOpis.getVal());
                    nivelacija.setDatum(dfDatum.getVal());
                    nivelacija.setValue1(dfRuc.getVal());
                    nivelacija.setValue2(dfRuc.getVal());
                    nivelacija.setValue3(dfPDV.getVal());
                    Dokument d = nivelacija.getDokument();
                    d.setDatPrometa(dfDatum.getVal());
                    em.merge(d);
                    em.merge(nivelacija);
                } else if (zapisnik != null) {
                    zapisnik.setOpis(tfOpis.getVal());
                    zapisnik.setDatum(dfDatum.getVal());
                    zapisnik.setValue1(dfNabavna.getVal());
                    zapisnik.setValue2(dfProdVrednost.getVal());
                    zapisnik.setValue3(dfRuc.getVal());
                    zapisnik.setValue4(dfPrethodni.getVal());
                    zapisnik.setValue5(dfObracunat.getVal());
                    Dokument d = zapisnik.getDokument();
                    d.setDatPrometa(dfDatum.getVal());
                    em.merge(d);
                    em.merge(zapisnik);
                } else if (popis != null) {
                    popis.setOpis(tfOpis.getVal());
                    popis.setDatum(dfDatum.getVal());
                    // Writes back nabavna, the sale value and the total from the form.
                    popis.setValue1(dfNabavna.getVal());
                    popis.setValue2(dfProdVrednost.getVal());
                    popis.setValue3(dfUkupniRashodi.getVal());
                    Dokument d = popis.getDokument();
                    d.setDatPrometa(dfDatum.getVal());
                    em.merge(d);
                    em.merge(popis);
                } else if (izvod != null) {
                    izvod.setOpis(tfOpis.getVal());
                    izvod.setDatum(dfDatum.getVal());
                    // Writes back the two current-account amounts.
                    izvod.setValue1(dfUplaceno.getVal());
                    izvod.setValue2(dfIsplaceno.getVal());
                    Dokument d = izvod.getDokument();
                    d.setDatPrometa(dfDatum.getVal());
                    em.merge(d);
                    em.merge(izvod);
                }
                // Committed without the isActive check used on insert; a failure here reaches the
                // rollback in the catch below.
                em.getTransaction().commit();
            }
            // Tells the opener through the session to refresh its table. It is set only after a
            // successful commit, because any exception skips it.
            getSession().putParameter("tableUpdate", true);
            this.dispose();
        } catch (Exception e1) {
            // Only an active transaction is rolled back. A failure before begin, for example in
            // the cast, skips straight to the report.
            if (em.getTransaction().isActive()) {
                em.getTransaction().rollback();
            }
            PzMysqlExceptionHandler.handle(this, e1);
        } finally {
            // Runs on success and failure alike. Entities saved or loaded through this manager are
            // detached after it closes.
            em.close();
        }
    }

    /**
     * True when at least one of the seven editable expense inputs is non-zero; the read-only
     * totals are not checked. Negative amounts count too, so a lone -10 in troskovi still selects
     * the expense branch.
     */
    private boolean rashodi() {
        if (dfNabavna.getVal() == 0
                && dfVredProizvoda.getVal() == 0
                && dfRuc.getVal() == 0
                && dfPDV.getVal() == 0
                && dfTroskovi.getVal() == 0
                && dfTroskoviProUsluga.getVal() == 0
                && dfOstaliRashodi.getVal() == 0) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Appends a fixed suffix to the description for the four manual subtypes, so description "X"
     * with PODTIP_PRIHOD gives "X: PRIHOD". Any other subtype returns the description unchanged.
     */
    private String getOznaka(String tip) {
        String oznaka = tfOpis.getVal();
        if (tip.equals(TipDokumentConfig.get().PODTIP_RASHOD)) {
            oznaka += ": RASHOD";
        } else if (tip.equals(TipDokumentConfig.get().PODTIP_PRIHOD)) {
            oznaka += ": PRIHOD";
        } else if (tip.equals(TipDokumentConfig.get().PODTIP_TEKUCI)) {
            oznaka += ": TEKUCI_RACUN";
        } else if (tip.equals(TipDokumentConfig.get().PODTIP_PDV)) {
            oznaka += ": PDV";
        }
        return oznaka;
    }

    /**
     * Zeroes every shadow so that the running totals start from an empty form. It must run before
     * the user edits anything, or the first delta would be taken against a stale amount.
     */
    private void initSt() {
        nabSt = 0;
        pdvSt = 0;
        troskoviSt = 0;
        vredProizSt = 0;
        prodVredSt = 0;
        troUslugaSt = 0;
        rucSt = 0;
        ostaliRashodiSt = 0;
        ukupnoRashodiSt = 0;
        prodOpstaSt = 0;
        prodPosebnaSt = 0;
        prodBezPdvSt = 0;
        uslugePdvSt = 0;
        uslugeBezPdvSt = 0;
        ostaliPrihodSt = 0;
    }

    private boolean existDok(EntityManager em, String tip) {
        boolean res = false;
        List<Integer> data = em.createQuery("Select d.idDok From Dokument d Where d.tip='PK1_DOKUMENT' and d.arhiviran=1 and d.datum>'" + PzDateUtility.getFirstDayOfCurrentYear() + "' and d.podTip=:podTip").setParameter("podTip", tip).getResultList();
        if (data.size() != 0) {
            res = true;
        }
        return res;
    }

    /**
     * Clears every entity slot before the superclass closing logic runs. This keeps the update
     * branch's first-non-null choice from picking up a row left over from an earlier opening of
     * this instance.
     */
    @Override
    protected void thisWindowClosing(WindowEvent evt) {
        faktura = null;
        interniRacun = null;
        prihod = null;
        rashod = null;
        tekuci = null;
        usluge = null;
        fservisa = null;
        fizvestaj = null;
        kalkulacija = null;
        racunDob = null;
        vanAnalitike = null;
        nivelacija = null;
        zapisnik = null;
        popis = null;
        izvod = null;
        pdv = null;
        super.thisWindowClosing(evt);
    }
}

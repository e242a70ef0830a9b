/*
 * Builds a Swing dialog that works out the figures for invoicing an interim situation of a work
 * order, then passes them on to an archive dialog. The constructor fills the form from session
 * parameters: the work order, the amounts already invoiced and the cost totals. InputVerifiers do
 * the arithmetic as focus leaves each field. Iznos is split into labour, material and indirect
 * costs, the tariff group adds VAT, the invoice date loads an exchange rate for foreign customers,
 * and a currency amount converts into Iznos. setEntity stores the chosen customer and tariff group
 * in shared fields that the verifiers read, and the Arhiva action checks the form, writes every
 * result into the session and opens ArhivaFaktura.
 */
package rs.evvinor.proizvodnja.gui.gradjevinarstvo;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.math.BigDecimal;
import java.util.HashMap;

import javax.persistence.EntityManager;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

import org.jdesktop.application.Application;

import rs.evvinor.core.format.BDConverter;
import rs.evvinor.db.PzEntity;
import rs.evvinor.db.PzEntityManagerFactory;
import rs.evvinor.db.commons.PzParameter;
import rs.evvinor.db.entity.Komitent;
import rs.evvinor.db.entity.Kurs;
import rs.evvinor.db.entity.KursPK;
import rs.evvinor.db.entity.RadniNalog;
import rs.evvinor.db.entity.Tarifnagrupa;
import rs.evvinor.sifarnici.gui.PzDialogKomintenti;
import rs.evvinor.sifarnici.gui.PzDialogStopePoreza;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.PzToolBarIcon;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;
import rs.evvinor.swing.fields.PzDateField;
import rs.evvinor.swing.fields.PzDoubleField;
import rs.evvinor.swing.fields.PzFieldIndikator;
import rs.evvinor.swing.fields.PzTextAreaPanel;
import rs.evvinor.swing.fields.PzTextField;
import rs.evvinor.swing.util.PzGradient;
import rs.evvinor.swing.util.PzSwingUtility;

/**
 * Keeps the customer and tariff group in mutable fields shared by setEntity, the verifiers and
 * actionPerformed. The cost totals read from the session stay fixed for the dialog's lifetime.
 */
public class UnosFaktura extends PzDialog {

    private PzPanel mainPanel;
    private JToolBar toolbar;
    private PzDoubleField dfIznosValuta;
    private JLabel lblValuta;
    private PzTextField tfNazivKupca;
    private PzFieldIndikator indSifra;
    private PzTextField tfSifra;
    private JLabel lblSifra;
    private PzTextAreaPanel tfOpis;
    private PzDateField dfDatumFakture;
    private JLabel lblDatumFakture;
    private PzTextField tfTarifnaNaziv;
    private PzFieldIndikator indTarifna;
    private PzTextField tfTarifna;
    private JLabel lblTarifnaGrupa;
    private PzDoubleField dfIznos;
    private JLabel lblIznos;
    private PzPanel pnlKupac;
    private PzDoubleField dfIznosSaPdv;
    private JLabel lblIznosSaPdv;
    private PzDoubleField dfPdv;
    private JLabel lblPDV;
    private PzDoubleField dfIznosBezPDV;
    private PzDoubleField dfTroskovi;
    private JLabel lblIznosBezPdv;
    private JLabel lblTroskovi;
    private PzDoubleField dfMaterijal;
    private JLabel lblMaterijal;
    private PzDoubleField dfRad;
    private JLabel lblRad;
    private PzPanel pnlElementiFakture;
    private PzPanel pnlElementi;
    private PzToolBarIcon icnArhiva;
    /**
     * Null when the work order has no customer and none has been chosen; every foreign-currency
     * branch is then skipped, and null is what reaches the session.
     */
    private Komitent komitent;
    /**
     * In this class only setEntity assigns it; the Tarifna verifier computes nothing while it is
     * null.
     */
    private Tarifnagrupa tarifnagrupa;
    /**
     * This and the six totals below are read once in the constructor, after initGUI. They are used
     * only when a verifier runs, so they are already set before any user input reaches them.
     */
    private final BigDecimal materijalTrebovanja;
    private final BigDecimal direktanRad;
    private final BigDecimal fakturisanMaterijal;
    private final BigDecimal fakturisaniIndTroskovi;
    private final BigDecimal ukupnoFakturisano;
    private final BigDecimal indirektniTroskovi;
    private final BigDecimal direktniTroskovi;
    /**
     * Currency code from the DEF_VALUTA parameter, or EUR when that is not configured; it is part
     * of the rate lookup key and also appears in the label text.
     */
    private final String valuta;
    /**
     * Rate row found by the last date lookup; null after a failed lookup.
     */
    protected Kurs kurs;
    /**
     * Domestic units per one unit of valuta. It stays 0 until a foreign customer's invoice date
     * passes verification, and it is what actionPerformed publishes as kurs.
     */
    protected double iznosKursa;

    /**
     * Dijalog za fakturisanje privremene situacije
     *
     * @param parent
     */
    public UnosFaktura(PzDialog parent) {

        super(parent);
        // initGUI must run first because it creates mainPanel and lblValuta, which paintPanel and
        // the label line below use.
        initGUI();
        materijalTrebovanja = (BigDecimal) getSession().getParameter("materijalTrebovanja");
        direktanRad = (BigDecimal) getSession().getParameter("direktanRad");
        fakturisanMaterijal = (BigDecimal) getSession().getParameter("fakturisanMaterijal");
        fakturisaniIndTroskovi = (BigDecimal) getSession().getParameter("fakturisaniIndTroskovi");
        ukupnoFakturisano = (BigDecimal) getSession().getParameter("ukupnoFakturisano");
        // The session key is indTroskovi, which differs from the field name.
        indirektniTroskovi = (BigDecimal) getSession().getParameter("indTroskovi");
        direktniTroskovi = (BigDecimal) getSession().getParameter("direktniTroskovi");
        paintPanel();
        // Read only after initGUI, so the label text set here replaces anything the resource
        // injection in initGUI put into lblValuta.
        valuta = PzParameter.getParameterValue("DEF_VALUTA", "EUR");
        lblValuta.setText("Iznos u valuti " + valuta);
    }

    /**
     * Crta gradijent na glavnom panelu.
     */
    private void paintPanel() {

        // Uses the gradient stored in the session under gradient when there is one, and the
        // default gradient otherwise.
        mainPanel.setPaintGradient(true);
        if (getSession().getParameter("gradient") != null) {
            mainPanel.setGradient((PzGradient) getSession().getParameter("gradient"));
        } else {
            mainPanel.setGradient(PzGradient.DEFAULT_GRADIENT);
        }
    }

    /**
     * Lays out four regions on mainPanel with GridBagLayout: the toolbar in row 0, the customer
     * strip in row 1, the input panel at bottom left and the computed invoice panel at bottom
     * right. Each component is built in its own block. The work order is read from the session
     * during the build, so it must be stored before the dialog is constructed. Any exception goes
     * to PzMysqlExceptionHandler with this dialog as parent, and components after the failing
     * point are not created.
     */
    private void initGUI() {

        try {
            BorderLayout thisLayout = new BorderLayout();
            getContentPane().setLayout(thisLayout);
            this.setTitle("Fakturisanje privremene situacije");
            {
                mainPanel = new PzPanel();
                GridBagLayout mainPanelLayout = new GridBagLayout();
                getContentPane().add(mainPanel, BorderLayout.CENTER);
                // Only the last row and the last column have a nonzero weight, so they take up any
                // extra space on resize while the fixed-size cells keep their pixel sizes.
                mainPanelLayout.rowWeights = new double[]{0.0, 0.0, 0.0, 0.0, 0.1};
                mainPanelLayout.rowHeights = new int[]{86, // red za toolbar
                    43, 85, 114, 7};
                mainPanelLayout.columnWeights = new double[]{0.0, 0.0, 0.0, 0.1};
                mainPanelLayout.columnWidths = new int[]{173, 196, 154, 7};
                mainPanel.setLayout(mainPanelLayout);
                {
                    toolbar = new JToolBar();
                    // The toolbar spans all four columns of row 0.
                    mainPanel.add(toolbar, new GridBagConstraints(0, 0, 4, 1, 0.0, 0.0, GridBagConstraints.CENTER,
                            GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                    FlowLayout toolbarLayout = new FlowLayout();
                    toolbar.setLayout(toolbarLayout);
                    toolbarLayout.setAlignment(FlowLayout.LEFT);
                    toolbarLayout.setHgap(10);
                    toolbar.setOpaque(false);
                    {
                        icnArhiva = new PzToolBarIcon();
                        toolbar.add(icnArhiva);
                        icnArhiva.setText("Arhiva|(CTRL+W)");
                        icnArhiva.setIcon(new ImageIcon(getClass().getClassLoader()
                                .getResource("rs/evvinor/proizvodnja/resource/img/presentation_chart.png")));
                        // actionPerformed dispatches on this command and compares it ignoring
                        // case.
                        icnArhiva.setActionCommand("arhiva");
                        icnArhiva.addActionListener(this);
                        icnArhiva.setShortcut("CTRL+W");

                    }
                }
                {
                    pnlElementi = new PzPanel();
                    GridBagLayout pnlElementiLayout = new GridBagLayout();
                    // Placed at column 0, row 2, spanning two columns and two rows;
                    // pnlElementiFakture fills the other two columns of the same rows.
                    mainPanel.add(pnlElementi, new GridBagConstraints(0, 2, 2, 2, 0.0, 0.0, GridBagConstraints.CENTER,
                            GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                    pnlElementiLayout.rowWeights = new double[]{0.0, 0.0, 0.0, 0.0, 0.0, 0.0};
                    pnlElementiLayout.rowHeights = new int[]{20, 20, 24, 25, 25, 74};
                    pnlElementiLayout.columnWeights = new double[]{0.0, 0.0, 0.0, 0.1};
                    pnlElementiLayout.columnWidths = new int[]{119, 46, 110, 7};
                    pnlElementi.setLayout(pnlElementiLayout);
                    pnlElementi.setBorder(BorderFactory.createTitledBorder("Elementi za fakturisanje"));
                    pnlElementi.setOpaque(false);
                    {
                        lblIznos = new JLabel();
                        pnlElementi.add(lblIznos, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
                                GridBagConstraints.BOTH, new Insets(0, 5, 2, 0), 0, 0));
                        lblIznos.setText("Iznos");
                    }
                    {
                        // This is the main input. Its verifier fills the computed panel on the
                        // right.
                        dfIznos = new PzDoubleField();
                        pnlElementi.add(dfIznos, new GridBagConstraints(1, 2, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER,
                                GridBagConstraints.BOTH, new Insets(0, 0, 2, 0), 0, 0));
                        // A zero or negative amount is rejected, which keeps focus in the field.
                        // When the amount is accepted, the amount without VAT equals Iznos,
                        // material is requisitioned minus already invoiced, indirect costs are the
                        // total minus already invoiced, and labour is whatever remains of Iznos
                        // after the direct and indirect costs not yet invoiced.
                        dfIznos.setInputVerifier(new InputVerifier() {

                            @Override
                            public boolean verify(JComponent input) {

                                if (dfIznos.getVal() <= 0) {
                                    return false;
                                }
                                dfIznosBezPDV.setVal(dfIznos.getVal());
                                dfMaterijal.setVal(materijalTrebovanja.subtract(fakturisanMaterijal));
                                // Material and indirect costs depend only on the session totals,
                                // so they come out the same for any positive Iznos.
                                dfTroskovi.setVal(indirektniTroskovi.subtract(fakturisaniIndTroskovi));
                                // Example: Iznos 1000, direct costs 600, indirect costs 200 and
                                // 300 invoiced so far gives 1000 - (600 + 200 - 300) = 500 for
                                // labour.
                                dfRad.setVal(dfIznos.getBigDecimal().subtract(
                                        direktniTroskovi.add(indirektniTroskovi).subtract(ukupnoFakturisano)));

                                return true;
                            }
                        });
                    }
                    {
                        lblTarifnaGrupa = new JLabel();
                        pnlElementi.add(lblTarifnaGrupa, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
                                GridBagConstraints.BOTH, new Insets(0, 5, 2, 0), 0, 0));
                        lblTarifnaGrupa.setText("Tarifna grupa");
                    }
                    {
                        tfTarifna = new PzTextField();
                        pnlElementi.add(tfTarifna, new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
                                GridBagConstraints.BOTH, new Insets(0, 0, 2, 0), 0, 0));
                        tfTarifna.setFKField(Tarifnagrupa.class, PzDialogStopePoreza.class, true, null);
                        tfTarifna.setInputVerifier(new InputVerifier() {

                            @Override
                            public boolean verify(JComponent input) {

                                // Nothing is computed until setEntity has set tarifnagrupa. The
                                // stored rate is a percentage, so 20 becomes 0.20 before rounding
                                // in BDConverter.
                                if (tarifnagrupa == null) {
                                    return true;
                                }
                                BigDecimal stopa = BDConverter.getStopaPDV(tarifnagrupa.getStopa() / 100.0);
                                // Example with a 20 percent group: Iznos 1000 gives a PDV of 200,
                                // and with dfIznosBezPDV already at 1000 from the Iznos verifier,
                                // the total becomes 1200. VAT is taken from dfIznos but added to
                                // dfIznosBezPDV, so the two agree once the Iznos verifier has run.
                                BigDecimal iznosPDV = BDConverter.getIznos(dfIznos.getBigDecimal().multiply(stopa));
                                dfPdv.setVal(iznosPDV);
                                dfIznosSaPdv.setVal(dfIznosBezPDV.getBigDecimal().add(iznosPDV));
                                // Both branches accept, so this verifier never holds focus; the
                                // Arhiva action only checks that the code text is not empty.
                                return true;
                            }
                        });
                    }
                    {
                        indTarifna = new PzFieldIndikator();
                        // Shares cell (2,3) with tfTarifnaNaziv; the name field's 25-pixel left
                        // inset leaves the gap where this indicator sits, anchored WEST.
                        pnlElementi.add(indTarifna, new GridBagConstraints(2, 3, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                                GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
                        tfTarifna.setStateIndikator(indTarifna);
                    }
                    {
                        tfTarifnaNaziv = new PzTextField();
                        pnlElementi.add(tfTarifnaNaziv, new GridBagConstraints(2, 3, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
                                GridBagConstraints.BOTH, new Insets(0, 25, 2, 0), 0, 0));
                        // Display only; setEntity writes the group's rate here.
                        tfTarifnaNaziv.setFocusable(false);
                    }
                    {
                        lblDatumFakture = new JLabel();
                        pnlElementi.add(lblDatumFakture, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
                                GridBagConstraints.BOTH, new Insets(0, 5, 2, 0), 0, 0));
                        lblDatumFakture.setText("Datum fakture");
                    }
                    {
                        dfDatumFakture = new PzDateField();
                        pnlElementi.add(dfDatumFakture, new GridBagConstraints(1, 0, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER,
                                GridBagConstraints.BOTH, new Insets(0, 0, 2, 0), 0, 0));
                        dfDatumFakture.setInputVerifier(new InputVerifier() {

                            @Override
                            public boolean verify(JComponent input) {

                                // Only a foreign customer (domaci == 0) needs an exchange rate.
                                // For a domestic customer iznosKursa keeps its earlier value,
                                // which is 0 if never set. komitent comes from the work order or
                                // from setEntity.
                                if (komitent != null && komitent.getDomaciKomitent() == 0) {
                                    // A new EntityManager is created for each verification, so
                                    // every date change queries the database again.
                                    EntityManager em = PzEntityManagerFactory.getInstance().createEm();
                                    // The key is the configured currency plus the chosen date, so
                                    // each date needs its own rate row; find returns null when no
                                    // row exists.
                                    kurs = em.find(Kurs.class, new KursPK(valuta, dfDatumFakture.getVal()));
                                    // Closed right after the single lookup, because only the
                                    // returned kurs is used afterwards.
                                    em.close();
                                    if (kurs == null) {
                                        PzSwingUtility.showInformationMessage(UnosFaktura.this,
                                                "Na datum fakture ne postoji kurs valute! Preuzmite kurs za valutu - "
                                                + valuta + " na datum fakture kroz opciju: Šifarnici->Kursna lista");
                                        // Returning false keeps focus on the date until the user
                                        // enters a date that has a rate.
                                        return false;
                                    }
                                    // Gives the rate per single unit: a middle rate of 117.5
                                    // quoted per 1 unit yields 117.5, and 11750 quoted per 100
                                    // units yields the same 117.5.
                                    iznosKursa = kurs.getSrednji().doubleValue() / kurs.getJedinica();
                                }
                                return true;
                            }
                        });
                    }
                    {
                        tfOpis = new PzTextAreaPanel();
                        pnlElementi.add(tfOpis, new GridBagConstraints(0, 4, 4, 2, 0.0, 0.0, GridBagConstraints.CENTER,
                                GridBagConstraints.BOTH, new Insets(0, 0, 2, 5), 0, 0));
                        tfOpis.setBorder(BorderFactory.createTitledBorder("Opis"));
                        tfOpis.setOpaque(false);
                        // The description is prefilled from the work order and stays editable;
                        // actionPerformed publishes its current value.
                        tfOpis.setVal(((RadniNalog) getSession().getParameter("radninalog")).getOpis());
                    }
                    {
                        lblValuta = new JLabel();
                        pnlElementi.add(lblValuta, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
                                GridBagConstraints.BOTH, new Insets(0, 5, 2, 0), 0, 0));
                        // The name lets the resource injection at the end of initGUI address this
                        // label.
                        lblValuta.setName("lblValuta");
                        // Starts disabled together with dfIznosValuta; the Šifra verifier enables
                        // both only for a foreign customer.
                        lblValuta.setEnabled(false);
                    }
                    {
                        // Amount in the foreign currency, read-only until a foreign customer is
                        // verified.
                        dfIznosValuta = new PzDoubleField();
                        pnlElementi.add(dfIznosValuta, new GridBagConstraints(1, 1, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER,
                                GridBagConstraints.BOTH, new Insets(0, 0, 2, 0), 0, 0));
                        dfIznosValuta.setEnabled(false);
                        dfIznosValuta.setEditable(false);
                        dfIznosValuta.setInputVerifier(new InputVerifier() {

                            @Override
                            public boolean verify(JComponent input) {

                                // A zero currency amount leaves Iznos as it is. Otherwise Iznos
                                // becomes the amount times iznosKursa, so 100 at a rate of 117.5
                                // gives 11750.
                                if (dfIznosValuta.getVal().doubleValue() != 0) {
                                    dfIznos.setVal(dfIznosValuta.getVal() * iznosKursa);
                                }
                                return true;
                            }
                        });
                    }
                }
                {
                    pnlElementiFakture = new PzPanel();
                    GridBagLayout pnlElementiFaktureLayout = new GridBagLayout();
                    mainPanel.add(pnlElementiFakture, new GridBagConstraints(2, 2, 2, 2, 0.0, 0.0, GridBagConstraints.CENTER,
                            GridBagConstraints.BOTH, new Insets(0, 0, 0, 10), 0, 0));
                    pnlElementiFakture.setBorder(BorderFactory.createTitledBorder("Elementi fakture"));
                    // Row 4 is a 10-pixel spacer between the three cost parts and the VAT rows 5
                    // to 7; the last row takes any extra height.
                    pnlElementiFaktureLayout.rowWeights = new double[]{0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.1};
                    pnlElementiFaktureLayout.rowHeights = new int[]{15, 25, 25, 25, 10, 25, 25, 25, 20};
                    pnlElementiFaktureLayout.columnWeights = new double[]{0.0, 0.0, 0.1};
                    pnlElementiFaktureLayout.columnWidths = new int[]{107, 150, 7};
                    pnlElementiFakture.setLayout(pnlElementiFaktureLayout);
                    pnlElementiFakture.setOpaque(false);
                    {
                        lblRad = new JLabel();
                        pnlElementiFakture.add(lblRad, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
                                GridBagConstraints.BOTH, new Insets(0, 10, 2, 0), 0, 0));
                        lblRad.setText("Rad");
                    }
                    {
                        dfRad = new PzDoubleField();
                        pnlElementiFakture.add(dfRad, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
                                GridBagConstraints.BOTH, new Insets(0, 0, 2, 0), 0, 0));
                        // No value field in this panel is focusable: the verifiers write them and
                        // actionPerformed reads them.
                        dfRad.setFocusable(false);
                    }
                    {
                        lblMaterijal = new JLabel();
                        pnlElementiFakture.add(lblMaterijal, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
                                GridBagConstraints.BOTH, new Insets(0, 10, 2, 0), 0, 0));
                        lblMaterijal.setText("Materijal");
                    }
                    {
                        dfMaterijal = new PzDoubleField();
                        pnlElementiFakture.add(dfMaterijal, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
                                GridBagConstraints.BOTH, new Insets(0, 0, 2, 0), 0, 0));
                        dfMaterijal.setFocusable(false);
                    }
                    {
                        lblTroskovi = new JLabel();
                        pnlElementiFakture.add(lblTroskovi, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
                                GridBagConstraints.BOTH, new Insets(0, 10, 2, 0), 0, 0));
                        lblTroskovi.setText("Ind. troškovi");
                    }
                    {
                        lblIznosBezPdv = new JLabel();
                        pnlElementiFakture.add(lblIznosBezPdv, new GridBagConstraints(0, 5, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
                                GridBagConstraints.BOTH, new Insets(0, 10, 2, 0), 0, 0));
                        lblIznosBezPdv.setText("Iznos bez PDV-a");
                    }
                    {
                        dfIznosBezPDV = new PzDoubleField();
                        pnlElementiFakture.add(dfIznosBezPDV, new GridBagConstraints(1, 5, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
                                GridBagConstraints.BOTH, new Insets(0, 0, 2, 0), 0, 0));
                        dfIznosBezPDV.setFocusable(false);
                    }
                    {
                        dfTroskovi = new PzDoubleField();
                        pnlElementiFakture.add(dfTroskovi, new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
                                GridBagConstraints.BOTH, new Insets(0, 0, 2, 0), 0, 0));
                        dfTroskovi.setFocusable(false);
                    }
                    {
                        lblPDV = new JLabel();
                        pnlElementiFakture.add(lblPDV, new GridBagConstraints(0, 6, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
                                GridBagConstraints.BOTH, new Insets(0, 10, 2, 0), 0, 0));
                        lblPDV.setText("PDV");
                    }
                    {
                        dfPdv = new PzDoubleField();
                        pnlElementiFakture.add(dfPdv, new GridBagConstraints(1, 6, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
                                GridBagConstraints.BOTH, new Insets(0, 0, 2, 0), 0, 0));
                        dfPdv.setFocusable(false);
                    }
                    {
                        lblIznosSaPdv = new JLabel();
                        pnlElementiFakture.add(lblIznosSaPdv, new GridBagConstraints(0, 7, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
                                GridBagConstraints.BOTH, new Insets(0, 10, 2, 0), 0, 0));
                        lblIznosSaPdv.setText("Iznos sa PDV-om");
                    }
                    {
                        dfIznosSaPdv = new PzDoubleField();
                        pnlElementiFakture.add(dfIznosSaPdv, new GridBagConstraints(1, 7, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
                                GridBagConstraints.BOTH, new Insets(0, 0, 2, 0), 0, 0));
                        dfIznosSaPdv.setFocusable(false);
                    }
                }
                {
                    pnlKupac = new PzPanel();
                    GridBagLayout pnlKupacLayout = new GridBagLayout();
                    mainPanel.add(pnlKupac, new GridBagConstraints(0, 1, 4, 1, 0.0, 0.0, GridBagConstraints.CENTER,
                            GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                    pnlKupacLayout.rowWeights = new double[]{0.1, 0.0, 0.1};
                    pnlKupacLayout.rowHeights = new int[]{7, 25, 7};
                    pnlKupacLayout.columnWeights = new double[]{0.0, 0.0, 0.1, 0.1};
                    pnlKupacLayout.columnWidths = new int[]{78, 147, 7, 7};
                    pnlKupac.setLayout(pnlKupacLayout);
                    pnlKupac.setOpaque(false);
                    {
                        lblSifra = new JLabel();
                        pnlKupac.add(lblSifra, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
                                GridBagConstraints.BOTH, new Insets(0, 10, 0, 0), 0, 0));
                        lblSifra.setText("Šifra kupca");
                    }
                    {
                        tfSifra = new PzTextField();
                        pnlKupac.add(tfSifra, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
                                GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                        // The customer, its code and its name are prefilled from the work order.
                        // The Šifra and Datum verifiers dereference the komitent field.
                        if (((RadniNalog) getSession().getParameter("radninalog")).getKomitent() != null) {
                            komitent = ((RadniNalog) getSession().getParameter("radninalog")).getKomitent();
                            tfSifra.setVal(((RadniNalog) getSession().getParameter("radninalog")).getKomitent().getSfrKomitent());
                        }
                        tfSifra.setFKField(Komitent.class, PzDialogKomintenti.class, true, null);
                        tfSifra.setInputVerifier(new InputVerifier() {

                            @Override
                            public boolean verify(JComponent input) {

                                // Only a foreign customer (domaci == 0) unlocks the currency
                                // amount; nothing in this class turns these settings off again.
                                if (komitent != null && komitent.getDomaciKomitent() == 0) {
                                    lblValuta.setEnabled(true);
                                    dfIznosValuta.setEditable(true);
                                    dfIznosValuta.setEnabled(true);
                                    dfIznosValuta.setFocusable(true);
                                }
                                // Always accepts, so leaving the code field is never blocked here.
                                return true;
                            }
                        });
                    }
                    {
                        indSifra = new PzFieldIndikator();
                        // Shares cell (2,1) with tfNazivKupca and sits in the 25-pixel gap left by
                        // the name field's inset.
                        pnlKupac.add(indSifra, new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                                GridBagConstraints.VERTICAL, new Insets(0, 5, 0, 0), 0, 0));

                    }
                    {
                        tfNazivKupca = new PzTextField();
                        pnlKupac.add(tfNazivKupca, new GridBagConstraints(2, 1, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER,
                                GridBagConstraints.BOTH, new Insets(0, 25, 0, 10), 0, 0));
                        tfNazivKupca.setFocusable(false);
                        // Filled from the same work-order customer as the code above.
                        if (((RadniNalog) getSession().getParameter("radninalog")).getKomitent() != null) {
                            tfNazivKupca.setVal(((RadniNalog) getSession().getParameter("radninalog")).getKomitent().getNaziv());
                        }
                        tfSifra.setStateIndikator(indSifra);

                    }
                }
            }
            // Sets the size in pixels, after every child has been added.
            this.setSize(696, 473);
            // Injects resource values into the named components of the content pane through the
            // application framework; it runs after every component exists.
            Application.getInstance().getContext().getResourceMap(getClass()).injectComponents(getContentPane());
        } catch (Exception e) {
            PzMysqlExceptionHandler.handle(this, e);
        }
    }

    /**
     * Casts each event source to PzToolBarIcon; icnArhiva is the only component that registers
     * this listener. For arhiva it checks the input panel, a positive Iznos and a non-empty tariff
     * code, stopping with a message at the first failure. It then publishes the results under
     * fixed session keys and opens ArhivaFaktura.
     */
    @Override
    public void actionPerformed(ActionEvent e) {

        PzToolBarIcon icon = (PzToolBarIcon) e.getSource();
        String actionCommand = icon.getActionCommand();

        if (actionCommand.equalsIgnoreCase("arhiva")) {

            if (!pnlElementi.validateForm(true)) {
                return;
            }

            // Checked here as well as in the Iznos verifier; here the user gets an error message
            // instead of a silent focus hold.
            if (dfIznos.getVal() <= 0) {
                PzSwingUtility.showErrorMessage(SwingUtilities.getRoot(this), "Iznos mora biti veci od 0.");
                return;
            }
            if (tfTarifna.isEmpty()) {
                PzSwingUtility.showErrorMessage(SwingUtilities.getRoot(this), "Morate uneti tarifnu grupu.");
                return;
            }
            // The values come from the read-only fields as the verifiers last set them and are not
            // recomputed here.
            HashMap<String, BigDecimal> elementiFakture = new HashMap<>();
            elementiFakture.put("rad", dfRad.getBigDecimal());
            elementiFakture.put("materijal", dfMaterijal.getBigDecimal());
            elementiFakture.put("indTroskovi", dfTroskovi.getBigDecimal());
            elementiFakture.put("iznosBezPDV", dfIznosBezPDV.getBigDecimal());
            elementiFakture.put("iznosPDV", dfPdv.getBigDecimal());
            elementiFakture.put("iznosSaPDV", dfIznosSaPdv.getBigDecimal());

            getSession().putParameter("radninalog", getSession().getParameter("radninalog"));
            getSession().putParameter("elementiFakture", elementiFakture);
            getSession().putParameter("datumFakture", dfDatumFakture.getVal());
            getSession().putParameter("opis", tfOpis.getVal());
            getSession().putParameter("komitent", komitent);
            // The invoice table stored as tabelaFaktura is republished under the key tabelaFak.
            getSession().putParameter("tabelaFak", getSession().getParameter("tabelaFaktura"));
            // Holds whatever setEntity stored last; the check above looks only at the text of the
            // code field.
            getSession().putParameter("tarifnaGrupa", tarifnagrupa);
            // Stored as a double: 0 unless a foreign customer's invoice date has been verified.
            getSession().putParameter("kurs", iznosKursa);
            showDialog(ArhivaFaktura.class);
        }
    }

    /**
     * Stores a Komitent or a Tarifnagrupa in the shared field that the verifiers and the Arhiva
     * action read, and fills the visible code and name fields. Other entity types and the
     * component argument are ignored.
     */
    public void setEntity(PzEntity entity, Component component) {

        if (entity instanceof Komitent) {
            komitent = (Komitent) entity;
            tfSifra.setVal(komitent.getSfrKomitent());
            tfNazivKupca.setVal(komitent.getNaziv());
        } else if (entity instanceof Tarifnagrupa) {
            tarifnagrupa = (Tarifnagrupa) entity;
            tfTarifna.setVal(tarifnagrupa.getOznTarGr());
            // The name field gets the rate value, the same value the Tarifna verifier divides by
            // 100.
            tfTarifnaNaziv.setVal(tarifnagrupa.getStopa());
        }
    }
}

/*
 * Builds a modal dialog for choosing how a stock list is built and returns the choice as one
 * pipe-separated string. The static getKriterijum opens the dialog and blocks until it is
 * disposed. A listener on the "Izbor" group enables or disables the quantity and price groups, and
 * shows or hides the date and name inputs that match the selected mode. Pressing "Potvrdi" runs
 * actionPerformed, which builds the string into the kriterijum field and closes the dialog;
 * getKriterijum then returns that field.
 */
package rs.evvinor.analitike.gui.artikli.lagerLista;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;

import org.jdesktop.application.Application;

import rs.evvinor.db.entity.Radnajedinica;
import rs.evvinor.swing.PzButton;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.PzPanelHeader;
import rs.evvinor.swing.PzRadioGroup;
import rs.evvinor.swing.event.PzRadioGroupEvent;
import rs.evvinor.swing.event.PzRadioGroupListener;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;
import rs.evvinor.swing.fields.PzDateField;
import rs.evvinor.swing.fields.PzTextField;

/**
 * Dialog koji omogućava zadavanje kriterijuma za formiranje lager liste.
 * Odabir tipa formiranja liste, vrste količine, vrste cene i sortiranja.
 * Rezultat je string čiji su delovi razdvojeni znakom '|':
 * izbor, količina, cena, dodatni parametar (datum, naziv ili period) i sortiranje.
 */
@SuppressWarnings("serial")
public class PzDialogKriterijumZaAnalizu extends PzDialog {

    /**
     * Captions of the "Izbor" radio buttons; they also serve as keys for getChildButton and for
     * the comparisons in the selection listener.
     */
    public final static String TRENUTNA = "Trenutna";
    public final static String POCETNO_STANJE = "Pocetno stanje";
    public final static String BEZ_PROMENE_U_GODINI = "Bez promene u godini";
    public final static String NEPRODATI_OD = "Neprodati od";
    public final static String NAJVECA_NABAVKA = "Najveća NABAVKA";
    public final static String NAJVECA_PRODAJA = "Najveća PRODAJA";
    public final static String PALI_NA_NULU = "\"Pali\"na NULU";
    public final static String SA_PALI_NA_NULU = "Sa \"Pali\"na 0";
    public final static String PO_POCETKU_NAZIVA = "Po početku naziva";
    public final static String KLJUCNA_REC = "Ključna reč";
    public final static String PO_PROMETU = "Po prometu";

    /**
     * Captions of the "Količina" buttons; the action command set on each one, not the caption,
     * goes into the result string.
     */
    public final static String RASPOLOZIVA = "RASPOLOŽIVA(umanjena za alociranu)";
    public final static String UKUPNA = "UKUPNA";
    public final static String ALOCIRANA = "ALOCIRANA";

    /**
     * Captions of the "Cena" buttons; CENA_TRENUTNA gets the command "trenutna", the same command
     * as the TRENUTNA mode, and only its position in the result string tells the two apart.
     */
    public final static String CENA_TRENUTNA = "CENA je trenutna";
    public final static String CENA_U_POENIMA = "CENA je u poenima";
    public final static String CENA_BAZNA = "CENA je bazna";
    public final static String CENA_PRNC = "CENA je PRNC";
    public final static String CENA_ZADNJA_NABAVNA = "Zadnja nabavna";

    /**
     * Captions of the sort buttons; rbSortiranje is built from equal string literals, so these
     * constants still find its buttons through getChildButton.
     */
    public final static String PO_NAZIVU = "Po nazivu";
    public final static String PO_SIFRI = "Po šifri";

    private PzPanel pnlRadioButton;

    private PzRadioGroup<String> rbIzbor;
    private PzRadioGroup<String> rbKolicina;
    private PzRadioGroup<String> rbCena;
    private PzRadioGroup<String> rbSortiranje;

    private PzDateField dfKrajnji;
    private JLabel lblDatumDo;
    private PzPanel mainPanel;
    private PzTextField tfNaziv;
    private JLabel lblNaziv;
    private PzDateField dfDatum;
    private JLabel lblNeprodato;
    private PzButton btnPotvrdi;
    private PzPanelHeader header;

    /**
     * Result string; it stays null unless actionPerformed has run.
     */
    private String kriterijum;
    private Radnajedinica rj;
    private final String qFilter = "";

    /**
     * After initGUI selects TRENUTNA, all optional inputs are hidden by hand. The selection
     * listener is added only after setSelectedValue(TRENUTNA), so it never applied this initial
     * state.
     */
    public PzDialogKriterijumZaAnalizu(JFrame frame) {
        super(frame);
        initGUI();

        rj = (Radnajedinica) getSession().getParameter("RJ");
        setVisibleD(false);
        setVisibleDK(false);
        setVisibleF(false);
    }

    /**
     * Same setup as the JFrame constructor, for a dialog owner; getKriterijum uses this one.
     */
    public PzDialogKriterijumZaAnalizu(PzDialog dialog) {
        super(dialog);
        initGUI();

        rj = (Radnajedinica) getSession().getParameter("RJ");
        setVisibleD(false);
        setVisibleDK(false);
        setVisibleF(false);
    }

    /**
     * Builds every component. Any exception is passed to PzMysqlExceptionHandler instead of
     * leaving the constructor, so the caller still gets a dialog object.
     */
    private void initGUI() {
        try
        {
            BorderLayout thisLayout = new BorderLayout();
            this.getContentPane().setLayout(thisLayout);
            setTitle("Lager lista");

            mainPanel = new PzPanel();
            mainPanel.setPaintGradient(true);
            BorderLayout mainPanelLayout = new BorderLayout();
            getContentPane().add(mainPanel, BorderLayout.CENTER);
            mainPanel.setLayout(mainPanelLayout);
            mainPanel.setPreferredSize(new Dimension(461, 459));

            header = new PzPanelHeader();
            mainPanel.add(header, BorderLayout.NORTH);
            header.setTitle("Kriterijum za formiranje liste");
            header.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/analitike/resource/img/document.png")));
            header.setPreferredSize(new Dimension(465, 91));
            header.setOpaque(false);

            pnlRadioButton = new PzPanel();
            GridBagLayout gridLayout = new GridBagLayout();
            mainPanel.add(pnlRadioButton, BorderLayout.CENTER);
            pnlRadioButton.setLayout(gridLayout);
            pnlRadioButton.setPreferredSize(new Dimension(463, 371));
            // The last row and the last column get the only nonzero weights, so they take up any
            // extra height or width. The fixed rowHeights and columnWidths set the size of the
            // rest of the grid.
            gridLayout.rowWeights = new double[]{0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.1};
            gridLayout.rowHeights = new int[]{102, 120, 67, 10, 25, 18, 32, 7};
            gridLayout.columnWeights = new double[]{0.0, 0.0, 0.0, 0.1};
            gridLayout.columnWidths = new int[]{103, 124, 103, 124};
            pnlRadioButton.setOpaque(false);

            {
                rbIzbor = new PzRadioGroup<String>(new String[]{TRENUTNA, POCETNO_STANJE, BEZ_PROMENE_U_GODINI, NEPRODATI_OD, NAJVECA_NABAVKA, NAJVECA_PRODAJA, PALI_NA_NULU, SA_PALI_NA_NULU, PO_POCETKU_NAZIVA, KLJUCNA_REC, PO_PROMETU});
                BoxLayout rbIzborLayout = new BoxLayout(rbIzbor, javax.swing.BoxLayout.Y_AXIS);
                rbIzbor.setLayout(rbIzborLayout);
                // "Izbor" spans columns 0-1 and rows 0-2, the whole left side. The quantity, price
                // and sort groups are stacked in columns 2-3 of rows 0, 1 and 2.
                pnlRadioButton.add(rbIzbor, new GridBagConstraints(0, 0, 2, 3, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(10, 10, 0, 0), 0, 0));
                rbIzbor.setBorder(BorderFactory.createTitledBorder("Izbor"));
                rbIzbor.setSelectedValue(TRENUTNA);
                rbIzbor.setOpaque(false);

                //dodeljivanje action commanda
                rbIzbor.getChildButton(TRENUTNA).setActionCommand("trenutna");
                rbIzbor.getChildButton(POCETNO_STANJE).setActionCommand("pocetno_stanje");
                rbIzbor.getChildButton(BEZ_PROMENE_U_GODINI).setActionCommand("bez_promene_u_godini");
                rbIzbor.getChildButton(NEPRODATI_OD).setActionCommand("neprodati_od");
                rbIzbor.getChildButton(NAJVECA_NABAVKA).setActionCommand("najveca_nabavka");
                rbIzbor.getChildButton(NAJVECA_PRODAJA).setActionCommand("najveca_prodaja");
                rbIzbor.getChildButton(PALI_NA_NULU).setActionCommand("pali_na_nulu");
                rbIzbor.getChildButton(SA_PALI_NA_NULU).setActionCommand("sa_pali_na_nulu");
                rbIzbor.getChildButton(PO_POCETKU_NAZIVA).setActionCommand("pocetak_naziva");
                rbIzbor.getChildButton(KLJUCNA_REC).setActionCommand("kljucna_rec");
                rbIzbor.getChildButton(PO_PROMETU).setActionCommand("promet");

                rbIzbor.addRadioGroupListener(new PzRadioGroupListener() {

                    @Override
                    public void selectionChanged(PzRadioGroupEvent evt) {
                        if (evt.getValue().equals(TRENUTNA)) {
                            setEnabledK(true);
                            setEnabledC(true);

                            setVisibleF(false);
                            setVisibleD(false);
                            setVisibleDK(false);
                        } else if (evt.getValue().equals(POCETNO_STANJE) || evt.getValue().equals(BEZ_PROMENE_U_GODINI)
                            || evt.getValue().equals(NAJVECA_NABAVKA) || evt.getValue().equals(NAJVECA_PRODAJA)) {
                            setEnabledK(false);
                            setEnabledC(false);

                            setVisibleF(false);
                            setVisibleDK(false);
                            setVisibleD(false);
                        } else if (evt.getValue().equals(NEPRODATI_OD)) {
                            setEnabledK(false);
                            setEnabledC(false);

                            setVisibleF(false);
                            setVisibleD(true);
                            setVisibleDK(false);
                            lblNeprodato.setText("Neprodato od:");
                        } else if (evt.getValue().equals(PALI_NA_NULU)) {
                            setEnabledK(false);
                            setEnabledC(true);

                            setVisibleF(false);
                            setVisibleDK(false);
                            setVisibleD(false);
                        } else if (evt.getValue().equals(SA_PALI_NA_NULU)) {
                            setEnabledK(false);
                            setEnabledC(true);

                            setVisibleF(false);
                            setVisibleDK(false);
                            setVisibleD(false);
                        } else if (evt.getValue().equals(PO_PROMETU)) {
                            setEnabledK(true);
                            setEnabledC(true);

                            setVisibleF(false);
                            setVisibleD(true);
                            setVisibleDK(true);
                            lblNeprodato.setText("Početni datum");
                        } else if (evt.getValue().equals(PO_POCETKU_NAZIVA)) {
                            setEnabledK(true);
                            setEnabledC(true);

                            setVisibleF(true);
                            setVisibleDK(false);
                            setVisibleD(false);
                            lblNaziv.setText("Početak naziva");
                        } else if (evt.getValue().equals(KLJUCNA_REC)) {
                            setEnabledK(true);
                            setEnabledC(true);

                            setVisibleF(true);
                            setVisibleD(false);
                            setVisibleDK(false);
                            lblNaziv.setText("Ključna reč");
                        }
                    }
                });
            }

            // Both the quantity and price groups start with their first option selected, so every
            // part of the result string has a value even if the user never touches them.
            rbKolicina = new PzRadioGroup<String>(new String[]{RASPOLOZIVA, UKUPNA, ALOCIRANA});
            BoxLayout rbKolicinaLayout = new BoxLayout(rbKolicina, javax.swing.BoxLayout.Y_AXIS);
            rbKolicina.setLayout(rbKolicinaLayout);
            pnlRadioButton.add(rbKolicina, new GridBagConstraints(2, 0, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(10, 0, 0, 10), 0, 0));
            rbKolicina.setBorder(BorderFactory.createTitledBorder("Količina"));
            rbKolicina.setSelectedValue(RASPOLOZIVA);
            rbKolicina.setOpaque(false);

            //dodela action commanda
            rbKolicina.getChildButton(RASPOLOZIVA).setActionCommand("raspoloziva");
            rbKolicina.getChildButton(UKUPNA).setActionCommand("ukupna");
            rbKolicina.getChildButton(ALOCIRANA).setActionCommand("alocirana");

            {
                rbCena = new PzRadioGroup<String>(new String[]{CENA_TRENUTNA, CENA_U_POENIMA, CENA_BAZNA, CENA_PRNC, CENA_ZADNJA_NABAVNA});
                BoxLayout rbCenaLayout = new BoxLayout(rbCena, javax.swing.BoxLayout.Y_AXIS);
                rbCena.setLayout(rbCenaLayout);
                pnlRadioButton.add(rbCena, new GridBagConstraints(2, 1, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 10), 0, 0));
                rbCena.setBorder(BorderFactory.createTitledBorder("Cena"));
                rbCena.setSelectedValue(CENA_TRENUTNA);
                rbCena.setOpaque(false);

                //dodela action commanda
                rbCena.getChildButton(CENA_TRENUTNA).setActionCommand("trenutna");
                rbCena.getChildButton(CENA_U_POENIMA).setActionCommand("poeni");
                rbCena.getChildButton(CENA_BAZNA).setActionCommand("bazna");
                rbCena.getChildButton(CENA_PRNC).setActionCommand("prnc");
                rbCena.getChildButton(CENA_ZADNJA_NABAVNA).setActionCommand("zadnjaNabavna");
            }
            {
                // lblNeprodato and lblNaziv share grid cell (0,4). dfDatum shares cell (1,4) with
                // tfNaziv, which also spans the columns of the end-date inputs. The listener never
                // shows the name set and the date sets together, so these components do not
                // overlap on screen.
                lblNeprodato = new JLabel();
                pnlRadioButton.add(lblNeprodato, new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 10, 2, 0), 0, 0));
                lblNeprodato.setText("Neprodato od:");
            }
            {
                dfDatum = new PzDateField();
                pnlRadioButton.add(dfDatum, new GridBagConstraints(1, 4, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 2, 0), 0, 0));
            }
            {
            	lblNaziv = new JLabel();
            	pnlRadioButton.add(lblNaziv, new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 10, 0, 0), 0, 0));
            	lblNaziv.setText("Početak naziva");
            }    
            {
            	tfNaziv = new PzTextField();
            	pnlRadioButton.add(tfNaziv, new GridBagConstraints(1, 4, 3, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 10), 0, 0));
            }
            {
                btnPotvrdi = new PzButton();
                // btnPotvrdi sends its clicks to this dialog's actionPerformed, which finishes the
                // dialog.
                pnlRadioButton.add(btnPotvrdi, new GridBagConstraints(1, 6, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 50, 0, 0), 0, 0));
                btnPotvrdi.setText("Potvrdi");
                btnPotvrdi.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/analitike/resource/img/check.png")));
                btnPotvrdi.addActionListener(this);
            }
            {
                lblDatumDo = new JLabel();
                pnlRadioButton.add(lblDatumDo, new GridBagConstraints(2, 4, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 10, 0, 0), 0, 0));
                lblDatumDo.setText("Krajnji datum");
            }
            {
                dfKrajnji = new PzDateField();
                pnlRadioButton.add(dfKrajnji, new GridBagConstraints(3, 4, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 3, 10), 0, 0));
            }
            {
                // rbSortiranje is built from literals that equal PO_NAZIVU and PO_SIFRI.
                rbSortiranje = new PzRadioGroup<String>(new String[]{"Po nazivu", "Po šifri"});
                BoxLayout rbSortiranjeLayout = new BoxLayout(rbSortiranje, javax.swing.BoxLayout.Y_AXIS);
                rbSortiranje.setLayout(rbSortiranjeLayout);
                pnlRadioButton.add(rbSortiranje, new GridBagConstraints(2, 2, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 10), 0, 0));
                rbSortiranje.setBorder(BorderFactory.createTitledBorder("Sortiranje"));
                rbSortiranje.setSelectedValue(PO_NAZIVU);
                rbSortiranje.setOpaque(false);

                //dodela action commanda
                rbSortiranje.getChildButton(PO_NAZIVU).setActionCommand("sort_naziv");
                rbSortiranje.getChildButton(PO_SIFRI).setActionCommand("sort_sifra");
            }
            // pack sizes the dialog from the preferred sizes, and setSize then replaces that with
            // a fixed 500x543 that cannot be resized.
            this.pack();
            this.setSize(500, 543);
            this.setResizable(false);
            // Runs last so that resource injection reaches every component already added to the
            // content pane.
            Application.getInstance().getContext().getResourceMap(
                    getClass()).injectComponents(
                    this.getContentPane());
        } catch (Exception e) {
            PzMysqlExceptionHandler.handle(this, e);
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        kriterijum = rbIzbor.getSelectedButton().getActionCommand() + "|"
                + rbKolicina.getSelectedButton().getActionCommand() + "|"
                + rbCena.getSelectedButton().getActionCommand() + "|"
                + (rbIzbor.getSelectedValue().equals("Neprodati od") ? dfDatum.getVal().toString() : rbIzbor.getSelectedValue().equals("Po početku naziva") ? tfNaziv.getVal() : rbIzbor.getSelectedValue().equals("Ključna reč") ? tfNaziv.getVal() : rbIzbor.getSelectedValue().equals("Po prometu") ? (dfDatum.getVal().toString() + ";" + dfKrajnji.getVal().toString()) : "") + "|" + rbSortiranje.getSelectedButton().getActionCommand();
        // Disposing ends the modal wait in getKriterijum, which can then read kriterijum.
        dispose();
    }

    /**
     * K toggles the quantity group. The listener turns it off for modes whose result does not
     * depend on quantity.
     */
    private void setEnabledK(boolean enabled) {
        rbKolicina.setEnabled(enabled);
    }

    private void setEnabledC(boolean enabled) {
        rbCena.setEnabled(enabled);
    }
    
    /**
     * F toggles the label and text field used by the two name modes.
     */
    private void setVisibleF(boolean visible) {
    	lblNaziv.setVisible(visible);
        tfNaziv.setVisible(visible);
    }

    /**
     * D toggles the first date and its label, which the listener relabels for each mode that uses
     * them.
     */
    private void setVisibleD(boolean visible) {
        lblNeprodato.setVisible(visible);
        dfDatum.setVisible(visible);
    }

    /**
     * DK toggles the end-date pair, which only "Po prometu" shows.
     */
    private void setVisibleDK(boolean visible) {
        lblDatumDo.setVisible(visible);
        dfKrajnji.setVisible(visible);
    }

    /**
     * Because setModal(true) comes before setVisible(true), the setVisible call blocks until the
     * dialog is disposed. The value returned is whatever actionPerformed stored, or null if it
     * never ran.
     */
    public static String getKriterijum(PzDialog parent) {
        PzDialogKriterijumZaAnalizu dlg = new PzDialogKriterijumZaAnalizu(parent);
        dlg.setLocationRelativeTo(parent);
        dlg.setModal(true);
        dlg.setVisible(true);
        return dlg.getKriterijum();
    }

    private String getKriterijum() {
        return kriterijum;
    }
}

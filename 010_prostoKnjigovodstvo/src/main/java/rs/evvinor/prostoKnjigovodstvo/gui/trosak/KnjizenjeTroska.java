/*
 * Shows a dialog for entering a new supplier invoice recorded as an expense (RacunDobavljaca), or
 * for editing one already in the caller's table. The constructor builds the form with initGUI,
 * reads the session parameters "tabela" and "update", and then calls postInit, which either fills
 * the form from the table's selected invoice or prepares an empty entry. setEntity receives the
 * chosen Komitent and turns the VAT controls on or off depending on whether the partner is
 * domestic and pays VAT; the radio group listener shows or clears the tax table. actionPerformed
 * validates the form, copies the field values into the invoice, saves it in one transaction and
 * then passes the result back to the caller's table. The komitent and faktura fields carry state
 * between these steps.
 */
package rs.evvinor.prostoKnjigovodstvo.gui.trosak;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;

import javax.persistence.EntityManager;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.InputVerifier;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JScrollPane;

import rs.evvinor.db.PzDokumentManager;
import rs.evvinor.db.PzEntity;
import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.PzEntityManagerFactory;
import rs.evvinor.db.entity.Komitent;
import rs.evvinor.db.entity.RacunDobavljaca;
import rs.evvinor.globals.TipDokumentConfig;
import rs.evvinor.prostoKnjigovodstvo.gui.knjizenje.akcije.PzComponentFactory;
import rs.evvinor.sifarnici.gui.PzDialogKomintenti;
import rs.evvinor.swing.PzButton;
import rs.evvinor.swing.PzChoice;
import rs.evvinor.swing.PzComboBox;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.PzRadioGroup;
import rs.evvinor.swing.PzTable;
import rs.evvinor.swing.custom.PzTablePorez;
import rs.evvinor.swing.event.PzRadioGroupEvent;
import rs.evvinor.swing.event.PzRadioGroupListener;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;
import rs.evvinor.swing.fields.PzDateField;
import rs.evvinor.swing.fields.PzDoubleField;
import rs.evvinor.swing.fields.PzField;
import rs.evvinor.swing.fields.PzFieldIndikator;
import rs.evvinor.swing.fields.PzTextField;
import rs.evvinor.swing.util.PzSwingUtility;

public class KnjizenjeTroska extends PzDialog {
    private static final String SA_PRAVOM = "Sa pravom na odbitak PDV-a";
    private static final String BEZ_PRAVOM = "Bez prava na odbitak PDV-a";
    private static final String OSLOBODJEN_PDV = "Oslobođen PDV-a";
    private PzPanel mainPanel;
    private JLabel lblSifraDobavljaca;
    private JLabel lblBrojFakture;
    private JLabel lblIznosFakture;
    private JLabel lblDatumFakture;
    private JLabel lblTipTroska;
    private PzDateField dfDatumValute;
    private JLabel lblDatumValute;
    private PzDateField dfDatumFakture;
    private PzDateField dfDatumKnjizenja;
    private JLabel lblDatumKnjizenja;
    private PzDoubleField dfObracunatIznos;
    private JLabel lblObracunatIznos;
    private JScrollPane scrollPane;
    private PzRadioGroup panelRbs1;
    private PzDoubleField dfIznos;
    private PzTextField tfBrojFakture;
    private PzTextField tfNaziv;
    private PzFieldIndikator indSifra;
    private PzTextField tfSifra;
    private PzFieldIndikator indFaktura;
    private JButton btnPotvrdi;
    private PzComboBox cbTipTroska;
    private PzTablePorez tblPorez;
    /**
     * Partner the invoice belongs to. It is set by setEntity, or from the selected invoice in
     * postInit when editing. The invoice-number verifier and actionPerformed both read it, the
     * latter to pick the tax mode, so it must be set before either runs.
     */
    private Komitent komitent;
    /**
     * Invoice being saved. In update mode this is the table's selected entity itself, changed in
     * place. In insert mode it is replaced by a new instance when the user confirms.
     */
    private RacunDobavljaca faktura;
    /**
     * Caller's expense table, taken from the session. It supplies the entity to edit and receives
     * the saved result afterwards.
     */
    private final PzTable tblTrosak;
    /**
     * True when the session asks for an existing invoice to be edited. postInit uses it to choose
     * the button's action command and whether to fill the form.
     */
    private final boolean update;
    private PzFieldIndikator indIznos;
    private PzTextField tfTipKomitenta;

    /**
     * initGUI must run first because postInit writes into the components it creates. Both session
     * parameters are read after it and before postInit, which needs them. The session must supply
     * "update", because a null value would throw when unboxed to boolean.
     */
    public KnjizenjeTroska(PzDialog parent) {
        super(parent);
        initGUI();
        tblTrosak = (PzTable) getSession().getParameter("tabela");
        update = (Boolean) getSession().getParameter("update");
        postInit();

    }

    /**
     * Replaces the "potvrdi" command that initGUI gave the confirm button with "insert" or
     * "update", which selects the save path in actionPerformed. In update mode it also copies the
     * invoice into the fields and locks the partner code and invoice number, so neither can change
     * on an existing document.
     */
    private void postInit() {
        if (update) {
            btnPotvrdi.setActionCommand("update");
            faktura = (RacunDobavljaca) tblTrosak.getSelectedEntity();
            tfSifra.setVal(faktura.getKomitent().getSfrKomitent());
            tfSifra.setEnabled(false);
            tfNaziv.setVal(faktura.getKomitent().getNaziv());
            tfBrojFakture.setVal(faktura.getOznDokumenta());
            tfBrojFakture.setEnabled(false);
            dfIznos.setVal(faktura.getIznos());
            dfDatumKnjizenja.setVal(faktura.getDatum());
            dfDatumFakture.setVal(faktura.getDatFakture());
            dfDatumValute.setVal(faktura.getDatDPO());
            dfIznos.setVal(faktura.getIznos());
            // Maps the stored sub-type back to a combo index, the reverse of the mapping in
            // actionPerformed. For example, PODTIP_TROSKOVI_USLUGA selects index 2, which holds
            // the choice with value 3. A sub-type matching none of the four leaves the combo on
            // its default selection.
            if (faktura.getPodTip().equals(TipDokumentConfig.get().PODTIP_NE_IDE_U_PK1)) {
                cbTipTroska.setSelectedIndex(0);
            } else if (faktura.getPodTip().equals(TipDokumentConfig.get().PODTIP_TROSKOVI_ZARADE)) {
                cbTipTroska.setSelectedIndex(1);
            } else if (faktura.getPodTip().equals(TipDokumentConfig.get().PODTIP_TROSKOVI_USLUGA)) {
                cbTipTroska.setSelectedIndex(2);
            } else if (faktura.getPodTip().equals(TipDokumentConfig.get().PODTIP_FINANSIJKSI_RASHODI)) {
                cbTipTroska.setSelectedIndex(3);
            }
            komitent = faktura.getKomitent();
            // Only a domestic VAT payer gets an editable tax table, filled from the invoice's
            // stored tax lines, and an enabled VAT choice. Any other partner gets both disabled
            // and a note in tfTipKomitenta saying whether it is foreign or not a VAT payer.
            if ((komitent.getDomaciKomitent() == 1) && (komitent.getObveznikPDV() == 1)) {
                tblPorez.setFocusable(true);
                tblPorez.setEnabled(true);
                tblPorez.setPorezi(faktura.getTaksakalkulacijas(), true);
                panelRbs1.setEnabled(true);
                // The three checks are independent. A value matching none of them leaves the radio
                // group on its current selection.
                if (faktura.getPdv().equals("SA_PRAVOM")) {
                    panelRbs1.setSelectedIndex(0);
                }
                if (faktura.getPdv().equals("BEZ_PRAVA")) {
                    panelRbs1.setSelectedIndex(1);
                }
                if (faktura.getPdv().equals("OSLOBODJENO")) {
                    panelRbs1.setSelectedIndex(2);
                }
            } else {
                tblPorez.setFocusable(false);
                tblPorez.setEnabled(false);
                panelRbs1.setFocusable(false);
                panelRbs1.setEnabled(false);
                if (komitent.getDomaciKomitent() == 0) {
                    tfTipKomitenta.setVal("Inostrani komitent");
                } else {
                    tfTipKomitenta.setVal("NIJE obveznik PDV-a");
                }
            }
            mainPanel.updateAllFieldsState();
        } else {
            // New invoice: komitent stays null until setEntity receives a partner.
            btnPotvrdi.setActionCommand("insert");
        }
    }

    /**
     * Builds the form on a GridBagLayout inside a gradient PzPanel, attaches the verifier, state
     * indicators and listeners, and then sizes the dialog. Any exception is passed to
     * PzMysqlExceptionHandler rather than escaping the constructor.
     */
    private void initGUI() {
        try {
            {
                BorderLayout thisLayout = new BorderLayout();
                this.getContentPane().setLayout(thisLayout);
                this.setTitle("KNJIŽENJE TROŠKA");
                {
                    mainPanel = new PzPanel();
                    mainPanel.setPaintGradient(true);
                    getContentPane().add(mainPanel, BorderLayout.CENTER);
                    GridBagLayout mainPanelLayout = new GridBagLayout();
                    mainPanel.setPreferredSize(new java.awt.Dimension(648, 307));
                    // The grid has ten rows and eight columns, and only the last row and the last
                    // column carry weight, so any extra space goes there. The fixed column widths
                    // add up to 723 pixels (88+120+101+120+100+120+67+7), which fits in the
                    // 736-pixel width set at the end.
                    mainPanelLayout.rowWeights = new double[]{0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.1};
                    mainPanelLayout.rowHeights = new int[]{20, 7, 7, 20, 20, 7, 7, 25, 20, 20};
                    mainPanelLayout.columnWeights = new double[]{0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.1};
                    mainPanelLayout.columnWidths = new int[]{88, 120, 101, 120, 100, 120, 67, 7};
                    mainPanel.setLayout(mainPanelLayout);
                    {
                        lblSifraDobavljaca = new JLabel();
                        mainPanel.add(lblSifraDobavljaca, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
                                GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 3, 0), 0, 0));
                        lblSifraDobavljaca.setName("lblSifraDobavljaca");
                    }
                    {
                        tfSifra = new PzTextField();
                        mainPanel.add(tfSifra, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
                                GridBagConstraints.BOTH, new Insets(0, 0, 3, 0), 0, 0));
                        // Declares the code as a reference to Komitent, with PzDialogKomintenti as
                        // its lookup dialog. The message is the text shown when a code cannot be
                        // found.
                        tfSifra.setFKField(Komitent.class, PzDialogKomintenti.class, true, "Šifra komitenta nije načena!");
                    }
                    {
                        indSifra = new PzFieldIndikator();
                        mainPanel.add(indSifra, new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                                GridBagConstraints.VERTICAL, new Insets(0, 2, 0, 0), 0, 0));
                    }
                    {
                        tfNaziv = new PzTextField();
                        // tfNaziv starts in column 2 like indSifra and spans three columns; its
                        // 20-pixel left inset leaves room for the indicator in the same cell. It
                        // is display-only and filled from the chosen partner.
                        mainPanel.add(tfNaziv, new GridBagConstraints(2, 1, 3, 1, 0.0, 0.0, GridBagConstraints.CENTER,
                                GridBagConstraints.BOTH, new Insets(0, 20, 3, 2), 0, 0));
                        tfNaziv.setFocusable(false);
                        tfNaziv.setEnabled(false);
                    }
                    {
                        lblBrojFakture = new JLabel();
                        mainPanel.add(lblBrojFakture, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
                                GridBagConstraints.BOTH, new Insets(0, 5, 3, 0), 0, 0));
                        lblBrojFakture.setName("lblBrojFakture");
                    }
                    {
                        tfBrojFakture = new PzTextField();
                        mainPanel.add(tfBrojFakture, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
                                GridBagConstraints.BOTH, new Insets(0, 0, 3, 0), 0, 0));
                        // Rejects an invoice number that already exists for the chosen partner. It
                        // queries Kalkulacija rows by document number and partner code; if any row
                        // is found, it shows an error, marks the field invalid and returns false.
                        // An empty field also fails, but leaves the indicator unchanged. A
                        // non-empty unique number is marked valid. The query reads komitent, so a
                        // partner has to be chosen before this field is verified.
                        tfBrojFakture.setInputVerifier(new InputVerifier() {

                            @Override
                            public boolean verify(JComponent input) {
                                PzField field = (PzField) input;
                                if (PzEntityManager.getEm().createQuery("SELECT r FROM Kalkulacija r WHERE r.oznDokumenta=:oznDokumenta AND r.komitent.sfrKomitent=:sfrKomitent").setParameter("oznDokumenta", tfBrojFakture.getVal()).setParameter("sfrKomitent", komitent.getSfrKomitent()).getResultList().size() > 0) {
                                    PzSwingUtility.showErrorMessage(KnjizenjeTroska.this, "Račun " + tfBrojFakture.getVal() + " od dobavljača [" + komitent.getSfrKomitent() + "] " + komitent.getNaziv() + " već postoji. Ne možete nastaviti dalje.");
                                    field.setState(PzFieldIndikator.STATE_INVALID);
                                    return false;
                                }
                                if (!tfBrojFakture.getText().equals("")) {
                                    field.setState(PzFieldIndikator.STATE_VALID);
                                }
                                return !tfBrojFakture.getText().equals("");
                            }

                        });
                    }
                    {
                        lblIznosFakture = new JLabel();
                        mainPanel.add(lblIznosFakture, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
                                GridBagConstraints.BOTH, new Insets(0, 5, 3, 0), 0, 0));
                        lblIznosFakture.setName("lblIznosFakture");
                    }
                    {
                        dfIznos = new PzDoubleField();
                        mainPanel.add(dfIznos, new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
                                GridBagConstraints.BOTH, new Insets(0, 0, 3, 0), 0, 0));
                        // Turns on input checking for the amount, with the result shown through
                        // indIznos, which is linked further down.
                        dfIznos.setVerifyInput(true);
                    }
                    {
                        // VAT choice group. Each choice carries a String value, such as
                        // "SA_PRAVOM", which actionPerformed stores as the invoice's tax mode and
                        // selectionChangedrgrPdv compares against. Its listener forwards every
                        // selection change to that method.
                        panelRbs1 = PzComponentFactory.createRadioGroup();
                        panelRbs1.addRadioGroupListener(new PzRadioGroupListener() {

                            @Override
                            public void selectionChanged(PzRadioGroupEvent evt) {
                                KnjizenjeTroska.this.selectionChangedrgrPdv(evt);
                            }
                        });
                        BoxLayout panelRBs2Layout = new BoxLayout(panelRbs1, BoxLayout.Y_AXIS);
                        panelRbs1.setLayout(panelRBs2Layout);
                        mainPanel.add(panelRbs1, new GridBagConstraints(0, 4, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER,
                                GridBagConstraints.BOTH, new Insets(0, 5, 3, 0), 0, 0));
                        panelRbs1.setBorder(BorderFactory.createTitledBorder(""));
                        panelRbs1.setOpaque(false);
                    }
                    {
                        scrollPane = new JScrollPane();
                        mainPanel.add(scrollPane, new GridBagConstraints(2, 4, 5, 1, 0.0, 0.0, GridBagConstraints.CENTER,
                                GridBagConstraints.BOTH, new Insets(0, 20, 3, 0), 0, 0));
                        {
                            // Tax table for the invoice. It stays in a scroll pane next to the VAT
                            // choices and is hidden or shown by selectionChangedrgrPdv.
                            tblPorez = PzComponentFactory.createPzTablePorezFakturaDobavljaca();
                            scrollPane.setViewportView(tblPorez);
                        }
                    }
                    {
                        lblObracunatIznos = new JLabel();
                        mainPanel.add(lblObracunatIznos, new GridBagConstraints(0, 5, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
                                GridBagConstraints.BOTH, new Insets(0, 5, 3, 0), 0, 0));
                        lblObracunatIznos.setName("lblObracunatIznos");
                    }
                    {
                        // The tax table creates the computed-amount field from the expression
                        // "$2$+$3$", the same expression it sums when the VAT choice returns to
                        // "SA_PRAVOM". The user cannot focus or edit this field.
                        dfObracunatIznos = tblPorez.createExpresionField("$2$+$3$");
                        mainPanel.add(dfObracunatIznos, new GridBagConstraints(1, 5, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
                                GridBagConstraints.BOTH, new Insets(0, 0, 3, 0), 0, 0));
                        dfObracunatIznos.setName("dfObracunatIznos");
                        dfObracunatIznos.setFocusable(false);
                        dfObracunatIznos.setEnabled(false);
                    }
                    {
                        lblDatumKnjizenja = new JLabel();
                        mainPanel.add(lblDatumKnjizenja, new GridBagConstraints(0, 6, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
                                GridBagConstraints.BOTH, new Insets(0, 5, 3, 0), 0, 0));
                        lblDatumKnjizenja.setName("lblDatumKnjizenja");
                    }
                    {
                        dfDatumKnjizenja = new PzDateField();
                        mainPanel.add(dfDatumKnjizenja, new GridBagConstraints(1, 6, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
                                GridBagConstraints.BOTH, new Insets(0, 0, 3, 0), 0, 0));
                    }
                    {
                        lblDatumFakture = new JLabel();
                        mainPanel.add(lblDatumFakture, new GridBagConstraints(2, 6, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
                                GridBagConstraints.BOTH, new Insets(0, 20, 3, 0), 0, 0));
                        lblDatumFakture.setName("lblDatumFakture");
                    }
                    {
                        dfDatumFakture = new PzDateField();
                        mainPanel.add(dfDatumFakture, new GridBagConstraints(3, 6, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
                                GridBagConstraints.BOTH, new Insets(0, 0, 3, 0), 0, 0));
                    }
                    {
                        lblDatumValute = new JLabel();
                        mainPanel.add(lblDatumValute, new GridBagConstraints(4, 6, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
                                GridBagConstraints.BOTH, new Insets(0, 25, 3, 0), 0, 0));
                        lblDatumValute.setName("lblDatumValute");
                    }
                    {
                        dfDatumValute = new PzDateField();
                        mainPanel.add(dfDatumValute, new GridBagConstraints(5, 6, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
                                GridBagConstraints.BOTH, new Insets(0, 0, 3, 0), 0, 0));
                    }
                    {
                        lblTipTroska = new JLabel();
                        mainPanel.add(lblTipTroska, new GridBagConstraints(0, 7, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
                                GridBagConstraints.BOTH, new Insets(0, 5, 0, 0), 0, 0));
                        lblTipTroska.setName("lblTipTroska");
                    }
                    {
                        cbTipTroska = new PzComboBox();
                        mainPanel.add(cbTipTroska, new GridBagConstraints(1, 7, 6, 1, 0.0, 0.0, GridBagConstraints.CENTER,
                                GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                        // Choice values 1 to 4 follow the combo order, so index i holds value i+1.
                        // postInit and actionPerformed both rely on this order to map between the
                        // combo and the PODTIP constants.
                        cbTipTroska.addItem(new PzChoice("Ne ide u PK1", 1));
                        cbTipTroska.addItem(new PzChoice("Zarade, naknade i ostali lični rashodi(52)", 2));
                        cbTipTroska.addItem(new PzChoice("Proizvodne usluge, amortizacija i nematerijalni troškovi(grupe 53 do 55)", 3));
                        cbTipTroska.addItem(new PzChoice("Finansijski i ostali rashodi(grupe 56 do 59)", 4));
                    }

                    {
                        btnPotvrdi = new PzButton();
                        mainPanel.add(btnPotvrdi, new GridBagConstraints(3, 8, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
                                GridBagConstraints.HORIZONTAL, new Insets(10, 0, 0, 0), 0, 0));
                        btnPotvrdi.setText("Potvrdi");
                        btnPotvrdi.setBounds(195, 12, 80, 30);
                        btnPotvrdi.setFont(new java.awt.Font("Tahoma", java.awt.Font.BOLD, 12));
                        btnPotvrdi.setIcon(new ImageIcon(this.getClass().getClassLoader().getResource("rs/evvinor/prostoKnjigovodstvo/resource/img/check.png")));
                        btnPotvrdi.setPreferredSize(new java.awt.Dimension(144, 36));
                        // The dialog itself handles the click. postInit replaces the command set
                        // here with "insert" or "update", and actionPerformed acts only on those
                        // two.
                        btnPotvrdi.addActionListener(this);
                        btnPotvrdi.setActionCommand("potvrdi");
                    }
                    {
                        indFaktura = new PzFieldIndikator();
                        mainPanel.add(indFaktura, new GridBagConstraints(2, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                                GridBagConstraints.NONE, new Insets(0, 3, 0, 0), 0, 0));
                    }
                    {
                        tfTipKomitenta = new PzTextField();
                        mainPanel.add(tfTipKomitenta, new GridBagConstraints(5, 1, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER,
                                GridBagConstraints.BOTH, new Insets(0, 2, 3, 0), 0, 0));
                        tfTipKomitenta.setFocusable(false);
                        tfTipKomitenta.setEnabled(false);
                    }
                    {
                        indIznos = new PzFieldIndikator();
                        mainPanel.add(indIznos, new GridBagConstraints(2, 3, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                                GridBagConstraints.NONE, new Insets(0, 2, 0, 0), 0, 0));
                    }
                    // Links each input to the indicator placed next to it, so state changes, such
                    // as those set by the invoice-number verifier, appear beside the field.
                    tfSifra.setStateIndikator(indSifra);
                    tfBrojFakture.setStateIndikator(indFaktura);
                    dfIznos.setStateIndikator(indIznos);
                }
            }
            // pack lays out the components, and setSize then replaces the packed size with a fixed
            // 736 by 360 window that cannot be resized.
            this.pack();
            this.setSize(736, 360);
            this.setResizable(false);
            this.setRestorable(false);
            // The labels get no text in code. injectComponents fills properties of named
            // components from this class's resource map, which is why each label is given a name
            // with setName.
            org.jdesktop.application.Application.getInstance().getContext().
                    getResourceMap(getClass()).
                    injectComponents(this.getContentPane());
        } catch (Exception e) {
            PzMysqlExceptionHandler.handle(this, e);
        }
    }

    /**
     * Runs on a confirm click and casts the event source to PzButton. Nothing happens unless
     * validateForm(true) passes. Each save uses a new EntityManager, which is closed in finally
     * whether the save succeeds or fails.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        if (!mainPanel.validateForm(true)) {
            return;
        }
        PzButton button = (PzButton) e.getSource();
        String actionCommand = button.getActionCommand();
        EntityManager em = PzEntityManagerFactory.getInstance().createEm();
        try {
            // Insert path: builds a new invoice from the form. The value date field fills the DPO,
            // turnover and value dates alike, and the message is always left empty.
            if (actionCommand.equals("insert")) {
                em.getTransaction().begin();
                // snima novi troškove
                faktura = new RacunDobavljaca();
                faktura.setKomitent(komitent);
                faktura.setOznDokumenta(tfBrojFakture.getVal());
                faktura.setTip(TipDokumentConfig.get().RACUN_DOBAVLJACA);
                faktura.setDatFakture(dfDatumFakture.getVal());
                faktura.setDatum(dfDatumKnjizenja.getVal());
                faktura.setDatDPO(dfDatumValute.getVal());
                faktura.setDatPrometa(dfDatumValute.getVal());
                faktura.setDatValute(dfDatumValute.getVal());
                faktura.setIznos(dfIznos.getBigDecimal());
                faktura.setPoruka("");
                // Tax mode: a foreign partner gives "INO", a domestic partner that does not pay
                // VAT gives "NIJE_OBVEZNIK", and only a domestic VAT payer uses the selected radio
                // choice's value, for example "SA_PRAVOM".
                if (komitent.getDomaciKomitent() == 0) {
                    faktura.setPorez("INO");
                } else {
                    if (komitent.getObveznikPDV() == 0) {
                        faktura.setPorez("NIJE_OBVEZNIK");
                    } else {
                        faktura.setPorez((String) ((PzChoice) panelRbs1.getSelectedValue()).getValue());
                    }
                }
                // Reverse of the mapping in postInit: for example, choice value 2 becomes
                // PODTIP_TROSKOVI_ZARADE. getValue() is compared against boxed Integers, which
                // matches the int values given to each PzChoice in initGUI. A value outside 1 to 4
                // leaves the sub-type unset.
                if (cbTipTroska.getSelectedChoice().getValue().equals(1)) {
                    faktura.setPodTip(TipDokumentConfig.get().PODTIP_NE_IDE_U_PK1);
                } else if (cbTipTroska.getSelectedChoice().getValue().equals(2)) {
                    faktura.setPodTip(TipDokumentConfig.get().PODTIP_TROSKOVI_ZARADE);
                } else if (cbTipTroska.getSelectedChoice().getValue().equals(3)) {
                    faktura.setPodTip(TipDokumentConfig.get().PODTIP_TROSKOVI_USLUGA);
                } else if (cbTipTroska.getSelectedChoice().getValue().equals(4)) {
                    faktura.setPodTip(TipDokumentConfig.get().PODTIP_FINANSIJKSI_RASHODI);
                }
                // Within one transaction, the document is saved first, then given its tax lines
                // from the table, and then archived.
                PzDokumentManager.getInstance().snimiDokument(faktura, true, null, em);
                faktura.setTaksakalkulacijas(tblPorez.getPorezi());
                PzDokumentManager.getInstance().arhivirajDokument(faktura, true, null, em);
                // The caller's table gets the new row after commit. The dialog closes only after
                // a successful commit.
                em.getTransaction().commit();
                tblTrosak.insertGUI(faktura);
                dispose();
            } else if (actionCommand.equals("update")) {
                em.getTransaction().begin();
                faktura.setOznDokumenta(tfBrojFakture.getVal());
                faktura.setDatFakture(dfDatumFakture.getVal());
                faktura.setDatum(dfDatumKnjizenja.getVal());
                faktura.setDatDPO(dfDatumValute.getVal());
                faktura.setDatPrometa(dfDatumValute.getVal());
                faktura.setDatValute(dfDatumValute.getVal());
                faktura.setPoruka("");
                faktura.setIznos(dfIznos.getBigDecimal());
                if (komitent.getDomaciKomitent() == 0) {
                    faktura.setPorez("INO");
                } else {
                    if (komitent.getObveznikPDV() == 0) {
                        faktura.setPorez("NIJE_OBVEZNIK");
                    } else {
                        faktura.setPorez((String) ((PzChoice) panelRbs1.getSelectedValue()).getValue());
                    }
                }
                if (cbTipTroska.getSelectedChoice().getValue().equals(1)) {
                    faktura.setPodTip(TipDokumentConfig.get().PODTIP_NE_IDE_U_PK1);
                } else if (cbTipTroska.getSelectedChoice().getValue().equals(2)) {
                    faktura.setPodTip(TipDokumentConfig.get().PODTIP_TROSKOVI_ZARADE);
                } else if (cbTipTroska.getSelectedChoice().getValue().equals(3)) {
                    faktura.setPodTip(TipDokumentConfig.get().PODTIP_TROSKOVI_USLUGA);
                } else if (cbTipTroska.getSelectedChoice().getValue().equals(4)) {
                    faktura.setPodTip(TipDokumentConfig.get().PODTIP_FINANSIJKSI_RASHODI);
                }
                // The tax lines are replaced with the table's current rows. These are empty if a
                // VAT choice other than "SA_PRAVOM" was selected or the partner cannot claim VAT.
                faktura.setTaksakalkulacijas(tblPorez.getPorezi());
                PzDokumentManager.getInstance().arhivirajDokument(faktura, true, null, em);
                // The table row is refreshed before the commit, and commitUpdate runs only after
                // the commit succeeds. An exception in between skips commitUpdate and dispose,
                // leaving the dialog open.
                tblTrosak.updateSelectedEntityGUI(faktura);
                em.getTransaction().commit();
                tblTrosak.commitUpdate();
                dispose();
            }
        } catch (Exception ex) {
            // Rolls back only if a transaction was begun and is still active; an error before
            // begin leaves nothing to undo. The dialog stays open after the error is reported, so
            // the user can correct the form and retry.
            if (em.getTransaction().isActive()) {
                em.getTransaction().rollback();
            }
            PzMysqlExceptionHandler.handle(this, ex);
        } finally {
            em.close();
        }
    }

    /**
     * Reacts only to SELECTED events; other events are ignored. Any choice other
     * than "SA_PRAVOM" hides the tax table and clears its rows, so a save then stores no tax
     * lines. Choosing "SA_PRAVOM" recomputes the total.
     */
    protected void selectionChangedrgrPdv(PzRadioGroupEvent evt) {
        if (evt.getStateChange() == ItemEvent.SELECTED) {
            if (!((PzChoice) evt.getValue()).getValue().equals("SA_PRAVOM")) {
                tblPorez.setVisible(false);
                tblPorez.resetPorezi();
            } else {
                tblPorez.setVisible(true);
                dfObracunatIznos.setVal(tblPorez.sumAll("$2$+$3$"));
            }
        }
    }

    /**
     * Receives an entity picked for this dialog. Null is ignored, and so is any entity that is not
     * a Komitent. A Komitent becomes the current partner and resets the VAT controls to match it.
     * Exceptions are reported through PzMysqlExceptionHandler rather than thrown.
     */
    @Override
    public void setEntity(PzEntity entity, Component sender) {
        try {
            if (entity == null) {
                return;
            }
            if (entity instanceof Komitent) {
                komitent = (Komitent) entity;
                // A domestic VAT payer re-enables the tax table and VAT choice and clears the
                // partner-type note. Any other partner disables them and empties the tax table, so
                // actionPerformed saves no tax lines and uses "INO" or "NIJE_OBVEZNIK" as the tax
                // mode.
                if ((komitent.getDomaciKomitent() == 1) && (komitent.getObveznikPDV() == 1)) {
                    tblPorez.setFocusable(true);
                    tblPorez.setEnabled(true);
                    panelRbs1.setEnabled(true);
                    tfTipKomitenta.setVal("");
                } else {
                    tblPorez.setFocusable(false);
                    tblPorez.setEnabled(false);
                    panelRbs1.setFocusable(false);
                    panelRbs1.setEnabled(false);
                    tblPorez.resetPorezi();
                    if (komitent.getDomaciKomitent() == 0) {
                        tfTipKomitenta.setVal("Inostrani komitent");
                    } else {
                        tfTipKomitenta.setVal("NIJE obveznik PDV-a");
                    }

                }
                // The code and name are filled after the VAT controls are set, for every partner
                // received.
                tfSifra.setVal(((Komitent) entity).getSfrKomitent());
                tfNaziv.setVal(((Komitent) entity).getNaziv());
            }
        } catch (Exception e) {
            PzMysqlExceptionHandler.handle(this, e);
        }
    }

}

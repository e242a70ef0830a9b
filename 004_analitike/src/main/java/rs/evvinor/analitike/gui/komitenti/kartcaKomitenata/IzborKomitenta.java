/*
 * Shows a modal dialog where the user picks one komitent by code, chooses customer or supplier,
 * and chooses either all entries or a date range. The choices are then read through getters once
 * the dialog closes. Static factories build the dialog, hide the parts a given tip does not need,
 * preset the flags, and block in setVisible until OK, Odustani or the Escape shortcut disposes it.
 * The komitent comes from the document stored in the session or from setEntity, and Odustani
 * clears it to null. The kupac, dobavljac, prikazSve and prikazUPeriodu flags are written by focus
 * listeners on the radio buttons and by the factories, never by the selection state itself.
 */
package rs.evvinor.analitike.gui.komitenti.kartcaKomitenata;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JRootPane;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import rs.evvinor.calculator.Calculator;
import rs.evvinor.core.PzApplication;
import rs.evvinor.core.PzGlobalKeyboardShortcutRegistry;
import rs.evvinor.db.PzDokument;
import rs.evvinor.db.PzEntity;
import rs.evvinor.db.entity.Komitent;
import rs.evvinor.sifarnici.gui.PzDialogKomintenti;
import rs.evvinor.swing.PzButton;
import rs.evvinor.swing.PzButtonPanel;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.PzPanelHeader;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;
import rs.evvinor.swing.fields.PzDateField;
import rs.evvinor.swing.fields.PzField;
import rs.evvinor.swing.fields.PzTextField;
import rs.evvinor.util.PzUtil;

/**
 * Acts as its own ActionListener for the OK, Odustani and Prikaz radio buttons. The outer panel
 * places children by absolute bounds, while the Komitent and Prikaz panels use GridBagLayout.
 */
public class IzborKomitenta extends PzDialog {

    /**
     * Values for the tip argument of GetNewInstance. The three PERIOD tips keep the Prikaz panel
     * with the date range visible, and the other three hide it.
     */
    public static final Byte TIP_KUPAC_PERIOD = 0;
    public static final Byte TIP_DOBAVLJAC_PERIOD = 1;
    public static final Byte TIP_KUPAC_DOBAVLJAC_PERIOD = 2;
    public static final Byte TIP_KUPAC = 3;
    public static final Byte TIP_DOBAVLJAC = 4;
    public static final Byte TIP_KUPAC_DOBAVLJAC = 5;
    private PzPanel pzPanel1;
    private JLabel jLabel3;
    private JLabel jLabel4;
    private PzButton btnOdustani;
    private PzButtonPanel bpPrikaz;
    private PzButtonPanel pzButtonPanel1;
    private ButtonGroup bgPrikaz;
    private PzButton btnOK;
    private PzDateField dateKrajnji;
    private PzDateField datePocetni;
    private JRadioButton radiobuttonUPeriodu;
    private JRadioButton radiobuttonSve;
    private JRadioButton radioButtonDobavljac;
    private JRadioButton radioButtonKupac;
    private ButtonGroup bgKupacDobavljac;
    private PzPanelHeader header;
    private PzTextField lblNaziv;
    private PzTextField pzTextSifra;
    private JLabel jLabel1;
    private PzPanel pzPanel2;
    /**
     * Result of the dialog: preset from the session document, replaced by setEntity, and cleared
     * to null by Odustani.
     */
    private Komitent komitent;
    private FocusListener fl;
    private PzPanel pzPanel3;

    public Komitent getKomitent() {
        return komitent;
    }

    public void setKomitent(Komitent komitent) {
        this.komitent = komitent;
    }
    /**
     * Defaults match the initial selection made in initGUI (Kupac and Sve), so a dialog closed
     * before any radio button gains focus reports customer and all entries.
     */
    private boolean dobavljac = false;
    private boolean kupac = true;
    private boolean prikazUPeriodu = false;
    private boolean prikazSve = true;

    /**
     * Routes clicks by action command. The Sve and UPeriodu commands of the Prikaz radio buttons
     * match neither branch, so the display mode is set only by their focus listeners. Any
     * exception from the handlers goes to PzMysqlExceptionHandler with this dialog as owner.
     */
    public void actionPerformed(ActionEvent e) {
        try {
            // The cast relies on every source registered with this listener being an
            // AbstractButton, which holds for OK, Odustani and both Prikaz radio buttons.
            String actionCommand = ((AbstractButton) e.getSource()).getActionCommand();
            if (actionCommand.equals("Odustani")) {
                OnOdustaniPressed();
            } else if (actionCommand.equals("OK")) {
                onOKPressed();
            }
        } catch (Exception ex) {
            PzMysqlExceptionHandler.handle(this, ex);
        }
    }

    /**
     * Starts the dialog on the Swing event thread with an empty anonymous PzDialog as parent, so
     * it opens without a calling dialog.
     */
    public static void main(String[] args) {
        SwingUtilities.invokeLater(new Runnable() {

            public void run() {
                PzDialog dialog = new PzDialog() {

                    public void actionPerformed(ActionEvent e) {
                    }
                };
                IzborKomitenta izbor = new IzborKomitenta(dialog);
                izbor.setVisible(true);
            }
        });
    }

    /**
     * Frame-owned variant; unlike the PzDialog constructor it does not preset the komitent from
     * the session document.
     */
    public IzborKomitenta(JFrame frame) {
        super(frame);
        initGUI();
        // The date fields start disabled and read-only because Sve is selected;
        // radiobuttonUPerioduFocusGained enables them.
        dateKrajnji.setEnabled(false);
        datePocetni.setEnabled(false);
        dateKrajnji.setEditable(false);
        datePocetni.setEditable(false);
    }

    /**
     * Dialog-owned variant used by every factory; it also presets the komitent from the current
     * document.
     */
    public IzborKomitenta(PzDialog dialog) {
        super(dialog);
        initGUI();
        dateKrajnji.setEnabled(false);
        datePocetni.setEnabled(false);
        dateKrajnji.setEditable(false);
        datePocetni.setEditable(false);
        // Must run after initGUI, because it writes into pzTextSifra and lblNaziv, which initGUI
        // creates.
        setKomitent();
    }

    /**
     * When there is no current document, or it has no komitent, the fields stay empty and komitent
     * keeps its null default.
     */
    private void setKomitent() {
        // Expects the session parameter to be a PzDokument or null; any other type throws
        // ClassCastException.
        final PzDokument dok = (PzDokument) getSession().getParameter("TRENUTNI_DOKUMENT");
        if (dok != null) {
            if (dok.getKomitent() != null) {
                komitent = dok.getKomitent();
                this.pzTextSifra.setVal(dok.getKomitent().getSfrKomitent());
                lblNaziv.setText(dok.getKomitent().getNaziv());
                // Deferred to a later event so the transfer runs after construction finishes;
                // focus then moves from the prefilled code field to the next component.
                SwingUtilities.invokeLater(new Runnable() {

                    public void run() {
                        pzTextSifra.transferFocus();
                    }
                });
            }
        }
    }

    /**
     * Builds the whole component tree; every component field is created here, so constructors call
     * it before touching any of them.
     */
    protected void initGUI() {
        setTitle("Kartica komitenta");
        {
            pzPanel1 = new PzPanel();
            pzPanel1.setPaintGradient(true);
            getContentPane().add(pzPanel1, BorderLayout.CENTER);
            // With a null layout, each child of pzPanel1 is placed only by its own setBounds call.
            pzPanel1.setLayout(null);
            pzPanel1.setBounds(0, 0, 478, 235);
            pzPanel1.setPreferredSize(new java.awt.Dimension(482, 489));
            pzPanel1.setSize(480, 431);
            {
                pzPanel2 = new PzPanel();
                GridBagLayout pzPanel2Layout = new GridBagLayout();
                pzPanel1.add(pzPanel2);
                pzPanel2.setBounds(12, 76, 276, 107);
                pzPanel2.setBorder(BorderFactory.createTitledBorder("Komitent"));
                pzPanel2.setLayout(pzPanel2Layout);
                pzPanel2Layout.columnWeights = new double[]{0.0, 0.1, 0.1, 0.0, 0.1};
                pzPanel2Layout.columnWidths = new int[]{7, 20, 7, 29, 20};
                pzPanel2Layout.rowWeights = new double[]{0.0, 0.0, 0.1};
                pzPanel2Layout.rowHeights = new int[]{31, 28};
                {
                    jLabel1 = new JLabel();
                    pzPanel2.add(jLabel1, new GridBagConstraints(3, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 5), 0, 0));
                    jLabel1.setText("Šifra");
                }
                {
                    pzTextSifra = new PzTextField();
                    pzPanel2.add(pzTextSifra, new GridBagConstraints(4, 0, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 3, 3), 0, 0));
                    pzTextSifra.setHorizontalAlignment(SwingConstants.RIGHT);
                    // COMMIT_OR_REVERT keeps a parseable edit when focus leaves and otherwise
                    // restores the last committed value.
                    pzTextSifra.setFocusLostBehavior(JFormattedTextField.COMMIT_OR_REVERT);
                    try {
                        // Registers the code field as a foreign-key field for Komitent with
                        // PzDialogKomintenti as its lookup dialog; a failure is only printed, and
                        // construction continues.
                        pzTextSifra.setFKField(Komitent.class, PzDialogKomintenti.class, true, null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                {
                    lblNaziv = new PzTextField();
                    pzPanel2.add(lblNaziv, new GridBagConstraints(0, 1, 5, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 3, 3, 3), 0, 0));
                    lblNaziv.setFont(new java.awt.Font("SansSerif", java.awt.Font.PLAIN, 12));
                    lblNaziv.setHorizontalAlignment(SwingConstants.LEFT);
                    // Display only: filled by setKomitent and setEntity, never by the user.
                    lblNaziv.setFocusable(false);
                    lblNaziv.setEditable(false);
                    lblNaziv.setEnabled(false);
                }
                {
                    pzButtonPanel1 = new PzButtonPanel();
                    pzPanel2.add(pzButtonPanel1, new GridBagConstraints(0, 2, 5, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                    pzButtonPanel1.setBounds(88, 212, 103, 30);
                    {
                        radioButtonKupac = new JRadioButton();
                        pzButtonPanel1.add(radioButtonKupac);
                        radioButtonKupac.setText("Kupac");
                        radioButtonKupac.setOpaque(false);
                    }
                    {
                        radioButtonDobavljac = new JRadioButton();
                        pzButtonPanel1.add(radioButtonDobavljac);
                        radioButtonDobavljac.setText("Dobavljač");
                        radioButtonDobavljac.setOpaque(false);
                    }
                    // Kupac is selected before both buttons join bgKupacDobavljac, matching the
                    // kupac default of true.
                    radioButtonKupac.setSelected(true);
                    bgKupacDobavljac = new ButtonGroup();
                    bgKupacDobavljac.add(radioButtonKupac);
                    // The flags follow focus, not selection, so a button that never gains focus
                    // leaves kupac and dobavljac unchanged.
                    radioButtonKupac.addFocusListener(new FocusAdapter() {

                        public void focusGained(FocusEvent evt) {
                            radioButtonKupacFocusGained(evt);
                        }
                    });
                    bgKupacDobavljac.add(radioButtonDobavljac);
                    radioButtonDobavljac.addFocusListener(new FocusAdapter() {

                        public void focusGained(FocusEvent evt) {
                            radioButtonDobavljacFocusGained(evt);
                        }
                    });

                }
            }
            {
                header = new PzPanelHeader();
                pzPanel1.add(header);
                header.setBounds(0, -1, 561, 70);
                // The image is resolved from the classpath root through the class loader, so the
                // path has no leading slash.
                header.setIcon(new ImageIcon(this.getClass().getClassLoader().getResource("rs/evvinor/analitike/resource/img/businessman.png")));
                header.setTitle("Izbor komitenta");
            }
            {
                pzPanel3 = new PzPanel();
                GridBagLayout pzPanel3Layout = new GridBagLayout();
                pzPanel1.add(pzPanel3);
                pzPanel3.setBounds(288, 77, 255, 106);
                pzPanel3.setBorder(BorderFactory.createTitledBorder("Prikaz"));
                pzPanel3Layout.rowWeights = new double[]{0.0, 0.0, 0.0, 0.0, 0.0};
                pzPanel3Layout.rowHeights = new int[]{0, 15, 19, -46, 7};
                pzPanel3Layout.columnWeights = new double[]{0.0, 0.0, 0.0, 0.0, 0.1};
                pzPanel3Layout.columnWidths = new int[]{8, 102, 84, 7, 7};
                pzPanel3.setLayout(pzPanel3Layout);
                {
                    jLabel3 = new JLabel();
                    pzPanel3.add(jLabel3, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                    jLabel3.setText("Početni datum");
                    // The date labels start disabled together with the date fields and are enabled
                    // only by the U Periodu focus handler.
                    jLabel3.setEnabled(false);

                }
                {
                    jLabel4 = new JLabel();
                    pzPanel3.add(jLabel4, new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                    jLabel4.setText("Krajnji datum");
                    jLabel4.setEnabled(false);
                }
                {
                    datePocetni = new PzDateField();
                    pzPanel3.add(datePocetni, new GridBagConstraints(2, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));

                }
                {
                    dateKrajnji = new PzDateField();
                    pzPanel3.add(dateKrajnji, new GridBagConstraints(2, 3, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));

                }

                {
                    bpPrikaz = new PzButtonPanel();
                    pzPanel3.add(bpPrikaz, new GridBagConstraints(1, 0, 2, 2, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                    {
                        radiobuttonSve = new JRadioButton();
                        bpPrikaz.add(radiobuttonSve);
                        // Only created and selected here; its text, listeners and group membership
                        // are set in the Odustani block further down.
                        radiobuttonSve.setSelected(true);
                    }


                }

            }
            {
                btnOK = new PzButton();
                pzPanel1.add(btnOK);
                btnOK.setText("OK");
                btnOK.setBounds(214, 195, 73, 23);
                btnOK.addActionListener(this);
                btnOK.setActionCommand("OK");
                // Makes Enter in the dialog trigger OK, which closes it and keeps the current
                // komitent.
                getRootPane().setDefaultButton(btnOK);
            }
            {
                btnOdustani = new PzButton();
                pzPanel1.add(btnOdustani);
                btnOdustani.setText("Odustani");
                btnOdustani.setBounds(291, 195, 88, 23);
                btnOdustani.addActionListener(this);
                btnOdustani.setActionCommand("Odustani");


                // This block must stay after the Prikaz block, because it configures
                // radiobuttonSve created there and adds it and radiobuttonUPeriodu to bgPrikaz.
                bgPrikaz = new ButtonGroup();
                radiobuttonSve.setPreferredSize(new java.awt.Dimension(49, 20));
                radiobuttonSve.setText("Sve");
                radiobuttonSve.setActionCommand("Sve");
                radiobuttonSve.setOpaque(false);
                radiobuttonSve.addActionListener(this);
                {
                    radiobuttonUPeriodu = new JRadioButton();
                    bpPrikaz.add(radiobuttonUPeriodu);
                    radiobuttonUPeriodu.setText("U Periodu");
                    radiobuttonUPeriodu.setActionCommand("UPeriodu");
                    radiobuttonUPeriodu.addActionListener(this);
                    radiobuttonUPeriodu.setOpaque(false);
                }
                radiobuttonSve.addFocusListener(new FocusAdapter() {

                    public void focusGained(FocusEvent evt) {
                        radiobuttonSveFocusGained(evt);
                    }
                });
                bgPrikaz.add(radiobuttonSve);
                radiobuttonUPeriodu.setPreferredSize(new java.awt.Dimension(81, 22));
                radiobuttonUPeriodu.addFocusListener(new FocusAdapter() {

                    public void focusGained(FocusEvent evt) {
                        radiobuttonUPerioduFocusGained(evt);
                    }
                });
                bgPrikaz.add(radiobuttonUPeriodu);
            }
        }

        btnOdustani.setFocusCycleRoot(true);
        // pack realizes the components first, and the fixed size set next then replaces the packed
        // size.
        pack();
        this.setSize(567, 259);
    }

    /**
     * Binds Escape to Odustani and alt F9 to the calculator, then copies every application-wide
     * shortcut into the same root pane maps. WHEN_IN_FOCUSED_WINDOW makes the bindings fire
     * whichever child holds focus.
     */
    public void addShortCuts() {
        JRootPane rootPane = this.getRootPane();

        final KeyStroke strokeESC = KeyStroke.getKeyStroke("ESCAPE");
        Action actionListener = new AbstractAction() {

            private static final long serialVersionUID = 1L;

            public void actionPerformed(ActionEvent actionEvent) {
                OnOdustaniPressed();
            }
        };
        Action calcListener = new AbstractAction() {

            private static final long serialVersionUID = 6300355482467885061L;

            public void actionPerformed(ActionEvent event) {
                showDialog(Calculator.class);
            }
        };
        InputMap inputMap = rootPane.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
        inputMap.put(strokeESC, "ESCAPE");
        rootPane.getActionMap().put("ESCAPE", actionListener);

        inputMap.put(KeyStroke.getKeyStroke("alt F9"), "CALC");
        rootPane.getActionMap().put("CALC", calcListener);

        // map keeps and handles global shortcuts
        for (PzGlobalKeyboardShortcutRegistry.Entry ent : PzApplication.getApplication().getShortcutRegistry().getShortcuts()) {
            // Global entries reuse the same maps keyed by name and keystroke. An entry named
            // ESCAPE or CALC, or one bound to Escape or alt F9, replaces the matching local
            // binding above.
            inputMap.put(PzUtil.shortcutToKeyStroke(ent.getShortcut()), ent.getName());
            rootPane.getActionMap().put(ent.getName(), ent.getAction());

        }
    }

    /**
     * The cast makes any PzEntity other than Komitent throw ClassCastException, and component must
     * be a PzField. A null entity clears komitent but leaves the code and name fields showing
     * their previous values.
     */
    public void setEntity(PzEntity entity, Component component) {
        komitent = (Komitent) entity;
        if (komitent != null) {
            ((PzField) component).setVal(komitent.getSfrKomitent());
            lblNaziv.setText(komitent.getNaziv());
        }
    }

    /**
     * Fixed, non-resizable window whose preferred size equals the size set at the end of initGUI.
     */
    protected void setHeaderOnInsert() {
        setTitle("Izbor komitenta");
        setLocationByPlatform(true);
        setResizable(false);
        setPreferredSize(new Dimension(567, 259));
    }

    /**
     * Shows the dialog with every option visible and centred over parent. Because it is modal,
     * setVisible blocks until disposal, so the returned instance already holds the user's choices.
     */
    public static IzborKomitenta GetNewInstance(PzDialog parent, boolean period, boolean kupacDobavljac) {
        final IzborKomitenta izbor = new IzborKomitenta(parent);

        // setModal must precede setVisible, since it decides whether setVisible blocks the caller.
        izbor.setModal(true);
        izbor.setLocationRelativeTo(parent);
        izbor.setVisible(true);
        return izbor;
    }

    /**
     * Adjusts visibility per tip before showing the modal dialog. For tip 1 (TIP_DOBAVLJAC_PERIOD)
     * nothing in the first chain matches; the second hides Kupac, selects Dobavljac and sets the
     * flags, and the Prikaz panel stays. For tip 5 only the Prikaz panel is hidden, and for tip 2
     * nothing changes. Unlike the other overload, it does not position the dialog relative to
     * parent.
     */
    public static IzborKomitenta GetNewInstance(PzDialog parent, boolean period, boolean kupacDobavljac, Byte tip) {
        final IzborKomitenta izbor = new IzborKomitenta(parent);
        // tip is compared with == against the boxed constants. Byte.valueOf and autoboxing return
        // one cached instance per byte value, so a boxed 4 matches TIP_DOBAVLJAC. A null tip
        // matches no branch and leaves all options visible.
        if (tip == TIP_DOBAVLJAC) {
            izbor.radioButtonKupac.setVisible(false); // samo DOBAVLJAC
            // Selecting the button in code fires no focus event, so isKupac and isDobavljac are
            // set here as well.
            izbor.radioButtonDobavljac.setSelected(true);
            izbor.setKupac(false);
            izbor.setDobavljac(true);
            izbor.pzPanel3.setVisible(false);
        } else if (tip == TIP_KUPAC) {
            izbor.radioButtonDobavljac.setVisible(false);
            izbor.radioButtonKupac.setSelected(true); // samo KUPAC
            izbor.pzPanel3.setVisible(false);
        }else if (tip == TIP_KUPAC_DOBAVLJAC) {
            izbor.pzPanel3.setVisible(false);
        }
        
        // A separate chain, because the PERIOD tips match nothing in the chain above.
        if(tip == TIP_DOBAVLJAC_PERIOD){
            izbor.radioButtonKupac.setVisible(false);
            izbor.radioButtonDobavljac.setSelected(true);
            izbor.setKupac(false);
            izbor.setDobavljac(true);
        }else if(tip == TIP_KUPAC_PERIOD){
            izbor.radioButtonDobavljac.setVisible(false);
        }
        
        izbor.setModal(true);
        izbor.setVisible(true);
        return izbor;
    }

    /**
     * Hides both type buttons and fixes the flags to customer; the Prikaz panel stays visible.
     */
    public static IzborKomitenta getNewInstanceKupac(PzDialog parent) {
        final IzborKomitenta izbor = new IzborKomitenta(parent);
        izbor.setKupac(true);
        izbor.setDobavljac(false);
        izbor.radioButtonKupac.setVisible(false);
        izbor.radioButtonDobavljac.setVisible(false);

        izbor.setModal(true);
        izbor.setVisible(true);
        return izbor;
    }

    public static IzborKomitenta getNewInstanceDobavljac(PzDialog parent) {
        final IzborKomitenta izbor = new IzborKomitenta(parent);
        izbor.setKupac(false);
        izbor.setDobavljac(true);
        // radioButtonKupac stays selected though hidden, so callers must read isDobavljac rather
        // than the button state.
        izbor.radioButtonKupac.setVisible(false);
        izbor.radioButtonDobavljac.setVisible(false);

        izbor.setModal(true);
        izbor.setVisible(true);
        return izbor;
    }

    /**
     * Returns only the komitent: null after Odustani, or when none was preset or chosen.
     */
    public static Komitent getKomitent(PzDialog parent) {
        final IzborKomitenta izbor = new IzborKomitenta(parent);
        izbor.setModal(true);
        izbor.setVisible(true);
        // Runs only after the modal dialog has been disposed, so it reads the final value.
        return izbor.GetKomitentIstance();
    }

    public Komitent GetKomitentIstance() {
        return komitent;
    }

    /**
     * Uses the Boolean constructor, which skips initGUI, so every component field of that instance
     * stays null.
     */
    public static Object getGUIBuilderInstance() {
        return new IzborKomitenta(Boolean.FALSE);
    }

    /** Auto-generated constructor - for GUI builder use only. */
    public IzborKomitenta(Boolean initGUI) {
    }

    /**
     * Enables the range fields and labels and switches the display flags, keeping prikazSve and
     * prikazUPeriodu mutually exclusive.
     */
    public void radiobuttonUPerioduFocusGained(FocusEvent evt) {
        dateKrajnji.setEnabled(true);
        datePocetni.setEnabled(true);
        dateKrajnji.setEditable(true);
        datePocetni.setEditable(true);
        jLabel3.setEnabled(true);
        jLabel4.setEnabled(true);
        this.setPrikazSve(false);
        this.setPrikazUPeriodu(true);
    }

    /**
     * Disables the range again without clearing it, so dates typed earlier stay in the fields.
     */
    public void radiobuttonSveFocusGained(FocusEvent evt) {
        dateKrajnji.setEnabled(false);
        datePocetni.setEnabled(false);
        dateKrajnji.setEditable(false);
        datePocetni.setEditable(false);
        jLabel3.setEnabled(false);
        jLabel4.setEnabled(false);
        this.setPrikazSve(true);
        this.setPrikazUPeriodu(false);

    }

    /**
     * Each type focus handler sets both flags, so exactly one of kupac and dobavljac is true after
     * it runs.
     */
    private void radioButtonKupacFocusGained(FocusEvent evt) {
        setKupac(true);
        setDobavljac(false);
    }

    private void radioButtonDobavljacFocusGained(FocusEvent evt) {
        setKupac(false);
        setDobavljac(true);
    }

    /**
     * Lets factories set the flags directly without touching the radio buttons; callers of these
     * setters keep the two flags opposite.
     */
    public void setDobavljac(boolean dobavljac) {
        this.dobavljac = dobavljac;
    }

    public boolean isDobavljac() {
        return dobavljac;
    }

    public void setKupac(boolean kupac) {
        this.kupac = kupac;
    }

    public boolean isKupac() {
        return kupac;
    }

    public void setPrikazUPeriodu(boolean prikazUPeriodu) {
        this.prikazUPeriodu = prikazUPeriodu;
    }

    public boolean isPrikazUPeriodu() {
        return prikazUPeriodu;
    }

    public void setPrikazSve(boolean prikazSve) {
        this.prikazSve = prikazSve;
    }

    public boolean isPrikazSve() {
        return prikazSve;
    }

    /**
     * Callers read the range from these fields after the dialog closes; they matter only when
     * isPrikazUPeriodu is true.
     */
    public PzDateField getDateKrajnji() {
        return dateKrajnji;
    }

    /**
     * Replaces only the stored reference; the component already placed in the Prikaz panel is not
     * swapped, and the focus handlers then enable the new object.
     */
    public void setDateKrajnji(PzDateField dateKrajnji) {
        this.dateKrajnji = dateKrajnji;
    }

    public PzDateField getDatePocetni() {
        return datePocetni;
    }

    public void setDatePocetni(PzDateField datePocetni) {
        this.datePocetni = datePocetni;
    }

    /**
     * Closes without changing komitent, so the caller sees the preset or chosen komitent.
     */
    public void onOKPressed() {
        dispose();
    }

    /**
     * Clearing komitent before dispose is what makes a cancelled dialog return null from
     * getKomitent.
     */
    private void OnOdustaniPressed() {
        komitent = null;
        dispose();
    }
}

/*
 * Collects filter choices for a report of open (not fully paid) documents, either customer
 * invoices or supplier documents, turns them into a native SQL query and shows the result as a
 * detailed report or as a summary dialog. The constructors build the controls and then postInit
 * fills the unit and user combo boxes from the database. shouldBeShown asks whether customers or
 * suppliers are wanted and sets izbor and tipFakture, which every later step reads. The confirm
 * button runs a SwingWorker that composes the query and opens a scrollable cursor in the
 * background; done() then hands that cursor to showReport or to the zbirniPregled dialog. The
 * cursor field is shared state: it is closed before a new query and when the window closes.
 */
package rs.evvinor.analitike.gui.otvoreneStavke;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.persistence.EntityManager;
import javax.persistence.Query;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingWorker;

import org.eclipse.persistence.queries.ScrollableCursor;
import org.jdesktop.application.Application;

import rs.evvinor.db.PzEntity;
import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.commons.PzFirma;
import rs.evvinor.db.entity.Komitent;
import rs.evvinor.db.entity.Pzuser;
import rs.evvinor.db.entity.Radnajedinica;
import rs.evvinor.db.entity.RadnajedinicaPK;
import rs.evvinor.exceptions.PzInfoException;
import rs.evvinor.globals.TipDokumentConfig;
import rs.evvinor.reports.PzReportManager;
import rs.evvinor.reports.engine.standard.PzDataSourceExtended;
import rs.evvinor.reports.engine.standard.PzResultSetDataSourceAdapter;
import rs.evvinor.sifarnici.gui.PzDialogKomintenti;
import rs.evvinor.sifarnici.gui.PzDialogRJ;
import rs.evvinor.swing.PzButton;
import rs.evvinor.swing.PzChoice;
import rs.evvinor.swing.PzComboBox;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzDialogChoice;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.PzRadioGroup;
import rs.evvinor.swing.PzWorkerDialog;
import rs.evvinor.swing.event.PzRadioGroupEvent;
import rs.evvinor.swing.event.PzRadioGroupListener;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;
import rs.evvinor.swing.fields.PzDateField;
import rs.evvinor.swing.fields.PzFieldIndikator;
import rs.evvinor.swing.fields.PzTextField;
import rs.evvinor.util.PzDateUtility;

/**
 * Dialog that is also the action listener of its own confirm button. Apart from the Swing
 * controls, its fields hold the state passed between the request, the background worker and the
 * title builders: izbor, tipFakture, komitent, rj and the open cursor.
 */
public class PzDialogOtvoreneStavkeFaktura extends PzDialog {

    /**
     * These labels are also the values of the radio groups. The listeners, the query builder and
     * both title builders branch by comparing the selected value to these constants with equals,
     * so a label is matched by its exact text.
     */
    private static final String SVE_NEPLACENE = "Sve neplaćene";
    private static final String PO_DATUMU_VALUTE = "Po datumu valute";
    private static final String KONKRETAN_KOMITENT = "Konkretan komitent";
    private static final String KUPCI_NA_VELIKO_I_MALO = "Kupci na veliko i malo";
    private static final String KUPCI_SAMO_NA_MALO = "Kupci samo na malo";
    private static final String DOMACI_KOMITENTI = "Domaći komitenti";
    private static final String INOSTRANI_KOMITENTI = "Inostrani komitenti";
    private static final String SVI_KOMITENTI = "Svi komitenti";
    private static final String DETALJNI_PREGLED = "Detaljni pregled";
    private static final String ZBIRNI_PREGLED = "Zbirni pregled";
    private PzPanel pnlGlavni;
    private JPanel pnlFields;
    private PzDateField tfKrajnjiDatum;
    private PzTextField tfNazivKomitenta;
    private JLabel lblKrajnjuDatum;
    private PzFieldIndikator indNazivKomitenta;
    private JPanel pnlButton;
    private PzDateField tfPocetniDatum;
    private JLabel lblPocetniDatum;
    private PzTextField tfKomitent;
    private JLabel lblKomitent;
    private PzRadioGroup<String> panelRBs1;
    private PzRadioGroup<String> panelRBs3;
    private PzRadioGroup<String> panelRBs2;
    private PzPanel pnlRadioButtons;
    private PzButton btnPotvrdi;
    /**
     * Either "Kupci" or "Dobavljači", set only in shouldBeShown. The worker and the title builders
     * call equals on it, so it has to be set before the confirm button is pressed.
     */
    private String izbor;
    /**
     * Scrollable result of the most recent query. It is closed before a new query is opened and
     * when the window closes, and it is handed to the detailed report or to the summary dialog.
     */
    private ScrollableCursor cursor = null;
    private JCheckBox cbGrupaKom;
    private PzComboBox cbRadnaJedinica;
    private JLabel lblRadnaJedinica;
    /**
     * Partner chosen through the code field, stored by setEntity and reset by clearKomitent. The
     * domestic/foreign check in actionPerformed and the summary title both read it.
     */
    private Komitent komitent;
    /**
     * Either "faktura" or "kalkulacija", matching izbor. It is passed to the detailed report as
     * "tip" and to the summary dialog as "izbor".
     */
    private String tipFakture;
    /**
     * Loaded by the worker only when a unit is chosen in the combo box. showReport reads its full
     * name only under that same condition.
     */
    private Radnajedinica rj;
    private JLabel lblKorisnik;
    private PzComboBox cbKorisnik;

    /**
     * initGUI has to run first, because postInit adds items to combo boxes that initGUI creates.
     */
    public PzDialogOtvoreneStavkeFaktura(JFrame frame) {
        super(frame);
        initGUI();
        postInit();
    }

    public PzDialogOtvoreneStavkeFaktura(PzDialog dialog) {
        super(dialog);
        initGUI();
        postInit();
    }

    /**
     * Fills the unit combo box with only the units listed by PzDialogRJ.getAvaliableRjString,
     * which is pasted as text into the JPQL IN clause. It then fills the user combo box with every
     * Pzuser. Any exception goes to the handler, which can leave the combos partly filled.
     */
    private void postInit() {
        try {
            String upit = "Select rj from Radnajedinica rj where rj.id.oznRj IN (%listaRj%) ";
            // An empty list would leave the IN clause with no values, so the load is stopped with
            // an informational exception before any query is built.
            if (PzDialogRJ.getAvaliableRjString().equals("")) {
                throw new PzInfoException("Informacija! Došlo je do greške prilikom dobavljanja liste dostupnih radnih jedinica! Pokušajte ponovo!");
            }
            upit = upit.replace("%listaRj%", PzDialogRJ.getAvaliableRjString());
            Query q = PzEntityManager.getEm().createQuery(upit);
            Iterator<Radnajedinica> i = q.getResultList().iterator();
            // The empty first choice has value "". The worker treats that value as "no unit
            // filter", so this entry has to stay in first place.
            cbRadnaJedinica.addItem(new PzChoice("", ""));
            while (i.hasNext()) {
                Radnajedinica rj = i.next();
                cbRadnaJedinica.addItem(new PzChoice(rj.getPunNaziv(), rj.getId().getOznRj()));
            }

            // Each user is shown by full name, but the username is kept as the value. The worker
            // compares that value to f.usernamekraj.
            q = PzEntityManager.getEm().createQuery("SELECT u FROM Pzuser u");
            cbKorisnik.addItem(new PzChoice("", ""));
            Iterator<Pzuser> iterator = q.getResultList().iterator();
            while (iterator.hasNext()) {
                Pzuser u = iterator.next();
                cbKorisnik.addItem(new PzChoice(u.getFullName(), u.getPzusername()));
            }
        } catch (Exception e) {
            PzMysqlExceptionHandler.handle(this, e);
        }
    }

    /**
     * Builds three nested panels: the radio groups in row 1 of the main panel, the input fields in
     * rows 2 and 3, and the button panel in row 4. It then packs the dialog, injects resources
     * into the content pane and packs again. Errors go to the same handler as the database errors.
     */
    private void initGUI() {
        try {
            setTitle("OTVORENE STAVKE");
            BorderLayout thisLayout = new BorderLayout();
            getContentPane().setLayout(thisLayout);
            {
                pnlGlavni = new PzPanel();
                pnlGlavni.setPaintGradient(true);
                getContentPane().add(pnlGlavni, BorderLayout.CENTER);

                GridBagLayout pnlGlavniLayout = new GridBagLayout();
                // Only the last row has weight, so the button row takes up any extra height and
                // the upper rows keep their preferred sizes.
                pnlGlavniLayout.rowWeights = new double[]{0, 0, 0, 0, 0.1};
                pnlGlavniLayout.rowHeights = new int[]{13, 136, 30, 87, 7};
                pnlGlavniLayout.columnWeights = new double[]{0.1, 0.1, 0.1, 0.1};
                pnlGlavniLayout.columnWidths = new int[]{7, 7, 7, 7};

                pnlGlavni.setLayout(pnlGlavniLayout);
                {

                    // Holds the three radio groups in columns 1, 3 and 5, with narrow spacer
                    // columns between them.
                    pnlRadioButtons = new PzPanel();

                    GridBagLayout pnlRadioButtonsLayout = new GridBagLayout();
                    GridBagLayout pnlRadioButtonsGridLayout = new GridBagLayout();

                    pnlGlavni.add(pnlRadioButtons, new GridBagConstraints(0, 1, 4, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

                    pnlRadioButtonsLayout.rowWeights = new double[]{0.0, 0.0};
                    pnlRadioButtonsLayout.rowHeights = new int[]{146, 15};
                    pnlRadioButtonsLayout.columnWeights = new double[]{0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.1};
                    pnlRadioButtonsLayout.columnWidths = new int[]{25, 155, 10, 155, 10, 155, 20};

                    pnlRadioButtons.setLayout(pnlRadioButtonsLayout);
                    pnlRadioButtonsGridLayout.rowWeights = new double[]{0.0, 0.1, 0.1, 0.1};
                    pnlRadioButtonsGridLayout.rowHeights = new int[]{16, 7, 7, 7};
                    pnlRadioButtonsGridLayout.columnWeights = new double[]{0.0, 0.0, 0.0, 0.0, 0.0, 0.1};
                    pnlRadioButtonsGridLayout.columnWidths = new int[]{22, 155, 8, 150, 8, 7};
                    pnlRadioButtons.setOpaque(false);
                    {
                        // Scope group. Its listener decides which inputs the chosen scope uses:
                        // the date fields for the date-range option, the partner code for the
                        // single-partner option, and neither for the rest.
                        panelRBs1 = new PzRadioGroup<>(new String[]{SVE_NEPLACENE, PO_DATUMU_VALUTE, KONKRETAN_KOMITENT, KUPCI_NA_VELIKO_I_MALO, KUPCI_SAMO_NA_MALO});
                        BoxLayout panelRBs1Layout = new javax.swing.BoxLayout(panelRBs1, javax.swing.BoxLayout.Y_AXIS);
                        panelRBs1.setLayout(panelRBs1Layout);
                        pnlRadioButtons.add(panelRBs1, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                        panelRBs1.setBorder(BorderFactory.createTitledBorder(""));
                        // The default matches the start state set in shouldBeShown, where both the
                        // date fields and the partner field are made unfocusable.
                        panelRBs1.setSelectedValue(SVE_NEPLACENE);
                        panelRBs1.setOpaque(false);
                        panelRBs1.addRadioGroupListener(new PzRadioGroupListener() {
                            @Override
                            public void selectionChanged(PzRadioGroupEvent evt) {
                                // Only SELECTED events are handled. The deselect event of the
                                // previous button is ignored, so each change is handled once.
                                if (evt.getStateChange() == ItemEvent.SELECTED) {
                                    if (evt.getValue().equals(SVE_NEPLACENE)) {
                                        setFocusableDatum(false);
                                        setFocusableKomitent(false);
                                        clearKomitent();
                                    } else if (evt.getValue().equals(PO_DATUMU_VALUTE)) {
                                        setFocusableDatum(true);
                                        setFocusableKomitent(false);
                                        clearKomitent();
                                    } else if (evt.getValue().equals(KONKRETAN_KOMITENT)) {
                                        setFocusableKomitent(true);
                                        setFocusableDatum(false);
                                    } else if (evt.getValue().equals(KUPCI_NA_VELIKO_I_MALO)) {
                                        setFocusableDatum(false);
                                        setFocusableKomitent(false);
                                        clearKomitent();
                                    } else if (evt.getValue().equals(KUPCI_SAMO_NA_MALO)) {
                                        setFocusableDatum(false);
                                        setFocusableKomitent(false);
                                        clearKomitent();
                                    }
                                }
                            }
                        });
                    }
                    {
                        // Partner origin group. It has no listener and is read only when the query
                        // is built, the choice is validated and the titles are set. The domestic
                        // option adds k.domaciKomitent=1, the foreign option adds 0, and "all"
                        // adds no filter.
                        panelRBs2 = new PzRadioGroup<>(new String[]{DOMACI_KOMITENTI, INOSTRANI_KOMITENTI, SVI_KOMITENTI});
                        BoxLayout panelRBs2Layout = new javax.swing.BoxLayout(panelRBs2, javax.swing.BoxLayout.Y_AXIS);
                        panelRBs2.setLayout(panelRBs2Layout);
                        pnlRadioButtons.add(panelRBs2, new GridBagConstraints(3, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                        panelRBs2.setBorder(BorderFactory.createTitledBorder(""));
                        panelRBs2.setSelectedValue(DOMACI_KOMITENTI);
                        panelRBs2.setOpaque(false);
                    }
                    {
                        // Detail or summary group. Its listener enables the grouping checkbox only
                        // for the summary. A tick left on the checkbox does no harm in detail
                        // mode, because only the summary branches read it.
                        panelRBs3 = new PzRadioGroup<>(new String[]{DETALJNI_PREGLED, ZBIRNI_PREGLED});
                        BoxLayout panelRBs3Layout = new javax.swing.BoxLayout(panelRBs3, javax.swing.BoxLayout.Y_AXIS);
                        panelRBs3.setLayout(panelRBs3Layout);
                        pnlRadioButtons.add(panelRBs3, new GridBagConstraints(5, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                        panelRBs3.setBorder(BorderFactory.createTitledBorder(""));
                        panelRBs3.setSelectedValue(DETALJNI_PREGLED);
                        panelRBs3.setOpaque(false);

                        panelRBs3.addRadioGroupListener(new PzRadioGroupListener() {
                            @Override
                            public void selectionChanged(PzRadioGroupEvent evt) {
                                if (evt.getStateChange() == ItemEvent.SELECTED) {
                                    if (evt.getValue().equals(ZBIRNI_PREGLED)) {
                                        cbGrupaKom.setEnabled(true);
                                    } else {
                                        cbGrupaKom.setEnabled(false);
                                    }
                                }
                            }
                        });
                    }
                }
                {
                    // Field grid: partner code and name in row 1, unit in row 2, date range in row
                    // 3, user in row 4 and the grouping checkbox in row 5.
                    pnlFields = new JPanel();
                    GridBagLayout pnlFieldsLayout = new GridBagLayout();
                    pnlGlavni.add(pnlFields, new GridBagConstraints(0, 2, 4, 2, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                    pnlFields.setLayout(pnlFieldsLayout);
                    pnlFields.setOpaque(false);
                    pnlFields.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5));
                    pnlFieldsLayout.columnWeights = new double[]{0.0, 0.0, 0.0, 0.0, 0.1, 0.1};
                    pnlFieldsLayout.columnWidths = new int[]{7, 7, 20, 20, 20, 7};
                    pnlFieldsLayout.rowWeights = new double[]{0.1, 0.1, 0.1, 0.1, 0.0};
                    pnlFieldsLayout.rowHeights = new int[]{7, 7, 7, 7, 20};
                    {
                        lblKomitent = new JLabel();
                        lblKomitent.setText("Komitent");
                        pnlFields.add(lblKomitent, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(5, 5, 0, 5), 0, 0));
                    }
                    {
                        tfKomitent = new PzTextField();
                        tfKomitent.setFont(new java.awt.Font("Tahoma", java.awt.Font.PLAIN, 14));
                        pnlFields.add(tfKomitent, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 0, 0, 5), 0, 0));
                        // Binds the code field to the Komitent entity and the PzDialogKomintenti
                        // lookup dialog. setEntity is where a Komitent passed to this dialog is
                        // stored along with its code and name.
                        tfKomitent.setFKField(Komitent.class, PzDialogKomintenti.class, true, null);
                    }
                    {
                        lblPocetniDatum = new JLabel();
                        lblPocetniDatum.setText("Početni datum");
                        pnlFields.add(lblPocetniDatum, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(5, 5, 0, 5), 0, 0));
                    }
                    {
                        tfPocetniDatum = new PzDateField();
                        tfPocetniDatum.setFont(new java.awt.Font("Tahoma", java.awt.Font.PLAIN, 14));
                        pnlFields.add(tfPocetniDatum, new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(5, 0, 0, 5), 0, 0));
                        tfPocetniDatum.setName("tfPocetniDatum");
                    }
                    {
                        lblKrajnjuDatum = new JLabel();
                        lblKrajnjuDatum.setText("Krajnji datum");
                        pnlFields.add(lblKrajnjuDatum, new GridBagConstraints(2, 3, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(5, 0, 0, 5), 0, 0));
                    }
                    {
                        tfKrajnjiDatum = new PzDateField();
                        tfKrajnjiDatum.setFont(new java.awt.Font("Tahoma", java.awt.Font.PLAIN, 14));
                        pnlFields.add(tfKrajnjiDatum, new GridBagConstraints(3, 3, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(5, 0, 0, 5), 0, 0));
                        tfKrajnjiDatum.setName("tfKrajnjiDatum");
                    }
                    {
                        // Display-only field that shows the partner name. It cannot take focus and
                        // is filled by setEntity.
                        tfNazivKomitenta = new PzTextField();
                        tfNazivKomitenta.setFont(new java.awt.Font("Tahoma", java.awt.Font.PLAIN, 14));
                        pnlFields.add(tfNazivKomitenta, new GridBagConstraints(2, 1, 4, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 0, 0, 5), 0, 0));
                        tfNazivKomitenta.setFocusable(false);
                    }
                    {
                        lblRadnaJedinica = new JLabel();
                        // This label and the user label get no text here. They have names so that
                        // the resource injection at the end of initGUI can set their properties by
                        // name.
                        pnlFields.add(lblRadnaJedinica, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(5, 5, 0, 5), 0, 0));
                        lblRadnaJedinica.setName("lblRadnaJedinica");
                    }
                    {
                        cbRadnaJedinica = new PzComboBox();
                        pnlFields.add(cbRadnaJedinica, new GridBagConstraints(1, 2, 4, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.VERTICAL, new Insets(5, 0, 0, 5), 0, 0));
                    }
                    {
                        lblKorisnik = new JLabel();
                        pnlFields.add(lblKorisnik, new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(5, 5, 0, 5), 0, 0));
                        lblKorisnik.setName("lblKorisnik");
                    }
                    {
                        cbKorisnik = new PzComboBox();
                        pnlFields.add(cbKorisnik, new GridBagConstraints(1, 4, 4, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.VERTICAL, new Insets(5, 0, 0, 5), 0, 0));
                    }
                    {
                        // Starts disabled because the default view is detailed. Only the listener
                        // of the third group enables it.
                        cbGrupaKom = new JCheckBox();
                        pnlFields.add(cbGrupaKom, new GridBagConstraints(0, 5, 2, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.VERTICAL, new Insets(0, 0, 0, 0), 0, 0));
                        cbGrupaKom.setName("cbGrupaKom");
                        cbGrupaKom.setOpaque(false);
                        cbGrupaKom.setEnabled(false);
                    }
                }
                {
                    pnlButton = new JPanel();
                    pnlGlavni.add(pnlButton, new GridBagConstraints(0, 4, 4, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(10, 0, 10, 0), 0, 0));
                    pnlButton.setOpaque(false);
                    {
                        btnPotvrdi = new PzButton();
                        pnlButton.add(btnPotvrdi, new GridBagConstraints(1, 7, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 25, 0, 25), 0, 0));
                        btnPotvrdi.setText("Potvrdi");
                        btnPotvrdi.setBounds(195, 12, 133, 30);
                        btnPotvrdi.setFont(new java.awt.Font("Tahoma", java.awt.Font.BOLD, 12));
                        btnPotvrdi.setIcon(new javax.swing.ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/analitike/resource/img/check.png")));
                        btnPotvrdi.setPreferredSize(new java.awt.Dimension(144, 36));
                        // The command "potvrdi" is the only one actionPerformed handles.
                        btnPotvrdi.setActionCommand("potvrdi");
                        btnPotvrdi.addActionListener(this);
                    }
                }
            }
            // The second pack after injectComponents recomputes the size, so injected texts that
            // are longer than the first layout still fit.
            pack();
            setRestorable(false);
            Application.getInstance().getContext().getResourceMap(getClass()).injectComponents(getContentPane());
            pack();
        } catch (Exception e) {
            PzMysqlExceptionHandler.handle(this, e);
        }
    }

    /**
     * Resets the stored entity and both text fields together. The checks and the titles read
     * komitent, while the query reads tfKomitent, so all three must change at once. The indicator
     * is updated only when it exists.
     */
    private void clearKomitent() {
        komitent = null;
        tfKomitent.setText("");
        tfNazivKomitenta.setText("");
        if (indNazivKomitenta != null) {
            indNazivKomitenta.setState(PzFieldIndikator.STATE_INVALID);
        }
    }

    /**
     * Only the date-range option reads the date fields in the query. The other options therefore
     * just make them unfocusable and leave their values as they are.
     */
    private void setFocusableDatum(Boolean focusable) {
        tfPocetniDatum.setFocusable(focusable);
        tfKrajnjiDatum.setFocusable(focusable);
    }

    private void setFocusableKomitent(Boolean focusable) {
        tfKomitent.setFocusable(focusable);
    }

    /**
     * Runs the base closing logic and then releases the last cursor, if one was ever opened.
     */
    @Override
    protected void thisWindowClosing(WindowEvent evt) {
        super.thisWindowClosing(evt);
        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * First checks a chosen partner against the origin filter. It then takes an entity manager,
     * shows a busy status and runs a worker that builds and runs the query off the event thread.
     * The cast assumes the source is a PzButton, and btnPotvrdi is the only button that registers
     * this listener.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        final PzButton button = (PzButton) e.getSource();
        final String actionCommand = button.getActionCommand();
        if (actionCommand.equals("potvrdi")) {
            // A partner whose domaciKomitent does not match the chosen origin is rejected before
            // any query runs. Here 1 means domestic and 0 means foreign, the same values the query
            // filters use. For example, a partner with domaciKomitent 0 under "Domaći komitenti"
            // causes an error message, clears the partner and returns. A null komitent passes the
            // check.
            if (panelRBs1.getSelectedValue().equals(KONKRETAN_KOMITENT) && panelRBs2.getSelectedValue().equals(DOMACI_KOMITENTI)) {
                if (komitent != null && komitent.getDomaciKomitent() == 0) {
                    JOptionPane.showMessageDialog(getParent(), "Komitent ne pripada grupi:\"DOMAĊI KOMITENTI\"", "Greška", JOptionPane.ERROR_MESSAGE);
                    clearKomitent();
                    return;
                }
            } else if (panelRBs1.getSelectedValue().equals(KONKRETAN_KOMITENT) && panelRBs2.getSelectedValue().equals(INOSTRANI_KOMITENTI)) {
                if (komitent != null && komitent.getDomaciKomitent() == 1) {
                    JOptionPane.showMessageDialog(getParent(), "Komitent ne pripada grupi:\"INOSTRANI KOMITENTI\"", "Greška", JOptionPane.ERROR_MESSAGE);
                    clearKomitent();
                    return;
                }
            }
            // This manager is used by the worker and is closed in done()'s finally block. A
            // transaction opened in doInBackground but not committed because of an exception is
            // rolled back there.
            final EntityManager em = PzEntityManager.getEm();
            PzWorkerDialog.showStatus("Molim, sačekajte...", this);
            SwingWorker<Object, Object> worker = new SwingWorker<Object, Object>() {
                @Override
                protected Object doInBackground() throws Exception {
                    em.getTransaction().begin();
                    // The previous result is closed before the new query replaces the field.
                    if (cursor != null) {
                        cursor.close();
                    }
                    String upit = "";
                    // A value of "" means the empty first choice, so no unit is looked up.
                    // Otherwise the unit is found by a composite key whose first part is the
                    // constant "1".
                    if (!cbRadnaJedinica.getSelectedChoice().getValue().toString().equals("")) {
                        rj = em.find(Radnajedinica.class, new RadnajedinicaPK("1", cbRadnaJedinica.getSelectedChoice().getValue().toString()));
                    }
                    Query q = null;
                    // There are four templates: detail or summary, each for customers (Faktura) or
                    // suppliers (Kalkulacija). %listaRj% appears only in the customer templates,
                    // %uslovF% and %uslovW% only in the supplier templates, and %kGrupaS% and
                    // %kGrupaF% only in the summary templates. Every template keeps only rows
                    // where iznos - stornoIznos - uplata <> 0. For example, 1000 - 200 - 800 = 0
                    // is dropped, while 1000 - 200 - 500 = 300 stays as an open balance.
                    if (panelRBs3.getSelectedValue().equals(DETALJNI_PREGLED)) {
                        if (izbor.equals("Kupci")) {
                            // The customer detail always joins Radnajedinica rj, limits it to the
                            // available units, and keeps only archived, non-cancelled documents of
                            // the three invoice types.
                            upit = "SELECT CAST(k.sfrKomitent AS INT), k.naziv, f.oznDokumenta, f.datum, f.datValute, f.iznos, f.uplata, f.stornoIznos, f.rbrdok, f.rBroj, f.tip FROM Faktura f, Komitent k, Radnajedinica rj WHERE f.sfrKomitent=k.sfrKomitent and f.oznRj=rj.oznRj AND f.oznOgranak=rj.oznOgranak  and rj.oznRj IN (%listaRj%) and f.arhiviran=1 and f.storno=0 and f.iznos-f.stornoIznos - f.uplata <> 0 and (f.tip='FAKTURA' or f.tip='FAKTURA_IZ_SERVISA' or f.tip='FAKTURA_USLUGA')";
                        } else {
                            // The supplier detail leaves out the unit table unless a unit is
                            // chosen. Its type condition uses the receipt type taken from
                            // TipDokumentConfig together with the fixed type names.
                            upit = "SELECT CAST(k.sfrKomitent AS INT), k.naziv, f.oznDokumenta, f.datum, f.datValute, f.iznos, f.uplata, f.stornoIznos, f.rbrDok, f.rBroj, f.tip FROM Komitent k, Kalkulacija f %uslovF%"
                                    + " WHERE f.sfrKomitent=k.sfrKomitent and f.arhiviran=1 and f.storno= 0 and f.iznos - f.stornoIznos - f.uplata <> 0  "
                                    + "%uslovW% and (( (f.tip='KALKULACIJA' OR f.tip='" + TipDokumentConfig.get().PRIJEMNICA_REPRO + "' ) and (f.podtip='FAKTURA' or f.podtip='POCETNO')) or "
                                    + "f.tip='TROSAK' or f.tip='RACUN_DOBAVLJACA' or f.tip='ZAPISNIK_OTPREMNICE')";
                        }
                    } else {
                        if (izbor.equals("Kupci")) {
                            // The summary columns are the partner code, the name, the net amount,
                            // the amount paid and the open balance. Grouping adds the group id and
                            // group name.
                            upit = "SELECT CAST(k.sfrKomitent AS INT), k.naziv, SUM(f.iznos-f.stornoIznos), SUM(f.uplata), SUM(f.iznos-f.stornoIznos-f.uplata) %kGrupaS%"
                                    + "FROM Faktura f, Radnajedinica rj, \t%kGrupaF% "
                                    + "WHERE f.sfrKomitent=k.sfrKomitent and f.oznRj=rj.oznRj AND f.oznOgranak=rj.oznOgranak  and rj.oznRj IN (%listaRj%) and f.arhiviran=1 and f.storno=0 and f.iznos-f.stornoIznos - f.uplata <> 0 and (f.tip='FAKTURA' or f.tip='FAKTURA_IZ_SERVISA' or f.tip='FAKTURA_USLUGA')";
                        } else {
                            upit = "SELECT CAST(k.sfrKomitent AS INT), k.naziv, SUM(f.iznos-f.stornoIznos), SUM(f.uplata), SUM(f.iznos-f.stornoIznos-f.uplata) %kGrupaS%"
                                    + "FROM Kalkulacija f %uslovF%,  %kGrupaF%"
                                    + "WHERE f.sfrKomitent=k.sfrKomitent and f.arhiviran=1 and f.storno= 0 and f.iznos - f.stornoIznos - f.uplata <> 0  "
                                    + "%uslovW% and (( (f.tip='KALKULACIJA' OR f.tip='" + TipDokumentConfig.get().PRIJEMNICA_REPRO + "' ) and (f.podtip='FAKTURA' or f.podtip='POCETNO')) or "
                                    + "f.tip='TROSAK' or f.tip='RACUN_DOBAVLJACA' or f.tip='ZAPISNIK_OTPREMNICE')";
                        }

                        // With grouping, the partner table comes in through LEFT JOINs, so
                        // partners without a group still appear, with null group columns. Both
                        // replacements supply the alias "Komitent k" that the WHERE clause uses.
                        upit = upit.replace("%kGrupaS%", cbGrupaKom.isSelected() ? ", kGrupa.idKomitentGrupa, kGrupa.naziv " : " ");
                        upit = upit.replace("%kGrupaF%", cbGrupaKom.isSelected() ? " Komitent k LEFT JOIN  KomitentGrupaLink kGrupaLink ON k.sfrKomitent = kGrupaLink.sfrKomitent "
                                + "LEFT JOIN  Komitentgrupa kGrupa ON kGrupaLink.idKomitentGrupa = kGrupa.idKomitentGrupa " : " Komitent k  ");
                    }
                    // For supplier queries without a selected unit the table and where
                    // placeholders are emptied here; otherwise the unit filter further down fills
                    // them.
                    if (!izbor.equals("Kupci") && cbRadnaJedinica.getSelectedChoice().getValue().toString().equals("")) {
                        upit = upit.replace("%uslovF%", "");
                        upit = upit.replace("%uslovW%", " ");
                    }
                    // Positional values, added in the same order as each "?" appended below and
                    // bound from index 1 before the query runs.
                    List<Object> parametri = new ArrayList<>();
                    // The default scope adds no condition and no parameter of its own.
                    if (panelRBs1.getSelectedValue().equals(SVE_NEPLACENE) && izbor.equals("Kupci")) {
                    }
                    // Both ends of the due-date range are included. The date values are bound as
                    // their toString text.
                    if (panelRBs1.getSelectedValue().equals(PO_DATUMU_VALUTE)) {
                        upit = upit + " and f.datValute>=? and f.datValute<=?";
                        parametri.add(tfPocetniDatum.getVal().toString());
                        parametri.add(tfKrajnjiDatum.getVal().toString());
                    } else if (panelRBs1.getSelectedValue().equals(KONKRETAN_KOMITENT)) {
                        upit = upit + " and k.sfrKomitent=?";
                        parametri.add(tfKomitent.getVal().toString());
                    } else if (panelRBs1.getSelectedValue().equals(KUPCI_NA_VELIKO_I_MALO)) {
                        upit = upit + " and (rj.gTip='V' OR rj.gTip='E')";
                    } else if (panelRBs1.getSelectedValue().equals(KUPCI_SAMO_NA_MALO)) {
                        upit = upit + " and rj.gTip='E'";
                    }
                    if (panelRBs2.getSelectedValue().equals(DOMACI_KOMITENTI)) {
                        upit = upit + " and k.domaciKomitent=1";
                    } else if (panelRBs2.getSelectedValue().equals(INOSTRANI_KOMITENTI)) {
                        upit = upit + " and k.domaciKomitent=0";
                    }
                    // For suppliers, a chosen unit fills the placeholders so that Radnajedinica rj
                    // is joined. For customers the unit table is already joined, and this
                    // condition narrows the IN list down to one unit.
                    if (!cbRadnaJedinica.getSelectedChoice().getValue().toString().equals("")) {
                        if (!izbor.equals("Kupci")) {
                            upit = upit.replace("%uslovF%", ", Radnajedinica rj ");
                            upit = upit.replace("%uslovW%", " and f.oznRj=rj.oznRj AND f.oznOgranak=rj.oznOgranak ");
                        }
                        upit = upit + " and rj.oznRj=?";
                        parametri.add(cbRadnaJedinica.getSelectedChoice().getValue().toString());
                    }
                    // The user filter compares the user who closed each document with the username
                    // stored as the combo box value.
                    if (!cbKorisnik.getSelectedChoice().getValue().toString().equals("")) {
                        upit = upit + " and f.usernamekraj=?";
                        parametri.add(cbKorisnik.getSelectedChoice().getValue().toString());
                    }
                    // The detail view is sorted by numeric partner code and then by date. The
                    // summary groups by partner, and also by group when grouping is on, in which
                    // case rows are ordered by group id.
                    if (panelRBs3.getSelectedValue().equals(DETALJNI_PREGLED)) {
                        upit = upit + " ORDER BY CAST(k.sfrKomitent AS INT), f.datum";
                    } else if (panelRBs3.getSelectedValue().equals(ZBIRNI_PREGLED)) {
                        if (cbGrupaKom.isSelected()) {
                            upit = upit + " GROUP BY kGrupa.idKomitentGrupa, kGrupa.naziv, k.sfrKomitent, k.naziv ORDER BY kGrupa.idKomitentGrupa ";
                        } else {
                            upit = upit + " GROUP BY k.sfrKomitent, k.naziv ORDER BY CAST(k.sfrKomitent AS INT) ASC";
                        }
                    }

                    // The available-unit list is checked again because it is substituted only now.
                    // The supplier templates have no %listaRj%, so for them the replace changes
                    // nothing.
                    if (PzDialogRJ.getAvaliableRjString().equals("")) {
                        throw new PzInfoException("Informacija! Došlo je do greške prilikom dobavljanja liste dostupnih radnih jedinica! Pokušajte ponovo!");
                    }
                    upit = upit.replace("%listaRj%", PzDialogRJ.getAvaliableRjString());

                    // Structural parts are pasted into the text, while user-entered values go in
                    // as bound parameters. The EclipseLink scrollable-cursor hint makes
                    // getSingleResult return a ScrollableCursor instead of a loaded list.
                    q = em.createNativeQuery(upit);
                    for (int p = 0; p < parametri.size(); p++) {
                        q.setParameter(p + 1, parametri.get(p));
                    }
                    q.setHint("eclipselink.cursor.scrollable", "True");
                    cursor = (ScrollableCursor) q.getSingleResult();

                    System.out.println("Kursor je nasao faktura" + cursor.size());

                    em.getTransaction().commit();
                    return null;
                }

                @Override
                protected void done() {
                    try {
                        get();
                        if (cursor.size() == 0) {
                            JOptionPane.showMessageDialog(getParent(), "Za traženi kriterijum nema neplaćenih faktura", "Informacija", JOptionPane.INFORMATION_MESSAGE);
                            PzWorkerDialog.hideStatus();
                        } else {
                            if (panelRBs3.getSelectedValue().equals(DETALJNI_PREGLED)) {
                                showReport();
                            } else {
                                // The session parameters pass the cursor, the title, the document
                                // kind and the path of the compiled report. The report path
                                // follows the same checkbox that decided whether the query
                                // returned group columns.
                                String titleZbirni = getTitleZbirni();
                                getSession().putParameter("kursor", cursor);
                                getSession().putParameter("title", titleZbirni);
                                getSession().putParameter("izbor", tipFakture);
                                getSession().putParameter("fname", cbGrupaKom.isSelected() ? "rs/evvinor/analitike/resource/reports/compiled/otvorene.stavke.zbirno.grupa.jasper" : "rs/evvinor/analitike/resource/reports/compiled/otvorene.stavke.zbirno.jasper");
                                showDialog(zbirniPregled.class);
                                PzWorkerDialog.hideStatus();
                            }
                        }
                    } catch (Exception e) {
                        PzMysqlExceptionHandler.handle(PzDialogOtvoreneStavkeFaktura.this, e);
                        PzWorkerDialog.hideStatus();
                    } finally {
                        if (em.getTransaction().isActive()) {
                            em.getTransaction().rollback();
                        }
                        em.close();
                    }
                }
            };
            worker.execute();
        }
    }

    /**
     * Wraps the cursor in an extended data source with a result-set adapter and builds the title
     * and subtitle from the selections. It adds the company to the data list and opens the
     * compiled detail report. Only the date-range title includes the dates.
     */
    private void showReport() throws Exception {
        List<Object> data = new Vector<>();
        Date today = PzDateUtility.getCurrentDate();
        PzDataSourceExtended ds = new PzDataSourceExtended(data, cursor);
        ds.setAdapter(new PzResultSetDataSourceAdapter());
        String title = "";
        String subtitle = "";
        String radnajedinica = "";
        if (panelRBs1.getSelectedValue().equals(PO_DATUMU_VALUTE)) {
            title = "PREGLED FAKTURA KOJE STIŽU ZA NAPLATU U PERIODU OD " + PzDateUtility.formatDate(tfPocetniDatum.getVal()) + " DO " + PzDateUtility.formatDate(tfKrajnjiDatum.getVal());

        } else if (panelRBs1.getSelectedValue().equals(KUPCI_SAMO_NA_MALO)) {
            subtitle = "Kupci na malo";
            title = "PREGLED NEPLAĆENIH FAKTURA";
        } else if (panelRBs1.getSelectedValue().equals(SVE_NEPLACENE)) {
            if (izbor.equals("Kupci")) {
                subtitle = "Kupci u zemlji bez maloprodajom";
            } else {
                subtitle = "Dobavljači u zemlji";
            }
            title = "PREGLED NEPLAĆENIH FAKTURA";
        } else {
            title = "PREGLED NEPLAĆENIH FAKTURA";
        }
        // rj is not null here, because the worker loaded it under this same condition before
        // done() called this method.
        if (!cbRadnaJedinica.getSelectedChoice().getValue().toString().equals("")) {
            radnajedinica = "Radna jedinica " + rj.getPunNaziv();
        }
        // The origin choice overrides the subtitle for every scope except retail-only. Domestic
        // does not override the default scope, so customers with the default scope and domestic
        // origin keep "Kupci u zemlji bez maloprodajom", while choosing foreign gives "Kupci u
        // inostranstvu".
        if (panelRBs2.getSelectedValue().equals(INOSTRANI_KOMITENTI) && !panelRBs1.getSelectedValue().equals(KUPCI_SAMO_NA_MALO)) {
            subtitle = izbor.equals("Kupci") ? "Kupci u inostranstvu" : "Dobavljači u inostranstvu";
        } else if (panelRBs2.getSelectedValue().equals(DOMACI_KOMITENTI) && !panelRBs1.getSelectedValue().equals(KUPCI_SAMO_NA_MALO) && !panelRBs1.getSelectedValue().equals(SVE_NEPLACENE)) {
            subtitle = izbor.equals("Kupci") ? "Kupci u zemlji sa maloprodajom" : "Dobavljači u zemlji";
        } else if (panelRBs2.getSelectedValue().equals(SVI_KOMITENTI) && !panelRBs1.getSelectedValue().equals(KUPCI_SAMO_NA_MALO)) {
            subtitle = izbor.equals("Kupci") ? "Svi kupci bez maloprodaje" : "Svi dobavljači";
        }
        Map<String, Object> params = new HashMap<>();
        params.put("title", title);
        params.put("datum", today);
        params.put("tip", this.tipFakture);
        // The unit line is added under the subtitle on a new line only when a unit was chosen.
        params.put("subtitle", radnajedinica.equals("") ? subtitle : subtitle + "\n" + radnajedinica);
        params.put("reklama", "");

        data.add(PzFirma.getFirma());
        PzReportManager.createAndShowReport(this, ds, this.getClass().getClassLoader().getResource("rs/evvinor/analitike/resource/reports/compiled/otvorene.stavke.faktura.jasper"), params, title);
    }

    /**
     * Builds the summary title as group + type suffix + condition. For example, customers with the
     * date range and domestic origin give "Grupa: DOMAĆI KUPCI-na veliko i malo Uslov: datum
     * valute od <start> do <end>". The foreign origin empties the type suffix. The single-partner
     * scope reads the code and name from komitent.
     */
    public String getTitleZbirni() {
        String uslov = "";
        String grupa = "";
        String tipTitle = "";
        if (panelRBs1.getSelectedValue().equals(PO_DATUMU_VALUTE)) {
            uslov = " Uslov: datum valute od " + tfPocetniDatum.getVal().toString() + " do " + tfKrajnjiDatum.getVal().toString();
            if (izbor.equals("Kupci")) {
                tipTitle = "-na veliko i malo";
            }
        } else if (panelRBs1.getSelectedValue().equals(SVE_NEPLACENE)) {
            if (izbor.equals("Kupci")) {
                tipTitle = "(bez maloprodaje)";
            }
        } else if (panelRBs1.getSelectedValue().equals(KONKRETAN_KOMITENT)) {
            uslov = " " + komitent.getSfrKomitent() + "/" + komitent.getNaziv();
            if (izbor.equals("Kupci")) {
                tipTitle = "-na veliko i malo";
            }
        } else if (panelRBs1.getSelectedValue().equals(KUPCI_NA_VELIKO_I_MALO)) {
            tipTitle = "-na veliko i malo";
        } else if (panelRBs1.getSelectedValue().equals(KUPCI_SAMO_NA_MALO)) {
            tipTitle = "-na malo";
        }
        if (panelRBs2.getSelectedValue().equals(INOSTRANI_KOMITENTI)) {
            if (izbor.equals("Kupci")) {
                grupa = "Grupa: INOSTRANI KUPCI";
                tipTitle = "";
            } else {
                grupa = "Grupa: INOSTRANI DOBAVLJAČ";
                tipTitle = "";
            }

        } else if (panelRBs2.getSelectedValue().equals(DOMACI_KOMITENTI)) {
            if (izbor.equals("Kupci")) {
                grupa = "Grupa: DOMAĆI KUPCI";
            } else {
                grupa = "Grupa: DOMAĆI DOBAVLJAČ";
            }
        } else if (panelRBs2.getSelectedValue().equals(SVI_KOMITENTI)) {
            if (izbor.equals("Kupci")) {
                grupa = "Grupa: SVI KUPCI";
            } else {
                grupa = "Grupa: SVI DOBAVLJAČI";
            }

        }
        return grupa + tipTitle + uslov;
    }

    /**
     * Asks for customers or suppliers and returns false on cancel or error. For suppliers it
     * disables the two retail scopes, by their positions 3 and 4 in the first group's component
     * list, and the user combo box, and sets tipFakture to "kalkulacija". In both cases it makes
     * the date and partner fields unfocusable and refreshes field states before returning true.
     */
    @Override
    public boolean shouldBeShown() {
        Vector<String> skupZaIzbor = new Vector<>();
        // izbor is later compared with equals("Kupci"), so what matters is the text, not which
        // String instance is used.
        String kupci = new String("Kupci");
        String dobavljaci = new String("Dobavljači");
        skupZaIzbor.add(kupci);
        skupZaIzbor.add(dobavljaci);
        try {
            String izborKartice = PzDialogChoice.showPzDialogChoice(this, skupZaIzbor);
            if (izborKartice == null) {
                return false;
            } else {
                if (izborKartice.equals(dobavljaci)) {
                    izbor = dobavljaci;
                    panelRBs1.getComponent(3).setEnabled(false);
                    panelRBs1.getComponent(4).setEnabled(false);
                    tipFakture = "kalkulacija";
                    cbKorisnik.setEnabled(false);
                } else {
                    izbor = kupci;
                    tipFakture = "faktura";
                }
            }
            setFocusableKomitent(false);
            setFocusableDatum(false);
            pnlGlavni.updateAllFieldsState();
            return true;
        } catch (Exception e) {
            System.out.println(e.getMessage());
            PzMysqlExceptionHandler.handle(this, e);
            return false;
        }
    }

    /**
     * Handles only Komitent entities, storing the entity and showing its code and name. Any other
     * entity type is ignored.
     */
    public void setEntity(PzEntity entity, Component component) {
        if (entity instanceof Komitent) {
            komitent = (Komitent) entity;
            tfKomitent.setVal(komitent.getSfrKomitent());
            tfNazivKomitenta.setVal(komitent.getNaziv());

        }
    }

    /**
     * Uses the Boolean constructor, which creates no controls and runs no queries.
     */
    public static Object getGUIBuilderInstance() {
        return new PzDialogOtvoreneStavkeFaktura(false);
    }

    /**
     * Only the implicit super() call runs, so every control field stays null.
     */
    public PzDialogOtvoreneStavkeFaktura(Boolean initGUI) {
    }

}

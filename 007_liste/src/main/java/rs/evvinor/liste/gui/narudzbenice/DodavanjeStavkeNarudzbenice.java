/*
 * Dialog for adding or editing one line item (Artikallista) on a list document, either tied to a
 * stocked article code or entered as free text by name only. initGUI builds the form, and onInsert
 * or onUpdate read the target table, work unit and code mode from the session. The constructor
 * then switches the discount and customer code rows according to the list type. setEntity takes a
 * chosen Stanjeartikal and fills name, price and quantity. The confirm button runs
 * actionPerformed, which writes the line in a JPA transaction, pushes it into the shared PzTable
 * and closes the dialog, reverting both list and table when the write fails.
 */
package rs.evvinor.liste.gui.narudzbenice;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;

import javax.persistence.EntityManager;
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
import rs.evvinor.db.entity.Artikallista;
import rs.evvinor.db.entity.Lista;
import rs.evvinor.db.entity.Radnajedinica;
import rs.evvinor.db.entity.Stanjeartikal;
import rs.evvinor.db.entity.StanjeartikalPK;
import rs.evvinor.liste.ListaUtil;
import rs.evvinor.sifarnici.gui.PzArtikliBrowser;
import rs.evvinor.swing.PzButton;
import rs.evvinor.swing.PzCheckbox;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzDialogInsert;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.PzPanelHeader;
import rs.evvinor.swing.PzTable;
import rs.evvinor.swing.event.PzStanjeartikalChecker;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;
import rs.evvinor.swing.fields.PzDoubleField;
import rs.evvinor.swing.fields.PzFieldIndikator;
import rs.evvinor.swing.fields.PzTextField;
import rs.evvinor.swing.util.PzSwingUtility;

public class DodavanjeStavkeNarudzbenice extends PzDialogInsert {

    private PzPanelHeader header;
    private PzPanel panel;
    private PzCheckbox cbRabat;
    private JLabel jlSifra;
    private PzTextField tfSifra;
    private PzTextField tfNaziv;
    private JLabel jlKolicina;
    private PzDoubleField dfKolicina;
    private JLabel jlCena;
    private PzDoubleField dfCena;
    private JLabel jlVasaSifra;
    private PzTextField tfVasaSifra;
    private PzFieldIndikator indSifra;
    private PzFieldIndikator indNaziv;
    private PzFieldIndikator indCena;
    private PzFieldIndikator indVasaSifra;
    private PzFieldIndikator indKolicina;
    private PzButton btnOk;
    /**
     * List document the line belongs to, read from the session in the constructor; its type
     * decides whether the offer-specific discount handling applies.
     */
    private Lista lista;
    /**
     * Table showing the list's lines; inserts and updates go through it inside the same
     * transaction and are confirmed with commitInsert or commitUpdate only after the database
     * commit.
     */
    private PzTable table;
    /**
     * Stock record of the chosen article; set by setEntity on insert or looked up by key in
     * onUpdate, and null for free-text lines in update mode.
     */
    private Stanjeartikal stanjeArt;
    private JLabel jlNaziv;
    /**
     * In update mode, the line being edited. In insert mode, first the existing line found for the
     * same code, then the newly created line.
     */
    private Artikallista aLista;
    private Radnajedinica rj;
    /**
     * True when the line is tied to an article code; false for free-text lines that carry only a
     * name.
     */
    private boolean saSifrom;
    private String tipDokumenta;
    /**
     * Set only by onUpdate; the constructor reads it to decide whether to load the saved discount
     * or customer code into the fields.
     */
    private boolean update;
    private PzPanel mainPanel;
    private PzDoubleField dfRabat;
    private JLabel lblRabat;

    /**
     * tfSifra is used right after super(dialog), so the form must already be built by then; no
     * field here has an initializer, so values stored during the parent constructor are not reset
     * afterwards.
     */
    public DodavanjeStavkeNarudzbenice(PzDialog dialog) {
        super(dialog);
        lista = (Lista) getSession().getParameter("lista");
        // Lookups from the code field are scoped to the work unit rj, both for the value passed on
        // and for the stock checker.
        tfSifra.setParamToPass(rj);
        tfSifra.setEntityChecker(new PzStanjeartikalChecker(tfSifra, rj));

        tipDokumenta = lista.getTip();
        // For offers, the checkbox and the discount row are active and the customer code row is
        // off. On update, a stored tip of "-1" re-ticks the box, and pomKolicina, which holds the
        // discount percentage for offers, refills dfRabat.
        if (tipDokumenta.equals(ListaUtil.getTipListe("PONUDA"))) {
            cbRabat.setEnabled(true);
            setVasaSifraEnabled(false);
            setRabatEnabled(true);
            if (update) {
                cbRabat.setSelected("-1".equals(aLista.getTip()));
                dfRabat.setVal(aLista.getPomKolicina());
            }
        } else {
            // Other list types only restore the customer code and switch off the discount row when
            // editing.
            if (update) {
                tfVasaSifra.setVal(aLista.getDobSifra());
                setRabatEnabled(false);
            }
        }
    }

    @Override
    protected void initGUI() {
        // The gradient main panel holds the header at the top and the form grid in the centre.
        mainPanel = new PzPanel();
        mainPanel.setPaintGradient(true);
        BorderLayout mainPanelLayout = new BorderLayout();
        getContentPane().add(mainPanel, BorderLayout.CENTER);
        mainPanel.setLayout(mainPanelLayout);
        {
            panel = new PzPanel();
            mainPanel.add(panel, BorderLayout.CENTER);

            GridBagLayout panelLayout = new GridBagLayout();
            // Eight rows: code, name, quantity, price, customer code, discount, the
            // hidden-discount checkbox and the taller button row. Four columns: label, field,
            // indicator and spare space.
            panelLayout.rowWeights = new double[]{0, 0, 0, 0, 0, 0, 0, 0};
            panelLayout.rowHeights = new int[]{25, 25, 25, 25, 25, 25, 25, 40};
            panelLayout.columnWeights = new double[]{0, 0, 0.1, 0.1};
            panelLayout.columnWidths = new int[]{90, 121, 20, 20};
            panel.setLayout(panelLayout);
            {
                jlSifra = new JLabel();
                panel.add(jlSifra, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
                jlSifra.setText("Šifra");
            }
            {
                tfSifra = new PzTextField();
                panel.add(tfSifra, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 1, 0), 0, 0));
                tfSifra.setPreferredSize(new java.awt.Dimension(80, 24));
                tfSifra.setSize(80, 24);
                tfSifra.setFont(new java.awt.Font("Tahoma", Font.PLAIN, 14));
                // Ties the code field to Stanjeartikal records with PzArtikliBrowser as its
                // picker; setEntity below handles Stanjeartikal records.
                tfSifra.setFKField(Stanjeartikal.class,
                        PzArtikliBrowser.class, true, null);
            }
            {
                indSifra = new PzFieldIndikator();
                panel.add(indSifra, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));

                // Each field reports its state to the indicator placed in the column beside it.
                tfSifra.setStateIndikator(indSifra);
            }
            {
                jlNaziv = new JLabel();
                panel.add(jlNaziv, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
                jlNaziv.setText("Naziv");
            }
            {
                tfNaziv = new PzTextField();
                // Spans three columns with a 25-pixel right inset, so the name indicator in column
                // 3, anchored east, sits in that gap instead of under the text.
                panel.add(tfNaziv, new GridBagConstraints(1, 1, 3, 1, 0.0, 0.0, GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 1, 25), 0, 0));
                // The name is not focusable in code mode, where it comes from the chosen article;
                // setFiledsBezSfire makes it focusable for free-text lines.
                tfNaziv.setFocusable(false);
                // Returning false from an InputVerifier keeps focus in the field, so an invalid
                // name cannot be left and its indicator turns invalid.
                tfNaziv.setInputVerifier(new InputVerifier() {
                    @Override
                    public boolean verify(JComponent input) {
                        if (!tfNaziv.isValueValid()) {
                            tfNaziv.setState(PzFieldIndikator.STATE_INVALID);
                            return false;
                        } else {
                            tfNaziv.setState(PzFieldIndikator.STATE_VALID);
                        }
                        return true;
                    }
                });
            }
            {
                indNaziv = new PzFieldIndikator();
                panel.add(indNaziv, new GridBagConstraints(3, 1, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));

                tfNaziv.setStateIndikator(indNaziv);
            }
            {
                jlKolicina = new JLabel();
                panel.add(jlKolicina, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
                jlKolicina.setText("Količina");
            }
            {
                dfKolicina = new PzDoubleField();
                panel.add(dfKolicina, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 1, 0), 0, 0));
                dfKolicina.setPreferredSize(new java.awt.Dimension(80, 24));
                dfKolicina.setSize(80, 24);
                dfKolicina.setDecimalFormat(PzFormatFactory.getKolicinaFormat());
                dfKolicina.setInputVerifier(new InputVerifier() {
                    @Override
                    public boolean verify(JComponent input) {
                        // Negative quantities are rejected and keep focus here; zero passes this
                        // check.
                        if (dfKolicina.getVal() < 0) {
                            dfKolicina.setState(PzFieldIndikator.STATE_INVALID);
                            return false;
                        } else {
                            dfKolicina.setState(PzFieldIndikator.STATE_VALID);
                        }
                        return true;
                    }
                });
            }
            {
                indKolicina = new PzFieldIndikator();
                panel.add(indKolicina, new GridBagConstraints(2, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
                dfKolicina.setStateIndikator(indKolicina);
            }
            {
                jlCena = new JLabel();
                panel.add(jlCena, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
                jlCena.setText("Cena");
            }
            {
                dfCena = new PzDoubleField();
                panel.add(dfCena, new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 1, 0), 0, 0));
                dfCena.setPreferredSize(new java.awt.Dimension(80, 24));
                dfCena.setSize(80, 24);
                dfCena.setDecimalFormat(PzFormatFactory.getFakturnaCenaFormat());
                dfCena.setInputVerifier(new InputVerifier() {
                    @Override
                    public boolean verify(JComponent input) {
                        // Same rule for price: a value below zero keeps focus here, while 0 and
                        // above are accepted.
                        if (dfCena.getVal() < 0) {
                            dfCena.setState(PzFieldIndikator.STATE_INVALID);
                            return false;

                        } else {
                            dfCena.setState(PzFieldIndikator.STATE_VALID);
                        }
                        return true;
                    }
                });
            }
            {
                indCena = new PzFieldIndikator();
                panel.add(indCena, new GridBagConstraints(2, 3, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
                dfCena.setStateIndikator(indCena);
            }
            {
                jlVasaSifra = new JLabel();
                panel.add(jlVasaSifra, new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
                jlVasaSifra.setText("Vaša šifra");
            }
            {
                tfVasaSifra = new PzTextField();
                panel.add(tfVasaSifra, new GridBagConstraints(1, 4, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
                tfVasaSifra.setEntityChecker(new PzStanjeartikalChecker(tfSifra, rj));
                // The customer code is optional: this verifier never blocks focus and only
                // switches the indicator between optional and valid.
                tfVasaSifra.setInputVerifier(new InputVerifier() {
                    @Override
                    public boolean verify(JComponent input) {
                        if (!tfVasaSifra.isValueValid()) {
                            tfVasaSifra.setState(PzFieldIndikator.STATE_OPTIONAL);
                        } else {
                            tfVasaSifra.setState(PzFieldIndikator.STATE_VALID);
                        }
                        return true;
                    }
                });
            }
            {
                indVasaSifra = new PzFieldIndikator();
                panel.add(indVasaSifra, new GridBagConstraints(2, 4, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
                tfVasaSifra.setStateIndikator(indVasaSifra);
                // Starts as optional so an empty customer code does not show as an error.
                tfVasaSifra.setState(PzFieldIndikator.STATE_OPTIONAL);
            }
            {
                cbRabat = new PzCheckbox();
                panel.add(cbRabat, new GridBagConstraints(1, 6, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, -4, 0, 0), 0, 0));
                cbRabat.setText("Odobrava se rabat ali se ne prikazuje");
                // Disabled by default; the constructor enables it only for offer lists.
                cbRabat.setEnabled(false);
                cbRabat.setOpaque(false);
                // Ticking the box zeroes and locks the discount field; see
                // cbEnabledActionPerformed.
                cbRabat.addItemListener(new java.awt.event.ItemListener() {
                    @Override
                    public void itemStateChanged(java.awt.event.ItemEvent evt) {
                        cbEnabledActionPerformed(evt);
                    }
                });
            }
            {
                btnOk = new PzButton();
                panel.add(btnOk, new GridBagConstraints(1, 7, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 2, 0), 0, 0));
                btnOk.setText("Potvrdi");
                btnOk.setPreferredSize(new java.awt.Dimension(80, 30));
                // The dialog itself handles the click. The action command set in onInsert or
                // onUpdate selects the insert or update branch in actionPerformed.
                btnOk.addActionListener(this);
                btnOk.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/liste/resource/img/check.png")));
            }
            {
                lblRabat = new JLabel();
                panel.add(lblRabat, new GridBagConstraints(0, 5, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.VERTICAL, new Insets(0, 0, 0, 5), 0, 0));
                // No text is set here; the name lets the resource map injection at the end of
                // initGUI fill this label from the class resources.
                lblRabat.setName("lblRabat"); // NOI18N
            }
            {
                dfRabat = new PzDoubleField();
                panel.add(dfRabat, new GridBagConstraints(1, 5, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                // The discount is shown with the percentage format; its value is converted with
                // BDConverter.getProcRabata when saved.
                dfRabat.setDecimalFormat(PzFormatFactory.getProcRabataFormat());
                dfRabat.setPreferredSize(new java.awt.Dimension(80, 24));
                dfRabat.setSize(80, 24);
            }
        }

        header = new PzPanelHeader();
        mainPanel.add(header, BorderLayout.NORTH);
        header.setIcon(getHeaderIcon());
        header.setTitle(getHeaderTitle());
        // pack lays out the components, then the fixed size and setResizable(false) pin the dialog
        // at 464 by 319.
        pack();
        setSize(464, 319);
        setResizable(false);
        // Fills named components, such as lblRabat, from this class's resources.
        org.jdesktop.application.ResourceMap resourceMap = Application.getInstance().getContext().getResourceMap(getClass());
        resourceMap.injectComponents(getContentPane());
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // A fresh EntityManager is used for each click; the finally block closes it on every path,
        // including the early return after failed validation.
        EntityManager em = PzEntityManager.getEm();
        // dodata holds the new line only between adding it to the list and the commit, so the
        // catch block knows to take it back out of the in-memory list and the table.
        Artikallista dodata = null;
        try {
            String actionCommand = e.getActionCommand();
            // Nothing is written while any field of the form panel fails validation.
            if (!panel.validateForm(true)) {
                return;
            }

            if (actionCommand.equals("insert")) {
                if (saSifrom) {
                    // Looks for a line on the list that already carries this article code.
                    aLista = lista.getArtikal(tfSifra.getVal());
                    if (aLista != null) {
                        // Only YES_OPTION goes on to add a second line for the same article.
                        // Any other answer returns focus to the code field and writes nothing.
                        int rez = PzSwingUtility.daNeDijalog(SwingUtilities.getRoot(null),
                                "Artikal već postoji na narudžbenici! Da li želite da ga dodate kao novu stavku?",
                                "Informacija", null, false);
                        if (rez != JOptionPane.YES_OPTION) {
                            tfSifra.requestFocus();
                            return;
                        }
                    }
                }

                em.getTransaction().begin();
                aLista = new Artikallista();
                if (saSifrom) {
                    // Code mode takes identity and article data from the stock record. pomKolicina
                    // starts as the available quantity; for offers the discount replaces it below.
                    aLista.init(stanjeArt, lista);
                    aLista.setPomKolicina(stanjeArt.getRaspKolicina());
                    aLista.setOznModel(stanjeArt.getOznModel());
                    aLista.setNazivModel(stanjeArt.getNazivModela());
                } else {
                    aLista.setNaziv(tfNaziv.getText());
                    // Free-text lines get their key from the list id and the list's next row
                    // number.
                    aLista.setId(lista.getIdLista().intValue(), lista.getNextRBrojArtikli());
                }
                // Customer code, price and quantity come from the form in both modes.
                aLista.setDobSifra(tfVasaSifra.getText());
                aLista.setCena(dfCena.getBigDecimal());
                aLista.setKolicina(dfKolicina.getVal());

                // Offers store the discount in pomKolicina and the hidden-discount flag in tip.
                // When ticked, tip is "-1" and the discount is 0, since ticking forces dfRabat to
                // 0. When unticked, tip is "1" and the entered percentage is stored.
                if (tipDokumenta.equals(ListaUtil.getTipListe("PONUDA"))) {
                    aLista.setPomKolicina(BDConverter.getProcRabata(dfRabat.getVal()).doubleValue()); //TJ ZNAC PROC RABATA KOJI IMA SVAKI ARTIKAL
                    aLista.setTip(cbRabat.isSelected() ? "-1" : "1");
                }
                // The line is added to the in-memory collection before the merge; dodata marks it
                // for removal if anything up to the commit fails.
                lista.getArtikallistas().add(aLista);
                dodata = aLista;
                em.merge(lista);
                // The table insert uses the same EntityManager inside the transaction, and
                // commitInsert runs only after the database commit succeeded.
                table.insert(aLista, em);
                em.getTransaction().commit();
                // Cleared right after the commit so a later failure does not remove a line that is
                // already stored.
                dodata = null;
                table.commitInsert();
            } else {
                // Update mode changes the selected line in place; its key and article code stay as
                // loaded.
                em.getTransaction().begin();
                aLista.setCena(dfCena.getBigDecimal());
                aLista.setKolicina(dfKolicina.getVal());

                if (saSifrom) {
                    // With a code, pomKolicina is refreshed from the stock record looked up in
                    // onUpdate; offers overwrite it with the discount below.
                    aLista.setPomKolicina(stanjeArt.getRaspKolicina());
                } else {
                    aLista.setNaziv(tfNaziv.getText());
                }
                aLista.setDobSifra(tfVasaSifra.getText());

                if (tipDokumenta.equals(ListaUtil.getTipListe("PONUDA"))) {
                    // Offers keep no customer code, so it is blanked even though it was just set
                    // from the field.
                    aLista.setDobSifra("");
                    aLista.setPomKolicina(BDConverter.getProcRabata(dfRabat.getVal()).doubleValue()); //TJ ZNAC PROC RABATA KOJI IMA SVAKI ARTIKAL
                    aLista.setTip(cbRabat.isSelected() ? "-1" : "1");
                }

                // The table update joins the transaction; commitUpdate follows only a successful
                // commit.
                table.updateSelectedEntity(aLista, em);
                em.getTransaction().commit();
                table.commitUpdate();
            }

            // The dialog closes only when the write went through; on failure it stays open with
            // the entered values.
            dispose();
        } catch (Exception e1) {
            // Rolls back only a transaction that was begun and not yet committed, which covers a
            // failure inside either branch.
            if (em.getTransaction().isActive()) {
                em.getTransaction().rollback();
            }
            // Reverts the in-memory list and the table insert for a line whose commit did not
            // complete.
            if (dodata != null) {
                lista.getArtikallistas().remove(dodata);
                table.rollBack();
            }
            // Errors are shown to the user through the shared handler instead of being rethrown.
            PzMysqlExceptionHandler.handle(this, e1);
            return;
        } finally {
            em.close();
        }

    }

    /**
     * A ticked box means the discount is granted but not shown, so the field is reset to 0 and
     * locked. Unticking unlocks it but keeps the 0 until the user types a value.
     */
    private void cbEnabledActionPerformed(java.awt.event.ItemEvent evt) {
        if (evt.getStateChange() == ItemEvent.SELECTED) {
            dfRabat.setVal(0);
            dfRabat.setEditable(false);
            dfRabat.setFocusable(false);

            lblRabat.setEnabled(false);
        } else {
            dfRabat.setEditable(true);
            dfRabat.setFocusable(true);

            lblRabat.setEnabled(true);
        }
    }

    /**
     * In free-text mode the code row is disabled and marked valid, so it does not fail form
     * validation, and name and customer code become reachable by keyboard.
     */
    private void setFiledsBezSfire() {
        tfSifra.setEnabled(false);
        jlSifra.setEnabled(false);
        indSifra.setEnabled(false);
        tfSifra.setState(PzFieldIndikator.STATE_VALID);
        tfNaziv.setFocusable(true);
        tfVasaSifra.setFocusable(true);
    }

    /**
     * Switches the label, field and indicator of the customer code row together.
     */
    private void setVasaSifraEnabled(boolean enable) {
        jlVasaSifra.setEnabled(enable);
        tfVasaSifra.setEnabled(enable);
        indVasaSifra.setEnabled(enable);
    }

    /**
     * Switches the discount label and field, including whether the field can take focus.
     */
    private void setRabatEnabled(boolean enabled) {
        lblRabat.setEnabled(enabled);
        dfRabat.setEnabled(enabled);
        dfRabat.setFocusable(enabled);
    }

    @Override
    protected void onInsert() {
        // The session supplies the target table, the work unit and the code mode; saSifrom is
        // unboxed, so that parameter must be present.
        table = (PzTable) getSession().getParameter("tabela");
        rj = (Radnajedinica) getSession().getParameter("rj");
        saSifrom = (Boolean) getSession().getParameter("saSifrom");
        btnOk.setActionCommand("insert");

        if (!saSifrom) {
            setFiledsBezSfire();
            // The free-text title replaces the one set for insert mode.
            header.setTitle("Dodavanje bez šifre");
        }
    }

    @Override
    protected void onUpdate() {
        // Marks update mode for the constructor.
        update = true;
        table = (PzTable) getSession().getParameter("tabela");
        rj = (Radnajedinica) getSession().getParameter("rj");
        saSifrom = (Boolean) getSession().getParameter("saSifrom");
        btnOk.setActionCommand("update");
        // The line to edit is the one currently selected in the table.
        aLista = (Artikallista) table.getSelectedEntity();
        tfNaziv.setVal(aLista.getNaziv());
        dfKolicina.setVal(aLista.getKolicina());
        dfCena.setVal(aLista.getCena());

        if (saSifrom) {
            tfSifra.setVal(aLista.getSfrProizvod());
            try {
                // The stock record is looked up by product code and work unit; a failure is only
                // printed, leaving stanjeArt as it was.
                stanjeArt = PzEntityManager.find(Stanjeartikal.class, new StanjeartikalPK(aLista.getSfrProizvod(), rj));
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The article code cannot be changed while editing.
            tfSifra.setFocusable(false);
        } else {
            setFiledsBezSfire();
            stanjeArt = null;
            tfNaziv.requestFocus();
        }
        // Refreshes every indicator from the loaded values.
        panel.updateAllFieldsState();
        // An empty name on a coded line is still marked valid, so it does not block saving.
        if (saSifrom && tfNaziv.getText().equals("")) {
            tfNaziv.setState(PzFieldIndikator.STATE_VALID);
        }
    }

    @Override
    public void setEntity(PzEntity entity, Component component) {
        // A chosen stock record fills the form; null clears it.
        if (entity != null) {
            if (entity instanceof Stanjeartikal) {
                stanjeArt = (Stanjeartikal) entity;
                tfSifra.setVal(stanjeArt.getId().getSfrProizvod());
                // A work unit of type "T" prices at the selling price; any other type prices at
                // the last purchase price.
                if (rj.getTip().equals("T")) {
                    dfCena.setVal(stanjeArt.getProdCena());
                } else {
                    dfCena.setVal(stanjeArt.getZadNabCena());
                }
                tfNaziv.setVal(stanjeArt.getNaziv());
                // Quantity defaults to 1 for each newly chosen article.
                dfKolicina.setVal(1);
                tfNaziv.setState(PzFieldIndikator.STATE_VALID);
                // Non-offer lists show the stock record's supplier code as the customer code,
                // marked valid when non-empty and optional when empty.
                if (!tipDokumenta.equals(ListaUtil.getTipListe("PONUDA"))) {
                    tfVasaSifra.setText(stanjeArt.getDobSifra());
                    if (tfVasaSifra.getText().length() > 0) {
                        tfVasaSifra.setState(PzFieldIndikator.STATE_VALID);
                    } else {
                        tfVasaSifra.setState(PzFieldIndikator.STATE_OPTIONAL);
                    }
                } else {
                    // Offers always price at the selling price, overriding the work-unit choice
                    // above.
                    dfCena.setVal(stanjeArt.getProdCena());

                    // When the session flag prekoPoena is set, the price becomes the point value
                    // times the article's point price; for example, a point value of 2.5 and 40
                    // points give 100. The flag is unboxed, and the parent must be an
                    // IzradaNarudzbenice.
                    boolean prekoPoena = (Boolean) getSession().getParameter("prekoPoena");
                    if (prekoPoena) { // AKO SE RACUNA PREKO POENA
                        double vredPoena = ((IzradaNarudzbenice) getParent()).getVrednostPoena();
                        dfCena.setVal(vredPoena * stanjeArt.getCenaPoeni());
                    }
                    tfVasaSifra.setText(stanjeArt.getDobSifra());
                }
                // Focus goes to quantity once the article is filled in.
                dfKolicina.requestFocus();
            }
        } else {
            // Without an article every field is cleared and the name is marked invalid, so
            // validation fails until a code is chosen.
            tfNaziv.setText("");
            dfKolicina.setVal(0);
            dfCena.setVal(0);
            tfVasaSifra.setText("");

            tfNaziv.setState(PzFieldIndikator.STATE_INVALID);
            tfVasaSifra.setState(PzFieldIndikator.STATE_OPTIONAL);
        }
    }

    @Override
    protected void setHeaderOnInsert() {
        // initGUI reads this icon and title back through getHeaderIcon and getHeaderTitle.
        setHeaderIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/liste/resource/img/product_new.png")));
        setHeaderTitle("Dodavanje stavke");

    }

    @Override
    protected void setHeaderOnUpdate() {
        // Same as for insert, with the icon and title used in edit mode.
        setHeaderIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/liste/resource/img/product_edit.png")));
        setHeaderTitle("Izmena stavke");
    }

    /**
     * Builds an instance through the Boolean constructor, which takes no dialog.
     */
    public static Object getGUIBuilderInstance() {
        return new DodavanjeStavkeNarudzbenice(Boolean.FALSE);
    }

    /**
     * The body sets no field of this class; the dialog, the session list and the discount setup of
     * the other constructor are skipped.
     */
    public DodavanjeStavkeNarudzbenice(Boolean initGUI) {
    }

}

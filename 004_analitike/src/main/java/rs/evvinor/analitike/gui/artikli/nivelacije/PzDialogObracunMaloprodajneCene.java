/*
 * Lets the user pick a wholesale work unit and a retail work unit. It then loads the retail unit's
 * articles, each with a suggested new retail price worked out from the wholesale price and the
 * article's tariff rate, and writes the checked prices into the retail unit's stock records. The
 * retail field's input verifier starts fillTable, which needs rjV already set and runs a native
 * query on a SwingWorker to fill the table, then pre-checks rows with a non-zero new price.
 * actionPerformed handles the toolbar commands: toggling or clearing checks, opening the
 * price-edit dialog, and archiving. Archiving saves the checked rows in the shared field lista,
 * updates or creates one Stanje per row in a single transaction, then prints a report from lista
 * and closes the dialog.
 */
package rs.evvinor.analitike.gui.artikli.nivelacije;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.persistence.EntityManager;
import javax.persistence.Query;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.SwingWorker;

import org.eclipse.persistence.indirection.IndirectList;
import org.eclipse.persistence.queries.ScrollableCursor;
import org.jdesktop.application.Application;

import rs.evvinor.analitike.gui.artikli.nivelacije.ObracunMaloprodajneCene.IzmenaCene;
import rs.evvinor.db.PzEntity;
import rs.evvinor.db.PzEntityFilter;
import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.commons.PzFirma;
import rs.evvinor.db.entity.Artikal;
import rs.evvinor.db.entity.Artikalnivelacija;
import rs.evvinor.db.entity.ArtikalnivelacijaPK;
import rs.evvinor.db.entity.Radnajedinica;
import rs.evvinor.db.entity.RadnajedinicaPK;
import rs.evvinor.db.entity.Stanje;
import rs.evvinor.db.entity.StanjePK;
import rs.evvinor.reports.PzReportManager;
import rs.evvinor.reports.engine.standard.PzBeanDataSourceAdapter;
import rs.evvinor.reports.engine.standard.PzDataSourceExtended;
import rs.evvinor.sifarnici.gui.PzDialogRJ;
import rs.evvinor.swing.PzButton;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.PzRadioGroup;
import rs.evvinor.swing.PzStatusBar;
import rs.evvinor.swing.PzTable;
import rs.evvinor.swing.PzToolBarIcon;
import rs.evvinor.swing.PzWorkerDialog;
import rs.evvinor.swing.event.PzTableCheckboxListener;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;
import rs.evvinor.swing.fields.PzTextField;
import rs.evvinor.swing.util.PzSwingUtility;
import rs.evvinor.util.PzDateUtility;

public class PzDialogObracunMaloprodajneCene extends PzDialog {
    private JToolBar toolbar;
    private PzPanel pnlGlavni;
    private PzToolBarIcon icnIzmenaCena;
    private PzToolBarIcon icnDeselektuj;
    private PzTextField tfNazivMaloprodaje;
    private PzTextField tfMaloprodaja;
    private JLabel lblMaloporodaja;
    private PzPanel pnlFields;
    private PzTextField tfNazivVelikoprodaje;
    private PzTextField tfVelikoprodaja;
    private JLabel lblVelikoprodaja;
    private PzTable tabelaArtikli;
    private PzRadioGroup<String> panelRBs;
    private JScrollPane scrollPaneTable;
    private PzToolBarIcon icnSelektuj;
    private PzToolBarIcon icnArhiva;
    /**
     * Reference to this dialog for the anonymous verifiers, listeners and workers, where a plain
     * this would mean the inner object.
     */
    private PzDialog thisDialog;
    /**
     * Set only by the two input verifiers: rjV must be a unit of type "V" and rjM a unit of type
     * "E". Both are used as query parameters in fillTable, rjM is also the Stanje key in
     * archiving, and rjM supplies the report title.
     */
    private Radnajedinica rjV = null, rjM = null;
    /**
     * Kept as a field so it can be closed from fillTable before a new query, from the worker's
     * done, and from thisWindowClosing.
     */
    private ScrollableCursor cursor = null;
    /**
     * Filled only by the archive worker with the checked rows; showReports reads it afterwards, so
     * the report must not be shown before archiving has run.
     */
    private List<Artikalnivelacija> lista;
    private PzStatusBar statusBar;
    private final JLabel jlStatusBar = new JLabel();
    /**
     * Shows the number of loaded rows after each fillTable.
     */
    private final JLabel brDok = new JLabel();

    public PzDialogObracunMaloprodajneCene(JFrame frame) {
        super(frame);
        // Must be set before initGUI, because the verifiers created there use thisDialog as the
        // parent of pickers and error messages.
        this.thisDialog = this;
        initGUI();
    }

    /**
     * Builds the layout, fields, table and toolbar. Any exception goes to the MySQL exception
     * handler instead of propagating out of the constructor.
     */
    private void initGUI() {
        try {
            BorderLayout thisLayout = new BorderLayout();
            getContentPane().setLayout(thisLayout);
            setTitle("Formiranje cena u maloprodaji preko cena u velikoprodaji");
            {
                pnlGlavni = new PzPanel();
                pnlGlavni.setPaintGradient(true);
                GridBagLayout pnlGlavniLayout = new GridBagLayout();
                getContentPane().add(pnlGlavni, BorderLayout.CENTER);
                pnlGlavniLayout.rowWeights = new double[]{0.0, 0.0, 0.1, 0.1};
                pnlGlavniLayout.rowHeights = new int[]{83, 88, 7, 7};
                pnlGlavniLayout.columnWeights = new double[]{0.1, 0.1, 0.1, 0.1};
                pnlGlavniLayout.columnWidths = new int[]{7, 7, 7, 7};
                pnlGlavni.setLayout(pnlGlavniLayout);
                {
                    pnlFields = new PzPanel();
                    GridBagLayout pnlFieldsLayout = new GridBagLayout();
                    pnlGlavni.add(pnlFields, new GridBagConstraints(0, 1, 5, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                    pnlFieldsLayout.rowWeights = new double[]{0.0, 0.0, 0.0, 0.0, 0.1};
                    pnlFieldsLayout.rowHeights = new int[]{13, 25, 25, 9, 7};
                    pnlFieldsLayout.columnWeights = new double[]{0.0, 0.0, 0.0, 0.0, 0.0, 0.1};
                    pnlFieldsLayout.columnWidths = new int[]{189, 138, 96, 7, 252, 7};
                    pnlFields.setLayout(pnlFieldsLayout);
                    pnlFields.setOpaque(false);
                    {
                        // The selected text is compared as a string in fillTable, so these labels
                        // must stay identical to the one tested there.
                        panelRBs = new PzRadioGroup<String>(new String[]{"Popuni sve cene", "Popuni cene koje ne postoje"});
                        BoxLayout panelRBsLayout = new BoxLayout(panelRBs, javax.swing.BoxLayout.Y_AXIS);
                        panelRBs.setLayout(panelRBsLayout);
                        pnlFields.add(panelRBs, new GridBagConstraints(0, 0, 1, 4, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 10, 0, 0), 0, 0));
                        panelRBs.setBorder(BorderFactory.createTitledBorder("Izbor cena"));
                        // Loading all prices is the default; the second option limits the query to
                        // articles with no retail price yet.
                        panelRBs.setSelectedValue("Popuni sve cene");
                        panelRBs.setOpaque(false);
                    }
                    {
                        lblVelikoprodaja = new JLabel();
                        pnlFields.add(lblVelikoprodaja, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.VERTICAL, new Insets(0, 40, 0, 0), 0, 0));
                        // These labels get a name but no text here; injectComponents at the end of
                        // initGUI fills properties from the class's resource map by component
                        // name.
                        lblVelikoprodaja.setName("lblVelikoprodaja");
                    }
                    {
                        tfVelikoprodaja = new PzTextField();
                        pnlFields.add(tfVelikoprodaja, new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                        // Resolves the wholesale unit into rjV and rejects focus loss when a typed
                        // code does not resolve to a wholesale unit.
                        tfVelikoprodaja.setInputVerifier(new InputVerifier() {
                            @Override
                            public boolean verify(JComponent input) {
                                // An empty field opens the unit picker limited to type 'V'. If the
                                // picker returns null, rjV stays null, the field is left empty and
                                // focus is still allowed to move.
                                if (tfVelikoprodaja.getVal().equals("")) {
                                    rjV = PzDialogRJ.getRJ(thisDialog, new Character[]{'V'});
                                } else {
                                    // Looks the unit up by a key whose first part is the fixed
                                    // value "1" and whose second part is the typed code.
                                    rjV = PzEntityManager.getEm().find(Radnajedinica.class, new RadnajedinicaPK("1", tfVelikoprodaja.getVal()));
                                    if (rjV == null) {
                                        PzSwingUtility.showErrorMessage(thisDialog, "Oznaka radne jedinice NIJE nadjena");
                                        return false;
                                    } else {
                                        // A unit that exists but is not of type "V" is refused,
                                        // and rjV keeps the refused unit.
                                        if (!rjV.getgTip().equals("V")) {
                                            PzSwingUtility.showErrorMessage(thisDialog, "Radna jedinica nije velikoprodaja!");
                                            return false;
                                        }
                                    }
                                }
                                // Writes back the canonical code and the unit name, so a value
                                // chosen in the picker appears in both fields.
                                if (rjV != null) {
                                    tfVelikoprodaja.setVal(rjV.getId().getOznRj());
                                    tfNazivVelikoprodaje.setVal(rjV.getNaziv());
                                }
                                return true;
                            }
                        });
                    }
                    {
                        tfNazivVelikoprodaje = new PzTextField();
                        pnlFields.add(tfNazivVelikoprodaje, new GridBagConstraints(4, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                        tfNazivVelikoprodaje.setFont(new java.awt.Font("Tahoma", java.awt.Font.BOLD, 14));
                        tfNazivVelikoprodaje.setForeground(new java.awt.Color(255, 0, 0));
                        // The name field is display only; it is filled from the verifier and never
                        // typed into.
                        tfNazivVelikoprodaje.setFocusable(false);
                        tfNazivVelikoprodaje.setEditable(false);
                    }
                    {
                        lblMaloporodaja = new JLabel();
                        pnlFields.add(lblMaloporodaja, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 40, 0, 0), 0, 0));
                        lblMaloporodaja.setName("lblMaloporodaja");
                    }
                    {
                        tfMaloprodaja = new PzTextField();
                        pnlFields.add(tfMaloprodaja, new GridBagConstraints(2, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                        // Same lookup as the wholesale verifier, but for type "E". On success it
                        // also starts loading the table.
                        tfMaloprodaja.setInputVerifier(new InputVerifier() {
                            @Override
                            public boolean verify(JComponent input) {
                                if (tfMaloprodaja.getVal().equals("")) {
                                    // Picker limited to retail units of type 'E'; a null result
                                    // skips fillTable.
                                    rjM = PzDialogRJ.getRJ(thisDialog, new Character[]{'E'});
                                } else {
                                    rjM = PzEntityManager.getEm().find(Radnajedinica.class, new RadnajedinicaPK("1", tfMaloprodaja.getVal()));
                                    if (rjM == null) {
                                        PzSwingUtility.showErrorMessage(thisDialog, "Oznaka radne jedinice NIJE nadjena");
                                        return false;
                                    } else {
                                        // A unit that exists but is not of type "E" is refused and
                                        // the table is not loaded.
                                        if (!rjM.getgTip().equals("E")) {
                                            PzSwingUtility.showErrorMessage(thisDialog, "Radna jedinica nije maloprodaja!");
                                            return false;
                                        }
                                    }
                                }
                                if (rjM != null) {
                                    tfMaloprodaja.setVal(rjM.getId().getOznRj());
                                    tfNazivMaloprodaje.setVal(rjM.getNaziv());
                                    // Runs only after a retail unit is resolved; fillTable itself
                                    // still refuses to run while rjV is null.
                                    fillTable();
                                }
                                return true;
                            }
                        });
                    }
                    {
                        tfNazivMaloprodaje = new PzTextField();
                        pnlFields.add(tfNazivMaloprodaje, new GridBagConstraints(4, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                        tfNazivMaloprodaje.setFont(new java.awt.Font("Tahoma", java.awt.Font.BOLD, 12));
                        tfNazivMaloprodaje.setForeground(new java.awt.Color(255, 0, 0));
                        tfNazivMaloprodaje.setFocusable(false);
                        tfNazivMaloprodaje.setEditable(false);
                    }
                }
                {
                    scrollPaneTable = new JScrollPane();
                    pnlGlavni.add(scrollPaneTable, new GridBagConstraints(0, 2, 4, 2, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 10, 10, 10), 0, 0));
                    {
                        tabelaArtikli = new PzTable();
                        scrollPaneTable.setViewportView(tabelaArtikli);
                        // Maps each row to the shown columns: code, name, tariff group (stored in
                        // the Jm field), wholesale price (stored in Vrednost), old retail price
                        // and new price.
                        tabelaArtikli.setFilter(new PzEntityFilter() {
                            public Object[] getValues(PzEntity entity) {
                                Artikalnivelacija dok = (Artikalnivelacija) entity;
                                return new Object[]{dok.getId().getSfrProizvod(), dok.getNaziv(), dok.getJm(),dok.getVrednost(), dok.getCenaStara(),
                                            dok.getCenaNova()};
                            }

                            public String[] getColumnNames() {
                                return new String[]{"Šifra", "Naziv", "Tg", "Cena V", "Stara cena", "Nova cena"};
                            }
                        });
                        // Enables a checkbox column at index 0; the row checks are what the
                        // archive action later reads through getCheckedEntities.
                        tabelaArtikli.setCheckboxColumn(0);
                        tabelaArtikli.getTableHeader().setFocusable(false);
                        // Undoes a check made by the user on a row whose model column 6 value is
                        // 0, so only rows with a computed price can be archived.
                        tabelaArtikli.addCheckboxListener(new PzTableCheckboxListener() {
                            public void valueChanged(int rowIndex, PzEntity entity, boolean newValue) {
                                // rows without a new price cannot be checked
                                if (newValue && (Double) tabelaArtikli.getModel().getValueAt(rowIndex, 6) == 0) {
                                    // Resetting the row to unchecked fires from inside the
                                    // listener; only a true value is acted upon, so the reset does
                                    // not loop.
                                    tabelaArtikli.setRowChecked(rowIndex, false);
                                }
                            }
                        });
                    }
                }
                {
                    toolbar = new JToolBar();
                    pnlGlavni.add(toolbar, new GridBagConstraints(0, 0, 4, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
                    FlowLayout toolbarLayout = new FlowLayout();
                    toolbarLayout.setAlignment(FlowLayout.LEFT);
                    toolbarLayout.setHgap(10);
                    toolbar.setLayout(toolbarLayout);
                    toolbar.setOpaque(false);
                    {
                        icnIzmenaCena = new PzToolBarIcon();
                        toolbar.add(icnIzmenaCena);
                        icnIzmenaCena.setText("Izmena cena|(F3)");
                        icnIzmenaCena.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/analitike/resource/img/product_edit.png")));
                        // Each toolbar icon registers this dialog as its listener, and
                        // actionPerformed tells them apart by this action command string.
                        icnIzmenaCena.setActionCommand("izmena");
                        icnIzmenaCena.addActionListener(this);
                        icnIzmenaCena.setShortcut("F3");
                    }
                    {
                        icnDeselektuj = new PzToolBarIcon();
                        toolbar.add(icnDeselektuj);
                        icnDeselektuj.setText("Deselektuj sve|(Alt+F2)");
                        icnDeselektuj.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/analitike/resource/img/deselect_all.png")));
                        icnDeselektuj.setActionCommand("deselect");
                        icnDeselektuj.addActionListener(this);
                        icnDeselektuj.setShortcut("Alt+F2");
                    }
                    {
                        icnSelektuj = new PzToolBarIcon();
                        toolbar.add(icnSelektuj);
                        icnSelektuj.setText("Selektuj trenutnu|(F2)");
                        icnSelektuj.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/analitike/resource/img/select.png")));
                        icnSelektuj.setActionCommand("select");
                        icnSelektuj.addActionListener(this);
                        icnSelektuj.setShortcut("F2");
                    }
                    {
                        icnArhiva = new PzToolBarIcon();
                        toolbar.add(icnArhiva);
                        icnArhiva.setText("Arhiva|(Ctrl+W)");
                        icnArhiva.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/analitike/resource/img/printer_preferences.png")));
                        icnArhiva.setActionCommand("arhiva");
                        icnArhiva.addActionListener(this);
                        icnArhiva.setShortcut("Ctrl+w");
                    }
                }
            }
            {
                // Status bar showing a fixed caption followed by the row count in brDok.
                statusBar = new PzStatusBar();
                getContentPane().add(statusBar, BorderLayout.SOUTH);
                statusBar.add(jlStatusBar);
                jlStatusBar.setText("  Broj stavki");
                statusBar.add(brDok);
                brDok.setFocusable(false);
                brDok.setOpaque(false);
            }
            pack();
            // Sets a fixed size after pack and uses the same value as the minimum size, so the
            // dialog cannot shrink below 866 by 606.
            this.setSize(866, 606);
            this.setMinimumSize(new java.awt.Dimension(866, 606));
            setLocationRelativeTo(null);
            // Must run after all components exist, otherwise the named labels would receive no
            // text.
            Application.getInstance().getContext().getResourceMap(getClass()).injectComponents(getContentPane());
        } catch (Exception e) {
            // Any failure while building the dialog is reported through the shared handler, and
            // the dialog remains in whatever state it had reached.
            PzMysqlExceptionHandler.handle(this, e);
        }
    }

    /**
     * Dispatches the four toolbar commands; archiving is the only command that touches the
     * database.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        // Assumes every event comes from a PzButton, which holds for the toolbar icons registered
        // in initGUI.
        PzButton button = (PzButton) e.getSource();
        String actionCommand = button.getActionCommand();

        // The entity manager is taken up front, but only the archive worker uses and closes it.
        final EntityManager em = PzEntityManager.getEm();

        if (actionCommand.equals("select")) {
            // A selected row whose model column 6 is 0 is not toggled, which matches the rule
            // enforced by the checkbox listener.
            if ((Double) tabelaArtikli.getModel().getValueAt(tabelaArtikli.getRealSelectedRowIndex(), 6) == 0) {
                return;
            }
            // Toggles the check on the current row.
            tabelaArtikli.switchIt();
        } else if (actionCommand.equals("deselect")) {
            tabelaArtikli.unCheckAll();

        } else if (actionCommand.equals("izmena")) {
            // With an empty table there is nothing to edit, so no dialog is opened.
            if (tabelaArtikli.getRowCount() == 0) {
                return;
            }
            // The edit dialog receives the table through the session parameter "tabela" rather
            // than through a constructor argument.
            getSession().putParameter("tabela", tabelaArtikli);
            showDialog(IzmenaCene.class);
        } else if (actionCommand.equals("arhiva")) {
            // Shows the wait status before the worker starts; it is hidden in done's finally block
            // whether archiving succeeded or failed.
            PzWorkerDialog.showStatus("Molim, sačekajte...", this);
            SwingWorker<Object, Object> worker = new SwingWorker<Object, Object>() {
                @Override
                protected Object doInBackground() throws Exception {
                    // All Stanje updates and inserts share one transaction, so a failure on any
                    // row leaves none of them committed.
                    em.getTransaction().begin();
                    // Stores the checked rows in the field so that showReports can print exactly
                    // what was archived.
                    lista = tabelaArtikli.getCheckedEntities();
                    Stanje stanje;
                    for (Artikalnivelacija art : lista) {
                        /* tragamo da li artikal vec postoji u stanju */
                        stanje = em.find(Stanje.class, new StanjePK(art.getId().getSfrProizvod(), rjM));
                        // An existing stock record for this article and retail unit only gets its
                        // selling price replaced by the new price.
                        if (stanje != null) {
                            stanje.setProdCena(art.getCenaNova());
                            em.merge(stanje);
                        } else {
                            // With no stock record yet, a new one is created keyed by article code
                            // and retail unit, linked to the unit and to the Artikal found by the
                            // same code.
                            stanje = new Stanje();
                            stanje.setId(new StanjePK(art.getId().getSfrProizvod(), rjM));
                            stanje.setProdCena(art.getCenaNova());
                            stanje.setRadnajedinica(rjM);
                            stanje.setArtikal(em.find(Artikal.class, art.getId().getSfrProizvod()));
                            em.persist(stanje);
                        }
                    }
                    // Commit happens only after every row is processed; an exception before this
                    // point leaves the transaction active for done to roll back.
                    em.getTransaction().commit();
                    return null;
                }

                @Override
                protected void done() {
                    // get rethrows any exception from doInBackground, so the report and dispose
                    // run only after a successful commit.
                    try {
                        get();
                        // Prints the archived rows from lista, then closes the dialog.
                        showReports();
                        dispose();
                    } catch (Exception e) {
                        PzMysqlExceptionHandler.handle(thisDialog, e);
                    } finally {
                        // Rolls back only if doInBackground failed before commit; the entity
                        // manager is closed in every case.
                        if (em.getTransaction().isActive()) {
                            em.getTransaction().rollback();
                        }
                        em.close();
                        PzWorkerDialog.hideStatus();
                    }
                }
            };
            worker.execute();
        }
    }

    /**
     * Sets the selected row's check from its model column 6: checked when the value is non-zero,
     * unchecked when it is 0.
     */
    public void unCheckOrCheck() {
        if ((Double) tabelaArtikli.getModel().getValueAt(tabelaArtikli.getRealSelectedRowIndex(), 6) != 0) {
            tabelaArtikli.setRowChecked(tabelaArtikli.getRealSelectedRowIndex(), true);
        } else {
            tabelaArtikli.setRowChecked(tabelaArtikli.getRealSelectedRowIndex(), false);
        }
    }

    /**
     * Loads the table for the chosen wholesale and retail units on a background thread. It runs
     * each time the retail verifier resolves a unit.
     */
    private void fillTable() {
        // Without a wholesale unit the query would have no price source, so loading stops with a
        // message.
        if (rjV == null) {
            PzSwingUtility.showErrorMessage(this, "Prvo izaberite velikoprodaju!");
            return;
        }
        // Locks both unit fields once loading starts, so the loaded table cannot go out of step
        // with rjV and rjM.
        tfMaloprodaja.setEditable(false);
        tfVelikoprodaja.setEditable(false);
        tfMaloprodaja.setFocusable(false);
        tfVelikoprodaja.setFocusable(false);
        // Rows are collected in this list and returned as the worker's result.
        final List<Artikalnivelacija> listaArt = new IndirectList<Artikalnivelacija>();
        final EntityManager em = PzEntityManager.getEm();
        PzWorkerDialog.showStatus("Molim, sačekajte...", this);
        SwingWorker<List<Artikalnivelacija>, Object> worker = new SwingWorker<List<Artikalnivelacija>, Object>() {
            @Override
            protected List<Artikalnivelacija> doInBackground() throws Exception {
                em.getTransaction().begin();
                // Closes a cursor left from an earlier load before replacing the field.
                if (cursor != null) {
                    cursor.close();
                }
                String upit = "";
                // Each row is one article of the retail unit (?3, ?4) with: code, name, tariff
                // group, the wholesale price (?1, ?2), the current retail price and a new price
                // equal to the wholesale price plus its tariff percentage. For example, wholesale
                // 100 with a rate of 20 gives 100 + 100*20/100 = 120.
                upit = "SELECT DISTINCT stanje.sfrProizvod, stanje.naziv, (Select tg.oznTarGr From TGartikal tg where tg.sfrProizvod=stanje.sfrProizvod), (Select s.prodCena From Stanje s, Radnajedinica rj Where s.sfrProizvod=stanje.sfrProizvod and s.oznRj=rj.oznRj and s.oznOgranak=rj.oznOgranak and rj.oznRj=?1 and rj.oznOgranak=?2), stanje.prodCena, (Select s.prodCena+(s.prodCena*tg.stopa/100) From Stanje s, Radnajedinica rj, Tarifnagrupa tg, TGartikal tga where s.oznRj=rj.oznRj and s.oznOgranak=rj.oznOgranak and rj.oznRj=?1 and rj.oznOgranak=?2 and s.sfrProizvod=stanje.sfrProizvod and stanje.sfrProizvod=tga.sfrProizvod and tg.oznTarGr=tga.oznTarGr) From Stanjeartikal stanje, Radnajedinica rj where stanje.oznRj=rj.oznRj and stanje.oznOgranak=rj.oznOgranak and rj.oznOgranak=?3 and rj.oznRj=?4";
                // For the second radio option, only articles whose retail price is NULL are kept.
                if (panelRBs.getSelectedValue().equals("Popuni cene koje ne postoje")) {
                    upit += "  and stanje.prodCena IS NULL";
                }
                upit += " ORDER BY stanje.sfrProizvod";
                Query q = em.createNativeQuery(upit);
                // Parameters 1 and 2 pick the wholesale unit inside the subqueries; 3 and 4 pick
                // the retail unit in the main query, with branch and unit code given in that
                // order.
                q.setParameter(1, rjV.getId().getOznRj());
                q.setParameter(2, rjV.getId().getOznOgranak());
                q.setParameter(3, rjM.getId().getOznOgranak());
                q.setParameter(4, rjM.getId().getOznRj());
                // The EclipseLink scrollable cursor hint makes getSingleResult return a
                // ScrollableCursor over the rows instead of a list.
                q.setHint("eclipselink.cursor.scrollable", "True");
                // The cursor is stored in the field before iteration, so done and window closing
                // can close it.
                cursor = (ScrollableCursor) q.getSingleResult();
                System.out.println("Cursor je nasao " + cursor.size());
                // On an empty result no rows are built, and the empty list is still returned.
                if (cursor.size() != 0) {
                    Object[] stanje = null;
                    int idDok = 0;
                    int rBroj = 0;
                    while (cursor.hasNext()) {
                        stanje = (Object[]) cursor.next();
                        Artikalnivelacija artNiv = new Artikalnivelacija();
                        // idDok and rBroj both start at 0 and rise together, so each row gets a
                        // distinct key even without a document; the first row is (0, code, 0), the
                        // second (1, code, 1).
                        artNiv.setId(new ArtikalnivelacijaPK(idDok, (String) stanje[0], rBroj));
                        artNiv.setNaziv((String) stanje[1]);
                        artNiv.setJm((String) stanje[2]);
                        // A missing wholesale price becomes 0 instead of null.
                        artNiv.setVrednost((BigDecimal) stanje[3] == null ? new BigDecimal(0) : (BigDecimal) stanje[3]);
                        artNiv.setCenaStara((BigDecimal) stanje[4] == null ? 0 : ((BigDecimal) stanje[4]).doubleValue());
                        // A missing new price becomes 0, which makes the row uncheckable in the
                        // table.
                        artNiv.setCenaNova((Double) stanje[5] == null ? 0 : (Double) stanje[5]);
                        listaArt.add(artNiv);
                        idDok++;
                        rBroj++;
                    }
                }
                // The transaction only wraps the read; done rolls it back if it is still active
                // after a failure.
                em.getTransaction().commit();

                return listaArt;
            }

            @Override
            protected void done() {
                try {
                    // get is called several times; after completion it returns the same list each
                    // time.
                    if (get() != null) {
                        brDok.setText(String.valueOf(get().size()));
                        tabelaArtikli.setData(get(), Artikalnivelacija.class);
                        tabelaArtikli.requestFocusInWindow();
                        // An empty result shows a message and leaves no row selected; otherwise
                        // the first row is selected.
                        if (get().isEmpty()) {
                            PzSwingUtility.showErrorMessage(thisDialog, "Ne postoje artikli u datom intervalu lokacija!");
                        } else {
                            tabelaArtikli.setRowSelectionInterval(0, 0);
                        }
                        // Pre-checks every row that has a new price, so archiving right after
                        // loading covers all of them.
                        check();
                    }
                } catch (Exception e) {
                    PzMysqlExceptionHandler.handle(thisDialog, e);
                } finally {
                    // The cursor, transaction and entity manager are released here whether loading
                    // succeeded or not.
                    if (cursor != null) {
                        cursor.close();
                    }
                    // Still active only when doInBackground threw before its commit.
                    if (em.getTransaction().isActive()) {
                        em.getTransaction().rollback();
                    }
                    em.close();
                    PzWorkerDialog.hideStatus();
                }
            }
        };
        worker.execute();
    }

    /**
     * Checks each model row whose column 6 value is non-zero and unchecks the rest. It does
     * nothing when no checkbox column is set (-1).
     */
    public void check() {
        if (tabelaArtikli.getCheckboxColumn() != -1) {
            for (int i = 0; i < tabelaArtikli.getModel().getRowCount(); i++) {
                if ((Double) tabelaArtikli.getModel().getValueAt(i, 6) == 0) {
                    tabelaArtikli.setRowChecked(i, false);
                } else {
                    tabelaArtikli.setRowChecked(i, true);
                }
            }
        }
    }

    /**
     * Builds the price change report for the retail unit. It reads lista, so it must follow
     * archiving, and it throws any report error to the caller.
     */
    public void showReports() throws Exception {
        List<Object> data = new Vector<Object>();
        data.add(PzFirma.getFirma());
        // The first data source holds the firm record; the second holds the archived rows.
        PzDataSourceExtended ds = new PzDataSourceExtended(data, lista);
        ds.setAdapter(new PzBeanDataSourceAdapter());
        Map<String, Object> params = new HashMap<String, Object>();
        // The title names the retail unit code and name, so rjM must be set.
        String title = "IZVEŠTAJ O PROMENI CENA U RJ: " + rjM.getId().getOznRj() + " " + rjM.getNaziv();
        params.put("title", title);
        params.put("reklama", "");
        params.put("datum", PzDateUtility.getCurrentDate());
        // The compiled report is loaded from the classpath resource path, and the title is also
        // passed as the report window title.
        PzReportManager.createAndShowReport(this, ds,
                getClass().getClassLoader().getResource("rs/evvinor/analitike/resource/reports/compiled/obracun.maloprodajne.cene.jasper"), params,
                title);
    }

    /**
     * Closes any open query cursor after the normal window closing handling.
     */
    @Override
    protected void thisWindowClosing(WindowEvent evt) {
        super.thisWindowClosing(evt);
        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * Returns an instance built through the Boolean constructor, which skips initGUI.
     */
    public static Object getGUIBuilderInstance() {
        return new PzDialogObracunMaloprodajneCene(Boolean.FALSE);
    }

    /**
     * Constructor used by the GUI builder; does not build the GUI.
     */
    public PzDialogObracunMaloprodajneCene(Boolean initGUI) {
    }
}

/*
 * Lets a user manage their own not-yet-archived order lists (or offer lists, if the constructor is
 * given "ponuda") in a table. From there the user can open, add, edit, delete, send to another
 * user, turn a list into a document, or build order lists from missed-sales invoices. The list
 * type chosen in the constructor drives the window title, labels, table id, the query in postInit
 * and which toolbar buttons exist. Most buttons dispatch through actionPerformed by action
 * command. Work is handed to other dialogs through session parameters, and the document-count
 * label is refreshed after changes.
 */
package rs.evvinor.liste.gui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.sql.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.ExecutionException;

import javax.persistence.EntityManager;
import javax.persistence.Query;
import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

import org.jdesktop.application.Application;

import rs.evvinor.core.PzApplication;
import rs.evvinor.core.format.BDConverter;
import rs.evvinor.core.transformation.DokumentTransformer;
import rs.evvinor.core.transformation.TransformationBreakException;
import rs.evvinor.core.transformation.TransformationException;
import rs.evvinor.core.transformation.TransformationExecuter;
import rs.evvinor.db.PzDokument;
import rs.evvinor.db.PzDokumentManager;
import rs.evvinor.db.PzEntity;
import rs.evvinor.db.PzEntityFilter;
import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.PzEntityManagerFactory;
import rs.evvinor.db.commons.PzIdGen;
import rs.evvinor.db.entity.Artikalfaktura;
import rs.evvinor.db.entity.Artikallista;
import rs.evvinor.db.entity.Faktura;
import rs.evvinor.db.entity.Komitent;
import rs.evvinor.db.entity.Lista;
import rs.evvinor.db.entity.Pzuser;
import rs.evvinor.db.entity.Stanjeartikal;
import rs.evvinor.db.entity.StanjeartikalPK;
import rs.evvinor.liste.DokumentTransformerCollector;
import rs.evvinor.liste.ListaUtil;
import rs.evvinor.liste.PzExtensionLoader;
import rs.evvinor.liste.gui.narudzbenice.DodavanjeNarudzbenice;
import rs.evvinor.liste.gui.narudzbenice.IzradaNarudzbenice;
import rs.evvinor.swing.PzButton;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzDialogChoice;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.PzStatusBar;
import rs.evvinor.swing.PzTable;
import rs.evvinor.swing.PzToolBarIcon;
import rs.evvinor.swing.PzWorkerDialog;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;
import rs.evvinor.swing.util.PzSwingUtility;
import rs.evvinor.util.PzDateUtility;

public class PzDialogNarudzbeniceUPripremi extends PzDialog {

    //<editor-fold defaultstate="collapsed" desc="Variable declarations">
    private PzPanel pnlGlavni;
    private JToolBar toolbar;
    private PzToolBarIcon icnUlaz;
    private PzToolBarIcon icnDodavanje;
    private PzToolBarIcon icnIzmena;
    private PzToolBarIcon icnBrisanje;
    private PzToolBarIcon icnPreuzimanjePropusteneProdaje;
    private PzTable table;
    private JScrollPane scrollPane;
    private PzStatusBar statusBar;
    private final JLabel jlStatusBar = new JLabel();
    private final JLabel brDok = new JLabel();
    /**
     * Holds the list type used for every query and for new lists; it starts as the order type and
     * the constructor may switch it to the offer type.
     */
    private String tipDokumenta = ListaUtil.getTipListe("NARUDZBENICA");
    private String tableID;
    //</editor-fold>
    private PzToolBarIcon icnPosaljiDrugomUseru;
    private PzToolBarIcon icnListaToDokument;

    /**
     * The parameter must not be null, since it is compared with equals; any value other than
     * "ponuda" keeps the order type.
     */
    public PzDialogNarudzbeniceUPripremi(JFrame frame, String parameter) {
        super(frame);
        if (parameter.equals("ponuda")) {
            tipDokumenta = ListaUtil.getTipListe("PONUDA");
        }
        tableID = "TABLE_NARUDZBENICA";
        this.setId("NARUDZBENICA");
        // Table and dialog ids follow the chosen type, so order and offer windows each get their
        // own id.
        if (tipDokumenta.equals(ListaUtil.getTipListe("PONUDA"))) {
            tableID = "TABLE_PONUDA";
            this.setId("PONUDA");
        }
        // The GUI must be built before postInit, which fills the table and the count label created
        // here.
        initGUI();
        postInit();
    }

    /**
     * Loads the logged-in user's lists of this type that have arhiviran = 0, ordered by id
     * ascending, and shows them with their count. The entity manager is closed right after, so the
     * table holds entities loaded by a closed manager. It runs again after missed-sales import to
     * reload everything.
     */
    private void postInit() {
        EntityManager em = PzEntityManagerFactory.getInstance().createEm();
        Vector<PzEntity> data = (Vector) em.createQuery("Select l from Lista l Where l.arhiviran = 0 and"
                + " l.pzuser.pzusername = :username and l.tip = :tip order by l.idLista asc")
                .setParameter("username", PzExtensionLoader.getLoggedUser().getPzusername())
                .setParameter("tip", tipDokumenta).getResultList();
        table.setData(data, Lista.class);
        brDok.setText(Integer.toString(data.size()));
        em.close();
    }

    /**
     * Adds nothing to the inherited closing behaviour.
     */
    @Override
    protected void thisWindowClosing(WindowEvent evt) {
        super.thisWindowClosing(evt);
    }

    private void initGUI() {
        try {
            BorderLayout thisLayout = new BorderLayout();
            this.getContentPane().setLayout(thisLayout);
            this.setTitle("Narudžbenice u pripremi");
            if (tipDokumenta.equals(ListaUtil.getTipListe("PONUDA"))) {
                this.setTitle("Ponude u pripremi");
            }
            {
                pnlGlavni = new PzPanel();
                pnlGlavni.setPaintGradient(true);
                GridBagLayout pnlGlavniLayout1 = new GridBagLayout();
                this.getContentPane().add(pnlGlavni, BorderLayout.CENTER);
                // Row 0 is fixed at 85 pixels for the toolbar with no vertical weight; rows 1 to 3
                // share the extra height and hold the table.
                pnlGlavniLayout1.rowWeights = new double[]{0.0, 0.1, 0.1, 0.1};
                pnlGlavniLayout1.rowHeights = new int[]{85, 7, 7, 7};
                pnlGlavniLayout1.columnWeights = new double[]{0.1, 0.1, 0.1, 0.1};
                pnlGlavniLayout1.columnWidths = new int[]{7, 7, 7, 7};
                pnlGlavni.setLayout(pnlGlavniLayout1);
                {
                    toolbar = new JToolBar();
                    pnlGlavni.add(toolbar, new GridBagConstraints(0, 0, 4, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                    FlowLayout toolbarLayout = new FlowLayout();
                    toolbarLayout.setAlignment(FlowLayout.LEFT);
                    toolbarLayout.setHgap(10);
                    toolbar.setLayout(toolbarLayout);
                    toolbar.setOpaque(false);

                    icnUlaz = new PzToolBarIcon();
                    toolbar.add(icnUlaz);
                    icnUlaz.setText("Ulaz u|narudžbenicu|(Enter)");
                    if (tipDokumenta.equals(ListaUtil.getTipListe("PONUDA"))) {
                        icnUlaz.setText("Ulaz u|ponudu|(Enter)");
                    }
                    icnUlaz.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/liste/resource/img/document_out.png")));
                    icnUlaz.setActionCommand("ulaz");
                    // Each icon registers this dialog as listener, and actionPerformed tells them
                    // apart by the action command set next to it.
                    icnUlaz.addActionListener(this);
                    icnUlaz.setShortcut("Enter");

                    icnDodavanje = new PzToolBarIcon();
                    toolbar.add(icnDodavanje);
                    icnDodavanje.setText("Nova|narudžbenica|(Insert)");
                    if (tipDokumenta.equals(ListaUtil.getTipListe("PONUDA"))) {
                        icnDodavanje.setText("Nova|ponuda|(Insert)");
                    }
                    icnDodavanje.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/liste/resource/img/document_add.png")));
                    icnDodavanje.addActionListener(this);
                    icnDodavanje.setActionCommand("dodavanje");
                    icnDodavanje.setShortcut("Insert");

                    icnIzmena = new PzToolBarIcon();
                    toolbar.add(icnIzmena);
                    icnIzmena.setText("Izmena|narudžbenice|(F3)");
                    if (tipDokumenta.equals(ListaUtil.getTipListe("PONUDA"))) {
                        icnIzmena.setText("Izmena|ponude|(F3)");
                    }
                    icnIzmena.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/liste/resource/img/document_edit.png")));
                    icnIzmena.addActionListener(this);
                    icnIzmena.setActionCommand("izmena");
                    icnIzmena.setShortcut("F3");

                    icnBrisanje = new PzToolBarIcon();
                    toolbar.add(icnBrisanje);
                    icnBrisanje.setText("Brisanje|narudžbenice|(Delete)");
                    if (tipDokumenta.equals(ListaUtil.getTipListe("PONUDA"))) {
                        icnBrisanje.setText("Brisanje|ponude|(Delete)");
                    }
                    icnBrisanje.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/liste/resource/img/document_delete.png")));
                    icnBrisanje.addActionListener(this);
                    icnBrisanje.setActionCommand("brisi");
                    icnBrisanje.setShortcut("Delete");

                    // Transformation, missed-sales import and sending to another user are only
                    // offered for order lists, never for offers.
                    if (tipDokumenta.equals(ListaUtil.getTipListe("NARUDZBENICA"))) {

                        icnListaToDokument = new PzToolBarIcon();
                        toolbar.add(icnListaToDokument);
                        icnListaToDokument.setText("Transformacija|lista->dokument|(f5)");
                        // This button calls its own action directly instead of this dialog, so
                        // actionPerformed has no branch for it.
                        icnListaToDokument.addActionListener(new AbstractAction() {

                            private static final long serialVersionUID = 6277254823259045431L;

                            @Override
                            public void actionPerformed(ActionEvent e) {
                                icnListaToDokumentAction(e);
                            }
                        });
                        icnListaToDokument.setShortcut("f5");
                        icnListaToDokument.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/liste/resource/img/listaToDoc.png")));
                        icnPreuzimanjePropusteneProdaje = new PzToolBarIcon();
                        toolbar.add(icnPreuzimanjePropusteneProdaje);
                        icnPreuzimanjePropusteneProdaje.setText("Preuzimanje|propuštene|prodaje (F10)");
                        icnPreuzimanjePropusteneProdaje.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/liste/resource/img/preuzmi_propustenu_prodaju.png")));
                        icnPreuzimanjePropusteneProdaje.addActionListener(this);
                        icnPreuzimanjePropusteneProdaje.setActionCommand("preuzmi");
                        icnPreuzimanjePropusteneProdaje.setShortcut("F10");

                        icnPosaljiDrugomUseru = new PzToolBarIcon();
                        toolbar.add(icnPosaljiDrugomUseru);
                        icnPosaljiDrugomUseru.setText("Slanje|drugom korisniku|(Alt+F6)");
                        icnPosaljiDrugomUseru.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/liste/resource/img/user_send.png")));
                        icnPosaljiDrugomUseru.setActionCommand("PosaljiDrugomUseru");
                        icnPosaljiDrugomUseru.addActionListener(this);
                        icnPosaljiDrugomUseru.setShortcut("ALT+F6");
                    }
                }
                {
                    scrollPane = new JScrollPane();
                    pnlGlavni.add(scrollPane, new GridBagConstraints(0, 1, 4, 3, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 7, 7, 7), 0, 0));
                    {
                        table = new PzTable();
                        table.setId(tableID);
                        scrollPane.setViewportView(table);
                        // Enter on the table just clicks the open button, so both paths share the
                        // "ulaz" handling.
                        table.setEnterAction(new AbstractAction() {

                            @Override
                            public void actionPerformed(ActionEvent event) {
                                icnUlaz.doClick();
                            }
                        });
                        table.setFilter(new PzEntityFilter() {

                            @Override
                            public Object[] getValues(PzEntity entity) {
                                Lista dok = (Lista) entity;
                                Integer idLista = dok.getIdLista();
                                Date datum = dok.getDatum();
                                String komitent = dok.getKomitent() == null ? "" : dok.getKomitent().getSfrKomitent() + ", " + dok.getKomitent().getNaziv();
                                return new Object[]{idLista, datum, komitent};
                            }

                            @Override
                            public String[] getColumnNames() {
                                if (tipDokumenta.equals(ListaUtil.getTipListe("PONUDA"))) {
                                    return new String[]{"Broj ponude", "Datum", "Komitent"};
                                }
                                return new String[]{"Broj narudžbenice", "Datum", "Komitent"};
                            }
                        });

                    }
                }
            }
            // The status bar shows a caption followed by brDok, the document count that postInit
            // and refresh keep current.
            statusBar = new PzStatusBar();
            this.getContentPane().add(statusBar, BorderLayout.SOUTH);
            statusBar.add(jlStatusBar);
            jlStatusBar.setText("Broj narudžbenica");
            if (tipDokumenta.equals(ListaUtil.getTipListe("PONUDA"))) {
                jlStatusBar.setText("Broj ponuda");
            }
            statusBar.add(brDok);
            brDok.setFocusable(false);
            brDok.setOpaque(false);

            this.setSize(800, 515);
            this.setMinimumSize(new Dimension(800, 515));
            // pack runs after the explicit size; the minimum size of 800 by 515 still keeps the
            // window from shrinking below that.
            this.pack();
            // Resources are injected last, once every component is in the content pane.
            Application.getInstance().getContext().getResourceMap(getClass()).injectComponents(this.getContentPane());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        PzButton button = (PzButton) e.getSource();
        String actionCommand = button.getActionCommand();
        try {
            if (actionCommand.equals("preuzmi")) {
                int rez = PzSwingUtility.daNeDijalog(scrollPane, "Da li ste sigurni?", "Preuzimanje iz propuštene prodaje", null, false);
                // Any answer but YES_OPTION cancels.
                if (rez != JOptionPane.YES_OPTION) {
                    return;
                }
                PzWorkerDialog.showStatus("Molim, sačekajte...", this);
                // doInBackground does nothing, so the import runs in done() on the event dispatch
                // thread. The wait dialog is shown first, and the import can open its own yes/no
                // dialog.
                SwingWorker sWorker = new SwingWorker() {

                    @Override
                    protected Object doInBackground() throws Exception {
                        return null;
                    }

                    @Override
                    protected void done() {
                        try {
                            preuzimanjeIzPropusteneProdaje();
                            PzWorkerDialog.hideStatus();
                        } catch (Exception e) {
                            PzMysqlExceptionHandler.handle(PzDialogNarudzbeniceUPripremi.this, e);
                            PzWorkerDialog.hideStatus();
                        }
                    }
                };

                sWorker.execute();

            } else if (actionCommand.equals("ulaz")) {
                // Opening needs a selected row; with none, nothing happens.
                if (table.getSelectedRow() != -1) {
                    PzWorkerDialog.showStatus("Molim, sačekajte...", this);
                    SwingWorker sWorker = new SwingWorker() {

                        @Override
                        protected Object doInBackground() throws Exception {
                            return null;
                        }

                        @Override
                        protected void done() {
                            try {
                                get();
                                getSession().putParameter("lista", table.getSelectedEntity());
                                showDialog(IzradaNarudzbenice.class);
                                PzWorkerDialog.hideStatus();
                            } catch (Exception e) {
                                PzMysqlExceptionHandler.handle(PzDialogNarudzbeniceUPripremi.this, e);
                                PzWorkerDialog.hideStatus();
                            }
                        }
                    };
                    sWorker.execute();
                }
            } else if (actionCommand.equals("dodavanje")) {
                // A false "update" flag tells the shared add/edit dialog to create a new list of
                // this dialog's type; the table is passed so the dialog can work with it.
                getSession().putParameter("update", Boolean.valueOf(false));
                getSession().putParameter("tabela", table);
                getSession().putParameter("tipDokumenta", tipDokumenta);
                showDialog(DodavanjeNarudzbenice.class);
                // Only the count label is updated here; the table contents are whatever the add
                // dialog left in it.
                refresh();
            } else if (actionCommand.equalsIgnoreCase("PosaljiDrugomUseru")) {
                if (table.getSelectedRow() != -1) {
                    this.getSession().putParameter("table", table);
                    this.getSession().putParameter("parameter", "narudzbenica");
                    this.showDialog(PosaljiDrugomUSERu.class);
                }
            } else if (actionCommand.equals("izmena")) {
                if (table.getSelectedRow() != -1) {
                    // Editing reuses the add dialog with "update" set to true and does not pass
                    // the list type.
                    getSession().putParameter("update", Boolean.valueOf(true));
                    getSession().putParameter("tabela", table);
                    this.showDialog(DodavanjeNarudzbenice.class);
                    refresh();
                }
            } else if (actionCommand.equals("brisi")) {
                if (table.getSelectedRow() != -1) {
                    // Anything but a yes answer cancels deletion before the wait dialog appears.
                    int rez = PzSwingUtility.daNeDijalog(SwingUtilities.getRoot(null), "Da li ste sigurni?", "Brisanje", null, false);
                    if (rez != JOptionPane.YES_OPTION) {
                        return;
                    }
                    PzWorkerDialog.showStatus("Molim, sačekajte...", this);
                    SwingWorker sWorker = new SwingWorker() {

                        @Override
                        protected Object doInBackground() throws Exception {
                            return null;
                        }

                        @Override
                        protected void done() {
                            try {
                                get();
                                // The selected row is removed and the removal committed, then the
                                // count label is updated; a failure in either step goes to the
                                // exception handler.
                                table.removeSelectedEntity(false, true);
                                table.commitRemove();
                                refresh();
                                PzWorkerDialog.hideStatus();
                            } catch (Exception e) {
                                PzMysqlExceptionHandler.handle(PzDialogNarudzbeniceUPripremi.this, e);
                                PzWorkerDialog.hideStatus();
                            }
                        }
                    };
                    sWorker.execute();
                }
            }
        } catch (Exception e1) {
            PzMysqlExceptionHandler.handle(this, e1);
        }
    }

    /**
     * Turns the selected order list into a document with a transformer the user picks by name. The
     * entity manager opened here is closed on every early return. On the main path it is owned by
     * the worker and closed in its done(). The steps are: check the selection, choose a
     * transformer, check for article codes not present in Artikal, ask the transformer for
     * parameters, then run the transformation in one transaction off the event thread.
     */
    private void icnListaToDokumentAction(ActionEvent evt) {

        EntityManager em = PzEntityManagerFactory.getInstance().createEm();

        try {
            List<DokumentTransformer> transformers = DokumentTransformerCollector.getInstance().getTransformers();

            // With an empty table or no selected row there is nothing to transform, and no dialog is shown.
            if (table.getRowCount() == 0 || table.getSelectedRow() == -1) {
                em.close();
                return;
            }
            // A null or empty transformer list leads to the "no transformer registered" message
            // instead.
            if (transformers != null && transformers.size() != 0) {
                Vector<String> tNames = new Vector<String>();
                for (DokumentTransformer t : transformers) {
                    tNames.addElement(t.getName());
                }
                // A null choice means the user cancelled.
                String userChoice = PzDialogChoice.showPzDialogChoice(this, tNames);
                if (userChoice == null) {
                    em.close();
                    return;
                }
                DokumentTransformer chosenOne = null;
                // The first transformer whose name equals the choice is used, so when names repeat
                // only the earliest one can be chosen.
                for (DokumentTransformer t : transformers) {
                    if (t.getName().equals(userChoice)) {
                        chosenOne = t;
                        break;
                    }
                }
                if (chosenOne == null) {
                    em.close();
                    return;
                }
                final DokumentTransformer ref = chosenOne;
                final Lista lista = (Lista) table.getSelectedEntity();

                // Counts the list's article rows whose product code has no row in Artikal. For
                // example, a list with codes A, B, C where only A exists gives 2.
                Query q = em.createNativeQuery("SELECT COUNT(*) FROM Artikallista al WHERE al.idLista=" + lista.getIdLista() + " AND NOT EXISTS(SELECT a.sfrProizvod FROM Artikal a WHERE a.sfrProizvod=al.sfrProizvod)");

                // Such rows stop the transformation unless the transformer accepts missing
                // articles. If it does, those rows are loaded as entities and handed to the
                // transformer before it runs.
                if ((Long) q.getSingleResult() > 0 && !ref.acceptsNonExistent()) {
                    PzSwingUtility.showErrorMessage(this, "Greška! Lista sadrži jedan ili više artikala sa šiframa koje ne postoje u bazi!");
                    em.close();
                    return;
                } else if ((Long) q.getSingleResult() > 0 && ref.acceptsNonExistent()) {

                    List<Artikallista> nepostojeci = em.createQuery("SELECT al FROM Artikallista al WHERE al.id.idLista=" + lista.getIdLista() + " AND NOT EXISTS(SELECT a.sfrProizvod FROM Artikal a WHERE a.sfrProizvod=al.sfrProizvod)").getResultList();
                    ref.handleNonExistent(this, nepostojeci, em);
                }

                final PzDialog dlg = this;

                // The transformer collects its own parameters; null means the user backed out, so
                // nothing is started.
                final HashMap<String, Object> parameters = chosenOne.getDokumentParameters(this, null);

                if (parameters == null) {
                    em.close();
                    return;
                }

                PzWorkerDialog.showStatus("Transformacija u toku. Molim sačekajte.", this);
                SwingWorker<Object, Integer> sw = new SwingWorker<Object, Integer>() {

                    @Override
                    protected Object doInBackground() throws Exception {
                        try {
                            // Transformation and saving share one transaction. The document is
                            // saved only when it comes back with id 0; a null document or one with
                            // another id is just committed.
                            em.getTransaction().begin();
                            PzDokument dok = TransformationExecuter.execute(ref, lista, em, parameters);
                            if (dok != null && dok.getIdDok() == 0) {
                                PzDokumentManager.getInstance().snimiDokument(dok, true, null, em);
                            }
                            em.getTransaction().commit();
                        } catch (Exception e) {
                            // The rollback runs only if the transaction is still open, and the
                            // exception is rethrown so done() sees it through get().
                            if (em.getTransaction().isActive()) {
                                em.getTransaction().rollback();
                            }
                            throw e;
                        }
                        return null;
                    }

                    @Override
                    protected void done() {
                        try {
                            get();
                        } catch (InterruptedException ex) {
                            PzMysqlExceptionHandler.handle(dlg, ex);
                        } catch (ExecutionException ex) {
                            // A TransformationException cause shows only its message. Any other
                            // cause, including the wrapping ExecutionException, goes to the MySQL
                            // handler.
                            boolean causeIsBreak = ex.getCause() instanceof TransformationBreakException;
                            if (ex.getCause() instanceof TransformationException) {
                                PzSwingUtility.showErrorMessage(PzDialogNarudzbeniceUPripremi.this, ex.getCause().getMessage());
                            } else {
                                PzMysqlExceptionHandler.handle(PzDialogNarudzbeniceUPripremi.this, ex);
                            }
                        } finally {
                            // The wait dialog is hidden and the entity manager closed whether the
                            // transformation succeeded or failed.
                            PzWorkerDialog.hideStatus();
                            em.close();
                        }

                    }
                };
                sw.execute();
            } else {
                JOptionPane.showMessageDialog(this, "Ni jedan transformator nije registrovan.");
                em.close();
            }
        } catch (Exception e) {
            // This handles failures before the worker starts, such as from the count query or
            // parameter collection, and closes the entity manager only if it is still open.
            if (e instanceof TransformationException) {
                PzSwingUtility.showErrorMessage(this, e.getMessage());
            } else {
                PzMysqlExceptionHandler.handle(this, e);
            }
            if (em != null) {
                if (em.isOpen()) {
                    em.close();
                }
            }
        }
    }

    /**
     * The count label is set later on the event thread from the table's current row count, so it
     * shows the state after pending events are handled.
     */
    private void refresh() {

        SwingUtilities.invokeLater(new Runnable() {

            @Override
            public void run() {
                brDok.setText(Integer.toString(table.getRowCount()));
            }
        });
    }

    /**
     * Removes the selected row with different flags from the delete button and does not call
     * commitRemove.
     */
    public void ukloniListu() {
        table.removeSelectedEntity(false, false);
    }

    /**
     * Builds a new, not yet inserted list of this dialog's type. It takes the next id from the
     * "LISTA_ID" generator, today's date, an empty title, an empty article vector and the
     * logged-in user loaded through the given manager. The client may be null.
     */
    private Lista initNarudzbenica(Komitent kom, EntityManager em) {
        Lista narudzbenica = new Lista();
        narudzbenica.setIdLista(PzIdGen.getNextId("LISTA_ID", 1, em).getIdVal());
        narudzbenica.setArhiviran(0);
        narudzbenica.setKomitent(kom);
        narudzbenica.setTip(tipDokumenta);
        narudzbenica.setDatum(PzDateUtility.getCurrentDate());
        narudzbenica.setNaslov("");
        narudzbenica.setPzuser(em.find(Pzuser.class, PzApplication.getApplication().getSession().getLoggedUser().getPzusername()));
        narudzbenica.setArtikallistas(new Vector<Artikallista>());
        return narudzbenica;
    }

    /**
     * Turns every missed-sales invoice line into an article row on a new list. It makes one list
     * per supplier referenced by those lines, plus one list without a client. For example, lines
     * from two suppliers give three new lists. All inserts, copies and the optional deletion of
     * the missed-sales invoices run in one transaction, so any failure rolls back everything,
     * including the new lists.
     */
    private void preuzimanjeIzPropusteneProdaje() {
        EntityManager em = PzEntityManager.getEm();
        try {
            em.getTransaction().begin();
            Lista narudzbenica;
            Komitent komitent;
            // Only clients that are the supplier of at least one article on a missed-sales invoice
            // get a list.
            Iterator<Komitent> iter = em.createQuery("select k from Komitent k where k.sfrKomitent in (select af.artikal.dobavljac.sfrKomitent from Artikalfaktura af where af.faktura.tip ='PROPUSTENA_PRODAJA')").getResultList().iterator();
            while (iter.hasNext()) {
                komitent = iter.next();
                narudzbenica = initNarudzbenica(komitent, em);
                // The list is inserted through the table with the same entity manager before its
                // rows are added, so the rows join a list already known to this transaction.
                this.table.insert(narudzbenica, em);

                Iterator<Artikalfaktura> iterAF = em.createQuery("select af from Artikalfaktura af where af.faktura.tip ='PROPUSTENA_PRODAJA' and af.artikal.dobavljac.sfrKomitent = :sfrKomitent")
                        .setParameter("sfrKomitent", komitent.getSfrKomitent()).getResultList().iterator();
                while (iterAF.hasNext()) {
                    Artikalfaktura af = iterAF.next();
                    Artikallista al = new Artikallista();
                    al.init(af, narudzbenica);
                    al.setKolicina(af.getKolicina());
                    // Quantity is copied as is and the price is converted with
                    // BDConverter.getIznos. The available quantity and model come from the stock
                    // record keyed by product code and the invoice's work unit.
                    al.setCena(BDConverter.getIznos(af.getCena()));

                    Stanjeartikal stanjeArt = em.find(Stanjeartikal.class, new StanjeartikalPK(af.getId().getSfrProizvod(), af.getFaktura().getRadnajedinica()));

                    al.setPomKolicina(stanjeArt.getRaspKolicina());
                    al.setOznModel(stanjeArt.getOznModel());
                    al.setLista(narudzbenica);
                    narudzbenica.getArtikallistas().add(al);
                    em.persist(al);
                }
            }

            // articles without a supplier go into one list without a komitent
            narudzbenica = initNarudzbenica(null, em);
            // This list is inserted before its articles are queried, so it is added even when
            // there are no articles without a supplier.
            this.table.insert(narudzbenica, em);
            Iterator<Artikalfaktura> iterAF = em.createQuery("select af from Artikalfaktura af where af.faktura.tip ='PROPUSTENA_PRODAJA' and af.artikal.dobavljac is null").getResultList().iterator();
            while (iterAF.hasNext()) {
                Artikalfaktura af = iterAF.next();
                Artikallista al = new Artikallista();
                al.init(af, narudzbenica);
                al.setKolicina(af.getKolicina());
                al.setCena(BDConverter.getIznos(af.getCena()));

                Stanjeartikal stanjeArt = em.find(Stanjeartikal.class, new StanjeartikalPK(af.getId().getSfrProizvod(), af.getFaktura().getRadnajedinica()));

                al.setPomKolicina(stanjeArt.getRaspKolicina());
                al.setOznModel(stanjeArt.getOznModel());
                al.setLista(narudzbenica);
                narudzbenica.getArtikallistas().add(al);
                em.persist(al);
            }


            // The question is asked while the transaction is still open. Answering no keeps the
            // missed-sales invoices, but the new lists are still committed.
            int rez = PzSwingUtility.daNeDijalog(SwingUtilities.getRoot(null), "Da li želite da obrišete podatke u propuštenoj prodaji?", "Brisanje propuštene prodaje", null, false);
            if (rez == JOptionPane.YES_OPTION) {
                Iterator<Faktura> iterator = em.createQuery("select f from Faktura f where f.tip ='PROPUSTENA_PRODAJA'").getResultList().iterator();
                while (iterator.hasNext()) {
                    Faktura prProd = iterator.next();
                    em.remove(prProd);
                }
            }
            em.getTransaction().commit();
            // After the commit, the table is reloaded later on the event thread so it shows the
            // lists with their new ids.
            SwingUtilities.invokeLater(new Runnable() {

                @Override
                public void run() {
                    postInit();
                }
            });
        } catch (Exception ex) {
            // After a rollback, the table is reloaded at once, because rows inserted into it
            // during the failed transaction would otherwise stay visible.
            if (em.getTransaction().isActive()) {
                em.getTransaction().rollback();
            }
            PzMysqlExceptionHandler.handle(this, ex);
            postInit();
        } finally {
            em.close();
        }
    }
}

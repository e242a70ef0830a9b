/*
 * Shows a dialog listing archived lists of one document type, oldest first, and lets the user copy
 * the articles of the chosen list into the list held in the session. preInit must run before
 * initGUI: it reads the session's "lista" and "tipDokumenta" parameters, which the table query and
 * the table id both depend on. Pressing Enter on a row copies its articles into the session list,
 * merges it and commits in one transaction, then closes the dialog and refreshes the session's
 * "tabela" table. The toolbar button (F2) instead prints the first report of the target list's
 * type for the selected row.
 */
package rs.evvinor.liste.gui.narudzbenice;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.util.List;
import java.util.Vector;

import javax.persistence.EntityManager;
import javax.persistence.Query;
import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;

import rs.evvinor.db.PzEntity;
import rs.evvinor.db.PzEntityFilter;
import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.entity.Faktura;
import rs.evvinor.db.entity.Lista;
import rs.evvinor.db.entity.Radnajedinica;
import rs.evvinor.liste.ListaUtil;
import rs.evvinor.liste.RManager;
import rs.evvinor.liste.tipovi.TipListe;
import rs.evvinor.sifarnici.gui.PzDialogRJ;
import rs.evvinor.swing.PzButton;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.PzTable;
import rs.evvinor.swing.PzToolBarIcon;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;

public class UzmiDrugu extends PzDialog {

    private JToolBar toolbar;
    private PzToolBarIcon btnSlika;
    private PzPanel plGlavni;
    /**
     * Target list taken from the session; the Enter action copies articles into it and merges it,
     * so it must be an entity the merge can persist.
     */
    private Lista lista;
    private PzTable tblTabela;
    private JScrollPane scTabela;
    private PzPanel plTabela;
    private JPanel jPanel1;
    /**
     * Document type string from the session. It filters the query and decides whether the dialog
     * is labelled for orders or for offers.
     */
    private String tipDokumenta;
    /**
     * Reset to null at the start of every Enter press and set to the source row only once a copy
     * begins.
     */
    private Lista selektovanaLista;
    /**
     * Set in preInit to TABLE_NARUDZBENICA or TABLE_PONUDA and handed to the table in initGUI.
     */
    private String tableID="";

    /**
     * The order matters: initGUI reads tipDokumenta and tableID, which only preInit sets.
     */
    public UzmiDrugu(PzDialog parent) {
        super(parent);
        preInit();
        initGUI();
    }

    /**
     * The dialog is labelled for orders by default and switches to offer labels only when the type
     * equals ListaUtil.getTipListe("PONUDA"). Any other type keeps the order labels. A missing
     * "tipDokumenta" parameter makes toString() throw a NullPointerException before any GUI is
     * built.
     */
    private void preInit() {
        lista = (Lista) getSession().getParameter("lista");
        tipDokumenta = getSession().getParameter("tipDokumenta").toString();
        this.setTitle("Izaberite narudžbenicu");
        tableID = "TABLE_NARUDZBENICA";
        this.setId("NARUDZBENICA");
        if ( tipDokumenta.equals(ListaUtil.getTipListe("PONUDA"))) {
            this.setTitle("Izaberite ponudu");
            tableID = "TABLE_PONUDA";
            this.setId("PONUDA");
        }
    }

    private void initGUI() {
        try {

            plGlavni = new PzPanel();
            plGlavni.setPaintGradient(true);
            GridBagLayout plGlavniLayout = new GridBagLayout();
            // Row 0 holds the toolbar at its natural height. Row 1 has the only non-zero weight,
            // so it takes all extra vertical space.
            plGlavniLayout.rowWeights = new double[]{0.0, 0.1};
            plGlavniLayout.rowHeights = new int[]{84, 7};
            plGlavniLayout.columnWeights = new double[]{0.1};
            plGlavniLayout.columnWidths = new int[]{7};
            plGlavni.setLayout(plGlavniLayout);
            getContentPane().add(plGlavni, BorderLayout.CENTER);

            toolbar = new JToolBar();
            plGlavni.add(toolbar, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
            FlowLayout toolbarLayout = new FlowLayout();
            toolbarLayout.setAlignment(FlowLayout.LEFT);
            toolbarLayout.setHgap(10);

            toolbar.setLayout(toolbarLayout);
            toolbar.setOpaque(false);
            {
                
                btnSlika = new PzToolBarIcon();
                toolbar.add(btnSlika);
                btnSlika.setText("Slika|narudžbenice|(F2)");
                btnSlika.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/liste/resource/img/presentation_chart.png")));
                btnSlika.setActionCommand("slika");
                // Clicks go to this dialog's actionPerformed, which matches the "slika" action
                // command set just above.
                btnSlika.addActionListener(this);
                btnSlika.setShortcut("F2");
            }
            jPanel1 = new JPanel();
            plGlavni.add(jPanel1, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 10, 10, 10), 0, 0));

            BorderLayout jPanel1Layout1 = new BorderLayout();
            jPanel1.setLayout(jPanel1Layout1);
            jPanel1.setOpaque(false);
            {
                plTabela = new PzPanel();
                
                BorderLayout jPanel1Layout = new BorderLayout();
                jPanel1.add(plTabela, BorderLayout.CENTER);
                plTabela.setLayout(jPanel1Layout);
                plTabela.setOpaque(false);
                {
                    scTabela = new JScrollPane();
                    
                    plTabela.add(scTabela, BorderLayout.CENTER);
                    scTabela.setBackground(new java.awt.Color(211, 242, 210));
                    {
                        tblTabela = new PzTable();
                        
                        // Maps each row entity to three columns. It casts to Lista and calls
                        // getKomitent().getNaziv(), so every listed row needs a komitent.
                        tblTabela.setFilter(new PzEntityFilter() {

                            @Override
                            public Object[] getValues(PzEntity entity) {
                                Lista dok = (Lista) entity;
                                return new Object[]{dok.getrBroj(), dok.getDatum(), dok.getKomitent().getNaziv()};
                            }

                            @Override
                            public String[] getColumnNames() {
                                return new String[]{"Oznaka", "Datum", "Komitent"};
                            }
                        });

                        // Loads only archived lists (arhiviran = 1) of the same type. The finally
                        // block closes the manager even if the query fails, and that failure then
                        // reaches the outer catch of initGUI.
                        EntityManager em = PzEntityManager.getEm();
                        try {
                        Query q = null;
                            q = em.createQuery("SELECT l FROM Lista l "
                                    + "where l.tip=:tip and l.arhiviran = 1 "
                                    + "order by l.datum asc");
                            q.setParameter("tip", tipDokumenta);

                        Vector<PzEntity> data = (Vector<PzEntity>) q.getResultList();
                        tblTabela.setData(data, Faktura.class);
                        } finally {
                        em.close();
                        }

                        tblTabela.setId(tableID);
                        scTabela.setViewportView(tblTabela);
                        tblTabela.getTableHeader().setFocusable(false);
                        tblTabela.requestFocusInWindow();
                        // Preselects the first row so Enter and F2 act at once. The guard is
                        // needed because an empty table has no row 0.
                        if (tblTabela.getDataSize() > 0) {
                            tblTabela.setRowSelectionInterval(0, 0);
                        }

                        // Enter copies the articles of the selected list into the current one
                        tblTabela.setEnterAction(new AbstractAction() {

                            @Override
                            public void actionPerformed(ActionEvent e) {

                                // An empty table makes Enter a no-op. The work unit obtains the
                                // RJ, begins, copies, merges and commits. Only after the commit
                                // does it close the dialog and refresh the caller's table, so the
                                // caller sees saved data.
                                selektovanaLista = null;
                                if (tblTabela.getDataSize() > 0) {
                                    EntityManager em = PzEntityManager.getEm();
                                    try {
                                        // Taken before the transaction begins. If it throws, the
                                        // catch finds no active transaction and skips the
                                        // rollback.
                                        Radnajedinica rj = PzDialogRJ.getRJ(getParentDialog());
                                        em.getTransaction().begin();
                                        selektovanaLista =
                                                (Lista) tblTabela.getSelectedEntity();
                                        lista.kopirajArtikleSaListe(selektovanaLista, rj);
                                        em.merge(lista);
                                        em.getTransaction().commit();
                                        dispose();
                                        ((PzTable)getSession().getParameter("tabela"))
                                                .refreshData();
                                    } catch (Exception ex) {
                                        // Reports the error first and then rolls back only if the
                                        // transaction is still open. A failure in dispose or
                                        // refreshData after the commit lands here with nothing to
                                        // roll back.
                                        PzMysqlExceptionHandler.handle(null, ex);
                                        if (em.getTransaction().isActive()) {
                                            em.getTransaction().rollback();
                                        }

                                    } finally {
                                        em.close();
                                        
                                    }
                                }
                            }
                        });

                    }
                }
            }
            // pack() resizes the window to its preferred size, but it never goes below the minimum
            // set here, so the dialog stays at least 900x450.
            this.setSize(900, 450);
            this.setMinimumSize(new Dimension(900, 450));
            pack();
        } catch (Exception e) {
        
            // Any failure while building the GUI, including the query, is only reported, so the
            // dialog can still open with a partly built layout.
            PzMysqlExceptionHandler.handle(null, e);
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // The cast assumes the source is a PzButton; in this dialog only btnSlika registers this
        // listener.
        PzButton button = (PzButton) e.getSource();
        String actionCommand = button.getActionCommand();

        if (actionCommand.equals("slika")) {
            showReport();
         
        }
        
    }

    /**
     * Does nothing without a selection. It prints a one-element list holding the selected row. The
     * report type comes from the target list's tip, not from the row's. It always uses descriptor
     * 0 and that descriptor's first header path. For example, with Ponuda's descriptors this is
     * ponuda4.jasper with the header.koverat.jasper path.
     */
    public void showReport() {

         try {
         if ( tblTabela.getSelectedEntity()!=null ) {
            try {
             Lista selektovanaLista = (Lista) tblTabela.getSelectedEntity();
             TipListe tip = RManager.getInstance().getTipListe(lista.getTip());
                List<Lista> liste = new Vector<Lista>();
                liste.add(selektovanaLista);
                TipListe.IzvestajDescriptor.IzvestajHeader[] headers = 
                        tip.getIzvestaji()[0].getHeaders();
                    RManager.showReports(liste,
                        tip.getIzvestaji()[0].getIzvestaj(), 
                        headers[0].getReport().toString(), null);
            } catch (Exception e) {
            PzMysqlExceptionHandler.handle(this, e);
            }
         }

         } catch ( Exception e ) {
             PzMysqlExceptionHandler.handle(this, e);
         }

    }

    public static Object getGUIBuilderInstance() {

        // Returns an instance built by the Boolean constructor, so no session is read and no
        // component exists.
        return new UzmiDrugu(Boolean.FALSE);
    }

    /**
     * Runs only the field initializers: tableID is "" and every other field is null, since preInit
     * and initGUI are skipped.
     */
    public UzmiDrugu(Boolean initGUI) {
    }

}

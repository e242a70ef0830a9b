/*
 * Shows and maintains the opening stock of articles for one work unit picked by the user, as a
 * table with totals, a row count and toolbar actions. shouldBeShown asks for the work unit, stores
 * it in rj, sets the title and starts initializeTable, which loads the unit's non-zero Stanje rows
 * on a SwingWorker and fills the table. Toolbar commands arrive in actionPerformed, which puts rj
 * into the session, then opens DodavanjeArtikla for adding or editing, zeroes the quantity of the
 * selected row, or prints the table through a compiled report. rj must be set by shouldBeShown
 * before any action or load runs, since every query and session parameter reads it.
 */
package rs.evvinor.analitike.gui.pocetnaStanja;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.sql.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.persistence.EntityManager;
import javax.persistence.Query;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

import org.eclipse.persistence.queries.FetchGroup;
import org.eclipse.persistence.queries.ScrollableCursor;
import org.jdesktop.application.Application;

import rs.evvinor.analitike.gui.pocetnaStanja.pocetnoStanjeArtikal.DodavanjeArtikla;
import rs.evvinor.db.PzEntity;
import rs.evvinor.db.PzEntityFilter;
import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.commons.PzFirma;
import rs.evvinor.db.entity.Nzk;
import rs.evvinor.db.entity.Radnajedinica;
import rs.evvinor.db.entity.Stanje;
import rs.evvinor.db.entity.StanjePK;
import rs.evvinor.reports.PzReportManager;
import rs.evvinor.reports.PzTableDataSource;
import rs.evvinor.sifarnici.gui.PzDialogRJ;
import rs.evvinor.swing.PzButton;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.PzStatusBar;
import rs.evvinor.swing.PzTable;
import rs.evvinor.swing.PzToolBarIcon;
import rs.evvinor.swing.PzWorkerDialog;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;
import rs.evvinor.swing.fields.PzCalculatedField;
import rs.evvinor.swing.fields.PzTextField;
import rs.evvinor.swing.util.PzSwingUtility;
import rs.evvinor.util.PzDateUtility;

public class PzDialogPocetnoStanjeArtikla extends PzDialog {
    private JToolBar toolbar;
    private PzPanel pnlFields;
    private PzTable tblTabela;
    private JScrollPane scrollPaneTable;
    private PzPanel pnlGlavni;
    private PzToolBarIcon icnDodavanje;
    private PzCalculatedField dfUkupnoPoPRNC;
    private JLabel lblUkupnoPoPrnc;
    private PzCalculatedField dfUkupnoPoProdajnoj;
    private JLabel lblUkupnoPoProdajnoj;
    private PzTextField tfBrojDokumenata;
    private JLabel lblBrojDokumenata;
    private PzToolBarIcon icnIzmena;
    private PzToolBarIcon icnBrisanje;
    private PzToolBarIcon icnBrisiSve;
    private PzToolBarIcon icnStampanje;
    /**
     * nzk and cursor are declared but nothing in this class reads or assigns them.
     */
    private Nzk nzk;
    /**
     * Work unit chosen in shouldBeShown; its id supplies the query parameters, the composite key
     * on delete and the session parameter passed to the child dialog.
     */
    private Radnajedinica rj;
    private ScrollableCursor cursor;
    private PzStatusBar statusBar;
    /**
     * Fixed caption in the status bar; brDok next to it shows the current row count followed by a
     * space.
     */
    private final JLabel jlStatusBar = new JLabel();
    private final JLabel brDok = new JLabel();

    public PzDialogPocetnoStanjeArtikla(JFrame frame) {
        super(frame);
        initGUI();
    }

    /**
     * Builds the whole layout and catches any exception, including a failed icon or resource
     * lookup, and hands it to PzMysqlExceptionHandler instead of letting the constructor throw.
     */
    private void initGUI() {
        try {
            BorderLayout thisLayout = new BorderLayout();
            getContentPane().setLayout(thisLayout);
            
            pnlGlavni = new PzPanel();
            pnlGlavni.setPaintGradient(true);
            GridBagLayout pnlGlavniLayout = new GridBagLayout();
            getContentPane().add(pnlGlavni, BorderLayout.CENTER);
            pnlGlavni.setPreferredSize(new java.awt.Dimension(718, 320));
            // Row 0 holds the toolbar, row 1 the totals panel, and rows 2 and 3 the table; only
            // the table rows carry weight, so extra height goes to the table.
            pnlGlavniLayout.rowWeights = new double[] {0.0, 0.0, 0.1, 0.1};
            pnlGlavniLayout.rowHeights = new int[] {99, 85, 7, 7};
            pnlGlavniLayout.columnWeights = new double[] {0.1, 0.1, 0.1, 0.1};
            pnlGlavniLayout.columnWidths = new int[] {7, 7, 7, 7};
            pnlGlavni.setLayout(pnlGlavniLayout);
            {
                toolbar = new JToolBar();
                // The toolbar spans all four columns of the main grid.
                pnlGlavni.add(toolbar, new GridBagConstraints(0, 0, 4, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                {
                    FlowLayout toolbarLayout = new FlowLayout();
                    toolbarLayout.setAlignment(FlowLayout.LEFT);
                    toolbarLayout.setHgap(10);
                    toolbar.setLayout(toolbarLayout);
                    toolbar.setOpaque(false);
                    {
                        // Each toolbar icon sends its action command back to this dialog's
                        // actionPerformed; the command string, not the icon, selects the branch
                        // there.
                        icnDodavanje = new PzToolBarIcon();
                        toolbar.add(icnDodavanje);
                        icnDodavanje.setText("Dodavanje|(INSERT)");
                        icnDodavanje.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/analitike/resource/img/note_new.png")));
                        icnDodavanje.setActionCommand("dodavanje");
                        icnDodavanje.addActionListener(this);
                        icnDodavanje.setShortcut("INSERT");
                        icnDodavanje.setPreferredSize(new Dimension(70, 80));
                    }
                    {
                        icnIzmena = new PzToolBarIcon();
                        toolbar.add(icnIzmena);
                        icnIzmena.setText("Izmena|(F3)");
                        icnIzmena.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/analitike/resource/img/note_edit.png")));
                        icnIzmena.setActionCommand("izmena");
                        icnIzmena.addActionListener(this);
                        icnIzmena.setShortcut("F3");
                        icnIzmena.setPreferredSize(new Dimension(70, 80));
                    }
                    {
                        icnBrisanje = new PzToolBarIcon();
                        toolbar.add(icnBrisanje);
                        icnBrisanje.setText("Brisanje|(DELETE)");
                        icnBrisanje.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/analitike/resource/img/note_delete.png")));
                        icnBrisanje.setActionCommand("brisi");
                        icnBrisanje.addActionListener(this);
                        icnBrisanje.setShortcut("delete");
                        icnBrisanje.setPreferredSize(new Dimension(70, 80));
                    }
                    {
                        // Registered with the command "brisisve", which actionPerformed compares
                        // against none of its branches.
                        icnBrisiSve = new PzToolBarIcon();
                        toolbar.add(icnBrisiSve);
                        icnBrisiSve.setText("Briši sve|(Ctrl+Q)");
                        icnBrisiSve.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/analitike/resource/img/note_delete.png")));
                        icnBrisiSve.setActionCommand("brisisve");
                        icnBrisiSve.addActionListener(this);
                        icnBrisiSve.setShortcut("Ctrl+q");
                        icnBrisiSve.setPreferredSize(new Dimension(70, 80));
                    }
                    {
                        icnStampanje = new PzToolBarIcon();
                        toolbar.add(icnStampanje);
                        icnStampanje.setText("Štampanje|(Alt+S)");
                        icnStampanje.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/analitike/resource/img/printer_preferences.png")));
                        icnStampanje.setActionCommand("stampa");
                        icnStampanje.addActionListener(this);
                        icnStampanje.setShortcut("Alt+s");
                        icnStampanje.setPreferredSize(new Dimension(90, 80));
                    }
                }
            }
            {
                scrollPaneTable = new JScrollPane();
                // gridy 2 with gridheight 2 lets the table fill both weighted rows.
                pnlGlavni.add(scrollPaneTable, new GridBagConstraints(0, 2, 4, 2, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 7, 7, 7), 0, 0));
                scrollPaneTable.setBackground(new java.awt.Color(255, 255, 255));
                {
                    tblTabela = new PzTable();
                    scrollPaneTable.setViewportView(tblTabela);
                    // The filter decides which Stanje values become table columns and in what
                    // order: index 0 code, 1 name, 2 quantity, 3 selling price, 4 average purchase
                    // price; getColumnNames must list the headers in the same order.
                    tblTabela.setFilter(new PzEntityFilter() {
                        @Override
                        public Object[] getValues(PzEntity entity) {
                            // The cast assumes the table only ever holds Stanje entities, as set
                            // in initializeTable.
                            Stanje artikal = (Stanje) entity;
                            Object[] objects = new Object[]{
                                artikal.getArtikal().getSfrProizvod(),
                                artikal.getArtikal().getNaziv(),
                                artikal.getKolPop(),
                                artikal.getCenaNaPS(),
                                artikal.getProsNabCena()
                            };
                            return objects;
                        }

                        @Override
                        public String[] getColumnNames() {
                            String[] columnNames = new String[]{
                                "Šifra",
                                "Naziv",
                                "Količina",
                                "Prodajna cena",
                                "Prnc"};
                            return columnNames;
                        }
                    });
                }
            }
            {
                pnlFields = new PzPanel();
                GridBagLayout pnlFieldsLayout = new GridBagLayout();
                pnlGlavni.add(pnlFields, new GridBagConstraints(0, 1, 4, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                pnlFieldsLayout.rowWeights = new double[] {0.0, 0.0, 0.0, 0.1};
                pnlFieldsLayout.rowHeights = new int[] {18, 25, 25, 20};
                pnlFieldsLayout.columnWeights = new double[] {0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.1};
                pnlFieldsLayout.columnWidths = new int[] {184, 130, 150, 123, 95, 130, 20};
                pnlFields.setLayout(pnlFieldsLayout);
                pnlFields.setOpaque(false);
                {
                    // The label has no text set here; its name lets the resource map injection at
                    // the end of initGUI fill in the text by component name.
                    lblUkupnoPoProdajnoj = new JLabel();
                    pnlFields.add(lblUkupnoPoProdajnoj, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.VERTICAL, new Insets(0, 10, 0, 0), 0, 0));
                    lblUkupnoPoProdajnoj.setName("lblUkupnoPoProdajnoj");
                    lblUkupnoPoProdajnoj.setFont(new java.awt.Font("Tahoma", java.awt.Font.BOLD, 12));
                }
                {
                    // Counting the filter's columns from zero, $2$ is quantity and $3$ selling
                    // price, so this field shows quantity times selling price; reordering
                    // getValues changes what is multiplied.
                    dfUkupnoPoProdajnoj = tblTabela.createExpresionField("$2$*$3$");
                    pnlFields.add(dfUkupnoPoProdajnoj, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                    dfUkupnoPoProdajnoj.setFocusable(false);
                }
                {
                    lblUkupnoPoPrnc = new JLabel();
                    pnlFields.add(lblUkupnoPoPrnc, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.VERTICAL, new Insets(0, 10, 0, 0), 0, 0));
                    lblUkupnoPoPrnc.setName("lblUkupnoPoPrnc");
                    lblUkupnoPoPrnc.setFont(new java.awt.Font("Tahoma", java.awt.Font.BOLD, 12));
                }
                {
                    // By the same zero-based count, $2$ times $4$ is quantity times average
                    // purchase price.
                    dfUkupnoPoPRNC = tblTabela.createExpresionField("$2$*$4$");
                    pnlFields.add(dfUkupnoPoPRNC, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                    dfUkupnoPoPRNC.setFocusable(false);
                }
                {
                    lblBrojDokumenata = new JLabel();
                    pnlFields.add(lblBrojDokumenata, new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.VERTICAL, new Insets(0, 30, 0, 0), 0, 0));
                    lblBrojDokumenata.setName("lblBrojDokumenata");
                    lblBrojDokumenata.setFont(new java.awt.Font("Tahoma", java.awt.Font.BOLD, 12));
                }
                {
                    tfBrojDokumenata = new PzTextField();
                    pnlFields.add(tfBrojDokumenata, new GridBagConstraints(3, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                    // Shows the row count and is read-only in practice (not focusable); seven
                    // characters allow counts up to 9999999.
                    tfBrojDokumenata.setMaxLength(7);
                    tfBrojDokumenata.setFocusable(false);
                }
            }
        {
            //status bar
            statusBar = new PzStatusBar();
            getContentPane().add(statusBar, BorderLayout.SOUTH);
            statusBar.add(jlStatusBar);
            jlStatusBar.setText("Broj dokumenata");
            statusBar.add(brDok);
            brDok.setFocusable(false);
            brDok.setOpaque(false);

        }
            // pack computes preferred sizes, then setSize replaces the packed size; the minimum
            // equals the set size, so the dialog cannot be made smaller than 821 by 709.
            this.pack();
            this.setSize(821, 709);
            this.setMinimumSize(new java.awt.Dimension(821, 709));
            // Injects resources from the Swing Application Framework resource map into named
            // components, which is where the labels named above get their text.
            org.jdesktop.application.Application.getInstance().getContext().getResourceMap(this.getClass()).injectComponents(this.getContentPane());
        } catch (Exception e) {
            PzMysqlExceptionHandler.handle(this, e);
        }

    }

    /**
     * An entity manager is opened for every command, even those that do no database work, and the
     * finally block always closes it.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        // The cast assumes each event source is a PzButton; all icons register this dialog as
        // their listener.
        PzButton button = (PzButton) e.getSource();
        String actionCommand = button.getActionCommand();
        EntityManager em = PzEntityManager.getEm();
        // Every command puts the current work unit into the session first, so the child dialog and
        // later steps see the same rj.
        getSession().putParameter("radnajedinica", rj);
        try {
            if (actionCommand.equals("dodavanje")) {
                // update=false tells DodavanjeArtikla to add; the table is passed so it can work
                // with the rows shown here.
                getSession().putParameter("update", false);
                getSession().putParameter("tabela", tblTabela);
                showDialog(DodavanjeArtikla.class);
                // The count is refreshed after adding because the row count can change; editing
                // does not refresh it.
                refreshField();
            } else if (actionCommand.equals("izmena")) {
                // With an empty table there is nothing selected to edit, delete or print, so these
                // branches return early.
                if(tblTabela.getRowCount()==0) return;
                getSession().putParameter("update", true);
                getSession().putParameter("tabela", tblTabela);
                showDialog(DodavanjeArtikla.class);
            } else if (actionCommand.equals("brisi")) {               
                if(tblTabela.getRowCount()==0) return;
                // Only a YES answer proceeds; any other result leaves the data untouched.
                int rez = PzSwingUtility.daNeDijalog(SwingUtilities.getRoot(null),
                                "Da li ste sigurni?!", "Brisanje", null, false);
                if(rez==JOptionPane.YES_OPTION){
                    em.getTransaction().begin();
                    // The key combines the selected row's product code with the work unit. If no
                    // row matches, find returns null and the next line throws, which the catch
                    // turns into a rollback and an error report.
                    Stanje s = em.find(Stanje.class, new StanjePK(((Stanje) tblTabela.getSelectedEntity()).getArtikal().getSfrProizvod(),rj));
                    // Deleting does not remove the database row; it sets the quantity to zero, and
                    // because initializeTable loads only rows with kolPop other than 0.0, the row
                    // stays out of later loads.
                    s.setKolPop(0.0);
                    if(em.getTransaction().isActive()) em.getTransaction().commit(); 
                    // The row leaves the table only after the commit succeeds, so a failure keeps
                    // it visible and in sync with the database.
                    tblTabela.removeSelectedEntityGUI();
                   
                     refreshField();
                }                         
            }else if (actionCommand.equals("stampa")) {
                if(tblTabela.getRowCount()==0) return;
                showReport();
            }
        } catch (Exception e1) {
            // Rolls back only a transaction left open by the delete branch; the other branches
            // never begin one here.
            if (em.getTransaction().isActive()) {
                em.getTransaction().rollback();
            }
            PzMysqlExceptionHandler.handle(this, e1);
        } finally {
            em.close();
        }
    }
    /**
     * Both the totals-panel field and the status bar label take their value from the table's
     * current row count, so they stay equal.
     */
    private void refreshField() {
        tfBrojDokumenata.setVal(tblTabela.getRowCount());
        brDok.setText(tblTabela.getRowCount() + " ");
    }

    /**
     * The entity manager is created on the calling thread, used in doInBackground and closed in
     * done, so it lives for the whole worker run.
     */
    public void initializeTable() {
        final EntityManager em = PzEntityManager.getEm();
        // The status window opened here is closed in done's finally block, whether or not loading
        // succeeds.
        PzWorkerDialog.showStatus("Učitavanje podataka je u toku. Molim sačekajte.", this);
        SwingWorker sw = new SwingWorker() {

            @Override
            protected Object doInBackground() throws Exception {
                em.getTransaction().begin();
                Query q = null;

                // The fetch group limits the loaded attributes to the five the table filter reads,
                // through the EclipseLink fetch-group hint below.
                FetchGroup grp = new FetchGroup();
                grp.addAttribute("artikal.sfrProizvod");
                grp.addAttribute("artikal.naziv");
                grp.addAttribute("kolPop");
                grp.addAttribute("cenaNaPS");
                grp.addAttribute("prosNabCena");

                // Rows are limited to the chosen unit and branch, rows with zero quantity are
                // skipped, the article is fetched in the same query, and rows are sorted by the
                // article's sort key.
                q = em.createQuery("SELECT s FROM Stanje s join fetch s.artikal where s.id.oznRj=:rj and s.id.oznOgranak=:ogranak and s.kolPop<>0.0 ORDER BY s.artikal.sfrSort");
                q.setParameter("rj", rj.getId().getOznRj());
                q.setParameter("ogranak", rj.getId().getOznOgranak());
                q.setHint("eclipselink.fetch-group", grp);
                List<Stanje> data = q.getResultList();
                em.getTransaction().commit();
                return data;
            }

            @Override
            protected void done() {
                try {
                    // get rethrows any exception from doInBackground, which the catch passes to
                    // the handler.
                    List<Stanje> data = (List<Stanje>) get();
                    // When the query returns nothing, the table, the total fields and the counters
                    // keep their previous contents.
                    if (data.size() != 0) {
                        tblTabela.setData(data, Stanje.class);
                        // Recomputes the expression fields created in initGUI from the newly set
                        // rows.
                        tblTabela.calculateFields();
                        tfBrojDokumenata.setVal(data.size());
                        brDok.setText(data.size() + " ");
                    }
                } catch (Exception e) {
                    PzMysqlExceptionHandler.handle(PzDialogPocetnoStanjeArtikla.this, e);
                } finally {
                    em.close();
                    PzWorkerDialog.hideStatus();
                }
            }
        };
        sw.execute();

    }

    /**
     * Called before the dialog is shown. Returning false when no work unit is chosen keeps the
     * dialog hidden and skips loading.
     */
    @Override
    public boolean shouldBeShown() {
        rj = PzDialogRJ.getRJ(this);       
        if (rj != null)  {
            // For example, unit code 01 named Centrala gives the title "POČETNO STANJE ARTIKALA
            // Radna jedinica:01 / Centrala".
            this.setTitle("POČETNO STANJE ARTIKALA Radna jedinica:" + rj.getId().getOznRj() + " / " + rj.getNaziv());
            initializeTable();
            return true;
        } else {
            return false;
        }
    }

    /**
     * The report reads its rows from the table through PzTableDataSource; the company entity goes
     * in a separate vector alongside them.
     */
    public void showReport() {
        try {
            Vector<PzEntity> data = new Vector<PzEntity>();
            data.add(PzFirma.getFirma());
            PzTableDataSource ds = new PzTableDataSource(tblTabela, data);
            Map<String, Object> params = new HashMap<String, Object>();
            Date today = PzDateUtility.getCurrentDate();
            params.put("title", "POČETNO STANJE ARTIKLA");
            // The date parameter is the current date from PzDateUtility, and reklama is passed as
            // an empty string.
            params.put("datum", today);
            params.put("reklama", "");
            PzReportManager.createAndShowReport(this,
                    ds,
                    getClass().getClassLoader().getResource("rs/evvinor/analitike/resource/reports/compiled/pocetno.stanje.artikla.jasper"),
                    params,
                    "POČETNO STANJE ARTIKLA");
        } catch (Exception e) {
            PzMysqlExceptionHandler.handle(this, e);
        }
    }

    /**
     * Returns an instance built with the Boolean constructor, which skips initGUI, so it has no
     * components and no work unit.
     */
    public static Object getGUIBuilderInstance() {
        return new PzDialogPocetnoStanjeArtikla(Boolean.FALSE);
    }

    /**
     * The empty body relies on PzDialog's no-argument constructor and builds no GUI.
     */
    public PzDialogPocetnoStanjeArtikla(Boolean initGUI) {
    }

}

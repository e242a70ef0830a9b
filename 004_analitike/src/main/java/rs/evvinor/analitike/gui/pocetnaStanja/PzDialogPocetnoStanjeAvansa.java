/*
 * Shows opening balances of advances in a dialog. A background worker loads archived Uplata
 * payments of the given-advance and received-advance types with subtype POCETNO, and the table
 * filter turns each one into a row with separate customer and supplier amounts plus summed PDV
 * taxes. The constructor builds the components before it starts the load, because the worker's
 * completion step fills tabelaAvansi, its expression fields and the document count label. Toolbar
 * buttons go through actionPerformed by action command: they open the Dodavanje dialog, which gets
 * the table and an update flag through the session, delete the selected row, or print a report
 * built from the table.
 */
package rs.evvinor.analitike.gui.pocetnaStanja;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.persistence.EntityManager;
import javax.persistence.Query;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.SwingWorker;

import org.eclipse.persistence.queries.FetchGroup;
import org.eclipse.persistence.queries.ScrollableCursor;
import org.jdesktop.application.Application;

import rs.evvinor.analitike.gui.pocetnaStanja.pocetnoStanjeAvansa.Dodavanje;
import rs.evvinor.db.PzEntity;
import rs.evvinor.db.PzEntityFilter;
import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.commons.PzFirma;
import rs.evvinor.db.entity.Taksaopstidokument;
import rs.evvinor.db.entity.Uplata;
import rs.evvinor.globals.TipDokumentConfig;
import rs.evvinor.reports.PzReportManager;
import rs.evvinor.reports.PzTableDataSource;
import rs.evvinor.swing.PzButton;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.PzStatusBar;
import rs.evvinor.swing.PzTable;
import rs.evvinor.swing.PzToolBarIcon;
import rs.evvinor.swing.PzWorkerDialog;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;
import rs.evvinor.swing.fields.PzCalculatedField;
import rs.evvinor.util.PzDateUtility;

/**
 *
 * Kreira stanja za avanse
 */
public class PzDialogPocetnoStanjeAvansa extends PzDialog {

    private PzPanel pnlTabela;
    private JToolBar toolbar;
    private PzCalculatedField dfSaldoDobavljaca;
    /**
     * Holds the loaded Uplata entities; its filter decides the visible columns, and the two saldo
     * fields and the report data source read from it.
     */
    private PzTable tabelaAvansi;
    private JScrollPane scrollPane;
    private JLabel lblSaldoDobavljaca;
    private PzCalculatedField dfSaldoKupca;
    private JLabel lblSaldoKupca;
    private PzPanel pnlInfo;
    private ScrollableCursor cursor;
    private PzToolBarIcon icnDodavanje;
    private PzToolBarIcon icnIzmena;
    private PzToolBarIcon icnBrisanje;
    private PzToolBarIcon icnBrisiSve;
    private List<Taksaopstidokument> taksas;
    private PzToolBarIcon icnStampanje;
    private PzStatusBar statusBar;
    private final JLabel jlStatusBar = new JLabel();
    /**
     * Shows the number of loaded documents. It is set from the query result size after loading and
     * from the table row count after adding or deleting.
     */
    private final JLabel brDok = new JLabel();

    /**
     * Creates new form PzDialogPocetnoStanjeAvansa
     *
     * @param frame
     */
    public PzDialogPocetnoStanjeAvansa(JFrame frame) {
        // initGUI must run before initializeTable, because the worker's done step uses
        // tabelaAvansi and brDok, which initGUI creates.
        super(frame);
        this.initGUI();
        this.initializeTable();
    }

    /**
     * Builds the layout: toolbar, saldo panel and table inside a gradient panel in the centre, and
     * a status bar at the bottom. Any exception during construction goes to the MySQL exception
     * handler instead of propagating, so the dialog can end up only partly built.
     */
    private void initGUI() {
        try {

            {
                BorderLayout thisLayout = new BorderLayout();
                getContentPane().setLayout(thisLayout);
                setTitle("Početno stanje avansa");
                {
                    pnlTabela = new PzPanel();
                    pnlTabela.setPaintGradient(true);

                    GridBagLayout pnlTabelaLayout = new GridBagLayout();
                            getContentPane().add(pnlTabela, BorderLayout.CENTER);
                    pnlTabela.setPreferredSize(new java.awt.Dimension(592, 221));
                    // The four rows are toolbar (94 px), saldo panel (49 px), and two rows that
                    // the table's scroll pane spans together. Only those last two rows have
                    // weight, so extra height goes to the table.
                    pnlTabelaLayout.rowWeights = new double[]{0.0, 0.0, 0.1, 0.1};
                    pnlTabelaLayout.rowHeights = new int[]{94, 49, 7, 7};
                    pnlTabelaLayout.columnWeights = new double[]{0.1, 0.1, 0.1, 0.1};
                    pnlTabelaLayout.columnWidths = new int[]{7, 7, 7, 7};
                    pnlTabela.setLayout(pnlTabelaLayout);
                    {
                        scrollPane = new JScrollPane();
                        // The scroll pane starts at grid row 2 and spans all four columns and two
                        // rows, filling the space under the toolbar and the saldo panel.
                        pnlTabela.add(scrollPane, new GridBagConstraints(0, 2, 4, 2, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 7, 7, 7), 0, 0));

                        tabelaAvansi = new PzTable();
                        scrollPane.setViewportView(tabelaAvansi);
                         // The filter maps each entity to one table row. The order of getValues
                         // must match getColumnNames, because the saldo expressions address
                         // columns by position.
                         tabelaAvansi.setFilter(new PzEntityFilter() {

                            // The entity is cast to Uplata, so the table may only ever hold Uplata
                            // instances.
                            public Object[] getValues(PzEntity entity) {
                                Uplata dok = (Uplata) entity;
                                java.math.BigDecimal pdv = new java.math.BigDecimal(0);
                                // PDV starts at zero and stays zero when the document has no tax
                                // records, whether the collection is null or empty.
                                Vector<Taksaopstidokument> taksa = (Vector<Taksaopstidokument>)dok.getTaksaopstidokuments(); 
                                if(taksa!=null&&taksa.size()!=0){
                   
                                    // Only records whose vrsta is exactly "PDV" are summed. For
                                    // example, taxes PDV 20, PDV 5 and another kind 3 give a Pdv
                                    // column of 25.
                                    for(Taksaopstidokument to: taksa){
                                        if(to.getVrsta().equals("PDV"))
                                            pdv  = pdv.add(to.getIznos());
                                    }
                                }
                                 
                                // Each document fills exactly one of the two amount columns with
                                // its amount including tax, and the other gets zero. A received
                                // advance of 1200 shows Kupac 1200 and Dobavljač 0; a given
                                // advance shows the reverse. A type matching neither would show
                                // zero in both.
                                java.math.BigDecimal kupac = dok.getTip().equals
                                        (TipDokumentConfig.get().UPLATA_PRIMLJEN_AVANS)?dok.getIznosSaPorezom():new java.math.BigDecimal(0);
                                java.math.BigDecimal dobavljac = dok.getTip().equals
                                        (TipDokumentConfig.get().UPLATA_DAT_AVANS)?dok.getIznosSaPorezom():new java.math.BigDecimal(0);
                                // Counting from zero, positions 2 and 3 are the Kupac and
                                // Dobavljač amounts that the expressions $2$ and $3$ below refer
                                // to.
                                return new Object[]{
                                    dok.getKomitent().getSfrKomitent(),
                                    dok.getOznDokumenta(),
                                    kupac,
                                    dobavljac,
                                    pdv,
                                    dok.getKomitent().getNaziv()
                                };

                            }

                            public String[] getColumnNames() {
                                return new String[]{"Šifra", "Av.račun", "Kupac", "Dobavljač", "Pdv", "Naziv komitenta"};
                            }
                        });
                    }
                    {
                        pnlInfo = new PzPanel();
                        // The info panel sits in grid row 1 between the toolbar and the table and
                        // holds the two label-and-value pairs in its row 1.
                        pnlTabela.add(pnlInfo, new GridBagConstraints(0, 1, 4, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                        {
                            GridBagLayout pnlInfoLayout = new GridBagLayout();
                            pnlInfoLayout.rowWeights = new double[]{0.0, 0.0, 0.1};
                            pnlInfoLayout.rowHeights = new int[]{12, 25, 7};
                            pnlInfoLayout.columnWeights = new double[]{0.0, 0.0, 0.0, 0.0, 0.1};
                            pnlInfoLayout.columnWidths = new int[]{104, 130, 134, 130, 7};
                            pnlInfo.setLayout(pnlInfoLayout);
                            pnlInfo.setOpaque(false);
                            {
                                // The label gets no text in code. Its name lets the resource
                                // injection at the end of initGUI supply its properties from the
                                // class's resource map.
                                lblSaldoKupca = new JLabel();
                                pnlInfo.add(lblSaldoKupca, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.VERTICAL, new Insets(0, 20, 0, 0), 0, 0));
                                lblSaldoKupca.setName("lblSaldoKupca");
                                lblSaldoKupca.setFont(new java.awt.Font("Tahoma", java.awt.Font.BOLD, 12));

                            }
                            {
                                // The expression refers to column 2, the Kupac amount. Its value
                                // is recomputed through calculateFields after data is loaded.
                                dfSaldoKupca = tabelaAvansi.createExpresionField("$2$");
                                pnlInfo.add(dfSaldoKupca, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                                // The field is not focusable, so it works only as a display of the
                                // computed total and tab navigation skips it.
                                dfSaldoKupca.setFocusable(false);
                                dfSaldoKupca.setFont(new java.awt.Font("Tahoma", java.awt.Font.BOLD, 12));
                                dfSaldoKupca.setForeground(new java.awt.Color(0, 0, 255));
                            }
                            {
                                lblSaldoDobavljaca = new JLabel();
                                pnlInfo.add(lblSaldoDobavljaca, new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.VERTICAL, new Insets(0, 20, 0, 0), 0, 0));
                                lblSaldoDobavljaca.setName("lblSaldoDobavljaca");
                                lblSaldoDobavljaca.setFont(new java.awt.Font("Tahoma", java.awt.Font.BOLD, 12));

                            }
                            {
                                 // Same pattern as the customer field, but over column 3, the
                                 // Dobavljač amount.
                                 dfSaldoDobavljaca = tabelaAvansi.createExpresionField("$3$");
                                pnlInfo.add(dfSaldoDobavljaca, new GridBagConstraints(3, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                                dfSaldoDobavljaca.setFocusable(false);
                                dfSaldoDobavljaca.setFont(new java.awt.Font("Tahoma", java.awt.Font.BOLD, 12));
                                dfSaldoDobavljaca.setForeground(new java.awt.Color(0, 0, 255));
                            }
                        }
                    }
                    {
                        toolbar = new JToolBar();
                        pnlTabela.add(toolbar, new GridBagConstraints(0, 0, 4, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                        {
                            FlowLayout toolbarLayout = new FlowLayout();
                            toolbarLayout.setAlignment(FlowLayout.LEFT);
                            toolbarLayout.setHgap(10);
                            toolbar.setLayout(toolbarLayout);
                            toolbar.setOpaque(false);
                            {
                                // Each toolbar icon's action command must match a branch in
                                // actionPerformed. The dialog itself is the listener for every
                                // button.
                                icnDodavanje = new PzToolBarIcon();
                                toolbar.add(icnDodavanje);
                                icnDodavanje.setText("Dodavanje|(INSERT)");
                                icnDodavanje.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/analitike/resource/img/note_new.png")));
                                icnDodavanje.setActionCommand("dodavanje");
                                icnDodavanje.addActionListener(this);
                                icnDodavanje.setShortcut("INSERT");
                                icnDodavanje.setPreferredSize(new java.awt.Dimension(70, 80));
                            }
                            {
                                icnIzmena = new PzToolBarIcon();
                                toolbar.add(icnIzmena);
                                icnIzmena.setText("Izmena|(F3)");
                                icnIzmena.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/analitike/resource/img/note_edit.png")));
                                icnIzmena.setActionCommand("izmena");
                                icnIzmena.addActionListener(this);
                                icnIzmena.setShortcut("F3");
                                icnIzmena.setPreferredSize(new java.awt.Dimension(70, 80));
                            }
                            {
                                icnBrisanje = new PzToolBarIcon();
                                toolbar.add(icnBrisanje);
                                icnBrisanje.setText("Brisanje|(DELETE)");
                                icnBrisanje.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/analitike/resource/img/note_delete.png")));
                                icnBrisanje.setActionCommand("brisi");
                                icnBrisanje.addActionListener(this);
                                icnBrisanje.setShortcut("delete");
                                icnBrisanje.setPreferredSize(new java.awt.Dimension(70, 80));
                            }
                            {
                                icnStampanje = new PzToolBarIcon();
                                toolbar.add(icnStampanje);
                                icnStampanje.setText("Štampanje|(Alt+S)");
                                icnStampanje.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/analitike/resource/img/printer_preferences.png")));
                                icnStampanje.setActionCommand("stampa");
                                icnStampanje.addActionListener(this);
                                icnStampanje.setShortcut("Alt+s");
                                icnStampanje.setPreferredSize(new java.awt.Dimension(90, 80));
                            }
                        }
                    }
                }
                {
                    // The status bar pairs a fixed caption with brDok, which holds the document
                    // count.
                    statusBar = new PzStatusBar();
                    getContentPane().add(statusBar, BorderLayout.SOUTH);
                    statusBar.add(jlStatusBar);
                    jlStatusBar.setText("Broj dokumenata");
                    statusBar.add(brDok);
                    brDok.setFocusable(false);
                    brDok.setOpaque(false);
                }
            }
            // pack computes a preferred size first; the fixed size and minimum size set next then
            // override it.
            pack();
            this.setSize(906, 609);
            this.setMinimumSize(new java.awt.Dimension(906, 609));
            // Resource injection fills component properties, such as the saldo label texts, by
            // component name. It therefore must run after all named components are added.
            Application.getInstance().getContext().getResourceMap(getClass()).injectComponents(getContentPane());
        } catch (Exception e) {
            PzMysqlExceptionHandler.handle(this, e);
        }
    }

    /**
     * Dispatches toolbar actions by action command. The source is cast to PzButton, so only
     * buttons of that type may register this dialog as listener. Exceptions from any branch are
     * passed to the exception handler.
     */
    public void actionPerformed(ActionEvent e) {
        PzButton button = (PzButton) e.getSource();
        String actionCommand = button.getActionCommand();
        try {
            if (actionCommand.equals("dodavanje")) {
                // The Dodavanje dialog reads the update flag and the table from the session. false
                // means a new entry, and the count is refreshed when showDialog returns.
                this.getSession().putParameter("update", false);
                this.getSession().putParameter("tabela", this.tabelaAvansi);
                this.showDialog(Dodavanje.class);
                this.refresh();

            } else if (actionCommand.equals("izmena")) {
                // Editing needs a selected row; without one nothing opens. The count is not
                // refreshed here, since editing does not change the number of rows.
                this.getSession().putParameter("tabela", this.tabelaAvansi);
                if (this.tabelaAvansi.getSelectedRow() != -1) {
                    this.getSession().putParameter("update", true);
                    this.showDialog(Dodavanje.class);
                }
            } else if (actionCommand.equals("brisi")) {
                // Removes the selected entity through the table, then refreshes the status count
                // to the new row count.
                this.tabelaAvansi.removeSelectedEntity(true, true);
                this.refresh();
            } else if (actionCommand.equals("stampa")) {
                this.showReport();
            }
        } catch (Exception e1) {
            PzMysqlExceptionHandler.handle(this, e1);
        }
    }
    /**
     * Recomputes the document count from the current table row count, not from the last query
     * result.
     */
    private void refresh() {
        brDok.setText(tabelaAvansi.getRowCount() + "");
    }
    /**
     * Loads the data off the event thread: a wait dialog is shown first and hidden in done, which
     * runs after the background query finishes. The entity manager is created here and closed in
     * done, so each call uses its own manager.
     */
    public void initializeTable() {
         final EntityManager em = PzEntityManager.getEm();
         PzWorkerDialog.showStatus("Učitavanje podataka je u toku. Molim sačekajte.", this);
         SwingWorker<Object, Integer> sw=new SwingWorker<Object, Integer>() {
                 @Override
                protected Object doInBackground() throws Exception {
                      // The query runs inside a transaction that is committed on success. If it
                      // fails before commit, the transaction stays active and done rolls it back.
                      em.getTransaction().begin();
                      String upit=""; 
                      Query q=null;
         
                      FetchGroup grp = new FetchGroup();
                      grp.addAttribute("komitent.sfrKomitent"); 
                      grp.addAttribute("oznDokumenta"); 
                      grp.addAttribute("iznos"); 
                      grp.addAttribute("taksaopstidokuments"); 
                      grp.addAttribute("komitent.naziv");
                       
                      // da se dobiva i dobavljac i kupac
                      java.util.List<String> tipovi= new java.util.ArrayList<String>();
                      tipovi.add(TipDokumentConfig.get().UPLATA_DAT_AVANS);
                      tipovi.add(TipDokumentConfig.get().UPLATA_PRIMLJEN_AVANS);
                    
                      // join fetch loads each payment's komitent together with it, because the
                      // filter reads the komitent code and name for every row. Ordering by type
                      // and then komitent code groups given and received advances separately.
                      upit = "SELECT u FROM Uplata u join fetch u.komitent WHERE " 
                              + " u.arhiviran=1 and u.tip in :tipovi and u.podTip=:podtip ORDER BY u.tip, u.komitent.sfrKomitent";
                     
                      
                      q = em.createQuery(upit);
                      q.setParameter("tipovi", tipovi);
                      // Only payments with subtype POCETNO are opening balances; arhiviran=1
                      // further limits the result to archived records.
                      q.setParameter("podtip", "POCETNO");
                      
                      java.util.List<Uplata> data1 = q.getResultList();
                      em.getTransaction().commit();
                      return data1;
                  }

                  @Override
                  protected void done() {
                      try {
                          java.util.List<Uplata>data=null;
                          // get rethrows any exception from doInBackground, so a failed query ends
                          // in the catch block. The return there still passes through finally.
                          data =(java.util.List<Uplata>) get();
                          
                          // With an empty result, the table and the count label are left as they
                          // were, so an empty load shows no count at all.
                          if(data.size()!=0){
                                tabelaAvansi.setData(data, Uplata.class);
                                // calculateFields must follow setData so that the saldo expression
                                // fields reflect the newly loaded rows.
                                tabelaAvansi.calculateFields();
                                brDok.setText(data.size()+"");
                          }
                      } catch (Exception e) {
                          PzMysqlExceptionHandler.handle(PzDialogPocetnoStanjeAvansa.this, e);
                          return;
                      } finally{
                        // The rollback only happens if the background commit was not reached. The
                        // manager is then closed and the wait dialog hidden on both success and
                        // failure.
                        if (em.getTransaction().isActive()) {
                            em.getTransaction().rollback();
                        }
                        em.close();
                        PzWorkerDialog.hideStatus();
                      }
                  }
         };
         sw.execute();
    }

    /**
     * Prints the table through a compiled Jasper report loaded from the classpath. Any failure,
     * such as a missing resource or a report error, goes to the exception handler.
     */
    public void showReport() {
        try{

            Vector<PzEntity>data=new Vector<PzEntity>();
            // The extra entity vector carries the company data. The data source combines it with
            // the table rows so the report can print company details.
            data.add(PzFirma.getFirma());//uzmi info o firmi
            PzTableDataSource ds =new PzTableDataSource(tabelaAvansi,data);
            Map<String, Object>params=new HashMap<String, Object>();
            // The report date is always the current date, not a date tied to the opening balances.
            java.sql.Date today = PzDateUtility.getCurrentDate();
            params.put("title", "POČETNO STANJE AVANSA");
            params.put("datum", today);
            // The reklama parameter is passed as an empty string.
            params.put("reklama", "");
           
            PzReportManager.createAndShowReport(
                    this,
                    ds,
                    this.getClass().getClassLoader().getResource("rs/evvinor/analitike/resource/reports/compiled/pocetno.stanje.avansa.jasper"),
                    params,
                    "POČETNO STANJE AVANSA");
        }catch(Exception e){
            PzMysqlExceptionHandler.handle(this,e);
        }
    }

    /**
     * The instance made here skips initGUI and initializeTable, so it has no components, no data
     * and no background query.
     */
    public static Object getGUIBuilderInstance() {
        // Instance for the GUI builder, created without building the components.
        return new PzDialogPocetnoStanjeAvansa(Boolean.FALSE);
    }

    /**
     * Builds no components and runs no load. The Boolean argument is ignored.
     */
    public PzDialogPocetnoStanjeAvansa(Boolean initGUI) {
    }
}

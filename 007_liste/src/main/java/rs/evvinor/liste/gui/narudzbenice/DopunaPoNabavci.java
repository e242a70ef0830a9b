/*
 * Lets the user pick an archived calculation of the session's work unit and copy its item lines
 * into the session's list. The opener must put the list, the work unit and the list's items table
 * into the session under "lista", "rj" and "tabela" before construction, because preInit reads
 * them first. The search button fills the lower table with archived KALKULACIJA documents in the
 * chosen date range, optionally narrowed to one document label, and F2 shows a report for the
 * highlighted one. Pressing Enter on a row runs dopuniti inside one transaction, which appends
 * each of that calculation's items to the list and to the items table. It then commits, closes the
 * dialog and reloads the items table, and on failure it undoes the in-memory additions.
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
import java.math.BigDecimal;
import java.sql.Date;
import java.util.Vector;

import javax.persistence.EntityManager;
import javax.persistence.Query;
import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;

import rs.evvinor.db.PzEntity;
import rs.evvinor.db.PzEntityFilter;
import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.entity.Artikallista;
import rs.evvinor.db.entity.ArtikallistaPK;
import rs.evvinor.db.entity.Kalkulacija;
import rs.evvinor.db.entity.Lista;
import rs.evvinor.db.entity.Radnajedinica;
import rs.evvinor.reports.PzReportManager;
import rs.evvinor.swing.PzButton;
import rs.evvinor.swing.PzComponentGroup;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.PzTable;
import rs.evvinor.swing.PzToolBarIcon;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;
import rs.evvinor.swing.fields.PzDateField;
import rs.evvinor.swing.fields.PzTextField;
import rs.evvinor.util.PzDateUtility;

public class DopunaPoNabavci extends PzDialog {
	
        private JToolBar toolbar;
	private PzToolBarIcon btnSlika;
	
	private PzPanel plGlavni;
        /**
         * List that receives the copied items, read from session key "lista"; its item collection
         * and counter change in memory during a copy and are restored if the copy fails.
         */
        private Lista lista;
        private PzTable tblTabela;
	private JScrollPane scTabela;
	private PzPanel plTabela;
	private JPanel jPanel1;
	/**
	 * Calculation whose items were last chosen for copying; it is reset to null at the start of
	 * each Enter press.
	 */
	private Kalkulacija selektovanaKalkulacija;
        /**
         * Identifier given to the search table; preInit sets it before initGUI applies it.
         */
        private String tableID = "";
        /**
         * Work unit the search is limited to, bound as the rj query parameter.
         */
        private Radnajedinica rj;
        private PzTextField brDokumenta;
        private PzPanel pzPanelN;
        private JLabel jLabel8;
        private PzDateField krajnjiDatum;
        private PzDateField pocetniDatum;
        private JLabel jLabel2;
        private JLabel jLabel1;
        /**
         * Items table of the opener, read from session key "tabela"; new items are inserted into
         * it during a copy, and its extra rows are removed again if the copy fails.
         */
        private PzTable table;
        /**
         * Holds only the document, start date and end date inputs.
         */
        private PzComponentGroup fieldGroup;
        private PzButton bntTrazi;

	/**
	 * preInit has to run before initGUI, because the components and actions that initGUI builds
	 * use the table id and the session objects that preInit stores.
	 */
	public DopunaPoNabavci(PzDialog dialog) {
		super(dialog);
                preInit();
		initGUI();
	}
        
        private void preInit(){
            lista = (Lista) getSession().getParameter("lista");
            rj = (Radnajedinica) getSession().getParameter("rj");
            table = (PzTable)getSession().getParameter("tabela");
            setTitle("Izaberite ponudu");
            // The id set here is applied to the search table in initGUI.
            tableID = "TABLE_PONUDA";
            setId("PONUDA");
        }

	/**
	 * Builds a grid with the toolbar in row 0, the filter bar in row 1 and the result table in row
	 * 2; an exception during construction goes to the exception handler instead of propagating, so
	 * the dialog can be left partly built.
	 */
	private void initGUI() {
            try {
                plGlavni = new PzPanel();
                plGlavni.setPaintGradient(true);
                GridBagLayout plGlavniLayout = new GridBagLayout();
                plGlavniLayout.rowWeights = new double[] {0.0, 0.1};
                plGlavniLayout.rowHeights = new int[] {84, 7};
                plGlavniLayout.columnWeights = new double[] {0.1};
                plGlavniLayout.columnWidths = new int[] {7};
                plGlavni.setLayout(plGlavniLayout);
                getContentPane().add(plGlavni, BorderLayout.CENTER);
                
                {
                    toolbar = new JToolBar();
                    plGlavni.add(toolbar, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
                    FlowLayout jToolBar1Layout = new FlowLayout();
                    jToolBar1Layout.setAlignment(FlowLayout.LEFT);
                    jToolBar1Layout.setHgap(10);
                    toolbar.setLayout(jToolBar1Layout);
                    toolbar.setOpaque(false);
                    
                    
                    {
                        btnSlika = new PzToolBarIcon();
                        toolbar.add(btnSlika);
                        btnSlika.setText("Slika|kalkulacije|(F2)");
                        btnSlika.setIcon(new ImageIcon(getClass().getClassLoader()
                                        .getResource("rs/evvinor/liste/resource/img/presentation_chart.png")));
                        // The action command routes a click to showReport in actionPerformed, and
                        // the F2 shortcut is bound to the same button.
                        btnSlika.setActionCommand("slika");
                        btnSlika.addActionListener(this);
                        btnSlika.setShortcut("F2");
                    }
                }
                {
                    pzPanelN = new PzPanel();
                    plGlavni.add(pzPanelN, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                    GridBagLayout pzPanelNLayout = new GridBagLayout();
                    pzPanelNLayout.rowWeights = new double[] {0.0, 0.0, 0.0};
                    pzPanelNLayout.rowHeights = new int[] {14, 25, 7};
                    pzPanelNLayout.columnWeights = new double[] {0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.1};
                    // Twelve fixed-width columns; only the last has weight, so it takes any extra
                    // width and the labels and fields keep their sizes.
                    pzPanelNLayout.columnWidths = new int[] {81, 99, 25, 80, 120, 25, 80, 120, 24, 96, 70, 97};
                    pzPanelN.setLayout(pzPanelNLayout);
                    {
                        jLabel1 = new JLabel();
                        pzPanelN.add(jLabel1, new GridBagConstraints(3, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                        jLabel1.setText("Početni datum:");
                    }
                    {
                        jLabel2 = new JLabel();
                        pzPanelN.add(jLabel2, new GridBagConstraints(6, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 5), 0, 0));
                        jLabel2.setText("Krajnji datum:");
                    }
                    {
                        jLabel8 = new JLabel();
                        pzPanelN.add(jLabel8, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 10, 0, 5), 0, 0));
                        jLabel8.setText("Dokument:");
                    }
                    fieldGroup = new PzComponentGroup();
                    {
                        brDokumenta = new PzTextField();
                        fieldGroup.add(brDokumenta);
                        pzPanelN.add(brDokumenta, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                        // Document label filter of up to 15 characters; when it is left empty the
                        // search ignores the label.
                        brDokumenta.setMaxLength(15);
                    }
                    {
                        pocetniDatum = new PzDateField();
                        fieldGroup.add(pocetniDatum);
                        pzPanelN.add(pocetniDatum, new GridBagConstraints(4, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                        // The start of the range defaults to the date
                        // PzDateUtility.getFirstDayOfCurrentYear returns.
                        pocetniDatum.setVal(PzDateUtility.getFirstDayOfCurrentYear());
                    }
                    {
                        krajnjiDatum = new PzDateField();
                        fieldGroup.add(krajnjiDatum);
                        pzPanelN.add(krajnjiDatum, new GridBagConstraints(7, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                        // The end of the range defaults to the current date and time, wrapped as a
                        // java.sql.Date.
                        krajnjiDatum.setDefaultDate(new Date(new java.util.Date().getTime()));
                    }
                    {
                        bntTrazi = new PzButton();
                        // The search button spans rows 0 and 1 of the filter grid, so it stands
                        // beside the fields.
                        pzPanelN.add(bntTrazi, new GridBagConstraints(9, 0, 1, 2, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 0, 0, 0), 0, 0));
                        bntTrazi.setText("Traži");
                        bntTrazi.setBounds(90, 6, 126, 33);
                        bntTrazi.setIcon(new ImageIcon(getClass().getClassLoader()
                                        .getResource("rs/evvinor/liste/resource/img/find.png")));
                        bntTrazi.addActionListener(this);
                        bntTrazi.setActionCommand("trazi");
                    }
                }
                {
                    jPanel1 = new JPanel();
                    plGlavni.add(jPanel1, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 7, 7, 7), 0, 0));
                    BorderLayout jPanel1Layout = new BorderLayout();
                    jPanel1.setLayout(jPanel1Layout);
                    jPanel1.setOpaque(false);
                    {
                        plTabela = new PzPanel();
                        BorderLayout jPanel1Layout1 = new BorderLayout();
                        jPanel1.add(plTabela, BorderLayout.CENTER);
                        plTabela.setLayout(jPanel1Layout1);
                        plTabela.setOpaque(false);
                        {
                            scTabela = new JScrollPane();
                            plTabela.add(scTabela, BorderLayout.CENTER);
                            scTabela.setBackground(new Color(211,242,210));
                                {
                                    tblTabela = new PzTable();
                                    // Maps each Kalkulacija row to four columns: label, date,
                                    // supplier code and supplier name, the last two read through
                                    // the calculation's komitent.
                                    tblTabela.setFilter(new PzEntityFilter() {
                                        @Override
                                        public Object[] getValues(PzEntity entity) {
                                                Kalkulacija dok = (Kalkulacija) entity;
                                                return new Object[] {
                                                        dok.getOznDokumenta(),
                                                        dok.getDatum(),
                                                        dok.getKomitent().getSfrKomitent(),
                                                        dok.getKomitent().getNaziv()
                                                };
                                        }
                                        @Override
                                        public String[] getColumnNames() {
                                            return new String[]{"Oznaka", "Datum", "Dobavljac", "Naziv dobavljaca"};
                                        }
                                    });
                                    tblTabela.setId(tableID);
                                    scTabela.setViewportView(tblTabela);
                                    tblTabela.getTableHeader().setFocusable(false);
                                    tblTabela.requestFocusInWindow();
                                    // A first row is selected only when the table already has
                                    // data; rows are normally loaded later by the search.
                                    if (tblTabela.getDataSize() > 0)
                                        tblTabela.setRowSelectionInterval(0,0);
                                    
                                    tblTabela.setEnterAction(new AbstractAction() {
                                        @Override
                                            public void actionPerformed(ActionEvent e) {
                                                // Reset so that a failed copy does not leave the
                                                // previous selection behind.
                                                selektovanaKalkulacija = null;
                                                if (tblTabela.getDataSize() > 0) 
                                                {
                                                    EntityManager em = PzEntityManager.getEm();
                                                    // The list's items and counter and the table's
                                                    // rows as they were, for a failed copy to put back.
                                                    int stavki = lista.getArtikallistas().size(), redova = table.getDataSize();
                                                    Integer counter = lista.getCounter();
                                                    try {
                                                        // Everything dopuniti inserts and the merge of the
                                                        // list run in this one transaction, so a failure
                                                        // anywhere rolls back all of the copied items
                                                        // together.
                                                        em.getTransaction().begin();
                                                        selektovanaKalkulacija = (Kalkulacija)tblTabela.getSelectedEntity();
                                                        dopuniti(em, selektovanaKalkulacija.getIdDok());
                                                        em.merge(lista);
                                                        em.getTransaction().commit();
                                                        // The table's pending inserts are committed only
                                                        // after the database commit has succeeded.
                                                        table.commitInsert();
                                                        // The dialog is disposed before the reload; the
                                                        // items table is fetched again from the same session
                                                        // key that filled table.
                                                        dispose();
                                                        PzTable itemsTable = (PzTable)getSession().getParameter("tabela");
                                                        itemsTable.refreshData();
                                                    }catch (Exception ex) {
                                                        PzMysqlExceptionHandler.handle(null, ex);
                                                        // Rollback runs only while the transaction is still
                                                        // active, because a failed commit may already have
                                                        // ended it.
                                                        if(em.getTransaction().isActive())
                                                            em.getTransaction().rollback();
                                                        // Example: with 5 items and 5 table rows before the
                                                        // copy and 3 items appended, this clears list
                                                        // indexes 5 to 7. The loop below then removes model
                                                        // rows 7, 6 and 5, working from the end so that
                                                        // earlier indexes do not shift, and converts each to
                                                        // its view index because the view order can differ
                                                        // from the model order.
                                                        lista.getArtikallistas().subList(stavki, lista.getArtikallistas().size()).clear();
                                                        lista.setCounter(counter);
                                                        for (int red = table.getDataSize() - 1; red >= redova; red--)
                                                            table.removeGUI(table.convertRowIndexToView(red));
                                                    }finally{
                                                        // The entity manager is closed on both success and
                                                        // failure.
                                                        em.close();
                                                    }
                                                }
                                            }
                                    });

                                }
                         }
                    }
                }
                
                // pack then sizes the dialog to its preferred size, enlarged where needed to the
                // 900 by 450 minimum set just before it.
                setSize(450, 450);
                setResizable(false);
                setMinimumSize(new Dimension(900, 450));
                pack();
            } catch (Exception e) {
                    PzMysqlExceptionHandler.handle(null ,e);
            }
	}
	
	@Override
        public void actionPerformed(ActionEvent e) {
            PzButton button = (PzButton)e.getSource();
            String actionCommand = button.getActionCommand();
            if (actionCommand.equals("slika")) 
            {
                showReport();
            }else
            if (actionCommand.equals("trazi")) 
            {
                EntityManager em = PzEntityManager.getEm();
                try {
                Query q = null;
                // Returns only archived (arhiviran = 1) KALKULACIJA documents of the session's
                // work unit. The date placeholders sit inside quotes and are replaced as text
                // below, not bound as parameters.
                String upit = "SELECT k FROM Kalkulacija k where " +
                        "k.radnajedinica=:rj and k.arhiviran = 1 and k.datum>=':datumOD' AND k.datum<=':datumDO' " +
                        "and k.tip='KALKULACIJA' ";
                
                // replaceAll swaps each placeholder for the text form of the date field's value.
                upit = upit.replaceAll(":datumOD",pocetniDatum.getVal().toString());
                upit = upit.replaceAll(":datumDO",krajnjiDatum.getVal().toString());
                
                // Any non-empty text turns on the label filter; the clause and its parameter are
                // both added under this same flag, so the query never names an unbound parameter.
                boolean poDokumentu = !brDokumenta.getText().equals("");
                if (poDokumentu){
                    upit += " and k.oznDokumenta=:oznDokumenta ";
                }
                // The ordering is appended last, after the optional label clause.
                upit +="order by k.datum asc";
                
                q = em.createQuery(upit);
                q.setParameter("rj", rj);
                if (poDokumentu){
                    q.setParameter("oznDokumenta", brDokumenta.getVal());
                }
                // The result replaces the table's rows. The entity manager is closed in finally
                // even if the query fails, and focus then moves to the table so that Enter can
                // pick a row.
                Vector<PzEntity> data = (Vector<PzEntity>) q.getResultList();
                tblTabela.setData(data, Kalkulacija.class); 
                } finally {
                    em.close();
                }
                tblTabela.requestFocus();
            }
	}
        
        /**
         * Reads every item line of the calculation with the given id as nine columns and appends
         * one new list item per line, inserting each into the items table through the caller's
         * entity manager. It relies on the caller's open transaction and on the caller to undo the
         * in-memory changes on failure.
         */
        private void dopuniti(EntityManager em, int iddok){
            Query q = null;
                q = em.createQuery("SELECT k.id.sfrProizvod, k.artikal.dobSifra, "
                        + "k.artikal.naziv, k.artikal.bliziOpis, k.artikal.jedMere, "
                        + "k.prodCena, k.kolicina, k.artikal.model.oznModel, k.artikal.model.naziv "
                        + "FROM Artikalkalkulacija k WHERE k.id.idDok=:id");
                q.setParameter("id", iddok);
                
                Vector<Object[]> stavke = (Vector<Object[]>) q.getResultList();
                for (Object[] obj : stavke) {
                    String sifra = (String)obj[0];
                    String sifraDob = (String)obj[1];
                    String naziv = (String)obj[2];
                    String bliziOpis = (String)obj[3];
                    String jm = (String)obj[4];
                    BigDecimal cena = (BigDecimal) obj[5];
                    // A null quantity would throw on unboxing, and the caller's catch would then
                    // abort the whole copy.
                    double kolicina = (Double) obj[6];
                    String model = (String) obj[7];
                    String nazivModela = (String) obj[8];
                    
                    // The counter is advanced before the key is built, so each new item's key
                    // pairs the list id with the counter value just set.
                    lista.setCounter(lista.getNextRBrojArtikli());
                    Artikallista artLista = new Artikallista();
                    ArtikallistaPK artPK = new ArtikallistaPK(lista.getIdLista(), lista.getCounter());
                    artLista.setId(artPK);
                    artLista.setSfrProizvod(sifra);
                    artLista.setDobSifra(sifraDob);
                    artLista.setNaziv(naziv);
                    artLista.setBliziOpis(bliziOpis);
                    artLista.setJm(jm);
                    artLista.setCena(cena);
                    artLista.setKolicina(kolicina);
                    artLista.setPomKolicina(0D);
                    artLista.setTip("1");
                    artLista.setOznModel(model);
                    artLista.setNazivModel(nazivModela);
                    artLista.setLista(lista);
                    // The item goes into the list's own collection as well as the table, and this
                    // collection is what the caller trims back on failure.
                    lista.getArtikallistas().add(artLista);
                    table.insert(artLista, em);
                    
                }
                em.merge(lista);
        }
        
             /**
              * Shows the report for the highlighted calculation and does nothing when no row is
              * selected; errors go to the exception handler with this dialog as parent.
              */
             public void showReport() {
        try {
            if (tblTabela.getSelectedEntity()!= null) {
                try {
                    PzReportManager.createAndShowReport(this, (Kalkulacija)tblTabela.getSelectedEntity());
                } catch (Exception e) {
                    PzMysqlExceptionHandler.handle(this, e);
                }
            }
        } catch (Exception e) {
            PzMysqlExceptionHandler.handle(this, e);
        }
    }
        
    /**
     * Creates an instance through the Boolean constructor, which skips preInit and initGUI, so no
     * components or session objects are set up.
     */
    public static Object  getGUIBuilderInstance() {
        return new DopunaPoNabavci(Boolean.FALSE);  
    }
        public DopunaPoNabavci(Boolean initGUI){
            
        }
}

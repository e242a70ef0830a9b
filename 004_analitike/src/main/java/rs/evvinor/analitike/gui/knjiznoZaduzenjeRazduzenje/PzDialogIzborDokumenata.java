/*
 * Lists the documents of one business partner whose arhiviran flag is 1 and storno flag is 0, so
 * one can be chosen. It shows invoices (Faktura) when the session parameter oznKomitenta is
 * "Kupac", and Kalkulacija documents otherwise. The PzDialog constructor reads that parameter,
 * builds the table, fills it through getData and selects the first row; the toolbar button refills
 * it through getSamoNeplacene with only documents whose outstanding amount is nonzero. Both
 * loaders read the partner from the session parameter "komitent", open their own entity manager
 * and close it once the result list is read.
 */
package rs.evvinor.analitike.gui.knjiznoZaduzenjeRazduzenje;

import com.cloudgarden.layout.AnchorConstraint;
import com.cloudgarden.layout.AnchorLayout;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.persistence.EntityManager;
import javax.persistence.Query;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JScrollPane;

import rs.evvinor.db.PzEntity;
import rs.evvinor.db.PzEntityFilter;
import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.entity.Faktura;
import rs.evvinor.db.entity.Kalkulacija;
import rs.evvinor.db.entity.Komitent;
import rs.evvinor.globals.TipDokumentConfig;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.PzTable;
import rs.evvinor.swing.PzToolBar;
import rs.evvinor.swing.PzToolBarIcon;

public class PzDialogIzborDokumenata extends PzDialog {
    private PzPanel pnlTable;
    private JScrollPane jScrollPane1;
    private PzToolBarIcon btnIzborDok;
    private PzToolBar jToolBar1;
    private PzTable table;
    private Vector tableData;
    private EntityManager em;
    private String oznKomitenta;
    private Vector tableDataNeplacene;
    
    /**
    * Auto-generated main method to display this 
    * JDialog
    */
    public static void main(String[] args) {
        javax.swing.SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                JFrame frame = new JFrame();
                PzDialogIzborDokumenata inst = new PzDialogIzborDokumenata(frame);
                inst.setVisible(true);
            }
        });
    }
    
    /**
     * Used by the standalone preview: oznKomitenta stays null and no data is loaded, so the
     * toolbar action, which tests oznKomitenta, needs the other constructor.
     */
    public PzDialogIzborDokumenata(JFrame frame) {
        super(frame);
        initGUI();
    }
    
    public PzDialogIzborDokumenata(PzDialog dialog) {
        super(dialog);
        // The session must already hold oznKomitenta and komitent; a null oznKomitenta throws on
        // the equalsIgnoreCase call below. The comparison ignores case, and any value other than
        // "Kupac" selects the Kalkulacija branch.
        oznKomitenta = (String) getSession().getParameter("oznKomitenta");                
        initGUI();
        if(oznKomitenta.equalsIgnoreCase("Kupac"))
            table.setData(getData(), Faktura.class);
        else
            table.setData(getData(), Kalkulacija.class);
        this.setFirstComponentInFocus(table);
        // setRowSelectionInterval on an empty table throws IllegalArgumentException, hence the
        // row-count check.
        if(table.getRowCount() > 0) 
        	table.setRowSelectionInterval(0, 0);
    }
    
    private void initGUI() {
        try {
            setTitle("Izbor dokumenata za komitenta");
            {
                jToolBar1 = new PzToolBar();
                getContentPane().add(jToolBar1, BorderLayout.NORTH);
                jToolBar1.setPreferredSize(new java.awt.Dimension(769, 85));
                {
                    btnIzborDok = new PzToolBarIcon();
                    FlowLayout btnIzborDokLayout = new FlowLayout();
                    btnIzborDok.setLayout(btnIzborDokLayout);
                    jToolBar1.add(btnIzborDok);
                    btnIzborDok.setName("btnIzborDok");
                    btnIzborDok.addActionListener(this);
                    btnIzborDok.setActionCommand("samo_neplacene");
                    btnIzborDok.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/analitike/resource/img/currency_dollar.png")));
                    btnIzborDok.setPreferredSize(new java.awt.Dimension(63, 81));
                }
            }
            {
                pnlTable = new PzPanel();
                AnchorLayout pnlTableLayout = new AnchorLayout();
                getContentPane().add(pnlTable, BorderLayout.CENTER);
                pnlTable.setPreferredSize(new java.awt.Dimension(769, 378));
                pnlTable.setLayout(pnlTableLayout);
                {
                    jScrollPane1 = new JScrollPane();
                    pnlTable.add(jScrollPane1, new AnchorConstraint(19, 7, 966, 12, 1, 2, 1, 2));
                    jScrollPane1.setPreferredSize(new java.awt.Dimension(750, 358));
                    {
                        table = new PzTable();
                        jScrollPane1.setViewportView(table);
                        // The filter decides what the table shows for each entity; getValues and
                        // getColumnNames must keep the same five columns in the same order.
                        table.setFilter(new PzEntityFilter() {
                            
                            public Object[] getValues(PzEntity entity) {
                                Object o = new Object();
                                // Outstanding debt is iznos minus stornoIznos minus uplata; for
                                // example, 1000 - 200 - 300 gives 500. Any entity that is not a
                                // Faktura is cast to Kalkulacija.
                                if( entity instanceof Faktura){
                                    Faktura f = (Faktura) entity;
                                    o = new Object[]{f.getOznDokumenta(),f.getIznos(),f.getIznos().subtract(f.getStornoIznos()).subtract(f.getUplata()),f.getDatum(), f.getDatValute()};                                    
                                }else{
                                    Kalkulacija k = (Kalkulacija) entity;
                                    o = new Object[]{k.getOznDokumenta(),k.getIznos(),k.getIznos().subtract(k.getStornoIznos()).subtract(k.getUplata()),k.getDatum(), k.getDatValute()};
                                }
                                return (Object[])o;
                            }

                            public String[] getColumnNames() {
                                return  new String[]{"Oznaka dokumenta", "Iznos", "Dug po dokument","Datum dokumenta","Datum valute"};                                

                            }

                        });
                    }
                }
            }
            setSize(785, 460);
            org.jdesktop.application.Application.getInstance().getContext().getResourceMap(getClass()).injectComponents(getContentPane());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void actionPerformed(ActionEvent e) {
        PzToolBarIcon button = (PzToolBarIcon)e.getSource();
        String actionCommand = button.getActionCommand();
        // Each press reruns the unpaid-only query; nothing in this dialog switches back to the
        // full list.
        if(actionCommand.equalsIgnoreCase("samo_neplacene"))
            if(oznKomitenta.equalsIgnoreCase("Kupac")){
                table.setData(getSamoNeplacene(), Faktura.class);
            }else{
                table.setData(getSamoNeplacene(), Kalkulacija.class);
            }
    }
    
    /**
     * Builds a JPQL query for the current partner. For invoices it keeps only the three invoice
     * types from TipDokumentConfig; for Kalkulacija documents it excludes the two subtypes bound
     * as :podTipovi. The result is kept in tableData and returned.
     */
    public Vector getData(){
        String query;
        em = PzEntityManager.getEm();        
        Query q=null;
                
        if(oznKomitenta.equalsIgnoreCase("Kupac")){
            // The partner key is inserted as a bare number, and the type codes as quoted string
            // literals.
            query = "SELECT f FROM Faktura f WHERE f.arhiviran = 1 AND f.storno = 0 AND f.komitent.sfrKomitent="+ ((Komitent)getSession().getParameter("komitent")).getSfrKomitent() + 
                    " AND (f.tip='" + TipDokumentConfig.get().FAKTURA + "'"
                    + " OR f.tip='" + TipDokumentConfig.get().FAKTURA_SERVISA  
                    + "' OR f.tip='" + TipDokumentConfig.get().FAKTURA_USLUGA + "')";
            q = em.createQuery(query);
        }else{
            List<String> podTipovi = new ArrayList<String>();
            podTipovi.add(TipDokumentConfig.get().PODTIP_KALKULACIJA_OTPREMNICA);
            podTipovi.add(TipDokumentConfig.get().PODTIP_KALKULACIJA_PRENOSNICA);
            // NOT IN alone would drop rows with a null podTip, since a comparison with NULL is
            // never true, so the IS NULL branch keeps them.
            query = "SELECT k FROM Kalkulacija k WHERE k.arhiviran = 1 AND k.storno = 0 AND (k.podTip NOT IN :podTipovi OR k.podTip IS NULL) AND k.komitent.sfrKomitent="+ ((Komitent)getSession().getParameter("komitent")).getSfrKomitent();
            q = em.createQuery(query).setParameter("podTipovi", podTipovi);
        }
        tableData = (Vector) q.getResultList();
        // The manager serves this one query only; clearing it detaches the returned entities
        // before it is closed.
        em.clear();
        em.close();
        return tableData;
    }
    
     /**
      * Runs the same queries as getData plus the condition iznos - stornoIznos - uplata <> 0, the
      * same difference the Dug po dokument column shows. Fully paid documents (1000 - 200 - 800 =
      * 0) drop out. Results go to tableDataNeplacene, leaving tableData untouched.
      */
     public Vector getSamoNeplacene(){
        String query;
        em = PzEntityManager.getEm();        
        Query q=null;
                
        if(oznKomitenta.equalsIgnoreCase("Kupac")){
            query = "SELECT f FROM Faktura f WHERE f.arhiviran = 1 AND f.storno = 0 AND f.komitent.sfrKomitent="+ ((Komitent)getSession().getParameter("komitent")).getSfrKomitent() + 
                    " AND (f.tip='" + TipDokumentConfig.get().FAKTURA + "'" 
                    + " OR f.tip='" + TipDokumentConfig.get().FAKTURA_SERVISA  
                    + "' OR f.tip='" + TipDokumentConfig.get().FAKTURA_USLUGA + "') AND f.iznos-f.stornoIznos-f.uplata<>0";
            q = em.createQuery(query);
        }else{
            List<String> podTipovi = new ArrayList<String>();
            podTipovi.add(TipDokumentConfig.get().PODTIP_KALKULACIJA_OTPREMNICA);
            podTipovi.add(TipDokumentConfig.get().PODTIP_KALKULACIJA_PRENOSNICA);
            query = "SELECT k FROM Kalkulacija k WHERE k.arhiviran = 1 AND k.storno = 0 AND (k.podTip NOT IN :podTipovi OR k.podTip IS NULL) AND ((k.iznos-k.stornoIznos-k.uplata)<>0) AND k.komitent.sfrKomitent="+ ((Komitent)getSession().getParameter("komitent")).getSfrKomitent();
            q = em.createQuery(query).setParameter("podTipovi", podTipovi);
        }
        tableDataNeplacene = (Vector) q.getResultList();
        em.clear();
        em.close();
        return tableDataNeplacene;
       
    }

    /**
     * Returns an instance from the empty Boolean constructor: it has no components, reads no
     * session values and loads no data.
     */
    public static Object getGUIBuilderInstance() {
        return new PzDialogIzborDokumenata(Boolean.FALSE);
    }
    public PzDialogIzborDokumenata(Boolean initGUI) {}
}

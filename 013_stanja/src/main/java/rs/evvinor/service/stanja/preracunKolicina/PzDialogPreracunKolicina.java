/*
 * Dialog that compares computed stock quantities with the stored ones in Stanje, lists the
 * mismatches and can overwrite the stored values. trazi runs three native queries in a
 * SwingWorker, and its done filters the rows into the shared array and shows them in the table.
 * iznivelisi writes the computed values from that same array back for the chosen units, then calls
 * trazi again, so a search must fill array first. Both workers lock the busy layer while they run,
 * and kartica opens the article card for the selected row.
 */
package rs.evvinor.service.stanja.preracunKolicina;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.persistence.EntityManager;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.SwingWorker;
import javax.swing.table.DefaultTableModel;

import org.jdesktop.jxlayer.JXLayer;
import org.jdesktop.swingx.JXTable;

import rs.evvinor.core.format.BDConverter;
import rs.evvinor.db.PzEntity;
import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.PzEntityManagerFactory;
import rs.evvinor.db.commons.PzParameter;
import rs.evvinor.db.entity.Radnajedinica;
import rs.evvinor.sifarnici.util.AnalitikaHelper;
import rs.evvinor.swing.PzBusyPainterUI;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzGenericTableDialog;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.PzPanelHeader;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;
import rs.evvinor.swing.util.PzSwingUtility;

public class PzDialogPreracunKolicina extends PzDialog {

    private static final long serialVersionUID = 9122292667234523951L;
    private PzPanel pnlContent;
    private JScrollPane scp;
    private JButton btnPrikazi;
    private PzPanel pnlButtons;
    private JXTable table;
    private PzPanelHeader header;
    private JButton btnIzniveliiKoliine;
    private JButton btnKartica;
    private PzBusyPainterUI layerUI;
    private JXLayer<PzPanel> layer;
    /**
     * Unit codes the user picked in iznivelisi; only rows whose column 0 is in this list are
     * updated.
     */
    private ArrayList<String> oznake;
    /**
     * Filtered mismatch rows; each keeps all six query columns: unit, product code, name, computed
     * quantity, stored quantity and the tag 'UK', 'ALOC' or 'STNULL'.
     */
    private Object[][] array;
    /**
     * Read from KOLICINE_U_VRED_PROD (default false) on each search; decides whether mismatches in
     * the units of radnejedinice are shown.
     */
    protected Boolean kolVred;
    /**
     * Units with gTip 'E' and pTip 'V', reloaded on each search and used by
     * isVrednosnaMaloprodaja.
     */
    protected List<Radnajedinica> radnejedinice;
    
    public PzDialogPreracunKolicina(JFrame frame) {
        super(frame);
        initGUI();
    }

    private void initGUI() {
        try {
            pnlContent = new PzPanel();
            GridBagLayout pnlContentLayout = new GridBagLayout();
            // Only the middle row, which holds the table, takes extra vertical space.
            pnlContentLayout.rowWeights = new double[] {0.0, 0.1, 0.0};
            pnlContentLayout.rowHeights = new int[] {7, 7, 7};
            pnlContentLayout.columnWeights = new double[] {0.1};
            pnlContentLayout.columnWidths = new int[] {7};
            pnlContent.setLayout(pnlContentLayout);
            layerUI = new PzBusyPainterUI();
            // The layer lets PzBusyPainterUI lock the content while a worker runs.
            layer = new JXLayer<PzPanel>(pnlContent, layerUI);
            getContentPane().add(layer, BorderLayout.CENTER);
            {
                header = new PzPanelHeader();
                header.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/service/stanja/resource/img/calculator.png")));
                header.setTitle("Preračun količina");
                header.setText("Preračun stanja količina na svim radnim jedinicama");
                pnlContent.add(header, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
            }
            {
                scp = new JScrollPane();
                pnlContent.add(scp, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 10, 0, 10), 0, 0));
                
            }
            {
                pnlButtons = new PzPanel();
                pnlContent.add(pnlButtons, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
                
                btnPrikazi = new JButton("Prikaži neslaganja");
                btnPrikazi.addActionListener(this);
                btnPrikazi.setActionCommand("prikazi");
                btnPrikazi.setIcon(new ImageIcon(PzDialogPreracunKolicina.class.getResource("/rs/evvinor/service/stanja/resource/img/view.png")));
                pnlButtons.add(btnPrikazi);
                
                btnIzniveliiKoliine = new JButton("Izniveliši količine");
                btnIzniveliiKoliine.addActionListener(this);
                btnIzniveliiKoliine.setActionCommand("iznivelisi");
                btnIzniveliiKoliine.setIcon(new ImageIcon(PzDialogPreracunKolicina.class.getResource("/rs/evvinor/service/stanja/resource/img/checks.png")));
                pnlButtons.add(btnIzniveliiKoliine);
                
                btnKartica = new JButton("Kartica artikla");
                btnKartica.setIcon(new ImageIcon(PzDialogPreracunKolicina.class.getResource("/rs/evvinor/service/stanja/resource/img/checks.png")));
                pnlButtons.add(btnKartica);
                btnKartica.addActionListener(this);
                btnKartica.setActionCommand("kartica");
            }
            
            // wide enough for the three buttons in one row (the third wrapped out of view)
            this.setSize(560, 560);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Locks the layer, loads the parameter, the unit list and the three query results off the
     * event thread, then filters and displays them in done; done's finally unlocks the layer
     * whatever happens.
     */
    private void trazi() {
        layerUI.setLocked(true);
        SwingWorker<List<Object[]>, Object> worker = new SwingWorker<List<Object[]>, Object>() {

            @Override
            protected List<Object[]> doInBackground() throws Exception {
                EntityManager em = PzEntityManagerFactory.getInstance().createEm();
                
                kolVred = PzParameter.getBoolean("KOLICINE_U_VRED_PROD", false);
                	
                radnejedinice = em.createQuery("SELECT r FROM Radnajedinica r WHERE r.gTip='E' AND r.pTip='V'")
                .getResultList();
                	
                Vector<Object[]> res = new Vector<Object[]>();
                List<Object[]> ukList = em.createNativeQuery(createQueryUkupna()).getResultList();
                List<Object[]> alocList = em.createNativeQuery(createQueryAlocirana()).getResultList();
                List<Object[]> stNullList = em.createNativeQuery(createQueryStanjeNull()).getResultList();
                // The add order sets the table order: UK rows first, then ALOC, then STNULL.
                res.addAll(ukList);
                res.addAll(alocList);
                res.addAll(stNullList);
                em.close();
                return res;
            }

            @Override
            protected void done() {
                try {
                    List<Object[]> res = get();
                    List<Object[]> prikaz = new ArrayList<Object[]>();
                    
                    // An empty result keeps the previous table and array; the finally block still
                    // unlocks the layer.
                    if (res.size() == 0)
                        return;

                    for (Object[] objects : res) {
                        // Native numeric columns may arrive as BigDecimal or Double, so Double
                        // values are converted with BDConverter.getKolicina before comparing.
                        BigDecimal kolPreracun = objects[3] instanceof BigDecimal ? (BigDecimal)objects[3] : BDConverter.getKolicina(((Double)objects[3]).doubleValue());
                        BigDecimal kolStanje = objects[4] instanceof BigDecimal ? (BigDecimal)objects[4] : BDConverter.getKolicina(((Double)objects[4]).doubleValue());
                        // compareTo ignores scale, so 5.0 and 5.00 count as equal and are not
                        // listed.
                        if (kolPreracun.compareTo(kolStanje) != 0)
                        {	
	                    	// Mismatches in units found in radnejedinice are shown only when
	                    	// kolVred is true; all other mismatches are always shown.
	                    	if(!isVrednosnaMaloprodaja((String)objects[0]))
	                        {
	                        	prikaz.add(objects);
	                        }
	                    	else
	                        {	                    	
	                    		if(kolVred)
	                    		{
	                    			prikaz.add(objects);
	                    		}
	                        }
                        }
                    }
                    
                    // The inner length 4 does not limit anything, because each slot is replaced by
                    // the full six-value query row that iznivelisi later reads at indexes 3 and 5.
                    array = new Object[prikaz.size()][4];
                    for (int i = 0; i < prikaz.size(); i++) {
                        array[i] = prikaz.get(i);
                    }
                    DefaultTableModel model = new DefaultTableModel();

                    model.setDataVector(array, new String[]{"RJ", "Šifra", "Naziv", "Sumirana količina", "Zatečena količina", "Vrsta"});
                    // The table is created and placed into the scroll pane on the first search;
                    // later searches only swap its model.
                    if (table == null) {
                        table = new JXTable();
                        table.setModel(model);
                        scp.setViewportView(table);
                    }
                    else
                        table.setModel(model);
                    table.packAll();
                } catch (Exception e) {
                    PzMysqlExceptionHandler.handle(PzDialogPreracunKolicina.this, e);
                } finally {
                    layerUI.setLocked(false);
                }
            }
        };
        worker.execute();
    }

    /**
     * Does nothing without a selection; passes the product code (column 1) and the unit (column 0)
     * of the selected row.
     */
    private void kartica() {
        if (table == null || table.getSelectedRow() == -1)
            return;
        
        AnalitikaHelper.getInstance().getHelper().karticaArtikla(this, (String)table.getValueAt(table.getSelectedRow(), 1),
                "1", (String)table.getValueAt(table.getSelectedRow(), 0));
    }

    /**
     * For archived documents with vrsta 'I' or 'U', lists every unit and product pair that has no
     * Stanje row. The fixed -1.00 against 0.00 always differ, so each pair shows as a mismatch,
     * and iznivelisi skips them because there is no row to update.
     */
    private String createQueryStanjeNull() {
        return "SELECT DISTINCT d.oznRj, a.sfrProizvod, a.naziv, -1.00, 0.00, 'STNULL' FROM Artikaldokument a, Dokument d " +
                "WHERE a.idDok = d.idDok and d.arhiviran=1 AND (a.vrsta='I' OR a.vrsta='U') AND " +
                "NOT EXISTS(SELECT s.* FROM Stanje s WHERE s.sfrProizvod=a.sfrProizvod and s.oznRj = d.oznRj ) ";
    }
   
    private String createQueryUkupna() {
        return "SELECT s.oznRj,a.sfrProizvod,a.naziv,(CASE WHEN t.oznTarGr NOT LIKE 'U%' THEN (COALESCE(sum(CASE WHEN ((au.vrsta='U' AND d.storno=0) OR (au.vrsta='I' AND d.storno=1))  THEN au.kolicina ELSE 0 END) - sum(CASE WHEN ((au.vrsta='I' AND d.storno=0) OR (au.vrsta='U' AND d.storno=1))  THEN au.kolicina ELSE 0 END), 0) + COALESCE(s.kolPop, 0)) ELSE 0 END),COALESCE(s.kolicina, 0),'UK' FROM (((Artikal a LEFT JOIN Stanje s ON a.sfrProizvod=s.sfrProizvod) LEFT JOIN TGArtikal t ON s.sfrProizvod=t.sfrProizvod) LEFT JOIN ArtikalDokument au ON s.sfrProizvod = au.sfrProizvod) LEFT JOIN Dokument d ON au.idDok = d.idDok AND d.oznRj=s.oznRj AND d.arhiviran = 1 GROUP BY a.sfrProizvod,a.naziv,s.kolicina,s.kolPop,s.oznRj,t.oznTarGr ORDER BY s.oznRj,a.sfrProizvod";
    }

    /**
     * The first part sums, for stock rows of units whose gTip is not 'T': unarchived fiscal
     * receipt quantities, invoice quantities (cancelled OTPREMNICA negated), and unarchived
     * FISKALNI_IZVESTAJ quantities, plus internal orders when INT_NAL_FORM_ALOC is set. It keeps
     * rows where that sum differs from alocKolicina. The second part does the same for 'T' units,
     * using consignment quantities plus unarchived FAKTURA and OTPREMNICA quantities, with a blank
     * name.
     */
    private String createQueryAlocirana() {
        boolean nalog = false;

        try {
            // If the parameter cannot be read, nalog stays false and the internal-order term and
            // join are left out of the query.
            nalog = PzParameter.getBoolean("INT_NAL_FORM_ALOC");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "(SELECT * FROM "+
                "( "+
                "SELECT "+
                "s.oznRj, "+
                "a.sfrProizvod, "+
                "a.naziv, "+
                "COALESCE(SUM(pfr.kolicina), 0) + COALESCE(SUM(CASE WHEN (f.storno=1 AND f.tip='OTPREMNICA') THEN af.kolicina*(-1) ELSE af.kolicina END), 0) + COALESCE(SUM(aod.kolicina), 0) "+
                (nalog ? "+COALESCE(SUM(air.kolicina), 0)" : "") +
                " AS sumKolicina, "+
                "s.alocKolicina,"+
                "CAST('ALOC' as VARCHAR)"+
                " FROM "+
                "Artikal a, "+
                "Radnajedinica rj LEFT JOIN Stanje s on rj.oznRj=s.oznRj and rj.gTip<>'T'"+
                "LEFT JOIN (ProizvodFiskalniRacun pfr LEFT JOIN FiskalniRacun fr ON pfr.idDok = fr.idDok) ON s.sfrProizvod = pfr.sfrProizvod AND s.oznRj = fr.oznRj AND fr.arhiviran=0 "+
                "LEFT JOIN (ArtikalFaktura af LEFT JOIN Faktura f ON af.idDok = f.idDok) ON s.sfrProizvod = af.sfrProizvod AND s.oznRj = f.oznRj AND ((f.arhiviran=0 AND f.tip IN ('FAKTURA', 'PRENOSNICA_SA_KONSIGNACIJE')) OR (f.tip='OTPREMNICA' AND f.faktura IS NULL AND f.arhiviran<>-1)) "+
                "LEFT JOIN (ArtikalOpstiDokument aod LEFT JOIN OpstiDokument od ON aod.idDok = od.idDok) ON s.sfrProizvod = aod.sfrProizvod AND s.oznRj = od.oznRj AND od.arhiviran=0 AND od.tip='FISKALNI_IZVESTAJ' " +
                (nalog ? "LEFT JOIN (ArtikalInterniRacun air LEFT JOIN InterniRacun ir ON ir.idDok = air.idDok) ON s.sfrProizvod = air.sfrProizvod AND s.oznRj=ir.izlaznaRJ AND ir.arhiviran=0 and ir.tip='INTERNI_NALOG' " : "") +
                " WHERE a.sfrProizvod=s.sfrProizvod GROUP BY a.sfrProizvod, s.alocKolicina, a.naziv, s.oznRj "+
                ") x "+
                " WHERE x.sumKolicina <> x.alocKolicina"+
                " ORDER BY "+
                "x.oznRj,"+
                "x.sfrProizvod) "+
                " UNION " +
                "(select * from ( "+
                        "select"+
                        "\ts.oznrj, "+
                        "\ts.sfrproizvod , "+
                        "\tCAST('' as VARCHAR) as naziv, "+
                        "\tsum(coalesce(a.kolsakons, 0))+"+
                        "coalesce((select sum(kolicina) from artikalfaktura a1, faktura f1 "+
                        "where "+
                        "a1.sfrproizvod=s.sfrproizvod "+
                        "and a1.iddok=f1.iddok "+
                        "and f1.tip in ('FAKTURA', 'OTPREMNICA') "+
                        "and f1.arhiviran=0 "+
                        "and f1.oznrj=s.oznrj),0) "+
                        "as suma, "+
                        "\ts.alockolicina,"+
                        "\tCAST('ALOC' as VARCHAR) "+
                        "FROM "+
                        "((radnajedinica rj left join stanje s on rj.oznrj=s.oznrj and rj.gtip='T') left join "+
                        "\t(artikalfaktura a right join faktura f on a.iddok=f.iddok and f.arhiviran=1 and f.storno=0) on s.sfrproizvod=a.sfrproizvod and s.oznrj=a.konsignacija and a.kolsakons>0 and a.indp=0) "+
                        "group by"+
                        "\ts.sfrproizvod,"+
                        "\ts.oznrj,"+
                        "\ts.alockolicina "+
                        "order by"+
                        "\ts.oznrj,"+
                        "\ts.sfrproizvod"+
                ") res "+
                "where "+
                "\tsuma<>alockolicina)";
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Only the three buttons register this listener, so the source is always a JButton.
        String command = ((JButton) e.getSource()).getActionCommand();
        if (command.equals("prikazi")) {
            trazi();
        } else if (command.equals("kartica")) {
            kartica();
        } else if (command.equals("iznivelisi")) {
            iznivelisi();
        }
    }

    /**
     * After a yes answer and a non-empty unit choice, updates Stanje in one transaction for each
     * listed row in a chosen unit. UK rows set kolicina, ALOC rows set alocKolicina, each to the
     * computed value at index 3. It then searches again to refresh the table.
     */
    private void iznivelisi() {
        int choice = PzSwingUtility.daNeDijalog(this,
                "Ova opcija će prepisati zatečene količine preračunatim. Da li ste sigurni da to želite?",
                "Azuriranje količina", null, true);
        if (choice != JOptionPane.YES_OPTION)
            return;
        
        try {
            List<PzEntity> rj = PzGenericTableDialog.showDialog(this, Radnajedinica.class,
                    PzEntityManager.selectAll(Radnajedinica.class), "Izbor radnih jedinica",
                    "Izaberite radne jedinice iz kojih se uzimaju kolicine", 0,
                    null);
            // A cancelled or empty choice returns before the layer is locked, so nothing needs
            // unlocking.
            if (rj == null || rj.size() == 0)
                return;
            layerUI.setLocked(true);
            
            oznake = new ArrayList<String>();
            // The cast goes through List<?> because showDialog returns List<PzEntity>.
            for (Radnajedinica radnajedinica : (List<Radnajedinica>) (List<?>) rj) {
                oznake.add(radnajedinica.getId().getOznRj());
            }
            
            SwingWorker<Object, Object> worker = new SwingWorker<Object, Object>() {

                @Override
                protected Object doInBackground() throws Exception {
                    EntityManager em = PzEntityManagerFactory.getInstance().createEm();

                    try {
                        em.getTransaction().begin();

                        String polje;
                        String vrsta;
                        for (int i = 0; i < array.length; i++) {
                            vrsta = (String) array[i][5];
                            if (vrsta.equals("STNULL"))
                                continue;
                            // The column name comes only from these two literals; every value is
                            // bound as a parameter.
                            polje = vrsta.equals("UK") ? "s.kolicina" : "s.alocKolicina";
                            if (oznake.contains(array[i][0]))
                                em.createQuery("UPDATE Stanje s SET " + polje + " = :kol WHERE s.id.oznRj=:rj AND s.id.sfrProizvod=:sfr")
                                        .setParameter("kol", array[i][3] instanceof BigDecimal ? (BigDecimal) array[i][3] : BDConverter.getKolicina((Double) array[i][3]))
                                        .setParameter("rj", array[i][0])
                                        .setParameter("sfr", array[i][1])
                                        .executeUpdate();
                        }
                        em.getTransaction().commit();
                    } catch (Exception e) {
                        // Rolls back only if the transaction is still active, then rethrows so
                        // done receives the failure through get().
                        if (em.getTransaction().isActive())
                            em.getTransaction().rollback();
                        throw e;
                    } finally {
                        em.close();
                    }

                    return null;
                }

                @Override
                protected void done() {
                    try {
                        get();
                        
                        // On success the layer stays locked; trazi locks it again and its done
                        // unlocks it. Only the failure path unlocks here.
                        trazi();
                    } catch (Exception e) {
                        PzMysqlExceptionHandler.handle(e);
                        layerUI.setLocked(false);
                    }
                }
            };
            worker.execute();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    
    /**
     * Linear search of radnejedinice for the unit code that stops at the first match; the list
     * must have been loaded by trazi.
     */
    private boolean isVrednosnaMaloprodaja(String oznrj)
    {
    	boolean found = false;
    	
    	Iterator<Radnajedinica> iterator = radnejedinice.iterator();
    	
    	while(iterator.hasNext() && !found)
    	{
    		Radnajedinica rj = iterator.next();
    		if(rj.getId().getOznRj().equals(oznrj))
    		{
    			found = true;
    		}
    	}
    	
    	return found;
    }
}

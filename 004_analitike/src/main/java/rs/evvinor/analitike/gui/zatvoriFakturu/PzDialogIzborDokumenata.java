/*
 * Shows the archived, non-storno documents of one komitent in a table: Faktura rows when
 * oznKomitenta is 'Kupac', otherwise Kalkulacija rows. The constructor taking a PzDialog reads
 * both values from the session and loads every matching document, and the toolbar icon reloads
 * only those with a non-zero remaining amount. Both loaders share one lazily built fetch group and
 * one row filter, and each opens its own EntityManager and closes it before returning.
 */
package rs.evvinor.analitike.gui.zatvoriFakturu;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.persistence.EntityManager;
import javax.persistence.Query;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import org.eclipse.persistence.queries.FetchGroup;
import org.jdesktop.application.Application;

import rs.evvinor.db.PzEntity;
import rs.evvinor.db.PzEntityFilter;
import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.entity.Faktura;
import rs.evvinor.db.entity.Fakturausluga;
import rs.evvinor.db.entity.Kalkulacija;
import rs.evvinor.db.entity.Komitent;
import rs.evvinor.globals.TipDokumentConfig;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzTable;
import rs.evvinor.swing.PzToolBar;
import rs.evvinor.swing.PzToolBarIcon;

public class PzDialogIzborDokumenata extends PzDialog {

    private JScrollPane jScrollPane1;
    private PzToolBarIcon icoSamoNeplacene;
    private PzToolBar pzToolBar1;
    private PzTable table;
    private Komitent komitent;
    private String oznKomitenta;
    /**
     * Attributes loaded by both queries; built on the first load and reused afterwards.
     */
    private FetchGroup group;

    /**
     * Auto-generated main method to display this JDialog
     */
    public static void main(String[] args) {
        SwingUtilities.invokeLater(new Runnable() {

            @Override
            public void run() {
                JFrame frame = new JFrame();
                PzDialogIzborDokumenata inst = new PzDialogIzborDokumenata(frame);
                inst.setVisible(true);
            }
        });
    }

    /**
     * Builds the components but loads no data and leaves komitent and oznKomitenta unset.
     */
    public PzDialogIzborDokumenata(JFrame frame) {
        super(frame);
        initGUI();
    }

    public PzDialogIzborDokumenata(PzDialog dialog) {
        super(dialog);
        // Both session parameters must be present before this dialog is built, because
        // setTableData dereferences k and oznKomitenta.
        komitent = (Komitent) getSession().getParameter("komitent");
        oznKomitenta = (String) getSession().getParameter("oznKomitenta");
        initGUI();
        setTableData(komitent, oznKomitenta);
    }

    private void initGUI() {
        try {
            setTitle("Izbor dokumenata za komitenta");
            {
                jScrollPane1 = new JScrollPane();
                getContentPane().add(jScrollPane1, BorderLayout.CENTER);
                {
                    table = new PzTable();
                    // The filter turns each loaded entity into one table row, in the column order
                    // of getColumnNames.
                    table.setFilter(new PzEntityFilter() {

                        private Faktura f;
                        private Fakturausluga fu;
                        private Kalkulacija k;

                        @Override
                        public Object[] getValues(PzEntity entity) {

                            Object[] o;
                            // Any entity that is not a Faktura is cast to Kalkulacija. The 'Dug po
                            // dokumentu' value is iznos - stornoIznos - uplata, e.g. 1000 - 100 -
                            // 300 = 600, so all three must be non-null, and the fetch group loads
                            // each of them.
                            if (entity instanceof Faktura) {
                                f = (Faktura) entity;
                                o = new Object[]{f.getIdDok(), f.getOznDokumenta(),f.getIznos(),
                                    f.getIznos().subtract(f.getStornoIznos()).subtract(f.getUplata()),f.getDatum(), f.getDatValute()};
                            } else {
                                k = (Kalkulacija) entity;
                                o = new Object[]{k.getIdDok(), k.getOznDokumenta(),k.getIznos(),
                                    k.getIznos().subtract(k.getStornoIznos()).subtract(k.getUplata()),k.getDatum(), k.getDatValute()};

                            }

                            return o;
                        }

                        @Override
                        public String[] getColumnNames() {
                            return new String[]{"DokId", "Oznaka dokumenta", 
                                "Iznos dokumenta", "Dug po dokumentu","Datum dokumenta", "Datum valute"};
                        }
                    });
                    jScrollPane1.setViewportView(table);
                    table.packAll();
                }
            }
            {
                pzToolBar1 = new PzToolBar();
                getContentPane().add(pzToolBar1, BorderLayout.NORTH);
                {
                    icoSamoNeplacene = new PzToolBarIcon();
                    pzToolBar1.add(icoSamoNeplacene);
                    icoSamoNeplacene.setName("icoSamoNeplacene");
                    // This dialog is the only listener added here, and actionPerformed does not
                    // check the event source.
                    icoSamoNeplacene.addActionListener(this);
                    icoSamoNeplacene.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/analitike/resource/img/currency_dollar.png")));
                }
            }
            this.setSize(541, 452);
            // Fills properties such as text and icons of named components from this class's
            // resource map.
            Application.getInstance().getContext().getResourceMap(getClass()).injectComponents(getContentPane());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Any action reloads the table with only the documents of the same komitent whose
        // remaining amount is not zero.
        setTableDataSamoNeplacene(komitent, oznKomitenta);
    }

    public void setTableData(Komitent k, String oznKomitenta) {
        EntityManager em = PzEntityManager.getEm();
        try {

        Vector<PzEntity> data = null;

        // The other loader checks the same field, so whichever runs first builds the group.
        if (group == null) {
            group = new FetchGroup();
            group.addAttribute("idDok");
            group.addAttribute("oznDokumenta");
            group.addAttribute("iznos");
            group.addAttribute("stornoIznos");
            group.addAttribute("uplata");
            group.addAttribute("datum");
            group.addAttribute("datValute");
            // komitent.sfrKomitent, arhiviran, storno and tip are the attributes the WHERE clauses
            // test.
            group.addAttribute("komitent.sfrKomitent");
            group.addAttribute("arhiviran");
            group.addAttribute("storno");
            group.addAttribute("tip");
        }

        // Any value other than 'Kupac', compared ignoring case, selects the Kalkulacija branch; a
        // null oznKomitenta throws here.
        if(oznKomitenta.equalsIgnoreCase("Kupac")) {
            // Only three Faktura types match, with their codes written into the query text; rows
            // are ordered by datValute.
            String query = "SELECT f FROM Faktura f join fetch f.komitent WHERE f.arhiviran=1 AND f.storno=0 AND f.komitent.sfrKomitent=:komitent AND" +
                    " (f.tip = '" + TipDokumentConfig.get().FAKTURA + "'"
                    + " OR f.tip = '" + TipDokumentConfig.get().FAKTURA_SERVISA + "'"
                    + " OR f.tip = '" + TipDokumentConfig.get().FAKTURA_USLUGA + "') ORDER BY f.datValute";
            
            Query q = em.createQuery(query);
            q.setParameter("komitent", k.getSfrKomitent());
            // The EclipseLink hint limits loading to the fetch group's attributes.
            q.setHint("eclipselink.fetch-group", group);
            data = (Vector<PzEntity>)q.getResultList();

            table.setData(data, PzEntity.class);
        } else {
            List<String> podTipovi = new ArrayList<>();

            podTipovi.add(TipDokumentConfig.get().PODTIP_KALKULACIJA_OTPREMNICA);
            podTipovi.add(TipDokumentConfig.get().PODTIP_KALKULACIJA_PRENOSNICA);

            // Rows with either listed podTip are excluded; the IS NULL branch keeps rows without a
            // podTip, because NOT IN on a NULL value is not true in JPQL and would drop them.
            String query = "SELECT k FROM Kalkulacija k join fetch k.komitent "
                    + "WHERE k.arhiviran=1 AND k.storno=0 AND "
                    + "k.komitent.sfrKomitent=:komitent AND (k.podTip NOT IN :podTipovi "
                    + "OR k.podTip IS NULL ) ";

            query += " ORDER BY k.datValute";
            Query q = em.createQuery(query);
            q.setParameter("komitent", k.getSfrKomitent()).
                    setParameter("podTipovi", podTipovi);
            q.setHint("eclipselink.fetch-group", group);
            data = (Vector<PzEntity>) q.getResultList();

            table.setData(data, Kalkulacija.class);
        }
        } finally {
        // Runs even if the query fails; clearing detaches every loaded entity before the close, so
        // the table holds detached objects.
        em.clear();
        em.close();
        }
    }

    private void setTableDataSamoNeplacene(Komitent k, String oznKomitenta) {
        EntityManager em = PzEntityManager.getEm();
        try {

        Vector<PzEntity> data = null;

        if (group == null) {
            group = new FetchGroup();
            group.addAttribute("idDok");
            group.addAttribute("oznDokumenta");
            group.addAttribute("iznos");
            group.addAttribute("stornoIznos");
            group.addAttribute("uplata");
            group.addAttribute("datum");
            group.addAttribute("datValute");
            group.addAttribute("komitent.sfrKomitent");
            group.addAttribute("arhiviran");
            group.addAttribute("storno");
            group.addAttribute("tip");
        }

        if (oznKomitenta.equalsIgnoreCase("Kupac")) {
            // Same as the Faktura query in setTableData plus a remaining-amount test, so overpaid
            // documents also stay, e.g. 1000 - 0 - 1200 = -200 is not zero.
            String query = "SELECT f FROM Faktura f join fetch f.komitent WHERE f.arhiviran=1 "
                    + "AND f.storno=0 AND f.komitent.sfrKomitent=:komitent AND" +
                    " (f.tip = '" + TipDokumentConfig.get().FAKTURA + "'"
                    + " OR f.tip = '" + TipDokumentConfig.get().FAKTURA_SERVISA + "'"
                    + " OR f.tip = '" + TipDokumentConfig.get().FAKTURA_USLUGA + "')" +
                                        " AND f.iznos-f.stornoIznos-f.uplata<>0 ORDER BY f.datValute";
            Query q = em.createQuery(query);
            q.setParameter("komitent", k.getSfrKomitent());
            q.setHint("eclipselink.fetch-group", group);
            data = (Vector<PzEntity>) q.getResultList();

            table.setData(data, PzEntity.class);
        } else {
            List<String> podTipovi = new ArrayList<>();

            podTipovi.add(TipDokumentConfig.get().PODTIP_KALKULACIJA_OTPREMNICA);
            podTipovi.add(TipDokumentConfig.get().PODTIP_KALKULACIJA_PRENOSNICA);

            // Same podTip rule as in setTableData, with the same non-zero remaining-amount test
            // added.
            String query = "SELECT k FROM Kalkulacija k join fetch k.komitent "
                    + "WHERE k.arhiviran=1 AND k.storno=0 AND "
                    + "k.komitent.sfrKomitent=:komitent AND (k.podTip NOT IN :podTipovi "
                    + "OR k.podTip IS NULL) AND k.iznos-k.stornoIznos-k.uplata<>0";

            query += " ORDER BY k.datValute";
            Query q = em.createQuery(query);
            q.setParameter("komitent", k.getSfrKomitent()).
                    setParameter("podTipovi", podTipovi);
            q.setHint("eclipselink.fetch-group", group);
            data = (Vector<PzEntity>) q.getResultList();

            table.setData(data, Kalkulacija.class);

        }
        } finally {
        em.clear();
        em.close();
        }
    }

    public static Object getGUIBuilderInstance() {
        // Returns an instance whose components are never built and that loads no data.
        return new PzDialogIzborDokumenata(Boolean.FALSE);
    }

    /**
     * Only the implicit super() call runs, so every field stays null.
     */
    public PzDialogIzborDokumenata(Boolean initGUI) {
    }
}

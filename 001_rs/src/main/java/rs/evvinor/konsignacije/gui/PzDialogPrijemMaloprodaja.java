/*
 * A Swing dialog for entering a goods receipt (a Konsignacija of type KONSIGNACIJA_PRIJEM_M) into
 * a unit of type ET, along with the receipt's line items. The constructor takes either the
 * document selected in the parent's table or a new one, then builds the toolbar, the totals fields
 * and an items table backed by the document's own item list. For a new receipt, shouldBeShown asks
 * for the unit, saves an empty document at once and adds it to the parent's table. Toolbar actions
 * either delete an item inline, with its own transaction and in-memory restore on failure, or open
 * the Dodavanje or Arhiviranje sub-dialog on the same table and document, then redisplay the
 * totals and item count.
 */
package rs.evvinor.konsignacije.gui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.math.BigDecimal;
import java.sql.Date;
import java.util.List;

import javax.persistence.EntityManager;
import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

import org.eclipse.persistence.indirection.IndirectList;

import rs.evvinor.db.PzDokumentManager;
import rs.evvinor.db.PzEntity;
import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.entity.Artikalkonsignacija;
import rs.evvinor.db.entity.Brojacrj;
import rs.evvinor.db.entity.Konsignacija;
import rs.evvinor.db.entity.Radnajedinica;
import rs.evvinor.db.entity.Stanje;
import rs.evvinor.konsignacije.gui.prijemMaloprodaja.Arhiviranje;
import rs.evvinor.konsignacije.gui.prijemMaloprodaja.Dodavanje;
import rs.evvinor.sifarnici.gui.PzDialogRJ;
import rs.evvinor.swing.PzButton;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzDialogInsert;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.PzStatusBar;
import rs.evvinor.swing.PzTable;
import rs.evvinor.swing.PzToolBarIcon;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;
import rs.evvinor.swing.fields.PzDoubleField;
import rs.evvinor.swing.util.PzGradient;
import rs.evvinor.util.PzMathUtility;

public class PzDialogPrijemMaloprodaja extends PzDialogInsert {

    private PzPanel pzPanelN;
    private JScrollPane jScrollPane;
    private PzToolBarIcon icnArhiva;
    private PzToolBarIcon icnDodavanje;
    private PzToolBarIcon icnIzmena;
    private PzDoubleField vrednostSaPorezom;
    private JLabel jLabel2;
    private PzDoubleField vrednostBezPoreza;
    private JLabel jLabel1;
    private PzPanel pzPanelC;
    private JToolBar jToolBar;
    /**
     * Table of receipts in the parent dialog: in edit mode its selected row is the document, and a
     * newly saved receipt is inserted into it.
     */
    private PzTable tableInterni;
    /**
     * The receipt being edited; its artikalkonsignacijas list is the data behind table and its
     * totals feed the two read-only amount fields.
     */
    private Konsignacija konsignacija;
    private boolean izmena;
    private PzToolBarIcon icnBrisanje;
    private Radnajedinica ulaznaRJ;
    /**
     * Items table built directly on konsignacija's item list, so removing from that list and
     * calling refreshData changes what it shows.
     */
    private PzTable table;
    private Stanje stanjeIzlaz;
    /**
     * Holds the item list during a deletion so it can be restored if the commit fails.
     */
    private List<Artikalkonsignacija> artkonsigs;
    /**
     * Set only by the four-argument constructor and used by finish.
     */
    private PzDialogDokumentiPrijemMaloprodaja parent;
    private Brojacrj brojac;
    private PzPanel mainPanel;
    private PzStatusBar statusBar;
    private JLabel jlStatusBar = new JLabel();
    /**
     * Shows the current number of item rows, written by refresh.
     */
    private JLabel brDok = new JLabel();

    /**
     * Starts the dialog on the Swing event thread with a bare JFrame owner, through the
     * constructor that only creates an empty Konsignacija.
     */
    public static void main(String[] args) {

        SwingUtilities.invokeLater(new Runnable() {

            public void run() {
                JFrame frame = new JFrame();
                PzDialogPrijemMaloprodaja inst = new PzDialogPrijemMaloprodaja(frame);
                inst.setVisible(true);
            }
        });
    }

    /**
     * Leaves parent, tableInterni and the GUI fields unset; only konsignacija gets a fresh empty
     * document.
     */
    public PzDialogPrijemMaloprodaja(JFrame frame) {
        super(frame);
        konsignacija = new Konsignacija();
    }

    /**
     * The parent must be a PzDialogDokumentiPrijemMaloprodaja and tableData must be a PzTable, or
     * the casts throw. When izmena is true, the document being edited is the row selected in that
     * table (with none selected the dialog is neither built nor shown). Otherwise a new one is
     * created and only saved in shouldBeShown.
     */
    public PzDialogPrijemMaloprodaja(PzDialog parent, boolean izmena, Object tableData, Object extraData) {
        super(parent);
        this.parent = (PzDialogDokumentiPrijemMaloprodaja) parent;
        tableInterni = (PzTable) tableData;
        if (izmena) {
            konsignacija = (Konsignacija) tableInterni.getSelectedEntity();
        } else {
            konsignacija = new Konsignacija();
        }
        this.izmena = izmena;
        // The order matters: initGUI creates table and mainPanel, which refresh and paintPanel
        // then read.
        if (konsignacija != null) {
            initGUI();
            refresh();
            paintPanel();
        }
    }

    /**
     * Posted with invokeLater so the count is read after the events already queued, such as a
     * table refresh. With three items, for example, the label shows "3".
     */
    private void refresh() {

        SwingUtilities.invokeLater(new Runnable() {

            public void run() {
                brDok.setText(table.getRowCount() + "");
            }
        });

    }

    /**
     * Uses the session parameter "gradient" when present, which must then be a PzGradient or the
     * cast throws; otherwise it falls back to the default gradient.
     */
    private void paintPanel() {

        mainPanel.setPaintGradient(true);
        if (getSession().getParameter("gradient") != null) {
            mainPanel.setGradient((PzGradient) getSession().getParameter("gradient"));
        } else {
            mainPanel.setGradient(PzGradient.DEFAULT_GRADIENT);
        }
    }

    @Override
    protected void initGUI() {
        try {
            // Only an existing receipt already has a unit here; for a new one the title is set in
            // shouldBeShown once the unit is chosen.
            if (izmena) {
                this.setTitle("PRIJEMNICA ROBE U: " +
                        konsignacija.getRadnajedinica().getId().getOznRj() + "(" + konsignacija.getRadnajedinica().getgTip() + ") " +
                        konsignacija.getRadnajedinica().getNaziv());

            }

            BorderLayout thisLayout = new BorderLayout();
            getContentPane().setLayout(thisLayout);
            {
                // Three grid rows: row 0 holds the toolbar, row 1 the totals panel, and row 2 the
                // items table, which spans both columns and alone gets vertical weight.
                mainPanel = new PzPanel();
                GridBagLayout mainPanelLayout = new GridBagLayout();
                mainPanelLayout.columnWidths = new int[]{7, 7};
                mainPanelLayout.rowHeights = new int[]{106, 7, 7};
                mainPanelLayout.columnWeights = new double[]{0.0, 0.1};
                mainPanelLayout.rowWeights = new double[]{0.0, 0.0, 0.1};
                getContentPane().add(mainPanel, BorderLayout.CENTER);
                mainPanel.setLayout(mainPanelLayout);
                {
                    pzPanelN = new PzPanel();
                    mainPanel.add(pzPanelN, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                    GridBagLayout pzPanelNLayout = new GridBagLayout();
                    pzPanelNLayout.rowWeights = new double[]{0.0, 0.0, 0.0};
                    pzPanelNLayout.rowHeights = new int[]{10, 26, 10};
                    pzPanelNLayout.columnWeights = new double[]{0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.1};
                    pzPanelNLayout.columnWidths = new int[]{117, 150, 20, 107, 150, 99, 24};
                    pzPanelN.setLayout(pzPanelNLayout);
                    pzPanelN.setOpaque(false);
                    {
                        jLabel1 = new JLabel();
                        pzPanelN.add(jLabel1, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 10, 0, 0), 0, 0));
                        jLabel1.setText("Iznos bez poreza");
                    }
                    {
                        vrednostBezPoreza = new PzDoubleField();
                        pzPanelN.add(vrednostBezPoreza, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                        // The totals cannot take focus and are written only from konsignacija by
                        // code in this class, never typed in.
                        vrednostBezPoreza.setVal(konsignacija.getIznosBezPoreza());
                        vrednostBezPoreza.setFocusable(false);
                    }
                    {
                        jLabel2 = new JLabel();
                        pzPanelN.add(jLabel2, new GridBagConstraints(3, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                        jLabel2.setText("Iznos sa porezom");
                    }
                    {
                        vrednostSaPorezom = new PzDoubleField();
                        pzPanelN.add(vrednostSaPorezom, new GridBagConstraints(4, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 10, 0, 0), 0, 0));
                        vrednostSaPorezom.setVal(konsignacija.getIznosSaPorezom());
                        vrednostSaPorezom.setFocusable(false);
                    }
                }
                {
                    pzPanelC = new PzPanel();
                    GridBagLayout pzPanelCLayout = new GridBagLayout();
                    mainPanel.add(pzPanelC, new GridBagConstraints(0, 2, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                    pzPanelC.setLayout(pzPanelCLayout);
                    pzPanelCLayout.rowWeights = new double[]{0.1};
                    pzPanelCLayout.rowHeights = new int[]{7};
                    pzPanelCLayout.columnWeights = new double[]{0.1};
                    pzPanelCLayout.columnWidths = new int[]{7};
                    pzPanelC.setOpaque(false);
                    {
                        jScrollPane = new JScrollPane();
                        pzPanelC.add(jScrollPane, new GridBagConstraints(0, 0, 4, 4, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 10, 10, 10), 0, 0));
                        jScrollPane.setOpaque(false);

                        // A new document has no item list yet. An empty one is set on the entity
                        // first, so the table and later deletions work on the same list instance
                        // the entity holds.
                        if (konsignacija.getArtikalkonsignacijas() == null) {
                            konsignacija.setArtikalkonsignacijas(new IndirectList());
                        }
                        table = new PzTable(konsignacija.getArtikalkonsignacijas(), Artikalkonsignacija.class);
                        // Pressing Enter in the items table acts like the Dodavanje button.
                        table.setEnterAction(new AbstractAction() {

                            public void actionPerformed(ActionEvent e) {
                                icnDodavanje.doClick();
                            }
                        });
                        jScrollPane.setViewportView(table);


                    }
                }
                {
                    jToolBar = new JToolBar();
                    mainPanel.add(jToolBar, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                    FlowLayout jToolBarLayout = new FlowLayout();
                    jToolBar.setLayout(jToolBarLayout);
                    jToolBarLayout.setAlignment(FlowLayout.LEFT);
                    jToolBar.setOpaque(false);
                    {
                        icnDodavanje = new PzToolBarIcon();
                        jToolBar.add(icnDodavanje);
                        icnDodavanje.setText("Dodavanje|(ins)");
                        icnDodavanje.setPreferredSize(new Dimension(74, 90));
                        icnDodavanje.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/konsignacije/resource/img/product_add.png")));
                        // actionPerformed dispatches on these command strings, so a changed
                        // command here needs the matching comparison changed there.
                        icnDodavanje.setActionCommand("Dodavanje");
                        icnDodavanje.addActionListener(this);
                        icnDodavanje.setShortcut("insert");
                    }

                    {
                        icnIzmena = new PzToolBarIcon();
                        jToolBar.add(icnIzmena);
                        icnIzmena.setText("Izmena|(F3)");
                        icnIzmena.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/konsignacije/resource/img/product_edit.png")));
                        icnIzmena.setPreferredSize(new Dimension(59, 90));
                        icnIzmena.setActionCommand("Izmena");
                        icnIzmena.addActionListener(this);
                        icnIzmena.setShortcut("f3");
                    }
                    {
                        icnBrisanje = new PzToolBarIcon();
                        jToolBar.add(icnBrisanje);
                        icnBrisanje.setText("Brisanje|(del)");
                        icnBrisanje.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/konsignacije/resource/img/box_delete.png")));
                        icnBrisanje.setActionCommand("Brisanje");
                        icnBrisanje.addActionListener(this);
                        icnBrisanje.setShortcut("delete");
                        icnBrisanje.setPreferredSize(new Dimension(63, 80));
                    }
                    {
                        icnArhiva = new PzToolBarIcon();
                        jToolBar.add(icnArhiva);
                        icnArhiva.setText("Arhiva|(ctrl+W)");
                        icnArhiva.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/konsignacije/resource/img/address_book.png")));
                        icnArhiva.setPreferredSize(new Dimension(67, 90));
                        icnArhiva.setActionCommand("Arhiviranje");
                        icnArhiva.addActionListener(this);
                        icnArhiva.setShortcut("ctrl+w");
                    }
                }
            }
            {
                statusBar = new PzStatusBar();
                getContentPane().add(statusBar, BorderLayout.SOUTH);
                statusBar.add(jlStatusBar);
                jlStatusBar.setText("  Broj stavki ");
                statusBar.add(brDok);
                brDok.setFocusable(false);
                brDok.setOpaque(false);
            }

            this.setMinimumSize(new Dimension(900, 700));
        } catch (Exception e) {
            PzMysqlExceptionHandler.handle(this, e);
        }
    }

    /**
     * The source must be a PzButton for the cast. Any command other than Brisanje, Izmena or
     * Arhiviranje falls through to the Dodavanje sub-dialog. Brisanje and Izmena return early,
     * while Arhiviranje is let through only when the table has at least one row.
     */
    public void actionPerformed(ActionEvent e) {

        EntityManager em = PzEntityManager.getEm();

        try {
            boolean dialogIzmena = false;
            Object dialogTable = null;
            Object dialogKonsignacija = null;
            Class action = Dodavanje.class;
            String actionCommand = ((PzButton) e.getSource()).getActionCommand();
            if (actionCommand.equals("Brisanje")) {
                if (table.getSelectedEntity() == null) {
                    JOptionPane.showMessageDialog(SwingUtilities.getRoot(this), "Niste odabrali stavku za brisanje.", "Obavestenje", JOptionPane.INFORMATION_MESSAGE);
                    return;
                }
                // Nothing is changed unless the user answers Yes; closing the dialog counts as No.
                boolean result = JOptionPane.showConfirmDialog(this,
                        "Da li ste sigurni?", "Brisanje",
                        JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION;
                if (!result) {
                    return;
                }
                Artikalkonsignacija artkons = (Artikalkonsignacija) table.getSelectedEntity();
                // The old totals are kept so a failed commit can put them back.
                BigDecimal staroBezPoreza = konsignacija.getIznosBezPoreza();
                BigDecimal staroSaPorezom = konsignacija.getIznosSaPorezom();
                // Each line's amount is price times quantity, rounded to a BigDecimal. For
                // example, a price of 100.0 without tax and 120.0 with tax at quantity 3 removes
                // 300 and 360, so totals of 1000/1200 become 700/840. Tax then becomes 840 − 700 =
                // 140.
                konsignacija.setIznosBezPoreza(konsignacija.getIznosBezPoreza() .subtract(PzMathUtility.roundToBigDecimal(artkons.getCenaBezPoreza() * artkons.getKolicina())));
                konsignacija.setIznosSaPorezom(konsignacija.getIznosSaPorezom() .subtract(PzMathUtility.roundToBigDecimal(artkons.getCenaSaPorezom() * artkons.getKolicina())));
                konsignacija.setPdvIznos(konsignacija.getIznosSaPorezom().subtract(konsignacija.getIznosBezPoreza()));
                artkonsigs = konsignacija.getArtikalkonsignacijas();
                // The position is taken before removal so a failed commit can reinsert the item
                // where it was. An index of -1 means it was not in the list, and then nothing is
                // re-added.
                int indeks = artkonsigs.indexOf(artkons);
                artkonsigs.remove(artkons);
                konsignacija.setArtikalkonsignacijas(artkonsigs);
                vrednostBezPoreza.setVal(konsignacija.getIznosBezPoreza());
                vrednostSaPorezom.setVal(konsignacija.getIznosSaPorezom());
                try {
                    em.getTransaction().begin();
                    // find loads the managed row by id, which remove requires. merge then writes
                    // the lowered totals and shortened list of the document in the same
                    // transaction.
                    em.remove(em.find(Artikalkonsignacija.class, artkons.getId()));
                    em.merge(konsignacija);
                    em.getTransaction().commit();
                } catch (RuntimeException exc) {
                    konsignacija.setIznosBezPoreza(staroBezPoreza);
                    konsignacija.setIznosSaPorezom(staroSaPorezom);
                    konsignacija.setPdvIznos(staroSaPorezom.subtract(staroBezPoreza));
                    if (indeks >= 0) {
                        artkonsigs.add(indeks, artkons);
                    }
                    vrednostBezPoreza.setVal(staroBezPoreza);
                    vrednostSaPorezom.setVal(staroSaPorezom);
                    table.refreshData();
                    throw exc;
                }
                // Table first, then the count label, so the count reflects the shortened list.
                table.refreshData();
                refresh();
                return;
            } else if (actionCommand.equals("Izmena")) {
                JOptionPane.showMessageDialog(SwingUtilities.getRoot(this), "Izmena nemoguća. Probaj brisanje pa dodavanje.", "Obavestenje", JOptionPane.INFORMATION_MESSAGE);
                return;
            } else if (actionCommand.equals("Arhiviranje")) {
                if (table.getRowCount() == 0) {
                    JOptionPane.showMessageDialog(SwingUtilities.getRoot(this), "Nije uneta nijedna stavka na prijemnici.", "Obavestenje", JOptionPane.INFORMATION_MESSAGE);
                    return;
                }
                action = Arhiviranje.class;
            }

            // The sub-dialog always opens in insert mode on the items table and this document.
            // Afterwards, the count and totals are reread because the sub-dialog may have changed
            // konsignacija.
            dialogTable = table;
            dialogKonsignacija = konsignacija;
            showDialog(action, dialogIzmena, dialogTable, dialogKonsignacija);
            refresh();
            vrednostBezPoreza.setVal(konsignacija.getIznosBezPoreza());
            vrednostSaPorezom.setVal(konsignacija.getIznosSaPorezom());
        } catch (Exception ex) {
            // Rollback only when a transaction is still open, since the failure may have happened
            // before begin or after the transaction ended.
            if (em.getTransaction().isActive()) {
                em.getTransaction().rollback();
            }
            PzMysqlExceptionHandler.handle(this, ex);
        }
    }

    /**
     * Empty: the receipt is saved in shouldBeShown and deletions in actionPerformed.
     */
    @Override
    protected void onInsert() {
    }

    @Override
    protected void onUpdate() {
    }

    /**
     * When editing, the dialog is shown if a receipt was selected. For a new receipt, the user
     * must first pick a unit, limited to type "ET". If the user cancels, the dialog is not shown
     * and nothing is saved.
     */
    @Override
    public boolean shouldBeShown() {
        if (izmena) {
            return konsignacija != null;
        }

        boolean result = false;
        // Returns null when the user cancels, leaving result false, so nothing is saved.
        ulaznaRJ = PzDialogRJ.getRJ(this, new String[]{"ET"});
        if (ulaznaRJ != null) {
            result = true;
            this.setTitle("PRIJEMNICA ROBE U: " + ulaznaRJ.getId().getOznRj() + "(" + ulaznaRJ.getgTip() + ") " + ulaznaRJ.getNaziv());
            EntityManager em = PzEntityManager.getEm();
            try {

                if (konsignacija == null) {
                    konsignacija = new Konsignacija();
                }
                // A new receipt starts neither cancelled nor archived, not posted, with no
                // discount and zero totals; the type string marks it as a retail receipt.
                konsignacija.setStorno(new Integer(0));
                konsignacija.setArhiviran((short) 0);
                konsignacija.setTip("KONSIGNACIJA_PRIJEM_M");

                // a new, empty receipt document is saved right away for the chosen unit
                em.getTransaction().begin();
                konsignacija.setRadnajedinica(ulaznaRJ);
                // Today's date, converted to java.sql.Date.
                konsignacija.setDatum(new Date(new java.util.Date().getTime()));
                konsignacija.setProknjizen((short) 0);
                konsignacija.setProcRabata(0.0);
                konsignacija.setIznosBezPoreza(new BigDecimal(0));
                konsignacija.setIznosSaPorezom(new BigDecimal(0));
                konsignacija.setPdvIznos(new BigDecimal(0));
                konsignacija.setRjUlaz(ulaznaRJ.getPunNaziv());
                PzDokumentManager.getInstance().snimiDokument(konsignacija, true, null, em);
                // The document is added to the parent's table only after a successful commit, so a
                // failed save never shows up there.
                em.getTransaction().commit();
                tableInterni.insert(konsignacija, false);
            } catch (Exception e) {
                // On any failure the transaction is undone if open, the error is reported, and
                // false keeps the dialog from opening.
                if (em.getTransaction().isActive()) {
                    em.getTransaction().rollback();
                }
                result = false;
                PzMysqlExceptionHandler.handle(this, e);
            }

        }
        return result;
    }

    public void setEntity(PzEntity entity, Component cmp) {
    }

    @Override
    protected void setHeaderOnInsert() {
    }

    @Override
    protected void setHeaderOnUpdate() {
    }

    /**
     * Builds an instance through the constructor that creates no document and no GUI.
     */
    public static Object getGUIBuilderInstance() {
        return new PzDialogPrijemMaloprodaja(Boolean.FALSE);
    }

    /**
     * Leaves every field except the two status labels unset.
     */
    public PzDialogPrijemMaloprodaja(Boolean initGUI) {
    }

    /**
     * The parent dialog is finished first, then this dialog is disposed. parent is set only by the
     * four-argument constructor.
     */
    @Override
    public void finish() {
        parent.finish();
        dispose();
    }
}

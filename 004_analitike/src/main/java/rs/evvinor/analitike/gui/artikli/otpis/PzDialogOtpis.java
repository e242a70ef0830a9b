/*
 * A Swing dialog for one write-off document, an Opstidokument of type "OTPIS", and the item lines
 * shown in its table. For a new document, shouldBeShown asks for a unit, fills in the header
 * defaults, saves the document and adds it to the parent's document table before the dialog opens.
 * In edit mode it uses the document selected in that table. Adding, editing and archiving items go
 * to the Dodavanje and Arhiviranje dialogs through the session parameters "table", "otpis" and
 * "update". Deleting is done here: the totals are adjusted and the line is removed in one
 * transaction, and the in-memory state is put back if that fails. The static
 * PzEntityUtil.currentType is "OTPIS" from construction until the window closes.
 */
package rs.evvinor.analitike.gui.artikli.otpis;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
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
import rs.evvinor.db.PzEntityUtil;
import rs.evvinor.db.entity.Artikalopstidokument;
import rs.evvinor.db.entity.Brojacrj;
import rs.evvinor.db.entity.Opstidokument;
import rs.evvinor.db.entity.Radnajedinica;
import rs.evvinor.db.entity.Stanje;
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
import rs.evvinor.swing.util.PzSwingUtility;
import rs.evvinor.util.PzMathUtility;

public class PzDialogOtpis extends PzDialogInsert {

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
     * The parent's document table: in edit mode the document comes from its selection, and a newly
     * saved document is inserted into it.
     */
    private PzTable tableInterni;
    /**
     * The document being edited; its item list feeds the table, and its totals feed the two
     * read-only fields.
     */
    private Opstidokument otpis;
    /**
     * True when an existing document is opened; it chooses the branch in the constructor, initGUI
     * and shouldBeShown.
     */
    private boolean izmena;
    private PzToolBarIcon icnBrisanje;
    /**
     * The unit picked in shouldBeShown for a new document; it becomes the document's unit and sets
     * the window title.
     */
    private Radnajedinica ulaznaRJ;
    private PzTable table;
    private Stanje stanjeIzlaz;
    /**
     * Holds the document's item list during a delete, so the removed line can be put back at its
     * old index if the database work fails.
     */
    private List<Artikalopstidokument> artotpiss;
    private PzPanel mainPanel;
    /**
     * Receives finish(); it is set only by the four-argument constructor.
     */
    private PzDialogDokumenti parent;
    private Brojacrj brojac;
    private PzStatusBar statusBar;
    private final JLabel jlStatusBar = new JLabel();
    /**
     * Shows the table's row count, updated through refresh().
     */
    private final JLabel brDok = new JLabel();

    /**
     * Auto-generated main method to display this JDialog
     *
     * @param args
     */
    public static void main(String[] args) {
        // The frame is built and shown on the Swing event thread.
        SwingUtilities.invokeLater(new Runnable() {

            @Override
            public void run() {
                JFrame frame = new JFrame();
                PzDialogOtpis inst = new PzDialogOtpis(frame);
                inst.setVisible(true);
            }
        });
    }

    /**
     * Only creates an empty document; izmena stays false, and tableInterni and parent stay null.
     */
    public PzDialogOtpis(JFrame frame) {
        super(frame);
        otpis = new Opstidokument();
    }

    /**
     * data1 must be the PzTable of documents and parent must be a PzDialogDokumenti, or the casts
     * throw. In edit mode the document is that table's selected entity; with no row selected there
     * is none, and the dialog is neither built nor shown.
     */
    public PzDialogOtpis(PzDialog parent, boolean izmena, Object data1, Object data2) {
        super(parent);
        this.parent = (PzDialogDokumenti) parent;
        this.tableInterni = (PzTable) data1;
        if (izmena) {
            otpis = (Opstidokument) tableInterni.getSelectedEntity();
        } else {
            otpis = new Opstidokument();
        }
        this.izmena = izmena;
        // Static shared state, cleared again in thisWindowClosing.
        PzEntityUtil.currentType = "OTPIS";
        if (otpis != null) {
            initGUI();
        }
    }

    private void refresh() {
        // Queued on the event thread, so the count is read after events already pending, such as a
        // table reload, have run.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                brDok.setText(table.getRowCount() + "");
            }
        });

    }

    protected void initGUI() {
        try {
            // Only a stored document has a unit to title the window with; for a new document,
            // shouldBeShown sets the title.
            if (izmena) {
                this.setTitle("OTPIS ROBE U: " + otpis.getRadnajedinica().getId().getOznRj() + "(" + otpis.getRadnajedinica().getgTip() + ") " + otpis.getRadnajedinica().getNaziv());
            }
            mainPanel = new PzPanel();
            mainPanel.setPaintGradient(true);
            GridBagLayout mainPanelLayout = new GridBagLayout();
            getContentPane().add(mainPanel, BorderLayout.CENTER);
            // Row 0 holds the toolbar, row 1 the totals and rows 2–3 the table panel; only rows 2
            // and 3 have weight, so extra height goes to the table.
            mainPanelLayout.rowWeights = new double[]{0.0, 0.0, 0.1, 0.1};
            mainPanelLayout.rowHeights = new int[]{96, 46, 7, 7};
            mainPanelLayout.columnWeights = new double[]{0.1, 0.1, 0.1, 0.1};
            mainPanelLayout.columnWidths = new int[]{7, 7, 7, 7};
            mainPanel.setLayout(mainPanelLayout);
            {
                pzPanelN = new PzPanel();
                mainPanel.add(pzPanelN, new GridBagConstraints(0, 1, 4, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                GridBagLayout pzPanelNLayout = new GridBagLayout();
                pzPanelNLayout.rowWeights = new double[]{14.0, 14.0, 14.0};
                pzPanelNLayout.rowHeights = new int[]{7, 7, 7};
                pzPanelNLayout.columnWeights = new double[]{0.0, 0.0, 0.0, 0.0, 0.0, 0.1, 0.1};
                pzPanelNLayout.columnWidths = new int[]{108, 120, 10, 107, 120, 20, 34};
                pzPanelN.setLayout(pzPanelNLayout);
                pzPanelN.setOpaque(false);
                {
                    jLabel1 = new JLabel();
                    pzPanelN.add(jLabel1, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 10, 0, 0), 0, 0));
                    jLabel1.setText("Iznos bez poreza");
                }
                {
                    vrednostBezPoreza = new rs.evvinor.swing.fields.PzDoubleField();
                    pzPanelN.add(vrednostBezPoreza, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                    vrednostBezPoreza.setEditable(false);
                    // The totals are read-only and only mirror the document; actionPerformed
                    // writes them back after each change.
                    vrednostBezPoreza.setVal(otpis.getIznosBezPoreza());
                    vrednostBezPoreza.setFocusable(false);
                }
                {
                    jLabel2 = new JLabel();
                    pzPanelN.add(jLabel2, new GridBagConstraints(3, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 10, 0, 0), 0, 0));
                    jLabel2.setText("Iznos sa porezom");
                }
                {
                    vrednostSaPorezom = new PzDoubleField();
                    pzPanelN.add(vrednostSaPorezom, new GridBagConstraints(4, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                    vrednostSaPorezom.setEditable(false);
                    vrednostSaPorezom.setVal(otpis.getIznosSaPorezom());
                    vrednostSaPorezom.setFocusable(false);
                }
            }
            {
                jToolBar = new JToolBar();
                mainPanel.add(jToolBar, new GridBagConstraints(0, 0, 4, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                FlowLayout jToolBarLayout = new FlowLayout();
                jToolBar.setLayout(jToolBarLayout);
                jToolBarLayout.setAlignment(FlowLayout.LEFT);
                jToolBar.setOpaque(false);
                {
                    icnDodavanje = new PzToolBarIcon();
                    jToolBar.add(icnDodavanje);
                    icnDodavanje.setText("Dodavanje|(ins)");
                    // getResource returns null for a missing image, and ImageIcon(URL) then
                    // throws, which ends the build in the catch below.
                    icnDodavanje.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/analitike/resource/img/product_add.png")));
                    icnDodavanje.setActionCommand("Dodavanje");
                    icnDodavanje.addActionListener(this);
                    icnDodavanje.setShortcut("insert");
                }
                {
                    icnIzmena = new PzToolBarIcon();
                    jToolBar.add(icnIzmena);
                    icnIzmena.setText("Izmena|(F3)");
                    icnIzmena.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/analitike/resource/img/product_edit.png")));
                    icnIzmena.setActionCommand("Izmena");
                    icnIzmena.addActionListener(this);
                    icnIzmena.setShortcut("f3");
                }
                {
                    icnBrisanje = new PzToolBarIcon();
                    jToolBar.add(icnBrisanje);
                    icnBrisanje.setText("Brisanje|(del)");
                    icnBrisanje.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/analitike/resource/img/box_delete.png")));
                    icnBrisanje.setActionCommand("Brisanje");
                    icnBrisanje.addActionListener(this);
                    icnBrisanje.setShortcut("delete");
                }
                {
                    icnArhiva = new PzToolBarIcon();
                    jToolBar.add(icnArhiva);
                    icnArhiva.setText("Arhiva|(ctrl+W)");
                    icnArhiva.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/analitike/resource/img/address_book.png")));
                    icnArhiva.setActionCommand("Arhiviranje");
                    icnArhiva.addActionListener(this);
                    icnArhiva.setShortcut("ctrl+w");
                }
            }
            {
                pzPanelC = new PzPanel();
                GridBagLayout pzPanelCLayout = new GridBagLayout();
                mainPanel.add(pzPanelC, new GridBagConstraints(0, 2, 4, 2, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                pzPanelC.setLayout(pzPanelCLayout);
                pzPanelCLayout.rowWeights = new double[]{0.1, 0.1, 0.1, 0.1};
                pzPanelCLayout.rowHeights = new int[]{7, 7, 7, 7};
                pzPanelCLayout.columnWeights = new double[]{0.1, 0.1, 0.1, 0.1};
                pzPanelCLayout.columnWidths = new int[]{7, 7, 7, 7};
                pzPanelC.setOpaque(false);

                {
                    jScrollPane = new JScrollPane();
                    pzPanelC.add(jScrollPane, new GridBagConstraints(0, 0, 4, 4, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 10, 10, 10), 0, 0));
                    jScrollPane.setBounds(12, 0, 984, 592);

                    // A new document has no item list yet, so an empty one is set to give the
                    // table a non-null list to show.
                    if (otpis.getArtikalopstidokuments() == null) {
                        otpis.setArtikalopstidokuments(new IndirectList());
                    }
                    table = new PzTable(otpis.getArtikalopstidokuments(), Artikalopstidokument.class);
                    // Enter in the table acts like the Insert button, through doClick on the add
                    // icon.
                    table.setEnterAction(new AbstractAction() {

                        @Override
                        public void actionPerformed(ActionEvent e) {
                            icnDodavanje.doClick();
                        }
                    });
                    jScrollPane.setViewportView(table);
                }
            }
            {
                statusBar = new PzStatusBar();
                getContentPane().add(statusBar, BorderLayout.SOUTH);
                statusBar.add(jlStatusBar);
                jlStatusBar.setText("  Broj stavki na popisu: ");
                statusBar.add(brDok);
                brDok.setFocusable(false);
                brDok.setOpaque(false);
            }
            pack();
            // This fixed size replaces the packed size, and the minimum keeps the window from
            // shrinking below it.
            this.setSize(989, 666);
            this.setMinimumSize(new java.awt.Dimension(989, 666));
        } catch (Exception e) {
            // Any failure while building is reported here, and the dialog may be left partly
            // built.
            PzMysqlExceptionHandler.handle(this, e);
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // A fresh EntityManager for each action, closed in finally on every path, even for actions
        // that never use it.
        EntityManager em = PzEntityManager.getEm();
        try {
            boolean update = false;
            // The cast assumes that every event source is a PzButton; this includes the toolbar
            // icons, also when they are triggered by doClick.
            String actionCommand = ((PzButton) e.getSource()).getActionCommand();
            if (actionCommand.equals("Brisanje")) {
                if (table.getSelectedEntity() == null) {
                    JOptionPane.showMessageDialog(SwingUtilities.getRoot(this), "Niste odabrali stavku za brisanje.", "Obavestenje", JOptionPane.INFORMATION_MESSAGE);
                    return;
                }
                // Any answer other than YES_OPTION cancels the delete.
                int rez = PzSwingUtility.daNeDijalog(this, "Da li ste sigurni?", "Brisanje", null, true);
                if (rez != JOptionPane.YES_OPTION) {
                    return;
                }
                Artikalopstidokument artopsti = (Artikalopstidokument) table.getSelectedEntity();
                // The old totals are kept so they can be restored if the database delete fails.
                BigDecimal stariBezPoreza = otpis.getIznosBezPoreza();
                BigDecimal stariSaPorezom = otpis.getIznosSaPorezom();
                BigDecimal stariPdv = otpis.getPdvIznos();
                // The line's price times its quantity is rounded and taken off each total, e.g.
                // 12.5 × 4 = 50 off the net total and 15.0 × 4 = 60 off the gross total.
                otpis.setIznosBezPoreza(otpis.getIznosBezPoreza().subtract(PzMathUtility.roundToBigDecimal((artopsti.getCenaBezPoreza() * artopsti.getKolicina()))));
                otpis.setIznosSaPorezom(otpis.getIznosSaPorezom().subtract(PzMathUtility.roundToBigDecimal((artopsti.getCenaSaPorezom() * artopsti.getKolicina()))));
                // VAT is recomputed from the two new totals, not reduced line by line, e.g. totals
                // 150 and 180 give 30.
                otpis.setPdvIznos(otpis.getIznosSaPorezom().subtract(otpis.getIznosBezPoreza()));
                artotpiss = otpis.getArtikalopstidokuments();
                // The index is taken before removal so a failed delete can reinsert the line at
                // the same place; it is -1 if the line is not in the list.
                int staraPozicija = artotpiss.indexOf(artopsti);
                artotpiss.remove(artopsti);
                otpis.setArtikalopstidokuments(artotpiss);
                vrednostBezPoreza.setVal(otpis.getIznosBezPoreza());
                vrednostSaPorezom.setVal(otpis.getIznosSaPorezom());
                try {
                    em.getTransaction().begin();
                    // The line is looked up by id in this EntityManager and removed, and the
                    // document with its new totals and list is merged, all in one transaction.
                    em.remove(em.find(Artikalopstidokument.class, artopsti.getId()));
                    em.merge(otpis);
                    em.getTransaction().commit();
                } catch (Exception exBrisanje) {
                    // Puts back the totals, the list and the fields, then rethrows so the outer
                    // catch rolls back and reports the error.
                    otpis.setIznosBezPoreza(stariBezPoreza);
                    otpis.setIznosSaPorezom(stariSaPorezom);
                    otpis.setPdvIznos(stariPdv);
                    if (staraPozicija >= 0) {
                        artotpiss.add(staraPozicija, artopsti);
                    }
                    vrednostBezPoreza.setVal(otpis.getIznosBezPoreza());
                    vrednostSaPorezom.setVal(otpis.getIznosSaPorezom());
                    throw exBrisanje;
                }
                // The table is reloaded only after a successful commit.
                table.refreshData();
                refresh();
                return;
            }
            table = this.table;
            otpis = this.otpis;
            // The child dialogs read the table and the document from the session under these keys.
            getSession().putParameter("table", table);
            getSession().putParameter("otpis", otpis);
            // Editing reuses the add dialog with update set to true, and does nothing when there
            // are no lines.
            if (actionCommand.equals("Izmena")) {
                if (table.getRowCount() == 0) {
                    return;
                }
                update = true;
                actionCommand = "Dodavanje";
            } else if (actionCommand.equals("Arhiviranje")) {
                // Archiving needs at least one line; its branch returns before the totals are
                // re-read.
                if (table.getRowCount() == 0) {
                    JOptionPane.showMessageDialog(SwingUtilities.getRoot(this), "Nije uneta nijedna stavka na otpisu.", "Obavestenje", JOptionPane.INFORMATION_MESSAGE);
                    return;
                }

                showDialog(Arhiviranje.class);
                return;
            }
            // Stays false for Dodavanje, and is true only when it came through the Izmena branch.
            getSession().putParameter("update", update);
            showDialog(Dodavanje.class);
            // Nakon unosa/izmene stavke sve osvezi
            vrednostBezPoreza.setVal(otpis.getIznosBezPoreza());
            vrednostSaPorezom.setVal(otpis.getIznosSaPorezom());
            refresh();
        } catch (Exception ex) {
            // Rolls back only a transaction that is still open, such as one from a failed delete;
            // an exception thrown before begin skips this.
            if (em.getTransaction().isActive()) {
                em.getTransaction().rollback();
            }
            PzMysqlExceptionHandler.handle(this, ex);
        } finally {
            em.close();
        }
    }

    protected void onInsert() {
    }

    protected void onUpdate() {
    }

    /**
     * In edit mode the dialog opens only with a selected document. For a new document the user
     * picks a unit; if none is picked, nothing is saved and the dialog does not open.
     */
    @Override
    public boolean shouldBeShown() {
        if (this.izmena == true) {
            return otpis != null;
        }
        // Stays false when no unit is picked or when saving fails.
        boolean result = false;
        ulaznaRJ = PzDialogRJ.getRJ(this);
        if (ulaznaRJ != null) {

            this.setTitle("OTPIS ROBE U: " + ulaznaRJ.getId().getOznRj() + "(" + ulaznaRJ.getgTip() + ") " + ulaznaRJ.getNaziv());
            EntityManager em = PzEntityManager.getEm();
            try {
                if (otpis == null) {
                    otpis = new Opstidokument();
                }
                otpis.setStorno(0);
                otpis.setArhiviran((short) 0);
                otpis.setTip("OTPIS");
                em.getTransaction().begin();
                otpis.setRadnajedinica(ulaznaRJ);
                // Today's date as a java.sql.Date taken from the current time in milliseconds.
                otpis.setDatum(new Date(new java.util.Date().getTime()));
                otpis.setProknjizen((short) 0);
                otpis.setProcRabata(0d);
                // The totals start at zero, so later line changes adjust them from zero.
                otpis.setIznosBezPoreza(new BigDecimal(0));
                otpis.setIznosSaPorezom(new BigDecimal(0));
                otpis.setPdvIznos(new BigDecimal(0));
                otpis.setRjUlaz(ulaznaRJ.getPunNaziv());
                PzDokumentManager.getInstance().snimiDokument(otpis, true, null, em);
                em.getTransaction().commit();
                // The document is added to the parent's table only after the commit, so a failed
                // save leaves that table unchanged.
                tableInterni.insert(otpis, false);
                // The dialog opens only once the document is stored.
                result = true;
            } catch (Exception e) {
                // On failure the open transaction is rolled back, the error is reported and the
                // result stays false.
                if (em.getTransaction().isActive()) {
                    em.getTransaction().rollback();
                }
                PzMysqlExceptionHandler.handle(this, e);
            } finally {
                em.close();
            }
        }
        return result;
    }

    public void setEntity(PzEntity entity, Component component) {
    }

    protected void setHeaderOnInsert() {
    }

    protected void setHeaderOnUpdate() {
    }

    public static Object getGUIBuilderInstance() {
        return new PzDialogOtpis(Boolean.FALSE);
    }

    /**
     * Calls only the implicit superclass constructor; otpis and every other field stay null.
     */
    public PzDialogOtpis(Boolean initGUI) {
    }
    
    public void finish() {
        // Needs the PzDialogDokumenti parent set by the four-argument constructor.
        parent.finish();
        dispose();
    }
    
    @Override
    protected void thisWindowClosing(WindowEvent evt) {
        super.thisWindowClosing(evt);
        // Cleared after the superclass has handled the close, so the shared type is not left as
        // "OTPIS" once the dialog is gone.
        PzEntityUtil.currentType = null;
    }
}

/*
 * Swing dialog for entering a wholesale receipt: a Konsignacija of type "KONSIGNACIJA_PRIJEM_V"
 * together with its list of Artikalkonsignacija items. The constructor takes the document selected
 * in the parent's table or creates a new one, then initGUI builds the toolbar, the two read-only
 * total fields and an item table over the document's own item list. For a new document,
 * shouldBeShown asks for an RJ, saves the header and inserts it into the parent's table.
 * actionPerformed runs the toolbar commands: it deletes items itself inside a transaction, opens
 * the Dodavanje or Arhiviranje dialog for the other commands, and then rereads the totals and the
 * item count from the document.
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
import rs.evvinor.konsignacije.gui.prijemVelikoprodaja.Arhiviranje;
import rs.evvinor.konsignacije.gui.prijemVelikoprodaja.Dodavanje;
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

public class PzDialogPrijemVelikoprodaja extends PzDialogInsert {

    private JScrollPane jScrollPane;
    private PzToolBarIcon icnArhiva;
    private PzToolBarIcon icnDodavanje;
    private PzToolBarIcon icnIzmena;
    private PzDoubleField vrednostSaPorezom;
    private JLabel jLabel2;
    private PzDoubleField vrednostBezPoreza;
    private JLabel jLabel1;
    private JToolBar jToolBar;
    /**
     * The parent dialog's document table. In edit mode the document comes from its selection, and
     * a newly saved document is inserted into it.
     */
    private PzTable tableInterni;
    /**
     * The document shown in the dialog. Its item list feeds the table, and its total fields are
     * read back into the two total fields after each action.
     */
    private Konsignacija konsignacija;
    /**
     * Edit mode: true when an existing document was selected, false when a new one is being
     * entered.
     */
    private boolean izmena;
    private PzToolBarIcon icnBrisanje;
    /**
     * The receiving RJ chosen in shouldBeShown; it is set only for a new document.
     */
    private Radnajedinica ulaznaRJ;
    private PzTable table;
    private Stanje stanjeIzlaz;
    /**
     * Holds the document's item list while an item is being deleted, so a failed delete can put
     * the item back.
     */
    private List<Artikalkonsignacija> artkonsigs;
    /**
     * Target of finish, which closes this parent along with this dialog.
     */
    private PzDialogDokumentiPrijemVelikoprodaja parent;
    private Brojacrj brojac;
    private PzStatusBar statusBar;
    private JLabel jlStatusBar = new JLabel();
    /**
     * Shows the number of rows in the item table and is updated by refresh.
     */
    private JLabel brDok = new JLabel();
    private PzPanel pzPanelN;
    private PzPanel pzPanelC;
    private PzPanel mainPanel;

    /**
     * Returns an instance without an initialized GUI.
     */
    public static Object getGUIBuilderInstance() {
        return new PzDialogPrijemVelikoprodaja(Boolean.FALSE);
    }

    /**
     * Main method to display this
     * JDialog
     */
    public static void main(final String[] args) {
        // Uses the JFrame constructor, which sets only a new Konsignacija: izmena stays false, and
        // parent and tableInterni stay null.
        SwingUtilities.invokeLater(new Runnable() {

            @Override
            public void run() {
                JFrame frame = new JFrame();
                PzDialogPrijemVelikoprodaja inst = new PzDialogPrijemVelikoprodaja(frame);
                inst.setVisible(true);
            }
        });
    }

    public PzDialogPrijemVelikoprodaja(JFrame frame) {
        super(frame);
        konsignacija = new Konsignacija();
    }

    /**
     * In edit mode the document is the entity selected in the given table (with none selected the
     * dialog is neither built nor shown). Otherwise a new, unsaved Konsignacija is created and
     * saved later in shouldBeShown. initGUI must run before refresh and paintPanel, because both
     * use components that initGUI creates.
     */
    public PzDialogPrijemVelikoprodaja(PzDialog parent, boolean izmena, Object ta, Object objKonsignacija) {
        super(parent);
        // A parent of any other dialog type fails here with a ClassCastException.
        this.parent = (PzDialogDokumentiPrijemVelikoprodaja) parent;
        tableInterni = (PzTable) ta;
        if (izmena) {
            // getSelectedEntity can return null when no row is selected. The null check below then
            // skips building the GUI, and shouldBeShown returns false.
            konsignacija = (Konsignacija) tableInterni.getSelectedEntity();
        } else {
            konsignacija = new Konsignacija();
        }
        this.izmena = izmena;
        if (konsignacija != null) {
            initGUI();

            refresh();

            paintPanel();
        }
    }

    /**
     * Sets nothing: every field stays at its default, apart from the two status bar labels built
     * by their initializers.
     */
    public PzDialogPrijemVelikoprodaja(Boolean initGUI) {
    }

    /**
     * Updates the item count shown in the status bar.
     */
    private void refresh() {
        // invokeLater runs the update on the event thread after the events already queued, so the
        // count reflects the table after the current change.
        SwingUtilities.invokeLater(new Runnable() {

            public void run() {
                brDok.setText(table.getRowCount() + "");
            }
        });
    }

    /**
     * This method paints PzPanel's with a gradient.
     */
    private void paintPanel() {
        mainPanel.setPaintGradient(true);
        // A "gradient" session parameter that is not a PzGradient makes this cast throw.
        if (getSession().getParameter("gradient") != null) {
            mainPanel.setGradient((PzGradient) getSession().getParameter("gradient"));
        } else {
            mainPanel.setGradient(PzGradient.DEFAULT_GRADIENT);
        }
    }

    @Override
    protected void initGUI() {
        try {
            // A new document has no RJ yet, so its title is set in shouldBeShown once the RJ is
            // chosen.
            if (izmena) {
                setTitle("PRIJEMNICA ROBE U: " + konsignacija.getRadnajedinica().getId().getOznRj() + "(" + konsignacija.getRadnajedinica().getgTip() + ") " + konsignacija.getRadnajedinica().getNaziv());
            }
            BorderLayout thisLayout = new BorderLayout();
            this.getContentPane().setLayout(thisLayout);
            mainPanel = new PzPanel();
            GridBagLayout mainPanelLayout = new GridBagLayout();
            // A single column with three rows: the toolbar in row 0 (100 px), the totals in row 1
            // (61 px), and the item table in row 2, whose weight of 20 gives it all the extra
            // height.
            mainPanelLayout.columnWidths = new int[]{7};
            mainPanelLayout.rowHeights = new int[]{100, 61, 7};
            mainPanelLayout.columnWeights = new double[]{0.1};
            mainPanelLayout.rowWeights = new double[]{0.0, 0.0, 20.0};
            this.getContentPane().add(mainPanel, BorderLayout.CENTER);
            mainPanel.setLayout(mainPanelLayout);
            {
                pzPanelN = new PzPanel();
                mainPanel.add(pzPanelN, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                GridBagLayout pzPanel1Layout = new GridBagLayout();
                pzPanelN.setLayout(pzPanel1Layout);
                pzPanel1Layout.rowWeights = new double[]{0.0};
                pzPanel1Layout.rowHeights = new int[]{25};
                pzPanel1Layout.columnWeights = new double[]{0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.1};
                // Label, field, a 30 px gap, label and field fill columns 0 to 4. The last column,
                // with weight 0.1, takes the remaining width.
                pzPanel1Layout.columnWidths = new int[]{115, 145, 30, 115, 145, 99, 324};
                pzPanelN.setOpaque(false);
                {
                    jLabel1 = new JLabel();
                    pzPanelN.add(jLabel1, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 10, 0, 10), 0, 0));
                    jLabel1.setText("Iznos bez poreza");
                }
                {
                    vrednostBezPoreza = new PzDoubleField();
                    pzPanelN.add(vrednostBezPoreza, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                    // The total fields cannot take focus, so the user cannot edit them. The code
                    // sets their values after every add, edit, archive or delete.
                    vrednostBezPoreza.setVal(konsignacija.getIznosBezPoreza());
                    vrednostBezPoreza.setFocusable(false);
                }
                {
                    jLabel2 = new JLabel();
                    pzPanelN.add(jLabel2, new GridBagConstraints(3, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                    jLabel2.setText("Iznos sa porezom");
                }
                {
                    vrednostSaPorezom = new PzDoubleField();
                    pzPanelN.add(vrednostSaPorezom, new GridBagConstraints(4, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 10, 0, 0), 0, 0));
                    vrednostSaPorezom.setVal(konsignacija.getIznosSaPorezom());
                    vrednostSaPorezom.setFocusable(false);
                }
            }
            {
                pzPanelC = new PzPanel();
                GridBagLayout pzPanel2Layout = new GridBagLayout();
                mainPanel.add(pzPanelC, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                pzPanelC.setLayout(pzPanel2Layout);
                pzPanel2Layout.rowWeights = new double[]{0.1};
                pzPanel2Layout.rowHeights = new int[]{7};
                pzPanel2Layout.columnWeights = new double[]{0.1};
                pzPanel2Layout.columnWidths = new int[]{7};
                pzPanelC.setOpaque(false);
                {
                    jScrollPane = new JScrollPane();
                    pzPanelC.add(jScrollPane, new GridBagConstraints(0, 0, 4, 4, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 10, 10, 10), 0, 0));
                    jScrollPane.setOpaque(false);
                    // A new document has no item list yet. An empty IndirectList gives the table a
                    // non-null list to show and gives later actions a list to add to.
                    if (konsignacija.getArtikalkonsignacijas() == null) {
                        konsignacija.setArtikalkonsignacijas(new IndirectList());
                    }
                    table = new PzTable(konsignacija.getArtikalkonsignacijas(), Artikalkonsignacija.class);
                    // Pressing Enter in the table does the same as the Dodavanje button.
                    table.setEnterAction(new AbstractAction() {

                        public void actionPerformed(ActionEvent ae) {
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
                    icnDodavanje.setPreferredSize(new Dimension(75, 90));
                    icnDodavanje.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/konsignacije/resource/img/product_add.png")));
                    // Action commands are the strings actionPerformed switches on. The Arhiva
                    // button sends "Arhiviranje", not its label text.
                    icnDodavanje.setActionCommand("Dodavanje");
                    icnDodavanje.addActionListener(this);
                    icnDodavanje.setShortcut("insert");
                }
                {
                    icnIzmena = new PzToolBarIcon();
                    jToolBar.add(icnIzmena);
                    icnIzmena.setText("Izmena|(F3)");
                    icnIzmena.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/konsignacije/resource/img/product_edit.png")));
                    icnIzmena.setPreferredSize(new Dimension(70, 90));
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
                    icnBrisanje.setPreferredSize(new Dimension(61, 80));
                }
                {
                    icnArhiva = new PzToolBarIcon();
                    jToolBar.add(icnArhiva);
                    icnArhiva.setText("Arhiva|(ctrl+W)");
                    icnArhiva.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/konsignacije/resource/img/address_book.png")));
                    icnArhiva.setPreferredSize(new Dimension(80, 90));
                    icnArhiva.setActionCommand("Arhiviranje");
                    icnArhiva.addActionListener(this);
                    icnArhiva.setShortcut("ctrl+w");
                }
            }
            // The status bar shows the "Broj stavki" label followed by the item count in brDok.
            statusBar = new PzStatusBar();
            this.getContentPane().add(statusBar, BorderLayout.SOUTH);
            statusBar.add(jlStatusBar);
            this.jlStatusBar.setText("  Broj stavki");
            statusBar.add(brDok);
            brDok.setFocusable(false);
            brDok.setOpaque(false);
            this.setMinimumSize(new Dimension(900, 700));
        } catch (Exception e) {
            // A failure while building is passed to the handler, and the dialog may be left partly
            // built.
            PzMysqlExceptionHandler.handle(this, e);
        }
    }

    /**
     * Each click gets its own EntityManager, which the finally block closes on every path,
     * including the early returns. Only a failed delete or a failed child dialog reaches the
     * rollback below.
     */
    public void actionPerformed(ActionEvent ae) {
        EntityManager em = PzEntityManager.getEm();
        try {
            boolean edit = false;
            Object dialogTable = null;
            Object dialogKonsignacija = null;
            // The defaults, Dodavanje with edit false, serve the "Dodavanje" command and any
            // command not matched below.
            Class akcija = Dodavanje.class;
            String actionCommand = ((PzButton) ae.getSource()).getActionCommand();
            if (actionCommand.equals("Brisanje")) {
                if (table.getSelectedEntity() == null) {
                    JOptionPane.showMessageDialog(SwingUtilities.getRoot(this), "Niste odabrali stavku za brisanje.", "Obavestenje", JOptionPane.INFORMATION_MESSAGE);
                    return;
                }
                // Nothing is deleted unless the user answers Yes.
                boolean readyToDelete = (JOptionPane.showConfirmDialog(this, "Da li ste sigurni?", "Brisanje", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION);
                if (!readyToDelete) {
                    return;
                }
                Artikalkonsignacija artkons = (Artikalkonsignacija) table.getSelectedEntity();
                // The old totals are saved so that a failed database delete can restore them
                // exactly.
                BigDecimal stariIznosBezPoreza = konsignacija.getIznosBezPoreza();
                BigDecimal stariIznosSaPorezom = konsignacija.getIznosSaPorezom();
                BigDecimal stariPdvIznos = konsignacija.getPdvIznos();
                // Example: an item at 100.0 without tax and 120.0 with tax, quantity 3, subtracts
                // 300.00 and 360.00. Totals of 500.00 and 600.00 become 200.00 and 240.00. The PDV
                // amount is then recomputed as 240.00 − 200.00 = 40.00, not reduced by the item's
                // share.
                konsignacija.setIznosBezPoreza(konsignacija.getIznosBezPoreza().subtract(PzMathUtility.roundToBigDecimal(artkons.getCenaBezPoreza() * artkons.getKolicina())));
                konsignacija.setIznosSaPorezom(konsignacija.getIznosSaPorezom().subtract(PzMathUtility.roundToBigDecimal(artkons.getCenaSaPorezom() * artkons.getKolicina())));
                konsignacija.setPdvIznos(konsignacija.getIznosSaPorezom().subtract(konsignacija.getIznosBezPoreza()));
                artkonsigs = konsignacija.getArtikalkonsignacijas();
                // The index is kept so that, on failure, the item goes back at the same position
                // in the list.
                int indeksStavke = artkonsigs.indexOf(artkons);
                artkonsigs.remove(artkons);
                konsignacija.setArtikalkonsignacijas(artkonsigs);

                vrednostBezPoreza.setVal(konsignacija.getIznosBezPoreza());
                vrednostSaPorezom.setVal(konsignacija.getIznosSaPorezom());
                try {
                    em.getTransaction().begin();
                    // em.find returns a copy managed by this EntityManager, and JPA's remove
                    // accepts only managed entities. merge then writes the reduced totals in the
                    // same transaction.
                    em.remove(em.find(Artikalkonsignacija.class, artkons.getId()));
                    em.merge(konsignacija);
                    em.getTransaction().commit();
                } catch (Exception ex) {
                    // The in-memory document, the fields and the table go back to their state
                    // before the delete. A rollback cannot do this, because these objects live
                    // outside the transaction.
                    konsignacija.setIznosBezPoreza(stariIznosBezPoreza);
                    konsignacija.setIznosSaPorezom(stariIznosSaPorezom);
                    konsignacija.setPdvIznos(stariPdvIznos);
                    artkonsigs.add(indeksStavke, artkons);
                    konsignacija.setArtikalkonsignacijas(artkonsigs);
                    vrednostBezPoreza.setVal(konsignacija.getIznosBezPoreza());
                    vrednostSaPorezom.setVal(konsignacija.getIznosSaPorezom());
                    table.refreshData();
                    // The rethrow sends the error to the outer catch, which rolls back the
                    // transaction and reports it.
                    throw ex;
                }
                table.refreshData();
                refresh();
                return;
            } else if (actionCommand.equals("Izmena")) {
                // With no rows, Izmena does nothing. Otherwise it opens the Dodavanje dialog with
                // edit set to true.
                if (table.getRowCount() == 0) {
                    return;
                }
                edit = true;
                actionCommand = "Dodavanje";
                akcija = Dodavanje.class;
            } else if (actionCommand.equals("Arhiviranje")) {
                // A receipt can be archived only if it has at least one item; otherwise the user
                // is told so and nothing opens.
                if (table.getRowCount() == 0) {
                    JOptionPane.showMessageDialog(SwingUtilities.getRoot(this), "Nije uneta nijedna stavka na prijemnici.", "Obavestenje", JOptionPane.INFORMATION_MESSAGE);
                    return;
                }
                akcija = Arhiviranje.class;
            }
            // The child dialog gets this item table and this document. When showDialog returns,
            // the count and the totals are reread from the document.
            dialogTable = table;
            dialogKonsignacija = konsignacija;
            showDialog(akcija, edit, dialogTable, dialogKonsignacija);
            refresh();
            vrednostBezPoreza.setVal(konsignacija.getIznosBezPoreza());
            vrednostSaPorezom.setVal(konsignacija.getIznosSaPorezom());
        } catch (Exception e) {
            // The rollback only undoes database work. A failed item deletion restores the totals
            // and the item list itself.
            if (em.getTransaction().isActive()) {
                em.getTransaction().rollback();
            }
            PzMysqlExceptionHandler.handle(this, e);
        } finally {
            em.close();
        }
    }

    /**
     * The insert and update hooks are empty. The header is saved in shouldBeShown, and items are
     * deleted in actionPerformed.
     */
    @Override
    protected void setHeaderOnInsert() {
    }

    @Override
    protected void onInsert() {
    }

    @Override
    protected void setHeaderOnUpdate() {
    }

    @Override
    protected void onUpdate() {
    }

    /**
     * In edit mode the document already exists, so the dialog is shown if one was selected. For a
     * new document the user must pick an RJ of type "T". If the choice is cancelled, nothing is
     * saved and false is returned.
     */
    public boolean shouldBeShown() {
        if (izmena) {
            return konsignacija != null;
        }
        boolean result = false;
        // Only RJs of type "T" are offered. A null result, when the choice is cancelled, skips
        // saving and returns false.
        ulaznaRJ = PzDialogRJ.getRJ(this, new String[]{"T"});
        if (ulaznaRJ != null) {
            result = true;
            setTitle("PRIJEMNICA ROBE U: " + ulaznaRJ.getId().getOznRj() + "(" + ulaznaRJ.getgTip() + ") " + ulaznaRJ.getNaziv());
            EntityManager em = PzEntityManager.getEm();
            try {
                if (konsignacija == null) {
                    konsignacija = new Konsignacija();
                }
                // Fixed starting values for a new receipt: not reversed, not archived, not posted,
                // and with no discount.
                konsignacija.setStorno(0);
                konsignacija.setArhiviran((short) 0);
                konsignacija.setTip("KONSIGNACIJA_PRIJEM_V");

                em.getTransaction().begin();
                konsignacija.setRadnajedinica(ulaznaRJ);
                konsignacija.setDatum(new Date(new java.util.Date().getTime()));
                konsignacija.setProknjizen((short) 0);
                konsignacija.setProcRabata(0d);
                // Totals start at zero, so the subtractions made when an item is deleted always
                // start from non-null values.
                konsignacija.setIznosBezPoreza(new BigDecimal(0));
                konsignacija.setIznosSaPorezom(new BigDecimal(0));
                konsignacija.setPdvIznos(new BigDecimal(0));
                konsignacija.setRjUlaz(ulaznaRJ.getPunNaziv());
                // The document is saved through the shared document manager with this
                // transaction's EntityManager. The commit on the next line finishes the save.
                PzDokumentManager.getInstance().snimiDokument(konsignacija, true, null, em);
                em.getTransaction().commit();

                // The new document appears in the parent's table only after the commit has
                // succeeded.
                tableInterni.insert(konsignacija, false);
            } catch (Exception e) {
                if (em.getTransaction().isActive()) {
                    em.getTransaction().rollback();
                }
                // A failed save returns false, so the dialog is not shown.
                result = false;
                PzMysqlExceptionHandler.handle(this, e);
            } finally {
                em.close();
            }
        }
        return result;
    }
    
    /**
     * Ignores its arguments: this dialog always works on the document fixed at construction.
     */
    @Override
    public void setEntity(PzEntity pe, Component comp) {
        
    }

    /**
     * Closes the parent dialog first, then disposes this one.
     */
    public void finish() {
        parent.finish();
        dispose();
    }
}

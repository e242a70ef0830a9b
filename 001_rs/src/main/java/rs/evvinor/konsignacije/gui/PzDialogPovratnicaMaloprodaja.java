/*
 * A dialog for entering a retail return document, a Konsignacija of type
 * KONSIGNACIJA_POVRATNICA_M, with its item lines shown in a table. For a new document,
 * shouldBeShown asks the user for an ET unit, fills in the header and saves it in its own
 * transaction, then inserts it into the documents table passed in by the parent. For an edit, the
 * document is the one selected in that table. Toolbar buttons lead to actionPerformed. Deleting a
 * line recomputes the header totals and removes the line in a transaction, putting totals and list
 * back if the save fails. Adding and archiving open the Dodavanje or Arhiviranje dialog with the
 * item table and the document, and afterwards totals and the line count are shown again. finish
 * closes both this dialog and its parent.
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
import rs.evvinor.konsignacije.gui.povratnicaMaloprodaja.Arhiviranje;
import rs.evvinor.konsignacije.gui.povratnicaMaloprodaja.Dodavanje;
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

public class PzDialogPovratnicaMaloprodaja extends PzDialogInsert
{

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
     * Documents table passed in as data1. It supplies the document for an edit and receives the
     * new document after it is saved.
     */
    private PzTable tableInterni;
    /**
     * The document header being worked on. Its item list backs table, and its amounts feed the two
     * read-only total fields.
     */
    private Konsignacija konsignacija;
    /**
     * True when editing a selected document, false when creating one. It picks the path taken in
     * the constructor, initGUI and shouldBeShown.
     */
    private boolean izmena;
    private PzToolBarIcon icnBrisanje;
    /**
     * Unit chosen in shouldBeShown for a new document; it becomes the document's radnajedinica and
     * supplies its rjUlaz text.
     */
    private Radnajedinica ulaznaRJ;
    /**
     * Item table built over the document's own item list, so removing a line from that list
     * changes what the table shows after refreshData.
     */
    private PzTable table;
    @SuppressWarnings("unused")
    private Stanje stanjeIzlaz;
    private List<Artikalkonsignacija> artkonsigs;
    private PzDialogDokumentiPovratnicaMaloprodaja parent;

    private Brojacrj brojac;
    private PzPanel mainPanel;
    private PzStatusBar statusBar;
    private JLabel jlStatusBar = new JLabel();
    /**
     * Shows the number of item lines; refresh keeps it up to date.
     */
    private JLabel brDok = new JLabel();

    /**
     * Opens the dialog on its own with a bare frame. That constructor only sets an empty document
     * and does not call initGUI itself.
     */
    public static void main(String[] args)
    {
        SwingUtilities.invokeLater(new Runnable()
        {

            public void run()
            {
                JFrame frame = new JFrame();
                PzDialogPovratnicaMaloprodaja inst = new PzDialogPovratnicaMaloprodaja(frame);
                inst.setVisible(true);
            }
        });
    }

    public PzDialogPovratnicaMaloprodaja(JFrame frame)
    {
        super(frame);
        konsignacija = new Konsignacija();
    }

    /**
     * parent must be a PzDialogDokumentiPovratnicaMaloprodaja, or the cast throws
     * ClassCastException. data1 must be the PzTable of documents. When izmena is true, its
     * selected entity is the document edited here (with none selected the dialog is neither built
     * nor shown).
     */
    public PzDialogPovratnicaMaloprodaja(PzDialog parent, boolean izmena, Object data1, Object data2)
    {
        super(parent);
        this.parent = (PzDialogDokumentiPovratnicaMaloprodaja) parent;
        tableInterni = (PzTable) data1;
        if (izmena == true)
        {
            konsignacija = (Konsignacija) tableInterni.getSelectedEntity();
        }
        else
        {
            konsignacija = new Konsignacija();
        }
        this.izmena = izmena;
        // initGUI must run before refresh and paintPanel, since both use components it creates
        // (table and mainPanel).
        if (konsignacija != null)
        {
            initGUI();
            refresh();
            paintPanel();
        }
    }

    /**
     * Queues the count update on the event thread, so brDok shows the table's row count as it
     * stands when the task runs, after the current handler has finished.
     */
    private void refresh()
    {
        SwingUtilities.invokeLater(new Runnable()
        {

            public void run()
            {
                brDok.setText(String.valueOf(table.getRowCount()));
            }
        });

    }

    /**
     * Turns on the gradient background of mainPanel. It uses the session's "gradient" parameter,
     * cast to PzGradient, or the default gradient when the parameter is absent.
     */
    private void paintPanel()
    {
        this.mainPanel.setPaintGradient(true);
        if (this.getSession().getParameter("gradient") != null)
        {
            this.mainPanel.setGradient((PzGradient) this.getSession().getParameter("gradient"));
        }
        else
        {
            this.mainPanel.setGradient(PzGradient.DEFAULT_GRADIENT);
        }

    }

    @Override
    protected void initGUI()
    {

        try
        {
            this.setPreferredSize(new java.awt.Dimension(1024, 786));

            // Only an edited document has a unit at this point; for a new one, shouldBeShown sets
            // the title once the unit is chosen.
            if (izmena == true)
            {
                setTitle("POVRATNICA ROBE IZ: " + konsignacija.getRadnajedinica().getId().getOznRj() + "("
                    + konsignacija.getRadnajedinica().getgTip() + ") " + konsignacija.getRadnajedinica().getNaziv()); 
            }

            BorderLayout thisLayout = new BorderLayout();
            getContentPane().setLayout(thisLayout);

            mainPanel = new PzPanel();
            GridBagLayout mainPanelLayout = new GridBagLayout();
            // Row 0 holds the toolbar, row 1 the two totals and row 2 the item table, which takes
            // nearly all extra height through its 20.1 weight.
            mainPanelLayout.columnWidths = new int[] { 7, 7 };
            mainPanelLayout.rowHeights = new int[] { 69, 47, 7 };
            mainPanelLayout.columnWeights = new double[] { 0.0, 0.1 };
            mainPanelLayout.rowWeights = new double[] { 0.0, 0.0, 20.1 };
            getContentPane().add(mainPanel, BorderLayout.CENTER);
            mainPanel.setLayout(mainPanelLayout);
            mainPanel.setOpaque(false);
            {
                pzPanelN = new PzPanel();
                mainPanel.add(pzPanelN, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
                    GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                GridBagLayout pzPanelNLayout = new GridBagLayout();
                pzPanelNLayout.rowWeights = new double[] { 0.0, 0.0, 0.0 };
                pzPanelNLayout.rowHeights = new int[] { 6, 25, 7 };
                pzPanelNLayout.columnWeights = new double[] { 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.1 };
                pzPanelNLayout.columnWidths = new int[] { 111, 150, 20, 110, 150, 99, 324 };
                pzPanelN.setLayout(pzPanelNLayout);
                pzPanelN.setOpaque(false);
                {
                    jLabel1 = new JLabel();
                    pzPanelN.add(jLabel1, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
                        GridBagConstraints.BOTH, new Insets(0, 10, 0, 0), 0, 0));
                    jLabel1.setText("Iznos bez poreza");
                }
                {
                    vrednostBezPoreza = new PzDoubleField();
                    pzPanelN.add(vrednostBezPoreza, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0,
                        GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                    // The totals are filled from the header and cannot take focus; they change
                    // only through this dialog's code, after a delete or a child dialog.
                    vrednostBezPoreza.setVal(konsignacija.getIznosBezPoreza());
                    vrednostBezPoreza.setFocusable(false); 
                }
                {
                    jLabel2 = new JLabel();
                    pzPanelN.add(jLabel2, new GridBagConstraints(3, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
                        GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                    jLabel2.setText("Iznos sa porezom");
                }
                {
                    vrednostSaPorezom = new PzDoubleField();
                    pzPanelN.add(vrednostSaPorezom, new GridBagConstraints(4, 1, 1, 1, 0.0, 0.0,
                        GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 10, 0, 0), 0, 0)); 
                    vrednostSaPorezom.setVal(konsignacija.getIznosSaPorezom());
                    vrednostSaPorezom.setFocusable(false);
                }
            }
            {
                pzPanelC = new PzPanel();
                GridBagLayout pzPanelCLayout = new GridBagLayout();
                mainPanel.add(pzPanelC, new GridBagConstraints(0, 2, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER,
                    GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                pzPanelC.setLayout(pzPanelCLayout);
                pzPanelCLayout.rowWeights = new double[] { 0.1 };
                pzPanelCLayout.rowHeights = new int[] { 7 };
                pzPanelCLayout.columnWeights = new double[] { 0.1 };
                pzPanelCLayout.columnWidths = new int[] { 7 };
                pzPanelC.setOpaque(false);
                {
                    jScrollPane = new JScrollPane();
                    pzPanelC.add(jScrollPane, new GridBagConstraints(0, 0, 4, 4, 0.0, 0.0, GridBagConstraints.CENTER,
                        GridBagConstraints.BOTH, new Insets(10, 10, 10, 10), 0, 0));
                    jScrollPane.setOpaque(false);
                    // A new document has no item list yet, so an empty IndirectList is set for the
                    // table to show.
                    if (konsignacija.getArtikalkonsignacijas() == null)
                    {
                        konsignacija.setArtikalkonsignacijas(new IndirectList());
                    }
                    table = new PzTable(konsignacija.getArtikalkonsignacijas(), Artikalkonsignacija.class);
                    // Pressing Enter in the table clicks the add button, opening the add dialog
                    // just like Insert.
                    table.setEnterAction(new AbstractAction()
                    {

                        public void actionPerformed(ActionEvent e)
                        {
                            icnDodavanje.doClick();
                        }
                    });
                    jScrollPane.setViewportView(table);

                }
            }
            {
                jToolBar = new JToolBar();
                mainPanel.add(jToolBar, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
                    GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                FlowLayout jToolBarLayout = new FlowLayout();
                jToolBar.setLayout(jToolBarLayout);
                jToolBarLayout.setAlignment(FlowLayout.LEFT);
                jToolBar.setOpaque(false);
                {
                    icnDodavanje = new PzToolBarIcon();
                    jToolBar.add(icnDodavanje);
                    icnDodavanje.setText("Dodavanje|(ins)");
                    icnDodavanje.setPreferredSize(new java.awt.Dimension(90, 90));
                    icnDodavanje.setIcon(new ImageIcon(getClass().getClassLoader().getResource(
                        "rs/evvinor/konsignacije/resource/img/product_add.png")));
                    // Each action command is matched by text in actionPerformed, so changing these
                    // strings means changing the comparisons there too.
                    icnDodavanje.setActionCommand("Dodavanje");
                    icnDodavanje.addActionListener(this);
                    icnDodavanje.setShortcut("insert");
                }
                {
                    icnIzmena = new PzToolBarIcon();
                    jToolBar.add(icnIzmena);
                    icnIzmena.setText("Izmena|(F3)");
                    icnIzmena.setIcon(new ImageIcon(getClass().getClassLoader().getResource(
                        "rs/evvinor/konsignacije/resource/img/product_edit.png")));
                    icnIzmena.setPreferredSize(new java.awt.Dimension(90, 90));
                    icnIzmena.setActionCommand("Izmena");
                    icnIzmena.addActionListener(this);
                    icnIzmena.setShortcut("f3");
                }
                {
                    icnBrisanje = new PzToolBarIcon();
                    jToolBar.add(icnBrisanje);
                    icnBrisanje.setText("Brisanje|(del)");
                    icnBrisanje.setIcon(new ImageIcon(getClass().getClassLoader().getResource(
                        "rs/evvinor/konsignacije/resource/img/box_delete.png")));
                    icnBrisanje.setActionCommand("Brisanje");
                    icnBrisanje.addActionListener(this);
                    icnBrisanje.setShortcut("delete");
                }
                {
                    icnArhiva = new PzToolBarIcon();
                    jToolBar.add(icnArhiva);
                    icnArhiva.setText("Arhiva|(ctrl+W)");
                    icnArhiva.setIcon(new ImageIcon(getClass().getClassLoader().getResource(
                        "rs/evvinor/konsignacije/resource/img/address_book.png")));
                    icnArhiva.setPreferredSize(new java.awt.Dimension(90, 90));
                    icnArhiva.setActionCommand("Arhiviranje");
                    icnArhiva.addActionListener(this);
                    icnArhiva.setShortcut("ctrl+w");
                }
            }
            {
                // Status bar with the label "Broj stavki" followed by brDok, the line count that
                // refresh fills in.
                statusBar = new PzStatusBar();
                getContentPane().add(statusBar, BorderLayout.SOUTH);
                statusBar.add(jlStatusBar);
                jlStatusBar.setText("  Broj stavki ");
                statusBar.add(brDok);
                brDok.setFocusable(false);
                brDok.setOpaque(false);
            }
            setMinimumSize(new java.awt.Dimension(900, 700));
        }
        catch (Exception e)
        {
            PzMysqlExceptionHandler.handle(this, e);
        }
    }

    /**
     * Dispatches on the button's action command. Brisanje and Izmena finish inside their own
     * branches. Arhiviranje switches the child dialog to Arhiviranje, and every other command,
     * such as Dodavanje, falls through with the Dodavanje default.
     */
    @SuppressWarnings("unchecked")
    @Override
    public void actionPerformed(final ActionEvent e)
    {
        // One entity manager is used both for the delete transaction and for the rollback in the
        // outer catch.
        EntityManager em = PzEntityManager.getEm();
        try
        {
            boolean izmenaDok = false;
            Object data1 = null;
            Object data2 = null;
            Class action = Dodavanje.class;
            PzButton objectSource = (PzButton) e.getSource();
            String actionCommand = objectSource.getActionCommand();
            if (actionCommand.equals("Brisanje"))
            {
                if (table.getSelectedEntity() == null)
                {
                    JOptionPane.showMessageDialog(SwingUtilities.getRoot(this), "Niste odabrali stavku za brisanje.",
                        "Obavestenje", JOptionPane.INFORMATION_MESSAGE);
                    return;
                }

                boolean result = JOptionPane.showConfirmDialog(this, "Da li ste sigurni?", "Brisanje",
                    JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION;
                if (result == false)
                {
                    return;
                }

                Artikalkonsignacija artkons = (Artikalkonsignacija) table.getSelectedEntity();
                // The old totals are kept so they can be put back if the database step fails.
                BigDecimal stariBezPoreza = konsignacija.getIznosBezPoreza();
                BigDecimal stariSaPorezom = konsignacija.getIznosSaPorezom();
                BigDecimal stariPdv = konsignacija.getPdvIznos();
                // Each line amount is price times quantity, rounded to BigDecimal, and is taken
                // off the header; PDV is then worked out as the new gross minus the new net.
                // Example: net 1000 and gross 1200, and a line of 3 at 100 net and 120 gross. The
                // totals become 700 and 840, and PDV becomes 140.
                konsignacija.setIznosBezPoreza(konsignacija.getIznosBezPoreza().subtract(
                    PzMathUtility.roundToBigDecimal((artkons.getCenaBezPoreza() * artkons.getKolicina()))));
                konsignacija.setIznosSaPorezom(konsignacija.getIznosSaPorezom().subtract(
                    PzMathUtility.roundToBigDecimal((artkons.getCenaSaPorezom() * artkons.getKolicina()))));
                konsignacija.setPdvIznos(konsignacija.getIznosSaPorezom().subtract(konsignacija.getIznosBezPoreza()));

                artkonsigs = konsignacija.getArtikalkonsignacijas();
                // The line's position is kept before it is removed, so a failed save can put it
                // back in the same place.
                int staraPozicija = artkonsigs.indexOf(artkons);
                artkonsigs.remove(artkons);
                konsignacija.setArtikalkonsignacijas(artkonsigs);
                vrednostBezPoreza.setVal(konsignacija.getIznosBezPoreza());
                vrednostSaPorezom.setVal(konsignacija.getIznosSaPorezom());

                try
                {
                    // Deleting the line, looked up again by id through em, and merging the updated
                    // header are committed together.
                    em.getTransaction().begin();
                    em.remove(em.find(Artikalkonsignacija.class, artkons.getId()));
                    em.merge(konsignacija);
                    em.getTransaction().commit();
                }
                catch (Exception ex)
                {
                    // On failure the totals, the item list and the fields are restored. The
                    // exception is then rethrown to the outer catch, which rolls back the
                    // still-active transaction and reports the error.
                    konsignacija.setIznosBezPoreza(stariBezPoreza);
                    konsignacija.setIznosSaPorezom(stariSaPorezom);
                    konsignacija.setPdvIznos(stariPdv);
                    // The line is put back only if it was found in the list and is not already
                    // there.
                    if (staraPozicija >= 0 && !artkonsigs.contains(artkons))
                    {
                        artkonsigs.add(staraPozicija, artkons);
                    }
                    vrednostBezPoreza.setVal(konsignacija.getIznosBezPoreza());
                    vrednostSaPorezom.setVal(konsignacija.getIznosSaPorezom());
                    table.refreshData();
                    throw ex;
                }

                // refreshData redraws the table from the shortened list, and refresh updates the
                // line count.
                table.refreshData();
                refresh();
                return;
            }
            if (actionCommand.equals("Izmena"))
            {
                // Editing a line is not offered; the message tells the user to delete the line and
                // add it again.
                JOptionPane.showMessageDialog(SwingUtilities.getRoot(this), "Izmena nemoguća. Probaj brisanje pa dodavanje.", "Obavestenje",
                        JOptionPane.INFORMATION_MESSAGE);
                return;
            }
            if (actionCommand.equals("Arhiviranje"))
            {
                // Archiving needs at least one item line; otherwise the user is told so and
                // nothing opens.
                if (table.getRowCount() == 0)
                {
                    JOptionPane.showMessageDialog(SwingUtilities.getRoot(this), "Nije uneta nijedna stavka na povratnici.",
                        "Obavestenje", JOptionPane.INFORMATION_MESSAGE);
                    return;
                }
                action = Arhiviranje.class;
            }
            // The child dialog receives the item table and the document; izmenaDok is never
            // changed from false in this method.
            data1 = table;
            data2 = konsignacija;
            showDialog(action, izmenaDok, data1, data2);
            // After showDialog the totals are read again from the document, and the line count is
            // refreshed.
            vrednostBezPoreza.setVal(konsignacija.getIznosBezPoreza());
            vrednostSaPorezom.setVal(konsignacija.getIznosSaPorezom());
            refresh();
        }
        catch (Exception e1)
        {
            // Rolls back only a transaction that is still open, such as one left by the rethrown
            // delete failure, then reports the error.
            if (em.getTransaction().isActive())
            {
                em.getTransaction().rollback();
            }
            PzMysqlExceptionHandler.handle(this, e1);
        }
    }

    /**
     * Left empty; this dialog saves the header in shouldBeShown and removes lines in
     * actionPerformed.
     */
    @Override
    protected void onInsert()
    {
    }

    @Override
    protected void onUpdate()
    {
    }

    /**
     * Decides whether the dialog opens. Editing opens if a document was selected. A new document
     * first needs an ET unit; if none is chosen, it returns false and nothing is saved.
     */
    public boolean shouldBeShown()
    {
        // For an edit nothing is asked or saved; the result only checks that a document was
        // selected.
        if (izmena == true)
        {
            return konsignacija != null;
        }
        boolean result = false;

        // The unit picker is limited to units of type "ET".
        ulaznaRJ = PzDialogRJ.getRJ(this, new String[] { "ET" });

        if (ulaznaRJ != null)
        {
            result = true;
            // The title names the chosen unit by code, type and name, the same format initGUI uses
            // for an edit.
            this.setTitle("POVRATNICA ROBE IZ: " + ulaznaRJ.getId().getOznRj() + "(" + ulaznaRJ.getgTip() + ") "
            + ulaznaRJ.getNaziv());
            EntityManager em = PzEntityManager.getEm();
            try
            {
                if (konsignacija == null)
                {
                    konsignacija = new Konsignacija();
                }
                // A new header starts with no storno, not archived, not posted, zero rabat, zero
                // amounts and today's date.
                konsignacija.setStorno(0);
                konsignacija.setArhiviran((short) 0);
                konsignacija.setTip("KONSIGNACIJA_POVRATNICA_M");
                // The header is saved through PzDokumentManager.snimiDokument with this entity
                // manager, inside the transaction committed right after.
                em.getTransaction().begin();
                konsignacija.setRadnajedinica(ulaznaRJ);
                konsignacija.setDatum(new Date(new java.util.Date().getTime()));
                konsignacija.setProknjizen((short) 0);
                konsignacija.setProcRabata(0.0);
                konsignacija.setIznosBezPoreza(new BigDecimal(0));
                konsignacija.setIznosSaPorezom(new BigDecimal(0));
                konsignacija.setPdvIznos(new BigDecimal(0));
                konsignacija.setRjUlaz(ulaznaRJ.getPunNaziv());
                PzDokumentManager.getInstance().snimiDokument(konsignacija, true, null, em);
                em.getTransaction().commit();

                // The document reaches the documents table only after a successful commit, so a
                // failed save leaves that table unchanged.
                tableInterni.insert(konsignacija, false);
            }
            catch (Exception e)
            {
                // On failure the open transaction is rolled back, the dialog is kept from opening
                // by returning false, and the error is reported.
                if (em.getTransaction().isActive())
                {
                    em.getTransaction().rollback();
                }
                result = false;
                PzMysqlExceptionHandler.handle(this, e);
            }

        }

        return result;
    }

    @Override
    public void setEntity(PzEntity e, Component source)
    {

    }

    @Override
    protected void setHeaderOnInsert()
    {
    }

    @Override
    protected void setHeaderOnUpdate()
    {
    }

    /**
     * Gives a GUI builder an instance made through the Boolean constructor, which builds no
     * components.
     */
    public static Object getGUIBuilderInstance()
    {
        return new PzDialogPovratnicaMaloprodaja(Boolean.FALSE);
    }

    /**
     * Builds nothing, so konsignacija, parent and all components stay null on an instance made
     * this way.
     */
    public PzDialogPovratnicaMaloprodaja(Boolean initGUI)
    {
    }

    /**
     * Calls finish on the parent documents dialog and then disposes this one. parent is set only
     * by the constructor that takes a PzDialog.
     */
    public void finish()
    {
        parent.finish();
        this.dispose();
    }
}

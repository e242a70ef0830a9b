/*
 * Shows the costs attached to one calculation taken from the session, lets the user add, edit,
 * delete or clear them, and keeps three read-only totals (external, internal, customs) in step
 * with the list. The constructor reads the calculation, builds the layout, applies the gradient,
 * then binds the cost list to a field that the three sum methods read. Toolbar buttons send their
 * action commands to actionPerformed. Deletions run inside a JPA transaction that merges the
 * calculation and closes the entity manager. Add and edit go through a separate dialog that
 * receives the calculation and an "update" flag through the session. Totals are recomputed after
 * every change.
 */
package rs.evvinor.proizvodnja.gui.prijemnice;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.math.BigDecimal;
import java.util.List;
import java.util.Vector;

import javax.persistence.EntityManager;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

import org.eclipse.persistence.indirection.IndirectList;

import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.entity.Kalkulacija;
import rs.evvinor.db.entity.Trosak;
import rs.evvinor.swing.PzButton;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.PzTable;
import rs.evvinor.swing.PzToolBarIcon;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;
import rs.evvinor.swing.fields.PzDoubleField;
import rs.evvinor.swing.util.PzGradient;
import rs.evvinor.swing.util.PzSwingUtility;

public class PzDialogTroskovi extends PzDialog {

    private static final long serialVersionUID = -7745443644331406254L;

    private PzToolBarIcon icnDodavanje;
    private JPanel jPanel2;
    private JPanel jPanel1;
    private JLabel jLabelInt;
    private JLabel jLabelEks;
    private PzToolBarIcon icnBrisanje;
    private PzToolBarIcon icnBrisiSve;
    private PzToolBarIcon icnIzmena;
    private JPanel pnlIznosi;
    private PzTable table;
    private JScrollPane scp;
    private JPanel jPanel3;
    private PzDoubleField txtCarinaTroskovi;
    private JLabel jLabelCarina;
    private PzDoubleField txtInterniTroskovi;
    private PzDoubleField txtExterniTroskovi;
    private JToolBar toolbar;

    /**
     * Calculation whose costs are shown. It is read from the session under "kalkulacija" and
     * passed back the same way before the add/edit dialog opens.
     */
    private Kalkulacija kalkulacija;
    /**
     * The calculation's cost list as it was at construction time, cast to Vector. The three sum
     * methods read only this field, so the totals follow this list and not the table.
     */
    private Vector<Trosak> vector;
    private PzPanel mainPanel;

    public PzDialogTroskovi(PzDialog dialog) {
        super(dialog);

        // This must come before initGUI, because the table is built from this calculation's cost
        // list.
        kalkulacija = (Kalkulacija) getSession().getParameter("kalkulacija");
        initGUI();
        // paintPanel depends on mainPanel, which only exists after initGUI has run.
        paintPanel();
        // Set before the sums below. With a null vector, every calculate method returns zero.
        vector = (Vector<Trosak>) kalkulacija.getTrosaks();
        txtExterniTroskovi.setVal(calculateExterniTroskovi());
        txtInterniTroskovi.setVal(calculateInterniTroskovi());
        txtCarinaTroskovi.setVal(calculateCarinaTroskovi());

        // For an archived calculation, adding is disabled. The combined total is published in the
        // session as "sumaTroskova". With totals of 100, 40 and 10, the value stored is 150.
        if (kalkulacija.getArhiviran() == 1) {
            icnDodavanje.setEnabled(false);
            double sumTroskova = txtExterniTroskovi.getVal() + txtInterniTroskovi.getVal() + txtCarinaTroskovi.getVal();
            getSession().putParameter("sumaTroskova", sumTroskova);
        }
    }

    /**
     * Turns on gradient painting for the main panel. A gradient stored in the session under
     * "gradient" takes priority, and PzGradient.DEFAULT_GRADIENT is used when none is stored.
     */
    private void paintPanel() {
        mainPanel.setPaintGradient(true);

        if (getSession().getParameter("gradient") != null) {
            mainPanel.setGradient((PzGradient) getSession().getParameter("gradient"));
        } else {
            mainPanel.setGradient(PzGradient.DEFAULT_GRADIENT);
        }
    }

    /**
     * Builds the layout. The toolbar goes north, a scroll pane with the cost table goes in the
     * centre, and a titled "Iznosi troškova" strip with the three totals goes south. Any exception
     * during construction is only printed, so the dialog can still open partly built.
     */
    private void initGUI() {
        try {
            this.mainPanel = new PzPanel();
            BorderLayout mainPanelLayout = new BorderLayout();
            mainPanel.setLayout(mainPanelLayout);
            getContentPane().add(mainPanel, BorderLayout.CENTER);
            this.setTitle("Troškovi");
            {
                jPanel2 = new JPanel();
                jPanel2.setOpaque(false);
                BorderLayout jPanel2Layout = new BorderLayout();
                jPanel2.setLayout(jPanel2Layout);
                mainPanel.add(jPanel2, BorderLayout.CENTER);
                // The outer and inner panels share the same 725×305 preferred size. The table's
                // scroll pane spans all four cells of the inner 4×4 grid and fills it with 5-pixel
                // insets.
                jPanel2.setPreferredSize(new java.awt.Dimension(725, 305));
                {
                    jPanel1 = new JPanel();
                    jPanel1.setOpaque(false);
                    jPanel2.add(jPanel1, BorderLayout.CENTER);
                    GridBagLayout jPanel1Layout = new GridBagLayout();
                    jPanel1.setPreferredSize(new java.awt.Dimension(725, 305));
                    jPanel1Layout.rowWeights = new double[]{0.1, 0.1, 0.1, 0.1};
                    jPanel1Layout.rowHeights = new int[]{7, 7, 7, 7};
                    jPanel1Layout.columnWeights = new double[]{0.1, 0.1, 0.1, 0.1};
                    jPanel1Layout.columnWidths = new int[]{7, 7, 7, 7};
                    jPanel1.setLayout(jPanel1Layout);
                    {
                        scp = new JScrollPane();
                        jPanel1.add(scp, new GridBagConstraints(0, 0, 4, 4, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
                        scp.setBackground(new java.awt.Color(211, 242, 210));
                        {
                            // The table is created from the calculation's costs and published in
                            // the session as "table_trosak", so other code can reach the same
                            // table instance.
                            table = new PzTable(kalkulacija.getTrosaks(), Trosak.class);
                            getSession().putParameter("table_trosak", table);
                            scp.setViewportView(table);
                        }
                    }
                }
            }
            {
                // The toolbar is not floatable and lays out its icons left-aligned with a 10-pixel
                // gap. Each icon's action command must match a string tested in actionPerformed.
                toolbar = new JToolBar();
                toolbar.setFloatable(false);
                toolbar.setOpaque(false);
                FlowLayout toolbarLayout = new FlowLayout();
                toolbar.setLayout(toolbarLayout);
                toolbarLayout.setAlignment(FlowLayout.LEFT);
                toolbarLayout.setHgap(10);
                mainPanel.add(toolbar, BorderLayout.NORTH);
                {
                    icnDodavanje = new PzToolBarIcon();
                    toolbar.add(icnDodavanje);
                    icnDodavanje.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/proizvodnja/resource/img/money_envelope_add.png")));
                    icnDodavanje.setText("Dodavanje|troška|(INS)");
                    // "dodavanje" triggers the add path, which opens the add/edit dialog with
                    // update set to false.
                    icnDodavanje.setActionCommand("dodavanje");
                    icnDodavanje.addActionListener(this);
                    icnDodavanje.setShortcut("INSERT");
                }
                {
                    icnIzmena = new PzToolBarIcon();
                    toolbar.add(icnIzmena);
                    icnIzmena.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/proizvodnja/resource/img/money_envelope_edit.png")));
                    icnIzmena.addActionListener(this);
                    // "izmena" triggers the edit path. It does nothing unless a row is selected.
                    icnIzmena.setActionCommand("izmena");
                    icnIzmena.setText("Izmena|troška|(F3)");
                    icnIzmena.setShortcut("F3");
                }
                {
                    icnBrisanje = new PzToolBarIcon();
                    toolbar.add(icnBrisanje);
                    icnBrisanje.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/proizvodnja/resource/img/money_envelope_delete.png")));
                    icnBrisanje.setText("Brisanje|troška|(DEL)");
                    icnBrisanje.addActionListener(this);
                    icnBrisanje.setShortcut("delete");
                    // "brisanje" deletes only the selected cost. Without a selection the command
                    // falls through the later checks and returns with no effect.
                    icnBrisanje.setActionCommand("brisanje");
                }
                {
                    icnBrisiSve = new PzToolBarIcon();
                    toolbar.add(icnBrisiSve);
                    icnBrisiSve.setText("Brisanje|svih troškova|(CTRL+Q)");
                    icnBrisiSve.addActionListener(this);
                    // "brisi_sve" clears every cost after a yes/no confirmation.
                    icnBrisiSve.setActionCommand("brisi_sve");
                    icnBrisiSve.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/proizvodnja/resource/img/money_envelope_delete_all.png")));
                    icnBrisiSve.setShortcut("CTRL+Q");
                }
            }
            {
                jPanel3 = new JPanel();
                GridBagLayout jPanel3Layout = new GridBagLayout();
                mainPanel.add(jPanel3, BorderLayout.SOUTH);
                jPanel3Layout.rowWeights = new double[]{0.1};
                jPanel3Layout.rowHeights = new int[]{7};
                jPanel3Layout.columnWeights = new double[]{0.1};
                jPanel3Layout.columnWidths = new int[]{7};
                jPanel3.setLayout(jPanel3Layout);
                {
                    pnlIznosi = new JPanel();
                    jPanel3.add(pnlIznosi, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 5, 5, 5), 0, 0));
                    jPanel3.setOpaque(false);
                    pnlIznosi.setOpaque(false);
                    {
                        // The totals strip uses eight fixed-width columns. Labels sit in columns
                        // 0, 2 and 4, and the read-only amount fields sit in columns 1, 3 and 5.
                        GridBagLayout pnlBilansLayout = new GridBagLayout();
                        pnlIznosi.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED), "Iznosi troškova", TitledBorder.LEADING, TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", java.awt.Font.BOLD, 12)));
                        pnlBilansLayout.rowWeights = new double[]{0.0};
                        pnlBilansLayout.rowHeights = new int[]{30};
                        pnlBilansLayout.columnWeights = new double[]{0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0};
                        pnlBilansLayout.columnWidths = new int[]{67, 100, 75, 100, 75, 100, 100, 52};
                        pnlIznosi.setLayout(pnlBilansLayout);
                        {
                            jLabelEks = new JLabel();
                            pnlIznosi.add(jLabelEks, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 5, 0), 0, 0));
                            jLabelEks.setText("Eksterni:");
                            jLabelEks.setFont(new java.awt.Font("Tahoma", java.awt.Font.BOLD, 12));
                        }
                        {
                            jLabelInt = new JLabel();
                            pnlIznosi.add(jLabelInt, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 5, 0), 0, 0));
                            jLabelInt.setText("Interni:");
                            jLabelInt.setFont(new java.awt.Font("Tahoma", java.awt.Font.BOLD, 12));
                        }
                        {
                            txtExterniTroskovi = new PzDoubleField();
                            pnlIznosi.add(txtExterniTroskovi, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 5, 0), 0, 0));
                            // The amount fields are neither editable nor focusable, because their
                            // values come only from the calculate methods.
                            txtExterniTroskovi.setEditable(false);
                            txtExterniTroskovi.setFocusable(false);
                        }
                        {
                            txtInterniTroskovi = new PzDoubleField();
                            pnlIznosi.add(txtInterniTroskovi, new GridBagConstraints(3, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 5, 0), 0, 0));
                            txtInterniTroskovi.setEditable(false);
                            txtInterniTroskovi.setFocusable(false);
                        }
                        {
                            jLabelCarina = new JLabel();
                            pnlIznosi.add(jLabelCarina, new GridBagConstraints(4, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 5, 0), 0, 0));
                            jLabelCarina.setText("Carina:");
                            jLabelCarina.setFont(new java.awt.Font("Tahoma", java.awt.Font.BOLD, 12));
                        }
                        {
                            txtCarinaTroskovi = new PzDoubleField();
                            pnlIznosi.add(txtCarinaTroskovi, new GridBagConstraints(5, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 5, 0), 0, 0));
                            txtCarinaTroskovi.setEditable(false);
                            txtCarinaTroskovi.setFocusable(false);
                        }
                    }
                }
            }
            // The dialog opens at 800×600, cannot be shrunk below that size, and is centred on the
            // screen.
            this.setSize(800, 600);
            this.setMinimumSize(new java.awt.Dimension(800, 600));
            this.setLocationRelativeTo(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        EntityManager em = null;
        try {
            PzButton button = (PzButton) event.getSource();
            String actionCommand = button.getActionCommand();
            // Single delete requires a selected row. The two branches differ only in the second
            // flag passed to removeSelectedEntity, which depends on whether the calculation is
            // archived.
            if (actionCommand.equals("brisanje") && table.getSelectedEntity() != null) {
                em = PzEntityManager.getEm();
                if (kalkulacija.getArhiviran() == 1) {
                    em.getTransaction().begin();
                    Trosak trosak = (Trosak) table.getSelectedEntity();
                    table.removeSelectedEntity(true, false);
                    // Totals are recomputed right after the row is removed from the table, before
                    // the cost is taken out of the calculation's list and the calculation is
                    // merged.
                    txtExterniTroskovi.setVal(calculateExterniTroskovi());
                    txtInterniTroskovi.setVal(calculateInterniTroskovi());
                    txtCarinaTroskovi.setVal(calculateCarinaTroskovi());
                    kalkulacija.getTrosaks().remove(trosak);
                    em.merge(kalkulacija);
                    em.getTransaction().commit();
                } else {
                    em.getTransaction().begin();
                    Trosak trosak = (Trosak) table.getSelectedEntity();
                    table.removeSelectedEntity(true, true);
                    txtExterniTroskovi.setVal(calculateExterniTroskovi());
                    txtInterniTroskovi.setVal(calculateInterniTroskovi());
                    txtCarinaTroskovi.setVal(calculateCarinaTroskovi());
                    kalkulacija.getTrosaks().remove(trosak);
                    em.merge(kalkulacija);
                    em.getTransaction().commit();
                }
                // Clearing the persistence context after commit detaches the merged entities
                // before the manager is closed in finally.
                em.clear();
                return;
            }

            // Any command other than "brisi_sve" is handled here and always returns, so only the
            // clear-all path reaches the code below.
            if (!actionCommand.equalsIgnoreCase("brisi_sve")) {
                if (actionCommand.equalsIgnoreCase("izmena")) {
                    if (table.getSelectedEntity() != null) {
                        // The add/edit dialog reads "update" and "kalkulacija" from the session.
                        // Both must be set before showDialog is called. True here means the
                        // selected cost is being edited.
                        getSession().putParameter("update", true);
                        getSession().putParameter("kalkulacija",kalkulacija);
                        showDialog(rs.evvinor.proizvodnja.gui.prijemnice.troskovi.Dodavanje.class);
                        // Totals are recomputed once showDialog returns, so they reflect whatever
                        // the add/edit dialog changed.
                        txtExterniTroskovi.setVal(calculateExterniTroskovi());
                        txtInterniTroskovi.setVal(calculateInterniTroskovi());
                        txtCarinaTroskovi.setVal(calculateCarinaTroskovi());
                    }
                    return;
                }

                if (actionCommand.equalsIgnoreCase("dodavanje")) {
                    // False marks a new cost. Adding does not require a selection.
                    getSession().putParameter("update", false);
                    getSession().putParameter("kalkulacija",kalkulacija);
                    showDialog(rs.evvinor.proizvodnja.gui.prijemnice.troskovi.Dodavanje.class);
                    txtExterniTroskovi.setVal(calculateExterniTroskovi());
                    txtInterniTroskovi.setVal(calculateInterniTroskovi());
                    txtCarinaTroskovi.setVal(calculateCarinaTroskovi());
                }
                return;
            }
            // An empty table ends the clear-all path before the confirmation is shown and before
            // any entity manager is opened.
            if (table.getRowCount() <= 0) {
                return;
            }
            int odgovor = PzSwingUtility.daNeDijalog(this, "Da li ste sigurni da želite da obrišete sve troškove?", "Brisanje svih troškova", null, false);
            // Only YES_OPTION from the confirmation proceeds with deletion.
            if (odgovor == JOptionPane.YES_OPTION) {
                // All removals, the replacement of the list and the merge share one transaction. A
                // failure anywhere rolls back the whole clear-all.
                em = PzEntityManager.getEm();
                em.getTransaction().begin();
                for (int i = 0; i < table.getRowCount(); i++) {
                    System.out.println(i);
                    table.remove(i, false, em);
                }
                // The calculation gets a new, empty EclipseLink IndirectList instead of its old
                // list. The merge below then persists a calculation with no costs.
                List<Trosak> trosak = new IndirectList();
                kalkulacija.setTrosaks(trosak);
                em.merge(kalkulacija);
                em.getTransaction().commit();
                // Called only after the commit succeeds, so the table's pending removals are
                // finalised only once the database change is durable.
                table.commitRemove();
                em.clear();

                // The total refresh is posted to the event queue, so it runs after the current
                // action handling, including the finally block, has finished.
                SwingUtilities.invokeLater(new Runnable() {

                    @Override
                    public void run() {
                        txtExterniTroskovi.setVal(calculateExterniTroskovi());
                        txtInterniTroskovi.setVal(calculateInterniTroskovi());
                        txtCarinaTroskovi.setVal(calculateCarinaTroskovi());
                    }
                });

            }

        } catch (Exception e) {
            // Rolls back only an active transaction. Paths that failed before beginning one, or
            // after committing, skip the rollback and go straight to the error handler.
            if (em != null && em.getTransaction().isActive()) {
                em.getTransaction().rollback();
            }
            PzMysqlExceptionHandler.handle(this, e);
        } finally {
            if (em != null) {
                em.close();
            }
        }
    }

    /**
     * Metoda vrši obračunavanje eksternih troškova
     *
     * @return suma eksternih troškova
     */
    private BigDecimal calculateExterniTroskovi() {
        BigDecimal suma = new BigDecimal(0.00);
        if (vector != null) {
            for (Trosak t : vector) {
                if (t.getPodTip().equalsIgnoreCase("eksterni")) {
                    suma = suma.add(t.getOsnovica());
                    suma = suma.add(t.getBezPrava());
                    suma = suma.add(t.getOslobodjeno());
                }
            }
            return suma;
        }
        return suma;
    }

    /**
     * Metoda vrši obračunavanje internih troškova
     *
     * @return suma internih troškova
     */
    private BigDecimal calculateInterniTroskovi() {
        BigDecimal suma = new BigDecimal(0.00);
        if (vector != null) {
            for (Trosak t : vector) {
                if (t.getPodTip().equalsIgnoreCase("interni")) {
                    suma = suma.add(t.getOsnovica());
                    suma = suma.add(t.getBezPrava());
                    suma = suma.add(t.getOslobodjeno());
                }
            }
            return suma;
        }
        return suma;
    }

    /**
     * Metoda vrši obračunavanje troškova carine.
     *
     * @return suma troškova carine
     */
    private BigDecimal calculateCarinaTroskovi() {
        BigDecimal suma = new BigDecimal(0.00);
        if (vector != null) {
            for (Trosak t : vector) {
                if (t.getPodTip().equalsIgnoreCase("carina")) {
                    suma = suma.add(t.getOsnovica());
                    suma = suma.add(t.getBezPrava());
                    suma = suma.add(t.getOslobodjeno());
                }
            }
            return suma;
        }
        return suma;
    }

    /**
     * Returns an instance built with the empty constructor, so no session lookup, layout or total
     * calculation takes place.
     */
    public static Object getGUIBuilderInstance() {
        return new PzDialogTroskovi(Boolean.FALSE);
    }

    /**
     * Leaves every field null and only runs the superclass's no-argument constructor. It is used
     * solely by getGUIBuilderInstance.
     */
    public PzDialogTroskovi(Boolean initGUI) {}

}

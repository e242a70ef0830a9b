/*
 * Dialog that adds or edits one tax row (Taksaopstidokument) of a Popis document, keyed by the
 * document id and a tariff group code, and keeps the document's manjak and visak totals in step
 * with that row. The PzDialog constructor reads the document, the mode flag and, when editing, the
 * table's selected row from the dialog session. onInsert or onUpdate sets the OK button's action
 * command, and actionPerformed branches on it. Each branch first changes the in-memory totals,
 * then merges the document and writes the row through the session's PzTable in one transaction,
 * restoring the old values if anything throws.
 */
package rs.evvinor.analitike.gui.artikli.popis;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.math.BigDecimal;
import java.util.List;

import javax.persistence.EntityManager;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import rs.evvinor.db.PzEntity;
import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.entity.Artikal;
import rs.evvinor.db.entity.Popis;
import rs.evvinor.db.entity.Stanje;
import rs.evvinor.db.entity.Stanjeartikal;
import rs.evvinor.db.entity.Taksaopstidokument;
import rs.evvinor.db.entity.TaksaopstidokumentPK;
import rs.evvinor.db.entity.Tarifnagrupa;
import rs.evvinor.sifarnici.gui.PzDialogStopePoreza;
import rs.evvinor.swing.PzButton;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzDialogInsert;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.PzPanelHeader;
import rs.evvinor.swing.PzTable;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;
import rs.evvinor.swing.fields.PzDoubleField;
import rs.evvinor.swing.fields.PzTextField;
import rs.evvinor.swing.util.PzSwingUtility;

public class DodavanjeMaloprodaja extends PzDialogInsert {
    private PzPanel mainPanel;
    private PzPanel pnlNorth;
    private JLabel tgSA;
    private JLabel nazivSA;
    private JLabel tgNA;
    private JLabel nazivNA;
    private PzTextField tarifnaGrupa;
    private JLabel jLabel7;
    private PzButton btnOk;
    private PzDoubleField visak;
    private PzDoubleField manjak;
    private JLabel jLabel9;
    private JLabel jLabel10;
    private PzPanel pnlButtons;
    private PzPanelHeader header;
    /**
     * Document taken from the "popis" session parameter in the PzDialog constructor; the insert
     * branch uses it for the duplicate-group check.
     */
    private Popis popis;
    private Stanjeartikal artikal;
    private Stanje stanjeIzlaz;
    private double prethodnaKolicina;
    private double prethodnaUlCena;
    private double prethodniPDV;
    /**
     * Copied from the "update" session parameter; only when it is true is taksapopisStari
     * captured.
     */
    private boolean izmena;
    private Artikal art;
    private String jedMere;
    /**
     * Tariff group received through setEntity; the insert branch reads it for the row's
     * tarifnagrupa and vrsta, so in insert mode it must be set before OK is pressed.
     */
    private Tarifnagrupa tarGrupa;
    /**
     * Selected table row captured at construction in edit mode; after a failed update its iznos
     * and osnovica are reset to the values read before the change.
     */
    private Taksaopstidokument taksapopisStari;

    /**
     * Shows the form on a bare frame on the Swing event thread, through the JFrame constructor,
     * which calls initGUI directly and reads nothing from the session.
     */
    public static void main(String[] args) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                JFrame frame = new JFrame();
                DodavanjeMaloprodaja inst = new DodavanjeMaloprodaja(frame);
                inst.setVisible(true);
            }
        });
    }

    public DodavanjeMaloprodaja(JFrame frame) {
        super(frame);
        initGUI();
    }

    /**
     * The "update" parameter is unboxed here, so the session must hold a non-null Boolean under
     * it; in update mode the "table" parameter must be a PzTable with a selected row. Unlike the
     * JFrame constructor, this one does not call initGUI itself.
     */
    public DodavanjeMaloprodaja(PzDialog dialog) {
        super(dialog);
        popis=(Popis)getSession().getParameter("popis");
        izmena=(Boolean) getSession().getParameter("update");
        if (izmena)
        {
            taksapopisStari=(Taksaopstidokument)((PzTable) getSession().getParameter("table")).getSelectedEntity();
        }
    }

    @SuppressWarnings("unchecked")
    protected void initGUI() {
        try {
            {
                setTitle("DODAVANJE");
                mainPanel = new PzPanel();
                mainPanel.setPaintGradient(true);
                GridBagLayout pnlMainLayout = new GridBagLayout();
                // Three rows: header, form and buttons; the button row gets the largest weight
                // (2.0), so it takes most of any extra height.
                pnlMainLayout.columnWidths = new int[] {7};
                pnlMainLayout.rowHeights = new int[] {7, 131, 3};
                pnlMainLayout.columnWeights = new double[] {0.1};
                pnlMainLayout.rowWeights = new double[] {0.5, 0.0, 2.0};
                getContentPane().add(mainPanel, BorderLayout.CENTER);
                mainPanel.setLayout(pnlMainLayout);
                mainPanel.setPreferredSize(new Dimension(441, 292));
                {
                    header = new PzPanelHeader();
                    header.setIcon(getHeaderIcon());
                    header.setTitle(getHeaderTitle());
                    mainPanel.add(header, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
                            GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
                    header.setPreferredSize(new java.awt.Dimension(341, 70));
                    header.setOpaque(false);
                }
                pnlNorth = new PzPanel();
                GridBagLayout pnlNorthLayout = new GridBagLayout();
                mainPanel.add(pnlNorth, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
                        GridBagConstraints.NORTH, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                // Row 0 is a 28-pixel spacer. Rows 1 to 3 hold the tariff group, surplus and
                // shortage pairs, with right-aligned labels in column 0 and fields in column 1.
                pnlNorthLayout.rowWeights = new double[] {0.0, 0.0, 0.0, 0.0, 0.1};
                pnlNorthLayout.rowHeights = new int[] {28, 25, 25, 25, 7};
                pnlNorthLayout.columnWeights = new double[] {0.0, 0.0, 0.1};
                pnlNorthLayout.columnWidths = new int[] {155, 130, 20};
                pnlNorth.setLayout(pnlNorthLayout);
                pnlNorth.setOpaque(false);
                {
                    jLabel10 = new JLabel();
                    pnlNorth.add(jLabel10, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0,
                            GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 10), 0, 0));
                    jLabel10.setText("Vrednost manjka");
                }
                {
                    visak = new PzDoubleField();
                    pnlNorth.add(visak,
                            new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                                    GridBagConstraints.BOTH, new Insets(0, 0, 2, 0), 0, 0));
                    visak.setPreferredSize(new java.awt.Dimension(100, 24));
                }
                {
                    manjak = new PzDoubleField();
                    pnlNorth.add(manjak,
                            new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                                    GridBagConstraints.BOTH, new Insets(0, 0, 2, 0), 0, 0));
                    manjak.setPreferredSize(new java.awt.Dimension(100, 24));
                }
                {
                    jLabel7 = new JLabel();
                    pnlNorth.add(jLabel7, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
                            GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 10), 0, 0));
                    jLabel7.setText("Tarifna grupa");
                }
                {
                    tarifnaGrupa = new PzTextField();
                    pnlNorth.add(tarifnaGrupa,
                            new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                                    GridBagConstraints.HORIZONTAL, new Insets(0, 0, 2, 0), 0, 0));
                    tarifnaGrupa.setPreferredSize(new java.awt.Dimension(60, 24));
                    // Ties the field to Tarifnagrupa, with PzDialogStopePoreza as the lookup
                    // dialog and the given message for a code that is not found.
                    tarifnaGrupa.setFKField(Tarifnagrupa.class, PzDialogStopePoreza.class, true, "Uneta tarifna grupa nije nađena!");
                }
                {
                    jLabel9 = new JLabel();
                    pnlNorth.add(jLabel9, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0,
                            GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 10), 0, 0));
                    jLabel9.setText("Vrednost viška");
                }
                pnlButtons = new PzPanel();
                GridBagLayout pnlButtonsLayout = new GridBagLayout();
                mainPanel.add(pnlButtons, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0,
                        GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                pnlButtons.setLayout(pnlButtonsLayout);
                {
                    btnOk = new PzButton();
                    pnlButtons.add(btnOk, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
                            GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
                    btnOk.setText("OK");
                    btnOk.setIcon(new ImageIcon(getClass().getClassLoader().getResource(
                            "rs/evvinor/analitike/resource/img/check.png")));
                    btnOk.setSize(100, 40);
                    btnOk.setPreferredSize(new java.awt.Dimension(130, 33));
                    // The dialog handles the click itself; the action command set later by
                    // onInsert or onUpdate decides which branch of actionPerformed runs.
                    btnOk.addActionListener(this);
                }
                pnlButtonsLayout.rowWeights = new double[] {0.1};
                pnlButtonsLayout.rowHeights = new int[] {7};
                pnlButtonsLayout.columnWeights = new double[] {0.0};
                pnlButtonsLayout.columnWidths = new int[] {439};
                pnlButtons.setOpaque(false);
            }
            pack();
            // The fixed size set after pack replaces the packed size, and resizing is then turned
            // off.
            setSize(451, 299);
            this.setResizable(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // A fresh EntityManager for this click; each branch closes it in its finally block.
        EntityManager em = PzEntityManager.getEm();
        // The event source is cast to PzButton, so only buttons can be registered as listeners of
        // this dialog.
        String actionCommand = ((PzButton) e.getSource()).getActionCommand();
                if (actionCommand.equals("insert")) {
                    // These stay null until the totals are about to change, so the catch block
                    // restores the document only when the failure happened at or after that point.
                    BigDecimal stariManjak = null;
                    BigDecimal stariVisak = null;
                    try {
                        //ako vec postoji taksa za datu tarifnu grupu
                        List<?> vd = em.createQuery("Select a from Taksaopstidokument a where a.id.oznTarGr=:oznTarGr and a.id.idDok=:idDok")
                                .setParameter("oznTarGr", tarifnaGrupa.getVal())
                                .setParameter("idDok", popis.getIdDok())
                                .getResultList();
                        // The pair of document id and group code is the row's key, so a second row
                        // for the same group is refused. Returning here still closes the
                        // EntityManager in finally but skips dispose, so the dialog stays open and
                        // another group can be entered.
                        if(vd.size()>0){
                            PzSwingUtility.showErrorMessage(SwingUtilities.getRoot(this), "Tarifna grupa već postoji na popisu");
                            return;
                        }

                        // This local variable shadows the field; both are read from the same
                        // "popis" session parameter.
                        Popis popis = (Popis)getSession().getParameter("popis");
                        Taksaopstidokument taksapopis= new Taksaopstidokument();
                        TaksaopstidokumentPK tpk=new TaksaopstidokumentPK();
                        tpk.setIdDok(popis.getIdDok());
                        tpk.setOznTarGr(tarifnaGrupa.getVal());
                        taksapopis.setId(tpk);
                        // The surplus field is stored as iznos and the shortage field as osnovica;
                        // onUpdate and the update branch use the same mapping.
                        taksapopis.setIznos(visak.getBigDecimal());
                        taksapopis.setOsnovica(manjak.getBigDecimal());
                        taksapopis.setOpstidokument(popis);
                        taksapopis.setTarifnagrupa(tarGrupa);
                        // If no group was set through setEntity, tarGrupa is null and the call
                        // throws before stariManjak is assigned, so the handler reports the error
                        // and the totals are left untouched.
                        taksapopis.setVrsta(tarGrupa.getVrstatg().getOznVrstaTG());
                        stariManjak = popis.getManjak();
                        stariVisak = popis.getVisak();
                        // Example: a document with manjak 100.00 and visak 20.00, given shortage
                        // 30.00 and surplus 5.00, ends with 130.00 and 25.00.
                        popis.setManjak(popis.getManjak().add(manjak.getBigDecimal()));
                        popis.setVisak(popis.getVisak().add(visak.getBigDecimal()));
                        // The document merge and the row insert share one transaction, so both are
                        // committed together; commitInsert runs only after the commit succeeds.
                        em.getTransaction().begin();
                        em.merge(popis);
                        ((PzTable) getSession().getParameter("table")).insert(taksapopis, em);
                        em.getTransaction().commit();
                        ((PzTable) getSession().getParameter("table")).commitInsert();
                    } catch (Exception e1) {
                        // Puts back the totals read just before they were changed, so the
                        // in-memory document again matches what the rollback leaves in the
                        // database.
                        if (stariManjak != null) {
                            Popis p = (Popis)getSession().getParameter("popis");
                            p.setManjak(stariManjak);
                            p.setVisak(stariVisak);
                        }
                        // A transaction exists only if the failure came after begin; earlier
                        // failures have nothing to roll back.
                        if (em.getTransaction().isActive()) {
                            em.getTransaction().rollback();
                        }
                        PzMysqlExceptionHandler.handle(this, e1);
                    } finally {
                        em.close();
                    }
                } else if (actionCommand.equals("update")) {
                    // The update branch takes the row's old values out of the totals and adds its
                    // new values in, so each total changes by exactly that row's difference.
                    BigDecimal stariManjak = null;
                    BigDecimal stariVisak = null;
                    BigDecimal stariIznos = null;
                    BigDecimal staraOsnovica = null;
                    try {
                        Popis popis = (Popis)getSession().getParameter("popis");
                        Taksaopstidokument taksapopis = (Taksaopstidokument)((PzTable) getSession().getParameter("table")).getSelectedEntity();
                        stariManjak = popis.getManjak();
                        stariVisak = popis.getVisak();
                        stariIznos = taksapopis.getIznos();
                        staraOsnovica = taksapopis.getOsnovica();
                        // Example: manjak 120.00 and old osnovica 30.00 give 90.00; a new shortage
                        // of 50.00 then gives 140.00. The subtraction must read the old osnovica
                        // and iznos before they are overwritten just below.
                        popis.setManjak(popis.getManjak().subtract(taksapopis.getOsnovica()));
                        popis.setVisak((popis.getVisak().subtract(taksapopis.getIznos())));
                        taksapopis.setIznos(visak.getBigDecimal());
                        taksapopis.setOsnovica(manjak.getBigDecimal());
                        popis.setManjak(popis.getManjak().add(taksapopis.getOsnovica()));
                        popis.setVisak(popis.getVisak().add(taksapopis.getIznos()));
                        em.getTransaction().begin();
                        em.merge(popis);
                        ((PzTable) getSession().getParameter("table")).updateSelectedEntity(taksapopis, em);
                        em.getTransaction().commit();
                        ((PzTable) getSession().getParameter("table")).commitUpdate();
                    } catch (Exception e2) {
                        if (stariManjak != null) {
                            Popis p = (Popis)getSession().getParameter("popis");
                            p.setManjak(stariManjak);
                            p.setVisak(stariVisak);
                            // Resets the row captured at construction to the values it had before
                            // this update.
                            taksapopisStari.setIznos(stariIznos);
                            taksapopisStari.setOsnovica(staraOsnovica);
                        }
                        if (em.getTransaction().isActive()) {
                            em.getTransaction().rollback();
                            ((PzTable) getSession().getParameter("table")).updateSelectedEntity(taksapopisStari, false);
                        }
                        PzMysqlExceptionHandler.handle(this, e2);
                    } finally {
                        em.close();
                    }
                }
            // Runs after either branch, whether it succeeded or its error was handled, so the
            // dialog closes in both cases; only the duplicate-group return leaves it open.
            dispose();
    }

    protected void onInsert() {
        // Sends the next OK click to the insert branch of actionPerformed.
        btnOk.setActionCommand("insert");
    }

    protected void onUpdate() {
        // Sends the next OK click to the update branch, then fills the fields from the selected
        // row, with iznos shown as surplus and osnovica as shortage.
        btnOk.setActionCommand("update");
        Taksaopstidokument tod= (Taksaopstidokument) ((PzTable) getSession().getParameter("table")).getSelectedEntity();
        // The group code is part of the row's key, and the update branch never changes the key, so
        // the field is locked.
        tarifnaGrupa.setEnabled(false);
        tarifnaGrupa.setVal(tod.getId().getOznTarGr());
        visak.setVal(tod.getIznos());
        visak.requestFocus();
        manjak.setVal(tod.getOsnovica());
    }


    @Override
    public void setEntity(PzEntity entity, Component component) {
        // A null entity is ignored, so the previously chosen group and the shown code stay as they
        // were.
        if (entity == null)
            return;
        // Stores the chosen group for the insert branch and shows its code in the field.
        tarGrupa = (Tarifnagrupa)entity;
        tarifnaGrupa.setVal(tarGrupa.getOznTarGr());
    }

    protected void setHeaderOnInsert() {
        setHeaderTitle("Dodavanje");
        setHeaderIcon("rs/evvinor/analitike/resource/img/product_add.png");
    }

    protected void setHeaderOnUpdate() {
        setHeaderTitle("Ispravka");
        setHeaderIcon("rs/evvinor/analitike/resource/img/product_edit.png");
    }

    public static Object getGUIBuilderInstance() {
        // The Boolean constructor has an empty body, so this instance reads no session parameters
        // and does not run initGUI itself.
        return new DodavanjeMaloprodaja(Boolean.FALSE);
    }

    public DodavanjeMaloprodaja(Boolean initGUI) {
    }
}

/*
 * Shows a dialog that archives a document read from the session under "uvecanje". The user sets a
 * date and a reason, and chooses whether a Nivelacija is also produced. Pressing OK runs
 * arhiviraj. In one JPA transaction, arhiviraj adds each document line's quantity to the Stanje
 * row for the document's Radnajedinica, recomputes the document totals, archives the document and,
 * if chosen, creates and archives a Nivelacija. After the commit it shows reports, calls finish on
 * the parent dialog and closes. Any failure is rolled back and passed to PzMysqlExceptionHandler.
 */
package rs.evvinor.analitike.gui.artikli.uvecanje_umanjenje.uvecanje;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.math.BigDecimal;
import java.sql.Date;

import javax.persistence.EntityManager;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.SwingUtilities;

import rs.evvinor.analitike.gui.artikli.uvecanje_umanjenje.PzDialogUvecanje;
import rs.evvinor.core.format.BDConverter;
import rs.evvinor.db.PzDokumentManager;
import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.PzEntityUtil;
import rs.evvinor.db.entity.Artikalopstidokument;
import rs.evvinor.db.entity.Brojacrj;
import rs.evvinor.db.entity.Nivelacija;
import rs.evvinor.db.entity.Opstidokument;
import rs.evvinor.db.entity.Stanje;
import rs.evvinor.db.entity.StanjePK;
import rs.evvinor.reports.PzReportManager;
import rs.evvinor.swing.PzButton;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;
import rs.evvinor.swing.fields.PzDateField;
import rs.evvinor.swing.fields.PzTextAreaPanel;

/**
 * Prozor za arhiviranje uvećanja lagera
 */
public class Arhiviranje extends PzDialog {

    private PzPanel mainPanel;
    private PzPanel pnlNorth;
    private JLabel jLabel7;
    private PzButton btnOk;
    private JLabel jLabel1;
    private PzPanel pnlButtons;
    private PzPanel pnlSouth;
    
    /**
     * Document being archived. Only the PzDialog constructor fills it, and arhiviraj reads it on
     * every step.
     */
    private Opstidokument uvecanje;
    private Brojacrj brojac;
    private PzDateField datum;
    private PzTextAreaPanel razlog;
    private ButtonGroup buttonGroupNivelacija;
    /**
     * The two radio buttons decide whether arhiviraj also creates a Nivelacija.
     */
    private JRadioButton saNivelacijom;
    private JRadioButton bezNivelacije;


    /**
     * Opens the dialog on the Swing event thread with a throwaway frame, for preview only. No
     * document is loaded, so uvecanje stays null.
     */
    public static void main(String[] args) {
        SwingUtilities.invokeLater(new Runnable() {

            public void run() {
                JFrame frame = new JFrame();
                Arhiviranje inst = new Arhiviranje(frame);
                inst.setVisible(true);
            }
        });
    }

    /**
     * Builds only the UI. No document is read, and neither radio button is selected, so arhiviraj
     * would treat the choice as no Nivelacija.
     */
    public Arhiviranje(JFrame frame) {
        super(frame);
        initGUI();
    }

    /**
     * Builds the UI before reading the session, because the radio buttons must exist before they
     * are selected. "Sa nivelacijom" is the default, so a Nivelacija is created unless the user
     * switches.
     */
    public Arhiviranje(PzDialog dialog) {
        super(dialog);
        initGUI();
        uvecanje = (Opstidokument) getSession().getParameter("uvecanje");
        saNivelacijom.setVisible(true);
        bezNivelacije.setVisible(true);
        saNivelacijom.setSelected(true);
        
        
        
    }

    /**
     * Lays out four grid rows in mainPanel: a 3-pixel spacer, the date and radio panel, the reason
     * panel, and the button panel. The last row has weight 2.0, so it takes any spare height.
     * Errors while building go to the exception handler instead of propagating.
     */
    protected void initGUI() {
        try {
            this.setTitle("Arhiviranje uvećanja lagera");
            {
                mainPanel = new PzPanel();
                mainPanel.setPaintGradient(true);
                GridBagLayout pnlMainLayout = new GridBagLayout();
                pnlMainLayout.columnWidths = new int[]{7};
                pnlMainLayout.rowHeights = new int[]{3, 76, 247, 3};
                pnlMainLayout.columnWeights = new double[]{0.1};
                pnlMainLayout.rowWeights = new double[]{0.0, 0.0, 0.0, 2.0};
                getContentPane().add(mainPanel, BorderLayout.CENTER);
                mainPanel.setLayout(pnlMainLayout);
                {
                    pnlNorth = new PzPanel();
                    GridBagLayout pnlNorthLayout = new GridBagLayout();
                    this.mainPanel.add(pnlNorth, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                    pnlNorthLayout.rowWeights = new double[]{0.0, 0.0, 0.0};
                    pnlNorthLayout.rowHeights = new int[]{38, 18, 24};
                    pnlNorthLayout.columnWeights = new double[]{0.0, 0.0, 1.0, 0.1};
                    pnlNorthLayout.columnWidths = new int[]{106, 125, 7, 20};
                    pnlNorth.setLayout(pnlNorthLayout);
                    pnlNorth.setPreferredSize(new java.awt.Dimension(583, 44));
                    pnlNorth.setOpaque(false);
                    {
                        jLabel7 = new JLabel();
                        this.pnlNorth.add(jLabel7, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
                        jLabel7.setText("Datum izrade:");
                    }
                    {
                        datum = new PzDateField();
                        this.pnlNorth.add(datum, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 8, 0, 0), 0, 0));
                        // Defaults the date field to today, as a java.sql.Date built from the
                        // current time in milliseconds.
                        datum.setVal(new Date(new java.util.Date().getTime()));
                    }
                    {
                        // The ButtonGroup keeps the two radio buttons mutually exclusive. As a
                        // result, at most one of the isSelected checks in arhiviraj is true.
                        buttonGroupNivelacija = new ButtonGroup();
                        saNivelacijom = new JRadioButton("Sa nivelacijom");
                        saNivelacijom.setActionCommand("saNivelacijom");
                        saNivelacijom.setOpaque(false);
                        bezNivelacije = new JRadioButton("Bez nivelacije");
                        bezNivelacije.setActionCommand("bezNivelacije");
                        bezNivelacije.setOpaque(false);
                        buttonGroupNivelacija.add(saNivelacijom);
                        buttonGroupNivelacija.add(bezNivelacije);
                        pnlNorth.add(saNivelacijom, new GridBagConstraints(1,1,1,1,0.0,0.0,GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL,new Insets(0,8,0,0),0,0));
                        pnlNorth.add(bezNivelacije, new GridBagConstraints(1,2,1,1,0.0,0.0,GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL,new Insets(0,8,0,0),0,0));
                    }
                }
                {
                    pnlSouth = new PzPanel();
                    GridBagLayout pnlSouthLayout = new GridBagLayout();
                    this.mainPanel.add(pnlSouth, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                    pnlSouthLayout.rowWeights = new double[]{0.0, 0.1};
                    pnlSouthLayout.rowHeights = new int[]{25, 7};
                    pnlSouthLayout.columnWeights = new double[]{5.0};
                    pnlSouthLayout.columnWidths = new int[]{0};
                    pnlSouth.setLayout(pnlSouthLayout);
                    pnlSouth.setOpaque(false);
                    {
                        jLabel1 = new JLabel();
                        this.pnlSouth.add(jLabel1, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(6, 18, 0, 0), 0, 0));
                        jLabel1.setText("Razlog izrade");
                        jLabel1.setPreferredSize(new java.awt.Dimension(123, 14));
                    }
                    {
                        razlog = new PzTextAreaPanel();
                        this.pnlSouth.add(razlog, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.NORTH, GridBagConstraints.BOTH, new Insets(0, 6, 0, 6), 0, 0));
                    }
                }
                {
                    {
                        pnlButtons = new PzPanel();
                        GridBagLayout pnlButtonsLayout = new GridBagLayout();
                        this.mainPanel.add(pnlButtons, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                        pnlButtons.setLayout(pnlButtonsLayout);
                        pnlButtons.setPreferredSize(new java.awt.Dimension(583, 65));
                        {
                            btnOk = new PzButton();
                            this.pnlButtons.add(btnOk, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
                            btnOk.setText("OK");
                            btnOk.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/analitike/resource/img/check.png")));
                            btnOk.setPreferredSize(new java.awt.Dimension(130, 33));
                            // actionPerformed looks for the "arhiva" command. The dialog itself is
                            // the listener, and ctrl+w triggers the same button.
                            btnOk.setActionCommand("arhiva");
                            btnOk.addActionListener(this);
                            btnOk.setShortcut("ctrl+w");
                        }
                        pnlButtonsLayout.rowWeights = new double[]{0.1};
                        pnlButtonsLayout.rowHeights = new int[]{7};
                        pnlButtonsLayout.columnWeights = new double[]{0.0};
                        pnlButtonsLayout.columnWidths = new int[]{325};
                        pnlButtons.setOpaque(false);
                    }
                }
            }
            this.pack();
            // The fixed size set after pack overrides the packed size. Making the dialog
            // non-resizable keeps it at 516x420.
            this.setSize(516, 420);
            this.setResizable(false);
        } catch (Exception e) {
            PzMysqlExceptionHandler.handle(this, e);
        }

    }

    /**
     * Casts the event source to PzButton, so an event from any other component type ends in the
     * handler. dispose runs for every command. arhiviraj handles its own exceptions, so the dialog
     * also closes here after a failed archive.
     */
    public void actionPerformed(ActionEvent e) {
        try {
            String actionCommand = ((PzButton) e.getSource()).getActionCommand();
            if (actionCommand.equals("arhiva")) {
                arhiviraj();
            }
            this.dispose();
        } catch (Exception e1) {
            PzMysqlExceptionHandler.handle(this, e1);
        }
    }

    private void arhiviraj() {
        // Stays false when neither button is selected, which happens with the JFrame constructor.
        boolean saNivel = false;
        if(saNivelacijom.isSelected()) {
            saNivel = true;
        } else if (bezNivelacije.isSelected()) {
            saNivel = false;
        }
        Stanje stanje = null;
        // Every entity change below uses this one EntityManager and one transaction, so the stock
        // updates, the document archive and the Nivelacija commit or roll back together.
        EntityManager em = PzEntityManager.getEm();
        try {
            em.getTransaction().begin();
            uvecanje.setDatum(datum.getVal());
            // The archive date is always the current moment, while the document date comes from
            // the field the user can edit.
            uvecanje.setDatArh(new Date(new java.util.Date().getTime()));
            uvecanje.setPoruka(razlog.getVal());

            // Totals are reset to zero before the loop. They are rebuilt from the lines, so stale
            // values are never added to.
            uvecanje.setIznosBezPoreza(new BigDecimal("0.00"));
            uvecanje.setIznosSaPorezom(new BigDecimal("0.00"));
            uvecanje.setPdvIznos(new BigDecimal("0.00"));
            for (Artikalopstidokument artuv : uvecanje.getArtikalopstidokuments()) {
                //update ili insert stanja i incrementiraj ulaz u stanju
                StanjePK stanjepk = new StanjePK(artuv.getId().getSfrProizvod(),uvecanje.getRadnajedinica());
                stanje = em.find(Stanje.class, stanjepk);
                // With no existing row, quantity and cumulative inflow both start at the line
                // quantity, and allocated quantity starts at 0. The sale price is the price with
                // tax when the unit's type is "E", and the price without tax otherwise.
                if (stanje == null) {
                    stanje = new Stanje();
                    stanje.setId(stanjepk);
                    stanje.setAlocKolicina(0.0);
                    stanje.setKolicina(artuv.getKolicina());
                    stanje.setDatZadUlaza(datum.getVal());
                    stanje.setKumUlaza(artuv.getKolicina());
                    if (uvecanje.getRadnajedinica().getgTip().equals("E")) {
                        stanje.setProdCena(artuv.getCenaSaPorezom());
                    } else {
                        stanje.setProdCena(artuv.getCenaBezPoreza());
                    }
                    em.persist(stanje);
                } else {
                    // For an existing row, the line quantity is added to both current quantity and
                    // cumulative inflow, and the last-inflow date is moved. The stored sale price
                    // is left unchanged.
                    stanje.setKolicina(stanje.getKolicina() + artuv.getKolicina());
                    stanje.setDatZadUlaza(datum.getVal());
                    stanje.setKumUlaza(stanje.getKumUlaza() + artuv.getKolicina());                                      
                    em.merge(stanje);
                }
                //dokument
                uvecanje.setIznosBezPoreza(uvecanje.getIznosBezPoreza().add(BDConverter.getIznos(artuv.getKolicina() * artuv.getCenaBezPoreza())));
                // Each line adds quantity times unit price, converted by BDConverter.getIznos, to
                // the matching total. For example, quantity 2 at 10.00 without tax and 12.00 with
                // tax adds 20.00 and 24.00.
                uvecanje.setIznosSaPorezom(uvecanje.getIznosSaPorezom().add(BDConverter.getIznos(artuv.getKolicina() * artuv.getCenaSaPorezom())));
                // The tax amount is recomputed from the running totals on every pass. After the
                // loop it equals the total with tax minus the total without tax, for example 24.00
                // - 20.00 = 4.00.
                uvecanje.setPdvIznos(uvecanje.getIznosSaPorezom().subtract(uvecanje.getIznosBezPoreza()));                
            }
            // The document is archived inside the open transaction by passing em, so it stays
            // uncommitted until the commit below.
            PzDokumentManager.getInstance().arhivirajDokument(uvecanje, true,null,em);
            Nivelacija nivelacija = null;
            // createNivelacija may return null. In that case nothing extra is archived, and no
            // second report is shown later.
            if(saNivel){
                nivelacija = PzEntityUtil.createNivelacija(uvecanje,false, false, em);
                if(nivelacija != null) {
                    PzDokumentManager.getInstance().arhivirajDokument(nivelacija, true,null, em);
                }
            }
            // Reports and the parent's finish run only after the commit. If one of them throws,
            // the catch finds no active transaction, so the saved stock changes remain.
            em.getTransaction().commit();
            PzReportManager.createAndShowReport(this,uvecanje);
            if(saNivel && nivelacija != null){
                PzReportManager.createAndShowReport(this,nivelacija);
            }
            ((PzDialogUvecanje) getParent()).finish();
            this.dispose();
        } catch (Exception e) {
            // Rolls back only while the transaction is still active, because a failure can also
            // occur after the commit has finished.
            if (em.getTransaction().isActive()) {
                em.getTransaction().rollback();
            }
            PzMysqlExceptionHandler.handle(this, e);
        }
    }
    /**
     * Returns an instance from the Boolean constructor, which has no components and no document.
     */
    public static Object getGUIBuilderInstance() {
        return new Arhiviranje(false);
    }
    /**
     * Runs only the superclass's no-argument constructor. It calls neither initGUI nor the session
     * lookup, so every field stays null.
     */
    public Arhiviranje(Boolean initGUI) {}

}

/*
 * Edits one Popis document: a header row plus its Artikalopstidokument lines, with three totals
 * named visak, manjak and vrednostPopisa. For a new document, shouldBeShown asks for a unit and a
 * fill mode, saves the header and can bulk-insert lines and their AODTaksa rows from Stanje with
 * native SQL; for an existing one it loads the lines through an EclipseLink scrollable cursor.
 * Toolbar commands reach actionPerformed, which deletes a line and adjusts the totals, refreshes
 * kolicinaBaza or prices from Stanje, removes zero lines, prints, archives or opens the Dodavanje
 * dialog. Background work runs in SwingWorkers that fill the cursor fields, which done() then
 * loads into the table. PzEntityUtil.currentType holds "POPIS" while the dialog is open and is
 * cleared on cancel, on failure or when the window closes.
 */
package rs.evvinor.analitike.gui.artikli.popis;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.math.BigDecimal;
import java.sql.Date;
import java.util.List;
import java.util.Vector;

import javax.persistence.EntityManager;
import javax.persistence.Query;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

import org.eclipse.persistence.queries.ScrollableCursor;

import rs.evvinor.core.format.BDConverter;
import rs.evvinor.db.PzDokumentManager;
import rs.evvinor.db.PzEntity;
import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.PzEntityUtil;
import rs.evvinor.db.commons.PzParameter;
import rs.evvinor.db.entity.Artikalopstidokument;
import rs.evvinor.db.entity.Brojacrj;
import rs.evvinor.db.entity.Popis;
import rs.evvinor.db.entity.Radnajedinica;
import rs.evvinor.db.entity.Stanje;
import rs.evvinor.reports.PzReportManager;
import rs.evvinor.sifarnici.gui.PzDialogRJ;
import rs.evvinor.swing.PzButton;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzDialogChoice;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.PzScrollableTableEntity;
import rs.evvinor.swing.PzStatusBar;
import rs.evvinor.swing.PzStatusDialog;
import rs.evvinor.swing.PzTable;
import rs.evvinor.swing.PzToolBarIcon;
import rs.evvinor.swing.PzWorkerDialog;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;
import rs.evvinor.swing.fields.PzDoubleField;
import rs.evvinor.swing.util.PzSwingUtility;

/**
 * One dialog instance works on one Popis; the fields below hold that document, the table of its
 * lines and the cursors that background work hands over to the event thread.
 */
public class PzDialogPopis extends PzDialog {

    private PzPanel pzPanelN;
    private JScrollPane jScrollPane;
    private PzToolBarIcon icnArhiva;
    private PzToolBarIcon icnDodavanje;
    private PzToolBarIcon icnIzmena;
    private PzToolBarIcon probnoListanje;
    private PzToolBarIcon icnBrisiKol;
    private PzToolBarIcon icnOsvezi;
    private PzToolBarIcon icnOsveziCene;
    private PzDoubleField manjak;
    private JLabel jLabel2;
    private JLabel jLabel3;
    private PzDoubleField visak;
    private PzDoubleField vrednostPopisa;
    private JLabel jLabel1;
    private PzPanel pzPanelC;
    private JToolBar jToolBar;
    private PzTable tableInterni;
    /**
     * Header being edited: the selected row of tableInterni in update mode, otherwise a new object
     * that the creation worker fills and saves. Its visak, manjak and vrednostPopisa are shown in
     * the three read-only fields.
     */
    private Popis popis;
    /**
     * Chooses the branch of shouldBeShown and whether initGUI sets the title; a new document gets
     * its title only after a unit is chosen.
     */
    private boolean izmena;
    private PzToolBarIcon icnBrisanje;
    /**
     * Unit picked in shouldBeShown for a new document; the creation worker stores it on the header
     * and copies its getPunNaziv into rjUlaz.
     */
    private Radnajedinica ulaznaRJ;
    private PzScrollableTableEntity table;
    private Stanje stanjeIzlaz;
    private List<Artikalopstidokument> artpopiss;
    private PzDialogDokumenti parent;
    private Brojacrj brojac;
    /**
     * Cursor over the lines of an existing document, opened by pokupiStavkePopisa and read into
     * the table in done(); closed again on reopen and when the window closes.
     */
    ScrollableCursor cursor = null;
    /**
     * Shared hand-over cursor: popunaArtiklimaF2, osveziKolicine, osveziCene and brisiStavke each
     * close the previous one and open a new one on a worker thread, and the matching done() reads
     * it into the table.
     */
    ScrollableCursor cursorPomocni = null;
    /**
     * Used by proveraArhiviranja, which closes and nulls it before returning, so outside that call
     * it is normally null.
     */
    ScrollableCursor cursorProbnoListanje = null;
    /**
     * The chosen entry of the fill-mode dialog; it is compared with equals against izbor1, izbor2
     * and izbor3, so it must be one of those exact strings.
     */
    private String izbor;
    /**
     * First sfrProizvod that proveraArhiviranja found with too little counted quantity; shown in
     * the archive refusal message.
     */
    private String nedovoljnaKolicinaSifra;
    /**
     * Written by the helper thread in the archive branch and read only after that thread is
     * joined.
     */
    private boolean daljeArhiviranje;
    private PzPanel mainPanel;
    /**
     * The three fill-mode texts are both the choice list and the keys that shouldBeShown and
     * popunaArtiklimaF2 compare against, so changing one text changes both.
     */
    String izbor1 = new String("Prazan popis");
    String izbor2 = new String("Popis popunjen svim artiklima iz magacina (količina na popisu = 0)");
    String izbor3 = new String("Popis popunjen svim artiklima iz magacina (količina na popisu = knjigovodstvena količina)");
    private PzStatusBar statusBar;
    private final JLabel jlStatusBar = new JLabel();
    /**
     * Shows the number of lines, taken from the size of the cursor last read into the table.
     */
    private final JLabel brDok = new JLabel();

    /**
     * Test launcher; the JFrame constructor skips initGUI, so the dialog it shows has no toolbar,
     * table or totals.
     */
    public static void main(String[] args) {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                JFrame frame = new JFrame();
                PzDialogPopis inst = new PzDialogPopis(frame);
                inst.setVisible(true);
            }
        });
    }

    /**
     * Leaves izmena false and builds no GUI; parent and tableInterni stay null.
     */
    public PzDialogPopis(JFrame frame) {
        super(frame);
        popis = new Popis();
    }

    /**
     * Reads its inputs from the session: "tabela" is the list of documents and "update" must hold
     * a Boolean, because it is unboxed into izmena.
     */
    public PzDialogPopis(PzDialog dialog) {
        super(dialog);
        parent=(PzDialogDokumenti)dialog;
        tableInterni=(PzTable)this.getSession().getParameter("tabela");
        izmena=(boolean)this.getSession().getParameter("update");
        // In update mode the edited Popis is the selected entity of tabela (with none selected the
        // dialog is neither built nor shown).
        if (izmena) {
            popis = (Popis) tableInterni.getSelectedEntity();
        } else {
            popis = new Popis();
        }
        if (popis != null) {
            initGUI();
            // These first values come from the entity; in update mode shouldBeShown later
            // overwrites them with sums computed in the database.
            manjak.setVal(popis.getManjak());
            visak.setVal(popis.getVisak());
            vrednostPopisa.setVal(popis.getVrednostPopisa());
        }
    }

    /**
     * Same set-up as the session constructor, but with direct arguments and no null check, so in
     * update mode data1 must be a PzTable with a selected row.
     */
    public PzDialogPopis(PzDialog parent, boolean izmena, Object data1, Object data2) {
        super(parent);
        this.parent = (PzDialogDokumenti) parent;
        tableInterni = (PzTable) data1;
        if (izmena) {
            popis = (Popis) tableInterni.getSelectedEntity();
        } else {
            popis = new Popis();
        }
        this.izmena = izmena;
        initGUI();
        manjak.setVal(popis.getManjak());
        visak.setVal(popis.getVisak());
        vrednostPopisa.setVal(popis.getVrednostPopisa());
    }

    /**
     * Builds the layout: toolbar in grid row 0, totals panel in row 1 and the line table spanning
     * rows 2 to 4, with a status bar to the south. Any exception is printed and not rethrown, so
     * the dialog may show partly built.
     */
    protected void initGUI() {
        try {
            if (izmena) {
                this.setTitle("POPIS ROBE U: " + popis.getRadnajedinica().getId().getOznRj() + "(" + popis.getRadnajedinica().getgTip() + ") " + popis.getRadnajedinica().getNaziv());
            }
            BorderLayout thisLayout = new BorderLayout();
            getContentPane().setLayout(thisLayout);
            {
                mainPanel = new PzPanel();
                mainPanel.setPaintGradient(true);
                GridBagLayout mainPanelLayout = new GridBagLayout();
                mainPanelLayout.columnWidths = new int[]{7, 20};
                mainPanelLayout.rowHeights = new int[]{43, 49, 7, 7, 7};
                mainPanelLayout.columnWeights = new double[]{0.0, 0.1};
                mainPanelLayout.rowWeights = new double[]{0.0, 0.0, 0.0, 0.1, 0.1};
                getContentPane().add(mainPanel, BorderLayout.CENTER);
                mainPanel.setLayout(mainPanelLayout);
                mainPanel.setOpaque(false);
                {
                    pzPanelN = new PzPanel();
                    // Totals strip sits directly under the toolbar; its nine column widths
                    // alternate label, field and spacer, with the last column taking the spare
                    // width.
                    mainPanel.add(pzPanelN, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                    GridBagLayout pzPanelNLayout = new GridBagLayout();
                    pzPanelNLayout.rowWeights = new double[]{0.0};
                    pzPanelNLayout.rowHeights = new int[]{25};
                    pzPanelNLayout.columnWeights = new double[]{0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.1};
                    pzPanelNLayout.columnWidths = new int[]{58, 150, 30, 51, 150, 30, 99, 150, 20};
                    pzPanelN.setLayout(pzPanelNLayout);
                    pzPanelN.setBounds(0, 777, 1008, 22);
                    pzPanelN.setOpaque(false);
                    {
                        jLabel1 = new JLabel();
                        pzPanelN.add(jLabel1, new GridBagConstraints(0, -1, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.BOTH, new Insets(0, 10, 0, 0), 0, 0));
                        jLabel1.setText("Višak");
                    }
                    {
                        visak = new PzDoubleField();
                        pzPanelN.add(visak, new GridBagConstraints(1, -1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                        // The totals are never typed in; only code writes them through setVal
                        // after database sums or deletions.
                        visak.setEditable(false);
                        visak.setFocusable(false);
                    }

                    {
                        jLabel2 = new JLabel();
                        pzPanelN.add(jLabel2, new GridBagConstraints(3, -1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                        jLabel2.setText("Manjak");
                    }
                    {
                        manjak = new PzDoubleField();
                        pzPanelN.add(manjak, new GridBagConstraints(4, -1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                        manjak.setEditable(false);
                        manjak.setFocusable(false);
                    }

                    {
                        jLabel3 = new JLabel();
                        pzPanelN.add(jLabel3, new GridBagConstraints(6, -1, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 10), 0, 0));
                        jLabel3.setText("Vrednost popisa");
                    }
                    {
                        vrednostPopisa = new PzDoubleField();
                        pzPanelN.add(vrednostPopisa, new GridBagConstraints(7, -1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                        vrednostPopisa.setEditable(false);
                        vrednostPopisa.setFocusable(false);
                    }
                }
                {
                    pzPanelC = new PzPanel();
                    GridBagLayout pzPanelCLayout = new GridBagLayout();
                    // The centre panel spans both columns and the last three grid rows, whose 0.1
                    // weights give it the extra height on resize.
                    mainPanel.add(pzPanelC, new GridBagConstraints(0, 2, 2, 3, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                    pzPanelC.setLayout(pzPanelCLayout);
                    pzPanelC.setBounds(1030, 0, 8, 604);
                    pzPanelCLayout.rowWeights = new double[]{0.1};
                    pzPanelCLayout.rowHeights = new int[]{7};
                    pzPanelCLayout.columnWeights = new double[]{0.1};
                    pzPanelCLayout.columnWidths = new int[]{7};
                    pzPanelC.setOpaque(false);
                    {
                        jScrollPane = new JScrollPane();
                        pzPanelC.add(jScrollPane, new GridBagConstraints(0, 0, 4, 4, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 10, 10, 10), 0, 0));
                        {
                            // Line table bound to the Artikalopstidokument class; its rows come
                            // only from table.read with one of the cursor fields.
                            table = new PzScrollableTableEntity(Artikalopstidokument.class);
                            jScrollPane.setViewportView(table);
                        }
                    }
                }
                {
                    jToolBar = new JToolBar();
                    mainPanel.add(jToolBar, new GridBagConstraints(0, 0, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                    FlowLayout jToolBarLayout = new FlowLayout();
                    jToolBar.setLayout(jToolBarLayout);
                    jToolBarLayout.setAlignment(FlowLayout.LEFT);
                    jToolBar.setOpaque(false);
                    {
                        icnDodavanje = new PzToolBarIcon();
                        jToolBar.add(icnDodavanje);
                        icnDodavanje.setText("Dodavanje|(ins)");
                        icnDodavanje.setPreferredSize(new java.awt.Dimension(78, 90));
                        icnDodavanje.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/analitike/resource/img/product_add.png")));
                        // Each action command is the exact string actionPerformed tests for, so a
                        // button and its branch must be renamed together.
                        icnDodavanje.setActionCommand("Dodavanje");
                        icnDodavanje.addActionListener(this);
                        icnDodavanje.setShortcut("insert");
                    }
                    {
                        icnIzmena = new PzToolBarIcon();
                        jToolBar.add(icnIzmena);
                        icnIzmena.setText("Izmena|(F3)");
                        icnIzmena.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/analitike/resource/img/product_edit.png")));
                        icnIzmena.setPreferredSize(new java.awt.Dimension(81, 90));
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
                        icnBrisanje.setPreferredSize(new java.awt.Dimension(70, 80));
                    }
                    {
                        probnoListanje = new PzToolBarIcon();
                        jToolBar.add(probnoListanje);
                        probnoListanje.setText("Probno|listanje (F4)");
                        probnoListanje.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/analitike/resource/img/presentation_chart.png")));
                        probnoListanje.setActionCommand("ProbnoListanje");
                        probnoListanje.addActionListener(this);
                        probnoListanje.setShortcut("f4");
                        probnoListanje.setPreferredSize(new java.awt.Dimension(72, 80));
                    }
                    {
                        icnOsvezi = new PzToolBarIcon();
                        jToolBar.add(icnOsvezi);
                        icnOsvezi.setText("Osveži knjig.|količinu (F6)");
                        icnOsvezi.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/analitike/resource/img/note_new.png")));
                        icnOsvezi.setActionCommand("Osvezi");
                        icnOsvezi.addActionListener(this);
                        icnOsvezi.setShortcut("f6");
                        icnOsvezi.setPreferredSize(new java.awt.Dimension(86, 80));
                    }
                    {
                        icnOsveziCene = new PzToolBarIcon();
                        jToolBar.add(icnOsveziCene);
                        icnOsveziCene.setText("Osveži knjig.|cene (F7)");
                        icnOsveziCene.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/analitike/resource/img/note_new.png")));
                        icnOsveziCene.setActionCommand("OsveziCene");
                        icnOsveziCene.addActionListener(this);
                        icnOsveziCene.setShortcut("f7");
                        icnOsveziCene.setPreferredSize(new java.awt.Dimension(86, 80));
                    }
                    {
                        icnBrisiKol = new PzToolBarIcon();
                        jToolBar.add(icnBrisiKol);
                        icnBrisiKol.setText("Brisanje|količine=0 (F10)");
                        icnBrisiKol.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/analitike/resource/img/box_delete.png")));
                        icnBrisiKol.setActionCommand("BrisiKol");
                        icnBrisiKol.addActionListener(this);
                        icnBrisiKol.setShortcut("f10");
                    }
                    {
                        icnArhiva = new PzToolBarIcon();
                        jToolBar.add(icnArhiva);
                        icnArhiva.setText("Arhiva|(ctrl+W)");
                        icnArhiva.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/analitike/resource/img/address_book.png")));
                        icnArhiva.setPreferredSize(new java.awt.Dimension(90, 90));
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
				jlStatusBar.setText("  Broj stavki na popisu: ");
				statusBar.add(brDok);
				brDok.setFocusable(false);
				brDok.setOpaque(false);
            }
            // pack computes preferred sizes, then the fixed size and equal minimum size override
            // it, so the dialog cannot shrink below 989 by 666.
            pack();
            this.setSize(989, 666);
            this.setMinimumSize(new Dimension(989, 666));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Dispatches every toolbar command. The EntityManager opened here is used only by the delete
     * branch and is closed in finally for all branches; the worker branches open their own inside
     * doInBackground.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        EntityManager em = PzEntityManager.getEm();
        try {
            // Local flag, not the field: false for Dodavanje, set to true when Izmena is turned
            // into Dodavanje, and passed on as the "update" session value.
            boolean izmena = false;
            // The cast requires every event source to be a PzButton; the command string then
            // selects the branch.
            String actionCommand = ((PzButton) e.getSource()).getActionCommand();
            if (actionCommand.equals("Brisanje")) {
                if (table.getSelectedEntity() == null) {
                    JOptionPane.showMessageDialog(SwingUtilities.getRoot(this), "Niste odabrali stavku za brisanje.", "Obaveštenje", JOptionPane.INFORMATION_MESSAGE);
                    return;
                }
                int rez = PzSwingUtility.daNeDijalog(this, "Da li ste sigurni?", "Brisanje", null, true);
                if (rez != JOptionPane.OK_OPTION) {
                    return;
                } else {
                    // The header is fetched into this EntityManager so the total changes and the
                    // line removal commit in one transaction.
                    em.getTransaction().begin();
                    Popis p = em.find(Popis.class, popis.getIdDok());
                    Artikalopstidokument artopsti = (Artikalopstidokument) table.getSelectedEntity();

                    // Removes the line's share of the totals. Example: kolicina 3, kolicinaBaza 5,
                    // cenaSaPorezom 10 gives a difference of -2, so manjak drops by 2*10 = 20 and
                    // vrednostPopisa by 3*10 = 30. A difference of exactly 0 takes the else branch
                    // and subtracts 0.
                    if ((artopsti.getKolicina() - artopsti.getKolicinaBaza()) > 0) {
                        p.setVisak(p.getVisak().subtract(BDConverter.getIznos((artopsti.getKolicina() - artopsti.getKolicinaBaza()) * artopsti.getCenaSaPorezom())));
                    } else {
                        p.setManjak(p.getManjak().subtract(BDConverter.getIznos((artopsti.getKolicinaBaza() - artopsti.getKolicina()) * artopsti.getCenaSaPorezom())));
                    }
                    p.setVrednostPopisa(p.getVrednostPopisa().subtract(BDConverter.getIznos(artopsti.getKolicina() * artopsti.getCenaSaPorezom())));
                    
                    // Removal uses the same EntityManager so it is part of the transaction;
                    // commitRemove runs only when commit returned without throwing.
                    table.removeSelectedEntity(false, em);
                    em.getTransaction().commit();
                    table.commitRemove();
                    // The managed p holds the new totals; they are copied into the dialog's popis
                    // object, whose values the fields display.
                    popis.setVisak(p.getVisak());
                    popis.setManjak(p.getManjak());
                    popis.setVrednostPopisa(p.getVrednostPopisa());
                    manjak.setVal(popis.getManjak());
                    visak.setVal(popis.getVisak());
                    vrednostPopisa.setVal(popis.getVrednostPopisa());
                    return;
                }
            } else if (actionCommand.equals("Izmena")) {
                if (table.getRowCount() == 0) {
                    return;
                }
                // Editing reuses the Dodavanje path below; the only difference is the update flag
                // placed in the session.
                izmena = true;
                actionCommand = "Dodavanje";
            } else if (actionCommand.equals("Arhiviranje")) {
                // Archiving needs at least one line.
                if (table.getRowCount() == 0) {
                    JOptionPane.showMessageDialog(SwingUtilities.getRoot(this), "Nije uneta nijedna stavka na popisu.", "Obaveštenje", JOptionPane.INFORMATION_MESSAGE);
                    return;
                }
                // The counted-versus-allocated check runs only for units with gTip V and
                // nacinVodjenja PRNC; other units go straight to the archive dialog.
                if (popis.getRadnajedinica().getgTip().equals("V") && popis.getRadnajedinica().getNacinVodjenja().equals("PRNC")) {
                    // Preset to true and then overwritten by the helper thread with the result of
                    // proveraArhiviranja.
                    daljeArhiviranje = true;
                    Thread t = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            daljeArhiviranje = proveraArhiviranja();
                        }
                    });
                    t.start();
                    // the stock check has to finish before its result is read
                    t.join();
                    if (daljeArhiviranje == false) {
                        JOptionPane.showMessageDialog(SwingUtilities.getRoot(this), "Nedovoljna količina na artiklu " + nedovoljnaKolicinaSifra + ".", "Obaveštenje", JOptionPane.INFORMATION_MESSAGE);
                        return;
                    }
                }

                PzScrollableTableEntity table = this.table;
                Popis popis = this.popis;
                // The archive dialog gets the line table, the header and update=true through these
                // session keys.
                this.getSession().putParameter("table", this.table);
                this.getSession().putParameter("popis", this.popis);
                this.getSession().putParameter("update", true);
                this.showDialog(Arhiviranje.class);
                return;
            } else if (actionCommand.equals("Osvezi")) {
                // Refresh of kolicinaBaza: the worker runs osveziKolicine in its own transaction
                // and returns popis with the new totals. On failure it clears currentType, rolls
                // back and rethrows, so get() in done() throws and the handler shows the error.
                PzWorkerDialog.showStatus("Molimo sačekajte...", this);
                SwingWorker<Popis, Object> sw = new SwingWorker<Popis, Object>() {
                    @Override
                    protected Popis doInBackground() throws Exception {
                        EntityManager em = PzEntityManager.getEm();
                        try {
                            em.getTransaction().begin();
                            osveziKolicine(em);
                            em.getTransaction().commit();
                        } catch (Exception e) {
                            PzEntityUtil.currentType = null;
                            if (em.getTransaction().isActive()) {
                                em.getTransaction().rollback();
                            }
                            throw e;
                        } finally {
                            em.close();
                        }
                        return popis;
                    }

                    @Override
                    protected void done() {
                        try {
                            // get() returns the header whose totals osveziKolicine just set, and
                            // the selected row of the document list is updated with it.
                            tableInterni.updateSelectedEntity(get(), false);
                            // cursorPomocni is set by osveziKolicine only after its updates and
                            // sums succeed; a failure already made get() throw before this line.
                            if (cursorPomocni != null) {
                                table.read(cursorPomocni);
                                brDok.setText(cursorPomocni.size() + "");
                            }
                        } catch (Exception e) {
                            PzMysqlExceptionHandler.handle(e);
                            e.printStackTrace();
                        } finally {
                            PzWorkerDialog.hideStatus();
                        }
                    }
                };
                sw.execute();
                return;

            } else if (actionCommand.equals("OsveziCene")) {
                // Price refresh follows the same worker pattern, but osveziCene recomputes no
                // totals, so done() only reloads the lines and leaves tableInterni as it is.
                PzWorkerDialog.showStatus("Molimo sačekajte...", this);
                SwingWorker<Popis, Object> sw = new SwingWorker<Popis, Object>() {
                    @Override
                    protected Popis doInBackground() throws Exception {
                        EntityManager em = PzEntityManager.getEm();
                        try {
                            em.getTransaction().begin();
                            osveziCene(em);
                            em.getTransaction().commit();
                        } catch (Exception e) {
                            PzEntityUtil.currentType = null;
                            if (em.getTransaction().isActive()) {
                                em.getTransaction().rollback();
                            }
                            throw e;
                        } finally {
                            em.close();
                        }
                        return popis;
                    }

                    @Override
                    protected void done() {
                        try {
                            if (cursorPomocni != null) {
                                table.read(cursorPomocni);
                                brDok.setText(cursorPomocni.size() + "");
                            }
                        } catch (Exception e) {
                            PzMysqlExceptionHandler.handle(e);
                            e.printStackTrace();
                        } finally {
                            PzWorkerDialog.hideStatus();
                        }
                    }
                };
                sw.execute();
                return;
            } else if (actionCommand.equals("BrisiKol")) {
                // Removes lines where both kolicina and kolicinaBaza are 0, then updates the
                // document row and reloads the table from the new cursor.
                PzWorkerDialog.showStatus("Molimo sačekajte...", this);
                SwingWorker<Popis, Object> sw = new SwingWorker<Popis, Object>() {
                    @Override
                    protected Popis doInBackground() throws Exception {
                        EntityManager em = PzEntityManager.getEm();
                        try {
                            em.getTransaction().begin();
                            brisiStavke(em);
                            em.getTransaction().commit();
                        } catch (Exception e) {
                            PzEntityUtil.currentType = null;
                            if (em.getTransaction().isActive()) {
                                em.getTransaction().rollback();
                            }
                            throw e;
                        } finally {
                            em.close();
                        }
                        return popis;
                    }

                    @Override
                    protected void done() {
                        try {
                            tableInterni.updateSelectedEntity(get(), false);
                            if (cursorPomocni != null) {
                                table.read(cursorPomocni);
                                brDok.setText(cursorPomocni.size() + "");
                            }
                        } catch (Exception e) {
                            PzMysqlExceptionHandler.handle(e);
                            e.printStackTrace();
                        } finally {
                            PzWorkerDialog.hideStatus();
                        }
                    }
                };
                sw.execute();
                return;
            } else if (actionCommand.equals("ProbnoListanje")) {
                // Printing an empty document is skipped without a message.
                if (table.getRowCount() == 0) {
                    return;
                }
                showReport();
                return;
            }
            PzScrollableTableEntity table = this.table;
            Popis popis = this.popis;
            // Reached for Dodavanje and for Izmena after its rewrite; the Dodavanje dialog gets
            // the table, the header and the update flag through these session keys.
            this.getSession().putParameter("table", this.table);
            this.getSession().putParameter("popis", this.popis);
            this.getSession().putParameter("update", izmena);
            this.showDialog(Dodavanje.class);
            // After showDialog returns, the totals are reloaded from this.popis, the object that
            // was passed to the Dodavanje dialog through the session.
            visak.setVal(this.popis.getVisak());
            manjak.setVal(this.popis.getManjak());
            vrednostPopisa.setVal(this.popis.getVrednostPopisa());
        } catch (Exception ex) {
            // Only the delete branch can leave a transaction open on this EntityManager; it is
            // rolled back before the error is shown.
            if (em.getTransaction().isActive()) {
                em.getTransaction().rollback();
            }
            PzMysqlExceptionHandler.handle(this, ex);
            return;
        } finally {
            em.close();
        }
    }

    /**
     * Opens a read-only scrollable cursor over the document's lines sorted by artikal.sfrSort.
     * With the EclipseLink cursor hint, getSingleResult returns the ScrollableCursor itself rather
     * than an entity.
     */
    private void pokupiStavkePopisa() throws Exception {
        EntityManager em = PzEntityManager.getEm();
        try {
            String query = "SELECT k from Artikalopstidokument k WHERE  k.id.idDok=:oznDokum order by k.artikal.sfrSort";
            // The parameter is replaced as text with the numeric idDok instead of being bound, so
            // the JPQL contains a literal number.
            query = query.replace(":oznDokum", String.valueOf(popis.getIdDok()));
            Query q = em.createQuery(query);
            q.setHint("eclipselink.cursor.scrollable", "True");
            q.setHint("eclipselink.read-only", "True");
            cursor = (ScrollableCursor) q.getSingleResult();
            PzStatusDialog.hideStatus();
        } catch (Exception e) {
            throw e;
        } finally {
            em.close();
        }
    }

    /**
     * Computes the three totals of the current document in one native query and returns them as an
     * array in the order visak, manjak, vrednost, matching ob[0..2] in the callers.
     */
    private Object[] getVrijednosti() {
        EntityManager em = PzEntityManager.getEm();
        // Each line is rounded to 2 decimals before summing. Example: kolicina 7, kolicinabaza 5,
        // price 1.234 gives visak 2*1.234 = 2.468, stored as 2.47; kolicina 1, kolicinabaza 4,
        // price 2.5 gives manjak 7.50; vrednost is 8.64 + 2.50 = 11.14. With no lines, SQL SUM
        // returns NULL for all three. The same SQL is repeated in popunaArtiklimaF2 and
        // osveziKolicine.
        String query2 = "select sum(case when (kolicina - kolicinabaza > 0) then round(cast((kolicina-kolicinabaza)*cenasaporezom as numeric), 2) else 0 end) as visak, sum(case when (kolicina - kolicinabaza < 0) then round(cast((kolicinabaza-kolicina)*cenasaporezom as numeric), 2) else 0 end) as manjak, sum(round(cast(kolicina*cenasaporezom as numeric), 2)) as vrednost from ArtikalOpstiDokument where ArtikalOpstiDokument.idDok=:idDok";
        query2 = query2.replaceAll(":idDok", popis.getIdDok() + "");
        Query q = em.createNativeQuery(query2);
        Object[] ob = (Object[]) q.getSingleResult();
        em.close();
        return ob;


    }

    /**
     * Decides whether the dialog opens. In update mode it returns true at once, if a document was
     * selected, and loads the lines and totals in the background. The loaded sums then replace the
     * values the constructor took from the entity.
     */
    @Override
    public boolean shouldBeShown() {
        if (izmena) {
            if (popis == null) {
                return false;
            }
            // Marks the open document type for the rest of the application while this dialog is
            // up; thisWindowClosing clears it.
            PzEntityUtil.currentType = "POPIS";
            // A cursor left from an earlier load is closed before a new one replaces it.
            if (cursor != null) {
                cursor.close();
            }

            setTitle("POPIS ROBE U: " + popis.getRadnajedinica().getId().getOznRj() + "(" + popis.getRadnajedinica().getgTip() + ") " + popis.getRadnajedinica().getNaziv());

            PzWorkerDialog.showStatus("Molimo sačekajte...", this);
            // Both the cursor and the sums are fetched off the event thread; done() loads the
            // table and then overwrites the constructor's entity values with the sums.
            SwingWorker<Object, Object> sw = new SwingWorker<Object, Object>() {
                @Override
                protected Object doInBackground() throws Exception {
                    pokupiStavkePopisa();
                    return getVrijednosti();
                }

                @Override
                protected void done() {
                    try {
                        // If the background work threw, get() rethrows it wrapped in an
                        // ExecutionException, and the catch below handles it.
                        Object[] ob = (Object[]) get();
                        if (cursor != null) {
                            table.read(cursor);
                            brDok.setText(cursor.size() + "");
                        }
                        if (ob != null) {
                            visak.setVal(ob[0]);
                            manjak.setVal(ob[1]);
                            vrednostPopisa.setVal(ob[2]);
                        }
                    } catch (Exception e) {
                        PzMysqlExceptionHandler.handle(e);
                        e.printStackTrace();
                    } finally {
                        PzWorkerDialog.hideStatus();
                    }
                }
            };
            sw.execute();
            // Returns true at once; the lines and totals arrive later in done().
            return true;
        } else {
            boolean result = false;
            // New document: a unit must be picked first, and a cancelled pick leaves result false
            // so the dialog is not shown.
            ulaznaRJ = PzDialogRJ.getRJ(this);
            if (ulaznaRJ != null) {
                boolean kolicineUVredProd = PzParameter.getBoolean("KOLICINE_U_VRED_PROD", false);
                // Units with gTip E and pTip V or W are refused unless the parameter
                // KOLICINE_U_VRED_PROD is true; its default here is false.
                if (ulaznaRJ.getgTip().equals("E")&& (ulaznaRJ.getpTip().equals("V") || ulaznaRJ.getpTip().equals("W"))&&!kolicineUVredProd) {
                    JOptionPane.showMessageDialog(SwingUtilities.getRoot(this), "Ne možete raditi popis u vrednosnoj prodavnici.", "Obaveštenje", JOptionPane.INFORMATION_MESSAGE);
                    return false;
                }

                EntityManager em = PzEntityManager.getEm();
                // Looks for other unarchived POPIS documents of the same unit; finding one only
                // shows a warning with the first user's name and does not stop creation.
                Query q = em.createQuery("SELECT e.idDok, e.userPoc.pzusername FROM Opstidokument e WHERE e.radnajedinica =:rj AND e.arhiviran=0 AND e.tip=:tip1");
                q.setParameter("rj", ulaznaRJ);
                q.setParameter("tip1", "POPIS");
                // The cast relies on getResultList returning a Vector; each element is an array of
                // idDok and user name.
                Vector<Object[]> obracuni = (Vector<Object[]>) q.getResultList();
                em.close();

                if (obracuni.size() != 0) {
                    String ime = (String) obracuni.firstElement()[1];
                    JOptionPane.showMessageDialog(SwingUtilities.getRoot(this), "Već postoji popis u pripremi za radnu jedinicu " + ulaznaRJ.getPunNaziv() + " kod usera " + ime, "Obaveštenje", JOptionPane.INFORMATION_MESSAGE);
                }

                PzEntityUtil.currentType = "POPIS";
                result = true;
                this.setTitle("POPIS ROBE U: " + ulaznaRJ.getId().getOznRj() + "(" + ulaznaRJ.getgTip() + ") " + ulaznaRJ.getNaziv());
                Vector<String> skupZaIzbor = new Vector<String>();
                skupZaIzbor.add(izbor1);
                skupZaIzbor.add(izbor2);
                skupZaIzbor.add(izbor3);
                // A null choice means the dialog was cancelled, so the document type mark is
                // cleared and nothing is created.
                izbor = PzDialogChoice.showPzDialogChoice(this, skupZaIzbor);
                if (izbor == null) {
                    PzEntityUtil.currentType = null;
                    return false;
                }
                // izbor1 asks nothing and passes -1. The other choices pass the YES/NO result,
                // where YES_OPTION means skip zero book stock.
                int izborKolicine = izbor.equals(izbor1) ? -1 :
                        PzSwingUtility.daNeDijalog(this,"Da li želite da preskočite artikle kod kojih je knjigovodstvena količina = 0 ?","Kolicine", null, true);
                PzWorkerDialog.showStatus("Molimo sačekajte...", this);
                // Saves the header with zero totals and, for izbor2 and izbor3, fills the lines,
                // all in one transaction. popunaArtiklimaF2 reads popis.getIdDok(), so
                // snimiDokument must have given the header its id by then.
                SwingWorker<Popis, Object> sw = new SwingWorker<Popis, Object>() {
                    @Override
                    protected Popis doInBackground() throws Exception {
                        EntityManager em = PzEntityManager.getEm();
                        try {
                            if (popis == null) {
                                popis = new Popis();
                            }
                            popis.setStorno(0);
                            popis.setArhiviran((short) 0);
                            popis.setTip("POPIS");
                            em.getTransaction().begin();
                            popis.setRadnajedinica(ulaznaRJ);
                            // The document date is the current moment, converted to java.sql.Date.
                            popis.setDatum(new Date(new java.util.Date().getTime()));
                            popis.setProknjizen((short) 0);
                            popis.setProcRabata(0.0d);
                            popis.setManjak(new BigDecimal(0));
                            popis.setVisak(new BigDecimal(0));
                            popis.setPdvIznos(new BigDecimal(0));
                            popis.setVrednostPopisa(new BigDecimal(0));
                            popis.setRjUlaz(ulaznaRJ.getPunNaziv());
                            PzDokumentManager.getInstance().snimiDokument(popis, true, null, em);
                            // izbor1 inserts no lines, leaves cursorPomocni null and therefore
                            // leaves the table empty in done().
                            if (izbor.equals(izbor2) || izbor.equals(izbor3)) {
                                popunaArtiklimaF2(izbor, izborKolicine, em);
                            }
                            em.getTransaction().commit();
                        } catch (Exception e) {
                            PzEntityUtil.currentType = null;
                            if (em.getTransaction().isActive()) {
                                em.getTransaction().rollback();
                            }
                            throw e;
                        } finally {
                            em.close();
                        }
                        return popis;
                    }

                    @Override
                    protected void done() {
                        try {
                            // Adds the saved header as a new row of the document list, then shows
                            // the lines if any were inserted.
                            tableInterni.insert(get(), false);
                            if (cursorPomocni != null) {
                                table.read(cursorPomocni);
                                brDok.setText(cursorPomocni.size() + "");
                            }
                        } catch (Exception e) {
                            PzMysqlExceptionHandler.handle(e);
                            e.printStackTrace();
                        } finally {
                            PzWorkerDialog.hideStatus();
                        }
                    }
                };
                sw.execute();
            }
            // true as soon as the worker has been started; a failure inside it is reported later
            // by done() while the dialog stays open.
            return result;
        }
    }

    public void setEntity(PzEntity entity, Component component) {
    }

    /**
     * Returns an instance from the Boolean constructor, which builds no GUI and sets no fields.
     */
    public static Object getGUIBuilderInstance() {
        return new PzDialogPopis(new Boolean(false));
    }

    public PzDialogPopis(Boolean initGUI) {
    }

    /**
     * Closes the document list dialog before this one; parent is set only by the two constructors
     * that take a PzDialog.
     */
    public void finish() {
        parent.finish();
        this.dispose();
    }

    /**
     * Releases all three cursors and the document type mark, whichever of them were opened.
     */
    @Override
    protected void thisWindowClosing(WindowEvent evt) {
        super.thisWindowClosing(evt);
        if (cursor != null) {
            cursor.close();
        }
        if (cursorPomocni != null) {
            cursorPomocni.close();
        }
        if (cursorProbnoListanje != null) {
            cursorProbnoListanje.close();
        }
        PzEntityUtil.currentType = null;
    }

    /**
     * Inserts one line per Stanje row of the document's unit with a nonzero price, then their tax
     * rows, recomputes the totals and opens cursorPomocni. It runs inside the caller's
     * transaction, so the sums see the uncommitted rows.
     */
    private void popunaArtiklimaF2(String izbor, int izborKolicine, EntityManager em) throws Exception {
        if (cursorPomocni != null) {
            cursorPomocni.close();
        }
        Query q = null;
        String query = "";
        // Only YES_OPTION adds this filter and skips zero book stock. The -1 set for an
        // empty popis, and a NO answer, insert every priced row.
        String izborKolicineQuery = (izborKolicine == JOptionPane.YES_OPTION) ?" AND s.kolicina <> 0 " : "";
        try {

            // gTip V with nacinVodjenja PRNC, or gTip S, selects prosnabcena as the line price;
            // every other unit uses prodcena. Rows whose selected price is 0 are left out.
            boolean prosCene = false;
            if (popis.getRadnajedinica().getgTip().equals("V") && popis.getRadnajedinica().getNacinVodjenja().equals("PRNC")) {
                prosCene = true;
            } else if (popis.getRadnajedinica().getgTip().equals("S")) {
                prosCene = true;
            }

            if (prosCene) {
                if (izbor.equals(izbor2)) {
                    // izbor2: kolicina starts at 0.00 and kolicinaBaza is the Stanje quantity.
                    // Example: stock 5 at price 10 gives kolicina 0, so the line adds 5*10 = 50 to
                    // manjak until a count is entered. Every inserted row gets rBroj 1.
                    query = "INSERT INTO ArtikalOpstiDokument (idDok, sfrProizvod, rBroj, naziv, jm, bliziOpis, kolicina, kolicinaBaza, cenaBezPoreza, cenaSaPorezom, procRabata, discriminator, indk, prodCena, prosNabCena) "
                            + "(SELECT ?1, s.sfrProizvod, 1, a.naziv, a.jedmere, a.bliziOpis, 0.00, s.kolicina, s.prosnabcena, s.prosnabcena, 0.00, 'Artikalopstidokument', 0, s.prodCena, s.prosNabCena FROM Stanje s, Artikal a where a.sfrproizvod=s.sfrproizvod AND "
                            + " s.oznRj=?2 AND s.oznOgranak=?3 AND s.prosnabcena <> 0 "+izborKolicineQuery+" )";
                    
                    q = em.createNativeQuery(query);
                    q.setParameter(1, popis.getIdDok());
                    q.setParameter(2, popis.getRadnajedinica().getId().getOznRj());
                    q.setParameter(3, popis.getRadnajedinica().getId().getOznOgranak());
                    q.executeUpdate();
                } else if (izbor.equals(izbor3)) {
                    // izbor3: kolicina is greatest(0.00, s.kolicina) and kolicinaBaza keeps the
                    // raw value. Example: stock -3 at price 10 gives kolicina 0 and kolicinaBaza
                    // -3, a difference of +3 and visak 30; any non-negative stock gives difference
                    // 0.
                    query = "INSERT INTO ArtikalOpstiDokument (idDok, sfrProizvod, rBroj, naziv, jm, bliziOpis, kolicina, kolicinaBaza, cenaBezPoreza, cenaSaPorezom, procRabata, discriminator, indk, prodCena, prosNabCena) "
                            + "(SELECT ?1, s.sfrProizvod, 1, a.naziv, a.jedmere, a.bliziOpis, greatest(0.00, s.kolicina), s.kolicina, s.prosnabcena, s.prosnabcena, 0.00, 'Artikalopstidokument', 0, s.prodCena, s.prosNabCena FROM Stanje s, Artikal a where a.sfrproizvod=s.sfrproizvod AND "
                            + " s.oznRj=?2 AND s.oznOgranak=?3 AND s.prosnabcena <> 0 "+izborKolicineQuery+" )";
                    q = em.createNativeQuery(query);
                    q.setParameter(1, popis.getIdDok());
                    q.setParameter(2, popis.getRadnajedinica().getId().getOznRj());
                    q.setParameter(3, popis.getRadnajedinica().getId().getOznOgranak());
                    q.executeUpdate();
                }

            } else {
                // Same two inserts as above, but priced with prodcena in both price columns and
                // filtered on prodcena <> 0.
                if (izbor.equals(izbor2)) {
                    query = "INSERT INTO ArtikalOpstiDokument (idDok, sfrProizvod, rBroj, naziv, jm, bliziOpis, kolicina, kolicinaBaza, cenaBezPoreza, cenaSaPorezom, procRabata, discriminator, indk, prodCena, prosNabCena) "
                            + "(SELECT ?1, s.sfrProizvod, 1, a.naziv, a.jedmere, a.bliziOpis, 0.00, s.kolicina, s.prodcena, s.prodcena, 0.00, 'Artikalopstidokument', 0, s.prodCena, s.prosNabCena FROM Stanje s, Artikal a where a.sfrproizvod=s.sfrproizvod AND "
                            + " s.oznRj=?2 AND s.oznOgranak=?3 AND s.prodcena <> 0 "+izborKolicineQuery+" )";
                    q = em.createNativeQuery(query);
                    q.setParameter(1, popis.getIdDok());
                    q.setParameter(2, popis.getRadnajedinica().getId().getOznRj());
                    q.setParameter(3, popis.getRadnajedinica().getId().getOznOgranak());
                    q.executeUpdate();
                } else if (izbor.equals(izbor3)) {
                    query = "INSERT INTO ArtikalOpstiDokument (idDok, sfrProizvod, rBroj, naziv, jm, bliziOpis, kolicina, kolicinaBaza, cenaBezPoreza, cenaSaPorezom, procRabata, discriminator, indk, prodCena, prosNabCena) "
                            + "(SELECT ?1, s.sfrProizvod, 1, a.naziv, a.jedmere, a.bliziOpis, greatest(0.00, s.kolicina), s.kolicina, s.prodcena, s.prodcena, 0.00, 'Artikalopstidokument', 0, s.prodCena, s.prosNabCena FROM Stanje s, Artikal a where a.sfrproizvod=s.sfrproizvod AND "
                            + " s.oznRj=?2 AND s.oznOgranak=?3 AND s.prodcena <> 0 "+izborKolicineQuery+" )";
                    q = em.createNativeQuery(query);
                    q.setParameter(1, popis.getIdDok());
                    q.setParameter(2, popis.getRadnajedinica().getId().getOznRj());
                    q.setParameter(3, popis.getRadnajedinica().getId().getOznOgranak());
                    q.executeUpdate();
                }
            }



            // Adds one AODTaksa row for each pair of a document line and a TGArtikal group of its
            // product, with the stopa and oznVrstaTg of that group. It must run after the line
            // inserts, because it reads the lines back by idDok.
            query = "INSERT INTO AODTaksa (oznTarGr, idDok, sfrProizvod, rBroj, oznVrstaTG, stopa, opis) "
                    + "(SELECT tga.oznTarGr, :idDok, tga.sfrProizvod, an.rBroj, tg.oznVrstaTg, tg.stopa, '' FROM TGArtikal tga, ArtikalOpstiDokument an, TarifnaGrupa tg WHERE an.idDok=:idDok AND tga.sfrProizvod = an.sfrProizvod AND tg.oznTarGr = tga.oznTarGr)";
            query = query.replaceAll(":idDok", popis.getIdDok() + "");
            q = em.createNativeQuery(query);
            q.executeUpdate();

            // The fields are set from the sums and the header is given the same values through
            // getBigDecimal, so done() passes matching totals to tableInterni.
            String query2 = "select sum(case when (kolicina - kolicinabaza > 0) then round(cast((kolicina-kolicinabaza)*cenasaporezom as numeric), 2) else 0 end) as visak, sum(case when (kolicina - kolicinabaza < 0) then round(cast((kolicinabaza-kolicina)*cenasaporezom as numeric), 2) else 0 end) as manjak, sum(round(cast(kolicina*cenasaporezom as numeric), 2)) as vrednost from ArtikalOpstiDokument where ArtikalOpstiDokument.idDok=:idDok";
            query2 = query2.replaceAll(":idDok", popis.getIdDok() + "");
            q = em.createNativeQuery(query2);
            Object[] ob = (Object[]) q.getSingleResult();
            visak.setVal(ob[0]);
            manjak.setVal(ob[1]);
            vrednostPopisa.setVal(ob[2]);

            popis.setVisak(visak.getBigDecimal());
            popis.setManjak(manjak.getBigDecimal());
            popis.setVrednostPopisa(vrednostPopisa.getBigDecimal());

            // The new cursor is ordered by sfrSort, like the cursor of an existing document.
            String query1 = "SELECT k from Artikalopstidokument k WHERE  k.id.idDok=:oznDokum Order by k.artikal.sfrSort";
            query1 = query1.replace(":oznDokum", String.valueOf(popis.getIdDok()));
            Query q1 = em.createQuery(query1);
            q1.setHint("eclipselink.cursor.scrollable", "True");
            q1.setHint("eclipselink.read-only", "True");
            cursorPomocni = (ScrollableCursor) q1.getSingleResult();

            return;
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Copies the current Stanje quantity of each product of the unit into kolicinaBaza of the
     * matching line, one UPDATE per Stanje row. Stanje products with no line change nothing, and
     * lines with no Stanje row keep their old kolicinaBaza. The totals are then recomputed and
     * stored both on the header and in OpstiDokument columns dbl1 to dbl3.
     */
    private void osveziKolicine(EntityManager em) throws Exception {
        List<Object[]> kolicine = em.createQuery("SELECT s.id.sfrProizvod, s.kolicina FROM Stanje s where s.radnajedinica.id.oznRj=:oznRj and s.radnajedinica.id.oznOgranak=:oznOgranak")
                .setParameter("oznRj", popis.getRadnajedinica().getId().getOznRj())
                .setParameter("oznOgranak", popis.getRadnajedinica().getId().getOznOgranak()).getResultList();
        for (Object[] k : kolicine) {
            em.createNativeQuery("UPDATE ArtikalOpstiDokument SET kolicinaBaza=?1 WHERE sfrProizvod=?2 AND idDok=?3")
                    .setParameter(1, k[1])
                    .setParameter(2, k[0])
                    .setParameter(3, popis.getIdDok()).executeUpdate();
        }
        kolicine = null;

        // Totals are recomputed after all updates because changing kolicinaBaza moves value
        // between visak and manjak. Example: kolicina 4, old kolicinaBaza 4, new 6 at price 10
        // adds 20 to manjak.
        String query2 = "select sum(case when (kolicina - kolicinabaza > 0) then round(cast((kolicina-kolicinabaza)*cenasaporezom as numeric), 2) else 0 end) as visak, sum(case when (kolicina - kolicinabaza < 0) then round(cast((kolicinabaza-kolicina)*cenasaporezom as numeric), 2) else 0 end) as manjak, sum(round(cast(kolicina*cenasaporezom as numeric), 2)) as vrednost from ArtikalOpstiDokument where ArtikalOpstiDokument.idDok=:idDok";
        query2 = query2.replaceAll(":idDok", popis.getIdDok() + "");
        Query q = em.createNativeQuery(query2);
        Object[] ob = (Object[]) q.getSingleResult();
        visak.setVal(ob[0]);
        manjak.setVal(ob[1]);
        vrednostPopisa.setVal(ob[2]);
        System.out.println("VISAAAAAAAAKKKKKK " + visak.getVal());
        System.out.println("MANJAAAAAAAAKKKKK " + manjak.getBigDecimal());
        System.out.println("VREDNOSTTTTTTTTTT " + vrednostPopisa.getVal());

        // Unlike pokupiStavkePopisa, this cursor has no ORDER BY, so the reloaded table may list
        // lines in another order.
        String query1 = "SELECT k from Artikalopstidokument k WHERE  k.id.idDok=:oznDokum";
        query1 = query1.replace(":oznDokum", String.valueOf(popis.getIdDok()));
        Query q1 = em.createQuery(query1);
        q1.setHint("eclipselink.cursor.scrollable", "True");
        q1.setHint("eclipselink.read-only", "True");
        if (cursorPomocni != null) {
            cursorPomocni.close();
        }
        cursorPomocni = (ScrollableCursor) q1.getSingleResult();
        // manjak is written to dbl1, visak to dbl2 and vrednostPopisa to dbl3; the values are
        // concatenated into the SQL as BigDecimal text.
        em.createNativeQuery("UPDATE OpstiDokument SET dbl1=" + manjak.getBigDecimal() + " WHERE idDok=" + popis.getIdDok()).executeUpdate();
        em.createNativeQuery("UPDATE OpstiDokument SET dbl2=" + visak.getBigDecimal() + " WHERE idDok=" + popis.getIdDok()).executeUpdate();
        em.createNativeQuery("UPDATE OpstiDokument SET dbl3=" + vrednostPopisa.getBigDecimal() + " WHERE idDok=" + popis.getIdDok()).executeUpdate();
        popis.setVisak(visak.getBigDecimal());
        popis.setManjak(manjak.getBigDecimal());
        popis.setVrednostPopisa(vrednostPopisa.getBigDecimal());

    }

    /**
     * Copies current Stanje prices into the document lines. cenaSaPorezom, the price the totals
     * use, is not changed here, so visak, manjak and vrednostPopisa stay as they were.
     */
    private void osveziCene(EntityManager em) {
        List<Object[]> cene = em.createQuery("SELECT s.id.sfrProizvod, s.prodCena, s.prosNabCena FROM Stanje s where s.radnajedinica.id.oznRj=:oznRj and s.radnajedinica.id.oznOgranak=:oznOgranak")
                .setParameter("oznRj", popis.getRadnajedinica().getId().getOznRj())
                .setParameter("oznOgranak", popis.getRadnajedinica().getId().getOznOgranak()).getResultList();

        // Unlike popunaArtiklimaF2, gTip S alone does not select the prosNabCena branch here; only
        // gTip V with nacinVodjenja PRNC does.
        boolean prosCene = false;
        if (popis.getRadnajedinica().getgTip().equals("V") && popis.getRadnajedinica().getNacinVodjenja().equals("PRNC")) {
            prosCene = true;
        }

        if (prosCene) {
            // c[2] is prosNabCena and goes into both cenaBezPoreza and prosNabCena of each line of
            // the same product.
            for (Object[] c : cene) {
                em.createNativeQuery("UPDATE ArtikalOpstiDokument SET cenaBezPoreza=?1, prosNabCena=?2 WHERE sfrProizvod=?3 AND idDok=?4")
                        .setParameter(1, c[2])
                        .setParameter(2, c[2])
                        .setParameter(3, c[0])
                        .setParameter(4, popis.getIdDok()).executeUpdate();
            }
        } else {
            // c[1] is prodCena and goes into both cenaBezPoreza and prodCena.
            for (Object[] c : cene) {
                em.createNativeQuery("UPDATE ArtikalOpstiDokument SET cenaBezPoreza=?1, prodCena=?2 WHERE sfrProizvod=?3 AND idDok=?4")
                        .setParameter(1, c[1])
                        .setParameter(2, c[1])
                        .setParameter(3, c[0])
                        .setParameter(4, popis.getIdDok()).executeUpdate();
            }
        }

        cene = null;
        String query1 = "SELECT k from Artikalopstidokument k WHERE  k.id.idDok=:oznDokum";
        query1 = query1.replace(":oznDokum", String.valueOf(popis.getIdDok()));
        Query q1 = em.createQuery(query1);
        q1.setHint("eclipselink.cursor.scrollable", "True");
        q1.setHint("eclipselink.read-only", "True");
        if (cursorPomocni != null) {
            cursorPomocni.close();
        }
        cursorPomocni = (ScrollableCursor) q1.getSingleResult();

    }

    /**
     * Removes lines where both kolicina and kolicinaBaza are 0, and their tax rows. No total
     * changes, because such a line adds 0 to visak, 0 to manjak and 0*price to vrednostPopisa.
     */
    private void brisiStavke(EntityManager em) throws Exception {
        try {
            // Tax rows go first: their WHERE clause reads the quantities of the line they belong
            // to, so once the line is deleted that condition can no longer match.
            em.createQuery("DELETE FROM Aodtaksa t WHERE t.artikalopstidokument.kolicina=0 AND t.artikalopstidokument.kolicinaBaza=0 AND t.artikalopstidokument.id.idDok=" + popis.getIdDok()).executeUpdate();
            em.createQuery("DELETE FROM Artikalopstidokument a WHERE a.kolicina=0 AND a.kolicinaBaza=0 AND a.id.idDok=" + popis.getIdDok()).executeUpdate();
            // The deletes are flushed before the cursor is opened, so the new cursor no longer
            // lists the removed lines.
            em.flush();

            String query1 = "SELECT k from Artikalopstidokument k WHERE  k.id.idDok=:oznDokum";
            query1 = query1.replace(":oznDokum", String.valueOf(popis.getIdDok()));
            Query q1 = em.createQuery(query1);
            q1.setHint("eclipselink.cursor.scrollable", "True");
            q1.setHint("eclipselink.read-only", "True");
            if (cursorPomocni != null) {
                cursorPomocni.close();
            }
            cursorPomocni = (ScrollableCursor) q1.getSingleResult();
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Hands the header to the report manager, which builds and shows the trial report.
     */
    private void showReport() {
        PzReportManager.createAndShowReport(this, popis);
    }

    /**
     * Looks for lines of this document whose counted kolicina is below the alocKolicina of the
     * same product in the unit's Stanje. Example: kolicina 4 with alocKolicina 6 returns false; if
     * no line is below, it returns true. It runs on the helper thread with its own EntityManager.
     */
    private boolean proveraArhiviranja() {
        if (cursorProbnoListanje != null) {
            cursorProbnoListanje.close();
        }
        EntityManager em = PzEntityManager.getEm();
        Query q = null;
        q = em.createQuery("SELECT a.id.sfrProizvod FROM Artikalopstidokument a, Stanje s where a.id.sfrProizvod = s.id.sfrProizvod and s.radnajedinica.id.oznRj=:oznRj and s.radnajedinica.id.oznOgranak=:oznOgranak and a.kolicina < s.alocKolicina and a.id.idDok =:idDok");
        q.setParameter("idDok", popis.getIdDok());
        q.setParameter("oznRj", popis.getRadnajedinica().getId().getOznRj());
        q.setParameter("oznOgranak", popis.getRadnajedinica().getId().getOznOgranak());
        q.setHint("eclipselink.cursor.scrollable", "True");
        cursorProbnoListanje = (ScrollableCursor) q.getSingleResult();
        em.close();
        // Only the first matching product is kept for the message; the cursor is closed and nulled
        // on both paths.
        if (cursorProbnoListanje.size() > 0) {
            // The cast expects sfrProizvod to be a String.
            nedovoljnaKolicinaSifra = (String) cursorProbnoListanje.next();
            cursorProbnoListanje.close();
            cursorProbnoListanje = null;
            return false;
        }
        cursorProbnoListanje.close();
        cursorProbnoListanje = null;
        return true;
    }

    /**
     * Lets other code start editing through the same path as the F3 button; doClick fires the
     * button's action listeners, here actionPerformed.
     */
    public void runIzmena() {
        icnIzmena.doClick();
    }

    /**
     * Starts adding a line through the same path as the Insert button.
     */
    public void runDodavanje() {
        icnDodavanje.doClick();
    }

}

/*
 * Shows the archived inventory documents of one working unit in a table and lets the user look one
 * up, print the list, open a document's image or pass it to the NZK service. shouldBeShown asks
 * for the working unit first, and every search depends on that choice. The search button runs a
 * native query through an EclipseLink scrollable cursor that feeds the table, filtering either by
 * ordinal number or by date range. The other actions and getSelectedEntity reload the selected
 * row's entity by the id held in the table's hidden sixth column. getPopisIzArhive runs the dialog
 * modally and hands back the row chosen with Enter through a static field.
 */
package rs.evvinor.analitike.gui.artikli.popis;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.sql.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import javax.persistence.EntityManager;
import javax.persistence.Query;
import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

import org.eclipse.persistence.queries.ScrollableCursor;

import rs.evvinor.analitike.gui.artikli.nivelacije.PzDialogNivelacijeArhivaPregled;
import rs.evvinor.core.PzApplication;
import rs.evvinor.core.PzGenericService;
import rs.evvinor.db.PzEntity;
import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.commons.PzFirma;
import rs.evvinor.db.entity.Popis;
import rs.evvinor.db.entity.Radnajedinica;
import rs.evvinor.reports.PzReportManager;
import rs.evvinor.reports.PzTableDataSource;
import rs.evvinor.sifarnici.gui.PzDialogRJ;
import rs.evvinor.swing.PzButton;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.PzScrollableTable;
import rs.evvinor.swing.PzStatusBar;
import rs.evvinor.swing.PzToolBarIcon;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;
import rs.evvinor.swing.fields.PzDateField;
import rs.evvinor.swing.fields.PzDoubleField;
import rs.evvinor.swing.fields.PzNumericOnlyTextField;
import rs.evvinor.util.PzDateUtility;

public class PzDialogPopisArhiva extends PzDialog {

	private PzPanel pzPanelN;
	private JScrollPane jScrollPane;
	private JLabel labelUkupanIznos;
	private JLabel labelManjak;
	private JLabel labelVisak;
	/**
	 * Read-only total of the Manjak column, computed by the table from expression "$4$" and
	 * refreshed from the table's rows rather than set by this class.
	 */
	private PzDoubleField PzFieldManjak;
	private JLabel jLabel8;
	private PzPanel pnlSouth;
	private PzPanel mainPanel;
	private PzToolBarIcon icnStampa;
	private PzToolBarIcon icnArhiva;
	private PzToolBarIcon icnUpit;
	private PzDateField datumOd;
	private PzDateField datumDo;
	private PzDoubleField PzFieldVisak;
	private PzDoubleField PzFieldUkupanIznos;
	private JLabel jLabel2;
	private JLabel jLabel1;
	private PzScrollableTable table;
	private PzPanel pzPanelC;
	private JToolBar jToolBar;
	private PzNumericOnlyTextField brDokumenta;
	/**
	 * Working unit picked in shouldBeShown; the search reads its branch and unit codes, and the
	 * print report receives it as a data entity, so both need it to be non-null.
	 */
	private Radnajedinica rj;
	/**
	 * Report mode, "slika" or "stampa", set by actionPerformed just before calling showReport,
	 * which branches on it.
	 */
	private String izvestaj;
	private PzButton bntTrazi;
	private Popis p = null;
	/**
	 * Open cursor that backs the table rows; it is closed before each new search, when the window
	 * closes and when a row is picked with Enter.
	 */
	ScrollableCursor cursor = null;
	private PzStatusBar statusBar;
	private JLabel lbl1;
	private JLabel lblBrojDokumenata;

    /**
     * Static handoff between the Enter action and getPopisIzArhive; it is shared by all instances
     * and reset to null after each read so a later call cannot return an old choice.
     */
    private static Popis selected;

    /**
     * Starts the dialog in a fresh frame on the event thread without calling shouldBeShown, so no
     * working unit is chosen in this path.
     */
    public static void main(String[] args) {
        SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    JFrame frame = new JFrame();
                    PzDialogPopisArhiva inst = new PzDialogPopisArhiva(frame);
                    inst.setVisible(true);
                }
            });
    }

    public PzDialogPopisArhiva() {
        super();
        initGUI();
    }

    public PzDialogPopisArhiva(JFrame frame) {
        super(frame);
        initGUI();
    }

    public PzDialogPopisArhiva(PzDialog dialog) {
        super(dialog);
        initGUI();
    }

    /**
     * Releases the cursor's database resources once the superclass has handled the close.
     */
    @Override
    protected void thisWindowClosing(WindowEvent evt) {
        super.thisWindowClosing(evt);
        if (cursor != null)
            cursor.close();
    }

    /**
     * Builds a single-column grid of toolbar (row 0), filter panel (row 1), table (row 2), totals
     * (row 3) and status bar (row 4); row 2 is the only row with a non-zero weight (20.0), so it
     * takes all extra height.
     */
    private void initGUI() {
        try {
            this.setPreferredSize(new java.awt.Dimension(1024, 786));
            
            this.setTitle("PREGLED URAĐENIH POPISA");
            BorderLayout thisLayout = new BorderLayout();
            this.getContentPane().setLayout(thisLayout);
            {
	            mainPanel = new PzPanel();
            mainPanel.setPaintGradient(true);
            GridBagLayout mainPanelLayout = new GridBagLayout();
            mainPanelLayout.columnWidths = new int[] {754};
            mainPanelLayout.rowHeights = new int[] {7, 7, 7, 31, 0};
            mainPanelLayout.columnWeights = new double[] {1.0};
            mainPanelLayout.rowWeights = new double[] {0.0, 0.0, 20.0, 0.0, 0.0};
	            this.getContentPane().add(mainPanel, BorderLayout.CENTER);
            mainPanel.setLayout(mainPanelLayout);
            {
	                pzPanelN = new PzPanel();
	                pzPanelN.setOpaque(false);
	                pzPanelN.setBorder(new EmptyBorder(0, 10, 0, 10));
	                mainPanel.add(pzPanelN, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 5, 0), 0, 0));
	                GridBagLayout pzPanelNLayout1 = new GridBagLayout();
	                // The weighted first row of height 7 works as top padding, while rows 1 and 2
	                // hold the fields and the search button.
	                pzPanelNLayout1.rowWeights = new double[] {14.0, 0.0, 0.0};
	                pzPanelNLayout1.rowHeights = new int[] {7, 23, 23};
	                pzPanelNLayout1.columnWeights = new double[] {0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 1.0};
	                pzPanelNLayout1.columnWidths = new int[] {105, 99, 110, 110, 110, 110, 0};
	                pzPanelN.setLayout(pzPanelNLayout1);
	                pzPanelN.setBounds(0, 777, 1008, 22);
		            {
                    jLabel8 = new JLabel();
	                    pzPanelN.add(jLabel8, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 5, 5), 0, 0));
                    jLabel8.setText("Dokument:");
	            }
	            {
		                brDokumenta = new PzNumericOnlyTextField();
		                // Re-evaluates after every key release whether the date fields are
		                // enabled, and actionPerformed reads that enabled state to choose the
		                // filter.
		                brDokumenta.addKeyListener(new KeyAdapter() {
		                    @Override
                            public void keyReleased(KeyEvent evt) {
		                        brDokumentakeyReleased(evt);
		                    }
		                });
		                pzPanelN.add(brDokumenta, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 5, 5), 0, 0));
		                brDokumenta.setMaxLength(15);
	        	    }
	            {
		                jLabel1 = new JLabel();
		                pzPanelN.add(jLabel1, new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 5, 5), 0, 0));
		                jLabel1.setText("Pocetni datum:");
	                }
	            {
		                datumOd = new PzDateField();
		                pzPanelN.add(datumOd, new GridBagConstraints(3, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 5, 5), 0, 0));
		                // The range defaults to the first day of the current year through the
		                // current date.
		                datumOd.setVal(PzDateUtility.getFirstDayOfCurrentYear());
	                }
	            {
		                jLabel2 = new JLabel();
		                pzPanelN.add(jLabel2, new GridBagConstraints(4, 1, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 5, 5), 0, 0));
		                jLabel2.setText("Krajnji datum:");
	                }
	            {
		                datumDo = new PzDateField();
		                pzPanelN.add(datumDo, new GridBagConstraints(5, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 5, 5), 0, 0));
		                datumDo.setDefaultDate(PzDateUtility.getCurrentDate());
	                }
	            {
		                bntTrazi = new PzButton();
		                pzPanelN.add(bntTrazi, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 5), 0, 0));
		                bntTrazi.setText("Traži");
		                bntTrazi.setBounds(90, 6, 126, 33);
		                bntTrazi.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/analitike/resource/img/find.png")));
		                // The button routes through this dialog's actionPerformed under command
		                // "trazi", like the toolbar icons with their own commands.
		                bntTrazi.addActionListener(this);
		                bntTrazi.setActionCommand("trazi");
		            }
	            }
	            {
                jToolBar = new JToolBar();
	                mainPanel.add(jToolBar, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 5, 0), 0, 0));
                FlowLayout jToolBarLayout = new FlowLayout();
                jToolBar.setLayout(jToolBarLayout);
                jToolBarLayout.setAlignment(FlowLayout.LEFT);
                	jToolBar.setBounds(0, -51, 1008, 13);
                	jToolBar.setOpaque(false);
                	{
                    icnArhiva = new PzToolBarIcon();
                    jToolBar.add(icnArhiva);
                    icnArhiva.setText("Slika|dokumenta(F2)");
                    icnArhiva.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/analitike/resource/img/address_book.png")));
                        icnArhiva.setActionCommand("slika");
                        icnArhiva.addActionListener(this);
                        icnArhiva.setShortcut("F2");
                	}
                	{
                    icnUpit = new PzToolBarIcon();
                    jToolBar.add(icnUpit);
                    	icnUpit.setText("Upit u NZK|(F5)");
                    	icnUpit.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/analitike/resource/img/nzk.png")));
                        icnUpit.setShortcut("f5");
                        icnUpit.setActionCommand("nzk");
                        icnUpit.addActionListener(this);
                	}
                	{
                    icnStampa = new PzToolBarIcon();
                    jToolBar.add(icnStampa);
                    	icnStampa.setText("Priprema za|stampu (Alt+S)");
                    	icnStampa.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/analitike/resource/img/printer_preferences.png")));
                        icnStampa.setActionCommand("stampa");
                        icnStampa.addActionListener(this);
                        icnStampa.setShortcut("alt+s");
                	}
	            }
	            {
		                pzPanelC = new PzPanel();
		                pzPanelC.setOpaque(false);
		                pzPanelC.setBorder(new EmptyBorder(0, 10, 0, 10));
		                mainPanel.add(pzPanelC, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 5, 0), 0, 0));
		                pzPanelC.setLayout(null);
		                {
		                    // A single cell with weights 1.0 lets the scroll pane fill the whole
		                    // centre panel.
		                    GridBagLayout gbl_pzPanelC = new GridBagLayout();
		                    gbl_pzPanelC.rowHeights = new int[]{67};
		                    gbl_pzPanelC.columnWeights = new double[]{1.0};
		                    gbl_pzPanelC.rowWeights = new double[]{1.0};
		                    pzPanelC.setLayout(gbl_pzPanelC);
		                    jScrollPane = new JScrollPane();
		                    pzPanelC.add(jScrollPane, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
		                    {
		                        table = new PzScrollableTable();
		                        jScrollPane.setViewportView(table);
		                    }
		                }
		            }
	            {
	                pnlSouth = new PzPanel();
	                pnlSouth.setOpaque(false);
	                pnlSouth.setBorder(new EmptyBorder(0, 10, 0, 10));
	                GridBagLayout pnlSouthLayout = new GridBagLayout();
	                mainPanel.add(pnlSouth, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 5, 0), 0, 0));
	                pnlSouthLayout.rowWeights = new double[] {0.0};
	                pnlSouthLayout.rowHeights = new int[] {35};
	                pnlSouthLayout.columnWeights = new double[] {0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 1.0};
	                pnlSouthLayout.columnWidths = new int[] {102, 130, 116, 130, 110, 130, 0};
	                pnlSouth.setLayout(pnlSouthLayout);
	                {
		                    labelUkupanIznos = new JLabel();
		                    pnlSouth.add(labelUkupanIznos, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
		                    labelUkupanIznos.setText("Ukupan iznos popisa:");
	                    }
	                {
		                    // The expression names column index 2, which in the search query is
		                    // p.dbl3, shown under the header Popis; "$3$" and "$4$" below line up
		                    // the same way with Visak and Manjak.
		                    PzFieldUkupanIznos = table.createExpresionField("$2$");
		                    PzFieldUkupanIznos.setBackground(new java.awt.Color(173, 216, 230));
		                    pnlSouth.add(PzFieldUkupanIznos, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 5), 0, 0));
		                	PzFieldUkupanIznos.setEditable(false);
	                }
	                {
		                    labelVisak = new JLabel();
		                    pnlSouth.add(labelVisak, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
		                    labelVisak.setText("Ukupan iznos viska:");
		                }
	                {
		                    PzFieldVisak = table.createExpresionField("$3$");
		                    PzFieldVisak.setBackground(new java.awt.Color(173, 216, 230));
		                    pnlSouth.add(PzFieldVisak, new GridBagConstraints(3, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 5), 0, 0));
		                	PzFieldVisak.setEditable(false);
	                }
	                {
		                    labelManjak = new JLabel();
		                    pnlSouth.add(labelManjak, new GridBagConstraints(4, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
		                    labelManjak.setText("Ukupan iznos manjka:");
		                }
	                {
		                    PzFieldManjak = table.createExpresionField("$4$");
		                    PzFieldManjak.setBackground(new java.awt.Color(173, 216, 230));
		                    pnlSouth.add(PzFieldManjak, new GridBagConstraints(5, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 5), 0, 0));
		                	PzFieldManjak.setEditable(false);
	                }
	            }
            // The status bar shows the row count that each search writes into lblBrojDokumenata.
            statusBar = new PzStatusBar();
            GridBagConstraints gbc_statusBar = new GridBagConstraints();
            gbc_statusBar.fill = GridBagConstraints.HORIZONTAL;
            gbc_statusBar.gridx = 0;
            gbc_statusBar.gridy = 4;
            mainPanel.add(statusBar, gbc_statusBar);
            
            lbl1 = new JLabel("  Broj dokumenata");
            statusBar.add(lbl1);
            
            lblBrojDokumenata = new JLabel("");
            statusBar.add(lblBrojDokumenata);
            }
            
            // The dialog is packed first, then fixed at 997x709, and that size is also its
            // minimum.
            pack();
            this.setSize(997, 709);
            this.setMinimumSize(new Dimension(997, 709));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Every command gets its own EntityManager, which the finally block closes even after an early
     * return; any failure rolls back an active transaction before the exception handler reports
     * it.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        String actionCommand = ((PzButton)e.getSource()).getActionCommand();

        EntityManager em = PzEntityManager.getEm();

        try {
            // Closing the previous cursor first keeps at most one open cursor per dialog.
            if (actionCommand.equals("trazi")) {
                if (cursor != null)
                    cursor.close();

                // The <uslov> placeholder is replaced by one of two filters; parameters 1 and 2
                // are always the unit and branch codes, then either 3 is the ordinal number or 3
                // and 4 are the date bounds.
                String upit = "SELECT p.oznDokumenta, p.datum, p.dbl3, p.dbl2, p.dbl1, p.idDok " + 
                              "FROM OpstiDokument p " +
                              "WHERE p.oznRj=? AND p.tip='POPIS' AND p.oznOgranak=? AND p.arhiviran=1 <uslov> ORDER BY p.oznDokumenta";

                // kada je unet broj dokumenta, polja za datum su iskljucena i trazi se po rednom broju
                boolean poRednomBroju = !datumDo.isEnabled();
                if (poRednomBroju) {
                    // Example: with "15" typed in brDokumenta the WHERE clause ends "AND
                    // p.arhiviran=1 AND p.rBroj=?" and parameter 3 gets the field's value.
                    upit = upit.replace("<uslov>", " AND p.rBroj=?");
                } else {
                    upit = upit.replace("<uslov>", " AND p.datum>=? AND p.datum<=?");
                }

                Query q = em.createNativeQuery(upit);

                q.setParameter(1, rj.getId().getOznRj());
                q.setParameter(2, rj.getId().getOznOgranak());
                if (poRednomBroju) {
                    q.setParameter(3, brDokumenta.getVal());
                } else {
                    // Both bounds are inclusive and are passed as their toString text; an empty
                    // date field gives a null value here, and the resulting NullPointerException
                    // goes to the catch block.
                    q.setParameter(3, this.datumOd.getVal().toString());
                    q.setParameter(4, this.datumDo.getVal().toString());
                }

                // With this EclipseLink hint, getSingleResult returns a ScrollableCursor instead
                // of a row, which the cast on the next line relies on.
                q.setHint("eclipselink.cursor.scrollable", "True");

                cursor = (ScrollableCursor)q.getSingleResult();

                System.out.println("VELICINA KURSORA: " + cursor.size());
                // Five headers cover the first five query columns; the sixth, idDok, stays in the
                // model for getSelectedEntity but is hidden from view.
                String[] kolone = new String[] { "Dokumenat", "Datum", "Popis", "Visak", "Manjak" };
                table.read(cursor, kolone);
                lblBrojDokumenata.setText("" + cursor.size());
                // The first row is selected and focused so that Enter, and the NZK and print
                // actions, can act at once; an empty result leaves nothing selected and idDok is
                // not hidden.
                if (cursor.size()>0){
                    table.setRowSelectionInterval(0,0);
                    table.requestFocusInWindow();
                    table.hideColumnByName("idDok");
                }

                return;
            }

            if (actionCommand.equals("slika")) {
                izvestaj="slika";
                this.showReport();
                return;
            }

            if (actionCommand.equals("nzk")) {
                // With no rows the NZK service is not called; otherwise it gets the selected
                // entity and this dialog as its parent.
                if (table.getRowCount() == 0)
                    return;

                PzGenericService gs = PzApplication.getApplication().getGenericServiceRegistry().getService("NZK_SERVICE");

                HashMap<Object, Object> params = new HashMap<Object, Object>();
                params.put("NZK_DOKUMENT", this.getSelectedEntity());
                params.put("NZK_PARENT_DIALOG", this);

                gs.run(params);

                return;
            }
            
            if (actionCommand.equals("stampa")) {
                izvestaj="stampa";
                this.showReport();
                return;
            }
        } catch (Exception ex) {
            if (em.getTransaction().isActive())
                em.getTransaction().rollback();
            PzMysqlExceptionHandler.handle(this, ex);
        } finally {
            em.close();
        }
    }

    @Override
    public boolean shouldBeShown() {
        boolean result = false; 
        rj = PzDialogRJ.getRJ(this);
        if (rj != null) {
            table.setId("TABLE_" + rj.getgTip());        
            result = true;
            try{                                            
                p = new Popis();                
                p.setRadnajedinica(rj);
                p.setArhiviran((short)1);
            }catch(Exception ex){
                PzMysqlExceptionHandler.handle(this, ex);
            }            
        }
        return result;
    }

    /**
     * Dispatches on izvestaj; when it is still null, the NullPointerException goes to the handler.
     * For "slika" it shows the selected document's own report and does nothing without a
     * selection. For "stampa" it prints the current table rows with the firm and the unit as extra
     * data, plus the date range and today's date as parameters.
     */
    public void showReport() {
        try {
            if (izvestaj.equalsIgnoreCase("slika")) {
                Popis popis = (Popis)this.getSelectedEntity();
                if (popis == null)
                    return;
                PzReportManager.createAndShowReport(this, popis);
            } else if (izvestaj.equalsIgnoreCase("stampa")) {                
                Vector<PzEntity> data = new Vector<PzEntity>();
                data.add(PzFirma.getFirma());
                data.add(rj);
                PzTableDataSource ds = new PzTableDataSource(table, data);
                Map<String, Object> params = new HashMap<String, Object>();
                params.put("title", "PREGLED URAĐENIH POPISA");
                params.put("datumOd", this.datumOd.getVal());
                params.put("datumDo", this.datumDo.getVal());
                params.put("datum", new Date(new java.util.Date().getTime()));
                PzReportManager.createAndShowReport(this, ds, "rs/evvinor/reports/compiled/popis.stampa.jasper", params, "PREGLED URAĐENIH POPISA");
            }
        } catch (Exception e) {
            PzMysqlExceptionHandler.handle(this, e);
        }
    }

    /**
     * Returns null when no row is selected. Otherwise it reads the idDok value from model column 5
     * of that row and loads the entity with a query on a short-lived EntityManager of its own,
     * separate from the one in actionPerformed. getSingleResult throws if the id matches no row or
     * several rows.
     */
    private PzEntity getSelectedEntity() {
        int selectedRow = table.getRealSelectedRowIndex();
        if (selectedRow == -1)
            return null;

        EntityManager em = PzEntityManager.getEm();
        try {
            String ozn = table.getModel().getValueAt(selectedRow, 5).toString(); 
            
            return (Popis)em.createQuery("select p from Opstidokument p where p.idDok='"+ ozn +"'").getSingleResult();
        } finally {
            em.close();
        }
    }

    /**
     * Uses the Boolean constructor, which skips initGUI, so the instance has no components and no
     * cursor.
     */
    public static Object getGUIBuilderInstance() {
        return new PzDialogPopisArhiva(Boolean.FALSE);
    }

    /**
     * Builds no GUI at all, so every component field stays null.
     */
    public PzDialogPopisArhiva(Boolean initGUI) {
    }

    /**
     * Returns the document the user confirms with Enter, or null when no unit is chosen or the
     * dialog is closed another way. The Enter action is registered before the dialog is shown.
     * setVisible on a modal dialog blocks until dispose, so selected is read only after the user's
     * choice.
     */
    public static Popis getPopisIzArhive(PzDialog parent) {
        final PzDialogPopisArhiva dlg = new PzDialogPopisArhiva(parent);
        if (!dlg.shouldBeShown())
            return null;

        dlg.table.setEnterAction(new AbstractAction() {
	private static final long serialVersionUID = 1L;

	@Override
	public void actionPerformed(ActionEvent evt) {
                    // The choice goes through the static field because this anonymous action ends
                    // before getPopisIzArhive resumes; the cursor is closed here because dispose
                    // alone does not close it.
                    selected = (Popis)dlg.getSelectedEntity();
                    if (dlg.cursor != null)
                        dlg.cursor.close();
                    dlg.dispose();
                }
            });

        dlg.restoreSize();

        dlg.setModal(true);
        dlg.setVisible(true);

        Popis res = selected;
        selected = null;

        return res;
    }
    /**
     * Any text in the number field disables both date fields, so the next search filters by
     * ordinal number. Example: typing "7" disables them, and deleting back to "" enables them
     * again and restores the date-range search.
     */
    protected void brDokumentakeyReleased(KeyEvent evt) {
        if (brDokumenta.getText().equals(""))
    	{
            datumDo.setEnabled(true);
            datumOd.setEnabled(true);
    	}
        else
    	{
            datumDo.setEnabled(false);
            datumOd.setEnabled(false);
    	}
    }
}

/*
 * Shows, for each business partner, the turnover of advance payments for either customers or
 * suppliers in a scrollable table, with totals below it and a printable report. Pressing Traži
 * builds a native SQL query in createNativeQuery and, when the saldo radio buttons are shown and
 * one is selected, appends a condition from upitPomocni to its HAVING clause. The query runs
 * through an EclipseLink scrollable cursor that feeds the table, and a computed Saldo column is
 * then inserted. The filter icon toggles the saldo radio buttons through filterMarker. The cursor
 * and EntityManager are kept in fields so they can be closed when a new search replaces them or
 * when the window closes.
 */
package rs.evvinor.analitike.gui.avansi;

import com.cloudgarden.layout.AnchorConstraint;
import com.cloudgarden.layout.AnchorLayout;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.sql.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import javax.persistence.EntityManager;
import javax.persistence.Query;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import org.eclipse.persistence.queries.ScrollableCursor;
import org.jdesktop.application.Application;

import rs.evvinor.db.PzEntity;
import rs.evvinor.db.PzEntityFilter;
import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.commons.PzFirma;
import rs.evvinor.db.entity.Uplata;
import rs.evvinor.globals.TipDokumentConfig;
import rs.evvinor.reports.PzReportManager;
import rs.evvinor.reports.PzTableDataSource;
import rs.evvinor.swing.PzButton;
import rs.evvinor.swing.PzButtonPanel;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.PzScrollableTable;
import rs.evvinor.swing.PzTable;
import rs.evvinor.swing.PzToolBar;
import rs.evvinor.swing.PzToolBarIcon;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;
import rs.evvinor.swing.fields.PzDoubleField;

/**
 * Registers itself as the action listener of the search button and both toolbar icons, so every
 * command arrives in actionPerformed and is told apart by its action command string.
 */
public class PzDialogPrometAvansa extends PzDialog{

    
    private PzToolBar toolbar;
    private PzToolBarIcon icoFilter;
    private PzPanel pnlPretragaTop;
    private PzButtonPanel btnPanelSaldo;
    private JScrollPane jScrollPane1;
    private PzDoubleField txtRazlika;
    private PzDoubleField txtIsplate;
    private PzDoubleField txtUplate;
    private JLabel jLabel3;
    private JLabel jLabel2;
    private JLabel jLabel1;
    private PzPanel pnlData;
    private JRadioButton rbtnSALDOje;
    private JRadioButton rbtnSaldoNije;
    private JRadioButton rbtnDobavljac;
    private JRadioButton rbtnKupac;
    private PzButton btnTrazi;
    private PzButtonPanel btnPanel;
    private PzToolBarIcon icoStampajDok;
    private PzScrollableTable table;
    /**
     * Holds 0 while the saldo radio buttons are hidden and disabled, and 1 while they are shown;
     * each press of the filter icon flips it.
     */
    private int filterMarker;
    /**
     * Cursor of the last search; it stays open while the table reads from it and is closed before
     * the next search or on window closing.
     */
    private ScrollableCursor cursor;
    /**
     * Fetched again from PzEntityManager on every search; only the most recent one is closed on
     * window closing.
     */
    private EntityManager em;

    /**
    * Auto-generated main method to display this JDialog
    */
    public static void main(String[] args){
        // Builds the dialog on the Swing event thread, using a fresh JFrame as its owner.
        SwingUtilities.invokeLater(new Runnable(){
            public void run(){
                JFrame frame = new JFrame();
                PzDialogPrometAvansa inst = new PzDialogPrometAvansa(frame);
                inst.setVisible(true);
            }
        });
    }

    
    public PzDialogPrometAvansa(JFrame frame) {
        super(frame);
        initGUI();

        // The saldo filter starts hidden and disabled; because the search checks isEnabled, a
        // selection left over from an earlier toggle is ignored while the buttons are hidden.
        rbtnSALDOje.setEnabled(false);
        rbtnSaldoNije.setEnabled(false);
        rbtnSALDOje.setVisible(false);
        rbtnSaldoNije.setVisible(false);
        filterMarker=0;
        
    }
    
    /**
     * Any exception while building components is only printed, so the dialog can open partly
     * built.
     */
    private void initGUI() {
        try {
            setTitle("Pregled prometa avansa");
            AnchorLayout thisLayout = new AnchorLayout();
            getContentPane().setLayout(thisLayout);
            {
                jScrollPane1 = new JScrollPane();
                // The table sits in the scroll pane, between the search panel above and the totals
                // panel below.
                getContentPane().add(jScrollPane1, new AnchorConstraint(179, 990, 56, 6, 2, 1, 2, 2));
                jScrollPane1.setPreferredSize(new java.awt.Dimension(671, 227));
                {
                    table = new PzScrollableTable();
                    jScrollPane1.setViewportView(table);
                }
            }
            {
            	pnlData = new PzPanel();
            	GridBagLayout pnlDataLayout = new GridBagLayout();
            	getContentPane().add(pnlData, new AnchorConstraint(877, 997, 1001, 0, 0, 0, 1, 2));
            	pnlData.setPreferredSize(new java.awt.Dimension(682, 56));
            	// Three-row by six-column grid: labels go in even columns of the middle row, and
            	// the matching total field sits just to the right of each label.
            	pnlDataLayout.rowWeights = new double[] {0.1, 0.1, 0.1};
            	pnlDataLayout.rowHeights = new int[] {7, 7, 7};
            	pnlDataLayout.columnWeights = new double[] {0.1, 0.1, 0.1, 0.1, 0.1, 0.1};
            	pnlDataLayout.columnWidths = new int[] {7, 7, 7, 7, 7, 7};
            	pnlData.setLayout(pnlDataLayout);
            	{
            		jLabel1 = new JLabel();
            		pnlData.add(jLabel1, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new java.awt.Insets(0, 0, 0, 0), 0, 0));
            		jLabel1.setName("jLabel1");
            		jLabel1.setText("Uplate:");
            	}
            	{
            		jLabel2 = new JLabel();
            		pnlData.add(jLabel2, new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new java.awt.Insets(0, 0, 0, 0), 0, 0));
            		jLabel2.setName("jLabel2");
            		jLabel2.setText("Isplate:");
            	}
            	{
            		jLabel3 = new JLabel();
            		pnlData.add(jLabel3, new GridBagConstraints(4, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new java.awt.Insets(0, 0, 0, 0), 0, 0));
            		jLabel3.setName("jLabel3");
            		jLabel3.setText("Razlika:");
            	}
            	{
            		// The field is created by the table from a column expression, so its value
            		// comes from table data rather than user input; disabling it makes it
            		// display-only.
            		txtUplate = table.createExpresionField("$2$");
            		pnlData.add(txtUplate, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new java.awt.Insets(0, 0, 0, 0), 0, 0));
                        txtUplate.setEnabled(false);
            	}
            	{
            		txtIsplate = table.createExpresionField("$3$");
            		pnlData.add(txtIsplate, new GridBagConstraints(3, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new java.awt.Insets(0, 0, 0, 0), 0, 0));
                        txtIsplate.setEnabled(false);
            	}
            	{
            		// Difference of the two summed columns, the same expression later used for the
            		// inserted Saldo column.
            		txtRazlika = table.createExpresionField("$2$-$3$");
            		pnlData.add(txtRazlika, new GridBagConstraints(5, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new java.awt.Insets(0, 0, 0, 0), 0, 0));
                        txtRazlika.setEnabled(false);
            	}
            }
            {
            	pnlPretragaTop = new PzPanel();
            	AnchorLayout pnlPretragaTopLayout = new AnchorLayout();
            	pnlPretragaTop.setLayout(pnlPretragaTopLayout);
            	// The search panel holds the Kupac/Dobavljač choice, the hidden saldo filter and
            	// the Traži button.
            	getContentPane().add(pnlPretragaTop, new AnchorConstraint(86, 1000, 336, 0, 2, 1, 0, 1));
            	pnlPretragaTop.setPreferredSize(new java.awt.Dimension(684, 93));
            	pnlPretragaTop.setBorder(BorderFactory.createTitledBorder("Pretraga"));
            	{
            		btnPanelSaldo = new PzButtonPanel();
            		GridBagLayout btnPanelSaldoLayout = new GridBagLayout();
            		pnlPretragaTop.add(btnPanelSaldo, new AnchorConstraint(262, 946, 519, 380, 1, 0, 0, 2));
            		btnPanelSaldo.setPreferredSize(new java.awt.Dimension(266, 26));
            		btnPanelSaldoLayout.rowWeights = new double[] {0.1};
            		btnPanelSaldoLayout.rowHeights = new int[] {7};
            		btnPanelSaldoLayout.columnWeights = new double[] {0.1, 0.1};
            		btnPanelSaldoLayout.columnWidths = new int[] {7, 7};
            		btnPanelSaldo.setLayout(btnPanelSaldoLayout);
            		{
            			rbtnSaldoNije = new JRadioButton();
            			btnPanelSaldo.add(rbtnSaldoNije, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new java.awt.Insets(0, 0, 0, 0), 0, 0));
            			rbtnSaldoNije.setName("rbtnSaldoNije");
            		}
            		{
            			rbtnSALDOje = new JRadioButton();
            			btnPanelSaldo.add(rbtnSALDOje, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new java.awt.Insets(0, 0, 0, 0), 0, 0));
            			rbtnSALDOje.setName("rbtnSaldoJe");
                                rbtnSALDOje.setText("Samo: SALDO = 0");
                                // The group makes the two saldo options mutually exclusive;
                                // neither starts selected, so no saldo condition is added until
                                // the user picks one.
                                ButtonGroup grpSaldo = new ButtonGroup();
                                grpSaldo.add(rbtnSaldoNije);
                                grpSaldo.add(rbtnSALDOje);
            		}
            	}
            	{
            		btnTrazi = new PzButton();
            		pnlPretragaTop.add(btnTrazi, new AnchorConstraint(360, 437, 361, 174, 1, 0, 0, 2));
            		btnTrazi.setPreferredSize(new java.awt.Dimension(126, 36));
            		btnTrazi.setName("btnTrazi");
            		btnTrazi.addActionListener(this);
            		btnTrazi.setActionCommand("trazi");
                            btnTrazi.setText("Traži");
                            btnTrazi.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/analitike/resource/img/find.png")));
            	}
            	{
            		btnPanel = new PzButtonPanel();
            		GridBagLayout btnPanelLayout = new GridBagLayout();
            		pnlPretragaTop.add(btnPanel, new AnchorConstraint(212, 225, 915, 10, 1, 0, 1, 2));
            		btnPanelLayout.rowWeights = new double[] {0.1, 0.1};
            		btnPanelLayout.rowHeights = new int[] {7, 7};
            		btnPanelLayout.columnWeights = new double[] {0.1};
            		btnPanelLayout.columnWidths = new int[] {7};
            		btnPanel.setLayout(btnPanelLayout);
            		btnPanel.setPreferredSize(new java.awt.Dimension(143, 71));
            		btnPanel.setName("btnPanel");
            		{
            			// The Kupac and Dobavljač buttons choose which SQL branch, report title
            			// and document types are used; only isSelected on rbtnKupac is ever
            			// checked, so anything else takes the supplier branch.
            			rbtnKupac = new JRadioButton();
            			btnPanel.add(rbtnKupac, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new java.awt.Insets(0, 0, 0, 0), 0, 0));
            			rbtnKupac.setName("rbtnKupac");
                                rbtnKupac.setText("Kupac");
                                rbtnKupac.setActionCommand("Kupac");
            		}
            		{
            			rbtnDobavljac = new JRadioButton();
            			btnPanel.add(rbtnDobavljac, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new java.awt.Insets(0, 0, 0, 0), 0, 0));
            			rbtnDobavljac.setName("rbtnDobavljac");
                                rbtnDobavljac.setText("Dobavljač");
                                rbtnDobavljac.setActionCommand("Dobavljac");
            		}
            	}
            }
            {
                //TOOLBAR
                toolbar = new PzToolBar();
                getContentPane().add(toolbar, new AnchorConstraint(0, 0, 174, 0, 2, 2, 0, 2));
                toolbar.setPreferredSize(new java.awt.Dimension(684, 80));
                {
                    icoStampajDok = new PzToolBarIcon();
                    toolbar.add(icoStampajDok);
                    icoStampajDok.setName("icoStampajDok");
                    icoStampajDok.addActionListener(this);
                    icoStampajDok.setActionCommand("slika_dokumenta");
                    icoStampajDok.setShortcut("ALT+S");
                    icoStampajDok.setText("Štampaj | (ALT+S)");
                    icoStampajDok.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/analitike/resource/img/printer_preferences.png")));
                }
                {
                    icoFilter = new PzToolBarIcon();
                    toolbar.add(icoFilter);
                    icoFilter.setName("icoFilter");
                    icoFilter.addActionListener(this);
                    icoFilter.setActionCommand("filter");
                    icoFilter.setShortcut("F10");
                    icoFilter.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/analitike/resource/img/funnel.png")));
                }
            }
            setSize(700, 500);
            // Resources for this class are injected into the components only after they all exist,
            // so this line must stay after the component setup.
            Application.getInstance().getContext().getResourceMap(getClass()).injectComponents(getContentPane());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // The event source is cast to PzButton for every command, including those coming from the
        // toolbar icons.
        PzButton button = (PzButton) e.getSource();
        String actionCommand = button.getActionCommand();
        
        if (actionCommand.equalsIgnoreCase("slika_dokumenta")) {
            // Printing an empty table is skipped, so an empty report never opens.
            if (table.getRowCount() == 0) {
                return;
            }
            showReport();
        } else if (actionCommand.equalsIgnoreCase("filter")) {
            // Shows and enables the saldo options on the first press and hides and disables them
            // on the next, keeping filterMarker in step with their state.
            if(filterMarker==0){
                rbtnSALDOje.setEnabled(true);
                rbtnSaldoNije.setEnabled(true);
                rbtnSALDOje.setVisible(true);
                rbtnSaldoNije.setVisible(true);
                filterMarker=1;
            }else{
                rbtnSALDOje.setEnabled(false);
                rbtnSaldoNije.setEnabled(false);
                rbtnSALDOje.setVisible(false);
                rbtnSaldoNije.setVisible(false);
                filterMarker=0;
            }
            
        } else if (actionCommand.equalsIgnoreCase("trazi")) {
            
            String upit = createNativeQuery();

            //ISPITAJ SALDO POLJE:
            if (rbtnSALDOje.isEnabled() && rbtnSALDOje.isSelected()) {
                // The helper expression starts with " AND (", so it extends the HAVING clause that
                // createNativeQuery ends with; the comparison is appended here.
                upit += upitPomocni() + "=0";
            }
            if (rbtnSaldoNije.isEnabled() && rbtnSaldoNije.isSelected()) {
                upit += upitPomocni() + "<>0";
            }
            
            em = PzEntityManager.getEm();
            // Built from plain string SQL; the only variable parts are fixed text chosen by the
            // radio buttons and the configured document type codes.
            Query q = em.createNativeQuery(upit);
            // set the "eclipselink.cursor.scrollable" query hint to "True"
            q.setHint("eclipselink.cursor.scrollable", "True");
            //isprazni promenljivu prethodnog cursor-a
            if(cursor!=null)
                cursor.close();

                // With the scrollable hint set, EclipseLink returns the cursor itself as the
                // single result rather than a row.
                cursor = (ScrollableCursor)q.getSingleResult();
                // The table reads its rows from the cursor and labels them with the advance column
                // names from Uplata.
                table.read(cursor, Uplata.getColumnNamesAvansi());
            
            // With no rows, the method returns before inserting the Saldo column and calculating
            // fields, leaving the table with only the query's columns.
            if(cursor.size() == 0){
                return;
            }
            
            // Adds a Saldo column at position 4 computed as $2$-$3$ per row, then recalculates
            // expression-based values such as the totals fields.
            table.insertColumn(4, "$2$-$3$", "Saldo");
            table.calculateFields();
            
        }
    }
    
    
    /**
     * Installs a filter whose getValues returns null for every entity and which lists five column
     * names, matching the query's four columns plus Saldo.
     */
    public void tableFilter(PzTable table){
        table.setFilter(new PzEntityFilter() {

            public Object[] getValues(PzEntity entity) {
                return null;
            }

            public String[] getColumnNames() {                
                String[] kolone = { "Šifra komitenta", "Naziv komitenta", "Uplata", "Isplata", "Saldo"};
                return kolone;
                
            }
        });
    }
    
    /**
     * Chooses the customer or supplier query and substitutes configured document type codes for
     * the three-letter placeholders. Each row is one partner, joined with its documents where
     * arhiviran is not -1. The third column is advances received (or given) minus refunds, and the
     * fourth is the amount closed by advance. For example, with receipts of 1000 and 500, a refund
     * of 200 and a closing of 800, the columns are 1300 and 800.
     */
    private String createNativeQuery(){
        
        String upit=null;
        //SELEKTIRAJ TIP DOKUMENTA:
        if(rbtnKupac.isSelected()){
            // The HAVING clause drops partners whose advance receipts and closings both sum to
            // zero, so a partner with only refunds does not appear.
            upit = "SELECT "
                + "k.sfrKomitent, "
                + "k.naziv, "
                + "COALESCE(SUM(CASE WHEN u.tip='UPA' THEN u.iznosSaPorezom ELSE 0 END)) - "
                + "COALESCE(SUM(CASE WHEN u.tip='PAP' THEN u.iznosSaPorezom ELSE 0 END)), "
                + "COALESCE(SUM(CASE WHEN u.tip='ZAK' THEN u.iznosSaPorezom ELSE 0 END)) "
                + "FROM Komitent k "
                + "INNER JOIN Opstidokument u ON u.sfrKomitent=k.sfrKomitent and u.arhiviran != -1 "
                + "GROUP BY k.sfrKomitent, k.naziv HAVING (SUM(CASE WHEN u.tip='UPA' AND u.sfrKomitent=k.sfrKomitent THEN u.iznosSaPorezom ELSE 0 END)<>0 "
                + "OR SUM(CASE WHEN u.tip='ZAK' AND u.sfrKomitent=k.sfrKomitent THEN u.iznosSaPorezom ELSE 0 END)<>0)";  //UPA = uplate primljeni avans, PAP = Povracaj avansa
            }else{
            upit = "SELECT "
                + "k.sfrKomitent, "
                + "k.naziv, "
                + "COALESCE(SUM(CASE WHEN u.tip='UDA' THEN u.iznosSaPorezom ELSE 0 END)) - "
                + "COALESCE(SUM(CASE WHEN u.tip='DAP' THEN u.iznosSaPorezom ELSE 0 END)), "
                + "COALESCE(SUM(CASE WHEN u.tip='ZAD' THEN u.iznosSaPorezom ELSE 0 END)) "
                + "FROM Komitent k "
                + "INNER JOIN Opstidokument u ON u.sfrKomitent=k.sfrKomitent and u.arhiviran != -1 "
                + "GROUP BY k.sfrKomitent, k.naziv HAVING (SUM(CASE WHEN u.tip='UDA' AND u.sfrKomitent=k.sfrKomitent THEN u.iznosSaPorezom ELSE 0 END)<>0 "
                + "OR SUM(CASE WHEN u.tip='ZAD' AND u.sfrKomitent=k.sfrKomitent THEN u.iznosSaPorezom ELSE 0 END)<>0)";  //UDA = uplate dat avans, DAP = Povracaj avansa
                }
            
            // Every placeholder is replaced whichever branch was built; only the three that appear
            // in the chosen query take effect, and the rest match nothing.
            upit = upit.replaceAll("UPA", TipDokumentConfig.get().UPLATA_PRIMLJEN_AVANS)
                       .replaceAll("PAP", TipDokumentConfig.get().UPLATA_PRIMLJEN_AVANS_POVRACAJ)
                       .replaceAll("ZAK", TipDokumentConfig.get().ZATVARANJE_AVANSOM_KUPAC)
                       .replaceAll("UDA", TipDokumentConfig.get().UPLATA_DAT_AVANS)
                       .replaceAll("DAP", TipDokumentConfig.get().UPLATA_DAT_AVANS_POVRACAJ)
                       .replaceAll("ZAD", TipDokumentConfig.get().ZATVARANJE_AVANSOM_DOBAVLJAC);
            return upit;
    }
    
    /**
     * Returns only the left-hand side of a saldo comparison, namely advances minus refunds minus
     * closings, and the caller appends =0 or <>0. For example, 1000 received, 200 refunded and 800
     * closed gives 0, so that partner is kept by "SALDO = 0" and dropped by the other option. The
     * leading AND means the result only makes sense after the HAVING clause from
     * createNativeQuery.
     */
    private String upitPomocni(){
        String upit=null;
        
        if(rbtnKupac.isSelected()){
            upit=" AND (COALESCE(SUM(CASE WHEN u.tip='UPA' AND u.sfrKomitent=k.sfrKomitent THEN u.iznosSaPorezom ELSE 0 END)) - " +   //UPA - Uplata Primljen Avans
                        "COALESCE(SUM(CASE WHEN u.tip='PAP' AND u.sfrKomitent=k.sfrKomitent THEN u.iznosSaPorezom ELSE 0 END)) - " +    //PAP - Povracaj Avansa Primljenog
                        "COALESCE(SUM(CASE WHEN u.tip='ZAK' AND u.sfrKomitent=k.sfrKomitent THEN u.iznosSaPorezom ELSE 0 END)))";  //ZAK -Zatvoreno Avansom od Kupca
            }else{
            upit=" AND (COALESCE(SUM(CASE WHEN u.tip='UDA' AND u.sfrKomitent=k.sfrKomitent THEN u.iznosSaPorezom ELSE 0 END)) - " +    //UDA - uplata data avans (dobavljacima)
                        "COALESCE(SUM(CASE WHEN u.tip='DAP' AND u.sfrKomitent=k.sfrKomitent THEN u.iznosSaPorezom ELSE 0 END)) - " +   //DAP - povracaj avansa od dobavljaca
                        "COALESCE(SUM(CASE WHEN u.tip='ZAD' AND u.sfrKomitent=k.sfrKomitent THEN u.iznosSaPorezom ELSE 0 END)))";  //ZAD - zatvaranje avansom od dobavljaca
            }
        
        // Placeholders are substituted with the same configured codes as in createNativeQuery, so
        // the extra condition counts the same document types as the selected columns.
        upit = upit.replaceAll("UPA", TipDokumentConfig.get().UPLATA_PRIMLJEN_AVANS)
                       .replaceAll("ZAK", TipDokumentConfig.get().ZATVARANJE_AVANSOM_KUPAC)
                       .replaceAll("PAP", TipDokumentConfig.get().UPLATA_PRIMLJEN_AVANS_POVRACAJ)
                       .replaceAll("UDA", TipDokumentConfig.get().UPLATA_DAT_AVANS)
                       .replaceAll("DAP", TipDokumentConfig.get().UPLATA_DAT_AVANS_POVRACAJ)
                       .replaceAll("ZAD", TipDokumentConfig.get().ZATVARANJE_AVANSOM_DOBAVLJAC);
            return upit;
    }

    /**
     * Builds a Jasper report over the current table rows, with the company entity as extra data,
     * today's date, a title chosen by the Kupac selection and an empty reklama parameter.
     */
    public void showReport(){
            try {

                // The data source receives both the table and a one-element list holding the
                // company returned by PzFirma.getFirma().
                Vector<PzEntity> data = new Vector<PzEntity>();
                data.add(PzFirma.getFirma());
                PzTableDataSource ds = new PzTableDataSource(table,data);

                Map<String, Object> params = new HashMap<String, Object>();
                // The date parameter is a java.sql.Date for the current moment.
                params.put("datum", new Date(new java.util.Date().getTime()));
                String title=null;
                String fname=null;
                
                if(rbtnKupac.isSelected()){
                    title="UKUPAN PROMET AVANSA KOD KUPACA";
                }else{
                    title="UKUPAN PROMET AVANSA KOD DOBAVLJAČA";
                }
                
                // Loads the precompiled report from the classpath; both customer and supplier
                // views use the same template and differ only in the title.
                fname="rs/evvinor/reports/compiled/promet.avansa.jasper";
                
                params.put("title", title);
                params.put("reklama", "");

                // Failures while creating or showing the report are only printed; errors elsewhere
                // in this method go to PzMysqlExceptionHandler, which is given this dialog.
                try {
                    PzReportManager.createAndShowReport(this, ds, fname, params,title);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } catch (Exception e) {
                PzMysqlExceptionHandler.handle(this, e);
            }
        }
    
    @Override
    protected void thisWindowClosing(WindowEvent evt) {
        // The cursor and EntityManager are closed only when both exist, which happens only after
        // at least one search; the superclass closing logic runs in every case.
        if (cursor != null) {
            if(em!=null){
            cursor.close();
            em.close();
            }
        }
        super.thisWindowClosing(evt);
    }

    //KOD ISTOG DEFINISATI MAIN METODU I KONSTRUKTOR SA BOOLEAN ATRIBUTOM!!!!!!!
    public static Object getGUIBuilderInstance() {
            // Uses the Boolean constructor, which skips initGUI, so the returned instance has no
            // components built.
            return new PzDialogPrometAvansa(Boolean.FALSE);
    }

    
     /**
      * Leaves every component field null, so calling code that touches the components on this
      * instance would fail.
      */
     public PzDialogPrometAvansa(Boolean initGUI){}
}

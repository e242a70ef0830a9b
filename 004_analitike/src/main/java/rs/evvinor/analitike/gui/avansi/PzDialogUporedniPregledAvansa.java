/*
 * A Swing dialog that lists, for each komitent, net advance balances computed by one native SQL
 * aggregate query, shows the totals of two of its columns, and prints the table as a report.
 * initGUI builds a toolbar with print and filter icons, a search panel with a search button and
 * two hidden filter radios, a scrollable table, and three read-only totals fields. actionPerformed
 * picks a branch by action command: "filter" switches the radios on or off, "trazi" runs the query
 * and fills the table and totals, and "stampaj" calls showReport. The query text comes from
 * createQuery, optionally extended by upitFilter. The scrollable cursor behind the table is kept
 * in a field, so each new search closes the previous cursor and dispose closes the last one.
 */
package rs.evvinor.analitike.gui.avansi;

import com.cloudgarden.layout.AnchorConstraint;
import com.cloudgarden.layout.AnchorLayout;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.math.BigDecimal;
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
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

import org.eclipse.persistence.queries.ScrollableCursor;
import org.jdesktop.application.Application;

import rs.evvinor.db.PzEntity;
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
import rs.evvinor.swing.PzToolBar;
import rs.evvinor.swing.PzToolBarIcon;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;
import rs.evvinor.swing.fields.PzDoubleField;

/**
 * Every button and icon registers this dialog as its listener, so all user actions go through the
 * one actionPerformed below.
 */
public class PzDialogUporedniPregledAvansa extends PzDialog {
    
    /**
    * Displays this dialog in a new frame
    */    
    public static void main(String[] args) {
        // The dialog is built and shown on the Swing event dispatch thread, with a new JFrame as
        // its owner.
        SwingUtilities.invokeLater(new Runnable() {
            
            public void run() {
                JFrame frame = new JFrame();
                PzDialogUporedniPregledAvansa inst = new PzDialogUporedniPregledAvansa(frame);
                inst.setVisible(true);
            }
            
        });
        
    }
    
    /**
     * Filter toggle state: 0 means the radios are disabled, 1 means they are enabled; only the
     * "filter" branch of actionPerformed flips it.
     */
    private int filterMarker;
    private JToolBar toolBar;
    private PzToolBarIcon icoStampajDok;
    private PzPanel pnlPretraga;
    private PzButton btnTrazi;
    private PzButtonPanel btnPanelSaldo;
    private JRadioButton rbtnSaldoNije;
    private JRadioButton rbtnSALDOje;
    private JScrollPane jScrollPane1;
    private PzPanel mainPanel;
    private PzPanel panelData;
    private PzDoubleField txtUplate;
    private PzDoubleField txtIsplate;
    private PzScrollableTable table;
    private PzDoubleField txtRazlika;
    private JLabel jLabel6;
    private JLabel jLabel7;
    private JLabel jLabel8;
    /**
     * Fetched again from PzEntityManager on every search rather than once at construction.
     */
    private EntityManager em;
    /**
     * Holds the open result of the last search; the table reads from it, so it stays open until
     * the next search or dispose.
     */
    private ScrollableCursor cursor;
    private PzToolBarIcon icoFilter;
    
    
    
    /**
     * initGUI must run first, because the lines after it dereference the radio buttons it creates.
     */
    public PzDialogUporedniPregledAvansa(JFrame frame) {
        
        super(frame);
      
        //*******************************
        initGUI();
        //*******************************
        rbtnSALDOje.setEnabled(false);
        rbtnSaldoNije.setEnabled(false);
        rbtnSALDOje.setVisible(false);
        rbtnSaldoNije.setVisible(false);
        // Matches the radios being disabled, so the first F10 press takes the "filter on" branch.
        filterMarker = 0;
        setFirstComponentInFocus(btnTrazi);
    }
    /**
     * Builds mainPanel as a four-row GridBagLayout: row 0 is the toolbar, row 1 is the search
     * panel, row 2 is the table, and row 3 is the totals panel. Any exception is passed to
     * PzMysqlExceptionHandler instead of being thrown, so a failure can leave later fields null.
     */
    private void initGUI() {
		try {
			
			//*************************************************
			setTitle("Uporedni pregled avansa");
			BorderLayout thisLayout = new BorderLayout();
			getContentPane().setLayout(thisLayout);
                        
                        //mainPanel
			
			mainPanel = new PzPanel();
			mainPanel.setPaintGradient(true);
			GridBagLayout mainPanelLayout = new GridBagLayout();
			getContentPane().add(mainPanel, BorderLayout.CENTER);
			// Only row 2, the table, has a nonzero weight, so it takes all extra height when the
			// dialog grows, while the other rows keep their preferred height.
			mainPanelLayout.rowWeights = new double[] {0.0, 0.0, 0.1, 0.0};
			mainPanelLayout.rowHeights = new int[] {7, 7, 7, 7};
			mainPanelLayout.columnWeights = new double[] {0.1, 0.1, 0.1, 0.1};
			mainPanelLayout.columnWidths = new int[] {7, 7, 7, 7};
			mainPanel.setLayout(mainPanelLayout);
                        //**********************************************************************************************
                        //ToolBar
			toolBar = new PzToolBar();
			// Each row spans all four columns with BOTH fill, so components stretch across the
			// full width.
			mainPanel.add(toolBar, new GridBagConstraints(0, 0, 4, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
			toolBar.setOpaque(false);
                        //Slika
			icoStampajDok = new PzToolBarIcon();
			toolBar.add(icoStampajDok);
			icoStampajDok.setName("icoSlikaDok");
			// The action command set next, not the icon or its name, is what actionPerformed uses
			// to dispatch.
			icoStampajDok.addActionListener(this);
			icoStampajDok.setActionCommand("stampaj");
                        icoStampajDok.setShortcut("ALT+S");
			icoStampajDok.setText("Štampaj | (ALT+S)");
			icoStampajDok.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/analitike/resource/img/printer_preferences.png")));
                        //Slika
			icoFilter = new PzToolBarIcon();
                        toolBar.add(icoFilter);
                        icoFilter.setName("icoFilter");
                        icoFilter.addActionListener(this);
                        icoFilter.setActionCommand("filter");
                        icoFilter.setShortcut("F10");
                        icoFilter.setText("Filter | (F10)");
                        icoFilter.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/analitike/resource/img/funnel.png")));
                        //**********************************************************************************************
                        //pnlPretraga
			pnlPretraga = new PzPanel();
			mainPanel.add(pnlPretraga, new GridBagConstraints(0, 1, 4, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
			AnchorLayout pnlPretragaTopLayout = new AnchorLayout();
			pnlPretraga.setLayout(pnlPretragaTopLayout);
			pnlPretraga.setBorder(BorderFactory.createTitledBorder("Pretraga"));
                        {
                        //Button Trazi
			btnTrazi = new PzButton();
			pnlPretraga.add(btnTrazi, new AnchorConstraint(380, 41, 723, 787, 1, 2, 0, 0));
			btnTrazi.setName("btnTazi");
			btnTrazi.addActionListener(this);
			btnTrazi.setActionCommand("trazi");
			btnTrazi.setText("Traži");
                        btnTrazi.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/analitike/resource/img/find.png")));
                        btnTrazi.setPreferredSize(new java.awt.Dimension(126, 36));
                        }
                        {
                        //Panel radio dugmadi
			btnPanelSaldo = new PzButtonPanel();
			GridBagLayout btnPanelSaldoLayout = new GridBagLayout();
			pnlPretraga.add(btnPanelSaldo, new AnchorConstraint(187, 221, 892, 10, 1, 0, 1, 2));
			btnPanelSaldoLayout.rowWeights = new double[] {0.1, 0.1};
			btnPanelSaldoLayout.rowHeights = new int[] {7, 7};
			btnPanelSaldoLayout.columnWeights = new double[] {0.1};
			btnPanelSaldoLayout.columnWidths = new int[] {7};
			btnPanelSaldo.setLayout(btnPanelSaldoLayout);
			btnPanelSaldo.setOpaque(false);
                        //Radio Button: rbtnSaldoNije
			rbtnSaldoNije = new JRadioButton();
			btnPanelSaldo.add(rbtnSaldoNije, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
			rbtnSaldoNije.setName("rbtnSaldoNije");
			rbtnSaldoNije.setText("Samo: SALDO nije = 0");
			rbtnSaldoNije.setOpaque(false);
                        //Radio Button: rbtnSALDOje
			rbtnSALDOje = new JRadioButton();
			btnPanelSaldo.add(rbtnSALDOje, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
			rbtnSALDOje.setName("rbtnSALDOje");
			rbtnSALDOje.setText("Samo: SALDO = 0");
			rbtnSALDOje.setOpaque(false);
			// The group allows at most one selection, and neither radio starts selected, so a
			// search adds no saldo condition until the user picks one.
			ButtonGroup grpSaldo = new ButtonGroup();
			grpSaldo.add(rbtnSaldoNije);
			grpSaldo.add(rbtnSALDOje);
                        }
                        //**********************************************************************************************
                        //jScrollPane1
			jScrollPane1 = new JScrollPane();
			// Zero weights here are fine because the layout's rowWeights already give row 2 the
			// spare height.
			mainPanel.add(jScrollPane1, new GridBagConstraints(0, 2, 4, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 7, 7, 7), 0, 0));
                        {
                        //Tabela za pregled
			table = new PzScrollableTable();
			jScrollPane1.setViewportView(table);
                        }
                        //**********************************************************************************************
                        //panelData
			panelData = new PzPanel();
			mainPanel.add(panelData, new GridBagConstraints(0, 3, 4, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
			GridBagLayout panelDataLayout = new GridBagLayout();
			panelData.setLayout(panelDataLayout);
			panelDataLayout.rowWeights = new double[] {0.1, 0.1, 0.1};
			panelDataLayout.rowHeights = new int[] {7, 7, 7};
			panelDataLayout.columnWeights = new double[] {0.1, 0.1, 0.1, 0.1, 0.1, 0.1};
			panelDataLayout.columnWidths = new int[] {7, 7, 7, 7, 7, 7};
                        {
                        //txtUplate
			txtUplate = new PzDoubleField();
			panelData.add(txtUplate, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
			txtUplate.setBounds(72, 12, 126, 26);
			// The three totals fields are disabled because only the search branch writes to them,
			// through setVal.
			txtUplate.setEnabled(false);
                        }
                        {
                        //txtIsplate
			txtIsplate = new PzDoubleField();
			panelData.add(txtIsplate, new GridBagConstraints(3, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
			txtIsplate.setBounds(272, 12, 118, 26);
			txtIsplate.setEnabled(false);
                        }
                        {
                        //txtRazlika
			txtRazlika = new PzDoubleField();
			panelData.add(txtRazlika, new GridBagConstraints(5, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
			txtRazlika.setBounds(477, 12, 127, 26);
			txtRazlika.setEnabled(false);
                        }
                        {
                        //jLabel 6
			jLabel6 = new JLabel();
			panelData.add(jLabel6, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
			jLabel6.setBounds(15, 17, 50, 16);
			jLabel6.setName("jLabel6");
			jLabel6.setText("Dobavljači");
                        }
                        {
                        //jLabel 7
			jLabel7 = new JLabel();
			panelData.add(jLabel7, new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
			jLabel7.setBounds(233, 17, 37, 16);
			jLabel7.setName("jLabel7");
			jLabel7.setText("Kupci");
                        }
                        {
                        //jLabel 8
			jLabel8 = new JLabel();
			panelData.add(jLabel8, new GridBagConstraints(4, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
			jLabel8.setBounds(433, 17, 39, 16);
			jLabel8.setName("jLabel8");
			jLabel8.setText("Razlika");
                        }
                        //**********************************************************************************************
                        //ostalo
			Application.getInstance().getContext().getResourceMap(getClass()).injectComponents(getContentPane());
			pack();
			// Sets an explicit size after pack, so the final size is 800x500 whatever pack
			// computed; the minimum size keeps it from shrinking below that.
			this.setSize(800, 500);
			this.setMinimumSize(new java.awt.Dimension(800, 500));
			//*************************************************
                        //**********************************************************************************************
		} catch (Exception e) {
                    // The error is reported to the user and the constructor continues with
                    // whatever components were created.
                    PzMysqlExceptionHandler.handle(this, e);
		}
	}

    //Action Performed
    public void actionPerformed(ActionEvent e) {
        
        // The command string, compared without regard to case, decides which branch runs; a
        // command that matches no branch does nothing.
        String actionCommand = ((PzButton)e.getSource()).getActionCommand();
        
        //FILTER
        if (actionCommand.equalsIgnoreCase("filter")){
            // Turning the filter on enables the radios and also makes them visible, since the
            // constructor hid them.
            if (filterMarker == 0){
                //FILTER ON
                rbtnSALDOje.setEnabled(true);
                rbtnSaldoNije.setEnabled(true);
                rbtnSALDOje.setVisible(true);
                rbtnSaldoNije.setVisible(true);
                filterMarker = 1;
            }else{
                //FILTER OFF
                rbtnSALDOje.setEnabled(false);
                rbtnSaldoNije.setEnabled(false);
                filterMarker = 0;
            }
            // Returns without running a search, so the table keeps its old rows until the next
            // "trazi".
            return;
        }
        
        
        //TRAZI
        if (actionCommand.equalsIgnoreCase("trazi")) {
            //**********************
            String upit = createQuery();
            {
            // The radio buttons are grouped, so at most one of them is selected. A radio counts only while it is
            // enabled, which is how turning the filter off takes effect without clearing the
            // selection.
            if ((rbtnSALDOje.isEnabled()) && (rbtnSALDOje.isSelected())){
                // With the filter, the HAVING clause ends as "... AND ((given) - (received)) =0",
                // which keeps only rows whose difference column is zero.
                upit += upitFilter() + " =0 ORDER BY k.sfrKomitent";
            }else if ((rbtnSaldoNije.isEnabled()) && (rbtnSaldoNije.isSelected())){
                upit += upitFilter() + "<>0 ORDER BY k.sfrKomitent";
            }else {
                upit += " ORDER BY k.sfrKomitent";
            }    
            }
            // Native SQL is used because the query refers to table and column names directly and
            // relies on CASE and COALESCE aggregates.
            em = PzEntityManager.getEm();
            Query q = em.createNativeQuery(upit);
            // With this EclipseLink hint, getSingleResult returns a ScrollableCursor over the rows
            // instead of a list.
            q.setHint("eclipselink.cursor.scrollable", "True");
            // The previous cursor is closed before the field is overwritten, so at most one cursor
            // per dialog stays open.
            if (cursor != null){
                cursor.close();
            }
            cursor = (ScrollableCursor) q.getSingleResult();
            //*******************************
            table.read(cursor, Uplata.getColumnNamesUporedniPregledAvansa());
            // With no rows the totals fields are cleared and the method returns early.
            if (cursor.size() == 0){
                txtUplate.setVal(new BigDecimal(0));
                txtIsplate.setVal(new BigDecimal(0));
                txtRazlika.setVal(new BigDecimal(0));
                return;
            }
        { 
            
            // Totals are computed from the table model instead of the database, so they always
            // match the rows shown.
            BigDecimal dobavljaci = new BigDecimal(0);
            BigDecimal kupci = new BigDecimal(0);
            BigDecimal razlika = new BigDecimal(0);
            
            // Column 2 is added to the first total and column 3 to the second; the casts require
            // both cells to hold BigDecimal values.
            for (int i = 0; i < table.getRowCount(); i++){
                dobavljaci = dobavljaci.add((BigDecimal) table.getModel().getValueAt(i, 2));
                kupci = kupci.add((BigDecimal) table.getModel().getValueAt(i, 3));
            }
            // For example, rows with (100, 40) and (50, 70) give dobavljaci 150, kupci 110 and
            // razlika 40.
            razlika = dobavljaci.subtract(kupci);
            txtUplate.setVal(dobavljaci);
            txtIsplate.setVal(kupci);
            txtRazlika.setVal(razlika);
        }
            // Selects the first row so the table has a current row when it takes focus.
            if (table.getRowCount() > 0){
                table.setRowSelectionInterval(0, 0);
            }
            table.requestFocus();
            return;
        }
       
        
        //STAMPAJ
        if (actionCommand.equalsIgnoreCase("stampaj")) {
            // Prints the table as it stands, so with no prior search the report is built from an
            // empty table.
            showReport();
            return;
        }
   
    }
    
    //**************************************************************************
    //                         logika query-ja
    //**************************************************************************

    private String createQuery(){
        
        String upit = null;
        
        // Selects five columns per komitent: 0 is the key, 1 is naziv, 2 is UDA minus ZAD minus
        // APD, 3 is UPA minus ZAK minus APK, and 4 is column 2 minus column 3. COALESCE turns an
        // empty sum into 0. For example, UDA 1000, ZAD 300 and APD 100 give 600, UPA 500 and ZAK
        // 200 give 300, and the difference is 300. The join keeps only documents whose arhiviran
        // is not -1. HAVING drops a komitent when the plain sum of all six types, added without
        // signs, is zero.
        upit = "Select k.sfrKomitent, k.naziv, " 
                
                + "COALESCE(SUM(CASE WHEN u.tip='UDA' THEN u.iznosSaPorezom ELSE 0 END),0)" //uplata dat avans
                + "- COALESCE(SUM(CASE WHEN u.tip='ZAD' THEN u.iznosSaPorezom ELSE 0 END),0)"//zatvaranje avansom dobavljac
                + "-COALESCE(SUM(CASE WHEN u.tip='APD' THEN u.iznosSaPorezom ELSE 0 END),0)" //uplata dat avans povracaj
                
                + ","
                
                + "COALESCE(SUM(CASE WHEN u.tip='UPA' THEN u.iznosSaPorezom ELSE 0 END),0)"//uplata_prim_avansa
                + "-COALESCE(SUM(CASE WHEN u.tip='ZAK' THEN u.iznosSaPorezom ELSE 0 END),0)"//zatvaranje_avansom_kupac
                + "-COALESCE(SUM(CASE WHEN u.tip='APK' THEN u.iznosSaPorezom ELSE 0 END),0)"//uplata prim avansa povracaj
            
                + ","
                
                + "((COALESCE(SUM(CASE WHEN u.tip='UDA' THEN u.iznosSaPorezom ELSE 0 END),0)" //uplata dat avans
                + "- COALESCE(SUM(CASE WHEN u.tip='ZAD' THEN u.iznosSaPorezom ELSE 0 END),0)"//zatvaranje avansom dobavljac
                + "-COALESCE(SUM(CASE WHEN u.tip='APD' THEN u.iznosSaPorezom ELSE 0 END),0))" //uplata dat avans povracaj
                
                + "- (COALESCE(SUM(CASE WHEN u.tip='UPA' THEN u.iznosSaPorezom ELSE 0 END),0)"//uplata_prim_avansa
                + "- COALESCE(SUM(CASE WHEN u.tip='ZAK' THEN u.iznosSaPorezom ELSE 0 END),0)"//zatvaranje_avansom_kupac
                + "- COALESCE(SUM(CASE WHEN u.tip='APK' THEN u.iznosSaPorezom ELSE 0 END),0)))" //uplata prim avansa povracaj
                
            + "FROM Opstidokument u INNER JOIN Komitent k ON u.sfrKomitent = k.sfrKomitent and u.arhiviran != -1 "
            + "GROUP BY k.sfrKomitent, k.naziv "
            + "HAVING (SUM(CASE WHEN (u.tip='UDA' OR u.tip='UPA' OR u.tip='ZAD' OR u.tip='ZAK' OR u.tip = 'APD' OR u.tip='APK') "
            + "AND u.sfrKomitent=k.sfrKomitent THEN u.iznosSaPorezom ELSE 0 END)<>0) ";
        
            // replaceAll treats each token as a regular expression and replaces every match
            // anywhere in the query text with the code configured in TipDokumentConfig; the same
            // six tokens are replaced in upitFilter.
            upit = upit
            .replaceAll("UPA",TipDokumentConfig.get().UPLATA_PRIMLJEN_AVANS)
            .replaceAll("ZAD",TipDokumentConfig.get().ZATVARANJE_AVANSOM_DOBAVLJAC)
            .replaceAll("ZAK",TipDokumentConfig.get().ZATVARANJE_AVANSOM_KUPAC)
            .replaceAll("UDA",TipDokumentConfig.get().UPLATA_DAT_AVANS)
            .replaceAll("APK",TipDokumentConfig.get().UPLATA_PRIMLJEN_AVANS_POVRACAJ)
            .replaceAll("APD",TipDokumentConfig.get().UPLATA_DAT_AVANS_POVRACAJ);
        
        // The result has no ORDER BY, so actionPerformed appends the filter and the ordering after
        // it.
        return upit;
    }
    //************************************************************************** 
    private String upitFilter(){
        String pomocni = null;
        
        // Repeats the column 4 expression of createQuery after " AND", leaving the comparison
        // operator and zero to the caller, so one text serves both the "=0" and the "<>0" filter.
        pomocni = " AND ((COALESCE(SUM(CASE WHEN u.tip='UDA' THEN u.iznosSaPorezom ELSE 0 END),0)" //uplata dat avans
                + "- COALESCE(SUM(CASE WHEN u.tip='ZAD' THEN u.iznosSaPorezom ELSE 0 END),0)"//zatvaranje avansom dobavljac
                + "-COALESCE(SUM(CASE WHEN u.tip='APD' THEN u.iznosSaPorezom ELSE 0 END),0))" //uplata dat avans povracaj
                
                + "- (COALESCE(SUM(CASE WHEN u.tip='UPA' THEN u.iznosSaPorezom ELSE 0 END),0)"//uplata_prim_avansa
                + "- COALESCE(SUM(CASE WHEN u.tip='ZAK' THEN u.iznosSaPorezom ELSE 0 END),0)"//zatvaranje_avansom_kupac
                + "- COALESCE(SUM(CASE WHEN u.tip='APK' THEN u.iznosSaPorezom ELSE 0 END),0)))" //uplata prim avansa povracaj
            + " ";
        // The replacements run in a different order than in createQuery; each token is replaced
        // separately, so the order only matters if a configured code contains another token.
        pomocni = pomocni.replaceAll("UPA",TipDokumentConfig.get().UPLATA_PRIMLJEN_AVANS)
                .replaceAll("ZAK",TipDokumentConfig.get().ZATVARANJE_AVANSOM_KUPAC)
                .replaceAll("UDA",TipDokumentConfig.get().UPLATA_DAT_AVANS)
                .replaceAll("ZAD",TipDokumentConfig.get().ZATVARANJE_AVANSOM_DOBAVLJAC)
                .replaceAll("APD",TipDokumentConfig.get().UPLATA_DAT_AVANS_POVRACAJ)
                .replaceAll("APK",TipDokumentConfig.get().UPLATA_PRIMLJEN_AVANS_POVRACAJ);
        
        return pomocni;
    }
    //**************************************************************************
    //                         Popunjavanje izvestaja
    //**************************************************************************
    
    private void showReport() {
        try {
            //*****************************************
            Vector<PzEntity> data = new Vector<>();
            // The data source gets the table plus a one-item vector holding the PzFirma entity.
            data.add(PzFirma.getFirma());
            PzTableDataSource ds = new PzTableDataSource(table, data);
            //*****************************************
            Map<String, Object> params = new HashMap<String, Object>();
            // The report date is the current time converted to java.sql.Date.
            params.put("datum", new java.sql.Date(new java.util.Date().getTime()));
            //*****************************************
            String title = null;
            String fname = null;
            //*****************************************
            title = "Uporedni promet avansa";
            // A classpath path to a precompiled JasperReports file; the title is shown in the
            // report and passed as its own argument.
            fname = "rs/evvinor/reports/compiled/uporedni.promet.avansa.jasper";
            //*****************************************
            params.put("title", title);
            params.put("reklama", "");
            try {
                // Failures in creating or showing the report are caught here and shown to the user. The
                // outer handler sees only errors raised before this call.
                PzReportManager.createAndShowReport(this, ds, fname, params, title);
            } catch (Exception e) {
                PzMysqlExceptionHandler.handle(this, e);
            }
        } catch (Exception e) {
             PzMysqlExceptionHandler.handle(this, e);
        }
    }
    //**************************************************************************

    @Override
    public void dispose() {
        // Closes the cursor from the last search and clears the field before the dialog is
        // released.
        if (cursor != null){
            cursor.close();
            cursor = null;
        }
        super.dispose();
    }

    /**
     * Returns an instance built with the constructor that skips initGUI.
     */
    public static Object getGUIBuilderInstance() {
        return new PzDialogUporedniPregledAvansa(Boolean.FALSE);
    }
    
    /**
     * Runs no initGUI and sets no fields, so every component field of this instance stays null.
     */
    public PzDialogUporedniPregledAvansa(Boolean initGUI){}
}

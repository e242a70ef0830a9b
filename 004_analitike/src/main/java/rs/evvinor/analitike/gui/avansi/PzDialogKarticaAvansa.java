/*
 * Shows an advance-payment card for one komitent, either a customer or a supplier, as a table with
 * footer totals and toolbar actions. Before the dialog opens, shouldBeShown reads the selection
 * and the komitent from the session. createQuery builds a JPQL query for the advance document
 * types, and tableData runs it, attaches each row's nalog id and stores a running saldo on every
 * Uplata. The table filter turns each Uplata into debit and credit columns by the same rules, and
 * the footer fields sum them. Toolbar commands open query and search dialogs, print the card
 * through a Jasper report (optionally up to a chosen date), or pass the selected row to a generic
 * service.
 */
package rs.evvinor.analitike.gui.avansi;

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
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

import org.jdesktop.application.Application;

import rs.evvinor.core.PzApplication;
import rs.evvinor.core.PzGenericService;
import rs.evvinor.db.PzEntity;
import rs.evvinor.db.PzEntityFilter;
import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.commons.PzFirma;
import rs.evvinor.db.entity.Komitent;
import rs.evvinor.db.entity.Uplata;
import rs.evvinor.globals.TipDokumentConfig;
import rs.evvinor.reports.PzReportManager;
import rs.evvinor.reports.PzTableDataSource;
import rs.evvinor.swing.PzButton;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.PzTable;
import rs.evvinor.swing.PzToolBar;
import rs.evvinor.swing.PzToolBarIcon;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;
import rs.evvinor.swing.fields.PzDoubleField;
import rs.evvinor.util.PzDateUtility;

public class PzDialogKarticaAvansa extends PzDialog {
    private JToolBar jToolBar1;
    private JScrollPane jScrollPane1;
    private PzToolBarIcon icoSlikaDokumenta;
    private PzToolBarIcon icoUpitUPodatke;
    private PzPanel contentPanel;
    private PzPanel panelData;
    private JLabel jLabel3;
    private JLabel jLabel2;
    private JLabel jLabel1;
    private PzDoubleField txtSaldo;
    private PzDoubleField txtPotrazuje;
    private PzDoubleField txtDuguje;
    private PzToolBarIcon icoStampaDo;
    private PzToolBarIcon icoStampa;
    private PzToolBarIcon icoNadjiDokumenta;
    private PzToolBarIcon icoUpitUNalog;
    private PzToolBarIcon icoGarancije;
    private PzTable table;
    private PzPanel pzPanel1;
    /**
     * Taken from the session parameter "komitent" in shouldBeShown; its sfrKomitent filters the
     * query and its code and name go into the title and report.
     */
    private Komitent komitent;
    /**
     * Either "Kupac" (customer) or another value, which selects the supplier branches. It is read
     * by the filter, createQuery, tableData and showReport, so it must be set before any rows are
     * loaded.
     */
    private String oznKomitenta;
    /**
     * Passed to the report as "datumDo". It is today's date by default and is reset to today after
     * every "stampaj_do" action, so a plain print never reuses an earlier chosen date.
     */
    private Date datumDo;

    /** 
     * Main method to display this JDialog
     */
    public static void main(String[] args) {
        // Builds the dialog on the event thread with a throwaway frame. shouldBeShown is not
        // called here, so the table stays empty.
        SwingUtilities.invokeLater(new Runnable() {

            public void run() {
                JFrame frame = new JFrame();
                PzDialogKarticaAvansa inst = new PzDialogKarticaAvansa(frame);
                inst.setVisible(true);
            }
        });
    }

    /**
     * initGUI runs before datumDo is set, so the toolbar, table and footer exist as soon as the
     * constructor returns.
     */
    public PzDialogKarticaAvansa(JFrame frame) {
        super(frame);
        initGUI();
        this.datumDo=PzDateUtility.getCurrentDate();
    }

    private void initGUI() {
        try {
            contentPanel = new PzPanel();
            contentPanel.setPaintGradient(true);
            BorderLayout contentPanelLayout = new BorderLayout();
            // Everything sits on a gradient panel: the toolbar goes north, the table panel in the
            // center and the totals panel south.
            getContentPane().add(contentPanel, BorderLayout.CENTER);
            contentPanel.setLayout(contentPanelLayout);
            {
                jToolBar1 = new PzToolBar();
                jToolBar1.setOpaque(false);
                contentPanel.add(jToolBar1, BorderLayout.NORTH);
                // Each toolbar icon with an action command is routed to actionPerformed through
                // this dialog as listener. The command string, not the component, selects the
                // branch there.
                jToolBar1.setPreferredSize(new java.awt.Dimension(924, 97));
                {
                    icoSlikaDokumenta = new PzToolBarIcon();
                    jToolBar1.add(icoSlikaDokumenta);
                    icoSlikaDokumenta.setName("icoSlikaDokumenta");
                    icoSlikaDokumenta.setPreferredSize(new java.awt.Dimension(66, 67));
                    icoSlikaDokumenta.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/analitike/resource/img/documents.png")));
                }
                {
                    icoUpitUPodatke = new PzToolBarIcon();
                    jToolBar1.add(icoUpitUPodatke);
                    icoUpitUPodatke.setName("icoUpitUPodatke");
                    icoUpitUPodatke.setPreferredSize(new java.awt.Dimension(62, 67));
                    icoUpitUPodatke.addActionListener(this);
                    icoUpitUPodatke.setActionCommand("upit");
                    icoUpitUPodatke.setShortcut("F3");
                    icoUpitUPodatke.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/analitike/resource/img/businessman_text.png")));
                }
                {
                    icoGarancije = new PzToolBarIcon();
                    jToolBar1.add(icoGarancije);
                    icoGarancije.setName("icoGarancije");
                    icoGarancije.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/analitike/resource/img/businessman_search.png")));
                }
                {
                    icoUpitUNalog = new PzToolBarIcon();
                    jToolBar1.add(icoUpitUNalog);
                    icoUpitUNalog.setName("icoUpitUNalog");
                    icoUpitUNalog.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/analitike/resource/img/document_info48x48.png")));
                    icoUpitUNalog.setActionCommand("upit_u_nalog");
                    icoUpitUNalog.addActionListener(this);
                }
                {
                    icoNadjiDokumenta = new PzToolBarIcon();
                    jToolBar1.add(icoNadjiDokumenta);
                    icoNadjiDokumenta.setName("icoNadjiDokumenta");
                    icoNadjiDokumenta.setPreferredSize(new java.awt.Dimension(68, 67));
                    icoNadjiDokumenta.addActionListener(this);
                    icoNadjiDokumenta.setActionCommand("trazi_dokument");
                    icoNadjiDokumenta.setShortcut("F8");
                    icoNadjiDokumenta.setText("Nađi dokument");
                    icoNadjiDokumenta.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/analitike/resource/img/documentsearch.png")));
                }
                {
                    icoStampa = new PzToolBarIcon();
                    jToolBar1.add(icoStampa);
                    icoStampa.setName("icoStampa");
                    icoStampa.addActionListener(this);
                    icoStampa.setActionCommand("stampaj_pripremno");
                    icoStampa.setShortcut("ALT+S");
                    icoStampa.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/analitike/resource/img/printer_preferences.png")));
                }
                {
                    icoStampaDo = new PzToolBarIcon();
                    jToolBar1.add(icoStampaDo);
                    icoStampaDo.setName("pzToolBarIcon1");
                    icoStampaDo.addActionListener(this);
                    icoStampaDo.setActionCommand("stampaj_do");
                    icoStampaDo.setShortcut("ALT+D");
                    icoStampaDo.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/analitike/resource/img/printer_preferences.png")));
                }
            }
            {
            	pzPanel1 = new PzPanel();
            	contentPanel.add(pzPanel1, BorderLayout.CENTER);
            	GridBagLayout pzPanel1Layout = new GridBagLayout();
            	pzPanel1.setLayout(pzPanel1Layout);
            	// The single-cell grid with weights lets the scroll pane fill the whole center
            	// area through fill BOTH.
            	pzPanel1Layout.rowWeights = new double[] {0.1};
            	pzPanel1Layout.rowHeights = new int[] {7};
            	pzPanel1Layout.columnWeights = new double[] {0.1};
            	pzPanel1Layout.columnWidths = new int[] {7};
	{
	    jScrollPane1 = new JScrollPane();
	    GridBagConstraints gbc_scp = new GridBagConstraints();
	    gbc_scp.insets = new Insets(5,5,0,5);
	    gbc_scp.fill = GridBagConstraints.BOTH;
	    gbc_scp.gridx = 0;
	    gbc_scp.gridy = 0;
	    pzPanel1.add(jScrollPane1,gbc_scp);
	    {
		// The table must exist before the footer fields below, because they are created by
		// table.createExpresionField. The filter is installed now but reads oznKomitenta only when
		// data is set in shouldBeShown.
		table = new PzTable();
		tableFilter(table);
		jScrollPane1.setViewportView(table);
	    }
	}
	}
            {
                panelData = new PzPanel();
                contentPanel.add(panelData, BorderLayout.SOUTH);
                // With the null layout every child is placed by setBounds. The BorderLayout
                // constraints passed to add further down have no effect.
                panelData.setLayout(null);
                panelData.setPreferredSize(new java.awt.Dimension(924, 71));
	{
	    jLabel1 = new JLabel();
	    panelData.add(jLabel1);
	    jLabel1.setBounds(205, 33, 56, 16);
	    jLabel1.setName("jLabel1");
	}
	{
	    jLabel2 = new JLabel();
	    panelData.add(jLabel2);
	    jLabel2.setBounds(12, 33, 42, 16);
	    jLabel2.setName("jLabel2");
	}
	{
	    jLabel3 = new JLabel();
	    panelData.add(jLabel3);
	    jLabel3.setBounds(410, 33, 39, 17);
	    jLabel3.setName("jLabel3");
	}
	{
	    // "$3$" and "$4$" match positions 3 and 4 of the array returned by the filter's getValues,
	    // which are Duguje and Potražuje. Reordering those columns means updating these
	    // expressions.
	    txtDuguje = table.createExpresionField("$3$");
	    panelData.add(txtDuguje);
	    txtDuguje.setBounds(59, 28, 134, 26);
	    txtDuguje.setEnabled(false);
	}
	{
	    txtPotrazuje = table.createExpresionField("$4$");
	    panelData.add(txtPotrazuje, BorderLayout.SOUTH);
	    txtPotrazuje.setEnabled(false);
	    txtPotrazuje.setBounds(264, 28, 132, 30);
	    txtPotrazuje.setSize(132, 26);
	}
	{
	    // The footer saldo is total debit minus total credit. For a supplier with advances of 500
	    // and a closing of 300, that is 500 − 300 = 200, which equals the last row's running
	    // saldo.
	    txtSaldo = table.createExpresionField("$3$-$4$");
	    panelData.add(txtSaldo, BorderLayout.EAST);
	    txtSaldo.setBounds(449, 28, 133, 26);
	    txtSaldo.setEnabled(false);
	    txtSaldo.setSize(134, 26);
	}
                
            }
            pack();
            setSize(940, 640);
            setMinimumSize(new Dimension(940,640));
            
            // injectComponents fills properties of the named components from this class's resource
            // map. The labels get no text in code, so it comes from there.
            Application.getInstance().getContext().getResourceMap(getClass()).injectComponents(getContentPane());

        } catch (Exception e) {
            // A failure is only printed, and the dialog may stay partly built.
            e.printStackTrace();
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // The source is cast to PzButton, so only button-type components may use this dialog as a
        // listener.
        String actionCommand=((PzButton)e.getSource()).getActionCommand();
        try {
            
            if(actionCommand.equalsIgnoreCase("upit")){
                // update=true and the current komitent are put into the session before the query
                // dialog opens, so that dialog receives them.
                getSession().putParameter("update", true);
                getSession().putParameter("komitent", komitent);
                showDialog(PzDialogUpitKomitent.class);
                return;
            } 
            
            if(actionCommand.equalsIgnoreCase("trazi_dokument")){
                // The search dialog reports its choice through the "oznDokumenta" session
                // parameter, read as soon as showDialog returns. A null value means no selection,
                // and the table is left as it is.
                showDialog(PzDialogIzborDokumentaKarticaAvansa.class);
                String oznDok=(String)getSession().getParameter("oznDokumenta");
                if(oznDok==null){
                    return;
                }
                // A linear scan selects only the first row whose document mark matches, ignoring
                // case. If nothing matches, the selection is unchanged.
                for(int i=0;i<table.getRowCount();i++){
                    Uplata upl=(Uplata)table.getEntity(i);
                    if(upl.getOznDokumenta().equalsIgnoreCase(oznDok)){
                        table.setRowSelectionInterval(i, i);
                        return;
                    }
                }
                return;
            }
            
            if(actionCommand.equalsIgnoreCase("stampaj_pripremno")){
                showReport();
                return;
            }
            
            if(actionCommand.equalsIgnoreCase("stampaj_do")){
                // Clearing "datumDo" first means a date dialog closed without a choice yields null
                // here, not a date left in the session by an earlier run.
                getSession().putParameter("datumDo", null);
                showDialog(PzDialogIzborDatumaKarticaAvansa.class);
                datumDo=(Date)getSession().getParameter("datumDo");
                // No date chosen: the field is restored to today and no report is printed.
                if(datumDo==null){
                    datumDo=PzDateUtility.getCurrentDate();
                    return;
                }
                showReport();
                datumDo=PzDateUtility.getCurrentDate();
                return;
            }
            
            // Unlike the other commands, this one is compared case-sensitively. The selected
            // Uplata and this dialog are passed to the service registered as "NZK_SERVICE".
            if (actionCommand.equals("upit_u_nalog")){
        	PzGenericService gs=PzApplication.getApplication().getGenericServiceRegistry().getService("NZK_SERVICE");
        	HashMap<Object,Object> params=new HashMap<Object, Object>();
        	params.put("NZK_DOKUMENT", table.getSelectedEntity());
        	params.put("NZK_PARENT_DIALOG", this);
        	gs.run(params);
        	return;
            }
                
        }
        catch (Exception e1) {
            // Every failure in any branch, including report and query errors, is shown through
            // PzMysqlExceptionHandler instead of propagating out of the listener.
            PzMysqlExceptionHandler.handle(this,e1);
        }
    }

    @Override
    public boolean shouldBeShown() {
        // If the selection is null or empty, the method returns false before any query runs, so
        // the dialog is not shown and the table keeps its earlier data.
        oznKomitenta=PzDialogIzbor.getSelectedKomitent(this);
        komitent=(Komitent)getSession().getParameter("komitent");
        if(oznKomitenta==null){
            return false;
        }
        if(oznKomitenta.equalsIgnoreCase("")){
            return false;
        }
        // Rows are loaded and the running saldo computed only after oznKomitenta and komitent are
        // set. calculateFields is called after setData, so the footer reflects the new rows.
        table.setData(tableData(createQuery()), Uplata.class);
        table.calculateFields();
        // "Kupac" gives the customer title. Any other value gives the supplier title, matching the
        // else branch of createQuery.
        setTitle("Kartica avansa "+(oznKomitenta.equalsIgnoreCase("Kupac")?"KUPCA":"DOBAVLJAČA")+" "+komitent.getSfrKomitent()+"/"+komitent.getNaziv());
        setFirstComponentInFocus(table);
        return true;
    }
    
    private void tableFilter(PzTable table){
	table.setFilter(new PzEntityFilter(){
	    // This filter recomputes Duguje and Potražuje with the same rules as tableData. The two
	    // must stay in step, or the Saldo column, taken from the stored running value, stops
	    // matching the footer totals.
	    public Object[] getValues(PzEntity entity){
		Uplata u=(Uplata)entity;
		BigDecimal duguje=new BigDecimal(0);
		BigDecimal potrazujeUPL=new BigDecimal(0);
		BigDecimal potrazujePOV=new BigDecimal(0);
		BigDecimal potrazuje=new BigDecimal(0);
		// For a customer, a closing goes to Duguje and a received advance to Potražuje. A refund
		// is negated, so a refund of 200 shows as −200 in Potražuje.
		if(oznKomitenta.equalsIgnoreCase("Kupac")){
		    duguje=u.getTip().equalsIgnoreCase(TipDokumentConfig.get().ZATVARANJE_AVANSOM_KUPAC)?u.getIznosSaPorezom():new BigDecimal(0.00);
        	            potrazujeUPL=u.getTip().equalsIgnoreCase(TipDokumentConfig.get().UPLATA_PRIMLJEN_AVANS)?u.getIznosSaPorezom():new BigDecimal(0.00);
        	            potrazujePOV=u.getTip().equalsIgnoreCase(TipDokumentConfig.get().UPLATA_PRIMLJEN_AVANS_POVRACAJ)?u.getIznosSaPorezom():new BigDecimal(0.00);
        	            
                	    potrazujePOV=potrazujePOV.multiply(new BigDecimal(-1));
                	    
                	    potrazuje=potrazujePOV.add(potrazujeUPL);
                	    
        	            if(u.getTip().equalsIgnoreCase("PRIMLJEN_AVANS")){
        	        	u.getOznDokumenta();
        	            }
        	            else{
        	        	u.getOznDokumenta();      	        	
        	            } 
    	    	    } else if(oznKomitenta.equalsIgnoreCase("Dobavljac")){
    	    		potrazuje=u.getTip().equalsIgnoreCase(TipDokumentConfig.get().ZATVARANJE_AVANSOM_DOBAVLJAC)?u.getIznosSaPorezom():new BigDecimal(0.00);
    	    	        BigDecimal dugujeUPL=u.getTip().equalsIgnoreCase(TipDokumentConfig.get().UPLATA_DAT_AVANS)?u.getIznosSaPorezom():new BigDecimal(0.00);
    	    	        BigDecimal dugujePOV=u.getTip().equalsIgnoreCase(TipDokumentConfig.get().UPLATA_DAT_AVANS_POVRACAJ)?u.getIznosSaPorezom():new BigDecimal(0.00);
                    	    	dugujePOV=dugujePOV.multiply(new BigDecimal(-1));
                	    duguje=dugujePOV.add(dugujeUPL); 
                	}        	            
                	
        	            
		return new Object[] {
			u.getDatum(),
		        u.getOpis()+" po "+u.getOznDokumenta(),
			u.getOznDokumenta(),
			duguje,
			potrazuje, //potrazuje
			u.getSaldo(),
			(u.getProknjizen()==1)?"DA":"NE",
			
		};
	    }
	    
	    public String []getColumnNames(){
    	        return new String[] {
    	        		"Datum",
    	        		"Opis",
    	        		"Faktura",
    	        		"Duguje",
    	        		"Potražuje",
    	        		"Saldo",
    	        		"Proknjižen"}; 
	    }
	    
	});
    }
    
    // The komitent code is bound as the :sfrKomitent parameter in tableData
    private String createQuery(){
        // The tip values come from TipDokumentConfig and are joined into the JPQL as quoted
        // literals. Rows with arhiviran equal to −1 are excluded.
        String query="";
	if(oznKomitenta.equalsIgnoreCase("Kupac")){
	    // Ordering by datum is what makes the saldo built in tableData a chronological running
	    // balance. The order of rows with the same date is not fixed by the query.
	    query="SELECT u FROM Uplata u WHERE (u.tip = '"+TipDokumentConfig.get().UPLATA_PRIMLJEN_AVANS+"'"+" OR u.tip = '"+TipDokumentConfig.get().ZATVARANJE_AVANSOM_KUPAC+"'"+" OR u.tip='"+TipDokumentConfig.get().UPLATA_PRIMLJEN_AVANS_POVRACAJ+"')"+" AND " +
	    		" u.komitent.sfrKomitent = :sfrKomitent"+" AND u.arhiviran != -1"+" ORDER BY u.datum";   	    
        }
        else{
            query="SELECT u FROM Uplata u WHERE (u.tip = '"+TipDokumentConfig.get().UPLATA_DAT_AVANS+"'"+" OR u.tip = '"+TipDokumentConfig.get().ZATVARANJE_AVANSOM_DOBAVLJAC+"'"+" OR u.tip = '"+TipDokumentConfig.get().UPLATA_DAT_AVANS_POVRACAJ+"')"+" AND u.komitent.sfrKomitent = :sfrKomitent"+" AND u.arhiviran != -1"+" ORDER BY u.datum";
	}
        
        return query;
    }
    
    private Vector tableData(String query){
        EntityManager em=PzEntityManager.getEm();
	Query q=em.createQuery(query);
	// The komitent code is bound as a string through String.valueOf, whatever type getSfrKomitent
	// returns.
	q.setParameter("sfrKomitent", String.valueOf(komitent.getSfrKomitent()));
	Vector data=(Vector)q.getResultList();
	// BigDecimal keeps the running total exact with no overflow. It starts at zero for every load,
	// so reloading does not add to earlier totals.
	BigDecimal saldo=new BigDecimal(0);
        for(int i=0;i<data.size();i++){
            Uplata upl=(Uplata)data.get(i);
            // Each row gets the id of the nalog that holds its document, or 0 if there is none.
            // This costs extra queries per row.
            upl.setNzk(nzk(upl.getIdDok(),em));
            if(oznKomitenta.equalsIgnoreCase("Kupac")){
            	BigDecimal duguje=upl.getTip().equalsIgnoreCase(TipDokumentConfig.get().ZATVARANJE_AVANSOM_KUPAC)?upl.getIznosSaPorezom():new BigDecimal(0.00);
        	BigDecimal potrazujeUPL=upl.getTip().equalsIgnoreCase(TipDokumentConfig.get().UPLATA_PRIMLJEN_AVANS)?upl.getIznosSaPorezom():new BigDecimal(0.00);
        	BigDecimal potrazujePOV=upl.getTip().equalsIgnoreCase(TipDokumentConfig.get().UPLATA_PRIMLJEN_AVANS_POVRACAJ)?upl.getIznosSaPorezom():new BigDecimal(0.00);
            	potrazujePOV=potrazujePOV.multiply(new BigDecimal(-1));
            	BigDecimal potrazuje=potrazujePOV.add(potrazujeUPL);            	
            	// Worked customer case: an advance of 1000 gives saldo −1000, a refund of 200
            	// gives −1000 − (−200) = −800, and a closing of 800 brings it to 0.
            	saldo = saldo.add(duguje).subtract(potrazuje);
            } else{
            	BigDecimal potrazuje=upl.getTip().equalsIgnoreCase(TipDokumentConfig.get().ZATVARANJE_AVANSOM_DOBAVLJAC)?upl.getIznosSaPorezom():new BigDecimal(0.00);
            	BigDecimal dugujeUPL=upl.getTip().equalsIgnoreCase(TipDokumentConfig.get().UPLATA_DAT_AVANS)?upl.getIznosSaPorezom():new BigDecimal(0.00);
            	BigDecimal dugujePOV=upl.getTip().equalsIgnoreCase(TipDokumentConfig.get().UPLATA_DAT_AVANS_POVRACAJ)?upl.getIznosSaPorezom():new BigDecimal(0.00);
            	dugujePOV=dugujePOV.multiply(new BigDecimal(-1));
            	BigDecimal duguje=dugujePOV.add(dugujeUPL);            	
            	// Worked supplier case: a given advance of 500 gives saldo 500, and a closing of
            	// 300 gives 500 − 300 = 200.
            	saldo = saldo.add(duguje).subtract(potrazuje);
            }            
            ((Uplata)data.get(i)).setSaldo(saldo);
            
        }
        return data;
    }
    
    private int nzk(int iddok,EntityManager em){
	// The document id is an int placed directly in the JPQL text. DISTINCT collapses several
	// Stavkanzk lines of the same nalog into one id.
	String query="SELECT DISTINCT(n.id.idNalog) FROM Stavkanzk n WHERE n.dokument.idDok="+iddok+" AND n.dokument.idDok IS NOT NULL";
	Query q=em.createQuery(query);
	int idNalog=0;
	// The query runs twice: first to test for an empty result (returning 0), then through
	// getSingleResult. Under JPA, more than one distinct nalog makes getSingleResult throw
	// NonUniqueResultException, which reaches the caller.
	if(q.getResultList().size()==0) idNalog = 0; 
	else idNalog=(Integer)q.getSingleResult();
	return idNalog;
    }
    
    private void showReport(){
	try {
	    // The data source gets the table and a one-element list holding the company record from
	    // PzFirma.getFirma.
	    Vector<PzEntity> data = new Vector<PzEntity>();
	    data.add(PzFirma.getFirma());
	    
	    PzTableDataSource ds = new PzTableDataSource(table, data);
	    Map<String,Object> params=new HashMap<String,Object>();
	    // "datum" is the print date, today. The separate "datumDo" carries either today or the
	    // date chosen under "stampaj_do".
	    params.put("datum",new java.sql.Date(new java.util.Date().getTime()));
	    String title = null, fname = null;
	    // "Kupac" gives the customer title, and any other value gives the supplier title. The same
	    // title is passed both as a report parameter and to createAndShowReport.
	    if (oznKomitenta.equalsIgnoreCase("Kupac")){
		title="Analitička kartica avansa kupca: "+komitent.getSfrKomitent()+" / "+komitent.getNaziv();           
	    } else {
	        title="Analitička kartica avansa dobavljača: "+komitent.getSfrKomitent()+" / "+komitent.getNaziv();
	    }
	    fname="rs/evvinor/reports/compiled/kartica.avansa.jasper";
	    params.put("datumDo", datumDo);
	    params.put("title",title);
	    params.put("reklama", "");
	    // Failures while building the report and errors while preparing parameters both go to
	    // PzMysqlExceptionHandler.
	    try{
	    PzReportManager.createAndShowReport(this, ds, fname, params,title);
	    }
	    catch(Exception e){ 
	    	e.printStackTrace(); 
	    	PzMysqlExceptionHandler.handle(this,e);
	    	}
	}
	catch (Exception e) {
	    PzMysqlExceptionHandler.handle(this,e);
	}
    }
	
    /**
     * Gives a GUI builder an instance made by the Boolean constructor, which skips initGUI.
     */
    public static Object getGUIBuilderInstance(){
	return new PzDialogKarticaAvansa(false);
    }
    
    /**
     * Calls no initGUI, so every component field stays null and datumDo stays unset.
     */
    public PzDialogKarticaAvansa(Boolean initGUI){}
}

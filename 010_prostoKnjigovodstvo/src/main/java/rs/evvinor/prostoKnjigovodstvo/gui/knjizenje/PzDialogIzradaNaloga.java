/*
 * Books the items of one bank statement. The constructor takes the statement (izvod) and its
 * account from the session, shows the statement's original payment documents in the right-hand
 * items table, and loads the booking actions from an XML resource into the left-hand table. Adding
 * an item goes through launchDialog, which opens the chosen action dialog with its own
 * EntityManager. When that dialog is committed, it links, archives and books the new documents in
 * one transaction. The bottom panels compare the statement's declared inflow, outflow and balance
 * with sums computed from the items table, and closing the window writes the difference back to
 * the statement. Child dialogs pass results back through session parameters such as "sfr", "opis"
 * and "nzk", so each one is shown before its parameter is read.
 */
package rs.evvinor.prostoKnjigovodstvo.gui.knjizenje;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.List;

import javax.persistence.EntityManager;
import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.XMLConfiguration;

import rs.evvinor.core.PzApplication;
import rs.evvinor.db.PzDokument;
import rs.evvinor.db.PzDokumentManager;
import rs.evvinor.db.PzEntity;
import rs.evvinor.db.PzEntityFilter;
import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.PzEntityManagerFactory;
import rs.evvinor.db.entity.Dokument;
import rs.evvinor.db.entity.Izvodbanke;
import rs.evvinor.db.entity.Opstidokument;
import rs.evvinor.db.entity.Tekuciracun;
import rs.evvinor.db.entity.Uplata;
import rs.evvinor.db.entity.Vananalitike;
import rs.evvinor.globals.TipDokumentConfig;
import rs.evvinor.prostoKnjigovodstvo.engine.NzkService;
import rs.evvinor.prostoKnjigovodstvo.engine.sifreKnjizenja.ManagerLoader;
import rs.evvinor.prostoKnjigovodstvo.engine.sifreKnjizenja.manager.UplataManager;
import rs.evvinor.prostoKnjigovodstvo.gui.izvod.PzDialogIzvodImport;
import rs.evvinor.prostoKnjigovodstvo.gui.knjizenje.akcije.PzDialogAkcija;
import rs.evvinor.prostoKnjigovodstvo.gui.util.TableModelAkcije;
import rs.evvinor.swing.PzButton;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.PzPanelHeader;
import rs.evvinor.swing.PzStatusBar;
import rs.evvinor.swing.PzTable;
import rs.evvinor.swing.PzToolBar;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;
import rs.evvinor.swing.fields.PzDoubleField;
import rs.evvinor.swing.util.PzGradient;
import rs.evvinor.swing.util.PzSwingUtility;

/**
 * Konkretna forma za rad sa dokumentima
 * 
 */
public class PzDialogIzradaNaloga extends PzDialog {
    private static final long serialVersionUID = 1L;
    private final PzPanel contentPanel = new PzPanel();
    private PzPanelHeader pnlHeader;
    /**
     * Statement being booked; its originals list is the items table's data, and every document
     * booked here is added to it.
     */
    private Izvodbanke izvod;
    private JSplitPane splitPane;
    private PzPanel pnlAkcije;
    private PzPanel pnlStavke;
    private JScrollPane scpAkcije;
    private JScrollPane scpStavke;
    private PzTable tblAkcije;
    private PzTable tblStavke;
    private JLabel lblSaldoO;
    private JLabel lblIzlazO;
    private JLabel lblUlazO;
    private PzPanel pnlObracunato;
    private PzDoubleField dfSaldo;
    private PzDoubleField dfIzlaz;
    private PzDoubleField dfUlaz;
    private PzPanel pnlPrijavljeno;
    private TableModelAkcije tableModelAkcije;
    private PzToolBar toolbar;
    private PzButton icnDodavanje;
    private PzButton icnIzmena;
    private PzButton icnBrisanje;
    private PzPanel pnlVrednosti;
    private JLabel lblUlaz;
    private PzDoubleField dblDuguje;
    private JLabel lblPotrazuje;
    private PzDoubleField dblPotrazuje;
    private JLabel lblSaldo;
    private PzDoubleField dblSaldo;
    private PzStatusBar statusBar;
    /**
     * Status bar caption; brDok beside it holds the item count as text.
     */
    private JLabel jlStatusBar=new JLabel();
    private JLabel brDok=new JLabel("");
    /**
     * Account of the statement; here it is only read for the bank name in the header title.
     */
    private Tekuciracun racun;
    
    /**
     * Pokretanje aplikacije
     */
    public static void main(String[] args) {
	try {
	    // Standalone launch through the no-argument constructor, which reads no session parameters
	    // and loads no items.
	    PzDialogIzradaNaloga dialog = new PzDialogIzradaNaloga();
	    dialog.setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
	    dialog.setVisible(true);
	} catch (Exception e) {
	    e.printStackTrace();
	}
    }
    
    /**
     * Builds the GUI and the actions table only; no statement data, totals or close listener are
     * set up.
     */
    public PzDialogIzradaNaloga() {
	initGUI();
	fillTableAkcija();
    }

    public PzDialogIzradaNaloga(PzDialog parent) {
	super(parent);
	// Both session values must be read before initGUI, because the header title reads izvod and
	// racun.
	izvod=(Izvodbanke)getSession().getParameter("izvod");
	racun=(Tekuciracun) getSession().getParameter("racun");
	initGUI();
	paintPanel();
	// Runs after initGUI because it places its table into the scroll pane that initGUI creates.
	fillTableAkcija();
	tblStavke.setData(izvod.getOriginals(), Uplata.class);
	// Declared totals from the statement itself; for example, ulaz 1500 and izlaz 400 give a
	// declared saldo of 1100.
	dfUlaz.setVal(izvod.getUlaz());
	dfIzlaz.setVal(izvod.getIzlaz());
	dfSaldo.setVal(izvod.getUlaz()-izvod.getIzlaz());	// SALDO (UKUPNI ULAZ - UKUPNI IZLAZ)
	brDok.setText(""+tblStavke.getRowCount());
	// Recomputed after setData so the computed fields bound to this table reflect the loaded rows.
	tblStavke.calculateFields();
	try {
	    // Restores the divider position saved under the class-name key; a read failure is reported
	    // and the dialog still opens.
	    PzApplication.getApplication().getSession().getSessionStorage().restore(splitPane, getClass().getName()+".SPLITPANE.xml");
	} catch (IOException e) {
	    PzMysqlExceptionHandler.handle(this,e);
	}
        this.addWindowListener(new java.awt.event.WindowAdapter(){
        	@Override
    		public void windowClosed(WindowEvent e) {
        		// Stores declared saldo minus computed saldo: declared 1100 and computed 1100
        		// store 0, while computed 900 stores 200. The update runs on every close, and a
        		// failed update is only reported.
        		izvod.setSaldo(dfSaldo.getVal()-dblSaldo.getVal());
        		try {
					PzEntityManager.update(izvod);
				} catch (Exception e1) {
					PzMysqlExceptionHandler.handle(e1);
				}
    			super.windowClosing(e);
    		}
        });
    }
    
    
    /**
     * Uses the session's "gradient" parameter when present, otherwise the default gradient; only
     * the parent-taking constructor calls this.
     */
    private void paintPanel(){
    	// Podesavanje pozadine ako postoji
        contentPanel.setPaintGradient(true);
        if (getSession().getParameter("gradient")!=null ){
        	contentPanel.setGradient((PzGradient)getSession().getParameter("gradient"));
        }else{
            contentPanel.setGradient(PzGradient.DEFAULT_GRADIENT);
        }
    }
    
    /**
     * Builds the whole layout. tblStavke is created before the computed fields because they are
     * made from it. Any exception is passed to the handler, so the dialog can be left partly
     * built.
     */
    private void initGUI() {
	try {
	    setTitle("Knjiženje izvoda");
	    setBounds(0, 0, 940, 563);
	    getContentPane().setLayout(new BorderLayout());
	    contentPanel.setLayout(new BorderLayout());
	    contentPanel.setBorder(new EmptyBorder(8, 8, 8, 8));
	    getContentPane().add(contentPanel, BorderLayout.CENTER);
	    pnlHeader = new PzPanelHeader();
	    pnlHeader.setOpaque(false);
	    pnlHeader.setTitle("Knjiženje izvoda broj "+izvod.getOznDokumenta()+ " ("+racun.getBanka()+")");
	    pnlHeader.setIcon(new ImageIcon(getClass().getResource("/rs/evvinor/prostoKnjigovodstvo/resource/img/nzk.png")));
	    contentPanel.add(pnlHeader, BorderLayout.NORTH);
	    {
		splitPane = new JSplitPane();
		splitPane.setOneTouchExpandable(true);
		splitPane.setContinuousLayout(true);
		contentPanel.add(splitPane, BorderLayout.CENTER);
		{
		    pnlAkcije = new PzPanel();
		    splitPane.setLeftComponent(pnlAkcije);
		    GridBagLayout gbl_pnlAkcije = new GridBagLayout();
		    // A single cell with weight 1.0, so the actions scroll pane fills the whole left
		    // panel.
		    gbl_pnlAkcije.columnWidths = new int[2];
		    gbl_pnlAkcije.rowHeights = new int[2];
		    gbl_pnlAkcije.columnWeights = new double[] { 1.0, Double.MIN_VALUE };
		    gbl_pnlAkcije.rowWeights = new double[] { 1.0, Double.MIN_VALUE };
		    pnlAkcije.setLayout(gbl_pnlAkcije);
		    {
			scpAkcije = new JScrollPane();
			GridBagConstraints gbc_scpAkcije = new GridBagConstraints();
			gbc_scpAkcije.fill = GridBagConstraints.BOTH;
			gbc_scpAkcije.gridx = 0;
			gbc_scpAkcije.gridy = 0;
			pnlAkcije.add(scpAkcije, gbc_scpAkcije);
		    }
		}
		{
		    pnlStavke = new PzPanel();
		    splitPane.setRightComponent(pnlStavke);
		    pnlStavke.setLayout(new BorderLayout(0, 0));
		    {
			scpStavke = new JScrollPane();
			pnlStavke.add(scpStavke);
			tblStavke = new PzTable();
			tblStavke.setId("TABLE_STAVKE");
			scpStavke.setViewportView(tblStavke);
			// Turns each Uplata into a row of seven values. The Ulaz and Izlaz values sit at
			// indexes 2 and 3, which the expression fields below refer to, so the order of this
			// array and of the column names must stay aligned.
			tblStavke.setFilter(new PzEntityFilter() {
			    public Object[] getValues(PzEntity entity) {
				Uplata dok = (Uplata) entity;
				BigDecimal ulaz = new BigDecimal(0);
				BigDecimal izlaz = new BigDecimal(0);
				String opis="";
				String komitent="";
				String poDokumentu="";
				// Customer, received-advance and daily-takings payments count as inflow at their
				// amount, and their refund types count as negative inflow. For example, a 200
				// customer refund gives ulaz -200. Any other type leaves ulaz at 0.
				if (dok.getTip().equals(TipDokumentConfig.get().UPLATA_KUPCA)||
				    dok.getTip().equals(TipDokumentConfig.get().UPLATA_PRIMLJEN_AVANS)||
				    dok.getTip().equals(TipDokumentConfig.get().UPLATA_PAZARA)) {
				    ulaz=dok.getIznos();
				} else if (dok.getTip().equals(TipDokumentConfig.get().UPLATA_KUPCA_POVRACAJ)||
				           dok.getTip().equals(TipDokumentConfig.get().UPLATA_PRIMLJEN_AVANS_POVRACAJ)) {
				    ulaz=dok.getIznos().negate();
				}
				// The same rule applies to outflow for supplier, given-advance and VAT payments
				// and their refunds, independently of the inflow branch above.
				if (dok.getTip().equals(TipDokumentConfig.get().UPLATA_DOBAVLJACU)||
				    dok.getTip().equals(TipDokumentConfig.get().UPLATA_DAT_AVANS)||
				    dok.getTip().equals(TipDokumentConfig.get().UPLATA_PDV)) {
				    izlaz=dok.getIznos();
				} else if (dok.getTip().equals(TipDokumentConfig.get().UPLATA_DOBAVLJACU_POVRACAJ)||
				           dok.getTip().equals(TipDokumentConfig.get().UPLATA_DAT_AVANS_POVRACAJ)) {
				    izlaz=dok.getIznos().negate();
				}							
				
				
				// Picks the description. VAT payments get fixed text. Daily takings get fixed text
				// unless their subtype is the transfer-order one, which adds the document mark and
				// partner code. VAN_ANALITIKE rows use their own amounts. Everything else gets the
				// generic text, with a space in place of a missing mark or partner.
				if(dok.getTip().equals(TipDokumentConfig.get().UPLATA_PDV)){
				    opis ="Uplata PDV-a ";
				}else
				    if(dok.getTip().equals(TipDokumentConfig.get().UPLATA_PAZARA)){
				    // equals is called on getPodTip(), so daily-takings rows are expected to carry
				    // a subtype.
				    if(!dok.getPodTip().equals(TipDokumentConfig.get().PODTIP_UPLATA_PAZARA_VIRMAN))
					opis ="Uplata pazara";
				    else{
					opis="Uplata pazara: "+(dok.getOznDokumenta()==null?" ":dok.getOznDokumenta())+" od "+(dok.getKomitent()==null?" ":dok.getKomitent().getSfrKomitent());
					komitent=(dok.getKomitent()==null?" ":dok.getKomitent().getSfrKomitent());
					poDokumentu=(dok.getPoDokumentu()==null?"":Integer.toString(dok.getPoDokumentu()));
				    }
				}else if(dok.getTip().equals(TipDokumentConfig.get().VAN_ANALITIKE)){
					// The cast goes through Object so it compiles whatever the relation of the two
					// entity classes. At runtime it succeeds only if the entity really is a
					// Vananalitike. Its amounts replace any ulaz or izlaz set above.
					Vananalitike dok1=(Vananalitike)(Object)dok;
					ulaz =dok1.getUplata();
					// getIsplata is wrapped with BigDecimal.valueOf, while getUplata is used as
					// returned.
					izlaz =BigDecimal.valueOf( dok1.getIsplata());
					opis = dok1.getOznDokumenta(); 
				}else{
				    opis = "Uplata: "+(dok.getOznDokumenta()==null?" ":dok.getOznDokumenta())+" od "+(dok.getKomitent()==null?" ":dok.getKomitent().getSfrKomitent());
				    komitent=(dok.getKomitent()==null?" ":dok.getKomitent().getSfrKomitent());
				    poDokumentu=(dok.getPoDokumentu()==null?"":Integer.toString(dok.getPoDokumentu()));
				}
				
				// Setuj vrednosti redova 
				return new Object[] {
				    opis,
				    dok.getDatum(),
				    ulaz ,
				    izlaz ,
				    komitent,
				    poDokumentu,
				    dok.getIdDok()
				};
			    }

			    public String[] getColumnNames() {
				// Seven names, one for each value returned by getValues and in the same order.
				return new String[] {"Opis", "Datum", "Ulaz", "Izlaz", "Šifra dobavljača","Broj fakture", "iddok"};
			    }
			});
		    }
		    {
			toolbar = new PzToolBar();
			pnlStavke.add(toolbar, BorderLayout.NORTH);
			{
			    icnDodavanje = new PzButton();
			    icnDodavanje.setFocusable(false);
			    icnDodavanje.setShortcut("insert");
			    // Each toolbar button delegates to a protected handler below; setShortcut binds
			    // its key.
			    icnDodavanje.addActionListener(new AbstractAction() {
				private static final long serialVersionUID = 1L;

				public void actionPerformed(ActionEvent evt) {
				    actionPerformedicnDodavanje(evt);
				}
			    });
			    icnDodavanje.setIcon(new ImageIcon(PzDialogIzradaNaloga.class.getResource("/rs/evvinor/prostoKnjigovodstvo/resource/img/component_add.png")));
			    icnDodavanje.setText("Dodavanje|(INS)");
			    toolbar.add(icnDodavanje);
			}
			{
			    icnIzmena = new PzButton();
			    icnIzmena.addActionListener(new AbstractAction() {
				private static final long serialVersionUID = -2355577127933856217L;

				public void actionPerformed(ActionEvent evt) {
				    actionPerformedicnIzmena(evt);
				}
			    });
			    icnIzmena.setFocusable(false);
			    icnIzmena.setShortcut("f3");
			    icnIzmena.setText("Izmena|(F3)");
			    icnIzmena.setIcon(new ImageIcon(PzDialogIzradaNaloga.class.getResource("/rs/evvinor/prostoKnjigovodstvo/resource/img/component_edit.png")));
			    toolbar.add(icnIzmena);
			}
			{
			    icnBrisanje = new PzButton();
			    icnBrisanje.setFocusable(false);
			    icnBrisanje.addActionListener(new AbstractAction() {
				private static final long serialVersionUID = -2355577127933856217L;

				public void actionPerformed(ActionEvent evt) {
				    actionPerformedicnBrisanje(evt);
				}
			    });
			    icnBrisanje.setShortcut("delete");
			    icnBrisanje.setText("Brisanje|(DEL)");
			    icnBrisanje.setIcon(new ImageIcon(PzDialogIzradaNaloga.class.getResource("/rs/evvinor/prostoKnjigovodstvo/resource/img/component_delete.png")));
			    toolbar.add(icnBrisanje);
			}
			{
			    PzButton icnIzmenaOpisa = new PzButton();
			    icnIzmenaOpisa.setFocusable(false);
			    icnIzmenaOpisa.setText("Opis");
			    // The remaining buttons use method references to their handlers.
			    icnIzmenaOpisa.addActionListener(this::icnIzmenaOpisaactionPerformed);
			    toolbar.add(icnIzmenaOpisa);
			    PzButton icnStampa = new PzButton();
			    icnStampa.setFocusable(false);
			    icnStampa.setText("Štampa");
			    icnStampa.addActionListener(this::icnStampaactionPerformed);
			    toolbar.add(icnStampa);
			    PzButton icnImport = new PzButton();
			    icnImport.setFocusable(false);
			    icnImport.setText("Uvoz izvoda");
			    icnImport.addActionListener(this::icnImportActionPerformed);
			    toolbar.add(icnImport);
			}
		    }
		}
	    }
	    {
		pnlVrednosti = new PzPanel();
		GridBagLayout pnlVrednostiLayout = new GridBagLayout();
		pnlVrednosti.setLayout(pnlVrednostiLayout);
		pnlVrednosti.setAlignmentX(1.0f);
		contentPanel.add(pnlVrednosti, BorderLayout.SOUTH);
		// Two rows, each spanning all four columns: the declared totals (Prijavljeno) in row 0 and
		// the computed totals (Obračunato) in row 1.
		pnlVrednostiLayout.rowWeights = new double[] { 0.0, 0.0 };
		pnlVrednostiLayout.rowHeights = new int[] { 20, 22 };
		pnlVrednostiLayout.columnWeights = new double[] { 0.1, 0.1, 0.1, 0.1 };
		pnlVrednostiLayout.columnWidths = new int[] { 7, 7, 7, 7 };
		pnlVrednosti.setOpaque(false);
		{
		    pnlPrijavljeno = new PzPanel();
		    pnlPrijavljeno.setOpaque(false);
		    GridBagLayout pnlPrijavljenoLayout1 = new GridBagLayout();
		    GridBagLayout pnlPrijavljenoLayout = new GridBagLayout();
		    pnlVrednosti.add(pnlPrijavljeno, new GridBagConstraints(0, 0, 4, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
		    pnlPrijavljeno.setBorder(BorderFactory.createTitledBorder("Prijavljeno"));

		    pnlPrijavljenoLayout1.rowWeights = new double[] { 0.0, };
		    pnlPrijavljenoLayout1.rowHeights = new int[] { 7, };
		    pnlPrijavljenoLayout1.columnWeights = new double[] { 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.1, };
		    pnlPrijavljenoLayout1.columnWidths = new int[] { 65, 145, 65, 145, 65, 145, 7, };
		    pnlPrijavljeno.setLayout(pnlPrijavljenoLayout1);

		    pnlPrijavljenoLayout.rowWeights = new double[] { 0.0, };
		    pnlPrijavljenoLayout.rowHeights = new int[] { 7, };
		    pnlPrijavljenoLayout.columnWeights = new double[] { 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.1, };
		    pnlPrijavljenoLayout.columnWidths = new int[] { 75, 130, 69, 130, 89, 131, 7, };
		    {
			lblUlaz = new JLabel("Ulaz:");
			pnlPrijavljeno.add(lblUlaz, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 3, 0), 0, 0));
			lblUlaz.setFont(new java.awt.Font("SansSerif", java.awt.Font.BOLD, 14));
			lblUlaz.setName("lblDuguje");
		    }
		    {
			dfUlaz = new PzDoubleField() ;
			pnlPrijavljeno.add(dfUlaz, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 3, 0), 0, 0));
			dfUlaz.setFocusable(false);
			dfUlaz.setEditable(false);
			dfUlaz.setFont(new java.awt.Font("SansSerif", java.awt.Font.BOLD, 16));
			dfUlaz.setForeground(Color.BLUE);
			dfUlaz.setColumns(10);

		    }
		    {
			lblPotrazuje = new JLabel("Izlaz:");
			pnlPrijavljeno.add(lblPotrazuje, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 20, 3, 0), 0, 0));
			lblPotrazuje.setFont(new java.awt.Font("SansSerif", java.awt.Font.BOLD, 14));
			lblPotrazuje.setName("lblPotrazuje");
		    }
		    {
			dfIzlaz = new PzDoubleField();
			pnlPrijavljeno.add(dfIzlaz, new GridBagConstraints(3, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 3, 0), 0, 0));
			dfIzlaz.setFocusable(false);
			dfIzlaz.setEditable(false);
			dfIzlaz.setFont(new java.awt.Font("SansSerif", java.awt.Font.BOLD, 16));
			dfIzlaz.setForeground(Color.MAGENTA);
			dfIzlaz.setColumns(10);
		    }
		    {
			lblSaldo = new JLabel("Saldo:");
			pnlPrijavljeno.add(lblSaldo, new GridBagConstraints(4, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 20, 3, 0), 0, 0));
			lblSaldo.setFont(new java.awt.Font("SansSerif", java.awt.Font.BOLD, 14));
		    }
		    {
			dfSaldo = new PzDoubleField();
			pnlPrijavljeno.add(dfSaldo, new GridBagConstraints(5, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
			// Turns the field green only when the new value equals Double 0.0; for example, 1100
			// shows red and 0.0 shows green.
			dfSaldo.addPropertyChangeListener(new PropertyChangeListener() {
			    public void propertyChange(PropertyChangeEvent evt) {
				if (evt.getPropertyName().equals("value")) {
				    if (evt.getNewValue().equals(new Double(0))) {
					dfSaldo.setForeground(Color.GREEN);
				    } else {
					dfSaldo.setForeground(Color.RED);
				    }
				}
			    }
			});
			dfSaldo.setFocusable(false);
			dfSaldo.setEditable(false);
			dfSaldo.setFont(new java.awt.Font("SansSerif", java.awt.Font.BOLD, 16));
			dfSaldo.setForeground(Color.GREEN);
			dfSaldo.setColumns(10);
		    }
		}
		{
		    pnlObracunato = new PzPanel();
		    GridBagLayout pnlObracunatoLayout = new GridBagLayout();
		    pnlVrednosti.add(pnlObracunato, new GridBagConstraints(0, 1, 4, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
		    pnlObracunatoLayout.rowWeights = new double[] { 0.0, };
		    pnlObracunatoLayout.rowHeights = new int[] { 11, };
		    pnlObracunatoLayout.columnWeights = new double[] { 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.1, };
		    pnlObracunatoLayout.columnWidths = new int[] { 65, 145, 65, 145, 65, 145, 7, };
		    pnlObracunato.setLayout(pnlObracunatoLayout);
		    pnlObracunato.setBorder(BorderFactory.createTitledBorder("Obračunato"));
		    pnlObracunato.setOpaque(false);
		    {
			// No text is set on the computed-row labels here; their names are the keys that the
			// resource-map injection at the end of initGUI matches.
			lblUlazO = new JLabel();
			pnlObracunato.add(lblUlazO, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 3, 0), 0, 0));
			lblUlazO.setFont(new java.awt.Font("SansSerif", java.awt.Font.BOLD, 14));
			lblUlazO.setName("lblUlazO");
		    }
		    {
			lblIzlazO = new JLabel();
			pnlObracunato.add(lblIzlazO, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 20, 3, 0), 0, 0));
			lblIzlazO.setFont(new java.awt.Font("SansSerif", java.awt.Font.BOLD, 14));
			lblIzlazO.setName("lblIzlazO");
		    }
		    {
			lblSaldoO = new JLabel();
			pnlObracunato.add(lblSaldoO, new GridBagConstraints(4, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 20, 0, 0), 0, 0));
			lblSaldoO.setFont(new java.awt.Font("SansSerif", java.awt.Font.BOLD, 14));
			lblSaldoO.setName("lblSaldoO");
		}
		    {
			// The expression fields refer to table columns by index: $2$ is the Ulaz position and
			// $3$ the Izlaz position in the filter's row array.
			dblDuguje = tblStavke.createExpresionField("$2$");
			pnlObracunato.add(dblDuguje, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 3, 0), 0, 0));
			dblDuguje.setFocusable(false);
			dblDuguje.setEditable(false);
			dblDuguje.setFont(new java.awt.Font("SansSerif", java.awt.Font.BOLD, 16));
			dblDuguje.setForeground(Color.BLUE);
			dblDuguje.setColumns(10);

		    }
		    {
			dblPotrazuje = tblStavke.createExpresionField("$3$");
			pnlObracunato.add(dblPotrazuje, new GridBagConstraints(3, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 3, 0), 0, 0));
			dblPotrazuje.setFocusable(false);
			dblPotrazuje.setEditable(false);
			dblPotrazuje.setFont(new java.awt.Font("SansSerif", java.awt.Font.BOLD, 16));
			dblPotrazuje.setForeground(Color.MAGENTA);
			dblPotrazuje.setColumns(10);
		    }
		    {
			// Computed balance: rows with ulaz 1000 and 500 and izlaz 400 give 1500 - 400 = 1100.
			// That matches a declared saldo of 1100, and the value goes into the saldo stored on
			// close.
			dblSaldo = tblStavke.createExpresionField("$2$-$3$");
			pnlObracunato.add(dblSaldo, new GridBagConstraints(5, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 3, 0), 0, 0));
			dblSaldo.addPropertyChangeListener(new PropertyChangeListener() {
			    public void propertyChange(PropertyChangeEvent evt) {
				if (evt.getPropertyName().equals("value")) {
				    if (evt.getNewValue().equals(new Double(0))) {
					dblSaldo.setForeground(Color.GREEN);
				    } else {
					dblSaldo.setForeground(Color.RED);
				    }
				}
			    }
			});
			dblSaldo.setFocusable(false);
			dblSaldo.setEditable(false);
			dblSaldo.setFont(new java.awt.Font("SansSerif", java.awt.Font.BOLD, 16));
			dblSaldo.setForeground(Color.GREEN);
			dblSaldo.setColumns(10);
		    }
		}
	    }
	    {
		statusBar = new PzStatusBar();
		// The status bar goes to the south of the content pane, below contentPanel, whose own
		// south slot holds the totals panel.
		getContentPane().add(statusBar, BorderLayout.SOUTH);
		statusBar.add(jlStatusBar);
		jlStatusBar.setText("  Broj stavki");
		statusBar.add(brDok);
		brDok.setFocusable(false);
		brDok.setOpaque(false);
	    }
	    // The items table is still empty at this point; the constructor recalculates after loading
	    // the data.
	    tblStavke.calculateFields();
	    setSize(940, 563);
	    // The minimum height 643 exceeds the 563 set above, and a window smaller than its minimum
	    // size is enlarged to it.
	    setMinimumSize(new java.awt.Dimension(821, 643));
	    // Applies the class's resource map to components by their names, which fills in the named
	    // labels.
	    org.jdesktop.application.Application.getInstance().getContext().getResourceMap(getClass()).injectComponents(getContentPane());
	} catch (Exception e) {
	    PzMysqlExceptionHandler.handle(this,e);
	}
    }
    
    /**
     * Builds the actions table from the akcije.xml resource and preselects its first row. On a
     * ConfigurationException the error is reported and tblAkcije stays unset.
     */
    private void fillTableAkcija(){
    	try {
			tableModelAkcije=new TableModelAkcije(new XMLConfiguration(this.getClass().getClassLoader().getResource("rs/evvinor/prostoKnjigovodstvo/resource/akcije.xml")).getDocument());
			tblAkcije=new PzTable();
			tblAkcije.setModel(tableModelAkcije);
			tblAkcije.setEnterAction(new AbstractAction() {
			    private static final long serialVersionUID = 1L;

			    public void actionPerformed(ActionEvent e) {
				// Enter with no selected action does nothing.
				if (tblAkcije.getSelectedRow()==-1) return;
				try {
				    // "update" and "sfr" are set before launching so that the action dialog can
				    // read them from the session.
				    getSession().putParameter("update", Boolean.FALSE);
				    getSession().putParameter("sfr", tableModelAkcije.getSfr(tblAkcije.getSelectedRow()));
				    Class<PzDialogAkcija> c = tableModelAkcije.getActionClass(tblAkcije.getSelectedRow());
				    launchDialog(c, false, tableModelAkcije.getSfr(tblAkcije.getSelectedRow()));
				}catch(Exception e1){
				    PzMysqlExceptionHandler.handle(PzDialogIzradaNaloga.this, e1);
				}
			    }
			});
			tblAkcije.setId("TABLE_AKCIJE");
			scpAkcije.setViewportView(tblAkcije);
			if (tblAkcije.getRowCount()>0) tblAkcije.setRowSelectionInterval(0, 0);
		} catch (ConfigurationException e) {
			PzMysqlExceptionHandler.handle(this,e);
		}
    }
    
	/**
	 * Runs one booking action. The EntityManager is created up front and closed in finally on
	 * every path, including early returns. The dialog is modal, so setVisible blocks until it
	 * closes. After that, only a committed result that holds at least one document opens a
	 * transaction. If anything fails, the transaction is rolled back and the items table is rolled
	 * back too.
	 */
	private void launchDialog(Class<PzDialogAkcija> c, Boolean update, int sfrKnjizenja) {
	EntityManager em = PzEntityManagerFactory.getInstance().createEm();
    try {
	// The item being edited comes from the session only in update mode.
	PzDokument dokument = update ? (PzDokument) getSession().getParameter("stavka") : null;
	    // The action class needs a public constructor that takes a PzDialog; reflection failures
	    // land in the catch below.
	    PzDialogAkcija dlg = c.getConstructor(PzDialog.class).newInstance(this);
	    if (!dlg.shouldBeShown()) return;
	    dlg.setTblStavke(tblStavke);
	    dlg.setUpdate(update);
	    if (update) dlg.setDokument(dokument);
	    dlg.setEm(em);
	    dlg.setSfrKnjizenja(sfrKnjizenja);
	    dlg.initData(em);
	    dlg.setLocationRelativeTo(this);
	    dlg.setModal(true);
	    dlg.restoreSize();
	    dlg.setVisible(true);
	    if (!dlg.isCommited()) return;
	    PzDokument dok = dlg.getNewDokument();
	    List<PzDokument> dokumenti = dlg.getNewDokuments();
	    // A committed dialog with no single document and no document list ends here without
	    // starting a transaction.
	    if (dok == null && (dokumenti == null || dokumenti.size() == 0)) return;
		em.getTransaction().begin();
	    // A single new document takes precedence; the list is used only when getNewDokument
	    // returned null.
	    if (dok != null) {
		// Each document is flagged archived and booked, linked to the statement and added to its
		// originals before it is archived in the same EntityManager. The cast requires every
		// document to be an Opstidokument.
		dok.setArhiviran((short)1);
		dok.setProknjizen((short)1);
		dok.setOriginal(izvod);
		izvod.getOriginals().add((Opstidokument) dok);
		PzDokumentManager.getInstance().arhivirajDokument(dok, true, null, em);
	    } else if (dokumenti != null) {
		for (PzDokument dok1 : dokumenti) {
		    dok1.setArhiviran((short)1);
		    dok1.setProknjizen((short)1);
		    dok1.setOriginal(izvod);
		    izvod.getOriginals().add((Opstidokument) dok1);
		    PzDokumentManager.getInstance().arhivirajDokument(dok1, true, null, em);
		}
	    }
	    // The dialog's payment manager runs inside the same transaction, so its changes commit or
	    // roll back together with the archiving.
	    if (dlg.getUplataManager() != null) dlg.getUplataManager().doInTransaction(em);
	    em.getTransaction().commit();
	    // The table is refreshed only after a successful commit.
	    tblStavke.refreshData();
	    tblStavke.calculateFields();
	} catch (Exception e1) {
	    if (em.getTransaction().isActive()) em.getTransaction().rollback();
	    tblStavke.rollBack();
	    PzMysqlExceptionHandler.handle(this, e1);
	} finally {
	    if (em.isOpen()) em.close();
	}
    }
    
	public void actionPerformed(java.awt.event.ActionEvent evt) {
	}

	/**
	 * Exposes the items table to other classes.
	 */
	public PzTable getTableStavke() {
		return tblStavke;
	}
	
	/**
	 * Deferred to the event queue, so it runs after the current event handler returns. It updates
	 * the item count, reloads the table and recomputes the totals.
	 */
	private void refresh(){
		SwingUtilities.invokeLater(new Runnable(){
			public void run() {
				brDok.setText(""+tblStavke.getRowCount()+" ");	    		
				tblStavke.refreshData();
		    	tblStavke.calculateFields();
			}
		});
	}

	/**
	 * Dodavanje leaves the entered booking code in "sfr"; null means nothing was chosen. The code
	 * is cleared before launching so a later add does not reuse it. An unknown code shows an error
	 * and launches nothing.
	 */
	protected void actionPerformedicnDodavanje(ActionEvent evt) {
		showDialog(Dodavanje.class);
		if (getSession().getParameter("sfr") == null) return;
		Class<PzDialogAkcija> c = null;
		try {
		    // The cast requires Dodavanje to store the code as an Integer.
		    Integer sfrKnjizenja = (Integer) getSession().getParameter("sfr");
		    c = tableModelAkcije.getClassBySfr(sfrKnjizenja);
		    getSession().putParameter("sfr", null);
		    if (c == null) {
			PzSwingUtility.showErrorMessage(PzDialogIzradaNaloga.this, "Nepostojeća Šifra knjiženja");
				return;
		    }
		    getSession().putParameter("update", Boolean.FALSE);
		    launchDialog(c, false, sfrKnjizenja);
			refresh();
		} catch (ClassNotFoundException e) {
		    // Clears the code on this failure path as well, so that a failed lookup is not
		    // repeated.
		    getSession().putParameter("sfr", null);
		    PzMysqlExceptionHandler.handle(PzDialogIzradaNaloga.this, e);
		}
	}
	
	/**
	 * Items with no linked Dokument are removed through the table alone. Linked items need
	 * confirmation, and then their booking is reversed and the payment removed in one transaction.
	 */
	protected void actionPerformedicnBrisanje(ActionEvent evt) {
	    if (tblStavke.getSelectedRow() == -1) return;
	    if (((Uplata)tblStavke.getSelectedEntity()).getDokument()==null){
		tblStavke.removeSelectedEntity(true,true);
	    } else {
		EntityManager emTemp = PzEntityManagerFactory.getInstance().createEm();
		try {
		    if (JOptionPane.showConfirmDialog(this, "Brisanjem ove stavke obrisaćete i sve ostale koje su nastale knjiženjem istog dokumenta. Da li ste sigurni?", "Brisanje?", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
			Dokument dok = ((Uplata)tblStavke.getSelectedEntity()).getDokument();
			//postupak brisanja!!!
			emTemp.getTransaction().begin();
			// The reversing manager is looked up by the item's booking code as a string; with no
			// code, or no manager for it, the reversal step is skipped.
			Integer sfr = ((Uplata)(tblStavke.getSelectedEntity())).getSfrKnjizenja();
			UplataManager m = sfr == null ? null : ManagerLoader.getManagerBySfr(sfr.toString());
			if (m != null) m.reverse(emTemp, ((Uplata)tblStavke.getSelectedEntity()));
			// Removes the Uplata whose id equals the linked document's id, in the same transaction
			// as the reversal.
			emTemp.remove(emTemp.find(Uplata.class, dok.getIdDok()));
			dok=createDokumentGreska(dok);
			emTemp.getTransaction().commit();
			// The row leaves the GUI only after a successful commit; on failure, the table's
			// rollBack runs instead.
			tblStavke.removeGUI(tblStavke.getSelectedRow());
			refresh();
		    }
		} catch (Exception e) {
		    if (emTemp.getTransaction().isActive()) emTemp.getTransaction().rollback();
		    tblStavke.rollBack();
		    PzMysqlExceptionHandler.handle(PzDialogIzradaNaloga.this, e);
		} finally {
		    if (emTemp.isOpen()) emTemp.close();
		}
	    }
	}

	/**
	 * Copies the document's bean properties with BeanUtils.cloneBean. The copy is turned into an
	 * error document with amount 0, and its related entities and collections are set to null. If
	 * copying fails, the error is reported and null is returned.
	 */
	private Dokument createDokumentGreska(Dokument dok) {
	    Dokument gdok=null;
	    try {
		gdok=(Dokument)BeanUtils.cloneBean(dok);
		// The description reads the original type, so it must be built before setTip replaces it.
		gdok.setOpis("Greska u knjizenju. Tip: "+gdok.getTip());
		gdok.setTip(TipDokumentConfig.get().DOKUMENT_GRESKA);
		gdok.setArtikaldokuments(null);
		gdok.setOpstidokument(null);
		gdok.setDtaksas(null);
		gdok.setIznos(new BigDecimal(0));
		gdok.setRadnajedinica(null);
		gdok.setKalkulacija(null);
		gdok.setFaktura(null);
		gdok.setFakturausluga(null);
		gdok.setInterniracun(null);
		gdok.setInterniracun1(null);
		gdok.setNivelacija(null);
		gdok.setKonsignacija(null);
		gdok.setStavkanzks(null);
		gdok.setDokument(null);
		gdok.setOriginal(null);
		gdok.setUslugadokuments(null);	
	    }catch (Exception e) {
		PzMysqlExceptionHandler.handle(PzDialogIzradaNaloga.this, e);
	    }
	    return gdok;
	}

	/**
	 * Puts update mode and a freshly loaded copy of the selected Uplata into the session. Items
	 * that have both a linked document and a booking code cannot be edited and only show a notice.
	 * Other items open the action for booking code 1 in update mode.
	 */
	protected void actionPerformedicnIzmena(ActionEvent evt) {
	    try {
		if (tblStavke.getSelectedRow() == -1) return;
		getSession().putParameter("update", Boolean.TRUE);
		getSession().putParameter("stavka", PzEntityManager.find(Uplata.class, ((Uplata)tblStavke.getSelectedEntity()).getIdDok()));
		if(((Uplata)tblStavke.getSelectedEntity()).getDokument()!=null&&((Uplata)tblStavke.getSelectedEntity()).getSfrKnjizenja()!=null){
		    JOptionPane.showConfirmDialog(this, "Ova opcija trenutno nije podržana. Morate prvo obrisati stavku pa je ponovo dodati.", "Obave\ufffdtenje", JOptionPane.DEFAULT_OPTION, JOptionPane.INFORMATION_MESSAGE);
		    return;
		}
		// Edits always use the action registered under code 1, whatever the item's own code.
		launchDialog(tableModelAkcije.getClassBySfr(1), true, 1);
	    } catch (Exception e) {
		PzMysqlExceptionHandler.handle(this, e);
		return;
	    }
	}

	/**
	 * IzmenaOpisa leaves the new text in "opis"; null means no change. The parameter is cleared
	 * after reading, and the selected entity is saved with the new description through the table.
	 */
	protected void icnIzmenaOpisaactionPerformed(ActionEvent evt) {
	    if (tblStavke.getSelectedRow() == -1) return;
	    showDialog(IzmenaOpisa.class);
	    String opis = (String)getSession().getParameter("opis");
	    if (opis != null) {
		getSession().putParameter("opis", null);
		Uplata s = (Uplata)tblStavke.getSelectedEntity();
		s.setOpis(opis);
		tblStavke.updateSelectedEntity(s, true);
	    }   		
	}

	/**
	 * With no items, nothing happens. Otherwise the journal built from the statement's originals
	 * goes into "nzk" for the print dialog. If building it fails, the print dialog is not shown.
	 */
	protected void icnStampaactionPerformed(ActionEvent evt) {
	    if (tblStavke.getRowCount() == 0) return;
	    getSession().putParameter("arhiva", Boolean.FALSE);
	    try {
		getSession().putParameter("nzk", NzkService.nalog(izvod.getOriginals()));
	    } catch (Exception e) {
		PzMysqlExceptionHandler.handle(this, e);
		return;
	    }
	    showDialog(IzborStampe.class);
	}

	private void icnImportActionPerformed(ActionEvent evt) {
	    showDialog(PzDialogIzvodImport.class);
	}
	
	/**
	 * Saves the divider position under the same key that the constructor restores from.
	 */
	protected void thisWindowClosing(WindowEvent evt) {
	    super.thisWindowClosing(evt);
	    try {
		PzApplication.getApplication().getSession().getSessionStorage().save(splitPane, getClass().getName()+".SPLITPANE.xml");
	    } catch (Exception e) {
		PzMysqlExceptionHandler.handle(this,e);
	    }
	}

}

/*
 * Lists the archived Nivelacija documents of one Radnajedinica and totals their old and new
 * values. shouldBeShown asks for the unit first and stores it in rj, and every query and report
 * later depends on it. In actionPerformed, Traži fills the table either by document number or by a
 * date range, and popuniPodatke then recomputes the totals shown in the south panel. Other toolbar
 * commands either open a report for the table or the selected row, or are passed on to showDialog
 * with the table and the selected entity. The pretraga field holds the search mode between clicks,
 * and izvestaj holds the report kind between actionPerformed and showReport.
 */
package rs.evvinor.analitike.gui.artikli.nivelacije;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.sql.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.persistence.EntityManager;
import javax.persistence.Query;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

import rs.evvinor.db.PzEntity;
import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.commons.PzFirma;
import rs.evvinor.db.entity.Artikalnivelacija;
import rs.evvinor.db.entity.Nivelacija;
import rs.evvinor.db.entity.Radnajedinica;
import rs.evvinor.reports.PzReportManager;
import rs.evvinor.reports.PzTableDataSource;
import rs.evvinor.reports.util.TaksaReport;
import rs.evvinor.sifarnici.gui.PzDialogRJ;
import rs.evvinor.swing.PzButton;
import rs.evvinor.swing.PzComponentGroup;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.PzTable;
import rs.evvinor.swing.PzToolBarIcon;
import rs.evvinor.swing.data.models.PzTableModelDokument;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;
import rs.evvinor.swing.fields.PzDateField;
import rs.evvinor.swing.fields.PzDoubleField;
import rs.evvinor.swing.fields.PzNumericOnlyTextField;

public class PzDialogIzmanaCenaUEvrima extends PzDialog{
    private PzPanel pzPanelN;
    private JScrollPane jScrollPane;
    private JLabel labelStaraCena;
    private JLabel labelNovaCena;
    private JLabel labelRazlikaUCeni;
    private PzDoubleField PzFieldNovaVrednost;
    private JLabel labelBrDok;
    private JLabel jLabel8;
    private PzPanel pnlSouth;
    private JPanel mainPanel;
    private PzToolBarIcon icnNadjiSifru;
    private PzToolBarIcon icnNadjiNaziv;
    private PzToolBarIcon pzRucnaIzmena;
    private PzToolBarIcon pzPodeliKursom;
    private PzToolBarIcon pzPodeliKursomSve;
    private PzDateField krajnjiDatum;
    private PzDateField pocetniDatum;
    private JSeparator jSeparator1;
    private PzNumericOnlyTextField brojDokumenata;
    private PzDoubleField PzFieldRazlikaUCeni;
    private PzDoubleField PzFieldStaraVrednost;
    private JLabel jLabel2;
    private JLabel jLabel1;
    /**
     * Holds the Nivelacija rows of the last search; popuniPodatke and the print report both read
     * every row from it, not just the selected one.
     */
    private PzTable table;
    private PzPanel pzPanelC;
    private JToolBar jToolBar;
    private PzNumericOnlyTextField brDokumenta;
    /**
     * Set only by shouldBeShown; the queries bind it as a parameter and the title and messages
     * read its name, so it must be set before Traži is used.
     */
    private Radnajedinica rj;
    /**
     * Groups the document number and the two date fields so they can be disabled together at
     * startup and enabled selectively by the search-mode commands.
     */
    private PzComponentGroup fieldGroup;
    // no toolbar icon here picks a mode, so Traži lists by document: every archived one of the unit
    private String pretraga = "po_dokumentu";
    /**
     * Either "slika" or "stampa"; actionPerformed sets it just before calling showReport, which
     * branches on it.
     */
    private String izvestaj;
    private PzButton bntTrazi;

    /**
     * Opens the dialog on the Swing event thread with a bare JFrame as owner; shouldBeShown is not
     * called here, so rj stays null and any search would fail on the missing unit.
     */
    public static void main(String[] args) {
            SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                            JFrame frame = new JFrame();
                            PzDialogIzmanaCenaUEvrima inst = new PzDialogIzmanaCenaUEvrima(frame);
                            inst.setVisible(true);
                    }
            });
    }
    
    /**
     * Builds the full component tree with a frame as owner.
     */
    public PzDialogIzmanaCenaUEvrima(JFrame frame) {
            super(frame);
            initGUI();
    }
    
     /**
      * Same as the frame constructor, but owned by another PzDialog.
      */
     public PzDialogIzmanaCenaUEvrima(PzDialog dialog) {
	    super(dialog);
	    initGUI();
    }
    
    /**
     * Lays out four stacked rows in mainPanel: the toolbar, the search fields, the table and the
     * totals panel. Any exception is only printed, which can leave the dialog partly built.
     */
    private void initGUI() {
            try {
                    setPreferredSize(new Dimension(1024, 786));
                    
                    BorderLayout thisLayout = new BorderLayout();
                    this.getContentPane().setLayout(thisLayout);
                    {
                            mainPanel = new JPanel();
                            GridBagLayout mainPanelLayout = new GridBagLayout();
                            mainPanelLayout.columnWidths = new int[] {7};
                            mainPanelLayout.rowHeights = new int[] {7, 7, 7,7};
                            mainPanelLayout.columnWeights = new double[] {0.1};
                            // The table row gets weight 20 against 0.5, 0.5 and 2, so nearly all
                            // extra height goes to the table when the dialog grows.
                            mainPanelLayout.rowWeights = new double[] {0.5,0.5, 20,2};
                            this.getContentPane().add(mainPanel, BorderLayout.CENTER);
                            mainPanel.setLayout(mainPanelLayout);
                            {
                                pzPanelN = new PzPanel();
                                // Placed in row 1 of mainPanel, below the toolbar in row 0; its
                                // setBounds call is overridden by the GridBagLayout.
                                mainPanel.add(pzPanelN, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                                GridBagLayout pzPanelNLayout = new GridBagLayout();
                                pzPanelNLayout.rowWeights = new double[] {14, 0, 0, 0, 0.0,14};
                                pzPanelNLayout.rowHeights = new int[] {7, 23, 23, 7, 23, 7};
                                pzPanelNLayout.columnWeights = new double[] {0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.1};
                                pzPanelNLayout.columnWidths = new int[] {150, 99, 24, 33, 123, 99, 324};
                                pzPanelN.setLayout(pzPanelNLayout);
                                pzPanelN.setBounds(0, 777, 1008, 22);
                                {
                                        jLabel1 = new JLabel();
                                        pzPanelN.add(jLabel1, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 20), 0, 0));
                                        jLabel1.setText("Pocetni datum:");
                                }
                                {
                                        jLabel2 = new JLabel();
                                        pzPanelN.add(jLabel2, new GridBagConstraints(4, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
                                        jLabel2.setText("Krajnji datum:");
                                }
                                {
                                        jLabel8 = new JLabel();
                                        pzPanelN.add(jLabel8, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 20), 0, 0));
                                        jLabel8.setText("Dokument:");
                                }
                            {
                                // Only the three input fields join the group; the Traži button
                                // stays outside it, so it remains usable after disableAll.
                                fieldGroup=new PzComponentGroup();
                                brDokumenta = new PzNumericOnlyTextField();
                                fieldGroup.add(brDokumenta);
                                pzPanelN.add(brDokumenta, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                                // Caps input at 15 characters; the value is later read with
                                // getIntVal for the redniBroj parameter.
                                brDokumenta.setMaxLength(15);
                                brDokumenta.setPreferredSize(new Dimension(47, 21));
                            }
                            {
                                pocetniDatum = new PzDateField();
                                fieldGroup.add(pocetniDatum);
                                pzPanelN.add(pocetniDatum, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                            }
                            {
                                krajnjiDatum = new PzDateField();
                                fieldGroup.add(krajnjiDatum);
                                pzPanelN.add(krajnjiDatum, new GridBagConstraints(5, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                            }
                            {
                                bntTrazi = new PzButton();
                                pzPanelN.add(bntTrazi, new GridBagConstraints(1, 4, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                                bntTrazi.setText("Traži");
                                bntTrazi.setBounds(90, 6, 126, 33);
                                bntTrazi
                                                .setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/analitike/resource/img/find.png")));                                                                                
                                // The dialog itself is the listener; the "trazi" command routes
                                // the click to the query branch of actionPerformed.
                                bntTrazi.addActionListener(this);
                                bntTrazi.setActionCommand("trazi");
                            }
                            }
                {
                                                                                                
                	// Toolbar items use FlowLayout aligned left, so they sit in insertion order:
                	// three edit commands, a separator, then the two lookup commands.
                	jToolBar = new JToolBar();
                    mainPanel.add(jToolBar, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                    FlowLayout jToolBarLayout = new FlowLayout();
            		jToolBar.setLayout(jToolBarLayout);
            		jToolBarLayout.setAlignment(FlowLayout.LEFT);            		
                    jToolBar.setBounds(0, -51, 1008, 13);
                    {
                    	//ICON ZA RUCNU IZMENU
                    	
                    	pzRucnaIzmena = new PzToolBarIcon();
                    	jToolBar.add(pzRucnaIzmena);
                    	pzRucnaIzmena.setText("Ručna izmena|(ENTER)");
                    	pzRucnaIzmena.setIcon(
                                            new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/analitike/resource/img/find_pib.png")));                               
                    	// No branch in actionPerformed handles "rucnaizmena", so it falls through
                    	// to showDialog along with the selected row; the same holds for the other
                    	// four toolbar commands.
                    	pzRucnaIzmena.setActionCommand("rucnaizmena");
                    	pzRucnaIzmena.addActionListener(this);
                    	pzRucnaIzmena.setShortcut("ENTER");                   	
                    	
                    } 
                    
                    {
                    	//ICON ZA PODELI KURSOM                    	                    	                   	
                    	pzPodeliKursom = new PzToolBarIcon();
                    	jToolBar.add(pzPodeliKursom);
                    	pzPodeliKursom.setText("Podeli kursom|(F2)");
                    	pzPodeliKursom.setIcon(
                                            new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/analitike/resource/img/find_pib.png")));                                      
                    	pzPodeliKursom.setActionCommand("podelikursom");
                    	pzPodeliKursom.addActionListener(this);
                    	pzPodeliKursom.setShortcut("f2");                   	
                    }
                    
                	{
                    	//ICON ZA PODELI KURSOM sve artikle
                    	
                		pzPodeliKursomSve = new PzToolBarIcon();
                    	jToolBar.add(pzPodeliKursomSve);
                    	pzPodeliKursomSve.setText("Podeli kursom-sve|(F4)");
                    	pzPodeliKursomSve.setIcon(
                                            new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/analitike/resource/img/find_pib.png")));                                                              	
                    	pzPodeliKursomSve.setActionCommand("podelikursomsve");
                    	pzPodeliKursomSve.addActionListener(this);
                    	pzPodeliKursomSve.setShortcut("f4");                   	
                    }
                	
                	{
                	jSeparator1 = new JSeparator();  
                	jToolBar.add(jSeparator1);
                	jSeparator1.setOrientation(JSeparator.VERTICAL);
                	jSeparator1.setPreferredSize(new Dimension(8, 75));
                }
                	
                	{
                	//ICON ZA NADJI SIFRU
                		icnNadjiSifru=new PzToolBarIcon();
                		jToolBar.add(icnNadjiSifru);
                		icnNadjiSifru.setText("Nadji šifru|(F7)");
                		icnNadjiSifru.setIcon(
                                            new ImageIcon(getClass().getClassLoader().getResource(
                                                            "rs/evvinor/analitike/resource/img/find_text.png")));                       
                		icnNadjiSifru.setActionCommand("nadjisifru");
                		icnNadjiSifru.addActionListener(this);
                		icnNadjiSifru.setShortcut("f7");                   	
                	}
                	
                		{
                		//ICON ZA NADJI NAZIV
                			icnNadjiNaziv=new PzToolBarIcon();
                			jToolBar.add(icnNadjiNaziv);
                			icnNadjiNaziv.setText("Nadji naziv|(F8)");
                			icnNadjiNaziv.setIcon(
                                            new ImageIcon(getClass().getClassLoader().getResource(
                                                            "rs/evvinor/analitike/resource/img/find_pib.png")));                       
                			icnNadjiNaziv.setActionCommand("nadjinaziv");			
                			icnNadjiNaziv.addActionListener(this);
                			icnNadjiNaziv.setShortcut("f8");                                                                                                      
                			icnNadjiNaziv.setPreferredSize(new java.awt.Dimension(76, 80));
                		}
                }           
                
                    {
                            pzPanelC = new PzPanel();
                            // Row 2 of mainPanel carries the large weight, so this panel takes
                            // most of the height.
                            mainPanel.add(pzPanelC, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                            // With a null layout the GridBagConstraints passed to add are ignored;
                            // the scroll pane is placed only by its setBounds values.
                            pzPanelC.setLayout(null);
                            pzPanelC.setBounds(1030, 0, 8, 604);
                            {
                                    jScrollPane = new JScrollPane();
                                    pzPanelC.add(jScrollPane, new GridBagConstraints(0, 0, 4, 4, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                                    jScrollPane.setBounds(12, 0, 984, 444);
                                    {
                                            table = new PzTable();
                                            jScrollPane.setViewportView(table);
                                            // A fixed preferred size on the table sets the area
                                            // the scroll pane scrolls over.
                                            table.setPreferredSize(new Dimension(966, 354));
                                    }
                            }
                    }
                    {
                            pnlSouth = new PzPanel();
                            GridBagLayout pnlSouthLayout = new GridBagLayout();
                            // The totals panel sits in row 3; labels fill column 0 and the values
                            // fill column 1. Row 3 is left empty, leaving a gap above the document
                            // count.
                            mainPanel.add(pnlSouth, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                            pnlSouthLayout.rowWeights = new double[] {0.1, 0.1, 0.1, 0.1, 0.1};
                            pnlSouthLayout.rowHeights = new int[] {7, 7, 7, 7, 7};
                            pnlSouthLayout.columnWeights = new double[] {1.0, 1.0, 2.0};
                            pnlSouthLayout.columnWidths = new int[] {7, 7, 7};
                            pnlSouth.setLayout(pnlSouthLayout);
                            {
                                    labelStaraCena = new JLabel();
                                    pnlSouth.add(labelStaraCena, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 10), 0, 0));
                                    labelStaraCena.setText("Stara vrednost");
                            }
                            {
                                    labelNovaCena = new JLabel();
                                    pnlSouth.add(labelNovaCena, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 10), 0, 0));
                                    labelNovaCena.setText("Nova vrednost");
                            }
                            {
                                    labelRazlikaUCeni = new JLabel();
                                    pnlSouth.add(labelRazlikaUCeni, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 10), 0, 0));
                                    labelRazlikaUCeni.setText("Razlika u ceni");
                            }
                            {
                                    labelBrDok = new JLabel();
                                    pnlSouth.add(labelBrDok, new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 10), 0, 0));
                                    labelBrDok.setText("Broj dokumenata");
                            }
                                    {
                                            PzFieldNovaVrednost= new PzDoubleField();
                                            pnlSouth.add(PzFieldNovaVrednost, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0,10, 0, 0), 0, 0));
                                            PzFieldNovaVrednost.setPreferredSize(new Dimension(100, 24));
                                            // The totals fields are read-only and are written only
                                            // by popuniPodatke.
                                            PzFieldNovaVrednost.setEditable(false);
                                    }
                                    {
                                            PzFieldStaraVrednost= new PzDoubleField();
                                            pnlSouth.add(PzFieldStaraVrednost, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0,10, 0, 0), 0, 0));
                                            PzFieldStaraVrednost.setPreferredSize(new Dimension(100, 24));
                                            PzFieldStaraVrednost.setEditable(false);                                            
                                    }
                                    
                                    {
                                        PzFieldRazlikaUCeni= new PzDoubleField();
                                        pnlSouth.add(PzFieldRazlikaUCeni, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0,10, 0, 0), 0, 0));
                                        PzFieldRazlikaUCeni.setPreferredSize(new Dimension(100, 24));
                                        PzFieldRazlikaUCeni.setEditable(false);
                                    }
                                    {
                                        brojDokumenata= new PzNumericOnlyTextField();
                                        pnlSouth.add(brojDokumenata, new GridBagConstraints(1, 4, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0,10, 0, 0), 0, 0));
                                        brojDokumenata.setPreferredSize(new Dimension(100, 24));
                                        brojDokumenata.setEditable(false);
                                    }
                            }
                    }
                    // Starts with all three search fields disabled, so by default Traži runs with
                    // an empty document number and lists every archived document of the unit.
                    fieldGroup.disableAll();
                    pack();
            } catch (Exception e) {
            	e.printStackTrace();
            }
    }
    


	/**
	 * Dispatches on the action command. The two search-mode commands only switch pretraga and
	 * enable fields. Traži and "prikazi_sve" query and refill the table, and the report commands
	 * set izvestaj. Any other command is passed to showDialog.
	 */
	public void actionPerformed(ActionEvent e) {
		Object data1 = null;
		Object data2 = null;
		boolean izmena = false;		

		// The source is read as a PzButton, so every component wired to this listener must be one
		// for its command to be read.
		String actionCommand = ((PzButton) e.getSource()).getActionCommand();
		
		// Matched ignoring case, unlike the later commands, which must match exactly.
		if (actionCommand.equalsIgnoreCase("trazidokument")) {			
			fieldGroup.enable(brDokumenta);
			pretraga = "po_dokumentu";
			return;
		}
		
		if(actionCommand.equalsIgnoreCase("trazidatum")){
			Vector<Component> dates = new Vector<Component>();
			dates.add(pocetniDatum);
			dates.add(krajnjiDatum);
			fieldGroup.enable(dates);
			// Switching to date mode pre-fills the end date with today, so only the start date
			// must be entered.
			krajnjiDatum.setVal(new Date((new java.util.Date()).getTime()));
			pretraga = "po_datumu";
			return;
		}
		
		// Builds one of three queries from pretraga and the document field. All of them are
		// limited to archived rows (arhiviran=1) of the current unit.
		if(actionCommand.equals("trazi")){
			
			EntityManager em = PzEntityManager.getEm();			
			Query q = null;
			
			if (pretraga.equals("po_dokumentu")){				
				// An empty document number means no number filter; the list is ordered by date,
				// while a lookup by number is left unordered.
				if(brDokumenta.getText().equals("")) {					
					q = em.createQuery("SELECT n FROM Nivelacija n where n.radnajedinica=:rj "
							+ " AND n.arhiviran=1 ORDER BY n.datum");
					q.setParameter("rj", rj);					
				}else {					
					q = em.createQuery("SELECT n FROM Nivelacija n where n.redniBroj =:oznDokumenta AND n.radnajedinica=:rj "
						+ " AND n.arhiviran=1");
					q.setParameter("oznDokumenta",brDokumenta.getIntVal());
					q.setParameter("rj", rj);
				}
			} else if(pretraga.equals("po_datumu")){
				// Both bounds are inclusive; for example, a range from the 1st to the 31st keeps
				// documents dated on either day.
				q = em.createQuery("SELECT n FROM Nivelacija n where n.datum>=:datumOD AND n.datum<=:datumDO "
						+ "AND n.radnajedinica=:rj  AND n.arhiviran=1 ORDER BY n.datum");
				q.setParameter("datumOD", pocetniDatum.getVal());
				q.setParameter("datumDO", krajnjiDatum.getVal());
				q.setParameter("rj", rj);
			}
							
			// pretraga only ever holds "po_dokumentu" or "po_datumu", so one of the branches above
			// has always assigned q.
			Vector<PzEntity> data = (Vector<PzEntity>)q.getResultList();
			
			// An empty result only shows a message and does not return. The table is still reset
			// to the empty list below, so the totals drop to zero.
			if(data.size() == 0) {
				
				if (pretraga.equals("po_dokumentu")){
					JOptionPane.showMessageDialog(null, "Radna jedinica " + rj.getNaziv() + 
							" nema arhiviran dokument   " + brDokumenta.getVal(), "Informacija ", JOptionPane.INFORMATION_MESSAGE);					
				} else{
					JOptionPane.showMessageDialog(null, "Za dati period nema arhiviranih nivelacija!", "Informacija ", JOptionPane.INFORMATION_MESSAGE);
				}
			}
						
			// The results go into the table before the EntityManager is closed; popuniPodatke then
			// walks each row's articles after the close.
			table.setData(data, Nivelacija.class);
			em.close();
			
			table.getTableHeader().setFocusable(false);
			table.requestFocusInWindow();
	
			// Totals are recomputed from whatever the table now holds, including the empty case.
			popuniPodatke();			
			return;
		}
		
		// Lists all archived documents of the unit, like an empty-number search, and also selects
		// the first row when there is one.
		if (actionCommand.equals("prikazi_sve")) {
			
			EntityManager em = PzEntityManager.getEm();	
			Query q = em.createQuery("SELECT n from Nivelacija n WHERE n.arhiviran=1 AND n.radnajedinica=:rj ORDER BY n.datum");
			q.setParameter("rj", rj);
			Vector<PzEntity> data = (Vector<PzEntity>) q.getResultList();
			
			if(data.size() == 0) {
				JOptionPane.showMessageDialog(null, "Radna jedinica: " + rj.getNaziv() + " nema arhiviranih nivelacija!", "Informacija ", JOptionPane.INFORMATION_MESSAGE);	
			}
			table.setData(data, Nivelacija.class);
			em.close();
			
			table.requestFocusInWindow();
			if (data.size() > 0) {
				// Guarded by the size check, because selecting row 0 of an empty table would
				// throw.
				table.setRowSelectionInterval(0, 0);
			}
			popuniPodatke();
			return;
		}

		// Only records the report kind; showReport performs all the checks and building.
		if (actionCommand.equals("slika")) {			
			izvestaj = "slika";
			showReport();
			return;
		}

		if (actionCommand.equals("stampa")) {
			izvestaj = "stampa";
			showReport();
			return;
		}
		
		// Every remaining command reaches showDialog with izmena false, the table as first data
		// and the selected entity, or null if none, as second.
		data1 = table;
        data2 = table.getSelectedEntity();        
        showDialog(actionCommand, izmena, data1, data2);
	}
	
	/**
	 * Runs the same lookup as Traži with a document number: archived rows of the current unit
	 * whose redniBroj equals the field's integer value. It closes its EntityManager before
	 * returning the list.
	 */
	public Vector<PzEntity> nadjiArticle() {
		EntityManager em = PzEntityManager.getEm();							
		Query q = null;
		q = em.createQuery("SELECT n FROM Nivelacija n where n.redniBroj =:oznDokumenta AND n.radnajedinica=:rj " 
		+ " AND n.arhiviran=1");
		q.setParameter("oznDokumenta",brDokumenta.getIntVal());
		q.setParameter("rj", rj);
		
		
		Vector<PzEntity> data = (Vector<PzEntity>)q.getResultList();
		em.close();
		return data;
	}	
		
	/**
	 * Asks the user for a unit through PzDialogRJ. It returns false when none is chosen, leaving
	 * rj null. Otherwise it stores the unit and installs an empty Nivelacija table model so the
	 * columns appear before the first search.
	 */
	public boolean shouldBeShown() {
        boolean result = false;
        rj = PzDialogRJ.getRJ(this);
        if (rj != null) {
                result = true;
                // the title names the unit, which is known only from here on
                setTitle("IZMENA PRODAJNE CENE U EVRIMA RJ: "+rj.getOgranak().getOznOgranak()+"'"+rj.getNaziv());
                try {
                        // A model failure is reported through the handler, but the method still
                        // returns true because the unit was chosen.
                        PzTableModelDokument model = new PzTableModelDokument(new Vector(),
                                        Nivelacija.class);
                        table.setModel(model);
                } catch (Exception e) {                        
                        PzMysqlExceptionHandler.handle(this, e);
                }
        }
        return result;
   }
	
	/**
	 * Builds the report chosen by izvestaj. "slika" shows the selected Nivelacija. "stampa" prints
	 * the whole table with company and unit data plus a date range. Exceptions not caught inside
	 * are passed to PzMysqlExceptionHandler.
	 */
	public void showReport() {
		try {
			String action = izvestaj;
			if (action.equalsIgnoreCase("slika")) {
				// The empty-table check comes first, so the user sees that message instead of the
				// no-selection one.
				if(table.getDataSize() == 0){
					JOptionPane.showMessageDialog(null, "Tabela je prazna", "Informacija ", JOptionPane.INFORMATION_MESSAGE);
					
					return;
				}
				
				// A single-document report needs a selected row, so it stops here with a message
				// when none is selected.
				if(table.getSelectedEntity() == null){
					JOptionPane.showMessageDialog(null, "Izaberite nivelaciju", "Informacija ", JOptionPane.INFORMATION_MESSAGE);					
					return;
				}				
				
				Nivelacija nivelacija = (Nivelacija) table.getSelectedEntity();
				if(nivelacija != null){
					String title = "Nivelacija br. "+nivelacija.getOznDokumenta();
					
					// The report is built from the entity itself, with no extra parameters or data
					// source.
					PzReportManager.createAndShowReport(this, nivelacija);					
				}				
				
			} else if (action.equalsIgnoreCase("stampa")) {
				
				// A failure fetching the company is only printed; the report still gets built,
				// with whatever entries were added before the failure.
				Vector<PzEntity> data = new Vector<PzEntity>();
				
				try {
					data.add(PzFirma.getFirma());
					((Vector) data).add(rj);
				} catch (Exception ex) {
					ex.printStackTrace();
				}	
				
				// The data source combines the table rows with the company and unit entities
				// collected above.
				PzTableDataSource ds = new PzTableDataSource(table, data);
				Map<String, Object> params = new HashMap<String, Object>();
				String title = "PREGLED URADJENIH NIVELACIJA CENA";
			
				params.put("title", title);
				
				Vector<PzEntity> vector = table.getAllEntities();
				// The period parameters come from the archive dates of the first and last table
				// rows in table order. With an empty table, firstElement throws, and the outer
				// catch passes that to the handler.
				Date datumP = ((Nivelacija) vector.firstElement()).getDatArh();
				Date datumK = ((Nivelacija) vector.lastElement()).getDatArh();
				
				params.put("datumOd", datumP);
				params.put("datumDo", datumK);
				params.put("datum", new Date((new java.util.Date()).getTime()));								
				
				try {
					// Units of tip "V" get the v layout; any other tip gets the m layout.
					if (rj.getTip().equals("V")) 
					{						
						PzReportManager
						.createAndShowReport(
								this,
								ds,
								"rs/evvinor/reports/compiled/nivelacija.v.stampa.jasper",
								params, title);
					} 
					else 
					{						
						PzReportManager
						.createAndShowReport(
								this,
								ds,
								"rs/evvinor/reports/compiled/nivelacija.m.stampa.jasper",
								params, title);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (Exception ex) {			
			PzMysqlExceptionHandler.handle(this, ex);
		}		
	}
	
	/**
	 * Groups the articles of one Nivelacija by PDV tariff group and sums (new price − old price) ×
	 * quantity as the base of each group. The tax amount is then derived from that base as the tax
	 * already contained in a gross figure.
	 */
	private static Vector<TaksaReport> getUkalkPDVList(Nivelacija nivelacija) {
	        Vector<TaksaReport> result = new Vector<TaksaReport>();
	        // sums the price difference (new - old) times quantity per PDV tariff group
	        for (Artikalnivelacija artikal : nivelacija.getArtikalnivelacijas()) {
	            boolean found = false;
	            for (TaksaReport pdv : result) {
	                // Matches on the tariff group mark, so all articles with the same group add
	                // into one TaksaReport entry.
	                if (pdv.getOznTarGr().equals(artikal.getTaksa("PDV").getOznTarGr())) {
	                    found = true;
	                    pdv.setOsnovica(pdv.getOsnovica() + (artikal.getCenaNova() * artikal.getKolicina() - artikal.getCenaStara() * artikal.getKolicina()));
	                    // The amount is recomputed from the running base each time. For example, a
	                    // base of 120 at a rate of 20 gives 120 × 20 / (100 + 20) = 20.
	                    pdv.setIznos(pdv.getOsnovica() * artikal.getTaksa("PDV").getStopa() / (100 + artikal.getTaksa("PDV").getStopa()));
	                }
	            }
	            // The first article of a new group creates the entry with its own difference as
	            // the starting base. Later articles of that group add to it in the loop above.
	            if (!found) {
	                TaksaReport pdv = new TaksaReport();
	                pdv.setOznTarGr(artikal.getTaksa("PDV").getOznTarGr());
	                pdv.setOsnovica(artikal.getCenaNova()* artikal.getKolicina() - artikal.getCenaStara()* artikal.getKolicina());
	                pdv.setIznos(pdv.getOsnovica() * artikal.getTaksa("PDV").getStopa()/ (100 + artikal.getTaksa("PDV").getStopa()));
	                pdv.setStopa(artikal.getTaksa("PDV").getStopa());
	                result.addElement(pdv);
	            }
	        }
	        return result;
	    }
	
	/**
	 * Sums, over every row in the table, the old value (old price × quantity), the new value and
	 * their difference, and counts the documents. For example, one article with old price 100, new
	 * price 120 and quantity 3 adds 300, 360 and 60. An empty table writes zeros to all four
	 * fields.
	 */
	private void popuniPodatke(){
		List<PzEntity> podaci = table.getAllEntities();
		
		double staraVrednost = 0;
		double novaVrednost = 0;
		double razlikaCena = 0;
		int brojDok = 0;
		
		double UstaraVrednost = 0;
		double UnovaVrednost = 0;
		double UrazlikaCena = 0;		
		
		for(PzEntity nivtable : podaci){
			Nivelacija n = (Nivelacija) nivtable;
			// The per-document sums are reset for each Nivelacija, and only the outer U-prefixed
			// totals carry across documents.
			staraVrednost = 0;
			novaVrednost = 0;
			razlikaCena = 0;
			
			for(Artikalnivelacija arniv : n.getArtikalnivelacijas()){
				staraVrednost += (arniv.getCenaStara() * arniv.getKolicina());
				// The difference is summed per article, so it equals the new value minus the old
				// value of the same document.
				razlikaCena += (arniv.getCenaNova() - arniv.getCenaStara()) * arniv.getKolicina();
				novaVrednost += arniv.getCenaNova() * arniv.getKolicina(); 
			}
			
			UstaraVrednost += staraVrednost;
			UnovaVrednost += novaVrednost;
			UrazlikaCena = UrazlikaCena + razlikaCena;
			brojDok++;
		}			
		// All four fields are written together, so they always describe the current table
		// contents.
		PzFieldNovaVrednost.setVal(UnovaVrednost);
		PzFieldRazlikaUCeni.setVal(UrazlikaCena);
		brojDokumenata.setVal(brojDok);
		PzFieldStaraVrednost.setVal(UstaraVrednost);
	}
	
	/**
	 * Returns an instance of PzDialogNivelacijeArhivaPregled built through its Boolean
	 * constructor.
	 */
	public static Object getGUIBuilderInstance() {
        return new PzDialogNivelacijeArhivaPregled(Boolean.FALSE);
	}

	/**
	 * Runs neither the superclass constructor's argument form nor initGUI, so every component
	 * field stays null.
	 */
	public PzDialogIzmanaCenaUEvrima(Boolean initGUI) {
	}
}

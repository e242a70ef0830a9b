/*
 * Swing dialog that lists archived price-level documents (Nivelacija rows with arhiviran=1 and tip
 * 'NIVELACIJA') for one work unit, which shouldBeShown asks the user to choose. shouldBeShown must
 * run before any search, because actionPerformed and the report code read the unit in rj and the
 * prototype entity in n. The "trazi" command builds a native SQL query that filters either by
 * document number or by a date range, depending on whether the date fields are enabled. It then
 * loads the rows into the table through a scrollable cursor that stays open until the next search,
 * window close, or Enter selection. The other commands map the selected row back to an entity by
 * idDok to show its document image, pass it to the NZK service, or print the table.
 * getNivelacijaIzArhive opens the dialog modally and hands the row chosen with Enter back through
 * the static selected field.
 */
package rs.evvinor.analitike.gui.artikli.nivelacije;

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

import rs.evvinor.core.PzApplication;
import rs.evvinor.core.PzGenericService;
import rs.evvinor.db.PzEntity;
import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.commons.PzFirma;
import rs.evvinor.db.entity.Nivelacija;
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

public class PzDialogNivelacijeArhivaPregled extends PzDialog {
	private PzPanel pzPanelN;
	private JScrollPane jScrollPane;
	private JLabel labelStaraCena;
	private JLabel labelNovaCena;
	private JLabel labelRazlikaUCeni;
	private PzDoubleField PzFieldNovaVrednost;
	private JLabel jLabel8;
	private PzPanel pnlSouth;
	private PzPanel mainPanel;
	private PzToolBarIcon icnStampa;
	private PzToolBarIcon icnArhiva;
	private PzToolBarIcon icnUpit;
	private PzDateField datumOd;
	private PzDateField datumDo;
	private PzDoubleField PzFieldRazlikaUCeni;
	private PzDoubleField PzFieldStaraVrednost;
	private JLabel jLabel2;
	private JLabel jLabel1;
	private PzScrollableTable table;
	private PzPanel pzPanelC;
	private JToolBar jToolBar;
	private PzNumericOnlyTextField brDokumenta;
	private Radnajedinica rj;
	private String izvestaj;
	private PzButton bntTrazi;
	/**
	 * Prototype entity that shouldBeShown fills with the unit and the archived flag; the search
	 * only uses it to supply the column names passed to table.read.
	 */
	private Nivelacija n = null;
    /**
     * Open result of the latest search. It is package-visible so the Enter action in
     * getNivelacijaIzArhive can close it. It is closed before a new search, when the window
     * closes, and when a row is picked with Enter.
     */
    ScrollableCursor cursor = null;
    private PzStatusBar statusBar;
    private JLabel lbl1;
    private JLabel lblBrojDokumenata;
	
	/**
	 * Static hand-off between the Enter action and getNivelacijaIzArhive, shared by every
	 * instance; the caller clears it to null right after reading it.
	 */
	private static Nivelacija selected;
	/**
	 * Opens the dialog on the event thread with a throwaway frame, without calling shouldBeShown,
	 * so no work unit is chosen.
	 */
	public static void main(String[] args) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				JFrame frame = new JFrame();
				PzDialogNivelacijeArhivaPregled inst = new PzDialogNivelacijeArhivaPregled(frame);
				inst.setVisible(true);
			}
		});
	}
	
	public PzDialogNivelacijeArhivaPregled() {
		initGUI();
		
	}
	public PzDialogNivelacijeArhivaPregled(JFrame frame) {
		super(frame);
		initGUI();
	}
	public PzDialogNivelacijeArhivaPregled(PzDialog dialog) {
		super(dialog);
		initGUI();
	}

    /**
     * Releases the search cursor after the base class handles the close, so the database result is
     * not left open once the dialog goes away.
     */
    protected void thisWindowClosing(WindowEvent evt) {
        super.thisWindowClosing(evt);
        if(cursor!=null)
        	cursor.close();
    }
	
	private void initGUI() {
		try {
			{
				// This preferred size is only a starting point; the pack and fixed setSize calls
				// at the end of initGUI decide the real size.
				setPreferredSize(new Dimension(1024, 786));
				setTitle("PREGLED URAĐENIH NIVELACIJA");
				BorderLayout thisLayout = new BorderLayout();
				getContentPane().setLayout(thisLayout);
				{
					mainPanel = new PzPanel();
					mainPanel.setPaintGradient(true);
					GridBagLayout mainPanelLayout = new GridBagLayout();
					mainPanelLayout.columnWidths = new int[] {754};
					// Rows are, top to bottom: toolbar, search fields, table, totals, status bar;
					// the row weight of 20 on row 2 gives the table all extra height.
					mainPanelLayout.rowHeights = new int[] {7, 7, 7, 31, 0};
					mainPanelLayout.columnWeights = new double[] {1};
					mainPanelLayout.rowWeights = new double[] {0, 0, 20, 0, 0};
					getContentPane().add(mainPanel, BorderLayout.CENTER);
					mainPanel.setLayout(mainPanelLayout);
					{
						pzPanelN = new PzPanel();
						pzPanelN.setOpaque(false);
						pzPanelN.setBorder(new EmptyBorder(0, 10, 0, 10));
						mainPanel.add(pzPanelN, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
								GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 5, 0), 0, 0));
						GridBagLayout pzPanelNLayout = new GridBagLayout();
						pzPanelNLayout.rowWeights = new double[] {14, 0, 0};
						pzPanelNLayout.rowHeights = new int[] {7, 23, 23};
						pzPanelNLayout.columnWeights = new double[] {0, 0, 0, 0, 0, 0, 1.0};
						pzPanelNLayout.columnWidths = new int[] {105, 99, 110, 110, 110, 110, 0};
						pzPanelN.setLayout(pzPanelNLayout);
						pzPanelN.setBounds(0, 777, 1008, 22);
						{
							jLabel8 = new JLabel();
							pzPanelN.add(jLabel8, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
									GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 5, 5), 0, 0));
							jLabel8.setText("Dokument:");
						}
						{
							brDokumenta = new PzNumericOnlyTextField();
							// Each key release re-checks the text, switching the search between
							// number mode and date-range mode.
							brDokumenta.addKeyListener(new KeyAdapter() {
								public void keyReleased(KeyEvent evt) {
									brDokumentakeyReleased(evt);
								}
							});
							pzPanelN.add(brDokumenta, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0,
									GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 5, 5), 0, 0));
							// Caps input at 15 characters; the value is bound as parameter ?3
							// against n.rBroj in number mode.
							brDokumenta.setMaxLength(15);
						}
						{
							jLabel1 = new JLabel();
							pzPanelN.add(jLabel1, new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0,
									GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 5, 5), 0, 0));
							jLabel1.setText("Pocetni datum:");
						}
						{
							datumOd = new PzDateField();
							pzPanelN.add(datumOd, new GridBagConstraints(3, 1, 1, 1, 0.0, 0.0,
									GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 5, 5), 0, 0));
							// The default date range runs from the first day of the current year
							// (here) to today's date (set on datumDo below).
							datumOd.setVal(PzDateUtility.getFirstDayOfCurrentYear());
						}
						{
							jLabel2 = new JLabel();
							pzPanelN.add(jLabel2, new GridBagConstraints(4, 1, 1, 1, 0.0, 0.0,
									GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 5, 5), 0, 0));
							jLabel2.setText("Krajnji datum:");
						}
						{
							datumDo = new PzDateField();
							pzPanelN.add(datumDo, new GridBagConstraints(5, 1, 1, 1, 0.0, 0.0,
									GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 5, 5), 0, 0));
							datumDo.setDefaultDate(PzDateUtility.getCurrentDate());
						}
						{
							bntTrazi = new PzButton();
							pzPanelN.add(bntTrazi, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0,
									GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 5), 0, 0));
							bntTrazi.setText("Traži");
							bntTrazi.setBounds(90, 6, 126, 33);
							bntTrazi.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/analitike/resource/img/find.png")));
							// Clicks go to this dialog's actionPerformed, which branches on the
							// "trazi" command set just below.
							bntTrazi.addActionListener(this);
							bntTrazi.setActionCommand("trazi");
						}
					}
					{
						jToolBar = new JToolBar();
						mainPanel.add(jToolBar, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
								GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 5, 0), 0, 0));
						FlowLayout jPanel2Layout1 = new FlowLayout();
						jToolBar.setLayout(jPanel2Layout1);
						jPanel2Layout1.setAlignment(FlowLayout.LEFT);
						jToolBar.setBounds(0, -51, 1008, 13);
						jToolBar.setOpaque(false);
						{
							icnArhiva = new PzToolBarIcon();
							jToolBar.add(icnArhiva);
							icnArhiva.setText("Slika|dokumenta(F2)");
							icnArhiva.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/analitike/resource/img/address_book.png")));
							icnArhiva.setActionCommand("slika");
							icnArhiva.addActionListener(this);
							// F2 triggers the same "slika" command as a click, opening the
							// document image of the selected row.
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
							icnStampa.setIcon(new ImageIcon(getClass()
									.getClassLoader().getResource(
											"rs/evvinor/analitike/resource/img/printer_preferences.png")));
							icnStampa.setActionCommand("stampa");
							icnStampa.addActionListener(this);
							icnStampa.setShortcut("alt+s");
						}
					}
					{
						pzPanelC = new PzPanel();
						pzPanelC.setOpaque(false);
						pzPanelC.setBorder(new EmptyBorder(0, 10, 0, 10));
						mainPanel.add(pzPanelC, new GridBagConstraints(0, 2, 1, 1, 0.0,
								0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0,
										5, 0), 0, 0));
						// The null layout is replaced a few lines later by the GridBagLayout that
						// places the scroll pane.
						pzPanelC.setLayout(null);
						GridBagLayout gbl_pzPanelC = new GridBagLayout();
						gbl_pzPanelC.rowHeights = new int[] {67};
						gbl_pzPanelC.columnWeights = new double[]{1.0};
						gbl_pzPanelC.rowWeights = new double[]{1.0};
						pzPanelC.setLayout(gbl_pzPanelC);
						{
							jScrollPane = new JScrollPane();
							pzPanelC.add(jScrollPane, new GridBagConstraints(0, 0, 1, 1, 0.0,
									0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 10, 10, 10), 0, 0));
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
						mainPanel.add(pnlSouth, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0,
								GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 5, 0), 0, 0));
						pnlSouthLayout.rowWeights = new double[] {0};
						pnlSouthLayout.rowHeights = new int[] {35};
						pnlSouthLayout.columnWeights = new double[] {0, 0, 0, 0, 0, 0, 1.0};
						pnlSouthLayout.columnWidths = new int[] {102, 130, 116, 130, 110, 130, 0};
						pnlSouth.setLayout(pnlSouthLayout);
						{
							labelStaraCena = new JLabel();
							pnlSouth.add(labelStaraCena, new GridBagConstraints(0, 0, 1, 1,
									0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0,
											0, 5), 0, 0));
							labelStaraCena.setText("Stara vrednost:");
						}
						{
							// Read-only total bound to table column 3, which holds n.staraVrednost
							// in both search queries.
							PzFieldStaraVrednost = table.createExpresionField("$3$");
							PzFieldStaraVrednost.setBackground(new Color(173, 216, 230));
							pnlSouth.add(PzFieldStaraVrednost, new GridBagConstraints(1, 0, 1,
									1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0,
											0, 0, 5), 0, 0));
							PzFieldStaraVrednost.setEditable(false);
						}
						{
							labelRazlikaUCeni = new JLabel();
							pnlSouth.add(labelRazlikaUCeni, new GridBagConstraints(2, 0, 1, 1,
									0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0,
											0, 5), 0, 0));
							labelRazlikaUCeni.setText("Razlika u ceni:");
						}
						{
							// Bound to column 5, which in both queries is
							// n.novaVrednost-n.staraVrednost.
							PzFieldRazlikaUCeni = table.createExpresionField("$5$");
							PzFieldRazlikaUCeni.setBackground(new Color(173, 216, 230));
							pnlSouth.add(PzFieldRazlikaUCeni, new GridBagConstraints(3, 0, 1,
									1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0,
											0, 0, 5), 0, 0));
							PzFieldRazlikaUCeni.setEditable(false);
						}
						{
							labelNovaCena = new JLabel();
							pnlSouth.add(labelNovaCena, new GridBagConstraints(4, 0, 1, 1,
									0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0,
											0, 5), 0, 0));
							labelNovaCena.setText("Nova vrednost:");
						}
						{
							// Bound to column 4, which in both queries is n.novaVrednost.
							PzFieldNovaVrednost = table.createExpresionField("$4$");
							PzFieldNovaVrednost.setBackground(new Color(173, 216, 230));
							pnlSouth.add(PzFieldNovaVrednost, new GridBagConstraints(5, 0, 1,
									1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0,
											0, 0, 5), 0, 0));
							PzFieldNovaVrednost.setEditable(false);
						}
				}
				// The status bar shows the row count of the latest search in lblBrojDokumenata.
				statusBar = new PzStatusBar();
				GridBagConstraints gbc_statusBar = new GridBagConstraints();
				gbc_statusBar.fill = GridBagConstraints.HORIZONTAL;
				gbc_statusBar.gridx = 0;
				gbc_statusBar.gridy = 4;
				mainPanel.add(statusBar, gbc_statusBar);
				
				lbl1 = new JLabel("Broj dokumenata");
				statusBar.add(lbl1);
				
				lblBrojDokumenata = new JLabel("");
				statusBar.add(lblBrojDokumenata);
				
					
			}
			// pack lays out the components, then the fixed and minimum size of 997x652 overrides
			// the packed size.
			pack();
			this.setSize(997, 652);
			this.setMinimumSize(new Dimension(997, 652));
		}
	} catch (Exception e) {
		e.printStackTrace();
	}
	}
	/**
	 * Dispatches on the source's action command. A fresh EntityManager is taken per event and
	 * closed in the finally block, on every branch including the early returns. Any exception
	 * rolls back an active transaction and goes to the shared handler.
	 */
	public void actionPerformed(ActionEvent e) {
		String actionCommand = ((PzButton)e.getSource()).getActionCommand();
		EntityManager em=PzEntityManager.getEm();
	    try {
	        
	        if(actionCommand.equals("trazi")) {
	            // Closes the previous search's cursor before its reference is replaced.
	            if(cursor!=null)
	            	cursor.close();
	            
	            String upit="";
	            
		    	  // For unit type "V" the query has seven columns and idDok is at index 6;
		    	  // getSelectedEntity depends on that position.
		    	  if(rj.getgTip().equals("V")){
		    		  upit = "SELECT n.rBroj, n.datum, n.datum, n.staraVrednost, n.novaVrednost, n.novaVrednost-n.staraVrednost, n.idDok" +
		                " FROM Nivelacija n" +
		                " WHERE n.oznRj=?1 AND n.oznOgranak=?2 AND n.arhiviran=1 and tip='NIVELACIJA' <uslov>" +
		                " ORDER BY n.rBroj, n.tip";
		    	  }
		    	  else{
		    		  // Other unit types get nine columns with idDok at index 8. Column 6 is the
		    		  // PDV share of the price change: (cenaNova-cenaStara)*kolicina*stopa/100
		    		  // divided by (stopa+100)/100, summed over the document's items. For example,
		    		  // a difference of 120, a quantity of 1 and a rate of 20 give 120*20/100=24,
		    		  // and 24/1.2=20.
		    		  upit = "SELECT n.rBroj, n.datum, n.datum, n.staraVrednost, n.novaVrednost, n.novaVrednost-n.staraVrednost, (SELECT SUM(((artikalnivelacija.cenaNova - artikalnivelacija.cenaStara)*artikalnivelacija.kolicina*antaksa.stopa/100)/((antaksa.stopa+100)/100))" +
		                    "FROM public.artikalnivelacija, public.antaksa" +
		                    " WHERE  artikalnivelacija.idDok = n.idDok" +
		                    " AND antaksa.idDok = n.idDok" +
		                    " AND artikalnivelacija.sfrProizvod = antaksa.sfrProizvod" +
		                    " AND antaksa.oznVrstaTG='PDV'), n.novaVrednost, n.idDok " + 
		                " From Nivelacija n" + 
		                " WHERE n.oznRj=?1 AND n.oznOgranak=?2 AND n.arhiviran=1 and tip='NIVELACIJA' <uslov>" +
		                " ORDER BY n.rBroj, n.tip"
		                ;
		    	  }
	           
	            // disabled date fields mean the search is by document number
	            boolean poBroju = !datumDo.isEnabled();
	            // Swaps the <uslov> placeholder for the filter of the active mode: rBroj=?3 in
	            // number mode, or an inclusive range ?3..?4 on n.datum.
	            if(poBroju){
	            	upit = upit.replace("<uslov>", " AND n.rBroj=?3");
	            }
	            else{
	            	upit = upit.replace("<uslov>", " AND n.datum>=?3 AND n.datum<=?4");
	            }
	            
	            // The parameter indexes bound below must match the placeholders chosen above: ?1
	            // and ?2 are the unit keys, ?3 is the number or start date, and ?4 is the end
	            // date.
	            Query q=em.createNativeQuery(upit);
	            q.setParameter(1, rj.getId().getOznRj());
	            q.setParameter(2, rj.getId().getOznOgranak());
	            if(poBroju){
	            	q.setParameter(3, brDokumenta.getVal());
	            }
	            else{
	            	q.setParameter(3, datumOd.getVal());
	            	q.setParameter(4, datumDo.getVal());
	            }
	            // With the EclipseLink scrollable-cursor hint, getSingleResult returns the cursor
	            // over all rows, not a single row.
	            q.setHint("eclipselink.cursor.scrollable", "True");
	            this.cursor = (ScrollableCursor)q.getSingleResult();
	            System.out.println("nivelacija: "+cursor.size());
	            // The table reads rows from the open cursor, which is why the cursor is kept until
	            // the next search or the dialog closes.
	            table.read(cursor,n.getDokColumnNames());
	            
	            lblBrojDokumenata.setText(""+cursor.size());
	            
	            // Row selection and hiding the ID column happen only when rows exist, since
	            // selecting row 0 in an empty table would fail.
	            if(cursor.size()>0) {
	                table.setRowSelectionInterval(0, 0);
	                table.requestFocusInWindow();
	                table.hideColumnByName("ID");
	            }
	            return;
	        }
	        else if(actionCommand.equals("slika")){
	        	this.izvestaj="slika";
	        	showReport();
	        }
	        else if(actionCommand.equals("nzk")) {
	            // With no rows there is nothing to look up, so the command is ignored.
	            if(table.getRowCount()==0)
	                return;
	           	        	
	            // The generic service registered as NZK_SERVICE receives the selected entity and
	            // this dialog as its parent through the params map.
	            PzGenericService gs = PzApplication.getApplication().getGenericServiceRegistry().getService("NZK_SERVICE");
	            HashMap<Object, Object> params = new HashMap<Object, Object>();
	            params.put("NZK_DOKUMENT", getSelectedEntity());
	            params.put("NZK_PARENT_DIALOG", this);
	            gs.run(params);
	            return;
	        }
	        else if(actionCommand.equals("stampa")){
	        	this.izvestaj="stampa";
	            showReport();
	        	
	        }
	    }
	    catch(Exception e1) {
	        if (em.getTransaction().isActive())
				em.getTransaction().rollback();
	        PzMysqlExceptionHandler.handle(this, e1);
	    }
	    finally
		{
			em.close();
		}
	}
	
	/**
	 * Asks the user for a work unit; a null answer returns false and leaves rj null. Otherwise the
	 * table id gets the unit type appended (for example "TABLE_V") and the prototype entity is
	 * prepared.
	 */
	public boolean shouldBeShown() {
		boolean result=false;
		rj=PzDialogRJ.getRJ(this);
		if(rj!=null) {
			table.setId("TABLE_" + rj.getgTip());
			result=true;
			try {
				n=new Nivelacija();
				n.setRadnajedinica(rj);
				n.setArhiviran((short)1);
		    }
			catch(Exception e) {
			    PzMysqlExceptionHandler.handle(this, e);
			}
		}
		return result;
	}
	
	/**
	 * Branches on izvestaj, which actionPerformed sets before calling; "slika" shows the selected
	 * document, "stampa" prints the current table.
	 */
	public void showReport(){
		try {
			if(izvestaj.equalsIgnoreCase("slika")){
				Nivelacija nivelacija = (Nivelacija)getSelectedEntity();
		        // With no selected row there is no document to show, so nothing happens.
		        if(nivelacija==null)
		            return;
				PzReportManager.createAndShowReport(this, nivelacija);
			}
			else if(izvestaj.equalsIgnoreCase("stampa")){
				// The firm and the work unit travel with the table rows as extra report data.
				Vector<PzEntity> data=new Vector<PzEntity>();
				data.add(PzFirma.getFirma());
				data.add(rj);
				PzTableDataSource ds=new PzTableDataSource(table, data);
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("title", "PREGLED URADJENIH NIVELACIJA CENA");
				params.put("datumOd", datumOd.getVal());
				params.put("datumDo", datumDo.getVal());
				// The print date is the current moment, converted to java.sql.Date.
				params.put("datum", new Date(new java.util.Date().getTime()));
				// The report template is picked by unit type, matching the two query shapes that
				// fill the table.
				if (rj.getgTip().equals("V")) {
					PzReportManager.createAndShowReport(this, ds,
						"rs/evvinor/reports/compiled/nivelacija.v.stampa.jasper",params,
						"PREGLED URADJENIH NIVELACIJA CENA");
				}
				else{
					PzReportManager.createAndShowReport(this, ds,
						"rs/evvinor/reports/compiled/nivelacija.m.stampa.jasper", params,
						"PREGLED URADJENIH NIVELACIJA CENA");
				}
			}
			
		}
		catch(Exception e) {
			PzMysqlExceptionHandler.handle(this, e);
		}
	}
	
	/**
	 * Turns the selected row into a Nivelacija. It returns null when no row is selected, and
	 * otherwise reads idDok from the model column that the unit type's query puts it in. It then
	 * loads the entity with JPQL in its own EntityManager, which is closed in finally.
	 */
	private PzEntity getSelectedEntity() {
		String ozn;
        int selectedRow=table.getRealSelectedRowIndex();
        if(selectedRow==-1)
            return null;

    	EntityManager em = PzEntityManager.getEm();
        // the idDok column position depends on the unit type's query
        if(rj.getgTip().equals("V")){
        	 ozn=table.getModel().getValueAt(selectedRow, 6).toString();
        }
        else{
        	// The model still holds the hidden ID column, so model indexes 6 and 8 match the query
        	// column order.
        	ozn=table.getModel().getValueAt(selectedRow, 8).toString();
        }
        System.out.println(ozn);
        try {
        // idDok is parsed to Integer from the cell's text; getSingleResult throws if no entity or
        // more than one entity matches.
        Nivelacija niv = (Nivelacija)em.createQuery("select n from Nivelacija n where n.idDok=:idDok")
        		.setParameter("idDok", Integer.valueOf(ozn)).getSingleResult();
        return niv;
        }
        finally {
        	em.close();
        }
	}
	
	/**
	 * Builds an instance through the constructor that skips initGUI.
	 */
	public static Object getGUIBuilderInstance() {
		return new PzDialogNivelacijeArhivaPregled(Boolean.FALSE);
	}
	
	/*
	 * Used only by GUI Builder
	 */
	public PzDialogNivelacijeArhivaPregled(Boolean initGUI) {
		
	}
	
	/**
	 * Opens the dialog as a modal picker. It returns null if no unit was chosen or the dialog was
	 * closed without pressing Enter, and otherwise returns the entity of the row picked with
	 * Enter.
	 */
	public static Nivelacija getNivelacijaIzArhive(PzDialog parent) {
		final PzDialogNivelacijeArhivaPregled dlg = new PzDialogNivelacijeArhivaPregled(parent);
		if(!dlg.shouldBeShown())
			return null;

		// Enter stores the selected entity in the static field, closes the cursor and disposes the
		// dialog, which ends the modal setVisible call below.
		dlg.table.setEnterAction(new AbstractAction(){
			private static final long serialVersionUID = 1L;
			public void actionPerformed(ActionEvent event) {
				selected = (Nivelacija)dlg.getSelectedEntity();
				if(dlg.cursor!=null)
					dlg.cursor.close();
				dlg.dispose();
			}});
		dlg.restoreSize();
		dlg.setModal(true);
		dlg.setVisible(true);
		// The result is read only after the modal dialog returns, then the static field is cleared
		// so a later call cannot return a stale pick.
		Nivelacija res = selected;
		selected = null;
		return res;
	}
	/**
	 * Non-empty number text disables both date fields, and actionPerformed treats a disabled
	 * datumDo as number mode; clearing the text re-enables them.
	 */
	protected void brDokumentakeyReleased(KeyEvent evt) {
		if(brDokumenta.getText().equals("")){
			datumDo.setEnabled(true);
			datumOd.setEnabled(true);
		}
		else{
			datumDo.setEnabled(false);
			datumOd.setEnabled(false);
		}
		
	}


}

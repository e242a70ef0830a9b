/*
 * Displays a summary table of business partners, with invoiced, paid and owed amounts, and lets
 * the user open the selected partner's card or print the table as a report. The constructors build
 * the layout in initGUI first and then call postInit, which reads the rows and settings from the
 * session parameters "kursor", "title", "izbor" and "fname" and fills the table. Button actions
 * come back through actionPerformed: "kartica" looks up the selected row's entity through JPA, and
 * "stampanje" hands the table to the report manager.
 */
package rs.evvinor.analitike.gui.otvoreneStavke;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import javax.persistence.EntityManager;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;

import org.eclipse.persistence.queries.ScrollableCursor;
import org.jdesktop.application.Application;

import rs.evvinor.analitike.gui.komitenti.PzDialogKarticaKomitenata;
import rs.evvinor.core.format.PzFormatFactory;
import rs.evvinor.db.PzEntity;
import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.commons.PzFirma;
import rs.evvinor.db.entity.Komitent;
import rs.evvinor.reports.PzReportManager;
import rs.evvinor.reports.PzTableDataSource;
import rs.evvinor.sifarnici.util.AnalitikaHelper;
import rs.evvinor.swing.PzButton;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.PzScrollableTable;
import rs.evvinor.swing.PzStatusBar;
import rs.evvinor.swing.PzToolBarIcon;
import rs.evvinor.swing.data.models.PzScrollableTableModel;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;
import rs.evvinor.swing.fields.PzCalculatedField;
import rs.evvinor.util.PzDateUtility;

public class zbirniPregled extends PzDialog {

	private PzPanel pnlGlavni;
	private JToolBar toolbar;
	private JScrollPane scrollpane;
	private PzPanel pnlDug;
    private PzToolBarIcon btnKartica;
    private PzToolBarIcon btnStampa;
    private ScrollableCursor cursor;    
    private String title;
    private String izbor;
    private byte kupacDobavljac;
    /**
     * Stays -1 until postInit resolves the "Šifra" column; getSelectedEntity reads the partner
     * code from that column.
     */
    private int idDokColumnIndex = -1;
    private PzCalculatedField dfUkupanDug;
	private JLabel lblUkupanDug;
	private PzScrollableTable tabelaKomitenti;
	private String fname; 



	private PzStatusBar statusBar;
	private final JLabel jlStatusBar = new JLabel();
	private final JLabel brDok = new JLabel();

	
	
	/**
	 * initGUI must run before postInit, because postInit fills tabelaKomitenti, which initGUI
	 * creates.
	 */
	public zbirniPregled(JFrame frame) {
		super(frame);
		initGUI();
		postInit();
	}

	public zbirniPregled(PzDialog applicationPanel) {
		super(applicationPanel);
		initGUI();
		postInit();
	}
	
	/**
	 * The session parameters must be set before the dialog is built. A missing "izbor" throws
	 * NullPointerException at the equals call, and any value other than "Kupci" selects the
	 * supplier card type.
	 */
	private void postInit() {
	    String[] columnName = new String[]{"Šifra","Naziv","Fakturisano","Plaćeno","Dug"};
	    cursor=(ScrollableCursor)getSession().getParameter("kursor");  
	    System.out.println("cursor.size je "+cursor.size());
	    title=(String)getSession().getParameter("title"); 
	    izbor=(String)getSession().getParameter("izbor");
	    fname=(String)getSession().getParameter("fname");    
	    if (izbor.equals("Kupci")){
	    	kupacDobavljac=PzDialogKarticaKomitenata.KARTICA_KUPCA;
	    } else {
	    	kupacDobavljac=PzDialogKarticaKomitenata.KARTICA_DOBAVLJACA;
	    }
	    // The cursor supplies the rows, and columnName gives the five header titles in display
	    // order.
	    tabelaKomitenti.read(cursor, columnName);
	    // Selects the first row only when rows exist, so the "kartica" action has a selection to
	    // work from whenever the table is not empty.
	    if (tabelaKomitenti.getRowCount()!=0){
	    	tabelaKomitenti.setRowSelectionInterval(0, 0);
	    }
	    // The code column is found by its name, so its position is not hard-coded here.
	    idDokColumnIndex=((PzScrollableTableModel)tabelaKomitenti.getModel()).
	     	 				getColumnIndexByName("Šifra");	 
	    setTitle(title);
	    // Sums rows 0 through rowCount-1 and shows the formatted total beside the "Ukupan dug"
	    // status label.
	    brDok.setText(PzFormatFactory.getDefaultDecimalFormat().format(tabelaKomitenti.sum(0, tabelaKomitenti.getRowCount()-1, "$4$")));
	}
	private void initGUI() {
		try {
			{
				pnlGlavni = new PzPanel();
				pnlGlavni.setPaintGradient(true);
				GridBagLayout pnlGlavniLayout = new GridBagLayout();
				// Row 0 holds the toolbar. Rows 1 to 3 hold the table and take the extra vertical
				// space, and column 3 takes the extra width.
				pnlGlavniLayout.rowWeights = new double[] {0.0, 0.1, 0.1, 0.0};
				pnlGlavniLayout.rowHeights = new int[] {100, 152, 176, 50};
				pnlGlavniLayout.columnWeights = new double[] {0.0, 0.0, 0.0, 0.1};
				pnlGlavniLayout.columnWidths = new int[] {200, 200, 200, 200};
				getContentPane().add(pnlGlavni, BorderLayout.CENTER);
                                pnlGlavni.setLayout(pnlGlavniLayout);
                                {
					scrollpane = new JScrollPane();
					// The scroll pane spans all four columns and rows 1 to 3, with a 15-pixel
					// margin on the left, right and bottom.
					pnlGlavni.add(scrollpane, new GridBagConstraints(0, 1, 4, 3, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 15, 15, 15), 0, 0));
					{
						tabelaKomitenti = new PzScrollableTable();
						scrollpane.setViewportView(tabelaKomitenti);
					}
                                }
                                {
                                	toolbar = new JToolBar();
                                	pnlGlavni.add(toolbar, new GridBagConstraints(0, 0, 4, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                                	{
                                		FlowLayout toolbarLayout = new FlowLayout();
                                		toolbarLayout.setAlignment(FlowLayout.LEFT);
                                		toolbarLayout.setHgap(10);
                                		toolbar.setLayout(toolbarLayout);
                                		toolbar.setOpaque(false);
                                		{
                                			btnKartica = new PzToolBarIcon();
                                			toolbar.add(btnKartica);
                                			btnKartica.setText("Kartica komitenta|(F2)");
                                			btnKartica.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/analitike/resource/img/printer_preferences.png")));
                                			btnKartica.setActionCommand("kartica");
                                			btnKartica.addActionListener(this);
                                			// F2 runs the same action command as clicking the
                                			// button.
                                			btnKartica.setShortcut("F2");
                                		}
                                		{
                                			btnStampa = new PzToolBarIcon();
                                			toolbar.add(btnStampa);
                                			btnStampa.setText("Štampanje|(Alt+s)");
                                			btnStampa.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/analitike/resource/img/printer_preferences.png")));
                                			btnStampa.setActionCommand("stampanje");
                                			btnStampa.addActionListener(this);
                                			btnStampa.setShortcut("alt+s");
                                		}
                                		
                                	}
                                }
                                
                                statusBar = new PzStatusBar();
    							getContentPane().add(statusBar, BorderLayout.SOUTH);
    							statusBar.add(jlStatusBar);
    							jlStatusBar.setText("Ukupan dug");
    							statusBar.add(brDok);
    							brDok.setFocusable(false);
    							brDok.setOpaque(false);
                                
			}
			
			// pack runs first, then a fixed size of 916x665 is set. The same value is the minimum,
			// so the window can grow but cannot shrink below it.
			pack();
			this.setSize(916, 665);
			this.setMinimumSize(new java.awt.Dimension(916, 665));
			// Applies the application framework's resource map for this class to the content
			// pane's components.
			Application.getInstance().getContext().getResourceMap(getClass()).injectComponents(getContentPane());
		} catch (Exception e) {
			// A failure is only printed, so the dialog may stay partly built.
			e.printStackTrace();
		}
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		try{
			// Any exception from either action, including a failed cast or lookup, goes to
			// PzMysqlExceptionHandler instead of propagating.
			PzButton button = (PzButton)e.getSource(); 
			String actionCommand = button.getActionCommand();
			if (actionCommand.equals("kartica")) {
				// Loads the selected partner entity and passes its code to the helper, which opens
				// the partner card.
				AnalitikaHelper.getInstance().getHelper().karticaKomitenta(this,((Komitent)getSelectedEntity()).getSfrKomitent());
				
			}else if (actionCommand.equals("stampanje")){
				showReports();
		}
		} catch (Exception e1) {
			PzMysqlExceptionHandler.handle(this, e1);
		}
	}
	 private void showReports() throws Exception{
		 // The vector carries the company entity to the report data source alongside the table
		 // rows.
		 Vector<PzEntity> data = new Vector<PzEntity>();
		 data.addElement(PzFirma.getFirma());
		 Date today=PzDateUtility.getCurrentDate();
		 System.out.println("cursor.size za report je "+ cursor.size());
		 PzTableDataSource dataSource = new PzTableDataSource(tabelaKomitenti, data);    
		 Map<String, Object> params = new HashMap<String, Object>();		 	
		 params.put("title", title);
		 // "tip" and "reklama" are fixed values; only "title" and "datum" change between runs.
		 params.put("tip", "faktura");
		 params.put("datum", today);	
		 params.put("reklama", "");
		 // fname names a classpath resource that is used as the report template.
		 PzReportManager.createAndShowReport(this, dataSource, getClass().getClassLoader().getResource(fname), params, title);
	    }
	 
	 private PzEntity getSelectedEntity(){
	    	// The returned index is used directly against the table model to read the "Šifra"
	    	// cell.
	    	int rowIndex = tabelaKomitenti.getRealSelectedRowIndex();
	        String sifra = String.valueOf(tabelaKomitenti.getModel().getValueAt(rowIndex, idDokColumnIndex));
	    	EntityManager em = PzEntityManager.getEm();
	    	Komitent k;
	    	// getSingleResult throws when no row matches or when more than one row matches; that
	    	// exception reaches the handler in actionPerformed.
	    	k = (Komitent)em.createQuery("select k from Komitent k where k.sfrKomitent="+sifra).getSingleResult();
	    	return k;
	 }
	 // Ne brisati ovaj konstruktor!
	    public static Object getGUIBuilderInstance() {
	        return new zbirniPregled(Boolean.FALSE);
	    }

	/**
	 * The argument is ignored, and neither the layout nor the data is set up.
	 */
	public zbirniPregled(Boolean initGUI) {
	}
}

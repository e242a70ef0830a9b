/*
 * Warns an authorised user about unpaid documents dated at least 55 days back. The documents must
 * be archived and not cancelled. They are shown in two tables: suppliers (vrstaDuga 'D') and
 * customers ('P'). The static showDialogPotrazivanja checks permissions, then getDokumenta loads
 * both lists into static fields, and a dialog is built only if either list has rows. initGUI must
 * run before postInit, because postInit fills the tables that initGUI creates. Toolbar buttons
 * send action commands back to actionPerformed, which opens a report for the selected row.
 */
package rs.evvinor.potrazivanja;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.sql.Date;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;

import rs.evvinor.core.PzApplication;
import rs.evvinor.db.PzDokument;
import rs.evvinor.db.PzEntity;
import rs.evvinor.db.PzEntityFilter;
import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.entity.Dokument;
import rs.evvinor.db.entity.Pzuser;
import rs.evvinor.reports.PzReportManager;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.PzStatusBar;
import rs.evvinor.swing.PzTable;
import rs.evvinor.swing.PzToolBarIcon;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;
import rs.evvinor.swing.util.PzGradient;
import rs.evvinor.util.PzDateUtility;

public class PzDialogPotrazivajna extends PzDialog {

	/**
	 * Filled by getDokumenta and read by postInit; static so the query can run before any dialog
	 * instance exists.
	 */
	private static List dokumentiDob;
	private static List dokumentiKupac;
	/**
	 * Cutoff date, today minus 55; documents dated on or before it are loaded.
	 */
	private static Date datumDo;
	private static Date datumOd;

	/**
	 * Opens the bare dialog on the Swing event thread; initGUI and postInit are not called here.
	 */
	public static void main(String[] args) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				JFrame frame = new JFrame();
				PzDialogPotrazivajna inst = new PzDialogPotrazivajna(frame);
				inst.setVisible(true);
			}
		});
	}

	public PzDialogPotrazivajna(JFrame frame) {
		super(frame);
	}
	
	public PzDialogPotrazivajna() {
		super();
	}
	
	/**
	 * Dispatches on the commands set on the two toolbar icons in initGUI: "slikaD" reports on the
	 * selected supplier row and "slikaK" on the selected customer row, with the selected entity
	 * cast to PzDokument for the report manager.
	 */
	public void actionPerformed(ActionEvent e) {		
		String actionCommand = e.getActionCommand();
		if(actionCommand.equals("slikaD")) {
			
			PzReportManager.createAndShowReport(this, (PzDokument)tblDokumentiDob.getSelectedEntity());
			
		}
		else if(actionCommand.equals("slikaK")) {
			
			PzReportManager.createAndShowReport(this, (PzDokument)tblDokumentiKupac.getSelectedEntity());
			
		}
		
	}
	
	/**
	 * Needs the tables from initGUI and the lists from getDokumenta. The status label shows the
	 * total, then each side, so 5 supplier and 2 customer documents give "7 (5+2)".
	 */
	private void postInit() {
		
		tblDokumentiDob.setData(dokumentiDob, Dokument.class);
		tblDokumentiKupac.setData(dokumentiKupac, Dokument.class);
		
		int dob = dokumentiDob.size();
		int kupac = dokumentiKupac.size();
		brDok.setText(new StringBuilder().append(dob+kupac)
				.append(" (").append(dob).append("+").append(kupac).append(")").toString());					
	}
	
	
	
	private PzPanel mainPanel;
	private JToolBar toolbar;
	private JSplitPane panelTables;
	private PzTable tblDokumentiDob;
	private PzTable tblDokumentiKupac;
	private JScrollPane scrollPaneDob;
	private PzStatusBar statusBar;
	private final JLabel jlStatusBar = new JLabel();
	private final JLabel brDok = new JLabel();
	private JScrollPane scrollPaneKupac;
	private PzToolBarIcon icnSlikaDob;
	private PzToolBarIcon icnSlikaKupac;
	
	

	
	
	/**
	 * Builds a gradient main panel with the toolbar in row 0 spanning all four columns and the
	 * split pane over rows 1 to 3; any exception during construction goes to the MySQL exception
	 * handler with this dialog as parent.
	 */
	private void initGUI() {
		try {
			
			BorderLayout bLayout = new BorderLayout();
			this.setLayout(bLayout);			
			this.setTitle("Nepla\u0107ene fakture koje se bli\u017ee zakonom propisanoj toleranciji od 60 dana");
						
			//mainPanel
			mainPanel = new PzPanel();			
			mainPanel.setPaintGradient(true);
			mainPanel.setGradient(PzGradient.DEFAULT_GRADIENT);
			GridBagLayout mainPanelLayout = new GridBagLayout();
			this.getContentPane().add(mainPanel, BorderLayout.CENTER);
			mainPanelLayout.rowWeights = new double[] {0.0, 0.1, 0.1, 0.1};
			// The fixed 101 pixel first row reserves height for the toolbar, while the other rows
			// share the remaining space by weight.
			mainPanelLayout.rowHeights = new int[] {101, 7, 7, 7};
			mainPanelLayout.columnWeights = new double[] {0.1, 0.1, 0.1, 0.1};
			mainPanelLayout.columnWidths = new int[] {7, 7, 7, 7};
			mainPanel.setLayout(mainPanelLayout);											
			{
				//toolbar				
				toolbar = new JToolBar();
				mainPanel.add(toolbar, new GridBagConstraints(0, 0, 4, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
				FlowLayout toolbarLayout = new FlowLayout();
				toolbarLayout.setAlignment(FlowLayout.LEFT);
				toolbarLayout.setHgap(10);
				toolbar.setLayout(toolbarLayout);
				toolbar.setOpaque(false);				

				icnSlikaDob = new PzToolBarIcon();
				toolbar.add(icnSlikaDob);
				icnSlikaDob.setText("Slika dokumenta|(Dobavlja\u010D)|(F2)");
				icnSlikaDob.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/potrazivanja/resource/img/presentation_chart.png")));
				icnSlikaDob.setActionCommand("slikaD");
				icnSlikaDob.addActionListener(this);
				
				icnSlikaKupac = new PzToolBarIcon();
				toolbar.add(icnSlikaKupac);
				icnSlikaKupac.setText("Slika dokumenta|(Kupac)|(F3)");
				icnSlikaKupac.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/potrazivanja/resource/img/presentation_chart.png")));
				icnSlikaKupac.setActionCommand("slikaK");
				icnSlikaKupac.addActionListener(this);												
			}
			{
				panelTables = new JSplitPane();
				panelTables.setContinuousLayout(true);
				// Weight 0.5 gives each table half of any extra width when the window is resized.
				panelTables.setResizeWeight(0.5);
				mainPanel.add(panelTables, new GridBagConstraints(0, 1, 4, 3, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 10, 10, 10), 0, 0));
				GridBagLayout panelTablesLayout = new GridBagLayout();
				panelTablesLayout.rowWeights = new double[] {0.1, 0.1, 0.1, 0.1};
				panelTablesLayout.rowHeights = new int[] {7, 7, 7, 7};
				panelTablesLayout.columnWeights = new double[] {0.1, 0.1, 0.1, 0.1};
				panelTablesLayout.columnWidths = new int[] {7, 7, 7, 7};
				{
					scrollPaneDob = new JScrollPane();
					panelTables.add(scrollPaneDob, JSplitPane.LEFT);
					scrollPaneDob.setBorder(BorderFactory.createTitledBorder(null, "Dobavlja\u010Di", TitledBorder.LEADING, TitledBorder.DEFAULT_POSITION, new Font("Segoe UI", Font.BOLD, 12), new Color(0, 0, 160)));
					{
						tblDokumentiDob = new PzTable();
						scrollPaneDob.setViewportView(tblDokumentiDob);
						tblDokumentiDob.setId("TABLE_DOBAVLJAC");
						tblDokumentiDob.setFilter(new PzEntityFilter() {

							// Row values are the komitent as "[ code ] name", the document mark,
							// the date, the days left in the 60 day window, and the outstanding
							// debt. Days left is 60 minus what PzDateUtility.subtract gives for
							// today and the document date, so a gap of 57 shows 3 and a gap of 65
							// shows -5, since the query keeps all older documents. Debt is iznos
							// minus stornoIznos minus uplata, e.g. 1000 - 0 - 400 = 600, matching
							// the query's non-zero condition.
							public Object[] getValues(PzEntity entity) {
								Dokument dok = (Dokument)entity;
								return new Object[] {
										new StringBuilder("[ ").append(dok.getKomitent().getSfrKomitent()).append(" ] ").append(dok.getKomitent().getNaziv()).toString(),
										dok.getOznDokumenta(),
										dok.getDatum(),
										60-PzDateUtility.subtract(PzDateUtility.getCurrentDate(), dok.getDatum()),
										dok.getIznos().subtract(dok.getStornoIznos()).subtract(dok.getUplata())
										};
							}

							public String[] getColumnNames() {
								return new String[]{"Komitent", "Oznaka dokumenta", "Datum dok.", "Br. dana do isteka", "Dug"};
							}
						});
					}
				}
			}
			{
				scrollPaneKupac = new JScrollPane();
				panelTables.add(scrollPaneKupac, JSplitPane.RIGHT);
				scrollPaneKupac.setBorder(BorderFactory.createTitledBorder(null, "Kupci", TitledBorder.LEADING, TitledBorder.DEFAULT_POSITION, new Font("Segoe UI", Font.BOLD, 12), new Color(0, 0, 160)));
				{
					tblDokumentiKupac = new PzTable();
					scrollPaneKupac.setViewportView(tblDokumentiKupac);
					tblDokumentiKupac.setId("TABLE_KUPAC");
					tblDokumentiKupac.setFilter(new PzEntityFilter() {

						// Same columns and values as the supplier table, so both sides read alike.
						public Object[] getValues(PzEntity entity) {
							Dokument dok = (Dokument)entity;
							return new Object[] {
									new StringBuilder("[ ").append(dok.getKomitent().getSfrKomitent()).append(" ] ").append(dok.getKomitent().getNaziv()).toString(),
									dok.getOznDokumenta(),
									dok.getDatum(),
									60-PzDateUtility.subtract(PzDateUtility.getCurrentDate(), dok.getDatum()),
									dok.getIznos().subtract(dok.getStornoIznos()).subtract(dok.getUplata())
									};
						}

						public String[] getColumnNames() {
							return new String[]{"Komitent", "Oznaka dokumenta", "Datum dok.", "Br. dana do isteka", "Dug"};
						}
					});
				}
			}
			{
				statusBar = new PzStatusBar();
				this.getContentPane().add(statusBar, BorderLayout.SOUTH);
				statusBar.add(jlStatusBar);
				jlStatusBar.setText("  Broj dokumenata (dobavlja\u010d+kupac)");
				statusBar.add(brDok);
				brDok.setFocusable(false);
				brDok.setOpaque(false);
			}
			this.setSize(659, 435);
			// The minimum equals the initial size, so the window cannot be shrunk below 659 by
			// 435.
			this.setMinimumSize(new Dimension(659, 435));
			
			pack();
		} catch (Exception e) {
			PzMysqlExceptionHandler.handle(this, e);
		}
	}
	
	/**
	 * Returns true only when at least one list has rows. A query failure is reported through the
	 * handler and yields false, so no dialog is opened.
	 */
	private static boolean getDokumenta() {
		boolean res = false;
		// unpaid documents older than 55 days
		datumDo = PzDateUtility.add(PzDateUtility.getCurrentDate(), -55);
		datumOd = PzDateUtility.add(PzDateUtility.getCurrentDate(), -60);
		
		try {
			// Supplier side: vrstaDuga 'D', archived, not cancelled, tip other than GRESKA and
			// non-zero remaining debt, oldest first. The cutoff is written into the query text
			// through java.sql.Date's yyyy-mm-dd form.
			dokumentiDob = PzEntityManager.getList("Select d From Dokument d join fetch d.komitent " +
					"where d.vrstaDuga='D' and d.datum<='"+
					datumDo +"' and d.arhiviran = 1 and d.storno = 0 "+
					"and d.tip !='GRESKA' and d.iznos-d.stornoIznos-d.uplata <> 0 order by d.datum ASC");
			// Customer side uses the same filter with vrstaDuga 'P'.
			dokumentiKupac = PzEntityManager.getList("Select d From Dokument d join fetch d.komitent " +
					"where d.vrstaDuga='P' and d.datum<='"+
					datumDo +"' and d.arhiviran = 1 and d.storno = 0 "+
					"and d.tip !='GRESKA' and d.iznos-d.stornoIznos-d.uplata <> 0 order by d.datum ASC");
		} catch (Exception e) {
			PzMysqlExceptionHandler.handle(e);
			return res;
		}
		if(dokumentiDob.size()>0 || dokumentiKupac.size()>0) {
			res = true;
		}
		
		return res;
	}
	
	/**
	 * Runs at startup: the user must be a manager or hold the special permission
	 * ALARM_RACUNI_DOBAVLJACA. The && makes getDokumenta run only when a workbench exists, and the
	 * dialog is built only when documents were found, with the main frame as owner.
	 */
	public static void showDialogPotrazivanja() {
		
		Pzuser usr = PzApplication.getApplication().getSession().getLoggedUser();
			if (usr.isManager() || 
					usr.getDozvola("POSEBNA DOZVOLA", "ALARM_RACUNI_DOBAVLJACA") != null) {
				if (PzApplication.getApplication().getWorkbench() != null && getDokumenta()) {					
						PzDialogPotrazivajna dlg = new PzDialogPotrazivajna(PzApplication.getApplication()
								.getWorkbench().getMainFrame());
						// initGUI must come before postInit, which fills the tables that initGUI
						// creates.
						dlg.initGUI();
						dlg.postInit();
						dlg.setVisible(true);
				}
			}
		
	}
	
}

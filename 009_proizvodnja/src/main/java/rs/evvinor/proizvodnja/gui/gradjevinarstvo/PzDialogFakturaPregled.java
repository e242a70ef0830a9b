/*
 * Searches archived invoices of type FAKTURA and subtype TRENUTNA_SITUACIJA and lists them in a
 * table with a running total. Toolbar actions print the list, show one document, call an NZK
 * service and start a reversal. The radio groups set shared fields (izbor, op and the customer
 * fields) that the search reads later. shouldBeShown must run first, because its postInit call
 * creates the table that searches fill. The Traži button starts a SwingWorker that builds a JPQL
 * query and fetches an EclipseLink scrollable cursor off the event thread, then hands the cursor
 * to the event thread to fill the table and the total while the worker waits. The open cursor is
 * shared: each new search and the window-closing handler close it, and the zatvoren flag stops a
 * late result from being kept once the dialog is closed.
 */
package rs.evvinor.proizvodnja.gui.gradjevinarstvo;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.WindowEvent;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

import javax.persistence.EntityManager;
import javax.persistence.Query;
import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.border.TitledBorder;

import org.eclipse.persistence.queries.ScrollableCursor;

import rs.evvinor.core.PzApplication;
import rs.evvinor.core.PzGenericService;
import rs.evvinor.db.PzEntity;
import rs.evvinor.db.PzEntityFilter;
import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.commons.PzFirma;
import rs.evvinor.db.entity.Faktura;
import rs.evvinor.db.entity.Fakturausluga;
import rs.evvinor.db.entity.Komitent;
import rs.evvinor.db.entity.Radnajedinica;
import rs.evvinor.reports.PzReportManager;
import rs.evvinor.reports.PzTableDataSource;
import rs.evvinor.sifarnici.gui.PzDialogKomintenti;
import rs.evvinor.swing.PzButton;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.PzRadioGroup;
import rs.evvinor.swing.PzScrollableTableEntity;
import rs.evvinor.swing.PzStatusBar;
import rs.evvinor.swing.PzToolBarIcon;
import rs.evvinor.swing.PzWorkerDialog;
import rs.evvinor.swing.event.PzButtonPanelSelectionListener;
import rs.evvinor.swing.event.PzRadioGroupEvent;
import rs.evvinor.swing.event.PzRadioGroupListener;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;
import rs.evvinor.swing.fields.PzDateField;
import rs.evvinor.swing.fields.PzDoubleField;
import rs.evvinor.swing.fields.PzFieldImpl;
import rs.evvinor.swing.fields.PzNumericOnlyTextField;
import rs.evvinor.swing.fields.PzTextField;
import rs.evvinor.swing.renderers.PzTableCellRenderer;
import rs.evvinor.swing.util.PzGradient;
import rs.evvinor.util.PzDateUtility;

public class PzDialogFakturaPregled extends PzDialog {
	private static final long serialVersionUID = -7745443644331406254L;

	protected static Faktura selected = null;
	
	private PzTextField oznDokument;
	private JLabel jLabel2;
	private JLabel jLabel1;
	private PzPanel pnlPretraga;
	private PzPanel panelContent;
	private JPanel panelTableAndData;
	private JLabel jLabel4;
	private JLabel jLabel5;
	private JSeparator jSeparator1;
	private PzNumericOnlyTextField sfrKomitenta;
	private PzPanel rightPanel;
	private PzPanel leftPanel;
	private PzRadioGroup<String> panelKupac;
	private PzRadioGroup<String> panelIzbor;
	private PzDoubleField dbl4;
	private JSeparator jSeparator2;
	private PzToolBarIcon icnSlika;
	private JLabel lbl4;
	private PzPanel pnlSumarneVrednosti;
	private JTextField nazKomitenta;
	private PzToolBarIcon icnStorniraj;
	private PzDateField datumDO;
	private PzDateField datumOD;
	private PzScrollableTableEntity table;
	private JScrollPane scrollPane;
	private JToolBar toolbar;
	private String tipDokumenta;
	private Radnajedinica rj;
	private PzToolBarIcon icnPriprema;
	private String izvestaj;
	
	/**
	 * Status filter read by the search: 0 keeps rows with storno=0, 1 keeps rows with storno=1,
	 * and 2 keeps any row with storno below 2. It defaults to 2 to match the initial "Sve" choice.
	 */
	private int izbor = 2;
	/**
	 * Set together with izbor: "<" for all statuses and "=" for a single one. setSumarneVrednosti
	 * keeps only negative amounts when it holds "-".
	 */
	private String op = "<";
	
	
	/**
	 * Template invoice that shouldBeShown fills with the document type and the archive flag.
	 */
	private Faktura f = null;
	private final Fakturausluga fUsluga= null;
	/**
	 * Open result of the last search, which also backs the table rows. It is closed before a new
	 * search replaces it and when the window closes.
	 */
	private ScrollableCursor cursor = null;
	/**
	 * Raised when the window closes and cleared when a search starts. The event-thread update
	 * checks it, so a cursor that arrives after closing is closed instead of stored.
	 */
	private boolean zatvoren = false;
	private final int idDokColumnIndex = -1;
	/**
	 * Identifier given to the table after each search; shouldBeShown sets it to TABLE_FAKTURA.
	 */
	private String tableID = "";
	private final Vector<PzEntity> data = null;
	private final boolean prodajna = false;
	private PzStatusBar statusBar;
	private final JLabel jlStatusBar = new JLabel();
	/**
	 * Holds the row count of the last search. The print action parses this text, so its initial
	 * empty value blocks printing until a search has run.
	 */
	private final JLabel brDok = new JLabel("");
	private PzPanel mainPanel = new PzPanel();
	private PzButton btnTrazi;
	private PzToolBarIcon icnUpitNZK;
	

	/**
	 * Each constructor builds the components through initGUI. The table itself is created later,
	 * by postInit.
	 */
	public PzDialogFakturaPregled(JFrame frame, String parameter) {
		super(frame);
		initGUI();
		mainPanel.repaint();
    }
    public PzDialogFakturaPregled(PzDialog parent) {
    	super(parent);
		initGUI();
		mainPanel.repaint();
	}
    
    public PzDialogFakturaPregled(JFrame parent) {
    	super(parent);
    	initGUI();
		mainPanel.repaint();
    }
    
    public PzDialogFakturaPregled(PzDialog parent, String parameter) {
    	super(parent);
    	initGUI();
    }
	/**
	 * For callers that only browse: hides the reversal action and its separator and locks the
	 * status choice at its current value. Focus starts on the start-date field.
	 */
	public void disableStorno(){
		icnStorniraj.setVisible(false);
		jSeparator1.setVisible(false);
		panelIzbor.setEnabled(false);
		setFirstComponentInFocus(datumOD);
	}
    
	@Override
	protected void thisWindowClosing(WindowEvent evt){
		super.thisWindowClosing(evt);
		zatvoren = true;
		if(cursor != null){
			cursor.close();
		}
	}

	/**
	 * Relabels the total as the invoiced amount, sets the title and creates a fresh table bound to
	 * Faktura. The table enters the scroll pane only after a search, so it stays out of view until
	 * then.
	 */
	public void postInit(){
        jSeparator2.setVisible(false);
        lbl4.setText("Fakturisan iznos");
        setTitle("Fakture privremene situacije iz arhive");
        table = new PzScrollableTableEntity(Faktura.class);
        table.setOpaque(false);
    }
 
    /**
     * Sums column 5, the net amount, over cursor.size() rows, so it must run after table.read has
     * filled the table from the same cursor. Storno rows already hold negated amounts, so rows of
     * 1000, -400 and an empty cell give a total of 600. Positive amounts are left out only when op
     * is "-". It also writes the row count into the status bar.
     */
    public void setSumarneVrednosti() {
		double rez = 0;
    	for(int i= 0;i<cursor.size();i++){
			if(table.getValueAt(i, 5)!=null){
				double iznos = Double.valueOf(table.getValueAt(i, 5).toString());    		
				if(op.equals("-")){
					if(iznos < 0){
						rez +=iznos;
					}
				}else{
					rez += iznos;
				}
			}
		}
    	dbl4.setVal(rez);
    	brDok.setText(cursor.size()+"");
	}
    
	/**
	 * Turns on gradient painting, using the session's "gradient" parameter when it is set and the
	 * default gradient otherwise.
	 */
	private void paintPanel() {
		mainPanel.setPaintGradient(true);
		if (getSession().getParameter("gradient") != null) {
			mainPanel.setGradient((PzGradient) getSession().getParameter(
					"gradient"));
		} else {
			mainPanel.setGradient(PzGradient.DEFAULT_GRADIENT);
		}
	}

	/**
	 * Builds the layout: a toolbar on top, the search panel and the table with its total in the
	 * middle, and a status bar with the document count at the bottom. Any exception is passed to
	 * the shared handler and printed, so it does not propagate out of the constructor.
	 */
	private void initGUI() {
		try {
			{
				BorderLayout thisLayout = new BorderLayout();
				getContentPane().setLayout(thisLayout);
				{
					mainPanel = new PzPanel();
					mainPanel.setLayout(new BorderLayout());
					getContentPane().add(mainPanel, BorderLayout.CENTER);
					{
						panelContent = new PzPanel();
						GridBagLayout jPanel2Layout = new GridBagLayout();
						panelContent.setLayout(jPanel2Layout);
						mainPanel.add(panelContent,BorderLayout.CENTER);
						// Row 0 holds the search panel and rows 1 to 3 hold the table area, which
						// is the only part that gets vertical weight.
						jPanel2Layout.rowWeights = new double[] { 0.0, 0.1, 0.1,0.1 };
						jPanel2Layout.rowHeights = new int[] { 7, 7, 7,7 };
						jPanel2Layout.columnWeights = new double[] { 0.0, 0.0,0.0, 0.1 };
						jPanel2Layout.columnWidths = new int[] { 7, 7, 7, 7 };
						panelContent.setOpaque(false);
						{
							panelTableAndData = new JPanel();
							panelContent.add(panelTableAndData,new GridBagConstraints(0, 1, 4, 3, 0.0, 0.0,GridBagConstraints.CENTER, GridBagConstraints.BOTH,new Insets(5, 12, 10, 12), 0, 0));
							BorderLayout jPanel1Layout = new BorderLayout();
							panelTableAndData.setLayout(jPanel1Layout);
							panelTableAndData.setOpaque(false);
							{
								scrollPane = new JScrollPane();
								panelTableAndData.add(scrollPane,BorderLayout.CENTER);
								scrollPane.setBackground(new java.awt.Color(
										255, 255, 255));
								scrollPane.setOpaque(false);
								scrollPane
										.setPreferredSize(new java.awt.Dimension(
												984, 300));
							}
							{
								pnlSumarneVrednosti = new PzPanel();
								panelTableAndData.add(pnlSumarneVrednosti,BorderLayout.SOUTH);
								GridBagLayout pnlSumarneVrednostiLayout = new GridBagLayout();
								pnlSumarneVrednostiLayout.columnWidths = new int[] {36, 195, 130, 7, 130, 7 };
								pnlSumarneVrednostiLayout.rowHeights = new int[] {1,1,1};
								pnlSumarneVrednostiLayout.columnWeights = new double[] {
										0.0, 0.0, 0.0, 0.1, 0.0, 0.1 };
								pnlSumarneVrednostiLayout.rowWeights = new double[] { 0.0,0.0,0.0 };
								pnlSumarneVrednosti
										.setLayout(pnlSumarneVrednostiLayout);
								pnlSumarneVrednosti.setOpaque(false);
								{
									lbl4 = new JLabel();
									pnlSumarneVrednosti.add(lbl4,new GridBagConstraints(1,0,1,1,0.0, 0.0,GridBagConstraints.EAST,GridBagConstraints.NONE,new Insets(12, 0, 0, 5), 0,0));
								}
								{
									// Read-only, non-focusable field that shows the total written
									// by setSumarneVrednosti.
									dbl4 = new PzDoubleField();
									pnlSumarneVrednosti.add(dbl4,new GridBagConstraints(2,0,1,1,0.0, 0.0,GridBagConstraints.CENTER,GridBagConstraints.BOTH,new Insets(15, 0, 3, 0),0, 0));
									dbl4.setFont(new java.awt.Font("Tahoma",java.awt.Font.BOLD,14));
									dbl4.setEditable(false);
									dbl4.setForeground(new java.awt.Color(0,0,160));
									dbl4.setFocusable(false);
								}
							}
						}
						{
							pnlPretraga = new PzPanel();
							panelContent.add(pnlPretraga, new GridBagConstraints(0, 0, 4, 1, 0.0, 0.0,GridBagConstraints.CENTER, GridBagConstraints.BOTH,new Insets(10, 10, 0, 10), 0, 0));
							GridBagLayout panelPretragaLayout = new GridBagLayout();
							pnlPretraga.setBorder(BorderFactory.createTitledBorder(null, "Pretraga",
									TitledBorder.LEADING,TitledBorder.DEFAULT_POSITION));
							panelPretragaLayout.rowWeights = new double[] { 0.0,0.0, 0.0 };
							panelPretragaLayout.rowHeights = new int[] { 10, 25, 25};
							panelPretragaLayout.columnWeights = new double[] {0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0,0.1, 0.1 };
							panelPretragaLayout.columnWidths = new int[] { 20, 87, 97, 50, 120, 100, 100, 20, 7 };
							pnlPretraga.setLayout(panelPretragaLayout);
							pnlPretraga.setVerifyInputWhenFocusTarget(false);
							pnlPretraga.setTransferFocusOnEnter(true);
							pnlPretraga.setOpaque(false);
							{
								rightPanel = new PzPanel();
								GridBagLayout rightPanelLayout = new GridBagLayout();
								pnlPretraga.add(rightPanel, new GridBagConstraints(4, 1, 5, 1, 0.0, 0.0,GridBagConstraints.CENTER, GridBagConstraints.BOTH,new Insets(0, 0, 0, 5), 0, 0));
								rightPanelLayout.rowWeights = new double[] { 0.1,0.0, 0.0 };
								rightPanelLayout.rowHeights = new int[] { 7, 25, 25 };
								rightPanelLayout.columnWeights = new double[] { 0.0,0.0, 0.0, 0.1, 0.1 };
								rightPanelLayout.columnWidths = new int[] { 82, 84, 79, 7, 7 };
								rightPanel.setLayout(rightPanelLayout);
								rightPanel.setOpaque(false);
								{
									jLabel1 = new JLabel();
									rightPanel.add(jLabel1,new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,GridBagConstraints.EAST, GridBagConstraints.NONE,new Insets(0, 0, 0, 2), 0, 0));
									jLabel1.setText("Komitent:");
								}
								{
									jLabel2 = new JLabel();
									rightPanel.add(jLabel2,new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0,GridBagConstraints.EAST, GridBagConstraints.NONE,new Insets(0, 0, 0, 2), 0, 0));
									jLabel2.setText("Dokument:");
								}
								{
									oznDokument = new PzTextField();
									rightPanel.add(oznDokument,new GridBagConstraints(1, 2, 2, 1, 0.0, 0.0,GridBagConstraints.CENTER, GridBagConstraints.BOTH,new Insets(0, 0, 1, 0), 0, 0));
									oznDokument.setFont(new java.awt.Font("Tahoma",java.awt.Font.PLAIN,14));
									// Caps the document mark at 15 characters. A non-empty value
									// adds an exact-match clause to the search.
									oznDokument.setMaxLength(15);
								}
								{
									sfrKomitenta = new PzNumericOnlyTextField();
									rightPanel.add(sfrKomitenta,new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0,GridBagConstraints.CENTER, GridBagConstraints.BOTH,new Insets(0, 0, 1, 0), 0, 0));
									sfrKomitenta.setFont(new java.awt.Font("Tahoma",java.awt.Font.PLAIN,14));
									// Links the code field to the Komitent lookup dialog; a chosen
									// customer comes back through setEntity. The field starts
									// unfocusable because "Svi kupci" is the default choice.
									sfrKomitenta.setFKField(Komitent.class, PzDialogKomintenti.class, true, null);
									sfrKomitenta.setFocusable(false);
								}
								{
									// Customer scope. The listener below keeps the code and name
									// fields in line with the choice.
									panelKupac = new PzRadioGroup<String>(new String[]{"Svi kupci","Izabrani kupac"});
									rightPanel.add(panelKupac,new GridBagConstraints(1, 0, 2, 1, 0.0, 0.0,GridBagConstraints.WEST, GridBagConstraints.NONE,new Insets(0, 0, 0, 0), 0, 0));
									panelKupac.setSelectedValue("Svi kupci");
									panelKupac.setOpaque(false);
									panelKupac.addRadioGroupListener(new PzRadioGroupListener(){
										public void selectionChanged(PzRadioGroupEvent evt){
											// Only SELECTED is acted on. Choosing "Svi
											// kupci" clears the code, which is what drops the
											// customer clause, because the search filters only on
											// a nonzero code.
											if(evt.getStateChange() == ItemEvent.SELECTED){
												if(evt.getValue().equals("Svi kupci")){
													sfrKomitenta.setFocusable(false);
													sfrKomitenta.setText("");
													nazKomitenta.setText("SVI KUPCI");
												}else{
													nazKomitenta.setText("");
													sfrKomitenta.setFocusable(true);
												}
											}
										}
									});
								}
								{
									nazKomitenta = new JTextField();
									rightPanel.add(nazKomitenta,new GridBagConstraints(2, 1, 3, 1, 0.0, 0.0,GridBagConstraints.CENTER, GridBagConstraints.BOTH,new Insets(0, 3, 1, 0), 0, 0));
									nazKomitenta.setFocusable(false);
									nazKomitenta.setFont(new java.awt.Font("Tahoma",java.awt.Font.PLAIN,14));
									nazKomitenta.setText("SVI KUPCI");
								}
							}
							{
								leftPanel = new PzPanel();
								GridBagLayout leftPanelLayout = new GridBagLayout();
								pnlPretraga.add(leftPanel, new GridBagConstraints(1, 1, 2, 1, 0.0, 0.0,GridBagConstraints.CENTER, GridBagConstraints.BOTH,new Insets(0, 0, 0, 5), 0, 0));
								leftPanelLayout.rowWeights = new double[] { 0.1, 0.0, 0.0 };
								leftPanelLayout.rowHeights = new int[] { 7, 25, 25 };
								leftPanelLayout.columnWeights = new double[] { 0.0,0.1 };
								leftPanelLayout.columnWidths = new int[] { 90, 7 };
								leftPanel.setLayout(leftPanelLayout);
								leftPanel.setOpaque(false);
								{
									jLabel4 = new JLabel();
									leftPanel.add(jLabel4,new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,GridBagConstraints.EAST, GridBagConstraints.NONE,new Insets(0, 0, 0, 2), 0, 0));
									jLabel4.setText("Početni datum:");
								}
								{
									jLabel5 = new JLabel();
									leftPanel.add(jLabel5,new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0,GridBagConstraints.EAST, GridBagConstraints.NONE,new Insets(0, 0, 0, 2), 0, 0));
									jLabel5.setText("Krajnji datum:");
								}
								{
									datumOD = new PzDateField();
									leftPanel.add(datumOD,new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0,GridBagConstraints.CENTER, GridBagConstraints.BOTH,new Insets(0, 0, 1, 0), 0, 0));
									datumOD.setFont(new java.awt.Font("Tahoma",java.awt.Font.PLAIN,14));
									// The default date range runs from the first day of the
									// current year to today.
									datumOD.setVal(PzDateUtility.getFirstDayOfCurrentYear());
								}
								{
									datumDO = new PzDateField();
									leftPanel.add(datumDO,new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0,GridBagConstraints.CENTER, GridBagConstraints.BOTH,new Insets(0, 0, 1, 0), 0, 0));
									datumDO.setFont(new java.awt.Font("Tahoma",java.awt.Font.PLAIN,14));
									datumDO.setDefaultDate(PzDateUtility.getCurrentDate());
								}
								{
									// Status choice, mapped by the listener below to izbor and op.
									// "Storno" also disables the reversal icon, which matches the
									// reversal action's refusal to reverse a storno document.
									panelIzbor = new PzRadioGroup<String>(new String[]{"Sve","Faktura","Storno"});
									leftPanel.add(panelIzbor,new GridBagConstraints(0, 0, 2, 1, 0.0, 0.0,GridBagConstraints.CENTER, GridBagConstraints.NONE,new Insets(0, 0, 0, 0), 0, 0));
									panelIzbor.setSelectedValue("Sve");
									panelIzbor.setOpaque(false);
									panelIzbor.addRadioGroupListener(new PzRadioGroupListener(){
										public void selectionChanged(PzRadioGroupEvent evt){
											if(evt.getStateChange() == ItemEvent.SELECTED){
												if(evt.getValue().equals("Faktura")){
													icnStorniraj.setEnabled(true);
													op = "=";
													izbor = 0;
												}else if(evt.getValue().equals("Storno")){
													icnStorniraj.setEnabled(false);
													op = "=";
													izbor = 1;	
												}else{
													icnStorniraj.setEnabled(true);
													op = "<";
													izbor = 2;
												}
											}
										}
									});
								}
							}
							{
								btnTrazi = new PzButton();
								pnlPretraga.add(btnTrazi, new GridBagConstraints(2, 2, 1, 1, 0.0, 0.0,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,new Insets(5, 4, 0, 5), 0, 0));
								btnTrazi.setText("Traži");
								btnTrazi.setBounds(90, 3, 126, 33);
								btnTrazi.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/proizvodnja/resource/img/find.png")));
								// The dialog handles the click itself: actionPerformed matches the
								// "trazi" command, and refreshData reuses this button.
								btnTrazi.addActionListener(this);
								btnTrazi.setActionCommand("trazi");
								
							}
						}
					}
					{
						toolbar = new JToolBar();
						toolbar.setFloatable(false);
						mainPanel.add(toolbar, BorderLayout.NORTH);
						FlowLayout toolbarLayout = new FlowLayout();
						toolbarLayout.setAlignment(FlowLayout.LEFT);
						toolbar.setLayout(toolbarLayout);
						toolbar.setOpaque(false);
						{
							icnSlika = new PzToolBarIcon();
							toolbar.add(icnSlika);
							icnSlika.setText("Slika|dokumenta|(F2)");
							icnSlika.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/proizvodnja/resource/img/presentation_chart.png")));
							// Each toolbar icon sends its action command to actionPerformed on
							// click or through its shortcut.
							icnSlika.setActionCommand("slika");
							icnSlika.addActionListener(this);
							icnSlika.setShortcut("F2");
						}
						{
							icnPriprema = new PzToolBarIcon();
							toolbar.add(icnPriprema);
							icnPriprema.setText("Priprema|za štampu|(ALT+S)");
							icnPriprema.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/proizvodnja/resource/img/printer_view.png")));
							icnPriprema.setActionCommand("priprema");
							icnPriprema.addActionListener(this);
							icnPriprema.setShortcut("ALT+S");
						}
						
						{
							icnUpitNZK = new PzToolBarIcon();
							toolbar.add(icnUpitNZK);
							icnUpitNZK.setText("Upit|u NZK|(F5)");
							icnUpitNZK.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/proizvodnja/resource/img/nzk.png")));
							icnUpitNZK.setActionCommand("nzk");
							icnUpitNZK.setBounds(-30, 0, 58, 84);
							icnUpitNZK.addActionListener(this);
							icnUpitNZK.setShortcut("f5");
						}
						{
							jSeparator2 = new JSeparator();
							toolbar.add(jSeparator2);
							jSeparator2.setOrientation(SwingConstants.VERTICAL);
							jSeparator2.setPreferredSize(new Dimension(8,75));
						}
						{
							jSeparator1 = new JSeparator();
							toolbar.add(jSeparator1);
							jSeparator1
									.setOrientation(SwingConstants.VERTICAL);
							jSeparator1.setPreferredSize(new java.awt.Dimension(2, 75));
						}
						{
							icnStorniraj = new PzToolBarIcon();
							toolbar.add(icnStorniraj);
							icnStorniraj.setText("Storniranje|dokumenta|(F10)");
							icnStorniraj.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/proizvodnja/resource/img/document_edit.png")));
							// Command string that actionPerformed matches to open the reversal
							// dialog.
							icnStorniraj.setActionCommand("PzDialogStornoFakture");
							icnStorniraj.addActionListener(this);
							icnStorniraj.setShortcut("f10");

						}
						
					}
					{
						
						statusBar = new PzStatusBar();
						mainPanel.add(statusBar, BorderLayout.SOUTH);
						statusBar.add(jlStatusBar);
						jlStatusBar.setText("Broj dokumenata");
						statusBar.add(brDok);
						brDok.setFocusable(false);
						brDok.setOpaque(false);
						
					}
				}
			}
			this.setSize(950, 600);
			this.setMinimumSize(new Dimension(950, 600));
			pack();
			// Applies this class's Swing Application Framework resource map to the content pane's
			// components, after layout and packing.
			org.jdesktop.application.ResourceMap resourceMap = org.jdesktop.application.Application.getInstance().getContext().getResourceMap(getClass());
            resourceMap.injectComponents(getContentPane());
			
		} catch (Exception e) {
			PzMysqlExceptionHandler.handle(this, e);
			e.printStackTrace();
		}
	}
	// BUTTONS
	private PzButtonPanelSelectionListener getSelectionListener() {
        return new PzButtonPanelSelectionListener() {
            public void buttonSelected(AbstractButton b) {
                String ac = b.getActionCommand();
                if (ac.equals("faktura")){
                	icnStorniraj.setEnabled(true);
                	op = "=";
                	izbor = 0;
				}else if (ac.equals("storno")){
	            	icnStorniraj.setEnabled(false);
	            	op = "=";
	            	izbor = 1;
				}else if (ac.equals("sve")){
	            	icnStorniraj.setEnabled(false);
	            	op = "<";
	            	izbor = 2;
				}else if(ac.equals("svi")){
					sfrKomitenta.setEnabled(false);
					sfrKomitenta.setText("");
					nazKomitenta.setText("SVI KUPCI");
				}else if(ac.equals("izabrani")){
					nazKomitenta.setText("");
					sfrKomitenta.setEnabled(true);
					sfrKomitenta.requestFocus();
				}
            }
        };
    }

	@Override
	public void actionPerformed(ActionEvent event) {
		AbstractButton button = (AbstractButton) event.getSource();
		String actionCommand = button.getActionCommand();
		EntityManager em = PzEntityManager.getEm();
		try {
			if(actionCommand.startsWith("trazi")){
				
				// Releases the previous result before searching and clears zatvoren so the coming
				// update is accepted. The table stays hidden until done() shows it again.
				if(cursor != null){
					cursor.close();
					cursor = null;
				}
				zatvoren = false;
				scrollPane.setVisible(false);
				PzWorkerDialog.showStatus("Molimo sačekajte...", this);
				SwingWorker<Object, Object> worker = new SwingWorker<Object, Object>() {
					@Override
					protected Object doInBackground() throws Exception{
						// Separate entity manager owned by the worker and closed in its finally
						// block.
						EntityManager emPom = PzEntityManager.getEm();
						try {
							Query q = null;
							String upit = "";
							// Chooses the base query by izbor. Each variant keeps only archived
							// FAKTURA documents of subtype TRENUTNA_SITUACIJA within the inclusive
							// date range.
							if(izbor == 2){
								upit = "SELECT f FROM Faktura f WHERE f.storno<2 AND f.arhiviran=1 AND f.datum>=:datumOD AND f.datum<=:datumDO AND f.tip=:tip AND f.podTip=:podtip ";
							}else if(izbor == 1){
								upit = "SELECT f FROM Faktura f WHERE f.storno=1 AND f.arhiviran=1 AND f.datum>=:datumOD AND f.datum<=:datumDO AND f.tip=:tip AND f.podTip=:podtip ";
							}else if(izbor == 0){
								upit = "SELECT f FROM Faktura f WHERE f.storno=0 AND f.arhiviran=1 AND f.datum>=:datumOD AND f.datum<=:datumDO AND f.tip=:tip AND f.podTip=:podtip ";
							}
							// A zero code means no customer was chosen, so the clause is left out.
							// The parameter is bound below under the same condition, which keeps
							// the query and its parameters in step.
							if(sfrKomitenta.getIntVal() != 0){
								upit += " AND f.komitent.sfrKomitent=:komitent";
							}
							if(!oznDokument.getVal().equals("")){
								upit += " AND f.oznDokumenta=:oznaka";
							}
							// Orders by customer code and then by date, so each customer's
							// documents stay together.
							upit += " ORDER BY f.komitent.sfrKomitent, f.datum";
							q = emPom.createQuery(upit);
							q.setParameter("datumOD", datumOD.getVal());
							q.setParameter("datumDO", datumDO.getVal());
							q.setParameter("tip", "FAKTURA");
							q.setParameter("podtip", "TRENUTNA_SITUACIJA");
							if(sfrKomitenta.getIntVal() != 0){
								// The code is bound as its decimal string; for example, 42 becomes
								// "42".
								q.setParameter("komitent", sfrKomitenta.getIntVal()+"");    						   
							}
							if(!oznDokument.getVal().equals("")){
								q.setParameter("oznaka", oznDokument.getVal());
							}
							// With the EclipseLink scrollable-cursor hint, getSingleResult returns
							// a cursor over the matching rows instead of one entity.
							q.setHint("eclipselink.cursor.scrollable", "True");
							final ScrollableCursor noviCursor = (ScrollableCursor) q.getSingleResult();
							// The table, the components and the cursor field are updated on the event thread.
							FutureTask<Object> azuriranje = new FutureTask<Object>(new Callable<Object>() {
								public Object call() throws Exception {
							// The dialog was closed while the query ran, so the new cursor is
							// closed and nothing is shown.
							if(zatvoren){
								noviCursor.close();
								return null;
							}
							if(cursor != null){
								cursor.close();
							}
							cursor = noviCursor;
							// Maps each invoice to the ten columns named below. For a storno
							// document (storno not 0) every amount is negated, so sums net out: a
							// net of 1000 and a gross of 1200 show as -1000 and -200 PDV. The
							// three cost columns parse the invoice's materijal, rad and
							// indtroskovi parameters as BigDecimal.
							table.setFilter(new PzEntityFilter() {
								public Object[] getValues(PzEntity entity) {
									Faktura f = (Faktura)entity;
									return new Object[] { 
												f.getKomitent().getSfrKomitent() ,
												f.getKomitent().getNaziv(),
												f.getOznDokumenta(),
												f.getRadninalog().getOznRadniNalog(),
												f.getDatum(),
												f.getStorno() == 0 ? f.getIznosBezPoreza() : f.getIznosBezPoreza().negate(),
												f.getStorno() == 0 ? f.getIznos().subtract(f.getIznosBezPoreza()) : f.getIznos().subtract(f.getIznosBezPoreza()).negate(),
												f.getStorno() == 0 ? new BigDecimal(f.getFakturaparameter(f.getIdDok(),"materijal").getValue()) : new BigDecimal(f.getFakturaparameter(f.getIdDok(),"materijal").getValue()).negate() ,
												f.getStorno() == 0 ? new BigDecimal(f.getFakturaparameter(f.getIdDok(),"rad").getValue()) : new BigDecimal(f.getFakturaparameter(f.getIdDok(),"rad").getValue()).negate() ,
												f.getStorno() == 0 ? new BigDecimal(f.getFakturaparameter(f.getIdDok(),"indtroskovi").getValue()) : new BigDecimal(f.getFakturaparameter(f.getIdDok(),"indtroskovi").getValue()).negate()
						};										}

								public String[] getColumnNames() {
									return new String[] {
											"Komitent",
											"Naziv komitenta",
											"Faktura",
											"Radni nalog",
											"Datum",
											"Iznos bez PDV",
											"PDV",
											"Dir. materijal",
											"Dir. rad",
											"Ind. troskovi"
									};
								}
							});
							
							// Fills the table from the cursor first, because the total that
							// follows reads the table rows just filled.
							table.read(cursor);  
							setSumarneVrednosti();
							try{
								// JTable.getColumn throws IllegalArgumentException when no column
								// has this identifier, and the catch swallows it so the update
								// goes on. When the column exists, it shows 1 as DA and any other
								// value as NE.
								table.getColumn("Proknjižen").setCellRenderer(new PzTableCellRenderer(){
					
									@Override
									public Component getTableCellRendererComponent(
											JTable table, 
											Object value, 
											boolean isSelected,
											boolean hasFocus,
											int row, int column) {
										return table.getDefaultRenderer(Object.class).getTableCellRendererComponent(table,
												(value.toString().equals("1")? "DA" : "NE"),
												isSelected, hasFocus, row, column);
									}
									
								});
							}catch(Exception e){
								//ignorisati
							}
							table.setId(tableID);
							scrollPane.setViewportView(table);
							// Selects and focuses the first row when the search found any rows.
							if(cursor.size()>0){
								table.setRowSelectionInterval(0, 0);
						        table.requestFocusInWindow();
								
						    }
								return null;
								}
							});
							// Runs the update on the event thread and blocks the worker until it
							// finishes. A failure inside is unwrapped from ExecutionException and
							// rethrown, so the catch below handles it like a query error.
							SwingUtilities.invokeLater(azuriranje);
							try{
								azuriranje.get();
							}catch(ExecutionException ee){
								throw ee.getCause() instanceof Exception ? (Exception) ee.getCause() : ee;
							}
						} catch (Exception e) {
							// Errors are handled here rather than thrown, so done() still runs,
							// shows the table again and hides the wait status.
							if(emPom.getTransaction().isActive()){
								emPom.getTransaction().rollback();
							}
							PzMysqlExceptionHandler.handle(null, e);
						}finally{
							emPom.close();
						}
						return false;
					}
					@Override
					protected void done(){
						scrollPane.setVisible(true);
						PzWorkerDialog.hideStatus();
					}
				};
				worker.execute();
				
			}
			else if(actionCommand.equals("slika")){
				// The single-document report needs a selected row.
				if(table!=null && table.getSelectedRow()!=-1){
					izvestaj = "slika";
					showReport();
				}
			}
			else if(actionCommand.equals("nzk")){ 
				// Hands the selected invoice and this dialog to the service registered as
				// NZK_SERVICE. Nothing happens when the table is empty.
				if(table.getRowCount() == 0){
					return;
				}
				PzGenericService gs = PzApplication.getApplication().getGenericServiceRegistry().getService("NZK_SERVICE");
				HashMap<Object,Object> params = new HashMap<Object,Object>();
				params.put("NZK_DOKUMENT", table.getSelectedEntity()); 
				params.put("NZK_PARENT_DIALOG", this);
				gs.run(params);
			}
			else if(actionCommand.equals("priprema")){
				if(table!=null){
					int brojDok = 0;
					try{
						// Prints only when the last search counted at least one document. Before
						// any search the count text is empty, so parseInt throws and the action is
						// skipped without a message.
						brojDok = Integer.parseInt(brDok.getText());
						if(brojDok >= 1){
							izvestaj = "priprema";
							showReport();
						}
					}catch(NumberFormatException e1){
						//ignorise
					}
				}
			}
			else if(actionCommand.equals("PzDialogStornoFakture")){
				if(table!=null && table.getSelectedRow()!=-1){
					Faktura faktura = (Faktura)table.getSelectedEntity();
					boolean status = false;
					// Refuses reversal of a storno document, and of a document whose
					// getOriginals() is non-empty, which is taken to mean it was already reversed.
					if(faktura.getStorno() == 1){
						JOptionPane.showMessageDialog(this, "Storno dokument! Storniranje nije moguće!","Informacija",JOptionPane.INFORMATION_MESSAGE);
					}else{
						if(faktura.getOriginals()==null || faktura.getOriginals().size()==0){
							status = true;
						}else{
							JOptionPane.showMessageDialog(this, "Dokument je storniran! Storniranje nije moguće!","Informacija",JOptionPane.INFORMATION_MESSAGE);
						}
						if(status){
							// The storno dialog reads the invoice and the search-origin flag from
							// session parameters. Once the dialog returns, the search runs again
							// with the same filters.
							getSession().putParameter("faktura", faktura);
							getSession().putParameter("pozivIzPretrage", true);
							showDialog(PzDialogStornoFakture.class);
							// refresh table
							btnTrazi.doClick();
						}
					}
				}
			}
		} catch (Exception e) {
			if(em.getTransaction().isActive()){
				em.getTransaction().rollback();
			}
			PzMysqlExceptionHandler.handle(this, e);
		}finally{
			em.close();
		}
	}
    /**
     * Prepares the dialog before it is shown. It paints the background, sets the template invoice
     * f as archived with no work unit, assigns the dialog and table ids, and creates the table
     * through postInit. It always returns true.
     */
    public boolean shouldBeShown() {
    	paintPanel();
    	f = new Faktura();
    	f.setTip(tipDokumenta);
        f.setArhiviran((short)1);
        f.setRadnajedinica(null);
        tableID = "TABLE_FAKTURA";
        setId("FAKTURA");
        postInit();
    	return true;
    }
    
    /**
     * Builds no components. Only the implicit no-argument base constructor runs, so the fields
     * that initGUI would set stay null.
     */
    public PzDialogFakturaPregled(Boolean initGUI) {
    }
    
    @SuppressWarnings("unchecked")
	public void setEntity(PzEntity entity, Component component) {
        if (entity instanceof Komitent) {
            (((PzFieldImpl) component)).setVal(((Komitent) entity).getSfrKomitent());
            nazKomitenta.setText(((Komitent)entity).getNaziv());
        } 
    }
    /**
     * Shows the report named by izvestaj. "slika" renders the selected invoice. "priprema" prints
     * the whole table through a compiled Jasper report, passing the firm record as extra data and
     * the searched date range, today's date and a title as parameters.
     */
    public void showReport(){
    	try{
    		
    		if(izvestaj.equals("slika")){
    			
    			Faktura selectedEntity = (Faktura)table.getSelectedEntity();
				PzReportManager.createAndShowReport(this, (Faktura)table.getSelectedEntity());				
			}
			else if(izvestaj.equals("priprema")){
				Vector<PzEntity> data = new Vector<PzEntity>();
				data.add(PzFirma.getFirma());
				PzTableDataSource ds = new PzTableDataSource(table,data);
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("datumOd", datumOD.getVal());																		//datum od i do
				params.put("datumDo", datumDO.getVal());
				// Print date, taken as a java.sql.Date of the current moment.
				params.put("datum", new java.sql.Date(new java.util.Date().getTime()));
				String title = null;
				String fname = null;
				title = "PREGLED IZDATIH FAKTURA PRIVREMENIH SITUACIJA";
				fname = "rs/evvinor/reports/compiled/faktura.privremene.situacije.stampa.jasper";
				params.put("title", title);
				try {
					PzReportManager.createAndShowReport(this,ds,fname, params, title);
				} catch (Exception e) {
					PzMysqlExceptionHandler.handle(this, e);
				}
			}
    	}catch(Exception e){
    		PzMysqlExceptionHandler.handle(this, e);
    	}
    }
    
	/**
	 * Runs the search again with the current filters by clicking the search button in code.
	 */
	public void refreshData() {
		btnTrazi.doClick();
	}

}

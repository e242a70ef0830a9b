/*
 * Shows a dialog that splits a chosen month of the current year into up to five weeks and reports
 * sales per week, grouped by product group, manufacturer, supplier, customer or model, optionally
 * converted to a foreign currency. Entering a month runs the month field's verifier, which fills
 * the read-only week start and end fields from the month dates that setMonth cached. Confirming
 * runs setWeeks to turn those starts into date strings. A SwingWorker then builds two native SQL
 * queries from one text template and runs them: one grouped and read through a scrollable cursor,
 * the other giving a single row of month totals. showReports turns the totals into net weekly
 * amounts and passes them with the cursor to a compiled Jasper report, so the cursor, the totals
 * row and the week strings are shared fields each step reads from the one before it.
 */
package rs.evvinor.analitike.gui.pregledi.analizaNabavkeProdajeArtikala;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.persistence.EntityManager;
import javax.persistence.Query;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.InputVerifier;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingWorker;
import javax.swing.border.TitledBorder;

import net.sourceforge.jtimepiece.JTimepiece;

import org.eclipse.persistence.queries.ScrollableCursor;

import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.commons.PzFirma;
import rs.evvinor.db.entity.Valuta;
import rs.evvinor.exceptions.PzInfoException;
import rs.evvinor.globals.TipDokumentConfig;
import rs.evvinor.reports.PzReportManager;
import rs.evvinor.reports.engine.standard.PzDataSourceExtended;
import rs.evvinor.reports.engine.standard.PzResultSetDataSourceAdapter;
import rs.evvinor.sifarnici.gui.PzDialogRJ;
import rs.evvinor.swing.PzButton;
import rs.evvinor.swing.PzChoice;
import rs.evvinor.swing.PzComboBox;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.PzRadioGroup;
import rs.evvinor.swing.PzWorkerDialog;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;
import rs.evvinor.swing.fields.PzNumericOnlyTextField;
import rs.evvinor.swing.fields.PzTextField;
import rs.evvinor.swing.util.PzSwingUtility;
import rs.evvinor.util.PzDateUtility;

/**
 * PzDialog receives the confirm button's action through addActionListener(this), so
 * actionPerformed below is the only place the query run starts.
 */
public class PzDialogNedeljniPregled extends PzDialog {
	/**
	 * These labels are compared in both actionPerformed and showReports to pick the SQL fragments
	 * and the report's krit value, so both chains must use the same strings.
	 */
	private static final String PO_RGR = "Po robnim grupama";
	private static final String PO_PROIZVODJACU = "Po proizvođaču";
	private static final String PO_DOBAVLJACU = "Po dobavljaču";
	private static final String PO_KUPCIMA = "Po kupcima";
	private static final String PO_MODELU = "Po modelima";
	/**
	 * Static, so every open instance shares it; the verifier sets it to getDayOfWeek of the
	 * month's first day minus one and uses it to shorten week 1.
	 */
	static private int FIRST_DAY_IN_WEEK = 0;
	/**
	 * Length of the chosen month, set by the verifier; each week end is clamped to it.
	 */
	static private int DAYS_IN_NONTH = 0;
	static private int LAST_DAYS_OF_NONTH = 0;
	/**
	 * Weeks 2 to 5 end WEEK-1 days after they start, while week 1 ends WEEK-FIRST_DAY_IN_WEEK days
	 * after day 1.
	 */
	static private int WEEK = 7;
	/**
	 * First day of each month of the current year, filled by setMonth and handed out by getDate as
	 * the month bounds used in the queries.
	 */
	private Date jan;
	private Date feb;
	private Date mar;
	private Date apr;
	private Date maj;
	private Date jun;
	private Date jul;
	private Date avg;
	private Date sep;
	private Date okt;
	private Date nov;
	private Date dec;
	private PzNumericOnlyTextField tfNedelja4Kraj;
	private PzNumericOnlyTextField tfNedelja4Poc;
	private JLabel lblNedelja4;
	private PzNumericOnlyTextField tfNedelja3Kraj;
	private PzNumericOnlyTextField tfNedelja3Poc;
	private JLabel lblNedelja3;
	private PzNumericOnlyTextField tfNedelja2Kraj;
	private PzNumericOnlyTextField tfNedelja2Poc;
	private JLabel lblNedela1;
	private PzNumericOnlyTextField tfNedelja1Kraj;
	private PzTextField tfNaziv;
	private JButton btnPotvrdi;
	private PzNumericOnlyTextField tfNedelja5Kraj;
	private PzNumericOnlyTextField tfNedelja5Poc;
	private JLabel lblNedelja5;
	private PzNumericOnlyTextField tfNedelja1Poc;
	private JLabel lblNedelja1;
	private PzNumericOnlyTextField tfMesec;
	private JLabel lblMesec;
	private PzPanel mainPanel;
	private PzPanel panelNedelje;
	private PzRadioGroup<String> panelRbs;
	/**
	 * Rows of month number and month name, indexed by month minus one; the verifier copies the
	 * name into tfNaziv.
	 */
	private final Object[][] niz;
	/**
	 * First day of the chosen month, set by the verifier and used in the report title.
	 */
	private Date date;
	/**
	 * Start dates of weeks 1 to 5 as yyyy-MM-dd text, set by setWeeks; in the query each week runs
	 * from its own start up to the next week's start.
	 */
	private String nedelja1;
	/**
	 * Kept open after the worker finishes because the report data source reads from it. It is
	 * closed at the start of the next run or when the dialog is disposed.
	 */
	private ScrollableCursor cursor = null;
	private PzPanel pnlValute;
	private PzComboBox cbValute;
	private String nedelja2;
	private String nedelja3;
	private String nedelja4;
	private String nedelja5;
	/**
	 * Single result row of the totals query: ten sums, a d1 sum and a d2 sum for each week in
	 * order, read by showReports.
	 */
	private Object[] sumaPoNedeljama;
	
		/**
		 * initGUI must run first because the verifier and postInit use the fields it creates; niz
		 * is assigned afterwards, which works because the verifier reads it only once the user
		 * leaves the month field.
		 */
		public PzDialogNedeljniPregled(JFrame frame) {
			super(frame);
			initGUI();
			niz = createOpsti();
			postInit();
		}
		
		/**
		 * Caches the month start dates before any month can be verified, then fills the currency
		 * combo with an empty choice followed by one choice per Valuta row, its name as text and
		 * its code as value, which the query matches against kurs.oznValuta.
		 */
		private void postInit(){
			setMonth();
			Query q = PzEntityManager.getEm().createQuery("Select v from Valuta v");
			Iterator<Valuta> i = q.getResultList().iterator();
			// An empty value is what the query code and showReports test to skip the exchange-rate
			// join and to label the report as Dinar.
			cbValute.addItem(new PzChoice("", ""));
			while (i.hasNext()) {
				Valuta v = i.next();
				cbValute.addItem(new PzChoice(v.getNaziv(),v.getOznValuta()));
			}
		}

		/**
		 * Builds the week-definition grid on the left, the grouping radio buttons and currency
		 * combo on the right and the confirm button below; any exception while building goes to
		 * PzMysqlExceptionHandler.
		 */
		private void initGUI() {
			try {
				BorderLayout thisLayout = new BorderLayout();
				getContentPane().setLayout(thisLayout);
				setTitle("Pregled nedeljnih realizacija");
				{
					mainPanel = new PzPanel();
					mainPanel.setPaintGradient(true);
					getContentPane().add(mainPanel,BorderLayout.CENTER);
					GridBagLayout mainPanelLayout = new GridBagLayout();
					mainPanelLayout.rowWeights = new double[] {0.0, 0.0, 0.1};
					mainPanelLayout.rowHeights = new int[] {7, 20, 20};
					mainPanelLayout.columnWeights = new double[] {0.0, 0.0, 0.1};
					mainPanelLayout.columnWidths = new int[] {283, 163, 7};
					mainPanel.setLayout(mainPanelLayout);
					mainPanel.setPreferredSize(new Dimension(497, 268));
					{
						panelRbs = new PzRadioGroup<String>(new String[]{PO_RGR, 
								PO_PROIZVODJACU, 
								PO_DOBAVLJACU,  
								PO_KUPCIMA,
								PO_MODELU});
						BoxLayout panelRBs2Layout = new BoxLayout(panelRbs, javax.swing.BoxLayout.Y_AXIS);
						panelRbs.setLayout(panelRBs2Layout);
						mainPanel.add(panelRbs, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(10, 10, 0, 0), 0, 0));
						panelRbs.setBorder(BorderFactory.createTitledBorder("Izbor pregleda"));
						// Product group is preselected, so a grouping is chosen whenever the query
						// is built.
						panelRbs.setSelectedValue(PO_RGR);
						panelRbs.setOpaque(false);
					}
					{
						pnlValute = new PzPanel();
						GridBagLayout pnlValuteLayout = new GridBagLayout();
						mainPanel.add(pnlValute, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 10, 0, 0), 0, 0));
						pnlValute.setBorder(BorderFactory.createTitledBorder("Izbor strane valute"));
						pnlValuteLayout.rowWeights = new double[] {0.1, 0.1, 0.1};
						pnlValuteLayout.rowHeights = new int[] {7, 7, 7};
						pnlValuteLayout.columnWeights = new double[] {0.1, 0.1, 0.1};
						pnlValuteLayout.columnWidths = new int[] {7, 7, 7};
						pnlValute.setLayout(pnlValuteLayout);
						{
							cbValute = new PzComboBox();
							pnlValute.add(cbValute, new GridBagConstraints(0, 1, 3, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
						}
					}
					{
						panelNedelje = new PzPanel();
						GridBagLayout panelNedeljeLayout = new GridBagLayout();
						// Spans two rows so the week grid sits beside both the radio group and the
						// currency panel.
						mainPanel.add(panelNedelje, new GridBagConstraints(0, 0, 1, 2, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(10, 10, 0, 0), 0, 0));
						panelNedelje.setBorder(BorderFactory.createTitledBorder(BorderFactory.createTitledBorder(""), "Definicija nedelja", TitledBorder.LEADING, TitledBorder.DEFAULT_POSITION));
						panelNedeljeLayout.rowWeights = new double[] {0.0, 0.0, 0.0, 0.0, 0.0, 0.0};
						panelNedeljeLayout.rowHeights = new int[] {7, 7, 7, 20, 7, 20};
						panelNedeljeLayout.columnWeights = new double[] {0.0, 0.0, 0.0, 0.1};
						panelNedeljeLayout.columnWidths = new int[] {88, 40, 40, 7};
						panelNedelje.setLayout(panelNedeljeLayout);
						{
							lblMesec = new JLabel();
							panelNedelje.add(lblMesec, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 3, 0), 0, 0));
							lblMesec.setText("Izaberite mesec");
						}
						{
							tfMesec = new PzNumericOnlyTextField();
							panelNedelje.add(tfMesec, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 3, 0), 0, 0));
							// Two digits are enough for 1 to 12; the verifier rejects any other
							// number.
							tfMesec.setMaxLength(2);
							// The verifier does the month field's work: a valid month recomputes
							// every week field, an invalid one clears the field and the month
							// name, and returning false keeps focus in the field as InputVerifier
							// does.
							tfMesec.setInputVerifier(new InputVerifier(){
								@Override
								public boolean verify(JComponent input) {
									if(tfMesec.getIntVal() > 0 && tfMesec.getIntVal() <= 12){
										date = getDate(tfMesec.getIntVal());
										// Example: if getDayOfWeek gives 3 for the first and the
										// month has 30 days, week 1 is 1 to 1+7-2 = 6, week 2 is 7
										// to 13, week 3 14 to 20, week 4 21 to 27, and week 5
										// starts at 28 and, since 28+7 >= 30, ends at 30.
										FIRST_DAY_IN_WEEK = PzDateUtility.
												getDayOfWeek(date)-1;
										// getNumberDayOfMonth takes the month minus one, the same
										// index setMonth uses for each month length.
										DAYS_IN_NONTH = PzDateUtility.
												getNumberDayOfMonth(tfMesec.getIntVal()-1);
										tfNaziv.setVal(niz[tfMesec.getIntVal()-1][1]);
										tfNedelja1Poc.setVal(1);
										tfNedelja1Kraj.setVal(tfNedelja1Poc.getIntVal()+WEEK-FIRST_DAY_IN_WEEK);
										// Each later week starts the day after the previous week's
										// end, or is left blank once the previous week already
										// reached the month's last day.
										tfNedelja2Poc.setVal(tfNedelja1Kraj.getIntVal() >= DAYS_IN_NONTH ? 
												"" : (tfNedelja1Kraj.getIntVal()+1));
										// A week whose start plus WEEK reaches the month length is
										// cut to end on the last day; otherwise it runs from start
										// to start+6.
										tfNedelja2Kraj.setVal(tfNedelja2Poc.getIntVal()+WEEK>= DAYS_IN_NONTH ? 
												DAYS_IN_NONTH : tfNedelja2Poc.getIntVal()+WEEK-1);
										tfNedelja3Poc.setVal(tfNedelja2Kraj.getIntVal() >= DAYS_IN_NONTH ? 
												"" : tfNedelja2Kraj.getIntVal()+1);
										tfNedelja3Kraj.setVal(tfNedelja3Poc.getIntVal()+WEEK >= DAYS_IN_NONTH ? 
												DAYS_IN_NONTH : tfNedelja3Poc.getIntVal()+WEEK-1);
										tfNedelja4Poc.setVal(tfNedelja3Kraj.getIntVal() >= DAYS_IN_NONTH ? 
												"" : tfNedelja3Kraj.getIntVal()+1);
										tfNedelja4Kraj.setVal(tfNedelja4Poc.getIntVal()+WEEK >= DAYS_IN_NONTH ? 
												DAYS_IN_NONTH : tfNedelja4Poc.getIntVal()+WEEK-1);
										// Week 5 is blank when week 4 already ends on the last
										// day; for example FIRST_DAY_IN_WEEK 1 and 28 days give
										// 1-7, 8-14, 15-21, 22-28 and no week 5.
										tfNedelja5Poc.setVal(tfNedelja4Kraj.getIntVal() >= DAYS_IN_NONTH ? 
												"" : tfNedelja4Kraj.getIntVal()+1);
										tfNedelja5Kraj.setVal(tfNedelja5Poc.getIntVal()+WEEK >= DAYS_IN_NONTH ? 
												DAYS_IN_NONTH : tfNedelja5Poc.getIntVal()+WEEK-1);
										return true;
									} else {
										PzSwingUtility.showInformationMessage(PzDialogNedeljniPregled.this, "Izbor meseca mora biti između 1 i 12!");
										tfMesec.setVal("");
										tfNaziv.setVal("");
									}
									return false;
								}
								
							});
						}
						{
							lblNedelja1 = new JLabel();
							panelNedelje.add(lblNedelja1, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 3, 0), 0, 0));
							lblNedelja1.setText("Nedelja 1");
						}
						{
							// Week fields are filled only by the verifier, so they take neither
							// focus nor edits.
							tfNedelja1Poc = new PzNumericOnlyTextField();
							panelNedelje.add(tfNedelja1Poc, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 3, 0), 0, 0));
							tfNedelja1Poc.setFocusable(false);
							tfNedelja1Poc.setEditable(false);
						}
						{
							tfNedelja1Kraj = new PzNumericOnlyTextField();
							panelNedelje.add(tfNedelja1Kraj, new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 3, 0), 0, 0));
							tfNedelja1Kraj.setFocusable(false);
							tfNedelja1Kraj.setEditable(false);
						}
						{
							lblNedela1 = new JLabel();
							panelNedelje.add(lblNedela1, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 3, 0), 0, 0));
							lblNedela1.setText("Nedelja 2");
						}
						{
							tfNedelja2Poc = new PzNumericOnlyTextField();
							panelNedelje.add(tfNedelja2Poc, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 3, 0), 0, 0));
							tfNedelja2Poc.setFocusable(false);
							tfNedelja2Poc.setEditable(false);
						}
						{
							tfNedelja2Kraj = new PzNumericOnlyTextField();
							panelNedelje.add(tfNedelja2Kraj, new GridBagConstraints(2, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 3, 0), 0, 0));
							tfNedelja2Kraj.setFocusable(false);
							tfNedelja2Kraj.setEditable(false);
						}
						{
							lblNedelja3 = new JLabel();
							panelNedelje.add(lblNedelja3, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 3, 0), 0, 0));
							lblNedelja3.setText("Nedelja 3");
						}
						{
							tfNedelja3Poc = new PzNumericOnlyTextField();
							panelNedelje.add(tfNedelja3Poc, new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 3, 0), 0, 0));
							tfNedelja3Poc.setFocusable(false);
							tfNedelja3Poc.setEditable(false);
						}
						{
							tfNedelja3Kraj = new PzNumericOnlyTextField();
							panelNedelje.add(tfNedelja3Kraj, new GridBagConstraints(2, 3, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 3, 0), 0, 0));
							tfNedelja3Kraj.setFocusable(false);
							tfNedelja3Kraj.setEditable(false);
						}
						{
							lblNedelja4 = new JLabel();
							panelNedelje.add(lblNedelja4, new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 3, 0), 0, 0));
							lblNedelja4.setText("Nedelja 4");
						}
						{
							tfNedelja4Poc = new PzNumericOnlyTextField();
							panelNedelje.add(tfNedelja4Poc, new GridBagConstraints(1, 4, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 3, 0), 0, 0));
							tfNedelja4Poc.setFocusable(false);
							tfNedelja4Poc.setEditable(false);
						}
						{
							tfNedelja4Kraj = new PzNumericOnlyTextField();
							panelNedelje.add(tfNedelja4Kraj, new GridBagConstraints(2, 4, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 3, 0), 0, 0));
							tfNedelja4Kraj.setFocusable(false);
							tfNedelja4Kraj.setEditable(false);
						}
						{
							lblNedelja5 = new JLabel();
							panelNedelje.add(lblNedelja5, new GridBagConstraints(0, 5, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 3, 0), 0, 0));
							lblNedelja5.setText("Nedelja 5");
						}
						{
							tfNedelja5Poc = new PzNumericOnlyTextField();
							panelNedelje.add(tfNedelja5Poc, new GridBagConstraints(1, 5, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 3, 0), 0, 0));
							tfNedelja5Poc.setFocusable(false);
							tfNedelja5Poc.setEditable(false);
						}
						{
							tfNedelja5Kraj = new PzNumericOnlyTextField();
							panelNedelje.add(tfNedelja5Kraj, new GridBagConstraints(2, 5, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 3, 0), 0, 0));
							tfNedelja5Kraj.setFocusable(false);
							tfNedelja5Kraj.setEditable(false);
						}
						{
							// Shows the chosen month's name from niz; it is read-only like the
							// week fields.
							tfNaziv = new PzTextField();
							panelNedelje.add(tfNaziv, new GridBagConstraints(2, 0, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 3, 0), 0, 0));
							tfNaziv.setEditable(false);
							tfNaziv.setFocusable(false);
						}
					}
					{
						// Its action command potvrdi is what actionPerformed checks before
						// starting a run.
						btnPotvrdi = new PzButton();
						mainPanel.add(btnPotvrdi, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 10, 0, 1), 0, 0));
						btnPotvrdi.setBounds(195, 12, 133, 30);
						btnPotvrdi.setText("Potvrdi");
						btnPotvrdi.setFont(new Font("Tahoma",Font.BOLD,12));
						btnPotvrdi.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/analitike/resource/img/check.png")));
						btnPotvrdi.setActionCommand("potvrdi");
						btnPotvrdi.addActionListener(this);
					}
				}
				// pack computes preferred sizes, and the fixed size set right after replaces the
				// packed size.
				pack();
				this.setSize(470, 298);
				setResizable(false);
			} catch (Exception e) {
				PzMysqlExceptionHandler.handle(this, e);
			}
		}

		/**
		 * Handles the confirm button by fixing the week dates on the event thread, showing the
		 * wait status and running the queries in a SwingWorker; a failure before the worker starts
		 * is reported and the status hidden.
		 */
		@Override
		public void actionPerformed(ActionEvent e) {
			PzButton button = (PzButton) e.getSource();
			String actionCommand = button.getActionCommand();
			if(actionCommand.equals("potvrdi")){
				try {
					// setWeeks reads the Swing week fields, so it runs here on the event thread
					// before the background work reads the strings it sets.
					setWeeks();
					// The same EntityManager is used by the background work and is closed in done.
					final EntityManager em = PzEntityManager.getEm();
					PzWorkerDialog.showStatus("Molim, sačekajte...", this);
					SwingWorker<Object, Object> worker = new SwingWorker<Object, Object>(){
						// Runs off the event thread: closes the previous run's cursor, fills both
						// query templates, runs them in one transaction and stores the cursor and
						// the totals row in fields for done and showReports.
						@Override
						protected Object doInBackground() throws Exception {
							em.getTransaction().begin();
							if(cursor != null){
								cursor.close();
							}
							// The query has ten sums, two per week. The first of each pair sums d1
							// lines and the second sums d2 lines linked to d1 through original
							// with the same product and price, summed before the join so that
							// several such documents meet a line once. Each week is half-open,
							// from its start up to the next week's start. Week 5 ends at the first
							// day of the next month.
							String upit = "";
							String upit1 = "";
							Query q = null;
							Query q1 = null;
							// Code of the chosen currency, or empty for the home currency; the
							// combo is read here on the worker thread.
							String valuta = cbValute.getSelectedChoice().getValue().toString();
							//@formatter:off
							upit = 
									new StringBuilder("SELECT %izborS%")
										.append("sum(CASE WHEN (d1.datum>= '").append(nedelja1)
										.append("' and d1.datum< '")
										.append(nedelja2)
										.append("') THEN ad1.kolicina*ad1.prodCena%valuta% ELSE 0 END),  ")
										.append("sum(CASE WHEN (d1.datum>= '")
										.append(nedelja1)
										.append("' and d1.datum< '")
										.append(nedelja2)
										.append("') THEN ad2.iznos%valuta% ELSE 0 END),  ")
										.append("sum(CASE WHEN (d1.datum>= '")
										.append(nedelja2)
										.append("' and d1.datum< '")
										.append(nedelja3)
										.append("') THEN ad1.kolicina*ad1.prodCena%valuta% ELSE 0 END),  ")
										.append("sum(CASE WHEN (d1.datum>= '")
										.append(nedelja2)
										.append("' and d1.datum< '")
										.append(nedelja3)
										.append("') THEN ad2.iznos%valuta% ELSE 0 END),  ")
										.append("sum(CASE WHEN (d1.datum>= '")
										.append(nedelja3)
										.append("' and d1.datum< '")
										.append(nedelja4)
										.append("') THEN ad1.kolicina*ad1.prodCena%valuta% ELSE 0 END),  ")
										.append("sum(CASE WHEN (d1.datum>= '")
										.append(nedelja3)
										.append("' and d1.datum< '")
										.append(nedelja4)
										.append("') THEN ad2.iznos%valuta% ELSE 0 END),  ")
										.append("sum(CASE WHEN (d1.datum>= '")
										.append(nedelja4)
										.append("' and d1.datum< '")
										.append(nedelja5)
										.append("') THEN ad1.kolicina*ad1.prodCena%valuta% ELSE 0 END),  ")
										.append("sum(CASE WHEN (d1.datum>= '")
										.append(nedelja4)
										.append("' and d1.datum< '")
										.append(nedelja5)
										.append("') THEN ad2.iznos%valuta% ELSE 0 END),  ")
										.append("sum(CASE WHEN (d1.datum>= '")
										.append(nedelja5)
										.append("' and d1.datum< '")
										.append(getDate(tfMesec.getIntVal()+1).toString())
										.append("') THEN ad1.kolicina*ad1.prodCena%valuta% ELSE 0 END),  ")
										.append("sum(CASE WHEN (d1.datum>= '")
										.append(nedelja5)
										.append("' and d1.datum< '")
										.append(getDate(tfMesec.getIntVal()+1).toString())
										.append("') THEN ad2.iznos%valuta% ELSE 0 END)  ")
										.append("FROM Radnajedinica rj, %izborF%(Dokument d1 INNER JOIN ArtikalDokument ad1 ON d1.idDok = ad1.idDok ")
										.append("LEFT JOIN Komitent k ON d1.sfrKomitent = k.sfrKomitent ")
										.append("%valutaF%) LEFT JOIN (SELECT d2.original, ad2.sfrProizvod, ad2.prodCena, sum(ad2.kolicina*ad2.prodCena) AS iznos FROM Dokument d2 INNER JOIN ArtikalDokument ad2 ON d2.idDok = ad2.idDok ")
										.append("GROUP BY d2.original, ad2.sfrProizvod, ad2.prodCena) ad2 ON d1.idDok = ad2.original AND ad1.sfrProizvod = ad2.sfrProizvod ")
										.append("AND ad1.prodCena = ad2.prodCena ")
										.append("WHERE %valutaW% d1.datum >= ':datumOd' and d1.datum <':datumDo' ")
										.append("and d1.oznRj = rj.oznRj AND d1.oznOgranak = rj.oznOgranak AND ")
										.append("rj.oznRj IN (%listaRj%) and d1.tip IN ('%tipF%', '%tipFI%', '%tipFS%', '%tipFR%') ")
										.append(" and d1.storno = 0 and d1.arhiviran = 1 %izborW% ")
										.toString();
							//@formatter:on
										upit1 = upit;
										// upit1 was copied just before this, so only the grouped
										// query gets GROUP BY and ORDER BY; with its grouping
										// placeholders emptied, upit1 sums the whole month into
										// one row.
										upit += " GROUP BY %izborG% ORDER BY  %izborO% ";
										// Each grouping fills the same five placeholders: key and
										// name columns, extra FROM tables, conditions joining
										// Artikal to ad1's product, and the ORDER BY and GROUP BY
										// columns. The customer grouping adds no table because
										// Komitent k is already joined to d1 in the template.
										if (panelRbs.getSelectedValue().equals(PO_RGR)) {
											upit = upit.replace("%izborS%", "rg.oznRobGr, rg.naziv, ");
											upit = upit.replace("%izborF%", "Robnagrupa rg, Artikal a,  ");
											upit = upit.replace("%izborW%", "and rg.oznRobGr=a.oznRobGr and a.sfrProizvod=ad1.sfrProizvod ");
											upit = upit.replace("%izborO%", "rg.oznRobGr  ");
											upit = upit.replace("%izborG%", "rg.oznRobGr, rg.naziv ");
										} else if (panelRbs.getSelectedValue().equals(PO_DOBAVLJACU)) {
											upit = upit.replace("%izborS%", "dob.sfrKomitent, dob.naziv,  ");
											upit = upit.replace("%izborF%", "(Artikal a LEFT JOIN Komitent dob ON a.dobavljac = dob.sfrKomitent), ");
											upit = upit.replace("%izborW%", "and a.sfrProizvod = ad1.sfrProizvod  ");
											upit = upit.replace("%izborO%", "dob.sfrKomitent  ");
											upit = upit.replace("%izborG%", "dob.sfrKomitent, dob.naziv  ");
										} else if (panelRbs.getSelectedValue().equals(PO_PROIZVODJACU)) {
											upit = upit.replace("%izborS%", "pro.sfrKomitent, pro.naziv,  ");
											upit = upit.replace("%izborF%", "(Artikal a LEFT JOIN Komitent pro ON a.proizvodjac = pro.sfrKomitent), ");
											upit = upit.replace("%izborW%", "and a.sfrProizvod = ad1.sfrProizvod  ");
											upit = upit.replace("%izborO%", "pro.sfrKomitent  ");
											upit = upit.replace("%izborG%", "pro.sfrKomitent, pro.naziv ");
										} else if (panelRbs.getSelectedValue().equals(PO_KUPCIMA)) {
											upit = upit.replace("%izborS%", "k.sfrKomitent, k.naziv, ");
											upit = upit.replace("%izborF%", " ");
											upit = upit.replace("%izborW%", " ");
											upit = upit.replace("%izborO%", "k.sfrKomitent  ");
											upit = upit.replace("%izborG%", "k.sfrKomitent, k.naziv ");
										} else if (panelRbs.getSelectedValue().equals(PO_MODELU)) {
											upit = upit.replace("%izborS%", "m.oznModel, m.naziv, ");
											upit = upit.replace("%izborF%", "(Artikal a LEFT JOIN Model m ON a.oznModel = m.oznModel ), ");
											upit = upit.replace("%izborW%", "and a.sfrProizvod=ad1.sfrProizvod ");
											upit = upit.replace("%izborO%", "m.oznModel");
											upit = upit.replace("%izborG%", "m.oznModel, m.naziv ");
										}
										// Month bounds go into the quoted WHERE literals as text:
										// from the chosen month's first day up to the next month's
										// first day, which for December comes from getDate(13).
										upit = upit.replace(":datumDo", getDate(tfMesec.getIntVal()+1).toString());
										upit = upit.replace(":datumOd", getDate(tfMesec.getIntVal()).toString());
										// Without a currency the three valuta placeholders become
										// blanks; with one, every amount is multiplied by
										// kurs.jedinica/kurs.srednji, Kurs is joined on the
										// document's datPrometa and only that currency's rates are
										// kept, so a document with no such rate for its date drops
										// out.
										upit = upit.replace("%valuta%", valuta.equals("") ? " " : "*kurs.jedinica/kurs.srednji");
										upit = upit.replace("%valutaF%", valuta.equals("") ? " " : " INNER JOIN Kurs kurs ON kurs.datum = d1.datPrometa");
										upit = upit.replace("%valutaW%", valuta.equals("") ? " " : new StringBuilder(" kurs.oznValuta='").append(valuta).append("' and ").toString());
										// An empty list of work units would leave IN () in the
										// SQL, so the run stops with PzInfoException, which
										// reaches the exception handler through get in done.
										if(PzDialogRJ.getAvaliableRjString().equals("")){
											throw new PzInfoException("Informacija! Došlo je do greške prilikom dobavljanja liste dostupnih"
													+ " radnih jedinica! Pokušajte ponovo!");
										}
										upit = upit.replace("%listaRj%", PzDialogRJ.getAvaliableRjString());
										upit = upit.replace("%tipK%", TipDokumentConfig.get().KALKULACIJA);
										// Fills the four document type codes that d1.tip must
										// match.
										upit = upit.replace("%tipF%", TipDokumentConfig.get().FAKTURA);
										upit = upit.replace("%tipFI%", TipDokumentConfig.get().FISKALNI_IZVESTAJ);
										upit = upit.replace("%tipFR%", TipDokumentConfig.get().FISKALNI_RACUN);
										upit = upit.replace("%tipFS%", TipDokumentConfig.get().FAKTURA_SERVISA);
										upit = upit.replace("%tipFS%", TipDokumentConfig.get().FAKTURA_SERVISA);
										upit = upit.replace("%tipFS%", TipDokumentConfig.get().FAKTURA_SERVISA);
										// Same substitutions as for upit, except that the grouping
										// placeholders become empty, so the totals query selects
										// only the ten sums with no per-group tables or
										// conditions.
										upit1 = upit1.replace("%izborS%", "");
										upit1 = upit1.replace("%izborF%", "");
										upit1 = upit1.replace("%izborW%", "");
										upit1 = upit1.replace(":datumDo", getDate(tfMesec.getIntVal()+1).toString());
										upit1 = upit1.replace(":datumOd", getDate(tfMesec.getIntVal()).toString());
										upit1 = upit1.replace("%valuta%", valuta.equals("") ? " " : "*kurs.jedinica/kurs.srednji");
										upit1 = upit1.replace("%valutaF%", valuta.equals("") ? " " : " INNER JOIN Kurs kurs ON kurs.datum = d1.datPrometa");
										upit1 = upit1.replace("%valutaW%", valuta.equals("") ? " " : new StringBuilder(" kurs.oznValuta='").append(valuta).append("' and ").toString());
										if(PzDialogRJ.getAvaliableRjString().equals("")){
											throw new PzInfoException("Informacija! Došlo je do greške prilikom dobavljanja liste dostupnih"
													+ " radnih jedinica! Pokušajte ponovo!");
										}
										upit1 = upit1.replace("%listaRj%", PzDialogRJ.getAvaliableRjString());
										upit1 = upit1.replace("%tipK%", TipDokumentConfig.get().KALKULACIJA);
										upit1 = upit1.replace("%tipF%", TipDokumentConfig.get().FAKTURA);
										upit1 = upit1.replace("%tipFI%", TipDokumentConfig.get().FISKALNI_IZVESTAJ);
										upit1 = upit1.replace("%tipFR%", TipDokumentConfig.get().FISKALNI_RACUN);
										upit1 = upit1.replace("%tipFS%", TipDokumentConfig.get().FAKTURA_SERVISA);
										upit1 = upit1.replace("%tipFS%", TipDokumentConfig.get().FAKTURA_SERVISA);
										upit1 = upit1.replace("%tipFS%", TipDokumentConfig.get().FAKTURA_SERVISA);
										// Both queries are native SQL built entirely by text
										// replacement; no query parameters are bound.
										q = em.createNativeQuery(upit);
										q1 = em.createNativeQuery(upit1);
										// With this EclipseLink hint getSingleResult returns a
										// ScrollableCursor over all grouped rows rather than one
										// row.
										q.setHint("eclipselink.cursor.scrollable", "True");
										cursor = (ScrollableCursor)q.getSingleResult();
										// With several selected columns the single row comes back
										// as an Object array, one element per sum.
										sumaPoNedeljama = (Object[])q1.getSingleResult();
										System.out.println("Kursor je nasao faktura"+cursor.size());
										// Committing leaves the cursor open; it is closed at the
										// next run or in dispose.
										em.getTransaction().commit();
										return null;
						}

						// Runs on the event thread after the background work. get rethrows any
						// background failure wrapped in ExecutionException, which goes to the
						// exception handler; an empty cursor shows a message instead of a report.
						// finally rolls back a transaction that a failure left open and closes the
						// EntityManager on every path.
						@Override
						protected void done() {
							try {
								get();
								if(cursor.size() == 0){
									JOptionPane.showMessageDialog(getParent(),
										    "Nema podataka za prikazivanje",
										    "Informacija",
										    JOptionPane.INFORMATION_MESSAGE);
									PzWorkerDialog.hideStatus();
									return;
								}
								showReports();
							} catch (Exception e) {
								PzMysqlExceptionHandler.handle(PzDialogNedeljniPregled.this, e);
								PzWorkerDialog.hideStatus();
								return;
							} finally {
								if(em.getTransaction().isActive()){
									em.getTransaction().rollback();
								}
								em.close();
							}
						}
					};
					// execute starts the background work and returns at once, so the event thread
					// stays free while the status is shown.
					worker.execute();
				} catch (Exception e1) {
					PzMysqlExceptionHandler.handle(this, e1);
					PzWorkerDialog.hideStatus();
				}
			}
		}
		
		/**
		 * Builds the report data source from a list holding the firm plus the grouped cursor, and
		 * passes as parameters the net weekly totals, the title with the chosen month, today's
		 * date, the currency note and krit, a short code for the chosen grouping.
		 */
		private void showReports() throws Exception{
			String krit = "";
			List<Object> data = new Vector<Object>();
			data.add(PzFirma.getFirma());
			Date today = PzDateUtility.getCurrentDate();
			PzDataSourceExtended ds = new PzDataSourceExtended(data, cursor);
			ds.setAdapter(new PzResultSetDataSourceAdapter());
			// The currency note names the combo's text, or Dinar when the empty choice is
			// selected.
			String valuta = new StringBuilder("Vrednosti su izražene u valuti: ")
				.append(cbValute.getSelectedChoice().getValue().equals("") ? "Dinar" :
					cbValute.getSelectedChoice().getText()).toString();
			String title = new StringBuilder("PREGLED REALIZACIJE ZA MESEC ")
				.append(PzDateUtility.formatDate(date)).toString();
			
			if (panelRbs.getSelectedValue().equals(PO_RGR)) {
				krit = "rg";
			} else if (panelRbs.getSelectedValue().equals(PO_PROIZVODJACU)) {
				krit = "pro";
			} else if (panelRbs.getSelectedValue().equals(PO_DOBAVLJACU)) {
				krit = "dob";
			} else if (panelRbs.getSelectedValue().equals(PO_KUPCIMA)) {
				krit = "kup";
			} else if (panelRbs.getSelectedValue().equals(PO_MODELU)) {
				krit = "model";
			}
			// Each week's total is the d1 sum minus the d2 sum in that week. The casts assume the
			// native query returns Double for each sum.
			// A week with no returns (nothing joined as d2) sums to NULL: it counts as zero.
			for (int i = 0; i < sumaPoNedeljama.length; i++) if (sumaPoNedeljama[i] == null) sumaPoNedeljama[i] = 0d;
			// Example: a week with 1000 in d1 lines and 150 in linked d2 lines gives 850.
			Double nedelja1 = (Double)sumaPoNedeljama[0]-(Double)sumaPoNedeljama[1];
			Double nedelja2 = (Double)sumaPoNedeljama[2]-(Double)sumaPoNedeljama[3];
			Double nedelja3 = (Double)sumaPoNedeljama[4]-(Double)sumaPoNedeljama[5];
			Double nedelja4 = (Double)sumaPoNedeljama[6]-(Double)sumaPoNedeljama[7];
			Double nedelja5 = (Double)sumaPoNedeljama[8]-(Double)sumaPoNedeljama[9];
			
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("nedelja1", nedelja1);
			params.put("nedelja2", nedelja2);
			params.put("nedelja3", nedelja3);
			params.put("nedelja4", nedelja4);
			params.put("nedelja5", nedelja5);
			params.put("title", title);
			params.put("datum", today);
			params.put("reklama", "");
			params.put("valuta", valuta);
			params.put("krit", krit);
			
			// The compiled report is loaded from the classpath by its resource path and shown with
			// the same title.
			PzReportManager.createAndShowReport(this, ds, getClass()
					.
					getClassLoader().
					getResource("rs/evvinor/analitike/resource/reports/compiled/pregled.prodaje.po.nedeljama.jasper"
							), params, title);
		}
		
		/**
		 * Closes the cursor left open for the report before the dialog goes away, and clears the
		 * field so a later close does not reach it again.
		 */
		@Override
		public void dispose() {
			if(cursor != null){
				cursor.close();
				cursor = null;
			}
			super.dispose();
		}
		
		/**
		 * Turns the week start fields into dates of the current year in the chosen month; the four
		 * calls for weeks 1 to 4 have no fallback for a blank field.
		 */
		private void setWeeks() {
			// The format matches the date literals the query compares d1.datum with.
			final SimpleDateFormat pattern = new SimpleDateFormat("yyyy-MM-dd");
			JTimepiece tp = new JTimepiece();
			// The month is passed minus one, and the day is the week's start from its field.
			nedelja1 = pattern.format(tp.createDate(
					PzDateUtility.
						getCurrentYear(),
							tfMesec.getIntVal()-1,
								tfNedelja1Poc.getIntVal()));
			nedelja2 = pattern.format(tp.createDate(
					PzDateUtility.
						getCurrentYear(),
							tfMesec.getIntVal()-1,
								tfNedelja2Poc.getIntVal()));
			nedelja3 = pattern.format(tp.createDate(
					PzDateUtility.
						getCurrentYear(),
							tfMesec.getIntVal()-1,
								tfNedelja3Poc.getIntVal()));
			nedelja4 = pattern.format(tp.createDate(
					PzDateUtility.
						getCurrentYear(),
							tfMesec.getIntVal()-1,
								tfNedelja4Poc.getIntVal()));
			// An empty week 5 starts at the first day of the next month, so it sums nothing.
			nedelja5 = tfNedelja5Poc.getIntVal() == 0 ? getDate(tfMesec.getIntVal()+1).toString() : pattern.format(tp.createDate(
					PzDateUtility.
						getCurrentYear(),
							tfMesec.getIntVal()-1,
								tfNedelja5Poc.getIntVal()));
		}
		
		/**
		 * Caches the first day of each month of the current year by adding each month's length to
		 * the previous month's start. Example: with getNumberDayOfMonth(0) giving January's 31
		 * days, feb is January 1 plus 31 days, which is February 1.
		 */
		private void setMonth(){
			jan = PzDateUtility.getFirstDayOfCurrentYear();
			feb = PzDateUtility.add(jan, PzDateUtility.getNumberDayOfMonth(0));
			mar = PzDateUtility.add(feb, PzDateUtility.getNumberDayOfMonth(1));
			apr = PzDateUtility.add(mar, PzDateUtility.getNumberDayOfMonth(2));
			maj = PzDateUtility.add(apr, PzDateUtility.getNumberDayOfMonth(3));
			jun = PzDateUtility.add(maj, PzDateUtility.getNumberDayOfMonth(4));
			jul = PzDateUtility.add(jun, PzDateUtility.getNumberDayOfMonth(5));
			avg = PzDateUtility.add(jul, PzDateUtility.getNumberDayOfMonth(6));
			sep = PzDateUtility.add(avg, PzDateUtility.getNumberDayOfMonth(7));
			okt = PzDateUtility.add(sep, PzDateUtility.getNumberDayOfMonth(8));
			nov = PzDateUtility.add(okt, PzDateUtility.getNumberDayOfMonth(9));
			dec = PzDateUtility.add(nov, PzDateUtility.getNumberDayOfMonth(10));
		}
		
		/**
		 * Maps months 1 to 12 to their cached first day and 13 to the next year's first day, so
		 * December has an upper bound; any other value gives null. Callers pass the month field's
		 * value or that value plus one.
		 */
		private Date getDate(int mesec){
			if(mesec == 1){
				return jan;
			} else if(mesec == 2){
				return feb;
			} else if(mesec == 3){
				return mar;
			} else if(mesec == 4){
				return apr;
			} else if(mesec == 5){
				return maj;
			} else if(mesec == 6){
				return jun;
			} else if(mesec == 7){
				return jul;
			} else if(mesec == 8){
				return avg;
			} else if(mesec == 9){
				return sep;
			} else if(mesec == 10){
				return okt;
			} else if(mesec == 11){
				return nov;
			} else if(mesec == 12){
				return dec;
			} else if(mesec == 13){
				// first day of the next year, upper bound for December
				return PzDateUtility.add(dec, PzDateUtility.getNumberDayOfMonth(11));
			} else {
				return null;
			}
		}
		
		/**
		 * Month names in calendar order, which createOpsti pairs with their numbers for tfNaziv.
		 */
		public static class Month {
			public static final String M_1 = "Januar";
			public static final String M_2 = "Februar";
			public static final String M_3 = "Mart";
			public static final String M_4 = "April";
			public static final String M_5 = "Maj";
			public static final String M_6 = "Jun";
			public static final String M_7 = "Jul";
			public static final String M_8 = "Avgust";
			public static final String M_9 = "Septembar";
			public static final String M_10 = "Oktobar";
			public static final String M_11 = "Novembar";
			public static final String M_12 = "Decembar";
		}
		
		/**
		 * Builds the month table in calendar order, so row i holds month i+1; the verifier reads
		 * it with the month value minus one.
		 */
		private Object[][] createOpsti(){
		Object[][] arr = {
			{1, Month.M_1},
			{2, Month.M_2},
			{3, Month.M_3},
			{4, Month.M_4},
			{5, Month.M_5},
			{6, Month.M_6},
			{7, Month.M_7},
			{8, Month.M_8},
			{9, Month.M_9},
			{10, Month.M_10},
			{11, Month.M_11},
			{12, Month.M_12},
		};
		return arr;
	}
}

/*
 * A dialog that compares invoiced amounts with payments and outstanding debt for each user and
 * customer over a chosen date range. Pressing OK runs one native SQL query on a SwingWorker, and
 * the scrollable cursor it returns is read into the table. The calculated fields below the table
 * are bound to table columns, and popuniPolja turns their values into percentage ratios. The
 * toolbar opens a detail dialog for the selected row or prints a detailed or summary report built
 * from the table contents. The cursor field is shared by the worker, done() and dispose(), and
 * each of them closes it before replacing or dropping it.
 */
package rs.evvinor.analitike.gui.pregledi.analizaProdajeNaplateDugovanja;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import javax.persistence.EntityManager;
import javax.persistence.Query;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.SwingWorker;

import org.eclipse.persistence.queries.ScrollableCursor;

import rs.evvinor.db.PzEntity;
import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.commons.PzFirma;
import rs.evvinor.db.entity.Valuta;
import rs.evvinor.exceptions.PzInfoException;
import rs.evvinor.globals.TipDokumentConfig;
import rs.evvinor.reports.PzReportManager;
import rs.evvinor.reports.PzTableDataSource;
import rs.evvinor.sifarnici.gui.PzDialogRJ;
import rs.evvinor.swing.PzButton;
import rs.evvinor.swing.PzChoice;
import rs.evvinor.swing.PzComboBox;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.PzRadioGroup;
import rs.evvinor.swing.PzScrollableTable;
import rs.evvinor.swing.PzStatusBar;
import rs.evvinor.swing.PzToolBarIcon;
import rs.evvinor.swing.PzWorkerDialog;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;
import rs.evvinor.swing.fields.PzCalculatedField;
import rs.evvinor.swing.fields.PzDateField;
import rs.evvinor.swing.fields.PzTextField;
import rs.evvinor.util.PzDateUtility;
import rs.evvinor.util.PzMathUtility;

public class PzDialogFakturisanoNaplaceno extends PzDialog {

	/**
	 * The two labels of the sorting radio group; showReport compares the selected value with the
	 * first one to pick the report subtitle.
	 */
	private static final String SREDJENO_PO_USER_U = "Sređeno po korisniku";
	private static final String SREDJENO_PO_KOMERCIJALISTI = "Sređeno po komircijalisti";
	private PzPanel pnlGlavni;
	private JToolBar toolbar;
	private JLabel lblTextNapomene;
	private JLabel lblNapomena;
	private JLabel lblDugUValuti;
	private PzButton btnOk;
	private JLabel lblSumarniPodaci;
	private JLabel lblGE;
	private JLabel lblFE;
	private JLabel lblEA;
	private JLabel lblDb;
	private JLabel lblCB;
	private JLabel lblBA;
	private JLabel lblDugVanValute;
	private JLabel lblUkupanDug;
	private JLabel lblUplataVanValute;
	private JLabel lblUplataUValuti;
	private JLabel lblUkupnaUplata;
	private JLabel lblFakturisano;
	private PzTextField dfGE;
	private PzTextField dfFE;
	private PzTextField dfEA;
	private PzTextField dfDB;
	private PzTextField dfCB;
	private PzTextField dfBA;
	private PzCalculatedField dfDugVanValute;
	private PzCalculatedField dfDugUValuti;
	private PzCalculatedField dfUkupanDug;
	private PzCalculatedField dfUplataVanValute;
	private PzCalculatedField dfUplataUValuti;
	private PzCalculatedField dfUkupnaUplata;
	private PzCalculatedField dfFakturisano;
	private JLabel lblKrajnjiDatum;
	private JLabel lblPocetniDatum;
	private PzDateField dfPocetniDatum;
	private PzDateField dfKrajnjiDatum;
	private PzPanel pnlDatum;
	private PzRadioGroup<String> panelRbs;
	private PzScrollableTable tblTabela;
	private JScrollPane scrollPane;
	private PzPanel pnlSumarniPodaci;
	private PzToolBarIcon icnSadrzaj;
	private PzToolBarIcon icnZbirniPregled;
	private PzToolBarIcon icnStampa;
	/**
	 * Result of the last OK query, kept open so the table can read from it; it is closed before
	 * the next query and in dispose.
	 */
	private ScrollableCursor cursor = null;
	/**
	 * Filled by postInit; the selected choice's value decides whether the query converts amounts
	 * by exchange rate.
	 */
	private PzComboBox cbValuta;
	private PzPanel pnlValuta;
	private PzStatusBar statusBar;
	private final JLabel jlStatusBar = new JLabel();
	/**
	 * Shows the number of rows in the last result, set from cursor.size() in done().
	 */
	private final JLabel brDok = new JLabel();

	/**
	 * initGUI must run before postInit, because postInit adds items to cbValuta, which initGUI
	 * creates.
	 */
	public PzDialogFakturisanoNaplaceno(JFrame frame) {
		super(frame);
		initGUI();
		postInit();
	}

	/**
	 * Loads every Valuta entity through JPQL and adds one choice per currency, with the name as
	 * text and the currency code as value. The blank choice is added first, so it is selected by
	 * default and a query run without picking a currency keeps the amounts unconverted.
	 */
	private void postInit() {
		Query q = PzEntityManager.getEm().createQuery("Select v from Valuta v");
		Iterator<Valuta> i = q.getResultList().iterator();
	
		cbValuta.addItem(new PzChoice("", ""));
		while(i.hasNext()){
			Valuta v = i.next();
			cbValuta.addItem(new PzChoice(v.getNaziv(), v.getOznValuta()));
		}
		
	}

	/**
	 * Builds the whole component tree; any exception thrown here is passed to
	 * PzMysqlExceptionHandler instead of propagating out of the constructor.
	 */
	private void initGUI() {
		try {
			BorderLayout thisLayout = new BorderLayout();
			getContentPane().setLayout(thisLayout);
			setTitle("Praćenje faktura i naplata");
			{
				pnlGlavni = new PzPanel();
				pnlGlavni.setPaintGradient(true);
				GridBagLayout pnlGlavniLayout = new GridBagLayout();
				getContentPane().add(pnlGlavni, BorderLayout.CENTER);
				// Rows of the main grid: 0 toolbar, 1 date/sort/currency panel, 2-3 the table
				// (spanning both), 4 summary fields; only rows 2 and 3 take extra height.
				pnlGlavniLayout.rowWeights = new double[] {0.0, 0.0, 0.1, 0.1, 0.0};
				pnlGlavniLayout.rowHeights = new int[] {100, 88, 238, 296, 150};
				pnlGlavniLayout.columnWeights = new double[] {0.0, 0.0, 0.0, 0.0, 0.1};
				pnlGlavniLayout.columnWidths = new int[] {216, 195, 138, 222, 20};
				pnlGlavni.setLayout(pnlGlavniLayout);
				{
					pnlDatum = new PzPanel();
					GridBagLayout pnlDatumLayout = new GridBagLayout();
					pnlGlavni.add(pnlDatum, new GridBagConstraints(0, 1, 5, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
					pnlDatumLayout.rowWeights = new double[] {0.0, 0.0, 0.0, 0.0, 0.0, 0.1};
					pnlDatumLayout.rowHeights = new int[] {15, 5, 25, 25, 9, 7};
					pnlDatumLayout.columnWeights = new double[] {0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.1, 0.1};
					pnlDatumLayout.columnWidths = new int[] {10, 159, 135, 110, 120, 11, 63, 20, 7};
					pnlDatum.setLayout(pnlDatumLayout);
					{
						// The selected sort option is read only by showReport for the subtitle;
						// the query's ORDER BY does not depend on it.
						panelRbs = new PzRadioGroup<String>(new String[]{ SREDJENO_PO_USER_U, SREDJENO_PO_KOMERCIJALISTI });
						BoxLayout panelRBsLayout = new BoxLayout(panelRbs, javax.swing.BoxLayout.Y_AXIS);
						panelRbs.setLayout(panelRBsLayout);
						pnlDatum.add(panelRbs, new GridBagConstraints(1, 1, 1, 4, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
						panelRbs.setBorder(BorderFactory.createTitledBorder("Izbor sortiranja"));
						panelRbs.setSelectedValue(SREDJENO_PO_USER_U);
						panelRbs.setOpaque(false);
					}
					{
						lblPocetniDatum = new JLabel();
						pnlDatum.add(lblPocetniDatum, new GridBagConstraints(3, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 20, 0, 0), 0, 0));
						lblPocetniDatum.setText("Početni datum");
					}
					{
						dfPocetniDatum = new PzDateField();
						pnlDatum.add(dfPocetniDatum, new GridBagConstraints(4, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
					}
					{
						lblKrajnjiDatum = new JLabel();
						pnlDatum.add(lblKrajnjiDatum, new GridBagConstraints(3, 3, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 20, 0, 0), 0, 0));
						lblKrajnjiDatum.setText("Krajnji datum");
					}
					{
						dfKrajnjiDatum = new PzDateField();
						pnlDatum.add(dfKrajnjiDatum, new GridBagConstraints(4, 3, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
					}
					{
						btnOk = new PzButton();
						pnlDatum.add(btnOk, new GridBagConstraints(6, 3, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
						btnOk.setBounds(195, 12, 133, 30);
						btnOk.setText("OK");
						btnOk.setFont(new java.awt.Font("Tahoma",java.awt.Font.BOLD,12));
						// The "ok" command routes this button to the query branch of
						// actionPerformed, and the ENTER shortcut triggers the same path.
						btnOk.setActionCommand("ok");
						btnOk.addActionListener(this);
						btnOk.setShortcut("ENTER");
					}
					{
						pnlValuta = new PzPanel();
						pnlDatum.add(pnlValuta, new GridBagConstraints(2, 1, 1, 4, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
						// A null layout lets the combo box keep the absolute bounds set on it
						// inside the titled border.
						pnlValuta.setLayout(null);
						pnlValuta.setBorder(BorderFactory.createTitledBorder("Izbor strane valute"));
						{
							cbValuta = new PzComboBox();
							pnlValuta.add(cbValuta);
							cbValuta.setBounds(12, 25, 113, 25);
						}
					}
				}
				{
					scrollPane = new JScrollPane();
					pnlGlavni.add(scrollPane, new GridBagConstraints(0, 2, 5, 2, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 15, 0, 15), 0, 0));
					scrollPane.setBackground(new java.awt.Color(255,255,255));
					{
						tblTabela = new PzScrollableTable();
						scrollPane.setViewportView(tblTabela);
					}
				}
				{
					pnlSumarniPodaci = new PzPanel();
					pnlGlavni.add(pnlSumarniPodaci, new GridBagConstraints(0, 4, 4, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
					GridBagLayout pnlSumarniPodaciLayout = new GridBagLayout();
					pnlSumarniPodaciLayout.rowWeights = new double[] {0.0, 0.0, 0.0, 0.0, 0.0, 0.1};
					pnlSumarniPodaciLayout.rowHeights = new int[] {25, 25, 25, 25, 25, 20};
					pnlSumarniPodaciLayout.columnWeights = new double[] {0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.1};
					pnlSumarniPodaciLayout.columnWidths = new int[] {120, 120, 65, 110, 110, 120, 65, 110, 20};
					pnlSumarniPodaci.setLayout(pnlSumarniPodaciLayout);
					{
						lblFakturisano = new JLabel();
						pnlSumarniPodaci.add(lblFakturisano, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 15, 0, 0), 0, 0));
						lblFakturisano.setText("A-Fakturisano");
					}
					{
						// A is bound to table column 3, which getColumnNames labels Fakturisano;
						// its value is refreshed when done() calls calculateFields.
						dfFakturisano = tblTabela.createExpresionField("$3$");
						pnlSumarniPodaci.add(dfFakturisano, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
						dfFakturisano.setBackground(new java.awt.Color(255,255,255));
						dfFakturisano.setFont(new java.awt.Font("Tahoma",java.awt.Font.BOLD,12));
					}
					{
						lblUkupnaUplata = new JLabel();
						pnlSumarniPodaci.add(lblUkupnaUplata, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 15, 0, 0), 0, 0));
						lblUkupnaUplata.setText("B-Ukupna uplata");
					}
					{
						// B combines columns 6 and 7, payments made on or before the due date plus
						// those made after it, so B should equal C + D.
						dfUkupnaUplata = tblTabela.createExpresionField("$6$+$7$");
						pnlSumarniPodaci.add(dfUkupnaUplata, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
						dfUkupnaUplata.setBackground(new java.awt.Color(255,255,255));
						dfUkupnaUplata.setFont(new java.awt.Font("Tahoma",java.awt.Font.BOLD,12));
					}
					{
						lblUplataUValuti = new JLabel();
						pnlSumarniPodaci.add(lblUplataUValuti, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 15, 0, 0), 0, 0));
						lblUplataUValuti.setText("C-Uplata u valuti");
					}
					{
						dfUplataUValuti = tblTabela.createExpresionField("$6$");
						pnlSumarniPodaci.add(dfUplataUValuti, new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
						dfUplataUValuti.setBackground(new java.awt.Color(255,255,255));
						dfUplataUValuti.setFont(new java.awt.Font("Tahoma",java.awt.Font.BOLD,12));
					}
					{
						lblUplataVanValute = new JLabel();
						pnlSumarniPodaci.add(lblUplataVanValute, new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 15, 0, 0), 0, 0));
						lblUplataVanValute.setText("D-Uplata van valute");
					}
					{
						dfUplataVanValute = tblTabela.createExpresionField("$7$");
						pnlSumarniPodaci.add(dfUplataVanValute, new GridBagConstraints(1, 4, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
						dfUplataVanValute.setBackground(new java.awt.Color(255,255,255));
						dfUplataVanValute.setFont(new java.awt.Font("Tahoma",java.awt.Font.BOLD,12));
					}
					{
						lblSumarniPodaci = new JLabel();
						pnlSumarniPodaci.add(lblSumarniPodaci, new GridBagConstraints(0, 0, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 15, 0, 0), 0, 0));
						lblSumarniPodaci.setText("SUMARNI PODACI");
						lblSumarniPodaci.setFont(new java.awt.Font("Tahoma",java.awt.Font.BOLD,12));
					}
					{
						lblBA = new JLabel();
						pnlSumarniPodaci.add(lblBA, new GridBagConstraints(2, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 10, 0, 0), 0, 0));
						lblBA.setText("B/A");
					}
					{
						// The ratio fields are plain text fields; popuniPolja writes a formatted
						// percentage string such as "60.0%" into them.
						dfBA = new PzTextField();
						pnlSumarniPodaci.add(dfBA, new GridBagConstraints(3, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
						dfBA.setBackground(new java.awt.Color(255,255,255));
						dfBA.setForeground(new java.awt.Color(0,0,255));
						dfBA.setFont(new java.awt.Font("Tahoma",java.awt.Font.BOLD,12));
						dfBA.setHorizontalAlignment(SwingConstants.RIGHT);
					}
					{
						lblCB = new JLabel();
						pnlSumarniPodaci.add(lblCB, new GridBagConstraints(2, 3, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 10, 0, 0), 0, 0));
						lblCB.setText("C/B");
					}
					{
						dfCB = new PzTextField();
						pnlSumarniPodaci.add(dfCB, new GridBagConstraints(3, 3, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
						dfCB.setBackground(new java.awt.Color(255,255,255));
						dfCB.setForeground(new java.awt.Color(0,0,255));
						dfCB.setFont(new java.awt.Font("Tahoma",java.awt.Font.BOLD,12));
						dfCB.setHorizontalAlignment(SwingConstants.RIGHT);
					}
					{
						lblDb = new JLabel();
						pnlSumarniPodaci.add(lblDb, new GridBagConstraints(2, 4, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 10, 0, 0), 0, 0));
						lblDb.setText("D/B");
					}
					{
						dfDB = new PzTextField();
						pnlSumarniPodaci.add(dfDB, new GridBagConstraints(3, 4, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
						dfDB.setBackground(new java.awt.Color(255,255,255));
						dfDB.setForeground(new java.awt.Color(0,0,255));
						dfDB.setFont(new java.awt.Font("Tahoma",java.awt.Font.BOLD,12));
						dfDB.setHorizontalAlignment(SwingConstants.RIGHT);
					}
					{
						lblUkupanDug = new JLabel();
						pnlSumarniPodaci.add(lblUkupanDug, new GridBagConstraints(4, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 10, 0, 0), 0, 0));
						lblUkupanDug.setText("E-Ukupan dug");
					}
					{
						// E combines columns 4 and 5, unpaid amounts not yet due plus overdue
						// amounts, so E should equal F + G.
						dfUkupanDug = tblTabela.createExpresionField("$4$+$5$");
						pnlSumarniPodaci.add(dfUkupanDug, new GridBagConstraints(5, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
						dfUkupanDug.setBackground(new java.awt.Color(255,255,255));
						dfUkupanDug.setFont(new java.awt.Font("Tahoma",java.awt.Font.BOLD,12));
					}
					{
						lblDugUValuti = new JLabel();
						pnlSumarniPodaci.add(lblDugUValuti, new GridBagConstraints(4, 3, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 10, 0, 0), 0, 0));
						lblDugUValuti.setText("F-Dug u valuti");
					}
					{
						dfDugUValuti = tblTabela.createExpresionField("$4$");
						pnlSumarniPodaci.add(dfDugUValuti, new GridBagConstraints(5, 3, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
						dfDugUValuti.setBackground(new java.awt.Color(255,255,255));
						dfDugUValuti.setFont(new java.awt.Font("Tahoma",java.awt.Font.BOLD,12));
					}
					{
						lblDugVanValute = new JLabel();
						pnlSumarniPodaci.add(lblDugVanValute, new GridBagConstraints(4, 4, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 10, 0, 0), 0, 0));
						lblDugVanValute.setText("G-Dug van valute");
					}
					{
						// G is shown in red, like the E/A and G/E ratios, while the other values
						// use black or blue.
						dfDugVanValute = tblTabela.createExpresionField("$5$");
						pnlSumarniPodaci.add(dfDugVanValute, new GridBagConstraints(5, 4, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
						dfDugVanValute.setBackground(new java.awt.Color(255,255,255));
						dfDugVanValute.setForeground(new java.awt.Color(255,0,0));
						dfDugVanValute.setFont(new java.awt.Font("Tahoma",java.awt.Font.BOLD,12));
					}
					{
						lblEA = new JLabel();
						pnlSumarniPodaci.add(lblEA, new GridBagConstraints(6, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 10, 0, 0), 0, 0));
						lblEA.setText("E/A");
					}
					{
						dfEA = new PzTextField();
						pnlSumarniPodaci.add(dfEA, new GridBagConstraints(7, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
						dfEA.setBackground(new java.awt.Color(255,255,255));
						dfEA.setForeground(new java.awt.Color(255,0,0));
						dfEA.setFont(new java.awt.Font("Tahoma",java.awt.Font.BOLD,12));
						dfEA.setHorizontalAlignment(SwingConstants.RIGHT);
					}
					{
						lblFE = new JLabel();
						pnlSumarniPodaci.add(lblFE, new GridBagConstraints(6, 3, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 10, 0, 0), 0, 0));
						lblFE.setText("F/E");
					}
					{
						dfFE = new PzTextField();
						pnlSumarniPodaci.add(dfFE, new GridBagConstraints(7, 3, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
						dfFE.setBackground(new java.awt.Color(255,255,255));
						dfFE.setForeground(new java.awt.Color(0,0,255));
						dfFE.setFont(new java.awt.Font("Tahoma",java.awt.Font.BOLD,12));
						dfFE.setHorizontalAlignment(SwingConstants.RIGHT);
					}
					{
						lblGE = new JLabel();
						pnlSumarniPodaci.add(lblGE, new GridBagConstraints(6, 4, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 10, 0, 0), 0, 0));
						lblGE.setText("G/E");
					}
					{
						dfGE = new PzTextField();
						pnlSumarniPodaci.add(dfGE, new GridBagConstraints(7, 4, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
						dfGE.setBackground(new java.awt.Color(255,255,255));
						dfGE.setForeground(new java.awt.Color(255,0,0));
						dfGE.setFont(new java.awt.Font("Tahoma",java.awt.Font.BOLD,12));
						dfGE.setHorizontalAlignment(SwingConstants.RIGHT);
					}
					{
						lblNapomena = new JLabel();
						pnlSumarniPodaci.add(lblNapomena, new GridBagConstraints(0, 5, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 15, 0, 0), 0, 0));
						// The component name is the key the resource map injection at the end of
						// initGUI uses to look up this label's properties; no text is set for it
						// in the code.
						lblNapomena.setName("lblNapomena");
						lblNapomena.setFont(new java.awt.Font("Tahoma",java.awt.Font.BOLD,12));
					}
					{
						lblTextNapomene = new JLabel();
						// Spans seven columns and stays empty until a non-empty result arrives,
						// when done() writes the currency the values are expressed in.
						pnlSumarniPodaci.add(lblTextNapomene, new GridBagConstraints(1, 5, 7, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
						lblTextNapomene.setFont(new java.awt.Font("Tahoma",java.awt.Font.BOLD,12));
						lblTextNapomene.setForeground(new java.awt.Color(255,0,0));
					}
				}
				{
					toolbar = new JToolBar();
					pnlGlavni.add(toolbar, new GridBagConstraints(0, 0, 5, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
					FlowLayout toolbarLayout = new FlowLayout();
					toolbarLayout.setAlignment(FlowLayout.LEFT);
					toolbarLayout.setHgap(10);
					toolbar.setLayout(toolbarLayout);
					toolbar.setOpaque(false);
					{
						icnZbirniPregled = new PzToolBarIcon();
						toolbar.add(icnZbirniPregled);
						icnZbirniPregled.setText("Zbirni pregled|(F4)");
						icnZbirniPregled.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/analitike/resource/img/presentation_chart.png")));
						// Each toolbar icon's action command selects one branch of
						// actionPerformed: "zbirno" prints the summary report, "sadrzaj" opens row
						// details and "stampa" prints the detailed report.
						icnZbirniPregled.setActionCommand("zbirno");
						icnZbirniPregled.addActionListener(this);
						icnZbirniPregled.setShortcut("F4");
						icnZbirniPregled.setPreferredSize(new java.awt.Dimension(69, 80));
					}
					{
						icnSadrzaj = new PzToolBarIcon();
						toolbar.add(icnSadrzaj);
						icnSadrzaj.setText("Uvid u sadržaj|(F2)");
						icnSadrzaj.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/analitike/resource/img/view.png")));
						icnSadrzaj.setActionCommand("sadrzaj");
						icnSadrzaj.addActionListener(this);
						icnSadrzaj.setShortcut("F2");
					}
					{
						icnStampa = new PzToolBarIcon();
						toolbar.add(icnStampa);
						icnStampa.setText("Štampa|(Alt+S)");
						icnStampa.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/analitike/resource/img/printer_preferences.png")));
						icnStampa.setActionCommand("stampa");
						icnStampa.addActionListener(this);
						icnStampa.setShortcut("Alt+S");
						icnStampa.setPreferredSize(new java.awt.Dimension(52, 80));
					}
				}
			}
			{
				statusBar = new PzStatusBar();
				getContentPane().add(statusBar, BorderLayout.SOUTH);
				statusBar.add(jlStatusBar);
				jlStatusBar.setText("   Broj stavki");
				statusBar.add(brDok);
				brDok.setFocusable(false);
				brDok.setOpaque(false);
			}
			// pack() sizes the dialog from the preferred sizes first, and the minimum size then
			// stops the user from shrinking it below 867x639.
			pack();
			this.setMinimumSize(new java.awt.Dimension(867, 639));
			// Runs after every component exists, so resource-defined properties are applied to the
			// finished tree.
			org.jdesktop.application.Application.getInstance().getContext().getResourceMap(getClass()).injectComponents(getContentPane());
		} catch (Exception e) {
			PzMysqlExceptionHandler.handle(this, e);
		}
	}
	
	/**
	 * Every source is cast to PzButton, so any component registered with this listener must be a
	 * PzButton or a subclass, or a ClassCastException is thrown.
	 */
	public void actionPerformed(ActionEvent e) {
		PzButton button = (PzButton) e.getSource();
		String actionCommand = button.getActionCommand();
			
		if (actionCommand.equals("ok")) {
			// One entity manager is captured for the whole run: the background thread uses it for
			// the query, and done() closes it in its finally block.
			final EntityManager em = PzEntityManager.getEm();
			// The wait dialog is shown before the worker starts and hidden in done(), on both the
			// success and the failure path.
			PzWorkerDialog.showStatus("Molim, sačekajte...", this);
			SwingWorker<Object, Object> worker = new SwingWorker<Object,Object>(){
				
								
				@Override
				protected Object doInBackground() throws Exception {
					// The table stays hidden while its cursor is replaced; done() makes it visible
					// again whether the query succeeded or failed.
					tblTabela.setVisible(false);
					
					
					em.getTransaction().begin();
					// The previous result's cursor is closed before the field is overwritten,
					// otherwise it would stay open with no reference left to it.
					if(cursor != null) cursor.close();
					
					String upit = "";
					Query q = null;
										
					String valuta = cbValuta.getSelectedChoice().getValue().toString();
	
				
					// Selected columns in order: user, customer code, customer name; invoiced net
					// of storno; unpaid remainder of invoices due today or later; unpaid remainder
					// of invoices already past due; payments linked to invoices (u.int1 =
					// f1.iddok) for the same customer and user, dated on or before the invoice due
					// date; the same payments dated after it. Payments of the refund type count
					// negatively. The ':name' and %name% markers are not bound parameters but text
					// tokens replaced below, so dates end up as quoted literals.
					upit = "select f.usernamepoc, f.sfrKomitent, k.naziv," +
							  " sum((f.iznos-f.stornoIznos) %valuta%), " +
							  " sum(CASE WHEN (f.datValute >=':trenutniDatum') THEN (f.iznos-f.stornoIznos-f.uplata)%valuta% ELSE 0 END)," +
							  " sum(CASE WHEN (f.datValute <':trenutniDatum') THEN (f.iznos-f.stornoIznos-f.uplata)%valuta% ELSE 0 END)," +
							  " (select sum(case when (u.tip = '%tipUKP%') then (-u.iznossaporezom)%valuta% else u.iznossaporezom %valuta% END)" +
							  " from opstidokument u, faktura f1 %valutaFS% "+
							  " where %valutaW% u.sfrkomitent=f.sfrkomitent and f1.usernamepoc = f.usernamepoc " +
							  "  and u.int1=f1.iddok and u.datum <= f1.datvalute " +
							  " and f1.iznos - f1.stornoIznos != 0.0 and f1.datum >= ':datumOd' AND f1.datum <= ':datumDo' and f1.tip IN ('%tipF%', '%tipFS%', '%tipFU%') and f1.storno=0 and f1.arhiviran = 1 and f1.oznRj IN (%listaRj%))," +
							  ("(select sum(case when (u.tip = '%tipUKP%') then (-u.iznossaporezom)%valuta% else u.iznossaporezom %valuta% END) from opstidokument u, faktura f1"
							  + " %valutaFS% where %valutaW% u.sfrkomitent=f.sfrkomitent and f1.usernamepoc = f.usernamepoc and u.int1=f1.iddok and u.datum > f1.datvalute " 
							  + "and f1.iznos - f1.stornoIznos != 0.0 and f1.datum >= ':datumOd' AND f1.datum <= ':datumDo' and f1.tip IN ('%tipF%', '%tipFS%', '%tipFU%') "
							  + "and f1.storno=0 and f1.arhiviran = 1 and f1.oznRj IN (%listaRj%))") +
							  " From faktura f "+
							  " LEFT JOIN Komitent k on k.sfrKomitent = f.sfrKomitent %valutaF% "+
							  		"Where %valutaW% f.iznos - f.stornoIznos != 0.0 and f.datum >= ':datumOd' AND f.datum <= ':datumDo' and f.tip IN ('%tipF%', '%tipFS%', '%tipFU%') and f.storno=0 and f.arhiviran = 1 and f.oznRj IN (%listaRj%) " +
							" group by f.usernamepoc, f.sfrkomitent, k.naziv " +
							" order by f.usernamepoc, f.sfrkomitent";
				
					// Each date is inserted through its toString(), inside the quotes already
					// written in the query, so the date string must be one the database accepts as
					// a literal.
					upit = upit.replace(":datumOd", dfPocetniDatum.getVal().toString());
					upit = upit.replace(":datumDo", dfKrajnjiDatum.getVal().toString());
					// Today's date is the cut-off that splits unpaid amounts into "due today or
					// later" and "past due".
					upit = upit.replace(":trenutniDatum", PzDateUtility.getCurrentDate().toString());
					
					// Stops before a query with an empty unit list inside IN (...) is sent; the
					// exception reaches done() through get() and is reported there, and the
					// transaction begun above is rolled back in done()'s finally.
					if(PzDialogRJ.getAvaliableRjString().equals("")) {
						throw new PzInfoException("Informacija! Došlo je do greške prilikom dobavljanja liste dostupnih radnih jedinica! Pokušajte ponovo!");
					}
					upit = upit.replace("%listaRj%", PzDialogRJ.getAvaliableRjString());
					// Document type codes come from TipDokumentConfig. "%tipF%" does not match
					// inside "%tipFS%" or "%tipFU%", because there the letter after F is not a
					// '%', so the order of these replacements does not matter.
					upit = upit.replace("%tipUKP%", TipDokumentConfig.get().UPLATA_KUPCA_POVRACAJ);
					upit = upit.replace("%tipF%", TipDokumentConfig.get().FAKTURA);
					upit = upit.replace("%tipFS%", TipDokumentConfig.get().FAKTURA_SERVISA);
					upit = upit.replace("%tipFU%", TipDokumentConfig.get().FAKTURA_USLUGA);
					
					// without a selected currency the amounts stay in dinars, otherwise they are converted by the exchange rate
					upit = upit.replace("%valuta%", valuta.equals("") ? " " : "*kurs.jedinica/kurs.srednji");
					// With a currency selected, the outer invoices and the subquery invoices each
					// join the exchange rate row for their own turnover date. %valutaW% ends in
					// "and" so it can sit before the existing WHERE conditions. "%valuta%" does
					// not match inside "%valutaF%" or "%valutaFS%". Example: an amount of 1000
					// with jedinica 1 and srednji 117.5 becomes 1000*1/117.5 ≈ 8.51.
					upit = upit.replace("%valutaF%", valuta.equals("") ? " " : " INNER JOIN Kurs kurs ON kurs.datum = f.datPrometa");
					upit = upit.replace("%valutaFS%", valuta.equals("") ? " " : " INNER JOIN Kurs kurs ON kurs.datum = f1.datPrometa");
					upit = upit.replace("%valutaW%", valuta.equals("") ? " " : " kurs.oznValuta='"+valuta+"' and ");
					
					q = em.createNativeQuery(upit);
					// With this EclipseLink hint, getSingleResult returns a ScrollableCursor over
					// all result rows instead of a single row, which is why the result is cast
					// below.
					q.setHint("eclipselink.cursor.scrollable", "True");
					cursor = (ScrollableCursor)q.getSingleResult();
					
					System.out.println("Kursor je nasao faktura" + cursor.size());
					// The transaction is committed before the cursor is handed on; done() reads
					// the rows from the cursor on the event thread.
					em.getTransaction().commit();
					return null;
				}
				
				@Override
				protected void done() {
					 // get() rethrows any exception from doInBackground, wrapped as
					 // ExecutionException, so query failures land in the catch block below.
					 try {
			                get();
	
			                 // On an empty result the table and totals are re-read so no old rows
			                 // remain. The row count below shows 0.
			                 if (cursor.size() == 0) {
			                    tblTabela.read(cursor, getColumnNames());
			                    tblTabela.calculateFields();
			                    popuniPolja();
			                    JOptionPane.showMessageDialog(getParent(), "Nema podataka za prikazivanje", "Informacija", JOptionPane.INFORMATION_MESSAGE);
			                 } else {
			                     tblTabela.read(cursor, getColumnNames());
			                     // Guards against selecting row 0 in a table that ended up with no
			                     // rows.
			                     if (tblTabela.getRowCount() > 0) {
			                    	 tblTabela.setRowSelectionInterval(0, 0);
			                     }
			                   
			                     // calculateFields must run before popuniPolja, because the
			                     // percentages are computed from the calculated fields' freshly
			                     // updated values.
			                     tblTabela.calculateFields();
			                     popuniPolja();
			                     lblTextNapomene.setText(" Vrednosti su izražene u valuti: " + (cbValuta.getSelectedChoice().getValue().equals("") ? "Dinar" : cbValuta.getSelectedChoice().getText()));
			                    
			                 }
			                 // The row count comes from the cursor, not from the table.
			                 brDok.setText(""+cursor.size());
			                 tblTabela.setVisible(true);
			                 tblTabela.requestFocusInWindow();
							 
			            } catch (Exception e) {
							// On failure the table is shown again and the error is reported. The
							// finally block still runs after this return, so the status dialog's
							// hideStatus is called a second time there.
							tblTabela.setVisible(true);
							PzMysqlExceptionHandler.handle(PzDialogFakturisanoNaplaceno.this, e);
							PzWorkerDialog.hideStatus();
							return;
						}finally{
							// The transaction is still active only when doInBackground threw after
							// begin(); it is rolled back here, and the entity manager is closed
							// after every run whatever the outcome.
							if (em.getTransaction().isActive()) em.getTransaction().rollback();
							em.close();
							PzWorkerDialog.hideStatus();
						}
				}

				
			};
			worker.execute();
		} else if (actionCommand.equals("sadrzaj")) {
			// Needs a selected row; the user and customer code come from columns 0 and 1, in the
			// order getColumnNames defines.
			if (tblTabela.getSelectedRow() < 0) return;
			getSession().putParameter("user", tblTabela.getValueAt(tblTabela.getSelectedRow(), 0));
			getSession().putParameter("komitent", tblTabela.getValueAt(tblTabela.getSelectedRow(), 1));
			getSession().putParameter("datumOd", dfPocetniDatum.getVal());
			getSession().putParameter("datumDo", dfKrajnjiDatum.getVal());
			// The detail dialog receives everything through session parameters: the row's user and
			// customer, both dates, the currency choice and a fixed mode value.
			getSession().putParameter("parameter", "fakturisano");
			getSession().putParameter("valuta", cbValuta.getSelectedChoice());
			showDialog(uvidUSadrzaj.class);

		} else if (actionCommand.equals("stampa")) {
			// The detailed report uses the sort subtitle; the summary report under "zbirno" uses a
			// different template and sends no subtitle.
			showReport(false);
		} else if (actionCommand.equals("zbirno")) {
			showReport(true);
		}
	}
	
	/**
	 * Returns val1 as a percentage of val2, rounded by PzMathUtility.round to 2 places, or 0.0
	 * when val2 is zero, so a period with nothing invoiced shows 0.0% instead of dividing by zero.
	 * Example: 250 and 1000 give 250/1000*100 = 25.0; 1 and 3 give 33.333… before rounding.
	 */
	private double izracunajProcenat(double val1, double val2) {
		if (val2 == 0.0) {
			return 0.0;
		} else {
			  return PzMathUtility.round(val1 / val2* 100.0, 2);
		}
	}
	
	/**
	 * Fills the six ratio fields from the calculated totals, and must run after calculateFields.
	 * Example: A=1000, B=600, C=450, D=150, E=400, F=100, G=300 gives B/A "60.0%", C/B "75.0%",
	 * D/B "25.0%", E/A "40.0%", F/E "25.0%", G/E "75.0%".
	 */
	private void popuniPolja(){
		dfBA.setVal(izracunajProcenat(dfUkupnaUplata.getVal().doubleValue(), dfFakturisano.getVal().doubleValue()) + "%");
		dfCB.setVal(izracunajProcenat(dfUplataUValuti.getVal().doubleValue(), dfUkupnaUplata.getVal().doubleValue()) + "%");
		dfDB.setVal(izracunajProcenat(dfUplataVanValute.getVal().doubleValue(), dfUkupnaUplata.getVal().doubleValue()) + "%");
		dfEA.setVal(izracunajProcenat(dfUkupanDug.getVal().doubleValue(), dfFakturisano.getVal().doubleValue()) + "%");
		dfFE.setVal(izracunajProcenat(dfDugUValuti.getVal().doubleValue(), dfUkupanDug.getVal().doubleValue()) + "%");
		dfGE.setVal(izracunajProcenat(dfDugVanValute.getVal().doubleValue(), dfUkupanDug.getVal().doubleValue()) + "%");
	}

	/**
	 * The headers follow the SELECT column order. The $n$ expressions in initGUI and the
	 * getValueAt indexes in actionPerformed rely on these positions, so adding or moving a column
	 * means updating all of them.
	 */
	public String[] getColumnNames() {
		return new String[]{ "User", "Šifra kupca", "Naziv kupca", "Fakturisano", "Dug u valuti", "Dug van valute", "Uplata u valuti", "Uplata van valute"};
	}
	
	/**
	 * The data source wraps the table, so the report prints whatever the last query loaded. The
	 * company entity goes in as extra data, and the template path is resolved through the class
	 * loader.
	 */
	public void showReport(boolean zbirno) {
        try {
            Vector<PzEntity> data = new Vector<PzEntity>();
            data.add(PzFirma.getFirma());
            
            PzTableDataSource ds = new PzTableDataSource(tblTabela, data);
            
            Map<String, Object> params = new HashMap<String, Object>();

            // The title is built from the date fields at print time, so it shows the dates
            // currently entered even if they were changed after the last query.
            String title = "PREGLED REALIZACIJE I NAPLATE u periodu od: " + PzDateUtility.formatDate(dfPocetniDatum.getVal()) + " do " + PzDateUtility.formatDate(dfKrajnjiDatum.getVal());
            String fname = "";
            String subtitle = "";
            
            String valuta = "Vrednosti su izražene u valuti: " + (cbValuta.getSelectedChoice().getValue().equals("") ? "Dinar" : cbValuta.getSelectedChoice().getText());
            
            if(zbirno){
            	fname = "rs/evvinor/analitike/resource/reports/compiled/fakturisano.naplaceno.zbirno.jasper";
            }else {
            	fname = "rs/evvinor/analitike/resource/reports/compiled/fakturisano.naplaceno.jasper";
            	
	            // The subtitle text comes from the radio selection; it labels the report but does
	            // not change how rows are ordered.
	            if(panelRbs.getSelectedValue().equals(SREDJENO_PO_USER_U)) {
	            	subtitle = "Sređeno po korisniku-u";
	            } else {
	            	subtitle = "Sređeno po komercijalisti";
	            }
	            params.put("subtitle", subtitle);
            } 
           
            
            // Every report gets today's date, the title and the currency caption; only the
            // detailed report also receives "subtitle".
            params.put("datum", PzDateUtility.getCurrentDate());
            params.put("title", title);
            params.put("valuta", valuta);
            
            
            PzReportManager.createAndShowReport(this, ds, getClass().getClassLoader().getResource(fname), params, title);
            
        } catch (Exception e) {
        	PzMysqlExceptionHandler.handle(this, e);
        }
    }
	
	/**
	 * Uses the Boolean constructor, so the instance builds no components and runs no database
	 * query.
	 */
	public static Object getGUIBuilderInstance(){
        return new PzDialogFakturisanoNaplaceno(Boolean.FALSE);
    } 

	// used only by the GUI builder; builds no components
	public PzDialogFakturisanoNaplaceno(Boolean initGUI) {}

	/**
	 * Closes the cursor still held from the last query before the dialog goes away; nulling the
	 * field keeps a second dispose from closing it again.
	 */
	@Override
	public void dispose() {
		if (cursor != null) {
			cursor.close();
			cursor = null;
		}
		super.dispose();
	}
}

/*
 * Builds a Swing dialog for a VAT return and fills it from the database. The form has a
 * base-amount column and a tax column, covering output turnover (rows 1 to 5), input tax (rows 6
 * to 9) and the tax for the period (row 10). Popuni starts a SwingWorker that runs four native
 * queries over archived documents in the chosen date range and reads each one through a scrollable
 * EclipseLink cursor. Each row is passed to an adapter, and its values are added into shared
 * BigDecimal totals, which are then copied into the fields on the event thread. A property-change
 * listener recomputes the sum rows from the entry fields, and Štampa hands the entry fields and
 * dates to a compiled Jasper report.
 */
package rs.evvinor.analitike.gui.porez.popdv;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.persistence.EntityManager;
import javax.persistence.Query;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

import net.sf.jasperreports.engine.JRException;

import org.eclipse.persistence.queries.ScrollableCursor;
import org.jdesktop.application.Application;
import org.jdesktop.jxlayer.JXLayer;

import rs.evvinor.analitike.gui.porez.core.Porez;
import rs.evvinor.analitike.gui.porez.popdv.datasource.AdapterPOPDVDatAvans;
import rs.evvinor.analitike.gui.porez.popdv.datasource.AdapterPOPDVIzlaz;
import rs.evvinor.analitike.gui.porez.popdv.datasource.AdapterPOPDVPrimljenAvans;
import rs.evvinor.analitike.gui.porez.popdv.datasource.AdapterPOPDVUlaz;
import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.commons.PzFirma;
import rs.evvinor.globals.TipDokumentConfig;
import rs.evvinor.reports.PzReportManager;
import rs.evvinor.reports.engine.standard.PzDataSourceExtended;
import rs.evvinor.swing.PzBusyPainterUI;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.PzToolBarIcon;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;
import rs.evvinor.swing.fields.PzDateField;
import rs.evvinor.swing.fields.PzDoubleField;

/**
 * Dialog whose Swing fields are also the working state of the return. The worker writes its totals
 * into them, osveziZbir derives the sum rows from them, and ShowReport reads them back as report
 * parameters. Fields ending in 2 hold the tax column (codes 1xx) beside the matching base-amount
 * field (codes 0xx).
 */
public class PzDialogPOPDV extends PzDialog {
	private PzPanel plGlavni;
	private JLabel lblPocetniDatum;
	private JLabel lblKrajnjiDatum;
	private PzDoubleField dfPrometOslobodjenPdvSaPravomNaOdbitak;
	private PzDoubleField dfPrometOslobodjenPdvBezPravaNaOdbitak;
	private PzDoubleField dfPdvNadoknadaPlacenaPoljoprivredniku2;
	private PzToolBarIcon btnPopuni;
	private PzDateField dfKrajnjiDatum;
	private PzDoubleField dfPredhodniPorezOsimPoreza6i72;
	private PzDoubleField dfPredhodniPorezOsimPoreza6i7;
	private PzDoubleField dfPdvNadoknadaPlacenaPoljoprivredniku;
	private PzDoubleField dfPredhodniPorezPlacenPrilikomUvoza2;
	private PzDoubleField dfPredhodniPorezPlacenPrilikomUvoza;
	private PzDoubleField dfOpZbir4;
	private PzDoubleField dfOpZbir3;
	private PzDoubleField dfOpIznosPdvUPoreskomPeriodu;
	private PzToolBarIcon btnNazad2;
	private PzToolBarIcon btnStampa;
	private JToolBar toolbar;
	private JLabel lblIznosPdvUPoreskomPeriodu;
	private JLabel lblPoreskaObaveza;
	private JLabel lblZbir2;
	private JLabel lblPredhodniPorezOsimPorezaSaRbr6i7;
	private JLabel lblPdvNadoknadaPlacenaPoljoprivredniku;
	private JLabel lblPredhodniPorezPlacenPrilikomUvoza;
	private JLabel lblIIPredhodniPorez;
	private PzDoubleField dfOpZbir2;
	private PzDoubleField dfPrometPoPosebnojStopi2;
	private PzDoubleField dfPrometPoOpstojStopi2;
	private PzDoubleField dfOpcionaZbir;
	private PzDoubleField dfPrometPoPosebnojStopi;
	private PzDoubleField dfPrometPoOpstojStopi;
	private PzDateField dfPocetniDatum;
	private JLabel lblZbir;
	private JLabel lblPrometPoPosebnojStopi;
	private JLabel lblPrometPoOpstojStopi;
	private JLabel lblPrometOslobođenPDVBezPravaNaOdbitak;
	private JLabel lblPrometOslobodjenPdvSaPravomNaOdbitak;
	private JLabel lblIPrometDobaraIUsluga;
	/**
	 * Shared listener attached in the constructor to twelve entry fields and to the computed
	 * fields dfOpcionaZbir and dfOpIznosPdvUPoreskomPeriodu. Through
	 * Component.addPropertyChangeListener it receives every bound property change of those
	 * components, not only value changes, and each one recomputes all sum rows.
	 */
	private final PropertyChangeListener izlazListener = new PropertyChangeListener() {
		
		@Override
		public void propertyChange(PropertyChangeEvent evt) {
			osveziZbir();
		}
	};
	
	private PzPanel pzPanel;
	private PzBusyPainterUI layerUI;
	private JXLayer<PzPanel> layer;
	/**
	 * Holds whichever entity manager the most recent query method opened. Each query method
	 * replaces it and closes it after its cursor loop. If a query throws before reaching its
	 * close, the manager stays open until thisWindowClosing closes it.
	 */
	private EntityManager em;

		/**
		 * Running totals shared by the query methods and the worker. The six output totals and
		 * zbir are zeroed in doInBackground, and the six input totals are zeroed in ulazniPorez.
		 * The calculate methods then add to them row by row, and the invokeAndWait block copies
		 * them into the fields. They are instance fields so that the per-row methods and the
		 * event-thread Runnable can all reach them.
		 */
		private BigDecimal oslobodjenoSaPravom;
		private BigDecimal oslobodjenoBezPrava;
		private BigDecimal prometOpstaStopaOsnovica;
		private BigDecimal prometOpstaStopaPdv;
		private BigDecimal prometPosebnaStopaOdnovica;
		private BigDecimal prometPosebnaStopaPdv;
		private BigDecimal prethodniPorezUvozOsnovica;
		private BigDecimal prethodniPorezUvozPdv;
		private BigDecimal naknadaPlacenaPoljoprOsnovica;
		private BigDecimal naknadaPlacenaPoljoprPdv;
		private BigDecimal ostaloOsnovica;
		private BigDecimal ostaloPdv;
		private BigDecimal zbir;
	
	/**
	 * Code labels of the form. Column 1 holds the base-amount codes (001 to 009) and column 3
	 * holds the tax codes (103 to 110). Each label sits on the grid row of the line it numbers.
	 */
	private JLabel lblOznaka001;
		private JLabel lblOznaka002;
		private JLabel lblOznaka003;
		private JLabel lblOznaka103;
			private JLabel lblOznaka004;
			private JLabel lblOznaka104;
			private JLabel lblOznaka005;
			private JLabel lblOznaka105;
				private JLabel lblOznaka006;
				private JLabel lblOznaka106;
			private JLabel lblOznaka007;
			private JLabel lblOznaka107;
		private JLabel lblOznaka008;
		private JLabel lblOznaka108;
		private JLabel lblOznaka009;
		private JLabel lblOznaka109;
		private JLabel lblOznaka110;
	
	/**
	 * Standalone launch: builds the dialog on the event thread, using a fresh JFrame as its owner.
	 */
	public static void main(String[] args) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				JFrame frame = new JFrame();
				PzDialogPOPDV inst = new PzDialogPOPDV(frame);
				inst.setVisible(true);
			}
		});
	}

	/**
	 * initGUI must run before the listener registrations, because it creates every field that the
	 * registrations touch.
	 */
	public PzDialogPOPDV(JFrame frame) {
		super(frame);
		initGUI();
		// Registers the listener on the two entry fields of rows 3 and 4 in each column, rows 6 to
		// 8 in each column, and rows 1 and 2 in the base column. It is also registered on the
		// computed fields 005 and 110, but not on 105, 009 or 109.
		dfPredhodniPorezOsimPoreza6i72.addPropertyChangeListener(izlazListener);
		dfPredhodniPorezOsimPoreza6i7.addPropertyChangeListener(izlazListener);
		dfPdvNadoknadaPlacenaPoljoprivredniku2.addPropertyChangeListener(izlazListener);
		dfPdvNadoknadaPlacenaPoljoprivredniku.addPropertyChangeListener(izlazListener);
		dfPredhodniPorezPlacenPrilikomUvoza2.addPropertyChangeListener(izlazListener);
		dfPredhodniPorezPlacenPrilikomUvoza.addPropertyChangeListener(izlazListener);
		dfOpIznosPdvUPoreskomPeriodu.addPropertyChangeListener(izlazListener);
		dfPrometPoPosebnojStopi2.addPropertyChangeListener(izlazListener);
		dfOpcionaZbir.addPropertyChangeListener(izlazListener);
		dfPrometPoPosebnojStopi.addPropertyChangeListener(izlazListener);
		dfPrometOslobodjenPdvBezPravaNaOdbitak.addPropertyChangeListener(izlazListener);
		dfPrometOslobodjenPdvSaPravomNaOdbitak.addPropertyChangeListener(izlazListener);
		dfPrometPoOpstojStopi.addPropertyChangeListener(izlazListener);
		dfPrometPoOpstojStopi2.addPropertyChangeListener(izlazListener);
		
	}
	/**
	 * Recomputes the four sum rows and row 110 from the current field values, using the field
	 * getters and setters on the event thread. The result is double arithmetic on getVal(), not
	 * BigDecimal. Row 110 is computed last, because it reads the 105 and 109 values set just above
	 * it.
	 */
	private void osveziZbir() {
		// Row 005 = 001 + 002 + 003 + 004, all in the base column.
		dfOpcionaZbir.setVal(dfPrometOslobodjenPdvBezPravaNaOdbitak.getVal() + dfPrometOslobodjenPdvSaPravomNaOdbitak.getVal() + dfPrometPoOpstojStopi.getVal() + dfPrometPoPosebnojStopi.getVal());
		// Row 105 = 103 + 104. Rows 1 and 2 have no tax field, so only the two rate rows
		// contribute.
		dfOpZbir2.setVal(dfPrometPoOpstojStopi2.getVal() + dfPrometPoPosebnojStopi2.getVal());
		// Row 009 = 006 + 007 + 008 in the base column. Row 109 on the next line is the same sum
		// over the tax column.
		dfOpZbir3.setVal(dfPredhodniPorezOsimPoreza6i7.getVal() + dfPdvNadoknadaPlacenaPoljoprivredniku.getVal() + dfPredhodniPorezPlacenPrilikomUvoza.getVal());
		dfOpZbir4.setVal(dfPredhodniPorezOsimPoreza6i72.getVal() + dfPdvNadoknadaPlacenaPoljoprivredniku2.getVal() + dfPredhodniPorezPlacenPrilikomUvoza2.getVal());
		// Row 110 = 105 − 109. For example, 103 = 20000 and 104 = 1000 give 105 = 21000. With 109
		// = 12000, row 110 becomes 9000, and the result goes negative when input tax exceeds
		// output tax.
		dfOpIznosPdvUPoreskomPeriodu.setVal(dfOpZbir2.getVal() - dfOpZbir4.getVal());
	}
	
	/**
	 * Lays out the grid, the toolbar and the busy layer, then injects resources into the content
	 * pane. Any exception is reported through PzMysqlExceptionHandler instead of being propagated,
	 * so a failed build leaves a partly built dialog.
	 */
	private void initGUI() {
		try {
			setTitle("Poreska prijava");{
			plGlavni = new PzPanel();
			plGlavni.setPaintGradient(true);
			GridBagLayout plGlavniLayout = new GridBagLayout();
			getContentPane().add(plGlavni,BorderLayout.CENTER);
			// Fifteen rows: the dates, heading I, rows 1 to 5, heading II, rows 6 to 9, heading
			// III, row 10, and the toolbar. Row index 2 has weight 1.0 and takes most of the extra
			// height, while the toolbar row takes a small share.
			plGlavniLayout.rowWeights = new double[] {0.0, 0.0, 1.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.1};
			plGlavniLayout.rowHeights = new int[] {36, 35, 35, 35, 35, 35, 35, 38, 35, 35, 35, 35, 38, 35, 7};
			plGlavniLayout.columnWeights = new double[] {0.0, 0.0, 0.0, 0.0, 0.0};
			// Five columns: line text, base code, base amount, tax code, tax amount.
			plGlavniLayout.columnWidths = new int[] {322, 39, 167, 46, 122};
			plGlavni.setLayout(plGlavniLayout);
			plGlavni.setPreferredSize(new java.awt.Dimension(800, 596));
			{
				lblPocetniDatum = new JLabel();
				plGlavni.add(lblPocetniDatum, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 15, 5, 5), 0, 0));
				lblPocetniDatum.setText("Početni datum");
				lblPocetniDatum.setFont(new java.awt.Font("Tahoma",java.awt.Font.PLAIN,14));
			}
			{
				lblKrajnjiDatum = new JLabel();
				plGlavni.add(lblKrajnjiDatum, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 5, 5), 0, 0));
				lblKrajnjiDatum.setText("Krajnji datum");
				lblKrajnjiDatum.setFont(new java.awt.Font("Tahoma",java.awt.Font.PLAIN,14));
			}
			{
				lblIPrometDobaraIUsluga = new JLabel();
				plGlavni.add(lblIPrometDobaraIUsluga, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 10, 5, 5), 0, 0));
				lblIPrometDobaraIUsluga.setText("I. PROMET DOBARA I USLUGA");
				lblIPrometDobaraIUsluga.setFont(new java.awt.Font("Tahoma",java.awt.Font.BOLD,14));
			}
			{
				lblPrometOslobodjenPdvSaPravomNaOdbitak = new JLabel();
				plGlavni.add(lblPrometOslobodjenPdvSaPravomNaOdbitak, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 10, 5, 5), 0, 0));
				lblPrometOslobodjenPdvSaPravomNaOdbitak.setText("1. Promet oslobođen PDV sa pravom na odbitak");
				lblPrometOslobodjenPdvSaPravomNaOdbitak.setFont(new java.awt.Font("Tahoma",java.awt.Font.PLAIN,14));
			}
			{
				// Code labels use a default GridBagConstraints with only the grid cell and insets
				// set, so they are centred in their cells. The amount fields are anchored WEST.
				lblOznaka001 = new JLabel("001");
				lblOznaka001.setFont(new java.awt.Font("Tahoma",java.awt.Font.BOLD,11));
				GridBagConstraints gbcOznaka001 = new GridBagConstraints();
				gbcOznaka001.insets = new Insets(0, 0, 5, 5);
				gbcOznaka001.gridx = 1;
				gbcOznaka001.gridy = 2;
				plGlavni.add(lblOznaka001, gbcOznaka001);
			}
			{
				lblPrometOslobođenPDVBezPravaNaOdbitak = new JLabel();
				plGlavni.add(lblPrometOslobođenPDVBezPravaNaOdbitak, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 10, 5, 5), 0, 0));
				lblPrometOslobođenPDVBezPravaNaOdbitak.setText("2. Promet oslobođen PDV bez prava na odbitak");
				lblPrometOslobođenPDVBezPravaNaOdbitak.setFont(new java.awt.Font("Tahoma",java.awt.Font.PLAIN,14));
			}
			{
				lblOznaka002 = new JLabel("002");
				lblOznaka002.setFont(new java.awt.Font("Tahoma",java.awt.Font.BOLD,11));
				GridBagConstraints gbcOznaka002 = new GridBagConstraints();
				gbcOznaka002.insets = new Insets(0, 0, 5, 5);
				gbcOznaka002.gridx = 1;
				gbcOznaka002.gridy = 3;
				plGlavni.add(lblOznaka002, gbcOznaka002);
			}
			{
				lblPrometPoOpstojStopi = new JLabel();
				plGlavni.add(lblPrometPoOpstojStopi, new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 10, 5, 5), 0, 0));
				lblPrometPoOpstojStopi.setText("3. Promet po opštoj stopi");
				lblPrometPoOpstojStopi.setFont(new java.awt.Font("Tahoma",java.awt.Font.PLAIN,14));
			}
			{
				lblOznaka003 = new JLabel("003");
				lblOznaka003.setFont(new java.awt.Font("Tahoma",java.awt.Font.BOLD,11));
				GridBagConstraints gbcOznaka003 = new GridBagConstraints();
				gbcOznaka003.insets = new Insets(0, 0, 5, 5);
				gbcOznaka003.gridx = 1;
				gbcOznaka003.gridy = 4;
				plGlavni.add(lblOznaka003, gbcOznaka003);
			}
			{
				lblOznaka103 = new JLabel("103");
				lblOznaka103.setFont(new java.awt.Font("Tahoma",java.awt.Font.BOLD,11));
				GridBagConstraints gbcOznaka103 = new GridBagConstraints();
				gbcOznaka103.insets = new Insets(0, 0, 5, 5);
				gbcOznaka103.gridx = 3;
				gbcOznaka103.gridy = 4;
				plGlavni.add(lblOznaka103, gbcOznaka103);
			}
			{
				lblPrometPoPosebnojStopi = new JLabel();
				plGlavni.add(lblPrometPoPosebnojStopi, new GridBagConstraints(0, 5, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 10, 5, 5), 0, 0));
				lblPrometPoPosebnojStopi.setText("4. Promet po posebnoj stopi");
				lblPrometPoPosebnojStopi.setFont(new java.awt.Font("Tahoma",java.awt.Font.PLAIN,14));
			}
			{
				lblOznaka004 = new JLabel("004");
				lblOznaka004.setFont(new java.awt.Font("Tahoma",java.awt.Font.BOLD,11));
				GridBagConstraints gbcOznaka004 = new GridBagConstraints();
				gbcOznaka004.insets = new Insets(0, 0, 5, 5);
				gbcOznaka004.gridx = 1;
				gbcOznaka004.gridy = 5;
				plGlavni.add(lblOznaka004, gbcOznaka004);
			}
			{
				lblOznaka104 = new JLabel("104");
				lblOznaka104.setFont(new java.awt.Font("Tahoma",java.awt.Font.BOLD,11));
				GridBagConstraints gbcOznaka104 = new GridBagConstraints();
				gbcOznaka104.insets = new Insets(0, 0, 5, 5);
				gbcOznaka104.gridx = 3;
				gbcOznaka104.gridy = 5;
				plGlavni.add(lblOznaka104, gbcOznaka104);
			}
			{
				lblZbir = new JLabel();
				plGlavni.add(lblZbir, new GridBagConstraints(0, 6, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 10, 5, 5), 0, 0));
				lblZbir.setText("5. ZBIR (1+2+3+4)");
				lblZbir.setFont(new java.awt.Font("Tahoma",java.awt.Font.PLAIN,14));
			}
			{
				dfPocetniDatum = new PzDateField();
				plGlavni.add(dfPocetniDatum, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 5, 5), 0, 0));
				dfPocetniDatum.setFont(new java.awt.Font("Tahoma",java.awt.Font.PLAIN,14));
			}
			{
				dfPrometOslobodjenPdvSaPravomNaOdbitak = new PzDoubleField();
				plGlavni.add(dfPrometOslobodjenPdvSaPravomNaOdbitak, new GridBagConstraints(2, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 5, 5), 0, 0));
				dfPrometOslobodjenPdvSaPravomNaOdbitak.setFont(new java.awt.Font("Tahoma",java.awt.Font.PLAIN,14));
				dfPrometOslobodjenPdvSaPravomNaOdbitak.setPreferredSize(new java.awt.Dimension(115, 24));
			}
			{
				dfPrometOslobodjenPdvBezPravaNaOdbitak = new PzDoubleField();
				plGlavni.add(dfPrometOslobodjenPdvBezPravaNaOdbitak, new GridBagConstraints(2, 3, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 5, 5), 0, 0));
				dfPrometOslobodjenPdvBezPravaNaOdbitak.setFont(new java.awt.Font("Tahoma",java.awt.Font.PLAIN,14));
				dfPrometOslobodjenPdvBezPravaNaOdbitak.setPreferredSize(new java.awt.Dimension(115, 24));
			}
			{
				dfPrometPoOpstojStopi = new PzDoubleField();
				plGlavni.add(dfPrometPoOpstojStopi, new GridBagConstraints(2, 4, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 5, 5), 0, 0));
				dfPrometPoOpstojStopi.setFont(new java.awt.Font("Tahoma",java.awt.Font.PLAIN,14));
				dfPrometPoOpstojStopi.setPreferredSize(new java.awt.Dimension(115, 24));
			}
			{
				dfPrometPoPosebnojStopi = new PzDoubleField();
				plGlavni.add(dfPrometPoPosebnojStopi, new GridBagConstraints(2, 5, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 5, 5), 0, 0));
				dfPrometPoPosebnojStopi.setFont(new java.awt.Font("Tahoma",java.awt.Font.PLAIN,14));
				dfPrometPoPosebnojStopi.setPreferredSize(new java.awt.Dimension(115, 24));
			}
			{
				lblOznaka005 = new JLabel("005");
				lblOznaka005.setFont(new java.awt.Font("Tahoma",java.awt.Font.BOLD,11));
				GridBagConstraints gbcOznaka005 = new GridBagConstraints();
				gbcOznaka005.insets = new Insets(0, 0, 5, 5);
				gbcOznaka005.gridx = 1;
				gbcOznaka005.gridy = 6;
				plGlavni.add(lblOznaka005, gbcOznaka005);
			}
			{
				// Computed sum fields are read-only and drawn in blue bold. Their values come from
				// osveziZbir or the worker, not from the user.
				dfOpcionaZbir = new PzDoubleField();
				dfOpcionaZbir.setForeground(new java.awt.Color(65,105,225));
				dfOpcionaZbir.setFont(new java.awt.Font("Dialog",java.awt.Font.BOLD,12));
				dfOpcionaZbir.setEditable(false);
				plGlavni.add(dfOpcionaZbir, new GridBagConstraints(2, 6, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 5, 5), 0, 0));
				dfOpcionaZbir.setPreferredSize(new java.awt.Dimension(115, 24));
				// Only the computed fields are given component names. These names are what a
				// resource map can use to address them during injectComponents.
				dfOpcionaZbir.setName("dfOpcionaZbir");
			}
			{
				dfPrometPoOpstojStopi2 = new PzDoubleField();
				plGlavni.add(dfPrometPoOpstojStopi2, new GridBagConstraints(4, 4, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 5, 0), 0, 0));
				dfPrometPoOpstojStopi2.setFont(new java.awt.Font("Tahoma",java.awt.Font.PLAIN,14));
				dfPrometPoOpstojStopi2.setPreferredSize(new java.awt.Dimension(115, 24));
			}
			{
				dfPrometPoPosebnojStopi2 = new PzDoubleField();
				plGlavni.add(dfPrometPoPosebnojStopi2, new GridBagConstraints(4, 5, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 5, 0), 0, 0));
				dfPrometPoPosebnojStopi2.setFont(new java.awt.Font("Tahoma",java.awt.Font.PLAIN,14));
				dfPrometPoPosebnojStopi2.setPreferredSize(new java.awt.Dimension(115, 24));
			}
			{
				lblOznaka105 = new JLabel("105");
				lblOznaka105.setFont(new java.awt.Font("Tahoma",java.awt.Font.BOLD,11));
				GridBagConstraints gbcOznaka105 = new GridBagConstraints();
				gbcOznaka105.insets = new Insets(0, 0, 5, 5);
				gbcOznaka105.gridx = 3;
				gbcOznaka105.gridy = 6;
				plGlavni.add(lblOznaka105, gbcOznaka105);
			}
			{
				dfOpZbir2 = new PzDoubleField();
				dfOpZbir2.setForeground(new java.awt.Color(65,105,225));
				dfOpZbir2.setFont(new java.awt.Font("Dialog",java.awt.Font.BOLD,12));
				dfOpZbir2.setEditable(false);
				plGlavni.add(dfOpZbir2, new GridBagConstraints(4, 6, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 5, 0), 0, 0));
				dfOpZbir2.setPreferredSize(new java.awt.Dimension(115, 24));
				dfOpZbir2.setName("dfOpZbir2");
			}
			{
				lblIIPredhodniPorez = new JLabel();
				plGlavni.add(lblIIPredhodniPorez, new GridBagConstraints(0, 7, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 10, 5, 5), 0, 0));
				lblIIPredhodniPorez.setText("II. PREDHODNI POREZ");
				lblIIPredhodniPorez.setFont(new java.awt.Font("Tahoma",java.awt.Font.BOLD,14));
			}
			{
				lblPredhodniPorezPlacenPrilikomUvoza = new JLabel();
				plGlavni.add(lblPredhodniPorezPlacenPrilikomUvoza, new GridBagConstraints(0, 8, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 10, 5, 5), 0, 0));
				lblPredhodniPorezPlacenPrilikomUvoza.setText("6. Predhodni porez plaćen prilikom uvoza");
				lblPredhodniPorezPlacenPrilikomUvoza.setFont(new java.awt.Font("Tahoma",java.awt.Font.PLAIN,14));
			}
			{
				lblOznaka006 = new JLabel("006");
				lblOznaka006.setFont(new java.awt.Font("Tahoma",java.awt.Font.BOLD,11));
				GridBagConstraints gbcOznaka006 = new GridBagConstraints();
				gbcOznaka006.insets = new Insets(0, 0, 5, 5);
				gbcOznaka006.gridx = 1;
				gbcOznaka006.gridy = 8;
				plGlavni.add(lblOznaka006, gbcOznaka006);
			}
			{
				lblOznaka106 = new JLabel("106");
				lblOznaka106.setFont(new java.awt.Font("Tahoma",java.awt.Font.BOLD,11));
				GridBagConstraints gbcOznaka106 = new GridBagConstraints();
				gbcOznaka106.insets = new Insets(0, 0, 5, 5);
				gbcOznaka106.gridx = 3;
				gbcOznaka106.gridy = 8;
				plGlavni.add(lblOznaka106, gbcOznaka106);
			}
			{
				lblPdvNadoknadaPlacenaPoljoprivredniku = new JLabel();
				plGlavni.add(lblPdvNadoknadaPlacenaPoljoprivredniku, new GridBagConstraints(0, 9, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 10, 5, 5), 0, 0));
				lblPdvNadoknadaPlacenaPoljoprivredniku.setText("7. PDV nadoknada plaćena poljoprivredniku");
				lblPdvNadoknadaPlacenaPoljoprivredniku.setFont(new java.awt.Font("Tahoma",java.awt.Font.PLAIN,14));
			}
			{
				lblOznaka007 = new JLabel("007");
				lblOznaka007.setFont(new java.awt.Font("Tahoma",java.awt.Font.BOLD,11));
				GridBagConstraints gbcOznaka007 = new GridBagConstraints();
				gbcOznaka007.insets = new Insets(0, 0, 5, 5);
				gbcOznaka007.gridx = 1;
				gbcOznaka007.gridy = 9;
				plGlavni.add(lblOznaka007, gbcOznaka007);
			}
			{
				lblOznaka107 = new JLabel("107");
				lblOznaka107.setFont(new java.awt.Font("Tahoma",java.awt.Font.BOLD,11));
				GridBagConstraints gbcOznaka107 = new GridBagConstraints();
				gbcOznaka107.insets = new Insets(0, 0, 5, 5);
				gbcOznaka107.gridx = 3;
				gbcOznaka107.gridy = 9;
				plGlavni.add(lblOznaka107, gbcOznaka107);
			}
			{
				lblPredhodniPorezOsimPorezaSaRbr6i7 = new JLabel();
				plGlavni.add(lblPredhodniPorezOsimPorezaSaRbr6i7, new GridBagConstraints(0, 10, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 10, 5, 5), 0, 0));
				lblPredhodniPorezOsimPorezaSaRbr6i7.setText("8. Predhodni porez, osim poreza sa rbr. 6 i 7");
				lblPredhodniPorezOsimPorezaSaRbr6i7.setFont(new java.awt.Font("Tahoma",java.awt.Font.PLAIN,14));
			}
			{
				lblOznaka008 = new JLabel("008");
				lblOznaka008.setFont(new java.awt.Font("Tahoma",java.awt.Font.BOLD,11));
				GridBagConstraints gbcOznaka008 = new GridBagConstraints();
				gbcOznaka008.insets = new Insets(0, 0, 5, 5);
				gbcOznaka008.gridx = 1;
				gbcOznaka008.gridy = 10;
				plGlavni.add(lblOznaka008, gbcOznaka008);
			}
			{
				lblOznaka108 = new JLabel("108");
				lblOznaka108.setFont(new java.awt.Font("Tahoma",java.awt.Font.BOLD,11));
				GridBagConstraints gbcOznaka108 = new GridBagConstraints();
				gbcOznaka108.insets = new Insets(0, 0, 5, 5);
				gbcOznaka108.gridx = 3;
				gbcOznaka108.gridy = 10;
				plGlavni.add(lblOznaka108, gbcOznaka108);
			}
			{
				lblZbir2 = new JLabel();
				plGlavni.add(lblZbir2, new GridBagConstraints(0, 11, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 10, 5, 5), 0, 0));
				lblZbir2.setText("9. Zbir (6+7+8)");
				lblZbir2.setFont(new java.awt.Font("Tahoma",java.awt.Font.PLAIN,14));
			}
			{
				lblOznaka009 = new JLabel("009");
				lblOznaka009.setFont(new java.awt.Font("Tahoma",java.awt.Font.BOLD,11));
				GridBagConstraints gbcOznaka009 = new GridBagConstraints();
				gbcOznaka009.insets = new Insets(0, 0, 5, 5);
				gbcOznaka009.gridx = 1;
				gbcOznaka009.gridy = 11;
				plGlavni.add(lblOznaka009, gbcOznaka009);
			}
			{
				lblOznaka109 = new JLabel("109");
				lblOznaka109.setFont(new java.awt.Font("Tahoma",java.awt.Font.BOLD,11));
				GridBagConstraints gbcOznaka109 = new GridBagConstraints();
				gbcOznaka109.insets = new Insets(0, 0, 5, 5);
				gbcOznaka109.gridx = 3;
				gbcOznaka109.gridy = 11;
				plGlavni.add(lblOznaka109, gbcOznaka109);
			}
			{
				lblPoreskaObaveza = new JLabel();
				plGlavni.add(lblPoreskaObaveza, new GridBagConstraints(0, 12, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 10, 5, 5), 0, 0));
				lblPoreskaObaveza.setText("III. PORESKA OBAVEZA");
				lblPoreskaObaveza.setFont(new java.awt.Font("Tahoma",java.awt.Font.BOLD,14));
			}
			{
				lblIznosPdvUPoreskomPeriodu = new JLabel();
				plGlavni.add(lblIznosPdvUPoreskomPeriodu, new GridBagConstraints(0, 13, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 10, 5, 5), 0, 0));
				lblIznosPdvUPoreskomPeriodu.setText("10. Iznos PDV u poreskom periodu (5-9)");
				lblIznosPdvUPoreskomPeriodu.setFont(new java.awt.Font("Tahoma",java.awt.Font.PLAIN,14));
			}
			{
				lblOznaka110 = new JLabel("110");
				lblOznaka110.setFont(new java.awt.Font("Tahoma",java.awt.Font.BOLD,11));
				GridBagConstraints gbcOznaka110 = new GridBagConstraints();
				gbcOznaka110.insets = new Insets(0, 0, 5, 5);
				gbcOznaka110.gridx = 3;
				gbcOznaka110.gridy = 13;
				plGlavni.add(lblOznaka110, gbcOznaka110);
			}
			{
				// The toolbar spans all five columns of the last row. Its FlowLayout is
				// left-aligned with a 10-pixel gap, and it is made transparent so that the panel
				// gradient shows through.
				toolbar = new JToolBar();
				plGlavni.add(toolbar, new GridBagConstraints(0, 14, 5, 1, 0.0, 0.0, GridBagConstraints.SOUTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
				FlowLayout toolbarLayout = new FlowLayout();
				toolbarLayout.setAlignment(java.awt.FlowLayout.LEFT);
				toolbarLayout.setHgap(10);
				toolbar.setLayout(toolbarLayout);
				toolbar.setOpaque(false);
				{
					btnPopuni = new PzToolBarIcon();
					toolbar.add(btnPopuni);
					btnPopuni.setText("Popuni|(CTRL+W)");
					btnPopuni.setShortcut("ctrl+w");
					btnPopuni.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/analitike/resource/img/cubes_blue_add.png")));
					// All three buttons report to this dialog's actionPerformed, which tells them
					// apart by event source. For that reason Popuni needs no action command.
					btnPopuni.addActionListener(this);
				}
				{
					btnStampa = new PzToolBarIcon();
					toolbar.add(btnStampa);
					btnStampa.setText("Štampa|(Alt+S)");
					btnStampa.setShortcut("alt+s");
					btnStampa.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/analitike/resource/img/printer_preferences.png")));
					btnStampa.setActionCommand("Stampa");
					btnStampa.addActionListener(this);
				}
				{
					btnNazad2 = new PzToolBarIcon();
					toolbar.add(btnNazad2);
					btnNazad2.setText("Nazad |(Esc)");
					btnNazad2.setShortcut("escape");
					btnNazad2.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/analitike/resource/img/exit.png")));
					btnNazad2.setActionCommand("Nazad");
					btnNazad2.addActionListener(this);
				}
			}
			{
				dfOpIznosPdvUPoreskomPeriodu = new PzDoubleField();
				dfOpIznosPdvUPoreskomPeriodu.setFont(new java.awt.Font("SansSerif",java.awt.Font.BOLD,14));
				dfOpIznosPdvUPoreskomPeriodu.setForeground(new java.awt.Color(65,105,225));
				dfOpIznosPdvUPoreskomPeriodu.setEditable(false);
				plGlavni.add(dfOpIznosPdvUPoreskomPeriodu, new GridBagConstraints(4, 13, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 5, 0), 0, 0));
				dfOpIznosPdvUPoreskomPeriodu.setPreferredSize(new java.awt.Dimension(115, 24));
				dfOpIznosPdvUPoreskomPeriodu.setName("dfOpIznosPdvUPoreskomPeriodu");
			}
			{
				dfOpZbir3 = new PzDoubleField();
				dfOpZbir3.setForeground(new java.awt.Color(65,105,225));
				dfOpZbir3.setFont(new java.awt.Font("Dialog",java.awt.Font.BOLD,12));
				dfOpZbir3.setEditable(false);
				plGlavni.add(dfOpZbir3, new GridBagConstraints(2, 11, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 5, 5), 0, 0));
				dfOpZbir3.setPreferredSize(new java.awt.Dimension(115, 24));
				dfOpZbir3.setName("dfOpZbir3");
			}
			{
				dfOpZbir4 = new PzDoubleField();
				dfOpZbir4.setForeground(new java.awt.Color(65,105,225));
				dfOpZbir4.setFont(new java.awt.Font("Dialog",java.awt.Font.BOLD,12));
				dfOpZbir4.setEditable(false);
				plGlavni.add(dfOpZbir4, new GridBagConstraints(4, 11, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 5, 0), 0, 0));
				dfOpZbir4.setPreferredSize(new java.awt.Dimension(115, 24));
				dfOpZbir4.setName("dfOpZbir4");
			}
			{
				dfPredhodniPorezPlacenPrilikomUvoza = new PzDoubleField();
				plGlavni.add(dfPredhodniPorezPlacenPrilikomUvoza, new GridBagConstraints(2, 8, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 5, 5), 0, 0));
				dfPredhodniPorezPlacenPrilikomUvoza.setFont(new java.awt.Font("Tahoma",java.awt.Font.PLAIN,14));
				dfPredhodniPorezPlacenPrilikomUvoza.setPreferredSize(new java.awt.Dimension(115, 24));
			}
			{
				dfPredhodniPorezPlacenPrilikomUvoza2 = new PzDoubleField();
				plGlavni.add(dfPredhodniPorezPlacenPrilikomUvoza2, new GridBagConstraints(4, 8, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 5, 0), 0, 0));
				dfPredhodniPorezPlacenPrilikomUvoza2.setFont(new java.awt.Font("Tahoma",java.awt.Font.PLAIN,14));
				dfPredhodniPorezPlacenPrilikomUvoza2.setPreferredSize(new java.awt.Dimension(115, 24));
			}
			{
				dfPdvNadoknadaPlacenaPoljoprivredniku = new PzDoubleField();
				plGlavni.add(dfPdvNadoknadaPlacenaPoljoprivredniku, new GridBagConstraints(2, 9, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 5, 5), 0, 0));
				dfPdvNadoknadaPlacenaPoljoprivredniku.setFont(new java.awt.Font("Tahoma",java.awt.Font.PLAIN,14));
				dfPdvNadoknadaPlacenaPoljoprivredniku.setPreferredSize(new java.awt.Dimension(115, 24));
			}
			{
				dfPdvNadoknadaPlacenaPoljoprivredniku2 = new PzDoubleField();
				plGlavni.add(dfPdvNadoknadaPlacenaPoljoprivredniku2, new GridBagConstraints(4, 9, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 5, 0), 0, 0));
				dfPdvNadoknadaPlacenaPoljoprivredniku2.setFont(new java.awt.Font("Tahoma",java.awt.Font.PLAIN,14));
				dfPdvNadoknadaPlacenaPoljoprivredniku2.setPreferredSize(new java.awt.Dimension(115, 24));
			}
			{
				dfPredhodniPorezOsimPoreza6i7 = new PzDoubleField();
				plGlavni.add(dfPredhodniPorezOsimPoreza6i7, new GridBagConstraints(2, 10, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 5, 5), 0, 0));
				dfPredhodniPorezOsimPoreza6i7.setFont(new java.awt.Font("Tahoma",java.awt.Font.PLAIN,14));
				dfPredhodniPorezOsimPoreza6i7.setPreferredSize(new java.awt.Dimension(115, 24));
			}
			{
				dfPredhodniPorezOsimPoreza6i72 = new PzDoubleField();
				plGlavni.add(dfPredhodniPorezOsimPoreza6i72, new GridBagConstraints(4, 10, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 5, 0), 0, 0));
				dfPredhodniPorezOsimPoreza6i72.setFont(new java.awt.Font("Tahoma",java.awt.Font.PLAIN,14));
				dfPredhodniPorezOsimPoreza6i72.setPreferredSize(new java.awt.Dimension(115, 24));
			}
			{
				dfKrajnjiDatum = new PzDateField();
				plGlavni.add(dfKrajnjiDatum, new GridBagConstraints(4, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 5, 0), 0, 0));
				dfKrajnjiDatum.setFont(new java.awt.Font("Tahoma",java.awt.Font.PLAIN,14));
			}
		}{
			 //BUSY look	
			layerUI = new PzBusyPainterUI();
			// Wraps plGlavni in a JXLayer and places the layer in the content pane's centre. From
			// then on the layer is the centre component, and layerUI.setLocked toggles the busy
			// state over the whole form.
			layer = new JXLayer<PzPanel>(plGlavni, layerUI);
			getContentPane().add(layer, BorderLayout.CENTER);
		}
		pack();
		// Must follow the creation of all components, because it injects resource values into
		// those already present in the content pane.
		Application.getInstance().getContext().getResourceMap(getClass()).injectComponents(getContentPane());
		} catch (Exception e) {
			PzMysqlExceptionHandler.handle(e);
		    e.printStackTrace();
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if(e.getSource().equals(btnPopuni)) {
			onPopuniPressed();
		}
		else if(e.getSource().equals(btnNazad2)) {
			onNazadPressed();
		}
		else if(e.getSource().equals(btnStampa)) {
			onStampaPressed();
		}
	}
	private void onStampaPressed() {
		ShowReport();
	}
	/**
	 * Collects the twelve entry fields and both dates into the report parameters and opens the
	 * compiled report. The computed rows (005, 105, 009, 109, 110) are not passed. Their values
	 * would have to come from the report itself.
	 */
	private void ShowReport() {
		
	    Map<String, Object> params = new HashMap<String, Object>();
	    List<Object> data = new Vector<Object>();
		try {
			// The data list holds only the company object. If loading it fails, the error is
			// printed and the report still opens with an empty list.
			data.add(PzFirma.getFirma());
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		// Each value goes through doubleValue() into new BigDecimal(double), which keeps the exact
		// binary expansion. For example, 0.1 arrives as 0.1000000000000000055511151231257827.
		// Parameter names must match those declared in the report.
		params.put("osnovicaopsta", new BigDecimal(dfPrometPoOpstojStopi.getVal().doubleValue()));
		params.put("pdvopsta", new BigDecimal(dfPrometPoOpstojStopi2.getVal().doubleValue()));
		params.put("osnovicaposebna", new BigDecimal(dfPrometPoPosebnojStopi.getVal().doubleValue()));
		params.put("pdvposebna", new BigDecimal(dfPrometPoPosebnojStopi2.getVal().doubleValue()));
		params.put("oslobodjensapravom", new BigDecimal(dfPrometOslobodjenPdvSaPravomNaOdbitak.getVal().doubleValue()));
		params.put("oslobodjenbezprava", new BigDecimal(dfPrometOslobodjenPdvBezPravaNaOdbitak.getVal().doubleValue()));
		params.put("prethodniuvozosnovica", new BigDecimal(dfPredhodniPorezPlacenPrilikomUvoza.getVal().doubleValue()));
		params.put("prethodniuvozpdv", new BigDecimal(dfPredhodniPorezPlacenPrilikomUvoza2.getVal().doubleValue()));
		params.put("nadoknadaosnovica", new BigDecimal(dfPdvNadoknadaPlacenaPoljoprivredniku.getVal().doubleValue()));
		params.put("nadoknadapdv", new BigDecimal(dfPdvNadoknadaPlacenaPoljoprivredniku2.getVal().doubleValue()));
		params.put("ostaloosnovica", new BigDecimal(dfPredhodniPorezOsimPoreza6i7.getVal().doubleValue()));
		params.put("ostalopdv", new BigDecimal(dfPredhodniPorezOsimPoreza6i72.getVal().doubleValue()));
		// The dates are passed as the field values, not as strings.
		params.put("OD_DATUMA", dfPocetniDatum.getVal());
		params.put("DO_DATUMA", dfKrajnjiDatum.getVal());
        List<String> cracklist = new LinkedList<String>();
		cracklist.add(new String());
	    // Wraps the data list and the single-entry list for the report engine.
	    PzDataSourceExtended datasource = new PzDataSourceExtended(data,cracklist);
		try {
			// Loads the compiled report from the classpath path shown. Any failure while filling
			// or showing the report is reported through PzMysqlExceptionHandler.
			PzReportManager.createAndShowReport(this, datasource,"rs/evvinor/reports/compiled/pdv.prijava.jasper",params, "PdvPrijava", PzReportManager.REPORT_TYPE_JASPER);
		} catch (Exception e) {
			PzMysqlExceptionHandler.handle(e);
			e.printStackTrace();
		}
		
	}
	private void onNazadPressed() {
		
	}
	
	/**
	 * The superclass handles the closing first. The entity manager is then closed only if a query
	 * method left it open, so closing an already closed manager is avoided.
	 */
	@Override
	protected void thisWindowClosing(WindowEvent evt) {

		super.thisWindowClosing(evt);
		if(em != null && em.isOpen()) em.close();
	}
	/**
	 * Fills every entry field from the database for the period between the two date fields. Both
	 * dates must hold values: IzlazniPorez calls toString() on them, and with an empty date that
	 * throws before any query runs, after which done() reports the error.
	 */
	private void onPopuniPressed() {
		
		
		// The queries run off the event thread, and the final 110 step runs in done on the event
		// thread.
		// The panel is locked for the whole fill so fields are not edited while the
		// queries overwrite them.
		layerUI.setLocked(true);
		// The worker's result type is unused, and doInBackground always returns null. The fill
		// happens as a side effect on the shared totals and the fields.
		SwingWorker<ScrollableCursor, Object> worker = new SwingWorker<ScrollableCursor, Object>() {

			@Override
			protected ScrollableCursor doInBackground()
					throws Exception {
				// Only the output totals are reset here. The input totals are reset inside
				// ulazniPorez, which keeps the order of the calls below binding.
				oslobodjenoSaPravom = BigDecimal.ZERO;
				oslobodjenoBezPrava = BigDecimal.ZERO;
				prometOpstaStopaOsnovica = BigDecimal.ZERO;
				prometOpstaStopaPdv = BigDecimal.ZERO;
				prometPosebnaStopaOdnovica = BigDecimal.ZERO;
				prometPosebnaStopaPdv = BigDecimal.ZERO;
				
				zbir = BigDecimal.ZERO;
				
				// The order matters. Both output methods add into prometOpstaStopaPdv and
				// prometPosebnaStopaPdv, so they must follow the reset above. ulazniPorez zeroes
				// the input totals, so it must run before ulazniPorezDatiAvansi, otherwise the
				// advance amounts would be wiped. ulazniPorezDatiAvansi also adds into
				// prometOpstaStopaPdv, so that row's tax includes input advances.
				IzlazniPorez();
				IzlazniPorezPrimljeniAvansi();
				ulazniPorez();
				ulazniPorezDatiAvansi();
				
				// invokeAndWait blocks the worker until the fields are written on the event
				// thread. Any exception thrown in the Runnable comes back as an
				// InvocationTargetException and is reported by done().
				SwingUtilities.invokeAndWait(new Runnable() {
					public void run() {
				dfPrometOslobodjenPdvBezPravaNaOdbitak.setVal(oslobodjenoBezPrava);
				dfPrometOslobodjenPdvSaPravomNaOdbitak.setVal(oslobodjenoSaPravom);
				dfPrometPoOpstojStopi.setVal(prometOpstaStopaOsnovica);
				dfPrometPoPosebnojStopi.setVal(prometPosebnaStopaOdnovica);
				dfPrometPoOpstojStopi2.setVal(prometOpstaStopaPdv);
				dfPrometPoPosebnojStopi2.setVal(prometPosebnaStopaPdv);
				dfPredhodniPorezPlacenPrilikomUvoza.setVal(prethodniPorezUvozOsnovica);
				dfPredhodniPorezPlacenPrilikomUvoza2.setVal(prethodniPorezUvozPdv);
				dfPdvNadoknadaPlacenaPoljoprivredniku.setVal(naknadaPlacenaPoljoprOsnovica);
				dfPdvNadoknadaPlacenaPoljoprivredniku2.setVal(naknadaPlacenaPoljoprPdv);
				// ostaloOsnovica holds the base of every input row, so row 8 is what remains after
				// removing rows 6 and 7. For example, a total of 100000 with import 30000 and
				// farmer compensation 10000 gives row 8 = 60000. The tax column on the next line
				// is derived the same way.
				dfPredhodniPorezOsimPoreza6i7.setVal(ostaloOsnovica.subtract(prethodniPorezUvozOsnovica).subtract(naknadaPlacenaPoljoprOsnovica));
				dfPredhodniPorezOsimPoreza6i72.setVal(ostaloPdv.subtract(prethodniPorezUvozPdv).subtract(naknadaPlacenaPoljoprPdv));
				// Row 009 is set straight to the full input total, so 6 + 7 + 8 equals it by
				// construction. In the example above, 30000 + 10000 + 60000 = 100000.
				dfOpZbir3.setVal(ostaloOsnovica);
				dfOpZbir4.setVal(ostaloPdv);
					}
				});

				return null;
			}
			
			@Override
			protected void done() {
				// get() rethrows any exception from doInBackground, wrapped in an
				// ExecutionException. It is reported here, and the rest of done() still runs, so
				// the panel is unlocked even after a failed fill.
				try {
					get();
				} catch (Exception e) {
					PzMysqlExceptionHandler.handle(e);
					e.printStackTrace();
				}
				// Row 110 is computed again here because the fields were just overwritten by the
				// fill. It is tax only: 105 minus 109.
				dfOpIznosPdvUPoreskomPeriodu.setVal(dfOpZbir2.getVal() - dfOpZbir4.getVal());
				// Unlocking comes after the last field write, so the form becomes editable only
				// once row 110 is consistent.
				layerUI.setLocked(false);
			
				super.done();
			}
			
		};
		worker.execute();
	}

	/**
	 * Sums input tax over purchase-side documents: the listed document types, minus the excluded
	 * subtypes, for the period. Each row updates rows 6, 7 and the overall input totals through
	 * calculateUlazniPorez. It resets its own six totals first, and it opens and closes its own
	 * entity manager.
	 */
	private void ulazniPorez() {
		// These six totals are zeroed only here, not in doInBackground.
		prethodniPorezUvozOsnovica = BigDecimal.ZERO;
		prethodniPorezUvozPdv = BigDecimal.ZERO;
		naknadaPlacenaPoljoprOsnovica = BigDecimal.ZERO;
		naknadaPlacenaPoljoprPdv = BigDecimal.ZERO;
		ostaloOsnovica = BigDecimal.ZERO;
		ostaloPdv = BigDecimal.ZERO;
		
		// The quoted, comma-separated type codes fill the a.tip IN (%s) slot. Codes come from
		// TipDokumentConfig at run time and are inserted as SQL text.
		String dokumenta = "'" +TipDokumentConfig.get().KALKULACIJA +"',"+
				"'"+TipDokumentConfig.get().ZAPISNIK_OTPREMNICE+"',"+
				"'"+TipDokumentConfig.get().KNJIZNO_ODOBRENJE_DOBAVLJACA+"',"+
				"'"+TipDokumentConfig.get().KNJIZNO_ZADUZENJE_DOBAVLJACA+"',"+
				"'"+TipDokumentConfig.get().RACUN_DOBAVLJACA+"',"+
				"'"+TipDokumentConfig.get().TROSAK+"',"+
				"'"+TipDokumentConfig.get().PRIJEMNICA_REPRO+"'";
		// Subtypes to exclude. The query keeps rows whose podtip IS NULL explicitly, because NOT
		// a.podtip IN (...) is unknown for NULL and would otherwise drop them.
		String podtip = "'"+TipDokumentConfig.get().OTPREMNICA+"','" +
				TipDokumentConfig.get().PODTIP_KALKULACIJA_PRENOSNICA + 
				"' , '" +"INTERNI" + "'" + ", '" + "Kupac" +"'" + ", 'POCETNO'";
		
		// Each result row is an Object[] in select order and is handed positionally to the
		// adapter, so adding or moving a column changes what the adapter reads. The blank
		// arguments leave the optional filters empty and give ORDER BY only datpor. The dates are
		// inserted as quoted text, inclusive at both ends on datprometa, and only archived
		// documents without rbrdok = -1 are taken.
		String que = String.format("SELECT * FROM (SELECT \ta.ozndokumenta, \ta.tip, \ta.podtip, \ta.datPrometa datpor, \ta.sfrkomitent, \ta.storno, \t(SELECT ka.rbroj FROM kalkulacija ka WHERE ka.iddok = a.iddok), \t(SELECT ka.pdv FROM kalkulacija ka WHERE ka.iddok = a.iddok) as pdvkalk, \t(SELECT sum(p.osnovica) FROM dtaksa p WHERE p.iddok = a.iddok AND (p.ozntargr = 'T1' OR p.ozntargr = 'T11' OR p.ozntargr = 'U1') AND NOT p.tip = 'UK'), \t(SELECT sum(p.osnovica) FROM dtaksa p WHERE p.iddok = a.iddok AND (p.ozntargr = 'T2' OR p.ozntargr = 'U2') AND NOT p.tip = 'UK'), \t(SELECT sum(p.osnovica) FROM dtaksa p WHERE p.iddok = a.iddok AND (p.ozntargr = 'T3' OR p.ozntargr = 'U3') AND NOT p.tip = 'UK'), \t(SELECT sum(p.iznos) FROM dtaksa p WHERE p.iddok = a.iddok AND (p.ozntargr = 'T1' OR p.ozntargr = 'T11' OR p.ozntargr = 'U1') AND NOT p.tip = 'UK'), \t(SELECT sum(p.iznos) FROM dtaksa p WHERE p.iddok = a.iddok AND (p.ozntargr = 'T2' OR p.ozntargr = 'U2') AND NOT p.tip = 'UK'), \t(SELECT sum(p.iznos) FROM dtaksa p WHERE p.iddok = a.iddok AND (p.ozntargr = 'T3' OR p.ozntargr = 'U3') AND NOT p.tip = 'UK'), \tk.naziv, \tk.grad, \tk.pib, \tk.srbija, \tk.zemljakomitenta, \tk.domacikomitent, \t(SELECT ka.iznos FROM kalkulacija ka WHERE ka.iddok = a.iddok), \tk.obveznikpdv, \ta.iddok AS grupa, \t(SELECT  sum(p.iznos) FROM taksakalkulacija p WHERE p.iddok = a.iddok AND (p.ozntargr = 'T1' OR p.ozntargr = 'T11' OR p.ozntargr = 'U1') AND NOT p.tip = 'UK' AND p.porezkoduvoza = 1), \t(SELECT  sum(p.iznos) FROM taksakalkulacija p WHERE p.iddok = a.iddok AND (p.ozntargr = 'T2' OR p.ozntargr = 'U2') AND NOT p.tip = 'UK' AND p.porezkoduvoza = 1), \t(SELECT  sum(p.iznos) FROM taksakalkulacija p WHERE p.iddok = a.iddok AND (p.ozntargr = 'T3' OR p.ozntargr = 'U3') AND NOT p.tip = 'UK' AND p.porezkoduvoza = 1), \t(SELECT t.osnovica FROM kalkulacija t WHERE a.iddok = t.iddok), \t(SELECT t.bezprava FROM kalkulacija t WHERE a.iddok = t.iddok), \t(SELECT t.oslobodjeno FROM kalkulacija t WHERE a.iddok = t.iddok), \ta.iznos, \t(SELECT p.str1 FROM opstidokument p WHERE a.iddok = p.iddok) as pdvodob, \t(SELECT p.str2 FROM opstidokument p WHERE a.iddok = p.iddok), \tCASE \t\tWHEN a.oznrj IS NULL THEN 'nema' \t\tELSE a.oznrj \tEND AS rj, \ta.oznOgranak,\tk.tip,    (select  sum(p.osnovica) FROM taksakalkulacija p WHERE p.iddok = a.iddok AND (p.ozntargr = 'T1' OR p.ozntargr = 'T11' OR p.ozntargr = 'U1') AND NOT p.tip = 'UK' AND p.porezkoduvoza = 1),    (select  sum(p.osnovica) FROM taksakalkulacija p WHERE p.iddok = a.iddok AND (p.ozntargr = 'T2' OR p.ozntargr = 'U2') AND NOT p.tip = 'UK' AND p.porezkoduvoza = 1),    (select  sum(p.osnovica) FROM taksakalkulacija p WHERE p.iddok = a.iddok AND (p.ozntargr = 'T3' OR p.ozntargr = 'U3') AND NOT p.tip = 'UK' AND p.porezkoduvoza = 1),    (select  sum(p.osnovica) FROM taksakalkulacija p WHERE p.iddok = a.iddok AND (p.ozntargr = 'S1') AND NOT p.tip = 'UK'),\t(SELECT  sum(p.iznos) FROM taksakalkulacija p WHERE p.iddok = a.iddok AND (p.ozntargr = 'S1') AND NOT p.tip = 'UK') FROM \tdokument a, komitent k WHERE \ta.sfrkomitent = k.sfrkomitent AND \ta.tip IN (%s) AND \t(NOT a.podtip IN (%s) OR a.podtip IS NULL) AND \ta.arhiviran = 1 and not a.rbrdok = -1 \t%s AND \ta.datprometa >= '%s' \tAND a.datprometa <= '%s' \t%s ) as PDV    {where}  ORDER BY\t%s datpor ", 
				dokumenta, podtip,  " ", dfPocetniDatum.getVal(), dfKrajnjiDatum.getVal(), " ", " ");
		
		// Overwrites the shared em field. The previous query method has already closed its own
		// manager.
		em = PzEntityManager.getEm();
		Query q = em.createNativeQuery(que.replace("{where}", "")); // the adapter sorts the kinds of VAT: no {where} filter
		// With this EclipseLink hint, getSingleResult returns a ScrollableCursor over the rows
		// instead of a single row.
		q.setHint("eclipselink.cursor.scrollable", "True");
		
		ScrollableCursor cursor =   (ScrollableCursor)q.getSingleResult();
		int rowIndex = 0;
		ScrollableCursor sc = cursor;
		// absolute(rowIndex) positions the cursor so that the following next() returns the row at
		// zero-based index rowIndex. Index 0 means before the first row, so the loop visits each
		// of the size() rows once.
		for (; rowIndex < sc.size(); rowIndex++) {
			if (sc.absolute(rowIndex)) {
				Object e = sc.next();
				calculateUlazniPorez((Object[]) e, rowIndex);
			}
		}
		// The cursor and the manager are closed only when the loop ends normally. An exception
		// from the loop skips these lines, and the manager stays in em for thisWindowClosing.
		if(cursor != null)cursor.close();
		if(em != null)em.close();
	}
	
	/**
	 * Adds input-side advance documents. The document types are the non-null entries of
	 * Porez.izdatiAvansi. Each row adds to farmer tax, the overall input tax and the general-rate
	 * output tax. It must run after ulazniPorez, which zeroes those input totals.
	 */
	private void ulazniPorezDatiAvansi() {
		String pdv = "";
		String que = null;
		// Builds a quoted list with a trailing comma, skipping null entries. For example, {A,
		// null, B} gives 'A','B', and the next line strips the last comma.
		for (int i = 0; i < Porez.izdatiAvansi.length; i++) {
			if(Porez.izdatiAvansi[i] != null)
				pdv += "'" + Porez.izdatiAvansi[i] + "',";
		}
		// Precondition: at least one non-null entry. With none, pdv is empty, substring(0, -1)
		// throws, and done() reports it.
		pdv = pdv.substring(0, pdv.length()-1);
		
		// Filters on a.datum instead of datprometa, drops only the POCETNO subtype (keeping NULL
		// subtypes), and requires an opstidokument row for each document.
		que = String.format("SELECT a.ozndokumenta, a.tip, a.podtip, a.datum, a.sfrkomitent, a.storno, od.iznosbezporeza, od.str3, (select sum(p.osnovica) FROM dtaksa p WHERE p.iddok = a.iddok AND (p.ozntargr = 'T1' OR p.ozntargr = 'T11' OR p.ozntargr = 'U1')), (select sum(p.osnovica) FROM dtaksa p WHERE p.iddok = a.iddok AND (p.ozntargr = 'T2' OR p.ozntargr = 'U2')), (select sum(p.osnovica) FROM dtaksa p WHERE p.iddok = a.iddok AND (p.ozntargr = 'T3' OR p.ozntargr = 'U3')), (select sum(p.iznos) FROM dtaksa p WHERE p.iddok = a.iddok AND (p.ozntargr = 'T1' OR p.ozntargr = 'T11' OR p.ozntargr = 'U1' OR p.ozntargr = 'S1')), (select sum(p.iznos) FROM dtaksa p WHERE p.iddok = a.iddok AND (p.ozntargr = 'T2' OR p.ozntargr = 'U2')), (select sum(p.iznos) FROM dtaksa p WHERE p.iddok = a.iddok AND (p.ozntargr = 'T3' OR p.ozntargr = 'U3')), k.naziv, k.grad, k.pib, k.srbija, k.zemljakomitenta, k.domacikomitent, od.iznossaporezom, k.obveznikpdv, a.oznrj, a.oznOgranak, (select sum(p.iznos) FROM dtaksa p WHERE p.iddok = a.iddok AND p.ozntargr = 'S1') FROM dokument a, opstidokument od, komitent k WHERE a.sfrkomitent = k.sfrkomitent AND a.tip IN (%s) AND (NOT a.podtip = 'POCETNO' OR a.podtip IS NULL) AND od.iddok = a.iddok AND a.arhiviran = 1 %s AND a.datum >= '%s' AND a.datum <= '%s'  {where} ORDER BY a.datum", 
				pdv, 
				" ", 
				dfPocetniDatum.getVal(), 
				dfKrajnjiDatum.getVal()			
				);
		em = PzEntityManager.getEm();
		Query q = em.createNativeQuery(que.replace("{where}", "")); // the adapter sorts the kinds of VAT: no {where} filter
		q.setHint("eclipselink.cursor.scrollable", "True");
		
		ScrollableCursor sc =   (ScrollableCursor)q.getSingleResult();
		int rowIndex = 0;
		for (; rowIndex < sc.size(); rowIndex++) {
			if (sc.absolute(rowIndex)) {
				Object e = sc.next();
				calculateUlazniPorezDatiAvansi((Object[]) e, rowIndex);
			}
		}
		if(sc != null) sc.close();
		if(em != null) em.close();
	}
	
	/**
	 * Reads four adapter values from one advance row and adds them to the shared totals. A failure
	 * is reported and stops the remaining additions for that row only, while additions already
	 * made stay.
	 */
	private void calculateUlazniPorezDatiAvansi(Object[] dok, int rowIndex) {
		AdapterPOPDVDatAvans adapter = new AdapterPOPDVDatAvans();
		
		 
		try {
			
			// f12 goes to the farmer compensation tax (row 107).
			naknadaPlacenaPoljoprPdv = naknadaPlacenaPoljoprPdv.add((BigDecimal)adapter.getDynamicValue("f12", dok));
			
			// f10 and f11 go to the overall input tax, which feeds row 109 directly and row 108
			// after subtraction.
			ostaloPdv = ostaloPdv.add((BigDecimal)adapter.getDynamicValue("f10", dok));
			ostaloPdv = ostaloPdv.add((BigDecimal)adapter.getDynamicValue("f11", dok));
			// This adds to the general-rate output tax (row 103), not to an input total.
			prometOpstaStopaPdv = prometOpstaStopaPdv.add((BigDecimal)adapter.getDynamicValue("pdvssirovine", dok));
		} catch (Exception e) {
			PzMysqlExceptionHandler.handle(e);
			e.printStackTrace();
		}
		
	}

	/**
	 * Classifies one input document by three integer flags read through the adapter and adds its
	 * import tax and base to rows 6 and 106. It then adds the farmer compensation and the overall
	 * input totals for every row. Unboxing a null flag, or adding a null amount, throws, is
	 * reported, and skips the rest of that row.
	 */
	private void calculateUlazniPorez(Object[] dok, int rowIndex) {
		AdapterPOPDVUlaz adapter = new AdapterPOPDVUlaz(false);
		
		try{
			// The flags are compared with 0 and 1 only. Any other value matches none of the import
			// branches, but still reaches the unconditional totals below.
			Integer strani = (Integer)adapter.getDynamicValue("strani", dok);
			Integer priUvozu = (Integer)adapter.getDynamicValue("pri_uvozu", dok);
			Integer carina = (Integer)adapter.getDynamicValue("carina", dok);
			
			// Import tax is the sum of the three rate groups. For example, t1Uvoz 200, t2Uvoz 50
			// and t3Uvoz 0 give 250.
			BigDecimal porezUvoz = ((BigDecimal) adapter.getDynamicValue("t1Uvoz",dok)).add((BigDecimal) adapter.getDynamicValue("t2Uvoz",dok))
					.add((BigDecimal) adapter.getDynamicValue("t3Uvoz",dok));
			// Import without customs: the tax is always added, and the base (f3 + f4) is added
			// only for a foreign partner. The following branch covers a foreign partner without
			// import, where the base is added but no tax.
			if(priUvozu == 1 && carina == 0){
				if(strani == 0){			
					// prethodni porez prilikom uvoza
					prethodniPorezUvozPdv = prethodniPorezUvozPdv.add(porezUvoz);				
				}
				if(strani == 1){
					//ako je kalkulacija od stranog komitenta ali je uvoz
					prethodniPorezUvozPdv = prethodniPorezUvozPdv.add(porezUvoz);
					prethodniPorezUvozOsnovica = prethodniPorezUvozOsnovica.add((BigDecimal)adapter.getDynamicValue("f3", dok));
					prethodniPorezUvozOsnovica = prethodniPorezUvozOsnovica.add((BigDecimal)adapter.getDynamicValue("f4", dok));
				}
			}
			 else if (priUvozu == 0 && carina == 0 && strani == 1) {
					// ako je kalkulacija od stranog komitenta, ali ne i uvoz
					prethodniPorezUvozOsnovica = prethodniPorezUvozOsnovica.add((BigDecimal) adapter.getDynamicValue("f3", dok));
					prethodniPorezUvozOsnovica = prethodniPorezUvozOsnovica.add((BigDecimal) adapter.getDynamicValue("f4", dok));
				}
			// Customs rows add both tax and base whatever the other flags say. For example,
			// porezUvoz 250 with f3 1000 and f4 250 adds 250 to row 106 and 1250 to row 006. Since
			// carina is 1 here, neither branch above also applies.
			if(carina ==1){
				prethodniPorezUvozPdv = prethodniPorezUvozPdv.add(porezUvoz);
				prethodniPorezUvozOsnovica = prethodniPorezUvozOsnovica.add((BigDecimal)adapter.getDynamicValue("f3", dok));
				prethodniPorezUvozOsnovica = prethodniPorezUvozOsnovica.add((BigDecimal)adapter.getDynamicValue("f4", dok));
			}
			
			// Every row, whatever its branch, also adds to farmer compensation (f5 base, f12 tax)
			// and to the overall input totals (f3 + f4 base, f10 + f11 tax). Rows 8 and 9 are
			// later derived from these totals.
			naknadaPlacenaPoljoprOsnovica = naknadaPlacenaPoljoprOsnovica.add((BigDecimal)adapter.getDynamicValue("f5", dok));
			naknadaPlacenaPoljoprPdv = naknadaPlacenaPoljoprPdv.add((BigDecimal)adapter.getDynamicValue("f12", dok));
			ostaloOsnovica = ostaloOsnovica.add((BigDecimal)adapter.getDynamicValue("f3", dok));
			ostaloOsnovica = ostaloOsnovica.add((BigDecimal)adapter.getDynamicValue("f4", dok));
			ostaloPdv = ostaloPdv.add((BigDecimal)adapter.getDynamicValue("f10", dok));
			ostaloPdv = ostaloPdv.add((BigDecimal)adapter.getDynamicValue("f11", dok));
			
		}catch(Exception e){
			// Reported per row, so one bad row does not stop the cursor loop.
			PzMysqlExceptionHandler.handle(e);
			e.printStackTrace();
		}
	}
	

	/**
	 * Sums output tax over invoice-type documents for the period, using the shared query template
	 * from Porez. It adds into the six output totals, which doInBackground must have zeroed first,
	 * and opens and closes its own entity manager.
	 */
	private void IzlazniPorez() {
		ScrollableCursor cursor = null;
		String dokumenta = 
				// fakture
			"'" + TipDokumentConfig.get().FAKTURA + "',"+
			"'" + TipDokumentConfig.get().FAKTURA_INTERNI_RACUN + "'," +
			"'" + TipDokumentConfig.get().FAKTURA_SERVISA + "'," +
			"'" + TipDokumentConfig.get().KNJIZNO_ODOBRENJE_KUPCA_STAVKA + "'," +
			"'" + TipDokumentConfig.get().KNJIZNO_ZADUZENJE_KUPCA_STAVKA + "',"  +
			"'" + TipDokumentConfig.get().FAKTURA_USLUGA + "'"
			;
		String podtip = "'"+TipDokumentConfig.get().OTPREMNICA+"','" + 
				TipDokumentConfig.get().PODTIP_KALKULACIJA_PRENOSNICA +
				"' , '" +"INTERNI"                                 + "'" + 
				", '" + "Kupac" +"'" + ", 'POCETNO'";              
		
		// Fills the template's placeholders. The partner, unit and sort slots are left blank, so
		// no extra filter or ordering is applied. The dates go in as their toString() text.
		String que = Porez.queueIzdateFakture.
				replace("{dokumenta}", dokumenta)
			.replace("{komitent}",  " ")
			.replace("{pocetnidatum}",dfPocetniDatum.getVal().toString())
			.replace("{krajnjidatum}", dfKrajnjiDatum.getVal().toString())
			.replace("{radnajedinica}", " ")
			.replace("{sort}", " ");
		em = PzEntityManager.getEm();
		Query q = em.createNativeQuery(que);
		q.setHint("eclipselink.cursor.scrollable", "True");
		
		// The scrollable hint makes the single result a cursor, which the loop walks row by row as
		// in ulazniPorez.
		cursor =   (ScrollableCursor)q.getSingleResult();
		int rowIndex = 0;
		ScrollableCursor sc = cursor;
		for (; rowIndex < sc.size(); rowIndex++) {
			if (sc.absolute(rowIndex)) {
				Object e = sc.next();
				calculateIzlazniPorez((Object[]) e, rowIndex);
			}
		}
		if(cursor != null)cursor.close();
		if(em != null)em.close();
		
	}
	/**
	 * Adds received-advance documents, typed by the non-null entries of Porez.primljeniAvansi, to
	 * the tax of both rate rows. Like ulazniPorezDatiAvansi, it needs at least one non-null type,
	 * or the trailing-comma strip throws.
	 */
	private void IzlazniPorezPrimljeniAvansi() {
		String pdv = "";
		String que = null;
		for (int i = 0; i < Porez.primljeniAvansi.length; i++) {
			if(Porez.primljeniAvansi[i] != null)
				pdv += "'" + Porez.primljeniAvansi[i] + "',";
		}
		pdv = pdv.substring(0, pdv.length()-1);
		
		// The empty second argument leaves the optional filter slot blank. The date range applies
		// to datprometa, inclusive, and rows are ordered by k.domacikomitent.
		que = String.format("SELECT a.ozndokumenta, a.tip, a.podtip, a.datprometa, a.sfrkomitent, a.storno, od.iznossaporezom, od.iznosbezporeza,(select sum(p.osnovica) from dtaksa p where p.iddok = a.iddok and (p.ozntargr = 'T1' OR p.ozntargr = 'T11'  or p.ozntargr = 'U1')), (select sum(p.osnovica) from dtaksa p where p.iddok = a.iddok and (p.ozntargr = 'T2' or p.ozntargr = 'U2')), (select sum(p.iznos) from dtaksa p where p.iddok = a.iddok and (p.ozntargr = 'T1' OR p.ozntargr = 'T11'  or p.ozntargr = 'U1')), (select sum(p.iznos) from dtaksa p where p.iddok = a.iddok and (p.ozntargr = 'T2' or p.ozntargr = 'U2')), k.naziv, k.grad, k.pib, k.srbija, k.zemljakomitenta, k.domacikomitent, od.str3, a.oznrj, a.oznOgranak,(select sum(p.osnovica) FROM dtaksa p WHERE p.iddok = a.iddok AND p.ozntargr = 'S1')  FROM dokument a, opstidokument od, komitent k WHERE a.iddok = od.iddok AND a.sfrkomitent = k.sfrkomitent AND a.tip in (%s) AND (NOT a.podtip = 'POCETNO' OR a.podtip IS NULL) AND a.arhiviran = 1 %s AND a.datprometa >= '%s' AND a.datprometa <= '%s' ORDER BY k.domacikomitent", 
				pdv, 
				"",
				dfPocetniDatum.getVal(), 
				dfKrajnjiDatum.getVal()				
				);
		em = PzEntityManager.getEm();
		Query q = em.createNativeQuery(que);
		q.setHint("eclipselink.cursor.scrollable", "True");
		
		ScrollableCursor sc =   (ScrollableCursor)q.getSingleResult();
		
		for (int rowIndex = 0; rowIndex < sc.size(); rowIndex++) {
			if (sc.absolute(rowIndex)) {
				Object e = sc.next();
				calculateIzlazniPorezAddPrimljeniAvansi((Object[]) e, rowIndex);
			}
		}
		if(sc != null) sc.close();
		if(em != null) em.close();
	}
	/**
	 * Adds one received advance's tax to rows 103 and 104 but nothing to the base rows, so row 005
	 * is unaffected by advances. Only JRException is caught here. Any other exception, such as a
	 * null amount, ends the cursor loop and is reported in done().
	 */
	private void calculateIzlazniPorezAddPrimljeniAvansi(Object[] dok,
			int rowIndex) {
		
		AdapterPOPDVPrimljenAvans adapter = new AdapterPOPDVPrimljenAvans();
		
		try {
			
			// f8 is the general-rate tax (row 103) and f9 on the next line is the special-rate tax
			// (row 104).
			prometOpstaStopaPdv = prometOpstaStopaPdv.add((BigDecimal)adapter.getDynamicValue("f8", dok));
			prometPosebnaStopaPdv = prometPosebnaStopaPdv.add((BigDecimal)adapter.getDynamicValue("f9", dok));
			
		} catch (JRException e) {
			PzMysqlExceptionHandler.handle(e);
			e.printStackTrace();
		}
		
	}

	/**
	 * Maps one invoice row onto the output lines. Rows 001 and 002 take only a base, while rows
	 * 003 and 004 take a base and a tax. Only JRException is caught, so a null amount or wrong
	 * type ends the whole loop and is reported in done().
	 */
	private void calculateIzlazniPorez(Object[] dok, int rowIndex) {
		AdapterPOPDVIzlaz adapter = new AdapterPOPDVIzlaz();
		
		try {
			
			// f5 → 001, f6 → 002, f3 → 003, f8 → 103, f4 → 004, f9 → 104.
			oslobodjenoSaPravom = oslobodjenoSaPravom.add((BigDecimal)adapter.getDynamicValue("f5", dok));
			oslobodjenoBezPrava = oslobodjenoBezPrava.add((BigDecimal)adapter.getDynamicValue("f6", dok));
			prometOpstaStopaOsnovica = prometOpstaStopaOsnovica.add((BigDecimal)adapter.getDynamicValue("f3", dok));
			prometOpstaStopaPdv = prometOpstaStopaPdv.add((BigDecimal)adapter.getDynamicValue("f8", dok));
			prometPosebnaStopaOdnovica = prometPosebnaStopaOdnovica.add((BigDecimal)adapter.getDynamicValue("f4", dok));
			prometPosebnaStopaPdv = prometPosebnaStopaPdv.add((BigDecimal)adapter.getDynamicValue("f9", dok));
			
		} catch (JRException e) {
			// A failed read is reported. Additions already made for this row stay in the totals.
			PzMysqlExceptionHandler.handle(e);
			e.printStackTrace();
		}
		
	}
}

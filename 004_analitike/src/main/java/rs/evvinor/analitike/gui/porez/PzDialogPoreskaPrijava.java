/*
 * Builds a Swing dialog for a VAT return form and fills it from the database for a chosen date
 * range. The form has a turnover section, an input-tax section and a tax-liability line. The fill
 * button locks the form and starts a SwingWorker. Its background thread resets shared BigDecimal
 * accumulators, runs four native queries through EclipseLink scrollable cursors and passes each
 * row to an adapter-based method that adds to those totals. The totals are then written into the
 * fields on the event thread, and the sum rows and final amount are derived from the field values.
 * The print button sends the current field values as parameters to a compiled Jasper report.
 */
package rs.evvinor.analitike.gui.porez;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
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
import rs.evvinor.analitike.gui.porez.datasources.AdapterDatAvans;
import rs.evvinor.analitike.gui.porez.datasources.AdapterIzlazniPDV;
import rs.evvinor.analitike.gui.porez.datasources.AdapterPrimljenAvans;
import rs.evvinor.analitike.gui.porez.datasources.AdapterUlazniPdv;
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
 * The dialog's grid uses column 0 for row captions and columns 1 and 3 for three-digit box codes.
 * Column 2 holds base amounts and column 4 holds VAT amounts. The sum fields in both amount
 * columns are read-only and are computed rather than typed.
 */
public class PzDialogPoreskaPrijava extends PzDialog {
	private PzPanel plGlavni;
	private JLabel lblPocetniDatum;
	private JLabel lblKrajnjiDatum;
	private PzDoubleField dfPrometOslobodjenPdvSaPravomNaOdbitak;
	private PzDoubleField dfPrometOslobodjenPdvBezPravaNaOdbitak;
	/**
	 * A field whose name ends in 2 is the column-4 VAT twin of the same row's unsuffixed column-2
	 * field, so each row 3, 4, 6, 7 and 8 pairs a base with its VAT.
	 */
	private PzDoubleField dfPdvNadoknadaPlacenaPoljoprivredniku2;
	private PzToolBarIcon btnPopuni;
	private PzDateField dfKrajnjiDatum;
	private PzDoubleField dfPredhodniPorezOsimPoreza6i72;
	private PzDoubleField dfPredhodniPorezOsimPoreza6i7;
	private PzDoubleField dfPdvNadoknadaPlacenaPoljoprivredniku;
	private PzDoubleField dfPredhodniPorezPlacenPrilikomUvoza2;
	private PzDoubleField dfPredhodniPorezPlacenPrilikomUvoza;
	/**
	 * dfOpcionaZbir and dfOpZbir2 are the box-5 totals for columns 2 and 4. dfOpZbir3 and
	 * dfOpZbir4 are the box-9 totals for the same two columns.
	 */
	private PzDoubleField dfOpZbir4;
	private PzDoubleField dfOpZbir3;
	/**
	 * Box 10 is the row-5 VAT total minus the row-9 VAT total. Both osveziZbir and the fill
	 * worker's done step write it.
	 */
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
	 * One listener instance is attached to fourteen fields, so a value change in any of them
	 * reruns osveziZbir, whether the user typed it or the fill worker set it. It ignores the
	 * event's property name, so any property event those fields fire triggers a full recompute.
	 */
	private final PropertyChangeListener izlazListener = new PropertyChangeListener() {
		@Override
		public void propertyChange(PropertyChangeEvent evt) {
			osveziZbir();
		}
	};

	/**
	* Displays this dialog in a new frame.
	*/
	public static void main(String[] args) {
		// Builds and shows the dialog on the event dispatch thread, as Swing requires, with a new
		// empty JFrame as its owner.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				JFrame frame = new JFrame();
				PzDialogPoreskaPrijava inst = new PzDialogPoreskaPrijava(frame);
				inst.setVisible(true);
			}
		});
	}
	
	/**
	 * Listeners can only be attached after initGUI returns, because every field they attach to is
	 * created inside it and is still null before that call.
	 */
	public PzDialogPoreskaPrijava(JFrame frame) {
		super(frame);
		initGUI();
        /*
         * when one of the listed fields changes, izlazListener runs
         * osveziZbir which updates the sum fields.
         */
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
	 * Derives all five computed fields from the current field values. Box 10 is written last, so
	 * it reads dfOpZbir2 and dfOpZbir4 after they have just been refreshed.
	 */
	private void osveziZbir() {
        // The box-5 base total adds both exempt turnovers and both taxable bases. For example, 100
        // + 0 + 1000 + 200 gives 1300.
        dfOpcionaZbir.setVal(
                dfPrometOslobodjenPdvBezPravaNaOdbitak.getVal().doubleValue()
                + dfPrometOslobodjenPdvSaPravomNaOdbitak.getVal().doubleValue()
                + dfPrometPoOpstojStopi.getVal().doubleValue()
                + dfPrometPoPosebnojStopi.getVal().doubleValue());
        dfOpZbir2.setVal(
                dfPrometPoOpstojStopi2.getVal().doubleValue()
                + dfPrometPoPosebnojStopi2.getVal().doubleValue());
        // The box-9 base total sums the column-2 fields of rows 6, 7 and 8. The next statement
        // does the same for their column-4 VAT fields.
        dfOpZbir3.setVal(
                dfPredhodniPorezOsimPoreza6i7.getVal().doubleValue()
                + dfPdvNadoknadaPlacenaPoljoprivredniku.getVal().doubleValue()
                + dfPredhodniPorezPlacenPrilikomUvoza.getVal().doubleValue());
        dfOpZbir4.setVal(
                dfPredhodniPorezOsimPoreza6i72.getVal().doubleValue()
                + dfPdvNadoknadaPlacenaPoljoprivredniku2.getVal().doubleValue()
                + dfPredhodniPorezPlacenPrilikomUvoza2.getVal().doubleValue());
        // Only the VAT column enters box 10. For example, general-rate VAT 200 and special-rate
        // VAT 50 give dfOpZbir2 = 250. Input VAT of 30, 10 and 60 gives dfOpZbir4 = 100, so box 10
        // becomes 250 - 100 = 150.
        dfOpIznosPdvUPoreskomPeriodu.setVal(
                dfOpZbir2.getVal().doubleValue() - dfOpZbir4.getVal().doubleValue());
    }
	
	private void initGUI() {
		try {
			this.setTitle("Poreska prijava");
			{
				plGlavni = new PzPanel();
				plGlavni.setPaintGradient(true);
				GridBagLayout plGlavniLayout = new GridBagLayout();
				getContentPane().add(plGlavni, BorderLayout.CENTER);
				// There are fifteen rows, indexes 0 to 14, matching the gridy values used below.
				// Only row 2 and row 14 carry weight, so extra height is split 1.0 to 0.1: about
				// 91% goes to the first exempt-turnover row and about 9% to the toolbar row.
				plGlavniLayout.rowWeights = new double[] {0.0, 0.0, 1.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.1};
				plGlavniLayout.rowHeights = new int[] {36, 35, 35, 35, 35, 35, 35, 38, 35, 35, 35, 35, 38, 35, 7};
				plGlavniLayout.columnWeights = new double[] {0.0, 0.0, 0.0, 0.0, 0.0};
				// The base column widths add up to 322 + 39 + 167 + 46 + 122 = 696 pixels. All
				// column weights are zero, so GridBagLayout gives no extra width to any column and
				// centres the grid horizontally instead.
				plGlavniLayout.columnWidths = new int[] {322, 39, 167, 46, 122};
				plGlavni.setLayout(plGlavniLayout);
				plGlavni.setPreferredSize(new java.awt.Dimension(800, 596));
				{
					lblPocetniDatum = new JLabel();
					plGlavni.add(lblPocetniDatum, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 15, 5, 5), 0, 0));
					lblPocetniDatum.setText("Početni datum");
					lblPocetniDatum.setFont(new java.awt.Font("Tahoma", java.awt.Font.PLAIN, 14));
				}
				{
					lblKrajnjiDatum = new JLabel();
					plGlavni.add(lblKrajnjiDatum, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 5, 5), 0, 0));
					lblKrajnjiDatum.setText("Krajnji datum");
					lblKrajnjiDatum.setFont(new java.awt.Font("Tahoma", java.awt.Font.PLAIN, 14));
				}
				{
					lblIPrometDobaraIUsluga = new JLabel();
					plGlavni.add(lblIPrometDobaraIUsluga, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 10, 5, 5), 0, 0));
					lblIPrometDobaraIUsluga.setText("I. PROMET DOBARA I USLUGA");
					lblIPrometDobaraIUsluga.setFont(new java.awt.Font("Tahoma", java.awt.Font.BOLD, 14));
				}
				{
					lblPrometOslobodjenPdvSaPravomNaOdbitak = new JLabel();
					plGlavni.add(lblPrometOslobodjenPdvSaPravomNaOdbitak, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 10, 5, 5), 0, 0));
					lblPrometOslobodjenPdvSaPravomNaOdbitak.setText("1. Promet oslobođen PDV sa pravom na odbitak");
					lblPrometOslobodjenPdvSaPravomNaOdbitak.setFont(new java.awt.Font("Tahoma", java.awt.Font.PLAIN, 14));
				}
				{
					// The three-digit labels in column 1 mark a row's base box, and those in
					// column 3 mark its VAT box. They use default GridBagConstraints apart from
					// position and insets, so they sit centred in their cells.
					label = new JLabel("001");
					label.setFont(new Font("Tahoma", Font.BOLD, 11));
					GridBagConstraints gbc_label = new GridBagConstraints();
					gbc_label.insets = new Insets(0, 0, 5, 5);
					gbc_label.gridx = 1;
					gbc_label.gridy = 2;
					plGlavni.add(label, gbc_label);
				}
				{
					lblPrometOslobođenPDVBezPravaNaOdbitak = new JLabel();
					plGlavni.add(lblPrometOslobođenPDVBezPravaNaOdbitak, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 10, 5, 5), 0, 0));
					lblPrometOslobođenPDVBezPravaNaOdbitak.setText("2. Promet oslobođen PDV bez prava na odbitak");
					lblPrometOslobođenPDVBezPravaNaOdbitak.setFont(new java.awt.Font("Tahoma", java.awt.Font.PLAIN, 14));
				}
				{
					label_1 = new JLabel("002");
					label_1.setFont(new Font("Tahoma", Font.BOLD, 11));
					GridBagConstraints gbc_label_1 = new GridBagConstraints();
					gbc_label_1.insets = new Insets(0, 0, 5, 5);
					gbc_label_1.gridx = 1;
					gbc_label_1.gridy = 3;
					plGlavni.add(label_1, gbc_label_1);
				}
				{
					lblPrometPoOpstojStopi = new JLabel();
					plGlavni.add(lblPrometPoOpstojStopi, new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 10, 5, 5), 0, 0));
					lblPrometPoOpstojStopi.setText("3. Promet po opštoj stopi");
					lblPrometPoOpstojStopi.setFont(new java.awt.Font("Tahoma", java.awt.Font.PLAIN, 14));
				}
				{
					label_2 = new JLabel("003");
					label_2.setFont(new Font("Tahoma", Font.BOLD, 11));
					GridBagConstraints gbc_label_2 = new GridBagConstraints();
					gbc_label_2.insets = new Insets(0, 0, 5, 5);
					gbc_label_2.gridx = 1;
					gbc_label_2.gridy = 4;
					plGlavni.add(label_2, gbc_label_2);
				}
				{
					// Each column-3 code is the 1xx twin of the column-1 code on the same row;
					// here 103 pairs with 003 on the general-rate row.
					label_3 = new JLabel("103");
					label_3.setFont(new Font("Tahoma", Font.BOLD, 11));
					GridBagConstraints gbc_label_3 = new GridBagConstraints();
					gbc_label_3.insets = new Insets(0, 0, 5, 5);
					gbc_label_3.gridx = 3;
					gbc_label_3.gridy = 4;
					plGlavni.add(label_3, gbc_label_3);
				}
				{
					lblPrometPoPosebnojStopi = new JLabel();
					plGlavni.add(lblPrometPoPosebnojStopi, new GridBagConstraints(0, 5, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 10, 5, 5), 0, 0));
					lblPrometPoPosebnojStopi.setText("4. Promet po posebnoj stopi");
					lblPrometPoPosebnojStopi.setFont(new java.awt.Font("Tahoma", java.awt.Font.PLAIN, 14));
				}
				{
					label_4 = new JLabel("004");
					label_4.setFont(new Font("Tahoma", Font.BOLD, 11));
					GridBagConstraints gbc_label_4 = new GridBagConstraints();
					gbc_label_4.insets = new Insets(0, 0, 5, 5);
					gbc_label_4.gridx = 1;
					gbc_label_4.gridy = 5;
					plGlavni.add(label_4, gbc_label_4);
				}
				{
					label_5 = new JLabel("104");
					label_5.setFont(new Font("Tahoma", Font.BOLD, 11));
					GridBagConstraints gbc_label_5 = new GridBagConstraints();
					gbc_label_5.insets = new Insets(0, 0, 5, 5);
					gbc_label_5.gridx = 3;
					gbc_label_5.gridy = 5;
					plGlavni.add(label_5, gbc_label_5);
				}
				{
					lblZbir = new JLabel();
					plGlavni.add(lblZbir, new GridBagConstraints(0, 6, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 10, 5, 5), 0, 0));
					lblZbir.setText("5. ZBIR (1+2+3+4)");
					lblZbir.setFont(new java.awt.Font("Tahoma", java.awt.Font.PLAIN, 14));
				}
				{
					// Start of the date range. Its value is inserted as text into every query's
					// lower date bound and is also sent to the report as OD_DATUMA.
					dfPocetniDatum = new PzDateField();
					plGlavni.add(dfPocetniDatum, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 5, 5), 0, 0));
					dfPocetniDatum.setFont(new java.awt.Font("Tahoma", java.awt.Font.PLAIN, 14));
				}
				{
					// Exempt-turnover rows 1 and 2 have only this column-2 field, with no VAT twin
					// and no column-3 code.
					dfPrometOslobodjenPdvSaPravomNaOdbitak = new PzDoubleField();
					plGlavni.add(dfPrometOslobodjenPdvSaPravomNaOdbitak, new GridBagConstraints(2, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 5, 5), 0, 0));
					dfPrometOslobodjenPdvSaPravomNaOdbitak.setFont(new java.awt.Font("Tahoma", java.awt.Font.PLAIN, 14));
					dfPrometOslobodjenPdvSaPravomNaOdbitak.setPreferredSize(new java.awt.Dimension(115, 24));
				}
				{
					dfPrometOslobodjenPdvBezPravaNaOdbitak = new PzDoubleField();
					plGlavni.add(dfPrometOslobodjenPdvBezPravaNaOdbitak, new GridBagConstraints(2, 3, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 5, 5), 0, 0));
					dfPrometOslobodjenPdvBezPravaNaOdbitak.setFont(new java.awt.Font("Tahoma", java.awt.Font.PLAIN, 14));
					dfPrometOslobodjenPdvBezPravaNaOdbitak.setPreferredSize(new java.awt.Dimension(115, 24));
				}
				{
					dfPrometPoOpstojStopi = new PzDoubleField();
					plGlavni.add(dfPrometPoOpstojStopi, new GridBagConstraints(2, 4, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 5, 5), 0, 0));
					dfPrometPoOpstojStopi.setFont(new java.awt.Font("Tahoma", java.awt.Font.PLAIN, 14));
					dfPrometPoOpstojStopi.setPreferredSize(new java.awt.Dimension(115, 24));
				}
				{
					dfPrometPoPosebnojStopi = new PzDoubleField();
					plGlavni.add(dfPrometPoPosebnojStopi, new GridBagConstraints(2, 5, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 5, 5), 0, 0));
					dfPrometPoPosebnojStopi.setFont(new java.awt.Font("Tahoma", java.awt.Font.PLAIN, 14));
					dfPrometPoPosebnojStopi.setPreferredSize(new java.awt.Dimension(115, 24));
				}
				{
					label_6 = new JLabel("005");
					label_6.setFont(new Font("Tahoma", Font.BOLD, 11));
					GridBagConstraints gbc_label_6 = new GridBagConstraints();
					gbc_label_6.insets = new Insets(0, 0, 5, 5);
					gbc_label_6.gridx = 1;
					gbc_label_6.gridy = 6;
					plGlavni.add(label_6, gbc_label_6);
				}
				{
					// It is read-only and coloured to set it apart from input fields. The name set
					// below lets the resource map find this component when injectComponents runs
					// at the end of initGUI.
					dfOpcionaZbir = new PzDoubleField();
					dfOpcionaZbir.setForeground(new Color(65, 105, 225));
					dfOpcionaZbir.setFont(new Font("Dialog", Font.BOLD, 12));
					dfOpcionaZbir.setEditable(false);
					plGlavni.add(dfOpcionaZbir, new GridBagConstraints(2, 6, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 5, 5), 0, 0));
					dfOpcionaZbir.setPreferredSize(new java.awt.Dimension(115, 24));
					dfOpcionaZbir.setName("dfOpcionaZbir");
				}
				{
					// Fields in column 4 use a left inset of 5 and no right inset, because it is
					// the rightmost grid column.
					dfPrometPoOpstojStopi2 = new PzDoubleField();
					plGlavni.add(dfPrometPoOpstojStopi2, new GridBagConstraints(4, 4, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 5, 0), 0, 0));
					dfPrometPoOpstojStopi2.setFont(new java.awt.Font("Tahoma", java.awt.Font.PLAIN, 14));
					dfPrometPoOpstojStopi2.setPreferredSize(new java.awt.Dimension(115, 24));
				}
				{
					dfPrometPoPosebnojStopi2 = new PzDoubleField();
					plGlavni.add(dfPrometPoPosebnojStopi2, new GridBagConstraints(4, 5, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 5, 0), 0, 0));
					dfPrometPoPosebnojStopi2.setFont(new java.awt.Font("Tahoma", java.awt.Font.PLAIN, 14));
					dfPrometPoPosebnojStopi2.setPreferredSize(new java.awt.Dimension(115, 24));
				}
				{
					label_7 = new JLabel("105");
					label_7.setFont(new Font("Tahoma", Font.BOLD, 11));
					GridBagConstraints gbc_label_7 = new GridBagConstraints();
					gbc_label_7.insets = new Insets(0, 0, 5, 5);
					gbc_label_7.gridx = 3;
					gbc_label_7.gridy = 6;
					plGlavni.add(label_7, gbc_label_7);
				}
				{
					dfOpZbir2 = new PzDoubleField();
					dfOpZbir2.setForeground(new Color(65, 105, 225));
					dfOpZbir2.setFont(new Font("Dialog", Font.BOLD, 12));
					dfOpZbir2.setEditable(false);
					plGlavni.add(dfOpZbir2, new GridBagConstraints(4, 6, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 5, 0), 0, 0));
					dfOpZbir2.setPreferredSize(new java.awt.Dimension(115, 24));
					dfOpZbir2.setName("dfOpZbir2");
				}
				{
					// Section headers such as this one sit on rows 7 and 12, which get the taller
					// 38-pixel row height.
					lblIIPredhodniPorez = new JLabel();
					plGlavni.add(lblIIPredhodniPorez, new GridBagConstraints(0, 7, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 10, 5, 5), 0, 0));
					lblIIPredhodniPorez.setText("II. PREDHODNI POREZ");
					lblIIPredhodniPorez.setFont(new java.awt.Font("Tahoma", java.awt.Font.BOLD, 14));
				}
				{
					lblPredhodniPorezPlacenPrilikomUvoza = new JLabel();
					plGlavni.add(lblPredhodniPorezPlacenPrilikomUvoza, new GridBagConstraints(0, 8, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 10, 5, 5), 0, 0));
					lblPredhodniPorezPlacenPrilikomUvoza.setText("6. Predhodni porez plaćen prilikom uvoza");
					lblPredhodniPorezPlacenPrilikomUvoza.setFont(new java.awt.Font("Tahoma", java.awt.Font.PLAIN, 14));
				}
				{
					label_8 = new JLabel("006");
					label_8.setFont(new Font("Tahoma", Font.BOLD, 11));
					GridBagConstraints gbc_label_8 = new GridBagConstraints();
					gbc_label_8.insets = new Insets(0, 0, 5, 5);
					gbc_label_8.gridx = 1;
					gbc_label_8.gridy = 8;
					plGlavni.add(label_8, gbc_label_8);
				}
				{
					label_9 = new JLabel("106");
					label_9.setFont(new Font("Tahoma", Font.BOLD, 11));
					GridBagConstraints gbc_label_9 = new GridBagConstraints();
					gbc_label_9.insets = new Insets(0, 0, 5, 5);
					gbc_label_9.gridx = 3;
					gbc_label_9.gridy = 8;
					plGlavni.add(label_9, gbc_label_9);
				}
				{
					lblPdvNadoknadaPlacenaPoljoprivredniku = new JLabel();
					plGlavni.add(lblPdvNadoknadaPlacenaPoljoprivredniku, new GridBagConstraints(0, 9, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 10, 5, 5), 0, 0));
					lblPdvNadoknadaPlacenaPoljoprivredniku.setText("7. PDV nadoknada plaćena poljoprivredniku");
					lblPdvNadoknadaPlacenaPoljoprivredniku.setFont(new java.awt.Font("Tahoma", java.awt.Font.PLAIN, 14));
				}
				{
					label_10 = new JLabel("007");
					label_10.setFont(new Font("Tahoma", Font.BOLD, 11));
					GridBagConstraints gbc_label_10 = new GridBagConstraints();
					gbc_label_10.insets = new Insets(0, 0, 5, 5);
					gbc_label_10.gridx = 1;
					gbc_label_10.gridy = 9;
					plGlavni.add(label_10, gbc_label_10);
				}
				{
					label_11 = new JLabel("107");
					label_11.setFont(new Font("Tahoma", Font.BOLD, 11));
					GridBagConstraints gbc_label_11 = new GridBagConstraints();
					gbc_label_11.insets = new Insets(0, 0, 5, 5);
					gbc_label_11.gridx = 3;
					gbc_label_11.gridy = 9;
					plGlavni.add(label_11, gbc_label_11);
				}
				{
					lblPredhodniPorezOsimPorezaSaRbr6i7 = new JLabel();
					plGlavni.add(lblPredhodniPorezOsimPorezaSaRbr6i7, new GridBagConstraints(0, 10, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 10, 5, 5), 0, 0));
					lblPredhodniPorezOsimPorezaSaRbr6i7.setText("8. Predhodni porez, osim poreza sa rbr. 6 i 7");
					lblPredhodniPorezOsimPorezaSaRbr6i7.setFont(new java.awt.Font("Tahoma", java.awt.Font.PLAIN, 14));
				}
				{
					label_12 = new JLabel("008");
					label_12.setFont(new Font("Tahoma", Font.BOLD, 11));
					GridBagConstraints gbc_label_12 = new GridBagConstraints();
					gbc_label_12.insets = new Insets(0, 0, 5, 5);
					gbc_label_12.gridx = 1;
					gbc_label_12.gridy = 10;
					plGlavni.add(label_12, gbc_label_12);
				}
				{
					label_13 = new JLabel("108");
					label_13.setFont(new Font("Tahoma", Font.BOLD, 11));
					GridBagConstraints gbc_label_13 = new GridBagConstraints();
					gbc_label_13.insets = new Insets(0, 0, 5, 5);
					gbc_label_13.gridx = 3;
					gbc_label_13.gridy = 10;
					plGlavni.add(label_13, gbc_label_13);
				}
				{
					lblZbir2 = new JLabel();
					plGlavni.add(lblZbir2, new GridBagConstraints(0, 11, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 10, 5, 5), 0, 0));
					lblZbir2.setText("9. Zbir (6+7+8)");
					lblZbir2.setFont(new java.awt.Font("Tahoma", java.awt.Font.PLAIN, 14));
				}
				{
					label_14 = new JLabel("009");
					label_14.setFont(new Font("Tahoma", Font.BOLD, 11));
					GridBagConstraints gbc_label_14 = new GridBagConstraints();
					gbc_label_14.insets = new Insets(0, 0, 5, 5);
					gbc_label_14.gridx = 1;
					gbc_label_14.gridy = 11;
					plGlavni.add(label_14, gbc_label_14);
				}
				{
					label_15 = new JLabel("109");
					label_15.setFont(new Font("Tahoma", Font.BOLD, 11));
					GridBagConstraints gbc_label_15 = new GridBagConstraints();
					gbc_label_15.insets = new Insets(0, 0, 5, 5);
					gbc_label_15.gridx = 3;
					gbc_label_15.gridy = 11;
					plGlavni.add(label_15, gbc_label_15);
				}
				{
					lblPoreskaObaveza = new JLabel();
					plGlavni.add(lblPoreskaObaveza, new GridBagConstraints(0, 12, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 10, 5, 5), 0, 0));
					lblPoreskaObaveza.setText("III. PORESKA OBAVEZA");
					lblPoreskaObaveza.setFont(new java.awt.Font("Tahoma", java.awt.Font.BOLD, 14));
				}
				{
					lblIznosPdvUPoreskomPeriodu = new JLabel();
					plGlavni.add(lblIznosPdvUPoreskomPeriodu, new GridBagConstraints(0, 13, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 10, 5, 5), 0, 0));
					lblIznosPdvUPoreskomPeriodu.setText("10. Iznos PDV u poreskom periodu (5-9)");
					lblIznosPdvUPoreskomPeriodu.setFont(new java.awt.Font("Tahoma", java.awt.Font.PLAIN, 14));
				}
				{
					// Box 10 has only a VAT code and a VAT field in column 4, with nothing in
					// columns 1 and 2.
					label_16 = new JLabel("110");
					label_16.setFont(new Font("Tahoma", Font.BOLD, 11));
					GridBagConstraints gbc_label_16 = new GridBagConstraints();
					gbc_label_16.insets = new Insets(0, 0, 5, 5);
					gbc_label_16.gridx = 3;
					gbc_label_16.gridy = 13;
					plGlavni.add(label_16, gbc_label_16);
				}
				{
					// The toolbar spans all five columns of the last row and stretches
					// horizontally. It is anchored to the bottom-left of that row.
					toolbar = new JToolBar();
					plGlavni.add(toolbar, new GridBagConstraints(0, 14, 5, 1, 0.0, 0.0, GridBagConstraints.SOUTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
					{
						// A left-aligned FlowLayout with a 10-pixel gap replaces the toolbar's
						// default layout. Making the toolbar non-opaque lets the panel's gradient
						// show through.
						FlowLayout toolbarLayout = new FlowLayout();
						toolbarLayout.setAlignment(FlowLayout.LEFT);
						toolbarLayout.setHgap(10);
						toolbar.setLayout(toolbarLayout);
						toolbar.setOpaque(false);
					}
					{
						// The dialog itself is the listener. actionPerformed tells the buttons
						// apart by source object, so this button works without an action command.
						btnPopuni = new PzToolBarIcon();
						toolbar.add(btnPopuni);
						btnPopuni.setText("Popuni|(CTRL+W)");
						btnPopuni.setShortcut("ctrl+w");
						btnPopuni.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/analitike/resource/img/cubes_blue_add.png")));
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
					// A bold 14-point font marks box 10 as the form's result. It is read-only like
					// the other computed fields.
					dfOpIznosPdvUPoreskomPeriodu = new PzDoubleField();
					dfOpIznosPdvUPoreskomPeriodu.setFont(new Font("SansSerif", Font.BOLD, 14));
					dfOpIznosPdvUPoreskomPeriodu.setForeground(new Color(65, 105, 225));
					dfOpIznosPdvUPoreskomPeriodu.setEditable(false);
					plGlavni.add(dfOpIznosPdvUPoreskomPeriodu, new GridBagConstraints(4, 13, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 5, 0), 0, 0));
					dfOpIznosPdvUPoreskomPeriodu.setPreferredSize(new java.awt.Dimension(115, 24));
					dfOpIznosPdvUPoreskomPeriodu.setName("dfOpIznosPdvUPoreskomPeriodu");
				}
				{
					dfOpZbir3 = new PzDoubleField();
					dfOpZbir3.setForeground(new Color(65, 105, 225));
					dfOpZbir3.setFont(new Font("Dialog", Font.BOLD, 12));
					dfOpZbir3.setEditable(false);
					plGlavni.add(dfOpZbir3, new GridBagConstraints(2, 11, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 5, 5), 0, 0));
					dfOpZbir3.setPreferredSize(new java.awt.Dimension(115, 24));
					dfOpZbir3.setName("dfOpZbir3");
				}
				{
					dfOpZbir4 = new PzDoubleField();
					dfOpZbir4.setForeground(new Color(65, 105, 225));
					dfOpZbir4.setFont(new Font("Dialog", Font.BOLD, 12));
					dfOpZbir4.setEditable(false);
					plGlavni.add(dfOpZbir4, new GridBagConstraints(4, 11, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 5, 0), 0, 0));
					dfOpZbir4.setPreferredSize(new java.awt.Dimension(115, 24));
					dfOpZbir4.setName("dfOpZbir4");
				}
				{
					dfPredhodniPorezPlacenPrilikomUvoza = new PzDoubleField();
					plGlavni.add(dfPredhodniPorezPlacenPrilikomUvoza, new GridBagConstraints(2, 8, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 5, 5), 0, 0));
					dfPredhodniPorezPlacenPrilikomUvoza.setFont(new java.awt.Font("Tahoma", java.awt.Font.PLAIN, 14));
					dfPredhodniPorezPlacenPrilikomUvoza.setPreferredSize(new java.awt.Dimension(115, 24));
				}
				{
					dfPredhodniPorezPlacenPrilikomUvoza2 = new PzDoubleField();
					plGlavni.add(dfPredhodniPorezPlacenPrilikomUvoza2, new GridBagConstraints(4, 8, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 5, 0), 0, 0));
					dfPredhodniPorezPlacenPrilikomUvoza2.setFont(new java.awt.Font("Tahoma", java.awt.Font.PLAIN, 14));
					dfPredhodniPorezPlacenPrilikomUvoza2.setPreferredSize(new java.awt.Dimension(115, 24));
				}
				{
					dfPdvNadoknadaPlacenaPoljoprivredniku = new PzDoubleField();
					plGlavni.add(dfPdvNadoknadaPlacenaPoljoprivredniku, new GridBagConstraints(2, 9, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 5, 5), 0, 0));
					dfPdvNadoknadaPlacenaPoljoprivredniku.setFont(new java.awt.Font("Tahoma", java.awt.Font.PLAIN, 14));
					dfPdvNadoknadaPlacenaPoljoprivredniku.setPreferredSize(new java.awt.Dimension(115, 24));
				}
				{
					dfPdvNadoknadaPlacenaPoljoprivredniku2 = new PzDoubleField();
					plGlavni.add(dfPdvNadoknadaPlacenaPoljoprivredniku2, new GridBagConstraints(4, 9, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 5, 0), 0, 0));
					dfPdvNadoknadaPlacenaPoljoprivredniku2.setFont(new java.awt.Font("Tahoma", java.awt.Font.PLAIN, 14));
					dfPdvNadoknadaPlacenaPoljoprivredniku2.setPreferredSize(new java.awt.Dimension(115, 24));
				}
				{
					// When filled by the worker, the row-8 fields hold the input-tax remainder
					// left after rows 6 and 7 are taken out of the overall input totals.
					dfPredhodniPorezOsimPoreza6i7 = new PzDoubleField();
					plGlavni.add(dfPredhodniPorezOsimPoreza6i7, new GridBagConstraints(2, 10, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 5, 5), 0, 0));
					dfPredhodniPorezOsimPoreza6i7.setFont(new java.awt.Font("Tahoma", java.awt.Font.PLAIN, 14));
					dfPredhodniPorezOsimPoreza6i7.setPreferredSize(new java.awt.Dimension(115, 24));
				}
				{
					dfPredhodniPorezOsimPoreza6i72 = new PzDoubleField();
					plGlavni.add(dfPredhodniPorezOsimPoreza6i72, new GridBagConstraints(4, 10, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 5, 0), 0, 0));
					dfPredhodniPorezOsimPoreza6i72.setFont(new java.awt.Font("Tahoma", java.awt.Font.PLAIN, 14));
					dfPredhodniPorezOsimPoreza6i72.setPreferredSize(new java.awt.Dimension(115, 24));
				}
				{
					// End of the date range. It is used as the upper bound in every query and is
					// sent to the report as DO_DATUMA.
					dfKrajnjiDatum = new PzDateField();
					plGlavni.add(dfKrajnjiDatum, new GridBagConstraints(4, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 5, 0), 0, 0));
					dfKrajnjiDatum.setFont(new java.awt.Font("Tahoma", java.awt.Font.PLAIN, 14));
				}
				// The layer wraps plGlavni and takes the CENTER slot of the content pane.
				// onPopuniPressed locks layerUI to block the form while data loads.
				layerUI = new PzBusyPainterUI();
				layer = new JXLayer<PzPanel>(plGlavni, layerUI);
				getContentPane().add(layer, BorderLayout.CENTER);
			}
			// pack runs before resource injection, so injected values that change component sizes
			// are not part of the packed size.
			pack();
			// Injects resource-map values into components by their names. This covers the computed
			// fields, which are given explicit names above.
			Application.getInstance().getContext().getResourceMap(getClass()).injectComponents(getContentPane());
		} catch (Exception e) {
			PzMysqlExceptionHandler.handle(e);
			e.printStackTrace();
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Dispatches on the event source's identity. Events from any other source are ignored.
		if (e.getSource().equals(btnPopuni))
			onPopuniPressed();
		else if (e.getSource().equals(btnNazad2))
			onNazadPressed();
		else if (e.getSource().equals(btnStampa))
			onStampaPressed();

	}
	
	private void onStampaPressed() {
		ShowReport();
	}
	
	/**
	 * Prints whatever the form currently shows, including hand edits. Nothing is recomputed here
	 * from the database.
	 */
	private void ShowReport() {
		Map<String, Object> params = new HashMap<String, Object>();
		List<Object> data = new Vector<Object>();
		try {
			// The firm record is the data source's only row. If fetching it fails, the report
			// still runs with an empty data list.
			data.add(PzFirma.getFirma());
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		// Each amount goes through new BigDecimal(double), which keeps the exact binary value of
		// the double. For example, 0.1 becomes
		// 0.1000000000000000055511151231257827021181583404541015625 rather than 0.1.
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
		
		// The date field values are passed as objects, not as formatted text, under the keys the
		// report reads.
		params.put("OD_DATUMA", dfPocetniDatum.getVal());
		params.put("DO_DATUMA", dfKrajnjiDatum.getVal());
		List<String> cracklist = new LinkedList<String>();
		cracklist.add(new String());
		
		PzDataSourceExtended datasource = new PzDataSourceExtended(data, cracklist);
		try {
			// Loads the compiled template from the classpath and shows it as a Jasper report
			// titled PdvPrijava. Failures are routed to the MySQL exception handler.
			PzReportManager.createAndShowReport(this, datasource, "rs/evvinor/reports/compiled/pdv.prijava.jasper", params, "PdvPrijava", PzReportManager.REPORT_TYPE_JASPER);
		} catch (Exception e) {
			PzMysqlExceptionHandler.handle(e);
			e.printStackTrace();
		}
	}
	
	private void onNazadPressed() {
		
	}
	
	/**
	 * The query methods share em, and only IzlazniPorez closes it in a finally block. If a query
	 * threw before reaching its close calls, the last entity manager is closed here when the
	 * window closes.
	 */
	@Override
	protected void thisWindowClosing(WindowEvent evt) {
		super.thisWindowClosing(evt);
		if (em != null && em.isOpen())
			em.close();
	}

	/**
	 * layerUI and layer are created at the end of initGUI. layerUI's lock flag brackets each fill
	 * run.
	 */
	private PzBusyPainterUI layerUI;
	private JXLayer<PzPanel> layer;

	/**
	 * The query methods share this field. Each one overwrites it with a new entity manager from
	 * PzEntityManager and closes it when done.
	 */
	private EntityManager em;

	/**
	 * These running totals are written by the calculate methods on the worker thread and read on
	 * the event thread inside invokeAndWait. The output-side totals are zeroed in doInBackground
	 * and the input-side totals in ulazniPorez.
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

	private JLabel label;

	private JLabel label_1;

	private JLabel label_2;

	private JLabel label_3;

	private JLabel label_4;

	private JLabel label_5;

	private JLabel label_6;

	private JLabel label_7;

	private JLabel label_8;

	private JLabel label_9;

	private JLabel label_10;

	private JLabel label_11;

	private JLabel label_12;

	private JLabel label_13;

	private JLabel label_14;

	private JLabel label_15;

	private JLabel label_16;
	
	/**
	 * Loads the period's totals without blocking the event thread. The form stays locked from this
	 * call until done finishes, whether or not loading succeeded.
	 */
	private void onPopuniPressed() {
		
		layerUI.setLocked(true);
		SwingWorker<ScrollableCursor, Object> worker = new SwingWorker<ScrollableCursor, Object>() {

			@Override
			protected ScrollableCursor doInBackground() throws Exception {
				// Output totals must be reset here, because IzlazniPorez and
				// IzlazniPorezPrimljeniAvansi only add to them. The input totals are reset inside
				// ulazniPorez.
				oslobodjenoSaPravom = BigDecimal.ZERO;
				oslobodjenoBezPrava = BigDecimal.ZERO;
				prometOpstaStopaOsnovica = BigDecimal.ZERO;
				prometOpstaStopaPdv = BigDecimal.ZERO;
				prometPosebnaStopaOdnovica = BigDecimal.ZERO;
				prometPosebnaStopaPdv = BigDecimal.ZERO;
				zbir = BigDecimal.ZERO;
				// Order matters: ulazniPorezDatiAvansi adds to totals that ulazniPorez zeros, so
				// it must run after ulazniPorez. IzlazniPorezPrimljeniAvansi also adds VAT on top
				// of IzlazniPorez's totals.
				IzlazniPorez();
				IzlazniPorezPrimljeniAvansi();
				ulazniPorez();
				ulazniPorezDatiAvansi();
				// invokeAndWait blocks the worker until the event thread has written every field.
				// As a result, the fields are already set when done runs.
				SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
				
				dfPrometOslobodjenPdvBezPravaNaOdbitak.setVal(oslobodjenoBezPrava);
				
				dfPrometOslobodjenPdvSaPravomNaOdbitak.setVal(oslobodjenoSaPravom);
				
				dfPrometPoOpstojStopi.setVal(prometOpstaStopaOsnovica);
				
				dfPrometPoPosebnojStopi.setVal(prometPosebnaStopaOdnovica);

				
				dfPrometPoOpstojStopi2.setVal(prometOpstaStopaPdv);
				
				dfPrometPoPosebnojStopi2.setVal(prometPosebnaStopaPdv);
				
				// / ULAZNI PDV ////
				
				dfPredhodniPorezPlacenPrilikomUvoza.setVal(prethodniPorezUvozOsnovica);
				
				dfPredhodniPorezPlacenPrilikomUvoza2.setVal(prethodniPorezUvozPdv);
				
				
				dfPdvNadoknadaPlacenaPoljoprivredniku.setVal(naknadaPlacenaPoljoprOsnovica);
				
				dfPdvNadoknadaPlacenaPoljoprivredniku2.setVal( naknadaPlacenaPoljoprPdv);
				
				
				// Row 8 is what remains of the overall input totals after rows 6 and 7 are
				// removed. For example, ostaloOsnovica 1000, import base 300 and compensation base
				// 100 give 600.
				dfPredhodniPorezOsimPoreza6i7.setVal(
						((ostaloOsnovica.subtract(prethodniPorezUvozOsnovica)).subtract(naknadaPlacenaPoljoprOsnovica))
						);
				
				dfPredhodniPorezOsimPoreza6i72.setVal(
						((ostaloPdv.subtract(prethodniPorezUvozPdv)).subtract(naknadaPlacenaPoljoprPdv))
						);
				

				
				// The box-9 totals are set straight to the overall input totals, which equal rows
				// 6 + 7 + 8 by construction. In the example above, that is 300 + 100 + 600 = 1000.
				dfOpZbir3.setVal(ostaloOsnovica);

				
				dfOpZbir4.setVal(ostaloPdv);
				}
				});
				// The cursor type parameter is not used for a result: null is returned, and get()
				// in done only serves to surface exceptions.
				return null;
			}
			
			@Override
			protected void done() {
				// get() rethrows any exception from doInBackground, wrapped in an
				// ExecutionException. It is handled here so the form still gets box 10 and is
				// unlocked.
				try {
					get();
				} catch (Exception e) {
					PzMysqlExceptionHandler.handle(e);
					e.printStackTrace();
				}
				// Box 10 is recomputed from whatever dfOpZbir2 and dfOpZbir4 hold after the
				// worker's writes. It uses the same formula as osveziZbir.
				dfOpIznosPdvUPoreskomPeriodu.setVal(
						(dfOpZbir2.getVal() - dfOpZbir4.getVal()));
				layerUI.setLocked(false);
				super.done();
			}
			
		};
		worker.execute();		
	}
	
	/**
	 * Sums input tax from purchase-type documents in the date range into the six input
	 * accumulators. It resets them first, so a second fill does not add onto the previous one.
	 */
	private void ulazniPorez() {
		prethodniPorezUvozOsnovica = BigDecimal.ZERO;
		prethodniPorezUvozPdv = BigDecimal.ZERO;

		naknadaPlacenaPoljoprOsnovica = BigDecimal.ZERO;
		naknadaPlacenaPoljoprPdv = BigDecimal.ZERO;

		ostaloOsnovica = BigDecimal.ZERO;
		ostaloPdv = BigDecimal.ZERO;

		// Builds a quoted, comma-separated list of seven document type codes from
		// TipDokumentConfig, in the form 'A','B',… for the SQL IN clause.
		String dokumenta = new StringBuilder().append("'").append(TipDokumentConfig.get().KALKULACIJA)
				.append("',").append("'").append(TipDokumentConfig.get().ZAPISNIK_OTPREMNICE).append("',").append("'")
				.append(TipDokumentConfig.get().KNJIZNO_ODOBRENJE_DOBAVLJACA).append("',").append("'")
				.append(TipDokumentConfig.get().KNJIZNO_ZADUZENJE_DOBAVLJACA).append("',").append("'")
				.append(TipDokumentConfig.get().RACUN_DOBAVLJACA).append("',").append("'")
				.append(TipDokumentConfig.get().TROSAK).append("',").append("'")
				.append(TipDokumentConfig.get().PRIJEMNICA_REPRO).append("'").toString();
		
		// Five subtypes are excluded: two config codes plus INTERNI, Kupac and POCETNO. The query
		// adds OR a.podtip IS NULL, because NOT IN on a NULL subtype evaluates to unknown and
		// would drop those rows.
		String podtip = new StringBuilder().append("'").append(TipDokumentConfig.get().OTPREMNICA).append("','")
				.append(TipDokumentConfig.get().PODTIP_KALKULACIJA_PRENOSNICA)
				.append("' , 'INTERNI', 'Kupac', 'POCETNO'").toString();
		// The inner select produces one row per archived document, with sums over dtaksa and
		// taksakalkulacija grouped by tariff codes. It is wrapped as PDV so the outer WHERE can
		// filter on the aliases pdvkalk and pdvodob. The three blank arguments leave the optional
		// filter and sort slots empty, and the dates are inserted as text.
		String que = String.format("SELECT * FROM (SELECT \ta.ozndokumenta, \ta.tip, \ta.podtip, \ta.datPrometa datpor, \ta.sfrkomitent, \ta.storno, \t(SELECT ka.rbroj FROM kalkulacija ka WHERE ka.iddok = a.iddok), \t(SELECT ka.pdv FROM kalkulacija ka WHERE ka.iddok = a.iddok) as pdvkalk, \t(SELECT sum(p.osnovica) FROM dtaksa p WHERE p.iddok = a.iddok AND (p.ozntargr = 'T1' OR p.ozntargr = 'T11' OR p.ozntargr = 'U1') AND NOT p.tip = 'UK'), \t(SELECT sum(p.osnovica) FROM dtaksa p WHERE p.iddok = a.iddok AND (p.ozntargr = 'T2' OR p.ozntargr = 'U2') AND NOT p.tip = 'UK'), \t(SELECT sum(p.osnovica) FROM dtaksa p WHERE p.iddok = a.iddok AND (p.ozntargr = 'T3' OR p.ozntargr = 'U3') AND NOT p.tip = 'UK'), \t(SELECT sum(p.iznos) FROM dtaksa p WHERE p.iddok = a.iddok AND (p.ozntargr = 'T1' OR p.ozntargr = 'T11' OR p.ozntargr = 'U1') AND NOT p.tip = 'UK'), \t(SELECT sum(p.iznos) FROM dtaksa p WHERE p.iddok = a.iddok AND (p.ozntargr = 'T2' OR p.ozntargr = 'U2') AND NOT p.tip = 'UK'), \t(SELECT sum(p.iznos) FROM dtaksa p WHERE p.iddok = a.iddok AND (p.ozntargr = 'T3' OR p.ozntargr = 'U3') AND NOT p.tip = 'UK'), \tk.naziv, \tk.grad, \tk.pib, \tk.srbija, \tk.zemljakomitenta, \tk.domacikomitent, \t(SELECT ka.iznos FROM kalkulacija ka WHERE ka.iddok = a.iddok), \tk.obveznikpdv, \ta.iddok AS grupa, \t(SELECT  sum(p.iznos) FROM taksakalkulacija p WHERE p.iddok = a.iddok AND (p.ozntargr = 'T1' OR p.ozntargr = 'T11' OR p.ozntargr = 'U1') AND NOT p.tip = 'UK' AND p.porezkoduvoza = 1), \t(SELECT  sum(p.iznos) FROM taksakalkulacija p WHERE p.iddok = a.iddok AND (p.ozntargr = 'T2' OR p.ozntargr = 'U2') AND NOT p.tip = 'UK' AND p.porezkoduvoza = 1), \t(SELECT  sum(p.iznos) FROM taksakalkulacija p WHERE p.iddok = a.iddok AND (p.ozntargr = 'T3' OR p.ozntargr = 'U3') AND NOT p.tip = 'UK' AND p.porezkoduvoza = 1), \t(SELECT t.osnovica FROM kalkulacija t WHERE a.iddok = t.iddok), \t(SELECT t.bezprava FROM kalkulacija t WHERE a.iddok = t.iddok), \t(SELECT t.oslobodjeno FROM kalkulacija t WHERE a.iddok = t.iddok), \ta.iznos, \t(SELECT p.str1 FROM opstidokument p WHERE a.iddok = p.iddok) as pdvodob, \t(SELECT p.str2 FROM opstidokument p WHERE a.iddok = p.iddok), \tCASE \t\tWHEN a.oznrj IS NULL THEN 'nema' \t\tELSE a.oznrj \tEND AS rj, \ta.oznOgranak,\tk.tip,    (select  sum(p.osnovica) FROM taksakalkulacija p WHERE p.iddok = a.iddok AND (p.ozntargr = 'T1' OR p.ozntargr = 'T11' OR p.ozntargr = 'U1') AND NOT p.tip = 'UK' AND p.porezkoduvoza = 1),    (select  sum(p.osnovica) FROM taksakalkulacija p WHERE p.iddok = a.iddok AND (p.ozntargr = 'T2' OR p.ozntargr = 'U2') AND NOT p.tip = 'UK' AND p.porezkoduvoza = 1),    (select  sum(p.osnovica) FROM taksakalkulacija p WHERE p.iddok = a.iddok AND (p.ozntargr = 'T3' OR p.ozntargr = 'U3') AND NOT p.tip = 'UK' AND p.porezkoduvoza = 1),    (select  sum(p.osnovica) FROM taksakalkulacija p WHERE p.iddok = a.iddok AND (p.ozntargr = 'S1') AND NOT p.tip = 'UK'),\t(SELECT  sum(p.iznos) FROM taksakalkulacija p WHERE p.iddok = a.iddok AND (p.ozntargr = 'S1') AND NOT p.tip = 'UK') FROM \tdokument a, komitent k WHERE \ta.sfrkomitent = k.sfrkomitent AND \ta.tip IN (%s) AND \t(NOT a.podtip IN (%s) OR a.podtip IS NULL) AND \ta.arhiviran = 1 and not a.rbrdok = -1 \t%s AND \ta.datprometa >= '%s' \tAND a.datprometa <= '%s' \t%s ) as PDV    {where}  ORDER BY\t%s datpor ",
				dokumenta, podtip," ",dfPocetniDatum.getVal(),dfKrajnjiDatum.getVal() , " ", " ");
		em = PzEntityManager.getEm();
		// Keeps rows whose calculation VAT kind is SA_PRAVOM or INO, or whose document field
		// pdvodob is SA_PRAVOM.
		String where = String.format(" WHERE pdvkalk='%s' OR pdvkalk='%s' OR pdvodob='%s'", "SA_PRAVOM","INO","SA_PRAVOM");
		// The filter is put in through {where} by plain replacement after String.format has run,
		// so it is not part of the format pattern.
		Query q = em.createNativeQuery(que.replace("{where}", where));

		// This EclipseLink hint makes getSingleResult return a ScrollableCursor over the result
		// instead of a single row.
		q.setHint("eclipselink.cursor.scrollable", "True");
		ScrollableCursor cursor = (ScrollableCursor) q.getSingleResult();
		
		ScrollableCursor sc = cursor;
		// For each index, the cursor is positioned with absolute, and a row is read with next and
		// handed to calculateUlazniPorez only when absolute reports success.
		for (int rowIndex = 0; rowIndex < sc.size(); rowIndex++) {
			if (sc.absolute(rowIndex)) {
				Object e = sc.next();
				calculateUlazniPorez((Object[])e, rowIndex);
			}
		}
		// If the query or loop throws, these closes are not reached. The exception then propagates
		// out of doInBackground.
		if (cursor != null)
			cursor.close();
		if (em != null)
			em.close();
	}
	
	/**
	 * Adds input VAT from advances given, of the types listed in Porez.izdatiAvansi, to the input
	 * totals and to general-rate output VAT.
	 */
	private void ulazniPorezDatiAvansi() {
		String pdv = "";
		String que = null;
		// Non-null type codes are quoted and joined with a trailing comma. For example, entries X,
		// null and Y give 'X','Y', once the comma is cut off below.
		for (int i = 0; i < Porez.izdatiAvansi.length; i++) {
			if (Porez.izdatiAvansi[i] != null)
				pdv += "'" + Porez.izdatiAvansi[i] + "'" + ',';
		}
		// If every entry is null, pdv is empty and substring(0, -1) throws
		// StringIndexOutOfBoundsException. That exception ends the fill run and is reported by
		// done.
		pdv = pdv.substring(0, pdv.length() - 1);

		// This query filters on a.datum rather than the turnover date used by the other queries.
		// It joins opstidokument for the amounts with and without tax.
		que = String.format("SELECT a.ozndokumenta, a.tip, a.podtip, a.datum, a.sfrkomitent, a.storno, od.iznosbezporeza, od.str3, (select sum(p.osnovica) FROM dtaksa p WHERE p.iddok = a.iddok AND (p.ozntargr = 'T1' OR p.ozntargr = 'T11' OR p.ozntargr = 'U1')), (select sum(p.osnovica) FROM dtaksa p WHERE p.iddok = a.iddok AND (p.ozntargr = 'T2' OR p.ozntargr = 'U2')), (select sum(p.osnovica) FROM dtaksa p WHERE p.iddok = a.iddok AND (p.ozntargr = 'T3' OR p.ozntargr = 'U3')), (select sum(p.iznos) FROM dtaksa p WHERE p.iddok = a.iddok AND (p.ozntargr = 'T1' OR p.ozntargr = 'T11' OR p.ozntargr = 'U1' OR p.ozntargr = 'S1')), (select sum(p.iznos) FROM dtaksa p WHERE p.iddok = a.iddok AND (p.ozntargr = 'T2' OR p.ozntargr = 'U2')), (select sum(p.iznos) FROM dtaksa p WHERE p.iddok = a.iddok AND (p.ozntargr = 'T3' OR p.ozntargr = 'U3')), k.naziv, k.grad, k.pib, k.srbija, k.zemljakomitenta, k.domacikomitent, od.iznossaporezom, k.obveznikpdv, a.oznrj, a.oznOgranak, (select sum(p.iznos) FROM dtaksa p WHERE p.iddok = a.iddok AND p.ozntargr = 'S1') FROM dokument a, opstidokument od, komitent k WHERE a.sfrkomitent = k.sfrkomitent AND a.tip IN (%s) AND (NOT a.podtip = 'POCETNO' OR a.podtip IS NULL) AND od.iddok = a.iddok AND a.arhiviran = 1 %s AND a.datum >= '%s' AND a.datum <= '%s'  {where} ORDER BY a.datum",
				pdv, " ", dfPocetniDatum.getVal(), dfKrajnjiDatum.getVal());
		// Keeps only advances whose str3 is SA_PRAVOM. The clause is put in through {where} after
		// formatting.
		String where = String.format(" AND str3='%s' ", "SA_PRAVOM");
		em = PzEntityManager.getEm();
		Query q = em.createNativeQuery(que.replace("{where}", where));
		q.setHint("eclipselink.cursor.scrollable", "True");
		ScrollableCursor sc = (ScrollableCursor) q.getSingleResult();
		for (int rowIndex = 0; rowIndex < sc.size(); rowIndex++) {
			if (sc.absolute(rowIndex)) {
				Object e = sc.next();
				calculateUlazniPorezDatiAvansi((Object[])e, rowIndex);
			}
		}
		if (sc != null)
			sc.close();
		if (em != null)
			em.close();
	}

	/**
	 * The adapter maps the query's columns to named values. The four sums read here are added onto
	 * totals already built by ulazniPorez and IzlazniPorez.
	 */
	private void calculateUlazniPorezDatiAvansi(Object[] dok, int rowIndex) {
		AdapterDatAvans adapter = new AdapterDatAvans();
		try {
			naknadaPlacenaPoljoprPdv = naknadaPlacenaPoljoprPdv.add((BigDecimal)adapter.getDynamicValue("f12", dok));
			ostaloPdv = ostaloPdv.add((BigDecimal)adapter.getDynamicValue("f10", dok));
			ostaloPdv = ostaloPdv.add((BigDecimal)adapter.getDynamicValue("f11", dok));
			// The raw-material VAT from given advances goes into the output-side general-rate VAT
			// total, not into an input total.
			prometOpstaStopaPdv = prometOpstaStopaPdv.add((BigDecimal)adapter.getDynamicValue("pdvssirovine", dok));
		} catch (Exception e) {
			PzMysqlExceptionHandler.handle(e);
			e.printStackTrace();
		}
	}
	
	/**
	 * Sorts one purchase row into import tax using three flags, then adds the row unconditionally
	 * to the compensation and overall totals. That is why row 8 is later derived by subtraction.
	 */
	private void calculateUlazniPorez(Object[] dok, int rowIndex) {
		AdapterUlazniPdv adapter = new AdapterUlazniPdv(false);
		try {
			// The flags are unboxed in the comparisons below. A null flag throws
			// NullPointerException before anything is added, and the row is skipped through the
			// catch.
			Integer strani = (Integer) adapter.getDynamicValue("strani", dok);
			Integer priUvozu = (Integer) adapter.getDynamicValue("pri_uvozu", dok);
			Integer carina = (Integer) adapter.getDynamicValue("carina", dok);
			// The import VAT is summed over the three tariff groups. For example, 20 + 5 + 0 gives
			// porezUvoz = 25.
			BigDecimal porezUvoz = ((BigDecimal)adapter.getDynamicValue("t1Uvoz", dok)).add(((BigDecimal)adapter.getDynamicValue("t2Uvoz", dok))).add(((BigDecimal)adapter.getDynamicValue("t3Uvoz", dok)));
			// With pri_uvozu 1 and carina 0, both strani values add the import VAT. Only strani 1
			// also adds the f3 and f4 bases to the import base.
			if ((priUvozu == 1) && (carina == 0)) {
				if (strani == 0)
					prethodniPorezUvozPdv = prethodniPorezUvozPdv.add(porezUvoz);

				if (strani == 1) {
					prethodniPorezUvozPdv = prethodniPorezUvozPdv.add(porezUvoz);
					prethodniPorezUvozOsnovica = prethodniPorezUvozOsnovica
							.add((BigDecimal)adapter.getDynamicValue("f3", dok));
					prethodniPorezUvozOsnovica = prethodniPorezUvozOsnovica
							.add((BigDecimal)adapter.getDynamicValue("f4", dok));
				}

			} else if ((priUvozu == 0) && (carina == 0) && (strani == 1)) {
				// With neither flag set but strani 1, only the bases f3 and f4 count toward the
				// import base, and no VAT is added.
				prethodniPorezUvozOsnovica = prethodniPorezUvozOsnovica
						.add((BigDecimal)adapter.getDynamicValue("f3", dok));
				prethodniPorezUvozOsnovica = prethodniPorezUvozOsnovica
						.add((BigDecimal)adapter.getDynamicValue("f4", dok));
			}
			// carina 1 adds both the import VAT and the bases, whatever the other two flags are.
			// The first branch excludes carina 1, so VAT is never added twice.
			if (carina == 1) {
				prethodniPorezUvozPdv = prethodniPorezUvozPdv.add(porezUvoz);
				prethodniPorezUvozOsnovica = prethodniPorezUvozOsnovica
						.add((BigDecimal)adapter.getDynamicValue("f3", dok));
				prethodniPorezUvozOsnovica = prethodniPorezUvozOsnovica
						.add((BigDecimal)adapter.getDynamicValue("f4", dok));
			}
			
			// These additions run for every row that reaches them, so the ostalo totals include
			// the import and compensation amounts. Rows 6 and 7 are subtracted from them later.
			naknadaPlacenaPoljoprOsnovica = naknadaPlacenaPoljoprOsnovica.add((BigDecimal)adapter.getDynamicValue("f5", dok));
			naknadaPlacenaPoljoprPdv = naknadaPlacenaPoljoprPdv.add((BigDecimal)adapter.getDynamicValue("f12", dok));
			ostaloOsnovica = ostaloOsnovica.add((BigDecimal)adapter.getDynamicValue("f3", dok));
			ostaloOsnovica = ostaloOsnovica.add((BigDecimal)adapter.getDynamicValue("f4", dok));
			ostaloPdv = ostaloPdv.add((BigDecimal)adapter.getDynamicValue("f10", dok));
			ostaloPdv = ostaloPdv.add((BigDecimal)adapter.getDynamicValue("f11", dok));
		} catch (Exception e) {
			PzMysqlExceptionHandler.handle(e);
			e.printStackTrace();
		}
	}

	/**
	 * Sums output tax from issued invoice types into the exempt, general-rate and special-rate
	 * totals, using the query template held in Porez.
	 */
	private void IzlazniPorez() {

		ScrollableCursor cursor = null;
		String dokumenta = new StringBuilder()
				.append("'").append(TipDokumentConfig.get().FAKTURA).append("',")
				.append("'").append(TipDokumentConfig.get().FAKTURA_INTERNI_RACUN).append("',")
				.append("'").append(TipDokumentConfig.get().FAKTURA_SERVISA).append("',")
				.append("'").append(TipDokumentConfig.get().KNJIZNO_ODOBRENJE_KUPCA_STAVKA).append("',")
				.append("'").append(TipDokumentConfig.get().KNJIZNO_ZADUZENJE_KUPCA_STAVKA).append("',")
				.append("'").append(TipDokumentConfig.get().FAKTURA_USLUGA).append("'").toString();
		
		String podtip = new StringBuilder()
				.append("'").append(TipDokumentConfig.get().OTPREMNICA).append("','")
				.append(TipDokumentConfig.get().PODTIP_KALKULACIJA_PRENOSNICA)
				.append("' , 'INTERNI', 'Kupac', 'POCETNO'").toString();
		// The template's placeholders are filled by plain text replacement: the type list, blank
		// customer, unit and sort filters, and the two dates as text.
		String que = Porez.queueIzdateFakture;
		que = que.replace("{dokumenta}", dokumenta);
		que = que.replace("{komitent}", " ");
		que = que.replace("{pocetnidatum}", dfPocetniDatum.getVal().toString());
		que = que.replace("{krajnjidatum}", dfKrajnjiDatum.getVal().toString());
		que = que.replace("{radnajedinica}", " ");
		que = que.replace("{sort}", " ");
		em = PzEntityManager.getEm();
		// The finally block closes the cursor and entity manager even when a row throws something
		// other than JRException, which the calculate method does not catch.
		try {
			Query q = em.createNativeQuery(que);
			q.setHint("eclipselink.cursor.scrollable", "True");
			cursor = (ScrollableCursor) q.getSingleResult();
			ScrollableCursor sc = cursor;
			for (int rowIndex = 0; rowIndex < sc.size(); rowIndex++) {
				if (sc.absolute(rowIndex)) {
					Object e = sc.next();
					calculateIzlazniPorez((Object[])e, rowIndex);
				}
			}
		} finally {
			if (cursor != null)
				cursor.close();
			if (em != null)
				em.close();
		}

	}
	
	/**
	 * Adds VAT from advances received, of the types listed in Porez.primljeniAvansi, onto the
	 * output VAT totals built by IzlazniPorez.
	 */
	private void IzlazniPorezPrimljeniAvansi() {
		String pdv = "";
		String que = null;
		for (int i = 0; i < Porez.primljeniAvansi.length; i++) {
			if ( Porez.primljeniAvansi[i] != null )
				pdv += "'" + Porez.primljeniAvansi[i] + "'" + ',';
		}
		// The same trailing-comma cut as in ulazniPorezDatiAvansi. An all-null type list makes
		// this substring throw.
		pdv = pdv.substring(0, pdv.length() - 1);

		// Turnover dates are used as bounds, and the second format slot is an empty filter. Rows
		// are ordered by the domestic-customer flag, which does not affect the sums.
		que = String.format("SELECT a.ozndokumenta, a.tip, a.podtip, a.datprometa, a.sfrkomitent, a.storno, od.iznossaporezom, od.iznosbezporeza,(select sum(p.osnovica) from dtaksa p where p.iddok = a.iddok and (p.ozntargr = 'T1' OR p.ozntargr = 'T11'  or p.ozntargr = 'U1')), (select sum(p.osnovica) from dtaksa p where p.iddok = a.iddok and (p.ozntargr = 'T2' or p.ozntargr = 'U2')), (select sum(p.iznos) from dtaksa p where p.iddok = a.iddok and (p.ozntargr = 'T1' OR p.ozntargr = 'T11'  or p.ozntargr = 'U1')), (select sum(p.iznos) from dtaksa p where p.iddok = a.iddok and (p.ozntargr = 'T2' or p.ozntargr = 'U2')), k.naziv, k.grad, k.pib, k.srbija, k.zemljakomitenta, k.domacikomitent, od.str3, a.oznrj, a.oznOgranak,(select sum(p.osnovica) FROM dtaksa p WHERE p.iddok = a.iddok AND p.ozntargr = 'S1')  FROM dokument a, opstidokument od, komitent k WHERE a.iddok = od.iddok AND a.sfrkomitent = k.sfrkomitent AND a.tip in (%s) AND (NOT a.podtip = 'POCETNO' OR a.podtip IS NULL) AND a.arhiviran = 1 %s AND a.datprometa >= '%s' AND a.datprometa <= '%s' ORDER BY k.domacikomitent",
				pdv,"", dfPocetniDatum.getVal(), dfKrajnjiDatum.getVal());
		em = PzEntityManager.getEm();
		Query q = em.createNativeQuery(que);
		q.setHint("eclipselink.cursor.scrollable", "True");
		ScrollableCursor sc = (ScrollableCursor) q.getSingleResult();
		for (int rowIndex = 0; rowIndex < sc.size(); rowIndex++) {
			if (sc.absolute(rowIndex)) {
				Object e = sc.next();
				calculateIzlazniPorezAddPrimljeniAvansi((Object[])e, rowIndex);
			}
		}
		if (sc != null)
			sc.close();
		if (em != null)
			em.close();

	}
	/**
	 * Adds only the f8 and f9 VAT amounts of a received advance. The bases are left untouched, so
	 * advances raise VAT without raising turnover.
	 */
	private void calculateIzlazniPorezAddPrimljeniAvansi(Object[] dok, int rowIndex) {
		AdapterPrimljenAvans adapter = new AdapterPrimljenAvans();
		try {
			prometOpstaStopaPdv = prometOpstaStopaPdv.add((BigDecimal)adapter.getDynamicValue("f8", dok));
			prometPosebnaStopaPdv = prometPosebnaStopaPdv.add((BigDecimal)adapter.getDynamicValue("f9", dok));
		} catch (JRException e) {
			PzMysqlExceptionHandler.handle(e);
			e.printStackTrace();
		}
	}
	
	/**
	 * Adds one invoice row to all six output totals. The same adapter instance supplies the bases
	 * f3 and f4, the exempt amounts f5 and f6, and the VAT amounts f8 and f9.
	 */
	private void calculateIzlazniPorez(Object dok[], int rowIndex) {
		AdapterIzlazniPDV adapter = new AdapterIzlazniPDV();
		try {
			// Exempt turnover with right to deduction comes from f5 and without it from f6. These
			// two feed boxes 1 and 2 and the box-5 base total.
			oslobodjenoSaPravom = oslobodjenoSaPravom.add((BigDecimal)adapter.getDynamicValue("f5", dok));
			oslobodjenoBezPrava = oslobodjenoBezPrava.add((BigDecimal)adapter.getDynamicValue("f6", dok));

			prometOpstaStopaOsnovica = prometOpstaStopaOsnovica
					.add((BigDecimal)adapter.getDynamicValue("f3", dok));
			prometOpstaStopaPdv = prometOpstaStopaPdv.add((BigDecimal)adapter.getDynamicValue("f8", dok));

			prometPosebnaStopaOdnovica = prometPosebnaStopaOdnovica
					.add((BigDecimal)adapter.getDynamicValue("f4", dok));
			prometPosebnaStopaPdv = prometPosebnaStopaPdv.add((BigDecimal)adapter.getDynamicValue("f9", dok));

		} catch (JRException e) {
			PzMysqlExceptionHandler.handle(e);
			e.printStackTrace();
		}
	}
}

/*
 * Shows one work order's archived requisitions and invoices in two side-by-side tables, with cost
 * totals above them and a toolbar that opens related dialogs. The order is read from the shared
 * session when the window is built; initGUI creates the components, and shouldBeShown later fills
 * the tables and totals. Each toolbar action puts the order and any other inputs into the session,
 * opens a child dialog, and for the creating and reversing actions then calls osveziGUI to
 * recompute the totals from the order's document collections. The invoice parameter totals are
 * kept in two fields between those calls and handed to the invoice dialog.
 */
package rs.evvinor.proizvodnja.gui.gradjevinarstvo;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JSeparator;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;

import net.sf.jasperreports.engine.util.JRLoader;

import rs.evvinor.calculator.Calc;
import rs.evvinor.db.PzEntity;
import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.PzEntityFilter;
import rs.evvinor.db.commons.PzFirma;
import rs.evvinor.db.entity.Faktura;
import rs.evvinor.db.entity.Fakturaparameter;
import rs.evvinor.db.entity.Fakturaservisa;
import rs.evvinor.db.entity.Opstidokument;
import rs.evvinor.db.entity.RadniNalog;
import rs.evvinor.proizvodnja.gui.PzDialogTrebovanje;
import rs.evvinor.proizvodnja.gui.PzDialogTrebovanjeArhiva;
import rs.evvinor.reports.PzReportManager;
import rs.evvinor.reports.engine.standard.PzBeanDataSourceAdapter;
import rs.evvinor.reports.engine.standard.PzDataSourceExtended;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzStatusBar;
import rs.evvinor.swing.PzTable;
import rs.evvinor.swing.PzToolBarIcon;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;
import rs.evvinor.swing.fields.PzDoubleField;
import rs.evvinor.swing.util.PzGradient;
import rs.evvinor.util.PzDateUtility;
import rs.evvinor.util.PzFileUtility;

/**
 * Dialog whose totals fields are read-only and focus-less, so every amount shown is set from code,
 * never typed by the user.
 */
public class PzDialogIzradaRadnogNaloga extends PzDialog {

	private static final long serialVersionUID = 8292414682652128013L;

	private JToolBar toolbar;
	private PzToolBarIcon btnDigitron;
	private JLabel lblSaPDV;
	private JLabel lblBezPDV;
	private PzDoubleField dfUkupnoFakturisano;
	private PzDoubleField dfIndirektniTroskovi;
	private PzDoubleField dfDirektanRad;
	private PzDoubleField dfDirektanMaterijal;
	private PzDoubleField dfUkupnaVrednost;
	private PzDoubleField dfDirektniTroskovi;
	private JLabel lblUkupno;
	private JLabel lblUsluge;
	private JLabel lblUkupnaVrednost;
	private JLabel lblUkupnoFakturisano;
	private rs.evvinor.swing.PzPanel panelMain;
	private rs.evvinor.swing.PzRadioGroup<String> panelIzbor;
	private rs.evvinor.swing.PzPanel panelCenter;
	private rs.evvinor.swing.PzTable tableFakture;
	private javax.swing.JScrollPane scpFakture;
	private rs.evvinor.swing.PzTable tableTrebovanja;
	private javax.swing.JScrollPane scpTrebovanja;
	private javax.swing.JSplitPane panelTables;
	private javax.swing.JLabel lblArtikli;
	private javax.swing.JLabel lblIndirektni;
	private rs.evvinor.swing.PzPanel panelData;
	private rs.evvinor.swing.PzToolBarIcon btnArhivaIStampa;
	private rs.evvinor.swing.PzToolBarIcon btnPregledFaktura;
	private rs.evvinor.swing.PzToolBarIcon btnIzradaFakture;
	private rs.evvinor.swing.PzToolBarIcon btnTrebovanjaPregled;
	private rs.evvinor.swing.PzToolBarIcon btnDodavanjeTrebovanja;
	private rs.evvinor.swing.PzToolBarIcon btnStornoFaktura;
	private rs.evvinor.swing.PzToolBarIcon btnSlikaTrebovanja;
	private rs.evvinor.swing.PzToolBarIcon btnSlikaFakture;
	/**
	 * Every line of the task queued by setSumarneVrednosti reads this, so it must hold a value by
	 * the time that task runs.
	 */
	private Fakturaservisa fakturaServisa;
	/**
	 * The order this window works on. It is put back into the session before every toolbar action,
	 * so child dialogs read this same object.
	 */
	private RadniNalog radninalog;

	private PzStatusBar statusBar;
	private final JLabel jlStatusBar = new JLabel();
	/**
	 * Item counts shown in the status bar. Its text is rewritten by osveziGUI, shouldBeShown and
	 * setSumarneVrednosti, each in its own format.
	 */
	private final JLabel brStavki = new JLabel();

	/**
	 * Net sums of the "materijal" and "indtroskovi" invoice parameters (normal invoices added,
	 * reversals subtracted). They start at zero with scale 2, are recomputed by shouldBeShown and
	 * osveziGUI, and are passed to the invoice dialog.
	 */
	private BigDecimal fakturisanMat = new BigDecimal("0.00");
	private BigDecimal fakturisanIndTr = new BigDecimal("0.00");
	private PzToolBarIcon btnStampa;

	/**
	 * Requires the session parameter "radninalog" to be a RadniNalog, because initGUI dereferences
	 * it straight away when building the title.
	 */
	public PzDialogIzradaRadnogNaloga(PzDialog dialog) {

		super(dialog);
		this.radninalog = (RadniNalog) getSession().getParameter("radninalog");

		initGUI();

	}

	/**
	 * Only the superclass is set up: the string argument is not read, initGUI is not called, and
	 * the order field stays unset.
	 */
	public PzDialogIzradaRadnogNaloga(JFrame frame, String parameter) {

		super(frame);
	}

	/**
	 * Copies the amounts of fakturaServisa into the totals fields and rewrites the status text.
	 */
	public void setSumarneVrednosti() {

		// The work is queued with invokeLater so that this method can be called from any thread
		// while the Swing fields are only touched on the event thread. Values are read when the
		// task runs, not when the method is called.
		SwingUtilities.invokeLater(new Runnable() {

			@Override
			public void run() {
				dfDirektanMaterijal.setVal(fakturaServisa.getIznosBezPorezaVeleprodaja(fakturaServisa.getArtikalfakturas()));
				dfIndirektniTroskovi.setVal(fakturaServisa.getIznosSaPorezomVeleprodaja(fakturaServisa.getArtikalfakturas()));
				dfDirektanRad.setVal(fakturaServisa.getIznosUslugaBezPoreza());
				dfUkupnoFakturisano.setVal(fakturaServisa.getIznosUslugaSaPorezom());
				// These two sums read the fields set just above, so they must stay after those
				// four calls. For example, material 800.00 plus work 500.00 gives 1300.00.
				dfDirektniTroskovi.setVal(dfDirektanMaterijal.getVal() + dfDirektanRad.getVal());
				dfUkupnaVrednost.setVal(dfIndirektniTroskovi.getVal() + dfUkupnoFakturisano.getVal());
				// With 3 requisition rows and 2 invoice rows this shows "5 (3 + 2)".
				brStavki.setText(new StringBuilder(String.valueOf(tableTrebovanja.getDataSize() + tableFakture.getDataSize())).append(" (").append(tableTrebovanja.getDataSize())
						.append(" + ").append(tableFakture.getDataSize()).append(")").toString());
			}
		});
	}

	/**
	 * Takes the gradient from the session parameter "gradient" when one is stored; otherwise it
	 * falls back to the default gradient.
	 */
	private void paintPanel() {

		panelMain.setPaintGradient(true);
		if (getSession().getParameter("gradient") != null) {
			panelMain.setGradient((PzGradient) getSession().getParameter("gradient"));
		} else {
			panelMain.setGradient(PzGradient.DEFAULT_GRADIENT);
		}
	}

	private void initGUI() {

		try {

			// A missing or non-RadniNalog parameter fails here and is passed to the exception
			// handler at the end of this method.
			RadniNalog rn = (RadniNalog) getSession().getParameter("radninalog");

			// The investor name is appended only when the order has a client, so an order without
			// one still gets a title.
			if (rn.getKomitent() != null) {
				setTitle(new StringBuilder("Radni nalog:  ").append(rn.getOznRadniNalog()).append("        Investitor: ").append(rn.getKomitent().getNaziv()).toString());
			} else {
				setTitle(new StringBuilder("Radni nalog:  ").append(rn.getOznRadniNalog()).toString());
			}

			{
				panelMain = new rs.evvinor.swing.PzPanel();
				BorderLayout jPanel1Layout = new BorderLayout();
				getContentPane().add(panelMain, BorderLayout.CENTER);
				panelMain.setLayout(jPanel1Layout);

				this.toolbar = new JToolBar();

				panelMain.add(toolbar, BorderLayout.NORTH);
				FlowLayout jPanel4Layout = new FlowLayout();
				jPanel4Layout.setAlignment(FlowLayout.LEFT);
				jPanel4Layout.setHgap(10);
				// The left-aligned flow layout with a 10-pixel gap replaces the toolbar's default
				// layout, so buttons and separators sit in one left-to-right row.
				toolbar.setLayout(jPanel4Layout);
				toolbar.setOpaque(false);
				{
					btnDodavanjeTrebovanja = new rs.evvinor.swing.PzToolBarIcon();
					toolbar.add(btnDodavanjeTrebovanja);
					btnDodavanjeTrebovanja.setText("Izrada|trebovanja|(F2)");
					btnDodavanjeTrebovanja.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/proizvodnja/resource/img/row_add.png")));
					// Every button reports to this dialog's actionPerformed, which dispatches on
					// the action command set a few lines later. A new button needs a matching
					// branch there.
					btnDodavanjeTrebovanja.addActionListener(this);
					btnDodavanjeTrebovanja.setShortcut("F2");
					btnDodavanjeTrebovanja.setActionCommand("UnosTrebovanja");
				}
				{
					btnTrebovanjaPregled = new rs.evvinor.swing.PzToolBarIcon();
					toolbar.add(btnTrebovanjaPregled);
					btnTrebovanjaPregled.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/proizvodnja/resource/img/find_123.png")));
					btnTrebovanjaPregled.setText("Pregled|trebovanja|(F3)");
					btnTrebovanjaPregled.addActionListener(this);
					btnTrebovanjaPregled.setShortcut("F3");
					btnTrebovanjaPregled.setActionCommand("PregledTrebovanja");
				}
				{
					JSeparator jSeparator2 = new JSeparator();
					toolbar.add(jSeparator2);
					jSeparator2.setOrientation(SwingConstants.VERTICAL);
					// A fixed 8x85 size gives the vertical separator a visible height inside the
					// flow layout. Without a preferred size it would collapse.
					jSeparator2.setPreferredSize(new Dimension(8, 85));
				}
				{
					btnIzradaFakture = new rs.evvinor.swing.PzToolBarIcon();
					toolbar.add(btnIzradaFakture);
					btnIzradaFakture.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/proizvodnja/resource/img/row_add.png")));
					btnIzradaFakture.addActionListener(this);
					btnIzradaFakture.setShortcut("F4");
					btnIzradaFakture.setText("Fakturisanje|trenutne|situacije|(F4)");
					btnIzradaFakture.setActionCommand("IzradaFakture");
				}
				{
					btnPregledFaktura = new PzToolBarIcon();
					toolbar.add(btnPregledFaktura);
					btnPregledFaktura.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/proizvodnja/resource/img/find_123.png")));
					btnPregledFaktura.setText("Pregled|faktura|(F5)");
					btnPregledFaktura.addActionListener(this);
					btnPregledFaktura.setShortcut("F5");
					btnPregledFaktura.setActionCommand("PregledFaktura");
				}
				{
					JSeparator jSeparator3 = new JSeparator();
					toolbar.add(jSeparator3);
					jSeparator3.setOrientation(SwingConstants.VERTICAL);
					jSeparator3.setPreferredSize(new Dimension(8, 85));
				}
				{
					btnStornoFaktura = new PzToolBarIcon();
					toolbar.add(btnStornoFaktura);
					btnStornoFaktura.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/proizvodnja/resource/img/document_edit.png")));
					btnStornoFaktura.setText("Storno|fakture|(F10)");
					btnStornoFaktura.addActionListener(this);
					btnStornoFaktura.setShortcut("F10");
					btnStornoFaktura.setActionCommand("StornoFaktura");
				}
				{
					btnDigitron = new PzToolBarIcon();
					toolbar.add(btnDigitron);
					btnDigitron.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/proizvodnja/resource/img/calculator.png")));
					btnDigitron.setText("Digitron|(F9)");
					btnDigitron.addActionListener(this);
					btnDigitron.setShortcut("f9");
					btnDigitron.setActionCommand("digitron");
				}
				{
					JSeparator jSeparator4 = new JSeparator();
					toolbar.add(jSeparator4);
					jSeparator4.setOrientation(SwingConstants.VERTICAL);
					jSeparator4.setPreferredSize(new Dimension(8, 85));
				}
				{
					btnSlikaTrebovanja = new PzToolBarIcon();
					toolbar.add(btnSlikaTrebovanja);
					btnSlikaTrebovanja.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/proizvodnja/resource/img/presentation_chart.png")));
					btnSlikaTrebovanja.setText("Slika|trebovanja|(F7)");
					btnSlikaTrebovanja.addActionListener(this);
					btnSlikaTrebovanja.setShortcut("F7");
					btnSlikaTrebovanja.setActionCommand("Slikatrebovanja");
				}
				{
					btnSlikaFakture = new PzToolBarIcon();
					toolbar.add(btnSlikaFakture);
					btnSlikaFakture.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/proizvodnja/resource/img/presentation_chart.png")));
					btnSlikaFakture.setText("Slika|fakture|(F8)");
					btnSlikaFakture.addActionListener(this);
					btnSlikaFakture.setShortcut("F8");
					btnSlikaFakture.setActionCommand("Slikafakture");
				}
				{
					btnStampa = new PzToolBarIcon();
					toolbar.add(btnStampa);
					btnStampa.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/proizvodnja/resource/img/printer_preferences.png")));
					btnStampa.setText("Štampa|ranod naloga|(Alt+S)");
					btnStampa.addActionListener(this);
					btnStampa.setShortcut("ALT+S");
					btnStampa.setActionCommand("stampa");
				}
				panelCenter = new rs.evvinor.swing.PzPanel();
				panelCenter.setOpaque(false);
				panelMain.add(panelCenter, BorderLayout.CENTER);
				GridBagLayout panelCenterLayout = new GridBagLayout();
				// Row 0 (the totals) has weight 0 and keeps its height, while row 1 (the tables)
				// takes all extra vertical space when the window grows.
				panelCenterLayout.rowWeights = new double[] { 0.0, 0.1 };
				panelCenterLayout.rowHeights = new int[] { 77, 7 };
				panelCenterLayout.columnWeights = new double[] { 0.1, 0.1, 0.1, 0.1 };
				panelCenterLayout.columnWidths = new int[] { 7, 7, 7, 7 };
				panelCenter.setLayout(panelCenterLayout);

				panelData = new rs.evvinor.swing.PzPanel();
				panelData.setOpaque(false);
				// The totals panel spans all four columns of the first row and fills its cell.
				panelCenter.add(panelData, new GridBagConstraints(0, 0, 4, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 10, 0, 10), 0, 0));
				GridBagLayout panelDataLayout = new GridBagLayout();
				// Labels go in columns 0, 2 and 4, and their value fields in columns 1, 3 and 5.
				// Column 6 is the only one with weight, so it absorbs extra width and keeps the
				// pairs packed to the left.
				panelDataLayout.rowWeights = new double[] { 0.0, 0.0, 0.0, 0.1 };
				panelDataLayout.rowHeights = new int[] { 7, 7, 7, 7 };
				panelDataLayout.columnWeights = new double[] { 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.1 };
				panelDataLayout.columnWidths = new int[] { 7, 7, 7, 7, 7, 7, 27 };
				panelData.setLayout(panelDataLayout);

				lblArtikli = new javax.swing.JLabel();
				panelData.add(lblArtikli, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(3, 5, 3, 5), 0, 0));
				lblArtikli.setText("Direktni materijal");

				lblUsluge = new javax.swing.JLabel();
				panelData.add(lblUsluge, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(3, 5, 3, 5), 0, 0));
				lblUsluge.setText("Direktni rad");

				lblUkupno = new javax.swing.JLabel();
				panelData.add(lblUkupno, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(3, 5, 3, 5), 0, 0));
				lblUkupno.setText("Direktni troškovi");

				lblIndirektni = new javax.swing.JLabel();
				panelData.add(lblIndirektni, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(3, 5, 3, 5), 0, 0));
				lblIndirektni.setText("Indirektni troškovi");

				lblUkupnaVrednost = new JLabel();
				panelData.add(lblUkupnaVrednost, new GridBagConstraints(2, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(3, 5, 3, 5), 0, 0));
				lblUkupnaVrednost.setText("Ukupna vrednost");

				lblUkupnoFakturisano = new JLabel();
				panelData.add(lblUkupnoFakturisano, new GridBagConstraints(4, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(3, 5, 3, 5), 0, 0));
				lblUkupnoFakturisano.setText("Ukupno fakturisano");

				{
					dfDirektniTroskovi = new PzDoubleField();
					panelData.add(dfDirektniTroskovi, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(3, 5, 3, 5), 0, 0));
					// The component names differ from the field names, and injectComponents at the
					// end of initGUI matches resources by these names, not by the Java field
					// names.
					dfDirektniTroskovi.setName("dfUkupnoBezPDV");
					dfDirektniTroskovi.setEditable(false);
					dfDirektniTroskovi.setFocusable(false);
				}
				{
					dfUkupnaVrednost = new PzDoubleField();
					panelData.add(dfUkupnaVrednost, new GridBagConstraints(3, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(3, 5, 3, 5), 0, 0));
					dfUkupnaVrednost.setName("dfUkupnoSaPDV");
					dfUkupnaVrednost.setEditable(false);
					dfUkupnaVrednost.setFocusable(false);
				}
				{
					dfDirektanMaterijal = new PzDoubleField();
					panelData.add(dfDirektanMaterijal, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(3, 5, 3, 5), 0, 0));
					dfDirektanMaterijal.setName("dfRobaBezPDV");
					dfDirektanMaterijal.setEditable(false);
					dfDirektanMaterijal.setFocusable(false);
				}
				{
					dfDirektanRad = new PzDoubleField();
					panelData.add(dfDirektanRad, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(3, 5, 3, 5), 0, 0));
					dfDirektanRad.setName("dfUslugeBezPDV");
					dfDirektanRad.setEditable(false);
					dfDirektanRad.setFocusable(false);
				}
				{
					dfIndirektniTroskovi = new PzDoubleField();
					panelData.add(dfIndirektniTroskovi, new GridBagConstraints(3, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(3, 5, 3, 5), 0, 0));
					dfIndirektniTroskovi.setName("dfArtikliSaPDV");
					dfIndirektniTroskovi.setEditable(false);
					dfIndirektniTroskovi.setFocusable(false);
				}
				{
					dfUkupnoFakturisano = new PzDoubleField();
					panelData.add(dfUkupnoFakturisano, new GridBagConstraints(5, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(3, 5, 3, 5), 0, 0));
					dfUkupnoFakturisano.setName("dfUslugeSaPDV");
					dfUkupnoFakturisano.setEditable(false);
					dfUkupnoFakturisano.setFocusable(false);
				}
				lblBezPDV = new javax.swing.JLabel();
				// A gridy of GridBagConstraints.RELATIVE places the label below the
				// previously added component. Its text is not set here and can only come from
				// resource injection by name.
				panelData.add(lblBezPDV, new GridBagConstraints(2, GridBagConstraints.RELATIVE, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(3, 5, 3, 5), 0, 0));
				lblBezPDV.setName("lblBezPDV");
				lblBezPDV.setHorizontalAlignment(SwingConstants.CENTER);

				lblSaPDV = new javax.swing.JLabel();
				panelData.add(lblSaPDV, new GridBagConstraints(4, GridBagConstraints.RELATIVE, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(3, 5, 3, 5), 0, 0));
				lblSaPDV.setName("lblSaPDV");
				lblSaPDV.setHorizontalAlignment(SwingConstants.CENTER);

				{
					panelTables = new javax.swing.JSplitPane();
					// A resize weight of 0.5 splits any change in width equally between the
					// requisition and invoice panes.
					panelTables.setResizeWeight(0.5);
					panelCenter.add(panelTables, new GridBagConstraints(0, 1, 4, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 10, 10, 10), 0, 0));
					GridBagLayout panelTablesLayout = new GridBagLayout();
					panelTablesLayout.rowWeights = new double[] { 0.1, 0.1, 0.1, 0.1 };
					panelTablesLayout.rowHeights = new int[] { 7, 7, 7, 7 };
					panelTablesLayout.columnWeights = new double[] { 0.1, 0.1, 0.1, 0.1 };
					panelTablesLayout.columnWidths = new int[] { 7, 7, 7, 7 };

					scpTrebovanja = new javax.swing.JScrollPane();
					panelTables.setLeftComponent(scpTrebovanja);
					scpTrebovanja.setBorder(BorderFactory.createTitledBorder(null, "Trebovanja", TitledBorder.LEADING, TitledBorder.DEFAULT_POSITION, new java.awt.Font("Segoe UI", java.awt.Font.BOLD, 12),
						new java.awt.Color(0, 0, 160)));
					{
						tableTrebovanja = new rs.evvinor.swing.PzTable();
						// Enter on a requisition row opens its report, just like the F7 button.
						// Nothing happens when no row is selected.
						tableTrebovanja.setEnterAction(new AbstractAction()

						{

							@Override
							public void actionPerformed(ActionEvent e) {

								if (tableTrebovanja.getSelectedEntity() != null) {

									Opstidokument treb = (Opstidokument) tableTrebovanja.getSelectedEntity();
									prikaziIzvestajTrebovanje(treb);
								}
							}
						});
						// Each requisition becomes one row whose values follow the column-name
						// order returned below.
						tableTrebovanja.setFilter(new PzEntityFilter() {

							@Override
							public Object[] getValues(PzEntity entity) {

								Opstidokument t = (Opstidokument) entity;
								// Rj joins the unit's designation and its type with no separator.
								// Prj is "project/cost centre", e.g. 12 and 3 give "12/3". A
								// reversal's amount is negated, so 250.00 is shown as -250.00.
								return new Object[] { t.getOznDokumenta(), t.getDatum(),
												new StringBuilder(String.valueOf(t.getRadnajedinica().getId().getOznRj())).append(t.getRadnajedinica().getgTip()).toString(),
												new StringBuilder(String.valueOf(t.getPrjmestotroska().getId().getOznPrj())).append("/").append(t.getPrjmestotroska().getId().getOznMTroska())
																.toString(),
												t.getStorno() == 0 ? t.getIznosBezPoreza() : t.getIznosBezPoreza().negate() };
							}

							@Override
							public String[] getColumnNames() {
								return new String[] { "Broj treb", "Datum", "Rj", "Prj", "Vrednost" };
							}
						});
					}
				}
				{
					scpFakture = new javax.swing.JScrollPane();
					panelTables.setRightComponent(scpFakture);
					scpFakture.setBorder(BorderFactory.createTitledBorder(null, "Fakturisano do sada", TitledBorder.LEADING, TitledBorder.DEFAULT_POSITION, new java.awt.Font("Segoe UI", java.awt.Font.BOLD,
						12), new java.awt.Color(0, 0, 160)));
					{
						tableFakture = new PzTable();
						tableFakture.setId("TABLE_USLUGE");
						// Enter on an invoice row opens its report, the same as the F8 button.
						tableFakture.setEnterAction(new AbstractAction() {

							@Override
							public void actionPerformed(ActionEvent e) {

								if (tableFakture.getSelectedEntity() != null) {
									prikaziIzvestajFaktura((Faktura) tableFakture.getSelectedEntity());
								}
							}
						});

						tableFakture.setFilter(new PzEntityFilter() {

							@Override
							public Object[] getValues(PzEntity entity) {

								Faktura f = (Faktura) entity;

								// Four values, in the same order as the four column names. A
								// reversal's amount is negated the same way as in the requisition
								// table.
								Object[] values = new Object[] { f.getOznDokumenta(), f.getDatum(), f.getKomitent().getSfrKomitent(),
												f.getStorno() == 0 ? f.getIznosBezPoreza() : f.getIznosBezPoreza().negate() };

								return values;
							}

							@Override
							public String[] getColumnNames() {

								return new String[] { "Broj fakture", "Datum", "Kupac", "Vrednost" };
							}
						});
					}
				}
				{
					// The status bar shows a fixed caption followed by brStavki, whose counts are
					// filled in later.
					statusBar = new PzStatusBar();
					panelMain.add(statusBar, BorderLayout.SOUTH);
					statusBar.add(jlStatusBar);
					jlStatusBar.setText("Broj trebovanja: ");
					statusBar.add(brStavki);
					brStavki.setFocusable(false);
					brStavki.setOpaque(false);
				}
			}

			// Each table is added to a scroll pane here, but no data is loaded; rows appear only
			// when shouldBeShown calls setData.
			paintPanel();

			// pack lays the components out first; setSize then replaces the packed size with a
			// fixed 928x703, and the minimum of 900x600 stops the user shrinking it further.
			pack();
			this.setSize(928, 703);
			this.setMinimumSize(new Dimension(900, 600));
			// Runs last so that resource values, such as the texts of lblBezPDV and lblSaPDV,
			// reach every named component created above.
			org.jdesktop.application.Application.getInstance().getContext().getResourceMap(getClass()).injectComponents(getContentPane());

		} catch (Exception e) {
			// Any failure while building is reported through the handler, and the dialog is left
			// with whatever components were created before the failure.
			PzMysqlExceptionHandler.handle(this, e);

		}

	}

	/**
	 * Handles clicks on the toolbar buttons, dispatching on their action command.
	 * 
	 * @param e
	 */
	@Override
	public void actionPerformed(ActionEvent e) {

		// The cast assumes the event comes from a toolbar button. An event from any other
		// component type throws ClassCastException here.
		PzToolBarIcon icon = (PzToolBarIcon) e.getSource();
		String actionCommand = icon.getActionCommand();

		// Done before the branches, so every child dialog opened below finds the current order in
		// the session.
		getSession().putParameter("radninalog", radninalog);

		// The first three commands are matched ignoring case; the remaining ones must match
		// exactly.
		if (actionCommand.equalsIgnoreCase("UnosTrebovanja")) {

			getSession().putParameter("gradjevinarstvo", true);
			// The table itself is passed, so the requisition dialog can work on the same table
			// object shown here.
			getSession().putParameter("tabelaTrebovanja", tableTrebovanja);

			showDialog(PzDialogTrebovanje.class);
			// The totals are recomputed from the order's collections as soon as showDialog
			// returns.
			osveziGUI(radninalog);

		} else if (actionCommand.equalsIgnoreCase("PregledTrebovanja")) {

			getSession().putParameter("gradjevinarstvo", true);
			showDialog(PzDialogTrebovanjeArhiva.class);

		} else if (actionCommand.equalsIgnoreCase("IzradaFakture")) {

			getSession().putParameter("tabelaFaktura", tableFakture);
			// The amounts passed here are the ones currently on screen, so they reflect the last
			// shouldBeShown or osveziGUI run.
			getSession().putParameter("materijalTrebovanja", dfDirektanMaterijal.getBigDecimal());
			// Indirect costs are the sum of five order fields. For example, 100 + 50 + 20 + 10 + 5
			// gives 185.
			getSession().putParameter("indTroskovi",
				radninalog.getIndirektanMaterijal().add(radninalog.getIndirektanRad()).add(radninalog.getEnergija()).add(radninalog.getAmortizacija()).add(radninalog.getOstalo()));
			getSession().putParameter("direktanRad", dfDirektanRad.getBigDecimal());
			getSession().putParameter("fakturisanMaterijal", fakturisanMat);
			getSession().putParameter("fakturisaniIndTroskovi", fakturisanIndTr);
			getSession().putParameter("direktniTroskovi", dfDirektniTroskovi.getBigDecimal());
			getSession().putParameter("ukupnoFakturisano", dfUkupnoFakturisano.getBigDecimal());

			showDialog(UnosFaktura.class);
			osveziGUI(radninalog);

		} else if (actionCommand.equals("PregledFaktura")) {

			showDialog(PzDialogFakturaPregled.class);

		} else if (actionCommand.equals("Slikatrebovanja")) {

			// Without a selected row the F7 button does nothing.
			if (tableTrebovanja.getSelectedEntity() != null) {
				Opstidokument treb = (Opstidokument) tableTrebovanja.getSelectedEntity();
				prikaziIzvestajTrebovanje(treb);
			}

		} else if (actionCommand.equals("Slikafakture")) {

			// Both a non-empty table and a selected entity are required before the invoice report
			// is opened.
			if (tableFakture.getRowCount() != 0 && tableFakture.getSelectedEntity() != null) {
				prikaziIzvestajFaktura((Faktura) tableFakture.getSelectedEntity());
			}
		} else if (actionCommand.equals("stampa")) {

			prikaziIzvestajRadnogNaloga();
		} else if (actionCommand.equals("StornoFaktura")) {

			// A selected row of -1 means no invoice is selected, so the action ends without a
			// message.
			if (tableFakture == null || tableFakture.getSelectedRow() == -1) {
				return;
			} else {

				Faktura faktura = (Faktura) tableFakture.getSelectedEntity();
				// ukoliko je storno dok. ne moze se sotnirati ni jedna storno tj. ova faktura je storno dokuemnt
				if (faktura.getStorno() == 1) {

					JOptionPane.showMessageDialog(this, "Storno dokument! Storniranje nije moguće!", "Informacija", JOptionPane.INFORMATION_MESSAGE);
					return;
				}

				// ukoliko original nije nasledjen ovom fakturom onda je faktura je stornirana
				if (faktura.getOriginals() != null && faktura.getOriginals().size() != 0) {

					JOptionPane.showMessageDialog(this, "Dokument je storniran! Storniranje nije moguće!", "Informacija", JOptionPane.INFORMATION_MESSAGE);
					return;
				}

				// The reversal dialog gets the selected invoice, the table, and a false
				// "pozivIzPretrage" flag through the session.
				getSession().putParameter("faktura", tableFakture.getSelectedEntity());
				getSession().putParameter("pozivIzPretrage", false);
				getSession().putParameter("tabelaFak", tableFakture);
				this.showDialog(PzDialogStornoFakture.class);
				// The totals are recomputed once the reversal dialog returns.
				osveziGUI(radninalog);
			}
		} else if (actionCommand.equals("digitron")) {

			Calc.showCalculator(this);
		}
	}

	private void prikaziIzvestajTrebovanje(Opstidokument t) {

		// The report for a single requisition is built and shown by the report manager from the
		// entity alone.
		PzReportManager.createAndShowReport(this, t);
	}

	public void prikaziIzvestajFaktura(Faktura faktura) {

		// Public, unlike the requisition variant, so it can also be called from outside this
		// dialog.
		PzReportManager.createAndShowReport(this, faktura);
	}

	/**
	 * Builds the work order report: a main data source holding the company and the order, plus
	 * parameters carrying a second data source, the direct amounts, titles, the current date and a
	 * compiled subreport.
	 */
	private void prikaziIzvestajRadnogNaloga() {

		try {

			// the order as stored: requisitions and invoices archived in this window add to its
			// direct material and work through managers of their own
			RadniNalog radninalog = PzEntityManager.find(RadniNalog.class, this.radninalog.getOznRadniNalog());
			Vector<Object> lista = new Vector<Object>();
			lista.add(PzFirma.getFirma());
			lista.add(radninalog);

			// The main source holds exactly two beans, the company followed by the order, with the
			// order's general documents as the second argument.
			PzDataSourceExtended ds = new PzDataSourceExtended(lista, radninalog.getOpstidokuments());
			ds.setAdapter(new PzBeanDataSourceAdapter());

			HashMap<String, Object> params = new HashMap<String, Object>();
			List<Object> data = new Vector<Object>();
			// This second source starts from an empty list and is handed to the report under the
			// parameter "dsFakture".
			PzDataSourceExtended dsTrebovanje = new PzDataSourceExtended(data, radninalog.getOpstidokuments());
			dsTrebovanje.setAdapter(new PzBeanDataSourceAdapter());

			params.put("dsFakture", dsTrebovanje);
			params.put("materijal", radninalog.getDirektanMaterijal());
			params.put("rad", radninalog.getDirektanRad());
			params.put("subTitle", new StringBuilder("Pregled trebovanja na radnom nalogu ").append(radninalog.getOznRadniNalog()).toString());
			params.put("title", new StringBuilder("Radni nalog ").append(radninalog.getOznRadniNalog()).toString());
			params.put("datum", PzDateUtility.getCurrentDate());
			// The subreport is loaded through the class loader of PzReportManager, while the main
			// report below is located through this dialog's own class loader.
			params.put("subreportTrebovanja", JRLoader.loadObject(PzFileUtility.getReportFileAsInputStream("rs/evvinor/reports/compiled/subreport.radni.nalog.trebovanja.jasper", new PzReportManager().getClass()
							.getClassLoader())));
			PzReportManager.createAndShowReport(this, ds, getClass().getClassLoader().getResource("rs/evvinor/proizvodnja/resource/reports/compiled/radni.nalog.jasper"), params,
				new StringBuilder("Radni nalog br: ").append(radninalog.getOznRadniNalog()).toString(), PzReportManager.REPORT_TYPE_JASPER);

		} catch (Exception e) {

			// A lookup, loading or report failure is shown through the handler, and no report
			// opens.
			PzMysqlExceptionHandler.handle(this, e);
		}

	}

	/**
	 * Returns an instance built by the Boolean constructor, which needs no session and builds no
	 * components.
	 */
	public static Object getGUIBuilderInstance() {

		return new PzDialogIzradaRadnogNaloga(false);
	}

	/**
	 * Empty body: only the superclass no-argument constructor runs, so no order is read and every
	 * component field stays null.
	 */
	public PzDialogIzradaRadnogNaloga(Boolean initGUI) {}

	/**
	 * Recomputes the totals after a child dialog returns. Only archived documents count, and
	 * reversals are subtracted.
	 */
	private void osveziGUI(RadniNalog rn) {

		BigDecimal materijal = new BigDecimal("0.00");
		BigDecimal fakturisaniRad = new BigDecimal("0.00");
		BigDecimal fakturisaniMaterijal = new BigDecimal("0.00");
		BigDecimal fakturisaniIndTroskovi = new BigDecimal("0.00");
		BigDecimal ukupnoFakturisano = new BigDecimal("0.00");

		// Example: archived requisitions of 1000.00 and 300.00, plus an archived reversal of
		// 200.00, give 1100.00. Requisitions that are not archived are skipped.
		for (Opstidokument t : rn.getOpstidokuments()) {

			if (t.getArhiviran() == 1) {

				if (t.getStorno() == 0) {

					materijal = materijal.add(t.getIznosBezPoreza());
				} else {

					materijal = materijal.subtract(t.getIznosBezPoreza());
				}
			}
		}

		dfDirektanMaterijal.setVal(materijal);

		for (Faktura f : rn.getFakturas()) {

			if (f.getArhiviran() == 1) {

				if (f.getStorno() == 0) {

					// Parameter names are compared ignoring case, and names other than the three
					// listed are ignored. The invoice's own amount without tax goes to the total
					// invoiced, separately from its parameters.
					for (Fakturaparameter fp : f.getFakturaparameters()) {

						if (fp.getId().getName().equalsIgnoreCase("rad")) {

							fakturisaniRad = fakturisaniRad.add(new BigDecimal(fp.getValue()));
						} else if (fp.getId().getName().equalsIgnoreCase("materijal")) {

							fakturisaniMaterijal = fakturisaniMaterijal.add(new BigDecimal(fp.getValue()));
						} else if (fp.getId().getName().equalsIgnoreCase("indtroskovi")) {

							fakturisaniIndTroskovi = fakturisaniIndTroskovi.add(new BigDecimal(fp.getValue()));
						}
					}

					ukupnoFakturisano = ukupnoFakturisano.add(f.getIznosBezPoreza());
				} else {

					for (Fakturaparameter fp : f.getFakturaparameters()) {

						if (fp.getId().getName().equalsIgnoreCase("rad")) {

							fakturisaniRad = fakturisaniRad.subtract(new BigDecimal(fp.getValue()));
						} else if (fp.getId().getName().equalsIgnoreCase("materijal")) {

							fakturisaniMaterijal = fakturisaniMaterijal.subtract(new BigDecimal(fp.getValue()));
						} else if (fp.getId().getName().equalsIgnoreCase("indtroskovi")) {

							fakturisaniIndTroskovi = fakturisaniIndTroskovi.subtract(new BigDecimal(fp.getValue()));
						}
					}

					ukupnoFakturisano = ukupnoFakturisano.subtract(f.getIznosBezPoreza());
				}
			}
		}

		// Only the "rad" parameters feed direct work; the material and indirect sums are stored in
		// fields for the invoice dialog instead of being shown.
		dfDirektanRad.setVal(fakturisaniRad);
		dfDirektniTroskovi.setVal(dfDirektanMaterijal.getBigDecimal().add(dfDirektanRad.getBigDecimal()));
		// The indirect costs field is not recomputed here, so this total relies on the value
		// shouldBeShown last put into it.
		dfUkupnaVrednost.setVal(dfDirektniTroskovi.getBigDecimal().add(dfIndirektniTroskovi.getBigDecimal()));
		dfUkupnoFakturisano.setVal(ukupnoFakturisano);
		fakturisanMat = fakturisaniMaterijal;
		fakturisanIndTr = fakturisaniIndTroskovi;
		// The tables are not reloaded here; the counts are whatever the tables hold after the
		// child dialog returns.
		brStavki.setText(new StringBuilder(String.valueOf(tableTrebovanja.getDataSize())).append("            Broj faktura: ").append(tableFakture.getDataSize()).toString());
	}

	/**
	 * Fills the totals and loads both tables from the order in the session, then always returns
	 * true.
	 */
	public boolean shouldBeShown() {

		RadniNalog r = (RadniNalog) getSession().getParameter("radninalog");

		BigDecimal materijal = new BigDecimal("0.00");
		BigDecimal fakturisaniRad = new BigDecimal("0.00");
		BigDecimal fakturisaniMaterijal = new BigDecimal("0.00");
		BigDecimal fakturisaniIndTroskovi = new BigDecimal("0.00");
		BigDecimal ukupnoFakturisano = new BigDecimal("0.00");

		// Indirect costs are set first because the total value computed further down adds this
		// field.
		dfIndirektniTroskovi.setVal(r.getIndirektanMaterijal().add(r.getIndirektanRad()).add(r.getEnergija()).add(r.getAmortizacija()).add(r.getOstalo()));

		// Collects the archived requisitions for the table while the same loop sums them.
		List<Opstidokument> l = new ArrayList<Opstidokument>();

		for (Opstidokument t : r.getOpstidokuments()) {

			if (t.getArhiviran() == 1) {

				l.add(t);

				if (t.getStorno() == 0) {

					materijal = materijal.add(t.getIznosBezPoreza());
				} else {

					materijal = materijal.subtract(t.getIznosBezPoreza());
				}
			}
		}

		dfDirektanMaterijal.setVal(materijal);

		// Archived invoices, reversals included, become the invoice table's rows.
		List<Faktura> fakture = new ArrayList<Faktura>();

		for (Faktura f : r.getFakturas()) {

			if (f.getArhiviran() == 1) {

				fakture.add(f);

				if (f.getStorno() == 0) {

					for (Fakturaparameter fp : f.getFakturaparameters()) {

						if (fp.getId().getName().equalsIgnoreCase("rad")) {

							fakturisaniRad = fakturisaniRad.add(new BigDecimal(fp.getValue()));
						} else if (fp.getId().getName().equalsIgnoreCase("materijal")) {

							fakturisaniMaterijal = fakturisaniMaterijal.add(new BigDecimal(fp.getValue()));
						} else if (fp.getId().getName().equalsIgnoreCase("indtroskovi")) {

							fakturisaniIndTroskovi = fakturisaniIndTroskovi.add(new BigDecimal(fp.getValue()));
						}
					}

					ukupnoFakturisano = ukupnoFakturisano.add(f.getIznosBezPoreza());
				} else {

					for (Fakturaparameter fp : f.getFakturaparameters()) {

						if (fp.getId().getName().equalsIgnoreCase("rad")) {

							fakturisaniRad = fakturisaniRad.subtract(new BigDecimal(fp.getValue()));
						} else if (fp.getId().getName().equalsIgnoreCase("materijal")) {

							fakturisaniMaterijal = fakturisaniMaterijal.subtract(new BigDecimal(fp.getValue()));
						} else if (fp.getId().getName().equalsIgnoreCase("indtroskovi")) {

							fakturisaniIndTroskovi = fakturisaniIndTroskovi.subtract(new BigDecimal(fp.getValue()));
						}
					}

					ukupnoFakturisano = ukupnoFakturisano.subtract(f.getIznosBezPoreza());
				}
			}
		}

		dfDirektanRad.setVal(fakturisaniRad);
		dfDirektniTroskovi.setVal(dfDirektanMaterijal.getBigDecimal().add(dfDirektanRad.getBigDecimal()));
		// Total value is direct costs plus indirect costs, e.g. 1300.00 + 185.00 = 1485.00.
		dfUkupnaVrednost.setVal(dfDirektniTroskovi.getBigDecimal().add(dfIndirektniTroskovi.getBigDecimal()));
		dfUkupnoFakturisano.setVal(ukupnoFakturisano);
		// Stored for the invoice dialog, which receives them through the session in
		// actionPerformed.
		fakturisanMat = fakturisaniMaterijal;
		fakturisanIndTr = fakturisaniIndTroskovi;

		// The requisition table gets id "TABLE_ARTIKLI" here, while the invoice table keeps the
		// "TABLE_USLUGE" id given in initGUI.
		tableTrebovanja.setData(l, Opstidokument.class);
		tableTrebovanja.setId("TABLE_ARTIKLI");
		// Each table is set again as its scroll pane's view after its data is loaded.
		scpTrebovanja.setViewportView(tableTrebovanja);
		tableFakture.setData(fakture, Faktura.class);
		tableFakture.setId("TABLE_USLUGE");
		scpFakture.setViewportView(tableFakture);

		brStavki.setText(new StringBuilder(String.valueOf(tableTrebovanja.getDataSize())).append("            Broj faktura: ").append(tableFakture.getDataSize()).toString());
		// Nothing above returns false, so only an exception stops the caller from getting true.
		return true;
	}
}

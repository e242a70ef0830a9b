/*
 * Builds and runs a dialog that searches archived raw-material receipt documents (Kalkulacija rows
 * with arhiviran=1 and the PRIJEMNICA_REPRO type) for one unit, chosen through PzDialogRJ in
 * shouldBeShown before the GUI is built. The "trazi" action composes a native SQL query with
 * positional parameters from the filter fields and loads it into the table through an EclipseLink
 * scrollable cursor. It also runs two JPQL SUM queries with the same filters to fill the
 * shipping-note and invoice totals. The storno radio choice, the unit and the filter fields feed
 * all three queries, and the cursor and EntityManager are kept in fields until the window closes
 * or a row is picked. From the table the user can open a document report, a printable list, an NZK
 * lookup or a storno dialog; getKalkulacijaIzArhive instead uses the dialog as a modal picker that
 * returns the row chosen with Enter.
 */
package rs.evvinor.proizvodnja.gui;

import com.swtdesigner.FocusTraversalOnArray;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.math.BigDecimal;
import java.sql.Date;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.persistence.EntityManager;
import javax.persistence.Query;
import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;

import org.eclipse.persistence.queries.ScrollableCursor;

import rs.evvinor.core.PzApplication;
import rs.evvinor.core.PzGenericService;
import rs.evvinor.db.PzEntity;
import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.commons.PzFirma;
import rs.evvinor.db.entity.Kalkulacija;
import rs.evvinor.db.entity.Komitent;
import rs.evvinor.db.entity.Radnajedinica;
import rs.evvinor.globals.TipDokumentConfig;
import rs.evvinor.proizvodnja.gui.prijemnice.PzDialogStornoPrijemnice;
import rs.evvinor.proizvodnja.util.ProizvodnjaGradientUtil;
import rs.evvinor.reports.PzReportManager;
import rs.evvinor.reports.PzTableDataSource;
import rs.evvinor.sifarnici.gui.PzDialogKomintenti;
import rs.evvinor.sifarnici.gui.PzDialogRJ;
import rs.evvinor.swing.PzButton;
import rs.evvinor.swing.PzChoice;
import rs.evvinor.swing.PzComponentGroup;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.PzRadioGroup;
import rs.evvinor.swing.PzScrollableTable;
import rs.evvinor.swing.PzStatusBar;
import rs.evvinor.swing.PzToolBarIcon;
import rs.evvinor.swing.event.PzRadioGroupEvent;
import rs.evvinor.swing.event.PzRadioGroupListener;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;
import rs.evvinor.swing.fields.PzDateField;
import rs.evvinor.swing.fields.PzDoubleField;
import rs.evvinor.swing.fields.PzFieldImpl;
import rs.evvinor.swing.fields.PzNumericOnlyTextField;
import rs.evvinor.swing.fields.PzTextField;
import rs.evvinor.swing.util.PzSwingUtility;
import rs.evvinor.util.PzDateUtility;

public class PzDialogPrijemnicaArhiva extends PzDialog{

	/**
	 * Compared with the constructor parameter in shouldBeShown to choose restaurant units ("SR")
	 * instead of store units ("S").
	 */
	private static final String RESTORAN = "restoran";
	private static final long serialVersionUID = -7745443644331406254L;
	/**
	 * Static hand-off slot: the Enter action in getKalkulacijaIzArhive writes the picked row here,
	 * and the method reads it after the modal dialog closes and then clears it.
	 */
	protected static Kalkulacija selected;
	private JLabel jLabel3;
	private PzTextField oznDokument;
	private JLabel jLabel2;
	private JLabel jLabel1;
	private PzPanel pnlPretraga;
	private JPanel jPanel2;
	private JPanel jPanel1;
	private JLabel jLabel4;
	private JLabel jLabel5;
	private PzNumericOnlyTextField brPrijemnice;
	private PzNumericOnlyTextField sfrKomitenta;
	private PzRadioGroup<PzChoice> pzButtonPanel1;
	private PzToolBarIcon icnPripremaZaStampu;
	private JLabel brDok;
	private PzDoubleField planskaVrednost1;
	private PzDoubleField ukalkulisaniPDV;
	private PzDoubleField razlikaUCeni;
	private PzDoubleField interniTroskovi1;
	private PzDoubleField vrednostPDV;
	private PzDoubleField eksterniTroskovi;
	private PzDoubleField vrednostOtpremnica;
	private JLabel jLabel14;
	private JLabel jLabel13;
	private JLabel jLabel12;
	private JLabel jLabel11;
	private JLabel jLabel10;
	private JLabel jLabel9;
	private JLabel jLabel8;
	private JLabel jLabel7;
	private JLabel jLabel6;
	private PzPanel pnlSumarneVrednosti;
	private PzToolBarIcon icnSlika;
	private JRadioButton rbtnStorno;
	private JRadioButton rbtnPrijemnica;
	private PzTextField nazKomitenta;
	private PzToolBarIcon icnStorniraj;
	private PzDateField datumDO;
	private PzDateField datumOD;
	private PzScrollableTable table;
	private JScrollPane scpPrijemnice;
	private JToolBar toolbar;
	private PzComponentGroup fieldGroup;
        private Radnajedinica rj;
	/**
	 * Comparison operator, "=" or "<>", read from pzButtonPanel1 at the start of each action and
	 * pasted after "k.storno" in every query string.
	 */
	private String op;
	/**
	 * Cursor behind the current table contents; it stays open while the table reads from it and is
	 * closed before a new search or when the window closes.
	 */
	private ScrollableCursor cursor;

	/**
	 * Prototype document created in shouldBeShown; in this file it only supplies the column names
	 * passed to table.read.
	 */
	Kalkulacija k = null;
	/**
	 * Taken from PzEntityManager on the first search and reused by getSelectedEntity, so the
	 * row-based actions depend on a search having run.
	 */
	private EntityManager em;
	private PzDoubleField vrednostFaktura;
	private PzPanel pnlContent;
	//questioner section
	private PzRadioGroup<String> rgrKomitent;
	private PzStatusBar statusBar;
	/**
	 * These four labels are also the radio values; rgrKomitentselectionChanged and
	 * keyReleasedAction compare the selected value against them with equals.
	 */
	private final String sviKomitenti = "Svi komitenti";
	private final String konkretanKomitent = "Konkretan komitent";
	private final String prijemnice = "Prijemnice";
	private final String stornoPrijemnice = "Storno prijemnice";
	private PzButton bntTrazi;
        private PzToolBarIcon icnUpitNZK;
        /**
         * Unit-kind selector passed to the JFrame constructor; the other constructors leave it
         * null, which leads to store units.
         */
        private String parameter;

	/**
	 * Builds the GUI at once, unlike the other constructors, which leave that to shouldBeShown.
	 */
	public PzDialogPrijemnicaArhiva() {
		initGUI();
	}

	/**
	 * @param frame parent frame.
	 * @param parameter "restoran" selects restaurant units, anything else store units.
	 */
	public PzDialogPrijemnicaArhiva(JFrame frame, String parameter) {
		// No GUI is built here; shouldBeShown must be called next, because initGUI and the queries
		// need the selected unit.
		super(frame);
                this.parameter = parameter;
	}
	
	public PzDialogPrijemnicaArhiva(PzDialog dialog) {
		// The parameter field stays null on this path, so shouldBeShown offers only "S" units.
		super(dialog);
	}

	private void initGUI() {
		try {
			setId("DIALOG_PRIJEMNICA_ARHIVA");

			// Provisional size; pack() and the final setSize(1024, 768) at the end of this method
			// replace it.
			setSize(933, 603);

			pnlContent = new PzPanel();
			pnlContent.setLayout(new BorderLayout());

			getContentPane().add(pnlContent, BorderLayout.CENTER);

			jPanel2 = new JPanel();
			jPanel2.setOpaque(false);
			BorderLayout jPanel2Layout = new BorderLayout();

			jPanel2.setLayout(jPanel2Layout);
			pnlContent.add(jPanel2, BorderLayout.CENTER);
			
			// Groups the filter fields so that typing in one can narrow which fields are enabled;
			// the search reads the enabled state of the date and client fields to decide which
			// filters to add.
			fieldGroup = new PzComponentGroup();
			
			jPanel2.setPreferredSize(new Dimension(925, 475));
			
			
				pnlPretraga = new PzPanel();
				pnlPretraga.setOpaque(false);
				GridBagLayout panelPretragaLayout = new GridBagLayout();
				
				jPanel2.add(pnlPretraga, BorderLayout.NORTH);
				pnlPretraga.setPreferredSize(new Dimension(892, 172));
				pnlPretraga.setBorder(BorderFactory.createTitledBorder(null, "Pretraga", TitledBorder.LEADING, TitledBorder.DEFAULT_POSITION));
				panelPretragaLayout.rowWeights = new double[] {0.0, 0.0, 0.0, 0.0};
				panelPretragaLayout.rowHeights = new int[] {25, 26, 23, 35};
				// Only the last column has weight, so extra width goes to the area to the right of
				// the client radio group and name field.
				panelPretragaLayout.columnWeights = new double[] {0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 1.0};
				panelPretragaLayout.columnWidths = new int[] {90, 110, 130, 113, 44, 75, 119, 0};
				pnlPretraga.setLayout(panelPretragaLayout);
				pnlPretraga.setVerifyInputWhenFocusTarget(false);
				pnlPretraga.setTransferFocusOnEnter(true);
				
					rgrKomitent = new PzRadioGroup<String>();
					rgrKomitent.addRadioGroupListener(new PzRadioGroupListener() {

						public void selectionChanged(PzRadioGroupEvent evt) {
							rgrKomitentselectionChanged(evt);
						}
					});
					// These literals must match sviKomitenti and konkretanKomitent exactly, or the
					// equals checks in the listener and in keyReleasedAction stop matching.
					rgrKomitent.setValues(new String[] {"Svi komitenti", "Konkretan komitent"});
					// Starts in "all clients" mode, in line with sfrKomitenta being created
					// disabled below.
					rgrKomitent.setSelectedIndex(0);
					rgrKomitent.setOpaque(false);
					pnlPretraga.add(rgrKomitent, new GridBagConstraints(6, 0, 2, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 5, 5), 0, 0));
					
					
					{
						jLabel4 = new JLabel();
						pnlPretraga.add(jLabel4, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 5, 5), 0, 0));
						jLabel4.setText("Početni datum:");
					}
					
						datumOD = new PzDateField();
						fieldGroup.add(datumOD);
						pnlPretraga.add(datumOD, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 5, 5), 0, 0));
						// The two date defaults together give a year-to-date range: the first day
						// of the current year up to today.
						datumOD.setVal(PzDateUtility.getFirstDayOfCurrentYear());
						datumOD.setEnabled(true);
						
					{
						jLabel2 = new JLabel();
						pnlPretraga.add(jLabel2, new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 5, 5), 0, 0));
						jLabel2.setText("Dokument:");
					}
					
					{
						oznDokument = new PzTextField();
						// Each keystroke goes to keyReleasedAction, which enables either only this
						// field or, once it is emptied again, the whole group.
						oznDokument.addKeyListener(new KeyAdapter() {
							@Override
							public void keyReleased(KeyEvent evt) {
								keyReleasedAction(evt);
							}
						});
						fieldGroup.add(oznDokument);
						
						pnlPretraga.add(oznDokument, new GridBagConstraints(3, 1, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 5, 5), 0, 0));
					}
					
						jLabel1 = new JLabel();
						pnlPretraga.add(jLabel1, new GridBagConstraints(5, 1, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 5, 5), 0, 0));
						jLabel1.setText("Komitent:");
					
					
						sfrKomitenta = new PzNumericOnlyTextField();
						// Disabled means no client filter; the search adds "k.sfrKomitent=?" only
						// while this field is enabled.
						sfrKomitenta.setEnabled(false);
						fieldGroup.add(sfrKomitenta);
						
						pnlPretraga.add(sfrKomitenta, new GridBagConstraints(6, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 5, 5), 0, 0));
						// Ties the field to the Komitent lookup dialog; a chosen client comes back
						// through setEntity, which fills both this code field and nazKomitenta.
						sfrKomitenta.setFKField(Komitent.class, PzDialogKomintenti.class, true, null);
					
					
						jLabel5 = new JLabel();
						pnlPretraga.add(jLabel5, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 5, 5), 0, 0));
						jLabel5.setText("Krajnji datum:");
					
					
						datumDO = new PzDateField();
						fieldGroup.add(datumDO);
						pnlPretraga.add(datumDO, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 5, 5), 0, 0));
						datumDO.setVal(PzDateUtility.getCurrentDate());
						datumDO.setEnabled(true);
					
					
						jLabel3 = new JLabel();
						pnlPretraga.add(jLabel3, new GridBagConstraints(2, 2, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 5, 5), 0, 0));
						jLabel3.setText("Prijemnica:");
					
						brPrijemnice = new PzNumericOnlyTextField();
						brPrijemnice.addKeyListener(new KeyAdapter() {
							@Override
							public void keyReleased(KeyEvent evt) {
								keyReleasedAction(evt);
							}
						});
						fieldGroup.add(brPrijemnice);
						pnlPretraga.add(brPrijemnice, new GridBagConstraints(3, 2, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 5, 5), 0, 0));
					
						// Read-only, unfocusable display of the client name, written by setEntity
						// and cleared when switching back to all clients.
						nazKomitenta = new PzTextField();
						nazKomitenta.setOpaque(false);
						pnlPretraga.add(nazKomitenta, new GridBagConstraints(6, 2, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 5, 0), 0, 0));
						nazKomitenta.setEditable(false);
						nazKomitenta.setFocusable(false);
				
			
					jPanel1 = new JPanel();
					jPanel1.setOpaque(false);
					jPanel2.add(jPanel1, BorderLayout.CENTER);
					GridBagLayout jPanel1Layout = new GridBagLayout();
					jPanel1.setPreferredSize(new Dimension(925, 475));
					// Row 0, the result table, takes all extra height, while row 1, the totals
					// panel, keeps its 127-pixel height.
					jPanel1Layout.rowWeights = new double[] {1.0, 0.0};
					jPanel1Layout.rowHeights = new int[] {348, 127};
					jPanel1Layout.columnWeights = new double[] {0.1};
					jPanel1Layout.columnWidths = new int[] {7};
					jPanel1.setLayout(jPanel1Layout);
					
						scpPrijemnice = new JScrollPane();
						// With a relative gridy and as the first component added,
						// the pane lands in row 0, the row whose weight 1.0 takes the extra
						// height.
						jPanel1.add(scpPrijemnice, new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(10, 10, 10, 10), 0, 0));
						scpPrijemnice.setBackground(new java.awt.Color(211,242,210));
						{
							table = new PzScrollableTable();
							scpPrijemnice.setViewportView(table);
						}
					
					
					pnlSumarneVrednosti = new PzPanel();
					pnlSumarneVrednosti.setOpaque(false);
					GridBagLayout pnlSumarneVrednostiLayout = new GridBagLayout();
					jPanel1.add(pnlSumarneVrednosti, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
					pnlSumarneVrednostiLayout.rowWeights = new double[] {0.0, 0.0, 0.0, 0.0};
					pnlSumarneVrednostiLayout.rowHeights = new int[] {7, 7, 7, 0};
					pnlSumarneVrednostiLayout.columnWeights = new double[] {0.0, 0.0, 0.0, 0.0, 0.1};
					pnlSumarneVrednostiLayout.columnWidths = new int[] {149, 170, 149, 157, 115};
					pnlSumarneVrednosti.setLayout(pnlSumarneVrednostiLayout);
					
						// Each total is an expression field owned by the table;
						// table.calculateFields refreshes them after every search, and the search
						// then overwrites the shipping-note and invoice totals with its JPQL sums.
						vrednostFaktura = table.createExpresionField("$6$");
						vrednostFaktura.setBackground(new java.awt.Color(220,220,220));
						vrednostFaktura.setColumns(12);
						pnlSumarneVrednosti.add(vrednostFaktura, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.VERTICAL, new Insets(0, 0, 5, 5), 0, 0));
						vrednostFaktura.setEditable(false);
						vrednostFaktura.setFocusable(false);
						vrednostFaktura.setForeground(new java.awt.Color(0,0,160));
					
						interniTroskovi1 = table.createExpresionField("$13$");
						interniTroskovi1.setBackground(new java.awt.Color(220,220,220));
						interniTroskovi1.setColumns(12);
						pnlSumarneVrednosti.add(interniTroskovi1, new GridBagConstraints(3, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.VERTICAL, new Insets(0, 0, 5, 5), 0, 0));
						interniTroskovi1.setEditable(false);
						interniTroskovi1.setFocusable(false);
						interniTroskovi1.setForeground(new java.awt.Color(0,0,160));
					
						vrednostOtpremnica = table.createExpresionField("$8$");
						vrednostOtpremnica.setBackground(new java.awt.Color(220,220,220));
						vrednostOtpremnica.setColumns(12);
						pnlSumarneVrednosti.add(vrednostOtpremnica, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.VERTICAL, new Insets(0, 0, 5, 5), 0, 0));
						vrednostOtpremnica.setEditable(false);
						vrednostOtpremnica.setFocusable(false);
						vrednostOtpremnica.setForeground(new java.awt.Color(0,0,160));
					
						jLabel7 = new JLabel();
						pnlSumarneVrednosti.add(jLabel7, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 5, 10), 0, 0));
						jLabel7.setText("Vrednost faktura");
					
					
						razlikaUCeni = table.createExpresionField("$8$");
						razlikaUCeni.setBackground(new java.awt.Color(220,220,220));
						razlikaUCeni.setColumns(12);
						pnlSumarneVrednosti.add(razlikaUCeni, new GridBagConstraints(3, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.VERTICAL, new Insets(0, 0, 5, 5), 0, 0));
						razlikaUCeni.setEditable(false);
						razlikaUCeni.setFocusable(false);
						razlikaUCeni.setForeground(new java.awt.Color(0,0,160));
					
						vrednostPDV = table.createExpresionField("$11$");
						vrednostPDV.setBackground(new java.awt.Color(220,220,220));
						vrednostPDV.setColumns(12);
						pnlSumarneVrednosti.add(vrednostPDV, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.VERTICAL, new Insets(0, 0, 5, 5), 0, 0));
						vrednostPDV.setEditable(false);
						vrednostPDV.setFocusable(false);
						vrednostPDV.setForeground(new java.awt.Color(0,0,160));
					
						jLabel11 = new JLabel();
						pnlSumarneVrednosti.add(jLabel11, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 5, 10), 0, 0));
						jLabel11.setText("Interni troškovi");
					
					
						jLabel8 = new JLabel();
						pnlSumarneVrednosti.add(jLabel8, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 5, 10), 0, 0));
						jLabel8.setText("Vrednost otpremnica");
					
					
						ukalkulisaniPDV = table.createExpresionField("$9$");
						ukalkulisaniPDV.setBackground(new java.awt.Color(220,220,220));
						ukalkulisaniPDV.setColumns(12);
						pnlSumarneVrednosti.add(ukalkulisaniPDV, new GridBagConstraints(3, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.VERTICAL, new Insets(0, 0, 5, 5), 0, 0));
						ukalkulisaniPDV.setEditable(false);
						ukalkulisaniPDV.setFocusable(false);
						ukalkulisaniPDV.setForeground(new java.awt.Color(0,0,160));
					
						eksterniTroskovi = table.createExpresionField("$12$");
						eksterniTroskovi.setBackground(new java.awt.Color(220,220,220));
						eksterniTroskovi.setColumns(12);
						pnlSumarneVrednosti.add(eksterniTroskovi, new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.VERTICAL, new Insets(0, 0, 0, 5), 0, 0));
						eksterniTroskovi.setEditable(false);
						eksterniTroskovi.setFocusable(false);
						eksterniTroskovi.setForeground(new java.awt.Color(0,0,160));
					
						jLabel12 = new JLabel();
						pnlSumarneVrednosti.add(jLabel12, new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 5, 10), 0, 0));
						jLabel12.setText("Razlika u ceni");
					
					
						jLabel9 = new JLabel();
						pnlSumarneVrednosti.add(jLabel9, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 5, 10), 0, 0));
						jLabel9.setText("Vrednost PDV-a");
					
					
						planskaVrednost1 = table.createExpresionField("$10$");
						planskaVrednost1.setBackground(new java.awt.Color(220,220,220));
						planskaVrednost1.setColumns(12);
						pnlSumarneVrednosti.add(planskaVrednost1, new GridBagConstraints(3, 3, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.VERTICAL, new Insets(0, 0, 0, 5), 0, 0));
					
						jLabel13 = new JLabel();
						pnlSumarneVrednosti.add(jLabel13, new GridBagConstraints(2, 2, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 5, 10), 0, 0));
						jLabel13.setText("Ukalkulisani PDV");
					
					
						jLabel10 = new JLabel();
						pnlSumarneVrednosti.add(jLabel10, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 10), 0, 0));
						jLabel10.setText("Eksterni troškovi");
					
					
						jLabel14 = new JLabel();
						pnlSumarneVrednosti.add(jLabel14, new GridBagConstraints(2, 3, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 10), 0, 0));
						jLabel14.setText("Planska vrednost");
						planskaVrednost1.setEditable(false);
						planskaVrednost1.setFocusable(false);
						planskaVrednost1.setForeground(new java.awt.Color(0,0,160));
			
			// Toolbar icons register this dialog as their listener, so their action commands
			// ("slika", "priprema_za_stampu", "nzk", "storniraj") are handled in actionPerformed.
			toolbar = new JToolBar();
			pnlContent.add(toolbar, BorderLayout.NORTH);
			FlowLayout toolbarLayout = new FlowLayout();
			toolbar.setLayout(toolbarLayout);
			toolbarLayout.setAlignment(FlowLayout.LEFT);
			toolbarLayout.setHgap(10);
			toolbar.setFloatable(false);
			toolbar.setOpaque(false);
				icnSlika = new PzToolBarIcon();
				toolbar.add(icnSlika);
				icnSlika.setText("Slika|dokumenta|(F2)");
				icnSlika.setIcon(new ImageIcon(PzDialogPrijemnicaArhiva.class.getResource("/rs/evvinor/proizvodnja/resource/img/presentation_chart.png")));
				icnSlika.setActionCommand("slika");
				icnSlika.addActionListener(this);
				icnSlika.setShortcut("F2");

                                icnPripremaZaStampu = new PzToolBarIcon();
				toolbar.add(icnPripremaZaStampu);
				icnPripremaZaStampu.setText("Priprema|za štampu|(Alt+S)");
				icnPripremaZaStampu.addActionListener(this);
				icnPripremaZaStampu.setShortcut("alt+s");
				icnPripremaZaStampu.setActionCommand("priprema_za_stampu");
				icnPripremaZaStampu.setIcon(new ImageIcon(PzDialogPrijemnicaArhiva.class.getResource("/rs/evvinor/proizvodnja/resource/img/printer_view.png")));

                                icnUpitNZK = new PzToolBarIcon();
                                toolbar.add(icnUpitNZK);
                                icnUpitNZK.setText("Upit|u NZK|(F5)");
                                icnUpitNZK.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/proizvodnja/resource/img/nzk.png")));
                                icnUpitNZK.setActionCommand("nzk");
                                icnUpitNZK.setBounds(-30, 0, 58, 84);
                                icnUpitNZK.addActionListener(this);
                                icnUpitNZK.setShortcut("f5");

                                JSeparator sep = new JSeparator();
                                toolbar.add(sep);
                                sep.setOrientation(SwingConstants.VERTICAL);
                                sep.setPreferredSize(new Dimension(2, 75));

				icnStorniraj = new PzToolBarIcon();
				toolbar.add(icnStorniraj);
				icnStorniraj.setText("Storniranje|dokumenta|(F10)");
				icnStorniraj.setIcon(new ImageIcon(PzDialogPrijemnicaArhiva.class.getResource("/rs/evvinor/proizvodnja/resource/img/document_edit.png")));
				icnStorniraj.setActionCommand("storniraj");
				icnStorniraj.addActionListener(this);
				icnStorniraj.setShortcut("f10");

			// the choice value is the comparison operator applied to the storno flag
			pzButtonPanel1 = new PzRadioGroup<PzChoice>(); 
			// Example: with "Prijemnice" selected all three queries contain "k.storno=0"; with
			// "Storno prijemnice" they contain "k.storno<>0".
			pzButtonPanel1.setValues(new PzChoice[] {  new PzChoice( prijemnice, "="), new PzChoice(stornoPrijemnice, "<>") } );
			pzButtonPanel1.setSelectedIndex(0);
			pzButtonPanel1.setOpaque(false);
			pnlPretraga.add(pzButtonPanel1, new GridBagConstraints(1, 0, 2, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 5, 5), 0, 0));
			bntTrazi = new PzButton();
			GridBagConstraints gbc_bntTrazi = new GridBagConstraints();
			gbc_bntTrazi.fill = GridBagConstraints.HORIZONTAL;
			gbc_bntTrazi.insets = new Insets(0, 0, 0, 5);
			gbc_bntTrazi.gridx = 1;
			gbc_bntTrazi.gridy = 3;
			pnlPretraga.add(bntTrazi, gbc_bntTrazi);
			bntTrazi.setText("Traži");
			bntTrazi.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/proizvodnja/resource/img/find.png")));
			// The "trazi" command runs the search branch of actionPerformed.
			bntTrazi.addActionListener(this);
			bntTrazi.setActionCommand("trazi");
			pnlPretraga.setFocusTraversalPolicyProvider(true);
			// Fixes the Tab order inside the search panel, starting with the storno choice and
			// then the dates, the document filters, the client controls and the search button.
			pnlPretraga.setFocusTraversalPolicy(new FocusTraversalOnArray(
					new Component[] { pzButtonPanel1, datumOD, datumDO,
							oznDokument, brPrijemnice, rgrKomitent, sfrKomitenta,
							bntTrazi, jLabel4, jLabel2, jLabel1, jLabel5, jLabel3,
							nazKomitenta, rbtnStorno }));
                
			statusBar = new PzStatusBar();
			pnlContent.add(statusBar, BorderLayout.SOUTH);
			{
				jLabel6 = new JLabel();
				statusBar.add(jLabel6);
				jLabel6.setText("Broj dokumenata");
			}
			{
				// Holds the row count of the last search as text; the print action parses it and
				// prints nothing while it is empty or zero.
				brDok = new JLabel();
				statusBar.add(brDok);
				brDok.setFocusable(false);
				brDok.setOpaque(false);
			}
			
			pack();
			setSize(1024, 768);
			setMinimumSize(new Dimension(1024, 768));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void actionPerformed(ActionEvent evt) {
		// Read before anything else because createQuery, getIznosOtpremnica and getIznosFaktura
		// all embed op at the moment they are called.
		op =  (String) pzButtonPanel1.getSelectedValue().getValue();
		// Built on every event, including ones that return early; it needs rj, which shouldBeShown
		// sets.
		String upit = createQuery();
		
		// The two storno radio buttons only toggle whether the storno icon is usable and skip the
		// rest of the handler.
		if (evt.getSource() == rbtnPrijemnica) {
			icnStorniraj.setEnabled(true);
			return;
		}
		if (evt.getSource() == rbtnStorno) {
			icnStorniraj.setEnabled(false);
			return;
		}
		
		PzButton button = (PzButton) evt.getSource();
		String actionCommand = button.getActionCommand();
		// These "trazi…" commands enable only the given field or fields in the group; the date
		// variant also resets the range to year-to-date.
		if (actionCommand.equalsIgnoreCase("trazikomitenta")) {
			fieldGroup.enable(sfrKomitenta);
			return;
		}
		
		if (actionCommand.equalsIgnoreCase("trazidokument")) {
			nazKomitenta.setText("");
			fieldGroup.enable(oznDokument);
			return;
		}
		
		if (actionCommand.equalsIgnoreCase("trazikalkulaciju")) {
			nazKomitenta.setText("");
			fieldGroup.enable(brPrijemnice);
			return;
		}
		
		if (actionCommand.equalsIgnoreCase("trazidatum")) {
			nazKomitenta.setText("");
			Vector<Component> dates = new Vector<Component>();
			dates.add(datumOD);
			dates.add(datumDO);
			fieldGroup.enable(dates);
			datumOD.setVal(PzDateUtility.getFirstDayOfCurrentYear());
			datumDO.setVal(PzDateUtility.getCurrentDate());
			return;
		}
	
		if (actionCommand.equals("trazi")) {
			// Gets the EntityManager kept in em, which later supplies getSelectedEntity and is
			// closed when the window closes or a row is picked.
			em = PzEntityManager.getEm();
			String otpremnica = getIznosOtpremnica();
			String faktura    = getIznosFaktura();
			
			//mora se proveriti da li je sta od ovoga uneto pa shodno tome dodati uslove
			Query q = null;
			List<Object> upitParams = new ArrayList<Object>();
			Map<String, Object> iznosParams = new HashMap<String, Object>();
			// A receipt number takes precedence over a document label; if both are typed, only
			// rBroj is filtered. Each filter is added three times: as a positional "?" for the
			// native query and as a named parameter for the two JPQL sums.
			if(!brPrijemnice.getText().equals("")){
				upit += " and k.rBroj=?";
				upitParams.add(brPrijemnice.getVal());
				otpremnica += " and k.rBroj=:rBroj";
				faktura += " and k.rBroj=:rBroj";
				iznosParams.put("rBroj", brPrijemnice.getVal());
			}
			else 
			if(!oznDokument.getText().equals("")){
				upit += " and k.oznDokumenta=?";
				upitParams.add(oznDokument.getVal());
				otpremnica += " and k.oznDokumenta=:oznDokumenta";
				faktura += " and k.oznDokumenta=:oznDokumenta";
				iznosParams.put("oznDokumenta", oznDokument.getVal());
			}
			// The client filter depends on the field being enabled, not on its text, so "Konkretan
			// komitent" with an empty code still adds the condition.
			if(sfrKomitenta.isEnabled()){
				upit += " and k.sfrKomitent=?";
				upitParams.add(sfrKomitenta.getVal());
				otpremnica += " and k.komitent.sfrKomitent=:sfrKomitenta";
				faktura += " and k.komitent.sfrKomitent=:sfrKomitenta";
				iznosParams.put("sfrKomitenta", sfrKomitenta.getVal());
			}
			// The native query receives the dates as strings via toString(), while the JPQL sums
			// bind the date objects directly.
			if(datumOD.isEnabled() && datumDO.isEnabled()) {
				upit += " AND k.datum>=? AND k.datum<=?";
				upitParams.add(datumOD.getVal().toString());
				upitParams.add(datumDO.getVal().toString());
				otpremnica += " AND k.datum>=:datumOD AND k.datum<=:datumDO";
				faktura += " AND k.datum>=:datumOD AND k.datum<=:datumDO";
				iznosParams.put("datumOD", datumOD.getVal());
				iznosParams.put("datumDO", datumDO.getVal());
			}
			
			// Appended last so that every WHERE condition comes before the ORDER BY.
			upit += " ORDER BY k.rBroj";
			
			q = em.createNativeQuery(upit);
			// JPA positional parameters start at 1, so list index 0 binds to the first "?".
			for (int i = 0; i < upitParams.size(); i++) {
				q.setParameter(i + 1, upitParams.get(i));
			}
			// This EclipseLink hint makes getSingleResult return a ScrollableCursor over the rows
			// instead of a single row, which explains the cast below.
			q.setHint("eclipselink.cursor.scrollable", "True");
			// The previous search's cursor is closed before its reference is replaced.
			if(cursor != null){
                            cursor.close();
                        }
			cursor = (ScrollableCursor)q.getSingleResult();
			
			// The prototype k from shouldBeShown supplies the column headers; the order of the
			// select list in createQuery has to match them.
			table.read(cursor, k.getKalkColumnNames());
			
			table.calculateFields();
			// Column 0 holds iddok; it is hidden only in the view, so getSelectedEntity can still
			// read it from the model.
			if(table.convertColumnIndexToView(0) != -1)
				table.getColumnExt(0).setVisible(false);//idDok column should be hidden
			scpPrijemnice.setViewportView(table);
			// Selects and focuses the first row when the cursor has results, so Enter and the
			// toolbar actions work on a row right away.
			if(cursor.size() > 0){
				table.setRowSelectionInterval(0, 0);
				table.requestFocusInWindow();
			}
			if(table.getRowCount() > 0){
				table.setRowSelectionInterval(0, 0);
			}
			// The status bar count, which the print action later reads back.
			brDok.setText(String.valueOf(table.getRowCount()));
			
			// Same filter values, bound by name. With no matching rows SUM yields null, and that
			// null goes to setVal unchanged.
			Query otp = em.createQuery(otpremnica);
			for (Map.Entry<String, Object> p : iznosParams.entrySet()) {
				otp.setParameter(p.getKey(), p.getValue());
			}
			BigDecimal vredOtpremnica = (BigDecimal)otp.getSingleResult();
			Query fak = em.createQuery(faktura);
			for (Map.Entry<String, Object> p : iznosParams.entrySet()) {
				fak.setParameter(p.getKey(), p.getValue());
			}
			BigDecimal vredFaktura    = (BigDecimal)fak.getSingleResult();
			
			vrednostOtpremnica.setVal(vredOtpremnica);
			vrednostFaktura.setVal(vredFaktura);
			
			return;
		}
		
		if (actionCommand.equals("slika")) {
			// The report needs a selected row; getSelectedEntity reads its id from model column 0.
			if(table == null || table.getSelectedRow() == -1){
				return;
			}
			PzReportManager.createAndShowReport(this, (Kalkulacija)getSelectedEntity());
			return;
		}
		
		if(actionCommand.equalsIgnoreCase("priprema_za_stampu")){
			int brojDok = 0;
			try
			{
				// The text is empty before the first search, so parsing fails and the exception is
				// swallowed; the report opens only for at least one row.
				brojDok = Integer.parseInt(brDok.getText());
				if(brojDok >= 1){
					showReport();
				}
			}catch(NumberFormatException e){}
			return;
		}

                if (actionCommand.equals("nzk")) {
                    try {
                        // Returns when the table has no rows. Otherwise the service registered as
                        // "NZK_SERVICE" gets the selected document and this dialog as parent, and
                        // any failure goes to the MySQL handler.
                        if (this.table.getRowCount() == 0) {
                            return;
                        }

                        PzGenericService gs = PzApplication.getApplication().getGenericServiceRegistry().getService("NZK_SERVICE");
                        HashMap<Object, Object> params = new HashMap<Object, Object>();
                        params.put("NZK_DOKUMENT", getSelectedEntity());
                        params.put("NZK_PARENT_DIALOG", this);
                        gs.run(params);

                    } catch (Exception e) {
                        PzMysqlExceptionHandler.handle(this, e);
                    }
                    return;
                }

		if (actionCommand.equals("storniraj")) {
			if (table == null || table.getSelectedRow() == -1) {
				return;
			}

			Kalkulacija selectedEntity = (Kalkulacija) getSelectedEntity();
                        // A document that is itself a storno (storno == 1) cannot be reversed
                        // again.
                        if (selectedEntity.getStorno() == 1) {
                            JOptionPane.showMessageDialog(this, "Storno dokument! Storniranje nije moguće!", "Informacija", JOptionPane.INFORMATION_MESSAGE);
                            return;
                        }
			
			// For a shipping note, the unreversed and uninvoiced remainder is iznos − stornoIznos
			// − ukupnoFakturisano. Example: 1000 − 200 − 800 = 0, so reversal is refused.
			// compareTo is used, so 0.00 and 0 count as equal.
			if (selectedEntity.getPodTip().equalsIgnoreCase(TipDokumentConfig.get().OTPREMNICA) 
					&& selectedEntity.getIznos().subtract(selectedEntity.getStornoIznos()).subtract(selectedEntity.getUkupnoFakturisano()).compareTo(new BigDecimal(0)) == 0) {
				PzSwingUtility.showErrorMessage(this, "Otpremnica je u potpunosti fakturisana. Nije moguća izrada storno dokumenta.");
				return;
			}

			// The storno dialog receives the document through the session parameter "kalkulacija"
			// rather than through a constructor.
			getSession().putParameter("kalkulacija", getSelectedEntity());
			showDialog(PzDialogStornoPrijemnice.class);
			return;
		}
	}

	public static Object getGUIBuilderInstance() {
		// Uses the Boolean constructor, which builds nothing, so a design tool gets an empty
		// instance.
		return new PzDialogPrijemnicaArhiva(Boolean.FALSE);
	}
	
        /**
         * Asks the user for a unit first; when none is chosen it returns false and the GUI is
         * never built. On success it builds the GUI, then prepares the prototype document, the
         * title naming the unit and the gradient, which it also shares with child dialogs through
         * the session.
         */
        public boolean shouldBeShown() {
            boolean result = false;
            
            if (RESTORAN.equals(parameter)) {
                rj = PzDialogRJ.getRJ(this, new String[]{"SR"});
            } else {
                rj = PzDialogRJ.getRJ(this, new String[]{"S"});
            }

            if (rj != null) {
                result = true;
                initGUI();
                try {

                    // Archive flag 1 and the PRIJEMNICA_REPRO type mirror the fixed conditions of
                    // the queries; here the object is used only for its column names.
                    k = new Kalkulacija();
                    k.setArhiviran((short) 1);
                    k.setTip(TipDokumentConfig.get().PRIJEMNICA_REPRO);

                    setTitle("Prijemnice repromaterijala iz arhive za radnu jedinicu " + rj.getPunNaziv());
                    setPreferredSize(new Dimension(1024, 768));
                    pnlContent.setPaintGradient(true);
                    pnlContent.setGradient(ProizvodnjaGradientUtil.PROIZVODNJA_GRADIENT);
                    getSession().putParameter("gradient", ProizvodnjaGradientUtil.PROIZVODNJA_GRADIENT);

                } catch (Exception e) {
                    PzMysqlExceptionHandler.handle(this, e);
                }
            }

            return result;
        }
	
	/**
	 * Deliberately does nothing: it neither calls super with an owner nor builds the GUI.
	 */
	public PzDialogPrijemnicaArhiva(Boolean initGUI) {
		
	}

	public void focusTable() {
		table.requestFocusInWindow();
	}
	
	/**
	 * Callback for the client lookup: it writes the client code into the field that started the
	 * lookup and shows the name next to it.
	 */
	public void setEntity(PzEntity entity, Component component) {
		((PzFieldImpl)component).setVal(((Komitent)entity).getSfrKomitent());
		nazKomitenta.setText(((Komitent)entity).getNaziv());
	}
	
	private PzEntity getSelectedEntity(){
            // Maps the selected view row to the model row, so sorting does not change which
            // document is loaded, and then loads the full Kalkulacija by its iddok through em.
            Integer ozn = (Integer) table.getModel().getValueAt(table.convertRowIndexToModel(table.getSelectedRow()), 0);
            return (Kalkulacija) em.createQuery("SELECT k from Kalkulacija k where k.idDok=:ozn").setParameter("ozn", ozn).getSingleResult();
	}
	
	
//JPQL UPITI
	private String getIznosOtpremnica(){
            // Sums iznos over shipping notes and transfer notes of the receipt type for this unit.
            // op and the unit keys are pasted in as literals, so the caller adds only the filter
            // conditions as named parameters.
            String upit = "SELECT SUM(k.iznos) FROM Kalkulacija k WHERE k.tip='" + TipDokumentConfig.get().PRIJEMNICA_REPRO + "' AND (k.podTip='" + TipDokumentConfig.get().PODTIP_KALKULACIJA_OTPREMNICA + "' "
                    + "OR k.podTip='" + TipDokumentConfig.get().PODTIP_KALKULACIJA_PRENOSNICA + "') "
                    + "and k.arhiviran = 1 and k.storno" + op + "0 and k.radnajedinica.id.oznRj = '" + rj.getId().getOznRj() + "' and k.radnajedinica.id.oznOgranak='" + rj.getId().getOznOgranak() + "'";
            return upit;
	}

	private String getIznosFaktura(){
            // Same shape as getIznosOtpremnica but limited to the invoice subtype, so the two
            // totals never overlap.
            String upit = "SELECT SUM(k.iznos) FROM Kalkulacija k WHERE k.tip='" + TipDokumentConfig.get().PRIJEMNICA_REPRO + "' AND k.podTip='" + TipDokumentConfig.get().PODTIP_KALKULACIJA_FAKTURA + "' "
                    + "and k.arhiviran = 1 and k.storno" + op + "0 and k.radnajedinica.id.oznRj = '" + rj.getId().getOznRj() + "' and k.radnajedinica.id.oznOgranak='" + rj.getId().getOznOgranak() + "'";
            return upit;
	}
	
	private String createQuery() {
            String upitNative = null;
            // Column 0 is iddok, read back by getSelectedEntity. Column 8 is sale value minus
            // amount, column 9 is a constant 0, and columns 11 to 13 are per-document subquery
            // sums of taxes, external costs and internal costs. Those subqueries give NULL when
            // there are no linked rows. The literals 'rj' and 'ogranak' are placeholders replaced
            // below; the replacement is case-sensitive, so "oznRJ" and "oznOgranak" are not
            // affected.
            upitNative = "SELECT k.iddok, k.rBroj, k.datum, k.datFakture, k.sfrKomitent, k.oznDokumenta, k.iznos, k.podTip, k.prodVrednost-k.iznos,0,k.prodVrednost, "
                    + "(SELECT SUM(tk.iznos) FROM TaksaKalkulacija tk WHERE tk.iddok = k.iddok), "
                    + "(SELECT SUM(tr.iznos) FROM Kalkulacija tr WHERE tr.tip = 'TROSAK' AND tr.podTip='EKSTERNI' AND tr.idkalkulacija=k.iddok), "
                    + "(SELECT SUM(tr.iznos) FROM Kalkulacija tr WHERE tr.podTip='INTERNI' AND tr.idkalkulacija=k.iddok),  k.usernamekraj "
                    + "FROM Kalkulacija k WHERE k.storno" + op + "0 AND k.arhiviran=1 AND k.oznRJ='rj' AND k.oznOgranak='ogranak' AND k.tip='" + TipDokumentConfig.get().PRIJEMNICA_REPRO + "'";

        
            // the 'rj' and 'ogranak' placeholders are replaced with the selected unit
            upitNative = upitNative.replaceAll("rj", rj.getId().getOznRj()).replaceAll("ogranak", rj.getId().getOznOgranak());
            return upitNative;
	}

	@Override
	protected void thisWindowClosing(WindowEvent evt) {
		// Closes both only when a search has run; before that, both fields are null and nothing is
		// closed.
		if(cursor != null && em != null){
			cursor.close();
			if(em.isOpen())
				em.close();
		}
		super.thisWindowClosing(evt);
	}
	
	public void showReport(){
		try{
			Vector<PzEntity> data = new Vector<PzEntity>();
			// Firm data and the selected unit go to the data source together with the table rows,
			// so the report can print header details.
			data.add(PzFirma.getFirma());
			data.add(rj);
			PzTableDataSource ds = new PzTableDataSource(table, data);
			Map<String, Object> params = new HashMap<String, Object>();
                        
			// The report gets the current filter dates and today's date as a java.sql.Date.
			params.put("datumOd", datumOD.getVal());
			params.put("datumDo",datumDO.getVal());
			Date time = new Date(new java.util.Date().getTime());
			params.put("datum", time);
                        
                        String title = null;
                        String fname = null;
                        title = "PREGLED URAĐENIH PRIJEMNICA REPROMATERIJALA";
                        params.put("title", title);
                        // Classpath location of the compiled JasperReports template used for the
                        // list.
                        fname = "rs/evvinor/reports/compiled/prijemnica.materijala.stampa.jasper";

                        try {
                            // Errors from building or showing the report are handled here and do
                            // not reach the outer catch.
                            PzReportManager.createAndShowReport(this, ds, fname, params, title);
                        } catch (Exception e) {
                            PzMysqlExceptionHandler.handle(this, e);
                        }
			
		}catch (Exception e){
			PzMysqlExceptionHandler.handle(this, e);
		}
	}
	
//QUESTIONER SECTION
	
	protected void rgrKomitentselectionChanged(PzRadioGroupEvent evt) {
		// Reacts only to the newly selected button. Switching to all clients disables and clears
		// the code and the name, which drops the client filter from the next search.
		if (evt.getStateChange() == ItemEvent.SELECTED) {

			if (evt.getValue().equals(sviKomitenti)) {
				// Guards against the listener running during initGUI, when the selection is set
				// before sfrKomitenta exists.
				if (sfrKomitenta != null) {
					sfrKomitenta.setEnabled(false);
					sfrKomitenta.setText("");
					nazKomitenta.setText("");
				}
			} else {
				sfrKomitenta.setEnabled(true);
			}
		}
	}
	
	protected void keyReleasedAction(KeyEvent evt){
		// Once the typed field is emptied, every filter is usable again, but the client code goes
		// back to the state the client radio group dictates. Any other text narrows the group to
		// the field being typed in.
		if (((JTextField)evt.getSource()).getText().equals("")){
			fieldGroup.enableAll();
                        if (rgrKomitent.getSelectedValue().equals(sviKomitenti)) {
                            sfrKomitenta.setEnabled(false);
                        }
                        else {
                            sfrKomitenta.setEnabled(true);
                        }
		}else{
			fieldGroup.enable((Component)evt.getSource());
		}
	}

	/**
	 * Opens the archive as a modal picker and returns the row confirmed with Enter, or null when
	 * no unit was chosen or the window was closed without a pick.
	 */
	public static Kalkulacija getKalkulacijaIzArhive(PzDialog parent) {
		final PzDialogPrijemnicaArhiva dlg = new PzDialogPrijemnicaArhiva(parent);

		if (!dlg.shouldBeShown()) {
                    return null;
                }

		// Enter saves the selected document in the static slot and releases the cursor and
		// EntityManager before disposing, because the normal window-closing cleanup does not run
		// on dispose.
		dlg.table.setEnterAction(new AbstractAction() {
			private static final long serialVersionUID = 1L;
			public void actionPerformed(ActionEvent evt) {
				selected = (Kalkulacija)dlg.getSelectedEntity();
				if(dlg.cursor != null && dlg.em != null){
					dlg.cursor.close();
					if(dlg.em.isOpen())
						dlg.em.close();
				}
			dlg.dispose();
			}
		});
		dlg.restoreSize();
		dlg.setModal(true);
		// Blocks while the modal dialog is open; when it returns, selected holds the picked row or
		// is still null.
		dlg.setVisible(true);
		Kalkulacija res = selected;
		selected = null;// cleared so a later call does not return a stale selection
		return res;
	}
}
